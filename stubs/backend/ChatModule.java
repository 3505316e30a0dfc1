/*
 * Backend stand-in for running and testing the app here (not the product's server): the chat
 * module of the app's backend. Chat messages themselves go through the chat server (ChatServer,
 * prosody on loopback); this module gives each user the chat account the app signs in with,
 * relays group messages, keeps the chat history the server reports and answers the chat calls
 * the app makes over HTTP, done for real on Backend.store().
 *
 * Starting the chat server (tests, the start command), after the backend is started:
 *     ChatModule.startChatServer(backend);   // prosody, accounts for every user, group relay
 * The app then finds it through clover.xmpp.host / clover.xmpp.port. chatAccount(user) makes a
 * user's account at once (a background task does it for every user of the store anyway).
 *
 * Accounts: user id @ ChatServer.DOMAIN, with the app's chat password (ChatServer.PASSWORD).
 * Groups: the app sends a group message to groupnull@iphone-feedback with "[$#{groupId}[#$#]
 * {name}#$]true" after its JSON; the relay (signed in as that account) sends it on, from that
 * account, to every other member of the group (ContactsModule's forums; groupId "{forumId}" or
 * "{forumId}:{fieldId}").
 *
 * Routes:
 *   POST chatserver/record              (from the chat server) id, from, to, body, time (ms):
 *                                       one chat message, kept in the history
 *   Under services/lexin:
 *   POST resource/user/{uid}/upload     (files) [duration] -> XmppDto {resourceList:[XmppBean
 *                                       {t, source, thumb, name, length, size}]}: a picture,
 *                                       voice or file of a chat, served at vfs/chat/{id}
 *   GET  im/{uid}/synchronizationChatRecord  minMesId, maxMesId, mesCount -> ChatListResult
 *                                       {success, list:[ChatBean], thisSyncTime}: the messages
 *                                       of that chat from the oldest of the two on
 *   GET  im/{uid}/conversation/list     -> ChatListResult: the last message of each chat of uid
 *   POST im/{uid}/{type}/{toId}/seven/history  [syncTime] -> ChatListResult: the last seven
 *                                       days of the chat with toId (type "friend") or of the
 *                                       group toId (type "group"), after syncTime (ms) if given
 *   POST u/{uid}/chatTop/save           chatType, chatTypeId [chatTypeFieldId] -> TopNewsResult
 *                                       {success, chatTopId}: pins a chat
 *   POST u/{uid}/chatTop/{id}/remove    -> {success}: unpins it
 *   GET  phrase/{uid}/list              -> PhraseModel {success, list:[{id, msg}]}: the user's
 *                                       common phrases (CommonsActivity), oldest first
 *   POST phrase/{uid}/save              msg [id] -> {success}: adds one, or changes phrase id
 *   GET  phrase/{uid}/remove            ids -> {success}: removes the phrases of those ids
 * ChatBean: {id, msg_id, fid (sender id), tid (the other: user id, or the group account), msg
 * (the message as sent), name (sender's name), scrq (seconds)}.
 */
