/*
 * Main class activeness screen: it loads the user's classes from ActivenessApiImpl into a
 * pull-to-refresh list and links to the rules and rank history screens. A refresh scrolls to the
 * top through the handler, then runs a background task whose result replaces classList in place.
 * Supporting a class runs a second task and, when it succeeds, starts a new refresh after 500 ms.
 * Each task field keeps the last task so a new request can cancel one that is still running.
 */
package cn.com.belterix.classcenter.active;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.classcenter.api.ActivenessApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivenessMainView extends BaseActivity {
	private ActivenessApiImpl api = new ActivenessApiImpl();
	private IXListView rankLv;
	private View emptyView;
	private Button  ruleButton;
	private Button rankButton;
	private ActivenessClassListAdapter classActivenessAdapter;
	/**
	 * Kept so a new refresh can cancel one that is still running instead of letting two overlap.
	 */
	private BaseTask<Void, ActivenessMyClassesResult> loadSupportClassTask;
	private BaseTask<Void, ActivenessClassItem> powerSupportTask;
	/**
	 * Shared with the adapter by reference; results are copied into this exact list.
	 */
	private List<ActivenessClassItem> classList = new ArrayList<ActivenessClassItem>();
	/**
	 * Holds the activity only weakly, so pending messages do not keep a finished screen in memory.
	 */
	private MyHandler handler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_main);
		initHeader();
		initView();
	}
	
	private void initView() {
		rankLv = (IXListView) findViewById(R.id.myclass_list);
		emptyView = findViewById(R.id.empty_view);
		ruleButton = (Button) findViewById(R.id.rule_detail_bt);
		rankButton = (Button) findViewById(R.id.activiness_list_bt);
		ruleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivenessMainView.this, ActivenessActivityRulesView.class);
				startActivity(intent);
			}
		});
		rankButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ActivenessMainView.this, ActivenessRankHistoryView.class);
				startActivity(intent);
			}
		});
		// Made new right before the adapter is built, so the adapter and refreshClassList use the
		// same instance.
		classList = new ArrayList<ActivenessClassItem>();
		classActivenessAdapter = new ActivenessClassListAdapter(this, classList);
		rankLv.setPullRefreshEnable(new IXListViewRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Queued rather than called directly, so the jump to the top runs on a later turn
				// of the main loop.
				handler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
				refreshClassList();
			}
		});
		rankLv.setAdapter(classActivenessAdapter);
		// Both the first load and the reload after a support go through startRefresh;
		// refreshClassList is not called directly.
		rankLv.startRefresh();
		classActivenessAdapter.setButtonItemClickListener(new ActivenessClassListAdapter.ButtonItemClickListener() {
			@Override
			public void onSupportButtonClick(long itemId) {
				powerSupport(itemId);
			}
		});
	}
	
	private void initHeader() {
		((TextView) findViewById(R.id.header_title)).setText(R.string.class_activeness);
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued scroll message and the delayed reload posted after a support, so
		// neither runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void refreshClassList() {
		// cancel(true) may interrupt the running request; the new task then replaces the field.
		if (loadSupportClassTask != null && loadSupportClassTask.getStatus() == AsyncTask.Status.RUNNING)
			loadSupportClassTask.cancel(true);
		loadSupportClassTask = new BaseTask<Void, ActivenessMyClassesResult>() {

			@Override
			protected ActivenessMyClassesResult doInBackground(Void... params) {
				// On an exception the error is published as progress, and this empty result is
				// still returned.
				ActivenessMyClassesResult data = new ActivenessMyClassesResult();
				try {
					data = api.getMyClassActvnsInfo();
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadSupportClassTask.setTaskListener(new BaseTask.TaskListener<ActivenessMyClassesResult>() {

			@Override
			public void onSuccess(ActivenessMyClassesResult result) {
				rankLv.stopRefresh();
				rankLv.stopLoadMore();
				// A server-side failure hides the list, shows the empty view and toasts the
				// server's message.
				if (!result.isSuccess()) {
					updateEmptyStatus(true);
					FoxToast.showException(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
					return ;
				}
				// A null or empty class list leaves the old rows and the current visibility as
				// they were.
				if (!CollectionUtils.isEmpty(result.getSupportInfo())) {
					updateEmptyStatus(false);
					classList.clear();
					classList.addAll(result.getSupportInfo());
					classActivenessAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				rankLv.stopRefresh();
				rankLv.stopLoadMore();
				// A network failure only stops the loading indicators and toasts; the list keeps
				// its old data.
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadSupportClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void powerSupport(final long classId) {
		if (powerSupportTask != null && powerSupportTask.getStatus() == AsyncTask.Status.RUNNING)
			powerSupportTask.cancel(true);
		// The returned item is not used; the list is reloaded from the server instead.
		powerSupportTask = new BaseTask<Void, ActivenessClassItem>() {
			@Override
			protected ActivenessClassItem doInBackground(Void... params) {
				ActivenessClassItem data = new ActivenessClassItem();
				try {
					data = api.powerClassActvns(String.valueOf(classId));
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		powerSupportTask.setTaskListener(new BaseTask.TaskListener<ActivenessClassItem>() {

			@Override
			public void onSuccess(ActivenessClassItem result) {
				// Waits 500 ms before reloading, and posts through the handler so onDestroy can
				// cancel it.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rankLv.startRefresh();
					}
				}, 500);
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		powerSupportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Shows either the list or the empty view, never both at once.
	 */
	private void updateEmptyStatus(boolean empty) {
		if(empty) {
			rankLv.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			rankLv.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private static class MyHandler extends Handler {
		WeakReference<ActivenessMainView> reference;
		
		public MyHandler(ActivenessMainView ref) {
			reference = new WeakReference<ActivenessMainView>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivenessMainView act = reference.get();
			switch (msg.what) {
			// Scrolls the list back to the first row when a pull refresh begins.
			case R.id.VIEW_TWEETS_REFRESH_TOP:
				act.rankLv.setSelection(0);
				break;
			}
		}
	}
	
	
}
