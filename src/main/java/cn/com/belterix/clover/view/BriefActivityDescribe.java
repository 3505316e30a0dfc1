/*
 * Shows one activity's details, taken from a serialized ActivityListItemBean in the intent,
 * together with a grid of every attendee and a running count. initUI fills the texts and cover,
 * then requestHeadList fetches page 1. The handler appends each page and requests the next one
 * until a page is shorter than PAGE_LIMIT or empty, so all attendees are loaded one page after
 * another. The screen observes MsgObservable from onCreate to onDestroy; an edit-success message
 * replaces the activity bean and sets isEidted, so onResume redraws the details. Tapping the
 * attendee row opens AttendListActivity, tapping the cover opens the gallery, and a creator gets
 * an edit button that opens CreateActivityActivity.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.AttendBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BriefActivityDescribe extends FoxIocActivity implements
		View.OnClickListener, Observer {

	private BitmapManager bitmapManager;
	@ViewInject(id = R.id.tv_activity_desc_title)
	private TextView tv_activity_desc_title;
	@ViewInject(id = R.id.tv_activity_desc_name)
	private TextView tv_activity_desc_name;
	@ViewInject(id = R.id.tv_activity_desc_time)
	private TextView tv_activity_desc_time;
	@ViewInject(id = R.id.tv_activity_desc_loacation)
	private TextView tv_activity_desc_loacation;
	@ViewInject(id = R.id.iv_activity_desc_details_image)
	private ImageView iv_activity_desc_details_image;
	@ViewInject(id = R.id.tv_activity_desc_desc)
	private TextView tv_activity_desc_desc;
	@ViewInject(id = R.id.rl_activity_desc_attends)
	private RelativeLayout rl_activity_desc_attends;
	@ViewInject(id = R.id.tv_activity_desc_attends)
	private TextView tv_activity_desc_attends;
	@ViewInject(id = R.id.gv_activity_desc)
	private CustomGridView gv_activity_desc;
	@Inject
	private HttpUtils httpUtils;

	/**
	 * Grows by every page received; no code in this file clears it, and it backs the avatar grid.
	 */
	private List<AttendBean> mAttendList;
	/**
	 * Comes from the "activity_bean_2" extra and is replaced by update(); initUI, requestHeadList
	 * and onClick all read it, so the extra must be present.
	 */
	private ActivityListItemBean mLastActivityBean;
	/**
	 * Optional; only its publisher name is shown.
	 */
	private CommentListBean mLastComment;

	private ActivityNetImpl mNetImpl;
	/** 当前页 页码 */
	private int mCurrentPage;
	private HeadAdapter mHeadAdapter;
	/**
	 * Comes from the "isCreator" extra, defaulting to false, and decides whether the edit button
	 * is shown.
	 */
	private boolean isCreator = false;
	private HeaderView mHeaderView;
	private TextView tvEdit;
	private int PAGE_LIMIT = 20;
	/**
	 * Set by update() when an edit arrives and cleared by onResume once the details are redrawn.
	 */
	private boolean isEidted = false;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				AttendListBean attendsListBean = (AttendListBean) msg.obj;
				// A null or unsuccessful reply ends the page chain without a toast and leaves the
				// count unchanged.
				if (attendsListBean == null || !attendsListBean.isSuccess()) {
					break;
				}
				List<AttendBean> list = attendsListBean.getList();
				// changeHeadUI returns true on the last page. With PAGE_LIMIT 20 and 45 attendees,
				// the pages hold 20, 20 and 5 rows, the count reaches 45 and the chain stops; with
				// exactly 40, a third, empty reply stops it.
				boolean noMore = changeHeadUI(list);
				if(!noMore) {
					mCurrentPage += 1;
					requestHeadList();
				}
				break;
			// A network failure only shows a toast and is not retried, so the grid keeps the pages
			// that arrived before it.
			case 999:
				FoxToast.showWarning(BriefActivityDescribe.this,
						getResources().getString(R.string.check_network_status),
						Toast.LENGTH_SHORT);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brief_activity_desc);
		// Paired with deleteObserver in onDestroy, so edit messages are received only while this
		// screen exists.
		MsgObservable.getInstance().addObserver(this);
		initView(savedInstanceState);
		initData();
	}
	
	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,ViewType.ACTIVITY_BRIEF_INTRODUCTION);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.activity_brief_introduction));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
		tvEdit = mHeaderView.getOperateTextView();
		tvEdit.setText(getString(R.string.edit_hint));
	}
	
	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			return false;
		}
	};

	private void initData() {
		Intent intent = getIntent();
		mLastActivityBean = (ActivityListItemBean) intent
				.getSerializableExtra("activity_bean_2");
		mLastComment = (CommentListBean) intent
				.getSerializableExtra("desc_bean");
		isCreator = intent.getBooleanExtra("isCreator", false);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mNetImpl = new ActivityNetImpl((AppContext) getApplication(),
				httpUtils);
		mAttendList = new ArrayList<AttendBean>();

		rl_activity_desc_attends.setOnClickListener(this);

		iv_activity_desc_details_image.setOnClickListener(this);

		// Runs after the extras are read, because it reads mLastActivityBean and isCreator.
		initUI();
		requestHeadList();

	}
	/**
	 * Running total of attendee rows received; it grows by the same lists as mAttendList, so it
	 * equals that list's size.
	 */
	private int attends =0;
	private boolean changeHeadUI(List<AttendBean> list) {
		boolean noMore = true;
		// A null or empty page changes nothing and reports the end, so an activity with no
		// attendees keeps whatever count text the layout had.
		if (null == list || list.isEmpty()) {
			return noMore ;
		}
		
		attends +=list.size();
		
		tv_activity_desc_attends.setText(attends + getString(R.string.member));
		mAttendList.addAll(list);
		if (mHeadAdapter == null) {
			mHeadAdapter = new HeadAdapter();
			gv_activity_desc.setAdapter(mHeadAdapter);
		} else {
			mHeadAdapter.notifyDataSetChanged();
		}

		if (list.size() < PAGE_LIMIT) {
			return true;
		}
		return false;
	}

	private void initUI() {
		// The edit button is wired only for the creator; it sends the current bean with "isEdit"
		// set to true.
		if (isCreator && tvEdit != null) {
			tvEdit.setVisibility(View.VISIBLE);
			tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BriefActivityDescribe.this,CreateActivityActivity.class);
					intent.putExtra("isEdit", true);
					intent.putExtra("activity_bean", mLastActivityBean);
					startActivity(intent);
				}
			});
		}
		tv_activity_desc_title.setText(mLastActivityBean.getTitle());
		// A time range is shown only when both start and end are set; otherwise the current date
		// from DateUtils fills the field.
		if (mLastActivityBean.getStart() != null
				&& mLastActivityBean.getEnd() != null) {
			tv_activity_desc_time.setText(mLastActivityBean.getStart() + 
					getString(R.string.to) + mLastActivityBean.getEnd());
		} else {
			tv_activity_desc_time.setText(DateUtils.getDate());
		}
		tv_activity_desc_loacation.setText(mLastActivityBean.getLocation());
		if (mLastComment != null) {
			tv_activity_desc_name.setText(mLastComment.getPublisher());
		}
		tv_activity_desc_desc.setText(mLastActivityBean.getDescription());
		FoxBitmap cover = mLastActivityBean.getCover();
		// The placeholder is used when there is no cover, or when the cover has neither an id nor
		// a resPath; onClick uses the same test before opening the gallery.
		if (cover == null) {
			iv_activity_desc_details_image
					.setImageResource(R.drawable.activity_no_picture_thumb);

		} else if (cover.getId() == null && cover.getResPath() == null) {
			iv_activity_desc_details_image
					.setImageResource(R.drawable.activity_no_picture_thumb);
		} else {
			String addr = Constants.buildThumbPictureUrl(httpUtils.getHost(), cover);
			bitmapManager.displayImage(addr, iv_activity_desc_details_image);
		}
	}

	private void requestHeadList() {
		Map<String, Object> params = initMap();
		// The first request asks for page 1, because mCurrentPage starts at 0 and grows only after
		// a full page.
		params.put("id", mLastActivityBean.getId());
		params.put("page", mCurrentPage + 1);
		params.put("limit", PAGE_LIMIT);
		mNetImpl.requestAttendsList(params, mHandler);
	}

	private Map<String, Object> initMap() {
		return new HashMap<String, Object>();
	}

	class HeadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAttendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one grid cell: the avatar, loaded from the host and uid, plus the name; tapping
		 * the avatar opens that attendee's SignatureActivity.
		 */
		public View getView(int position, View converVeiw, ViewGroup parent) {

			if (converVeiw == null) {
				converVeiw = View.inflate(BriefActivityDescribe.this,
						R.layout.attend_head_item, null);
			}

			ImageView ivHead = ViewHolderUtil.get(converVeiw,
					R.id.iv_attend_head);
			TextView tvName = ViewHolderUtil.get(converVeiw,
					R.id.tv_attend_name);
			AttendBean attendBean = mAttendList.get(position);
			// 加载头像
			final long uid = attendBean.getUid();
			final String name = attendBean.getName();
			String avaUrl = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
			bitmapManager.displayAvatarImage(avaUrl, ivHead);
			ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("key_user_center_id", uid +"");
					intent.putExtra(SignatureActivity.NAME, name);
					intent.setClass(BriefActivityDescribe.this, SignatureActivity.class);
					startActivity(intent);
				}
			});

			tvName.setText(attendBean.getName());
			return converVeiw;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_activity_desc_attends:
			Intent intent = new Intent(this, AttendListActivity.class);
			// Passes the id under the "ativityId" key that AttendListActivity reads.
			intent.putExtra("ativityId", mLastActivityBean.getId());
			startActivity(intent);
			break;

		case R.id.iv_activity_desc_details_image:

			FoxBitmap cover = mLastActivityBean.getCover();
			if(cover != null){
				if(cover.getId() != null || cover.getResPath() != null){
					showBigPic(cover);
				}
			}
			break;
		}
	}

	private void showBigPic(FoxBitmap cover) {
		// Opens the gallery at index 0 with only the cover image.
		UIhelper.showPicInGallery(this, GalleryType.tweetImages.getType(), 0, cover);
	}

	@Override
	protected void onResume() {
		// Redraws the details only after update() has flagged an edit; the attendee grid is not
		// requested again.
		if(isEidted){
			initUI();
			isEidted = false;
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message){
			Message msg = (Message)data;
			// 活动编辑后回传新的活动数据
			if(MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS == msg.what){
				mLastActivityBean = (ActivityListItemBean)msg.obj;
				isEidted = true;
			}
		}
	}
}
