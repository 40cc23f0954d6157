/*
 * Builds the uninstall list rows from InstallCheck's state when constructed. It adds a section
 * header, then a service row (KEY_GSF) and/or a store row (KEY_VENDING). If getObbList returns
 * entries, a second header and those entries follow. UninstallActivity calls updateItemChecked
 * with a key as packages are removed, which marks the matching row checked.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renveno.crashfix.R;
import com.renveno.crashfix.utils.InstallCheck;

import java.util.List;

public class UninstallAdapter extends InstallAdapter {

	public UninstallAdapter(Activity context, int layoutResourceId) {
		super(context, layoutResourceId);
		// mContext must be set before init, which reads strings and colours through it.
		mContext = context;
		init();
	}

	public UninstallAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		init();
	}

	private void init() {
		// Starts from an empty list so only the rows built here are shown.
		datas.clear();

		if (InstallCheck.getInstance().google != InstallCheck.GOOGLE.NONE) {
			Item item = new Item(Item.SECTION);
			item.setTitle(mContext.getString(R.string.mzw_uninstall_choose));
			item.setIconId(R.drawable.mzw_icon_delete);
			item.setTitleColor(mContext.getResources()
					.getColor(R.color.orange));
			datas.add(item);
		}

		// For example, ALL gives header, service row and store row; NOPLAY gives header and
		// service row only.
		if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.ALL) {
			Item item = new Item(Item.ITEM);
			item.setTitle(mContext.getString(R.string.mzw_uninstall_gservice));
			item.key = KEY_GSF;
			datas.add(item);
			Item item2 = new Item(Item.ITEM);
			item2.setTitle(mContext.getString(R.string.mzw_uninstall_gplay));
			item2.key = KEY_VENDING;
			datas.add(item2);
		} else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY) {
			Item item = new Item(Item.ITEM);
			item.setTitle(mContext.getString(R.string.mzw_uninstall_gservice));
			item.key = KEY_GSF;
			datas.add(item);
		} else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
			Item item = new Item(Item.ITEM);
			item.setTitle(mContext.getString(R.string.mzw_uninstall_gplay));
			item.key = KEY_VENDING;
			datas.add(item);
		}

		List<Item> obbList = getObbList();
		// The second section appears only when there are entries and something is installed.
		if (obbList != null && obbList.size() > 0
				&& InstallCheck.getInstance().google != InstallCheck.GOOGLE.NONE) {
			Item titleItem = new Item(Item.SECTION);
			titleItem.setTitle(mContext
					.getString(R.string.mzw_scan_result_games_uninstall));
			titleItem.setIconId(R.drawable.mzw_icon_error);
			titleItem.setTitleColor(mContext.getResources().getColor(
					R.color.orange));
			datas.add(titleItem);

			datas.addAll(obbList);
		}
		setItems(datas);
	}

	public void updateItemChecked(String key) {
		// Only the first row with a matching key changes; an empty key or empty list does nothing,
		// not even a refresh.
		if (!TextUtils.isEmpty(key) && datas != null && !datas.isEmpty()) {
			for (Item item : datas) {
				String key2 = item.key;
				if (!TextUtils.isEmpty(key2) && key2.equals(key)) {
					item.setStateType(State.CHECKED);
					break;
				}
			}
			notifyDataSetChanged();
		}
	}

}
