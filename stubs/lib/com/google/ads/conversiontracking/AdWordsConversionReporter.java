/* Stand-in for the AdWords conversion tracking SDK: reports are kept in the static list reports ("id/label/value"); nothing is sent. */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdWordsConversionReporter {

	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private AdWordsConversionReporter() {
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
		reports.add(conversionId + "/" + label + "/" + value);
	}
}
