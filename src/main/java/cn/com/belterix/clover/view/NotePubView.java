/*
 * Lets the user compose and publish a note made of text, pictures, one recorded voice clip and, in
 * one mode, a preset mood. onCreate reads "key_main_menu_id" from the launching intent into
 * selectedButtonId. That value decides which panels show and whether the camera or album opens at
 * once. It also decides what filter() requires before publishNote builds a Tweet through
 * createTweet and passes it to the app's upload manager. Pictures live in the shared Bimp lists,
 * the clip in the voice field set by the recording callbacks, and the text in etWords; these three
 * decide whether leaving asks for confirmation.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.view.animation.Animation;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.PerssionCheck;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.view.fragment.MediaRecordFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.view.FoxIocFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tencent.stat.StatService;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements both recording listeners so that RecordView and MediaRecordFragment report record,
 * play and delete events straight back to this activity.
 */
public class NotePubView extends FoxIocActivity implements RecordView.RecordListener, MediaRecordFragment.MediaRecordListener {
	
	public static final String TAG = "Clover-NotePubView";
	
	@Inject
	private TweetService tweetService;
	
	
	/**
	 * Backs the visibility picker dialog; the row click listener clears and refills it from the
	 * host role each time, so a teacher and a student see different rows.
	 */
	private List<TagItem> visualDescriptionList;

	
	private Intent intent;
	private InputMethodManager imm;
	private HeaderView headerView;
	private TextView tvSend;
	@ViewInject(id=R.id.view_note_publish_words_left)
	private Button btnClearWords;
	@ViewInject(id=R.id.view_note_publish_words)
	private EditText etWords;
	@ViewInject(id=R.id.view_note_publish_emotion)
	private RotateImageView rivEmotion;
	@ViewInject(id=R.id.view_note_publish_keyboard)
	private RotateImageView rivKeyboard;
	private RotateImageView rivPlain;
	@ViewInject(id=R.id.view_tweet_publish_voice_delete)
	private RotateImageView rivVoiceDelete;
	@ViewInject(id=R.id.view_note_emotion_pictures)
	private CustomGridView fgvEmotions;
	@ViewInject(id=R.id.view_note_publish_content)
	private View vEditArea;
	@ViewInject(id=R.id.view_note_publish_voice)
	private View vAddRecord;
	@ViewInject(id=R.id.loading_box)
	private View vLoading;
	@ViewInject(id=R.id.widget_chat_input_emotions)
	private View emotiosPanel;
	@ViewInject(id=R.id.loading)
	private ImageView ivLoading;
	@ViewInject(id=R.id.view_tweet_publish_voice_icon)
	private ImageView ivVoicePlay;
	@ViewInject(id=R.id.view_note_publish_voice_arrow)
	private ImageView ivVoiceArrow;
	@ViewInject(id=R.id.view_note_publish_pictures)
	private GridView gvPictures;
	@ViewInject(id=R.id.dialog_picture_selector)
	private View vPictureSelector;
	@ViewInject(id=R.id.dialog_picture_selector_from_camara)
	private Button btnFromCamara;
	@ViewInject(id=R.id.dialog_picture_selector_from_album)
	private Button btnFromAlbum;
	@ViewInject(id=R.id.cancel)
	private Button btnCancel;
	private GridAdapter adtPicture;
	@ViewInject(id=R.id.view_tweet_publish_voice_length)
	private TextView tvVoiceLength;
	@ViewInject(id=R.id.view_note_publish_voice_tag)
	private TextView tvVoiceTag;
	@ViewInject(id=R.id.view_note_publish_voice_record)
	private RecordView vVoice;
	
	
	@ViewInject(id=R.id.view_note_publish_visual)
	private LinearLayout llVisual;
	private FoxListViewDialog dialogVisual;
	@ViewInject(id=R.id.view_note_publish_visual_text)
	private TextView tvVisual;
	
	private SettingManager setting;
	
	private String[] EMOTIONS_NAME;
	
	@ViewInject(id=R.anim.circle)
	private Animation animCircle;
	
	/**
	 * Set to true by onUserInteraction on any touch or key; once true, a "finish" command arriving
	 * through onNewIntent no longer closes the screen.
	 */
	private boolean hasWaked;
	
	private FoxAudio voice;
	private MediaPlayer mediaPlayer;
	private String voicePath;
	private long mediaLength;

