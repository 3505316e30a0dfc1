package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A message that cannot be sent (no network) is marked failed, in the chat and in the stored
 * messages, and a tap on its mark sends it again once the network is back.
 */
public class FailedMessageTest extends ChatTestBase {

    @Test
    public void messageSentWithoutNetworkFailsAndIsSentAgain() throws Exception {
        chatUser("teacher", "zhou", "周老师");
        User mother = chatUser("parent", "mama", "小明妈妈");
        signIn(backend.Backend.store().userByUsername("zhou"));
        chatLogin();
        Intent open = new Intent(app(), FleafChatView.class);
        open.putExtra("key_contact_id", mother.id);
        open.putExtra("key_contact_name", mother.name);
        final FleafChatView chat = Robolectric.buildActivity(FleafChatView.class, open).setup().get();

        setNetwork(false);
        ((EditText) chat.findViewById(R.id.widget_chat_input_msg_box)).setText("家长会改到周五");
        chat.findViewById(R.id.widget_chat_input_send_msg).performClick();
        waitWithServices("the message to be marked failed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<XmppMsg> sent = storedMessagesWith("家长会改到周五");
                return sent.size() == 1 && sent.get(0).getSendStatus() == 1;
            }
        });
        final XmppMsg shown = shownMessage(chat, "家长会改到周五");
        waitFor("the chat to show it failed", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getSendStatus() == 1;
            }
        });

        setNetwork(true);
        View failMark = rowOf(chat, shown).findViewById(R.id.item_chat_state_sending);
        assertEquals(View.VISIBLE, failMark.getVisibility());
        failMark.performClick();
        waitWithServices("the message to be sent again", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storedMessagesWith("家长会改到周五").get(0).getSendStatus() == -2;
            }
        });
        assertEquals(1, storedMessagesWith("家长会改到周五").size());
    }

    static XmppMsg shownMessage(FleafChatView chat, String text) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.view_chat_content_listview)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof XmppMsg && text.equals(((XmppMsg) item).getMessage()))
                return (XmppMsg) item;
        }
        throw new AssertionError("the chat does not show " + text);
    }

    /** The row the chat's list draws for msg. */
    static View rowOf(FleafChatView chat, XmppMsg msg) {
        ListView list = (ListView) chat.findViewById(R.id.view_chat_content_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == msg) {
                View row = adapter.getView(i, null, list);
                assertNotNull(row);
                return row;
            }
        }
        throw new AssertionError("no row for " + msg.getMessage());
    }
}
