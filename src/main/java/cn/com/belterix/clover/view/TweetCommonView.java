/*
 * Shows one scrolling list of tweet items (mentions, comments, praises, homework or class notices,
 * picked by the launch intent) and handles praising, deleting, voice playback and attachment
 * downloads for those items. Network work runs as Runnables on the application executor and
 * reports back only by posting what-codes to MyHandler, which alone changes tweetItems and updates
 * the adapter on the main thread. Refresh fetches page 1 and replaces the rows; load-more fetches
 * the next page of 15 and appends. TweetAdapter row callbacks feed the listener fields, and
 * MediaDownloadManager callbacks registered in onResume send finished voice clips to playAudio and
 * finished files to the file opener.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.adapter.TweetAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tencent.stat.StatService;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import com.widget.FleafGallery;
import com.widget.GoogleGallery;
import com.widget.RotateImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共的tweet显示界面.
 *
 */
public class TweetCommonView extends FoxIocActivity implements View.OnClickListener{

	/**
	 * What-codes that MyHandler handles for the outcome of a notice receipt.
	 */
	private static final int RECEIPT_FAIL = 1001;
	
	private static final int RECEIPT_SUCCESS = 1000;

	public static final String TAG = "Clover-TweetView";
	
	/**
	 * The VIEW_STATE_* values are Message.what codes; background tasks post them and MyHandler
	 * switches on them, so each must stay distinct from the others and from the receipt codes.
	 */
	public static final int VIEW_STATE_TWEETS_ERROR = -1;
	
	public static final int VIEW_STATE_TWEETS_LOAD_SUCCESS = 0;
	
	public static final int VIEW_STATE_TWEETS_REFRESH_SUCCESS = 1;
	
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
	
	public static final int VIEW_STATE_PRAISE_SUCCESS = 20;
	
	public static final int VIEW_STATE_DELETE_SUCCESS = 21;
	
	public static final int VIEW_STATE_SHOW_PICTURES_IN_TWEET = 31;
	
	public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
	
	public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;
	
	private HeaderView headerView;//标题栏
	
	/**
	 * Paging state for load-more; it is created with page size 15 and the current page, and
	 * loadTweetsTask reuses it until loadMoreData replaces it.
	 */
	private Pager<TweetItem> pager;
	
	private AppContext appContext;
	@Inject
	private TweetService tweetService;
	
	@ViewInject(id = R.id.view_tweets_listview)
	private RefreshListView lvTweets;
	private TweetAdapter adtTweets;
	
	@ViewInject(id = R.id.pull_to_refresh_header_view)
	private View vRefreshHeaderView;
	@ViewInject(id = R.id.pull_to_refresh_header_view_icon)
	private View vCloverLoading;
	private AnimationDrawable animCloverLoading;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * tweetHandler用于整个播客数据显示
	 */
	private MyHandler tweetHandler = new MyHandler(this);

	/**
	 * Item whose voice clip is being prepared or played; stopAudio resets its state to READY, and
	 * a finished download plays only if its URL still matches this item's voice.
	 */
	private TweetItem activeTweetItem;
	private BitmapManager bitmapManager;
	private MediaDownloadManager mediaDownloadManager;
	
	private Bitmap bmpErrorBitmap;
	
	/**
	 * Backing list of the rows; it is replaced or appended to only in MyHandler, and it is passed
	 * to TweetAdapter when the adapter is created.
	 */
	private List<TweetItem> tweetItems;
	private int newTweetCount = 0;
	
	/**
	 * True when the last fetch returned a full page of 15 or more; it decides whether the list
	 * offers load-more or shows that no more data exists.
	 */
	private boolean isExistMoreData = false;
	/**
	 * 1-based page number for load-more; each successful refresh resets it to 1.
	 */
	private int currentPage = 1;
	private ImageSpanUtils imageSpanUtils;
	private ViewType viewType;
	/**
	 * Item targeted by the pending praise; the Praise runnable reads and updates it.
	 */
	private TweetItem praisedTweetItem;
	
	@Inject
	private HttpUtils httpUtils;
	/**
	 * Row position of the last tapped receipt button, read by the RECEIPT_SUCCESS case.
	 */
	private int mPosition = 0;
	
	//============download file===========//
	@ViewInject(id = R.id.download_box)
	private View vFileDownload;
	@ViewInject(id = R.id.widget_attachment_download_icon)
	private ImageView ivFileDownloadIcon;
	@ViewInject(id = R.id.widget_attachment_download_title)
	private TextView tvFileDownloadTitle;
	@ViewInject(id = R.id.widget_attachment_download_rate)
	private TextView tvFileDownloadRate;
	@ViewInject(id = R.id.widget_attachment_download_pb)
	private ProgressBar pbFileDownload;
	@ViewInject(id = R.id.widget_attachment_download_cancel)
	private ImageView tvFileDownloadCancel;
	/**
	 * Attachment being downloaded; the two counters below hold the bytes saved so far and the
	 * reported total, and all three are cleared when the download finishes or is cancelled.
	 */
	private FoxMedia currFile;
	private long currFileLength = 0L;
	private long currFileTotalLength = 0L;
	
	//============operation===========//
	private int operatePosition;
	/**
	 * operationsList holds the entries shown in dialogOperater and is refilled with deleteTag and
	 * rePublish on each long-press of a homework card.
	 */
	private TagItem deleteTag;
	private TagItem rePublish;
	private List<TagItem> operationsList;
	private FoxListViewDialog dialogOperater;
	private FoxConfirmDialog dialogCancelDownload;
	
	/**
	 * Course filter read from the intent only for homework views; classroomId below is read only
	 * for notification views.
	 */
	private String courseId;
	
	/**
	 * Whether the host is an admin; in the notification view it picks the admin loader and the
	 * admin title.
	 */
	private boolean isAdmin;
	
