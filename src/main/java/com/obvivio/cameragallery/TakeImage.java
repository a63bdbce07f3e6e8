package com.obvivio.cameragallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture ("from" = "camera") or picks one from the gallery ("from" = "gallery") and
 * returns RESULT_OK with "filePath", the path of a local copy of the image. Anything else, the
 * user's cancel included, returns RESULT_CANCELED.
 */
public class TakeImage extends Activity {

	private static final int CAMERA = 1;
	private static final int GALLERY = 2;
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may cause this screen to be recreated; the target file is kept.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = getCacheDir();
		}
		dir.mkdirs();
		filePath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		try {
			if ("camera".equalsIgnoreCase(getIntent().getStringExtra("from"))) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				startActivityForResult(intent, CAMERA);
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, GALLERY);
			}
		} catch (RuntimeException e) {
			// No camera or gallery app, or the output file could not be handed to one.
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean done = false;
		if (resultCode == RESULT_OK) {
			if (requestCode == CAMERA) {
				done = new File(filePath).length() > 0;
			} else if (requestCode == GALLERY && data != null && data.getData() != null) {
				done = copy(data.getData(), new File(filePath));
			}
		}
		if (done) {
			Intent intent = new Intent();
			intent.putExtra("filePath", filePath);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean copy(Uri uri, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
