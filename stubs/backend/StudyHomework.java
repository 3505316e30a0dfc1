/*
 * Backend stand-in for running and testing the app here (not the product's server): homework
 * (HomeWorkImpl), done for real on Backend.store(). See StudyModule.
 *
 * A teacher publishes homework to classes; the students of those classes (and their parents, for
 * them) list it, read it and hand in an answer with files; the teacher lists the answers, marks
 * them (comment, score, voice and image comments), sends one back or marks it excellent.
 *
 * Routes (under services/lexin):
 *   POST homework/publish/{uid}                content, classes (class ids, comma separated),
 *                                              homeworkType, readResource, duration, files
 *                                              -> the new homework's id (text)
 *   GET  homework/list/{uid}                   flag (3: only answers marked excellent), page,
 *                                              limit, teacherId (uids, comma separated)
 *                                              -> [HomeWorkDTO], newest first; a teacher gets
 *                                              what he published, a student or parent what was
 *                                              given to the (child's) classes
 *   GET  homework/{uid}/content/{hwId}         -> HomeWorkContentDTO (message set: deleted)
 *   GET  homework/{uid}/teacher/list           -> [HWTeacherSiftDTO] teachers giving homework
 *   GET  homework/{uid}/fav/{hwId}/star        flag 1/0 -> {success}
 *   GET  homework/{uid}/del/{hwId}             -> Result; only by its teacher
 *   POST homework/{uid}/answer/{hwId}          content, duration, repartSubmit, attachDelId,
 *                                              files -> HomeworkUploadResult
 *   GET  homework/{uid}/answer/{hwId}/list     -> HWStudentWorksDTO, the answer of student uid
 *   GET  homework/{uid}/answers/{hwId}/get/student   page, limit, hasSubmit (1 handed in, 0
 *                                              not), hasCorrect (0 not marked, 1 marked, 2 all)
 *                                              -> HWStudentWorksList
 *   POST course/homework/{tuid}/correct/{suid}/{hwId}  comment, score, repeatMark,
 *                                              attachDelId, imageDelId, duration, files
 *                                              -> {success, msg}
 *   GET  course/homework/{tuid}/uncorrect/next/{hwId}  -> HomeWorkUncorrectResult
 *   GET  homework/{uid}/{hwId}/{stduid}/excellent      excellent 1/0 -> MsgResult
 *   POST homework/{uid}/{hwId}/{stduid}/fallbackHomework  comment -> MsgResult (sent back)
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyHomework {

    static final String NO_USER = "用户不存在";
    static final String NO_HOMEWORK = "作业已删除";
    static final String EMPTY_ANSWER = "作业内容不能为空";
    static final String NOT_RECEIVER = "这份作业没有布置给你";
    static final String NOT_TEACHER = "只有布置作业的老师才能操作";
    static final String NOT_SUBMITTED = "该学生还没有提交作业";
    static final String BAD_SCORE = "分数不正确";
    static final String NO_CLASS = "请选择接收班级";
    static final String ALREADY_MARKED = "作业已批改，不能再提交";
    static final String NO_UNCORRECTED = "没有待批改的作业了";

    /** Full score when the homework names none. */
    static final int DEFAULT_FULL_SCORE = 100;

    static class Homework {
        String id;
        String teacherId;
        String content;
        String homeworkType = "ordinary";
        String readResource;
        String score;
        long publishMillis;
        List<String> classIds = new ArrayList<String>();
        List<StudyModule.Attach> res = new ArrayList<StudyModule.Attach>();
        Set<String> starredBy = new LinkedHashSet<String>();
        Set<String> readBy = new LinkedHashSet<String>();
    }

    static class Answer {
        String id;
        String homeworkId;
        String studentId;
        String content;
        long dateline;
        long orgiDateline;
        List<StudyModule.Attach> answers = new ArrayList<StudyModule.Attach>();
        String comment;
        String myScore;
        String backReason;
        int hasCorrected;
        int excellent;
        List<StudyModule.Attach> audioComment = new ArrayList<StudyModule.Attach>();
        List<StudyModule.Attach> imageComment = new ArrayList<StudyModule.Attach>();
    }

    private final Store store = Backend.store();

    private Map<String, Homework> homeworks() {
        return store.table("study.homework");
    }

    /** hwId + ":" + studentId -> answer */
    private Map<String, Answer> answers() {
        return store.table("study.homework.answer");
    }

    void register(Backend b) {
        String api = Backend.API;
        b.post(api + "/homework/publish/{uid}", this::publish);
        b.get(api + "/homework/list/{uid}", this::list);
        b.get(api + "/homework/{uid}/content/{hwId}", this::content);
        b.get(api + "/homework/{uid}/teacher/list", this::teachers);
        b.get(api + "/homework/{uid}/fav/{hwId}/star", this::star);
        b.get(api + "/homework/{uid}/del/{hwId}", this::delete);
        b.post(api + "/homework/{uid}/answer/{hwId}", this::answer);
        b.get(api + "/homework/{uid}/answer/{hwId}/list", this::work);
        b.get(api + "/homework/{uid}/answers/{hwId}/get/student", this::works);
        b.post(api + "/course/homework/{tuid}/correct/{suid}/{hwId}", this::correct);
        b.get(api + "/course/homework/{tuid}/uncorrect/next/{hwId}", this::nextUncorrected);
        b.get(api + "/homework/{uid}/{hwId}/{stduid}/excellent", this::excellent);
        b.post(api + "/homework/{uid}/{hwId}/{stduid}/fallbackHomework", this::fallback);
    }

    // ---------------------------------------------------------------- teacher publishes

    private void publish(Call call) throws Exception {
        synchronized (store) {
            User teacher = StudyModule.user(call.pathParam("uid"));
            if (teacher == null || !teacher.isTeacher()) {
                call.json(Backend.fail(teacher == null ? NO_USER : NOT_TEACHER));
                return;
            }
            List<String> classIds = new ArrayList<String>();
            for (String id : StudyModule.split(call.param("classes"))) {
                if (store.schoolClass(id) != null && !classIds.contains(id))
                    classIds.add(id);
            }
            String content = call.param("content", "").trim();
            if (classIds.isEmpty()) {
                call.json(Backend.fail(NO_CLASS));
                return;
            }
            if (content.isEmpty() && call.files().isEmpty()) {
                call.json(Backend.fail(EMPTY_ANSWER));
                return;
            }
            Homework hw = new Homework();
            hw.id = store.nextId();
            hw.teacherId = teacher.id;
            hw.content = content;
            hw.homeworkType = call.param("homeworkType", "ordinary");
            hw.readResource = call.param("readResource");
            hw.score = call.param("score");
            hw.publishMillis = System.currentTimeMillis();
            hw.classIds = classIds;
            hw.res = StudyModule.keep(call, call.longParam("duration", 0));
            homeworks().put(hw.id, hw);
            call.text(200, hw.id);
        }
    }

    // ---------------------------------------------------------------- lists and content

    private boolean receives(Homework hw, User u) {
        for (String c : StudyModule.classesOf(u)) {
            if (hw.classIds.contains(c))
                return true;
        }
        return false;
    }

    private List<User> studentsOf(Homework hw) {
        List<User> list = new ArrayList<User>();
        for (String c : hw.classIds) {
            for (User s : StudyModule.studentsOf(c)) {
                if (!list.contains(s))
                    list.add(s);
            }
        }
        return list;
    }

    private List<Answer> answersOf(Homework hw) {
        List<Answer> list = new ArrayList<Answer>();
        for (Answer a : answers().values()) {
            if (a.homeworkId.equals(hw.id))
                list.add(a);
        }
        return list;
    }

    private int correctedCount(Homework hw) {
        int n = 0;
        for (Answer a : answersOf(hw)) {
            if (a.hasCorrected == 1)
                n++;
        }
        return n;
    }

    private Answer answerOf(Homework hw, User student) {
        return student == null ? null : answers().get(hw.id + ":" + student.id);
    }

    private void list(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            int flag = call.intParam("flag", 0);
            List<String> teachers = StudyModule.split(call.param("teacherId"));
            User student = StudyModule.studentOf(u);
            List<Homework> found = new ArrayList<Homework>();
            for (Homework hw : homeworks().values()) {
                boolean mine = u.isTeacher() ? hw.teacherId.equals(u.id) : receives(hw, u);
                if (!mine)
                    continue;
                if (!teachers.isEmpty() && !teachers.contains(hw.teacherId))
                    continue;
                if (flag == 3) {
                    Answer a = answerOf(hw, student);
                    if (a == null || a.excellent != 1)
                        continue;
                }
                found.add(hw);
            }
            Collections.sort(found, new Comparator<Homework>() {
                @Override
                public int compare(Homework a, Homework b) {
                    return Long.compare(b.publishMillis, a.publishMillis);
                }
            });
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Homework hw : StudyModule.page(found, call.intParam("page", 1), call.intParam("limit", 15))) {
                Answer a = u.isTeacher() ? null : answerOf(hw, student);
                out.add(Backend.map(
                        "id", hw.id,
                        "name", StudyModule.userName(hw.teacherId),
                        "star", hw.starredBy.contains(u.id) ? 1 : 0,
                        "content", hw.content,
                        "dateline", hw.publishMillis,
                        "readed", u.isTeacher() || hw.readBy.contains(u.id) ? 1 : 0,
                        "isAnswered", a != null ? 1 : 0,
                        "stdCount", String.valueOf(studentsOf(hw).size()),
                        "submitCount", answersOf(hw).size(),
                        "correctedCount", correctedCount(hw),
                        "homeworkType", hw.homeworkType,
                        "hasCorrected", a == null ? 0 : a.hasCorrected));
            }
            call.json(out);
        }
    }

    private void content(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            if (!hw.teacherId.equals(u.id) && !receives(hw, u)) {
                call.json(Backend.fail(NOT_RECEIVER));
                return;
            }
            hw.readBy.add(u.id);
            Answer a = answerOf(hw, StudyModule.studentOf(u));
            Map<String, Object> dto = Backend.map(
                    "success", true,
                    "id", hw.id,
                    "content", hw.content,
                    "resList", attachJson(hw.res),
                    "submitCount", answersOf(hw).size(),
                    "stdCount", studentsOf(hw).size(),
                    "correctCount", correctedCount(hw),
                    "homeworkType", hw.homeworkType,
                    "readResource", hw.readResource,
                    "publishDate", hw.publishMillis / 1000L,
                    "publishName", StudyModule.userName(hw.teacherId),
                    "publishUid", hw.teacherId,
                    "isAnswered", a != null ? 1 : 0,
                    "canEndUp", true,
                    "score", hw.score);
            if (a != null) {
                dto.put("comment", a.comment);
                dto.put("myScore", a.myScore);
            }
            call.json(dto);
        }
    }

    private void teachers(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            List<String> ids = new ArrayList<String>();
            for (Homework hw : homeworks().values()) {
                if (receives(hw, u) && !ids.contains(hw.teacherId))
                    ids.add(hw.teacherId);
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (String id : ids) {
                out.add(Backend.map("uid", id, "name", StudyModule.userName(id)));
            }
            call.json(out);
        }
    }

    private void star(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (u == null || hw == null) {
                call.json(Backend.fail(u == null ? NO_USER : NO_HOMEWORK));
                return;
            }
            if (call.intParam("flag", 0) == 1)
                hw.starredBy.add(u.id);
            else
                hw.starredBy.remove(u.id);
            call.json(Backend.ok());
        }
    }

    private void delete(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            if (u == null || !hw.teacherId.equals(u.id)) {
                call.json(Backend.fail(NOT_TEACHER));
                return;
            }
            homeworks().remove(hw.id);
            for (Answer a : answersOf(hw)) {
                answers().remove(a.homeworkId + ":" + a.studentId);
            }
            call.json(Backend.ok());
        }
    }

    // ---------------------------------------------------------------- student answers

    private void answer(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            User student = StudyModule.studentOf(u);
            if (u.isTeacher() || !receives(hw, student)) {
                call.json(Backend.fail(NOT_RECEIVER));
                return;
            }
            Answer a = answerOf(hw, student);
            boolean again = "true".equalsIgnoreCase(call.param("repartSubmit"));
            if (a != null && a.hasCorrected == 1 && !again) {
                call.json(Backend.fail(ALREADY_MARKED));
                return;
            }
            String content = call.param("content", "").trim();
            List<String> removed = StudyModule.split(call.param("attachDelId"));
            int kept = 0;
            if (a != null) {
                for (StudyModule.Attach f : a.answers) {
                    if (!removed.contains(f.id))
                        kept++;
                }
            }
            if (content.isEmpty() && call.files().isEmpty() && kept == 0) {
                call.json(Backend.fail(EMPTY_ANSWER));
                return;
            }
            long now = StudyModule.nowSeconds();
            if (a == null) {
                a = new Answer();
                a.id = store.nextId();
                a.homeworkId = hw.id;
                a.studentId = student.id;
                a.orgiDateline = now;
                answers().put(hw.id + ":" + student.id, a);
            } else {
                List<StudyModule.Attach> left = new ArrayList<StudyModule.Attach>();
                for (StudyModule.Attach f : a.answers) {
                    if (!removed.contains(f.id))
                        left.add(f);
                }
                a.answers = left;
                // A handed-in-again answer waits to be marked again.
                a.hasCorrected = 0;
                a.backReason = null;
            }
            a.content = content;
            a.dateline = now;
            a.answers.addAll(StudyModule.keep(call, call.longParam("duration", 0)));
            call.json(Backend.map("success", true, "referenceAnswer", null,
                    "referenceAnswerAttachs", new ArrayList<Object>()));
        }
    }

    private void work(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (u == null || hw == null) {
                call.json(Backend.fail(u == null ? NO_USER : NO_HOMEWORK));
                return;
            }
            User student = StudyModule.studentOf(u);
            Answer a = answerOf(hw, student);
            if (a == null) {
                call.json(Backend.fail(NOT_SUBMITTED));
                return;
            }
            call.json(workJson(call, hw, a));
        }
    }

    private void works(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            if (u == null || !hw.teacherId.equals(u.id)) {
                call.json(Backend.fail(NOT_TEACHER));
                return;
            }
            int hasSubmit = call.intParam("hasSubmit", 1);
            int hasCorrect = call.intParam("hasCorrect", 2);
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            if (hasSubmit == 1) {
                List<Answer> list = answersOf(hw);
                Collections.sort(list, new Comparator<Answer>() {
                    @Override
                    public int compare(Answer a, Answer b) {
                        return Long.compare(b.dateline, a.dateline);
                    }
                });
                for (Answer a : list) {
                    if (hasCorrect == 1 && a.hasCorrected != 1)
                        continue;
                    if (hasCorrect == 0 && a.hasCorrected == 1)
                        continue;
                    rows.add(workJson(call, hw, a));
                }
            } else {
                for (User s : studentsOf(hw)) {
                    if (answerOf(hw, s) == null) {
                        rows.add(Backend.map("uid", s.id, "name", s.name,
                                "className", classNameOf(hw, s), "dateline", 0L, "count", ""));
                    }
                }
            }
            call.json(Backend.map(
                    "list", StudyModule.page(rows, call.intParam("page", 1), call.intParam("limit", 20)),
                    "homeworkScore", hw.score));
        }
    }

    private String classNameOf(Homework hw, User s) {
        for (String c : s.classIds) {
            if (hw.classIds.contains(c))
                return StudyModule.className(c);
        }
        return null;
    }

    // ---------------------------------------------------------------- teacher marks

    private void correct(Call call) throws Exception {
        synchronized (store) {
            User teacher = StudyModule.user(call.pathParam("tuid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            if (teacher == null || !hw.teacherId.equals(teacher.id)) {
                call.json(Backend.fail(NOT_TEACHER));
                return;
            }
            Answer a = answers().get(hw.id + ":" + call.pathParam("suid"));
            if (a == null) {
                call.json(Backend.fail(NOT_SUBMITTED));
                return;
            }
            String score = call.param("score");
            if (score != null && !score.trim().isEmpty()) {
                double value;
                double full = DEFAULT_FULL_SCORE;
                try {
                    value = Double.parseDouble(score.trim());
                    if (hw.score != null && !hw.score.trim().isEmpty())
                        full = Double.parseDouble(hw.score.trim());
                } catch (NumberFormatException e) {
                    call.json(Backend.fail(BAD_SCORE));
                    return;
                }
                if (value < 0 || value > full) {
                    call.json(Backend.fail(BAD_SCORE));
                    return;
                }
                a.myScore = score.trim();
            }
            String comment = call.param("comment");
            if (comment != null)
                a.comment = comment;
            List<String> delAudio = StudyModule.split(call.param("attachDelId"));
            List<String> delImages = StudyModule.split(call.param("imageDelId"));
            List<StudyModule.Attach> audio = new ArrayList<StudyModule.Attach>();
            for (StudyModule.Attach f : a.audioComment) {
                if (!delAudio.contains(f.id))
                    audio.add(f);
            }
            List<StudyModule.Attach> images = new ArrayList<StudyModule.Attach>();
            for (StudyModule.Attach f : a.imageComment) {
                if (!delImages.contains(f.resModuleId) && !delImages.contains(f.id))
                    images.add(f);
            }
            for (StudyModule.Attach f : StudyModule.keep(call, call.longParam("duration", 0))) {
                if ("audio".equals(f.fileType))
                    audio.add(f);
                else
                    images.add(f);
            }
            a.audioComment = audio;
            a.imageComment = images;
            a.hasCorrected = 1;
            a.backReason = null;
            call.json(Backend.ok());
        }
    }

    private void nextUncorrected(Call call) throws Exception {
        synchronized (store) {
            User teacher = StudyModule.user(call.pathParam("tuid"));
            Homework hw = homeworks().get(call.pathParam("hwId"));
            if (hw == null) {
                call.json(Backend.fail(NO_HOMEWORK));
                return;
            }
            if (teacher == null || !hw.teacherId.equals(teacher.id)) {
                call.json(Backend.fail(NOT_TEACHER));
                return;
            }
            Answer next = null;
            for (Answer a : answersOf(hw)) {
                if (a.hasCorrected == 0 && (next == null || a.dateline < next.dateline))
                    next = a;
            }
            if (next == null) {
                call.json(Backend.fail(NO_UNCORRECTED));
                return;
            }
            call.json(Backend.map("success", true, "homeworkLogMap", workJson(call, hw, next)));
        }
    }

    private void excellent(Call call) throws Exception {
        synchronized (store) {
            Answer a = markable(call);
            if (a == null)
                return;
            a.excellent = call.intParam("excellent", 0) == 1 ? 1 : 0;
            call.json(Backend.ok());
        }
    }

    private void fallback(Call call) throws Exception {
        synchronized (store) {
            Answer a = markable(call);
            if (a == null)
                return;
            a.hasCorrected = 10;
            a.backReason = call.param("comment");
            call.json(Backend.ok());
        }
    }

    /** The answer of {stduid} to {hwId}, when {uid} is its teacher; else answers the failure. */
    private Answer markable(Call call) throws Exception {
        User teacher = StudyModule.user(call.pathParam("uid"));
        Homework hw = homeworks().get(call.pathParam("hwId"));
        if (hw == null) {
            call.json(Backend.fail(NO_HOMEWORK));
            return null;
        }
        if (teacher == null || !hw.teacherId.equals(teacher.id)) {
            call.json(Backend.fail(NOT_TEACHER));
            return null;
        }
        Answer a = answers().get(hw.id + ":" + call.pathParam("stduid"));
        if (a == null)
            call.json(Backend.fail(NOT_SUBMITTED));
        return a;
    }

    // ---------------------------------------------------------------- JSON

    static List<Map<String, Object>> attachJson(List<StudyModule.Attach> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (StudyModule.Attach a : list) {
            out.add(a.json());
        }
        return out;
    }

    /** HWStudentWorksDTO of an answer. */
    private Map<String, Object> workJson(Call call, Homework hw, Answer a) {
        User s = store.user(a.studentId);
        List<Map<String, Object>> voices = new ArrayList<Map<String, Object>>();
        for (StudyModule.Attach f : a.audioComment) {
            voices.add(Backend.map("id", f.id, "resModuleId", f.resModuleId,
                    "url", call.baseUrl() + "resource/" + f.id + "/download",
                    "resSuffix", "." + f.suffix, "duration", f.duration,
                    "size", Float.parseFloat(f.size)));
        }
        List<Map<String, Object>> files = attachJson(a.answers);
        return Backend.map(
                "uid", a.studentId,
                "name", s == null ? null : s.name,
                "className", s == null ? null : classNameOf(hw, s),
                "count", String.valueOf(a.answers.size()),
                "dateline", a.dateline,
                "orgiDateline", a.orgiDateline,
                "content", a.content,
                "comment", a.comment,
                "answers", files,
                "answer", files,
                "audioComment", voices,
                "imageComment", attachJson(a.imageComment),
                "backReason", a.backReason,
                "excellent", a.excellent,
                "hasCorrected", a.hasCorrected,
                "homeworkType", hw.homeworkType,
                "myScore", a.myScore,
                "studentScore", a.myScore,
                "score", hw.score,
                "homeworkScore", hw.score,
                "stuHid", a.id,
                "correct", a.hasCorrected == 1);
    }
}
