/*
 * Both branches first pass the raw "url" extra through NetworkConnect.url, and in the page branch
 * every link the page follows goes through it again before loading. The webView field is kept so
 * that the back key can step back through the page history before it leaves the screen. In the
 * image branch the web view is hidden, so back leaves at once. The header back icon always
 * finishes without walking the history.
 */
package com.obvivio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.imageloader.ImageLoader;
import com.obvivio.network.NetworkConnect;
import com.obvivio.utils.UtilFunction;

/**
 * Shows the page in the "url" extra under the "title" extra. With an "img" extra the url is an
 * image and is shown as a picture instead of a page.
 */
public class NewsEvents extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_events);
		findViewById(R.id.iv_back).setOnClickListener(this);
		UtilFunction.TypeFaceRegular((TextView) findViewById(R.id.tv_title), getAssets());
		if (getIntent().getStringExtra("title") != null) {
			((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		}
		String url = NetworkConnect.url(getIntent().getStringExtra("url"));
		webView = (WebView) findViewById(R.id.webview);
		// Only whether "img" is present matters; its value is never read.
		if (getIntent().getStringExtra("img") != null) {
			webView.setVisibility(View.GONE);
			findViewById(R.id.iv_image).setVisibility(View.VISIBLE);
			ImageLoader.getInstance(this, R.drawable.image).DisplayImage(url, (ImageView) findViewById(R.id.iv_image));
		} else {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// Links open inside this screen; the spinner shows until a page has loaded.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(NetworkConnect.url(url));
					// Returning true tells WebView that this client loaded the link itself, so it
					// is not loaded a second time without the rewrite.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					findViewById(R.id.pb).setVisibility(View.GONE);
				}
			});
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			// With a null url nothing loads, so onPageFinished does not run and the spinner stays
			// visible.
			if (url != null) {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		UtilFunction.playSound(getApplicationContext());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
