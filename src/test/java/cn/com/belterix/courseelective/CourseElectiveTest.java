package cn.com.belterix.courseelective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import backend.Backend;
import backend.StartModule;
import backend.StudyCourse;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseListBean;
import cn.com.belterix.courseelective.bean.CourseListResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Course electives: the guide reads an open round as open; a student opens a course of the
 * school's choosing round and chooses it; the choice shows in the result; the round's limits hold
 * (seats, one course per time slot, how many courses of a type, only while the round is open).
 */
public class CourseElectiveTest extends AppTestBase {

    private User student;
    private StudyCourse.Elective elective;
    private StudyCourse.ElectiveCourse calligraphy;
    private StudyCourse.ElectiveCourse choir;
    private StudyCourse.ElectiveCourse go;

    @Before
    public void openRound() {
        student = addUser("student", "elstudent", "secret1", "赵小刚");
        long now = System.currentTimeMillis();
        elective = StudyCourse.addElective(student.schoolId, "春季选修", now - 3600000L, now + 3600000L, 2);
        elective.typeNeed.put("艺术", 1);
        calligraphy = elective.addCourse("书法", "艺术", "周一第七节", 1);
        choir = elective.addCourse("合唱", "艺术", "周二第七节", 30);
        go = elective.addCourse("围棋", "体育", "周一第七节", 30);
    }

    private void signInAs(String username, String password, User user) throws Exception {
        signIn(username, password);
        // What AccountConfig sets from the user's configs: the choosing host and platform token.
        Constants.xkHost = backend().baseUrl() + "xk";
        Constants.leXueToken = "Token " + StartModule.token(user.id);
    }

    /** The course the detail screen shows (as last loaded or changed). */
    private static CourseBean course(CourseElectiveCourseDetailActivity detail) throws Exception {
        java.lang.reflect.Field f = CourseElectiveCourseDetailActivity.class.getDeclaredField("courseBean");
        f.setAccessible(true);
        return (CourseBean) f.get(detail);
    }

    @Test
    public void studentChoosesACourseAndSeesItInTheResult() throws Exception {
        signInAs("elstudent", "secret1", student);
        // The guide counts down to the open round's end.
        final TextView phase = (TextView) Robolectric.buildActivity(CourseElectiveGuideActivity.class).setup().get()
                .findViewById(R.id.tv_time_status);
        waitFor("the round's phase", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phase.getText().length() > 0;
            }
        });
        assertEquals("距离选课结束还有", phase.getText().toString());
        CourseBean course = new CourseBean();
        course.setCourseId(calligraphy.id);
        Intent open = new Intent(app(), CourseElectiveCourseDetailActivity.class).putExtra("CourseBean", course);
        final CourseElectiveCourseDetailActivity detail =
                Robolectric.buildActivity(CourseElectiveCourseDetailActivity.class, open).setup().get();
        waitFor("the course", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return course(detail) != null && course(detail).getCourseName() != null;
            }
        });
        assertEquals(1, course(detail).getStatus());
        detail.findViewById(R.id.tv_op).performClick();
        waitFor("the choice", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return course(detail).getStatus() == 4;
            }
        });

        CourseListResult result = new CourseElectiveApiImpl().getElectiveResult();
        assertTrue(result.isSuccess());
        int chosen = 0;
        for (CourseListBean slot : result.getData()) {
            for (CourseBean c : slot.getCourseInfo()) {
                assertEquals("书法", c.getCourseName());
                chosen++;
            }
        }
        assertEquals(1, chosen);
    }

    @Test
    public void limitsOfTheRoundHold() throws Exception {
        signInAs("elstudent", "secret1", student);
        CourseElectiveApiImpl api = new CourseElectiveApiImpl();
        assertTrue(api.saveSelectCourse(calligraphy.id).isSuccess());
        // Same time slot.
        BaseResult clash = api.saveSelectCourse(go.id);
        assertFalse(clash.isSuccess());
        assertEquals("与已选课程上课时间冲突", clash.getMessage());
        // One art course only.
        assertFalse(api.saveSelectCourse(choir.id).isSuccess());

        // The one seat of calligraphy is taken.
        User other = addUser("student", "elother", "secret2", "钱小丽");
        synchronized (Backend.store()) {
            other.schoolId = student.schoolId;
        }
        signInAs("elother", "secret2", other);
        BaseResult full = new CourseElectiveApiImpl().saveSelectCourse(calligraphy.id);
        assertFalse(full.isSuccess());
        assertEquals("该课程人数已满", full.getMessage());

        // After the round closes nothing can be chosen.
        elective.end = System.currentTimeMillis() - 1000;
        assertFalse(new CourseElectiveApiImpl().saveSelectCourse(choir.id).isSuccess());
    }

    @Test
    public void leavingACourseWhileItLoadsDoesNotCrash() throws Exception {
        signInAs("elstudent", "secret1", student);
        CourseBean course = new CourseBean();
        course.setCourseId(calligraphy.id);
        Intent open = new Intent(app(), CourseElectiveCourseDetailActivity.class).putExtra("CourseBean", course);
        ActivityController<CourseElectiveCourseDetailActivity> controller =
                Robolectric.buildActivity(CourseElectiveCourseDetailActivity.class, open).create().start().resume();
        // The user leaves while the course is still loading; its answer comes after.
        controller.pause().stop().destroy();
        java.lang.reflect.Field f = CourseElectiveCourseDetailActivity.class.getDeclaredField("getCourseDetailTask");
        f.setAccessible(true);
        final AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) f.get(controller.get());
        waitFor("the load to end", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return load.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
    }
}
