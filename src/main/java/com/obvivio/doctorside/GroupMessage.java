/*
 * Shows one chat thread, chosen by Intent extras, and lets the signed-in doctor send typed or
 * dictated messages. Each server call builds a multipart form holding the stored token and passes
 * it, with a RequestBean naming the request, to a NetworkHandler. getServerResponse takes a reply
 * and uses its requestKey to tell a message list from a send confirmation. A message-list reply
 * rebuilds listOfBean from scratch, keeping only messages that match the current chat, and the
 * inner adapter reads that field directly to draw incoming and outgoing rows. A Timer fetches
 * messages and marks them read every five seconds; onPause stops it and onResume starts a new one.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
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

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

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

/************************************************************************************************************************************
 *
 * Module - Chat Module
 *
 * Brief       : This module is responsible for  chat between user
 *
 * @category   :Doctor App package.
 *
 ************************************************************************************************************************************/

public class GroupMessage extends Activity implements View.OnClickListener
{
    /**
     * Rows the adapter draws. Null until the first message-list reply, then replaced by a new list
     * on every such reply. The adapter reads this field on each call, so swapping the list and
     * notifying is enough to show new data.
     */
    private ArrayList<GroupDetails> listOfBean;
    /**
     * Created on the first reply that holds at least one message and reused afterwards; later
     * replies only call notifyDataSetChanged on it.
     */
    private FlirtAdapter adapter;
    /**
     * Request code sent with the speech-recognition intent and matched in onActivityResult to pick
     * up the dictated text.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /*Timer to refresh messages*/
    private Timer refreshTimer;

    /*Contains Group Id */
    public static String groupId = "";

