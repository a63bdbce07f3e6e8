/* Stand-in for the simple-crop-image library's CropImage screen: without asking the user, it centre-crops the image at IMAGE_PATH to ASPECT_X:ASPECT_Y (1:1 by default), writes it back there as a JPEG and returns RESULT_OK; RESULT_CANCELED if the image cannot be read or written. */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		String path = getIntent().getStringExtra(IMAGE_PATH);
		int aspectX = getIntent().getIntExtra(ASPECT_X, 1);
		int aspectY = getIntent().getIntExtra(ASPECT_Y, 1);
		if (path == null || aspectX <= 0 || aspectY <= 0) {
			return false;
		}
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return false;
		}
		int width = source.getWidth();
		int height = (int) ((long) width * aspectY / aspectX);
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = (int) ((long) height * aspectX / aspectY);
		}
		if (width <= 0 || height <= 0) {
			return false;
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
