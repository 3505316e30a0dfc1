/*
 * Backend stand-in for running and testing the app here (not the product's server): the mail of
 * the services' lexue server (see ServicesLexue), done for real on Backend.store(). A mail is
 * kept once; each user has it in a folder of theirs (inbox, sendbox, draftbox, garbage), with
 * their read and star marks. Receivers are users (ids); attachments are kept in the store's files
 * ("mail/<attachment id>").
 *
 * Routes (each under /lexueserver and /cloudlexueserver; the user is the one of the token):
 *   mail/statAllEmails.do               -> [{folder, unread, total}] of inbox, groupbox, draftbox
 *   mail/{box}/queryMailList.do         page [unread, attachment, urgent, attachName, fsearch,
 *                                       sender, receiver] -> {mailList:[MailInfo]} newest first,
 *                                       20 a page; box inbox, groupbox, star (starred mails of
 *                                       every folder but garbage), sendbox, draftbox, garbage
 *   mail/view.do                        id (the mail in the user's folder) | mailId -> MailInfo
 *                                       with message and attachmentList; marks it read
 *   mail/sendMail.do                    receiver (user ids, comma separated), subject, message,
 *                                       status (1 send, 0 draft), [id: the draft sent or saved
 *                                       again], [attachment: ids of attachments to send again],
 *                                       files "attach" -> {success, msg, id}; a mail sent lands in
 *                                       each receiver's inbox and in the sender's sendbox
 *   mail/star.do                        ids, isCancel -> {success}
 *   mail/updateMailReadInfo.do          ids, readed -> {success}
 *   mail/updateMail2Delete.do           ids -> to the garbage folder
 *   mail/delete.do                      ids -> gone from the user's folders
 *   mail/sendReceipt.do                 mailFolderId, isSend -> {success}
 *   mail/attachment/{id}                an attachment's bytes
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServicesMail implements Module {

    static final String MAILS = "services.mails";
    static final String ENTRIES = "services.mailEntries";
    static final int PAGE = 20;

    public static final String INBOX = "inbox";
    public static final String SENDBOX = "sendbox";
    public static final String DRAFTBOX = "draftbox";
    public static final String GARBAGE = "garbage";

    /** A mail as written. */
    public static class Mail {
        public String mailId;
        public String senderUid;
        public List<String> receivers = new ArrayList<String>();
        public String subject;
        public String message;
        public String sendDate;
        public long time;
        public int urgent;
        public List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
    }

    /** A mail in a user's folder. */
    public static class Entry {
        public String id;
        public String uid;
        public String mailId;
        public String folder;
        public int readed;
        public int star;
        public boolean receipt;
    }

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        for (String ctx : ServicesLexue.CONTEXTS) {
            String m = ctx + "/mail";
            b.any(m + "/statAllEmails.do", this::stat);
            b.any(m + "/{box}/queryMailList.do", this::list);
            b.any(m + "/view.do", this::view);
            b.any(m + "/sendMail.do", this::send);
            b.any(m + "/star.do", this::star);
            b.any(m + "/updateMailReadInfo.do", this::read);
            b.any(m + "/updateMail2Delete.do", this::toGarbage);
            b.any(m + "/delete.do", this::delete);
            b.any(m + "/sendReceipt.do", this::receipt);
            b.get(m + "/attachment/{id}", this::attachment);
        }
    }

    static Map<String, Mail> mails() {
        return Backend.store().table(MAILS);
    }

    static Map<String, Entry> entries() {
        return Backend.store().table(ENTRIES);
    }

    /** The mails in a user's folder (Entry), newest first. */
    public static List<Entry> folder(String uid, String folder) {
        Store s = Backend.store();
        synchronized (s) {
            List<Entry> list = new ArrayList<Entry>();
            for (Entry e : entries().values()) {
                if (e.uid.equals(uid) && e.folder.equals(folder)) {
                    list.add(e);
                }
            }
            sortNewestFirst(list);
            return list;
        }
    }

    public static Mail mail(String mailId) {
        Store s = Backend.store();
        synchronized (s) {
            return mailId == null ? null : mails().get(mailId);
        }
    }

    /** Sends a mail from sender to receivers (user ids) now, attachments as name -> bytes pairs. */
    public static Mail sendMail(String senderUid, List<String> receivers, String subject, String message,
            Object... attachments) {
        Store s = Backend.store();
        synchronized (s) {
            Mail m = newMail(senderUid, subject, message);
            m.receivers.addAll(receivers);
            for (int i = 0; i + 1 < attachments.length; i += 2) {
                addAttachment(m, (String) attachments[i], (byte[]) attachments[i + 1], null);
            }
            deliver(m, null);
            return m;
        }
    }

    private static void sortNewestFirst(List<Entry> list) {
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                Mail ma = mails().get(a.mailId);
                Mail mb = mails().get(b.mailId);
                int c = Long.compare(mb == null ? 0 : mb.time, ma == null ? 0 : ma.time);
                return c != 0 ? c : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
    }

    private static Mail newMail(String senderUid, String subject, String message) {
        Store s = Backend.store();
        Mail m = new Mail();
        m.mailId = s.nextId();
        m.senderUid = senderUid;
        m.subject = subject;
        m.message = message;
        m.time = System.currentTimeMillis();
        m.sendDate = ServicesModule.now();
        mails().put(m.mailId, m);
        return m;
    }

    private static Map<String, Object> addAttachment(Mail m, String name, byte[] data, String type) {
        Store s = Backend.store();
        String id = s.nextId();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        Map<String, Object> a = Backend.map("id", id, "fileName", name,
                "fileType", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT),
                "fileSize", (long) data.length);
        s.putFile("mail/" + id, data, type);
        m.attachments.add(a);
        return a;
    }

    private static Entry newEntry(String uid, String mailId, String folder, int readed) {
        Entry e = new Entry();
        e.id = Backend.store().nextId();
        e.uid = uid;
        e.mailId = mailId;
        e.folder = folder;
        e.readed = readed;
        entries().put(e.id, e);
        return e;
    }

    /** Puts a sent mail in the sender's sendbox (or the draft entry) and each receiver's inbox. */
    private static void deliver(Mail m, Entry draft) {
        if (draft != null) {
            draft.folder = SENDBOX;
            draft.mailId = m.mailId;
            draft.readed = 1;
        } else {
            newEntry(m.senderUid, m.mailId, SENDBOX, 1);
        }
        for (String uid : m.receivers) {
            newEntry(uid, m.mailId, INBOX, 0);
        }
    }

    private Entry own(User u, String id) {
        Entry e = id == null ? null : entries().get(id.trim());
        return e != null && e.uid.equals(u.id) ? e : null;
    }

    private static List<String> ids(String csv) {
        List<String> list = new ArrayList<String>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        return list;
    }

    private Map<String, Object> json(Call call, Entry e, boolean detail) {
        Mail m = mails().get(e.mailId);
        User sender = store.user(m.senderUid);
        List<Map<String, Object>> receivers = new ArrayList<Map<String, Object>>();
        for (String uid : m.receivers) {
            User r = store.user(uid);
            receivers.add(Backend.map("id", uid, "receiverName", r == null ? uid : r.name));
        }
        Map<String, Object> j = Backend.map("id", e.id, "mailId", m.mailId, "folder", e.folder,
                "subject", m.subject, "sender", m.senderUid, "senderName", sender == null ? "" : sender.name,
                "receiverList", receivers, "sendDate", m.sendDate, "readed", e.readed, "star", e.star,
                "urgent", m.urgent, "attachmentCount", m.attachments.size());
        if (detail) {
            j.put("message", m.message);
            List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
            String ctx = ServicesLexue.cloud(call) ? "cloudlexueserver" : "lexueserver";
            for (Map<String, Object> a : m.attachments) {
                Map<String, Object> f = Backend.map();
                f.putAll(a);
                f.put("uri", call.baseUrl() + ctx + "/mail/attachment/" + a.get("id"));
                files.add(f);
            }
            j.put("attachmentList", files);
        }
        return j;
    }

    // ---------------------------------------------------------------- routes

    private void stat(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String folder : new String[]{INBOX, "groupbox", DRAFTBOX}) {
                int unread = 0;
                int total = 0;
                for (Entry e : entries().values()) {
                    if (e.uid.equals(u.id) && e.folder.equals(folder)) {
                        total++;
                        if (e.readed == 0) {
                            unread++;
                        }
                    }
                }
                list.add(Backend.map("folder", folder, "unread", unread, "total", total));
            }
            call.json(list);
        }
    }

    private void list(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        String box = call.pathParam("box").trim();
        int page = Math.max(1, call.intParam("page", 1));
        boolean unread = "true".equals(call.param("unread"));
        boolean attachment = "true".equals(call.param("attachment"));
        boolean urgent = "true".equals(call.param("urgent"));
        String attachName = call.param("attachName");
        String fsearch = call.param("fsearch");
        String sender = call.param("sender");
        String receiver = call.param("receiver");
        synchronized (store) {
            List<Entry> list = new ArrayList<Entry>();
            for (Entry e : entries().values()) {
                if (!e.uid.equals(u.id)) {
                    continue;
                }
                boolean inBox = "star".equals(box) ? e.star == 1 && !GARBAGE.equals(e.folder) : e.folder.equals(box);
                if (!inBox) {
                    continue;
                }
                Mail m = mails().get(e.mailId);
                if (unread && e.readed != 0 || attachment && m.attachments.isEmpty() || urgent && m.urgent != 1) {
                    continue;
                }
                if (attachName != null && !hasAttachmentNamed(m, attachName)) {
                    continue;
                }
                if (fsearch != null && !(contains(m.subject, fsearch) || contains(m.message, fsearch))) {
                    continue;
                }
                if (sender != null && !matchesUser(m.senderUid, sender)) {
                    continue;
                }
                if (receiver != null && !anyMatches(m.receivers, receiver)) {
                    continue;
                }
                list.add(e);
            }
            sortNewestFirst(list);
            int from = Math.min(list.size(), (page - 1) * PAGE);
            int to = Math.min(list.size(), from + PAGE);
            List<Map<String, Object>> mails = new ArrayList<Map<String, Object>>();
            for (Entry e : list.subList(from, to)) {
                mails.add(json(call, e, false));
            }
            call.json(Backend.map("mailList", mails));
        }
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    private static boolean hasAttachmentNamed(Mail m, String name) {
        for (Map<String, Object> a : m.attachments) {
            if (String.valueOf(a.get("fileName")).contains(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesUser(String uid, String query) {
        User x = store.user(uid);
        return uid.equals(query) || x != null && x.name != null && x.name.contains(query);
    }

    private boolean anyMatches(List<String> uids, String query) {
        for (String uid : uids) {
            if (matchesUser(uid, query)) {
                return true;
            }
        }
        return false;
    }

    private void view(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            Entry e = own(u, call.param("id"));
            String mailId = call.param("mailId");
            if (e == null && mailId != null) {
                for (Entry x : entries().values()) {
                    if (x.uid.equals(u.id) && x.mailId.equals(mailId)) {
                        e = x;
                    }
                }
            }
            if (e == null) {
                call.json(Backend.fail("邮件不存在"));
                return;
            }
            e.readed = 1;
            call.json(json(call, e, true));
        }
    }

    private void send(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        boolean draft = "0".equals(call.param("status"));
        List<String> receivers = ids(call.param("receiver"));
        String subject = call.param("subject", "");
        synchronized (store) {
            for (String uid : receivers) {
                if (store.user(uid) == null) {
                    call.json(Backend.fail("收件人不存在"));
                    return;
                }
            }
            if (!draft && receivers.isEmpty()) {
                call.json(Backend.fail("请选择收件人"));
                return;
            }
            if (!draft && subject.trim().isEmpty()) {
                call.json(Backend.fail("请填写主题"));
                return;
            }
            Entry old = null;
            String draftId = call.param("id");
            if (draftId != null) {
                old = own(u, draftId);
                if (old == null || !DRAFTBOX.equals(old.folder)) {
                    call.json(Backend.fail("草稿不存在"));
                    return;
                }
            }
            Mail m = newMail(u.id, subject, call.param("message", ""));
            m.receivers.addAll(receivers);
            if (old != null) {
                Mail before = mails().get(old.mailId);
                if (before != null) {
                    m.attachments.addAll(before.attachments);
                }
            }
            for (String attId : ids(call.param("attachment"))) {
                Map<String, Object> a = findAttachment(u, attId);
                if (a == null) {
                    call.json(Backend.fail("附件不存在"));
                    return;
                }
                Store.StoredFile f = store.file("mail/" + attId);
                addAttachment(m, String.valueOf(a.get("fileName")), f == null ? new byte[0] : f.data, null);
            }
            for (Call.Part part : call.files()) {
                addAttachment(m, part.fileName, part.data, part.contentType);
            }
            Entry entry;
            if (draft) {
                if (old != null) {
                    old.mailId = m.mailId;
                    entry = old;
                } else {
                    entry = newEntry(u.id, m.mailId, DRAFTBOX, 1);
                }
            } else {
                deliver(m, old);
                entry = old;
            }
            call.json(Backend.map("success", true, "msg", draft ? "已存草稿" : "发送成功",
                    "id", entry == null ? m.mailId : entry.id));
        }
    }

    /** An attachment of a mail in one of the user's folders. */
    private Map<String, Object> findAttachment(User u, String attId) {
        for (Entry e : entries().values()) {
            if (!e.uid.equals(u.id)) {
                continue;
            }
            Mail m = mails().get(e.mailId);
            for (Map<String, Object> a : m.attachments) {
                if (attId.equals(a.get("id"))) {
                    return a;
                }
            }
        }
        return null;
    }

    private List<Entry> ownAll(Call call, User u) throws Exception {
        List<Entry> list = new ArrayList<Entry>();
        for (String id : ids(call.param("ids"))) {
            Entry e = own(u, id);
            if (e == null) {
                call.json(Backend.fail("邮件不存在"));
                return null;
            }
            list.add(e);
        }
        if (list.isEmpty()) {
            call.json(Backend.fail("请选择邮件"));
            return null;
        }
        return list;
    }

    private void star(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        boolean cancel = "true".equals(call.param("isCancel"));
        synchronized (store) {
            List<Entry> list = ownAll(call, u);
            if (list == null) {
                return;
            }
            for (Entry e : list) {
                e.star = cancel ? 0 : 1;
            }
        }
        call.json(Backend.ok());
    }

    private void read(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        boolean readed = !"false".equals(call.param("readed"));
        synchronized (store) {
            List<Entry> list = ownAll(call, u);
            if (list == null) {
                return;
            }
            for (Entry e : list) {
                e.readed = readed ? 1 : 0;
            }
        }
        call.json(Backend.ok());
    }

    private void toGarbage(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Entry> list = ownAll(call, u);
            if (list == null) {
                return;
            }
            for (Entry e : list) {
                e.folder = GARBAGE;
            }
        }
        call.json(Backend.ok());
    }

    private void delete(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            List<Entry> list = ownAll(call, u);
            if (list == null) {
                return;
            }
            for (Entry e : list) {
                entries().remove(e.id);
            }
        }
        call.json(Backend.ok());
    }

    private void receipt(Call call) throws Exception {
        User u = ServicesLexue.user(call);
        if (u == null) {
            return;
        }
        synchronized (store) {
            Entry e = own(u, call.param("mailFolderId"));
            if (e == null) {
                call.json(Backend.fail("邮件不存在"));
                return;
            }
            e.receipt = !"false".equals(call.param("isSend"));
        }
        call.json(Backend.ok());
    }

    private void attachment(Call call) throws Exception {
        Store.StoredFile f = store.file("mail/" + call.pathParam("id"));
        if (f == null) {
            call.notFound();
            return;
        }
        call.file(f.data, f.contentType);
    }
}
