/*
 * Lets the user browse external storage in a grid and returns a chosen file's absolute path to the
 * calling activity. onCreate calls initView, which wires the listeners and starts LoadFiles; that
 * task fills fileList in the background and then attaches a GridAdapter that reads fileList
 * directly. Tapping a directory pushes its name onto dirNames, rebuilds fileList for the new path
 * and refreshes the grid, while the up button pops the last name and does the reverse. Tapping a
 * file ends the activity with RESULT_OK and a "FILEPATH" extra, or with RESULT_CANCELED when the
 * file is too large.
 */
package com.obvivio.fileexplorer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivio.R;
import com.obvivio.utils.UtilFunction;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileSelect extends Activity {

	private static final String TAG = "F_PATH";

	/**
	 * Entries for the current path, replaced wholesale by each loadFileList call; the adapter
	 * reads it by position.
	 */
	private ArrayList<Item> fileList;
	private File path = new File("" + Environment.getExternalStorageDirectory());
	private String chosenFile;
	GridView fileGrid;
	/**
	 * Names of the directories entered below the storage root, in order; the up button pops from
	 * the end.
	 */
	ArrayList<String> dirNames = new ArrayList<String>();
	ImageView upBtn;
	TextView fileExplor;

	/**
	 * True while showing the storage root; loadFileList shows the up button only when this is
	 * false.
	 */
	private Boolean firstLvl = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileselect);
		
		UtilFunction.TypeFaceRegular((TextView)findViewById(R.id.tv_file_explor), getAssets());
		
		initView();
	}


	private void initView()
	{
		try{
			fileExplor = (TextView)findViewById(R.id.tv_file_explor);
			
			upBtn = (ImageView) findViewById(R.id.up);
			upBtn.setVisibility(View.GONE);
			fileGrid = (GridView)findViewById(R.id.file_grid);

			fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					itemClick(position);

				}
			});

			//if SDCard is mounted
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				//load the directory contents
				new LoadFiles().execute();
			}
			else
				Toast.makeText(this,"External Memory not available !!",Toast.LENGTH_LONG).show();

			findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					finish();
				}
			});

			// "upButton" button functionality
			this.upBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//go back to the parent directory
					String str = dirNames.remove(dirNames.size()-1);
					// Cuts the path at the last occurrence of the popped name, e.g.
					// "/storage/emulated/0/Music" with "Music" becomes "/storage/emulated/0/", and
					// File drops the trailing slash.
					path = new File(path.toString().substring( 0, path.toString().lastIndexOf(str)));
					fileList = null;
					// Back at the root, so hide the button and let loadFileList keep it hidden.
					if (dirNames.isEmpty()) {
						firstLvl = true;
						upBtn.setVisibility(View.GONE);
					}
					loadFileList();
					((GridAdapter)fileGrid.getAdapter()).notifyDataSetChanged();

					Log.d(TAG,path.getAbsolutePath());
				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	void itemClick(int which)
	{
		try{
			//return the path as the variable choseFile when the file is clicked
			chosenFile = fileList.get(which).file;
			File sel = new File(chosenFile);
			if (sel.isDirectory())
			{
				firstLvl = false;
				// Hidden here and shown again by loadFileList, because firstLvl is now false.
				upBtn.setVisibility(View.GONE);
				//Adds chosen directory to list
				dirNames.add(sel.getName());
				fileList = null;    
				path = new File(sel + "");
				loadFileList();
				((GridAdapter)fileGrid.getAdapter()).notifyDataSetChanged();

				Log.d(TAG,path.getAbsolutePath());

			} 
			else if(!chosenFile.equalsIgnoreCase("up") || sel.exists() )
			{
				int file_size = 0;
				try {
					//file size in KB
					file_size = Integer.parseInt(String.valueOf(new File(fileList.get(which).file).length()/1024));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Integer division turns kilobytes into whole megabytes, so 16384 KB gives 16 and
				// is rejected, while 16281 KB gives 15 and is accepted.
				if(file_size/1024 > 15)
				{
					Toast.makeText(getApplicationContext(), getString(R.string.file_size_exceeds), Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
				}else
				{
					Intent intent = new Intent();
					// The caller reads the absolute path from the "FILEPATH" extra.
					intent.putExtra("FILEPATH", fileList.get(which).file);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}


	}

	//Set up the file to be displayed
	private void loadFileList() {
		try {
			// Creates the directory if it is absent; a SecurityException is only logged and the
			// exists check below decides what happens next.
			path.mkdirs();
		}
		catch(SecurityException e) {
			Log.e(TAG, "unable to write on the sd card "); }                
		if(path.exists()) {
			// Skips hidden entries and anything that is neither a regular file nor a directory.
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {

					File sel = new File(dir, filename);
					//Filters based on whether the file is hidden or not
					return ((sel.isFile() || sel.isDirectory())
							&& !sel.isHidden() );                   
				}
			};                    

			File[] fList = path.listFiles(filter);                         
			fileList = new ArrayList<Item>();
			if (fList != null) {
				for (int i = 0; i < fList.length; i++) {
					File sel = fList[i];
					// Text after the last dot; with no dot lastIndexOf gives -1, so the whole name
					// is used and a name such as "notes" matches no extension.
					String extension = fList[i].getName().substring(fList[i].getName().lastIndexOf(".")+1, fList[i].getName().length());
					// The match is case-sensitive, so "JPG" and "PNG" pass but "Jpg" or "PDF" do
					// not; directories pass whatever their name.
					if(extension != null && 
							(extension.equals("txt") || extension.equals("docx") || extension.equals("doc") || extension.equals("mp3") || extension.equals("jpeg") || extension.equals("jpg") 
									|| extension.equals("JPG") || extension.equals("PNG")|| extension.equals("png") || extension.equals("odt") || extension.equals("pdf") 
									|| sel.isDirectory())
							)
					{
						if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("JPEG"))
						{
							fileList.add(new Item(fList[i].getAbsolutePath(),R.drawable.jpg_icon));
						}
						else if(extension.equalsIgnoreCase("pdf"))
						{
							fileList.add(new Item(fList[i].getAbsolutePath(),R.drawable.pdf_icon));
						}
						else if(extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("PNG"))
						{
							fileList.add(new Item(fList[i].getAbsolutePath(),R.drawable.png_icon));
						}
						else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx"))
						{
							fileList.add(new Item(fList[i].getAbsolutePath(),R.drawable.doc_icon));
						}
						else
						{
							// Any other accepted extension, and every directory, first gets the
							// text icon.
							fileList.add(new Item(fList[i].getAbsolutePath(),R.drawable.txt_icon)); //file
						}

						if (sel.isDirectory()) {
							// Directories overwrite that icon on the entry just added, which is
							// always the last one in the list.
							fileList.get(fileList.size()-1).icon = R.drawable.directory_icon;
							Log.d("DIRECTORY",fileList.get(fileList.size()-1).file);
						} else {
							Log.d("FILE",fileList.get(fileList.size()-1).file);
						}
					}
				}
			}

			if (!firstLvl) {
				upBtn.setVisibility(View.VISIBLE);
			}
		} else {
			Log.e(TAG, "path does not exist");
		}
	}

	// inner class for GridAdapter
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts the list as it stands, so callers must reassign fileList before calling
			// notifyDataSetChanged.
			return fileList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for each position and convertView is ignored.
			View view = getLayoutInflater().inflate(R.layout.grid_item, null);

			ImageView img = (ImageView)view.findViewById(R.id.img);

			TextView txt = (TextView)view.findViewById(R.id.txt);
			UtilFunction.TypeFaceRegular(txt, getAssets());
			

			//load the grid item objects
			Item item = fileList.get(position);
			img.setImageResource(item.icon);
			// Only the last path segment is shown; the full path stays in the Item.
			txt.setText(new File(item.file).getName());

			return view;
		}

	}
	/**
	 * Pairs an absolute path with a drawable resource id for its grid icon.
	 */
	private class Item {
		public String file;
		public int icon;

		public Item(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return file;
		}

	}

	// AsyncTask that loads the file list
	class LoadFiles extends AsyncTask<Void, Void, Void>{
		ProgressDialog pDialog;

		@Override
		protected Void doInBackground(Void... arg0) {
			try{
				// Runs loadFileList off the UI thread; clicks and the up button call it directly
				// on the UI thread.
				loadFileList();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {

			// Attaching a new adapter here is what first shows the loaded entries.
			if(fileGrid!=null)
				fileGrid.setAdapter(new GridAdapter());

			if (pDialog!=null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			// The dialog is created before the background work starts and dismissed in
			// onPostExecute.
			pDialog = new ProgressDialog(FileSelect.this);
			pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			if (!pDialog.isShowing()) {
				pDialog.show();
			}
			super.onPreExecute();
		}

	}

}
