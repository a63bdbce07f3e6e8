/*
 * Lets a doctor ask the server whether they are already listed, or skip to HomeScreenDoctor.
 * onCreate forwards at once unless the "exsist" extra is "1". Proceed and skip work through
 * onTouch, which changes their pressed colours and acts on release. Proceed with non-empty search
 * text sends checkDoctorExists, and getServerResponse either shows the found message or, on any
 * non-null non-success reply, forwards to the home screen the same way skip does.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ExsistingPage extends Activity implements View.OnClickListener,View.OnTouchListener{
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.exsisting_page);
	findViewById(R.id.rl_proceed).setOnTouchListener(this);
	findViewById(R.id.rl_skip).setOnTouchListener(this);
	findViewById(R.id.iv_search).setOnClickListener(this);
	
	applyFonts();
	
	// Unless "exsist" is "1", go straight on to the doctor home screen
	
	if(!getIntent().getStringExtra("exsist").equalsIgnoreCase("1")) {
		Intent in = new Intent(this,HomeScreenDoctor.class);
		in.putExtra("signup", "signup");
		startActivity(in);
		// Every path to the home screen uses the same extra, the same slide animations and
		// finish(), so this screen leaves the back stack.
		overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		finish();
	}
	
}

private void applyFonts()
{
	UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title), getAssets());
	UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_listedlabel), getAssets());
	UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_congrats), getAssets());
	UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine), getAssets());
	UtilFunction.TypeFaceRegular((EditText)findViewById(R.id.et_search), getAssets());
	UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_rotine1), getAssets());
}
@Override
public void onClick(View v) {
// The sound plays for every click, even when validation fails.
UtilFunction.playSound(getApplicationContext());
	switch (v.getId()) {
	case R.id.iv_search:{
		// The search icon only validates the text: an empty field gets a toast and non-empty text
		// triggers nothing here.
		if(((EditText)findViewById(R.id.et_search)).getText().toString().trim().length()<=0){
			Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
		}
		break;
	}
	default:
		break;
	}	
	

}
@Override
public boolean onTouch(View v, MotionEvent event) { 
	// Down shows the pressed colours, up restores them and performs the action, and cancel
	// restores them without acting, so dragging off a button does nothing.
	if(event.getAction()==MotionEvent.ACTION_DOWN){
		UtilFunction.playSound(getApplicationContext());
	if(v.getId()==R.id.rl_proceed){
		
	findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
	findViewById(R.id.ll5).setBackgroundColor(Color.parseColor("#e60782f4"));
	}else if(v.getId()==R.id.rl_skip){
		
	findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
	findViewById(R.id.ll6).setBackgroundColor(Color.parseColor("#e60782f4"));
	}
	}else if(event.getAction()==MotionEvent.ACTION_UP){
	if(v.getId()==R.id.rl_proceed){
		findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
		findViewById(R.id.ll5).setBackgroundColor(Color.parseColor("#59ffffff"));
		// The typed text only gates the request; the name actually sent comes from stored
		// preferences in checkDoctorExists.
		if(((EditText)findViewById(R.id.et_search)).getText().toString().trim().length()>0){
			checkDoctorExists();
		}else{
			Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
		}
	}else if(v.getId()==R.id.rl_skip){
		
	findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
	findViewById(R.id.ll6).setBackgroundColor(Color.parseColor("#59ffffff"));
	Intent in = new Intent(this,HomeScreenDoctor.class);
	in.putExtra("signup", "signup");
	startActivity(in);
	overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
	finish();
	}
	}else if(event.getAction()==MotionEvent.ACTION_CANCEL){
	if(v.getId()==R.id.rl_proceed){
		findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
		findViewById(R.id.ll5).setBackgroundColor(Color.parseColor("#59ffffff"));
	}else if(v.getId()==R.id.rl_skip){
	findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
	findViewById(R.id.ll6).setBackgroundColor(Color.parseColor("#59ffffff"));
	}
	}
// Returning true consumes the whole gesture, which is what lets the UP and CANCEL events reach
// this listener.
return true;
}
private void checkDoctorExists() {
	
	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	try {
		RequestBean rBean = new RequestBean();
		rBean.setActivity(this);
		rBean.setMethodName("checkDoctorExists");
		// Both values come from shared preferences. Only the name is given an explicit UTF-8
		// charset, so non-ASCII names survive encoding.
		reqEntity.addPart("mobile",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("mobile")));
		reqEntity.addPart("name",new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("first_name"), Charset.forName("UTF-8")));
		NetworkHandler networkHandler = new NetworkHandler(rBean);	
		networkHandler.execute(reqEntity);	
	} catch (Exception e) {
		e.printStackTrace();
		Log.e("IsCareNeeded","Exception="+e.toString());
	 }	
}

public void showFailureDialog(String message){
	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExsistingPage.this);
	 alertDialog.setCancelable(true);
	 alertDialog.setMessage(message);
	 alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
           }
	});
	 alertDialog.create().show();
}
public void getServerResponse(JSONObject jsonResponseData) {
	
	try{
	// A reply without "status" counts as a non-success reply.
	if(jsonResponseData != null && jsonResponseData.optString("status").equalsIgnoreCase("SUCCESS")){
		// Only a "checkDoctorExists" reply changes the screen; a success with any other or no
		// requestKey is ignored.
		if(!jsonResponseData.isNull("requestKey")) {
			if(jsonResponseData.getString("requestKey").equalsIgnoreCase("checkDoctorExists")) {
				findViewById(R.id.ll_smiley).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.iv_existance_icon)).setBackgroundResource(R.drawable.existance_success_icon);
				((TextView)findViewById(R.id.tv_congrats)).setText(getString(R.string.congratulations_we_have_found_you));
			}
		}
	} else {
		// Any non-null reply that is not a success sends the doctor on just as skip does; only a
		// null reply keeps them here with a toast.
		if(jsonResponseData!= null){
			Intent in = new Intent(this,HomeScreenDoctor.class);
			in.putExtra("signup", "signup");
			startActivity(in);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
			finish();
			
		}else{
			Toast.makeText(getApplicationContext(), "Network error", Toast.LENGTH_SHORT).show();
		}
	}
	}catch(JSONException je){
		je.printStackTrace();
	}

}

}
