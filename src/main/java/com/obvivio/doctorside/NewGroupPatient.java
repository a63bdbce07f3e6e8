/*
 * Lets a doctor build a group of patients, gathering member ids from two screens. The patient
 * picker returns a comma-separated list, and the add-patient screen returns one new id. Both
 * append to finalIds, which is never cleared, so every return adds to the group. The create button
 * checks the name and ids and sends a multipart createGroup request. A SUCCESS reply shows a
 * confirmation that finishes the screen with RESULT_OK after five seconds, while other replies
 * show the server message or a network error.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;
import java.util.StringTokenizer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupPatient extends Activity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * Comma-joined patient ids from both screens; while it is empty, creation is refused.
	 */
	private String finalIds="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgrouppatient);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_create_group).setOnTouchListener(this);
		findViewById(R.id.ll_add_patient).setOnClickListener(this);
		findViewById(R.id.ll_add_new_patient).setOnClickListener(this);
		applyFonts();
		
	}
	
	private void applyFonts() {
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.add_patient_from_list),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.add_new_patient),getAssets());
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine),getAssets());
		UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_enter_groupname),getAssets());
	}
	
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.iv_back:
			// Hides the keyboard raised by the name field before finishing.
			final View view = NewGroupPatient.this.getCurrentFocus();
			if (view != null) {
				final InputMethodManager inputManager = (InputMethodManager) NewGroupPatient.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.ll_add_patient:
			Intent mIntent = new Intent(NewGroupPatient.this,PatientListWithSelectOption.class);
			// Request code 1 marks the picker's reply, which carries several ids under ids.
			startActivityForResult(mIntent,1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		case R.id.ll_add_new_patient:
			Intent mIntent1 = new Intent(NewGroupPatient.this,AddPatient.class);
			// Request code 2 marks the add-patient reply, which carries one id under id.
			startActivityForResult(mIntent1,2);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Works like the doctor screen's create button. Down darkens the colours and up restores
		// them, then checks the name and members. Cancel only restores them.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// As on the doctor screen, only the trimmed name is checked, while the raw text is
				// what gets sent.
				if(((EditText)findViewById(R.id.et_enter_groupname)).getText().toString().trim().length()>0){
					if(!finalIds.equalsIgnoreCase(""))
						createGroup();
					else
						Toast.makeText(getApplicationContext(),"Please select members",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"Please enter group name",Toast.LENGTH_SHORT).show();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			if(view.getId() == R.id.rl_create_group){
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Consuming every event lets the following UP or CANCEL reach this handler.
		return true;
	}
	private void showConfirmationDialog() {
		try {
			// It cannot be cancelled, so only the delayed task closes it and sets the result.
			final Dialog dialog = new Dialog(this, R.style.ThemeD1NoTitleDim);
			dialog.setContentView(R.layout.qa_submit_dialog);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			UtilFunction.TypeFaceRegular((TextView) dialog.findViewById(R.id.tv_confirmation), getAssets());
			((TextView) dialog.findViewById(R.id.tv_confirmation)).setText(getString(R.string.new_group_has_been_created));
			dialog.show();
			// Five seconds later, if the dialog is still up, it closes and the screen returns
			// RESULT_OK.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						NewGroupPatient.this.setResult(RESULT_OK);
						finish();
					}
				}
			}, 5000L);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode==1 && resultCode == RESULT_OK){
			if(data!=null){
				if(data.getStringExtra("ids")!=null){
					// Appends every id from the picker: finalIds 3 plus ids 5,7 gives 3,5,7.
					StringTokenizer st=new StringTokenizer(data.getStringExtra("ids"), ",");
					if(st!=null){
						do{
							boolean flag=true;
							String tok=st .nextToken();
							if(flag){
								if(finalIds.equalsIgnoreCase("")){
									finalIds+=tok;
								}else{
									finalIds+=","+tok;
								}
							}
						}while(st.hasMoreTokens());
					}

				}
			}
		}else if(requestCode==2 && resultCode == RESULT_OK){
			if(data!=null){
				if(data.getStringExtra("id")!=null){
					// A newly added patient contributes one id: finalIds 3,5,7 plus id 9 gives
					// 3,5,7,9, and with nothing yet it becomes 9.
					if(finalIds.equalsIgnoreCase("")){
						finalIds+=data.getStringExtra("id");
					}else{
						finalIds+=","+data.getStringExtra("id");
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void createGroup() {
		// Same request as the doctor screen, but with groupType patient and no specialityName;
		// only the name is sent as UTF-8.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("createGroup");

			
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token")));
			reqEntity.addPart("ownerType", new StringBody("doctor"));
			reqEntity.addPart("groupType", new StringBody("patient"));
			reqEntity.addPart("userIds",new StringBody(finalIds));
			reqEntity.addPart("name",new StringBody(((EditText)findViewById(R.id.et_enter_groupname)).getText().toString(), Charset.forName("UTF-8")));

			
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}

	}
	public void getServerResponse(JSONObject responseData) {
		
		try {
			
			// Only createGroup replies act here; a missing or non-SUCCESS status shows the server
			// message, and a null reply shows Network Error.
			if (responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("createGroup")) {
					
					showConfirmationDialog();
				}
			} else {
				if(responseData != null){
					// If message is absent, getString throws and the JSONException catch only logs
					// it.
					showFailureDialog(responseData.getString("message"));
				}else
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException je) {
			je.printStackTrace();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
public void showFailureDialog(String message) {

	// Cancelable alert with one OK that just dismisses it, leaving the form filled for another
	// try.
	AlertDialog.Builder alertDialog=new AlertDialog.Builder(NewGroupPatient.this);
	alertDialog.setCancelable(true);
	alertDialog.setMessage(message);
	alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,int which) {
			dialog.dismiss();
		}
	});
	AlertDialog alert=alertDialog.create();
	alert.show();
	
}
}
