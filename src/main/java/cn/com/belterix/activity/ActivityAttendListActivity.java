/*
 * Shows a paged list of the attendees of one activity, fetched from ActivityApiImpl on a
 * background task, twenty rows per page. onCreate reads the activity id, wires the adapter and the
 * RefreshListView listener, then requests page 1. Pull-to-refresh resets mCurrentPage to 1 and
 * load-more increments it, and both then call requestData. The task listener replaces the shared
 * mAttendList on page 1 or appends to it on later pages, and the adapter redraws from that same
 * field. Tapping an avatar opens SignatureActivity for that user.
 */
package cn.com.belterix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.AttendBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityAttendListActivity extends BaseActivity{ 
	
	@Bind(R.id.rlv_attend_list)
	RefreshListView rlv_attend_list;
	@Bind(R.id.layout_no_data)
	LinearLayout layout_no_data;
	
	private Context mContext;
	
	private HeaderView mHeaderView;
	
	private BitmapManager bitmapManager;
	
	private AttendListAdapter mAdapter;
	
	private HttpUtils httpUtils;
	
	private List<AttendBean> mAttendList;
	
	private BaseTask<Void, AttendListBean> requestDataTask;
	
	/**
	 * Both the page size sent to the server and the end-of-data test: a page shorter than this
	 * stops further loading.
	 */
	private int PAGE_LIMIT=20;
	/**
	 * 1-based page that requestData asks for. Callers set it before each request.
	 */
	private int mCurrentPage;
	/**
	 * Stays 0 when the intent has no extras or no long under "ativityId".
	 */
	private long mActivityId;
	
	private ActivityApiImpl api=new ActivityApiImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.attend_list);
		mContext=this;
		
		// Used only to supply the host part of avatar URLs in the adapter.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		
		initHeaderView(savedInstanceState);
		
		Bundle bundle=getIntent().getExtras();
		if(null!=bundle){
			mActivityId=bundle.getLong("ativityId",0);
		}
		
		bitmapManager = AppContext.getInstance().getBitmapManager();
		
		mAttendList = new ArrayList<AttendBean>();
		mAdapter=new AttendListAdapter();
		rlv_attend_list.setAdapter(mAdapter);
		rlv_attend_list.setOnTaskDoingListener(new MyTaskDoingListener());
		
		// Must be set before requestData, because the background task reads this field when it
		// runs.
		mCurrentPage=1;
		requestData();
		
	}
	
	private void initHeaderView(Bundle savedInstanceState){
		mHeaderView = new HeaderView(this, ViewType.ACTIVITY_BRIEF_INTRODUCTION);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.attends));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View btnView) {
				return false;
			}
		});
	}
	
	private void requestData(){
		// A still-running earlier request is cancelled before a new one starts, so two pages are
		// not fetched at the same time.
		if (requestDataTask != null 
	             && requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestDataTask.cancel(true);
	    }
		
		requestDataTask=new BaseTask<Void, AttendListBean>() {
			@Override
			protected AttendListBean doInBackground(Void... p) {
				AttendListBean tempDatas = null;
				try {
					tempDatas = api.requestAttendList(mActivityId, mCurrentPage, PAGE_LIMIT);
				} catch (Exception e) {
					// Any exception is passed on as an HttpConnectException through progress, and
					// the task returns null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		
		requestDataTask.setTaskListener(new BaseTask.TaskListener<AttendListBean>() {
			@Override
			public void onSuccess(AttendListBean result) {
				// The refresh indicator is stopped whatever the outcome.
				rlv_attend_list.refreshingDataComplete();
				if(null!=result&&result.isSuccess()){
					List<AttendBean> list=result.getList();
					if(null!=list&&!list.isEmpty()){
						// Page 1 takes the server's list object itself instead of copying it, so
						// later pages append into that list.
						if(mCurrentPage==1){
							mAttendList=list;
							layout_no_data.setVisibility(View.GONE);
						}else{
							mAttendList.addAll(list);
						}
						
						mAdapter.notifyDataSetChanged();
						rlv_attend_list.loadMoreDataComplete();
						
						// Example: with PAGE_LIMIT 20, a page of 13 rows marks the end. A full
						// page of 20 leaves load-more on, and if nothing follows, the next page
						// comes back empty and takes the branch below.
						if(list.size()<PAGE_LIMIT){
							rlv_attend_list.noMoreDataToBeLoaded();
						}
					}else{
						rlv_attend_list.loadMoreDataComplete();
						rlv_attend_list.noMoreDataToBeLoaded();
						
						if(mCurrentPage==1){
							// The empty view is shown here, and a later refresh that returns
							// data hides it again.
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// A null result, or one not marked successful, is handled like an empty page.
					// Load-more is stopped, and on page 1 the empty view is shown.
					rlv_attend_list.loadMoreDataComplete();
					rlv_attend_list.noMoreDataToBeLoaded();
					
					if(mCurrentPage==1){
						layout_no_data.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				// A failure steps mCurrentPage back, so the next load-more asks for the page that
				// failed again.
				rlv_attend_list.refreshingDataComplete();
				rlv_attend_list.loadMoreDataComplete();
				if(mCurrentPage > 1){
					mCurrentPage --;
				}
				FoxToast.showException(getApplicationContext(),
	                    R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		
		requestDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	private class AttendListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 while the list is null, so the list view shows no rows instead of
			// throwing.
			return mAttendList==null?0:mAttendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change when a refresh reorders rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, so every view below is set again for this
			// position.
			if(null==convertView){
				convertView=View.inflate(ActivityAttendListActivity.this, R.layout.attend_list_item, null);
			}
				
			ImageView iv_attend_item=(ImageView)ViewHolderUtil.get(convertView, R.id.iv_attend_item);
			TextView tv_attend_item_name=(TextView)ViewHolderUtil.get(convertView, R.id.tv_attend_item_name);
			ImageView iv_attend_item_role=(ImageView)ViewHolderUtil.get(convertView, R.id.iv_attend_item_role);
			
			final AttendBean item=mAttendList.get(position);
			final long uid=item.getUid();
			final String name=item.getName();
			String url = Constants.buildAvatarUrl(httpUtils.getHost(),String.valueOf(uid));
			bitmapManager.displayAvatarImage(url, iv_attend_item);
			
			// A new listener is set on each bind so that a click uses this row's uid and name, not
			// those of the row the view last showed.
			iv_attend_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.putExtra("key_user_center_id",String.valueOf(uid));
					intent.putExtra(SignatureActivity.NAME, name);
					intent.setClass(ActivityAttendListActivity.this,SignatureActivity.class);
					startActivity(intent);
				}
			});
			
			tv_attend_item_name.setText(item.getName());
			
			// Only these four exact strings change the icon. Any other value, null included, sets
			// no drawable here.
			String role=item.getRole();
			if("teacher".equals(role)){
				iv_attend_item_role.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_role_teacher));
			}else if("student".equals(role)){
				iv_attend_item_role.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_role_student));
			}else if("parent".equals(role)){
				iv_attend_item_role.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_role_parent));
			}else if("admin".equals(role)){
				iv_attend_item_role.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_role_friend));
			}
			
			return convertView;
		}
		
	}
	
	private class MyTaskDoingListener implements RefreshListView.OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView refreshListView) {
			// Refresh restarts at page 1 and turns load-more back on, after an earlier short page
			// switched it off.
			mCurrentPage = 1;
            rlv_attend_list.setExistMoreData(true);
            requestData();
		}

		@Override
		public void loadMoreData(RefreshListView refreshListView) {
			// Incremented before requestData because the background task reads mCurrentPage when
			// it runs.
			mCurrentPage ++;
			requestData();
		}

		
	}
	
}
