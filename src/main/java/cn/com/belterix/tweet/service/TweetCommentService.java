package cn.com.belterix.tweet.service;

import android.content.Context;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetCommentException;

/**
 * Remote calls for the comments of a feed item: list them page by page, publish one (returns the
 * new comment's id) and delete one. Failed requests throw HttpException, refusals by the server
 * TweetCommentException.
 */
public interface TweetCommentService {

    void deleteTweetComment(String userId, TweetComment tweetComment, Context context) throws HttpException, TweetCommentException;

    void loadTweetComments(String userId, String tweetId, Pager<TweetComment> pager, Context context) throws HttpException, TweetCommentException;

    String publishComment(String userId, TweetComment comment) throws HttpException, TweetCommentException;
}
