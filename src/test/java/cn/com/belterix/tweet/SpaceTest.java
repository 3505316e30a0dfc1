package cn.com.belterix.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;
import backend.FeedModule;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.api.builder.HonourWallBuilder;
import cn.com.belterix.clover.album.api.builder.ProfileBuilder;
import cn.com.belterix.clover.album.api.builder.UserLiveBuilder;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.HonourWallModle;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.UserLive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A user's space as UserCenterRoom loads it (QzoneApiImpl: the user's posts, the honour wall),
 * the space privacy that keeps others out, and a post shared on (ShareView).
 */
public class SpaceTest extends FeedTestBase {

    private UserLive space(String uid) throws Exception {
        return new UserLiveBuilder().build(new QzoneApiImpl().findUserLiveInfos(app(), uid, "1", "15"));
    }

    @Test
    public void spaceShowsTheUsersOwnPostsAndHonours() throws Exception {
        signIn("wang", "secret1");
        post("first");
        post("second");
        new QzoneApiImpl().updateSign(app(), "Always learning");
        FeedModule.addHonour("Best teacher", "http://img/1.png", "2026", teacher);
        FeedModule.addHonour("Reading star", "http://img/2.png", "2026");
        signIn("xiaoming", "secret2");
        post("mine");

        UserLive live = space(teacher.id);
        assertFalse(live.isFeedError());
        assertEquals(2, live.getList().size());
        assertEquals("second", live.getList().get(0).getContent());
        assertEquals("王老师", live.getSpaceInfo().getName());
        assertEquals("Always learning", live.getSpaceInfo().getStatus());
        // The space's profile (UserCenterRoom's header) shows the signature too.
        assertEquals("Always learning", new ProfileBuilder()
                .build(new QzoneApiImpl().findProfile(app(), teacher.id)).getStatus());
        HonourWallModle wall = new HonourWallBuilder().build(new QzoneApiImpl().findHonour(app(), teacher.id));
        assertEquals(1, wall.getGet().size());
        assertEquals("Best teacher", wall.getGet().get(0).getName());
        assertEquals(1, wall.getNo().size());
    }

    @Test
    public void onlyMeSpaceIsRefusedToOthers() throws Exception {
        signIn("wang", "secret1");
        post("private thoughts");
        synchronized (Backend.store()) {
            Map<String, int[]> privacy = Backend.store().table("account.privacy");
            privacy.put(teacher.id, new int[] { 2, 0 });
        }
        assertEquals(1, space(teacher.id).getList().size());

        signIn("xiaoming", "secret2");
        UserLive live = space(teacher.id);
        assertTrue(live.isFeedError());
        assertNull(live.getList());
    }

    @Test
    public void postSharedOnShowsInTheFeed() throws Exception {
        signIn("wang", "secret1");
        post("Sports day on Friday");
        signIn("xiaoming", "secret2");
        TweetItem original = new TweetApiImpl().loadTweets(null, null, -1, 15, null).get(0);

        Intent intent = new Intent().putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString())
                .putExtra(ViewType.TWEET_COMMENT_AT_ME.toString(), original);
        final ShareView share = Robolectric.buildActivity(ShareView.class, intent).setup().get();
        share.onSendMessageClick("Join us", 0);
        waitFor("the share sent", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        });
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(share).getResultCode());

        signIn("wang", "secret1");
        List<TweetItem> feed = new TweetApiImpl().loadTweets(null, null, -1, 15, null);
        assertEquals(2, feed.size());
        assertEquals("Join us", feed.get(0).getWords());
        assertEquals("Sports day on Friday", feed.get(0).getReferedTweet().getWords());
        assertEquals("王老师", feed.get(0).getReferedTweet().getOwenerName());
    }

    @Test
    public void ownSpaceWithoutADatelineIsResumed() throws Exception {
        signIn("wang", "secret1");
        post("first");
        synchronized (Backend.store()) {
            Map<String, Map<String, Object>> spaces = Backend.store().table("feed.spaces");
            spaces.put(teacher.id, Backend.map("status", "", "viewCount", 0, "dateline", null));
        }
        ActivityController<UserCenterRoom> controller = Robolectric.buildActivity(UserCenterRoom.class,
                new Intent().putExtra("key_user_center_id", teacher.id)).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.list_view);
        waitFor("the space's posts", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
                return adapter.getCount() == 1;
            }
        });
        // Back from another screen: onResume compares the space's dateline with the stored one.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());
    }
}
