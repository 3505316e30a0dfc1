/*
 * Shows the video materials of one course in a pull-to-refresh, load-more list and opens the
 * player when an entry is tapped. onCreate reads the course from the intent extras, wires the
 * refresh and load-more listeners and starts a refresh. Each listener sets pageNum and calls
 * getListData, whose background result goes to GetDataTaskListener, which replaces or extends
 * items and hands them to the adapter. A tap checks payment and network type before
 * gotoPlayerView, and the player's result bumps a click count. A pay-success broadcast sets a flag
 * that onResume turns into a fresh refresh.
 */
package cn.com.belterix.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseWeikeListActivity extends BaseActivity {
	
	/**
	 * LOAD_MORE and LOAD_REFREASH tell GetDataTaskListener whether to append a page or replace the
	 * list; REFRESH_TYPE_PALY_TIME is the result code handled in onActivityResult.
	 */
	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0X111;
	private static final int REFRESH_TYPE_PALY_TIME = 0x08;

	private FoxConfirmDialog dialogIntent;
	private ImageView header_back;
	private TextView header_title;
	private CourseWeikeListAdapter adapter;
	private CourseApi api;
	private Context ctx;
	private BaseTask<Void, CourseMaterialResult> getDataTask;
	private HttpUtils httpUtils;
	private IXListView listview;
	private CourseDTO item;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreLister;
	private View emptyView;

	/**
	 * Page size sent with each request; a page shorter than this means the last page was reached
	 * and turns load-more off.
	 */
	private int limit = 100;
	private int pageNum = 1;
	/**
	 * Every loaded entry in display order; list positions minus header views index into it, and
	 * the whole list is handed to the player.
	 */
	private ArrayList<WeiKeDTO> items = new ArrayList<WeiKeDTO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_weike_list_layout);
		ctx = this;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		api = new CourseApiImpl();
		emptyView = findViewById(R.id.empty_view);
		initHeaderView();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			item = (CourseDTO) bundle.get("item");
		}
		listview = (IXListView) findViewById(R.id.listview);
		adapter = new CourseWeikeListAdapter(ctx);
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);
		listview.startRefresh();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts header rows of the list, so they are subtracted; with
				// one header, tapping position 1 reads items.get(0).
				final int mPostion = position
						- listview.getHeaderViewsCount();
				WeiKeDTO item = items.get(mPostion);
				if (item.isNeedPay()) {
					UIhelper.showNeedPayDialog(CourseWeikeListActivity.this);
				} else {
					int networkType = httpUtils.getNetworkType();
					// -1 is treated as no network and 1 plays straight away; any other value goes
					// through the confirm dialog first.
					if (-1 == networkType) {
						FoxToast.showWarning(ctx, R.string.ex_network_error,
								Toast.LENGTH_SHORT);
					} else if (1 == networkType) {
						gotoPlayerView(items.get(mPostion), mPostion);
					} else {
						// not on wifi: ask before playing
						dialogIntent = new FoxConfirmDialog(ctx,
								R.string.network_notice,
								R.string.network_not_wifi);
						dialogIntent
								.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										gotoPlayerView(items.get(mPostion),
												mPostion);
										dialogIntent.hide();
									}
								})
								.setOnNegativeButtonClickListener(
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialogIntent.hide();
											}
										}).setPositiveButtonText(R.string.dialog_ok)
								.setNegativeButtonText(R.string.dialog_cancle);
						if (dialogIntent != null) {
							dialogIntent.show();
						}
					}
				}
			}
		});
		IntentFilter payIntent = new IntentFilter();
		payIntent.addAction("action_pay_success");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(payReceiver, payIntent);
	}

	private void initHeaderView() {
		header_back = (ImageView) findViewById(R.id.header_back);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(getResources().getString(R.string.titile_header));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payReceiver);
	}

	private BroadcastReceiver payReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_pay_success".equals(intent.getAction())) {
				// Only a flag is set here; the reload happens in onResume, when the user is back
				// on this screen.
				refreshDataAfterPay = true;
			}
		}
	};;

	private boolean refreshDataAfterPay = false;

	private void getListData(final int type) {
		// Only one load runs at a time: a running task is cancelled before the next one is
		// started.
		if (getDataTask != null
				&& getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, CourseMaterialResult>() {

			@Override
			protected CourseMaterialResult doInBackground(Void... params) {
				CourseMaterialResult result = null;
				try {
					// Asks for page pageNum, of size limit, of the course's "course_video"
					// materials; pageNum is read when the task runs, after the listener has set
					// it.
					result = api.getCourseMaterialList(
							item.getCourseId(), "course_video",
							pageNum, limit);
				} catch (Exception e) {
					// On any exception the error is published as an HttpConnectException and null
					// is returned as the result.
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		// The type is kept in the listener so the result knows whether to append or replace.
		getDataTask.setTaskListener(new GetDataTaskListener(type));
		getDataTask.execute();
	}

	class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult> {
		
		int type;
		public GetDataTaskListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(CourseMaterialResult result) {
			// On a failed response the spinners stop and a load-more rolls pageNum back, so the
			// next attempt asks for the same page.
			if (!result.isSuccess()) {
				FoxToast.showException(ctx, result.getMessage(),
						Toast.LENGTH_SHORT);
				listview.stopRefresh();
				listview.stopLoadMore();
				if (type == LOAD_MORE) {
					pageNum--;
				}
			} else {
				List<WeiKeDTO> mList = result.getMicroList();
				// The empty view is shown only for an empty first page; an empty later page just
				// disables load-more below.
				if (mList.size() == 0 && type == LOAD_REFREASH) {
					updateEmptyStatus(true);
				}
				listview.stopRefresh();
				listview.stopLoadMore();
				// With limit 100, a page of 37 entries disables load-more; exactly 100 keeps it
				// on, and the next page may come back empty.
				if (mList.size() < limit) {
					listview.disablePullLoad();
				} else {
					listview.setPullLoadEnable(loadMoreLister);
				}
				if (type == LOAD_REFREASH) {
					// A refresh replaces the entries and a load-more appends them; the adapter
					// then copies the whole list.
					items.clear();
				}
				items.addAll(mList);
				adapter.setList(items);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(ctx, R.string.ex_network_error,
					Toast.LENGTH_SHORT);
			listview.setLoadFailed();
			if (type == LOAD_MORE) {
				// Same rollback as for a failed response, so the failed page is requested again
				// next time.
				pageNum--;
			}
		}

	}
	
	private void updateEmptyStatus(boolean empty) {
		if (empty) {
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	class LoadMoreListener implements IXListViewLoadMore {

		@Override
		public void onLoadMore() {
			// The page number goes up before the request and is put back on failure, so
			// retrying after a failed load asks for the same page again.
			pageNum++;
			getListData(LOAD_MORE);
		}
	}

	class RefreshListener implements IXListViewRefreshListener {

		@Override
		public void onRefresh() {
			// A refresh restarts from page 1; items is cleared only when the result arrives, so
			// the old list stays visible meanwhile.
			pageNum = 1;
			getListData(LOAD_REFREASH);
		}
	}
	
	private void gotoPlayerView(WeiKeDTO weiKeDTO, int position) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (null != weiKeDTO) {
			// When the view count is positive it is copied into the clicks string before the entry
			// goes to the player.
			if (weiKeDTO.getViews() > 0) {
				weiKeDTO.setClicks("" + weiKeDTO.getViews());
			}
		}
		// The player gets the whole list, the tapped entry and its id; PubWeiKe is always 0 from
		// this screen.
		b.putParcelableArrayList("WeiKeDTODatas", items);
		b.putParcelable("WeiKeDTO", weiKeDTO);
		b.putString("MicroId", weiKeDTO.getId());
		b.putInt("PubWeiKe", 0);
		intent.setClass(this, WeikePlayerActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != data) {
			Bundle bundle = null;
			switch (resultCode) {
			case REFRESH_TYPE_PALY_TIME:
				// the player reports a played item: bump its click count
				bundle = data.getExtras();
				if (null != bundle) {
					// The player sends back the position of the played entry, which is checked
					// against the size of items before use.
					int pubPosition = bundle.getInt("position");
					if (items != null && items.size() > pubPosition) {
						// Clicks is stored as a string, so it is parsed, incremented and stored
						// back; "12" becomes "13". The adapter holds the same objects, so
						// notifying it is enough.
						int oldClicks = Integer.parseInt(items.get(pubPosition)
								.getClicks());
						items.get(pubPosition).setClicks(
								String.valueOf(oldClicks + 1));
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after starting the refresh, so one pay broadcast causes one reload.
		if (refreshDataAfterPay) {
			listview.startRefresh();
			refreshDataAfterPay = false;
		}
	}
}
