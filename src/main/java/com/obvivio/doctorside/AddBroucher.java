/*
 * Shows the user's brochure images in a grid whose last cell is an add tile, and keeps that grid
 * in step with the server. onCreate seeds the list with one empty entry and asks the server for
 * the stored images. Tapping the add tile opens a camera or gallery chooser; a decodable result is
 * uploaded. Tapping any other cell shows the image full size, and a confirmed long press deletes
 * it on the server. Replies are handled in getServerResponse by requestKey, which edits
 * brouchureList around the trailing entry and refreshes the adapter.
 */
package com.obvivio.doctorside;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imageloader.ImageLoader;
import com.obvivio.R;
import com.obvivio.bean.RequestBean;
import com.obvivio.cameragallery.TakeImage;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;
import com.obvivio.utils.UtilFunction;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBroucher extends Activity implements View.OnClickListener
{

	private int	REQUEST_CODE_IMAGEPIC	= 1000;
	/**
	 * Request code for a CropImage result; onActivityResult uploads on success just like the
	 * picker result, and clears the path on cancel.
	 */
	private int	REQUEST_CODE_CROP_IMAGE	= 2000;
	/**
	 * Path of the image awaiting upload; an empty string means none, and add_brochure_images
	 * attaches a file only when this is non-blank.
	 */
	private String upLoadImagePath ="";
	private GridView grid;
	/**
	 * The last element is always an empty BrouchureImages standing for the add tile, so every
	 * server image is inserted at size()-1 to stay in front of it.
	 */
	private ArrayList<BrouchureImages>	brouchureList;
	private BrouchureAdapter adapter;
	/**
	 * Index of the cell whose deletion was confirmed; the delete reply removes this index, so it
	 * must be set before the request is sent.
	 */
	private int pos = -1;
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		         
		         // Reapplies the stored language on every resume: "hi" selects Hindi and any other
		         // value selects English, so resources loaded afterwards use that locale.
		         if(SharedPreferenceWriter.getInstance(getApplicationContext()).getString("LANG").equalsIgnoreCase("hi")){
		           Locale locale = new Locale("hi"); 
		          Locale.setDefault(locale);
		          Configuration config = new Configuration();
		          config.locale = locale;
		          getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		         }
		         else{
		           Locale locale = new Locale("en"); 
		          Locale.setDefault(locale);
		          Configuration config = new Configuration();
		          config.locale = locale;
		          getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		         }
		}
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_condition);
		
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_title)),getAssets());
		UtilFunction.TypeFaceRegular(((TextView) findViewById(R.id.tv_done)),getAssets());
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.rl_close).setOnClickListener(this);
		findViewById(R.id.tv_size).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_done).setVisibility(View.GONE);
		findViewById(R.id.footer_ll).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText("Brochure");
		
		// The add-tile entry is added before the adapter exists, so the grid shows it even if the
		// fetch below fails or returns nothing.
		brouchureList = new ArrayList<com.obvivio.doctorside.AddBroucher.BrouchureImages>();
		brouchureList.add(new BrouchureImages());
		grid = (GridView) findViewById(R.id.grid);
		adapter = new BrouchureAdapter(this, brouchureList);
		grid.setAdapter(adapter);
		// The fetch is sent only after the adapter is attached, because its reply inserts into
		// brouchureList and notifies this adapter.
		view_brochure_image();
		
		registerClicks();
	}
	public void registerClicks()
	{
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id)
			{
				UtilFunction.playSound(getApplicationContext());
				// the last cell adds a new image
				if (pos==brouchureList.size()-1)
				{
					// The picker opens only when external storage is available; otherwise a toast
					// is shown.
					if (UtilFunction.checkSdCard())
						getImagePickerDialog(AddBroucher.this, REQUEST_CODE_IMAGEPIC);
					else
						Toast.makeText(getApplicationContext(), getString(R.string.insert_an_sd_card),
								Toast.LENGTH_SHORT).show();

				}
				else
				{
					// Any other cell makes the rl_close overlay visible and loads that entry's url
					// into iv_full; iv_close hides the overlay again.
					findViewById(R.id.rl_close).setVisibility(View.VISIBLE);
					ImageLoader.getInstance(AddBroucher.this, R.drawable.plus_icon_broucher).DisplayImage(
							brouchureList.get(pos).url, (ImageView) findViewById(R.id.iv_full));
				}
			}

		});
		
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Long presses on the add tile are ignored. Returning true in every case consumes
				// the press, so the item-click handler does not also run.
				if(position!=brouchureList.size()-1)	
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(AddBroucher.this);
					dialog.setMessage(getString(R.string.do_you_want_to_remove_this_document));
					dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   // The index is saved here because the row is removed only when
					        	   // the server's delete reply arrives.
					        	   pos = position;
					        	   dialog.dismiss();
					        	   delete_brochure_image(brouchureList.get(position).id);
					           }
					       });
					  dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int which) {
					        	   dialog.dismiss();
					           }
					       });
					  
					  dialog.show();
				}
				return true;
			}
			
		});
	}
	@Override
	public void onClick(View v)
	{
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId())
		{
		case R.id.iv_back:
		{
			finish();
		}
			break;
		case R.id.iv_close:
		{
			findViewById(R.id.rl_close).setVisibility(View.GONE);
		}
			break;

		}
	}

	/**
	 * Camera and gallery both launch TakeImage, differing only in the "from" extra. The result
	 * goes to mContext's onActivityResult under requestCode, so mContext must be an Activity.
	 */
	public void getImagePickerDialog(final Context mContext, final int requestCode)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setMessage(getString(R.string.choose_from))
				.setPositiveButton(getString(R.string.camera), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{

						Intent intent = new Intent(mContext, TakeImage.class);

						intent.putExtra("from", "camera");
						((Activity) mContext).startActivityForResult(intent, requestCode);
					}
				}).setNegativeButton(getString(R.string.gallery), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(mContext, TakeImage.class);
						intent.putExtra("from", "gallery");
						((Activity) mContext).startActivityForResult(intent, requestCode);

					}
				});
		builder.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// The returned path is uploaded only if BitmapFactory can decode it, so non-image files
		// are rejected with a toast and the path is reset. A null data intent throws here and is
		// caught.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGEPIC)
		{
			try
			{
				upLoadImagePath = data.getStringExtra("filePath");

				if ((BitmapFactory.decodeFile(upLoadImagePath)) != null)
				{
					
					
					add_brochure_images();
				}

				else
				{
					upLoadImagePath ="";
					Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported),
							Toast.LENGTH_SHORT).show();
				}

			}
			catch (Exception e)
			{

				e.printStackTrace();
			}

		}

		else if ((requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK))
		{
			if ((BitmapFactory.decodeFile(upLoadImagePath)) != null)
			{
				add_brochure_images();
			}
			else
			{
				upLoadImagePath = "";
				Toast.makeText(getApplicationContext(), getString(R.string.image_not_supported),
						Toast.LENGTH_SHORT).show();
			}
			
		}
		else if ((requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_CANCELED))
		{
			upLoadImagePath="";
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens CropImage on upLoadImagePath with a 10:10 (square) aspect and scaling on; the result
	 * arrives under REQUEST_CODE_CROP_IMAGE.
	 */
	private void startCropImage(String from)
	{
		Intent intent = new Intent(this,CropImage.class);
		System.out.println("$$$$$$$$$$path of Camera" + from);
		intent.putExtra("image-path", upLoadImagePath);
		intent.putExtra("scale", true);
		intent.putExtra("from", from);

		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);

		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * Sends a multipart request named add_brochure_images with the stored token, plus the file as
	 * image/jpg when a path is set. Failures while building the request are only logged.
	 */
	public void add_brochure_images()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("add_brochure_images");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
					  "Token")));
			if (upLoadImagePath != null && (upLoadImagePath.trim().length() > 0))
					{
				ContentBody user_pic = new FileBody(new File(upLoadImagePath), "image/jpg");
				reqEntity.addPart("image", user_pic);
					}
			
		NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Requests the stored images using only the token; the reply fills the grid.
	 */
	public void view_brochure_image()
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("view_brochure_image");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
					  "Token")));
			
		NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	/**
	 * Sends the token and the server id of the image to remove; the grid changes only when a
	 * successful reply comes back.
	 */
	public void delete_brochure_image(String id)
	{
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		try
		{
			RequestBean rBean = new RequestBean();
			rBean.setActivity(this);
			rBean.setMethodName("delete_brochure_image");
			reqEntity.addPart("token",
					new StringBody(SharedPreferenceWriter.getInstance(getApplicationContext()).getString(
					  "Token")));
			reqEntity.addPart("id",
					new StringBody(id));
			
		NetworkHandler networkHandler = new NetworkHandler(rBean);
			networkHandler.execute(reqEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("IsCareNeeded", "Exception=" + e.toString());
		}
	}
	
	public void getServerResponse(JSONObject responseData)
	  {

	    try
	    {
	      // A reply counts as a success only if it is non-null, has a status, and that status
	      // equals SUCCESS ignoring case; otherwise the branches below report the error.
	      if ((responseData != null) && (!(responseData.isNull("status"))) && (responseData.getString("status").equalsIgnoreCase("SUCCESS")))
	      {
	        if (responseData.getString("requestKey").equalsIgnoreCase("add_brochure_images"))
	        {
	        	JSONObject obj = responseData.getJSONObject("userInfo");
	        	BrouchureImages img = new BrouchureImages();
	        	img.url = obj.getString("imageUrl");
	        	img.id = obj.getString("id");
	        	// Inserts before the add tile. For example, [A, +] (size 2) inserts at index 1 to
	        	// give [A, B, +].
	        	brouchureList.add(brouchureList.size()-1,img);
	        	// init passes back the same list reference, so notifyDataSetChanged is what
	        	// actually redraws the grid.
	        	adapter.init(brouchureList);
	        	adapter.notifyDataSetChanged();
	        }
	        else if (responseData.getString("requestKey").equalsIgnoreCase("view_brochure_image"))
	        {
	        	// A missing or empty response array leaves the grid unchanged. Each entry is
	        	// inserted at size()-1, so server order is kept and the add tile stays last.
	        	if (!(responseData.isNull("response")))
	    		{
	        	JSONArray array = responseData.getJSONArray("response");
	        	if(array!=null&&array.length()>0)
	        	{
	        	for(int i=0;i<array.length();i++)
	        	{
	        		JSONObject obj = array.getJSONObject(i);
	        		BrouchureImages img = new BrouchureImages();
		        	img.url = obj.getString("imageUrl");
		        	img.id = obj.getString("id");
		        	brouchureList.add(brouchureList.size()-1,img);
	        	}
	        	adapter.init(brouchureList);
	        	adapter.notifyDataSetChanged();
	        	}
	    		}
	        }
	        else if (responseData.getString("requestKey").equalsIgnoreCase("delete_brochure_image"))
	        {
	        	// Removes by the index saved at confirmation, which assumes the list has not
	        	// changed while the request was pending.
	        	brouchureList.remove(pos);
	        	adapter.init(brouchureList);
	        	adapter.notifyDataSetChanged();
	        }
	      }
	      else if (responseData != null)
	      {
	        showFailureDialog(responseData.getString("message"));
	      }
	      else
	      {
	        Toast.makeText(getApplicationContext(), "Network Error", 0).show();
	      }
	    }
	    catch (JSONException je)
	    {
	      je.printStackTrace();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	
	public void showFailureDialog(String message)
	  {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

	    alertDialog.setCancelable(true);

	    alertDialog.setMessage(message);

	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	      @Override
		public void onClick(DialogInterface dialog, int which)
	      {
	        dialog.dismiss();
	      }
	    });
	    alertDialog.create().show();
	  }

	/**
	 * Holds a cell's ImageView so recycled cells skip findViewById.
	 */
	private class ViewHolder {

	    public ImageView iv;


	};

	/**
	 * Counts every entry, including the trailing add tile. getItem returns null and getItemId
	 * returns 0, so the click handlers index brouchureList directly.
	 */
	public class BrouchureAdapter extends BaseAdapter
	{
		Context							context;
		ArrayList<BrouchureImages>	diseasesList;

		public BrouchureAdapter(Context context, ArrayList<BrouchureImages> diseasesList)
		{
			this.context = context;
			this.diseasesList = diseasesList;
		}

		public void init(ArrayList<BrouchureImages> diseasesList)
		{
			this.diseasesList = diseasesList;
		}

		@Override
		public int getCount()
		{
			return diseasesList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2)
		{
			ViewHolder holder;

			// A layout is inflated only when no recycled view is supplied; context must be an
			// Activity to reach its inflater.
			if (convertView == null)
			{
				convertView = ((Activity) context).getLayoutInflater()
						.inflate(R.layout.brouchure_list_item, null);

				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The same default drawable is passed for every cell, including the trailing entry
			// whose url is empty.
			ImageLoader.getInstance(AddBroucher.this, R.drawable.plus_icon_broucher).DisplayImage(
					diseasesList.get(pos).url, holder.iv);
			return convertView;
		}

	}
	/**
	 * Both fields default to empty strings, which is what the trailing add-tile entry carries.
	 */
	public class BrouchureImages
	{
		String url = "";
		String id= "";
	}
}
