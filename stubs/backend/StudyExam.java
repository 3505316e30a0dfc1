/*
 * Backend stand-in for running and testing the app here (not the product's server): course exams
 * (ExamApiImpl, TweetApiImpl.loadExamStds), done for real on Backend.store(). See StudyModule.
 *
 * Exams come from the school's question bank, which the app does not edit: a test or the demo
 * adds them with StudyExam.addExam(...) and Exam.addQuestion(...). Students of the exam's classes
 * (and their parents) list it, answer it once; each question is scored by the app's own rules
 * (ExamQuestionView's fragments): single choice right when the chosen index is the key, multiple
 * choice when "i|j" equals the key exactly, judge when "1"/"0" equals the key; blank filling and
 * matching keep the success the app worked out; an essay stays 2 (to be judged). The teacher sees,
 * per class, who has answered, and each student's answered sheet with its right/wrong counts.
 *
 * Routes (under services/lexin):
 *   GET  courseExam/{uid}/list                      page, limit, subjectId, grade, levelId,
 *                                                   teacherId -> [CategoryExamDTO]
 *   GET  course/exam/{uid}/struct/list              page, limit, levelId, subjectId, versionId,
 *                                                   gradeId, searchParam -> {list:[CategoryExamDTO]}
 *   GET  course/exam/{uid}/{examId}/new             -> [ExamCourseDTO] with uid's answers, if any
 *   POST courseExam/{uid}/anwser                    examId, answers ([{id, answer, success}])
 *                                                   -> {result:"success"} | {result:"fail", msg}
 *   GET  course/{uid}/examStds/{examId}/class       -> ExamClasses {success, list:[{id, name,
 *                                                   submit, user}]}
 *   GET  course/{uid}/examStds/{examId}/class/{classId}  -> ExamStds {success, list:[{uid, name}]}
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudyExam {

    static final String NO_EXAM = "考试不存在";
    static final String NOT_STUDENT = "只有考试的学生才能作答";
    static final String ANSWERED = "已经提交过答案了";
    static final String BAD_ANSWERS = "答案格式不正确";
    static final String NO_USER = "用户不存在";

    /** Question types, as ExamQuestionView numbers them. */
    public static final int SINGLE = 0, MULTIPLE = 1, ESSAY = 2, BLANK = 3, MATCH = 4, JUDGE = 5;
    static final String[] TYPE_NAMES = {"单选", "多选", "问答", "填空", "匹配", "判断"};

    /** An exam: its course, name, teacher, classes and questions. */
    public static class Exam {
        public String id;
        public String teacherId;
        public String courseName;
        public String examName;
        public long dateline;
        public List<String> classIds = new ArrayList<String>();
        public List<Question> questions = new ArrayList<Question>();

        /**
         * Adds a question. options: for choice questions a list of option texts; answer: single
         * "2", multiple "0|2", judge "1" or "0", essay a reference text, blank filling and
         * matching a list of texts ([{"text":..}] as the app reads it).
         */
        public Question addQuestion(int questionType, String title, List<String> options, Object answer) {
            Question q = new Question();
            q.id = Backend.store().nextId();
            q.questionType = questionType;
            q.title = title;
            q.options = options == null ? new ArrayList<String>() : options;
            q.answer = answer;
            questions.add(q);
            return q;
        }
    }

    public static class Question {
        public String id;
        public int questionType;
        public String title;
        public List<String> options;
        public Object answer;
        public String analysis;
    }

    /** A student's answer to one question. */
    static class Reply {
        Object answer;
        int success;
    }

    /** examId + ":" + studentId -> questionId -> reply */
    private static Map<String, Map<String, Reply>> sheets() {
        return Backend.store().table("study.exam.sheet");
    }

    private static Map<String, Exam> exams() {
        return Backend.store().table("study.exam");
    }

    /** Adds an exam given by teacherId to the classes (for tests and the demo). */
    public static Exam addExam(String teacherId, List<String> classIds, String courseName, String examName) {
        Store store = Backend.store();
        synchronized (store) {
            Exam e = new Exam();
            e.id = store.nextId();
            e.teacherId = teacherId;
            e.classIds = new ArrayList<String>(classIds);
            e.courseName = courseName;
            e.examName = examName;
            e.dateline = StudyModule.nowSeconds();
            exams().put(e.id, e);
            return e;
        }
    }

    /** The score a student got: right answers of the exam (for tests). */
    public static int rightCount(String examId, String studentId) {
        synchronized (Backend.store()) {
            Map<String, Reply> sheet = sheets().get(examId + ":" + studentId);
            int n = 0;
            if (sheet != null) {
                for (Reply r : sheet.values()) {
                    if (r.success == 1)
                        n++;
                }
            }
            return n;
        }
    }

    /** The ExamDTO JSON of the exams of a course (by its name), newest first. */
    static List<Map<String, Object>> examsOfCourse(String courseName) {
        List<Exam> found = new ArrayList<Exam>();
        for (Exam e : exams().values()) {
            if (courseName != null && courseName.equals(e.courseName))
                found.add(e);
        }
        Collections.sort(found, new Comparator<Exam>() {
            @Override
            public int compare(Exam a, Exam b) {
                return Long.compare(b.dateline, a.dateline);
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Exam e : found) {
            List<User> students = new ArrayList<User>();
            for (String c : e.classIds) {
                students.addAll(StudyModule.studentsOf(c));
            }
            int complete = 0;
            for (User s : students) {
                if (sheets().containsKey(e.id + ":" + s.id))
                    complete++;
            }
            out.add(Backend.map("id", Long.parseLong(e.id), "examName", e.examName,
                    "name", StudyModule.userName(e.teacherId), "complete", complete,
                    "dateline", e.dateline, "status", 0, "stdCount", students.size()));
        }
        return out;
    }

    private final Store store = Backend.store();

    void register(Backend b) {
        String api = Backend.API;
        b.get(api + "/courseExam/{uid}/list", this::list);
        b.get(api + "/course/exam/{uid}/struct/list", this::structList);
        b.get(api + "/course/exam/{uid}/{examId}/new", this::questions);
        b.post(api + "/courseExam/{uid}/anwser", this::answer);
        b.get(api + "/course/{uid}/examStds/{examId}/class", this::classes);
        b.get(api + "/course/{uid}/examStds/{examId}/class/{classId}", this::students);
    }

    // ---------------------------------------------------------------- lists

    private boolean takes(Exam e, User u) {
        for (String c : StudyModule.classesOf(u)) {
            if (e.classIds.contains(c))
                return true;
        }
        return false;
    }

    private List<User> studentsOf(Exam e) {
        List<User> list = new ArrayList<User>();
        for (String c : e.classIds) {
            for (User s : StudyModule.studentsOf(c)) {
                if (!list.contains(s))
                    list.add(s);
            }
        }
        return list;
    }

    private int submitted(Exam e, List<User> students) {
        int n = 0;
        for (User s : students) {
            if (sheets().containsKey(e.id + ":" + s.id))
                n++;
        }
        return n;
    }

    /** The exams a user sees, newest first, grouped by course into CategoryExamDTOs. */
    private List<Map<String, Object>> categories(User u, int page, int limit, String search) {
        List<Exam> found = new ArrayList<Exam>();
        for (Exam e : exams().values()) {
            boolean mine = u.isTeacher() ? e.teacherId.equals(u.id) : takes(e, u);
            if (!mine)
                continue;
            if (search != null && !search.isEmpty() && (e.examName == null || !e.examName.contains(search)))
                continue;
            found.add(e);
        }
        Collections.sort(found, new Comparator<Exam>() {
            @Override
            public int compare(Exam a, Exam b) {
                return Long.compare(b.dateline, a.dateline);
            }
        });
        User student = StudyModule.studentOf(u);
        Map<String, List<Map<String, Object>>> byCourse = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (Exam e : StudyModule.page(found, page, limit)) {
            List<User> students = studentsOf(e);
            int status = !u.isTeacher() && sheets().containsKey(e.id + ":" + student.id) ? 2 : 0;
            List<Map<String, Object>> list = byCourse.get(e.courseName);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                byCourse.put(e.courseName, list);
            }
            list.add(Backend.map(
                    "id", Long.parseLong(e.id),
                    "examName", e.examName,
                    "name", StudyModule.userName(e.teacherId),
                    "complete", submitted(e, students),
                    "dateline", e.dateline,
                    "status", status,
                    "stdCount", students.size()));
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Map<String, Object>>> c : byCourse.entrySet()) {
            out.add(Backend.map("courseName", c.getKey(), "exams", c.getValue()));
        }
        return out;
    }

    private void list(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            call.json(categories(u, call.intParam("page", 1), call.intParam("limit", 15), null));
        }
    }

    private void structList(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(NO_USER));
                return;
            }
            call.json(Backend.map("success", true, "list", categories(u, call.intParam("page", 1),
                    call.intParam("limit", 15), call.param("searchParam"))));
        }
    }

    // ---------------------------------------------------------------- questions and answers

    private void questions(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Exam e = exams().get(call.pathParam("examId"));
            if (u == null || e == null) {
                call.json(Backend.fail(u == null ? NO_USER : NO_EXAM));
                return;
            }
            // A teacher looking at a student's sheet asks with the student's uid.
            User student = StudyModule.studentOf(u);
            Map<String, Reply> sheet = sheets().get(e.id + ":" + student.id);
            List<Map<String, Reply>> all = new ArrayList<Map<String, Reply>>();
            for (Map.Entry<String, Map<String, Reply>> s : sheets().entrySet()) {
                if (s.getKey().startsWith(e.id + ":"))
                    all.add(s.getValue());
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Question q : e.questions) {
                List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
                for (String o : q.options) {
                    options.add(Backend.map("text", o));
                }
                int right = 0;
                int wrong = 0;
                for (Map<String, Reply> s : all) {
                    Reply r = s.get(q.id);
                    if (r != null && r.success == 1)
                        right++;
                    else if (r != null && r.success == 0)
                        wrong++;
                }
                Map<String, Object> dto = Backend.map(
                        "id", q.id,
                        "type", TYPE_NAMES[q.questionType],
                        "questionType", String.valueOf(q.questionType),
                        "questionTitle", q.title,
                        "options", options,
                        "answer", answerJson(q),
                        "analysis", q.analysis,
                        "correctPercent", all.isEmpty() ? 0 : right * 100 / all.size(),
                        "faultCount", wrong);
                Reply r = sheet == null ? null : sheet.get(q.id);
                if (r != null) {
                    dto.put("stdAnswer", r.answer);
                    dto.put("success", String.valueOf(r.success));
                }
                out.add(dto);
            }
            call.json(out);
        }
    }

    /** The key as the app reads it: text for choice and essay, [{"text":..}] for lists. */
    private static Object answerJson(Question q) {
        if (q.answer instanceof List) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Object o : (List<?>) q.answer) {
                list.add(o instanceof Map ? Backend.map("text", ((Map<?, ?>) o).get("text"))
                        : Backend.map("text", String.valueOf(o)));
            }
            return list;
        }
        return q.answer == null ? null : String.valueOf(q.answer);
    }

    private void answer(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Exam e = exams().get(call.param("examId", ""));
            if (u == null) {
                call.json(Backend.map("result", "fail", "msg", NO_USER));
                return;
            }
            if (e == null) {
                call.json(Backend.map("result", "fail", "msg", NO_EXAM));
                return;
            }
            if (!u.isStudent() || !takes(e, u)) {
                call.json(Backend.map("result", "fail", "msg", NOT_STUDENT));
                return;
            }
            String key = e.id + ":" + u.id;
            if (sheets().containsKey(key)) {
                call.json(Backend.map("result", "fail", "msg", ANSWERED));
                return;
            }
            JsonArray answers;
            try {
                answers = JsonParser.parseString(call.param("answers", "")).getAsJsonArray();
            } catch (RuntimeException ex) {
                call.json(Backend.map("result", "fail", "msg", BAD_ANSWERS));
                return;
            }
            Map<String, Reply> sheet = new LinkedHashMap<String, Reply>();
            for (JsonElement el : answers) {
                if (!el.isJsonObject())
                    continue;
                JsonObject o = el.getAsJsonObject();
                String id = o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsString() : null;
                Question q = question(e, id);
                if (q == null || !o.has("answer") || o.get("answer").isJsonNull())
                    continue;
                Reply r = new Reply();
                JsonElement a = o.get("answer");
                r.answer = a.isJsonPrimitive() ? a.getAsString() : Backend.GSON.fromJson(a, Object.class);
                Integer given = o.has("success") && !o.get("success").isJsonNull() ? o.get("success").getAsInt() : null;
                r.success = score(q, r.answer, given);
                sheet.put(q.id, r);
            }
            sheets().put(key, sheet);
            call.json(Backend.map("result", "success"));
        }
    }

    private static Question question(Exam e, String id) {
        for (Question q : e.questions) {
            if (q.id.equals(id))
                return q;
        }
        return null;
    }

    /**
     * 1 right, 0 wrong, 2 for the teacher to judge: the rules the app's question pages use.
     * Choice and judge questions are scored here; blank filling and matching keep what the app
     * worked out (right or wrong); an essay is 2.
     */
    static int score(Question q, Object answer, Integer given) {
        String a = answer == null ? "" : String.valueOf(answer).trim();
        String key = q.answer == null ? "" : String.valueOf(q.answer).trim();
        switch (q.questionType) {
            case SINGLE:
                return toInt(a) != null && toInt(a).equals(toInt(key)) ? 1 : 0;
            case MULTIPLE:
            case JUDGE:
                return a.equals(key) ? 1 : 0;
            case ESSAY:
                return 2;
            default:
                return given != null && (given == 0 || given == 1) ? given : 2;
        }
    }

    private static Integer toInt(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- teacher's results

    private void classes(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Exam e = exams().get(call.pathParam("examId"));
            if (u == null || e == null) {
                call.json(Backend.fail(u == null ? NO_USER : NO_EXAM));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String c : e.classIds) {
                List<User> students = StudyModule.studentsOf(c);
                list.add(Backend.map("id", Long.parseLong(c), "name", StudyModule.className(c),
                        "submit", submitted(e, students), "user", students.size()));
            }
            call.json(Backend.map("success", true, "list", list));
        }
    }

    private void students(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Exam e = exams().get(call.pathParam("examId"));
            if (u == null || e == null) {
                call.json(Backend.fail(u == null ? NO_USER : NO_EXAM));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (User s : StudyModule.studentsOf(call.pathParam("classId"))) {
                if (sheets().containsKey(e.id + ":" + s.id))
                    list.add(Backend.map("uid", Long.parseLong(s.id), "name", s.name));
            }
            call.json(Backend.map("success", true, "list", list));
        }
    }
}
