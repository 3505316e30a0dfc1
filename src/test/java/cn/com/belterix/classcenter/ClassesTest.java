package cn.com.belterix.classcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.ClassesModule;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.tweet.TweetView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * Classes: a teacher not yet certified creates a class from the class feed and gets its code
 * (ClassCreateActivity, ClassesCodeActivity);
 * a student joins by that code (JoinClassByCodeActivity) and by search (JoinClassBySearchActivity);
 * a wrong code gets the app's message.
 */
public class ClassesTest extends ClassesTestBase {

    @Test
    public void teacherCreatesClassAndSeesItsCode() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        teacher.authStatus = 0;
        signIn("wang", "secret1");
        // The home-school tab's class feed offers a teacher in no class, not yet certified, to create one.
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.showTapPage(1);
        waitFor("the home-school tab", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.fragmentTabAdapter.getCurrentFragment().getView() != null;
            }
        });
        ((ListView) main.fragmentTabAdapter.getCurrentFragment().getView().findViewById(R.id.tab_entries_list))
                .performItemClick(null, 0, 0);
        waitFor("the feed's create class", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                return f instanceof TweetView && f.getView() != null && f.getView().findViewById(R.id.create_class).isShown();
            }
        });
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(R.id.create_class).performClick();
        final ClassCreateActivity create = Robolectric.buildActivity(ClassCreateActivity.class,
                nextStartedActivity(main)).setup().get();

        create.findViewById(R.id.ll_class_level).performClick();
        pickInDialog(waitForDialog(AlbumDialog.class), "初中");
        ((EditText) create.findViewById(R.id.et_class_annual)).setText("2024");
        ((EditText) create.findViewById(R.id.et_class_name)).setText("三班");
        create.findViewById(R.id.btn_create).performClick();

        waitFor("the class made", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.findViewById(R.id.ll_create_completed).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, teacher.classIds.size());
        final String code = ClassesModule.classCode(teacher.classIds.get(0));

        final ClassesCodeActivity codes = Robolectric.buildActivity(ClassesCodeActivity.class).setup().get();
        final TextView codeText = (TextView) codes.findViewById(R.id.classCode);
        waitFor("the class code shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeText.getText().toString().contains(code);
            }
        });
        assertTrue(((TextView) codes.findViewById(R.id.className)).getText().toString().contains("三班"));
    }

    @Test
    public void classCodesFollowReloadsWithMoreAndFewerClasses() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        codeOf(classOf(teacher, "一班"));
        signIn("wang", "secret1");
        ActivityController<ClassesCodeActivity> controller = Robolectric.buildActivity(ClassesCodeActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.mViewPager);
        final TextView name = (TextView) controller.get().findViewById(R.id.className);
        waitFor("the first class", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().contains("一班");
            }
        });

        // A second class, then a reload: its page shows its own name.
        SchoolClass second = classOf(teacher, "二班");
        codeOf(second);
        controller.newIntent(new Intent(app(), ClassesCodeActivity.class));
        waitFor("two pages", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 2;
            }
        });
        pager.setCurrentItem(1);
        assertTrue(name.getText().toString(), name.getText().toString().contains("二班"));

        // Back to one class while its page shows: the reload shows the one left.
        synchronized (Backend.store()) {
            teacher.classIds.remove(second.id);
        }
        controller.newIntent(new Intent(app(), ClassesCodeActivity.class));
        waitFor("one page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() == 1;
            }
        });
        assertTrue(name.getText().toString(), name.getText().toString().contains("一班"));
    }

    @Test
    public void studentJoinsByCode() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        signIn("xiaoming", "secret1");
        JoinClassByCodeActivity join = Robolectric.buildActivity(JoinClassByCodeActivity.class).setup().get();

        ((EditText) join.findViewById(R.id.join_code_edt)).setText(codeOf(klass));
        join.findViewById(R.id.view_regist_positive).performClick();
        confirm(waitForDialog(FoxConfirmDialog.class));

        Intent next = nextStartedActivity(join);
        assertEquals(Constants.getMainClazz().getName(), next.getComponent().getClassName());
        assertEquals(join.getString(R.string.join_succes), lastToast());
        assertTrue(student.classIds.contains(klass.id));
        assertTrue(AppContext.getSharedPreferenceUtils().getString("key_class_id", "").contains(klass.id));
    }

    @Test
    public void wrongCodeGetsTheMessage() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        signIn("xiaoming", "secret1");
        JoinClassByCodeActivity join = Robolectric.buildActivity(JoinClassByCodeActivity.class).setup().get();
        EditText code = (EditText) join.findViewById(R.id.join_code_edt);

        code.setText("NOPE99");
        join.findViewById(R.id.view_regist_positive).performClick();
        waitForToast("班级码不存在");

        code.setText("a b");
        join.findViewById(R.id.view_regist_positive).performClick();
        assertEquals(join.getString(R.string.warn_classcode_invalid_input), lastToast());

        code.setText("");
        join.findViewById(R.id.view_regist_positive).performClick();
        assertEquals(join.getString(R.string.join_input_code), lastToast());
        assertTrue(student.classIds.isEmpty());
        assertNull(Shadows.shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void studentJoinsBySearchAndMovesWithConsent() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass first = classOf(teacher, "一班");
        SchoolClass second = classOf(teacher, "二班");
        codeOf(first);
        codeOf(second);
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        student.classIds.add(first.id);
        signIn("xiaoming", "secret1");
        AppContext.getSharedPreferenceUtils().put("key_user_school_id", teacher.schoolId);
        final JoinClassBySearchActivity search = Robolectric.buildActivity(JoinClassBySearchActivity.class).setup().get();

        search.findViewById(R.id.join_level_layout).performClick();
        pickInDialog(waitForDialog(AlbumDialog.class), "小学");
        search.findViewById(R.id.join_grade_layout).performClick();
        pickInDialog(waitForDialog(AlbumDialog.class), Calendar.getInstance().get(Calendar.YEAR) + "级");
        search.findViewById(R.id.join_class_layout).performClick();
        pickInDialog(waitForDialog(AlbumDialog.class), "二班");
        search.findViewById(R.id.widget_header_tweet_text_operate).performClick();

        // Already in a class: the student is asked first, then moved.
        FoxConfirmDialog ask = waitForDialog(FoxConfirmDialog.class);
        assertTrue(student.classIds.contains(first.id));
        confirm(ask);
        waitFor("the move", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.isFinishing();
            }
        });
        assertEquals(1, student.classIds.size());
        assertEquals(second.id, student.classIds.get(0));
        assertNotNull(lastToast());
    }

    @Test
    public void scannedClassCodeShowsTheClassAndJoins() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        User student = schoolmate(teacher, "student", "xiaoming", "小明");
        signIn("xiaoming", "secret1");
        Intent scanned = new Intent(app(), QRClassActivity.class);
        scanned.putExtra("classCode", codeOf(klass));
        QRClassActivity qr = Robolectric.buildActivity(QRClassActivity.class, scanned).setup().get();
        final TextView name = (TextView) qr.findViewById(R.id.name);
        waitFor("the class's name", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().endsWith("一班");
            }
        });

        qr.findViewById(R.id.add).performClick();
        Intent next = nextStartedActivity(qr);
        assertEquals(Constants.getMainClazz().getName(), next.getComponent().getClassName());
        assertTrue(student.classIds.contains(klass.id));
    }

    @Test
    public void teacherChoosesAmongTheClassesForNotices() throws Exception {
        User teacher = addUser("teacher", "wang", "secret1", "王老师");
        SchoolClass klass = classOf(teacher, "一班");
        signIn("wang", "secret1");
        Intent choose = new Intent(app(), ClassCourseChooseActivity.class);
        choose.putExtra("key_view_type", "TWEET_NOTIFIFATION");
        ClassCourseChooseActivity screen = Robolectric.buildActivity(ClassCourseChooseActivity.class, choose).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor("the teacher's class", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
            }
        });
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String shown = ((TextView) row.findViewById(R.id.item_application_ccc_name)).getText().toString();
        assertTrue(shown, shown.endsWith(klass.name) && shown.contains("级"));
    }

    @Test
    public void aClassNeedsItsLevelAndOnlyTeachersCreateOne() throws Exception {
        addUser("teacher", "wang", "secret1", "王老师");
        signIn("wang", "secret1");
        ClassCreateActivity create = Robolectric.buildActivity(ClassCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_class_name)).setText("三班");
        create.findViewById(R.id.btn_create).performClick();
        assertEquals(create.getString(R.string.class_level_hint), lastToast());

        addUser("student", "xiaoming", "secret1", "小明");
        signIn("xiaoming", "secret1");
        String reply = new ClassesApiImpl().createClass(app(), "1", "2024", "三班", "");
        assertTrue(reply, reply.contains("只有老师可以创建班级"));
    }
}
