package cn.com.belterix.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.FeedModule;
import backend.FeedModule.Post;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.builder.UserBuilder;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.view.RelatedMeActivity;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.api.TweetCommentApiImpl;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.Vote;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feed through TweetApiImpl against the backend stand-in: the posts of the user's classes,
 * newest first, 15 a page; like and unlike; voting.
 */
public class FeedTest extends FeedTestBase {

    private final TweetApiImpl api = new TweetApiImpl();

    @Test
    public void classPostsNewestFirstInPages() throws Exception {
        signIn("wang", "secret1");
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= 16; i++) {
            ids.add(post("post " + i));
        }
        signIn("zhao", "secret3");
        post("elsewhere");

        signIn("xiaoming", "secret2");
        List<TweetItem> first = api.loadTweets(null, null, -1, 15, null);
        assertEquals(15, first.size());
        assertEquals("post 16", first.get(0).getWords());
        assertEquals("王老师", first.get(0).getOwenerName());
        assertEquals("post 2", first.get(14).getWords());
        List<TweetItem> next = api.loadTweets(null, first.get(14).getId(), -1, 15, null);
        assertEquals(1, next.size());
        assertEquals(ids.get(0), next.get(0).getId());
        // Pull to refresh with the newest one known: only what came after it.
        signIn("wang", "secret1");
        post("post 17");
        signIn("xiaoming", "secret2");
        List<TweetItem> newer = api.loadTweets(first.get(0).getId(), null, -1, 15, null);
        assertEquals(1, newer.size());
        assertEquals("post 17", newer.get(0).getWords());
    }

    @Test
    public void likeThenUnlike() throws Exception {
        signIn("wang", "secret1");
        String id = post("sports day");
        signIn("xiaoming", "secret2");

        PraiseResultDTO liked = api.praise(student.id, "feed", id, app());
        assertEquals(1, liked.getLove());
        assertEquals(1, liked.getCount());
        List<LikeUser> users = new UserBuilder().build(new QzoneApiImpl().findUserList(app(), "feed", id, "1", "15"));
        assertEquals(1, users.size());
        assertEquals("李小明", users.get(0).getName());
        assertTrue(api.loadTweets(null, null, -1, 15, null).get(0).isLove());

        PraiseResultDTO unliked = api.praise(student.id, "feed", id, app());
        assertEquals(0, unliked.getLove());
        assertEquals(0, unliked.getCount());
        assertFalse(api.loadTweets(null, null, -1, 15, null).get(0).isLove());
    }

    @Test
    public void voteCountsOncePerUserWithinItsLimit() throws Exception {
        Post vote = FeedModule.addVote(teacher, "Where to go?", 1, "Park", "Museum");
        List<String> answers = new ArrayList<String>(vote.poll.answers.keySet());
        signIn("xiaoming", "secret2");
        TweetItem item = api.loadTweets(null, null, -1, 15, null).get(0);
        assertEquals("Where to go?", item.getVote().getTitle());
        assertFalse(item.getVote().isShowResult());

        expectRefused(vote.poll.id, answers.get(0) + "," + answers.get(1), "最多只能选择1项");
        Vote result = api.vote(student.id, vote.poll.id, answers.get(1), app());
        assertTrue(result.isShowResult());
        assertEquals(1, result.getCount());
        assertEquals(0, result.getAnswerList().get(0).getCount());
        assertEquals(1, result.getAnswerList().get(1).getCount());
        expectRefused(vote.poll.id, answers.get(0), "您已经投过票了");
    }

    @Test
    public void sharedPostWithAPictureInItsTextStillLoads() throws Exception {
        signIn("wang", "secret1");
        String id = post("Our garden");
        synchronized (Backend.store()) {
            storedPost(id).content = "Our garden <img src=\"http://img.example/garden.png\">";
        }
        signIn("xiaoming", "secret2");
        api.relay(student.id, id, new TweetItem(), 0);

        List<TweetItem> feed = api.loadTweets(null, null, -1, 15, null);
        assertEquals(2, feed.size());
    }

    @Test
    public void voteButtonSendsOnlyItsOwnRowsChoice() throws Exception {
        Post where = FeedModule.addVote(teacher, "Where to go?", 1, "Park", "Museum");
        Post when = FeedModule.addVote(teacher, "When?", 1, "Monday", "Friday");
        View[] rows = xiaomingsVoteRows();
        View first = rows[0];
        View second = rows[1];
        assertEquals("When?", ((TextView) first.findViewById(R.id.item_tweet_vote_title)).getText().toString());

        // An answer picked in one vote, then the other vote's button: nothing is sent.
        option(first, 0).setChecked(true);
        second.findViewById(R.id.item_tweet_vote_button).performClick();
        waitForToast(first.getContext().getString(R.string.ex_vote_msg_not_found));
        synchronized (Backend.store()) {
            assertTrue(when.poll.ballots.isEmpty());
            assertTrue(where.poll.ballots.isEmpty());
        }
    }

    @Test
    public void voteSendsOnlyItsOwnAnswerAfterAnotherVotesWasTicked() throws Exception {
        Post where = FeedModule.addVote(teacher, "Where to go?", 1, "Park", "Museum");
        Post when = FeedModule.addVote(teacher, "When?", 1, "Monday", "Friday");
        View[] rows = xiaomingsVoteRows();
        View first = rows[0];
        View second = rows[1];

        // An answer ticked in the first vote, then one in the second, whose button sends it.
        option(first, 0).setChecked(true);
        option(second, 1).setChecked(true);
        second.findViewById(R.id.item_tweet_vote_button).performClick();
        List<String> ballot = studentsBallot(where);
        synchronized (Backend.store()) {
            List<String> answers = new ArrayList<String>(where.poll.answers.keySet());
            assertEquals(Arrays.asList(answers.get(1)), ballot);
            assertTrue(when.poll.ballots.isEmpty());
        }
    }

    @Test
    public void commentedPostShowsInTheCommentsOnMineList() throws Exception {
        signIn("wang", "secret1");
        String id = post("Bring water");
        signIn("xiaoming", "secret2");
        TweetComment comment = new TweetComment();
        comment.setTweetId(id);
        comment.setContent("How much?");
        new TweetCommentApiImpl().publishComment(student.id, comment);

        signIn("wang", "secret1");
        Intent intent = new Intent().putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
        TweetCommonView screen = Robolectric.buildActivity(TweetCommonView.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.view_tweets_listview);
        waitFor("the commented post", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // Laid out, then the list comes to rest and the row's comment avatars load.
        View row = laidOut(list).getChildAt(list.getHeaderViewsCount());
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("Bring water", ((TextView) row.findViewById(R.id.item_tweet_words)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_tweet_comments).getVisibility());
    }

    /** Rows 0 and 1 of the feed's votes as VoteListAdapter shows them to xiaoming, signed in. */
    private View[] xiaomingsVoteRows() throws Exception {
        signIn("xiaoming", "secret2");
        RelatedMeActivity screen = Robolectric.buildActivity(RelatedMeActivity.class).setup().get();
        VoteListAdapter adapter = new VoteListAdapter(screen);
        adapter.setList(api.loadTweets(null, null, -1, 15, null));
        ListView parent = new ListView(screen);
        return new View[] {adapter.getView(0, null, parent), adapter.getView(1, null, parent)};
    }

    private static CompoundButton option(View row, int index) {
        return (CompoundButton) ((LinearLayout) row.findViewById(R.id.item_tweet_vote_items)).getChildAt(index);
    }

    private void expectRefused(String voteId, String answerIds, String message) throws Exception {
        try {
            api.vote(student.id, voteId, answerIds, app());
            fail("vote " + answerIds + " accepted");
        } catch (TweetException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
