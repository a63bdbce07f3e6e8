/*
 * Sends one multipart POST to a backend endpoint on a worker thread and hands the JSON reply back
 * to the screen that asked for it. A RequestBean supplies that screen (a fragment or an activity),
 * whether to show a GIF loader and which kind, whether to use the patient or doctor service root,
 * and the method name appended to that root. onPreExecute shows the loader and doInBackground
 * builds the URL and calls NetworkConnect. onPostExecute either logs the user out on a
 * session-expired reply, or routes the reply by the caller's simple class name to its
 * getServerResponse, and then dismisses any loader.
 */
package com.obvivio.network;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obvivio.AddPatientAddress;
import com.obvivio.AnnualSubscriptionPatient;
import com.obvivio.AppointmentPatientNotification;
import com.obvivio.Broucher;
import com.obvivio.ChangeLocation;
import com.obvivio.ChangeSearch;
import com.obvivio.ChatPatientNotification;
import com.obvivio.ChatScreen;
import com.obvivio.ClinicScreen;
import com.obvivio.DoctorChatGroup;
import com.obvivio.DoctorDetailFavoriteScreen;
import com.obvivio.DoctorDetailScreen;
import com.obvivio.DoctorScreen;
import com.obvivio.DoctorScreenChat;
import com.obvivio.EarlyDateScreen;
import com.obvivio.EarlyTimeScreen;
import com.obvivio.EmergencyPatientNotifications;
import com.obvivio.FetchContactsAfterVerificationPatient;
import com.obvivio.FirstActivity;
import com.obvivio.GroupRequestPatientNotification;
import com.obvivio.HomeScreen;
import com.obvivio.HomeVisitAddPatientAddress;
import com.obvivio.HomeVisitLog;
import com.obvivio.HomeVisitPatientNotification;
import com.obvivio.HomeVisitSelectDoctor;
import com.obvivio.HomeVisitSelectTime;
import com.obvivio.HomeVisitSelectTimeDirect;
import com.obvivio.MMDGetProjectedMessage;
import com.obvivio.MMDPatientNotification;
import com.obvivio.MyAppointmentDetail;
import com.obvivio.MyAppointmentDoctorPayment;
import com.obvivio.MyOrders;
import com.obvivio.ParaMedicListDetail;
import com.obvivio.PatientGroupScreen;
import com.obvivio.Pay;
import com.obvivio.PaymentsPatient;
import com.obvivio.PharmacyList;
import com.obvivio.PizzaSubscription;
import com.obvivio.QA;
import com.obvivio.QA_New;
import com.obvivio.R;
import com.obvivio.ReferralPatientNotification;
import com.obvivio.RoutineDateScreen;
import com.obvivio.RoutineTimeScreen;
import com.obvivio.SelectedFacilityDetail;
import com.obvivio.SendFeedBackPatient;
import com.obvivio.SendFeedBackPatientSide;
import com.obvivio.UploadPrescriptionInstructionsPatient;
import com.obvivio.UploadPrescriptionPharmacy;
import com.obvivio.VerificationPatient;
import com.obvivio.VerificationSocialPatient;
import com.obvivio.ViewUploadedDocments;
import com.obvivio.ViewUploadedDocmentsPharmacy;
import com.obvivio.bean.RequestBean;
import com.obvivio.database.DbAdapter;
import com.obvivio.doctorside.AddAddress;
import com.obvivio.doctorside.AddBroucher;
import com.obvivio.doctorside.AddPatient;
import com.obvivio.doctorside.AddTimeNew;
import com.obvivio.doctorside.AnnualSubscription;
import com.obvivio.doctorside.AnnualSubscriptionNew;
import com.obvivio.doctorside.AppointmentRequest;
import com.obvivio.doctorside.CashLessPayment;
import com.obvivio.doctorside.ChatNotification;
import com.obvivio.doctorside.ClinicScreenDoctor;
import com.obvivio.doctorside.CreateAppointment;
import com.obvivio.doctorside.CreateAppointmentDateScreen;
import com.obvivio.doctorside.CreateAppointmentTimeScreen;
import com.obvivio.doctorside.CreateYourPatientList;
import com.obvivio.doctorside.DoctorGroup;
import com.obvivio.doctorside.DoctorGroupDetail;
import com.obvivio.doctorside.DoctorListWithSelectOption;
import com.obvivio.doctorside.DoctorProfileScreen;
import com.obvivio.doctorside.EditReminder;
import com.obvivio.doctorside.EditTime;
import com.obvivio.doctorside.EmergencyDoctorNotifications;
import com.obvivio.doctorside.ExsistingPage;
import com.obvivio.doctorside.FetchContactsAfterVerificationDoctor;
import com.obvivio.doctorside.GetLiked;
import com.obvivio.doctorside.GetProjected;
import com.obvivio.doctorside.GroupMessage;
import com.obvivio.doctorside.HomeScreenDoctor;
import com.obvivio.doctorside.HomeVisitLogDetailDoctorSide;
import com.obvivio.doctorside.HomeVisitLogDoctorSide;
import com.obvivio.doctorside.HomeVisitNotification;
import com.obvivio.doctorside.ListPatientMyAppointment;
import com.obvivio.doctorside.MMDNotification;
import com.obvivio.doctorside.MyAppointmentDoctor;
import com.obvivio.doctorside.MyAppointmentDoctorArchieve;
import com.obvivio.doctorside.MyOrdersDoctors;
import com.obvivio.doctorside.NewGroupDoctor;
import com.obvivio.doctorside.NewGroupPatient;
import com.obvivio.doctorside.Notification;
import com.obvivio.doctorside.NotifyVacation;
import com.obvivio.doctorside.NotifyVactionPatientListWithSelectOption;
import com.obvivio.doctorside.ParaMedicListDetailDoctorSide;
import com.obvivio.doctorside.PastReferralPatient;
import com.obvivio.doctorside.PastReferralPatientDetailScreen;
import com.obvivio.doctorside.PatientGroup;
import com.obvivio.doctorside.PatientGroupDetail;
import com.obvivio.doctorside.PatientList;
import com.obvivio.doctorside.PatientListWithSelectOption;
import com.obvivio.doctorside.PaymentsFirst;
import com.obvivio.doctorside.PaymentsOption;
import com.obvivio.doctorside.PaymentsSecond;
import com.obvivio.doctorside.PharmacyListDoctor;
import com.obvivio.doctorside.QADoctor;
import com.obvivio.doctorside.ReferallSelectDoctor;
import com.obvivio.doctorside.ReferallSelectPatient;
import com.obvivio.doctorside.ReferralAddPatient;
import com.obvivio.doctorside.ReferralDoctorDetailScreen;
import com.obvivio.doctorside.ReferralDoctorNotification;
import com.obvivio.doctorside.ReferralPatientDetailScreen;
import com.obvivio.doctorside.Reminder;
import com.obvivio.doctorside.SendFeedBack;
import com.obvivio.doctorside.SendHealthMessage;
import com.obvivio.doctorside.SetReminder;
import com.obvivio.doctorside.ShowImproveRating;
import com.obvivio.doctorside.UploadPrescriptionInstructions;
import com.obvivio.doctorside.UploadPrescriptionPharmacyDoctorSIde;
import com.obvivio.doctorside.Verification;
import com.obvivio.doctorside.VerificationSocial;
import com.obvivio.doctorside.ViewDoctorProfileScreenDoctorSide;
import com.obvivio.doctorside.ViewGroupRequest;
import com.obvivio.doctorside.ViewPatientProfile;
import com.obvivio.doctorside.ViewReminder;
import com.obvivio.doctorside.ViewRequest;
import com.obvivio.doctorside.ViewUploadedDocmentsDoctorSide;
import com.obvivio.doctorside.ViewUploadedPharmacyLeads;
import com.obvivio.fragments.EditProfile;
import com.obvivio.fragments.Emergency;
import com.obvivio.fragments.FavoriteScreen;
import com.obvivio.fragments.ForgotPasswordPatient;
import com.obvivio.fragments.HomeMap;
import com.obvivio.fragments.LoginOptionsFragment;
import com.obvivio.fragments.MedicalDocument;
import com.obvivio.fragments.NotificationFragment;
import com.obvivio.fragments.Profile;
import com.obvivio.fragments.Settings;
import com.obvivio.fragments.SignUpFragment;
import com.obvivio.fragments.doctorside.DoctorReportsFragment;
import com.obvivio.fragments.doctorside.DoctorSettings;
import com.obvivio.fragments.doctorside.DoctorUnansweredFragment;
import com.obvivio.fragments.doctorside.DoctorUnassignedFragment;
import com.obvivio.fragments.doctorside.ForgotPasswordDoctorSide;
import com.obvivio.fragments.doctorside.GetProjectedDetails;
import com.obvivio.fragments.doctorside.GetProjectedWriteup;
import com.obvivio.fragments.doctorside.LoginOptionsFragmentDoctorSide;
import com.obvivio.fragments.doctorside.MMDAccountSetting;
import com.obvivio.fragments.doctorside.MyAppointmentDoctorHome;
import com.obvivio.fragments.doctorside.SignUpFragmentDoctor;
import com.obvivio.receiver.FetchLocBack;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.qs.samsungbadger.Badge;

