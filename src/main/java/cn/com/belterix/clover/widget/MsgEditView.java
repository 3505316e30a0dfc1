/*
 * Binds a chat input bar that lives in a host activity's layout: a text box, emotion picker,
 * attachment grid, voice-record button and send button. It gives listeners text, voice and
 * attachment events. Callers set the view type with setViewType before onCreate, because that type
 * picks which EditText is bound and which click, touch and focus handlers are wired. The private
 * showInput*Widget helpers swap which of each pair of controls is visible. The soft keyboard,
 * emotion panel and attachment grid are shown and hidden together so that usually one of them
 * occupies the space below the bar at a time.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.FakeActivity;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.AttachmentAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.util.StringUtils;

import java.lang.reflect.Method;

/**
 * Implements the attachment adapter's click callback so that attachment taps are routed through
 * onAttachClick to the registered listeners.
 */
public class MsgEditView extends FakeActivity implements AttachmentAdapter.onAttachClickListener{
	
	private InputMethodManager imm;
	
	private ImageView rivEmotions;
	private EditText etContent;
	private ImageButton rivUseVoice;
	private ImageButton keyboardBtn;
	private Button rivSend;
	private Button btnRecord;
	private ImageButton rivShowAttachmentsBox;
	
	private GridView attachGrid;
	private EmotionSelector emotionSelector;
	private Activity activity;
	private FrameLayout llTextbox;
	private LinearLayout widgetChatLayout;
	/**
	 * Set true on record press and while the finger stays near the button. Set false when the
	 * finger slides above the cancel threshold or the gesture is cancelled. Its value at release
	 * decides between complete and cancel.
	 */
	private boolean isVoiceRecordValid = false;
	private ViewType viewType = ViewType.CHAT;
	private OnActionListener onActionListener;
	private Handler mHandler = new Handler();
	
	private InputAcitonListener mInputListener;
	
	/**文字*/
	public static final int TYPE_TEXT = 0;
	/**富文本*/
	public static final int TYPE_RICH_TEXT = 1;
	/**语音*/
	public static final int TYPE_VOICE = 2;
	/**图片*/
	public static final int TYPE_PICTURE = 3;
	
	/**
	 * One of the TYPE_* constants. The send handler for chat and tweet comments sets it to
	 * TYPE_TEXT, and messageSendComplete reads it to decide whether to clear the box.
	 */
	private int messageClassify;
	
	/**
	 * Stays true after hideSoftInput has run, so later hide calls do nothing until showSoftInput
	 * clears it.
	 */
	private boolean hasHideSoft;
	
	public static final int EMOTION_TYPE_NORMAL = 0;
	
