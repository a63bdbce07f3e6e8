/* Stand-in for the Android-PullToRefresh library's ILoadingLayout. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
