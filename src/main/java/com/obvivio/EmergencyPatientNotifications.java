/*
 * Shows the patient's emergency requests fetched from the server, leaving out pending and rejected
 * ones, and lets the patient call, message, email, locate, pay and upload documents for each.
 * onCreate reads the device location once, asks for the list, clears stored emergency
 * notifications and registers a receiver that refetches the list with the loader turned off.
 * Server replies are handled in getServerResponse by their requestKey: a list reply rebuilds names
 * and the ItemAdapter, while accept, reject and payment replies trigger another fetch. Uploads and
 * payments take several screens, so onActivityResult relies on fields set before each launch:
 * upLoadImagePath and type1 for uploads, and general_notification_id and notification_type for
 * payments. The two payment fields are also saved and restored with the instance state, so a
 * recreated activity can still report the payment.
 */
package com.obvivio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.database.DbAdapter;
import com.obvivio.doctorside.OnSwipeTouchListener;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.paytm.Transaction;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles its own back-arrow click and hosts the list, the pickers and the payment
 * flow for emergency requests.
 */
public class EmergencyPatientNotifications extends Activity implements OnClickListener {

    /**
     * Kept so onDestroy can unregister the same instance that registerReceiver registered.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Device latitude and longitude, set only in onCreate and not refreshed while the screen stays
     * open. They are the origin for row distances, map directions and the paramedic detail screen.
     */
    private double lat, lng;
    /**
     * upLoadImagePath holds the picked file path or link until the document type comes back under
     * request code 1001. The other two identify the record being paid and choose the payment
     * endpoint when the payment screen returns.
     */
    private String upLoadImagePath, general_notification_id, notification_type;
    private DbxChooser mChooser;
    /**
     * Replaced with a new list on each successful list reply. The adapter keeps the list it was
     * built with, so a new adapter is created each time.
     */
    private ArrayList<DataContainer> names = new ArrayList<>();
    /**
     * "drop" marks upLoadImagePath as a remote link from the Dropbox chooser. An empty value means
     * it is a local file path, which is uploaded as a file part.
     */
    private String type1 = "";
    /**
     * Request code for the Transaction screen. Both its success and its cancel results are matched
     * against this value.
     */
    private final int PAYTM = 1254;

