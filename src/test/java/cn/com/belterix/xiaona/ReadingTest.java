package cn.com.belterix.xiaona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.StudyReading;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.api.BookApiImpl;
import cn.com.belterix.homework.bean.BookBean;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.xiaona.api.XiaoNaApiImpl;
import cn.com.belterix.xiaona.bean.Result;
import cn.com.belterix.xiaona.utils.SpeechEvaluatorProxy;
import cn.com.belterix.xiaona.utils.XmlResultParser;

import com.iflytek.cloud.EvaluatorResult;

import http.WebCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reading: a student finds a textbook in the catalogue, adds it to the reading list, reads a
 * lesson aloud (the evaluator's result is parsed into a score per word) and the lesson is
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

    @Test
    public void studentAddsABookReadsALessonAndItIsRecorded() throws Exception {
        User student = addUser("student", "rdstudent", "secret1", "冯小雨");
        StudyReading.Book book = StudyReading.addBook("NCE1", "新概念英语 第一册", "七年级", "上册", "外研版");
        book.addLesson("Unit 1", "NCE1-L1", "Excuse me!");
        book.addLesson("Unit 1", "NCE1-L2", "Is this your handbag?");
        signIn("rdstudent", "secret1");

        BookListResult catalogue = new BookApiImpl().getBookList("七年级", "上册", "外研版");
        assertEquals(1, catalogue.getData().size());
        BookBean found = catalogue.getData().get(0);
        assertEquals("新概念英语 第一册", found.getName());

        final AtomicReference<MsgResult> added = new AtomicReference<MsgResult>();
        new XiaoNaApiImpl().addCourse(found.getBookcode(), found.getName(), "", "", "2", "2",
                new WebCallback.SimpleCallback<MsgResult>(MsgResult.class) {
                    @Override
                    public void onSuccess(MsgResult result) {
                        added.set(result);
                    }
                });
        waitFor("the book added", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.get() != null;
            }
        });
        assertTrue(added.get().isSuccess());
        assertEquals(0, readingList().get(0).getCompleteCount());

        // Reading the lesson aloud: the evaluator's result gives a score for each word.
        final AtomicReference<Result> scored = new AtomicReference<Result>();
        SpeechEvaluatorProxy evaluator = new SpeechEvaluatorProxy(app(), new SpeechEvaluatorProxy.SimpleEvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult result, boolean isLast) {
                if (isLast) {
                    scored.set(new XmlResultParser().parse(result.getResultString()));
                }
            }
        });
        evaluator.startEvaluating("Excuse me! Is this your handbag?");
        evaluator.stopEvaluating();
        waitFor("the evaluation", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scored.get() != null;
            }
        });
        assertEquals(2, scored.get().sentences.size());
        assertEquals("handbag", scored.get().sentences.get(1).words.get(3).content);
        assertTrue(scored.get().total_score > 0);

        // The lesson read is recorded.
        Intent record = new Intent(app(), UpdateRecordService.class).putExtra("bookCode", "NCE1")
                .putExtra("chaptersCode", "NCE1-L1").putExtra("code", "NCE1-L1");
        Robolectric.buildIntentService(UpdateRecordService.class, record).create().handleIntent();
        waitFor("the lesson recorded", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return readingList().get(0).getCompleteCount() == 1;
            }
        });
        assertEquals(1, readingList().get(0).getCompleteCount());
    }
}
