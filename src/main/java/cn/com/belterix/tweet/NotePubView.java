/*
 * Screen for composing a note from words, pictures, one recorded voice clip or a preset emotion
 * text, which it then hands to the upload manager. onCreate reads the int extra key_main_menu_id
 * into selectedButtonId, or uses VIEW_STATE_REQUEST_FOCUS when the intent has no extras. That mode
 * picks which panels show and may open the camera or album at once. It also decides which checks
 * filter applies before publishNote builds a Tweet through createTweet. Picture paths go into the
 * static list Bimp.drr, and picture presence is judged from Bimp.bmp. The voice clip arrives
 * through onRecordSuccess and is kept in voice. MyHandler delivers delayed messages and runnables
 * back to the activity.
 */
package cn.com.belterix.tweet;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.PerssionCheck;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.view.fragment.MediaRecordFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.utils.AtHelper;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotePubView extends BaseActivity
		implements MediaRecordFragment.MediaRecordListener{
	
	public static final String TAG = "Clover-" + NotePubView.class.getSimpleName();
	
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 0x000A;
	public static final int VIEW_STATE_TWEET_ERROR = 0xFFFFFFFF;
	/**
	 * Also serves as the selectedButtonId used when the activity starts without extras. Its value
	 * must therefore differ from every menu id switched on in onCreate and filter.
	 */
	public static final int VIEW_STATE_REQUEST_FOCUS = 0x000B;
	public static final int VIEW_STATE_IMAGE_DONE = 0x0014;//20
	public static final int VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL = 0xFFFFFFF6;
	
	private BottomPopuWindow window;
	@Bind(R.id.dialog_picture_selector) View vPictureSelector;
	@Bind(R.id.dialog_picture_selector_from_album) Button btnFromAlbum;
	@Bind(R.id.dialog_picture_selector_from_camara) Button btnFromCamara;
	@Bind(R.id.cancel) Button btnCancel;
	@Bind(R.id.view_note_publish_content) View vEditArea;
	@Bind(R.id.view_note_publish_pictures) GridView gvPictures;
	@Bind(R.id.view_note_publish_emotion) RotateImageView rivEmotion;
	@Bind(R.id.view_note_publish_keyboard) RotateImageView rivKeyboard;
	@Bind(R.id.view_note_publish_words) EditText etWords;
	@Bind(R.id.view_note_publish_voice) View vAddRecord;
	@Bind(R.id.icon_voice_black) ImageView icon_voice_black;
	@Bind(R.id.view_note_publish_voice_tag) TextView tvVoiceTag;
	@Bind(R.id.view_note_publish_voice_arrow) ImageView ivVoiceArrow;
	@Bind(R.id.view_note_publish_voice_record) TweetPlayView vVoice;
	@Bind(R.id.view_note_publish_visual) LinearLayout llVisual;
	@Bind(R.id.view_note_publish_visual_text) TextView tvVisual;
	@Bind(R.id.loading_box) View vLoading;
	@Bind(R.id.loading) ImageView ivLoading;
	@Bind(R.id.view_note_publish_words_left) Button btnClearWords;
	@Bind(R.id.view_note_emotion_pictures) CustomGridView fgvEmotions;
	@Bind(R.id.widget_chat_input_emotions) View emotiosPanel;
	
	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxConfirmDialog dialogDeleteWarning;
	private FoxListViewDialog dialogVisual;
	private EmotionAdapter adtEmotions;
	private EmotionSelector emotionSelector;
	private TextView tvSend;
	private HeaderView headerView;
	private GridAdapter adtPicture;
	private InputMethodManager imm;
	private Intent intent;
	private ContactItem host;
	private SettingManager setting;
	private List<TagItem> visualDescriptionList;
	/**
	 * Visibility code written into the Tweet, for teachers only. It starts at -1. Choosing a row
	 * in dialogVisual sets it to position - 1, so row 3 gives 2. The student and parent roles fix
	 * it at 0. For host type 4 it takes getEssayDefaultPerm, and any value other than 2 is reset
	 * to -1.
	 */
	private int visual = -1;

	private String [] EMOTIONS_NAME;
	/**
	 * Preset note texts, chosen by host type in onCreate. They are indexed by the same position as
	 * the emotion grid cells.
	 */
	private String [] EMOTIONS_CONTENT;
	
	/**
	 * Set by onUserInteraction. Once it is true, an onNewIntent carrying commond "finish" no
	 * longer closes the screen.
	 */
	private boolean hasWaked;
	private AppContext appContext;
	private int selectedButtonId;
	private String relativePeople = "";
	/**
	 * Grid position plus 51, so position 0 gives 51 and position 2 gives 53. It stays -1 until an
	 * emotion is picked, and createTweet only sends it in emotion mode.
	 */
	private int selectedEmotionId = -1;
	private String statNotePubViewTitle = "NotePubView";
	//处理发表结果
	private MyHandler tweetPubHandler = new MyHandler(this);
	
	private AtHelper atHelper;
	
	/**
	 * Stores the path returned by UIhelper so that request 1 in onActivityResult can add that
	 * file. It then posts the PerssionCheck runnable on tweetPubHandler to run 3000 ms later.
	 */
	private void startActionCamera(){
		path = UIhelper.startActionCamera(this, "start_from_note");
		tweetPubHandler.postDelayed(PerssionCheck.getInstance(R.string.perssion_camera_refuse), 3000);
	}
	
	private void startTakePicture() {
		UIhelper.startTakePicture(this, "start_from_note");
	}
	
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}

		@Override
		public void onBlankEmotionSelect() {
		}

		// Deletes backward from the cursor. If the character before the cursor is "]" and some "["
		// lies at or before it, the span from that "[" to the cursor goes in one step; otherwise
		// one character is removed. Example: text "hi[smile]" with the cursor at 9 finds "[" at 2,
		// deletes 2..9 and leaves "hi". With the cursor at 0 nothing changes.
		@Override
		public void onEmotionDelete() {
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if (selection > 0) {
				String strEndTag = content.substring(selection - 1, selection);
				int start = content.lastIndexOf("[", selection - 1);
				if ("]".equals(strEndTag) && start >= 0) {
					int end = selection;
					etWords.getText().delete(start, end);
				} else {
					etWords.getText().delete(selection - 1, selection);
				}
			}
		}
	};
	
	/**
	 * Wires the widgets and listeners first, then applies the entry mode from the intent, then the
	 * role-based visibility defaults. Last, it either sends a logged-out user to login or takes in
	 * an image shared through the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_note_publish);
		appContext = (AppContext) getApplication();
		setting = appContext.getSettingManager();
		host = appContext.getHost();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        
        new FoxBitmap().setId("aaccb330b7814688af3b0022fea779e3");
        
        emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		emotiosPanel.setBackgroundColor(getResources().getColor(R.color.view_chat_view_bg));
		
		
		// Grid positions index EMOTIONS_NAME and EMOTIONS_CONTENT directly. Both arrays must
		// therefore be at least as long as EmotionUtils.EMOTIONS_NORMAL, which sets the cell
		// count. Types 4 and 7 share the teacher texts.
		EMOTIONS_NAME = getResources().getStringArray(R.array.emotions_name);
		if(appContext.getHost().getType() == 4 || appContext.getHost().getType() == 7){//老师或者校长
			EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_teacher);
		}else if(appContext.getHost().getType() == 6){
			EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_student);
		}else if(appContext.getHost().getType() == 5){
			EMOTIONS_CONTENT = getResources().getStringArray(R.array.emotions_parent);
		}
		adtEmotions = new EmotionAdapter();
		fgvEmotions.setAdapter(adtEmotions);
		
		//点选表情，在文本框显示表情的文本
		fgvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				// Marks the tapped cell so that getView draws its selected image. The whole text
				// is then replaced with that cell's preset, and the cursor moves to the end of it.
				adtEmotions.selectIndex = pos;
				adtEmotions.notifyDataSetChanged();
				etWords.setText(EMOTIONS_CONTENT[pos]);
				selectedEmotionId = pos+51;
				etWords.setSelection(etWords.getText().toString().length());
			}
		});
        
        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.view_tweet_type_eassy);
        // The header's operate text view doubles as the publish button; its click calls
        // publishNote.
        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.publish_operate_text);
        
        //初始化文字布局
		btnClearWords.setText(getString(R.string.view_note_publish_words_left,
				(1000 - etWords.getText().toString().length())));
		// Asks for confirmation only when there is text; tapping with an empty field does nothing.
		btnClearWords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(etWords.getText().toString()))
					dialogClearWordsWarning.show();
			}
		});
		
		// 1000 is the same limit the remaining-count label subtracts from. The filter is passed to
		// AtHelper along with etWords.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(1000);
		atHelper = new AtHelper(this, etWords, lengthFilter);
		
		etWords.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounts on every edit, so typing 12 characters into an empty field shows 988.
				btnClearWords.setText(getString(R.string.view_note_publish_words_left,
						(1000 - etWords.getText().toString().length())));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the text fires the watcher, which resets the label to 1000.
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel);
		
		//返回对话框
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, 
				R.string.view_tweet_publish_back_warning);
		// Discarding clears the picture state through Bimp.destory. It also deletes the recorded
		// voice file at voice.getUri() before finishing, so abandoned content is removed.
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bimp.destory();
						if(hasVoice())
	                        FileUtils.deleteFile(voice.getUri());
						finish();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.hide();
					}
				}).setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);
		
		adtPicture = new GridAdapter(this);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the mode is VIEW_STATE_REQUEST_FOCUS. With extras but no
		// key_main_menu_id, Bundle.getInt returns 0. That matches no case below, so no visibility
		// changes here and filter lets anything through.
		if(bundle == null){
			selectedButtonId = VIEW_STATE_REQUEST_FOCUS;
		}else {
			selectedButtonId = bundle.getInt("key_main_menu_id");
		}
		switch (selectedButtonId) {
			case R.id.view_main_menu_note_words:
				statNotePubViewTitle = getString(R.string.from_text)
						+ getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				break;
			// Album mode opens the picture picker straight away.
			case R.id.view_main_menu_note_album:
				statNotePubViewTitle = getString(R.string.from_album)
						+ getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				startTakePicture();
				break;
			// Emotion mode hides pictures, voice and visibility. It preselects the first preset:
			// id 51 with EMOTIONS_CONTENT[0]. This matches grid position 0 and the adapter's
			// starting selectIndex of 0.
			case R.id.view_main_menu_note_emotion:
				statNotePubViewTitle = getString(R.string.from_emotion)
						+ getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.GONE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.GONE);
				llVisual.setVisibility(View.GONE);
				fgvEmotions.setVisibility(View.VISIBLE);
				selectedEmotionId = 51;
				etWords.setText(EMOTIONS_CONTENT[0]);
				etWords.setSelection(etWords.getText().toString().length());
				headerView.getTitleTv().setText(R.string.mood);
				break;
			// Camera mode launches the camera straight away.
			case R.id.view_main_menu_note_camera:
				statNotePubViewTitle = getString(R.string.from_camara)
						+ getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				startActionCamera();
				break;
			// Same panels as album mode, but no picker is opened.
			case VIEW_STATE_REQUEST_FOCUS:
				statNotePubViewTitle = getString(R.string.from_album)
						+ getString(R.string.view_tweet_publish_title_note);
				gvPictures.setVisibility(View.VISIBLE);
				vEditArea.setVisibility(View.VISIBLE);
				vAddRecord.setVisibility(View.VISIBLE);
				llVisual.setVisibility(View.VISIBLE);
				fgvEmotions.setVisibility(View.GONE);
				break;
		}
		// Clearing voice is what hasVoice tests. After deletion the clip is neither published nor
		// counted as content, and the add-voice tag shows again.
		vVoice.setOnDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voice = null;
				showAddVoiceTag();
			}
		});
		rivEmotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEmotionSelector();
			}
		});
		rivKeyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImm();
			}
		});
		// Deletes the previous recording's file before recording again. It then pushes
		// MediaRecordFragment, whose MediaRecordListener this activity implements.
		vAddRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(voicePath != null)
					FileUtils.deleteFile(voicePath);
				hideBottomWidgets();
				UIhelper.addFragmentToStack(NotePubView.this, new MediaRecordFragment());
			}
		});
		etWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImm();
			}
		});
		// Whenever the text field gains focus, the emotion selector closes and the emotion icon
		// replaces the keyboard icon.
		etWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					emotionSelector.hide();
					rivEmotion.setVisibility(View.VISIBLE);
					rivKeyboard.setVisibility(View.GONE);
				}
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishNote();
			}
		});
		// Stops playback first. If MediaRecordFragment is on top, only that fragment is closed.
		// Otherwise an empty note (no words, pictures or voice) finishes at once, and anything
		// else asks for confirmation.
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopAudio();
				
				Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				if(topFragment != null && topFragment instanceof MediaRecordFragment) {
					MediaRecordFragment fragment = (MediaRecordFragment) topFragment;
					fragment.close();
				} else if(StringUtils.isEmpty(etWords.getText().toString()) && !hasPicture() && !hasVoice())
					finish();
				else 
					dialogDeleteWarning.show();
			}
		});
		
		vLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//shield loading views;
			}
		});
		
		//初始化可见范围
		visualDescriptionList = new ArrayList<TagItem>();
		
		
		// The adapter is built on visualDescriptionList itself. Clearing and refilling that list
		// in llVisual's click changes the dialog rows, and onDialogShow flushes them.
		ListDialogAdapter adtReceiver = new ListDialogAdapter(visualDescriptionList, false, this, false);
		dialogVisual = new FoxListViewDialog(this, R.string.operation, adtReceiver);
		dialogVisual.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			
			@Override
			public void onDialogShow() {
				dialogVisual.flush();
			}
			
			@Override
			public void onDialogHide() {
				
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogVisual.dismiss();
				// Example: tapping position 3 stores visual 2 and shows the title at index 3 of
				// visualDescriptionList.
				visual = position - 1;//减去空出来的一个单位
				tvVisual.setText(visualDescriptionList.get(position).getTitle());
			}
		});
		
		// Students and parents get no visibility picker and a fixed visual of 0.
		if(appContext.getHostRole() == "student" || appContext.getHostRole() == "parent"){
			llVisual.setVisibility(View.GONE);
			visual = 0;
		}
		
		llVisual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only when the key_class_id setting is non-empty. The rows are
				// rebuilt from scratch on each tap for the teacher or student role; any other role
				// gets an empty list.
				if(!TextUtils.isEmpty(setting.getString("key_class_id"))){
					visualDescriptionList.clear();
					if(appContext.getHostRole() == "teacher"){
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_allschool)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_me)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_my_student)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_parent)));
					}else if(appContext.getHostRole() == "student"){
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_all)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_teacher)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_classmate)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_parent)));
					}
					dialogVisual.show();
				}
			}
		});
		
		//老师默认按照系统设置可见
		if(appContext.getHost().getType() == 4 && selectedButtonId != R.id.view_main_menu_note_emotion){
			// Only a default of 2 is kept, with the all-teachers label. Any other value becomes -1
			// with the whole-school label. In emotion mode this block is skipped, so visual keeps
			// its earlier value.
			visual = appContext.getEssayDefaultPerm();
			if(visual == 2){
				tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher));
			}else{
				visual = -1;
				tvVisual.setText(getString(R.string.view_note_publish_visual_for_allschool));
			}
		}
		
		// A logged-out user is sent to login. Otherwise the emotion grid is hidden when the intent
		// has a type or handSendImage adds an image. Because of the ||, handSendImage runs only
		// when the type is null.
		if(!appContext.isLogin())
			UIhelper.toLoginView(this);
		else{
			String action = intent.getType();
			if(action != null || handSendImage(intent))
				fgvEmotions.setVisibility(View.GONE);
		}
	}
	
	/**
	 * rivEmotion and rivKeyboard are kept mutually exclusive here and in showImm. The keyboard is
	 * hidden before the selector shows, so the two never overlap.
	 */
	private void showEmotionSelector(){
		rivEmotion.setVisibility(View.GONE);
		rivKeyboard.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		emotionSelector.show();
	}
	
	private void showImm(){
		rivEmotion.setVisibility(View.VISIBLE);
		rivKeyboard.setVisibility(View.GONE);
		emotionSelector.hide();
		imm.showSoftInput(etWords, 0);
	}
	
	/**
	 * Re-enables vAddRecord. showVoice disables it, so only one clip can exist until it is
	 * deleted.
	 */
	private void showAddVoiceTag(){
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
		icon_voice_black.setVisibility(View.VISIBLE);
	}
	
	private void showVoice(){
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		icon_voice_black.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		vAddRecord.setEnabled(false);
	}
	
	/**
	 * Uses the player shared through AppContext, so it stops whatever that player is playing, not
	 * only this screen's clip.
	 */
	private void stopAudio() {
		if (getMediaPlayerInstance().isPlaying())
			getMediaPlayerInstance().stop();
	}
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A "finish" commond closes the screen only if the user has not interacted with it yet.
		// Any other intent refreshes the picture grid with action 1 and shows the edit area again.
		String commond = intent.getStringExtra("commond");
		if("finish".equals(commond) && !hasWaked)
			this.finish();
		else{
			adtPicture.setAction(1);
			adtPicture.update();
			vPictureSelector.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
		}
	}
	
	private void addPictureToNote(String picturePath){
		// Caps the note at 9 pictures. With 8 already held one more is added; a tenth is silently
		// dropped.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(picturePath);
			adtPicture.setAction(0);
			adtPicture.update();
		}
	}
	
	private void addPicturesToNote(List<String> picturePathes){
		for(String path : picturePathes){
			if (Bimp.drr.size() < 9) 
				Bimp.drr.add(path);
			else{
				FoxToast.showWarning(this, R.string.share_picture_count_limit, 1000);
				break;
			}
		}
		AppContext.getInstance().setCameraAction("start_from_note");
		tweetPubHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adtPicture.update();
			}
		}, 500);
	}
	private boolean handSendImage(Intent intent){
		// Reads a single EXTRA_STREAM uri and turns it into a file path to add. Returns false when
		// there is no stream, leaving the note unchanged.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
        	String path = FileUtils.getAbsolutePathFromUri(this, imageUri);
        	addPictureToNote(path);
        	AppContext.getInstance().setCameraAction("start_from_note");
        	return true;
        }else
        	return false;
    }
	
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A position equal to Bimp.bmp.size() is the cell after the last picture, and it opens
			// the add menu. The popup is built on first use and reused after that. Any lower
			// position opens the picture viewer at that index.
			if (position == Bimp.bmp.size()) {
				if (window == null) {
					window = new BottomPopuWindow(NotePubView.this, gvPictures);
					List<String> list = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(list);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				hideBottomWidgets();
			}else{
				//查看大图
				UIhelper.lookPictureAtIndex(NotePubView.this, position);
			}
		}
	};
	
