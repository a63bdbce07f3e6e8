/*
 * Shows the patient's saved favourite doctors as a list, sorted by certification and distance, and
 * lets the user delete, share, recommend, book a home visit for or open the details of each
 * doctor. onCreateView reads the device position once, wires the header buttons, starts a looping
 * emergency animation and sends the myfavouriteDoctors request. getServerResponse takes each reply
 * object and dispatches on its requestKey field, which matches the method name set on each
 * RequestBean. listOfBean is the shared state: the response handler rebuilds it, and the adapter
 * and every row listener index into it by position. Recommending is a two-step flow: the chosen
 * doctor id is stored, a contact picker is started under FETCH_CONTACTS, and onActivityResult
 * sends the recommendation once a contact comes back.
 */
package com.obvivio.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.DoctorDetailFavoriteScreen;
import com.obvivio.HomeVisitSelectTimeDirect;
import com.obvivio.ObviVioApplication;
import com.obvivio.MenuClickActivity;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.doctorside.FetchContacts;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a fragment and as the click listener for its own header buttons, so one onClick switch
 * handles back, home, emergency and QA.
 */
public class FavoriteScreen extends Fragment implements OnClickListener

{

    /**
     * Inflated in onCreateView. The response handler and applyFonts look up the list and title
     * through it, so neither may run before the view exists.
     */
    private View rootView;
    /**
     * Replaced with a new list on every reply that loads or clears favourites, and then passed to
     * a new FavoriteAdapter. getView and every row listener read this field rather than the
     * adapter's own copy, and they stay in step because setAdapter is always given this same list.
     */
    private ArrayList<ContainerData> listOfBean = new ArrayList<ContainerData>();
    /**
     * Device coordinates read once when the view is created. They serve as the origin both for the
     * distance sort and for each row's distance label and map directions, so moving the device
     * does not change them until the view is rebuilt.
     */
    private double lat, lng;
    /**
     * Request code for the contact picker. Other screens are started with code 1, so this value is
     * how onActivityResult tells a picked contact apart from every other result.
     */
    private int FETCH_CONTACTS = 3000;
    /**
     * Doctor chosen in the recommend dialog. It is set before the contact picker starts and read
     * by send_recommendation after the picker returns; it stays empty until a recommendation is
     * confirmed.
     */
    private String doctorId = "";

    /**
     * Reapplies the app language on every resume from the "LANG" preference. "hi" in any letter
     * case selects Hindi, and any other value falls back to English.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi")) {
            Locale locale = new Locale("hi");
            Locale.setDefault(locale);
            // Builds a fresh Configuration carrying only the locale and pushes it into the base
            // context's resources, so getString calls made after this use the chosen language.
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());

        } else {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getBaseContext().getResources().updateConfiguration(config,
                    getActivity().getBaseContext().getResources().getDisplayMetrics());

        }

    }

    /**
     * Runs the setup in a fixed order. It wires the buttons, records the position, sets the title
     * font and the row click handler, starts the emergency animation, and only then fires the
     * network load. The list stays empty until the reply reaches getServerResponse.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)

    {

        // Inflated without a parent. The fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.favorite_screen, null);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
        rootView.findViewById(R.id.iv_qa).setOnClickListener(this);

        // Takes the position once. Every later distance is measured from this point, both in the
        // sort and in each row.
        GPSTracker track = new GPSTracker(getActivity());
        lat = track.getLatitude();
        lng = track.getLongitude();
        // Passing null selects the title branch of applyFonts, which sets only the screen title's
        // font.
        applyFonts(null);

        ((ListView) rootView.findViewById(R.id.lv_favorite))
                .setOnItemClickListener(new OnItemClickListener(

                ) {

                    // Opens the detail screen for the tapped doctor, identified by its unique_id.
                    // It is started with request code 1, so if it finishes with RESULT_OK,
                    // onActivityResult closes this screen too.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UtilFunction.playSound(getActivity().getApplicationContext());
                        Intent intent = new Intent(getActivity(), DoctorDetailFavoriteScreen.class);
                        intent.putExtra("doctorId", listOfBean.get(position).unique_id);
                        startActivityForResult(intent, 1);
                        getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    }
                });

        initView();

        // Three frames of 500 ms each, set to repeat, so the emergency button cycles once every
        // 1500 ms for as long as the view is shown.
        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
        animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
        animation.setOneShot(false);

        ImageView iv = (ImageView) rootView.findViewById(R.id.iv_emergency);
        iv.setBackgroundDrawable(animation);
        animation.start();
        // Sends the asynchronous load. The adapter is set only when the reply is handled.
        myfavouriteDoctors();
        googleAnalytic("Favourite Doctor Screen");

        return rootView;
    }

    /**
     * Sets the regular typeface. A null argument styles the screen title found through rootView,
     * and a row view styles that row's name, profession, distance, fee, address and seven day
     * labels.
     */
    private void applyFonts(View convertView)

