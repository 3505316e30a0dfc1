package cn.com.belterix.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.ServicesLexue;
import backend.ServicesModule;
import backend.User;

import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.ViewType;

import com.google.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Property: the apps tab's scan opens a room's equipment by the room's code, page after page as
 * the list is scrolled to its end, and a piece's detail; an asset's code opens its detail, and a
 * code of no property says so.
 */
public class PropertyTest extends ServicesTestBase {

    /** The scanner the apps tab opened, given that code as the camera would decode it. */
    private static CaptureActivity scan(Intent fromTab, String code) {
        Intent intent = new Intent(fromTab);
        intent.putExtra(CaptureActivity.KEY_RESULT, code);
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    @Test
    public void scannedCodesOpenARoomAndAnAssetOrSayNoProperty() throws Exception {
        User teacher = user(null, "teacher", "wang", "王老师");
        ServicesModule.userAppIds(teacher.id).add(ServicesModule.APP_SCAN);
        ServicesLexue.addRoom("FJ101", "实验室101", "实验楼");
        for (int i = 1; i <= 12; i++) {
            ServicesLexue.addEquipment("FJ101", String.format("ZC%04d", i), "显微镜" + i,
                    "pp", "奥林巴斯", "ggxh", "CX23", "dj", "3200");
        }
        ServicesLexue.addEquipment("FJ102", "ZC9999", "投影仪");
        signInAs("wang");

        // The scan among the apps of Main's apps tab.
        app().currViewType = ViewType.APP;
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.showTapPage(((LinearLayout) main.findViewById(R.id.widget_footer_tabs)).getChildCount() - 3);
        waitFor("the scan app", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tab = main.fragmentTabAdapter.getCurrentFragment().getView();
                return findText(laidOut(tab.findViewById(R.id.view_application_apps_list)), "扫一扫") != null;
            }
        });
        ((View) findText(main.findViewById(R.id.view_application_apps_list), "扫一扫").getParent()).performClick();
        Intent scanner = nextStartedActivity(main);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());

        // A room's code: the room and its first page of equipment.
        Intent open = nextStartedActivity(scan(scanner, "FJ101"));
        assertEquals(PropertyRoomActivity.class.getName(), open.getComponent().getClassName());
        final PropertyRoomActivity rooms = Robolectric.buildActivity(PropertyRoomActivity.class, open).setup().get();
        assertTrue(text(rooms, R.id.title_roomname).endsWith("实验室101"));
        assertTrue(text(rooms, R.id.title_room_father_name).endsWith("实验楼"));
        final ListView list = (ListView) rooms.findViewById(R.id.captureroom_main_lv);
        assertEquals(10, list.getAdapter().getCount());
        waitFor("all twelve", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the user scrolls to the end of the list
                list.setSelection(list.getAdapter().getCount() - 1);
                return list.getAdapter().getCount() == 12;
            }
        });

        // A piece of it, by its code.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = Shadows.shadowOf(rooms).getNextStartedActivity();
        assertEquals("ZC0001", detail.getStringExtra("code"));
        final PropertyDetailActivity piece = Robolectric.buildActivity(PropertyDetailActivity.class, detail).setup().get();
        waitFor("its detail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(piece, R.id.property_detail_sbmc).contains("显微镜1");
            }
        });
        assertTrue(text(piece, R.id.property_detail_pp).contains("奥林巴斯"));

        // An asset's code opens its detail; a code of no property says so.
        Intent asset = nextStartedActivity(scan(scanner, "ZC9999"));
        assertEquals(PropertyDetailActivity.class.getName(), asset.getComponent().getClassName());
        PropertyDetailActivity projector = Robolectric.buildActivity(PropertyDetailActivity.class, asset).setup().get();
        assertTrue(text(projector, R.id.property_detail_sbmc).contains("投影仪"));
        final CaptureActivity wrong = scan(scanner, "XX0000");
        waitFor("no property", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wrong.isFinishing();
            }
        });
        assertEquals(wrong.getString(R.string.property_no_data), lastToast());
        assertNull(Shadows.shadowOf(wrong).getNextStartedActivity());
    }
}
