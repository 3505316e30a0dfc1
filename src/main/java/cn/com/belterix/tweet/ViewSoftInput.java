/*
 * Runs an input screen that hosts a MsgEditView for typing a comment or recording a voice clip,
 * then finishes and hands the result back. Text leaves through sendMsg, either as result extras or
 * through AppContext, depending on the sendType extra. A finished recording leaves through
 * sendVoice as an activity result. Layout resizes and error texts are routed through mHandler,
 * which may also close the screen. initVoiceRecorder fills the voice fields when recording starts,
 * and onRecorderError clears them and deletes the partly written file.
 */
package cn.com.belterix.tweet;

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

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.tools.FileUtils;
import com.utils.VoiceRecorder;
import com.widget.ChatMsgLinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ViewSoftInput extends BaseActivity implements MsgEditView.OnActionListener {

	/**
	 * Message code for a size change of rootlayout; arg1 carries the height difference in pixels.
	 */
	private static final int ROOT_LAYOUT_CHANGED = 0;

	@Bind(R.id.soft_input_layout)
	ChatMsgLinearLayout rootlayout;
	@Bind(R.id.soft_input_view)
	View softbg;
	@Bind(R.id.recorder_box)
	LinearLayout llRecorderBox;
	@Bind(R.id.recorder_bmp)
	ImageView ivRecorderBmp;
	
	private MsgEditView msgEditView;
	private SharedPreferenceUtils prefer;

	public static final int TYPE_SEND_DEFAULT = 0;
	public static final int TYPE_SEND_DIY = 1;

	/**
	 * Taken from the sendType extra and used by sendMsg to choose how the text is delivered; any
	 * other value delivers nothing but still closes the screen.
	 */
	private int sendType;

	/**
	 * The clip being recorded; it is null before the first recording and after onRecorderError
	 * discards one.
	 */
	private FoxAudio voice;
	
	private VoiceRecorder voiceRecorder;
	private MediaRecorder mediaRecorder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefer = AppContext.getSharedPreferenceUtils();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_soft_input);
		// The @Bind fields must already be set at this point, because rootlayout is used right
		// after the layout is inflated.
		rootlayout.setOnResizeListener(resizeListener);
		softbg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the background closes the screen with sendFlag false, unless the
				// emotion or recording panel is open; then the tap only closes that panel.
				if (!msgEditView.isShowEmotion() && !msgEditView.isRecordActive()) {
					sendMsg(sendType, false);
				} else {
					msgEditView.hideAttachView();
				}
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

		sendType = getIntent().getIntExtra("sendType", TYPE_SEND_DEFAULT);

		msgEditView.hideVoiceInput();

		String replyStr = getIntent().getStringExtra("replyStr");
		if (!TextUtils.isEmpty(replyStr)) {
			msgEditView.getEtContent().setHint(replyStr);
		} else {
		    msgEditView.getEtContent().setHint(R.string.widget_chat_input_textbox_hint);
        }

        boolean isPublishButton = getIntent().getBooleanExtra("isPublishButton", false);
		if (isPublishButton) {
		    msgEditView.setSendButtonText(getResources().getString(R.string.publish_operate_text));
        }
        msgEditView.setOnActionListener(this);
	}

	private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The result is positive when the layout grew: oldh 900 and h 1500 give 600. Zero
			// sizes, as on a first layout pass, are ignored, and the work is posted to mHandler
			// rather than done inside the layout callback.
			int change = h - oldh;
			if (oldh != 0 && h != 0) {
				Message msg = mHandler.obtainMessage();
				msg.what = ROOT_LAYOUT_CHANGED;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		}

	};

	@Override
	public void onMessageChanged(CharSequence string, int start, int before, int count) {}

	@Override
	public void onMessageInputBoxSelected() {}

	@Override
	public void onPictureAttachmentClick() {}

	@Override
	public void onCameraAttachmentClick() {}

	@Override
	public void onVideoAttachmentClick() {}

	@Override
	public void onCameraShootingAttachmentClick() {}

	@Override
	public void onVoiceRecordingStart() {
		try {
			llRecorderBox.setVisibility(View.VISIBLE);
			initVoiceRecorder();
			voiceRecorder.startRecording();
		} catch (IOException | RuntimeException e) {
			onRecorderError();
		}
	}
	
	/**
	 * Hides the recorder box, deletes the file at path plus name, then clears voice so that a
	 * repeat call does nothing further.
	 */
	private void onRecorderError() {
		llRecorderBox.setVisibility(View.GONE);
		if(voice != null) {
			File file = new File(voice.getFilePath() + voice.getFileName());
			FileUtils.deleteFile(file);
			voice = null;
		}	
	}

	private void initVoiceRecorder() {
		voice = new FoxAudio();
		voice.setId(StringUtils.getUUID());
		// The file is named after the generated id with an .amr ending, and the uri is the full
		// path of that file.
		voice.setFilePath(Constants.buildFilePath());
		voice.setFileName(voice.getId() + ".amr");
		voice.setUri(voice.getFilePath() + voice.getFileName());
		voice.obj = getString(R.string.sys_voice_from_android, AppContext.getInstance().getDevicesInfo())+ ".amr";
		// If building the MediaRecorder fails, the exception is only printed, and the
		// VoiceRecorder is still created with the current mediaRecorder value.
		try {
			mediaRecorder = Constants.buildMediaRecorder(voice.getFilePath() + voice.getFileName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp, FleafMediaRecorder.recorderEffectPicResources);
	}

	@Override
	public void onVoiceRecordingCancle() {
		llRecorderBox.setVisibility(View.GONE);
		try {
			voiceRecorder.stopRecording();
		} catch (IllegalStateException e) {
			onRecorderError();
		}catch (Exception e) {
			onRecorderError();
		}
		// This runs on every cancel, so the recording file is always deleted; after a caught
		// failure, this second call finds voice null.
		onRecorderError();
	}

	@Override
	public void onVoiceRecordingComplete() {
		llRecorderBox.setVisibility(View.GONE);
		try {
			voiceRecorder.stopRecording();
			long mediaLength = voiceRecorder.getRecordDuration();
			voice.setLength(mediaLength);
			// A duration below 1, for example 0, counts as too short: the clip is deleted and an
			// error text is shown instead of sending.
			if(mediaLength >= 1) {
				sendVoice();
			}
			else {
				onRecorderError();
				sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
			}
		} catch (IllegalStateException e) {
			onRecorderError();
		}catch (Exception e) {
			onRecorderError();
		}
	}
	
	private void sendErrorMessage(String message){		
		// mHandler shows the text as a toast.
		mHandler.obtainMessage(R.id.VIEW_STATE_TWEETS_ERROR, message).sendToTarget();
	}

	@Override
	public void onFacetimeAttachmentClick() {}
	
	@Override
	public void onLocationAttachmentClick() {}

	@Override
	public void onBusinessCardAttachmentClick() {}

	@Override
    public void onSendMessageClick(String string, int classify) {
        sendMsg(sendType, true);
	}

	/**
	 * sendFlag is true only when this is reached from the send button; background taps and large
	 * layout growth pass false.
	 */
	private void sendMsg(int type, boolean sendFlag) {
		
		switch (type) {
		case TYPE_SEND_DEFAULT:
			// Reuses the launching intent, so its original extras go back with the result along
			// with words and sendFlag.
			Intent intent = getIntent();
			intent.putExtra("words", msgEditView.getEtContent().getText().toString());
			intent.putExtra("sendFlag", sendFlag);
			setResult(RESULT_OK, intent);

			break;
		case TYPE_SEND_DIY:
			// This branch sets no activity result; the text and the flag go to
			// AppContext.notiySend as a map.
			Map<String, Object> datas = new HashMap<>();
			datas.put("words", msgEditView.getEtContent().getText().toString());
			datas.put("sendFlag", sendFlag);
			AppContext.getInstance().notiySend(datas);

			break;
		default:
			break;
		}
		// The flag is also saved in preferences under sendFlag before finishing, whatever the send
		// type.
		prefer.put("sendFlag", sendFlag);
		finish();
		overridePendingTransition(-1, -1);
	}

	private void sendVoice() {
		// A voice clip is always returned as an activity result with sendFlag true, regardless of
		// sendType.
		Intent intent = getIntent();
		intent.putExtra("voice", voice);
		intent.putExtra("sendFlag", true);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(-1, -1);
	}

	@Override
	public void onCommentsClick() {

	}
	
	private Handler mHandler  = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case ROOT_LAYOUT_CHANGED:

				// Growth above 300 pixels, for example a change of 600, closes the screen without
				// sending. A negative arg1 from shrinking is ignored, as is any growth while the
				// emotion or record panel is shown.
				if (msg.arg1 > 300 && !msgEditView.isShowEmotion() && !msgEditView.isShowRecord()) {
					sendMsg(sendType, false);
				}
				break;
			case R.id.VIEW_STATE_TWEETS_ERROR:
				// An empty error text produces no toast.
				if(!TextUtils.isEmpty(msg.obj.toString())) {
					FoxToast.showException(ViewSoftInput.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				}				
				break;
			}
		}
		
	};

}
