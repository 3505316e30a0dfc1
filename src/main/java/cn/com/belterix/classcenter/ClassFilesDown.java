/*
 * Screen that lists remote jobs for one mode id in two lists, ongoing and completed, and shows
 * only one of them at a time. A radio group in the header sets upDateType and calls
 * updateListView, which refills the shared jobs list from the adapter or the remote manager and
 * hands it to the visible adapter. While the screen is resumed, a remote observer posts a
 * coalesced refresh to the handler and a connectivity receiver is registered. Both are removed in
 * onPause. The header's text button removes all completed jobs for the mode.
 */
package cn.com.belterix.classcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.LoadCompleteFileAdapter;
import cn.com.belterix.clover.adapter.LoadFileAdapter;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassFilesDown extends BaseActivity{
	
	/**
	 * These fields are filled by the generated binder; onCreate uses the two lists right after
	 * setContentView, so they must be bound by then.
	 */
	@Bind(R.id.files_loading_listview)
	ListView loadingListview;
	
	@Bind(R.id.files_completed_listview)
	ListView completedListview;
	
	@Bind(R.id.widget_header_back)
	ImageView back;
	
	@Bind(R.id.widget_header_plus)
	RotateImageView clearButton;
	
	private LoadFileAdapter mLoadingAdapter;
	private LoadCompleteFileAdapter mCompletedAdapter;
	
	private AppContext app;
	private Handler mHandler;
	private HeaderView headerView;
	
	private RemoteManager remoteManager;
	/**
	 * 0 selects the ongoing list and 1 the completed list; other values make updateListView do
	 * nothing.
	 */
	private int upDateType = 0;
	int modeId;
	/**
	 * One buffer shared by both adapters; every refresh clears and refills it before passing it
	 * on.
	 */
	private List<RemoteJob> jobs = new ArrayList<RemoteJob>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_files_down);
		
		mHandler = new Handler();
		app = AppContext.getInstance();
		initHeaderView(savedInstanceState);
		
		// Defaults to 0 when the intent carries no extra; this id scopes both the queued and the
		// completed queries.
		modeId = getIntent().getIntExtra("modeId", 0);
		remoteManager = app.getRemoteManager();
		mLoadingAdapter = new LoadFileAdapter(this, modeId);
		mCompletedAdapter = new LoadCompleteFileAdapter(this);
		
		loadingListview.setAdapter(mLoadingAdapter);
		completedListview.setAdapter(mCompletedAdapter);
		// upDateType is still 0 here, so the first fill shows the ongoing list.
		updateListView();
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.TWEET_PUBLIC_WEIKE);
		headerView.onCreate(savedInstanceState);
		
		TextView clearText = headerView.getOperateTextView();
		clearText.setText(R.string.classfile_clear);
		
		// The same listener clears completed jobs; the radio handler shows this text only on the
		// completed tab.
		clearText.setOnClickListener(clickListener);
		
		RadioGroup headerGroup = headerView.getStudyRadioGroup();
		headerGroup.setVisibility(View.VISIBLE);
		headerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// For example, checking rb_course sets upDateType to 1, shows the clear text and
				// refreshes into the completed list.
				switch (checkedId) {
				case R.id.rb_homework:
					headerView.getOperateTextView().setVisibility(View.GONE);
					upDateType = 0;
					updateListView();
					break;
				case R.id.rb_course:
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
					upDateType = 1;
					updateListView();
					break;
				default:
					break;
				}
			}
		});
		RadioButton left = (RadioButton)headerGroup.findViewById(R.id.rb_homework);
		RadioButton right = (RadioButton)headerGroup.findViewById(R.id.rb_course);
		left.setText(getString(R.string.classfile_ongoing));
		right.setText(getString(R.string.classfile_over));
	}

	/**
	 * Swaps list visibility for the current tab, then replaces the shared buffer's contents with
	 * that tab's jobs.
	 */
	protected void updateListView() {
		switch (upDateType) {
		case 0:
			completedListview.setVisibility(View.GONE);
			loadingListview.setVisibility(View.VISIBLE);
			jobs.clear();
			jobs.addAll(mLoadingAdapter.getQueuedJobs(modeId));
			mLoadingAdapter.setList(jobs);
			break;
		case 1:
			completedListview.setVisibility(View.VISIBLE);
			loadingListview.setVisibility(View.GONE);
			jobs.clear();
			jobs.addAll(remoteManager.getCompletedRemotes(modeId));
			// Reverses the order returned by the manager, so the job it returns last is shown
			// first.
			Collections.reverse(jobs);
			mCompletedAdapter.setList(jobs);
			break;
		default:
			break;
		}
	}
	
	private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
        	updateListView();
        }
    };
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no active network, hence the null
			// check before isConnected.
			if(activeNetInfo != null && activeNetInfo.isConnected()) {
				reDownLoad();
			}
		}
	};
    
    private RemotoObserver observer = new RemotoObserver() {
		@Override
		public void onRemoteStatusChanged(RemoteManager manager,
				OperatingStatus type) {
			// A null status leaves the adapter's last status in place; the list is still
			// refreshed.
			if(type!=null) {
				mLoadingAdapter.setType(type);
			}
			// Removing before posting coalesces bursts: three status changes before the handler
			// runs leave one pending refresh, not three.
			mHandler.removeCallbacks(updateTimeTask);
			mHandler.post(updateTimeTask);
		}
	};
	
	private void reDownLoad() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the screen only follows status and
		// connectivity changes while it is in the foreground.
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(observer);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(observer);
		unregisterReceiver(broadcastReceiver);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List<RemoteJob> list = AppContext.getInstance().getRemoteManager().getCompletedRemotes(modeId);
			// An empty or null result skips the removal call; otherwise the whole list is removed
			// as one array.
			if (!CollectionUtils.isEmpty(list)) {
				remoteManager.getRemoteProvider().removeRemotes(list.toArray(new RemoteJob[list.size()]));
			}
		}
	};

}
