package cn.com.belterix.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import backend.Backend;
import backend.SchoolClass;
import backend.StudyExam;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.clover.manager.dto.QuestionAnswerBean;
import cn.com.belterix.exam.api.ExamApiImpl;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The exam rules: a multiple choice is right only when the choices come in the key's order, an
 * essay waits for the teacher, an exam is answered once, and only students of its classes answer;
 * on a matching page each answer is linked to one row at a time.
 */
public class ExamRulesTest extends AppTestBase {

    private User teacher;
    private User student;
    private User outsider;
    private StudyExam.Exam exam;
    private StudyExam.Question multiple;
    private StudyExam.Question essay;
    private StudyExam.Question single;

    @Before
    public void examOfAClass() {
        teacher = addUser("teacher", "rteacher", "secret1", "张老师");
        synchronized (Backend.store()) {
            SchoolClass klass = Backend.store().addClass(teacher.schoolId, "五年级一班");
            SchoolClass other = Backend.store().addClass(teacher.schoolId, "五年级二班");
            teacher.classIds.add(klass.id);
            student = Backend.store().addUser("student", "rstudent", "secret2", "王小红");
            student.schoolId = teacher.schoolId;
            student.classIds.add(klass.id);
            outsider = Backend.store().addUser("student", "routsider", "secret3", "赵小刚");
            outsider.schoolId = teacher.schoolId;
            outsider.classIds.add(other.id);
            exam = StudyExam.addExam(teacher.id, Collections.singletonList(klass.id), "语文", "期中测验");
        }
        multiple = exam.addQuestion(StudyExam.MULTIPLE, "哪些是动物", Arrays.asList("猫", "树", "狗"), "0|2");
        essay = exam.addQuestion(StudyExam.ESSAY, "写一写你的妈妈", null, "");
        single = exam.addQuestion(StudyExam.SINGLE, "2+2=?", Arrays.asList("3", "4"), "1");
    }

    private static QuestionAnswerBean answer(StudyExam.Question q, Object value, int success) {
        QuestionAnswerBean b = new QuestionAnswerBean();
        b.setId(q.id);
        b.setAnswer(value);
        b.setSuccess(success);
        return b;
    }

    private String submit(User u, QuestionAnswerBean... answers) throws Exception {
        return new ExamApiImpl().submitAnswerDatas(u.id, new ArrayList<QuestionAnswerBean>(Arrays.asList(answers)),
                Long.parseLong(exam.id), app());
    }

    @Test
    public void choiceOrderMattersEssayWaitsAndAnExamIsAnsweredOnce() throws Exception {
        signIn("rstudent", "secret2");
        // The app claims success for the multiple choice, but "2|0" is not the key "0|2".
        String reply = submit(student, answer(multiple, "2|0", 1), answer(essay, "我的妈妈很勤劳", 2),
                answer(single, 1, 0));
        assertEquals("success", new JSONObject(reply).getString("result"));
        assertEquals(1, StudyExam.rightCount(exam.id, student.id)); // only the single choice

        JSONObject again = new JSONObject(submit(student, answer(multiple, "0|2", 1)));
        assertEquals("fail", again.getString("result"));
        assertEquals(1, StudyExam.rightCount(exam.id, student.id));
    }

    @Test
    public void aMatchTakenByAnotherRowLeavesItsFormerRowUnanswered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        ExamCourseDTO question = new Gson().fromJson("{\"id\":\"m1\","
                + "\"options\":[{\"value\":\"1\",\"text\":\"猫\"},{\"value\":\"2\",\"text\":\"狗\"}],"
                + "\"answer\":[{\"value\":\"1\",\"text\":\"喵\"},{\"value\":\"2\",\"text\":\"汪\"}]}",
                ExamCourseDTO.class);
        MatchHelper helper = new MatchHelper(activity, question, page, true);
        ViewGroup left = (ViewGroup) page.findViewById(R.id.parent_left_layout);
        ViewGroup right = (ViewGroup) page.findViewById(R.id.parent_right_layout);
        // The student links the first right row to the first left row, then to the second one.
        helper.onClick(left.getChildAt(0));
        helper.onClick(right.getChildAt(0));
        helper.onClick(left.getChildAt(1));
        helper.onClick(right.getChildAt(0));
        // The first left row has no link now, so the question is not fully answered.
        assertNull(helper.getAnswerBean());
    }

    @Test
    public void onlyStudentsOfTheExamsClassesAnswer() throws Exception {
        signIn("routsider", "secret3");
        assertEquals("fail", new JSONObject(submit(outsider, answer(single, 1, 1))).getString("result"));
        signIn("rteacher", "secret1");
        assertEquals("fail", new JSONObject(submit(teacher, answer(single, 1, 1))).getString("result"));
        assertEquals(0, StudyExam.rightCount(exam.id, outsider.id));
    }
}
