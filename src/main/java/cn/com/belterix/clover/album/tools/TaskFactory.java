/*
 * Maps an action code to a new background task so that callers can pick a task by number. Each
 * call builds a fresh instance.
 */
package cn.com.belterix.clover.album.tools;

import android.content.Context;

import cn.com.belterix.account.CheckAccountTask;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.task.LoadAdInfoTask;
import cn.com.belterix.clover.album.task.SearchSchoolTask;
import cn.com.belterix.clover.album.task.UpdateSignTask;
import cn.com.belterix.tweet.FindUserListTask;
import cn.com.belterix.tweet.FindUserLiveTask;
import cn.com.belterix.tweet.HonourWallTask;
import cn.com.belterix.tweet.RefreshVoteTask;

public class TaskFactory {
	
	/**
	 * Action codes accepted by getTaskInstance; 2 is not assigned, so it yields null, like any
	 * other unlisted value.
	 */
	public static final int ACTION_FIND_USER = 1;
	public static final int ACTION_FIND_USER_LIVE = 3;
	public static final int ACTION_FIND_FROFILE = 4;
	public static final int ACTION_FIND_HONOUR_WALL = 5;
	public static final int ACTION_UPDATE_SIGN = 6;
	public static final int ACTION_REFRESH_VOTE = 7;
	public static final int ACTION_LOAD_AD = 8;
	public static final int ACTION_CHECK_ACCOUNT = 9 ;
	public static final int ACTION_SEARCH_SCHOOL = 10;
	
	/**
	 * Switches on the action and returns a new task of the matching type, or null for an unknown
	 * action. The load-ad and check-account tasks are built without the context, while the others
	 * receive cxt. For example, action 10 gives a SearchSchoolTask and action 2 gives null.
	 */
	public static BaseTask<?, ?> getTaskInstance(Context cxt, int action){
		BaseTask<?, ?> task = null;
		switch (action) {
		case ACTION_FIND_USER_LIVE:
			task = new FindUserLiveTask(cxt);
			break;
		case ACTION_FIND_USER:
			task = new FindUserListTask(cxt);
			break;
		case ACTION_FIND_FROFILE:
			task = new FindProfileTask(cxt);
			break;
		case ACTION_FIND_HONOUR_WALL:
			task = new HonourWallTask(cxt);
			break;
		case ACTION_UPDATE_SIGN:
			task = new UpdateSignTask(cxt);
			break;
		case ACTION_REFRESH_VOTE:
			task = new RefreshVoteTask(cxt);
			break;
		case ACTION_LOAD_AD:
			task = new LoadAdInfoTask();
			break;
		case ACTION_CHECK_ACCOUNT:
			task = new CheckAccountTask();
			break;
		case ACTION_SEARCH_SCHOOL:
			task  = new SearchSchoolTask(cxt);
			break;
		}
		return task;
	}
	
}