	private String classroomId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_common_tweets);
		
		// The application object supplies the host user, bitmap manager and executor used
		// throughout.
		appContext = (AppContext) getApplication();
		isAdmin = appContext.getHost().isAdmin();
		
		bitmapManager = appContext.getBitmapManager();
		mediaDownloadManager = MediaDownloadManager.getInstance(this);
		imageSpanUtils = new ImageSpanUtils();
		Bundle values = getIntent().getExtras();
		if(values != null) {
			// The view type arrives as an enum constant name; Enum.valueOf throws
			// IllegalArgumentException for a name that matches no ViewType constant.
			String vt = values.getString("key_view_type");
			if(vt != null) {
				viewType = Enum.valueOf(ViewType.class, vt);
			}
		}
		// Missing extras or a missing type fall back to the at-me list.
		if(viewType == null) {
			viewType = ViewType.TWEET_AT_ME;
		}
		// getExtras() is read again here without a null check, so homework and notification
		// launches must carry extras.
		if(viewType == ViewType.TWEET_HOMEWORK){
			courseId = getIntent().getExtras().getString("key_course_id");
		}else if(viewType == ViewType.TWEET_NOTIFIFATION){
			classroomId = getIntent().getExtras().getString("key_classroom_id");
		}
		headerView = new HeaderView(this, viewType);
		headerView.onCreate(savedInstanceState);
		// tweetItems starts empty, so showRefreshView uses the full-screen loading animation
		// instead of the list header.
		tweetItems = new ArrayList<TweetItem>();
		currentPage = 1;
		showRefreshView();
		// The first load runs as a page-1 refresh on the executor; rows appear when MyHandler
		// receives VIEW_STATE_TWEETS_REFRESH_SUCCESS.
		refreshTweetItems();
		
		// Confirm dialog shared by the cancel icon and by onKeyDown while a download is visible;
		// yes cancels and deletes the partial file, no only hides the dialog.
		dialogCancelDownload = new FoxConfirmDialog(this, 
        		R.string.file_download_cancel_title, R.string.file_download_cancel_content);
        dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelFileDownload();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogCancelDownload.hide();
			}
		}).setPositiveButtonText(R.string.file_download_cancel_yes).setNegativeButtonText(R.string.file_download_cancel_no);
        
        // Pull-to-refresh reloads page 1 and replaces the rows; load-more advances currentPage and
        // builds a fresh pager, so loadTweetsTask fetches the next 15 and appends them. Example:
        // after a refresh currentPage is 1, so the first load-more asks for page 2.
        lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener(){

			@Override
			public void refreshingData(RefreshListView view) {
				refreshTweetItems();
			}

			@Override
			public void loadMoreData(RefreshListView view) {
				currentPage += 1;
				pager = new Pager<TweetItem>(15, currentPage);
				loadTweetsFromServer();
			}
        	
        });
        
        tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currFile is set by onFileButtonClicked before the download box becomes visible,
				// so its name can fill the prompt.
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
            	dialogCancelDownload.show();
			}
		});
        
        // Built last, so the operations dialog exists before any row can be long-pressed.
        initOperationsDialog();
	}

	/**
	 * Creates the operations dialog over operationsList, which starts empty and is filled when a
	 * homework card is long-pressed; onDialogShow flushes the dialog so it shows the current
	 * entries. A click closes the dialog and matches the entry with equals: delete runs
	 * deleteHomework for operatePosition, and republish opens HomeWorkRepublishView with that
	 * row's course, classes and id.
	 */
	private void initOperationsDialog() {
		operationsList = new ArrayList<TagItem>();
		rePublish=new TagItem(getString(R.string.item_tweet_operation_republish_homework));
		deleteTag = new TagItem(getString(R.string.item_tweet_operation_delete));
		
		ListDialogAdapter adtReceiver = new ListDialogAdapter(
				operationsList, false, this, false);
		dialogOperater = new FoxListViewDialog(this, R.string.operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}

			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TagItem operationItem = operationsList.get(position);
				dialogOperater.dismiss();
				if(deleteTag.equals(operationItem)) {
					deleteHomework();
				} else if (rePublish.equals(operationItem)) {
					Intent intent = new Intent(TweetCommonView.this, HomeWorkRepublishView.class);
					intent.putExtra("key_course_id", tweetItems.get(operatePosition).getCourseId());
					intent.putExtra("key_course_classes", tweetItems.get(operatePosition).getClassesName());
					intent.putExtra("key_course_homework_id", tweetItems.get(operatePosition).getId());
					// Request code 4; onActivityResult checks only the result code, not this
					// request code.
					startActivityForResult(intent, 4);
				}
			}
		});;
	}

	/**
	 * Result code 4 carries the republished homework's class names, applied to the row at
	 * operatePosition; a null or empty name leaves the row unchanged. Result code 10010 shows the
	 * list header's loading state and refreshes from page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 *  更新班级数据
		 */
		if(resultCode == 4){
			String className=data.getStringExtra("key_homework_class_data");
			if(className == null || "".equals(className)) {
				return;
			}
			tweetItems.get(operatePosition).setClassesName(className);
			adtTweets.notifyDataSetChanged();
		}else if(resultCode == 10010) {
			lvTweets.showHeaderView();
			lvTweets.startLoadingAnimation();
			refreshTweetItems();
		}
	}

	/**
	 * With no rows yet, shows the full-screen header and starts its frame animation, keeping it in
	 * animCloverLoading so the first adapter setup can stop and hide it; once rows exist, the
	 * list's own pull-to-refresh header is used instead.
	 */
	private void showRefreshView() {
		if(CollectionUtils.isEmpty(tweetItems)) {
			vRefreshHeaderView.setVisibility(View.VISIBLE);
			animCloverLoading = (AnimationDrawable)vCloverLoading.getBackground();
			animCloverLoading.start();
		} else {
			lvTweets.showHeaderView();
			lvTweets.startLoadingAnimation();
		}
	}

	private void loadTweetsFromServer() {
		appContext.getExecutor().execute(loadTweetsTask);
	}

	/**
	 * Load-more worker run on the executor: it calls the service loader that matches viewType with
	 * the shared pager and then reads the page back from it. A non-empty page is posted as
	 * VIEW_STATE_TWEETS_LOAD_SUCCESS to be appended; an empty page posts
	 * VIEW_STATE_TWEETS_REFRESH_SUCCESS with no list, so the current rows stay. Any exception
	 * posts its text and finishes the activity.
	 */
	private Runnable loadTweetsTask = new Runnable() {
		
		@Override
		public void run() {
			// Cleared first, so a failed or short page never leaves load-more enabled.
			isExistMoreData = false;
			if(pager == null) {
				pager = new Pager<TweetItem>(15, currentPage);
			}
			try {
				if(viewType == ViewType.TWEET_AT_ME) {
					tweetService.loadTweetsOfAtMe(appContext.getHost().getId(), pager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
					tweetService.loadTweetsOfComment(appContext.getHost().getId(), pager, TweetCommonView.this);
				} else if(viewType == ViewType.TWEET_PRAISE_ME) {
					tweetService.loadTweetsOfPraise(appContext.getHost().getId(), pager, TweetCommonView.this);
				}else if(viewType == ViewType.TWEET_HOMEWORK){
					tweetService.loadHomeworks(appContext.getHost().getId(), pager, courseId, TweetCommonView.this);
				}else if(viewType == ViewType.TWEET_NOTIFIFATION){
					if(isAdmin){
						tweetService.adminLoadNotifications(appContext.getHost().getId(), classroomId,pager, TweetCommonView.this);
					}else{
						tweetService.loadNotifications(appContext.getHost().getId(), classroomId,pager, TweetCommonView.this);
					}
				}
			} catch(Exception e) {
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			List<TweetItem> tweets = pager.getContent();
			if(!CollectionUtils.isEmpty(tweets)) {
				// A full page of 15 means another page may exist; for example, 15 items enable
				// load-more and 9 items disable it.
				if(tweets.size() >= 15) {
					isExistMoreData = true;
				}
				tweetHandler.obtainMessage(VIEW_STATE_TWEETS_LOAD_SUCCESS, tweets).sendToTarget();
			}  else {
				isExistMoreData = false;
				tweetHandler.sendEmptyMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS);
			}
		}
	};
	
	/**
	 * Refresh worker that loads page 1 into its own pager, leaving the load-more pager untouched.
	 * It posts VIEW_STATE_TWEETS_REFRESH_SUCCESS whatever the page holds; the handler replaces the
	 * rows with the posted list and keeps them when the content is null. On an exception it
	 * reports the text and finishes, as loadTweetsTask does.
	 */
	private class RefreshTweetItems implements Runnable {
		Pager<TweetItem> newPager;
		
		private RefreshTweetItems(Pager<TweetItem> newPager) {
			this.newPager = newPager;
		}

		@Override
		public void run() {
			
			try {
				if(viewType == ViewType.TWEET_AT_ME) {
					tweetService.loadTweetsOfAtMe(appContext.getHost().getId(), newPager, TweetCommonView.this);
				} else if(viewType == ViewType.TWEET_COMMENT_AT_ME) {
					tweetService.loadTweetsOfComment(appContext.getHost().getId(), newPager, TweetCommonView.this);
				} else if(viewType == ViewType.TWEET_PRAISE_ME) {
					tweetService.loadTweetsOfPraise(appContext.getHost().getId(), newPager, TweetCommonView.this);
				}else if(viewType == ViewType.TWEET_HOMEWORK){
					tweetService.loadHomeworks(appContext.getHost().getId(), newPager ,courseId, TweetCommonView.this);
				}else if(viewType == ViewType.TWEET_NOTIFIFATION){
					if(isAdmin){
						tweetService.adminLoadNotifications(appContext.getHost().getId(), classroomId,newPager, TweetCommonView.this);
					}else{
						tweetService.loadNotifications(appContext.getHost().getId(), classroomId, newPager, TweetCommonView.this);
					}
				}
			} catch(Exception e) {
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			List<TweetItem> tweets = newPager.getContent();
			if(!CollectionUtils.isEmpty(tweets)) {
				newTweetCount = tweets.size();
				for(Tweet tweet : tweets) {
					if(tweetItems == null) {
						tweetItems = new ArrayList<TweetItem>();
					}
					if(!tweetItems.contains(tweet)) {
						newTweetCount += 1;
					}
				}
				if(tweets.size() >= 15) {
					isExistMoreData = true;
				}
			}
			tweetHandler.obtainMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS, tweets).sendToTarget();
		}
	};
	
	/**
	 * Stops any playing voice before the rows are replaced, resets newTweetCount and the more-data
	 * flag, and queues a fetch of page 1 with 15 items.
	 */
	private void refreshTweetItems() {
		stopAudio();
		Pager<TweetItem> newPager = new Pager<TweetItem>(15, 1);
		newTweetCount = 0;
		isExistMoreData = false;
		appContext.getExecutor().execute(new RefreshTweetItems(newPager));
	}
	
	
	/**
	 * Runs on the main thread after the rows were replaced. The first call creates the adapter
	 * over tweetItems, attaches the row and scroll listeners and stops the full-screen animation;
	 * later calls only notify the adapter. It then closes the pull header, shows a per-view-type
	 * toast when newTweetCount is 0, and sets the footer from isExistMoreData.
	 */
	private void onTweetsRefreshedSuccess() {
		currentPage = 1;
		if(adtTweets == null) {
			if(tweetItems == null) {
				tweetItems = new ArrayList<TweetItem>();
			}
			adtTweets = new TweetAdapter(appContext.getHost().getId(), tweetItems, bitmapManager, this);
			adtTweets.setOnItemShowListener(onItemShowListener);
			adtTweets.setOnTweetActionListener(onTweetActionListener);
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			if(animCloverLoading != null) {
				vRefreshHeaderView.setVisibility(View.GONE);
		        animCloverLoading.stop();
		        animCloverLoading = null;
			}			
		} else {
			adtTweets.notifyDataSetChanged();
		}
		lvTweets.refreshingDataComplete();
		if(newTweetCount > 0) {
			if(viewType == ViewType.TWEET_AT_ME || viewType ==  ViewType.TWEET_COMMENT_AT_ME
					|| viewType == ViewType.TWEET_PRAISE_ME
					|| viewType == ViewType.TWEET_HOMEWORK
					|| viewType == ViewType.TWEET_NOTIFIFATION) {
				
			}
		}else{
			if(viewType == ViewType.TWEET_AT_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_at_me_refreshed),
						Toast.LENGTH_SHORT);
			} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_comment_me_refreshed),
						Toast.LENGTH_SHORT);
			} else if(viewType == ViewType.TWEET_PRAISE_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_praise_me_refreshed),
						Toast.LENGTH_SHORT);
			} else if(viewType == ViewType.TWEET_HOMEWORK) {
				FoxToast.showToast(this,
						getString(R.string.item_tweet_no_homework_refreshed),
						Toast.LENGTH_SHORT);
			} else if(viewType == ViewType.TWEET_NOTIFIFATION){
				FoxToast.showToast(this,
						getString(R.string.item_tweet_no_notification_refreshed),
						Toast.LENGTH_SHORT);
			}
		}
		if(!isExistMoreData) {
			lvTweets.noMoreDataToBeLoaded();
		} else {
			lvTweets.loadMoreDataComplete();
		}		
	}
	
	/**
	 * Same adapter setup as onTweetsRefreshedSuccess, used after an append; it leaves currentPage
	 * and the pull header alone and only updates the load-more footer.
	 */
	private void showTweetView() {
		if(adtTweets == null) {
			if(tweetItems == null) {
				tweetItems = new ArrayList<TweetItem>();
			}
			adtTweets = new TweetAdapter(appContext.getHost().getId(), tweetItems, bitmapManager, this);
			adtTweets.setOnItemShowListener(onItemShowListener);
			adtTweets.setOnTweetActionListener(onTweetActionListener);
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			if(animCloverLoading != null) {
				vRefreshHeaderView.setVisibility(View.GONE);
		        animCloverLoading.stop();
		        animCloverLoading = null;
			}			
		} else {
			adtTweets.notifyDataSetChanged();
		}
		
		if(!isExistMoreData) {
			lvTweets.noMoreDataToBeLoaded();
		} else {
			lvTweets.loadMoreDataComplete();
		}
	}
	
	/**
	 * Processes messages on the looper of the thread that created it, which is the activity's own
	 * thread since it is a field initializer. It holds the activity only weakly, so queued
	 * messages do not keep a finished activity reachable, and onDestroy also drops pending
	 * messages. Every UI change requested by a worker thread passes through handleMessage.
	 */
	static class MyHandler extends Handler {
		WeakReference<TweetCommonView> reference;
		
		public MyHandler(TweetCommonView activity) {
			reference = new WeakReference<TweetCommonView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			String errorMsg;
			TweetCommonView activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_TWEETS_ERROR:
				errorMsg = (String) msg.obj;
				activity.showErrorMessage(errorMsg);
				break;
			case RECEIPT_SUCCESS:
				// Marks the tapped notice as receipted: the read count grows by one and the
				// not-read count drops by one but never below zero. Example: 3 read and 1 unread
				// become 4 and 0, and 0 unread stays 0.
				TweetItem tweet = activity.tweetItems.get(activity.mPosition);
				tweet.setReceiptStatus(2);
				tweet.setReadCount(tweet.getReadCount() + 1);
				tweet.setNotReadCount(tweet.getNotReadCount() > 0 ? tweet.getNotReadCount() - 1 : tweet.getNotReadCount());
				activity.adtTweets.notifyDataSetChanged();
				break;
			case RECEIPT_FAIL:
				FoxToast.showException(activity, R.string.receipt_fail, Toast.LENGTH_SHORT);
				break;
			case VIEW_STATE_TWEETS_LOAD_SUCCESS:
				// Load-more result: the page is appended after the existing rows.
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<TweetItem> tweetItemLoaded = (List<TweetItem>) msg.obj;
					activity.tweetItems.addAll(tweetItemLoaded);
				}
				activity.showTweetView();
				break;
			case VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				// Refresh result: all rows are replaced by page 1; with no list attached, the
				// current rows are kept.
				if(msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<TweetItem> tweetItemLoaded = (List<TweetItem>) msg.obj;
					activity.tweetItems.clear();
					activity.tweetItems.addAll(tweetItemLoaded);
				}
				activity.onTweetsRefreshedSuccess();
				break;
			case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
				// Plays only if the finished clip's URL still matches the active item's voice, so
				// a clip downloaded for an earlier item is not played.
				if(msg.obj != null) {
					FoxAudio audio = (FoxAudio) msg.obj;
					if(audio == null) return;
					if(activity.activeTweetItem == null || activity.activeTweetItem.getVoice() == null) return;
					if(activity.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())) {
						activity.playAudio();
					}
				}
				break;
			case VIEW_STATE_PRAISE_SUCCESS:
				FoxToast.showToast(activity, R.string.item_tweet_praise_success,
						Toast.LENGTH_SHORT);
				activity.adtTweets.notifyDataSetChanged();
				break;
			case VIEW_STATE_DELETE_SUCCESS:
				activity.appContext.getTweetItems().remove(activity.tweetItems.remove(msg.arg1));
				activity.onTweetDeletedSuccessful();
				break;
			case VIEW_STATE_SHOW_PICTURES_IN_TWEET:
				activity.loadPicturesInTweet();
				break;
			// Attachments and voice clips come through the same download listener; the what-code
			// chosen in onResume sends non-audio media to this case.
			case VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				FoxMedia file = (FoxMedia) msg.obj;
				activity.onFileDownloadSuccess(file);
				break;
			case VIEW_STATE_FILE_FLUSH_RATE:
				activity.flushDownloadRate();
				break;
			}
			super.handleMessage(msg);
		};
	}
	
	/**
	 * Called by the adapter for each bound row to fit it to the view type. Praise and comment
	 * lists hide the praise/comment bars and relabel the date, at-me rows get a praise button
	 * wired to onTweetPraised, notification rows disable the card, and homework rows hide the
	 * owner photo and voice length and add the long-press operations menu.
	 */
	private TweetAdapter.OnItemShowListener onItemShowListener = new TweetAdapter.OnItemShowListener() {
		
		@Override
		public void onItemShow(final TweetAdapter.ContentHolder contentHolder, final TweetItem tweetItem, final int position) {
			if (viewType == ViewType.TWEET_PRAISE_ME) {
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime()); 
				contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_praise_me, dateStr));
			} else if(viewType == ViewType.TWEET_COMMENT_AT_ME) {
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
				// A comment with no replied tweet is labelled as a comment on a feed; otherwise it
				// is labelled as one on a topic.
				if(tweetItem.getReplayTweet() == null) {
					contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_comment_me_feed, dateStr));
				} else {
					contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_comment_me_topic, dateStr));
				}
			} else if (viewType == ViewType.TWEET_AT_ME) {
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime()); 
				contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_at_me, dateStr));
				contentHolder.btnPraise.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						onTweetActionListener.onTweetPraised(tweetItem, position);
					}
				});
			}  else if(viewType == ViewType.TWEET_NOTIFIFATION){
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				contentHolder.llCard.setEnabled(false);
			} else if(viewType == ViewType.TWEET_HOMEWORK){
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				// Cards are disabled for hosts whose type is not 4.
				if(appContext.getHost().getType() != 4){
					contentHolder.llCard.setEnabled(false);
				}
				// Each long-press refills operationsList with delete and then republish before
				// showing the dialog, so the dialog always lists those two in that order;
				// returning false leaves the event unconsumed.
				contentHolder.llCard.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(onTweetActionListener != null) {
							operationsList.clear();
							operationsList.add(deleteTag);
							operationsList.add(rePublish);
							onTweetActionListener.onOperationsShow(tweetItem, position);
						}
						return false;
					}
				});
				contentHolder.rivOwenerPhoto.setVisibility(View.GONE);
				contentHolder.tvVoiceLength.setVisibility(View.GONE);
				// Teachers see the class names next to the date; for other hosts the date text set
				// by the adapter is left as is.
				if (appContext.getHost().isTeacher()) {
					contentHolder.tvPublishDate.setText(getString(
							R.string.item_tweet_homework,
							tweetItem.getClassesName(),dateStr));
				}
			}
		}
	};
			
	private TweetAdapter.OnTweetActionListener onTweetActionListener = new TweetAdapter.OnTweetActionListener() {
		
		@Override
		public void onTweetPraised(TweetItem tweetItem, int pos) {
			praisedTweetItem = tweetItem;
			// Only items not yet loved send a praise request, although praisedTweetItem is set for
			// every item.
			if (!tweetItem.isLove()) {
				praise(pos);
			}
		}
		
		@Override
		public void onTweetDeleted(TweetItem tweetItem, int pos) {
			deleteTweet(pos);
		}
		
		@Override
		public void onTweetClicked(TweetItem tweetItem, int pos) {
			// Notification and homework rows open no detail view.
			if(viewType != ViewType.TWEET_NOTIFIFATION  && viewType != ViewType.TWEET_HOMEWORK){
				UIUtils.toTweetDetailView(-1, tweetItem,viewType, TweetCommonView.this);
			}
		}

		@Override
		public void onStartPlayButtonClicked(TweetItem tweetItem, int pos) {
			// The new item is marked PREPARING before stopAudio resets the previous active item
			// and releases its player. The voice URL is built from the host and the voice's obj
			// field, file listeners are cleared so no download progress is drawn, and playback
			// starts later from the VIEW_STATE_VOICE_DOWNLOAD_SUCCESS case.
			tweetItem.setVoiceState(MediaState.PREPARING);
			stopAudio();
			activeTweetItem = tweetItem;
			tweetItem.getVoice().setUrl(Constants.buildAudioUrl(httpUtils.getHost(), (String)tweetItem.getVoice().obj));
			mediaDownloadManager.setOnFileDownloadListener(null)
				.setOnFileSaveListener(null);
			mediaDownloadManager.download(tweetItem.getVoice());
			adtTweets.notifyDataSetChanged();
		}
		
		@Override
		public void onPauseButtonClicked(TweetItem tweetItem, int pos) {
			// Pause and resume act only on an existing player; with no player only the row state
			// changes.
			tweetItem.setVoiceState(MediaState.PAUSED);
			pauseAudio();
			adtTweets.notifyDataSetChanged();
		}
		
		@Override
		public void onPlayButtonClicked(TweetItem tweetItem, int pos) {
			tweetItem.setVoiceState(MediaState.PLAYING);
			continuToPlayAudio();
			adtTweets.notifyDataSetChanged();
		}

		@Override
		public void onLinkButtonClicked(Attachment link) {
			UIhelper.goToWebView(TweetCommonView.this, link.getUrl(), link.getText());
		}
		
		@Override
		public void onFileButtonClicked(Attachment file) {
			// Fills currFile with the attachment's name and the download directory; homework
			// attachments are fetched by file id, and others by the obj field. The save listener
			// adds each saved chunk to currFileLength and posts VIEW_STATE_FILE_FLUSH_RATE, so
			// flushDownloadRate redraws the text and the bar through the handler.
			currFile = file.toFoxMedia();
			currFile.setFileName(file.getText());
			currFile.setFilePath(Constants.buildFilePath());
			if(viewType == ViewType.TWEET_HOMEWORK){
				currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), currFile.getId()));
			}else{
				currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));
			}
			showDownloadView(file.getType(), file.getText());
			mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {

				@Override
				public void onFileDownloading(long totalLength) {
					currFileTotalLength = totalLength;
				}
				
			}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
				
				@Override
				public void onFileSaving(long saved) {
					currFileLength += saved;
					tweetHandler.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
				}
			});
			mediaDownloadManager.download(currFile);
		}

		@Override
		public void onOperationsShow(TweetItem tweetItem, int pos) {
			dialogOperater.show();
			operatePosition = pos;
		}
	};

	/**
	 * Creates a fresh player for the active item's downloaded voice, and its completion callback
	 * calls stopAudio to release it. The play count grows only when playback started; each of the
	 * four caught failures stops playback and posts the broken-audio message.
	 */
	private void playAudio() {
		activeTweetItem.setVoiceState(MediaState.PLAYING);
		adtTweets.notifyDataSetChanged();
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopAudio();
					}
				});
		try {
			PhoneUtils.playAudio(mediaPlayer, activeTweetItem.getVoice().getUri());
			activeTweetItem.setVoicePlayCount(activeTweetItem.getVoicePlayCount() + 1);
		} catch (IllegalArgumentException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (SecurityException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (IllegalStateException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		} catch (IOException e) {
			stopAudio();
			sendErrorMessage(getString(R.string.ex_audio_is_broken));
			e.printStackTrace();
		}
	}


	/**
	 * Synchronized because refresh, pause, completion and new playback all reach it. It resets the
	 * active item to READY, then stops, releases and nulls the player so that pause and resume
	 * become no-ops; the adapter is notified only when a player existed and the adapter has been
	 * built.
	 */
	private synchronized void stopAudio() {
		if (activeTweetItem != null) {
			activeTweetItem.setVoiceState(MediaState.READY);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (adtTweets != null)
				adtTweets.notifyDataSetChanged();
		}
	}

	private void pauseAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	private void continuToPlayAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	/**
	 * Queues deleteHomeworkTask, which reads operatePosition when it runs, not when it is queued.
	 */
	private void deleteHomework() {
		if(operatePosition >= 0) {
			appContext.getExecutor().execute(deleteHomeworkTask);
		}
	}
	
	private Runnable deleteHomeworkTask = new Runnable() {
		
		@Override
		public void run() {
			// Only TweetException and HttpException are caught; on either one the error text is
			// posted and the row stays.
			try {
				tweetService.deleteHomework(appContext.getHost().getId(), tweetItems.get(operatePosition),courseId, TweetCommonView.this);
			} catch (TweetException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} catch (HttpException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			}
			// The index is posted, and the UI thread removes the item before telling the adapter.
			tweetHandler.obtainMessage(VIEW_STATE_DELETE_SUCCESS, operatePosition, 0).sendToTarget();
		}
	};

	/**
	 * Needs praisedTweetItem, which onTweetPraised sets just before calling this.
	 */
	private void praise(int pos) {
		if(praisedTweetItem != null) {
			appContext.getExecutor().execute(new Praise(pos));
		}
	}

	/**
	 * Sends the praise for praisedTweetItem. A null result removes the item id from the
	 * application's praise-id map and posts nothing. Otherwise the returned count and love flag
	 * (love 1 means loved) are copied into the item, the row at pos also gets the count when pos
	 * is inside the list, and the success toast is posted. Example: with 10 rows, pos 9 is updated
	 * and pos 10 is skipped.
	 */
	private class Praise implements Runnable {
		
		int pos;
		
		private Praise(int pos) {
			this.pos = pos;
		}

		@Override
		public void run() {
			PraiseResultDTO result;
			try {
				result = tweetService.praise(appContext.getHost().getId(), 
						praisedTweetItem.getModule(), praisedTweetItem.getId(), TweetCommonView.this);
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			if (result == null) {
				appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
			} else {
				boolean isSuccess = (result.getLove() == 1);
				praisedTweetItem.setPraiseCount(result.getCount());
				praisedTweetItem.setLove(isSuccess);
				if(tweetItems != null && pos <= tweetItems.size() - 1) {
					tweetItems.get(pos).setPraiseCount(result.getCount());
					tweetItems.get(pos).setLove(true);
				}
				tweetHandler.sendEmptyMessage(VIEW_STATE_PRAISE_SUCCESS);
			}
		}
	}
	
	/**
	 * Negative indexes are ignored; the worker reads the row by this index when it runs.
	 */
	private void deleteTweet(int deletedTweetItemIndex) {
		if(deletedTweetItemIndex >= 0) {
			appContext.getExecutor().execute(new DeleteTweet(deletedTweetItemIndex));
		}
	}
	
	private class DeleteTweet implements Runnable {
		
		int deletedTweetItemIndex;
		
		private DeleteTweet(int deletedTweetItemIndex) {
			this.deletedTweetItemIndex = deletedTweetItemIndex;
		}

		@Override
		public void run() {
			try {
				tweetService.deleteTweet(appContext.getHost().getId(), tweetItems.get(deletedTweetItemIndex),  TweetCommonView.this);
			} catch (TweetException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} catch (HttpException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			}
			// The index is posted; the UI thread removes the item from this screen's list by index
			// and from the application-wide list by object; the adapter keeps the same list object.
			tweetHandler.obtainMessage(VIEW_STATE_DELETE_SUCCESS, deletedTweetItemIndex, 0).sendToTarget();
		}
	}

	/**
	 * Runs after MyHandler removed the row; it redraws the list and confirms with a toast.
	 */
	private void onTweetDeletedSuccessful() {
		adtTweets.notifyDataSetChanged();
		FoxToast.showToast(this, R.string.item_tweet_homework_deleted, Toast.LENGTH_SHORT);
	}
	
	@SuppressWarnings("unused")
	private void viewTweet(int index) {
		Intent intent = new Intent(this, TweetCommentView.class);
		intent.putExtra("key_tweet_index", index);
		startActivity(intent);
	}
	
	
	/**
	 * Lets worker threads report failures; the handler shows the text as a warning toast on its
	 * own thread, so the toast is never shown from a worker.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetHandler.sendMessage(msg);
	}
	
	private void showErrorMessage(String errorMsg) {
		FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Called when scrolling stops and on VIEW_STATE_SHOW_PICTURES_IN_TWEET, so images are filled
	 * only for visible rows. List positions are shifted down by one to become tweetItems indexes,
	 * and the child view for index j is getChildAt(j - startIndex). Example: visible positions 0
	 * to 4 give startIndex -1 and endIndex 3; j = -1 is skipped and index 0 uses child 1.
	 */
	private void loadPicturesInTweet() {
		
		int startIndex = lvTweets.getFirstVisiblePosition() - 1;
		int endIndex = lvTweets.getLastVisiblePosition() - 1;
		// Clamped to the adapter's last index, so positions past the data rows are not read.
		if(endIndex >= adtTweets.getCount()) {
			endIndex = adtTweets.getCount() - 1;
		}
		int i;
		for(int j = startIndex; j <= endIndex; j++ ) {
			if(j >= 0 ) {
				View convertView = lvTweets.getChildAt(j - startIndex);
				GoogleGallery gg = (GoogleGallery)convertView.findViewById(R.id.item_tweet_pictures);
				final TweetItem tweetItem = tweetItems.get(j);
				if(gg != null) {	
					// Every gallery slot gets a click that opens the item's pictures at that
					// slot's index.
					for(i = 0; i < gg.getChildCount(); i++) {
						ImageView v = (ImageView)gg.getChildAt(i);
						v.setScaleType(ImageView.ScaleType.CENTER_CROP);
						final int pictureIndex = i;
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								UIhelper.showPicInGallery(TweetCommonView.this,
										GalleryType.tweetImages.getType(), pictureIndex,
										tweetItem.getPictures());
							}
						});
						if(CollectionUtils.isEmpty(tweetItem.getPictures())) continue;
						// A single picture is loaded full size into the first slot and the other
						// slots are hidden. With several pictures, each slot up to the picture
						// count gets a thumbnail and the rest are hidden; for example, 2 pictures
						// in 4 slots show slots 0 and 1. Items with no pictures leave their slots'
						// images and visibility as they were.
						if(tweetItem.getPictures().size() == 1) {
							if(i == 0) {
								v.setVisibility(View.VISIBLE);
								bitmapManager.displayImage(Constants.buildPictureUrl(httpUtils.getHost(), tweetItem.getPictures().get(0)), v);
							} else {
								v.setVisibility(View.GONE);
								v.setImageResource(R.drawable.pic_image_loading_thumb);
							}
						} else {
							v.setImageResource(R.drawable.pic_image_loading_thumb);
							if(i < tweetItem.getPictures().size()) {
								v.setVisibility(View.VISIBLE);
								FoxBitmap foxBitmap = tweetItem.getPictures().get(i);
								bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), v);
							}
							else {
								v.setVisibility(View.GONE);							
							}
						}
					}
				}
				
				FleafGallery ug = (FleafGallery)convertView.findViewById(R.id.item_tweet_comments);
				if(ug != null) {
					LinearLayout llCommentBrief = (LinearLayout)convertView.findViewById(R.id.item_tweet_comment_brief);
					LinearLayout llCommentsPreview = (LinearLayout)convertView.findViewById(R.id.item_tweet_comment_brife);
					Button btnComment = (Button)convertView.findViewById(R.id.item_tweet_write_comment);
					if(!CollectionUtils.isEmpty(tweetItem.getTweetCommentItems())) {
						llCommentsPreview.setVisibility(View.VISIBLE);
						llCommentBrief.setVisibility(View.VISIBLE);
						btnComment.setVisibility(View.GONE);						
						final TextView tvCommentPreview = (TextView)convertView.findViewById(R.id.item_tweet_comment_brief_content);
						// Up to three commenter avatars are filled from the first three comments
						// and spare slots are hidden; the first comment's "name:content" text goes
						// into the preview.
						for(i = 0; i < 3; i++ ) {
							RotateImageView commentPhoto = (RotateImageView)ug.getChildAt(i);
							commentPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);							
							if(i < tweetItem.getTweetCommentItems().size()) {
								TweetCommentItem comment = tweetItem.getTweetCommentItems().get(i);
								commentPhoto.setVisibility(View.VISIBLE);
								bitmapManager.displayImage(Constants.buildAvatarUrl(httpUtils.getHost(), comment.getPhotoId()), commentPhoto);
								if(i == 0) {
									imageSpanUtils.setImgTextView(
											tvCommentPreview, 
											new StringBuilder(String.valueOf(comment.getPublisherName())).append(":").append(comment.getContent()).toString());
								}
							} else {
								commentPhoto.setVisibility(View.GONE);
							}
						}
						// Selecting an avatar shows that comment's text; indexes past the end of
						// the comment list are ignored.
						ug.setOnItemSelectdListener(new FleafGallery.OnItemSelectdListener() {
							
							@Override
							public void onItemSelected(int index) {
								if(index < tweetItem.getTweetCommentItems().size()) {
									imageSpanUtils.setImgTextView(tvCommentPreview, 
											new StringBuilder(String.valueOf(tweetItem.getTweetCommentItems().get(index).getPublisherName()))
									.append(":").append(tweetItem.getTweetCommentItems().get(index).getContent()).toString());
								}
							}
						});
					} else {
						// With no comments, the brief area is hidden while the preview container
						// stays visible.
						llCommentsPreview.setVisibility(View.VISIBLE);
						llCommentBrief.setVisibility(View.GONE);
						btnComment.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Announces the file, tries to open it, and warns if the file is missing or no activity can
	 * open it; it then clears the download state and hides the download box.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()),
				Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), this);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch(ActivityNotFoundException e) {
			FoxToast.showWarning(this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Cancels the download, deletes both the target file and its ".tmp" sibling, hides and resets
	 * the box and closes the confirm dialog. Clearing the counters means the next download starts
	 * counting from zero.
	 */
	private void cancelFileDownload() {
		mediaDownloadManager.cancelDownload(0);
		if(currFile != null) {			
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(new StringBuilder(String.valueOf(currFile.getUri())).append(".tmp").toString());
		}
		hideDownloadView();
		dialogCancelDownload.hide();
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;
	}
	
	/**
	 * Resets the text to zero bytes before hiding, so a later download does not briefly show stale
	 * numbers.
	 */
	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the saved and total sizes and sets the bar to the whole percentage; the long
	 * arithmetic multiplies before dividing, so precision is kept and the product does not
	 * overflow. Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. A total of zero
	 * leaves the bar at 0.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if(currFileTotalLength > 0) {
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}

	
	/**
	 * Picks an icon for the known document types; any other type keeps whatever icon was set
	 * before.
	 */
	private void showDownloadView(Attachment.Type type, String fileName) {
		vFileDownload.setVisibility(View.VISIBLE);
		if(type == Attachment.Type.DOC) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if(type == Attachment.Type.PPT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if(type == Attachment.Type.XLS) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if(type == Attachment.Type.TXT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		} else if(type == Attachment.Type.ZIP) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}
	
	/**
	 * Forwards both callbacks to the list so its refresh logic still sees scrolling, and loads
	 * pictures once scrolling becomes idle.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			lvTweets.onScrollStateChanged(view, scrollState);
			switch(scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadPicturesInTweet();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	
	/**
	 * Redraws rows that may have changed on other screens, then registers the download listener
	 * again on the manager. Audio media post VIEW_STATE_VOICE_DOWNLOAD_SUCCESS and other media
	 * post the file case; media already on disk skip the download, with audio played through the
	 * same message and files opened at once. The title follows the view type, and homework reads
	 * the course title from the extras.
	 */
	@Override
	public void onResume() {
		if(adtTweets != null) {
			adtTweets.notifyDataSetChanged();
		}
		mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {

			@Override
			public void onMediaDownloaded(FoxMedia foxMedia) {
				Message msg = new Message();
				if(foxMedia instanceof FoxAudio) {
					msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
				} else {
					msg.what = VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
				}
				msg.obj = foxMedia;
				tweetHandler.sendMessage(msg);
			}

			@Override
			public void onMediaAlreadyExist(FoxMedia foxMedia) {
				hideDownloadView();
				if(foxMedia instanceof FoxAudio) {
					Message msg = new Message();
					msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
					msg.obj = foxMedia;
					tweetHandler.sendMessage(msg);
				} else {
					try {
						FileUtils.openFile(foxMedia.getUri(), TweetCommonView.this);
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(TweetCommonView.this, R.string.ex_file_not_found, 
								Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(TweetCommonView.this, R.string.ex_file_not_open, 
								Toast.LENGTH_SHORT);
					}
				}
			}
		});
		if(viewType == ViewType.TWEET_AT_ME) {
			headerView.setTitle(R.string.view_conversation_at_me);
		} else if(viewType == ViewType.TWEET_COMMENT_AT_ME) {
			headerView.setTitle(R.string.view_title_tweet_comments);
		} else if(viewType == ViewType.TWEET_PRAISE_ME){
			headerView.setTitle(R.string.praise);
		} else if(viewType == ViewType.TWEET_HOMEWORK){
			String courseTitle = getIntent().getExtras().getString("key_course_title");
			headerView.setTitle(getString(R.string.view_title_tweet_homework,courseTitle));
		} else if(viewType == ViewType.TWEET_NOTIFIFATION){
			if(isAdmin){
				headerView.setTitle(R.string.notice_tv_title_admin);
			}else{
				headerView.setTitle(R.string.notice_tv_title);
			}
		}
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		// Stops playback when the screen is left.
		stopAudio();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Recycles the error bitmap if one exists, and drops queued handler messages so none run
		// against a destroyed activity.
		if (bmpErrorBitmap != null && !bmpErrorBitmap.isRecycled()) {
			bmpErrorBitmap.recycle();
			bmpErrorBitmap = null;
		}
		tweetHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void receiptNotice(String nid) {
		appContext.getExecutor().execute(new ReceiptNotice(nid));
	}
	
	private class ReceiptNotice implements Runnable {

		String nid;

		private ReceiptNotice(String nid) {
			this.nid = nid;
		}

		@Override
		public void run() {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the download box is visible, any key opens the cancel confirmation and the event
		// is consumed; otherwise the default handling runs.
		if(vFileDownload.getVisibility() == View.VISIBLE) {
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
        	dialogCancelDownload.show();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	/**
	 * Row buttons carry their list position as the view tag. The read-count button opens
	 * TweetNoticeView with the row's notice id and uid; the receipt button stores the position in
	 * mPosition and queues a receipt for that notice id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_tweet_readcount:
			int position = (Integer) v.getTag();
			String noticeId = null;
			String uid = null;
			if (tweetItems != null && tweetItems.size() > 0) {
				noticeId = tweetItems.get(position).getId();
				uid = tweetItems.get(position).getUid();
			}
			if (noticeId != null) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("NOTICEID", noticeId);
				b.putString("UID", uid);
				intent.putExtras(b);
				intent.setClass(TweetCommonView.this, TweetNoticeView.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.item_tweet_receipt:
			mPosition = (Integer) v.getTag();
			String mId = null;
			if (tweetItems != null && tweetItems.size() > 0) {
				mId = tweetItems.get(mPosition).getId();
			}
			if (mId != null) {
				receiptNotice(mId);
			}
			break;
		}
	}
}
