/*
 * Reads the column to show from the "data" extra and builds a row of tabs from that column and its
 * children. Tapping a tab clears the list, switches columnId and refreshes. Each refresh or
 * load-more runs one background request for the next page, and GetNewestDataTaskListener either
 * replaces or appends the rows and chooses between the list, the no-data view and the error view.
 * page and columnId are shared by the tab handlers, requestData and the listener. The
 * MsgObservable observer is added in onCreate and removed in onDestroy so that read marks reach
 * the rows on screen.
 */
package cn.com.belterix.announ;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.announ.adapter.AnnouncementNewestAdapter;
import cn.com.belterix.announ.api.AnnouncementApi;
import cn.com.belterix.announ.api.AnnouncementApiImpl;
import cn.com.belterix.announ.bean.AnnouncementClassify;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.SchoolAnnouncement;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the announcements of one column and its child columns, one page at a time. It also marks
 * an item as read when a TYPE_READ_ANNOUNCEMENT message arrives from MsgObservable.
 */
public class AnnouncementListActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore, Observer {

	/**
	 * These values are passed to GetNewestDataTaskListener, which uses them to choose between
	 * replacing and appending rows.
	 */
	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;
	@Bind(R.id.header_back)
	RotateImageView ivBack;
	@Bind(R.id.header_title)
	TextView tvTitle;
	@Bind(R.id.layout_top_container)
	LinearLayout layoutTopContainer;
	@Bind(R.id.listView)
	IXListView mListView;
	@Bind(R.id.view_load_fail) View nodataView;
	@Bind(R.id.view_http_err) View erroView;
	@Bind(R.id.refresh_page) View errFreshView;

