/*
 * Collects a clinic address and sends it to the server as a new clinic or as an edit of an
 * existing one; a non-empty "id" extra selects edit mode. Country, state, city and locality are
 * chosen from searchable list dialogs whose data is fetched one level at a time through
 * NetworkHandler, and getServerResponse dispatches each reply by its requestKey to fill the
 * matching list and open its dialog. Row clicks in the four adapters write the shared id and name
 * fields and reset every level below the one changed. Picking a place on a map fills the fields by
 * name instead, after which the server resolves the ids. A horizontal strip of image slots ends in
 * an "add" placeholder, and confirming validates the fields, then posts text fields plus Base64
 * images and finishes with RESULT_OK once the success dialog is acknowledged.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.recyclerviewclick.ItemClickSupport;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends Activity implements OnClickListener {
	/**
	 * One dialog per picker level; they are kept as fields so the row click handlers can dismiss
	 * them, and so the locality handler can read the text typed into localityDialog's search box.
	 */
	private Dialog countryDialog, stateDialog, cityDialog, localityDialog;
	/* variable */
	private ArrayList<Country> countryList = new ArrayList<AddAddress.Country>();
	/**
	 * Each list caches the last server reply for its level, and onClick opens the cached dialog
	 * when the list is non-empty instead of fetching again. A change at a higher level replaces
	 * the lower lists with new empty ones, which forces a fresh request for the new parent.
	 */
	private ArrayList<States> stateList = new ArrayList<AddAddress.States>();
	private ArrayList<City> cityList = new ArrayList<AddAddress.City>();
	private ArrayList<Locality> localityList = new ArrayList<AddAddress.Locality>();
	/* adapters */
	private CountryAdapter countryAdapter;
	/**
	 * A new adapter is built every time a dialog opens; the search watchers then swap in filtered
	 * lists through initializeList.
	 */
	private StateAdapter stateAdapter;
	private CityAdapter cityAdapter;
	private LocalityAdapter localityAdapter;
	/* dynamic id */
	private String countryId = "", stateId = "", cityId = "", localityId = "";
	/* temp id */
	private String countryIdTemp = "", stateIdTemp = "", cityIdTemp = "",
			localityIdTemp = "";
	/* names */
	private String countryName = "", stateName = "", cityName = "",
			localityName = "";
	/**
	 * The request code for image picking; onActivityResult tells it apart from the map result (1)
	 * and the location settings screen (10).
	 */
	private int REQUEST_CODE_IMAGEPIC = 1000;
	/**
	 * Holds the file path returned by the picker; it is cleared when the pick is cancelled or the
	 * file cannot be decoded as a bitmap.
	 */
	private String upLoadImagePath = "";

	/**
	 * Shared by all four list adapters to cache the child views of one inflatefriendslist row.
	 */
	class ViewHolder {
		TextView friendsname;
		CheckBox checkBox;
		RelativeLayout rl;
	}

	/**
	 * lat and lng are set only by the map result and are sent with add or edit only when lat is
	 * non-empty; lat1 and lng1 come from the edit-mode intent and are passed on to the map screen.
	 */
	private String lat = "", lng = "", lat1 = "", lng1 = "";
	/**
	 * Ordered image slots shown in the strip. Entries of type "med" are images already on the
	 * server and hold a URL, "cam" entries hold a local file path, and the "dummy" entry is the
	 * add placeholder, kept at the end of the list.
	 */
	private ArrayList<BrouchureImages> brouchureList;
	/**
	 * File names of server images the user removed, taken from the text after the last "/" of each
	 * URL; editClinic sends them as delete_images.
	 */
	private JSONArray deletedArray = new JSONArray();

	/* multiple image */
	public class BrouchureImages {
		/**
		 * What url holds depends on type: a remote URL for "med", a local file path for "cam", and
		 * nothing for "dummy".
		 */
		String url = "", id = "";
		/**
		 * Defaults to "dummy", so new BrouchureImages() with no further setup is the add
		 * placeholder.
		 */
		String type = "dummy";// med ,cam, dummy;
	}

	/**
	 * Feeds the horizontal image strip from brouchureList; taps on the placeholder are handled
	 * separately by the listener attached in setAdapter.
	 */
	public class DataAdapter extends
			RecyclerView.Adapter<DataAdapter.MyViewHolder> {

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.add_clinic_image_item, parent, false);

			return new MyViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final MyViewHolder holder,
				final int position) {
			// The rendering depends on the slot type, and only real images show the remove button.
			BrouchureImages picture = brouchureList.get(position);
			// The placeholder hides its cancel icon, so it cannot be removed and the strip always
			// keeps a way to add images.
			if (picture.type.equalsIgnoreCase("dummy")) {
				holder.iv_cancel.setVisibility(View.GONE);
				holder.iv_clinic_image.setImageResource(R.drawable.add_new_update);
			} else if (picture.type.equalsIgnoreCase("cam")) {
				holder.iv_cancel.setVisibility(View.VISIBLE);
				// Local picks are decoded straight from the stored file path.
				holder.iv_clinic_image
						.setImageBitmap(BitmapFactory.decodeFile(picture.url));
			} else {
				holder.iv_cancel.setVisibility(View.VISIBLE);
				// Server images are fetched by URL through the shared ImageLoader instance.
				ImageLoader.getInstance(
						AddAddress.this,
						R.drawable.image).DisplayImage(picture.url,
						holder.iv_clinic_image);
			}

			// The handler removes the slot at the position captured when the row was bound and
			// then restores the placeholder when needed.
			holder.iv_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only server images are recorded for deletion; local picks were never
					// uploaded, so dropping them from the list is enough.
					if (brouchureList.get(position).type
							.equalsIgnoreCase("med")) {
						try {

							// put with index equal to the current length appends to the array. For
							// a URL ending "a/b/photo.jpg", substring after lastIndexOf("/") + 1
							// yields "photo.jpg".
							deletedArray
									.put(deletedArray.length(),
											brouchureList
													.get(position).url
													.substring(brouchureList
															.get(position).url
															.lastIndexOf("/") + 1));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// After the removal, the loop checks whether a placeholder is still present.
					// For example, a full strip [med, cam, cam] has no placeholder; removing one
					// leaves two images, so a dummy is appended to give [med, cam, dummy].
					brouchureList.remove(position);
					boolean flag = true;
					for (int i = 0; i < brouchureList.size(); i++) {
						if (brouchureList.get(i).type
								.equalsIgnoreCase("dummy")) {
							flag = false;
							break;
						}
					}
					if (flag) {
						brouchureList.add(new BrouchureImages());
					}
					// Refreshes every row, because removal shifts the positions of all later
					// slots.
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			// Returns 0 while brouchureList has not been created yet.
			return brouchureList != null ? brouchureList.size() : 0;
		}

		/**
		 * Caches the image view, the remove icon and the root layout of one strip item.
		 */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			public ImageView iv_clinic_image, iv_cancel;
			public RelativeLayout rl;

			public MyViewHolder(View convertView) {
				super(convertView);
				iv_clinic_image = (ImageView) convertView
						.findViewById(R.id.iv_clinic_image);
				iv_cancel = (ImageView) convertView
						.findViewById(R.id.iv_cancel);
				rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			}
		}
	}

	/**
	 * country adapter
	 * */
	public class CountryAdapter extends BaseAdapter {
		/**
		 * The list being displayed, either the full countryList or a filtered copy set by the
		 * search watcher.
		 */
		ArrayList<Country> list;

		/**
		 * Must be called before the adapter is attached, since getCount dereferences list
		 * directly.
		 */
		public void initializeList(ArrayList<Country> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// The row count follows whichever list was last passed to initializeList.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns null and getItemId returns 0; rows read their data from list by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so the findViewById lookups run
			// once per inflated view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolder();
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Marks the row whose id equals the pending country selection.
			if (countryIdTemp.equalsIgnoreCase(list.get(position).id)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.friendsname.setText(list.get(position).name);
			holder.checkBox.setVisibility(View.GONE);

			// The listener is set again on every bind, so the position it captures always matches
			// the row's current data.
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped id and name become the pending selection even when they repeat
					// the current country.
					countryIdTemp = list.get(position).id;
					countryName = list.get(position).name;
					// Only a different country resets the form. The label shows the new name, the
					// lower labels go back to their prompts, street and pincode are cleared, and
					// the state, city and locality ids and lists are emptied so each lower picker
					// fetches anew. Tapping the current country again keeps everything.
					if (!countryIdTemp.equalsIgnoreCase(countryId)) {
						countryId = countryIdTemp;
						((TextView) findViewById(R.id.tv_choose_country))
								.setText(countryName);
						((TextView) findViewById(R.id.tv_choose_state))
								.setText(getString(R.string.choose_state));
						((TextView) findViewById(R.id.tv_choose_city))
								.setText(getString(R.string.choose_city));
						((TextView) findViewById(R.id.tv_choose_locality))
								.setText(getString(R.string.choose_locality));
						((EditText) findViewById(R.id.et_street)).setText("");
						((EditText) findViewById(R.id.et_pincode)).setText("");
						stateId = "";
						cityId = "";
						stateIdTemp = "";
						cityIdTemp = "";
						stateList = new ArrayList<AddAddress.States>();
						cityList = new ArrayList<AddAddress.City>();
						localityId = "";
						localityIdTemp = "";
						localityList = new ArrayList<AddAddress.Locality>();
					}
					// The dialog closes after any row tap, whether the country changed or not.
					if (countryDialog != null && countryDialog.isShowing()) {
						countryDialog.dismiss();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * state adapter
	 * */
	public class StateAdapter extends BaseAdapter {
		/**
		 * The list being displayed, either the full stateList or a filtered copy from the search
		 * box.
		 */
		ArrayList<States> list;

		/**
		 * Must run before the adapter is attached, because getCount reads list.size().
		 */
		public void initializeList(ArrayList<States> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// The count follows the list most recently passed in.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Always null; rows are rendered by position from list.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// Always 0; no stable ids are provided.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflate-or-reuse pattern with the shared ViewHolder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolder();
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Marks the row matching the pending state selection.
			if (stateIdTemp.equalsIgnoreCase(list.get(position).id)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.friendsname.setText(list.get(position).name);
			holder.checkBox.setVisibility(View.GONE);

			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the tapped state as pending before comparing it with the current
					// one.
					stateIdTemp = list.get(position).id;
					stateName = list.get(position).name;
					// A different state updates the state label and resets city and locality,
					// their lists, street and pincode; the country is left untouched.
					if (!stateIdTemp.equalsIgnoreCase(stateId)) {
						stateId = stateIdTemp;
						((TextView) findViewById(R.id.tv_choose_state))
								.setText(stateName);
						((TextView) findViewById(R.id.tv_choose_city))
								.setText(getString(R.string.choose_city));
						((TextView) findViewById(R.id.tv_choose_locality))
								.setText(getString(R.string.choose_locality));
						((EditText) findViewById(R.id.et_street)).setText("");
						((EditText) findViewById(R.id.et_pincode)).setText("");
						cityId = "";
						cityIdTemp = "";
						cityList = new ArrayList<AddAddress.City>();
						localityId = "";
						localityIdTemp = "";
						localityList = new ArrayList<AddAddress.Locality>();
					}

					// Closes the state picker whether or not anything changed.
					if (stateDialog != null && stateDialog.isShowing()) {
						stateDialog.dismiss();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * city adapter
	 * */

	public class CityAdapter extends BaseAdapter {
		/**
		 * The list being displayed, either cityList or a filtered copy.
		 */
		ArrayList<City> list;

		/**
		 * Must be called before the adapter is attached.
		 */
		public void initializeList(ArrayList<City> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Reflects the list most recently passed in.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Unused by the rows, which index list directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// No stable ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the holder tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolder();
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Marks the row matching the pending city.
			if (cityIdTemp.equalsIgnoreCase(list.get(position).id)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.friendsname.setText(list.get(position).name);
			holder.checkBox.setVisibility(View.GONE);

			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the tapped city as pending.
					cityIdTemp = list.get(position).id;
					cityName = list.get(position).name;
					// An empty city name is ignored. Otherwise a different city updates the label
					// and clears street, pincode and the locality id and list, so the locality
					// picker fetches for the new city.
					if (!cityName.equalsIgnoreCase("")
							&& !cityIdTemp.equalsIgnoreCase(cityId)) {
						cityId = cityIdTemp;
						((TextView) findViewById(R.id.tv_choose_city))
								.setText(cityName);
						((TextView) findViewById(R.id.tv_choose_locality))
								.setText(getString(R.string.choose_locality));
						((EditText) findViewById(R.id.et_street)).setText("");
						((EditText) findViewById(R.id.et_pincode)).setText("");
						localityId = "";
						localityIdTemp = "";
						localityList = new ArrayList<AddAddress.Locality>();
					}
					// Closes the city picker after any row tap.
					if (cityDialog != null && cityDialog.isShowing()) {
						cityDialog.dismiss();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * locality adapter
	 * */
	public class LocalityAdapter extends BaseAdapter {
		/**
		 * Either the full localityList or the filtered list from the search box, which may hold
		 * only the synthetic "Other" entry.
		 */
		ArrayList<Locality> list;

		/**
		 * Must be called before the adapter is attached.
		 */
		public void initializeList(ArrayList<Locality> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Reflects the list most recently passed in.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Unused; rows read list by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// No stable ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the holder tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inflatefriendslist, null);
				holder = new ViewHolder();
				holder.friendsname = (TextView) convertView
						.findViewById(R.id.friendsNameForList);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Marks the row matching the pending locality.
			if (localityIdTemp.equalsIgnoreCase(list.get(position).id)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			holder.friendsname.setText(list.get(position).name);
			holder.checkBox.setVisibility(View.GONE);

			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A normal entry becomes the selected locality. The "Other" row, which the
					// search watcher adds with an empty id, instead opens a free-text dialog.
					if (!list.get(position).name.equalsIgnoreCase("Other")) {
						localityIdTemp = list.get(position).id;
						localityName = list.get(position).name;
						// A different, non-empty locality updates the label and clears street and
						// pincode.
						if (!localityName.equalsIgnoreCase("")
								&& !localityIdTemp.equalsIgnoreCase(localityId)) {
							localityId = localityIdTemp;
							((TextView) findViewById(R.id.tv_choose_locality))
									.setText(localityName);
							((EditText) findViewById(R.id.et_street))
									.setText("");
							((EditText) findViewById(R.id.et_pincode))
									.setText("");
						}
					} else {
						// The free-text dialog is prefilled with whatever was typed in the
						// locality search box. It only writes the label, so localityId keeps its
						// previous value; addClinic and editClinic send the label text, not the
						// id.
						openEditNameDialog(
								"Locality",
								(TextView) findViewById(R.id.tv_choose_locality),
								"Please Enter Locality",
								((EditText) localityDialog
										.findViewById(R.id.et_search))
										.getText().toString());
					}
					// The locality picker closes in both cases, so only the free-text dialog
					// remains open for the "Other" path.
					if (localityDialog != null && localityDialog.isShowing()) {
						localityDialog.dismiss();
					}
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets up fonts and click routing, restores edit-mode data from the intent, then builds
		// the image strip.
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.profile_address_popup);
		// Applies the regular typeface from the app assets to each visible label and field.
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_country),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_state),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_city),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_choose_locality),
				getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_add_clinic_address_location),
				getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_or), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_street), getAssets());
		UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_pincode), getAssets());
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_confirmation),
				getAssets());
		/* dialog click listening */
		findViewById(R.id.tv_choose_country).setOnClickListener(this);
		// Every picker, the cancel and confirm icons, and the map option are routed to this
		// activity's onClick.
		findViewById(R.id.tv_choose_state).setOnClickListener(this);
		findViewById(R.id.tv_choose_city).setOnClickListener(this);
		findViewById(R.id.tv_choose_locality).setOnClickListener(this);
		findViewById(R.id.iv_cancel).setOnClickListener(this);
		findViewById(R.id.iv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_add_clinic_address_location)
				.setOnClickListener(this);
		// The map option and its "or" separator start visible; a map result hides both.
		findViewById(R.id.tv_add_clinic_address_location)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_or).setVisibility(View.VISIBLE);
		// Starts empty on each creation; edit mode fills it from the images extra below.
		brouchureList = new ArrayList<AddAddress.BrouchureImages>();
		// Edit mode copies the intent's ids into both the current and the pending fields, so the
		// adapters mark the existing choices, and it fills the labels and fields. Only the
		// locality name is restored here; localityId stays empty.
		if (getIntent() != null && getIntent().getStringExtra("id") != null
				&& !getIntent().getStringExtra("id").equalsIgnoreCase("")) {
			countryId = getIntent().getStringExtra("countryId");
			countryIdTemp = getIntent().getStringExtra("countryId");
			stateId = getIntent().getStringExtra("stateId");
			stateIdTemp = getIntent().getStringExtra("stateId");
			cityId = getIntent().getStringExtra("cityId");
			cityIdTemp = getIntent().getStringExtra("cityId");
			cityName = getIntent().getStringExtra("cityName");
			stateName = getIntent().getStringExtra("stateName");
			countryName = getIntent().getStringExtra("countryName");
			localityName = getIntent().getStringExtra("locality");
			lat1 = getIntent().getStringExtra("lat");
			lng1 = getIntent().getStringExtra("lng");
			((TextView) findViewById(R.id.tv_choose_country))
					.setText(countryName);
			((TextView) findViewById(R.id.tv_choose_state)).setText(stateName);
			((TextView) findViewById(R.id.tv_choose_city)).setText(cityName);
			// When the locality name is empty the label keeps its prompt text.
			if (!localityName.equalsIgnoreCase(""))
				((TextView) findViewById(R.id.tv_choose_locality))
						.setText(localityName);
			((EditText) findViewById(R.id.et_street)).setText(getIntent()
					.getStringExtra("street"));
			((EditText) findViewById(R.id.et_pincode)).setText(getIntent()
					.getStringExtra("pincode"));
			/* default address flag */
			if (getIntent().getStringExtra("address_default")
					.equalsIgnoreCase("yes")) {
				((CheckBox) this.findViewById(R.id.cb)).setChecked(true);
			} else {
				((CheckBox) this.findViewById(R.id.cb)).setChecked(false);
			}
			// The images extra is a JSON array of URL strings, and each one becomes a "med" slot.
			// A parse failure is caught, leaving the strip with no server images.
			try {
				JSONArray array = new JSONArray(getIntent().getStringExtra(
						"images"));
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						AddAddress.BrouchureImages br = new AddAddress.BrouchureImages();
						br.url = array.getString(i);
						br.type = "med";
						brouchureList.add(br);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
			
		// A placeholder is appended only when fewer than three slots exist. For example, two
		// server images give [med, med, dummy], while three give a full strip with nothing to tap
		// until one is removed.
		if (brouchureList!=null && brouchureList.size()<3) {
			brouchureList.add(new AddAddress.BrouchureImages());	
		}
		// Attaches or refreshes the strip after brouchureList has its final initial contents.
		setAdapter();
	}
	/**
	 * Created on the first setAdapter call and reused by later calls and by the remove and pick
	 * handlers.
	 */
	private DataAdapter mAdapter;
	/**
	 * The first call wires the RecyclerView with a horizontal layout; later calls only refresh it.
	 * The item click listener is attached on every call.
	 */
	public void setAdapter() {
		if (mAdapter == null) {
			RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recy);

			mAdapter = new DataAdapter();
			// Horizontal and not reversed, so the placeholder kept at the end of the list appears
			// rightmost.
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		// Only taps on the placeholder open the gallery and camera chooser; taps on real images do
		// nothing here.
		ItemClickSupport.addTo((RecyclerView)findViewById(R.id.recy)).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				if(brouchureList.get(position).type.equalsIgnoreCase("dummy")){
					openFourOptionDialog();
				}
			}
		});
	}

	/**
	 * back functionality
	 */
	@Override
	public void onBackPressed() {
		// Closes the screen with reversed slide animations.
		finish();
		overridePendingTransition(R.anim.back_right_to_left,
				R.anim.back_left_to_right);
	}

	/**
	 * call webServiceMethod using backgroudProcess class
	 */
	public void getCountries() {
		// Sends the stored session token as a multipart form under the method name getCountries;
		// getServerResponse handles the reply whose requestKey is getCountries.
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("getCountries");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			// The try block catches failures from building the parts and from execute, logging
			// them without telling the user.
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Fetches the states of the current countryId; onClick calls it only when countryId is
	 * non-empty.
	 */
	public void getStates() {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("getStates");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			// The server filters states by this countryId.
			entity1.addPart("countryId", new StringBody(countryId));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Fetches cities for stateId; onClick calls it only after a state is chosen.
	 */
	public void getCities() {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("getCities");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			entity1.addPart("stateId", new StringBody(stateId));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Fetches the localities of cityId, which is sent under the key "id".
	 */
	public void localities_list() {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("localities_list");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			entity1.addPart("id", new StringBody(cityId));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Posts a new clinic. Ids come from the selection fields, while the country, state, city and
	 * locality names are whatever text the labels currently show, including text set by the map
	 * result or typed through the "Other" dialog.
	 */
	public void addClinic() {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("addClinic");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			entity1.addPart("stateId", new StringBody(stateId));
			entity1.addPart("countryId", new StringBody(countryId));
			entity1.addPart("cityId", new StringBody(cityId));
			// The default-address checkbox becomes "yes" or "no".
			if (((CheckBox) this.findViewById(R.id.cb)).isChecked()) {
				entity1.addPart("default", new StringBody("yes"));
			} else {
				entity1.addPart("default", new StringBody("no"));
			}
			entity1.addPart("country", new StringBody(
					((TextView) findViewById(R.id.tv_choose_country)).getText()
							.toString()));
			entity1.addPart("state", new StringBody(
					((TextView) findViewById(R.id.tv_choose_state)).getText()
							.toString()));
			entity1.addPart("city", new StringBody(
					((TextView) findViewById(R.id.tv_choose_city)).getText()
							.toString()));
			entity1.addPart("locality", new StringBody(
					((TextView) findViewById(R.id.tv_choose_locality))
							.getText().toString()));
			entity1.addPart("street",
					new StringBody(((EditText) findViewById(R.id.et_street))
							.getText().toString().trim()));
			entity1.addPart("pincode",
					new StringBody(((EditText) findViewById(R.id.et_pincode))
							.getText().toString().trim()));
			// Coordinates are sent only after a map pick has set lat.
			if (!lat.equalsIgnoreCase("")) {
				entity1.addPart("lat", new StringBody(lat));
				entity1.addPart("long", new StringBody(lng));
			}
			JSONArray arr = new JSONArray();
			// Images are sent only when the list holds more than one slot. For example, [cam,
			// dummy] has size 2 and sends one image, while [dummy] alone sends no images part.
			if (brouchureList.size()>1) {
				for (int i = 0; i < brouchureList.size(); i++) {
					// The placeholder sits at the end, so reaching it ends the scan.
					if (brouchureList.get(i).type.equalsIgnoreCase("dummy")) {
						break;
					}
					// Server images are skipped because they are already stored remotely.
					if (!brouchureList.get(i).type.equalsIgnoreCase("med")){
					
						Bitmap bm = BitmapFactory.decodeFile(brouchureList.get(i).url);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Each local file is re-encoded as JPEG at quality 100 and then Base64
						// text, wrapped as {"image": ...}.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						String encodedImage = Base64.encodeToString(
								baos.toByteArray(), Base64.DEFAULT);
						JSONObject obj = new JSONObject();
						obj.put("image", encodedImage);
						// Stored at the slot index i. Add mode never has "med" slots, because
						// images are loaded only when an id extra is present, so the indices here
						// run 0, 1, 2 without gaps.
						arr.put(i, obj);
					}
				}
				entity1.addPart("images", new StringBody(arr.toString()));
			}
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends the same fields as addClinic plus clinicId from the intent and the list of deleted
	 * server images.
	 */
	public void editClinic() {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("editClinic");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			entity1.addPart("stateId", new StringBody(stateId));
			entity1.addPart("countryId", new StringBody(countryId));
			entity1.addPart("cityId", new StringBody(cityId));
			entity1.addPart("clinicId", new StringBody(getIntent()
					.getStringExtra("id")));
			if (((CheckBox) this.findViewById(R.id.cb)).isChecked()) {
				entity1.addPart("default", new StringBody("yes"));
			} else {
				entity1.addPart("default", new StringBody("no"));
			}
			entity1.addPart("country", new StringBody(
					((TextView) findViewById(R.id.tv_choose_country)).getText()
							.toString()));
			entity1.addPart("state", new StringBody(
					((TextView) findViewById(R.id.tv_choose_state)).getText()
							.toString()));
			entity1.addPart("city", new StringBody(
					((TextView) findViewById(R.id.tv_choose_city)).getText()
							.toString()));
			entity1.addPart("locality", new StringBody(
					((TextView) findViewById(R.id.tv_choose_locality))
							.getText().toString()));
			entity1.addPart("street",
					new StringBody(((EditText) findViewById(R.id.et_street))
							.getText().toString().trim()));
			entity1.addPart("pincode",
					new StringBody(((EditText) findViewById(R.id.et_pincode))
							.getText().toString().trim()));
			if (!lat.equalsIgnoreCase("")) {
				entity1.addPart("lat", new StringBody(lat));
				entity1.addPart("long", new StringBody(lng));
			}
			JSONArray arr = new JSONArray();
			if (brouchureList.size()>1) {
				// k counts only the new images, so they are packed from index 0. For example,
				// [med, cam, cam] puts the two local images at 0 and 1.
				int k = 0;
				for (int i = 0; i < brouchureList.size(); i++) {
					if (brouchureList.get(i).type.equalsIgnoreCase("dummy")) {
						break;
					}
					
					if (!brouchureList.get(i).type.equalsIgnoreCase("med")){
						Bitmap bm = BitmapFactory.decodeFile(brouchureList.get(i).url);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						String encodedImage = Base64.encodeToString(
								baos.toByteArray(), Base64.DEFAULT);
						JSONObject obj = new JSONObject();
						obj.put("image", encodedImage);
						arr.put(k, obj);
						k++;
					}
				}
				entity1.addPart("images", new StringBody(arr.toString()));
			}
			// Always sent, as "[]" when nothing was removed.
			entity1.addPart("delete_images",
					new StringBody(deletedArray.toString()));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * getting server response by parsing jsonObject
	 * 
	 * @param responseData
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"getCountries")) {
					// A successful reply fills countryList only while it is still empty, so a repeated
					// request adds no duplicates and opens no second dialog.
					if (!responseData.isNull("response") && countryList.isEmpty()) {
						JSONArray array = responseData.getJSONArray("response");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("Country");
								Country bean = new AddAddress.Country();
								if (!obj.isNull("is_state_available"))
									bean.isStateAvailable = obj
											.getString("is_state_available");
								if (!obj.isNull("id"))
									bean.id = obj.getString("id");
								if (!obj.isNull("code"))
									bean.code = obj.getString("code");
								if (!obj.isNull("name"))
									bean.name = obj.getString("name");
								// Only countries whose is_state_available is "yes" are listed. If
								// none qualify, the dialog still opens, with no rows.
								if ("yes".equalsIgnoreCase(bean.isStateAvailable)) {
									countryList.add(bean);
								}
							}

							openCountryDialog();
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("getStates")) {
					// Entries are appended. States are requested only while stateList is empty,
					// and a country change replaces the list, so this fills a fresh list.
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						// An empty array opens no dialog, and the next tap requests again because
						// the list is still empty.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("State");
								States bean = new AddAddress.States();
								if (!obj.isNull("id"))
									bean.id = obj.getString("id");
								if (!obj.isNull("code"))
									bean.code = obj.getString("code");
								if (!obj.isNull("name"))
									bean.name = obj.getString("name");
								stateList.add(bean);
							}

							openStateDialog();
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("getCities")) {
					// Cities are appended to the list in the same way; a City holds only an id and
					// a name.
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("City");
								City bean = new AddAddress.City();
								if (!obj.isNull("id"))
									bean.id = obj.getString("id");
								if (!obj.isNull("name"))
									bean.name = obj.getString("name");
								cityList.add(bean);
							}

							openCityDialog();
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("localities_list")) {
					// Locality names arrive under locality_name rather than name.
					if (!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i)
										.getJSONObject("Locality");
								Locality bean = new AddAddress.Locality();
								if (!obj.isNull("id"))
									bean.id = obj.getString("id");
								if (!obj.isNull("locality_name"))
									bean.name = obj.getString("locality_name");
								localityList.add(bean);
							}

							openLocalityDialog();
						}
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("addClinic")) {
					// Both add and edit successes show a dialog whose OK ends the activity with
					// RESULT_OK.
					showSuccessDialog(responseData.getString("message"));
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("editClinic")) {
					showSuccessDialog(responseData.getString("message"));
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("check_city_state_country")) {
					// After a map pick the server maps the chosen names to ids, overwriting the
					// selection ids so confirm validation can pass. The pending (Temp) ids are
					// left unchanged.
					stateId = responseData.getJSONObject("response").getString(
							"state_id");
					cityId = responseData.getJSONObject("response").getString(
							"city_id");
					countryId = responseData.getJSONObject("response")
							.getString("country_id");
				}
			} else if (responseData != null) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"check_city_state_country")) {
					showSuccessDialog(responseData.getString("message"));
				} else {
					showFailureDialog(responseData.getString("message"));
				}
			} else {
				// A null reply gives only a toast.
				Toast.makeText(getApplicationContext(), "Network Error",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			// JSON errors, such as a missing requestKey or an entry without its wrapper object,
			// are printed and otherwise ignored.
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog for showing failure message
	 */
	public void showFailureDialog(String message) {
		// Cancelable, and OK only closes it, so the user can correct the form and retry.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * show success message
	 * 
	 * @param message
	 */
	public void showSuccessDialog(String message) {
		// Not cancelable, so the user must press OK, which sets RESULT_OK and finishes the
		// activity.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddAddress.this.setResult(Activity.RESULT_OK);
						finish();
					}
				});
		alertDialog.create().show();
	}

	private void openCountryDialog() {
		// A new dialog is built on each open, so earlier search text is gone and the adapter
		// starts from the full countryList.
		countryDialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		countryDialog
				.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		countryDialog.show();
		// The search watcher is attached before the adapter exists; its null check covers any text
		// change that arrives before then.
		searchboxCountry(countryDialog);
		countryAdapter = new CountryAdapter();
		countryAdapter.initializeList(countryList);
		ListView facebookList = (ListView) countryDialog
				.findViewById(R.id.facebookFList);
		facebookList.setAdapter(countryAdapter);
	}

	private void searchboxCountry(Dialog d) {
		EditText searchBox = (EditText) d.findViewById(R.id.et_search);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Rebuilds a filtered copy on every keystroke and leaves countryList itself intact.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				ArrayList<Country> dataBean = new ArrayList<AddAddress.Country>();
				for (int i = 0; i < countryList.size(); i++) {
						// A prefix match: "in" keeps "India" but not "Spain". Empty text keeps
						// every country.
						if (containsIgnoreCase(countryList.get(i).name, ""+s)) {
							dataBean.add(countryList.get(i));
						}
				}
				// Nothing is filtered before the adapter has been created.
				if (countryAdapter != null) {
					countryAdapter.initializeList(dataBean);
					countryAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	private void openStateDialog() {
		// Rebuilt on each open, starting from the full stateList.
		stateDialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		stateDialog
				.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		stateDialog.show();
		searchboxState(stateDialog);
		stateAdapter = new StateAdapter();
		stateAdapter.initializeList(stateList);
		ListView facebookList = (ListView) stateDialog
				.findViewById(R.id.facebookFList);
		facebookList.setAdapter(stateAdapter);
	}

	private void searchboxState(Dialog d) {
		EditText searchBox = (EditText) d.findViewById(R.id.et_search);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Filters stateList by name prefix on each keystroke.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				ArrayList<States> dataBean = new ArrayList<AddAddress.States>();
				for (int i = 0; i < stateList.size(); i++) {
					// Case-insensitive prefix match; empty text keeps every state.
					if (containsIgnoreCase(stateList.get(i).name, ""+s)) {
						dataBean.add(stateList.get(i));
					}
				}
				if (stateAdapter != null) {
					stateAdapter.initializeList(dataBean);
					stateAdapter.notifyDataSetChanged();
				}

			}

		});

	}

	private void openCityDialog() {
		// Rebuilt on each open, starting from the full cityList.
		cityDialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		cityDialog
				.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		cityDialog.show();
		searchboxCity(cityDialog);
		cityAdapter = new CityAdapter();
		cityAdapter.initializeList(cityList);
		ListView facebookList = (ListView) cityDialog
				.findViewById(R.id.facebookFList);
		facebookList.setAdapter(cityAdapter);
	}

	private void searchboxCity(Dialog d) {
		EditText searchBox = (EditText) d.findViewById(R.id.et_search);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Filters cityList by name prefix on each keystroke.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				ArrayList<City> dataBean = new ArrayList<AddAddress.City>();
				for (int i = 0; i < cityList.size(); i++) {
					// Case-insensitive prefix match; empty text keeps every city.
					if (containsIgnoreCase(cityList.get(i).name, ""+s)) {
						dataBean.add(cityList.get(i));
					}
				}
				if (cityAdapter != null) {
					cityAdapter.initializeList(dataBean);
					cityAdapter.notifyDataSetChanged();
				}

			}

		});

	}

	private void openLocalityDialog() {
		// Rebuilt on each open, starting from the full localityList.
		localityDialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		localityDialog
				.setContentView(R.layout.commondialogcountrystatecitywithoutok);
		localityDialog.show();
		searchboxLocality(localityDialog);
		localityAdapter = new LocalityAdapter();
		localityAdapter.initializeList(localityList);
		ListView facebookList = (ListView) localityDialog
				.findViewById(R.id.facebookFList);
		facebookList.setAdapter(localityAdapter);
	}

	private void searchboxLocality(Dialog d) {
		EditText searchBox = (EditText) d.findViewById(R.id.et_search);
		searchBox.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Localities use a substring match, unlike the other pickers: "in" keeps both "India"
			// and "Spain".
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				ArrayList<Locality> dataBean = new ArrayList<AddAddress.Locality>();
				for (int i = 0; i < localityList.size(); i++) {
					if (containsIgnoreCase1(localityList.get(i).name, "" + s)) {
						dataBean.add(localityList.get(i));
					}
				}
				// no match: offer an "Other" entry for free-text input
				if (dataBean.size() == 0) {
					// The synthetic entry has an empty id, and LocalityAdapter recognises it by
					// the name "Other".
					Locality locality = new Locality();
					locality.name = "Other";
					locality.id = "";
					dataBean.add(locality);
				}
				// Nothing is filtered before the adapter has been created.
				if (localityAdapter != null) {
					localityAdapter.initializeList(dataBean);
					localityAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * Opens a one-field text dialog. id becomes the hint, text is prefilled with the cursor at its
	 * end, and the second field is hidden. Send hides the keyboard, then copies non-empty input
	 * into tv and closes the dialog, or shows errorMessage and keeps it open when the field is
	 * empty.
	 */
	private void openEditNameDialog(String id,
			final TextView tv, final String errorMessage, String text) {
		final Dialog dialog = new Dialog(this,
				R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.editnamedialog);
		dialog.show();

		((EditText) dialog.findViewById(R.id.et_firstname)).setHint(id);
		((EditText) dialog.findViewById(R.id.et_firstname)).setText(text);
		((EditText) dialog.findViewById(R.id.et_firstname)).setSelection(text
				.length());
		((EditText) dialog.findViewById(R.id.et_lastname))
				.setVisibility(View.GONE);
		dialog.findViewById(R.id.sendName).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden only when a view inside the dialog has focus.
						View view = dialog.getCurrentFocus();
						if (view != null) {
							InputMethodManager inputManager = (InputMethodManager) AddAddress.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									view.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// Rejects empty input; whitespace-only text passes this check.
						if (!TextUtils.isEmpty(((EditText) dialog
								.findViewById(R.id.et_firstname)).getText())) {
							tv.setText(((EditText) dialog
									.findViewById(R.id.et_firstname)).getText()
									.toString());
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(),
									errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * case-insensitive prefix match
	 * 
	 * @param text
	 * @param searchStr
	 * @return true if text starts with searchStr
	 */
	public static boolean containsIgnoreCase(String text, String searchStr) {
		String searchstr = searchStr;
		// Null on either side gives false. A search string of "" matches every non-null text.
		return text != null && searchStr != null
				&& text.toLowerCase().startsWith(searchstr.toLowerCase());
	}

	/**
	 * case-insensitive substring match
	 * 
	 * @param text
	 * @param searchStr
	 * @return true if text contains searchStr
	 */
	public static boolean containsIgnoreCase1(String text, String searchStr) {
		String searchstr = searchStr;
		// Null on either side gives false; otherwise true when text contains searchStr, ignoring
		// case.
		return text != null && searchStr != null
				&& text.toLowerCase().contains(searchstr.toLowerCase());
	}

	/**
	 * country
	 * 
	 */
	public class Country {
		/**
		 * isStateAvailable holds the server flag, and only "yes" countries reach the list.
		 */
		public String id, code, name, isStateAvailable;
	}

	/**
	 * state
	 * 
	 */
	public class States {
		/**
		 * id and name drive selection and display; code is parsed but not shown.
		 */
		public String id, code, name;
	}

	/**
	 * city
	 * 
	 */
	public class City {
		/**
		 * Only an id and a display name are kept.
		 */
		public String id, name;
	}

	/**
	 * locality
	 * 
	 */
	public class Locality {
		/**
		 * id is empty for the synthetic "Other" entry.
		 */
		public String id, name;
	}

	/**
	 * method to remove ending comma
	 * 
	 * @param str
	 * @return
	 */

	public String method(String str) {
		// Removes one trailing comma: "a,b," gives "a,b" and "a,," gives "a,". An empty string is
		// returned as is, and str must be non-null.
		if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	/**
	 * custom click listening
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// A click sound plays before any click is handled.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_cancel:
			finish();
			break;
		case R.id.iv_confirm:
			// Checks run in order country, state, city, street, pincode, and the first failure is
			// reported. Locality is not required.
			if (countryId.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Please select country", Toast.LENGTH_SHORT).show();
			} else if (stateId.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Please select state",
						Toast.LENGTH_SHORT).show();
			} else if (cityId.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), "Please select city",
						Toast.LENGTH_SHORT).show();
			} else if (((EditText) findViewById(R.id.et_street)).getText()
					.toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Please enter street", Toast.LENGTH_SHORT).show();
			} else if (((EditText) findViewById(R.id.et_pincode)).getText()
					.toString().trim().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Please enter pincode", Toast.LENGTH_SHORT).show();
			} else {
				// The same edit-mode test as onCreate picks editClinic or addClinic.
				if (getIntent() != null
						&& getIntent().getStringExtra("id") != null
						&& !getIntent().getStringExtra("id").equalsIgnoreCase(
								"")) {
					editClinic();
				} else {
					addClinic();
				}

			}
			break;
		case R.id.tv_add_clinic_address_location:
			// The map opens only when the tracker reports a latitude and longitude that are both
			// non-zero; otherwise the user is asked to enable location services.
			GPSTracker track = new GPSTracker(AddAddress.this);
			if (track.getLatitude() != 0 && track.getLongitude() != 0) {
				Intent intent = new Intent(AddAddress.this, ShowMap.class);
				// In edit mode the map receives the stored coordinates and the clinic id.
				if (getIntent() != null
						&& getIntent().getStringExtra("id") != null
						&& !getIntent().getStringExtra("id").equalsIgnoreCase(
								"")) {
					intent.putExtra("lat", "" + lat1);
					intent.putExtra("lng", "" + lng1);
					intent.putExtra("id", "" + getIntent().getStringExtra("id"));
				}
				// Its result comes back under request code 1.
				startActivityForResult(intent, 1);

			} else {
				checkGPSEnabled();
			}

			break;
		case R.id.tv_choose_country:
			// A non-empty cached list opens directly; otherwise a fetch runs and its reply opens
			// the dialog. The same pattern applies below, with each level requiring its parent id.
			if (countryList.size() > 0) {
				openCountryDialog();
			} else
				getCountries();
			break;
		case R.id.tv_choose_state:
			if (stateList.size() > 0) {
				openStateDialog();
			} else {
				if (!countryId.equalsIgnoreCase("")) {
					getStates();
				} else
					Toast.makeText(getApplicationContext(),
							"Please select country", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_choose_city:
			if (cityList.size() > 0) {
				openCityDialog();
			} else {
				if (!stateId.equalsIgnoreCase("")) {
					getCities();
				} else
					Toast.makeText(getApplicationContext(),
							"Please select state", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_choose_locality:
			if (localityList.size() > 0) {
				openLocalityDialog();
			} else {
				if (!cityId.equalsIgnoreCase("")) {
					localities_list();
				} else
					Toast.makeText(getApplicationContext(),
							"Please select city", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void checkGPSEnabled() {
		// An exception from either provider query counts as that provider being off.
		boolean gps_enabled = false;
		boolean network_enabled = false;
		LocationManager lm = null;
		if (lm == null)
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		// The prompt appears only when both the GPS and the network provider are off.
		if (!gps_enabled && !network_enabled) {
			// notify user
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("Allow Location services to make the App work");
			dialog.setPositiveButton("Open Location Setting", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {					
							Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 10 matches no branch in onActivityResult, so returning
							// from settings only reaches the super call.
							AddAddress.this.startActivityForResult(myIntent, 10);
						}

					});
			// Cancel only closes the prompt.
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,int paramInt) {										
						}
					});
			dialog.show();
	 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An image pick returns a file path in the "filePath" extra. Only files that decode to a
		// bitmap are added; others clear the path and show a toast.
		if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_IMAGEPIC) {
			try {
				upLoadImagePath = data.getStringExtra("filePath");
				Bitmap bitmap = BitmapFactory
				.decodeFile(upLoadImagePath);
				if(bitmap!=null){
					// list is full: replace the last slot with the new image
					if (brouchureList.size()==3) {
						BrouchureImages image = new BrouchureImages();
						image.type = "cam";
						image.url = upLoadImagePath;
						// With [cam, cam, dummy], removing index 2 and appending fills the last
						// slot and leaves no placeholder, so the strip is full until an image is
						// removed.
						brouchureList.remove(2);
						brouchureList.add(image);
						mAdapter.notifyDataSetChanged();
					}else{
						BrouchureImages image = new BrouchureImages();
						image.type = "cam";
						image.url = upLoadImagePath;
						// Inserts just before the trailing placeholder. For example, [cam, dummy]
						// becomes [cam, cam, dummy].
						brouchureList.add(brouchureList.size() - 1, image);
						mAdapter.notifyDataSetChanged();
					}
					
				}else{
					// An undecodable file is dropped and the strip is left unchanged.
					upLoadImagePath = "";
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode==REQUEST_CODE_IMAGEPIC && resultCode==RESULT_CANCELED){
			// A cancelled pick only clears the path.
			upLoadImagePath = "";
		} else if (requestCode == 1 && resultCode == RESULT_OK
				&& data != null) {
			// The map result fills every address label and field by name, removes the picker
			// arrows, and disables the pickers and the pincode, while street stays editable with
			// an edit icon. It hides the map option and then asks the server to resolve the names
			// into ids.
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			((TextView) findViewById(R.id.tv_choose_country)).setText(data
					.getStringExtra("country"));
			((TextView) findViewById(R.id.tv_choose_city)).setText(data
					.getStringExtra("city"));
			((TextView) findViewById(R.id.tv_choose_state)).setText(data
					.getStringExtra("state"));
			((EditText) findViewById(R.id.et_street)).setText(data
					.getStringExtra("street"));
			((EditText) findViewById(R.id.et_pincode)).setText(data
					.getStringExtra("pincode"));
			((TextView) findViewById(R.id.tv_choose_locality)).setText(data
					.getStringExtra("locality"));
			((TextView) findViewById(R.id.tv_choose_country))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			((TextView) findViewById(R.id.tv_choose_city))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			((TextView) findViewById(R.id.tv_choose_state))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			((TextView) findViewById(R.id.tv_choose_locality))
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
			findViewById(R.id.tv_choose_country).setEnabled(false);
			findViewById(R.id.tv_choose_city).setEnabled(false);
			findViewById(R.id.tv_choose_state).setEnabled(false);
			findViewById(R.id.tv_choose_locality).setEnabled(false);
			findViewById(R.id.et_pincode).setEnabled(false);
			// The map option is hidden, so a map pick can be made only once per screen.
			findViewById(R.id.tv_add_clinic_address_location).setVisibility(
					View.GONE);
			findViewById(R.id.tv_or).setVisibility(View.GONE);
			((EditText) findViewById(R.id.et_street)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon_white, 0);
			// Until this reply arrives, new-address ids stay empty and confirm still asks for a
			// country.
			check_city_state_country(data.getStringExtra("city"),
					data.getStringExtra("state"),
					data.getStringExtra("country"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * call webServiceMethod using backgroudProcess class
	 */
	public void check_city_state_country(String city, String state,
			String country) {
		MultipartEntity entity1 = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean bean = new RequestBean();
			bean.setActivity(AddAddress.this);
			bean.setMethodName("check_city_state_country");
			entity1.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getApplicationContext()).getString(
							"Token")));
			entity1.addPart("city", new StringBody(city));
			entity1.addPart("state", new StringBody(state));
			entity1.addPart("country", new StringBody(country));
			NetworkHandler asyncTask = new NetworkHandler(bean);
			asyncTask.execute(entity1);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	/**
	 * Gallery and camera both start TakeImage, differing only in the "from" extra, and only when
	 * UtilFunction.checkSdCard() returns true. The dialog closes once a picker starts, and the
	 * medical reports option is hidden.
	 */
	public void openFourOptionDialog() {
		final Dialog dialog = new Dialog(this,R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.upload_three_options);
		dialog.show();

		dialog.findViewById(R.id.ll_gallery).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UtilFunction.checkSdCard()) {
							Intent intent = new Intent(AddAddress.this,TakeImage.class);
							intent.putExtra("from", "gallery");
							// The result returns under REQUEST_CODE_IMAGEPIC and is added to the
							// strip in onActivityResult.
							startActivityForResult(intent,REQUEST_CODE_IMAGEPIC);
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.insert_an_sd_card),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		dialog.findViewById(R.id.ll_camera).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as the gallery option, with "from" set to "camera".
						if (UtilFunction.checkSdCard()) {
							Intent intent = new Intent(AddAddress.this,TakeImage.class);
							intent.putExtra("from", "camera");
							startActivityForResult(intent,REQUEST_CODE_IMAGEPIC);
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.insert_an_sd_card),
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		dialog.findViewById(R.id.ll_medical_reports).setVisibility(View.GONE);
	}
	
}
