/*
 * Shows a "related to me" feed whose title opens a popup of five filters. The first four filters
 * reset the paged RefreshListView and reload it through loadDataFromNet, with viewType choosing
 * the request type and currentPage tracking the page. The fifth flips the ViewSwitcher to a vote
 * list that loadVoteList fills by id cursor. tweetItems and voteList are shared, in-place backing
 * lists for the two adapters. The activity registers with MsgObservable in onCreate and leaves it
 * in onDestroy; vote messages in between restart the vote list refresh.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RelateMeCenterPop;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.TweetCommentView;
import cn.com.belterix.tweet.VoteListAdapter;
import cn.com.belterix.tweet.adapter.RelateMeAdapter;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RelatedMeActivity extends BaseActivity implements IXListViewRefreshListener,IXListViewLoadMore,Observer{

	private HeaderView headerView;
	private AppContext appContext;
	private RelateMeAdapter adapter;
	/**
	 * Handed to RelateMeAdapter once and then only cleared or appended to, so notifyDataSetChanged
	 * shows the current contents.
	 */
	private List<RelateMeDTO> tweetItems = new ArrayList<>();
	@Bind(R.id.view_tweets_listview)
	RefreshListView listView;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	/**
	 * Null means the unfiltered feed; loadDataFromNet maps the other values to request type
	 * strings.
	 */
	private ViewType viewType = null;
	/**
	 * One-based page number: loadMore raises it before requesting and onFailed lowers it back for
	 * pages after the first.
	 */
	int currentPage = 1;
	RelateMeCenterPop popuWindow;
	private HttpUtils httpUtils;
	private TweetApi tweetService; 
	/**
	 * Popup index currently shown; VOTE_INDEX means the switcher is showing the vote list.
	 */
	private int selectedPosition = 0;
	@Bind(R.id.voteListView)
	IXListView voteListView;
	@Bind(R.id.switcher)
	ViewSwitcher switcher;
	private List<TweetItem> voteList = new ArrayList<>();
	private VoteListAdapter voteAdapter =new VoteListAdapter(this);
	private static final int LOAD_MORE = 0x110;
	/**
	 * loadVoteList compares its argument only against this value, so any other value behaves as
	 * load more.
	 */
	private static final int LOAD_REFREASH = 0x111;

	private static final int VOTE_INDEX = 4;
	/**
	 * Compared with result sizes to decide whether more pages exist; the request in
	 * loadDataFromNet passes a literal 10, which must stay equal to this.
	 */
	private int pageLimit=10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_relate_me);
		appContext =(AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService =(TweetApi) BeanFactoryProxy.getBean("tweetService");
		// Registration must be matched by deleteObserver in onDestroy.
		MsgObservable.getInstance().addObserver(this);
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getTitleTv().setOnClickListener(titleClickListener);
		headerView.setTitle(R.string.view_settings_related_me);
		Drawable right = getResources().getDrawable(R.drawable.action_expand);
		// setCompoundDrawables draws with the bounds already set, so the intrinsic size is applied
		// here first.
		right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
		headerView.getTitleTv().setCompoundDrawables(null, null, right, null);
		adapter = new RelateMeAdapter(httpUtils, tweetItems, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listItemClickListener);
		listView.setOnTaskDoingListener(onTaskDoingListener);
		// The first load runs with viewType still null, which gives the unfiltered feed.
		refresh();
		errFreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		voteListView.setAdapter(voteAdapter);
		voteListView.setPullLoadEnable(this);
		voteListView.setPullRefreshEnable(this);
		voteListView.setOnItemClickListener(listItemClickListener);
		// The vote list stays empty until the user picks it from the popup or a MsgObservable
		// message arrives.
		voteListView.NotRefreshAtBegin();
	}

    private void loadMore() {
    	currentPage ++;
		loadDataFromNet(viewType,currentPage);
    }
	
    /**
     * Resets to page 1 and restores the list from any error or empty state before requesting.
     */
    private void refresh() {
    	erroView.setVisibility(View.GONE);
    	nodataView.setVisibility(View.GONE);
    	listView.setVisibility(View.VISIBLE);
    	listView.removeFooterView();
    	listView.showHeaderView();
    	currentPage = 1;
		loadDataFromNet(viewType,currentPage);
    }

	private RefreshListView.OnTaskDoingListener onTaskDoingListener = new RefreshListView.OnTaskDoingListener() {
		@Override
		public void refreshingData(RefreshListView view) {
			refresh();
		}
		@Override
		public void loadMoreData(RefreshListView view) {
			listView.showLoadingFooterView();
			loadMore();
		}
	};
	
    private View.OnClickListener titleClickListener = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			// Toggles the title's selected state while the popup is open; the dismiss listener
			// clears it again.
			v.setSelected(v.isSelected()?false:true);
			// The popup is built once and reused; only its selected position is updated on each
			// open.
			if(popuWindow == null){
				popuWindow = new RelateMeCenterPop(RelatedMeActivity.this,v);
				popuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.related_me)));
				popuWindow.setListViewItemListener(pupOnItemClickListener);
				popuWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener(){
					@Override
					public void onDismiss() {
						headerView.getTitleTv().setSelected(false);
					}
				});
			}
			popuWindow.setPosition(selectedPosition);
			popuWindow.show();
		}
    };
    private AdapterView.OnItemClickListener listItemClickListener =new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			switch (l.getId()) {
			case R.id.voteListView:
				TweetItem tweetItem = (TweetItem) l.getAdapter().getItem(position);
				if(tweetItem!=null){
					appContext.setTempTweetItem(tweetItem);
					UIUtils.toTweetDetailView(position,tweetItem,ViewType.VOTE,RelatedMeActivity.this);
				}
				break;
			// The main list has no other id case, so its rows land here; position 0 is treated as
			// a non-data row, so item n of tweetItems is at position n+1.
			default:
				Intent intent = new Intent(RelatedMeActivity.this,TweetCommentView.class);
				intent.putExtra("key_tweet_id", tweetItems.get(position-1).getFeedId());
				intent.putExtra("key_tweet_module", "feed");
				intent.putExtra("key_view_type", ViewType.TWEET_COMMENT_AT_ME.toString());
				intent.putExtra("key_tweet_type", tweetItems.get(position-1).getFeedType());
				startActivity(intent);
				break;
			}
		}
	}; 
	
	private AdapterView.OnItemClickListener pupOnItemClickListener =new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			popuWindow.dismiss();
			headerView.getTitleTv().setSelected(false);
			
			// Choosing the already-active entry does nothing. Leaving the vote list calls showNext
			// first, which flips the two-child ViewSwitcher back to the feed.
			if(selectedPosition != position){
				if(selectedPosition == VOTE_INDEX){
					switcher.showNext();
				}
				switch (position) {
				// Clearing before refresh drops the previous filter's rows, so the empty check in
				// onSuccess and onFailed can show the empty or error view.
				case 0:
					currentPage = 1;
					tweetItems.clear();
					adapter.notifyDataSetChanged();
					viewType = null;
					refresh();
					headerView.setTitle(R.string.view_settings_related_me);
					break;
				case 1:
					currentPage = 1;
					tweetItems.clear();
					adapter.notifyDataSetChanged();
					viewType = ViewType.TWEET_AT_ME;
					refresh();
					headerView.setTitle(R.string.view_conversation_at_me);
					break;
				case 2:
					currentPage = 1;
					tweetItems.clear();
					adapter.notifyDataSetChanged();
					viewType = ViewType.TWEET_COMMENT_AT_ME;
					refresh();
					headerView.setTitle(R.string.view_title_tweet_comments);
					break;
				case 3:
					currentPage = 1;
					tweetItems.clear();
					adapter.notifyDataSetChanged();
					viewType = ViewType.TWEET_PRAISE_ME;
					refresh();
					headerView.setTitle(R.string.praise);
					break;
				case VOTE_INDEX:
					switcher.showNext();
					// nodataView may still be visible from the feed, so it is hidden before the
					// vote list shows.
					nodataView.setVisibility(View.GONE);
					// Refreshes only on the first visit; afterwards the cached vote list is shown
					// as is.
					if(voteAdapter.getCount()==0){
						voteListView.startRefresh();
					}
					headerView.setTitle(R.string.my_vote);
					break;
				default:
					break;
				}
				selectedPosition = position;
			}
		}
	}; 
	
	
	private void loadDataFromNet(final ViewType viewType,final int pageNum) {
		// A new task is built on each call, so a page and filter captured here cannot be changed
		// by a later selection.
		BaseTask<Void, List<RelateMeDTO>> loadDataTask = new BaseTask<Void, List<RelateMeDTO>>(){
			@Override
			protected List<RelateMeDTO> doInBackground(Void... params) {
				List<RelateMeDTO> data = null;
				try{
					// A null viewType leaves type null, which is the request for the unfiltered
					// feed.
					String type = null;
					if(viewType == ViewType.TWEET_COMMENT_AT_ME){
						type = "comment";
					}else if(viewType == ViewType.TWEET_RELATE_ME){
						type = "comment_like";
					}else if(viewType == ViewType.TWEET_PRAISE_ME){
						type = "like";
					}else if(viewType == ViewType.TWEET_AT_ME){
						type = "relative";
					}
					data = tweetService.loadRelateMeItem(type, appContext.getHost().getId(), pageNum, 10, RelatedMeActivity.this);
				}catch (Exception e) {
					// The failure is passed through publishProgress, and data stays null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		if(loadDataTask!= null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		loadDataTask.setTaskListener(new BaseTask.TaskListener<List<RelateMeDTO>>() {
			@Override
			public void onSuccess(List<RelateMeDTO> result) {
				// On page 1, an empty result keeps the rows already shown and shows nodataView
				// only if there are none. A full page of 10 or more replaces the rows and adds the
				// load-more footer.
				if(pageNum == 1){
					if(CollectionUtils.isEmpty(result)){
						listView.refreshingDataComplete();
						if(CollectionUtils.isEmpty(tweetItems)){
							listView.setVisibility(View.GONE);
							nodataView.setVisibility(View.VISIBLE);
						}
					}else{
						tweetItems.clear();
						tweetItems.addAll(result);
						adapter.notifyDataSetChanged();
						listView.refreshingDataComplete();
						if(result.size() >= pageLimit){
							listView.addFooterView();
							listView.setExistMoreData(true);
						}
					}
				}else {
					// On later pages, a short result ends paging. With pageLimit 10, a second page
					// of 7 rows appends them and calls noMoreDataToBeLoaded, while exactly 10
					// re-arms loading.
					if(CollectionUtils.isEmpty(result)){
						listView.noMoreDataToBeLoaded();
					}else{
						tweetItems.addAll(result);
						adapter.notifyDataSetChanged();
						if(result.size() < pageLimit){
							listView.noMoreDataToBeLoaded();
						}else{
							listView.setLoadingMoreDataState(false); 
						}
					}
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				showErrorMessage(getResources().getString(R.string.ex_network_error));
				// A failed first page shows the error view only when no rows are on screen. A
				// failed later page rolls currentPage back, so after a failed load of page 3 the
				// next loadMore asks for page 3 again.
				if(pageNum == 1){
					listView.refreshingDataComplete();
					if(CollectionUtils.isEmpty(tweetItems)){
						listView.setVisibility(View.GONE);
						erroView.setVisibility(View.VISIBLE);
					}
				}else {
					currentPage --;
					listView.loadMoreErro();
				}
			}
		});
		loadDataTask.execute();
	}

    private void showErrorMessage(String errorMsg) {
    	FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
    }
	
    public void onLinkButtonClicked(Attachment link) {
    	UIhelper.goToWebView(this, link.getUrl(), link.getText());
    }
	
    /**
     * Refresh sends both cursors as null to get the newest 15 votes. Load more sends the last
     * cached id as an exclusive maximum, which needs a non-empty voteList; otherwise get throws
     * and the catch turns it into a failure.
     */
    private void loadVoteList(final int type) {
		BaseTask<Void, List<TweetItem>> loadTask = new BaseTask<Void, List<TweetItem>>() {
			@Override
			protected List<TweetItem> doInBackground(Void... params) {
				List<TweetItem> datas = null;
				try {
					String minIdNotIncludeSelf = null;
					String maxIdNotIncludeSelf = null;
					if(type != LOAD_REFREASH){
						maxIdNotIncludeSelf = voteList.get(voteList.size()-1).getId();
					}
					// The page size of 15 here matches the short-page check in onSuccess.
					datas = tweetService.loadTweets(minIdNotIncludeSelf, maxIdNotIncludeSelf, -1, 15, Tweet.TweetType.VOTE);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return datas;
			}
		};
		loadTask.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {

			@Override
			public void onSuccess(List<TweetItem> result) {
				voteListView.stopRefresh();
				voteListView.stopLoadMore();
				// Fewer than 15 rows disables pull-to-load; a full page of 15 enables it again.
				// Refresh replaces voteList, and load more appends to it.
				if(!CollectionUtils.isEmpty(result)){
					if(result.size() < 15){
						voteListView.disablePullLoad();
					}else{
						voteListView.setPullLoadEnable(RelatedMeActivity.this);
					}
					if(type == LOAD_REFREASH){
						voteList.clear();
						voteList.addAll(result);
					}else{
						voteList.addAll(result);
					}
					voteAdapter.setList(voteList);
				}else{
					if(voteList.size()==0){
						voteListView.disablePullLoad();
						nodataView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				// On failure, the cached rows stay; paging is disabled only if nothing has loaded.
				if(voteList.size()==0){
					voteListView.disablePullLoad();
				}
				voteListView.stopRefresh();
				voteListView.stopLoadMore();
			}
		});
		loadTask.execute();
	}
    
	/**
	 * IXListView pull-up callback, wired by setPullLoadEnable(this) in onCreate.
	 */
	@Override
	public void onLoadMore() {
		loadVoteList(LOAD_MORE);
	}

	/**
	 * IXListView pull-down callback, also reached through startRefresh.
	 */
	@Override
	public void onRefresh() {
		loadVoteList(LOAD_REFREASH);
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only Message payloads are handled; any other notification data is ignored.
		if (data instanceof Message) {
			Message msg = (Message) data;
			// both message codes ask for the vote list to be reloaded
			switch (msg.what) {
			case MsgObservable.TYPE_VOTE_REFRESH_AT_ME:
				voteListView.startRefresh();
				break;
			case MsgObservable.TYPE_VOTE_DELETE_AT_ME:
				voteListView.startRefresh();
				break;
			}
		}
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering stops MsgObservable from calling update on the destroyed activity's views.
    	MsgObservable.getInstance().deleteObserver(this);
    }
}
