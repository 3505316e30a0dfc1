/*
 * Activity screen where a user composes a homework submission from text with emotions, up to nine
 * pictures, picked files and one recorded voice clip, then uploads it. onCreate wires the header,
 * dialogs, picture grid and recording controls, and the three-state field ros drives the
 * press-to-talk button through start, pause and resume of a FleafMediaRecorder until
 * recordComplete turns the file into the voice field. Camera pictures return through
 * onActivityResult into the static Bimp lists and picked files into filepaths. Submit runs filter,
 * then uploadHomeWork gathers pictures, files and voice into a background BaseTask whose success
 * dialog broadcasts the result through MsgObservable and closes the screen.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.GroupNoticePubAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.tencent.stat.StatService;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * 作业提交界面
 */
public class HomeWorkPubView extends FoxIocActivity implements RecordView.RecordListener{
	
	/**
	 * Page name given to StatService in both onResume and onPause, so each begin/end tracking pair
	 * uses the same key.
	 */
	private String statNotePubViewTitle = "HomeWorkPubView";
	/**
	 * Gson target for the JSON returned by uploadHomework; besides the MsgResult fields it fills
	 * referenceAnswer and referenceAnswerAttachs from JSON keys of the same names.
	 */
	class UploadResult extends MsgResult{
	    String referenceAnswer;
	    ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;
	}
	
	private AppContext appContext;
        /**
         * Read from the "HomeWorkId" intent extra at the end of onCreate and sent with every
         * upload; it stays null when the extra is absent.
         */
        private String homeWorkId;
        /**
         * Files chosen with the file picker (request code 8). The same list is handed to
         * adtPicture, so appending and calling notifyDataSetChanged shows them in the grid; its
         * size is also passed to startSelectFile.
         */
        List<ClassFilePathDTO> filepaths=new ArrayList<ClassFilePathDTO>();
	
	@Inject private TweetService tweetService;
	@ViewInject(id=R.id.view_tweet_publish_voice_icon) private ImageView ivVoicePlay;
	private InputMethodManager imm;
	private GroupNoticePubAdapter adtPicture;
	
	@ViewInject(id=R.id.view_note_publish_content) private View vEditArea;
	@ViewInject(id=R.id.dialog_picture_selector) private View vPictureSelector;
	@ViewInject(id=R.id.dialog_picture_selector_from_camara) private Button  btnFromCamara;
	@ViewInject(id=R.id.dialog_picture_selector_from_album) private Button btnFromAlbum;
	@ViewInject(id=R.id.cancel) private Button btnCancel;
	@ViewInject(id=R.id.view_note_publish_pictures) private GridView gvPictures;
	@ViewInject(id=R.id.view_note_publish_voice) private View vAddRecord;
	@ViewInject(id=R.id.view_note_publish_words) private EditText etWords;
	
	//录音区域
	@ViewInject(id=R.id.view_note_publish_record_button_box) private View vRecordWidgets;
	@ViewInject(id=R.id.view_note_publish_voice_tag) private TextView tvVoiceTag;
	@ViewInject(id=R.id.view_note_publish_voice_arrow) private ImageView ivVoiceArrow;
	@ViewInject(id=R.id.view_note_publish_voice_record) private RecordView vVoice;
	@ViewInject(id=R.id.view_tweet_publish_voice_delete) private RotateImageView rivVoiceDelete;
	@ViewInject(id=R.id.view_tweet_publish_voice_length) private TextView tvVoiceLength;
	@ViewInject(id=R.id.recorder_box) private View vRecordEffectWidgets;
	@ViewInject(id=R.id.view_note_publish_press_to_talk) private TextView rivPressToTalk;
	@ViewInject(id=R.id.loading) private ImageView ivLoading;
	@ViewInject(id=R.id.recorder_bmp) private ImageView ivRecordEffect;
	@ViewInject(id=R.id.confim_to_end_recording) private Button endRecording;
	@ViewInject(id=R.id.remove_recording) private Button removeRecording;
	
	private EmotionSelector emotionSelector;//表情选择器
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts the emotion span at the cursor start, so an emotion picked with a selection
			// active goes before the selection instead of replacing it.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}
		
