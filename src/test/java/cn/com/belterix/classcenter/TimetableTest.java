package cn.com.belterix.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.ClassesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The class timetable (TimeTableActivity with ClassTimetableFragment): a tab per class of the
 * user, and the chosen class's timetable page.
 */
public class TimetableTest extends ClassesTestBase {

    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void teacherSeesEachClassTimetable() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass one = classOf(teacher, "一班");
        final SchoolClass two = classOf(teacher, "二班");
        ClassesModule.setLesson(one.id, 1, 1, "语文", "王老师");
        ClassesModule.setLesson(two.id, 2, 3, "数学", "王老师");
        signIn("wang", "secret1");

        TimeTableActivity screen = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        final WebView web = (WebView) screen.findViewById(R.id.webview);
        final LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.ll_class_container);
        waitFor("a tab per class", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 2;
            }
        });
        assertEquals("一班", ((TextView) tabs.getChildAt(0)).getText().toString());
        String first = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(first, first.contains("classId=" + one.id));
        assertTrue(fetch(first).contains("语文"));

        tabs.getChildAt(1).performClick();
        String second = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(second, second.contains("classId=" + two.id));
        String page = fetch(second);
        assertTrue(page.contains("数学"));
        assertTrue(!page.contains("语文"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_class_container_box).getVisibility());

        // The fragment's view made again (as on return from the back stack): still a tab per class.
        FragmentManager fm = screen.getSupportFragmentManager();
        Fragment timetable = fm.findFragmentById(R.id.timetable_container);
        fm.beginTransaction().detach(timetable).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(timetable).commit();
        fm.executePendingTransactions();
        final LinearLayout newTabs = (LinearLayout) screen.findViewById(R.id.ll_class_container);
        waitFor("the tabs again", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return newTabs.getChildCount() > 0;
            }
        });
        assertEquals(2, newTabs.getChildCount());
    }
}
