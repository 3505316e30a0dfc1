/*
 * Shows one of several tweet feeds in a pull-to-refresh list, chosen by the key_view_type extra:
 * at-me, comments, praises, homework for a course, or notifications for a classroom. Network calls
 * run as Runnables on the app executor and report back through MyHandler messages, whose what
 * codes are the VIEW_STATE_* and RECEIPT_* constants; the handler edits tweetItems in place and
 * notifies the adapter on the main thread. A refresh replaces the list from page 1, and load-more
 * appends the next page of 15. Voice clips and file attachments download through the shared
 * MediaDownloadManager, whose listener, set in onResume, routes finished audio to playback and
 * other files to the progress box and file opener.
 */
package cn.com.belterix.tweet;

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

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.TweetNoticeView;
import cn.com.belterix.tweet.adapter.TweetAdapter;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import com.tools.PhoneUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.FleafGallery;
import com.widget.GoogleGallery;
import com.widget.RotateImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the read-count and receipt buttons, which carry their row
 * position in the view tag.
 */
public class TweetCommonView extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "Clover-TweetView";
	
	/**
	 * Message codes handled by MyHandler; the RECEIPT_* pair updates or reports a notice receipt,
	 * and the rest drive list, audio, praise, delete and download updates.
	 */
	private static final int RECEIPT_SUCCESS = 1000;
	private static final int RECEIPT_FAIL = 1001;
	public static final int VIEW_STATE_DELETE_SUCCESS = 21;
	public static final int VIEW_STATE_PRAISE_SUCCESS = 20;
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
	/**
	 * REFRESH_SUCCESS replaces the list and LOAD_SUCCESS appends to it; an empty load-more page is
	 * also sent as REFRESH_SUCCESS, but with no payload, so the items are kept.
	 */
	public static final int VIEW_STATE_TWEETS_REFRESH_SUCCESS = 1;
	public static final int VIEW_STATE_TWEETS_LOAD_SUCCESS = 0;
	public static final int VIEW_STATE_TWEETS_ERROR = -1;
	public static final int VIEW_STATE_SHOW_PICTURES_IN_TWEET = 31;
	public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
	public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;

	/**
	 * These fields are assigned by TweetCommonView$$ViewBinder, which needs them non-private
	 * because it sets them directly from the same package.
	 */
	@Bind(R.id.pull_to_refresh_header_view)
	View vRefreshHeaderView;
	@Bind(R.id.pull_to_refresh_header_view_icon)
	View vCloverLoading;
	@Bind(R.id.view_tweets_listview)
	RefreshListView lvTweets;
	@Bind(R.id.download_box)
	View vFileDownload;
	@Bind(R.id.widget_attachment_download_cancel)
	ImageView tvFileDownloadCancel;
	@Bind(R.id.widget_attachment_download_icon)
	ImageView ivFileDownloadIcon;
	@Bind(R.id.widget_attachment_download_title)
	TextView tvFileDownloadTitle;
	@Bind(R.id.widget_attachment_download_rate)
	TextView tvFileDownloadRate;
	@Bind(R.id.widget_attachment_download_pb)
	ProgressBar pbFileDownload;
	
	private AppContext appContext;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private ViewType viewType;
	private boolean isAdmin;
	private AnimationDrawable animCloverLoading;
	/**
	 * Computed by RefreshTweetItems; a value of 0 makes onTweetsRefreshedSuccess show the
	 * view-specific "nothing new" toast.
	 */
	private int newTweetCount = 0;
	/**
	 * True only when the last fetched page held 15 or more items; it decides whether the list
	 * offers load-more or shows no-more-data.
	 */
	private boolean isExistMoreData = false;
	/**
	 * Page request used by loadTweetsTask; loadMoreData swaps in a new pager for each page, while
	 * refresh builds its own pager and leaves this one alone.
	 */
	private Pager<TweetItem> pager;
	private List<TweetItem> tweetItems;
	private TweetAdapter adtTweets;
	private MediaPlayer mediaPlayer;
	/**
	 * Tweet whose voice clip is current; a downloaded clip only plays if its URL matches this
	 * tweet's voice URL.
	 */
	private TweetItem activeTweetItem;
	/**
	 * Page number, starting at 1; it is incremented before each load-more and reset to 1 by
	 * onTweetsRefreshedSuccess.
	 */
	private int currentPage = 1;
	private TweetApi tweetService;
	/**
	 * The tweet last tapped for praise; praise() copies it into a Praise task so later taps do not
	 * change a running request.
	 */
	private TweetItem praisedTweetItem;
	private HeaderView headerView;
	private String courseId;
	private Bitmap bmpErrorBitmap;
	private MediaDownloadManager mediaDownloadManager;
	/**
	 * The attachment being downloaded and its byte counts: currFileLength accumulates chunk sizes
	 * from the save listener, and all three are reset after success or cancel.
	 */
	private FoxMedia currFile;
	private long currFileLength = 0L;
	private long currFileTotalLength = 0L;
	private FoxConfirmDialog dialogCancelDownload;
	private ImageSpanUtils imageSpanUtils;
	private String classroomId;
	
	/**
	 * Constructed with the activity on the main thread, so it handles messages there; background
	 * tasks post their results through it.
	 */
	private MyHandler tweetHandler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_common_tweets);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		isAdmin = appContext.getHost().isAdmin();
		bitmapManager = appContext.getBitmapManager();
		mediaDownloadManager = MediaDownloadManager.getInstance();
		imageSpanUtils = new ImageSpanUtils();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The extra holds an enum constant name; a name that is not in ViewType makes
			// Enum.valueOf throw IllegalArgumentException.
			String vt = extras.getString("key_view_type");
			if (vt != null) {
				viewType = Enum.valueOf(ViewType.class, vt);
			}
		}
		// With no extras or no key, the screen falls back to the at-me feed.
		if (viewType == null) {
			viewType = ViewType.TWEET_AT_ME;
		}
		
		// This branch is reached only when the type came from the extras, since the default is
		// TWEET_AT_ME, so getExtras() is non-null here; courseId and classroomId feed the load
		// calls.
		if(viewType == ViewType.TWEET_HOMEWORK) {
			courseId = getIntent().getExtras().getString("key_course_id");
		} 
		else if(viewType == ViewType.TWEET_NOTIFIFATION) {
			classroomId = getIntent().getExtras().getString("key_classroom_id");
		}

		headerView = new HeaderView(this, viewType);
		headerView.onCreate(savedInstanceState);
		// The list starts empty, so showRefreshView picks the full-screen loader, and the first
		// page is requested at once.
		tweetItems = new ArrayList<TweetItem>();
		currentPage = 1;
		showRefreshView();
		refreshTweetItems();
		
		// Yes cancels the download and deletes the partial files; No only hides the dialog.
		dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title, R.string.file_download_cancel_content);
        dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelFileDownload();
            }
        })
        .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogCancelDownload.hide();
            }
        })
        .setPositiveButtonText(R.string.file_download_cancel_yes)
        .setNegativeButtonText(R.string.file_download_cancel_no);
		
		// Pulling down refreshes from page 1; reaching the end increments currentPage and fetches
		// that page to append.
		lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
			
			@Override
			public void refreshingData(RefreshListView view) {
				refreshTweetItems();
			}
			
			@Override
			public void loadMoreData(RefreshListView view) {
				currentPage++;
				pager = new Pager<TweetItem>(15, currentPage);
				loadTweetsFromServer();
			}
		});
		tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog text names the current file, so currFile must be set whenever the
                // download box's cancel button can be tapped.
                dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
                dialogCancelDownload.show();
            }
		});
		initOperationsDialog();
	}

  private List<TagItem> operationsList;
  private int operatePosition;// 操作的TweetItem位置,用于更改班级使用
  private TagItem deleteTag;
  private TagItem rePublish;
  private FoxListViewDialog dialogOperater;
  
  /**
   * Builds the long-press menu for homework cards. operationsList is filled by the long-click
   * handler just before the dialog opens, and flush on show lets the adapter pick up that content;
   * a tap is matched by equals against the deleteTag and rePublish items created here.
   */
  private void initOperationsDialog() {
    operationsList = new ArrayList<TagItem>();
    rePublish = new TagItem(getString(R.string.item_tweet_operation_republish_homework));
    deleteTag = new TagItem(getString(R.string.item_tweet_operation_delete));
    ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
    dialogOperater = new FoxListViewDialog(this, R.string.operation, adtReceiver);
    dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
      @Override
      public void onDialogShow() {
        dialogOperater.flush();
      }

      @Override
      public void onDialogHide() {
      }
    }).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        TagItem operationItem = operationsList.get(position);
        // The menu is dismissed before acting, so a delete runs with the dialog already gone.
        dialogOperater.dismiss();
        if (deleteTag.equals(operationItem)) {
          deleteHomework();
        } else if (rePublish.equals(operationItem)) {
        	UIUtils.toTweetPubView(TweetCommonView.this, ViewType.TWEET_PUB_HOMEWORK, false);
        }
      }
    });
  }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	  super.onActivityResult(requestCode, resultCode, data);
	  // Result code 4 carries a new class name for the card at operatePosition, and an empty or
	  // absent name leaves the card unchanged; 10010 triggers a refresh with the list's header
	  // animation.
	  if(resultCode == 4) {
        String className = data.getStringExtra("key_homework_class_data");
        if(className != null && !"".equals(className)) {
          tweetItems.get(operatePosition).setClassesName(className);
          adtTweets.notifyDataSetChanged();
        }
      }else if(resultCode == 10010){
        
        lvTweets.showHeaderView();
        lvTweets.startLoadingAnimation();
        refreshTweetItems();
      }
	}

	/**
	 * With no items yet, the full-screen header and its animated background are shown, and the
	 * animation is kept in animCloverLoading so that the first adapter setup can stop it;
	 * otherwise the list's own header animation is used. The icon's background must be an
	 * AnimationDrawable for the cast to succeed.
	 */
	private void showRefreshView() {
		if (CollectionUtils.isEmpty(tweetItems)) {
			vRefreshHeaderView.setVisibility(View.VISIBLE);
			animCloverLoading = (AnimationDrawable) vCloverLoading.getBackground();
			animCloverLoading.start();
		} else {
			lvTweets.showHeaderView();
			lvTweets.startLoadingAnimation();
		}
	}

	/**
	 * Runs loadTweetsTask on the shared executor, which reads pager and currentPage when it runs.
	 */
	private void loadTweetsFromServer() {
		appContext.getExecutor().execute(loadTweetsTask);
	}

	/**
	 * Stops any playing clip, clears the values the result will set, and fetches page 1 into a
	 * fresh pager.
	 */
	private void refreshTweetItems() {
		stopAudio();
		Pager<TweetItem> newPager = new Pager<TweetItem>(15, 1);
		newTweetCount = 0;
		isExistMoreData = false;
		appContext.getExecutor().execute(new RefreshTweetItems(newPager));
	}

	/**
	 * Main-thread follow-up to a refresh. On the first call it creates the adapter over tweetItems
	 * itself, which is why the handler changes that list in place with clear and addAll, and it
	 * hides the full-screen loader; later calls only notify the adapter. It then ends the
	 * refreshing state, shows a toast when newTweetCount is 0, and sets the footer from
	 * isExistMoreData.
	 */
	private void onTweetsRefreshedSuccess() {
		currentPage = 1;
		if (adtTweets == null) {
			if (tweetItems == null) {
				tweetItems = new ArrayList<TweetItem>();
			}
			adtTweets = new TweetAdapter(appContext.getHost().getId(), tweetItems, bitmapManager, this);
			adtTweets.setOnItemShowListener(onItemShowListener);
			adtTweets.setOnTweetActionListener(onTweetActionListener);
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			if (animCloverLoading != null) {
				vRefreshHeaderView.setVisibility(View.GONE);
				animCloverLoading.stop();
				animCloverLoading = null;
			}
		} else {
			adtTweets.notifyDataSetChanged();
		}
		lvTweets.refreshingDataComplete();
		if (newTweetCount > 0) {
			// no toast when new items arrived
		} else {
			if (viewType == ViewType.TWEET_AT_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_at_me_refreshed), Toast.LENGTH_SHORT);
			} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_comment_me_refreshed), Toast.LENGTH_SHORT);
			} else if (viewType == ViewType.TWEET_PRAISE_ME) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_praise_me_refreshed), Toast.LENGTH_SHORT);
			} else if (viewType == ViewType.TWEET_HOMEWORK) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_homework_refreshed), Toast.LENGTH_SHORT);
			} else if (viewType == ViewType.TWEET_NOTIFIFATION) {
				FoxToast.showToast(this, getString(R.string.item_tweet_no_notification_refreshed), Toast.LENGTH_SHORT);
			}
		}

		if (!isExistMoreData) {
			lvTweets.noMoreDataToBeLoaded();
		} else {
			lvTweets.loadMoreDataComplete();
		}
	}

	/**
	 * The same adapter setup as the refresh path, but without ending the refresh or showing a
	 * toast; it runs after a page is appended.
	 */
	private void showTweetView() {
		if (adtTweets == null) {
			if (tweetItems == null) {
				tweetItems = new ArrayList<TweetItem>();
			}
			adtTweets = new TweetAdapter(appContext.getHost().getId(), tweetItems, bitmapManager, this);
			adtTweets.setOnItemShowListener(onItemShowListener);
			adtTweets.setOnTweetActionListener(onTweetActionListener);
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			if (animCloverLoading != null) {
				vRefreshHeaderView.setVisibility(View.GONE);
				animCloverLoading.stop();
				animCloverLoading = null;
			}
		} else {
			adtTweets.notifyDataSetChanged();
		}

		if (!isExistMoreData) {
			lvTweets.noMoreDataToBeLoaded();
		} else {
			lvTweets.loadMoreDataComplete();
		}
	}

	/**
	 * Called by the handler once the active tweet's clip is ready. It marks the clip playing,
	 * starts a new MediaPlayer on the clip's URI and counts one play. Completion or any setup
	 * exception goes through stopAudio to reset the state, and an exception also posts the
	 * broken-audio warning.
	 */
	private void playAudio() {
		activeTweetItem.setVoiceState(MediaState.PLAYING);
		adtTweets.notifyDataSetChanged();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
	 * Resets the active tweet to READY and stops and releases the player. The adapter is notified
	 * only when a player existed, and nulling the field turns later pause and resume calls into
	 * no-ops.
	 */
	private synchronized void stopAudio() {
		if (activeTweetItem != null) {
			activeTweetItem.setVoiceState(MediaState.READY);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (adtTweets != null) {
				adtTweets.notifyDataSetChanged();
			}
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
	 * Deletes the homework at operatePosition, read when the task runs. On success that index goes
	 * back in arg1 so the handler removes the row; on an error its message is posted and the list
	 * is left unchanged.
	 */
	private Runnable deleteHomeworkTask = new Runnable() {
    @Override
    public void run() {
      try {
        tweetService.deleteHomework(appContext.getHost().getId(), tweetItems.get(operatePosition), courseId,  TweetCommonView.this);
      } catch (TweetException e) {
        e.printStackTrace();
        sendErrorMessage(e.getMessage());
        return;
      } catch (HttpException e) {
        e.printStackTrace();
        sendErrorMessage(e.getMessage());
        return;
      } 
      tweetHandler.obtainMessage(VIEW_STATE_DELETE_SUCCESS, operatePosition, 0).sendToTarget();
    }
  };
  
	/**
	 * operatePosition starts at 0 and is set when the menu opens, so this check only skips
	 * negative values.
	 */
	private void deleteHomework() {
    if (operatePosition >= 0) {
      appContext.getExecutor().execute(deleteHomeworkTask);
    }
  }

	/**
	 * Praises the tweet tapped on the executor. The tweet and pos, its list index, are captured
	 * at click time.
	 */
	private class Praise implements Runnable {

		int pos;
		TweetItem praisedTweetItem;
		
		private Praise (int pos, TweetItem praisedTweetItem) {
			
			this.pos = pos;
			this.praisedTweetItem = praisedTweetItem;
		}
		@Override
		public void run() {
			
			PraiseResultDTO result;
			try {
				result = tweetService.praise(appContext.getHost().getId(), praisedTweetItem.getModule(), praisedTweetItem.getId(), TweetCommonView.this); 
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			// A null result removes the tweet id from the app's praise map; otherwise the server's
			// count and love flag are copied onto the captured tweet.
			if(result == null) {
			  appContext.getPraiseIdMap().remove(praisedTweetItem.getId());
			} else {
			  // A love value of 1 means praised; any other value gives false.
			  boolean love = result.getLove() == 1 ? true : false;
          praisedTweetItem.setPraiseCount(result.getCount());
          praisedTweetItem.setLove(love);
          // The index may no longer fit the list after a refresh or delete, so it is
          // range-checked; the row at that index gets the server count and love set to true.
          if(tweetItems != null && pos <= tweetItems.size()-1) {
            tweetItems.get(pos).setPraiseCount(result.getCount());
            tweetItems.get(pos).setLove(true);
          }
          tweetHandler.sendEmptyMessage(VIEW_STATE_PRAISE_SUCCESS);
			}
		}
		
	}
	
	private void praise(int pos) {
		// Does nothing until some tweet has been tapped for praise.
		if (praisedTweetItem != null) {
			appContext.getExecutor().execute(new Praise(pos, praisedTweetItem));
		}
	}

	/**
	 * Deletes through the service, then posts the index so the main thread removes it from
	 * tweetItems before the UI is notified.
	 */
	private class DeleteTweet implements Runnable {

		int deletedTweetItemIndex;
		
		private DeleteTweet(int deletedTweetItemIndex) {
			
			this.deletedTweetItemIndex = deletedTweetItemIndex;
		}
		
		@Override
		public void run() {
			
			try {
				tweetService.deleteTweet(appContext.getHost().getId(), tweetItems.get(deletedTweetItemIndex), TweetCommonView.this); 
			} catch (TweetException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} catch (HttpException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} 
			tweetHandler.obtainMessage(VIEW_STATE_DELETE_SUCCESS, deletedTweetItemIndex, 0).sendToTarget();
		}
	}
	
	private void deleteTweet(int deletedTweetItemIndex) {
		// Negative indexes are ignored.
		if (deletedTweetItemIndex >= 0) {
			appContext.getExecutor().execute(new DeleteTweet(deletedTweetItemIndex));
		}
	}

	private void onTweetDeletedSuccessful() {
		adtTweets.notifyDataSetChanged();
		// The same homework-deleted text is shown after both tweet and homework deletes.
		FoxToast.showToast(this, R.string.item_tweet_homework_deleted, Toast.LENGTH_SHORT);
	}

	private void viewTweet(int index) {
		Intent intent = new Intent(this, TweetCommentView.class);
		intent.putExtra("key_tweet_index", index);
		startActivity(intent);
	}

	private TweetAdapter.OnItemShowListener onItemShowListener = new TweetAdapter.OnItemShowListener() {

		// Called by the adapter for each row it binds, to fit the row to the view type: most types
		// rewrite the date line with their own template; praise, comment, notification and
		// homework rows hide the praise/comment bar and the comment brief; at-me rows get a praise
		// button; homework rows get a long-press menu.
		public void onItemShow(final TweetAdapter.ContentHolder contentHolder, final TweetItem tweetItem, final int position) {
			if (viewType == ViewType.TWEET_PRAISE_ME) {
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
				contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_praise_me, dateStr));
			} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
				// A null reply tweet selects the feed wording, and any reply selects the topic
				// wording.
				if (tweetItem.getReplayTweet() == null) {
					contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_comment_me_feed, dateStr));
				} else {
					contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_comment_me_topic, dateStr));
				}
			} else if(viewType == ViewType.TWEET_AT_ME) {
			    String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
			    contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_at_me, dateStr));
			    contentHolder.btnPraise.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			          // The position is captured at bind time, so the click praises the tweet the
			          // row showed when it was last bound.
			          onTweetActionListener.onTweetPraised(tweetItem, position);
			        }
			      });
			}
			else if (viewType == ViewType.TWEET_NOTIFIFATION) {
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				// Notification cards are disabled so they cannot be tapped.
				contentHolder.llCard.setEnabled(false);
			} else if (viewType == ViewType.TWEET_HOMEWORK) {
				String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
				contentHolder.rlPraiseComment.setVisibility(View.GONE);
				contentHolder.llCommentBrief.setVisibility(View.GONE);
				// Cards stay clickable only for host type 4 and are disabled for every other type.
				if(appContext.getHost().getType() != 4) {
  				// 卡片不可点击, 不能进入详情界面
				  contentHolder.llCard.setEnabled(false);
				}
				contentHolder.llCard.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(onTweetActionListener != null) {
							// The menu list is rebuilt on each long press, delete first and
							// republish second; returning false leaves the event unconsumed.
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
				// Only teachers see the class name in the date line; for others the adapter's date
				// text stays as it is.
				if(appContext.getHost().isTeacher()) {
				  contentHolder.tvPublishDate.setText(getString(R.string.item_tweet_homework, 
	                  tweetItem.getClassesName(),
	                  dateStr));
				}
			}

		}

	};
	
	private TweetAdapter.OnTweetActionListener onTweetActionListener = new TweetAdapter.OnTweetActionListener() {

		@Override
		public void onTweetPraised(TweetItem tweetItem, int pos) {
			praisedTweetItem = tweetItem;
			// Tweets already loved are not sent again, but praisedTweetItem is updated either way.
			if(!praisedTweetItem.isLove()) {
				praise(pos);
			}
		}
		
		@Override
		public void onTweetDeleted(TweetItem tweetItem, int pos) {
			deleteTweet(pos);
		}

		@Override
		public void onTweetClicked(TweetItem tweetItem, int pos) {
			// Notification and homework cards open no detail view; other cards open it with index
			// -1 and the tweet itself.
			if(viewType != ViewType.TWEET_NOTIFIFATION && viewType != ViewType.TWEET_HOMEWORK) {
				UIUtils.toTweetDetailView(-1, tweetItem, viewType, TweetCommonView.this);
			}
		}
		
		@Override
		public void onStartPlayButtonClicked(TweetItem tweetItem, int pos) {
			// The tweet is marked PREPARING, then stopAudio resets the previously active tweet
			// before this one takes its place. The URL is built from the host and the clip's obj,
			// and the file listeners are cleared so no download progress is drawn; playback starts
			// when the handler sees the download result.
			tweetItem.setVoiceState(MediaState.PREPARING);
			stopAudio();
			activeTweetItem = tweetItem;
			tweetItem.getVoice().setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) tweetItem.getVoice().obj));
			mediaDownloadManager.setOnFileDownloadListener(null).setOnFileSaveListener(null);
			mediaDownloadManager.download(tweetItem.getVoice());
			adtTweets.notifyDataSetChanged();
		}
		
		@Override
		public void onPauseButtonClicked(TweetItem tweetItem, int pos) {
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
			// currFile gets the attachment's name, local path and URL, built from the id for
			// homework and from obj otherwise. The progress box is shown, then listeners record
			// the total length and add each saved chunk to currFileLength, posting a redraw
			// message for every chunk.
			currFile = file.toFoxMedia();
			currFile.setFileName(file.getText());
			currFile.setFilePath(Constants.buildFilePath());
			if (viewType == ViewType.TWEET_HOMEWORK) {
				currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), currFile.getId()));
			} else {
				currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
			}
			showDownloadView(file.getType(), file.getText());

			mediaDownloadManager
				.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
					public void onFileDownloading(long totalLength) {
						currFileTotalLength = totalLength;
					}
				})
				.setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
					public void onFileSaving(long savingLength) {
						currFileLength += savingLength;
						tweetHandler.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
					}
				});
			mediaDownloadManager.download(currFile);
		}

    @Override
    public void onOperationsShow(TweetItem tweetItem, int pos) {
      // The position is stored for deleteHomework and for the class-name result in
      // onActivityResult.
      dialogOperater.show();
      operatePosition = pos;
    }
	};
	
	/**
	 * Holds the activity through a WeakReference so queued messages do not keep it reachable; the
	 * cases use the activity directly, and onDestroy removes pending messages.
	 */
	static class MyHandler extends Handler {
		
		WeakReference<TweetCommonView> reference;
		
		public MyHandler(TweetCommonView activity) {
			
			reference = new WeakReference<TweetCommonView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			TweetCommonView activity = reference.get();
			
			switch (msg.what) {
			case VIEW_STATE_TWEETS_ERROR:
				String errorMsg = (String) msg.obj;
				activity.showErrorMessage(errorMsg);
				break;
			// Appends the page; a null payload only updates the adapter and footer.
			case VIEW_STATE_TWEETS_LOAD_SUCCESS:
				if (msg.obj != null) {
					activity.tweetItems.addAll((List<TweetItem>) msg.obj);
				}
				activity.showTweetView();
				break;
			// Replaces the items in place. A non-null empty list from a refresh clears them, and a
			// null payload keeps them.
			case VIEW_STATE_TWEETS_REFRESH_SUCCESS:
				if (msg.obj != null) {
					activity.tweetItems.clear();
					activity.tweetItems.addAll((List<TweetItem>) msg.obj);
				}
				activity.onTweetsRefreshedSuccess();
				break;
			case VIEW_STATE_SHOW_PICTURES_IN_TWEET:
				activity.loadPicturesInTweet();
				break;
			// Uses mPosition, the row whose receipt button was tapped: it sets receipt status 2,
			// adds one to the read count and takes one from the unread count without going below
			// 0. For example, read 3 and unread 0 become read 4 and unread 0.
			case RECEIPT_SUCCESS: //回执更改状态 
                            TweetItem tweet = activity.tweetItems.get(activity.mPosition);
                            tweet.setReceiptStatus(2);
                            tweet.setReadCount(tweet.getReadCount() + 1); 
                            tweet.setNotReadCount(tweet.getNotReadCount()>0?(tweet.getNotReadCount()-1):tweet.getNotReadCount());
                            activity.adtTweets.notifyDataSetChanged();
                            break;
			case RECEIPT_FAIL:
				FoxToast.showException(activity, R.string.receipt_fail, Toast.LENGTH_SHORT);
				break;
			// Plays only if the clip's URL equals the active tweet's voice URL, so a download that
			// finishes after another clip was chosen does not play.
			case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
				if (msg.obj != null) {
					FoxAudio audio = (FoxAudio) msg.obj;
					if (audio != null && activity.activeTweetItem != null) {
						if (activity.activeTweetItem.getVoice() != null) {
							if (activity.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())) {
								activity.playAudio();
							}
						}
					}
				}
				break;
			case VIEW_STATE_PRAISE_SUCCESS:
				FoxToast.showToast(activity, R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
				activity.adtTweets.notifyDataSetChanged();
				break;
			case VIEW_STATE_DELETE_SUCCESS:
				// arg1 is the index captured when the delete was requested; remove(int) drops the
				// row at that position, not by object equality.
				activity.tweetItems.remove(msg.arg1);
				activity.onTweetDeletedSuccessful();
				break;
			case VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				FoxMedia file = (FoxMedia) msg.obj;
				activity.onFileDownloadSuccess(file);
				break;
			case VIEW_STATE_FILE_FLUSH_RATE:
				activity.flushDownloadRate();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Can be called from worker threads; the text reaches showErrorMessage on the main thread.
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
	 * Fills pictures and comment previews for the rows on screen. List positions are shifted down
	 * by one, so position 1 reads tweetItems[0], and child views are counted from the first
	 * visible row. For example, first 0 and last 3 give j from -1 to 2: -1 is skipped and children
	 * 1 to 3 are read.
	 */
	private void loadPicturesInTweet() {
		
		int startIndex = lvTweets.getFirstVisiblePosition() - 1;
		int endIndex = lvTweets.getLastVisiblePosition() - 1;
		// endIndex is capped at the last adapter index.
		if (endIndex >= adtTweets.getCount()) {
			endIndex = adtTweets.getCount() - 1;
		}
		for (int j = startIndex; j <= endIndex; j++) {
			if (j < 0) {
				continue;
			}
			View convertView = lvTweets.getChildAt(j - startIndex);
			GoogleGallery gg = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
			final TweetItem tweetItem = tweetItems.get(j);
			if (gg != null) {
				for (int i = 0; i < gg.getChildCount(); i++) {
					ImageView v = (ImageView) gg.getChildAt(i);
					v.setScaleType(ImageView.ScaleType.CENTER_CROP);
					final int pictureIndex = i;
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							UIhelper.showPicInGallery(TweetCommonView.this, GalleryType.tweetImages.getType(),
									pictureIndex, tweetItem.getPictures());
						}
					});
					// Rows with no pictures leave their image slots untouched.
					if (!CollectionUtils.isEmpty(tweetItem.getPictures())) {
						// A single picture loads full size into the first slot and hides the
						// others; several pictures load as thumbnails, one per slot, and slots
						// beyond the picture count are hidden.
						if (tweetItem.getPictures().size() == 1) {
							if (i == 0) {
								v.setVisibility(View.VISIBLE);
								bitmapManager.displayImage(Constants.buildPictureUrl(httpUtils.getHost(),
										tweetItem.getPictures().get(0)), v);
							} else {
								v.setVisibility(View.GONE);
								v.setImageResource(R.drawable.pic_image_loading_thumb);
							}
						} else {
							v.setImageResource(R.drawable.pic_image_loading_thumb);
							if (i < tweetItem.getPictures().size()) {
								v.setVisibility(View.VISIBLE);
								FoxBitmap foxBitmap = tweetItem.getPictures().get(i);
								bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), v);
							} else {
								v.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			// Rows without the comment gallery skip the comment preview.
			final FleafGallery ug = (FleafGallery) convertView.findViewById(R.id.item_tweet_comments);
			if (ug == null) {
				continue;
			}
			LinearLayout llCommentBrief = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brief);
			LinearLayout llCommentsPreview = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brife);
			Button btnComment = (Button) convertView.findViewById(R.id.item_tweet_write_comment);
			final TextView tvCommentPreview;
			// Rows with no comments hide the brief and skip the avatar loop through continue.
			if (!CollectionUtils.isEmpty(tweetItem.getTweetCommentItems())) {
				llCommentsPreview.setVisibility(View.VISIBLE);
				llCommentBrief.setVisibility(View.VISIBLE);
				btnComment.setVisibility(View.GONE);
				tvCommentPreview = (TextView) convertView.findViewById(R.id.item_tweet_comment_brief_content);
			} else {
				llCommentsPreview.setVisibility(View.VISIBLE);
				llCommentBrief.setVisibility(View.GONE);
				btnComment.setVisibility(View.GONE);
				tvCommentPreview = null;
				continue;
			}
			// Fills the first three gallery children, hiding any beyond the comment count; the
			// first comment's name and text fill the preview.
			for (int i = 0; i < 3; i++) {
				RotateImageView commentPhoto = (RotateImageView) ug.getChildAt(i);
				commentPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (i < tweetItem.getTweetCommentItems().size()) {
					TweetCommentItem comment = tweetItem.getTweetCommentItems().get(i);
					commentPhoto.setVisibility(View.VISIBLE);
					bitmapManager.displayImage(Constants.buildAvatarUrl(httpUtils.getHost(), comment.getPhotoId()), 
							commentPhoto);
					if (i == 0) {
						imageSpanUtils.setImgTextView(tvCommentPreview, comment.getPublisherName() + ":" + comment.getContent());
					}
				} else {
					commentPhoto.setVisibility(View.GONE);
				}
			}
			// Selecting an avatar shows that comment in the preview; indexes past the comment list
			// are ignored.
			ug.setOnItemSelectdListener(new FleafGallery.OnItemSelectdListener() {
				@Override
				public void onItemSelected(int index) {
					if (index < tweetItem.getTweetCommentItems().size()) {
						imageSpanUtils.setImgTextView(tvCommentPreview, tweetItem.getTweetCommentItems().get(index).getPublisherName() + ":" + tweetItem.getTweetCommentItems().get(index).getContent());
					}
				}
			});
		}
	}
	
	/**
	 * Opens the saved file with the system and shows a warning if the file is absent or no app can
	 * open it, then clears the download state and hides the box.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), this);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;

		vFileDownload.setVisibility(View.GONE);
	}

	/**
	 * Cancels through the manager, deletes both the target file and its .tmp sibling if a file was
	 * in progress, then hides the box and resets the counters.
	 */
	private void cancelFileDownload() {
		mediaDownloadManager.cancelDownload(0);
		if (currFile != null) {
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
		hideDownloadView();
		dialogCancelDownload.hide();
		
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;
	}

	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the saved and total sizes and a percentage. For example, 307200 of 1228800 bytes gives
	 * 307200*100/1228800 = 25. Multiplying in long before dividing keeps integer precision, and
	 * progress stays 0 until a total is known.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));

		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int) (currFileLength * 100L / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}

	private void showDownloadView(Attachment.Type type, String fileName) {
		vFileDownload.setVisibility(View.VISIBLE);
		
		// Other attachment types keep whatever icon the view already had.
		if (type == Attachment.Type.DOC) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if (type == Attachment.Type.PPT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if (type == Attachment.Type.XLS) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if (type == Attachment.Type.TXT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		} else if (type == Attachment.Type.ZIP) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}

	/**
	 * Forwards both callbacks to lvTweets so its own refresh and load-more handling keeps running,
	 * and loads pictures only once scrolling stops.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			lvTweets.onScrollStateChanged(view, scrollState);
			switch (scrollState) { 
			// 当不活动时,因为不用减速了,直接加载就可,也不用判断首尾.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
				loadPicturesInTweet();
				break; 	
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	/**
	 * Fetches the page held in pager for the current view type; the service fills the pager's
	 * content. Any exception posts its message and closes the activity.
	 */
	private Runnable loadTweetsTask = new Runnable() {
		
		@Override
		public void run() {
			
			isExistMoreData = false;
			if (pager == null) {
				pager = new Pager<TweetItem>(15, currentPage);
			}
			
			try {
				
				if (viewType == ViewType.TWEET_AT_ME) {
					tweetService.loadTweetsOfAtMe(appContext.getHost().getId(), pager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
					tweetService.loadTweetsOfComment(appContext.getHost().getId(), pager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_PRAISE_ME) {
					tweetService.loadTweetsOfPraise(appContext.getHost().getId(), pager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_HOMEWORK) {
					tweetService.loadHomeworks(appContext.getHost().getId(), pager, courseId, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_NOTIFIFATION) {
					if (isAdmin) {
						tweetService.adminLoadNotifications(appContext.getHost().getId(), classroomId, pager, TweetCommonView.this);
					} else {
						tweetService.loadNotifications(appContext.getHost().getId(),classroomId, pager, TweetCommonView.this);
					}
				}
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			
			List<TweetItem> tweets = pager.getContent();
			if (!CollectionUtils.isEmpty(tweets)) {
				// A page of 15 or more means more may follow; for example, 14 items marks the end
				// of the feed.
				if (tweets.size() >= 15) {
					isExistMoreData = true;
				}
				tweetHandler.obtainMessage(VIEW_STATE_TWEETS_LOAD_SUCCESS, tweets).sendToTarget();
			} else {
				isExistMoreData = false;
				// An empty page sends REFRESH_SUCCESS with no payload, which keeps the current
				// items.
				tweetHandler.sendEmptyMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS);
			}
		}
	};

	private class ReceiptNotice implements Runnable {

		String nid;
		private ReceiptNotice(String nid) {
			this.nid = nid;
		}

		@Override
		public void run() {
		}

	}

	private void receiptNotice(String nid) {
		appContext.getExecutor().execute(new ReceiptNotice(nid));
	}
	
	/**
	 * List position of the last tapped receipt button, read back by the RECEIPT_SUCCESS case.
	 */
	private int mPosition;
	/**
	 * Fetches page 1 for the view type into its own pager and reports through REFRESH_SUCCESS.
	 */
	private class RefreshTweetItems implements Runnable {

	    Pager<TweetItem> newPager;
		private RefreshTweetItems(Pager<TweetItem> newPager) {
			this.newPager = newPager;
		}

		@Override
		public void run() {
			try {
				if (viewType == ViewType.TWEET_AT_ME) {
					tweetService.loadTweetsOfAtMe(appContext.getHost().getId(), newPager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
					tweetService.loadTweetsOfComment(appContext.getHost().getId(), newPager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_PRAISE_ME) {
					tweetService.loadTweetsOfPraise(appContext.getHost().getId(), newPager, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_HOMEWORK) {
					tweetService.loadHomeworks(appContext.getHost().getId(), newPager, courseId, TweetCommonView.this);
				} else if (viewType == ViewType.TWEET_NOTIFIFATION) {
					if (isAdmin) {
						tweetService.adminLoadNotifications(appContext.getHost().getId(), classroomId, newPager, TweetCommonView.this);
					} else {
						tweetService.loadNotifications(appContext.getHost().getId(), classroomId,newPager, TweetCommonView.this);
					}
				}
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			List<TweetItem> tweets = newPager.getContent();
			if(!CollectionUtils.isEmpty(tweets)) {
				// The count starts at the page size and adds one for each tweet not already in
				// tweetItems; for example, 15 fetched with 3 unseen gives 18. Any non-empty page
				// makes the count positive.
				newTweetCount = tweets.size();
				for (Tweet tweet : tweets) {
					if (tweetItems == null) {
						tweetItems = new ArrayList<TweetItem>();
					}
					if (!tweetItems.contains(tweet)) {
						newTweetCount++;
					}
				}
				if (tweets.size() >= 15) {
					isExistMoreData = true;
				}
			}
			
			// Sent even when tweets is null or empty, so the refresh always completes in the UI.
			tweetHandler.obtainMessage(VIEW_STATE_TWEETS_REFRESH_SUCCESS, tweets).sendToTarget();
		}
		
	}
	
	@Override
	public void onResume() {
		if (adtTweets != null) {
			adtTweets.notifyDataSetChanged();
		}
		// Registered on each resume. A finished audio goes to the voice case and other media to
		// the file case; when the file already exists the download box is hidden, audio goes
		// through the same voice message, and other files open directly.
		mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
			@Override
			public void onMediaDownloaded(FoxMedia foxMedia) {
				Message msg = new Message();
				if (foxMedia instanceof FoxAudio) {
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
				if (foxMedia instanceof FoxAudio) {
					Message msg = new Message();
					msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
					msg.obj = foxMedia;
					tweetHandler.sendMessage(msg);
				} else {
					try {
						FileUtils.openFile(foxMedia.getUri(), TweetCommonView.this);
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(TweetCommonView.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(TweetCommonView.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		});
		
		if (viewType == ViewType.TWEET_AT_ME) {
			headerView.setTitle(R.string.view_conversation_at_me);
		} else if (viewType == ViewType.TWEET_COMMENT_AT_ME) {
			headerView.setTitle(R.string.view_title_tweet_comments);
		} else if (viewType == ViewType.TWEET_PRAISE_ME) {
			headerView.setTitle(R.string.praise);
		} else if (viewType == ViewType.TWEET_HOMEWORK) {
			// The homework title includes the course title from the extras.
			String courseTitle = getIntent().getExtras().getString("key_course_title");

			headerView.setTitle(getString(R.string.view_title_tweet_homework, courseTitle));
		} 
		else if(viewType == ViewType.TWEET_NOTIFIFATION) {
			if(isAdmin) {
				headerView.setTitle(R.string.notice_tv_title_admin);
			}
			else {
				headerView.setTitle(R.string.notice_tv_title);
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Playback stops whenever the screen leaves the foreground.
		stopAudio();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (bmpErrorBitmap != null && !bmpErrorBitmap.isRecycled()) {
			bmpErrorBitmap.recycle();
			bmpErrorBitmap = null;
		}
		// Drops pending messages so none reach the activity after it is destroyed.
		tweetHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// While the download box is visible, every key, back included, opens the cancel dialog and
		// is consumed.
		if (vFileDownload.getVisibility() == View.VISIBLE) {
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      // Opens the notice's reader view for that row with its id and uid, for a result with request
      // code 0.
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
          TweetCommonView.this.startActivityForResult(intent, 0);
        }
        break;
      case R.id.item_tweet_receipt:
        // Remembers the row in mPosition for the handler's receipt case and starts the receipt
        // task with the notice id.
        this.mPosition = (Integer) v.getTag();
        noticeId = null;
        if (tweetItems != null && tweetItems.size() > 0) {
          noticeId = tweetItems.get(mPosition).getId();
        }
        if (noticeId != null) {
          receiptNotice(noticeId);
        }
        break;
      }

    }
}
