/*
 * Q&A tab whose rows carry an action button; a tap calls act, which here assigns the question
 * through send. send records the method name and posts the token, the question id and an optional
 * answer. getServerResponse accepts only a success reply whose requestKey equals that recorded
 * name. It shows the reply's message and asks the host QADoctor to reload the questions.
 * Subclasses change the button label through action() and its behaviour through act().
 */
package com.obvivio.fragments.doctorside;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.QADoctor;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Q&A tab with the questions no doctor has taken yet, read from the getQuestions reply handed in
 * as the "questions" argument (response.unassigned). The doctor takes one with "assignQuestion";
 * it then moves to the unanswered tab.
 */
public class DoctorUnassignedFragment extends DoctorPublishedFragment {
	/**
	 * Name of the last request sent, used to match its reply; a second send before the first reply
	 * arrives overwrites it.
	 */
	private String method;

	@Override
	protected String list() {
		return "unassigned";
	}

	/**
	 * Hook for the text of each row's action button.
	 */
	protected String action() {
		return "Take this question";
	}

	@Override
	protected void bindRow(View row, final JSONObject question) {
		// The answer view is hidden because these questions have no answer yet.
		row.findViewById(R.id.tv_answer).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.tv_action)).setText(action());
		row.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilFunction.playSound(getActivity().getApplicationContext());
				act(question);
			}
		});
	}

	protected void act(JSONObject question) {
		// A null answer means send adds no answer part.
		send("assignQuestion", question.optString("id"), null);
	}

	/**
	 * Sends the question's id, and the doctor's answer when there is one.
	 */
	protected void send(String methodName, String questionId, String answer) {
		method = methodName;
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName(methodName);
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("question_id", new StringBody(questionId));
			if (answer != null)
				reqEntity.addPart("answer", new StringBody(answer, Charset.forName("UTF-8")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			// A non-success reply shows its message as a toast; a null reply is dropped with no
			// message.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				// If the host activity is not a QADoctor, the cast below throws and the generic
				// catch logs it.
				if (responseData.getString("requestKey").equalsIgnoreCase(method)) {
					Toast.makeText(getActivity(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
					// The host fetches the questions again and refreshes the tab.
					((QADoctor) getActivity()).getQuestions();
				}
			} else if (responseData != null) {
				Toast.makeText(getActivity(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
