/*
 * Static helpers for an Android app: they apply bundled asset fonts to text widgets, check
 * connectivity and report it with toasts or dialogs, fetch JSON over HTTP GET, convert and label
 * dates and times, compute the distance between coordinates, and play a tap sound. Only the sound
 * helpers keep state between calls, a single static player. The JSON fetchers run the request on
 * the calling thread, so callers off the UI thread can report failures through the toast helper,
 * which posts back to the UI thread. writeToFile and readFromFile share one private file name, so
 * a read returns what the last write stored.
 */
package com.obvivio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.edittext.ActionEditText;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilFunction {
	/**
	 * Shared player for playSound, created on first use and reused afterwards, so every tap
	 * replays the same sound instance.
	 */
	static MediaPlayer mp;

	/**
	 * Loads the typeface from the assets root on every call instead of caching it, so calling this
	 * for many views creates a new Typeface each time; the same pattern holds for all the font
	 * helpers below.
	 */
	public static void TypeFaceRegular(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Regular.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegular(Button tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Regular.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegular(EditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Regular.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegular(ActionEditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Regular.ttf");
		tv.setTypeface(fontsStyle);
	}
	
	
	public static void TypeFaceLight(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Light.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceLight(Button tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Light.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceLight(EditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Light.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceBold(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceBold(Button tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceBold(EditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Mark Simonson - Proxima Nova Bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegularNue(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue1.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegularNue(Button tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue1.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegularNue(EditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue1.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRegularNue(ActionEditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue1.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceNueBold(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue-bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceNueBold(Button tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue-bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceNueBold(EditText tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"helvetica-neue-bold.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRobotoBold(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Roboto-Bold_0.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRobotoLight(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Roboto-Light_0.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRobotoMedium(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Roboto-Medium_0.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void TypeFaceRobotoRegular(TextView tv, AssetManager asm) {
		Typeface fontsStyle = Typeface.createFromAsset(asm,
				"Roboto-Regular_0.ttf");
		tv.setTypeface(fontsStyle);
	}

	public static void ShareOnFacebook(Activity activity) {
	}

	public static void postOnWall(Activity activity, Bitmap bitmap) {

	}

	/**
	 * Returns false when the activity is null or no active network is reported; otherwise it is
	 * true only when the active network says it is connected.
	 */
	public static boolean isNetworkConnected(Activity mActivity) {
		if (mActivity != null) {
			ConnectivityManager cm = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posts the toast through runOnUiThread, so it can be called from a background thread such as
	 * one running a JSON fetch; a null activity shows nothing.
	 */
	public static void msgNetworkNotConnected(final Activity mActivity,
			final String message) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, message,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The dialog can be dismissed by the back key or by its single button, which only closes it.
	 */
	public static void showDialog(String message, Activity mActivity) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(("OK"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog d = alertDialog.create();
		// The title feature is removed after create() but before show(), while the window has no
		// content yet; that is the point at which a window feature can still be requested.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.show();

	}

	/**
	 * Performs a blocking GET on the calling thread and returns the body parsed as a JSON object,
	 * or null when the request fails, the body is empty, or it does not parse. Failures are
	 * printed rather than thrown.
	 */
	public static final JSONObject getJSONFromUrl(String url)
			throws JSONException {
		InputStream is = null;
		JSONObject jObj = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpget);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuilder sb = null;
		String line = null;
		if (is != null) {
			try {
				// The body is decoded as UTF-8 and lines are rejoined with "\n", so any
				// original line endings become "\n".
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// An empty body leaves jObj null rather than letting the parser fail on an empty
			// string.
			if (sb != null && sb.length() > 0) {
				jObj = new JSONObject(sb.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Same flow as getJSONFromUrl, except that the argument first goes through NetworkConnect.url
	 * before the request is built, and the body must be a JSON array; any failure again yields
	 * null.
	 */
	public static final JSONArray getJSONFromUrl1(String url)
			throws JSONException {
		InputStream is = null;
		JSONArray jObj = null;

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(com.obvivio.network.NetworkConnect.url(url));
			HttpResponse httpResponse = httpClient.execute(httpget);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuilder sb = null;
		String line = null;
		if (is != null) {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "UTF-8"), 8);
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if (sb != null && sb.length() > 0) {
				jObj = new JSONArray(sb.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Scales by the display density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel for positive input: at density 1.5, 5 dp gives 7.5 + 0.5 = 8, and at density 2.0, 10
	 * dp gives 20.5, truncated to 20.
	 */
	public static final int convertToPixel(int inputDP, Context context) {

		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (inputDP * scale + 0.5f);

	}

	/**
	 * Parses the string with the given pattern, or the default pattern when it is null, in the
	 * device's default time zone, then adds the device's current zone and daylight offsets. With a
	 * +2 h zone and no daylight saving, 7,200,000 ms are added. A parse failure returns -1.
	 */
	public static Long convertUTCtoLocalTime(String dateString,
			String dateFormatString) {

		final Calendar cal = Calendar.getInstance();
		// The offsets are read before setTime, so they reflect the present moment rather than the
		// parsed date.
		final int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
		final int dstOffset = cal.get(Calendar.DST_OFFSET);

		SimpleDateFormat dateFormat;
		if (dateFormatString != null)
			dateFormat = new SimpleDateFormat(dateFormatString);
		else
			dateFormat = new SimpleDateFormat();
		try {
			final Date convertedDate = dateFormat.parse(dateString);
			cal.setTime(convertedDate);
			cal.add(Calendar.MILLISECOND, zoneOffset + dstOffset);
		} catch (final Exception e) {
			e.printStackTrace();
			return -1L;
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Like convertUTCtoLocalTime but with no offset added: the result is the parsed instant in the
	 * default zone, or -1 when parsing fails.
	 */
	public static Long convertTime(String dateString, String dateFormatString) {
		final Calendar cal = Calendar.getInstance();

		SimpleDateFormat dateFormat;
		if (dateFormatString != null)
			dateFormat = new SimpleDateFormat(dateFormatString);
		else
			dateFormat = new SimpleDateFormat();
		try {
			final Date convertedDate = dateFormat.parse(dateString);
			cal.setTime(convertedDate);
		} catch (final Exception e) {
			e.printStackTrace();
			return -1L;
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Re-parses the string and formats it with "EEEE", the full weekday name in the default
	 * locale; a parse failure returns an empty string.
	 */
	public static String getDay(String localTime, String dateFormatString) {

		final SimpleDateFormat format1;

		format1 = new SimpleDateFormat(dateFormatString);

		Date dt1 = null;
		try {
			dt1 = format1.parse(localTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		final DateFormat format2 = new SimpleDateFormat("EEEE");
		final String finalDay = format2.format(dt1);

		return finalDay;
	}

	/**
	 * Builds a relative label by refining from days down to seconds. Each finer unit replaces the
	 * label only when the coarser one came out as zero. Ninety minutes ago gives diffDays 0, so
	 * the label becomes "1 hour ago"; since diffHours is 1, the minutes step is skipped. Ten days
	 * gives "1 week ago". Negative input, or a time in the future by a day or more, returns an
	 * empty string.
	 */
	public static final String getDaysAgo(long updateDateMilliSec) {

		if (updateDateMilliSec < 0)
			return "";

		String expiryTime = "";
		long diffDays = -1;
		long diffHours = -1;
		long diffMins = -1;

		try {

			Calendar currentTm = Calendar.getInstance();
			long currentDateMilliSec = currentTm.getTime().getTime();

			diffDays = (currentDateMilliSec - updateDateMilliSec)
					/ (24 * 60 * 60 * 1000);
			if (diffDays < 0)
				return "";
			if (diffDays < 7) {
				expiryTime = (diffDays == 1) ? diffDays + " day" + " ago"
						: diffDays + " days" + " ago";
			} else {
				// From 7 days on, whole weeks are counted by integer division, so 13 days still
				// reads "1 week ago".
				int val = (int) (diffDays / 7);
				expiryTime = (val == 1) ? val + " week" + " ago" : val
						+ " weeks" + " ago";
			}

			// less than a day
			if (diffDays < 1 && diffDays != -1) {
				diffHours = (currentDateMilliSec - updateDateMilliSec)
						/ (60 * 60 * 1000);
				expiryTime = (diffHours == 1) ? diffHours + " hour" + " ago"
						: diffHours + " hours" + " ago";
			}

			// less than an hour
			if (diffHours < 1 && diffHours != -1) {
				diffMins = (currentDateMilliSec - updateDateMilliSec)
						/ (60 * 1000);
				expiryTime = (diffMins == 1) ? diffMins + " min" + " ago"
						: diffMins + " mins" + " ago";
			}

			// less than a min
			if (diffMins < 1 && diffMins != -1) {
				long diffSec = (currentDateMilliSec - updateDateMilliSec)
						/ (1000);
				expiryTime = (diffSec == 1) ? diffSec + " sec" + " ago"
						: diffSec + " secs" + " ago";
			}
		} catch (Exception e) {
			expiryTime = "";
			e.printStackTrace();
		}

		return expiryTime;
	}

	/**
	 * Maps 1 to 12 onto short month names; any other value, including 0, returns an empty string.
	 */
	public static final String getMonth(int mm) {
		return (mm == 1) ? "Jan" : (mm == 2) ? "Feb" : (mm == 3) ? "Mar"
				: (mm == 4) ? "Apr" : (mm == 5) ? "May" : (mm == 6) ? "Jun"
						: (mm == 7) ? "July" : (mm == 8) ? "Aug"
								: (mm == 9) ? "Sep" : (mm == 10) ? "Oct"
										: (mm == 11) ? "Nov" : (mm == 12) ? "Dec"
												: "";
	}

	/**
	 * Great-circle distance in kilometres by the spherical law of cosines, with all angles in
	 * degrees. The central angle in degrees times 60 gives nautical miles, and 1.1515 turns those
	 * into statute miles. One degree of arc therefore comes out at about 111.19 km, and identical
	 * points give 0.
	 */
	public static double distance1(double lat1, double lon1, double lat2,
			double lon2) {

		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// rounding can push the cosine just outside [-1, 1]
		dist = Math.max(-1.0, Math.min(1.0, dist));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515 * 1.609344;// 1.609344 km equal 1 mile
		return (dist);
	}

	public static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	public static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	/**
	 * True only for the exact MEDIA_MOUNTED state, so a read-only mount or missing storage returns
	 * false.
	 */
	public static boolean checkSdCard() {
		boolean sd = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sd = true;
		} else {
			sd = false;
		}
		return sd;
	}

	/**
	 * If creating the player fails, mp stays null, nothing plays, and the next call tries to
	 * create it again.
	 */
	public static void playSound(Context ctx) {
		if (mp == null) {
			mp = MediaPlayer.create(ctx, R.raw.button_tap);
		}
		if (mp != null) {
			mp.start();
		}

	}

	/**
	 * MODE_PRIVATE replaces any earlier contents of the app-private file, so only the latest data
	 * is kept. Write and close failures are logged, not thrown.
	 */
	static void writeToFile(String data, Context ctx) {
		OutputStreamWriter outputStreamWriter = null;
		try {
			outputStreamWriter = new OutputStreamWriter(
					ctx.openFileOutput("appointment.txt", Context.MODE_PRIVATE));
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
	 * Returns the file's lines joined with no separator, so line breaks written by writeToFile are
	 * dropped. A missing or unreadable file gives an empty string.
	 */
	static String readFromFile(Context ctx) {

		String ret = "";
		InputStream inputStream = null;

		try {
			inputStream = ctx.openFileInput("appointment.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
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
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e("login activity", "Can not close file: " + e.toString());
				}
			}
		}

		return ret;
	}

}
