/*
 * Backend stand-in for running and testing the app here (not the product's server): reading
 * (小娜 spoken English: XiaoNaApiImpl) and the textbook catalogue the reading and English homework
 * screens browse (BookApiImpl), done for real on Backend.store(). See StudyModule.
 *
 * The catalogue (addBook: a book with its units and lessons) is what a test or the demo puts in.
 * A user adds a book to the reading list, then each lesson read is marked; the list counts the
 * lessons done.
 *
 * Routes:
 *   GET  api?method=jx.category.list   key (grade, volumn or edition), grade, volumn, edition
 *                                      -> {data:[{code, name}]} the choices left by the others
 *   GET  api?method=jx.book.list       grade, volumn, edition -> {data:[BookBean], total}
 *   GET  api?method=jx.book.res.list   bookcode, userId -> BookResResult {bookModel, totalCourse,
 *                                      learnedCourse, unitReturnList:[unit {code, name, courses:[
 *                                      lesson {code, name, id, hasListened, mp3DownPath:[url],
 *                                      txtDownPath:[url]}]}]}
 *   GET  reading/{bookCode}/{lesson}.mp3 and .txt   a lesson's recording (a short silent WAV
 *                                      body: nothing real to play) and its text, one sentence a
 *                                      line, which the app downloads before opening the lesson
 *   POST services/lexin/spoken/{uid}/save/course   bookCode, name, totalCourseCount, bookResUrl,
 *                                      coverUrl, totalLearning -> {success, msg}
 *   POST services/lexin/spoken/{uid}/mark/resource bookCode, chaptersCode -> {success,
 *                                      completeCount}; chaptersCode names lessons by code or, as
 *                                      the book screen sends it, by the MD5 of the lesson's mp3
 *                                      URL; a lesson counts once
 *   GET  services/lexin/spoken/{uid}/get/course    -> {success, spokenCourseList:[BookBean]}
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudyReading {

    static final String NO_BOOK = "教材不存在";
    static final String NOT_ADDED = "请先添加这本教材";
    static final String NO_LESSON = "课文不存在";

    /** A textbook: code, name, grade, volume, edition and its units of lessons. */
    public static class Book {
        public String code;
        public String name;
        public String grade;
        public String volumn;
        public String edition;
        public String coverUrl = "";
        /** unit name -> lesson codes and names */
        public Map<String, Map<String, String>> units = new LinkedHashMap<String, Map<String, String>>();
        /** lesson code -> the text read (one sentence a line) */
        public Map<String, String> texts = new LinkedHashMap<String, String>();

        /** Adds a lesson whose text is its name. */
        public void addLesson(String unit, String code, String name) {
            addLesson(unit, code, name, name);
        }

        public void addLesson(String unit, String code, String name, String text) {
            Map<String, String> lessons = units.get(unit);
            if (lessons == null) {
                lessons = new LinkedHashMap<String, String>();
                units.put(unit, lessons);
            }
            lessons.put(code, name);
            texts.put(code, text == null ? name : text);
        }

        int lessonCount() {
            int n = 0;
            for (Map<String, String> l : units.values()) {
                n += l.size();
            }
            return n;
        }

        boolean hasLesson(String code) {
            for (Map<String, String> l : units.values()) {
                if (l.containsKey(code))
                    return true;
            }
            return false;
        }

        /** The lesson a chapters code names: its own code or the MD5 of its mp3 URL. */
        String lessonOf(String chapterCode, String baseUrl) {
            if (hasLesson(chapterCode))
                return chapterCode;
            for (String lesson : texts.keySet()) {
                if (md5(lessonUrl(baseUrl, this, lesson, "mp3")).equalsIgnoreCase(chapterCode))
                    return lesson;
            }
            return null;
        }
    }

    /** A book on a user's reading list, with the lessons read. */
    static class Record {
        String bookCode;
        String name;
        String coverUrl;
        String bookResUrl;
        int total;
        Set<String> done = new LinkedHashSet<String>();
    }

    private final Store store = Backend.store();

    private static Map<String, Book> books() {
        return Backend.store().table("study.book");
    }

    /** uid + ":" + bookCode -> record */
    private static Map<String, Record> records() {
        return Backend.store().table("study.reading");
    }

    /** Adds a book to the catalogue (for tests and the demo). */
    public static Book addBook(String code, String name, String grade, String volumn, String edition) {
        synchronized (Backend.store()) {
            Book b = new Book();
            b.code = code;
            b.name = name;
            b.grade = grade;
            b.volumn = volumn;
            b.edition = edition;
            books().put(code, b);
            return b;
        }
    }

    static String lessonUrl(String baseUrl, Book b, String lesson, String suffix) {
        return baseUrl + "reading/" + b.code + "/" + lesson + "." + suffix;
    }

    static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0.1 s of silence as a WAV file: the lesson "recording". */
    static byte[] silentWav() {
        int samples = 800;
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        bb.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
                .putInt(16000).putShort((short) 2).putShort((short) 16);
        bb.put("data".getBytes()).putInt(samples * 2);
        return bb.array();
    }

    void register(Backend b) {
        b.get("^(/.*)?/api$", this::catalogue);
        b.get("/reading/{book}/{file}", this::lessonFile);
        String api = Backend.API;
        b.post(api + "/spoken/{uid}/save/course", this::add);
        b.post(api + "/spoken/{uid}/mark/resource", this::mark);
        b.get(api + "/spoken/{uid}/get/course", this::list);
    }

    private void catalogue(Call call) throws Exception {
        synchronized (store) {
            String method = call.param("method", "");
            if ("jx.category.list".equals(method)) {
                categories(call);
            } else if ("jx.book.list".equals(method)) {
                bookList(call);
            } else if ("jx.book.res.list".equals(method)) {
                bookRes(call);
            } else {
                call.json(404, Backend.fail("unknown method " + method));
            }
        }
    }

    private static boolean matches(String filter, String value) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private void categories(Call call) throws Exception {
        String key = call.param("key", "grade");
        Set<String> names = new LinkedHashSet<String>();
        for (Book b : books().values()) {
            if (!matches(call.param("grade"), b.grade) && !"grade".equals(key))
                continue;
            if (!matches(call.param("volumn"), b.volumn) && !"volumn".equals(key))
                continue;
            if (!matches(call.param("edition"), b.edition) && !"edition".equals(key))
                continue;
            names.add("volumn".equals(key) ? b.volumn : "edition".equals(key) ? b.edition : b.grade);
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (String n : names) {
            data.add(Backend.map("code", n, "name", n));
        }
        call.json(Backend.map("data", data));
    }

    private Map<String, Object> bookJson(Book b) {
        return Backend.map("bookcode", b.code, "bookCode", b.code, "name", b.name, "coverUrl", b.coverUrl,
                "totalCourseCount", b.lessonCount());
    }

    private void bookList(Call call) throws Exception {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Book b : books().values()) {
            if (matches(call.param("grade"), b.grade) && matches(call.param("volumn"), b.volumn)
                    && matches(call.param("edition"), b.edition))
                data.add(bookJson(b));
        }
        call.json(Backend.map("data", data, "total", data.size()));
    }

    private void bookRes(Call call) throws Exception {
        Book b = books().get(call.param("bookcode", ""));
        if (b == null) {
            call.json(Backend.fail(NO_BOOK));
            return;
        }
        Record r = records().get(call.param("userId", "") + ":" + b.code);
        List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Map<String, String>> u : b.units.entrySet()) {
            List<Map<String, Object>> lessons = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, String> l : u.getValue().entrySet()) {
                List<String> mp3 = new ArrayList<String>();
                mp3.add(lessonUrl(call.baseUrl(), b, l.getKey(), "mp3"));
                List<String> txt = new ArrayList<String>();
                txt.add(lessonUrl(call.baseUrl(), b, l.getKey(), "txt"));
                lessons.add(Backend.map("code", l.getKey(), "id", l.getKey(), "name", l.getValue(),
                        "hasListened", r != null && r.done.contains(l.getKey()),
                        "mp3DownPath", mp3, "txtDownPath", txt));
            }
            units.add(Backend.map("code", u.getKey(), "name", u.getKey(), "courses", lessons));
        }
        call.json(Backend.map("bookModel", bookJson(b), "totalCourse", b.lessonCount(),
                "learnedCourse", r == null ? 0 : r.done.size(), "unitReturnList", units));
    }

    private void lessonFile(Call call) throws Exception {
        String file = call.pathParam("file");
        int dot = file.lastIndexOf('.');
        String lesson = dot < 0 ? file : file.substring(0, dot);
        String suffix = dot < 0 ? "" : file.substring(dot + 1);
        String text;
        synchronized (store) {
            Book b = books().get(call.pathParam("book"));
            text = b == null ? null : b.texts.get(lesson);
        }
        if (text == null || !(suffix.equals("mp3") || suffix.equals("txt"))) {
            call.notFound();
        } else if (suffix.equals("mp3")) {
            call.file(silentWav(), "audio/mpeg");
        } else {
            call.file(text.getBytes("UTF-8"), "text/plain; charset=utf-8");
        }
    }

    private void add(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            String code = call.param("bookCode", "");
            if (u == null) {
                call.json(Backend.fail(StudyHomework.NO_USER));
                return;
            }
            if (code.isEmpty()) {
                call.json(Backend.fail(NO_BOOK));
                return;
            }
            Record r = records().get(u.id + ":" + code);
            if (r == null) {
                r = new Record();
                r.bookCode = code;
                records().put(u.id + ":" + code, r);
            }
            r.name = call.param("name", code);
            r.coverUrl = call.param("coverUrl");
            r.bookResUrl = call.param("bookResUrl");
            r.total = call.intParam("totalCourseCount", r.total);
            call.json(Backend.map("success", true, "msg", "添加成功"));
        }
    }

    private void mark(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            String code = call.param("bookCode", "");
            Record r = u == null ? null : records().get(u.id + ":" + code);
            if (r == null) {
                call.json(Backend.fail(u == null ? StudyHomework.NO_USER : NOT_ADDED));
                return;
            }
            Book b = books().get(code);
            List<String> lessons = new ArrayList<String>();
            for (String chapter : StudyModule.split(call.param("chaptersCode"))) {
                String lesson = b == null ? chapter : b.lessonOf(chapter, call.baseUrl());
                if (lesson == null) {
                    call.json(Backend.fail(NO_LESSON));
                    return;
                }
                lessons.add(lesson);
            }
            if (lessons.isEmpty()) {
                call.json(Backend.fail(NO_LESSON));
                return;
            }
            r.done.addAll(lessons);
            call.json(Backend.map("success", true, "completeCount", r.done.size()));
        }
    }

    private void list(Call call) throws Exception {
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            if (u != null) {
                for (Map.Entry<String, Record> e : records().entrySet()) {
                    if (!e.getKey().startsWith(u.id + ":"))
                        continue;
                    Record r = e.getValue();
                    out.add(Backend.map("bookCode", r.bookCode, "bookcode", r.bookCode, "name", r.name,
                            "coverUrl", r.coverUrl, "bookResUrl", r.bookResUrl,
                            "totalCourseCount", r.total, "completeCount", r.done.size()));
                }
            }
            call.json(Backend.map("success", true, "spokenCourseList", out));
        }
    }
}
