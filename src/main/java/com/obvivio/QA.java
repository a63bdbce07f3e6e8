/*
 * Runs the patient question-and-answer screen. One tab composes a question with an optional
 * attachment and a reply type, and the other lists the patient's earlier questions with their
 * answers. Taps flow through onClick, which toggles two sliding panels, launches the Dropbox,
 * file, gallery or camera pickers, and on submit either sends addQA directly or, for the 24-hour
 * reply, first requests get_qa_price and then runs the Transaction activity, whose result feeds
 * addQA24. Picker results return through onActivityResult, which stores the attachment in
 * upLoadImagePath and type1 and then asks DocumentSelectionScreen for the document type. Every
 * network reply reaches getServerResponse, which dispatches on requestKey to show the
 * confirmation, build the answered-questions list, or start payment, using doctorId, answerType,
 * upLoadImagePath, type and type1 as the shared state.
 */
package com.obvivio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.network.NetworkHandler;
import com.obvivio.paytm.Transaction;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the tappable views in onCreate, so those taps all
 * route through the single switch in onClick.
 */
public class QA extends Activity implements View.OnClickListener {

    /**
     * Sent as doctorId or doctor_id; "0" means no doctor is chosen, and both reply-type choices
     * reset it to "0".
     */
    public String doctorId = "0";
    /**
     * Reply type: "na" until the user picks one, "24" for the paid 24-hour reply, and "nolimit"
     * for the free reply. Submit refuses "na" together with doctorId "0".
     */
    public String answerType = "na";
    /**
     * Attachment: a local file path from the file, gallery or camera pickers, or a direct link
     * from Dropbox. An empty value means nothing is attached.
     */
    public String upLoadImagePath = "";
    /**
     * Document category sent as the type part. It is replaced by the result of
     * DocumentSelectionScreen and stays at misc if that screen never returns OK.
     */
    public String type = "misc";
    /**
     * Set to drop when upLoadImagePath holds a Dropbox link and to empty for local files. Submit
     * uses it to choose between sending the link as image_url and uploading the file.
     */
    public String type1 = "";
    private ArrayList<ContainerData> listOfBean = new ArrayList<ContainerData>();
    private DbxChooser mChooser;
    /**
     * Request code for the Transaction activity. In onActivityResult an OK result goes to addQA24
     * and a cancelled one goes to cancel_payment.
     */
    private final int PAYTM = 1254;
    /**
     * Answered questions keyed by question string, filled from the question_answers response. It
     * stays null until a response arrives with at least one item.
     */
    private Map<String, ArrayList<ContainerData1>> collection;
    /**
     * Question texts in server order. Group positions in the list index into this list, and its
     * entries are the keys of collection.
     */
    private ArrayList<String> questions;

    @Override
    protected void onResume() {
        super.onResume();
        if (SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")) {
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

    public void checkKeyBoardOpen() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qa);

        findViewById(R.id.rl_select_doctor).setOnClickListener(this);
        findViewById(R.id.rl_upload_documents).setOnClickListener(this);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_home).setOnClickListener(this);

        findViewById(R.id.rl_get_our_reply_with_no_time_limit).setOnClickListener(this);
        findViewById(R.id.rl_get_our_reply_within_24_hours).setOnClickListener(this);

        findViewById(R.id.ll_dropbox).setOnClickListener(this);
        findViewById(R.id.ll_gallery).setOnClickListener(this);
        findViewById(R.id.ll_camera).setOnClickListener(this);
        findViewById(R.id.ll_documents).setOnClickListener(this);

        findViewById(R.id.tv_early).setOnClickListener(this);
        findViewById(R.id.tv_routine).setOnClickListener(this);

        googleAnalytic("Q&A Screen Entry");

        checkKeyBoardOpen();

        applyFonts();