private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 opens the camera and row 1 the album. Any other row only dismisses the popup.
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
	/**
	 * Written by startActionCamera and read by request 1 in onActivityResult. An empty value means
	 * there is no camera file to add.
	 */
	private String path = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 1:
					if(!StringUtils.isEmpty(path)){
						addPictureToNote(path);
						Bimp.oriCameraPaths.add(path);
						vPictureSelector.setVisibility(View.GONE);
						vEditArea.setVisibility(View.VISIBLE);
						return;
					}
					break;
					case 2:
						if(data != null){
							atHelper.doCallback(data);
							String name = data.getStringExtra("key_contact_name");
							String status = data.getStringExtra("status");
							if (!StringUtils.isEmpty(name)){
								relativePeople += "@" + name + " :" + status + ",";
								// 200 ms later MyHandler gets VIEW_STATE_REQUEST_FOCUS and calls
								// showImm, bringing the keyboard back after the mention screen.
								tweetPubHandler.sendEmptyMessageDelayed(VIEW_STATE_REQUEST_FOCUS, 200);
							}
						}
						break;
				default:
					break;
			}
		}
	}
	//发布前校验内容
	private boolean filter(){
		// Each entry mode demands its own content. Default mode needs voice, words or pictures;
		// album and camera need a picture; words and emotion need words. Any other mode passes,
		// and a failed check shows a warning toast.
		switch(selectedButtonId){
		case VIEW_STATE_REQUEST_FOCUS:
			if(!hasVoice() && !hasWords() && !hasPicture()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_note_content_not_found), Toast.LENGTH_SHORT);
				return false;
			}else
				return true;
		case R.id.view_main_menu_note_album:
			if(!hasPicture()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_picture_not_found), Toast.LENGTH_SHORT);
				return false;
			}else
				return true;
		case R.id.view_main_menu_note_emotion:
			if(!hasWords()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_emotion_word_not_found), Toast.LENGTH_SHORT);
				return false;
			}else
				return true;
		case R.id.view_main_menu_note_words:
			if(!hasWords()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_word_not_found), Toast.LENGTH_SHORT);
				return false;
			}else
				return true;
		case R.id.view_main_menu_note_camera:
			if(!hasPicture()){
				FoxToast.showWarning(this, getResources().getString(R.string.ex_tweet_picture_not_found), Toast.LENGTH_SHORT);
				return false;
			}else{ 
				return true;
			}
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Hands the tweet to the upload manager and finishes straight away, without waiting for an
	 * upload result.
	 */
	private void publishNote() {
		if (filter()) {
			hideBottomWidgets();
			stopAudio();
			//添加到上传管理器里
			appContext.getUploadManager().upload(createTweet());
			finish();
		}
	}
	
	/**
	 * Restores the header title, send button and back button and stops the loading overlay. A
	 * toast is shown only when msg is non-empty.
	 */
	private void onTweetPublishedFailed(String msg){
		initTitle();
		tvSend.setVisibility(View.VISIBLE);
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		if(!StringUtils.isEmpty(msg)){
			FoxToast.showWarning(this, msg, Toast.LENGTH_SHORT);
		}
	}
	private void onTweetPublishedSuccess(){
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		visual = -1;
		finish();
	}
	
	private void emotionTweetPublishedFailer(){
		FoxToast.showToast(this, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
		// Passes null so that onTweetPublishedFailed adds no second toast.
		onTweetPublishedFailed(null);
	}
	
	private void initTitle(){
		headerView.setTitle(R.string.view_tweet_type_eassy);
	}
	
	private void hideBottomWidgets() {
		emotionSelector.hide();
		imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	//创建微博对象
	private Tweet createTweet(){
		// Builds a new Tweet with a fresh UUID, the host's id and name as owner, and the current
		// time.
		Tweet tweet = new Tweet();
		tweet.setId(StringUtils.getUUID());
		tweet.setUid(appContext.getHost().getId());
		tweet.setCreateDate(new Date());
		tweet.setOwenerName(appContext.getHost().getName());
		// The emotion id is sent only in emotion mode with a positive id; every other case sends
		// -1.
		if(selectedButtonId == R.id.view_main_menu_note_emotion && selectedEmotionId > 0){
			tweet.setEmotionId(selectedEmotionId);
		}else{
			tweet.setEmotionId(-1);//默认为-1
		}
		tweet.setRelation(appContext.getHostRole());
		if(!"".equals(relativePeople)){
			// Strips the final comma before storing the mention list.
			relativePeople = relativePeople.substring(0,relativePeople.length()-1);
			tweet.setRelative(relativePeople);
		}
		// More than 200 characters sets the more flag, so 201 sets it and 200 does not.
		if(etWords.getText().toString().length() > 200)
			tweet.setMore(true);
		tweet.setWords(etWords.getText().toString());
		// visual reaches the tweet only for teachers.
		if(host.isTeacher())
			tweet.setVisual(visual);
		
		// Picture and voice JSON are set only when present, both through the Gson built by
		// expandGson.
		List<FoxBitmap> fileDirList = AlbumFileUtils.fillListInDir(appContext);
		
		if(!CollectionUtils.isEmpty(fileDirList))
			tweet.setPicturesJson(expandGson().toJson(fileDirList));
		if(hasVoice())
			tweet.setVoiceJson(expandGson().toJson(voice));
		return tweet;
	}
	private Gson expandGson;
	private Gson expandGson() {
		if(expandGson==null){
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.excludeFieldsWithoutExposeAnnotation();
			expandGson = gsonBuilder.create();
		}
		return expandGson;
	}
		
		//是否存在图片
	private boolean hasPicture(){
		// Reads Bimp.bmp, the same list picsItemListener uses to find the add cell.
		return Bimp.bmp.size() > 0;
	}
	
	private boolean hasVoice(){
		return voice != null;
	}
	
	private boolean hasWords(){
		return StringUtils.isValidInput(etWords.getText().toString());
	}
	
	enum RecordOperStatus {
		NONE, START, PAUSE;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each acquire here is paired with the release in onPause.
		appContext.getmWakeLock().acquire();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
		tweetPubHandler.removeCallbacks(PerssionCheck.getInstance(0));
		stopAudio();
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses and drops both confirm dialogs and clears the Bimp records before the activity
		// goes away.
		vVoice.unbindListener();
		if(dialogDeleteWarning != null){
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogClearWordsWarning != null){
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}
		Bimp.clearRecords();
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emotion selector. Next, if any fragment is on top, the key is
		// consumed, and only a BaseFragment gets onKeyDown. The default handling runs only when
		// neither applies and the note is empty.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopAudio();
			if (emotionSelector.isVisible()) {
				emotionSelector.hide();
				rivEmotion.setVisibility(View.VISIBLE);
				rivKeyboard.setVisibility(View.GONE);
				return true;
			}
			
			Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(topFragment != null ) {
				if(topFragment instanceof BaseFragment) {
					BaseFragment fragment = (BaseFragment) topFragment;
					fragment.onKeyDown(keyCode, event);
				}
				return true;
			}
			
			// When there is unsaved content, the exit dialog is shown and the key is consumed.
			if(!StringUtils.isEmpty(etWords.getText().toString()) || hasPicture() || hasVoice()) {
				dialogDeleteWarning.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity strongly reachable.
	 */
	static class MyHandler extends Handler {

		WeakReference<NotePubView> reference;

		public MyHandler(NotePubView activity) {
			reference = new WeakReference<NotePubView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			NotePubView activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
				activity.onTweetPublishedSuccess();
				break;
			case VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL:
				activity.emotionTweetPublishedFailer();
				break;
			case VIEW_STATE_TWEET_ERROR:
				// For VIEW_STATE_TWEET_ERROR, msg.obj is expected to be a String message.
				String msgStr = (String) msg.obj;
				activity.onTweetPublishedFailed(msgStr);
				break;
			case VIEW_STATE_REQUEST_FOCUS:
				activity.showImm();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public void onUserInteraction() {
		hasWaked = true;
	}
	
	
	@Override
	public void onRecordSuccess(String id, String url, long mSecond) {
		voicePath = url;
		mediaLength = mSecond;
		if(voice == null){
			voice = new FoxAudio();
			voice.setSuffix("amr");
			voice.setId(id + "." + FileUtils.getExt(url)); 
		}
		voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + ".amr";
		voice.setLength(mSecond);
		File file = new File(url);
		float length = file.length();
		float size = Math.round(length/ 1024);
		voice.setSize(size);
		voice.setUri(url);
		voice.setUrl(url);
		voice.setDownloadState(2);
		voice.setDuration(mSecond*1000);
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(voice.getId());
		mVoiceItem.setVoice(voice);
		vVoice.bindListener(mVoiceItem);
		showVoice();
	}
	
	private MediaPlayer mediaPlayer;
	private TweetItem mVoiceItem;
	private FoxAudio voice;
	private String voicePath;
	private long mediaLength;
	
	/**
	 * The cell count comes from EmotionUtils.EMOTIONS_NORMAL. selectIndex starts at 0, matching
	 * the first preset that emotion mode picks.
	 */
	class EmotionAdapter extends BaseAdapter{
		
		private int selectIndex = 0;

		@Override
		public int getCount() {
			return EmotionUtils.EMOTIONS_NORMAL.length;
		}

		@Override
		public Object getItem(int pos) {
			return EmotionUtils.EMOTIONS_NORMAL[pos];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView through its ContentHolder tag. The selected cell draws
			// EMOTIONS_SELECTED[position], so that array must be as long as EMOTIONS_NORMAL.
			ContentHolder holder = null;
			
			if(convertView == null){
				convertView = NotePubView.this.getLayoutInflater().inflate(R.layout.item_emotion, null);
				holder = new ContentHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.emotion_pic);
				holder.tvName = (TextView) convertView.findViewById(R.id.emotion_name);
				convertView.setTag(holder);
			}else{
				holder = (ContentHolder) convertView.getTag();
			}
			
			if(selectIndex == position){
				holder.ivPic.setImageResource(EmotionUtils.EMOTIONS_SELECTED[position]);
			}else{
				holder.ivPic.setImageResource(EmotionUtils.EMOTIONS_NORMAL[position]);
			}
			holder.tvName.setText(EMOTIONS_NAME[position]);
			return convertView;
		}
		
		class ContentHolder{
			public ImageView ivPic;
			public TextView tvName;
		}
	}
}
