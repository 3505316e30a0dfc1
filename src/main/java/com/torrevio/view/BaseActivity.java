package com.torrevio.view;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.ActivityMonitor;
import cn.com.belterix.clover.common.SystemBarTintManager;

import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;

/**
 * Base activity of the screens: setting the content view binds the ButterKnife @Bind fields,
 * injects the @ViewInject and @Inject fields through FoxIocContext and, from KitKat on, tints the
 * status bar.
 */
public class BaseActivity extends FragmentActivity implements ActivityMonitor.LifecycleCallbacks {

    public static final String TAG = "FoxIoC-BaseActivity";

    private FoxIocContext foxIocContext;
    private SystemBarTintManager mTintManager;

    /**
     * Cleared by screens that draw under the status bar themselves (no tint, no top padding).
     */
    protected boolean showTitleBar = true;
    /**
     * Status bar color; 0 means the default green.
     */
    protected int tintColor;
    /**
     * Set by screens that may rotate; all others are locked to portrait.
     */
    protected boolean screenIsAutoRote;

    /**
     * Last ActivityMonitor.STATE_ value reported for this activity.
     */
    private int state;

    /**
     * True while the screen is not in front (between onPause and onResume), so layout changes
     * seen then are not keyboard changes of this screen.
     */
    private boolean bDark;

    /**
     * Screen resumed last; while a new screen is being created it is still the screen that
     * started it.
     */
    private static WeakReference<BaseActivity> sLastResumed;

    @Override
    public void setContentView(int layoutResID) {
        if (!screenIsAutoRote)
            //强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterContentView(view);
    }

    /**
     * Runs after super.setContentView, so every lookup finds the views of the new content.
     */
    private void afterContentView(View view) {
        ButterKnife.bind(this);
        initContext();
        foxIocContext.initConvertView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && showTitleBar) {
            initStatusBar(view);
        }
    }

    private void initStatusBar(View view) {
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        if (tintColor == 0)
            tintColor = getResources().getColor(R.color.green);
        mTintManager.setTintColor(tintColor);
        // Keeps the content below the tinted status bar.
        view.setPadding(0, mTintManager.getConfig().getStatusBarHeight(), 0, 0);
    }

    private void initContext() {
        if (foxIocContext == null)
            foxIocContext = new FoxIocContext(this, getViewClass(), getBeanLocation());
    }

    @Override
    protected void onPause() {
        super.onPause();
        bDark = true;
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bDark = false;
        sLastResumed = new WeakReference<BaseActivity>(this);
        StatService.onResume(this);
    }

    /**
     * Bean definitions in assets, used for the @Inject fields.
     */
    public String getBeanLocation() {
        return "beans.xml";
    }

    /**
     * Class whose declared fields are injected.
     */
    public Class<?> getViewClass() {
        return this.getClass();
    }

    @Override
    public void onStateChanged(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public boolean isbDark() {
        return bDark;
    }

    /**
     * The screen resumed last, or null when none is alive. Called from a screen's onCreate, it is
     * the screen that opened it.
     */
    public static BaseActivity getLastResumed() {
        return sLastResumed != null ? sLastResumed.get() : null;
    }
}
