package cn.com.belterix.clover.view;

import cn.com.belterix.classcenter.TimeTableActivity;

/**
 * The timetable app ("1009") as the app list and the search open it: the same class timetable
 * screen as TimeTableActivity.
 */
public class NewTimeTableView extends TimeTableActivity {
}