    {
        if (convertView == null) {
            UtilFunction.TypeFaceRegular((TextView) rootView.findViewById(R.id.tv_title), getActivity()
                    .getAssets());

        } else {
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_name), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_profession),
                    getActivity().getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_distance),
                    getActivity().getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_fees), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_address),
                    getActivity().getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_mon), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_tue), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_wed), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_thu), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_fri), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_sat), getActivity()
                    .getAssets());
            UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_sun), getActivity()
                    .getAssets());

        }

    }

    private void initView()

    {

    }

    /**
     * Plays the click sound for every button before acting on it, including ids that fall through
     * to default.
     */
    @Override
    public void onClick(View v)

    {

        UtilFunction.playSound(getActivity().getApplicationContext());
        switch (v.getId())

        {

            case R.id.iv_back:

                // Closes the host activity without setting a result.
                getActivity().finish();

                break;
            case R.id.iv_home:

                // Returns RESULT_OK to whatever started the host activity before closing it. This
                // is the same signal this fragment's own onActivityResult treats as "close as
                // well".
                getActivity().setResult(getActivity().RESULT_OK);
                getActivity().finish();

                break;
            case R.id.iv_emergency:

                // Opens the emergency page of the menu activity with request code 1, so an OK
                // result from it also closes this screen.
                Intent intent = new Intent(getActivity(), MenuClickActivity.class);
                intent.putExtra("page", "emergency");
                startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

                break;

            case R.id.iv_qa:

                // Opens the QA screen, also with request code 1 and the same close-on-OK
                // behaviour.
                Intent intent2 = new Intent(getActivity(), QA.class);
                intent2.putExtra("page", "qa");
                startActivityForResult(intent2, 1);
                getActivity().overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

                break;
            default:
                break;
        }

    }

    /**
     * Handles two cases. A picked contact (FETCH_CONTACTS with RESULT_OK) triggers the
     * recommendation. Any other RESULT_OK, for example from the detail screen under code 1, is
     * passed on and closes this screen, so an OK set deeper in the stack closes each screen in
     * turn. Cancelled results do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        if (resultCode == getActivity().RESULT_OK && requestCode == FETCH_CONTACTS) {

            try {
                // The picker is expected to return "name" and "mobile" extras. Any exception, such
                // as a null data intent, is caught and only printed, so no request is sent.
                send_recommendation(data.getStringExtra("name"), data.getStringExtra("mobile"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else

        {

            if (resultCode == getActivity().RESULT_OK)
            {

                getActivity().setResult(getActivity().RESULT_OK);
                getActivity().finish();

            }

        }
        // The superclass call comes last, after the host may already have been asked to finish.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the patient's favourite doctors, sending only the patient token. The method name
     * "myfavouriteDoctors" is the same string getServerResponse compares requestKey with when it
     * rebuilds the list.
     */
    public void myfavouriteDoctors()

    {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try

        {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(FavoriteScreen.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("myfavouriteDoctors");
            // The token comes from the "Token_PATIENT" preference. Building the body can throw,
            // and any such failure is logged and no request is sent.
            reqEntity.addPart("token", new StringBody((SharedPreferenceWriter.getInstance(
                    getActivity()).getString("Token_PATIENT"))));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e)

        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends a recommendation of the stored doctor to one contact. The name and number come from
     * the contact picker, and the server's reply message is shown in a dialog by
     * getServerResponse.
     */
    public void send_recommendation(String name, String number)

    {

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try

        {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("send_recommendation");

            reqEntity.addPart("name", new StringBody(name));
            reqEntity.addPart("number", new StringBody(number));
            // Uses the doctorId field rather than a parameter. It is therefore correct only after
            // the recommend dialog has set it, and it is empty if no recommendation was confirmed.
            reqEntity.addPart("doctor_id", new StringBody(doctorId));

            reqEntity.addPart("token", new StringBody((SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT"))));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to remove one doctor from favourites by id. The row stays on screen until
     * the success reply triggers a full reload.
     */
    public void deleteFavDoc(String docId)

    {

        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try

        {

            RequestBean rBean = new RequestBean();
            rBean.setActivity(getActivity());
            rBean.setFragment(FavoriteScreen.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("deleteFavDoc");
            reqEntity.addPart("token", new StringBody((SharedPreferenceWriter.getInstance(
                    getActivity()).getString("Token_PATIENT"))));
            reqEntity.addPart("docId", new StringBody(docId));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e)

        {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Handles every network reply. A failure or missing reply is dealt with first and returns
     * early. On success, requestKey chooses between rebuilding the list, reloading after a delete,
     * and showing the message after a recommendation. JSON and other exceptions are printed and
     * leave the list as it was.
     */
    public void getServerResponse(JSONObject responseData)

    {
        try
        {

            // A non-SUCCESS status shows the server's message and, unless a delete or recommendation
            // failed, clears the shown list. A null response only shows the network-error toast and leaves
            // the list as it was.
            if (responseData == null || responseData.isNull("status") || !responseData.getString("status").equalsIgnoreCase("SUCCESS"))
            {
                if (responseData != null)
                {
                    String requestKey = responseData.optString("requestKey");
                    // optString returns an empty string when requestKey is absent, so a failed
                    // reply with no key is treated like a failed list load and empties the list.
                    if (!requestKey.equalsIgnoreCase("deleteFavDoc") && !requestKey.equalsIgnoreCase("send_recommendation"))
                    {
                        listOfBean = new ArrayList<ContainerData>();
                        ((ListView) rootView.findViewById(R.id.lv_favorite)).setAdapter(new FavoriteAdapter(
                                getActivity(),
                                listOfBean));
                    }
                    // The reply may arrive after the fragment is detached. The dialog needs a live
                    // activity, so it is skipped in that case.
                    if (getActivity() != null)
                    {
                        showFailureDialog(responseData.getString("message"));
                    }
                } else
                {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }
                return;

            }

            // getString throws JSONException when requestKey is missing. The outer catch absorbs
            // it and nothing on screen changes.
            if (responseData.getString("requestKey").equalsIgnoreCase("myfavouriteDoctors"))

            {
                // A fresh list for each load means reloading, for example after a delete, never
                // duplicates rows.
                listOfBean = new ArrayList<ContainerData>();

                // A null "response" field means no favourites: an empty adapter replaces the old
                // rows.
                if (responseData.isNull("response"))
                {
                    ((ListView) rootView.findViewById(R.id.lv_favorite)).setAdapter(

                            new FavoriteAdapter(

                                    getActivity(), listOfBean));
                    return;
                }

                JSONArray array = responseData.getJSONArray("response");

                if (array == null)
                {
                    ((ListView) rootView.findViewById(R.id.lv_favorite)).setAdapter(

                            new FavoriteAdapter(

                                    getActivity(), listOfBean));

                } else if (array.length() > 0)
                {
                    // Copies each field only when its key is present and non-null. Otherwise the
                    // ContainerData defaults stay: null for most strings, "" for the seven days,
                    // and 100000 for distance.
                    for (int i = 0; i < array.length(); i++)
                    {
                        ContainerData bean = new ContainerData();
                        JSONObject obj = array.getJSONObject(i);

                        if (!obj.isNull("Id"))
                            bean.unique_id = obj.getString("Id");

                        if (!obj.isNull("Name"))
                            bean.name = obj.getString("Name");

                        if (!obj.isNull("Address"))
                            bean.address = obj.getString("Address");

                        if (!obj.isNull("mobileNumber"))
                            bean.mobile_number = obj.getString("mobileNumber");

                        if (!obj.isNull("Country"))
                            bean.country = obj.getString("Country");

                        if (!obj.isNull("State"))
                            bean.state = obj.getString("State");

                        if (!obj.isNull("City"))
                            bean.city = obj.getString("City");

                        if (!obj.isNull("pinCode"))
                            bean.pinCode = obj.getString("pinCode");

                        if (!obj.isNull("Latitude"))
                            bean.lat = obj.getString("Latitude");

                        if (!obj.isNull("Longitude"))
                            bean.lng = obj.getString("Longitude");

                        if (!obj.isNull("Speciality"))
                            bean.profession = obj.getString("Speciality");

                        if (!obj.isNull("imageUrl"))
                            bean.imageUrl = obj.getString("imageUrl");

                        if (!obj.isNull("Day1"))
                            bean.day1 = obj.getString("Day1");

                        if (!obj.isNull("Day2"))
                            bean.day2 = obj.getString("Day2");

                        if (!obj.isNull("Day3"))
                            bean.day3 = obj.getString("Day3");

                        if (!obj.isNull("Day4"))
                            bean.day4 = obj.getString("Day4");

                        if (!obj.isNull("Day5"))
                            bean.day5 = obj.getString("Day5");

                        if (!obj.isNull("Day6"))
                            bean.day6 = obj.getString("Day6");

                        if (!obj.isNull("Day7"))
                            bean.day7 = obj.getString("Day7");

                        if (!obj.isNull("ConsulationFee"))
                            bean.fees = obj.getString("ConsulationFee");

                        if (!obj.isNull("doctorRating"))
                            bean.rating = obj.getString("doctorRating");

                        if (!obj.isNull("certificateStatus"))
                            bean.certified = obj.getString("certificateStatus");

                        if (!obj.isNull("optHomeVisit"))
                            bean.optHomeVisit = obj.getString("optHomeVisit");

                        try

                        {
                            // Needs both coordinates to parse. A null or non-numeric Latitude or
                            // Longitude throws, the exception is ignored, and distance stays at
                            // 100000, so that doctor sorts after every located doctor in its
                            // group.
                            bean.distance = UtilFunction.distance1(
                                    lat, lng, Double.parseDouble(bean.lat), Double.parseDouble(bean.lng));

                        } catch (Exception e) {

                        }

                        // insert so that certified and uncertified doctors each stay ordered by distance
                        int j = 0;
                        // Walks the list from the start and inserts the new doctor before the
                        // first entry of its own group that is farther away. Groups are matched by
                        // certified = yes, or else = no. For example, with [A yes 2km, B no 1km],
                        // a new yes doctor at 1.5km goes in at index 0. A new no doctor at 3km
                        // passes A, is not nearer than B, and is appended. Entries of the other
                        // group are never displaced, so a doctor farther than every member of its
                        // group lands at the very end.
                        for (j = 0; j < listOfBean.size(); j++)
                        {
                            if ("yes".equalsIgnoreCase(bean.certified))

                            {

                                if ("yes".equalsIgnoreCase(listOfBean.get(j).certified) && bean.distance < listOfBean.get(j).distance)
                                {
                                    listOfBean.add(j, bean);
                                    break;
                                }

                            } else
                            {
                                if ("no".equalsIgnoreCase(listOfBean.get(j).certified) &&
                                        bean.distance < listOfBean.get(j).distance)
                                {
                                    listOfBean.add(j, bean);
                                    break;
                                }
                            }

                        }

                        // j equals the size only when the loop ran to the end without inserting,
                        // and that includes the empty first pass. The doctor is then appended.
                        if (j == listOfBean.size())
                        {
                            listOfBean.add(bean);
                            continue;
                        }
                    }

                    ((ListView) rootView.findViewById(R.id.lv_favorite)).setAdapter(

                            new FavoriteAdapter(

                                    getActivity(), listOfBean));
                } else
                {
                    ((ListView) rootView.findViewById(R.id.lv_favorite)).setAdapter(

                            new FavoriteAdapter(

                                    getActivity(), listOfBean));
                }

            } else if (responseData.getString("requestKey").equalsIgnoreCase("deleteFavDoc")) {
                // A successful delete reloads the whole list from the server instead of removing
                // the row locally, so the shown list always matches the server.
                myfavouriteDoctors();
            } else if (responseData.getString("requestKey").equalsIgnoreCase("send_recommendation")) {
                // The same dialog used for failures shows the server's message for a successful
                // recommendation.
                showFailureDialog(responseData.getString("message"));
            }
        } catch (JSONException je)
        {
            je.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable message dialog with a single OK button that only dismisses it. It is used
     * for both failure and success messages, and it needs an attached activity.
     */
    public void showFailureDialog(String message)

    {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener()

        {

            public void onClick(DialogInterface dialog, int which)

            {

                dialog.dismiss();

            }

        });

        alertDialog.create().show();

    }

    /**
     * Truncates the rating to a whole number: "3.7" gives 3 and "4" gives 4. A null or non-numeric
     * rating gives 0, which getView shows as no active stars.
     */
    private int parseRating(String rating)
    {
        try {
            return (int) Double.parseDouble(rating);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Percent-encodes a value for use in a URL query. URLEncoder turns spaces into "+", which are
     * then replaced with "%20", so "Dr A" becomes "Dr%20A". A null value is first turned into the
     * text "null" by String.valueOf.
     */
    private String encodeParam(String value)
    {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Adapter for the favourites list. Its count and items come from the list it was given, while
     * getView reads the same list through the outer listOfBean field.
     */
    private class FavoriteAdapter extends BaseAdapter

    {
        private ArrayList<ContainerData> data;
        private LayoutInflater inflater = null;

        public FavoriteAdapter(Context context, ArrayList<ContainerData> data) {

            this.data = data;

            inflater = LayoutInflater.from(context);

        }

        public int getCount()

        {
            return data.size();

        }

        public Object getItem(int position)

        {
            return data.get(position);
        }

        /**
         * The row position doubles as the item id, so ids are stable only until the list is
         * rebuilt.
         */
        public long getItemId(int position)

        {

            return position;
        }

        /**
         * Uses the ViewCache holder pattern. A new row is inflated, its subviews are looked up
         * once, its fonts are set, and the holder is stored as the tag. A recycled row reuses its
         * tag, so fonts are not set again. Every listener is reattached on each call so that it
         * captures the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewCache viewCache;

            if (convertView == null) {
                convertView = ((LayoutInflater) (getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.favorite_view, null);
                viewCache = new ViewCache(convertView);
                UtilFunction.TypeFaceRegular(viewCache.name, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.profession, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.fees, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.mon, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.tue, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.wed, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.thr, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.fri, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.sat, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.sun, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.address, getActivity().getAssets());
                UtilFunction.TypeFaceRegular(viewCache.distance, getActivity().getAssets());
                convertView.setTag(viewCache);
            } else
            {
                viewCache = (ViewCache) convertView.getTag();
            }

            if (viewCache == null) {
                return null;
            } else {

                // The home-visit button appears only when optHomeVisit is "yes" in any letter
                // case. A missing value hides it.
                if ("yes".equalsIgnoreCase(listOfBean.get(position).optHomeVisit)) {
                    viewCache.rl_home_visit.setVisibility(View.VISIBLE);
                } else {
                    viewCache.rl_home_visit.setVisibility(View.GONE);
                }

                viewCache.name.setText(listOfBean.get(position).name);
                viewCache.profession.setText(listOfBean.get(position).profession);
                // The fee is shown as stored after a fixed "INR " prefix. No number formatting is
                // applied.
                viewCache.fees.setText("INR " + listOfBean.get(position).fees);
                viewCache.address.setText(listOfBean.get(position).address);

                // The address icon is hidden when the address is null or empty, so rows without an
                // address show no stray marker.
                if (listOfBean.get(position).address != null && !listOfBean.get(position).address.equalsIgnoreCase("")) {
                    viewCache.iv_add.setVisibility(View.VISIBLE);
                } else {
                    viewCache.iv_add.setVisibility(View.GONE);
                }

                // Each of day1 to day7 lights up the matching label from Monday to Sunday in the
                // highlight colour when non-empty, and leaves it white otherwise. Days default to
                // "", so a missing day key renders white rather than failing.
                if (listOfBean.get(position).day1.length() > 0) {
                    viewCache.mon.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.mon.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day2.length() > 0) {
                    viewCache.tue.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.tue.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day3.length() > 0) {
                    viewCache.wed.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.wed.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day4.length() > 0) {
                    viewCache.thr.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.thr.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day5.length() > 0) {
                    viewCache.fri.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.fri.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day6.length() > 0) {
                    viewCache.sat.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.sat.setTextColor(Color.WHITE);
                }

                if (listOfBean.get(position).day7.length() > 0) {
                    viewCache.sun.setTextColor(Color.parseColor("#89fe17"));
                } else {
                    viewCache.sun.setTextColor(Color.WHITE);
                }

                // Lights as many stars as the truncated rating, from 0 to 4. Any other value, such
                // as 5 or 7, lights all five. For example, "3.9" parses to 3, which lights stars
                // one to three.
                if (parseRating(listOfBean.get(position).rating) == 0) {
                    viewCache.rating1.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating2.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating3.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating4.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating5.setImageResource(R.drawable.rating_deactive);
                } else if (parseRating(listOfBean.get(position).rating) == 1) {
                    viewCache.rating1.setImageResource(R.drawable.rating_active);
                    viewCache.rating2.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating3.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating4.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating5.setImageResource(R.drawable.rating_deactive);
                } else if (parseRating(listOfBean.get(position).rating) == 2) {
                    viewCache.rating1.setImageResource(R.drawable.rating_active);
                    viewCache.rating2.setImageResource(R.drawable.rating_active);
                    viewCache.rating3.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating4.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating5.setImageResource(R.drawable.rating_deactive);
                } else if (parseRating(listOfBean.get(position).rating) == 3) {
                    viewCache.rating1.setImageResource(R.drawable.rating_active);
                    viewCache.rating2.setImageResource(R.drawable.rating_active);
                    viewCache.rating3.setImageResource(R.drawable.rating_active);
                    viewCache.rating4.setImageResource(R.drawable.rating_deactive);
                    viewCache.rating5.setImageResource(R.drawable.rating_deactive);
                } else if (parseRating(listOfBean.get(position).rating) == 4) {
                    viewCache.rating1.setImageResource(R.drawable.rating_active);
                    viewCache.rating2.setImageResource(R.drawable.rating_active);
                    viewCache.rating3.setImageResource(R.drawable.rating_active);
                    viewCache.rating4.setImageResource(R.drawable.rating_active);
                    viewCache.rating5.setImageResource(R.drawable.rating_deactive);
                } else {
                    viewCache.rating1.setImageResource(R.drawable.rating_active);
                    viewCache.rating2.setImageResource(R.drawable.rating_active);
                    viewCache.rating3.setImageResource(R.drawable.rating_active);
                    viewCache.rating4.setImageResource(R.drawable.rating_active);
                    viewCache.rating5.setImageResource(R.drawable.rating_active);
                }

                // The certified badge is shown only for "Yes" in any letter case. This is the same
                // value the sort treats as the certified group.
                if ("Yes".equalsIgnoreCase(listOfBean.get(position).certified)) {
                    viewCache.iv_certified.setVisibility(View.VISIBLE);
                } else {
                    viewCache.iv_certified.setVisibility(View.GONE);
                }

                // Loads the profile picture into the row, with the default profile drawable given
                // as the loader's fallback image.
                ImageLoader
                        .getInstance(getActivity(), R.drawable.profile_default)
                        .DisplayImage(listOfBean.get(position).imageUrl,
                                viewCache.profilePic);

                // Recomputes the distance from the stored device position. The "##.0" pattern
                // drops the leading zero below 1 km, so 0.46 formats as ".5" and is shown as "0.5
                // km", while 12.34 shows as "12.3 km". Checking the format's own decimal separator
                // keeps this working in locales that use a comma. Missing or unparsable
                // coordinates show "N/A".
                try {
                    double dist = UtilFunction.distance1(
                            lat, lng, Double.parseDouble(listOfBean.get(position).lat), Double.parseDouble(listOfBean
                                    .get(position).lng));
                    DecimalFormat f = new DecimalFormat("##.0");

                    if (!f.format(dist).startsWith(String.valueOf(f.getDecimalFormatSymbols().getDecimalSeparator())))
                    {
                        viewCache.distance
                                .setText(f.format(dist) + " km");
                    } else {
                        viewCache.distance.setText("0" + f.format(dist) + " km");
                    }

                } catch (Exception e) {
                    viewCache.distance.setText("N/A");
                }

                convertView.findViewById(R.id.ll_map).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());
                        // Builds a maps directions URL from the device position to the doctor's
                        // coordinates as stored, and hands it to any app that handles ACTION_VIEW.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + lat
                                        + "," + lng + "&daddr=" + listOfBean.get(
                                        position).lat + "," + listOfBean.get(position).lng));
                        startActivity(intent);

                    }
                });

                // The delete button is always shown and asks for confirmation first. Only OK calls
                // deleteFavDoc, and the list refreshes when the server's reply comes back.
                viewCache.delete.setVisibility(View.VISIBLE);
                viewCache.delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getActivity().getString(R.string.do_you_want_to_delete));
                        dialog.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteFavDoc(listOfBean.get(position).unique_id);
                            }
                        });

                        dialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });

                // Final copy of this row's holder, so each share listener expands or collapses the
                // share panel of its own row.
                final ViewCache cache = viewCache;

                viewCache.ivShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());
                        // Toggles the share panel. It expands only when the panel is GONE, and any
                        // other state collapses it.
                        if (cache.llShare.getVisibility() == View.GONE) {
                            expand(cache.llShare);
                        } else {
                            collapse(cache.llShare);
                        }

                    }

                });

                // Shares a link through the single app named in setPackage. The link carries the
                // doctor's name and the patient's first name, each percent-encoded by encodeParam.
                // The panel is collapsed first so it closes even if sharing fails.
                viewCache.fb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());
                        collapse(cache.llShare);
                        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.facebook.katana");
                        byte[] data = null;
                        try {
                            // The promo code bytes come from the "promo_code_patient" preference.
                            // An encoding failure is only printed and leaves data null.
                            data = SharedPreferenceWriter.getInstance(getActivity()).getString("promo_code_patient").getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        // The doctor and patient names are percent-encoded as query
                        // values.
                        String url = "https://share.example/"
                                + "?dr_name="
                                + encodeParam(listOfBean.get(position).name)
                                + "&pt_name="
                                + encodeParam(SharedPreferenceWriter.getInstance(getActivity())
                                        .getString("first_name_PATIENT"));
                        url = url.replaceAll(" ", "%20");
                        Base64.encodeToString(data, Base64.DEFAULT);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, url);

                        try {
                            // When the target app is not installed, startActivity throws
                            // ActivityNotFoundException. The catch shows a message in Hindi or
                            // English, chosen by the same "LANG" preference used in onResume.
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (SharedPreferenceWriter.getInstance(getActivity())
                                    .getString("LANG").equalsIgnoreCase("hi")) {
                                Toast.makeText(getActivity(),
                                        "फेसबुक डिवाइस में स्थापित नहीं है।",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(getActivity(),
                                        "Facebook has not been installed in your device.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }

                });

                // Shares a fixed text with the doctor's name through the single app named in
                // setPackage. A missing app is handled with the same language-dependent toast.
                viewCache.tw.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());

                        collapse(cache.llShare);

                        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.twitter.android");
                        whatsappIntent
                                .putExtra(Intent.EXTRA_TEXT,
                                        "I would like to share details of my favourite doctor, "
                                                + listOfBean.get(position).name
                                                + ", with you.  to view download 'ObviVio'.  Click : http://onelink.to/ygj547");

                        try {
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (SharedPreferenceWriter.getInstance(getActivity())
                                    .getString("LANG").equalsIgnoreCase("hi")) {
                                Toast.makeText(getActivity(),
                                        "ट्विटर डिवाइस में स्थापित नहीं है।",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(getActivity(),
                                        "Twitter has not been installed in your device.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }
                });

                // Opens the default messaging app with an empty "sms:" address and a prefilled
                // body naming the patient and the doctor. The user picks the recipient there.
                viewCache.sms.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());

                        collapse(cache.llShare);

                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse("sms:"));
                        sendIntent
                                .putExtra(
                                        "sms_body",
                                        SharedPreferenceWriter.getInstance(getActivity()).getString(
                                                "first_name_PATIENT")
                                                + " has shared his favourite Doctor, "
                                                + listOfBean.get(position).name
                                                + ", with you.  to view download 'ObviVio'.  Click : http://onelink.to/ygj547");
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(),
                                    "SMS is not available on your device.",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                });

                // Sends the same share text as an email with a fixed subject. A chooser lists only
                // the apps that accept the message/rfc822 type.
                viewCache.email.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());

                        collapse(cache.llShare);

                        Intent email = new Intent(Intent.ACTION_SEND);
                        email
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        SharedPreferenceWriter.getInstance(getActivity())
                                                .getString("first_name_PATIENT")
                                                + " has shared his favourite Doctor, "
                                                + listOfBean.get(position).name
                                                + ", with you.  to view download 'ObviVio'.  Click : http://onelink.to/ygj547");
                        email.putExtra(Intent.EXTRA_SUBJECT, "ObviVio");

                        // need this to prompts email client only
                        email.setType("message/rfc822");

                        startActivity(Intent.createChooser(email, "Choose an Email client :"));

                    }
                });

                // Shares the same text as the SMS through the single app named in setPackage, with
                // a language-dependent toast when that app is missing.
                viewCache.whatsapp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        UtilFunction.playSound(getActivity().getApplicationContext());

                        collapse(cache.llShare);

                        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent
                                .putExtra(
                                        Intent.EXTRA_TEXT,
                                        SharedPreferenceWriter.getInstance(getActivity())
                                                .getString("first_name_PATIENT")
                                                + " has shared his favourite Doctor, "
                                                + listOfBean.get(position).name
                                                + ", with you.  to view download 'ObviVio'.  Click : http://onelink.to/ygj547");

                        try {
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (SharedPreferenceWriter.getInstance(getActivity())
                                    .getString("LANG").equalsIgnoreCase("hi")) {
                                Toast.makeText(getActivity(),
                                        "WhatsApp डिवाइस में स्थापित नहीं है।",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(getActivity(),
                                        "Whatsapp has not been installed in your device.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }
                });

                // Opens home-visit booking for this doctor with its id and name. It is started
                // without a request code, so its result never reaches onActivityResult.
                viewCache.rl_home_visit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), HomeVisitSelectTimeDirect.class);
                        intent.putExtra("id", listOfBean.get(position).unique_id);
                        intent.putExtra("name", listOfBean.get(position).name);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_to_left,
                                R.anim.left_to_right);
                    }
                });

                // Asks before recommending. Yes stores the doctor's id in doctorId and then opens
                // the patient-side contact picker under FETCH_CONTACTS; the send happens later in
                // onActivityResult. No does nothing beyond the dialog closing.
                viewCache.ll_recommend.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(getString(R.string.do_you_want_to_recommend_this_doctor));
                        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doctorId = listOfBean.get(position).unique_id;
                                Intent intent = new Intent(getActivity(), FetchContacts.class);
                                intent.putExtra("title", getActivity().getString(R.string.contact_list));
                                intent.putExtra("side", "patient");
                                startActivityForResult(intent, FETCH_CONTACTS);
                                getActivity().overridePendingTransition(R.anim.right_to_left,
                                        R.anim.left_to_right);
                            }
                        });

                        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        dialog.show();

                    }
                });

            }

            return convertView;

        }

    }

    /**
     * Grows a hidden view from zero to its natural height. Measuring at the parent's exact width
     * with unspecified height yields the wrap-content height, so the parent must already be laid
     * out.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured height drives both the animation target and its length. For example, a 300
        // px panel at density 2 is 150 dp tall and animates over 150 ms.
        final int targtetHeight = v.getMeasuredHeight();

        // Height is set to 0 before making the view visible, so the first frame does not flash the
        // full panel.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT instead of the fixed pixel height, so
                // the panel can still resize if its content changes after opening.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its current measured height to zero and marks it GONE on the final
     * frame. A view that has never been measured has height 0, so its animation lasts 0 ms.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)

            {

                if (interpolatedTime == 1)
                {
                    v.setVisibility(View.GONE);
                } else {
                    // Height falls linearly: at interpolatedTime 0.25 a 200 px panel is 200 - 50 =
                    // 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Holds every subview of one row, looked up once when the row is inflated and then reused
     * through the row's tag when the view is recycled.
     */
    static class ViewCache

    {

        public final TextView name;
        public final RelativeLayout ll_recommend;
        public final TextView profession;
        public final TextView fees;
        public final TextView address;
        public final TextView mon;
        public final TextView tue;
        public final TextView wed;
        public final TextView thr;
        public final TextView fri;
        public final TextView sat;
        public final TextView sun;
        public final TextView distance;

        public final ImageView profilePic;
        public final ImageView rating1;
        public final ImageView rating2;
        public final ImageView rating3;
        public final ImageView rating4;
        public final ImageView rating5;
        public final ImageView iv_certified;
        public final ImageView ivShare;
        public final ImageView delete;
        public final ImageView iv_add;
        public final RelativeLayout rl_home_visit;
        public final ImageView email;
        public final ImageView sms;
        public final ImageView fb;
        public final ImageView tw;
        public final ImageView whatsapp;
        public final LinearLayout llShare;

        public ViewCache(View baseView) {
            name = (TextView) baseView.findViewById(R.id.tv_name);
            profession = (TextView) baseView.findViewById(R.id.tv_profession);
            fees = (TextView) baseView.findViewById(R.id.tv_fees);
            address = (TextView) baseView.findViewById(R.id.tv_address);
            mon = (TextView) baseView.findViewById(R.id.tv_mon);
            tue = (TextView) baseView.findViewById(R.id.tv_tue);
            wed = (TextView) baseView.findViewById(R.id.tv_wed);
            thr = (TextView) baseView.findViewById(R.id.tv_thu);
            fri = (TextView) baseView.findViewById(R.id.tv_fri);
            sat = (TextView) baseView.findViewById(R.id.tv_sat);
            sun = (TextView) baseView.findViewById(R.id.tv_sun);
            distance = (TextView) baseView.findViewById(R.id.tv_distance);

            profilePic = (ImageView) baseView.findViewById(R.id.iv_profile_pic);
            rating1 = (ImageView) baseView.findViewById(R.id.iv_rating1);
            rating2 = (ImageView) baseView.findViewById(R.id.iv_rating2);
            rating3 = (ImageView) baseView.findViewById(R.id.iv_rating3);
            rating4 = (ImageView) baseView.findViewById(R.id.iv_rating4);
            rating5 = (ImageView) baseView.findViewById(R.id.iv_rating5);
            iv_certified = (ImageView) baseView.findViewById(R.id.iv_certified);
            ivShare = (ImageView) baseView.findViewById(R.id.iv_share);
            email = (ImageView) baseView.findViewById(R.id.email);
            sms = (ImageView) baseView.findViewById(R.id.sms);
            fb = (ImageView) baseView.findViewById(R.id.fb);
            tw = (ImageView) baseView.findViewById(R.id.tw);
            whatsapp = (ImageView) baseView.findViewById(R.id.whatsapp);
            delete = (ImageView) baseView.findViewById(R.id.iv_delete);
            iv_add = (ImageView) baseView.findViewById(R.id.iv_add);
            rl_home_visit = (RelativeLayout) baseView.findViewById(R.id.rl_home_visit);
            llShare = (LinearLayout) baseView.findViewById(R.id.ll_share);
            ll_recommend = (RelativeLayout) baseView.findViewById(R.id.ll_recommend);
        }

    }

    /**
     * One favourite doctor as parsed from the reply, with every server field kept as a string.
     * Distance is the only computed value, set during parsing for the sort.
     */
    private class ContainerData

    {

        public String name, address, lat, lng, city, state, country, pinCode, mobile_number, unique_id, optHomeVisit;
        private String profession, imageUrl, fees, rating, certified;
        /**
         * 100000 acts as "unknown distance" and sorts doctors without usable coordinates after
         * those with coordinates in their group.
         */
        public double distance = 100000;
        /**
         * The day fields default to empty strings so getView's length checks can run on doctors
         * whose reply lacks a day key.
         */
        public String day1 = "", day2 = "", day3 = "", day4 = "", day5 = "", day6 = "", day7 = "";
    }

    /**
     * Sends one analytics event, only when the global analytics flag is on. It uses a fixed screen
     * name, the category "Patient" and the given action text, and it needs an attached activity to
     * reach the application's tracker.
     */
    public void googleAnalytic(String action) {

        if (MyConstant.sIsGoogleAnalyticsWorking) {
            ObviVioApplication application = (ObviVioApplication) getActivity()
                    .getApplication();
            Tracker tracker = application.getTracker();
            tracker.setScreenName("android_pt_favourite_doctor_screen");
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Patient")
                    .setAction(action).build());
        }
    }

}
