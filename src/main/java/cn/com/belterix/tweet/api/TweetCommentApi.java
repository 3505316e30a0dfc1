package cn.com.belterix.tweet.api;

import android.content.Context;

import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetCommentException;

/**
 * Comment operations; failures of the server reply surface as TweetCommentException, transport
 * errors as HttpException.
 */
public interface TweetCommentApi {

	/**
	 * 插入一条评论
	 * @param number
	 * @param comment
	 * @return 返回评论id
	 * @throws HttpException
	 * @throws TweetCommentException
	 */
	public String publishComment(String number,TweetComment comment) throws HttpException,TweetCommentException;
	
	/**
	 * 删除一条评论
	 * @param number
	 * @param comment
	 * @param context
	 * @throws HttpException
	 * @throws TweetCommentException
	 */
	public void deleteTweetComment(String number,TweetComment comment,Context context) throws HttpException,TweetCommentException;
	
	/**
	 * 加载评论
	 * @param number
	 * @param tweetId
	 * @param pager
	 * @param context
	 * @throws HttpException
	 * @throws TweetCommentException
	 */
	public void loadTweetComments(String number,String tweetId,final Pager<TweetComment> pager,Context context) throws HttpException,TweetCommentException;
}
