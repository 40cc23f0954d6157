/*
 * Shows a draggable overlay window above other apps with a title and a content line, and lets the
 * user page through a list of strings with next and back buttons. onStartCommand passes the
 * intent's extras to dataRefresh, which posts them to the main-thread handler. handleMessage sets
 * the title, parses a JSON list from "data" into array and shows the current string. refresh
 * attaches the window on its first call and only updates the layout after that. array, position
 * and isDisplay are shared by the handler, the button listeners and refresh.
 */
package com.renveno.crashfix.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renveno.crashfix.R;
import com.renveno.crashfix.utils.Utils;

/***
 * 悬浮提示窗服务
 */
public class FloatingService extends Service {

    public View promptView; // 悬浮框布局
    private TextView content; // 提示内容
    private TextView title; // 提示标题
    private ImageView closeBut; // 关闭按钮
    private WindowManager windowManager; // WindowManager引用
    private WindowManager.LayoutParams layoutParams; // 布局参数
    private TextView nextBtn;//点击下一个，再点击轮询出所有运行项
    private TextView backBtn;// 点击反推
    private JSONArray array;//这里是json数组 装所有应用的列表，在最开始随便选择一个回车，展示第一个，后面的都不展示（全局）
    /**
     * Index into array of the string on screen. handleMessage resets it to 0 when a new list
     * arrives, and each button click moves it by one.
     */
    private int position;//默认为０ 如果点击下一个，才加长，点击返回，越来越短 针对array
    /**
     * True while promptView is attached to windowManager. refresh and removeView check it so the
     * view is neither added nor removed twice.
     */
    public boolean isDisplay = false;
    private int statusBarHeight;
    private int CHANGE_UI = 1;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //先获取悬浮窗布局引用
        promptView = LayoutInflater.from(this).inflate(R.layout.floating_prompt, null);
        content = (TextView) promptView.findViewById(R.id.mzw_content);
        title = (TextView) promptView.findViewById(R.id.mzw_title);
        closeBut = (ImageView) promptView.findViewById(R.id.mzw_close);

        //创建窗口
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //布局参数初始化
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Until the first touch the window sits against the right edge, vertically centred.
        // onTouch later switches gravity to top-left, so x and y become absolute positions.
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        //初始化显示悬浮窗口的高度和宽度
        if (Utils.isTablet(getApplicationContext())) {//平板
            // Example: a 1080-pixel-wide display gives a 432-pixel window on a tablet (/2.5) and a
            // 720-pixel window on a phone (/1.5).
            layoutParams.width = (int) (windowManager.getDefaultDisplay().getWidth() / 2.5);
        } else {
            layoutParams.width = (int) (windowManager.getDefaultDisplay().getWidth() / 1.5);
        }
        //给布局设置点击和滑动事件
        promptView.setOnTouchListener(new myOnTouch());

        nextBtn = (TextView) promptView.findViewById(R.id.mzw_nextBtn);
        backBtn = (TextView) promptView.findViewById(R.id.mzw_backBtn);

