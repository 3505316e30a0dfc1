package cn.com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.ContactsModule;
import backend.User;

import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.ForumDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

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
            ForumDTO forum = new ForumDTO();
            forum.setId(Long.parseLong(group.id));
            forum.setFieldId(3);
            forum.setName(group.name);
            forum.setTotal(3);
            Intent open = new Intent(app(), FleafChatView.class);
            open.putExtra("key_forum_dto", forum);
            FleafChatView chat = Robolectric.buildActivity(FleafChatView.class, open).setup().get();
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
}
