package com.obvivio.doctorside;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the doctor's unread chat notifications fetched from the server. It refreshes on every
 * resume and whenever a matching CHAT broadcast arrives.
 */
public class ChatNotification extends Activity implements View.OnClickListener {

    private BroadcastReceiver mReceiver;

    public void registerReceiver() {

        // The broadcast action is the class name of the activity on top of the task
        ActivityManager am = (ActivityManager) this
                .getSystemService(Activity.ACTIVITY_SERVICE);
        // Looks at only the top task. get(0) throws if the list is empty; onCreate catches that,
        // and the receiver is then never registered.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        String moduleName = componentInfo.getClassName();

        // The receiver hears only broadcasts whose action equals the class name read above, so
        // senders must use that name as the action.
        IntentFilter intentFilter = new IntentFilter(moduleName);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only a data extra of CHAT (any case) triggers a refresh; other broadcasts on
                // this action are ignored.
                String data = intent.getStringExtra("data");
                if (data.equalsIgnoreCase("CHAT")) {
                    viewUnreadNotificationsBack();

                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                        // The notification id travels in the time extra. If the extra is absent,
                        // id 0 is cancelled.
                        notificationManager.cancel(intent.getIntExtra("time", 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when registerReceiver failed in onCreate.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on the first resume too, so opening the screen sends this request right after the
        // one from onCreate.
        viewUnreadNotificationsBack();

    }

    /**
     * Cancels and deletes every stored patient-side CHAT notification. COLUMN_TIME is both the
     * status-bar notification id and the row key. A non-numeric time throws NumberFormatException
     * and stops the walk; rows already handled stay deleted.
     */
    public void clearNotification() {

        DbAdapter dbh = DbAdapter.getInstance(getApplicationContext());
        Cursor cr = dbh.fetchQuery("select * from TABLE_NOTIFICATION");
        try {
        if (cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
            do {

                if (cr.getString(cr.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("patient") &&
                        cr.getString(cr.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("CHAT")) {

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
                    // COLUMN_TIME must parse as an int and equal the id the notification was
                    // posted with, or the wrong notification (or none) is cancelled.
                    notificationManager.cancel(Integer.parseInt(cr.getString(cr.getColumnIndexOrThrow("COLUMN_TIME"))));
                    dbh.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? ", new String[]{cr.getString(cr.getColumnIndexOrThrow("COLUMN_TIME"))});
                }
            } while (cr.moveToNext());
        }
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        setContentView(R.layout.mmdnotificationlist);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The request is sent before listOfBean is set below. The response handler builds its own
        // list, so this order does not lose entries.
        viewUnreadNotifications();
        try {
            // Caught here so a bad row cannot stop the screen from opening.
            clearNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays empty until a successful response replaces it. The list has no adapter until then,
        // so no row can be clicked.
        listOfBean = new ArrayList<>();

        appyFonts();
        ((TextView) findViewById(R.id.tv_title)).setText("Chat Notifications");

        ((ListView) findViewById(R.id.lv_searchlist))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {

                        Intent intent = new Intent(ChatNotification.this,
                                GroupMessage.class);
                        intent.putExtra("type", "single");
                        // The row position indexes listOfBean directly, because the adapter's
                        // getItem returns null.
                        intent.putExtra("to_type", listOfBean.get(arg2).from_user_type);

                        // groupName holds the sender's fromName, so the chat screen is titled with
                        // the sender.
                        intent.putExtra("name", listOfBean.get(arg2).groupName);

                        intent.putExtra("groupId", listOfBean.get(arg2).groupId);

                        intent.putExtra("toId",
                                listOfBean.get(arg2).from_id);

                        // Request code 2. onActivityResult does nothing with it.
                        startActivityForResult(intent, 2);

                        overridePendingTransition(R.anim.right_to_left,
                                R.anim.left_to_right);
                    }
                });

        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void appyFonts() {

        UtilFunction.TypeFaceRegular(
                ((TextView) findViewById(R.id.tv_title)), getAssets());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests unread chat notifications using the stored token. Used for the first load in
     * onCreate.
     */
    public void viewUnreadNotifications() {

        MultipartEntity multipartRequestEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("viewUnreadNotifications");
            multipartRequestEntity.addPart("token", new StringBody(
                    SharedPreferenceWriter.getInstance(getApplicationContext())
                            .getString("Token")));
            multipartRequestEntity.addPart("type", new StringBody("chat"));
            NetworkHandler handler = new NetworkHandler(rBean);
            handler.execute(multipartRequestEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + ex.toString());
        }
    }

    /**
     * Same request as viewUnreadNotifications but with setLoader(false). Used for refreshes from
     * onResume and from the broadcast receiver.
     */
    public void viewUnreadNotificationsBack() {

        MultipartEntity multipartRequestEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("viewUnreadNotifications");
            rBean.setLoader(false);
            multipartRequestEntity.addPart("token", new StringBody(
                    SharedPreferenceWriter.getInstance(getApplicationContext())
                            .getString("Token")));
            multipartRequestEntity.addPart("type", new StringBody("chat"));
            NetworkHandler handler = new NetworkHandler(rBean);
            handler.execute(multipartRequestEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + ex.toString());
        }
    }

    private ArrayList<GroupDetails> listOfBean;

    /**
     * One entry of the response's Notification object. groupName is filled from fromName, and
     * from_id from from_user_id.
     */
    public class GroupDetails {

        public String message;
        public String type;
        public String from_id;
        public String to_id;
        public String groupId;
        public String groupName;
        public String from_user_type;
        public String created;
        public String read;
    }

    /**
     * Handles both request variants, since both use the same method name. A non-SUCCESS status
     * shows the server's message, and a null response shows a Network Error toast.
     */
    public void getServerResponse(JSONObject responceData) {

        try {
            if (responceData != null && !responceData.isNull("status")
                    && responceData.getString("status")
                    .equalsIgnoreCase("SUCCESS")) {

                if (responceData.getString("requestKey").equalsIgnoreCase(
                        "viewUnreadNotifications")) {
                    // Replaced on every success, so the old entries are dropped rather than
                    // merged.
                    listOfBean = new ArrayList<GroupDetails>();

                    if (!responceData.isNull("response")) {
                        JSONArray array = responceData.getJSONArray("response");
                        // A fresh adapter is set after this block, so an empty or null
                        // response shows an empty list.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                GroupDetails bean = new GroupDetails();
                                // Every key below is required. One missing key throws
                                // JSONException, leaving the list partly filled and the adapter
                                // unchanged.
                                bean.message = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "message");
                                bean.type = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "type");
                                bean.from_id = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "from_user_id");
                                bean.to_id = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "to_user_id");
                                bean.groupId = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "group_id");
                                bean.groupName = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "fromName");

                                bean.from_user_type = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "from_user_type");

                                bean.created = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "created");
                                bean.read = array.getJSONObject(i)
                                        .getJSONObject("Notification").getString(
                                                "read");
                                listOfBean.add(bean);
                            }

                        }
                    }
                    ((ListView) findViewById(R.id.lv_searchlist))
                            .setAdapter(new PatientGroupAdapter());
                }

            } else {
                if (responceData != null) {
                    showFailureDialog(responceData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(), "Network Error",
                            Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the outer listOfBean field on each call, so it always sees the most recently assigned
     * list.
     */
    public class PatientGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return listOfBean.size();
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {

            // General ListView optimization code.
            ViewCache viewCache;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.patientgroupitem1,
                        null);
                viewCache = new ViewCache(convertView);
                UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            if (viewCache == null) {
                return null;
            } else {
                viewCache.tv_group_name.setText(listOfBean.get(arg0).message);
                viewCache.tv_count.setVisibility(View.GONE);

                // created is a UTC time in the pattern below, converted to local epoch
                // milliseconds for display.
                long milseconds = UtilFunction.convertUTCtoLocalTime(
                        listOfBean.get(arg0).created,
                        "yyyy-MM-dd HH:mm:ss");

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(milseconds);

                String hours = null;
                // Zero-pads to two digits, so hour 7 becomes "07" and 14 stays "14".
                if (calendar.get(Calendar.HOUR_OF_DAY) > 9) {
                    hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
                } else if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                    hours = "00";
                } else {
                    hours = "0" + calendar.get(Calendar.HOUR_OF_DAY);
                }

                String mins = null;
                if (calendar.get(Calendar.MINUTE) > 9) {
                    mins = calendar.get(Calendar.MINUTE) + "";
                } else if (calendar.get(Calendar.MINUTE) == 0) {
                    mins = "00";
                } else {
                    mins = "0" + calendar.get(Calendar.MINUTE);
                }

                String date = null;
                if (calendar.get(Calendar.DAY_OF_MONTH) > 9) {
                    date = calendar.get(Calendar.DAY_OF_MONTH) + "";
                } else {
                    date = "0" + calendar.get(Calendar.DAY_OF_MONTH);
                }

                String month = null;
                // Calendar.MONTH is zero-based. Index 8 (September) becomes "09", and 11 becomes
                // "12".
                if (calendar.get(Calendar.MONTH) > 8) {
                    month = (calendar.get(Calendar.MONTH) + 1) + "";
                } else {
                    month = "0" + (calendar.get(Calendar.MONTH) + 1);
                }
                String year = calendar.get(Calendar.YEAR) + "";

                // Shown as day-month-year, three spaces, then hours:minutes (dd-MM-yyyy   HH:mm).
                viewCache.tv_time.setText(date + "-" + month + "-" + year
                        + "   " + hours + ":" + mins);

                // Only "yes" (any case) counts as read and is shown in white. Every other value is
                // shown in blue as unread.
                if (listOfBean.get(arg0).read.equalsIgnoreCase("yes")) {
                    viewCache.tv_group_name.setTextColor(Color.WHITE);
                    viewCache.tv_time.setTextColor(Color.WHITE);
                } else {
                    viewCache.tv_group_name.setTextColor(getResources()
                            .getColor(R.color.blue_color));
                    viewCache.tv_time.setTextColor(getResources().getColor(
                            R.color.blue_color));
                }

            }
            return convertView;
        }
    }

    /**
     * Holds a row's text views, looked up once at inflation, so recycled rows skip findViewById.
     */
    static class ViewCache {

        public final TextView tv_group_name;
        public final TextView tv_count;
        public final TextView tv_time;

        public ViewCache(View base) {

            tv_group_name = (TextView) base.findViewById(R.id.tv_group_name);
            tv_count = (TextView) base.findViewById(R.id.tv_count);
            tv_time = (TextView) base.findViewById(R.id.tv_time);
        }
    }

    public void showFailureDialog(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        arg0.dismiss();
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Results from the chat screen are not acted on; the list refreshes through onResume instead.
     */
    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        super.onActivityResult(arg0, arg1, arg2);

    }

}
