/*
 * Backend stand-in for running and testing the app here (not the product's server): the
 * contacts module of the app's backend, the address book (the user's classes, school and friends),
 * friends and friend requests, chat groups ("forums") with their members, codes, notices,
 * albums and files, and the searches for users and groups, done for real on Backend.store().
 * Users, schools and classes are the store's (AccountModule fills them).
 *
 * Routes (all under services/lexin):
 *   Address book (ContactApiImpl.loadContacts, GroupApiImpl.getOrganization, LoadContactsTask):
 *   GET  pm/{uid}/receivers/group/classify   -> the ConversionContact JSON of the user's role:
 *                                      teacher {classes, colleague, friends}, parent {teachers,
 *                                      parents, friends}, student {teachers, classmates,
 *                                      friends}; each a ContactGroup {id, name, list:[User
 *                                      {userId, name, role}], childs:[ContactGroup]}. Top
 *                                      groups have the small ids the app counts on (classes 1,
 *                                      colleague 2, teachers 3, parents 4, friends 5,
 *                                      classmates 6); the groups under them are the classes.
 *   GET  pm/{uid}/teacher/organization  -> Organization {success, tree:false, teacher:[User]}:
 *                                      the other teachers of the user's school
 *   GET  postMessage/essay/{uid}/recipient -> [RelativeContactDto {name, user}]: the user's
 *                                      groups, each as a recipient (GroupView)
 *   Friends (ContactApiImpl):
 *   POST {uid}/search/users            search -> [Addfriend {uid, name, role, className,
 *                                      school_name, friend_status}]: users whose name, login
 *                                      or mobile holds the word (friend_status null: none,
 *                                      false: request waiting, true: friends)
 *   POST {uid}/friend/{fuid}/apply     script (URL-encoded) -> Result; a friend request
 *   GET  u/{uid}/apply/list            -> ApplyListResult {success, list:[NewApply]}: friend
 *                                      requests to and from the user and requests to join the
 *                                      groups the user runs (forum_id > 0), newest first
 *   GET  friend/{uid}/apply/list       -> [NewFriend]: the friend requests only
 *   GET  friend/{uid}/apply/deel       ids (request ids), agree -> "true" | "false": the user
 *                                      accepts or refuses requests sent to them; accepted,
 *                                      both are friends
 *   POST {uid}/friend/{fuid}/remove    -> Result; the two are friends no more
 *   Groups (ContactApiImpl, GroupApiImpl, TweetApiImpl):
 *   GET  forum/user/{uid}/create       fuids -> ForumDTO {success, id, forumId, name, total,
 *                                      fieldId 3, memberType "2"}: a group of the user (its
 *                                      creator) and fuids, named after its first members
 *   GET  {uid}/forum/{fid}/{type}/data -> ForumMemberDTO {name, set, total, memberType
 *                                      ("2" creator, "1" admin, "0" member), members:[{uid,
 *                                      name}]}, or {message} when the group is gone or the user
 *                                      is not in it
 *   GET  forum/{fid}/user/{uid}/member/operate  uids, admin, cancel -> AddGroupMemResult
 *                                      {success, msg, dateline}: add members (a member may),
 *                                      remove them (creator or admin), make or unmake admins
 *                                      (creator)
 *   GET  forum/{fid}/user/{uid}/member/uid  -> [uid as number]
 *   GET  forum/{fid}/{type}/member     -> CategoryMembersDTO {creater, admin, ordinary}
 *   GET  forum/{fid}/user/{uid}/cancel -> "true" | "false": a member leaves; the creator
 *                                      breaks the group up
 *   POST forum/{fid}/user/{uid}/name/update  name -> MsgResult (creator only)
 *   POST {uid}/forum/{fid}/{type}/set/update set -> {"success":"true"}: the user's notice
 *                                      setting of the group
 *   POST forum/{fid}/avatar/upload     (file) -> true | false; kept as resource/<id>
 *   GET  forum/{uid}/join/{fid}/by/{shareUid}  -> SuccessMessageModel: joins the group whose
 *                                      code a member (shareUid) showed
 *   POST forum/{uid}/search            search, page, limit -> {success, list:[{id, name,
 *                                      status 0 none, 1 waiting, 2 member}]}
 *   POST forum/{fid}/apply/{uid}/submit script -> MsgResult; a request to join the group
 *   GET  forum/{fid}/apply/{uid}/agree uids, agree -> MsgResult; creator or admin answers
 *                                      the join requests of uids
 *   Group notices, albums and files (GroupApiImpl; {fid} the group, {type} its fieldId):
 *   GET  forum/{uid}/{fid}/{type}/notice/list     page, limit -> GroupNoticeModel {success,
 *                                      list:[{id, title, content, name, dateline (s),
 *                                      attachmentList}]}, newest first
 *   POST forum/{uid}/{fid}/{type}/notice/save     title, content, duration, (files) ->
 *                                      GroupNoticePubModel {success, id}; a member publishes
 *   GET  forum/{uid}/{fid}/{type}/notice/remove   ids -> {success} (author, creator, admin)
 *   GET  forum/{uid}/{fid}/{type}/album/list      page, limit (-1: all) -> GroupAlbumModel
 *                                      {success, sys:false, list:[GroupAlbumListModel]}
 *   POST forum/{uid}/{fid}/{type}/album/save      id (an album) or name [description],
 *                                      (files) -> {success, id}: makes an album, or adds the
 *                                      pictures sent to one
 *   GET  forum/{uid}/{fid}/{type}/album/{aid}/remove -> {success} (its maker, creator, admin)
 *   GET  forum/{uid}/{fid}/{type}/{aid}/photo/list  page, limit -> GroupAlbumModel with the
 *                                      pictures (id, uid, name, resourceModuleId, rId)
 *   GET  forum/{uid}/{fid}/{type}/{aid}/photo/remove ids -> {success}
 *   GET  forum/{uid}/{fid}/{type}/lib/list        limit, minIdNotIncludeSelf,
 *                                      maxIdNotIncludeSelf -> GroupFileModel {success,
 *                                      list:[ClassFileDTO]}, newest first
 *   POST forum/{uid}/{fid}/{type}/lib/save        (files) -> {success}
 *   GET  forum/{uid}/{fid}/{type}/lib/remove      ids -> {success} (its sender, creator, admin)
 * Pictures and files are kept as resource/<id> and served by resource/{id}/download.
 *
 * The groups a user is in are also kept as StartModule.forums(uid) (the app's preload
 * "forum"), refreshed on every change. Messages the app shows come back in Chinese, as the
 * app's own are. For tests: addFriends(a, b), addGroup(creator, name, members...),
 * addGroupFile(group, uid, name, data).
 */
