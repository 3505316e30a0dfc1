/*
 * Shows one user's personal space: a header with avatar, background and name, above that user's
 * tweets loaded fifteen at a time. onCreate reads the user id from the intent, wires the header,
 * list and adapter, then starts a refresh; the refresh and load-more listeners fill mList, which
 * the adapter displays. Adapter callbacks drive voice playback, attachment downloads, votes and
 * opening a tweet. MediaDownloadManager listeners post messages to MHander, which plays audio,
 * updates progress and opens files. The fields activeTweetItem, currFile, the two byte counters
 * and operateTweetItemIndex carry state between these callbacks.
 */
package cn.com.belterix.tweet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.view.SettingsPrivacyView;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.ChangeBackPopuWindow;
import cn.com.belterix.clover.widget.FleafUserList;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.tweet.adapter.UserLiveAdapter;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.SpaceInfoDTO;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.UserLive;
import cn.com.belterix.tweet.entity.UserLiveDTO;
import cn.com.belterix.tweet.model.Vote;
import com.tools.PhoneUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's tweet action listener, so the onXxxClicked methods below run
 * when a control in a row is tapped.
 */
public class UserCenterRoom extends BaseActivity implements UserLiveAdapter.OnTweetActionListener{
    /**
	 * 文件下载成功
	 */
	public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
	/**
	 * 投票失败
	 */
	public static final int VIEW_STATE_VOTE_FAIL=0;
	/**
	 * 投票成功
	 */
	public static final int VIEW_STATE_VOTE_SUCCESS=1;
	/**
	 * 文件下载进度
	 */
	public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;
	/**
	 * 展示图片
	 */
	public static final int VIEW_STATE_SHOW_PICTURES_IN_TWEET=31;
	/**
	 * Message code for a finished voice download; MHander starts playback only when the audio
	 * still belongs to activeTweetItem.
	 */
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
	/**
	 * Actions accepted by createTask: refresh always asks for firstPage, and load more asks for
	 * the page after page.
	 */
	private static final int ACTION_REFRESH = 0;
	private static final int ACTION_LOAD_MORE = 1;
	/**
	 * 数据获取失败
	 */
	public static final int VIEW_STATE_TWEETS_ERROR = -1;
	/**
	 * Page size sent with every request; a response with fewer items than this turns load-more
	 * off.
	 */
	private static final int LIMIT = 15;

    /**
	 * 删除动态成功
	 */
	public static final int VIEW_STATE_DELETE_SUCCESS=21;
	/**
	 * 点赞/取消赞成功
	 */
	public static final int VIEW_STATE_PRAISE_SUCCESS = 20;

    @Bind(R.id.empty_tips) TextView emptyTips;
    @Bind(R.id.list_view) FleafUserList mListView;
    @Bind(R.id.download_box) View vFileDownload;
    @Bind(R.id.loading_box) View vLoading;
    @Bind(R.id.loading)      ImageView ivLoading;
    @Bind(R.id.widget_attachment_download_cancel) ImageView tvFileDownloadCancel;
    @Bind(R.id.widget_attachment_download_icon) ImageView ivFileDownloadIcon;
	@Bind(R.id.widget_attachment_download_title) TextView tvFileDownloadTitle;
    @Bind(R.id.widget_attachment_download_rate)  TextView tvFileDownloadRate;
    @Bind(R.id.widget_attachment_download_pb) ProgressBar pbFileDownload;

