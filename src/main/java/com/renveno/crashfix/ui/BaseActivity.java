/*
 * Common base for the app's screens. In onCreate it builds the view helpers, a per-activity
 * EventBus and a styled action bar, and it sets a fixed orientation on each resume. It also routes
 * action-bar menu selections. Subclasses supply getActivity, which is used to register with
 * MzwApplication, and getActionBarType, which decides which menu items this screen answers. The
 * menu handlers open the about screen or the feedback screen, start the uninstall flow or an
 * update check, or jump to scoring.
 */
package com.renveno.crashfix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.renveno.crashfix.R;
import com.renveno.crashfix.core.aquery.AQuery;
import com.renveno.crashfix.core.wishlist.ViewFinder;
import com.renveno.crashfix.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends RoboSherlockFragmentActivity {
    /**
     * These helpers are created in onCreate, so they stay null until a subclass has called
     * super.onCreate.
     */
    protected ViewFinder finder;
    protected AQuery aQuery;
    /**
     * A private bus is made for each activity, so only events posted to this instance reach this
     * screen. It is registered in onCreate and unregistered in onDestroy.
     */
    protected EventBus eventBus;

    /**
     * 自定义ActionBar类型
     * MAIN——主界面ActionBar(显示Logo、Title以及省去 UP 按钮)
     * ABOUT——关于界面ActionBar
     * NORMAL——其他界面ActionBar(显示Title以及UP按钮)
     */
    enum ActionBarType {
        /**
         * Each screen picks its value through getActionBarType. Only NORMAL and ABOUT finish on
         * the home (up) item.
         */
        NORMAL,//普通的
        MAIN,//带logo的
        ABOUT//关于页
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the default look: blue background, no home logo and the up arrow shown. A
        // subclass that wants another look calls an overload again after super.onCreate.
        setActionBarBack(false, true);
        finder = new ViewFinder(this);
        aQuery = new AQuery(this);

        eventBus = new EventBus();
        eventBus.register(this);

        // getActivity is called while onCreate is still running, so a subclass must not make it
        // depend on state it sets up afterwards.
        MzwApplication.addActivity(getActivity());//存到activity管理器里面
    }

    /**
     * Subscriber for the bus registered in onCreate, called on the main thread. It ignores every
     * event here, so subclasses override it to react.
     */
    public void onEventMainThread(Object event) {

    }

    @Override
    protected void onResume() {
        // Runs before super.onResume on every resume. Tablets are held in landscape and other
        // devices in portrait, and setRequestedOrientation is only called when the current request
        // differs.
        if (Utils.isTablet(this)) {//平板是横向
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so this finished activity is no longer a
        // subscriber.
        eventBus.unregister(this);
    }

    abstract Activity getActivity();

    abstract ActionBarType getActionBarType();

    //包装一下Intent的取值方法
    protected <V extends Serializable> V getSerializableExtra(final String key) {
        // The cast is unchecked: V is inferred from the caller's assignment. A stored value of
        // another type therefore throws ClassCastException at the call site, and a missing key
        // gives null.
        return (V) getIntent().getSerializableExtra(key);
    }

    protected int getIntExtra(final String name) {
        // A missing key comes back as -1, so callers cannot tell an absent extra from a stored -1.
        return getIntent().getIntExtra(name, -1);
    }

    protected String getStringExtra(final String name) {
        return getIntent().getStringExtra(name);
    }

    protected String[] getStringArrayExtra(final String name) {
        return getIntent().getStringArrayExtra(name);
    }

    /**
     * 设置后退按钮
     *
     * @param displayShowHomeEnabled
     * @param displayHomeAsUpEnabled
     */
    protected void setActionBarBack(boolean displayShowHomeEnabled, boolean displayHomeAsUpEnabled) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_blue));
        actionBar.setDisplayShowHomeEnabled(displayShowHomeEnabled);
        actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
    }

    /**
     * 设置后退按钮
     *
     * @param displayShowHomeEnabled 是否显示logo
     * @param displayHomeAsUpEnabled 是否显示后退箭头
     * @param resBgdrawable          自定义背景
     */
    protected void setActionBarBack(boolean displayShowHomeEnabled, boolean displayHomeAsUpEnabled, int resBgdrawable) {
        // Works like the two-argument form, but the background is a caller-chosen drawable
        // resource id. An unknown id makes getDrawable throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(resBgdrawable));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(displayShowHomeEnabled);
        actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each type has its own switch. An id not matched there, or any other type, falls through
        // to the superclass handler at the end. Example: the home item on a MAIN screen is not
        // handled here and reaches super.
        ActionBarType actionBarType = getActionBarType();
        if (actionBarType == ActionBarType.ABOUT) {
            switch (item.getItemId()) {
                case android.R.id.home:  // 返回键
                    finish();
                    return true;
                case R.id.action_update:     // 更新检查
                    checkUpdate();
                    return true;
                case R.id.action_uninstall: // 卸载
                    jumpUninstallActivity();
                    return true;
                case R.id.action_feeedback: // 意见反馈
                    jumpFeedbackActivity();
                    return true;
                case R.id.action_score:      // 应用评分
                    Utils.jumpBaiduScore(this);
                    return true;
                default:
                    break;
            }
        } else if (actionBarType == ActionBarType.NORMAL) {
            switch (item.getItemId()) {
                case android.R.id.home:  // 返回键
                    finish();
                    return true;
                case R.id.action_about:      // 关于软件
                    jumpAboutActivity();
                    return true;
                case R.id.action_update:     // 更新检查
                    checkUpdate();
                    return true;
                case R.id.action_uninstall: // 卸载
                    jumpUninstallActivity();
                    return true;
                case R.id.action_feeedback: // 意见反馈
                    jumpFeedbackActivity();
                    return true;
                case R.id.action_score:      // 应用评分
                    Utils.jumpBaiduScore(this);
                    return true;
                default:
                    break;
            }
        } else if (actionBarType == ActionBarType.MAIN) {
            switch (item.getItemId()) {
                case R.id.action_about:      // 关于软件
                    jumpAboutActivity();
                    return true;
                case R.id.action_update:     // 更新检查
                    checkUpdate();
                    return true;
                case R.id.action_uninstall: // 卸载
                    jumpUninstallActivity();
                    return true;
                case R.id.action_feeedback: // 意见反馈
                    jumpFeedbackActivity();
                    return true;
                case R.id.action_score:      // 应用评分
                    Utils.jumpBaiduScore(this);
                    return true;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 跳转到关于界面
     */
    private void jumpAboutActivity() {
        // Opens AboutActivity by class, then records an analytics event. ABOUT screens have no
        // about item, so this is only reached from NORMAL and MAIN screens.
        Intent intent = new Intent();
        intent.setClass(BaseActivity.this, AboutActivity.class);
        startActivity(intent);
        //umeng统计数据
        MobclickAgent.onEvent(BaseActivity.this, "10007");
    }

    /**
     * 跳转到反馈界面
     */
    protected void jumpFeedbackActivity() {
        // Builds a new FeedbackAgent on each call, launches the feedback screen and then records
        // the selection with MobclickAgent.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
        MobclickAgent.onEvent(BaseActivity.this, "10009");
    }

    /**
     * 跳转到应用卸载界面
     */
    private void jumpUninstallActivity() {
        Utils.jumpUninstallActivity(BaseActivity.this);
        MobclickAgent.onEvent(BaseActivity.this, "10008");
    }

    /**
     * 检查是否有更新
     */
    private void checkUpdate() {
        // Resets the update agent's global settings first, so options set elsewhere do not change
        // this user-started check. It then forces the check and logs an analytics event.
        UmengUpdateAgent.setDefault();//还原默认设置
        UmengUpdateAgent.forceUpdate(this);
        //umeng统计数据
        MobclickAgent.onEvent(BaseActivity.this, "10010");
    }
}
