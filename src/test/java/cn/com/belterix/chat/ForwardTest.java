package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Forwarding: a message of one chat, forwarded from its menu to another of the user's chats, is
 * sent there as a new message of the user's.
 */
public class ForwardTest extends ChatTestBase {

    @Test
    public void messageForwardedToARecentChatReachesThatContact() throws Exception {
        User me = chatUser("teacher", "he", "何老师");
        User colleague = chatUser("teacher", "lu", "陆老师");
        User parent = chatUser("parent", "zhangma", "张妈妈");
        signIn(me);
        chatLogin();
        try (final ChatPeer lu = new ChatPeer(colleague); ChatPeer zhang = new ChatPeer(parent)) {
            zhang.send(jid(me), "孩子今天发烧请假");
            lu.send(jid(me), "下午的课我来代");
            waitFor("both messages", 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return storedMessages().size() == 2;
                }
            });
            XmppMsg leave = storedMessagesWith("孩子今天发烧请假").get(0);

            Intent forward = new Intent(app(), ForwardViewActivity.class);
            forward.putExtra("ForwardContent", leave);
            ForwardViewActivity screen = Robolectric.buildActivity(ForwardViewActivity.class, forward).setup().get();
            ListView recent = (ListView) screen.findViewById(R.id.forward_recent_list);
            ListAdapter chats = recent.getAdapter();
            int row = -1;
            for (int i = 0; i < chats.getCount(); i++) {
                if (jid(colleague).equals(((XmppMsg) chats.getItem(i)).getFriendid()))
                    row = i;
            }
            assertTrue("the colleague's chat is listed", row >= 0);
            recent.performItemClick(null, row, row);
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.dialog_button_positive).performClick();
            assertTrue(screen.isFinishing());

            waitWithServices("the colleague to get the forwarded message", 20000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return lu.texts().contains("孩子今天发烧请假");
                }
            });
        }
        XmppMsg sent = null;
        for (XmppMsg m : storedMessagesWith("孩子今天发烧请假")) {
            if (m.getType() == 1)
                sent = m;
        }
        assertEquals(jid(colleague), sent.getFriendid());
    }
}
