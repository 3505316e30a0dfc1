package cn.com.belterix.schoolreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import backend.Backend;
import backend.SchoolClass;
import backend.StudyReport;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.schoolreport.api.ScoreApiImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * School reports: a student opens the reports and sees the class's exam with the own total, then
 * the scores of each subject; another student's scores stay closed.
 */
public class SchoolReportTest extends AppTestBase {

    @Test
    public void studentSeesTheReportAndOwnScores() throws Exception {
        User student = addUser("student", "rpstudent", "secret1", "陈小东");
        User other;
        SchoolClass klass;
        synchronized (Backend.store()) {
            klass = Backend.store().addClass(student.schoolId, "六年级三班");
            student.classIds.add(klass.id);
            other = Backend.store().addUser("student", "rpother", "secret2", "林小北");
            other.schoolId = student.schoolId;
            other.classIds.add(klass.id);
        }
        StudyReport.Report report = StudyReport.addReport(klass.id, "期中考试", "期中");
        report.setScore(student.id, "语文", "92");
        report.setScore(student.id, "数学", "88");
        report.setScore(other.id, "语文", "75");
        signIn("rpstudent", "secret1");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, new ExamResultsFragment());
        shadowOf(Looper.getMainLooper()).idle();
        final View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitFor("the report list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) view.findViewById(R.id.listview);
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        ListView list = (ListView) view.findViewById(R.id.listview);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("期中考试", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.score)).getText().toString().contains("180"));

        JSONObject mine = new JSONObject(new ScoreApiImpl().loadScore(app(), klass.id, report.id, null));
        assertTrue(mine.getBoolean("success"));
        assertEquals("180", mine.getString("sum"));
        assertEquals("语文", mine.getJSONArray("list").getJSONObject(0).getString("subject"));
        assertEquals("92", mine.getJSONArray("list").getJSONObject(0).getString("score"));

        JSONObject others = new JSONObject(new ScoreApiImpl().loadScore(app(), klass.id, report.id, other.id));
        assertFalse(others.getBoolean("success"));
    }

    @Test
    public void aTotalOfMoreThanSixCharactersIsShown() throws Exception {
        User student = addUser("student", "rpstudent", "secret1", "陈小东");
        SchoolClass klass = classOf(student);
        StudyReport.Report report = StudyReport.addReport(klass.id, "期末考试", "期末");
        report.setScore(student.id, "语文", "92.5");
        report.setScore(student.id, "数学", "88.25");
        report.setScore(student.id, "英语", "95.125");
        signIn("rpstudent", "secret1");

        // The total, 275.875, is cut to six characters and dots while the header is still hidden.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, ScoreResultFragment.newInstance(klass.id, report.id, null));
        shadowOf(Looper.getMainLooper()).idle();
        final View view = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        waitFor("the scores", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.exam_score).getVisibility() == View.VISIBLE
                        && "期末考试".equals(((TextView) view.findViewById(R.id.exam_name)).getText().toString());
            }
        });
    }

    @Test
    public void aReportWithScoresAfterOneWithoutShowsTheScores() throws Exception {
        User student = addUser("student", "rpstudent", "secret1", "陈小东");
        SchoolClass klass = classOf(student);
        StudyReport.Report none = StudyReport.addReport(klass.id, "期中考试", "期中");
        StudyReport.Report scored = StudyReport.addReport(klass.id, "期末考试", "期末");
        scored.setScore(student.id, "语文", "92");
        signIn("rpstudent", "secret1");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        final ScoreResultFragment fragment = ScoreResultFragment.newInstance(klass.id, none.id, null);
        UIhelper.addFragmentToStack(main, fragment);
        shadowOf(Looper.getMainLooper()).idle();
        final View view = fragment.getView();
        final ViewSwitcher switcher = (ViewSwitcher) view.findViewById(R.id.switcher);
        waitFor("the no-score page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return switcher.getDisplayedChild() == 1;
            }
        });
        fragment.refresh(scored.id);
        waitFor("the second report's scores", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "期末考试".equals(((TextView) view.findViewById(R.id.exam_name)).getText().toString());
            }
        });
        assertEquals(0, switcher.getDisplayedChild());
    }

    /** A class of the student's school, with the student in it. */
    private static SchoolClass classOf(User student) {
        synchronized (Backend.store()) {
            SchoolClass klass = Backend.store().addClass(student.schoolId, "六年级三班");
            student.classIds.add(klass.id);
            return klass;
        }
    }
}