    private AppContext appContext;
	private TweetApi tweetService;
	private UserLiveAdapter mAdapter;
	private MediaPlayer mediaPlayer;
	/**
	 * Rows shown by mAdapter, handed to it again through setList or refreshed with
	 * notifyDataSetChanged after every change. Refresh replaces the contents, load more appends
	 * and onActivityResult removes.
	 */
	private List<TweetItem> mList = new ArrayList<>();
	private String suid;
	private HeaderView headerView;
	private String name;
    /**
     * Position of the tweet last opened or voted on; onActivityResult and the vote callbacks act
     * on the row at this index.
     */
    private int operateTweetItemIndex;
	private SpaceInfoDTO spaceInfo;
	private String role;
	/**
	 * Option ids of the vote in progress; doInBackground strips one trailing comma before sending,
	 * and onVoteSuccess clears the field.
	 */
	private String selectedVoteIds;
	private SharedPreferenceUtils preferenceUtils;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private ImageSpanUtils imageSpanUtils;
	/**
	 * Attachment currently downloading; the cancel dialog text reads its name, and it is nulled on
	 * success or cancel.
	 */
	private FoxMedia currFile;
	/**
	 * Tweet whose voice is downloading or playing; stopAudio resets its state to READY.
	 */
	private TweetItem activeTweetItem;
	private FoxConfirmDialog dialogCancelDownload;
	private MediaDownloadManager mediaDownloadManager;
	private ContactItem host;

	public String getSuid() {
		return suid;
	}
	public BitmapManager getBitmapManager() {
		return bitmapManager;
	}
	public ImageSpanUtils getImageSpanUtils() {
		return imageSpanUtils;
	}
	public HttpUtils getHttpUtils() {
		return httpUtils;
	}

