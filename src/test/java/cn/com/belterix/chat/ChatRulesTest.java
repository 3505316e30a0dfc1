package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.ChatModel;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The rules the chat rests on: how a group message is written and read back, a message the
 * server delivers twice is kept once, and a file message whose file is gone is marked failed.
 */
public class ChatRulesTest extends ChatTestBase {

    @Test
    public void groupMessagesCarryTheirGroupAndAreReadBack() throws Exception {
        chatUser("teacher", "gao", "高老师");
        signIn(backend.Backend.store().userByUsername("gao"));
        ChatUtils utils = new ChatUtils();
        XmppMsg out = new XmppMsg("u-1", utils.getAccountName(), "301", "五年级二班", utils.getGroupFriendId(),
                "今天放学早", new Date(), ChatModel.SEND_TYPE, 0, -1, ChatModel.TYPE_TEXT);
        String body = utils.buildMessage(out);
        assertEquals(true, body.endsWith("[$#301[#$#]五年级二班#$]true"));

        Message in = new Message();
        in.setFrom(utils.getGroupFriendId() + "/relay");
        in.setBody(body);
        XmppMsg read = utils.parseMessage(in, "u-1", "2024-05-01 08:00:00.000");
        assertEquals("301", read.getGroupId());
        assertEquals("五年级二班", read.getGroupName());
        assertEquals("今天放学早", read.getMessage());
        assertEquals(utils.getGroupFriendId(), read.getFriendid());
        assertEquals("高老师", read.getUserName());
        assertEquals(ChatModel.RECEIVE_TYPE, read.getType());

        assertEquals("42", utils.trimFriendId("42@xmpp-server.example"));
        assertEquals("42@" + utils.getAccountName().split("@")[1], utils.buildFriendAccount("42"));
        assertNull(utils.buildFriendAccount(null));
    }

    @Test
    public void aMessageDeliveredTwiceIsKeptOnce() throws Exception {
        User me = chatUser("student", "ding", "丁丁");
        User friend = chatUser("student", "mao", "毛毛");
        signIn(me);
        chatLogin();
        try (ChatPeer peer = new ChatPeer(friend)) {
            String id = peer.send(jid(me), "借我一支笔");
            peer.sendAgain(jid(me), id, "借我一支笔");
            peer.send(jid(me), "谢谢");
            waitFor("the last message", 10000, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return storedMessagesWith("谢谢").size() == 1;
                }
            });
        }
        assertEquals(1, storedMessagesWith("借我一支笔").size());
    }

    @Test
    public void aFileThatIsGoneBeforeItIsSentMarksItsMessageFailed() throws Exception {
        User me = chatUser("teacher", "ma", "马老师");
        final User other = chatUser("parent", "pa", "家长");
        signIn(me);
        chatLogin();
        File gone = new File(app().getFilesDir(), "gone.doc");
        XmppMsg msg = new XmppMsg("file-1", new ChatUtils().getAccountName(), null, null, jid(other),
                null, new Date(), ChatModel.SEND_TYPE, 0, -1, ChatModel.TYPE_FILE);
        msg.setLocalPath(gone.getPath());
        msg.setName(gone.getName());
        cn.com.belterix.chat.db.XmppDbTool.getInstance(app()).insertInnerMessage(msg);
        app().getMessageManager().sendMessage(msg);
        waitWithServices("the message to be marked failed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                XmppMsg stored = storedMessage("file-1");
                return stored != null && stored.getSendStatus() == 1;
            }
        });
        assertEquals(-1, storedMessage("file-1").getProgress());
    }
}
