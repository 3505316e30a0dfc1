/*
 * Backend stand-in for running and testing the app here (not the product's server): the class
 * center calls (creating and joining classes, class codes, class albums and their pictures,
 * class files, class activeness and the class timetable page) of ClassesApiImpl,
 * PhotoAlbumApiImpl, ActivenessApiImpl, TagServiceImpl/TweetServiceImpl (classes of a teacher,
 * class files) and the remote upload/download jobs, done for real on Backend.store(): the users,
 * schools and classes AccountModule keeps, plus this module's own tables.
 *
 * Routes (all under services/lexin unless said otherwise):
 *   GET  clazz/{uid}/level               -> {success, list:[{id,name}]} the levels (小学, 初中,
 *                                           高中) of the teacher's school
 *   POST clazz/{uid}/create              levelId, rxnd (entry year), name -> {success, msg, id,
 *                                        code}; a teacher with a school only; the teacher becomes
 *                                        the head teacher and a member
 *   GET  teacher/{uid}/classes           -> [{id, name, level, classCode, director, memberCount,
 *                                        approve, isNew, newNotice}] the user's classes
 *   GET  {schoolId}/class/{code}/info    -> {success, message, list:[{classId,className,
 *                                        classCode}]}: the class with that code, or the classes
 *                                        of the teacher with that mobile; schoolId -1 = any
 *   GET  {schoolId}/classcode/{code}/info -> {success, message: the class's full name} (QR code)
 *   GET  {uid}/json/join/classcode/{code} -> {success, msg, classId, schoolId, approve:false,
 *                                        configs}: joins the class with that code
 *   GET  {schoolId}/level/list           -> [{id, levelName}]
 *   GET  {schoolId}/{levelId}/grade/list -> [{id, gradeName}] the entry years with classes
 *   GET  {levelId}/{gradeId}/class/list  -> [{id, className}]
 *   GET  {uid}/json/join/classid/{classId} [cover=1] -> {success, msg}; a student already in a
 *                                        class is asked first (success false) and moves with cover
 *   (ids in these paths are numeric, which keeps them apart from other modules' paths)
 *
 *   GET  class/{uid}/album/list          page, limit [classId] -> [AlbumModel] albums of the
 *                                        user's classes, newest first
 *   GET  {uid}/class/album/power/list/new -> [{classFullName, albumList:[AlbumModel]}]
 *   POST class/{classId}/{uid}/album/add power, name, description -> {success, message,
 *                                        albumId}; classId -1 = the user's first class
 *   POST class/{albumId}/{uid}/album/edit power, name, description (URL-encoded once more by the
 *                                        app) -> {success, message}
 *   POST class/{uid}/albumId/{albumId}/remove  and  class/{uid}/album/albumId/remove (albumId)
 *                                        -> {success, message}; creator or a teacher of the class
 *   GET  class/album/{albumId}/photo/list page, limit -> [{resourceId, resourceModuleId,
 *                                        description, dateline}] newest first
 *   POST class/{uid}/album/{albumId}/upload/photo  multipart: description, picture files ->
 *                                        {success, message, resourceIds}
 *   POST class/{uid}/album/{albumId}/photo/delete  moduleTypeIds "m1,m2" -> {success, message}
 *
 *   POST user/{uid}/class/lib/save       multipart: uid, [classIds "c1,c2"], one file -> {success,
 *                                        msg, id}; kept for the user's classes (or those named)
 *   GET  user/{uid}/class/lib/list       [classId] [name] [minIdNotIncludeSelf]
 *                                        [maxIdNotIncludeSelf] limit -> [ClassFileDTO] newest first
 *
 *   POST cs/week/class/support           uid, schoolId -> {success, supportInfo:[{classId,
 *                                        className, isManager, isSupport, order, precent,
 *                                        schoolId, weekStart}]} this week, per class of the user
 *   POST cs/{classId}/support            uid -> {success, msg, percent, order}: the user cheers
 *                                        the class, once a day
 *   POST cs/{classId}/date/support/detail  date (seconds) -> {success, supportUser:[{uid, uname,
 *                                        dateline}], notSupportUser:[...]} members, that day
 *   GET  cs/{schoolId}/last/week/roll    page, limit -> {success, lastWeekRoll:[...]} the school's
 *                                        classes ranked by last week's activeness
 *
 * Not under services/lexin:
 *   GET  app/courseSchedule              uid, date (yyyy-MM-dd), [classId] -> an HTML page: the
 *                                        class timetable of that week (first class of the user
 *                                        when classId is missing)
 *   GET  resource/{id}/download          the bytes of a stored resource (class file, picture)
 *   GET  resource/view/img_thumb/{id}    and  resource/view/img_src/{id}: a stored picture
 *   Resources live in the store's files under "resource/<id>" (Store.putFile); any module may
 *   keep its files there to have them served by these three routes.
 *
 * Demo: ClassesModule.seedDemo() (run by Backend.seedDemo()) gives the demo classes a timetable.
 * Activeness: a member cheers ("supports") a class once a day. A class's week percent is the
 * cheers of this week over (members x days of the week so far), x 100; classes of a school are
 * ranked by it. Timetable lessons are set with ClassesModule.setLesson(...) (the app has no
 * screen to edit them).
 * Messages the app shows come back in Chinese, as the app's own are.
 */
package backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassesModule implements Module {

    static final String NO_CLASS_CODE = "班级码不存在";
    static final String NO_CLASS = "班级不存在";
    static final String NOT_TEACHER = "只有老师可以创建班级";
    static final String NO_SCHOOL = "请先加入学校";
    static final String ALREADY_MEMBER = "你已经在这个班级中了";
    static final String NO_RIGHT = "没有权限";
    static final String NO_ALBUM = "相册不存在";
    static final String ALREADY_CHEERED = "今天已经为班级加过油了";

    /** The levels of every school: id suffix and name. */
    private static final String[] LEVEL_NAMES = {"小学", "初中", "高中"};

    /** Class center facts a SchoolClass does not carry: level, entry year (grade) and code. */
    public static class ClassInfo {
        public String classId;
        public String levelId;
        public String gradeId;
        public int year;
        public String code;
    }

    public static class Level {
        public String id;
        public String schoolId;
        public String name;
    }

    /** An entry year of one level of one school. */
    public static class Grade {
        public String id;
        public String schoolId;
        public String levelId;
        public int year;
    }

    public static class Album {
        public String id;
        public String classId;
        public String uid;
        public String name;
        public String description;
        public String power;
        public long dateline;
    }

    public static class Photo {
        /** resourceModuleId: the picture in its album. */
        public String id;
        /** resourceId: the stored image (served at resource/<resourceId>). */
        public String resourceId;
        public String albumId;
        public String uid;
        public String description;
        public long dateline;
    }

    public static class ClassFile {
        public String id;
        public String uid;
        public String name;
        public String suffix;
        public long size;
        public long dateline;
        public List<String> classIds = new ArrayList<String>();
    }

    public static class Cheer {
        public String classId;
        public String uid;
        public String day;   // yyyy-MM-dd
        public long dateline;
    }

    public static class Lesson {
        public String classId;
        public int weekday;   // 1 Monday ... 7 Sunday
        public int period;    // 1...
        public String course;
        public String teacher;
    }

    private final Store store = Backend.store();

    private Map<String, ClassInfo> infos() {
        return store.table("classes.info");
    }

    private Map<String, Level> levels() {
        return store.table("classes.levels");
    }

    private Map<String, Grade> grades() {
        return store.table("classes.grades");
    }

    private Map<String, Album> albums() {
        return store.table("classes.albums");
    }

    private Map<String, Photo> photos() {
        return store.table("classes.photos");
    }

    private Map<String, ClassFile> files() {
        return store.table("classes.files");
    }

    private Map<String, Cheer> cheers() {
        return store.table("classes.cheers");
    }

    private Map<String, Lesson> lessons() {
        return store.table("classes.lessons");
    }

    @Override
    public void register(Backend b) {
        String api = Backend.API;
        String q = "^" + api.replace("/", "\\/");
        b.get(api + "/clazz/{uid}/level", this::createLevels);
        b.post(api + "/clazz/{uid}/create", this::createClass);
        b.get(api + "/teacher/{uid}/classes", this::myClasses);
        b.get(q + "/(?<schoolId>-?\\d+)/class/(?<code>[^/]+)/info$", this::classByCode);
        b.get(q + "/(?<schoolId>-?\\d+)/classcode/(?<code>[^/]+)/info$", this::classNameByCode);
        b.get(q + "/(?<uid>\\d+)/json/join/classcode/(?<code>[^/]+)$", this::joinByCode);
        b.get(q + "/(?<schoolId>\\d+)/level/list$", this::levelList);
        b.get(q + "/(?<schoolId>\\d+)/(?<levelId>\\d+)/grade/list$", this::gradeList);
        b.get(q + "/(?<levelId>\\d+)/(?<gradeId>\\d+)/class/list$", this::classList);
        b.get(q + "/(?<uid>\\d+)/json/join/classid/(?<classId>\\d+)$", this::joinById);

        b.get(api + "/class/{uid}/album/list", this::albumList);
        b.get(api + "/{uid}/class/album/power/list/new", this::powerAlbumList);
        b.post(api + "/class/{classId}/{uid}/album/add", this::addAlbum);
        b.post(api + "/class/{albumId}/{uid}/album/edit", this::editAlbum);
        b.post(api + "/class/{uid}/albumId/{albumId}/remove", this::removeAlbum);
        b.post(api + "/class/{uid}/album/albumId/remove", this::removeAlbum);
        b.get(api + "/class/album/{albumId}/photo/list", this::photoList);
        b.post(api + "/class/{uid}/album/{albumId}/upload/photo", this::uploadPhotos);
        b.post(api + "/class/{uid}/album/{albumId}/photo/delete", this::deletePhotos);

        b.post(api + "/user/{uid}/class/lib/save", this::saveFile);
        b.get(api + "/user/{uid}/class/lib/list", this::fileList);

        b.post(api + "/cs/week/class/support", this::weekSupport);
        b.post(q + "/cs/(?<classId>\\d+)/support$", this::cheer);
        b.post(q + "/cs/(?<classId>\\d+)/date/support/detail$", this::dayDetail);
        b.get(q + "/cs/(?<schoolId>\\d+)/last/week/roll$", this::lastWeekRoll);

        b.get("/app/courseSchedule", this::timetablePage);
        b.get("/resource/{id}/download", this::resource);
        b.get("/resource/view/img_thumb/{id}", this::resource);
        b.get("/resource/view/img_src/{id}", this::resource);
    }

    // ---------------------------------------------------------------- for tests and the demo

    /** The code a class is joined with (made when the class has none yet). */
    public static String classCode(String classId) {
        Store s = Backend.store();
        synchronized (s) {
            ClassInfo info = new ClassesModule().info(s.schoolClass(classId));
            return info == null ? null : info.code;
        }
    }

    /** Sets one lesson of a class's timetable (weekday 1 Monday ... 7 Sunday; period from 1). */
    public static void setLesson(String classId, int weekday, int period, String course,
            String teacher) {
        Store s = Backend.store();
        synchronized (s) {
            Lesson l = new Lesson();
            l.classId = classId;
            l.weekday = weekday;
            l.period = period;
            l.course = course;
            l.teacher = teacher;
            s.<Lesson>table("classes.lessons").put(classId + ":" + weekday + ":" + period, l);
        }
    }

    /**
     * Demo data for the start command (run by Backend.seedDemo()): a week's timetable for each
     * class that has none, and its class code.
     */
    public static void seedDemo() {
        String[][] week = {
                {"语文", "数学", "英语", "科学"},
                {"数学", "语文", "音乐", "体育"},
                {"英语", "数学", "语文", "美术"},
                {"语文", "科学", "数学", "英语"},
                {"数学", "英语", "体育", "班会"}};
        Store s = Backend.store();
        synchronized (s) {
            for (SchoolClass c : s.classes()) {
                boolean has = false;
                for (Lesson l : s.<Lesson>table("classes.lessons").values()) {
                    has |= c.id.equals(l.classId);
                }
                if (has)
                    continue;
                User head = s.user(c.headTeacherId);
                for (int day = 0; day < week.length; day++) {
                    for (int period = 0; period < week[day].length; period++) {
                        setLesson(c.id, day + 1, period + 1, week[day][period],
                                head == null ? null : head.name);
                    }
                }
                classCode(c.id);
            }
        }
    }

    // ---------------------------------------------------------------- classes

    /** The levels of a school, made on first use. */
    private List<Level> schoolLevels(String schoolId) {
        List<Level> list = new ArrayList<Level>();
        if (schoolId == null)
            return list;
        for (Level l : levels().values()) {
            if (schoolId.equals(l.schoolId))
                list.add(l);
        }
        if (list.isEmpty()) {
            for (String name : LEVEL_NAMES) {
                Level l = new Level();
                l.id = store.nextId();
                l.schoolId = schoolId;
                l.name = name;
                levels().put(l.id, l);
                list.add(l);
            }
        }
        return list;
    }

    private Grade grade(String schoolId, String levelId, int year) {
        for (Grade g : grades().values()) {
            if (g.schoolId.equals(schoolId) && g.levelId.equals(levelId) && g.year == year)
                return g;
        }
        Grade g = new Grade();
        g.id = store.nextId();
        g.schoolId = schoolId;
        g.levelId = levelId;
        g.year = year;
        grades().put(g.id, g);
        return g;
    }

    /**
     * The class center facts of a class; a class made elsewhere (AccountModule, the demo) gets
     * the first level of its school, this year and a new code.
     */
    ClassInfo info(SchoolClass c) {
        if (c == null)
            return null;
        ClassInfo info = infos().get(c.id);
        if (info == null) {
            List<Level> ls = schoolLevels(c.schoolId);
            info = new ClassInfo();
            info.classId = c.id;
            info.year = Calendar.getInstance().get(Calendar.YEAR);
            if (!ls.isEmpty()) {
                info.levelId = ls.get(0).id;
                info.gradeId = grade(c.schoolId, info.levelId, info.year).id;
            }
            info.code = newCode();
            infos().put(c.id, info);
        }
        return info;
    }

    private String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            String digits = store.randomDigits(12);
            for (int i = 0; i < 6; i++) {
                int n = (digits.charAt(2 * i) - '0') * 10 + (digits.charAt(2 * i + 1) - '0');
                sb.append(letters.charAt(n % letters.length()));
            }
            String code = sb.toString();
            if (classByCode(code) == null)
                return code;
        }
    }

    private SchoolClass classByCode(String code) {
        if (code == null)
            return null;
        for (ClassInfo info : infos().values()) {
            if (code.trim().equalsIgnoreCase(info.code))
                return store.schoolClass(info.classId);
        }
        return null;
    }

    private String levelName(ClassInfo info) {
        Level l = info == null || info.levelId == null ? null : levels().get(info.levelId);
        return l == null ? "" : l.name;
    }

    /** "初中2024级": the level and entry year a class is shown with. */
    private String levelText(ClassInfo info) {
        return levelName(info) + (info == null ? "" : info.year + "级");
    }

    private String fullName(SchoolClass c) {
        return levelText(info(c)) + c.name;
    }

    /** The classes of a user, in the order joined. */
    private List<SchoolClass> classesOf(User u) {
        List<SchoolClass> list = new ArrayList<SchoolClass>();
        for (String id : u.classIds) {
            SchoolClass c = store.schoolClass(id);
            if (c != null)
                list.add(c);
        }
        return list;
    }

    private int studentCount(SchoolClass c) {
        int n = 0;
        for (User u : store.classMembers(c.id)) {
            if (u.isStudent())
                n++;
        }
        return n;
    }

    private Map<String, Object> classModel(SchoolClass c) {
        ClassInfo info = info(c);
        User head = store.user(c.headTeacherId);
        return Backend.map(
                "id", Long.parseLong(c.id),
                "name", c.name,
                "level", levelText(info),
                "classCode", info.code,
                "director", head == null ? null : head.name,
                "memberCount", String.valueOf(studentCount(c)),
                "approve", true,
                "isNew", 0,
                "newNotice", false);
    }

    private void createLevels(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            if (u.schoolId == null) {
                call.json(Backend.fail(NO_SCHOOL));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Level l : schoolLevels(u.schoolId)) {
                list.add(Backend.map("id", l.id, "name", l.name));
            }
            reply = Backend.map("success", true, "list", list);
        }
        call.json(reply);
    }

    private void createClass(Call call) throws Exception {
        String levelId = call.param("levelId", "").trim();
        String rxnd = call.param("rxnd", "").trim();
        String name = call.param("name", "").trim();
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            if (!u.isTeacher()) {
                call.json(Backend.fail(NOT_TEACHER));
                return;
            }
            if (u.schoolId == null) {
                call.json(Backend.fail(NO_SCHOOL));
                return;
            }
            Level level = levels().get(levelId);
            if (level == null || !u.schoolId.equals(level.schoolId)) {
                call.json(Backend.fail("请选择学段"));
                return;
            }
            int year;
            try {
                year = Integer.parseInt(rxnd.replace("级", "").replace("年", "").trim());
            } catch (NumberFormatException e) {
                year = -1;
            }
            if (year < 1950 || year > 2100) {
                call.json(Backend.fail("入学年份不正确"));
                return;
            }
            if (name.isEmpty()) {
                call.json(Backend.fail("请输入班级名称"));
                return;
            }
            Grade grade = grade(u.schoolId, level.id, year);
            for (SchoolClass other : store.classes()) {
                ClassInfo oi = infos().get(other.id);
                if (oi != null && grade.id.equals(oi.gradeId) && name.equals(other.name)) {
                    call.json(Backend.fail("该班级已存在"));
                    return;
                }
            }
            SchoolClass c = store.addClass(u.schoolId, name);
            c.headTeacherId = u.id;
            ClassInfo info = new ClassInfo();
            info.classId = c.id;
            info.levelId = level.id;
            info.gradeId = grade.id;
            info.year = year;
            info.code = newCode();
            infos().put(c.id, info);
            u.classIds.add(c.id);
            u.director = true;
            reply = Backend.map("success", true, "msg", "创建成功", "id", c.id, "code", info.code);
        }
        call.json(reply);
    }

    private void myClasses(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            for (SchoolClass c : classesOf(u)) {
                list.add(classModel(c));
            }
        }
        call.json(list);
    }

    private void classByCode(Call call) throws Exception {
        String code = call.pathParam("code").trim();
        String schoolId = call.pathParam("schoolId");
        Map<String, Object> reply;
        synchronized (store) {
            List<SchoolClass> found = new ArrayList<SchoolClass>();
            SchoolClass c = classByCode(code);
            if (c != null) {
                found.add(c);
            } else if (AccountModule.isMobile(code)) {
                // A teacher's mobile number finds that teacher's classes.
                for (User t : store.usersByMobile(code)) {
                    if (!t.isTeacher())
                        continue;
                    for (SchoolClass tc : classesOf(t)) {
                        if ("-1".equals(schoolId) || schoolId.equals(tc.schoolId))
                            found.add(tc);
                    }
                }
            }
            if (found.isEmpty()) {
                call.json(Backend.fail(NO_CLASS_CODE));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (SchoolClass f : found) {
                list.add(Backend.map("classId", f.id, "className", fullName(f),
                        "classCode", info(f).code));
            }
            reply = Backend.map("success", true, "list", list);
        }
        call.json(reply);
    }

    private void classNameByCode(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            SchoolClass c = classByCode(call.pathParam("code"));
            if (c == null) {
                call.json(Backend.fail(NO_CLASS_CODE));
                return;
            }
            reply = Backend.map("success", true, "message", fullName(c), "msg", fullName(c));
        }
        call.json(reply);
    }

    private void joinByCode(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            SchoolClass c = classByCode(call.pathParam("code"));
            if (c == null) {
                call.json(Backend.fail(NO_CLASS_CODE));
                return;
            }
            String refused = refuseJoin(u, c, false);
            if (refused != null) {
                call.json(Backend.fail(refused));
                return;
            }
            join(u, c);
            reply = Backend.map("success", true, "msg", "加入成功", "classId", c.id,
                    "schoolId", c.schoolId, "approve", false,
                    "configs", new AccountModule().configs(u));
        }
        call.json(reply);
    }

    /** Why u may not join c (null when it may); a student has one class unless it moves. */
    private String refuseJoin(User u, SchoolClass c, boolean move) {
        if (u.classIds.contains(c.id))
            return ALREADY_MEMBER;
        if (u.schoolId != null && !u.schoolId.equals(c.schoolId) && !u.classIds.isEmpty())
            return "不能加入其他学校的班级";
        if (u.isStudent() && !u.classIds.isEmpty() && !move) {
            SchoolClass now = store.schoolClass(u.classIds.get(0));
            return "你已加入" + (now == null ? "班级" : fullName(now)) + "，确定要换到" + fullName(c) + "吗？";
        }
        return null;
    }

    private void join(User u, SchoolClass c) {
        if (u.isStudent())
            u.classIds.clear();
        u.classIds.add(c.id);
        if (u.schoolId == null || u.classIds.size() == 1)
            u.schoolId = c.schoolId;
    }

    private void levelList(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            if (store.school(call.pathParam("schoolId")) != null) {
                for (Level l : schoolLevels(call.pathParam("schoolId"))) {
                    list.add(Backend.map("id", l.id, "levelName", l.name));
                }
            }
        }
        call.json(list);
    }

    private void gradeList(Call call) throws Exception {
        String schoolId = call.pathParam("schoolId");
        String levelId = call.pathParam("levelId");
        List<Grade> found = new ArrayList<Grade>();
        synchronized (store) {
            for (SchoolClass c : store.classes()) {
                if (!schoolId.equals(c.schoolId))
                    continue;
                ClassInfo info = info(c);
                Grade g = grades().get(info.gradeId);
                if (g != null && levelId.equals(g.levelId) && !found.contains(g))
                    found.add(g);
            }
        }
        Collections.sort(found, new Comparator<Grade>() {
            @Override
            public int compare(Grade a, Grade b) {
                return b.year - a.year;
            }
        });
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Grade g : found) {
            list.add(Backend.map("id", g.id, "gradeName", g.year + "级"));
        }
        call.json(list);
    }

    private void classList(Call call) throws Exception {
        String levelId = call.pathParam("levelId");
        String gradeId = call.pathParam("gradeId");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (SchoolClass c : store.classes()) {
                ClassInfo info = info(c);
                if (levelId.equals(info.levelId) && gradeId.equals(info.gradeId))
                    list.add(Backend.map("id", c.id, "className", c.name));
            }
        }
        call.json(list);
    }

    private void joinById(Call call) throws Exception {
        boolean cover = "1".equals(call.param("cover"));
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            SchoolClass c = store.schoolClass(call.pathParam("classId"));
            if (c == null) {
                call.json(Backend.fail(NO_CLASS));
                return;
            }
            String refused = refuseJoin(u, c, cover);
            if (refused != null) {
                call.json(Backend.fail(refused));
                return;
            }
            join(u, c);
            reply = Backend.map("success", true, "msg", "已加入" + fullName(c));
        }
        call.json(reply);
    }

    // ---------------------------------------------------------------- albums

    private boolean isTeacherOf(User u, String classId) {
        return u != null && u.isTeacher() && u.classIds.contains(classId);
    }

    private boolean canManage(User u, Album a) {
        return u != null && (u.id.equals(a.uid) || isTeacherOf(u, a.classId));
    }

    private List<Photo> photosOf(String albumId) {
        List<Photo> list = new ArrayList<Photo>();
        for (Photo p : photos().values()) {
            if (albumId.equals(p.albumId))
                list.add(p);
        }
        Collections.sort(list, new Comparator<Photo>() {
            @Override
            public int compare(Photo a, Photo b) {
                return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        return list;
    }

    private Map<String, Object> albumModel(Album a, User viewer) {
        SchoolClass c = store.schoolClass(a.classId);
        List<Photo> ps = photosOf(a.id);
        return Backend.map(
                "id", Long.parseLong(a.id),
                "uid", a.uid,
                "name", a.name,
                "description", a.description,
                "classFullName", c == null ? "" : fullName(c),
                "classId", a.classId,
                "count", String.valueOf(ps.size()),
                "dateline", String.valueOf(a.dateline),
                "power", a.power,
                "resourceId", ps.isEmpty() ? null : ps.get(0).resourceId,
                "ismanager", canManage(viewer, a) ? 1 : 0);
    }

    private List<Album> albumsOfClasses(List<String> classIds) {
        List<Album> list = new ArrayList<Album>();
        for (Album a : albums().values()) {
            if (classIds.contains(a.classId))
                list.add(a);
        }
        Collections.sort(list, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        return list;
    }

    private void albumList(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 10));
        String classId = call.param("classId");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            List<String> ids = new ArrayList<String>(u.classIds);
            if (classId != null && !classId.isEmpty()) {
                ids.retainAll(Collections.singletonList(classId));
            }
            List<Album> all = albumsOfClasses(ids);
            for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
                list.add(albumModel(all.get(i), u));
            }
        }
        call.json(list);
    }

    private void powerAlbumList(Call call) throws Exception {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            for (SchoolClass c : classesOf(u)) {
                List<Map<String, Object>> albumList = new ArrayList<Map<String, Object>>();
                for (Album a : albumsOfClasses(Collections.singletonList(c.id))) {
                    albumList.add(albumModel(a, u));
                }
                list.add(Backend.map("classFullName", fullName(c), "albumList", albumList));
            }
        }
        call.json(list);
    }

    private void addAlbum(Call call) throws Exception {
        String name = call.param("name", "").trim();
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            String classId = call.pathParam("classId");
            if ("-1".equals(classId) || classId.isEmpty())
                classId = u.classIds.isEmpty() ? null : u.classIds.get(0);
            if (classId == null || !u.classIds.contains(classId)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            if (name.isEmpty()) {
                call.json(Backend.fail("请输入相册名称"));
                return;
            }
            for (Album other : albums().values()) {
                if (classId.equals(other.classId) && name.equals(other.name)) {
                    call.json(Backend.fail("相册名称已存在"));
                    return;
                }
            }
            Album a = new Album();
            a.id = store.nextId();
            a.classId = classId;
            a.uid = u.id;
            a.name = name;
            a.description = call.param("description", "");
            a.power = call.param("power", "3");
            a.dateline = System.currentTimeMillis() / 1000;
            albums().put(a.id, a);
            reply = Backend.map("success", true, "message", "创建成功", "albumId", a.id);
        }
        call.json(reply);
    }

    private static String decodeAgain(String s) {
        if (s == null)
            return null;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void editAlbum(Call call) throws Exception {
        String name = decodeAgain(call.param("name", "")).trim();
        String description = decodeAgain(call.param("description", ""));
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            Album a = albums().get(call.pathParam("albumId"));
            if (a == null) {
                call.json(Backend.fail(NO_ALBUM));
                return;
            }
            if (!canManage(u, a)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            if (name.isEmpty()) {
                call.json(Backend.fail("请输入相册名称"));
                return;
            }
            a.name = name;
            a.description = description;
            if (call.param("power") != null)
                a.power = call.param("power");
            reply = Backend.map("success", true, "message", "修改成功");
        }
        call.json(reply);
    }

    private void removeAlbum(Call call) throws Exception {
        String albumId = call.pathParam("albumId");
        if (albumId == null)
            albumId = call.param("albumId");
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            Album a = albumId == null ? null : albums().get(albumId);
            if (a == null) {
                call.json(Backend.fail(NO_ALBUM));
                return;
            }
            if (!canManage(u, a)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            for (Photo p : photosOf(a.id)) {
                photos().remove(p.id);
            }
            albums().remove(a.id);
        }
        call.json(Backend.map("success", true, "message", "删除成功"));
    }

    private void photoList(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 24));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            List<Photo> all = photosOf(call.pathParam("albumId"));
            for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) {
                Photo p = all.get(i);
                list.add(Backend.map("resourceId", p.resourceId,
                        "resourceModuleId", Long.parseLong(p.id),
                        "description", p.description, "dateline", p.dateline));
            }
        }
        call.json(list);
    }

    private void uploadPhotos(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            Album a = albums().get(call.pathParam("albumId"));
            if (a == null) {
                call.json(Backend.fail(NO_ALBUM));
                return;
            }
            if (!u.classIds.contains(a.classId)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            if (call.files().isEmpty()) {
                call.json(Backend.fail("请选择图片"));
                return;
            }
            List<String> ids = new ArrayList<String>();
            long now = System.currentTimeMillis() / 1000;
            for (Call.Part part : call.files()) {
                String type = part.contentType == null ? "image/jpeg" : part.contentType;
                Photo p = new Photo();
                p.resourceId = store.nextId();
                p.id = store.nextId();
                p.albumId = a.id;
                p.uid = u.id;
                p.description = call.param("description", "");
                p.dateline = now;
                store.putFile("resource/" + p.resourceId, part.data, type);
                store.putFile("resource/" + p.id, part.data, type);
                photos().put(p.id, p);
                ids.add(p.resourceId);
            }
            reply = Backend.map("success", true, "message", "上传成功", "resourceIds", ids);
        }
        call.json(reply);
    }

    private void deletePhotos(Call call) throws Exception {
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            Album a = albums().get(call.pathParam("albumId"));
            if (a == null) {
                call.json(Backend.fail(NO_ALBUM));
                return;
            }
            List<Photo> chosen = new ArrayList<Photo>();
            for (String id : call.param("moduleTypeIds", "").split(",")) {
                Photo p = photos().get(id.trim());
                if (p == null || !a.id.equals(p.albumId)) {
                    call.json(Backend.fail("图片不存在"));
                    return;
                }
                if (!canManage(u, a) && !u.id.equals(p.uid)) {
                    call.json(Backend.fail(NO_RIGHT));
                    return;
                }
                chosen.add(p);
            }
            for (Photo p : chosen) {
                photos().remove(p.id);
            }
        }
        call.json(Backend.map("success", true, "message", "删除成功"));
    }

    // ---------------------------------------------------------------- class files

    private void saveFile(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            if (call.files().isEmpty()) {
                call.json(Backend.fail("请选择文件"));
                return;
            }
            List<String> classIds = new ArrayList<String>();
            String named = call.param("classIds", "");
            for (String id : named.split(",")) {
                if (!id.trim().isEmpty())
                    classIds.add(id.trim());
            }
            if (classIds.isEmpty())
                classIds.addAll(u.classIds);
            if (classIds.isEmpty() || !u.classIds.containsAll(classIds)) {
                call.json(Backend.fail(NO_RIGHT));
                return;
            }
            Call.Part part = call.files().get(0);
            String fileName = part.fileName == null ? "file" : part.fileName;
            int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            fileName = fileName.substring(slash + 1);
            int dot = fileName.lastIndexOf('.');
            ClassFile f = new ClassFile();
            f.id = store.nextId();
            f.uid = u.id;
            f.name = dot > 0 ? fileName.substring(0, dot) : fileName;
            f.suffix = dot > 0 ? fileName.substring(dot + 1) : "";
            f.size = part.data.length;
            f.dateline = System.currentTimeMillis() / 1000;
            f.classIds.addAll(classIds);
            store.putFile("resource/" + f.id, part.data,
                    part.contentType == null ? "application/octet-stream" : part.contentType);
            files().put(f.id, f);
            reply = Backend.map("success", true, "msg", "上传成功", "id", f.id);
        }
        call.json(reply);
    }

    private void fileList(Call call) throws Exception {
        String classId = call.param("classId");
        String name = decodeAgain(call.param("name"));
        long min = call.longParam("minIdNotIncludeSelf", -1);
        long max = call.longParam("maxIdNotIncludeSelf", -1);
        int limit = Math.max(1, call.intParam("limit", 15));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            User u = user(call);
            if (u == null)
                return;
            List<ClassFile> found = new ArrayList<ClassFile>();
            for (ClassFile f : files().values()) {
                boolean visible = false;
                for (String id : f.classIds) {
                    if (u.classIds.contains(id) && (classId == null || classId.isEmpty()
                            || classId.equals(id)))
                        visible = true;
                }
                long id = Long.parseLong(f.id);
                if (!visible || (min >= 0 && id <= min) || (max >= 0 && id >= max))
                    continue;
                if (name != null && !name.isEmpty() && !(f.name + "." + f.suffix).contains(name))
                    continue;
                found.add(f);
            }
            Collections.sort(found, new Comparator<ClassFile>() {
                @Override
                public int compare(ClassFile a, ClassFile b) {
                    return Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
                }
            });
            for (int i = 0; i < found.size() && i < limit; i++) {
                ClassFile f = found.get(i);
                User author = store.user(f.uid);
                list.add(Backend.map("id", f.id, "uid", f.uid, "resName", f.name, "rid", f.id,
                        "suffix", f.suffix, "size", f.size, "dateline", String.valueOf(f.dateline),
                        "authorName", author == null ? null : author.name));
            }
        }
        call.json(list);
    }

    private void resource(Call call) throws Exception {
        Store.StoredFile file = store.file("resource/" + call.pathParam("id"));
        if (file == null) {
            call.notFound();
        } else {
            call.file(file.data, file.contentType);
        }
    }

    // ---------------------------------------------------------------- activeness

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(millis));
    }

    /** Monday 00:00 of the week holding millis. */
    private static Calendar weekStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        int back = dow == Calendar.SUNDAY ? 6 : dow - Calendar.MONDAY;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c;
    }

    /** The percent of a class over the days of one week (all 7, or up to today for this week). */
    private double percent(SchoolClass c, Calendar monday, int days) {
        int members = store.classMembers(c.id).size();
        if (members == 0 || days <= 0)
            return 0;
        List<String> dayNames = new ArrayList<String>();
        Calendar d = (Calendar) monday.clone();
        for (int i = 0; i < days; i++) {
            dayNames.add(day(d.getTimeInMillis()));
            d.add(Calendar.DAY_OF_MONTH, 1);
        }
        int n = 0;
        for (Cheer ch : cheers().values()) {
            if (c.id.equals(ch.classId) && dayNames.contains(ch.day))
                n++;
        }
        return Math.round(10000.0 * n / (members * days)) / 100.0;
    }

    private int daysSoFar(Calendar monday) {
        long now = System.currentTimeMillis();
        return (int) ((now - monday.getTimeInMillis()) / (24L * 3600 * 1000)) + 1;
    }

    /** The classes of a school ranked by their percent of one week, best first. */
    private List<Map<String, Object>> ranking(String schoolId, Calendar monday, int days,
            User viewer) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (SchoolClass c : store.classes()) {
            if (!c.schoolId.equals(schoolId))
                continue;
            double p = percent(c, monday, days);
            // The class list reads precent, the ranking lists percent: both are sent.
            rows.add(Backend.map("classId", Long.parseLong(c.id), "className", fullName(c),
                    "precent", p, "percent", p, "schoolId", Long.parseLong(schoolId),
                    "weekStart", day(monday.getTimeInMillis())));
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int byPercent = Double.compare((Double) b.get("precent"), (Double) a.get("precent"));
                return byPercent != 0 ? byPercent
                        : Long.compare((Long) a.get("classId"), (Long) b.get("classId"));
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("order", i + 1);
        }
        return rows;
    }

    private boolean cheered(String classId, String uid, String day) {
        return cheers().containsKey(classId + ":" + uid + ":" + day);
    }

    private void weekSupport(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = store.user(call.param("uid"));
            if (u == null) {
                call.json(Backend.fail(AccountModule.NO_USER));
                return;
            }
            Calendar monday = weekStart(System.currentTimeMillis());
            String today = day(System.currentTimeMillis());
            List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
            for (SchoolClass c : classesOf(u)) {
                for (Map<String, Object> row : ranking(c.schoolId, monday, daysSoFar(monday), u)) {
                    if (row.get("classId").equals(Long.parseLong(c.id))) {
                        row.put("isManager", u.id.equals(c.headTeacherId));
                        row.put("isSupport", cheered(c.id, u.id, today));
                        info.add(row);
                    }
                }
            }
            reply = Backend.map("success", true, "supportInfo", info);
        }
        call.json(reply);
    }

    private void cheer(Call call) throws Exception {
        Map<String, Object> reply;
        synchronized (store) {
            User u = store.user(call.param("uid"));
            SchoolClass c = store.schoolClass(call.pathParam("classId"));
            if (u == null || c == null) {
                call.json(Backend.fail(u == null ? AccountModule.NO_USER : NO_CLASS));
                return;
            }
            if (!u.classIds.contains(c.id)) {
                call.json(Backend.fail("你不是这个班级的成员"));
                return;
            }
            long now = System.currentTimeMillis();
            String today = day(now);
            if (cheered(c.id, u.id, today)) {
                call.json(Backend.fail(ALREADY_CHEERED));
                return;
            }
            Cheer ch = new Cheer();
            ch.classId = c.id;
            ch.uid = u.id;
            ch.day = today;
            ch.dateline = now / 1000;
            cheers().put(c.id + ":" + u.id + ":" + today, ch);
            Calendar monday = weekStart(now);
            reply = Backend.map("success", true, "msg", "加油成功");
            for (Map<String, Object> row : ranking(c.schoolId, monday, daysSoFar(monday), u)) {
                if (row.get("classId").equals(Long.parseLong(c.id))) {
                    reply.put("percent", row.get("precent"));
                    reply.put("order", row.get("order"));
                }
            }
        }
        call.json(reply);
    }

    private void dayDetail(Call call) throws Exception {
        long date = call.longParam("date", System.currentTimeMillis() / 1000);
        Map<String, Object> reply;
        synchronized (store) {
            SchoolClass c = store.schoolClass(call.pathParam("classId"));
            if (c == null) {
                call.json(Backend.fail(NO_CLASS));
                return;
            }
            String theDay = day(date * 1000);
            List<Map<String, Object>> yes = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> no = new ArrayList<Map<String, Object>>();
            for (User m : store.classMembers(c.id)) {
                Cheer ch = cheers().get(c.id + ":" + m.id + ":" + theDay);
                if (ch != null) {
                    yes.add(Backend.map("uid", Long.parseLong(m.id), "uname", m.name,
                            "dateline", ch.dateline));
                } else {
                    no.add(Backend.map("uid", Long.parseLong(m.id), "uname", m.name));
                }
            }
            reply = Backend.map("success", true, "supportUser", yes, "notSupportUser", no);
        }
        call.json(reply);
    }

    private void lastWeekRoll(Call call) throws Exception {
        int page = Math.max(1, call.intParam("page", 1));
        int limit = Math.max(1, call.intParam("limit", 10));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String schoolId = call.pathParam("schoolId");
            if (store.school(schoolId) == null) {
                call.json(Backend.fail("学校不存在"));
                return;
            }
            Calendar monday = weekStart(System.currentTimeMillis());
            monday.add(Calendar.DAY_OF_MONTH, -7);
            List<Map<String, Object>> rows = ranking(schoolId, monday, 7, null);
            for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) {
                list.add(rows.get(i));
            }
        }
        call.json(Backend.map("success", true, "lastWeekRoll", list));
    }

    // ---------------------------------------------------------------- timetable

    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五",
            "星期六", "星期日"};

    private void timetablePage(Call call) throws Exception {
        String date = call.param("date");
        long millis;
        try {
            millis = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date).getTime();
        } catch (Exception e) {
            millis = System.currentTimeMillis();
        }
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>课程表</title></head><body>");
        synchronized (store) {
            User u = store.user(call.param("uid"));
            String classId = call.param("classId");
            if ((classId == null || classId.isEmpty()) && u != null && !u.classIds.isEmpty())
                classId = u.classIds.get(0);
            SchoolClass c = store.schoolClass(classId);
            if (u == null || c == null) {
                html.append("<p class=\"empty\">").append(u == null ? "用户不存在" : "暂未加入班级")
                        .append("</p></body></html>");
                html(call, html);
                return;
            }
            Calendar monday = weekStart(millis);
            html.append("<h3 class=\"class\">").append(escape(fullName(c))).append("</h3>");
            html.append("<p class=\"week\">").append(day(monday.getTimeInMillis())).append(" 一周课表</p>");
            Map<String, Lesson> byCell = new LinkedHashMap<String, Lesson>();
            int periods = 0;
            int days = 5;
            for (Lesson l : lessons().values()) {
                if (!c.id.equals(l.classId))
                    continue;
                byCell.put(l.weekday + ":" + l.period, l);
                periods = Math.max(periods, l.period);
                days = Math.max(days, l.weekday);
            }
            if (byCell.isEmpty()) {
                html.append("<p class=\"empty\">暂无课表</p>");
            } else {
                html.append("<table border=\"1\"><tr><th></th>");
                Calendar d = (Calendar) monday.clone();
                for (int i = 0; i < days; i++) {
                    html.append("<th>").append(WEEKDAYS[i]).append("<br>")
                            .append(day(d.getTimeInMillis())).append("</th>");
                    d.add(Calendar.DAY_OF_MONTH, 1);
                }
                html.append("</tr>");
                for (int p = 1; p <= periods; p++) {
                    html.append("<tr><th>第").append(p).append("节</th>");
                    for (int w = 1; w <= days; w++) {
                        Lesson l = byCell.get(w + ":" + p);
                        html.append("<td>");
                        if (l != null) {
                            html.append(escape(l.course));
                            if (l.teacher != null)
                                html.append("<br><small>").append(escape(l.teacher)).append("</small>");
                        }
                        html.append("</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
            }
        }
        html.append("</body></html>");
        html(call, html);
    }

    private static void html(Call call, StringBuilder html) throws Exception {
        call.file(html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "text/html; charset=UTF-8");
    }

    private static String escape(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private User user(Call call) throws Exception {
        User user = store.user(call.pathParam("uid"));
        if (user == null)
            call.json(Backend.fail(AccountModule.NO_USER));
        return user;
    }
}
