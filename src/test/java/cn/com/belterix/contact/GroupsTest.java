package cn.com.belterix.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import backend.ContactsModule;
import backend.School;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.group.GroupInfoActivity;
import cn.com.belterix.contact.group.GroupView;
import cn.com.belterix.groupcenter.QRGroupActivity;
import cn.com.belterix.groupcenter.bean.GroupQRModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.CacheUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Groups: create one from the contacts picker, add and remove members, rename it, join it by its
 * code.
 */
public class GroupsTest extends AppTestBase {

    private User wang, ming, hong, zhao;

    @Before
    public void addClass() {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            SchoolClass klass = Backend.store().addClass(school.id, "三年级一班");
            wang = Backend.store().addUser("teacher", "wang", "secret1", "王老师");
            ming = Backend.store().addUser("student", "ming", "secret1", "李小明");
            hong = Backend.store().addUser("student", "hong", "secret1", "张小红");
            zhao = Backend.store().addUser("teacher", "zhao", "secret1", "赵老师");
            for (User u : new User[]{wang, ming, hong, zhao}) {
                u.schoolId = school.id;
            }
            wang.classIds.add(klass.id);
            ming.classIds.add(klass.id);
            hong.classIds.add(klass.id);
        }
    }

    @Test
    public void groupMadeFromPickerThenManaged() throws Exception {
        signIn("wang", "secret1");
        final FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(main);
        container.setId(R.id.fragment_container);
        main.setContentView(container);
        // The "start a chat" menu of the messages tab: the address book as a picker.
        final ContactsFragment picker = new ContactsFragment();
        picker.setCallFlag();
        UIhelper.addFragmentToStack(main, picker);
        waitFor("the address book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isAdded() && picker.getShownCount() >= 1;
            }
        });
        ContactGroup classes = null;
        for (ContactGroup g : app().getGroupList()) {
            if (g.getId() == 1)
                classes = g;
        }
        final Fragment tree = picker.openPicker(classes.getChilds().get(0));
        waitFor("the class picker", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.isAdded() && tree.getView() != null;
            }
        });
        // Ticks the two pupils, then starts the chat: three people make a group.
        RecyclerView rows = (RecyclerView) tree.getView().findViewById(R.id.recyclerView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        for (int i = 0; i < rows.getChildCount(); i++) {

            View row = rows.getChildAt(i);
            CharSequence name = ((android.widget.TextView) row.findViewById(R.id.view_item_contact_child_tv)).getText();
            if ("李小明".contentEquals(name) || "张小红".contentEquals(name))
                row.performClick();
        }
        View call = tree.getView().findViewById(R.id.call);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        Intent chat = nextStartedActivity(main);
        assertEquals(FleafChatView.class.getName(), chat.getComponent().getClassName());

        ContactsModule.Forum group = null;
        synchronized (Backend.store()) {
            for (ContactsModule.Forum f : Backend.store().<ContactsModule.Forum>table("contacts.forums").values())
                group = f;
        }
        assertNotNull(group);
        assertEquals(wang.id, group.creatorId);
        assertTrue(group.members.contains(ming.id) && group.members.contains(hong.id));

        ContactApiImpl api = new ContactApiImpl();
        long id = Long.parseLong(group.id);
        AddGroupMemResult added = api.forumMemberOperate(wang.id, id, zhao.id, false, false);
        assertTrue(added.isSuccess());
        assertTrue(api.loadForumMemberIds(wang.id, id).contains(Long.parseLong(zhao.id)));
        assertTrue(api.forumMemberOperate(wang.id, id, hong.id, false, true).isSuccess());
        assertFalse(api.loadForumMemberIds(wang.id, id).contains(Long.parseLong(hong.id)));

        MsgResult renamed = api.renameForumName(wang.id, id, "三年级一班家校群");
        assertTrue(renamed.isSuccess());
        assertEquals("三年级一班家校群", api.loadForumInfo(wang.id, id, 3).getName());
    }

    @Test
    public void onlyTheCreatorRenamesAndRunsMembers() throws Exception {
        ContactsModule.Forum group = ContactsModule.addGroup(wang, "王老师的群", ming, hong);
        signIn("ming", "secret1");
        ContactApiImpl api = new ContactApiImpl();
        long id = Long.parseLong(group.id);
        assertFalse(api.renameForumName(ming.id, id, "我的群").isSuccess());
        assertFalse(api.forumMemberOperate(ming.id, id, hong.id, false, true).isSuccess());
        assertEquals("true", api.leaveForum(ming.id, id));
        assertNotNull(api.loadForumInfo(ming.id, id, 3).getMessage());
    }

    @Test
    public void joinByGroupCode() throws Exception {
        ContactsModule.Forum group = ContactsModule.addGroup(wang, "王老师的群", ming);
        signIn("zhao", "secret1");
        GroupQRModel code = new GroupQRModel();
        code.setId(group.id);
        code.setUid(wang.id);
        code.setType("groupCode");
        Intent intent = new Intent().putExtra("groupCode", code);
        final QRGroupActivity qr = Robolectric.buildActivity(QRGroupActivity.class, intent).setup().get();
        waitFor("the group shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return qr.findViewById(R.id.add).getVisibility() == View.VISIBLE;
            }
        });
        qr.findViewById(R.id.add).performClick();
        Intent chat = nextStartedActivity(qr);
        assertEquals(FleafChatView.class.getName(), chat.getComponent().getClassName());
        assertTrue(ContactsModule.group(group.id).members.contains(zhao.id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupAvatarIsUploadedAtTheCroppedSize() throws Exception {
        final ContactsModule.Forum group = ContactsModule.addGroup(wang, "王老师的群", ming);
        signIn("wang", "secret1");
        GroupInfoModel.sInstance.get().refresh(true);
        ForumDTO forum = GroupInfoModel.sInstance.get().getGroupInfos().get(0);
        Intent intent = new Intent().putExtra("key_forum_dto", forum);
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        // The cropper's result: a 150x150 picture where the screen asked for it.
        Field path = GroupInfoActivity.class.getDeclaredField("tmpAvatarPath");
        path.setAccessible(true);
        File cropped = new File((String) path.get(info));
        cropped.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cropped);
        Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        info.onActivityResult(6, Activity.RESULT_OK, null);
        waitFor("the avatar uploaded", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContactsModule.group(group.id).avatarId != null;
            }
        });
        byte[] uploaded = Backend.store().file("resource/" + ContactsModule.group(group.id).avatarId).data;
        assertEquals(150, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }

    @Test
    public void recipientPickerLetterBarSkipsThoseAlreadyChosen() throws Exception {
        signIn("wang", "secret1");
        // The recipients kept from an earlier load: thirty each under A, B and C; the first ten
        // under A are chosen already.
        ArrayList<ContactItem> kept = new ArrayList<ContactItem>();
        for (String letter : new String[]{"A", "B", "C"}) {
            for (int i = 1; i <= 30; i++) {
                ContactItem item = new ContactItem();
                item.setId(letter + i);
                item.setName(letter + i);
                item.setNameFirstPinYin(letter.toLowerCase());
                kept.add(item);
            }
        }
        new CacheUtils().saveObject(kept, "cache_" + wang.id);
        Intent intent = new Intent().putExtra("selected", "A1 A2 A3 A4 A5 A6 A7 A8 A9 A10");
        GroupView picker = Robolectric.buildActivity(GroupView.class, intent).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.view_group_contact_list);
        final View bar = picker.findViewById(R.id.view_group_fast_scroller);
        waitFor("the recipients shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && bar.getHeight() > 0;
            }
        });
        assertEquals(80, rows(list));
        assertTrue("the first B in view", firstBShownByTheBar(bar, list));
    }

    @Test
    public void recipientPickerLetterBarFollowsTheRefreshedList() throws Exception {
        signIn("wang", "secret1");
        // Kept from an earlier load: thirty each under A and B; the server now has them under B
        // and C.
        ArrayList<ContactItem> kept = new ArrayList<ContactItem>();
        for (int i = 1; i <= 60; i++) {
            String name = (i <= 30 ? "A" : "B") + i;
            ContactItem item = new ContactItem();
            item.setId(name);
            item.setName(name);
            item.setNameFirstPinYin(name.substring(0, 1).toLowerCase());
            kept.add(item);
            ContactsModule.addGroup(wang, (i <= 30 ? "B" : "C") + i);
        }
        new CacheUtils().saveObject(kept, "cache_" + wang.id);
        GroupView picker = Robolectric.buildActivity(GroupView.class).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.view_group_contact_list);
        final View bar = picker.findViewById(R.id.view_group_fast_scroller);
        picker.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the refreshed recipients shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isShown() && rows(list) == 60 && bar.getHeight() > 0;
            }
        });
        assertTrue("the first B in view", firstBShownByTheBar(bar, list));
    }

    @Test
    public void recipientPickerWithAllChosenTakesATouchAtTheTopOfTheBar() throws Exception {
        signIn("wang", "secret1");
        ContactItem only = new ContactItem();
        only.setId("A1");
        only.setName("A1");
        only.setNameFirstPinYin("a");
        new CacheUtils().saveObject(new ArrayList<ContactItem>(Collections.singletonList(only)), "cache_" + wang.id);
        GroupView picker = Robolectric.buildActivity(GroupView.class,
                new Intent().putExtra("selected", "A1")).setup().get();
        final View bar = picker.findViewById(R.id.view_group_fast_scroller);
        waitFor("the letter bar shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getHeight() > 0;
            }
        });
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1, 0));
        assertEquals("", ((android.widget.TextView) picker.findViewById(R.id.view_group_letter_card)).getText().toString());
    }

    @Test
    public void recipientPickerStaysOpenOnAVolumeKey() throws Exception {
        signIn("wang", "secret1");
        GroupView picker = Robolectric.buildActivity(GroupView.class).setup().get();
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("closed by a volume key", picker.isFinishing());
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void recipientPickerRowReusedForAContactWithoutPhotoShowsTheDefaultAvatar() throws Exception {
        signIn("wang", "secret1");
        ArrayList<ContactItem> kept = new ArrayList<ContactItem>();
        for (User u : new User[]{ming, hong}) {
            ContactItem item = new ContactItem();
            item.setId(u.id);
            item.setName(u.name);
            item.setNameFirstPinYin(u == ming ? "l" : "z");
            kept.add(item);
        }
        // Ming has a photo, already in the image cache; Hong has none.
        FoxBitmap photo = new FoxBitmap();
        photo.setId(ming.id);
        kept.get(0).setPhoto(photo);
        String url = Constants.buildAvatarUrl(((HttpUtils) BeanFactoryProxy.getBean("httpUtils")).getHost(), ming.id);
        ImageLoader.getInstance().getDiskCache().save(url, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        new CacheUtils().saveObject(kept, "cache_" + wang.id);
        final ListView list = (ListView) Robolectric.buildActivity(GroupView.class).setup().get()
                .findViewById(R.id.view_group_contact_list);
        waitFor("the recipients shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        final ImageView avatar = (ImageView) row.findViewById(R.id.item_address_book_group_item_photo);
        waitFor("Ming's photo shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar;
            }
        });
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        assertEquals(R.drawable.default_avatar, Shadows.shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /** Touches B on the bar (the third of its 28 entries); whether the first B is then in view. */
    private static boolean firstBShownByTheBar(View bar, ListView list) {
        float y = bar.getHeight() * 2.5f / 28;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        laidOut(list);
        boolean firstBShown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = (android.widget.TextView) list.getChildAt(i)
                    .findViewById(R.id.item_address_book_group_item_name);
            firstBShown |= name != null && "B1".contentEquals(name.getText());
        }
        return firstBShown;
    }
}
