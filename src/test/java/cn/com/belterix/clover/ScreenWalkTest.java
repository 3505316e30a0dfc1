package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import backend.Backend;

import cn.com.belterix.account.LoginView;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The way in by touch from the first screen on a phone of 360 x 740 dp, drawn as a device does:
 * sign in, each footer tab, and each screen a control of a tab's page opens. Every screen on the
 * way shows the controls and texts the code uses with a size and on the screen, and a tap at a
 * control's middle reaches it.
 */
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest extends AppTestBase {

    private static final int[] TABS = {R.id.widget_footer_conversation, R.id.widget_footer_classroom,
            R.id.widget_footer_applications, R.id.widget_footer_discover, R.id.widget_footer_me};

    @Test
    public void signInThenEachTabAndWhatItsControlsOpen() throws Exception {
        Backend.seedDemo();
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        LoginView login = Robolectric.buildActivity(LoginView.class, nextStartedActivity(start)).setup().get();
        usable(login, login.getWindow().getDecorView());
        ((EditText) login.findViewById(R.id.view_login_username)).setText("teacher");
        ((EditText) login.findViewById(R.id.view_login_password)).setText("teacher123");
        tap(login, login.findViewById(R.id.view_login_positive));
        Intent signedIn = nextStartedActivity(login);

        Set<Class<?>> pages = new HashSet<Class<?>>();
        for (int tab : TABS) {
            Main main = onTab(signedIn, tab);
            pages.add(main.fragmentTabAdapter.getCurrentFragment().getClass());
            usable(main, main.getWindow().getDecorView());
            int controls = controls(main).size();
            for (int i = 0; i < controls; i++) {
                Dialog before = ShadowDialog.getLatestDialog();
                tap(main, controls(main).get(i));
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean dialogShown = dialog != before && dialog != null && dialog.isShowing();
                if (dialogShown)
                    usable(dialog, dialog.getWindow().getDecorView());
                Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
                Class<? extends Activity> screenClass = screenOf(opened);
                if (screenClass != null) {
                    Activity screen = Robolectric.buildActivity(screenClass, opened).setup().get();
                    usable(screen, screen.getWindow().getDecorView());
                }
                // A page or dialog opened over the tab is left by starting the tab afresh.
                if (dialogShown || ((ViewGroup) main.findViewById(R.id.fragment_container)).getChildCount() > 0
                        || controls(main).size() != controls)
                    main = onTab(signedIn, tab);
            }
        }
        assertEquals("a page for each tab", TABS.length, pages.size());
    }

    private Main onTab(Intent signedIn, int tab) throws Exception {
        Main main = Robolectric.buildActivity(Main.class, signedIn).setup().get();
        tap(main, main.findViewById(tab));
        settle(600);
        return main;
    }

    /** The shown controls of the tab's page, outside the footer. */
    private static List<View> controls(Main main) {
        return controls(main.findViewById(R.id.view_main_real_tab_content), new ArrayList<View>());
    }

    private static List<View> controls(View view, List<View> out) {
        if (!view.isShown())
            return out;
        if (view.isClickable() && !(view instanceof EditText))
            out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                controls(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * The screen the intent opens, or null when it opens none of this program's screens (the apps
     * page also names screens of other programs).
     */
    private static Class<? extends Activity> screenOf(Intent intent) {
        if (intent == null || intent.getComponent() == null)
            return null;
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void usable(Object screen, View root) throws Exception {
        settle(500);
        assertEquals(screen.getClass().getSimpleName(), Collections.<String>emptyList(), ScreenCheck.faults(root));
    }

    /** A finger's tap at the middle of the view, through the window as a device delivers it. */
    private static void tap(Activity screen, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        screen.dispatchTouchEvent(down);
        screen.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle(300);
    }

    /** Lets the screen's own work (loads, delays) run for ms. */
    private static void settle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor("the screen to settle", ms + 10000, () -> System.currentTimeMillis() >= end);
    }
}
