/*
 * Hosts the online-disk screen, where a bottom tab bar swaps four fragments in one container and
 * an edit-mode action bar forwards button taps to the fragment that the current page type names.
 * onCreate binds the views, registers a transfer observer, reads the launch flags and shows either
 * the received-share or the my-files fragment. Later tab taps go through switchContent, which
 * hides the shown fragment and adds or shows the chosen one. Fragments call showEditModel and
 * cancelEditModel to toggle the two bars, and the curPageType set there decides which fragment
 * each action reaches. Queue-size changes reported by the remote manager reach the counter view
 * through a handler, and the observer is removed in onDestroy.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskMyFilesFragment;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskReceiveShareFragment;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskRecyclerFragment;
import cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskTransFragment;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;

import java.lang.ref.WeakReference;

public class OnlinediskIndexActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key read in onCreate. When it is true, initViews hides the tab bar and attaches no
	 * click listeners.
	 */
	public static final String KEY_CHOICE_MODE = "choice_mode";
	public static final int PAGE_TYPE_MY_FILES = 0;// 我的文件
	public static final int PAGE_TYPE_RECEIVE = 1;// 接收的文件
	public static final int PAGE_TYPE_SHARE = 2;// 分享的文件
	public static final int PAGE_TYPE_RECYCLER = 4;// 回收站
	/**
	 * Matched against 0, 1, 2 and 4 by showEditModel, onClick and cancelEditModel. It starts at 0,
	 * so the My Files page is assumed until showEditModel sets a type.
	 */
	private int curPageType;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	@Bind(R.id.ll_container)
	LinearLayout llContainer;
	@Bind(R.id.ll_footer_my_files)
	LinearLayout llFooterMyFiles;// 默认选中
	@Bind(R.id.ll_footer_share_record)
	LinearLayout llFooterShare;// 接收
	@Bind(R.id.ll_footer_trans_progress)
	RelativeLayout llFooterTransProgress;// 传输
	@Bind(R.id.ll_footer_recycler)
	LinearLayout llFooterRecycler;// 回收站
	@Bind(R.id.tab_bottom)
	LinearLayout tabBottom;

	@Bind(R.id.ll_bottom)
	LinearLayout llBottom;
	@Bind(R.id.tv_download)
	TextView tvDownload;
	@Bind(R.id.tv_share)
	TextView tvShare;
	@Bind(R.id.tv_move)
	TextView tvMove;
	@Bind(R.id.tv_delete)
	TextView tvDelete;
	@Bind(R.id.tv_resave)
	TextView tvResave;
	@Bind(R.id.tv_restore)
	TextView tvRestore;
	@Bind(R.id.tv_clearall)
	TextView tvClearAll;
	@Bind(R.id.tv_share_cancel)
	TextView tvShareCancel;
	@Bind(R.id.tv_updown_size)
	TextView tv_updown_size;
	private Activity ctx;
	private boolean isCloud;
	private boolean isChoiceMode;
	private boolean receive_file = false;

	/**
	 * The fragment currently shown. switchContent hides it and onKeyDown forwards keys to it, so
	 * onCreate must set it before either runs.
	 */
	private BaseFragment mContent;
	/**
	 * Each tab's fragment is created on its first tap and then reused, so its state survives tab
	 * switches.
	 */
	private BaseFragment allFilesFragment;
	private BaseFragment transFragment;
	private BaseFragment shareRecordFragment;
	private BaseFragment recyclerFragment;
	private static final int UP_DOWN_FILE_TIPS = 1101;
	private static final int UP_DOWN_FILE_TIP_FINISHED = 1102;
	private static final int UP_DOWN_FILE_TIP_ERROR = 1103;
	private static final int UP_DOWN_FILE_TIP_CANCEL = 1104;

	/**
	 * Built while the activity is constructed, so it uses the looper of that thread and size
	 * messages are handled there.
	 */
	private Handler mHandler = new MHandler(OnlinediskIndexActivity.this);

	/**
	 * Holds the activity through a weak reference so that queued messages do not keep it alive.
	 * Once the activity is collected, messages are dropped.
	 */
	private static class MHandler extends Handler {
		WeakReference<OnlinediskIndexActivity> ref;

		public MHandler(OnlinediskIndexActivity activity) {
			ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OnlinediskIndexActivity activity = ref.get();
			if(activity != null) {
				// Only the queue-size message is acted on; any other what value falls through
				// unhandled.
				switch (msg.what) {
					case UP_DOWN_FILE_TIPS:
						// obj carries the boxed Integer count that the observer put there.
						int size = (Integer) msg.obj;
						activity.updateSize(size);
						break;
				}
			}
		}
	}

	// 展示任务
	private RemotoObserver observer = new RemotoObserver() {

		// Runs on each status change and sends the current queue size for updateSize. For example,
		// three queued remotes become a message whose obj is 3.
		@Override
		public void onRemoteStatusChanged(RemoteManager remote, OperatingStatus type) {
			Message message = mHandler.obtainMessage();
			message.what = UP_DOWN_FILE_TIPS;
			message.obj = remote.getQueuedRemotes(14).size();
			mHandler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinedisk_index);
		ButterKnife.bind(this);
		ctx = this;
		// Registered before the first fragment is shown. The matching deregistration is in
		// onDestroy.
		AppContext.getInstance().getRemoteManager().registerRemoteObserver(observer);

		Bundle bundle = getIntent().getExtras();
		// Without extras, all three flags keep their false defaults, so My Files is shown with the
		// tab bar.
		if(null != bundle) {
			isCloud = bundle.getBoolean("isCloud", false);
			receive_file = bundle.getBoolean("receive_file", false);
			isChoiceMode = bundle.getBoolean(KEY_CHOICE_MODE);
		}
		fragmentManager = getSupportFragmentManager();
		// Must come after ButterKnife.bind, because initViews touches the bound views, and after
		// the flags are read, because it checks isChoiceMode.
		initViews();

		// The first fragment is installed with replace and receives only isCloud in its arguments.
		// Fragments created later from tab taps receive all of the intent extras instead.
		if(receive_file){
			transaction = fragmentManager.beginTransaction();
			shareRecordFragment = new OnlinediskReceiveShareFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("isCloud", isCloud);

			shareRecordFragment.setArguments(bundle2);
			transaction.replace(R.id.ll_container, shareRecordFragment);
			mContent = shareRecordFragment;
			transaction.commit();
			llFooterShare.setSelected(true);
		}else{
			transaction = fragmentManager.beginTransaction();
			allFilesFragment = new OnlinediskMyFilesFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("isCloud", isCloud);
			allFilesFragment.setArguments(bundle2);

			transaction.replace(R.id.ll_container, allFilesFragment);
			mContent = allFilesFragment;
			transaction.commit();
			llFooterMyFiles.setSelected(true);
		}
	}

	/**
	 * In choice mode no listener is set, so neither the tabs nor the action buttons reach onClick.
	 */
	private void initViews() {
		if(isChoiceMode) {
			tabBottom.setVisibility(View.GONE);
		} else {
			llFooterMyFiles.setOnClickListener(this);
			llFooterShare.setOnClickListener(this);
			llFooterTransProgress.setOnClickListener(this);
			llFooterRecycler.setOnClickListener(this);
			tvDownload.setOnClickListener(this);
			tvDelete.setOnClickListener(this);
			tvMove.setOnClickListener(this);
			tvShare.setOnClickListener(this);
			tvResave.setOnClickListener(this);
			tvRestore.setOnClickListener(this);
			tvClearAll.setOnClickListener(this);
			tvShareCancel.setOnClickListener(this);
		}
	}

	/**
	 * Tab ids clear every tab highlight, create the fragment on first use, switch to it and
	 * highlight that tab. Action ids forward to a fragment chosen either by curPageType or by the
	 * button itself.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_footer_my_files:
				resetFragment();
				if (allFilesFragment == null) {
					allFilesFragment = new OnlinediskMyFilesFragment();
					allFilesFragment.setArguments(getIntent().getExtras());
				}
				switchContent(allFilesFragment);
				llFooterMyFiles.setSelected(true);
				break;
			case R.id.ll_footer_share_record:
				resetFragment();
				if (shareRecordFragment == null) {
					shareRecordFragment = new OnlinediskReceiveShareFragment();
					shareRecordFragment.setArguments(getIntent().getExtras());
				}
				switchContent(shareRecordFragment);
				llFooterShare.setSelected(true);
				break;
			case R.id.ll_footer_trans_progress:
				resetFragment();
				if (transFragment == null) {
					transFragment = new OnlinediskTransFragment();
					transFragment.setArguments(getIntent().getExtras());
				}
				switchContent(transFragment);
				llFooterTransProgress.setSelected(true);
				break;
			case R.id.ll_footer_recycler:
				resetFragment();
				if (recyclerFragment == null) {
					recyclerFragment = new OnlinediskRecyclerFragment();
					recyclerFragment.setArguments(getIntent().getExtras());
				}
				switchContent(recyclerFragment);
				llFooterRecycler.setSelected(true);
				break;

			case R.id.tv_download:// 下载
				// The received and shared page types both use the share-record fragment's
				// download.
				if (curPageType == PAGE_TYPE_MY_FILES) {
					((OnlinediskMyFilesFragment) allFilesFragment).doDownload();
				} else if (curPageType == PAGE_TYPE_RECEIVE) {
					((OnlinediskReceiveShareFragment) shareRecordFragment).doDownload();
				} else if (curPageType == PAGE_TYPE_SHARE) {
					((OnlinediskReceiveShareFragment) shareRecordFragment).doDownload();
				}
				break;
			case R.id.tv_delete:// 删除
				// On the recycler page, delete maps to doRemove. The shared page type has no
				// branch here, so nothing is called for it.
				if (curPageType == PAGE_TYPE_MY_FILES) {
					((OnlinediskMyFilesFragment) allFilesFragment).doDelete();
				} else if (curPageType == PAGE_TYPE_RECEIVE) {
					((OnlinediskReceiveShareFragment) shareRecordFragment).doDelete();
				} else if (curPageType == PAGE_TYPE_RECYCLER) {
					((OnlinediskRecyclerFragment) recyclerFragment).doRemove();
				}
				break;
			// Share, resave, restore, share-cancel and clear-all each go to one fixed fragment
			// whatever curPageType holds. showEditModel shows each of these buttons only for the
			// page type that owns that fragment.
			case R.id.tv_share:// 分享
				((OnlinediskMyFilesFragment) allFilesFragment).doShare();
				break;
			case R.id.tv_resave:// 存入
				((OnlinediskReceiveShareFragment) shareRecordFragment).doResave();
				break;
			case R.id.tv_restore:// 还原
				((OnlinediskRecyclerFragment) recyclerFragment).doRecover();
				break;
			case R.id.tv_share_cancel:// 分享取消
				((OnlinediskReceiveShareFragment) shareRecordFragment).doShareCancel();
				break;
			case R.id.tv_clearall:// 清空
				((OnlinediskRecyclerFragment) recyclerFragment).doClearRecycler();
				break;
		}
	}

	/**
	 * Clears the selected state on all four tabs, so only the tab set after switchContent stays
	 * highlighted.
	 */
	private void resetFragment() {
		llFooterRecycler.setSelected(false);
		llFooterTransProgress.setSelected(false);
		llFooterShare.setSelected(false);
		llFooterMyFiles.setSelected(false);
	}

	/**
	 * 切换Fragment
	 * 
	 */
	public void switchContent(BaseFragment to) {
		// Tapping the tab that is already shown does nothing. Otherwise the shown fragment is
		// hidden rather than removed, so its views and state remain; the target is added on its
		// first display and only shown afterwards.
		if (mContent != to) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (!to.isAdded()) {
				transaction.hide(mContent).add(R.id.ll_container, to).commit();
			} else {
				transaction.hide(mContent).show(to).commit();
			}
			mContent = to;
		}
	}

	/**
	 * Example: PAGE_TYPE_SHARE (2) hides the tab bar, shows the action bar, resets all eight
	 * buttons to gone and then shows only download and share-cancel. A type that matches no case
	 * leaves every button hidden.
	 */
	public void showEditModel(int pageType) {
		curPageType = pageType;
		tabBottom.setVisibility(View.GONE);
		llBottom.setVisibility(View.VISIBLE);
		recetBottomOperate();
		switch (pageType) {
			case PAGE_TYPE_MY_FILES:
				tvDownload.setVisibility(View.VISIBLE);
				tvDelete.setVisibility(View.VISIBLE);
				tvShare.setVisibility(View.VISIBLE);
				break;
			case PAGE_TYPE_RECEIVE:
				tvDownload.setVisibility(View.VISIBLE);
				tvResave.setVisibility(View.VISIBLE);
				tvDelete.setVisibility(View.VISIBLE);
				break;
			case PAGE_TYPE_SHARE:
				tvDownload.setVisibility(View.VISIBLE);
				tvShareCancel.setVisibility(View.VISIBLE);
				break;
			case PAGE_TYPE_RECYCLER:
				tvDelete.setVisibility(View.VISIBLE);
				tvRestore.setVisibility(View.VISIBLE);
				tvClearAll.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 设置更新Size
	 *
	 * @param size,从handler获取
	 */
	private void updateSize(int size) {
		// Example: a size of 3 shows the text 3 and makes the counter visible. A size of 0 sets
		// the text 0 but hides the counter.
		tv_updown_size.setText(String.valueOf(size));
		Log.d("diskdebug", "现在是------------------------------" + size);

		if(size > 0){
			tv_updown_size.setVisibility(View.VISIBLE);
		}else
			tv_updown_size.setVisibility(View.GONE);
	}

	/**
	 * Restores the tab bar and hides the action bar. Only the received and shared page types also
	 * cancel edit mode in their fragment here.
	 */
	public void cancelEditModel() {
		tabBottom.setVisibility(View.VISIBLE);
		llBottom.setVisibility(View.GONE);
		if (curPageType == PAGE_TYPE_RECEIVE || curPageType == PAGE_TYPE_SHARE) {
			((OnlinediskReceiveShareFragment) shareRecordFragment).cancelEditModel();
		}
	}

	/**
	 * Hides both bars, leaving neither tabs nor actions on screen until showEditModel or
	 * cancelEditModel runs.
	 */
	public void dismissBottom() {
		tabBottom.setVisibility(View.GONE);
		llBottom.setVisibility(View.GONE);
	}

	/**
	 * Passes the selected and total counts to the share-record fragment's title, so that fragment
	 * must already have been created.
	 */
	public void upDateShareRecordPageHeader(int count, int totalCount) {
		((OnlinediskReceiveShareFragment) shareRecordFragment).updateTitleBySelect(count, totalCount);
	}

	/**
	 * Hides all eight action buttons. showEditModel calls it first so that buttons from a previous
	 * page type do not stay visible.
	 */
	private void recetBottomOperate() {
		tvDownload.setVisibility(View.GONE);
		tvDelete.setVisibility(View.GONE);
		tvMove.setVisibility(View.GONE);
		tvShare.setVisibility(View.GONE);
		tvResave.setVisibility(View.GONE);
		tvRestore.setVisibility(View.GONE);
		tvClearAll.setVisibility(View.GONE);
		tvShareCancel.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops queue-size callbacks, pairing with the registration in onCreate.
		AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(observer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The shown fragment sees the key first. The default activity handling, such as back, runs
		// only when the fragment returns false.
		return mContent.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
