package cn.com.belterix.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import backend.SchoolClass;
import backend.StudyExam;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.exam.bean.ExamStd;
import cn.com.belterix.exam.bean.ExamStds;
import cn.com.belterix.tweet.api.TweetApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Exams: a student opens an exam from the exam list, answers its questions on the question pages
 * and hands it in; each answer is scored by the rules of the question pages (a single choice is
 * right when it is the key, a judgement when it matches) and the student sees how many are right;
 * the teacher then sees who has answered.
 */
public class ExamJobTest extends AppTestBase {

    private User teacher;
    private User student;
    private SchoolClass klass;
    private StudyExam.Exam exam;

    @Before
    public void examOfAClass() {
        teacher = addUser("teacher", "exteacher", "secret1", "张老师");
        synchronized (Backend.store()) {
            klass = Backend.store().addClass(teacher.schoolId, "四年级二班");
            teacher.classIds.add(klass.id);
            student = Backend.store().addUser("student", "exstudent", "secret2", "王小红");
            student.schoolId = teacher.schoolId;
            student.classIds.add(klass.id);
        }
        exam = StudyExam.addExam(teacher.id, Collections.singletonList(klass.id), "数学", "第一单元测验");
        exam.addQuestion(StudyExam.SINGLE, "1+1=?", Arrays.asList("1", "2", "3"), "1");
        exam.addQuestion(StudyExam.JUDGE, "3 大于 5", null, "0");
    }

    /**
     * A view of the question page at position, found by id among the pager's children. Two page
     * kinds share an id (McqFragment uses the single choice's single_option_list), yet the right
     * one is found: the pager keeps only the page at position and its neighbours.
     */
    private static View pageView(ExamQuestionView screen, int position, int id) {
        screen.examPager.setCurrentItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup pager = screen.examPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View found = pager.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The signed-in student taps the exam in the exam list and waits for its pages. */
    private ExamQuestionView openExam(final int pages) throws Exception {
        final ExamView examList = Robolectric.buildActivity(ExamView.class).setup().get();
        waitFor("the exam list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return examList.categoryExamDatas.size() == 1;
            }
        });
        ListView lv = examList.mListView;
        int row = lv.getHeaderViewsCount() + 1; // the course header, then the exam
        ExamDTO listed = (ExamDTO) lv.getAdapter().getItem(row);
        assertEquals("第一单元测验", listed.getExamName());
        lv.performItemClick(null, row, row);
        Intent open = nextStartedActivity(examList);

        final ExamQuestionView screen = Robolectric.buildActivity(ExamQuestionView.class, open).setup().get();
        waitFor("the questions", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.examPager.getAdapter() != null && screen.examPager.getAdapter().getCount() == pages;
            }
        });
        return screen;
    }

    /** Hands the exam in (operate, then the dialog's positive button) and waits for its score. */
    private static void handIn(final ExamQuestionView screen, final int questions) throws Exception {
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the scored exam", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.right + screen.wrong == questions;
            }
        });
    }

    @Test
    public void studentAnswersAndIsScoredTeacherSeesResults() throws Exception {
        signIn("exstudent", "secret2");
        ExamQuestionView screen = openExam(2);
        // Single choice: rows are the type, the title, then the options; "2" is right.
        ListView options = (ListView) pageView(screen, 0, R.id.single_option_list);
        options.performItemClick(null, 3, 3);
        // Judgement: "3 大于 5" is false, the student says true.
        RadioButton right = (RadioButton) pageView(screen, 1, R.id.right_checked);
        right.setChecked(true);

        handIn(screen, 2);
        assertEquals(1, screen.right);
        assertEquals(1, screen.wrong);
        assertEquals(1, StudyExam.rightCount(exam.id, student.id));

        // The teacher opens the exam's statistics from the exam list, picks the class and sees
        // the student among those who answered, then opens the student's answer sheet.
        signIn("exteacher", "secret1");
        final ExamView teacherList = Robolectric.buildActivity(ExamView.class).setup().get();
        waitFor("the teacher's exam list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teacherList.categoryExamDatas.size() == 1;
            }
        });
        ListView tlv = teacherList.mListView;
        View examRow = tlv.getAdapter().getView(tlv.getHeaderViewsCount() + 1, null, tlv);
        examRow.findViewById(R.id.btn_statistics).performClick();
        final ExamClassList classes = Robolectric.buildActivity(ExamClassList.class,
                nextStartedActivity(teacherList)).setup().get();
        final ListView classList = (ListView) classes.findViewById(R.id.listView);
        waitFor("the exam's classes", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classList.getAdapter().getCount() > classList.getHeaderViewsCount() + classList.getFooterViewsCount();
            }
        });
        classList.performItemClick(null, classList.getHeaderViewsCount(), 0);
        final ExamStdsView stdsView = Robolectric.buildActivity(ExamStdsView.class,
                nextStartedActivity(classes)).setup().get();
        final ListView stdList = (ListView) stdsView.findViewById(R.id.listView);
        waitFor("the students who answered", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stdList.getAdapter().getCount() > stdList.getHeaderViewsCount() + stdList.getFooterViewsCount();
            }
        });
        assertEquals(1, stdList.getAdapter().getCount() - stdList.getHeaderViewsCount() - stdList.getFooterViewsCount());
        ExamStd answered = (ExamStd) stdList.getAdapter().getItem(stdList.getHeaderViewsCount());
        assertEquals(Long.parseLong(student.id), answered.getUid());
        assertEquals("王小红", answered.getName());
        stdList.performItemClick(null, stdList.getHeaderViewsCount(), 0);
        Intent sheet = nextStartedActivity(stdsView);
        assertEquals(Long.parseLong(student.id), sheet.getLongExtra("UID", 0));
        final ExamQuestionView marked = Robolectric.buildActivity(ExamQuestionView.class, sheet).setup().get();
        waitFor("the student's answer sheet", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marked.examPager.getAdapter() != null && marked.examPager.getAdapter().getCount() == 2;
            }
        });

        ExamStds stds = new TweetApiImpl().loadExamStds(klass.id, Long.parseLong(exam.id), app());
        assertTrue(stds.isSuccess());
        assertEquals(1, stds.getList().size());
    }

    @Test
    public void choicesCheckedOutOfTheKeysOrderAreRight() throws Exception {
        exam.addQuestion(StudyExam.MULTIPLE, "哪些是偶数", Arrays.asList("2", "3", "4"), "0|2");
        signIn("exstudent", "secret2");
        ExamQuestionView screen = openExam(3);
        ((ListView) pageView(screen, 0, R.id.single_option_list)).performItemClick(null, 3, 3);
        ((RadioButton) pageView(screen, 1, R.id.wrong_checked)).setChecked(true);
        // Multiple choice: the student checks "4" (row 4), then "2" (row 2).
        ListView options = (ListView) pageView(screen, 2, R.id.single_option_list);
        options.performItemClick(null, 4, 4);
        options.performItemClick(null, 2, 2);

        handIn(screen, 3);
        assertEquals(3, StudyExam.rightCount(exam.id, student.id));
    }

    @Test
    public void aJudgementPageShowsItsStatement() throws Exception {
        signIn("exstudent", "secret2");
        ExamQuestionView screen = openExam(2);
        View page = pageView(screen, 1, R.id.right_checked);
        while (page.getParent() != screen.examPager)
            page = (View) page.getParent();
        TextView title = (TextView) page.findViewById(R.id.question_title);
        assertEquals("3 大于 5", title.getText().toString());
    }
}
