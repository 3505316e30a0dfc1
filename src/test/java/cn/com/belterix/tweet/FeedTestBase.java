package cn.com.belterix.tweet;

import backend.Backend;
import backend.FeedModule;
import backend.School;
import backend.SchoolClass;
import backend.User;

import cn.com.belterix.clover.AppTestBase;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.util.StringUtils;

import org.junit.Before;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feed tests' people: a teacher and a student of one class, and a teacher of another school
 * who is in no class with them.
 */
public abstract class FeedTestBase extends AppTestBase {

    protected User teacher;
    protected User student;
    protected User outsider;
    protected SchoolClass klass;

    @Before
    public void classWithMembers() {
        synchronized (Backend.store()) {
            School school = Backend.store().addSchool("Test School");
            klass = Backend.store().addClass(school.id, "Class 1");
            teacher = member(Backend.store().addUser("teacher", "wang", "secret1", "王老师"), school);
            student = member(Backend.store().addUser("student", "xiaoming", "secret2", "李小明"), school);
            outsider = addUser("teacher", "zhao", "secret3", "赵老师");
            outsider.classIds.add(Backend.store().addClass(outsider.schoolId, "Other").id);
        }
    }

    private User member(User user, School school) {
        user.schoolId = school.id;
        user.classIds.add(klass.id);
        return user;
    }

    /** The stored post of that id (the store's "feed.posts" table is keyed by id); hold the store's lock. */
    protected static FeedModule.Post storedPost(String id) {
        return Backend.store().<FeedModule.Post>table("feed.posts").get(id);
    }

    /** A text post of the signed-in user, made as NotePubView's upload does (the new id). */
    protected String post(String words) throws Exception {
        Tweet tweet = new Tweet();
        tweet.setId(StringUtils.getUUID());
        tweet.setUid(app().getHost().getId());
        tweet.setCreateDate(new Date());
        tweet.setWords(words);
        tweet.setEmotionId(-1);
        return new TweetApiImpl().publishNote(app().getHost().getId(), tweet, app());
    }

    /** The student's answers in that vote, once the server has kept the ballot. */
    protected List<String> studentsBallot(final FeedModule.Post vote) throws Exception {
        waitFor("the vote kept", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (Backend.store()) {
                    return vote.poll.ballots.containsKey(student.id);
                }
            }
        });
        synchronized (Backend.store()) {
            return vote.poll.ballots.get(student.id);
        }
    }
}
