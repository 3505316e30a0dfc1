package cn.com.belterix.clover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.account.CheckAccountTask;
import cn.com.belterix.account.LoginView;
import cn.com.belterix.account.PerfectInfoFragment;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DiskCacheProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The launcher. It shows the start screen (the school's splash image when the server sent one,
 * else the app's own), then opens the screen the user belongs on: the login screen for a user who
 * is not signed in, the main screen for one who is. A signed-in account is signed in again with
 * its saved name and password first, so its login infos and configs are fresh and a password
 * changed elsewhere sends the user back to the login screen; without a server the account goes
 * on as saved.
 *
 * Main restarts the app through here: ACTION_ACCOUNT_RELOGIN after another saved account was
 * made current (SettingsAccountsView), ACTION_ACCOUNT_TRANS after the user picked one of the
 * person's bound roles (RoleListFragent, login name under "key_transname").
 */
public class AppStart extends BaseActivity {

    /** How long the start screen stays before the next screen opens (ms). */
    public static final long START_DELAY = 1500;

    private static final int MSG_ROUTE = 1;

    private AppContext appContext;
    private SettingManager setting;
    private SharedPreferenceUtils prefer;
    private StartHandler handler = new StartHandler(this);
    private CheckAccountTask checkTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar = false;
        appContext = (AppContext) getApplication();
        setting = appContext.getSettingManager();
        prefer = AppContext.getSharedPreferenceUtils();
        setContentView(R.layout.view_app_start);
        showSplash();
        // Recreated after a configuration change with the profile form up: it stays.
        if (savedInstanceState == null || getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) == null) {
            handler.sendEmptyMessageDelayed(MSG_ROUTE, START_DELAY);
        }
    }

    /**
     * The server's splash image of the user's school, kept by TweetApiImpl.getSplashImage under
     * Constants.buildSplashUrl(); builds without server splashes, or a user without one, keep the
     * app's icon and name.
     */
    private void showSplash() {
        if (!Constants.isLoadServerSplash() || !appContext.isLogin())
            return;
        try {
            String uri = Constants.buildSplashUrl();
            File file = uri == null ? null : DiskCacheProxy.sInstance.get().get(uri);
            if (file == null || !file.exists())
                return;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                ImageView splash = (ImageView) findViewById(R.id.app_start_splash);
                splash.setImageBitmap(bitmap);
                splash.setVisibility(View.VISIBLE);
                findViewById(R.id.app_start_default).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An unreadable cache leaves the default start screen.
        }
    }

    /**
     * Opens the next screen once the start screen has been shown.
     */
    private void route() {
        String action = getIntent().getAction();
        if (Constants.ACTION_ACCOUNT_TRANS.equals(action)) {
            // A bound role of the same person: same password, its own login name.
            String transName = setting.getString("key_transname");
            if (StringUtils.isEmpty(transName) || !appContext.isLogin()) {
                toLoginView(null);
            } else {
                signIn(transName, prefer.getString("key_password"), action);
            }
        } else if (!appContext.isLogin()) {
            toLoginView(action);
        } else {
            String username = prefer.getString("key_username");
            String password = prefer.getString("key_password");
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                // Nothing to sign in with: the account is taken as saved.
                onSignedIn();
            } else {
                signIn(username, password, action);
            }
        }
    }

    /**
     * Signs the account in with CheckAccountTask, which stores it as the default account. Refused
     * credentials lead to the login screen (with ACCOUNT_RELOGIN it warns that the account does
     * not match and clears the saved one); a server that cannot be reached leaves the saved
     * account signed in.
     */
    private void signIn(final String username, String password, final String action) {
        checkTask = new CheckAccountTask();
        checkTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (isFinishing())
                    return;
                if (result) {
                    onSignedIn();
                } else {
                    String msg = checkTask.getMsg();
                    if (!StringUtils.isEmpty(msg)) {
                        FoxToast.showWarning(AppStart.this, msg, Toast.LENGTH_SHORT);
                    }
                    if (Constants.ACTION_ACCOUNT_RELOGIN.equals(action)) {
                        toLoginView(action);
                    } else {
                        if (!Constants.ACTION_ACCOUNT_TRANS.equals(action)) {
                            // The saved password no longer works: the user signs in anew.
                            appContext.clearAllContextData();
                        }
                        Intent intent = new Intent(AppStart.this, LoginView.class);
                        intent.putExtra("key_username", username);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                if (isFinishing())
                    return;
                if (exception != null && !StringUtils.isEmpty(exception.getMessage())) {
                    FoxToast.showException(AppStart.this, exception.getMessage(), Toast.LENGTH_SHORT);
                }
                // No answer from the server: the saved account goes on.
                onSignedIn();
            }
        });
        checkTask.asynExecute(username, password);
    }

    /**
     * The account is signed in: an account that still lacks its school or its name completes its
     * profile here first (PerfectInfoFragment, whose back key offers to go to the login screen),
     * else the main screen opens.
     */
    private void onSignedIn() {
        if (StringUtils.verfySchoolId(appContext.getHost().getSchoolId()) && setting.isValidName()) {
            toMainView();
        } else {
            addFragmentToStack(new PerfectInfoFragment());
        }
    }

    private void toMainView() {
        Intent intent = new Intent(this, Constants.getMainClazz());
        // Notification taps and shares that came in through the launcher go on to Main.
        UIhelper.transmissionIntent(getIntent(), intent);
        if (Constants.ACTION_ACCOUNT_RELOGIN.equals(intent.getAction())
                || Constants.ACTION_ACCOUNT_TRANS.equals(intent.getAction())) {
            intent.setAction(null);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens the login screen; the action (ACCOUNT_RELOGIN) goes with it.
     */
    private void toLoginView(String action) {
        Intent intent = new Intent(this, LoginView.class);
        if (action != null) {
            intent.setAction(action);
        }
        startActivity(intent);
        finish();
    }

    private void addFragmentToStack(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, f);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (f instanceof PerfectInfoFragment) {
                ((PerfectInfoFragment) f).showLogoutDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the start screen early opens nothing behind the user.
        handler.removeMessages(MSG_ROUTE);
        if (checkTask != null) {
            checkTask.cancelTask();
        }
    }

    /**
     * Holds the screen weakly, so the delayed route cannot keep a closed start screen alive.
     */
    static class StartHandler extends Handler {
        private final WeakReference<AppStart> reference;

        StartHandler(AppStart activity) {
            reference = new WeakReference<AppStart>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppStart activity = reference.get();
            if (activity != null && msg.what == MSG_ROUTE && !activity.isFinishing()) {
                activity.route();
            }
        }
    }
}
