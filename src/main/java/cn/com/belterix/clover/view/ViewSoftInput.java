/*
 * Hosts a message input box as its own activity, hands what the user typed or recorded back to the
 * caller, then finishes. onCreate reads sendType, replyStr and isPublishButton from the starting
 * intent and registers this activity as the MsgEditView action listener. Text leaves through
 * sendMsg, either as a result intent (TYPE_SEND_DEFAULT) or as a map given to AppContext.notiySend
 * (TYPE_SEND_DIY); a recorded clip leaves through sendVoice as a FoxAudio extra. The recording
 * callbacks share voice and voiceRecorder, so initVoiceRecorder must run before any stopRecording,
 * and onRecorderError deletes the clip and clears voice. Layout resizes and error text reach the
 * UI through mHandler.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.tools.FileUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.ChatMsgLinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: {@link ViewSoftInput}
 * @Description:聊天页  软键盘对象
 */
public class ViewSoftInput extends FoxIocActivity implements 
	MsgEditView.OnActionListener {
	@ViewInject(id = R.id.soft_input_view)
	private View softbg;
	@ViewInject(id = R.id.soft_input_layout)
	private ChatMsgLinearLayout rootlayout;

	@ViewInject(id=R.id.recorder_box)
	private LinearLayout llRecorderBox;
	@ViewInject(id=R.id.recorder_bmp)
	private ImageView 	ivRecorderBmp;

	private MsgEditView msgEditView;
	/**
	 * Rebuilt for each recording by initVoiceRecorder; if building throws, the previous value is
	 * kept and still handed to the new VoiceRecorder.
	 */
	private MediaRecorder mediaRecorder;
	private VoiceRecorder voiceRecorder;
	private SharedPreferenceUtils prefer;
	
	/**
	 * Taken from the intent in onCreate; with any value other than the two constants, sendMsg
	 * delivers nothing but still stores the flag and finishes.
	 */
	private int sendType;
	/**
	 * Describes the clip being recorded; non-null from initVoiceRecorder until onRecorderError
	 * clears it, and its path plus name locate the file to delete.
	 */
	private FoxAudio voice;
	
	
	public static final int TYPE_SEND_DEFAULT = 0;
	public static final int TYPE_SEND_DIY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched first because every sendMsg call writes the sendFlag into it.
		prefer = AppContext.getSharedPreferenceUtils();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_soft_input);

		rootlayout.setOnResizeListener(resizeListener);
		// The listener reads msgEditView only when clicked, so it can be registered before that
		// field is assigned below.
		softbg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A background tap with no emotion panel or recording active returns the text
				// unsent (sendFlag false) and closes; otherwise it only closes the attachment
				// panel, so a second tap is needed to leave.
				if(!msgEditView.isShowEmotion()&&!msgEditView.isRecordActive())
				sendMsg(sendType, false);
				else 
				msgEditView.hideAttachView();
			}
		});

		msgEditView = new MsgEditView(this) {
			@Override
			public boolean isHideSoftInput() {
				return true;
			}
		};
		msgEditView.setViewType(ViewType.TWEET_COMMENT);
		msgEditView.onCreate(savedInstanceState);
		// A missing extra gives TYPE_SEND_DEFAULT.
		sendType = getIntent().getIntExtra("sendType", TYPE_SEND_DEFAULT);
		msgEditView.hideVoiceInput();
		
		String replyStr = getIntent().getStringExtra("replyStr");
		// A null or empty replyStr falls back to the default input hint.
		if(!TextUtils.isEmpty(replyStr)){
			msgEditView.getEtContent().setHint(replyStr);
		}else {
			msgEditView.getEtContent().setHint(R.string.widget_chat_input_textbox_hint);
		}
		
		// Defaults to false, so the send button keeps its own text unless the caller asks for the
		// publish label.
		boolean isPublishButton = getIntent().getBooleanExtra("isPublishButton", false);
		if(isPublishButton){
			msgEditView.setSendButtonText(getResources().getString(R.string.publish_operate_text));
		}
		msgEditView.setOnActionListener(this);
	}

	private static final int ROOT_LAYOUT_CHANGED = 0;
	/**
	 * 监听根布局大小变化
	 */
	private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Positive when the layout grows: a height going from 900 to 1300 gives 400, posted as
			// arg1.
			int changeVal = h - oldh;
			// A zero height on either side, as on the first layout pass, would give a difference
			// that is not a real resize, so no message is posted.
			if (oldh!=0&&h!=0) {
				Message message = mHandler.obtainMessage();
				message.what = ROOT_LAYOUT_CHANGED;
				message.arg1 = changeVal;
				mHandler.sendMessage(message);
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ROOT_LAYOUT_CHANGED:
				int off = msg.arg1;//负值软键盘出现
				// Only growth of more than 300 counts; with the 400 example and no emotion or
				// record panel showing, the text is returned with sendFlag false and the activity
				// closes, while any shrink is ignored.
				if (off>300&&!msgEditView.isShowEmotion()&&!msgEditView.isShowRecord()) {
					sendMsg(sendType, false);
				}
				break;
			case R.id.VIEW_STATE_TWEETS_ERROR:
				// msg.obj is the string posted by sendErrorMessage; an empty one shows no toast.
				if(!TextUtils.isEmpty(msg.obj.toString())){
					FoxToast.showException(ViewSoftInput.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};

	@Override
	public void onCommentsClick() {

	}

	@Override
	public void onMessageChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onMessageInputBoxSelected() {

	}

	@Override
	public void onVoiceRecordingStart() {
		try {
			// The box is shown before setup so that the error path below can hide it again.
			llRecorderBox.setVisibility(View.VISIBLE);
			initVoiceRecorder();
			voiceRecorder.startRecording();
		} catch (RuntimeException|IOException e) {
			onRecorderError();
		}
	}
	
	/**
	 * When voice is already null this only hides the box, so repeated calls do nothing more.
	 */
	private void onRecorderError() {
		llRecorderBox.setVisibility(View.GONE);
		if(voice!=null) {
			File file = new File(voice.getFilePath()+voice.getFileName());
			FileUtils.deleteFile(file);
			voice = null;
		}
	}

	/**
	 * Each recording gets a fresh UUID as id, a file named id plus ".amr" under
	 * Constants.buildAudioPath, and a uri equal to path plus name; obj holds a display name built
	 * from the device info.
	 */
	private void initVoiceRecorder() {
		voice = new FoxAudio();
		voice.setId(StringUtils.getUUID());
		voice.setFilePath(Constants.buildAudioPath());
		voice.setFileName(voice.getId()+".amr");
		voice.setUri(voice.getFilePath()+voice.getFileName());
		voice.obj = getString(R.string.sys_voice_from_android, AppContext.getInstance().getDevicesInfo())+".amr";
		try {
			mediaRecorder = Constants.buildMediaRecorder(voice.getFilePath()+voice.getFileName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceRecorder = new VoiceRecorder(mediaRecorder,ivRecorderBmp,FleafMediaRecorder.recorderEffectPicResources);
	}

	/**
	 * onRecorderError runs after the try whatever happens, so a cancelled clip is always deleted,
	 * even when stopping succeeds.
	 */
	@Override
	public void onVoiceRecordingCancle() {
		llRecorderBox.setVisibility(View.GONE);
		try{
			voiceRecorder.stopRecording();
		} catch (IllegalStateException e) {
			onRecorderError();
		} catch (Exception e) {
			onRecorderError();
		}
		onRecorderError();
	}

	@Override
	public void onVoiceRecordingComplete() {
		llRecorderBox.setVisibility(View.GONE);
		try{
			voiceRecorder.stopRecording();
			long mediaLength = voiceRecorder.getRecordDuration();
			voice.setLength(mediaLength);
			// A duration of 0 deletes the clip and posts the too-short error; 1 or more is
			// returned through sendVoice.
			if (mediaLength >= 1) {
				sendVoice();
			} else {
				onRecorderError();
				sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
			}
			
		}  catch (IllegalStateException e) {
			onRecorderError();
		} catch (Exception e) {
			onRecorderError();
		}
	}
	/**
	 * Posting through mHandler shows the toast from handleMessage on the handler's thread.
	 */
	private void sendErrorMessage(String errorMessage){
		mHandler.obtainMessage(R.id.VIEW_STATE_TWEETS_ERROR,
				errorMessage).sendToTarget();
	}

	@Override
	public void onPictureAttachmentClick() {

	}

	@Override
	public void onCameraAttachmentClick() {

	}

	@Override
	public void onVideoAttachmentClick() {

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

	/**
	 * The content and classify arguments are unused; sendMsg reads the text straight from the edit
	 * box and marks it sent (sendFlag true).
	 */
	@Override
	public void onSendMessageClick(String messageContent, int messageClassify) {
		sendMsg(sendType, true);
	}
	
	
	/**
	 * 发送消息
	 * @param sendType
	 * @param sendFlag
	 */
	private void sendMsg(int sendType,boolean sendFlag){
		switch (sendType) {
		case TYPE_SEND_DEFAULT:
			// The launching intent is reused as the result, so its own extras return to the caller
			// along with words and sendFlag.
			Intent intent = getIntent();
			intent.putExtra("words", msgEditView.getEtContent().getText().toString());
			intent.putExtra("sendFlag", sendFlag);
			setResult(Activity.RESULT_OK, intent);
			
			break;
		case TYPE_SEND_DIY:
			// The DIY path returns nothing through setResult; the same two values travel in the
			// map instead.
			Map<String, Object> datas=new HashMap<String, Object>();
			datas.put("words", msgEditView.getEtContent().getText().toString());
			datas.put("sendFlag", sendFlag);
			AppContext.getInstance().notiySend(datas);
			break;
		}
		// Stored on every path, whichever sendType branch ran.
		prefer.put("sendFlag", sendFlag);
		finish();
		overridePendingTransition(-1,-1 );
	}
	
	/**
	 * Returns the clip with sendFlag always true and no words extra, unlike sendMsg.
	 */
	private void sendVoice(){
		Intent intent = getIntent();
		intent.putExtra("voice", voice);
		intent.putExtra("sendFlag", true);
		setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(-1,-1 );
	}
	
}