	/**
	 * True only during the 200 ms between tapping the emotion button and the panel actually
	 * showing, so isShowEmotion already reports the panel as open.
	 */
	private boolean tempEmotionVis;
	
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts the emotion span at the caret, or replaces nothing if a range is selected,
			// since only the selection start is used.
			etContent.getText().insert(etContent.getSelectionStart(), emotion);
		}
		
		@Override
		public void onEmotionDelete() {
			// Deletes a whole bracketed emotion code when the character before the caret is "]".
			// For "hi[smile]" with the caret at 9, the "[" is found at 2 and range 2..9 is
			// removed, leaving "hi". Otherwise, or when no "[" precedes the caret, one character
			// is deleted. At caret 0 nothing happens.
			int selection = etContent.getSelectionStart();
			String content = etContent.getText().toString();
			if(selection > 0){
				String strEndTag = content.substring(selection - 1, selection);
				int start = content.lastIndexOf("[", selection - 1);
				if("]".equals(strEndTag) && start >= 0){
					int end = selection;
					etContent.getText().delete(start, end);
				}else{
					etContent.getText().delete(selection - 1, selection);
				}
			}
		}
		
		@Override
		public void onBlankEmotionSelect() {
			
			
		}
	};
	
	public MsgEditView(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public View layoutView(){
		// No layout of its own; every view is looked up in the host activity's existing layout.
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		attachGrid = (GridView)activity.findViewById(R.id.attach_grid);
		// The attachment adapter is only installed when restoring from saved state, picking the
		// group variant when a "groupId" key is present. A fresh start just hides the grid.
		if(savedInstanceState != null){
			AttachmentAdapter adapter;
			if(savedInstanceState.getString("groupId") != null){
				adapter = new AttachmentAdapter(activity, ViewType.GROUP_CHAT);
			}else{
				adapter = new AttachmentAdapter(activity, ViewType.CHAT);
			}
	        adapter.setOnAttachClickListener(this);
			attachGrid.setAdapter(adapter);
		}else{
			attachGrid.setVisibility(View.GONE);
		}
		imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		//顶部输入框
		rivSend = (Button) activity.findViewById(R.id.widget_chat_input_send_msg);
		rivShowAttachmentsBox = (ImageButton) activity.findViewById(R.id.widget_chat_input_show_attachement_box);
		rivUseVoice = (ImageButton) activity.findViewById(R.id.widget_chat_input_use_voice);
		btnRecord = (Button) activity.findViewById(R.id.widget_chat_input_record_voice);
		keyboardBtn = (ImageButton)activity.findViewById(R.id.widget_chat_input_keybord);

		//获取ViewType
		if(ViewType.CHAT == viewType || ViewType.TWEET_COMMENT == viewType || viewType == ViewType.RELAY){
			etContent = (EditText)activity.findViewById(R.id.widget_chat_input_msg_box);
		}else if(viewType == ViewType.TWEET_PUB_HOMEWORK
				|| viewType == ViewType.TWEET_PUB_NOTE
				|| viewType == ViewType.TWEET_PUB_NOTIFACATION){
			etContent = (EditText)activity.findViewById(R.id.view_tweet_publish_content_input);
		}
		
		llTextbox = (FrameLayout) activity.findViewById(R.id.widget_chat_input_text_box);
		widgetChatLayout = (LinearLayout) activity.findViewById(R.id.widget_chat_layout);
		rivEmotions = (ImageView) activity.findViewById(R.id.widget_chat_input_attachments_emotions);
		// Stops focus from raising the keyboard automatically; showSoftInput raises it explicitly
		// instead.
		this.setOffSoftInputOnFocus();
		if (viewType == ViewType.CHAT || viewType == ViewType.TWEET_COMMENT) {
			rivSend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onActionListener != null) {
						String words = etContent.getText().toString();
						messageClassify = TYPE_TEXT;
						// Empty text shows an error toast and the box is not cleared.
						if (StringUtils.isEmpty(words)) {
							FoxToast.showException(activity,R.string.ex_msg_has_no_content, Toast.LENGTH_SHORT);
						}else{
							onActionListener.onSendMessageClick(words, messageClassify);
							messageSendComplete();
						}
					}
				}
			});

			rivUseVoice.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switches to voice mode: closes the keyboard and panels, swaps the text box
					// for the record button and shows the keyboard button in place of the voice
					// button.
					hideSoftInput();
					hideAttachmentsBox();
					hideEmotionBox();
					showInputWidget(FLAG_SHOW_RECORD_BUTTON);
					showInputLeftWidget(FLAG_SHOW_KEYBOARD_BUTTON);
					if (viewType == ViewType.CHAT) {
						showInputRightWidget(FLAG_SHOW_ATTACHMENT_ADD);
					}else if (viewType == ViewType.TWEET_COMMENT) {
						rivSend.setVisibility(View.GONE);
					}
				}
			});
			
			keyboardBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSoftInput();
					showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
					showInputLeftWidget(FLAG_SHOW_VOICE_BUTTON);
					hideAttachmentsBox();
					if (viewType == ViewType.TWEET_COMMENT) {
						showInputRightWidget(FLAG_SHOW_SEND_BUTTON);
					}
				}
			});
		}
		if(viewType == ViewType.CHAT || viewType == ViewType.RELAY){
			etContent.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus only raises the keyboard while the attachment grid is hidden, so an
					// open grid is not covered by the keyboard.
					if(hasFocus && attachGrid.getVisibility() == View.GONE){
						showSoftInput();
						emotionSelector.hide();
					}
				}
			});
			rivShowAttachmentsBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the grid. If it is open, it closes and the keyboard returns.
					if (attachGrid.isShown()) {
						showSoftInput();
						showInputRightWidget(FLAG_SHOW_INPUT_TEXT);
						showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
						hideEmotionBox();
						hideAttachmentsBox();
					}else {
						// When the keyboard is active it is hidden first. The grid is shown 200 ms
						// later so it appears after the hide request has had time to take effect.
						if (imm.isActive()) {
							hideSoftInput();
							mHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									showInputRightWidget(FLAG_SHOW_INPUT_TEXT);
									showAttachmentsBox();
									showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
									showInputLeftWidget(FLAG_SHOW_VOICE_BUTTON);
									hideEmotionBox();
								}
							}, 200);
						}else {
							showInputRightWidget(FLAG_SHOW_INPUT_TEXT);
							showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
							hideEmotionBox();
							showAttachmentsBox();
							showInputLeftWidget(FLAG_SHOW_VOICE_BUTTON);
						}
						onActionListener.onMessageInputBoxSelected();
					}
				}
			});
		}else {
			if (viewType == ViewType.TWEET_COMMENT) {
				showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
				showInputRightWidget(FLAG_SHOW_SEND_BUTTON);
				// Comment send starts disabled until the text watcher sees input.
				rivSend.setEnabled(false);
				
			}else{
				if (viewType == ViewType.TWEET_PUB_HOMEWORK
						|| viewType == ViewType.TWEET_PUB_NOTE
						|| viewType == ViewType.TWEET_PUB_NOTIFACATION) {
					showVoiceRecordButton();
					rivUseVoice.setVisibility(View.GONE);
					llTextbox.setVisibility(View.GONE);
					
					rivShowAttachmentsBox.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							if (attachGrid.isShown()) {
								hideAttachmentsBox();
							}else {
								showAttachmentsBox();
							}
							rivUseVoice.setVisibility(View.GONE);
							hideEmotionBox();
						}
					});
				}
			}
		}
		
		boolean btnShow = viewType == ViewType.CHAT || viewType == ViewType.TWEET_PUB_HOMEWORK
				|| viewType == ViewType.TWEET_PUB_NOTE || viewType == ViewType.TWEET_PUB_NOTIFACATION
				|| viewType == ViewType.TWEET_COMMENT;
		if (btnShow) {
			btnRecord.setOnTouchListener(new OnTouchListener() {
				// Counts touch events of one gesture while unauthorised, so the join-class dialog
				// appears only on the first event, not on every move. It is reset to 0 on release.
				int count = 0;
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					//加载非老师且未上传任何班级状态时提示
					if (!isAuth()) {
						if(count == 0){
							UIhelper.showJoinClassDialog(activity,null);
						}
						count ++;
						if(ev.getAction() == MotionEvent.ACTION_UP){
							count = 0;
						}
						// Unauthorised touches are not treated as recording and return without
						// calling any recording callback.
						return false;
					}
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						isVoiceRecordValid = true;
						btnRecord.setText(R.string.widget_chat_input_loosen_record);
						btnRecord.setSelected(true);
						if (onActionListener != null){
							onActionListener.onVoiceRecordingStart();
						}
						break;
					}
					case MotionEvent.ACTION_CANCEL:
						// A cancelled gesture ends as a release above the cancel line.
						isVoiceRecordValid = false;
						// fall through
					case MotionEvent.ACTION_UP: {
						count = 0;
						btnRecord.setSelected(false);
						btnRecord.setText(R.string.widget_chat_input_hold_to_record);
						if (isVoiceRecordValid && onActionListener != null){
							onActionListener.onVoiceRecordingComplete();
						}else if(!isVoiceRecordValid && onActionListener != null){
							onActionListener.onVoiceRecordingCancle();
						}
						break;
					}
					case MotionEvent.ACTION_MOVE:{
							// getY is relative to the button, so negative values mean the finger
							// is above its top edge. For example y = -45 is past the -30
							// threshold: the cancel tip shows, and releasing there calls
							// onVoiceRecordingCancle. Moving back to y = -10 restores a valid
							// recording.
							int messageY = (int)ev.getY();
							if(messageY < -30){
								isVoiceRecordValid = false;
								btnRecord.setText(R.string.cancel_record_tips);
								if(mInputListener != null){
									mInputListener.onInputListener(InputAction.ACTION_RECORD_MOVE, true);
								}
							}else{
								btnRecord.setText(R.string.widget_chat_input_loosen_record);
								if(mInputListener != null){
									mInputListener.onInputListener(InputAction.ACTION_RECORD_MOVE, false);
								}
								isVoiceRecordValid = true;
							}
						break;
					}
					}
					// Returning false leaves the event to the button's default handling, which
					// keeps its pressed state for isRecordActive.
					return false;
				}
			});
		}
		
		etContent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideAttachmentsBox();
				hideEmotionBox();
				showSoftInput();
				
				// In chat mode with an empty box, the attachment button is shown instead of send.
				if (viewType == ViewType.CHAT && TextUtils.isEmpty(etContent.getText().toString())) {
					showInputRightWidget(FLAG_SHOW_ATTACHMENT_ADD);
				}
			}
		});
		etContent.addTextChangedListener(new TextWatcher() {
			 // Fields caching onTextChanged's start and count for afterTextChanged. preLength
			 // keeps the previous text length.
			 int start,count,preLength;
			 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.start = start;
				this.count = count;
				if (onActionListener != null) {
					onActionListener.onMessageChanged(s, start, before, count);
				}
				
				if (viewType == ViewType.CHAT) {
					// For chat, any insertion brings up send, and an emptied box brings back the
					// attachment button.
					if (count > 0 && rivSend.getVisibility() == android.view.View.GONE) {
						showInputRightWidget(FLAG_SHOW_SEND_BUTTON);
					}
					
					if (StringUtils.isEmpty(s.toString())) {
						showInputRightWidget(FLAG_SHOW_ATTACHMENT_ADD);
					}
				}
				if (viewType == ViewType.TWEET_COMMENT) {
					// Enables comment send on insertion and disables it once the text is empty.
					if(count > 0){
						rivSend.setEnabled(true);
					}
					if( StringUtils.isEmpty(s.toString())){
						rivSend.setEnabled(false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Text is grayed for the duration of each edit and set back to black in
				// afterTextChanged.
				etContent.setTextColor(activity.getResources().getColor(R.color.gray));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				int length = s.length();
				// Reports an @ mention only when exactly one character was inserted, it is '@' and
				// the text grew. Typing "hi" → "hi@" gives start 2, count 1, length 3 > 2, so
				// ACTION_AT is sent with 2. Pasting "@x" (count 2) does not trigger it.
				if (count == 1 && start >= 0 && start < length && '@' == s.charAt(start)
						&& length > preLength && mInputListener != null){
					mInputListener.onInputListener(InputAction.ACTION_AT, start);
				}
				etContent.setTextColor(activity.getResources().getColor(R.color.black));
				preLength = length;
			}
		});
		rivEmotions.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the panel is open, it closes and the keyboard returns. Otherwise the keyboard
				// is hidden and the panel opens after 200 ms.
				if(emotionSelector.isVisible()){
					//隐藏表情
					hideEmotionBox();
					hideAttachmentsBox();
					if (viewType == ViewType.CHAT) {
						showInputRightWidget(FLAG_SHOW_ATTACHMENT_ADD);
					}
					showSoftInput();
				}else{
					//显示表情
					hideSoftInput();
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							tempEmotionVis = false;
							showEmotionBox();
							hideAttachmentsBox();
							if (viewType == ViewType.CHAT) {
								showInputRightWidget(FLAG_SHOW_ATTACHMENT_ADD);
							}
						}
					}, 200);
					tempEmotionVis = true;
				}
			}
		});
		
		// Relay mode always shows send and, unlike chat, sends without an empty check and with the
		// current messageClassify rather than forcing TYPE_TEXT.
		if(viewType == ViewType.RELAY){
			rivUseVoice.setVisibility(View.GONE);
			showInputRightWidget(FLAG_SHOW_SEND_BUTTON);
			rivSend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onActionListener != null) {
						String words = etContent.getText().toString();
						onActionListener.onSendMessageClick(words, messageClassify);
						messageSendComplete();
					}
				}
			});
		}
		
		// Created last, so handlers above that reference emotionSelector only work once onCreate
		// has finished.
		emotionSelector = new EmotionSelector(activity);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
	}
	
	private boolean isAuth(){
		// Authorised when either the operation-author check or the teacher-account check passes.
		return AppContext.getInstance().OperAuthorVerify() ||  
			AppContext.getInstance().isAuthTeacherAccount();
	}
	
	public void setSendButtonText(String text){
		if(rivSend != null){
			rivSend.setText(text);
		}
	}
	
	public void hideVoiceShowInput() {
		showInputWidget(FLAG_SHOW_INPUT_LAYOUT);
		showInputLeftWidget(FLAG_SHOW_VOICE_BUTTON);
		hideAttachmentsBox();
	}
	
	/**
	 * Flag values for the showInput*Widget helpers. Each helper ignores flags outside its own
	 * switch.
	 */
	private final int FLAG_SHOW_SEND_BUTTON = 1;				//发送按钮
	private final int FLAG_SHOW_INPUT_TEXT = 2;
	private final int FLAG_SHOW_ATTACHMENT_ADD = 3;				//添加附件按钮
	private final int FLAG_SHOW_KEYBOARD_BUTTON = 4;
	private final int FLAG_SHOW_VOICE_BUTTON = 5;
	private final int FLAG_SHOW_INPUT_LAYOUT = 6;				//输入布局
	private final int FLAG_SHOW_RECORD_BUTTON = 7;
	
	public void showSoftInput() {
		// Clears the hide latch. If nothing has focus, etContent is focused first so the keyboard
		// has a target view.
		hasHideSoft = false;
		View focuesView = activity.getCurrentFocus();
		if (focuesView == null) {
			focuesView = etContent;
			focuesView.requestFocus();
		}
		imm.showSoftInput(focuesView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void hideSoftInput() {
		// Hides at most once per show cycle because of hasHideSoft. It does nothing when no view
		// has focus.
		if (activity.getCurrentFocus() != null && !hasHideSoft) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			hasHideSoft = true;
		}
	}
	
	private void showInputWidget(int flag) {
		switch (flag) {
		case FLAG_SHOW_INPUT_LAYOUT:
			llTextbox.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
			etContent.requestFocus();
			// Returning to text mode with leftover text brings back send.
			if (!TextUtils.isEmpty(etContent.getText())) {
				showInputRightWidget(FLAG_SHOW_SEND_BUTTON);
			}
			break;
		case FLAG_SHOW_RECORD_BUTTON:
			llTextbox.setVisibility(View.GONE);
			btnRecord.setVisibility(View.VISIBLE);
			etContent.clearFocus();
			break;
		}
	}

	private void showInputLeftWidget(int flag) {
		switch (flag) {
		case FLAG_SHOW_KEYBOARD_BUTTON:
			keyboardBtn.setVisibility(View.VISIBLE);
			rivUseVoice.setVisibility(View.GONE);
			break;
		case FLAG_SHOW_VOICE_BUTTON:
			keyboardBtn.setVisibility(View.GONE);
			rivUseVoice.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void showInputRightWidget(int flag) {
		switch (flag) {
		case FLAG_SHOW_SEND_BUTTON:
			rivSend.setVisibility(View.VISIBLE);
			rivShowAttachmentsBox.setVisibility(View.GONE);
			break;
		// Shows the same controls as FLAG_SHOW_ATTACHMENT_ADD.
		case FLAG_SHOW_INPUT_TEXT:
			rivSend.setVisibility(View.GONE);
			rivShowAttachmentsBox.setVisibility(View.VISIBLE);
			break;
		case FLAG_SHOW_ATTACHMENT_ADD:
			rivSend.setVisibility(View.GONE);
			rivShowAttachmentsBox.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * @return the messageClassify
	 */
	public int getMessageClassify() {
		return messageClassify;
	}

	/**
	 * @param messageClassify the messageClassify to set
	 */
	public void setMessageClassify(int messageClassify) {
		this.messageClassify = messageClassify;
	}

	/**
	 * 消息发送完成 
	 */
	public void messageSendComplete() {
		// Picture messages keep the typed text. Clearing fires the text watcher, which in chat
		// mode swaps send back to the attachment button.
		if(messageClassify != TYPE_PICTURE){
			etContent.setText("");
		}
		
		if(isHideSoftInput()){
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public boolean isHideSoftInput() {
		// Returns false here, so messageSendComplete leaves the keyboard open unless a subclass
		// overrides this.
		return false;
	}
	/**
	 * @param onActionListener the onActionListener to set
	 */
	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}

	public boolean isNeedHideAttachView(){
		// True if the grid is visible, the emotion panel is visible, or the input method reports
		// an active view.
		return attachGrid.getVisibility() == View.VISIBLE || emotionSelector.isVisible() ||
				imm.isActive();
	}
	
	public void hideAttachView(){
		if(attachGrid.getVisibility() == View.VISIBLE){
			attachGrid.setVisibility(View.GONE);
		}
		if(emotionSelector.isVisible()){
			emotionSelector.hide();
		}
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	private void showAttachmentsBox() {
		attachGrid.setVisibility(View.VISIBLE);
	}
	
	public void hideAttachmentsBox() {
		attachGrid.setVisibility(View.GONE);
	}
	
	private void showEmotionBox() {
		emotionSelector.show();
		rivEmotions.setSelected(true);
	}
	
	public boolean isShowEmotion(){
		// Includes the pending state while the emotion panel's delayed show is still queued.
		return emotionSelector.isVisible() || tempEmotionVis;
	}
	
	public boolean isShowRecord(){
		return btnRecord.getVisibility() == View.VISIBLE;
	}
	
	public boolean isRecordActive(){
		boolean visible = btnRecord.getVisibility() == View.VISIBLE;
		boolean hover = btnRecord.isPressed();
		// True only while the record button is both visible and pressed, that is during a hold.
		return visible && hover ? true : false;
	}
	
	public void hideEmotionBox() {
		emotionSelector.hide();
		rivEmotions.setSelected(false);
	}
	
	private void showVoiceRecordButton() {
		btnRecord.setVisibility(View.VISIBLE);
	}
	
	public void hideVoiceInput(){
		if(rivUseVoice != null){
			rivUseVoice.setVisibility(View.GONE);
		}
	}
	/**
	 * @return the viewType
	 */
	public ViewType getViewType() {
		return viewType;
	}
	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
	}
	
	/**
	 * @return the etContent
	 */
	public EditText getEtContent() {
		return etContent;
	}
	
	

	/**
	 * @return the rivSend
	 */
	public Button getRivSend() {
		return rivSend;
	}

	private void setOffSoftInputOnFocus() {
		// API 11 and above: setShowSoftInputOnFocus(false) is called by reflection. Any failure is
		// printed and the default focus behaviour is kept. Older versions get TYPE_NULL input,
		// which stops the keyboard appearing for the box.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                    Method method = EditText.class.getMethod("setShowSoftInputOnFocus",boolean.class);
                    method.setAccessible(true);
                    method.invoke(etContent, false); 
                } catch (Exception e) {
                    e.printStackTrace(); 
            }  
		} else {
			etContent.setInputType(InputType.TYPE_NULL);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = false;
		// Back first closes the attachment grid, then lets the emotion selector decide. It returns
		// true only when one of them consumed the key, so the activity handles back otherwise.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(attachGrid.getVisibility() == View.VISIBLE){
				hideAttachmentsBox();
				result = true;
			}else if(true == emotionSelector.onKeyDown(keyCode, event)){
				hideEmotionBox();
				result = true;
			}
		}
		return result;
	}
	
	public void setOnInputListener(InputAcitonListener listener){
		this.mInputListener = listener;
	}
	
	public LinearLayout getWidgetChatLayout() {
		return widgetChatLayout;
	}

	public interface OnActionListener{
		
		void onVoiceRecordingComplete();
		
		void onVoiceRecordingCancle();
		
		void onVoiceRecordingStart();
 		
		void onCameraAttachmentClick();
		
		void onCameraShootingAttachmentClick();
		
		void onPictureAttachmentClick();
		
		void onFacetimeAttachmentClick();
		
		void onVideoAttachmentClick();
		
		void onBusinessCardAttachmentClick();
		
		void onLocationAttachmentClick();
		
		void onCommentsClick();
		
		void onSendMessageClick(String words, int classify);
		
		void onMessageChanged(CharSequence s, int start, int before, int count);
		
		void onMessageInputBoxSelected();
	}

	@Override
	public void onAttachClick(int id) {
		// The camera, record, picture and comment ids go to onActionListener. The cloud, video and
		// document ids go to the input listener only when it is set. Unknown ids are ignored.
		switch (id) {
		case R.id.widget_input_attachments_camera:
			onActionListener.onCameraAttachmentClick();
			break;
		case R.id.widget_input_attachments_record:
			onActionListener.onCameraShootingAttachmentClick();
			break;
		case R.id.widget_input_attachments_picture:
			onActionListener.onPictureAttachmentClick();
			break;
		case R.id.widget_input_attachments_comment:
			onActionListener.onCommentsClick();
			break;
		case R.id.widget_input_attachments_cloud:
			if (mInputListener != null) {
				mInputListener.onInputListener(InputAction.ACTION_FROM_CLOUD);
			}
			break;
		case R.id.widget_input_attachments_video:
			if (mInputListener != null) {
				mInputListener.onInputListener(InputAction.ACTION_UPLOAD_VIDEO);
			}
			break;
		case R.id.widget_input_attachments_document:
			if (mInputListener != null) {
				mInputListener.onInputListener(InputAction.ACTION_UPLOAD_DOC);
			}
			break;
		default:
			break;
		}
	}
}
