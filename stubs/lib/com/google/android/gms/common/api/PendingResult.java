/* Stand-in for Play services' common.api.PendingResult. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public interface PendingResult<R extends Result> {
	R await();

	R await(long time, TimeUnit unit);

	void setResultCallback(ResultCallback<R> callback);
}
