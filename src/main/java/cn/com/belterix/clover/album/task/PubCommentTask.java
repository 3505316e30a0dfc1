/*
 * Publishes a comment on a tweet and, on success, updates the in-memory tweet and the app's tweet
 * cache. The arguments are the comment text, the TweetItem being commented on and an optional
 * parent TweetCommentItem for a reply; the third slot must be present even when it is null. It
 * returns true only when the server call succeeds. A missing TweetItem or a service failure is
 * published as an AlbumConnectException and yields false.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.manager.tweet.TweetCommentServiceImpl;
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.tweet.service.TweetCommentService;

import com.media.FoxBitmap;

import java.util.Date;
import java.util.List;

public class PubCommentTask extends BaseTask<Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		// With fewer than three arguments it returns false without publishing any error.
		if (params.length < 3)
			return false;
		else {
			TweetCommentItem item = new TweetCommentItem();
			item.setContent(params[0].toString());
			item.setCreateDate(new Date());
			item.setModule("feed");
			AppContext context = AppContext.getInstance();
			FoxBitmap fb = context.getHost().getPhoto();
			if (fb != null) {
				item.setPhotoId(fb.getId());
			}
			TweetItem tItem = null;
			if (params[1] != null && params[1] instanceof TweetItem) {
				tItem = (TweetItem) params[1];
				item.setTweetId(tItem.getId());
				item.setPublisherName(context.getHost().getName());
				TweetCommentItem parent = null;
				if (params[2] != null && params[2] instanceof TweetCommentItem) {
					parent = (TweetCommentItem) params[2];
				}
				// A non-null parent turns the comment into a reply that carries the parent's id
				// and publisher name.
				if (parent != null) {
					item.setParentId(parent.getId());
					item.setReplyName(parent.getPublisherName());
					item.setReplyUid(parent.getPhotoId());
				}
				TweetCommentService tweetCommentService = new TweetCommentServiceImpl();
				String id = null;
				try {
					id = tweetCommentService.publishComment(context.getHost().getId(), item);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					return false;
				}
				// The server-assigned id is set only after a successful publish. The comment is
				// then appended and the count raised, so 4 comments become 5.
				item.setId(id);
				tItem.addTweetCommentItem(item);
				tItem.setCommentsCount(tItem.getCommentsCount() + 1);
				reflushCaches(tItem);
				return true;
			}
			publishProgress(new AlbumConnectException("not found TweetItem"));
		}
		return false;
	}

	/**
	 * Puts tItem back at the index of the list element equal to it, then flushes the cache. If no
	 * element matches, indexOf gives -1 and nothing is written.
	 */
	private void reflushCaches(TweetItem tItem) {
		AppContext context = AppContext.getInstance();
		List<TweetItem> items = context.getTweetItems();
		int i = items.indexOf(tItem);
		if (i != -1) {
			items.remove(i);
			items.add(i, tItem);
			context.flushTweetCache();
		}
	}
}
