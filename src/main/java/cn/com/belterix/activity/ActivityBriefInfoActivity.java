/*
 * Shows one activity record passed in the launching intent: header, text fields, cover image and
 * attachments are filled from that bean, and the first page of attendees is loaded in a background
 * task into an avatar grid. The screen observes a shared MsgObservable, and a message with what
 * 256 swaps in an edited bean and sets a flag that onResume acts on by re-running initUI. A
 * weak-reference handler is given to the attachment view so it can show or hide the loading window
 * with codes -1000 and -1001. The @Bind fields are filled through the paired ViewBinder, and
 * initUI reads them.
 */
package cn.com.belterix.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.AttendBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.AttachLinearView;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.HeaderView.OnButtonClickListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ActivityBriefInfoActivity extends BaseActivity implements
		OnClickListener, Observer {
	@Bind(R.id.tv_activity_desc_title)
	TextView tv_activity_desc_title;// 活动标题
	@Bind(R.id.iv_activity_desc_details_image)
	ImageView iv_activity_desc_details_image;// 活动详情封面
	@Bind(R.id.tv_activity_desc_name)
	TextView tv_activity_desc_name;// 活动主持人
	@Bind(R.id.tv_activity_desc_time)
	TextView tv_activity_desc_time;// 时间
	@Bind(R.id.tv_activity_desc_loacation)
	TextView tv_activity_desc_loacation;// 地址
	@Bind(R.id.tv_activity_desc_desc)
	TextView tv_activity_desc_desc;// 活动描述
	@Bind(R.id.rl_activity_desc_attends)
	RelativeLayout rl_activity_desc_attends;// 参加
	@Bind(R.id.gv_activity_desc)
	CustomGridView gv_activity_desc;
	@Bind(R.id.tv_activity_desc_attends)
	TextView tv_activity_desc_attends; // 参加人数
	@Bind(R.id.attach_layout)
	LinearLayout attachLayout;
	@Bind(R.id.rl_activity_attach)
	RelativeLayout rlActivityAttach;
	/**
	 * Created lazily on the first show request and reused afterwards.
	 */
	private LoadingWindow mLoading;
	/**
	 * Read from the extras with false as the default; only when true does initUI show the edit
	 * button.
	 */
	private boolean isCreator = false;// 是否由【我】创建
	private TextView tvEdit;// 编辑按钮
	/**
	 * Read from the extra "activity_bean_2" and later replaced by update. initUI, requestHeadList
	 * and onClick read it without a null check, so the extra must be supplied.
	 */
	private ActivityListItemBean mLastActivityBean;
	private HeaderView mHeaderView;
	/**
	 * Replaced wholesale by each successful attendee response; the adapter reads it directly.
	 */
	private List<AttendBean> mAttendList = new ArrayList<AttendBean>();
	private HeadAdapter mHeadAdapter;
	private BitmapManager bitmapManager;
	/**
	 * Kept so that a still-running request can be cancelled before a new one starts.
	 */
	private BaseTask<Void, AttendListBean> requestDataTask;
	/**
	 * Set to 1 in onCreate, so the request asks for page 1 with PAGE_LIMIT 20 entries.
	 */
	private int mCurrentPage; // 当前页
	private int PAGE_LIMIT = 20;
	/**
	 * Set by update and cleared by onResume once the UI has been rebuilt.
	 */
	private boolean isEidted = false;
	AttachLinearView attachLinearView;
	private ActivityApiImpl api = new ActivityApiImpl();
	private AppContext appContext;
	private HttpUtils httpUtils;
	private int attachIconSize;
	private Resources res;
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
	 * codes other than -1000 and -1001 are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<ActivityBriefInfoActivity> reference;

		public MyHandler(ActivityBriefInfoActivity activity) {
			reference = new WeakReference<ActivityBriefInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped.
			ActivityBriefInfoActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case -1000:// 显示加载框
				activity.showLoadingDialog();
				break;
			case -1001:// 隐藏加载框
				activity.hideLoadingDialog();
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brief_activity_desc);

		// Registered here and removed in onDestroy; otherwise the shared observable would keep
		// this activity reachable.
		MsgObservable.getInstance().addObserver(this);
		// httpUtils must be set before initUI, which builds the cover and attachment URLs from its
		// host.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		appContext = AppContext.getInstance();
		res = appContext.getResources();
		attachIconSize = res.getDimensionPixelSize(R.dimen.icon_size_medium);
		// Runs before initUI, which needs tvEdit for the creator check.
		initHeaderView(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mLastActivityBean = (ActivityListItemBean) bundle
					.getSerializable("activity_bean_2");
			isCreator = bundle.getBoolean("isCreator", false);
		}

		// The adapter's getView uses bitmapManager, so it is set before the adapter is attached.
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mHeadAdapter = new HeadAdapter();
		gv_activity_desc.setAdapter(mHeadAdapter);
		rl_activity_desc_attends.setOnClickListener(this);
		iv_activity_desc_details_image.setOnClickListener(this);

		initUI();

		mCurrentPage = 1;
		requestHeadList();
	}

	/**
	 * The button listener returns false in every case; the operate text view is labelled here, but
	 * only initUI makes it visible.
	 */
	private void initHeaderView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,
				ViewType.ACTIVITY_BRIEF_INTRODUCTION);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.activity_brief_introduction));
		mHeaderView.setOnButtonClickListener(new OnButtonClickListener() {

			@Override
			public boolean onClick(View v) {
				return false;
			}
		});
		tvEdit = mHeaderView.getOperateTextView();
		tvEdit.setText(getString(R.string.edit_hint));
	}

	/**
	 * Runs from onCreate and again from onResume after an edit, so each call resets texts,
	 * listeners and the attachment view from the current bean.
	 */
	private void initUI() {

		if (isCreator && tvEdit != null) {
			tvEdit.setVisibility(View.VISIBLE);
			tvEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							ActivityBriefInfoActivity.this,
							ActivityCreateActivity.class);
					intent.putExtra("isEdit", true);
					intent.putExtra("activity_bean", mLastActivityBean);
					startActivity(intent);
				}
			});

		}
		tv_activity_desc_title.setText(mLastActivityBean.getTitle());
		// When both ends are present, the text is start, then the "to" string, then end; for
		// example, "09:00" and "11:00" appear joined by that string. Otherwise DateUtils.getDate()
		// is shown.
		if (mLastActivityBean.getStart() != null
				&& mLastActivityBean.getEnd() != null) {
			tv_activity_desc_time.setText(mLastActivityBean.getStart()
					+ getString(R.string.to) + mLastActivityBean.getEnd());
		} else {
			tv_activity_desc_time.setText(DateUtils.getDate());
		}
		tv_activity_desc_loacation.setText(mLastActivityBean.getLocation());
		tv_activity_desc_attends.setText(String.valueOf(mLastActivityBean
				.getAttends()));// 参加人数
		tv_activity_desc_name.setText(mLastActivityBean.getPublisher()); // 创建者
		tv_activity_desc_desc.setText(mLastActivityBean.getDescription());
		FoxBitmap cover = mLastActivityBean.getCover();
		// The placeholder is used when there is no cover, or when the cover has neither an id nor
		// a resource path; otherwise a thumbnail URL is built from the host.
		if (cover == null) {
			iv_activity_desc_details_image
					.setImageResource(R.drawable.activity_no_picture_thumb);
		} else {
			if (cover.getId() == null && cover.getResPath() == null) {
				iv_activity_desc_details_image
						.setImageResource(R.drawable.activity_no_picture_thumb);
			} else {
				String thumbPictureUrl = Constants.buildThumbPictureUrl(
						httpUtils.getHost(), cover);
				bitmapManager.displayImage(thumbPictureUrl,
						iv_activity_desc_details_image);
			}
		}
		// Copies each AttachmentDTO into a HomeWorkAttachDTO, the form AttachLinearView takes.
		List<AttachmentDTO> lists = mLastActivityBean.getAttachLists();
		ArrayList<HomeWorkAttachDTO> activityAttachLists = new ArrayList<HomeWorkAttachDTO>();
		HomeWorkAttachDTO mHomeWorkAttachDTO = null;
		if (!CollectionUtils.isEmpty(lists)) {
			rlActivityAttach.setVisibility(View.VISIBLE);
			for (int i = 0; i < lists.size(); i++) {
				mHomeWorkAttachDTO = new HomeWorkAttachDTO();
				mHomeWorkAttachDTO.setId(lists.get(i).getId());
				mHomeWorkAttachDTO.setResourceId(lists.get(i).getResModuleId());
				mHomeWorkAttachDTO.setResourceName(lists.get(i).getName());
				mHomeWorkAttachDTO.setTransPath(lists.get(i).getResPath());
				if (!StringUtils.isEmpty(Float.valueOf(lists.get(i).getSize()))) {
					// The cast drops the fraction, so a size of 1536.7 is stored as "1536".
					long size = (long) lists.get(i).getSize();
					mHomeWorkAttachDTO.setSize(String.valueOf(size));
				}
				if (!StringUtils.isEmpty(lists.get(i).getResSuffix())) {
					// substring(1) drops the first character, so ".pdf" becomes "pdf".
					mHomeWorkAttachDTO.setSuffix(lists.get(i).getResSuffix()
							.substring(1));
				}
				if (!StringUtils.isEmpty(lists.get(i).getType())) {
					mHomeWorkAttachDTO.setFileType(lists.get(i).getType());
				}
				activityAttachLists.add(mHomeWorkAttachDTO);
			}
			if (mLastActivityBean.getAttachLists() != null) {
				attachLayout.setVisibility(View.VISIBLE);
				attachLinearView = new AttachLinearView(appContext, mHandler,
						activityAttachLists, attachLayout);
				attachLinearView.create(httpUtils, attachIconSize);
				attachLinearView.setActivity(ActivityBriefInfoActivity.this);
			}
		} else {
			// Only the section header is hidden here; attachLayout keeps whatever visibility it
			// already had.
			rlActivityAttach.setVisibility(View.GONE);
		}
	}

	/**
	 * Any request still running is cancelled first, so only the newest response updates the grid.
	 */
	private void requestHeadList() {
		if (requestDataTask != null
				&& requestDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			requestDataTask.cancel(true);
		}
		requestDataTask = new BaseTask<Void, AttendListBean>() {

			@Override
			protected AttendListBean doInBackground(Void... params) {
				AttendListBean tempDatas = null;
				try {
					tempDatas = api.requestAttendList(
							mLastActivityBean.getId(), mCurrentPage,
							PAGE_LIMIT);
				} catch (Exception e) {
					// The exception is passed on through publishProgress, and the task returns
					// null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		requestDataTask.setTaskListener(new BaseTask.TaskListener<AttendListBean>() {
			@Override
			public void onSuccess(AttendListBean result) {
				// A null or unsuccessful result leaves the previous list and grid unchanged.
				if (result != null && result.isSuccess()) {
					mAttendList = result.getList();
					mHeadAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the shared thread pool, so it need not wait behind other AsyncTasks on the
		// default serial executor.
		requestDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Opens the cover in the gallery at index 0, with the same no-id, no-path test as initUI,
		// so a placeholder cover does nothing.
		case R.id.iv_activity_desc_details_image:
			FoxBitmap cover = mLastActivityBean.getCover();
			if (cover != null) {
				if (cover.getId() == null && cover.getResPath() == null) {
				} else {
					UIhelper.showPicInGallery(ActivityBriefInfoActivity.this,
							GalleryType.tweetImages.getType(), 0, cover);
				}
			}

			break;
		case R.id.rl_activity_desc_attends:
			intent = new Intent(this, ActivityAttendListActivity.class);
			// The key is spelled "ativityId", and the receiving screen has to read that exact key.
			intent.putExtra("ativityId", mLastActivityBean.getId());
			startActivity(intent);
			break;

		}
	}

	/**
	 * Supplies one avatar and name cell for each attendee in mAttendList.
	 */
	private class HeadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getList() may give null, so an empty count is reported instead of throwing.
			return mAttendList == null ? 0 : mAttendList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mAttendList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View converVeiw, ViewGroup arg2) {
			// Recycled cells are reused, and ViewHolderUtil looks up their child views.
			if (converVeiw == null) {
				converVeiw = View.inflate(ActivityBriefInfoActivity.this,
						R.layout.attend_head_item, null);
			}
			ImageView ivHead = ViewHolderUtil.<ImageView> get(converVeiw,
					R.id.iv_attend_head);
			TextView tvName = ViewHolderUtil.<TextView> get(converVeiw,
					R.id.tv_attend_name);
			AttendBean bean = mAttendList.get(position);

			// Copied into finals for the click listener. A new listener is set on every bind, so a
			// recycled cell opens the attendee it now shows.
			final long uid = bean.getUid();
			final String name = bean.getName();
			String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid
					+ "");
			bitmapManager.displayAvatarImage(url, ivHead);
			ivHead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("key_user_center_id",
							uid + "");
					intent.putExtra(SignatureActivity.NAME, name);
					intent.setClass(ActivityBriefInfoActivity.this,
							SignatureActivity.class);
					startActivity(intent);
				}
			});
			tvName.setText(bean.getName());
			return converVeiw;
		}

	}

	@Override
	protected void onResume() {
		// The UI is rebuilt here rather than in update, so it happens on the main thread once the
		// screen returns.
		if (isEidted) {
			initUI();
			isEidted = false;
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		MsgObservable.getInstance().deleteObserver(this);
		if (attachLinearView != null) {
			// Stops any attachment downloads that AttachLinearView still has running.
			attachLinearView.destroyDownload();
		}
		super.onDestroy();
	}

	/**
	 * Only records the new bean and the flag, without touching views, because notifyObservers runs
	 * on the caller's thread. msg.obj is cast to ActivityListItemBean, so the sender must put that
	 * type there.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;
			// 活动被编辑后刷新
			if (256 == msg.what) {
				mLastActivityBean = (ActivityListItemBean) msg.obj;
				isEidted = true;
			}
		}

	}

	private void showLoadingDialog() {
		// One window is made on the decor view and reused, so repeated show requests do not stack
		// windows.
		if (mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}

	private void hideLoadingDialog() {
		// A hide request before any show request does nothing.
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
}
