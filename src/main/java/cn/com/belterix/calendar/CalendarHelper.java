package cn.com.belterix.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic of the calendar views.
 */
public class CalendarHelper {

    private CalendarHelper() {
    }

    /** Whether date falls on today. */
    public static boolean isToday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return sameDay(cal, Calendar.getInstance());
    }

    /**
     * Whether the event takes place on the day of cal: the day lies between the event's start day
     * and its end day, both included (an event over several days shows on each of them).
     */
    public static boolean isTheDayDto(CalendarEventDTO dto, Calendar cal) {
        long day = dayNumber(cal.getTime());
        return dayNumber(dto.getStart()) <= day && day <= dayNumber(dto.getEnd());
    }

    /** The calendar of calendarList with that id (own, school, department or other), or null. */
    public static CalendarList.MobileCalendar findCalendarById(String id, CalendarList calendarList) {
        if (id == null || calendarList == null) {
            return null;
        }
        if (calendarList.getSelf() != null && id.equals(calendarList.getSelf().getId())) {
            return calendarList.getSelf();
        }
        if (calendarList.getSchool() != null && id.equals(calendarList.getSchool().getId())) {
            return calendarList.getSchool();
        }
        for (CalendarList.MobileCalendar mc : calendarList.getDepartmentList()) {
            if (id.equals(mc.getId())) {
                return mc;
            }
        }
        for (CalendarList.OtherCalendar oc : calendarList.getOtherList()) {
            for (CalendarList.MobileCalendar mc : oc.getCalendarNameList()) {
                if (id.equals(mc.getId())) {
                    return mc;
                }
            }
        }
        return null;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A number that orders the local dates (later day, larger number). */
    private static long dayNumber(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) * 400L + cal.get(Calendar.DAY_OF_YEAR);
    }
}
