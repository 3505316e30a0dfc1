package cn.com.belterix.calendar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.util.DateUtils;

/**
 * 日程详情: a window over the calendar showing one event (title, time, calendar, creator). When the
 * calendar may be edited, an activity offers "update", a task "update" and, until done,
 * "complete". A tap on any of these buttons reaches handleEvent, which the calendar screens
 * override to act on it; the window closes itself.
 */
public class CalendarEventWindow extends PopupWindow implements View.OnClickListener {

    private View anchor;

    public CalendarEventWindow(Activity context, View anchor, CalendarEventDTO event,
            CalendarList.MobileCalendar calendar, boolean editAble) {
        super(LayoutInflater.from(context).inflate(R.layout.calendar_event_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        boolean isTask = "arrange".equals(event.getEventType());
        ((TextView) root.findViewById(R.id.calendar_detail_title)).setText(event.getTitle());
        String pattern = event.getWholeDay() == 1 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        String time = DateUtils.formatDate(event.getStart(), pattern) + " - "
                + DateUtils.formatDate(event.getEnd(), pattern);
        if (event.getWholeDay() == 1) {
            time = time + " " + context.getString(R.string.all_day);
        }
        ((TextView) root.findViewById(R.id.calendar_detail_time)).setText(time);
        String calendarName = calendar != null ? calendar.getCalendarName() : event.getCalendarName();
        String type = context.getString(isTask ? R.string.calendar_task_type : R.string.calendar_act_type);
        ((TextView) root.findViewById(R.id.calendar_detail_calendar)).setText(
                calendarName == null ? type : type + " · " + calendarName);
        TextView creator = (TextView) root.findViewById(R.id.calendar_detail_creator);
        if (isTask && "1".equals(event.getEventStatus())) {
            creator.setText(R.string.calendar_completed);
        } else {
            creator.setText(event.getName());
        }

        View actUpdate = root.findViewById(R.id.calendar_detail_act_update);
        View taskUpdate = root.findViewById(R.id.calendar_detail_task_update);
        View taskComplete = root.findViewById(R.id.calendar_detail_task_complete);
        actUpdate.setVisibility(editAble && !isTask ? View.VISIBLE : View.GONE);
        taskUpdate.setVisibility(editAble && isTask ? View.VISIBLE : View.GONE);
        taskComplete.setVisibility(editAble && isTask && !"1".equals(event.getEventStatus())
                ? View.VISIBLE : View.GONE);
        actUpdate.setOnClickListener(this);
        taskUpdate.setOnClickListener(this);
        taskComplete.setOnClickListener(this);
        root.findViewById(R.id.calendar_detail_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handleEvent(v);
    }

    /** A button was tapped (its id tells which); the window closes. */
    public void handleEvent(View v) {
        dismiss();
    }

    public void show() {
        showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
    }
}
