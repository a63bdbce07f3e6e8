/*
 * Lets the user pick one or more medical conditions from a grid of icons and sends the picks back
 * to the calling screen as one comma-separated string. onCreate builds a fixed, ordered list of
 * Disease entries and preselects those whose localized name appears in the "cond" extra. It hands
 * that same list to DiseaseAdapter, which draws each cell as selected or not. Taps toggle entries
 * in the shared list and refresh the grid, while a footer arrow, whose tag a scroll listener keeps
 * current, scrolls the grid up or down. The done button joins the checked names into the "result"
 * extra.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Locale;

public class MedicalCondition extends Activity implements View.OnClickListener {

	GridView grid;
	/**
	 * Shared with DiseaseAdapter by reference, so toggling an entry here shows in the grid after
	 * notifyDataSetChanged; the "none" entry must stay last because the click handler finds it by
	 * index.
	 */
	ArrayList<Disease> diseaseList;
	/**
	 * Its tag holds a direction letter, "t" or "b", followed by the grid position the footer click
	 * should scroll to.
	 */
	ImageView arrowIv;

	@Override
	protected void onResume() {
		super.onResume();
		// Picks Hindi when the stored "LANG" value equals "hi" in any letter case, and English for
		// any other value. Labels built in onCreate are read before this first runs, so they use
		// whatever configuration was already in effect.
		if (SharedPreferenceWriter.getInstance(getApplicationContext())
				.getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			// The updated configuration changes resources looked up through the base context from
			// now on; it does not reload text already shown.
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_condition);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_done),
				getAssets());

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_done).setOnClickListener(this);

		// Both branches below add the same 24 entries in the same order, so positions in the grid
		// line up with indices in this list.
		diseaseList = new ArrayList<MedicalCondition.Disease>();
		// if already selected previous list
		if (getIntent() != null
				&& getIntent().getStringExtra("cond") != null
				&& !getIntent().getStringExtra("cond")
						.equalsIgnoreCase("")) {

			// Each entry is checked when its localized name appears anywhere in the "cond" string,
			// as a plain substring match. For example, a "cond" of the names of diabetes and
			// thyroid joined by ", " starts those two entries checked and the rest unchecked.
			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.pregnancy)))
				diseaseList.add(new Disease(getString(R.string.pregnancy),
						R.drawable.pregnancy, R.drawable.pregnancy_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.pregnancy),
						R.drawable.pregnancy, R.drawable.pregnancy_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.new_born)))
				diseaseList.add(new Disease(getString(R.string.new_born),
						R.drawable.new_born, R.drawable.new_born_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.new_born),
						R.drawable.new_born, R.drawable.new_born_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.blood_pressure)))
				diseaseList.add(new Disease(getString(R.string.blood_pressure),
						R.drawable.blood_pressure,
						R.drawable.blood_pressure_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.blood_pressure),
						R.drawable.blood_pressure,
						R.drawable.blood_pressure_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.diabetes)))
				diseaseList.add(new Disease(getString(R.string.diabetes),
						R.drawable.diabetes, R.drawable.diabetes_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.diabetes),
						R.drawable.diabetes, R.drawable.diabetes_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.heart_disease)))
				diseaseList.add(new Disease(getString(R.string.heart_disease),
						R.drawable.heart_disease, R.drawable.heart_disease_over,
						true));
			else
				diseaseList.add(new Disease(getString(R.string.heart_disease),
						R.drawable.heart_disease, R.drawable.heart_disease_over,
						false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.bronchial_asthma)))
				diseaseList.add(new Disease(getString(R.string.bronchial_asthma),
						R.drawable.bronchial_asthma, R.drawable.bronchial_asthma_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.bronchial_asthma),
						R.drawable.bronchial_asthma, R.drawable.bronchial_asthma_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.thyroid)))
				diseaseList.add(new Disease(getString(R.string.thyroid),
						R.drawable.thyroid, R.drawable.thyroid_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.thyroid),
						R.drawable.thyroid, R.drawable.thyroid_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.arthritis)))
				diseaseList.add(new Disease(getString(R.string.arthritis),
						R.drawable.arthritis, R.drawable.arthritis_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.arthritis),
						R.drawable.arthritis, R.drawable.arthritis_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.spondylosis)))
				diseaseList.add(new Disease(getString(R.string.spondylosis),
						R.drawable.spondylosis, R.drawable.spondylosis_over,
						true));
			else
				diseaseList.add(new Disease(getString(R.string.spondylosis),
						R.drawable.spondylosis, R.drawable.spondylosis_over,
						false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.paralysis)))
				diseaseList.add(new Disease(getString(R.string.paralysis),
						R.drawable.paralysis, R.drawable.paralysis_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.paralysis),
						R.drawable.paralysis, R.drawable.paralysis_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.allergies)))
				diseaseList.add(new Disease(getString(R.string.allergies),
						R.drawable.allergies, R.drawable.allergies_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.allergies),
						R.drawable.allergies, R.drawable.allergies_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.cancer)))
				diseaseList.add(new Disease(getString(R.string.cancer),
						R.drawable.caner, R.drawable.caner_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.cancer),
						R.drawable.caner, R.drawable.caner_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.hyperacidity)))
				diseaseList.add(new Disease(getString(R.string.hyperacidity),
						R.drawable.hyperacidity, R.drawable.hyperacidity_over,
						true));
			else
				diseaseList.add(new Disease(getString(R.string.hyperacidity),
						R.drawable.hyperacidity, R.drawable.hyperacidity_over,
						false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.migraine)))
				diseaseList.add(new Disease(getString(R.string.migraine),
						R.drawable.migrane, R.drawable.migrane_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.migraine),
						R.drawable.migrane, R.drawable.migrane_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.sinsitis)))
				diseaseList.add(new Disease(getString(R.string.sinsitis),
						R.drawable.sinsitis, R.drawable.sinsitis_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.sinsitis),
						R.drawable.sinsitis, R.drawable.sinsitis_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.anxiety_depression)))
				diseaseList.add(new Disease(getString(R.string.anxiety_depression),
						R.drawable.anxiety_depression, R.drawable.anxiety_depression_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.anxiety_depression),
						R.drawable.anxiety_depression, R.drawable.anxiety_depression_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.tuberculosis)))
				diseaseList.add(new Disease(getString(R.string.tuberculosis),
						R.drawable.tubercul, R.drawable.tubercul_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.tuberculosis),
						R.drawable.tubercul, R.drawable.tubercul_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.aids)))
				diseaseList.add(new Disease(getString(R.string.aids),
						R.drawable.aids_ribbon, R.drawable.aids_ribbon_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.aids),
						R.drawable.aids_ribbon, R.drawable.aids_ribbon_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.epilepsy)))
				diseaseList.add(new Disease(getString(R.string.epilepsy),
						R.drawable.epilepsy, R.drawable.epilepsy_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.epilepsy),
						R.drawable.epilepsy, R.drawable.epilepsy_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.infertility)))
				diseaseList.add(new Disease(getString(R.string.infertility),
						R.drawable.intertifility, R.drawable.intertifility_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.infertility),
						R.drawable.intertifility, R.drawable.intertifility_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.genetic_disorder)))
				diseaseList.add(new Disease(getString(R.string.genetic_disorder),
						R.drawable.genetic_disorder, R.drawable.genetic_disorder_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.genetic_disorder),
						R.drawable.genetic_disorder, R.drawable.genetic_disorder_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.handicapped)))
				diseaseList.add(new Disease(getString(R.string.handicapped),
						R.drawable.handicapped, R.drawable.handicapped_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.handicapped),
						R.drawable.handicapped, R.drawable.handicapped_over, false));

			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.others)))
				diseaseList.add(new Disease(getString(R.string.others),
						R.drawable.others, R.drawable.others_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.others),
						R.drawable.others, R.drawable.others_over, false));

			// Added last on purpose: the click handler treats the final index as "none".
			if (getIntent().getStringExtra("cond").contains(
					getString(R.string.none)))
				diseaseList.add(new Disease(getString(R.string.none),
						R.drawable.none, R.drawable.none_over, true));
			else
				diseaseList.add(new Disease(getString(R.string.none),
						R.drawable.none, R.drawable.none_over, false));

		}
		// if manual select disease
		else {
			// With no earlier selection passed in, every entry starts unchecked.
			diseaseList.add(new Disease(getString(R.string.pregnancy),
					R.drawable.pregnancy, R.drawable.pregnancy_over, false));
			diseaseList.add(new Disease(getString(R.string.new_born),
					R.drawable.new_born, R.drawable.new_born_over, false));
			diseaseList.add(new Disease(getString(R.string.blood_pressure),
					R.drawable.blood_pressure,
					R.drawable.blood_pressure_over, false));
			diseaseList.add(new Disease(getString(R.string.diabetes),
					R.drawable.diabetes, R.drawable.diabetes_over, false));
			diseaseList.add(new Disease(getString(R.string.heart_disease),
					R.drawable.heart_disease, R.drawable.heart_disease_over,
					false));
			diseaseList.add(new Disease(getString(R.string.bronchial_asthma),
					R.drawable.bronchial_asthma, R.drawable.bronchial_asthma_over, false));
			diseaseList.add(new Disease(getString(R.string.thyroid),
					R.drawable.thyroid, R.drawable.thyroid_over, false));
			diseaseList.add(new Disease(getString(R.string.arthritis),
					R.drawable.arthritis, R.drawable.arthritis_over, false));
			diseaseList.add(new Disease(getString(R.string.spondylosis),
					R.drawable.spondylosis, R.drawable.spondylosis_over,
					false));
			diseaseList.add(new Disease(getString(R.string.paralysis),
					R.drawable.paralysis, R.drawable.paralysis_over, false));
			diseaseList.add(new Disease(getString(R.string.allergies),
					R.drawable.allergies, R.drawable.allergies_over, false));
			diseaseList.add(new Disease(getString(R.string.cancer),
					R.drawable.caner, R.drawable.caner_over, false));
			diseaseList.add(new Disease(getString(R.string.hyperacidity),
					R.drawable.hyperacidity, R.drawable.hyperacidity_over,
					false));
			diseaseList.add(new Disease(getString(R.string.migraine),
					R.drawable.migrane, R.drawable.migrane_over, false));
			diseaseList.add(new Disease(getString(R.string.sinsitis),
					R.drawable.sinsitis, R.drawable.sinsitis_over, false));
			diseaseList.add(new Disease(getString(R.string.anxiety_depression),
					R.drawable.anxiety_depression, R.drawable.anxiety_depression_over, false));
			diseaseList.add(new Disease(getString(R.string.tuberculosis),
					R.drawable.tubercul, R.drawable.tubercul_over, false));
			diseaseList.add(new Disease(getString(R.string.aids),
					R.drawable.aids_ribbon, R.drawable.aids_ribbon_over, false));
			diseaseList.add(new Disease(getString(R.string.epilepsy),
					R.drawable.epilepsy, R.drawable.epilepsy_over, false));
			diseaseList.add(new Disease(getString(R.string.infertility),
					R.drawable.intertifility, R.drawable.intertifility_over, false));
			diseaseList.add(new Disease(getString(R.string.genetic_disorder),
					R.drawable.genetic_disorder, R.drawable.genetic_disorder_over, false));
			diseaseList.add(new Disease(getString(R.string.handicapped),
					R.drawable.handicapped, R.drawable.handicapped_over, false));
			diseaseList.add(new Disease(getString(R.string.others),
					R.drawable.others, R.drawable.others_over, false));
			diseaseList.add(new Disease(getString(R.string.none),
					R.drawable.none, R.drawable.none_over, false));
		}

		arrowIv = ((ImageView) findViewById(R.id.arrow_iv));
		grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(new DiseaseAdapter(this, diseaseList));
		// Keeps the footer arrow image and its tag in step with the scroll position so the footer
		// click knows where to go.
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Ignores calls made while the grid has no items yet.
				if (totalItemCount > 0) {
					// One past the index of the last visible item; it equals totalItemCount only
					// when the bottom row is in view.
					int last = Integer.valueOf(firstVisibleItem)
							+ Integer.valueOf(visibleItemCount);
					// At the bottom the arrow points up. The tag set here is usually replaced by
					// the last block of this method in the same call, as the trace there shows.
					if (last == totalItemCount) {
						// bottom
						arrowIv.setImageResource(R.drawable.arrow_top);
						arrowIv.setTag("t" + visibleItemCount);
					}
					// At the top the arrow points down and the tag names the first position just
					// below the visible rows.
					if (firstVisibleItem == 0) {
						arrowIv.setImageResource(R.drawable.arrow_bottom);
						arrowIv.setTag("b"
								+ (Integer.valueOf(visibleItemCount)
										+ Integer.valueOf(firstVisibleItem)));
					}

					// Moves the target along as the user scrolls. With 24 items and 9 visible: at
					// the top the tag becomes "b9". Scrolling to first 6 gives 15 < 24 with a "b"
					// tag, so it becomes "b15". At first 15 the last visible index reaches 24, the
					// arrow flips to up, and the else branch sets "t12" (15 − 3).
					if (firstVisibleItem + visibleItemCount < totalItemCount
							&& String.valueOf(arrowIv.getTag()).contains("b"))
						arrowIv.setTag("b"
								+ (Integer.valueOf(visibleItemCount)
										+ Integer.valueOf(firstVisibleItem)));
					else if (firstVisibleItem > 0)
						arrowIv.setTag("t"
								+ (Integer.valueOf(firstVisibleItem) - 3));
				}
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Toggles the tapped entry and then keeps "none" exclusive of every other
				// condition.
				UtilFunction.playSound(getApplicationContext());
				Disease d = diseaseList.get(pos);
				if (d.isChecked())
					d.setChecked(false);
				else
					d.setChecked(true);
				// Name comparison ignores letter case. The loop stops one short of the end so it
				// clears every entry except "none" itself. If "none" was already checked, this tap
				// unchecks it and still clears the rest.
				if (d.name.equalsIgnoreCase(getString(R.string.none))) {
					// if none selected
					for (int i = 0; i < diseaseList.size() - 1; i++) {
						// For example, with diabetes and thyroid checked, tapping "none" leaves
						// only "none" checked.
						diseaseList.get(i).setChecked(false);
					}
				} else {
					// make none false
					diseaseList.get(diseaseList.size() - 1).setChecked(false);
				}
				((DiseaseAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		});

		// Registered last so the footer can use arrowIv and grid, which are assigned above.
		upDownButton();

	}

	/**
	 * Makes the footer scroll the grid to the position stored in the arrow's tag by the scroll
	 * listener.
	 */
	private void upDownButton() {
		findViewById(R.id.footer_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// "t" is tested before "b". The text after the last such letter is parsed
						// as the target position, so a tag of "t12" scrolls to position 12 and
						// "b15" to position 15.
						if (arrowIv.getTag().toString().contains("t")) {
							// scroll back up
							String result = arrowIv
									.getTag()
									.toString()
									.substring(
											arrowIv.getTag().toString()
													.lastIndexOf("t") + 1);
							// Integer.valueOf throws NumberFormatException if the text after the
							// letter is not a whole number.
							grid.smoothScrollToPosition(Integer
									.valueOf(result));
						} else if (arrowIv.getTag().toString().contains("b")) {
							// scroll further down
							String result = arrowIv
									.getTag()
									.toString()
									.substring(
											arrowIv.getTag().toString()
													.lastIndexOf("b") + 1);
							grid.smoothScrollToPosition(Integer
									.valueOf(result));
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every click here plays the shared click sound before acting.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaves without calling setResult, so the caller gets Android's default cancelled
			// result and no "result" extra.
			finish();
			break;

		case R.id.tv_done:
			// Collects checked names in list order, separated by ", ". Two checked entries named A
			// and B give "A, B"; if nothing is checked the result is an empty string.
			String m = "";
			Intent mIntent = new Intent();
			for (int i = 0; i < diseaseList.size(); i++) {
				if (diseaseList.get(i).isChecked()) {
					// An empty m means no name has been added yet, so the first name goes in
					// without a leading separator.
					if (m.equalsIgnoreCase(""))
						m = diseaseList.get(i).getName();
					else
						m = m + ", " + diseaseList.get(i).getName();
				}
			}
			// Sent back with RESULT_OK so the caller can read the joined names from the "result"
			// extra.
			mIntent.putExtra("result", m);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		}
	}

	/**
	 * Binds each Disease to a grid cell. It keeps the same list object the activity edits, so it
	 * only needs notifyDataSetChanged to redraw selection changes.
	 */
	public class DiseaseAdapter extends BaseAdapter {
		Context context;
		ArrayList<Disease> diseasesList;

		/**
		 * The context must be an Activity, because getView casts it to reach the layout inflater.
		 */
		public DiseaseAdapter(Context context, ArrayList<Disease> diseasesList) {
			this.context = context;
			this.diseasesList = diseasesList;
		}

		@Override
		public int getCount() {
			// One cell per list entry, 24 in either branch of onCreate.
			return diseasesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when the grid has none to reuse. The view lookups are cached in
			// a ViewHolder stored as the view's tag, so recycled cells skip findViewById.
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.medical_condition_list_item, null);
				holder = new ViewHolder();

				holder.diseaseIv = (ImageView) convertView
						.findViewById(R.id.img);
				holder.diseaseTv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.plusIv = (ImageView) convertView
						.findViewById(R.id.plus_iv);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled cells may still show another entry's state, so both branches below set the
			// image, the plus icon and the background every time.
			Disease d = diseasesList.get(pos);
			holder.diseaseTv.setText(d.getName());
			// The typeface is applied on every bind, including to recycled cells.
			UtilFunction.TypeFaceRegular(holder.diseaseTv, getAssets());

			// A checked entry shows its selected icon and background and hides the plus sign; an
			// unchecked one shows the normal icon and the plus sign.
			if (d.isChecked()) {
				holder.plusIv.setVisibility(View.INVISIBLE);
				holder.diseaseIv.setImageResource(d.getImgResIdHover());
				holder.rl.setBackgroundResource(R.drawable.medical_con_hover);
			} else {
				holder.diseaseIv.setImageResource(d.getImgResId());
				holder.plusIv.setVisibility(View.VISIBLE);
				holder.rl.setBackgroundResource(R.drawable.medical_con);
			}

			return convertView;
		}
	}

	/**
	 * Caches one cell's child views so getView looks them up only once per inflated cell.
	 */
	private class ViewHolder {
		public ImageView diseaseIv, plusIv;
		public TextView diseaseTv;
		public RelativeLayout rl;
	}

	/**
	 * One selectable condition: its display name, drawable ids for the normal and selected icons,
	 * and whether it is currently checked.
	 */
	public class Disease {
		/**
		 * Used both as the cell label and as the text joined into the result, so it is the
		 * localized string taken when the list was built.
		 */
		String name;
		int imgResId;
		/**
		 * Drawn instead of imgResId while the entry is checked.
		 */
		int imgResIdHover;
		/**
		 * The only field changed after the list is built; the click handler toggles it and onClick
		 * reads it when building the result.
		 */
		boolean checked;

		public int getImgResIdHover() {
			return imgResIdHover;
		}

		public void setImgResIdHover(int imgResIdHover) {
			this.imgResIdHover = imgResIdHover;
		}

		/**
		 * The arguments are the label, the normal icon, the selected icon, and the starting
		 * checked state.
		 */
		public Disease(String name, int imgResId, int imgResIdHover,
				boolean checked) {
			this.name = name;
			this.imgResId = imgResId;
			this.checked = checked;
			this.imgResIdHover = imgResIdHover;
		}

		public void setName(String val) {
			this.name = val;
		}

		public String getName() {
			return this.name;
		}

		public void setImgResId(int id) {
			this.imgResId = id;
		}

		public int getImgResId() {
			return this.imgResId;
		}

		/**
		 * Changes only this entry; the grid shows it after the adapter is notified.
		 */
		public void setChecked(boolean val) {
			this.checked = val;
		}

		public boolean isChecked() {
			return this.checked;
		}

	}

}
