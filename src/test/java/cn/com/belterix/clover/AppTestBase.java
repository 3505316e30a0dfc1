package cn.com.belterix.clover;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;
import backend.School;
import backend.User;

import cn.com.belterix.account.Account;
import cn.com.belterix.account.api.AccountApiImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the app (AppContext, the app's own manifest and resources) under
 * Robolectric, talking to the backend stand-in. The backend starts once, on a free port, and
 * clover.server points the app at it before the first Application is created; its store is
 * emptied before each test, so a test adds the users and data it needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        synchronized (AppTestBase.class) {
            if (backend == null) {
                backend = new Backend();
                backend.start(0);
            }
            System.setProperty("clover.server", backend.baseUrl());
        }
    }

    @Before
    public void resetStore() {
        Backend.store().reset();
        // As on a device, the card is mounted: the app keeps its files there, not in the working dir.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The app's observables are static: screens of an earlier test must not hear this one.
        cn.com.belterix.clover.common.MsgObservable.getInstance().deleteObservers();
        pointTransferServiceAtThisApp();
    }

    /**
     * ClassFileTaskService keeps the transfer manager of the application it first met in static
     * fields. The app has one application, but under Robolectric every test has a new one, so
     * they are pointed at the current test's.
     */
    private static void pointTransferServiceAtThisApp() {
        AppContext app = AppContext.getInstance();
        setStatic("app", app);
        setStatic("remoteManager", app.getRemoteManager());
        setStatic("remoteProvider", app.getRemoteManager().getRemoteProvider());
        setStatic("queued", app.getRemoteManager().getRemoteProvider().getQueuedRemotes());
    }

    private static void setStatic(String field, Object value) {
        try {
            java.lang.reflect.Field f = cn.com.belterix.clover.service.ClassFileTaskService.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Backend backend() {
        return backend;
    }

    protected AppContext app() {
        return AppContext.getInstance();
    }

    /** A user of the backend in a school of its own ("Test School"), with a class id of none. */
    protected static User addUser(String role, String username, String password, String name) {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            User user = Backend.store().addUser(role, username, password, name);
            user.schoolId = school.id;
            return user;
        }
    }

    /**
     * Signs in as LoginView does: the app's sign-in call (AccountApiImpl.login) against the
     * backend, then the account is kept as the signed-in one.
     */
    protected Account signIn(String username, String password) throws Exception {
        AppContext app = app();
        Account account = new AccountApiImpl().login(username, password, app);
        account.setUsername(username);
        account.setPassword(password);
        app.setDefaultAccount(AppContext.getSharedPreferenceUtils(), account);
        app.getSettingManager().saveLoginName(account.getUserId(), username);
        // Dropped after the new account is stored: work of an earlier screen that reads the host
        // meanwhile must not keep the one signed in before.
        app.setHost(null);
        return account;
    }

    /**
     * Runs the main looper (and lets background tasks work) until condition holds; fails after
     * timeoutMs. The main looper's clock moves on as real time does, so the screens' own delayed
     * work runs too.
     */
    protected static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call()))
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The next screen the activity opened, waiting for it (background work, delays) up to 10 s. */
    protected static Intent nextStartedActivity(final Activity activity) throws Exception {
        waitFor("a screen opened by " + activity.getClass().getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return Shadows.shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the last toast shown (FoxToast shows it in R.id.title), or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View view = toast.getView();
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            if (title != null)
                return title.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (running the main looper and background tasks) until a toast with this text shows. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast \"" + text + "\" (last: " + lastToast() + ")", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    /** Waits until a dialog of that type shows and returns it. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // hide() keeps isShowing() true: a hidden dialog's window is gone.
                return d != null && type.isInstance(d) && d.isShowing()
                        && d.getWindow().getDecorView().getVisibility() == View.VISIBLE;
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The list laid out on a phone's screen (480 x 800), its rows its children. */
    protected static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Rows of a list without its header and footer rows. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the picture grid holds that many pictures. */
    protected static void waitForPictures(final GridView grid, final int count) throws Exception {
        waitFor(count + " pictures", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }
}
