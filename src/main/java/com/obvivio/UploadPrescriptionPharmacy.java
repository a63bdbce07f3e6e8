/*
 * Lets the user choose up to three prescription images from the gallery, the camera or the
 * medical-documents screens, shows them in a grid and posts them as one multipart
 * upload_prescription request. brouchureList is the single model shared by the grid adapter, the
 * result handler and the close buttons. A trailing entry of type dummy acts as the add tile and is
 * dropped once three real entries exist. Continue splits the list into local file paths and
 * document URLs before upload_prescription builds the request, and getServerResponse closes the
 * screen with RESULT_OK on success.
 */
package com.obvivio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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

import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescriptionPharmacy extends Activity implements View.OnClickListener, View.OnTouchListener{


	private GridView											grid;
	/**
	 * Model for the grid. The adapter holds this same list, so each change is followed by
	 * adapter.init and notifyDataSetChanged. When present, the dummy add tile is kept as the last
	 * entry.
	 */
	private ArrayList<BrouchureImages>							brouchureList;
	private BrouchureAdapter									adapter;
	/**
	 * Request code for TakeImage, used by both the gallery and the camera options.
	 */
	private int													REQUEST_CODE_IMAGEPIC				= 1000;
	/**
	 * Path of the last picked image; reset to empty when the pick is cancelled or the file cannot
	 * be decoded.
	 */
	private String												upLoadImagePath						= "";
	
	/**
	 * Filled from brouchureList on each Continue tap: cam entries fill imagePath1 to imagePath3 in
	 * list order, and all other real entries fill imageUrl1 to imageUrl3.
	 */
	private String												imagePath1 							= "";
	private String												imagePath2 							= "";
	private String												imagePath3 							= "";
	private String 												imageUrl1							= "";
	private String 												imageUrl2							= "";
	private String 												imageUrl3							= "";

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the saved language each time the activity returns to the foreground: LANG
		// equal to hi, ignoring case, selects Hindi, and any other value selects English.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_prescription_pharmacy_image);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		UtilFunction.TypeFaceRegular(tv_title, getAssets());
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.rl_continue).setOnTouchListener(this);
		
		// The list starts with one default BrouchureImages, whose type is dummy, so the grid opens
		// showing only the add tile.
		brouchureList = new ArrayList<UploadPrescriptionPharmacy.BrouchureImages>();
		
		// dummy entry
		brouchureList.add(new BrouchureImages());
		
		grid = (GridView) findViewById(R.id.grid);
		adapter = new BrouchureAdapter(this, brouchureList);
		grid.setAdapter(adapter);
		
		registerClicks();
	}

	/**
	 * Only a tap on the last cell opens the source dialog, and while a dummy exists that cell is
	 * the add tile. This listener is removed when the grid fills and rebuilt by a close button
	 * when space frees up.
	 */
	public void registerClicks() {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				UtilFunction.playSound(getApplicationContext());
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
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// TakeImage returns the path in the filePath extra. The file is decoded only to check that
		// it is a readable image; a null bitmap means it is unsupported and nothing is added. A
		// null data intent throws inside the try and is only printed.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC) {
			try {
				upLoadImagePath = data.getStringExtra("filePath");
				Bitmap yourBitmap = BitmapFactory.decodeFile(upLoadImagePath);
				if (yourBitmap != null) {
					// Size 3 here means two images plus the add tile. The new image replaces the
					// tile at index 2 and item clicks are switched off, so for example [A, B,
					// dummy] becomes [A, B, C].
					if (brouchureList.size() == 3) {
						grid.setOnItemClickListener(null);
						BrouchureImages broshure = new BrouchureImages();
						broshure.id = "";
						broshure.type = "cam";
						broshure.url = upLoadImagePath;

						// replace dummy icon with the last image
						brouchureList.remove(2);
						brouchureList.add(broshure);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();

					} else {

						// Fewer than three entries: the image goes just before the add tile, so
						// [A, dummy] becomes [A, C, dummy].
						BrouchureImages broshure = new BrouchureImages();
						broshure.id = "";
						broshure.type = "cam";
						broshure.url = upLoadImagePath;

						// insert before dummy icon
						brouchureList.add(brouchureList.size() - 1, broshure);
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();
					}
				} else {
					upLoadImagePath = "";
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_IMAGEPIC && resultCode == 0) {
			upLoadImagePath = "";
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			Intent i = new Intent(UploadPrescriptionPharmacy.this, ViewUploadedDocmentsPharmacy.class);
			i.putExtra("type", data.getStringExtra("result"));
			i.putExtra("title", getString(R.string.upload_document_as));
			startActivityForResult(i, 1);
			overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			if (brouchureList.size() == 3) {
				grid.setOnItemClickListener(null);
				BrouchureImages broshure = new BrouchureImages();
				broshure.id = "";
				broshure.type = "med";
				broshure.url = data.getStringExtra("url");

				// replace dummy icon with the last image
				brouchureList.remove(2);
				brouchureList.add(broshure);
				adapter.init(brouchureList);
				adapter.notifyDataSetChanged();

			} else {

				BrouchureImages broshure = new BrouchureImages();
				broshure.id = "";
				broshure.type = "med";
				broshure.url = data.getStringExtra("url");

				// insert before dummy icon
				brouchureList.add(brouchureList.size() - 1, broshure);
				adapter.init(brouchureList);
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Builds the multipart body from the fields onTouch has just filled: the token from shared
	 * preferences, one file part per non-blank image path, the three url parts even when empty,
	 * and the address and ids extras of the launching intent as address and pharmacy_id.
	 * RequestBean names the method upload_prescription and points back at this activity, and
	 * NetworkHandler runs the request. An exception while building is only logged, and nothing is
	 * sent.
	 */
	public void upload_prescription() {
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {

			RequestBean rBean = new RequestBean();
			rBean.setActivity(UploadPrescriptionPharmacy.this);
			rBean.setPatientUrl(true);
			rBean.setMethodName("upload_prescription");

			reqEntity.addPart("token", new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("Token_PATIENT")));
		
			// Blank paths are skipped, so with one camera image only image1 is sent.
			if (imagePath1 != null && imagePath1.trim().length() > 0) {
				ContentBody user_pic = new FileBody(new File(imagePath1), "image/jpg");
				reqEntity.addPart("image1", user_pic);
			}
			if (imagePath2 != null && imagePath2.trim().length() > 0) {
				ContentBody user_pic = new FileBody(new File(imagePath2), "image/jpg");
				reqEntity.addPart("image2", user_pic);
			}
			if (imagePath3 != null && imagePath3.trim().length() > 0) {
				ContentBody user_pic = new FileBody(new File(imagePath3), "image/jpg");
				reqEntity.addPart("image3", user_pic);
			}
			
			reqEntity.addPart("url1", new StringBody(imageUrl1));
			reqEntity.addPart("url2", new StringBody(imageUrl2));
			reqEntity.addPart("url3", new StringBody(imageUrl3));
			reqEntity.addPart("address", new StringBody(getIntent().getStringExtra("address")));
			reqEntity.addPart("pharmacy_id", new StringBody(getIntent().getStringExtra("ids")));

			NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}

	/**
	 * Handles the JSON reply. A null reply shows a Network Error toast. A missing or non-SUCCESS
	 * status shows the message field in a failure dialog. SUCCESS shows the success dialog only
	 * when requestKey is upload_prescription. A missing message or requestKey throws
	 * JSONException, which is caught, so nothing is shown in that case.
	 */
	public void getServerResponse(JSONObject responseData) {
		try {
			if (responseData == null || responseData.isNull("status") || !(responseData.getString("status").equalsIgnoreCase("SUCCESS"))) {
				if (responseData != null)
					showFailureDialog(responseData.getString("message"));
				else
					Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
			} else if (responseData.getString("status").equalsIgnoreCase("SUCCESS")) {
				if (responseData.getString("requestKey").equalsIgnoreCase("upload_prescription")) {
					showSuccessDialog(responseData.getString("message"));
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK sets RESULT_OK and finishes, returning to the caller. Because the dialog is cancelable,
	 * dismissing it another way leaves this screen open.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		alertDialog.create().show();

	}

	/**
	 * Only dismisses, leaving the chosen images in place so Continue can be tried again.
	 */
	public void showFailureDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();

	}
	
	
	/**
	 * Always returns true, consuming every event, so the submit runs on ACTION_UP rather than
	 * through a click listener. A cancel restores the idle colours without submitting.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		
		// Pressed colours for the continue button.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.rl_continue:
				
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#80000000"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#e60782f4"));
				
				
				break;
			}

		}

		else if (event.getAction() == MotionEvent.ACTION_UP) {

			switch (v.getId()) {

			case R.id.rl_continue:

				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));

				
				// Cleared first so that slots filled by an earlier tap are not sent again.
				imagePath1 							= "";
				imagePath2 							= "";
				imagePath3 							= "";
				imageUrl1							= "";
				imageUrl2							= "";
				imageUrl3							= "";
				
				// Size 1 means only the add tile is present, because a list with no dummy holds
				// three real entries.
				if (brouchureList.size() == 1) {
					Toast.makeText(getApplicationContext(), "Please upload prescription", Toast.LENGTH_SHORT).show();
				} else {

					for (int i = 0; i < brouchureList.size(); i++) {

						// Dummy entries are skipped. cam entries go to the first empty imagePath
						// slot and all others to the first empty imageUrl slot, so [cam A, med B,
						// cam C] gives imagePath1 A, imagePath2 C and imageUrl1 B.
						if (!brouchureList.get(i).type.equalsIgnoreCase("dummy")) {

							if (brouchureList.get(i).type.equalsIgnoreCase("cam")) {
								if (imagePath1.equalsIgnoreCase("")) {
									imagePath1 = brouchureList.get(i).url;
								} else if (imagePath2.equalsIgnoreCase("")) {
									imagePath2 = brouchureList.get(i).url;
								} else if (imagePath3.equalsIgnoreCase("")) {
									imagePath3 = brouchureList.get(i).url;
								}
							} else {
								if (imageUrl1.equalsIgnoreCase("")) {
									imageUrl1 = brouchureList.get(i).url;
								} else if (imageUrl2.equalsIgnoreCase("")) {
									imageUrl2 = brouchureList.get(i).url;
								} else if (imageUrl3.equalsIgnoreCase("")) {
									imageUrl3 = brouchureList.get(i).url;
								}
							}
						}

					}

					upload_prescription();
				}
				break;
			}
		}

		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			switch (v.getId()) {
			case R.id.rl_continue:
				findViewById(R.id.rl1).setBackgroundColor(Color.parseColor("#33ffffff"));
				findViewById(R.id.ll2).setBackgroundColor(Color.parseColor("#59ffffff"));
				break;
			}
		}

		return true;
	}

	


	
	
	
	
	/**
	 * One grid cell. Type dummy is the add tile, cam means url is a local file path, and any other
	 * type, which the code sets to med, means url is passed to ImageLoader.
	 */
	public class BrouchureImages {
		String	url		= "";
		String	id		= "";
		String	type	= "dummy";

	}
	
	



	/**
	 * Caches a cell's views in the convertView tag so that recycled cells skip findViewById.
	 */
	private class ViewHolder {

		public ImageView	iv;
		public LinearLayout	ll_dummy;
		public RelativeLayout rl_actual;
		public ImageView close;
	}

	/**
	 * Draws brouchureList. init only swaps in the list reference, so callers must still call
	 * notifyDataSetChanged.
	 */
	public class BrouchureAdapter extends BaseAdapter {

		ArrayList<BrouchureImages>	diseasesList;
		Context						context;

		public BrouchureAdapter(Context c, ArrayList<BrouchureImages> diseasesList) {
			this.context = c;
			this.diseasesList = diseasesList;

		}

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
		public View getView(int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.upload_prescription_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.img);
				holder.close = (ImageView) convertView.findViewById(R.id.close);
				holder.ll_dummy = (LinearLayout) convertView.findViewById(R.id.ll_dummy);
				holder.rl_actual = (RelativeLayout) convertView.findViewById(R.id.rl_actual);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// dummy shows the add layout and hides the image and close button; cam decodes the
			// file at url on every bind; any other type loads url through ImageLoader.
			if (diseasesList.get(pos).type.equalsIgnoreCase("dummy")) {
				holder.ll_dummy.setVisibility(View.VISIBLE);
				holder.rl_actual.setVisibility(View.GONE);

			} else if (diseasesList.get(pos).type.equalsIgnoreCase("cam")) {

				holder.ll_dummy.setVisibility(View.GONE);
				holder.rl_actual.setVisibility(View.VISIBLE);
				
				holder.iv.setImageBitmap(BitmapFactory.decodeFile(diseasesList.get(pos).url));

			} else {

				holder.ll_dummy.setVisibility(View.GONE);
				holder.rl_actual.setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance(UploadPrescriptionPharmacy.this, R.drawable.image).DisplayImage(diseasesList.get(pos).url, holder.iv);
				
			}
			// Set again on every bind so that the listener captures this cell's current pos.
			holder.close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A list without the add tile is full. In that case the item listener removed
					// at three entries is restored, the tapped item is removed and a new dummy is
					// appended, so closing B in [A, B, C] gives [A, C, dummy]. Otherwise the item
					// is simply removed and the existing tile stays last.
					boolean dummy = false;
					for(int i=0; i<brouchureList.size(); i++ ){
						if(brouchureList.get(i).type.equalsIgnoreCase("dummy")){
							dummy = true;
							break;
						}
					}
					if(!dummy){
						grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
								UtilFunction.playSound(getApplicationContext());
								if (pos == brouchureList.size() - 1) {
									openFourOptionDialog();
								}
							}
						});
						brouchureList.remove(pos);
						brouchureList.add(new BrouchureImages());
						
						adapter.init(brouchureList);
						adapter.notifyDataSetChanged();
					}else {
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
	 * Shows the three source options. Gallery and camera both start TakeImage with
	 * REQUEST_CODE_IMAGEPIC and differ only in the from extra. Both need UtilFunction.checkSdCard
	 * to pass; otherwise a toast is shown and the dialog stays open.
	 */
	public void openFourOptionDialog(){
		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.upload_three_options);
		dialog.show();

		dialog.findViewById(R.id.ll_gallery).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (UtilFunction.checkSdCard()) {
					Intent i = new Intent(UploadPrescriptionPharmacy.this, TakeImage.class);
					i.putExtra("from", "gallery");
					startActivityForResult(i, REQUEST_CODE_IMAGEPIC);
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}

			}
		});
		dialog.findViewById(R.id.ll_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (UtilFunction.checkSdCard()) {
					Intent i = new Intent(UploadPrescriptionPharmacy.this, TakeImage.class);
					i.putExtra("from", "camera");
					startActivityForResult(i, REQUEST_CODE_IMAGEPIC);
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card), Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Medical reports skip the storage check and start the two-screen document flow under
		// request code 1002.
		dialog.findViewById(R.id.ll_medical_reports).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// medical documents
				Intent i = new Intent(UploadPrescriptionPharmacy.this, DocumentSelectionScreen.class);
				i.putExtra("title", getString(R.string.upload_document_as));
				startActivityForResult(i, 1002);
				overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
				dialog.dismiss();

			}
		});
			
	}
	
}
