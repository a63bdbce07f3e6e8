/* Stand-in for the Android-PullToRefresh library's PullToRefreshListView: the inner ListView (id android.R.id.list) holds one non-selectable header row, so list positions start at 1. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		FrameLayout header = new FrameLayout(context);
		header.addView(loadingLabel);
		list.addHeaderView(header, null, false);
		return list;
	}
}