import java.util.Locale;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AsyncTask, an instance can be executed only once, so every request needs a fresh instance.
 * onPreExecute and onPostExecute run on the main thread and doInBackground runs on a worker
 * thread. The params are the multipart bodies to send and the result is the parsed reply; the
 * Integer progress type goes unused.
 */
public class NetworkHandlerDoctorListing extends AsyncTask<MultipartEntity, Integer, JSONObject> {
    /**
     * Caller screen for activity routing, and the Context used for dialogs, preferences and the
     * alarm, notification and window services. When it is null, no loader or logout dialog is
     * shown, and a session-expired reply is dropped without any callback.
     */
    private Activity activity;
    /**
     * Checked before activity in onPostExecute. When it is non-null only fragment names are tried,
     * so an activity-based caller must leave the bean's fragment unset or its reply will not reach
     * the activity.
     */
    private Fragment fragment;
    /**
     * Read in every step after the constructor without a null check, so the task must be built
     * with a non-null bean.
     */
    private RequestBean requestBean;
    private JSONObject jsonRequestData;
    /**
     * Doctor-side service root. doInBackground appends the bean's method name directly after the
     * trailing slash, so method names are passed without a leading slash.
     */
    public static final String SERVER_BASE_URL = "https://backend.example/DoctorServicesLive9/";
   
