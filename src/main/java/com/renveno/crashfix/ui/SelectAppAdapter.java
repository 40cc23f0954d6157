/*
 * Lists apps, each with a radio button, and keeps one selected position shared by all rows. Clicks
 * on the button or on its surrounding layout both go to radioClick. radioClick reads the row index
 * from the view's tag, redraws the list so only that row is checked, then runs the optional
 * SelectItemCall. App icons are loaded on first use and cached by package name for the adapter's
 * lifetime.
 */
package com.renveno.crashfix.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.SimpleAppInfo;
import com.renveno.crashfix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAppAdapter extends BaseAdapter{
	/**
	 * Filled by copying the constructor list, so later changes to the caller's list don't show
	 * here; getAppInfos hands out this copy itself.
	 */
	private List<SimpleAppInfo> appInfos = new ArrayList<SimpleAppInfo>();
	/**
	 * -1 means nothing is selected.
	 */
	private int selectPosition = -1;
	private Context context;
	/**
	 * Icon cache keyed by package name, filled by getAppIcon.
	 */
	private Map<String, Drawable> icons = new HashMap<String, Drawable>();
	
	private SelectItemCall selectItemCall;
	
	public SelectAppAdapter(Context context, List<SimpleAppInfo> list) {
		this.context = context;
		if(list != null) {
			appInfos.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes no arguments; the receiver reads the new choice with getSelectItem.
	 */
	public abstract static class SelectItemCall {
		public abstract void call();
	}
	
	public List<SimpleAppInfo> getAppInfos() {
		return appInfos;
	}
	
	public SimpleAppInfo getSelectItem() {
		// Returns null when nothing is selected or when the stored index no longer fits the list.
		if (selectPosition >= 0 && selectPosition < appInfos.size()) {
			return appInfos.get(selectPosition);
		}
		return null;
	}
	
	public SelectItemCall getSelectItemCall() {
		return selectItemCall;
	}

	public void setSelectItemCall(SelectItemCall selectItemCall) {
		this.selectItemCall = selectItemCall;
	}
	
	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public SimpleAppInfo getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleAppInfo appInfo = getItem(position);
		ViewHolder viewHolder = new ViewHolder();
		
		// Listeners are attached only when a row view is first inflated; recycled views keep them
		// and just get new tags below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_app_item, null);
			viewHolder.seletBtn = (RadioButton) convertView
					.findViewById(R.id.radiobtn);
			
			viewHolder.select_layout = convertView
					.findViewById(R.id.radiobtn_layout);
			
			viewHolder.appIcon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.app_name);
			viewHolder.appVer = (TextView) convertView
					.findViewById(R.id.app_ver);
			convertView.setTag(viewHolder);
			
			viewHolder.select_layout.setOnClickListener(radioClick);
			viewHolder.seletBtn.setOnClickListener(radioClick);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.appName.setText(appInfo.getLabel());
		viewHolder.appVer.setText(appInfo.getVersionName());
		viewHolder.appIcon.setImageDrawable(getAppIcon(appInfo.getPackageName()));
		
		// Tags are reset on every bind because a recycled view can move to another position, and
		// radioClick uses them to know which row was clicked.
		viewHolder.select_layout.setTag(position);
		viewHolder.seletBtn.setTag(position);
		// The explicit false is needed because a recycled button may still be checked from the row
		// it showed before.
		if (selectPosition == position) {
			viewHolder.seletBtn.setChecked(true);
		} else {
			viewHolder.seletBtn.setChecked(false);
		}

		return convertView;
	}
	
	private Drawable getAppIcon(String pname) {
		// A null icon is stored as well, but it fails this check, so the lookup is retried on the
		// next bind.
		Drawable drawable = icons.get(pname);
		if(drawable == null){
			drawable = AppUtils.getAppIcon(context, pname);
			icons.put(pname, drawable);
		}
		return drawable;
	}
	
	private class ViewHolder {
		RadioButton seletBtn;
		View select_layout;
		ImageView appIcon;
		TextView appName;
		TextView appVer;
	}
	
	View.OnClickListener radioClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag always holds the Integer position set in getView.
			selectPosition = (Integer) v.getTag();
			notifyDataSetChanged();
			if(getSelectItemCall() != null) {
				getSelectItemCall().call();
			}
		}
	};
}
