/*
 * Screen for writing a comment on the item given by the "id" extra. A comment can hold up to 1000
 * characters of text, emotion tags, up to nine pictures and one recorded voice clip, and is sent
 * in the background. The record panel steps through RecordOperStatus NONE, START and PAUSE on taps
 * of its description. Finishing a recording turns the recorder's file into a FoxAudio played by
 * vVoice. publishComment gathers the text, the picture paths in the static Bimp.drr list and the
 * voice file into one map for ActivityApiImpl.publishComment. A successful send sets
 * ActivityConstant.publishCommentSucceed and finishes the screen; Bimp.destory() is called on
 * back, from the header button and in onDestroy.
 */
package cn.com.belterix.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.NoScrollGridView;
import com.tools.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for the input and record views; onClick dispatches on the
 * view id.
 */
public class ActivityAddCommentActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.et_reply_main_content)         EditText                et_reply_main_content;
	@Bind(R.id.iv_reply_main_emotion)         ImageView               iv_reply_main_emotion;
	@Bind(R.id.iv_reply_main_keybroad)        ImageView               iv_reply_main_keybroad;
	@Bind(R.id.tv_reply_main_wordNum)         TextView                tv_reply_main_wordNum;
	@Bind(R.id.mgv_reply_main_picture)        NoScrollGridView        mgv_reply_main_picture;
	@Bind(R.id.tv_reply_main_record)          TextView                tv_reply_main_record;
	@Bind(R.id.rl_reply_main_record)          RelativeLayout          rl_reply_main_record;
	@Bind(R.id.rl_reply_main_recorder_box)    RelativeLayout          rl_reply_main_recorder_box;
	@Bind(R.id.tv_reply_main_recorder_desc)   TextView                tv_reply_main_recorder_desc;
	@Bind(R.id.btn_reply_main_finish_record)  Button                  btn_reply_main_finish_record;
	@Bind(R.id.btn_reply_main_remove_record)  Button                  btn_reply_main_remove_record;
	@Bind(R.id.ll_reply_main_record_icon_box) LinearLayout            ll_reply_main_record_icon_box;
	@Bind(R.id.iv_reply_main_record_icon)     ImageView               iv_reply_main_record_icon;
	@Bind(R.id.rl_reply_main_play_record_box) RelativeLayout          rl_reply_main_play_record_box;
	@Bind(R.id.view_note_publish_voice_record)TweetPlayView           vVoice;
	
	private GridAdapter                          mGridViewAdapter;
	private EmotionSelector                      mEmotionSelector;
 
	/**
	 * Path that the camera was told to write to, read back in onActivityResult for request code 1.
	 */
	private String                               mPhotoPath;
	private InputMethodManager                   imm;
	private AppContext                           appContext;
	
	/**
	 * Null until the first start of a recording; initRecord discards it, so each opening of the
	 * record panel gets a new recorder and a new file.
	 */
	private FleafMediaRecorder                   mRecorder;
    private LoadingDialog                        mLoadingDialog;
	
    /**
     * Kept so that a send still running can be cancelled before a new one starts.
     */
    private BaseTask<Void,ActivityListBean>            publishCommentTask;
    private TextView                             tvRight;
    
    /**
     * Target of the comment, taken from the "id" extra; stays 0 when the extra or the bundle is
     * absent.
     */
    private long                                 id = 0;
    private ActivityApiImpl                            api;
    
    /**
     * State of the record panel; it drives what a tap on the description does and whether taps on
     * the box and icon cancel.
     */
    private RecordOperStatus                     ros;
    private MediaPlayer                          mediaPlayer;
    private AnimationDrawable                    mAnimVoiceIcon;
    /**
     * Value from getRecordDuration; it is sent unchanged as the publish duration and multiplied by
     * 1000 for the player's duration.
     */
    private long                                 mMediaLength;
	/**
	 * Non-null only while a finished voice clip is attached; publishComment uses it to decide
	 * whether to send mVoicePath.
	 */
	private FoxAudio                             mVideo;
	private String                               mVoiceId;
    /**
     * Set together with mVoiceId by initVoiceRecorder; it names the .amr file the recorder writes.
     */
    private String                               mVoicePath;
    private TweetItem                            mVoiceItem;
    private BottomPopuWindow                     window;
    private HeaderView                           mHeaderView;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity_main);
		initHeaderView(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getLong("id", 0);
		}
		
		api = new ActivityApiImpl();
		// The record panel starts idle, so the first tap on the description starts recording.
		ros = RecordOperStatus.NONE;
		
		appContext = (AppContext)getApplication();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		mEmotionSelector = new EmotionSelector(this);
		mEmotionSelector.onCreate(savedInstanceState);
		mEmotionSelector.setEmotionActionListener(mEmotionActionListener);
		
		iv_reply_main_emotion.setOnClickListener(this);
		iv_reply_main_keybroad.setOnClickListener(this);
		et_reply_main_content.setOnClickListener(this);
		// Initial counter text for an empty field; once typing starts, the watcher below replaces
		// it.
		tv_reply_main_wordNum.setText("1000字");
		
		// The filter also applies to setText, so the field never holds more than 1000 characters
		// and the counter never goes below 0.
		InputFilter[] filters = {new InputFilter.LengthFilter(1000)};
		et_reply_main_content.setFilters(filters);
		et_reply_main_content.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				// Shows characters left as 1000 minus the current length; for example, 12 typed
				// characters show 988.
				tv_reply_main_wordNum.setText(getString(R.string.view_note_publish_words_left,(1000-et_reply_main_content.getText().toString().length())));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
			
		});
		// Tapping the counter clears the text; the watcher then shows 1000 left.
		tv_reply_main_wordNum.setOnClickListener(this);
		
		mGridViewAdapter = new GridAdapter(this);
		
		mgv_reply_main_picture.setAdapter(mGridViewAdapter);
		mgv_reply_main_picture.setOnItemClickListener(picsItemListener);
		
		rl_reply_main_record.setOnClickListener(this);
		tv_reply_main_recorder_desc.setOnClickListener(this);
		ll_reply_main_record_icon_box.setOnClickListener(this);
		btn_reply_main_remove_record.setOnClickListener(this);
		btn_reply_main_finish_record.setOnClickListener(this);
		// Every record control routes through onClick, where the current RecordOperStatus decides
		// the outcome.
		rl_reply_main_recorder_box.setOnClickListener(this);
		// Deleting the clip in the player swaps the panels back and detaches mVideo; the file on
		// disk is not touched here.
		vVoice.setOnDeleteListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mVideo = null;
				showPlayRecord(false);
				
			}
		});
	}
	
	private void initHeaderView(Bundle savedInstanceState){
		// ViewType.REQLY_LIST selects the header layout; the right text view is used as the
		// publish button.
		mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.view_title_tweet_comments));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
					
					@Override
					public boolean onClick(View v) {
						// Bimp.destory() is called before the header returns false from its own
						// click handling.
						Bimp.destory();
						return false;
					}
				});
		
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setText(getString(R.string.group_notice_pub));
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publishComment();
				
			}
		});
	}
	
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}
	
	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the text field switches back from the emotion panel to the keyboard.
		case R.id.et_reply_main_content://文本输入框
			showKeybroad();
			break;
		case R.id.iv_reply_main_emotion://表情图片
			showEmotionSelector();
			break;
		case R.id.iv_reply_main_keybroad://键盘图片
			showKeybroad();
			
			break;
		case R.id.tv_reply_main_wordNum://字数
			    // Clearing through setText fires the watcher, which resets the counter.
			    et_reply_main_content.setText("");
				break;
		case R.id.rl_reply_main_record://录音
			initRecord();
			break;
		// A tap on the open panel closes it and discards the recording only while idle; during
		// START or PAUSE it is ignored.
		case R.id.rl_reply_main_recorder_box://录音窗,取消录音
			if (ros == RecordOperStatus.NONE) {
				resetRecordView();
				cancelRecording();
			}
			break;
		case R.id.tv_reply_main_recorder_desc://开始录音描述
			checkRecordingStatus();
			break;
		// recordComplete either attaches the clip and shows the player or reports an error;
		// resetRecordView then returns the panel to NONE and hides it.
		case R.id.btn_reply_main_finish_record://录音完成
			recordComplete();
			resetRecordView();
			break;
		case R.id.btn_reply_main_remove_record://删除录音
			resetRecordView();
			cancelRecording();
			break;
		// The icon box acts only in NONE, although checkRecordingStatus shows it only when
		// entering START.
		case R.id.ll_reply_main_record_icon_box:
			if (ros == RecordOperStatus.NONE) {
				cancelRecording();
			}
			break;
		default:
			break;
		}
	}
	
	//回复
	private void publishComment(){
		// Playback is stopped before sending, so a clip being previewed is not still playing while
		// it uploads.
		stopAudio();
		
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0); 
		mEmotionSelector.hide();
		
		String content = et_reply_main_content.getText().toString();
		// A comment needs at least text, a voice clip or one picture path; otherwise only a toast
		// is shown and nothing is sent.
		boolean flag = StringUtils.isEmpty(content) && mVideo == null && Bimp.drr.isEmpty();
		if (flag) {
			FoxToast.showToast(this, getString(R.string.content_can_not_null), Toast.LENGTH_SHORT);
		} else {
			showLoadingDialog();
			// -1 stands for no voice clip; it is replaced by mMediaLength only when mVideo is set.
			long duration = -1;
			Map<String, File> annexMap = null;
			// Picture files that no longer exist are skipped, and keys are absolute paths, so a
			// repeated path gives one entry. For example, two paths with one file deleted give a
			// one-entry map. With no files and no clip, annexMap stays null.
			for (String path : Bimp.drr) {
				File file = new File(path);
				if (file.exists()) {
					if (annexMap == null) {
						annexMap = new HashMap<String, File>();
					}
					annexMap.put(file.getAbsolutePath(), file);
				}
			}
			if (mVideo != null){
				// The voice file is added without the existence check applied to pictures.
				File file = new File(mVoicePath);
				
				if (annexMap == null) {
					annexMap = new HashMap<String, File>();
				}
				
				annexMap.put(file.getAbsolutePath(), file);
				duration = mMediaLength;
			}
			executePublishCommentTask(content, duration, annexMap);
		}
	}
	
	private void executePublishCommentTask(final String content, final long duration, final Map<String, File> annexMap) {
		// Only a task in RUNNING state is cancelled; a finished one is simply replaced.
		if (publishCommentTask != null && publishCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
			publishCommentTask.cancel(true);
		}
		publishCommentTask = new BaseTask<Void, ActivityListBean>(){
			@Override
			protected ActivityListBean doInBackground(Void... params) {
				ActivityListBean tempDatas = null;
				try {
					// An exception is wrapped in HttpConnectException and passed to
					// publishProgress, and tempDatas stays null and is returned.
					tempDatas = api.publishComment(id, content, duration ,annexMap);
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		publishCommentTask.setTaskListener(new BaseTask.TaskListener<ActivityListBean>() {
			@Override
			public void onSuccess(ActivityListBean result) {
				hideLoadingDialog();
				// A null result or a response whose isSuccess is false shows the error warning and
				// keeps the screen open.
				if (result != null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.send_weike_comment_success, Toast.LENGTH_SHORT);
					ActivityConstant.publishCommentSucceed = true;
					finish();
				} else {
					FoxToast.showWarning(getApplicationContext(), R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// THREAD_POOL_EXECUTOR lets the send run in parallel instead of waiting behind other
		// AsyncTasks on the serial default executor.
		publishCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	//停止播放
	private void stopAudio() {
		// The player comes from AppContext and is shared across the app; it is stopped only when
		// something is playing.
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}
	
	@SuppressWarnings("unchecked")
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	//检查录音状态
	private void checkRecordingStatus() {
		// NONE to START starts recording and shows the remove button; START to PAUSE pauses and
		// shows the finish button; PAUSE to START resumes. Finish can therefore be tapped only
		// while paused.
		Drawable d;
		switch (ros) {
		case NONE :
			ros = RecordOperStatus.START;
			d = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, d, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);

			ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
			btn_reply_main_remove_record.setVisibility(View.VISIBLE);
			btn_reply_main_finish_record.setVisibility(View.GONE);
			startRecording();
			break;
		case START :
			ros = RecordOperStatus.PAUSE;
			d = getResources().getDrawable(R.drawable.btn_press_to_talk);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, d, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_continue_record);

			btn_reply_main_remove_record.setVisibility(View.GONE);
			btn_reply_main_finish_record.setVisibility(View.VISIBLE);
			ll_reply_main_record_icon_box.setVisibility(View.GONE);
			
			pauseRecording();
			break;
		case PAUSE :
			ros = RecordOperStatus.START;
			d = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, d, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);

			ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
			btn_reply_main_remove_record.setVisibility(View.VISIBLE);
			btn_reply_main_finish_record.setVisibility(View.GONE);

			startRecording();
			break;
		default:
			break;
		}
	}

	private void recordComplete() {

		try {
			// The recorder is stopped before the duration is read. A length below 1 counts as too
			// short: the file is deleted and the clip is dropped through onRecorderError.
			mRecorder.stop();
			mMediaLength = mRecorder.getRecordDuration();
			if (mMediaLength >= 1) {
				addVoiceToComment();
			}else {
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
			}
		} catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}

	//暂停录音
	private void pauseRecording() {
		// Pausing before any start is a no-op because the recorder is still null.
		if (mRecorder != null)
			mRecorder.pause();
		
	}
	//请求录音
	private void startRecording() {
		try {
			// The first start creates the recorder and its file; later starts in the same panel
			// continue that recorder, so paused segments go to one file.
			if (mRecorder == null) {
				initVoiceRecorder();
				mRecorder.start();
			}else {
				mRecorder.continueToPlay();
			}	
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	//取消录音
	private void cancelRecording() {
			// The recorder is stopped but kept; initRecord resets it before the next session.
			ll_reply_main_record_icon_box.setVisibility(View.GONE);

			try {
				if(mRecorder != null){
					mRecorder.stop();
				}
				// This is skipped when stop throws, but onRecorderError then clears mVideo itself
				// whenever a path is set.
				mVideo = null;
			} catch (IllegalStateException e) {
				onRecorderError(e.getMessage());
			} catch (Exception e) {
				onRecorderError(e.getMessage());
			}

			// The file is deleted after the stop attempt whether or not stop succeeded.
			if (!StringUtils.isEmpty(mVoicePath)) {
				FileUtils.deleteFile(mVoicePath);
			}
	}
	
	private void initVoiceRecorder() {
		// A fresh UUID gives each recorder its own .amr file under Constants.buildFilePath().
		mVoiceId = StringUtils.getUUID();
		mVoicePath = StringUtils.concat(new String[]{Constants.buildFilePath(), mVoiceId, ".amr"});
		
		mRecorder = new FleafMediaRecorder(iv_reply_main_record_icon, mVoicePath);
	}
	
	private void addVoiceToComment() {
		// An existing FoxAudio keeps its id and suffix; the fields below are refreshed on every
		// completion.
		if (mVideo == null) {
			mVideo = new FoxAudio();
			mVideo.setSuffix("amr");
			// The id is the UUID plus the file's extension, such as "<uuid>.amr".
			mVideo.setId(mVoiceId + "." + FileUtils.getExt(mVoicePath));
		}
		
		mVideo.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + "." + mVideo.getSuffix();
		mVideo.setLength(mMediaLength);
		File file = new File(mVoicePath);
		// Size is kept in kilobytes, rounded: a 2560-byte file gives 2.5, stored as 3.
		float voiceSize = (file.length()) / 1024F;
		mVideo.setSize((float)Math.round(voiceSize));
		
		mVideo.setUri(mVoicePath);
		mVideo.setUrl(mVoicePath);
		// For example, a length of 5 is stored as a duration of 5000.
		mVideo.setDuration(mMediaLength * 1000);
		mVideo.setDownloadState(2);
		
		rl_reply_main_recorder_box.setVisibility(View.GONE);
		
		// The clip is wrapped in a TweetItem so that vVoice can bind and play it like a posted
		// voice item.
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(mVideo.getId());
		mVoiceItem.setVoice(mVideo);
		
		vVoice.bindListener(mVoiceItem);
		vVoice.setVisibility(View.VISIBLE);
		
		showPlayRecord(true);
	}
	
	/**
	 * With show true, the record button and panel are hidden and the player shown; with false, the
	 * record button returns and the player is hidden.
	 */
	private void showPlayRecord(boolean show) {
		if (show) {
			rl_reply_main_record.setVisibility(View.GONE);
			rl_reply_main_recorder_box.setVisibility(View.GONE);
			rl_reply_main_play_record_box.setVisibility(View.VISIBLE);
		}else {
			rl_reply_main_record.setVisibility(View.VISIBLE);
			rl_reply_main_play_record_box.setVisibility(View.GONE);
		}
	}
	
	//录音按钮
	private void initRecord() {
		
		// A previous recorder is reset and dropped, so the next start runs initVoiceRecorder and
		// writes a new file.
		if (mRecorder != null) {
			mRecorder.resertMediaRecord();
			mRecorder = null;
		}
		
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0); 
		mEmotionSelector.hide();
		
		rl_reply_main_recorder_box.setVisibility(View.VISIBLE);
		btn_reply_main_finish_record.setVisibility(View.GONE);
		btn_reply_main_remove_record.setVisibility(View.GONE);
	}
	
	private void onRecorderError(String msg) {
		// An empty message is replaced by the banned-device string before it goes into the toast.
		if (StringUtils.isEmpty(msg)) {
			msg = getString(R.string.ex_device_has_banned);
		}
		resetRecordView();
		
		// The file is deleted, the clip dropped and the toast shown only when a voice path was
		// ever set.
		if (!StringUtils.isEmpty(mVoicePath)) {
			File file = new File(mVoicePath);
			FileUtils.deleteFile(file);
			mVideo = null;
			
			FoxToast.showException(ActivityAddCommentActivity.this, getString(R.string.ex_record_prefix, msg), Toast.LENGTH_SHORT);
		}
	}
	//录音视频界面隐藏
	private void resetRecordView() {

		// Returns the panel to NONE with the press-to-record icon and text, and hides both the
		// icon box and the panel.
		ros = RecordOperStatus.NONE;
		Drawable d = getResources().getDrawable(R.drawable.btn_press_to_talk);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		tv_reply_main_recorder_desc.setCompoundDrawables(null, d, null, null);
		tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_to_record);
		ll_reply_main_record_icon_box.setVisibility(View.GONE);
		rl_reply_main_recorder_box.setVisibility(View.GONE);
	}
	
	private void showKeybroad() {
		// The emotion and keyboard icons swap visibility, so only the one that switches away from
		// the current input is shown.
		iv_reply_main_emotion.setVisibility(View.VISIBLE);
		iv_reply_main_keybroad.setVisibility(View.GONE);
		mEmotionSelector.hide();
		
		imm.showSoftInput(et_reply_main_content, 0);
	}
	
	private void showEmotionSelector() {
		iv_reply_main_emotion.setVisibility(View.GONE);
		iv_reply_main_keybroad.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		
		mEmotionSelector.show();
	}
	
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The cell just after the last picture acts as the add button and opens a choice
			// popup, built once and reused. Any other position previews the picture at that index.
			if(position == Bimp.bmp.size()){
				  if (window == null) {
					window = new BottomPopuWindow(ActivityAddCommentActivity.this, mgv_reply_main_picture);
					List<String> list = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(list);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}else{
				UIhelper.lookPictureAtIndex(ActivityAddCommentActivity.this, position);
			}
		}
	};
	
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Item 0 opens the camera and item 1 the picture chooser; the popup closes after any
			// choice.
			switch (position) {
			case 0:
				startActionCamera();
				break;
			case 1:
				startTakePicture();
				break;

			default:
				break;
			}
			window.dismiss();
		}
	 };
	
	private EmotionSelector.EmotionActionListener mEmotionActionListener = new EmotionSelector.EmotionActionListener() {

		@Override
		public void onEmotionDelete() {
			int selection = et_reply_main_content.getSelectionStart();
        	String str = et_reply_main_content.getText().toString();
        	
        	 // When the character before the cursor is "]", the whole tag back to the nearest "["
        	 // is deleted. For example, "hi[smile]" with the cursor at 9 deletes indices 2 to 9
        	 // and leaves "hi". Otherwise, or when no "[" exists, one character is deleted.
        	 if (selection > 0) {
        		 String strEndTag = str.substring(selection - 1, selection);
				if ("]".equals(strEndTag)) {
					int start = str.lastIndexOf("[", selection - 1);
					int end = selection;
					if (start >= 0) {
						et_reply_main_content.getText().delete(start, end);
						return;
					}
				} 

				et_reply_main_content.getText().delete(selection - 1, selection);
        	 }
		}

		@Override
		public void onEmotionSelect(SpannableString emotion) {
			int seleStart = et_reply_main_content.getSelectionStart();
			// The emotion span is inserted at the cursor, not appended.
			et_reply_main_content.getText().insert(seleStart, emotion);
		}

		@Override
		public void onBlankEmotionSelect() {
			
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped whenever the screen leaves the foreground.
		stopAudio();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Bimp.destory();

		if (mRecorder != null) {
			// The recorder, if one was ever created, gets its own cleanup.
			mRecorder.onDestroy();
		}
		if(mediaPlayer!=null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
		
		// vVoice was bound to mVoiceItem in addVoiceToComment, and its listener is unbound here.
		vVoice.unbindListener();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the picture grid with action 1; addPictureToNote refreshes it with action 0.
		mGridViewAdapter.setAction(1);
		mGridViewAdapter.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 is the camera result; the photo is used only on RESULT_OK with a
			// known path, and that path is also recorded in Bimp.oriCameraPaths.
			if (resultCode == RESULT_OK && !StringUtils.isEmpty(mPhotoPath)) {
				addPictureToNote(mPhotoPath);
				Bimp.oriCameraPaths.add(mPhotoPath);
			}
			break;
		default:
			break;
		}
	}
	
	private void addPictureToNote(String path) {
		// Pictures are capped at nine; any further path is ignored without notice.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			mGridViewAdapter.setAction(0);
			mGridViewAdapter.update();
		}
	}
	
	private void startActionCamera() {
		// The path returned by UIhelper is stored for onActivityResult; "start_from_comment" is
		// passed as given.
		mPhotoPath = UIhelper.startActionCamera(this, "start_from_comment");
	}
	
	private void startTakePicture() {
		UIhelper.startTakePicture(this, "start_from_comment");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, Bimp.destory() is called and the screen finishes before the key is passed on to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bimp.destory();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Idle, recording, or paused with the finish button offered.
	 */
	enum RecordOperStatus {
		NONE, START, PAUSE
		
	}
}