    /**
     * Patient-side service root, used instead of the doctor root when the bean's isPatientUrl is
     * true; the same flag later picks which stored login the logout dialog wipes.
     */
    public static final String SERVER_BASE_URL_PATIENT = "https://backend.example/PatientServicesLive9/";
    /**
     * Small cancellable loader, created only in the non-animated branch of onPreExecute. It stays
     * null otherwise, which is why onPostExecute checks it before dismissing.
     */
    private Dialog progressDialog = null;
    private boolean isProgressDialogEnable = false;
    /**
     * Fullscreen loader, created only when the bean asks for the animated loader. It has no cancel
     * route, so only onPostExecute closes it.
     */
    private Dialog animationDialog;
	/**
	 * Full endpoint, built on the worker thread in doInBackground and overwritten on each run;
	 * nothing else in this class reads it.
	 */
	private   String serverurl ;

    /**
     * Takes the caller screen references from the bean once, at construction. With a null bean all
     * three fields stay null, and the later steps, which dereference requestBean, need a non-null
     * one.
     */
    public NetworkHandlerDoctorListing(RequestBean requestBean) {
        if(requestBean!=null){
            this.activity = requestBean.getActivity();
            this.fragment = requestBean.getFragment();
            this.requestBean = requestBean;
        }

    }

