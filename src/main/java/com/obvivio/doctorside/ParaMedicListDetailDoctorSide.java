/*
 * Shows one paramedic's profile to a doctor. onCreate reads the device position once from
 * GPSTracker, then posts the id from the launching intent, the stored token and that position as a
 * multipart "paramedic_detail" request. getServerResponse fills the name, photo, distance, age,
 * gender and experience views from the reply, and stores the paramedic's coordinates and phone
 * number. onClick then uses that stored state: the call icon dials the number kept in its tag, and
 * the distance text opens a map route from the device to the stored coordinates, so both rely on
 * the reply having arrived.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.text.DecimalFormat;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ParaMedicListDetailDoctorSide extends Activity implements View.OnClickListener {
    /**
     * Device coordinates, read once in onCreate; they are sent in the request and also used as the
     * start of the route.
     */
    private double lat = 0.0;
    private double lng = 0.0;
    /**
     * Paramedic coordinates kept as text; they stay "0.0" until a successful reply replaces them,
     * so tapping the distance before then routes to 0.0,0.0.
     */
    private String lat1 = "0.0";
    private String lng1 = "0.0";
    protected void onResume() {
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paramedic_list_detail);
        // The location must be read before paramedic_detail runs, because the request body takes
        // lat and lng at that moment and is not resent later.
        GPSTracker track = new GPSTracker(ParaMedicListDetailDoctorSide.this);
        track.getLocation();
        lat = track.getLatitude();
        lng = track.getLongitude();
        applyFonts();
        findViewById(R.id.iv_call).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_distance).setOnClickListener(this);
        findViewById(R.id.rl).setBackgroundResource(R.drawable.background_blurred);
        paramedic_detail(getIntent().getStringExtra("id"));
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_name), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_distance), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_address), getAssets());
    }

    public void onClick(View v) {
        UtilFunction.playSound(getApplicationContext());
        Intent intent = null;
        String uri = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_home:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_distance:
                // The device is the route's saddr and the paramedic its daddr; if starting the
                // viewer throws, the exception is printed and the tap does nothing.
                try {
                    intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr=" + lat + "," + lng + "&daddr=" + lat1 + "," + lng1));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_call:
                // The phone number tag is only set once the detail response has arrived
                if (v.getTag() == null)
                    break;
                uri = "tel:" + v.getTag().toString();
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                break;
        }
    }

    /**
     * Doubles become text by string concatenation, so 12.5 is sent as "12.5". Any exception while
     * building or starting the request is only logged, and the screen stays unfilled.
     */
    public void paramedic_detail(String id) {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(this);
            rBean.setMethodName("paramedic_detail");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(ParaMedicListDetailDoctorSide.this).getString("Token")));
            reqEntity.addPart("id", new StringBody(id));
            reqEntity.addPart("latitude", new StringBody(lat + ""));
            reqEntity.addPart("longitude", new StringBody(lng + ""));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }


    public void getServerResponse(JSONObject responseData) {
        try {
            if (responseData != null && (!responseData.isNull("status")) && (responseData.getString("status").equalsIgnoreCase("SUCCESS"))) {
                // The key is compared with the name given to setMethodName in paramedic_detail, so
                // only that reply fills the views.
                if (responseData.getString("requestKey").equalsIgnoreCase("paramedic_detail")) {
                    if (!responseData.isNull("response")) {
                        JSONObject obj = responseData.getJSONObject("response");
                        ((TextView) findViewById(R.id.tv_title)).setText(obj.getString("name"));
                        ((TextView) findViewById(R.id.tv_name)).setText(obj.getString("name"));
                        ((ImageView) findViewById(R.id.iv_call)).setTag(obj.getString("phone_number"));
                        ImageLoader.getInstance(this, R.drawable.profile_default).DisplayImage(obj.getString("ImageUrl"), ((ImageView) findViewById(R.id.iv_profile)));
                        try {
                            // One decimal place is kept. Under "##.0" a value below one loses its
                            // leading zero (0.3 gives ".3"), so the output is checked against the
                            // locale's decimal separator and a "0" is put in front, giving "0.3
                            // km"; 12.34 gives "12.3 km". A distance that does not parse shows
                            // "NA".
                            double dist = Double.parseDouble(obj.getString("distance"));
                            DecimalFormat f = new DecimalFormat("##.0");
                            if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
                                ((TextView) findViewById(R.id.tv_distance)).setText(f.format(dist) + " km");
                            else
                                ((TextView) findViewById(R.id.tv_distance)).setText("0" + f.format(dist) + " km");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ((TextView) findViewById(R.id.tv_distance)).setText("NA");
                        }
                        ((TextView) findViewById(R.id.tv_fee)).setText("INR " + "500");
                        // Gender "1" shows Male; every other value shows Female.
                        if (obj.getString("gender").equalsIgnoreCase("1")) {
                            ((TextView) findViewById(R.id.tv_age)).setText(obj.getString("age_or_dob") + " (Male)");
                        } else {
                            ((TextView) findViewById(R.id.tv_age)).setText(obj.getString("age_or_dob") + " (Female)");
                        }
                        // An empty experience string hides the row instead of showing " years".
                        if (obj.getString("experience").equalsIgnoreCase(""))
                            ((TextView) findViewById(R.id.tv_exp)).setVisibility(View.GONE);
                        else
                            ((TextView) findViewById(R.id.tv_exp)).setText(obj.getString("experience") + " years");

                        // These are read last, so a missing key earlier in the object throws first
                        // and the route keeps its previous destination.
                        lat1 = obj.getString("latitude");
                        lng1 = obj.getString("longitude");

                    }
                }


            } else {
                // A reply that is present but not successful shows its "message" in a dialog; a
                // null reply only shows a short network-error toast.
                if (responseData != null)
                    showFailureDialog(responseData.getString("message"));
                else
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ParaMedicListDetailDoctorSide.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok), new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

}
