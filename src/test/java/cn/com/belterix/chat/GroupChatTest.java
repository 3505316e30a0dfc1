package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.ContactsModule;
import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;

import com.elrazo.multiselectalbum.Bimp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Chat in a group: what a member writes goes, through the group service, to every other member,
 * and what the others write shows in the member's group chat.
 */
public class GroupChatTest extends ChatTestBase {

    @Test
    public void groupMessagesReachTheOtherMembersBothWays() throws Exception {
        User teacher = chatUser("teacher", "sun", "孙老师");
        User father = chatUser("parent", "baba", "小刚爸爸");
        User mother = chatUser("parent", "mama2", "小丽妈妈");
        ContactsModule.Forum group = ContactsModule.addGroup(teacher, "三年级家长群", father, mother);
        signIn(teacher);
        chatLogin();

        try (final ChatPeer dad = new ChatPeer(father); final ChatPeer mum = new ChatPeer(mother)) {
            FleafChatView chat = Robolectric.buildActivity(FleafChatView.class, groupChat(group, 3)).setup().get();
            ((EditText) chat.findViewById(R.id.widget_chat_input_msg_box)).setText("周五下午开家长会");
            chat.findViewById(R.id.widget_chat_input_send_msg).performClick();
            waitWithServices("both parents to get the teacher's message", 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dad.texts().contains("周五下午开家长会") && mum.texts().contains("周五下午开家长会");
                }
            });
            assertTrue(dad.received.get(0).getBody().contains("[$#" + group.id + "[#$#]三年级家长群#$]true"));

            dad.sendToGroup(group.id, group.name, "收到，准时参加");
            // A text holding the group's id before the group mark (ChatUtils.parseMessage).
            dad.sendToGroup(group.id, group.name, "座位在" + group.id + "号教室");
        }
        waitFor("the father's answer in the teacher's group chat", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedMessagesWith("收到，准时参加").size() == 1;
            }
        });
        XmppMsg answer = storedMessagesWith("收到，准时参加").get(0);
        assertEquals(group.id, answer.getGroupId());
        assertEquals("三年级家长群", answer.getGroupName());
        assertEquals(new ChatUtils().getGroupFriendId(), answer.getFriendid());
        assertEquals("小刚爸爸", answer.getUserName());
        waitFor("the father's second answer in the teacher's group chat", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedMessagesWith("座位在" + group.id + "号教室").size() == 1;
            }
        });
        assertEquals(group.id, storedMessagesWith("座位在" + group.id + "号教室").get(0).getGroupId());
    }

    @Test
    public void albumUploadResentAfterOtherPicturesSendsItsOwnPicture() throws Exception {
        User teacher = chatUser("teacher", "zhou", "周老师");
        User father = chatUser("parent", "baba3", "小明爸爸");
        ContactsModule.Forum group = ContactsModule.addGroup(teacher, "二年级家长群", father);
        final ContactsModule.Album album = new ContactsModule.Album();
        synchronized (Backend.store()) {
            album.id = Backend.store().nextId();
            album.uid = teacher.id;
            album.name = "运动会";
            group.albums.add(album);
        }
        signIn(teacher);
        chatLogin();

        ActivityController<FleafChatView> controller = Robolectric.buildActivity(FleafChatView.class, groupChat(group, 2)).setup();
        FleafChatView chat = controller.get();
        final ListView list = (ListView) chat.findViewById(R.id.view_chat_content_listview);
        setNetwork(false);

        // The album upload fails with no network and waits to be sent again.
        GroupAlbumListModel albumItem = new GroupAlbumListModel();
        albumItem.setId(Long.parseLong(album.id));
        albumItem.setUid(teacher.id);
        albumItem.setName(album.name);
        Bimp.drr.clear();
        Bimp.drr.add(picture("race.jpg", 40));
        controller.newIntent(new Intent(FleafChatView.PICTURES_ACTION).putExtra("albumItem", albumItem));
        waitWithServices("the album upload to fail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Bimp.drr.isEmpty() && failedPictures(list) == 1;
            }
        });
        XmppMsg upload = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof XmppMsg && ((XmppMsg) item).getContent() != null)
                upload = (XmppMsg) item;
        }

        // Two pictures sent to the group in the meantime.
        Bimp.drr.add(picture("flag.jpg", 50));
        Bimp.drr.add(picture("team.jpg", 60));
        controller.newIntent(new Intent(FleafChatView.PICTURES_ACTION));
        waitWithServices("the pictures to fail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Bimp.drr.isEmpty() && failedPictures(list) == 3;
            }
        });

        setNetwork(true);
        final XmppMsg resent = upload;
        chat.onInputListener(InputAction.ACTION_2, resent);
        waitWithServices("the album upload", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resent.getSendStatus() == -2;
            }
        });
        synchronized (Backend.store()) {
            assertEquals(1, album.photos.size());
            assertEquals(resent.getLength(), album.photos.get(0).size);
        }
    }

    @Test
    public void voiceRecordedWhilePicturesGoUpKeepsItsOwnFile() throws Exception {
        User teacher = chatUser("teacher", "wu", "吴老师");
        User father = chatUser("parent", "baba4", "小华爸爸");
        ContactsModule.Forum group = ContactsModule.addGroup(teacher, "四年级家长群", father);
        signIn(teacher);
        chatLogin();
        ActivityController<FleafChatView> controller = Robolectric.buildActivity(FleafChatView.class, groupChat(group, 2)).setup();
        FleafChatView chat = controller.get();
        final ListView list = (ListView) chat.findViewById(R.id.view_chat_content_listview);
        setNetwork(false);

        // Pictures picked for the group; the user holds the voice button as they go up.
        Bimp.drr.clear();
        for (int i = 0; i < 6; i++)
            Bimp.drr.add(picture("pick" + i + ".jpg", 400 + i));
        controller.newIntent(new Intent(FleafChatView.PICTURES_ACTION));
        chat.onVoiceRecordingStart();
        waitWithServices("the pictures to fail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Bimp.drr.isEmpty() && failedPictures(list) == 6;
            }
        });
        Thread.sleep(1500); // a voice of over a second (the recorder counts whole seconds)
        chat.onVoiceRecordingComplete();
        waitWithServices("the voice message to fail", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failedPictures(list) == 7;
            }
        });
        XmppMsg voice = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof XmppMsg && ((XmppMsg) item).getMessageType() == 2)
                voice = (XmppMsg) item;
        }
        assertTrue(voice.getLocalPath(), voice.getLocalPath().endsWith(".amr"));
    }

    /** The Intent that opens the chat of that group, of total members. */
    private Intent groupChat(ContactsModule.Forum group, int total) {
        ForumDTO forum = new ForumDTO();
        forum.setId(Long.parseLong(group.id));
        forum.setFieldId(3);
        forum.setName(group.name);
        forum.setTotal(total);
        Intent open = new Intent(app(), FleafChatView.class);
        open.putExtra("key_forum_dto", forum);
        return open;
    }

    /** A picture of that width (and height) in the app's files, its path. */
    private String picture(String name, int width) throws Exception {
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** The messages of the chat list whose send failed. */
    private static int failedPictures(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int failed = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof XmppMsg && ((XmppMsg) item).getSendStatus() == 1)
                failed++;
        }
        return failed;
    }
}
