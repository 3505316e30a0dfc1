/*
 * Backend stand-in for running and testing the app here (not the product's server): the
 * in-memory data every module shares (Backend.store()).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Users, schools, classes, captchas, the messages the server "sent" (SMS and mail land in an
 * outbox a test can read), files, and named tables for what a module keeps of its own. All
 * methods lock the store; a handler that reads and then changes holds the lock itself
 * (synchronized (store) {...}). Lists returned are copies.
 *
 * For tests:
 *     User t = Backend.store().addUser("teacher", "t1", "secret", "Teacher One");
 *     t.mobile = "13900000001";
 *     String code = Backend.store().lastCaptcha("13900000001");   // the last captcha sent there
 *     String sms  = Backend.store().lastMessage("13900000001");   // the last SMS/mail text
 *     Backend.store().reset();                                    // empty everything
 */
public class Store {

    /**
     * Apps a new user has: codes the app reads as server-supplied apps in place of its own
     * entries, so only those the stand-in serves (ServicesModule.codeApps).
     */
    public static final String DEFAULT_APPS =
            "weike,kebiao,chengjidan,huodong,xiaoyuanzixun,jiaoshipindao,jiazhangpindao";

    /** A message the server sent: an SMS to a mobile or a mail to an address. */
    public static class Message {
        public final String to;
        public final String text;
        public final long time;

        Message(String to, String text) {
            this.to = to;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    /** A file kept under a path, served at <base>vfs/<path>. */
    public static class StoredFile {
        public final String path;
        public final byte[] data;
        public final String contentType;

        StoredFile(String path, byte[] data, String contentType) {
            this.path = path;
            this.data = data;
            this.contentType = contentType;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, School> schools = new LinkedHashMap<String, School>();
    private final Map<String, SchoolClass> classes = new LinkedHashMap<String, SchoolClass>();
    /** address (mobile or email) -> live captcha */
    private final Map<String, String> captchas = new LinkedHashMap<String, String>();
    /** address -> last captcha generated, used or not */
    private final Map<String, String> lastCaptchas = new LinkedHashMap<String, String>();
    private final List<Message> outbox = new ArrayList<Message>();
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final Map<String, Map<String, ?>> tables = new LinkedHashMap<String, Map<String, ?>>();

    /** Empties the store (ids go on counting). */
    public synchronized void reset() {
        users.clear();
        schools.clear();
        classes.clear();
        captchas.clear();
        lastCaptchas.clear();
        outbox.clear();
        files.clear();
        tables.clear();
    }

    /** A new numeric id, unique over everything in the store. */
    public synchronized String nextId() {
        return String.valueOf(nextId++);
    }

    /** n random digits. */
    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- users

    /** Adds a user; set mobile, email, schoolId, classIds... on the returned object. */
    public synchronized User addUser(String role, String username, String password, String name) {
        User u = new User();
        u.id = nextId();
        u.linkId = u.id;
        u.role = role;
        u.username = username;
        u.password = password;
        u.name = name;
        if (u.isStudent())
            u.bindCode = newBindCode();
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    public synchronized void removeUser(String id) {
        users.remove(id);
    }

    public synchronized User userByUsername(String username) {
        for (User u : users.values()) {
            if (username != null && username.equals(u.username))
                return u;
        }
        return null;
    }

    public synchronized List<User> usersByMobile(String mobile) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (mobile != null && mobile.equals(u.mobile))
                list.add(u);
        }
        return list;
    }

    public synchronized List<User> usersByEmail(String email) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (email != null && u.email != null && email.equalsIgnoreCase(u.email))
                list.add(u);
        }
        return list;
    }

    /** The users a login name stands for: by username, else by mobile, else by email. */
    public synchronized List<User> usersByLogin(String login) {
        List<User> list = new ArrayList<User>();
        if (login == null || login.trim().isEmpty())
            return list;
        login = login.trim();
        User byName = userByUsername(login);
        if (byName != null) {
            list.add(byName);
            return list;
        }
        list.addAll(usersByMobile(login));
        if (list.isEmpty())
            list.addAll(usersByEmail(login));
        return list;
    }

    /** The accounts of one person (same linkId), the user itself first. */
    public synchronized List<User> linkedUsers(User user) {
        List<User> list = new ArrayList<User>();
        list.add(user);
        for (User u : users.values()) {
            if (u != user && user.linkId != null && user.linkId.equals(u.linkId))
                list.add(u);
        }
        return list;
    }

