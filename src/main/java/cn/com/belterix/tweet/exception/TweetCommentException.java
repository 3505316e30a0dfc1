/*
 * Checked exception derived directly from TweetCoreException, alongside TweetException rather than
 * under it, so catching TweetException does not catch it; every constructor delegates to
 * TweetCoreException, including the one that loads its message from a string resource.
 */
package cn.com.belterix.tweet.exception;

import android.content.Context;

/**
 * 评论相关的异常均有此异常派生
 *
 */
public class TweetCommentException extends TweetCoreException {
    private static final long serialVersionUID = -6434744085773759743L;

    public TweetCommentException() {
    }
    public TweetCommentException(int resId, Context context) {
        super(resId, context);
    }

    public TweetCommentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TweetCommentException(String detailMessage) {
        super(detailMessage);
    }

    public TweetCommentException(Throwable throwable) {
        super(throwable);
    }
}
