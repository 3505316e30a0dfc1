/*
 * Backend stand-in for running and testing the app here (not the product's server): the study
 * module of the app's backend, homework, exams, school reports, courses and course electives,
 * weike (micro-lectures), reading records and the school calendar, done for real on
 * Backend.store(). Users, schools and classes are the store's (AccountModule fills them); each
 * feature keeps its own tables (store.table("study.<name>")).
 *
 * The routes of each feature are listed at the top of its class: StudyHomework, StudyExam,
 * StudyCalendar, StudyCourse, StudyWeike, StudyReading, StudyReport, StudyStatus (a parent's view of
 * the child's learning). Files the app uploads are kept in the
 * store and served at resource/{id}/download (Constants.buildFileUrl).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyModule implements Module {

    @Override
    public void register(Backend b) {
        new StudyHomework().register(b);
        new StudyExam().register(b);
        new StudyCalendar().register(b);
        new StudyCourse().register(b);
        new StudyWeike().register(b);
        new StudyReading().register(b);
        new StudyReport().register(b);
        new StudyStatus().register(b);
        b.get("/resource/{id}/download", StudyModule::download);
    }

    // ---------------------------------------------------------------- shared helpers

    static Store store() {
        return Backend.store();
    }

    /** A file uploaded with a study call, kept as resource/<id>. */
    static class Attach {
        String id;
        String resourceId;
        String resModuleId;
        String resourceName;
        String suffix;
        String fileType;
        String size;
        long duration;

        Map<String, Object> json() {
            return Backend.map("id", id, "resourceId", resourceId, "resModuleId", resModuleId,
                    "resourceName", resourceName, "suffix", suffix, "fileType", fileType,
                    "size", size, "duration", duration);
        }
    }

    /** Serves a file kept by keep(). */
    static void download(Call call) throws Exception {
        Store.StoredFile file = store().file("resource/" + call.pathParam("id"));
        if (file == null) {
            call.notFound();
        } else {
            call.file(file.data, file.contentType);
        }
    }

    /**
     * Keeps the files of a multipart call as attachments; duration (seconds) goes to audio.
     * Call holding the store's lock or not.
     */
    static List<Attach> keep(Call call, long duration) {
        List<Attach> list = new ArrayList<Attach>();
        for (Call.Part part : call.files()) {
            list.add(keep(part, duration));
        }
        return list;
    }

    static Attach keep(Call.Part part, long duration) {
        Attach a = new Attach();
        a.id = store().nextId();
        a.resourceId = a.id;
        a.resModuleId = a.id;
        String name = part.fileName == null || part.fileName.isEmpty() ? a.id : part.fileName;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0)
            name = name.substring(slash + 1);
        a.resourceName = name;
        int dot = name.lastIndexOf('.');
        a.suffix = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        a.fileType = fileType(a.suffix, part.contentType);
        a.size = String.valueOf(part.data.length);
        if ("audio".equals(a.fileType))
            a.duration = duration;
        store().putFile("resource/" + a.id, part.data, part.contentType);
        return a;
    }

    /** image, audio, video or file, from the suffix (and the content type sent). */
    static String fileType(String suffix, String contentType) {
        String s = suffix == null ? "" : suffix.toLowerCase();
        String t = contentType == null ? "" : contentType.toLowerCase();
        if (t.startsWith("image/") || s.matches("jpg|jpeg|png|gif|bmp|webp"))
            return "image";
        if (t.startsWith("audio/") || s.matches("amr|mp3|wav|aac|m4a|ogg"))
            return "audio";
        if (t.startsWith("video/") || s.matches("mp4|3gp|avi|mov|flv|mkv"))
            return "video";
        return "file";
    }

    /** The user of the {uid} path parameter (or the one named), or null. */
    static User user(String id) {
        return store().user(id);
    }

    /** The classes whose homework, exams and events the user sees: a parent sees the child's. */
    static List<String> classesOf(User u) {
        List<String> list = new ArrayList<String>();
        if (u == null)
            return list;
        list.addAll(u.classIds);
        if (u.isParent() && u.childId != null) {
            User child = store().user(u.childId);
            if (child != null) {
                for (String c : child.classIds) {
                    if (!list.contains(c))
                        list.add(c);
                }
            }
        }
        return list;
    }

    /** The student a user answers for: the user, or a parent's child. */
    static User studentOf(User u) {
        if (u != null && u.isParent() && u.childId != null) {
            User child = store().user(u.childId);
            if (child != null)
                return child;
        }
        return u;
    }

    /** The students of a class. */
    static List<User> studentsOf(String classId) {
        List<User> list = new ArrayList<User>();
        for (User u : store().classMembers(classId)) {
            if (u.isStudent())
                list.add(u);
        }
        return list;
    }

    static String className(String classId) {
        SchoolClass c = store().schoolClass(classId);
        return c == null ? null : c.name;
    }

    static String userName(String id) {
        User u = store().user(id);
        return u == null ? null : u.name;
    }

    /** Page (1-based) of a list. */
    static <T> List<T> page(List<T> list, int page, int limit) {
        if (limit <= 0)
            return list;
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        if (from >= list.size())
            return new ArrayList<T>();
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    /** Splits "a,b,c" into its non-empty parts. */
    static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        if (s == null)
            return list;
        for (String p : s.split(",")) {
            p = p.trim();
            if (!p.isEmpty())
                list.add(p);
        }
        return list;
    }

    static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
}
