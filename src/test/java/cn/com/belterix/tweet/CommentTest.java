package cn.com.belterix.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.FeedModule;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.view.RelatedMeActivity;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.api.TweetCommentApiImpl;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetCommentException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Comments as TweetCommentView sends them (PubCommentTask) and lists and deletes them
 * (TweetCommentApiImpl): comment, "related to me" and the post screen's reply, delete one's own;
 * who liked a post (LikeUserView).
 */
public class CommentTest extends FeedTestBase {

    private final TweetCommentApiImpl api = new TweetCommentApiImpl();

    /** Sends a comment (a reply when parent is set) the way the comment screen does. */
    private void comment(String text, TweetItem tweet, TweetCommentItem parent) throws Exception {
        final Object[] outcome = new Object[1];
        PubCommentTask task = new PubCommentTask();
        task.setTaskListener(new BaseTask.TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                outcome[0] = result;
            }

            @Override
            public void onFailed(HttpConnectException e) {
                outcome[0] = e;
            }
        });
        task.execute(text, tweet, parent);
        waitFor("the comment to be sent", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        assertEquals(Boolean.TRUE, outcome[0]);
    }

    private List<TweetComment> comments(String tweetId) throws Exception {
        Pager<TweetComment> pager = new Pager<TweetComment>(15, 1);
        api.loadTweetComments(app().getHost().getId(), tweetId, pager, app());
        return pager.getContent();
    }

    @Test
    public void commentReplyAndDeleteOwn() throws Exception {
        signIn("wang", "secret1");
        String id = post("Sports day on Friday");
        signIn("xiaoming", "secret2");
        TweetItem tweet = new TweetApiImpl().loadTweets(null, null, -1, 15, null).get(0);
        comment("What time?", tweet, null);
        comment("Can parents come?", tweet, null);
        assertEquals(2, tweet.getCommentsCount());

        // The teacher finds the comment under "related to me" (the commenter, the post quoted
        // with its author) and opens the post from there.
        signIn("wang", "secret1");
        RelatedMeActivity related = Robolectric.buildActivity(RelatedMeActivity.class).setup().get();
        final ListView relatedRows = (ListView) related.findViewById(R.id.view_tweets_listview);
        final int first = relatedRows.getHeaderViewsCount();
        waitFor("the related-to-me rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return relatedRows.getAdapter().getCount() - relatedRows.getFooterViewsCount() == first + 2;
            }
        });
        View row = relatedRows.getAdapter().getView(first, null, relatedRows);
        assertEquals("李小明", text(row, R.id.item_tweet_username));
        assertEquals("王老师: Sports day on Friday", text(row, R.id.item_comment_user));
        relatedRows.performItemClick(row, first, 0);

        // The post screen lists both comments, newest first; the teacher replies to one.
        TweetCommentView screen = Robolectric.buildActivity(TweetCommentView.class,
                nextStartedActivity(related)).setup().get();
        final ListView rows = (ListView) screen.findViewById(R.id.view_tweet_comment_content_listview);
        final int comments = rows.getHeaderViewsCount() + 1;
        waitFor("both comments", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == comments + 2;
            }
        });
        assertEquals("What time?",
                text(rows.getAdapter().getView(comments + 1, null, rows), R.id.item_tweet_comment_content));
        rows.getAdapter().getView(comments, null, rows)
                .findViewById(R.id.item_tweet_comment_content).performClick();
        ((ListView) waitForDialog(FoxListViewDialog.class).findViewById(R.id.dialog_listview))
                .performItemClick(null, 0, 0);
        Shadows.shadowOf(screen).receiveResult(nextStartedActivity(screen), Activity.RESULT_OK,
                new Intent().putExtra("sendFlag", true).putExtra("words", "Yes, all welcome"));
        waitFor("the reply shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(rows.getAdapter().getView(comments, null, rows), R.id.item_tweet_comment_content)
                        .contains("Yes, all welcome");
            }
        });
        List<TweetComment> list = comments(id);
        assertEquals(3, list.size());
        assertEquals("Yes, all welcome", list.get(0).getContent());
        assertEquals(list.get(1).getId(), list.get(0).getParentId());
        assertEquals("李小明", list.get(0).getReplyName());

        signIn("xiaoming", "secret2");
        try {
            api.deleteTweetComment(student.id, list.get(0), app());
            fail("deleted the teacher's reply");
        } catch (TweetCommentException e) {
            assertEquals("没有权限", e.getMessage());
        }
        api.deleteTweetComment(student.id, list.get(1), app());
        list = comments(id);
        assertEquals(2, list.size());
        assertEquals("Yes, all welcome", list.get(0).getContent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likersAreListed() throws Exception {
        signIn("wang", "secret1");
        String id = post("Photos from the trip");
        signIn("xiaoming", "secret2");
        new TweetApiImpl().praise(student.id, "feed", id, app());

        Intent intent = new Intent().putExtra("module", "feed").putExtra("moduleId", id).putExtra("likeCount", 1);
        LikeUserView screen = Robolectric.buildActivity(LikeUserView.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor("the likers", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        LikeUser first = (LikeUser) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("李小明", first.getName());
    }

    @Test
    public void likersPageOnAfterARefresh() throws Exception {
        signIn("wang", "secret1");
        String id = post("Class photo");
        synchronized (Backend.store()) {
            FeedModule.Post p = storedPost(id);
            for (int i = 1; i <= 16; i++) {
                p.likers.add(Backend.store().addUser("student", "fan" + i, "secret", "Fan " + i).id);
            }
        }
        Intent intent = new Intent().putExtra("module", "feed").putExtra("moduleId", id).putExtra("likeCount", 16);
        LikeUserView screen = Robolectric.buildActivity(LikeUserView.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitForLikers(list, 15);
        screen.refreshingData((RefreshListView) list);
        waitForLikers(list, 15);
        // "Load more" under the refreshed page adds the 16th.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitForLikers(list, 16);
    }

    private static void waitForLikers(final ListView list, final int count) throws Exception {
        waitFor(count + " likers", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        signIn("wang", "secret1");
        String id = post("Quiet please");
        TweetComment empty = new TweetComment();
        empty.setTweetId(id);
        empty.setContent("  ");
        try {
            api.publishComment(teacher.id, empty);
            fail("empty comment accepted");
        } catch (TweetCommentException e) {
            assertTrue(comments(id).isEmpty());
        }
    }

    @Test
    public void aReplyNamesTheAuthorOfTheCommentItAnswers() throws Exception {
        signIn("wang", "secret1");
        String id = post("Trip on Monday");
        signIn("xiaoming", "secret2");
        TweetItem tweet = new TweetApiImpl().loadTweets(null, null, -1, 15, null).get(0);
        comment("Bring lunch?", tweet, null);
        signIn("wang", "secret1");
        comment("Yes", tweet, (TweetCommentItem) comments(id).get(0));
        TweetComment reply = tweet.getTweetCommentItems().get(0);
        assertEquals("李小明", reply.getReplyName());
        assertEquals(student.id, reply.getReplyUid());
    }
}
