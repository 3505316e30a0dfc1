/*
 * Runnable that shows a warning toast using a stored string resource id, meant to be posted for
 * later execution; DELATY_CHECK gives callers a delay value of 3000.
 */
package cn.com.belterix.clover.common;

import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.widget.FoxToast;

/**
 * 权限检查
 */
public class PerssionCheck implements Runnable {
    public static final int DELATY_CHECK = 3000;
    private int tips;
    /**
     * One shared instance, created lazily without locking.
     */
    private static PerssionCheck instance;

    public static PerssionCheck getInstance(int tips) {
        if (instance == null) {
            instance = new PerssionCheck();
        }
        // Each call overwrites tips on the shared instance. If two runs are pending, with tips A
        // and then B, both show B.
        instance.tips = tips;
        return instance;
    }

    private PerssionCheck() {

    }

    @Override
    public void run() {
        FoxToast.showWarning(AppContext.getInstance(), tips, Toast.LENGTH_SHORT);
    }
}
