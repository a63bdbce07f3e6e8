package com.obvivio;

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
import android.content.res.Configuration;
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

import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a user's unread group requests and opens the chosen group. The list is rebuilt from the
 * server on create and again whenever a matching broadcast arrives.
 */
public class GroupRequestPatientNotification extends Activity implements View.OnClickListener {

    private ArrayList<GroupDetails> listOfBean;
    private BroadcastReceiver mReceiver;


    /**
     * The filter's action is the class name of the top activity in the current task. Senders must
     * broadcast with that class name as the action and carry a "data" extra. If the task list is
     * empty, get(0) throws, and onCreate catches it.
     */
    public void registerReceiver() {

        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        String simpleName = componentInfo.getClassName();

        IntentFilter intentFilter = new IntentFilter(simpleName);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Only "GROUP" broadcasts are handled. They trigger a refresh without the loader,
                // then remove the system notification whose id came in the "time" extra, or id 0
                // if that extra is absent.
                if (intent.getStringExtra("data").equalsIgnoreCase("GROUP")) {
                    viewUnreadNotificationsBack();
                    try {
                        NotificationManager nMgr = (NotificationManager) GroupRequestPatientNotification.this
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancel(intent.getIntExtra("time", 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.registerReceiver(mReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        // Registration in onCreate can fail and be swallowed, so unregistering may throw. It is
        // caught so that super.onDestroy() still runs.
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
        // This runs on every resume, so a language change made on another screen takes effect when
        // the user returns. Any value other than "hi" falls back to English. Views already
        // inflated keep their old text until they are set again.
        if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG")
                .equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmdnotificationlist1);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The request is sent before listOfBean is first assigned. getServerResponse replaces the
        // list anyway, so the order does not matter for the result.
        viewUnreadNotifications();

        try {
            clearNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        listOfBean = new ArrayList<>();
        appyFonts();
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.group_request));
        ((ListView) findViewById(R.id.lv_searchlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent in = new Intent(GroupRequestPatientNotification.this, PatientGroupScreen.class);
                in.putExtra("name", listOfBean.get(arg2).groupName);
                in.putExtra("groupId", listOfBean.get(arg2).groupId);
                in.putExtra("toId", listOfBean.get(arg2).from_id);
                startActivityForResult(in, 1);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        });
        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels and deletes every stored notification row whose side is "doctor" and whose type is
     * "GROUP". COLUMN_TIME is both the system notification id and the row key, so it must parse as
     * an int or the loop stops with an exception.
     */
    public void clearNotification() {
        DbAdapter dba = DbAdapter.getInstance(getApplicationContext());
        Cursor c = dba.fetchQuery("select * from TABLE_NOTIFICATION");
        // moveToFirst only runs when rows exist, so the do-while never reads an empty cursor.
        try {
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                if (c.getString(c.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("doctor")
                        && c.getString(c.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("GROUP")) {
                    NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    nMgr.cancel(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))));
                    dba.delete("TABLE_NOTIFICATION", "COLUMN_TIME"
                            + " = ? ", new String[]{c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))});
                }
            } while (c.moveToNext());
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void appyFonts() {
        UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)), getAssets());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Used for the first load, with the default loader shown.
     */
    public void viewUnreadNotifications() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("viewUnreadNotifications");
            rBean.setPatientUrl(true);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("type", new StringBody("grouprequest"));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same request as viewUnreadNotifications but with no loader, so a refresh started by a
     * broadcast stays silent. Both share the method name, so getServerResponse treats their
     * replies the same way.
     */
    public void viewUnreadNotificationsBack() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("viewUnreadNotifications");
            rBean.setPatientUrl(true);
            rBean.setLoader(false);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("type", new StringBody("grouprequest"));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * On success, each entry's fields are read from its nested "notifications" object. One missing
     * key throws a JSONException, and the rest of the rebuild is dropped. A reply that is not a
     * success shows its "message" in a dialog, and a null reply means the network call failed.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("viewUnreadNotifications")) {
                    // A fresh list is used on every reply so entries from earlier loads never pile
                    // up.
                    listOfBean = new ArrayList<>();
                    if (!responseData.isNull("response")) {
                        JSONArray array = responseData.getJSONArray("response");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                GroupDetails bean = new GroupDetails();
                                bean.message = array.getJSONObject(i).getJSONObject("notifications").getString("message");
                                bean.type = array.getJSONObject(i).getJSONObject("notifications").getString("type");
                                bean.from_id = array.getJSONObject(i).getJSONObject("notifications").getString("from_user_id");
                                bean.to_id = array.getJSONObject(i).getJSONObject("notifications").getString("to_user_id");
                                bean.groupId = array.getJSONObject(i).getJSONObject("notifications").getString("group_id");
                                bean.groupName = array.getJSONObject(i).getJSONObject("notifications").getString("groupName");
                                bean.created = array.getJSONObject(i).getJSONObject("notifications").getString("created");
                                bean.read = array.getJSONObject(i).getJSONObject("notifications").getString("read");
                                listOfBean.add(bean);
                            }
                        }
                    }
                    ((ListView) findViewById(R.id.lv_searchlist)).setAdapter(new PatientGroupAdapter());
                }

            } else if (responseData != null) {
                showFailureDialog(responseData.getString("message"));
            } else if (responseData == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(GroupRequestPatientNotification.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Every field keeps the string exactly as the server sent it. "created" is expected in
     * yyyy-MM-dd HH:mm:ss UTC, and "read" is compared against "yes".
     */
    public class GroupDetails {

        public String to_id;
        public String from_id;
        public String message;
        public String type;
        public String groupName;
        public String groupId;
        public String created;
        public String read;
    }


    public class PatientGroupAdapter extends BaseAdapter {

        public int getCount() {
            return listOfBean.size();
        }

        /**
         * Nothing reads items through the adapter. Rows take their data from listOfBean by
         * position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache viewCache;
            // Fonts are applied only when a row is first inflated. Recycled rows keep them through
            // the cached ViewCache.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.patientgroupitem1, null);
                viewCache = new ViewCache(convertView);
                UtilFunction.TypeFaceRegular(viewCache.tv_count, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tv_group_name, getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tv_time, getAssets());
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            if (viewCache != null) {
                viewCache.tv_group_name.setText(listOfBean.get(position).message);
                viewCache.tv_count.setVisibility(View.GONE);
                // The UTC "created" value is converted to local epoch millis and then split into
                // fields in the device's time zone.
                long time = UtilFunction.convertUTCtoLocalTime(listOfBean.get(position).created, "yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time);
                String hrs, min, day, month, year;
                // Hours and minutes are zero-padded to two digits, e.g. 7 gives "07" and 14 stays
                // "14". The == 0 branch yields "00", the same result as "0" + 0.
                if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
                    hrs = "" + cal.get(Calendar.HOUR_OF_DAY);
                } else if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                    hrs = "00";
                } else {
                    hrs = "0" + cal.get(Calendar.HOUR_OF_DAY);
                }

                if (cal.get(Calendar.MINUTE) > 9) {
                    min = "" + cal.get(Calendar.MINUTE);
                } else if (cal.get(Calendar.MINUTE) == 0) {
                    min = "00";
                } else {
                    min = "0" + cal.get(Calendar.MINUTE);
                }

                if (cal.get(Calendar.DAY_OF_MONTH) > 9) {
                    day = "" + cal.get(Calendar.DAY_OF_MONTH);
                } else {
                    day = "0" + cal.get(Calendar.DAY_OF_MONTH);
                }
                // Calendar.MONTH starts at 0, so 1 is added. Indices 9 to 11 already have two
                // digits ("10" to "12"), while index 2 becomes "03".
                if (cal.get(Calendar.MONTH) > 8) {
                    month = "" + (cal.get(Calendar.MONTH) + 1);
                } else {
                    month = "0" + (cal.get(Calendar.MONTH) + 1);
                }
                year = "" + cal.get(Calendar.YEAR);
                // The separator is three spaces, e.g. day 3, month index 2, 9:05 gives
                // "03-03-<year>   09:05".
                viewCache.tv_time.setText(day + "-" + month + "-" + year + "   " + hrs + ":" + min);
                // Read entries are white and unread ones blue. Both branches set the colour, so a
                // recycled row never keeps the previous row's colour.
                if (listOfBean.get(position).read.equalsIgnoreCase("yes")) {
                    viewCache.tv_group_name.setTextColor(Color.WHITE);
                    viewCache.tv_time.setTextColor(Color.WHITE);
                } else {
                    viewCache.tv_group_name.setTextColor(getResources().getColor(R.color.blue_color));
                    viewCache.tv_time.setTextColor(getResources().getColor(R.color.blue_color));
                }
            } else {
                convertView = null;
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views so recycled rows skip findViewById.
     */
    static class ViewCache {
        public final TextView tv_count;
        public final TextView tv_group_name, tv_time;

        public ViewCache(View base) {
            tv_group_name = ((TextView) base.findViewById(R.id.tv_group_name));
            tv_count = ((TextView) base.findViewById(R.id.tv_count));
            tv_time = ((TextView) base.findViewById(R.id.tv_time));

        }

    }
}
