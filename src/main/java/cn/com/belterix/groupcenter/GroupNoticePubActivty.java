/*
 * Lets a user compose a group notice with a title, a body of up to 1000 characters and attached
 * pictures or documents, then publishes it for the ForumDTO passed in under "key_forum_dto".
 * Pictures arrive through the camera or album helpers and the static Bimp lists; documents arrive
 * through FileExp and are kept in filepaths. Both feed GroupNoticePubAdapter in the grid.
 * publishNote validates the input, gathers all files and calls publish, which uploads on a
 * background thread and reports back only through MyHandler messages, so all UI changes happen on
 * the handler's thread. A confirm dialog guards leaving while the body holds text.
 */
package cn.com.belterix.groupcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RecordView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.group.GroupView;
import cn.com.belterix.groupcenter.api.GroupApiImpl;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * 发表群通知，可附带图片与文件
 */
public class GroupNoticePubActivty extends BaseActivity implements RecordView.RecordListener {

    /**
     * Message codes shared by publish, sendErrorMessage and MyHandler: success is 10, failure 9
     * and error -1.
     */
    public static final String TAG = "Clover-NotePubView";
    public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 0X00A;
    public static final int VIEW_STATE_TWEET_PUBLISH_FAIL = 0X009;
    public static final int VIEW_STATE_TWEET_ERROR = -0X001;

    private GroupNoticePubAdapter adtPicture;
    private AppContext appContext;
    private FoxConfirmDialog dialogDeleteWarning,dialogClearWordsWarning;
    private InputMethodManager imm;
    private HeaderView headerView;
    private BottomPopuWindow bottomPopuWindow;
    private TextView tvSend;
    LoadingWindow loadingWindow;
    @Bind(R.id.view_note_publish_pictures)
    GridView gvPictures;
    /**
     * Documents picked in FileExp, one ClassFilePathDTO each; it is handed to the adapter in
     * onCreate and its size is sent to both pickers as the count already attached.
     */
    List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
    @Bind(R.id.view_note_publish_content)
    View vEditArea;
    @Bind(R.id.view_note_publish_words)
    EditText etWords;
    @Bind(R.id.view_note_publish_title)
    EditText etTitle;
    @Bind(R.id.view_note_publish_words_left)
    Button btnClearWords;

