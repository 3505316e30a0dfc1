/*
 * Keeps one conversation's newest local messages in step with the server by running a sync job at
 * a fixed rate on a single background thread. A Builder sets the peer (a friend id or a group id),
 * the timing and the window size. scheduleSynTask starts the job and stopSynTask tears it down.
 * Each run reads the newest non-system rows for the current account, drops filtered system types,
 * sends the uuid range and count to the server, and reloads the weakly held view when the reply is
 * applied.
 */
package cn.com.belterix.chat.task;

import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.ChatView;
import cn.com.belterix.chat.api.ChatApi;
import cn.com.belterix.chat.api.ChatApiImpl;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatPresider {
	
	/**
	 * Both interval and initialDelay are in seconds because scheduleSynTask passes
	 * TimeUnit.SECONDS; the Builder defaults are 30 and 0.
	 */
	private long interval;
	private long initialDelay;
	private String toUserId;
	private String groupId;
	/**
	 * Held weakly so a pending sync does not keep the screen alive; once it is cleared, each run
	 * does nothing.
	 */
	private WeakReference<ChatView> mView;
	private ChatApi service = new ChatApiImpl();
	
	private DbUtils db = DbManager.getChatDbUtils(null);
	private ChatUtils chatUtils = new ChatUtils();
	private int mesCount;

	private ScheduledExecutorService synExecutor;
	private ScheduledFuture<?> synTask;

	private ChatPresider(Builder builder){
		this.interval = builder.interval;
		this.initialDelay = builder.initialDelay;
		this.toUserId = builder.toUserId;
		this.groupId = builder.groupId;
		this.mView = builder.mView;
		this.mesCount = builder.mesCount;
	}
	
	/**
	 * Cancels with interruption and then shuts the thread down; nulling both fields lets
	 * scheduleSynTask start a fresh executor later.
	 */
	public void stopSynTask(){
		if(synTask != null){
			synTask.cancel(true);
			synTask = null;
		}
		if(synExecutor != null){
			synExecutor.shutdownNow();
			synExecutor = null;
		}
	}
	
	/**
	 * Does nothing when neither peer id is set; setView must have been called first, since each
	 * run calls mView.get().
	 */
	public void scheduleSynTask(){
		if(toUserId == null && groupId == null)
			return;
		synExecutor = new ScheduledThreadPoolExecutor(1);
		// Errors are caught inside run because an uncaught exception would stop all later runs of
		// a fixed-rate task.
		synTask = synExecutor.scheduleAtFixedRate(new ServerSynTask(), initialDelay, interval, TimeUnit.SECONDS);
	}
	
	public static class Builder{
		private long interval = 30;
		private long initialDelay;
		private String groupId;
		private String toUserId;
		private WeakReference<ChatView> mView;
		private int mesCount = 10;
		
		public Builder() {
			
		}
		public Builder setGroupId(String groupId){
			this.groupId = groupId;
			return this;
		}
		
		public Builder setInitialDelay(long initialDelay){
			this.initialDelay = initialDelay;
			return this;
		}
		
		public Builder setInterval(long interval){
			this.interval = interval;
			return this;
		}
		
		public Builder setView(ChatView view){
			this.mView = new WeakReference<ChatView>(view);
			return this;
		}
		
		public Builder setToUserId(String toUserId){
			this.toUserId = toUserId;
			return this;
		}
		public Builder setMesCount(int mesCount){
			this.mesCount = mesCount;
			return this;
		}
		
		public ChatPresider build(){
			return new ChatPresider(this);
		}
	}
	
	private class ServerSynTask implements Runnable{
		
		private boolean checkActive(){
			return mView.get()!=null;
		}

		@Override
		public void run() {
			if(checkActive()){
				Selector selector;
				String friendId = null;
				if(!TextUtils.isEmpty(toUserId)){
					// orderBy with true sorts descending, so the list runs newest first and limit
					// keeps the newest mesCount rows.
					selector = Selector.from(XmppMsg.class).where(WhereBuilder.b())
							.and("userid", "=", chatUtils.getAccountName())
							.and("groupid", "=", null)
							.and("friendId", "=", toUserId)
							.and("sys", "=", 0)
							.orderBy("transtime", true)
							.limit(mesCount);
					friendId = chatUtils.trimFriendId(toUserId);
				}
				else {
					selector = Selector.from(XmppMsg.class).where(WhereBuilder.b())
							.and("userid", "=", chatUtils.getAccountName())
							.and("groupId", "=", groupId)
							.and("sys", "=", 0)
							.orderBy("transtime", true)
							.limit(mesCount);
				}
				
				List<XmppMsg> msgList;
				try {
					msgList = db.findAll(selector);
					// Filtered rows are collected first and removed afterwards, since removing
					// while iterating would throw ConcurrentModificationException; for example, 10
					// rows with 2 filtered types leave 8.
					List<XmppMsg> tmp = new ArrayList<XmppMsg>();
					for(XmppMsg msgItem : msgList){
						if(Constants.filters.contains(msgItem.getSysType()))
							tmp.add(msgItem);
					}
					msgList.removeAll(tmp);
				} catch (DbException e) {
					// A database error skips only this run; the next scheduled run tries again.
					return;
				}
				
				if(!CollectionUtils.isEmpty(msgList)){
					try {
						// The last element is the oldest row and the first is the newest, so the
						// server gets both ends of the range and its size.
						String result = service.synChatRecord(
								msgList.get(msgList.size() - 1).getUuid(),
								msgList.get(0).getUuid(), 
								msgList.size(), 
								groupId, 
								friendId);
						LogUtils.e("chat syn result:" + result);
						// The view is checked again because it may be gone after the request;
						// reloadList is called on the executor thread.
						if(parseResult(result) && checkActive()){
							mView.get().reloadList();
							LogUtils.e("chat syn reload");
						}
					} catch (Exception e) {
						LogUtils.e("chat syn error:" + e.getMessage());
					}
				}
			}
		}
		
		private boolean parseResult(String json)throws DbException{
			return chatUtils.parseMsgRecord(json);
		}
		
	}
	
}
