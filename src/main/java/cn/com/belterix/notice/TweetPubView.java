/*
 * Lets the user compose a notice, note or homework post with a title, text, up to nine pictures,
 * one voice clip, receivers and an optional send time, and publishes notices to the server.
 * onCreate reads settings and intent extras, then initView wires the pickers that fit the
 * ViewType. Receiver, subject, course and classroom lists are fetched by Runnables on the app
 * executor. They copy results into the dialogs' lists through tweetPubHandler and then post a
 * VIEW_STATE code, which MyHandler turns into UI updates on the main thread. The header send
 * button validates the form and, for the notification type only, starts publishNotificationTask
 * for teachers or AdminPublishNotification for admins.
 */
package cn.com.belterix.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AdminPublishNoticeDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.fragment.MediaRecordFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.wheelview.DateTimeDialog;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.widget.NoticeRepeatList;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as the listener for the receiver-picking fragments (onFinishSelected) and for the voice
 * recorder fragment (onRecordSuccess), so both report back into this activity's fields.
 */
public class TweetPubView extends BaseActivity implements NoticeReceiverList.OnSelectedListener,
		MediaRecordFragment.MediaRecordListener {
	
	/**
	 * Request code for NoticesContactsActivity; onActivityResult matches it to read the
	 * "CacheTagList" extra. Request code 1 is the camera result.
	 */
	public static final int LOAD_CONSTANTS_REQUEST_CODE = 10000;
	/**
	 * Values for Message.what that MyHandler dispatches on. Negative values are the error, warning
	 * and empty-list paths; non-negative values are load or publish successes.
	 */
	public static final int VIEW_STATE_LOAD_GRADE_LIST_SUCCESS = 0;
	public static final int VIEW_STATE_LOAD_SUBJECTS_SUCCESS = 1;
	public static final int VIEW_STATE_LOAD_COURSES_SUCCESS = 2;
	public static final int VIEW_STATE_LOAD_CLASSROOM_SUCCESS = 3;
	private static final int VIEW_STATE_PUBLISH_WOKE_SUCCESS = 4;
	public static final int VIEW_STATE_WARNING = -1;
	public static final int VIEW_STATE_TWEET_ERROR = -2;
	public static final int VIEW_STATE_LOAD_DATA_EMPTY = -3;
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
	public static final int VIEW_STATE_IMAGE_DONE = 20;
	public static final String TAG = "Clover-TweetPubView";
	public static final String CERTIFIED_TEACHER = "certified_teachers";
	/**
	 * The receipt value passed to publishNotification. The cbChecked listener switches between the
	 * two constants and also shows or hides the repeat option list.
	 */
	private static final String HAS_RECEIPT = "1";
	private static final String HAS_NO_RECEIPT = "0";
	private String receipt = HAS_NO_RECEIPT;
	/**
	 * Chosen receivers keyed by tag id. The LinkedHashMap keeps insertion order, so the first
	 * entry is the one shown by flushReceiverEditBox. Campus child picks use the key
	 * "parentId:childId". onDestroy sets the field to null, which is why several readers check for
	 * null.
	 */
	private LinkedHashMap<String, TagItem> selectedReceiverMap = new LinkedHashMap<String, TagItem>();
	private Animation animCircle;
	private AppContext appContext;
	private TagService tagService;
	private ViewType viewType;
	private HeaderView headerView;
	private FoxListViewDialog dialogReceiver;
	private FoxListViewDialog dialogCourse;
	private List<TagItem> gradeList;
	private List<TagItem> subjectList;
	private FoxListViewDialog dialogSubject;
	private List<TagItem> courseList;
	private ListDialogAdapter adtSubject;
	private ListDialogAdapter adtCourse;
	private FoxListViewDialog dialogClassroom;
	private List<TagItem> classroomList;
	private ListDialogAdapter adtClassroom;
	private ListDialogAdapter adtReceiver;
	private InputMethodManager imm;
	private TagItem selectedSubject;
	@Bind(R.id.icon_pic) View picAction;
	@Bind(R.id.icon_recorder) View recordAcion;
	@Bind(R.id.noticeRepeatList) NoticeRepeatList repeatList;
	@Bind(R.id.view_tweet_publish_pictures) GridView gvPictures;
	@Bind(R.id.receiver_ll) View receiverView;
	@Bind(R.id.view_tweet_publish_receiver) LinearLayout llReceiver;
	@Bind(R.id.view_tweet_publish_receiver_add) View rivReceiverAdd;
	@Bind(R.id.view_tweet_publish_classroom_add) RotateImageView rivClassroomAdd;
	@Bind(R.id.view_tweet_publish_course_add) RotateImageView rivCourseAdd;
	@Bind(R.id.view_tweet_publish_subject_add) RotateImageView rivSubjectAdd;
	@Bind(R.id.view_tweet_publish_content_input) EditText etContent;
	@Bind(R.id.view_tweet_publish_title_input) EditText etTitle;
	@Bind(R.id.view_tweet_publish_title) LinearLayout llTitle;
	@Bind(R.id.view_tweet_publish_course_input) EditText etCourse;
	@Bind(R.id.view_tweet_publish_classroom_input) EditText etClassroom;
	@Bind(R.id.view_tweet_publish_subject_input) EditText etSubject;
	@Bind(R.id.view_tweet_publish_classroom) LinearLayout llClassroom;
	@Bind(R.id.view_tweet_publish_course) LinearLayout llCourse;
	@Bind(R.id.view_tweet_publish_subject) LinearLayout llSubject;
	@Bind(R.id.view_tweet_publish_content) LinearLayout llContent;
	@Bind(R.id.view_tweet_publish_receiver_input) AutoCompleteTextView actvReceiver;
	@Bind(R.id.view_tweet_publish_admin_input) EditText adminEditText;
	@Bind(R.id.view_tweet_publish_admin) LinearLayout adminLayout;
	@Bind(R.id.view_tweet_publish_scrollview) ScrollView scrollContent;
	@Bind(R.id.loading_box) View vLoading;
	@Bind(R.id.loading) ImageView ivLoading;
	@Bind(R.id.view_note_publish_voice_record) TweetPlayView vVoice;
	@Bind(R.id.view_note_publish_words_left) Button btnWords;
	@Bind(R.id.cb_checked) CheckBox cbChecked;
	@Bind(R.id.tv_choose_count) TextView tvReceiverCount;
	@Bind(R.id.tv_publish_admin) TextView tvPublishAdmin;
	private TextView tvSend;
	private TextView tvTag;
	@Bind(R.id.send_timer) View timerLayout;
	@Bind(R.id.view_settings_timer) CheckBox timerSetting;
	@Bind(R.id.timer_text) TextView timerText;
	/**
	 * Filled from repeatList just before publishing, then read by publishNotificationTask on the
	 * executor thread.
	 */
	List<String> optionList;
	private boolean campusNotice;
	private BottomPopuWindow window;
	/**
	 * Output file path returned when the camera is started; onActivityResult with request code 1
	 * adds it to the pictures.
	 */
	private String path;
	private String attachmentPath;
	private ArrayList<Tag> cacheTagList;
	private TagItem currentSubject;
	/**
	 * Index into courseList of the chosen course, or -1 when none is chosen. loadCoursesTask marks
	 * this index as selected again after a reload.
	 */
	private int currentCourseIndex = -1;
	private TagItem selectedCourse;
	private SettingManager setting;
	private NoticeApi service;
	private String userid;
	private LinkedHashMap<String, TagItem> selectedClassrooms = new LinkedHashMap<String, TagItem>();
	private GridAdapter adtPicture;
	private TweetItem mVoiceItem;
	/**
	 * Null means no voice is attached. hasVoice, the exit checks and createTweet all depend on
	 * this.
	 */
	private FoxAudio voice = null;
	/**
	 * Recording length as reported by the recorder; addVoiceToNote stores it as the length and
	 * multiplied by 1000 as the duration.
	 */
	private long mediaLength;
	/**
	 * Chooses between the admin flow (receiver fragment, sender-name field,
	 * AdminPublishNotification) and the teacher flow (contacts activity, publishNotificationTask).
	 */
	private boolean isAdmin = false;
	private NoticeReceiverList receiverList;
	
	/**
	 * The grid shows the pictures followed by one add cell at index Bimp.bmp.size(). With 3
	 * pictures, positions 0 to 2 open the viewer at that index and position 3 opens the
	 * camera/album chooser.
	 */
	private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == Bimp.bmp.size()) {
				showPicSelecter();
			} else {
				UIhelper.lookPictureAtIndex(TweetPubView.this, position);
			}
		}
	};

	/**
	 * Builds the bottom popup only once and reuses it afterwards. Item 0 starts the camera and
	 * item 1 opens the album; any tap dismisses the popup.
	 */
	private void showPicSelecter() {
		if(window == null){
			window = new BottomPopuWindow(this, gvPictures);
			List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
			window.setInitAdapter(ops);
			window.setListViewItemListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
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
			});
		}
		window.show();
		// Hides the soft keyboard so it does not cover the popup.
		imm.hideSoftInputFromWindow(picAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void startActionCamera() {
		// The returned path is kept so that onActivityResult can add the captured file once the
		// camera reports RESULT_OK.
		path = UIhelper.startActionCamera(this, "start_from_tweet");
	}

	private void startTakePicture() {
		UIhelper.startTakePicture(this, "start_from_tweet");
	}

	
	/**
	 * Called by MediaRecordFragment when a recording is finished; the path and length are stored
	 * before addVoiceToNote builds the audio item from them.
	 */
	@Override
	public void onRecordSuccess(String id, String path, long length) {
		attachmentPath = path;
		mediaLength = length;
		addVoiceToNote();
	}
	
	
	/**
	 * The order of steps matters here: isAdmin must be set before clearConfig, which removes a
	 * different set of keys for each role, and viewType must be read before HeaderView, initTitle
	 * and initView use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_publish);	
		appContext = (AppContext) getApplication();
		setting = appContext.getSettingManager();
		campusNotice = setting.getBoolean("key_campus_notice");
		tagService = new TagServiceImpl();
		service = new NoticeApiImpl();
		userid = appContext.getHost().getId();
		animCircle = AnimationUtils.loadAnimation(appContext,R.anim.circle);
		// Admin mode is on when the intent carries "hasSchoolNotice" set to true or when the
		// logged-in host reports admin.
		isAdmin = getIntent().getBooleanExtra("hasSchoolNotice", false) || appContext.getHost().isAdmin();
		clearConfig();
		imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		// The intent must carry extras with "key_tweet_type"; the whole screen layout is chosen
		// from this value.
		viewType = (ViewType) getIntent().getExtras().get("key_tweet_type");
		RelativeLayout rtl_reply = (RelativeLayout) findViewById(R.id.rtl_reply);
		// Admins do not get the receipt row; their label reads as the publisher field, while
		// teachers get a different label and the receipt option.
		if(isAdmin){
			rtl_reply.setVisibility(View.GONE);
			tvPublishAdmin.setText(R.string.view_tweet_publisher);
		}else{
			rtl_reply.setVisibility(View.VISIBLE);
			tvPublishAdmin.setText(R.string.view_tweet_publish_admin);
		}
		headerView = new HeaderView(this, viewType);
		headerView.onCreate(savedInstanceState);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		if(ViewType.TWEET_PUB_NOTIFACATION == viewType){
			tvSend.setText(R.string.publish_operate_text);
			// The words-left button starts at the full content limit; the TextWatcher added in
			// initView counts it down as the user types.
			btnWords.setText(getString(R.string.view_note_publish_words_left, Integer.valueOf(setting.getNoticeContentLimit())));
			btnWords.setVisibility(View.VISIBLE);
		}else{
			tvSend.setText(R.string.headerview_right_tv_send);
			btnWords.setVisibility(View.GONE);
		}
		// Checks run in this order: the title is required; for notices, text is required; for
		// other types, at least one of text, voice or a picture is required. Only the notification
		// type goes on to preparePublish and the actual send.
		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isValidInput(etTitle.getText().toString())) {
					sendErrorMessage(getString(R.string.ex_tweet_title_not_found));
				} else if (ViewType.TWEET_PUB_NOTIFACATION == viewType && !StringUtils.isValidInput(etContent.getText().toString())) {
					sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
				} else if (!StringUtils.isValidInput(etContent.getText().toString())
						&& !hasVoice() && !hasPicture()) {
					sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
				} else {
					if (viewType == ViewType.TWEET_PUB_NOTIFACATION && preparePublish()) {
						if (isAdmin) {
							adminPublishNotification(adminEditText.getText().toString());
						} else {
							publishNotification();
						}
					}
				}
			}
		});
		// Limits the admin sender name to 8 characters.
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		adminEditText.setFilters(filters);
		initTitle();
		// Exit confirmation shared by the header back button and the hardware back key. Confirming
		// clears the static picture state in Bimp, deletes the recorded voice file and finishes
		// the activity.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				if(hasVoice()){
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
		// An empty click handler makes the loading overlay absorb taps, so the form underneath
		// cannot be edited while a send is running.
		vLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	}
		});
		// The adapter reads the picture list held statically in Bimp; update() is called after
		// that list changes.
		adtPicture = new GridAdapter(this, 0);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		initView();
		cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					receipt = HAS_RECEIPT;
					repeatList.setVisibility(View.VISIBLE);
				} else {
					receipt = HAS_NO_RECEIPT;
					repeatList.setVisibility(View.GONE);
				}
			}
		});
		picAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicSelecter();
			}
		});
		recordAcion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecord();
			}
		});
		// Deleting the voice removes the file and sets voice to null, so hasVoice turns false and
		// nothing is sent; mVoiceItem stays as it was.
		vVoice.setOnDeleteListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				FileUtils.deleteFile(attachmentPath);
				voice = null;
				vVoice.setVisibility(View.GONE);
			}
		});
		// The time row is shown only while scheduling is enabled; preparePublish and the publish
		// tasks read the same checkbox.
		timerSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timerSetting.isChecked()){
					timerLayout.setVisibility(View.VISIBLE);
				}else{
					timerLayout.setVisibility(View.GONE);
				}
			}
		});
		// The date picker opens only while scheduling is enabled, so timerText changes only in
		// that state.
		timerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(timerSetting.isChecked()){
					showDatePicker();
				}
			}
		});
	}
	
	
	/**
	 * Deletes any earlier recording before pushing the recorder fragment, so at most one voice
	 * file is kept. The fragment reports back through onRecordSuccess.
	 */
	private void startRecord(){
		imm.hideSoftInputFromWindow(picAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if(attachmentPath != null){
			FileUtils.deleteFile(attachmentPath);
		}
		MediaRecordFragment fragment = new MediaRecordFragment();
		UIhelper.addFragmentToStack(this, fragment);
	}
	
	
	/**
	 * Returns false and shows an error if scheduling is on and the time is empty or already past.
	 * For example, a time ten minutes ago fails. Text that DateUtils cannot parse comes back null
	 * and passes this check.
	 */
	private boolean preparePublish(){
		if(timerSetting.isChecked()){
			if(TextUtils.isEmpty(timerText.getText())){
				sendErrorMessage(getString(R.string.set_pub_notice_time));
				return false;
			}else {
				Date sendDate = DateUtils.generateDateFrom(timerText.getText().toString());
				if(sendDate != null && sendDate.getTime() < System.currentTimeMillis()){
					sendErrorMessage(getString(R.string.invalid_pub_notice_time));
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * The chosen time string is written into timerText. preparePublish and getDateLine later parse
	 * it back with DateUtils.generateDateFrom.
	 */
	private void showDatePicker(){
		DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
		dateTimeDialog.init();
		dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
			@Override
			public void onDateTimeChange(String dateTime) {
				timerText.setText(dateTime);
			}
		});
	}
		
	
	/**
	 * Reuses the existing FoxAudio if there is one, otherwise creates a new one with the "amr"
	 * suffix. The size is stored in kilobytes rounded to the nearest whole number: 15872 bytes
	 * gives 15.5 and is stored as 16.
	 */
	private void addVoiceToNote() {
		if (voice == null) {
			voice = new FoxAudio();
			voice.setSuffix("amr");
		}
		// Display name made from a localized template with device info, followed by "." and the
		// suffix.
		voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + "." + voice.getSuffix();
		voice.setLength(mediaLength);
		File file = new File(attachmentPath);
		float fileSize = Math.round(file.length() / 1024.0F);
		voice.setSize(fileSize);
		voice.setUri(attachmentPath);
		voice.setDuration(mediaLength * 1000);
		mVoiceItem = new TweetItem();
		mVoiceItem.setId(voice.getId());
		mVoiceItem.setVoice(voice);
		// Wraps the audio in a TweetItem so the player view can bind to it and play it back.
		vVoice.bindListener(mVoiceItem);
		vVoice.setVisibility(View.VISIBLE);
	}


	/**
	 * Resets receiver selections before finishing. It then broadcasts
	 * "cn.com.belterix.homework.HAS_NEW", limited to this app's package by setPackage.
	 */
	private void onHomeWorkSuccess() {
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		initGradeList();
		finish();
		Intent intent = new Intent().setAction("cn.com.belterix.homework.HAS_NEW");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/** Sets up the input fields and pickers for the current publish type. */
	private void initView() {
		// Notice mode: shows the receiver and title rows and applies the title and content length
		// limits from settings, adding each limit to its field's hint.
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			gradeList = new ArrayList<TagItem>();
			llReceiver.setVisibility(View.VISIBLE);
			llTitle.setVisibility(View.VISIBLE);
			InputFilter[] titleFilters = { new InputFilter.LengthFilter(setting.getNoticeTitleLimit()) };
			final int titleLimit = setting.getNoticeTitleLimit();
			etTitle.setHint(etTitle.getHint() + getString(R.string.format_text_limit, Integer.valueOf(titleLimit)));
			etTitle.setFilters(titleFilters);
			final int contentLimit = setting.getNoticeContentLimit();
			InputFilter[] filters = { new InputFilter.LengthFilter(contentLimit) };
			etContent.setHint(etContent.getHint() + getString(R.string.format_text_limit, Integer.valueOf(contentLimit)));
			etContent.setFilters(filters);
			// Updates the remaining count after every change. For example, with a limit of 500 and
			// 120 characters typed, it shows 380. The length filter keeps the count from going
			// below zero.
			etContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					btnWords.setText(getString(R.string.view_note_publish_words_left, 
							Integer.valueOf((contentLimit - etContent.getText().toString().length()))));
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Tapping the counter offers to clear the text, but only if there is text to clear.
			btnWords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(etContent.getText().toString())){
						showClearWordsDialog();
					}
				}
			});
			// Multi-select adapter over gradeList. The dialog, the fragment and the handler all
			// work on this same list object.
			adtReceiver = new ListDialogAdapter(gradeList, true, this);
			if (isAdmin) {
				adminLayout.setVisibility(View.VISIBLE);
				// Starts the background receiver load and then pushes the matching fragment with
				// the same gradeList. The handler calls receiverList.loadComplete when the load
				// finishes or fails.
				View.OnClickListener addListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adminLoadNotificationReceivers();
						if (campusNotice) {
							receiverList = new SchoolNoticeFragment();
						} else {
							receiverList = new SNoticeReceiversFragment();
						}
						receiverList.setGradeList(gradeList);
						receiverList.setOnSelectedListener(TweetPubView.this);
						UIhelper.addFragmentToStack(TweetPubView.this, (BaseFragment) receiverList);
					}
				};
				rivReceiverAdd.setOnClickListener(addListener);
				receiverView.setOnClickListener(addListener);
			} else {
				// Teachers pick receivers in NoticesContactsActivity. Previous picks are sent as
				// "hasSelectedItems" so that screen can show them, and the result comes back
				// through onActivityResult.
				View.OnClickListener addListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),NoticesContactsActivity.class);
						if (!CollectionUtils.isEmpty(cacheTagList)) {
							intent.putExtra("hasSelectedItems", cacheTagList);
						}
						startActivityForResult(intent, LOAD_CONSTANTS_REQUEST_CODE);
					}
				};
				rivReceiverAdd.setOnClickListener(addListener);
				receiverView.setOnClickListener(addListener);
				dialogReceiver = new FoxListViewDialog(this, R.string.view_tweet_publish_receiver_select, adtReceiver);
				dialogReceiver
						.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// Cancel keeps the previously chosen receivers selected.
								for (String key : selectedReceiverMap.keySet()) {
									TagItem tagItem = selectedReceiverMap.get(key);
									if (!tagItem.isSelected()) {
										tagItem.setSelected(true);
									}
								}
							}
						})
						.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							// Rebuilds the receiver map from whatever is currently marked as
							// selected in gradeList, then refreshes the receiver summary.
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								selectedReceiverMap.clear();
								for (TagItem tagItem : gradeList) {
									if (tagItem.isSelected()) {
										selectedReceiverMap.put(tagItem.getId(), tagItem);
									}
								}
								flushReceiverEditBox("");
							}
						})
						.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
							@Override
							public void onDialogHide() {
								flushView("");
							}
	
							@Override
							public void onDialogShow() {
							}
						});
				// Tapping an item toggles its selection in place; nothing is committed until the
				// positive button is pressed.
				dialogReceiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TagItem tagItem = gradeList.get(position);
						if (tagItem.isSelected()) {
							tagItem.setSelected(false);
						} else {
							tagItem.setSelected(true);
						}
						dialogReceiver.flush();
					}
				});
				bindingEditboxDeleteEvent(actvReceiver, adtReceiver);
			}
			// Returns true to consume the back press and show the exit warning when anything would
			// be lost. Otherwise it returns false and the header handles back as usual.
			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
				@Override
				public boolean onClick(View view) {
					if (view.getId() == R.id.widget_header_back) {
						stopAudio();
						if ((selectedReceiverMap != null && selectedReceiverMap.size() > 0)
								|| !StringUtils.isEmpty(etTitle.getText().toString())
								|| !StringUtils.isEmpty(etContent.getText().toString())
								|| !StringUtils.isEmpty(etSubject.getText().toString())
								|| !StringUtils.isEmpty(etClassroom.getText().toString())
								|| !StringUtils.isEmpty(etCourse.getText().toString())
								|| hasPicture()
								|| hasVoice()) {
							dialogDeleteWarning.show();
							return true;
						}
					}
					return false;
				}
			});
			// Hides the keyboard on any touch of the scroll area. Returning false lets the scroll
			// carry on.
			scrollContent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
			// Note mode only needs the unsaved-content check for text, pictures and voice.
			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
				@Override
				public boolean onClick(View view) {
					if(view.getId() == R.id.widget_header_back){
						if(!StringUtils.isEmpty(etContent.getText().toString()) || hasPicture()
								|| hasVoice()){
							dialogDeleteWarning.show();
							return true;
						}
					}
						
					return false;
				}
			});
		} else if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			// Homework mode chains three pickers: subject, then course, then classroom. Each later
			// picker needs the earlier one to be chosen, and changing an earlier choice clears the
			// later lists.
			llSubject.setVisibility(View.VISIBLE);
			llCourse.setVisibility(View.VISIBLE);
			llClassroom.setVisibility(View.VISIBLE);
			llTitle.setVisibility(View.VISIBLE);
			subjectList = new ArrayList<TagItem>();
			adtSubject = new ListDialogAdapter(subjectList, false, this,false);
			dialogSubject = new FoxListViewDialog(this,R.string.view_tweet_publish_subject_select, adtSubject);
			// The load runs in the background while the dialog is already showing;
			// VIEW_STATE_LOAD_SUBJECTS_SUCCESS refreshes it.
			rivSubjectAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadSubjects();
					dialogSubject.show();
				}
			});
			dialogSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
					TagItem subject = subjectList.get(position);
					currentSubject = subject;
					// A subject different from the previous one clears the course and classroom
					// lists and choices. The load tasks skip fetching when their list is not
					// empty, so clearing here forces a fetch for the new subject.
					if (selectedSubject != null && !currentSubject.getId().equals(selectedSubject.getId())) {
						if (!CollectionUtils.isEmpty(courseList)) {
							courseList.clear();
							selectedCourse = null;
							dialogCourse.flush();
						}
						if (!CollectionUtils.isEmpty(classroomList)) {
							classroomList.clear();
							selectedClassrooms.clear();
							dialogClassroom.flush();
						}
					}
					selectedSubject = currentSubject;
					// Compares object references. Picking the same TagItem again keeps the chosen
					// course and its index.
					if(selectedSubject != lastSelectedSubject){
						selectedCourse = null;
						currentCourseIndex = -1;
						flushView("");
						lastSelectedSubject = selectedSubject;
					}
					dialogSubject.dismiss();
				}
			});

			bindingEditboxDeleteEvent(etSubject, adtSubject);
			courseList = new ArrayList<TagItem>();
			adtCourse = new ListDialogAdapter(courseList, false, this,false);
			dialogCourse = new FoxListViewDialog(this,R.string.view_tweet_publish_course_select, adtCourse);
			rivCourseAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A course list can only be loaded for a chosen subject, because
					// loadCoursesTask reads selectedSubject's id.
					if(selectedSubject == null){
						sendErrorMessage(getString(R.string.ex_tweet_subject_not_found));
					}else{
						dialogCourse.flush();
						loadCourses();
						dialogCourse.show();
					}
				}
			});
			dialogCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					currentCourseIndex = position;
					// A different course from the one already chosen clears the classroom list and
					// choices, so the next open fetches the classrooms for the new course.
					if(selectedCourse != null && !courseList.get(currentCourseIndex).getId().equals(selectedCourse.getId())){
						if(!CollectionUtils.isEmpty(classroomList)){
							classroomList.clear();
							selectedClassrooms.clear();
							dialogClassroom.flush();
						}
					}
					if(currentCourseIndex != -1){
						selectedCourse = courseList.get(currentCourseIndex);
					}
					flushView("");
					dialogCourse.dismiss();
				}
			});
			bindingEditboxDeleteEvent(etCourse, adtCourse);
			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
				@Override
				public boolean onClick(View view) {
					if(view.getId() == R.id.widget_header_back){
						if(!StringUtils.isEmpty(etTitle.getText().toString())
								|| selectedSubject != null
								|| selectedCourse != null
								|| !StringUtils.isEmpty(etContent.getText().toString())
								|| hasPicture()
								|| hasVoice()){
							dialogDeleteWarning.show();
							return true;
						}
					}	
					return false;
				}
			});
			classroomList = new ArrayList<TagItem>();
			// Classrooms are multi-select and, like receivers, only committed when the positive
			// button is pressed.
			adtClassroom = new ListDialogAdapter(classroomList, true, this);
			dialogClassroom = new FoxListViewDialog(this, R.string.view_tweet_publish_classroom_select, adtClassroom);
			bindingEditboxDeleteEvent(etClassroom, adtClassroom);
			rivClassroomAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedCourse == null){
						sendErrorMessage(getString(R.string.ex_tweet_course_not_found));
					}else{
						loadClassrooms();
						dialogClassroom.show();
					}
				}
			});
			dialogClassroom.setOnPositiveButtonClickListener(
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rebuilds the chosen classrooms from the items currently marked and redraws
					// them as chips.
					selectedClassrooms.clear();
					for (TagItem tagItem : classroomList) {
						if(tagItem.isSelected()){
							selectedClassrooms.put(tagItem.getId(), tagItem);
						}
					}
					flushClassroomsEditBox();	
				}
			}).setOnNegativeButtonClickListener(
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel marks the previously committed classrooms as selected again, which
					// undoes any that were unticked in this session.
					for (String key : selectedClassrooms.keySet()) {
						TagItem tagItem = selectedClassrooms.get(key);
						if(!tagItem.isSelected()){
							tagItem.setSelected(true);
						}
					}	
				}
			}).setOnDialogDisplayListener(
					new FoxListViewDialog.OnDialogDisplayListener() {
				@Override
				public void onDialogHide() {
					flushView("");	
				}
				@Override
				public void onDialogShow() {	}
			}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					TagItem tagItem = classroomList.get(position);
					if(tagItem.isSelected()){
						tagItem.setSelected(false);
					}else {
						tagItem.setSelected(true);
					}
					dialogClassroom.flush();
				}
			});
		}
	}
	
	/**
	 * Static and holding only a WeakReference, so queued messages do not keep the activity alive.
	 * It is created as a field while the activity is built on the main thread, so it handles
	 * messages on the main looper.
	 */
	static class MyHandler extends Handler{
		WeakReference<TweetPubView> reference;
		public MyHandler(TweetPubView activity){
			this.reference = new WeakReference<TweetPubView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final TweetPubView activity = reference.get();
			switch (msg.what) {
				case VIEW_STATE_LOAD_GRADE_LIST_SUCCESS:
					// Admin notices refresh the receiver fragment; all other cases refresh the
					// teacher dialog.
					if(activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION){
						activity.receiverList.loadComplete();
					}else{
						activity.dialogReceiver.flush();
					}
					break;
				case VIEW_STATE_LOAD_SUBJECTS_SUCCESS:
					if(activity.dialogSubject != null)
						activity.dialogSubject.flush();
					break;
				case VIEW_STATE_LOAD_COURSES_SUCCESS:
					if(activity.dialogCourse != null)
						activity.dialogCourse.flush();
					break;
				case VIEW_STATE_LOAD_CLASSROOM_SUCCESS:
					activity.flushClassroomDialog();
					break;
				case VIEW_STATE_PUBLISH_WOKE_SUCCESS:
					activity.onHomeWorkSuccess();
					break;
				case VIEW_STATE_LOAD_DATA_EMPTY:
					// Admin notices end the fragment's loading state. Otherwise the dialog passed
					// in msg.obj is closed because there is nothing to pick.
					if (activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION){
						activity.receiverList.loadComplete();
					} else {
						FoxListViewDialog d = (FoxListViewDialog) msg.obj;
						if (d != null)
							d.dismiss();
					}
					break;
				case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
					// arg1 carries the noticeType used when the message was built. On a match the
					// published item is handed to MsgObservable before the screen closes.
					if (activity.noticeType == msg.arg1) {
						MsgObservable.getInstance().sendObjectResult(msg.obj);
					}
					activity.onTweetPublishedSuccess();
					break;
				// Errors and warnings both undo the sending UI; only the toast style differs.
				case VIEW_STATE_TWEET_ERROR:
					String errorMsg = (String) msg.obj;
					activity.onTweetPublishedFailed();
					FoxToast.showException(activity, errorMsg, Toast.LENGTH_SHORT);
					break;
				case VIEW_STATE_WARNING:
					String message = (String) msg.obj;
					activity.onTweetPublishedFailed();
					activity.showWarningMessage(message);
					break;
				// Picture processing finished: shows the grid and removes the loading overlay.
				case VIEW_STATE_IMAGE_DONE:
					activity.showPictureGridView();
					activity.hidePictureProcessingView();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	private void adminLoadNotificationReceivers() {
		appContext.getExecutor().execute(adminLoadNotificaTask);
	}
	
	private MyHandler tweetPubHandler = new MyHandler(this);

	/** Tells the handler that a list came back empty so its dialog can be closed. */
	private void sendEmptyDataHandler(FoxListViewDialog dialog){
		// The dialog rides in msg.obj so the handler can close the matching picker.
		Message msg = new Message();
		msg.obj = dialog;
		msg.what = VIEW_STATE_LOAD_DATA_EMPTY;
		tweetPubHandler.sendMessage(msg);
	}
	
	/**
	 * The admin variant carries no dialog, because the handler ends the fragment's loading state
	 * instead.
	 */
	private void sendAdminEmptyDataHandler(){
		tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_DATA_EMPTY);
	}

	private void loadSubjects() {
		appContext.getExecutor().execute(loadSubjectsTask);
	}

	private void loadCourses() {
		// Shows the course dialog's loading view before the background fetch starts.
		dialogCourse.showLoadingView();
		appContext.getExecutor().execute(loadCoursesTask);
	}

	private void loadClassrooms() {
		appContext.getExecutor().execute(loadClassroomsTask);
	}

	/**
	 * Uses the app-wide grade list as a cache and fetches only when it is empty: school receivers
	 * in campus mode, otherwise admin notice tags. A failed or empty fetch posts a warning and
	 * ends the fragment's loading state.
	 */
	private Runnable adminLoadNotificaTask = new Runnable() {
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(appContext.getGradeList())) {
				List<TagItem> tagItems;
				try {
					if(campusNotice){
						tagItems = tagService.getSchoolsReceivers();
					}else{
						tagItems = tagService.adiminLoadNotifacationTags(appContext.getHost().getId(),TweetPubView.this, 1);
					}
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
					sendAdminEmptyDataHandler();
					return;
				}
				if (CollectionUtils.isEmpty(tagItems)) {
					sendWarningMessage(getString(R.string.ex_tweet_receivers_not_found));
					sendAdminEmptyDataHandler();
					return;
				}
				// Copies each name into the title and enables the item so the picker lists and
				// allows it.
				for (TagItem item : tagItems) {
					item.setTitle(item.getName());
					item.setEnabled(true);
				}
				if(!campusNotice){
					// Non-campus mode adds one extra disabled entry with id CERTIFIED_TEACHER.
					// AdminPublishNotification turns this entry into the certified-teacher flag
					// instead of a receiver id.
					TagItem certifiedTag = new TagItem(CERTIFIED_TEACHER,getString(R.string.all_certified_teachers));
					certifiedTag.setEnabled(false);
					tagItems.add(certifiedTag);
				}
				appContext.getGradeList().addAll(tagItems);
			}
			// The picker's list is changed on the main thread, before the refresh below.
			tweetPubHandler.post(new Runnable() {
				@Override
				public void run() {
					gradeList.clear();
					gradeList.addAll(appContext.getGradeList());
				}
			});
			tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_GRADE_LIST_SUCCESS);
		}
	};

	/**
	 * Fetches subjects only when the app-wide subject cache is empty. When the cache already has
	 * items, it just sends the success message and subjectList keeps its current contents.
	 */
	private Runnable loadSubjectsTask = new Runnable() {
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(appContext.getSubjectList())) {
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					tags = tagService.loadSubjectTags(appContext.getHost().getId(),TweetPubView.this);
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
				}
				if (CollectionUtils.isEmpty(tags)) {
					sendWarningMessage(getString(R.string.ex_tweet_courses_not_found));
					sendEmptyDataHandler(dialogSubject);
					return;
				}
				for (Tag tag : tags) {
					tagItems.add(new TagItem(tag));
				}
				appContext.getSubjectList().addAll(tagItems);
				// The dialog's list is changed on the main thread, before the refresh below.
				tweetPubHandler.post(new Runnable() {
					@Override
					public void run() {
						subjectList.clear();
						subjectList.addAll(tagItems);
					}
				});
			} 
			tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_SUBJECTS_SUCCESS);
		}
	};

	/**
	 * The last subject that triggered a reset; the subject click handler compares it by reference.
	 */
	protected TagItem lastSelectedSubject;

	/**
	 * courseList acts as this screen's cache: when it is not empty, the dialog is only refreshed.
	 * Otherwise it fetches courses for selectedSubject, which must be set beforehand.
	 */
	private Runnable loadCoursesTask = new Runnable() {
		@Override
		public void run() {
			if(!CollectionUtils.isEmpty(courseList)){
				tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_COURSES_SUCCESS);
			}else{
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					tags = tagService.loadCourseTags(appContext.getHost().getId() ,
						selectedSubject.getId(), TweetPubView.this);
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
					return;
				}
				if (!CollectionUtils.isEmpty(tags)) {
					for (Tag tag : tags) {
						tagItems.add(new TagItem(tag));
					}
					// The dialog's list is changed on the main thread, before the refresh below.
					tweetPubHandler.post(new Runnable() {
						@Override
						public void run() {
							courseList.clear();
							courseList.addAll(tagItems);
							// Marks the previously chosen course again after a reload, so the
							// dialog shows it as checked.
							if(currentCourseIndex != -1){
								courseList.get(currentCourseIndex).setSelected(true);
							}
						}
					});
					tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_COURSES_SUCCESS);
				} else {
					sendWarningMessage(getString(R.string.ex_tweet_courses_not_found));
					sendEmptyDataHandler(dialogCourse);
				}
			}
		}
	};

	/**
	 * Same cache pattern as the course task, keyed on selectedCourse, which the classroom button
	 * requires before it starts this task.
	 */
	private Runnable loadClassroomsTask = new Runnable() {
		@Override
		public void run() {
			if(!CollectionUtils.isEmpty(classroomList)){
				tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
			}else{
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					tags = tagService.loadCourseClassrooms(appContext.getHost().getId(),
							selectedCourse.getId(),TweetPubView.this);
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
					return;
				}
				if (!CollectionUtils.isEmpty(tags)) {
					for (Tag tag : tags) {
						tagItems.add(new TagItem(tag));
					}
					// The dialog's list is changed on the main thread, before the refresh below.
					tweetPubHandler.post(new Runnable() {
						@Override
						public void run() {
							classroomList.clear();
							classroomList.addAll(tagItems);
						}
					});
					tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
				} else {
					sendWarningMessage(getString(R.string.ex_tweet_classrooms_not_found));
					sendEmptyDataHandler(dialogClassroom);
				}
			}
		}
	};
	
	private void flushClassroomDialog() {
		// onDestroy drops the dialog; a load that ends after it has nothing to show.
		if (dialogClassroom != null)
			dialogClassroom.flush();
	}

	/**
	 * Unticks every classroom but keeps the list, so the next open shows the items without
	 * fetching again.
	 */
	private void initClassroomDialog() {
		if (!CollectionUtils.isEmpty(classroomList)) {
			for (TagItem item : classroomList) {
				item.setSelected(false);
			}
			dialogClassroom.flush();
		}
	}

	private void initCourseDialog() {
		if (!CollectionUtils.isEmpty(courseList)) {
			for (TagItem item : courseList) {
				item.setSelected(false);
			}
			dialogCourse.flush();
		}
	}

	private void initSubjectDialog() {
		if (!CollectionUtils.isEmpty(subjectList)) {
			for (TagItem item : subjectList) {
				item.setSelected(false);
			}
			dialogSubject.flush();
		}
	}

	/** Pressing delete in a tag box clears it together with its selections and the dependent ones. */
	private void bindingEditboxDeleteEvent(final EditText editText, final ListDialogAdapter listDialogAdapter) {
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any delete key press clears the whole box, not just one character, and unticks
				// every item in the box's adapter.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_DEL:
							editText.setText("");
							for (TagItem tagItem : listDialogAdapter.getTagItems()) {
								if (tagItem.isSelected()) {
									tagItem.setSelected(false);
								}
							}
							if (v.equals(actvReceiver)) {
								selectedReceiverMap.clear();
							}
							// Clearing the subject also clears course and classroom, keeping the
							// chain rule that a later choice needs an earlier one.
							if (v.equals(etSubject)) {
								etCourse.setText("");
								etClassroom.setText("");
								selectedSubject = null;
								selectedCourse = null;
								selectedClassrooms.clear();
								initSubjectDialog();
								initCourseDialog();
								initClassroomDialog();
							}
							if (v.equals(etCourse)) {
								etClassroom.setText("");
								selectedCourse = null;
								selectedClassrooms.clear();
								initCourseDialog();
								initClassroomDialog();
							}
							if (v.equals(etClassroom)) {
								selectedClassrooms.clear();
								initClassroomDialog();
							}
							break;
					}
				}
				// Returning false lets the key event continue to its default handling after the
				// reset.
				return false;
			}
		});
	}

	/**
	 * Role choice built by the receiver fragment and passed to the admin publish call as a string.
	 */
	private StringBuilder roles = new StringBuilder();

	/**
	 * receiverStr is used only in notice mode. Note mode has no tag fields, and homework redraws
	 * all three tag boxes.
	 */
	private void flushView(String receiverStr) {
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			flushReceiverEditBox(receiverStr);
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
		} else if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			flushSubjectEditBox();
			flushCourseEditBox();
			flushClassroomsEditBox();
		}
	}

	/**
	 * Set by onFinishSelected. It decides whether the summary shows the all-classes text and
	 * whether adminPublishNotification asks for confirmation first.
	 */
	private boolean isSelectAll;

	private void flushReceiverEditBox(String receiverStr) {
		System.out.println("-----------------------" + selectedReceiverMap.size());
		if(!isAdmin && viewType == ViewType.TWEET_PUB_NOTIFACATION){
			// The intent may have been replaced by the contacts result in onActivityResult, whose
			// EXTRA_STREAM count takes priority. When it is 0, the selected items' counts are
			// summed: two classes of 30 and 25 show 55.
			int count = getIntent().getIntExtra(Intent.EXTRA_STREAM, 0);
			if(count == 0){
				for(Tag tag : selectedReceiverMap.values()){
					count += tag.getNum();
				}
			}
			// The count is shown followed by a fixed suffix; the text field is hidden in this
			// mode.
			tvReceiverCount.setText(count + "\u4eba");
			actvReceiver.setVisibility(View.GONE);
		}else{
			if(selectedReceiverMap != null){
				if(isSelectAll){
					tvReceiverCount.setText(R.string.all_classes);
				}else {
					// Shows only the first chosen receiver, using the grade name plus title, else
					// the title, else the name, followed by receiverStr.
					Iterator<String> iterator = selectedReceiverMap.keySet().iterator();
					if (iterator.hasNext()) {
						String key = iterator.next();
						TagItem tagItem = selectedReceiverMap.get(key);
						String name;
						if (tagItem.getGradeName() == null) {
							if (tagItem.getTitle() == null) {
								name = tagItem.getName() + receiverStr;
							} else {
								name = tagItem.getTitle() + receiverStr;
							}
						} else {
							name = tagItem.getGradeName() + tagItem.getTitle() + receiverStr;
						}
						tvReceiverCount.setText(name);
					}
				}
			}
		}
	}

	/**
	 * Clears the box and inserts the chosen subject as a single chip.
	 */
	private void flushSubjectEditBox() {
		etSubject.setText("");
		if (selectedSubject != null) {
			attachTagToEditbox(selectedSubject.getId(), selectedSubject.getTitle(), etSubject);
		}
	}

	private void flushCourseEditBox() {
		etCourse.setText("");
		if (selectedCourse != null) {
			attachTagToEditbox(selectedCourse.getId(), selectedCourse.getTitle(), etCourse);
		}
	}

	/**
	 * Clears the box and then adds one chip per chosen classroom, in the map's insertion order.
	 */
	private void flushClassroomsEditBox() {
		etClassroom.setText("");
		if (selectedClassrooms != null) {
			for (String key : selectedClassrooms.keySet()) {
				TagItem tagItem = selectedClassrooms.get(key);
				attachTagToEditbox(tagItem.getId(), tagItem.getTitle(), etClassroom);
			}
		}
	}

	/** Renders the tag as a bitmap span and inserts it at the cursor. */
	private void attachTagToEditbox(String id, String title, EditText editText) {
		// The span covers the whole title, so the rendered bubble image replaces the text on
		// screen. The id is only kept on the inflated view's tag.
		SpannableString spannable = new SpannableString(title);
		tvTag = (TextView) getLayoutInflater().inflate(R.layout.item_ellipse_tag, null);
		tvTag.setText(title);
		tvTag.setTag(id);
		Bitmap bmpTag = BitmapUtils.convertViewToBitmap(tvTag);
		Drawable drawable = BitmapUtils.bitmapToDrawable(bmpTag);
		drawable.setBounds(0, 0, bmpTag.getWidth(), bmpTag.getHeight());
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
		spannable.setSpan(span, 0, title.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.getText().insert(editText.getSelectionStart(), spannable);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopAudio();
	}
	
	private void stopAudio() {
		if (getMediaPlayerInstance().isPlaying()) {
			getMediaPlayerInstance().stop();
		}
	}
	
	/**
	 * The player is shared app-wide, so playback started elsewhere is stopped too.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	private void showPictureGridView(){
		if(gvPictures.getVisibility() != View.VISIBLE){
			gvPictures.setVisibility(View.VISIBLE);
		}
		// Scrolls to the bottom so the newly added pictures are visible.
		scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		adtPicture.update();
		showPictureGridView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					if(!StringUtils.isEmpty(path)){
						addPictureToTweet(path);
						showPictureGridView();
					}
					break;
				case LOAD_CONSTANTS_REQUEST_CODE:
					// Replaces the activity intent with the contacts result, so later reads of
					// EXTRA_STREAM and "isContainMe" come from that result.
					setIntent(data);
					if(data != null){
						Bundle extras = data.getExtras();
						if(extras != null){
							// Kept so the next contacts launch can pass it back. Each tag becomes
							// a TagItem built with true, and the map is then rebuilt from the
							// items that report themselves selected.
							cacheTagList = (ArrayList<Tag>) extras.getSerializable("CacheTagList");
							gradeList.clear();
							for(Tag tag : cacheTagList){
								gradeList.add(new TagItem(tag, true));
							}
							selectedReceiverMap.clear();
							for (TagItem tagItem : gradeList) {
								if (tagItem.isSelected()) {
									selectedReceiverMap.put(tagItem.getId(), tagItem);
								}
							}
							flushReceiverEditBox("");
						}
					}
					break;
				default:
					break;
			}
		}
	}
	
	private void addPictureToTweet(String path) {
		// At most nine pictures: with nine already in Bimp.drr, a tenth only shows a toast.
		if (Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			adtPicture.update();
		} else {
			FoxToast.showToast(this, R.string.share_picture_count_limit, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Builds the item sent to the server and passed to observers. Pictures are read from the album
	 * directory, and the voice is included even when it is null.
	 */
	private TweetItem createTweet(){
		TweetItem tweet = new TweetItem();
		tweet.setCreateDate(new Date());
		tweet.setOwenerName(appContext.getHost().getName());
		tweet.setTitle(etTitle.getText().toString());
		tweet.setWords(etContent.getText().toString());
		tweet.setHasSent(true);
		List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
		tweet.setPictures(bitmaps);
		tweet.setUid(appContext.getHost().getId());
		tweet.setVoice(voice);
		// Teachers with classrooms get a comma-joined list of names; for "A" and "B" the loop
		// builds "A,B," and substring removes the trailing comma.
		if (appContext.getHost().isTeacher() && (selectedClassrooms != null) && selectedClassrooms.size() > 0) {
			String classesName = "";
			for (String key : selectedClassrooms.keySet()) {
				classesName += selectedClassrooms.get(key).getTitle() + ",";
			}
			classesName = classesName.substring(0, classesName.length() - 1);
			tweet.setClassesName(classesName);
		}
		return tweet;
	}

	private boolean hasPicture() {
		// Checks Bimp.bmp, the list the picture grid counts against, not Bimp.drr.
		return Bimp.bmp.size() > 0;
	}
	
	private boolean hasVoice(){
		return (voice != null);
	}
	
	/**
	 * Hides the back button and shows the spinning overlay until MyHandler reports success or
	 * failure.
	 */
	private void showPublishView() {
		headerView.setTitle(R.string.view_tweet_publish_sending);
		headerView.getRivBack().setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}

	private void hidePictureProcessingView() {
		initTitle();
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		headerView.getRivBack().setVisibility(View.VISIBLE);
	}

	private void publishNotification() {
		// Requires at least one receiver and repeat options that pass repeatList's check before
		// any network work starts.
		if ((selectedReceiverMap == null) || selectedReceiverMap.size() <= 0) {
			sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
			return;
		}
		optionList = repeatList.getOptionList();
		if (!repeatList.checkNotNull(optionList)) {
			sendErrorMessage(getResources().getString(R.string.Unsupported_options));
			return;
		}
		showPublishView();
		appContext.getExecutor().execute(publishNotificationTask);
	}
	
	private long getDateLine(){
		// Returns the scheduled time in epoch seconds, or 0 when the text is the localized
		// "immediate" label or the time is not in the future. For example, 1,700,000,000,000 ms
		// becomes 1,700,000,000.
		long dateline = 0;
		String timeString = timerText.getText().toString();
		if(!getString(R.string.immediate).equals(timeString)){
			Date sendDate = DateUtils.generateDateFrom(timeString);
			long sendTime = sendDate.getTime();
			if(sendTime > System.currentTimeMillis()){
				dateline = sendTime / 1000;
			}
		}
		return dateline;
	}

	/**
	 * Sent as arg1 with the success message; MyHandler forwards the item to observers only when
	 * this value matches.
	 */
	private int noticeType = 1;
	
	private Runnable publishNotificationTask = new Runnable() {
		@Override
		public void run() {
			int totalCount = 0;
			// Runs on the executor thread and reads the intent, the selected receivers and the
			// form fields there. Each receiver's count is added up, and a positive EXTRA_STREAM
			// count replaces the sum.
			boolean isContainMe = getIntent().getBooleanExtra("isContainMe", false);
			List<String> receiverIds = new ArrayList<String>();
			for (String key : selectedReceiverMap.keySet()) {
				TagItem tagItem = selectedReceiverMap.get(key);
				receiverIds.add(tagItem.getId());
				totalCount += tagItem.getNum();
			}
			int count = getIntent().getIntExtra(Intent.EXTRA_STREAM, 0);
			if(count > 0){
				totalCount = count;
			}
			TweetItem notification = createTweet();
			notification.setType("class");
			notification.setTotalCount(totalCount);
			// When the sender is among the receivers, they are counted as already read: a total of
			// 55 gives 54 unread and 1 read.
			if(isContainMe){
				notification.setNotReadCount(totalCount - 1);
				notification.setReadCount(1);
			}else{
				notification.setNotReadCount(totalCount);
			}
			long time;
			// A scheduled notice is marked not yet sent and dated at the scheduled time in
			// milliseconds; an immediate one is dated now.
			if(timerSetting.isChecked()){
				notification.setHasSent(false);
				time = getDateLine() * 1000;
			}else{
				time = System.currentTimeMillis();
			}
			Date date = new Date(time);
			notification.setCreateDate(date);
			try {
				String notificationId = service.publishNotification(
						appContext.getHost().getId(), receipt, 
						(timerSetting.isChecked() ? getDateLine() : 0), 
						notification, receiverIds, optionList, TweetPubView.this);
				// The server returns the id, which is stored on the local item before it is passed
				// to observers.
				notification.setId(notificationId);
			} catch (HttpException e) {
				sendWarningMessage(e.getMessage());
				return;
			}
			// Sets the refresh flag in settings after a successful publish.
			appContext.getSettingManager().setRefreshTag(1);
			Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
			msg.obj = notification;
			tweetPubHandler.sendMessage(msg);
		}
	};
	
	private void adminPublishNotification(String senderName){
		if ((selectedReceiverMap == null) || selectedReceiverMap.size() <= 0) {
			sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
			return;
		}
		// Select-all sends ask for confirmation first, unless the user turned that dialog off
		// through the "key_disable_admin_pub_notice_dialog" preference.
		if(isSelectAll && !AppContext.getSharedPreferenceUtils().getBoolean("key_disable_admin_pub_notice_dialog", false)){
			showAdminPubNoticeDialog(senderName);
		}else{
			adminPubNotice(senderName);
		}
	}
	
	private void adminPubNotice(String senderName){
		showPublishView();
		appContext.getExecutor().execute(new AdminPublishNotification(senderName));
	}
	
	private void showAdminPubNoticeDialog(final String senderName) {
		AdminPublishNoticeDialog dialog = new AdminPublishNoticeDialog(this);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adminPubNotice(senderName);
			}
		});
		// Passing null for the negative button, so only the positive button leads to a send.
		dialog.setOnNegativeButtonClickListener(null);
		dialog.show();
	}
	
	/**
	 * Turns the chosen receivers into the admin request. receiverIds collects class or tag ids,
	 * hasCerfTeacher records whether the certified-teacher entry was chosen, and campusIdBuilder
	 * collects parent ids joined with "|".
	 */
	private class AdminPublishNotification implements Runnable{
		
		String senderName;
		
		private AdminPublishNotification(String senderName) {
			this.senderName = senderName;
		}

		@Override
		public void run() {
			boolean hasCerfTeacher = false;
			List<String> receiverIds = new ArrayList<String>();
			StringBuilder campusIdBuilder = new StringBuilder();
			// In campus mode, a chosen item with children contributes its certified-teacher
			// child's parent id and every class id of its other children. Two campuses p1 and p2
			// with teachers chosen give "p1|p2".
			if(campusNotice){
				boolean first = true;
				for (String key : selectedReceiverMap.keySet()) {
					TagItem tagItem = selectedReceiverMap.get(key);
					if(tagItem.getChildren() != null){
						for(TagItem child : tagItem.getChildren()){
							if (CERTIFIED_TEACHER.equals(child.getId())) {
								if(!first){
									campusIdBuilder.append("|");
								}
								first = false;
								if(child.getParent() != null){
									campusIdBuilder.append(child.getParent().getId());
								}
								hasCerfTeacher = true;
							} else if(child.getClazzs() != null){
								for(ClassNoticeReceiver r : child.getClazzs()){
									receiverIds.add(r.getId());
								}
							}
						}
					}else if (CERTIFIED_TEACHER.equals(tagItem.getId())) {
						if(!first){
							campusIdBuilder.append("|");
						}
						first = false;
						if(tagItem.getParent() != null){
							campusIdBuilder.append(tagItem.getParent().getId());
						}
						hasCerfTeacher = true;
					}else if(tagItem.getClazzs() != null){
						for(ClassNoticeReceiver r : tagItem.getClazzs()){
							receiverIds.add(r.getId());
						}
					} else {
						receiverIds.add(tagItem.getId());
					}
				}
			}else{
				// Without campus mode each entry is either the certified-teacher marker, which
				// only sets the flag, or a receiver id.
				for (String key : selectedReceiverMap.keySet()) {
					TagItem tagItem = selectedReceiverMap.get(key);
					if (CERTIFIED_TEACHER.equals(tagItem.getId())) {
						hasCerfTeacher = true;
					} else {
						receiverIds.add(tagItem.getId());
					}
				}
			}
			TweetItem notification = createTweet();
			try {
				service.adminPublishNotification(appContext.getHost().getId(), hasCerfTeacher,
						(timerSetting.isChecked() ? getDateLine() : 0), 
						notification, receiverIds, senderName, roles.toString(), 
						campusIdBuilder.toString(), TweetPubView.this);
			} catch (HttpException e) {
				sendWarningMessage(e.getMessage());
				return;
			}
			appContext.getSettingManager().setRefreshTag(1);
			Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
			msg.obj = notification;
			tweetPubHandler.sendMessage(msg);
		}
	};

	/**
	 * Unticks the receiver items before finishing, because gradeList holds items shared with the
	 * app-wide cache.
	 */
	private void onTweetPublishedSuccess() {
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		initGradeList();
		finish();
	}

	/**
	 * Undoes showPublishView so the user can edit and send again; the teacher receiver dialog is
	 * closed if it is open.
	 */
	private void onTweetPublishedFailed() {
		if (dialogReceiver != null && dialogReceiver.isShowing()) {
			dialogReceiver.dismiss();
		}
		initTitle();
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
	}
	
	private void initTitle(){
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			headerView.setTitle(R.string.view_tweet_publish_title_notifacation);
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
			headerView.setTitle(R.string.view_tweet_publish_title_note);
		} else if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			headerView.setTitle(R.string.view_tweet_publish_title_homework);
		}
	}

	private void initGradeList() {
		if(!CollectionUtils.isEmpty(gradeList)){
			for (TagItem item : gradeList) {
				item.setSelected(false);
			}
		}
	}

	private void sendErrorMessage(String message){
		// Goes through the handler so executor threads can report errors; when called on the main
		// thread, the toast is shown on a later loop turn.
		Message msg = new Message();
		msg.what = VIEW_STATE_TWEET_ERROR;
		msg.obj = message;
		tweetPubHandler.sendMessage(msg);
	}
	
	private void sendWarningMessage(String message){
		Message msg = new Message();
		msg.what = VIEW_STATE_WARNING;
		msg.obj = message;;
		tweetPubHandler.sendMessage(msg);
	}
	
	private void showWarningMessage(String message){
		FoxToast.showWarning(this, message, Toast.LENGTH_SHORT);
	}
	
	private FoxConfirmDialog dialogDeleteWarning;
	
	@Override
	protected void onDestroy() {
		vVoice.unbindListener();
		if(dialogReceiver != null){
			dialogReceiver.dismiss();
			dialogReceiver = null;
		}
		if(dialogCourse != null){
			dialogCourse.dismiss();
			dialogCourse = null;
		}
		if(dialogDeleteWarning != null){
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		if(dialogSubject != null){
			dialogSubject.dismiss();
			dialogSubject = null;
		}
		if(dialogClassroom != null){
			dialogClassroom.dismiss();
			dialogClassroom = null;
		}
		if(appContext.getSubjectList() != null){
			appContext.getSubjectList().clear();
		}
		if(appContext.getGradeList() != null){
			appContext.getGradeList().clear();
		}
		if(courseList != null){
			courseList.clear();
		}
		if(classroomList != null){
			classroomList.clear();
		}
		selectedClassrooms = null;
		selectedCourse = null;
		selectedReceiverMap = null;
		selectedSubject = null;
		Bimp.destory();
		super.onDestroy();
	}

	/**
	 * Removes saved checkbox states keyed by the string form of view ids; admins and teachers have
	 * different sets of keys.
	 */
	private void clearConfig(){
		SettingManager setting = AppContext.getInstance().getSettingManager();
		if(isAdmin){
			setting.removeConfigs(String.valueOf(R.id.notifacation_receiver_checkbox_teacher),
					String.valueOf(R.id.notifacation_receiver_checkbox_parent), 
					String.valueOf(R.id.notifacation_receiver_checkbox_student), 
					String.valueOf(R.id.all_receiver_checkbox), 
					String.valueOf(R.id.all_receiver_role_checkbox),
					String.valueOf(R.id.all_receiver_grade_checkbox));
		}else{
			setting.removeConfigs(String.valueOf(R.id.teacher_check),
					String.valueOf(R.id.student_check), 
					String.valueOf(R.id.parent_check),
					String.valueOf(R.id.all_receiver_checkbox));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press first pops any fragment shown in the container, such as the recorder or the
		// receiver picker. Only after that does it apply the unsaved-content check.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			stopAudio();
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(fragment != null){
				getSupportFragmentManager().popBackStack();
				return true;
			}
			if((selectedReceiverMap != null && selectedReceiverMap.size() > 0)
					|| !StringUtils.isEmpty(etTitle.getText().toString())
					|| !StringUtils.isEmpty(etContent.getText().toString())
					|| !StringUtils.isEmpty(etSubject.getText().toString())
					|| !StringUtils.isEmpty(etClassroom.getText().toString())
					|| !StringUtils.isEmpty(etCourse.getText().toString())
					|| hasPicture()
					|| hasVoice()){
				dialogDeleteWarning.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onFinishSelected(StringBuilder roles, String receivers, boolean isAll) {
		this.roles = roles;
		this.isSelectAll = isAll;
		selectedReceiverMap.clear();
		for(TagItem tagItem : gradeList){
			if(campusNotice){
				if(tagItem.isSelected()){
					selectedReceiverMap.put(tagItem.getId(), tagItem);
				}else if(tagItem.getChildren() != null){
					for(TagItem child : tagItem.getChildren()){
						if(child.isSelected()){
							selectedReceiverMap.put(tagItem.getId() + ":" + child.getId(), child);
						}else if(child.getClazzs() != null){
							for(ClassNoticeReceiver r : child.getClazzs()){
								if(r.isChecked() == true){
									TagItem tmpTagItem=new TagItem(r.getId(), r.getName());
									tmpTagItem.setGradeName(tagItem.getName()); 
									selectedReceiverMap.put(r.getId(), tmpTagItem);
								}
							}
						}
					}
				}
			}else{
				if(tagItem.isSelected()){
					selectedReceiverMap.put(tagItem.getId(), tagItem);
				}else if(tagItem.getClazzs() != null){
					for(ClassNoticeReceiver childItem : tagItem.getClazzs()){
						if(childItem.isChecked() == true){
							TagItem tmpTagItem=new TagItem(childItem.getId(), childItem.getName());
							tmpTagItem.setGradeName(tagItem.getName()); 
							selectedReceiverMap.put(childItem.getId(), tmpTagItem);
						}
					}
				}	
			}	
		}
		flushView(receivers);
	}
	
	private FoxConfirmDialog dialogClearWordsWarning;
	
	/**
	 * Creates a new confirm dialog on each tap; confirming empties the text, which also resets the
	 * words-left counter.
	 */
	private void showClearWordsDialog(){
		dialogClearWordsWarning = new FoxConfirmDialog(this, 
				R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etContent.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);
		dialogClearWordsWarning.show();
	}
}
