package cn.com.belterix.calendar;

/**
 * A calendar the user may add activities to (the user's own one, and the school calendar for its
 * managers): its id and name, as the add form's calendar choice lists them.
 */
public class CalendarNameDTO {

    private String id;
    private String calendarName;

    public String getId() {
        return id;
    }

    public String getCalendarName() {
        return calendarName;
    }
}
