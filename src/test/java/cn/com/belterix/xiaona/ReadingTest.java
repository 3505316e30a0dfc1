package cn.com.belterix.xiaona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.StudyReading;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.ui.BookChooseActivity;
import cn.com.belterix.xiaona.api.XiaoNaApiImpl;

import http.WebCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reading: a student opens the reading list, goes to the course centre, picks a textbook and adds
 * it; on the book's page the student downloads a lesson and opens it to read, and the lesson is
 * recorded, so the reading list counts it.
 */
public class ReadingTest extends AppTestBase {

    /** The reading list as the server answers it. */
    static class SpokenList {
        List<BookBean> spokenCourseList;
    }

    private List<BookBean> readingList() throws Exception {
        final AtomicReference<List<BookBean>> list = new AtomicReference<List<BookBean>>();
        new XiaoNaApiImpl().getBookList(new WebCallback.SimpleCallback<List<BookBean>>() {
            @Override
            public List<BookBean> parseNetworkResponse(okhttp3.Response response) throws Exception {
                return new com.google.gson.Gson().fromJson(response.body().string(),
                        SpokenList.class).spokenCourseList;
            }

            @Override
            public void onSuccess(List<BookBean> result) {
                list.set(result);
            }
        });
        waitFor("the reading list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.get() != null;
            }
        });
        return list.get();
    }

    private static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row view of data position i (after the list's headers), as the list shows it. */
    private static View row(ListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** The next service started of the given class; others started meanwhile (Main's DaemonService) are passed over. */
    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void studentAddsABookReadsALessonAndItIsRecorded() throws Exception {
        addUser("student", "rdstudent", "secret1", "冯小雨");
        StudyReading.Book book = StudyReading.addBook("NCE1", "新概念英语 第一册", "七年级", "上册", "外研版");
        book.addLesson("Unit 1", "NCE1-L1", "Excuse me!", "Excuse me!\nYes?\nIs this your handbag?");
        book.addLesson("Unit 1", "NCE1-L2", "Is this your watch?");
        signIn("rdstudent", "secret1");

        // The reading list is empty; its add button goes to the course centre.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        UIhelper.addFragmentToStack(main, new BookListFragment());
        final BookListFragment list = (BookListFragment) shown(main);
        final ListView books = (ListView) list.getView().findViewById(R.id.listview);
        list.getView().findViewById(R.id.add_book).performClick();
        Intent centre = nextStartedActivity(main);
        assertEquals(BookChooseActivity.class.getName(), centre.getComponent().getClassName());

        // The course centre lists the catalogue; the student opens the book and adds it.
        final BookChooseActivity choose = Robolectric.buildActivity(BookChooseActivity.class, centre).setup().get();
        final ListView catalogue = (ListView) choose.findViewById(R.id.book_list);
        waitFor("the catalogue", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(catalogue) == 1;
            }
        });
        catalogue.performItemClick(null, catalogue.getHeaderViewsCount(), 0);
        final BookDetailFragment detail = (BookDetailFragment) shown(choose);
        assertEquals("新概念英语 第一册",
                ((TextView) detail.getView().findViewById(R.id.bookNameTv)).getText().toString());
        detail.getView().findViewById(R.id.addBook).performClick();
        waitFor("the book on the reading list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(books) == 1;
            }
        });
        assertEquals("新概念英语 第一册", ((BookBean) books.getAdapter().getItem(books.getHeaderViewsCount())).getName());

        // The book's units and lessons; the first tap on a lesson downloads it.
        final ListView lessons = (ListView) detail.getView().findViewById(R.id.listview);
        waitFor("the lessons", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(lessons) == 3; // the unit and its two lessons
            }
        });
        final int lessonRow = lessons.getHeaderViewsCount() + 1;
        View lesson = row(lessons, 1);
        lessons.performItemClick(lesson, lessonRow, 0);
        downloaded(lessons, lessonRow);
        assertEquals(View.VISIBLE, row(lessons, 1).findViewById(R.id.play).getVisibility());

        // The second tap opens the lesson to read, and the lesson is recorded.
        lessons.performItemClick(row(lessons, 1), lessonRow, 0);
        Fragment reading = shown(choose);
        assertTrue(reading instanceof CourseDetailsFragment);
        assertTrue(((TextView) reading.getView().findViewById(R.id.content)).getText().toString()
                .contains("Is this your handbag?"));
        Intent record = nextStartedService(UpdateRecordService.class);
        assertNotNull("the lesson is not recorded", record);
        Robolectric.buildIntentService(UpdateRecordService.class, record).create().handleIntent();
        waitFor("the lesson recorded", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return readingList().get(0).getCompleteCount() == 1;
            }
        });
        // The reading list hears of it too.
        waitFor("the count on the reading list", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return ((BookBean) books.getAdapter().getItem(books.getHeaderViewsCount())).getCompleteCount() == 1;
            }
        });
    }

    @Test
    public void aLessonScrolledOffScreenWhileDownloadingIsReleasedWhenDone() throws Exception {
        addUser("student", "rdstudent", "secret1", "冯小雨");
        StudyReading.Book book = StudyReading.addBook("NCE1", "新概念英语 第一册", "七年级", "上册", "外研版");
        for (int i = 1; i <= 30; i++)
            book.addLesson("Unit 1", "NCE1-L" + i, "Lesson " + i);
        signIn("rdstudent", "secret1");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        BookBean bean = new BookBean();
        bean.setBookcode("NCE1");
        bean.setBookCode("NCE1");
        bean.setName("新概念英语 第一册");
        BookDetailFragment detail = new BookDetailFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("book", bean);
        detail.setArguments(args);
        UIhelper.addFragmentToStack(main, detail);
        final ListView lessons = (ListView) shown(main).getView().findViewById(R.id.listview);
        waitFor("the lessons", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(lessons) == 31;
            }
        });

        // The last lesson is tapped, then the list is scrolled back to the top while it downloads.
        final int lessonRow = lessons.getHeaderViewsCount() + 30;
        lessons.performItemClick(row(lessons, 30), lessonRow, 0);
        lessons.setSelection(0);
        laidOut(lessons);
        downloaded(lessons, lessonRow);
    }

    @Test
    public void aNewGradeClearsTheVolumeChosenBefore() throws Exception {
        addUser("student", "rdstudent", "secret1", "冯小雨");
        StudyReading.addBook("NCE1", "新概念英语 第一册", "七年级", "上册", "外研版");
        StudyReading.addBook("PEP8", "英语 八年级下册", "八年级", "下册", "人教版");
        signIn("rdstudent", "secret1");
        final BookChooseActivity choose = Robolectric.buildActivity(BookChooseActivity.class).setup().get();
        final ListView catalogue = (ListView) choose.findViewById(R.id.book_list);
        waitFor("the catalogue", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(catalogue) == 2;
            }
        });
        pickFilter(choose, R.id.tv_filter_volumn, "上册");
        pickFilter(choose, R.id.tv_filter_grade, "八年级");
        waitFor("the eighth grade's book", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(catalogue) == 1 && "英语 八年级下册".equals(
                        ((BookBean) catalogue.getAdapter().getItem(catalogue.getHeaderViewsCount())).getName());
            }
        });
    }

    /** Opens a filter of the course centre and taps the entry of that name. */
    private void pickFilter(BookChooseActivity choose, int tab, String name) throws Exception {
        final android.widget.PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        choose.findViewById(tab).performClick();
        waitFor("the filter " + name, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.PopupWindow w = shadowOf(app()).getLatestPopupWindow();
                return w != null && w != before && w.isShowing();
            }
        });
        ListView entries = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (name.equals(((cn.com.belterix.homework.bean.BookFilterBean) entries.getAdapter().getItem(i)).getName())) {
                entries.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /** Runs the tapped lesson's two downloads, the mp3 and the txt, until the lesson has both. */
    private void downloaded(ListView lessons, int lessonRow) throws Exception {
        for (int i = 0; i < 2; i++) {
            Intent job = nextStartedService(cn.com.belterix.clover.service.ClassFileTaskService.class);
            assertNotNull("no download started", job);
            Robolectric.buildService(cn.com.belterix.clover.service.ClassFileTaskService.class, job).create()
                    .startCommand(0, i + 1);
        }
        final cn.com.belterix.homework.bean.BookUnitBean item =
                (cn.com.belterix.homework.bean.BookUnitBean) lessons.getAdapter().getItem(lessonRow);
        waitFor("the lesson downloaded", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return item.downloadStatus == 5;
            }
        });
    }
}