    @Override
    protected void onPreExecute() {
        // The base call comes first; everything after it only concerns the optional loader.
        super.onPreExecute();
        // One try covers both loader branches, so a failure while building a loader is logged and
        // the request still goes ahead, possibly with no loader on screen.
        try {

            // Three cases. With isLoader false or no activity, nothing is shown. With isLoader
            // true and isAnim false, this small-dialog branch runs. With isLoader true and isAnim
            // true, the fullscreen branch below runs.
            if(requestBean.isLoader() && activity!=null && !requestBean.isAnim()){

                // The transparent theme lets only the GIF content of gif_dialog2 show over the
                // current screen.
                progressDialog = new Dialog(activity, R.style.Theme_Transparent);
                progressDialog.setContentView(R.layout.gif_dialog2);
                // Back press may cancel this loader but a touch outside it may not, so a stray tap
                // does not abort the request.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Must run after setContentView and after the field is assigned, because
                // playAnimation1 looks up the ll_gif container through progressDialog's content.
                playAnimation1();
                // The listener is attached after show; it only fires on a later cancel, so this
                // order does not lose events.
                progressDialog.show();
                // Cancelling the dialog cancels the task too. AsyncTask then calls onCancelled
                // instead of onPostExecute, so the caller gets no getServerResponse call for this
                // request and no session handling runs.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Passing true allows the worker thread to be interrupted while the HTTP
                        // call is still running.
                        NetworkHandlerDoctorListing.this.cancel(true);
                    }
                });
            }else if(requestBean.isLoader() && activity!=null && requestBean.isAnim()){
                // Fullscreen black theme with no title bar, so the animation covers the whole
                // screen instead of floating over it.
                animationDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                animationDialog.setContentView(R.layout.gif_dialog1);
                // Neither back nor outside touches close this dialog, so the user waits until
                // onPostExecute dismisses it.
                animationDialog.setCancelable(false);
                animationDialog.setCanceledOnTouchOutside(false);
                // Needs animationDialog already assigned and its content set, because
                // playAnimation finds ll_gif through that field.
                playAnimation();
                animationDialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            // The tag text is only a log label and does not name this class.
            Log.e("[RegistrationAsynkTask :: onPreExecute()]", "exception occures" + e.getMessage().toString());
        }
    }

    @Override
    protected JSONObject doInBackground(MultipartEntity... reqEntity) {
        // Chooses the service root for each request. For example, with isPatientUrl false and
        // method name "login", serverurl becomes SERVER_BASE_URL followed by "login".
        if(requestBean.isPatientUrl()){
            serverurl = SERVER_BASE_URL_PATIENT+ requestBean.getMethodName().toString();
        }else{
            serverurl = SERVER_BASE_URL + requestBean.getMethodName().toString();
        }

        // Only the first entity is sent, so execute must be given at least one MultipartEntity;
        // any extra ones are ignored. Whatever NetworkConnect returns, including null, becomes the
        // result handed to onPostExecute.
        return NetworkConnect.getInstance().makehttpRequest(serverurl, reqEntity[0]);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Nothing in this class calls publishProgress, so this only defers to the base
        // implementation.
        super.onProgressUpdate(values);
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs on the main thread after doInBackground unless the task was cancelled. The branches
        // below are exclusive, so a session-expired reply is not forwarded to the screen. The
        // loader dismissal runs after whichever branch was taken.
        super.onPostExecute(result);
        try
        {
            // A session-expired reply is recognised only by this exact message text, compared
            // without case. A null result, or one without a message field, skips this branch and
            // goes to routing unchanged, so callers' getServerResponse receives null when the
            // request produced nothing.
            if(result!=null && result.has("message") && result.getString("message").equalsIgnoreCase("Your session has been expired")){
                try {
                    // The repeated message test always holds here. The added activity check means
                    // that, without an activity, an expired reply is dropped with no dialog and no
                    // callback.
                    if(result.getString("message").equalsIgnoreCase("Your session has been expired") && activity!=null)
                    {

                        PendingIntent pendingIntent;
                        AlarmManager alarmManager;
                        // Request code 0 together with the FetchLocBack broadcast intent describes
                        // the alarm being stopped. For cancel to find it, this intent has to match
                        // the one the alarm was set with.
                        int alarmId = 0;
                        Intent alarmIntent = new Intent(activity, FetchLocBack.class);
                        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for an equal
                        // intent before creating this one.
                        pendingIntent = PendingIntent.getBroadcast(activity, alarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                        // AlarmManager.cancel removes any alarm whose intent matches this one, so
                        // the FetchLocBack broadcasts stop once the session has ended.
                        alarmManager.cancel(pendingIntent);

                        // When the stored language is "hi", a fixed Hindi message replaces the
                        // server's text; any other stored value shows the server's own message.
                        if(SharedPreferenceWriter.getInstance(activity).getString("LANG").equalsIgnoreCase("hi"))
                        {
                            showFailureDialog("कृपया पुनः लॉग इन करें");
                        }else{
                            // The server's message is shown as is; it is the expired-session text
                            // that matched above, in whatever case the server sent.
                            showFailureDialog(result.getString("message"));

                        }

                        // Runs after the logout dialog has been shown. Any exception from the
                        // badge library is caught here, so it cannot reach the outer handlers or
                        // skip the loader dismissal.
                        try {
                            Context c = activity;
                            // Each badge the library reports is deleted only when badging is
                            // supported on this device; otherwise nothing is touched.
                            if (Badge.isBadgingSupported(c)) {
                                for (Badge b : Badge.getAllBadges(c)) {
                                    // Delete a single badge
                                    b.delete(activity);
                                    // Logs each deleted badge for debugging only.
                                    Log.d("Badge", "Badge: " + b.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // Reached only if reading the message field fails; it ends session handling
                    // for this reply.
                    e.printStackTrace();
                }
            }else if(fragment!=null){
                // Names are compared whole and ignoring case, so a renamed or subclassed fragment
                // no longer matches. A new screen needs a branch here, an import, and a
                // getServerResponse method that accepts a JSONObject.
                if( requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SignUpFragment") ){
                    ((SignUpFragment)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("LoginOptionsFragment")){
                    ((LoginOptionsFragment)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("DoctorReportsFragment")){
                    ((DoctorReportsFragment)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("DoctorUnassignedFragment")){
                    ((DoctorUnassignedFragment)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("DoctorUnansweredFragment")){
                    ((DoctorUnansweredFragment)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("GetProjectedWriteup")){
                    ((GetProjectedWriteup)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("GetProjectedDetails")){
                    ((GetProjectedDetails)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MyAppointmentDoctorHome")){
                    ((MyAppointmentDoctorHome)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MMDAccountSetting")){
                    ((MMDAccountSetting)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("HomeMap")){
                    ((HomeMap)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("FavoriteScreen")){
                    ((FavoriteScreen)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("Settings")){
                    ((Settings)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("Profile")){
                    ((Profile)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("EditProfile")){
                    ((EditProfile)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("MedicalDocument")){
                    ((MedicalDocument)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("Emergency")){
                    ((Emergency)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("LoginOptionsFragmentDoctorSide")){
                    ((LoginOptionsFragmentDoctorSide)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("SignUpFragmentDoctor")){
                    ((SignUpFragmentDoctor)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("DoctorSettings")){
                    ((DoctorSettings)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("ForgotPasswordDoctorSide")){
                    ((ForgotPasswordDoctorSide)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("ForgotPasswordPatient")){
                    ((ForgotPasswordPatient)requestBean.getFragment()).getServerResponse(result);
                }else if(requestBean.getFragment().getClass().getSimpleName().equalsIgnoreCase("NotificationFragment")){
                    ((NotificationFragment)requestBean.getFragment()).getServerResponse(result);
                }
            }else if(activity!=null){
                // Activity routing works the same way and is used only when no fragment is set.
                // For example, a PatientList caller matches only the PatientList branch. A QA
                // caller never reaches the QA_New branch, because matching is on the full name,
                // not a prefix. An activity that matches no branch receives nothing.
                if(activity.getClass().getSimpleName().equalsIgnoreCase("Verification")){
                    ((Verification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ExsistingPage")){
                    ((ExsistingPage)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("QADoctor")){
                    ((QADoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PatientList")){
                    ((PatientList)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("CreateAppointment")){
                    ((CreateAppointment)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("Reminder")){
                    ((Reminder)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SetReminder")){
                    ((SetReminder)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewReminder")){
                    ((ViewReminder)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EditReminder")){
                    ((EditReminder)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyAppointmentDoctor")){
                    ((MyAppointmentDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewRequest")){
                    ((ViewRequest)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ListPatientMyAppointment")){
                    ((ListPatientMyAppointment)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AddPatient")){
                    ((AddPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorScreen")){
                    ((DoctorScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyAppointmentDetail")){
                    ((MyAppointmentDetail)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorDetailScreen")){
                    ((DoctorDetailScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorDetailFavoriteScreen")){
                    ((DoctorDetailFavoriteScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("QA")){
                    ((QA)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SelectedFacilityDetail")){
                    ((SelectedFacilityDetail)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewUploadedDocments")){
                    ((ViewUploadedDocments)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("RoutineDateScreen")){
                    ((RoutineDateScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("RoutineTimeScreen")){
                    ((RoutineTimeScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EarlyDateScreen")){
                    ((EarlyDateScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EarlyTimeScreen")){
                    ((EarlyTimeScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyAppointmentDoctorPayment")){
                    ((MyAppointmentDoctorPayment)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("CreateAppointmentDateScreen")){
                    ((CreateAppointmentDateScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("CreateAppointmentTimeScreen")){
                    ((CreateAppointmentTimeScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AddAddress")){
                    ((AddAddress)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorProfileScreen")){
                    ((DoctorProfileScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ShowImproveRating")){
                    ((ShowImproveRating)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("NotifyVacation")){
                    ((NotifyVacation)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewPatientProfile")){
                    ((ViewPatientProfile)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("GetLiked")){
                    ((GetLiked)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SendFeedBack")){
                    ((SendFeedBack)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewUploadedDocmentsDoctorSide")){
                    ((ViewUploadedDocmentsDoctorSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SendFeedBackPatientSide")){
                    ((SendFeedBackPatientSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("VerificationPatient")){
                    ((VerificationPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EmergencyDoctorNotifications")){
                    ((EmergencyDoctorNotifications)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EmergencyPatientNotifications")){
                    ((EmergencyPatientNotifications)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SendHealthMessage")){
                    ((SendHealthMessage)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("FetchContactsAfterVerificationDoctor")){
                    ((FetchContactsAfterVerificationDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("FetchContactsAfterVerificationPatient")){
                    ((FetchContactsAfterVerificationPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PatientGroup")){
                    ((PatientGroup)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PatientGroupDetail")){
                    ((PatientGroupDetail)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PatientListWithSelectOption")){
                    ((PatientListWithSelectOption)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("NewGroupPatient")){
                    ((NewGroupPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("GroupMessage")){
                    ((GroupMessage)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("NewGroupDoctor")){
                    ((NewGroupDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorListWithSelectOption")){
                    ((DoctorListWithSelectOption)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorGroup")){
                    ((DoctorGroup)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorGroupDetail")){
                    ((DoctorGroupDetail)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PatientGroupScreen")){
                    ((PatientGroupScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ChatScreen")){
                    ((ChatScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorScreenChat")){
                    ((DoctorScreenChat)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("DoctorChatGroup")){
                    ((DoctorChatGroup)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewGroupRequest")){
                    ((ViewGroupRequest)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("Notification")){
                    ((Notification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MMDNotification")){
                    ((MMDNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ChatNotification")){
                    ((ChatNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AppointmentRequest")){
                    ((AppointmentRequest)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ChatPatientNotification")){
                    ((ChatPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MMDPatientNotification")){
                    ((MMDPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AppointmentPatientNotification")){
                    ((AppointmentPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("GroupRequestPatientNotification")){
                    ((GroupRequestPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("NotifyVactionPatientListWithSelectOption")){
                    ((NotifyVactionPatientListWithSelectOption)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AddPatientAddress")){
                    ((AddPatientAddress)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("GetProjected")){
                    ((GetProjected)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("EditTime")){
                    ((EditTime)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("VerificationSocialPatient")){
                    ((VerificationSocialPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("VerificationSocial")){
                    ((VerificationSocial)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeScreenDoctor")){
                    ((HomeScreenDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeScreen")){
                    ((HomeScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AddTimeNew")){
                    ((AddTimeNew)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ClinicScreen")){
                    ((ClinicScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AddBroucher")){
                    ((AddBroucher)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("Broucher")){
                    ((Broucher)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PaymentsFirst")){
                    ((PaymentsFirst)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PaymentsOption")){
                    ((PaymentsOption)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PaymentsSecond")){
                    ((PaymentsSecond)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PaymentsPatient")){
                    ((PaymentsPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("SendFeedBackPatient")){
                    ((SendFeedBackPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferallSelectPatient")){
                    ((ReferallSelectPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferallSelectDoctor")){
                    ((ReferallSelectDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferralDoctorDetailScreen")){
                    ((ReferralDoctorDetailScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferralPatientNotification")){
                    ((ReferralPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PastReferralPatient")){
                    ((PastReferralPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferralDoctorNotification")){
                    ((ReferralDoctorNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferralPatientDetailScreen")){
                    ((ReferralPatientDetailScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewDoctorProfileScreenDoctorSide")){
                    ((ViewDoctorProfileScreenDoctorSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ReferralAddPatient")){
                    ((ReferralAddPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PastReferralPatientDetailScreen")){
                    ((PastReferralPatientDetailScreen)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitSelectDoctor")){
                    ((HomeVisitSelectDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitSelectTime")){
                    ((HomeVisitSelectTime)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitAddPatientAddress")){
                    ((HomeVisitAddPatientAddress)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitLog")){
                    ((HomeVisitLog)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitPatientNotification")){
                    ((HomeVisitPatientNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitNotification")){
                    ((HomeVisitNotification)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitLogDoctorSide")){
                    ((HomeVisitLogDoctorSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitLogDetailDoctorSide")){
                    ((HomeVisitLogDetailDoctorSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("CreateYourPatientList")){
                    ((CreateYourPatientList)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MMDGetProjectedMessage")){
                    ((MMDGetProjectedMessage)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("HomeVisitSelectTimeDirect")){
                    ((HomeVisitSelectTimeDirect)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AnnualSubscription")){
                    ((AnnualSubscription)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ParaMedicListDetail")){
                    ((ParaMedicListDetail)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ParaMedicListDetailDoctorSide")){
                    ((ParaMedicListDetailDoctorSide)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyAppointmentDoctorArchieve")){
                    ((MyAppointmentDoctorArchieve)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ClinicScreenDoctor")){
                    ((ClinicScreenDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("UploadPrescriptionInstructions")){
                    ((UploadPrescriptionInstructions)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("CashLessPayment")){
                    ((CashLessPayment)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("UploadPrescriptionInstructionsPatient")){
                    ((UploadPrescriptionInstructionsPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PharmacyList")){
                    ((PharmacyList)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("UploadPrescriptionPharmacy")){
                    ((UploadPrescriptionPharmacy)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewUploadedDocmentsPharmacy")){
                    ((ViewUploadedDocmentsPharmacy)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyOrders")){
                    ((MyOrders)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PharmacyListDoctor")){
                    ((PharmacyListDoctor)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("UploadPrescriptionPharmacyDoctorSIde")){
                    ((UploadPrescriptionPharmacyDoctorSIde)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("MyOrdersDoctors")){
                    ((MyOrdersDoctors)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ViewUploadedPharmacyLeads")){
                    ((ViewUploadedPharmacyLeads)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("Pay")){
                    ((Pay)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("QA_New")){
                    ((QA_New)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AnnualSubscriptionNew")){
                    ((AnnualSubscriptionNew)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("PizzaSubscription")){
                    ((PizzaSubscription)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("AnnualSubscriptionPatient")){
                    ((AnnualSubscriptionPatient)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ChangeLocation")){
                    ((ChangeLocation)activity).getServerResponse(result);
                }else if(activity.getClass().getSimpleName().equalsIgnoreCase("ChangeSearch")){
                    ((ChangeSearch) activity).getServerResponse(result);
                }
            }
        }catch(JSONException e) {
            // Catches the JSONException from reading the message field. It ends routing for this
            // reply but still lets the loaders be dismissed below.
            e.printStackTrace();
        }
        // Kept in its own try after routing, so the loader stays visible while the screen handles
        // the reply and is closed afterwards. On the session-expired path this closes the loader
        // once the logout dialog is up.
        try {
            // Either dialog may be null when no loader of that kind was requested. The small one
            // may also already be gone after a back press, which is why isShowing is checked.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (animationDialog != null) {
                if (animationDialog.isShowing()) {
                    animationDialog.dismiss();
                }
            }
        }catch (Exception e){
            // A dismissal failure, for example after the window has gone, is only logged.
            e.printStackTrace();
        }
    }



    /**
     * The logout dialog built by showFailureDialog. As an instance field, it only stops a second
     * dialog from this same task, not from other tasks that also see an expired session.
     */
    Dialog dialog = null;

    /**
     * Cancels the notifications recorded in the local database, then shows a modal message whose
     * OK button wipes the stored login and restarts the app at FirstActivity. It uses activity
     * throughout, so it needs a non-null one, which onPostExecute checks before calling.
     */
    public void showFailureDialog(String message) {
        try {
            DbAdapter dbAdapter = null;

            // The shared adapter is taken for the activity; the query and deletes below run on the
            // main thread.
            dbAdapter = DbAdapter.getInstance(activity);
            // Each row's COLUMN_TIME value is treated as the id of a posted notification.
            Cursor c = dbAdapter.fetchQuery("select * from TABLE_NOTIFICATION");
            try {
            // A null cursor or an empty table skips the loop. moveToFirst is needed before the
            // do-while reads the first row.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {


                    // The service is fetched again on each row; the loop cancels one notification
                    // per row.
                    NotificationManager mNotificationManager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // COLUMN_TIME must parse as an int. A value that does not makes parseInt
                    // throw; the finally then closes the cursor, and the outer catch ends cleanup
                    // with the remaining rows left in place.
                    mNotificationManager.cancel(Integer.parseInt(c.getString(c
                            .getColumnIndexOrThrow("COLUMN_TIME"))));

                    // The row is deleted by the same COLUMN_TIME value, so rows sharing that value
                    // all go at once, and the table stops listing notifications that were just
                    // cancelled.
                    dbAdapter.delete(
                            "TABLE_NOTIFICATION",
                            "COLUMN_TIME = ? ",
                            new String[] { c.getString(c
                                    .getColumnIndexOrThrow("COLUMN_TIME")) });
                } while (c.moveToNext());
            }
            } finally {
                // The cursor is closed even when cancelling or deleting throws.
                if (c != null) {
                    c.close();
                }
            }
            // Clears all
            // Notifications
        } catch (Exception e) {
            // Cleanup failures are only logged; the dialog below is still attempted.
            e.printStackTrace();
        }
        try {
            // Returns early only while this task's earlier dialog is still showing; a dismissed
            // one is replaced by a new dialog. The notification cleanup above has already run on
            // every call.
            if (dialog != null) {
                if (dialog == null || (dialog != null && dialog.isShowing())) {
                    return;
                }

            }

            // Built on the activity, so the dialog belongs to that window and goes away with it.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            // Not cancelable, so back press cannot close it and OK is the only button.
            alertDialog.setCancelable(false);

            // The text is either the server message or the Hindi replacement chosen in
            // onPostExecute.
            alertDialog.setMessage(message);

            // The button label comes from resources, so it follows the current locale, which may
            // still be Hindi at this point.
            alertDialog.setPositiveButton(
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Here dialog is the clicked DialogInterface parameter, which shadows
                            // the field of the same name.
                            dialog.dismiss();
                            // The stored login to wipe is picked by the same flag that chose the
                            // service root. Patient keys carry a _PATIENT suffix and doctor keys
                            // do not; each side clears its own six keys and leaves the other
                            // side's keys untouched.
                            if(requestBean.isPatientUrl()){
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "Token_PATIENT", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "email_PATIENT", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "first_name_PATIENT", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "gender_PATIENT", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "mid_PATIENT", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "user_id_PATIENT", "");

                            }else{
                                // The doctor side clears mobile where the patient side clears
                                // mid_PATIENT; the other five names match apart from the suffix.
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "Token", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "email", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "first_name", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "gender", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "user_id", "");
                                SharedPreferenceWriter.getInstance(activity).writeStringValue( "mobile", "");
                            }
                            // LANG is reset for both roles, so after logout the Hindi branch in
                            // onPostExecute no longer applies.
                            SharedPreferenceWriter.getInstance(activity).writeStringValue( "LANG", "");
                            // Sets English as the process default locale and writes it into a
                            // fresh Configuration.
                            Locale locale = new Locale("en");
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            // Applies that configuration to the base context's resources with the
                            // current display metrics, so screens started after this load English
                            // strings.
                            activity
                                    .getBaseContext()
                                    .getResources()
                                    .updateConfiguration(
                                            config,
                                            activity.getBaseContext()
                                                    .getResources()
                                                    .getDisplayMetrics());
                            // Starts FirstActivity with val set to "first". CLEAR_TASK only takes
                            // effect together with NEW_TASK; the two remove every existing
                            // activity of the task, so back cannot return to logged-in screens.
                            Intent intent = new Intent(activity,
                                    FirstActivity.class);
                            intent.putExtra("val", "first");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            activity.startActivity(intent);
                            // The current activity is also finished after the new task is started.
                            activity.finish();

                        }
                    });

            // The field keeps the created dialog so the guard above can tell whether it is still
            // showing.
            dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the fullscreen loader with a WebView that shows an asset GIF sized to the screen. It
     * must run after animationDialog has its content view, since ll_gif is looked up there; any
     * failure is logged and leaves the dialog without an image.
     */
    public void playAnimation() {
        try {
            // Built on the bean's activity. The transparent background and disabled scrollbars
            // leave only the GIF visible.
            WebView webView = new WebView(requestBean.getActivity());
            LinearLayout ll = (LinearLayout) animationDialog.findViewById(R.id.ll_gif);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setScrollbarFadingEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollbarOverlay(false);

            // The view size is the display's full width and height in physical pixels, with a
            // 3-pixel margin on every side.
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(display.getWidth(), display.getHeight());
            webView.getSettings().setJavaScriptEnabled(true);

            String imagePath = "file:///android_asset/pin_animation_final.gif";

            webviewParams.setMargins(3, 3, 3, 3);
            ll.addView(webView, webviewParams);
            // The img style turns view pixels into CSS sizes by trimming 20 from the width and 25
            // from the height, then dividing by densityDpi/160. For example, a 1080 by 1920
            // display at densityDpi 480 gives (1080-20)/3 = 353.33 by (1920-25)/3 = 631.67. The
            // markup is loaded directly as utf-8 text/html with an empty base URL.
            webView.loadDataWithBaseURL("", "<html><center> <img src=\"" + imagePath + "\" style=width:"+convertPixelsToDp(webviewParams.width-20,requestBean.getActivity())+";height:"+convertPixelsToDp(webviewParams.height-25,requestBean.getActivity())+";></html>", "text/html", "utf-8", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same idea as playAnimation, but for the small loader. It looks up ll_gif in progressDialog,
     * so it must run after that dialog's content view is set, and it uses a fixed view size and a
     * different asset.
     */
    public void playAnimation1() {
        try {
            WebView webView = new WebView(requestBean.getActivity());
            LinearLayout ll = (LinearLayout) progressDialog.findViewById(R.id.ll_gif);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Passing true also removes the WebView's cached disk files before loading.
            webView.clearCache(true);
            webView.setScrollbarFadingEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setHorizontalScrollbarOverlay(false);
            webView.setVerticalScrollbarOverlay(false);

            // Fixed at 500 by 500 pixels whatever the screen size, plus 3-pixel margins.
            LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(500, 500);
            webView.getSettings().setJavaScriptEnabled(true);

            String imagePath = "file:///android_asset/mappp.gif";

            webviewParams.setMargins(3, 3, 3, 3);
            ll.addView(webView, webviewParams);
            // Unlike playAnimation, nothing is trimmed. At densityDpi 480 both CSS sizes are 500/3
            // = 166.67; at densityDpi 160 they stay 500.
            webView.loadDataWithBaseURL("", "<html><center> <img src=\"" + imagePath + "\" style=width:"+convertPixelsToDp(webviewParams.width,requestBean.getActivity())+";height:"+convertPixelsToDp(webviewParams.height,requestBean.getActivity())+";></html>", "text/html", "utf-8", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels using the physical horizontal density xdpi rather than the bucketed
     * densityDpi, so its results can differ from convertDpToPixel. For example, xdpi 320 and 10 dp
     * give round(10 * 2) = 20 pixels.
     */
    public  int dpToPx(int dp,Activity mActivity)
    {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        // Math.round returns the nearest int, so half a pixel or more rounds up.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Multiplies by densityDpi/160 using float division. For example, 10 dp at densityDpi 480
     * gives 30.0 pixels, and at 160 the value is unchanged.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
    /**
     * Inverse of convertDpToPixel, used by both animation methods for the img style; for example,
     * 300 pixels at densityDpi 480 gives 100.0.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The 160f literal keeps the division in floating point, so densityDpi 240 yields a factor
        // of 1.5 instead of the 1 that integer division would give.
        return px / (metrics.densityDpi / 160f);
    }
}
