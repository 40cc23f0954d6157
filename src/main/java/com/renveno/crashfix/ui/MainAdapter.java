/*
 * Shows a fixed list of four scan rows. Each row pairs an icon, a title string resource and a
 * package name, and is drawn through SingleTypeAdapter's indexed child views. Callers change a row
 * by position: checked records pass or fail, setProgress stores progress and redraws, and restore
 * returns every row to unchecked with no progress. update works out which of the loader, button,
 * result icon, progress bar and connection tips are visible from the row's checked, pass and
 * progress fields. All of this state lives in the ScanItem objects in datas, and getItems returns
 * that list directly.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renveno.crashfix.R;
import com.renveno.crashfix.bean.Profile;
import com.renveno.crashfix.core.wishlist.SingleTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页扫描项列表
 */
public class MainAdapter extends SingleTypeAdapter<MainAdapter.ScanItem> {

    /**
     * These positions match the order in which init adds the rows, so a position passed to checked
     * or setProgress picks the matching row; only SCANITEM_POSITION_GOOGLE_CONNECT is read inside
     * this class.
     */
    public static final int SCANITEM_POSITION_GOOGLE_SERVICE = 0;
    public static final int SCANITEM_POSITION_GOOGLE_PLAY = 1;
    public static final int SCANITEM_POSITION_GOOGLE_ACCOUNT = 2;
    public static final int SCANITEM_POSITION_GOOGLE_CONNECT = 3;
    
    private Context mContext;
    private List<ScanItem> datas;

    /**
     * Mutable state for one row: checked and pass are set only by checked(), progress by
     * setProgress and restore, and update reads all of them on every bind.
     */
    public class ScanItem {
        public int title;
        public String key;
        public int iconId;
        public boolean checked;
        public boolean pass;
        public int progress;

        public ScanItem(int iconId, int title, String key) {
            this.iconId = iconId;
            this.title = title;
            this.key = key;
        }
    }

    public MainAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mContext = context;
        init();
    }

    public MainAdapter(Activity context, int layoutResourceId) {
        super(context, layoutResourceId);
        mContext = context;
        init();
    }

    /**
     * Builds the rows in the order the position constants assume and passes this same list to
     * setItems, so later changes made through datas are what the base adapter shows.
     */
    private void init() {
        datas = new ArrayList<ScanItem>();
        datas.add(new ScanItem(R.drawable.scan_google_service, R.string.mzw_scan_gservice, "com.google.android.gms"));
        datas.add(new ScanItem(R.drawable.scan_google_play, R.string.mzw_scan_gplay, "com.google.android.gsf"));
        datas.add(new ScanItem(R.drawable.scan_google_account, R.string.mzw_scan_gaccount, "com.android.vending"));
        datas.add(new ScanItem(R.drawable.scan_google_server, R.string.mzw_scan_gconnect, "com.google.android.gsf.login"));

        setItems(datas);
    }
    
    @Override
    protected int[] getChildViewIds() {
        // Order matters because update reaches views by index: 0 item icon, 1 title, 2
        // android.R.id.progress, 3 button1, 4 icon, 5 R.id.progress, 6 connection_tips.
        return new int[] {
                R.id.mzw_item_icon, R.id.mzw_item_title, android.R.id.progress, android.R.id.button1, android.R.id.icon, R.id.progress, R.id.connection_tips
        };
    }
    
    @Override
    protected void update(int position, ScanItem data) {
        // icon
        int icon = data.iconId;
        // An iconId of -1 hides the icon; every row built in init has a real drawable.
        ImageView iv = imageView(0);
        if (icon != -1) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(icon);
        }else{
            iv.setVisibility(View.GONE);
        }

        // llconnect gone
        setGone(6, true);

        // title
        setText(1, data.title);

        // scan result
        if(data.checked){
            // A checked row shows only the result icon at index 4; the connection tips at index 6
            // come back only for the failed connect row when Profile.isCheckApp() is true.
            setGone(2,true);
            setGone(3,true);
            setGone(4,false);
            setGone(5,true);
            if(data.pass){
                ((ImageView)view(4)).setImageResource(R.drawable.mzw_checked_ok);
            }else{
                ((ImageView)view(4)).setImageResource(R.drawable.mzw_checked_fail);
            }
            
            if(position == SCANITEM_POSITION_GOOGLE_CONNECT && !data.pass && Profile.isCheckApp()){
                setGone(6, false);
            }
        }else{
            // An unchecked row hides indexes 2 to 5, leaving icon and title unless the progress
            // step below shows the bar.
            setGone(2,true);
            setGone(3,true);
            setGone(4,true);
            setGone(5,true);
        }

        // show progress
        if(data.progress>0){
            // Runs after the checked branch so a positive progress overrides its hiding: progress
            // 40 shows the bar at 40 plus the index 2 view, while progress 100 shows the bar
            // alone. Zero or negative progress keeps the earlier visibility.
            ProgressBar pro = (ProgressBar) setGone(5,false);
            pro.setProgress(data.progress);
            if(data.progress!=100){
                setGone(2,false);
            }else{
                setGone(2,true);
            }
        }
    }

    /**
     * Only records the result; the row shows it at the next bind, for example after a setProgress
     * or restore call that notifies.
     */
    public void checked(int position,boolean pass){
        ScanItem scanItem = datas.get(position);
        scanItem.checked = true;
        scanItem.pass = pass;
    }

    public void setProgress(int position,int progress){
        // A position outside 0 to 3 throws IndexOutOfBoundsException from the list.
        ScanItem scanItem = datas.get(position);
        scanItem.progress = progress;
        update(position, scanItem);
        notifyDataSetChanged();
    }
    
    /**
     * pass is left as it is; update reads it only while checked is true, so clearing checked is
     * enough.
     */
    public void restore(){
        for(ScanItem item : datas){
            item.checked = false;
            item.progress = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public List<ScanItem> getItems(){
        // Returns the live list, so changes a caller makes to it alter the rows shown.
        return datas;
    }
}
