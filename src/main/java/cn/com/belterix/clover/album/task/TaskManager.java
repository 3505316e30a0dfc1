/*
 * Process-wide observable that sends CANCEL_ALL to every registered observer and then removes them
 * all, so observers must register again to hear a later cancel.
 */
package cn.com.belterix.clover.album.task;

import java.util.Observable;

public class TaskManager extends Observable{
	
	static final Integer CANCEL_ALL = 1;

	private static TaskManager instance = new TaskManager();
	
	public static TaskManager getInstance(){
		return instance;
	}
	
	private TaskManager(){
		
	}
	
	public void cancelAll(){
		setChanged();
		notifyObservers(CANCEL_ALL);
		deleteObservers();
	}
	
}
