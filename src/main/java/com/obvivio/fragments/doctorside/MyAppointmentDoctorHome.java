/*
 * Shows a doctor's month calendar of appointments and sends taps on days and action icons to other
 * screens, holding most actions behind a subscription check. On view creation it asks the server
 * for appointments through NetworkHandler, and getServerResponse handles the reply by its
 * requestKey: it fills serverResponseList, the blocker and cash-less flags and the pricing
 * strings, then rebuilds the ViewPager with a new MyPagesAdapter. Each MyPagesAdapter page calls
 * getCalender, which marks the days that have appointments and hands them to a CalenderAdapter
 * grid. currentMonth and currentYear are shared by all these steps: the MyPagesAdapter constructor
 * writes them, and getCalender, CalenderAdapter and the day-tap handler read them. onResume
 * schedules a quiet refresh three seconds later, and the fragment's onClick cancels that pending
 * refresh before it acts.
 */
package com.obvivio.fragments.doctorside;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.AnnualSubscriptionNew;
import com.obvivio.doctorside.CashLessPayment;
import com.obvivio.doctorside.HomeScreenDoctor;
import com.obvivio.doctorside.HomeVisitLogDoctorSide;
import com.obvivio.doctorside.HomeVisitNotification;
import com.obvivio.doctorside.ListPatientMyAppointment;
import com.obvivio.doctorside.PatientList;
import com.obvivio.doctorside.ReferallSelectPatient;
import com.obvivio.doctorside.UploadPrescriptionInstructions;
import com.obvivio.network.NetworkHandler;
import com.obvivio.receiver.FetchLocBack;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;
import com.qs.samsungbadger.Badge;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointmentDoctorHome extends Fragment implements
		OnClickListener {

	/**
	 * getCalender writes daysInMonth and startDay, and the CalenderAdapter constructor copies
	 * them, so an adapter must be built only after getCalender has computed them for its month.
	 */
	private int daysInMonth = 0;
	private int startDay = 1;
	/**
	 * currentMonth is 1-based (1 = January). initView replaces these defaults with today's month
	 * and year.
	 */
	private int currentMonth = 1;
	private int currentYear = 2014;
	private View rootView;
	String months[];
	String days[];
	private String selecteddate = "2000-01-01 00:00 / 00:00";
	/**
	 * Counts how many months the pager has moved forward from the month it started on. onClick
	 * keeps it between 0 and 2, so the calendar can go at most two months ahead and never earlier
	 * than where it began.
	 */
	private int monthincrement = 0;
	/**
	 * Appointment dates parsed from the last successful calendar response. Each entry uses only
	 * day1, month (1-based) and year.
	 */
	private ArrayList<ContainerData> serverResponseList = new ArrayList<ContainerData>();
	/**
	 * Starts true, so gated actions open the blocker dialog until a calendar response with
	 * sub_status other than "no", or a successful get_trial, sets it to false.
	 */
	private boolean blocker = true;
	/**
	 * Decides whether the video-call icon opens CashLessPayment, and whether showBlockerDialog
	 * shows the popup or goes straight to the subscription screen.
	 */
	private boolean show_cash_less = false;
	/**
	 * The value "1" hides the trial option in the blocker popup.
	 */
	private String trial_used = "0";
	/**
	 * Holds the delayed refresh posted in onResume, so click handlers can remove it before they
	 * leave the screen.
	 */
	private Handler handler;
	/**
	 * Last month name shown by getCalender, which the page-change listener puts back in the title.
	 */
	private String mon;
	/**
	 * Pricing strings copied from the calendar response and passed to AnnualSubscriptionNew from
	 * the blocker popup.
	 */
	private String listing_price = "";
	private String months_3 = "";
	private String months_6 = "";
	private String months_12 = "";
	private String listing_text = "";

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Refresh the calendar quietly a few seconds after returning
			handler = new Handler();
			// The background variant turns the loader off, so this periodic refresh does not block
			// the screen the way the first load in onCreateView does.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					myAppointments_calanderBackground();

				}
			}, 3000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a started activity returns RESULT_OK, the host activity passes RESULT_OK on to its
		// own caller and closes.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_appointment_doctor_home, null);
		initView();
		// The first load shows the loader, unlike the delayed refresh in onResume.
		myAppointments_calander();
		// Get the alarm manager
		int alarmId = 0;
		// This PendingIntent is built only so any existing alarm for the same request code and
		// receiver can be cancelled. A fresh one is then registered to fire FetchLocBack about one
		// second from now and every 300000 ms (5 minutes) after that, waking the device.
		// Cancelling first means that recreating the view leaves a single repeating alarm instead
		// of adding another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity()
				.getApplicationContext(), alarmId, new Intent(getActivity()
				.getApplicationContext(), FetchLocBack.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarmIntent);
		// Set repeating every 5 minutes
		alarmIntent = PendingIntent.getBroadcast(getActivity()
				.getApplicationContext(), alarmId, new Intent(getActivity()
				.getApplicationContext(), FetchLocBack.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000, 300000, alarmIntent);

		applyClicks();
		return rootView;
	}

	/**
	 * These icons lie outside the calendar grid and share the fragment's onClick dispatch.
	 */
	public void applyClicks() {
		rootView.findViewById(R.id.iv_home_visit).setOnClickListener(this);
		rootView.findViewById(R.id.iv_video_call).setOnClickListener(this);
		rootView.findViewById(R.id.iv_refer_case).setOnClickListener(this);
	}

	public void blurredVisibilityOn() {
		rootView.findViewById(R.id.iv_blurred_image).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.iv_blurred_image1).setVisibility(View.VISIBLE);
	}

	/**
	 * The null check makes this do nothing if the view has not been inflated yet.
	 */
	public void blurredVisibilityOff() {
		if (rootView != null){
		rootView.findViewById(R.id.iv_blurred_image).setVisibility(View.GONE);
		rootView.findViewById(R.id.iv_blurred_image1).setVisibility(View.GONE);
		}
	}

	private void initView() {
		try {
			// getCalender indexes months[m - 1], so this array must hold 12 names in January-first
			// order. The header row reads days[0] to days[6], so days needs at least seven
			// entries, starting with Sunday to match the DAY_OF_WEEK offset in getCalender.
			months = getResources().getStringArray(R.array.months);
			days = getResources().getStringArray(R.array.days);

			Calendar cal = Calendar.getInstance();

			// Calendar.MONTH is 0-based, so 1 is added to match the 1-based currentMonth.
			currentMonth = cal.get(Calendar.MONTH) + 1;
			currentYear = cal.get(Calendar.YEAR);

			rootView.findViewById(R.id.iv_prev).setOnClickListener(this);
			rootView.findViewById(R.id.iv_next).setOnClickListener(this);

			rootView.findViewById(R.id.iv_back).setOnClickListener(this);
			rootView.findViewById(R.id.iv_home).setOnClickListener(this);

			rootView.findViewById(R.id.tv_create_Appointment).setOnClickListener(this);
			rootView.findViewById(R.id.tv_upload_prescription).setOnClickListener(this);
			rootView.findViewById(R.id.rl_background).setOnClickListener(this);

			ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
			// Each adapter has one page, so this listener just restores the title to the month
			// that getCalender last drew.
			pager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					((TextView) rootView.findViewById(R.id.tv_month))
							.setText(mon);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} catch (Exception e) {
		}
		// Runs even if the block above failed, because that block swallows every exception.
		applyFonts();
	}

	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity().getAssets());

		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_month), getActivity().getAssets());

		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_create_Appointment), getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_upload_prescription), getActivity().getAssets());
	}

	public String getSelectedDate() {
		return this.selecteddate;
	}

	/**
	 * m is a 1-based month. A value above 12 is drawn as January and one below 1 as December,
	 * without changing currentYear, because the MyPagesAdapter constructor has already rolled the
	 * year. For example, m = 13 gives months[0] and pos_month 1.
	 */
	public void getCalender(GridView grid, int m) {
		try {
			// get current date time with Calendar()
			Calendar cal = Calendar.getInstance();
			int pos_month = 0;
			String month = "";

			if (m > 12) {
				month = months[0];
				pos_month = 1;
			} else if (m < 1) {
				month = months[11];
				pos_month = 12;
			} else {
				month = months[m - 1];
				// Where the month names are distinct, this equals m.
				pos_month = Arrays.asList(months).indexOf(month) + 1;
			}

			// The day of month is set to 1 before the month. Otherwise, setting the month while
			// the calendar sits on the 31st would roll a short month into the next one.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, (pos_month - 1));

			mon = month;
			((TextView) rootView.findViewById(R.id.tv_month)).setText(month);

			ArrayList<ContainerData> data = new ArrayList<ContainerData>();
			// For example, 30 for April, and 28 or 29 for February depending on currentYear.
			daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so startDay runs from 0 to 6 and is the
			// number of blank cells before day 1. A month starting on Wednesday (4) gives startDay
			// 3.
			startDay = getDay(cal, (pos_month - 1)) - 1;
			ContainerData d = null;

			for (int i = 0; i < daysInMonth; ++i) {
				d = new ContainerData();
				d.setDay(i + 1);
				// Each day scans every parsed appointment, and the first match stops the scan. A
				// match in a month whose number equals today's month is split: today or later
				// becomes checked, earlier days become checkedPrevious. A match in any other month
				// is simply checked.
				for (int j = 0; j < serverResponseList.size(); j++) {
					if (((i + 1) == serverResponseList.get(j).day1)
							&& (pos_month == serverResponseList.get(j).month)
							&& (currentYear == serverResponseList.get(j).year)) {

						if (pos_month == Calendar.getInstance().get(Calendar.MONTH) + 1) {
							if ((i + 1) >= Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
								d.setChecked(true);
							else
								d.checkedPrevious = true;
						} else
							d.setChecked(true);
						break;
					} else {
						d.setChecked(false);
					}
				}
				data.add(d);
			}

			// Built here because the constructor reads the daysInMonth and startDay values just
			// computed.
			CalenderAdapter adapter = new CalenderAdapter(getActivity(), data);
			grid.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the calendar passed in: it moves it to day 1 of the given 0-based month, then
	 * returns that day's weekday, from 1 (Sunday) to 7.
	 */
	public int getDay(Calendar cal, int month) {
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Serves two roles: a grid cell (day, checked, checkedPrevious, isGrey) and a parsed
	 * appointment date (day1, month, year). Grey cells ignore taps in the day-cell click handler.
	 */
	public class ContainerData {

		private int day;
		private boolean checked; // Is this day checked?
		private boolean checkedPrevious; // Is this past day checked?

		private int day1;
		private int month;
		private int year;
		private boolean isGrey;

		public ContainerData() {
			checked = false;
			checkedPrevious = false;
			isGrey = false;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public int getDay() {
			return day;
		}

		public void setDay(int day) {
			this.day = day;
		}

		public boolean isGrey() {
			return isGrey;
		}

		public void setGrey(boolean isGrey) {
			this.isGrey = isGrey;
		}
	}

	/**
	 * Grid positions 0 to 6 are the weekday header, and start + 7 up to start + 6 + numdays are
	 * the days. The cells in between and after are blank. For example, with start 3 and 30 days,
	 * blanks fill 7 to 9, day 1 is at 10, day 30 is at 39, and 40 to 41 pad the last row.
	 */
	private class CalenderAdapter extends BaseAdapter {

		private ArrayList<ContainerData> calenderdata = null;
		private Activity con;
		private int numdays;
		private int start;

		public CalenderAdapter(Activity cont, ArrayList<ContainerData> data) {
			calenderdata = data;
			con = cont;
			numdays = daysInMonth;
			start = startDay;
		}

		@Override
		public int getCount() {
			// Header, leading blanks and days, rounded up to a whole number of 7-cell rows. For
			// example, 3 + 7 + 30 = 40, 40 % 7 = 5, so 2 more cells give 42.
			int views = startDay + 7 + calenderdata.size();
			if (views % 7 > 0)
				views = views + (7 - (views % 7));
			return views;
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
		public View getView(final int position, View v, ViewGroup parent) {
			// The recycled view v is ignored: every call inflates a new cell and attaches a new
			// click listener.
			View v1 = con.getLayoutInflater().inflate(
					R.layout.calender_view, null);
			TextView text = (TextView) v1.findViewById(R.id.tv_day);

			UtilFunction.TypeFaceRegular(text, getActivity().getAssets());

			// Header cells get a fixed 70 × 40 dp size and no background, so they look different
			// from the circled day cells.
			if (position < 7) {
				RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(
						convertToPixel(70, getActivity()),
						convertToPixel(40, getActivity()));
				newLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				newLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				newLayoutParams.bottomMargin = 1;
				text.setLayoutParams(newLayoutParams);
				text.setBackgroundColor(Color.TRANSPARENT);
				text.setText(days[position]);
			} else if (((position > 6) && (position < start + 7))
					|| (position > (start + 6 + numdays))) {
				text.setVisibility(View.INVISIBLE);
			} else {
				// position - (start + 7) is the 0-based index of the day, so at start 3, position
				// 10 reads index 0, which is day 1.
				text.setText(String.valueOf(calenderdata.get(
						position - (start + 7)).getDay()));
				// A today-or-later appointment gets the light circle, a past appointment the
				// "previous" circle, and any other day the dark circle. The check below then
				// replaces the background of today's cell whatever its state.
				if (calenderdata.get(position - (start + 7)).isChecked()) {
					text.setBackgroundResource(R.drawable.light_circle);
				} else if (calenderdata.get(position - (start + 7)).checkedPrevious) {
					text.setBackgroundResource(R.drawable.dark_circle_previous);
				} else {
					text.setBackgroundResource(R.drawable.dark_circle);
				}
				if ((currentMonth == Calendar.getInstance().get(Calendar.MONTH) + 1)
						&& (currentYear == Calendar.getInstance().get(
								Calendar.YEAR))
						&& calenderdata.get(position - (start + 7)).getDay() == Calendar
								.getInstance().get(Calendar.DAY_OF_MONTH)) {
					text.setBackgroundResource(R.drawable.notification_circle);
				}
			}

			v1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilFunction.playSound(getActivity()
							.getApplicationContext());

					if (getActivity() instanceof HomeScreenDoctor) {
						((HomeScreenDoctor) getActivity()).completeDialogGone();
					}

					// Only day cells react. Taps on the header and on blank cells stop after the
					// sound and the dialog dismissal.
					if (position <= start + 6 + numdays && position >= start + 7) {
						if (!calenderdata.get(
								position - (start + 7)).isGrey()) {

							// Three cases follow. A checked day opens the appointment list. A day
							// not checked, up to today's day of month and in a month not after
							// today's month, opens the list marked "past", but only if it is
							// checkedPrevious. Any other day shows a toast. The blocker is checked
							// first in each case.
							if (calenderdata.get(position - (start + 7))
									.isChecked()) {
								if (returnBlockerStatus())
									showBlockerDialog();
								else {
									try {
										if (handler != null) {
											// Removes the pending refresh so it does not fire
											// after the user leaves for the list screen.
											handler.removeCallbacksAndMessages(null);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent in = new Intent(v.getContext(), ListPatientMyAppointment.class);
									// The date is built unpadded as year-month-day, so month 3 and
									// day 7 give "…-3-7".
									in.putExtra("date", (currentYear + "-"
											+ currentMonth
											+ "-" + calenderdata.get(
											position - (start + 7)).getDay()));
									in.putExtra("month", months[currentMonth - 1]);
									in.putExtra("year", currentYear);
									in.putExtra("title", "Appointments");
									startActivity(in);
								}
							} else if ((Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH) >= calenderdata.get(
									position - (start + 7)).getDay())
									&& (Calendar.getInstance().get(
											Calendar.MONTH) + 1 >= currentMonth)) {
								if (calenderdata.get(
										position - (start + 7)).checkedPrevious) {

									if (returnBlockerStatus())
										showBlockerDialog();
									else {
										try {
											if (handler != null) {
												handler.removeCallbacksAndMessages(null);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										Intent in = new Intent(v.getContext(),ListPatientMyAppointment.class);
										in.putExtra("date", (currentYear + "-"
												+ currentMonth
												+ "-" + calenderdata.get(
												position - (start + 7)).getDay()));
										in.putExtra("month", months[currentMonth - 1]);
										in.putExtra("year", currentYear);
										in.putExtra("title", "Appointments");
										// This extra tells the list screen that the chosen day is
										// in the past.
										in.putExtra("past", "Appointments");
										startActivity(in);
									}
								}
							} else {
								if (returnBlockerStatus())
									showBlockerDialog();
								else {
									Toast.makeText(getActivity(),
											"No Appointment",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			});

			return v1;
		}
	}

	public final int convertToPixel(int inputDP, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 70 dp
		// at density 1.5 gives 105 + 0.5, which truncates to 105.
		return (int) (inputDP * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {

		// Removes the pending onResume refresh before any action, including ones that stay on this
		// screen.
		try {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		UtilFunction.playSound(getActivity().getApplicationContext());

		if (getActivity() instanceof HomeScreenDoctor) {
			((HomeScreenDoctor) getActivity()).completeDialogGone();
		}

		switch (v.getId()) {

		case R.id.iv_back:
			getActivity().finish();
			break;

		case R.id.iv_home:
			getActivity().finish();
			break;

		case R.id.iv_prev:
			// Moving back is allowed only after a forward move. The new adapter's constructor
			// decrements currentMonth and rolls the year back when it passes January.
			if (monthincrement != 0) {
				ViewPager pager = (ViewPager) rootView
						.findViewById(R.id.pager);
				pager.setAdapter(new MyPagesAdapter(currentMonth - 1));
				monthincrement--;
			}
			break;

		case R.id.iv_next:
			// At most two forward moves. From December, the constructor turns 13 into 1 and
			// increments currentYear.
			if (monthincrement < 2) {
				ViewPager pager = (ViewPager) rootView
						.findViewById(R.id.pager);
				pager.setAdapter(new MyPagesAdapter(currentMonth + 1));
				monthincrement++;
			}
			break;
			
		case R.id.rl_background:
			// Registered only so a tap on the background plays the sound and closes the host's
			// dialog, with no further action.
			break;

		case R.id.iv_home_visit:
			if (returnBlockerStatus())
				showBlockerDialog();
			else {

				// A visible home-visit badge means unseen notifications. The tap hides the badge
				// and opens the notification screen; otherwise it opens the visit log.
				if (rootView
						.findViewById(R.id.tv_notificationcircle_home_visit)
						.getVisibility() == View.VISIBLE) {
					rootView.findViewById(R.id.tv_notificationcircle_home_visit)
							.setVisibility(View.GONE);
					Intent intent = new Intent(v.getContext(),
							HomeVisitNotification.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

				} else {
					Intent intent = new Intent(v.getContext(),
							HomeVisitLogDoctorSide.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

				}

			}
			break;

			case R.id.iv_video_call:
				// This case skips the blocker check. With the cash-less flag off,
				// showBlockerDialog always takes its popup branch.
				if(show_cash_less)
				{
					Intent intent = new Intent(v.getContext(),CashLessPayment.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				}
				else
				showBlockerDialog();
		break;
			
		case R.id.tv_create_Appointment:
			if (returnBlockerStatus())
				showBlockerDialog();
			else {
				Intent intent = new Intent(v.getContext(), PatientList.class);
				// The extra tells PatientList that a patient is being picked for a new
				// appointment.
				intent.putExtra("createAppointment", "createAppointment");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;

		case R.id.tv_upload_prescription:
			if (returnBlockerStatus())
				showBlockerDialog();
			else {
				Intent intent = new Intent(v.getContext(), UploadPrescriptionInstructions.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;

		case R.id.iv_refer_case:
			if (returnBlockerStatus())
				showBlockerDialog();
			else {
				Intent intent = new Intent(v.getContext(), ReferallSelectPatient.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
			break;

		default:
		}
	}

	/**
	 * A single-page adapter for one month. The constructor has a side effect: it normalises the
	 * month and writes currentMonth, and currentYear when the month wraps, which the grid and the
	 * tap handlers then read.
	 */
	class MyPagesAdapter extends PagerAdapter {
		private int m;

		public MyPagesAdapter(int month) {

			if (month > 12) {
				month = 1;
				currentYear++;
			} else if (month < 1) {
				month = 12;
				currentYear--;
			}

			m = month;
			currentMonth = month;

		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getActivity().getLayoutInflater().inflate(
					R.layout.calendar_component, null);
			GridView im = (GridView) page.findViewById(R.id.grid_calender);
			// Fills the grid and sets mon, daysInMonth and startDay for this month.
			getCalender(im, m);
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/**
	 * Sends the token, an empty date and side "home". getServerResponse handles the reply in its
	 * "myAppointments_calander" branch.
	 */
	public void myAppointments_calander() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("myAppointments_calander");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("date", new StringBody(""));
			reqEntity.addPart("side", new StringBody("home"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Same request as myAppointments_calander, but with the loader turned off, for the delayed
	 * refresh from onResume.
	 */
	public void myAppointments_calanderBackground() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("myAppointments_calander");
			rBean.setLoader(false);

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));
			reqEntity.addPart("date", new StringBody(""));
			reqEntity.addPart("side", new StringBody("home"));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends only the token. A successful reply opens a video and shows the server's message.
	 */
	public void get_demo() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("get_demo");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Sends only the token. A successful reply turns on cash-less mode and clears the blocker.
	 */
	public void get_trial() {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setMethodName("get_trial");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
					.getInstance(getActivity()).getString("Token")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Acts on a reply only when its status is "SUCCESS", and then chooses a branch by requestKey.
	 * A failed calendar request still rebuilds the pager from whatever serverResponseList holds.
	 * Other failures show the server message, and a null reply shows a network-error toast.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData != null && !responseData.isNull("status")
					&& responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("myAppointments_calander")) {
					
					try{
						// Runs only while MyConstant.CHECK_VERSION is true, so the update prompt
						// appears at most once per process. If version_name is missing, the
						// exception comes before the flag is cleared, and the check runs again on
						// the next reply.
						if(MyConstant.CHECK_VERSION){
							if(!responseData.getString("version_name").equalsIgnoreCase("2.2"))
							{
								showSuccessDialog(responseData.getString("version_message"));
							}
							MyConstant.CHECK_VERSION = false;
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
					try{
						// If show_cashless is missing, the exception is caught here and both the
						// icon and the flag keep their current state.
						if(responseData.getString("show_cashless").equalsIgnoreCase("yes"))
						{
							((ImageView) rootView.findViewById(R.id.iv_video_call)).setImageResource(R.drawable.cashless_tb);
							show_cash_less = true;
						}
						else
						{
							rootView.findViewById(R.id.iv_video_call).setVisibility(View.VISIBLE);
							show_cash_less = false;
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}

					// Any sub_status other than "no", in any case, unlocks the gated actions.
					if (responseData.getString("sub_status").equalsIgnoreCase("no")) {
						blocker = true;
					
					} else {
						blocker = false;
					}
					
					// Each getString throws if its key is missing. The outer catch then skips
					// everything below, including the badge update and the calendar rebuild.
					trial_used = responseData.getString("trial_used");
					listing_price = responseData.getString("listing_price");
					months_3 = responseData.getString("months_3");
					months_6 = responseData.getString("months_6");
					months_12 = responseData.getString("months_12");
					listing_text = responseData.getString("listing_text");
					// Caches the whole reply as JSON in appointment.txt, replacing the previous
					// cache. readFromFile reads it back.
					writeToFile(responseData.toString(), getActivity());

					
					SharedPreferenceWriter.getInstance(getActivity()).writeStringValue("daysLeft", responseData.getString("daysLeft"));
					
					// Clears all existing launcher badges first, so a badge is left only if the
					// new totalCount is above zero.
					try {
						Context context = getActivity();
						if (Badge.isBadgingSupported(context)) {
						    List<Badge> badgeList = Badge.getAllBadges(context);
						    for (Badge b : badgeList) {
						        b.delete(context);
						        Log.d("Badge", "Badge: " + b.toString());
						    }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					((HomeScreenDoctor) getActivity()).setnotificationValue(
							Integer.parseInt(responseData.getString("totalCount")),
							Integer.parseInt(responseData.getString("qaCount")),
							Integer.parseInt(responseData.getString("appoint")));
					if (Integer.parseInt(responseData.getString("totalCount")) > 0) {
						try {
							if (Badge.isBadgingSupported(getActivity())) {
								Badge badge = new Badge();
								badge.mPackage = "com.obvivio";
								badge.mClass = "com.obvivio.FirstActivity";
								badge.mBadgeCount = Integer.parseInt(responseData.getString("totalCount"));
								badge.save(getActivity());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The list is replaced only when "response" is present. Emergency appointments
					// and entries without a date are skipped, and an entry that throws is skipped
					// without stopping the loop.
					if (!responseData.isNull("response")) {
						serverResponseList = new ArrayList<ContainerData>();
						JSONArray array = responseData.getJSONArray("response");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								try {
									ContainerData data = new ContainerData();
									JSONObject obj = array.getJSONObject(i).getJSONObject("Appointment");
									if (!obj.getString("appointment_type").equalsIgnoreCase("Emergency")) {
										if (obj.isNull("date_of_appointment"))
											continue;
										// convertTime returns -1 when the date cannot be parsed,
										// and that value is still stored as a date.
										long time = convertTime(obj.getString("date_of_appointment"), "yyyy-MM-dd");
										Calendar cal = Calendar.getInstance();
										cal.setTimeInMillis(time);
										data.day1 = cal.get(Calendar.DAY_OF_MONTH);
										data.month = cal.get(Calendar.MONTH) + 1;
										data.year = cal.get(Calendar.YEAR);
										serverResponseList.add(data);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Both branches rebuild the pager for currentMonth, so an empty array
							// clears all marks.
							ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
							pager.setAdapter(new MyPagesAdapter(currentMonth));
						} else {
							ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
							pager.setAdapter(new MyPagesAdapter(currentMonth));
						}
					}

				} else if (responseData.getString("requestKey").equalsIgnoreCase("get_demo")) {
					// Opens the demo video by the server's VIDEO_ID, then shows the server
					// message.
					watchYoutubeVideo(responseData.getJSONObject("response").getString("VIDEO_ID"));
					Toast.makeText(getActivity(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("get_trial"))
				{
					// A successful trial unlocks the gated actions and switches the video-call
					// icon to cash-less.
					show_cash_less = true;
					blocker = false;
					((ImageView) rootView.findViewById(R.id.iv_video_call)).setImageResource(R.drawable.cash_less);
				}

			} else {
				// A failed calendar reply redraws the current month instead of showing an error
				// dialog.
				if(responseData!=null && responseData.getString("requestKey").equalsIgnoreCase("myAppointments_calander")){
					ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
					pager.setAdapter(new MyPagesAdapter(currentMonth));
				}
				else if (responseData != null)
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setnotificationValue(int totalCount, int qaCount) {

	}

	/**
	 * Maps 1 to 12 to three-letter English month abbreviations. Any other value gives "".
	 */
	public String numberToDecemberConversion(int month) {
		return month == 1 ? "Jan" : month == 2 ? "Feb"
				: month == 3 ? "Mar"
						: month == 4 ? "Apr"
								: month == 5 ? "May"
										: month == 6 ? "Jun"
												: month == 7 ? "Jul"
														: month == 8 ? "Aug"
																: month == 9 ? "Sep" : month == 10 ? "Oct"
																		: month == 11 ? "Nov" : month == 12 ? "Dec" : "";
	}

	/**
	 * Parses with the given pattern, or with SimpleDateFormat's default pattern when the pattern
	 * is null. Returns the time in milliseconds, or -1 instead of throwing when parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public Long convertTime(String dateString, String dateFormatString) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat;
		if (dateFormatString != null)
			dateFormat = new SimpleDateFormat(dateFormatString);
		else
			dateFormat = new SimpleDateFormat();
		try {
			Date convertedDate = dateFormat.parse(dateString);
			cal.setTime(convertedDate);
		} catch (Exception e) {
			e.printStackTrace();
			return -1l;
		}
		return cal.getTimeInMillis();
	}

	/**
	 * A cancelable message box with a single OK button that dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	public void writeToFile(String data, Context ctx) {
		OutputStreamWriter outputStreamWriter = null;
		try {
			// MODE_PRIVATE truncates the file, so each call replaces the earlier content.
			outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput("appointment.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} finally {
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException e) {
					Log.e("Exception", "File close failed: " + e.toString());
				}
			}
		}
	}

	/**
	 * Joins the lines with no separators between them. Returns "" when the file is missing or
	 * cannot be read.
	 */
	public String readFromFile(Context ctx) {
		String ret = "";
		try {
			InputStream inputStream = ctx.openFileInput("appointment.txt");
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}
		return ret;
	}

	/**
	 * A positive count shows the home-visit badge with its number. Zero or less hides it, which
	 * makes the home-visit icon open the log instead of the notifications.
	 */
	public void setHomeVisitValue(int homeVisit) {
		if (homeVisit > 0) {
			((TextView) rootView.findViewById(R.id.tv_notificationcircle_home_visit)).setText("" + homeVisit);
			rootView.findViewById(R.id.tv_notificationcircle_home_visit).setVisibility(View.VISIBLE);
		} else
			rootView.findViewById(R.id.tv_notificationcircle_home_visit).setVisibility(View.GONE);
	}
	
	/**
	 * "Update" opens the app's store listing through the market scheme, and falls back to the web
	 * page if no app handles that scheme. "Skip" only closes the dialog.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
            	try {
            		  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvivio")));
            		    } catch (ActivityNotFoundException anfe) {
            		     startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvivio")));
            		    } 
			}
		});
		alertDialog.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
	public void showBlockerDialog() {
		// Without cash-less mode this shows the popup with demo, subscribe and trial options. In
		// cash-less mode it opens the subscription screen directly, but only while blocker is set,
		// and otherwise does nothing.
		if(!show_cash_less){
			final Dialog dialog = new Dialog(getActivity(),
					R.style.ThemeD1NoTitleDimFull);
			dialog.setContentView(R.layout.blocker_popup);
		
			if(trial_used.equalsIgnoreCase("1"))
			{
				dialog.findViewById(R.id.tv_trial).setVisibility(View.GONE);
			}
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// The listeners are attached after show(). This works because setContentView has
			// already filled the dialog's view tree.
			dialog.findViewById(R.id.tv_demo).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							get_demo();
							if(dialog!=null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
					});
			dialog.findViewById(R.id.tv_subscribe).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
		
							Intent intent = new Intent(getActivity(),
									AnnualSubscriptionNew.class);
							intent.putExtra("months_3",months_3);
							intent.putExtra("months_6",months_6);
							intent.putExtra("months_12",months_12);
							intent.putExtra("listing_price",listing_price);
							intent.putExtra("listing_text",listing_text);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
									if(dialog!=null && dialog.isShowing()){
										dialog.dismiss();
									}
						}
					});
			dialog.findViewById(R.id.tv_trial).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							get_trial();
							if(dialog!=null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
					});
		}
		else{
			if(blocker){
				Intent intent = new Intent(getActivity(),
						AnnualSubscriptionNew.class);
				intent.putExtra("months_3",months_3);
				intent.putExtra("months_6",months_6);
				intent.putExtra("months_12",months_12);
				// In this path the listing fields are passed empty, unlike the popup's subscribe
				// button.
				intent.putExtra("listing_price","");
				intent.putExtra("listing_text","");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			}
		}
	}

	/**
	 * Read before every gated action to decide between opening the screen and showing the blocker.
	 */
	public boolean returnBlockerStatus() {
		return blocker;
	}
	
	public boolean returnShowCashLess() {
		return show_cash_less;
	}

	public void watchYoutubeVideo(String id){
	    // Tries the video app's own scheme first, and falls back to a browser page when no
	    // activity handles it.
	    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
	    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
	    try {
	        getActivity().startActivity(appIntent);
			} catch 
		(ActivityNotFoundException ex) {
				getActivity().startActivity(webIntent);
			}
	}
}