    /**
     * The filter's action is the class name of the top activity in the current task, so only
     * broadcasts sent with that exact action string reach this receiver. If anything here throws,
     * the caller in onCreate catches it and the screen simply gets no live refresh.
     */
    public void registerReceiver() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
        IntentFilter intentFilter = new IntentFilter(runningActivity);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Senders must include a "data" extra. Only the value EMERGENCY, in any letter
                // case, triggers a refetch.
                if (intent.getStringExtra("data").equalsIgnoreCase("EMERGENCY")) {
                    // Refetches without the loader, so a background update does not interrupt the
                    // patient with a progress view.
                    getEmergenciesBack();
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The notification id travels in the "time" extra. When the extra is
                        // missing, id 0 is cancelled.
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
    public void onDestroy() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("general_notification_id", general_notification_id);
        outState.putString("notification_type", notification_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferenceWriter.getInstance(getApplicationContext())
                .getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            general_notification_id = savedInstanceState.getString("general_notification_id");
            notification_type = savedInstanceState.getString("notification_type");
        }
        setContentView(R.layout.emergency_patient_notifications);
        findViewById(R.id.iv_back).setOnClickListener(this);
        applyFonts();
        GPSTracker track = new GPSTracker(getApplicationContext());
        track.getLocation();
        lat = track.getLatitude();
        lng = track.getLongitude();
        getEmergencies();
        try {
            // Parse or database errors while clearing notifications are caught here so they cannot
            // stop the screen from opening.
            clearNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
    }

    /**
     * Walks every stored notification row. For rows whose side is doctor and whose type is
     * EMERGENCY, both matched in any case, it cancels the system notification and deletes the
     * stored row. For example, a row with COLUMN_TIME "1234" cancels notification id 1234 and
     * deletes every row whose COLUMN_TIME is "1234". The cursor is closed in the finally block
     * even when parsing throws.
     */
    public void clearNotification() {
        DbAdapter dBAdapter = DbAdapter.getInstance(getApplicationContext());
        Cursor c = dBAdapter.fetchQuery("select * from TABLE_NOTIFICATION");
        try {
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    if (c.getString(c.getColumnIndexOrThrow("COLUMN_SIDE")).equalsIgnoreCase("doctor")
                            && c.getString(c.getColumnIndexOrThrow("COLUMN_TYPE")).equalsIgnoreCase("EMERGENCY")) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // COLUMN_TIME doubles as the notification id, so it must hold an integer
                        // string. Integer.parseInt throws otherwise, and the exception reaches the
                        // try in onCreate.
                        notificationManager.cancel(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))));
                        dBAdapter.delete("TABLE_NOTIFICATION", "COLUMN_TIME = ? ", new String[]{c.getString(c.getColumnIndexOrThrow("COLUMN_TIME"))});
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    @Override
    public void onClick(View view) {
        UtilFunction.playSound(getApplicationContext());
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Dispatches a server reply by its requestKey, but only when status is SUCCESS in any case.
     * Any other reply shows its message in a dialog, and a null reply shows the network-error
     * toast.
     */
    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && !responseData.isNull("status")
                    && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
                if (responseData.getString("requestKey").equalsIgnoreCase("getEmergencies1")) {
                    if (!responseData.isNull("response")) {
                        // A new list is started so the adapter built below holds only this reply's
                        // rows.
                        names = new ArrayList<>();
                        JSONArray array = responseData.getJSONArray("response");
                        // Both branches build the same adapter. An empty array therefore still
                        // replaces the old adapter, and the list view shows no rows.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                DataContainer data = new DataContainer();
                                JSONObject obj = array.getJSONObject(i);
                                // Every getString here throws JSONException when a key is missing.
                                // The whole reply is then dropped at the catch below, and the list
                                // view keeps its previous adapter.
                                data.name = obj.getString("first_name") + " " + obj.getString("last_name");
                                data.email = obj.getString("email");
                                // Adds a leading plus when the country code lacks one. For
                                // example, country_code "91" and phone_number "12345" give
                                // "+9112345", while "+91" gives the same result unchanged.
                                if (obj.getString("country_code").contains("+")) {
                                    data.phone = obj.getString("country_code") + obj.getString("phone_number");
                                } else {
                                    data.phone = "+" + obj.getString("country_code") + obj.getString("phone_number");
                                }
                                data.clinic_address = obj.getString("clinic_address");
                                data.imageurl = obj.getString("imgUrls");
                                data.patientId = obj.getString("patient_id");
                                data.userId = obj.getString("user_id");
                                data.notif_id = obj.getString("notif_id");
                                data.date = obj.getString("created");
                                data.homefee = obj.getString("doc_home_visit_fee");
                                data.clinicfee = obj.getString("doc_clinic_visit_fee");
                                // The three amount fields are optional. A missing or null key
                                // keeps the DataContainer defaults "not paid", "0" and "0".
                                if (!obj.isNull("amount_status")) {
                                    data.amount_status = obj.getString("amount_status");
                                }
                                if (!obj.isNull("amount_needed")) {
                                    data.amount_needed = obj.getString("amount_needed");
                                }
                                if (!obj.isNull("amount_paid")) {
                                    data.amount_paid = obj.getString("amount_paid");
                                }
                                // Replaces the raw created value set above. getView parses this
                                // string with Long.parseLong as epoch milliseconds, so the
                                // conversion must yield a millisecond count.
                                data.date = "" + UtilFunction.convertUTCtoLocalTime(obj.getString("created"), "yyyy-MM-dd HH:mm:ss");
                                data.status = obj.getString("status");
                                data.lat = obj.getString("user_latitude");
                                data.lng = obj.getString("user_longitude");
                                data.clinicLat = obj.getString("ClinicLatitude");
                                data.ClinicLng = obj.getString("ClinicLongitude");
                                data.user_type = obj.getString("type");
                                // Only rows whose status is neither pending nor rejected, in any
                                // letter case, are shown. Every row is still parsed first, so a
                                // malformed hidden row also drops the reply.
                                if (!obj.getString("status").equalsIgnoreCase("pending") && !obj.getString("status").equalsIgnoreCase("rejected")) {
                                    names.add(data);
                                }
                            }
                            ItemAdapter adapter = new ItemAdapter(this,
                                    R.layout.custom_view_emergency, names);
                            ((ListView) findViewById(R.id.lv_searchlist)).setAdapter(adapter);
                        } else {
                            ItemAdapter adapter = new ItemAdapter(this,
                                    R.layout.custom_view_emergency, names);
                            ((ListView) findViewById(R.id.lv_searchlist)).setAdapter(adapter);
                        }
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("acceptGeneralNotif")) {
                    getEmergencies();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("rejectGeneralNotif")) {
                    getEmergencies();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("emergency_payment")) {
                    getEmergencies();
                }else if (responseData.getString("requestKey").equalsIgnoreCase("paramedic_emergency_payment")) {
                    getEmergencies();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("uploadDocument")) {
                    // An upload reply only shows the server's message and does not refetch.
                    Toast.makeText(getApplicationContext(), responseData.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (responseData != null) {
                    // A failed reply without a message key throws here, and the catch below
                    // swallows it without telling the patient anything.
                    showFailureDialog(responseData.getString("message"));
                } else {
                    Toast.makeText(getApplicationContext(),getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelable dialog with one OK button that just dismisses it.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
     * Sends the patient token as a multipart form. The reply is matched in getServerResponse by
     * the requestKey getEmergencies1.
     */
    public void getEmergencies() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("getEmergencies1");
            rBean.setPatientUrl(true);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
                    .getInstance(this).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Same request as getEmergencies except that setLoader(false) turns the loader off. The
     * receiver uses it for background refreshes.
     */
    public void getEmergenciesBack() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("getEmergencies1");
            rBean.setPatientUrl(true);
            rBean.setLoader(false);
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter
                    .getInstance(this).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById and only rebind
     * their data.
     */
    static class NewsHolder {
        ImageView ivImage, iv_switch;
        TextView tv_call, tv_msg, tv_email, tv_image_date, tv_name, tv_address, tv_time, tv_upload, tv_distance, tv_view, tv_appointmenttype, tv_home_visit, tv_clinic_visit, tv_paid, tv_payment_status, tv_pay_now, tv_advance_payment_required;
        RelativeLayout rl_details;
        LinearLayout ll_views, ll_top, ll_payment_status, ll_pay_now;
        HorizontalScrollView hs;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                // Keeps the Dropbox link itself and marks it as remote, so code 1001 sends it as
                // image_url rather than as a file.
                DbxChooser.Result result = new DbxChooser.Result(data);
                upLoadImagePath = result.getLink().toString();
                type1 = "drop";
                Intent intent = new Intent(EmergencyPatientNotifications.this, DocumentSelectionScreen.class);
                intent.putExtra("title", getString(R.string.upload_document_as));
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                // A local file path from the file explorer, sent as a file part once the type is
                // chosen.
                upLoadImagePath = data.getStringExtra("FILEPATH");
                type1 = "";
                Intent intent = new Intent(EmergencyPatientNotifications.this, DocumentSelectionScreen.class);
                intent.putExtra("title", getString(R.string.upload_document_as));
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // Only a path equal to "http", in any case, is rejected here.
            if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
                upLoadImagePath = data.getStringExtra("filePath");
                type1 = "";
                // Decoding is only a check that the file is a readable image. The bitmap is not
                // kept, and an unreadable file clears the path and shows a toast.
                Bitmap bitmap = BitmapFactory.decodeFile(upLoadImagePath);
                if (bitmap != null) {
                    Intent intent = new Intent(EmergencyPatientNotifications.this, DocumentSelectionScreen.class);
                    intent.putExtra("title", getString(R.string.upload_document_as));
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                } else {
                    upLoadImagePath = "";
                    Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            try {
                // A local path is sent as the file part with empty link and extension. A link is
                // sent with an empty path and its extension taken after the last dot, so a link
                // ending in "report.pdf" gives "pdf". A link with no dot gives lastIndexOf -1, so
                // the whole link is sent as the extension.
                if (!type1.equalsIgnoreCase("drop")) {
                    uploadDocument(upLoadImagePath, data.getStringExtra("result"), "", "");
                } else {
                    uploadDocument("", data.getStringExtra("result"), upLoadImagePath, upLoadImagePath.substring(upLoadImagePath.lastIndexOf(".") + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // Opens the document list for the chosen type. That screen returns under code 1, so a
            // successful result there reaches the final branch below and closes this screen.
            Intent intent = new Intent(EmergencyPatientNotifications.this, ViewUploadedDocments.class);
            intent.putExtra("type", data.getStringExtra("result"));
            intent.putExtra("title", getString(R.string.view_documents));
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
        } else if (requestCode == PAYTM && resultCode == RESULT_OK) {//payment paytm success
            // notification_type was set by the pay-now click or restored from saved state. Only
            // "Doctor", in any case, uses the doctor endpoint, and every other value goes to the
            // paramedic endpoint.
            if (notification_type.equalsIgnoreCase("Doctor")) {
                emergency_payment(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"), data.getStringExtra("txn_currency"),
                        data.getStringExtra("txn_date"), data.getStringExtra("order_id"));
            }else{
                paramedic_emergency_payment(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"), data.getStringExtra("txn_currency"),
                        data.getStringExtra("txn_date"), data.getStringExtra("order_id"));
            }
        } else if (requestCode == PAYTM && resultCode == 0 && data != null) {//payment paytm cancelled
            cancel_payment(data.getStringExtra("order_id"));
            try {
                if (data.getStringExtra("cancel") != null) {
                    Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        // The superclass is called last, after every branch.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Sends the token, the type, image_url and ext as text parts, including when they are empty. A
     * document file part is added only for a non-empty path and is always labelled image/jpg,
     * whatever the file really is.
     */
    public void uploadDocument(String path, String type, String image_url, String ext) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("uploadDocument");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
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
     * Reports a cancelled order. Concatenating with an empty string sends a null order id as the
     * text "null". A successful reply matches none of the keys in getServerResponse, so nothing
     * refreshes afterwards.
     */
    public void cancel_payment(String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("cancel_payment");
            reqEntity.addPart("order_id", new StringBody("" + order_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Reports a doctor emergency payment for the record stored in general_notification_id. Every
     * field is concatenated with an empty string, so nulls are sent as "null". The reply triggers
     * a refetch so the row shows as paid.
     */
    public void emergency_payment(String txn_id, String txn_status, String txn_currency, String txn_date, String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("emergency_payment");
            reqEntity.addPart("general_notification_id", new StringBody("" + general_notification_id));
            reqEntity.addPart("txn_id", new StringBody("" + txn_id));
            reqEntity.addPart("txn_status", new StringBody("" + txn_status));
            reqEntity.addPart("txn_currency", new StringBody("" + txn_currency));
            reqEntity.addPart("txn_date", new StringBody("" + txn_date));
            reqEntity.addPart("order_id", new StringBody("" + order_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Identical to emergency_payment except for the method name, which selects the paramedic
     * endpoint and the matching reply key.
     */
    public void paramedic_emergency_payment(String txn_id, String txn_status, String txn_currency, String txn_date, String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setPatientUrl(true);
            rBean.setMethodName("paramedic_emergency_payment");
            reqEntity.addPart("general_notification_id", new StringBody("" + general_notification_id));
            reqEntity.addPart("txn_id", new StringBody("" + txn_id));
            reqEntity.addPart("txn_status", new StringBody("" + txn_status));
            reqEntity.addPart("txn_currency", new StringBody("" + txn_currency));
            reqEntity.addPart("txn_date", new StringBody("" + txn_date));
            reqEntity.addPart("order_id", new StringBody("" + order_id));
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Downloads an image on a background thread while a progress dialog shows, saves it as a JPEG
     * on external storage, and then opens the type picker so code 1001 uploads it as a local file.
     */
    private class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {
        private Dialog pd = null;

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // The dialog can be cancelled with back but not by touching outside it. Cancelling
            // cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute, so
            // no file is written and no picker opens.
            pd = new Dialog(EmergencyPatientNotifications.this, R.style.ThemeDialogCustom);
            pd.setContentView(R.layout.progressdialog);
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            pd.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ImageDownloader.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.i("Async-Example", "onPostExecute Called");

            // Fixed location ObviVio/test.jpg on external storage. Each download overwrites
            // the previous one, and the 1001 result later reads upLoadImagePath.
            upLoadImagePath = Environment
                    .getExternalStorageDirectory() + "/ObviVio";
            // Creates the ObviVio folder on first use. mkdirs also creates any missing parents.
            if (!new File(upLoadImagePath).exists()) {
                new File(upLoadImagePath).mkdirs();
            }
            upLoadImagePath = upLoadImagePath + "/test.jpg";
            File file = new File(upLoadImagePath);
            // Removes the previous download before writing the new one.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 90. A null bitmap from a failed download throws here, inside the
                // try, so no file is written.
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The progress dialog is dismissed before the next screen starts.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Intent intent = new Intent(EmergencyPatientNotifications.this, DocumentSelectionScreen.class);
            intent.putExtra("title", "Upload Document as");
            startActivityForResult(intent, 1001);
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
        }

        /**
         * Returns null for any status other than 200, for a missing entity, or for any exception,
         * and aborts the request when an exception occurs. decodeStream also returns null when the
         * bytes are not an image.
         */
        private Bitmap downloadBitmap(String url) {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpGet getRequest = new HttpGet(url);
            try {

                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    Log.w("ImageDownloader", "Error " + statusCode
                            + " while retrieving bitmap from " + url);
                    return null;
                }

                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(inputStream);

                        return bitmap;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                getRequest.abort();
                Log.e("ImageDownloader", "Something went wrong while"
                        + " retrieving bitmap from " + url + e.toString());
            }
            return null;
        }
    }

    /**
     * One parsed row. The amount defaults make a row with no amount fields read as not needing an
     * advance and not yet paid.
     */
    private class DataContainer {
        private String imageurl, name, phone, email, patientId, userId, notif_id, homefee, clinicfee, date, status, lat, lng;
        private String clinic_address, clinicLat, ClinicLng, user_type;
        private String amount_needed = "0", amount_status = "not paid", amount_paid = "0";

    }

    /**
     * Rounds dp times density to the nearest pixel. For example, 200 dp at density 2.0 gives
     * 400.5, which truncates to 400, and at density 1.5 gives 300.5, which truncates to 300.
     */
    public int convertToPixel(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Binds DataContainer rows into the custom emergency row layout. It keeps its own reference to
     * the list so row positions and click handlers can index into it.
     */
    public class ItemAdapter extends ArrayAdapter<DataContainer> {
        Context context;
        int layoutResID;
        ArrayList<DataContainer> names;

        public ItemAdapter(Context context, int layoutResourceId,
                           ArrayList<DataContainer> names) {
            super(context, layoutResourceId, names);
            this.context = context;
            this.layoutResID = layoutResourceId;
            this.names = names;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            final NewsHolder holder;
            // New rows are inflated, sized to the screen width, given fonts and tagged with a
            // holder. Recycled rows only reuse their holder.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                convertView = inflater.inflate(layoutResID, parent, false);
                holder = new NewsHolder();
                holder.iv_switch = (ImageView) convertView
                        .findViewById(R.id.iv_switch);
                holder.hs = (HorizontalScrollView) convertView
                        .findViewById(R.id.hs);
                // The horizontal scroller starts 200 dp to the right. The same scroll is repeated
                // on every bind below, so recycled rows are reset as well.
                holder.hs.scrollTo(convertToPixel(200, context), 0);
                holder.ll_views = (LinearLayout) convertView
                        .findViewById(R.id.ll_views);
                holder.ll_top = (LinearLayout) convertView
                        .findViewById(R.id.ll_top);
                holder.ll_payment_status = (LinearLayout) convertView
                        .findViewById(R.id.ll_payment_status);
                holder.ll_pay_now = (LinearLayout) convertView
                        .findViewById(R.id.ll_pay_now);
                holder.rl_details = (RelativeLayout) convertView
                        .findViewById(R.id.rl_details);
                holder.tv_call = (TextView) convertView
                        .findViewById(R.id.tv_call);
                holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                holder.tv_email = (TextView) convertView
                        .findViewById(R.id.tv_email);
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
                holder.tv_distance = (TextView) convertView
                        .findViewById(R.id.tv_distance);
                holder.tv_home_visit = (TextView) convertView
                        .findViewById(R.id.tv_home_visit);
                holder.tv_clinic_visit = (TextView) convertView
                        .findViewById(R.id.tv_clinic_visit);
                holder.tv_paid = (TextView) convertView
                        .findViewById(R.id.tv_paid);
                holder.tv_payment_status = (TextView) convertView
                        .findViewById(R.id.tv_payment_status);
                holder.tv_pay_now = (TextView) convertView
                        .findViewById(R.id.tv_pay_now);
                holder.tv_advance_payment_required = (TextView) convertView
                        .findViewById(R.id.tv_advance_payment_required);
                holder.ivImage = (ImageView) convertView
                        .findViewById(R.id.iv_image);
                setWidth(holder.rl_details);
                applyfonts(convertView);
                convertView.setTag(holder);
                // For newly inflated rows at positions 0 to 7, a data-set refresh is posted 10 ms
                // later. getView then runs again for the visible rows and repeats the scroll and
                // the binding below.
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
            holder.hs.scrollTo(convertToPixel(200, context), 0);
            // A new swipe listener replaces the old one on each bind, so a recycled row never
            // keeps the previous row's listener.
            holder.hs.setOnTouchListener(new OnSwipeTouchListener(holder.hs, 1,
                    getApplicationContext()));
            holder.iv_switch.setVisibility(View.GONE);
            holder.tv_appointmenttype.setText(names.get(position).status);

            Calendar cal = Calendar.getInstance();
            // The date string is epoch milliseconds in local time, set in getServerResponse.
            // Long.parseLong throws for any other format.
            cal.setTimeInMillis(Long.parseLong(names.get(position).date));
            // Calendar.MONTH is zero-based, hence the +1. For example, 5 March gives DATE 5 and
            // MONTH 2, so the text is 5 followed by getMonth(3).
            holder.tv_image_date.setText(cal.get(Calendar.DATE) + " "
                    + UtilFunction.getMonth(cal.get(Calendar.MONTH) + 1));
            holder.tv_name.setText(names.get(position).name);
            // The clinic fee applies only to doctors, so it is hidden for every other user type.
            if (names.get(position).user_type.equalsIgnoreCase("Doctor")) {
                holder.tv_clinic_visit.setVisibility(View.VISIBLE);
                // A fee of "0" or an empty string is shown as NA. The same rule applies to the
                // home fee below.
                if (!names.get(position).clinicfee.equalsIgnoreCase("0")
                        && !names.get(position).clinicfee.equalsIgnoreCase("")) {
                    holder.tv_clinic_visit.setText("Clinic Visit : "
                            + names.get(position).clinicfee);
                } else {
                    holder.tv_clinic_visit.setText("Clinic Visit : NA");
                }
            } else {
                holder.tv_clinic_visit.setVisibility(View.GONE);
            }

            if (!names.get(position).homefee.equalsIgnoreCase("0")
                    && !names.get(position).homefee.equalsIgnoreCase("")) {
                holder.tv_home_visit.setText("Home Visit : "
                        + names.get(position).homefee);
            } else {
                holder.tv_home_visit.setText("Home Visit : NA");
            }
            holder.tv_address.setText(names.get(position).clinic_address);
            String time;
            // Pads the hour and the minute to two digits. For example, 9:05 has neither part above
            // 9, so it gives "09:05". 14:07 gives "14:07", and 10:30 gives "10:30".
            if (cal.get(Calendar.HOUR_OF_DAY) > 9
                    && cal.get(Calendar.MINUTE) > 9) {
                time = cal.get(Calendar.HOUR_OF_DAY) + ":"
                        + cal.get(Calendar.MINUTE);
            } else if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
                time = cal.get(Calendar.HOUR_OF_DAY) + ":0"
                        + cal.get(Calendar.MINUTE);
            } else if (cal.get(Calendar.MINUTE) > 9) {
                time = "0" + cal.get(Calendar.HOUR_OF_DAY) + ":"
                        + cal.get(Calendar.MINUTE);
            } else {
                time = "0" + cal.get(Calendar.HOUR_OF_DAY) + ":0"
                        + cal.get(Calendar.MINUTE);
            }
            holder.tv_time.setText(time);
            // Loads the row's image, with the default profile drawable as the placeholder.
            ImageLoader.getInstance(EmergencyPatientNotifications.this,
                    R.drawable.profile_default).DisplayImage(
                    names.get(position).imageurl, holder.ivImage);
            // Opens the dialer with the phone number normalised in getServerResponse, without
            // placing the call.
            holder.tv_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + names.get(position).phone));
                    startActivity(intent);
                }
            });
            // The chosen document type returns under request code 1002, which opens the matching
            // document list.
            holder.tv_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    Intent intent = new Intent(EmergencyPatientNotifications.this, DocumentSelectionScreen.class);
                    intent.putExtra("title", "View Uploaded Document");
                    startActivityForResult(intent, 1002);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                }
            });
            holder.tv_email.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    // The message/rfc822 type limits the chooser to email apps, with the row's
                    // address prefilled.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{names.get(position).email});
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email,
                            "Choose an Email client :"));
                }
            });
            holder.tv_msg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    String number = names.get(position).phone;
                    // fromParts builds an sms URI from the number, so the plus sign and digits are
                    // escaped correctly.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts(
                            "sms", number, null)));
                }
            });
            holder.tv_upload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    // The upload has no link to a particular row. The picked file goes through
                    // onActivityResult and uploadDocument.
                    openFourOptionDialog();
                }
            });

            try {
                // A row with an empty or non-numeric latitude or longitude makes parseDouble
                // throw, and the distance shows N/A.
                double dist = UtilFunction.distance1(lat, lng,
                        Double.parseDouble(names.get(position).lat),
                        Double.parseDouble(names.get(position).lng));
                // The pattern has no required integer digit, so values below 1 come out like ".4",
                // and a leading zero is added. For example, 0.42 gives "0.4 km", and 12.34 gives
                // "12.3 km". The separator is read from the format's own symbols, so the check
                // also works in locales that use a comma.
                DecimalFormat f = new DecimalFormat("##.0");
                if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator()))) {
                    holder.tv_distance.setText(f.format(dist) + " km");
                } else {
                    holder.tv_distance.setText("0" + f.format(dist) + " km");
                }
            } catch (Exception e1) {
                holder.tv_distance.setText("N/A");
            }
            holder.tv_distance.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilFunction.playSound(getApplicationContext());
                    AlertDialog.Builder dialog = new AlertDialog.Builder(EmergencyPatientNotifications.this);
                    // When all four coordinates are present, the patient chooses between the
                    // provider's current location and the clinic. Otherwise directions open
                    // straight to the current location. Each choice opens a maps URL from the
                    // device location to the chosen point.
                    if (names.get(position).lat != null
                            && !names.get(position).lat.equalsIgnoreCase("")
                            && names.get(position).lng != null
                            && !names.get(position).lng.equalsIgnoreCase("")
                            && names.get(position).clinicLat != null
                            && !names.get(position).clinicLat.equalsIgnoreCase("")
                            && names.get(position).ClinicLng != null
                            && !names.get(position).ClinicLng.equalsIgnoreCase("")) {
                        dialog.setMessage("See Location");
                        dialog.setPositiveButton(
                                "Doctor's current location",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Intent intent = new Intent(
                                                android.content.Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?saddr="
                                                        + lat
                                                        + ","
                                                        + lng
                                                        + "&daddr="
                                                        + names.get(position).lat
                                                        + ","
                                                        + names.get(position).lng));
                                        startActivity(intent);

                                    }
                                });


                        dialog.setNegativeButton(
                                "Doctor's default clinic",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        Intent intent = new Intent(
                                                android.content.Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?saddr="
                                                        + lat
                                                        + ","
                                                        + lng
                                                        + "&daddr="
                                                        + names.get(position).clinicLat
                                                        + ","
                                                        + names.get(position).ClinicLng));
                                        startActivity(intent);

                                    }
                                });
                        dialog.show();
                    } else {
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr="
                                        + lat
                                        + ","
                                        + lng
                                        + "&daddr="
                                        + names.get(position).lat
                                        + ","
                                        + names.get(position).lng));
                        startActivity(intent);
                    }
                }
            });
            // Doctors open the doctor detail screen with their user id and name. Every other type
            // opens the paramedic detail screen with the id and the device location as strings.
            // Both use request code 1, so a successful result there closes this screen.
            holder.ivImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (names.get(position).user_type.equalsIgnoreCase("Doctor")) {
                        Intent intent = new Intent(EmergencyPatientNotifications.this, DoctorDetailFavoriteScreen.class);
                        intent.putExtra("doctorId", names.get(position).userId);
                        intent.putExtra("key", names.get(position).name);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    } else {
                        Intent intent = new Intent(EmergencyPatientNotifications.this, ParaMedicListDetail.class);
                        intent.putExtra("id", names.get(position).userId);
                        intent.putExtra("lat", ""+lat);
                        intent.putExtra("lng", ""+lng);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    }
                }
            });
            // Tapping the name behaves exactly like tapping the image.
            holder.tv_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (names.get(position).user_type.equalsIgnoreCase("Doctor")) {
                        Intent intent = new Intent(EmergencyPatientNotifications.this, DoctorDetailFavoriteScreen.class);
                        intent.putExtra("doctorId", names.get(position).userId);
                        intent.putExtra("key", names.get(position).name);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    } else {
                        Intent intent = new Intent(EmergencyPatientNotifications.this, ParaMedicListDetail.class);
                        intent.putExtra("id", names.get(position).userId);
                        intent.putExtra("lat", ""+lat);
                        intent.putExtra("lng", ""+lng);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    }
                }
            });
            // Chooses the payment views from amount_needed and amount_status. "1" and not paid
            // shows pay-now with the advance label. "1" or "0" with paid shows the paid amount in
            // green. "0" and not paid shows gray NA when both fees are 0, and otherwise pay-now
            // with the advance label hidden but still taking space. Any other combination changes
            // none of these views.
            if (names.get(position).amount_needed.equalsIgnoreCase("1") && names.get(position).amount_status.equalsIgnoreCase("not paid")) {
                holder.ll_pay_now.setVisibility(View.VISIBLE);
                holder.ll_payment_status.setVisibility(View.GONE);
                holder.tv_advance_payment_required.setVisibility(View.VISIBLE);
            } else if (names.get(position).amount_needed.equalsIgnoreCase("1") && names.get(position).amount_status.equalsIgnoreCase("paid")) {
                holder.ll_pay_now.setVisibility(View.GONE);
                holder.ll_payment_status.setVisibility(View.VISIBLE);
                holder.tv_paid.setText("Paid Rs " + names.get(position).amount_paid);
                holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_green);
            } else if (names.get(position).amount_needed.equalsIgnoreCase("0") && names.get(position).amount_status.equalsIgnoreCase("paid")) {
                holder.ll_pay_now.setVisibility(View.GONE);
                holder.ll_payment_status.setVisibility(View.VISIBLE);
                holder.tv_paid.setText("Paid Rs " + names.get(position).amount_paid);
                holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_green);
            } else if (names.get(position).amount_needed.equalsIgnoreCase("0") && names.get(position).amount_status.equalsIgnoreCase("not paid")) {
                // A fee that fails to parse, such as an empty string, counts as 0 here.
                int homefee = 0, clinicfee = 0;
                try {
                    homefee = Integer.parseInt(names.get(position).homefee);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    clinicfee = Integer.parseInt(names.get(position).clinicfee);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (homefee == 0 && clinicfee == 0) {
                    holder.ll_pay_now.setVisibility(View.GONE);
                    holder.ll_payment_status.setVisibility(View.VISIBLE);
                    holder.tv_paid.setText("NA");
                    holder.tv_paid.setBackgroundResource(R.drawable.xml_selector_gray);
                } else {
                    holder.ll_pay_now.setVisibility(View.VISIBLE);
                    holder.ll_payment_status.setVisibility(View.GONE);
                    holder.tv_advance_payment_required.setVisibility(View.INVISIBLE);
                }
            }
            final NewsHolder holderCopy = holder;
            // The record id and user type are stored in fields before any payment screen opens,
            // because the payment result comes back in onActivityResult without them.
            holder.tv_pay_now.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int homefee = 0, clinicfee = 0;
                    general_notification_id = names.get(position).notif_id;
                    notification_type = names.get(position).user_type;
                    // Each fee is parsed on its own, and one that fails stays 0. When neither fee
                    // is non-zero, nothing is launched.
                    try {
                        homefee = Integer.parseInt(names.get(position).homefee);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        clinicfee = Integer.parseInt(names.get(position).clinicfee);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When both fees are non-zero, a popup lets the patient choose home or clinic.
                    // When only one is non-zero, that amount is paid directly.
                    if (homefee != 0 && clinicfee != 0) {
                        final Dialog dialog = new Dialog(EmergencyPatientNotifications.this, R.style.ThemeDialogCustom);
                        dialog.setContentView(R.layout.pay_now_dialog);
                        dialog.setCanceledOnTouchOutside(false);
                        // The popup is pinned near the top of the window. Its x is the button's
                        // left edge within its parent, and its y is the button's on-screen top
                        // plus 35 dp. For example, at density 2 with the button at screen y 600,
                        // the popup's y is 600 + 70 = 670.
                        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                        int loc[] = new int[2];
                        wmlp.gravity = Gravity.TOP;
                        wmlp.x = holderCopy.tv_pay_now.getLeft();
                        holderCopy.tv_pay_now.getLocationOnScreen(loc);
                        wmlp.y = loc[1] + Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()));
                        dialog.show();
                        dialog.findViewById(R.id.tv_home).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(EmergencyPatientNotifications.this, Transaction.class);
                                intent.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
                                // The raw fee string is sent here. The single-fee path below sends
                                // the parsed integer instead.
                                intent.putExtra("amount", "" + names.get(position).homefee);
                                intent.putExtra("type", "patient");
                                startActivityForResult(intent, PAYTM);
                            }
                        });
                        dialog.findViewById(R.id.tv_clinic).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent intent = new Intent(EmergencyPatientNotifications.this, Transaction.class);
                                intent.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
                                intent.putExtra("amount", "" + names.get(position).clinicfee);
                                intent.putExtra("type", "patient");
                                startActivityForResult(intent, PAYTM);
                            }
                        });
                    } else {
                        if (homefee != 0) {
                            Intent intent = new Intent(EmergencyPatientNotifications.this, Transaction.class);
                            intent.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
                            intent.putExtra("amount", "" + homefee);
                            intent.putExtra("type", "patient");
                            startActivityForResult(intent, PAYTM);
                        } else if (clinicfee != 0) {
                            Intent intent = new Intent(EmergencyPatientNotifications.this, Transaction.class);
                            intent.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
                            intent.putExtra("amount", "" + clinicfee);
                            intent.putExtra("type", "patient");
                            startActivityForResult(intent, PAYTM);
                        }
                    }
                }
            });

            return convertView;
        }

        private int getRelativeTop(View myView) {
            Rect myViewRect = new Rect();
            myView.getGlobalVisibleRect(myViewRect);
            return myView.getTop();
        }

        /**
         * Offers four upload sources, each tied to a request code in onActivityResult: Dropbox
         * direct links use 12, gallery and camera both use 4 and differ only in the "from" extra,
         * and the file explorer uses 2.
         */
        public void openFourOptionDialog() {
            final Dialog dialog = new Dialog(EmergencyPatientNotifications.this,
                    R.style.ThemeDialogCustom);
            dialog.setContentView(R.layout.upload_four_options);
            dialog.show();
            dialog.findViewById(R.id.ll_dropbox).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                            // DIRECT_LINK makes the chooser return a downloadable link rather than
                            // a local file, so the link is uploaded as image_url.
                            mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK)
                                    .launch(EmergencyPatientNotifications.this, 12);
                            dialog.dismiss();
                        }
                    });
            dialog.findViewById(R.id.ll_gallery).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Gallery and camera need external storage. Without it, a toast is
                            // shown and the dialog stays open so another source can be picked.
                            if (UtilFunction.checkSdCard()) {
                                Intent intent = new Intent(EmergencyPatientNotifications.this,
                                        TakeImage.class);
                                intent.putExtra("from", "gallery");
                                startActivityForResult(intent, 4);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
            dialog.findViewById(R.id.ll_camera).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UtilFunction.checkSdCard()) {
                                Intent intent = new Intent(EmergencyPatientNotifications.this,
                                        TakeImage.class);
                                intent.putExtra("from", "camera");
                                startActivityForResult(intent, 4);
                                dialog.dismiss();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card),
                                        Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
            dialog.findViewById(R.id.ll_documents).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivityForResult(new Intent(
                                            EmergencyPatientNotifications.this,
                                            com.obvivio.fileexplorer.FileSelect.class),
                                    2);
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Sets the details panel to the full display width in pixels, so it fills one screen width
     * inside the row. The cast requires the panel's parent to be a LinearLayout.
     */
    private void setWidth(RelativeLayout layout) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
                .getLayoutParams();
        params.width = width;
        layout.setLayoutParams(params);
    }

    /**
     * Applied once, when a row is inflated. Recycled rows keep the typeface they already have.
     */
    private void applyfonts(View holder) {
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_address), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder.findViewById(R.id.tv_call),
                getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_email), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_image_date), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_msg), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_name), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_time), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_upload), getAssets());
        UtilFunction.TypeFaceRegular((TextView) holder
                .findViewById(R.id.tv_distance), getAssets());
    }
}
