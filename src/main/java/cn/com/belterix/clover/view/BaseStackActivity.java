package cn.com.belterix.clover.view;

import android.os.Bundle;

import cn.com.belterix.clover.common.ActivityManager;

import com.torrevio.view.BaseActivity;

/**
 * Screen of a flow that can be closed as a whole: from its creation until it is destroyed it is
 * on the app's activity stack (ActivityManager), so a later screen of the flow can finish it
 * (finishActivity by class, finishAllActivity).
 */
public class BaseStackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * Closes the whole flow: every screen on the stack, this one included.
     */
    protected void resertStack() {
        ActivityManager.getInstance().finishAllActivity();
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
