/*
 * Backend stand-in for running and testing the app here (not the product's server): the school
 * activities (校园活动) of ActivityApiImpl, done for real on Backend.store(): a teacher publishes
 * an activity for some roles of the school; users of those roles join it, hand in works (作品,
 * "result" in the paths) and discuss it; works are praised ("love"); the publisher may hand in
 * the activity's results (成果, "achievement").
 *
 * Routes (under services/lexin; {uid} the caller):
 *   GET  activity/{uid}/list             range (publish | join), status (willBegin | inProgress |
 *                                        isOver), date (week | month | quarter | term), order
 *                                        (default | user | comment), page, limit ->
 *                                        {success, list:[ActivityListItemBean]}
 *   POST activity/{uid}/save             title, description, location, start, end (s), roles
 *                                        ("student,teacher,parent"), pictures/files -> {success,
 *                                        msg, list:[the activity]}; only teachers publish
 *   POST activity/{uid}/edit/{id}        the same fields -> {success, msg, cover}; the publisher only
 *   GET  activity/{uid}/{id}/delete      -> {success, msg}; the publisher only
 *   GET  activity/{uid}/attend/{id}      -> {success, msg}: joins (a role it is for, not ended)
 *   GET  activity/{uid}/attend/{id}/list page, limit -> {success, list:[{uid, name, role}]}
 *   GET  activity/{uid}/discuss/{id}/list page, limit -> CommentListBean {success, list:[{id, uid,
 *                                        name, content, dateline, commentCount, comments,
 *                                        attachments}], attends, discuss, results, roles,
 *                                        description, publisher, status, attend, attachments}
 *   POST activity/{uid}/discuss/{id}/save content, duration, files -> {success, msg}
 *   GET  activity/{uid}/{activityId}/discuss/{id}/delete -> {success, msg}
 *   GET  activity_forum/{id}/comments/{page} limit -> [BriefReplyBean] replies to a discussion
 *   GET  activity/{uid}/{resModuleId}/love -> {success, loved, lovedCount}: praises a work, or
 *                                        takes the praise back
 *   GET  activity/{uid}/result/{id}/list  page, limit -> {list:[AttachmentDTO works], microResult}
 *   POST activity/{uid}/result/{id}/save  a file -> {success}: a member hands in a work
 *   GET  activity/{uid}/{id}/result/{resModuleId}/delete -> the work's author or the publisher
 *   GET  activity/{uid}/achievement/{id}  -> {list:[results]}
 *   POST activity/{uid}/achievement/{id}/save  a file (the publisher)
 *   GET  activity/{uid}/achievement/{id}/remove
 *   GET  career/{uid}/qiandao/{id}        -> MsgResult: signs in to an activity joined
 * Status of an activity: 1 not begun, 0 in progress, -1 over (by its dates). Files are kept in
 * the store's files as "resource/<id>", so ClassesModule serves them.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServicesActivities implements Module {

    static final String ACTIVITIES = "services.activities";

    /** An activity. */
    public static class Activity {
        public String id;
        public String uid;
        public String schoolId;
        public String title;
        public String description;
        public String location;
        public long start;
        public long end;
        public String roles;
        public long created = System.currentTimeMillis();
        public List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
        public List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        public Set<String> attendees = new LinkedHashSet<String>();
        public Set<String> signedIn = new LinkedHashSet<String>();
        public List<Discussion> discussions = new ArrayList<Discussion>();
        public List<Work> works = new ArrayList<Work>();
        public List<Work> results = new ArrayList<Work>();

        /** 1 not begun, 0 in progress, -1 over */
        public int status() {
            long now = System.currentTimeMillis();
            if (now < start) {
                return 1;
            }
            // the end day counts whole
            return now >= end + 24L * 3600 * 1000 ? -1 : 0;
        }

        boolean forRole(String role) {
            return roles == null || ("," + roles + ",").contains("," + role + ",");
        }
    }

    /** A message of an activity's discussion. */
    public static class Discussion {
        public String id;
        public String uid;
        public String content;
        public long duration;
        public long dateline;
        public List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
        public List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
    }

    /** A work (or a result) handed in. */
    public static class Work {
        public String id;
        public String uid;
        public String name;
        public String suffix;
        public long size;
        public long time;
        public Set<String> lovedBy = new LinkedHashSet<String>();
    }

    private final Store store = Backend.store();

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/activity/{uid}/list", this::list);
        b.post(api + "/activity/{uid}/save", this::save);
        b.post(api + "/activity/{uid}/edit/{id}", this::edit);
        b.any(api + "/activity/{uid}/attend/{id}/list", this::attendList);
        b.any(api + "/activity/{uid}/attend/{id}", this::attend);
        b.any(api + "/activity/{uid}/discuss/{id}/list", this::discussList);
        b.post(api + "/activity/{uid}/discuss/{id}/save", this::discuss);
        b.any(api + "/activity/{uid}/{aid}/discuss/{id}/delete", this::deleteDiscussion);
        b.any(api + "/activity_forum/{id}/comments/{page}", this::replies);
        b.any(api + "/activity/{uid}/result/{id}/list", this::works);
        b.post(api + "/activity/{uid}/result/{id}/save", this::handInWork);
        b.any(api + "/activity/{uid}/{aid}/result/{wid}/delete", this::deleteWork);
        b.any(api + "/activity/{uid}/achievement/{id}/remove", this::removeResults);
        b.post(api + "/activity/{uid}/achievement/{id}/save", this::handInResult);
        b.any(api + "/activity/{uid}/achievement/{id}", this::resultList);
        b.any(api + "/activity/{uid}/{id}/delete", this::delete);
        b.any(api + "/activity/{uid}/{wid}/love", this::love);
        b.any(api + "/career/{uid}/qiandao/{id}", this::signIn);
    }

    static Map<String, Activity> activities() {
        return Backend.store().table(ACTIVITIES);
    }

    public static Activity activity(String id) {
        Store s = Backend.store();
        synchronized (s) {
            return id == null ? null : activities().get(id);
        }
    }

    /** Adds an activity (for tests and the demo); start and end in ms. */
    public static Activity addActivity(User publisher, String title, String roles, long start, long end) {
        Store s = Backend.store();
        synchronized (s) {
            Activity a = new Activity();
            a.id = s.nextId();
            a.uid = publisher.id;
            a.schoolId = publisher.schoolId;
            a.title = title;
            a.description = "";
            a.location = "";
            a.roles = roles;
            a.start = start;
            a.end = end;
            activities().put(a.id, a);
            return a;
        }
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new java.util.Date(ms));
    }

    private Activity found(Call call, String id) throws Exception {
        Activity a = id == null ? null : activities().get(id);
        if (a == null) {
            call.json(Backend.fail("活动不存在"));
        }
        return a;
    }

    private static boolean sees(User u, Activity a) {
        return a.uid.equals(u.id) || a.schoolId != null && a.schoolId.equals(u.schoolId) && a.forRole(u.role);
    }

    /** A stored file: {id, name, type, size, resModuleId} (FoxMedia / AttachmentDTO JSON). */
    private Map<String, Object> keep(Call.Part part) {
        String id = store.nextId();
        store.putFile("resource/" + id, part.data, part.contentType);
        String name = part.fileName;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(slash + 1);
        int dot = name.lastIndexOf('.');
        String suffix = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        return Backend.map("id", id, "resModuleId", id, "name", name, "fileName", name, "type", suffix,
                "resName", dot < 0 ? name : name.substring(0, dot), "resSuffix", suffix,
                "size", (float) part.data.length);
    }

    private static boolean picture(Map<String, Object> file) {
        return ",jpg,jpeg,png,gif,bmp,".contains("," + file.get("type") + ",");
    }

    private Map<String, Object> itemJson(Activity a) {
        User publisher = store.user(a.uid);
        List<Map<String, Object>> attach = new ArrayList<Map<String, Object>>(a.pictures);
        attach.addAll(a.files);
        return Backend.map("id", Long.parseLong(a.id), "uid", Long.parseLong(a.uid), "title", a.title,
                "description", a.description, "location", a.location, "start", day(a.start), "end", day(a.end),
                "roles", a.roles, "cover", a.pictures.isEmpty() ? null : a.pictures.get(0),
                "attends", a.attendees.size(), "status", a.status(), "type", 0,
                "publisher", publisher == null ? "" : publisher.name, "attachLists", attach);
    }

    // ---------------------------------------------------------------- activities

    private void list(Call call) throws Exception {
        String range = call.param("range", "");
        String status = call.param("status", "");
        String date = call.param("date", "");
        String order = call.param("order", "default");
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 10));
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            long since = 0;
            Calendar cal = Calendar.getInstance();
            if ("week".equals(date)) {
                cal.add(Calendar.DAY_OF_YEAR, -7);
                since = cal.getTimeInMillis();
            } else if ("month".equals(date)) {
                cal.add(Calendar.MONTH, -1);
                since = cal.getTimeInMillis();
            } else if ("quarter".equals(date)) {
                cal.add(Calendar.MONTH, -3);
                since = cal.getTimeInMillis();
            } else if ("term".equals(date)) {
                cal.add(Calendar.MONTH, -6);
                since = cal.getTimeInMillis();
            }
            List<Activity> list = new ArrayList<Activity>();
            for (Activity a : activities().values()) {
                if (!sees(u, a)) {
                    continue;
                }
                if ("publish".equals(range) && !a.uid.equals(u.id)) {
                    continue;
                }
                if ("join".equals(range) && !a.attendees.contains(u.id)) {
                    continue;
                }
                int st = a.status();
                if ("willBegin".equals(status) && st != 1 || "inProgress".equals(status) && st != 0
                        || "isOver".equals(status) && st != -1) {
                    continue;
                }
                if (a.created < since) {
                    continue;
                }
                list.add(a);
            }
            final String by = order;
            Collections.sort(list, new Comparator<Activity>() {
                @Override
                public int compare(Activity x, Activity y) {
                    if ("user".equals(by) && x.attendees.size() != y.attendees.size()) {
                        return y.attendees.size() - x.attendees.size();
                    }
                    if ("comment".equals(by) && x.discussions.size() != y.discussions.size()) {
                        return y.discussions.size() - x.discussions.size();
                    }
                    return Long.compare(Long.parseLong(y.id), Long.parseLong(x.id));
                }
            });
            int from = Math.min(list.size(), (page - 1) * limit);
            int to = Math.min(list.size(), from + limit);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            for (Activity a : list.subList(from, to)) {
                items.add(itemJson(a));
            }
            call.json(Backend.map("success", true, "list", items));
        }
    }

    /** The fields of save and edit; null after answering what is wrong. */
    private String checkFields(Call call) {
        String title = call.param("title", "").trim();
        if (title.isEmpty()) {
            return "请填写活动名称";
        }
        long start = call.longParam("start", 0);
        long end = call.longParam("end", 0);
        if (start <= 0 || end <= 0) {
            return "请选择活动时间";
        }
        if (end < start) {
            return "结束时间不能早于开始时间";
        }
        String roles = call.param("roles", "");
        for (String r : roles.split(",")) {
            if (!r.isEmpty() && !",student,teacher,parent,".contains("," + r + ",")) {
                return "参与对象不正确";
            }
        }
        if (roles.isEmpty()) {
            return "请选择参与对象";
        }
        return null;
    }

    private void fill(Call call, Activity a) {
        a.title = call.param("title", "").trim();
        a.description = call.param("description", "");
        a.location = call.param("location", "");
        // the app sends seconds
        a.start = call.longParam("start", 0) * 1000;
        a.end = call.longParam("end", 0) * 1000;
        a.roles = call.param("roles");
        for (Call.Part part : call.files()) {
            Map<String, Object> f = keep(part);
            (picture(f) ? a.pictures : a.files).add(f);
        }
    }

    private void save(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            if (!u.isTeacher()) {
                call.json(Backend.fail("只有老师可以发布活动"));
                return;
            }
            String wrong = checkFields(call);
            if (wrong != null) {
                call.json(Backend.fail(wrong));
                return;
            }
            Activity a = new Activity();
            a.id = store.nextId();
            a.uid = u.id;
            a.schoolId = u.schoolId;
            fill(call, a);
            activities().put(a.id, a);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            list.add(itemJson(a));
            call.json(Backend.map("success", true, "msg", "发布成功", "list", list));
        }
    }

    private void edit(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.uid.equals(u.id)) {
                call.json(Backend.fail("只有发布者可以修改活动"));
                return;
            }
            String wrong = checkFields(call);
            if (wrong != null) {
                call.json(Backend.fail(wrong));
                return;
            }
            fill(call, a);
            call.json(Backend.map("success", true, "msg", "修改成功", "cover", a.pictures));
        }
    }

    private void delete(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.uid.equals(u.id)) {
                call.json(Backend.fail("只有发布者可以删除活动"));
                return;
            }
            activities().remove(a.id);
        }
        call.json(Backend.map("success", true, "msg", "删除成功"));
    }

    private void attend(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!sees(u, a) || !a.forRole(u.role)) {
                call.json(Backend.fail("该活动不面向你"));
                return;
            }
            if (a.status() == -1) {
                call.json(Backend.fail("活动已结束"));
                return;
            }
            if (!a.attendees.add(u.id)) {
                call.json(Backend.fail("你已参加该活动"));
                return;
            }
        }
        call.json(Backend.map("success", true, "msg", "参加成功"));
    }

    private void attendList(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 20));
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String uid : a.attendees) {
                User x = store.user(uid);
                if (x != null) {
                    list.add(Backend.map("uid", Long.parseLong(x.id), "name", x.name, "role", x.role));
                }
            }
            int from = Math.min(list.size(), (page - 1) * limit);
            int to = Math.min(list.size(), from + limit);
            call.json(Backend.map("success", true, "list", new ArrayList<Map<String, Object>>(list.subList(from, to))));
        }
    }

    private void signIn(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.attendees.contains(u.id)) {
                call.json(Backend.fail("请先参加活动"));
                return;
            }
            if (a.status() != 0) {
                call.json(Backend.fail("活动不在进行中"));
                return;
            }
            a.signedIn.add(u.id);
        }
        call.json(Backend.map("success", true, "msg", "签到成功"));
    }

    // ---------------------------------------------------------------- discussion

    private Map<String, Object> discussionJson(Discussion d) {
        User x = store.user(d.uid);
        return Backend.map("id", Long.parseLong(d.id), "uid", Long.parseLong(d.uid), "name", x == null ? "" : x.name,
                "content", d.content, "dateline", d.dateline, "commentCount", d.replies.size(),
                "comments", d.replies, "attachments", d.attachments);
    }

    private void discussList(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 10));
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            List<Discussion> all = new ArrayList<Discussion>(a.discussions);
            Collections.reverse(all);
            int from = Math.min(all.size(), (page - 1) * limit);
            int to = Math.min(all.size(), from + limit);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Discussion d : all.subList(from, to)) {
                list.add(discussionJson(d));
            }
            User publisher = store.user(a.uid);
            List<Map<String, Object>> attach = new ArrayList<Map<String, Object>>(a.pictures);
            attach.addAll(a.files);
            call.json(Backend.map("success", true, "list", list, "attends", a.attendees.size(),
                    "discuss", a.discussions.size(), "results", a.works.size(), "roles", a.roles,
                    "description", a.description, "publisher", publisher == null ? "" : publisher.name,
                    "status", a.status(), "attend", a.attendees.contains(u.id), "attachments", attach));
        }
    }

    private void discuss(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!sees(u, a)) {
                call.json(Backend.fail("该活动不面向你"));
                return;
            }
            String content = call.param("content", "").trim();
            if (content.isEmpty() && call.files().isEmpty()) {
                call.json(Backend.fail("评论内容不能为空"));
                return;
            }
            Discussion d = new Discussion();
            d.id = store.nextId();
            d.uid = u.id;
            d.content = content;
            d.duration = call.longParam("duration", 0);
            d.dateline = System.currentTimeMillis() / 1000;
            for (Call.Part part : call.files()) {
                d.attachments.add(keep(part));
            }
            a.discussions.add(d);
        }
        call.json(Backend.map("success", true, "msg", "评论成功"));
    }

    private void deleteDiscussion(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("aid"));
            if (a == null) {
                return;
            }
            Discussion d = null;
            for (Discussion x : a.discussions) {
                if (x.id.equals(call.pathParam("id"))) {
                    d = x;
                }
            }
            if (d == null) {
                call.json(Backend.fail("评论不存在"));
                return;
            }
            if (!d.uid.equals(u.id) && !a.uid.equals(u.id)) {
                call.json(Backend.fail("无权删除"));
                return;
            }
            a.discussions.remove(d);
        }
        call.json(Backend.map("success", true, "msg", "删除成功"));
    }

    private void replies(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        try {
            page = Math.max(1, Integer.parseInt(call.pathParam("page")));
        } catch (NumberFormatException e) {
            // the query's page
        }
        int limit = Math.max(1, call.intParam("limit", 10));
        synchronized (store) {
            Discussion d = null;
            for (Activity a : activities().values()) {
                for (Discussion x : a.discussions) {
                    if (x.id.equals(call.pathParam("id"))) {
                        d = x;
                    }
                }
            }
            if (d == null) {
                call.json(new ArrayList<Object>());
                return;
            }
            int from = Math.min(d.replies.size(), (page - 1) * limit);
            int to = Math.min(d.replies.size(), from + limit);
            call.json(new ArrayList<Map<String, Object>>(d.replies.subList(from, to)));
        }
    }

    /** Adds a reply (BriefReplyBean JSON) to a discussion message, as the comment calls do. */
    public static Map<String, Object> reply(String discussionId, User from, String content, String replyName) {
        Store s = Backend.store();
        synchronized (s) {
            for (Activity a : activities().values()) {
                for (Discussion d : a.discussions) {
                    if (d.id.equals(discussionId)) {
                        Map<String, Object> r = Backend.map("id", Long.parseLong(s.nextId()),
                                "uid", Long.parseLong(from.id), "name", from.name, "replyName", replyName,
                                "content", content, "createDate", System.currentTimeMillis());
                        d.replies.add(r);
                        return r;
                    }
                }
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- works and results

    private Map<String, Object> workJson(Call call, User u, Work w) {
        User author = store.user(w.uid);
        return Backend.map("resModuleId", w.id, "id", w.id, "name", w.name, "type", w.suffix,
                "size", (float) w.size, "uid", w.uid, "lovedCount", (long) w.lovedBy.size(),
                "loved", w.lovedBy.contains(u.id) ? 1 : 0, "authorName", author == null ? "" : author.name,
                "resName", w.name.contains(".") ? w.name.substring(0, w.name.lastIndexOf('.')) : w.name,
                "resSuffix", w.suffix, "url", call.baseUrl() + "resource/" + w.id + "/download");
    }

    private Work work(Call call, User u) {
        Call.Part part = call.files().isEmpty() ? null : call.files().get(0);
        if (part == null) {
            return null;
        }
        Map<String, Object> f = keep(part);
        Work w = new Work();
        w.id = (String) f.get("id");
        w.uid = u.id;
        w.name = (String) f.get("name");
        w.suffix = (String) f.get("type");
        w.size = part.data.length;
        w.time = System.currentTimeMillis();
        return w;
    }

    private void handInWork(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.attendees.contains(u.id)) {
                call.json(Backend.fail("请先参加活动"));
                return;
            }
            if (a.status() == -1) {
                call.json(Backend.fail("活动已结束"));
                return;
            }
            Work w = work(call, u);
            if (w == null) {
                call.json(Backend.fail("没有上传的作品"));
                return;
            }
            a.works.add(w);
            call.json(Backend.map("success", true, "msg", "上传成功", "resModuleId", w.id));
        }
    }

    private void handInResult(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.uid.equals(u.id)) {
                call.json(Backend.fail("只有发布者可以上传成果"));
                return;
            }
            Work w = work(call, u);
            if (w == null) {
                call.json(Backend.fail("没有上传的文件"));
                return;
            }
            a.results.add(w);
            call.json(Backend.map("success", true, "msg", "上传成功", "resModuleId", w.id));
        }
    }

    private List<Map<String, Object>> page(Call call, User u, List<Work> works, int page, int limit) {
        List<Work> all = new ArrayList<Work>(works);
        Collections.reverse(all);
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Work w : all.subList(from, to)) {
            list.add(workJson(call, u, w));
        }
        return list;
    }

    private void works(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            call.json(Backend.map("success", true, "list", page(call, u, a.works,
                    Math.max(1, call.intParam("page", 1)), Math.max(1, call.intParam("limit", 12))),
                    "microResult", false));
        }
    }

    private void resultList(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            call.json(Backend.map("success", true, "list", page(call, u, a.results, 1, Integer.MAX_VALUE),
                    "microResult", false));
        }
    }

    private void deleteWork(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("aid"));
            if (a == null) {
                return;
            }
            Work w = null;
            for (Work x : a.works) {
                if (x.id.equals(call.pathParam("wid"))) {
                    w = x;
                }
            }
            if (w == null) {
                call.json(Backend.fail("作品不存在"));
                return;
            }
            if (!w.uid.equals(u.id) && !a.uid.equals(u.id)) {
                call.json(Backend.fail("无权删除"));
                return;
            }
            a.works.remove(w);
        }
        call.json(Backend.map("success", true, "msg", "删除成功"));
    }

    private void removeResults(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Activity a = found(call, call.pathParam("id"));
            if (a == null) {
                return;
            }
            if (!a.uid.equals(u.id)) {
                call.json(Backend.fail("无权删除"));
                return;
            }
            a.results.clear();
        }
        call.json(Backend.map("success", true, "msg", "删除成功"));
    }

    private void love(Call call) throws Exception {
        synchronized (store) {
            User u = ServicesModule.pathUser(call, store);
            if (u == null) {
                return;
            }
            Work w = null;
            for (Activity a : activities().values()) {
                for (Work x : a.works) {
                    if (x.id.equals(call.pathParam("wid"))) {
                        w = x;
                    }
                }
            }
            if (w == null) {
                call.json(Backend.map("success", false, "message", "作品不存在"));
                return;
            }
            boolean loved = !w.lovedBy.remove(u.id);
            if (loved) {
                w.lovedBy.add(u.id);
            }
            call.json(Backend.map("success", true, "message", loved ? "点赞成功" : "已取消",
                    "loved", loved ? 1 : 0, "lovedCount", (long) w.lovedBy.size()));
        }
    }
}
