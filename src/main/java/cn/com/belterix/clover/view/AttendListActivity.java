/*
 * Shows the people attending one activity as a paged, pull-to-refresh list. onCreate reads the
 * activity id from the intent and requests page 1. ActivityNetImpl answers through mHandler, which
 * either replaces or extends mAttendList depending on mCurrentPage, advances the page counter and
 * tells the RefreshListView whether more pages remain. A pull-to-refresh resets the counter to 0
 * so the next reply replaces the list, while load-more asks for the page after the last one
 * received.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.activity.bean.AttendBean;
import cn.com.belterix.activity.bean.AttendListBean;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendListActivity extends FoxIocActivity implements
		View.OnClickListener {

	private BitmapManager bitmapManager;
	/**
	 * Read from the "ativityId" extra (0 when absent) and sent unchanged as the "id" parameter of
	 * each page request.
	 */
	private long mActivityId;
	private Context mContext;

	/** 当前页 页码 */
	private int mCurrentPage;
	/** 每页数据 限制条数 */
	private int PAGE_LIMIT = 20;
	/** 参与者详情列表 */
	private List<AttendBean> mAttendList;
	/**
	 * Created on the first successful page by changeUI; it reads mAttendList on every call, so it
	 * still works after that field is reassigned.
	 */
	private AttendListAdapter mAdapter;
	private ActivityNetImpl mNetImpl;
	@ViewInject(id = R.id.rlv_attend_list)
	private RefreshListView rlv_attend_list;
	@Inject
	private HttpUtils httpUtils;

	// 如果网络异常，并提示
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is built during activity construction with the no-argument constructor,
			// so it uses the main looper and may update the list widget directly.
			switch (msg.what) {
			// Carries the AttendListBean produced by requestAttendsList; the refresh indicator is
			// cleared first, whatever the outcome.
			case 11:

				rlv_attend_list.refreshingDataComplete();
				AttendListBean attendListBean = (AttendListBean) msg.obj;
				// A null or unsuccessful reply is treated like the end of the data; the
				// empty-state layout appears only when no page has been loaded yet, so rows from
				// earlier pages stay visible.
				if (null == attendListBean || !attendListBean.isSuccess()) {
					rlv_attend_list.loadMoreDataComplete();
					rlv_attend_list.noMoreDataToBeLoaded();
					if (mCurrentPage == 0) {
						layout_no_data.setVisibility(View.VISIBLE);
					}
					break;
				}
				List<AttendBean> list = attendListBean.getList();
				if (list == null || list.isEmpty()) {
					rlv_attend_list.loadMoreDataComplete();
					rlv_attend_list.noMoreDataToBeLoaded();
					if (mCurrentPage == 0) {
						layout_no_data.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Page 0 means a first load or a pull-to-refresh, so the list is replaced rather
				// than appended to and old rows disappear.
				if (mCurrentPage == 0) {
					mAttendList = list;
					layout_no_data.setVisibility(View.GONE);
				} else {
					mAttendList.addAll(list);
				}
				// mCurrentPage counts the pages now held, and the next request asks for
				// mCurrentPage + 1; after one page of 20, a load-more requests page 2.
				mCurrentPage += 1;
				changeUI();
				rlv_attend_list.loadMoreDataComplete();
				// A short page ends paging: with PAGE_LIMIT 20, a reply of 13 rows stops
				// load-more, while exactly 20 keeps it enabled until a later empty reply stops it.
				if (list.size() < PAGE_LIMIT) {
					rlv_attend_list.noMoreDataToBeLoaded();
				}

				break;
			// Network failure. The refresh and load-more indicators are reset, and the paging
			// state stays as it was.
			case 999:
				rlv_attend_list.refreshingDataComplete();
				rlv_attend_list.loadMoreDataComplete();
				FoxToast.showWarning(AttendListActivity.this,
						getResources().getString(R.string.check_network_status),
						Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}

	};
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;
	private HeaderView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_list);
		initView(savedInstanceState);
		initData();

	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,ViewType.ACTIVITY_BRIEF_INTRODUCTION);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.attends));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
	}

	private void initData() {
		// The key must match the extra used by the launching screen; BriefActivityDescribe uses
		// the same spelling.
		mActivityId = getIntent().getLongExtra("ativityId", 0);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mNetImpl = new ActivityNetImpl((AppContext) getApplication(),
				httpUtils);
		mAttendList = new ArrayList<AttendBean>();
		mContext = this;

		// The listener is attached before the first request, so refresh and load-more gestures
		// reach the same request path.
		rlv_attend_list.setOnTaskDoingListener(new MyTaskDoingListener());
		requestHeadList();
	}

	/**
	 * On the first call this sets the adapter, and on later calls it only notifies it, because the
	 * adapter reads mAttendList directly.
	 */
	private void changeUI() {

		if (mAdapter == null) {
			mAdapter = new AttendListAdapter();
			rlv_attend_list.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

	}

	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			return false;
		}
	};
	class AttendListAdapter extends BaseAdapter {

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
		 * Recycled rows reuse converVeiw, and its child views are looked up with
		 * ViewHolderUtil.get each time a row is bound.
		 */
		public View getView(int position, View converVeiw, ViewGroup parent) {

			if (converVeiw == null) {
				converVeiw = View.inflate(AttendListActivity.this,
						R.layout.attend_list_item, null);
			}

			ImageView iv_attend_item = ViewHolderUtil.get(converVeiw,
					R.id.iv_attend_item);
			TextView tv_attend_item_name = ViewHolderUtil.get(converVeiw,
					R.id.tv_attend_item_name);
			ImageView iv_attend_item_role = ViewHolderUtil.get(converVeiw,
					R.id.iv_attend_item_role);
			final AttendBean attendBean = mAttendList.get(position);

			// 加载头像
			final long uid = attendBean.getUid();
			final String name = attendBean.getName();
			String avaUrl = Constants.buildAvatarUrl(
					httpUtils.getHost(), uid + "");
			bitmapManager.displayAvatarImage(avaUrl, iv_attend_item);
			// The uid and name are captured per row, so each avatar opens SignatureActivity for
			// its own attendee, with the uid passed as a string.
			iv_attend_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("key_user_center_id", uid + "");
					intent.putExtra(SignatureActivity.NAME, name);
					intent.setClass(AttendListActivity.this,
							SignatureActivity.class);
					startActivity(intent);
				}
			});

			tv_attend_item_name.setText(attendBean.getName());

			// 设置教师 学生 家长 管理员标识
			String role = attendBean.getRole();
			// Maps the role string to its badge; "admin" uses the friend icon, and any other value
			// leaves the image untouched.
			if ("teacher".equals(role)) {
				iv_attend_item_role
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.icon_role_teacher));

			} else if ("student".equals(role)) {
				iv_attend_item_role
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.icon_role_student));

			} else if ("parent".equals(role)) {
				iv_attend_item_role
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.icon_role_parent));

			} else if ("admin".equals(role)) {
				iv_attend_item_role.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.icon_role_friend));

			}

			return converVeiw;
		}

	}

	private class MyTaskDoingListener implements
			RefreshListView.OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView refreshListView) {

			// Re-enables more data before requesting, because a previous short page may have
			// switched load-more off.
			mCurrentPage = 0;
			rlv_attend_list.setExistMoreData(true);
			requestHeadList();

		}

		@Override
		public void loadMoreData(RefreshListView refreshListView) {

			// The counter is not changed here; it advances only on a successful reply, so a retry
			// after a network failure asks for the same page again.
			requestHeadList();

		}
	}

	private void requestHeadList() {
		Map<String, Object> params = initMap();
		params.put("id", mActivityId);
		params.put("page", mCurrentPage + 1);
		params.put("limit", PAGE_LIMIT);
		mNetImpl.requestAttendsList(params, mHandler);
	}

	private Map<String, Object> initMap() {
		return new HashMap<String, Object>();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.rlv_attend_list:
			break;
		}
	}

}
