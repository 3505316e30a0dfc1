/*
 * Shows one user's personal space: a header with avatar, background and name above a paged list of
 * that user's posts, with actions on each post. Pages are fetched through FindUserLiveTask via
 * createTask. The refresh listener replaces mList and the load-more listener appends to it, and
 * both hand the list to UserLiveAdapter, which calls back into this activity for row actions.
 * Voting, friend requests and media downloads report back by posting Message codes to
 * tweetHandler, which updates views on the main thread. The fields activeTweetItem,
 * operateTweetItemIndex, selectedVoteIds and currFile record which post, vote or file an in-flight
 * operation belongs to.
 */
package cn.com.belterix.clover.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.UserLiveAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindUserLiveTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.tweet.entity.SpaceInfoDTO;
import cn.com.belterix.clover.entity.UserLive;
import cn.com.belterix.clover.entity.UserLiveDTO;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.tweet.SettingService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.ChangeBackPopuWindow;
import cn.com.belterix.clover.widget.FleafUserList;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the adapter's action listener, so every button in a post row (play, pause,
 * vote, link, file, open) lands in one of the on...Clicked methods below.
 */
public class UserCenterRoom extends FoxIocActivity implements UserLiveAdapter.OnTweetActionListener {

    /**
     * Page size sent with every fetch. A returned page shorter than this is taken as the last one
     * and turns off pull-to-load.
     */
    private static final int LIMIT = 15;
    /**
     * Action codes understood only by createTask. They are separate from the handler codes below,
     * even where the numbers coincide.
     */
    private static final int ACTION_REFRESH = 0;
    private static final int ACTION_LOAD_MORE = 1;
    /**
     * Message codes for tweetHandler. MHander dispatches on msg.what alone, so these values must
     * stay distinct from one another.
     */
    public static final int VIEW_STATE_VOTE_FAIL = 0;
    public static final int VIEW_STATE_VOTE_SUCCESS = 1;
    private static final int VIEW_APPLE_ADD_SUCCESS = 2;
    private static final int VIEW_APPLE_ADD_FAIL = 3;
    private static final int VIEW_APPLE_ADD_EXPCETION = 4;
    public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
    /**
     * Used by sendErrorMessage; the handler shows msg.obj as an exception toast.
     */
    public static final int VIEW_STATE_TWEETS_ERROR = -1;
    public static final int VIEW_STATE_PRAISE_SUCCESS = 20;
    public static final int VIEW_STATE_DELETE_SUCCESS = 21;
    
    public static final int VIEW_STATE_SHOW_PICTURES_IN_TWEET = 31;
    
    public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
    public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;
    
    @ViewInject(id = R.id.list_view)
    private FleafUserList mListView;
    private UserLiveAdapter mAdapter;
    private List<TweetItem> mList = new ArrayList<TweetItem>();
    /**
     * Number of the last page requested. createTask increments it before each load-more request,
     * the load-more failure path decrements it again, and a successful refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Refresh always asks for page "1".
     */
    private String firstPage = 1 + "";
    /**
     * Last known background update stamp for this space, kept as a string. It is compared with the
     * value stored under "center_room_update" + suid to decide whether the background image must
     * be reloaded.
     */
    private String dateLine = 1 + "";
    @ViewInject(id = R.id.empty_tips)
    private TextView emptyTips;
    /**
     * Id of the space owner, read from the launching intent. Every fetch and the own-space checks
     * use it.
     */
    private String suid;
    private String role;
    private String name;
    private SpaceInfoDTO spaceInfo;
    private ContactItem host;
    private BitmapManager bitmapManager;
    @Inject
    private TweetService tweetService;
    @Inject
    private SettingService settingService;
    private SharedPreferenceUtils preferenceUtils;

    private MediaDownloadManager mediaDownloadManager;
    private MediaPlayer mediaPlayer;
    /**
     * Post whose voice clip is being prepared or played. A finished audio download is played only
     * if its URL matches this item's voice URL.
     */
    private TweetItem activeTweetItem;
    @Inject
    private HttpUtils httpUtils;
    /**
     * Comma-separated vote choices handed over by the adapter. It is read on a worker thread by
     * Voter and set to null after a successful vote.
     */
    private String selectedVoteIds;
    /**
     * Adapter position of the post last voted on or opened. onActivityResult removes the entry at
     * this index, and the vote handlers update it.
     */
    private int operateTweetItemIndex;
    private ImageSpanUtils imageSpanUtils;
    
