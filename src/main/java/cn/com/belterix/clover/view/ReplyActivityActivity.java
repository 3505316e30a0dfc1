/*
 * Lets the user write a comment on an activity, made of text capped at 1000 characters with
 * emotions inserted from a selector, up to nine pictures held in the static Bimp.drr list, and at
 * most one voice recording. Recording is driven by a three-state machine (NONE, START, PAUSE)
 * moved along by taps on the recorder text. Finishing a recording fills mVideo and swaps the
 * record entry for a playback row. Publishing gathers the intent's id, the text, the picture files
 * and the voice file into maps and passes them to ActivityNetImpl.publishComment along with
 * mHandler, whose messages with what 5 or 999 end the flow. Bimp's static state is cleared on
 * back, header back and onDestroy, so a later screen does not inherit these pictures.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.NoScrollGridView;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动回复（发表评论）
 */
@SuppressLint("HandlerLeak")
public class ReplyActivityActivity extends FoxIocActivity implements View.OnClickListener {

	/**
	 * Used to hide the soft keyboard whenever the recorder, emotion panel, picture popup or
	 * publish takes focus, and to show it again for typing.
	 */
	private InputMethodManager imm;
	private EmotionSelector mEmotionSelector;
	private HeaderView mHeaderView;
	private GridAdapter mGridViewAdapter;
	private ActivityNetImpl mImpl;
	private LoadingDialog mLoadingDialog;
	private AppContext appContext;
	
	@ViewInject(id = R.id.et_reply_main_content)
	private EditText et_reply_main_content;

	@ViewInject(id = R.id.tv_reply_main_wordNum)
	private TextView tv_reply_main_wordNum; 

	@ViewInject(id = R.id.iv_reply_main_emotion)
	private ImageView iv_reply_main_emotion; 

	@ViewInject(id = R.id.iv_reply_main_keybroad)
	private ImageView iv_reply_main_keybroad; 

	@ViewInject(id = R.id.mgv_reply_main_picture)
	private NoScrollGridView mgv_reply_main_picture; 

	@ViewInject(id = R.id.rl_reply_main_record)
	private RelativeLayout rl_reply_main_record; 

	@ViewInject(id = R.id.iv_reply_main_record_icon)
	private ImageView iv_reply_main_record_icon; 

	@ViewInject(id = R.id.tv_reply_main_record)
	private TextView tv_reply_main_record; 

	@ViewInject(id = R.id.rl_reply_main_play_record_box)
	private RelativeLayout rl_reply_main_play_record_box; 

	@ViewInject(id = R.id.iv_reply_main_play_record_icon)
	private ImageView iv_reply_main_play_record_icon; 

	@ViewInject(id = R.id.tv_reply_main_play_record_length)
	private TextView tv_reply_main_play_record_length; 

	@ViewInject(id = R.id.iv_reply_main_play_record_delete)
	private ImageView iv_reply_main_play_record_delete; 

	@ViewInject(id = R.id.rl_reply_main_recorder_box)
	private RelativeLayout rl_reply_main_recorder_box;

	@ViewInject(id = R.id.ll_reply_main_record_icon_box)
	private LinearLayout ll_reply_main_record_icon_box;

	@ViewInject(id = R.id.tv_reply_main_recorder_desc)
	private TextView tv_reply_main_recorder_desc;

	@ViewInject(id = R.id.btn_reply_main_remove_record)
	private Button btn_reply_main_remove_record;//取消

	@ViewInject(id = R.id.btn_reply_main_finish_record)
	private Button btn_reply_main_finish_record;//完成

	/**
	 * Created lazily by playAudio, reset before each play and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Non-null exactly when a finished recording is attached; checkEmpty and publishComment read
	 * it to decide whether voice is part of the comment.
	 */
	private FoxAudio mVideo;
	/**
	 * Built on the first startRecording after initRecord has dropped the previous one, so each
	 * recording session writes to a new file.
	 */
	private FleafMediaRecorder mRecorder;
	@Inject
	private HttpUtils httpUtils;
	private BottomPopuWindow window;