		@Override
		public void onEmotionDelete() {
			// Deletes backwards one emotion token or one character. Example: text "hi[smile]" with
			// cursor at 9: the char before is "]" and "[" is found at 2, so delete(2, 9) leaves
			// "hi". Without an earlier "[", only the "]" goes; at cursor 0 nothing happens.
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if(selection>0){
				String strEndTag = content.substring(selection-1, selection);
				if("]".equals(strEndTag) && content.lastIndexOf("[", selection-1) > -1){
					int start = content.lastIndexOf("[", selection-1);
					int end = selection;
					etWords.getText().delete(start, end);
				}else{
					etWords.getText().delete(selection-1, selection);
				}
			}
		}

		@Override
		public void onBlankEmotionSelect() {
			
		}
	};
	
	private HeaderView headerView;
	private RotateImageView rivPlain;
	@ViewInject(id=R.anim.circle) private Animation animCircle;
	//退出警告对话框
	private FoxConfirmDialog dialogDeleteWarning;
	//清理内容警告对话框
	private FoxConfirmDialog dialogClearWordsWarning;
	
	/**
	 * Created lazily by playAudio or onRecordStart and reused for every later playback of the
	 * recorded voice.
	 */
	private MediaPlayer mediaPlayer;
	private AnimationDrawable animVoiceIcon;
	/**
	 * Random UUID with hyphens removed, so 32 hex characters; made once per screen and sent with
	 * each upload attempt.
	 */
	private String uuid;
	/**
	 * Null until recordComplete accepts a recording; hasVoice, the exit dialog and the upload all
	 * key off this field.
	 */
	private FoxAudio voice;
	private TextView tvSend;
	
	@Inject private HttpUtils httpUtils;
	
	@ViewInject(id=R.id.loading_box) private View vLoading;
	private BaseTask<Void, UploadResult> mTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_homework_pub);
		appContext = (AppContext)getApplication();
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		SharedPreferenceUtils.getInstances("account_settings", this);
		// Example: "123e4567-e89b-12d3-a456-426614174000" becomes
		// "123e4567e89b12d3a456426614174000".
		uuid = UUID.randomUUID().toString().replaceAll("-", "");
		new FoxBitmap().setId("aaccb330b7814688af3b0022fea779e3");
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.do_homework);
		rivPlain = headerView.getRivPlain();
		// The header's plane icon is hidden here and its operate text view below is reused as the
		// submit button.
		rivPlain.setVisibility(View.GONE);
		
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.tv_submit);
		
		dialogClearWordsWarning = new FoxConfirmDialog(
				this, R.string.view_note_publish_words_clear_title, 
				R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(
				R.string.cancel);
		
		
		// On confirm, Bimp.destory runs and an accepted voice file is deleted from disk before
		// finishing, so a discarded draft leaves no recording behind; cancel only hides the
		// dialog.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				if(hasVoice()){
					FileUtils.deleteFile(voice.getUri());
				}
				HomeWorkPubView.this.finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
		
		adtPicture = new GroupNoticePubAdapter(this,filepaths);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		// Opens the recording panel. A recorder left from an earlier session is reset and dropped
		// so the next press builds a fresh file through initVoiceRecorder; keyboard and emotion
		// panel are hidden first, and end/remove stay hidden until recording begins.
		vAddRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRecorder != null){
					mRecorder.resertMediaRecord();
					mRecorder = null;
				}
				imm.hideSoftInputFromWindow(etWords.getWindowToken(), 0);
				emotionSelector.hide();
				vRecordWidgets.setVisibility(View.VISIBLE);
				
				removeRecording.setVisibility(View.GONE);
				endRecording.setVisibility(View.GONE);
			}
		});
		
		endRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recordComplete must run before resertRecordView: it stops the recorder and reads
				// its duration while the panel is still in its paused state.
				recordComplete();
				resertRecordView();
			}
		});
		
		removeRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the button to NONE and hides the panel, then cancelRecording stops the
				// recorder and deletes the partial file at voicePath.
				resertRecordView();
				cancelRecording();
			}
		});
		
		// Press-to-talk cycles NONE to START (begin recording, offer remove), START to PAUSE
		// (pause, offer end) and PAUSE back to START (resume). Finishing is only offered while
		// paused and discarding only while recording; resertRecordView returns ros to NONE.
		rivPressToTalk.setOnClickListener(new View.OnClickListener() {
			Drawable voiceImage = null;
			@Override
			public void onClick(View v) {
				switch (ros) {
				case NONE:
					// Disables the panel while recording; showAddVoiceTag is what enables it
					// again.
					vRecordWidgets.setEnabled(false);
					ros = RecordOperStatus.START;
					voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
					voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
					rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
					vRecordEffectWidgets.setVisibility(View.VISIBLE);
					removeRecording.setVisibility(View.VISIBLE);
					endRecording.setVisibility(View.GONE);
					startRecording();
					break;
				case START:
					ros = RecordOperStatus.PAUSE;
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
					ros = RecordOperStatus.START;
					voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
					voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
					rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
					rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
					vRecordEffectWidgets.setVisibility(View.VISIBLE);
					removeRecording.setVisibility(View.VISIBLE);
					endRecording.setVisibility(View.GONE);
					startRecording();
					break;
				}
			}
		});
		
		vRecordWidgets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vRecordWidgets.setVisibility(View.GONE);
			}
		});
		
		etWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImm();
			}
		});
		
		vVoice.setListener(this);
		
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNote();
			}
		});
		
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isEmpty(etWords.getText().toString()) && 
						!hasPicture() && !hasVoice()){
					HomeWorkPubView.this.finish();
				}else{
					dialogDeleteWarning.show();
				}
			}
		});
		
		
		// Giving the loading overlay a click listener makes it consume taps, so views underneath
		// cannot be pressed while an upload is shown.
		vLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拦截
			}
		});
		
                homeWorkId=getIntent().getStringExtra("HomeWorkId");
	}
	
	/**
	 * Returns the press-to-talk button to its initial NONE look and hides both panels; mRecorder
	 * is left as it is. Bounds are set because setCompoundDrawables draws each drawable with the
	 * bounds it already has.
	 */
	private void resertRecordView(){
		ros = RecordOperStatus.NONE;
		Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
		voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
		rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
		rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
		vRecordEffectWidgets.setVisibility(View.GONE);
		vRecordWidgets.setVisibility(View.GONE);
	}
	
	/**
	 * Closes the emotion panel before showing the keyboard so the two never cover the screen
	 * together.
	 */
	private void showImm(){
		emotionSelector.hide();
		imm.showSoftInput(etWords, 0);
	}
	
	enum RecordOperStatus{NONE, START, PAUSE};
	private RecordOperStatus ros = RecordOperStatus.NONE;
	/**
	 * Each call makes a new id and a path of the form audio dir + id + ".amr"; voiceId is reused
	 * later to name the FoxAudio.
	 */
	private void initVoiceRecorder(){
		voiceId = StringUtils.getUUID();
		voicePath = StringUtils.concat(new String[]{Constants.buildAudioPath(), voiceId, ".amr"});
		mRecorder = new FleafMediaRecorder(ivRecordEffect, voicePath);
	}
	
	private FleafMediaRecorder mRecorder;
	/**
	 * Does nothing when no recorder exists yet.
	 */
	private void pauseRecording(){
		if(mRecorder!=null){
			mRecorder.pause();
			
		}
	}
	/**
	 * The first START builds the recorder and starts it; after a PAUSE the existing recorder
	 * continues instead. Any exception goes to onRecorderError, which resets the button and
	 * deletes the file.
	 */
	private void startRecording(){
		try {
			if (mRecorder == null) {
				initVoiceRecorder();
				mRecorder.start();
			} else {
				mRecorder.continueToPlay();
			}
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	/**
	 * Restores the add-voice tag, stops the recorder and deletes the file at voicePath whether or
	 * not stop threw; callers only reach this while a recorder exists.
	 */
	private void cancelRecording() {
		showAddVoiceTag();
		try {
			mRecorder.stop();
		} catch (IllegalStateException ex) {
			onRecorderError(ex.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
		FileUtils.deleteFile(voicePath);
	}
	/**
	 * Duration read from the recorder in recordComplete; it is stored in the FoxAudio and
	 * formatted for tvVoiceLength.
	 */
	private long mediaLength;
	/**
	 * Stops the recorder and accepts the clip only when its duration is at least 1; a 0 duration
	 * is reported as ex_audio_not_length_enough and onRecorderError deletes the file.
	 */
	private void recordComplete() {
		try {
			mRecorder.stop();
			mediaLength = mRecorder.getRecordDuration();
			if(mediaLength>=1){
				addVoiceToNote();
			}else{
				onRecorderError(getString(R.string.ex_audio_not_length_enough));
			}
		} catch (IllegalStateException ex) {
			onRecorderError(ex.getMessage());
		} catch (Exception e) {
			onRecorderError(e.getMessage());
		}
	}
	
	/**
	 * Turns the finished recording into the single voice attachment. The FoxAudio is created only
	 * when none exists, so its id is fixed at that point; obj becomes the display name that init
	 * later uses, with spaces removed, as the upload file name. Uri and url both point at the
	 * local file.
	 */
	private void addVoiceToNote(){
		if(voice==null){
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(voiceId+"."+FileUtils.getExt(voicePath));
		}
		voice.obj = getString(R.string.sys_voice_from_android, 
				appContext.getDevicesInfo())+"."+voice.getSuffix();
		voice.setLength(mediaLength);
		File file = new File(voicePath);
		// Size in KB rounded to a whole number, e.g. 3584 bytes gives 3.5 and Math.round gives 4.
		float voiceSize = Math.round(file.length()/(float)1024);
		voice.setSize(voiceSize);
		voice.setUri(voicePath);
		voice.setUrl(voicePath);
		voice.setDownloadState(2);
		vRecordWidgets.setVisibility(View.GONE);
		showVoice();
	}
	
	//显示添加语音标识
	private void showAddVoiceTag(){
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		vRecordWidgets.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
	}
	//显示已经存在的语音
	private void showVoice(){
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
		vAddRecord.setEnabled(false);
	}
	
	private String voiceId;
	private String voicePath;
	/**
	 * Resets the button, then deletes the file and shows a toast only when a path has been set;
	 * before the first recording voicePath is null and errors pass silently.
	 */
	private void onRecorderError(String errorMsg){
		resertRecordView();
		if(!StringUtils.isEmpty(voicePath)){
			File file = new File(voicePath);
			FileUtils.deleteFile(file);
			FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Plays the recorded file at voicePath through PhoneUtils.playAudio. The player is reset
	 * before reuse and the speaker animation is taken from ivVoicePlay's background on first use;
	 * an IOException means the file cannot be played, so the animation goes back to frame 0 and
	 * ex_audio_is_broken is shown.
	 */
	private void playAudio(){
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		}else{
			mediaPlayer.reset();
		}
		if(mediaPlayer.isPlaying()){
			stopAudio();
		}else{
			try {
				if(animVoiceIcon==null){
					animVoiceIcon = (AnimationDrawable) ivVoicePlay.getBackground();
				}
				animVoiceIcon.start();
				PhoneUtils.playAudio(mediaPlayer, voicePath);
			} catch (IOException e) {
				//语音被破坏
				animVoiceIcon.stop();
				animVoiceIcon.selectDrawable(0);
				FoxToast.showWarning(HomeWorkPubView.this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			}
		}
		
	}
	/**
	 * Callable before any playback because both the player and the animation are null-checked;
	 * frame 0 returns the icon to its resting image.
	 */
	private void stopAudio(){
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		if(animVoiceIcon!=null){
			animVoiceIcon.stop();
			animVoiceIcon.selectDrawable(0);
		}
	}
	
	/**
	 * A "commond" extra of "finish" closes the screen; any other new intent refreshes the picture
	 * adapter with action 1 and switches from the picture selector back to the edit area.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String commond = intent.getStringExtra("commond");
		if("finish".equals(commond)){
			this.finish();
		}else{
			adtPicture.setAction(1);
			adtPicture.update();
			vPictureSelector.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
			etWords.requestFocus();
		}
	}
	
	/**
	 * Photo path returned by UIhelper.startActionCamera; onActivityResult reads it for request
	 * code 1, so it must be set before that result arrives.
	 */
	private String path="";
	private void startActionCamera() {
		path=UIhelper.startActionCamera(this, "start_from_upload");
	}
	private void startTakePicture() {
		UIhelper.startTakePicture(this, "start_from_upload");
	}
	
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Only the last grid cell opens the upload menu: with 3 cells that is position 2. The
			// popup is built once and reused.
			if(adtPicture.getCount()==position+1){
				if(window==null){
					window = new BottomPopuWindow(HomeWorkPubView.this,gvPictures);
					List<String> ops = Arrays.asList(HomeWorkPubView.this.getResources()
							.getStringArray(R.array.homeworkUploadOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				// The flag value 2 equals InputMethodManager.HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
			}
		}
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		    	// Positions follow the order of the homeworkUploadOps array: 0 camera, 1 take
		    	// picture, 2 file picker given the current file count; the popup is dismissed for
		    	// any position.
		    	switch (position) {
                case 0:
                	startActionCamera();
                    break;
                case 1:
                	startTakePicture();
                    break;
                case 2:
                	UIhelper.startSelectFile(HomeWorkPubView.this, filepaths.size());

                    break;
                default:
                    break;
				}
		    	
		    	window.dismiss();
				
			}
			
		};
	};
	
	private BottomPopuWindow window;

	void setSoftInputMode() {
		// GINGERBREAD_MR1 and below: the keyboard is blocked by removing the input type. Newer
		// levels hide it and then try both known names of the hidden-method setter by reflection.
		// Each failure is only logged.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			etWords.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(etWords, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(etWords, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private void addPictureToNote(String path){
		// Caps pictures at 9: with 9 paths already in Bimp.drr, a tenth is ignored without notice.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			adtPicture.setAction(0);
			adtPicture.update();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Request 1 uses the path saved by startActionCamera and also
		// records it in Bimp.oriCameraPaths.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (! StringUtils.isEmpty(path)) {
					addPictureToNote(path);
					Bimp.oriCameraPaths.add(path);
					vPictureSelector.setVisibility(View.GONE);
					vEditArea.setVisibility(View.VISIBLE);
				}
				break;
                        case 8://选择文件Android请求
	                    // Request 8 reads the picked paths from the "list_data" extra; empty
	                    // entries are skipped.
	                    List<String> files = data.getStringArrayListExtra("list_data");
	                    if (!CollectionUtils.isEmpty(files)) {
	                        for (String originalPath : files) {
	                        	if(!StringUtils.isEmpty(originalPath)){
	                        		ClassFilePathDTO classFilePathDTO=new ClassFilePathDTO();
	                        		String suffix = FileUtils.getExt(originalPath);
									File file = new File(originalPath);
									String name = file.getName();
									// Strips only the last extension, e.g. "/sdcard/report.v2.pdf"
									// gives name "report.v2"; File.length reports 0 for a missing
									// file.
									if(name.lastIndexOf(".")>-1){
										name = name.substring(0, name.lastIndexOf("."));
									}
									long size = file.length();
									
									classFilePathDTO.setPath(originalPath);
									classFilePathDTO.setSize(size);
									classFilePathDTO.setName(name);
									classFilePathDTO.setSuffix(suffix);
									
									filepaths.add(classFilePathDTO);
	                        	}
	                        }
	                    }
	                    adtPicture.notifyDataSetChanged();
	                    break;
			default:
				break;
			}
		}
	
	}

	
	/**
	 * Blocks submission only when text, pictures, voice and picked files are all absent, showing
	 * warn_upload_homework; any one of them is enough.
	 */
	private boolean filter(){
		if(!hasVoice() && !hasWords() && !hasPicture() && CollectionUtils.isEmpty(filepaths)){
			FoxToast.showToast(this, R.string.warn_upload_homework, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	
	/**
	 * Stops voice playback and hides the keyboard and emotion panel before starting the upload.
	 */
	private void publishNote(){
		if(filter()){
			stopAudio();
			hideBottomWidgets();
			uploadHomeWork();
		}
	}
	
	
    private void hideBottomWidgets() {
        emotionSelector.hide();
         imm.hideSoftInputFromWindow(etWords
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    
    
    /**
     * Builds a new BaseTask for each submit. doInBackground collects the attachments and calls
     * uploadHomework; a non-null JSON reply is parsed into UploadResult, and an exception is
     * passed on through publishProgress as an AlbumConnectException while null is returned.
     */
    private void uploadHomeWork() {

        mTask = new BaseTask<Void, UploadResult>(this) {
            @Override
            protected UploadResult doInBackground(Void... params) {
                ClassRoomApi service = new ClassRoomApiImpl();
                // files maps each local path to its File and fileNames holds the matching upload
                // names in the same order, so both lists are filled together.
                LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
                LinkedList<String> fileNames = new LinkedList<String>();
                init(files, fileNames);
                UploadResult result = null;
                try {
                    String json = service.uploadHomework(mContext,homeWorkId, etWords.getText().toString(),files,fileNames,uuid);
                    if (json != null) {
                        result = new Gson().fromJson(json, UploadResult.class);
                    }
                } catch (Exception e) {
                    publishProgress( new AlbumConnectException(e.getMessage()));
                }
                return result;
            }
            
            // Fills attachments in a fixed order: pictures read through
            // AlbumFileUtils.fillListInDir, then picked files, then the voice clip. Picture and
            // voice names drop spaces, e.g. "a b.jpg" becomes "ab.jpg"; picked files keep their
            // file name.
            private void init(LinkedHashMap<String, File> files,LinkedList<String> fileNames) {
        		if(hasPicture()){
        			List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
        			for (FoxBitmap foxBitmap : bitmaps) {
                        files.put(foxBitmap.getUri(), new File(foxBitmap.getUri()));
						fileNames.add(foxBitmap.obj.toString().replaceAll(" ", ""));
        			}
        		}
        		
        		if(!CollectionUtils.isEmpty(filepaths)){
        					
        				for(ClassFilePathDTO pathDTO:filepaths){
        					File f=new File(pathDTO.getPath());
        					files.put(pathDTO.getPath(), f);
        					fileNames.add(f.getName());
        				}
        			}
        		
        		if(hasVoice()){
        		files.put(voice.getUri(), new File(voice.getUri()));
				fileNames.add(voice.obj.toString().replaceAll(" ", ""));
        		}
        		
        	}
            
            
        };
        mTask.setTaskListener(new BaseTask.TaskListener<UploadResult>() {
            @Override
            public void onSucess(UploadResult result) {
                // A reply with a success flag opens the confirmation dialog; otherwise the server
                // message is shown as a warning.
                if (result.isSuccess()) {    
                   createDialog(result);
                } else {
                    FoxToast.showWarning(HomeWorkPubView.this,result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
            
            @Override
            public void onFailed(AlbumConnectException exception) {
                FoxToast.showWarning(HomeWorkPubView.this, exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        mTask.setFeedListener(new DefaultFeedListener(etWords));
        mTask.execute();

    }

    /**
     * On confirmation, the server result is broadcast to MsgObservable observers as message
     * TYPE_HOMEWORK_SUBMIT_SUCCESS, and then the screen closes.
     */
    private void createDialog(final UploadResult result) {
        FoxConfirmDialog dialog=new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.hw_submit_success);
        dialog.setPositiveButtonText(R.string.btn_dialog_confirm).setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        	Message msg = new Message();
                			msg.obj = result;
                			msg.what = MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS;
                			MsgObservable.getInstance()
                					.notifyMsgObservers(msg);
                        
                        HomeWorkPubView.this.finish();
                    }
                });
        dialog.show();
    }
	
	/**
	 * True from addVoiceToNote until onRecordDelete clears the clip.
	 */
	private boolean hasVoice(){
		return voice!=null;
		
	}
	private boolean hasWords(){
		// What counts as text is decided by StringUtils.isValidInput, not by a simple empty check.
		return StringUtils.isValidInput(etWords.getText().toString());
		
	}
	private boolean hasPicture(){
		// Reads the static Bimp.bmp list, so pictures held there count even though
		// addPictureToNote appends to Bimp.drr.
		return Bimp.bmp.size()>0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is acquired on each resume and released on each pause, keeping the two
		// calls balanced.
		appContext.getmWakeLock().acquire();
		StatService.trackBeginPage(this, statNotePubViewTitle);
	}
	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
		StatService.trackEndPage(this, statNotePubViewTitle);
	}

	@Override
	protected void onDestroy() {
		if(dialogDeleteWarning != null){
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogClearWordsWarning != null){
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}
		// Bimp's lists are static and outlive this activity, so they are cleared here along with
		// the recorder.
		Bimp.clearRecords();
		if(mRecorder!=null)
			mRecorder.onDestroy();
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open recording panel, cancelling a recording in progress and
		// deleting its file; then it asks for confirmation if text, pictures or voice exist;
		// otherwise the default handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(vRecordWidgets.getVisibility()==View.VISIBLE){
				vRecordWidgets.setVisibility(View.GONE);
				if(mRecorder!=null){
					 resertRecordView();
					cancelRecording();
				}
				return true;
			}else if(!StringUtils.isEmpty(etWords.getText().toString()) || hasPicture() || hasVoice()){
				dialogDeleteWarning.show();
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRecordStart() {
		// RecordView calls this when the recorded clip is tapped: it toggles playback, stopping
		// the player if it is running and otherwise starting playAudio.
		if(mediaPlayer==null){
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
		}
		if(mediaPlayer.isPlaying()){
			stopAudio();
		}else{
			playAudio();	
		}
	}
	
	@Override
	public void onRecordDelete() {
		FileUtils.deleteFile(voicePath);
		stopAudio();
		voice = null;
		showAddVoiceTag();
	}
	
}
