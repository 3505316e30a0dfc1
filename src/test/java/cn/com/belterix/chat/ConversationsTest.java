package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.User;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The messages tab: the chats from the stored messages, newest first, each with its unread
 * count; opening one clears its count; a pinned chat comes first until it is unpinned.
 */
public class ConversationsTest extends ChatTestBase {

    @Test
    public void chatsListNewestFirstWithUnreadCountsAndOpeningClearsTheCount() throws Exception {
        User me = chatUser("student", "xiaoming", "小明");
        User teacher = chatUser("teacher", "chen", "陈老师");
        User friend = chatUser("student", "xiaohong", "小红");
        signIn(me);
        chatLogin();
        try (ChatPeer chen = new ChatPeer(teacher); ChatPeer hong = new ChatPeer(friend)) {
            chen.send(jid(me), "今天的作业");
            chen.send(jid(me), "记得交");
            waitForStored(2, jid(teacher));
            Thread.sleep(5);
            hong.send(jid(me), "一起去图书馆吗");
            waitForStored(1, jid(friend));
        }

        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        final ListView list = (ListView) main.get().findViewById(R.id.list);
        waitFor("the messages tab to list both chats", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chats(list).size() == 2;
            }
        });
        List<XmppMsg> chats = chats(list);
        assertEquals(jid(friend), chats.get(0).getFriendid());
        assertEquals(1, chats.get(0).getNotread());
        assertEquals(jid(teacher), chats.get(1).getFriendid());
        assertEquals(2, chats.get(1).getNotread());

        int row = positionOf(list, chats.get(1));
        list.performItemClick(null, row, row);
        Intent opened = nextStartedActivity(main.get());
        assertEquals(FleafChatView.class.getName(), opened.getComponent().getClassName());
        assertEquals(jid(teacher), opened.getStringExtra("key_contact_id"));
        Robolectric.buildActivity(FleafChatView.class, opened).setup().pause().stop().destroy();

        main.pause().resume();
        waitFor("the teacher's chat to show no unread messages", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (XmppMsg chat : chats(list)) {
                    if (jid(teacher).equals(chat.getFriendid()))
                        return chat.getNotread() == 0;
                }
                return false;
            }
        });
    }

    @Test
    public void pinnedChatComesFirstUntilUnpinned() throws Exception {
        User me = chatUser("student", "xiaogang", "小刚");
        User teacher = chatUser("teacher", "zhou", "周老师");
        User friend = chatUser("student", "xiaoli", "小丽");
        signIn(me);
        chatLogin();
        try (ChatPeer zhou = new ChatPeer(teacher); ChatPeer li = new ChatPeer(friend)) {
            zhou.send(jid(me), "下午开会");
            waitForStored(1, jid(teacher));
            Thread.sleep(5);
            li.send(jid(me), "借我尺子");
            waitForStored(1, jid(friend));
        }
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        ListView list = (ListView) main.get().findViewById(R.id.list);
        waitForOrder(list, jid(friend), jid(teacher));

        Intent open = new Intent(app(), PersonalInfoActivity.class);
        open.putExtra("key_uid", teacher.id);
        open.putExtra("key_username", teacher.name);
        View pin = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get().findViewById(R.id.topNewsSwitch);
        ContactCardTest.tap(pin);
        waitFor("the pin to be kept", 10000, () -> app().getTopNewsList().contains(jid(teacher)));
        main.pause().resume();
        waitForOrder(list, jid(teacher), jid(friend));
        assertTrue(chats(list).get(0).isTopNews());

        ContactCardTest.tap(pin);
        waitFor("the pin to be taken off", 10000, () -> !app().getTopNewsList().contains(jid(teacher)));
        main.pause().resume();
        waitForOrder(list, jid(friend), jid(teacher));
        assertFalse(chats(list).get(1).isTopNews());
    }

    /** A messages page stacked over the tabs, covered by another page and back, follows new chats. */
    @Test
    public void aMessagesPageBackFromUnderAnotherPageStillListsNewChats() throws Exception {
        User me = chatUser("student", "xiaofang", "小芳");
        User teacher = chatUser("teacher", "sun", "孙老师");
        signIn(me);
        chatLogin();
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        FragmentManager fm = main.get().getSupportFragmentManager();
        RecentMessageFragment page = new RecentMessageFragment();
        main.get().addFragmentToStack(page);
        fm.executePendingTransactions();
        main.get().addFragmentToStack(new Fragment());
        fm.executePendingTransactions();
        assertTrue(fm.popBackStackImmediate());
        final ListView list = (ListView) page.getView().findViewById(R.id.list);
        assertEquals(0, chats(list).size());

        try (ChatPeer sun = new ChatPeer(teacher)) {
            sun.send(jid(me), "明天带尺子");
            waitForStored(1, jid(teacher));
        }
        // The main looper's clock stays put, so the page's own delayed reload (after its letter
        // load) does not run: the chat can show only through the page's receiver.
        long end = System.currentTimeMillis() + 10000;
        while (chats(list).size() != 1) {
            assertTrue("timed out waiting for the page to list the new chat", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void chatsKeptOnTheServerShowOnAPhoneWithoutMessages() throws Exception {
        User me = chatUser("teacher", "wu", "吴老师");
        User parent = chatUser("parent", "lima", "李妈妈");
        User colleague = chatUser("teacher", "zheng", "郑老师");
        try (ChatPeer otherPhone = new ChatPeer(me)) {
            otherPhone.send(jid(parent), "明天家长会");
            otherPhone.send(jid(colleague), "周三换课");
        }
        waitFor("the server to keep both messages", 10000, () -> {
            synchronized (Backend.store()) {
                return Backend.store().table("chat.messages").size() == 2;
            }
        });
        signIn(me);
        // Main signs in to chat and, with no stored messages, takes the last message of each chat
        // from the server.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        final ListView list = (ListView) main.get().findViewById(R.id.list);
        waitWithServices("the messages tab to list both chats", 20000, () -> chats(list).size() == 2);
    }

    @Test
    public void theJxtBuildCountsUnreadTestsApartFromTeacherFeeds() throws Exception {
        signIn(chatUser("student", "xiaojun", "小军"));
        String me = NativeUtils.getInstance(app()).getXmppAccountId();
        XmppDbTool db = XmppDbTool.getInstance(app());
        for (SysType type : Arrays.asList(SysType.JX_TEST, SysType.JX_TEACHER_FEED, SysType.JX_TEACHER_FEED)) {
            XmppMsg msg = new XmppMsg(StringUtils.getUUID(), me, null, null, null, type.name(), new Date(),
                    ChatModel.RECEIVE_TYPE, 1, 0, ChatModel.TYPE_TEXT);
            msg.setSys(1);
            msg.setSysType(type.getSysTypeValue());
            db.insertOutterMessage(msg);
        }
        CustomVersion build = Constants.SCHOOL_TYPE;
        Constants.SCHOOL_TYPE = CustomVersion.JXT;
        try {
            assertTrue(db.selectNotReadMessageCount(me));
            assertEquals(1, XmppMsgController.jxTestCounter.get());
            assertEquals(2, XmppMsgController.jxTeacherFeedCounter.get());
        } finally {
            Constants.SCHOOL_TYPE = build;
            XmppMsgController.jxTestCounter.set(0);
            XmppMsgController.jxTeacherFeedCounter.set(0);
        }
    }

    /** Waits for the messages tab to list exactly these chats (friend ids), in this order. */
    private static void waitForOrder(final ListView list, final String... friendIds) throws Exception {
        waitFor("the chats in the order " + java.util.Arrays.toString(friendIds), 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> ids = new ArrayList<String>();
                for (XmppMsg chat : chats(list))
                    ids.add(chat.getFriendid());
                return ids.equals(java.util.Arrays.asList(friendIds));
            }
        });
    }

    private void waitForStored(final int count, final String from) throws Exception {
        waitFor(count + " messages from " + from, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int n = 0;
                for (XmppMsg m : storedMessages()) {
                    if (from.equals(m.getFriendid()))
                        n++;
                }
                return n == count;
            }
        });
    }

    static List<XmppMsg> chats(ListView list) {
        List<XmppMsg> out = new ArrayList<XmppMsg>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof XmppMsg)
                out.add((XmppMsg) item);
        }
        return out;
    }

    static int positionOf(ListView list, XmppMsg chat) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == chat)
                return i;
        }
        throw new AssertionError("no row for the chat");
    }
}
