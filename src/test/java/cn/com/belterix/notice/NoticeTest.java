package cn.com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.School;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.entity.TweetItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Class notices through NoticeApiImpl (TweetPubView sends, the notice list and detail read,
 * NoticeClassList counts per class) and TweetNoticeView (who read it): a teacher sends to chosen
 * receivers, a receiver reads, the teacher sees it and reminds the others.
 */
public class NoticeTest extends AppTestBase {

    private User teacher;
    private User xiaoming;
    private User xiaohong;
    private SchoolClass klass;

    @Before
    public void classWithStudents() {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            klass = Backend.store().addClass(school.id, "Class 1");
            teacher = member(Backend.store().addUser("teacher", "wang", "secret1", "王老师"), school);
            xiaoming = member(Backend.store().addUser("student", "xiaoming", "secret2", "李小明"), school);
            xiaohong = member(Backend.store().addUser("student", "xiaohong", "secret3", "张小红"), school);
            xiaoming.mobile = "13900000001";
            xiaohong.mobile = "13900000002";
        }
    }

    private User member(User user, School school) {
        user.schoolId = school.id;
        user.classIds.add(klass.id);
        return user;
    }

    private String send(String title, List<String> receivers) throws Exception {
        TweetItem notice = new TweetItem();
        notice.setTitle(title);
        notice.setWords("Bring your sports shoes.");
        return new NoticeApiImpl().publishNotification(teacher.id, "1", 0, notice, receivers,
                null, app());
    }

    private List<TweetItem> received(String uid) throws Exception {
        Pager<TweetItem> pager = new Pager<TweetItem>(15, 1);
        new NoticeApiImpl().loadSimpleNoticeList(uid, pager, false, app());
        return pager.getContent();
    }

    @Test
    public void receiverReadsAndSenderSeesWhoRead() throws Exception {
        signIn("wang", "secret1");
        String id = send("Sports day", Collections.singletonList(klass.id));

        signIn("xiaoming", "secret2");
        List<TweetItem> inbox = received(xiaoming.id);
        assertEquals(1, inbox.size());
        assertEquals("Sports day", inbox.get(0).getTitle());
        assertEquals(0, inbox.get(0).getReadStatus());
        TweetDTO detail = new Gson().fromJson(new NoticeApiImpl().getNoticeDetail(app(), id), TweetDTO.class);
        assertEquals("Bring your sports shoes.", detail.toTweetItem().getWords());
        assertEquals(1, received(xiaoming.id).get(0).getReadStatus());

        signIn("wang", "secret1");
        JsonObject classes = JsonParser.parseString(new NoticeApiImpl().getNoticeClasses(app(), id)).getAsJsonObject();
        JsonObject row = classes.getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("Class 1", row.get("className").getAsString());
        assertEquals(1, row.get("readCount").getAsInt());
        assertEquals(1, row.get("notReadCount").getAsInt());

        // The class's row opens who read it: the one who has not comes first, and is reminded.
        Intent intent = new Intent().putExtra("NOTICEID", row.get("id").getAsString()).putExtra("UID", teacher.id);
        final TweetNoticeView readers = Robolectric.buildActivity(TweetNoticeView.class, intent).setup().get();
        final ListView list = (ListView) readers.findViewById(R.id.lv_notice_readers);
        waitFor("the readers", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("张小红", ((TweetNoticeDTO) list.getAdapter().getItem(0)).getName());
        assertEquals(readers.getString(R.string.notice_read_summary, 1, 2),
                ((TextView) readers.findViewById(R.id.tv_read_summary)).getText().toString());
        readers.findViewById(R.id.btn_notice_remind).performClick();
        readers.findViewById(R.id.btn_notice_remind).performClick();
        waitFor("the reminder", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.store().lastMessage("13900000002") != null;
            }
        });
        assertNull(Backend.store().lastMessage("13900000001"));
    }

    @Test
    public void onlyChosenReceiversGetIt() throws Exception {
        signIn("wang", "secret1");
        send("Extra lesson", Arrays.asList(klass.id + ":" + xiaohong.id));

        assertTrue(received(xiaoming.id).isEmpty());
        assertEquals("Extra lesson", received(xiaohong.id).get(0).getTitle());
        assertEquals(1, received(teacher.id).size());
    }

    @Test
    public void studentMayNotSendAndReceiversAreNeeded() throws Exception {
        signIn("wang", "secret1");
        String refused = send("Nobody", Collections.<String>emptyList());
        assertTrue(refused, refused.contains("请选择接收人"));

        signIn("xiaoming", "secret2");
        TweetItem notice = new TweetItem();
        notice.setTitle("Party");
        notice.setWords("at my home");
        String reply = new NoticeApiImpl().publishNotification(xiaoming.id, "0", 0, notice,
                Collections.singletonList(klass.id), null, app());
        assertTrue(reply, reply.contains("没有权限"));
        assertTrue(received(xiaohong.id).isEmpty());
    }

    @Test
    public void theNoticeSwipedToIsTheOneDeleted() throws Exception {
        signIn("wang", "secret1");
        send("Sports day", Collections.singletonList(klass.id));
        send("Extra lesson", Collections.singletonList(klass.id));
        Pager<TweetItem> pager = new Pager<TweetItem>(15, 1);
        new NoticeApiImpl().loadSimpleNoticeList(teacher.id, pager, true, app());
        List<TweetItem> mine = pager.getContent();
        assertEquals(2, mine.size());

        // The sender opens the first of their notices, swipes to the second and deletes it.
        app().setNoticeItems(new ArrayList<TweetItem>(mine));
        Intent intent = new Intent(app(), NoticeDetailView.class).putExtra("position", 1)
                .putExtra("isMyPub", true).putExtra("id", "");
        final NoticeDetailView detail = Robolectric.buildActivity(NoticeDetailView.class, intent).setup().get();
        detail.mPager.setCurrentItem(1);
        detail.header.getRivPlus().performClick();
        AdapterView<?> menu = (AdapterView<?>) detail.mWindpw.getContentView().findViewById(R.id.item_bottom_pup_list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitForDialog(FoxConfirmDialog.class).findViewById(R.id.dialog_button_positive).performClick();
        waitFor("the screen closed", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        List<TweetItem> left = received(teacher.id);
        assertEquals(1, left.size());
        assertEquals(mine.get(0).getTitle(), left.get(0).getTitle());
    }

    @Test
    public void leavingBeforeTheSubjectsAreShownIsNoCrash() throws Exception {
        signIn("wang", "secret1");
        app().getSubjectList().add(new TagItem("s1", "Maths"));
        Intent intent = new Intent().putExtra("key_tweet_type", ViewType.TWEET_PUB_HOMEWORK);
        ActivityController<TweetPubView> screen = Robolectric.buildActivity(TweetPubView.class, intent).setup();
        TweetPubView pub = screen.get();
        pub.findViewById(R.id.view_tweet_publish_subject_add).performClick();
        Field field = TweetPubView.class.getDeclaredField("tweetPubHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(pub);
        for (int i = 0; i < 500 && !handler.hasMessages(TweetPubView.VIEW_STATE_LOAD_SUBJECTS_SUCCESS); i++)
            Thread.sleep(20);
        assertTrue(handler.hasMessages(TweetPubView.VIEW_STATE_LOAD_SUBJECTS_SUCCESS));

        // The user leaves before the loaded subjects are shown.
        pub.finish();
        screen.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pub.isDestroyed());
    }

    @Test
    public void pickerListsChangeOnTheMainThread() throws Exception {
        signIn("wang", "secret1");
        Intent intent = new Intent().putExtra("key_tweet_type", ViewType.TWEET_PUB_HOMEWORK);
        TweetPubView pub = Robolectric.buildActivity(TweetPubView.class, intent).setup().get();
        // The backend here serves no subjects or courses: each list is one tag.
        field(pub, "tagService").set(pub, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TagService.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                Tag tag = new Tag();
                tag.setId("t1");
                tag.setTitle("Maths");
                return new ArrayList<Tag>(Collections.singletonList(tag));
            }
        }));
        ListView subjects = loadedList(pub, R.id.view_tweet_publish_subject_add, "dialogSubject",
                TweetPubView.VIEW_STATE_LOAD_SUBJECTS_SUCCESS);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        ListView courses = loadedList(pub, R.id.view_tweet_publish_course_add, "dialogCourse",
                TweetPubView.VIEW_STATE_LOAD_COURSES_SUCCESS);
        assertEquals("Maths", ((TagItem) courses.getAdapter().getItem(0)).getTitle());
    }

    /** Opens a picker and waits until its load has ended on the executor, then shows the result. */
    private ListView loadedList(TweetPubView pub, int button, String dialog, int loaded) throws Exception {
        pub.findViewById(button).performClick();
        Handler handler = (Handler) field(pub, "tweetPubHandler").get(pub);
        for (int i = 0; i < 500 && !handler.hasMessages(loaded); i++)
            Thread.sleep(20);
        ListView list = (ListView) ((Dialog) field(pub, dialog).get(pub)).findViewById(R.id.dialog_listview);
        // Until the main thread takes the result, the adapter holds what the list was last told.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        return list;
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
