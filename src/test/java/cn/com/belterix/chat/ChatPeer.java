package cn.com.belterix.chat;

import backend.ChatServer;
import backend.User;

import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another user's phone in a chat test: signed in to the chat server as that user, it sends chat
 * messages as the app writes them (the message's JSON, XmppBean, with its "id") and keeps the
 * messages it gets.
 */
class ChatPeer implements AutoCloseable {

    final User user;
    private final XMPPConnection con;
    final List<Message> received = new CopyOnWriteArrayList<Message>();

    ChatPeer(User user) throws Exception {
        this.user = user;
        ChatServer server = ChatServer.running();
        ConnectionConfiguration config = new ConnectionConfiguration(server.host(), server.port(), ChatServer.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        con = new XMPPConnection(config);
        con.connect();
        con.login(user.id, ChatServer.PASSWORD, "peer");
        con.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message m = (Message) packet;
                if (m.getBody() != null)
                    received.add(m);
            }
        }, new PacketTypeFilter(Message.class));
        con.sendPacket(new Presence(Presence.Type.available));
    }

    /** Sends a text to someone, as the app does; answers the message's id. */
    String send(String toJid, String text) {
        XmppBean bean = new XmppBean(0, 0, text, null, null, null, user.name, 0, 0, 0, null);
        String id = UUID.randomUUID().toString();
        Message m = new Message(toJid, Message.Type.chat);
        m.setBody(new XmppBeanBuilder().parse(bean));
        m.setProperty("id", id);
        m.setProperty("type", 0);
        con.sendPacket(m);
        return id;
    }

    /** Sends a message again with the id it had (as a server may deliver one twice). */
    void sendAgain(String toJid, String id, String text) {
        XmppBean bean = new XmppBean(0, 0, text, null, null, null, user.name, 0, 0, 0, null);
        Message m = new Message(toJid, Message.Type.chat);
        m.setBody(new XmppBeanBuilder().parse(bean));
        m.setProperty("id", id);
        m.setProperty("type", 0);
        con.sendPacket(m);
    }

    /** Sends a text to a group, as the app does: to the group service, the group named after it. */
    String sendToGroup(String groupId, String groupName, String text) {
        XmppBean bean = new XmppBean(0, 0, text, null, null, null, user.name, 0, 0, 0, null);
        String id = UUID.randomUUID().toString();
        Message m = new Message(ChatServer.GROUP_USER + "@" + ChatServer.GROUP_DOMAIN, Message.Type.chat);
        m.setBody(new XmppBeanBuilder().parse(bean) + "[$#" + groupId + "[#$#]" + groupName + "#$]true");
        m.setProperty("id", id);
        m.setProperty("type", 0);
        con.sendPacket(m);
        return id;
    }

    /** The texts (XmppBean msg) of the messages received. */
    List<String> texts() {
        List<String> out = new java.util.ArrayList<String>();
        for (Message m : received) {
            String body = m.getBody();
            int mark = body.indexOf("[$#");
            XmppBean bean = new XmppBeanBuilder().build(mark >= 0 ? body.substring(0, mark) : body);
            out.add(bean.getMsg());
        }
        return out;
    }

    @Override
    public void close() {
        con.disconnect();
    }
}
