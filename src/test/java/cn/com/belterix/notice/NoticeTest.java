package cn.com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import backend.Backend;
import backend.School;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class notices through NoticeApiImpl (TweetPubView sends, the notice list and detail read,
 * NoticeClassList shows who read): a teacher sends to chosen receivers, a receiver reads, the
 * teacher sees it.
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
}
