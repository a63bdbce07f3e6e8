/*
 * Shows two tappable symptom lists, common and less common, for the body region named by the
 * launching intent's Key extra, and opens SymptomListSpeciality for the specialist text behind a
 * tapped row. onCreate takes a location fix and creates eight empty lists. getMale and getFemale
 * then call one region method, which reads eight asset files into those lists, binds them in
 * English or Hindi according to the LANG preference and installs the tap handlers. Taps read
 * specialist strings by row position. A RESULT_OK from the child, or a tap on home, closes this
 * screen with RESULT_OK.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.location.GPSTracker;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Acts as its own click listener for the back and home icons; everything else is wired in onCreate
 * and in the region method it reaches.
 */
public class SymptomList extends Activity implements View.OnClickListener {

	/**
	 * English rows for the common list. Despite the prefix, every region method, front or back,
	 * appends into it. intialize creates it empty, and it is filled once per activity instance.
	 */
	ArrayList<String> front_common;
	/**
	 * English rows for the less common list, filled the same way; row i here pairs with line i of
	 * lesscommon_specialist.
	 */
	ArrayList<String> front_lessscommon;
	/**
	 * English specialist strings for the common list, one line per symptom row; the common tap
	 * handler reads entry pos and reformats it into the key extra.
	 */
	ArrayList<String> front_common_specialist;
	/**
	 * English specialist strings behind the less common rows, indexed by the tapped position in
	 * the less common tap handler.
	 */
	ArrayList<String> lesscommon_specialist;

	/**
	 * Hindi counterpart of front_common; commonList shows it instead of the English list when the
	 * LANG preference is hi.
	 */
	ArrayList<String> front_common_hindi;
	/**
	 * Hindi rows for the less common list, chosen over front_lessscommon by lesscommonList under
	 * the same LANG check.
	 */
	ArrayList<String> front_lessscommon_hindi;
	/**
	 * Hindi specialist strings; the common tap handler forwards entry pos unchanged as the hin
	 * extra, without the reformatting applied to the English key.
	 */
	ArrayList<String> front_common_specialist_hindi;
	/**
	 * Hindi specialist strings for the less common rows, forwarded unchanged as hin by the less
	 * common tap handler.
	 */
	ArrayList<String> lesscommon_specialist_hindi;

	/**
	 * Coordinates read once in onCreate and put into every intent the tap handlers start; nothing
	 * refreshes them later, including on resume.
	 */
	private double lat, lng;

