/*
 * Lists the referrals this doctor has already made and lets pending ones be cancelled. onCreate
 * reuses the patient-selection layout, hides its add-patient controls, shows a name search box and
 * sends "past_referral_list". getServerResponse turns the reply into ContainerData entries in
 * listOfBean and binds them through ContactAdapter. Typing rebuilds filtered from listOfBean and
 * hands it to the adapter, and row clicks index filtered, so it has to match what the adapter
 * shows. Confirming a cancel stores the row's id in refer_id before sending
 * "cancel_past_referral", and that reply marks the referral cancelled in both lists.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastReferralPatient extends Activity implements View.OnClickListener {
    private PullToRefreshListView mPullRefreshListView;
    private ListView lv;
    /**
     * listOfBean holds every entry from the last list reply; filtered is either that same list
     * object or the subset matching the search text, built from the same entry objects, so a
     * status change on one shows in the other.
     */
    private ArrayList<ContainerData> listOfBean, filtered;
    private ContactAdapter adapter;
    /**
     * Id of the referral being cancelled; it is set just before cancel_past_referral and read
     * again when that reply arrives to find the row.
     */
    private String refer_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referralselectpatient);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_topbar).setOnClickListener(this);
        findViewById(R.id.tv_or).setVisibility(View.GONE);
        findViewById(R.id.btn_add_patient).setVisibility(View.GONE);
        findViewById(R.id.btn_past_referral).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.et_search)).setHint("Search Patient by Name");
        ((TextView) findViewById(R.id.tv_title)).setText("Past Referrals");
        findViewById(R.id.et_search).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(watcher);
        applyFonts();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh is switched off, so the widget only serves as a list and the data is
        // loaded once, here.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        lv = mPullRefreshListView.getRefreshableView();
        past_referral_list();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The clicked position is shifted down by one before indexing filtered, so the
                // first data row (position 1) maps to entry 0.
                position--;
                Intent intent = new Intent(PastReferralPatient.this, PastReferralPatientDetailScreen.class);
                intent.putExtra("patient_id", filtered.get(position).patient_id);
                intent.putExtra("refer_id", filtered.get(position).refer_id);
                // A RESULT_OK from the detail screen is passed on by onActivityResult, which
                // closes this screen too.
                startActivityForResult(intent, 200);
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        });
    }

    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_or), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_search), getAssets());
        UtilFunction.TypeFaceBold((Button) findViewById(R.id.btn_add_patient), getAssets());
        UtilFunction.TypeFaceBold((Button) findViewById(R.id.btn_past_referral), getAssets());
    }


    /**
     * Sends only the token, so the search box filters locally over whatever this reply returns.
     */
    public void past_referral_list() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PastReferralPatient.this);
            rBean.setMethodName("past_referral_list");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Reads the refer_id field rather than a parameter, so that field must be set first, as the
     * cancel dialog does.
     */
    public void cancel_past_referral() {
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(PastReferralPatient.this);
            rBean.setMethodName("cancel_past_referral");
            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(this).getString("Token")));
            reqEntity.addPart("refer_id", new StringBody(refer_id));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    public void getServerResponse(JSONObject responseData) {
        try {
            // Runs for every reply, failed ones included, so any refresh indicator is always
            // cleared.
            mPullRefreshListView.onRefreshComplete();
            if (responseData != null && (!responseData.isNull("status")) && (responseData.getString("status").equalsIgnoreCase("SUCCESS"))) {
                if (responseData.getString("requestKey").equalsIgnoreCase("past_referral_list")) {
                    // Each list reply replaces both lists instead of adding to them, so calling
                    // past_referral_list again does not duplicate rows; a null "response" leaves
                    // both empty.
                    listOfBean = new ArrayList<>();
                    filtered = new ArrayList<>();
                    ContainerData bean;
                    if (!responseData.isNull("response")) {
                        JSONArray array = responseData.getJSONArray("response");
                        for (int i = 0; i < array.length(); i++) {
                            bean = new ContainerData();
                            JSONObject obj = array.getJSONObject(i);
                            // Each field is copied only when present and non-null, so missing ones
                            // stay null; the adapter shows a null gender as "-" and a null age as
                            // empty text.
                            if (!obj.isNull("patient_name"))
                                bean.patient_name = obj.getString("patient_name");
                            if (!obj.isNull("refer_id"))
                                bean.refer_id = obj.getString("refer_id");
                            if (!obj.isNull("patient_id"))
                                bean.patient_id = obj.getString("patient_id");
                            if (!obj.isNull("patient_age"))
                                bean.patient_age = obj.getString("patient_age");
                            if (!obj.isNull("gender"))
                                bean.gender = obj.getString("gender");
                            if (!obj.isNull("ImageUrl"))
                                bean.ImageUrl = obj.getString("ImageUrl");
                            if (!obj.isNull("refered_to_doctor"))
                                bean.refered_to_doctor = obj.getString("refered_to_doctor");
                            if (!obj.isNull("refer_date"))
                                bean.refer_date = obj.getString("refer_date");
                            if (!obj.isNull("status"))
                                bean.status = obj.getString("status");
                            listOfBean.add(bean);
                            // Inside the loop filtered becomes the same object as listOfBean; when
                            // the reply array is empty it stays a separate empty list.
                            filtered = listOfBean;
                        }

                    }
                    // The adapter is created on the first list reply only; later replies swap its
                    // list and redraw, keeping the same adapter on the ListView.
                    if (adapter == null) {
                        adapter = new ContactAdapter(PastReferralPatient.this, listOfBean);
                        lv.setAdapter(adapter);
                    } else {
                        adapter.listinitial(listOfBean);
                        adapter.notifyDataSetChanged();
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("cancel_past_referral")) {
                    // The first matching entry in filtered gets status "3", which the adapter
                    // shows as Cancelled with no cancel link, and the adapter is redrawn from
                    // filtered.
                    for (int i = 0; i < filtered.size(); i++) {
                        if (filtered.get(i).refer_id.equalsIgnoreCase(refer_id)) {
                            filtered.get(i).status = "3";
                            if (adapter != null) {
                                adapter.listinitial(filtered);
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                    // listOfBean is updated too so the change survives a new search; when both
                    // lists hold the same entry this just sets the same field again.
                    for (int i = 0; i < listOfBean.size(); i++) {
                        if (listOfBean.get(i).refer_id.equalsIgnoreCase(refer_id)) {
                            listOfBean.get(i).status = "3";
                            break;
                        }
                    }
                }

            } else {
                if (responseData != null)
                    showFailureDialog(responseData.getString("message"));
                else
                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pressing OK here also closes the screen, so a failed list or cancel request leaves the
     * activity.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PastReferralPatient.this);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.create().show();
    }

    public void onClick(View v) {
        UtilFunction.playSound(getApplicationContext());
        switch (v.getId()) {
            case R.id.rl_topbar:
                hideKeyBoard();
                break;
            case R.id.iv_back:
                hideKeyBoard();
                finish();
                break;
        }
    }

    /**
     * Hides the keyboard from whichever view has focus, if any, and sets the window mode so it
     * stays hidden; errors are only printed.
     */
    public void hideKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // adapter is null until the first list reply, which also ensures listOfBean exists
            // before getFilteredData walks it.
            if (adapter != null) {
                adapter.listinitial(getFilteredData(s.toString()));
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Matching is a case-insensitive substring test on patient_name, with a null name counting as
     * empty, so an empty query keeps every entry and "ab" keeps both "Abc" and "xAB".
     */
    private ArrayList<ContainerData> getFilteredData(String name) {
        // The field is reassigned, not just returned, so row clicks stay aligned with the list the
        // adapter now shows.
        filtered = new ArrayList<ContainerData>();
        for (ContainerData bean : listOfBean) {
            if ((bean.patient_name == null ? "" : bean.patient_name).toLowerCase().contains(name.toLowerCase()))
                filtered.add(bean);
        }

        return filtered;
    }

    /**
     * Holds a row's views, looked up once per inflated row and stored as its tag so recycled rows
     * skip the lookups.
     */
    static class ViewCache {
        public final TextView name, gender, dob, tv_refers, lst_date, tv_cancel, tv_referred_to, tv_slash;
        public final ImageView iv;

        public ViewCache(View base) {
            name = (TextView) base.findViewById(R.id.name);
            gender = (TextView) base.findViewById(R.id.tv_gender);
            dob = (TextView) base.findViewById(R.id.tv_dob);
            tv_refers = (TextView) base.findViewById(R.id.tv_refers);
            lst_date = (TextView) base.findViewById(R.id.tv_lst_date);
            tv_cancel = (TextView) base.findViewById(R.id.tv_cancel);
            tv_referred_to = (TextView) base.findViewById(R.id.tv_referred_to);
            iv = (ImageView) base.findViewById(R.id.iv);
            tv_slash = (TextView) base.findViewById(R.id.tv_slash);
        }
    }


    /**
     * Binds ContainerData rows. listinitial only swaps the backing list without redrawing, so each
     * caller follows it with notifyDataSetChanged.
     */
    public class ContactAdapter extends BaseAdapter {
        private Activity ctx;
        private ArrayList<ContainerData> mOriginalFlagList;

        public ContactAdapter(Activity ctx, ArrayList<ContainerData> mOriginalFlagList) {
            this.ctx = ctx;
            this.mOriginalFlagList = mOriginalFlagList;

        }

        public void listinitial(ArrayList<ContainerData> mOriginalFlagList) {
            this.mOriginalFlagList = mOriginalFlagList;

        }

        public int getCount() {
            return mOriginalFlagList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewCache viewCache;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.inflatepatientlist_past_referral, null);
                viewCache = new ViewCache(convertView);

                UtilFunction.TypeFaceRegular(viewCache.name, getAssets());
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }
            if (viewCache == null) {
                convertView = null;
            } else {
                viewCache.name.setText(mOriginalFlagList.get(position).patient_name);
                viewCache.iv.setImageResource(R.drawable.patient);

                if (mOriginalFlagList.get(position).gender == null || mOriginalFlagList.get(position).gender.equalsIgnoreCase(""))
                    viewCache.gender.setText("-");
                else
                    viewCache.gender.setText(mOriginalFlagList.get(position).gender);
                // An age that is null or "0" hides both the age text and its slash separator.
                if (mOriginalFlagList.get(position).patient_age == null || mOriginalFlagList.get(position).patient_age.equalsIgnoreCase("0")) {
                    viewCache.dob.setText("");
                    viewCache.tv_slash.setVisibility(View.GONE);
                } else {
                    viewCache.dob.setText(mOriginalFlagList.get(position).patient_age);
                    viewCache.tv_slash.setVisibility(View.VISIBLE);
                }

                viewCache.lst_date.setText("Referred Date: " + mOriginalFlagList.get(position).refer_date);
                viewCache.tv_referred_to.setText("Referred To: " + mOriginalFlagList.get(position).refered_to_doctor);
                ImageLoader.getInstance(ctx, R.drawable.patient).DisplayImage(mOriginalFlagList.get(position).ImageUrl, viewCache.iv);

                // Only rows with status "0" get the cancel link.
                if ("0".equalsIgnoreCase(mOriginalFlagList.get(position).status))
                    viewCache.tv_cancel.setVisibility(View.VISIBLE);
                else
                    viewCache.tv_cancel.setVisibility(View.GONE);

                // Status "0", "1" and "2" map to Pending, Confirmed and Rejected; any other value,
                // including the "3" set after a cancel, shows Cancelled.
                if ("0".equalsIgnoreCase(mOriginalFlagList.get(position).status)) {
                    viewCache.tv_refers.setText("Pending");
                    viewCache.tv_refers.setTextColor(Color.parseColor("#a6bfeb"));
                } else if ("1".equalsIgnoreCase(mOriginalFlagList.get(position).status)) {
                    viewCache.tv_refers.setText("Confirmed");
                    viewCache.tv_refers.setTextColor(Color.parseColor("#4b8f1e"));
                } else if ("2".equalsIgnoreCase(mOriginalFlagList.get(position).status)) {
                    viewCache.tv_refers.setText("Rejected");
                    viewCache.tv_refers.setTextColor(Color.parseColor("#b9302e"));
                } else {
                    viewCache.tv_refers.setText("Cancelled");
                    viewCache.tv_refers.setTextColor(Color.parseColor("#b9302e"));
                }

                // A new listener is set on every bind, so a recycled row acts on the entry at its
                // current position.
                viewCache.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(PastReferralPatient.this);
                        dialog.setMessage("Do you want to Cancel ?");
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The id is read when Ok is pressed, from the adapter's current
                                // list, so the position must still point to the same entry at that
                                // moment.
                                refer_id = mOriginalFlagList.get(position).refer_id;
                                cancel_past_referral();
                            }
                        });
                        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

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
     * One referral, with every field kept as text exactly as sent; status drives both the label
     * and whether the cancel link shows.
     */
    public class ContainerData {
        public String patient_name, patient_id, patient_age, gender, refer_id, ImageUrl, refered_to_doctor, refer_date, status;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a child screen is passed back to this screen's caller and this screen
        // closes as well; other results leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
