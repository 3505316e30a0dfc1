/*
 * Process-wide observable that passes an updated TweetItem to every registered observer on each
 * fresh call; unlike TaskManager, observers stay registered afterwards.
 */
package cn.com.belterix.clover.album.task;

import cn.com.belterix.tweet.entity.TweetItem;

import java.util.Observable;

public class UpdatePicTweetManager extends Observable{
	
	private static UpdatePicTweetManager instance = new UpdatePicTweetManager();
	
	public static UpdatePicTweetManager getInstance(){
		return instance;
	}
	
	private UpdatePicTweetManager(){
		
	}
	
	public void fresh(TweetItem item){
		setChanged();
		notifyObservers(item);
	}
	
}