	/**
	 * Applies the saved language on every resume by giving the base context's resources a new
	 * Configuration whose only field set is the locale: hi selects Hindi, and any other stored
	 * value selects English. It also sets the JVM default locale, which toLowerCase in the tap
	 * handlers uses. onCreate and its list binding run before the first onResume, so the change
	 * reaches resources loaded afterwards; views that already show text keep it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * Language settings setup
		 */
		String lang = SharedPreferenceWriter.getInstance(
				getApplicationContext()).getString("LANG");
		// equalsIgnoreCase, so HI or Hi also select Hindi. commonList and lesscommonList repeat
		// the same check to pick which row list to show.
		if (lang.equalsIgnoreCase("hi")) {
			Locale myLocale = new Locale("hi");
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			// Pushes the new locale into the base context resources together with the current
			// display metrics, so later resource lookups on that context resolve against it.
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		} else {
			// Any value other than hi falls through to English, so English is the default for
			// whatever else the preference holds.
			Locale myLocale = new Locale("en");
			Locale.setDefault(myLocale);
			Configuration config1 = new Configuration();
			config1.locale = myLocale;
			getBaseContext().getResources().updateConfiguration(config1,
					getBaseContext().getResources().getDisplayMetrics());

		}
	}

	/**
	 * Sets up the screen in a fixed order. The layout comes first so findViewById works. Then come
	 * the location fix, the eight empty lists and the key dispatch that fills and binds them. The
	 * icon listeners come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.symptom_list_screen);
		// GPSTracker is built on the application context and asked for a location once; the
		// latitude and longitude it reports at this moment are the only ones this screen forwards.
		GPSTracker mGpsTracker = new GPSTracker(getApplicationContext());
		mGpsTracker.getLocation();
		lat = mGpsTracker.getLatitude();
		lng = mGpsTracker.getLongitude();

		// Must run before getMale and getFemale. The region methods append into these fields
		// through the readers, so the fields need fresh empty lists; otherwise they would still be
		// null or the rows would pile up.
		intialize();
		// Both dispatchers run, but every male key starts with male_ and every female key with
		// female_, and whole strings are compared, so at most one region method fires. If the key
		// matches neither set, neither list gets an adapter or a tap handler.
		getMale();
		getFemale();
		// Both icons route to onClick below, which tells them apart by view id.
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
	}

	/**
	 * Sends one analytics event under category Patient with the given action, tagged with the
	 * symptom screen name. It does nothing while MyConstant.sIsGoogleAnalyticsWorking is false.
	 * The tap handlers pass Symptom_screen followed by the raw specialist string, before any
	 * reformatting, so events record the file text as written.
	 */
	public void googleAnalytic(String action)
	{
		// The flag is read on each call, so a change made to it elsewhere takes effect on the next
		// tap.
		if (MyConstant.sIsGoogleAnalyticsWorking) {
			// Get tracker.
			Tracker t = ((ObviVioApplication) getApplication()).getTracker();
			// Set screen name.
			t.setScreenName("android_pt_symptom_screen");
			// Send an event.
			t.send(new HitBuilders.EventBuilder().setCategory("Patient")
					.setAction(action)
					.build());
		}
	}

	/**
	 * Gives each of the eight list fields a new empty ArrayList. The readers only append and never
	 * clear, so starting from these fresh lists is what keeps each row from appearing twice.
	 */
	public void intialize() {
		front_common = new ArrayList<String>();
		front_lessscommon = new ArrayList<String>();
		front_common_specialist = new ArrayList<String>();
		lesscommon_specialist = new ArrayList<String>();
		front_common_hindi = new ArrayList<String>();
		front_lessscommon_hindi = new ArrayList<String>();
		front_common_specialist_hindi = new ArrayList<String>();
		lesscommon_specialist_hindi = new ArrayList<String>();
	}

	/**
	 * Plays the click sound for either icon, then closes the screen. Back finishes without setting
	 * a result, so the caller receives RESULT_CANCELED. Home sets RESULT_OK first. This class's
	 * own onActivityResult shows how that result is meant to be used: it closes whenever a child
	 * returns RESULT_OK, which lets a chain of such screens unwind.
	 */
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		// Only the two icons are registered here, so the switch needs just their ids; the sound
		// has already played before the switch.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/**
	 * Opens the named file from the app's assets, decodes it as UTF-8 and appends each trimmed
	 * line to the list passed in. It returns that same list, so calls can be nested as arguments.
	 * Blank lines become empty strings and still count as rows. On an IOException, such as a
	 * missing asset, it prints the trace and returns null, though lines read before the failure
	 * stay in the list.
	 */
	public ArrayList<String> readTextCommon(ArrayList<String> front_common,
			String filename) {
		BufferedReader reader;
		String strLine;
		try {
			// getAssets().open takes a path relative to the assets folder and matches the name
			// exactly, including case, with no extension added.
			InputStream is = getAssets().open(filename);
			// Explicit UTF-8 rather than the platform default charset, so the decoding of the
			// _hindi files does not depend on the device.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// readLine strips the line terminator, and trim then drops leading and trailing
			// spaces. A line of only spaces is stored as an empty string, which DoctorAdapter
			// shows as a blank row.
			while ((strLine = reader.readLine()) != null) {
				front_common.add(strLine.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers pass this straight on; a null display list gives DoctorAdapter zero rows.
			return null;
		}
		return front_common;
	}

	/**
	 * Same steps and results as readTextCommon, used by the region methods for the less common
	 * symptom files. Any change to how lines are split or trimmed should be copied into all four
	 * readers, because rows and their specialist strings are matched by position.
	 */
	public ArrayList<String> readTextlessCommon(ArrayList<String> front_common,
			String filename) {
		BufferedReader reader;
		String strLine;
		try {
			InputStream is = getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((strLine = reader.readLine()) != null) {
				front_common.add(strLine.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return front_common;
	}

	/**
	 * Reads a less common specialist file with the same per-line rules. Line i becomes the string
	 * the less common tap handler uses for row i, so a missing or extra line here shifts every
	 * specialist after it.
	 */
	public ArrayList<String> readTextlessCommonspecialist(
			ArrayList<String> front_common, String filename) {
		BufferedReader reader;
		String strLine;
		try {
			InputStream is = getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((strLine = reader.readLine()) != null) {
				front_common.add(strLine.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return front_common;
	}

	/**
	 * Reads a common specialist file the same way. Each line may hold several comma-separated
	 * specialties, which the common tap handler splits and reformats only when its row is tapped.
	 */
	public ArrayList<String> readTextCommonspecilist(
			ArrayList<String> front_common, String filename) {
		BufferedReader reader;
		String strLine;
		try {
			InputStream is = getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((strLine = reader.readLine()) != null) {
				front_common.add(strLine.trim());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return front_common;
	}

	/**
	 * Compares the Key extra, ignoring case, against each male region key in turn and calls the
	 * matching region method; it expects the launching intent to carry extras with a String under
	 * Key. Some keys are worded differently from their methods: male_front_pevish calls
	 * male_pelvis_front and male_back_palm calls male_hand_Back. Callers must send the strings
	 * exactly as they appear here.
	 */
	public void getMale() {
		// The extra is fetched again for each comparison, and the whole string must match, so
		// male_back and male_back_feet are different keys.
		if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_head_front")) {
			male_headFront();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_head_back")) {
			male_headBack();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_abdomen_front")) {
			male_abdomenFront();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_arms")) {
			male_armFront();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back_back_arms")) {
			// male_back_back_arms is the key for the back-of-arm region; the shorter male_back
			// selects the back region instead.
			male_armBack();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back")) {
			male_back_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_feet")) {
			male_feet_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back_feet")) {
			male_feet_Back();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_hands")) {
			male_hand_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back_palm")) {
			male_hand_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_legs")) {
			male_legs_front();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back_legs")) {
			male_legs_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_lower_back")) {
			male_Lower_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_neck_front")) {
			male_neck_front();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_neck_back")) {
			male_neck_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_shoulders")) {
			male_shoulder_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_back_shoulder")) {
			male_shoulder_Back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_pevish")) {
			male_pelvis_front();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_front_chest")) {
			male_chest_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("male_hips")) {
			male_hips_front();
		}

	}

	/**
	 * Female counterpart of getMale, with the same case-insensitive whole-string match on Key and
	 * a single region call. Some keys map to differently named methods: female_buttocks calls
	 * female_buttockrectum_backside and female_back_hands calls female_hands_backside_front. The
	 * male and female keys never coincide, so running both dispatchers from onCreate still loads
	 * at most one region.
	 */
	public void getFemale() {
		if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_abdomen_front")) {
			female_abdomen_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_arm_back")) {
			female_arm_back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_arm_front")) {
			female_arm_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back")) {
			female_back_backside();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_abdomen_front")) {
			female_abdomen_front();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_buttocks")) {
			female_buttockrectum_backside();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_chest")) {
			female_chest_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_feet")) {
			female_feet_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back_feet")) {
			female_feet_backside();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_hands")) {
			female_hands_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back_hands")) {
			female_hands_backside_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_shoulder")) {
			female_shoulder_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back_shoulder")) {
			female_shoulder_backside();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_pelvis")) {
			female_pelvis_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_neck")) {
			female_neck_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back_neck")) {
			female_neck_back();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_lower_back")) {
			female_lower_backside();
		}

		else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_leg")) {
			female_legs_front();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_back_leg")) {
			female_legs_backside();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_head_back")) {
			female_head_backside();
		} else if (getIntent().getExtras().getString("Key")
				.equalsIgnoreCase("female_front_head")) {
			female_head_front();
		}

	}

	/**
	 * Binds the common ListView to a new DoctorAdapter, over the Hindi list when LANG is hi and
	 * the English one otherwise. The language is read at binding time, so the choice holds until
	 * an adapter is set again. Both files are read from assets either way, because the caller
	 * evaluates both arguments before this runs.
	 */
	public void commonList(ArrayList<String> front_common,
			ArrayList<String> front_common_hindi) {
		String lang = SharedPreferenceWriter.getInstance(
				getApplicationContext()).getString("LANG");
		if (lang.equalsIgnoreCase("hi")) {
			((ListView) findViewById(R.id.list_common))
					.setAdapter(new DoctorAdapter(front_common_hindi));
		} else {
			((ListView) findViewById(R.id.list_common))
					.setAdapter(new DoctorAdapter(front_common));
		}
	}

	/**
	 * Same selection as commonList, applied to the less common ListView. The tap handlers always
	 * take the key from the English specialist list and hin from the Hindi one, so which language
	 * is on screen does not change what a tap sends.
	 */
	public void lesscommonList(ArrayList<String> lesscommon,
			ArrayList<String> lesscommon_hindi) {
		String lang = SharedPreferenceWriter.getInstance(
				getApplicationContext()).getString("LANG");
		if (lang.equalsIgnoreCase("hi")) {
			((ListView) findViewById(R.id.list_less_common))
					.setAdapter(new DoctorAdapter(lesscommon_hindi));
		} else {
			((ListView) findViewById(R.id.list_less_common))
					.setAdapter(new DoctorAdapter(lesscommon));
		}
	}

	/**
	 * Installs the tap handler on the common ListView. The anonymous listener captures both lists
	 * and indexes them by the tapped row position, so each needs at least as many entries as the
	 * shown row list, in the same order. A later call replaces this listener, since a ListView
	 * keeps only one.
	 */
	public void callCommonListitem(
			final ArrayList<String> commonspecialist,
			final ArrayList<String> commonspecialist_hindi) {

		((ListView) findViewById(R.id.list_common))
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {

						// pos is the row index in the adapter, which counts the entries of the
						// shown list; the English and Hindi specialist lists are both read at that
						// same index.
						if (commonspecialist.get(pos) != null) {
							//Analytic
							googleAnalytic("Symptom_screen "+commonspecialist.get(pos));

							// Capitalise the first letter of each word in every comma-separated specialty
							StringTokenizer st = new StringTokenizer(
									commonspecialist.get(pos), ",");
							// Each word keeps its first character as it is and gets the rest in
							// lower case; nothing is uppercased. Example: GENERAL PHYSICIAN, ent
							// becomes General Physician,ent. The space after the comma is dropped,
							// and ent already starts lowercase.
							String finalResult = "";
							// StringTokenizer skips empty tokens, so a blank entry leaves
							// finalResult empty and doubled commas collapse: a,,b splits into a
							// and b and comes out as a,b.
							if (st != null && st.countTokens() > 0) {
								do {
									// A comma goes before every group except the first. The test
									// is for emptiness, so if the earlier groups produced nothing,
									// no leading comma is added.
									if (!finalResult.equalsIgnoreCase("")) {
										finalResult = finalResult + ",";
									}
									String temp = st.nextToken();
									StringTokenizer st1 = new StringTokenizer(
											temp, " ");
									// A group made only of spaces yields no words, but the comma
									// added for it stays, so a, ,b comes out as a,,b.
									if (st1 != null && st1.countTokens() > 0) {
										do {
											// Words within one group are joined by single spaces.
											// No space is added right after a comma, which is why
											// spaces after commas in the file disappear.
											if (!finalResult
													.equalsIgnoreCase("")
													&& !finalResult
															.endsWith(",")) {
												finalResult = finalResult + " ";
											}
											String temp1 = st1.nextToken();
											// Words of two or more characters become the first
											// character unchanged plus the rest lowercased in the
											// default locale, so ENT becomes Ent. A one-character
											// word is copied as it is.
											if (temp1.length() > 1) {
												finalResult = finalResult
														+ temp1.charAt(0)
														+ temp1.substring(1,
																temp1.length())
																.toLowerCase();
											} else {
												finalResult = finalResult
														+ temp1.charAt(0);
											}
										} while (st1.hasMoreTokens());
									}
								} while (st.hasMoreTokens());
							}

							// Starts SymptomListSpeciality with request code 1. The intent carries
							// the stored coordinates, an empty search extra, the reformatted
							// English key and the raw Hindi string for the same row.
							// onActivityResult does not check the request code.
							Intent i = new Intent(SymptomList.this,
									SymptomListSpeciality.class);
							i.putExtra("lat", lat);
							i.putExtra("lng", lng);
							i.putExtra("search", "");
							i.putExtra("key", finalResult);
							i.putExtra("hin", commonspecialist_hindi.get(pos));
							startActivityForResult(i,1);
							// The transition pair is applied right after the start call;
							// overridePendingTransition only affects the transition just
							// requested.
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);

						} else {
							Toast.makeText(SymptomList.this, "No Specialist",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * Installs the same kind of handler as callCommonListitem on the less common ListView, taking
	 * the key and hin extras from the less common specialist lists. The reformatting code is
	 * duplicated, so a change to one handler's formatting must be repeated in the other to keep
	 * keys from both lists consistent.
	 */
	public void lessCommonlistitem(
			final ArrayList<String> lesscommonspecialist,
			final ArrayList<String> lesscommonspecialist_hindi) {

		((ListView) findViewById(R.id.list_less_common))
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int pos, long arg3) {

						// Same lookup by tapped position as the common handler, against the less
						// common specialist list.
						if (lesscommonspecialist.get(pos) != null) {

							//Analytic
							googleAnalytic(
									"Symptom_screen " + lesscommonspecialist.get(pos));

							// Capitalise the first letter of each word in every comma-separated specialty
							StringTokenizer st = new StringTokenizer(
									lesscommonspecialist.get(pos), ",");
							// Gives the same text as the common handler: CARDIOLOGIST,GENERAL
							// SURGEON becomes Cardiologist,General Surgeon, each word keeping its
							// first character and lowercasing the rest.
							String finalResult = "";
							if (st != null && st.countTokens() > 0) {
								do {
									if (!finalResult.equalsIgnoreCase("")) {
										finalResult = finalResult + ",";
									}
									String temp = st.nextToken();
									StringTokenizer st1 = new StringTokenizer(
											temp, " ");
									if (st1 != null && st1.countTokens() > 0) {
										do {
											if (!finalResult
													.equalsIgnoreCase("")
													&& !finalResult
															.endsWith(",")) {
												finalResult = finalResult + " ";
											}
											String temp1 = st1.nextToken();
											if (temp1.length() > 1) {
												finalResult = finalResult
														+ temp1.charAt(0)
														+ temp1.substring(1,
																temp1.length())
																.toLowerCase();
											} else {
												finalResult = finalResult
														+ temp1.charAt(0);
											}
										} while (st1.hasMoreTokens());
									}
								} while (st.hasMoreTokens());
							}

							// Carries the same five extras, with the same names, as the intent
							// built by the common handler.
							Intent i = new Intent(SymptomList.this,
									SymptomListSpeciality.class);
							i.putExtra("lat", lat);
							i.putExtra("lng", lng);
							i.putExtra("search", "");
							i.putExtra("key", finalResult);
							i.putExtra("hin",
									lesscommonspecialist_hindi.get(pos));
							// Request code 1 again; onActivityResult handles whatever the child
							// returns together with the common-list results.
							startActivityForResult(i,1);
							overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);

						} else {
							Toast.makeText(SymptomList.this, "No Specialist",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * Shows one trimmed string per row from the list it is given; a null list shows no rows. The tap
	 * handlers index their own lists by position and do not use getItem or getItemId.
	 */
	class DoctorAdapter extends BaseAdapter {
		/**
		 * Held by reference, not copied; it is the very list the reader filled, so rows show that
		 * list's contents whenever the ListView redraws.
		 */
		ArrayList<String> list;

		public DoctorAdapter(ArrayList<String> list) {
			this.list = list;

		}

		@Override
		public int getCount() {
			// A reader that failed returns null, and this yields zero rows instead of an
			// exception.
			return list == null || list.size() == 0 ? 0 : list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewCache viewCache = null;

				// Create or recycle the view
				if (convertView == null) {
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated without a parent, so the layout parameters on the row XML's root
					// element are not applied by the ListView.
					convertView = layoutInflater.inflate(
							R.layout.selectsymptomlist_item, null);
					viewCache = new ViewCache(convertView);
					convertView.setTag(viewCache);
				} else {
					viewCache = (ViewCache) convertView.getTag();
				}

				// Empty entries, from blank asset lines, leave the row blank.
				if (!list.get(position).equalsIgnoreCase("")) {
					viewCache.tv.setText(list.get(position).trim());
				} else {
					viewCache.tv.setText("");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds the row's two TextViews so recycled rows skip findViewById. Only tv receives text.
		 * tv1 is hidden once, when the cache is built, and stays hidden on recycled rows.
		 */
		class ViewCache {

			public TextView tv;
			public TextView tv1;

			public ViewCache(View base) {
				tv = (TextView) base.findViewById(R.id.tvv);
				tv1 = (TextView) base.findViewById(R.id.tvv1);
				// GONE rather than INVISIBLE, so the hidden view takes no space in the row.
				tv1.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Reached by key male_head_front. Loads the male_head_front asset family into all eight fields
	 * in four steps: it binds the common and less common rows, then hands each list's specialist
	 * strings to its tap handler. In every pair English is read before Hindi, because Java
	 * evaluates arguments left to right.
	 */
	public void male_headFront() {

		commonList(readTextCommon(front_common, "male_head_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_head_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_head_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi, "male_head_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_head_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_head_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_head_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_head_front_lesscommon_specialistdoctors_hindi.txt"));

	}

	/**
	 * Reached by key male_head_back. Its assets use male_head_Back with a capital B, and the asset
	 * lookup matches case exactly, so a renamed file must keep that spelling.
	 */
	public void male_headBack() {

		commonList(
				readTextCommon(front_common, "male_head_Back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_head_Back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_head_Back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi, "male_head_Back_lesscommon_hindi.txt"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"male_head_Back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_head_Back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_head_Back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_head_Back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_abdomen_front. Same four steps; the common abdomen symptom file and its
	 * specialist file must have the same number of lines so each tapped row finds its own
	 * specialist string.
	 */
	public void male_abdomenFront() {

		commonList(
				readTextCommon(front_common, "male_abdomen_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_abdomen_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_abdomen_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_abdomen_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_abdomen_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_abdomen_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_abdomen_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_abdomen_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_arms, whose word order differs from the male_arms_front asset
	 * names it loads. The less common files follow the same naming with lesscommon in place of
	 * common.
	 */
	public void male_armFront() {

		commonList(readTextCommon(front_common, "male_arms_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_arms_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_arms_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_arms_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_arms_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_arms_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_arms_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_arms_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_back_back_arms; loads the male_arms_back family. A missing display file
	 * makes its reader return null, which leaves that ListView empty.
	 */
	public void male_armBack() {

		commonList(readTextCommon(front_common, "male_arms_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_arms_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_arms_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_arms_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_arms_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_arms_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_arms_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_arms_back_lesscommon_specialistdoctors_hindi.txt"));

	}

	/**
	 * Reached by key male_back. Loads the male_Back_back family, again with a capital B that the
	 * exact-name asset lookup requires.
	 */
	public void male_back_Back() {

		commonList(
				readTextCommon(front_common, "male_Back_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_Back_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_Back_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi, "male_Back_back_lesscommon_hindi.txt"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"male_Back_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_Back_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_Back_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_Back_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Loads the male_buttockrectum_back family in the usual order: common rows, less common rows,
	 * common specialists, then less common specialists. The common specialist files here use the
	 * specialitydoctors wording in their names.
	 */
	public void male_buttockrectum_back() {

		commonList(readTextCommon(front_common,
				"male_buttockrectum_back_common.txt"), readTextCommon(
				front_common_hindi, "male_buttockrectum_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_buttockrectum_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_buttockrectum_back_lesscommon_hindi.txt"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"male_buttockrectum_back_common_specialitydoctors.txt"),
				readTextCommonspecilist(
						front_common_specialist_hindi,
						"male_buttockrectum_back_common_specialitydoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_buttockrectum_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_buttockrectum_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_chest. Loads the male_chest_front family, whose specialist lines
	 * become the key and hin extras when a chest symptom is tapped.
	 */
	public void male_chest_front() {

		commonList(
				readTextCommon(front_common, "male_chest_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_chest_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_chest_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_chest_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_chest_front_common_specialitydoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_chest_front_common_specialitydoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_chest_front_lesscommon_specialitydoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_chest_front_lesscommon_specialitydoctors_hindi.txt"));

	}

	public void male_chest_back() {
	}

	/**
	 * Reached by key male_front_feet; loads the male_feet_front family. Rows shown in Hindi still
	 * lead to the English specialist string at the same index.
	 */
	public void male_feet_front() {

		commonList(readTextCommon(front_common, "male_feet_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_feet_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_feet_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_feet_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_feet_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_feet_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_feet_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_feet_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_back_feet; loads the male_feet_back family. Each reader appends, so this
	 * relies on intialize having just created empty lists.
	 */
	public void male_feet_Back() {

		commonList(readTextCommon(front_common, "male_feet_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_feet_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_feet_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_feet_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_feet_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_feet_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_feet_back_lesscommon_specialitydoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_feet_back_lesscommon_specialitydoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_hands; loads the male_hands_front family, whose asset names use
	 * hands although the method name uses hand.
	 */
	public void male_hand_front() {

		commonList(readTextCommon(front_common, "male_hands_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_hands_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_hands_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_hands_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_hands_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_hands_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_hands_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_hands_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_back_palm; loads the male_hands_back family into the shared fields. Its
	 * tap handlers take the place of any the two lists had before.
	 */
	public void male_hand_Back() {

		commonList(readTextCommon(front_common, "male_hands_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_hands_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_hands_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_hands_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_hands_back_common_specialitydoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_hands_back_common_specialitydoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_hands_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_hands_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_hips, which names no side; loads the male_hips_front family.
	 */
	public void male_hips_front() {

		commonList(readTextCommon(front_common, "male_hips_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_hips_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_hips_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_hips_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_hips_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_hips_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_hips_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_hips_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Loads the male_hips_back family with the same four steps as male_hips_front, reading into
	 * the same eight shared fields.
	 */
	public void male_hips_Back() {

		commonList(readTextCommon(front_common, "male_hips_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_hips_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_hips_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_hips_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_hips_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_hips_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_hips_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_hips_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_legs; loads the male_legs_front family. All eight asset reads run
	 * on the calling thread, which is the main thread when onCreate triggers them.
	 */
	public void male_legs_front() {

		commonList(readTextCommon(front_common, "male_legs_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_legs_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_legs_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_legs_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_legs_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_legs_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_legs_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_legs_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_back_legs; loads the male_legs_back family. As in every region, row i of
	 * the shown list and line i of each specialist file belong to the same symptom.
	 */
	public void male_legs_Back() {

		commonList(readTextCommon(front_common, "male_legs_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_legs_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_legs_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_legs_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_legs_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_legs_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_legs_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_legs_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_lower_back. Loads the male_LowerBack_back family, whose prefix matches
	 * neither the key nor the method name.
	 */
	public void male_Lower_Back() {

		commonList(
				readTextCommon(front_common, "male_LowerBack_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_LowerBack_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_LowerBack_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_LowerBack_back_lesscommon_hindi.txt"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"male_LowerBack_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_LowerBack_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_LowerBack_back_lesscommon_specialitydoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_LowerBack_back_lesscommon_specialitydoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_neck_front; loads the male_neck_front files for both lists and both
	 * specialist sets.
	 */
	public void male_neck_front() {

		commonList(readTextCommon(front_common, "male_neck_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_neck_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_neck_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_neck_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_neck_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_neck_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_neck_front_lesscommon_specialitydoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_neck_front_lesscommon_specialitydoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_neck_back. Its assets are spelt male_neck_Back, and the exact-name
	 * lookup needs the capital B.
	 */
	public void male_neck_Back() {

		commonList(readTextCommon(front_common, "male_neck_Back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_neck_Back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_neck_Back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_neck_Back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_neck_Back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_neck_Back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_neck_Back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_neck_Back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_shoulders; loads the male_shoulder_front family, singular in the
	 * asset names.
	 */
	public void male_shoulder_front() {

		commonList(
				readTextCommon(front_common, "male_shoulder_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_shoulder_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_shoulder_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_shoulder_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_shoulder_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_shoulder_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_shoulder_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_shoulder_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_back_shoulder; loads the male_shoulder_back family into the shared lists
	 * and wires both tap handlers.
	 */
	public void male_shoulder_Back() {

		commonList(
				readTextCommon(front_common, "male_shoulder_back_common.txt"),
				readTextCommon(front_common_hindi,
						"male_shoulder_back_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_shoulder_back_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_shoulder_back_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_shoulder_back_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_shoulder_back_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_shoulder_back_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_shoulder_back_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key male_front_pevish, spelt that way in getMale; loads the male_pelvis_front
	 * family.
	 */
	public void male_pelvis_front() {

		commonList(
				readTextCommon(front_common, "male_pelvis_front_common.txt"),
				readTextCommon(front_common_hindi,
						"male_pelvis_front_common_hindi.txt"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"male_pelvis_front_lesscommon.txt"), readTextlessCommon(
				front_lessscommon_hindi,
				"male_pelvis_front_lesscommon_hindi.txt"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"male_pelvis_front_common_specialistdoctors.txt"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"male_pelvis_front_common_specialistdoctors_hindi.txt"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"male_pelvis_front_lesscommon_specialistdoctors.txt"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"male_pelvis_front_lesscommon_specialistdoctors_hindi.txt"));
	}

	/**
	 * Reached by key female_abdomen_front. The female assets are opened by exactly the names given
	 * here, with the same English-then-Hindi pairing and the same four-step order as the male
	 * methods.
	 */
	public void female_abdomen_front() {

		commonList(
				readTextCommon(front_common, "female_abdomen_front_common"),
				readTextCommon(front_common_hindi,
						"female_abdomen_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_abdomen_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_abdomen_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_abdomen_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_abdomen_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_abdomen_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_abdomen_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_arm_back; loads the female_arms_backside family, whose prefix differs
	 * from the key.
	 */
	public void female_arm_back() {

		commonList(
				readTextCommon(front_common, "female_arms_backside_common"),
				readTextCommon(front_common_hindi,
						"female_arms_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_arms_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_arms_backside_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_arms_backside_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_arms_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_arms_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_arms_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_arm_front; loads the female_arms_front family. The Hindi display files
	 * must list the rows in the same order as the English ones, because the specialist lookup uses
	 * the row index whichever list is shown.
	 */
	public void female_arm_front() {

		commonList(readTextCommon(front_common, "female_arms_front_common"),
				readTextCommon(front_common_hindi,
						"female_arms_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_arms_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_arms_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_arms_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_arms_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_arms_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_arms_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_back; loads the female_back_backside family for the common and less
	 * common lists.
	 */
	public void female_back_backside() {

		commonList(readTextCommon(front_common,
				"female_back_backside_common"), readTextCommon(
				front_common_hindi, "female_back_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_back_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_back_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_back_backside_common_specialistdoctors"),
				readTextCommonspecilist(
						front_common_specialist_hindi,
						"female_back_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_back_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_back_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_buttocks; loads the female_buttockrectum_backside family for both
	 * lists and both specialist sets.
	 */
	public void female_buttockrectum_backside() {

		commonList(readTextCommon(front_common,
				"female_buttockrectum_backside_common"), readTextCommon(
				front_common_hindi,
				"female_buttockrectum_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_buttockrectum_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_buttockrectum_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(
						front_common_specialist,
						"female_buttockrectum_backside_common_specialistdoctors"),
				readTextCommonspecilist(
						front_common_specialist_hindi,
						"female_buttockrectum_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(
				readTextlessCommonspecialist(
						lesscommon_specialist,
						"female_buttockrectum_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_buttockrectum_backside_lesscommon_specialistdoctors_hindi"));

	}

	/**
	 * Reached by key female_front_chest; loads the female_chest_front family, whose word order
	 * differs from the key.
	 */
	public void female_chest_front() {

		commonList(
				readTextCommon(front_common, "female_chest_front_common"),
				readTextCommon(front_common_hindi,
						"female_chest_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_chest_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_chest_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_chest_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_chest_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_chest_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_chest_front_lesscommon_specialistdoctors_hindi"));

	}

	/**
	 * Reached by key female_back_feet; loads the female_feet_backside family. A tap on one of its
	 * rows sends the reformatted English specialist line as key and the Hindi line unchanged as
	 * hin.
	 */
	public void female_feet_backside() {

		commonList(
				readTextCommon(front_common, "female_feet_backside_common"),
				readTextCommon(front_common_hindi,
						"female_feet_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_feet_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_feet_backside_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_feet_backside_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_feet_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_feet_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_feet_backside_lesscommon_specialistdoctors_hindi"));
	}

	public void female_back_front() {

	}

	/**
	 * Reached by key female_front_feet; loads the female_feet_front family with the standard four
	 * steps.
	 */
	public void female_feet_front() {

		commonList(
				readTextCommon(front_common, "female_feet_front_common"),
				readTextCommon(front_common_hindi,
						"female_feet_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_feet_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_feet_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_feet_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_feet_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_feet_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_feet_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_back_hands, even though the method name ends in front; loads the
	 * female_hands_backside family.
	 */
	public void female_hands_backside_front() {

		commonList(readTextCommon(front_common,
				"female_hands_backside_common"), readTextCommon(
				front_common_hindi, "female_hands_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_hands_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_hands_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_hands_backside_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_hands_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_hands_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_hands_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_front_hands; loads the female_hands_front family.
	 */
	public void female_hands_front() {

		commonList(readTextCommon(front_common, "female_hands_front_common"),
				readTextCommon(front_common_hindi,
						"female_hands_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_hands_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_hands_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_hands_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_hands_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_hands_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_hands_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_front_shoulder; loads the female_shoulder_front family, then wires
	 * both lists' tap handlers.
	 */
	public void female_shoulder_front() {

		commonList(readTextCommon(front_common,
				"female_shoulder_front_common"), readTextCommon(
				front_common_hindi, "female_shoulder_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_shoulder_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_shoulder_front_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_shoulder_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_shoulder_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_shoulder_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_shoulder_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_back_shoulder; loads the female_shoulder_backside family.
	 */
	public void female_shoulder_backside() {

		commonList(readTextCommon(front_common,
				"female_shoulder_backside_common"), readTextCommon(
				front_common_hindi, "female_shoulder_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_shoulder_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_shoulder_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_shoulder_backside_common_specialistdoctors"),
				readTextCommonspecilist(
						front_common_specialist_hindi,
						"female_shoulder_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_shoulder_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_shoulder_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_pelvis, which names no side; loads the female_pelvis_front family.
	 */
	public void female_pelvis_front() {

		commonList(readTextCommon(front_common, "female_pelvis_front_common"),
				readTextCommon(front_common_hindi,
						"female_pelvis_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_pelvis_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_pelvis_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_pelvis_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_pelvis_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_pelvis_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_pelvis_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_front_neck; loads the female_neck_front family.
	 */
	public void female_neck_front() {

		commonList(readTextCommon(front_common, "female_neck_front_common"),
				readTextCommon(front_common_hindi,
						"female_neck_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_neck_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_neck_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_neck_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_neck_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_neck_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_neck_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_back_neck; loads the female_neck_back family. Its common and less
	 * common lists are bound before their tap handlers are set, as in every region.
	 */
	public void female_neck_back() {

		commonList(readTextCommon(front_common, "female_neck_back_common"),
				readTextCommon(front_common_hindi,
						"female_neck_back_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_neck_back_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_neck_back_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_neck_back_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_neck_back_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_neck_back_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_neck_back_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_lower_back; loads the female_lowerback_backside family, whose prefix
	 * runs lower and back together.
	 */
	public void female_lower_backside() {

		commonList(readTextCommon(front_common,
				"female_lowerback_backside_common"), readTextCommon(
				front_common_hindi, "female_lowerback_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_lowerback_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_lowerback_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_lowerback_backside_common_specialistdoctors"),
				readTextCommonspecilist(
						front_common_specialist_hindi,
						"female_lowerback_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_lowerback_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_lowerback_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_front_leg (singular); loads the female_legs_front family.
	 */
	public void female_legs_front() {

		commonList(readTextCommon(front_common, "female_legs_front_common"),
				readTextCommon(front_common_hindi,
						"female_legs_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_legs_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_legs_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_legs_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_legs_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_legs_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_legs_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_back_leg; loads the female_legs_backside family. Its less common
	 * specialist files use the specialitydoctors wording.
	 */
	public void female_legs_backside() {

		commonList(
				readTextCommon(front_common, "female_legs_backside_common"),
				readTextCommon(front_common_hindi,
						"female_legs_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_legs_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_legs_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_legs_backside_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_legs_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_legs_backside_lesscommon_specialitydoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_legs_backside_lesscommon_specialitydoctors_hindi"));
	}

	/**
	 * Loads the female_hips_front family with the standard four steps into the shared fields.
	 */
	public void female_hips_front() {

		commonList(readTextCommon(front_common, "female_hips_front_common"),
				readTextCommon(front_common_hindi,
						"female_hips_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_hips_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_hips_front_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_hips_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_hips_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_hips_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_hips_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Loads the female_hips_backside family with the standard four steps into the shared fields.
	 */
	public void female_hips_backside() {

		commonList(readTextCommon(front_common, "female_hips_backside_common"),
				readTextCommon(front_common_hindi,
						"female_hips_backside_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_hips_backside_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_hips_backside_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_hips_backside_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_hips_backside_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_hips_backside_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_hips_backside_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_front_head; loads the female_head_front family.
	 */
	public void female_head_front() {

		commonList(readTextCommon(front_common, "female_head_front_common"),
				readTextCommon(front_common_hindi,
						"female_head_front_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_head_front_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_head_front_lesscommon_hindi"));

		callCommonListitem(readTextCommonspecilist(front_common_specialist,
				"female_head_front_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_head_front_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_head_front_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_head_front_lesscommon_specialistdoctors_hindi"));
	}

	/**
	 * Reached by key female_head_back; loads the female_head_back family, whose assets use back
	 * rather than the backside seen in other female regions.
	 */
	public void female_head_backside() {

		commonList(
				readTextCommon(front_common, "female_head_back_common"),
				readTextCommon(front_common_hindi,
						"female_head_back_common_hindi"));

		lesscommonList(readTextlessCommon(front_lessscommon,
				"female_head_back_lesscommon"), readTextlessCommon(
				front_lessscommon_hindi,
				"female_head_back_lesscommon_hindi"));

		callCommonListitem(
				readTextCommonspecilist(front_common_specialist,
						"female_head_back_common_specialistdoctors"),
				readTextCommonspecilist(front_common_specialist_hindi,
						"female_head_back_common_specialistdoctors_hindi"));

		lessCommonlistitem(readTextlessCommonspecialist(
				lesscommon_specialist,
				"female_head_back_lesscommon_specialistdoctors"),
				readTextlessCommonspecialist(
						lesscommon_specialist_hindi,
						"female_head_back_lesscommon_specialistdoctors_hindi"));
	}
	/**
	 * A child that returns RESULT_OK, under any request code, makes this screen pass RESULT_OK to
	 * its own caller and close, so an OK result from further along closes this screen too. Any
	 * other result leaves the screen open with its existing lists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
