/*
 * Holds the mail-list query criteria and an optional filter choice, and runs the mail-list query
 * through MailApi either synchronously or on a background task. A caller first calls injection()
 * to set the criteria and filter that request() and filterRequest() read. requestMailList()
 * instead takes its criteria as an argument and keeps only its latest task, cancelling the
 * previous one if it is still running. In the background path an HttpException does not reach the
 * caller: it is published as progress and the result is null.
 */
package cn.com.belterix.mail.utils;

import android.os.AsyncTask;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.api.MailApi;
import cn.com.belterix.mail.api.MailApiImpl;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.mail.view.MailMainActivity;

import java.util.List;

/**
 * 邮件过滤工具
 * 
 */

public class MailFilterHelper {
	
	/**
	 * Null or ALL both mean "not filtering", as filterRequest() shows.
	 */
	private MailMainActivity.EmailFilter filter;
	private RequestBuilder builder;
	private MailApi api = new MailApiImpl();
	
	
	//注入参数
	public void injection(RequestBuilder builder, MailMainActivity.EmailFilter filter) {
		this.filter = filter;
		this.builder = builder;
	}
	
	/**
	 * 是不是过滤请求
	 */
	public boolean filterRequest() {
		// True only after injection() supplied a filter other than ALL.
		return filter != null && filter != MailMainActivity.EmailFilter.ALL;
	}
	
	
	/**
	 * Reads the injected builder, but the mailbox comes from mailType rather than
	 * builder.getMailbox(). It returns null if injection() was never called, and an HttpException
	 * propagates to the caller.
	 */
	public List<MailInfo> request(String mailType, int nextInt) throws HttpException {
		if (this.builder != null) {
			return api.getMailList(builder.isUnread(), builder.isAttachment(), builder.isUrgent(), builder.getAttachName(),
					mailType, builder.getFsearch(), builder.getSender(), builder.getReceiver(), nextInt);
		}
		return null;
	}
	
	
	/**
	 * Only the most recent task is tracked, so requestMailList() can cancel a call that is still
	 * running.
	 */
	private BaseTask<String, List<MailInfo>> requestMailListTask;
	
	public void requestMailList(final RequestBuilder builder, final int page, BaseTask.TaskListener<List<MailInfo>> listener) {
		// Only a task in RUNNING status is cancelled. cancel(true) may also interrupt its worker
		// thread.
		if (requestMailListTask != null && requestMailListTask.getStatus() == AsyncTask.Status.RUNNING) {
    		requestMailListTask.cancel(true);
    	}
		requestMailListTask = new BaseTask<String, List<MailInfo>>() {
			@Override
			protected List<MailInfo> doInBackground(String... uris) {
				try {
					// Uses the builder parameter captured by the closure, not the injected field,
					// so the two paths can query with different criteria.
					return api.getMailList(builder.isUnread(), builder.isAttachment(), builder.isUrgent(), builder.getAttachName(),
							builder.getMailbox(), builder.getFsearch(), builder.getSender(), builder.getReceiver(), page);
				} catch (HttpException e) {
					// The failure is wrapped and sent through progress to the listener, and the
					// null below then becomes the task result.
					publishProgress(new HttpConnectException(e));
				}
				return null;
			}
		};
		requestMailListTask.setTaskListener(listener);
		// Runs on the shared thread pool instead of AsyncTask's default serial executor, so it
		// does not queue behind other tasks.
		requestMailListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * A mutable holder of search criteria. Booleans default to false and strings to null until
	 * they are set.
	 */
	public static class RequestBuilder {

		boolean unread;
		boolean attachment;
		boolean urgent;
		String attachName;
		String fsearch;
		String sender;
		String receiver;
		String mailbox;

		public boolean isUnread() {
			return unread;
		}

		public void setUnread(boolean unread) {
			this.unread = unread;
		}

		public boolean isAttachment() {
			return attachment;
		}

		public void setAttachment(boolean attachment) {
			this.attachment = attachment;
		}


		public String getAttachName() {
			return attachName;
		}


		public void setAttachName(String attachName) {
			this.attachName = attachName;
		}


		public String getFsearch() {
			return fsearch;
		}


		public void setFsearch(String fsearch) {
			this.fsearch = fsearch;
		}


		public String getSender() {
			return sender;
		}


		public void setSender(String sender) {
			this.sender = sender;
		}


		public String getReceiver() {
			return receiver;
		}


		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}


		public String getMailbox() {
			return mailbox;
		}


		public void setMailbox(String mailbox) {
			this.mailbox = mailbox;
		}


		public boolean isUrgent() {
			return urgent;
		}


		public void setUrgent(boolean urgent) {
			this.urgent = urgent;
		}
	}
	
}
