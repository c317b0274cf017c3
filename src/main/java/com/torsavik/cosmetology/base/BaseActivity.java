/*
 * Base class for activities in an MVP setup. In onCreate it inflates the subclass layout, builds
 * and attaches the presenter, optionally registers with EventBus and adjusts the system bars. It
 * then calls initView before initData and records the activity with AppManagerUtil. onDestroy
 * undoes these steps: it detaches the presenter, unregisters from EventBus and removes the
 * activity from the manager. It also provides helpers for posting events, toasts, system bar flags
 * and a Bluetooth permission check.
 */
package com.torsavik.cosmetology.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.mvp.IView;
import com.torsavik.cosmetology.permission.PermissionUtils;
import com.torsavik.cosmetology.utils.AppManagerUtil;
import com.torsavik.cosmetology.utils.StatusBarUtils;
import com.torsavik.cosmetology.utils.judgeNotchUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity implements IView {
    protected P mPresenter;

    /**
     * API 31 and later use the BLE_LOCATION_ANDROID12 set and earlier versions use BLE_LOCATION;
     * the choice is made once per instance.
     */
    private String[] requestPermissions = Build.VERSION.SDK_INT < 31 ? PermissionUtils.BLE_LOCATION : PermissionUtils.BLE_LOCATION_ANDROID12;

    //初始化
    private void initCommonData(){
        // loadPresenter may return null, in which case no view is attached and onDestroy skips
        // detaching.
        mPresenter = loadPresenter();
        if (mPresenter != null){
            mPresenter.attachView(this);
        }
    }

    //获取Presenter，让子类实现
    public abstract P loadPresenter();

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View parentView = View.inflate(this,getLayoutId(),null);
        setContentView(parentView);

        // Runs before initView and initData, so those hooks can already use mPresenter.
        initCommonData();

        if (getUseEventBus()) {
            // The isRegistered check stops a second register call for the same object, which
            // EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        //全面屏改造，显示状态栏
        if (judgeNotchUtils.hasNotchScreen(this)) {
            showStatusBar();
            StatusBarUtils.StatusBarLightMode(this);
        }
        //全面屏改造
        setBarTouMing19();
        // initView comes before initData, so loading data can fill views that already exist.
        initView();
        initData();
        AppManagerUtil.getAppManager().addActivity(this);
    }

    //注销
    @Override
    public void onDestroy() {
        if (mPresenter != null){
            mPresenter.detachView();
        }
        if (getUseEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        AppManagerUtil.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Subclasses return true to be registered in onCreate and unregistered in onDestroy; the value
     * must stay the same so both calls agree.
     */
    public boolean getUseEventBus() {
        return false;
    }

    public final <EVENT extends BaseEvent> void postEventMessage(EVENT message) {
        EventBus.getDefault().post(message);
    }

    /**
     * Sticky events stay stored in EventBus and are also delivered to subscribers that register
     * later.
     */
    public final <EVENT extends BaseEvent> void postStickyEventMessage(EVENT message) {
        EventBus.getDefault().postSticky(message);
    }


    //全面屏幕设置
    public void setBarTouMing19() {
        setBarTouMing21();
    }


    /**
     * The net result: the translucent-status flag ends up cleared, the layout extends under the
     * status and navigation bars, the status bar is transparent and the navigation bar is black.
     */
    public void setBarTouMing21() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        window.setNavigationBarColor(Color.BLACK);

        // The first child of the content frame is the layout set in onCreate; turning off
        // fitsSystemWindows lets it draw under the bars without padding.
        ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }
    }


    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the other window flags; a null
     * argument throws NullPointerException when unboxed.
     */
    public void setTranslucentStatus(Boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    // 允许状态栏
    public void showStatusBar() {
        // Below API 30 the window's fullscreen flags are used, and from API 30 on the decor view's
        // UI flags are reset to visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        }
    }


    public void showToast(String title) {
        Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
    }

    /**
     * Once permissions are granted, initData runs again after its call in onCreate; after any
     * refusal, the whole permission set is requested again with request code 2.
     */
    public void checkMorePermissions() {
        PermissionUtils.checkMorePermissions(this, requestPermissions, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                initData();
            }

            //用户已拒绝过一次或者全部
            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                PermissionUtils.requestMorePermissions(BaseActivity.this, requestPermissions, 2);
            }

            //用户已拒绝过全部并且选择不在提示(全部拒绝)
            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.requestMorePermissions(BaseActivity.this, requestPermissions, 2);
            }
        });
    }




    /**
     * Hides both bars in sticky immersive mode, so a swipe shows them only for a moment; it is
     * static, so any view can be passed.
     */
    public static void hideBottomUI(View view) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(flags);
    }
}
