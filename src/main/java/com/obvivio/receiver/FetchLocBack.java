package com.obvivio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvivio.location.GPSTracker;
import com.obvivio.network.NetworkConnect;
import com.obvivio.network.NetworkHandler;
import com.obvivio.sharedpreferences.SharedPreferenceWriter;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Fired by the doctor's repeating location alarm: reports the doctor's position to updateLocation
 * with the doctor token. Without a fix nothing is sent; the reply is not read.
 */
public class FetchLocBack extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GPSTracker track = new GPSTracker(context);
		final double lat = track.getLatitude();
		final double lng = track.getLongitude();
		final String token = SharedPreferenceWriter.getInstance(context).getString("Token");
		if (lat == 0.0 || lng == 0.0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("longitude", new StringBody("" + lng));
					reqEntity.addPart("latitude", new StringBody("" + lat));
					reqEntity.addPart("token", new StringBody(token));
					NetworkConnect.getInstance().makehttpRequest(
							NetworkHandler.SERVER_BASE_URL + "updateLocation", reqEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