        ((EditText) findViewById(R.id.et_post)).setOnTouchListener(
                new View.OnTouchListener() {

                    // Touching the question box closes whichever panel is open, restores the
                    // resting colours and resets the reply-type bullet before typing begins.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.VISIBLE) {
                            collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                        }

                        if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.VISIBLE) {
                            collapse((LinearLayout) findViewById(R.id.ll_udi));
                            findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                            findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                        }

                        ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
                        findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                        findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));

                        // Returning false leaves the event unconsumed, so the EditText still takes
                        // focus and places the cursor.
                        return false;
                    }
                });

        // Only the presence of the answer extra is checked; its value is not read.
        if (getIntent().getStringExtra("answer") != null) {
            findViewById(R.id.rl_postt).setVisibility(View.GONE);
            findViewById(R.id.lv_published).setVisibility(View.VISIBLE);

            findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#00000000"));
            findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#1affffff"));

            ((TextView) findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#767676"));
            ((TextView) findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#89fe17"));

            // Loads the answers only when none are held yet. An empty server list leaves
            // collection null, so the fetch repeats the next time the tab opens.
            if (collection == null || collection.size() == 0) {
                question_answers();
            }

            if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.VISIBLE) {
                collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
            }

            if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.VISIBLE) {
                collapse((LinearLayout) findViewById(R.id.ll_udi));
                findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
            }

            ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
            findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
            findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
        }
    }

    /**
     * Uses the regular face for labels and the input, and the bold face for the two action
     * buttons.
     */
    private void applyFonts() {
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tvv_tt), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_routine), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_early), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_upload), getAssets());
        UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_submit), getAssets());
        UtilFunction.TypeFaceBold((TextView) findViewById(R.id.tv_cancel), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_get_our_reply_no_time_limit), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_get_our_reply_within_24_hours), getAssets());
        UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_post_a_question), getAssets());
        UtilFunction.TypeFaceRegular((EditText) findViewById(R.id.et_post), getAssets());
    }

    /**
     * Measures the view at its parent's current width with unbounded height to learn its natural
     * height, then animates the layout height from 0 up to that value. On the final frame the
     * height becomes WRAP_CONTENT, so later content changes still resize the view. For example, a
     * natural height of 300 px at interpolated time 0.5 gives 150 px.
     */
    public static void expand(final View v) {

        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targtetHeight = v.getMeasuredHeight();

        // Starting at height 0 before making the view visible keeps it from being laid out at its
        // old height before the first frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is the height in dp taken as milliseconds, about 1 dp per ms: 300 px at
        // density 2 lasts 150 ms.
        a.setDuration((int) (targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its last measured height to zero and sets it GONE on the last frame.
     * For example, 300 px at interpolated time 0.25 gives 300 - 75 = 225 px. A view that was never
     * measured has height 0, which gives a zero-length animation. The layout height is left at its
     * last in-between value, and expand sets it to 0 again before reopening.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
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

    @Override
    public void onClick(View view) {

        UtilFunction.playSound(getApplicationContext());
        hideKeyboard();

        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_home:
                // Returns RESULT_OK to the activity that started this one before closing. iv_back
                // closes without setting a result code here.
                setResult(RESULT_OK);
                finish();
                break;

            // Request code 111 comes back through onActivityResult, where a RESULT_OK from the
            // child closes this screen with RESULT_OK as well.
            case R.id.iv_emergency:
                Intent intent = new Intent(QA.this, MenuClickActivity.class);
                intent.putExtra("page", "emergency");
                startActivityForResult(intent, 111);

                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                break;

            // Compose tab: shows the question form, hides the list, swaps the tab colours and
            // closes any open panel.
            case R.id.tv_routine:
                findViewById(R.id.rl_postt).setVisibility(View.VISIBLE);
                findViewById(R.id.lv_published).setVisibility(View.GONE);

                findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#00000000"));
                findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#1affffff"));

                ((TextView) findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#89fe17"));
                ((TextView) findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#767676"));

                if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.VISIBLE) {
                    collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                }

                if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.VISIBLE) {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                }

                ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
                findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));

                break;

            // Answers tab: shows the list and fetches it first if nothing is loaded yet. It closes
            // the panels in the same way as the compose tab.
            case R.id.tv_early:

                findViewById(R.id.rl_postt).setVisibility(View.GONE);
                findViewById(R.id.lv_published).setVisibility(View.VISIBLE);

                findViewById(R.id.tv_early).setBackgroundColor(Color.parseColor("#00000000"));
                findViewById(R.id.tv_routine).setBackgroundColor(Color.parseColor("#1affffff"));

                ((TextView) findViewById(R.id.tv_routine)).setTextColor(Color.parseColor("#767676"));
                ((TextView) findViewById(R.id.tv_early)).setTextColor(Color.parseColor("#89fe17"));

                if (collection == null || collection.size() == 0) {
                    question_answers();
                }

                if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.VISIBLE) {
                    collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                }

                if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.VISIBLE) {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                }

                ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
                findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));

                break;

            // Closes the upload panel, then checks in order: a non-empty question, a chosen reply
            // type, and then either the paid path (price lookup, payment, addQA24) or a direct
            // addQA. For example, answerType nolimit with a Dropbox link ending in report.pdf
            // sends the link as image_url and pdf as ext.
            case R.id.tv_submit:
                findViewById(R.id.ll_udi).setVisibility(View.GONE);
                findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));

                if (((EditText) findViewById(R.id.et_post)).getText().toString().length() > 0) {

                    // Blocks submission until a reply type is picked; the starting state is
                    // doctorId 0 with answerType na.
                    if (doctorId.equalsIgnoreCase("0") && answerType.equalsIgnoreCase("na")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_select_answer_type), Toast.LENGTH_SHORT).show();
                    } else {
                        // The paid path does not submit here. The question goes out later in
                        // addQA24, once the payment screen returns OK.
                        if (answerType.equalsIgnoreCase("24")) {
                            get_qa_price();
                            googleAnalytic("Q&A Screen Exit Paid");
                        } else {
                            try {
                                // Local files are uploaded from upLoadImagePath inside addQA, so
                                // only a Dropbox link is passed as image_url, with the text after
                                // its last dot as ext. A link without a dot yields lastIndexOf -1
                                // + 1 = 0, so the whole link becomes ext.
                                if (!type1.equalsIgnoreCase("drop")) {
                                    addQA("", "");
                                } else {
                                    addQA(upLoadImagePath,
                                            upLoadImagePath.substring(upLoadImagePath.lastIndexOf(".") + 1));
                                }
                            } catch (Exception e) {
                                // If building the link arguments throws, the question is still
                                // sent with empty image_url and ext.
                                e.printStackTrace();
                                addQA("", "");
                            }

                            googleAnalytic("Q&A Screen Exit Free");
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_question), Toast.LENGTH_SHORT).show();
                }
                break;

            // Asks for confirmation. OK closes the screen without sending anything, and the other
            // button only dismisses the dialog.
            case R.id.tv_cancel:
                AlertDialog.Builder dialog = new AlertDialog.Builder(QA.this);
                dialog.setMessage(getString(R.string.do_you_want_to_cancel));

                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                });

                dialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                dialog.show();
                break;

            case R.id.rl_upload_documents:

                // Toggles the upload panel based on its current visibility. Opening it also closes
                // the reply-type panel if that one is open.
                if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.GONE) {
                    expand((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));

                    if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.VISIBLE) {
                        collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                    }

                } else {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                }
                break;

            // Opens the Dropbox Chooser for a direct link; the result arrives in onActivityResult
            // as request code 12.
            case R.id.ll_dropbox:
                collapse((LinearLayout) findViewById(R.id.ll_udi));
                findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));

                mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
                mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(QA.this, 12);
                break;

            // The file browser result returns as request code 2, with the path in the FILEPATH
            // extra.
            case R.id.ll_documents:
                collapse((LinearLayout) findViewById(R.id.ll_udi));
                findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                Intent fileSelectIntent = new Intent(QA.this, FileSelect.class);
                startActivityForResult(fileSelectIntent, 2);
                break;

            case R.id.ll_gallery:
                // Gallery and camera both open TakeImage with request code 4 and are told apart by
                // the from extra. If UtilFunction.checkSdCard fails, they only show a toast and
                // leave the panel open.
                if (UtilFunction.checkSdCard()) {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                    Intent imageIntent = new Intent(QA.this, TakeImage.class);
                    imageIntent.putExtra("from", "gallery");
                    startActivityForResult(imageIntent, 4);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_camera:
                if (UtilFunction.checkSdCard()) {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                    Intent imageIntent = new Intent(QA.this, TakeImage.class);
                    imageIntent.putExtra("from", "camera");
                    startActivityForResult(imageIntent, 4);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
                }
                break;

            // Closes the upload panel first if it is open. Opening the reply-type panel swaps its
            // bullet icon to the open one, and closing it swaps the icon back.
            case R.id.rl_select_doctor:
                if (((LinearLayout) findViewById(R.id.ll_udi)).getVisibility() == View.VISIBLE) {
                    collapse((LinearLayout) findViewById(R.id.ll_udi));
                    findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
                }
                if (((LinearLayout) findViewById(R.id.lll_select_doctor)).getVisibility() == View.GONE) {
                    expand((LinearLayout) findViewById(R.id.lll_select_doctor));
                    findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
                    findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
                    (((ImageView) findViewById(R.id.iv_select_doctor))).setImageResource(R.drawable.opening_bullet);
                } else {
                    collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                    findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                    findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
                    (((ImageView) findViewById(R.id.iv_select_doctor))).setImageResource(R.drawable.common_tabs_bullet);
                }
                break;

            // Picks the paid 24-hour reply, resets doctorId, closes the panel and writes the
            // choice into the panel header.
            case R.id.rl_get_our_reply_within_24_hours:
                collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
                ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
                answerType = "24";
                doctorId = "0";
                ((TextView) findViewById(R.id.tvv_tt)).setText(getString(R.string.get_our_reply_within_24_hours1));
                break;

            // Picks the free no-time-limit reply, with the same panel handling as the 24-hour
            // choice.
            case R.id.rl_get_our_reply_with_no_time_limit:
                answerType = "nolimit";
                doctorId = "0";
                collapse((LinearLayout) findViewById(R.id.lll_select_doctor));
                ((TextView) findViewById(R.id.tvv_tt)).setText(getString(R.string.get_our_reply_no_time_limit1));
                findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
                findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
                ((ImageView) findViewById(R.id.iv_select_doctor)).setImageResource(R.drawable.common_tabs_bullet);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10423) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                // A Dropbox pick stores a direct link rather than a file path, and type1 drop
                // makes submit send it as image_url.
                DbxChooser.Result result = new DbxChooser.Result(data);
                upLoadImagePath = result.getLink().toString();
                type1 = "drop";
                Intent intent = new Intent(QA.this, DocumentSelectionScreen.class);
                intent.putExtra("title", getString(R.string.upload_document_as));
                startActivityForResult(intent, 1001);

                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A null intent on OK is ignored, which leaves any earlier attachment in place.
                if (data != null) {
                    upLoadImagePath = data.getStringExtra("FILEPATH");
                    type1 = "";
                    Intent intent = new Intent(QA.this, DocumentSelectionScreen.class);
                    intent.putExtra("title", getString(R.string.upload_document_as));
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                }
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // A filePath equal to http, ignoring case, is rejected with the unsupported-image
            // toast.
            if (!data.getStringExtra("filePath").equalsIgnoreCase("http")) {
                upLoadImagePath = data.getStringExtra("filePath");
                type1 = "";
                // The file is decoded only to confirm that it is a readable image. An unreadable
                // file clears the path, so nothing is uploaded.
                if (BitmapFactory.decodeFile(upLoadImagePath) != null) {
                    Intent intent = new Intent(QA.this, DocumentSelectionScreen.class);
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
        } else if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Stores the chosen document category. The path was saved before this screen opened,
            // so cancelling here still keeps the attachment, with the previous type.
            type = data.getStringExtra("result");
        } else if (requestCode == PAYTM && resultCode == RESULT_OK) {
            try {
                // Makes the same link-or-file choice as the free path in onClick, now carrying the
                // five transaction extras returned by the payment screen.
                if (!type1.equalsIgnoreCase("drop")) {
                    addQA24(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"),
                            data.getStringExtra("txn_currency"), data.getStringExtra("txn_date"),
                            data.getStringExtra("order_id"), "", "");
                } else {
                    addQA24(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"),
                            data.getStringExtra("txn_currency"), data.getStringExtra("txn_date"),
                            data.getStringExtra("order_id"), upLoadImagePath,
                            upLoadImagePath.substring(upLoadImagePath.lastIndexOf(".") + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                addQA24(data.getStringExtra("txn_id"), data.getStringExtra("txn_status"),
                        data.getStringExtra("txn_currency"), data.getStringExtra("txn_date"),
                        data.getStringExtra("order_id"), "", "");
            }
        } else if (requestCode == PAYTM && resultCode == RESULT_CANCELED) {
            // On cancellation the order is reported through cancel_payment, and the toast appears
            // only when the cancel extra is present.
            if (data != null) {
                cancel_payment(data.getStringExtra("order_id"));
                try {
                    if (data.getStringExtra("cancel") != null) {
                        Toast.makeText(getApplicationContext().getApplicationContext(), "Transaction cancelled.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the question box's window token. The views of this activity share one window, so the
     * keyboard is hidden whichever view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.et_post)).getWindowToken(), 0);
    }

    /**
     * Shows the success dialog after addQA succeeds. About 3000 ms later it dismisses the dialog
     * if it is still showing and finishes the activity. Dismissing the dialog early by tapping
     * outside does not cancel the pending finish.
     */
    private void showConfirmationDialog() {
        try {
            final Dialog dialog = new Dialog(QA.this, R.style.ThemeD1NoTitleDim);
            dialog.setContentView(R.layout.qa_submit_dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getAssets());

            dialog.findViewById(R.id.iv).setVisibility(View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.your_question_has_been_submitted_successfully));
            dialog.show();


            // The Handler binds to the Looper of the thread that calls this method and runs the
            // Runnable there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a multipart request for the addQA method and hands it to NetworkHandler with a loader
     * shown. The parts are the patient token, doctorId, answerType, the question text, type,
     * image_url and ext. A local file is attached as userfile, labelled image/jpg, only when
     * image_url is empty and upLoadImagePath is non-blank. For example, a gallery pick sends empty
     * image_url and ext plus a userfile part.
     */
    public void addQA(String image_url, String ext) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(QA.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("addQA");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctorId", new StringBody(doctorId));
            reqEntity.addPart("answerType", new StringBody(answerType));
            // UTF-8 is given explicitly for the question, so non-ASCII text such as Hindi
            // survives. The other text parts use the StringBody default charset.
            reqEntity.addPart("question", new StringBody(((EditText) findViewById(R.id.et_post)).getText().toString(), Charset.forName("UTF-8")));

            // A Dropbox link in image_url takes the place of the file upload.
            if (image_url.equalsIgnoreCase("")) {
                if (upLoadImagePath != null) {
                    if (upLoadImagePath.trim().length() > 0) {
                        ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
                        reqEntity.addPart("userfile", user_pic);
                    }
                }
            }

            reqEntity.addPart("type", new StringBody(type));
            reqEntity.addPart("image_url", new StringBody(image_url));
            reqEntity.addPart("ext", new StringBody(ext));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends the same request as addQA, under the same method name, with the five payment fields
     * from the Transaction result added. Its success therefore also reaches the addQA branch of
     * getServerResponse and shows the confirmation.
     */
    public void addQA24(String txn_id, String txn_status, String txn_currency,
                        String txn_date, String order_id, String image_url, String ext) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(QA.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("addQA");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctorId", new StringBody(doctorId));
            reqEntity.addPart("answerType", new StringBody(answerType));
            reqEntity.addPart("question", new StringBody(((EditText) findViewById(R.id.et_post)).getText().toString(), Charset.forName("UTF-8")));

            // Writing "" + value turns a missing extra into the text null instead of passing a
            // null reference to StringBody.
            reqEntity.addPart("txn_id", new StringBody("" + txn_id));
            reqEntity.addPart("txn_status", new StringBody("" + txn_status));
            reqEntity.addPart("txn_currency", new StringBody("" + txn_currency));
            reqEntity.addPart("txn_date", new StringBody("" + txn_date));
            reqEntity.addPart("order_id", new StringBody("" + order_id));

            if (image_url.equalsIgnoreCase("")) {
                if (upLoadImagePath != null) {
                    if (upLoadImagePath.trim().length() > 0) {
                        ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
                        reqEntity.addPart("userfile", user_pic);
                    }
                }
            }

            reqEntity.addPart("type", new StringBody(type));
            reqEntity.addPart("image_url", new StringBody(image_url));
            reqEntity.addPart("ext", new StringBody(ext));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Asks the server for the 24-hour reply price without showing a loader. Its success branch in
     * getServerResponse starts the Transaction activity with that price. The doctor id goes out
     * under doctor_id, not doctorId as in addQA.
     */
    public void get_qa_price() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(QA.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(false);
            rBean.setMethodName("get_qa_price");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            reqEntity.addPart("doctor_id", new StringBody(doctorId));

            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Reports a cancelled order by order_id. getServerResponse has no branch for cancel_payment,
     * so a successful reply changes nothing on screen, while a failure shows its message.
     */
    public void cancel_payment(String order_id) {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(QA.this);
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
     * Handles replies to the requests built here. A status of SUCCESS, ignoring case, dispatches
     * on requestKey to addQA, question_answers or get_qa_price. Any other status shows the server
     * message in a dialog, and a null reply shows a network-error toast. JSON errors such as a
     * missing key are caught and only printed.
     */
    public void getServerResponse(JSONObject responseData) {

        try {
            if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {

                if (responseData.getString("requestKey").equalsIgnoreCase("addQA")) {
                    showConfirmationDialog();
                } else if (responseData.getString("requestKey").equalsIgnoreCase("question_answers")) {
                    if (!responseData.isNull("response")) {
                        JSONObject response = responseData.getJSONObject("response");

                        if (!response.isNull("QuestionAnswers")) {
                            JSONArray array = response.getJSONArray("QuestionAnswers");

                            if (array != null && array.length() > 0) {

                                // Each successful non-empty load replaces the earlier map and list
                                // with a fresh pair.
                                collection = new IdentityHashMap<String, ArrayList<ContainerData1>>();
                                questions = new ArrayList<String>();

                                for (int i = 0; i < array.length(); i++) {
                                    // new String gives every row its own instance, which the
                                    // identity-keyed map needs so that rows with the same text
                                    // stay apart.
                                    questions.add(new String(array.getJSONObject(i).getString("question")));
                                    ContainerData1 d = new ContainerData1();
                                    // Name, age and gender are fixed values. The child view hides
                                    // the views that would show them.
                                    d.setName("Alex Sample");
                                    d.setAge("24");
                                    d.setGender("male");
                                    d.setDocument(array.getJSONObject(i).getString("document"));
                                    d.setAnswer(array.getJSONObject(i).getString("answer"));
                                    d.created = array.getJSONObject(i).getString("created");

                                    // Reorder year-month-date into date-month-year
                                    try {
                                        // Splitting on spaces and hyphens turns YYYY-MM-DD
                                        // hh:mm:ss into the leading tokens YYYY, MM and DD, so
                                        // created becomes DD-MM-YYYY and the time is dropped. If
                                        // fewer than three tokens exist, the raw value set just
                                        // above stays.
                                        StringTokenizer st = new StringTokenizer(array.getJSONObject(i).getString("created"), " -");
                                        String year = st.nextToken();
                                        String month = st.nextToken();
                                        String date = st.nextToken();
                                        d.created = date + "-" + month + "-" + year;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ArrayList<ContainerData1> dd = new ArrayList<ContainerData1>();
                                    dd.add(d);

                                    // Entries are keyed by the String instance held in questions,
                                    // so two entries with the same text keep their own answer and
                                    // date.
                                    collection.put(questions.get(i), dd);
                                }

                                // The list view is built only when at least one question arrived.
                                // An empty array leaves the earlier list and state untouched.
                                initView();
                            }
                        }
                    }
                } else if (responseData.getString("requestKey").equalsIgnoreCase("get_qa_price")) {
                    // The price string is passed unchanged as amount, and the payment result
                    // returns under request code PAYTM.
                    Intent intent = new Intent(QA.this, Transaction.class);
                    intent.putExtra("token", SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT"));
                    intent.putExtra("amount", responseData.getString("price"));
                    intent.putExtra("type", "patient");
                    startActivityForResult(intent, PAYTM);
                }
            } else {
                if (responseData != null) {
                    if (QA.this != null) {
                        showFailureDialog(responseData.getString("message"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a server message with a single OK button that only dismisses the dialog.
     */
    public void showFailureDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(QA.this);

        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();
    }

    /**
     * Converts dp to pixels by screen density and rounds to the nearest pixel: 70 dp at density
     * 1.5 gives 105 + 0.5, which truncates to 105. A null context returns 0.
     */
    public final int convertToPixel(int inputDP, Context context) {
        int outPixel = 0;
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            outPixel = (int) ((inputDP * scale) + 0.5f);
        }
        return outPixel;
    }

    /**
     * Attaches a new adapter over questions and collection, then moves the group expand indicator
     * to the right. Its left edge sits 70 dp in from the list's right edge, and its right edge is
     * the list width.
     */
    private void initView() {
        final ExpandableListView expListView = (ExpandableListView) findViewById(R.id.lv_published);
        final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(this, questions, collection);
        expListView.setAdapter(expListAdapter);
        ViewTreeObserver vto = expListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // setIndicatorBoundsRelative exists from API 18, and older versions use
                // setIndicatorBounds with the same values. The listener is never removed, so the
                // bounds are set again on every layout pass.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    expListView.setIndicatorBounds(expListView.getRight() - convertToPixel(70, getApplicationContext()), expListView.getWidth());
                } else {
                    expListView.setIndicatorBoundsRelative(expListView.getRight() - convertToPixel(70, getApplicationContext()), expListView.getWidth());
                }
            }
        });

    }

    /**
     * Requests the patient's answered questions with only the token. The reply fills collection
     * and questions in getServerResponse, which then calls initView.
     */
    public void question_answers() {
        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            RequestBean rBean = new RequestBean();
            rBean.setActivity(QA.this);
            rBean.setPatientUrl(true);
            rBean.setLoader(true);
            rBean.setMethodName("question_answers");

            reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
            NetworkHandler networkHandler = new NetworkHandler(rBean);
            networkHandler.execute(reqEntity);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IsCareNeeded", "Exception=" + e.toString());
        }
    }

    /**
     * Sends an event with category Patient and the given action under a fixed screen name, but
     * only when MyConstant.sIsGoogleAnalyticsWorking is true.
     */
    public void googleAnalytic(String action) {
        if (MyConstant.sIsGoogleAnalyticsWorking) {
            Tracker t = ((ObviVioApplication) QA.this.getApplication())
                    .getTracker();
            t.setScreenName("android_pt_q&a_screen");
            t.send(new HitBuilders.EventBuilder().setCategory("Patient")
                    .setAction(action).build());
        }
    }

    /**
     * Looks up the name, profession and container views of a row once, in the constructor, and
     * keeps them as final fields.
     */
    static class ViewCache {
        public final TextView name;
        public final TextView profession;
        public final LinearLayout ll;

        public ViewCache(View base) {
            name = (TextView) base.findViewById(R.id.tvv);
            profession = (TextView) base.findViewById(R.id.tvv1);
            ll = (LinearLayout) base.findViewById(R.id.ll);
        }
    }

    /**
     * One answer row. The adapter reads document, answer and created directly; created has no
     * accessor and holds the reordered date.
     */
    private class ContainerData1 {
        private String desc;
        private String name;
        private String age;
        private String gender;
        private String answer;
        private String document;
        private String created;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getDocument() {
            return document;
        }

        public void setDocument(String document) {
            this.document = document;
        }
    }

    private class ContainerData {
        public String name;
        public String profession;
        public String unique_id;
    }

    /**
     * Shows each question as a group and its answer rows as children. Group position i maps to
     * questions.get(i), and that exact String instance is the key into collection, so both must
     * come from the same load. Each question built in getServerResponse has exactly one child.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private Activity context;
        private Map<String, ArrayList<ContainerData1>> collection;
        private List<String> questions;

        public ExpandableListAdapter(Activity context,
                                     ArrayList<String> questions,
                                     Map<String, ArrayList<ContainerData1>> collection) {
            this.context = context;
            this.collection = collection;
            this.questions = questions;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up by the question instance. With an identity-keyed map, an equal but
            // different String would find nothing.
            return collection.get(questions.get(groupPosition)).get(
                    childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // A recycled convertView keeps the fonts set when it was first inflated, so fonts are
            // applied only to a new view.
            final ContainerData1 child = (ContainerData1) getChild(groupPosition, childPosition);
            LayoutInflater inflater = context.getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.published_child_view_patient, null);

                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_desc), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_name), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_age_gender), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_document), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_answer_label), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_answer), getAssets());
                UtilFunction.TypeFaceRegular((EditText) convertView.findViewById(R.id.et_add_answer), getAssets());
                UtilFunction.TypeFaceRegular((TextView) convertView.findViewById(R.id.tv_assigned_to), getAssets());
            }

            // These views are hidden on every bind, for recycled and new views alike.
            convertView.findViewById(R.id.tv_age_gender).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_name).setVisibility(View.GONE);
            convertView.findViewById(R.id.rl_image).setVisibility(View.GONE);

            // A non-empty document shows only the part after the last slash: a/b/scan.jpg shows
            // scan.jpg, and a value with no slash is shown whole.
            if (!collection.get(questions.get(groupPosition)).get(childPosition).document.equals("")) {
                convertView.findViewById(R.id.tv_document).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_document)).
                        setText(collection.get(questions.get(groupPosition)).get(childPosition).document.
                                substring(collection.get(questions.get(groupPosition)).get(childPosition).document.lastIndexOf("/") + 1));
            } else {
                convertView.findViewById(R.id.tv_document).setVisibility(View.GONE);
            }

            // The listener is set even when the document view is hidden. A tap opens the full
            // document value as the url extra in NewsEvents.
            convertView.findViewById(R.id.tv_document).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent_doc_view = new Intent(QA.this, NewsEvents.class);
                            intent_doc_view.putExtra("title", "View Documents");
                            intent_doc_view.putExtra("url", collection.get(questions.get(groupPosition)).get(childPosition).document);
                            startActivity(intent_doc_view);
                            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                        }
                    });

            // Zero-size layout params hide the add-answer area; visibility is left unchanged.
            convertView.findViewById(R.id.rl_add_answer).setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            ((TextView) convertView.findViewById(R.id.tv_desc)).setText(questions.get(groupPosition));
            ((TextView) convertView.findViewById(R.id.tv_answer)).setText(collection.get(questions.get(groupPosition)).get(childPosition).answer);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each list built in getServerResponse holds one row, so this returns 1 for that data.
            return collection.get(questions.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return questions.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return questions.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Inflates a new row on each call and shows the question with the date from the first
            // child, which in this data is its only child.
            String group = (String) getGroup(groupPosition);
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inf.inflate(R.layout.published_parent_view, null);

            UtilFunction.TypeFaceRegular((TextView) view.findViewById(R.id.tv_question), getAssets());
            UtilFunction.TypeFaceRegular((TextView) view.findViewById(R.id.tv_date), getAssets());

            ((TextView) view.findViewById(R.id.tv_question)).setText(questions.get(groupPosition));
            ((TextView) view.findViewById(R.id.tv_date)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_date)).
                    setText(collection.get(questions.get(groupPosition)).get(0).created);
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
