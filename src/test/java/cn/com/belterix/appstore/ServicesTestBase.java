package cn.com.belterix.appstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import backend.Backend;
import backend.User;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.ClassFileTaskService;

import com.torrevio.view.BaseActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The services' tests' helpers over AppTestBase: users of one school, the lexue server of the
 * apps tab (disk, mail) reached as the tab reaches it, a screen to show a fragment in, and the
 * app's toasts.
 */
public abstract class ServicesTestBase extends AppTestBase {

    @Before
    public void forgetApps() {
        AppLoader.clearInstance();
    }

    /** A user of the school of other (or of a school of its own when other is null). */
    protected static User user(User other, String role, String username, String name) {
        if (other == null) {
            return addUser(role, username, "secret1", name);
        }
        synchronized (Backend.store()) {
            User u = Backend.store().addUser(role, username, "secret1", name);
            u.schoolId = other.schoolId;
            return u;
        }
    }

    /**
     * Signs in (AppTestBase.signIn). The host AppContext rebuilds from the preferences has no
     * role name, only its number (reported to the start part); the screens that compare the role
     * name (the activity's join bar) get it here as AppContext.getHostRole() names it.
     */
    protected void signInAs(String username) throws Exception {
        signIn(username, "secret1");
        if (app().getHost().getRole() == null) {
            app().getHost().setRole(app().getHostRole());
        }
    }

    /**
     * What the apps tab does before it opens the disk or the mail: the user's apps are loaded
     * (with the lexue server's token and hosts, AccountConfig) and the school's host is taken.
     */
    protected static void useSchoolLexue() {
        AppLoader.getInstance().loadAppFromWeb();
        Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
    }

    /** A screen showing the fragment in its fragment_container, as Main shows a tab. */
    protected static BaseActivity show(Fragment fragment) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment)
                .commitNow();
        return activity;
    }

    /**
     * Runs the transfers the app handed to its transfer service (uploads and downloads of
     * RemoteManager), as the system would start the service.
     */
    protected void runTransfers() throws Exception {
        pointTransferServiceAtThisApp();
        Intent start;
        while ((start = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (ClassFileTaskService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(ClassFileTaskService.class, start).create().startCommand(0, 1);
            }
        }
    }

    /**
     * ClassFileTaskService keeps the transfer manager of the application it first met in static
     * fields. The app has one application, but under Robolectric every test has a new one, so
     * they are pointed at the current test's (reported to the classes part, who own it).
     */
    private void pointTransferServiceAtThisApp() throws Exception {
        set("app", app());
        set("remoteManager", app().getRemoteManager());
        set("remoteProvider", app().getRemoteManager().getRemoteProvider());
        set("queued", app().getRemoteManager().getRemoteProvider().getQueuedRemotes());
    }

    private static void set(String field, Object value) throws Exception {
        java.lang.reflect.Field f = ClassFileTaskService.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The text of the last toast shown (FoxToast shows it in R.id.title), or null. */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        if (view != null) {
            TextView title = (TextView) view.findViewById(R.id.title);
            if (title != null) {
                return title.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast \"" + text + "\"", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }

    /** The latest dialog of that type, waiting for it. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog());
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** The first view of that type and text under root, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
