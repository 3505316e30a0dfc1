/*
 * Backend stand-in for running and testing the app here (not the product's server): weike,
 * the micro-lectures (WeikeApiImpl and the weike upload), done for real on Backend.store(). See
 * StudyModule.
 *
 * A teacher uploads a video under one of the school's courses (StudyCourse); the school's users
 * find it in the in-school list (by course), lectures shared to all (isCanView 1) also in the
 * published list; anyone may comment on it and a commenter (or the uploader) may remove a
 * comment; views are counted. Every WeiKeDTO carries playUrl, the address of its video.
 *
 * Routes (under services/lexin):
 *   POST course/{uid}/uploadSmallClass        multipart: courseId, isCanView, description, the
 *                                             video -> {success, msg, id}
 *   GET  global/micro/course/{uid}/list       page, limit -> [ClassCourse {id, courseName}] the
 *                                             courses of the user's school
 *   GET  courseMicro/{courseId}/list/         page, limit, searchParam -> [{courseName,
 *                                             resList:[WeiKeDTO]}] by course; courseId 0: all
 *   GET  course/micro/{levelId}/struct/list/  page, limit, searchParam, schoolId -> {list:[the same]}
 *   POST global/micro/resource/list/          page, limit, searchParam -> [WeiKeDTO] shared ones
 *   GET  course/micro/{uid}/except/{id}       -> [WeiKeDTO] the course's other lectures
 *   GET  global/micro/{uid}/recommed/{id}/list -> [WeiKeDTO] shared lectures but this one
 *   GET  coursemicro/info/{uid}/{id}  and  course/user/{uid}/micro/{id}/info  -> WeiKeDTO
 *   GET  coursemicro/viewlog/{uid}/{id}       -> {success}; one more view
 *   GET  courseMicroComment/{id}/list/        -> [WeiKeCommentDTO], oldest first
 *   POST courseMicro/{uid}/{id}/comment       msg, replyId, moduleType -> {success, comment}
 *   GET  courseMicroComment/{uid}/{commentId}/remove/ -> {success}
 *   GET  resource/saveVideoPlayHistory        uid, uuid, resourceModuleId, seconds -> {success}
 *   POST course/play/yoya/{resid}/{uid}       -> {success, url} the video's address
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyWeike {

    static final String NO_WEIKE = "微课不存在";
    static final String NO_FILE = "请选择视频文件";
    static final String NO_COURSE = "请选择课程";
    static final String EMPTY_COMMENT = "评论内容不能为空";
    static final String NOT_YOURS = "只能删除自己的评论";
    static final String NOT_TEACHER = "只有老师可以上传微课";

    static class Weike {
        String id;
        String uid;
        String courseId;
        String schoolId;
        String description;
        boolean shared;
        StudyModule.Attach file;
        long dateline;
        int views;
        Map<String, Integer> progress = new LinkedHashMap<String, Integer>();
    }

    static class Comment {
        String id;
        String weikeId;
        String uid;
        String message;
        String replyId;
        long dateline;
    }

    private final Store store = Backend.store();

    private static Map<String, Weike> weikes() {
        return Backend.store().table("study.weike");
    }

    private static Map<String, Comment> comments() {
        return Backend.store().table("study.weike.comment");
    }

    void register(Backend b) {
        String api = Backend.API;
        b.post(api + "/course/{uid}/uploadSmallClass", this::upload);
        b.get(api + "/global/micro/course/{uid}/list", this::courses);
        b.get(api + "/courseMicro/{courseId}/list", this::byCourse);
        b.get(api + "/course/micro/{levelId}/struct/list", this::structList);
        b.post(api + "/global/micro/resource/list", this::shared);
        b.get(api + "/course/micro/{uid}/except/{id}", this::others);
        b.get(api + "/global/micro/{uid}/recommed/{id}/list", this::recommended);
        b.get(api + "/coursemicro/info/{uid}/{id}", this::info);
        b.get(api + "/course/user/{uid}/micro/{id}/info", this::info);
        b.get(api + "/coursemicro/viewlog/{uid}/{id}", this::viewed);
        b.get(api + "/courseMicroComment/{id}/list", this::commentList);
        b.post(api + "/courseMicro/{uid}/{id}/comment", this::comment);
        b.get(api + "/courseMicroComment/{uid}/{commentId}/remove", this::removeComment);
        b.get(api + "/resource/saveVideoPlayHistory", this::history);
        b.post(api + "/course/play/yoya/{resid}/{uid}", this::playUrl);
    }

    /** The WeiKeDTO JSON of the lectures filed under a course, newest first (base: Call.baseUrl). */
    static List<Map<String, Object>> ofCourse(String courseId, String base) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Weike w : sorted()) {
            if (w.courseId.equals(courseId))
                out.add(json(w, base));
        }
        return out;
    }

    private static List<Weike> sorted() {
        List<Weike> list = new ArrayList<Weike>(weikes().values());
        Collections.sort(list, new Comparator<Weike>() {
            @Override
            public int compare(Weike a, Weike b) {
                return Long.compare(b.dateline, a.dateline);
            }
        });
        return list;
    }

    /** The WeiKeDTO JSON of a lecture, with the address the player plays (base: Call.baseUrl). */
    static Map<String, Object> json(Weike w, String base) {
        StudyCourse.Course course = Backend.store().<StudyCourse.Course>table("study.course").get(w.courseId);
        School school = Backend.store().school(w.schoolId);
        int count = 0;
        for (Comment c : comments().values()) {
            if (c.weikeId.equals(w.id))
                count++;
        }
        String name = w.file.resourceName;
        int dot = name.lastIndexOf('.');
        return Backend.map("id", w.id, "courseId", w.courseId, "resourceModuleId", w.id,
                "resourceId", w.file.id, "resourceName", dot > 0 ? name.substring(0, dot) : name,
                "suffix", w.file.suffix, "size", w.file.size, "fileType", "video",
                "uid", w.uid, "name", StudyModule.userName(w.uid), "schoolId", w.schoolId,
                "schoolName", school == null ? null : school.name,
                "courseName", course == null ? null : course.name,
                "description", w.description, "isShare", w.shared ? "1" : "0",
                "playUrl", base + "resource/" + w.file.id + "/download",
                "moduleType", w.shared ? "global_micro" : "course_micro",
                "dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(w.dateline)),
                "views", w.views, "clicks", String.valueOf(w.views), "commentCount", String.valueOf(count),
                "likeCount", "0", "needPay", false, "isVip", 0);
    }

    private void upload(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null || !u.isTeacher()) {
                call.json(Backend.fail(u == null ? StudyHomework.NO_USER : NOT_TEACHER));
                return;
            }
            StudyCourse.Course course = store.<StudyCourse.Course>table("study.course").get(call.param("courseId", ""));
            if (course == null) {
                call.json(Backend.fail(NO_COURSE));
                return;
            }
            if (call.files().isEmpty()) {
                call.json(Backend.fail(NO_FILE));
                return;
            }
            Weike w = new Weike();
            w.id = store.nextId();
            w.uid = u.id;
            w.courseId = course.id;
            w.schoolId = course.schoolId;
            w.description = call.param("description", "");
            w.shared = call.intParam("isCanView", 0) == 1;
            w.file = StudyModule.keep(call.files().get(0), 0);
            w.dateline = System.currentTimeMillis();
            weikes().put(w.id, w);
            call.json(Backend.map("success", true, "msg", "上传成功", "id", w.id));
        }
    }

    private void courses(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (u != null) {
                for (StudyCourse.Course c : store.<StudyCourse.Course>table("study.course").values()) {
                    if (c.schoolId != null && c.schoolId.equals(u.schoolId))
                        out.add(Backend.map("id", Long.parseLong(c.id), "courseName", c.name));
                }
            }
            call.json(StudyModule.page(out, call.intParam("page", 1), call.intParam("limit", 16)));
        }
    }

    /** The lectures by course, as the in-school list shows them. */
    private List<Map<String, Object>> grouped(String base, String courseId, String schoolId, String search,
            int page, int limit) {
        List<Weike> found = new ArrayList<Weike>();
        for (Weike w : sorted()) {
            if (courseId != null && !courseId.equals(w.courseId))
                continue;
            if (schoolId != null && !schoolId.equals(w.schoolId))
                continue;
            if (search != null && !search.isEmpty() && !w.file.resourceName.contains(search)
                    && !w.description.contains(search))
                continue;
            found.add(w);
        }
        Map<String, List<Map<String, Object>>> byCourse = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Weike w : StudyModule.page(found, page, limit)) {
            Map<String, Object> dto = json(w, base);
            String name = String.valueOf(dto.get("courseName"));
            List<Map<String, Object>> list = byCourse.get(name);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                byCourse.put(name, list);
            }
            list.add(dto);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byCourse.entrySet()) {
            out.add(Backend.map("courseName", e.getKey(), "resList", e.getValue()));
        }
        return out;
    }

    private void byCourse(Call call) throws Exception {
        synchronized (store) {
            String courseId = call.pathParam("courseId");
            if ("0".equals(courseId) || "null".equals(courseId) || courseId.isEmpty())
                courseId = null;
            call.json(grouped(call.baseUrl(), courseId, null, call.param("searchParam"),
                    call.intParam("page", 1), call.intParam("limit", 20)));
        }
    }

    private void structList(Call call) throws Exception {
        synchronized (store) {
            call.json(Backend.map("success", true, "list", grouped(call.baseUrl(), null, call.param("schoolId"),
                    call.param("searchParam"), call.intParam("page", 1), call.intParam("limit", 20))));
        }
    }

    private void shared(Call call) throws Exception {
        synchronized (store) {
            String search = call.param("searchParam");
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Weike w : sorted()) {
                if (!w.shared)
                    continue;
                if (search != null && !search.isEmpty() && !w.file.resourceName.contains(search)
                        && !w.description.contains(search))
                    continue;
                out.add(json(w, call.baseUrl()));
            }
            call.json(StudyModule.page(out, call.intParam("page", 1), call.intParam("limit", 20)));
        }
    }

    private void others(Call call) throws Exception {
        synchronized (store) {
            Weike w = weikes().get(call.pathParam("id"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (w != null) {
                for (Weike o : sorted()) {
                    if (o != w && o.courseId.equals(w.courseId))
                        out.add(json(o, call.baseUrl()));
                }
            }
            call.json(out);
        }
    }

    private void recommended(Call call) throws Exception {
        synchronized (store) {
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Weike o : sorted()) {
                if (o.shared && !o.id.equals(call.pathParam("id")))
                    out.add(json(o, call.baseUrl()));
            }
            call.json(out);
        }
    }

    private void info(Call call) throws Exception {
        synchronized (store) {
            Weike w = weikes().get(call.pathParam("id"));
            if (w == null) {
                call.json(Backend.fail(NO_WEIKE));
                return;
            }
            Map<String, Object> dto = json(w, call.baseUrl());
            Integer seconds = w.progress.get(call.pathParam("uid"));
            dto.put("seconds", seconds == null ? 0 : seconds);
            call.json(dto);
        }
    }

    private void viewed(Call call) throws Exception {
        synchronized (store) {
            Weike w = weikes().get(call.pathParam("id"));
            if (w == null) {
                call.json(Backend.fail(NO_WEIKE));
                return;
            }
            w.views++;
            call.json(Backend.ok());
        }
    }

    private void commentList(Call call) throws Exception {
        synchronized (store) {
            List<Comment> list = new ArrayList<Comment>();
            for (Comment c : comments().values()) {
                if (c.weikeId.equals(call.pathParam("id")))
                    list.add(c);
            }
            Collections.sort(list, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    return Long.compare(a.dateline, b.dateline);
                }
            });
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Comment c : list) {
                out.add(commentJson(c));
            }
            call.json(out);
        }
    }

    private static Map<String, Object> commentJson(Comment c) {
        return Backend.map("id", c.id, "uid", c.uid, "name", StudyModule.userName(c.uid),
                "author", StudyModule.userName(c.uid), "message", c.message, "dateline", c.dateline);
    }

    private void comment(Call call) throws Exception {
        synchronized (store) {
            Weike w = weikes().get(call.pathParam("id"));
            User u = StudyModule.user(call.pathParam("uid"));
            if (w == null || u == null) {
                call.json(Backend.fail(w == null ? NO_WEIKE : StudyHomework.NO_USER));
                return;
            }
            String msg = call.param("msg", "").trim();
            if (msg.isEmpty()) {
                call.json(Backend.fail(EMPTY_COMMENT));
                return;
            }
            Comment c = new Comment();
            c.id = store.nextId();
            c.weikeId = w.id;
            c.uid = u.id;
            c.message = msg;
            c.replyId = call.param("replyId");
            c.dateline = StudyModule.nowSeconds();
            comments().put(c.id, c);
            call.json(Backend.map("success", true, "comment", commentJson(c)));
        }
    }

    private void removeComment(Call call) throws Exception {
        synchronized (store) {
            Comment c = comments().get(call.pathParam("commentId"));
            String uid = call.pathParam("uid");
            if (c == null) {
                call.json(Backend.fail(NO_WEIKE));
                return;
            }
            Weike w = weikes().get(c.weikeId);
            if (!c.uid.equals(uid) && (w == null || !w.uid.equals(uid))) {
                call.json(Backend.fail(NOT_YOURS));
                return;
            }
            comments().remove(c.id);
            call.json(Backend.ok());
        }
    }

    private void history(Call call) throws Exception {
        synchronized (store) {
            Weike w = weikes().get(call.param("resourceModuleId", ""));
            if (w != null)
                w.progress.put(call.param("uid", ""), call.intParam("seconds", 0));
            call.json(Backend.ok());
        }
    }

    private void playUrl(Call call) throws Exception {
        call.json(Backend.map("success", true, "url", call.baseUrl() + "resource/" + call.pathParam("resid") + "/download"));
    }
}
