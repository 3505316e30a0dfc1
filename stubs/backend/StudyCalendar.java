/*
 * Backend stand-in for running and testing the app here (not the product's server): the school
 * calendar service (CalendarApiImpl), done for real on Backend.store(). See StudyModule.
 *
 * The app reaches it at Constants.leXueHost (the school host of AccountConfig) + the paths below,
 * whatever path the host carries, and names the user by the platform token in the Authorization
 * header (StartModule.token(uid), as the app gets it with its configs). A missing or unknown token
 * is answered 401.
 *
 * Each user has an own calendar ("self"); each school a school calendar ("school") that its
 * members see and that teachers who are head teachers (director) manage. Activities ("active")
 * belong to a calendar and are private (0, only their creator sees them) or public (2); tasks
 * ("arrange") are the user's own, with a priority, and can be completed.
 *
 * Routes (POST, form fields):
 *   .../mobile/calendar/showCalendars.do    -> CalendarList {self, school, departmentList,
 *                                             otherList, schoolCalendarManager}
 *   .../pad/calendar/selfEvents.do          firstDay, lastDay (yyyy-MM-dd) -> [CalendarEventDTO]
 *                                             of the own and the school calendar in those days
 *   .../mobile/calendar/calendarEvent.do    calendarNameId, firstDay, lastDay -> [CalendarEventDTO]
 *   .../pad/calendar/getSelfCalendar.do     -> [CalendarNameDTO] the calendars the user may add to
 *   .../pad/calendar/addCalendarEvent.do    eventType, title, start, end (yyyy-MM-dd HH:mm:ss),
 *                                             priority, wholeDay, [privacy, calendarId]
 *                                             -> the new event's id (32 characters), or an error text
 *   .../pad/calendar/updateCalendarEvent.do eventId, title, startTime, endTime, priority, wholeDay,
 *                                             [privacy, calendarId] -> true | false
 *   .../pad/calendar/completeEvent.do       eventId -> true | false
 *   .../pad/calendar/removeEvent.do         eventId -> true | false
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StudyCalendar {

    static final String BAD_TITLE = "标题不能为空";
    static final String BAD_TIME = "时间不正确";
    static final String NO_RIGHT = "没有权限";

    static class Event {
        String id;
        String uid;
        String eventType;
        String title;
        String calendarId;
        int privacy;
        int priority;
        int wholeDay;
        long start;
        long end;
        String eventStatus = "0";
    }

    private final Store store = Backend.store();

    private Map<String, Event> events() {
        return store.table("study.calendar.event");
    }

    void register(Backend b) {
        b.post("^(/.*)?/mobile/calendar/showCalendars\\.do$", this::calendars);
        b.post("^(/.*)?/pad/calendar/selfEvents\\.do$", this::selfEvents);
        b.post("^(/.*)?/mobile/calendar/calendarEvent\\.do$", this::calendarEvents);
        b.post("^(/.*)?/pad/calendar/getSelfCalendar\\.do$", this::writable);
        b.post("^(/.*)?/pad/calendar/addCalendarEvent\\.do$", this::add);
        b.post("^(/.*)?/pad/calendar/updateCalendarEvent\\.do$", this::update);
        b.post("^(/.*)?/pad/calendar/completeEvent\\.do$", this::complete);
        b.post("^(/.*)?/pad/calendar/removeEvent\\.do$", this::remove);
    }

    // ---------------------------------------------------------------- users and calendars

    /** The user whose platform token the Authorization header carries; else answers 401. */
    static User tokenUser(Call call) throws Exception {
        String auth = call.header("Authorization");
        User user = null;
        if (auth != null && !auth.trim().isEmpty()) {
            Map<String, String> tokens = Backend.store().table("start.tokens");
            for (Map.Entry<String, String> t : tokens.entrySet()) {
                String token = t.getValue();
                if (token != null && !token.isEmpty() && (auth.equals(token) || auth.endsWith(" " + token)
                        || auth.endsWith(token))) {
                    user = Backend.store().user(t.getKey());
                    break;
                }
            }
        }
        if (user == null)
            call.json(401, Backend.fail("未登录"));
        return user;
    }

    static String selfId(User u) {
        return "self-" + u.id;
    }

    static String schoolId(User u) {
        return u.schoolId == null ? null : "school-" + u.schoolId;
    }

    static boolean manages(User u, String calendarId) {
        if (calendarId == null)
            return false;
        if (calendarId.equals(selfId(u)))
            return true;
        return calendarId.equals(schoolId(u)) && u.isTeacher() && u.director;
    }

    static boolean sees(User u, Event e) {
        if (e.uid.equals(u.id))
            return true;
        return e.privacy == 2 && e.calendarId != null && e.calendarId.equals(schoolId(u));
    }

    private void calendars(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            School school = store.school(u.schoolId);
            Map<String, Object> out = Backend.map(
                    "self", Backend.map("id", selfId(u), "calendarName", "个人日历", "calendarType", "self"),
                    "departmentList", new ArrayList<Object>(),
                    "otherList", new ArrayList<Object>(),
                    "schoolCalendarManager", u.isTeacher() && u.director);
            if (school != null)
                out.put("school", Backend.map("id", schoolId(u), "calendarName", school.name + "校历",
                        "calendarType", "school"));
            call.json(out);
        }
    }

    private void writable(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            out.add(Backend.map("id", selfId(u), "calendarName", "个人日历"));
            if (manages(u, schoolId(u))) {
                School school = store.school(u.schoolId);
                out.add(Backend.map("id", schoolId(u), "calendarName", school.name + "校历"));
            }
            call.json(out);
        }
    }

    // ---------------------------------------------------------------- events

    private static SimpleDateFormat day() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    private static SimpleDateFormat time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /** The events of the calendars named (null: own and school) overlapping firstDay..lastDay. */
    private List<Map<String, Object>> list(User u, String calendarId, String firstDay, String lastDay) {
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        try {
            if (firstDay != null)
                from = day().parse(firstDay).getTime();
            if (lastDay != null)
                to = day().parse(lastDay).getTime() + 24L * 3600 * 1000 - 1;
        } catch (ParseException e) {
            // a bad day leaves the range open on that side
        }
        List<Event> found = new ArrayList<Event>();
        for (Event e : events().values()) {
            if (!sees(u, e))
                continue;
            boolean inCalendar = calendarId == null
                    ? e.calendarId == null || e.calendarId.equals(selfId(u)) || e.calendarId.equals(schoolId(u))
                    : calendarId.equals(e.calendarId) || (calendarId.equals(selfId(u)) && e.calendarId == null);
            if (!inCalendar || e.end < from || e.start > to)
                continue;
            found.add(e);
        }
        Collections.sort(found, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(a.start, b.start);
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Event e : found) {
            out.add(json(u, e));
        }
        return out;
    }

    private Map<String, Object> json(User u, Event e) {
        String calendarId = e.calendarId == null ? selfId(store.user(e.uid) == null ? u : store.user(e.uid)) : e.calendarId;
        String calendarName = calendarId.startsWith("school-") && store.school(calendarId.substring(7)) != null
                ? store.school(calendarId.substring(7)).name + "校历" : "个人日历";
        return Backend.map("id", e.id, "eventId", e.id, "eventType", e.eventType, "title", e.title,
                "name", StudyModule.userName(e.uid), "uid", e.uid, "privacy", e.privacy,
                "priority", e.priority, "calendarNameId", calendarId, "calendarName", calendarName,
                "wholeDay", e.wholeDay, "start", e.start, "end", e.end, "eventStatus", e.eventStatus);
    }

    private void selfEvents(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            call.json(list(u, null, call.param("firstDay"), call.param("lastDay")));
        }
    }

    private void calendarEvents(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            call.json(list(u, call.param("calendarNameId"), call.param("firstDay"), call.param("lastDay")));
        }
    }

    /** Reads title, times and flags into e; the error text, or null when they are right. */
    private String read(Call call, Event e, String startName, String endName) {
        String title = call.param("title", "").trim();
        if (title.isEmpty())
            return BAD_TITLE;
        try {
            e.start = time().parse(call.param(startName, "")).getTime();
            e.end = time().parse(call.param(endName, "")).getTime();
        } catch (ParseException ex) {
            return BAD_TIME;
        }
        if (e.end < e.start)
            return BAD_TIME;
        e.title = title;
        e.priority = call.intParam("priority", e.priority);
        e.wholeDay = call.intParam("wholeDay", 0) == 1 || "true".equalsIgnoreCase(call.param("wholeDay")) ? 1 : 0;
        if (call.param("privacy") != null)
            e.privacy = call.intParam("privacy", 0) == 2 ? 2 : 0;
        return null;
    }

    private void add(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            Event e = new Event();
            e.id = UUID.randomUUID().toString().replace("-", "");
            e.uid = u.id;
            e.eventType = "arrange".equals(call.param("eventType")) ? "arrange" : "active";
            String calendarId = call.param("calendarId");
            e.calendarId = calendarId == null || calendarId.isEmpty() ? selfId(u) : calendarId;
            if (!manages(u, e.calendarId)) {
                call.text(200, NO_RIGHT);
                return;
            }
            String error = read(call, e, "start", "end");
            if (error != null) {
                call.text(200, error);
                return;
            }
            events().put(e.id, e);
            call.text(200, e.id);
        }
    }

    /** The event of eventId the user may change, or null. */
    private Event own(User u, Call call) {
        Event e = events().get(call.param("eventId", ""));
        if (e == null)
            return null;
        return e.uid.equals(u.id) || manages(u, e.calendarId) ? e : null;
    }

    private void update(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            Event e = own(u, call);
            if (e == null) {
                call.text(200, "false");
                return;
            }
            Event changed = new Event();
            changed.priority = e.priority;
            changed.privacy = e.privacy;
            if (read(call, changed, "startTime", "endTime") != null) {
                call.text(200, "false");
                return;
            }
            String calendarId = call.param("calendarId");
            if (calendarId != null && !calendarId.isEmpty()) {
                if (!manages(u, calendarId)) {
                    call.text(200, "false");
                    return;
                }
                e.calendarId = calendarId;
            }
            e.title = changed.title;
            e.start = changed.start;
            e.end = changed.end;
            e.priority = changed.priority;
            e.privacy = changed.privacy;
            e.wholeDay = changed.wholeDay;
            call.text(200, "true");
        }
    }

    private void complete(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            Event e = own(u, call);
            if (e == null || !"arrange".equals(e.eventType)) {
                call.text(200, "false");
                return;
            }
            e.eventStatus = "1";
            call.text(200, "true");
        }
    }

    private void remove(Call call) throws Exception {
        synchronized (store) {
            User u = tokenUser(call);
            if (u == null)
                return;
            Event e = own(u, call);
            if (e == null) {
                call.text(200, "false");
                return;
            }
            events().remove(e.id);
            call.text(200, "true");
        }
    }
}
