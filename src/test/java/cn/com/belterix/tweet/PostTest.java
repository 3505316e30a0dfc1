package cn.com.belterix.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import backend.FeedModule;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.service.UploadService;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.StringUtils;

import com.elrazo.multiselectalbum.Bimp;
import com.google.gson.Gson;
import com.media.FoxBitmap;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Posting: NotePubView's send hands the tweet to the upload manager, UploadService sends it; one
 * that fails stays in the draft box (ViewDraftBox) and is sent again from there.
 */
public class PostTest extends FeedTestBase {

    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0 };

    private Tweet tweet(String words, String pictureName) throws Exception {
        File picture = new File(app().getFilesDir(), pictureName);
        FileOutputStream out = new FileOutputStream(picture);
        out.write(PNG);
        out.close();
        FoxBitmap bitmap = new FoxBitmap();
        bitmap.setUri(picture.getPath());
        bitmap.obj = pictureName;
        Tweet tweet = new Tweet();
        tweet.setId(StringUtils.getUUID());
        tweet.setUid(app().getHost().getId());
        tweet.setOwenerName(app().getHost().getName());
        tweet.setCreateDate(new Date());
        tweet.setEmotionId(-1);
        tweet.setWords(words);
        tweet.setPicturesJson(new Gson().toJson(Collections.singletonList(bitmap)));
        return tweet;
    }

    /** Runs UploadService for the next start the app asked for, until the upload has an outcome. */
    private void runUpload() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no upload started", intent);
        assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
        final int before = FeedModule.posts(Backend.store()).size();
        final int failed = app().getUploadManager().getUploadJobProvider().getUploadFailedJobs().size();
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
        waitFor("the upload to end", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedModule.posts(Backend.store()).size() > before
                        || app().getUploadManager().getUploadJobProvider().getUploadFailedJobs().size() > failed;
            }
        });
    }

    @Test
    public void textWithPicturesShowsInAnotherUsersFeed() throws Exception {
        signIn("wang", "secret1");
        // The picture picked in the album (Bimp keeps the choice), the words typed, then send.
        File picture = new File(app().getFilesDir(), "trip.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(PNG);
        out.close();
        AppContext.getSharedPreferenceUtils().put("upload_orgin", true);
        Bimp.drr.add(picture.getPath());
        Bimp.bmp.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        NotePubView screen = Robolectric.buildActivity(NotePubView.class).setup().get();
        ((EditText) screen.findViewById(R.id.view_note_publish_words)).setText("Our class trip");
        screen.findViewById(R.id.widget_header_tweet_text_operate).performClick();
        runUpload();

        signIn("xiaoming", "secret2");
        List<TweetItem> feed = new TweetApiImpl().loadTweets(null, null, -1, 15, null);
        assertEquals(1, feed.size());
        assertEquals("Our class trip", feed.get(0).getWords());
        assertEquals(1, feed.get(0).getPictures().size());
        String pictureId = feed.get(0).getPictures().get(0).getId();
        assertEquals(PNG.length, Backend.store().file("resource/" + pictureId).data.length);
    }

    @Test
    public void failedPostStaysInTheDraftBoxAndIsSentAgain() throws Exception {
        synchronized (Backend.store()) {
            teacher.classIds.clear();   // in no class: the server refuses the post
        }
        signIn("wang", "secret1");
        app().getUploadManager().upload(tweet("Homework is on page 12", "page.png"));
        runUpload();
        assertEquals(0, FeedModule.posts(Backend.store()).size());

        ViewDraftBox box = Robolectric.buildActivity(ViewDraftBox.class).setup().get();
        ListView list = (ListView) box.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        synchronized (Backend.store()) {
            teacher.classIds.add(klass.id);
        }
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.view_draft_send_btn).performClick();
        runUpload();
        ViewDraftBox reopened = Robolectric.buildActivity(ViewDraftBox.class).setup().get();
        assertEquals(0, ((ListView) reopened.findViewById(R.id.listView)).getAdapter().getCount());

        signIn("xiaoming", "secret2");
        List<TweetItem> feed = new TweetApiImpl().loadTweets(null, null, -1, 15, null);
        assertEquals("Homework is on page 12", feed.get(0).getWords());
    }
}
