package cn.com.belterix.notice;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.MediaDownloadManager.OnMediaDownloadListener;
import cn.com.belterix.clover.manager.dto.TweetDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow.WindowDismissListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.R;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.clover.common.BeanFactoryProxy;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.FileUtils.OnFileDownloadListener;
import com.tools.FileUtils.OnFileSaveListener;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A notice in full: title, author and date, how many have read it, the text, pictures, voice and
 * attached files (downloaded and opened on a tap), and the receipt button when the sender asked
 * for one. It is a page of NoticeDetailView, or shown on its own with a title bar (the search).
 */
public class NoticeDetailFragment extends BaseFragment{
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 10;
	public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
	public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;
	
	//视图栏控件
    private View viewLoadFailed;
	TextView tvTitle;
	TextView tvReadCount;
	LinkTextView noticeContent;
	ImageView noticeType;
	TextView tvDate;
	TextView tvUser;
	private ImageView ivFileDownloadIcon;
	private TextView tvFileDownloadTitle;
	private TextView tvFileDownloadRate;	
	private ProgressBar pbFileDownload;	
	private ImageView tvFileDownloadCancel;	
	private View vFileDownload;	
	GoogleGallery ggPictures;
	RelativeLayout rlPictureGallery;
	LinearLayout rlVoice;
	ImageView ivVoiceLoading;
	ImageView ivVoicePlaying;
	ImageView rivVoicePlay;
	TextView tvVoiceLength;
	LinearLayout llAttachments;
	private View receptLayout;
	private Button receptButton;
	
	HttpUtils httpUtils;
    
	ViewSwitcher switcher;
	TweetItem tweetItem;
	private TweetItem activeTweetItem;
	private String id;
	private String noticeId;
	private String uid;
    private String mid;
	private FoxMedia currFile;
	private MediaPlayer mediaPlayer;
	private ImageSpanUtils imageSpanUtils;
	private MediaDownloadManager mediaDownloadManager;
	private OnMediaDownloadListener<FoxMedia> mediaDownloadListener;
	private OnFileDownloadListener fileDownloadListener;
	private OnFileSaveListener fileSaveListener;
	private BitmapManager bitmapManager;
	private AppContext appContext;
	private NoticeDeletedCallBack deletedCallBack;
	private boolean standalone;

	private NoticeDetailView activity;
	
	private void flushDownloadRate(){
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		
		int progress = 0;
		// Guards the division when the total is unknown. Example: 512 of 2048 bytes gives
		// 512*100/2048 = 25; the multiply is done in long, so large files do not overflow before
		// the divide.
		if(currFileTotalLength > 0){
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}
	
	private void onFileDownloadSuccess(FoxMedia file){
		FoxToast.showToast(getActivity(),
				getString(R.string.file_download_success, file.getFileName()),
				Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), appContext);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(appContext, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(appContext, R.string.ex_file_not_open,Toast.LENGTH_SHORT);
		}
		// Clearing both counters here is what lets the next download start its progress from zero.
		currFile = null;
		currFileLength = currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}
	
