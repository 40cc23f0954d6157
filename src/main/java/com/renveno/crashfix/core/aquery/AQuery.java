/*
 * Extends the android-query base with itself as the type argument, so the base's chained calls
 * keep returning this AQuery, and adds one setter that takes a colour resource.
 */
package com.renveno.crashfix.core.aquery;

import android.app.Activity;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * android-query with the app's own additions.
 */
public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	/**
	 * Used by AbstractAQuery when it makes a query for a child view.
	 */
	public AQuery(View root) {
		super(root);
	}

	/**
	 * Sets the background colour of the current view from a colour resource id.
	 */
	public AQuery backgroundColorId(int colorId) {
		return backgroundColor(getContext().getResources().getColor(colorId));
	}
}
