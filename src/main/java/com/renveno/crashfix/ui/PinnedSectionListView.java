/*
 * After the list draws its rows, dispatchDraw finds the section row at or above the first visible
 * position and paints a copy of it over the top edge, inside the padding. The copy comes from the
 * adapter's getView and is kept together with its position, so it is rebuilt only when the section
 * changes. Section rows are those whose view type the adapter, or the adapter it wraps, marks as
 * pinned.
 */
package com.renveno.crashfix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the section row of its first visible item pinned at its top.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * An adapter whose rows of some view types are sections.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The adapter's position of the section at or above the given position, or -1. */
	int findSectionPosition(int position) {
		ListAdapter adapter = getAdapter();
		PinnedSectionListAdapter sections = pinnedAdapter();
		if (sections == null) {
			return -1;
		}
		// Starting at the smaller of position and the last index keeps the walk inside the
		// adapter; for example, position 7 in a 5-row adapter starts at 4.
		for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
			int type = adapter.getItemViewType(i);
			// Negative view types, such as the header and footer rows of a wrapping adapter, are
			// never taken as sections.
			if (type >= 0 && sections.isItemViewTypePinned(type)) {
				return i;
			}
		}
		return -1;
	}

	private PinnedSectionListAdapter pinnedAdapter() {
		ListAdapter adapter = getAdapter();
		// Unwraps the adapter that ListView puts around the given one once header or footer views
		// exist.
		if (adapter instanceof android.widget.WrapperListAdapter) {
			adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int section = getChildCount() > 0 ? findSectionPosition(getFirstVisiblePosition()) : -1;
		// the section itself in its place at the top needs no copy
		if (section < 0 || (section == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = getAdapter().getView(section, section == pinnedPosition ? pinnedView : null, this);
			pinnedPosition = section;
		}
		// The copy is not a child that the list lays out itself, so it is measured here to the
		// inner width and its own natural height, then laid out at 0,0.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
