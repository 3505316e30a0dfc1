package cn.com.belterix.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.classcenter.active.ActivenessActivityRulesView;
import cn.com.belterix.classcenter.active.ActivenessClassItem;
import cn.com.belterix.classcenter.active.ActivenessMainView;
import cn.com.belterix.classcenter.active.ActivenessRankHistoryView;
import cn.com.belterix.classcenter.active.ActivenessWeekDetailView;
import cn.com.belterix.classcenter.api.ActivenessApiImpl;
import cn.com.belterix.clover.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Activeness: the class's power (cheers) and rank (ActivenessMainView), a week's detail
 * (ActivenessWeekDetailView), the rank history (ActivenessRankHistoryView) and the rules.
 */
public class ActivenessTest extends ClassesTestBase {

    @Test
    public void memberCheersAndSeesPowerRankDetailAndHistory() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        final SchoolClass klass = classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        student.classIds.add(klass.id);
        signIn("xiaoming", "secret1");

        ActivenessMainView main = Robolectric.buildActivity(ActivenessMainView.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.myclass_list);
        waitFor("the class row", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        final int at = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(at, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.week_rank_num_tv)).getText().toString());
        row.findViewById(R.id.activeness_cheer_bt).performClick();
        waitFor("the cheer shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ActivenessClassItem item = (ActivenessClassItem) list.getAdapter().getItem(at);
                return Boolean.TRUE.equals(item.getIsSupport());
            }
        });
        View cheered = list.getAdapter().getView(at, null, list);
        assertEquals(main.getString(R.string.already_powered),
                ((Button) cheered.findViewById(R.id.activeness_cheer_bt)).getText().toString());
        // Two members, one cheer this week: half of one day's power over the days so far.
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int days = dow == Calendar.SUNDAY ? 7 : dow - Calendar.MONDAY + 1;
        String percent = String.format("%.2f", Math.round(10000.0 / (2 * days)) / 100.0);
        assertEquals(percent, ((TextView) cheered.findViewById(R.id.class_activeness_percent_tv)).getText().toString());

        Intent detail = new Intent(app(), ActivenessWeekDetailView.class);
        detail.putExtra("classId", Long.parseLong(klass.id));
        ActivenessWeekDetailView week = Robolectric.buildActivity(ActivenessWeekDetailView.class, detail).setup().get();
        final ListView records = (ListView) week.findViewById(R.id.power_record_list);
        waitFor("today's supporter", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(records) == 1;
            }
        });
        week.findViewById(R.id.notsupported_tv).performClick();
        assertEquals(1, rows(records));

        ActivenessRankHistoryView history = Robolectric.buildActivity(ActivenessRankHistoryView.class).setup().get();
        final ListView ranks = (ListView) history.findViewById(R.id.activeness_rank_lv);
        waitFor("last week's ranking", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(ranks) == 1;
            }
        });

        ActivenessActivityRulesView rules = Robolectric.buildActivity(ActivenessActivityRulesView.class).setup().get();
        rules.findViewById(R.id.enter_activeness_tv).performClick();
        assertTrue(rules.isFinishing());
    }

    @Test
    public void aMemberCheersOnlyOnceADay() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        signIn("wang", "secret1");

        assertTrue(new ActivenessApiImpl().powerClassActvns(klass.id).getSuccess());
        ActivenessClassItem again = new ActivenessApiImpl().powerClassActvns(klass.id);
        assertFalse(again.getSuccess());
        assertEquals("今天已经为班级加过油了", again.getMsg());
        assertEquals(1, Backend.store().table("classes.cheers").size());
    }
}
