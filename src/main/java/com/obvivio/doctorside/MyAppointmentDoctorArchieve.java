/*
 * Shows a doctor's appointment history for the month and year passed as intent extras, in one
 * pull-to-refresh list with a confirmed tab and a rejected tab. onCreate requests the first page,
 * and getServerResponse parses each reply into two lists of ItemRow; the adapter is then pointed
 * at whichever list the selected tab names. Pulling up from the end asks for the next page while
 * offset + limit is below totalNumberOfRecords. A row's upload button stores patientId and
 * appontmentId, then opens a source dialog. The pick returns through onActivityResult, goes on to
 * DocumentSelectionScreen under request 1001, and is posted by uploadImageOrPrescription using the
 * stored ids, upLoadImagePath and type.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.DocumentSelectionScreen;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentDoctorArchieve extends Activity implements
		View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView ListView;
	private ItemAdapter adapter;
	/**
	 * Rows whose own status is "confirmed" go here and all others go to itemDataRejected. Both
	 * lists are replaced with new ones on a first-page reply, so the adapter has to be pointed at
	 * them again through initalizeList, which getServerResponse does.
	 */
	private List<ItemRow> itemDataConfirmed = new ArrayList<ItemRow>();
	private List<ItemRow> itemDataRejected = new ArrayList<ItemRow>();
	private DbxChooser mChooser;
	/**
	 * upLoadImagePath holds a local file path or a Dropbox link between the source pick and the
	 * 1001 result. patientId and appontmentId are set by the last row whose upload button was
	 * pressed.
	 */
	private String upLoadImagePath = "", patientId, appontmentId;
	/**
	 * Either "confirmed" or "rejected". getServerResponse reads it when building or refilling the
	 * adapter, so a reply lands on the tab the user is looking at.
	 */
	private String selected = "confirmed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_appointment_doctor);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.example_swipe_lv_list);
		// Only a pull from the bottom of the list fires onRefresh, so this gesture is used only
		// for paging and never reloads page one.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Load the next page while more records remain on the server
				if ((offset + limit) < totalNumberOfRecords) {
					// Example: limit 50, offset 0 and total 120 request offset 50. offset itself
					// does not move here. It advances in getServerResponse only once that page has
					// arrived.
					myAppointments_historyBack((limit + ""), ((limit + offset) + ""));
				} else {
					// No request is sent on this path, so nothing else would call
					// onRefreshComplete. The spinner is closed from here, 100 ms later.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mPullRefreshListView.onRefreshComplete();
						}
					}, 100);
				}

			}
		});
		// The inner ListView is kept so that getServerResponse can attach the adapter to it.
		ListView = mPullRefreshListView.getRefreshableView();

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_confirmed).setOnClickListener(this);
		findViewById(R.id.tv_rejected).setOnClickListener(this);
		// With rl_past hidden, the SelectMonth case in onClick cannot be reached by tapping it.
		findViewById(R.id.rl_past).setVisibility(View.GONE);

		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_confirmed), getAssets());
		UtilFunction.TypeFaceRegular(
				(TextView) findViewById(R.id.tv_rejected), getAssets());

		itemDataConfirmed = new ArrayList<ItemRow>();
		itemDataRejected = new ArrayList<ItemRow>();
		// The first page uses the field defaults: limit 50 and offset 0.
		myAppointments_history("" + limit, "" + offset);
		((TextView) findViewById(R.id.tv_title))
				.setText("Appointment History");
	}

	/**
	 * Scales by densityDpi / 160 and truncates. For example, 10 dp at 320 dpi gives 20 px, and 3
	 * dp at 240 dpi gives 4.5, which becomes 4.
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12 comes from the Dropbox chooser opened in openFourOptionDialog. The link is
		// kept, and type "drop" makes the 1001 branch send it as image_url rather than as a file.
		if (requestCode == 12) {
			if (resultCode == RESULT_OK) {
				DbxChooser.Result result = new DbxChooser.Result(data);
				upLoadImagePath = result.getLink().toString();
				Intent intent = new Intent(this,
						DocumentSelectionScreen.class);

				intent.putExtra("title", "Upload Document as");
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);
				type = "drop";

			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				upLoadImagePath = data.getStringExtra("FILEPATH");
				type = "";
				Intent intent = new Intent(this,
						DocumentSelectionScreen.class);

				intent.putExtra("title", "Upload Document as");
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.right_to_left,
						R.anim.left_to_right);

			}
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			// Request 4 comes from TakeImage for both camera and gallery. A returned "http" value
			// is refused. A path that BitmapFactory cannot decode is cleared, so only decodable
			// images go on to type selection.
			if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
				upLoadImagePath = data.getStringExtra("filePath");
				type = "";
				if (BitmapFactory.decodeFile(upLoadImagePath) != null) {
					Intent intent = new Intent(this,
							DocumentSelectionScreen.class);
					intent.putExtra("title", "Upload Document as");
					startActivityForResult(intent, 1001);
					overridePendingTransition(R.anim.right_to_left,
							R.anim.left_to_right);
				} else {
					upLoadImagePath = "";
					Toast.makeText(getApplicationContext(),
							getString(R.string.image_not_supported), 0)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.image_not_supported), 0).show();
			}
		} else if (requestCode == 1001 && resultCode == RESULT_OK
				&& data != null) {
			try {
				if (!type.equalsIgnoreCase("drop")) {
					uploadImageOrPrescription(upLoadImagePath,
							data.getStringExtra("result"), "", "");
				} else {
					uploadImageOrPrescription("",
							data.getStringExtra("result"),
							upLoadImagePath, upLoadImagePath
									.substring(upLoadImagePath
											.lastIndexOf(".") + 1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Plays a sound for every click routed here, even when the view's id matches no case.
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_confirmed:
			findViewById(R.id.tv_confirmed).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.tv_rejected).setBackgroundColor(
					Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed))
					.setTextColor(Color.parseColor("#89fe17"));
			((TextView) findViewById(R.id.tv_rejected))
					.setTextColor(Color.parseColor("#767676"));
			// Both lists are filled by every reply, so switching tabs only re-points the adapter
			// and fetches nothing. Before the first reply the adapter is still null, but selected
			// is still stored so that reply builds on the right list.
			if (adapter != null) {
				adapter.initalizeList(itemDataConfirmed);
				adapter.notifyDataSetChanged();
			}
			selected = "confirmed";
			break;
		case R.id.tv_rejected:
			findViewById(R.id.tv_rejected).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.tv_confirmed).setBackgroundColor(
					Color.parseColor("#1affffff"));
			((TextView) findViewById(R.id.tv_confirmed))
					.setTextColor(Color.parseColor("#767676"));
			((TextView) findViewById(R.id.tv_rejected))
					.setTextColor(Color.parseColor("#89fe17"));
			if (adapter != null) {
				adapter.initalizeList(itemDataRejected);
				adapter.notifyDataSetChanged();
			}
			selected = "rejected";
			break;
		case R.id.rl_past:
			startActivity(new Intent(this, SelectMonth.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows rows straight from the list reference it was given. getItem returns null and getItemId
	 * returns 0, so rows cannot be looked up through the adapter; callers use the activity's lists
	 * instead.
	 */
	public class ItemAdapter extends BaseAdapter {

		Context context;
		int layoutResID;
		List<ItemRow> data;

		public ItemAdapter(Context context, int layoutResourceId,
				List<ItemRow> data) {
			this.data = data;
			this.context = context;
			this.layoutResID = layoutResourceId;
		}

		/**
		 * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as both
		 * tab handlers and getServerResponse do.
		 */
		public void initalizeList(List<ItemRow> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row is inflated and its views are cached in a NewsHolder tag only when no view is
		 * being reused. Text, visibility and every click listener are re-bound on each call,
		 * because a reused view may still hold another position's data.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NewsHolder holder = null;

			if (convertView == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				convertView = inflater.inflate(layoutResID, parent, false);

				holder = new NewsHolder();

				holder.iv_switch = (ImageView) convertView
						.findViewById(R.id.iv_switch);
				holder.hs = (HorizontalScrollView) convertView
						.findViewById(R.id.hs);
				// The horizontal scroller starts 200 dp to the right. convertToPixel turns that
				// into pixels for this screen.
				holder.hs.scrollTo(convertToPixel(200, context), 0);
				holder.ll_views = (LinearLayout) convertView
						.findViewById(R.id.ll_views);
				holder.ll_top = (LinearLayout) convertView
						.findViewById(R.id.ll_top);
				holder.rl_details = (RelativeLayout) convertView
						.findViewById(R.id.rl_details);

				holder.tv_call = (TextView) convertView
						.findViewById(R.id.tv_call);
				holder.tv_msg = (TextView) convertView
						.findViewById(R.id.tv_msg);
				holder.tv_email = (TextView) convertView
						.findViewById(R.id.tv_email);
				holder.tv_header = (TextView) convertView
						.findViewById(R.id.tv_header);
				holder.tv_image_date = (TextView) convertView
						.findViewById(R.id.tv_image_date);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.tv_upload = (TextView) convertView
						.findViewById(R.id.tv_upload);
				holder.tv_appointmenttype = (TextView) convertView
						.findViewById(R.id.tv_appointmenttype);
				holder.tv_view = (TextView) convertView
						.findViewById(R.id.tv_view);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_image);

				// rl_details is stretched to the full screen width before the row is tagged.
				setWidth(holder.rl_details);
				applyfonts(convertView);

				convertView.setTag(holder);
				// This checks positions 0 to 7 only, and only when the row was freshly inflated.
				// For those rows a notifyDataSetChanged is posted 10 ms later, which makes the
				// list bind its rows again.
				if (position == 4 || position == 5 || position == 6
						|| position == 7 || position == 2 || position == 3
						|| position == 1 || position == 0) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 10);
				}

			} else {
				holder = (NewsHolder) convertView.getTag();
			}
			// The scroll offset is reset on every bind, so a reused row does not keep the position
			// another row was left at.
			holder.hs.scrollTo(convertToPixel(200, context), 0);

			// A new listener is set on every bind and replaces the one from the previous binding
			// of this view.
			holder.hs.setOnTouchListener(new OnSwipeTouchListener(
					holder.hs, 1, getApplicationContext()));
			// status holds the appointment's "attended" value, with a default of "no". The switch
			// image and rotation are chosen here, but the next line hides the switch in every
			// case.
			if (data.get(position).status.equalsIgnoreCase("no")) {
				holder.iv_switch.setImageResource(R.drawable.red_switch);
				holder.iv_switch.setRotation(180);
			} else {
				holder.iv_switch.setRotation(0);
				holder.iv_switch
						.setImageResource(R.drawable.notification_button);
			}
			holder.iv_switch.setVisibility(View.GONE);
			holder.tv_appointmenttype.setText(data.get(position).appointmentType);
			holder.tv_image_date
					.setText(data.get(position).dateOfAppointment);
			holder.tv_name.setText(data.get(position).patientName);
			// statusCheck holds the appointment's "cancelled" value. Only "yes", in any letter
			// case, shows tv_status.
			if (data.get(position).statusCheck.equalsIgnoreCase("yes")) {
				holder.tv_status.setVisibility(View.VISIBLE);
			} else {
				holder.tv_status.setVisibility(View.GONE);
			}
			// Splits on newlines and joins the first three tokens with spaces, so
			// "10:00\nto\n10:30" becomes "10:00 to 10:30". With fewer than three tokens, nextToken
			// throws and the raw text is shown. Tokens after the third are dropped.
			StringTokenizer st = new StringTokenizer(
					data.get(position).timeslot, "\n");
			try {
				holder.tv_time.setText(st.nextToken() + " " + st.nextToken()
						+ " " + st.nextToken());
			} catch (Exception e) {
				e.printStackTrace();
				holder.tv_time.setText(data.get(position).timeslot);
			}
			holder.tv_address.setText(data.get(position).address);
			// Loads the patient photo through the shared ImageLoader, with profile_default as its
			// placeholder.
			ImageLoader
					.getInstance(MyAppointmentDoctorArchieve.this,
							R.drawable.profile_default).DisplayImage(
							data.get(position).imageUrl, holder.ivImage);

			// These listeners capture position but read data only when clicked. If the tab has
			// changed by then, they act on the row at that position in the list now shown.
			holder.tv_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilFunction.playSound(getApplicationContext());
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Intent intent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + data.get(position).number));
					startActivity(intent);

				}
			});
			// Opens the doctor-side document screen for this patient, passing the appointment date
			// as "dop".
			holder.tv_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilFunction.playSound(getApplicationContext());
					Intent intent = new Intent(
							MyAppointmentDoctorArchieve.this,
							DocumentSelectionScreenDoctorSide.class);
					intent.putExtra("title", "View Documents");
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("dop",data.get(position).originalappointmentdate);
					startActivity(intent);

				}
			});

			holder.tv_email.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilFunction.playSound(getApplicationContext());
					// The ACTION_SEND chooser with type message/rfc822 limits the choice to mail
					// apps, and the recipient is pre-filled.
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
					email.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { data.get(position).email });
					email.setType("message/rfc822");
					startActivity(Intent.createChooser(email,
							"Choose an Email client :"));

				}
			});

			holder.tv_msg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilFunction.playSound(getApplicationContext());
					String phoneNumber = data.get(position).number;
					// An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.fromParts("sms", phoneNumber, null)));

				}
			});

			// The ids are stored on the activity because the file comes back later through
			// onActivityResult, by which time this row may have been rebound.
			holder.tv_upload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UtilFunction.playSound(getApplicationContext());
					patientId = data.get(position).patientId;
					appontmentId = data.get(position).id;
					openFourOptionDialog();

				}
			});

			// Opens the patient profile with the appointment id and date. The photo and the name
			// lead to the same screen with the same extras.
			holder.ivImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyAppointmentDoctorArchieve.this,ViewPatientProfile.class);
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("doa", data.get(position).originalappointmentdate);
					intent.putExtra("appointid", data.get(position).id);
					intent.putExtra("exsist","Yes");
					startActivity(intent);
				}
			});
			holder.tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyAppointmentDoctorArchieve.this,ViewPatientProfile.class);
					intent.putExtra("id", data.get(position).patientId);
					intent.putExtra("doa", data.get(position).originalappointmentdate);
					intent.putExtra("appointid", data.get(position).id);
					intent.putExtra("exsist","Yes");
					startActivity(intent);
				}
			});

			// dataChange marks the first row of a new day in its list, so only that row shows the
			// date header.
			if (data.get(position).dataChange) {
				holder.tv_header.setText(data.get(position).dateOfAppointment);
				holder.tv_header.setVisibility(View.VISIBLE);
			} else {
				holder.tv_header.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Each of the four sources ends in onActivityResult: Dropbox under request 12, gallery and
		 * camera under 4, and documents under 2. The dialog closes only when a source actually
		 * starts.
		 */
		public void openFourOptionDialog() {
			final Dialog dialog = new Dialog(MyAppointmentDoctorArchieve.this,
					R.style.ThemeDialogCustom);
			dialog.setContentView(R.layout.upload_four_options);
			dialog.show();

			dialog.findViewById(R.id.ll_dropbox).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Asks the Dropbox chooser for a direct link, which the request 12
							// branch reads from the result.
							mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
							mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
									.launch(MyAppointmentDoctorArchieve.this, 12);
							dialog.dismiss();
						}
					});

			dialog.findViewById(R.id.ll_gallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Without an SD card only a toast is shown and the dialog stays open.
							// The camera option below works the same way.
							if (UtilFunction.checkSdCard()) {
								Intent intent = new Intent(
										MyAppointmentDoctorArchieve.this,
										TakeImage.class);
								intent.putExtra("from", "gallery");
								startActivityForResult(intent, 4);
								dialog.dismiss();
							}

							else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.insert_an_sd_card),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			dialog.findViewById(R.id.ll_camera).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (UtilFunction.checkSdCard()) {
								Intent intent = new Intent(
										MyAppointmentDoctorArchieve.this,
										TakeImage.class);
								intent.putExtra("from", "camera");
								startActivityForResult(intent, 4);
								dialog.dismiss();
							}

							else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.insert_an_sd_card),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			dialog.findViewById(R.id.ll_documents).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the file browser; its path comes back under request 2.
							startActivityForResult(new Intent(
									MyAppointmentDoctorArchieve.this, FileSelect.class),
									2);
							dialog.dismiss();
						}
					});
		}

		/**
		 * Sets the layout's width to the screen width in pixels. The cast requires rl_details to
		 * sit inside a LinearLayout; any other parent makes it throw ClassCastException.
		 */
		private void setWidth(RelativeLayout layout) {

			DisplayMetrics displaymetrics = new DisplayMetrics();
			MyAppointmentDoctorArchieve.this.getWindowManager()
					.getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
					.getLayoutParams();
			params.width = width;
			layout.setLayoutParams(params);

		}

		/**
		 * Applies the regular typeface to nine text views and the bold typeface to tv_status, once
		 * per inflated row.
		 */
		private void applyfonts(View holder) {
			UtilFunction.TypeFaceRegular(
					(TextView) holder.findViewById(R.id.tv_address),
					getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) holder.findViewById(R.id.tv_call),
					getAssets());
			UtilFunction
					.TypeFaceRegular(
							(TextView) holder
									.findViewById(R.id.tv_email),
							getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) holder
							.findViewById(R.id.tv_image_date),
					getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) holder.findViewById(R.id.tv_msg),
					getAssets());
			UtilFunction
					.TypeFaceRegular(
							(TextView) holder
									.findViewById(R.id.tv_name),
							getAssets());
			UtilFunction
					.TypeFaceRegular(
							(TextView) holder
									.findViewById(R.id.tv_time),
							getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) holder
							.findViewById(R.id.tv_upload),
					getAssets());
			UtilFunction.TypeFaceRegular(
					(TextView) holder.findViewById(R.id.tv_view),
					getAssets());
			UtilFunction.TypeFaceBold(
					(TextView) holder
							.findViewById(R.id.tv_status),
					getAssets());
		}

		/**
		 * Multiplies by density and adds 0.5 before truncating, which rounds to the nearest pixel.
		 * For example, 1 dp at density 1.5 gives 1.5 + 0.5 = 2.
		 */
		public int convertToPixel(int inputDP, Context context) {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) ((inputDP * scale) + 0.5f);
		}

	}

	/**
	 * Sends one multipart request with the saved token, the ids from the last upload click, and
	 * the type returned by request 1001. image_url and ext are filled only for Dropbox picks. A
	 * local file is attached as "document" only when path is non-empty, and is always labelled
	 * image/jpg. The reply comes back to getServerResponse under requestKey
	 * "uploadImageOrPrescription". If building the request throws, the exception is logged and
	 * nothing is sent.
	 */
	public void uploadImageOrPrescription(String path, String type,
			String image_url, String ext) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(MyAppointmentDoctorArchieve.this);
			rBean.setMethodName("uploadImageOrPrescription");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));
			reqEntity.addPart("appointId", new StringBody(appontmentId));
			reqEntity.addPart("patientId", new StringBody(patientId));
			reqEntity.addPart("type", new StringBody(type));
			reqEntity.addPart("image_url", new StringBody(image_url));
			reqEntity.addPart("ext", new StringBody(ext));
			if (path != null && !path.equalsIgnoreCase("")) {
				ContentBody user_pic = new FileBody(new File(path), "image/jpg");
				reqEntity.addPart("document", user_pic);
			}

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Requests a page of history for the intent's month and year. onCreate uses it for the first
	 * page.
	 */
	public void myAppointments_history(String limit, String offset) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(MyAppointmentDoctorArchieve.this);
			rBean.setMethodName("myAppointments_history");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));
			// month and year come from the launching intent's extras, so this screen depends on
			// its caller setting both.
			reqEntity.addPart("month",
					new StringBody(getIntent().getStringExtra("month")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("year", new StringBody(getIntent().getStringExtra(
					"year")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * limit is the page size. offset moves only when a later page arrives, one page at a time.
	 */
	private int totalNumberOfRecords = 0, limit = 50, offset = 0;
	/**
	 * Same request and method name as myAppointments_history, so the reply goes through the same
	 * parsing branch. It differs only in calling setLoader(false), and it is the version used by
	 * the pull-to-refresh listener.
	 */
	public void myAppointments_historyBack(String limit, String offset) {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(MyAppointmentDoctorArchieve.this);
			rBean.setLoader(false);
			rBean.setMethodName("myAppointments_history");
			reqEntity.addPart("token", new StringBody(
					SharedPreferenceWriter.getInstance(getApplicationContext())
							.getString("Token")));
			reqEntity.addPart("month",
					new StringBody(getIntent().getStringExtra("month")));
			reqEntity.addPart("limit", new StringBody(limit));
			reqEntity.addPart("offset", new StringBody(offset));
			reqEntity.addPart("year", new StringBody(getIntent().getStringExtra(
					"year")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Acts only when status is "SUCCESS", in any letter case, and then branches on requestKey. Any
	 * other status shows the server's message, or shows a network toast when the reply is null.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null
					&& !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase(
							"SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase(
						"myAppointments_history")) {

					if (!responseData.isNull("response")) {
						// A total of 0 means no page has arrived yet, so the lists and day
						// trackers restart. Otherwise this is a later page and offset moves on by
						// one limit. With total 120, pulls move offset from 0 to 50 and then to
						// 100. After that, 100 + 50 is not below 120, so paging stops. While the
						// server reports 0 records, every reply is treated as a first page.
						if(totalNumberOfRecords==0){
							itemDataConfirmed=new ArrayList<ItemRow>();
							itemDataRejected=new ArrayList<ItemRow>();
							dateCheckConfirmed = "";
							dateCheckReject = "";
						}else{
							offset = limit + offset;
						}
						// A non-numeric totalRecords throws here. The outer catch then ends the
						// method with the lists already reset and nothing parsed.
						totalNumberOfRecords=Integer.parseInt(responseData.getString("totalRecords"));
						JSONArray array = responseData
								.getJSONObject("response").getJSONArray(
										"Confirmed");
						// A row is skipped if its appointment_type is "Emergency" or its status is
						// "pending". Each kept row is filed by its own status, not by the array it
						// came in, so a non-confirmed row inside "Confirmed" goes to the rejected
						// list. The per-row catch skips only a malformed row.
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								try {
								ItemRow data = new ItemRow();
								JSONObject obj = array.getJSONObject(i);
								JSONObject appointment = obj
										.getJSONObject("Appointment");
								if (!appointment.getString("appointment_type")
										.equalsIgnoreCase("Emergency")) {
									if (!appointment.getString("status")
											.equalsIgnoreCase("pending")) {
										JSONObject pat = obj
												.getJSONObject("Patient");
										data.patientName = pat
												.getString("first_name")
												+ " "
												+ pat.getString("last_name");
										data.fname = pat.getString("first_name");
										data.lname = pat.getString("last_name");
										data.gender = (pat.getString("gender"));
										data.age = pat.getString("age_or_dob");
										
										data.countrycode = pat.getString("country_code");
										data.status = appointment.getString("attended");
										data.number = (pat
												.getString("phone_number"));
										data.email = (pat.getString("email"));
										data.patientId = (appointment
												.getString("patient_id"));
										data.appointmentType = (appointment.getString("appointment_type"));
										data.originalappointmentdate = (appointment
												.getString("date_of_appointment"));
										// date_of_appointment is split on "-". The first token is
										// dropped, the second is a month number and the third is
										// the day. Month "03" and day "07" give "07 Mar". Fewer
										// than three tokens, or a non-numeric month, throws. The
										// catch after the row then skips only that row.
										String d = appointment
												.getString("date_of_appointment");
										StringTokenizer st = new StringTokenizer(
												d, "-");
										st.nextToken();
										String m = numberToDecemberConversion(Integer
												.parseInt(st.nextToken()));
										String date = st.nextToken();
										data.dateOfAppointment = date + " " + m;

										// The header flag compares only the day with the last day
										// added to the same list. Days 07, 07 and 08 give true,
										// false and true. The trackers carry over between pages,
										// so a page that starts on the previous page's last day
										// shows no header on its first row.
										if (appointment.getString("status")
												.equalsIgnoreCase("confirmed")) {
											data.dataChange = !dateCheckConfirmed
													.equalsIgnoreCase(date);
											dateCheckConfirmed = date;
										} else {
											data.dataChange = !dateCheckReject
													.equalsIgnoreCase(date);
											dateCheckReject = date;
										}

										data.timeslot = (appointment
												.getString("time_slot"));
										data.imageUrl = (pat
												.getString("ImageUrl"));
										data.address = (pat.getString("address"));
										data.id = (appointment.getString("id"));
										data.statusCheck = (appointment
												.getString("cancelled"));
										if (appointment.getString("status")
												.equalsIgnoreCase("confirmed")) {
											itemDataConfirmed.add(data);
										} else {
											itemDataRejected.add(data);
										}
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Parsed exactly like "Confirmed", with the same filters, header trackers
						// and filing by each row's own status.
						JSONArray array1 = responseData.getJSONObject(
								"response").getJSONArray("Rejected");
						if (array1 != null && array1.length() > 0) {
							for (int i = 0; i < array1.length(); i++) {
								try {
								ItemRow data = new ItemRow();
								JSONObject obj = array1.getJSONObject(i);
								JSONObject appointment = obj
										.getJSONObject("Appointment");
								if (!appointment.getString("appointment_type")
										.equalsIgnoreCase("Emergency")) {
									if (!appointment.getString("status")
											.equalsIgnoreCase("pending")) {
										JSONObject pat = obj
												.getJSONObject("Patient");

										data.patientName = pat
												.getString("first_name")
												+ " "
												+ pat.getString("last_name");
										data.fname = pat.getString("first_name");
										data.lname = pat.getString("last_name");
										data.gender = (pat.getString("gender"));
										data.age = pat.getString("age_or_dob");
										data.countrycode = pat.getString("country_code");
										data.status = appointment.getString("attended");
										data.number = (pat
												.getString("phone_number"));
										data.email = (pat.getString("email"));
										data.patientId = (appointment
												.getString("patient_id"));
										data.appointmentType = (appointment.getString("appointment_type"));
										data.originalappointmentdate = (appointment
												.getString("date_of_appointment"));
										String d = appointment
												.getString("date_of_appointment");
										StringTokenizer st = new StringTokenizer(
												d, "-");
										st.nextToken();
										String m = numberToDecemberConversion(Integer
												.parseInt(st.nextToken()));
										String date = st.nextToken();
										data.dateOfAppointment = date + " " + m;

										if (appointment.getString("status")
												.equalsIgnoreCase("confirmed")) {
											data.dataChange = !dateCheckConfirmed
													.equalsIgnoreCase(date);
											dateCheckConfirmed = date;
										} else {
											data.dataChange = !dateCheckReject
													.equalsIgnoreCase(date);
											dateCheckReject = date;
										}

										data.timeslot = (appointment
												.getString("time_slot"));
										data.imageUrl = (pat
												.getString("ImageUrl"));
										data.address = (pat.getString("address"));
										data.id = (appointment.getString("id"));
										data.statusCheck = (appointment
												.getString("cancelled"));
										if (appointment.getString("status")
												.equalsIgnoreCase("confirmed")) {
											itemDataConfirmed.add(data);
										} else {
											itemDataRejected.add(data);
										}
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// On the first successful reply the adapter is built on the selected list
						// and attached. Later replies re-point it, because a first-page reply
						// replaces the list objects.
						mPullRefreshListView.onRefreshComplete();
						if (adapter == null) {
							if (selected.equalsIgnoreCase("confirmed")) {
								adapter = new ItemAdapter(
										MyAppointmentDoctorArchieve.this,
										R.layout.custom_view_appointment,
										itemDataConfirmed);
							} else {
								adapter = new ItemAdapter(
										MyAppointmentDoctorArchieve.this,
										R.layout.custom_view_appointment,
										itemDataRejected);
							}
							ListView.setAdapter(adapter);
						} else {
							if (selected.equalsIgnoreCase("confirmed")) {
								adapter.initalizeList(itemDataConfirmed);
								adapter.notifyDataSetChanged();
							} else {
								adapter.initalizeList(itemDataRejected);
								adapter.notifyDataSetChanged();
							}

						}

						// Posts one more notifyDataSetChanged to a later turn of the main looper,
						// after the adapter has been set or refreshed above.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}, 0);
					}
				} else if (responseData.getString("requestKey")
						.equalsIgnoreCase("uploadImageOrPrescription")) {
					// The success dialog cannot be cancelled, so the user has to press OK to close
					// it.
					showSuccessDialog(responseData.getString("message"));
				}
			} else {
				if (responseData != null) {
					// If "message" is missing, getString throws, and the catch below ends the
					// method before onRefreshComplete is called.
					showFailureDialog(responseData.getString("message"));
					mPullRefreshListView.onRefreshComplete();
				} else {
					Toast.makeText(getApplicationContext(), "Network Error",
							Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds one inflated row's views so that getView can skip findViewById when a view is reused.
	 */
	static class NewsHolder {
		TextView tv_msg, tv_call, tv_address, tv_email, tv_view, tv_name,
				tv_time, tv_upload, tv_image_date, tv_header, tv_appointmenttype,
				tv_status;

		LinearLayout ll_views, ll_top;
		RelativeLayout rl_details;

		ImageView ivImage, iv_switch;
		HorizontalScrollView hs;
	}

	/**
	 * One parsed appointment. status defaults to "no", fname and lname to "", and dataChange to
	 * false; the other fields stay null until getServerResponse fills them.
	 */
	private class ItemRow {

		String number;
		String email;
		String patientName;
		String status = "no";
		String dateOfAppointment;
		String timeslot;
		String address;
		String imageUrl;
		String patientId;
		String id, fname = "", lname = "";
		boolean dataChange = false;
		String gender, age, countrycode, statusCheck,originalappointmentdate,appointmentType;
	}

	/**
	 * Set to "drop" after a Dropbox pick and to "" after a local pick. The 1001 branch reads it to
	 * decide between sending a file and sending a link.
	 */
	private String type = "";
	/**
	 * Hold the day of the last row added to each list, for the header flag. They are cleared on
	 * every first-page reply.
	 */
	public String dateCheckConfirmed = "", dateCheckReject = "";

	/**
	 * Maps 1 to 12 to English three-letter month names. Any other number returns "", so a row
	 * would show only the day followed by a space.
	 */
	public String numberToDecemberConversion(int i) {
		if (i == 1) {
			return "Jan";
		} else if (i == 2) {
			return "Feb";
		} else if (i == 3) {
			return "Mar";
		} else if (i == 4) {
			return "Apr";
		} else if (i == 5) {
			return "May";
		} else if (i == 6) {
			return "Jun";
		} else if (i == 7) {
			return "Jul";
		} else if (i == 8) {
			return "Aug";
		} else if (i == 9) {
			return "Sep";
		} else if (i == 10) {
			return "Oct";
		} else if (i == 11) {
			return "Nov";
		} else if (i == 12) {
			return "Dec";
		}
		return "";
	}

	/**
	 * Cancelable, unlike the success dialog, so back or an outside tap also closes it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setCancelable(false);
		alertDialog.setMessage(message);

		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Parses with the given pattern, or with the locale's default SimpleDateFormat pattern when
	 * none is given. It returns epoch milliseconds in the default time zone, or -1 if parsing
	 * fails.
	 */
	public Long convertTime(String dateString, String dateFormatString) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat;
		if (dateFormatString != null) {
			dateFormat = new SimpleDateFormat(dateFormatString);
		} else {
			dateFormat = new SimpleDateFormat();
		}
		try {
			Date convertedDate;
			convertedDate = dateFormat.parse(dateString);
			cal.setTime(convertedDate);
		} catch (Exception e) {
			e.printStackTrace();
			return (long) -1;
		}

		return cal.getTimeInMillis();
	}
}
