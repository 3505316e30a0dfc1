package cn.com.belterix.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 日历列表: every calendar the user may look at, as the calendar service lists them: the user's
 * own calendar (self), the departments' calendars, the school calendar, and other groups'
 * calendars by department; schoolCalendarManager says whether the user may edit the school
 * calendar. Kept in the cache, so Serializable.
 */
public class CalendarList implements Serializable {

    private static final long serialVersionUID = 1L;

    private MobileCalendar self;
    private MobileCalendar school;
    private List<MobileCalendar> departmentList;
    private List<OtherCalendar> otherList;
    private boolean schoolCalendarManager;

    public MobileCalendar getSelf() {
        return self;
    }

    public MobileCalendar getSchool() {
        return school;
    }

    public List<MobileCalendar> getDepartmentList() {
        return departmentList == null ? new ArrayList<MobileCalendar>() : departmentList;
    }

    public List<OtherCalendar> getOtherList() {
        return otherList == null ? new ArrayList<OtherCalendar>() : otherList;
    }

    public boolean isSchoolCalendarManager() {
        return schoolCalendarManager;
    }

    /**
     * One calendar: id, name and type ("self", "school", "department"...). A calendar without id
     * is a section title in the calendar choice.
     */
    public static class MobileCalendar implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String calendarName;
        private String calendarType;

        public String getId() {
            return id;
        }

        public String getCalendarName() {
            return calendarName;
        }

        public void setCalendarName(String calendarName) {
            this.calendarName = calendarName;
        }

        public String getCalendarType() {
            return calendarType;
        }
    }

    /** The calendars of one other department. */
    public static class OtherCalendar implements Serializable {

        private static final long serialVersionUID = 1L;

        private String deptName;
        private List<MobileCalendar> calendarNameList;

        public String getDeptName() {
            return deptName;
        }

        public List<MobileCalendar> getCalendarNameList() {
            return calendarNameList == null ? new ArrayList<MobileCalendar>() : calendarNameList;
        }
    }
}