    @Override  
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
    	View layout = inflater.inflate(R.layout.item_notice_detail, null);
        viewLoadFailed = layout.findViewById(R.id.view_load_fail);
        tvTitle = (TextView) layout.findViewById(R.id.item_notice_title);
        tvReadCount = (TextView) layout.findViewById(R.id.tv_readcount);
        noticeContent = (LinkTextView) layout.findViewById(R.id.item_tweet_words);
        noticeType = (ImageView) layout.findViewById(R.id.notice_type);
        tvDate = (TextView) layout.findViewById(R.id.item_tweet_publish_date);
        tvUser = (TextView) layout.findViewById(R.id.item_tweet_username);
        ivFileDownloadIcon = (ImageView) layout.findViewById(R.id.widget_attachment_download_icon);
        tvFileDownloadTitle = (TextView) layout.findViewById(R.id.widget_attachment_download_title);
        tvFileDownloadRate = (TextView) layout.findViewById(R.id.widget_attachment_download_rate);
        pbFileDownload = (ProgressBar) layout.findViewById(R.id.widget_attachment_download_pb);
        tvFileDownloadCancel = (ImageView) layout.findViewById(R.id.widget_attachment_download_cancel);
        vFileDownload = layout.findViewById(R.id.download_box);
        ggPictures = (GoogleGallery) layout.findViewById(R.id.item_tweet_pictures);
        rlPictureGallery = (RelativeLayout) layout.findViewById(R.id.item_tweet_picture_gallery);
        rlVoice = (LinearLayout) layout.findViewById(R.id.item_tweet_voice);
        ivVoiceLoading = (ImageView) layout.findViewById(R.id.item_tweet_voice_loading);
        ivVoicePlaying = (ImageView) layout.findViewById(R.id.item_tweet_voice_playing);
        rivVoicePlay = (ImageView) layout.findViewById(R.id.item_tweet_voice_play);
        tvVoiceLength = (TextView) layout.findViewById(R.id.item_tweet_voice_length);
        llAttachments = (LinearLayout) layout.findViewById(R.id.item_tweet_attachments);
        receptLayout = layout.findViewById(R.id.recept_layout);
        receptButton = (Button) layout.findViewById(R.id.recept_button);
    	switcher = (ViewSwitcher) layout.findViewById(R.id.view_switcher);
		// Shown on its own (from the search) the page has a title bar with a way back; inside
		// NoticeDetailView that screen's own bar is used.
		View titleBar = layout.findViewById(R.id.notice_detail_title_bar);
		if (titleBar != null) {
			titleBar.setVisibility(standalone ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.notice_detail_back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}
		// The detail request is started before the activity field is assigned; this relies on the
		// task's result arriving later on the main thread, since updateDetailView calls
		// activity.refresh().
		loadNoticeDetail();
        if (getActivity() instanceof NoticeDetailView)
            activity = (NoticeDetailView)getActivity();
		return layout;  
    }  
    
    private long currFileLength = 0;
    private long currFileTotalLength = 0;
    /**
     * Field initializer, so the handler exists before onCreate registers the download listeners
     * that post to it.
     */
    private NoticeHandler mHander = new NoticeHandler(this);
    
	/**
	 * The callback is held on the instance, not in the arguments, so a fragment recreated by the
	 * system has no deletedCallBack and skips the delete notification.
	 */
	/**
	 * The notice shown on its own (standalone true: with its own title bar, as the search opens
	 * it) rather than as a page of NoticeDetailView.
	 */
	public static NoticeDetailFragment newInstance(TweetItem item, boolean standalone){
		NoticeDetailFragment fragment = newInstance(item, (NoticeDeletedCallBack) null);
		fragment.getArguments().putBoolean("standalone", standalone);
		return fragment;
	}

	public static NoticeDetailFragment newInstance(TweetItem item, NoticeDeletedCallBack deletedCallBack){
		NoticeDetailFragment fragment = new NoticeDetailFragment();
		fragment.setDeletedCallBack(deletedCallBack);
    	Bundle args = new Bundle();  
    	args.putSerializable("tweet_item", item);  
    	fragment.setArguments(args);  
    	return fragment;  
	}

	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext =  AppContext.getInstance();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = appContext.getBitmapManager();

		// The manager is shared through getInstance, and each set call replaces the previous
		// listener, so the listeners are set again before each download this fragment starts.
		mediaDownloadManager = MediaDownloadManager.getInstance();
		mediaDownloadListener = new OnMediaDownloadListener<FoxMedia>(){

			@Override
			public void onMediaDownloaded(FoxMedia media) {
                // Audio and non-audio downloads are told apart by runtime type so the handler can
                // either start playback or open the file; this callback may run off the UI thread,
                // so it only posts a message.
                Message msg = new Message();
                if(media instanceof FoxAudio) {
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                } else {
                    msg.what = VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
                }
                msg.obj = media;
                mHander.sendMessage(msg);
			}

			@Override
			public void onMediaAlreadyExist(FoxMedia media) {
				// Runs directly rather than through mHander, so it touches views on whatever
				// thread the manager calls it from.
				hideDownloadView();
                if(media instanceof FoxAudio) {
                    Message msg = new Message();
                    msg.what = VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
                    msg.obj = media;
                    mHander.sendMessage(msg);
                } else {
                    try {
						FileUtils.openFile(media.getUri(), appContext);
					} catch (Exception e) {
						FoxToast.showWarning(getActivity(), R.string.ex_file_not_open,Toast.LENGTH_SHORT);
					}
                }
			}};
		mediaDownloadManager.setOnMediaDownloadListener(mediaDownloadListener);
		
