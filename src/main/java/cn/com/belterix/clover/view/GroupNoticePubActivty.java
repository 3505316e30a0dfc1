/*
 * Composes and publishes a group notice made of a title of up to 20 characters, a body of up to
 * 1000 characters, attached photos or files, and an optional recorded voice clip. The talk button
 * steps a small state machine (NONE, START, PAUSE) that drives FleafMediaRecorder. The Done and
 * Delete buttons either turn the recording into a FoxAudio shown in the RecordView or throw it
 * away; the RecordView then calls back here to play or delete the clip. Publishing checks the text
 * and gathers album images, file attachments and the voice file into one list. It uploads them
 * through GroupApiImpl on a worker thread, and MyHandler reports the result back on the thread
 * that created the activity. The recorder, voice and attachment state live in fields, and the
 * album selection lives in Bimp's static lists, which the picture adapter also reads.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
import cn.com.belterix.clover.album.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.clover.album.task.GroupPicUpdateManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CustomGridView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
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
import java.util.List;

/**
 * description: 群组通知发布
 */
public class GroupNoticePubActivty extends FoxIocActivity implements RecordView.RecordListener{
    public static final String TAG = "Clover-NotePubView";
    /**
     * Output path that the camera launch returns; case 1 of onActivityResult reads it, and an
     * empty value means no photo is added.
     */
    private String path = "";
    /**
     * Values of Message.what that the publish thread sends to MyHandler; only the error code
     * carries text, in msg.obj.
     */
    public static final int VIEW_STATE_TWEET_ERROR = -1;
    public static final int VIEW_STATE_TWEET_PUBLISH_FAIL = 9;
    public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
    private RotateImageView rivPlain;
    private TextView tvSend;

    @Inject
    private HttpUtils httpUtils;
    private HeaderView headerView;
    private InputMethodManager imm;
    private AppContext appContext;

    @ViewInject(id = R.id.view_note_publish_words)
    private EditText etWords;
    @ViewInject(id = R.id.view_note_publish_words_left)
    private Button btnClearWords;
    @ViewInject(id = R.id.view_note_publish_voice)
    private View vAddRecord;
    @ViewInject(id = R.id.view_tweet_publish_voice_delete)
    private RotateImageView rivVoiceDelete;
    @ViewInject(id = R.id.view_note_publish_voice_record)
    private RecordView vVoice;
    @ViewInject(id = R.id.view_note_publish_voice_tag)
    private TextView tvVoiceTag;
    @ViewInject(id = R.id.view_note_publish_title)
    private EditText etTitle;
    @ViewInject(id = R.id.view_note_publish_content)
    private View vEditArea;
    @ViewInject(id = R.id.view_tweet_publish_voice_length)
    private TextView tvVoiceLength;
    @ViewInject(id = R.id.view_note_emotion_pictures)
    private CustomGridView fgvEmotions;
    @ViewInject(id = R.id.view_note_publish_visual_text)
    private TextView tvVisual;
    @ViewInject(id = R.anim.circle)
    private Animation animCircle;
    @ViewInject(id = R.id.loading)
    private ImageView ivLoading;
    @ViewInject(id = R.id.loading_box)
    private View vLoading;
    @ViewInject(id = R.id.recorder_bmp)
    private ImageView ivRecordEffect;
    @ViewInject(id = R.id.view_note_publish_voice_arrow)
    private ImageView ivVoiceArrow;
    @ViewInject(id = R.id.view_note_publish_record_button_box)
    private View vRecordWidgets;
    @ViewInject(id = R.id.view_tweet_publish_voice_icon)
    private ImageView ivVoicePlay;
    @ViewInject(id = R.id.view_note_publish_press_to_talk)
    private TextView rivPressToTalk;
    @ViewInject(id = R.id.recorder_box)
    private View vRecordEffectWidgets;

