/*
 * Builds and maintains the rows of a pinned-section scan-result list. init reads the InstallCheck
 * singleton (repair count, the GOOGLE state, gconnect, gaccount), the optional installFlag and an
 * obb folder scan, appends SECTION header and ITEM rows to datas, and hands them to the base
 * adapter with setItems. update binds each row to child views by index into getChildViewIds and
 * picks a button and click action from the row's State. Callers then find rows by their key string
 * and change title, icon, colour, progress or step count in place, and restore rebuilds the list
 * from fresh checks.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.core.thread.SingleThreadExecutor;
import com.renveno.crashfix.core.wishlist.SingleTypeAdapter;
import com.renveno.crashfix.utils.GameLoftParames;
import com.renveno.crashfix.utils.InstallCheck;
import com.renveno.crashfix.utils.UpdateCheck;
import com.renveno.crashfix.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstallAdapter extends SingleTypeAdapter<InstallAdapter.Item>
		implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * Key strings are compared with Item.key by the update methods below; a row built without a
	 * key can never be found by them.
	 */
	public static final String KEY_SECTI_APP = "sectionApp";

	public static final String KEY_SECTION1 = "section1";
	public static final String KEY_CHANGE_HOST = "change_hosts";
	public static final String KEY_GSF = "code_gsf";
	public static final String KEY_VENDING = "code_vending";
	public static final String KEY_LOGIN_GACCOUNT = "login_gaccount";
	public static final String KEY_SECTIONGAMELOFT = "sectionGameloft";
	public static final String KEY_SECTIONOBB = "sectionObb";
	public static final String KEY_INSTALL = "install";
	private static final String KEY_UNINSTALL = "uninstall";
	public static final String KEY_ITEM_APP = "item_app";

	/**
	 * Decides whether LOGIN rows show their login button; it is read on each bind, so a change
	 * shows after the list redraws.
	 */
	private boolean loginVisiable;
	/**
	 * When non-empty and the GOOGLE state is not ALL, init shows the match layout built around
	 * this name. Only the three-argument constructor sets it before init runs, so setFlag takes
	 * effect only on the next restore.
	 */
	private String installFlag;

	public InstallAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		mContext = context;
		init();
	}

	public InstallAdapter(Context context, int layoutResourceId, String match) {
		super(context, layoutResourceId);
		mContext = context;
		installFlag = match;
		init();
	}

	/**
	 * Does not set mContext or call init, so the list starts empty.
	 */
	public InstallAdapter(LayoutInflater inflater, int layoutResourceId) {
		super(inflater, layoutResourceId);

	}

	public InstallAdapter(Activity activity, int layoutResourceId) {
		super(activity, layoutResourceId);
		mContext = activity;
		init();
	}

	public void setFlag(String flag) {
		installFlag = flag;
	}

	/**
	 * Picks one of three layouts in this order: the all-OK list when repairCount is zero, the
	 * match layout when installFlag is set and GOOGLE is not ALL, otherwise one row per detected
	 * problem. The finally block appends the app section whenever Profile.isCheckApp() is true,
	 * even if a branch threw.
	 */
	private void init() {
		try {
			/*
			 * 判断本地安装异常应用数量，如果为0，直接返回安装完毕
			 */
			if (InstallCheck.getInstance().repairCount() == 0) {
				setOkData();
			} else if (!TextUtils.isEmpty(installFlag)
					&& InstallCheck.getInstance().google != InstallCheck.GOOGLE.ALL) {
				/*
				 * 安装匹配不成功，显示的内容
				 */

				Item item = new Item(Item.SECTION);
				item.setIconId(R.drawable.mzw_icon_warn);
				item.setTitleColor(mContext.getResources().getColor(
						R.color.orange));
				item.setTitle(mContext.getString(R.string.mzw_match_title,
						installFlag));
				datas.add(item);

				Item item1 = new Item(Item.ITEM);
				item1.setTitle(mContext.getString(R.string.mzw_match_msg,
						installFlag));
				item1.setStateType(State.REPAIR);
				item1.key = KEY_INSTALL;
				datas.add(item1);

				// getObbList returns null when the folder is missing or empty, hence the null
				// check before adding the games section.
				List<Item> obbList = getObbList();
				if (obbList != null && obbList.size() != 0) {
					Item section = new Item(Item.SECTION);
					section.setTitle(mContext
							.getString(R.string.mzw_scan_result_games));
					section.setIconId(R.drawable.mzw_icon_error);
					section.setTitleColor(mContext.getResources().getColor(
							R.color.orange));
					datas.add(section);
					datas.addAll(obbList);
				}
				setItems(datas);

			} else {
				Item item = new Item(Item.SECTION);
				item.key = KEY_SECTION1;
				item.setIconId(R.drawable.mzw_icon_warn);
				item.setTitleColor(mContext.getResources().getColor(
						R.color.orange));
				item.setTitle(mContext.getString(R.string.mzw_scan_result_apks,
						InstallCheck.getInstance().repairCount()));
				datas.add(item);

				// NOGSERVICE and NOPLAY/NONE are exclusive, so at most one KEY_INSTALL row is
				// added, while gconnect and gaccount add rows on their own. Example: GOOGLE is
				// NONE and gconnect is false, giving an install row and a change-hosts row.
				if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE) {
					Item item1 = new Item(Item.ITEM);
					item1.setTitle(mContext
							.getString(R.string.mzw_scan_no_gservice));
					item1.setStateType(State.REPAIR);
					item1.key = KEY_INSTALL;
					datas.add(item1);
				}
				if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY
						|| InstallCheck.getInstance().google == InstallCheck.GOOGLE.NONE) {
					Item item1 = new Item(Item.ITEM);
					item1.setTitle(mContext
							.getString(R.string.mzw_scan_no_gplay));
					item1.setStateType(State.INSTALL);
					item1.key = KEY_INSTALL;
					datas.add(item1);
				}
				if (!InstallCheck.getInstance().gconnect) {
					Item item1 = new Item(Item.ITEM);
					item1.setTitle(mContext
							.getString(R.string.mzw_scan_no_gconnect));
					item1.setStateType(State.REPAIR);
					item1.key = KEY_CHANGE_HOST;
					datas.add(item1);
				}
				if (!InstallCheck.getInstance().gaccount) {
					Item item1 = new Item(Item.ITEM);
					item1.setTitle(mContext
							.getString(R.string.mzw_scan_no_gaccount));
					item1.setStateType(State.LOGIN);
					item1.key = KEY_LOGIN_GACCOUNT;
					datas.add(item1);
				}
				obbList = getObbList();
				if (obbList != null && obbList.size() != 0) {
					Item section = new Item(Item.SECTION);
					section.key = KEY_SECTIONOBB;
					section.setTitle(mContext
							.getString(R.string.mzw_scan_result_games));
					section.setIconId(R.drawable.mzw_icon_error);
					section.setTitleColor(mContext.getResources().getColor(
							R.color.orange));
					datas.add(section);
					datas.addAll(obbList);
				}
				setItems(datas);
			}
		} finally {
			if (Profile.isCheckApp()) {
				Item section = new Item(Item.SECTION);
				section.key = KEY_SECTI_APP;
				section.setTitle(mContext.getString(R.string.result_app_title));
				section.setIconId(R.drawable.app_icon);
				section.setTitleColor(mContext.getResources().getColor(
						R.color.green));
				datas.add(section);

				Item item = new Item(Item.ITEM);
				item.key = KEY_ITEM_APP;
				item.setTitle(mContext.getString(R.string.result_app_tips));
				datas.add(item);

				setItems(datas);
			}
		}
	}

	/**
	 * Installed all is OK,add list .
	 */
	private void setOkData() {
		// Promotion rows go before the header, and only when GameLoftParames is inited and its
		// flag is set.
		if (GameLoftParames.getInstance(mContext).inited
				&& GameLoftParames.getInstance(mContext).getFlag())
			Utils.addPromotionItem(datas, mContext);
		// Logs an analytics event with the device model each time the OK layout is built,
		// including on restore.
		MobclickAgent.onEvent(mContext, "20001", Build.MODEL);

		Item item = new Item(Item.SECTION);
		item.setTitle(mContext.getString(R.string.mzw_scan_result_installed));
		item.setIconId(R.drawable.mzw_icon_tips);
		item.setTitleColor(mContext.getResources().getColor(R.color.green));
		item.key = KEY_SECTION1;
		datas.add(item);

		Item item1 = new Item(Item.ITEM);
		item1.key = KEY_GSF;
		// When an update is reported (ALL or SERVICE), the title is set only if getService_type()
		// returns 1. Any other type leaves the title null, and update then hides the title view.
		if (UpdateCheck.getInstance().update == UpdateCheck.UPDATE.ALL
				|| UpdateCheck.getInstance().update == UpdateCheck.UPDATE.SERVICE) {
			int update_type = UpdateCheck.getInstance().update.getService_type();
			if (update_type == 1) {
				item1.setTitle(mContext
						.getString(R.string.mzw_uninstall_gservice_update));
				item1.setTitleColor(mContext.getResources().getColor(
						R.color.orange));
			}
		} else {
			item1.setTitle(mContext.getString(R.string.mzw_uninstall_gservice));
		}

		Item item2 = new Item(Item.ITEM);
		item2.key = KEY_VENDING;
		if (UpdateCheck.getInstance().update == UpdateCheck.UPDATE.ALL
				|| UpdateCheck.getInstance().update == UpdateCheck.UPDATE.PLAY) {
			int update_type = UpdateCheck.getInstance().update.getPlay_type();
			if (update_type == 1) {
				item2.setTitleColor(mContext.getResources().getColor(
						R.color.orange));
				item2.setTitle(mContext
						.getString(R.string.mzw_uninstall_gplay_update));
			}
		} else {
			item2.setTitle(mContext.getString(R.string.mzw_uninstall_gplay));
		}

		datas.add(item1);
		datas.add(item2);

		// Of the rows built here, only this one carries a State, so it alone gets a button, which
		// opens UninstallActivity.
		Item item3 = new Item(Item.ITEM);
		item3.setTitle(mContext.getString(R.string.mzw_reuninstall_tips));
		item3.setStateType(State.UNINSTALL);
		datas.add(item3);
		setItems(datas);
	}

	/**
	 * Returns the live backing list, not a copy, so edits made through it change what the adapter
	 * shows.
	 */
	public ArrayList<Item> getDatas() {
		return (ArrayList<Item>) datas;
	}

	public void setItemLoginVisiable(boolean visiable) {
		loginVisiable = visiable;
	}

	@Override
	protected int[] getChildViewIds() {
		// update addresses views by position in this array: 0 icon, 1 title, 2 detail, 3 platform
		// progress, 4 action button, 5 check icon, 6 progress bar. Reordering it breaks binding.
		return new int[] { R.id.mzw_item_icon, R.id.mzw_item_title,
				R.id.mzw_item_detail, android.R.id.progress,
				android.R.id.button1, android.R.id.icon, R.id.progress };
	}

	/**
	 * Row views are recycled, so every view is explicitly shown or hidden on each call to clear
	 * leftovers from the previous item.
	 */
	@Override
	protected void update(int position, InstallAdapter.Item item) {
		int icon = item.getIconId();
		ImageView iv = imageView(0);
		if (icon != -1) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(icon);
		} else
			iv.setVisibility(View.GONE);

		String title = item.getTitle();
		if (!TextUtils.isEmpty(title))
			setText(1, item.getTitle()).setTextColor(item.getTitleColor());
		else
			setGone(1, true);

		String details = item.getDetail();
		if (!TextUtils.isEmpty(details)) {
			setText(2, details);
			setGone(2, false);
		} else
			setGone(2, true);

		// The button starts hidden; only the UNINSTALL, visible-LOGIN and the two matching INSTALL
		// branches show it again.
		setGone(4, true);
		State stateType = item.getStateType();
		// Rows with no State, such as headers and plain text rows, hide every action view.
		if (stateType == null) {
			setGone(3, true);
			setGone(4, true);
			setGone(5, true);
			setGone(6, true);
		} else {
			boolean checked = item.isChecked();
			// Any non-null State shows the check icon when the row is checked, which
			// updateItemProgress sets at 100.
			if (checked)
				setGone(5, false);
			else
				setGone(5, true);

			if (item.getStateType() == State.UNINSTALL) {
				TextView textView = setText(4, R.string.mzw_btn_uninstall);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.orange));
				textView.setBackgroundResource(R.drawable.mzw_btn_rect_orange_empty);
				setGone(4, false).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(mContext, UninstallActivity.class);
						mContext.startActivity(intent);
					}
				});
			} else if (item.getStateType() == State.LOGIN) {
				if (loginVisiable) {
					TextView textView = setText(4, R.string.mzw_btn_login);
					textView.setTextColor(mContext.getResources().getColor(
							R.color.white));
					textView.setBackgroundResource(R.drawable.mzw_btn_rect_green_selector);
					setGone(4, false).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Utils.jumpGoogleLoginActivity(mContext);
						}
					});
				} else {
					setGone(4, true);
				}
			} else if (item.getStateType() == State.CHECKED) {
				setGone(5, false);
				imageView(5).setImageResource(R.drawable.mzw_checked_ok);
			} else if (item.getStateType() == State.INSTALL
					&& item.getTitle().equals(
							mContext.getString(R.string.mzw_error_host_exists))) {
				setGone(4, false);
				TextView textView = setText(4, R.string.mzw_btn_install);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.white));
				textView.setBackgroundResource(R.drawable.mzw_btn_rect_green_selector);
				setGone(4, false).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(mContext, "10005");
						Uri uri = Uri.parse("http://download.example/apps/fanqiangluyouqi.apk");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
					}
				});
			} else if (item.getStateType() == State.INSTALL
					&& item.getTitle().equals(
							GameLoftParames.getInstance(mContext).getName())) {
				setGone(4, false);
				// If the package is installed the button opens it; otherwise it opens a download
				// link, using the GameLoftParames URL when it is non-empty and the fixed link
				// otherwise.
				if (Utils.checkAppInstalled(mContext, "com.gameloft.market")) {
					TextView textView = setText(4, R.string.mzw_btn_open);
					textView.setTextColor(mContext.getResources().getColor(
							R.color.white));
					textView.setBackgroundResource(R.drawable.mzw_btn_rect_green_selector);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Utils.openApp(mContext, "com.gameloft.market");
						}
					});
				} else {
					TextView textView = setText(4, R.string.mzw_btn_install);
					textView.setTextColor(mContext.getResources().getColor(
							R.color.white));
					textView.setBackgroundResource(R.drawable.mzw_btn_rect_green_selector);
					textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(mContext, "10006");
							String mUrl = GameLoftParames.getInstance(mContext)
									.getUrl();
							Uri uri;
							if (!TextUtils.isEmpty(mUrl)) {
								uri = Uri.parse(mUrl);
							} else {
								uri = Uri.parse("http://download.example/apps/com.gameloft.market.apk");
							}

							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
						}
					});
				}
			}
			// The progress bar shows only for progress above zero; restore resets it to zero.
			setGone(6, true);
			if (item.progress > 0) {
				ProgressBar pro = (ProgressBar) setGone(6, false);
				pro.setProgress(item.progress);
			}
		}
	}

	/**
	 * change Section icon and title color.
	 * 
	 */
	public void updateItemSection(String key, int iconId, int colorId) {
		// Changes every row with the key, not only the first, and only while SingleThreadExecutor
		// reports a running task. It does not call notifyDataSetChanged, so the change appears on
		// the next redraw.
		if (datas == null || datas.size() == 0)
			return;
		if (!SingleThreadExecutor.getInstance().isExecute())
			return;

		Iterator<Item> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Item next = iterator.next();
			String keyStr = next.key;
			if (!TextUtils.isEmpty(keyStr) && keyStr.equals(key)) {
				next.setIconId(iconId);
				next.setTitleColor(colorId);
			}
		}
	}

	/**
	 * A SECTION1 row turns green with the OK icon only when the new title equals the install-end
	 * text, and an OBB section always does. The loop stops after the first row that changes
	 * colour; otherwise it goes on to later rows with the same key.
	 */
	public void updateItemTitle(String key, String title) {
		if (datas == null || datas.size() == 0)
			return;
		Iterator<Item> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Item next = iterator.next();
			String keyStr = next.key;
			if (!TextUtils.isEmpty(keyStr) && keyStr.equals(key)) {
				next.setTitle(title);
				if (key.equals(KEY_SECTION1)
						&& mContext.getString(R.string.mzw_install_end).equals(
								title)) {
					next.setIconId(R.drawable.mzw_icon_ok);
					next.setTitleColor(mContext.getResources().getColor(
							R.color.green));
					break;
				} else if (key.equals(KEY_SECTIONOBB)) {
					next.setIconId(R.drawable.mzw_icon_ok);
					next.setTitleColor(mContext.getResources().getColor(
							R.color.green));
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/*
	 * 进度条
	 */
	public void updateItemProgress(String key, int progress) {
		// Updates only the first row with the key. At 100 the row is marked checked and its title
		// is reset from the current state. Example: key KEY_INSTALL, progress 100, GOOGLE
		// NOGSERVICE gives the no-service title and a check icon.
		if (datas == null || datas.size() == 0)
			return;

		Iterator<Item> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Item next = iterator.next();
			String keyStr = next.key;
			if (!TextUtils.isEmpty(keyStr) && keyStr.equals(key)) {
				next.progress = progress;
				if (progress == 100) {
					next.setChecked(true);
					if (key.equals(KEY_CHANGE_HOST)) {
						next.setTitle(mContext
								.getString(R.string.mzw_scan_no_gconnect));
					} else if (key.equals(KEY_INSTALL)) {
						if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOGSERVICE)
							next.setTitle(mContext
									.getString(R.string.mzw_scan_no_gservice));
						else if (InstallCheck.getInstance().google == InstallCheck.GOOGLE.NONE
								|| InstallCheck.getInstance().google == InstallCheck.GOOGLE.NOPLAY)
							next.setTitle(mContext
									.getString(R.string.mzw_scan_no_gplay));
					}
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/*
	 * 当前另一步骤的总计步骤数
	 */
	public void setItemStepsCount(String key, int count) {
		// Sets stepCount on the first matching row only, and triggers no refresh.
		if (datas == null || datas.size() == 0)
			return;
		Iterator<Item> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Item next = iterator.next();
			String keyStr = next.key;
			if (!TextUtils.isEmpty(keyStr) && keyStr.equals(key)) {
				next.stepCount = count;
				break;
			}
		}
	}

	/**
	 * init appends to datas, so the clear must come before it or every row would be duplicated.
	 */
	public void restore() {
		Iterator<Item> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			item.progress = 0;
		}
		datas.clear();
		init();

		notifyDataSetChanged();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section headers stick to the top while the list scrolls.
		return viewType == Item.SECTION;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns Item.type directly, so the count must cover ITEM (0) and SECTION
		// (1); adding a type value means raising it.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	/**
	 * Mutable row model shared by view binding and the key-based update methods; type chooses
	 * header or plain row.
	 */
	public static class Item {

		public static final int ITEM = 0;
		public static final int SECTION = 1;

		/**
		 * The type of this item
		 */
		public int type;

		/**
		 * -1 means no icon, and update then hides the icon view.
		 */
		public int iconId = -1;

		public String title;

		public String detail;

		public State stateType;

		/**
		 * check state
		 */
		public boolean checked;

		/**
		 * Above 0 shows the progress bar; updateItemProgress marks the row checked at 100.
		 */
		public int progress;

		public int stepCount;

		public int currentStep;

		public int sectionPosition;

		public int listPosition;

		public String key;
		
		public int titleColor = Color.BLACK;

		public Item(int type) {
			this.type = type;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public int getTitleColor() {
			return titleColor;
		}

		public void setTitleColor(int titleColor) {
			this.titleColor = titleColor;
		}

		public int getListPosition() {
			return listPosition;
		}

		public void setListPosition(int listPosition) {
			this.listPosition = listPosition;
		}

		public int getIconId() {
			return iconId;
		}

		public void setIconId(int iconId) {
			this.iconId = iconId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDetail() {
			return detail;
		}

		public void setDetail(String detail) {
			this.detail = detail;
		}

		public State getStateType() {
			return stateType;
		}

		public void setStateType(State stateType) {
			this.stateType = stateType;
		}

		public int getSectionPosition() {
			return sectionPosition;
		}

		public void setSectionPosition(int sectionPosition) {
			this.sectionPosition = sectionPosition;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Only UNINSTALL, LOGIN, CHECKED and INSTALL pick a distinct branch in update; other values
	 * show just the check icon and the progress bar.
	 */
	public static enum State {
		CHECKED, PROGRESS, INSTALL, REPAIR, BROKEN, UNINSTALL, LOGIN,
	}

	/**
	 * 扫描本地Obb目录内的应用
	 */
	public List<Item> obbList;

	/**
	 * Rows handed to the base adapter through setItems; the key-based methods mutate these same
	 * objects in place.
	 */
	protected List<Item> datas = new ArrayList<Item>();
	protected Context mContext;

	/**
	 * Treats each name under the external Android/obb folder as a package name and keeps installed
	 * ones as title-only rows. Returns null when the folder is missing, unreadable or empty, and
	 * may return an empty list when none are installed. The local list hides the field datas.
	 */
	protected List<Item> getObbList() {
		List<Item> datas = null;
		String obbPnames[] = null;
		File obbDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Android/obb");
		if (obbDir.exists()) {
			obbPnames = obbDir.list();
			if (obbPnames != null && obbPnames.length != 0) {
				datas = new ArrayList<Item>();
				for (String pname : obbPnames) {
					if (Utils.checkAppInstalled(mContext, pname)) {
						InstallAdapter.Item item = new InstallAdapter.Item(
								InstallAdapter.Item.ITEM);
						item.setTitle(Utils.getApplicationName(
								mContext, pname));
						datas.add(item);
					}
				}
			}
		}
		return datas;
	}
}
