package cn.com.belterix.clover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;
import backend.ServicesModule;
import backend.StartModule;
import backend.User;

import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.AppListFragment;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.course.api.CourseApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * The app message center: a user with two app messages opens the list (as UIhelper does for the
 * message center's row), sees them newest first, opens one and the server has it read.
 */
public class AppMessagesTest extends AppTestBase {

    @Test
    public void listShowsNewestFirstAndOpeningMarksRead() throws Exception {
        final User user = addUser("student", "amuser", "secret1", "赵小兰");
        StartModule.addAppMessage(user.id, ServicesModule.APP_ANNOUNCEMENT, "通知公告", "周五运动会", null);
        Map<String, Object> newest = StartModule.addAppMessage(user.id, "weather", "天气预报", "明天有雨", null);
        signIn("amuser", "secret1");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString(Constants.KEY_VIEW_TYPE, ViewType.APP.toString());
        UIhelper.parseExtra(main, extras);
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        final ListView list = (ListView) view.findViewById(R.id.listview);
        waitFor("the app messages", 10000, () ->
                list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("天气预报", ((TextView) row.findViewById(R.id.appNameTv)).getText().toString());
        assertEquals("明天有雨", ((TextView) row.findViewById(R.id.noticeTitleTv)).getText().toString());
        View second = list.getAdapter().getView(first + 1, null, list);
        assertEquals("周五运动会", ((TextView) second.findViewById(R.id.noticeTitleTv)).getText().toString());

        list.performItemClick(row, first, 0);
        waitFor("the message read on the server", 10000, () -> {
            synchronized (Backend.store()) {
                return Integer.valueOf(1).equals(newest.get("isRead"));
            }
        });
        JSONObject page = new JSONObject(new CourseApiImpl().getAppMsgs(1, 15, "weather", null));
        assertEquals(1, page.getJSONArray("list").length());
        assertEquals(1, page.getJSONArray("list").getJSONObject(0).getInt("isRead"));
        // Search (SearchAppMsgTask) sends its word encoded twice.
        assertEquals(1, new JSONObject(new CourseApiImpl().getAppMsgs(1, 15, null, "运动")).getJSONArray("list").length());

        // The filter's categories and apps come from the apps the messages are of.
        JSONArray categories = new JSONObject(new CourseApiImpl().getAppCategory()).getJSONArray("list");
        assertEquals(2, categories.length());
        assertEquals("other", categories.getJSONObject(0).getString("id"));
        JSONArray apps = new JSONObject(new CourseApiImpl().getChildAppCategory("life")).getJSONArray("list");
        assertEquals(1, apps.length());
        assertEquals(ServicesModule.APP_ANNOUNCEMENT, apps.getJSONObject(0).getString("id"));
    }

    @Test
    public void tappingTheTitleOpensTheFilter() throws Exception {
        User user = addUser("student", "amuser", "secret1", "赵小兰");
        StartModule.addAppMessage(user.id, "weather", "天气预报", "明天有雨", null);
        signIn("amuser", "secret1");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, new AppListFragment());
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        view.findViewById(R.id.header_title).performClick();
        waitFor("the filter's categories", 10000, () -> {
            PopupWindow filter = shadowOf(app()).getLatestPopupWindow();
            return filter != null && filter.isShowing() && filter.getContentView().findViewById(R.id.leftLv) != null;
        });
    }
}
