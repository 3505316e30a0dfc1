/*
 * Shows a paged, pull-to-refresh list of class-album tweets and runs the like, comment and delete
 * actions on each one. Loads, likes and deletes run on background executors. They report back
 * through MyHandler, which changes the shared list, the footer and empty/error views, and then
 * redraws TweetAdapter on the main thread. The list is kept ordered by numeric id, newest first.
 * Refresh passes the first id to fetch newer items, and load-more passes the last id to fetch
 * older ones. onCreateView wires the views, starts the first refresh and registers an observer and
 * a broadcast receiver; onDestroyView removes both.
 */
package cn.com.belterix.classcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.UpdatePicTweetManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.PubCommentTask;
import cn.com.belterix.tweet.RelationView;
import cn.com.belterix.tweet.ViewSoftInput;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseFragment;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClassTweenPictureFragement extends BaseFragment implements Observer{
	public static final String TAG = ClassTweenPictureFragement.class.getSimpleName();
	
	@Bind(R.id.widget_class_tween_pics_fragement_listview)
	RefreshListView lvTweets;

	@Bind(R.id.view_load_fail)
	View nodataView;
	
	@Bind(R.id.view_http_err)
	View erroView;
	
	@Bind(R.id.refresh_page)
	View errFreshView;
	
    @Bind(R.id.reload_page)
	View reLoadView;

	/**
	 * Position in list of the tweet last opened or long-pressed; -1 means none. Delete checks it
	 * before starting; the tweet to delete is kept as an item, not as this position.
	 */
	private int operateTweetItemIndex = -1;
	
	@Bind(R.id.pull_to_refresh_header_view)
	View vRefreshHeaderView;

	@Bind(R.id.pull_to_refresh_header_view_icon)
	View vCloverLoading;
	HeaderView headerView ;
	private AppContext appContext;
	//链接地址等
	private HttpUtils httpUtils;
	/**
	 * Created in onCreateView; syncRefreshTweetView skips redrawing while it is still null.
	 */
	private TweetAdapter adtTweets;
	private BitmapManager bitmapManager;
	/**
	 * Tweet whose comment area was tapped last; pubComment sends the comment for it and the
	 * comment listener flushes its cache.
	 */
	private TweetItem activeTweetItem;
	
	private Bitmap bmpErrorBitmap;
	/**
	 * Starts true and turns false once a page returns fewer than TWEETSLIMIT items or none at all;
	 * while false, the handler adds no load-more footer again.
	 */
	private boolean hasMore = true;
	private TweetApi tweetService;
	/**
	 * Tweet whose like area was tapped last; praise() sends it, and showErrorMessage may correct
	 * its like state.
	 */
	private TweetItem praisedTweetItem;
	/**
	 * Tweet picked by a long press; deleteTweet() sends this item, not the item at
	 * operateTweetItemIndex.
	 */
	private TweetItem deleteTweetItem;

	/**
	 * Created lazily by getExecutor(); refresh, load-more and like tasks share it.
	 */
	private ExecutorService exec;

	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private OnTweetActionListener mListener;

	/**
	 * Tweet opened from a card click; onResume swaps in the app's current copy of the same id
	 * after the detail screen returns.
	 */
	private TweetItem convertTweet;
	
	/**
	 * Any "cn.com.belterix.Album_create" broadcast triggers a full refresh with no anchor id.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
          ClassTweenPictureFragement.this.freshData(null);
        }
	};
	
	/**
	 * Shared by the error-refresh and reload buttons: it hides both empty-state views and shows
	 * the list again before the full refresh, because a failed first load hid the list.
	 */
	private View.OnClickListener freshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			erroView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);// 如果刷新过程有错误
			lvTweets.setVisibility(View.VISIBLE);
			freshData(null);
		}
	};

	/**
	 * Backs the adapter and is only changed on the main thread; the handler replaces the reference
	 * with listSort's result, which is the same list sorted in place.
	 */
	private List<TweetItem> list = new ArrayList<TweetItem>();

	/**
	 * Page size for every load. A refresh into an empty list, or any load-more, that returns fewer
	 * items than this is taken as the end of the data.
	 */
	private final int TWEETSLIMIT = 15;

	/**
	 * Receives worker results on the thread that created the fragment, so UI changes happen there.
	 */
	private MyHandler tweetHandler = new MyHandler(this);

	/**
	 * Builds the like task for one tweet. The praise map entry for the id is RUNNING while the
	 * request is in flight, so praise() will not queue a second request for that id.
	 */
	private Runnable praiseTask(final TweetItem praisedTweetItem) {
		return new Runnable() {

			@Override
			public void run() {
				appContext.getPraiseIdMap().put(praisedTweetItem.getId(), ThreadStatus.RUNNING);
				PraiseResultDTO result = null;
				try {
					result = tweetService.praise(appContext.getHost().getId(), praisedTweetItem.getModule(), praisedTweetItem.getId(), getActivity());
				} catch (Exception e) {
					// A failed request clears the RUNNING mark so the user can try again, then
					// shows the error message through the handler.
					appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
					sendErrorMessage(e.getMessage());
					return;
				}
				if (result == null) {
					appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
				} else {
					// The server result decides the state: love 1 means liked. The local count and
					// the like-user list are set from it and not toggled locally.
					boolean isLove = (result.getLove() == 1);
					praisedTweetItem.setLove(isLove);
					praisedTweetItem.setPraiseCount(result.getCount());
					if (isLove) {
						// Liking puts the current user first in the likers; unliking removes an
						// entry equal to a new LikeUser with the same id and name, so LikeUser
						// equality decides what is removed.
						praisedTweetItem.getLikeUsers().add(0, new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
					} else {
						praisedTweetItem.getLikeUsers().remove(new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
					}
					// Flushes the single item and then the whole cache, so other screens that read
					// the app's cache see the new like state.
					appContext.flushTweetCache(praisedTweetItem);
					appContext.flushTweetCache();
					// The success message carries the item; the handler redraws, shows a toast and
					// marks the id FINISHED.
					tweetHandler.sendMessage(tweetHandler.obtainMessage(R.id.VIEW_STATE_PRAISE_SUCCESS, praisedTweetItem));
				}
			}
		};
	}

	/**
	 * Deletes the tweet given by deleteTweet() on the app-wide executor. The item was taken on
	 * the main thread, so a list change before it runs does not change which tweet is deleted.
	 */
	private Runnable deleteTask(final TweetItem item) {
		return new Runnable() {

			@Override
			public void run() {
				try {
					tweetService.deleteTweet(appContext.getHost().getId(), item, getActivity());
					tweetHandler.sendMessage(tweetHandler.obtainMessage(R.id.VIEW_STATE_DELETE_SUCCESS, item));
				} catch (TweetException e) {
					e.printStackTrace();
					sendErrorMessage(e.getMessage());
				} catch (HttpException e) {
					e.printStackTrace();
					sendErrorMessage(e.getMessage());
				}
			}
		};
	}

	/**
	 * Receives the PubCommentTask result: true redraws the list and flushes the active tweet's
	 * cache, false shows a warning, and an HTTP failure shows the exception message.
	 */
	private BaseTask.TaskListener<Boolean> mPubCommentListener = new BaseTask.TaskListener<Boolean>() {

		@Override
		public void onSuccess(Boolean resultOk) {
			if (resultOk) {
				syncRefreshTweetView();
				appContext.flushTweetCache(activeTweetItem);
				appContext.flushTweetCache();
				FoxToast.showToast(appContext, R.string.send_weike_comment_success, Toast.LENGTH_SHORT);
			} else {
				FoxToast.showWarning(appContext, R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Pauses the bitmap loader while the user drags or flings and resumes it at rest, so images
	 * load only when the list is still. Every event is still passed on to the list view.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				bitmapManager.resume();
				lvTweets.onScrollStateChanged(view, scrollState);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				bitmapManager.pause();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				bitmapManager.pause();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);// 处理滚动时,滚动条的位置
		}
	};
	
	/**
	 * Orders by id read as a long, larger first: ids "12" and "9" give -1, so "12" sorts before
	 * "9". A plain string compare would put "9" first.
	 */
	private Comparator<TweetItem> comparator = new Comparator<TweetItem>(){
		@Override
		public int compare(TweetItem lhs, TweetItem rhs) {
			return (Long.valueOf(lhs.getId()) > Long.valueOf(rhs.getId())) ? -1 : ((Long.valueOf(lhs.getId()).equals(Long.valueOf(rhs.getId()))) ? 0 : 1);
		}
	};
	
	/**
	 * Android rebuilds fragments through this public no-argument constructor, so it must stay.
	 */
	public ClassTweenPictureFragement(){
    }


	/**
	 * Redraws the rows from the current list contents, for changes made to items in place or to
	 * the list itself.
	 */
	private void syncRefreshTweetView() {
		if (adtTweets != null) {
			adtTweets.notifyDataSetChanged();
		}
	}

	/**
	 * Sets up services, the delete dialog and the list, then starts a full refresh. The observer
	 * and the receiver are registered here, so their removal in onDestroyView is paired with this
	 * method.
	 */
	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_class_tween_pics_fregement, null);
		appContext = AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = new TweetApiImpl();
		bitmapManager = appContext.getBitmapManager();

		// Confirming calls deleteTweet(), which uses the tweet stored by the long-press handler;
		// cancelling only hides the dialog.
		dialogTweetDeleteConfirm = new FoxConfirmDialog(getActivity(), R.string.item_tweet_delete_confirm_title, R.string.item_tweet_delete_confirm);
		dialogTweetDeleteConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTweet();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogTweetDeleteConfirm.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

		lvTweets.setOnScrollListener(onScrollListener);
		adtTweets = new TweetAdapter();
		lvTweets.setAdapter(adtTweets);
		
		// Pull-to-refresh asks for items newer than the first, newest id, or reloads everything
		// when the list is empty. Load-more asks for items older than the last, oldest id and does
		// nothing on an empty list.
		lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {

			@Override
			public void refreshingData(RefreshListView view) {
				if (!CollectionUtils.isEmpty(list)) {
					freshData(list.get(0).getId());
				} else {
					freshData(null);
				}
			}

			@Override
			public void loadMoreData(RefreshListView view) {
				if (list.size() > 0) {
					// The footer is shown before the request; the handler later sets its final
					// state: idle, no more data, or error.
					lvTweets.addFooterView();
					getTweetDataFromNet(null, list.get(list.size() - 1).getId());
				}
			}
		});
		
		errFreshView.setOnClickListener(freshClickListener);
        reLoadView.setOnClickListener(freshClickListener);
		
		// First load with no anchor; its result reaches the handler as a refresh message.
		freshData(null);
	
		UpdatePicTweetManager.getInstance().addObserver(this);
		registerBraodCast();
		return view;
					
	}
	
	/**
	 * Listens only for the album-create action; onDestroyView unregisters this same receiver.
	 */
	private void registerBraodCast() {
		  IntentFilter filter = new IntentFilter();
	      filter.addAction("cn.com.belterix.Album_create");
	      getActivity().registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * Any refresh clears the footer and shows the header first. nextId stays null, and that is how
	 * GetTweetDataTask tells a refresh from a load-more.
	 */
	private void freshData(String priId) {
		lvTweets.removeFooterView();
		lvTweets.showHeaderView();
		getTweetDataFromNet(priId,null);
	}
	
	private void getTweetDataFromNet(String preId, String nextId) {
		getExecutor().execute(new GetTweetDataTask(preId, nextId));
	}
	
	/**
	 * A single worker thread, so loads and likes run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService getExecutor() {
		if (exec == null) {
			exec = Executors.newSingleThreadExecutor();
		}
		return exec;
	}
	
	/**
	 * Runs only when the tweet's id is not marked RUNNING. An id that is absent or marked FINISHED
	 * gets a new like request.
	 */
	private void praise() {
		ThreadStatus status = appContext.getPraiseIdMap().get(praisedTweetItem.getId());
		if (praisedTweetItem != null && status != ThreadStatus.RUNNING) {
			getExecutor().execute(praiseTask(praisedTweetItem));
		}
	}

	/**
	 * Deletes go to the app-wide executor and not to this fragment's single thread, so a slow page
	 * load does not hold them back.
	 */
	private void deleteTweet() {
		if (operateTweetItemIndex >= 0) {
			appContext.getExecutor().execute(deleteTask(deleteTweetItem));
		}
	}

	/**
	 * Runs on the main thread after a successful like. The toast follows the new like state, and
	 * FINISHED frees the id for the next tap.
	 */
	private void onTweetPraisedSuccessful(TweetItem praiseDoneTweetItem) {
		syncRefreshTweetView();
		if (praiseDoneTweetItem.isLove()) {
			FoxToast.showToast(getActivity(), R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
		} else {
			FoxToast.showToast(getActivity(), R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
		}
		appContext.getPraiseIdMap().put(praiseDoneTweetItem.getId(), ThreadStatus.FINISHED);
	}

	/**
	 * Removes the item by equality, so an item that was already removed leaves the list as it was,
	 * and a redraw follows either way.
	 */
	private void onTweetDeletedSuccessful(TweetItem deletedTweetItem) {
		if (deletedTweetItem != null) {
			list.remove(deletedTweetItem);
		}
		syncRefreshTweetView();
		FoxToast.showToast(getActivity(), R.string.item_tweet_delete_successful, Toast.LENGTH_SHORT);
	}

	/**
	 * Worker threads call this to show a message; showErrorMessage itself must run on the main
	 * thread, through the handler.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetHandler.sendMessage(msg);
	}

	/**
	 * Does nothing for an empty message or when the fragment is detached.
	 */
	private void showErrorMessage(String errorMsg) {
		if (StringUtils.isEmpty(errorMsg) || getActivity() == null) {
			return;
		}
		FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
		// When the server's message contains this fixed text, the item is shown as liked. The
		// count goes up by one only if it was not liked yet, so repeated errors do not inflate it.
		if (errorMsg.contains("已经赞过了") && praisedTweetItem != null) {
			if (!praisedTweetItem.isLove()) {
				praisedTweetItem.setPraiseCount(praisedTweetItem.getPraiseCount() + 1);
			}
			praisedTweetItem.setLove(true);
			syncRefreshTweetView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the comment click starts the input screen with. A comment is
		// sent only when the result is OK and the sendFlag extra is true.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				boolean sendFlag = data.getBooleanExtra("sendFlag", false);
				String words = data.getStringExtra("words");
				if (sendFlag) {
					pubComment(words, null);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the typed words for activeTweetItem; the feed listener gets the list view, and the
	 * results go to mPubCommentListener.
	 */
	private void pubComment(String words, TweetComment comment) {
		PubCommentTask mTask = new PubCommentTask();
		mTask.setFeedListener(new DefaultFeedListener(lvTweets));
		mTask.setTaskListener(mPubCommentListener);
		mTask.execute(words, activeTweetItem, comment);
	}

	/**
	 * Runs each time the fragment comes back, including after the detail screen opened from a
	 * card.
	 */
	@Override
	public void onResume() {
		if (appContext == null) {
			appContext = (AppContext) getActivity().getApplication();
		}
		TweetItem item = appContext.getCurrTweetComment();
		// When the app's current tweet has the same id as the opened one, it replaces that entry
		// at the same index, so the row keeps its position. Nothing changes if the opened tweet is
		// no longer in the list.
		if (convertTweet != null && item != null && convertTweet.getId().equals(item.getId())) {
			int index = list.indexOf(convertTweet);
			
			if (index != -1) {
				list.remove(convertTweet);
				list.add(index, item);
				syncRefreshTweetView();
			}
		}
		// Built lazily here; gallery clicks in getView call it.
		if (mListener == null) {
			mListener = new OnTweetActionAdapter(getActivity());
		}
		super.onResume();
	}

	/**
	 * Frees the error bitmap and drops pending handler messages, so no queued result is applied
	 * after destroy.
	 */
	@Override
	public void onDestroy() {
		if (bmpErrorBitmap != null && !bmpErrorBitmap.isRecycled()) {
			bmpErrorBitmap.recycle();
			bmpErrorBitmap = null;
		}
		tweetHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reads the app-wide tweet list, not this fragment's list; it returns null when that list is
	 * empty or position is at or past its size.
	 */
	public synchronized TweetItem getTweetItemByPosition(int positon) {
		if (CollectionUtils.isEmpty(appContext.getTweetItems()) || appContext.getTweetItems().size() <= positon) {
			return null;
		} else {
			return appContext.getTweetItems().get(positon);
		}
	}

	public boolean isRefreshing() {
		return lvTweets.isRefreshing();
	}

	/**
	 * Uses the full picture URL when the bitmap manager already has that image, and otherwise the
	 * thumbnail URL.
	 */
	public void setCacheImage(ImageView view, FoxBitmap foxBitmap, boolean isThumb, boolean isFromServer) {
		String url = Constants.buildPictureUrl(httpUtils.getHost(), foxBitmap);
		if (bitmapManager.imageExists(url)) {
			bitmapManager.displayImage(url, view);
		} else {
			String thumbUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
			bitmapManager.displayImage(thumbUrl, view);
		}
	}

	/**
	 * One page request. preId asks for newer items and nextId for older ones, and a null nextId
	 * marks the request as a refresh.
	 */
	private class GetTweetDataTask implements Runnable {

		private String preId;
		private String nextId;

		private GetTweetDataTask(String preId, String nextId) {
			this.preId = preId;
			this.nextId = nextId;
		}
		
		@Override
		public void run() {
			try {
				// Passes -1 and the page size and asks only for class-album tweets.
				List<TweetItem> tweets = tweetService.loadTweets(preId, nextId, -1, TWEETSLIMIT, Tweet.TweetType.CLASS_ALBUM);
				if (CollectionUtils.isEmpty(tweets)) {
					// An empty result for a refresh means nothing to show, but for a load-more it
					// only means the end was reached.
					if (null == nextId) {
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_NODATA);
					} else {
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
					}
				} else {
					Message msg = tweetHandler.obtainMessage();
					msg.obj = tweets;
					if (null == nextId) {
						msg.what = R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
						tweetHandler.sendMessage(msg);
					} else {
						msg.what = R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS;
						tweetHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				if (null == nextId) {
					tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_ERRO);
				} else {
					tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO);
				}
			}
		}

	}

	/**
	 * Holds the fragment weakly, so queued messages do not keep it alive; a message is dropped if
	 * the fragment is gone or no longer attached.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ClassTweenPictureFragement> reference;

		public MyHandler(ClassTweenPictureFragement activity) {
			reference = new WeakReference<ClassTweenPictureFragement>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ClassTweenPictureFragement fragment = reference.get();
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				List<TweetItem> items1 = (List<TweetItem>) msg.obj;
				// Only a first load into an empty list that returns a short page ends paging: 8
				// items with limit 15 shows no-more. A refresh into a list that already has items
				// does not change hasMore.
				if (fragment.list.size() == 0 && items1.size() < fragment.TWEETSLIMIT) {
					fragment.lvTweets.noMoreDataToBeLoaded();
					fragment.hasMore = false;
				} else {
					if (fragment.hasMore) {
						fragment.lvTweets.addFooterView();
					}
				}
				// New items are added only when no equal item is already there, so a refresh that
				// overlaps stored items adds no duplicates; sorting afterwards puts newer ids back
				// at the top.
				for (TweetItem item : items1) {
					if (!fragment.list.contains(item)) {
						fragment.list.add(item);
					}
				}

				fragment.lvTweets.refreshingDataComplete();
				fragment.list = fragment.listSort(fragment.list);
				fragment.adtTweets.notifyDataSetChanged();
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
				fragment.lvTweets.refreshingDataComplete();
				fragment.showErrorMessage(AppContext.getInstance().getString(R.string.ex_network_error));
				// With nothing loaded, the error view replaces the list; otherwise the old items
				// stay and the footer comes back if more pages exist.
				if (fragment.list.size() == 0) {
					fragment.erroView.setVisibility(View.VISIBLE);
					fragment.lvTweets.setVisibility(View.GONE);
				} else {
					if (fragment.hasMore) {
						fragment.lvTweets.addFooterView();
					}
				}
				break;
			case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA:
				fragment.lvTweets.refreshingDataComplete();
				// An empty refresh with an empty list shows the no-data and reload views and ends
				// paging; with items already listed, it only ends the refresh.
				if (fragment.list.size() == 0) {
					fragment.lvTweets.noMoreDataToBeLoaded();
					fragment.hasMore = false;
					fragment.nodataView.setVisibility(View.VISIBLE);
					fragment.reLoadView.setVisibility(View.VISIBLE);
					fragment.lvTweets.setVisibility(View.GONE);
				} else {
					if (fragment.hasMore) {
						fragment.lvTweets.addFooterView();
					}
				}
				break;
			case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO:
				// Resets the footer to idle so the user can try load-more again.
				fragment.lvTweets.setLoadingMoreDataState(false);
				fragment.showErrorMessage(fragment.getString(R.string.ex_network_error));
				break;
			case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
				List<TweetItem> items = (List<TweetItem>) msg.obj;
				for (TweetItem item : items) {
					if (!fragment.list.contains(item)){
						fragment.list.add(item);
					}
				}
				fragment.list = fragment.listSort(fragment.list);
				fragment.adtTweets.notifyDataSetChanged();
				// A page shorter than the limit ends paging: 15 items keeps the footer idle, and
				// 14 shows no-more and clears hasMore.
				if (items.size() < fragment.TWEETSLIMIT) {
					fragment.lvTweets.noMoreDataToBeLoaded();
					fragment.hasMore = false;
				} else {
					fragment.lvTweets.setLoadingMoreDataState(false);
					
				}
				break;
			case R.id.VIEW_STATE_TWEETS_NO_MORE:
				fragment.lvTweets.noMoreDataToBeLoaded();
				fragment.hasMore = false;
				break;
			case R.id.VIEW_STATE_TWEETS_ERROR:
				String errorMsg = (String) msg.obj;
				fragment.showErrorMessage(errorMsg);
				break;
			
			case R.id.VIEW_STATE_PRAISE_SUCCESS:
				fragment.onTweetPraisedSuccessful((TweetItem) msg.obj);
				break;
			case R.id.VIEW_STATE_DELETE_SUCCESS:
				fragment.onTweetDeletedSuccessful((TweetItem) msg.obj);
				break;
			default:
				break;
			}
		};
	}

	/**
	 * Draws one row per list item. Rows are recycled, so every view state and listener is set
	 * again each time.
	 */
	public class TweetAdapter extends BaseAdapter {

		private Drawable paiseLikedImage;
		private Drawable paiseImage;
		
		private ImageSpanUtils imageSpanUtils;
		
		public TweetAdapter() {
			paiseLikedImage = appContext.getResources().getDrawable(R.drawable.ic_praise_p);
			paiseImage = appContext.getResources().getDrawable(R.drawable.ic_praise_n);
			imageSpanUtils = new ImageSpanUtils();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentHolder holder = null;
			// New rows find their child views once and keep them in a ContentHolder tag; recycled
			// rows reuse the tag.
			if (convertView == null) {
				holder = new ContentHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_class_picture, null);
				holder.btnCommentCount = (Button) convertView.findViewById(R.id.item_tweet_comment_count);
				holder.viewComment = convertView.findViewById(R.id.item_tweet_comment_layout);
				
				holder.btnPraise = (Button) convertView.findViewById(R.id.item_tweet_praise);
				holder.imagePraise = (ImageView) convertView.findViewById(R.id.item_tweet_praise_icon);
				holder.viewPraise = convertView.findViewById(R.id.item_tweet_praise_lay);
				
				holder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
				holder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
				holder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
				holder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);

				holder.relationView = (RelationView) convertView.findViewById(R.id.relation_view);
				holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
				holder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
				holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);

				holder.tvWords = (TextView) convertView.findViewById(R.id.item_tweet_words);
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			final TweetItem tweetItem = list.get(position);
			holder.tvOwenerName.setText(tweetItem.getOwenerName() + " ");
			
			if(StringUtils.isEmpty(tweetItem.getTweetTitle())){
			   holder.tvFunction.setText("");
			   holder.tvFunction.setVisibility(View.GONE);
			} else {
			  holder.tvFunction.setText(tweetItem.getTweetTitle());
			  holder.tvFunction.setVisibility(View.VISIBLE);
			}
		
			// Only students with a class name get it added in brackets after their name.
			if ("student".equals(tweetItem.getRole()) && !StringUtils.isEmpty(tweetItem.getClassName())) {
				holder.tvOwenerName.setText(tweetItem.getOwenerName() + " (" + tweetItem.getClassName() + ") ");
			}
			holder.relationView.attachRelation(tweetItem);
			String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
			holder.tvPublishDate.setText(appContext.getString(R.string.item_tweet_publish_date,dateStr));
			holder.rivOwenerPhoto.setScaleType(ScaleType.CENTER_CROP);
			if (tweetItem.getPhoto() == null) {
				holder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
			} else {
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), tweetItem.getPhoto().getId()), holder.rivOwenerPhoto);
			}
			if (StringUtils.isEmpty(tweetItem.getWords())) {
				holder.tvWords.setVisibility(View.GONE);
			} else {
				// An item marked as having more text gets a trailing ellipsis and a colored "more"
				// label, drawn as HTML by ImageSpanUtils.
				if (!tweetItem.isMore()) {
					imageSpanUtils.setImgTextView(holder.tvWords, tweetItem.getWords() );
				} else {
					imageSpanUtils.setImgTextView(holder.tvWords, tweetItem.getWords() + "...<font color=\"#0088cc\">" + appContext.getString(R.string.more) + "</font>"  );
					
				}
				holder.tvWords.setVisibility(View.VISIBLE);
			}

			// Without pictures the gallery is hidden, unless the emotion id is from 51 to 59. Then
			// only the first child shows that emotion image, with its click cleared. For example,
			// id 53 uses EMOTIONS_NORMAL index 2.
			if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
				holder.rlPictureGallery.setVisibility(View.GONE);
				if (tweetItem.getEmotionId() >= 51 && tweetItem.getEmotionId() <= 59) {
					holder.rlPictureGallery.setVisibility(View.VISIBLE);
					holder.ggPictures.setVisibility(View.VISIBLE);
					for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
						ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
						view.setScaleType(ScaleType.FIT_CENTER);
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem.getEmotionId() - 51]);
							view.setOnClickListener(null);
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
			} else {
				holder.rlPictureGallery.setVisibility(View.VISIBLE);
				// Each gallery child gets a click that reports its own index with the tweet.
				for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
					ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
					view.setScaleType(ScaleType.CENTER_CROP);
					final int pictureIndex = i;
					view.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							mListener.onGalleryItemClicked(pictureIndex, tweetItem);
						}
					});
					// A single picture shows only the first child; with 3 pictures, children 0 to
					// 2 show their pictures and the rest are hidden.
					if (tweetItem.getPictures().size() == 1) {
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, tweetItem.getPictures().get(0), false, false);
						} else {
							view.setVisibility(View.GONE);
						}
					} else {
						if (i < tweetItem.getPictures().size()) {
							view.setVisibility(View.VISIBLE);
							setCacheImage(view, tweetItem.getPictures().get(i), true, false);
						} else {
							view.setVisibility(View.GONE);
						}
					}
				}
				holder.ggPictures.postInvalidate();
			}

			holder.btnPraise.setText("" + tweetItem.getPraiseCount());
			if (tweetItem.isLove()) {
				holder.imagePraise.setImageDrawable(paiseLikedImage);
			} else {
				holder.imagePraise.setImageDrawable(paiseImage);
			}
			// Listeners are rebuilt per bind and capture this row's item, so a recycled row never
			// acts on the item it showed before.
			holder.viewPraise.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					praisedTweetItem = tweetItem;
					praise();
				}
			});

			holder.btnCommentCount.setText("" + tweetItem.getCommentsCount());
			holder.viewComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the tweet before starting the input screen, because onActivityResult
					// reads it when the comment text comes back.
					activeTweetItem = tweetItem;
					Intent intent = new Intent(getActivity(), ViewSoftInput.class);
					intent.putExtra("id", activeTweetItem.getId());
					startActivityForResult(intent, 1);
				}
			});

			holder.llCard.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail view and stores the position and item, which onResume uses
					// to swap in the updated copy.
					UIUtils.toTweetDetailView(position, tweetItem, ViewType.CLASS_PICTURE,getActivity());
					operateTweetItemIndex = position;
					convertTweet = tweetItem;
				}
			});
			// A long press on someone else's tweet returns false, so the event is not consumed and
			// no dialog appears.
			holder.llCard.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					boolean consumed = false;
					// only the owner of the tweet may delete it
					if (tweetItem.getPhoto() != null && appContext.getHost().getId().equals(tweetItem.getPhoto().getId())) {
						operateTweetItemIndex = position;
						deleteTweetItem = tweetItem;
						dialogTweetDeleteConfirm.show();
						consumed = true;
					} else {
						consumed = false;
					}
					return consumed;
				}
			});

			return convertView;
		}
	}

	private static class ContentHolder {
		RelationView relationView;
		public ImageView rivOwenerPhoto;
		public TextView tvOwenerName;
		public TextView tvFunction;
		public TextView tvPublishDate;
		public TextView tvWords;
		public View viewComment;
		public Button btnCommentCount;
		
		private ImageView imagePraise;
		private Button btnPraise;
		private View viewPraise;

		public LinearLayout llCard;
		public GoogleGallery ggPictures;
		public RelativeLayout rlPictureGallery;
	}

	/**
	 * Sorts in place with the id comparator and returns the same list; an empty list is returned
	 * as it is.
	 */
	private List<TweetItem> listSort(List<TweetItem> list) {
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, comparator);
		}
		return list;
	}

	/**
	 * Called by UpdatePicTweetManager. A TweetItem that is in the list is removed and the rows are
	 * redrawn, and any other data is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		 if (data != null && data instanceof TweetItem ){
			 TweetItem tweetItem = (TweetItem) data;
			 if(list.contains(tweetItem)) {
				 list.remove(tweetItem);
				 adtTweets.notifyDataSetChanged();
			 }
		 }
		
	}

	/**
	 * Undoes the observer and receiver registration done in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		UpdatePicTweetManager.getInstance().deleteObserver(this);
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