    @ViewInject(id=R.anim.circle)
    private Animation animCircle;
    @ViewInject(id=R.id.loading)
    private ImageView ivLoading;
    @ViewInject(id=R.id.loading_box)
    private View vLoading;
    @ViewInject(id=R.id.download_box)
    private View vFileDownload;
    @ViewInject(id=R.id.widget_attachment_download_title)
    private TextView tvFileDownloadTitle;
    @ViewInject(id=R.id.widget_attachment_download_rate)
    private TextView tvFileDownloadRate;
    @ViewInject(id=R.id.widget_attachment_download_pb)
    private ProgressBar pbFileDownload;
    @ViewInject(id=R.id.widget_attachment_download_cancel)
    private ImageView tvFileDownloadCancel;
    @ViewInject(id=R.id.widget_attachment_download_icon)
    private ImageView ivFileDownloadIcon;
    /**
     * File shown in the download panel. It is set by onFileButtonClicked and set back to null
     * after success or cancel.
     */
    private FoxMedia currFile;
    /**
     * Bytes saved so far. Each save callback adds its chunk length here, so the field must be
     * zeroed between downloads.
     */
    private long currFileLength = 0;
    private long currFileTotalLength = 0;
    private FoxConfirmDialog dialogCancelDownload;


	/**
	 * The handler is created during field initialisation on the main thread, so its messages are
	 * handled on the UI thread. MHander holds the activity only weakly.
	 */
	private Handler tweetHandler = new MHander(this);
	
