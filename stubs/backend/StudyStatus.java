/*
 * Backend stand-in for running and testing the app here (not the product's server): the learning
 * situations of a parent's child (the parent's class tab, ClassAppFragment through
 * ClassRoomApiImpl.loadSituations), made from what the study features keep on Backend.store(): the
 * child's handed-in homework, answered exams, published school reports and watched weike. See
 * StudyModule.
 *
 * Route (under services/lexin):
 *   GET  course/user/{uid}/child/status/list   limit, minIdNotIncludeSelf | maxIdNotIncludeSelf
 *        -> {success, list:[TweetDTO {id, type, typeId, uid, name, title, content, dateline
 *           (seconds), extras}]}, newest first. minIdNotIncludeSelf gives the entries newer than
 *           that one, maxIdNotIncludeSelf those older; neither, the newest page.
 * Entry types (TweetType): finish_homework (typeId homework id), submit_exam (typeId exam id,
 * title 完成了“<exam>”正确率N%), class_score (typeId report id, extras classId), view_micro
 * (typeId weike id, extras seconds and needPay).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StudyStatus {

    static final String NOT_PARENT = "只有家长可以查看孩子的学习情况";

    private final Store store = Backend.store();

    void register(Backend b) {
        b.get(Backend.API + "/course/user/{uid}/child/status/list", this::list);
    }

    /** One situation: its TweetDTO JSON and the time it is sorted by (seconds). */
    private static class Entry {
        String id;
        long dateline;
        Map<String, Object> json;
    }

    private static Entry entry(String id, String type, String typeId, User child, String title,
            String content, long dateline, Map<String, Object> extras) {
        Entry e = new Entry();
        e.id = id;
        e.dateline = dateline;
        e.json = Backend.map("id", id, "type", type, "typeId", typeId, "uid", child.id, "name", child.name,
                "title", title, "content", content, "dateline", dateline, "extras", extras);
        return e;
    }

    private void list(Call call) throws Exception {
        List<Entry> all = new ArrayList<Entry>();
        synchronized (store) {
            User u = StudyModule.user(call.pathParam("uid"));
            if (u == null) {
                call.json(Backend.fail(StudyHomework.NO_USER));
                return;
            }
            if (!u.isParent() || u.childId == null || store.user(u.childId) == null) {
                call.json(Backend.fail(NOT_PARENT));
                return;
            }
            User child = store.user(u.childId);
            homework(child, all);
            exams(child, all);
            reports(child, all);
            weike(child, all);
        }
        Collections.sort(all, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int c = Long.compare(b.dateline, a.dateline);
                return c != 0 ? c : b.id.compareTo(a.id);
            }
        });
        int limit = Math.max(1, call.intParam("limit", 15));
        String newer = call.param("minIdNotIncludeSelf");
        String older = call.param("maxIdNotIncludeSelf");
        List<Entry> page = new ArrayList<Entry>();
        if (newer != null && !newer.isEmpty()) {
            int at = indexOf(all, newer);
            List<Entry> before = all.subList(0, at < 0 ? 0 : at);
            page.addAll(before.subList(Math.max(0, before.size() - limit), before.size()));
        } else {
            int from = 0;
            if (older != null && !older.isEmpty()) {
                int at = indexOf(all, older);
                from = at < 0 ? all.size() : at + 1;
            }
            page.addAll(all.subList(from, Math.min(all.size(), from + limit)));
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Entry e : page) {
            out.add(e.json);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("list", out);
        call.json(answer);
    }

    private static int indexOf(List<Entry> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(id))
                return i;
        }
        return -1;
    }

    private void homework(User child, List<Entry> out) {
        Map<String, StudyHomework.Homework> homeworks = store.table("study.homework");
        Map<String, StudyHomework.Answer> answers = store.table("study.homework.answer");
        for (StudyHomework.Answer a : answers.values()) {
            StudyHomework.Homework h = homeworks.get(a.homeworkId);
            if (h == null || !child.id.equals(a.studentId))
                continue;
            out.add(entry("hw" + a.id, "finish_homework", h.id, child, child.name + "完成了作业",
                    h.content, a.dateline, Backend.map()));
        }
    }

    private void exams(User child, List<Entry> out) {
        Map<String, StudyExam.Exam> exams = store.table("study.exam");
        Map<String, Map<String, StudyExam.Reply>> sheets = store.table("study.exam.sheet");
        for (StudyExam.Exam e : exams.values()) {
            Map<String, StudyExam.Reply> sheet = sheets.get(e.id + ":" + child.id);
            if (sheet == null || sheet.isEmpty())
                continue;
            int right = StudyExam.rightCount(e.id, child.id);
            int total = e.questions.isEmpty() ? sheet.size() : e.questions.size();
            int percent = total == 0 ? 0 : right * 100 / total;
            out.add(entry("ex" + e.id, "submit_exam", e.id, child,
                    child.name + "完成了“" + e.examName + "”正确率" + percent + "%", null, e.dateline,
                    Backend.map()));
        }
    }

    private void reports(User child, List<Entry> out) {
        Map<String, StudyReport.Report> reports = store.table("study.report");
        for (StudyReport.Report r : reports.values()) {
            if (!r.scores.containsKey(child.id))
                continue;
            out.add(entry("rp" + r.id, "class_score", r.id, child, r.name + "的成绩已发布", null,
                    r.date / 1000, Backend.map("classId", r.classId)));
        }
    }

    private void weike(User child, List<Entry> out) {
        Map<String, StudyWeike.Weike> weikes = store.table("study.weike");
        for (StudyWeike.Weike w : weikes.values()) {
            Integer seconds = w.progress.get(child.id);
            if (seconds == null)
                continue;
            out.add(entry("wk" + w.id, "view_micro", w.id, child,
                    child.name + "观看了微课", w.description, w.dateline / 1000,
                    Backend.map("seconds", String.valueOf(seconds), "needPay", "false")));
        }
    }
}
