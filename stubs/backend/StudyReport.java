/*
 * Backend stand-in for running and testing the app here (not the product's server): school
 * reports (成绩单, ScoreApiImpl), done for real on Backend.store(). See StudyModule.
 *
 * The school publishes a report of an exam for a class (addReport: its name, type, date, the
 * subjects and each student's score per subject, and a teacher's word); a teacher lists the
 * reports of the classes (all, or one), a student or parent those of the (child's) class with the
 * student's own total; a teacher opens a class's members to see any student's report.
 *
 * Routes (under services/lexin/clazz):
 *   GET  {uid}/exam/list                        classId, page, limit -> {success, list:[{id,
 *                                               classId, name, className, subjects, date, sum}]}
 *   GET  {uid}/exam/{classId}/view/{examId}     studentUid -> {success, name, type, sum,
 *                                               teacherMessage, noScore, list:[{subject, score}]}
 *   GET  {classId}/members                      -> {id, name, gradeName, levelName,
 *                                               studentList:[{uid, name, class_id}]}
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

public class StudyReport {

    static final String NO_REPORT = "成绩单不存在";
    static final String NOT_YOURS = "不能查看其他学生的成绩";

    /** A report of one exam for one class. */
    public static class Report {
        public String id;
        public String classId;
        public String name;
        public String type;
        public long date;
        public List<String> subjects = new ArrayList<String>();
        /** student id -> subject -> score */
        public Map<String, Map<String, String>> scores = new LinkedHashMap<String, Map<String, String>>();
        public String teacherMessage;

        public void setScore(String studentId, String subject, String score) {
            if (!subjects.contains(subject))
                subjects.add(subject);
            Map<String, String> s = scores.get(studentId);
            if (s == null) {
                s = new LinkedHashMap<String, String>();
                scores.put(studentId, s);
            }
            s.put(subject, score);
        }

        String sum(String studentId) {
            Map<String, String> s = scores.get(studentId);
            if (s == null)
                return null;
            double total = 0;
            for (String v : s.values()) {
                try {
                    total += Double.parseDouble(v);
                } catch (NumberFormatException e) {
                    // a grade that is no number is left out of the sum
                }
            }
            return total == Math.floor(total) ? String.valueOf((long) total) : String.valueOf(total);
        }
    }

    private final Store store = Backend.store();

    private static Map<String, Report> reports() {
        return Backend.store().table("study.report");
    }

    /** Publishes a report for the class (for tests and the demo). */
    public static Report addReport(String classId, String name, String type) {
        synchronized (Backend.store()) {
            Report r = new Report();
            r.id = Backend.store().nextId();
            r.classId = classId;
            r.name = name;
            r.type = type;
            r.date = System.currentTimeMillis();
            reports().put(r.id, r);
            return r;
        }
    }

    void register(Backend b) {
        String api = Backend.API + "/clazz";
        b.get(api + "/{uid}/exam/list", this::list);
        b.get(api + "/{uid}/exam/{classId}/view/{examId}", this::view);
        b.get(api + "/{classId}/members", this::members);
    }

    private void list(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(StudyHomework.NO_USER));
                return;
            }
            List<String> classes = StudyModule.classesOf(u);
            String only = call.param("classId");
            List<Report> found = new ArrayList<Report>();
            for (Report r : reports().values()) {
                if (!classes.contains(r.classId))
                    continue;
                if (only != null && !only.isEmpty() && !StudyModule.split(only).contains(r.classId))
                    continue;
                found.add(r);
            }
            Collections.sort(found, new Comparator<Report>() {
                @Override
                public int compare(Report a, Report b) {
                    return Long.compare(b.date, a.date);
                }
            });
            User student = StudyModule.studentOf(u);
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (Report r : StudyModule.page(found, call.intParam("page", 1), call.intParam("limit", 20))) {
                StringBuilder subjects = new StringBuilder();
                for (String s : r.subjects) {
                    if (subjects.length() > 0)
                        subjects.append("、");
                    subjects.append(s);
                }
                out.add(Backend.map("id", r.id, "classId", r.classId, "name", r.name,
                        "className", StudyModule.className(r.classId), "subjects", subjects.toString(),
                        "date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.date)),
                        "sum", u.isTeacher() ? null : r.sum(student.id)));
            }
            call.json(Backend.map("success", true, "list", out));
        }
    }

    private void view(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            Report r = reports().get(call.pathParam("examId"));
            if (u == null || r == null) {
                call.json(Backend.fail(u == null ? StudyHomework.NO_USER : NO_REPORT));
                return;
            }
            String studentId = call.param("studentUid");
            if (!u.isTeacher()) {
                User own = StudyModule.studentOf(u);
                if (studentId != null && !studentId.isEmpty() && !studentId.equals(own.id)) {
                    call.json(Backend.fail(NOT_YOURS));
                    return;
                }
                studentId = own.id;
            }
            Map<String, String> scores = studentId == null ? null : r.scores.get(studentId);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            if (scores != null) {
                for (String s : r.subjects) {
                    list.add(Backend.map("subject", s, "score", scores.containsKey(s) ? scores.get(s) : "-"));
                }
            }
            call.json(Backend.map("success", true, "name", r.name, "type", r.type,
                    "sum", scores == null ? null : r.sum(studentId), "teacherMessage", r.teacherMessage,
                    "noScore", scores == null, "list", list));
        }
    }

    private void members(Call call) throws Exception {
        synchronized (store) {
            SchoolClass c = store.schoolClass(call.pathParam("classId"));
            if (c == null) {
                call.json(Backend.fail("班级不存在"));
                return;
            }
            List<Map<String, Object>> students = new ArrayList<Map<String, Object>>();
            for (User s : StudyModule.studentsOf(c.id)) {
                students.add(Backend.map("uid", s.id, "name", s.name, "class_id", c.id,
                        "mobile", s.mobile, "email", s.email, "school_id", s.schoolId));
            }
            call.json(Backend.map("success", true, "id", c.id, "name", c.name, "gradeName", "",
                    "levelName", "", "studentList", students));
        }
    }
}