        bindClick();
    }

    private void bindClick() {
        nextBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with three items: from 0, the first click shows item 1 and enables back.
                // The second click reaches item 2, which equals size minus one, and disables next.
                position++;////初始为0 点击下一个为1
                backBtn.setEnabled(true);//返回按钮可用

                if (array.size() == 1) {//第一次点击下一个只有一个，回到最初 再点击下一个也不可用
                    backBtn.setEnabled(false);
                    nextBtn.setEnabled(false);
                }

                if ((array.size() - 1) == position) {//如果相等，已走到底部 下一个不可用
                    nextBtn.setEnabled(false);
                }
                Bundle bundle = new Bundle();//存放这份 文本内容 给message
                bundle.putString("content", (String) array.get(position));//position此时为位置

                dataRefresh(bundle);
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with three items at position 2: back moves to 1 and turns next on again.
                // One more click reaches 0 and disables back.
                position--;//此时为0

                if (position == 0) {
                    backBtn.setEnabled(false);
                }

                if (position < array.size()) {
                    nextBtn.setEnabled(true);
                }
                if (array.size() == 1 || (array.size() - 1) == position) {//如果相等，已走到底部
                    nextBtn.setEnabled(false);
                }

                Bundle bundle = new Bundle();//存放这份 文本内容 给message
                bundle.putString("content", (String) array.get(position));//position此时为位置

                dataRefresh(bundle);
            }
        });

        closeBut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                removeView();
            }
        });

    }

    /***
     * 更新浮动窗口的位置
     *
     * @param x
     * @param y
     */
    @SuppressLint("NewApi")
	public void refreshView(int x, int y) {
        // Turns the raw screen coordinates of the drag into window coordinates by subtracting the
        // status bar height. That height is read once, as the top of the visible display frame,
        // and then cached.
        if (statusBarHeight == 0) {//状态栏高度
            View rootView = promptView.getRootView();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            statusBarHeight = r.top;
        }

        layoutParams.x = x;
        layoutParams.y = y - statusBarHeight;

        refresh();

    }

    /**
     * The first call attaches the window offset from the gravity edge by a tenth (tablet) or a
     * sixth (phone) of the display width, e.g. 180 pixels on a 1080-wide phone. Later calls only
     * push the current layoutParams.
     */
    private void refresh() {
        if (isDisplay) {
            windowManager.updateViewLayout(promptView, layoutParams);
        } else {
            if (Utils.isTablet(getApplicationContext())) {
                layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 10;
            } else {
                layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 6;
            }
            windowManager.addView(promptView, layoutParams);

            // On the first start, the message posted from onStartCommand on this same thread has
            // not run yet, so array is still null here. handleMessage re-enables next afterwards
            // when the list has more than one item.
            if (array == null) {//第一次进入点击下一个按钮不可用
                nextBtn.setEnabled(false);
            }
            if (position == 0) {//为初始值 点击返回按钮不可用
                backBtn.setEnabled(false);
            }
            isDisplay = true;
        }
    }

    //处理滑动事件
    class myOnTouch extends SimpleOnGestureListener implements OnTouchListener {

        /**
         * temp holds the finger's position inside the view at ACTION_DOWN. It is subtracted from
         * the raw position while moving, so the window stays under the same point of the finger.
         */
        float[] temp = new float[]{0, 0};
        private float lastPosition;
        private GestureDetector detector = new GestureDetector(this);

        public myOnTouch() {
            lastPosition = 0;
            detector.setIsLongpressEnabled(true);
        }

        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            // Set on every touch, so from the first drag onward x and y are measured from the
            // top-left corner, matching the raw coordinates passed to refreshView.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    temp[0] = event.getX();
                    temp[1] = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window moves only when the x inside the view has drifted more than 0.2
                    // pixels from the down point. Every event is still passed to the gesture
                    // detector below.
                    if (Math.abs(event.getX() - temp[0]) > 0.2)
                        refreshView((int) (event.getRawX() - temp[0]), (int) (event.getRawY() - temp[1]));
                    break;
            }
            return this.detector.onTouchEvent(event);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The handler message is posted before refresh runs but is handled only after this method
        // returns. The window is therefore attached first and filled in afterwards.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            dataRefresh(bundle);
            refresh();
        } else {
            refresh();
        }
        // If the process is killed, the system restarts the service and delivers this same intent
        // again.
        return START_REDELIVER_INTENT;//这样杀死后可以自动重启
    }

    public void removeView() {
        if (isDisplay) {
            windowManager.removeView(promptView);
            isDisplay = false;
        }
        Intent intentService = new Intent(getApplicationContext(), FloatingService.class);
        stopService(intentService);
        InstallActivity.isDisplay = false;//将安装界面的也去除
    }

    /**
     * 处理来自线程的消息
     */
    private Handler handler = new Handler() {
        // Runs on the main thread, because the no-argument Handler is created there while the
        // service is constructed. Views are therefore only touched from that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CHANGE_UI) {
                Bundle bundle = (Bundle) msg.obj;
                if (bundle.getString("title") != null) {//这里就是block的内容 如果不为空替换
                    title.setText(bundle.getString("title"));
                }
                // A non-empty "data" string starts a new list: position goes back to 0 and back is
                // disabled. Both buttons are made visible only when there is more than one item.
                if (!TextUtils.isEmpty(bundle.getString("data"))) {//第一次进来
                    String data = bundle.getString("data");
                    array = JSON.parseArray(data);//传的列表会转换成json数组
                    position = 0;// a new list starts at its first item
                    backBtn.setEnabled(false);

                    if (array.size() == 1) {//只有一个时
                        nextBtn.setEnabled(false);
                    } else if (array.size() > 1) {//只要是数组 才会有下一个返回 否则不可见
                        nextBtn.setEnabled(true);
                        nextBtn.setVisibility(View.VISIBLE);
                        backBtn.setVisibility(View.VISIBLE);
                    }

                }
                // Paging clicks send only "content", so they change just the text. A bundle
                // without "content" shows the first item of the current list.
                if (bundle.getString("content") != null) {//刷新下一个回车内容
                    content.setText(bundle.getString("content"));
                } else {//默认第一个
                    content.setText((String) array.get(0));
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
    }

    /**
     * Every UI change from onStartCommand and the buttons goes through handleMessage as a
     * CHANGE_UI message, in posting order.
     */
    public void dataRefresh(Bundle bundle) {
        Message msg = new Message();
        msg.what = CHANGE_UI;
        msg.obj = bundle;
        handler.sendMessage(msg);
    }

}
