/*
 * Lists one array of questions taken from the JSON text passed as the "questions" argument.
 * onCreateView parses the array named by list(), shows an empty-state view when that array has no
 * entries and attaches QuestionAdapter. The adapter fills the shared parts of each row and then
 * calls bindRow, which subclasses override to change the answer and action parts.
 */
package com.obvivio.fragments.doctorside;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.NewsEvents;
import com.obvivio.R;
import com.obvivio.utils.UtilFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Q&A tab with the doctor's published answers, read from the getQuestions reply handed in as the
 * "questions" argument (response.published). It sends no request. The other Q&A tabs list their
 * own array and override the row's answer and action.
 */
public class DoctorPublishedFragment extends Fragment {
	/**
	 * Starts empty, so a failed parse still leaves a valid zero-length list for the adapter.
	 */
	private JSONArray questions = new JSONArray();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_doctor_questions, null);
		try {
			// Any failure here, such as a null argument bundle or a missing key, is caught and
			// leaves questions empty, which shows the no-questions view.
			questions = new JSONObject(getArguments().getString("questions")).getJSONObject("response").getJSONArray(list());
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootView.findViewById(R.id.tv_no_questions).setVisibility(questions.length() == 0 ? View.VISIBLE : View.GONE);
		((ListView) rootView.findViewById(R.id.lv_questions)).setAdapter(new QuestionAdapter());
		return rootView;
	}

	/**
	 * Hook naming the array inside "response" that this tab lists.
	 */
	protected String list() {
		return "published";
	}

	/**
	 * Published rows show the answer and hide the action view.
	 */
	protected void bindRow(View row, JSONObject question) {
		((TextView) row.findViewById(R.id.tv_answer)).setText(question.optString("answer"));
		row.findViewById(R.id.tv_action).setVisibility(View.GONE);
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
			// Rows are recycled; the typefaces are applied only when a row is first inflated,
			// since a recycled row keeps them.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.doctor_question_item, null);
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_question), getActivity().getAssets());
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_answer), getActivity().getAssets());
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_action), getActivity().getAssets());
			}
			final JSONObject question = questions.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tv_question)).setText(question.optString("question"));
			((TextView) convertView.findViewById(R.id.tv_date)).setText(question.optString("created"));
			bindRow(convertView, question);
			// The document link shows only for a non-empty document value and is hidden otherwise,
			// so a recycled row does not keep an earlier link.
			convertView.findViewById(R.id.tv_document).setVisibility(question.optString("document").length() > 0 ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind, so a recycled row opens the document of the
			// question it now shows.
			convertView.findViewById(R.id.tv_document).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), NewsEvents.class);
					intent.putExtra("title", "Document");
					intent.putExtra("url", question.optString("document"));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
