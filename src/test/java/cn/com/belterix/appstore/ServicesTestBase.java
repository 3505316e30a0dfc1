package cn.com.belterix.appstore;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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

/**
 * The services' tests' helpers over AppTestBase: users of one school, the lexue server of the
 * apps tab (disk, mail) reached as the tab reaches it, and a screen to show a fragment in.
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

    /** Signs in (AppTestBase.signIn) as a user made by user(). */
    protected void signInAs(String username) throws Exception {
        signIn(username, "secret1");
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
        Intent start;
        while ((start = Shadows.shadowOf(app()).getNextStartedService()) != null) {
            if (ClassFileTaskService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(ClassFileTaskService.class, start).create().startCommand(0, 1);
            }
        }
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
