package cn.com.belterix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.ServicesModule;
import backend.User;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.widget.groupview.GroupEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The apps tab and the app store: the user's apps in groups (system, mine), the store's apps with
 * their state, an app's details, and an app added to and removed from the user's apps.
 */
public class AppStoreTest extends ServicesTestBase {

    private static ClassApp find(List<ClassApp> apps, String name) {
        for (ClassApp a : apps) {
            if (name.equals(a.getName())) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<GroupEntity<ClassApp>> groups(AppGroupListFragment tab) throws Exception {
        Field f = AppGroupListFragment.class.getDeclaredField("groupEntities");
        f.setAccessible(true);
        return (List<GroupEntity<ClassApp>>) f.get(tab);
    }

    private static List<String> names(GroupEntity<ClassApp> group) {
        List<String> names = new ArrayList<String>();
        if (group.getChildren() != null) {
            for (ClassApp a : group.getChildren()) {
                if (a.getName() != null) {
                    names.add(a.getName());
                }
            }
        }
        return names;
    }

    private static void waitForApp(final AppStoreActivity store, final String name, final String status) throws Exception {
        waitFor(name + " with status " + status, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ClassApp a = find(store.getApps(), name);
                return a != null && status.equals(a.getAppStatus());
            }
        });
    }

    @Test
    public void appsAreGroupedAndAnAppIsAddedAndRemoved() throws Exception {
        User teacher = user(null, "teacher", "wang", "王老师");
        signIn("wang", "secret1");

        // Main's apps tab (third from the end; the user's school is a cloud school): the school's
        // system apps, then the user's own.
        app().currViewType = ViewType.APP;
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.showTapPage(((LinearLayout) main.findViewById(R.id.widget_footer_tabs)).getChildCount() - 3);
        assertTrue(main.fragmentTabAdapter.getCurrentFragment() instanceof AppGroupListFragment);
        final AppGroupListFragment tab = (AppGroupListFragment) main.fragmentTabAdapter.getCurrentFragment();
        waitFor("the system apps", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !groups(tab).isEmpty() && names(groups(tab).get(0)).contains("学校云盘");
            }
        });
        List<String> system = names(groups(tab).get(0));
        assertTrue(system.toString(), system.contains("学校邮件"));
        assertTrue(system.toString(), system.contains("校园活动"));
        assertFalse(system.toString(), system.contains("通知公告"));

        // The store's entry below them opens the store, which lists what the user can add; adding
        // puts it among the user's apps.
        View apps = laidOut(tab.getView().findViewById(R.id.view_application_apps_list));
        ((View) findText(apps, main.getString(R.string.app_store_title)).getParent()).performClick();
        Intent toStore = nextStartedActivity(main);
        assertEquals(AppStoreActivity.class.getName(), toStore.getComponent().getClassName());
        final AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class, toStore).setup().get();
        waitForApp(store, "通知公告", "0");
        assertEquals("1", find(store.getApps(), "学校云盘").getAppStatus());
        ListView list = (ListView) store.findViewById(R.id.lv_apps);
        int row = store.getApps().indexOf(find(store.getApps(), "通知公告"));
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        ((Button) view.findViewById(R.id.btn_operate)).performClick();
        waitForApp(store, "通知公告", "1");
        assertTrue(ServicesModule.userAppIds(teacher.id).contains(ServicesModule.APP_ANNOUNCEMENT));
        assertTrue(find(AppLoader.getInstance().loadAppFromWeb().getList(), "通知公告") != null);

        // Its details, where it is removed again.
        Intent intent = new Intent(store, AppDetailsActivity.class);
        intent.putExtra("app", find(store.getApps(), "通知公告"));
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        waitFor("the details", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "学校的通知公告".equals(text(details, R.id.tv_description));
            }
        });
        details.findViewById(R.id.btn_operate).performClick();
        waitFor("the app removed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getString(R.string.app_op_add).equals(text(details, R.id.btn_operate));
            }
        });
        assertFalse(ServicesModule.userAppIds(teacher.id).contains(ServicesModule.APP_ANNOUNCEMENT));
    }

    @Test
    public void anAppTheSchoolHasNotOpenedCannotBeAdded() throws Exception {
        user(null, "teacher", "li", "李老师");
        signIn("li", "secret1");
        final AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        waitForApp(store, "区域邮件", "-1");
        store.operate(find(store.getApps(), "区域邮件"));
        waitForToast(store.getString(R.string.app_op_no_right));
        // Nor can a system app be removed: the server refuses it.
        ClassApp disk = find(store.getApps(), "学校云盘");
        assertTrue(disk.isSysApp());
        store.operate(disk);
        waitForToast("系统应用不能移除");
    }

    /** A school off the district's cloud keeps its own list of apps: Main's apps tab shows it. */
    @Test
    public void aSchoolOffTheCloudShowsItsOwnApps() throws Exception {
        User teacher = user(null, "teacher", "zhang", "张老师");
        ServicesModule.setCloudSchool(teacher.schoolId, false);
        signIn("zhang", "secret1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.showTapPage(((LinearLayout) main.findViewById(R.id.widget_footer_tabs)).getChildCount() - 3);
        assertTrue(main.fragmentTabAdapter.getCurrentFragment() instanceof H5AppsFragment);
    }

    @Test
    public void aGrowthRecordThatFailsToLoadShowsWhy() throws Exception {
        addUser("parent", "wangma", "secret1", "王妈妈");
        signIn("wangma", "secret1");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(GrowthRecordActivity.class).setup();
        waitForToast(app().getString(R.string.ex_network_error));
    }
}