    /** The parents bound to a child. */
    public synchronized List<User> parentsOf(String childId) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.isParent() && childId != null && childId.equals(u.childId))
                list.add(u);
        }
        return list;
    }

    public synchronized User userByBindCode(String code) {
        for (User u : users.values()) {
            if (code != null && code.equals(u.bindCode))
                return u;
        }
        return null;
    }

    private String newBindCode() {
        String code;
        do {
            code = randomDigits(6);
        } while (userByBindCode(code) != null);
        return code;
    }

    // ---------------------------------------------------------------- schools and classes

    public synchronized School addSchool(String name) {
        School s = new School();
        s.id = nextId();
        s.name = name;
        s.inviteCode = randomDigits(6);
        schools.put(s.id, s);
        return s;
    }

    public synchronized School school(String id) {
        return id == null ? null : schools.get(id);
    }

    public synchronized List<School> schools() {
        return new ArrayList<School>(schools.values());
    }

    public synchronized School schoolByInviteCode(String code) {
        for (School s : schools.values()) {
            if (code != null && code.equalsIgnoreCase(s.inviteCode))
                return s;
        }
        return null;
    }

    /** Schools whose name contains query (case-insensitive; all when query is empty). */
    public synchronized List<School> searchSchools(String query) {
        List<School> list = new ArrayList<School>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (School s : schools.values()) {
            if (q.isEmpty() || (s.name != null && s.name.toLowerCase(Locale.ROOT).contains(q)))
                list.add(s);
        }
        return list;
    }

    public synchronized SchoolClass addClass(String schoolId, String name) {
        SchoolClass c = new SchoolClass();
        c.id = nextId();
        c.schoolId = schoolId;
        c.name = name;
        classes.put(c.id, c);
        return c;
    }

    public synchronized SchoolClass schoolClass(String id) {
        return id == null ? null : classes.get(id);
    }

    public synchronized List<SchoolClass> classes() {
        return new ArrayList<SchoolClass>(classes.values());
    }

    /** The users whose classIds hold classId. */
    public synchronized List<User> classMembers(String classId) {
        List<User> list = new ArrayList<User>();
        for (User u : users.values()) {
            if (u.classIds.contains(classId))
                list.add(u);
        }
        return list;
    }

    // ---------------------------------------------------------------- captchas and outbox

    /**
     * Makes a 6-digit captcha for address (a mobile or an email), keeps it as the one that
     * address may use, and "sends" it (outbox).
     */
    public synchronized String newCaptcha(String address) {
        String code = randomDigits(6);
        captchas.put(address, code);
        lastCaptchas.put(address, code);
        send(address, "验证码：" + code + "（captcha " + code + "）");
        return code;
    }

    /** Whether code is the live captcha of address; it stays usable. */
    public synchronized boolean captchaMatches(String address, String code) {
        return address != null && code != null && code.trim().equals(captchas.get(address));
    }

    /** Whether code is the live captcha of address; a matching captcha is used up. */
    public synchronized boolean useCaptcha(String address, String code) {
        if (!captchaMatches(address, code))
            return false;
        captchas.remove(address);
        return true;
    }

    /** The last captcha sent to address (used or not), or null. */
    public synchronized String lastCaptcha(String address) {
        return lastCaptchas.get(address);
    }

    /** Records a message (SMS or mail) sent to address. */
    public synchronized void send(String address, String text) {
        outbox.add(new Message(address, text));
    }

    /** The texts sent to address, oldest first. */
    public synchronized List<String> messagesTo(String address) {
        List<String> list = new ArrayList<String>();
        for (Message m : outbox) {
            if (m.to.equals(address))
                list.add(m.text);
        }
        return list;
    }

    /** The last text sent to address, or null. */
    public synchronized String lastMessage(String address) {
        List<String> list = messagesTo(address);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized List<Message> outbox() {
        return new ArrayList<Message>(outbox);
    }

    // ---------------------------------------------------------------- files

    /** Keeps a file under path (no leading "/"), served at <base>vfs/<path>. */
    public synchronized StoredFile putFile(String path, byte[] data, String contentType) {
        while (path.startsWith("/"))
            path = path.substring(1);
        StoredFile f = new StoredFile(path, data, contentType);
        files.put(path, f);
        return f;
    }

    public synchronized StoredFile file(String path) {
        if (path == null)
            return null;
        while (path.startsWith("/"))
            path = path.substring(1);
        return files.get(path);
    }

    // ---------------------------------------------------------------- module tables

    /**
     * A module's own table by name (created empty on first use; insertion ordered). Lock the
     * store while using it: synchronized (Backend.store()) { table.put(...); }.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Map<String, T> table(String name) {
        Map<String, ?> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<String, T>();
            tables.put(name, table);
        }
        return (Map<String, T>) table;
    }
}
