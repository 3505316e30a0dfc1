/*
 * Activity that lists, per class, how many recipients have read a notice. The notice id and a uid
 * arrive as intent extras, and onCreate wires the header, list and adapter. A background BaseTask
 * then calls NoticeApiImpl.getNoticeClasses, parses the JSON into mList and, on success, hands
 * that list to the adapter. When the extra uid equals the logged-in user's id, the header shows an
 * action that, after confirmation, calls leakPm and toasts the server's verdict. Tapping a row
 * opens TweetNoticeView for that row's id.
 */
package cn.com.belterix.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FeedListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeClassList extends BaseActivity {

	private HeaderView header;
	private String id;
	private String uid;
	private RefreshListView mListView;
	/**
	 * Filled by the background task and then passed to the adapter, so the activity and the
	 * adapter share one list.
	 */
	private List<NoticeClass> mList = new ArrayList<NoticeClass>();
	private NoticeClassAdapter mAdapter;
	private BaseTask<Void, Boolean> mTask;
	private FeedListener mFeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_layout);
		mListView = (RefreshListView) findViewById(R.id.listView);
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		uid = getIntent().getStringExtra("uid");
		header.setTitle(R.string.notice_read_statistics);
		// The check action appears only when the passed uid is the logged-in user's id; a null uid
		// hides it.
		if (uid != null && uid.equals(AppContext.getInstance().getHost().getId())) {
			TextView operteTv = header.getOperateTextView();
			operteTv.setText(R.string.notice_check);
			operteTv.setVisibility(View.VISIBLE);
			operteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNoticeDialog();
				}
			});
		}
		mFeed = new DefaultFeedListener(mListView);
		// Paging is disabled and pull-to-refresh finishes at once without reloading, so the list
		// is loaded only by the call at the end of onCreate.
		mListView.noMoreDataToBeLoaded();
		
		mAdapter = new NoticeClassAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemListener);
		mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
			@Override
			public void refreshingData(RefreshListView view) {
				mListView.refreshingDataComplete();
			}
			
			@Override
			public void loadMoreData(RefreshListView view) {
				
			}
		});
		loadNoticeClasses();
	}
	
	private void showNoticeDialog() {
		// A tap outside cancels the dialog. The negative button has no listener, so only the
		// positive button leads to doLeak.
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, R.string.notice_leak_title,R.string.notice_leak_msg);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doLeak();
			}
		});
		foxDialog.setOnNegativeButtonClickListener(null);
		foxDialog.show();
	}

	private void doLeak(){
		// A local task, separate from the mTask field, so starting it does not replace the
		// class-list task reference. It returns the parsed MsgResult, or null when the request
		// throws HttpException or the body is null.
		BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>() {
			@Override
			protected MsgResult doInBackground(Void... params) {
				NoticeApiImpl service = new NoticeApiImpl();
				try {
					String result = service.leakPm(id);
					if(result != null){
						return new Gson().fromJson(result, MsgResult.class);
					}
				} catch (HttpException e) {
				}
				return null;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
			@Override
			public void onSuccess(MsgResult result) {
				// On success a fixed toast is shown; otherwise the server's message is shown as a
				// warning.
				if(result.isSuccess()){
					FoxToast.showToast(NoticeClassList.this, R.string.leak_success, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(NoticeClassList.this, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {

			}
		});
		mTask.execute();
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// The row object comes from the list's adapter, and its id is passed on together with
			// the activity's uid.
			NoticeClass notice = ((NoticeClass)parent.getAdapter().getItem(position));
			if (notice != null) {
				goNoticeView(notice.getId(),uid);
			}
		}
	};
	
	private void goNoticeView(String noticeId,String uid){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Extras use the upper-case keys NOTICEID and UID, unlike the lower-case "id" and "uid"
		// keys this activity reads.
		b.putString("NOTICEID", noticeId);
		b.putString("UID", uid);
		intent.putExtras(b);
		intent.setClass(this, TweetNoticeView.class);
		startActivity(intent);
		
	}

	private void loadNoticeClasses(){
		mTask = new BaseTask<Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				NoticeApiImpl service = new NoticeApiImpl();
				try {
					String result = service.getNoticeClasses(NoticeClassList.this, id);
					if(TextUtils.isEmpty(result)){
						return false;
					}
					NoticeClasses classes = new Gson().fromJson(result, NoticeClasses.class);
					if(classes.isSuccess()){
						mList.addAll(classes.getList());
						return true;
					} else {
						publishProgress(new HttpConnectException(classes.getMsg()));
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return null;
			}
		};
		// mListener applies the result, and mFeed, built on the list view, is attached as the feed
		// listener.
		mTask.setTaskListener(mListener);
		mTask.setFeedListener(mFeed);
		mTask.execute();
	}

	/**************************TaskListener**********************************/
	private BaseTask.TaskListener<Boolean> mListener = new BaseTask.TaskListener<Boolean>() {
		@Override
		public void onSuccess(Boolean result) {
			// Only a true result refreshes the adapter.
			if(result){
				mAdapter.setList(mList);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(NoticeClassList.this, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	/**************************adapter**********************************/
	private class NoticeClassAdapter extends ArrayListAdapter<NoticeClass> {

		/**
		 * Read-count format string, looked up once when the adapter is created.
		 */
		String format = mContext.getResources().getString(R.string.view_tweet_readcount);

		public NoticeClassAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// TextViews are cached in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_notice_class_list, null);
				holder.noticeClass = (TextView) convertView.findViewById(R.id.item_notice_class);
				holder.noticeReadCounter = (TextView) convertView.findViewById(R.id.item_notice_readcount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows come from the activity's mList, the same list passed to setList. The counter is
			// formatted with the read count and the total, e.g. 12 read and 8 unread give the
			// arguments 12 and 20.
			NoticeClass notice = mList.get(position);
			holder.noticeClass.setText(notice.getClassName());
			String read = String.format(format, notice.getReadCount(), notice.getNotReadCount()+notice.getReadCount());
			holder.noticeReadCounter.setText(read);
			return convertView;
		}

		class ViewHolder {
			TextView noticeClass;
			TextView noticeReadCounter;
		}
	}
	
	/**
	 * Gson target for the class-statistics response; its field names match the JSON keys list, msg
	 * and success.
	 */
	class NoticeClasses{
		List<NoticeClass> list;

		String msg;
		
		boolean success;

		public List<NoticeClass> getList() {
			return list;
		}

		public void setList(List<NoticeClass> list) {
			this.list = list;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
		
	}

	/**
	 * One class row. id is the notice id passed on when the row is tapped, and readCount plus
	 * notReadCount is the total shown for the class.
	 */
	class NoticeClass {
		private String classId;
		private String id;
		private String className;
		private int readCount;
		private int notReadCount;

		public String getClassId() {
			return classId;
		}

		public void setClassId(String classId) {
			this.classId = classId;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public int getReadCount() {
			return readCount;
		}

		public void setReadCount(int readCount) {
			this.readCount = readCount;
		}

		public int getNotReadCount() {
			return notReadCount;
		}

		public void setNotReadCount(int notReadCount) {
			this.notReadCount = notReadCount;
		}

	}
}
