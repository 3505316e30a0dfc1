package cn.com.belterix.calendar;

import java.util.Date;
import java.util.List;

/**
 * One day cell of the month view: the day, its events (null when it has none) and whether it is
 * the day picked.
 */
public class CalendarBean {

    private Date date;
    private List<CalendarEventDTO> events;
    private boolean selected;

    public CalendarBean(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public List<CalendarEventDTO> getEvents() {
        return events;
    }

    public void setEvents(List<CalendarEventDTO> events) {
        this.events = events;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
