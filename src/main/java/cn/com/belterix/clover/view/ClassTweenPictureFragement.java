/*
 * Shows a pull-to-refresh, pageable list of class-album picture posts and handles liking,
 * commenting on and deleting them. Network work runs on background executors, and the results come
 * back as Handler messages. Those messages merge new posts into the shared list, keep it sorted by
 * descending numeric id and notify the adapter. The adapter binds each row and records which post
 * was tapped in fields that the background tasks, the dialog callbacks and onResume read later.
 * onCreateView builds the callbacks, starts the first load and registers an observer and a
 * broadcast receiver. onDestroyView unregisters both.
 */
package cn.com.belterix.clover.view;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.PubCommentTask;
import cn.com.belterix.clover.album.task.UpdatePicTweetManager;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RelationView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClassTweenPictureFragement extends FoxIocFragment implements Observer {

	public static final String TAG = "ClassTweenPictureFragement";
	@ViewInject(id=R.id.pull_to_refresh_header_view)
	private View vRefreshHeaderView;
	@ViewInject(id=R.id.pull_to_refresh_header_view_icon)
	private View vCloverLoading;
	
	@ViewInject(id=R.id.widget_class_tween_pics_fragement_listview)
	private RefreshListView lvTweets;
	@ViewInject(id=R.id.view_load_fail)
	private View nodataView;
	@ViewInject(id=R.id.view_http_err)
	private View erroView;
	@ViewInject(id=R.id.refresh_page)
	private View errFreshView;
	@ViewInject(id=R.id.reload_page)
	private View reLoadView;
	
	/**
	 * Created in onCreateView, so callers that may run before it exist check it for null, as
	 * syncRefreshTweetView does.
	 */
	private TweetAdapter adtTweets;
	private AppContext appContext;
	
	@Inject
	private TweetService tweetService;
	
	@Inject
	private HttpUtils httpUtils;
	
	/**
	 * Set by a praise tap and read both by praise() and by showErrorMessage, which adjusts this
	 * item when the server reports it was already liked.
	 */
	private TweetItem praisedTweetItem;
	/**
	 * The post whose comment screen was opened last; pubComment and the comment listener act on it
	 * once the result returns.
	 */
	private TweetItem activeTweetItem;
	/**
	 * The post last opened in detail view, matched by id in onResume against the app's current
	 * copy so that edits made there replace it in the list.
	 */
	private TweetItem convertTweet;
	/**
	 * The post chosen by long-press for deletion, read by deleteTask on a worker thread and
	 * removed by onTweetDeletedSuccessful.
	 */
	private TweetItem deleteTweetItem;
	/**
	 * A concurrent queue because the UI thread offers items and the praise worker polls them; each
	 * praise() call offers one item and submits one run, so every run takes exactly one item.
	 */
	private final Queue<TweetItem> pendingPraiseItems = new ConcurrentLinkedQueue<TweetItem>();
	
	private Bitmap bmpErrorBitmap;
	private BitmapManager bitmapManager;
	private ExecutorService exec;
	
	/**
	 * -1 means no post has been chosen yet; deleteTweet and onTweetDeletedSuccessful act only once
	 * a card tap or long-press has set an index.
	 */
	private int operateTweetItemIndex = -1;
	
	HeaderView headerView;
	/**
	 * Cleared once a page comes back short or empty; the refresh branches re-add the load-more
	 * footer only while it is still true.
	 */
	private boolean hasMore=true;
	/**
	 * MyHandler runs on the main thread, so worker threads post results through it instead of
	 * touching views.
	 */
	private Handler tweetHandler=new MyHandler(this);
	
	private OnTweetActionListener mListener;
	private BroadcastReceiver broadcastReceiver;
	private View.OnClickListener freshClickListener;
	private Runnable praiseTask;
	private Runnable deleteTask;
	private BaseTask.TaskListener<Boolean> mPubCommentListener;
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private AbsListView.OnScrollListener onScrollListener;
	private Comparator<TweetItem> comparator;





	/**
	 * Backs the adapter; it is changed only on the main thread and is kept sorted by listSort
	 * after every merge.
	 */
	private List<TweetItem> list=new ArrayList<TweetItem>();
	/**
	 * Page size passed to loadTweets; a page shorter than this means the server has nothing more,
	 * e.g. 10 items back from a request for 15 ends paging.
	 */
	private final int TWEETSLIMIT=15;
	
	/**
	 * Caches row subviews on the recycled convertView's tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	private static class ContentHolder{
		public Button btnCommentCount;
		public View viewComment;
		private Button btnPraise;
		private ImageView imagePraise;
		private View viewPraise;
		public GoogleGallery ggPictures;
		public LinearLayout llCard;
		public ImageView rivOwenerPhoto;
		public RelativeLayout rlPictureGallery;
		public TextView tvOwenerName;
		public TextView tvFunction;
		public TextView tvPublishDate;
		public TextView tvWords;
		RelationView relationView;
	}
	
	/**
	 * Binds rows from the fragment's list; the click listeners it sets write the selection fields
	 * that the praise, comment and delete flows read later.
	 */
	public class TweetAdapter extends BaseAdapter{
		private Drawable paiseLikedImage;
		private Drawable paiseImage;
		private ImageSpanUtils imageSpanUtils;
		
		
		/**
		 * Reads the two praise icons once, so each bind only swaps drawables; appContext must
		 * already be set, which onCreateView does before it creates the adapter.
		 */
		public TweetAdapter(){
			 paiseLikedImage = appContext.getResources().getDrawable(
					 R.drawable.ic_praise_p);
			 paiseImage = appContext.getResources().getDrawable(
					 R.drawable.ic_praise_n);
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
			ContentHolder content;
			// A fresh row is inflated and its holder filled; a recycled row reuses the holder
			// saved on its tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_class_picture, null);
				content = new ContentHolder();
			
				content.btnCommentCount =(Button)convertView.findViewById(R.id.item_tweet_comment_count);
				content.viewComment =convertView.findViewById(R.id.item_tweet_comment_layout);
				content.btnPraise = (Button)convertView.findViewById(R.id.item_tweet_praise);
				content.imagePraise = (ImageView)convertView.findViewById(R.id.item_tweet_praise_icon);
				content.viewPraise = convertView.findViewById(R.id.item_tweet_praise_lay);
				
				content.ggPictures =(GoogleGallery)convertView.findViewById(R.id.item_tweet_pictures);
				content.llCard=(LinearLayout)convertView.findViewById(R.id.item_tweet_card);
				content.rivOwenerPhoto=(ImageView)convertView.findViewById(R.id.item_tweet_photo);
				content.rlPictureGallery=(RelativeLayout)convertView.findViewById(R.id.item_tweet_picture_gallery);
				content.relationView=(RelationView)convertView.findViewById(R.id.relation_view);
				content.tvOwenerName=(TextView)convertView.findViewById(R.id.item_tweet_username);
				content.tvFunction=(TextView)convertView.findViewById(R.id.item_tweet_function);
				content.tvPublishDate=(TextView)convertView.findViewById(R.id.item_tweet_publish_date);
				content.tvWords=(TextView)convertView.findViewById(R.id.item_tweet_words);
				convertView.setTag(content);
			} else {
				content = (ContentHolder) convertView.getTag();
			}
			final TweetItem tweetItem = list.get(position); 
			// Default name text with a trailing space; student posts with a class name overwrite
			// it below as "name (class) ".
			content.tvOwenerName.setText(new StringBuilder(String.valueOf(tweetItem.getOwenerName())).append(" ").toString());
			if (!StringUtils.isEmpty(tweetItem.getTweetTitle())) {
				content.tvFunction.setText(tweetItem.getTweetTitle());
				content.tvFunction.setVisibility(View.VISIBLE);
			} else {
				content.tvFunction.setText("");
				content.tvFunction.setVisibility(View.GONE);
			}
			// Every field is reset on each bind because rows are recycled; any branch that skips a
			// view would leave data from the previous post showing.
			content.relationView.attachRelation(tweetItem);
			if ("student".equals(tweetItem.getRole())&&!StringUtils.isEmpty(tweetItem.getClassName())) {
				content.tvOwenerName.setText(new StringBuilder(String.valueOf(tweetItem.getOwenerName())).append(" (").append(tweetItem.getClassName()).append(") ").toString());
			}
			// Throws if the post has no create date; the localized string wraps the formatted
			// date.
			String dateStr =DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
			content.tvPublishDate.setText(appContext.getString(R.string.item_tweet_publish_date,dateStr));
			
			content.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (tweetItem.getPhoto()==null) {
				content.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
			} else {
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), tweetItem.getPhoto().getId()), content.rivOwenerPhoto);
			}
			// A post flagged isMore gets an ellipsis and a coloured HTML "more" suffix, which
			// imageSpanUtils renders along with any inline images.
			if (StringUtils.isEmpty(tweetItem.getWords())) {
				content.tvWords.setVisibility(View.GONE);
			} else {
				if (!tweetItem.isMore()) {
					imageSpanUtils.setImgTextView(content.tvWords, tweetItem.getWords());
				} else {
					imageSpanUtils.setImgTextView(content.tvWords, new StringBuilder(String.valueOf(tweetItem.getWords())).append("...<font color=\"#0088cc\">").append(appContext.getString(R.string.more)).append("</font>").toString());
				}
				content.tvWords.setVisibility(View.VISIBLE);
			}
			

			if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
				content.rlPictureGallery.setVisibility(View.GONE);
				// emotion ids 51..59 are shown as a single picture
				if (tweetItem.getEmotionId()>=51&&tweetItem.getEmotionId()<=59) {
					content.rlPictureGallery.setVisibility(View.VISIBLE);
					content.ggPictures.setVisibility(View.VISIBLE);
					// The gallery has a fixed set of child ImageViews; only the first shows the
					// emotion image, e.g. id 51 maps to index 0 and 59 to index 8, and its click
					// listener is cleared so a recycled listener does not open a gallery.
					for (int i = 0; i < content.ggPictures.getChildCount(); i++) {
						ImageView iv = (ImageView)content.ggPictures.getChildAt(i);
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (i==0) {
							iv.setVisibility(View.VISIBLE);
							iv.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem.getEmotionId()-51]);
							iv.setOnClickListener(null);
						} else {
							iv.setVisibility(View.GONE);
						}
					}
				}
			} else {
				content.rlPictureGallery.setVisibility(View.VISIBLE);
				// Each visible child gets a click listener that passes its own index, so tapping
				// the third image opens the gallery at index 2 for this post.
				for (int i = 0; i < content.ggPictures.getChildCount(); i++) {
					final int pictureIndex = i;
					ImageView iv = (ImageView)content.ggPictures.getChildAt(i);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListener.onGalleryItemClicked(pictureIndex, tweetItem);
						}
					});
					
					// One picture fills only the first child; with several, children beyond the
					// picture count are hidden, e.g. 3 pictures and 9 children shows children 0 to
					// 2.
					if (tweetItem.getPictures().size()==1) {
						if (i==0) {
							iv.setVisibility(View.VISIBLE);
							setCacheImage(iv, tweetItem.getPictures().get(0), false, false);
						} else {
							iv.setVisibility(View.GONE);
						}
					}else {
						if (i < tweetItem.getPictures().size()) {
							iv.setVisibility(View.VISIBLE);
							setCacheImage(iv, tweetItem.getPictures().get(i), true, false);
						} else {
							iv.setVisibility(View.GONE);
						}
					}
				}
				content.ggPictures.postInvalidate();
			} 
			
			// The praise count and icon come from the item; after a praise the worker changes the
			// item and the handler calls notifyDataSetChanged, which rebinds this row.
			content.btnPraise.setText(new StringBuilder(String.valueOf(tweetItem.getPraiseCount())).toString());
			
			if (tweetItem.isLove()) {
				content.imagePraise.setImageDrawable(paiseLikedImage);
			} else {
				content.imagePraise.setImageDrawable(paiseImage);
			}
			content.viewPraise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tapped item is stored in a field and queued for praiseTask on the
					// worker thread.
					praisedTweetItem =tweetItem;
					praise();
				}
			});
			content.btnCommentCount.setText(new StringBuilder(String.valueOf(tweetItem.getCommentsCount())).toString());
			// Request code 1 here is the one onActivityResult checks before it publishes the typed
			// comment on activeTweetItem.
			content.viewComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activeTweetItem =tweetItem;
					Intent intent = new Intent(getActivity(), ViewSoftInput.class);
					intent.putExtra("id", activeTweetItem.getId());
					startActivityForResult(intent, 1);
				}
			});
			
			content.llCard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records the index and item so that onResume can swap in the edited copy when
					// the detail view returns, and so that deleteTweet has an index to check.
					UIUtils.toTweetDetailView(position, tweetItem, ViewType.CLASS_PICTURE, getActivity());
					operateTweetItemIndex= position;
					convertTweet =tweetItem;
				}
			});
			content.llCard.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Deletion is offered only when the post's photo id equals the logged-in
					// host's id; returning true consumes the long-press, and false lets it fall
					// through.
					if (tweetItem.getPhoto() != null && appContext.getHost().getId().equals(tweetItem.getPhoto().getId())) {
						// deleteTask later reads the remembered item, so re-sorting or refreshing
						// the list before the dialog is confirmed does not change the target.
						operateTweetItemIndex= position;
						deleteTweetItem = tweetItem;
						dialogTweetDeleteConfirm.show();
						return true;
					} 
					return false;
				}
			});
			return convertView;
	    }
	}
	
	/**
	 * Holds the fragment only through a WeakReference, so queued messages do not keep it
	 * reachable; messages that arrive after it is gone or detached are dropped.
	 */
	private static class MyHandler extends Handler{
		WeakReference<ClassTweenPictureFragement> reference;
		
		public MyHandler(ClassTweenPictureFragement activity) {
			this.reference = new WeakReference<ClassTweenPictureFragement>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ClassTweenPictureFragement fragement = reference.get();
			if (fragement!=null
					&& fragement.getActivity()!=null) {
				switch (msg.what) {
				case R.id.VIEW_STATE_TWEETS_ERROR:
					String errorMsg = (String)msg.obj;
					fragement.showErrorMessage(errorMsg);
					break;
				case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
					// Load-more result: items already present per contains are skipped, the rest
					// are appended, and the whole list is re-sorted by descending id.
					List<TweetItem> items = (List<TweetItem>)msg.obj;
					for (TweetItem item : items) {
						if (fragement.list.contains(item)) {
							continue;
						}
						fragement.list.add(item);
					}
					fragement.list= fragement.listSort(fragement.list);
					fragement.adtTweets.notifyDataSetChanged();
					if (items.size()<fragement.TWEETSLIMIT) {
						fragement.lvTweets.noMoreDataToBeLoaded();
						fragement.hasMore = false;
						break;
					}
					fragement.lvTweets.setLoadingMoreDataState(false);
					break;
				case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
					// Refresh result: an empty list plus a short first page ends paging; otherwise
					// the footer that freshData removed is restored while more pages may exist.
					List<TweetItem> items1 = (List<TweetItem>)msg.obj;
					if (fragement.list.size()==0&& items1.size()<fragement.TWEETSLIMIT) {
						fragement.lvTweets.noMoreDataToBeLoaded();
						fragement.hasMore = false;
					} else if (fragement.hasMore){
						fragement.lvTweets.addFooterView();
					}
					for (TweetItem item : items1) {
						if (fragement.list.contains(item)) {
							continue;
						}
						fragement.list.add(item);
					}
					fragement.lvTweets.refreshingDataComplete();
					fragement.list=fragement.listSort(fragement.list);
					fragement.adtTweets.notifyDataSetChanged();
					break;
				case R.id.VIEW_STATE_PRAISE_SUCCESS:
					fragement.onTweetPraisedSuccessful((TweetItem) msg.obj);
					break;
				case R.id.VIEW_STATE_DELETE_SUCCESS:
					fragement.onTweetDeletedSuccessful();
					break;
				case R.id.VIEW_STATE_TWEETS_NO_MORE:
					fragement.lvTweets.noMoreDataToBeLoaded();
					fragement.hasMore = false;
					break;
				case R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO:
					fragement.lvTweets.setLoadingMoreDataState(false);
					fragement.showErrorMessage(fragement.getString(R.string.ex_network_error));
					break;
				case R.id.VIEW_STATE_TWEETS_REFRESH_NODATA:
					fragement.lvTweets.refreshingDataComplete();
					// An empty refresh on an empty list swaps the list for the no-data view and
					// its reload button; with posts already shown, it only restores the footer.
					if (fragement.list.size()==0) {
						fragement.lvTweets.noMoreDataToBeLoaded();
						fragement.hasMore = false;
						fragement.nodataView.setVisibility(View.VISIBLE);
						fragement.reLoadView.setVisibility(View.VISIBLE);
						fragement.lvTweets.setVisibility(View.GONE);
					} else if (fragement.hasMore){
						fragement.lvTweets.addFooterView();
					}
					break;
				case R.id.VIEW_STATE_TWEETS_REFRESH_ERRO:
					fragement.lvTweets.refreshingDataComplete();
					fragement.showErrorMessage(AppContext.getInstance().getString(R.string.ex_network_error));
					// A failed refresh shows the error page only when there is nothing to display;
					// existing posts stay visible with the footer restored.
					if (fragement.list.size()==0) {
						fragement.erroView.setVisibility(View.VISIBLE);
						fragement.lvTweets.setVisibility(View.GONE);
					}else if (fragement.hasMore){
						fragement.lvTweets.addFooterView();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 通知Adapter改变列表数据
	 */
	private void syncRefreshTweetView(){
		if (adtTweets!=null) {
			adtTweets.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.view_class_tween_pics_fregement, null);
		appContext = AppContext.getInstance();
		bitmapManager= appContext.getBitmapManager();
		// Any "Album_create" broadcast triggers a full refresh from scratch with no previous id.
		broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				freshData(null);
			}
		};
		freshClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				erroView.setVisibility(View.GONE);
				nodataView.setVisibility(View.GONE);
				lvTweets.setVisibility(View.VISIBLE);
				freshData(null);
			}
		};
		
		// Runs on the single-thread executor. It marks the post RUNNING in the app-wide praise map
		// so that praise() ignores taps while a request is in flight, and clears the mark on
		// failure or on a null result. On success the main thread sets FINISHED.
		praiseTask = new Runnable() {
			
			@Override
			public void run() {
				final TweetItem praisedTweetItem = pendingPraiseItems.poll();
				appContext.getPraiseIdMap().put(praisedTweetItem.getId(), ThreadStatus.RUNNING);
				PraiseResultDTO result;
				try {
					result = tweetService.praise(
							appContext.getHost().getId(),
							praisedTweetItem.getModule(),
							praisedTweetItem.getId(),getActivity());
				} catch (Exception e) {
					appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
					sendErrorMessage(e.getMessage());
					return;
				}
				
				if (result == null) {
					appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
				} else {
					// The server answers with a love flag of 1 for liked and a count; the host is
					// added at the front of the like users when liked, or an equal LikeUser is
					// removed when unliked.
					boolean isLove = result.getLove() == 1;
					praisedTweetItem.setLove(isLove);
					praisedTweetItem.setPraiseCount(result.getCount());
					if (isLove) {
						praisedTweetItem.getLikeUsers().add(0, new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
					} else {
						praisedTweetItem.getLikeUsers().remove(new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
					}
					
					// Both the item's cache entry and the whole tweet cache are flushed before the
					// main thread is told, so other screens read the new praise state.
					appContext.flushTweetCache(praisedTweetItem);
					appContext.flushTweetCache();
					tweetHandler.obtainMessage(R.id.VIEW_STATE_PRAISE_SUCCESS, praisedTweetItem).sendToTarget();
				}
			}
		};
		// Deletes the post remembered in deleteTweetItem on the app's shared executor; only
		// TweetException and HttpException are turned into toasts.
		deleteTask = new Runnable() {

			@Override
			public void run() {
				try {
					tweetService.deleteTweet(
							appContext.getHost().getId(), 
							deleteTweetItem,getActivity());
				} catch (TweetException e) {
					e.printStackTrace();
					sendErrorMessage(e.getMessage());
					return;
				} catch (HttpException e) {
					e.printStackTrace();
					sendErrorMessage(e.getMessage());
					return;
				}
				tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_DELETE_SUCCESS);
			}
			
		};
		// Callback for PubCommentTask: a true result refreshes the rows and flushes the caches for
		// activeTweetItem, false shows a warning, and a failure shows the exception's message.
		mPubCommentListener = new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean resultOk) {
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
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		};
		// Image loading is paused while the user touches or flings the list and resumed on idle;
		// only the idle state is forwarded to lvTweets, and every onScroll is forwarded for its
		// paging.
		onScrollListener = new AbsListView.OnScrollListener() {  
            
			@Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                switch (scrollState) {  
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:  
                        ImageLoader.getInstance().pause();  
                        break;  
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                        ImageLoader.getInstance().resume();  
                        lvTweets.onScrollStateChanged(view, scrollState);
                        break;  
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
                        ImageLoader.getInstance().pause();  
                        break;  
                    default:  
                        break;  
                }  
            }  
  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem,  
                    int visibleItemCount, int totalItemCount) {  
            	lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }  
        };
        // Orders posts by numeric id, largest first, e.g. ids "12" and "9" give 12 then 9, so
        // list.get(0) is the newest post that refreshingData uses.
        comparator = new Comparator<TweetItem>() {   
            @Override   
            public int compare(TweetItem lhs,TweetItem rhs) {   
                return Long.valueOf(lhs.getId())>Long.valueOf(rhs.getId())?-1
						:Long.valueOf(lhs.getId()).equals(Long.valueOf(rhs.getId()))?0 :1;   
            }   
        };
        
		dialogTweetDeleteConfirm = new FoxConfirmDialog(getActivity(), R.string.item_tweet_delete_confirm_title ,R.string.item_tweet_delete_confirm);
		dialogTweetDeleteConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTweet();
				
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The negative button only hides the dialog; deleteTweetItem keeps its value until
				// the next long-press.
				dialogTweetDeleteConfirm.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		lvTweets.setOnScrollListener(onScrollListener);
		
		adtTweets=new TweetAdapter();
		lvTweets.setAdapter(adtTweets);
		lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
			@Override
			public void refreshingData(RefreshListView view) {
				// Pull-to-refresh asks for posts newer than the top id; with an empty list it
				// reloads from scratch.
				if (!CollectionUtils.isEmpty(list)) {
					freshData(list.get(0).getId());
				} else {
					freshData(null);
				}
			}
			@Override
			public void loadMoreData(RefreshListView view) {
				// Load-more asks for posts older than the last, smallest id and does nothing while
				// the list is empty.
				if (list.size()>0) {
					lvTweets.addFooterView();
					getTweetDataFromNet(null, list.get(list.size()-1).getId());
				}
			}
		});
		errFreshView.setOnClickListener(freshClickListener);
		reLoadView.setOnClickListener(freshClickListener);
		freshData(null);
		// 注册班级、家庭观察广播
		UpdatePicTweetManager.getInstance().addObserver(this);
		registerBraodCast();
		return view;
	}
	
	private void registerBraodCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.belterix.Album_create");	
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 进入页面之前必须刷新数据
	 */
	private void freshData(final String priId) {
		// The footer is removed while a refresh runs and is re-added by the refresh handlers only
		// while hasMore is still true.
		lvTweets.removeFooterView();
		lvTweets.showHeaderView();
		getTweetDataFromNet(priId,null);
	}
	
	
	/**
	 * A null nextId means a refresh (newer than preId, or the first page) and a non-null one means
	 * loading older posts; that choice also decides which success, empty or error message is sent.
	 */
	private class GetTweetDataTask implements Runnable{
		String preId;
		String nextId;
		private GetTweetDataTask(String preId,String nextId) {
			this.preId = preId;
			this.nextId = nextId;
		}
		
		@Override
		public void run() {
			try {
				List<TweetItem> tweets = tweetService.loadTweets(preId,nextId, -1, TWEETSLIMIT,Tweet.TweetType.CLASS_ALBUM);
				if (!CollectionUtils.isEmpty(tweets)) {
					Message msg =tweetHandler.obtainMessage();
					msg.obj=tweets;
					if (nextId==null) {
						msg.what=R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS;
						tweetHandler.sendMessage(msg);
					} else {
						msg.what=R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS;
						tweetHandler.sendMessage(msg);
					}
				} else {
					if (nextId==null) {
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_NODATA);
					}else {
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
					}
				}
			}catch (Exception e) {
				if (nextId==null) {
					tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_ERRO);
				}else {
					tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOADMORE_ERRO);
				}
			}
		}
	}
	
	private void getTweetDataFromNet(String preId,String nextId) {
		getExecutor().execute(new GetTweetDataTask(preId,nextId));
	}
	
	/**
	 * Created lazily as one thread, so page loads and praise requests run one at a time in the
	 * order they were submitted.
	 */
	private ExecutorService getExecutor() {
		if (exec == null) {
			exec = Executors.newSingleThreadExecutor();
		}
		return exec;
	}
	
	private void praise() {
		
		// A post with no map entry, or with FINISHED, can be queued; one marked RUNNING is ignored
		// until its request ends.
		ThreadStatus status = appContext.getPraiseIdMap().get(praisedTweetItem.getId());
		if (praisedTweetItem != null && status != ThreadStatus.RUNNING) {
			pendingPraiseItems.offer(praisedTweetItem);
			getExecutor().execute(praiseTask);
		}
	}
	
	private void deleteTweet() {
		// Runs only once a card tap or long-press has set the index; the task itself reads
		// deleteTweetItem.
		if(operateTweetItemIndex >= 0)
			appContext.getExecutor().execute(deleteTask);
	}
	
	private void onTweetPraisedSuccessful(TweetItem praiseResultItem) {
		syncRefreshTweetView();
		if (praiseResultItem.isLove()) {
			FoxToast.showToast(getActivity(), R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
		} else {
			FoxToast.showToast(getActivity(), R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
		}
		
		// The post is marked finished, not removed from the map, so praise() lets the same post be
		// toggled again.
		appContext.getPraiseIdMap().put(praiseResultItem.getId(), ThreadStatus.FINISHED);
	}
	
	private void onTweetDeletedSuccessful(){
		// The remembered item is removed, wherever it now sits in the list.
		if(operateTweetItemIndex > -1){
			list.remove(deleteTweetItem);
		}
		syncRefreshTweetView();
		FoxToast.showToast(getActivity(), R.string.item_tweet_delete_successful, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Called from worker threads; it hands the text to the main thread, where showErrorMessage
	 * shows it.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg=new Message();
		msg.what=R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj=errorMsg;
		tweetHandler.sendMessage(msg);
	}

	/**
	 * 显示错误消息
	 * @param errorMsg
	 */
	private void showErrorMessage(String errorMsg) {
		if (!StringUtils.isEmpty(errorMsg)&&getActivity()!=null) {
				FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
				// When the server rejects a praise because of the given already-liked text, the
				// tapped item is shown as liked; the count is raised only if it was not liked
				// locally, e.g. 4 unliked becomes 5 liked.
				if (errorMsg.contains("已经赞过了") && praisedTweetItem != null) {
					if (!praisedTweetItem.isLove()) {
						praisedTweetItem.setPraiseCount(praisedTweetItem.getPraiseCount() + 1);
					}
					praisedTweetItem.setLove(true);
					syncRefreshTweetView();
				}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1
				&& resultCode==Activity.RESULT_OK ) {
			// The comment screen returns "sendFlag" and "words"; the comment is published only
			// when the flag is true, and it goes to activeTweetItem.
			boolean sendFlag = data.getBooleanExtra("sendFlag", false);
			String words = data.getStringExtra("words");
			if (sendFlag) {
				pubComment(words, null);
			}
		}
	}
	
	private void pubComment(String words, TweetComment comment) {
		PubCommentTask mTask = new PubCommentTask();
		mTask.setFeedListener(new DefaultFeedListener(lvTweets));
		mTask.setTaskListener(mPubCommentListener);
		mTask.execute(words, activeTweetItem, comment);
	}
	
	@Override
	public void onResume() {
		// appContext is normally set in onCreateView; this falls back to the Application object.
		if (appContext == null) {
			appContext = (AppContext) getActivity().getApplication();
		}
		
		TweetItem item = appContext.getCurrTweetComment();
		// Replaces the stale row with the app's current copy at the same index, so edits made in
		// the detail view appear without a reload.
		if (convertTweet != null && item != null && convertTweet.getId().equals(item.getId())) {
			int index = list.indexOf(convertTweet);
			if (index != -1) {
				list.remove(convertTweet);
				list.add(index, item);
				syncRefreshTweetView();
			}
		}
		
		if (mListener == null) {
			mListener = new OnTweetActionAdapter(getActivity());
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if (bmpErrorBitmap!=null&&!bmpErrorBitmap.isRecycled()) {
			bmpErrorBitmap.recycle();
			bmpErrorBitmap = null;
		}
		// Clears pending handler messages so that results from running tasks are not handled after
		// destruction.
		tweetHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	public synchronized TweetItem getTweetItemByPosition(int positon){
		// Reads the app-wide tweet list, not this fragment's list, and returns null when it is
		// empty or the position is past its end.
		return !CollectionUtils.isEmpty(appContext.getTweetItems()) && appContext.getTweetItems().size() > positon ? appContext.getTweetItems().get(positon) : null;
	}
	
	public boolean isRefreshing(){
		return lvTweets.isRefreshing();
	}
	
	public void setCacheImage(ImageView view,FoxBitmap foxBitmap,boolean isThumb,boolean isFromServer){
		// Shows the full picture when the BitmapManager already has it cached, otherwise the
		// thumbnail URL.
		String url = Constants.buildPictureUrl(httpUtils.getHost(), foxBitmap);
		if(bitmapManager.imageExists(url)) {
			bitmapManager.displayImage(url, view);
		}
		else {
			bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), view);
		}
	}
	
	/**
	 * 
	 * @param list 要排序的动态列表
	 * @return 返回排序好后的列表
	 */
	private List<TweetItem> listSort(List<TweetItem> list) {
		// Sorts in place and returns the same list, so the handler's reassignment keeps the
		// adapter's list.
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, comparator);
		}
		return list;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Called by UpdatePicTweetManager; a TweetItem that is present in the list is removed and
		// the rows are refreshed.
		if ( data != null && data instanceof TweetItem && list.contains(data) ) {
			list.remove(data);
			adtTweets.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the observer and receiver registration from onCreateView, so the manager and the
		// activity hold no reference to this view after it is gone.
		UpdatePicTweetManager.getInstance().deleteObserver(this);
		getActivity().unregisterReceiver(broadcastReceiver);
	}
}
