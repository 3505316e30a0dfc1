/*
 * Shows a list of classes for either a homework or an exam, and lets the user open a class.
 * onCreate reads the extras, builds the header and wires the RefreshListView, then calls loadData.
 * loadData picks the homework loader or the exam loader by isHomeWork. Each loader fetches JSON on
 * a BaseTask, parses it with Gson into mLoadedList and returns a Boolean. The matching listener
 * copies mLoadedList into mList for the adapter on a true result. Tapping a row opens the
 * homework's student works, or the exam's student list when that class has submissions.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.exam.bean.ExamClass;
import cn.com.belterix.exam.bean.ExamClasses;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.clover.manager.tweet.HomeWorkImpl;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ExamClassList extends BaseStackActivity {

	private HeaderView	header;
	@ViewInject(id=R.id.listView)
	private RefreshListView	mListView;
	private ExamClassAdapter	mAdapter;
	private List<ExamClass>	mList = new ArrayList<ExamClass>();
	/**
	 * Written by the background task and copied into mList only on a true result, so it holds the
	 * rows of the latest successful load.
	 */
	private List<ExamClass>	mLoadedList;
	private ExamDTO	examDTO;
	private BaseTask<Void, Boolean>	mTask;
	/**
	 * Read from the isHomeWork extra, false when absent; it chooses the loader, the header, the
	 * screen a row opens and how Back behaves.
	 */
	private boolean	isHomeWork;
	private String	homeWorkId;
	private FoxConfirmDialog	dialogInfo;

	private AdapterView.OnItemClickListener	mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item means nothing is opened.
			ExamClass exam = (ExamClass)parent.getAdapter().getItem(position);
			if(exam != null) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Homework mode always navigates, passing the homework id together with this
				// class's id and name.
				if(isHomeWork) {
					b.putString("HomeWorkId", homeWorkId);
					b.putString("classId", String.valueOf(exam.getId()));
					b.putString("HeaderTitle", exam.getName());
					intent.putExtras(b);
					intent.setClass(ExamClassList.this, HWStudentWorksActivity.class);
				} else {
					// In exam mode a class without submissions opens nothing: getSubmit 0 shows
					// the notice dialog and returns before startActivity, while getSubmit 3 opens
					// ExamStdsView.
					if(exam.getSubmit() > 0) {
						b.putParcelable("ExamDTO", examDTO);
						b.putString("classId", String.valueOf(exam.getId()));
						b.putString("HeaderTitle", exam.getName());
						intent.putExtras(b);
						intent.setClass(ExamClassList.this, ExamStdsView.class);
					}else {
						showDialog();
						return;
					}
				}
				startActivity(intent);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_layout);
		Bundle b = getIntent().getExtras();
		if(b != null){
			examDTO = b.getParcelable("ExamDTO");
			isHomeWork = b.getBoolean("isHomeWork", false);
			homeWorkId = b.getString("HomeWorkId");
		}
		// In homework mode the header button closes every activity through ActivityManager and the
		// title is a fixed string; in exam mode the title is the exam name from examDTO.
		if(isHomeWork) {
			header = new HeaderView(this);
			header.onCreate(savedInstanceState);
			header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

				@Override
				public boolean onClick(View view) {
					ActivityManager.getInstance().finishAllActivity();
					return true;
				}
			});
			header.setTitle(R.string.class_list);
		}else {
			header = new HeaderView(this);
			header.onCreate(savedInstanceState);
			header.setTitle(examDTO.getExamName());
		}
		// Only pull-to-refresh is used; loadMoreData below is empty, so paging is switched off
		// here.
		mListView.noMoreDataToBeLoaded();
		mAdapter = new ExamClassAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.setOnItemClickListener(mItemListener);
		mListView.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {

			@Override
			public void refreshingData(RefreshListView view) {
				loadData();
			}

			@Override
			public void loadMoreData(RefreshListView view) {}
		});
		// First load; later loads go through the same loadData path from refreshingData.
		loadData();
	}

	private void loadData(){
		if(isHomeWork) {
			loadHomeWorkClasses();
		}else {
			loadExamClasses();
		}
	}


	/**
	 * 班级没有提交记录时弹出提示对话框
	 */
	private void showDialog(){
		// Kept in a field so onDestroy can dismiss it if the activity ends while it is open.
		dialogInfo = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_exam_statistics_content);
		dialogInfo.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.setPositiveButtonText(R.string.btn_dialog_confirm);
		// Cancelling drops the reference, so onDestroy does not dismiss a dialog that has already
		// gone.
		dialogInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogInfo != null){
					dialogInfo = null;
				}
			}
		});
		dialogInfo.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogInfo != null) {
			dialogInfo.dismiss();
			dialogInfo = null;
		}
	}

	/**
	 * Receives the homework task's result and handles it the same way mListener does.
	 */
	private BaseTask.TaskListener<Boolean>	mHomeWorkListener = new BaseTask.TaskListener<Boolean>() {

		@Override
		public void onSucess(Boolean result) {
			// A false or null result leaves the old rows on screen; the refresh indicator stops.
			if(Boolean.TRUE.equals(result)) {
				mList.clear();
				mList.addAll(mLoadedList);
				mAdapter.setList(mList);
			}
			mListView.refreshingDataComplete();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// On failure the warning text comes from the exception message, and the current rows
			// stay on screen.
			FoxToast.showWarning(ExamClassList.this, exception.getMessage(), Toast.LENGTH_SHORT);
			mListView.refreshingDataComplete();
		}

	};

	private void loadHomeWorkClasses(){
		// doInBackground collects the rows off the UI thread; mList and the adapter are only
		// updated in onSucess, after the background work has finished.
		mTask = new BaseTask<Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b;
				HomeWorkImpl service = new HomeWorkImpl();
				try {
					// A parsed reply whose isSuccess is true gives true and replaces mLoadedList.
					// An empty reply or a reply whose isSuccess is false gives false, and any
					// exception gives null.
					String result = service.getHomeWorkClasses(ExamClassList.this, homeWorkId);
					if(!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						ExamClasses classes = gson.fromJson(result, ExamClasses.class);
						if(classes.isSuccess()) {
							mLoadedList = new ArrayList<ExamClass>(classes.getList());
							b = true;
						}else {
							b = false;
						}
					}else {
						b = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					b = null;
				}
				return b;
			}
		};
		mTask.setTaskListener(mHomeWorkListener);
		mTask.execute();
	}

	private BaseTask.TaskListener<Boolean>	mListener = new BaseTask.TaskListener<Boolean>() {

		@Override
		public void onSucess(Boolean result) {
			// Only true replaces the rows; false and null leave the current rows and just end the
			// refresh indicator.
			if(Boolean.TRUE.equals(result)) {
				mList.clear();
				mList.addAll(mLoadedList);
				mAdapter.setList(mList);
			}
			mListView.refreshingDataComplete();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(ExamClassList.this, exception.getMessage(), Toast.LENGTH_SHORT);
			mListView.refreshingDataComplete();
		}

	};

	private void loadExamClasses(){
		mTask = new BaseTask<Void, Boolean>(this){

			@Override
			protected Boolean doInBackground(Void... params) {
				ClassRoomApi service = new ClassRoomApiImpl();
				try {
					String result = service.getExamClasses(ExamClassList.this,
							String.valueOf(examDTO.getId()));
					// An empty reply returns false with no message. A reply whose isSuccess is
					// false passes an AlbumConnectException carrying the reply's msg to
					// publishProgress and returns null. A thrown AlbumConnectException is handled
					// the same way.
					if(TextUtils.isEmpty(result))
						return false;
					Gson gson = new Gson();
					ExamClasses classes = gson.fromJson(result, ExamClasses.class);
					if(classes.isSuccess()) {
						mLoadedList = new ArrayList<ExamClass>(classes.getList());
						return true;
					}else {
						this.publishProgress(new AlbumConnectException(classes.getMsg()));
					}
					return null;
				} catch (AlbumConnectException e) {
					this.publishProgress(e);
					return null;
				}
			}
		};
		mTask.setTaskListener(mListener);
		mTask.execute();
	}

	private class ExamClassAdapter extends ArrayListAdapter<ExamClass>{

		private String	format;

		public ExamClassAdapter(Activity context) {
			super(context);
			// The row label format is read once here and reused for every row.
			format = mContext.getResources().getString(R.string.view_exam_class_readcount);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_exam_class_list, null);
				holder.examClass = (TextView) convertView.findViewById(R.id.item_exam_class);
				holder.examReadCounter = (TextView) convertView.findViewById(R.id.item_exam_readcount);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are read from mList, which the listeners keep equal to the list last passed to
			// setList.
			ExamClass exam = mList.get(position);
			holder.examClass.setText(exam.getName());
			// The format receives the submit count and then the user count; for example getSubmit
			// 12 and getUser 30 fill its two placeholders in that order.
			String submit = String.format(format, exam.getSubmit(), exam.getUser());
			holder.examReadCounter.setText(submit);
			return convertView;
		}

		 class ViewHolder{
			 TextView examClass;
			 TextView examReadCounter;
		 }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In homework mode Back closes all activities through ActivityManager, like the header
		// button; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isHomeWork) {
				ActivityManager.getInstance().finishAllActivity();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
