/*
 * Adds only a helper that stacks two header views. ListView then wraps the adapter given to
 * setAdapter, and the header rows get a negative view type, so they are never pinned.
 */
package com.renveno.crashfix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The repair screen's list: a pinned-section list with a head above its rows.
 */
public class ZoomScrollPinnedListView extends PinnedSectionListView {

	public ZoomScrollPinnedListView(Context context) {
		super(context);
	}

	public ZoomScrollPinnedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the head, then the view below it, as headers; both must come before setAdapter.
	 */
	public void addHeadViewBeforeSetAdapter(View head, View view) {
		addHeaderView(head);
		addHeaderView(view);
	}
}
