/*
 * Backs a list whose rows all come from one layout. getView inflates a row only when none is
 * recycled, stores the found child views as the row's tag, and points the shared children field at
 * that row's array before calling update. The view, imageView, setText and setGone helpers read
 * children, so they reach only the row being bound. The list given to setItems drives getCount and
 * getItem.
 */
package com.renveno.crashfix.core.wishlist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter of rows of one layout. Each row's child views, found once from getChildViewIds(), are
 * held with the row; update(position, item) reaches them by their index in that array.
 */
public abstract class SingleTypeAdapter<V> extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int layout;
	private List<V> items = new ArrayList<V>();
	/**
	 * Child views of the row being bound. getView sets it just before update and the next call
	 * overwrites it, so it is only valid inside update.
	 */
	private View[] children;

	public SingleTypeAdapter(Context context, int layoutResourceId) {
		this(LayoutInflater.from(context), layoutResourceId);
	}

	public SingleTypeAdapter(Activity activity, int layoutResourceId) {
		this(activity.getLayoutInflater(), layoutResourceId);
	}

	public SingleTypeAdapter(LayoutInflater inflater, int layoutResourceId) {
		this.inflater = inflater;
		this.layout = layoutResourceId;
	}

	protected abstract int[] getChildViewIds();

	protected abstract void update(int position, V item);

	/** The list is kept, not copied: later changes to it show after notifyDataSetChanged(). */
	public void setItems(List<V> items) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.items = items != null ? items : new ArrayList<V>();
		notifyDataSetChanged();
	}

	public List<V> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public V getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so an item's id changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
			int[] ids = getChildViewIds();
			View[] views = new View[ids.length];
			for (int i = 0; i < ids.length; i++) {
				views[i] = convertView.findViewById(ids[i]);
			}
			convertView.setTag(views);
		}
		// Read from the tag on every call, recycled rows included, because each row keeps its own
		// array.
		children = (View[]) convertView.getTag();
		update(position, getItem(position));
		return convertView;
	}

	protected <T extends View> T view(int childIndex) {
		return (T) children[childIndex];
	}

	protected ImageView imageView(int childIndex) {
		return view(childIndex);
	}

	protected TextView setText(int childIndex, CharSequence text) {
		TextView textView = view(childIndex);
		textView.setText(text);
		return textView;
	}

	protected TextView setText(int childIndex, int stringId) {
		TextView textView = view(childIndex);
		textView.setText(stringId);
		return textView;
	}

	/** Shows or hides (GONE) the child view, and returns it. */
	protected View setGone(int childIndex, boolean gone) {
		View view = view(childIndex);
		view.setVisibility(gone ? View.GONE : View.VISIBLE);
		return view;
	}
}
