package cn.com.belterix.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import backend.ServicesLexue;
import backend.User;

import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Property: a room's equipment, page after page as the list is scrolled to its end, and a piece
 * of equipment's detail found by its code.
 */
public class PropertyTest extends ServicesTestBase {

    @Test
    public void aRoomListsItsEquipmentAndAPieceShowsItsDetail() throws Exception {
        user(null, "teacher", "wang", "王老师");
        ServicesLexue.addRoom("FJ101", "实验室101", "实验楼");
        for (int i = 1; i <= 12; i++) {
            ServicesLexue.addEquipment("FJ101", String.format("ZC%04d", i), "显微镜" + i,
                    "pp", "奥林巴斯", "ggxh", "CX23", "dj", "3200");
        }
        ServicesLexue.addEquipment("FJ102", "ZC9999", "投影仪");
        signInAs("wang");
        useSchoolLexue();

        // What a scan of the room's code gives: the room and its first page.
        Object first = new PropertyApiImpl().getPropertyInfo("FJ101", "1");
        assertTrue(first instanceof CaptureResultFj);
        CaptureResultFj room = (CaptureResultFj) first;
        assertEquals(10, room.getValue().size());
        Intent open = new Intent(app(), PropertyRoomActivity.class);
        open.putExtra("RoomName", "实验室101");
        open.putExtra("RoomFatherName", "实验楼");
        open.putExtra("fjbh", "FJ101");
        open.putExtra("code", "FJ101");
        open.putExtra("list", (Serializable) new ArrayList<CaptureEquip>(room.getValue()));
        final PropertyRoomActivity rooms = Robolectric.buildActivity(PropertyRoomActivity.class, open).setup().get();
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
    }
}
