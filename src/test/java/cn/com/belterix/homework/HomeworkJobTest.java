package cn.com.belterix.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.homework.api.HomeWorkImpl;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HWStudentWorksList;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.homework.bean.HomeWorkStudentListDTO;
import cn.com.belterix.homework.ui.HomeWorkAddActivity;
import cn.com.belterix.homework.ui.HomeWorkContentActivity;
import cn.com.belterix.homework.ui.HomeWorkListActivity;
import cn.com.belterix.homework.ui.HomeWorkReceiverActivity;
import cn.com.belterix.homework.ui.HomeWorkStdWorkActivity;
import cn.com.belterix.homework.ui.HomeWorkSubmitActivity;
import cn.com.belterix.tweet.entity.TweetItem;

import com.elrazo.multiselectalbum.Bimp;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * Homework: a teacher assigns homework to a class from the messages page's menu (the server
 * supplies no homework app in place of the app's own), a student of the class sees it in the homework
 * list and hands in an answer with a file, the teacher sees the answer and marks it, and the
 * student sees the mark.
 */
public class HomeworkJobTest extends AppTestBase {

    private User teacher;
    private User student;
    private SchoolClass klass;

    @Before
    public void classWithTeacherAndStudent() {
        // The picked pictures are static (Bimp): none are left from an earlier screen.
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.imageItems.clear();
        Bimp.max = 0;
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

    private static void waitForRows(String what, final ListView list, final int rows) throws Exception {
        waitFor(what, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == rows;
            }
        });
    }

    /** Taps the homework's do-homework button, and returns the answer screen it opens. */
    private HomeWorkSubmitActivity doHomework(final HomeWorkContentActivity content) throws Exception {
        // The button shows before the homework is loaded; the screen gives it its text and its
        // action once the homework is shown.
        waitFor("the homework content", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView button = (TextView) content.findViewById(R.id.tv_homework_submit);
                return button.getVisibility() == View.VISIBLE
                        && content.getString(R.string.do_homework).contentEquals(button.getText());
            }
        });
        content.findViewById(R.id.tv_homework_submit).performClick();
        return Robolectric.buildActivity(HomeWorkSubmitActivity.class, nextStartedActivity(content)).setup().get();
    }

    @Test
    public void teacherAssignsStudentAnswersTeacherMarks() throws Exception {
        // The teacher writes the homework and picks the class it goes to.
        signIn("hwteacher", "secret1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.fragmentTabAdapter.getCurrentFragment().getView().findViewById(R.id.widget_header_plus).performClick();
        GridView menu = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.path_menus);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (main.getString(R.string.publish_homework).equals(
                    ((TextView) item.findViewById(R.id.item_path_menu_text)).getText().toString()))
                item.findViewById(R.id.item_path_menu_icon).performClick();
        }
        HomeWorkAddActivity add = Robolectric.buildActivity(HomeWorkAddActivity.class, nextStartedActivity(main))
                .setup().get();
        ((EditText) add.findViewById(R.id.view_tweet_publish_content_input)).setText("背诵第三课");
        add.findViewById(R.id.add_receiver_layout).performClick();
        Intent pickClass = shadowOf(add).getNextStartedActivity();
        HomeWorkReceiverActivity receivers = Robolectric.buildActivity(HomeWorkReceiverActivity.class, pickClass)
                .setup().get();
        ListView classes = (ListView) receivers.findViewById(R.id.classes_list);
        waitForRows("the teacher's classes", classes, 1);
        classes.performItemClick(null, 0, 0);
        receivers.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        shadowOf(add).receiveResult(pickClass, Activity.RESULT_OK, shadowOf(receivers).getResultIntent());
        add.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        final HomeWorkAddActivity published = add;
        waitFor("the homework published", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return published.isFinishing();
            }
        });

        // The student finds it in the homework list, opens it and hands in an answer with a file.
        signIn("hwstudent", "secret2");
        HomeWorkListActivity list = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        ListView homework = (ListView) list.findViewById(R.id.listview);
        waitForRows("the homework list", homework, 1);
        HomeWorkDTO shown = (HomeWorkDTO) homework.getAdapter().getItem(homework.getHeaderViewsCount());
        assertEquals("背诵第三课", shown.getContent());
        assertEquals(0, shown.getIsAnswered());
        final String homeworkId = shown.getId();
        homework.performItemClick(null, homework.getHeaderViewsCount(), 0);
        final HomeWorkSubmitActivity submit = doHomework(Robolectric.buildActivity(HomeWorkContentActivity.class,
                nextStartedActivity(list)).setup().get());
        ((EditText) submit.findViewById(R.id.view_note_publish_words)).setText("已背诵");
        File file = new File(app().getCacheDir(), "answer.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("床前明月光".getBytes("UTF-8"));
        out.close();
        UIhelper.startSelectFile(submit, 0);
        Intent pickFile = shadowOf(submit).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(file.getAbsolutePath());
        shadowOf(submit).receiveResult(pickFile, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list_data", picked));
        submit.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the answer handed in", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing()
                        && latest.findViewById(R.id.dialog_button_positive) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        assertTrue(submit.isFinishing());

        // The teacher sees the answer among the handed-in ones, opens it and marks it.
        signIn("hwteacher", "secret1");
        Intent open = new Intent(app(), HomeWorkContentActivity.class).putExtra("HomeWorkId", homeworkId);
        HomeWorkContentActivity teacherView = Robolectric.buildActivity(HomeWorkContentActivity.class, open)
                .setup().get();
        final ListView answers = (ListView) teacherView.findViewById(R.id.listview);
        final TextView homeworkText = (TextView) teacherView.findViewById(R.id.tv_hw_content);
        // The answers and the homework load apart; the teacher taps once both are shown.
        waitFor("the handed-in answers", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(answers) == 1 && homeworkText.getText().toString().contains("背诵第三课");
            }
        });
        HomeWorkStudentListDTO work = (HomeWorkStudentListDTO) answers.getAdapter().getItem(answers.getHeaderViewsCount());
        assertEquals("李小明", work.getName());
        answers.performItemClick(null, answers.getHeaderViewsCount(), 0);
        HomeWorkStdWorkActivity marking = Robolectric.buildActivity(HomeWorkStdWorkActivity.class,
                nextStartedActivity(teacherView)).setup().get();
        final View word = marking.findViewById(R.id.tv_operate_word);
        waitFor("the student's answer", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return word != null && word.hasOnClickListeners();
            }
        });
        word.performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.dialog_et)).setText("背得很好");
        comment.findViewById(R.id.dialog_button_positive).performClick();
        marking.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        waitFor("the answer marked", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HWStudentWorksDTO w = new HomeWorkImpl().loadHomeWorkAttach(student.id, homeworkId, app());
                return w != null && w.getHasCorrected() == 1;
            }
        });

        // The student sees the mark.
        signIn("hwstudent", "secret2");
        HWStudentWorksDTO mine = new HomeWorkImpl().loadHomeWorkAttach(student.id, homeworkId, app());
        assertEquals(1, mine.getHasCorrected());
        assertEquals("背得很好", mine.getComment());
        assertEquals(1, mine.getAnswers().size());
        assertEquals("answer.txt", mine.getAnswers().get(0).getResourceName());
    }

    @Test
    public void backOnAWrittenAnswerAsksBeforeLeaving() throws Exception {
        signIn("hwteacher", "secret1");
        String homeworkId = publish("抄写生字");
        signIn("hwstudent", "secret2");
        Intent open = new Intent(app(), HomeWorkContentActivity.class).putExtra("HomeWorkId", homeworkId);
        HomeWorkSubmitActivity submit = doHomework(Robolectric.buildActivity(HomeWorkContentActivity.class, open)
                .setup().get());
        ((EditText) submit.findViewById(R.id.view_note_publish_words)).setText("写了一半");
        // The back key as the window hands it to the screen, down then up: the first press closes
        // the open recording panel, the second one is for leaving.
        KeyEvent.DispatcherState keys = submit.getWindow().getDecorView().getKeyDispatcherState();
        for (int press = 0; press < 2; press++) {
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(submit, keys, submit);
            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(submit, keys, submit);
        }
        // The warning asks first; the written answer is not thrown away.
        assertFalse(submit.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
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

    @Test
    public void aTapOnTheListsHeaderRowOpensNothing() throws Exception {
        signIn("hwteacher", "secret1");
        publish("背诵古诗");
        signIn("hwstudent", "secret2");
        HomeWorkListActivity list = Robolectric.buildActivity(HomeWorkListActivity.class).setup().get();
        ListView homework = (ListView) list.findViewById(R.id.listview);
        waitForRows("the homework list", homework, 1);
        assertTrue(homework.getHeaderViewsCount() > 0);
        homework.performItemClick(null, 0, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
