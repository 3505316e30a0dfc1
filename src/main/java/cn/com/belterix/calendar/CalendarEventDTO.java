package cn.com.belterix.calendar;

import java.io.Serializable;
import java.util.Date;

/**
 * 日历事件: one event of a calendar, as the calendar service lists it and as the add and update
 * forms send it. An activity ("active") belongs to a calendar (calendarNameId) and has a privacy
 * (0 private, 2 public); a task ("arrange") has a priority (1 high, 0 middle, -1 low) and an
 * eventStatus ("1" once completed). start and end are milliseconds; wholeDay is 1 for an all-day
 * event. select only marks the event chosen on screen. Two events are the same event when their
 * ids are equal, so an updated copy replaces the shown one.
 */
public class CalendarEventDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String eventId;
    private String eventType;
    private String title;
    private String name;
    private String uid;
    private int privacy;
    private int priority;
    private String calendarNameId;
    private String calendarName;
    private int wholeDay;
    private long start;
    private long end;
    private String eventStatus;
    private boolean select;

    public CalendarEventDTO() {
    }

    /** A new activity of a calendar. */
    public CalendarEventDTO(String title, long start, long end, int wholeDay, int privacy,
            String calendarNameId, String uid, String eventType) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.wholeDay = wholeDay;
        this.privacy = privacy;
        this.calendarNameId = calendarNameId;
        this.uid = uid;
        this.eventType = eventType;
    }

    /** A new task of the user's own calendar. */
    public CalendarEventDTO(String title, long start, long end, int wholeDay, int priority,
            String uid, String eventType) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.wholeDay = wholeDay;
        this.priority = priority;
        this.uid = uid;
        this.eventType = eventType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCalendarNameId() {
        return calendarNameId;
    }

    public void setCalendarNameId(String calendarNameId) {
        this.calendarNameId = calendarNameId;
    }

    /** The name of the event's calendar; empty when it is not known (an event made here). */
    public String getCalendarName() {
        return calendarName == null ? "" : calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public int getWholeDay() {
        return wholeDay;
    }

    public void setWholeDay(int wholeDay) {
        this.wholeDay = wholeDay;
    }

    public Date getStart() {
        return new Date(start);
    }

    public void setStart(long start) {
        this.start = start;
    }

    public Date getEnd() {
        return new Date(end);
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarEventDTO)) {
            return false;
        }
        CalendarEventDTO other = (CalendarEventDTO) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
