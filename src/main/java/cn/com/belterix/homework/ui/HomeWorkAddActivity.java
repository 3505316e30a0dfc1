/*
 * Screen for composing a homework post made of text, pictures kept in the static Bimp lists, at
 * most one recorded voice clip, receiver classes, and for the english_read type an optional
 * textbook unit. The send button checks the text, publishHomework requires receivers, shows a
 * blocking overlay, builds a TweetItem and passes it to HomeworkUploadPresenter, whose callbacks
 * restore the screen or finish it. Recording from the press-to-talk button runs through the ros
 * state machine (NONE, START, PAUSE) and a FleafMediaRecorder writing a UUID-named .amr file.
 * Receivers come back through onActivityResult, while a chosen unit arrives as a broadcast and is
 * stored as JSON in readResource. onDestroy clears the shared Bimp and AppContext lists and
 * unregisters the receiver.
 */
package cn.com.belterix.homework.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.ReadResourceItem;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.homework.bean.BookUnitBean;
import cn.com.belterix.homework.bean.HWClassesDTO;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.presenter.HomeworkUploadPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkUploadView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.FileUtils;
import com.utils.VoiceRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeWorkAddActivity extends BaseActivity implements MsgEditView.OnActionListener, IHomeworkUploadView {

    /**
     * Message code MyHandler handles by showing msg.obj as a publish error and re-enabling the
     * send button; sendErrorMessage posts it.
     */
    public static final int VIEW_STATE_TWEET_ERROR = -2;

    /**
     * Message code MyHandler handles by showing the picture grid and hiding the loading overlay.
     */
    public static final int VIEW_STATE_IMAGE_DONE  = 20;


    @Bind(R.id.view_homework_type_read)
    LinearLayout viewHomeworkTypeRead;

    /**
     * Checked exactly while homeworkType is "english_read"; the click listener on
     * viewHomeworkTypeRead keeps the two in step.
     */
    @Bind(R.id.rb_homework_type_read)
    CheckBox rbHomeworkTypeRead;

    @Bind(R.id.tv_homework_book_name)
    TextView tvHomeworkBookName;

    @Bind(R.id.tv_homework_choose_book)
    TextView tvHomeworkChooseBook;

    /**
     * Opens the choose-book popup; it is set non-clickable in onCreate and only becomes clickable
     * while the read type is on.
     */
    @Bind(R.id.view_homework_choose_book)
    LinearLayout viewHomeworkChooseBook;


    @Bind(R.id.tv_homework_tip)
    TextView tvHomeworkTip;


    /**
     * 接收信息
     */
    @Bind(R.id.add_receiver_layout)
    RelativeLayout addReceiver;

    /**
     * Shows the receiver count, filled through receiverCountStr after the receiver picker returns.
     */
    @Bind(R.id.tv_receiver_count)
    TextView        receiverCount;


    @Bind(R.id.view_tweet_publish_scrollview)
    ScrollView    scrollContent;

    /**
     * Full-screen loading overlay shown while publishing; an empty click listener makes it absorb
     * taps on the controls beneath.
     */
    @Bind(R.id.loading_box)
    View          vLoading;

    @Bind(R.id.loading)
    ImageView     ivLoading;

    @Bind(R.id.view_tweet_publish_content_input)
    EditText      etContent;

    @Bind(R.id.view_tweet_publish_pictures)
    GridView      gvPictures;

    @Bind(R.id.recorder_box)
    LinearLayout llRecorderBox;

    @Bind(R.id.recorder_bmp)
    ImageView     ivRecorderBmp;

    /**
     * Player row for the single kept clip; addVoiceToNote binds mVoiceItem to it, and onDestroy
     * unbinds it.
     */
    @Bind(R.id.view_note_publish_voice_record)
    TweetPlayView vVoice;

    @Bind(R.id.confim_to_end_recording)
    Button endRecording;

    @Bind(R.id.remove_recording)
    Button removeRecording;

    @Bind(R.id.view_note_publish_record_button_box)
    View vRecordWidgets;

    @Bind(R.id.view_note_publish_press_to_talk)
    TextView rivPressToTalk;

    @Bind(R.id.icon_recorder)
    ImageView  addRecorder;

    @Bind(R.id.icon_pic)
    ImageView  addPic;

    @Bind(R.id.view_voice_container)
    LinearLayout view_voice_container;

    /**
     * Built at field initialisation with this activity as its view, so it reports back through
     * onUploadFailed and onPublishSuccess.
     */
    private HomeworkUploadPresenter mPresenter = new HomeworkUploadPresenter(this);

    private InputMethodManager imm;

    private AppContext appContext;
    /**
     * The TweetItem last built by publishHomework; onPublishSuccess writes the server id into it.
     */
    private TweetItem  homework;
    /**
     * The kept voice clip, or null when there is none; hasVoice, the exit checks and createTweet
     * all depend on this field.
     */
    private FoxAudio voice            = null;
    private int normalWidth = 0;
    private Animation       animCircle;
    private HeaderView      headerView;
    /**
     * Recorder for the press-to-talk flow. When it is null, the next start creates a new file;
     * when it is set, startRecording continues the paused recording instead.
     */
    private FleafMediaRecorder mRecorder;
    private MediaRecorder mediaRecorder;
    /**
     * Path of the current recording file, set by initVoiceRecorder; the error and cancel paths
     * delete the file at this path.
     */
    private String        attachmentPath;
    private String        voiceId;
    /**
     * Recorder used by the MsgEditView callbacks (onVoiceRecordingStart and the methods after it),
     * built by initVoiceRecorder for the same file path.
     */
    private VoiceRecorder voiceRecorder;

    /**
     * Press-to-talk button state: NONE has no recording, START is capturing, PAUSE is held with
     * the end button shown.
     */
    enum RecordOperStatus {
        NONE, START, PAUSE
    }
    private RecordOperStatus ros = RecordOperStatus.NONE;
    /**
     * Posts error and image-done messages back to this activity through a weak reference; see
     * MyHandler.
     */
    private MyHandler    tweetPubHandler = new MyHandler(this);
    private TextView     headerSend;
    private MediaPlayer  mediaPlayer;
    /**
     * Duration read from the recorder on completion; a value below 1 rejects the recording.
     */
    private int          mediaLength;
    protected TagItem    lastSelectedSubject;
    private GridAdapter     adtPicture;
    private BottomPopuWindow choosePicWindow;
    private String          path;
    private BottomPopuWindow chooseBookWindow;
    private BookUnitBean     selectedUnitItem;
    /**
     * Either "ordinary" or "english_read", toggled by viewHomeworkTypeRead and sent unchanged to
     * the presenter.
     */
    private String           homeworkType = "ordinary";
    /**
     * JSON array holding one ReadResourceItem for the chosen unit, or null when no unit is linked.
     */
    private String           readResource;
    private TweetItem mVoiceItem;
    /**
     * Receiver class ids joined by commas, such as "3,5", rebuilt each time the receiver picker
     * returns a non-empty list.
     */
    private String classId;
    private String receiverCountStr;
    /**
     * Returned by HomeWorkReceiverActivity under request code 7 and sent back to it on the next
     * open, together with cacheClassDatas.
     */
    private ArrayList<HWClassesDTO> receivers;
    private ArrayList<HWClassesDTO> cacheClassDatas;

    private FoxConfirmDialog dialogDeleteWarning;

    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to the stored picture count is the cell after the last picture, so
            // it opens the picker. With 3 pictures, positions 0 to 2 open the viewer and position
            // 3 opens the popup.
            if (position == Bimp.bmp.size()) {
                showChoosePicBottomPopuWindow(view);
            } else {//查看大图
                UIhelper.lookPictureAtIndex(HomeWorkAddActivity.this, position);
            }
        }
    };

    /**
     * Builds the popup only on first use and reuses it afterwards. Its options come in the order
     * of the takePicOps string array, and the soft keyboard is hidden so it does not cover the
     * popup.
     */
    private void showChoosePicBottomPopuWindow(View view) {
        if (choosePicWindow == null) {
            choosePicWindow = new BottomPopuWindow(this, gvPictures);
            List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
            choosePicWindow.setInitAdapter(ops);
            choosePicWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the camera and position 1 the album picker; any other position
                    // only dismisses the popup.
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
                    choosePicWindow.dismiss();
                }
            });
        }

        choosePicWindow.show();
        hideSoftInput(view);
    }

    /**
     * Does nothing if the input method service was not obtained; a failure while hiding the
     * keyboard is printed and otherwise ignored.
     */
    private void hideSoftInput(View v) {
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Option 0 unlinks any textbook. Option 1 starts BookChooseActivity with request code 10082,
     * which onActivityResult has no case for; the chosen unit comes back through broadcastReceiver
     * instead.
     */
    private void showChooseBookBottomPopuWindow(View view) {
        if (chooseBookWindow == null) {
            chooseBookWindow = new BottomPopuWindow(this, gvPictures);
            List<String> ops = Arrays.asList(getResources().getStringArray(R.array.choose_book_ops));
            chooseBookWindow.setInitAdapter(ops);
            chooseBookWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            /** 不关联教材 */
                            readResource = null;
                            selectedUnitItem = null;
                            tvHomeworkBookName.setText(R.string.choose_no_book);
                            break;

                        case 1:
                            Intent i = new Intent(HomeWorkAddActivity.this,
                                                  BookChooseActivity.class);
                            startActivityForResult(i, 10082);
                            break;

                        default:
                            break;
                    }
                    chooseBookWindow.dismiss();
                }
            });
        }

        chooseBookWindow.show();
        hideSoftInput(view);
    }

    /**
     * Keeps the returned file path in path, which onActivityResult adds as a picture under request
     * code 1.
     */
    private void startActionCamera() {
        path = UIhelper.startActionCamera(this, "start_from_homework");
    }

    private void startTakePicture() {
        UIhelper.startTakePicture(this, "start_from_homework");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_add_layout);
        appContext = AppContext.getInstance();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        receiverCountStr   = appContext.getResources().getString(R.string.hw_tv_receiver_count);
        normalWidth        = getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size);
        getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size_thumb);
        animCircle         = AnimationUtils.loadAnimation(appContext, R.anim.circle);

        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTIFACATION);
        headerView.onCreate(savedInstanceState);
        headerSend = headerView.getOperateTextView();
        headerSend.setVisibility(View.VISIBLE);
        headerSend.setText(R.string.hw_homework_publish);
        headerSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the error through tweetPubHandler means the button stays enabled, since
                // MyHandler re-enables it anyway.
                if (!StringUtils.isValidInput(etContent.getText().toString())) {
                    sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
                } else {
                    // Disabling the button stops a double submit. publishHomework, onUploadFailed,
                    // onPublishSuccess and the error message re-enable it.
                    v.setEnabled(false);
                    publishHomework();
                }
            }
        });
        initTitle();
        // Returning true consumes the back press. That only happens when there is text, a picture
        // or a voice clip, and then the discard dialog is shown instead of leaving.
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                boolean result = false;
                if (view.getId() == R.id.widget_header_back
                    && (!StringUtils.isEmpty(etContent.getText().toString())
                        || hasPicture() || hasVoice())) {

                    dialogDeleteWarning.show();
                    result = true;
                }
                return result;
            }
        });

        viewHomeworkTypeRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enRead = "english_read";
                // Switching to english_read makes the book chooser usable and shows "no book".
                // Switching back also drops any chosen unit and its readResource.
                if (!enRead.equals(homeworkType)) {
                    viewHomeworkChooseBook.setClickable(true);
                    rbHomeworkTypeRead.setChecked(true);
                    tvHomeworkChooseBook.setTextColor(getResources().getColor(R.color.brief));
                    homeworkType = enRead;
                    tvHomeworkBookName.setText(R.string.choose_no_book);
                } else {
                    viewHomeworkChooseBook.setClickable(false);
                    rbHomeworkTypeRead.setChecked(false);
                    tvHomeworkChooseBook.setTextColor(getResources().getColor(R.color.gray));
                    tvHomeworkBookName.setText("");
                    selectedUnitItem = null;
                    readResource = null;
                    homeworkType = "ordinary";
                }
            }
        });

	    tvHomeworkTip.setVisibility(View.GONE);

        viewHomeworkChooseBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseBookBottomPopuWindow(view);
            }
        });
        // The book chooser starts disabled because homeworkType starts as "ordinary".
        viewHomeworkChooseBook.setClickable(false);

        /** 附加图片 */
        addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChoosePicBottomPopuWindow(view);
            }
        });

        /** 添加接收者*/
        addReceiver.setOnClickListener(new mAddReceiverOnClickListener());

        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title,
                                                   R.string.view_tweet_publish_back_warning);
        // Confirming the discard clears the shared picture lists and deletes the voice file before
        // the activity finishes.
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

        // The empty handler is needed: a clickable overlay consumes taps so nothing underneath can
        // be pressed during publishing.
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        adtPicture = new GridAdapter(this, 1);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);
        /***
         * 按住说话
         */
        addRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view_voice_container.getVisibility() == View.VISIBLE) {
                    FoxToast.showToast(HomeWorkAddActivity.this, R.string.homework_already_add_voice,
                                       Toast.LENGTH_SHORT);
                    return;
                }

                hideSoftInput(v);

                if (mRecorder != null) {
                    mRecorder.resertMediaRecord();
                    mRecorder = null;
                }
                vRecordWidgets.setVisibility(View.VISIBLE);
                removeRecording.setVisibility(View.GONE);
                endRecording.setVisibility(View.GONE);
            }
        });
        // recordComplete runs first because it still needs mRecorder; resertRecordView only resets
        // the button and panels.
        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordComplete();
                resertRecordView();
            }
        });

        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resertRecordView();
                cancelRecording();
            }
        });

        // NONE starts a new file and moves to START; START pauses, shows the end button and moves
        // to PAUSE; PAUSE continues the same file and moves back to START.
        rivPressToTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable voiceImage;
                switch (ros) {
                    case START:
                        ros = RecordOperStatus.PAUSE;

                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),
                                             voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
                        removeRecording.setVisibility(View.GONE);
                        endRecording.setVisibility(View.VISIBLE);
                        llRecorderBox.setVisibility(View.GONE);

                        pauseRecording();

                        break;
                    case PAUSE:
                        ros = RecordOperStatus.START;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),
                                             voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        llRecorderBox.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);

                        startRecording();

                        break;
                    case NONE:
                        // The record panel is disabled while a recording exists; showAddVoiceTag
                        // enables it again.
                        vRecordWidgets.setEnabled(false);
                        ros = RecordOperStatus.START;
                        voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),
                                             voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        llRecorderBox.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);

                        startRecording();
                        break;
                    default:
                        break;
                }
            }
        });

        // A tap on the record panel itself closes it without touching any recording.
        vRecordWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vRecordWidgets.setVisibility(View.GONE);
            }
        });

        // Clearing voice drops the clip from hasVoice and createTweet; showAddVoiceTag hides the
        // container so addRecorder accepts a new recording.
        vVoice.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voice = null;
                showAddVoiceTag();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT");
        registerReceiver(broadcastReceiver, intentFilter);

    }

    private void pauseRecording() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    /**
     * A null mRecorder means a fresh recording with a new UUID file; otherwise the paused recorder
     * continues. Any failure resets the view and deletes the file through onRecorderError(String).
     */
    private void startRecording() {
        try{
            if (this.mRecorder == null) { // 非继续录制
                initVoiceRecorder();
                this.mRecorder.start();
            } else { // 继续录制
                this.mRecorder.continueToPlay();
            }
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }

    }

    /**
     * The voice container is hidden first. mRecorder is left set, and the next addRecorder click
     * resets and clears it.
     */
    private void cancelRecording() {
        showAddVoiceTag();

        /**取消录制*/
        try {
            mRecorder.stop();
        } catch (IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }

        FileUtils.deleteFile(attachmentPath);
    }

    /**
     * Always resets the record view. The file is deleted and a toast with the prefixed message is
     * shown only when a recording path exists.
     */
    private void onRecorderError(String errorMsg) {

        resertRecordView();

        if (!StringUtils.isEmpty(attachmentPath)) {
            File file = new File(attachmentPath);
            FileUtils.deleteFile(file);

            FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg),
                                   Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops first so getRecordDuration reads the final length. A duration of 0 goes to
     * onRecorderError, which deletes the file, while 1 or more keeps the clip.
     */
    private void recordComplete() {
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
            if (mediaLength >= 1) {

                addVoiceToNote();
            } else {
                onRecorderError(getString(R.string.ex_audio_not_length_enough));
            }
        } catch (IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }

    /**
     * Back to NONE with the start icon and text, with both the recording indicator and the record
     * panel hidden.
     */
    private void resertRecordView() {
        ros = RecordOperStatus.NONE;
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(), voiceImage.getIntrinsicHeight());
        rivPressToTalk.setCompoundDrawables(null, voiceImage, null, null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        llRecorderBox.setVisibility(View.GONE);
        vRecordWidgets.setVisibility(View.GONE);
    }

    private void showAddVoiceTag() {
        view_voice_container.setVisibility(View.GONE);
        vRecordWidgets.setEnabled(true);
    }

    private void showVoice() {
        view_voice_container.setVisibility(View.VISIBLE);
    }

    /**
     * A new FoxAudio is made only when no clip exists, so its id is voiceId plus the file
     * extension. Size is the file length in KiB rounded, for example 1536 bytes gives 1.5, which
     * rounds to 2.0.
     */
    private void addVoiceToNote() {
        if (voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
        }
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())
                     + "." + voice.getSuffix();
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        // duration is set to mediaLength times 1000, next to length, which holds mediaLength as
        // read.
        voice.setDuration(mediaLength * 1000);
        voice.setDownloadState(2);

        vRecordWidgets.setVisibility(View.GONE);

        // A fresh TweetItem carrying the clip's id is bound to the player row each time a
        // recording completes.
        mVoiceItem = new TweetItem();
        mVoiceItem.setId(voice.getId());
        mVoiceItem.setVoice(voice);
        vVoice.bindListener(mVoiceItem);
        vVoice.setVisibility(View.VISIBLE);

        showVoice();

    }

    /**
     * The HAS_NEW broadcast is limited to this app's package by setPackage, so only receivers
     * inside the app get it.
     */
    private void onHomeWorkSuccess(){
        FoxToast.showToast(HomeWorkAddActivity.this,
                           R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
        finish();

        Intent intent = new Intent().setAction("cn.com.belterix.homework.HAS_NEW");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 录制
     */
    private void initVoiceRecorder() {
        // The file name is a new UUID plus ".amr" under Constants.buildFilePath. If
        // buildMediaRecorder throws, the error is only printed and mediaRecorder keeps its
        // previous value, which VoiceRecorder then receives.
        voiceId = StringUtils.getUUID();
        attachmentPath = StringUtils.concat(Constants.buildFilePath(), voiceId, ".amr");
        mRecorder = new FleafMediaRecorder(ivRecorderBmp, attachmentPath);
        try{
            mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp,
                                          FleafMediaRecorder.recorderEffectPicResources);

    }

    /**
     * Fills voice the same way as addVoiceToNote but sets no duration and does not show the player
     * row; the MsgEditView completion path uses it.
     */
    private void addVoiceToTweet() {
        if(voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(attachmentPath));
        }
        voice.obj = getString(R.string.sys_voice_from_android,appContext.getDevicesInfo())+".amr";
        voice.setLength(mediaLength);
        File file = new File(attachmentPath);
        float voiceSize = Math.round(file.length() / 1024f);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        voice.setUrl(attachmentPath);
        voice.setDownloadState(2);
    }

    @Override
    public void onMessageChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onMessageInputBoxSelected() {
    }

    @Override
    public void onVoiceRecordingStart() {
        // An earlier recording path means a previous file exists, so that file is deleted and any
        // media player released before a new path is made.
        if (!StringUtils.isEmpty(attachmentPath)) {
            onRecorderError();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        try {
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();
        } catch (IOException | RuntimeException e) {
            onRecorderError();
        }
    }

    /**
     * Hides the indicator and deletes the file at attachmentPath without any message.
     */
    private void onRecorderError() {
        llRecorderBox.setVisibility(View.GONE);
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
    }

    /**
     * Showing the grid and scrolling to the bottom brings the newest picture into view.
     */
    private void showPictureGridView() {
        if (gvPictures.getVisibility() != View.VISIBLE) {
            gvPictures.setVisibility(View.VISIBLE);
        }
        scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * The recorder is stopped and its file deleted whether or not stopping succeeded.
     */
    @Override
    public void onVoiceRecordingCancle() {
        llRecorderBox.setVisibility(View.GONE);
        try {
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

        try {
            voiceRecorder.stopRecording();
            mediaLength = voiceRecorder.getRecordDuration();
            // Same rule as recordComplete: a duration below 1 deletes the file and posts the
            // too-short error through the handler.
            if (mediaLength >= 1) {
                addVoiceToTweet();
            } else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        } catch (IllegalStateException e) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }

        // Posted so the scroll runs after the pending layout pass.
        scrollContent.post(new Runnable() {
            @Override
            public void run() {
                scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }


    @Override
    public void onPictureAttachmentClick() {
        UIhelper.startTakePicture(this, "start_from_homework");
    }

    /**
     * Refreshes the grid when the activity is brought back to front, and hides it when Bimp.drr
     * holds no picture paths.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        adtPicture.update();
        showPictureGridView();
        if (Bimp.drr.size() == 0) {
            gvPictures.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraAttachmentClick() {
        path = UIhelper.startActionCamera(this, "start_from_homework");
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
    public void onSendMessageClick(String words,int messageClassify) {

    }

    @Override
    public void onCommentsClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are used: request 1 is the camera path saved in path, and
        // request 7 is the receiver picker.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 1:
                    if (!StringUtils.isEmpty(path)) {
                        addPictureToTweet(path);
                        showPictureGridView();
                    }
                    break;

                case 7:
                    receivers		  = data.getParcelableArrayListExtra("Receivers");
                    cacheClassDatas  = data.getParcelableArrayListExtra("CacheClassDatas");

                    // Ids are joined with a comma after each one and the last comma is then cut.
                    // For ids 3 and 5 this gives "3,5," and then "3,5".
                    if (receivers != null && receivers.size() > 0 ) {
                        StringBuffer sb = new StringBuffer();
                        int cacheClassDatasSize = receivers.size();
                        for (int i = 0; i < cacheClassDatasSize; i++) {
                            HWClassesDTO hwc = receivers.get(i);
                            sb.append(hwc.getId());
                            sb.append(",");
                        }
                        classId = sb.toString();
                        if (!StringUtils.isEmpty(classId)) {
                            classId = classId.substring(0, classId.length()-1);
                        }
                    }
                    // receiverCountStr is a format string whose placeholder gets the count as
                    // text, for example "2".
                    receiverCount.setText(String.format(receiverCountStr, "" + receivers.size()));
                    break;

                default:
                    break;
            }
        }
    }

    private void addPictureToTweet(String path) {
        // At most 9 pictures are kept; a path that arrives when 9 are already stored is dropped
        // silently.
        if(Bimp.drr.size() < 9) {
            Bimp.drr.add(path);
            adtPicture.update();
        }
    }

    /**
     * Pictures are read back through AlbumFileUtils.fillListInDir instead of from the Bimp lists.
     */
    private TweetItem createTweet() {
        TweetItem tweet = new TweetItem();
        tweet.setWords(etContent.getText().toString());
        List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
        tweet.setPictures(bitmaps);
        tweet.setVoice(voice);
        return tweet;
    }

    /**
     * Counts Bimp.bmp, while onNewIntent and addPictureToTweet work with Bimp.drr.
     */
    private boolean hasPicture(){
        return Bimp.bmp.size() > 0;
    }

    private boolean hasVoice(){
        return voice != null;
    }

    /**
     * Hides the back button and shows the overlay so nothing can be changed while the request
     * runs; onTweetPublishedFailed and hidePictureProcessingView undo this.
     */
    private void showPublishView() {
        headerView.setTitle(R.string.view_tweet_publish_sending);
        headerView.getRivBack().setVisibility(View.GONE);
        vLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animCircle);
    }

    private void hidePictureProcessingView(){
        initTitle();
        vLoading.setVisibility(View.GONE);
        ivLoading.clearAnimation();
        headerView.getRivBack().setVisibility(View.VISIBLE);
    }

    private void publishHomework(){
        // Without receivers nothing is sent and the send button is re-enabled so the user can
        // retry after adding some.
        if (receivers == null || receivers.size() == 0) {
            FoxToast.showToast(this, R.string.hw_add_receiver_msg, Toast.LENGTH_SHORT);
            headerSend.setEnabled(true);
            return;
        }
        showPublishView();
        homework = createTweet();
        // classId comes from the receiver picker, and readResource is null unless a unit was
        // chosen in english_read mode.
        mPresenter.publishHomework(homework, classId, null, null, homeworkType, readResource);
    }

    @Override
    public void onUploadSuccess(HomeworkUploadResult result) {

    }

    @Override
    public void onUploadFailed(String message) {
        // The presenter's message is not shown; the generic network error text is used instead.
        onTweetPublishedFailed(getResources().getString(R.string.ex_network_error));
        headerSend.setEnabled(true);
    }

    @Override
    public void onPublishSuccess(String id) {
        // The new id is stored on homework before the activity finishes and the HAS_NEW broadcast
        // goes out.
        String homeworkId = id;
        if (homework != null)
            homework.setId(homeworkId);
        onHomeWorkSuccess();
        headerSend.setEnabled(true);
    }

    @Override
    public void showLoding() {

    }

    @Override
    public void closeLoading() {

    }


    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity in memory.
     */
    static class MyHandler extends Handler {

        WeakReference<HomeWorkAddActivity> reference;

        public MyHandler(HomeWorkAddActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message handled after the activity has been collected is dropped.
            HomeWorkAddActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what){
                case VIEW_STATE_TWEET_ERROR:
                    String errorMsg = (String) msg.obj;
                    activity.onTweetPublishedFailed(errorMsg);
                    activity.headerSend.setEnabled(true);
                    break;
                case VIEW_STATE_IMAGE_DONE:
                    activity.showPictureGridView();
                    activity.hidePictureProcessingView();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Undoes showPublishView (title, back button, overlay, spinner) and then shows the error
     * toast.
     */
    private void onTweetPublishedFailed(String errorMsg) {
        initTitle();
        headerView.getRivBack().setVisibility(View.VISIBLE);
        ivLoading.clearAnimation();
        vLoading.setVisibility(View.GONE);

        FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
    }

    private void initTitle() {
        headerView.setTitle(R.string.hw_homework_add_title);
    }

    /**
     * The handler uses the looper of the thread that created the activity, so the error is shown
     * later on that thread, not within this call.
     */
    private void sendErrorMessage(String message){
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj = message;
        tweetPubHandler.sendMessage(msg);
    }

    /**
     * Sends the current selections along and waits for the result under request code 7, which
     * onActivityResult reads.
     */
    private class mAddReceiverOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(appContext, HomeWorkReceiverActivity.class);
            Bundle bundle = new Bundle();

            bundle.putParcelableArrayList("Receivers", receivers);
            bundle.putParcelableArrayList("CacheClassDatas", cacheClassDatas);
            intent.putExtras(bundle);

            startActivityForResult(intent, 7);
        }

    }

    /**
     * 选择教材完成之后的通知
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String enRead = "english_read";

            /** 选择教材完成 */
            if (enRead.equals(homeworkType) &&
                "cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT".equals(action)) {
                // The unit must arrive under the "selectedItem" extra.
                selectedUnitItem = (BookUnitBean) intent.getExtras().get("selectedItem");
                List<ReadResourceItem> list = new ArrayList<ReadResourceItem>();
                ReadResourceItem item = new ReadResourceItem();
                item.setOutResourceId(selectedUnitItem.getCode());
                item.setOutResourceName(selectedUnitItem.getFullName());
                item.setOutResourceStr(CollectionUtils.isEmpty(
                        selectedUnitItem.getTxtDownPath()) ? "" : selectedUnitItem.getTxtDownPath().get(0));
                item.setOutResourceAudio(CollectionUtils.isEmpty(
                        selectedUnitItem.getMp3DownPath()) ? "" : selectedUnitItem.getMp3DownPath().get(0));

                list.add(item);

                Gson gson = new Gson();
                readResource = gson.toJson(list);

                tvHomeworkBookName.setText(selectedUnitItem.getFullName());
            }

        }
    };

    @Override
    protected void onDestroy() {
        if(dialogDeleteWarning != null){
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if(appContext.getSubjectList() != null){
            appContext.getSubjectList().clear();
        }
        if(appContext.getGradeList() != null){
            appContext.getGradeList().clear();
        }
        Bimp.destory();
        unregisterReceiver(broadcastReceiver);
        vVoice.unbindListener();
        mPresenter.clearTasks();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!StringUtils.isEmpty(etContent.getText().toString())
            || hasPicture() || hasVoice()){
                dialogDeleteWarning.show();
                result = true;
            }
        }
        if(!result){
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
