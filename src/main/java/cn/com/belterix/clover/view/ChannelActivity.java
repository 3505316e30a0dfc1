/*
 * Lists the channel items of one type, read from the intent, page by page in a pull-to-refresh
 * list. A refresh resets currentPage to 1 and a load-more raises it by one. Both go through
 * loadChannels, which cancels any running task and fetches the page on the thread pool.
 * GetDataTaskListener then replaces or extends channelDTOs and switches between the list, no-data
 * and error views. It also turns load-more off when a page comes back short. Tapping an item opens
 * its web page under a shortened title.
 */
package cn.com.belterix.clover.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ChannelAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelActivity extends BaseActivity {
	public static final String CHANNEL_TYPE = "channel_type";
	private static final int LOAD_MORE = 0x0110;
	private static final int LOAD_REFREASH = 0x0111;
	/**
	 * Overwritten in onCreate by the CHANNEL_TYPE extra; "teacher" selects the teacher titles and
	 * any other value the parent ones.
	 */
	String type = "parent";
	@Bind(R.id.listView)
	IXListView mListView;
	private TweetApi tweetService;
	private ChannelAdapter adapter;
	private AppContext appContext;
	/**
	 * Page size sent with each request; it is also the count below which a returned page is taken
	 * as the last.
	 */
	private int pageLimit = 15;
	private int currentPage = 1;
	private HeaderView headerView;
	private BaseTask<Void, ArrayList<ChannelDTO>> loadChannelsTask;
	private List<ChannelDTO> channelDTOs = new ArrayList<ChannelDTO>();
	private LoadMoreListener loadMoreLister;
	private RefreshListener refreshListener;
	private HttpUtils httpUtils;
	private int TITLE_MAX_LENGTH = 9;//标题的最大的长度，大于这个长度的使用省略号代替

	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_layout);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = new TweetApiImpl();
		type = getIntent().getStringExtra(CHANNEL_TYPE);
		if (type == null) finish();
		initHeaderView(savedInstanceState);

		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setVisibility(View.VISIBLE);
				// Retrying from the error page shows the list again and starts a refresh, which
				// reloads from page 1.
				mListView.startRefresh();
			}
		});
		adapter = new ChannelAdapter(this);
		mListView.setAdapter(adapter);
		refreshListener = new RefreshListener();
		mListView.setPullRefreshEnable(refreshListener);
		loadMoreLister = new LoadMoreListener();
		mListView.setPullLoadEnable(loadMoreLister);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.startRefresh();
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		if ("teacher".equals(type)) {
			headerView.setTitle(R.string.channel_teacher_title);
		} else {
			headerView.setTitle(R.string.channel_parent_title);
		}
	}

	private void loadChannels(final String type, final int lOAD_TYPE) {
		// Only one load stays in flight: a running task is cancelled before the new one is made,
		// so a refresh started during a load-more drops that load-more.
		if (loadChannelsTask != null
				&& loadChannelsTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadChannelsTask.cancel(true);
		}
		loadChannelsTask = new BaseTask<Void, ArrayList<ChannelDTO>>() {
			@Override
			protected ArrayList<ChannelDTO> doInBackground(Void... params) {
				ArrayList<ChannelDTO> data = new ArrayList<ChannelDTO>();
				try {
					data = tweetService.loadChannelItem(type, appContext.getHost().getId(), currentPage, pageLimit, ChannelActivity.this);
				} catch (Exception e) {
					// On failure the exception goes to publishProgress, and the empty list created
					// above is still returned as the result.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadChannelsTask.setTaskListener(new GetDataTaskListener(lOAD_TYPE));
		loadChannelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * 0 shows the no-data view, 1 the list and 2 the error view; any other value changes nothing.
	 */
	private void showDataPage(int type) {
		switch (type) {
			case 0: {//无数据
				mListView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
				erroView.setVisibility(View.GONE);
			}
			break;
			case 1://正确
				mListView.setVisibility(View.VISIBLE);
				nodataView.setVisibility(View.GONE);
				erroView.setVisibility(View.GONE);
				break;
			case 2://网络异常
				mListView.setVisibility(View.GONE);
				nodataView.setVisibility(View.GONE);
				erroView.setVisibility(View.VISIBLE);
				break;
		}
	}

	class GetDataTaskListener implements BaseTask.TaskListener<ArrayList<ChannelDTO>> {
		int type;

		public GetDataTaskListener(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(ArrayList<ChannelDTO> result) {

			mListView.stopRefresh();
			mListView.stopLoadMore();
			// An empty page counts as no data only on a refresh; an empty load-more keeps the list
			// on screen.
			if (result.size() == 0 && type==LOAD_REFREASH) {
				showDataPage(0);//无数据
			} else {
				showDataPage(1);
			}

			// With pageLimit 15, a page of 9 items turns load-more off, and a full page of 15
			// turns it back on.
			if (result.size() < pageLimit) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(loadMoreLister);
			}

			// A refresh replaces the kept items and a load-more appends to them; the adapter is
			// given the same list object each time.
			if (type == LOAD_REFREASH) {
				channelDTOs.clear();
			}
			channelDTOs.addAll(result);
			adapter.setData(channelDTOs);
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(appContext, R.string.ex_network_error,Toast.LENGTH_SHORT);
			if (type == LOAD_REFREASH) {
				mListView.stopRefresh();
				showDataPage(2);
			} else {
				// A failed load-more steps currentPage back, so the next try asks for the
				// same page again.
				currentPage--;
				mListView.setLoadFailed();
			}
		}
	}

	private class RefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			currentPage = 1;
			loadChannels(type, LOAD_REFREASH);
		}
	}

	private class LoadMoreListener implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			currentPage++;
			loadChannels(type, LOAD_MORE);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener
			= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
			// List positions count header rows first, so with one header the item at position 1
			// maps to index 0 of channelDTOs.
			int realPosition = position - mListView.getHeaderViewsCount();
			ChannelDTO item = channelDTOs.get(realPosition);
			if (item != null) {
				String url = Constants.buildLoadChannelWebUrl(httpUtils.getHost(), item.getTid());
				String title;
				// An empty subject falls back to the screen's own title for the channel type.
				if (StringUtils.isEmpty(item.getSubject())) {
					String typeTemp = type;
					if ("teacher".equals(typeTemp)) {
						title = getString(R.string.channel_teacher_title);
					} else {
						title = getString(R.string.channel_parent_title);
					}
				} else {
					title = item.getSubject();

					// A longer title keeps TITLE_MAX_LENGTH + 1 characters plus "...", so a
					// 12-character subject with the limit of 9 shows its first 10 characters
					// followed by the dots.
					if (title.length() > TITLE_MAX_LENGTH) {
						title = title.substring(0, TITLE_MAX_LENGTH + 1) + "...";
					}

				}
				UIhelper.goToWebView(ChannelActivity.this, url, title);
			}
		}
	};

}
