package cn.com.belterix.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import backend.Backend;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.ui.HomeWorkListActivity;
import cn.com.belterix.tweet.entity.TweetItem;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * Homework: a teacher assigns homework to a class, a student of the class sees it in the homework
 * list and hands in an answer with a file, the teacher sees the answer and marks it, and the
 * student sees the mark.
 */
public class HomeworkJobTest extends AppTestBase {

    private User teacher;
    private User student;
    private SchoolClass klass;

    @Before
    public void classWithTeacherAndStudent() {
        teacher = addUser("teacher", "hwteacher", "secret1", "王老师");
        synchronized (Backend.store()) {
            klass = Backend.store().addClass(teacher.schoolId, "三年级一班");
            teacher.classIds.add(klass.id);
            student = Backend.store().addUser("student", "hwstudent", "secret2", "李小明");
            student.schoolId = teacher.schoolId;
            student.classIds.add(klass.id);
        }
    }

    private String publish(String content) throws Exception {
        TweetItem homework = new TweetItem();
        homework.setWords(content);
        return new HomeWorkImpl().sendHomeWorks(homework, klass.id, null, null, "ordinary", null);
    }

    @Test
    public void teacherAssignsStudentAnswersTeacherMarks() throws Exception {
        signIn("hwteacher", "secret1");
        String homeworkId = publish("背诵第三课");

        // The student finds it in the homework list.
        signIn("hwstudent", "secret2");
        final HomeWorkListActivity list = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        waitFor("the homework list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView lv = (ListView) list.findViewById(R.id.listview);
                return lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount()
                        + lv.getFooterViewsCount();
            }
        });
        ListView lv = (ListView) list.findViewById(R.id.listview);
        HomeWorkDTO shown = (HomeWorkDTO) lv.getAdapter().getItem(lv.getHeaderViewsCount());
        assertEquals(homeworkId, shown.getId());
        assertEquals("背诵第三课", shown.getContent());
        assertEquals(0, shown.getIsAnswered());

        // ...and hands in an answer with a file.
        File file = new File(app().getCacheDir(), "answer.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("床前明月光".getBytes("UTF-8"));
        out.close();
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        files.put(file.getAbsolutePath(), file);
        LinkedList<String> names = new LinkedList<String>();
        names.add("answer.txt");
        String json = new HomeWorkImpl().uploadHomework(app(), homeworkId, "已背诵", files, names, 0,
                null, null, false, null, null);
        HomeworkUploadResult uploaded = new Gson().fromJson(json, HomeworkUploadResult.class);
        assertTrue(uploaded.isSuccess());

        // The teacher sees the answer and marks it.
        signIn("hwteacher", "secret1");
        HomeWorkImpl api = new HomeWorkImpl();
        HWStudentWorksList works = api.newLoadStudentWorks(teacher.id, homeworkId, 1, 20, 1, 2, app());
        assertEquals(1, works.getList().size());
        HWStudentWorksDTO work = works.getList().get(0);
        assertEquals(student.id, work.getUid());
        assertEquals("已背诵", work.getContent());
        assertEquals("answer.txt", work.getAnswers().get(0).getResourceName());
        String marked = api.correctHomework(student.id, homeworkId, "背得很好", null, "0", null, "",
                null, null, null);
        assertTrue(new JSONObject(marked).optBoolean("success"));

        // The student sees the mark.
        signIn("hwstudent", "secret2");
        HWStudentWorksDTO mine = new HomeWorkImpl().loadHomeWorkAttach(student.id, homeworkId, app());
        assertEquals(1, mine.getHasCorrected());
        assertEquals("背得很好", mine.getComment());
    }

    @Test
    public void emptyAnswerIsRefused() throws Exception {
        signIn("hwteacher", "secret1");
        String homeworkId = publish("预习第四课");
        signIn("hwstudent", "secret2");
        String json = new HomeWorkImpl().uploadHomework(app(), homeworkId, "  ",
                new LinkedHashMap<String, File>(), new LinkedList<String>(), 0, null, null, false, null, null);
        HomeworkUploadResult result = new Gson().fromJson(json, HomeworkUploadResult.class);
        assertFalse(result.isSuccess());
        assertNotNull(result.getMessage());
    }

    @Test
    public void scoreAboveFullMarkIsRefusedAndOnlyTheTeacherMarks() throws Exception {
        signIn("hwteacher", "secret1");
        String homeworkId = publish("写一篇日记");
        signIn("hwstudent", "secret2");
        new HomeWorkImpl().uploadHomework(app(), homeworkId, "今天天气很好", new LinkedHashMap<String, File>(),
                new LinkedList<String>(), 0, null, null, false, null, null);

        // A student cannot mark.
        String byStudent = new HomeWorkImpl().correctHomework(student.id, homeworkId, "满分", null, "0",
                "100", "", null, null, null);
        assertFalse(new JSONObject(byStudent).optBoolean("success"));

        signIn("hwteacher", "secret1");
        String tooHigh = new HomeWorkImpl().correctHomework(student.id, homeworkId, "好", null, "0", "101",
                "", null, null, null);
        assertFalse(new JSONObject(tooHigh).optBoolean("success"));
        String ok = new HomeWorkImpl().correctHomework(student.id, homeworkId, "好", null, "0", "95", "",
                null, null, null);
        assertTrue(new JSONObject(ok).optBoolean("success"));
        ArrayList<HomeWorkDTO> mine = new HomeWorkImpl().loadHomeWorks(teacher.id, null, 0, 1, 15, app());
        assertEquals(1, mine.get(0).getCorrectedCount());
    }
}
