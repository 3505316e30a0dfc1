package cn.com.belterix.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.FeedModule;
import backend.FeedModule.Post;

import cn.com.belterix.clover.R;
import cn.com.belterix.tweet.api.TweetCommentApiImpl;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.widget.xlistview.IXListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The feed screen (TweetView, the class ring): a student sees the class's posts, newest first,
 * with their comments, and likes one from its row or votes in one.
 */
public class TweetViewTest extends FeedTestBase {

    @Test
    public void studentSeesClassPostsAndLikesOne() throws Exception {
        signIn("wang", "secret1");
        post("Sports day on Friday");
        String water = post("Bring water");
        signIn("xiaoming", "secret2");
        TweetComment comment = new TweetComment();
        comment.setTweetId(water);
        comment.setContent("How much?");
        new TweetCommentApiImpl().publishComment(student.id, comment);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TweetView feed = new TweetView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        waitForPosts(2);
        assertEquals("Bring water", app().getTweetItems().get(0).getWords());

        ListView list = (ListView) feed.getView().findViewById(R.id.view_tweets_listview);
        ListAdapter rows = list.getAdapter();
        int first = list.getHeaderViewsCount();
        View row = rows.getView(first, null, list);
        assertEquals("Bring water", ((TextView) row.findViewById(R.id.item_tweet_words)).getText().toString());
        // The post's comment shows under it.
        LinearLayout comments = (LinearLayout) row.findViewById(R.id.comment_panel);
        assertEquals(View.VISIBLE, comments.getVisibility());
        String shown = ((TextView) comments.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("李小明") && shown.contains("How much?"));
        assertEquals(View.GONE, comments.getChildAt(1).getVisibility());
        row.findViewById(R.id.item_tweet_praise_lay).performClick();
        waitFor("the like, kept and shown", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getTweetItems().get(0).isLove();
            }
        });
        synchronized (Backend.store()) {
            for (Post p : FeedModule.posts(Backend.store())) {
                assertEquals("Bring water".equals(p.content), p.likers.contains(student.id));
            }
        }
    }

    @Test
    public void olderPostsStillLoadAfterARefreshBringsFewNewOnes() throws Exception {
        signIn("wang", "secret1");
        for (int i = 1; i <= 16; i++) {
            post("Post " + i);
        }
        signIn("xiaoming", "secret2");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TweetView feed = new TweetView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        waitForPosts(15);

        signIn("wang", "secret1");
        post("Post 17");
        signIn("xiaoming", "secret2");
        ListView list = (ListView) feed.getView().findViewById(R.id.view_tweets_listview);
        ((IXListView) list).startRefresh();
        waitForPosts(16);
        assertEquals("Post 17", app().getTweetItems().get(0).getWords());
        // "Load more" under the list brings the oldest post.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitForPosts(17);
    }

    @Test
    public void voteSendsTheOptionLeftTickedAfterAnotherIsUnticked() throws Exception {
        Post where = FeedModule.addVote(teacher, "Where to go?", 1, "Park", "Museum");
        synchronized (Backend.store()) {
            where.poll.answers.clear();
            where.poll.answers.put("2", "Park");
            where.poll.answers.put("12", "Museum");
        }
        signIn("xiaoming", "secret2");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TweetView feed = new TweetView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        waitForPosts(1);

        ListView list = (ListView) feed.getView().findViewById(R.id.view_tweets_listview);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        LinearLayout options = (LinearLayout) row.findViewById(R.id.item_tweet_vote_items);
        // Park (id 2) ticked, then Museum (id 12), then Park unticked: Museum is sent.
        ((CompoundButton) options.getChildAt(0)).setChecked(true);
        ((CompoundButton) options.getChildAt(1)).setChecked(true);
        ((CompoundButton) options.getChildAt(0)).setChecked(false);
        row.findViewById(R.id.item_tweet_vote_button).performClick();
        assertEquals(Arrays.asList("12"), studentsBallot(where));
    }

    private void waitForPosts(final int count) throws Exception {
        waitFor(count + " posts", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getTweetItems().size() == count;
            }
        });
    }
}
