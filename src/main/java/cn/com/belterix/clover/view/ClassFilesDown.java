/*
 * Shows the remote jobs for one mode in two tabs, ongoing and completed, that share a header
 * toggle and a single backing list. The toggle sets upDateType and calls updateListView, which
 * refills the shared jobs list from the loading adapter or the remote manager and shows only the
 * matching ListView. While the activity is resumed, a remote observer schedules refreshes on the
 * main-thread handler, and a connectivity receiver reacts when a network becomes connected. The
 * header's clear action removes the completed jobs for the current mode through the remote
 * provider.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.LoadCompleteFileAdapter;
import cn.com.belterix.clover.adapter.LoadFileAdapter;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassFilesDown extends FoxIocActivity{

	@ViewInject(id = R.id.widget_header_back)// 返回按钮
	private ImageView back;
	@ViewInject(id = R.id.widget_header_plus)
	private Button clearButton;

	@ViewInject(id = R.id.files_loading_listview)
	private ListView loadingListview;
	@ViewInject(id = R.id.files_completed_listview)
	private ListView completedListview;
	private RemoteManager remoteManager;
	
	private AppContext app;
	private List<RemoteJob> jobs= new ArrayList<RemoteJob>();
	private  LoadFileAdapter mLoadingAdapter;
	private LoadCompleteFileAdapter mCompletedAdapter;
	
	private HeaderView headerView;
	/**
	 * Selects the visible tab: 0 is the ongoing list and 1 is the completed list. updateListView
	 * ignores any other value and leaves both views as they are.
	 */
	private int upDateType = 0;
	private Handler mHandler;
	/**
	 * Taken from the "modeId" intent extra, or 0 when the extra is absent. Both lists and the
	 * clear action are filtered by it.
	 */
	int modeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_files_down);
		mHandler = new Handler();
		app = AppContext.getInstance();
		initHeaderView(savedInstanceState);
		// Must be read before the adapters are built, because LoadFileAdapter receives modeId in
		// its constructor.
		modeId = getIntent().getIntExtra("modeId", 0);
		remoteManager = app.getRemoteManager();
		mLoadingAdapter = new LoadFileAdapter(this, modeId);
		mCompletedAdapter = new LoadCompleteFileAdapter(this);
		loadingListview.setAdapter(mLoadingAdapter);
		completedListview.setAdapter(mCompletedAdapter);
		// upDateType is still 0 here, so the ongoing tab is filled and shown first.
		updateListView();
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this, ViewType.TWEET_PUBLIC_WEIKE);
        headerView.onCreate(savedInstanceState);
        headerView.getTitleConversion().setVisibility(View.VISIBLE);
        headerView.setConversionVisible();
        headerView.getOperateTextView().setText(R.string.classfile_clear);
        headerView.getConversionLeftTextView().setText(getString(R.string.classfile_ongoing));
        headerView.getConversionRightTextView().setText(getString(R.string.classfile_over));
        // The operate text acts as the clear button. It is hidden when the ongoing tab is chosen
        // and shown when the completed tab is chosen.
        headerView.getOperateTextView().setOnClickListener(clickListener);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			
			@Override
			public boolean onClick(View view) {
				switch (view.getId()) {
				case R.id.widget_header_conversion_chat:
					upDateType = 0;
					headerView.getOperateTextView().setVisibility(View.GONE);
					headerView.selectConversionChat();
					updateListView();
					break;

				case R.id.widget_header_conversion_contacts:
					upDateType = 1;
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
					headerView.selectConversionContacts();
					updateListView();
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	protected void updateListView() {
		switch (upDateType) {
		case 0:
			completedListview.setVisibility(View.GONE);
			loadingListview.setVisibility(View.VISIBLE);
			// The same jobs instance is cleared and refilled on every refresh and is handed to
			// whichever adapter is visible.
			jobs.clear();
			jobs.addAll(mLoadingAdapter.getQueuedJobs(modeId));
			mLoadingAdapter.setList(jobs);
			break;
		case 1:
			completedListview.setVisibility(View.VISIBLE);
			loadingListview.setVisibility(View.GONE);
			jobs.clear();
			jobs.addAll(remoteManager.getCompletedRemotes(modeId));
			// Reverses the manager's order before display, so a returned [A, B, C] is shown as C,
			// B, A.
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
	
	/**
	 * Runs for each CONNECTIVITY_ACTION broadcast, but acts only when an active network exists and
	 * reports connected. getActiveNetworkInfo returns null when there is no network.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			//获取联网状态的NetworkInfo对象  
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				reDownLoad();
			}
		}
	};


	
	private RemotoObserver observer = new RemotoObserver() {
		public void onRemoteStatusChanged(RemoteManager mgr,
				OperatingStatus status) {
			// A null status leaves the adapter's previous type in place, but the list is still
			// refreshed.
			if (status != null) {
				mLoadingAdapter.setType(status);
			}
			// The Handler was created in onCreate on the main thread, so updateListView runs on
			// the UI thread. Removing the pending task before posting collapses several status
			// changes that arrive before it runs into one refresh.
			mHandler.removeCallbacks(updateTimeTask);
			mHandler.post(updateTimeTask);
			
		}
	};
	
	private View.OnClickListener clickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the completed jobs for this mode fresh from the manager rather than from the
			// shared jobs list. Nothing here refreshes the view directly.
			List<RemoteJob> completedRemotes = AppContext.getInstance()
					.getRemoteManager().getCompletedRemotes(modeId);
			if (!CollectionUtils.isEmpty(completedRemotes)) {
				remoteManager.getRemoteProvider().removeRemotes(
						completedRemotes
								.toArray(new RemoteJob[completedRemotes.size()]));
			}
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause, so the observer and the receiver are active only while the activity
		// is resumed. unregisterReceiver throws IllegalArgumentException if it is called without a
		// matching registration.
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
	
	private void reDownLoad() {
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

}
