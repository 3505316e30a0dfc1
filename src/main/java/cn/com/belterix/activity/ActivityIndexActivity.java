/*
 * Shows a paged list of activities narrowed by four filters, and lets the creator of an entry
 * delete or edit it. onCreate builds the header and the operation dialog, then loads page one.
 * Each load goes through requestActivityList, which sets the page counter, and then requestData,
 * which runs the query on a thread pool, merges the result into mList and hands it to the adapter
 * through changeUI. Filter choices come back from the sift screen in onActivityResult and restart
 * loading from page one. A long click stores the chosen row's index and id, which the dialog's
 * delete and edit actions then read.
 */
package cn.com.belterix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.adapter.ActivityListAdapter;
import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityIndexActivity extends BaseActivity {
	
	/**
	 * Must equal the request code passed to startActivityForResult in onSiftClick, which is 0, or
	 * onActivityResult skips the sift result.
	 */
	private final int REQUEST_CODE_FOR_SIFT					= 0x000;

	@Bind(R.id.rlv_activity_main) RefreshListView rlv_activity_main;
	@Bind(R.id.tv_aboutMe) TextView tvAboutMe;
	@Bind(R.id.tv_aboutRanking) TextView tvAboutRanking;
	@Bind(R.id.tv_aboutTime) TextView tvAboutTime;
	@Bind(R.id.tv_aboutStatus) TextView tvAboutStatus;
	
	private ActivityListAdapter 								mListAdapter;
	private HeaderView											mHeaderView;
	private List<ActivityListItemBean>							mList;
	private ActivityApiImpl										api										= new ActivityApiImpl();
	private AppContext 											mApplication;
	private SiftDTO												aboutMe, aboutRanking, aboutStatus, aboutTime;
	private String												mUid;
	/**
	 * Index into mList of the row last chosen by long click, read by delete and edit; reset to -1
	 * once that row is deleted.
	 */
	private int 												mCurrentPosition;
	/**
	 * Server id of the long-clicked entry, sent by deleteActivity.
	 */
	private long												mActivityId;
	private List<TagItem>					   					mOperationsList;
	private TagItem												deleteTag, editTag;
	private FoxListViewDialog                  					mOperateDialog;
	private BaseTask<Void, CheckSucceedBean>					deleteActivityTask;		//删除动态任务
	private BaseTask<Void, ActivityListBean>					requestDataTask;
	private HttpUtils											httpUtils;
	/**
	 * Page number of the latest request, counting from 1; it is 0 only between a reset and the
	 * increment in requestActivityList.
	 */
	private int										  			currentPager;
	/**
	 * Page size; a page that returns fewer items than this marks the end of the list.
	 */
	private final int								   			NUM_LIMIT_EVERYPAGER 					= 10;
	private MyHandler											mHandler								= new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_activity_main);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initView(savedInstanceState);
		initData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag lives in ActivityConstant, so it is cleared here before reloading; otherwise
		// every later return to this screen would reload again.
		if (ActivityConstant.publishActivitySucceed) {	//活动发布成功后会回到此界面
			//此时刷新界面
			ActivityConstant.publishActivitySucceed = false;
			currentPager = 0;
			requestActivityList(true);
		}
	}
	
	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.ACTIVITY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.view_action_title));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			
			@Override
			public boolean onClick(View view) {
				return false;
			}
		});
		mHeaderView.getRivPlus().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//启动发布活动动态页面
				Intent intent = new Intent(ActivityIndexActivity.this, ActivityCreateActivity.class);
				ActivityIndexActivity.this.startActivity(intent);
			}
		});
		mHeaderView.getRivSift().setVisibility(View.VISIBLE);
		mHeaderView.getRivSift().setOnClickListener(onSiftClick);
		tvAboutMe.setOnClickListener(onSiftClick);
		tvAboutRanking.setOnClickListener(onSiftClick);
		tvAboutStatus.setOnClickListener(onSiftClick);
		tvAboutTime.setOnClickListener(onSiftClick);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sift screen returns all four filters in its extras, so each is read back and its
		// label is shown only when a real choice is set; ranking counts as unset when its id is
		// "default", the other three when their id is empty.
		if (requestCode == REQUEST_CODE_FOR_SIFT && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				aboutMe = (SiftDTO) bundle.getSerializable("curAboutMe");
				if (aboutMe != null && !"".equals(aboutMe.getId())) {
					tvAboutMe.setVisibility(View.VISIBLE);
					tvAboutMe.setText(aboutMe.getName());
				} else {
					tvAboutMe.setVisibility(View.GONE);
				}
				aboutRanking = (SiftDTO) bundle.getSerializable("curAboutRanking");
				if (aboutRanking != null && !"default".equals(aboutRanking.getId())) {
					tvAboutRanking.setVisibility(View.VISIBLE);
					tvAboutRanking.setText(aboutRanking.getName());
				} else {
					tvAboutRanking.setVisibility(View.GONE);
				}
				aboutTime = (SiftDTO) bundle.getSerializable("curAboutTime");
				if (aboutTime != null && !"".equals(aboutTime.getId())) {
					tvAboutTime.setVisibility(View.VISIBLE);
					tvAboutTime.setText(aboutTime.getName());
				} else {
					tvAboutTime.setVisibility(View.GONE);
				}
				aboutStatus = (SiftDTO) bundle.getSerializable("curAboutStatus");
				if (aboutStatus != null && !"".equals(aboutStatus.getId())) {
					tvAboutStatus.setVisibility(View.VISIBLE);
					tvAboutStatus.setText(aboutStatus.getName());
				} else {
					tvAboutStatus.setVisibility(View.GONE);
				}
				// Reloads from page one with the new filters, which replaces the list instead of
				// appending to it.
				requestActivityList(true);
			}
		}
	}
	
	private void initData() {
		mApplication = (AppContext) getApplication();
		mList = new ArrayList<ActivityListItemBean>();
		mUid = mApplication.getHost().getId();
		// The create button is shown only to hosts with the teacher role who are not admins and
		// whose id is not "10"; for everyone else it is hidden.
		if ("teacher".equals(mApplication.getHostRole()) && !"10".equals(mUid) && !mApplication.getHost().isAdmin()) {	//教师,非系统用户
			mHeaderView.getRivPlus().setVisibility(View.VISIBLE);
		} else {	//其他用户不开放发布按钮
			mHeaderView.getRivPlus().setVisibility(View.GONE);
		}
		initDeleteDialog();
		// changeUI runs before the first request so the adapter, the click listeners and the
		// refresh listener exist, over an empty list, before any data arrives.
		changeUI();
		requestActivityList(true);
	}
	
	private void initDeleteDialog() {
		mOperationsList = new ArrayList<TagItem>();
		deleteTag = new TagItem(getString(R.string.delete));
		editTag = new TagItem(getString(R.string.edit_hint));
		mOperationsList.add(deleteTag);
		mOperationsList.add(editTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			
			@Override
			public void onDialogShow() {
				mOperateDialog.flush();
			}
			
			@Override
			public void onDialogHide() {
				//ignore
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Items are matched to actions with equals against the two stored tags, and the
				// dialog is dismissed before either action runs.
				TagItem operationItem = mOperationsList.get(position);
				mOperateDialog.dismiss();
				if (deleteTag.equals(operationItem)) {
					//删除
					deleteActivity();
				} else if (editTag.equals(operationItem)) {
					//编辑
					editActivity();
				}
			}
		});
	}
	
	private View.OnClickListener onSiftClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(ActivityIndexActivity.this, ActivitySiftActivity.class);
			// The current filters go to the sift screen so it opens with them selected; request
			// code 0 is the value onActivityResult checks.
			intent.putExtra("curAboutMe", aboutMe);
			intent.putExtra("curAboutRanking", aboutRanking);
			intent.putExtra("curAboutTime", aboutTime);
			intent.putExtra("curAboutStatus", aboutStatus);
			startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Example: a refresh sets currentPager to 0 and the increment makes it 1; a later load-more
	 * raises it to 2, then 3, and so on.
	 */
	private void requestActivityList(boolean isFirstPager) {
		//isFirstPager==true时从第一页刷起，否则加载下一页
		rlv_activity_main.showHeaderView();
		rlv_activity_main.startLoadingAnimation();
		if (isFirstPager) {
			currentPager = 0;
			// The handler scrolls the list back to its first row.
			mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
			// Re-enables load-more, which an earlier short or empty page may have switched off.
			rlv_activity_main.setExistMoreData(true);
		}
		currentPager ++;
		requestData(aboutMe, aboutStatus, aboutTime, aboutRanking);
	}
	
	private void requestData(SiftDTO rangeSift, SiftDTO statusSift, SiftDTO dateSift, SiftDTO orderSift) {
		final String rangeId = rangeSift == null ? null : rangeSift.getId();
		final String statusId = statusSift == null ? null : statusSift.getId();
		final String dateId = dateSift == null ? null : dateSift.getId();
		final String order = orderSift == null ? null : orderSift.getId();
		// Captures the page this request is for, so a failed response can roll currentPager back:
		// if page 3 fails, currentPager becomes 2 and the next load-more asks for page 3 again.
		final int pager = currentPager;
		// Cancels an earlier request that is still running before starting this one.
		if (requestDataTask != null && requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestDataTask.cancel(true);
		}
		requestDataTask = new BaseTask<Void, ActivityListBean>() {

			@Override
			protected ActivityListBean doInBackground(Void... params) {
				ActivityListBean data = null;
				try {
					data = api.requestActivityList(rangeId, statusId, dateId, order, currentPager, NUM_LIMIT_EVERYPAGER);
				} catch (Exception e) {
					// Errors are not thrown out of the background thread; the message is wrapped
					// in HttpConnectException and passed to publishProgress, and null is returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestDataTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
			
			@Override
			public void onSuccess(ActivityListBean bean) {
				rlv_activity_main.refreshingDataComplete();
				if (bean != null && bean.isSuccess()) {
					List<ActivityListItemBean> newList = bean.getList();
					if (newList != null && !newList.isEmpty()) {
						// Page 1 replaces the list outright and later pages append, so a second
						// page of 10 after a first page of 10 leaves 20 rows.
						if (currentPager == 1) {
							mList = newList;
						} else {
							mList.addAll(newList);
						}
						changeUI();
						rlv_activity_main.loadMoreDataComplete();
						// With a limit of 10, a page of 7 items shows there is nothing further and
						// stops load-more.
						if (newList.size() < NUM_LIMIT_EVERYPAGER) {
							rlv_activity_main.noMoreDataToBeLoaded();
						}
					} else {
						// An empty page also ends paging; on page 1 it means the query matched
						// nothing, so the old rows are cleared from view.
						rlv_activity_main.loadMoreDataComplete();
						rlv_activity_main.noMoreDataToBeLoaded();
						if (currentPager == 1) {
							mList.clear();
							changeUI();
						}
					}
				} else {
					// A missing or unsuccessful response stops paging and rolls the page counter
					// back, as a network failure does.
					rlv_activity_main.loadMoreDataComplete();
					rlv_activity_main.noMoreDataToBeLoaded();
					currentPager = pager - 1;
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				currentPager = pager - 1;
				rlv_activity_main.refreshingDataComplete();
				rlv_activity_main.loadMoreDataComplete();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void deleteActivity() {
		if (deleteActivityTask != null && deleteActivityTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteActivityTask.cancel(true);
		}
		deleteActivityTask = new BaseTask<Void, CheckSucceedBean>() {

			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean data = null;
				try {
					data = api.deleteActivity(mActivityId);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		deleteActivityTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>() {

			@Override
			public void onSuccess(CheckSucceedBean bean) {
				if (bean.isSuccess()) {
					// Removes the long-clicked row locally instead of reloading, guarded against
					// an index past the end of the list.
					if (mList != null && mCurrentPosition < mList.size()) {
						mList.remove(mCurrentPosition);
					}
					mCurrentPosition = -1;
					changeUI();
					FoxToast.showToast(getApplicationContext(), R.string.delete_activity_success, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.delete_activity_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteActivityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void editActivity() {
		Intent intent = new Intent(this, ActivityCreateActivity.class);
		intent.putExtra("isEdit", true);
		// Opens the create screen in edit mode with the entry at the index the long click stored.
		intent.putExtra("activity_bean", mList.get(mCurrentPosition));
		startActivity(intent);
	}
	
	private void changeUI() {
		// The first call creates the adapter and wires item clicks, long clicks and
		// pull-to-refresh to the list. Later calls pass the current mList to the adapter and
		// notify it, which matters because page 1 swaps mList for a new list object.
		if (mListAdapter == null) {
			mListAdapter = new ActivityListAdapter(this, mList,
					httpUtils.getHost());
			rlv_activity_main.setAdapter(mListAdapter);
			mListAdapter.setAdapterCallBackListener(mListBack);
			rlv_activity_main.setOnItemClickListener(new MyListItemClickListener());
			rlv_activity_main.setOnItemLongClickListener(new MyListItemLongClickListener());
			rlv_activity_main.showHeaderView();
			rlv_activity_main.startLoadingAnimation();
			rlv_activity_main.removeFooterView();
			rlv_activity_main
					.setOnTaskDoingListener(new MyRefreshListViewListenner());
		} else {
			mListAdapter.setList(mList);
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Switches the adapter's running flag off as the screen is destroyed.
		mListAdapter.setRunning(false);
	}
	
	/**
	 * 向下翻页与下拉刷新都通过同一个接口实现，故加载更多亦可理解为刷新
	 *
	 */
	class MyRefreshListViewListenner implements RefreshListView.OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView view) {
			// Pull-to-refresh re-enables load-more and restarts from page one.
			rlv_activity_main.setExistMoreData(true);	//保持都可以进行刷新、加载
			requestActivityList(true);
		}

		@Override
		public void loadMoreData(RefreshListView view) {
			//后点击刷新则清空之前数据，否则追加当前数据
			requestActivityList(false);
		}
	}
	
	class MyListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The list shows two header rows before the data, so list position p maps to mList
			// index p - 2; position 5 opens item 3. Positions at or beyond mList.size() + 2 are
			// ignored.
			if (position != 0 && position != 1 && position < mList.size() + 2) {	//忽略前两个头部项的点击
				startNextActivity(position - 2);
			}
		}
	}
	
	class MyListItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (position != 0 && position != 1 && position < mList.size() + 2) {
				ActivityListItemBean bean = mList.get(position - 2);
				long uid = bean.getUid();
				long createUid = Long.parseLong(mUid);
				// Only entries created by the current user open the delete/edit dialog; their
				// index and id are stored for deleteActivity and editActivity.
				if (uid == createUid) {
					mCurrentPosition = position - 2;
					mActivityId = bean.getId();
					mOperateDialog.show();
				}
			}
			// Returning true consumes the long click, so the normal item click does not also fire.
			return true;
		}
	}
	
	/**
	 * Static, with only a weak reference to the activity, so queued messages do not hold the
	 * activity itself in memory.
	 */
	private static class MyHandler extends Handler {
		
		WeakReference<ActivityIndexActivity> reference;
		
		public MyHandler(ActivityIndexActivity activity) {
			this.reference = new WeakReference<ActivityIndexActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActivityIndexActivity activity = reference.get();
			switch (msg.what) {
			case R.id.VIEW_TWEETS_REFRESH_TOP:
				activity.rlv_activity_main.setSelection(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private void startNextActivity(int position) {
		if (mList.get(position) != null) {
			Intent intent = new Intent(this, ActivityDetailsActivity.class);
			intent.putExtra("activity_bean", mList.get(position));
			startActivity(intent);
		}
	}
	
	/**
	 * The adapter reports clicks by data index, without the header offset, and they open the same
	 * details screen as row clicks.
	 */
	private ActivityListAdapter.ActivityListAdapterCallBack mListBack = new ActivityListAdapter.ActivityListAdapterCallBack() {

		@Override
		public void viewPagerClick(int position) {
			startNextActivity(position);
		}
	};
}