    /**
     * Binds the header buttons and fills both name labels, then loads messages, marks them read,
     * stores the group id, adds the keyboard listener and starts polling. refreshTimer is set when
     * this returns, so the onResume that follows does not start a second timer, though it still
     * sends one more fetch and one more read-status update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.patient_group_chat_screen);


        // All three clicks go to onClick, which tells them apart by view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_send).setOnClickListener(this);
        findViewById(R.id.iv_mic).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_user1)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_user2)).setText(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("first_name"));
        // Only changes typefaces, so it can run before or after the labels get their text.
        applyFonts();
        /* Call getMessages API to retrieve messages*/
        getMessages();
        /* Call updateNotificationReadStatus API to update status of message to 'read'*/
        updateNotificationReadStatus();
        /* Store groupId in static variable*/
        groupId = getIntent().getStringExtra("groupId");
        // The layout listener added here is not removed anywhere in this class, so it runs on
        // every later layout pass of the screen.
        checkKeyBoardOpen();
        /* Start timer to refresh message*/
        startTimer();
    }

    /**
     * <p> This method is used to refresh messages every 5 seconds
     *
     * @return void
     */
    public void startTimer()
    {
        // A new Timer on each call. onCreate calls this once, and onResume calls it only while
        // refreshTimer is null, so only one polling timer is active at a time.
        refreshTimer = new Timer();
        // The first run comes after 5000 ms and then every 5000 ms. The screen is not polled at
        // once by the timer; the first load comes from onCreate and onResume.
        refreshTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask.run executes on the Timer's own background thread. The work is posted
                // to the main thread so these requests start from the same thread as every other
                // call to them in this activity.
                if (GroupMessage.this != null)
                    runOnUiThread(new Runnable()
                    {
                        // Uses getMessages1, which sets setLoader(false), for the repeated fetch,
                        // unlike the single getMessages call in onCreate.
                        @Override
                        public void run()
                        {
                            /* Call getMessages API to retrieve messages every 5 seconds*/
                            getMessages1();
                            /* Call updateNotificationReadStatus API to update status of message to 'read'*/
                            updateNotificationReadStatus();
                        }
                    });
            }
        }, 5000, 5000);
    }

    /**
     * Runs after onCreate on launch and again on each return to the screen. It refreshes at once
     * instead of waiting up to five seconds for the next timer tick.
     */
    @Override
    protected void onResume()
    {
        /* Call getMessages API to retrieve messages*/
        getMessages1();
        /* Call updateNotificationReadStatus API to update status of message to 'read'*/
        updateNotificationReadStatus();
        /* Restart timer if it was stopped in onPause*/
        if (refreshTimer == null)
        {
            // Reached only after onPause has cancelled and cleared the timer, because onCreate
            // leaves the field set.
            startTimer();
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        /* Stop refreshing while the screen is not visible*/
        if (refreshTimer != null)
        {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and onResume
            // builds a new one. The null value is the signal onResume checks.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onPause();
    }

    /**
     * Clears the static group id so it no longer names this chat once the screen is gone, then
     * stops any timer still held. After a normal onPause the field is already null, and the check
     * skips it.
     */
    @Override
    protected void onDestroy()
    {
        /* Reset Group Id*/
        groupId = "";
        // Any exception while stopping the timer is printed and ignored, so super.onDestroy still
        // runs.
        try
        {
            /* Cancel timer*/
            if (refreshTimer != null)
            {
                refreshTimer.cancel();
                // purge removes the cancelled tasks from the timer's queue.
                refreshTimer.purge();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * This method is used to apply Fonts to the views
     */
    private void applyFonts()
    {
        // The same regular typeface goes on the title, both user labels and the input box; the
        // helper is given the AssetManager along with each view.
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_user1)), getAssets());
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_user2)), getAssets());
        UtilFunction.TypeFaceRegular(((EditText) findViewById(R.id.et_search)), getAssets());
    }

    @Override
    public void onClick(View view)
    {
        // Back closes the screen, send posts the typed text, and the mic starts speech input.
        switch (view.getId())
        {
            case R.id.iv_back:
            {
                // hideSoftInputFromWindow needs the focused view's window token; when nothing has
                // focus the hide step is skipped.
                View view1 = this.getCurrentFocus();
                if (view1 != null)
                {
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
            break;

            case R.id.iv_send:
            {
                // Whitespace-only input counts as empty: three spaces trim to length 0 and give
                // the toast instead of a send. sendMessages trims the text again before posting
                // it.
                if (((EditText) findViewById(R.id.et_search)).getText().toString().trim().length() > 0)
                {
                    View view1 = this.getCurrentFocus();
                    if (view1 != null)
                    {
                        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    /* Call the API sendMessages to send messages*/
                    sendMessages();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please enter message", Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case R.id.iv_mic:
            {
                // Free-form recognition in the device's default language, with a prompt string
                // from resources.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
                try
                {
                    // The recognized text comes back in onActivityResult under
                    // REQ_CODE_SPEECH_INPUT.
                    startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
                }
                catch (ActivityNotFoundException e)
                {
                    // Thrown when no app on the device handles speech recognition; a toast is
                    // shown instead.
                    Toast.makeText(getApplicationContext(), getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * <p>This method is used to get messages</p>
     *
     * @return void
     */
    public void getMessages()
    {
        // A browser-compatible multipart form with two text parts: the stored token and the
        // Intent's groupId.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            // The same string getServerResponse compares with the reply's requestKey to choose its
            // message-list branch.
            rBean.setMethodName("getMessages");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            // Reads the group id from the Intent extra, not from the static groupId, which
            // onCreate sets only after this first call.
            reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            // A failure while building the request is printed and logged, and no request is sent;
            // the list keeps whatever it showed before.
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * <p>This method is used to get messages(Similar to getMessages() but without loader, used for call from timer)</p>
     *
     * @return void
     */
    public void getMessages1()
    {
        // Builds the same form as getMessages. The only difference is setLoader(false) on the
        // bean, and it is the variant used by the timer and onResume.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setLoader(false);
            rBean.setMethodName("getMessages");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Scrolls the chat list to the last message when the soft keyboard opens
     */
    public void checkKeyBoardOpen()
    {
        // main_layout must be in the layout set in onCreate. If the lookup returns null, adding
        // the listener throws, and the outer catch prints the exception.
        final View activityRootView = findViewById(R.id.main_layout);

        try
        {
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    try
                    {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Root view height minus the visible frame height is the part of the
                        // window hidden from view, for example by the soft keyboard. With a
                        // 1920-pixel root and a frame from 0 to 1100, heightDiff is 820, above the
                        // 100 threshold, so the list is scrolled.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        // The threshold is in raw pixels, so it covers a different physical size
                        // on each screen density.
                        if (heightDiff > 100)
                        {
                            // Posting, even with a 1 ms delay, makes the selection run after the
                            // current layout pass instead of inside it.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // With zero or one message nothing is scrolled. Otherwise the
                                    // last row is selected, which brings it into view above the
                                    // keyboard.
                                    if (listOfBean != null && listOfBean.size() > 1)
                                    {
                                        ((ListView) findViewById(R.id.lv_chatlist)).setSelection(listOfBean.size() - 1);
                                    }
                                }
                            }, 1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }


    /**
     *<p> This Method is used to send the typed message
     *
     */
    public void sendMessages()
    {
        // Form parts: token, group id, sender and message types, recipient type and id, a fixed
        // conversation id and the trimmed message text.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("sendMessages");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
            reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
            // The sender type is always sent as doctor.
            reqEntity.addPart("fromType", new StringBody("doctor"));
            // messageType copies the Intent's type extra, the same extra getServerResponse checks
            // for group.
            reqEntity.addPart("messageType", new StringBody(getIntent().getStringExtra("type")));
            // to_type is lowercased. If that extra is absent, toLowerCase throws, the catch below
            // logs it, and nothing is sent.
            reqEntity.addPart("toType", new StringBody(getIntent().getStringExtra("to_type").toLowerCase()));
            reqEntity.addPart("toId", new StringBody(getIntent().getStringExtra("toId")));
            // conversationId is always sent as the string 0.
            reqEntity.addPart("conversationId", new StringBody("0"));
            // Sends the trimmed input. The box is cleared only when a successful sendMessages
            // reply comes back, so a failed send keeps the text for another try.
            reqEntity.addPart("message", new StringBody(((EditText) findViewById(R.id.et_search)).getText().toString().trim()));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /* Method called after the Network Request
    *@param JSONObject containing the response
    * **/
    public void getServerResponse(JSONObject responseData)
    {
        // A null reply gives a Network Error toast, and a non-success reply gives a dialog with
        // its message. A success reply goes to one of two branches chosen by requestKey; any other
        // key falls through with no effect.
        try
        {
	        /*Checking whether the response is successful*/
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
            {
		        /* Retrieving the Response Key*/
                if (responseData.getString("requestKey").equalsIgnoreCase("getMessages"))
                {
                    // A new list on every reply means rows never pile up across polls; the screen
                    // mirrors the latest list the server sent.
                    listOfBean = new ArrayList<>();
                    // A missing or null response leaves the new list empty, and the
                    // notifyDataSetChanged after this block then clears any rows already shown.
                    if (!responseData.isNull("response"))
                    {
                        JSONArray array = responseData.getJSONArray("response");
                        if (array != null && array.length() > 0)
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                GroupDetails gr = new GroupDetails();
                                // Each element wraps its fields in a ChatMessage object. An
                                // element without one throws JSONException, which ends the loop
                                // and is caught at the end of the method.
                                JSONObject obj = array.getJSONObject(i).getJSONObject("ChatMessage");

                                // In group mode only messages this user sent as doctor with
                                // message_type group are kept. Because they pass the same id and
                                // type test used below, every kept row is drawn as outgoing.
                                if (getIntent().getStringExtra("type").equalsIgnoreCase("group"))
                                {
                                    if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id"))
                                            && obj.getString("from_type").equalsIgnoreCase("doctor") && obj.getString("message_type").equalsIgnoreCase("group"))
                                    {
                                        if (!obj.isNull("message"))
                                        {
                                            gr.message = obj.getString("message");
                                        }
                                        if (!obj.isNull("id"))
                                            gr.id = obj.getString("id");
                                        if (!obj.isNull("to_type"))
                                            gr.to_type = obj.getString("to_type");
                                        if (!obj.isNull("to_id"))
                                            gr.to_id = obj.getString("to_id");
                                        if (!obj.isNull("from_id"))
                                            gr.from_id = obj.getString("from_id");
                                        if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")) && obj.getString("from_type").equalsIgnoreCase("doctor"))
                                        {
                                            gr.outgoing = true;
                                        }
                                        if (!obj.isNull("created"))
                                            gr.time = obj.getString("created");
                                        if (!obj.isNull("name"))
                                            gr.name = obj.getString("name");
                                        listOfBean.add(gr);
                                    }
                                }
                                else
                                {
                                    // Direct mode keeps four kinds of message, tested in order:
                                    // sent by this user to toId, sent by toId to this user, group
                                    // messages with to_id 0 from a non-patient, and anything from
                                    // a patient whose id equals toId. Others are dropped. With
                                    // user_id 12 and toId 34, a message from 12 to 34 hits the
                                    // first test, and one from 34 to 12 the second.
                                    if (obj.getString("to_id").equalsIgnoreCase(getIntent().getStringExtra("toId")) && obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")))
                                    {
                                        if (!obj.isNull("message"))
                                        {
                                            gr.message = obj.getString("message");
                                        }
                                        if (!obj.isNull("id"))
                                            gr.id = obj.getString("id");
                                        if (!obj.isNull("to_type"))
                                            gr.to_type = obj.getString("to_type");
                                        if (!obj.isNull("to_id"))
                                            gr.to_id = obj.getString("to_id");
                                        if (!obj.isNull("from_id"))
                                            gr.from_id = obj.getString("from_id");
                                        // outgoing needs both this user's id and the doctor sender
                                        // type, so a message from a patient whose id equals the
                                        // user's id is drawn as incoming.
                                        if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")) && obj.getString("from_type").equalsIgnoreCase("doctor"))
                                        {
                                            gr.outgoing = true;
                                        }
                                        if (!obj.isNull("created"))
                                            gr.time = obj.getString("created");
                                        if (!obj.isNull("name"))
                                            gr.name = obj.getString("name");
                                        listOfBean.add(gr);
                                    }
                                    else if (obj.getString("to_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id"))
                                            && obj.getString("from_id").equalsIgnoreCase(getIntent().getStringExtra("toId")))
                                    {
                                        if (!obj.isNull("message"))
                                        {
                                            gr.message = obj.getString("message");
                                        }
                                        if (!obj.isNull("id"))
                                            gr.id = obj.getString("id");
                                        if (!obj.isNull("to_type"))
                                            gr.to_type = obj.getString("to_type");
                                        if (!obj.isNull("to_id"))
                                            gr.to_id = obj.getString("to_id");
                                        if (!obj.isNull("from_id"))
                                            gr.from_id = obj.getString("from_id");
                                        if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")) && obj.getString("from_type").equalsIgnoreCase("doctor"))
                                        {
                                            gr.outgoing = true;
                                        }
                                        if (!obj.isNull("created"))
                                            gr.time = obj.getString("created");
                                        if (!obj.isNull("name"))
                                            gr.name = obj.getString("name");
                                        listOfBean.add(gr);
                                    }
                                    else if (obj.getString("to_id").equalsIgnoreCase("0") && obj.getString("message_type").equalsIgnoreCase("group") && !obj.getString("from_type").equalsIgnoreCase("patient"))
                                    {
                                        // Matches a to_id of the string 0 and a group
                                        // message_type. Because from_type must not be patient, a
                                        // patient's message reaches the list only through the next
                                        // branch, and only when that patient is toId.
                                        if (!obj.isNull("message"))
                                        {
                                            gr.message = obj.getString("message");
                                        }
                                        if (!obj.isNull("id"))
                                            gr.id = obj.getString("id");
                                        if (!obj.isNull("to_type"))
                                            gr.to_type = obj.getString("to_type");
                                        if (!obj.isNull("to_id"))
                                            gr.to_id = obj.getString("to_id");
                                        if (!obj.isNull("from_id"))
                                            gr.from_id = obj.getString("from_id");
                                        if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")) && obj.getString("from_type").equalsIgnoreCase("doctor"))
                                        {
                                            gr.outgoing = true;
                                        }
                                        if (!obj.isNull("created"))
                                            gr.time = obj.getString("created");
                                        if (!obj.isNull("name"))
                                            gr.name = obj.getString("name");
                                        listOfBean.add(gr);
                                    }
                                    else if (obj.getString("from_type").equalsIgnoreCase("patient") && obj.getString("from_id").equalsIgnoreCase(getIntent().getStringExtra("toId")))
                                    {
                                        // This test ignores to_id, so every message from the
                                        // patient named by toId is shown.
                                        if (!obj.isNull("message"))
                                        {
                                            gr.message = obj.getString("message");
                                        }
                                        if (!obj.isNull("id"))
                                            gr.id = obj.getString("id");
                                        if (!obj.isNull("to_type"))
                                            gr.to_type = obj.getString("to_type");
                                        if (!obj.isNull("to_id"))
                                            gr.to_id = obj.getString("to_id");
                                        if (!obj.isNull("from_id"))
                                            gr.from_id = obj.getString("from_id");
                                        if (obj.getString("from_id").equalsIgnoreCase(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("user_id")) && obj.getString("from_type").equalsIgnoreCase("doctor"))
                                        {
                                            gr.outgoing = true;
                                        }
                                        if (!obj.isNull("created"))
                                            gr.time = obj.getString("created");
                                        if (!obj.isNull("name"))
                                            gr.name = obj.getString("name");
                                        listOfBean.add(gr);
                                    }
                                }

                            }

                            // The adapter is created lazily, after the loop has filled listOfBean,
                            // because getCount reads that list. When the first reply is empty, no
                            // adapter exists yet and the list stays blank.
                            if (adapter == null)
                            {
                                adapter = new FlirtAdapter(this);
                                ((ListView) findViewById(R.id.lv_chatlist)).setAdapter(adapter);
                            }
                            else
                            {
                                adapter.notifyDataSetChanged();
                            }
                            // Jumps to the last row on every refresh, timer polls included,
                            // whenever more than one message is shown.
                            if (listOfBean != null && listOfBean.size() > 1)
                            {
                                ((ListView) findViewById(R.id.lv_chatlist)).setSelection(listOfBean.size() - 1);
                            }
                        }
                    }
                    // Also reached for empty replies, so a list that shrank to nothing is redrawn
                    // as empty. On the non-empty path this repeats the notify above.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (responseData.getString("requestKey").equalsIgnoreCase("sendMessages"))
                {
                    ((EditText) findViewById(R.id.et_search)).setText("");
                    // Reloads at once so the sent message shows without waiting for the next timer
                    // tick; this uses getMessages, not the setLoader(false) variant.
                    getMessages();
                }
            }
            else if (responseData != null)
            {
                // getString throws when the reply has no message key. The JSONException catch then
                // prints it, and no dialog appears.
                showFailureDialog(responseData.getString("message"));
            }
            else
            {
                // A null responseData is treated as a network failure.
                Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show failure dailog for any particular message
     *
     * @param message : String containing message.
     */
    public void showFailureDialog(String message)
    {
        // Cancelable, so the back key closes it as well as the OK button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

    /**
     * <p>This method is used to update status for already viewed messages
     * @return void
     */
    public void updateNotificationReadStatus()
    {
        // Sends chat read-status for messages from the contact to this doctor. toId is the
        // signed-in user's own id and fromId is the Intent's toId, the reverse of the pair used
        // when sending.
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try
        {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            // Like getMessages1, it sets setLoader(false), and the timer calls it every five
            // seconds.
            rBean.setLoader(false);
            rBean.setMethodName("updateNotificationReadStatus");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(
                    getApplicationContext()).getString("Token")));
            // The type is fixed as chat and the direction as patient to doctor, whatever the
            // Intent's to_type is.
            reqEntity.addPart("type", new StringBody("chat"));
            reqEntity.addPart("toType", new StringBody("doctor"));
            reqEntity.addPart("fromType", new StringBody("patient"));
            reqEntity.addPart("groupId", new StringBody(getIntent().getStringExtra("groupId")));
            reqEntity.addPart("toId", new StringBody(SharedPreferenceWriter.getInstance(
                    getApplicationContext()).getString("user_id")));
            reqEntity.addPart("fromId", new StringBody(getIntent().getStringExtra("toId")));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Inner class, so it reads the activity's listOfBean and assets directly. It is created only
     * after listOfBean holds a list.
     */
    public class FlirtAdapter extends BaseAdapter
    {
        /**
         * Used only to get the layout inflater.
         */
        private Activity ctx;

        public FlirtAdapter(Activity loginScreen)
        {
            this.ctx = loginScreen;
        }

        @Override
        public int getCount()
        {
            // Reads the field on each call, so the count follows the newest list after
            // notifyDataSetChanged.
            return listOfBean.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            // The position is the row id, so an id names a slot, not a particular message, across
            // refreshes.
            return i;
        }

        @Override
        public View getView(final int i, View rowView, ViewGroup viewGroup)
        {
            final ViewCache viewCache;
            // A recycled row carries its ViewCache in its tag, so the findViewById lookups run
            // once per inflated row.
            if (rowView == null)
            {
                LayoutInflater inflater =
                        (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.flirt_item, null);
                viewCache = new ViewCache(rowView);
                rowView.setTag(viewCache);
            }
            else
            {
                viewCache = (ViewCache) rowView.getTag();
            }

            if (viewCache == null)
            {
                return null;
            }
            else
            {
                // Typefaces are set on every bind, for new and recycled rows alike.
                UtilFunction.TypeFaceRegular(viewCache.tvText, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tvTextIn, getAssets());
                UtilFunction.TypeFaceBold(viewCache.tvName, getAssets());
                UtilFunction.TypeFaceBold(viewCache.tvNameIn, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tvTime, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tvTimeIn, getAssets());

                // Each row holds both an outgoing and an incoming layout, and one of them is made
                // visible. Both visibilities are set each time because a recycled row may last
                // have shown the other kind.
                if (listOfBean.get(i).outgoing)
                {
                    viewCache.rlOutgoing.setVisibility(View.VISIBLE);
                    viewCache.rlIncoming.setVisibility(View.GONE);
                    viewCache.tvText.setText(listOfBean.get(i).message);
                    // Own messages are labelled Me instead of using the name field from the
                    // server.
                    viewCache.tvName.setText("Me");
                    // The created string is parsed with this pattern into a millisecond time,
                    // which feeds the Calendar below.
                    long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(i).time, "yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    String hour;
                    String minute;
                    String date;
                    String month;
                    String year;
                    // Pads the hour to two digits: 7 gives 07, 0 gives 00, and 14 stays 14.
                    if (cal.get(Calendar.HOUR_OF_DAY) > 9)
                    {
                        hour = "" + cal.get(Calendar.HOUR_OF_DAY);
                    }
                    else
                    {
                        if (cal.get(Calendar.HOUR_OF_DAY) == 0)
                        {
                            hour = "00";
                        }
                        else
                        {
                            hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
                        }
                    }
                    // The minute is padded the same way: 5 gives 05, 0 gives 00, and 42 stays 42.
                    if (cal.get(Calendar.MINUTE) > 9)
                    {
                        minute = "" + cal.get(Calendar.MINUTE);
                    }
                    else
                    {
                        if (cal.get(Calendar.MINUTE) == 0)
                        {
                            minute = "00";
                        }
                        else
                        {
                            minute = "0" + cal.get(Calendar.MINUTE);
                        }
                    }

                    // The day of the month is padded: 5 gives 05, and 23 stays 23.
                    if (cal.get(Calendar.DATE) > 9)
                    {
                        date = "" + cal.get(Calendar.DATE);
                    }
                    else
                    {
                        date = "0" + cal.get(Calendar.DATE);
                    }
                    // Calendar.MONTH counts from 0, so 1 is added. Values above 8 already reach
                    // two digits: MONTH 2 prints 03, and MONTH 9 prints 10.
                    if (cal.get(Calendar.MONTH) > 8)
                    {
                        month = "" + (cal.get(Calendar.MONTH) + 1);
                    }
                    else
                    {
                        month = "0" + (cal.get(Calendar.MONTH) + 1);
                    }


                    year = "" + cal.get(Calendar.YEAR);
                    // Day-month-year, three spaces, then 24-hour time. Day 5, MONTH 2, hour 7 and
                    // minute 5 give 05-03-, then the year, then 07:05.
                    viewCache.tvTime.setText(date + "-" + month + "-" + year
                            + "   " + hour + ":" + minute);


                    // A long press copies the bubble's text as a plain-text clip labelled text,
                    // and returning true consumes the press. The listener is replaced on each bind
                    // and reads the text at press time, so a recycled row copies what it shows
                    // now.
                    viewCache.tvText.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View view)
                        {
                            // Copy some text to the Clipboard
                            ClipboardManager cManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData cData = ClipData.newPlainText("text", viewCache.tvText.getText());
                            cManager.setPrimaryClip(cData);
                            Toast.makeText(getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });
                }
                else
                {
                    // Mirror of the outgoing branch using the In views. The sender name comes from
                    // the message's name field and is blank when the reply had none, because
                    // GroupDetails.name starts as an empty string.
                    viewCache.rlOutgoing.setVisibility(View.GONE);
                    viewCache.rlIncoming.setVisibility(View.VISIBLE);
                    viewCache.tvTextIn.setText(listOfBean.get(i).message);
                    viewCache.tvNameIn.setText(listOfBean.get(i).name);
                    // Same parsing and two-digit padding as the outgoing branch, written to the
                    // incoming time view.
                    long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(i).time, "yyyy-MM-dd HH:mm:ss");
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(time);
                    String hour;
                    String minute;
                    String date;
                    String month;
                    String year;
                    if (cal.get(Calendar.HOUR_OF_DAY) > 9)
                    {
                        hour = "" + cal.get(Calendar.HOUR_OF_DAY);
                    }
                    else
                    {
                        if (cal.get(Calendar.HOUR_OF_DAY) == 0)
                        {
                            hour = "00";
                        }
                        else
                        {
                            hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
                        }
                    }
                    if (cal.get(Calendar.MINUTE) > 9)
                    {
                        minute = "" + cal.get(Calendar.MINUTE);
                    }
                    else
                    {
                        if (cal.get(Calendar.MINUTE) == 0)
                        {
                            minute = "00";
                        }
                        else
                        {
                            minute = "0" + cal.get(Calendar.MINUTE);
                        }
                    }

                    if (cal.get(Calendar.DATE) > 9)
                    {
                        date = "" + cal.get(Calendar.DATE);
                    }
                    else
                    {
                        date = "0" + cal.get(Calendar.DATE);
                    }
                    if (cal.get(Calendar.MONTH) > 8)
                    {
                        month = "" + (cal.get(Calendar.MONTH) + 1);
                    }
                    else
                    {
                        month = "0" + (cal.get(Calendar.MONTH) + 1);
                    }


                    year = "" + cal.get(Calendar.YEAR);
                    viewCache.tvTimeIn.setText(date + "-" + month + "-" + year
                            + "   " + hour + ":" + minute);


                    // Copies the incoming bubble's text, in the same way as the outgoing listener.
                    viewCache.tvTextIn.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View view)
                        {
                            // Copy some text to the Clipboard
                            ClipboardManager cManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData cData = ClipData.newPlainText("text", viewCache.tvTextIn.getText());
                            cManager.setPrimaryClip(cData);
                            Toast.makeText(getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });
                }
            }
            return rowView;
        }
    }

    /**
     * Only a successful result with data is handled, and only for the speech request code. Every
     * result still reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && data != null)
        {
            ArrayList<String> result;
            switch (requestCode)
            {
                case REQ_CODE_SPEECH_INPUT:
                {
                    // The recognizer's candidate strings; only the first entry is used.
                    result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Appends to what is already typed. An empty box takes the text as it is.
                    // hello plus world gives hello world, and hello with a trailing space gives
                    // the same result without a double space. The cursor is then moved to the end.
                    if (((EditText) findViewById(R.id.et_search)).getText().toString().length() > 0)
                    {
                        /* Add a space before the recognized text unless the current text already ends with one*/
                        if (((EditText) findViewById(R.id.et_search)).getText().toString().charAt(((EditText) findViewById(R.id.et_search)).getText().toString().length() - 1) == ' ')
                        {
                            ((EditText) findViewById(R.id.et_search)).setText(((EditText) findViewById(R.id.et_search)).getText().toString() + result.get(0));
                        }
                        else
                        {
                            ((EditText) findViewById(R.id.et_search)).setText(((EditText) findViewById(R.id.et_search)).getText().toString() + " " + result.get(0));
                        }
                    }
                    else
                    {
                        ((EditText) findViewById(R.id.et_search)).setText(((EditText) findViewById(R.id.et_search)).getText().toString() + result.get(0));
                    }
                    ((EditText) findViewById(R.id.et_search)).setSelection(((EditText) findViewById(R.id.et_search)).getText().toString().length());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One row's view references, found once when the row is inflated and kept in its tag. A field
     * is null for any id the flirt_item layout does not contain.
     */
    static class ViewCache
    {
        public final TextView tvText;
        public final RelativeLayout rlIncoming;
        public final RelativeLayout rlOutgoing;
        public final TextView tvTextIn;
        public final TextView tvName;
        public final TextView tvNameIn;
        public final TextView tvTime;
        public final TextView tvTimeIn;
        public final ImageView ivImage;
        public final ImageView ivImageIn;

        public ViewCache(View baseView)
        {
            tvText = (TextView) baseView.findViewById(R.id.tv_text);
            tvTextIn = (TextView) baseView.findViewById(R.id.tv_text_in);
            rlIncoming = (RelativeLayout) baseView.findViewById(R.id.rl_incoming);
            rlOutgoing = (RelativeLayout) baseView.findViewById(R.id.rl_out_going);
            tvName = (TextView) baseView.findViewById(R.id.tv_name);
            tvNameIn = (TextView) baseView.findViewById(R.id.tv_name_in);
            tvTime = (TextView) baseView.findViewById(R.id.tv_time);
            tvTimeIn = (TextView) baseView.findViewById(R.id.tv_time_in);
            ivImage = (ImageView) baseView.findViewById(R.id.iv_image);
            ivImageIn = (ImageView) baseView.findViewById(R.id.iv_image_in);
        }
    }

    /**
     * One displayed message. A field stays null when its key is missing or JSON null in the reply;
     * outgoing picks which side of the row is shown, and name defaults to an empty string.
     */
    public class GroupDetails
    {
        public String message;
        public String id;
        public String to_type;
        public String to_id;
        public String from_id;
        public String time;
        public String name = "";
        public boolean outgoing = false;
    }
}
