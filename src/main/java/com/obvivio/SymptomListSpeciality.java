/*
 * Both extras are split into lists. specialities always holds the "key" names and is what gets
 * sent on, while shown is only what the rows display. Rows and specialities line up by index,
 * because a Hindi list is shown only when it has the same size. Home works as a chain: each screen
 * that gets RESULT_OK sets RESULT_OK itself and finishes, so a home press on any doctor screen
 * closes every screen back to the one that started this one. The "search" extra is always sent
 * empty.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Lists the specialities of one symptom line ("key", comma-separated; "hin" is the same line in
 * Hindi) and searches doctors of the chosen one near "lat"/"lng" in DoctorScreen.
 */
public class SymptomListSpeciality extends Activity implements View.OnClickListener {

	private ArrayList<String> specialities = new ArrayList<String>();
	private ArrayList<String> shown = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_list_speciality);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		specialities = split(getIntent().getStringExtra("key"));
		// shown points to the same list unless it is replaced by the Hindi one below.
		shown = specialities;
		// The Hindi names are shown when the app is in Hindi and the two lines match up.
		ArrayList<String> hindi = split(getIntent().getStringExtra("hin"));
		// For "Cardiology, ENT" with a two-item "hin", the Hindi names are shown; with a
		// three-item "hin", the English names stay.
		if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")
				&& hindi.size() == specialities.size())
			shown = hindi;
		ListView lv = (ListView) findViewById(R.id.lv_speciality);
		lv.setAdapter(new SpecialityAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UtilFunction.playSound(getApplicationContext());
				Intent i = new Intent(SymptomListSpeciality.this, DoctorScreen.class);
				// A missing "lat" or "lng" is passed on as 0.
				i.putExtra("lat", getIntent().getDoubleExtra("lat", 0));
				i.putExtra("lng", getIntent().getDoubleExtra("lng", 0));
				i.putExtra("search", "");
				// The English name is sent even when the Hindi one is displayed; the index is
				// valid in both lists because they have equal size.
				i.putExtra("key", specialities.get(position));
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		});
	}

	/**
	 * For " a,, ,b," the tokenizer skips the empty gap between the commas and trimming drops " ",
	 * giving [a, b]. A null line gives an empty list and an empty screen.
	 */
	private ArrayList<String> split(String line) {
		ArrayList<String> list = new ArrayList<String>();
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, ",");
			while (st.hasMoreTokens()) {
				String part = st.nextToken().trim();
				if (part.length() > 0)
					list.add(part);
			}
		}
		return list;
	}

	/** RESULT_OK from the doctor screens (home pressed) closes this screen too. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts. A plain back press on the child returns RESULT_CANCELED, so
		// this screen stays open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	private class SpecialityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The row layout is shared with the friends list: its checkbox is hidden and its
				// font set only when the row is inflated, because a recycled row keeps both.
				convertView = getLayoutInflater().inflate(R.layout.inflatefriendslist, null);
				convertView.findViewById(R.id.checkBox1).setVisibility(View.GONE);
				UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.friendsNameForList), getAssets());
			}
			((TextView) convertView.findViewById(R.id.friendsNameForList)).setText(shown.get(position));
			return convertView;
		}
	}
}