    /**
     * Exit confirmation, shown only when the body text is non-empty; its positive button drops the
     * album selection and the voice file before finishing.
     */
    private FoxConfirmDialog dialogDeleteWarning;
    private FoxConfirmDialog dialogClearWordsWarning;
    /**
     * Null means no recording session. startRecording creates it on demand, and tapping the
     * add-voice row releases it and sets it back to null.
     */
    private FleafMediaRecorder mRecorder;
    private String voiceId;
    /**
     * Path of the current .amr file, set by initVoiceRecorder; recording, playback, deletion and
     * the upload list all use this one path.
     */
    private String voicePath;
    /**
     * Duration taken from the recorder after stop; it is shown in tvVoiceLength and sent as the
     * publish duration string.
     */
    private long mediaLength;
    /**
     * Non-null once a recording has been completed; publishNote adds its file to the upload, and
     * onRecordDelete sets it back to null.
     */
    private FoxAudio voice;
    private AnimationDrawable animVoiceIcon;
    private MediaPlayer mediaPlayer;
    /**
     * File attachments picked through request 8; the adapter gets this same list instance, so
     * entries added here show after notifyDataSetChanged.
     */
    List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
    private ForumDTO forumDTO;

    /**
     * Created fresh on every publish and still null before the first one, which is why each
     * handler branch checks it before dismiss.
     */
    LoadingWindow loadingWindow;
    /**
     * Created during field initialisation, so it binds to the Looper of the thread that builds the
     * activity; messages sent from the publish thread run there.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished activity strongly reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupNoticePubActivty> reference;

        public MyHandler(GroupNoticePubActivty activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupNoticePubActivty activity = reference.get();
            switch (msg.what) {
            // Publish error: hide the loading window and show the server message or the
            // network-error text passed in obj.
            case VIEW_STATE_TWEET_ERROR:
                if (activity.loadingWindow != null) {
                    activity.loadingWindow.dismiss();
                }
                String errorMsg = (String) msg.obj;
                FoxToast.showWarning(activity, errorMsg, Toast.LENGTH_LONG);
                break;
            // Failure code: only hides the loading window and shows no message.
            case VIEW_STATE_TWEET_PUBLISH_FAIL:
                if (activity.loadingWindow != null) {
                    activity.loadingWindow.dismiss();
                }
                break;
            // Success: toast, refresh the cached "notice" pictures, open the notice list for the
            // same forum, then finish and hide the loading window.
            case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
                FoxToast.showToast(activity, R.string.view_tweet_publish_send_success, 1000);
                GroupPicUpdateManager.getInstance().freshPic("notice");
                Intent intent = new Intent();
                intent.setClass(activity, GroupNoticeActivity.class);
                intent.putExtra("key_forum_dto", activity.forumDTO);
                activity.startActivity(intent);
                activity.finish();
                if (activity.loadingWindow != null) {
                    activity.loadingWindow.dismiss();
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }

    private GroupNoticePubAdapter adtPicture;
    @ViewInject(id = R.id.view_note_publish_pictures)
    private GridView gvPictures;
    private BottomPopuWindow bottomPopuWindow;

    /**
     * UIhelper returns the file the camera will write to; it is kept in path until the result
     * comes back.
     */
    private void startActionCamera() {
        path = UIhelper.startActionCamera(this, "start_from_group_notice");
    }

    private void startTakePicture() {
        // Passes how many file attachments are already chosen.
        UIhelper.startTakePicture(this, "start_from_group_notice", filepaths.size());
    }

