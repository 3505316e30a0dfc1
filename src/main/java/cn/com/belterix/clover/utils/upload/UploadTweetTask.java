/*
 * Runs one tweet upload as a Runnable: it tells its UploadJob the upload started, publishes the
 * job's tweet through the tweet API under the current host's id, and then reports either an error
 * or the end. A returned id equal to "0" counts as failure. So does a negative id on a tweet whose
 * emotion id is above 1. On success the tweet's draft entry is removed and the tweet takes the
 * returned id.
 */
package cn.com.belterix.clover.utils.upload;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.util.Date;

public class UploadTweetTask implements Runnable{

    private UploadJob<Tweet> mJob;
    private TweetApi tweetService = new TweetApiImpl();
    private Tweet note;
    /**
     * The id the server returns when publishing is refused; it is compared with equals, so a null
     * id never matches it.
     */
    private String errCode = "0";

    public UploadTweetTask(UploadJob<Tweet> job) {
        this.mJob = job;
        note = mJob.getUploadData();
    }

    @Override
    public void run() {
        mJob.notifyUpLoadStarted();
        AppContext appContext = AppContext.getInstance();
        try {
            String noteId = tweetService.publishNote(appContext.getHost().getId(), note, appContext);
            // For a tweet with an emotion id above 1, today's date is stored under the host's id
            // before the returned id is checked, so the date is kept even when the publish then
            // fails.
            if (note.getEmotionId() > 1){
                AppContext.getSharedPreferenceUtils().put(appContext.getHost().getId(), DateUtils.formatDay(new Date()));
                // An empty or null id skips this check; a non-numeric id makes parseLong throw,
                // and the catch below reports that through notifyErr.
                if (!StringUtils.isEmpty(noteId) && Long.parseLong(noteId) < 0){
                    mJob.notifyErr(new IllegalStateException(appContext.getString(R.string.view_emotion_tweet_publish_failer)));
                    return;
                }
            }
            if (errCode.equals(noteId)){
                mJob.notifyErr(new IllegalStateException(appContext.getString(R.string.publish_no_power)));
                return;
            }

            // A tweet sent again from the draft box leaves it: its draft (kept under the local id)
            // is removed before the id becomes the server's.
            appContext.getUploadManager().getUploadJobProvider().removeUploadData(note);
            note.setId(noteId);
            mJob.notifyLoadEnded();

        } catch (Exception e) {
            // Any exception from publishing, parsing or the stores is passed to notifyErr instead
            // of leaving run.
            mJob.notifyErr(e);
        }
    }
}