	/**
	 * Visibility code for the note, -1 by default; it is set from the picker row, from the app's
	 * default permission, or forced to 0, and createTweet copies it only when the host is a
	 * teacher.
	 */
	private int visual = -1;

	/**
	 * Message codes for tweetPubHandler; VIEW_STATE_REQUEST_FOCUS also serves as selectedButtonId
	 * when the intent carries no extras, which selects the general mode with pictures, text, voice
	 * and visibility all shown.
	 */
	public static final int VIEW_STATE_TWEET_ERROR = -1;
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
	public static final int VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL = -10;
	public static final int VIEW_STATE_REQUEST_FOCUS = 11;
	public static final int VIEW_STATE_IMAGE_DONE = 20;

	private String[] EMOTIONS_CONTENT;

	private AppContext appContext;

	/**
	 * Page name passed to StatService in both onResume and onPause so the begin and end calls
	 * match; onCreate replaces it with a source label followed by the note title.
	 */
	private String statNotePubViewTitle="NotePubView";
	
	@Inject
	private HttpUtils httpUtils;

	/**
	 * Created while the activity is constructed, so it posts to the looper of the thread that
	 * built the activity; delayed runnables for the camera and picture grid are posted on it as
	 * well.
	 */
	private MyHandler tweetPubHandler=new MyHandler(this);
	
	/**
	 * Keeps only a weak reference to the activity, so a delayed message still pending after the
	 * screen finishes does not hold it in memory; each code is routed to the matching activity
	 * callback.
	 */
	static class MyHandler extends Handler{
		WeakReference<NotePubView> reference;
		
