package com.obvivio.fragments.doctorside;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.QADoctor;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Q&A tab with the questions no doctor has taken yet, read from the getQuestions reply handed in
 * as the "questions" argument (response.unassigned). The doctor takes one with "assignQuestion";
 * it then moves to the unanswered tab.
 */
public class DoctorUnassignedFragment extends Fragment {
	private JSONArray questions = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_doctor_questions, null);
		try {
			questions = new JSONObject(getArguments().getString("questions")).getJSONObject("response").getJSONArray("unassigned");
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView.findViewById(R.id.tv_no_questions).setVisibility(questions.length() == 0 ? View.VISIBLE : View.GONE);
		((ListView) rootView.findViewById(R.id.lv_questions)).setAdapter(new QuestionAdapter());
		return rootView;
	}

	class QuestionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questions.length();
		}

		@Override
		public Object getItem(int position) {
			return questions.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.doctor_question_item, null);
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_question), getActivity().getAssets());
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_action), getActivity().getAssets());
			}
			final JSONObject question = questions.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_question)).setText(question.optString("question"));
			((TextView) convertView.findViewById(R.id.tv_date)).setText(question.optString("created"));
			convertView.findViewById(R.id.tv_answer).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_document).setVisibility(question.optString("document").length() > 0 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.tv_document).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NewsEvents.class);
					intent.putExtra("title", "Document");
					intent.putExtra("url", question.optString("document"));
					startActivity(intent);
				}
			});
			((TextView) convertView.findViewById(R.id.tv_action)).setText("Take this question");
			convertView.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getActivity().getApplicationContext());
					assignQuestion(question.optString("id"));
				}
			});
			return convertView;
		}
	}

	/**
	 * Assigns the question to this doctor.
	 */
	private void assignQuestion(String questionId) {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("assignQuestion");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("question_id", new StringBody(questionId));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("assignQuestion")) {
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
