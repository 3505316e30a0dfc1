/*
 * Callback pair that a task uses to show and then close progress UI.
 */
package cn.com.belterix.clover.album.task;

public interface FeedListener {
	
	public void showProgress();
	
	public void close();
	
}
