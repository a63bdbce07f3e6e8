/*
 * Lets a patient upload a medical document from Dropbox, the file browser, the gallery or the
 * camera, and opens a viewer for documents already uploaded. Each source is launched from onClick
 * with its own request code. onActivityResult records the chosen file's name, path and source in
 * the fields, then opens DocumentSelectionScreen with code 1001. When that screen returns,
 * uploadDocument sends the fields and the chosen type as a multipart request, and
 * getServerResponse shows the reply in a dialog. The fields must hold the current pick before the
 * 1001 result arrives, because nothing is passed along with the selection screen itself.
 */
package com.obvivio.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvivio.DocumentSelectionScreen;
import com.obvivio.ObviVioApplication;
import com.obvivio.MenuClickActivity;
import com.obvivio.QA;
import com.obvivio.R;
import com.obvivio.ViewUploadedDocments;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.fileexplorer.FileSelect;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.MyConstant;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.StringTokenizer;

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
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalDocument extends Fragment implements View.OnTouchListener, View.OnClickListener
{
	/**
	 * Last path segment of the most recently picked local file; the Dropbox branch leaves it
	 * unchanged, so it keeps its previous value, or "" at first.
	 */
	private String name = "";
	/**
	 * Local file path for device sources, or the Dropbox direct link when type1 is "drop"; read
	 * again when the 1001 result arrives.
	 */
	private String path = "";
	private View rootView;
	/**
	 * Built anew on each Dropbox tap and used only to launch the chooser.
	 */
	private DbxChooser mChooser;
	/**
	 * Source marker: "drop" after a Dropbox pick and "" after a local pick; it decides which
	 * uploadDocument arguments are sent for request 1001.
	 */
	private String type1 = "";
	

	@Override
	public void onResume() 
	{
		super.onResume();
		// Any stored LANG other than "hi" (matched case-insensitively) falls back to English;
		// updating the base context's resources makes strings loaded afterwards use that locale,
		// and setDefault changes the process-wide default too.
		if(SharedPreferenceWriter.getInstance(getActivity()).getString("LANG").equalsIgnoreCase("hi"))
		{
			Locale locale = new Locale("hi");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.medical_documents, null);
		rootView.findViewById(R.id.rl_upload_documents).setOnClickListener(this);
		// This row takes a touch listener rather than a click listener, so its highlight follows
		// the press and release and the launch happens on ACTION_UP in onTouch.
		rootView.findViewById(R.id.rl_view_documents).setOnTouchListener(this);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
		rootView.findViewById(R.id.iv_emergency).setOnClickListener(this);
		rootView.findViewById(R.id.iv_qa).setOnClickListener(this);
		rootView.findViewById(R.id.ll_dropbox).setOnClickListener(this);
		rootView.findViewById(R.id.ll_gallery).setOnClickListener(this);
		rootView.findViewById(R.id.ll_camera).setOnClickListener(this);
		rootView.findViewById(R.id.ll_documents).setOnClickListener(this);
		applyFonts();
		// Three frames at 500 ms each, looping because oneShot is false, make the emergency button
		// cycle every 1.5 seconds for as long as the view lives.
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_two), 500);
		animation.addFrame(getResources().getDrawable(R.drawable.emergency_btn_three), 500);
		animation.setOneShot(false);
		((ImageView)rootView.findViewById(R.id.iv_emergency)).setBackgroundDrawable(animation);
		animation.start();
		googleAnalytic("Medical Record Screen");
		return rootView;
	}
	
	private void applyFonts() 
	{
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_title),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_text),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_rotine),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_early_appointment),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_camera),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_dropbox),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_document_folder),getActivity().getAssets());
		UtilFunction.TypeFaceRegular((TextView)rootView.findViewById(R.id.tv_gallery),getActivity().getAssets());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// ACTION_DOWN plays the click sound and highlights the pressed row: its overlay becomes
		// 50% black (alpha 0x80) and its inner layout a nearly opaque blue (alpha 0xe6).
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			UtilFunction.playSound(getActivity().getApplicationContext());
			if(v.getId() == R.id.rl_upload_documents)
			{
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			else if(v.getId() == R.id.rl_view_documents)
			{
				rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(v.getId() == R.id.rl_upload_documents)
			{
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
			else if(v.getId() == R.id.rl_view_documents)
			{
				rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent i=new Intent(getActivity(),DocumentSelectionScreen.class);
				i.putExtra("title", getString(R.string.view_documents));
				// The 1002 result carries the chosen document type on to ViewUploadedDocments.
				startActivityForResult(i, 1002);
				getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				// The upload panel is hidden at once, without the collapse animation, and the
				// upload row's colours are reset so both rows look idle when this screen returns.
				rootView.findViewById(R.id.ll_udi).setVisibility(View.GONE);
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// A cancelled gesture, such as dragging off the row, only clears the highlight and
			// launches nothing.
			if(v.getId() == R.id.rl_view_documents)
			{
				rootView.findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what lets the view receive the
		// later ACTION_UP and ACTION_CANCEL for the same gesture.
		return true;
	}
	
	public static void expand(final View v)
	{
	    // Measures the view at exactly its parent's width with no height limit to find its natural
	    // height before it is shown.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    	final int targtetHeight = v.getMeasuredHeight();

	    	// Height starts at 0 before the view is made visible, so the first frame shows nothing
	    	// and the view grows from there.
	    	v.getLayoutParams().height = 0;
	    	v.setVisibility(View.VISIBLE);
		    Animation animation = new Animation()
		    {
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t)
		        {
			        	// Intermediate frames scale the target height, e.g. target 300 px at time
			        	// 0.5 gives 150 px; the final frame switches to WRAP_CONTENT so the view
			        	// can still resize to later content changes.
			        	v.getLayoutParams().height = interpolatedTime == 1? LayoutParams.WRAP_CONTENT : (int)(targtetHeight * interpolatedTime);
			            v.requestLayout();
		       }
	
		       @Override
		       public boolean willChangeBounds()
		       {
		          return true;
		       }
		    };
	
		    // Duration in ms equals the height in dp: 300 px on a density of 2 gives 150 ms, so
		    // taller panels animate longer at a constant speed.
		    animation.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));
		    v.startAnimation(animation);
	}
	
	public static void collapse(final View v)
	{
	    // Starts from the last measured height, so the view must already have been laid out for
	    // the collapse to animate.
	    final int initialHeight = v.getMeasuredHeight();
	    Animation animation = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t)
	        {
	            // The last frame hides the view instead of setting height 0; expand resets the
	            // height itself before showing it again.
	            if(interpolatedTime == 1)
	                v.setVisibility(View.GONE);
	            else
	            {
	                // Height shrinks linearly, e.g. 300 px at time 0.25 gives 300 - 75 = 225 px.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	       }
	
	       @Override
	       public boolean willChangeBounds()
	       {
	          return true;
	       }
	    };
	
	    animation.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(animation);
	}
	@Override
	public void onClick(View arg0)
	{
		// The sound plays for every click, including ids that reach the default branch.
		UtilFunction.playSound(getActivity().getApplicationContext());
		
		switch (arg0.getId())
		{
		case R.id.iv_back:	
			getActivity().finish();
			break;
		case R.id.iv_emergency:
			Intent i=new Intent(getActivity(),MenuClickActivity.class);
			i.putExtra("page", "emergency");
			// Emergency and QA both use request code 1; an OK result from either reaches the last
			// branch of onActivityResult and also finishes the host activity.
			startActivityForResult(i,1);
			getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;
		case R.id.iv_qa:
			Intent i1=new Intent(getActivity(),QA.class);
			i1.putExtra("page","qa");
			startActivityForResult(i1,1);
			getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			break;
		case R.id.rl_upload_documents:
			
			// Toggles on visibility: a panel that is not GONE, including one still collapsing,
			// because it only turns GONE on the animation's last frame, is collapsed again.
			if(((LinearLayout)rootView.findViewById(R.id.ll_udi)).getVisibility() == View.GONE)
			{
				expand(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#80000000"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#e60782f4"));
			}
			else
			{
				collapse(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			}
			break;
		case R.id.ll_dropbox:
			// Each source option closes the panel and resets the row colours before leaving the
			// screen, so it is idle on return.
			collapse(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
			rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
			rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			mChooser = new DbxChooser("YOUR_DROPBOX_APP_KEY");
			// DIRECT_LINK makes the chooser return a downloadable URL, which is uploaded as
			// image_url rather than as a file; the result comes back as request 12.
			mChooser.forResultType(DbxChooser.ResultType.DIRECT_LINK).launch(this, 12);
			break;
		case R.id.ll_documents:
			collapse(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
			rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
			rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
			startActivityForResult(new Intent(getActivity(),FileSelect.class), 2);
			break;
		case R.id.ll_gallery:
			// Gallery and camera both need external storage; when the check fails, only a toast is
			// shown and the panel stays open.
			if(UtilFunction.checkSdCard())
			{
				collapse(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent intent=new Intent(getActivity(), TakeImage.class);
				intent.putExtra("from", "gallery");
				startActivityForResult(intent, 4);
			}
			else
			{
				Toast.makeText(getActivity(), getActivity().getString(R.string.insert_an_sd_card),Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_camera:
			if(UtilFunction.checkSdCard())
			{
				collapse(((LinearLayout)rootView.findViewById(R.id.ll_udi)));
				rootView.findViewById(R.id.rl).setBackgroundColor(Color.parseColor("#1affffff"));
				rootView.findViewById(R.id.ll1).setBackgroundColor(Color.parseColor("#59ffffff"));
				Intent intent=new Intent(getActivity(), TakeImage.class);
				intent.putExtra("from", "camera");
				// Camera and gallery share TakeImage and request code 4, told apart only by the
				// "from" extra.
				startActivityForResult(intent, 4);
			}
			else
			{
				Toast.makeText(getActivity(), getActivity().getString(R.string.insert_an_sd_card),Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dropbox result: the link becomes path and type1 becomes "drop", while name is not set
		// here.
		if(requestCode == 12)
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				DbxChooser.Result result = new DbxChooser.Result(data);
				path = result.getLink().toString();
				type1 = "drop";
				Intent i=new Intent(getActivity(),DocumentSelectionScreen.class);
				startActivityForResult(i, 1001);
				getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}
		}
		else if(requestCode==2 )
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				if(data!=null)
				{	
					// Keeps the last "/"-separated token as the file name, e.g.
					// "/sdcard/docs/report.pdf" gives "report.pdf"; empty tokens are skipped, so a
					// trailing slash still yields the final directory name.
					StringTokenizer st=new StringTokenizer(data.getStringExtra("FILEPATH"),"/");
					String name="";
					while(st.hasMoreTokens())
						name=st.nextToken();
					this.name=name;
					type1="";
					path=data.getStringExtra("FILEPATH");
					Intent i=new Intent(getActivity(),DocumentSelectionScreen.class);
					startActivityForResult(i, 1001);
					getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				}
			}
		}
		else if(requestCode==4 )
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				// Image results arrive under "filePath", not the "FILEPATH" key used by the file
				// browser.
				StringTokenizer st=new StringTokenizer(data.getStringExtra("filePath"),"/");
				String name="";
				while(st.hasMoreTokens())
					name=st.nextToken();
				this.name=name;
				type1="";
				path=data.getStringExtra("filePath");
				Bitmap myBitmap=null;
				// Decoding the file checks that BitmapFactory can read it as an image; when it
				// cannot, path is cleared and the selection step is skipped, so no upload follows.
				myBitmap = BitmapFactory.decodeFile(path);
				if(myBitmap!=null)
				{
					Intent i=new Intent(getActivity(),DocumentSelectionScreen.class);
					startActivityForResult(i, 1001);
					getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
				}
				else
				{
					path="";
					Toast.makeText(getActivity(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(requestCode==1001 )
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				try
				{
					// The selection screen's "result" extra becomes the upload's type field. Local
					// picks send the file with empty image_url and ext; Dropbox sends no file, the
					// link as image_url and the text after the last dot as ext, e.g.
					// ".../scan.pdf" gives "pdf".
					if(!type1.equalsIgnoreCase("drop"))
						uploadDocument(this.name, path, data.getStringExtra("result"), "", "");
					else
						uploadDocument(this.name,"", data.getStringExtra("result"), path, path.substring(path.lastIndexOf(".")+1));
				
				}catch (Exception e)
				{
					// Any failure while starting the upload is only printed, and the screen stays
					// as it is.
					e.printStackTrace();
				}
			}
		}
		else if(requestCode==1002 )
		{
			if(resultCode == getActivity().RESULT_OK)
			{
				// The document type chosen on the selection screen decides which uploaded
				// documents the viewer is asked for.
				Intent i=new Intent(getActivity(),ViewUploadedDocments.class);
				i.putExtra("type",data.getStringExtra("result"));
				i.putExtra("title", getString(R.string.view_documents));
				startActivityForResult(i, 1);
				getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
			}
		}
		else if(resultCode== getActivity().RESULT_OK)
		{
			getActivity().setResult(getActivity().RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void uploadDocument(String name,String path,String type,String image_url,String ext)
	{
		// BROWSER_COMPATIBLE mode writes the multipart headers the way web browsers do.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(getActivity());
			rBean.setFragment(this);
			rBean.setPatientUrl(true);
			rBean.setLoader(true);
			// getServerResponse checks for a requestKey with this same value to pick the upload
			// branch.
			rBean.setMethodName("uploadDocument");
			reqEntity.addPart("name", new StringBody(name));
			reqEntity.addPart("type", new StringBody(type));
			// The file part is sent only for a non-blank path, so Dropbox uploads (path "") carry
			// just the link; the part is labelled image/jpg whatever the file type.
			if(path!=null && path.trim().length()>0)
			{
				ContentBody user_pic = new FileBody(new File(path), "image/jpg");
				reqEntity.addPart("document", user_pic);
			}
			reqEntity.addPart("image_url", new StringBody(image_url));
			reqEntity.addPart("ext", new StringBody(ext));
			// The patient session token is read from shared preferences on each upload.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getActivity()).getString("Token_PATIENT")));
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(new MultipartEntity[]{reqEntity});
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If building any part throws, the exception is logged and nothing is sent.
			Log.e("IsCareNeeded", "Exception="+e.toString());
		}
	}
	
	public void getServerResponse(JSONObject responseData) 
	{
		try 
		{
			// Success needs a non-null reply whose "status" is present and equals "SUCCESS"
			// ignoring case; anything else counts as failure.
			if(responseData != null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS"))
			{
				if(responseData.getString("requestKey").equalsIgnoreCase("uploadDocument"))
				{
					// The server's own message is shown; a reply keyed "viewDocuments" is accepted
					// but does nothing here.
					showSuccessDialog(responseData.getString("message"));
				}	
				else if(responseData.getString("requestKey").equalsIgnoreCase("viewDocuments"))
				{
					
				}
			}
			else 
			{
				if(responseData != null)
				{
					// Dialogs are only shown while the fragment is still attached, since they need
					// its activity.
					if(getActivity() != null)
					{
						showFailureDialog(responseData.getString("message"));
					}
				}
				else
				{
					if(getActivity()!=null)
					{
					    // A null reply is treated as a network error and gets a toast instead of a
					    // dialog.
					    Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		catch (JSONException je) 
		{
			// A missing "requestKey" or "message" lands here and is only printed, so the user sees
			// nothing.
			je.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void  showFailureDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		// Failure dialogs can be dismissed with back; the success dialog is not cancelable, so OK
		// must be pressed.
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
	
	public void  showSuccessDialog(String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(false);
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
	 * Downloads an image from a URL on a background thread, saves it as a JPEG and then opens the
	 * selection screen with code 1001, so the upload goes on from the saved file.
	 */
	private class ImageDownloader extends AsyncTask<String, Integer, Bitmap>
	{
		private Dialog pd = null;
		@Override
		protected Bitmap doInBackground(String... param) 
		{
			return downloadBitmap(param[0]);
		}

		@Override
		protected void onPreExecute() 
		{
			// The progress dialog can be cancelled with back but not by touching outside it;
			// cancelling also cancels the task.
			pd = new Dialog(getActivity(),R.style.ThemeDialogCustom);
			pd.setContentView(R.layout.progressdialog);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				
				@Override
				public void onCancel(DialogInterface arg0) 
				{
					// With cancel(true), AsyncTask skips onPostExecute, so a cancelled download
					// never saves a file or opens the selection screen.
					ImageDownloader.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			Log.i("Async-Example", "onPostExecute Called");
			// The downloaded image always overwrites the same file, ObviVio/test.jpg on
			// external storage, and path is pointed at it for the upload.
			path=Environment.getExternalStorageDirectory()+"/ObviVio";
			if(!new File(path).exists())
				new File(path).mkdirs();
			path=path+"/test.jpg";
			File file=new File(path);
			if(file.exists())
			{
				file.delete();
			}
			try
			{
				FileOutputStream out = new FileOutputStream(file);
				// Saved as JPEG at quality 90.
				result.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The dialog is dismissed before navigating, so it does not stay on screen behind the
			// next activity.
			if (pd != null && pd.isShowing()) 
			{
				pd.dismiss();
			}
			Intent i=new Intent(getActivity(),DocumentSelectionScreen.class);
			startActivityForResult(i, 1001);
			getActivity().overridePendingTransition(R.anim.right_to_left,R.anim.left_to_right);
		}

		private Bitmap downloadBitmap(String url) 
		{
			final DefaultHttpClient client = new DefaultHttpClient();
			final HttpGet getRequest = new HttpGet(url);

			try 
			{
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 is logged and yields null with the body left unread.
				if (statusCode != HttpStatus.SC_OK) 
				{ 
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
					return null;
				}
				final HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream inputStream = null;
					try 
					{
						inputStream = entity.getContent();
						// Decodes straight from the response stream, so the image is never
						// buffered in full before decoding.
						return BitmapFactory.decodeStream(inputStream); 
					} 
					finally 
					{
						// Closing the stream and consuming the entity run even when decoding
						// throws, which releases the connection.
						if (inputStream != null) 
						{
							inputStream.close();  
						}
						entity.consumeContent();
					}
				}
			}
			catch (Exception e) 
			{
				// On any exception the request is aborted and the method falls through to return
				// null; a response without an entity also ends in null.
				getRequest.abort();
				Log.e("ImageDownloader", "Something went wrong while retrieving bitmap from " + url + e.toString());
			}
			return null;
		}
	}
	
	public void googleAnalytic(String action)
	{
		// Only sends when the global analytics flag is on; the screen name is fixed and only the
		// action varies per call.
		if(MyConstant.sIsGoogleAnalyticsWorking)
		{
			Tracker tracker = ((ObviVioApplication)getActivity().getApplication()).getTracker();
			tracker.setScreenName("android_pt_medical_record_screen");
			tracker.send(new HitBuilders.EventBuilder().setCategory("Patient").setAction(action).build());
		}
	}
}
