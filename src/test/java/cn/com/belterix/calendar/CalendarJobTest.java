package cn.com.belterix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.StartModule;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The school calendar: on the month view a user adds an activity on the selected day (today), it
 * shows in that day's list and as a mark on the day; an update of it changes what the day shows,
 * also after the month is loaded again from the server.
 */
public class CalendarJobTest extends AppTestBase {

    /**
     * The week view's columns in its layout's order, Monday first: each day's title and list. The
     * column of a Calendar.DAY_OF_WEEK d is (d + 5) % 7.
     */
    private static final int[][] WEEK_COLUMNS = {
            {R.id.calendar_week_schedule_monday_title, R.id.calendar_week_schedule_monday_lv},
            {R.id.calendar_week_schedule_tueday_title, R.id.calendar_week_schedule_tueday_lv},
            {R.id.calendar_week_schedule_wenday_title, R.id.calendar_week_schedule_wenday_lv},
            {R.id.calendar_week_schedule_thuday_title, R.id.calendar_week_schedule_thuday_lv},
            {R.id.calendar_week_schedule_friday_title, R.id.calendar_week_schedule_friday_lv},
            {R.id.calendar_week_schedule_satday_title, R.id.calendar_week_schedule_satday_lv},
            {R.id.calendar_week_schedule_sunday_title, R.id.calendar_week_schedule_sunday_lv}};

