/*
 * Runs a chat screen that loads one group's messages from the server, shows them as incoming and
 * outgoing bubbles, sends typed or spoken text, and marks chat notifications as read. onCreate
 * wires the buttons, makes one full fetch, then starts a timer that re-fetches and re-marks every
 * five seconds until onDestroy cancels it. Each request is a multipart form handed to
 * NetworkHandler together with a RequestBean naming the method. Results come back into
 * getServerResponse, which switches on the response's requestKey. That method rebuilds listOfBean,
 * which FlirtAdapter reads directly to draw rows.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreen extends Activity implements View.OnClickListener {

	/**
	 * Messages currently shown; replaced wholesale on each successful getMessages response and
	 * read by FlirtAdapter, so it must be non-null before the adapter is attached.
	 */
	private ArrayList<GroupDetails> listOfBean;
	/**
	 * Created on the first non-empty message response and reused afterwards, so later fetches only
	 * need notifyDataSetChanged.
	 */
	private FlirtAdapter adapter;
	/**
	 * Holds this screen's group id from onCreate until onDestroy resets it to empty, so a
	 * non-empty value means the chat screen is alive.
	 */
	public static String groupId="";
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Kept so onDestroy can cancel the polling started in startTimer.
	 */
	private Timer pollTimer;

	/**
	 * Sets up the views, the looping emergency animation and the ad, then starts fetching and
	 * polling. The "name" extra fills both the partner label and the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_screen);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_emergency).setOnClickListener(this);
		findViewById(R.id.iv_qa).setOnClickListener(this);
		findViewById(R.id.iv_send).setOnClickListener(this);
		findViewById(R.id.iv_mic).setOnClickListener(this);
		
		((TextView)findViewById(R.id.tv_user1)).setText(getIntent().getStringExtra("name"));
		((TextView)findViewById(R.id.tv_user2)).setText(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("first_name_PATIENT"));
		((TextView)findViewById(R.id.tv_title)).setText(getIntent().getExtras().getString("name"));
		
		applyFonts();

		// Three 500 ms frames with one-shot off give a 1.5 second blinking cycle that repeats for
		// as long as the view is shown.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);

		ImageView imageAnim = (ImageView) findViewById(R.id.iv_emergency);
		imageAnim.setBackgroundDrawable(animation);
		animation.start();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// The fetch and read-status calls read groupId from the intent extra, not from the static
		// field, so it does not matter that the field is set only afterwards.
		getMessages();
		updateNotificationReadStatus();
		groupId = getIntent().getStringExtra("groupId");
		checkKeyBoardOpen();
		// First poll comes five seconds after creation, so this initial getMessages call is what
		// fills the list on open.
		startTimer();
		googleAnalytic("Chat One to One");
	}
	
	/**
	 * Sends one analytics event under the fixed "Patient" category and screen name, and only while
	 * the global analytics flag is on.
	 */
	public void googleAnalytic(String action) {
		if(MyConstant.sIsGoogleAnalyticsWorking) {
			Tracker t = ((ObviVioApplication) getApplication()).getTracker();
			t.setScreenName("android_pt_one_to_one_chat");
			t.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
		}
	}
	
	/**
	 * Schedules a fixed-rate poll: 5000 ms initial delay, then every 5000 ms, on the Timer's own
	 * background thread.
	 */
	public void startTimer() {
		Timer t = new Timer();
		pollTimer = t;
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(ChatScreen.this != null) {
					// TimerTask runs off the main thread, while the poll touches views and starts
					// network tasks, so the work is posted to the UI thread.
					ChatScreen.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getMessages1();
							updateNotificationReadStatus();
						}
					});
				}
			}
		}, 5000, 5000);
	}
	
	/**
	 * Watches layout changes on the root view to detect the soft keyboard and keep the newest
	 * message visible above it.
	 */
	public void checkKeyBoardOpen() {
		final View activityRootView =findViewById(R.id.main_layout);
		try {
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					try {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						
						// Root height minus visible frame height is the space taken by the
						// keyboard; e.g. root 1920 px with visible frame 0..1100 gives 820, above
						// 100, so it counts as open.
						int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
						if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
							// Posting the scroll to a later loop pass lets the list finish
							// resizing before setSelection jumps to the last row; with zero or one
							// item nothing is scrolled.
							new Handler().postDelayed(new Runnable() {
					            public void run() {
					                if(listOfBean != null && listOfBean.size() > 1)
					                	((ListView)findViewById(R.id.lv_chatlist)).setSelection(listOfBean.size() - 1);
					            }
					        }, 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes messages and read status on every return to the screen, then forces the app locale
	 * before the superclass call.
	 */
	@Override
	protected void onResume() {
		getMessages1();
		updateNotificationReadStatus();
		// Preference "LANG" equal to "hi" (any case) selects Hindi; any other value selects
		// English. Strings loaded after this use the chosen locale.
		if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		super.onResume();
	}
	
	/**
	 * Clears the shared group id and stops polling, so no further timer tick runs against the
	 * destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		groupId = "";
		if (pollTimer != null)
			pollTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Applies the regular typeface to the title, both user labels and the message input.
	 */
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_user1), getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_user2), getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search), getAssets());
	}

	/**
	 * Dispatches the header, send, microphone, emergency and Q&A buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Hides the keyboard, if a view has focus, before closing so it does not stay up
				// over the previous screen.
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
				break;
				
			// RESULT_OK tells the caller to unwind as well, which is the same signal this screen's
			// own onActivityResult acts on from its children.
			case R.id.iv_home:
				setResult(Activity.RESULT_OK);
				finish();
				break;
				
			case R.id.iv_send:
				// Whitespace-only input is rejected with a toast; otherwise the keyboard is hidden
				// and sendMessages re-reads and trims the same field.
				if(((EditText)findViewById(R.id.et_search)).getText().toString().trim().length() > 0) {
					View view2 = getCurrentFocus();
					if (view2 != null) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(view2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					sendMessages();
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.please_enter_message), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.iv_mic:
				// Asks the platform recognizer for free-form speech in the current default
				// language; the text comes back in onActivityResult under REQ_CODE_SPEECH_INPUT.
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
				try {
					// Devices without a speech recognizer throw ActivityNotFoundException, which
					// is turned into a toast instead of a crash.
					startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
				}
				catch (ActivityNotFoundException a) {
					Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.iv_emergency:
				// Request code 1 is used for both emergency and Q&A, so any RESULT_OK from them
				// falls into the finishing branch of onActivityResult.
				Intent intent1 = new Intent(this, MenuClickActivity.class);
				intent1.putExtra("page", "emergency");
				startActivityForResult(intent1, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
				
			case R.id.iv_qa:
				Intent intent2 = new Intent(this, QA.class);
				intent2.putExtra("page", "qa");
				startActivityForResult(intent2, 1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				break;
		}
	}

	/**
	 * Speech results are appended to the input; any other OK result is passed up and this screen
	 * closes, chaining a "go home" through the activity stack.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && null != data && requestCode == REQ_CODE_SPEECH_INPUT) {
			ArrayList<String> result = data.getStringArrayListExtra( RecognizerIntent.EXTRA_RESULTS);
			
			// Keeps exactly one space between old and new text: "hello" plus "world" gives "hello
			// world", and "hello " plus "world" also gives "hello world". The cursor then moves to
			// the end.
			if(((EditText)findViewById(R.id.et_search)).getText().toString().length() > 0) {
				if(((EditText)findViewById(R.id.et_search)).getText().toString().charAt(((EditText)findViewById(R.id.et_search)).getText().toString().length() - 1) == ' ')
					((EditText)findViewById(R.id.et_search)).setText(((EditText)findViewById(R.id.et_search)).getText().toString()  + result.get(0));
				else
					((EditText)findViewById(R.id.et_search)).setText(((EditText)findViewById(R.id.et_search)).getText().toString() + " " + result.get(0));
			}
			else
				((EditText)findViewById(R.id.et_search)).setText(((EditText)findViewById(R.id.et_search)).getText().toString() + result.get(0));
			
			((EditText)findViewById(R.id.et_search)).setSelection(((EditText)findViewById(R.id.et_search)).getText().toString().length());
		}
		else if (resultCode == Activity.RESULT_OK) {
			// Reached when a child started with request code 1 returns OK, so the result is
			// forwarded to this screen's own caller.
			setResult(Activity.RESULT_OK);
			finish();	
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Full fetch of the group's messages; the response comes back to getServerResponse under
	 * requestKey "getMessages".
	 */
	public void getMessages() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatScreen.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("getMessages");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as getMessages except setLoader(false); used by polling and onResume so
	 * repeated refreshes run with the loader turned off.
	 */
	public void getMessages1() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatScreen.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(false);
			rBean.setMethodName("getMessages");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the trimmed input as a patient message to the group, with fixed type fields and zero
	 * toId and conversationId; success returns under requestKey "sendMessages".
	 */
	public void sendMessages() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatScreen.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("sendMessages");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
			reqEntity.addPart("fromType", new StringBody("patient"));
			reqEntity.addPart("messageType", new StringBody("group"));
			reqEntity.addPart("toType", new StringBody("group"));
			reqEntity.addPart("toId", new StringBody("0"));
			reqEntity.addPart("conversationId", new StringBody("0"));
			// Only the message part sets UTF-8 explicitly, so non-ASCII text such as Hindi input
			// is encoded correctly; the other parts carry fixed or id values.
			reqEntity.addPart("message", new StringBody(((EditText)findViewById(R.id.et_search)).getText().toString().trim(), Charset.forName("UTF-8")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles every server reply. A SUCCESS status is dispatched by requestKey; anything else
	 * shows the server's message or, for a null response, a network-error toast.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if(responseData.getString("requestKey").equalsIgnoreCase("getMessages")) {
					// Replaced before parsing, so an empty or null response array leaves an empty
					// list while the adapter, if already attached, is not notified.
					listOfBean = new ArrayList<GroupDetails>();
					if(!responseData.isNull("response")) {
						JSONArray array = responseData.getJSONArray("response");
						if(array != null && array.length() > 0) {
							for(int i = 0; i < array.length(); i++) {
								GroupDetails gr = new GroupDetails();
								JSONObject obj = array.getJSONObject(i).getJSONObject("ChatMessage");
								
								// A message is kept if it is addressed to the patient's user id,
								// sent by that user id, or sent by a doctor with to_id "0"; all
								// other entries are skipped. The three branches fill the item
								// identically.
								if(obj.getString("to_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT"))) {
									if(!obj.isNull("message"))
										gr.message = obj.getString("message");
									if(!obj.isNull("id"))
										gr.id = obj.getString("id");
									if(!obj.isNull("to_type"))
										gr.to_type = obj.getString("to_type");
									if(!obj.isNull("to_id"))
										gr.to_id = obj.getString("to_id");
									if(!obj.isNull("from_id"))
										gr.from_id = obj.getString("from_id");
									// A row is drawn on the right as "Me" only when both the
									// sender id matches the patient and the sender type is
									// "patient".
									if(obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT")) && obj.getString("from_type").equalsIgnoreCase("patient"))
										gr.outgoing = true;
									if(!obj.isNull("created"))
										gr.time = obj.getString("created");
									if(!obj.isNull("name"))
										gr.name = obj.getString("name");
									listOfBean.add(gr);
								}
								else if(obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT"))) {
									if(!obj.isNull("message"))
										gr.message = obj.getString("message");
									if(!obj.isNull("id"))
										gr.id = obj.getString("id");
									if(!obj.isNull("to_type"))
										gr.to_type = obj.getString("to_type");
									if(!obj.isNull("to_id"))
										gr.to_id = obj.getString("to_id");
									if(!obj.isNull("from_id"))
										gr.from_id = obj.getString("from_id");
									if(obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT")) && obj.getString("from_type").equalsIgnoreCase("patient"))
										gr.outgoing = true;
									if(!obj.isNull("created"))
										gr.time = obj.getString("created");
									if(!obj.isNull("name"))
										gr.name = obj.getString("name");
									listOfBean.add(gr);
								}
								else if(obj.getString("to_id").equalsIgnoreCase("0") && obj.getString("from_type").equalsIgnoreCase("doctor")) {
									if(!obj.isNull("message"))
										gr.message = obj.getString("message");
									if(!obj.isNull("id"))
										gr.id = obj.getString("id");
									if(!obj.isNull("to_type"))
										gr.to_type = obj.getString("to_type");
									if(!obj.isNull("to_id"))
										gr.to_id = obj.getString("to_id");
									if(!obj.isNull("from_id"))
										gr.from_id = obj.getString("from_id");
									if(obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT")) && obj.getString("from_type").equalsIgnoreCase("patient"))
										gr.outgoing = true;
									if(!obj.isNull("created"))
										gr.time = obj.getString("created");
									if(!obj.isNull("name"))
										gr.name = obj.getString("name");
									listOfBean.add(gr);
								}
							}
							
							// The adapter reads listOfBean by field, so after replacing the list a
							// notify is enough to redraw with the new contents.
							if(adapter == null) {
								adapter = new FlirtAdapter(ChatScreen.this);
								((ListView)findViewById(R.id.lv_chatlist)).setAdapter(adapter);
							}
							else
								adapter.notifyDataSetChanged();
							
							// Jumps to the newest message after each refresh, only when there are
							// at least two rows.
							if(listOfBean != null && listOfBean.size() > 1)
								((ListView)findViewById(R.id.lv_chatlist)).setSelection(listOfBean.size() - 1);
						}
					}
				}
				else if(responseData.getString("requestKey").equalsIgnoreCase("sendMessages")) {
					((EditText)findViewById(R.id.et_search)).setText("");
					// After a successful send the input is cleared and the full list is fetched
					// again, so the new message appears without waiting for the next poll.
					getMessages();
				}
				
			}
			else {
				// A response without SUCCESS shows its "message" field in a dialog. If "message"
				// is absent, getString throws and the exception is only logged.
				if(responseData != null)
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a cancellable dialog with a single OK button that just dismisses it.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatScreen.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Row view holder stored in each row's tag, so recycled rows skip the findViewById lookups. It
	 * holds views for both the outgoing and the incoming bubble.
	 */
	static class ViewCache {
		public final TextView tvText;
		public final TextView tvTextIn;
		public final RelativeLayout rlIncoming;
		public final RelativeLayout rlOutgoing;
		public final TextView tvName;
		public final TextView tvNameIn;
		public final TextView tvTime;
		public final TextView tvTimeIn;
		public final ImageView ivImage;
		public final ImageView ivImageIn;
		
		public ViewCache(View base) {
			tvText = (TextView) base.findViewById(R.id.tv_text);
			tvTextIn = (TextView) base.findViewById(R.id.tv_text_in);
			rlIncoming = (RelativeLayout) base.findViewById(R.id.rl_incoming);
			rlOutgoing = (RelativeLayout) base.findViewById(R.id.rl_out_going);
			tvName = (TextView) base.findViewById(R.id.tv_name);
			tvNameIn = (TextView) base.findViewById(R.id.tv_name_in);
			tvTime = (TextView) base.findViewById(R.id.tv_time);
			tvTimeIn = (TextView) base.findViewById(R.id.tv_time_in);
			ivImage = (ImageView) base.findViewById(R.id.iv_image);
			ivImageIn = (ImageView) base.findViewById(R.id.iv_image);
		}
	}

	/**
	 * Adapter over listOfBean; each row inflates flirt_item and shows either its outgoing or its
	 * incoming half.
	 */
	public class FlirtAdapter extends BaseAdapter {
		private Activity ctx;

		public FlirtAdapter(Activity loginScreen) {
			ctx = loginScreen;
		}

		@Override
		public int getCount() {
			// Reads the activity's current list, so the count follows whatever list
			// getServerResponse last assigned.
			return listOfBean.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row view and its cached holder when given one. Each call resets visibility,
		 * text, time and long-click listener, because a recycled row may have shown a message from
		 * the other side.
		 */
		@Override
		public View getView(final int position, View inflated, ViewGroup parent) {

			View view = inflated;
			final ViewCache cache;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.flirt_item, null);
				cache = new ViewCache(view);
				view.setTag(cache);
			}
			else {
				cache = (ViewCache) view.getTag();
			}

			// A recycled view without a holder tag makes this method return null instead of a row.
			if (null == cache) {
				view = null;
			}
			else {
				UtilFunction.TypeFaceRegular((cache.tvText), getAssets());
				UtilFunction.TypeFaceRegular((cache.tvTextIn), getAssets());
				UtilFunction.TypeFaceBold((cache.tvName), getAssets());
				UtilFunction.TypeFaceBold((cache.tvNameIn), getAssets());
				UtilFunction.TypeFaceRegular((cache.tvTime), getAssets());
				UtilFunction.TypeFaceRegular((cache.tvTimeIn), getAssets());

				// Outgoing messages show the right-hand layout labeled "Me"; incoming ones show
				// the left-hand layout with the sender's name.
				if (listOfBean.get(position).outgoing) {
					cache.rlOutgoing.setVisibility(View.VISIBLE);
					cache.rlIncoming.setVisibility(View.GONE);
					cache.tvText.setText(listOfBean.get(position).message);
					cache.tvName.setText("Me");
					long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).time, "yyyy-MM-dd HH:mm:ss");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(time);
					String hour = "";
					String minute = "";
					String date = "";
					String month = "";
					String year = "";
					
					// Zero-pads the hour to two digits, e.g. 9 becomes "09" and 0 becomes "00";
					// the minute below follows the same rule.
					if (cal.get(Calendar.HOUR_OF_DAY) > 9)
						hour = "" + cal.get(Calendar.HOUR_OF_DAY);
					else if (cal.get(Calendar.HOUR_OF_DAY) == 0)
						hour = "00";
					else
						hour = "0" + cal.get(Calendar.HOUR_OF_DAY);

					if (cal.get(Calendar.MINUTE) > 9)
						minute = "" + cal.get(Calendar.MINUTE);
					else if (cal.get(Calendar.MINUTE) == 0)
						minute = "00";
					else
						minute = "0" + cal.get(Calendar.MINUTE);

					if (cal.get(Calendar.DATE) > 9)
						date = "" + cal.get(Calendar.DATE);
					else
						date = "0" + cal.get(Calendar.DATE);

					// Calendar.MONTH counts from 0, so 1 is added: MONTH 8 gives "09", while MONTH
					// 9 takes the first branch and gives "10".
					if (cal.get(Calendar.MONTH) > 8)
						month = "" + (cal.get(Calendar.MONTH) + 1);
					else
						month = "0" + (cal.get(Calendar.MONTH) + 1);

					year = "" + (cal.get(Calendar.YEAR));
					// Produces day-month-year, three spaces, then hour:minute in local time; e.g.
					// day 5, MONTH 2, hour 9, minute 7 gives "05-03-<year>   09:07".
					cache.tvTime.setText(date + "-" + month + "-" + year + "   " + hour + ":" + minute);
					
					// A long press copies the bubble's text to the clipboard as plain text and
					// confirms with a toast; returning true consumes the press.
					cache.tvText.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData cData = ClipData.newPlainText("text", cache.tvText.getText());
							cManager.setPrimaryClip(cData);
							Toast.makeText(getApplicationContext(), getString(R.string.message_copied), Toast.LENGTH_SHORT).show();
							return true;
						}
					});
				}
				else {
					// Incoming branch mirrors the outgoing one, writing to the "In" views and
					// using the stored name instead of "Me".
					cache.rlOutgoing.setVisibility(View.GONE);
					cache.rlIncoming.setVisibility(View.VISIBLE);
					cache.tvTextIn.setText(listOfBean.get(position).message);
					cache.tvNameIn.setText(listOfBean.get(position).name);
					long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).time, "yyyy-MM-dd HH:mm:ss");
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(time);
					String hour = "";
					String minute = "";
					String date = "";
					String month = "";
					String year = "";
					if (cal.get(Calendar.HOUR_OF_DAY) > 9)
						hour = "" + cal.get(Calendar.HOUR_OF_DAY);
					else if (cal.get(Calendar.HOUR_OF_DAY) == 0)
						hour = "00";
					else
						hour = "0" + cal.get(Calendar.HOUR_OF_DAY);

					if (cal.get(Calendar.MINUTE) > 9)
						minute = "" + cal.get(Calendar.MINUTE);
					else if (cal.get(Calendar.MINUTE) == 0)
						minute = "00";
					else
						minute = "0" + cal.get(Calendar.MINUTE);

					if (cal.get(Calendar.DATE) > 9)
						date = "" + cal.get(Calendar.DATE);
					else
						date = "0" + cal.get(Calendar.DATE);

					if (cal.get(Calendar.MONTH) > 8)
						month = "" + (cal.get(Calendar.MONTH) + 1);
					else
						month = "0" + (cal.get(Calendar.MONTH) + 1);

					year = "" + (cal.get(Calendar.YEAR));
					cache.tvTimeIn.setText(date + "-" + month + "-" + year + "   " + hour + ":" + minute);
					
					cache.tvTextIn.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData cData = ClipData.newPlainText("text", cache.tvTextIn.getText());
							cManager.setPrimaryClip(cData);
							Toast.makeText(getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
							return true;
						}
					});
				}
			}
			return view;
		}
	}

	/**
	 * Tells the server that chat notifications from the doctor side to this patient in this group
	 * are read. It runs with the loader off on create, on resume and on each poll.
	 */
	public void updateNotificationReadStatus() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(ChatScreen.this);
			rBean.setPatientUrl(true);
			rBean.setLoader(false);
			rBean.setMethodName("updateNotificationReadStatus");
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
			reqEntity.addPart("type", new StringBody("chat"));
			reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
			reqEntity.addPart("toType", new StringBody("patient"));
			reqEntity.addPart("fromType", new StringBody("doctor"));
			reqEntity.addPart("toId", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id_PATIENT")));
			// The intent's "toId" extra, i.e. the chat partner, is sent as the sender whose
			// notifications are being cleared.
			reqEntity.addPart("fromId", new StringBody(getIntent().getStringExtra("toId")));
			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One parsed chat message as shown by the adapter. String fields stay null when the matching
	 * JSON value is null.
	 */
	public class GroupDetails {
		/**
		 * False unless getServerResponse finds the patient's own id and type "patient" as the
		 * sender.
		 */
		public boolean outgoing = false;
		public String from_id;
		public String to_id;
		public String to_type;
		public String message;
		public String id;
		public String time;
		public String name;
	}
}