	private AnnouncementApi api = new AnnouncementApiImpl();
	/**
	 * Set once in onCreate from the extra, then used for the title and as the first tab.
	 */
	private AnnouncementClassify data = null;
	/**
	 * Tab i corresponds to entry i: entry 0 is the opened column and the rest are its children, in
	 * order.
	 */
	private List<AnnouncementClassify> topList = new ArrayList<AnnouncementClassify>();
	private List<SchoolAnnouncement> mList = new ArrayList<SchoolAnnouncement>();
	private AnnouncementNewestAdapter mAdapter;
	/**
	 * Starts as the opened column's id and changes on each tab click. It is the column sent with
	 * every request and the one stamped on an announcement before it opens.
	 */
	private String columnId = null;
	/**
	 * A page shorter than this is taken as the last one, and load-more is turned off.
	 */
	private final int PAGESIZE = 15;
	/**
	 * Holds the number of the last page requested. onRefresh sets it to 0, so the first request
	 * asks for page 1.
	 */
	private int page = 0;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_announcement_list);
		Bundle bundle = getIntent().getExtras();
		// Without a column there is nothing to list. The return keeps initView from reading a null
		// data.
		if (bundle == null || bundle.getSerializable("data") == null) {
			finish();
			return;
		}
		data = (AnnouncementClassify) bundle.getSerializable("data");
		columnId = data.getId();
		initView();
		setListener();
		// Registered only after the views exist, because an update calls refreshReadAnnouncement,
		// which notifies the adapter.
		MsgObservable.getInstance().addObserver(this);
		
	}

	@Override
	protected void onDestroy() {
		// Removed before the activity goes away so that later read messages stop reaching it.
		MsgObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	
	private void initView() {
		tvTitle.setText(data.getText());
		initTopLayout();
		mAdapter = new AnnouncementNewestAdapter(this);
		// The adapter gets the same list instance, so later changes to mList show after a notify.
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(this);
		mListView.setPullLoadEnable(this);
		mListView.startRefresh();

	}
	
	private void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.startRefresh();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows count toward position. With one header, a tap at position 3 maps to
				// index 2, and a tap on the header gives -1, which the bounds check rejects.
				int index = position - mListView.getHeaderViewsCount();
				if (mList != null && index >= 0 && mList.size() > index) {
					SchoolAnnouncement announcement = mList.get(index);
					// The id of the tab currently selected is copied onto the item before it is
					// passed to the detail screen.
					announcement.setColumnId(columnId);
					Intent intent = new Intent();
					intent.setClass(AnnouncementListActivity.this, AnnouncementDetailActivity.class);
					intent.putExtra("data", announcement);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Resets all three views to the list-visible state before each request, so a no-data or error
	 * view from an earlier attempt does not stay on screen.
	 */
	private void requestData(final int type) {
		mListView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);

		BaseTask<String, List<SchoolAnnouncement>> getNewstDataTask = new BaseTask<String, List<SchoolAnnouncement>>() {
			@Override
			protected List<SchoolAnnouncement> doInBackground(String... params) {
				List<SchoolAnnouncement> list = null;
				try {
					String columnId = params[0];
					String pageIndex = params[1];
					String pageSize = params[2];
					// The first argument is sent as an empty string. The other three are the
					// strings passed to executeOnExecutor.
					list = api.getSchoolAnnouncement("", columnId, pageIndex, pageSize);
				} catch (Exception e) {
					// On any exception the error is published as progress and list stays null.
					publishProgress(new HttpConnectException(e));
				}
				return list;
			}
		};
		getNewstDataTask.setTaskListener(new GetNewestDataTaskListener(type));
		// The page is advanced before the result is known. A failed request steps page back in
		// onFailed, so the next load-more asks for the same page again.
		getNewstDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, columnId, ++page + "", PAGESIZE + "");
	}
	
	

	/**
	 * 初始化头部导航栏
	 */
	private void initTopLayout() {
		// Rebuilds the tab row from scratch out of data and its children.
		layoutTopContainer.removeAllViews();
		topList.clear();
		topList.add(data);
		if (data.getChildren() != null) {
			topList.addAll(data.getChildren());
		}

		int textWidth = UIhelper.getScreenWidth();
		// topList always holds at least data, so the division cannot be by zero. With 3 tabs on a
		// 1080-pixel screen each tab gets a minimum width of 360; with 5 or more tabs each gets
		// 100.
		if (topList.size() < 5) {
			textWidth = textWidth / topList.size();
		} else {
			textWidth = 100;
		}

		for (int i = 0; i < topList.size(); i++) {
			final String str = topList.get(i).getText().trim();
			View topView = View.inflate(this, R.layout.item_announcement_list_top, null);
			final TextView bt = (TextView) topView.findViewById(R.id.tv_name);
			bt.setMinWidth(textWidth);
			bt.setText(str);
			// The first tab starts selected because columnId starts as data's id.
			if (i == 0) {
				bt.setSelected(true);
			}
			final int index = i;
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deselects every tab in the row first so that only the tapped one stays
					// selected.
					layoutTopContainer.dispatchSetSelected(false);
					v.setSelected(true);
					// The old column's rows are cleared before the refresh so they are not shown
					// under the new title.
					mList.clear();
					mAdapter.notifyDataSetChanged();
					columnId = topList.get(index).getId();
					tvTitle.setText(str);
					mListView.startRefresh();
				}
			});

			layoutTopContainer.addView(topView);
		}
	}
	
	/**
	 * Sets the flag on the first row whose id matches. An empty id is ignored, and an id that is
	 * not found changes nothing but still notifies the adapter.
	 */
	private void refreshReadAnnouncement(String id){
		if(TextUtils.isEmpty(id))return;
		for(SchoolAnnouncement info:mList){
			if(id.equals(info.getId())){
				info.setYdbj("1");
				break;
			}
		}
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	

	/**
	 * 获取公告列表
	 */
	private class GetNewestDataTaskListener implements BaseTask.TaskListener<List<SchoolAnnouncement>> {
		int type;
		public GetNewestDataTaskListener(int type){
			this.type = type;
		}
		@Override
		public void onSuccess(List<SchoolAnnouncement> result) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Only a refresh with no rows shows the no-data view. An empty load-more result falls
			// through, and because its size is below PAGESIZE, load-more is turned off.
			if (CollectionUtils.isEmpty(result) && type==LOAD_REFREASH) {
				mListView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			} else {
				// A full page of 15 keeps load-more on. A page of 9 turns it off until the next
				// successful full page.
				if (result.size() < PAGESIZE) {
					mListView.disablePullLoad();
				} else {
					mListView.setPullLoadEnable(AnnouncementListActivity.this);
				}
				// A refresh replaces the rows while a load-more appends them. For example, after
				// pages 1 and 2 of 15 each, the list holds 30 rows.
				if (type == LOAD_REFREASH) {
					mList.clear();
				}
				mList.addAll(result);
				mAdapter.setList(mList);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			page--;
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// The error view replaces the list only when there is nothing to show. Otherwise the
			// rows already loaded stay visible and only the toast appears.
			if (CollectionUtils.isEmpty(mList)) {
				mListView.setVisibility(View.GONE);
				erroView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoadMore() {
		requestData(LOAD_MORE);
	}

	@Override
	public void onRefresh() {
		// Resetting here makes requestData's pre-increment request page 1.
		page = 0;
		requestData(LOAD_REFREASH);
	}

	@Override
	public void update(Observable o, Object data) {
		// Only TYPE_READ_ANNOUNCEMENT is handled, and its obj must be a SchoolAnnouncement.
		if(data instanceof Message){
			Message msg = (Message)data;
			switch (msg.what) {
				// an announcement has been read
				case MsgObservable.TYPE_READ_ANNOUNCEMENT:{
					// The cast assumes obj is a SchoolAnnouncement. A null obj is skipped.
					SchoolAnnouncement message = (SchoolAnnouncement)msg.obj;
					if(message!=null){
						refreshReadAnnouncement(message.getId());
					}
					break;
				}
			}
		}
	}
}
