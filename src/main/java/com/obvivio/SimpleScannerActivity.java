/*
 * onResume opens the first camera, and the preview starts only once both the camera and the
 * surface exist. Whichever arrives second starts it: onResume when the holder is already set, or
 * surfaceCreated; startPreview returns when there is no camera. Every preview frame goes to
 * decodeFrame. The first code read sets decoded, which stops all later decoding and lets only one
 * Pay screen open. onPause releases the camera and clears the field, so each resume opens the
 * camera again.
 */
package com.obvivio;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvivio.utils.UtilFunction;

/**
 * Scans a payee's QR code with the camera preview and opens Pay with the code's text as
 * "scan_data". Without a camera it only says so.
 */
public class SimpleScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean decoded = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_scanner);
		findViewById(R.id.iv_back).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Camera.getNumberOfCameras() > 0) {
			try {
				// Camera.open throws when the camera is busy or cannot be reached; camera then
				// stays null and the no-camera text is shown.
				camera = Camera.open(0);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		findViewById(R.id.tv_no_camera).setVisibility(camera == null ? View.VISIBLE : View.GONE);
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field makes the next onResume reopen the camera, and makes startPreview
			// do nothing in the meantime.
			camera = null;
		}
	}

	private void startPreview() {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Once the holder is cleared, a later onResume does not point the preview at a surface
		// that is gone; the next surfaceCreated starts it instead.
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * Looks for a QR code in one preview frame (NV21: its first width*height bytes are the
	 * luminance). Returns the text, or null when the frame holds no readable code.
	 */
	public String decodeFrame(byte[] data, int width, int height) {
		// After a success, frames keep arriving until onPause; they are skipped here.
		if (decoded) {
			return null;
		}
		try {
			// The crop is the whole frame: offset 0,0, full width and height, and not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			onDecoded(result.getText());
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The same reader decodes every frame, so its state is cleared after each attempt,
			// whether it succeeded or not.
			reader.reset();
		}
	}

	/** Hands the scanned text to Pay once and closes the scanner. */
	public void onDecoded(String text) {
		if (decoded) {
			return;
		}
		decoded = true;
		Intent intent = new Intent(this, Pay.class);
		intent.putExtra("scan_data", text);
		startActivity(intent);
		overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
		finish();
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
