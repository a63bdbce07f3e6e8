package com.obvivio.fragments.doctorside;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.obvivio.utils.UtilFunction;

import org.json.JSONObject;

/**
 * Q&A tab with the questions assigned to the doctor and not answered yet, read from the
 * getQuestions reply handed in as the "questions" argument (response.unanswered). The doctor writes
 * an answer and sends it with "answerQuestion".
 */
public class DoctorUnansweredFragment extends DoctorUnassignedFragment {

	@Override
	protected String list() {
		return "unanswered";
	}

	@Override
	protected String action() {
		return "Answer";
	}

	@Override
	protected void act(final JSONObject question) {
		final EditText et_answer = new EditText(getActivity());
		et_answer.setHint("Write your answer");
		UtilFunction.TypeFaceRegular(et_answer, getActivity().getAssets());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(question.optString("question"));
		alertDialog.setView(et_answer);
		alertDialog.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (et_answer.getText().toString().trim().length() > 0) {
					send("answerQuestion", question.optString("id"), et_answer.getText().toString());
				} else {
					Toast.makeText(getActivity(), "Please enter answer", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alertDialog.setNegativeButton("Cancel", null);
		alertDialog.create().show();
	}
}
