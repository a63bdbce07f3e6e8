/*
 * onCreate starts RsaKey, which fetches the key in the background. onPostExecute either gives up
 * or calls openGateway, which builds the key, encrypts the amount and currency, and form-posts the
 * order into the web view. From then on, page starts and load errors decide when the screen ends.
 * Back presses, errors, end urls and exceptions can all call finishCancelled, and the done flag
 * makes only the first of them set the result and finish.
 */
package com.obvivio.ccavenue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvivio.R;
import com.obvivio.network.NetworkConnect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The card gateway's page for paytm.Transaction's "others" choice: fetches the merchant's RSA key
 * from "rsa_key_url", posts the order with the encrypted amount to the gateway and waits for the
 * gateway to leave for "cancel_url" or "redirect_url". The gateway's verdict is not read here,
 * so this billing page always answers unpaid: RESULT_CANCELED with a "message", also when no
 * gateway is reachable or the user goes back.
 */
public class WebViewActivity extends Activity {

	private static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";
	/**
	 * This is set by the first finishCancelled, so a later one cannot override the result or call
	 * finish twice.
	 */
	private boolean done = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccavenue_webview);
		new RsaKey().execute(getIntent().getStringExtra("rsa_key_url"));
	}

	@Override
	public void onBackPressed() {
		finishCancelled("Transaction cancelled.");
	}

	private void finishCancelled(String message) {
		if (done) {
			return;
		}
		done = true;
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	private static String encode(String value) throws Exception {
		// A missing extra is sent as an empty value rather than as the text "null".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private void openGateway(String key) {
		try {
			// The regex removes header and footer lines such as "-----BEGIN PUBLIC KEY-----", and
			// all whitespace is then dropped, so only the Base64 body of the X.509 key is decoded.
			byte[] der = Base64.decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The amount and currency travel only inside the encrypted value, never as plain
			// parameters.
			String plain = "amount=" + getIntent().getStringExtra("amount") + "&currency=" + getIntent().getStringExtra("currency");
			// NO_WRAP keeps line breaks out of the value; encode then escapes its '+', '/' and '='
			// for the form body.
			String encrypted = Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
			String params = "access_code=" + encode(getIntent().getStringExtra("access_code"))
					+ "&merchant_id=" + encode(getIntent().getStringExtra("merchant_id"))
					+ "&order_id=" + encode(getIntent().getStringExtra("order_id"))
					+ "&customer_identifier=" + encode(getIntent().getStringExtra("customer_identifier"))
					+ "&redirect_url=" + encode(getIntent().getStringExtra("redirect_url"))
					+ "&cancel_url=" + encode(getIntent().getStringExtra("cancel_url"))
					+ "&enc_val=" + encode(encrypted);
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// A prefix match still catches the end url when the gateway appends a query
					// string. Both the raw extra and its NetworkConnect.url form are tried.
					if (isEnd(url, "cancel_url") || isEnd(url, "redirect_url")) {
						view.stopLoading();
						finishCancelled("Transaction cancelled.");
					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					finishCancelled("The payment gateway is not reachable.");
				}
			});
			// The params are posted as the body of the request that loads the page, not added to
			// the url.
			webView.postUrl(NetworkConnect.url(TRANS_URL), params.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			finishCancelled("The payment gateway is not reachable.");
		}
	}

	private boolean isEnd(String url, String extra) {
		String end = getIntent().getStringExtra(extra);
		// A null url or a missing extra never counts as an end.
		return url != null && end != null && (url.startsWith(end) || url.startsWith(NetworkConnect.url(end)));
	}

	/** Posts access_code and order_id to the key page; its body is the key, "" on any failure. */
	class RsaKey extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... url) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(NetworkConnect.url(url[0])).openConnection();
				// The connect timeout is 10 seconds.
				connection.setConnectTimeout(10000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(("access_code=" + encode(getIntent().getStringExtra("access_code")) + "&order_id="
						+ encode(getIntent().getStringExtra("order_id"))).getBytes("UTF-8"));
				out.close();
				// Any status other than 200 yields "", which onPostExecute treats as an
				// unreachable gateway.
				if (connection.getResponseCode() != 200) {
					return "";
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined again with newlines, so the key's line breaks survive; the
					// trim then removes the trailing one.
					sb.append(line).append("\n");
				}
				reader.close();
				return sb.toString().trim();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String key) {
			// key is never null here, because every path of doInBackground returns a string.
			if (key.length() == 0) {
				finishCancelled("The payment gateway is not reachable.");
			} else {
				openGateway(key);
			}
		}
	}
}
