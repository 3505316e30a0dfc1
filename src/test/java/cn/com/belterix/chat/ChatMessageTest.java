package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.view.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Chat with a contact: a text message typed by one signed-in user goes through the chat server
 * to the other, and shows in both users' chats and both users' stored messages; messages that come
 * while their chat is not open are posted as one notification with their count.
 */
public class ChatMessageTest extends ChatTestBase {

    @Test
    public void textMessageReachesTheOtherUserAndShowsInBothChats() throws Exception {
        final User li = chatUser("teacher", "li", "李老师");
        final User wang = chatUser("student", "wang", "王小明");

        // Li writes to Wang.
        signIn(li);
        chatLogin();
        ActivityController<FleafChatView> liChat = openChat(wang.id, wang.name);
        EditText box = (EditText) liChat.get().findViewById(R.id.widget_chat_input_msg_box);
        box.setText("明天带上作业本");
        liChat.get().findViewById(R.id.widget_chat_input_send_msg).performClick();
        waitWithServices("the server to take Li's message", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<XmppMsg> sent = storedMessagesWith("明天带上作业本");
                return sent.size() == 1 && sent.get(0).getSendStatus() == -2;
            }
        });
        XmppMsg sent = storedMessagesWith("明天带上作业本").get(0);
        assertEquals(1, sent.getType());
        assertEquals(jid(wang), sent.getFriendid());
        assertTrue(shownTexts(liChat.get()).contains("明天带上作业本"));
        liChat.pause().stop().destroy();

        // Wang signs in on the phone and gets it.
        XmppConnectTool.getInstance(app()).closeConnection();
        signIn(wang);
        chatLogin();
        waitFor("Li's message to reach Wang", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedMessagesWith("明天带上作业本").size() == 1;
            }
        });
        XmppMsg got = storedMessagesWith("明天带上作业本").get(0);
        assertEquals(0, got.getType());
        assertEquals(jid(li), got.getFriendid());
        assertEquals(sent.getUuid(), got.getUuid());
        ActivityController<FleafChatView> wangChat = openChat(jid(li), li.name);
        assertTrue(shownTexts(wangChat.get()).contains("明天带上作业本"));
    }

    @Test
    public void twoMessagesWhileTheChatIsClosedPostOneNotification() throws Exception {
        User me = chatUser("parent", "zhaoma", "赵妈妈");
        User teacher = chatUser("teacher", "qian", "钱老师");
        signIn(me);
        Robolectric.buildActivity(Main.class).setup();
        chatLogin();
        try (ChatPeer qian = new ChatPeer(teacher)) {
            qian.send(jid(me), "明天春游");
            qian.send(jid(me), "带上午饭");
            final ShadowNotificationManager notifications = shadowOf(
                    (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
            waitFor("a notification of both messages", 15000, () -> {
                Notification n = notifications.getNotification(1);
                return n != null && n.number == 2;
            });
            Notification n = notifications.getNotification(1);
            assertEquals("钱老师", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("带上午饭", n.extras.getString(Notification.EXTRA_TEXT));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Main.class.getName(), tap.getComponent().getClassName());
            assertEquals("CHAT", tap.getStringExtra("key_view_type"));
        }
    }

    private ActivityController<FleafChatView> openChat(String contactId, String name) throws Exception {
        Intent open = new Intent(app(), FleafChatView.class);
        open.putExtra("key_contact_id", contactId);
        open.putExtra("key_contact_name", name);
        final ActivityController<FleafChatView> chat = Robolectric.buildActivity(FleafChatView.class, open).setup();
        assertNotNull(chat.get().findViewById(R.id.view_chat_content_listview));
        return chat;
    }

    /** The texts of the messages the chat screen lists (waiting for its list to load). */
    static List<String> shownTexts(final FleafChatView chat) throws Exception {
        final List<String> texts = new ArrayList<String>();
        waitFor("the chat to list its messages", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                texts.clear();
                ListAdapter adapter = ((ListView) chat.findViewById(R.id.view_chat_content_listview)).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (item instanceof XmppMsg)
                        texts.add(((XmppMsg) item).getMessage());
                }
                return !texts.isEmpty();
            }
        });
        return texts;
    }
}
