/*
 * Backend stand-in for running and testing the app here (not the product's server): the feed
 * calls (tweets of the user's classes, posting with pictures and voice, likes, votes, comments,
 * a user's space), the class notices (receivers, publishing, read marks, receipts, vote answers)
 * and the school announcements of TweetApiImpl, TweetCommentApiImpl, QzoneApiImpl,
 * clover.album.api.TweetApiImpl, NoticeApiImpl and AnnouncementApiImpl, done for real on
 * Backend.store(): the users and classes AccountModule keeps, plus this module's own tables.
 *
 * Routes (under services/lexin unless said otherwise; {uid} is the signed-in user):
 *   Feed
 *   GET  feed/{uid}/list/1/new/v        limit, [maxIdNotIncludeSelf] (older than), [minIdNotIncludeSelf]
 *                                       (newer than) -> {version, data:[TweetDTO]}: the posts of
 *                                       the user and of the user's classes, newest first
 *   GET  feed/{uid}/list/1              the same, filter "type:essay"/"type:vote"... -> [TweetDTO]
 *   POST postMessage/essay/{uid}/publish  multipart: content, permission, [mood], [relative],
 *                                       [duration], files (pictures, a .amr voice) -> the new
 *                                       post's id as plain text ("0": a user in no class may not post)
 *   GET  user/{uid}/{module}/{id}/message -> TweetDTO (+success) of one post
 *   GET  user/{uid}/feed/{id}/message/delete -> {success, message}; one's own posts only
 *   POST user/{uid}/share/{id}          [message], permission -> {success, feedId}: forwards the
 *                                       post (a "share" post showing the original, or that it is gone)
 *   GET  user/{uid}/feed/{id}/stateCount -> {success, content, likeCount, commentCount, likeUser, love}
 *   GET  user/{uid}/{module}/{id}/praise -> {success, love 1/0, count}: likes, or unlikes
 *   GET  {uid}/praise/{module}/{id}/users page, limit -> [{uid, name, role}] who liked, newest first
 *   POST user/{uid}/save/vote/{voteId}/answer  answerIds "a1,a2" -> {success, message, vote}
 *   GET  user/{uid}/refresh/{voteId}/vote -> {vote}
 *   GET  relative/{uid}/message/{page}  the posts that name the user (@) -> [TweetDTO]
 *   GET  praise/{uid}/user/{page}       the user's posts others liked -> [TweetDTO]
 *   GET  comment/{uid}/message/{page}   the user's posts others commented on -> [TweetDTO]
 *   GET  {uid}/relative/{page}/list     [type] comment | like | relative (@) -> [{type, uid, name,
 *                                       fname, message, comment, dateline, feedId, feedType,
 *                                       resourceId, isImage, reply}] what others did to the user's posts, newest first
 *   Comments
 *   GET  feed/{id}/comments/{page}      limit -> [TweetCommentDTO] newest first
 *   POST user/{uid}/{id}/feedcomment    msg, [replyId] -> {success, message, comment}; with
 *                                       module "activity", {id} is a message of an activity's
 *                                       discussion and the reply is kept with it
 *                                       (ServicesActivities lists it at activity_forum/{id}/comments)
 *   GET  user/{uid}/comment/{commentId}/delete -> {success, message}; the comment's author or
 *                                       the post's owner (an activity reply: its author or the
 *                                       message's)
 *   A user's space
 *   GET  user/{uid}/space/{suid}/feed/list  page, limit -> {feedError, list, spaceInfo}; the
 *                                       space privacy of AccountModule (0 all, 1 classmates,
 *                                       2 only me) refuses others with feedError
 *   GET  user/{uid}/space/{suid}/decoration -> {success, get:[], no:[]} the honour wall
 *   POST user/{uid}/update/status       text -> "true": the signature
 *   POST user/{uid}/cover/upload        [front] (a preset's number) | a picture file -> the
 *                                       cover's new mark (the space's dateline) as text, "0" when
 *                                       neither is sent; a picture is served at
 *                                       space/{uid}/frontcover (not under services/lexin)
 *   Class notices
 *   GET  user/{uid}/class/user/receivers -> [{id: classId, name, list:[{id: "classId:uid", name}]}]
 *                                       the teacher's classes and their members
 *   POST class/notice/{uid}/publish     title, content, receipt (0/1), [dateline], permissions
 *                                       (class ids and "classId:uid", comma separated),
 *                                       [receiptVotes "o1,o2"], files -> [id]
 *   GET  admin/{uid}/notice/receiver    -> [{id: schoolId, name, gradeName, clazzs:[{id: classId,
 *                                       name}]}] the classes of the user's school
 *   POST admin/{uid}/notice/publish     title, content, roles (teacher,parent,student), receivers
 *                                       (class ids of the school) -> {success, id}
 *   GET  clazz/{uid}/notice/simple/list page, limit, [search] -> {success, list:[TweetDTO]}:
 *                                       notices to or from the user, newest first
 *   GET  clazz/{uid}/oneUserNotice/simple/list -> the same, the ones the user sent
 *   GET  clazz/{uid}/notice/simple/{id}/detail -> TweetDTO; a receiver's first look marks it read
 *   GET  clazz/{uid}/notice/{id}/read/class/list -> {success, list:[{classId, id, className,
 *                                       readCount, notReadCount}]} per class (id: the class entry)
 *   GET  class/notice/{id}/read/user/list  (a class entry or a notice) -> [{uid, name, flag
 *                                       1 read/0 not, dateline (read time), groupType 0, smsType
 *                                       "mobile" and smsStatus 1 once reminded by SMS, moble}]
 *   GET  clazz/{uid}/notice/simplt/{id}/receipt -> {success, msg}: the receiver confirms
 *   GET  clazz/{uid}/notice/remove      noticeId -> {success, msg}; the sender only
 *   GET  clazz/notice/{id}/leak/pm      -> {success, msg}: reminds the ones who have not read it
 *   POST class/notice/{id}/{smsType}/sms  uids -> {success, msg}: the same for the uids named
 *   POST clazz/{uid}/save/{id}/{voteId}/answer  answerIds -> {success, message, vote}
 *   GET  clazz/notice/{id}/answer/user/list  voteAnswerId -> {success, users:[{uid, name, role}]}
 *   Announcements (not under services/lexin: any prefix, the app's schoolHost/districtHost, then
 *   mobile/infomation/<op>.do, POST; the reader is the user whose platform token
 *   (StartModule.token) the Authorization header carries)
 *   sorts.do        -> [{id, text, children}] the categories
 *   columnTree.do   code (a category id) -> {treeNode:[columns], notReadMap:{columnId: n}}
 *   news.do         [columnId] (with its sub-columns), start (page from 1), pageSize ->
 *                   [{id, xxbt, info, fbsj, columnId, columnName, ydbj "1" read, readCount}]
 *   infomation.do   infomationId -> the announcement; marks it read for the reader
 *   readStatus.do   infomationId -> {readCount, notReadCount}
 *   comments.do     infomationId -> {lenght, parent:[{..., childlist}], all:[...]}
 *   addComment.do   infomationId, content, [parentId] -> {success}
 *   supportComment.do  commentId -> {success}: likes a comment once per reader
 *
 * Data for tests (the app has no screen to make them): addVote(...) makes a vote post,
 * addHonour(...) an honour, addColumn(...)/addAnnouncement(...) the announcements. Uploaded
 * files land in the store's files under "resource/<id>" (served by ClassesModule).
 * Messages the app shows come back in Chinese, as the app's own are.
 */
package backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

public class FeedModule implements Module {

    static final String POSTS = "feed.posts";
    static final String NOTICES = "feed.notices";
    static final String NOTICE_ENTRIES = "feed.noticeEntries";
    static final String COLUMNS = "feed.columns";
    static final String ANNOUNCEMENTS = "feed.announcements";
    static final String HONOURS = "feed.honours";
    static final String SPACES = "feed.spaces";

    static final String NO_USER = "用户不存在";
    static final String NOT_FOUND = "内容不存在或已删除";
    static final String NO_RIGHT = "没有权限";
    static final String EMPTY = "内容不能为空";

    /** A file of a post (picture, voice) or a link. */
    public static class Attachment {
        public String id;
        /** "image", "audio" or "file" */
        public String type;
        public String name;
        public String suffix;
        public long duration;
        public float size;
    }

    /** A comment on a post; replyId names the comment it answers. */
    public static class Comment {
        public String id;
        public String postId;
        public String uid;
        public String content;
        public String replyId;
        public long time = System.currentTimeMillis();
    }

    /** A vote: answers, how many one may pick, and who picked what. */
    public static class Poll {
        public String id;
        public String title;
        /** 1 one answer, 2 several */
        public int type = 1;
        public int answerLimit = 1;
        public Map<String, String> answers = new LinkedHashMap<String, String>();
        /** uid -> the answer ids the user picked */
        public Map<String, List<String>> ballots = new LinkedHashMap<String, List<String>>();
    }

    /** A post of the feed. */
    public static class Post {
        public String id;
        public String uid;
        /** "essay", "vote"... (Tweet.TweetType names) */
        public String type = "essay";
        public String title;
        public String content;
        public int permission;
        public int mood;
        /** the users the post names (@), comma separated */
        public String relative;
        /** the classes of the author when posting: who sees it */
        public List<String> classIds = new ArrayList<String>();
        public List<Attachment> attachments = new ArrayList<Attachment>();
        /** uids who liked, in order */
        public Set<String> likers = new LinkedHashSet<String>();
        public List<Comment> comments = new ArrayList<Comment>();
        public Poll poll;
        /** the post this one forwards (type "share"), or null */
        public String sharedId;
        public long time = System.currentTimeMillis();
    }

    /** A receiver of a notice, in one class. */
    public static class Receiver {
        public String uid;
        public String classId;
        public long readTime;
        public long receiptTime;
        public List<String> answers = new ArrayList<String>();
        public boolean reminded;
    }

    /** A class notice and who it went to. */
    public static class Notice {
        public String id;
        public String uid;
        public String title;
        public String content;
        /** 1: receivers are asked to confirm */
        public int receipt;
        /** seconds; 0 now */
        public long dateline;
        public List<Attachment> attachments = new ArrayList<Attachment>();
        /** uid -> receiver */
        public Map<String, Receiver> receivers = new LinkedHashMap<String, Receiver>();
        /** classId -> the class entry's id (NoticeClassList rows) */
        public Map<String, String> entries = new LinkedHashMap<String, String>();
        public Poll poll;
        public long time = System.currentTimeMillis();
    }

    /** An announcement column; parentId null for a top category. */
    public static class Column {
        public String id;
        public String parentId;
        public String text;
    }

    /** A school announcement. */
    public static class Announcement {
        public String id;
        public String columnId;
        public String title;
        public String info;
        public long time = System.currentTimeMillis();
        /** reader uid -> read time */
        public Map<String, Long> readers = new LinkedHashMap<String, Long>();
        public List<AnnComment> comments = new ArrayList<AnnComment>();
    }

    public static class AnnComment {
        public String id;
        public String parentId;
        public String uid;
        public String content;
        public long time = System.currentTimeMillis();
        public Set<String> supporters = new LinkedHashSet<String>();
    }

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/feed/{uid}/list/1/new/v", this::feedVersioned);
        b.get(api + "/feed/{uid}/list/1", this::feedFiltered);
        b.post(api + "/postMessage/essay/{uid}/publish", this::publish);
        b.get(api + "/user/{uid}/feed/{id}/message/delete", this::deletePost);
        b.post(api + "/user/{uid}/share/{id}", this::relay);
        b.get(api + "/user/{uid}/feed/{id}/stateCount", this::stateCount);
        b.get(api + "/user/{uid}/save/vote/{voteId}/answer", this::vote);
        b.post(api + "/user/{uid}/save/vote/{voteId}/answer", this::vote);
        b.get(api + "/user/{uid}/refresh/{voteId}/vote", this::refreshVote);
        b.get(api + "/user/{uid}/{module}/{id}/message", this::onePost);
        b.get(api + "/user/{uid}/{module}/{id}/praise", this::praise);
        b.get(api + "/{uid}/praise/{module}/{id}/users", this::likers);
        b.get(api + "/relative/{uid}/message/{page}", this::atMe);
        b.get(api + "/praise/{uid}/user/{page}", this::likedOfMine);
        b.get(api + "/comment/{uid}/message/{page}", this::commentedOfMine);
        b.get(api + "/{uid}/relative/{page}/list", this::relatedToMe);

        b.get(api + "/feed/{id}/comments/{page}", this::comments);
        b.post(api + "/user/{uid}/{id}/feedcomment", this::comment);
        b.get(api + "/user/{uid}/comment/{commentId}/delete", this::deleteComment);

        b.get(api + "/user/{uid}/space/{suid}/feed/list", this::space);
        b.get(api + "/user/{uid}/space/{suid}/decoration", this::honours);
        b.post(api + "/user/{uid}/update/status", this::updateStatus);
        b.post(api + "/user/{uid}/cover/upload", this::uploadCover);
        b.get("/space/{uid}/frontcover", this::cover);

        b.get(api + "/user/{uid}/class/user/receivers", this::receivers);
        b.get(api + "/admin/{uid}/notice/receiver", this::schoolReceivers);
        b.post(api + "/class/notice/{uid}/publish", this::publishNotice);
        b.post(api + "/admin/{uid}/notice/publish", this::adminPublishNotice);
        b.get(api + "/clazz/{uid}/notice/simple/list", call -> noticeList(call, false));
        b.get(api + "/clazz/{uid}/oneUserNotice/simple/list", call -> noticeList(call, true));
        b.get(api + "/clazz/{uid}/notice/simple/{id}/detail", this::noticeDetail);
        b.get(api + "/clazz/{uid}/notice/{id}/read/class/list", this::noticeClasses);
        b.get(api + "/class/notice/{id}/read/user/list", this::noticeReaders);
        b.get(api + "/clazz/{uid}/notice/simplt/{id}/receipt", this::receipt);
        b.get(api + "/clazz/{uid}/notice/remove", this::removeNotice);
        b.get(api + "/clazz/notice/{id}/leak/pm", this::remindUnread);
        b.post(api + "/class/notice/{id}/{smsType}/sms", this::remindUnread);
        b.post(api + "/clazz/{uid}/save/{id}/{voteId}/answer", this::noticeVote);
        b.get(api + "/clazz/notice/{id}/answer/user/list", this::noticeVoters);