package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatModule implements Module {

    static final String MESSAGES = "chat.messages";
    static final String TOPS = "chat.tops";
    static final String PHRASES = "chat.phrases";

    static final String GROUP_JID = ChatServer.GROUP_USER + "@" + ChatServer.GROUP_DOMAIN;
    private static final Pattern GROUP_MARK = Pattern.compile("\\[\\$#(.*?)\\[#\\$#\\](.*?)#\\$\\]true");
    private static final long SEVEN_DAYS = 7L * 24 * 3600 * 1000;

    /** One chat message the server passed on. */
    public static class Record {
        public String id;
        public String from;     // sender's user id
        public String to;       // the other's user id, or null for a group message
        public String groupId;  // the app's group id, or null
        public String body;
        public long time;
        long seq;
    }

    /** A chat pinned to the top. */
    public static class Top {
        public String id;
        public String uid;
        public String chatType;
        public String chatTypeId;
        public String fieldId;
    }

    private static XMPPConnection relay;
    private static Thread accountSync;

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.post("/chatserver/record", this::record);
        b.post(api + "/resource/user/{uid}/upload", this::upload);
        b.get(api + "/im/{uid}/synchronizationChatRecord", this::syncRecord);
        b.get(api + "/im/{uid}/conversation/list", this::conversations);
        b.any(api + "/im/{uid}/{type}/{toId}/seven/history", this::sevenDays);
        b.post(api + "/u/{uid}/chatTop/save", this::pin);
        b.post(api + "/u/{uid}/chatTop/{id}/remove", this::unpin);
        b.get(api + "/phrase/{uid}/list", this::phrases);
        b.post(api + "/phrase/{uid}/save", this::savePhrase);
        b.get(api + "/phrase/{uid}/remove", this::removePhrases);
    }

    // ---------------------------------------------------------------- chat server

    /**
     * Starts the chat server for this backend (once per process): prosody, the account of every
     * user of the store (now and as users come), and the group relay.
     */
    public static synchronized ChatServer startChatServer(Backend backend) throws IOException {
        ChatServer server = ChatServer.start(backend.baseUrl());
        syncAccounts(server);
        if (accountSync == null) {
            accountSync = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted()) {
                    ChatServer s = ChatServer.running();
                    if (s != null) {
                        try {
                            syncAccounts(s);
                        } catch (IOException e) {
                            System.err.println("chat accounts: " + e.getMessage());
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "chat-accounts");
            accountSync.setDaemon(true);
            accountSync.start();
        }
        startRelay(server);
        return server;
    }

    private static void syncAccounts(ChatServer server) throws IOException {
        List<User> users;
        synchronized (Backend.store()) {
            users = new ArrayList<User>(Backend.store().users());
        }
        for (User u : users) {
            if (!server.isRegistered(u.id))
                server.register(u.id);
        }
    }

    /** Makes the chat account of user now (the chat server must be running). */
    public static void chatAccount(User user) throws IOException {
        ChatServer server = ChatServer.running();
        if (server == null)
            throw new IllegalStateException("the chat server is not running");
        server.register(user.id);
    }

    private static void startRelay(ChatServer server) throws IOException {
        if (relay != null && relay.isConnected() && relay.isAuthenticated())
            return;
        ConnectionConfiguration config = new ConnectionConfiguration(server.host(), server.port(),
                ChatServer.GROUP_DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        config.setReconnectionAllowed(true);
        XMPPConnection con = new XMPPConnection(config);
        try {
            con.connect();
            con.login(ChatServer.GROUP_USER, ChatServer.PASSWORD, "relay");
        } catch (XMPPException e) {
            throw new IOException("group relay: " + e.getMessage(), e);
        }
        con.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                relayGroupMessage((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        con.sendPacket(new Presence(Presence.Type.available));
        relay = con;
    }

    /** Sends a group message on to the other members of its group. */
    static void relayGroupMessage(Message msg) {
        String body = msg.getBody();
        if (body == null || msg.getFrom() == null)
            return;
        Matcher m = GROUP_MARK.matcher(body);
        if (!m.find())
            return;
        String sender = node(msg.getFrom());
        String forumId = m.group(1).split(":")[0];
        ContactsModule.Forum forum = ContactsModule.group(forumId);
        if (forum == null)
            return;
        List<String> members;
        synchronized (Backend.store()) {
            members = new ArrayList<String>(forum.members);
        }
        if (!members.contains(sender))
            return;
        String id = messageId(msg);
        for (String uid : members) {
            if (uid.equals(sender))
                continue;
            Message out = new Message(uid + "@" + ChatServer.DOMAIN, Message.Type.chat);
            out.setBody(body);
            if (id != null)
                out.setProperty("id", id);
            XMPPConnection con = relay;
            if (con != null && con.isConnected())
                con.sendPacket(out);
        }
    }

    /** The app's id of a message: the server's "cb" mark, or the "id" property. */
    private static String messageId(Message msg) {
        for (PacketExtension ext : msg.getExtensions()) {
            if ("cb".equals(ext.getElementName()))
                return ext.getNamespace();
        }
        Object id = msg.getProperty("id");
        return id == null ? null : id.toString();
    }

    private static String node(String jid) {
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    // ---------------------------------------------------------------- history

    private static Map<String, Record> messages() {
        return Backend.store().table(MESSAGES);
    }

    private void record(Call call) throws IOException {
        String from = call.param("from");
        String to = call.param("to");
        String body = call.param("body");
        String id = call.param("id");
        if (from == null || to == null || body == null || id == null) {
            call.json(400, Backend.fail("from, to, body and id are needed"));
            return;
        }
        // A group message is kept once, as the sender sent it to the group account.
        if (from.startsWith(GROUP_JID)) {
            call.json(Backend.ok());
            return;
        }
        Record r = new Record();
        r.id = id;
        r.from = node(from);
        r.body = body;
        r.time = call.longParam("time", System.currentTimeMillis());
        Matcher m = GROUP_MARK.matcher(body);
        if (to.startsWith(GROUP_JID) && m.find()) {
            r.groupId = m.group(1);
        } else {
            r.to = node(to);
        }
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Record> table = messages();
            if (!table.containsKey(id)) {
                r.seq = table.size();
                table.put(id, r);
            }
        }
        call.json(Backend.ok());
    }

    /** Whether uid took part in r: sent it, got it, or is in its group. */
    private static boolean sees(String uid, Record r) {
        if (uid.equals(r.from) || uid.equals(r.to))
            return true;
        if (r.groupId != null) {
            ContactsModule.Forum f = ContactsModule.group(r.groupId.split(":")[0]);
            return f != null && f.members.contains(uid);
        }
        return false;
    }

    /** The key of the chat r belongs to, as uid sees it: "g:{groupId}" or "f:{other user}". */
    private static String chatKey(String uid, Record r) {
        if (r.groupId != null)
            return "g:" + r.groupId;
        return "f:" + (uid.equals(r.from) ? r.to : r.from);
    }

    private static Map<String, Object> bean(Record r) {
        User sender = Backend.store().user(r.from);
        return Backend.map(
                "id", r.seq + 1,
                "msg_id", r.id,
                "fid", parseLong(r.from),
                "tid", r.groupId != null ? GROUP_JID : r.to,
                "msg", r.body,
                "name", sender == null ? r.from : sender.name,
                "scrq", r.time / 1000);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> chatList(List<Record> records) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Record r : records)
            list.add(bean(r));
        Map<String, Object> answer = Backend.ok();
        answer.put("list", list);
        answer.put("thisSyncTime", System.currentTimeMillis());
        return answer;
    }

    private static List<Record> visibleTo(String uid) {
        List<Record> out = new ArrayList<Record>();
        synchronized (Backend.store()) {
            for (Record r : messages().values()) {
                if (sees(uid, r))
                    out.add(r);
            }
        }
        return out;
    }

    private void syncRecord(Call call) throws IOException {
        String uid = call.pathParam("uid");
        Record from = null;
        synchronized (Backend.store()) {
            Map<String, Record> table = messages();
            Record min = table.get(call.param("minMesId", ""));
            Record max = table.get(call.param("maxMesId", ""));
            from = min != null ? min : max;
        }
        List<Record> out = new ArrayList<Record>();
        if (from != null && sees(uid, from)) {
            String key = chatKey(uid, from);
            for (Record r : visibleTo(uid)) {
                if (r.time >= from.time && key.equals(chatKey(uid, r)))
                    out.add(r);
            }
        }
        call.json(chatList(out));
    }

    private void conversations(Call call) throws IOException {
        String uid = call.pathParam("uid");
        Map<String, Record> last = new LinkedHashMap<String, Record>();
        for (Record r : visibleTo(uid))
            last.put(chatKey(uid, r), r);
        List<Record> out = new ArrayList<Record>(last.values());
        Collections.sort(out, (a, b) -> Long.compare(b.time, a.time));
        call.json(chatList(out));
    }

    private void sevenDays(Call call) throws IOException {
        String uid = call.pathParam("uid");
        String type = call.pathParam("type");
        String toId = call.pathParam("toId");
        long since = Math.max(System.currentTimeMillis() - SEVEN_DAYS, call.longParam("syncTime", 0));
        String key = "group".equals(type) ? "g:" + toId : "f:" + node(toId);
        List<Record> out = new ArrayList<Record>();
        for (Record r : visibleTo(uid)) {
            if (r.time > since && key.equals(chatKey(uid, r)))
                out.add(r);
        }
        call.json(chatList(out));
    }

    // ---------------------------------------------------------------- files

    private void upload(Call call) throws IOException {
        String uid = call.pathParam("uid");
        Store s = Backend.store();
        if (s.user(uid) == null) {
            call.json(Backend.fail("no such user"));
            return;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Call.Part part : call.files()) {
            String id = s.nextId();
            String type = part.contentType == null ? "application/octet-stream" : part.contentType;
            s.putFile("chat/" + id, part.data, type);
            String url = call.baseUrl() + "vfs/chat/" + id;
            String name = fileName(part);
            int t = type.startsWith("image/") || isPicture(name) ? 1 : isVoice(name) ? 2 : 3;
            Map<String, Object> bean = Backend.map("t", t, "source", url, "name", name,
                    "size", part.data.length);
            if (t == 1)
                bean.put("thumb", url);
            long duration = call.longParam("duration", 0);
            bean.put("length", duration > 0 ? duration : (long) part.data.length);
            list.add(bean);
        }
        if (list.isEmpty()) {
            call.json(Backend.fail("no file"));
            return;
        }
        call.json(Backend.map("resourceList", list));
    }

    private static String fileName(Call.Part part) {
        String name = part.fileName != null && part.fileName.length() > 0 ? part.fileName : part.name;
        int slash = name.lastIndexOf('/');
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private static boolean isPicture(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
                || n.endsWith(".webp");
    }

    private static boolean isVoice(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        return n.endsWith(".amr") || n.endsWith(".aac") || n.endsWith(".m4a") || n.endsWith(".mp3")
                || n.endsWith(".3gp");
    }

    // ---------------------------------------------------------------- pinned chats

    private static Map<String, Top> tops() {
        return Backend.store().table(TOPS);
    }

    private void pin(Call call) throws IOException {
        String uid = call.pathParam("uid");
        String type = call.param("chatType");
        String target = call.param("chatTypeId");
        if (type == null || target == null) {
            call.json(Backend.fail("chatType and chatTypeId are needed"));
            return;
        }
        Store s = Backend.store();
        Top top;
        synchronized (s) {
            top = null;
            for (Top t : tops().values()) {
                if (t.uid.equals(uid) && t.chatType.equals(type) && t.chatTypeId.equals(target))
                    top = t;
            }
            if (top == null) {
                top = new Top();
                top.id = s.nextId();
                top.uid = uid;
                top.chatType = type;
                top.chatTypeId = target;
                top.fieldId = call.param("chatTypeFieldId");
                tops().put(top.id, top);
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("chatTopId", parseLong(top.id));
        call.json(answer);
    }

    private void unpin(Call call) throws IOException {
        String uid = call.pathParam("uid");
        String id = call.pathParam("id");
        synchronized (Backend.store()) {
            Top top = tops().get(id);
            if (top == null || !top.uid.equals(uid)) {
                call.json(Backend.fail("没有置顶"));
                return;
            }
            tops().remove(id);
        }
        call.json(Backend.ok());
    }

    /** The chats uid pinned: "chatType:chatTypeId", e.g. "friend:10002". */
    public static List<String> pinned(String uid) {
        List<String> out = new ArrayList<String>();
        synchronized (Backend.store()) {
            for (Top t : tops().values()) {
                if (t.uid.equals(uid))
                    out.add(t.chatType + ":" + t.chatTypeId);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- common phrases

    /** A common phrase of a user. */
    public static class Phrase {
        public String id;
        public String uid;
        public String msg;
    }

    private static Map<String, Phrase> phraseTable() {
        return Backend.store().table(PHRASES);
    }

    private void phrases(Call call) throws IOException {
        String uid = call.pathParam("uid");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (Backend.store()) {
            for (Phrase p : phraseTable().values()) {
                if (p.uid.equals(uid))
                    list.add(Backend.map("id", p.id, "msg", p.msg));
            }
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", list);
        call.json(answer);
    }

    private void savePhrase(Call call) throws IOException {
        String uid = call.pathParam("uid");
        String msg = call.param("msg");
        if (msg == null || msg.trim().isEmpty()) {
            call.json(Backend.fail("常用语不能为空"));
            return;
        }
        String id = call.param("id");
        Store s = Backend.store();
        synchronized (s) {
            if (id != null && !id.isEmpty()) {
                Phrase p = phraseTable().get(id);
                if (p == null || !p.uid.equals(uid)) {
                    call.json(Backend.fail("常用语不存在"));
                    return;
                }
                p.msg = msg;
            } else {
                Phrase p = new Phrase();
                p.id = s.nextId();
                p.uid = uid;
                p.msg = msg;
                phraseTable().put(p.id, p);
            }
        }
        call.json(Backend.ok());
    }

    private void removePhrases(Call call) throws IOException {
        String uid = call.pathParam("uid");
        String ids = call.param("ids", "");
        synchronized (Backend.store()) {
            for (String id : ids.split(",")) {
                Phrase p = phraseTable().get(id.trim());
                if (p != null && p.uid.equals(uid))
                    phraseTable().remove(p.id);
            }
        }
        call.json(Backend.ok());
    }
}
