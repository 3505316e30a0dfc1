/*
 * Applies praise, comment and deletion events to tweets held in two places. The first is the live
 * list in AppContext: findTweetById finds the item, it is edited, then app.flushTweetCache is
 * called. The second is a cache file: the refreshO* methods load a fresh list through
 * TweetService, edit the matching item and save the whole list back through CacheUtils. Both
 * places use the name from getTweetCacheName. Tweets are matched by id.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.tweet.entity.CommentExtra;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.tweet.entity.TweetList;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.service.TweetService;

import com.tools.CacheUtils;

import java.util.List;

public class TweetModel {
	
	private AppContext app;
	private TweetService tweetService;
	private NativeUtils utils;
	private CacheUtils cacheUtils;
	public TweetModel() {
		app = AppContext.getInstance();
		tweetService = new TweetServiceImpl();
		utils = NativeUtils.getInstance(null);
		cacheUtils = new CacheUtils(0L, XmppChatService.getInstance());
	}
	
	/**
	 * Linear scan that returns the first item whose id matches. tweetId must be non-null, since
	 * equals is called on it.
	 */
	public TweetItem findTweetById(String tweetId) {
		if(app == null || app.getTweetItems() == null)
			return null;
		for(TweetItem item : app.getTweetItems())
			if(tweetId.equals(item.getId()))
				return item;
		return null;
	}
	
	/**
	 * Removes the tweet from the cached list. The file is rewritten only when an item was actually
	 * removed, and the method returns true whether or not it was found.
	 */
	public boolean refreshOTweetCache(String tweetId) {
		List<TweetItem> globalTweetList = tweetService.loadTweetFromCache(getTweetCacheName());
		TweetItem temp = null;
		if(globalTweetList != null) {
			for(TweetItem item : globalTweetList)
				if(tweetId.equals(item.getId())) {
					temp = item;
					break;
				}
		}
		if(temp != null)
			if(globalTweetList.remove(temp)) {
				TweetList tweetListModel = new TweetList(globalTweetList);
				cacheUtils.saveObject(tweetListModel, getTweetCacheName());
			}
		return true;
	}
	
	/**
	 * Returns false only for a null extra; otherwise it returns true even when no cached item
	 * matched.
	 */
	public boolean refreshOPraiseCache(PraiseExtra extra) {
		if(extra == null) return false;
		List<TweetItem> globalTweetList = tweetService.loadTweetFromCache(getTweetCacheName());
		TweetItem temp = null;
		if(globalTweetList != null) {
			for(TweetItem item : globalTweetList)
				if(extra.getId().equals(item.getId())) {
					temp = item;
					break;
				}
		}
		if(temp != null) {
			refreshTweetPraise(temp, extra);
			TweetList tweetListModel = new TweetList(globalTweetList);
			cacheUtils.saveObject(tweetListModel, getTweetCacheName());
		}
		return true;
	}
	
	public boolean refreshOCommentCache(CommentExtra extra,String baseUrl) {
		if(extra == null) return false;
		List<TweetItem> globalTweetList = tweetService.loadTweetFromCache(getTweetCacheName());
		TweetItem temp = null;
		if(globalTweetList != null) {
			for(TweetItem item : globalTweetList)
				if(extra.getModuleId().equals(item.getId())) {
					temp = item;
					break;
				}
		}
		if(temp != null) {
			// This updates the in-memory item found via findTweetById; the cached temp gets the
			// same comment below. The cache file is rewritten with the loaded list.
			refreshTweetComment(extra,baseUrl);
			TweetCommentItem comment = extra.createComment();
			if(!temp.getTweetCommentItems().contains(comment))
				temp.getTweetCommentItems().add(0, comment);
			temp.setCommentsCount(temp.getCommentsCount()+1);
			TweetList tweetListModel = new TweetList(globalTweetList);
			cacheUtils.saveObject(tweetListModel, getTweetCacheName());
		}
		return true;
	}
	
	/**
	 * Works on any Tweet. It adds one to the praise count and appends a LikeUser without checking
	 * for duplicates.
	 */
	public void refreshTweetPraise(Tweet item, PraiseExtra extra) {
		item.setPraiseCount(item.getPraiseCount()+1);
		LikeUser likeUser;
		likeUser = new LikeUser();
		likeUser.setName(extra.getName());
		likeUser.setUid(extra.getUid());
		item.getLikeUsers().add(likeUser);
	}
	
	/**
	 * Unlike the cached variant, this adds the like user only when the list does not already
	 * contain it. The cache flush happens even when no item matched.
	 */
	public void refreshTweetPraise(PraiseExtra extra) {
		TweetItem item = findTweetById(extra.getId());
		if(item != null) {
			synchronized (item) {
				item.setPraiseCount(item.getPraiseCount()+1);
			}
			LikeUser likeUser = new LikeUser();
			likeUser.setName(extra.getName());
			likeUser.setUid(extra.getUid());
			if(!item.getLikeUsers().contains(likeUser))
				item.getLikeUsers().add(likeUser);
		}
		app.flushTweetCache();
	}
	
	/**
	 * The new comment is prepended so the newest is first, and the cache is flushed only when the
	 * tweet was found.
	 */
	public void refreshTweetComment(CommentExtra extra,String baseUrl) {
		TweetItem item = findTweetById(extra.getModuleId());
		if(item != null) {
			TweetCommentItem comment = extra.createComment();
			if(!item.getTweetCommentItems().contains(comment))
				item.getTweetCommentItems().add(0, comment);
			synchronized (item) {
				item.setCommentsCount(item.getCommentsCount()+1);
			}
			app.flushTweetCache();
		}
	}
	
	/**
	 * Returns true only when the tweet is in memory and app.refreshDeletedCache accepts it; only
	 * then is the cache flushed.
	 */
	public boolean refreshTweet(String tweetId) {
		TweetItem item = findTweetById(tweetId);
		boolean result = false;
		if(item != null && app.refreshDeletedCache(item)) {
			app.flushTweetCache();
			result = true;
		}
		return result;
	}
	
	/**
	 * Uses AppContext's name when app exists; otherwise it builds the name from the host id, so
	 * host id 42 gives "cache_tweet_42.data".
	 */
	public String getTweetCacheName() {
		return app != null?app.getTweetCacheName():"cache_tweet_"+utils.getHost().getId()+".data";
	}
}