    /**
     * Opens FileExp for request code 8, passing the combined count of file attachments and
     * selected album bitmaps.
     */
    private void startFiles() {
        Intent intent = new Intent();
        intent.putExtra("type_suff", "type_suff");
        intent.setClass(this, FileExp.class);
        intent.putExtra("count", filepaths.size() + Bimp.bmp.size());
        startActivityForResult(intent, 8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_notice_publish);

        // Forum whose notice is being posted; the publish thread reads its id, field id and name,
        // and it is passed on to GroupNoticeActivity on success.
        forumDTO = getIntent().getParcelableExtra("key_forum_dto");
        appContext = (AppContext) getApplication();
        appContext.getHost();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        new FoxBitmap().setId("aaccb330b7814688af3b0022fea779e3");

        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.group_notice_pub_title);
        rivPlain = headerView.getRivPlain();
        rivPlain.setVisibility(View.GONE);
        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.group_notice_pub);

        // The title is capped at 20 characters, while the body filter further down allows 1000.
        InputFilter[] etFilters = {
                (new InputFilter.LengthFilter(20))
        };
        etTitle.setFilters(etFilters);

        // The counter shows the characters left, 1000 minus the current length; for example a
        // 985-character body shows 15.
        btnClearWords.setText(getString(R.string.view_note_publish_words_left, (1000 - etWords.getText().toString().length())));
        btnClearWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation only when there is text to clear.
                if (!StringUtils.isEmpty(etWords.getText().toString())) {
                    dialogClearWordsWarning.show();
                }
            }
        });
        InputFilter[] filters = {
                (new InputFilter.LengthFilter(1000))
        };
        etWords.setFilters(filters);
        etWords.addTextChangedListener(new TextWatcher() {
            // Text length seen at the previous change, used to tell whether the text grew.
            int length = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnClearWords.setText(getString(R.string.view_note_publish_words_left, (1000 - etWords.getText().toString().length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The picker opens only when the text got longer and its final character is '@'.
                // For example "hi" to "hi@" opens GroupView for request 2, while deleting
                // characters never does. The check looks at the end of the whole text, not at the
                // cursor.
                if (s.length() > length) {
                    int pos = s.length() - 1;
                    if (s.charAt(pos) == '@') {
                        Intent intent = new Intent(GroupNoticePubActivty.this, GroupView.class);
                        intent.putExtra("key_view_type", ViewType.TWEET_PUB_NOTE.toString());
                        startActivityForResult(intent, 2);
                    }
                }
                length = s.length();
            }
        });
        dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
        dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etWords.setText("");
            }
        }).setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogClearWordsWarning.hide();
                            }
                        }).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);

        // Exit dialog: clearing Bimp and deleting the voice file happen before finish, so nothing
        // chosen here is left behind.
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bimp.destory();
                if (hasVoice()) {
                    FileUtils.deleteFile(voice.getUri());
                }
                GroupNoticePubActivty.this.finish();
            }
        }).setOnNegativeButtonClickListener(
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogDeleteWarning.hide();
                            }
                        }).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

        // The adapter shares filepaths and shows an add cell as its last item, which
        // picsItemListener looks for.
        adtPicture = new GroupNoticePubAdapter(this, filepaths);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);

        vAddRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases any earlier recorder and sets it to null, so the next talk press starts
                // a new file under a new id instead of continuing the old one.
                if(mRecorder != null){
                    mRecorder.resertMediaRecord();
                    mRecorder = null;
                }

                imm.hideSoftInputFromWindow(etWords.getWindowToken(), 0);
                // The record panel opens with both Delete and Done hidden; the talk button shows
                // them once recording begins.
                vRecordWidgets.setVisibility(View.VISIBLE);
                removeRecording.setVisibility(View.GONE);
                endRecording.setVisibility(View.GONE);
            }
        });

        endRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recordComplete stops and saves first; the view reset comes after, and it also
                // runs on its own inside onRecorderError if stopping fails.
                recordComplete();
                resertRecordView();
            }
        });
        removeRecording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the panel, then stops the recorder and deletes the partial file.
                resertRecordView();
                cancelRecording();
            }
        });

        rivPressToTalk.setOnClickListener(new View.OnClickListener() {
            Drawable voiceImage = null;
            @Override
            public void onClick(View view) {
                // State machine on each tap: NONE to START begins a new recording, START to PAUSE
                // pauses it and shows Done, PAUSE to START resumes the same file. Delete is
                // visible only while recording and Done only while paused, so a clip can be
                // finished only from PAUSE.
                switch (ros){
                case NONE:
                    // Disabled while a session is active; showAddVoiceTag turns it back on.
                    vRecordWidgets.setEnabled(false);
                    ros = RecordOperStatus.START;
                    voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                    rivPressToTalk.setCompoundDrawables(null, voiceImage,null, null);
                    rivPressToTalk.setText(R.string.widget_chat_input_press_end_record);
                    vRecordEffectWidgets.setVisibility(View.VISIBLE);

                    removeRecording.setVisibility(View.VISIBLE);
                    endRecording.setVisibility(View.GONE);

                    startRecording();
                    break;
                case START:
                    ros = RecordOperStatus.PAUSE;
                    voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
                    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                    rivPressToTalk.setCompoundDrawables(null, voiceImage,null, null);
                    rivPressToTalk.setText(R.string.widget_chat_input_continue_record);

                    removeRecording.setVisibility(View.GONE);
                    endRecording.setVisibility(View.VISIBLE);
                    vRecordEffectWidgets.setVisibility(View.GONE);

                    pauseRecording();
                    break;
                case PAUSE:
                    ros = RecordOperStatus.START;
                    voiceImage = getResources().getDrawable(R.drawable.btn_press_to_end_talk);
                    voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
                    rivPressToTalk.setCompoundDrawables(null, voiceImage,null, null);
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

        // Tapping the panel background only hides it and leaves the recorder in its current state.
        vRecordWidgets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vRecordWidgets.setVisibility(View.GONE);
            }
        });
        // The RecordView reports play and delete taps to onRecordStart and onRecordDelete.
        vVoice.setListener(this);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                publishNote();
            }
        });

        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the body text decides whether to confirm; a title on its own closes without
                // asking.
                if (!StringUtils.isEmpty(etWords.getText().toString())) {
                    dialogDeleteWarning.show();
                } else {
                    finish();
                }
            }
        });
    }

    //录音操作的状态
    enum RecordOperStatus{
        NONE,START,PAUSE;
    }
    private RecordOperStatus ros = RecordOperStatus.NONE;
    @ViewInject(id = R.id.confim_to_end_recording)
    private Button endRecording;//完成按钮
    @ViewInject(id = R.id.remove_recording)
    private Button removeRecording;//删除按钮

    //重置录音的模样
    private void resertRecordView(){
        ros = RecordOperStatus.NONE;
        //将按钮置为默认按钮样式
        Drawable voiceImage = getResources().getDrawable(R.drawable.btn_press_to_talk);
        voiceImage.setBounds(0, 0, voiceImage.getIntrinsicWidth(),voiceImage.getIntrinsicHeight());
        rivPressToTalk.setCompoundDrawables(null, voiceImage,null, null);
        rivPressToTalk.setText(R.string.widget_chat_input_press_to_record);
        //隐藏录音动画
        vRecordEffectWidgets.setVisibility(View.GONE);
        //隐藏整个录音框
        vRecordWidgets.setVisibility(View.GONE);
    }

    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a tap on the last cell opens the menu; with 4 cells that is position 3, and
            // other taps do nothing.
            if (adtPicture.getCount() == position + 1) {

                // The popup is built once from the groupNoticeFileOps array, anchored on the
                // header title, and reused afterwards.
                if (bottomPopuWindow == null) {
                    String[] opts = appContext.getResources().getStringArray(R.array.groupNoticeFileOps);
                    List<String> list = CollectionUtils.transferArrayToList(opts);
                    bottomPopuWindow = new BottomPopuWindow(GroupNoticePubActivty.this,
                            headerView.getTitleTv());
                    bottomPopuWindow.setInitAdapter(list);
                    bottomPopuWindow.setListViewItemListener(popuItemListener);
                }
                imm.hideSoftInputFromWindow(etWords.getWindowToken(), 0);
                bottomPopuWindow.show();
            }
        }
    };

    private AdapterView.OnItemClickListener popuItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0, 1 and 2 map to camera, gallery and file browser, so they depend on the
            // order of the groupNoticeFileOps entries.
            switch (position) {
            case 0:// Take Photo
                startActionCamera();
                bottomPopuWindow.dismiss();
                break;
            case 1:// Gallery
                startTakePicture();
                bottomPopuWindow.dismiss();
                break;
            case 2:// files
                startFiles();
                bottomPopuWindow.dismiss();
                break;
            default:
                break;
            }
        }
    };

    /*
     *      配置录音组件
     */
    private void initVoiceRecorder(){
        // Each new session gets a fresh UUID, so the file is the audio directory, then the id,
        // then ".amr".
        voiceId = StringUtils.getUUID();
        voicePath = StringUtils.concat(new String[]{Constants.buildAudioPath(), voiceId, ".amr"});
        mRecorder = new FleafMediaRecorder(ivRecordEffect, voicePath);
    }
    private void pauseRecording(){
        // Does nothing when no session exists.
        if(mRecorder != null)mRecorder.pause();
    }
    private void startRecording(){
        try {
            // No recorder means a new file and start; an existing one resumes recording into the
            // same file via continueToPlay.
            if (mRecorder == null) {
                initVoiceRecorder();
                mRecorder.start();
            }else {
                mRecorder.continueToPlay();
            }
        } catch (Exception e) {
            // Any exception from starting resets the panel and deletes the file through
            // onRecorderError.
            onRecorderError(e.getMessage());
        }
    }
    /**
     * Puts the add-voice tag back, stops the recorder and deletes the file. The delete runs even
     * when stop throws, because the catch blocks only report the error.
     */
    private void cancelRecording(){
        showAddVoiceTag();
        try {
            mRecorder.stop();
        } catch (IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
        FileUtils.deleteFile(voicePath);
    }
    private void recordComplete(){
        try {
            mRecorder.stop();
            mediaLength = mRecorder.getRecordDuration();
            // A duration below 1 is rejected as too short. The early return skips addVoiceToNote,
            // and onRecorderError deletes the file.
            if(mediaLength < 1){ //录音太短
                onRecorderError(getString(R.string.ex_audio_not_length_enough));
                return;
            }
            addVoiceToNote();
        } catch (IllegalStateException e) {
            onRecorderError(e.getMessage());
        } catch (Exception e) {
            onRecorderError(e.getMessage());
        }
    }
    private void addVoiceToNote(){

        // The FoxAudio and its id are created only once; later completions reuse the object and
        // overwrite its length, size and paths.
        if(voice == null){
            voice = new FoxAudio();
            voice.setSuffix("amr");
            voice.setId(voiceId + "." + FileUtils.getExt(voicePath));
        }
        // Display name built from the device-info string and the suffix.
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo()) + "." + voice.getSuffix();
        voice.setLength(mediaLength);
        File file = new File(voicePath);
        // Size in KB rounded to a whole number; for example a 3584-byte file is 3.5 KB and is
        // stored as 4.
        float voiceSize = Math.round(file.length() / 1024F);
        voice.setSize(voiceSize);

        // Both uri and url point at the local file, and the uri is the path publishNote uploads.
        voice.setUri(voicePath);
        voice.setUrl(voicePath);
        voice.setDownloadState(2);

        vRecordWidgets.setVisibility(View.GONE);
        showVoice();
    }
    @Override
    public void onRecordDelete() {
        FileUtils.deleteFile(voicePath);
        stopAudio();
        voice = null;
        showAddVoiceTag();
    }
    @Override
    public void onRecordStart() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopAudio();
                }
            });
        }
        if (mediaPlayer.isPlaying()) {
            stopAudio();
        }else {
            playAudio();
        }
    }

    /*
     *      主界面同录音界面的状态切换
     */
    private void showAddVoiceTag(){
        vVoice.setVisibility(View.GONE);
        vAddRecord.setEnabled(true);
        vRecordWidgets.setEnabled(true);
        tvVoiceTag.setVisibility(View.VISIBLE);
        ivVoiceArrow.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the finished clip and its formatted length, and disables the add row so only one clip
     * can exist.
     */
    private void showVoice(){

        tvVoiceTag.setVisibility(View.GONE);
        ivVoiceArrow.setVisibility(View.GONE);
        vVoice.setVisibility(View.VISIBLE);
        tvVoiceLength.setText(DateUtils.formatTimeLong(mediaLength, 12));
        vAddRecord.setEnabled(false);
    }
    /**
     * Always resets the panel. The file is deleted and the message is shown only when voicePath is
     * non-empty, meaning a recording was set up.
     */
    private void onRecorderError(String errorMsg){
        resertRecordView();

        if(!StringUtils.isEmpty(voicePath)){
            File file = new File(voicePath);
            FileUtils.deleteFile(file);
            FoxToast.showException(this, getString(R.string.ex_record_prefix, errorMsg), Toast.LENGTH_SHORT);
        }
    }
    /*
     *      播放录音
     */
    //播放音频文件，并设置一个播放完的回调函数，回调函数需要取消多有和动画相关的效果
    private void playAudio() {
        // A reused player is reset to the idle state before a new data source is set.
        if(mediaPlayer == null){
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopAudio();
                }
            });
        }else {
            mediaPlayer.reset();
        }

        if(mediaPlayer.isPlaying()){
            stopAudio();
        }else {
            try{
                // The play icon's background animation is cached on first use; if the file cannot
                // be read it is stopped and shown at frame 0.
                if(animVoiceIcon == null){
                    animVoiceIcon = (AnimationDrawable)ivVoicePlay.getBackground();
                }
                animVoiceIcon.start();
                PhoneUtils.playAudio(mediaPlayer, voicePath);
            } catch (IOException e) {
                animVoiceIcon.stop();
                animVoiceIcon.selectDrawable(0);
                FoxToast.showWarning(this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
            }
        }
    }
    //用于播放完后的回调
    private void stopAudio() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (animVoiceIcon != null) {
            animVoiceIcon.stop();
            animVoiceIcon.selectDrawable(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String commond = intent.getStringExtra("commond");
        if ("finish".equals(commond)) {
            finish();
        } else {
            adtPicture.setAction(1);
            adtPicture.update();
        }

    }

    /**
     * A camera shot goes into both Bimp.drr and Bimp.oriCameraPaths, and the grid is refreshed
     * with action 0.
     */
    private void addPictureToNote(String path) {
        Bimp.drr.add(path);

        Bimp.oriCameraPaths.add(path);
        adtPicture.setAction(0);
        adtPicture.update();
    }

    private void addPicturesToNote(List<String> paths) {
        for (String path : paths) {
            // Stops at 9 entries in Bimp.drr; for example with 7 present and 4 offered, 2 are
            // added, then a warning is shown and the rest are skipped.
            if (Bimp.drr.size() >= 9) {
                FoxToast.showWarning(this, R.string.share_picture_count_limit, 1000);
                break;
            }
            Bimp.drr.add(path);
        }
        AppContext.getInstance().setCameraAction("start_from_group_notice");
        // The grid refresh is posted 500 ms later through the handler, so it runs on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adtPicture.update();
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; request codes other than 1 and 8 reach the default
        // branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:// shoot
                if (!StringUtils.isEmpty(path))
                    addPictureToNote(path);
                break;
            case 8:// choose file
                // Builds one attachment per non-empty path. The name loses only its last
                // extension, so "report.final.pdf" becomes "report.final", and the size is
                // File.length.
                List<String> filePathList = data.getStringArrayListExtra("list_data");
                if (!CollectionUtils.isEmpty(filePathList)) {
                    for (String filePath : filePathList) {
                        if (StringUtils.isEmpty(filePath))
                            continue;
                        ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
                        String suffix = FileUtils.getExt(filePath);
                        File file = new File(filePath);

                        String name = file.getName();
                        if (name.lastIndexOf(".") > -1) {
                            name = name.substring(0, name.lastIndexOf("."));
                        }
                        long size = file.length();
                        classFilePathDTO.setPath(filePath);
                        classFilePathDTO.setSize(size);
                        classFilePathDTO.setName(name);
                        classFilePathDTO.setSuffix(suffix);
                        classFilePathDTO.setType(getFileType(suffix));
                        filepaths.add(classFilePathDTO);
                    }
                }
                // Notifies once after the loop, so all added files show in one refresh.
                adtPicture.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Matches the suffix case-insensitively: "JPG" gives PNG, "docx" gives DOC and audio or video
     * formats give VIDEO. Anything unmatched, such as "7z" or a null suffix, falls through to
     * LINK.
     */
    private Attachment.Type getFileType(String suffix) {
        return "pdf".equalsIgnoreCase(suffix) ? Attachment.Type.PDF
                : "ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix) ? Attachment.Type.PPT
                        : "xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix) ? Attachment.Type.XLS
                                : "doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix) ? Attachment.Type.DOC
                                        : "txt".equalsIgnoreCase(suffix) ? Attachment.Type.TXT
                                                : "rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix) ? Attachment.Type.ZIP
                                                        : "png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix)
                                                                || "bmp".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix)
                                                                || "jpeg".equalsIgnoreCase(suffix) ? Attachment.Type.PNG
                                                                        : "mp3".equalsIgnoreCase(suffix)
                                                                                || "mp4".equalsIgnoreCase(suffix)
                                                                                || "wav".equalsIgnoreCase(suffix)
                                                                                || "avi".equalsIgnoreCase(suffix)
                                                                                || "mov".equalsIgnoreCase(suffix)
                                                                                || "amv".equalsIgnoreCase(suffix)
                                                                                || "dmv".equalsIgnoreCase(suffix)
                                                                                || "wmv".equalsIgnoreCase(suffix)
                                                                                || "rmvb".equalsIgnoreCase(suffix)
                                                                                || "rm".equalsIgnoreCase(suffix)
                                                                                || "3gp".equalsIgnoreCase(suffix) ? Attachment.Type.VIDEO
                                                                                        : Attachment.Type.LINK;
    }

    private void publishNote() {
        // Title and body must both pass StringUtils.isValidInput; the first one that fails shows
        // its own warning and stops the publish.
        String title = etTitle.getText().toString();
        if (!hasWords(title)) {
            FoxToast.showWarning(this, "请输入标题", Toast.LENGTH_SHORT);
            return;
        }
        String content = etWords.getText().toString();
        if (!hasWords(content)) {
            FoxToast.showWarning(this, "请输入内容", Toast.LENGTH_SHORT);
            return;
        }

        hideBottomWidgets();
        List<File> fileList = new ArrayList<>();

        // Upload order is album images (only when Bimp.bmp is non-empty), then file attachments,
        // then the voice file.
        if (Bimp.bmp.size() != 0) {
            fileList.addAll(AlbumFileUtils.fillListInDrr(appContext));
        }

        if (!CollectionUtils.isEmpty(filepaths)) {
            for (ClassFilePathDTO filepath : filepaths) {
                File f = new File(filepath.getPath());
                fileList.add(f);
            }
        }
        if (voice != null) {
            File f = new File(voice.getUri());
            fileList.add(f);
        }
        loadingWindow = new LoadingWindow(this, getWindow().getDecorView());
        loadingWindow.show();

        // The duration is null without a clip; otherwise it is the length as a string, so 12 is
        // sent as "12".
        if (voice == null) {
            publish(null, fileList);
        } else {
            publish(voice.getLength() + "", fileList);
        }
    }

    /**
     * Runs the upload on a new thread and reports back only through handler messages. A response
     * that isSuccess first records a GROUP_NOTICE entry through ServiceBuilder and then sends the
     * success code.
     */
    private void publish(final String duration, final List<File> fileList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupApiImpl groupApiImpl = new GroupApiImpl();
                String json;
                try {
                    json = groupApiImpl.pubGroupNotice(GroupNoticePubActivty.this,
                            forumDTO.getId(), forumDTO.getFieldId(),
                            etTitle.getText().toString(), etWords.getText().toString(),
                            duration, fileList);
                    Gson gson = new Gson();
                    GroupNoticePubModel model = gson.fromJson(json, GroupNoticePubModel.class);
                    if (model.isSuccess()) {
                        // 插入群组消息记录
                        ServiceBuilder builder = new ServiceBuilder();
                        String sysType = SysType.GROUP_NOTICE.getSysTypeValue();
                        String name = getString(R.string.pub_group_notice);
                        builder.insertGroupOperateInfo(sysType,
                                builder.getGroupId(forumDTO),
                                forumDTO.getName(),
                                name, null,
                                0L);

                        Message msg = new Message();
                        msg.what = VIEW_STATE_TWEET_PUBLISH_SUCCESS;
                        handler.sendMessage(msg);
                    } else {
                        // On an unsuccessful response the model's own message is shown to the
                        // user.
                        sendErrorMessage(model.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorMessage(getString(R.string.ex_network_error));
                }
            }
        }).start();
    }

    private void hideBottomWidgets() {
        // HIDE_NOT_ALWAYS asks the input method to close before the loading window appears.
        imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Can be called from the worker thread; the handler delivers the error where MyHandler can
     * show it.
     */
    private void sendErrorMessage(String message) {
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    private boolean hasVoice() {
        return voice != null;
    }

    private boolean hasWords(String str) {
        return StringUtils.isValidInput(str);
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and released, Bimp's records are cleared and the recorder is
        // released before the activity goes away.
        if (dialogDeleteWarning != null) {
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if (dialogClearWordsWarning != null) {
            dialogClearWordsWarning.dismiss();
            dialogClearWordsWarning = null;
        }
        Bimp.clearRecords();
        if(mRecorder != null)mRecorder.onDestroy();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open record panel and discards any recording in progress. Only
        // after that does a non-empty body ask for confirmation; otherwise the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(vRecordWidgets.getVisibility() == View.VISIBLE){
                vRecordWidgets.setVisibility(View.GONE);
                if(mRecorder != null){
                    resertRecordView();
                    cancelRecording();
                }
                return true;
            }
            if (!StringUtils.isEmpty(etWords.getText().toString())) {
                dialogDeleteWarning.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getBeanLocation() {
        // Name of the configuration resource the IOC base activity uses to resolve fields marked
        // @Inject, such as httpUtils.
        return "beans.xml";
    }

    @Override
    public Class<?> getViewClass() {
        return GroupNoticePubActivty.this.getClass();
    }

}
