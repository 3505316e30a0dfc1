/*
 * Builds and publishes a homework post made of text, up to nine pictures, an optional voice clip
 * and a set of receiving classes. Pictures are held in the static Bimp lists and shown through a
 * GridAdapter. Voice is recorded in one of two ways: the press-to-talk buttons drive a pausable
 * FleafMediaRecorder, or the listener callbacks (onVoiceRecordingStart and its siblings) drive a
 * VoiceRecorder. Both routes write the file at attachmentPath and attach the result to the shared
 * voice field. Receivers are picked in HWReceiverActivity and come back under request code 7 as a
 * comma-joined classId. Publishing runs on the app executor, and MyHandler brings the outcome back
 * to the UI thread.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.service.HomeWorkService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import cn.com.belterix.tweet.NotePubView;

public class HWAddHomeWorkActivity extends FoxIocActivity implements MsgEditView.OnActionListener,RecordView.RecordListener{	
	/**录音音量动画图片*/
	private static final int[] recorderEffectPicResources = new int[] { R.drawable.bmp_recorder_active0, R.drawable.bmp_recorder_active1,
			R.drawable.bmp_recorder_active2, R.drawable.bmp_recorder_active3, 
			R.drawable.bmp_recorder_active4, R.drawable.bmp_recorder_active5,
			R.drawable.bmp_recorder_active5, R.drawable.bmp_recorder_active5, 
			R.drawable.bmp_recorder_active5, R.drawable.bmp_recorder_active5 };
	
	/**
	 * Message code sent by publishHomeworkTask once sendHomeWorks returns; MyHandler answers it by
	 * finishing the screen. The public codes below are the other what values MyHandler switches
	 * on.
	 */
	private static final int VIEW_STATE_PUBLISH_WOKE_SUCCESS = 4;
	/**设置 录音容器  可以点击 */
	@ViewInject(id = R.id.view_note_publish_voice_record)
	private RecordView vVoice;
	@ViewInject(id = R.id.view_tweet_publish_content_input)
	private EditText etContent;
	public static final int VIEW_STATE_IMAGE_DONE = 20;
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
	public static final int VIEW_STATE_WARNING = -1;
	public static final int VIEW_STATE_TWEET_ERROR = -2;
	/**
	 * Shared by playAudio, onRecordStart and stopAudio. It is created lazily and released only in
	 * onVoiceRecordingStart, which sets it back to null so the next playback builds a fresh
	 * player.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Path of the most recent recording file, set by initVoiceRecorder. Both recording routes
	 * write there and playback reads it. onRecorderError() points it back at the attached clip's
	 * uri when a newer file is discarded.
	 */
	private String attachmentPath;
	private HeaderView headerView;
	/**录音 提示文字*/
	@ViewInject(id = R.id.view_note_publish_voice_tag)
	private TextView tvVoiceTag;
	/**删除录音图标*/
	@ViewInject(id = R.id.view_tweet_publish_voice_delete)
	private RotateImageView rivVoiceDelete;
	
	/**录音条 全部 包含开始暂停 */
	@ViewInject(id = R.id.view_note_publish_voice)
	private View vAddRecord;
	
	/**录音 时间*/
	@ViewInject(id = R.id.view_tweet_publish_voice_length)
	private TextView tvVoiceLength;
	/**录音 图片*/
	@ViewInject(id = R.id.view_note_publish_voice_arrow)
	private ImageView ivVoiceArrow;
	/**录音图标*/
	@ViewInject(id = R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoiceIcon;
	/**录音widgets 开始按钮*/
	@ViewInject(id = R.id.view_note_publish_press_to_talk)
	private TextView rivPressToTalk;
	/**录音开始 结束按钮*/
	@ViewInject(id = R.id.confim_to_end_recording)
	private Button endRecording;
	/**录音 开始 暂停 按钮 添加*/
	@ViewInject(id = R.id.view_note_publish_record_button_box)
	private View vRecordWidgets;
	
	/**录音 删除按钮*/
	@ViewInject(id = R.id.remove_recording)
	private Button  removeRecording;
	
	@ViewInject(id=R.id.loading)
	private ImageView ivLoading;
	
	@ViewInject(id = R.id.view_tweet_publish_scrollview)
	private ScrollView scrollContent;
	
	/**
	 * Used to close the soft keyboard when the photo-source popup opens, so the popup is not
	 * covered.
	 */
	private InputMethodManager imm;
	/**正在运行动画 动画*/
	private AnimationDrawable animVoiceIcon;
	/**加载中 旋转动画*/
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	/**处理中 */
	@ViewInject(id = R.id.loading_box)
	private View vLoading;
	/**添加宽度*/
	private int normalWidth = 0;
	/**临时变量*/
	protected TagItem lastSelectedSubject;
	@ViewInject(id = R.id.view_tweet_publish_pictures)
	private GridView gvPictures;
	/**
	 * Photo-source popup. It is built on the first tap of the add cell and reused on later taps.
	 */
	private BottomPopuWindow window;
	private GridAdapter adtPicture;
	/**
	 * Bound to the same view id as vRecordEffectWidgets. The callback route toggles that view
	 * through this field, and the button route toggles it through the other field.
	 */
	@ViewInject(id = R.id.recorder_box)
	private LinearLayout llRecorderBox;
	/**录音音量 的显示 MediaRecorder.getMaxAmplitude*/
	@ViewInject(id = R.id.recorder_bmp)
	private ImageView ivRecorderBmp;
	/**调节动画专用*/
	@ViewInject(id = R.id.recorder_bmp)
	private ImageView ivRecordEffect;
	
	/**
	 * Used only by the callback route. Each initVoiceRecorder call replaces it together with
	 * mRecorder.
	 */
	private VoiceRecorder voiceRecorder;
	/**开始录音 按钮的状态*/
	private NotePubView.RecordOperStatus ros = NotePubView.RecordOperStatus.NONE;
	
	/**
	 * The attached clip; null means no voice is attached. hasVoice, the back checks and
	 * createTweet all read it, and onRecordDelete clears it.
	 */
	private FoxAudio voice = null;
	
	private MediaRecorder mediaRecorder;
	/**录音长度*/
	private int mediaLength;
	/**录音 id 临时起到唯一标识符的作用*/
	private String voiceId;
	
	private AppContext appContext;
	
	/**
	 * Created during field initialisation, which runs on the main thread. The Handler therefore
	 * binds to the main looper, so its messages reach the UI even when they are sent from the
	 * executor thread.
	 */
	private MyHandler tweetPubHandler = new MyHandler(this);
	
	/**发布按钮*/
	private TextView headerSend;
	
	@Inject
	private CacheUtils cacheUtilsForTweet;
	private FoxConfirmDialog dialogDeleteWarning;
	
	@Inject
	private HomeWorkService homeWorkService;
	/**
	 * Comma-separated ids of the selected classes, built in onActivityResult and passed to
	 * sendHomeWorks. For ids 12 and 15 it is "12,15".
	 */
	private String classId;
	
	/**
	 * publishHomework refuses to send while this is null or empty.
	 */
	private ArrayList<HWClassesDTO> receivers;//选中的班级
	/**
	 * Returned by HWReceiverActivity and handed back to it on the next launch, together with
	 * receivers.
	 */
	private ArrayList<HWClassesDTO> cacheClassDatas;
	private String receiverCountStr;
	@ViewInject(id = R.id.tv_receiver_count)
	private TextView receiverCount;
	@ViewInject(id = R.id.add_receiver_layout)
	private RelativeLayout addReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_add_layout);
		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Format string filled in onActivityResult with the receiver count, which is passed as a
		// String.
		receiverCountStr = appContext.getResources().getString(R.string.hw_tv_receiver_count);
		normalWidth = getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size);
		Log.d("FoxIoC-FoxIocActivity", "normalWidth = "+normalWidth);
		getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size_thumb);
		
		// headerView must exist before initTitle and initView run further down, since both call
		// into it.
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTIFACATION);
		headerView.onCreate(savedInstanceState);
		headerView.getRivPlain().setVisibility(View.GONE);
		headerSend = headerView.getOperateTextView();
		headerSend.setVisibility(View.VISIBLE);
		headerSend.setText(R.string.hw_homework_publish);
		headerSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only input accepted by StringUtils.isValidInput is published. Disabling the
				// button first blocks repeat taps; the no-receivers path and the MyHandler success
				// and error codes enable it again. Playback is stopped before the sending overlay
				// appears.
				if (StringUtils.isValidInput(etContent.getText().toString())) {
					v.setEnabled(false);
					stopAudio();
					publishHomework();
				} else {
					// This goes through the handler as VIEW_STATE_TWEET_ERROR, so it also runs
					// onTweetPublishedFailed, which resets the title and hides the loading overlay
					// before showing the toast.
					sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
				}
			}
		});
		
		initTitle();
		
		addReceiver.setOnClickListener(new mAddReceiverOnClickListener());
		// Confirmation shown when the user leaves with unsent text, pictures or voice. Both the
		// back key and the header back button open it.
		dialogDeleteWarning =
				new FoxConfirmDialog(this, R.string.sys_exit_title,
						R.string.view_tweet_publish_back_warning);
					dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Discarding the draft clears the Bimp picture state and deletes the
						// attached voice file before the screen closes.
						Bimp.destory();	
						if(hasVoice()){
							FileUtils.deleteFile(voice.getUri());
						}
						
						finish();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// hide keeps the dialog available for the next back press; onDestroy
						// dismisses it for good.
						dialogDeleteWarning.hide();
					}
				}).setPositiveButtonText(R.string.sys_exit_now)
					.setNegativeButtonText(R.string.sys_continue_edit);
		//加载中 拦截点击
		vLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		adtPicture = new GridAdapter(this,1);
		gvPictures.setAdapter(adtPicture);
		// Taps on the grid go to picsItemListener, which tells the add cell apart from a picture
		// by its position.
		gvPictures.setOnItemClickListener(picsItemListener);
		
		initView();
		vAddRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dropping an earlier FleafMediaRecorder makes the next press-to-talk tap go
				// through initVoiceRecorder, giving a new recorder and file instead of continuing
				// the old one.
				if(mRecorder!=null){
					mRecorder.resertMediaRecord();
					mRecorder = null;
				}
				// The panel opens with only press-to-talk offered; Delete and End appear once
				// recording starts or pauses.
				vRecordWidgets.setVisibility(View.VISIBLE);
				removeRecording.setVisibility(View.GONE);
				endRecording.setVisibility(View.GONE);
			}
		});
		
		endRecording.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops and attaches the clip first, then returns the buttons to NONE.
				// recordComplete's error path resets the view itself, so running the reset a
				// second time changes nothing.
				recordComplete();
				resertRecordView();
			}
		});
		
		removeRecording.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Resetting ros to NONE before stopping means the next tap starts a new recording.
				resertRecordView();
				cancelRecording();
				
			}
		});
		// Three-state toggle on ros. NONE starts recording, START pauses it, and PAUSE resumes it.
		// Delete is offered only while recording and End only while paused, so a clip is always
		// finished from the paused state.
		rivPressToTalk.setOnClickListener(new View.OnClickListener() {
			// The drawable is kept in the listener and replaced on every tap.
			Drawable voiceImage = null;
			@Override
			public void onClick(View v) {
				switch (ros) {
				case NONE:
					// A disabled panel does not fire its own click listener, which would hide it
					// mid-recording. showAddVoiceTag enables it again.
					vRecordWidgets.setEnabled(false);
					ros = NotePubView.RecordOperStatus.START;
					voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
					// setCompoundDrawables draws using the drawable's own bounds, so the bounds
					// are set from its intrinsic size first; otherwise the icon would not show.
					voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
					rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
					vRecordEffectWidgets.setVisibility(View.VISIBLE);
					removeRecording.setVisibility(View.VISIBLE);
					endRecording.setVisibility(View.GONE);
					startRecording();
	                break;
				case START:
					ros = NotePubView.RecordOperStatus.PAUSE;
					voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
					voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
					rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
					removeRecording.setVisibility(View.GONE);
					endRecording.setVisibility(View.VISIBLE);
					vRecordEffectWidgets.setVisibility(View.GONE);
					pauseRecording();
	                break;
				case PAUSE:
					ros = NotePubView.RecordOperStatus.START;
					voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
					voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
					rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
					vRecordEffectWidgets.setVisibility(View.VISIBLE);
					removeRecording.setVisibility(View.VISIBLE);
					endRecording.setVisibility(View.GONE);
					// mRecorder normally still holds the paused recorder here, so startRecording
					// calls continueToPlay rather than creating a new file.
					startRecording();
	                break;
				default:
					break;
				}
			}
		});
		// Tapping the panel's own background hides it.
		vRecordWidgets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vRecordWidgets.setVisibility(View.GONE);
			}
		});
		// Registers this activity as the RecordView.RecordListener of the attached-clip view.
		vVoice.setListener(this);
	}
	/**录音时候波形图的动画*/
	@ViewInject(id = R.id.recorder_box)
	private View vRecordEffectWidgets;
	/**
	 * Recorder for the button route. It survives a pause so that resuming continues the same file,
	 * and only the vAddRecord tap clears it.
	 */
	private FleafMediaRecorder mRecorder;
	private void pauseRecording(){
		if(mRecorder != null){
			mRecorder.pause();
		}
		
	}
	/**
	 * Any failure, including one while building the recorder, goes to onRecorderError(String),
	 * which resets the buttons and deletes the partial file.
	 */
	private void startRecording(){
		try{
			if(mRecorder == null){
				initVoiceRecorder();
				mRecorder.start();
			} else {
				mRecorder.continueToPlay();
			}
		}catch(Exception e){
			onRecorderError(e.getMessage());
		}
	}
	/**
	 * Restores the empty voice area, stops the recorder and deletes its file. A failed stop is
	 * reported, but the deletion at the end still runs.
	 */
	private void cancelRecording() {
		showAddVoiceTag();
		//录音停止
		try{
			mRecorder.stop();
		}catch(IllegalStateException e){
			onRecorderError(e.getMessage());
		}catch(Exception e){
			onRecorderError(e.getMessage());
		}
		
		FileUtils.deleteFile(attachmentPath);
	}
	
	
	/**
	 * The toast appears only when a recording path exists; with an empty attachmentPath the view
	 * is reset without a message.
	 */
	private void onRecorderError(String errorMsg){
		resertRecordView();
		if(!StringUtils.isEmpty(attachmentPath)){
			File file = new File(attachmentPath);
			FileUtils.deleteFile(file);
			
			FoxToast.showException(HWAddHomeWorkActivity.this, getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);	
		}
		
	}
	
	/**
	 * A duration below 1 is rejected as too short, and its file is deleted through
	 * onRecorderError; otherwise the clip becomes the attached voice.
	 */
	private void recordComplete(){
		try{
			mRecorder.stop();
			mediaLength = mRecorder.getRecordDuration();
			if(mediaLength >= 1){
				addVoiceToNote();
			} else {
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
				return;
			}
		}catch(IllegalStateException e){
			onRecorderError(e.getMessage());
	        return;
		}catch(Exception e){
			onRecorderError(e.getMessage());
	        return;
		}
	}
	/**还原录音显示界面*/
	private void resertRecordView() {
		// NONE makes the next press-to-talk tap start over, and hiding vRecordWidgets closes the
		// button panel.
		ros = NotePubView.RecordOperStatus.NONE;
		Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
		voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
		rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
		rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
		vRecordEffectWidgets.setVisibility(View.GONE);
		vRecordWidgets.setVisibility(View.GONE);
	}
	/**
	 * Reverses showVoice: hides the clip view and lets the add-recording row be tapped again.
	 */
	private void showAddVoiceTag(){
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		vRecordWidgets.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
	}
	/**
	 * An existing voice object is reused. Its id stays from the first clip, while uri, url, length
	 * and size take the new file's values.
	 */
	private void addVoiceToNote() {
		
		if (voice == null) {
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
		}
		
		voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())  + "." + voice.getSuffix();
		voice.setLength(mediaLength);
		
		//以KB为单位
		File mp3File = new File(attachmentPath);
		// Size in whole kilobytes. A 3,500-byte file gives 3500 / 1024 = 3.42, which rounds to 3;
		// Math.round returns an int that widens back to float.
		float mp3BiSize = mp3File.length();
		float mp3KbSize = Math.round(mp3BiSize / 1024f);
		
		voice.setSize(mp3KbSize);
		voice.setUri(attachmentPath);
		voice.setUrl(attachmentPath);
		voice.setDownloadState(2);
		vRecordWidgets.setVisibility(View.GONE);
		showVoice();
	}
	
	/**显示录音*/
	private void showVoice(){
		tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
		
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		// vAddRecord stays disabled while a clip is attached, so only one clip exists until
		// onRecordDelete re-enables it.
		vAddRecord.setEnabled(false);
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
	 * Runs on the app executor, so it reaches the UI only through tweetPubHandler. createTweet
	 * also runs on that thread. The returned id is stored on the item, and any exception becomes a
	 * VIEW_STATE_TWEET_ERROR message instead of the success code.
	 */
	private Runnable publishHomeworkTask = new Runnable() {	
		@Override
		public void run() {
			TweetItem homework = createTweet();
				try {
					String homeworkId = homeWorkService.sendHomeWorks(homework,classId,null,null);
					homework.setId(homeworkId);
				} catch (Exception e) {
					sendErrorMessage(e.getMessage());
					return;
				}
		tweetPubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_WOKE_SUCCESS);
			
		}
	};
	
	/**
	 * Static, and holds the activity through a WeakReference so that queued messages do not keep
	 * it alive. Each what code maps to one UI reaction.
	 */
	static class MyHandler extends Handler {
		WeakReference<HWAddHomeWorkActivity> reference;
		public MyHandler(HWAddHomeWorkActivity act){
			reference = new WeakReference<HWAddHomeWorkActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			//取出WeakReference中缓存的Activity
			HWAddHomeWorkActivity activity = reference.get();
			switch (msg.what) {
			
			case VIEW_STATE_PUBLISH_WOKE_SUCCESS:
				activity.onHomeWorkSuccess();
				// The send button is enabled again even though the screen is already finishing.
				activity.headerSend.setEnabled(true);
				break;
			
			case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
				activity.onTweetPublishedSuccess();
				break;	
			case VIEW_STATE_WARNING:
				String message = (String) msg.obj;
				activity.showWarningMessage(message);
				break;	
			case VIEW_STATE_TWEET_ERROR:
				String errorMsg = (String) msg.obj;
				activity.onTweetPublishedFailed(errorMsg);
				activity.headerSend.setEnabled(true);
				break;
			//图片准备完成
			case VIEW_STATE_IMAGE_DONE:
				// Shows the grid, then removes the processing overlay and stops its spinner.
				activity.showPictureGridView();
				activity.hidePictureProcessingView();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * 选图返回后刷新图片列表
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Refreshes the adapter from the current picture selection and makes sure the grid is
		// visible.
		adtPicture.update();
		showPictureGridView();
	}
	
	
	/**
	 * Set when the camera is launched and read when request code 1 returns.
	 */
	private	String path;
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous picture list, receivers and classId stay
		// as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1://拍照返回
				if(!StringUtils.isEmpty(path)){
					// The capture is appended only while fewer than nine pictures are held.
					addPictureToTweet(path);
					showPictureGridView();
				}
				break;
			case 7://选取班级
				receivers = data.getParcelableArrayListExtra("Receivers");  
				cacheClassDatas = data.getParcelableArrayListExtra("CacheClassDatas");  
		    	// Joins the ids with a trailing comma, then strips it: ids 3 and 8 give "3,8," and
		    	// then "3,8". An empty list leaves classId unchanged, and publishHomework then
		    	// refuses to send.
		    	if(receivers !=null && receivers.size() >0){
		    		StringBuffer sb = new StringBuffer();
		    		int cacheClassDatasSize = receivers.size();
		    		for(int i = 0; i<cacheClassDatasSize;i++){
		    			HWClassesDTO hwc = receivers.get(i);
						sb.append(hwc.getId());
						sb.append(",");
		    		}
		    		classId = sb.toString();
		    		if(!StringUtils.isEmpty(classId)){
		    			classId = classId.substring(0,classId.length()-1);
		    		}
		    	} 
				// The count label is refreshed even when the list is empty.
				receiverCount.setText(String.format(receiverCountStr, receivers.size()+""));
				break;
			}
		}
	}

	/**
	 * 添加图片
	 * @param path
	 */
	private void addPictureToTweet(String path) {
		 // Caps the selection at nine paths; a capture beyond that is dropped without notice.
		 if(Bimp.drr.size() < 9) {
			 Bimp.drr.add(path);
			 adtPicture.update();
		 }
	}
	
	
	/**
	 * Pictures come from AlbumFileUtils.fillListInDir(appContext), not from Bimp. voice is null
	 * when no clip is attached.
	 */
	private TweetItem createTweet(){
		TweetItem tweet = new TweetItem();
		tweet.setWords(etContent.getText().toString());
		List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
		tweet.setPictures(bitmaps);
		tweet.setVoice(voice);
		return tweet;
	}
	
	/**
	 * 是否有图片
	 * @return
	 */
	private boolean hasPicture(){
		// Counts Bimp.bmp, the same list the grid listener uses to locate the add cell.
		return Bimp.bmp.size() > 0;
	}
	
	/**
	 * 是否有语音
	 * @return
	 */
	private boolean hasVoice(){
		return voice != null;
	}
	
	/**
	 * 显示发布中界面
	 */
	private void showPublishView() {
		// Hides the back button and covers the form with the tap-swallowing overlay, so nothing
		// can be edited or left while sending.
		headerView.setTitle(R.string.view_tweet_publish_sending);
		headerView.getRivPlain().setVisibility(View.GONE);
		headerView.getRivBack().setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}
	
	/**
	 * 显示图片列表并滚动到底部
	*/
	private void showPictureGridView() {
		if (gvPictures.getVisibility() != View.VISIBLE) {
			gvPictures.setVisibility(View.VISIBLE);
		}
		// Scrolls to the bottom so the newest picture is in view.
		scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	/**
	 * 隐藏图片处理中的View
	 */
	private void hidePictureProcessingView() {
		// Undoes showPublishView: title, overlay, spinner and back button.
		initTitle();
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		headerView.getRivBack().setVisibility(View.VISIBLE);
		headerView.getRivPlain().setVisibility(View.GONE);
	}
	
	/**
	 * 发布作业
	 */
	private void publishHomework() {
		// A null or an empty list blocks the send. The toast asks for receivers, and the button is
		// re-enabled because the click handler disabled it.
		if (receivers==null || receivers.size()<=0){
			FoxToast.showToast(this, R.string.hw_add_receiver_msg, Toast.LENGTH_SHORT);
			headerSend.setEnabled(true);
		}else{
			showPublishView();
			// The network call runs off the UI thread; the overlay stays up until MyHandler
			// reports the outcome.
			appContext.getExecutor().execute(publishHomeworkTask);
		}
	}
	
	private void onTweetPublishedSuccess(){
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		finish();
	}
	private void onHomeWorkSuccess(){
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		// Sets the flag on AppContext and sends a broadcast with action
		// cn.com.belterix.homework.HAS_NEW to announce the new homework. Because finish only
		// schedules the close, the broadcast still goes out.
		appContext.setAddHWSuccess(true);
		finish();
		sendBroadcast(new Intent().setAction("cn.com.belterix.homework.HAS_NEW"));
	}
	private void onTweetPublishedFailed(String errorMsg){
		// Restores the form after a failed send; MyHandler re-enables the send button after this
		// returns.
		initTitle();
		headerView.getRivPlain().setVisibility(View.GONE);
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		
			FoxToast.showException(HWAddHomeWorkActivity.this, errorMsg, Toast.LENGTH_SHORT);

	}
	
	private void initTitle(){
			headerView.setTitle(R.string.hw_homework_add_title);
	}
	
	/**
	 * Can be called from the executor thread or the UI thread; either way the message ends in
	 * onTweetPublishedFailed.
	 */
	private void sendErrorMessage(String message) {
		Message msg = new Message();
		msg.what = VIEW_STATE_TWEET_ERROR;
		msg.obj = message;
		tweetPubHandler.sendMessage(msg);
	}
	
	private void showWarningMessage(String message) {
		FoxToast.showWarning(HWAddHomeWorkActivity.this, message, Toast.LENGTH_SHORT);
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);//统计时长
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
	    	  // Also clears the app-wide subject and grade lists and the static Bimp state, so
	    	  // none of it carries over to the next screen.
	    	  if (dialogDeleteWarning != null) {
	    		    dialogDeleteWarning.dismiss();
	    		    dialogDeleteWarning = null;
	    	  }
	    	if (appContext.getSubjectList() != null){
	    		appContext.getSubjectList().clear();
	    	}
	    	if (appContext.getGradeList() != null){
	    		appContext.getGradeList().clear();
	    	}
			Bimp.destory();
			
	    	super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with any text, picture or voice shows the discard dialog and consumes the key. With
		// nothing entered, the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(StringUtils.isEmpty(etContent.getText().toString()) 
					&& !hasPicture() 
					&& !hasVoice()) {
				//什么也没有:空文本，空图片，空语音
			} else {
				//有数据
				dialogDeleteWarning.show();
				return true;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView() {		
		headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				// Same rule for the header back button: returns true when the dialog was shown and
				// false otherwise.
				if(view.getId() == R.id.widget_header_back) {
					if(StringUtils.isEmpty(etContent.getText().toString()) 
							&& StringUtils.isEmpty(etContent.getText().toString()) 
							&& !hasPicture() 
							&& !hasVoice()) {
						//什么也没有:空文本，空图片，空语音
					} else {
						//有数据
						dialogDeleteWarning.show();
						return true;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Each call creates a new UUID and a path such as <audio dir>/<uuid>.amr. It builds both
	 * recorders on that path: FleafMediaRecorder for the buttons, and MediaRecorder plus
	 * VoiceRecorder for the callbacks. recorderEffectPicResources holds ten frames, and indices 5
	 * to 9 share one drawable.
	 */
	private void initVoiceRecorder(){
		
		voiceId = StringUtils.getUUID();
		attachmentPath = StringUtils.concat(new String[]{Constants.buildAudioPath(), voiceId, ".amr"});
		//录制前 先实例化
		mRecorder = new FleafMediaRecorder(ivRecordEffect, attachmentPath);
		
		try {
			// A failure here is only printed, so VoiceRecorder receives whatever mediaRecorder
			// held before.
			mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp,recorderEffectPicResources);
	}
	
	
	
	/**
	 * Callback-route counterpart of addVoiceToNote. It updates only the length label and leaves
	 * the visibility of the voice views as it is.
	 */
	private void addVoiceToTweet(){
		
		if(voice == null){
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
		}
		
		voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + ".amr";
		voice.setLength(mediaLength);
		
		//以KB为单位
		File mp3File = new File(attachmentPath);
		float mp3BiSize = mp3File.length();
		float mp3KbSize = Math.round(mp3BiSize / 1024f);
		
		voice.setSize(mp3KbSize);
		voice.setUri(attachmentPath);
		voice.setUrl(attachmentPath);
		voice.setDownloadState(2);
		tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
	}
	
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
	 
	 private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 opens the camera and row 1 the album. Any other row just closes the popup.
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
		public void onItemClick(
				AdapterView<?> parent,//父控件容器
				View view, //点击的视图 
				int position, //点击的位置
				long id) {
			// A position equal to the picture count is the cell just past the last picture, which
			// opens the photo-source popup. Any other position opens a preview of that picture.
			if (position == Bimp.bmp.size()) {
				if (window == null) {
					window = new BottomPopuWindow(HWAddHomeWorkActivity.this, 
							gvPictures);
					List<String> ops = Arrays.asList(getResources()
							.getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				UIhelper.lookPictureAtIndex(HWAddHomeWorkActivity.this,position);
			}
		}
	};
	
	/**
	 * 启动摄像头拍摄照片
	 */
	private void startActionCamera() {
		// Keeps the capture path for onActivityResult.
		path = UIhelper.startActionCamera(this,"start_from_homework");
	}
	/**
	 * 相册选取照片
	 */
	private void startTakePicture() {
		UIhelper.startTakePicture(this,"start_from_homework");
	}
	
	/**
	 * Reuses the player after reset so it can be prepared again on attachmentPath. It starts the
	 * icon animation taken from ivVoiceIcon's background, and the completion listener stops both.
	 * Playback errors are only printed.
	 */
	private void playAudio() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		} else {
			mediaPlayer.reset();
		}
		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				if (animVoiceIcon == null) {
					animVoiceIcon = (AnimationDrawable) ivVoiceIcon.getBackground();
				}
				animVoiceIcon.start();
				PhoneUtils.playAudio(mediaPlayer, attachmentPath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Selecting frame 0 returns the icon to its resting image.
	 */
	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (animVoiceIcon != null) {
			animVoiceIcon.stop();
			animVoiceIcon.selectDrawable(0);
		}
	}
	
	//---------------------实现 MsgEditView.OnActionListener---------------------
	@Override
	public void onCommentsClick() {
	}
	@Override
	public void onPictureAttachmentClick() {
		// Same album picker as the popup's second row.
		UIhelper.startTakePicture(this,"start_from_homework");
	}

	@Override
	public void onVideoAttachmentClick() {

	}

	@Override
	public void onCameraAttachmentClick() {
		// Same camera launch as the popup's first row; path is kept for request code 1.
		path = UIhelper.startActionCamera(this,"start_from_homework");
	}
	
	@Override
	public void onCameraShootingAttachmentClick() {
	}

	@Override
	public void onLocationAttachmentClick() {
	}

	@Override
	public void onBusinessCardAttachmentClick() {
	}

	@Override
	public void onFacetimeAttachmentClick() {
	}
	
	@Override
	public void onSendMessageClick(String words, int messageClassify) {
		
	}

	@Override
	public void onVoiceRecordingStart() {
		// A path left over from an earlier recording is deleted first unless it is the attached
		// clip, and the old player is released, because the new recording reuses attachmentPath.
		if(!StringUtils.isEmpty(attachmentPath)){
			onRecorderError();
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		// The box shows the volume frames while recording. Any failure hides it and discards the
		// new file through onRecorderError().
		try {
			llRecorderBox.setVisibility(View.VISIBLE);
			initVoiceRecorder();
			voiceRecorder.startRecording();
		} catch (IOException|
				RuntimeException e) {
			onRecorderError();
			return;
		}

	}
	/**
	 * Hides the box, then keeps the file if it is the attached clip. Otherwise it deletes the file
	 * and, when a clip is attached, points attachmentPath back at it so that playback and deletion
	 * act on the attached file.
	 */
	private void onRecorderError() {
		llRecorderBox.setVisibility(View.GONE);
        if (hasVoice() && attachmentPath.equals(voice.getUri())) {
            return;
        }
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
        if (hasVoice()) {
            attachmentPath = voice.getUri();
        }
	}
	@Override
	public void onVoiceRecordingCancle() {
		// Stops the recorder and then always discards the new file. After a failed stop,
		// onRecorderError() runs twice; when a clip is attached, the second pass returns early
		// because attachmentPath then equals the clip's uri.
		llRecorderBox.setVisibility(View.GONE);
		try{
			voiceRecorder.stopRecording();
		}catch(IllegalStateException e){
			onRecorderError();
		}catch(Exception e){
			onRecorderError();
		}
		
        onRecorderError();
	}

	@Override
	public void onVoiceRecordingComplete() {
		llRecorderBox.setVisibility(View.GONE);
		try{
			voiceRecorder.stopRecording();
			mediaLength = voiceRecorder.getRecordDuration();
			// Same threshold as the button route. A shorter clip is deleted, and the error is
			// shown through the handler.
			if(mediaLength >= 1){
				addVoiceToTweet();
			} else {
				onRecorderError();
				sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
			}
		}catch(IllegalStateException e){
			onRecorderError();
		}catch(Exception e){
			onRecorderError();
		}
		
		// Posted so that the scroll happens after the layout has taken in the new clip.
		scrollContent.post(new Runnable() {
			
			@Override
			public void run() {
				scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onMessageChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onMessageInputBoxSelected() {
	}

	@Override
	public void onRecordDelete() {
		// Deletes the file at attachmentPath, meaning the path last recorded or restored by
		// onRecorderError(). It then stops playback, drops the clip and reopens the add-recording
		// area.
		FileUtils.deleteFile(attachmentPath);
		stopAudio();
		voice = null;
		showAddVoiceTag();
	}

	@Override
	public void onRecordStart() {
				// Toggles playback: stops the player if it is running and otherwise starts it
				// through playAudio.
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAudio();
						}
					});
				}

				if (mediaPlayer.isPlaying()) {
					stopAudio();
				} else {
					playAudio();
				}
	}
	
	/**
	 * Launches the picker with request code 7, which onActivityResult handles. The bundle carries
	 * the current selection so the picker can show it.
	 */
	class mAddReceiverOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(appContext, HWReceiverActivity.class);
			Bundle bundle = new Bundle(); 
            // 填充Bundle数据
            bundle.putParcelableArrayList("Receivers", receivers);  
            bundle.putParcelableArrayList("CacheClassDatas", cacheClassDatas);  
            intent.putExtras(bundle);
			startActivityForResult(intent, 7);
		}
		
	}
}