	private String mVoiceId;
	/**
	 * Set by initVoiceRecorder and reused for playback, upload and deletion of the recording file.
	 */
	private String mVoicePath;
	/**
	 * Filled when the camera is launched and read back in onActivityResult for request code 1.
	 */
	private String mPhotoPath;
	/**
	 * Recorder duration saved by recordComplete, later sent as "duration" and shown on the
	 * playback row.
	 */
	private long mMediaLength;
	/**
	 * Taken from the intent extra "id"; it is 0 when the extra is absent, and that value is still
	 * sent.
	 */
	private long id;
	private TextView tvRight;
	
	private AnimationDrawable mAnimVoiceIcon;
	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * and the publish result is handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5://发表评论
				hideLoadingDialog();
				// Assumes the sender puts an ActivityListBean in obj for what 5.
				ActivityListBean bean= (ActivityListBean) msg.obj;
				if(bean.isSuccess()){
					FoxToast.showToast(ReplyActivityActivity.this, getString(R.string.send_weike_comment_success), Toast.LENGTH_SHORT);
					// Static flag set only on success, so other code can learn a comment was
					// posted after this screen closes.
					ActivityConstant.publishCommentSucceed = true;
					ReplyActivityActivity.this.hideLoadingDialog();
					ReplyActivityActivity.this.finish();
				}else{
					// On failure the screen stays open with its content intact so the user can
					// send again.
					FoxToast.showWarning(ReplyActivityActivity.this, getString(R.string.send_weike_comment_error), Toast.LENGTH_SHORT);
				}
				break;
			case 999:
				// Network failure path: the dialog is closed and nothing is cleared.
				hideLoadingDialog();
				FoxToast.showWarning(ReplyActivityActivity.this, getResources().getString(R.string.check_network_status), Toast.LENGTH_SHORT);
				break;
			}
		}
		
	};
	
	//标题栏返回事件
	private HeaderView.OnButtonClickListener mBackButtonClickListener= new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			// Drops the static picture selection before the header leaves the screen.
			Bimp.destory();
			return false;
		}
	};

	//标题栏发表按钮点击事件
	private View.OnClickListener mHeaderRightButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			publishComment();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_activity_main);		
		// initView must run first because initDate attaches the publish listener to tvRight, which
		// only initView assigns.
		initView(savedInstanceState);
		initDate(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);		
		mHeaderView.setTitle(getString(R.string.view_title_tweet_comments));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
		
		// The header's right text view acts as the publish button; its click listener is attached
		// later in initDate.
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setText(getString(R.string.group_notice_pub));
		tvRight.setVisibility(View.VISIBLE);	
	}

	private void initDate(Bundle savedInstanceState) {
		id = getIntent().getLongExtra("id", 0);
		appContext =  (AppContext)getApplication();
		
		// The injected httpUtils is only filled after injection, so the network object is made
		// here rather than at field declaration.
		mImpl = new ActivityNetImpl((AppContext) getApplication(), httpUtils);
		
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mEmotionSelector = new EmotionSelector(this);
		mEmotionSelector.onCreate(savedInstanceState);
		mEmotionSelector.setEmotionActionListener(mEmotionActionListener);
		iv_reply_main_emotion.setOnClickListener(this);
		iv_reply_main_keybroad.setOnClickListener(this);
		et_reply_main_content.setOnClickListener(this);

		// Shows the full allowance before any typing; the watcher replaces it with the formatted
		// remaining count after the first change.
		tv_reply_main_wordNum.setText("1000"+"字");
		//判断文本长度
		checkTextLength();
		tv_reply_main_wordNum.setOnClickListener(this);

		mGridViewAdapter = new GridAdapter(this);
		mgv_reply_main_picture.setAdapter(mGridViewAdapter);
		mgv_reply_main_picture.setOnItemClickListener(picsItemListener);
		
		rl_reply_main_record.setOnClickListener(this);		
		tv_reply_main_recorder_desc.setOnClickListener(this);
		ll_reply_main_record_icon_box.setOnClickListener(this);
		btn_reply_main_remove_record.setOnClickListener(this);
		btn_reply_main_finish_record.setOnClickListener(this);
		rl_reply_main_play_record_box.setOnClickListener(this);
		iv_reply_main_play_record_delete.setOnClickListener(this);
		tvRight.setOnClickListener(mHeaderRightButtonClickListener);
		rl_reply_main_recorder_box.setOnClickListener(this);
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
	
	//效验字符串长度
	private void checkTextLength() {
		// The filter cuts off input past 1000 characters, so the counter never goes below zero;
		// with 40 characters typed it shows 1000 - 40 = 960.
		InputFilter[] filters = { new InputFilter.LengthFilter(1000) };
		et_reply_main_content.setFilters(filters);
		et_reply_main_content.addTextChangedListener(new TextWatcher() {
			int length = 0;
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Recomputed from the whole text on every change, so pasting and emotion insertion
				// update the counter too.
				tv_reply_main_wordNum.setText(getString(R.string.view_note_publish_words_left, 
						(1000 - et_reply_main_content.getText().toString().length())));
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>length){
					int pos = s.length()-1;
					char c = s.charAt(pos);
				}
				length = s.length();									
			}
		});
	}

	//点击事件
	public void onClick(View v) {
		// One handler serves every view that registered this activity as its listener, picked by
		// view id.
		switch (v.getId()) {
		case R.id.et_reply_main_content://动态内容
			showKeybroad();
			break;
		case R.id.iv_reply_main_emotion://表情
			showEmotionSelector();
			break;
		case R.id.iv_reply_main_keybroad://键盘
			showKeybroad();
			break;
		case R.id.tv_reply_main_wordNum://字数
			// Tapping the counter clears all text, and the watcher then resets the count to 1000.
			et_reply_main_content.setText("");
			break;
		case R.id.rl_reply_main_record://录制音频
			initRecord();
			break;		
		case R.id.rl_reply_main_play_record_box://播放
			playAudio();
			break;
		case R.id.iv_reply_main_play_record_delete://删除录音
			// Playback is stopped before the file goes, and clearing mVideo removes the voice from
			// the publish and emptiness checks.
			stopAudio();
			FileUtils.deleteFile(mVoicePath);
			mVideo = null;
			showPlayRecord(false);
			break;
		case R.id.rl_reply_main_recorder_box://录音框
			// Tapping the recorder overlay closes it only when no recording is running or paused.
			if(ros == RecordOperStatus.NONE){
				resetRecordView();
				cancelRecording();
			}			
			break;
		case R.id.tv_reply_main_recorder_desc://再次录音
			checkRecordingStatus();
			break;
		case R.id.btn_reply_main_finish_record://完成入录音
			// recordComplete runs before resetRecordView because the reset sets the state back to
			// NONE and hides the recorder box.
			recordComplete();
			resetRecordView();
			break;
		case R.id.btn_reply_main_remove_record://取消录音
			resetRecordView();
			cancelRecording();
			break;
		case R.id.ll_reply_main_record_icon_box:
			// Acts only in the NONE state and leaves the view as it is.
			if(ros == RecordOperStatus.NONE){
				cancelRecording();
			}			
			break;
		}
	}

	private void publishComment() {
		// Playback, keyboard and emotion panel are all stopped or hidden before the empty check,
		// so they are closed even when publishing is refused.
		stopAudio();
        imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
        mEmotionSelector.hide();
        
        if (checkEmpty()){
        	FoxToast.showToast(this, getString(R.string.content_can_not_null), Toast.LENGTH_SHORT);
            return;
        } 
        showLoadingDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", Long.valueOf(id));
        String content = et_reply_main_content.getText().toString();
        
        map.put("content", content);
        // Stays null when there is no existing picture and no voice, so the network call then gets
        // null rather than an empty map.
        Map<String, File> annexMap = null;
        for (String path : Bimp.drr) {
        	File file = new File(path);
        	// Picture paths whose files no longer exist are skipped silently, and keying by
        	// absolute path merges duplicate paths into one entry.
        	if (file.exists()){
        		if(annexMap == null)
        			annexMap = new HashMap<String, File>();
        		annexMap.put(file.getAbsolutePath(), file);
        	}
        }
        if(mVideo!=null){
        	// The voice file is added without an existence check; duration goes along only when
        	// voice is attached.
        	File file = new File(mVoicePath);
        	if(annexMap==null)
        		annexMap = new HashMap<String, File>();
        	annexMap.put(file.getAbsolutePath(), file);
        	map.put("duration", mMediaLength);
        }
        //发表评论
        mImpl.publishComment(map, annexMap, mHandler);
	}
	
	/**
	 * Returns true only when text, voice and pictures are all absent; text "" with one picture
	 * gives false and the comment is sent. Whitespace-only text is not empty under the
	 * commons-lang3 isEmpty length check.
	 */
	private boolean checkEmpty() {
		String string = et_reply_main_content.getText().toString();
		return (StringUtils.isEmpty(string) && mVideo==null && Bimp.drr.isEmpty());
	}
	
	//播放多媒体
	private void playAudio(){
		// The first call creates the player and a completion hook that runs stopAudio, which also
		// rewinds the icon animation.
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				//播放完事件
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		}else{
			// An existing player is put back to idle so a data source can be set again.
			mediaPlayer.reset();
		}
		
		if(mediaPlayer.isPlaying()){
			stopAudio();
		}else{
			try {
				if(mAnimVoiceIcon == null){
					// The background is cached once and assumed to be an AnimationDrawable; the
					// cast fails otherwise.
					mAnimVoiceIcon = (AnimationDrawable)iv_reply_main_play_record_icon.getBackground();
				}
				mAnimVoiceIcon.start();
				PhoneUtils.playAudio(mediaPlayer, mVoicePath);				
			} catch (IOException e) {
				// On a read failure the animation goes back to its first frame and a warning is
				// shown.
				mAnimVoiceIcon.stop();
				mAnimVoiceIcon.selectDrawable(0);
				FoxToast.showWarning(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			}
		}
	}
	//停止播放多媒体
	private void stopAudio() {
		// Both checks let publishComment and the delete button call this when nothing was ever
		// played.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		
		if (mAnimVoiceIcon != null) {
			mAnimVoiceIcon.stop();
			mAnimVoiceIcon.selectDrawable(0);
		}
	}
	
	//录音操作状态
	enum RecordOperStatus{NONE, START, PAUSE};
	private RecordOperStatus ros = RecordOperStatus.NONE;
	//检查录音状态
	private void checkRecordingStatus() {
		Drawable voiceImage;
		switch (ros) {
		case NONE:
			ros = RecordOperStatus.START;//可录音
			voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
			voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
			ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
			btn_reply_main_remove_record.setVisibility(View.VISIBLE);
			btn_reply_main_finish_record.setVisibility(View.GONE);
			startRecording();
			break;
		case START:
			ros = RecordOperStatus.PAUSE;
			voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
			voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_continue_record);
			btn_reply_main_remove_record.setVisibility(View.GONE);
			// The finish button is visible only while paused, so recordComplete is reached from
			// the PAUSE state.
			btn_reply_main_finish_record.setVisibility(View.VISIBLE);
			ll_reply_main_record_icon_box.setVisibility(View.GONE);
			pauseRecording();
			break;
		case PAUSE:
			ros = RecordOperStatus.START;
			voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
			voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
			tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
			tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_end_record);
			ll_reply_main_record_icon_box.setVisibility(View.VISIBLE);
			btn_reply_main_remove_record.setVisibility(View.VISIBLE);
			btn_reply_main_finish_record.setVisibility(View.GONE);
			startRecording();
			break;
		}
	}
	
	//录音完成
	private void recordComplete() {
		try {
			mRecorder.stop();
			mMediaLength = mRecorder.getRecordDuration();
			if(mMediaLength>=1){
				addVoiceToComment();
			}else{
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
		// Does nothing when no recorder exists yet.
		if(mRecorder!=null){
			mRecorder.pause();
		}
	}
	
	//开始录音
	private void startRecording() {
		// Only a null recorder is built and started; an existing one continues, which is how PAUSE
		// to START resumes the same file.
		try {
			if(mRecorder == null){
				initVoiceRecorder();
				mRecorder.start();
			}else{
				mRecorder.continueToPlay();
			}			
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}

	//取消录音
	private void cancelRecording() {
		// mVideo is cleared whether or not a recorder exists, and the file at the current
		// mVoicePath is deleted when that path is set.
		ll_reply_main_record_icon_box.setVisibility(View.GONE);
		try {
			if (mRecorder!=null) {
				mRecorder.stop();
			}
			mVideo = null;
		} catch (IllegalStateException e) {
			onRecorderError(e.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
		
		if(cn.com.belterix.util.StringUtils.isNotEmpty(mVoicePath)){
			FileUtils.deleteFile(mVoicePath);
		}
	}

	//初始化录音组件
	private void initVoiceRecorder() {
		 // The path is the build directory plus a fresh UUID plus ".amr", so every new recorder
		 // writes to its own file.
		 mVoiceId = cn.com.belterix.util.StringUtils.getUUID();
		 mVoicePath = cn.com.belterix.util.StringUtils.concat(new String[]{Constants.buildFilePath(), mVoiceId, ".amr"});
		 mRecorder = new FleafMediaRecorder(iv_reply_main_record_icon, mVoicePath);
	}
	//添加录音到动态
	private void addVoiceToComment() {
		// The FoxAudio is made once per attachment, with an id of the UUID plus the file's
		// extension, for example "<uuid>.amr".
		if(mVideo==null){
			mVideo = new FoxAudio();
			mVideo.setSuffix("amr");
			mVideo.setId(mVoiceId+"."+FileUtils.getExt(mVoicePath));
		}		
		mVideo.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())
					+"." + mVideo.getSuffix();
		mVideo.setLength(mMediaLength);
		
		File file = new File(mVoicePath);
		// Size is whole kilobytes, rounded: a 5,632-byte file gives 5632 / 1024 = 5.5, which
		// rounds to 6.
		float voiceSize = Math.round(file.length()/1024.0F);
		mVideo.setSize(voiceSize);
		mVideo.setUri(mVoicePath);
		mVideo.setUrl(mVoicePath);
		mVideo.setDownloadState(2);
		// The recorder overlay is hidden before the playback row is shown.
		rl_reply_main_recorder_box.setVisibility(View.GONE);
		showPlayRecord(true);
	}
	
	//显示播放语音UI
	private void showPlayRecord(boolean isShowPlay) {
		// true hides the record entry and overlay and shows the playback row with its length;
		// false only brings the record entry back and hides playback.
		if(isShowPlay){
			rl_reply_main_record.setVisibility(View.GONE);
			rl_reply_main_recorder_box.setVisibility(View.GONE);
			rl_reply_main_play_record_box.setVisibility(View.VISIBLE);
			tv_reply_main_play_record_length.setText(DateUtils.formatTimeLong(mMediaLength, 12));
		}else{
			rl_reply_main_record.setVisibility(View.VISIBLE);
			rl_reply_main_play_record_box.setVisibility(View.GONE);
		}
	}
		
	//初始化录音
	private void initRecord() {
		// Discards any earlier recorder so the next start builds a new one with a new file path.
		if(mRecorder!=null){
			mRecorder.resertMediaRecord();
			mRecorder = null;
		}
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), 0);
		mEmotionSelector.hide();
		// The overlay opens with finish and cancel hidden; checkRecordingStatus shows them once
		// the state changes.
		rl_reply_main_recorder_box.setVisibility(View.VISIBLE);
		btn_reply_main_finish_record.setVisibility(View.GONE);
		btn_reply_main_remove_record.setVisibility(View.GONE);
	}
	
	//录音组件错误拦截
	private void onRecorderError(String errorMsg) {
		// An empty message is replaced with a default text before it is shown.
		if(cn.com.belterix.util.StringUtils.isEmpty(errorMsg)) errorMsg = getString(R.string.ex_device_has_banned);
		resetRecordView();
		// File deletion and the toast happen only when a path was set, so an error before any
		// recorder was made shows nothing.
		if (!cn.com.belterix.util.StringUtils.isEmpty(mVoicePath)) {
			File file = new File(mVoicePath);
			FileUtils.deleteFile(file);
			mVideo = null;
			FoxToast.showException(this, getString(R.string.ex_record_prefix,errorMsg), Toast.LENGTH_SHORT);
		}
	}
	//重置状态
	private void resetRecordView() {
		// Returns to NONE, so the next tap on the recorder text starts a fresh recording.
		ros = RecordOperStatus.NONE;
		Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
		voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
		tv_reply_main_recorder_desc.setCompoundDrawables(null, voiceImage, null, null);
		tv_reply_main_recorder_desc.setText(R.string.widget_chat_input_press_to_record);
		ll_reply_main_record_icon_box.setVisibility(View.GONE);
		rl_reply_main_recorder_box.setVisibility(View.GONE);
	}

	//显示键盘
	private void showKeybroad() {
		// The emotion and keyboard icons swap, so only the action not currently showing is
		// offered.
		iv_reply_main_emotion.setVisibility(View.VISIBLE);
		iv_reply_main_keybroad.setVisibility(View.GONE);
		mEmotionSelector.hide();
		imm.showSoftInput(et_reply_main_content, 0);
	}

	//显示表情选择
	private void showEmotionSelector() {
		iv_reply_main_emotion.setVisibility(View.GONE);
		iv_reply_main_keybroad.setVisibility(View.VISIBLE);
		// HIDE_NOT_ALWAYS keeps a keyboard the user opened explicitly, while still hiding one
		// opened implicitly.
		imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mEmotionSelector.show();
	}

	//多媒体图片监听器
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 opens the camera and 1 the album; the popup is dismissed for any
				// choice.
				switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
					break;
				}
				window.dismiss();
			}
		};
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == Bimp.bmp.size()) {
				// The popup is built once with its options and reused on later taps.
				if (window == null) {
					window = new BottomPopuWindow(ReplyActivityActivity.this, mgv_reply_main_picture);
					List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();	
				imm.hideSoftInputFromWindow(et_reply_main_content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}else{
				UIhelper.lookPictureAtIndex(ReplyActivityActivity.this,position);
			}			
		}
	} ;
	//表情监听器
	private EmotionSelector.EmotionActionListener mEmotionActionListener = new EmotionSelector.EmotionActionListener() {		
		@Override
		public void onEmotionSelect(SpannableString emotion) {			
			et_reply_main_content.getText().insert(et_reply_main_content.getSelectionStart(), emotion);	
		}
		@Override
		public void onEmotionDelete() {
			// If the character before the cursor is "]" and a "[" occurs earlier, the whole
			// bracketed token is removed: "hi[smile]" with the cursor at 9 deletes indices 2 to 9,
			// leaving "hi". Otherwise one character is deleted, and at position 0 nothing happens.
			int selection = et_reply_main_content.getSelectionStart();
			String content = et_reply_main_content.getText().toString();
			if (selection > 0) {
				String strEndTag = content.substring(selection - 1, selection);
				int start = content.lastIndexOf("[", selection - 1);
				if ("]".equals(strEndTag) && start >= 0) {
					int end = selection;
					et_reply_main_content.getText().delete(start, end);
				} else {
					et_reply_main_content.getText().delete(selection - 1,selection);
				}
			}			
		}
		public void onBlankEmotionSelect() {}
	};

	//添加图片到动态
	private void addPictureToNote(String imagePath) {
		 // Pictures past the ninth are ignored without telling the user.
		 if (Bimp.drr.size() < 9) {
    		Bimp.drr.add(imagePath);
    		mGridViewAdapter.setAction(0);
    		mGridViewAdapter.update();
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static pictures are cleared, the recorder is destroyed and the player released, so no
		// media resources outlive the screen.
		Bimp.destory();
		if(mRecorder != null){
			mRecorder.onDestroy();
		}
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes the grid from Bimp whenever the activity receives a new intent.
		mGridViewAdapter.setAction(1);
		mGridViewAdapter.update();
	}
	
	//返回照片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Only request code 1 is handled, and the photo is added only when the camera returned
			// OK and a path was saved when it was launched.
			if (resultCode == RESULT_OK && !cn.com.belterix.util.StringUtils.isEmpty(mPhotoPath)){
				addPictureToNote(mPhotoPath);
				// The path is also kept in Bimp.oriCameraPaths alongside the selection list.
				Bimp.oriCameraPaths.add(mPhotoPath);
			}
			break;
		default:
			break;
		}	
	}
	
	//打开系统照相机
	private void startActionCamera(){
		// Keeps the path returned by the launcher so onActivityResult can find the captured photo.
		mPhotoPath = UIhelper.startActionCamera(this, "start_from_comment");
	}
	//从相册打开
	private void startTakePicture(){
		 UIhelper.startTakePicture(this, "start_from_comment");
	}
	
	//点击回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	// Clears the static pictures and finishes; the event is still passed to the superclass
	    	// afterward.
	    	Bimp.destory();
	    	finish();
		}
	    return super.onKeyDown(keyCode, event);
	}
	
}
