/*
 * Shows the online disk's transfer list with two tabs, one for upload jobs and one for download
 * jobs. Each tab has an in-progress section built from the adapter's queue and a finished section
 * built from the remote manager's completed jobs. onCreateView builds both adapters, picks the
 * starting tab and does the first fill. After that, tab clicks and the remote observer refill the
 * list through updateListView, which reads upDateType to choose the tab. The observer and a
 * connectivity receiver are registered in onResume and removed in onPause, so updates arrive only
 * while the fragment is resumed. Each adapter's clear action deletes finished jobs of its own
 * direction.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.onlinedisk.bean.OnlinediskTransListResult;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskTransAdapter;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseFragment;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class OnlinediskTransFragment extends BaseFragment{

	/**
	 * The generated view binder assigns these fields, so they must stay non-private and their ids
	 * must match the layout.
	 */
	@Bind(R.id.header_back) 			RotateImageView headerBack;
	@Bind(R.id.header_operate)			TextView headerOperate;
	@Bind(R.id.header_title)			TextView headerTitle;
	
	@Bind(R.id.tv_upload_list)			TextView tvUpload;
	@Bind(R.id.tv_download_list)		TextView tvDownload;
	
	@Bind(R.id.lv_upload)				ListView lvUpload;
	@Bind(R.id.lv_download)				ListView lvDownload;
	@Bind(R.id.empty_view)				RelativeLayout empty_view;
	
	/**
	 * Mode passed to both adapters and used for every queued and completed job query.
	 */
	int modeId;
	
	/**
	 * Scratch lists rebuilt on every updateListView call: in-progress entries, finished entries,
	 * and their concatenation handed to the visible adapter.
	 */
	private List<OnlinediskTransListResult> transDoingJobs = new ArrayList<OnlinediskTransListResult>();
	private List<OnlinediskTransListResult> transDoneJobs = new ArrayList<OnlinediskTransListResult>();
	private List<OnlinediskTransListResult> jobs  = new ArrayList<OnlinediskTransListResult>();
	
	private Handler mHandler;
	private AppContext app;
	
	private RemoteManager remoteManager;
	private OnlineDiskTransAdapter mUploadAdapter;
	private OnlineDiskTransAdapter mDownloadAdapter;
	/**
	 * 0 selects the upload tab and 1 the download tab. updateListView reads this value, so set it
	 * before calling that method.
	 */
	private int upDateType = 0;
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onlinedisk_trans_list, null);
		// Handler() binds to the looper of the thread running onCreateView, and it later receives
		// the observer's refresh posts.
		mHandler = new Handler();
		app = AppContext.getInstance();
		initViews();
		// modeId must be set before the adapters are built and before any job query below.
		modeId = 14;
		remoteManager = app.getRemoteManager();
		mUploadAdapter = new OnlineDiskTransAdapter(getActivity(),modeId);
		mDownloadAdapter = new OnlineDiskTransAdapter(getActivity(),modeId);
		lvUpload.setAdapter(mUploadAdapter);
		lvDownload.setAdapter(mDownloadAdapter);
		/*以下代码用于判断默认显示哪个列表（有上传任务时显示上传列表，否则显示下载列表）*/
		List<RemoteJob> jobs_uploading = new ArrayList<RemoteJob>();
		for (int i = 0; i < mUploadAdapter.getQueuedJobs(modeId).size(); i++) {
			if(mUploadAdapter.getQueuedJobs(modeId).get(i).getAction().equals("upload")){
				jobs_uploading.add(mUploadAdapter.getQueuedJobs(modeId).get(i));
			}
		}
		// upDateType is set before updateListView so the first fill matches the selected tab. When
		// no upload is queued, the download tab is shown even if it is empty too.
		if(jobs_uploading.size()>0){
			upDateType = 0;
			tvUpload.setSelected(true);
		}else{
			upDateType = 1;
			tvDownload.setSelected(true);
		}
		updateListView();
		/*清空列表*/
		mUploadAdapter.setListener(new OnlineDiskTransAdapter.ClearListener() {
			@Override
			public void onClear(View view) {
				ArrayList<RemoteJob> list = new ArrayList<RemoteJob>();
				for (int i = 0; i < remoteManager.getCompletedRemotes(modeId).size();i++) {
					if(remoteManager.getCompletedRemotes(modeId).get(i).getAction().equals("upload")){
						RemoteJob remote = remoteManager.getCompletedRemotes(modeId).get(i);
						list.add(remote);
					}
				}
				if (!CollectionUtils.isEmpty(list)) {
					remoteManager.getRemoteProvider().removeRemotes(list.toArray(new RemoteJob[list.size()]));
				}
			}
		});
		// Download clear removes completed downloads under both modeId and 15, the same two
		// sources the download tab lists. Each source gets its own removeRemotes call.
		mDownloadAdapter.setListener(new OnlineDiskTransAdapter.ClearListener() {
			@Override
			public void onClear(View view) {
				ArrayList<RemoteJob> list = new ArrayList<RemoteJob>();
				for (int i = 0; i < remoteManager.getCompletedRemotes(modeId).size();i++) {
					if(remoteManager.getCompletedRemotes(modeId).get(i).getAction().equals("download")){
						RemoteJob remote = remoteManager.getCompletedRemotes(modeId).get(i);
						list.add(remote);
					}
				}
				if (!CollectionUtils.isEmpty(list)) {
					remoteManager.getRemoteProvider().removeRemotes(list.toArray(new RemoteJob[list.size()]));
				}
				ArrayList<RemoteJob> list2 = new ArrayList<RemoteJob>();
				for (int i = 0; i < remoteManager.getCompletedRemotes(15).size();i++) {
					if(remoteManager.getCompletedRemotes(15).get(i).getAction().equals("download")){
						RemoteJob remote = remoteManager.getCompletedRemotes(15).get(i);
						list2.add(remote);
					}
				}
				if (!CollectionUtils.isEmpty(list2)) {
					remoteManager.getRemoteProvider().removeRemotes(list2.toArray(new RemoteJob[list2.size()]));
				}
			}
		});
		return view;
	}

	private void initViews() {
		headerTitle.setText("传输列表");
		// Back closes the hosting activity, not just this fragment.
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		tvUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab click sets the mode, refills the list, then swaps the selected state so
				// only one tab appears active.
				upDateType = 0;
				updateListView();
				tvUpload.setSelected(true);
				tvDownload.setSelected(false);
			}
		});
		tvDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDateType = 1;
				updateListView();
				tvUpload.setSelected(false);
				tvDownload.setSelected(true);
			}
		});
	}
	
	/**
	 * Rebuilds the visible tab's list from the current job state. Example: with 2 queued and 3
	 * completed uploads, the list holds a type-0 entry, two type-1 entries, a type-2 entry, then
	 * three type-3 entries, 7 in all, followed by setCount(2, 3). A section's leading entry
	 * carries no file bean and is added only when that section is non-empty.
	 */
	protected void updateListView(){
		List<RemoteJob> jobs_uploading;
		switch (upDateType) {
		case 0:
			lvDownload.setVisibility(View.GONE);
			lvUpload.setVisibility(View.VISIBLE);
			empty_view.setVisibility(View.GONE);
			// The shared lists are cleared first so entries from the previous fill or the other
			// tab do not carry over.
			transDoingJobs.clear();
			transDoneJobs.clear();
			jobs.clear();
			/* 上传列表 */	
			jobs_uploading = new ArrayList<RemoteJob>();
			for (int i = 0; i < mUploadAdapter.getQueuedJobs(modeId).size(); i++) {
				if(mUploadAdapter.getQueuedJobs(modeId).get(i).getAction().equals("upload")){
					OnlinediskTransListResult bean = new OnlinediskTransListResult();
					bean.setType(1);
					bean.setFileBean(mUploadAdapter.getQueuedJobs(modeId).get(i));
					jobs_uploading.add(mUploadAdapter.getQueuedJobs(modeId).get(i));
					transDoingJobs.add(bean);
				}
			}		
			if(jobs_uploading.size()>0){
				OnlinediskTransListResult doingBean = new OnlinediskTransListResult();
				doingBean.setType(0);
				// The marker is inserted at index 0 after the loop, so it lands ahead of the items
				// already collected.
				transDoingJobs.add(0, doingBean);
			}
			jobs.addAll(transDoingJobs);
			/* 已上传 */
			List<RemoteJob> jobs_uploaded = new ArrayList<RemoteJob>();
			for (int i = 0; i < remoteManager.getCompletedRemotes(modeId).size(); i++) {
				if(remoteManager.getCompletedRemotes(modeId).get(i).getAction().equals("upload")){
					OnlinediskTransListResult bean = new OnlinediskTransListResult();
					bean.setType(3);
					bean.setFileBean(remoteManager.getCompletedRemotes(modeId).get(i));
					jobs_uploaded.add(remoteManager.getCompletedRemotes(modeId).get(i));
					transDoneJobs.add(bean);
				}
			}
			if(jobs_uploaded.size()>0){
				OnlinediskTransListResult doneBean = new OnlinediskTransListResult();
				doneBean.setType(2);
				transDoneJobs.add(0, doneBean);
			}
			jobs.addAll(transDoneJobs);
			mUploadAdapter.setList(jobs);
			mUploadAdapter.setCount(jobs_uploading.size(),jobs_uploaded.size());
			// empty_view was hidden at the top of this case, so it becomes visible only when both
			// counts are zero.
			if(jobs_uploading.size() == 0  && jobs_uploaded.size()== 0){
				empty_view.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			lvDownload.setVisibility(View.VISIBLE);
			lvUpload.setVisibility(View.GONE);
			empty_view.setVisibility(View.GONE);
			transDoingJobs.clear();
			transDoneJobs.clear();
			jobs.clear();
			/* 下载列表 */	
			List<RemoteJob> jobs_downloading = new ArrayList<RemoteJob>();
			for (int i = 0; i < mDownloadAdapter.getQueuedJobs(modeId).size(); i++) {
				if(mDownloadAdapter.getQueuedJobs(modeId).get(i).getAction().equals("download")){
					OnlinediskTransListResult bean = new OnlinediskTransListResult();
					bean.setType(1);
					bean.setFileBean(mDownloadAdapter.getQueuedJobs(modeId).get(i));
					jobs_downloading.add(mDownloadAdapter.getQueuedJobs(modeId).get(i));
					transDoingJobs.add(bean);
				}
			}
			if(jobs_downloading.size()>0){
				OnlinediskTransListResult doingBean = new OnlinediskTransListResult();
				doingBean.setType(0);
				transDoingJobs.add(0, doingBean);
			}
			jobs.addAll(transDoingJobs);
			/* 已下载 */
			List<RemoteJob> jobs_downloaded = new ArrayList<RemoteJob>();
			// Finished downloads are collected from mode 15 first and then from modeId. Mode-15
			// entries therefore appear above the others, and both sources count toward
			// jobs_downloaded.
			for (int i = 0; i < remoteManager.getCompletedRemotes(15).size(); i++) {
				if(remoteManager.getCompletedRemotes(15).get(i).getAction().equals("download")){
					OnlinediskTransListResult bean = new OnlinediskTransListResult();
					bean.setType(3);
					bean.setFileBean(remoteManager.getCompletedRemotes(15).get(i));
					jobs_downloaded.add(remoteManager.getCompletedRemotes(15).get(i));
					transDoneJobs.add(bean);
				}
			}
			for (int i = 0; i < remoteManager.getCompletedRemotes(modeId).size(); i++) {
				if(remoteManager.getCompletedRemotes(modeId).get(i).getAction().equals("download")){
					OnlinediskTransListResult bean = new OnlinediskTransListResult();
					bean.setType(3);
					bean.setFileBean(remoteManager.getCompletedRemotes(modeId).get(i));
					jobs_downloaded.add(remoteManager.getCompletedRemotes(modeId).get(i));
					transDoneJobs.add(bean);
				}
			}
			if(jobs_downloaded.size()>0){
				OnlinediskTransListResult doneBean = new OnlinediskTransListResult();
				doneBean.setType(2);
				transDoneJobs.add(0, doneBean);
			}
			jobs.addAll(transDoneJobs);	
			mDownloadAdapter.setList(jobs);
			mDownloadAdapter.setCount(jobs_downloading.size(),jobs_downloaded.size());
			if(jobs_downloading.size() == 0  && jobs_downloaded.size()== 0){
				empty_view.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Refresh task posted by the observer. Because one instance is shared, removeCallbacks can
	 * drop a pending refresh.
	 */
	private Runnable updateTimeTask = new Runnable() {
		@Override
		public void run() {
			updateListView();
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause. The pair must stay balanced, since
		// unregisterReceiver throws if the receiver is not registered.
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(observer);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(observer);
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getActiveNetworkInfo returns null when no network is active, so the null check must
			// come before isConnected.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				if (activeNetInfo.isConnected()) {
					reDownLoad();
				}
			}
		}
	};

	private RemotoObserver observer = new RemotoObserver() {
		@Override
		public void onRemoteStatusChanged(RemoteManager manager,OperatingStatus type) {
			// Only the upload adapter receives the status. A null status skips that step but still
			// refreshes the list.
			if(type!=null){
				mUploadAdapter.setType(type);
			}
			// Removing any pending refresh before posting collapses a burst of status changes into
			// one updateListView run. That run happens on the handler's thread, whichever thread
			// calls the observer.
			mHandler.removeCallbacks(updateTimeTask);
			mHandler.post(updateTimeTask);
		}
	};
	
	private void reDownLoad() {}
	
}
