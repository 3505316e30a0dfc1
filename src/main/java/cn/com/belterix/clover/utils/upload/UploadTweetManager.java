/*
 * Starts each tweet upload by sending the tweet to UploadService as the extra tweet_bean. It
 * builds one UploadTweetProvider in the constructor, and getUploadJobProvider returns that same
 * provider every time.
 */
package cn.com.belterix.clover.utils.upload;

import android.content.Context;
import android.content.Intent;

import cn.com.belterix.clover.service.UploadService;
import cn.com.belterix.tweet.entity.Tweet;

public class UploadTweetManager extends UploadJobManager<Tweet> {

    private UploadTweetProvider mProvider;

    public UploadTweetManager(Context c) {
        super(c);
        mProvider = new UploadTweetProvider(mContext, this);
    }

    @Override
    public void upload(Tweet t) {

        Intent intent = new Intent(mContext, UploadService.class);
        intent.putExtra("tweet_bean", t);
        mContext.startService(intent);

    }

    @Override
    public UploadTweetProvider getUploadJobProvider() {

        return mProvider;
    }

}