		fileDownloadListener = new OnFileDownloadListener(){

			@Override
			public void onFileDownloading(long length) {
				// Total size for the progress bar; a value of zero or less keeps the progress at 0
				// in flushDownloadRate.
				currFileTotalLength = length;
			}};
		fileSaveListener = new OnFileSaveListener(){

				@Override
				public void onFileSaving(long length) {
					// Lengths arrive as chunks and are summed here; the sum is reset to 0 only in
					// onFileDownloadSuccess, so an interrupted download carries its count into the
					// next one.
					currFileLength += length;
					mHander.sendEmptyMessage(VIEW_STATE_FILE_FLUSH_RATE);
				}};
		mediaDownloadManager.setOnFileDownloadListener(fileDownloadListener)
				.setOnFileSaveListener(fileSaveListener);
		
		imageSpanUtils = new ImageSpanUtils();
		
        Bundle args = getArguments();
		// Requires the fragment to have been built by newInstance; without the "tweet_item"
		// argument the following getters throw.
		tweetItem = (TweetItem) args.get("tweet_item");
		standalone = args.getBoolean("standalone", false);
		this.id       = tweetItem.getId();
		this.noticeId = tweetItem.getNoticeId();
		this.uid      = tweetItem.getUid();
        // The current user's id, sent as the first parameter of the receipt request.
        this.mid      = appContext.getHost().getId();
	}

	@Override  
	public void onResume() {
		super.onResume();
	}
	
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
    	super.setUserVisibleHint(isVisibleToUser);  
    	// Marks the item read in memory once the page is shown; tweetItem is null until onCreate
    	// has run.
    	if (isVisibleToUser && tweetItem != null) {
        	tweetItem.setReadStatus(2);
        }
    } 
	
	private void hideDownloadView(){
		tvFileDownloadRate.setText(appContext.getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	private void initDetailView(TweetItem item){
		String noticeDate = DateUtils.getDateToStr(item.getCreateDate().getTime());
		// Removes the " 说" suffix from the owner name before display.
		String user = item.getOwenerName().replaceAll(" 说", "");
		String noticeTitle = item.getTitle();
		int readCount = item.getReadCount();
		int notReadCount = item.getNotReadCount();
		int count = readCount + notReadCount;
		tvDate.setText(noticeDate);
		tvTitle.setText(noticeTitle);
		tvTitle.setOnLongClickListener(copyLongClickListener);
		noticeContent.setOnLongClickListener(copyLongClickListener);
		noticeContent.setLinkClickListener(linkListener);

		tvUser.setText(user);
		if(!item.isHasSent()) {
		    tvDate.setTextColor(Color.RED);
		    tvReadCount.setVisibility(View.GONE);
		} else {
		    tvDate.setTextColor(appContext.getResources().getColor(R.color.brief));
	        tvReadCount.setVisibility(View.VISIBLE);
		}
		
		tvReadCount.setText(getResources().getString(R.string.read_statics, readCount,count));		
		tvReadCount.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a noticeId the read count opens the per-class list keyed by id;
				// otherwise it opens the notice view keyed by noticeId.
				if (StringUtils.isEmpty(noticeId)) {
					goNoticeClassView();
				}else {
					goNoticeView();
				}
			}
		});
		// Type is read from the item passed in the arguments, not from the freshly loaded item.
		if ("school".equals(tweetItem.getType())) {
			noticeType.setImageResource(R.drawable.notice_school);
		}else {
			noticeType.setImageResource(R.drawable.notice_class);
		}
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return appContext.getOpenMediaPlayer();
	}
	
	private void playAudio(){
		// The app-wide player is stopped first so two voices never play at once; this fragment
		// then plays through its own MediaPlayer.
		if(getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
		// State is set to PLAYING before preparing so the playing animation shows at once; an
		// IOException reverts it through stopAudio.
		activeTweetItem.setVoiceState(MediaState.PLAYING);
		updateVoiceState();
		
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				stopAudio();
			}});
		try {
			PhoneUtils.playAudio(mediaPlayer, activeTweetItem.getVoice().getUri());
			activeTweetItem.setVoicePlayCount(activeTweetItem.getVoicePlayCount() + 1);
			
		} catch (IOException e1) {
			stopAudio();
			FoxToast.showWarning(getActivity(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
	}
	
	private void stopAudio(){
		// Null check is needed because onStop can call this before the detail has loaded.
		if(activeTweetItem != null) {
			activeTweetItem.setVoiceState(MediaState.READY);
			updateVoiceState();
		}
		
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	//页面跳转
    private void goNoticeView(){
    	Intent intent=new Intent();
    	Bundle b = new Bundle();
    	b.putString("NOTICEID", this.noticeId);
    	b.putString("UID", this.uid);
    	intent.putExtras(b);
    	intent.setClass(getActivity(), TweetNoticeView.class);
    	startActivity(intent);
    }
	
	private void goNoticeClassView(){
		Intent intent=new Intent();
    	Bundle b = new Bundle();
    	b.putString("id", this.id);
    	b.putString("uid", this.uid);
    	intent.putExtras(b);
    	intent.setClass(getActivity(), NoticeClassList.class);
    	startActivity(intent);
	}
    //页面跳转结束
  //------------------------------条目生成操作
    /**
     * 加载通知明细
     */
    private void loadNoticeDetail(){
        BaseTask<Void, TweetItem> mTask = new BaseTask<Void, TweetItem>() {
        	@Override
        	protected TweetItem doInBackground(Void... arg0) {
        		TweetItem item = null;
        		NoticeApiImpl service = new NoticeApiImpl();
        		try {
        			String result = service.getNoticeDetail(getActivity(),id);
    				TweetDTO detail = new Gson().fromJson(result, TweetDTO.class);
    				// Server-side failure and thrown exceptions both go through publishProgress,
    				// which BaseTask presumably routes to onFailed; item stays null in both cases.
    				if (!detail.isSuccess()) {
    					publishProgress(new HttpConnectException(detail.getMsg()));
        			}else {
        				// Ids already present on the list item win; the detail response only fills
        				// those that are missing.
        				if(noticeId == null) {
        					noticeId = detail.getNoticeId();
        				} 
        				if(uid == null) {
        					uid = detail.getUid();
        				}
        				item = detail.toTweetItem();
        			}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
        		return item;
        	}
		};
	    mTask.setTaskListener(new TaskListener<TweetItem>() {
			@Override
			public void onSuccess(TweetItem item) {
			    // The fragment may be detached by the time the request returns; the views are left
			    // alone then.
			    if(getActivity() != null) {
			        switcher.showNext();
			        updateDetailView(item);
			    }
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				// Unlike onSucess there is no getActivity() check here, so the toast calls receive
				// whatever getActivity() returns.
				switcher.showNext();
				viewLoadFailed.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(exception.getMessage())) {
				    // The server's deletion message is matched as exact text after trimming; on a
				    // match the owner is told and the toast shows only when a callback is set.
				    if("通知已经被删除".equals(exception.getMessage().trim())) {
				        if(deletedCallBack != null) {
				            deletedCallBack.onDeleted(tweetItem);
				            FoxToast.showWarning(getActivity(), exception.getMessage(),Toast.LENGTH_SHORT);   
				        }
				    }else {
				        FoxToast.showWarning(getActivity(), exception.getMessage(),Toast.LENGTH_SHORT);
				    }
				}
			}
    	});
    	mTask.execute();
    }
    
    /**
     * 更新细节
     * @param item
     */
	private void updateDetailView(TweetItem item){
		this.activeTweetItem = item;
		
		if(!TextUtils.isEmpty(item.getWords())) {	
			noticeContent.setLinkText(imageSpanUtils, item.getWords());
		} else {
			noticeContent.setVisibility(View.GONE);
		}
		
		initDetailView(item);
		updatePictureView();
		updateVoiceState();
		updateAttachment();
		updateReceipt();
		if (activity != null)
			activity.refresh();
	}
	
	private void updateReceipt() {
	    // A receipt button only appears when receipts are requested (1) and the viewer is not the
	    // sender; status 2 means already receipted and 1 means still pending, and any other status
	    // shows nothing.
	    if(activeTweetItem.getReceipt() == 1
	            && !activeTweetItem.getUid().equals(AppContext.getInstance().getHost().getId())) {
	        if(activeTweetItem.getReceiptStatus() == 2) {
	            receptLayout.setVisibility(View.VISIBLE);
	            receptButton.setText(R.string.notice_receipted);
	            receptButton.setEnabled(false);
	        }else if(activeTweetItem.getReceiptStatus() == 1) {
	            receptLayout.setVisibility(View.VISIBLE);
	            receptButton.setText(R.string.notice_send_receipt);
	            receptButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled while sending so a second tap cannot post a duplicate receipt;
                        // both failure paths below re-enable it.
                        receptButton.setText(R.string.sending);
                        receptButton.setEnabled(false);
                        sendReceipt();
                    }
                });
	        }
	    }
	}
	
	private void sendReceipt() {
	    BaseTask<String, SuccessMessageModel> mTask = 
                new BaseTask<String, SuccessMessageModel>() {
            protected SuccessMessageModel doInBackground(String... params) {
                SuccessMessageModel model = null;
                try {
                    String result = new NoticeApiImpl().receiptNotification(params[0],params[1],getActivity());
                    model =  new Gson().fromJson(result, SuccessMessageModel.class);
                }catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return model;
            }
        };
       mTask.setTaskListener(new BaseTask.TaskListener<SuccessMessageModel>(){
            public void onSuccess(SuccessMessageModel result){
                // If the request threw, model is null and onFailed is expected instead; a null
                // result reaching here would throw.
                if(result.isSuccess()) {
                    // Tells other observers that this item now has a receipt, using message code
                    // TYPE_RECEIPT_SENDED.
                    MsgObservable.getInstance().sendMessage(MsgObservable.TYPE_RECEIPT_SENDED, tweetItem);
                    receptButton.setText(R.string.notice_receipted);
                    receptButton.setOnClickListener(null);
                }else {
                    FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
                    receptButton.setText(R.string.notice_send_receipt);
                    receptButton.setEnabled(true);
                }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
                receptButton.setText(R.string.notice_send_receipt);
                receptButton.setEnabled(true);
            }
            
        });
       // Order matters: params[0] is the current user id and params[1] the notice id.
       mTask.execute(mid,id);
    }
	
	/**
	 * 更新附件
	 */
	private void updateAttachment(){
		List<Attachment> attachments = activeTweetItem.getAttachments();
		if(CollectionUtils.isEmpty(attachments)) {
			llAttachments.setVisibility(View.GONE);
		} else {
			llAttachments.setVisibility(View.VISIBLE);
			// Cleared before rebuilding so repeated updates do not duplicate the rows.
			llAttachments.removeAllViews();

			for(int i = 0;i<attachments.size();i++) {
				// Only the last row gets no bottom margin, so the spacing stays between rows and
				// none is added at the end.
				boolean isLast = (i == attachments.size() - 1 ? true : false);
				llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
			}
		}
	}
    
	private View createAttachmentView(final Attachment attachment, boolean isLast){
        View convertView = LayoutInflater.from(appContext).inflate(R.layout.item_attachment, null);
        ImageView icon = (ImageView)convertView.findViewById(R.id.item_tweet_attachment_icon);
        TextView tvTitle = (TextView)convertView.findViewById(R.id.item_tweet_attachment_title);
        tvTitle.setText(attachment.getText());
        
        if(attachment.getType() == Attachment.Type.LINK) {
            icon.setBackgroundResource(R.drawable.icon_link_green);
        }else if(attachment.getType() == Attachment.Type.DOC) {
            icon.setBackgroundResource(R.drawable.icon_file_doc);
		}else if(attachment.getType() == Attachment.Type.PPT) {
		    icon.setBackgroundResource(R.drawable.icon_file_ppt);
		}else if(attachment.getType() == Attachment.Type.XLS) {
		    icon.setBackgroundResource(R.drawable.icon_file_xls);
		}else if(attachment.getType() == Attachment.Type.TXT) {
		    icon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if(attachment.getType() == Attachment.Type.ZIP) {
		    icon.setBackgroundResource(R.drawable.icon_file_rar);
		}
        
        if(attachment.getType() == Attachment.Type.LINK) {
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLinkButtonClicked(attachment);
                }
            });
        } else {
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFileButtonClicked(attachment);
                }
            });
        }
        // A view inflated with a null parent has no layout params, so the null case is the usual
        // one here.
        LinearLayout.LayoutParams params = (LayoutParams) convertView.getLayoutParams();
        if(params == null) {
            params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
         
        if(!isLast) {
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
        } else {
            params.bottomMargin = 0;
        }
        convertView.setLayoutParams(params);
        return convertView;
	}
    
    private void onFileButtonClicked(Attachment file){
		currFile = file.toFoxMedia();
		currFile.setFileName(file.getText());
		currFile.setFilePath(Constants.buildFilePath());
		// The cast expects the media's obj to hold the file key as a String.
		currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));
		showDownloadView(file.getType(), file.getText());
		mediaDownloadManager.setOnMediaDownloadListener(mediaDownloadListener);
		mediaDownloadManager.setOnFileDownloadListener(fileDownloadListener)
				.setOnFileSaveListener(fileSaveListener);
		mediaDownloadManager.download(currFile);
	}
    
    private void showDownloadView(Attachment.Type type, String fileName){
		vFileDownload.setVisibility(View.VISIBLE);
		if(type == Attachment.Type.DOC) {
		    ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		}else if(type == Attachment.Type.PPT) {
		    ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		}else if(type == Attachment.Type.XLS) {
		    ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		}else if(type == Attachment.Type.TXT) {
		    ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if(type == Attachment.Type.ZIP) {
		    ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate.setText(getString(R.string.file_download_length,"0B","0B"));
	}
    
    private void onLinkButtonClicked(Attachment link){
		UIhelper.goToWebView(getActivity(), link.getUrl(), link.getText());
	}

    private void updateVoiceState(){
    	if(activeTweetItem == null 
    			|| activeTweetItem.getVoice() == null){
    		return;
    	}
    	rlVoice.setVisibility(View.VISIBLE);
		
		// The second argument is passed through to DateUtils.formatTimeLong unchanged.
		String voiceLengthStr = DateUtils.formatTimeLong(activeTweetItem.getVoice().getLength(), 12);
		tvVoiceLength.setText(voiceLengthStr);
		
		MediaState state = activeTweetItem.getVoiceState();
		switch (state) {
		case PREPARING:
			rivVoicePlay.setVisibility(View.GONE);
			ivVoicePlaying.setVisibility(View.GONE);
			ivVoiceLoading.setVisibility(View.VISIBLE);
			
			AnimationDrawable animVoiceLoading = (AnimationDrawable)ivVoiceLoading.getBackground();
			if(animVoiceLoading != null && !animVoiceLoading.isRunning()){
				animVoiceLoading.start();
			}
			// No click handling while preparing, so repeated taps cannot start parallel downloads.
			rlVoice.setOnClickListener(null);
			break;
		case READY:
			rivVoicePlay.setVisibility(View.VISIBLE);
			ivVoicePlaying.setVisibility(View.GONE);
			ivVoiceLoading.setVisibility(View.GONE);
			
			rlVoice.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					stopAudio();
					// Stops any current playback, then downloads the voice; playback begins when
					// the handler sees the matching URL.
					activeTweetItem.getVoice().setUrl(
							Constants.buildAudioUrl(httpUtils.getHost(), activeTweetItem.getVoice()));
					// Clears the file-progress listeners so a voice download does not drive the
					// attachment progress bar; they are set again when an attachment is tapped.
					mediaDownloadManager.setOnFileDownloadListener(null)
							.setOnFileSaveListener(null);
					mediaDownloadManager.setOnMediaDownloadListener(mediaDownloadListener);
					mediaDownloadManager.download(activeTweetItem.getVoice());
				}});
			break;
		case PLAYING:
			rivVoicePlay.setVisibility(View.GONE);
			ivVoicePlaying.setVisibility(View.VISIBLE);
			ivVoiceLoading.setVisibility(View.GONE);
			
			AnimationDrawable animVoicePlaying = (AnimationDrawable)ivVoicePlaying.getBackground();
			if(animVoicePlaying != null && !animVoicePlaying.isRunning()){
				animVoicePlaying.start();
			}
			
			rlVoice.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					stopAudio();
				}});
			break;
		default:
			break;
		}
    }
    
    private void updatePictureView(){
    	if(CollectionUtils.isEmpty(activeTweetItem.getPictures())){
    		return;
    	}
    	
    	rlPictureGallery.setVisibility(View.VISIBLE);
    	for(int i = 0; i < ggPictures.getChildCount(); i++){
    		ImageView view = (ImageView) ggPictures.getChildAt(i);
    		view.setScaleType(ScaleType.CENTER_CROP);
    		view.setTag(i);
    		view.setOnClickListener(onPictureItemClick);
    		// One picture shows in the first cell alone; with several, cells beyond the count are
    		// hidden. The index tag is what the click listener uses to open the gallery.
    		if(activeTweetItem.getPictures().size() == 1){
				if(i == 0){
					view.setVisibility(View.VISIBLE);
					setCacheImage(view, activeTweetItem.getPictures().get(0), false);
				} else {
					view.setVisibility(View.GONE);
				}
    		} else {
    			if(i < activeTweetItem.getPictures().size()){
					view.setVisibility(View.VISIBLE);
					setCacheImage(view, activeTweetItem.getPictures().get(i), true);
				} else {
					view.setVisibility(View.GONE);
				}
    		}
    	}
    }

    /**
     * 图片点击监听
     */
    private OnClickListener onPictureItemClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int pictureIndex = (Integer)v.getTag();
			UIhelper.showPicInGallery(getActivity(), 
					GalleryType.tweetImages.getType(), 
					pictureIndex, 
					activeTweetItem.getPictures());
		}};
		
	private void setCacheImage(ImageView view, FoxBitmap foxBitmap, boolean isThumb) {
		// isThumb is ignored; every cell loads the thumbnail URL.
		bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), view);
	}
	
	@Override  
	public void onStop() {
	    super.onStop();
	    // Releases the MediaPlayer whenever the page leaves the screen.
	    stopAudio();
	}
	
	  //--------消息监听
    static class NoticeHandler extends Handler {
        WeakReference<NoticeDetailFragment> reference;
        public NoticeHandler(NoticeDetailFragment activity){
            reference = new WeakReference<NoticeDetailFragment>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The fragment is held weakly so pending messages do not keep it alive; the cases
            // below use it without a null check.
            NoticeDetailFragment activity = reference.get();
            switch (msg.what) {
            case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS: {
                if(msg.obj == null) {
                    return;
                }
                FoxAudio audio = (FoxAudio)msg.obj;
                if(audio != null 
                        && activity.activeTweetItem != null 
                        && activity.activeTweetItem.getVoice() != null) {
                    // Plays only if the finished download is this notice's own voice, since the
                    // shared manager reports downloads requested by other pages too.
                    if(activity.activeTweetItem.getVoice().getUrl() != null
                            && activity.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())) {
                        activity.playAudio();
                    }
                }
                break; }
            case VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
                FoxMedia file = (FoxMedia)msg.obj;
                activity. onFileDownloadSuccess(file);
                break;
            case VIEW_STATE_FILE_FLUSH_RATE:
                activity.flushDownloadRate();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    private boolean isLinkViewClick = true;

    private LinkTextView.OnLinkClickListener linkListener = new LinkTextView.OnLinkClickListener() {

        @Override
        public boolean onLinkClick(String link) {
            // The long-press copy popup sets this false so the same touch does not also open the
            // link; the popup's dismiss resets it.
            if(isLinkViewClick) {
                UIhelper.loadDateWithUrl(getActivity(), link, link);
            }
            return true;
        }
    };

    private OnLongClickListener copyLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            isLinkViewClick = false;

            final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(getActivity(), v);
            copyPopuWindow.setDismissListener(new WindowDismissListener() {
                @Override
                public void dismiss() {
                    isLinkViewClick = true;
                }
            });
            copyPopuWindow.setTvOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(imageSpanUtils.getImageSpan((TextView) v, false));
                    copyPopuWindow.dismiss();
                }
            });
            copyPopuWindow.show();
            // Returns false, so the long press is not consumed and the view can still react to it.
            return false;
        }
    };
    /**
     * 通知已经被删除call back
     *
     */
    public static interface NoticeDeletedCallBack {
        void onDeleted(TweetItem item);
    }
        
    public NoticeDeletedCallBack getDeletedCallBack() {
        return deletedCallBack;
    }

    public void setDeletedCallBack(NoticeDeletedCallBack deletedCallBack) {
        this.deletedCallBack = deletedCallBack;
    }
}
