package cn.com.belterix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.SchoolClass;
import backend.StudyCourse;
import backend.StudyExam;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HorizonalScrollPager;
import cn.com.belterix.course.api.CourseApiImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Courses: a student opens the school's courses, picks one and sees its detail with its exams and
 * resources.
 */
public class CourseTest extends AppTestBase {

    @Test
    public void studentFindsACourseAndItsMaterials() throws Exception {
        User teacher = addUser("teacher", "coteacher", "secret1", "孙老师");
        User student;
        SchoolClass klass;
        synchronized (Backend.store()) {
            klass = Backend.store().addClass(teacher.schoolId, "五年级一班");
            student = Backend.store().addUser("student", "costudent", "secret2", "周小文");
            student.schoolId = teacher.schoolId;
            student.classIds.add(klass.id);
        }
        StudyCourse.Course course = StudyCourse.addCourse(teacher.schoolId, "趣味数学", "数学", "孙老师");
        course.addResource("课件", "ppt", 2048);
        StudyExam.addExam(teacher.id, Collections.singletonList(klass.id), "趣味数学", "第一课测验")
                .addQuestion(StudyExam.SINGLE, "2+2=?", Arrays.asList("3", "4"), "1");

        signIn("costudent", "secret2");
        final ParentCourseActivity screen = Robolectric.buildActivity(ParentCourseActivity.class).setup().get();
        waitFor("the course list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) screen.findViewById(R.id.listview);
                return list != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                        + list.getFooterViewsCount();
            }
        });
        ListView list = (ListView) screen.findViewById(R.id.listview);
        int row = list.getHeaderViewsCount();
        CourseDTO listed = (CourseDTO) list.getAdapter().getItem(row);
        assertEquals("趣味数学", listed.getCourseName());
        assertEquals(1, listed.getExamCount());
        list.performItemClick(null, row, row);
        Intent open = nextStartedActivity(screen);
        assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, open).setup().get();
        assertEquals("趣味数学", ((TextView) detail.findViewById(R.id.tv_course_name)).getText().toString());

        CourseMaterialResult exams = new CourseApiImpl().getCourseMaterialList(listed.getCourseId(), "course_quiz", 1, 20);
        assertTrue(exams.isSuccess());
        assertEquals("第一课测验", exams.getExamList().get(0).getExamName());
        CourseMaterialResult resources = new CourseApiImpl().getCourseMaterialList(listed.getCourseId(),
                "course_resource", 1, 20);
        assertEquals("课件", resources.getResourceList().get(0).toClassFile().getResName());
    }

    /** A pager 500 px wide over six cards of 400 px, each after a 100 px margin, laid out. */
    private static HorizonalScrollPager sixCardPager() {
        HorizonalScrollPager pager = new HorizonalScrollPager(RuntimeEnvironment.getApplication());
        pager.setPageWidth(400);
        pager.setPageMargin(100);
        LinearLayout cards = new LinearLayout(pager.getContext());
        for (int i = 0; i < 6; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(400, 300);
            lp.setMargins(100, 0, 0, 0);
            cards.addView(new View(pager.getContext()), lp);
        }
        pager.addView(cards);
        pager.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 500, 300);
        return pager;
    }

    @Test
    public void aReleasedDragStaysOnThePageItShows() {
        HorizonalScrollPager pager = sixCardPager();
        pager.scrollTo(1500, 0);
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 150, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 250, 150, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        assertEquals(1500, pager.getScrollX());
    }

    @Test
    public void aFlingBackFromEitherEndTurnsOnePage() {
        HorizonalScrollPager pager = sixCardPager();
        // Back past the first page, then forward: the second page.
        pager.onFling(null, null, 1000, 0);
        pager.onFling(null, null, -1000, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        assertEquals(500, pager.getScrollX());
        // On past the last page, then back: the one before the last.
        for (int i = 0; i < 6; i++) {
            pager.onFling(null, null, -1000, 0);
        }
        pager.onFling(null, null, 1000, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        assertEquals(2000, pager.getScrollX());
    }
}