package backend;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContactsModule implements Module {

    static final String FORUMS = "contacts.forums";
    static final String APPLIES = "contacts.applies";
    static final String FRIENDS = "contacts.friends";

    /** Ids of the top groups of the address book (the app's cache and friend code use them). */
    static final long GROUP_CLASSES = 1, GROUP_COLLEAGUE = 2, GROUP_TEACHERS = 3,
            GROUP_PARENTS = 4, GROUP_FRIENDS = 5, GROUP_CLASSMATES = 6;

    /** fieldId of a group users make (1 and 2 are the school's own groups). */
    static final long USER_GROUP = 3;

    static final String NO_GROUP = "该群已解散";
    static final String NOT_MEMBER = "你已不是该群成员";
    static final String NO_RIGHT = "没有权限";

    /** A chat group. */
    public static class Forum {
        public String id;
        public String name;
        public String creatorId;
        public final List<String> members = new ArrayList<String>();
        public final Set<String> admins = new LinkedHashSet<String>();
        /** The notice setting each member chose (0 until set). */
        public final Map<String, Integer> settings = new LinkedHashMap<String, Integer>();
        public final List<Notice> notices = new ArrayList<Notice>();
        public final List<Album> albums = new ArrayList<Album>();
        public final List<GroupFile> files = new ArrayList<GroupFile>();
        public String avatarId;
        public long created = System.currentTimeMillis();

        /** "2" creator, "1" admin, "0" member, null when uid is not in the group. */
        String memberType(String uid) {
            if (!members.contains(uid))
                return null;
            return uid.equals(creatorId) ? "2" : admins.contains(uid) ? "1" : "0";
        }

        boolean runBy(String uid) {
            return uid.equals(creatorId) || admins.contains(uid);
        }
    }

    /** A friend request (forumId null) or a request to join a group. */
    public static class Apply {
        public String id;
        public String fromId;
        /** The user asked (friend requests). */
        public String toId;
        public String forumId;
        public String script;
        /** 0 waiting, 1 agreed, 2 refused. */
        public int status;
        public long dateline = System.currentTimeMillis() / 1000;
    }

    public static class Notice {
        public String id;
        public String uid;
        public String title;
        public String content;
        public String duration;
        public long dateline = System.currentTimeMillis() / 1000;
        public final List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
    }

    public static class Album {
        public String id;
        public String uid;
        public String name;
        public String description;
        public long dateline = System.currentTimeMillis() / 1000;
        public final List<Photo> photos = new ArrayList<Photo>();
    }

    public static class Photo {
        public String id;
        public String uid;
        public String name;
        public long size;
        public long dateline = System.currentTimeMillis() / 1000;
    }

    public static class GroupFile {
        public String id;
        public String uid;
        public String name;
        public String suffix;
        public long size;
        public long dateline = System.currentTimeMillis() / 1000;
    }

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/pm/{uid}/receivers/group/classify", this::addressBook);
        b.get(api + "/pm/{uid}/teacher/organization", this::organization);
        b.get(api + "/postMessage/essay/{uid}/recipient", this::recipients);

        b.post(api + "/{uid}/search/users", this::searchUsers);
        b.post(api + "/{uid}/friend/{fuid}/apply", this::friendApply);
        b.post(api + "/{uid}/friend/{fuid}/remove", this::removeFriend);
        b.get(api + "/u/{uid}/apply/list", this::applyList);
        b.get(api + "/friend/{uid}/apply/list", this::newFriends);
        b.get(api + "/friend/{uid}/apply/deel", this::dealFriendApply);

        b.get(api + "/forum/user/{uid}/create", this::createForum);
        b.get(api + "/{uid}/forum/{fid}/{type}/data", this::forumData);
        b.get(api + "/forum/{fid}/user/{uid}/member/operate", this::memberOperate);
        b.get(api + "/forum/{fid}/user/{uid}/member/uid", this::memberIds);
        b.get(api + "/forum/{fid}/user/{uid}/cancel", this::leaveForum);
        b.post(api + "/forum/{fid}/user/{uid}/name/update", this::renameForum);
        b.post(api + "/{uid}/forum/{fid}/{type}/set/update", this::forumSetting);
        b.post(api + "/forum/{fid}/avatar/upload", this::forumAvatar);
        b.get(api + "/forum/{uid}/join/{fid}/by/{shareUid}", this::joinByCode);
        b.post(api + "/forum/{uid}/search", this::searchForums);
        b.post(api + "/forum/{fid}/apply/{uid}/submit", this::forumApply);
        b.get(api + "/forum/{fid}/apply/{uid}/agree", this::forumApplyAgree);
        b.get(api + "/forum/{fid}/{type}/member", this::members);

        String group = api + "/forum/{uid}/{fid}/{type}";
        b.get(group + "/notice/list", this::notices);
        b.post(group + "/notice/save", this::saveNotice);
        b.get(group + "/notice/remove", this::removeNotices);
        b.get(group + "/album/list", this::albums);
        b.post(group + "/album/save", this::saveAlbum);
        b.get(group + "/album/{aid}/remove", this::removeAlbum);
        b.get(group + "/{aid}/photo/list", this::photos);
        b.get(group + "/{aid}/photo/remove", this::removePhotos);
        b.get(group + "/lib/list", this::files);
        b.post(group + "/lib/save", this::saveFiles);
        b.get(group + "/lib/remove", this::removeFiles);
    }

    // ---------------------------------------------------------------- data for tests

    /** Makes a and b friends. */
    public static void addFriends(User a, User b) {
        Store s = Backend.store();
        synchronized (s) {
            friendsOf(a.id).add(b.id);
            friendsOf(b.id).add(a.id);
        }
    }

    /** A group made by creator with the members given (the creator is the first member). */
    public static Forum addGroup(User creator, String name, User... members) {
        Store s = Backend.store();
        synchronized (s) {
            Forum f = new Forum();
            f.id = s.nextId();
            f.name = name;
            f.creatorId = creator.id;
            f.members.add(creator.id);
            for (User u : members) {
                if (!f.members.contains(u.id))
                    f.members.add(u.id);
            }
            forums().put(f.id, f);
            syncForums();
            return f;
        }
    }

    /** A file sent to a group by uid. */
    public static GroupFile addGroupFile(Forum forum, User sender, String name, byte[] data) {
        Store s = Backend.store();
        synchronized (s) {
            GroupFile file = new GroupFile();
            file.id = s.nextId();
            file.uid = sender.id;
            file.name = name;
            file.suffix = suffix(name);
            file.size = data.length;
            s.putFile("resource/" + file.id, data, "application/octet-stream");
            forum.files.add(file);
            return file;
        }
    }

    public static Forum group(String id) {
        Store s = Backend.store();
        synchronized (s) {
            return forums().get(id);
        }
    }

    /** The ids of the friends of uid. */
    public static Set<String> friendsOf(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Set<String>> table = s.table(FRIENDS);
            Set<String> set = table.get(uid);
            if (set == null) {
                set = new LinkedHashSet<String>();
                table.put(uid, set);
            }
            return set;
        }
    }

    static Map<String, Forum> forums() {
        return Backend.store().table(FORUMS);
    }

    static Map<String, Apply> applies() {
        return Backend.store().table(APPLIES);
    }

    /** Writes every user's groups to StartModule.forums(uid), which the app's preload reads. */
    static void syncForums() {
        Store s = Backend.store();
        synchronized (s) {
            for (User u : s.users()) {
                List<Map<String, Object>> list = StartModule.forums(u.id);
                list.clear();
                for (Forum f : forums().values()) {
                    if (f.members.contains(u.id))
                        list.add(forumDto(f, u.id));
                }
            }
        }
    }

    static Map<String, Object> forumDto(Forum f, String uid) {
        Integer set = f.settings.get(uid);
        return Backend.map("id", Long.parseLong(f.id), "forumId", Long.parseLong(f.id),
                "name", f.name, "fieldId", USER_GROUP, "total", f.members.size(),
                "memberType", f.memberType(uid), "set", set == null ? 0 : set,
                "userId", uid);
    }

    // ---------------------------------------------------------------- address book

    private void addressBook(Call call) throws Exception {
        synchronized (store) {
            User u = store.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            List<String> classes = classesOf(u);
            if (u.isTeacher()) {
                reply.put("classes", group(GROUP_CLASSES, "我的班级", null, classGroups(classes, null)));
                reply.put("colleague", group(GROUP_COLLEAGUE, "同事", new ArrayList<Map<String, Object>>(), null));
            } else if (u.isParent()) {
                reply.put("teachers", group(GROUP_TEACHERS, "老师", null, classGroups(classes, "teacher")));
                reply.put("parents", group(GROUP_PARENTS, "家长", null, classGroups(classes, "parent")));
            } else {
                reply.put("teachers", group(GROUP_TEACHERS, "老师", null, classGroups(classes, "teacher")));
                reply.put("classmates", group(GROUP_CLASSMATES, "同学", null, classGroups(classes, "student")));
            }
            List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            for (String id : friendsOf(u.id)) {
                User f = store.user(id);
                if (f != null)
                    friends.add(userJson(f));
            }
            reply.put("friends", group(GROUP_FRIENDS, "好友", friends, null));
            call.json(reply);
        }
    }

    /** The classes the user sees: a parent also those of the child. */
    private List<String> classesOf(User u) {
        List<String> list = new ArrayList<String>(u.classIds);
        if (u.isParent() && u.childId != null) {
            User child = store.user(u.childId);
            if (child != null) {
                for (String c : child.classIds) {
                    if (!list.contains(c))
                        list.add(c);
                }
            }
        }
        return list;
    }

    /** One group per class with its members (of that role only, when role is given). */
    private List<Map<String, Object>> classGroups(List<String> classIds, String role) {
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (String classId : classIds) {
            SchoolClass c = store.schoolClass(classId);
            if (c == null)
                continue;
            List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
            for (User m : store.classMembers(classId)) {
                if (role == null || role.equals(m.role))
                    people.add(userJson(m));
            }
            Map<String, Object> g = group(Long.parseLong(c.id), c.name, people, null);
            g.put("parentId", 0);
            groups.add(g);
        }
        return groups;
    }

    private static Map<String, Object> group(long id, String name, List<Map<String, Object>> people,
            List<Map<String, Object>> childs) {
        Map<String, Object> g = Backend.map("id", id, "name", name,
                "list", people == null ? new ArrayList<Map<String, Object>>() : people);
        if (childs != null && !childs.isEmpty())
            g.put("childs", childs);
        return g;
    }

    private Map<String, Object> userJson(User u) {
        return Backend.map("userId", Long.parseLong(u.id), "name", u.name, "role", u.role,
                "mobile", u.mobile);
    }

    private void organization(Call call) throws Exception {
        synchronized (store) {
            User u = store.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
            for (User t : store.users()) {
                if (t != u && t.isTeacher() && t.schoolId != null && t.schoolId.equals(u.schoolId))
                    teachers.add(userJson(t));
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("tree", false);
            reply.put("teacher", teachers);
            call.json(reply);
        }
    }

    private void recipients(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String uid = call.pathParam("uid");
            for (Forum f : forums().values()) {
                if (f.members.contains(uid))
                    list.add(Backend.map("name", f.name, "user", f.id));
            }
        }
        call.json(list);
    }

    // ---------------------------------------------------------------- friends

    private void searchUsers(Call call) throws Exception {
        String word = call.param("search", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User me = store.user(call.pathParam("uid"));
            if (me == null || word.isEmpty()) {
                call.json(list);
                return;
            }
            for (User u : store.users()) {
                boolean hit = contains(u.name, word) || contains(u.username, word)
                        || (u.mobile != null && u.mobile.equals(word));
                if (!hit)
                    continue;
                School school = store.school(u.schoolId);
                SchoolClass klass = u.classIds.isEmpty() ? null : store.schoolClass(u.classIds.get(0));
                Map<String, Object> row = Backend.map("uid", Long.parseLong(u.id), "name", u.name,
                        "role", u.role, "className", klass == null ? null : klass.name,
                        "school_name", school == null ? null : school.name);
                if (friendsOf(me.id).contains(u.id))
                    row.put("friend_status", true);
                else if (waitingFriendApply(me.id, u.id) != null)
                    row.put("friend_status", false);
                list.add(row);
            }
        }
        call.json(list);
    }

    private static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word);
    }

    private Apply waitingFriendApply(String from, String to) {
        for (Apply a : applies().values()) {
            if (a.forumId == null && a.status == 0 && from.equals(a.fromId) && to.equals(a.toId))
                return a;
        }
        return null;
    }

    private void friendApply(Call call) throws Exception {
        String script = decode(call.param("script", ""));
        synchronized (store) {
            User me = store.user(call.pathParam("uid"));
            User other = store.user(call.pathParam("fuid"));
            if (me == null || other == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            if (me == other) {
                call.json(Backend.fail("不能添加自己为好友"));
                return;
            }
            if (friendsOf(me.id).contains(other.id)) {
                call.json(Backend.fail("你们已经是好友了"));
                return;
            }
            // A request the other already sent the user: the two are friends at once.
            Apply theirs = waitingFriendApply(other.id, me.id);
            if (theirs != null) {
                theirs.status = 1;
                addFriends(me, other);
                call.json(Backend.map("success", true, "msg", "你们已经是好友了", "message", "你们已经是好友了"));
                return;
            }
            Apply a = waitingFriendApply(me.id, other.id);
            if (a == null) {
                a = new Apply();
                a.id = store.nextId();
                a.fromId = me.id;
                a.toId = other.id;
                applies().put(a.id, a);
            }
            a.script = script;
            a.dateline = System.currentTimeMillis() / 1000;
            call.json(Backend.map("success", true, "msg", "好友申请已发送", "message", "好友申请已发送"));
        }
    }

    /** The app URL-encodes the script before it posts the form: undo that too. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void removeFriend(Call call) throws Exception {
        synchronized (store) {
            String me = call.pathParam("uid");
            String other = call.pathParam("fuid");
            if (!friendsOf(me).contains(other)) {
                call.json(Backend.fail("对方不是你的好友"));
                return;
            }
            friendsOf(me).remove(other);
            friendsOf(other).remove(me);
            call.json(Backend.map("success", true, "msg", "已删除", "message", "已删除"));
        }
    }

    private void applyList(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String uid = call.pathParam("uid");
            for (Apply a : applies().values()) {
                Map<String, Object> row = applyJson(a, uid);
                if (row != null)
                    list.add(row);
            }
        }
        Collections.reverse(list);
        Map<String, Object> reply = Backend.ok();
        reply.put("list", list);
        call.json(reply);
    }

    /** A request as NewApply JSON, seen by uid; null when it is none of uid's business. */
    private Map<String, Object> applyJson(Apply a, String uid) {
        User from = store.user(a.fromId);
        if (from == null)
            return null;
        Map<String, Object> row = Backend.map("id", a.id, "friend_id", a.id,
                "friend_status", a.status, "post_script", a.script, "dateline", a.dateline);
        if (a.forumId == null) {
            User to = store.user(a.toId);
            if (to == null)
                return null;
            if (uid.equals(a.fromId)) {
                row.put("my", true);
                row.put("uid", to.id);
                row.put("name", to.name);
            } else if (uid.equals(a.toId)) {
                row.put("my", false);
                row.put("uid", from.id);
                row.put("name", from.name);
            } else {
                return null;
            }
            row.put("uName", from.name);
        } else {
            Forum f = forums().get(a.forumId);
            if (f == null)
                return null;
            if (uid.equals(a.fromId)) {
                row.put("my", true);
            } else if (f.runBy(uid)) {
                row.put("my", false);
            } else {
                return null;
            }
            row.put("uid", from.id);
            row.put("name", from.name);
            row.put("uName", from.name);
            row.put("forum_id", Long.parseLong(f.id));
            row.put("forum_name", f.name);
        }
        return row;
    }

    private void newFriends(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String uid = call.pathParam("uid");
            for (Apply a : applies().values()) {
                if (a.forumId != null)
                    continue;
                Map<String, Object> row = applyJson(a, uid);
                if (row == null)
                    continue;
                User other = store.user((String) row.get("uid"));
                row.put("role", other == null ? null : other.role);
                row.put("my", String.valueOf(row.get("my")));
                row.put("friend_status", a.status == 1 ? "true" : a.status == 2 ? "refused" : "false");
                list.add(row);
            }
        }
        Collections.reverse(list);
        call.json(list);
    }

    private void dealFriendApply(Call call) throws Exception {
        boolean agree = Boolean.parseBoolean(call.param("agree", "false"));
        boolean done = false;
        synchronized (store) {
            String uid = call.pathParam("uid");
            for (String id : call.param("ids", "").split(",")) {
                Apply a = applies().get(id.trim());
                // Only the one asked answers, and only once.
                if (a == null || a.forumId != null || !uid.equals(a.toId) || a.status != 0)
                    continue;
                a.status = agree ? 1 : 2;
                if (agree) {
                    User from = store.user(a.fromId);
                    User to = store.user(a.toId);
                    if (from != null && to != null)
                        addFriends(from, to);
                }
                done = true;
            }
        }
        call.text(200, String.valueOf(done));
    }

    // ---------------------------------------------------------------- groups

    /** The group of the path, or null after answering that it is gone. */
    private Forum forum(Call call, String param) throws Exception {
        Forum f = forums().get(call.pathParam(param));
        if (f == null)
            call.json(Backend.fail(NO_GROUP));
        return f;
    }

    private void createForum(Call call) throws Exception {
        synchronized (store) {
            User me = store.user(call.pathParam("uid"));
            if (me == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            List<User> members = new ArrayList<User>();
            members.add(me);
            for (String id : call.param("fuids", "").split(",")) {
                User u = store.user(id.trim());
                if (u != null && !members.contains(u))
                    members.add(u);
            }
            if (members.size() < 2) {
                call.json(Backend.fail("请选择群成员"));
                return;
            }
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < members.size() && i < 3; i++) {
                if (i > 0)
                    name.append('、');
                name.append(members.get(i).name);
            }
            Forum f = addGroup(me, name.toString(), members.toArray(new User[0]));
            Map<String, Object> reply = forumDto(f, me.id);
            reply.put("success", true);
            call.json(reply);
        }
    }

    private void forumData(Call call) throws Exception {
        synchronized (store) {
            String uid = call.pathParam("uid");
            Forum f = forums().get(call.pathParam("fid"));
            if (f == null) {
                call.json(Backend.map("message", NO_GROUP));
                return;
            }
            if (!f.members.contains(uid)) {
                call.json(Backend.map("message", NOT_MEMBER));
                return;
            }
            List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
            for (String id : f.members) {
                User m = store.user(id);
                if (m != null)
                    members.add(Backend.map("uid", m.id, "name", m.name));
            }
            Integer set = f.settings.get(uid);
            call.json(Backend.map("name", f.name, "set", set == null ? 0 : set,
                    "total", f.members.size(), "memberType", f.memberType(uid),
                    "members", members, "chatTopId", 0));
        }
    }

    private void memberOperate(Call call) throws Exception {
        boolean admin = Boolean.parseBoolean(call.param("admin", "false"));
        boolean cancel = Boolean.parseBoolean(call.param("cancel", "false"));
        synchronized (store) {
            String uid = call.pathParam("uid");
            Forum f = forum(call, "fid");
            if (f == null)
                return;
            if (!f.members.contains(uid)) {
                call.json(Backend.fail(NOT_MEMBER));
                return;
            }
            List<String> uids = new ArrayList<String>();
            for (String id : call.param("uids", "").split(",")) {
                if (store.user(id.trim()) != null)
                    uids.add(id.trim());
            }
            if (uids.isEmpty()) {
                call.json(Backend.fail("请选择成员"));
                return;
            }
            if (admin) {
                if (!uid.equals(f.creatorId)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                for (String id : uids) {
                    if (!f.members.contains(id) || id.equals(f.creatorId))
                        continue;
                    if (cancel)
                        f.admins.remove(id);
                    else
                        f.admins.add(id);
                }
            } else if (cancel) {
                if (!f.runBy(uid)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                for (String id : uids) {
                    // Nobody removes the creator; an admin removes no other admin.
                    if (id.equals(f.creatorId) || (f.admins.contains(id) && !uid.equals(f.creatorId)))
                        continue;
                    f.members.remove(id);
                    f.admins.remove(id);
                    f.settings.remove(id);
                }
            } else {
                for (String id : uids) {
                    if (!f.members.contains(id))
                        f.members.add(id);
                }
            }
            syncForums();
            Map<String, Object> reply = Backend.ok();
            reply.put("dateline", System.currentTimeMillis());
            call.json(reply);
        }
    }

    private void memberIds(Call call) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        synchronized (store) {
            Forum f = forums().get(call.pathParam("fid"));
            if (f != null && f.members.contains(call.pathParam("uid"))) {
                for (String id : f.members) {
                    ids.add(Long.parseLong(id));
                }
            }
        }
        call.json(ids);
    }

    private void members(Call call) throws Exception {
        synchronized (store) {
            Forum f = forums().get(call.pathParam("fid"));
            if (f == null) {
                call.json(new LinkedHashMap<String, Object>());
                return;
            }
            List<Map<String, Object>> admins = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> ordinary = new ArrayList<Map<String, Object>>();
            Map<String, Object> creater = null;
            for (String id : f.members) {
                User m = store.user(id);
                if (m == null)
                    continue;
                Map<String, Object> row = Backend.map("uid", m.id, "name", m.name);
                if (id.equals(f.creatorId))
                    creater = row;
                else if (f.admins.contains(id))
                    admins.add(row);
                else
                    ordinary.add(row);
            }
            call.json(Backend.map("creater", creater, "admin", admins, "ordinary", ordinary));
        }
    }

    private void leaveForum(Call call) throws Exception {
        boolean done = false;
        synchronized (store) {
            String uid = call.pathParam("uid");
            Forum f = forums().get(call.pathParam("fid"));
            if (f != null && f.members.contains(uid)) {
                if (uid.equals(f.creatorId)) {
                    forums().remove(f.id);
                } else {
                    f.members.remove(uid);
                    f.admins.remove(uid);
                    f.settings.remove(uid);
                }
                syncForums();
                done = true;
            }
        }
        call.text(200, String.valueOf(done));
    }

    private void renameForum(Call call) throws Exception {
        String name = call.param("name", "").trim();
        synchronized (store) {
            Forum f = forum(call, "fid");
            if (f == null)
                return;
            if (!call.pathParam("uid").equals(f.creatorId)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            if (name.isEmpty()) {
                call.json(Backend.fail("群名称不能为空"));
                return;
            }
            f.name = name;
            syncForums();
            call.json(Backend.ok());
        }
    }

    private void forumSetting(Call call) throws Exception {
        synchronized (store) {
            Forum f = forums().get(call.pathParam("fid"));
            String uid = call.pathParam("uid");
            if (f == null || !f.members.contains(uid)) {
                call.json(Backend.map("success", "false"));
                return;
            }
            f.settings.put(uid, call.intParam("set", 0));
            syncForums();
            call.json(Backend.map("success", "true"));
        }
    }

    private void forumAvatar(Call call) throws Exception {
        synchronized (store) {
            Forum f = forums().get(call.pathParam("fid"));
            if (f == null || call.files().isEmpty()) {
                call.json(false);
                return;
            }
            Call.Part part = call.files().get(0);
            String id = store.nextId();
            store.putFile("resource/" + id, part.data, part.contentType);
            f.avatarId = id;
            call.json(true);
        }
    }

    private void joinByCode(Call call) throws Exception {
        synchronized (store) {
            User me = store.user(call.pathParam("uid"));
            Forum f = forum(call, "fid");
            if (f == null)
                return;
            if (me == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            // The code is good while the one who showed it is still in the group.
            if (!f.members.contains(call.pathParam("shareUid"))) {
                call.json(Backend.fail("二维码已失效"));
                return;
            }
            if (f.members.contains(me.id)) {
                call.json(Backend.fail("你已经在该群中"));
                return;
            }
            f.members.add(me.id);
            syncForums();
            call.json(Backend.ok());
        }
    }

    private void searchForums(Call call) throws Exception {
        String word = call.param("search", "").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, call.intParam("page", 1));
        int limit = call.intParam("limit", 20);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String uid = call.pathParam("uid");
            if (!word.isEmpty()) {
                for (Forum f : forums().values()) {
                    if (!contains(f.name, word) && !f.id.equals(word))
                        continue;
                    int status = f.members.contains(uid) ? 2 : waitingForumApply(uid, f.id) != null ? 1 : 0;
                    list.add(Backend.map("id", f.id, "name", f.name, "status", status));
                }
            }
        }
        int from = limit > 0 ? Math.min(list.size(), (page - 1) * limit) : 0;
        int to = limit > 0 ? Math.min(list.size(), from + limit) : list.size();
        Map<String, Object> reply = Backend.ok();
        reply.put("list", new ArrayList<Map<String, Object>>(list.subList(from, to)));
        call.json(reply);
    }

    private Apply waitingForumApply(String uid, String forumId) {
        for (Apply a : applies().values()) {
            if (forumId.equals(a.forumId) && uid.equals(a.fromId) && a.status == 0)
                return a;
        }
        return null;
    }

    private void forumApply(Call call) throws Exception {
        String script = decode(call.param("script", ""));
        synchronized (store) {
            String uid = call.pathParam("uid");
            Forum f = forum(call, "fid");
            if (f == null)
                return;
            if (f.members.contains(uid)) {
                call.json(Backend.fail("你已经在该群中"));
                return;
            }
            Apply a = waitingForumApply(uid, f.id);
            if (a == null) {
                a = new Apply();
                a.id = store.nextId();
                a.fromId = uid;
                a.forumId = f.id;
                applies().put(a.id, a);
            }
            a.script = script;
            call.json(Backend.ok());
        }
    }

    private void forumApplyAgree(Call call) throws Exception {
        boolean agree = Boolean.parseBoolean(call.param("agree", "false"));
        synchronized (store) {
            String uid = call.pathParam("uid");
            Forum f = forum(call, "fid");
            if (f == null)
                return;
            if (!f.runBy(uid)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            boolean done = false;
            for (String applicant : call.param("uids", "").split(",")) {
                Apply a = waitingForumApply(applicant.trim(), f.id);
                if (a == null)
                    continue;
                a.status = agree ? 1 : 2;
                if (agree && !f.members.contains(a.fromId))
                    f.members.add(a.fromId);
                done = true;
            }
            if (!done) {
                call.json(Backend.fail("该申请已处理"));
                return;
            }
            syncForums();
            call.json(Backend.ok());
        }
    }

    // ---------------------------------------------------------------- notices

    /** The group of a {uid}/{fid}/{type} call when uid is in it; otherwise answered. */
    private Forum memberForum(Call call) throws Exception {
        Forum f = forum(call, "fid");
        if (f != null && !f.members.contains(call.pathParam("uid"))) {
            call.json(Backend.fail(NOT_MEMBER));
            return null;
        }
        return f;
    }

    private void notices(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = f.notices.size() - 1; i >= 0; i--) {
                Notice n = f.notices.get(i);
                User author = store.user(n.uid);
                list.add(Backend.map("id", Long.parseLong(n.id), "title", n.title,
                        "content", n.content, "name", author == null ? null : author.name,
                        "uid", n.uid, "dateline", n.dateline,
                        "attachmentList", new ArrayList<Map<String, Object>>(n.attachments)));
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("list", page(list, call.intParam("page", 1), call.intParam("limit", -1)));
            call.json(reply);
        }
    }

    private static <T> List<T> page(List<T> list, int page, int limit) {
        if (limit <= 0 || page <= 0)
            return list;
        int from = Math.min(list.size(), (page - 1) * limit);
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    private void saveNotice(Call call) throws Exception {
        String title = call.param("title", "").trim();
        String content = call.param("content", "").trim();
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            if (title.isEmpty() && content.isEmpty()) {
                call.json(Backend.fail("公告内容不能为空"));
                return;
            }
            Notice n = new Notice();
            n.id = store.nextId();
            n.uid = call.pathParam("uid");
            n.title = title;
            n.content = content;
            n.duration = call.param("duration");
            for (Call.Part part : call.files()) {
                String id = store.nextId();
                store.putFile("resource/" + id, part.data, part.contentType);
                String name = baseName(part.fileName, id);
                n.attachments.add(Backend.map("id", id, "resModuleId", id, "name", name,
                        "resName", name, "resSuffix", suffix(name), "size", part.data.length,
                        "type", fileType(suffix(name), part.contentType), "uid", n.uid));
            }
            f.notices.add(n);
            Map<String, Object> reply = Backend.ok();
            reply.put("id", Long.parseLong(n.id));
            call.json(reply);
        }
    }

    private void removeNotices(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            String uid = call.pathParam("uid");
            Set<String> ids = ids(call);
            for (Notice n : new ArrayList<Notice>(f.notices)) {
                if (!ids.contains(n.id))
                    continue;
                if (!uid.equals(n.uid) && !f.runBy(uid)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                f.notices.remove(n);
            }
            call.json(Backend.ok());
        }
    }

    private static Set<String> ids(Call call) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : call.param("ids", "").split(",")) {
            if (!id.trim().isEmpty())
                ids.add(id.trim());
        }
        return ids;
    }

    // ---------------------------------------------------------------- albums

    private Map<String, Object> albumJson(Album a) {
        Map<String, Object> row = Backend.map("id", Long.parseLong(a.id), "uid", a.uid,
                "name", a.name, "description", a.description, "dateline", a.dateline,
                "count", a.photos.size());
        if (!a.photos.isEmpty()) {
            Photo cover = a.photos.get(a.photos.size() - 1);
            row.put("rId", Long.parseLong(cover.id));
            row.put("resourceModuleId", Long.parseLong(cover.id));
        }
        return row;
    }

    private void albums(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = f.albums.size() - 1; i >= 0; i--) {
                list.add(albumJson(f.albums.get(i)));
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("sys", false);
            reply.put("list", page(list, call.intParam("page", 1), call.intParam("limit", -1)));
            call.json(reply);
        }
    }

    private Album album(Forum f, String id) {
        for (Album a : f.albums) {
            if (a.id.equals(id))
                return a;
        }
        return null;
    }

    private void saveAlbum(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            String uid = call.pathParam("uid");
            String albumId = call.param("id");
            Album a;
            if (albumId != null && !albumId.isEmpty()) {
                a = album(f, albumId);
                if (a == null) {
                    call.json(Backend.fail("相册不存在"));
                    return;
                }
            } else {
                String name = call.param("name", "").trim();
                if (name.isEmpty()) {
                    call.json(Backend.fail("相册名称不能为空"));
                    return;
                }
                for (Album other : f.albums) {
                    if (name.equals(other.name)) {
                        call.json(Backend.fail("相册名称已存在"));
                        return;
                    }
                }
                a = new Album();
                a.id = store.nextId();
                a.uid = uid;
                a.name = name;
                a.description = call.param("description");
                f.albums.add(a);
            }
            for (Call.Part part : call.files()) {
                Photo p = new Photo();
                p.id = store.nextId();
                p.uid = uid;
                p.name = baseName(part.fileName, p.id);
                p.size = part.data.length;
                store.putFile("resource/" + p.id, part.data,
                        part.contentType == null ? "image/jpeg" : part.contentType);
                a.photos.add(p);
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("id", Long.parseLong(a.id));
            call.json(reply);
        }
    }

    private void removeAlbum(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            Album a = album(f, call.pathParam("aid"));
            String uid = call.pathParam("uid");
            if (a == null) {
                call.json(Backend.fail("相册不存在"));
                return;
            }
            if (!uid.equals(a.uid) && !f.runBy(uid)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            f.albums.remove(a);
            call.json(Backend.ok());
        }
    }

    private void photos(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            Album a = album(f, call.pathParam("aid"));
            if (a == null) {
                call.json(Backend.fail("相册不存在"));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = a.photos.size() - 1; i >= 0; i--) {
                Photo p = a.photos.get(i);
                list.add(Backend.map("id", Long.parseLong(p.id), "uid", p.uid, "name", p.name,
                        "dateline", p.dateline, "size", p.size, "count", 1,
                        "rId", Long.parseLong(p.id), "resourceModuleId", Long.parseLong(p.id)));
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("sys", false);
            reply.put("list", page(list, call.intParam("page", 1), call.intParam("limit", -1)));
            call.json(reply);
        }
    }

    private void removePhotos(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            Album a = album(f, call.pathParam("aid"));
            String uid = call.pathParam("uid");
            if (a == null) {
                call.json(Backend.fail("相册不存在"));
                return;
            }
            Set<String> ids = ids(call);
            for (Photo p : new ArrayList<Photo>(a.photos)) {
                if (!ids.contains(p.id))
                    continue;
                if (!uid.equals(p.uid) && !uid.equals(a.uid) && !f.runBy(uid)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                a.photos.remove(p);
            }
            call.json(Backend.ok());
        }
    }

    // ---------------------------------------------------------------- files

    private void files(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            long min = call.longParam("minIdNotIncludeSelf", Long.MIN_VALUE);
            long max = call.longParam("maxIdNotIncludeSelf", Long.MAX_VALUE);
            int limit = call.intParam("limit", -1);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = f.files.size() - 1; i >= 0; i--) {
                GroupFile file = f.files.get(i);
                long id = Long.parseLong(file.id);
                if (id <= min || id >= max)
                    continue;
                if (limit > 0 && list.size() >= limit)
                    break;
                User sender = store.user(file.uid);
                list.add(Backend.map("id", file.id, "uid", file.uid, "name", file.name,
                        "resName", file.name, "rid", file.id, "suffix", file.suffix,
                        "size", file.size, "dateline", String.valueOf(file.dateline),
                        "authorName", sender == null ? null : sender.name,
                        "fileType", 0, "status", 0));
            }
            Map<String, Object> reply = Backend.ok();
            reply.put("list", list);
            call.json(reply);
        }
    }

    private void saveFiles(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            if (call.files().isEmpty()) {
                call.json(Backend.fail("请选择文件"));
                return;
            }
            User me = store.user(call.pathParam("uid"));
            for (Call.Part part : call.files()) {
                addGroupFile(f, me, baseName(part.fileName, "file"), part.data);
            }
            call.json(Backend.ok());
        }
    }

    private void removeFiles(Call call) throws Exception {
        synchronized (store) {
            Forum f = memberForum(call);
            if (f == null)
                return;
            String uid = call.pathParam("uid");
            Set<String> ids = ids(call);
            boolean removed = false;
            for (GroupFile file : new ArrayList<GroupFile>(f.files)) {
                if (!ids.contains(file.id))
                    continue;
                if (!uid.equals(file.uid) && !f.runBy(uid)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                f.files.remove(file);
                removed = true;
            }
            call.json(removed ? Backend.ok() : Backend.fail("文件不存在"));
        }
    }

    private static String baseName(String fileName, String def) {
        if (fileName == null || fileName.isEmpty())
            return def;
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return slash >= 0 ? fileName.substring(slash + 1) : fileName;
    }

    /** image, audio, video or file, from the suffix and the content type sent. */
    private static String fileType(String suffix, String contentType) {
        String t = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (t.startsWith("image/") || suffix.matches("jpg|jpeg|png|gif|bmp|webp"))
            return "image";
        if (t.startsWith("audio/") || suffix.matches("amr|mp3|wav|aac|m4a|ogg"))
            return "audio";
        if (t.startsWith("video/") || suffix.matches("mp4|3gp|avi|mov|flv|mkv"))
            return "video";
        return "file";
    }

    private static String suffix(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }
}
