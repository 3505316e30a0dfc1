package cn.com.belterix.clover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the test run): starts the backend stand-in with its
 * demo data, launches AppStart and prints where it got to and what that screen shows. With
 * -Dclover.user=teacher -Dclover.password=teacher123 (a demo account) it signs in first.
 *     mvn -q test -Dtest=StartDemo [-Dclover.user=... -Dclover.password=...]
 */
public class StartDemo extends AppTestBase {

    @Test
    public void start() throws Exception {
        Backend.seedDemo();
        String user = System.getProperty("clover.user");
        if (user != null && !user.isEmpty()) {
            signIn(user, System.getProperty("clover.password", ""));
        }
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        Intent next = nextStartedActivity(start);
        Class<?> screen = Class.forName(next.getComponent().getClassName());
        Activity arrived = (Activity) Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(arrived.getWindow().getDecorView(), texts);
        System.out.println("backend: " + backend().baseUrl());
        System.out.println("AppStart -> " + screen.getSimpleName());
        System.out.println("it shows:" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