    private Main main;

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The main screen with the week view shown (this week). */
    private WeekFragment showWeek() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, new WeekFragment());
        return (WeekFragment) shown();
    }

    private ListView dayList(MonthFragment month) {
        return (ListView) month.getView().findViewById(R.id.calendar_month_day_list);
    }

    private void waitForDayTitle(final MonthFragment month, final String title) throws Exception {
        waitFor("the day showing " + title, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (month.getView() == null) {
                    return false;
                }
                ListView list = dayList(month);
                return list.getAdapter().getCount() == 1
                        && title.equals(((CalendarEventDTO) list.getAdapter().getItem(0)).getTitle());
            }
        });
    }

    /** Fills the add/update form shown and confirms it. */
    private void submitForm(String title) {
        AddOrUpdateEventFragment form = (AddOrUpdateEventFragment) shown();
        ((EditText) form.getView().findViewById(R.id.addActContent)).setText(title);
        form.getView().findViewById(R.id.header_operate).performClick();
    }

    @Test
    public void addedEventShowsOnItsDayAndAnUpdateChangesIt() throws Exception {
        // A new event starts at the next full hour; after 23:00 that is tomorrow.
        Assume.assumeTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23);
        User user = signInTeacher("caluser", "陈老师");

        main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, new MonthFragment());
        final MonthFragment month = (MonthFragment) shown();
        GridView grid = (GridView) month.getView().findViewById(R.id.calendar_month_grid);
        assertEquals(42, grid.getAdapter().getCount());
        // The calendars and the month's events load first.
        waitFor("the month loaded", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return month.getView().findViewById(R.id.calendar_bt_reflash).getVisibility() == View.VISIBLE;
            }
        });

        month.getView().findViewById(R.id.calendar_bt_addact).performClick();
        submitForm("家长会");
        waitForDayTitle(month, "家长会");
        CalendarBean today = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CalendarBean cell = (CalendarBean) grid.getAdapter().getItem(i);
            if (CalendarHelper.isToday(cell.getDate())) {
                today = cell;
            }
        }
        assertEquals(1, today.getEvents().size());

        // Update it from its details.
        dayList(month).getAdapter().getView(0, null, dayList(month)).findViewById(R.id.calendar_week_go_detail)
                .performClick();
        PopupWindow details = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        details.getContentView().findViewById(R.id.calendar_detail_act_update).performClick();
        assertTrue(shown() instanceof AddOrUpdateEventFragment);
        submitForm("家长会（改在礼堂）");
        waitFor("back on the month", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown() == month;
            }
        });
        waitForDayTitle(month, "家长会（改在礼堂）");

        // The server keeps the change: a refresh shows it too.
        month.getView().findViewById(R.id.calendar_bt_reflash).performClick();
        waitForDayTitle(month, "家长会（改在礼堂）");
        Calendar start = Calendar.getInstance();
        start.setTime(((CalendarEventDTO) dayList(month).getAdapter().getItem(0)).getStart());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void deletingTheLastEventOfADayLeavesNothingToDeleteAgain() throws Exception {
        User user = signInTeacher("calweek", "孙老师");
        Calendar ten = Calendar.getInstance();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        assertEquals(32, addEvent(new CalendarEventDTO("交作业",
                ten.getTimeInMillis(), ten.getTimeInMillis() + 3600000L, 0, 1, user.id, "arrange")).trim().length());

        WeekFragment week = showWeek();
        final ListView today = (ListView) week.getView().findViewById(
                WEEK_COLUMNS[(ten.get(Calendar.DAY_OF_WEEK) + 5) % 7][1]);
        waitFor("the week's events", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return today.getAdapter().getCount() == 1;
            }
        });

        // The user touches the event, deletes it and confirms.
        week.onTouch(today, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        today.performItemClick(null, 0, 0);
        View delete = week.getView().findViewById(R.id.calendar_bt_delete);
        assertTrue(delete.isEnabled());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the event deleted", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return today.getAdapter().getCount() == 0;
            }
        });
        // Delete again, as a user can while the button is enabled: nothing is left to delete.
        if (delete.isEnabled()) {
            delete.performClick();
        }
        assertEquals(0, today.getAdapter().getCount());
    }

    @Test
    public void aDayAcrossNewYearIsAddedInItsOwnYear() throws Exception {
        // A new event starts at the next full hour; after 23:00 that is the next day.
        Assume.assumeTrue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 23);
        signInTeacher("calyear", "周老师");
        WeekFragment week = showWeek();
        // Forward, week by week, to the week that spans New Year; pick its column of the other year
        // than the title's ("2026年12月-53周" over "1月1日 周四", or "2027年1月-1周" over "12月29日 周一").
        int[] across = null;
        String title = null;
        String day = null;
        for (int w = 0; w < 60 && across == null; w++) {
            title = ((TextView) week.getView().findViewById(R.id.calendar_week_title)).getText().toString();
            int titleMonth = Integer.parseInt(title.substring(title.indexOf("年") + 1, title.indexOf("月")));
            for (int[] column : WEEK_COLUMNS) {
                day = ((TextView) week.getView().findViewById(column[0])).getText().toString();
                int month = Integer.parseInt(day.substring(0, day.indexOf("月")));
                if (Math.abs(month - titleMonth) == 11) {
                    across = column;
                    break;
                }
            }
            if (across == null)
                week.getView().findViewById(R.id.calendar_bt_next).performClick();
        }
        int titleYear = Integer.parseInt(title.substring(0, title.indexOf("年")));
        String dayOfYear = (day.startsWith("1月") ? titleYear + 1 : titleYear - 1) + "年" + day.substring(0, day.indexOf(" "));

        // The user touches that column and adds an activity on it.
        week.onTouch(week.getView().findViewById(across[1]), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        week.getView().findViewById(R.id.calendar_bt_addact).performClick();
        AddOrUpdateEventFragment form = (AddOrUpdateEventFragment) shown();
        String start = ((TextView) form.getView().findViewById(R.id.addStartActHour)).getText().toString();
        assertTrue(start + " is on " + dayOfYear, start.startsWith(dayOfYear));
    }

    /**
     * Signs in a new teacher and sets what AccountConfig sets from the user's configs: the school
     * host and platform token.
     */
    private User signInTeacher(String login, String name) throws Exception {
        User user = addUser("teacher", login, "secret1", name);
        signIn(login, "secret1");
        Constants.leXueHost = backend().baseUrl() + "lexueserver";
        Constants.leXueToken = "Token " + StartModule.token(user.id);
        return user;
    }

    /** Adds the event through the calendar service; its answer, the new id or a refusal. */
    private static String addEvent(CalendarEventDTO event) throws Exception {
        final java.util.concurrent.atomic.AtomicReference<Object> box = new java.util.concurrent.atomic.AtomicReference<Object>();
        new cn.com.belterix.calendar.api.CalendarApiImpl().addCalendarEvent(event, false,
                new http.WebCallback.SimpleCallback<String>() {
                    @Override
                    public String parseNetworkResponse(okhttp3.Response response) throws Exception {
                        return response.body().string();
                    }

                    @Override
                    public void onSuccess(String result) {
                        box.set(result);
                    }
                });
        return answer(box);
    }

    /** What the calendar service answered to one call. */
    private static <T> T answer(final java.util.concurrent.atomic.AtomicReference<Object> box) throws Exception {
        waitFor("the calendar service", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box.get() != null;
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) box.get();
        return t;
    }

    @Test
    public void wrongTimesAndUnknownUsersAreRefused() throws Exception {
        User user = signInTeacher("calrules", "吕老师");
        CalendarEventDTO backwards = new CalendarEventDTO("教研", System.currentTimeMillis(),
                System.currentTimeMillis() - 3600000L, 0, 1, user.id, "arrange");
        assertTrue(addEvent(backwards).length() != 32);

        Constants.leXueToken = "Token nobody";
        final java.util.concurrent.atomic.AtomicReference<Object> box = new java.util.concurrent.atomic.AtomicReference<Object>();
        new cn.com.belterix.calendar.api.CalendarApiImpl().getCalendarList(
                new http.WebCallback.SimpleCallback<CalendarList>(CalendarList.class) {
                    @Override
                    public void onSuccess(CalendarList result) {
                        box.set(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        box.set(e);
                    }
                });
        assertTrue(answer(box) instanceof Exception);
    }
}