    /**
     * Created while the activity is constructed, so its messages are handled on that same thread,
     * which lets the upload thread hand results back for UI work.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference so queued messages do not keep a finished
     * activity alive; a message arriving after the activity is collected is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupNoticePubActivty> reference = null;
        public MyHandler(GroupNoticePubActivty activity) {
            reference = new WeakReference<GroupNoticePubActivty>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final GroupNoticePubActivty activity = reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 错误消息处理
                case VIEW_STATE_TWEET_ERROR: {

                    if(activity.loadingWindow!=null){
                        activity.loadingWindow.dismiss();
                    }
                    // sendErrorMessage always puts a String in obj, which is why this cast holds
                    // for the error code.
                    String errorMsg = (String) msg.obj;
                    FoxToast.showWarning(activity, errorMsg, Toast.LENGTH_LONG);

                }
                break;
                case VIEW_STATE_TWEET_PUBLISH_FAIL:
                    if(activity.loadingWindow!=null){
                        activity.loadingWindow.dismiss();
                    }
                    break;
                // On success the activity shows a short toast, asks GroupPicUpdateManager to
                // refresh "notice", opens GroupNoticeActivity with the same forum DTO under the
                // same key, finishes itself and only then dismisses the loading window.
                case VIEW_STATE_TWEET_PUBLISH_SUCCESS: {
                    FoxToast.showToast(activity, R.string.view_tweet_publish_send_success, 1000);
                    GroupPicUpdateManager.getInstance().freshPic("notice");
                    Intent intent = new Intent();
                    intent.setClass(activity, GroupNoticeActivity.class);
                    intent.putExtra("key_forum_dto",activity.forumDTO);
                    activity.startActivity(intent);
                    activity.finish();
                    if(activity.loadingWindow!=null){
                        activity.loadingWindow.dismiss();
                    }

                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reacts only to the last cell of the grid: with getCount() of 3, position 2 opens the menu
     * and positions 0 and 1 do nothing. The popup is built once from R.array.groupNoticeFileOps
     * and reused on later taps, and the keyboard is hidden first.
     */
    private AdapterView.OnItemClickListener picsItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(adtPicture.getCount() == position + 1) {
                if (bottomPopuWindow == null) {
                    String[] opts = appContext.getResources().getStringArray(R.array.groupNoticeFileOps);
                    List<String> list = CollectionUtils.transferArrayToList(opts);
                    bottomPopuWindow = new BottomPopuWindow(GroupNoticePubActivty.this,headerView.getTitleTv());
                    bottomPopuWindow.setInitAdapter(list);
                    bottomPopuWindow.setListViewItemListener(popuItemListener);
                }

                imm.hideSoftInputFromWindow(etWords.getWindowToken(), 0);
                bottomPopuWindow.show();
            }
        }
    };
    /**
     * Menu positions 0, 1 and 2 start the camera, the album picker and the file picker, in that
     * order; each closes the popup after starting, and any other position does nothing.
     */
    private AdapterView.OnItemClickListener popuItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    startActionCamera();
                    bottomPopuWindow.dismiss();
                    break;
                case 1:
                    startTakePicture();
                    bottomPopuWindow.dismiss();
                    break;
                case 2:
                    startFiles();
                    bottomPopuWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private ForumDTO forumDTO;

    /**
     * Output path returned when the camera starts; onActivityResult reads it for request code 1
     * and skips adding a picture while it is empty.
     */
    private String path = "";
    private void startActionCamera() {
        path = UIhelper.startActionCamera(this, "start_from_group_notice");
    }
    private void startTakePicture() {
        UIhelper.startTakePicture(this, "start_from_group_notice", filepaths.size());
    }
    /**
     * Request code 8 routes the picker result to the file branch of onActivityResult; "count"
     * carries documents plus album bitmaps, e.g. 2 documents and 3 pictures send 5.
     */
    private void startFiles(){
        Intent intent = new Intent();
        intent.putExtra("type_suff", "type_suff");
        intent.setClass(this, FileExp.class);
        intent.putExtra("count",filepaths.size() + Bimp.bmp.size());
        this.startActivityForResult(intent, 0x8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_notice_publish);
        // The forum DTO from the intent supplies the forum id, field id and name used when
        // publishing and is passed on to GroupNoticeActivity after success.
        forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");

        appContext = (AppContext)getApplication();
        appContext.getHost();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        FoxBitmap fb = new FoxBitmap();
        fb.setId("aaccb330b7814688af3b0022fea779e3");

        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.group_notice_pub_title);

        tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.group_notice_pub);

        // The title is capped at 20 characters while typing; the body is capped at 1000 further
        // down.
        InputFilter[] etfilters = { new InputFilter.LengthFilter(20) };
        etTitle.setFilters(etfilters);

        // Counter of characters left, 1000 minus the body length: 250 typed characters show 750.
        // The text watcher below recomputes it on each change.
        btnClearWords.setText(getString(R.string.view_note_publish_words_left,
                (1000 - etWords.getText().toString().length())));
        btnClearWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear confirmation appears only when the body has text; an empty body
                // ignores the tap.
                if(!StringUtils.isEmpty(etWords.getText().toString())) {
                    dialogClearWordsWarning.show();
                }
            }
        });

        InputFilter[] filters = { new InputFilter.LengthFilter(1000) };
        etWords.setFilters(filters);
        etWords.addTextChangedListener(new TextWatcher() {
            // Length of the body after the previous change, so afterTextChanged can tell growth
            // from deletion.
            int length = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnClearWords.setText(getString(R.string.view_note_publish_words_left,
                        (1000 - etWords.getText().toString().length())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Opens the group contact picker with request code 2 only when the text grew and
                // its last character is '@': typing "hi@" after "hi" goes from length 2 to 3 and
                // opens it, while deleting back to "hi@" does not. Only the final character is
                // checked, so an '@' typed in the middle of the text does not open it.
                if(s.length() > length) {
                    int pos = (s.length() - 1);
                    if(s.charAt(pos) == '@') {
                        Intent intent = new Intent(GroupNoticePubActivty.this, GroupView.class);
                        GroupNoticePubActivty.this.startActivityForResult(intent, 2);
                    }
                }
                length = s.length();
            }
        });

        dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title,
                                            R.string.view_note_publish_words_clear_content);
        dialogClearWordsWarning.setOnPositiveButtonClickListener(
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the body fires the text watcher, so the counter returns to 1000.
                    etWords.setText("");
                }
            }
        ).setOnNegativeButtonClickListener(
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogClearWordsWarning.hide();
                }
            }
        ).setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel);


        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title,
                                            R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving after confirmation releases the shared Bimp picture state before
                    // finishing.
                    Bimp.destory();
                    finish();
                }
            }
        ).setOnNegativeButtonClickListener(
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialogDeleteWarning.hide();
                }
            }
        ).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);

        adtPicture = new GroupNoticePubAdapter(this, filepaths);
        gvPictures.setAdapter(adtPicture);
        gvPictures.setOnItemClickListener(picsItemListener);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNote();
            }
        });
        // The header's back button and the hardware back key in onKeyDown apply the same rule:
        // only a non-empty body asks for confirmation, and a title alone does not.
        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(etWords.getText().toString())) {
                    dialogDeleteWarning.show();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * An intent whose "commond" extra equals "finish" closes the activity; any other intent,
     * including one without the extra, sets the adapter action to 1 and refreshes the grid.
     */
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
     * The camera path goes into both Bimp.drr and Bimp.oriCameraPaths, and the adapter action is
     * set to 0 before refreshing.
     */
    private void addPictureToNote(String path) {
        Bimp.drr.add(path);
        Bimp.oriCameraPaths.add(path);
        adtPicture.setAction(0);
        adtPicture.update();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {// 拍照
                    if (!StringUtils.isEmpty(path)) {
                        addPictureToNote(path);
                    }
                }
                break;
                case 2: {
                    // Request code 2 answers the contact picker opened when '@' is typed; an empty
                    // or missing name leaves the body unchanged.
                    String name = data.getStringExtra("key_contact_name");
                    if (!TextUtils.isEmpty(name)) {
                        // Appends the name after the typed '@', keeping the existing body, then
                        // moves the cursor to the end.
                        etWords.append(name);
                        etWords.setSelection(etWords.getText().length());
                    }
                }
                break;

                // Adds one DTO per non-empty path returned under "list_data". The display name
                // loses only its last extension, so "report.final.pdf" becomes "report.final", and
                // a name without a dot stays whole. The size comes from File.length, which is 0
                // for a path that does not exist. The grid is refreshed even when nothing was
                // added.
                case 0x8:
                    List<String> files = data.getStringArrayListExtra("list_data");
                    if (!CollectionUtils.isEmpty(files)) {
                        for (String originalPath : files) {
                            if (!StringUtils.isEmpty(originalPath)) {
                                ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
                                String suffix = FileUtils.getExt(originalPath);
                                File file = new File(originalPath);
                                String name = file.getName();
                                if (name.lastIndexOf(".") > -1) {
                                    name = name.substring(0, name.lastIndexOf("."));
                                }
                                long size = file.length();
                                classFilePathDTO.setPath(originalPath);
                                classFilePathDTO.setSize(size);
                                classFilePathDTO.setName(name);
                                classFilePathDTO.setSuffix(suffix);
                                classFilePathDTO.setType(getFileType(suffix));
                                filepaths.add(classFilePathDTO);
                            }
                        }
                    }
                    adtPicture.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Maps a file suffix to an attachment type without regard to case: "DOCX" gives DOC, "jpg" and
     * the other image suffixes give PNG, audio and video suffixes such as "mp3" give VIDEO. Any
     * suffix not listed, or null, falls through every check to LINK.
     */
    private Attachment.Type getFileType(String suffix) {
        return "pdf".equalsIgnoreCase(suffix) ? Attachment.Type.PDF:
                ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix) ?
                        Attachment.Type.PPT : ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix) ? Attachment.Type.XLS :
                        ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix) ? Attachment.Type.DOC :
                        ("txt".equalsIgnoreCase(suffix) ? Attachment.Type.TXT :
                        ("rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix) ? Attachment.Type.ZIP :
                        ("png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix) || "bmp".equalsIgnoreCase(suffix)
                                || "jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix) ? Attachment.Type.PNG :
                        ("mp3".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix) || "wav".equalsIgnoreCase(suffix) ||
                                "avi".equalsIgnoreCase(suffix) || "mov".equalsIgnoreCase(suffix) || "amv".equalsIgnoreCase(suffix) ||
                                "dmv".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix) || "rmvb".equalsIgnoreCase(suffix) ||
                                "rm".equalsIgnoreCase(suffix) || "3gp".equalsIgnoreCase(suffix) ? Attachment.Type.VIDEO :
                        Attachment.Type.LINK)))))));
    }

    /***********************************************************************
     * 调用发布接口
     ***********************************************************************
     */
    private void publishNote() {

        // The title is checked before the body, so with both invalid only the title warning shows;
        // both use StringUtils.isValidInput through hasWords.
        if (!hasWords(etTitle.getText().toString())) {
            FoxToast.showWarning(this, "请输入标题", Toast.LENGTH_SHORT);
        } else if(!hasWords(etWords.getText().toString())) {
            FoxToast.showWarning(this, "请输入内容", Toast.LENGTH_SHORT);
        }
        else {
            hideBottomWidgets();

            // Album pictures come first, read from Bimp only when bitmaps exist, then picked
            // documents in the order they were added.
            List<File> list = new ArrayList<File>();
            if (Bimp.bmp.size() != 0) {
                list.addAll(AlbumFileUtils.fillListInDrr(appContext));
            }
            if (!CollectionUtils.isEmpty(filepaths)) {
                for (ClassFilePathDTO pathDTO : filepaths) {
                    File f = new File(pathDTO.getPath());
                    list.add(f);
                }
            }

            // A new loading window is created on each publish; MyHandler dismisses it on error,
            // failure or success.
            loadingWindow = new LoadingWindow(GroupNoticePubActivty.this,getWindow().getDecorView());
            loadingWindow.show();
            publish(null, list);
        }
    }

    /**
     * Runs the upload on a new thread and never touches widgets directly except to read the title
     * and body text; every outcome is posted to handler. A reply whose model reports success first
     * records a group notice event through ChatUtils and then posts the success code. Any other
     * reply posts its own message as an error, and any exception, including a parse failure, posts
     * the network error string.
     */
    private void publish(final String duration, final List<File> files) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GroupApiImpl groupApiImpl = new GroupApiImpl();
                try {
                    String result = groupApiImpl.pubGroupNotice(GroupNoticePubActivty.this, forumDTO.getId(), forumDTO.getFieldId(), etTitle.getText().toString(), etWords.getText().toString(), duration, files);
                    Gson gson = new Gson();
                    GroupNoticePubModel model = gson.fromJson(result, GroupNoticePubModel.class);
                    if (model.isSuccess()) {
                        /** 记录群事件消息 */
                        ChatUtils builder = new ChatUtils();
                        String sysType = SysType.GROUP_NOTICE.getSysTypeValue();
                        String name = getString(R.string.pub_group_notice);
                        // The event is stored with the group id derived from the forum DTO, the
                        // forum name, the "published group notice" label, no extra data and 0L as
                        // its last value.
                        builder.insertGroupOperateInfo(sysType, builder.getGroupId(forumDTO), forumDTO.getName(), name, null, 0L);
                        Message msg = new Message();
                        msg.what = VIEW_STATE_TWEET_PUBLISH_SUCCESS;

                        handler.sendMessage(msg);
                    } else {
                        sendErrorMessage(model.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendErrorMessage(getString(R.string.ex_network_error));
                }
            }
        }).start();
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
     */
    private void hideBottomWidgets() {

        // 隐藏软键盘
        imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wraps the text in a message with code -1 so MyHandler dismisses the loading window and shows
     * it as a long warning.
     */
    private void sendErrorMessage(String message) {
        Message msg = new Message();
        msg.what = VIEW_STATE_TWEET_ERROR;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    enum RecordOperStatus {
        NONE,
        START, PAUSE
    }
    private RecordOperStatus ros = RecordOperStatus.NONE;

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordDelete() {
    }

    private boolean hasWords(String str) {
        return StringUtils.isValidInput(str);
    }
    /**
     * Dialogs are dismissed and dropped before the shared Bimp records are cleared, and
     * super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        if(dialogDeleteWarning != null) {
            dialogDeleteWarning.dismiss();
            dialogDeleteWarning = null;
        }
        if(dialogClearWordsWarning != null) {
            dialogClearWordsWarning.dismiss();
            dialogClearWordsWarning = null;
        }
        Bimp.clearRecords();
        System.gc();

        super.onDestroy();
    }
    /**
     * The back key is consumed, returning true, only when the body has text and the exit dialog
     * was shown; otherwise the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean keyDown = false;

            if (!StringUtils.isEmpty(etWords.getText().toString())) {
                dialogDeleteWarning.show();
                keyDown = true;
            }

            // 已弹出确认框时不再交给默认返回处理
            if(keyDown) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
