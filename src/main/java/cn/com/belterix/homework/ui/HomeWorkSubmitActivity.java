/*
 * Lets a student write and submit a homework answer made of text, photos, picked files and one
 * voice recording, and also resubmit an earlier answer. onCreate reads the homework id, type,
 * earlier work and resubmit flag from the intent, then builds the header, dialogs and listeners.
 * initEditView then preloads any earlier answer. The record button steps through the NONE, START
 * and PAUSE states kept in recordOperStatus and drives a FleafMediaRecorder whose file path,
 * voicePath, is shared by the completion, cancel and error paths. Submitting runs filter first,
 * then init gathers files, names and delete ids, and HomeworkUploadPresenter uploads them,
 * reporting back through the IHomeworkUploadView callbacks.
 */
package cn.com.belterix.homework.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.groupcenter.GroupNoticePubAdapter;
import cn.com.belterix.homework.bean.HWStudentWorksDTO;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.homework.bean.HomeworkUploadResult;
import cn.com.belterix.homework.presenter.HomeworkUploadPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkUploadView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.OnlineFile;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class HomeWorkSubmitActivity extends BaseActivity implements
        IHomeworkUploadView {
    /**
     * Application object cast in onCreate. It supplies the device info used in the voice file name
     * and the wake lock held between onResume and onPause.
     */
    private AppContext appContext;

    /**
     * Built with this activity as its view, so upload progress and results come back to
     * showLoding, closeLoading and the onUpload callbacks.
     */
    private HomeworkUploadPresenter mPresenter = new HomeworkUploadPresenter(this);

    /**
     * The bound fields below are filled from these layout ids by the generated binder. They stay
     * null until binding has run and are nulled again by unbind.
     */
    @Bind(R.id.dialog_picture_selector)
    View vPictureSelector;
    @Bind(R.id.dialog_picture_selector_from_album)
    Button btnFromAlbum;
    @Bind(R.id.dialog_picture_selector_from_camara)
    Button btnFromCamara;
    @Bind(R.id.cancel)
    Button btnCancel;
    @Bind(R.id.view_note_publish_content)
    View vEditArea;
    @Bind(R.id.view_note_publish_pictures)
    GridView gvPictures;
    @Bind(R.id.view_note_publish_words)
    EditText etWords;
    @Bind(R.id.view_note_publish_voice)
    View vAddRecord;
    @Bind(R.id.view_note_publish_record_button_box)
    View vRecordWidgets;
    @Bind(R.id.view_note_publish_press_to_talk)
    TextView rivPressToTalk;
    @Bind(R.id.recorder_box)
    View vRecordEffectWidgets;
    @Bind(R.id.recorder_bmp)
    ImageView ivRecordEffect;
    @Bind(R.id.confim_to_end_recording)
    Button endRecording;
    @Bind(R.id.remove_recording)
    Button removeRecording;
    @Bind(R.id.icon_voice_black)
    ImageView ivVoiceBlack;
    @Bind(R.id.view_note_publish_voice_tag)
    TextView tvVoiceTag;
    @Bind(R.id.view_note_publish_voice_arrow)
    ImageView ivVoiceArrow;
    @Bind(R.id.view_note_publish_voice_record)
    TweetPlayView vVoice;
    @Bind(R.id.loading_box)
    View vLoading;

    private EmotionSelector emotionSelector;
    private HeaderView headerView;
    private TextView tvSend;

    /**
     * Asks whether to leave and discard the draft. The back arrow and the back key show it when
     * there is text, a picture or a voice.
     */
    private FoxConfirmDialog dialogDeleteWarning;
    /**
     * Confirmation whose positive button empties the text box.
     */
    private FoxConfirmDialog dialogClearWordsWarning;

    /**
     * Random id with its hyphens stripped, made once per screen and passed with the upload call.
     */
    private String uuid;
    private HttpUtils httpUtils;
    private InputMethodManager imm;
    private LoadingWindow mLoading;

    private FleafMediaRecorder mRecorder;
    private MediaPlayer mediaPlayer;

    private String statNotePubViewTitle = "HomeWorkSubmitActivity";

    /**
     * Bottom menu of upload options. It is created on the first tap of the last grid cell and
     * reused afterwards.
     */
    private BottomPopuWindow window;
    private GroupNoticePubAdapter adtPicture;
    /**
     * Files picked through the file selector (request code 8). onCreate hands this same list to
     * the grid adapter, and init sends its entries as attachments.
     */
    private List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();

    private String homeWorkId;
    /**
     * onCreate overwrites this default from the intent. The value "english_read" makes filter
     * demand a voice recording.
     */
    private String homeworkType = "ordinary";
    /**
     * The newly recorded voice; while it is non-null, hasVoice returns true. addVoiceToNote sets
     * it and the voice view's delete button clears it.
     */
    private FoxAudio voice;
    private TweetItem mVoiceItem;
    /**
     * Path of the current recording file. After initEditView it holds the earlier voice's URL
     * instead. cancelRecording and onRecorderError delete whatever file this names.
     */
    private String voicePath;
    private String voiceId;
    /**
     * Voice length, taken from the recorder or from the earlier attachment. It is sent with the
     * upload and multiplied by 1000 for the voice's duration.
     */
    private long mediaLength;
    /**
     * Read from the intent. It selects the resubmit rules in filter and the building of delete ids
     * in init.
     */
    private boolean repartSubmit = false;//是否重交
    /**
     * Built by initEditView only when the earlier answer holds an audio with a positive duration.
     * If the user deletes it, init adds its id to attachDelId.
     */
    private FoxAudio oldAudio = null;//旧的音乐附件
    private HWStudentWorksDTO studentWork;
    /**
     * Comma-separated ids of earlier attachments to remove. init rebuilds it on each resubmit
     * before the presenter call reads it.
     */
    private String attachDelId;//旧的附件删除ID
    private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {

        @Override
        public void onEmotionSelect(SpannableString str) {
            // Inserts the emoticon at the cursor position rather than appending it to the end.
            etWords.getText().insert(etWords.getSelectionStart(), str);
        }

        @Override
        public void onEmotionDelete() {
            int selection = etWords.getSelectionStart();
            String content = etWords.getText().toString();
            // When the cursor is at position 0 there is nothing to delete.
            if (selection > 0) {
                // Takes only the single character just before the cursor.
                String strEndTag = content.substring(selection - 1, selection);
                // A closing bracket is taken as the end of an emoticon code written as [name],
                // which is removed whole. For example, with "hi[smile]" and the cursor at 9, "["
                // is found at 2 and delete(2, 9) leaves "hi".
                if ("]".equals(strEndTag)) {
                    // lastIndexOf looks only at the part before the cursor. If there is no "[",
                    // only the "]" is removed.
                    int start = content.lastIndexOf("[", selection - 1);
                    if (start < 0) {
                        start = selection - 1;
                    }
                    int end = selection;
                    etWords.getText().delete(start, end);
                } else {
                    // Any other character before the cursor is removed on its own.
                    etWords.getText().delete(selection - 1, selection);
                }
            }
        }

        @Override
        public void onBlankEmotionSelect() {
        }
    };
    /**
     * Photo path returned by UIhelper.startActionCamera. onActivityResult reads it back for
     * request code 1.
     */
    private String path = "";
    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only the last grid cell opens the menu. position + 1 equal to the count means the
            // final cell, for example count 3 and position 2.
            if (adtPicture.getCount() == position + 1) {
                if (window == null) {
                    window = new BottomPopuWindow(HomeWorkSubmitActivity.this, gvPictures);
                    // The menu texts come from the homeworkUploadOps array, whose order must match
                    // the switch in popItemClickListener.
                    List<String> ops = Arrays.asList(HomeWorkSubmitActivity.this
                            .getResources().getStringArray(R.array.homeworkUploadOps));
                    window.setInitAdapter(ops);
                    window.setListViewItemListener(popItemClickListener);
                }
                window.show();
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0, 1 and 2 open the camera, the album and the file picker; the file
                // picker is given the current file count. The menu is dismissed after any tap.
                switch (position) {
                    case 0:
                        startActionCamera(); // 打开拍照
                        break;
                    case 1:
                        startTakePicture(); // 打开图片浏览器
                        break;
                    case 2:
                        UIhelper.startSelectFile(HomeWorkSubmitActivity.this, filepaths.size());
                        break;

                    default:
                        break;
                }
                window.dismiss();
            }

        };
    };
    /**
     * Set only while oldAudio exists, when the user deletes the preloaded voice. filter and init
     * both read it.
     */
    private boolean delete_oldvoice = false;//是否删除旧的音乐附件
    /**
     * Size of OnlineFile after initEditView. filter compares it with the size of the removal cache
     * to tell whether every earlier attachment has been removed.
     */
    private int oldAttachNum = 0;//旧的附件数量

    private void startActionCamera() {
        // The helper returns the target file path, which is kept here for onActivityResult.
        path = UIhelper.startActionCamera(
                HomeWorkSubmitActivity.this, "start_from_upload_homework");
    }

    private void startTakePicture() {
        UIhelper.startTakePicture(this,
                "start_from_upload_homework");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_homework_pub);

        appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        SharedPreferenceUtils.getInstances("account_settings", this);

        uuid = UUID.randomUUID().toString().replaceAll("-", "");

        // finish here only schedules the close; the code below still runs, with the intent fields
        // left at their defaults.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            homeWorkId = bundle.getString("HomeWorkId");
            homeworkType = bundle.getString("HomeworkType");
            studentWork = (HWStudentWorksDTO) bundle.get("StudentWork");
            repartSubmit = bundle.getBoolean("RepartSubmit");
        } else {
            finish();
        }
        // Empties the shared online file list before initEditView refills it with the earlier
        // answer's attachments.
        OnlineFile.clear();
        FoxBitmap online_add = new FoxBitmap();
        online_add.setId("aaccb330b7814688af3b0022fea779e3");

        // 初始化表情选择器
        emotionSelector = new EmotionSelector(this);
        emotionSelector.onCreate(savedInstanceState);
        emotionSelector.setEmotionActionListener(emotionActionListener);

        // Header,显示标题、发布按钮和返回按钮。
        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.do_homework);
        // The header's operate text is turned into the submit button; its click runs publishNote.
        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.tv_submit);

        dialogClearWordsWarning = new FoxConfirmDialog(HomeWorkSubmitActivity.this, R.string.view_note_publish_words_clear_title,
                R.string.view_note_publish_words_clear_content);
        dialogClearWordsWarning
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                etWords.setText("");
                            }
                        })
                .setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogClearWordsWarning.hide();
                            }
                        })
                .setPositiveButtonText(R.string.confirm)
                .setNegativeButtonText(R.string.cancel);

        dialogDeleteWarning = new FoxConfirmDialog(HomeWorkSubmitActivity.this, R.string.sys_exit_title,
                R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Bimp.destory();
                                // Deletes the recorded voice file before leaving, so a discarded
                                // draft leaves no recording on disk.
                                if (hasVoice()) {
                                    FileUtils.deleteFile(voice.getUri());
                                }
                                finish();
                            }
                        })
                .setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialogDeleteWarning.hide();
                            }
                        })
                .setPositiveButtonText(R.string.sys_exit_now)
                .setNegativeButtonText(R.string.sys_continue_edit);
        // The adapter gets the same filepaths list, so onActivityResult only needs
        // notifyDataSetChanged after adding to it.
        adtPicture = new GroupNoticePubAdapter(this, filepaths);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);

        vAddRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the record panel resets and drops any recorder from an earlier session,
                // so the next startRecording makes a new file.
                if (mRecorder != null) {
                    mRecorder.resertMediaRecord();
                    mRecorder = null;
                }
                imm.hideSoftInputFromWindow(etWords.getWindowToken(),
                        0);
                emotionSelector.hide();

                vRecordWidgets.setVisibility(View.VISIBLE);
                removeRecording.setVisibility(View.GONE);
                endRecording.setVisibility(View.GONE);
            }
        });
        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and attaches the recording first, then returns the controls to NONE for
                // the next one.
                recordComplete();
                resertRecordView();
            }
        });
        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the controls, then stops the recorder and deletes its file.
                resertRecordView();
                cancelRecording();
            }
        });
        rivPressToTalk.setOnClickListener(new View.OnClickListener() {
            Drawable voiceImage = null;

            @Override
            public void onClick(View v) {

                // Each tap moves the state from NONE to START, from START to PAUSE, and from PAUSE
                // back to START. NONE and PAUSE both call startRecording, which creates a recorder
                // when there is none and resumes the existing one otherwise.
                switch (recordOperStatus) {
                    case NONE:
                        // The panel is disabled while recording; showAddVoiceTag enables it again.
                        vRecordWidgets.setEnabled(false);
                        recordOperStatus = RecordOperStatus.START;

                        voiceImage = getResources().getDrawable(
                                R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0,
                                voiceImage.getIntrinsicWidth(),
                                voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null,
                                null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        vRecordEffectWidgets.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        // End stays hidden while recording and appears only when paused, so a
                        // recording is completed from the paused state.
                        endRecording.setVisibility(View.GONE);
                        startRecording();

                        break;
                    case START:
                        recordOperStatus = RecordOperStatus.PAUSE;

                        voiceImage = getResources().getDrawable(
                                R.drawable.btn_press_to_talk);
                        voiceImage.setBounds(0, 0,
                                voiceImage.getIntrinsicWidth(),
                                voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null,
                                null);
                        rivPressToTalk.setText(R.string.widget_chat_input_continue_record);
                        removeRecording.setVisibility(View.GONE);
                        endRecording.setVisibility(View.VISIBLE);
                        vRecordEffectWidgets.setVisibility(View.GONE);

                        pauseRecording();
                        break;
                    case PAUSE:
                        recordOperStatus = RecordOperStatus.START;
                        voiceImage = getResources().getDrawable(
                                R.drawable.btn_press_to_end_talk);
                        voiceImage.setBounds(0, 0,
                                voiceImage.getIntrinsicWidth(),
                                voiceImage.getIntrinsicHeight());
                        rivPressToTalk.setCompoundDrawables(null, voiceImage, null,
                                null);
                        rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                        vRecordEffectWidgets.setVisibility(View.VISIBLE);
                        removeRecording.setVisibility(View.VISIBLE);
                        endRecording.setVisibility(View.GONE);


                        startRecording();
                        break;
                    default:
                        break;
                }

            }
        });
        // Tapping the panel background hides the panel.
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
        vVoice.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the new voice and restores the add-voice prompt. If an earlier voice was
                // preloaded, delete_oldvoice marks it for removal on resubmit.
                voice = null;
                showAddVoiceTag();
                if (oldAudio != null) {
                    delete_oldvoice = true;
                }

            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNote();
            }
        });
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves at once when there is nothing to lose; otherwise the user is asked first.
                if (StringUtils.isEmpty(etWords.getText().toString())
                        && !hasPicture() && !hasVoice()) {
                    finish();
                } else {
                    dialogDeleteWarning.show();
                }
            }
        });
        // An empty listener consumes taps on the loading overlay so they do not reach the views
        // underneath.
        vLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs last, after the adapter and the voice view's listeners exist.
        initEditView();//编辑作业
    }

    private void initEditView() {
        // Applies only when earlier work came in the intent; otherwise the form stays empty.
        if (studentWork != null) {
            etWords.setText(studentWork.getContent());
            if (CollectionUtils.isEmpty(studentWork.getAnswers())) {
                return;
            }
            // Works on a copy, so removing the voice entry below leaves the earlier work's answer
            // list unchanged.
            ArrayList<HomeWorkAttachDTO> attachs =
                    (ArrayList<HomeWorkAttachDTO>) (studentWork.getAnswers()).clone();

            if (CollectionUtils.isEmpty(attachs)) {
                return;
            }

            List<HomeWorkAttachDTO> audioWithLength = new ArrayList<HomeWorkAttachDTO>();
            HomeWorkAttachDTO initVoice = new HomeWorkAttachDTO();
            for (HomeWorkAttachDTO attach : attachs) {
                // Only audio with a positive duration counts as a voice. The first such audio
                // becomes the voice, and the rest stay ordinary attachments.
                if ("audio".equals(attach.getFileType()) && attach.getDuration() > 0) {
                    audioWithLength.add(attach);
                }
            }
            if (audioWithLength.size() > 0) {
                initVoice = audioWithLength.get(0);
                HomeWorkAttachDTO voiceAttach = initVoice;

                oldAudio = new FoxAudio();
                oldAudio.setResSuffix(voiceAttach.getSuffix());
                // The size arrives as a string and is parsed as a long; a non-numeric value throws
                // NumberFormatException here.
                oldAudio.setLength(Long.parseLong(voiceAttach.getSize()));
                oldAudio.setSuffix(voiceAttach.getSuffix());
                oldAudio.setId(voiceAttach.getId());
                oldAudio.setFileName(oldAudio.getId() + "." + oldAudio.getResSuffix());
                oldAudio.setDuration(voiceAttach.getDuration());

                String url = "";
                // Uses the CDN URL of the transcoded path when there is one. Otherwise the file
                // URL is built from the host and the attachment id.
                if (!StringUtils.isEmpty(voiceAttach.getTransPath())) {
                    url = Constants.getCDNUrl(voiceAttach.getTransPath());
                } else {
                    url = Constants.buildFileUrl(httpUtils.getHost(), voiceAttach.getId());
                }
                oldAudio.setUrl(url);
                oldAudio.setFilePath(Constants.buildFilePath());
                oldAudio.setUri(Constants.buildFilePath() + oldAudio.getFileName());
                vVoice.setVisibility(View.VISIBLE);

                mediaLength = voiceAttach.getDuration();
                voicePath = oldAudio.getUrl();
                tvVoiceTag.setVisibility(View.GONE);
                ivVoiceArrow.setVisibility(View.GONE);
                ivVoiceBlack.setVisibility(View.GONE);
                // Disabled so that no second voice can be recorded until this one is deleted.
                vAddRecord.setEnabled(false);

                //初始化录音或者音频信息
                oldAudio.setDuration(mediaLength * 1000);
                oldAudio.setUri(Constants.buildFilePath() + oldAudio.getFileName());

                mVoiceItem = new TweetItem();
                mVoiceItem.setId(oldAudio.getId());
                mVoiceItem.setVoice(oldAudio);

                vVoice.bindListener(mVoiceItem);
                vVoice.setVisibility(View.VISIBLE);
                // Removed so the loop below does not list the voice a second time as an
                // attachment.
                attachs.remove(initVoice);
            }


            for (HomeWorkAttachDTO attach : attachs) {
                FoxMedia currFile = attach.toFoxMedia();
                currFile.setFileName(attach.getResourceName());
                if ("audio".equals(attach.getFileType())) {
                    currFile.setFilePath(Constants.buildFilePath());
                    // wma audio gets the attachment CDN URL and an mp3 suffix. Other audio and
                    // every non-audio file get a host URL built from currFile.obj.
                    if ("wma".equalsIgnoreCase(attach.getSuffix())) {
                        currFile.setUrl(Constants.buildAttachCDNUrl(attach));
                        currFile.setSuffix("mp3");
                    } else {
                        currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
                    }
                } else {
                    currFile.setFilePath(Constants.buildFilePath());
                    currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
                }
                OnlineFile.add(currFile);
            }
            // Taken after the loop so that filter can compare it with the number of removed
            // attachments.
            oldAttachNum = OnlineFile.getSize();
            adtPicture.notifyDataSetChanged();
        }


    }

    /**
     * 重置录音控件
     */
    private void resertRecordView() {
        // Returns the toggle to NONE so the next tap starts a fresh cycle.
        recordOperStatus = RecordOperStatus.NONE;
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),
                voiceImage.getIntrinsicHeight());
        rivPressToTalk.setCompoundDrawables(null, voiceImage, null,
                null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        vRecordEffectWidgets.setVisibility(View.GONE);
        vRecordWidgets.setVisibility(View.GONE);
    }

    private void showImm() {
        emotionSelector.hide();
        imm.showSoftInput(etWords, 0);
    }

    //开始录音

    private void initVoiceRecorder() {
        // Each recording gets a new random id and an .amr file under the app file path;
        // addVoiceToNote later builds the voice id from this id.
        voiceId = StringUtils.getUUID();
        voicePath = StringUtils.concat(Constants.buildFilePath(),
                voiceId, ".amr");

        mRecorder = new FleafMediaRecorder(ivRecordEffect, voicePath);
    }

    private void pauseRecording() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    private void startRecording() {
        try {
            // Without a recorder a new file is started; with one, the paused recording resumes.
            // Any failure goes to onRecorderError, which resets the controls.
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

    private void cancelRecording() {
        showAddVoiceTag();
        try {
            mRecorder.stop();
        } catch (IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
        // The file is deleted even when stopping failed, after the error has been reported.
        FileUtils.deleteFile(voicePath);
    }

    private void recordComplete() {
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
            // A recording whose duration is below 1 is rejected with a too-short message instead
            // of being attached.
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

    private void addVoiceToNote() {
        // An existing voice object is reused with its id kept, and only the data below is
        // refreshed.
        if (voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(voicePath));
        }
        // The upload name is a device-info string plus the suffix; init strips its spaces before
        // sending.
        voice.obj = getString(R.string.sys_voice_from_android,
                appContext.getDevicesInfo())
                + "." + voice.getSuffix();
        voice.setLength(mediaLength);

        File file = new File(voicePath);
        // Size in kilobytes, rounded to the nearest whole number. For example, 1536 bytes give
        // 1.5, which rounds to 2.
        float voiceSize = Math.round(file.length() / 1024F);

        voice.setSize(voiceSize);
        voice.setUri(voicePath);
        voice.setUrl(voicePath);
        voice.setDuration(mediaLength * 1000);
        voice.setDownloadState(2);

        vRecordWidgets.setVisibility(View.GONE);

        mVoiceItem = new TweetItem();
        mVoiceItem.setId(voice.getId());
        mVoiceItem.setVoice(voice);

        vVoice.bindListener(mVoiceItem);
        vVoice.setVisibility(View.VISIBLE);

        showVoice();
    }

    private void showAddVoiceTag() {
        vVoice.setVisibility(View.GONE);
        vAddRecord.setEnabled(true);
        vRecordWidgets.setEnabled(true);
        tvVoiceTag.setVisibility(View.VISIBLE);
        ivVoiceBlack.setVisibility(View.VISIBLE);
        ivVoiceArrow.setVisibility(View.VISIBLE);
    }

    private void showVoice() {
        tvVoiceTag.setVisibility(View.GONE);
        ivVoiceArrow.setVisibility(View.GONE);
        ivVoiceBlack.setVisibility(View.GONE);
        vVoice.setVisibility(View.VISIBLE);
        vAddRecord.setEnabled(false);
    }

    private void onRecorderError(String errorMsg) {
        resertRecordView();
        // The controls are always reset. The file is deleted and the message shown only when a
        // recording path exists.
        if (!StringUtils.isEmpty(voicePath)) {
            File file = new File(voicePath);
            FileUtils.deleteFile(file);

            FoxToast.showException(this, getString(
                    R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
        }
    }

    private void stopAudio() {
        // The player is app-wide and is stopped only if playing, so pausing or submitting silences
        // any voice playback.
        if (getMediaPlayerInstance().isPlaying()) {
            getMediaPlayerInstance().stop();
        }
    }

    private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
        return AppContext.getInstance().getOpenMediaPlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String commond = intent.getStringExtra("commond");
        // A "finish" command closes the screen. Any other new intent refreshes the grid with
        // action 1 and shows the edit area again.
        if ("finish".equals(commond)) {
            this.finish();
        } else {
            adtPicture.setAction(1);
            adtPicture.update();
            vPictureSelector.setVisibility(View.GONE);
            vEditArea.setVisibility(View.VISIBLE);
            etWords.requestFocus();
        }
    }

    private void addPictureToNote(String path) {
        // The picture list is capped at nine, and further shots are ignored without notice.
        if (Bimp.drr.size() < 9) {
            Bimp.drr.add(path);
            adtPicture.setAction(0);
            adtPicture.update();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored. Code 1 is the camera shot, which uses the path saved when
        // the camera started; code 8 is the file picker's list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:
                    if (!StringUtils.isEmpty(path)) {
                        addPictureToNote(path);
                        Bimp.oriCameraPaths.add(path);

                        vPictureSelector.setVisibility(View.GONE);
                        vEditArea.setVisibility(View.VISIBLE);
                    }

                    break;

                case 8:
                    List<String> list = data
                            .getStringArrayListExtra("list_data");
                    if (!CollectionUtils.isEmpty(list)) {
                        for (String originalPath : list) {
                            if (!StringUtils.isEmpty(originalPath)) {
                                ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
                                String suffix = FileUtils.getExt(originalPath), name = "";
                                File file = new File(originalPath);
                                name = file.getName();
                                // Only the last extension is dropped, so "notes.v2.pdf" gives the
                                // name "notes.v2" and the suffix is taken separately.
                                if (name.lastIndexOf(".") > -1) {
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
                    // The grid is refreshed even when nothing was added, since filepaths is the
                    // adapter's own list.
                    adtPicture.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @Title filter
     * @Description 这里增加一个对作业的过滤, 因为如果走后边走的有点深了, 就得在好多个地方加限制，不如在这儿
     * * 只在点击了提交按钮时进行判断,加了限制
     */
    private boolean filter() {
        // Returns true when the upload may go ahead; each blocking case shows a warning toast
        // before returning false.
        boolean canSend = true;
        boolean gotVoice = hasVoice();
        boolean gotPic = hasPicture();
        boolean gotFile = true;
        if (CollectionUtils.isEmpty(filepaths)) {
            gotFile = false;//是否有附件
        }
        String content = etWords.getText().toString();
        // On a first submission, english_read needs a voice, and other types need at least one of
        // voice, valid text, picture or file. On a resubmission, english_read is blocked only when
        // there is no new voice and the earlier voice was deleted.
        if (repartSubmit) {
            //重交作业时的过滤
            if ("english_read".equals(homeworkType)) {
                if (!gotVoice) {
                    if (delete_oldvoice) {
                        //原来有和声， 不修改，并且删除，不让提交
                        FoxToast.showException(this,
                                R.string.warn_upload_english_read_homework, Toast.LENGTH_SHORT);
                        canSend = false;

                    } else if (gotPic || gotFile || !content.equals(studentWork.getContent())
                            || CollectionUtils.isEmpty(OnlineFile.getRemoveListCache())) {
                        //不管新增图片、附件、更改文字内容、删图片附件都可以提交
                        //DO Nothing
                    }
                }
            } else {//not english_read
                // Narrows to resubmissions with no new voice, picture or file and with text empty
                // or unchanged, where something was removed or the text was cleared. The checks
                // inside then decide whether anything of the answer would remain.
                if (!gotVoice && !gotPic && !gotFile
                        && (StringUtils.isEmpty(content) || content.equals(studentWork.getContent()))
                        && (OnlineFile.getRemoveListCache().size() != 0 || !content.equals(studentWork.getContent())
                        || delete_oldvoice)) {
                    //加入判断逻辑
                    boolean voiceEmpty = true, contentEmpty = true, attachEmpty = true;
                    //判断之前是否有音频，这里加入判断,上边是判断现在是否有音频,有声的部分
                    if (gotVoice) {//现在有声,不管下边怎么样，都可以提交
                        voiceEmpty = false;
                    } else {
                        //现在没声，之前有，并且不删除，这样就有声
                        if (oldAudio != null && !delete_oldvoice) {
                            voiceEmpty = false;
                        }
                    }
                    if (StringUtils.isValidInput(content)) {//空白不合法，这个判断为true的话就不是空
                        contentEmpty = false;
                    }
                    if (gotPic) {
                        attachEmpty = false;
                    } else if (gotFile) {
                        attachEmpty = false;
                    } else if (OnlineFile.getRemoveListCache().size() != oldAttachNum) {
                        attachEmpty = false;
                    }
                    //三者都为true的时候不能提交
                    if (voiceEmpty && contentEmpty && attachEmpty) {
                        FoxToast.showException(this,
                                R.string.warn_upload_homework, Toast.LENGTH_SHORT);
                        canSend = false;
                    }
                }
            }
        } else {
            //第一次交作业时过滤
            if ("english_read".equals(homeworkType)) {//英语朗读作业过滤
                if (!gotVoice && canSend) {
                    FoxToast.showException(this,
                            R.string.warn_upload_english_read_homework, Toast.LENGTH_SHORT);
                    canSend = false;
                }
            } else {//其他类型的检测
                if (!gotVoice && !hasWords() && !gotPic && !gotFile) {//这里检测没有作业
                    FoxToast.showException(this,
                            R.string.warn_upload_homework, Toast.LENGTH_SHORT);
                    canSend = false;
                }
            }
        }

        return canSend;


    }

    private void hideBottomWidgets() {
        emotionSelector.hide();
        imm.hideSoftInputFromWindow(etWords.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void publishNote() {
        //过滤逻辑
        if (filter()) {
            // Stops playback and hides the keyboard and emoticons before the upload starts.
            stopAudio();
            hideBottomWidgets();

            uploadHomeWork();
        }
    }

    private void uploadHomeWork() {
        String content = etWords.getText().toString();
        // LinkedHashMap keeps insertion order, so the files line up with fileNames: pictures
        // first, then picked files, then the voice.
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        LinkedList<String> fileNames = new LinkedList<String>();
        init(files, fileNames);

        // attachDelId is read here after init has just rebuilt it.
        mPresenter.uploadHomeWork(homeWorkId, content, files, fileNames, mediaLength, null, null, repartSubmit, attachDelId, uuid);


    }

    @Override
    public void onUploadSuccess(HomeworkUploadResult result) {
        // A reply whose success flag is false shows its message; a successful one opens the
        // confirmation dialog.
        if (result.isSuccess()) {
            createDialog(result);

        } else {
            FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onUploadFailed(String message) {
        FoxToast.showWarning(getApplicationContext(), message, Toast.LENGTH_SHORT);

    }

    @Override
    public void onPublishSuccess(String result) {
        //不需要
    }

    @Override
    public void showLoding() {
        // A new loading window anchored on the text box is created on each call.
        mLoading = new LoadingWindow(this, etWords);
        mLoading.show();
    }

    @Override
    public void closeLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    private void init(LinkedHashMap<String, File> files, LinkedList<String> fileNames) {
        // 读取图片地址
        if (hasPicture()) {
            // Picture files and names come from AlbumFileUtils.fillListInDir; spaces are removed
            // from each name.
            List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
            for (FoxBitmap foxBitmap : bitmaps) {
                files.put(foxBitmap.getUri(), new File(foxBitmap.getUri()));
                fileNames.add(foxBitmap.obj.toString().replaceAll(" ", ""));
            }

        }
        //读取附件
        if (!CollectionUtils.isEmpty(filepaths)) {
            for (ClassFilePathDTO pathDTO : filepaths) {
                File f = new File(pathDTO.getPath());
                files.put(pathDTO.getPath(), f);
                fileNames.add(f.getName());
            }
        }
        //重交了作业就可能要删除原有的附件
        if (repartSubmit) {
            attachDelId = "";
            if (!CollectionUtils.isEmpty(OnlineFile.getRemoveListCache())) {
                StringBuilder sb = new StringBuilder();
                for (FoxMedia item : OnlineFile.getRemoveListCache()) {
                    sb.append(item.obj).append(",");
                }
                // Drops the trailing comma, so the ids a and b give "a,b".
                sb.deleteCharAt(sb.length() - 1);
                attachDelId = sb.toString();
            }
            if (delete_oldvoice) {//判断是否删除了旧的录音文件
                if (StringUtils.isEmpty(attachDelId)) {
                    // The deleted earlier voice id is appended to any other ids, so removed
                    // attachments a and b plus voice v give "a,b,v".
                    attachDelId = oldAudio.getId();
                } else {
                    attachDelId += "," + oldAudio.getId();
                }
            }
        }
        // 录音地址
        if (hasVoice()) {
            files.put(voice.getUri(), new File(voice.getUri()));
            fileNames.add(voice.obj.toString().replaceAll(" ", ""));
        }

    }

    private void createDialog(final HomeworkUploadResult result) {
        FoxConfirmDialog dialog = new FoxConfirmDialog(HomeWorkSubmitActivity.this, R.string.sys_exit_title,
                R.string.hw_submit_success);
        dialog.setPositiveButtonText(R.string.btn_dialog_confirm)
                .setOnPositiveButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Message msg = new Message();
                                msg.obj = result;
                                // Broadcasts the result under TYPE_HOMEWORK_SUBMIT_SUCCESS before
                                // closing, so that listening screens can refresh.
                                msg.what = MsgObservable.TYPE_HOMEWORK_SUBMIT_SUCCESS;
                                MsgObservable.getInstance().notifyMsgObservers(msg);
                                HomeWorkSubmitActivity.this.finish();
                            }
                        });
        // The dialog cannot be cancelled, so the result is broadcast and the screen closes only
        // through its button.
        dialog.setCancelable(false);
        dialog.show();
    }

    private boolean hasPicture() {
        // A draft has pictures when the shared Bimp.bmp list is non-empty.
        return Bimp.bmp.size() > 0;
    }

    private boolean hasVoice() {
        return voice != null;
    }

    private boolean hasWords() {
        // Uses the same isValidInput test that filter applies to the text, where blank input
        // counts as empty.
        return StringUtils.isValidInput(etWords.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is taken on each resume and released in onPause, keeping acquire and
        // release paired.
        appContext.getmWakeLock().acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appContext.getmWakeLock().release();
        stopAudio();
    }

    @Override
    protected void onDestroy() {
        // Releases the voice view, the dialogs, the picture records, the recorder and the online
        // file list, and clears the presenter's tasks, before the superclass teardown.
        vVoice.unbindListener();
        if (dialogDeleteWarning != null) {
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if (dialogClearWordsWarning != null) {
            dialogClearWordsWarning.dismiss();
            dialogClearWordsWarning = null;
        }
        Bimp.clearRecords();
        if (mRecorder != null) {
            mRecorder.onDestroy();
        }
        OnlineFile.clear();
        System.gc();
        mPresenter.clearTasks();
        super.onDestroy();
    }

    // 返回键监听
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open record panel, discarding any recording in progress. Then
            // it asks before leaving a non-empty draft, and only otherwise does it fall through to
            // the default handling.
            if (vRecordWidgets.getVisibility() == View.VISIBLE) {
                vRecordWidgets.setVisibility(View.GONE);
                if (mRecorder != null) {
                    resertRecordView();
                    cancelRecording();
                }
                return true;
            }
            if (!StringUtils.isEmpty(etWords.getText().toString())
                    || hasPicture() || hasVoice()) {
                dialogDeleteWarning.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggle state of the record button; resertRecordView sets it back to NONE.
     */
    private RecordOperStatus recordOperStatus = RecordOperStatus.NONE;

    /**
     * NONE means no recording in the current cycle, START means recording, and PAUSE means paused
     * with End visible.
     */
    enum RecordOperStatus {
        NONE, START, PAUSE
    }
}
