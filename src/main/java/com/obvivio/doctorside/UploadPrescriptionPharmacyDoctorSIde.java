/*
 * Lets the user attach up to three prescription images or medical-report documents in a grid and
 * send them, with the order details from the launching intent, as one multipart upload.
 * brouchureList is the shared state: picker results are inserted before a trailing placeholder
 * entry, and the third result replaces that placeholder and turns off grid clicks. When the
 * continue button is released, the list is split into up to three local file paths and three URLs,
 * which upload_prescription sends through NetworkHandler. getServerResponse turns a server reply
 * into a dialog, and the success dialog ends the screen with RESULT_OK.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescriptionPharmacyDoctorSIde extends Activity implements View.OnClickListener, View.OnTouchListener  {


	/**
	 * Request code for the TakeImage picker; medical reports use the literal code 1, so the two
	 * results are told apart in onActivityResult.
	 */
	private int REQUEST_CODE_IMAGEPIC = 1000;
	private String upLoadImagePath="";
	private GridView grid;
	/**
	 * Backs the grid and is shared by the adapter, the result handler, the close buttons and the
	 * continue handler. It holds at most three entries, with at most one placeholder, and the
	 * placeholder is always last.
	 */
	private ArrayList<BrouchureImages> brouchureList;
	private BrouchureAdapter adapter;
	/**
	 * Filled from brouchureList only when continue is released, and cleared there first, so
	 * entries removed earlier never leak into the next upload.
	 */
	private String imagePath1 = "",imagePath2="",imagePath3="",imageUrl1="",imageUrl2="",imageUrl3="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.send_prescription_pharmacy_image);

		
		findViewById(R.id.main_layout).setBackgroundResource(R.drawable.background_blurred);
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_title),getAssets());

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_continue).setOnTouchListener(this);

		brouchureList = new ArrayList<BrouchureImages>();
		// The dummy entry is the "add image" cell at the end of the grid
		BrouchureImages dummy = new BrouchureImages();
		brouchureList.add(dummy);

		grid = (GridView) findViewById(R.id.grid);
		adapter = new BrouchureAdapter(this, brouchureList);
		grid.setAdapter(adapter);
		// The listener is a separate method because it is detached when the grid fills and
		// attached again when an entry is removed.
		registerClicks();

	}

	/**
	 * Register clicks of gridview dummy image.
	 */
	public void registerClicks() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				UtilFunction.playSound(getApplicationContext());
				// Only the last cell opens the picker. While the grid has room, that cell is the
				// placeholder; when the grid is full, the listener is removed, so the check never
				// fires on a real entry.
				if (pos == brouchureList.size() - 1) {
					openFourOptionDialog();
				}

			}
		});
	}
	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data can be null on some results; the try block catches the resulting exception, and
		// nothing is added to the grid.
		if(resultCode==RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC){

			try{
				upLoadImagePath=data.getStringExtra("filePath");
				Bitmap b = BitmapFactory.decodeFile(upLoadImagePath);
				if(b!=null){
					// Size 3 here means two attachments plus the placeholder, so the new item
					// takes the placeholder's slot. For example, sizes go 1→2→3 by inserting, then
					// stay at 3 with no placeholder once the third arrives.
					if (brouchureList.size() == 3) {
						grid.setOnItemClickListener(null);
						BrouchureImages item1 = new BrouchureImages();
						item1.type = "cam";
						item1.url = upLoadImagePath;
						// The placeholder is at index 2 when the size is 3, so removing index 2
						// and appending puts the new item last. Clearing the click listener stops
						// taps on that item from opening the picker.
						brouchureList.remove(2);
						brouchureList.add(item1);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();
					} else {
						BrouchureImages item1 = new BrouchureImages();
						item1.type = "cam";
						item1.url = upLoadImagePath;
						// Inserting at size−1 keeps the placeholder last. For example, with [cam,
						// dummy], the new item lands at index 1, giving [cam, new, dummy].
						brouchureList.add(brouchureList.size() - 1, item1);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();

					}
				}else{
					// A file that BitmapFactory cannot decode returns null, so it is rejected here
					// and never enters the list.
					upLoadImagePath="";
					Toast.makeText(getApplicationContext(),getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		else if (requestCode == REQUEST_CODE_IMAGEPIC
				&& resultCode == RESULT_CANCELED) {
			upLoadImagePath="";
		}
		else if(requestCode == 1 && resultCode==RESULT_OK){///coming from document upload activity (medical reports)
			// Same full or not-full rule as the camera branch, but the entry is marked "med" and
			// holds the URL from the document screen rather than a local path.
			if(brouchureList.size() ==3)
			{
				grid.setOnItemClickListener(null);
				BrouchureImages item1 = new BrouchureImages();
				item1.type = "med";
				item1.url = data.getStringExtra("url");
				brouchureList.remove(2);
				brouchureList.add(item1);
				adapter.init(brouchureList);
				adapter.notifyDataSetChanged();
			}else
			{
				BrouchureImages item1 = new BrouchureImages();
				item1.type = "med";
				item1.url = data.getStringExtra("url");
				brouchureList.add(brouchureList.size() - 1, item1);
				adapter.init(brouchureList);
				adapter.notifyDataSetChanged();

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Grid entry. Its type is "dummy" for the placeholder, "cam" for a local image file path, and
	 * any other value (here "med") for a remote URL.
	 */
	public class BrouchureImages {
		String url = "";
		String type = "dummy";

	}
	/**
	 * Caches one cell's views in its tag, so recycled cells skip findViewById.
	 */
	private class ViewHolder {

		public ImageView iv, close;
		public LinearLayout ll_dummy;
		public RelativeLayout rl_actual;
	}

	/**
	 * Renders brouchureList cells. getItem and getItemId are not used by the code here.
	 */
	public class BrouchureAdapter extends BaseAdapter {

		ArrayList<BrouchureImages> diseasesList;
		Context context;

		public BrouchureAdapter(Context context,
				ArrayList<BrouchureImages> diseasesList) {
			this.context = context;
			this.diseasesList = diseasesList;
		}

		/**
		 * Callers always pass the same brouchureList instance, so this only reassigns the
		 * reference before notifyDataSetChanged.
		 */
		public void init(ArrayList<BrouchureImages> diseasesList) {
			this.diseasesList = diseasesList;
		}

		@Override
		public int getCount() {
			return diseasesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(
						R.layout.upload_prescription_item, null);
				holder = new ViewHolder();

				holder.iv = (ImageView) convertView.findViewById(R.id.img);
				holder.close = (ImageView) convertView.findViewById(R.id.close);
				holder.ll_dummy = (LinearLayout) convertView
						.findViewById(R.id.ll_dummy);
				holder.rl_actual = (RelativeLayout) convertView
						.findViewById(R.id.rl_actual);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled cell may have shown another type before, so both containers are set
			// explicitly in every branch.
			if (diseasesList.get(pos).type
					.equalsIgnoreCase("dummy")) {
				holder.ll_dummy.setVisibility(View.VISIBLE);
				holder.rl_actual.setVisibility(View.GONE);

			} else if(diseasesList.get(pos).type
					.equalsIgnoreCase("cam")){
				holder.ll_dummy.setVisibility(View.GONE);
				holder.rl_actual.setVisibility(View.VISIBLE);
				// "cam" entries are decoded from the file path; any other non-placeholder type
				// goes through ImageLoader as a URL.
				holder.iv.setImageBitmap(BitmapFactory.decodeFile(diseasesList.get(pos).url));
			}else{

				holder.ll_dummy.setVisibility(View.GONE);
				holder.rl_actual.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(UploadPrescriptionPharmacyDoctorSIde.this, R.drawable.image)
				.DisplayImage(diseasesList.get(pos).url, holder.iv);
			}

			// pos is captured per bind, and a new listener is set on every getView call. This
			// keeps a recycled cell's close button pointed at its current position.
			holder.close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the grid is full (no dummy cell), re-enable adding and put the dummy cell back
					boolean isDummy = false;
					for(int i=0;i<brouchureList.size();i++){
						if(brouchureList.get(i).type.equalsIgnoreCase("dummy")){
							isDummy = true;
							break;
						}
					}
					// No placeholder means the grid was full and clicks were off. Clicks are
					// restored, and after the removal a fresh placeholder is appended so the list
					// again ends with it.
					if(!isDummy){
						grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos,
									long id) {
								UtilFunction.playSound(getApplicationContext());
								if (pos == brouchureList.size() - 1) {
									openFourOptionDialog();
								}

							}
						});
						brouchureList.remove(pos);

						BrouchureImages item = new BrouchureImages();
						brouchureList.add(item);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();
					}else{

						// The placeholder stays last, so the picker cell remains reachable at
						// size−1.
						brouchureList.remove(pos);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();

					}

				}
			});
			return convertView;
		}
	}
	
	/**
	 * Sends the fields that continue prepared. Each image part is added only if its path is
	 * non-blank, while url1 to url3 are always sent, possibly as empty strings.
	 */
	public void upload_prescription(){
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("upload_prescription");//set method name, same method name will be requested for server
			// The token is read from shared preferences under "Token" and is sent with every
			// upload.
			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token"))); //Required
			/***********************************image parameters*******************************/
			if(imagePath1!=null && imagePath1.trim().length()>0){
				ContentBody user_pic = new FileBody(new File(imagePath1), "image/jpg"); 
				reqEntity.addPart("image1", user_pic);//optional
			}
			if(imagePath2!=null && imagePath2.trim().length()>0){ 
				ContentBody user_pic = new FileBody(new File(imagePath2), "image/jpg"); 
				reqEntity.addPart("image2", user_pic);//optional
			}
			if(imagePath3!=null && imagePath3.trim().length()>0){
				ContentBody user_pic = new FileBody(new File(imagePath3), "image/jpg");
				reqEntity.addPart("image3", user_pic);//optional
			}
			/**********************************************************************************/
			reqEntity.addPart("url1", new StringBody(imageUrl1));//required
			reqEntity.addPart("url2", new StringBody(imageUrl2));//required
			reqEntity.addPart("url3", new StringBody(imageUrl3));//required
			// These four values come from the intent that opened this screen under the keys
			// address, ids, pat_id and discount_to.
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));//required
			reqEntity.addPart("pharmacy_id", new StringBody(getIntent().getStringExtra("ids")));//required
			reqEntity.addPart("patient_id", new StringBody(getIntent().getStringExtra("pat_id")));//required
			reqEntity.addPart("discount_to", new StringBody(getIntent().getStringExtra("discount_to")));//required


			// RequestBean carries this activity and the method name "upload_prescription", which
			// getServerResponse compares against the reply's requestKey.
			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);//execute request, send REQUEST TYPE with method name

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}	
	}
	public void getServerResponse(JSONObject responseData){
		try{
			// Success is a case-insensitive "SUCCESS" status. A successful reply with a different
			// requestKey does nothing.
			if(responseData!=null && !responseData.isNull("status") && responseData.getString("status").equalsIgnoreCase("SUCCESS")){
				
				if(responseData.getString("requestKey").equalsIgnoreCase("upload_prescription")){//same method for which request is hit

					showSuccessDialog(responseData.getString("message"));
				}
				
			}else if(responseData!=null){
				showFailureDialog(responseData.getString("message"));
				
				
			}else{

				Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();

			}
		}catch(JSONException je){
			je.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only dismisses, so the user can retry with the same attachments.
	 */
	public void showFailureDialog(String mesage) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		// Setting Dialog Message
		alertDialog.setMessage(mesage);

		// On pressing OK button
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();

			}
		});		
		AlertDialog dialog = alertDialog.create();
		// Showing Alert Message
		dialog.show();
	}

	public void showSuccessDialog(String mesage) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		// Setting Dialog Message
		alertDialog.setMessage(mesage);

		// On pressing OK button
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// RESULT_OK tells the launching activity that the upload succeeded before this
				// screen closes.
				setResult(RESULT_OK);
				finish();
			}
		});
		AlertDialog dialog = alertDialog.create();
		// Showing Alert Message
		dialog.show();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press feedback for the continue button. ACTION_DOWN applies the pressed colours, and
		// ACTION_UP or ACTION_CANCEL restores the normal ones.
		if( event.getAction() == MotionEvent.ACTION_DOWN){/*If the button was pressed*/
			switch(v.getId()){
			case R.id.rl_continue:
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
				break;
			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP) {
			switch(v.getId()){
			case R.id.rl_continue:
				
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				imagePath1 = ""; imagePath2="";imagePath3=""; imageUrl1="";imageUrl2="";imageUrl3="";
				// Size 1 can only be the lone placeholder, since a full grid has three entries, so
				// nothing is attached.
				if(brouchureList.size() ==1)
				{
					Toast.makeText(getApplicationContext(), "Please upload prescription", Toast.LENGTH_SHORT).show();
				}else
				{
					// Walks the list in grid order. The first three "cam" entries fill
					// imagePath1–3, and the other non-placeholder entries fill imageUrl1–3. For
					// example, [cam A, med B, cam C] gives imagePath1=A, imagePath2=C and
					// imageUrl1=B.
					for(int i=0;i<brouchureList.size();i++){
						if(!brouchureList.get(i).type.equalsIgnoreCase("dummy")){
							if(brouchureList.get(i).type.equalsIgnoreCase("cam")){
								if(imagePath1.equalsIgnoreCase("")){
									imagePath1 = brouchureList.get(i).url;
								}else if(imagePath2.equalsIgnoreCase("")){
									imagePath2 = brouchureList.get(i).url;
								}else if(imagePath3.equalsIgnoreCase("")){
									imagePath3 = brouchureList.get(i).url;
								}
								
							}else{
								if(imageUrl1.equalsIgnoreCase("")){
									imageUrl1 = brouchureList.get(i).url;
								}else if(imageUrl2.equalsIgnoreCase("")){
									imageUrl2 = brouchureList.get(i).url;
								}else if(imageUrl3.equalsIgnoreCase("")){
									imageUrl3 = brouchureList.get(i).url;
								}
							}
							
						}
					}

					upload_prescription();
					
				}
				
				

				break;
			default:
				break;
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			switch(v.getId()){
			case R.id.rl_continue:
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				break;
			default:
				break;
			}
		}
		// Returning true consumes ACTION_DOWN, which is required for this view to go on receiving
		// ACTION_UP and ACTION_CANCEL.
		return true;
	}

	/**
	 * Offers gallery, camera and medical-report sources. Each one starts an activity for a result
	 * that onActivityResult adds to the grid.
	 */
	public void openFourOptionDialog(){
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.upload_three_options);
		dialog.show();
		dialog.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both image options need external storage. Without it, a toast is shown and the
				// dialog stays open.
				if(UtilFunction.checkSdCard()){
					Intent intent = new Intent(UploadPrescriptionPharmacyDoctorSIde.this, TakeImage.class);
					intent.putExtra("from","gallery");
					startActivityForResult(intent,REQUEST_CODE_IMAGEPIC);
					dialog.dismiss();
				}else{//no sdcard
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(UtilFunction.checkSdCard()){
					Intent intent = new Intent(UploadPrescriptionPharmacyDoctorSIde.this, TakeImage.class);
					intent.putExtra("from","camera");
					startActivityForResult(intent,REQUEST_CODE_IMAGEPIC);
					dialog.dismiss();
				}else{//no sdcard
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.findViewById(R.id.ll_medical_reports).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The date is built as year-month-day with MONTH shifted by one, because Calendar
				// months start at zero. The parts are not zero-padded, so the fifth of March ends
				// in "-3-5".
				Calendar cal = Calendar.getInstance();
				Intent intent = new Intent(UploadPrescriptionPharmacyDoctorSIde.this, DocumentSelectionScreenDoctorSide.class);
				intent.putExtra("id",getIntent().getStringExtra("pat_id"));
				intent.putExtra("finish", "finish");
				intent.putExtra("dop", cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH)+1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
				intent.putExtra("title", getString(R.string.upload_document_as));
				startActivityForResult(intent,1);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				dialog.dismiss();
			}
		});
	}

}
