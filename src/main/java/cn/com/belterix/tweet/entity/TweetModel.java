/*
 * Keeps tweet items consistent in two places: the app context's in-memory list, which is searched
 * by id, and a cached list that is loaded through the tweet API and written back with the cache
 * utility under the tweet cache name. The cache methods load that list, find the matching entry,
 * change or drop it, and then save the whole list wrapped in a TweetList. The in-memory methods
 * change the shared item in place and then ask the app context to flush its tweet cache.
 */
package cn.com.belterix.tweet.entity;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetApiImpl;

import com.tools.CacheUtils;

import java.util.Iterator;
import java.util.List;

public class TweetModel {

	private AppContext app;
	private TweetApi tweetService;
	private NativeUtils utils;
	private CacheUtils cacheUtils;

	public TweetModel() {
		app = AppContext.getInstance();
		tweetService = new TweetApiImpl();
		utils = NativeUtils.getInstance(null);
		cacheUtils = new CacheUtils();
	}

	/**
	 * Scans the app context's in-memory list and returns the first item whose id equals the given
	 * one, or null when nothing matches or no list exists; id must not be null, since equals is
	 * called on it.
	 */
	public TweetItem findTweetById(String id) {

		if (app != null && app.getTweetItems() != null) {
			for (TweetItem item : app.getTweetItems()) {
				if (id.equals(item.getId())) {
					return item;
				}
			}
		}
		return null;
	}

	/**
	 * 从缓存中移除某个动态
	 * 
	 * @param id 动态ID
	 * 
	 */
	public boolean refreshOTweetCache(String id) {
		// The list is read from the cache again on every call, so each change is made to that
		// freshly loaded copy and then saved as a whole.
		List<TweetItem> tweets = tweetService
				.loadTweetFromCache(getTweetCacheName());
		TweetItem temp = null;
		if (tweets != null) {
			for (TweetItem tweet : tweets) {
				if (id.equals(tweet.getId())) {
					temp = tweet;
					break;
				}
			}
		}
		// The list is saved only when a match was found and removed; the method returns true
		// either way, so the result does not show whether anything changed.
		if(temp!=null){
			if(tweets.remove(temp)){
				TweetList tweetListModel = new TweetList(tweets);
				cacheUtils.saveObject(tweetListModel, getTweetCacheName());
			}
		}
		return true;
	}

	/**
	 * 刷新某个动态的点赞缓存信息
	 * 
	 * @param extra 点赞扩展信息
	 */
	public boolean refreshOPraiseCache(PraiseExtra extra) {
		boolean results = true;
		// A null extra returns false without touching the cache, while an id with no cached match
		// still returns true.
		if (extra != null) {
			List<TweetItem> tweets = tweetService
					.loadTweetFromCache(getTweetCacheName());
			TweetItem temp = null;
			if (tweets != null) {
				for (TweetItem tweet : tweets) {
					if (extra.getId().equals(tweet.getId())) {
						temp = tweet;
						break;
					}
				}
			}
			if (temp != null) {
				refreshTweetPraise(temp, extra);
				TweetList tweetListModel = new TweetList(tweets);
				cacheUtils.saveObject(tweetListModel, getTweetCacheName());
			}
		} else {
			results = false;
		}
		return results;
	}

	/**
	 * 刷新某个动态的评论缓存信息
	 * 
	 * @param extra 评论扩展信息
	 * @param baseUrl
	 */
	public boolean refreshOCommentCache(CommentExtra extra, String baseUrl) {
		boolean results = true;
		if (extra != null) {
			List<TweetItem> tweets = tweetService
					.loadTweetFromCache(getTweetCacheName());
			TweetItem temp = null;
			if (tweets != null) {
				for (TweetItem tweet : tweets) {
					if (extra.getModuleId().equals(tweet.getId())) {
						temp = tweet;
						break;
					}
				}
			}
			if (temp != null) {
				// This updates the in-memory item found by module id; the cached copy held in
				// temp gets the same comment below before the list is saved.
				refreshTweetComment(extra, baseUrl);
				addComment(temp, extra);
				TweetList tweetListModel = new TweetList(tweets);
				cacheUtils.saveObject(tweetListModel, getTweetCacheName());
			}
		} else {
			results = false;
		}
		return results;
	}

	/**
	 * 刷新某个动态的点赞信息
	 * 
	 * @param temp 动态
	 * @param extra 点赞扩展信息
	 */
	public void refreshTweetPraise(Tweet temp, PraiseExtra extra) {
		// Adds one to the count and appends the liker without checking whether that user is
		// already listed.
		temp.setPraiseCount(temp.getPraiseCount() + 1);
		LikeUser user = new LikeUser();
		user.setName(extra.getName());
		user.setUid(extra.getUid());
		temp.getLikeUsers().add(user);
	}
	
	/**
	 * 刷新某个动态的点赞缓存信息
	 * 
	 * @param extra 点赞扩展信息
	 */
	public void refreshTweetPraise(PraiseExtra extra) {
		TweetItem TweetItem = findTweetById(extra.getId());
		if (TweetItem != null) {
			// Locking on the shared item stops concurrent increments of its count from being lost;
			// the like-user list below is changed outside the lock.
			synchronized (TweetItem) {
				TweetItem.setPraiseCount(TweetItem.getPraiseCount() + 1);
			}
			LikeUser user = new LikeUser();
			user.setName(extra.getName());
			user.setUid(extra.getUid());
			// contains relies on LikeUser equality, so the same liker is not listed twice,
			// although the count above is raised either way.
			if (!TweetItem.getLikeUsers().contains(user)) {
				TweetItem.getLikeUsers().add(user);
			}
		}
		// The flush runs even when no item with that id was found.
		app.flushTweetCache();
	}

	/**
	 * 刷新某个动态的评论缓存信息
	 * 
	 * @param extra 评论扩展信息
	 * @param baseUrl
	 */
	public void refreshTweetComment(CommentExtra extra, String baseUrl) {
		TweetItem TweetItem = findTweetById(extra.getModuleId());
		if (TweetItem != null) {
			addComment(TweetItem, extra);

			app.flushTweetCache();
		}
	}

	/** Puts the extra's comment first in the tweet's comments and counts it. */
	private void addComment(TweetItem tweet, CommentExtra extra) {
		TweetCommentItem comment = extra.createComment();
		// A comment that is already present by equality is not inserted again, but the comment
		// count is still raised by one.
		if (!tweet.getTweetCommentItems().contains(comment)) {
			tweet.getTweetCommentItems().add(0, comment);
		}
		synchronized (tweet) {
			tweet.setCommentsCount(tweet.getCommentsCount() + 1);
		}
	}

	/**
	 * 删除某个动态后刷新动态缓存
	 * 
	 * @param id 动态ID
	 */
	public boolean refreshTweet(String id) {
		boolean results = false;
		TweetItem TweetItem = findTweetById(id);
		if (TweetItem != null) {
			// Returns true only when the item is found in memory and the app context reports the
			// deletion as applied; only then is the cache flushed.
			if (app.refreshDeletedCache(TweetItem)) {
				app.flushTweetCache();
				results = true;
			}
		}
		return results;
	}
	
	public String getTweetCacheName() {
		// With an app context the name comes from it; otherwise it is built from the host id, so
		// host id 42 gives cache_tweet_42.data.
		return app != null ? app.getTweetCacheName() : "cache_tweet_"
				+ utils.getHost().getId() + ".data";
	}

}