	/**
	 * Number of the last page loaded; a refresh with items resets it to 1, and load more advances
	 * it.
	 */
	private int page = 1;
	private String firstPage = "1";
	/**
	 * Background version string, cached in preferences under "center_room_update" + suid; the
	 * background is reloaded only when the server's value differs from the cached one.
	 */
	private String dateLine="1";
	/**
	 * Bytes saved so far and total size of currFile; the download listeners set them and
	 * flushDownloadRate reads them.
	 */
	private long currFileLength = 0;
	private long currFileTotalLength = 0;
	/**
	 * The download listeners post their results here, and handleMessage calls back into this
	 * activity.
	 */
	private Handler tweetHandler = new MHander(this);

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_room);

		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		contactService = new ContactApiImpl();

        // The user id and role both come from the intent; the id keys every request and the cached
        // dateLine.
        suid = getIntent().getStringExtra("key_user_center_id");
		role = getIntent().getStringExtra("key_role");
		name = getIntent().getStringExtra(SignatureActivity.NAME);
        // Without a user id nothing can be loaded, so the activity finishes before any view,
        // listener or task is set up.
        if(StringUtils.isEmpty(suid)){
        	finish();
        	return;
        }
        preferenceUtils = SharedPreferenceUtils.getInstances("account_settings", this);
		// Cached dateLine for this user, with "1" when nothing is stored yet.
		dateLine=preferenceUtils.getString("center_room_update"+suid, "1");
        mediaDownloadManager = MediaDownloadManager.getInstance();

		initOperationsDialog();
        appContext = AppContext.getInstance();
        bitmapManager = appContext.getBitmapManager();
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        // The settings icon appears only in one's own space, and only when the host is a student
        // or has type 4.
        if(suid.equals(appContext.getHost().getId())){
        	if(appContext.getHost().isStudent() || appContext.getHost().getType()==4){
        		RotateImageView settingView = headerView.getRivPlus();
        	    settingView.setImageResource(R.drawable.person_setting);
        	    settingView.setVisibility(View.VISIBLE);
        	    settingView.setOnClickListener(settingClickListener);
        	}
        }

        headerView.getOperateTextView().setText(R.string.addnewfriends);
		headerView.getOperateTextView().setOnClickListener(addFriendOnClickListener);
        headerView.setTitle(R.string.user_center_header_title);
        mListView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				// Loads the next page; createTask increments page before sending the request.
				createTask(ACTION_LOAD_MORE);
			}
		});
        mListView.setOnTaskListener(new FleafUserList.OnRefreshListener() {
			@Override
			public void refreshingData() {
				// Once the server has refused the feed, pull-to-refresh only ends the refresh and
				// sends no request.
				if(feedError==false){
					createTask(ACTION_REFRESH);
				}else{
					mListView.refreshComplete();
				}
			}
		});
		mListView.getVgView().setOnClickListener(bgViewClickListener);
        mListView.loadUserFace(bitmapManager, httpUtils, suid,role);
        mListView.loadBgView(bitmapManager,httpUtils,suid,false);
        mListView.setName(name);
        // First request for page 1; its result is handled by mRefreshListener.
        createTask(ACTION_REFRESH);
		imageSpanUtils = new ImageSpanUtils();
		initOperationsDialog();
		initOperationsDialog();
		// The cancel button asks for confirmation, naming the file; the dialog's positive button
		// calls cancelFileDownload.
		tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
				dialogCancelDownload.show();
			}
		});

        mAdapter = new UserLiveAdapter(this);
		mAdapter.setOnTweetActionListener(this);
		mAdapter.setList(mList);
		mListView.setAdapter(mAdapter);

		// Tapping the avatar opens the signature screen for this user and closes this one.
		mListView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIhelper.toSinature(UserCenterRoom.this, suid, null, mListView.getName());
				finish();
            }
        });

	}


    /**
     * Clears the row's voting flag, appends a comma to selectedVoteIds and shows the server
     * message. A negative index skips all of this.
     */
    private void onVoteFail(String errorMsg) {
		if(operateTweetItemIndex >= 0 ){
			mList.get(operateTweetItemIndex).setVoting(false);
			mAdapter.setList(mList);
			selectedVoteIds+=",";
			FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Stores the returned vote on the row, refreshes the list and clears selectedVoteIds; a
	 * negative index skips everything.
	 */
	private void onVoteSuccess(Vote vote) {
		if(operateTweetItemIndex >= 0){
			mList.get(operateTweetItemIndex).setVoting(false);
			mList.get(operateTweetItemIndex).setVote(vote);
			mAdapter.notifyDataSetChanged();
			selectedVoteIds=null;
		}
	}
    /**
     * Runs from MHander once the voice file is on disk. It marks the item PLAYING and creates a
     * fresh player whose completion calls stopAudio. The play count rises only when
     * PhoneUtils.playAudio returns normally. Each of the four caught exceptions stops playback and
     * reports broken audio.
     */
    private void playAudio() {
    	activeTweetItem.setVoiceState(MediaState.PLAYING);
        mAdapter.notifyDataSetChanged();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopAudio();
			}
		});

		try {
			PhoneUtils.playAudio(mediaPlayer, activeTweetItem.getVoice().getUri());
			activeTweetItem.setVoicePlayCount(activeTweetItem.getVoicePlayCount()+1);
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
	 * Multiplies before dividing to keep integer precision: 524288 of 2097152 bytes gives 52428800
	 * / 2097152 = 25. A total of 0 leaves the bar at 0 instead of dividing by zero.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if(currFileTotalLength > 0){
			progress = (int) ((currFileLength * 100) / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}
	/**
	 * Wraps the text in a message with code VIEW_STATE_TWEETS_ERROR and posts it to tweetHandler.
	 */
	private void sendErrorMessage(String message) {
		Message msg = new Message();
		msg.what = VIEW_STATE_TWEETS_ERROR;
		msg.obj = message;
		tweetHandler.sendMessage(msg);
	}

	/**
	 * Builds the cancel-download dialog: the positive button cancels and cleans up, and the
	 * negative button only hides the dialog.
	 */
	private void initOperationsDialog() {
		dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title, R.string.file_download_cancel_content);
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
				}).setPositiveButtonText(R.string.file_download_cancel_yes)
				.setNegativeButtonText(R.string.file_download_cancel_no);
	}
	/**
	 * Stops the download and deletes both the target file and its ".tmp" sibling. It then resets
	 * the counters so the next download's progress starts from zero.
	 */
	private void cancelFileDownload() {
		mediaDownloadManager.cancelDownload(0);
		if(currFile != null){
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
    	hideDownloadView();
    	dialogCancelDownload.hide();
    	currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
	}
	/**
	 * Resets the rate text to zero bytes of zero before hiding, so the next download does not
	 * briefly show old numbers.
	 */
	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
        vFileDownload.setVisibility(View.GONE);
	}
	/**
	 * Both branches get a task from TaskFactory and pass the user id, a page number and LIMIT as
	 * strings; only the page number and the listener differ.
	 */
	private void createTask(int action) {
		switch (action) {
		case ACTION_REFRESH:
			FindUserLiveTask mTask=(FindUserLiveTask) TaskFactory.getTaskInstance(this, 3);
			mTask.setTaskListener(mRefreshListener);
			mTask.execute(new String[]{suid,firstPage,LIMIT+""});
            break;
		case ACTION_LOAD_MORE:
			FindUserLiveTask mTask1=(FindUserLiveTask) TaskFactory.getTaskInstance(this, 3);
			mTask1.setTaskListener(mLoadMoreListener);
			// page is advanced before the request and is rolled back when it fails.
			mTask1.execute(new String[]{suid,++page+"",LIMIT+""});
            break;
		}
	}

	private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenterRoom.this, SettingsPrivacyView.class);
            startActivity(intent);
        }
    };

	/**
	 * Hosts that pass OperAuthorVerify get the friend request dialog; all others are shown the
	 * join-class dialog.
	 */
	private View.OnClickListener addFriendOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (appContext.OperAuthorVerify()) {
				createConfirmDialog(v, suid);
			} else {
				UIhelper.showJoinClassDialog(UserCenterRoom.this, null);
			}
		}
	};

	private View.OnClickListener bgViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Only the owner of the space can change its background; taps by anyone else do
            // nothing.
            if(appContext.getHost().getId().equals(suid)){
				ChangeBackPopuWindow popuWindow = new ChangeBackPopuWindow(UserCenterRoom.this,v);
				popuWindow.show();
			}
		}
	};

	/**
	 * Set when the server refuses the feed; nothing resets it, so refreshes stay blocked for the
	 * life of the activity.
	 */
	private boolean feedError = false;
	private BaseTask.TaskListener<UserLive> mRefreshListener = new BaseTask.TaskListener<UserLive>() {
		@Override
		public void onSuccess(UserLive result) {
            mListView.refreshComplete();
            spaceInfo=result.getSpaceInfo();
			if(spaceInfo!=null){
				dateLine=spaceInfo.getDateline();
				// A new server dateLine forces a background reload and is written back, so
				// onResume and later refreshes see it as current.
				if(dateLine!=null && !dateLine.equals(preferenceUtils.getString("center_room_update"+suid, "1"))){
			        mListView.loadBgView(bitmapManager,httpUtils,suid,true);
					preferenceUtils.put("center_room_update"+suid, dateLine);
				}

				// The add-friend button is shown only when neither the viewed role nor the host
				// role is "parent", there is no friend status, and the app is not the notice
				// version.
				boolean isGuest = "parent".equals(role) || "parent".equals(appContext.getHostRole());
				if(!isGuest && spaceInfo.getFriendStatus()==null && !appContext.isNoticeVersion()){
					headerView.getOperateTextView().setVisibility(View.VISIBLE);
				}
			}

			mListView.initHeaderContent(spaceInfo);
			// Three outcomes. A null list with a feed error locks the page as refused. An empty
			// list shows the tips, with the no_tweet text only in another user's space. Otherwise
			// mList is replaced. The first two branches also turn load-more off.
			if(result.getList()==null && result.isFeedError()){
				feedError=true;
				emptyTips.setVisibility(View.VISIBLE);
				emptyTips.setText(R.string.visit_user_center_refused);
				mListView.disPullload();
			}else if (result.getList() == null || result.getList().size()==0) {
				emptyTips.setVisibility(View.VISIBLE);
				String roomid=appContext.getHost().getId();
				if(!suid.equals(roomid)){
					emptyTips.setText(R.string.no_tweet);
				}
				mListView.disPullload();
			} else {
				// For example, 9 items against a LIMIT of 15 means this is the last page.
				if (result.getList().size() < LIMIT) {
					mListView.disPullload();
				}

				// Only this branch clears mList and resets page, so an empty or refused response
				// keeps whatever was shown before.
				mList.clear();
				page = 1;
				for(UserLiveDTO dto:result.getList()){
					TweetItem tweetItem = dto.toTweetItem();
					// The owner name is set only when the server sent space info.
					if(spaceInfo != null){
						tweetItem.setOwenerName(spaceInfo.getName());
					}
					tweetItem.setViewCount(dto.getViewCount());
					tweetItem.setContent(dto.getContent());
					mList.add(tweetItem);
				}
				mAdapter.setList(mList);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
            mListView.refreshComplete();
			// With nothing on screen, load-more is turned off; items already shown stay, and a
			// warning with the cause's message is shown.
			if(mList.size()==0){
				mListView.disPullload();
			}
			FoxToast.showWarning(UserCenterRoom.this, exception.getCause().getMessage(), 1000);
		}
	};


	private BaseTask.TaskListener<UserLive> mLoadMoreListener = new BaseTask.TaskListener<UserLive>() {

		@Override
		public void onSuccess(UserLive result) {
            mListView.loadMoreComplete();
            // An empty page turns load-more off. Otherwise items that mList.contains already
            // reports are skipped, and a short page also ends load-more.
            if (result.getList() == null || result.getList().size()==0) {
                mListView.disPullload();
            } else {
				for(UserLiveDTO dto:result.getList()){
					TweetItem tweetItem = dto.toTweetItem();
					if(spaceInfo != null){
						tweetItem.setOwenerName(spaceInfo.getName());
					}
					tweetItem.setViewCount(dto.getViewCount());
					if(!mList.contains(tweetItem)){
						mList.add(tweetItem);
					}
				}
                if (result.getList().size() < LIMIT) {
                    mListView.disPullload();
                }
                mAdapter.setList(mList);
            }
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			page--;
			mListView.setLoadFailed();
			FoxToast.showWarning(UserCenterRoom.this, exception.getCause().getMessage(), 1000);
		}
	};

	public HeaderView getHeaderView() {
		return headerView;
	}
    @Override
    public void onTweetClicked(TweetItem tweetItem,int pos) {
        // A playing voice is stopped before the tweet is opened.
        if(tweetItem.getVoiceState() == MediaState.PLAYING){
			stopAudio();
		}
        operateTweetItemIndex = pos;
	    // The item gets a FoxBitmap whose id is suid and is handed to TweetCommentView through
	    // appContext. Request code 1 is matched in onActivityResult.
	    FoxBitmap fb = new FoxBitmap();
	    fb.setId(suid);
	    tweetItem.setPhoto(fb);
        appContext.setTempTweetItem(tweetItem);
        Intent intent = new Intent(this, TweetCommentView.class);
        intent.putExtra("key_view_type", ViewType.USER_CENTER.toString());
        startActivityForResult(intent, 1);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// The bounds check guards against the list having shrunk or been replaced since
				// the tweet was opened.
				if (operateTweetItemIndex >= 0
						&& operateTweetItemIndex < mList.size()) {
		            // A RESULT_OK from the tweet screen removes that row from the list.
		            if(mList.remove(operateTweetItemIndex) !=null){
		            	mAdapter.setList(mList);
		            }
				}
			}
		}
	}

	@Override
	public void onStartPlayButtonClicked(TweetItem tweetItem,int pos) {
		// Marks the tapped item PREPARING. stopAudio then resets the previously active item and
		// releases its player before the new item becomes active.
		tweetItem.setVoiceState(MediaState.PREPARING);
		mAdapter.notifyDataSetChanged();
		stopAudio();

		activeTweetItem = tweetItem;
		// The voice URL is built from the host and the id held in obj. Clearing the file listeners
		// keeps the audio download from touching the attachment progress counters.
		tweetItem.getVoice().setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) tweetItem.getVoice().obj));
		mediaDownloadManager.setOnFileDownloadListener(null)
			.setOnFileSaveListener(null);
		mediaDownloadManager.download(tweetItem.getVoice());
	}

	private void continuToPlayAudio() {
		// Resumes the existing player; does nothing when none exists.
		if(mediaPlayer != null){
			mediaPlayer.start();
		}
	}

	/**
	 * Always resets the active item's state, but refreshes the list only when a player existed and
	 * was released.
	 */
	private void stopAudio() {
		if(activeTweetItem != null){
			activeTweetItem.setVoiceState(MediaState.READY);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onPauseButtonClicked(TweetItem tweetItem,int pos) {
		// Pausing releases the player through stopAudio instead of pausing it.
		activeTweetItem =tweetItem;
		stopAudio();
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPlayButtonClicked(TweetItem tweetItem,int pos) {
		tweetItem.setVoiceState(MediaState.PLAYING);
		continuToPlayAudio();
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onLinkButtonClicked(Attachment link) {
		UIhelper.goToWebView(this, link.getUrl(), link.getText());
	}
	@Override
	public void onFileButtonClicked(Attachment file) {
		// Builds the media object from the attachment: its name, the local save path and a URL
		// from the host and the id in obj.
		currFile = file.toFoxMedia();
		currFile.setFileName(file.getText());
		currFile.setFilePath(Constants.buildFilePath());
		currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));

		showDownloadView(file.getType(), file.getText());

		// The first listener records the total size. The second adds each saved chunk to
		// currFileLength and posts VIEW_STATE_FILE_FLUSH_RATE, so the progress views are updated
		// by MHander rather than by the listener.
		mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {

			@Override
			public void onFileDownloading(long totalLength) {
				currFileTotalLength = totalLength;
			}
		}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {

			@Override
			public void onFileSaving(long savingLength) {
				currFileLength = currFileLength + savingLength;
				tweetHandler.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
			}
		});
		mediaDownloadManager.download(currFile);
	}
	@Override
	public void onVoteButtonClicked(final String currentVoteId,String selectedVoteId,TweetItem item, int pos) {
		// Position and ids are stored before validation, so the result callbacks can find the row.
		operateTweetItemIndex = pos;
		selectedVoteIds = selectedVoteId;
		// A missing vote id or an empty selection clears the row's voting flag, warns the user and
		// sends nothing.
		if(StringUtils.isEmpty(currentVoteId)||StringUtils.isEmpty(selectedVoteIds)){
			if(pos>=0){
				item.setVoting(false);
				mAdapter.notifyDataSetChanged();
			}
			FoxToast.showWarning(this, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
			return;
		}
		BaseTask<Void, Vote> mTask = new BaseTask<Void, Vote>() {
			@Override
			protected Vote doInBackground(Void... params) {
				Vote data = null;
				try {
					// For example, "3,5," is sent as "3,5".
					if(selectedVoteIds.endsWith(",")){
						selectedVoteIds = selectedVoteIds.substring(0, selectedVoteIds.length() - 1);
					}
					data = tweetService.vote(appContext.getHost().getId(),
							currentVoteId, selectedVoteIds, UserCenterRoom.this);
				} catch (Exception e) {
					// Failures are wrapped in HttpConnectException and published; data stays null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Vote>() {

			@Override
			public void onSuccess(Vote result) {
				// A null result, such as one left after a failure, is ignored here.
				if(result != null){
					onVoteSuccess(result);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				onVoteFail(exception.getMessage());
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		// Every resume refreshes the cached host and registers the download listener with the
		// manager again.
		super.onResume();
		host=appContext.getHost();
		if(suid.equals(host.getId())){

		}

		// In one's own space, a dateLine that differs from the cached value reloads the
		// background, passing false rather than true as the refresh listener does.
		if(appContext.getHost().getId().equals(suid))
			if(dateLine != null && !dateLine.equals(preferenceUtils.getString("center_room_update" + suid, "1"))){
				mListView.loadBgView(bitmapManager,httpUtils,suid,false);
			}
		mediaDownloadManager.setOnMediaDownloadListener(listener);
	}
	private ContactApi contactService;
	/**
	 * createConfirmDialog shows loadingWindow before calling this, and both callbacks dismiss it.
	 */
	private void postAddfriend(String uid, String refInfo) {
		BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = contactService.postFriendApply(uid, refInfo);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				loadingWindow.dismiss();
				// On success the add-friend button is hidden. On failure the server message is
				// shown, or a generic one when there is none.
				if (result != null&&result.isSuccess()) {
					headerView.getOperateTextView().setVisibility(View.INVISIBLE);
					FoxToast.showToast(UserCenterRoom.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}else{
					if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showException(UserCenterRoom.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(UserCenterRoom.this.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				loadingWindow.dismiss();
				FoxToast.showException(UserCenterRoom.this.getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private LoadingWindow loadingWindow;
	/**
	 * The trimmed text in the dialog's edit box is sent as the request's reference info.
	 * loadingWindow is anchored to the tapped view.
	 */
	private void createConfirmDialog(final View v, final String friendUid) {
		final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(this, R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		final EditText et = dialogConfirm.setEditTextVisbile();
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirm.hide();
				loadingWindow = new LoadingWindow(UserCenterRoom.this, v);
				loadingWindow.show();
				postAddfriend(friendUid, et.getText().toString().trim());
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirm.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).
				setNegativeButtonText(R.string.sys_delete_cancel);
		dialogConfirm.show();
	}
    /**
     * A finished download is sent to MHander with a code chosen by type: FoxAudio gets the voice
     * code and anything else the file code. A file that already exists skips the download, hides
     * the download box, and is played or opened directly.
     */
    private MediaDownloadManager.OnMediaDownloadListener listener = new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {

        @Override
        public void onMediaDownloaded(FoxMedia foxMedia) {
			Message msg = new Message();
			if(foxMedia instanceof FoxAudio){
				msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
			}else{
				msg.what = VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
			}
			msg.obj = foxMedia;
			tweetHandler.sendMessage(msg);
        }

        @Override
        public void onMediaAlreadyExist(FoxMedia foxMedia) {
            hideDownloadView();
    		if(foxMedia instanceof FoxAudio){
    			Message msg = new Message();
    			msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
    			msg.obj = foxMedia;
    			tweetHandler.sendMessage(msg);
    		}else{
                try {
                    FileUtils.openFile(foxMedia.getUri(), UserCenterRoom.this);
                } catch (FileNotFoundException e) {
                    FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
                } catch (ActivityNotFoundException e) {
                    FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
                }
    		}
        }
    };

	/**
	 * Holds the activity only through a WeakReference; a message that arrives after the activity
	 * has been collected is dropped.
	 */
	private static class MHander extends Handler {

		private WeakReference<UserCenterRoom> weakRef;

		public MHander(UserCenterRoom context) {
			weakRef = new WeakReference<UserCenterRoom>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakRef.get() != null) {
				UserCenterRoom context = weakRef.get();
				switch (msg.what) {
				case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
					FoxAudio audio = (FoxAudio) msg.obj;
					// The URL comparison keeps a late download of an earlier voice from playing
					// after the user has started another one.
					if(audio != null && context.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())){
						context.playAudio();
					}
					break;
				case VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
					FoxMedia file = (FoxMedia) msg.obj;
					context.onFileDownloadSuccess(file);
					break;
				case VIEW_STATE_FILE_FLUSH_RATE:
					context.flushDownloadRate();
					break;
				}
			}
		}
	}

	/**
	 * Five attachment types get their own icon, and ZIP uses the rar icon. Any other type keeps
	 * whatever icon the view had before.
	 */
	private void showDownloadView(Attachment.Type type, String fileName) {
		vFileDownload.setVisibility(View.VISIBLE);
		if(type == Attachment.Type.DOC){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		}else if(type == Attachment.Type.PPT){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		}else if(type == Attachment.Type.XLS){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		}else if(type == Attachment.Type.TXT){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if(type == Attachment.Type.ZIP){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the download box is visible, every key opens the cancel dialog and is consumed by
		// returning true. Otherwise the default handling decides.
		boolean isTaken = true;
		if(vFileDownload.getVisibility() == View.VISIBLE){
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
		}else{
			isTaken = super.onKeyDown(keyCode, event);
		}
		return isTaken;
	}

	/**
	 * Announces and opens the saved file, reporting a missing file or no app that can open it.
	 * Then it clears currFile and both counters and hides the download box.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);

        try {
            FileUtils.openFile(file.getUri(), UserCenterRoom.this);
        } catch (FileNotFoundException e) {
            FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
        }

		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}

}