        b.post("^(/.*)?/mobile/infomation/(?<op>[A-Za-z]+)\\.do$", this::announcement);
    }

    // ---------------------------------------------------------------- tables and helpers

    Map<String, Post> posts() {
        return store.table(POSTS);
    }

    Map<String, Notice> notices() {
        return store.table(NOTICES);
    }

    /** The signed-in user of a call ({uid} of the path), or null after answering a failure. */
    private User caller(Call call) throws Exception {
        User u = store.user(call.pathParam("uid"));
        if (u == null) {
            call.json(Backend.fail(NO_USER));
        }
        return u;
    }

    private static long seconds(long millis) {
        return millis / 1000;
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<String>();
        if (csv == null)
            return list;
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty())
                list.add(s.trim());
        }
        return list;
    }

    private static int page(String value) {
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (Exception e) {
            return 1;
        }
    }

    /** The items of page (from 1) of size limit. */
    private static <T> List<T> pageOf(List<T> all, int page, int limit) {
        if (limit <= 0)
            limit = 15;
        int from = (page - 1) * limit;
        if (from >= all.size())
            return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    /** Whether two users share a class. */
    private static boolean classmates(User a, User b) {
        for (String id : a.classIds) {
            if (b.classIds.contains(id))
                return true;
        }
        return false;
    }

    private static long idNumber(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Keeps the files of a multipart body as resources; type from the part's file name. */
    private List<Attachment> saveFiles(Call call) {
        List<Attachment> list = new ArrayList<Attachment>();
        for (Call.Part part : call.files()) {
            Attachment a = new Attachment();
            a.id = store.nextId();
            a.name = part.fileName;
            int dot = part.fileName.lastIndexOf('.');
            a.suffix = dot < 0 ? "" : part.fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            boolean audio = Arrays.asList("amr", "mp3", "aac", "m4a", "wav").contains(a.suffix)
                    || (part.contentType != null && part.contentType.startsWith("audio"));
            boolean image = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(a.suffix)
                    || (part.contentType != null && part.contentType.startsWith("image"));
            a.type = audio ? "audio" : image ? "image" : "file";
            a.size = Math.round(part.data.length / 1024f);
            if (audio)
                a.duration = call.longParam("duration", 0);
            store.putFile("resource/" + a.id, part.data, part.contentType);
            list.add(a);
        }
        return list;
    }

    private static List<Map<String, Object>> attachmentsJson(List<Attachment> attachments) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Attachment a : attachments) {
            list.add(Backend.map("id", a.id, "resModuleId", a.id, "type", a.type, "name", a.name,
                    "resSuffix", a.suffix, "duration", a.duration, "size", a.size));
        }
        return list;
    }

    private Map<String, Object> likeUserJson(String uid) {
        User u = store.user(uid);
        return Backend.map("uid", uid, "name", u == null ? "" : u.name, "role", u == null ? "" : u.role);
    }

    private Map<String, Object> voteJson(Poll poll, String viewer) {
        List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
        int total = 0;
        for (Map.Entry<String, String> e : poll.answers.entrySet()) {
            int count = 0;
            for (List<String> ballot : poll.ballots.values()) {
                if (ballot.contains(e.getKey()))
                    count++;
            }
            answers.add(Backend.map("id", e.getKey(), "title", e.getValue(), "count", count));
        }
        total = poll.ballots.size();
        return Backend.map("id", poll.id, "title", poll.title, "type", poll.type,
                "answerLimit", poll.answerLimit, "count", total,
                "showResult", viewer != null && poll.ballots.containsKey(viewer), "answerList", answers);
    }

    /** A post as TweetDTO JSON, for the viewer. */
    Map<String, Object> postJson(Post p, String viewer) {
        User author = store.user(p.uid);
        List<Map<String, Object>> likeUsers = new ArrayList<Map<String, Object>>();
        for (String uid : p.likers) {
            likeUsers.add(likeUserJson(uid));
        }
        Collections.reverse(likeUsers);
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (int i = p.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
            comments.add(commentJson(p, p.comments.get(i)));
        }
        StringBuilder classNames = new StringBuilder();
        for (String id : p.classIds) {
            SchoolClass c = store.schoolClass(id);
            if (c != null)
                classNames.append(classNames.length() > 0 ? "," : "").append(c.name);
        }
        Map<String, Object> dto = Backend.map("success", true, "id", p.id, "module", "feed",
                "moduleId", p.id, "uid", p.uid, "name", author == null ? "" : author.name,
                "role", author == null ? "" : author.role, "content", p.content, "title", p.title,
                "type", p.type, "dateline", seconds(p.time), "perm", p.permission,
                "likeCount", p.likers.size(), "love", viewer != null && p.likers.contains(viewer),
                "likeUsers", likeUsers, "commentCount", p.comments.size(), "comments", comments,
                "attachments", attachmentsJson(p.attachments), "className", classNames.toString(),
                "updateTime", System.currentTimeMillis() / 1000);
        if (p.poll != null)
            dto.put("vote", voteJson(p.poll, viewer));
        if (p.sharedId != null) {
            Post shared = posts().get(p.sharedId);
            User sa = shared == null ? null : store.user(shared.uid);
            dto.put("share", shared == null ? Backend.map("none", "原动态已删除")
                    : Backend.map("uid", shared.uid, "name", sa == null ? "" : sa.name,
                            "role", sa == null ? "" : sa.role, "title", shared.title, "content", shared.content));
        }
        return dto;
    }

    private Map<String, Object> commentJson(Post p, Comment c) {
        User u = store.user(c.uid);
        Map<String, Object> dto = Backend.map("id", c.id, "feedId", p.id, "uid", c.uid,
                "name", u == null ? "" : u.name, "role", u == null ? "" : u.role,
                "content", c.content, "dateline", seconds(c.time));
        if (c.replyId != null) {
            for (Comment r : p.comments) {
                if (r.id.equals(c.replyId)) {
                    User ru = store.user(r.uid);
                    dto.put("replyId", r.id);
                    dto.put("replyUid", r.uid);
                    dto.put("replyName", ru == null ? "" : ru.name);
                }
            }
        }
        return dto;
    }

    /** Whether the user sees the post: their own, or one of their classes'. */
    private static boolean sees(User u, Post p) {
        if (p.uid.equals(u.id))
            return true;
        for (String id : p.classIds) {
            if (u.classIds.contains(id))
                return true;
        }
        return false;
    }

    /** The posts the user sees, newest first. */
    private List<Post> feedOf(User u) {
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts().values()) {
            if (sees(u, p))
                list.add(p);
        }
        Collections.sort(list, (a, b) -> {
            int byTime = Long.compare(b.time, a.time);
            return byTime != 0 ? byTime : Long.compare(idNumber(b.id), idNumber(a.id));
        });
        return list;
    }

    // ---------------------------------------------------------------- feed

    private List<Map<String, Object>> feedPage(Call call, User u) {
        List<Post> all = feedOf(u);
        String older = call.param("maxIdNotIncludeSelf");
        String newer = call.param("minIdNotIncludeSelf");
        String filter = call.param("filter");
        int limit = call.intParam("limit", 15);
        int from = 0;
        int to = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (older != null && all.get(i).id.equals(older))
                from = i + 1;
            if (newer != null && all.get(i).id.equals(newer))
                to = i;
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = from; i < to && list.size() < limit; i++) {
            Post p = all.get(i);
            if (filter != null && filter.startsWith("type:") && !filter.substring(5).equals(p.type))
                continue;
            list.add(postJson(p, u.id));
        }
        return list;
    }

    private void feedVersioned(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            call.json(Backend.map("version", "1", "data", feedPage(call, u)));
        }
    }

    private void feedFiltered(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            call.json(feedPage(call, u));
        }
    }

    private void publish(Call call) throws Exception {
        synchronized (store) {
            User u = store.user(call.pathParam("uid"));
            String content = call.param("content", "");
            List<Attachment> files = saveFiles(call);
            // A user in no class has no one to post to.
            if (u == null || u.classIds.isEmpty()) {
                call.text(200, "0");
                return;
            }
            if (content.trim().isEmpty() && files.isEmpty() && call.intParam("mood", 0) <= 0) {
                call.json(Backend.fail(EMPTY));
                return;
            }
            Post p = new Post();
            p.id = store.nextId();
            p.uid = u.id;
            p.content = content;
            p.permission = call.intParam("permission", 0);
            p.mood = call.intParam("mood", 0);
            p.relative = call.param("relative");
            p.classIds.addAll(u.classIds);
            p.attachments.addAll(files);
            if (p.mood > 0) {
                Attachment mood = new Attachment();
                mood.id = String.valueOf(p.mood);
                mood.type = "image";
                p.attachments.add(mood);
            }
            posts().put(p.id, p);
            call.text(200, p.id);
        }
    }

    /** The post of {id}, or null after answering a failure. */
    private Post post(Call call, String id) throws Exception {
        Post p = posts().get(id);
        if (p == null)
            call.json(Backend.fail(NOT_FOUND));
        return p;
    }

    private void onePost(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            if (!sees(u, p)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            call.json(postJson(p, u.id));
        }
    }

    private void deletePost(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            if (!p.uid.equals(u.id)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            posts().remove(p.id);
            call.json(Backend.map("success", true, "message", ""));
        }
    }

    private void relay(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Post original = post(call, call.pathParam("id"));
            if (original == null)
                return;
            if (!sees(u, original) || u.classIds.isEmpty()) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            Post p = new Post();
            p.id = store.nextId();
            p.uid = u.id;
            p.type = "share";
            p.content = call.param("message", "");
            p.permission = call.intParam("permission", 0);
            p.classIds.addAll(u.classIds);
            p.sharedId = original.sharedId != null ? original.sharedId : original.id;
            posts().put(p.id, p);
            call.json(Backend.map("success", true, "feedId", p.id));
        }
    }

    private void stateCount(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            StringBuilder names = new StringBuilder();
            for (String uid : p.likers) {
                User l = store.user(uid);
                if (l != null)
                    names.append(names.length() > 0 ? "," : "").append(l.name);
            }
            call.json(Backend.map("success", true, "content", p.content, "likeCount", p.likers.size(),
                    "commentCount", p.comments.size(), "likeUser", names.toString(),
                    "love", p.likers.contains(u.id)));
        }
    }

    private void praise(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            if (!sees(u, p)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            boolean love = !p.likers.remove(u.id);
            if (love)
                p.likers.add(u.id);
            call.json(Backend.map("success", true, "love", love ? 1 : 0, "count", p.likers.size()));
        }
    }

    private void likers(Call call) throws Exception {
        synchronized (store) {
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (String uid : p.likers) {
                users.add(likeUserJson(uid));
            }
            Collections.reverse(users);
            call.json(pageOf(users, page(call.param("page")), call.intParam("limit", 15)));
        }
    }

    private Poll findPoll(String voteId) {
        for (Post p : posts().values()) {
            if (p.poll != null && p.poll.id.equals(voteId))
                return p.poll;
        }
        return null;
    }

    /** Records u's answers in the poll, or says what is wrong with them. */
    static String castVote(Poll poll, User u, List<String> answers) {
        if (answers.isEmpty())
            return "请选择投票选项";
        if (poll.ballots.containsKey(u.id))
            return "您已经投过票了";
        if (answers.size() > Math.max(1, poll.answerLimit))
            return "最多只能选择" + Math.max(1, poll.answerLimit) + "项";
        for (String a : answers) {
            if (!poll.answers.containsKey(a))
                return "投票选项不存在";
        }
        poll.ballots.put(u.id, new ArrayList<String>(new LinkedHashSet<String>(answers)));
        return null;
    }

    private void vote(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Poll poll = findPoll(call.pathParam("voteId"));
            if (poll == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            String error = castVote(poll, u, split(call.param("answerIds")));
            if (error != null) {
                call.json(Backend.fail(error));
                return;
            }
            call.json(Backend.map("success", true, "message", "", "vote", voteJson(poll, u.id)));
        }
    }

    private void refreshVote(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Poll poll = findPoll(call.pathParam("voteId"));
            if (poll == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            call.json(Backend.map("success", true, "vote", voteJson(poll, u.id)));
        }
    }

    /** Posts of the feed of uid that match, newest first, one page of 15. */
    private void related(Call call, BiPredicate<User, Post> match) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Post p : feedOf(u)) {
                if (match.test(u, p))
                    list.add(postJson(p, u.id));
            }
            call.json(pageOf(list, page(call.pathParam("page")), 15));
        }
    }

    private void atMe(Call call) throws Exception {
        related(call, (u, p) -> split(p.relative).contains(u.id));
    }

    private void likedOfMine(Call call) throws Exception {
        related(call, (u, p) -> p.uid.equals(u.id) && !p.likers.isEmpty()
                && !(p.likers.size() == 1 && p.likers.contains(u.id)));
    }

    private void commentedOfMine(Call call) throws Exception {
        related(call, (u, p) -> {
            for (Comment c : p.comments) {
                if (p.uid.equals(u.id) ? !c.uid.equals(u.id) : c.uid.equals(u.id))
                    return true;
            }
            return false;
        });
    }

    /** One "related to me" row: who did what (type) on which post, quoted with its author (fname). */
    private Map<String, Object> relateJson(String type, String actor, Post p, String comment, long time, boolean reply) {
        User a = store.user(actor);
        User author = store.user(p.uid);
        String picture = null;
        for (Attachment att : p.attachments) {
            if ("image".equals(att.type) && picture == null && p.mood == 0)
                picture = att.id;
        }
        return Backend.map("type", type, "uid", actor, "name", a == null ? "" : a.name,
                "fname", author == null ? "" : author.name, "message", p.content, "comment", comment,
                "dateline", seconds(time), "feedId", p.id, "feedType", p.type, "resourceId", picture,
                "isImage", picture == null ? "0" : "1", "reply", reply);
    }

    private void relatedToMe(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            String type = call.param("type");
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Post p : feedOf(u)) {
                boolean mine = p.uid.equals(u.id);
                for (Comment c : p.comments) {
                    if (c.uid.equals(u.id))
                        continue;
                    boolean replyToMe = false;
                    for (Comment r : p.comments) {
                        replyToMe |= r.id.equals(c.replyId) && r.uid.equals(u.id);
                    }
                    if ((mine && c.replyId == null) || replyToMe)
                        rows.add(relateJson("comment", c.uid, p, c.content, c.time, replyToMe));
                }
                if (mine) {
                    for (String liker : p.likers) {
                        if (!liker.equals(u.id))
                            rows.add(relateJson("like", liker, p, null, p.time, false));
                    }
                }
                if (split(p.relative).contains(u.id))
                    rows.add(relateJson("relative", p.uid, p, null, p.time, false));
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : rows) {
                if (type == null || type.equals(row.get("type")))
                    list.add(row);
            }
            Collections.sort(list, (a, b) -> Long.compare((Long) b.get("dateline"), (Long) a.get("dateline")));
            call.json(pageOf(list, page(call.pathParam("page")), 10));
        }
    }

    // ---------------------------------------------------------------- comments

    private void comments(Call call) throws Exception {
        synchronized (store) {
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = p.comments.size() - 1; i >= 0; i--) {
                list.add(commentJson(p, p.comments.get(i)));
            }
            call.json(pageOf(list, page(call.pathParam("page")), call.intParam("limit", 15)));
        }
    }

    private void comment(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            if ("activity".equals(call.param("module"))) {
                activityReply(call, u);
                return;
            }
            Post p = post(call, call.pathParam("id"));
            if (p == null)
                return;
            String msg = call.param("msg", "").trim();
            if (msg.isEmpty()) {
                call.json(Backend.fail(EMPTY));
                return;
            }
            if (!sees(u, p)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            String replyId = call.param("replyId");
            if (replyId != null && !replyId.isEmpty()) {
                boolean found = false;
                for (Comment c : p.comments) {
                    found |= c.id.equals(replyId);
                }
                if (!found) {
                    call.json(Backend.fail(NOT_FOUND));
                    return;
                }
            }
            Comment c = new Comment();
            c.id = store.nextId();
            c.postId = p.id;
            c.uid = u.id;
            c.content = msg;
            c.replyId = replyId == null || replyId.isEmpty() ? null : replyId;
            p.comments.add(c);
            call.json(Backend.map("success", true, "message", "", "comment", commentJson(p, c)));
        }
    }

    /**
     * A reply to a message of an activity's discussion (module "activity": {id} is the message,
     * replyId a reply it answers); kept with the message (ServicesActivities), which lists it.
     */
    private void activityReply(Call call, User u) throws Exception {
        ServicesActivities.Discussion d = discussion(call.pathParam("id"));
        if (d == null) {
            call.json(Backend.fail(NOT_FOUND));
            return;
        }
        String msg = call.param("msg", "").trim();
        if (msg.isEmpty()) {
            call.json(Backend.fail(EMPTY));
            return;
        }
        String replyName = null;
        String replyId = call.param("replyId");
        if (replyId != null && !replyId.isEmpty()) {
            Map<String, Object> answered = replyOf(d, replyId);
            if (answered == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            replyName = (String) answered.get("name");
        }
        Map<String, Object> reply = ServicesActivities.reply(d.id, u, msg, replyName);
        call.json(Backend.map("success", true, "message", "", "comment", reply));
    }

    /** The message of an activity's discussion of that id, or null. */
    private static ServicesActivities.Discussion discussion(String id) {
        for (ServicesActivities.Activity a : ServicesActivities.activities().values()) {
            for (ServicesActivities.Discussion d : a.discussions) {
                if (d.id.equals(id))
                    return d;
            }
        }
        return null;
    }

    private static Map<String, Object> replyOf(ServicesActivities.Discussion d, String id) {
        for (Map<String, Object> r : d.replies) {
            if (String.valueOf(r.get("id")).equals(id))
                return r;
        }
        return null;
    }

    private void deleteComment(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            String id = call.pathParam("commentId");
            // A reply in an activity's discussion: its author or the message's author.
            for (ServicesActivities.Activity a : ServicesActivities.activities().values()) {
                for (ServicesActivities.Discussion d : a.discussions) {
                    Map<String, Object> r = replyOf(d, id);
                    if (r == null)
                        continue;
                    if (!String.valueOf(r.get("uid")).equals(u.id) && !u.id.equals(d.uid)) {
                        call.json(Backend.fail(NO_RIGHT));
                        return;
                    }
                    d.replies.remove(r);
                    call.json(Backend.map("success", true, "message", ""));
                    return;
                }
            }
            for (Post p : posts().values()) {
                for (Comment c : p.comments) {
                    if (!c.id.equals(id))
                        continue;
                    if (!c.uid.equals(u.id) && !p.uid.equals(u.id)) {
                        call.json(Backend.fail(NO_RIGHT));
                        return;
                    }
                    p.comments.remove(c);
                    call.json(Backend.map("success", true, "message", ""));
                    return;
                }
            }
            call.json(Backend.fail(NOT_FOUND));
        }
    }

    // ---------------------------------------------------------------- a user's space

    /** The space data of a user: signature, cover, views. */
    private Map<String, Object> spaceOf(String uid) {
        Map<String, Map<String, Object>> spaces = store.table(SPACES);
        Map<String, Object> space = spaces.get(uid);
        if (space == null) {
            space = Backend.map("status", "", "viewCount", 0, "dateline", "1");
            spaces.put(uid, space);
        }
        return space;
    }

    /** Whether viewer may see owner's space (AccountModule's space privacy). */
    private boolean maySee(User viewer, User owner) {
        if (viewer.id.equals(owner.id))
            return true;
        Map<String, int[]> privacy = store.table("account.privacy");
        int[] values = privacy.get(owner.id);
        int space = values == null ? 0 : values[0];
        return space == 0 || (space == 1 && classmates(viewer, owner));
    }

    private void space(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            User owner = store.user(call.pathParam("suid"));
            if (owner == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            Map<String, Object> space = spaceOf(owner.id);
            List<Post> own = new ArrayList<Post>();
            for (Post p : feedOf(owner)) {
                if (p.uid.equals(owner.id))
                    own.add(p);
            }
            if (!u.id.equals(owner.id) && call.intParam("page", 1) <= 1)
                space.put("viewCount", ((Number) space.get("viewCount")).intValue() + 1);
            Map<String, Object> info = Backend.map("name", owner.name, "status", space.get("status"),
                    "viewCount", space.get("viewCount"), "essayCount", own.size(),
                    "dateline", space.get("dateline"));
            if (!maySee(u, owner)) {
                call.json(Backend.map("feedError", true, "spaceInfo", info));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Post p : own) {
                Map<String, Object> dto = postJson(p, u.id);
                dto.put("viewCount", space.get("viewCount"));
                list.add(dto);
            }
            call.json(Backend.map("feedError", false, "spaceInfo", info,
                    "list", pageOf(list, page(call.param("page")), call.intParam("limit", 15))));
        }
    }

    private void honours(Call call) throws Exception {
        synchronized (store) {
            User owner = store.user(call.pathParam("suid"));
            if (owner == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            Map<String, List<Map<String, Object>>> table = store.table(HONOURS);
            List<Map<String, Object>> got = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> not = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> all = table.get("*");
            List<Map<String, Object>> mine = table.get(owner.id);
            if (all != null) {
                for (Map<String, Object> h : all) {
                    (mine != null && mine.contains(h) ? got : not).add(h);
                }
            }
            call.json(Backend.map("success", true, "message", "", "get", got, "no", not));
        }
    }

    private void updateStatus(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            // PublishSignActivity takes the text "true" as success.
            spaceOf(u.id).put("status", call.param("text", ""));
            call.text(200, "true");
        }
    }

    private void uploadCover(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Map<String, Object> space = spaceOf(u.id);
            Call.Part file = call.files().isEmpty() ? null : call.files().get(0);
            String front = call.param("front");
            // PreviewActivity reads "0" as a failure, anything else as the cover's new mark.
            if (file == null && (front == null || front.isEmpty())) {
                call.text(200, "0");
                return;
            }
            if (file != null) {
                store.putFile("space/" + u.id + "/cover", file.data, file.contentType);
                space.put("front", null);
            } else {
                space.put("front", front);
            }
            String mark = String.valueOf(System.currentTimeMillis());
            space.put("dateline", mark);
            call.text(200, mark);
        }
    }

    private void cover(Call call) throws Exception {
        Store.StoredFile file = store.file("space/" + call.pathParam("uid") + "/cover");
        if (file == null) {
            call.notFound();
        } else {
            call.file(file.data, file.contentType);
        }
    }

    // ---------------------------------------------------------------- class notices

    private void receivers(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
            for (String classId : u.classIds) {
                SchoolClass c = store.schoolClass(classId);
                if (c == null)
                    continue;
                List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
                for (User m : store.classMembers(classId)) {
                    if (!m.id.equals(u.id))
                        members.add(Backend.map("id", classId + ":" + m.id, "name", m.name));
                }
                groups.add(Backend.map("id", classId, "name", c.name, "list", members));
            }
            call.json(groups);
        }
    }

    private void schoolReceivers(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            School school = store.school(u.schoolId);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (school != null && (u.isTeacher() || "admin".equals(u.role))) {
                List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
                for (SchoolClass c : store.classes()) {
                    if (school.id.equals(c.schoolId))
                        classes.add(Backend.map("id", c.id, "name", c.name));
                }
                list.add(Backend.map("id", school.id, "name", school.name, "gradeName", school.name,
                        "clazzs", classes));
            }
            call.json(list);
        }
    }

    /**
     * The receivers named by a publish call: class ids (all members) and "classId:uid" (one
     * member), of the sender's classes (or, school: of the sender's school); the sender is left
     * out.
     */
    private Map<String, Receiver> resolveReceivers(User sender, List<String> ids, Set<String> roles, boolean school) {
        Map<String, Receiver> map = new LinkedHashMap<String, Receiver>();
        for (String id : ids) {
            int colon = id.indexOf(':');
            String classId = colon < 0 ? id : id.substring(0, colon);
            String uid = colon < 0 ? null : id.substring(id.lastIndexOf(':') + 1);
            SchoolClass c = store.schoolClass(classId);
            boolean ofSchool = school && c != null && c.schoolId != null && c.schoolId.equals(sender.schoolId);
            if (!sender.classIds.contains(classId) && !ofSchool)
                continue;
            for (User m : store.classMembers(classId)) {
                if (m.id.equals(sender.id) || (uid != null && !uid.equals(m.id)) || map.containsKey(m.id))
                    continue;
                if (roles != null && !roles.isEmpty() && !roles.contains(m.role))
                    continue;
                Receiver r = new Receiver();
                r.uid = m.id;
                r.classId = classId;
                map.put(m.id, r);
            }
        }
        return map;
    }

    private Notice newNotice(Call call, User sender, Map<String, Receiver> receivers) {
        Notice n = new Notice();
        n.id = store.nextId();
        n.uid = sender.id;
        n.title = call.param("title", "");
        n.content = call.param("content", "");
        n.receipt = call.intParam("receipt", 0);
        n.dateline = call.longParam("dateline", 0);
        n.attachments.addAll(saveFiles(call));
        n.receivers.putAll(receivers);
        for (Receiver r : receivers.values()) {
            if (!n.entries.containsKey(r.classId)) {
                String entry = store.nextId();
                n.entries.put(r.classId, entry);
                store.<String>table(NOTICE_ENTRIES).put(entry, n.id + ":" + r.classId);
            }
        }
        List<String> options = split(call.param("receiptVotes"));
        if (!options.isEmpty()) {
            n.poll = new Poll();
            n.poll.id = store.nextId();
            n.poll.title = n.title;
            for (String option : options) {
                n.poll.answers.put(store.nextId(), option);
            }
        }
        notices().put(n.id, n);
        return n;
    }

    private void publishNotice(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            if (!u.isTeacher()) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            if (call.param("title", "").trim().isEmpty() || call.param("content", "").trim().isEmpty()) {
                call.json(Backend.fail(EMPTY));
                return;
            }
            Map<String, Receiver> receivers = resolveReceivers(u, split(call.param("permissions")), null, false);
            if (receivers.isEmpty()) {
                call.json(Backend.fail("请选择接收人"));
                return;
            }
            Notice n = newNotice(call, u, receivers);
            call.text(200, "[" + n.id + "]");
        }
    }

    private void adminPublishNotice(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            if (!u.isTeacher() && !"admin".equals(u.role)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            Set<String> roles = new LinkedHashSet<String>(split(call.param("roles")));
            List<String> ids = split(call.param("receivers"));
            Map<String, Receiver> receivers = resolveReceivers(u, ids, roles, true);
            if (receivers.isEmpty() || call.param("title", "").trim().isEmpty()) {
                call.json(Backend.fail(receivers.isEmpty() ? "请选择接收人" : EMPTY));
                return;
            }
            Notice n = newNotice(call, u, receivers);
            call.json(Backend.map("success", true, "msg", "", "id", n.id));
        }
    }

    /** Whether the notice is out: sent now or its time has come. */
    private static boolean due(Notice n) {
        return n.dateline <= 0 || n.dateline * 1000 <= System.currentTimeMillis();
    }

    private Map<String, Object> noticeJson(Notice n, String viewer) {
        User sender = store.user(n.uid);
        Receiver me = n.receivers.get(viewer);
        int read = 0;
        int receipts = 0;
        for (Receiver r : n.receivers.values()) {
            if (r.readTime > 0)
                read++;
            if (r.receiptTime > 0)
                receipts++;
        }
        StringBuilder classes = new StringBuilder();
        for (String classId : n.entries.keySet()) {
            SchoolClass c = store.schoolClass(classId);
            if (c != null)
                classes.append(classes.length() > 0 ? "," : "").append(c.name);
        }
        Map<String, Object> dto = Backend.map("success", true, "id", n.id, "noticeId", n.id,
                "module", "notice", "moduleId", n.id, "uid", n.uid,
                "name", sender == null ? "" : sender.name, "role", sender == null ? "" : sender.role,
                "title", n.title, "content", n.content, "type", "class",
                "dateline", n.dateline > 0 ? n.dateline : seconds(n.time), "hasSent", due(n),
                "limitTitle", classes.toString(), "className", classes.toString(),
                "attachments", attachmentsJson(n.attachments),
                "readStatus", me == null || me.readTime > 0 ? 1 : 0,
                "readCount", read, "notReadCount", n.receivers.size() - read,
                "totalCount", n.receivers.size(), "receipt", n.receipt,
                "receiptStatus", me == null || n.receipt == 0 ? 0 : me.receiptTime > 0 ? 2 : 1,
                "receiptCount", receipts, "notReceiptCount", n.receivers.size() - receipts);
        if (n.poll != null)
            dto.put("vote", voteJson(n.poll, viewer));
        return dto;
    }

    private void noticeList(Call call, boolean mine) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            String search = call.param("search");
            if (search != null) {
                try {
                    search = URLDecoder.decode(search, "UTF-8");
                } catch (Exception ignored) {
                    // sent once encoded only
                }
            }
            List<Notice> list = new ArrayList<Notice>();
            for (Notice n : notices().values()) {
                boolean sent = n.uid.equals(u.id);
                boolean received = n.receivers.containsKey(u.id) && due(n);
                if (mine ? !sent : !(sent || received))
                    continue;
                if (search != null && !search.isEmpty() && !(n.title + " " + n.content).contains(search))
                    continue;
                list.add(n);
            }
            Collections.sort(list, (a, b) -> Long.compare(idNumber(b.id), idNumber(a.id)));
            List<Map<String, Object>> dtos = new ArrayList<Map<String, Object>>();
            for (Notice n : pageOf(list, call.intParam("page", 1), call.intParam("limit", 15))) {
                dtos.add(noticeJson(n, u.id));
            }
            call.json(Backend.map("success", true, "message", "", "list", dtos));
        }
    }

    /** The notice of an id (a notice or one of its class entries), or null. */
    private Notice noticeOf(String id) {
        Notice n = notices().get(id);
        if (n == null) {
            String entry = store.<String>table(NOTICE_ENTRIES).get(id);
            if (entry != null)
                n = notices().get(entry.substring(0, entry.indexOf(':')));
        }
        return n;
    }

    private void noticeDetail(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Notice n = noticeOf(call.pathParam("id"));
            if (n == null || !(n.uid.equals(u.id) || n.receivers.containsKey(u.id))) {
                call.json(Backend.map("success", false, "msg", n == null ? NOT_FOUND : NO_RIGHT,
                        "message", n == null ? NOT_FOUND : NO_RIGHT));
                return;
            }
            Receiver me = n.receivers.get(u.id);
            if (me != null && me.readTime == 0)
                me.readTime = System.currentTimeMillis();
            call.json(noticeJson(n, u.id));
        }
    }

    private void noticeClasses(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Notice n = noticeOf(call.pathParam("id"));
            if (n == null || !n.uid.equals(u.id)) {
                call.json(Backend.map("success", false, "msg", n == null ? NOT_FOUND : NO_RIGHT));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, String> e : n.entries.entrySet()) {
                int read = 0;
                int all = 0;
                for (Receiver r : n.receivers.values()) {
                    if (r.classId.equals(e.getKey())) {
                        all++;
                        if (r.readTime > 0)
                            read++;
                    }
                }
                SchoolClass c = store.schoolClass(e.getKey());
                list.add(Backend.map("classId", e.getKey(), "id", e.getValue(),
                        "className", c == null ? "" : c.name, "readCount", read, "notReadCount", all - read));
            }
            call.json(Backend.map("success", true, "list", list));
        }
    }

    private void noticeReaders(Call call) throws Exception {
        synchronized (store) {
            String id = call.pathParam("id");
            Notice n = noticeOf(id);
            if (n == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            String entry = store.<String>table(NOTICE_ENTRIES).get(id);
            String classId = entry == null ? null : entry.substring(entry.indexOf(':') + 1);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Receiver r : n.receivers.values()) {
                if (classId != null && !classId.equals(r.classId))
                    continue;
                User m = store.user(r.uid);
                list.add(Backend.map("uid", Long.parseLong(r.uid), "name", m == null ? "" : m.name,
                        "flag", r.readTime > 0 ? 1 : 0, "dateline", seconds(r.readTime),
                        "groupType", 0, "smsType", r.reminded ? "mobile" : "", "smsStatus", r.reminded ? 1 : 0,
                        "moble", m != null && m.mobile != null));
            }
            call.json(list);
        }
    }

    private void receipt(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Notice n = noticeOf(call.pathParam("id"));
            Receiver me = n == null ? null : n.receivers.get(u.id);
            if (me == null) {
                call.json(Backend.map("success", false, "msg", NOT_FOUND));
                return;
            }
            long now = System.currentTimeMillis();
            if (me.readTime == 0)
                me.readTime = now;
            if (me.receiptTime == 0)
                me.receiptTime = now;
            call.json(Backend.map("success", true, "msg", ""));
        }
    }

    private void removeNotice(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Notice n = noticeOf(call.param("noticeId"));
            if (n == null || !n.uid.equals(u.id)) {
                call.json(Backend.map("success", false, "msg", n == null ? NOT_FOUND : NO_RIGHT,
                        "message", n == null ? NOT_FOUND : NO_RIGHT));
                return;
            }
            notices().remove(n.id);
            for (String entry : n.entries.values()) {
                store.table(NOTICE_ENTRIES).remove(entry);
            }
            call.json(Backend.map("success", true, "msg", "", "message", ""));
        }
    }

    /** Reminds the receivers who have not read the notice (all, or the uids named) by SMS. */
    private void remindUnread(Call call) throws Exception {
        synchronized (store) {
            Notice n = noticeOf(call.pathParam("id"));
            if (n == null) {
                call.json(Backend.map("success", false, "msg", NOT_FOUND));
                return;
            }
            List<String> only = split(call.param("uids"));
            int sent = 0;
            for (Receiver r : n.receivers.values()) {
                if (r.readTime > 0 || (!only.isEmpty() && !only.contains(r.uid)))
                    continue;
                User m = store.user(r.uid);
                if (m != null && m.mobile != null) {
                    store.send(m.mobile, "您有一条未读通知：" + n.title);
                    sent++;
                }
                r.reminded = true;
            }
            call.json(Backend.map("success", true, "msg", "", "count", sent));
        }
    }

    private void noticeVote(Call call) throws Exception {
        synchronized (store) {
            User u = caller(call);
            if (u == null)
                return;
            Notice n = noticeOf(call.pathParam("id"));
            Receiver me = n == null ? null : n.receivers.get(u.id);
            if (n == null || n.poll == null || !n.poll.id.equals(call.pathParam("voteId")) || me == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            String error = castVote(n.poll, u, split(call.param("answerIds")));
            if (error != null) {
                call.json(Backend.fail(error));
                return;
            }
            me.answers.addAll(n.poll.ballots.get(u.id));
            if (me.readTime == 0)
                me.readTime = System.currentTimeMillis();
            call.json(Backend.map("success", true, "message", "", "vote", voteJson(n.poll, u.id)));
        }
    }

    private void noticeVoters(Call call) throws Exception {
        synchronized (store) {
            Notice n = noticeOf(call.pathParam("id"));
            if (n == null || n.poll == null) {
                call.json(Backend.map("success", false, "msg", NOT_FOUND));
                return;
            }
            String answer = call.param("voteAnswerId");
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, List<String>> e : n.poll.ballots.entrySet()) {
                if (answer == null || e.getValue().contains(answer)) {
                    User m = store.user(e.getKey());
                    users.add(Backend.map("uid", Long.parseLong(e.getKey()), "name", m == null ? "" : m.name,
                            "role", m == null ? "" : m.role));
                }
            }
            call.json(Backend.map("success", true, "users", users));
        }
    }

    // ---------------------------------------------------------------- announcements

    /** The reader of an announcement call: the user whose platform token the header carries. */
    private String reader(Call call) {
        String auth = call.header("Authorization");
        if (auth != null) {
            Map<String, String> tokens = store.table(StartModule.TOKENS);
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                if (auth.contains(e.getValue()))
                    return e.getKey();
            }
        }
        return null;
    }

    private List<Column> childrenOf(String parentId) {
        List<Column> list = new ArrayList<Column>();
        for (Column c : store.<Column>table(COLUMNS).values()) {
            if (parentId == null ? c.parentId == null : parentId.equals(c.parentId))
                list.add(c);
        }
        return list;
    }

    private Map<String, Object> columnJson(Column c) {
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Column child : childrenOf(c.id)) {
            children.add(columnJson(child));
        }
        return Backend.map("id", c.id, "text", c.text, "children", children);
    }

    /** The column and all below it. */
    private Set<String> columnTree(String id) {
        Set<String> ids = new LinkedHashSet<String>();
        ids.add(id);
        for (Column c : childrenOf(id)) {
            ids.addAll(columnTree(c.id));
        }
        return ids;
    }

    private Map<String, Object> announcementJson(Announcement a, String reader) {
        Column c = store.<Column>table(COLUMNS).get(a.columnId);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(a.time));
        return Backend.map("id", a.id, "xxbt", a.title, "info", a.info, "fbsj", time, "scrq", time,
                "columnId", a.columnId, "columnName", c == null ? "" : c.text,
                "ydbj", reader != null && a.readers.containsKey(reader) ? "1" : "0",
                "readCount", String.valueOf(a.readers.size()));
    }

    private Map<String, Object> annCommentJson(Announcement a, AnnComment c, String reader, boolean withChildren) {
        User u = store.user(c.uid);
        Map<String, Object> dto = Backend.map("id", c.id, "content", c.content, "parentId", c.parentId,
                "userId", c.uid, "username", u == null ? "" : u.name,
                "scrq", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(c.time)),
                "supportNum", c.supporters.size(), "supportCheck", reader != null && c.supporters.contains(reader));
        if (withChildren) {
            List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
            for (AnnComment child : a.comments) {
                if (c.id.equals(child.parentId))
                    children.add(annCommentJson(a, child, reader, true));
            }
            dto.put("childlist", children);
        }
        return dto;
    }

    private void announcement(Call call) throws Exception {
        synchronized (store) {
            String op = call.pathParam("op");
            String reader = reader(call);
            Map<String, Announcement> all = store.table(ANNOUNCEMENTS);
            Announcement one = all.get(call.param("infomationId", ""));
            switch (op) {
            case "sorts": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Column c : childrenOf(null)) {
                    list.add(columnJson(c));
                }
                call.json(list);
                return;
            }
            case "columnTree": {
                String code = call.param("code");
                List<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>();
                Map<String, String> notRead = new LinkedHashMap<String, String>();
                for (Column c : childrenOf(code)) {
                    nodes.add(columnJson(c));
                    int n = 0;
                    Set<String> tree = columnTree(c.id);
                    for (Announcement a : all.values()) {
                        if (tree.contains(a.columnId) && (reader == null || !a.readers.containsKey(reader)))
                            n++;
                    }
                    notRead.put(c.id, String.valueOf(n));
                }
                call.json(Backend.map("treeNode", nodes, "notReadMap", notRead));
                return;
            }
            case "news": {
                String columnId = call.param("columnId");
                Set<String> tree = columnId == null ? null : columnTree(columnId);
                List<Announcement> list = new ArrayList<Announcement>();
                for (Announcement a : all.values()) {
                    if (tree == null || tree.contains(a.columnId))
                        list.add(a);
                }
                Collections.sort(list, (x, y) -> Long.compare(idNumber(y.id), idNumber(x.id)));
                List<Map<String, Object>> dtos = new ArrayList<Map<String, Object>>();
                for (Announcement a : pageOf(list, page(call.param("start")), call.intParam("pageSize", 15))) {
                    dtos.add(announcementJson(a, reader));
                }
                call.json(dtos);
                return;
            }
            default:
                break;
            }
            if ("supportComment".equals(op)) {
                for (Announcement a : all.values()) {
                    for (AnnComment c : a.comments) {
                        if (c.id.equals(call.param("commentId"))) {
                            if (reader == null || !c.supporters.add(reader)) {
                                call.json(Backend.fail(reader == null ? NO_USER : "已经赞过了"));
                            } else {
                                call.json(Backend.ok());
                            }
                            return;
                        }
                    }
                }
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            if (one == null) {
                call.json(Backend.fail(NOT_FOUND));
                return;
            }
            switch (op) {
            case "infomation":
                if (reader != null && !one.readers.containsKey(reader))
                    one.readers.put(reader, System.currentTimeMillis());
                call.json(announcementJson(one, reader));
                return;
            case "readStatus": {
                int members = 0;
                for (User u : store.users()) {
                    if (u.schoolId != null)
                        members++;
                }
                call.json(Backend.map("readCount", one.readers.size(),
                        "notReadCount", Math.max(0, members - one.readers.size())));
                return;
            }
            case "comments": {
                List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
                List<Map<String, Object>> flat = new ArrayList<Map<String, Object>>();
                for (AnnComment c : one.comments) {
                    flat.add(annCommentJson(one, c, reader, false));
                    if (c.parentId == null)
                        parents.add(annCommentJson(one, c, reader, true));
                }
                call.json(Backend.map("lenght", String.valueOf(one.comments.size()), "parent", parents, "all", flat));
                return;
            }
            case "addComment": {
                String content = call.param("content", "").trim();
                String parentId = call.param("parentId");
                if (reader == null || content.isEmpty()) {
                    call.json(Backend.fail(reader == null ? NO_USER : EMPTY));
                    return;
                }
                AnnComment c = new AnnComment();
                c.id = store.nextId();
                c.uid = reader;
                c.content = content;
                c.parentId = parentId == null || parentId.isEmpty() || "null".equals(parentId) ? null : parentId;
                one.comments.add(c);
                call.json(Backend.map("success", true, "id", c.id));
                return;
            }
            default:
                call.notFound();
            }
        }
    }

    // ---------------------------------------------------------------- data for tests

    /** A vote post by author in the author's classes: answers picked one at most (limit 1) or several. */
    public static Post addVote(User author, String title, int answerLimit, String... answers) {
        Store s = Backend.store();
        synchronized (s) {
            Post p = new Post();
            p.id = s.nextId();
            p.uid = author.id;
            p.type = "vote";
            p.title = title;
            p.content = title;
            p.classIds.addAll(author.classIds);
            p.poll = new Poll();
            p.poll.id = s.nextId();
            p.poll.title = title;
            p.poll.answerLimit = Math.max(1, answerLimit);
            p.poll.type = answerLimit > 1 ? 2 : 1;
            for (String answer : answers) {
                p.poll.answers.put(s.nextId(), answer);
            }
            s.<Post>table(POSTS).put(p.id, p);
            return p;
        }
    }

    /** An honour of the honour wall; given to the users named. */
    public static void addHonour(String name, String img, String description, User... owners) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, List<Map<String, Object>>> table = s.table(HONOURS);
            Map<String, Object> h = Backend.map("name", name, "img", img, "description", description);
            if (!table.containsKey("*"))
                table.put("*", new ArrayList<Map<String, Object>>());
            table.get("*").add(h);
            for (User u : owners) {
                if (!table.containsKey(u.id))
                    table.put(u.id, new ArrayList<Map<String, Object>>());
                table.get(u.id).add(h);
            }
        }
    }

    /** An announcement column (a category when parent is null). */
    public static Column addColumn(Column parent, String text) {
        Store s = Backend.store();
        synchronized (s) {
            Column c = new Column();
            c.id = s.nextId();
            c.parentId = parent == null ? null : parent.id;
            c.text = text;
            s.<Column>table(COLUMNS).put(c.id, c);
            return c;
        }
    }

    public static Announcement addAnnouncement(Column column, String title, String info) {
        Store s = Backend.store();
        synchronized (s) {
            Announcement a = new Announcement();
            a.id = s.nextId();
            a.columnId = column.id;
            a.title = title;
            a.info = info;
            s.<Announcement>table(ANNOUNCEMENTS).put(a.id, a);
            return a;
        }
    }

    /** The signature a user set (update/status), "" when none; for the profile calls. */
    public static String signature(String uid) {
        Store s = Backend.store();
        synchronized (s) {
            Map<String, Map<String, Object>> spaces = s.table(SPACES);
            Map<String, Object> space = spaces.get(uid);
            return space == null || space.get("status") == null ? "" : String.valueOf(space.get("status"));
        }
    }

    /** The notices in the store (for tests to look at what a publish made). */
    public static List<Notice> notices(Store s) {
        synchronized (s) {
            return new ArrayList<Notice>(s.<Notice>table(NOTICES).values());
        }
    }

    /** The posts in the store, in the order they were made. */
    public static List<Post> posts(Store s) {
        synchronized (s) {
            return new ArrayList<Post>(s.<Post>table(POSTS).values());
        }
    }
}