    private HeaderView headerView;
    private AppContext appContext;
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

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.user_center_room);
        suid = getIntent().getStringExtra("key_user_center_id");
        role = getIntent().getStringExtra("key_role");
        name = getIntent().getStringExtra(SignatureActivity.NAME);
        // Without an owner id there is nothing to fetch, so the activity closes before any view or
        // listener is set up.
        if(StringUtils.isEmpty(suid)){
            finish();
            return;
        }
        preferenceUtils = SharedPreferenceUtils.getInstances("account_settings", this);
        // Restores the stored background stamp for this owner, defaulting to "1". Both the refresh
        // listener and onResume compare against it.
        dateLine = preferenceUtils.getString("center_room_update" + suid, (1 + ""));

        mediaDownloadManager = MediaDownloadManager.getInstance(this);

        initOperationsDialog();

        appContext = AppContext.getInstance();

        bitmapManager = appContext.getBitmapManager();

        headerView = new HeaderView(this);
        headerView.onCreate(arg0);

        // The privacy-settings icon is shown only in the host's own space, and only for the host
        // kinds tested here.
        if(suid.equals(appContext.getHost().getId()) && (appContext.getHost().isStudent() || appContext.getHost().getType() == 4)){
            headerView.getRivSetting().setVisibility(View.VISIBLE);
            headerView.getRivSetting().setOnClickListener(settingClickListener);
        }

        // The add-friend button is wired here, but the refresh listener decides whether to make it
        // visible.
        headerView.getOperateTextView().setText(R.string.addnewfriends);
        headerView.getOperateTextView().setOnClickListener(addFriendOnClickListener);

        headerView.setTitle(R.string.user_center_header_title);

        mListView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                createTask(ACTION_LOAD_MORE);
            }
        });
        // Pull-to-refresh is skipped once the server has refused access (feedError); the spinner
        // is just closed.
        mListView.setOnTaskListener(new FleafUserList.OnRefreshListener() {
            @Override
            public void refreshingData() {
                if(!feedError)
                    createTask(ACTION_REFRESH);
                else
                    mListView.refreshComplete();
            }
        });
        // Tapping the header background opens the change-background popup, but only for the owner
        // (see bgViewClickListener).
        mListView.getVgView().setOnClickListener(bgViewClickListener);
        mListView.loadUserFace(bitmapManager, httpUtils, suid, role);
        mListView.loadBgView(bitmapManager, httpUtils, suid, false);
        mListView.setName(name);
        // First page load; results arrive in mRefreshListener.
        createTask(ACTION_REFRESH);

        imageSpanUtils = new ImageSpanUtils();

        dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title,
                R.string.file_download_cancel_content);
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

        dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title,
                R.string.file_download_cancel_content);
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
        // Opening the cancel dialog reads currFile's name. The button sits inside the download
        // panel, which is visible only while a file download is in progress.
        tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
                dialogCancelDownload.show();
            }
        });
        // The adapter is given the same mList instance the listeners modify, so later setList
        // calls pass the current contents.
        mAdapter = new UserLiveAdapter(this);
        mAdapter.setOnTweetActionListener(this);
        mAdapter.setList(mList);
        mListView.setAdapter(mAdapter);
        // The avatar opens the owner's signature page and closes this space.
        mListView.getAvatarImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIhelper.toSinature(UserCenterRoom.this,suid,null,mListView.getName());
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread after a failed vote. It clears the row's voting flag and shows the
     * server message. The comma appended to the selection is the one Voter strips before sending.
     */
    private void onVoteFail(String msg) {
        if(operateTweetItemIndex >= 0){
            mList.get(operateTweetItemIndex).setVoting(false);
            mAdapter.setList(mList);
            selectedVoteIds += ",";
            FoxToast.showWarning(this, msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stores the Vote returned by the server on the voted post, so the row shows the new result,
     * and clears the pending selection.
     */
    private void onVoteSuccess(Vote v) {
        if(operateTweetItemIndex >= 0){
            mList.get(operateTweetItemIndex).setVoting(false);
            mList.get(operateTweetItemIndex).setVote(v);
            mAdapter.notifyDataSetChanged();
            selectedVoteIds = null;
        }
    }

    /**
     * Marks the active post as PLAYING before preparation so the row updates at once. A new
     * MediaPlayer is made for each clip, and its completion calls stopAudio, which releases it.
     * Every listed failure from PhoneUtils.playAudio resets the state and posts a "broken audio"
     * message. The play count grows only when playback starts without an exception.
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
     * Updates the size text and the progress bar. The percentage is computed in long arithmetic
     * before the cast: for example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25. While
     * the total is still 0 the bar stays at 0, which avoids a division by zero.
     */
    private void flushDownloadRate(){
        String strTotal = FileUtils.formatFileSize(currFileTotalLength);
        String strCurr = FileUtils.formatFileSize(currFileLength);
        tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
        int progress = 0;
        if(currFileTotalLength > 0){
            progress = (int) (currFileLength * 100 / currFileTotalLength);
        }
        pbFileDownload.setProgress(progress);
    }

    /**
     * Dispatches worker results on the UI thread. Messages that arrive after the activity has been
     * garbage-collected are ignored.
     */
    private static class MHander extends Handler {
    	private WeakReference<UserCenterRoom> weakRef;
		
		public MHander(UserCenterRoom context){
			this.weakRef = new WeakReference<UserCenterRoom>(context);
		}
		
		@Override          
        public void handleMessage(Message msg) {          
			if(weakRef.get() !=null) {
				UserCenterRoom context = weakRef.get();
				// The loading popup from a friend request is dismissed on any message, not only on
				// the friend-request codes.
				if(context.loadingWindow!=null) {
					context.loadingWindow.dismiss();
				}
				switch (msg.what) {    
	            case VIEW_STATE_VOTE_FAIL:  
	                String errorMsg = (String)msg.obj;
	                context.onVoteFail(errorMsg);   
	                break;    
	            case VIEW_STATE_VOTE_SUCCESS:   
	                Vote vote =(Vote)msg.obj;
	                context.onVoteSuccess(vote);
	                break;  
	            case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
	                FoxAudio audio = (FoxAudio) msg.obj;
	                // A clip that finishes downloading after the user has started another post's
	                // clip has a different URL and is not played.
	                if(audio != null && context.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())){
	                    context.playAudio();
	                }
	                break;
	            case VIEW_STATE_TWEETS_ERROR:
	                String errorMsgTweets = (String)msg.obj;
	                FoxToast.showException(context, errorMsgTweets, Toast.LENGTH_SHORT);
	                break;
	            case VIEW_STATE_FILE_DOWNLOAD_SUCCESS: {
	                FoxMedia file = (FoxMedia) msg.obj;
	                context.onFileDownloadSuccess(file);
	                break;
	            }
	            case VIEW_STATE_FILE_FLUSH_RATE:
	                context.flushDownloadRate();
	                break;
	            // After a friend request is accepted, the add-friend button is hidden and the
	            // server's message is shown.
	            case VIEW_APPLE_ADD_SUCCESS: {
	            	context.headerView.getOperateTextView().setVisibility(View.INVISIBLE);
	            	FoxToast.showToast(context, (String) msg.obj, Toast.LENGTH_SHORT);
	                break;
	            }
	            case VIEW_APPLE_ADD_FAIL:
	            	FoxToast.showToast(context, context.getResources().getString(R.string.fail_msg), Toast.LENGTH_SHORT);
	                break;
	            case VIEW_APPLE_ADD_EXPCETION: {
	            	FoxToast.showWarning(context, context.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
	            	break;
	            }
	            default:    
	            }   
			}
        }  
    }
	
    /**
     * Posts the error through the handler instead of toasting directly, so it can be called from
     * any thread.
     */
    private void sendErrorMessage(String msg) {
        Message m = new Message();
        m.what = VIEW_STATE_TWEETS_ERROR;
        m.obj = msg;
        tweetHandler.sendMessage(m);
    }

    /**
     * Handles a page-1 fetch. It updates the header and background, and if items arrived it
     * replaces the whole list.
     */
    private BaseTask.TaskListener<UserLive> mRefreshListener = new BaseTask.TaskListener<UserLive>() {
        @Override
        public void onSucess(UserLive data) {
            mListView.refreshComplete();
            spaceInfo = data.getSpaceInfo();
            if(spaceInfo != null ) {
                dateLine = spaceInfo.getDateline();
                // The background is reloaded with the last argument set to true only when the
                // server's dateline differs from the stored one. Storing the new value means later
                // visits skip the reload until the dateline changes again.
                if ( dateLine != null && !dateLine.equals(preferenceUtils.getString("center_room_update" + suid, "1")) ) {
                    mListView.loadBgView(bitmapManager, httpUtils, suid, true);
                    preferenceUtils.put("center_room_update" + suid, dateLine);
                }
                // Add-friend is offered only when neither the viewed role nor the host role is
                // "parent", the space info has no friend status, and the app is not the notice
                // version.
                if(!("parent".equals(role) || "parent".equals(appContext.getHostRole()))  && spaceInfo.getFriendStatus() == null && !appContext.isNoticeVersion()){
                    headerView.getOperateTextView().setVisibility(View.VISIBLE);
                }
            }
            mListView.initHeaderContent(spaceInfo);
            // A null list together with the feed-error flag means the server refused access. In
            // that case the refused message is shown, and feedError is set, which blocks all later
            // pull-to-refresh.
            if(data.getList() == null && data.isFeedError()){
                feedError = true;
                emptyTips.setVisibility(View.VISIBLE);
                emptyTips.setText(R.string.visit_user_center_refused);
                mListView.disPullload();
                return;
            }
            // When a refresh returns no items, the earlier items stay in mList, because clearing
            // happens only further down.
            if (data.getList() == null || data.getList().size() == 0) {
                emptyTips.setVisibility(View.VISIBLE);
                mListView.disPullload();
                return;
            }
            // Example: 9 items arrive, which is fewer than LIMIT (15), so this is the last page
            // and load-more is turned off.
            if(data.getList().size() < LIMIT)
                mListView.disPullload();
            mList.clear();
            // Resets paging so the next load-more asks for page 2.
            page = 1;
            for (UserLiveDTO dto : data.getList()) {
                TweetItem item = dto.toTweetItem();
                // The owner name is set only when the server sent space info.
                if (spaceInfo != null)
                    item.setOwenerName(spaceInfo.getName());
                item.setViewCount(dto.getViewCount());
                mList.add(item);
            }
            mAdapter.setList(mList);
        }

        // Load-more is turned off only when nothing has loaded yet, so an existing list keeps its
        // load-more footer.
        @Override
        public void onFailed(AlbumConnectException ex) {
            mListView.refreshComplete();
            if(mList.size() == 0)
                mListView.disPullload();
            FoxToast.showWarning(UserCenterRoom.this, ex.getCause().getMessage(), 1000);
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserCenterRoom.this, SettingsPrivacyView.class);
            startActivity(intent);
        }
    };

    /**
     * Hosts that pass OperAuthorVerify get the friend-request dialog; all other hosts are offered
     * to join a class instead.
     */
    private View.OnClickListener addFriendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(appContext.OperAuthorVerify()){
            	createConfirmDialog(v, suid);
        	} else {
        		UIhelper.showJoinClassDialog(UserCenterRoom.this, null);
        	}
        }
    };

    /**
     * Created by the friend-request dialog and dismissed by MHander on the next handled message.
     */
    private LoadingWindow loadingWindow;
    /**
     * Sends a friend request on the app executor. It posts the script text, the host id and the
     * friend id to the ".../friend/{fuid}/apply" service and parses the JSON reply into
     * ApplyResult. A successful result posts ADD_SUCCESS with the server message. A null or
     * unsuccessful result posts ADD_FAIL. An HTTP error or malformed JSON posts ADD_EXPCETION.
     * Each of these outcomes also dismisses the loading window.
     */
    private class PostAddfriend implements Runnable {

        String friendUid;
        String script;

        private PostAddfriend(String fuid, String script) {
            this.friendUid = fuid;
            this.script = script;
        }

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("script", script);
            params.put("uid", appContext.getHost().getId());
            params.put("fuid", friendUid);
            try {
                String url = httpUtils.formatUrl(httpUtils.getHost() + "services/lexin/" + appContext.getHost().getId() + "/friend/" + friendUid+"/apply",null);
                String data = httpUtils.httpPostForString(UserCenterRoom.this, url, params, null);
                Gson gson = new Gson();
                AddfriendsView.ApplyResult result = gson.fromJson(data, AddfriendsView.ApplyResult.class);
                if (result != null && result.isSuccess()) {
                    Message msg = new Message();
                    msg.what = VIEW_APPLE_ADD_SUCCESS;
                    msg.obj = result.getMessage();
                    tweetHandler.sendMessage(msg);
                } else {
                	tweetHandler.sendEmptyMessage(VIEW_APPLE_ADD_FAIL);	
                }
            } catch (HttpException e) {
                e.printStackTrace();
                tweetHandler.sendEmptyMessage(VIEW_APPLE_ADD_EXPCETION);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                tweetHandler.sendEmptyMessage(VIEW_APPLE_ADD_EXPCETION);
            }
        }
    }

    private void postAddfriend(String fuid, String script) {
        appContext.getExecutor().execute(new PostAddfriend(fuid, script));
    }
    
    /**
     * Shows a confirm dialog with a text field for the request message. Confirming hides the
     * dialog, shows a loading window anchored to the tapped view, and sends the trimmed text as
     * the script.
     */
    private void createConfirmDialog(final View v,final String friendUid) {
    	final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(this, 
                R.string.confirmapplyTitle, R.string.confirmapplyMessage);
    	final EditText et = dialogConfirm.setEditTextVisbile();
    	dialogConfirm.setTextViewContentMinLines(2);

    	dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
            	dialogConfirm.hide();
        		loadingWindow = new LoadingWindow(UserCenterRoom.this,v);
        		loadingWindow.show();
            	postAddfriend(friendUid,et.getText().toString().trim());
    		}
    	}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialogConfirm.hide();
    		}
    	}).setPositiveButtonText(R.string.sys_delete_now)
		  .setNegativeButtonText(R.string.sys_delete_cancel);
    	dialogConfirm.show();
    }

    /**
     * Set only by the refresh listener. No code here clears it, so it stays set for the life of
     * the activity.
     */
    private boolean feedError = false;
    /**
     * Appends a further page of posts. contains() uses the items' equals, so a post already in
     * mList is not added a second time.
     */
    private BaseTask.TaskListener<UserLive> mLoadMoreListener = new BaseTask.TaskListener<UserLive>(){

        @Override
        public void onSucess(UserLive data) {
            mListView.loadMoreComplete();
            if (data.getList() == null || data.getList().size() == 0) {
                mListView.disPullload();
                return;
            }
            for (UserLiveDTO dto : data.getList()) {
                TweetItem item = dto.toTweetItem();
                if (spaceInfo != null)
                    item.setOwenerName(spaceInfo.getName());
                item.setViewCount(dto.getViewCount());
                if(!mList.contains(item))
                    mList.add(item);
            }
            if(data.getList().size() < LIMIT)
                mListView.disPullload();
            mAdapter.setList(mList);
        }

        @Override
        public void onFailed(AlbumConnectException ex) {
            // Undoes the increment made in createTask so the next attempt asks for the same page.
            // For example, page 2 becomes 3 for the request and goes back to 2 on failure.
            page--;
            mListView.setLoadFailed();
            FoxToast.showWarning(UserCenterRoom.this, ex.getCause().getMessage(), 1000);
        }
    };

    @Override
    public String getBeanLocation() {
        return "beans.xml";
    }

    @Override
    public Class<?> getViewClass() {
        return getClass();
    }

    public HeaderView getHeaderView() {
        return headerView;
    }

    @Override
    public void onTweetClicked(TweetItem tweetItem, int pos) {
        if (tweetItem.getVoiceState() == MediaState.PLAYING) {
            this.stopAudio();
        }
        operateTweetItemIndex = pos;

        FoxBitmap fb = new FoxBitmap();
        fb.setId(suid);
        tweetItem.setPhoto(fb);
        appContext.setTempTweetItem(tweetItem);

        Intent intent = new Intent(this, TweetCommentView.class);
        intent.putExtra("key_view_type", ViewType.USER_CENTER.toString());
        startActivityForResult(intent, 1);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == 1 && operateTweetItemIndex >= 0
                && operateTweetItemIndex < mList.size() && mList.remove(operateTweetItemIndex) != null){
            mAdapter.setList(mList);
        }
    }

    @Override
    public void onStartPlayButtonClicked(final TweetItem tweetItem, int pos) {
        tweetItem.setVoiceState(MediaState.PREPARING);
        mAdapter.notifyDataSetChanged();
        stopAudio();
        this.activeTweetItem = tweetItem;
        tweetItem.getVoice().setUrl(Constants.buildAudioUrl(httpUtils.getHost(), (String) tweetItem.getVoice().obj));

        mediaDownloadManager.setOnFileDownloadListener(null).setOnFileSaveListener(null);
        mediaDownloadManager.download(tweetItem.getVoice());
    }

    /**
     * Does nothing when no player exists.
     */
    private void continuToPlayAudio() {
        // 继续播放
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Stops and releases the player and drops the reference, so the next clip builds a fresh one.
     * The adapter is refreshed here only when a player existed.
     */
    private void stopAudio() {
        // 停止播放
        if(activeTweetItem != null)
            activeTweetItem.setVoiceState(MediaState.READY);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPauseButtonClicked(TweetItem tweetItem, int pos) {
        activeTweetItem = tweetItem;
        stopAudio();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayButtonClicked(TweetItem tweetItem, int pos) {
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
        currFile = file.toFoxMedia();
        currFile.setFileName(file.getText());
        currFile.setFilePath(Constants.buildFilePath());
        currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
        showDownloadView(file.getType(), file.getText());
        mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
            @Override
            public void onFileDownloading(long totalLength) {
                currFileTotalLength = totalLength;
            }
        }).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
            @Override
            public void onFileSaving(long length) {
                currFileLength += length;
                tweetHandler.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
            }
        });
        mediaDownloadManager.download(currFile);
    }

    @Override
    public void onVoteButtonClicked(String voteId, String selected, TweetItem item, int pos) {
        operateTweetItemIndex = pos;
        selectedVoteIds = selected;
        
        if(!StringUtils.isEmpty(voteId) && !StringUtils.isEmpty(selectedVoteIds)){
            appContext.getExecutor().execute(new Voter(voteId));
        }else{
            if(pos >= 0){
                item.setVoting(false);
                mAdapter.notifyDataSetChanged();
            }
            FoxToast.showWarning(this, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
        }
    }


    /**
     * Sends the selection to tweetService.vote on a worker thread and reports VOTE_SUCCESS with
     * the returned Vote, or VOTE_FAIL with the exception message.
     */
    private class Voter implements Runnable {
        String voteId;
        private Voter(String voteId) {
            this.voteId = voteId;
        }
        @Override
        public void run() {
            // Removes one trailing comma, for example "3,5," becomes "3,5", before the ids are
            // sent.
            if(selectedVoteIds.endsWith(",")){
                selectedVoteIds = selectedVoteIds.substring(0, selectedVoteIds.length()-1);
            }
            try {
                Vote vote = tweetService.vote(appContext.getHost().getId(), voteId, selectedVoteIds ,UserCenterRoom.this);
                Message msg = new Message();
                msg.obj = vote;
                msg.what = VIEW_STATE_VOTE_SUCCESS;
                tweetHandler.sendMessage(msg);
            } catch (TweetException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = e.getMessage();
                msg.what = VIEW_STATE_VOTE_FAIL;
                tweetHandler.sendMessage(msg);
            } catch (HttpException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.obj = e.getMessage();
                msg.what = VIEW_STATE_VOTE_FAIL;
                tweetHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        host = appContext.getHost();
        //判断是否从其他人中心页点开个个人空间页面
        boolean isHost = suid.equals(host.getId()) ? true : false;
        if(appContext.getHost().getId().equals(suid)){
            if(dateLine != null && !dateLine.equals(preferenceUtils.getString("center_room_update" + suid, (1 + "")))){
                mListView.loadBgView(bitmapManager, httpUtils, suid, false);
            }
        }

        // MediaDownloadManager is a shared instance, so the listener is set again on each resume.
        // Audio results become VOICE_DOWNLOAD_SUCCESS and every other file becomes
        // FILE_DOWNLOAD_SUCCESS.
        mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
            @Override
            public void onMediaDownloaded(FoxMedia file) {
                Message msg = new Message();
                if(file instanceof FoxAudio){
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                }else{
                    msg.what = VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
                }
                msg.obj = file;
                tweetHandler.sendMessage(msg);
            }

            @Override
            public void onMediaAlreadyExist(FoxMedia file) {
                hideDownloadView();
                if(file instanceof FoxAudio){
                    Message msg = new Message();
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                    msg.obj = file;
                    tweetHandler.sendMessage(msg);
                } else {
                    try {
                        FileUtils.openFile(file.getUri(), UserCenterRoom.this);
                    } catch (FileNotFoundException e) {
                        FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
                    } catch (ActivityNotFoundException e) {
                        FoxToast.showWarning(UserCenterRoom.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Shows the download panel with an icon chosen by file type. Types not listed keep whatever
     * icon was set before. The size text starts at "0B" of "0B".
     */
    private void showDownloadView(Attachment.Type type, String title) {
        vFileDownload.setVisibility(View.VISIBLE);
        if(type == Attachment.Type.DOC){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
        } else if(type == Attachment.Type.PPT){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
        } else if(type == Attachment.Type.XLS){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
        } else if(type == Attachment.Type.TXT){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
        } else if(type == Attachment.Type.ZIP){
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
        }
        tvFileDownloadTitle.setText(title);
        tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
    }

    private void hideDownloadView() {
        tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
        vFileDownload.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(vFileDownload.getVisibility() == View.VISIBLE){
            dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
            dialogCancelDownload.show();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Announces the finished file, tries to open it, then clears the download state so the next
     * download's byte count starts from 0.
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
        currFileLength = 0;
        currFileTotalLength = 0;
        vFileDownload.setVisibility(View.GONE);
    }

    /**
     * Builds the cancel-download dialog. Confirming cancels the download, and declining only hides
     * the dialog.
     */
    private void initOperationsDialog(){
        dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title,
                R.string.file_download_cancel_content);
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
    }

    /**
     * Cancels through the manager, deletes both the final file and its ".tmp" partial file, hides
     * the panel and zeroes the counters.
     */
    private void cancelFileDownload(){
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
     * Starts a FindUserLiveTask with the owner id, the page number and LIMIT as strings. Refresh
     * always sends "1". Load-more pre-increments page, so right after a refresh the first
     * load-more sends "2".
     */
    private void createTask(int action){
        FindUserLiveTask mTask;
        switch (action){
            case ACTION_REFRESH:
                mTask = (FindUserLiveTask) TaskFactory.getTaskInstance(this, 3);
                mTask.setTaskListener(mRefreshListener);
                mTask.execute(suid, firstPage, LIMIT + "");
                break;
            case ACTION_LOAD_MORE:
                mTask = (FindUserLiveTask) TaskFactory.getTaskInstance(this, 3);
                mTask.setTaskListener(mLoadMoreListener);
                mTask.execute(suid, (++page)+"", LIMIT + "");
                break;
        }
    }

    /**
     * Only the space owner can change the background; taps from other users do nothing.
     */
    private View.OnClickListener bgViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(appContext.getHost().getId().equals(suid)){
                ChangeBackPopuWindow popuWindow = new ChangeBackPopuWindow(UserCenterRoom.this, v);
                popuWindow.show();
            }
        }
    };
}
