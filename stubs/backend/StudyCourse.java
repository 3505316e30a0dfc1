/*
 * Backend stand-in for running and testing the app here (not the product's server): courses
 * (course.api.CourseApiImpl: the course list and a course's exams, resources and weike) and
 * course electives (CourseElectiveApiImpl), done for real on Backend.store(). See StudyModule.
 *
 * Courses belong to a school; a test or the demo adds them with addCourse(...) and their
 * resources with Course.addResource(...). A course's exams are the StudyExam exams named after
 * it; its weike are the StudyWeike lectures filed under it.
 *
 * An elective (addElective) is a school's course choosing round with its time, the number of
 * courses a student must choose (in all and per course type) and its courses, each in a time slot
 * with a seat limit; odd/even-week courses (property 1 and 2) are chosen and dropped in pairs.
 * The elective service is reached at Constants.xkHost (any path before /mobile/...) and names the
 * user by the platform token in the Authorization header, like the calendar.
 *
 * Routes:
 *   POST services/lexin/course/micro/{uid}/newstruct/list   levelId, subjectId, versionId,
 *        gradeId, searchParam, page, limit -> CourseResult {success, list:[CourseDTO]}
 *   POST services/lexin/course/micro/{uid}/oldstruct/list   the same without versionId
 *   GET  services/lexin/course/{courseId}/{type}/list        uid, page, limit -> CourseMaterialResult
 *        (type course_quiz: examList, course_resource: resourceList, course_micro: microList)
 *   GET  .../mobile/courseElective/getSystemDate.do          -> {success, serverTime}
 *   GET  .../mobile/courseElective/getElectiveDynamic.do     -> {success, data:ElectiveDynamicBean}
 *   GET  .../mobile/courseElective/getCourseList.do          status (0 all, 1 open, 4 chosen,
 *        3 closed) -> CourseListResult {data:[{kontInfo, courseInfo:[CourseBean]}], oddFlag, ...}
 *   GET  .../mobile/courseElective/getCourseDetail.do        courseId -> {success, data:CourseBean}
 *   GET  .../mobile/courseElective/getElectiveResult.do      -> CourseListResult of the chosen
 *   GET  .../mobile/courseElective/getBindingCourse.do       courseId -> {data:[CourseBean]} the
 *        courses of the other week of the same time slot
 *   GET  .../mobile/courseElective/saveSelectCourse.do       courseId -> {success, message}
 *   GET  .../mobile/courseElective/saveSelectBindingCourse.do courseId "a;b" -> both, or neither
 *   GET  .../mobile/courseElective/cancelSelectCourse.do     courseId
 *   GET  .../mobile/courseElective/cancelSelectBindingCourse.do courseId (and its pair)
 * Every elective answer carries startTime, endTime and serverTime (yyyy-MM-dd HH:mm:ss).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyCourse {

    static final String NO_ELECTIVE = "当前没有选课";
    static final String NOT_STUDENT = "只有学生可以选课";
    static final String NO_COURSE = "课程不存在";
    static final String NOT_OPEN = "不在选课时间内";
    static final String FULL = "该课程人数已满";
    static final String CLASH = "与已选课程上课时间冲突";
    static final String TOO_MANY = "已达到选课门数上限";
    static final String TYPE_FULL = "该类课程已选满";
    static final String CHOSEN = "已经选过该课程";
    static final String NOT_CHOSEN = "没有选过该课程";
    static final String PAIR = "单双周课程须成对选择";

    /** A course of the course center. */
    public static class Course {
        public String id;
        public String schoolId;
        public String name;
        public String subjectName;
        public String creatorName;
        public List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();

        /** Adds a resource (a file of the course). */
        public void addResource(String name, String suffix, long size) {
            resources.add(Backend.map("id", Backend.store().nextId(), "resName", name, "suffix", suffix,
                    "size", size, "dateline", String.valueOf(System.currentTimeMillis() / 1000),
                    "isVip", 0, "needPay", false, "online", true));
        }
    }

    /** A course choosing round of a school. */
    public static class Elective {
        public String id;
        public String schoolId;
        public String name;
        public long start;
        public long end;
        /** Courses a student must choose in all; 0: no limit. */
        public int totalNeed;
        /** Course type -> courses of that type a student must choose. */
        public Map<String, Integer> typeNeed = new LinkedHashMap<String, Integer>();
        /** Time slot id -> name. */
        public Map<String, String> slots = new LinkedHashMap<String, String>();
        public List<ElectiveCourse> courses = new ArrayList<ElectiveCourse>();
        /** student id -> chosen course ids */
        public Map<String, Set<String>> chosen = new LinkedHashMap<String, Set<String>>();

        public ElectiveCourse addCourse(String name, String typeName, String slotName, int seats) {
            String slotId = null;
            for (Map.Entry<String, String> s : slots.entrySet()) {
                if (s.getValue().equals(slotName))
                    slotId = s.getKey();
            }
            if (slotId == null) {
                slotId = Backend.store().nextId();
                slots.put(slotId, slotName);
            }
            ElectiveCourse c = new ElectiveCourse();
            c.id = Backend.store().nextId();
            c.name = name;
            c.typeName = typeName;
            c.slotId = slotId;
            c.seats = seats;
            courses.add(c);
            return c;
        }
    }

    public static class ElectiveCourse {
        public String id;
        public String name;
        public String typeName;
        public String teacherName = "";
        public String slotId;
        public int seats;
        /** 0 every week, 1 odd weeks, 2 even weeks. */
        public int property;
        public String classroom = "";
        public String credit = "1";
        public String introduction = "";
    }

    private final Store store = Backend.store();

    private static Map<String, Course> courses() {
        return Backend.store().table("study.course");
    }

    private static Map<String, Elective> electives() {
        return Backend.store().table("study.elective");
    }

    /** Adds a course to the school (for tests and the demo). */
    public static Course addCourse(String schoolId, String name, String subjectName, String creatorName) {
        synchronized (Backend.store()) {
            Course c = new Course();
            c.id = Backend.store().nextId();
            c.schoolId = schoolId;
            c.name = name;
            c.subjectName = subjectName;
            c.creatorName = creatorName;
            courses().put(c.id, c);
            return c;
        }
    }

    /** Adds an elective round of the school, open from start to end (ms). */
    public static Elective addElective(String schoolId, String name, long start, long end, int totalNeed) {
        synchronized (Backend.store()) {
            Elective e = new Elective();
            e.id = Backend.store().nextId();
            e.schoolId = schoolId;
            e.name = name;
            e.start = start;
            e.end = end;
            e.totalNeed = totalNeed;
            electives().put(e.id, e);
            return e;
        }
    }

    void register(Backend b) {
        String api = Backend.API;
        b.post(api + "/course/micro/{uid}/newstruct/list", this::courseList);
        b.post(api + "/course/micro/{uid}/oldstruct/list", this::courseList);
        b.get(api + "/course/{courseId}/{type}/list", this::materials);
        String x = "^(/.*)?/mobile/courseElective/";
        b.get(x + "getSystemDate\\.do$", this::systemDate);
        b.get(x + "getElectiveDynamic\\.do$", this::dynamic);
        b.get(x + "getCourseList\\.do$", this::electiveCourses);
        b.get(x + "getCourseDetail\\.do$", this::detail);
        b.get(x + "getElectiveResult\\.do$", this::result);
        b.get(x + "getBindingCourse\\.do$", this::binding);
        b.get(x + "saveSelectCourse\\.do$", this::choose);
        b.get(x + "saveSelectBindingCourse\\.do$", this::choosePair);
        b.get(x + "cancelSelectCourse\\.do$", this::drop);
        b.get(x + "cancelSelectBindingCourse\\.do$", this::dropPair);
    }

    // ---------------------------------------------------------------- courses

    private void courseList(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(StudyHomework.NO_USER));
                return;
            }
            String search = call.param("searchParam");
            String subject = call.param("subjectId");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Course c : courses().values()) {
                if (u.schoolId == null || !u.schoolId.equals(c.schoolId))
                    continue;
                if (search != null && !search.isEmpty() && !c.name.contains(search))
                    continue;
                if (subject != null && !subject.isEmpty() && !subject.equals(c.subjectName))
                    continue;
                list.add(Backend.map("courseId", Long.parseLong(c.id), "courseName", c.name,
                        "subjectName", c.subjectName, "createCourseUName", c.creatorName,
                        "examCount", StudyExam.examsOfCourse(c.name).size(),
                        "resourceCount", c.resources.size(),
                        "microCount", StudyWeike.ofCourse(c.id, call.baseUrl()).size()));
            }
            call.json(Backend.map("success", true,
                    "list", StudyModule.page(list, call.intParam("page", 1), call.intParam("limit", 20))));
        }
    }

    private void materials(Call call) throws Exception {
        synchronized (store) {
            Course c = courses().get(call.pathParam("courseId"));
            if (c == null) {
                call.json(Backend.fail(NO_COURSE));
                return;
            }
            int page = call.intParam("page", 1);
            int limit = call.intParam("limit", 20);
            Map<String, Object> out = Backend.map("success", true);
            String type = call.pathParam("type");
            if ("course_quiz".equals(type)) {
                out.put("examList", StudyModule.page(StudyExam.examsOfCourse(c.name), page, limit));
            } else if ("course_resource".equals(type)) {
                out.put("resourceList", StudyModule.page(c.resources, page, limit));
            } else {
                out.put("microList", StudyModule.page(StudyWeike.ofCourse(c.id, call.baseUrl()), page, limit));
            }
            call.json(out);
        }
    }

    // ---------------------------------------------------------------- electives

    private static SimpleDateFormat time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** The elective round of the user's school (the latest added), or null. */
    private Elective electiveOf(User u) {
        Elective found = null;
        for (Elective e : electives().values()) {
            if (u.schoolId != null && u.schoolId.equals(e.schoolId))
                found = e;
        }
        return found;
    }

    /** An answer with the elective's times; null elective: the times are left out. */
    private Map<String, Object> answer(Elective e, boolean success, String message) {
        Map<String, Object> m = Backend.map("success", success, "message", message,
                "serverTime", time().format(new Date()));
        if (e != null) {
            m.put("startTime", time().format(new Date(e.start)));
            m.put("endTime", time().format(new Date(e.end)));
        }
        return m;
    }

    /** The user and the school's elective; answers the failure and returns null when missing. */
    private Elective elective(Call call, User[] user) throws Exception {
        User u = StudyCalendar.tokenUser(call);
        if (u == null)
            return null;
        user[0] = u;
        Elective e = electiveOf(u);
        if (e == null)
            call.json(answer(null, false, NO_ELECTIVE));
        return e;
    }

    private static Set<String> chosenBy(Elective e, User u) {
        Set<String> set = e.chosen.get(u.id);
        if (set == null) {
            set = new LinkedHashSet<String>();
            e.chosen.put(u.id, set);
        }
        return set;
    }

    private static int taken(Elective e, ElectiveCourse c) {
        int n = 0;
        for (Set<String> s : e.chosen.values()) {
            if (s.contains(c.id))
                n++;
        }
        return n;
    }

    private static ElectiveCourse course(Elective e, String id) {
        for (ElectiveCourse c : e.courses) {
            if (c.id.equals(id))
                return c;
        }
        return null;
    }

    /** Why u cannot choose c now, or null when the course may be chosen. */
    private static String refusal(Elective e, User u, ElectiveCourse c) {
        long now = System.currentTimeMillis();
        if (!u.isStudent())
            return NOT_STUDENT;
        if (now < e.start || now > e.end)
            return NOT_OPEN;
        Set<String> mine = chosenBy(e, u);
        if (mine.contains(c.id))
            return CHOSEN;
        if (taken(e, c) >= c.seats)
            return FULL;
        for (String id : mine) {
            ElectiveCourse other = course(e, id);
            // Odd- and even-week courses of one slot go together; anything else clashes.
            if (other != null && other.slotId.equals(c.slotId)
                    && !(other.property != 0 && c.property != 0 && other.property != c.property))
                return CLASH;
        }
        if (e.totalNeed > 0 && mine.size() >= e.totalNeed)
            return TOO_MANY;
        Integer need = e.typeNeed.get(c.typeName);
        if (need != null) {
            int n = 0;
            for (String id : mine) {
                ElectiveCourse other = course(e, id);
                if (other != null && c.typeName.equals(other.typeName))
                    n++;
            }
            if (n >= need)
                return TYPE_FULL;
        }
        return null;
    }

    /** 4 chosen, 1 open to choose, 3 closed (full, clashing, over a limit, out of time). */
    private static int status(Elective e, User u, ElectiveCourse c) {
        if (chosenBy(e, u).contains(c.id))
            return 4;
        return refusal(e, u, c) == null ? 1 : 3;
    }

    private Map<String, Object> courseJson(Elective e, User u, ElectiveCourse c) {
        return Backend.map("courseId", c.id, "courseName", c.name, "teacherName", c.teacherName,
                "courseType", c.typeName, "typeName", c.typeName, "courseProperty", c.property,
                "personNum", String.valueOf(c.seats), "studentNum", String.valueOf(taken(e, c)),
                "status", status(e, u, c), "courseClassroom", c.classroom, "academicCredit", c.credit,
                "courseTime", e.slots.get(c.slotId), "courseIntroducation", c.introduction,
                "switchNumber", 0, "attachNum", 0);
    }

    /** The courses by time slot (every slot listed, empty ones too), filtered by keep. */
    private List<Map<String, Object>> bySlot(Elective e, User u, int filter) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> slot : e.slots.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (ElectiveCourse c : e.courses) {
                if (!c.slotId.equals(slot.getKey()))
                    continue;
                int s = status(e, u, c);
                if (filter != 0 && s != filter)
                    continue;
                list.add(courseJson(e, u, c));
            }
            out.add(Backend.map("kontInfo", Backend.map("classTimeId", slot.getKey(),
                    "classTimeName", slot.getValue()), "courseInfo", list, "totalNum", list.size()));
        }
        return out;
    }

    private boolean hasOddEven(Elective e) {
        for (ElectiveCourse c : e.courses) {
            if (c.property != 0)
                return true;
        }
        return false;
    }

    private void systemDate(Call call) throws Exception {
        synchronized (store) {
            User u = StudyCalendar.tokenUser(call);
            if (u == null)
                return;
            call.json(answer(electiveOf(u), true, null));
        }
    }

    private void dynamic(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            Set<String> mine = chosenBy(e, u[0]);
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            boolean done = e.totalNeed <= 0 || mine.size() >= e.totalNeed;
            for (Map.Entry<String, Integer> t : e.typeNeed.entrySet()) {
                int n = 0;
                for (String id : mine) {
                    ElectiveCourse c = course(e, id);
                    if (c != null && t.getKey().equals(c.typeName))
                        n++;
                }
                if (n < t.getValue())
                    done = false;
                items.add(Backend.map("title", t.getKey(), "needNum", String.valueOf(t.getValue()),
                        "selectedNum", String.valueOf(n)));
            }
            Map<String, Object> data = Backend.map("electiveId", e.id, "electiveName", e.name,
                    "startelectiveTime", time().format(new Date(e.start)),
                    "endelectiveTime", time().format(new Date(e.end)),
                    "electiveType", 1, "status", done ? "1" : "0",
                    "require", Backend.map("total", Backend.map("title", "总计",
                            "needNum", String.valueOf(e.totalNeed), "selectedNum", String.valueOf(mine.size())),
                            "list", items));
            Map<String, Object> out = answer(e, true, null);
            out.put("data", data);
            call.json(out);
        }
    }

    private void electiveCourses(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            Map<String, Object> out = answer(e, true, null);
            out.put("data", bySlot(e, u[0], call.intParam("status", 0)));
            out.put("oddFlag", hasOddEven(e));
            out.put("switchNumber", 0);
            call.json(out);
        }
    }

    private void result(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            Map<String, Object> out = answer(e, true, null);
            out.put("data", bySlot(e, u[0], 4));
            call.json(out);
        }
    }

    private void detail(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            ElectiveCourse c = course(e, call.param("courseId", ""));
            if (c == null) {
                call.json(answer(e, false, NO_COURSE));
                return;
            }
            Map<String, Object> out = answer(e, true, null);
            out.put("data", courseJson(e, u[0], c));
            call.json(out);
        }
    }

    private void binding(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            ElectiveCourse c = course(e, call.param("courseId", ""));
            if (c == null) {
                call.json(answer(e, false, NO_COURSE));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (ElectiveCourse other : e.courses) {
                if (other.slotId.equals(c.slotId) && other.property != 0 && other.property != c.property)
                    list.add(courseJson(e, u[0], other));
            }
            Map<String, Object> out = answer(e, true, null);
            out.put("data", list);
            call.json(out);
        }
    }

    private void choose(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            ElectiveCourse c = course(e, call.param("courseId", ""));
            if (c == null) {
                call.json(answer(e, false, NO_COURSE));
                return;
            }
            String refused = refusal(e, u[0], c);
            if (refused != null) {
                call.json(answer(e, false, refused));
                return;
            }
            chosenBy(e, u[0]).add(c.id);
            call.json(answer(e, true, null));
        }
    }

    private void choosePair(Call call) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            List<ElectiveCourse> pair = new ArrayList<ElectiveCourse>();
            for (String id : call.param("courseId", "").split(";")) {
                ElectiveCourse c = course(e, id.trim());
                if (c != null)
                    pair.add(c);
            }
            if (pair.size() != 2 || pair.get(0).property == 0 || pair.get(1).property == 0
                    || pair.get(0).property == pair.get(1).property
                    || !pair.get(0).slotId.equals(pair.get(1).slotId)) {
                call.json(answer(e, false, PAIR));
                return;
            }
            Set<String> mine = chosenBy(e, u[0]);
            String refused = refusal(e, u[0], pair.get(0));
            if (refused == null) {
                mine.add(pair.get(0).id);
                refused = refusal(e, u[0], pair.get(1));
                if (refused != null)
                    mine.remove(pair.get(0).id);
            }
            if (refused != null) {
                call.json(answer(e, false, refused));
                return;
            }
            mine.add(pair.get(1).id);
            call.json(answer(e, true, null));
        }
    }

    private void drop(Call call) throws Exception {
        dropCourse(call, false);
    }

    private void dropPair(Call call) throws Exception {
        dropCourse(call, true);
    }

    private void dropCourse(Call call, boolean pair) throws Exception {
        synchronized (store) {
            User[] u = new User[1];
            Elective e = elective(call, u);
            if (e == null)
                return;
            ElectiveCourse c = course(e, call.param("courseId", ""));
            Set<String> mine = chosenBy(e, u[0]);
            if (c == null || !mine.contains(c.id)) {
                call.json(answer(e, false, NOT_CHOSEN));
                return;
            }
            long now = System.currentTimeMillis();
            if (now < e.start || now > e.end) {
                call.json(answer(e, false, NOT_OPEN));
                return;
            }
            mine.remove(c.id);
            if (pair) {
                for (ElectiveCourse other : e.courses) {
                    if (other.slotId.equals(c.slotId) && other.property != 0 && other.property != c.property)
                        mine.remove(other.id);
                }
            }
            call.json(answer(e, true, null));
        }
    }
}
