/*
 * Lets a user compose and send one of three posts (a notification, a note or a homework item) from
 * one activity whose layout and rules switch on the ViewType passed under "key_tweet_type". Input
 * comes from text boxes, a picture grid backed by the shared Bimp lists, a voice clip recorded to
 * the file at attachmentPath, and tag pickers (receivers, or subject then course then classrooms)
 * whose choices live in the selected* fields. Loading and publishing run as Runnables on the
 * application executor. They post list copies and send message codes to MyHandler, which refreshes
 * dialogs, restores the header on failure or finishes on success.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AdminPublishNoticeDialog;
import cn.com.belterix.widget.wheelview.DateTimeDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.fragment.SNoticeReceiversFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tencent.stat.StatService;
import com.tools.BitmapUtils;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.utils.VoiceRecorder;
import com.widget.RotateImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class TweetPubView extends FoxIocActivity implements MsgEditView.OnActionListener,
        SNoticeReceiversFragment.onSelectedListener, RecordView.RecordListener {

    /**
     * Values sent as the receipt flag. The checkbox listener in onCreate writes the same "0" and
     * "1" literals directly, so the flag starts as "no receipt" until the box is ticked.
     */
    private static final String HAS_NO_RECEIPT = "0";
    private static final String HAS_RECEIPT = "1";
    /**
     * Id of the pseudo receiver that adminLoadNotificaTask puts at the head of the admin list.
     * AdminPublishNotification turns it into a boolean flag instead of sending it as a receiver
     * id.
     */
    public final static String CERTIFIED_TEACHER = "certified_teachers";
    public final static String TAG = "Clover-TweetPubView";

    /**
     * Message codes handled by MyHandler. The negative codes are failures or empty loads, 0 to 3
     * report picker loads, and the rest report a finished publish or picture step.
     */
    public static final int VIEW_STATE_WARNING = -1;
    public static final int VIEW_STATE_TWEET_ERROR = -2;

    public static final int VIEW_STATE_LOAD_DATA_EMPTY = -3;
    public static final int VIEW_STATE_LOAD_CLASS_EMPTY = -4;

    public static final int VIEW_STATE_LOAD_GRADE_LIST_SUCCESS = 0;
    public static final int VIEW_STATE_LOAD_SUBJECTS_SUCCESS = 1;
    public static final int VIEW_STATE_LOAD_COURSES_SUCCESS = 2;
    public static final int VIEW_STATE_LOAD_CLASSROOM_SUCCESS = 3;
    private static final int VIEW_STATE_PUBLISH_WOKE_SUCCESS = 4;
    public static final int VIEW_STATE_IMAGE_DONE = 20;
    public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
    /**
     * Request code for NoticesContactsActivity. onActivityResult rebuilds gradeList and
     * selectedReceiverMap from the result that comes back under this code.
     */
    public static final int LOAD_CONSTANTS_REQUEST_CODE = 10000;
    /**
     * Ten frames handed to VoiceRecorder for the recording level effect. The last five slots all
     * repeat the same drawable.
     */
    private static final int[] recorderEffectPicResources = new int[]{
            R.drawable.bmp_recorder_active0, R.drawable.bmp_recorder_active1,
            R.drawable.bmp_recorder_active2, R.drawable.bmp_recorder_active3,
            R.drawable.bmp_recorder_active4, R.drawable.bmp_recorder_active5,
            R.drawable.bmp_recorder_active5, R.drawable.bmp_recorder_active5,
            R.drawable.bmp_recorder_active5, R.drawable.bmp_recorder_active5};


    /**
     * Created during construction on the main thread, so its messages and posted Runnables run
     * there. The background tasks use it for every view change they need.
     */
    private MyHandler tweetPubHandler = new MyHandler(this);
    private AppContext appContext;
    private SettingManager setting;

    private HeaderView headerView;
    private RotateImageView rivPlain;
    private TextView tvSend;
    private InputMethodManager imm;
    private BottomPopuWindow window;
    private ViewType viewType;
    /**
     * Receiver tags returned by the contacts screen. They are sent back to that screen as
     * "hasSelectedItems" on the next visit so earlier choices show as selected.
     */
    private ArrayList<Tag> cacheTagList;

    @ViewInject(id=R.id.view_tweet_publish_title)
    private LinearLayout llTitle;
    @ViewInject(id=R.id.view_tweet_publish_title_input)
    private EditText etTitle;
    @ViewInject(id=R.id.view_tweet_publish_content)
    private LinearLayout llContent;
    @ViewInject(id=R.id.view_tweet_publish_content_input)
    private EditText etContent;
    @ViewInject(id=R.id.view_tweet_publish_pictures)
    private GridView gvPictures;
    //receiver
    @ViewInject(id=R.id.view_tweet_publish_receiver)
    private LinearLayout llReceiver;
    @ViewInject(id=R.id.view_tweet_publish_receiver_add)
    private View rivReceiverAdd;
    @ViewInject(id=R.id.view_tweet_publish_receiver_input)
    private AutoCompleteTextView actvReceiver;
    //subject
    @ViewInject(id=R.id.view_tweet_publish_subject)
    private LinearLayout llSubject;
    @ViewInject(id=R.id.view_tweet_publish_subject_add)
    private RotateImageView rivSubjectAdd;
    @ViewInject(id=R.id.view_tweet_publish_subject_input)
    private EditText etSubject;

    //Course
    @ViewInject(id=R.id.view_tweet_publish_course)
    private LinearLayout llCourse;
    @ViewInject(id=R.id.view_tweet_publish_course_add)
    private RotateImageView rivCourseAdd;
    @ViewInject(id=R.id.view_tweet_publish_course_input)
    private EditText etCourse;

    //Classroom
    @ViewInject(id=R.id.view_tweet_publish_classroom)
    private LinearLayout llClassroom;
    @ViewInject(id=R.id.view_tweet_publish_classroom_add)
    private RotateImageView rivClassroomAdd;
    @ViewInject(id=R.id.view_tweet_publish_classroom_input)
    private EditText etClassroom;
    
    //Voice view
    @ViewInject(id=R.id.view_tweet_publish_voice)
    private RelativeLayout rlVoice;
    @ViewInject(id=R.id.view_tweet_publish_voice_icon)
    private ImageView ivVoiceIcon;
    @ViewInject(id=R.id.view_tweet_publish_voice_length)
    private TextView tvVoiceLength;
    @ViewInject(id=R.id.view_tweet_publish_voice_delete)
    private RotateImageView rivVoiceDelete;

    /**
     * Adapter over gradeList. It is shared by the non-admin receiver dialog and by the delete-key
     * handler of the receiver box, which unticks every item in it.
     */
    private ListDialogAdapter adtReceiver;
    private List<TagItem> subjectList;
    private List<TagItem> gradeList;
    private List<TagItem> courseList;
    
    private List<TagItem> classroomList;
    /**
     * Chosen receivers keyed by tag id. Insertion order is kept, which decides both the order of
     * ids the publish tasks send and which single entry flushReceiverEditBox shows for admins.
     */
    private LinkedHashMap<String, TagItem> selectedReceiverMap = new LinkedHashMap<String, TagItem>();
    private FoxListViewDialog dialogReceiver;

    /**
     * voiceId is the UUID of the current recording. It names the clip file and forms the FoxAudio
     * id.
     */
    private String receipt = HAS_NO_RECEIPT,voiceId;
    /**
     * Output path of the last camera capture, read back by onActivityResult when the camera
     * returns.
     */
    private String path;
    @ViewInject(id=R.id.receiver_ll)
    private View receiverView;
    @ViewInject(id=R.id.view_tweet_publish_admin)
    private LinearLayout adminLayout;
    @ViewInject(id=R.id.tv_publish_admin)
    private TextView tvPublishAdmin;
    @ViewInject(id=R.id.view_tweet_publish_admin_input)
    private EditText adminEditText;
    @ViewInject(id=R.id.cb_checked)
    private CheckBox cbChecked;
    /**
     * File the current recording writes to. initVoiceRecorder sets it, and cancel, error and
     * delete paths remove the file it names.
     */
    private String attachmentPath;
    /**
     * For Homework
     */
    private ListDialogAdapter adtSubject;
    private ListDialogAdapter adtCourse;
    private ListDialogAdapter adtClassroom;
    private FoxListViewDialog dialogSubject;
    private FoxListViewDialog dialogCourse;
    /**
     * lastSelectedSubject is compared by reference to spot a new subject pick. currentCourseIndex
     * is the position of the chosen course in courseList, or -1 for none, and loadCoursesTask
     * ticks that position again after a reload.
     */
    protected TagItem lastSelectedSubject;
    private int currentCourseIndex = -1;
    private FoxListViewDialog dialogClassroom;
    private TagItem currentSubject;

    /**
     * Remaining-character counter, shown only for notifications; tapping it offers to clear the
     * content.
     */
    @ViewInject(id=R.id.view_note_publish_words_left)
    private Button btnWords;


    //voice
    private MediaPlayer mediaPlayer;
    private AnimationDrawable animVoiceIcon;

    /**
     * The clip that will be sent with the post. hasVoice is true exactly when this is non-null, so
     * clearing it drops the clip from both publishing and the back checks.
     */
    private FoxAudio voice = null;
    /**
     * Classrooms picked in the homework dialog, keyed by id. publishHomeworkTask and createTweet
     * read them in insertion order.
     */
    private LinkedHashMap<String, TagItem> selectedClassrooms = new LinkedHashMap<>();
    /**
     * Single picks for homework. The course picker refuses to open while selectedSubject is null,
     * and the classroom picker while selectedCourse is null.
     */
    private TagItem selectedSubject;
    private TagItem selectedCourse;
    /**
     * Admins get the grade and class fragment picker and a sender-name box. Other users pick
     * receivers in the contacts activity.
     */
    private boolean isAdmin = false;
    
    @ViewInject(id=R.id.view_tweet_publish_scrollview)
    private ScrollView scrollContent;
    @ViewInject(id=R.id.tv_choose_count)
    private TextView tvReceiverCount;

    @Inject
    private CacheUtils cacheUtilsForTweet;
    /**
     * mediaRecorder and voiceRecorder serve the hold-to-record path (the onVoiceRecording
     * callbacks). mRecorder, declared further down, serves the tap-to-record buttons.
     */
    private MediaRecorder mediaRecorder;
    private VoiceRecorder voiceRecorder;
    /**
     * Both image fields bind the same view id, so the two recorders draw their level effect into
     * the same image.
     */
    @ViewInject(id=R.id.recorder_bmp)
    private ImageView ivRecordEffect;
    @ViewInject(id=R.id.recorder_bmp)
    private ImageView ivRecorderBmp;
    /**
     * Duration reported by whichever recorder finished last. A clip must reach at least 1 to be
     * kept, and the value is shown through DateUtils.formatTimeLong.
     */
    private int mediaLength;
    @ViewInject(id=R.id.recorder_box)
    private LinearLayout llRecorderBox;
    @ViewInject(id=R.id.view_note_publish_voice)
    private View vAddRecord;
    @ViewInject(id=R.id.view_note_publish_voice_record)
    private RecordView vVoice;
    @ViewInject(id=R.id.view_note_publish_voice_tag)
    private TextView tvVoiceTag;
    @ViewInject(id=R.id.view_note_publish_voice_arrow)
    private ImageView ivVoiceArrow;
    /**
     * Binds the same recorder_box view as llRecorderBox, so hiding either hides the level effect
     * for both record paths.
     */
    @ViewInject(id=R.id.recorder_box)
    private View vRecordEffectWidgets;
    @ViewInject(id=R.id.view_note_publish_record_button_box)
    private View vRecordWidgets;
    @ViewInject(id=R.id.remove_recording)
    private Button removeRecording;
    @ViewInject(id=R.id.confim_to_end_recording)
    private Button endRecording;
    @ViewInject(id=R.id.view_note_publish_press_to_talk)
    private TextView rivPressToTalk;
    /**
     * State of the tap-to-record button: NONE before a clip, START while recording and PAUSE while
     * paused.
     */
    private NotePubView.RecordOperStatus ros = NotePubView.RecordOperStatus.NONE;
    @ViewInject(id=R.anim.circle)
    private Animation animCircle;
    @ViewInject(id=R.id.loading_box)
    private View vLoading;
    @ViewInject(id=R.id.loading)
    private ImageView ivLoading;

    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A position equal to the count of Bimp.bmp entries, one past the last picture, opens
            // the capture or album popup, which is built once and reused. Any lower position opens
            // the picture viewer at that index. For example, with 3 pictures, position 3 opens the
            // popup and position 1 shows the second picture.
            if(position == Bimp.bmp.size()){
                if(window == null){
                    window = new BottomPopuWindow(TweetPubView.this, gvPictures);
                    List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
                    window.setInitAdapter(ops);
                    window.setListViewItemListener(popItemClickListener);
                }
                window.show();
                // Hides the keyboard so it does not cover the popup.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }else{
                UIhelper.lookPictureAtIndex(TweetPubView.this, position);
            }
        }
    };

    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Index 0 launches the camera and index 1 the album. Any other index only closes the
            // popup, which is dismissed after every choice.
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
     * Keeps the returned file path so onActivityResult can add the captured picture.
     */
    private void startActionCamera() {
        path = UIhelper.startActionCamera(this,"start_from_tweet");
    }

    private void startTakePicture() {
        UIhelper.startTakePicture(this,"start_from_tweet");
    }

    private GridAdapter adtPicture;

    /**
     * Wires the screen for the chosen type. It reads admin status and type from the intent, then
     * sets up the header and send button, the exit warning, the picture grid, the per-type views
     * (through initView) and the tap-to-record controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_tweet_publish);
        
        appContext = (AppContext) getApplication();
        setting = appContext.getSettingManager();
        // Admin mode is on when the intent asks for a school notice or when the host account is an
        // admin.
        isAdmin = getIntent().getBooleanExtra("hasSchoolNotice", false) || appContext.getHost().isAdmin();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle bundle = getIntent().getExtras();
        // The extras must carry "key_tweet_type"; every branch below and in initView keys off it.
        viewType = (ViewType) bundle.get("key_tweet_type");
        
        RelativeLayout rtl_reply = (RelativeLayout) findViewById(R.id.rtl_reply);
        // Admins do not see the reply/receipt row, and their sender box gets a different label.
        if(isAdmin ){
        	rtl_reply.setVisibility(View.GONE);
        	tvPublishAdmin.setText(R.string.view_tweet_publisher);
        }else{
        	rtl_reply.setVisibility(View.VISIBLE);
        	tvPublishAdmin.setText(R.string.view_tweet_publish_admin);
        }
        
        headerView = new HeaderView(this, viewType);
        headerView.onCreate(savedInstanceState);
        rivPlain = headerView.getRivPlain();
        rivPlain.setVisibility(View.GONE);
        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        if(ViewType.TWEET_PUB_NOTIFACATION == viewType){
            tvSend.setText(R.string.publish_operate_text);
            // For notifications the counter starts at the full content limit. The text watcher set
            // up in initView lowers it as the user types.
            btnWords.setText(getString(R.string.view_note_publish_words_left, setting.getNoticeContentLimit()));
            btnWords.setVisibility(View.VISIBLE);
        } else {
            tvSend.setText(R.string.headerview_right_tv_send);
            btnWords.setVisibility(View.GONE);
        }
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure. A title is always needed, a
                // notification also needs text, and other types need text, a voice clip or a
                // picture. Failures go through sendErrorMessage, so MyHandler shows them on the
                // main thread.
                if(!StringUtils.isValidInput(etTitle.getText().toString())) {
                    sendErrorMessage(getString(R.string.ex_tweet_title_not_found));
                } else if(ViewType.TWEET_PUB_NOTIFACATION == viewType
                            && !StringUtils.isValidInput(etContent.getText().toString())) {
                    sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
                } else if(!StringUtils.isValidInput(etContent.getText().toString())
                            && !hasVoice() && !hasPicture()) {
                    sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
                } else {
                    if(viewType == ViewType.TWEET_PUB_HOMEWORK) {
                        publishHomework();
                    } else if(viewType == ViewType.TWEET_PUB_NOTE) {
                        publishNote();
                    } else if(viewType == ViewType.TWEET_PUB_NOTIFACATION ) {
                        // A notification with a send time must pass preparePublish before either
                        // publish path runs.
                        if (!preparePublish())
                            return ;
                        if(isAdmin){
                            // The admin sender name comes from adminEditText, which the filter set
                            // just below caps at 8 characters.
                            adminPublishNotification(adminEditText.getText().toString());
                        }else{
                            publishNotification();
                        }
                    }
                }
            }
        });
        
        InputFilter[] filters={new InputFilter.LengthFilter(8)};
        adminEditText.setFilters(filters);
        
        initTitle();
        
        // Shown when leaving with unsaved input. Confirming frees the Bimp picture lists, deletes
        // the recorded file if a clip exists, and closes the screen; cancelling only hides the
        // dialog.
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bimp.destory();
                if(hasVoice()) {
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
        
        // swallow clicks while the loading overlay is shown
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });

        // Grid of picked pictures. Its click listener decides between adding a picture and viewing
        // one.
        adtPicture = new GridAdapter(this,1);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);
        
        initView();
        cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    receipt = "1";
                } else {
                    receipt = "0";
                }
            }
        });
        // Opening the record panel drops any earlier tap recorder, so the next start creates a new
        // file instead of continuing the old one.
        vAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRecorder != null) {
                    mRecorder.resertMediaRecord();
                    mRecorder = null;
                }
                vRecordWidgets.setVisibility(View.VISIBLE);
                removeRecording.setVisibility(View.GONE);
                endRecording.setVisibility(View.GONE);
            }
        });
        // Finishing keeps the clip only if recordComplete finds it long enough, then returns the
        // button to its start state.
        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordComplete();
                resertRecordView();
            }
        });
        // Discarding resets the button first, then stops the recorder and deletes its file.
        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resertRecordView();
                cancelRecording();
            }
        });
        // Each tap advances ros: NONE starts a new recording, START pauses it and PAUSE resumes
        // it. The visible buttons follow the state, so discard is offered while recording and
        // finish only while paused.
        rivPressToTalk.setOnClickListener(new View.OnClickListener() {
            Drawable voiceImage = null;
            @Override
            public void onClick(View v) {
                switch(ros) {
                    case NONE:{
                        vRecordWidgets.setEnabled(false);
                        ros = NotePubView.RecordOperStatus.START;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null,voiceImage,null,null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        vRecordEffectWidgets.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);
                        // startRecording builds the recorder on first use, which lets this branch
                        // and the PAUSE branch share it.
                        startRecording();
                    }break;
                    case START:{
                        ros = NotePubView.RecordOperStatus.PAUSE;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null,voiceImage,null,null);
                        rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
                        removeRecording.setVisibility(View.GONE);
                        endRecording.setVisibility(View.VISIBLE);
                        vRecordEffectWidgets.setVisibility(View.GONE);
                        pauseRecording();
                    }
                    break;
                    case PAUSE: {
                        ros = NotePubView.RecordOperStatus.START;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null,voiceImage,null,null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        vRecordEffectWidgets.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);
                        startRecording();
                    }
                    break;
                }
                
            }
        });
        // Tapping the panel's background closes it.
        vRecordWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vRecordWidgets.setVisibility(View.GONE);
            }
        });
        // RecordView reports play and delete taps through onRecordStart and onRecordDelete.
        vVoice.setListener(this);
        
        timerSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send-time row is shown only while the timer box is checked.
                if (timerSetting.isChecked())
                    timerLayout.setVisibility(View.VISIBLE);
                else
                    timerLayout.setVisibility(View.GONE);
            }
        });
        timerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens only while the timer is on.
                if (timerSetting.isChecked())
                    showDatePicker();
            }
        });
    }

    /**
     * Send-time controls. The checkbox decides whether a time is checked by preparePublish and
     * sent by the publish tasks.
     */
    @ViewInject(id = R.id.view_settings_timer)
    private CheckBox timerSetting;
    @ViewInject(id = R.id.send_timer)
    private View timerLayout;
    @ViewInject(id = R.id.timer_text)
    private TextView timerText;

    /**
     * Returns false and queues an error when the timer is on and no time is set, or when the set
     * time parses to a moment already past. With the timer off, or with text that DateUtils does
     * not turn into a date, it returns true.
     */
    private boolean preparePublish() {
        if (timerSetting.isChecked()) {
            if (TextUtils.isEmpty(timerText.getText())) {
                sendErrorMessage(getString(R.string.set_pub_notice_time));
                return false;
            }
            final Date sendDate = DateUtils.generateDateFrom(timerText.getText().toString());
            if (sendDate != null && sendDate.getTime() < System.currentTimeMillis()) {
                sendErrorMessage(getString(R.string.invalid_pub_notice_time));
                return false;
            }
        }
        return true;
    }

    /**
     * The picked value is written as text into timerText, which preparePublish and getDateLine
     * parse later.
     */
    private void showDatePicker() {
        final DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
        dateTimeDialog.init();
        dateTimeDialog.setOnDateTimeChanged(new DateTimeDialog.DateTimeChange() {
            @Override
            public void onDateTimeChange(String dateTime) {
                timerText.setText(dateTime);
            }
        });
    }


    /**
     * Does nothing before the first start, since mRecorder is still null then.
     */
    private void pauseRecording() {
        if(mRecorder != null) {
            mRecorder.pause();
        }
    }
    /**
     * The first call creates a recorder and file through initVoiceRecorder, and later calls
     * continue the same recorder. Any failure goes to the message form of onRecorderError, which
     * resets the button and deletes the file.
     */
    private void startRecording() {
        try {
            if(mRecorder == null){
                initVoiceRecorder();
                mRecorder.start();
            } else {
                mRecorder.continueToPlay();
            }
          
        }catch(Exception e) {
            onRecorderError(e.getMessage());
        }
    }

    /**
     * Restores the "add voice" row, stops the recorder, and deletes the file even if stopping
     * failed.
     */
    private void cancelRecording() {
        showAddVoiceTag();
        try {
            mRecorder.stop();
        }catch(IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
        FileUtils.deleteFile(attachmentPath);
    }

    /**
     * Resets the tap-record view. Only when a file path exists does it delete that file and show
     * the error text with a prefix.
     */
    private void onRecorderError(String errorMsg) {
        resertRecordView();
        if(!StringUtils.isEmpty(attachmentPath)) {
            File file = new File(attachmentPath);
            FileUtils.deleteFile(file);
            FoxToast.showException(this,getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops recording and reads the length. A length of at least 1 keeps the clip; anything
     * shorter, or any exception, goes to onRecorderError, which deletes the file.
     */
    private void recordComplete() {
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
            if(mediaLength  >= 1) {
                addVoiceToNote();
            } else {
                onRecorderError(getString(R.string.ex_audio_not_length_enough));
            }
        }catch(IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }

    /**
     * Returns the tap-record button to NONE with its start icon and label, and hides the level
     * effect and the button panel.
     */
    private void resertRecordView() {
        ros = NotePubView.RecordOperStatus.NONE;
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
        rivPressToTalk.setCompoundDrawables(null,voiceImage,null,null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        vRecordEffectWidgets.setVisibility(View.GONE);
        vRecordWidgets.setVisibility(View.GONE);
    }

    /**
     * Shows the "add voice" row again and re-enables its controls; used when a clip is discarded
     * or deleted.
     */
    private void showAddVoiceTag() {
        vVoice.setVisibility(View.GONE);
        vAddRecord.setEnabled(true);
        vRecordWidgets.setEnabled(true);
        tvVoiceTag.setVisibility(View.VISIBLE);
        ivVoiceArrow.setVisibility(View.VISIBLE);
    }

    /**
     * Builds or updates the FoxAudio for a tap-recorded clip. The id is set only when the object
     * is first created, while length, size in KB and local path are refreshed each time. For
     * example, a file of 5000 bytes gives 5000 / 1024 = 4.88, which rounds to 5.
     */
    private void addVoiceToNote() {
        if(voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
        }
        // The display name is the device-info string plus the suffix set above.
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())
                + "." + voice.getSuffix();
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        voice.setDownloadState(2);
        vRecordWidgets.setVisibility(View.GONE);
        showVoice();
    }

    /**
     * Swaps the "add voice" row for the clip view with its duration, and disables adding so only
     * one clip is held at a time.
     */
    private void showVoice() {
        tvVoiceTag.setVisibility(View.GONE);
        ivVoiceArrow.setVisibility(View.GONE);
        vVoice.setVisibility(View.VISIBLE);
        tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
        vAddRecord.setEnabled(false);
    }
    
    /**
     * Same as onTweetPublishedSuccess, but it also broadcasts the homework action after finishing.
     */
    private void onHomeWorkSuccess() {
        FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
        initGradeList();
        finish();
        sendBroadcast(new Intent().setAction("cn.com.belterix.homework.HAS_NEW"));
    }
    
    /**
     * Sets up only the controls for the current type. Notifications get length limits, a word
     * counter and a receiver picker whose form depends on isAdmin; notes only get a back check;
     * homework gets the chained subject, course and classroom pickers. Each branch installs its
     * own back-button check, so the exit warning appears only when that type has unsaved input.
     */
    private void initView() {
        if ( viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            gradeList = new ArrayList<>();
            llReceiver.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.VISIBLE);

            // Limits come from settings and are appended to the hints. The length filters stop
            // input at each limit.
            final int titleLimit = setting.getNoticeTitleLimit();
            InputFilter[] titleFilters = new InputFilter[] { new InputFilter.LengthFilter(titleLimit) };
            etTitle.setHint(etTitle.getHint() + getString(R.string.format_text_limit, titleLimit));
            etTitle.setFilters(titleFilters);

            final int contentLimit = setting.getNoticeContentLimit();
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(contentLimit) };
            etContent.setHint(etContent.getHint() + getString(R.string.format_text_limit, contentLimit));
            etContent.setFilters(filters);
            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Remaining characters shown on the counter. For example, a limit of 500 with
                    // 120 typed shows 380.
                    btnWords.setText(getString(R.string.view_note_publish_words_left, contentLimit - etContent.getText().toString().length()));
                }

                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable s) {}
            });
            btnWords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the counter asks before clearing, and only when there is text to
                    // clear.
                    if(!StringUtils.isEmpty(etContent.getText().toString())) {
                        showClearWordsDialog();
                    }
                }
            });
        
            adtReceiver = new ListDialogAdapter(gradeList, true, this);
            View.OnClickListener addListener;
            // Admins load the grade list and pick grades and classes in a fragment, which calls
            // onFinishSelected when done.
            if(isAdmin){
            	adminLayout.setVisibility(View.VISIBLE);
            	addListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	adminLoadNotificationReceivers();
                    	sNoticeFragment = new SNoticeReceiversFragment();
                    	sNoticeFragment.setGradeList(gradeList);
                    	sNoticeFragment.setOnSelectedListener(TweetPubView.this);
                    	UIhelper.addFragmentToStack(TweetPubView.this, sNoticeFragment);
                    }
                };
                rivReceiverAdd.setOnClickListener(addListener);
                receiverView.setOnClickListener(addListener);
            }else{
	        	// Non-admins pick receivers in NoticesContactsActivity. Earlier picks travel with
	        	// the intent, and the result comes back in onActivityResult.
	        	addListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),NoticesContactsActivity.class);
						if (!CollectionUtils.isEmpty(cacheTagList)){
							intent.putExtra("hasSelectedItems", cacheTagList);
						}
						startActivityForResult(intent, LOAD_CONSTANTS_REQUEST_CODE);
					}
	        	};
	        	rivReceiverAdd.setOnClickListener(addListener);
	            receiverView.setOnClickListener(addListener);

	            
	            // List dialog over gradeList, built only for non-admins; its OK and Cancel buttons
	            // decide what reaches selectedReceiverMap.
	            dialogReceiver = new FoxListViewDialog(this, R.string.view_tweet_publish_receiver_select, adtReceiver);
	            dialogReceiver.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // Cancel re-ticks every receiver still in selectedReceiverMap, undoing any
	                    // unticking done in the dialog.
	                    Iterator<String> iterator = selectedReceiverMap.keySet().iterator();
	                    while(iterator.hasNext()) {
	                        String key = iterator.next();
	                        TagItem tagItem = selectedReceiverMap.get(key);
	                        if(!tagItem.isSelected()) {
	                            tagItem.setSelected(true);
	                        }
	                    }
	                }
	            }).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // OK rebuilds the map from whatever is ticked in gradeList, which drops
	                    // earlier picks that were unticked.
	                    selectedReceiverMap.clear();
	                    for(TagItem tagItem : gradeList){
	                        if(tagItem.isSelected()) {
	                            selectedReceiverMap.put(tagItem.getId(), tagItem);
	                        }
	                    }
	                    flushReceiverEditBox("");
	                }
	            }).setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
	                @Override public void onDialogShow() {}
	                @Override public void onDialogHide() { flushView(""); }
	            });
	            // Taps only toggle the item's flag; the map changes only when OK is pressed.
	            dialogReceiver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                @Override
	                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    TagItem tagItem = gradeList.get(position);
	                    if(tagItem.isSelected()) {
	                        tagItem.setSelected(false);
	                    } else {
	                        tagItem.setSelected(true);
	                    }
	                    dialogReceiver.flush();
	                }
	            });
	            
	            // The delete key in the receiver box clears all receivers at once.
	            bindingEditboxDeleteEvent(actvReceiver, adtReceiver);
			}
        
            headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
                public boolean onClick(View view) {
                    // Returning true consumes the back tap and shows the exit warning; returning
                    // false lets the header handle the tap.
                    if (view.getId() == R.id.widget_header_back
                            && ((selectedReceiverMap != null && selectedReceiverMap.size() > 0)
                            || !StringUtils.isEmpty(etTitle.getText().toString())
                            || !StringUtils.isEmpty(etContent.getText().toString())
                            || !StringUtils.isEmpty(etSubject.getText().toString())
                            || !StringUtils.isEmpty(etClassroom.getText().toString())
                            || !StringUtils.isEmpty(etCourse.getText().toString()) || hasPicture() || hasVoice())) {
                        dialogDeleteWarning.show();
                        return true;
                    }
                    return false;
                }
            });
            // Any touch on the scroll area hides the keyboard. Returning false keeps normal
            // scrolling.
            scrollContent.setOnTouchListener(new View.OnTouchListener() {
                // Setting on Touch Listener for handling the touch inside ScrollView
                @Override public boolean onTouch(View v, MotionEvent event) {
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });
        } else if(viewType == ViewType.TWEET_PUB_NOTE) {
            headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
                public boolean onClick(View view) {
                    if (view.getId() == R.id.widget_header_back
                            && (!StringUtils.isEmpty(etContent.getText().toString()) || hasPicture() || hasVoice())) {
                        dialogDeleteWarning.show();
                        return true;
                    }
                    return false;
                }
            });
        }else if( viewType == ViewType.TWEET_PUB_HOMEWORK) {
            // The three pickers form a chain: courses load for the chosen subject and classrooms
            // for the chosen course, so a level cannot open before the one above it has a choice.
            llSubject.setVisibility(View.VISIBLE);
            llCourse.setVisibility(View.VISIBLE);
            llClassroom.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.VISIBLE);
            
            subjectList = new ArrayList<>();
            adtSubject = new ListDialogAdapter(subjectList, false, this, false);
            dialogSubject = new FoxListViewDialog(this, R.string.view_tweet_publish_subject_select, adtSubject);
            rivSubjectAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loading runs in the background. The dialog is shown at once and refreshed
                    // when VIEW_STATE_LOAD_SUBJECTS_SUCCESS arrives.
                    loadSubjects();
                    dialogSubject.show();
                }
            });
            dialogSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TagItem subject = subjectList.get(position);
                    currentSubject = subject;
                    // Picking a subject with a different id drops the loaded courses and
                    // classrooms and their choices, since they belong to the old subject.
                    if(selectedSubject != null && !currentSubject.getId().equals(selectedSubject.getId())) {
                        if(!CollectionUtils.isEmpty(courseList)) {
                            courseList.clear();
                            selectedCourse = null;
                            dialogCourse.flush();
                        }
                        if(!CollectionUtils.isEmpty(classroomList)) {
                            classroomList.clear();
                            selectedClassrooms.clear();
                            dialogClassroom.flush();
                        }
                    }
                        
                    selectedSubject = currentSubject;

                    // Reference check. Tapping the same object again keeps the course, while any
                    // other subject clears the course choice and index before the boxes are
                    // redrawn.
                    if(selectedSubject != lastSelectedSubject) {
                        selectedCourse = null;
                        currentCourseIndex = -1;
                        flushView("");
                        lastSelectedSubject = selectedSubject;
                    }
                            dialogSubject.dismiss();
                }
            });
            // Deleting in the subject box also clears course and classrooms; see
            // bindingEditboxDeleteEvent.
            bindingEditboxDeleteEvent(etSubject, adtSubject);
            
            courseList = new ArrayList<>();
            adtCourse = new ListDialogAdapter(courseList, false, this, false);
            dialogCourse = new FoxListViewDialog(this, R.string.view_tweet_publish_course_select, adtCourse);
            rivCourseAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectedSubject == null) {
                        sendErrorMessage(getString(R.string.ex_tweet_subject_not_found));
                    } else {
                        // The dialog is flushed and shows its loading view before the load starts.
                        // loadCoursesTask reuses courseList if it already has entries.
                        dialogCourse.flush();
                        loadCourses();
                        dialogCourse.show();
                    }
                }
            });
            dialogCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // A different course clears the loaded classrooms and their choices. The
                    // tapped course then becomes selected and the boxes are redrawn.
                    currentCourseIndex = position;
                    if(selectedCourse != null && !courseList.get(currentCourseIndex).getId().equals(selectedCourse.getId())) {
                        if(!CollectionUtils.isEmpty(classroomList)) {
                            classroomList.clear();
                            selectedClassrooms.clear();
                            dialogClassroom.flush();
                        }
                    }
                    if(currentCourseIndex != -1) {
                        selectedCourse = courseList.get(currentCourseIndex);
                    }
                    flushView("");
                    dialogCourse.dismiss();
                }
            });
            bindingEditboxDeleteEvent(etCourse, adtCourse);

            // Homework counts the title, a chosen subject or course, content, pictures and voice
            // as unsaved input.
            headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
                public boolean onClick(View view) {
                    if (view.getId() == R.id.widget_header_back && (!StringUtils.isEmpty(etTitle.getText().toString())
                            || selectedSubject != null || selectedCourse != null || !StringUtils.isEmpty(etContent.getText().toString())
                            || hasPicture() || hasVoice())) {
                        dialogDeleteWarning.show();
                        return true;
                    }
                    return false;
                }
            });
            
            // The classroom picker is multi-select like the receiver dialog. Taps toggle flags, OK
            // rebuilds selectedClassrooms from the ticked items, and Cancel re-ticks those already
            // chosen.
            classroomList = new ArrayList<>();
            adtClassroom = new ListDialogAdapter(classroomList, true, this);
            dialogClassroom = new FoxListViewDialog(this, R.string.view_tweet_publish_classroom_select, adtClassroom);
            bindingEditboxDeleteEvent(etClassroom, adtClassroom);
            rivClassroomAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Classrooms need a chosen course, because loadClassroomsTask uses its id.
                    if (selectedCourse == null) {
                        sendErrorMessage(getString(R.string.ex_tweet_course_not_found));
                    } else {
                        loadClassrooms();
                        dialogClassroom.show();
                    }
                }
            });
            dialogClassroom.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedClassrooms.clear();
                    for (TagItem tagItem : classroomList){
                        if(tagItem.isSelected()) {
                            selectedClassrooms.put(tagItem.getId(), tagItem);
                        }
                    }
                    flushClassroomsEditBox();
                }
            }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    Iterator<String> iterator = selectedClassrooms.keySet().iterator();
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        TagItem tagItem = selectedClassrooms.get(key);
                        if(!tagItem.isSelected()) {
                            tagItem.setSelected(true);
                        }
                    }
                }
            }).setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
                @Override public void onDialogShow() {}
                // Any close of the dialog redraws all three homework boxes.
                @Override public void onDialogHide() {
                    flushView("");
                }
            });

            dialogClassroom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    TagItem tagItem = classroomList.get(position);
                    if(tagItem.isSelected()) {
                        tagItem.setSelected(false);
                    } else {
                        tagItem.setSelected(true);
                    }
                    dialogClassroom.flush();
                }
            });
        }
    }
    /**
     * Runs on the application executor. The fragment learns that loading ended through MyHandler.
     */
    private void adminLoadNotificationReceivers() {
        appContext.getExecutor().execute(adminLoadNotificaTask);
    }

    /**
     * Loads admin grades only when the app-wide grade list is empty, so a list already loaded is
     * reused. Each item's title is set from its name and the item is enabled, and a disabled
     * certified-teachers entry goes first. An HttpException ends the task with a warning. An empty
     * result sends a warning plus an empty-data message so the fragment stops loading.
     */
    private Runnable adminLoadNotificaTask = new Runnable() {
        @Override
        public void run() {
            if (CollectionUtils.isEmpty(appContext.getGradeList())) {
                List<TagItem> tagItems = new ArrayList<>();
                try {
                    tagItems = tagService.adiminLoadNotifacationTags(appContext.getHost().getId(), TweetPubView.this, 1);
                } catch (HttpException e) {
                    sendWarningMessage(e.getMessage());
                    e.printStackTrace();
                    return;
                }
                if (CollectionUtils.isEmpty(tagItems)) {
                    sendWarningMessage(getString(R.string.ex_tweet_receivers_not_found));
                    sendAdminEmptyDataHandler();
                    return;
                }

                for (TagItem item : tagItems) {
                    item.setTitle(item.getName());
                    item.setEnabled(true);
                }
                TagItem certifiedTag = new TagItem(CERTIFIED_TEACHER, getString(R.string.all_certified_teachers));
                certifiedTag.setEnabled(false);
                tagItems.add(0, certifiedTag);
                // Stored in the app-wide list, which onDestroy clears.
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
     * Carries the dialog to close in msg.obj. MyHandler dismisses it, or for admin notifications
     * tells the fragment that loading ended.
     */
    private void sendEmptyDataHandler(FoxListViewDialog dialog){

        Message msg = new Message();
        msg.obj = dialog;
        msg.what = VIEW_STATE_LOAD_DATA_EMPTY;
        tweetPubHandler.sendMessage(msg);
    }
    /**
     * Admin variant with no dialog attached; MyHandler routes it to the fragment.
     */
    private void sendAdminEmptyDataHandler(){

        tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_DATA_EMPTY);
    }
    private void loadSubjects() {
        appContext.getExecutor().execute(loadSubjectsTask);
    }
    
    /**
     * Shows the dialog's loading view before the background load starts.
     */
    private void loadCourses() {
        dialogCourse.showLoadingView();
        appContext.getExecutor().execute(loadCoursesTask);
    }
    
    private void loadClassrooms() {
        appContext.getExecutor().execute(loadClassroomsTask);
    }
    
    private void flushClassroomDialog() {
        // onDestroy drops the dialog; a load that ends after it has nothing to show.
        if (dialogClassroom != null)
            dialogClassroom.flush();
    }

    /**
     * Clears every tick in the classroom list and refreshes the dialog, doing nothing on an empty
     * list. initCourseDialog and initSubjectDialog do the same for their lists.
     */
    private void initClassroomDialog() {
        if(!CollectionUtils.isEmpty(classroomList)) {
            for(TagItem item : classroomList){
                item.setSelected(false);
            }
            dialogClassroom.flush();
        } else {
            return;
        }
    }

    private void initCourseDialog() {
        if(!CollectionUtils.isEmpty(courseList)) {
            for(TagItem item : courseList){
                item.setSelected(false);
            }
            dialogCourse.flush();
        } else {
            return;
        }
    }
    
    private void initSubjectDialog() {
        if(!CollectionUtils.isEmpty(subjectList)) {
            for(TagItem item : subjectList){
                item.setSelected(false);
            }
            dialogSubject.flush();
        } else {
            return;
        }
    }
    
    /**
     * On a key-down of Delete, the box empties entirely instead of losing one character, and every
     * item in its adapter is unticked. Dependent choices are cleared too: the subject box clears
     * subject, course and classrooms; the course box clears course and classrooms; the classroom
     * box clears classrooms; the receiver box clears the receiver map. Returning false lets the
     * key event continue to the view.
     */
    private void bindingEditboxDeleteEvent(final EditText editText, final ListDialogAdapter listDialogAdapter) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode){
                        case KeyEvent.KEYCODE_DEL:
                            editText.setText("");
                            
                            for(TagItem tagItem : listDialogAdapter.getTagItems()) {
                                if(tagItem.isSelected()) {
                                    tagItem.setSelected(false);
                                }
                            }
                            // Matches by view identity, because the same listener is installed on
                            // every box.
                            if(v.equals(actvReceiver)) {
                                selectedReceiverMap.clear();
                            }
                            if(v.equals(etSubject)) {
                                etCourse.setText("");
                                etClassroom.setText("");
                                selectedSubject = null;
                                selectedCourse = null;
                                selectedClassrooms.clear();
                                initSubjectDialog();
                                initCourseDialog();
                                initClassroomDialog();
                            }
                            if(v.equals(etCourse)) {
                                etClassroom.setText("");
                                selectedCourse = null;
                                selectedClassrooms.clear();
                                initCourseDialog();
                                initClassroomDialog();
                            }
                            if(v.equals(etClassroom)) {
                                selectedClassrooms.clear();
                                initClassroomDialog();
                            }
                            break;
                    }
                }
                return false;
            }
        });
        
    }
    

    /**
     * Redraws the boxes for the current type; notes have none to redraw.
     */
    private void flushView(String receiverStr) {
        if(viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            flushReceiverEditBox(receiverStr);
        } else if(viewType == ViewType.TWEET_PUB_NOTE) {
            
        } else if(viewType == ViewType.TWEET_PUB_HOMEWORK) {
            flushSubjectEditBox();
            flushCourseEditBox();
            flushClassroomsEditBox();
        }
        
    }

    /**
     * Non-admin notifications show only the receiver count with a suffix and hide the text box.
     * Otherwise the label shows only the first entry in insertion order: the grade name if any,
     * then the title, then receiverStr. For example, class "Class 2" in grade "Grade 1" with an
     * empty receiverStr shows "Grade 1Class 2".
     */
    private void flushReceiverEditBox(String receiverStr) {
    	System.out.println("-----------------------" + selectedReceiverMap.size());
        if(!isAdmin && viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            tvReceiverCount.setText(selectedReceiverMap.size()+"人");
            actvReceiver.setVisibility(View.GONE);
        }else if(selectedReceiverMap != null) {
            Iterator<String> iterator = selectedReceiverMap.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                TagItem tagItem = selectedReceiverMap.get(key);
                String name = "";
                if(tagItem.getGradeName() == null) {
                    name = tagItem.getTitle() + receiverStr;
                } else {
                    name = tagItem.getGradeName() + tagItem.getTitle() + receiverStr;
                }
                tvReceiverCount.setText(name);
                break;
            }
        }
    }
    /**
     * Clears the box and, when a subject is chosen, inserts it as a tag image.
     */
    private void flushSubjectEditBox() {
        etSubject.setText("");
        if(selectedSubject != null) {
            attachTagToEditbox(selectedSubject.getId(), selectedSubject.getTitle(), etSubject);
        }
    }

    private void flushCourseEditBox() {
        etCourse.setText("");
        if(selectedCourse != null) {
            attachTagToEditbox(selectedCourse.getId(), selectedCourse.getTitle(), etCourse);
        }
    }

    /**
     * Rebuilds the box with one tag image per chosen classroom, in insertion order.
     */
    private void flushClassroomsEditBox() {
        etClassroom.setText("");
        if(selectedClassrooms != null) {
            Iterator<String> iterator = selectedClassrooms.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                TagItem tagItem = selectedClassrooms.get(key);
                attachTagToEditbox(tagItem.getId(), tagItem.getTitle(), etClassroom);
            }
        } else {
            return;
        }
    }

    /**
     * Renders the text as a bubble: it inflates the tag layout, draws it to a bitmap, covers the
     * whole text with an ImageSpan, and inserts the result at the cursor. The id is stored as the
     * tag view's tag.
     */
    private void attachTagToEditbox(String id, String text, EditText editText) {
        SpannableString ss = new SpannableString(text);
        tvTag = (TextView) getLayoutInflater().inflate(R.layout.item_ellipse_tag, null);
        tvTag.setText(text);
        tvTag.setTag(id);
        Bitmap bmpTag = BitmapUtils.convertViewToBitmap(tvTag);

        Drawable d = BitmapUtils.bitmapToDrawable(bmpTag);
        d.setBounds(0, 0, bmpTag.getWidth(), bmpTag.getHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers all of the text, so the box shows the image while the characters stay in
        // its content.
        ss.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.getText().insert(editText.getSelectionStart(), ss);
    }
    private TextView tvTag;
    private FleafMediaRecorder mRecorder;
    /**
     * Each call starts a fresh clip: a new UUID, a file path built from the audio folder, the UUID
     * and ".amr", and new recorders pointed at that file. A failure to build the MediaRecorder is
     * only printed.
     */
    private void initVoiceRecorder() {
        voiceId = StringUtils.getUUID();
        attachmentPath = StringUtils.concat(new String[]{Constants.buildAudioPath(), voiceId, ".amr"});
        mRecorder = new FleafMediaRecorder(ivRecordEffect, attachmentPath);
        try{
            mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp, recorderEffectPicResources);
    }

    /**
     * Hold-to-record version of addVoiceToNote. It builds or updates the FoxAudio the same way,
     * but shows the rlVoice row instead of the RecordView.
     */
    private void addVoiceToTweet() {
        if(voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
        }
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + ".amr";
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        voice.setDownloadState(2);
        rlVoice.setVisibility(View.VISIBLE);
        tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
    }

    /**
     * Plays the clip at attachmentPath. It creates the player with a completion hook that calls
     * stopAudio, or resets an existing one, then starts the voice icon animation and plays.
     * Playback exceptions are only printed.
     */
    private void playAudio() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
        }else {
            mediaPlayer.reset();
        }

        if(mediaPlayer.isPlaying()) {
            stopAudio();
        } else {
            try{
                if(animVoiceIcon == null){
                    animVoiceIcon = (AnimationDrawable) ivVoiceIcon.getBackground();
                }
                animVoiceIcon.start();
                PhoneUtils.playAudio(mediaPlayer,attachmentPath);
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
     * Stops playback and returns the icon animation to its first frame.
     */
    private void stopAudio() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if(animVoiceIcon!=null){
            animVoiceIcon.stop();
            animVoiceIcon.selectDrawable(0);
        }
    }

    @Override
    public void onMessageChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void onMessageInputBoxSelected() {

    }

    /**
     * Hold-to-record start. A clip left from an earlier take is deleted and the player released
     * before a new recorder and file are created. If starting fails, the new file is deleted and
     * the recorder box hidden.
     */
    @Override
    public void onVoiceRecordingStart() {
        if(!StringUtils.isEmpty(attachmentPath)) {
            onRecorderError();
            if(mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        try{
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();
        } catch (IOException | RuntimeException e) {
            onRecorderError();
        }
    }

    /**
     * Hides the recorder box and voice row, and deletes the file at attachmentPath. All
     * hold-to-record failure paths use it.
     */
    private void onRecorderError() {
        llRecorderBox.setVisibility(View.GONE);
        rlVoice.setVisibility(View.GONE);
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
    }

    /**
     * Scrolls to the bottom so newly added pictures are in view.
     */
    private void showPictureGridView() {
        if(gvPictures.getVisibility() != View.VISIBLE){
            gvPictures.setVisibility(View.VISIBLE);
        }

        scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Stops the recorder, then deletes the file whether stopping worked or not.
     */
    @Override
    public void onVoiceRecordingCancle() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
        }catch(IllegalStateException e) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }
        onRecorderError();
    }

    /**
     * Stops and measures the hold-recorded clip. A length of at least 1 keeps it; shorter clips
     * are deleted and reported as an error. The scroll is posted so it runs after the voice row
     * has been laid out.
     */
    @Override
    public void onVoiceRecordingComplete() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
            mediaLength = voiceRecorder.getRecordDuration();
            if(mediaLength  >= 1) {
                addVoiceToTweet();
            } else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        }catch(IllegalStateException e) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }

        scrollContent.post(new Runnable() {
            @Override
            public void run() {
                scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Both attachment entries refuse to start once Bimp.bmp holds 9 pictures.
     */
    @Override
    public void onPictureAttachmentClick() {
        if (Bimp.bmp.size() >= 9) {
            FoxToast.showToast(this,R.string.class_picture_nine_pictures,Toast.LENGTH_SHORT);
        } else{
            UIhelper.startTakePicture(this, "start_from_tweet");
        }
    }

    /**
     * Pictures chosen elsewhere come back through a new intent; the grid is refreshed from Bimp
     * and shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        adtPicture.update();
        showPictureGridView();
    }

    @Override
    public void onCameraAttachmentClick() {
        if (Bimp.bmp.size() >= 9) {
            FoxToast.showToast(this,R.string.class_picture_nine_pictures,Toast.LENGTH_SHORT);
        } else{
            path = UIhelper.startActionCamera(this,"start_from_tweet");
        }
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

    @Override
    public void onSendMessageClick(String words, int messageClassify) {

    }

    /**
     * Only successful results count. Code 1 adds the camera file saved in path. The contacts code
     * replaces gradeList with the returned tags, rebuilds selectedReceiverMap from the ticked
     * ones, and redraws the receiver label.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case 1:
                if (!StringUtils.isEmpty(path)) {
                    addPictureToTweet(path);
                    showPictureGridView();
                }
                break;
            case LOAD_CONSTANTS_REQUEST_CODE:
                if(data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Kept so the next trip to the contacts screen starts with these picks.
                        cacheTagList  = (ArrayList<Tag>) bundle.getSerializable("CacheTagList");
                        gradeList.clear();
                        for (Tag tag : cacheTagList) {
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
    
    /**
     * Adds a path while Bimp.drr has fewer than 9 entries. A tenth is refused with a toast.
     */
    private void addPictureToTweet(String path) {
        if(Bimp.drr.size() < 9) {
            Bimp.drr.add(path);
            adtPicture.update();
        } else{
            FoxToast.showToast(this, R.string.share_picture_count_limit, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Create a independent tweet like notification, note.
     * @return
     */
    private TweetItem createTweet() {
        // Builds the post shared by all three publish tasks from the current inputs. Pictures come
        // from AlbumFileUtils.fillListInDir, and the voice is whatever clip is held.
        TweetItem tweet = new TweetItem();
        tweet.setCreateDate(new java.util.Date());
        // The owner name holds the host name and the title on two lines.
        tweet.setOwenerName(appContext.getHost().getName() + "\n" + etTitle.getText().toString());
        tweet.setTitle(etTitle.getText().toString());
        tweet.setWords(etContent.getText().toString());

        List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
        tweet.setPictures(bitmaps);

        tweet.setVoice(voice);

        // For teachers with chosen classrooms, the titles are joined with commas and the last
        // comma is cut. For example, "A" and "B" give "A,B," and then "A,B".
        if(appContext.getHost().isTeacher() && selectedClassrooms != null && selectedClassrooms.size() > 0) {
            String classesName = "";
            Iterator<String> it = selectedClassrooms.keySet().iterator();
            while(it.hasNext()){
                classesName += selectedClassrooms.get(it.next()).getTitle() + ",";
            }
            classesName = classesName.substring(0, classesName.length() - 1);
            tweet.setClassesName(classesName);
        }

        return tweet;
    }

    /**
     * True when Bimp.bmp has any entries.
     */
    private boolean hasPicture() {
        return Bimp.bmp.size() > 0;
    }

    private boolean hasVoice() {
        return voice != null;
    }

    /**
     * Shows the sending title and the loading overlay, and hides the back button so the user waits
     * for the result.
     */
    private void showPublishView() {
        headerView.setTitle(R.string.view_tweet_publish_sending);
        rivPlain.setVisibility(View.GONE);
        headerView.getRivBack().setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
    }

    /**
     * Undoes showPublishView and restores the title for the type.
     */
    private void hidePictureProcessingView() {
        initTitle();
        vLoading.setVisibility(View.GONE);
        ivLoading.clearAnimation();

        headerView.getRivBack().setVisibility(View.VISIBLE);
        rivPlain.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor. It collects receiver ids in map order, builds the post, and sends it
     * with the receipt flag and, when the timer is on, the scheduled time. An HttpException sends
     * a warning, which restores the screen; success sends VIEW_STATE_TWEET_PUBLISH_SUCCESS with
     * arg1 set to noticeType.
     */
    private Runnable publishNotificationTask = new Runnable() {
        @Override
        public void run() {
            List<String> receiverIds = new ArrayList<>();
            Iterator<String> keyList = selectedReceiverMap.keySet().iterator();
            while(keyList.hasNext()) {
                String key = keyList.next();
                receiverIds.add(selectedReceiverMap.get(key).getId());
            }
            
            TweetItem notification = createTweet();
            try {
                final String notificationId = tweetService.publishNotification(appContext.getHost().getId(), receipt,
                        timerSetting.isChecked() ? getDateLine() : 0, notification, receiverIds, TweetPubView.this);
                notification.setId(notificationId);
            } catch (HttpException e) {
                sendWarningMessage(e.getMessage());
                return;
            }
            Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
            tweetPubHandler.sendMessage(msg);
        }
    };

    /**
     * Converts the chosen time to epoch seconds, or returns 0 to send now. The "immediate" label
     * and any time not after the current moment both give 0. For example, a parsed future time of
     * 1800000000000 ms gives 1800000000.
     */
    private long getDateLine() {
        long dateline = 0;
        final String timeString = timerText.getText().toString();
        if (getString(R.string.immediate).equals(timeString))
            dateline = 0;
        else {
            // Parses the same text that the date picker wrote into timerText.
            final long time = DateUtils.generateDateFrom(timeString).getTime();
            if (time <= System.currentTimeMillis())
                dateline = 0;
            else
                dateline = time / 1000;
        }
        return dateline;
    }

    /**
     * arg1 value for notification success messages. MyHandler calls noticePub only when arg1
     * matches, so note results, sent without arg1, skip it.
     */
    private int noticeType = 1;
    /**
     * A title over 20 characters or an empty receiver map is refused. With receivers chosen, a
     * send to everyone waits for a confirm dialog unless the user has turned that dialog off in
     * preferences.
     */
    private void adminPublishNotification(final String senderName) {
        if(etTitle.getText().toString().length()>20){
            sendErrorMessage(getResources().getString(R.string.ex_class_notice_too_long));
        }else if(selectedReceiverMap!=null && selectedReceiverMap.size()>0){
        	
        	if (isSelectAll && !AppContext.getSharedPreferenceUtils().getBoolean(
            		"key_disable_admin_pub_notice_dialog", false)) {
        		showAdminPubNoticeDialog(senderName);
        	} else {
        		adminPubNotice(senderName);
        	}
        }else {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
        }
    }
    
    // pub the notice if the admin pub school one
    private void adminPubNotice(final String senderName) {
    	// The overlay goes up before the task starts and stays until MyHandler reports the
    	// outcome.
    	showPublishView();
        appContext.getExecutor().execute(new AdminPublishNotification(senderName));
    }
    
    // asks for confirmation before publishing a notice to all receivers
    private void showAdminPubNoticeDialog(final String senderName) {
    	// Only the positive button publishes; the negative button has no listener.
    	AdminPublishNoticeDialog dialog = new AdminPublishNoticeDialog(TweetPubView.this);
    	dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adminPubNotice(senderName);
			}
		});
    	dialog.setOnNegativeButtonClickListener(null);
    	dialog.show();
    }
    
    /**
     * Admin publish task holding the sender name. The certified-teacher entry becomes a flag
     * instead of an id, and the other ids, the roles text from the fragment, the timer value and
     * the name go to the service. Results reach MyHandler as in publishNotificationTask.
     */
    private class AdminPublishNotification implements Runnable {

        String senderName;
        private AdminPublishNotification(String senderName) {
            this.senderName = senderName;
        }

        @Override
        public void run() {
            boolean hasCerfTeacher = false;
            List<String> receiverIds = new ArrayList<>();
            Iterator<String> keyList = selectedReceiverMap.keySet().iterator();
            while(keyList.hasNext()) {
                String key = keyList.next();
                TagItem tagItem = selectedReceiverMap.get(key);
                // The pseudo id is left out of the list and sent only through the flag.
                if (CERTIFIED_TEACHER.equals(tagItem.getId())) {
                    hasCerfTeacher = true;
                } else {
                    receiverIds.add(tagItem.getId());
                }
            }

            TweetItem notification = createTweet();
            try {
                final String notificationId = tweetService.adminPublishNotification(appContext.getHost().getId(), hasCerfTeacher,
                        timerSetting.isChecked() ? getDateLine() : 0, notification, receiverIds, senderName, roles.toString(), TweetPubView.this);
                notification.setId(notificationId);
            } catch (HttpException e) {
                sendWarningMessage(e.getMessage());
                return;
            }
            Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
            tweetPubHandler.sendMessage(msg);
        }

    }
    
    /**
     * Non-admin form of the checks in adminPublishNotification. It publishes at once, with no
     * confirm dialog.
     */
    private void publishNotification() {
        if(etTitle.getText().toString().length()>20){
            sendErrorMessage(getResources().getString(R.string.ex_class_notice_too_long));
        }else if(selectedReceiverMap!=null && selectedReceiverMap.size()>0){
            showPublishView();
            appContext.getExecutor().execute(publishNotificationTask);
        }else {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
        }
    }
    
    /**
     * Requires pictures first and then a voice clip, reporting the first one missing, before
     * starting publishNoteTask.
     */
    private void publishNote() {
       if(!hasPicture()) {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_picture_not_found));
        }else if(!hasVoice()) {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_voice_not_found));
        } else if(hasVoice() && !hasPicture()) {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_voice_alone_not_allowed));
        } else{
           showPublishView();
           appContext.getExecutor().execute(publishNoteTask);
       }
    }

    /**
     * On success the note is copied into a new TweetItem and placed at the head of the app's list.
     * A TweetException is shown as an error and an HttpException as a warning.
     */
    private Runnable publishNoteTask = new Runnable() {
        @Override
        public void run() {
            TweetItem note = createTweet();
            try {
                final String noteId = tweetService.publishNote(appContext.getHost().getId(), note, TweetPubView.this);
                note.setId(noteId);
            }catch (HttpException e) {
                sendWarningMessage(e.getMessage());
                return;
            } catch (TweetException e) {
                sendErrorMessage(e.getMessage());
                return;
            }
            TweetItem tweetItem = new TweetItem(note);
            appContext.addTweetItemToFirst(tweetItem);
            tweetPubHandler.sendEmptyMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS);
        }
    };

    /**
     * Checks subject, then course, then at least one classroom, and reports the first one missing.
     */
    private void publishHomework() {
        if(selectedSubject == null) {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_subject_not_found));
        }else if(selectedCourse == null) {
            sendErrorMessage(getResources().getString(R.string.ex_tweet_course_not_found));
        }else if(selectedClassrooms!=null && selectedClassrooms.size()>0){
            showPublishView();
            appContext.getExecutor().execute(publishHomeworkTask);
        }else {
            sendErrorMessage(getResources().getString(R.string.ex_classroom_not_found));
        }
    }
    
    /**
     * Sends the homework with the chosen subject and course ids and the classroom ids in map
     * order. Success reaches onHomeWorkSuccess through VIEW_STATE_PUBLISH_WOKE_SUCCESS.
     */
    private Runnable publishHomeworkTask = new Runnable() {
        @Override
        public void run() {
            List<String> classroomIds = new ArrayList<>();
            Iterator<String> keyList = selectedClassrooms.keySet().iterator();
            while(keyList.hasNext()) {
                String key = keyList.next();
                classroomIds.add(selectedClassrooms.get(key).getId());
            }
            
            TweetItem homework = createTweet();
            try {
                final String homeworkId = tweetService.publishHomework(appContext.getHost().getId(), homework,
                        selectedSubject.getId(), selectedCourse.getId(), classroomIds, TweetPubView.this);
                homework.setId(homeworkId);
            } catch (HttpException e) {
                sendWarningMessage(e.getMessage());
                return;
            } catch (TweetException e) {
                e.printStackTrace();
                sendErrorMessage(e.getMessage());
                return;
            }
            tweetPubHandler.sendEmptyMessage(VIEW_STATE_PUBLISH_WOKE_SUCCESS);
        }
        
    };
    
    /**
     * Unticks the grade items before closing.
     */
    private void onTweetPublishedSuccess() {
        FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
        initGradeList();
        finish();
    }

    /**
     * Restores the screen after a failed publish: it closes the receiver dialog if open, brings
     * back the title and back button, and hides the overlay.
     */
    private void onTweetPublishedFailed() {
        if(dialogReceiver != null && dialogReceiver.isShowing()) {
            dialogReceiver.dismiss();
        }
        initTitle();
        rivPlain.setVisibility(View.GONE);
        headerView.getRivBack().setVisibility(View.VISIBLE);

        ivLoading.clearAnimation();
        vLoading.setVisibility(View.GONE);
    }
    
    private void initTitle() {
        if(viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            headerView.setTitle(R.string.view_tweet_publish_title_notifacation);
        } else if(viewType == ViewType.TWEET_PUB_NOTE) {
            headerView.setTitle(R.string.view_tweet_publish_title_note);
        } else if(viewType == ViewType.TWEET_PUB_HOMEWORK) {
            headerView.setTitle(R.string.view_tweet_publish_title_homework);
        }
    }

    /**
     * Unticks every item in gradeList, doing nothing when it is empty.
     */
    private void initGradeList() {
        if(!CollectionUtils.isEmpty(gradeList)) {
            for(TagItem item : gradeList){
                item.setSelected(false);
            }
        } else {
            return;
        }
    }
    
    /**
     * Errors and warnings travel through the handler so background tasks can report them.
     * MyHandler restores the screen before showing the toast on the main thread.
     */
    private void sendErrorMessage(String message) {
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj = message;
        tweetPubHandler.sendMessage(msg);
    }
    private void sendWarningMessage(String message) {
        Message msg = new Message();
        msg.what = VIEW_STATE_WARNING;
        msg.obj = message;
        tweetPubHandler.sendMessage(msg);
    }
    private void showWarningMessage(String message) {
        FoxToast.showWarning(this, message, Toast.LENGTH_SHORT);
    }

    /**
     * Reports the page start and end to StatService.
     */
    @Override
    protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    /**
     * Closes every dialog and drops its reference, and clears the app-wide subject and grade lists
     * so the next screen reloads them. It then clears the local lists and selections, frees the
     * picture lists, and removes saved checkbox settings keyed by the receiver checkbox view ids
     * (one set for admins, one for others). Handler cases that touch dialogs check them for null
     * because of this.
     */
    @Override
    protected void onDestroy() {
        if(dialogReceiver != null) {
            dialogReceiver.dismiss();
            dialogReceiver = null;
        }
        if(dialogCourse != null) {
            dialogCourse.dismiss();
            dialogCourse = null;
        }
        if(dialogDeleteWarning != null) {
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if(dialogSubject != null) {
            dialogSubject.dismiss();
            dialogSubject = null;
        }
        if(dialogClassroom != null) {
            dialogClassroom.dismiss();
            dialogClassroom = null;
        }

        if(appContext.getSubjectList() != null) {
            appContext.getSubjectList().clear();
        }
        if(appContext.getGradeList() != null) {
            appContext.getGradeList().clear();
        }
        if(courseList != null) {
            courseList.clear();
        }
        if(classroomList != null) {
            classroomList.clear();
        }
        
        selectedClassrooms = null;
        selectedCourse = null;
        selectedReceiverMap = null;
        selectedSubject = null;

        Bimp.destory();

        // The removed keys are the checkbox view ids converted to strings.
        SettingManager setting = AppContext.getInstance().getSettingManager();
        if (isAdmin)
            setting.removeConfigs(
                    String.valueOf(R.id.notifacation_receiver_checkbox_teacher),
                    String.valueOf(R.id.notifacation_receiver_checkbox_parent),
                    String.valueOf(R.id.notifacation_receiver_checkbox_student),
                    String.valueOf(R.id.all_receiver_checkbox),
                    String.valueOf(R.id.all_receiver_role_checkbox),
                    String.valueOf(R.id.all_receiver_grade_checkbox));
        else
            setting.removeConfigs(String.valueOf(R.id.teacher_check),
                    String.valueOf(R.id.student_check),
                    String.valueOf(R.id.parent_check),
                    String.valueOf(R.id.all_receiver_checkbox));
        super.onDestroy();
    }


    /**
     * Back first pops any fragment in fragment_container, such as the admin receiver picker.
     * Otherwise any unsaved input shows the exit warning; with nothing entered, default handling
     * closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if(f!=null){
                getSupportFragmentManager().popBackStack();
                return true;
            }else if(
                    (selectedReceiverMap!=null && selectedReceiverMap.size()>0)
                    ||!StringUtils.isEmpty(etTitle.getText().toString())
                    ||!StringUtils.isEmpty(etContent.getText().toString())
                    ||!StringUtils.isEmpty(etSubject.getText().toString())
                    ||!StringUtils.isEmpty(etClassroom.getText().toString())
                    ||!StringUtils.isEmpty(etCourse.getText().toString())
                    || hasPicture() || hasVoice()
            ){
                dialogDeleteWarning.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getBeanLocation() {
        return "beans.xml";
    }

    @Override
    public Class<?> getViewClass() {
        return getClass();
    }

	@Override
	public void onCommentsClick() {
	}
	
	/**
	 * Injected services used by the load and publish tasks.
	 */
	@Inject
	private TagService tagService;
    @Inject
    private TweetService tweetService;
	
	// answer the receivers parameters from the select fragment
	private StringBuffer roles = new StringBuffer();
	/**
	 * Set by the fragment; only a full selection triggers the admin confirm dialog.
	 */
	private boolean isSelectAll = false;
	/**
	 * Called by the receiver fragment. A fully ticked grade goes in whole under its own id;
	 * otherwise each checked class goes in as a new TagItem carrying the grade name. For example,
	 * ticked grade G adds one entry, while unticked grade H with class c1 checked and c2 not adds
	 * only c1, labelled with H's name. The receivers text becomes the label suffix.
	 */
	@Override
	public void onFinishSelected(StringBuffer roles,String receivers,boolean isAll) {
		this.roles = roles;
		isSelectAll = isAll;
	    selectedReceiverMap.clear();
	    for(TagItem tagItem : gradeList){
	        if(tagItem.isSelected()) {
	            selectedReceiverMap.put(tagItem.getId(), tagItem);
	        } else {
	            // Grades without a class list are skipped.
	            if(tagItem == null || tagItem.getClazzs() == null)
	                continue;
	            for(ClassNoticeReceiver childItem : tagItem.getClazzs()){
	            	if (childItem.isChecked()){
	            		TagItem tmpTagItem = new TagItem(childItem.getId(), childItem.getName());
	            		tmpTagItem.setGradeName(tagItem.getName());
	            		selectedReceiverMap.put(childItem.getId(), tmpTagItem);
	            	}
	            }
	        }
	    }
		flushView(receivers);
	}

    /**
     * dialogDeleteWarning is built once in onCreate. dialogClearWordsWarning is rebuilt each time
     * it is shown.
     */
    private FoxConfirmDialog dialogDeleteWarning;
    private FoxConfirmDialog dialogClearWordsWarning;

    /**
     * Confirm clears the content, which also resets the counter through the text watcher.
     */
    private void showClearWordsDialog() {
        dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title,
                R.string.view_note_publish_words_clear_content);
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
    
    /**
     * Loads subjects only when the app-wide list is empty. If that list already has items, only
     * the success message is sent and subjectList is not refilled. An HttpException sends a
     * warning and falls through to the empty check, which warns again and closes the dialog.
     */
    private Runnable loadSubjectsTask = new Runnable() {
        @Override
        public void run() {
            if(CollectionUtils.isEmpty(appContext.getSubjectList())) {
                List<TagItem> tagItems = new ArrayList<>();
                List<Tag> tags = null;
                try {
                    tags = tagService.loadSubjectTags(appContext.getHost().getId(), TweetPubView.this);
                } catch (HttpException e) {
                    sendWarningMessage(e.getMessage());
                }
                if (CollectionUtils.isEmpty(tags)) {
                    sendWarningMessage(getString(R.string.ex_tweet_courses_not_found));
                    sendEmptyDataHandler(dialogSubject);
                    return;
                }
            
                for(Tag tag : tags) {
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
     * Reuses courseList when it already has items; otherwise loads the courses of selectedSubject.
     * After the copy, the course at currentCourseIndex is ticked again so a reopened dialog shows
     * the last choice. An empty result warns and closes the dialog.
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
                    tags = tagService.loadCourseTags(appContext.getHost().getId(),selectedSubject.getId(), TweetPubView.this);
                } catch (HttpException e) {
                    sendWarningMessage(e.getMessage());
                    return ;
                }
                if (!CollectionUtils.isEmpty(tags)) {
                    for(Tag tag : tags) {
                        tagItems.add(new TagItem(tag));
                    }
                    
                    // The dialog's list is changed on the main thread, before the refresh below.
                    tweetPubHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            courseList.clear();
                            courseList.addAll(tagItems);
                            if(currentCourseIndex != -1) {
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
     * Same pattern as loadCoursesTask, keyed by selectedCourse and without re-ticking a previous
     * choice.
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
                    tags = tagService.loadCourseClassrooms(appContext.getHost().getId(),selectedCourse.getId(), TweetPubView.this);
                } catch (HttpException e) {
                    sendWarningMessage(e.getMessage());
                    return;
                }
                if (!CollectionUtils.isEmpty(tags)) {
                    for(Tag tag : tags) {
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
                    return;
                }else{
                    sendWarningMessage(getString(R.string.ex_tweet_classrooms_not_found));
                    sendEmptyDataHandler(dialogClassroom);
                }
            }
        }
    };

    /**
     * Fragment shown for admin receiver picking. MyHandler calls its loadComplete when the grade
     * load ends, whether or not data came back.
     */
    private SNoticeReceiversFragment sNoticeFragment;
    
    /**
     * Deletes the clip file and clears voice, so hasVoice turns false and the back checks no
     * longer count a clip.
     */
    @Override public void onRecordDelete() {
        FileUtils.deleteFile(attachmentPath);
        stopAudio();
        voice = null;
        showAddVoiceTag();
    }

    /**
     * Play toggle from RecordView: it stops when audio is playing, and otherwise plays from the
     * start through playAudio.
     */
    @Override public void onRecordStart() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
        }
        if(mediaPlayer.isPlaying()) {
            stopAudio();
        } else {
            playAudio();
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen alive. Every code
     * sent by the tasks above is handled here on the main thread.
     */
    static class MyHandler extends Handler{
    	WeakReference<TweetPubView> reference;
    	public MyHandler(TweetPubView activity){
    		reference = new WeakReference<TweetPubView>(activity);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		TweetPubView activity = reference.get();
    		switch(msg.what){
    		// Both failure codes restore the screen first and then show a toast; they differ only
    		// in toast style.
    		case VIEW_STATE_WARNING:{
    			String message = (String)msg.obj;
    			activity.onTweetPublishedFailed();
    			activity.showWarningMessage(message);
    		}
    		break;
    		case VIEW_STATE_TWEET_ERROR: {
    			String errorMsg = (String)msg.obj;
    			activity.onTweetPublishedFailed();
    			FoxToast.showException(activity, errorMsg, Toast.LENGTH_SHORT);
    		}break;
    		// Admin notifications tell the fragment that loading ended. Other screens close the
    		// dialog passed in msg.obj, if there is one.
    		case VIEW_STATE_LOAD_DATA_EMPTY:{
    		    if (activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION) {
                    activity.sNoticeFragment.loadComplete();
    		    } else {
    		        FoxListViewDialog dialog = (FoxListViewDialog)msg.obj;
    		        if (dialog != null)
    		            dialog.dismiss();
    		    }
    		}break;
    		// The list copy was posted before this message, so the refresh sees the new data.
    		case VIEW_STATE_LOAD_GRADE_LIST_SUCCESS: {
    		    if (activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION) {
                    activity.sNoticeFragment.loadComplete();
                } else {
                    activity.dialogReceiver.flush();
                }    			
    		}break;
    		// The null checks cover loads that finish after onDestroy has dropped the dialogs.
    		case  VIEW_STATE_LOAD_SUBJECTS_SUCCESS: {
    			if (activity.dialogSubject != null)
    				activity.dialogSubject.flush();
    		}break;
    		case  VIEW_STATE_LOAD_COURSES_SUCCESS: {
    			if (activity.dialogCourse != null)
    				activity.dialogCourse.flush();
    		}break;
    		case  VIEW_STATE_LOAD_CLASSROOM_SUCCESS: {
    			activity.flushClassroomDialog();
    		}break;
    		case VIEW_STATE_PUBLISH_WOKE_SUCCESS :{
    			activity.onHomeWorkSuccess();
    		}break;
    		// Shows the grid and removes the processing overlay.
    		case VIEW_STATE_IMAGE_DONE: {
    			activity.showPictureGridView();
    			activity.hidePictureProcessingView();
    		}break;
    		// noticePub runs only for notification publishes, which set arg1 to noticeType. Note
    		// results arrive with the default arg1 of 0.
    		case VIEW_STATE_TWEET_PUBLISH_SUCCESS:{
    		    if (activity.noticeType == msg.arg1) 
    		        activity.appContext.noticePub();
    			activity.onTweetPublishedSuccess();
    		}break;
    		}
    		
    		super.handleMessage(msg);
    	}
    }

}