		public MyHandler(NotePubView view) {
			super();
			reference=new WeakReference<NotePubView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			NotePubView activity=reference.get();
			
			switch (msg.what) {
			case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
				activity.onTweetPublishedSuccess();	
				break;
			case VIEW_STATE_TWEET_PUBLISH_EMOTION_FAIL:
				activity.emotionTweetPublishedFailer();
				break;
			case VIEW_STATE_TWEET_ERROR:
				String errorMsg=(String)msg.obj;
				activity.onTweetPublishedFailed(errorMsg);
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


	/**
	 * Receives picks from the emotion selector panel and edits etWords at the cursor instead of at
	 * the end of the text.
	 */
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}
		
		@Override
		public void onEmotionDelete() {
			// Deletes one emotion tag or one character before the cursor. For "ab[xy]" with the
			// cursor at 6, the character before is ']' and the last '[' is at 2, so 2..6 is
			// removed and "ab" is left. With the cursor at 2 only 'b' is removed, and at 0 nothing
			// happens.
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
		
		@Override
		public void onBlankEmotionSelect() {
		}
	};
	
	
	private EmotionSelector emotionSelector;
	/**
	 * Output path returned by UIhelper.startActionCamera; onActivityResult reads it back for
	 * request 1 and does nothing there while it is empty.
	 */
	private String path = "";
	
	private int selectedButtonId;
	private ContactItem host;
	private String relativePeople = "";
	/**
	 * Chosen mood index offset by 51, so the first mood is 51 and the third is 53; createTweet
	 * sends it only in emotion mode and sends -1 otherwise.
	 */
	private int selectedEmotionId = -1;
	
	private AnimationDrawable animVoiceIcon;

	/**
	 * Opens the camera and keeps its output path, then posts the camera-refused PerssionCheck
	 * runnable to run after 3000 ms; onPause removes PerssionCheck callbacks from the same
	 * handler.
	 */
	private void startActionCamera() {
		path=UIhelper.startActionCamera(this,"start_from_note");
		tweetPubHandler.postDelayed(PerssionCheck.getInstance(
				R.string.perssion_camera_refuse), 3000);
	}

	private void startTakePicture() {
		UIhelper.startTakePicture(this,"start_from_note");
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_note_publish);
		appContext=(AppContext) getApplication();
		setting=appContext.getSettingManager();
		host = appContext.getHost();
		imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		FoxBitmap fb=new FoxBitmap();
		fb.setId("aaccb330b7814688af3b0022fea779e3");
		emotionSelector =new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		emotiosPanel.setBackgroundColor(getResources().getColor(R.color.view_chat_view_bg));
		EMOTIONS_NAME=getResources().getStringArray(R.array.emotions_name);
		// Host types 4 and 7 take the teacher mood texts, type 6 the student texts and type 5 the
		// parent texts; any other type leaves EMOTIONS_CONTENT unset.
		if(appContext.getHost().getType() == 4 || appContext.getHost().getType() == 7){
			EMOTIONS_CONTENT=getResources().getStringArray(R.array.emotions_teacher);
		}else if(appContext.getHost().getType() == 6){
			EMOTIONS_CONTENT=getResources().getStringArray(R.array.emotions_student);
		}else if(appContext.getHost().getType() == 5){
			EMOTIONS_CONTENT=getResources().getStringArray(R.array.emotions_parent);
		}
		
		adtEmotions=new EmotionAdapter();
		fgvEmotions.setAdapter(adtEmotions);
		fgvEmotions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				adtEmotions.selectIndex=pos;
				adtEmotions.notifyDataSetChanged();
				etWords.setText(EMOTIONS_CONTENT[pos]);
				selectedEmotionId=pos+51;
				etWords.setSelection(etWords.getText().toString().length());
			}
		});
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_tweet_type_eassy);
		
		rivPlain = headerView.getRivPlain();
		rivPlain.setVisibility(View.GONE);
		
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.publish_operate_text);
		// Shows how many of the 1000 allowed characters remain, for example 1000 for empty text;
		// the watcher below keeps this label current and the LengthFilter enforces the same limit.
		btnClearWords .setText(getString(R.string.view_note_publish_words_left, 1000 - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(etWords.getText().toString())) {
					dialogClearWordsWarning.show();
				}
			}
		});
		
		InputFilter[] filters = { new InputFilter.LengthFilter(1000) };
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {
			// Text length after the previous change, so afterTextChanged can tell growth from
			// deletion.
			int length=0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, 1000 - etWords.getText().toString().length()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Opens the contact picker as request 2 only when the text grew and now ends in
				// '@'. An '@' typed mid-text or left behind after a deletion does not open it. The
				// picked name is appended followed by a space, so that setText does not reopen the
				// picker.
				if(s.length()>length){
					int pos=s.length()-1;
					if(s.charAt(pos)=='@'){
						Intent intent = new Intent(NotePubView.this, GroupView.class);
						intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
						startActivityForResult(intent, 2);
					}
				}
				length=s.length();
			}
		});
		
		dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
		
		// The positive button discards the pictures held by Bimp and deletes the recorded voice
		// file before closing, so an abandoned note leaves neither behind.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				if (hasVoice()) {
					FileUtils.deleteFile(voice.getUri());
				}
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

		adtPicture=new GridAdapter(this);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		intent = this.getIntent();
		
		// With no extras at all, the screen runs in the general mode keyed by
		// VIEW_STATE_REQUEST_FOCUS.
		Bundle bundle = this.intent.getExtras();
		if (bundle == null) {
			selectedButtonId = VIEW_STATE_REQUEST_FOCUS;
		} else {
			selectedButtonId = bundle.getInt("key_main_menu_id");
		}
		// Each mode sets the panel visibility and the stats page name. Camera and album modes
		// launch their picker at once. Emotion mode hides the picture, voice and visibility rows,
		// preselects the first mood (id 51, first preset text) and retitles the header.
		switch (selectedButtonId) {
		case VIEW_STATE_REQUEST_FOCUS:
			statNotePubViewTitle=getString(R.string.from_album)+getString(R.string.view_tweet_publish_title_note);
			gvPictures.setVisibility(View.VISIBLE);
			vEditArea.setVisibility(View.VISIBLE);
			vAddRecord.setVisibility(View.VISIBLE);
			llVisual.setVisibility(View.VISIBLE);
			fgvEmotions.setVisibility(View.GONE);
			break;
		case R.id.view_main_menu_note_words:
			statNotePubViewTitle=getString(R.string.from_text)+getString(R.string.view_tweet_publish_title_note);
			gvPictures.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
			vAddRecord.setVisibility(View.VISIBLE);
			llVisual.setVisibility(View.VISIBLE);
			fgvEmotions.setVisibility(View.GONE);
			break;
		case R.id.view_main_menu_note_camera: {
			statNotePubViewTitle=getString(R.string.from_camara)+getString(R.string.view_tweet_publish_title_note);
			gvPictures.setVisibility(View.VISIBLE);
			vEditArea.setVisibility(View.VISIBLE);
			vAddRecord.setVisibility(View.VISIBLE);
			llVisual.setVisibility(View.VISIBLE);
			fgvEmotions.setVisibility(View.GONE);
			startActionCamera();
			break;
		}
		case R.id.view_main_menu_note_album: {
			statNotePubViewTitle=getString(R.string.from_album)+getString(R.string.view_tweet_publish_title_note);
			gvPictures.setVisibility(View.VISIBLE);
			vEditArea.setVisibility(View.VISIBLE);
			vAddRecord.setVisibility(View.VISIBLE);
			llVisual.setVisibility(View.VISIBLE);
			fgvEmotions.setVisibility(View.GONE);
			startTakePicture();
			break;
		}
		case R.id.view_main_menu_note_emotion:
			statNotePubViewTitle=getString(R.string.from_emotion)+getString(R.string.view_tweet_publish_title_note);
			gvPictures.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
			vAddRecord.setVisibility(View.GONE);
			llVisual.setVisibility(View.GONE);
			fgvEmotions.setVisibility(View.VISIBLE);
			
			selectedEmotionId=51;
			etWords.setText(EMOTIONS_CONTENT[0]);
			etWords.setSelection(etWords.getText().toString().length());
			headerView.getTitleTv().setText(R.string.mood);
			break;
		default:
			break;
		}
		
		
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
		
		// Deletes any earlier recording file first, then pushes MediaRecordFragment onto the back
		// stack; showVoice disables this row while a clip exists, so only one clip is kept at a
		// time.
		vAddRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(voicePath!=null){
					FileUtils.deleteFile(voicePath);
				}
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
		
		// Gaining focus closes the emotion panel and shows the emotion icon again, so the soft
		// keyboard and the panel are never both open through this path.
		etWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emotionSelector.hide();
					rivEmotion.setVisibility(View.VISIBLE);
					rivKeyboard.setVisibility(View.GONE);
				}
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
				// Leaves at once when there is no text, picture or voice; otherwise it asks first,
				// the same test onKeyDown uses for the hardware back key.
				if (StringUtils.isEmpty(etWords.getText().toString()) && !hasPicture() && !hasVoice()) {
					NotePubView.this.finish();
				} else {
					dialogDeleteWarning.show();
				}
			}
		});
		
		// The empty listener makes the loading overlay consume taps, so views underneath cannot be
		// used while it is shown.
		vLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		visualDescriptionList = new ArrayList<TagItem>();
		ListDialogAdapter adtReceiver = new ListDialogAdapter(visualDescriptionList, false, this, false);
		dialogVisual = new FoxListViewDialog(this, R.string.operation, adtReceiver);
		dialogVisual.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				// Refreshes the dialog's list view each time it opens, because
				// visualDescriptionList is rebuilt just before show().
				dialogVisual.flush();
			}
			
			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				dialogVisual.dismiss();
				// The visibility code is one less than the tapped row, so row 0 gives -1 and row 1
				// gives 0; the label is taken from that same row.
				visual = position - 1;
				tvVisual.setText(visualDescriptionList.get(position).getTitle());
			}
		});
		
		if (appContext.getHostRole() == "student" || appContext.getHostRole() == "parent") {
			llVisual.setVisibility(View.GONE);
			visual = 0;
		}
		llVisual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker opens only when the "key_class_id" setting is non-empty; clearing
				// first keeps repeated taps from duplicating rows.
				if (!TextUtils.isEmpty(setting.getString("key_class_id"))) {
					visualDescriptionList.clear();
				    if (appContext.getHostRole() == "teacher") {
				    	visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_allschool)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_me)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_my_student)));
						visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_parent)));
					} else if (appContext.getHostRole() == "student") {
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
		
		// For host type 4 outside emotion mode, a default permission of 2 is kept with the
		// all-teachers label; any other default becomes -1 with the all-school label.
		if (appContext.getHost().getType() == 4) {
			if (selectedButtonId != R.id.view_main_menu_note_emotion) {
				visual = appContext.getEssayDefaultPerm();
				if (visual == 2) {
					tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher));
				} else {
					visual = -1;
					tvVisual.setText(getString(R.string.view_note_publish_visual_for_allschool));
				}
			}
		}
		
		// When logged in, images shared through ACTION_SEND or ACTION_SEND_MULTIPLE with an image
		// MIME type are loaded into the picture grid. Any intent with a non-null type also hides
		// the mood grid.
		if (!appContext.isLogin()) {
			UIhelper.toLoginView(this);
		} else {
		    String action = intent.getAction();
		    String type = intent.getType();

		    if (Intent.ACTION_SEND.equals(action) && type != null) {
		        if (type.startsWith("image/")) {
		            handSendImage(intent);
		        }
		    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
		            && type != null) {
		        if (type.startsWith("image/")) {
		        	handSendMultipleImages(intent);
		        }
		    }
		    if (type != null) {
		    	fgvEmotions.setVisibility(View.GONE);
		    }
		}
	}
	
	/**
	 * Swaps the emotion icon for the keyboard icon and hides the soft keyboard before showing the
	 * panel; showImm below does the reverse.
	 */
	private void showEmotionSelector() {
		rivEmotion.setVisibility(View.GONE);
		rivKeyboard.setVisibility(View.VISIBLE);
		imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		emotionSelector.show();
	}
	private void showImm() {
		rivEmotion.setVisibility(View.VISIBLE);
		rivKeyboard.setVisibility(View.GONE);
		emotionSelector.hide();
		imm.showSoftInput(etWords, 0);
	}
	
	/**
	 * Restores the "add voice" row and re-enables it once no clip exists.
	 */
	private void showAddVoiceTag() {
		vVoice.setVisibility(View.GONE);
		vAddRecord.setEnabled(true);
		tvVoiceTag.setVisibility(View.VISIBLE);
		ivVoiceArrow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the recorded clip with its formatted length and disables the add row until the clip is
	 * deleted.
	 */
	private void showVoice() {
		tvVoiceTag.setVisibility(View.GONE);
		ivVoiceArrow.setVisibility(View.GONE);
		vVoice.setVisibility(View.VISIBLE);
		tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
		vAddRecord.setEnabled(false);
	}
	
	/**
	 * Uses a single MediaPlayer, whose completion listener resets the icon. An existing player is
	 * reset to idle first so PhoneUtils.playAudio can load voicePath into it again.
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
		}else{
			mediaPlayer.reset();
		}
		
		if (mediaPlayer.isPlaying()) {
			stopAudio();
		} else {
			try {
				// The play icon's background must be an AnimationDrawable; it is fetched once and
				// reused for every start and stop.
				if(animVoiceIcon==null){
					animVoiceIcon=(AnimationDrawable)ivVoicePlay.getBackground();
				}
				animVoiceIcon.start();
				PhoneUtils.playAudio(mediaPlayer, voicePath);
			} catch (IOException e) {
				// A clip that cannot be loaded rewinds the icon to its first frame and shows a
				// warning instead of leaving the animation running.
				animVoiceIcon.stop();
				animVoiceIcon.selectDrawable(0);
				FoxToast.showWarning(this,R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Can be called before any player or animation exists; it also rewinds the icon to frame 0 so
	 * the idle image shows.
	 */
	private void stopAudio() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		if(animVoiceIcon!=null){
			animVoiceIcon.stop();
			animVoiceIcon.selectDrawable(0);
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		String commond=intent.getStringExtra("commond");
		if("finish".equals(commond) && !hasWaked){
			finish();
		}else{
			adtPicture.setAction(1);
			adtPicture.update();
			vPictureSelector.setVisibility(View.GONE);
			vEditArea.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * Adds one picture only while fewer than 9 are held; at 9 the path is dropped without a
	 * message.
	 */
	private void addPictureToNote(String path) {		
		if(Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			adtPicture.setAction(0);
			adtPicture.update();
		}
	}
	
	/**
	 * Adds shared paths until 9 are held, then warns and stops. With 12 shared and none held, 9
	 * are added and 3 dropped. The grid is refreshed 500 ms later through the handler.
	 */
	private void addPicturesToNote(List<String> paths) {
		for (String path : paths) {
			if(Bimp.drr.size() >= 9) {			
				FoxToast.showWarning(NotePubView.this,R.string.share_picture_count_limit, 1000);
				break;
			}
			Bimp.drr.add(path);
		}
		AppContext.getInstance().setCameraAction("start_from_note");
		tweetPubHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adtPicture.update();
			}
		},500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 uses the path saved by startActionCamera, adds the shot to the note and
			// also records it in Bimp.oriCameraPaths.
			case 1:
				if (!StringUtils.isEmpty(path)) {
					addPictureToNote(path);
					Bimp.oriCameraPaths.add(path);
					vPictureSelector.setVisibility(View.GONE);
					vEditArea.setVisibility(View.VISIBLE);
				}
				break;
			// Appends the picked contact's name after the typed '@'. For example, "hi @" becomes
			// "hi @Ann ", and relativePeople gains "@Ann :" plus the contact's status and a comma.
			case 2:{
				if (data != null) {
					String currentContactId = data.getStringExtra("key_contact_id");
					if (!StringUtils.isEmpty(currentContactId)) {
						ContactItem currentContactItem = appContext.getContactItem(currentContactId);
						etWords.setText(etWords.getText() + currentContactItem.getName() + " ");
						etWords.setSelection(etWords.getText().length());
						relativePeople = relativePeople + "@" + currentContactItem.getName() + " :" + currentContactItem.getStatus() + ",";
						// VIEW_STATE_REQUEST_FOCUS reopens the keyboard after the picker closes.
						tweetPubHandler.sendEmptyMessageDelayed(VIEW_STATE_REQUEST_FOCUS,200);
					}
				}
				break;
			}
			default:
				break;
			}
		} else {
			// A cancelled or failed result other than the contact picker closes the screen only
			// when nothing has been entered yet outside the general mode.
			if (requestCode != 2 && selectedButtonId != VIEW_STATE_REQUEST_FOCUS
					&& StringUtils.isEmpty(etWords.getText().toString()) && !hasPicture() && !hasVoice()) {
				finish();
			}
		}		
	}
	
	/**
	 * Handles the picture popup rows: row 0 opens the camera, row 1 the album, and any row closes
	 * the popup.
	 */
	private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:{
				startActionCamera();
				break;
			}
			case 1:{
				startTakePicture();
				break;
			}
			default:
				break;
			}
			window.dismiss();
		}
	};
	
	private BottomPopuWindow window;
	private EmotionAdapter adtEmotions;
	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxConfirmDialog dialogDeleteWarning;

	/**
	 * A tap at the index equal to the picture count, one past the last picture, opens the source
	 * popup, which is built on first use and reused after that. Any other index opens the picture
	 * viewer at that position.
	 */
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == Bimp.bmp.size()) {
				if(window==null){
					window=new BottomPopuWindow(NotePubView.this, gvPictures);
					List<String> ops=Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				hideBottomWidgets();
			} else {
				UIhelper.lookPictureAtIndex(NotePubView.this, position);
			}
		}
	};
	
	/**
	 * Mood tiles whose count comes from EmotionUtils.EMOTIONS_NORMAL; EMOTIONS_NAME and
	 * EMOTIONS_SELECTED are read at the same index, so they must be at least as long.
	 */
	class EmotionAdapter extends BaseAdapter{
		private int selectIndex=0;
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
			ContentHolder holder;
			if(convertView==null){
				convertView =getLayoutInflater().inflate(R.layout.item_emotion, null);
			    holder=new ContentHolder();
			    holder.ivPic=(ImageView)convertView.findViewById(R.id.emotion_pic);
				holder.tvName=(TextView)convertView.findViewById(R.id.emotion_name);
				convertView.setTag(holder);
			}else{
				holder=(ContentHolder)convertView.getTag();
			}
			
			if(selectIndex==position){
				holder.ivPic.setImageResource(EmotionUtils.EMOTIONS_SELECTED[position]);
			}else {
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
	
	/**
	 * Queues the tweet with the upload manager and closes the screen right away without waiting
	 * for the upload; nothing is sent when filter() fails.
	 */
	private void publishNote() {
		if (filter()) {
			hideBottomWidgets();
			stopAudio();
			appContext.getUploadManager().upload(createTweet());
			finish();
		}
	}
	
	/**
	 * Restores the header and send button and removes the loading overlay; the warning toast shows
	 * only for a non-empty message.
	 */
	private void onTweetPublishedFailed(String errorMsg) {
		initTitle();
		tvSend.setVisibility(View.VISIBLE);
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(errorMsg)) {
			FoxToast.showWarning(NotePubView.this, errorMsg, Toast.LENGTH_SHORT);
		}
	}
	
	private void onTweetPublishedSuccess() {
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		visual = -1;
		finish();
	}
	
	/**
	 * Passes null so that only the emotion-specific toast appears, not a second one.
	 */
	private void emotionTweetPublishedFailer() {
		FoxToast.showToast(this, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
		onTweetPublishedFailed(null);
	}
	
	private void initTitle() {
		headerView.setTitle(R.string.view_tweet_type_eassy);
	}


	/**
	 * Checks the content the current mode requires: any of voice, words or picture in general
	 * mode, words in words and emotion modes, and a picture in camera and album modes. An unknown
	 * mode passes, and each failure shows its own warning.
	 */
	private boolean filter() {
		boolean result=false;
		switch (selectedButtonId) {
		case VIEW_STATE_REQUEST_FOCUS:
			if (!hasVoice() && !hasWords() && !hasPicture()) {
				FoxToast.showWarning(this,getResources().getString(
						R.string.ex_note_content_not_found),
						Toast.LENGTH_SHORT);
			}else{
				result=true;
			}
			break;
		case R.id.view_main_menu_note_words:
			if (!hasWords()) {
				FoxToast.showWarning(this,getResources().getString(
						R.string.ex_tweet_word_not_found),
						Toast.LENGTH_SHORT);
			}else{
				result=true;
			}
			break;
		case R.id.view_main_menu_note_camera:
			if (!hasPicture()) {
				FoxToast.showWarning(this,getResources().getString(
						R.string.ex_tweet_picture_not_found),
						Toast.LENGTH_SHORT);
			}else{
				result=true;
			}
			break;
		case R.id.view_main_menu_note_album:
			if (!hasPicture()) {
				FoxToast.showWarning(this,getResources().getString(
						R.string.ex_tweet_picture_not_found),
						Toast.LENGTH_SHORT);
			}else{
				result=true;
			}
			break;
		case R.id.view_main_menu_note_emotion:
			if (!hasWords()) {
				FoxToast.showWarning(this,getResources().getString(
						R.string.ex_tweet_emotion_word_not_found),
						Toast.LENGTH_SHORT);
			}else{
				result=true;
			}
			break;
		default:
			result=true;
			break;
		}
		return result;
	}
	
	
	private void hideBottomWidgets() {
		emotionSelector.hide();
		imm.hideSoftInputFromWindow(etWords.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
	
	/**
	 * Builds the tweet from the host identity, the mood id, the mentions, the text, the
	 * visibility, the pictures found by AlbumFileUtils.fillListInDir and the voice clip, each
	 * serialized with the app's Gson.
	 */
	private Tweet createTweet() {
		Tweet tweet=new Tweet();
		tweet.setId(StringUtils.getUUID());
		tweet.setUid(appContext.getHost().getId());
		tweet.setCreateDate(new Date());
		tweet.setOwenerName(appContext.getHost().getName());
		
		
		if(selectedButtonId==R.id.view_main_menu_note_emotion && selectedEmotionId>0){
			tweet.setEmotionId(selectedEmotionId);
		}else{
			tweet.setEmotionId(-1);
		}
		if (!"".equals(relativePeople)){
    		// Cuts the final comma, so "@Ann :x,@Bo :y," becomes "@Ann :x,@Bo :y"; the field
    		// itself is overwritten with the shortened value.
    		relativePeople = relativePeople.substring(0, relativePeople.length() -1);
    		tweet.setRelative(relativePeople);
    	}
		// Text longer than 200 characters marks the tweet as having more; for example, 201
		// characters sets it and exactly 200 does not.
		if (etWords.getText().toString().length() > 200) {
			tweet.setMore(true);
		}
		tweet.setWords(etWords.getText().toString());
		
		
        if (host.isTeacher()) {
        	tweet.setVisual(visual);
        } 
        
        List<FoxBitmap> bitmaps=AlbumFileUtils.fillListInDir(appContext);
        if(!CollectionUtils.isEmpty(bitmaps)){
        	tweet.setPicturesJson(appContext.expandGson().toJson(bitmaps));
        }
		if(hasVoice()){
			tweet.setVoiceJson(appContext.expandGson().toJson(voice));
		}
		return tweet;
	}
	
	/**
	 * Counts Bimp.bmp, not the path list drr that the add methods fill.
	 */
	private boolean hasPicture(){
		return Bimp.bmp.size()>0;
	}
	private boolean hasVoice(){
		return voice!=null;
	}
	private boolean hasWords(){
		return StringUtils.isValidInput(etWords.getText().toString());
	}

	/**
	 * The wake lock acquired here is released in onPause, so every resume must be matched by a
	 * pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		appContext.getmWakeLock().acquire();
		StatService.trackBeginPage(this, statNotePubViewTitle);
		
	}
	


	@Override
	protected void onPause() {
		super.onPause();
		appContext.getmWakeLock().release();
		StatService.trackEndPage(this, statNotePubViewTitle);
		tweetPubHandler.removeCallbacks(PerssionCheck.getInstance(0));
	}

	/**
	 * Dismisses both dialogs and clears the Bimp records before the player is released, so neither
	 * the shared picture state nor the audio player outlives this screen.
	 */
	@Override
	protected void onDestroy() {
		if (dialogDeleteWarning != null) {
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if (dialogClearWordsWarning != null) {
			dialogClearWordsWarning.dismiss();
			dialogClearWordsWarning = null;
		}
		Bimp.clearRecords();
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		System.gc();
		super.onDestroy();
	}
	
	
	/**
	 * Back is handled in this order. An open emotion panel is closed first. A fragment in the
	 * container gets the key, and the activity consumes it. Unsaved text, pictures or voice bring
	 * up the exit dialog. Only otherwise does the default handling run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(emotionSelector.isVisible()){
				emotionSelector.hide();
				rivEmotion.setVisibility(View.VISIBLE);
				rivKeyboard.setVisibility(View.GONE);
				return result;
			}
			Fragment f=getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(f!=null){
				if(f instanceof FoxIocFragment){
					FoxIocFragment fragment=(FoxIocFragment)f;
					fragment.onKeyDown(keyCode, event);
				}
				return result;
			}
			if (!StringUtils.isEmpty(etWords.getText().toString()) || hasPicture() || hasVoice()) {
				dialogDeleteWarning.show();
				return result;
			}
		}
		result=super.onKeyDown(keyCode, event);
		return result;
	}

	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}


	@Override
	public Class<?> getViewClass() {
		return getClass();
	}		
	
	
	
	/**
	 * Turns each shared Uri into a file path; a missing stream list gives an empty list, which
	 * still records the camera action.
	 */
	private void handSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<String> paths=new ArrayList<String>();
        if (imageUris != null) {
        	for (Uri uri : imageUris) {
        		String path=FileUtils.getAbsolutePathFromUri(this, uri);
        		paths.add(path);
        	}
        }
        addPicturesToNote(paths);
	}
	
	/**
	 * Adds the single shared image and records the camera action, but only when the intent carries
	 * a stream Uri.
	 */
	private void handSendImage(Intent intent) {
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
        	String path=FileUtils.getAbsolutePathFromUri(this, imageUri);
        	addPictureToNote(path);
        	AppContext.getInstance().setCameraAction("start_from_note");
        }
	}
	
	
	@Override
	public void onUserInteraction() {
		hasWaked=true;
	}


	/**
	 * Deletes the clip file, stops playback and clears voice, which also makes hasVoice() false
	 * for the exit checks.
	 */
	@Override
	public void onRecordDelete() {
		FileUtils.deleteFile(voicePath);
		stopAudio();
		voice=null;
		showAddVoiceTag();
	}
	
	/**
	 * Toggles playback of the recorded clip: it creates the player on first use, stops it if it is
	 * playing and otherwise plays the clip through playAudio.
	 */
	@Override
	public void onRecordStart() {
		if (mediaPlayer == null) {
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
	
	/**
	 * Keeps an existing FoxAudio, so its id and suffix come from the first recording while length,
	 * size and path are updated. The size is in whole kilobytes, so 1536 bytes gives 1.5 and
	 * rounds to 2.
	 */
	@Override
	public void onRecordSuccess(String id, String path,long length) {
		voicePath=path;
		mediaLength=length;
		if (voice == null) {
					voice = new FoxAudio();
					voice.setSuffix("amr");
					voice.setId(id + "." + FileUtils.getExt(path));
		}
		voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + ".amr";
		voice.setLength(length);
		File file = new File(path);
		float voiceSize = Math.round(file.length() / 1024.0f);
		voice.setSize(voiceSize);
		voice.setUri(path);
		voice.setUrl(path);
		voice.setDownloadState(2);
		showVoice();
	}

	
	enum RecordOperStatus{
		NONE,START,PAUSE;
	}
}
