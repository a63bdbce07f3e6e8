/* Stand-in for the Dropbox Chooser: launch() asks for an activity with ACTION_CHOOSE (none exists unless a test provides one) and Result reads the chosen link from EXTRA_LINK; resultIntent(link) builds such a reply for tests. */
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

public class DbxChooser {

	public static final String ACTION_CHOOSE = "com.dropbox.chooser.android.action.CHOOSE";
	public static final String EXTRA_APP_KEY = "com.dropbox.chooser.android.extra.APP_KEY";
	public static final String EXTRA_RESULT_TYPE = "com.dropbox.chooser.android.extra.RESULT_TYPE";
	public static final String EXTRA_LINK = "com.dropbox.chooser.android.extra.LINK";

	public enum ResultType {
		DIRECT_LINK
	}

	private final String appKey;
	private ResultType resultType = ResultType.DIRECT_LINK;

	public DbxChooser(String appKey) {
		this.appKey = appKey;
	}

	public DbxChooser forResultType(ResultType resultType) {
		this.resultType = resultType;
		return this;
	}

	public void launch(Activity activity, int requestCode) {
		try {
			activity.startActivityForResult(chooserIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e("DbxChooser", "no Dropbox chooser installed");
		}
	}

	public void launch(Fragment fragment, int requestCode) {
		try {
			fragment.startActivityForResult(chooserIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e("DbxChooser", "no Dropbox chooser installed");
		}
	}

	private Intent chooserIntent() {
		return new Intent(ACTION_CHOOSE).putExtra(EXTRA_APP_KEY, appKey).putExtra(EXTRA_RESULT_TYPE, resultType.name());
	}

	/** Test hook: the reply a chooser gives when the user picks the file at link. */
	public static Intent resultIntent(String link) {
		return new Intent().putExtra(EXTRA_LINK, link);
	}

	public static class Result {
		private final Intent intent;

		public Result(Intent intent) {
			this.intent = intent;
		}

		public Uri getLink() {
			String link = intent.getStringExtra(EXTRA_LINK);
			return link == null ? null : Uri.parse(link);
		}
	}
}
