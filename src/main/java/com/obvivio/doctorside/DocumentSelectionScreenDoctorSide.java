/*
 * Lets the doctor pick one of four document categories, then opens ViewUploadedDocmentsDoctorSide
 * for it. Each tile has only a touch listener. Pressing a tile tints it, and releasing it restores
 * the tile and launches the viewer with request code 1. The "id" and "dop" extras are forwarded,
 * "finish" is forwarded if present, and "result" names the category. When the viewer returns
 * RESULT_OK with data, this screen passes that data's "url" back as its own result and finishes,
 * so the picked URL reaches this screen's caller.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvivio.R;
import com.obvivio.utils.UtilFunction;

public class DocumentSelectionScreenDoctorSide extends Activity implements View.OnTouchListener,View.OnClickListener
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documents_selection_screen);
		// These four tiles are the only views with this touch listener, so every touch reaching
		// onTouch comes from one of them.
		findViewById(R.id.rl_prescription).setOnTouchListener(this);
		findViewById(R.id.rl_medical).setOnTouchListener(this);
		findViewById(R.id.rl_image_gallery).setOnTouchListener(this);
		findViewById(R.id.rl_misc).setOnTouchListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The blurred background is set in code, not taken from the layout.
		findViewById(R.id.rl111).setBackgroundResource(R.drawable.background_blurred);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),this.getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_rotine)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_early_appointment)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_early_appointment1)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView)findViewById(R.id.tv_early_appointment2)),getAssets());
		// The default title is replaced only when a non-empty "title" extra is given.
		if(getIntent()!=null && getIntent().getStringExtra("title")!=null && !getIntent().getStringExtra("title").equalsIgnoreCase(""))
		{
			((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Each tile darkens on ACTION_DOWN and is restored on ACTION_UP or ACTION_CANCEL.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			// The sound plays on every press, before checking which tile was pressed.
			UtilFunction.playSound(getApplicationContext());
			if(v.getId()==R.id.rl_prescription)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			else if(v.getId()==R.id.rl_medical)
			{
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			else if(v.getId()==R.id.rl_image_gallery)
			{
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			else if(v.getId()==R.id.rl_misc)
			{
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}
		else if(event.getAction()==MotionEvent.ACTION_UP)
		{
			// The viewer is launched on every release, even when the finger has moved off the
			// tile, because only ACTION_UP is checked.
			Intent returnIntent=new Intent(this,ViewUploadedDocmentsDoctorSide.class);
			// "id" and "dop" are copied as they are, even when they are null.
			returnIntent.putExtra("id", getIntent().getStringExtra("id"));
			returnIntent.putExtra("dop", getIntent().getStringExtra("dop"));
			// "finish" is forwarded only when the caller supplied it.
			if(getIntent()!=null && getIntent().getStringExtra("finish")!=null)
			{
				returnIntent.putExtra("finish", getIntent().getStringExtra("finish"));
			}
			if(v.getId()==R.id.rl_prescription)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				// "prescriptions", "medicalreports", "imagegallery" and "misc" each tell the
				// viewer which category to show.
				returnIntent.putExtra("result", "prescriptions");
			}
			else if(v.getId()==R.id.rl_medical)
			{
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				returnIntent.putExtra("result", "medicalreports");
			}
			else if(v.getId()==R.id.rl_image_gallery)
			{
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
				returnIntent.putExtra("result", "imagegallery");
			}
			else if(v.getId()==R.id.rl_misc)
			{
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#59ffffff"));
				returnIntent.putExtra("result", "misc");
			}
			// Request code 1 is the only code onActivityResult handles.
			startActivityForResult(returnIntent, 1);
		}
		else if(event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			if(v.getId()==R.id.rl_prescription)
			{
				findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
			else if(v.getId()==R.id.rl_medical)
			{
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
			else if(v.getId()==R.id.rl_image_gallery)
			{
				findViewById(R.id.rl2).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll3).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
			else if(v.getId()==R.id.rl_misc)
			{
				findViewById(R.id.rl3).setBackgroundColor(Color.parseColor("#1affffff"));
				findViewById(R.id.ll4).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Consuming every event is what keeps the later UP and CANCEL events coming to this
		// listener.
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View arg0) 
	{
		UtilFunction.playSound(getApplicationContext());
		switch (arg0.getId()) 
		{
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode==1)
		{
			// A cancel, or a reply without data, leaves this screen open so the doctor can pick
			// another category.
			if(resultCode==Activity.RESULT_OK && data!=null)
			{
				Intent intent=new Intent();
				// Only "url" is passed on. Any other extras in the viewer's result are dropped.
				intent.putExtra("url", data.getStringExtra("url"));
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		}
		// The superclass is called for every request code, whether handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
