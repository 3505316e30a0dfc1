/*
 * Builds a comment from the task parameters (text, target tweet, optional parent comment), sends
 * it with TweetCommentApiImpl, and on success adds it to the tweet and refreshes the shared tweet
 * list. Author data comes from the AppContext host: the id is used for the request, the name as
 * publisher, the photo id as the comment's photo. Each failure after the argument check goes to
 * publishProgress as an HttpConnectException, and the task returns false.
 */
package cn.com.belterix.tweet;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.api.TweetCommentApi;
import cn.com.belterix.tweet.api.TweetCommentApiImpl;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;

import com.media.FoxBitmap;

import java.util.Date;
import java.util.List;

public class PubCommentTask extends BaseTask<Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// Expects params[0] as content (read with toString), params[1] as the TweetItem and
		// params[2] as the parent comment or null; a shorter array returns false with no progress
		// report.
		if (params.length < 3) {
			return false;
		}

		TweetCommentItem comment = new TweetCommentItem();
		comment.setContent(params[0].toString());
		comment.setCreateDate(new Date());
		comment.setModule("feed");
		AppContext appContext = AppContext.getInstance();
		FoxBitmap photo = appContext.getHost().getPhoto();
		// With no host photo the comment's photo id is simply left unset.
		if (photo != null) {
			comment.setPhotoId(photo.getId());
		}

		// 被评论的动态
		if (params[1] == null || !(params[1] instanceof TweetItem)) {
			super.publishProgress(new HttpConnectException("not found TweetItem"));
			return false;
		}
		TweetItem currentTweetItem = (TweetItem) params[1];
		comment.setTweetId(currentTweetItem.getId());
		comment.setPublisherName(appContext.getHost().getName());

		TweetCommentItem parent = null;
		// Anything other than a TweetCommentItem at index 2, null included, makes this a top-level
		// comment with no parent or reply fields.
		if (params[2] != null && params[2] instanceof TweetCommentItem) {
			parent = (TweetCommentItem) params[2];
		}
		if (parent != null) {
			comment.setParentId(parent.getId());
			comment.setReplyName(parent.getPublisherName());
			// The reply uid is taken from the parent's photo id, not from a user id field.
			comment.setReplyUid(parent.getPhotoId());
		}

		String commentId;
		TweetCommentApi tweetCommentService = new TweetCommentApiImpl();
		try {
			commentId = tweetCommentService.publishComment(
					appContext.getHost().getId(), comment);
		} catch (Exception e) {
			super.publishProgress(new HttpConnectException(e.getMessage()));
			return false;
		}
		// The tweet is changed only after publishComment returns, so a failed send leaves its
		// comments and count untouched.
		comment.setId(commentId);
		currentTweetItem.addTweetCommentItem(comment);
		currentTweetItem.setCommentsCount(currentTweetItem.getCommentsCount() + 1);

		this.reflushCaches(currentTweetItem);

		return true;
	}

	private void reflushCaches(TweetItem currentTweetItem) {
		AppContext appContext = AppContext.getInstance();
		//reflush TweetItems
		List<TweetItem> tweetItems = appContext.getTweetItems();
		// indexOf relies on TweetItem equality; removing and re-adding at the same index keeps the
		// position, and when the tweet is absent the cache is not flushed.
		int index=tweetItems.indexOf(currentTweetItem);
		if(index!=-1){
			tweetItems.remove(index);
			tweetItems.add(index, currentTweetItem);
			appContext.flushTweetCache();
		}
	}

}
