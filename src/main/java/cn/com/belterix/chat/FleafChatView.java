/*
 * Runs the chat screen for either a one-to-one conversation or a group conversation, which groupId
 * being null or set tells apart. Messages are read from the local XmppDbTool store by background
 * BaseTask loads into listMsg, which ChatAdapter shows in lvMessages. New messages, send results
 * and download or upload progress arrive through a broadcast receiver, the message manager, the
 * downloader and the MsgObservable bus, and most UI changes are deferred through the ChatHandler
 * queue. Outgoing text, voice, picture, file and video messages are built by createXmppMsg from
 * scratch fields, stored by insertMessage and then handed to chatModel or the message manager.
 * onCreate must resolve fId and groupId before onResume starts the first load.
 */
package cn.com.belterix.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.chat.adapter.ChatAdapter;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.chat.manager.MessageObserver;
import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.chat.task.ChatPresider;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.CameraView;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.Members;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.contact.group.GroupInfoActivity;
import cn.com.belterix.contact.group.GroupMemberActivity;
import cn.com.belterix.groupcenter.GroupFileView;
import cn.com.belterix.groupcenter.GroupNoticeActivity;
import cn.com.belterix.groupcenter.GroupPicActivity;
import cn.com.belterix.groupcenter.bean.GroupAlbumExtra;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskChatChooseFileActivity;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.JsonSyntaxException;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.ImageItem;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.VoiceRecorder;
import com.widget.ChatMsgLinearLayout;
import com.widget.RotateImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for the input widget, the message manager, pull refresh, the
 * downloader, the MsgObservable bus and the proximity sensor. The sensor is unregistered in
 * onPause, while the message manager, download and MsgObservable registrations made in onResume
 * are only undone in onDestroy.
 */
public class FleafChatView extends BaseActivity implements MsgEditView.OnActionListener, MessageObserver<XmppMsg>, IXListViewRefreshListener,
        InputAcitonListener, DownLoaderProxy.DownloadObserver, Observer, SensorEventListener, ChatView{

    /**
     * PICTURES_ACTION is checked in onNewIntent to upload the pictures held in Bimp.drr, and
     * NOTICEF_ACTION makes the back key return RESULT_OK. The three broadcast actions below are
     * registered by registMsgReceiver.
     */
    public static final String PICTURES_ACTION = "pictures_action";
    public static final String NOTICEF_ACTION = "notice_action";
    public static final String MESSAGE_NOTIFIY = "cn.com.belterix.clover.xm.newMessage";
    public static final String SEND_MESSAGE_FAIL = "cn.com.belterix.clover.xm.send.fail";
    public static final String SEND_MESSAGE_SUCCESS = "cn.com.belterix.clover.xm.send.success";
    /**
     * These share the ChatHandler "what" space with the VIEW_STATE_ codes (-1, 0, 3, 6, 7, 9) and
     * ROOT_LAYOUT_CHANGED (8), so a new handler code must not reuse any of those values.
     */
    public static final int REFRESH_LIST = 12;
    public static final int RELOAD_LIST = 11;
    public static final int UN_ZIP = 10;
    /**
     * These are request codes for startActivityForResult. onActivityResult matches them next to
     * the literal codes 1, 4, 8 and 9 used by other launches in this class, so a new code must
     * avoid all of these values.
     */
    private static final int REQUEST_MEMBER = 0x0;
    private static final int REQUEST_TO_CLOUD = 0x3;
    private static final int REQUEST_FOR_SHOOT = 0x6;
    /**
     * This is a handler code, not a request code. Both the resize listener and
     * onMessageInputBoxSelected remove any pending copy before posting a new one, so at most one
     * queued scroll is waiting at a time.
     */
    private static final int ROOT_LAYOUT_CHANGED = 0x8;

    @Bind(R.id.fragment_container)      ChatMsgLinearLayout chatPanel;
    @Bind(R.id.notice)                  ChatNoticeHeader noticeHeader;
    @Bind(R.id.newMsgCount)             TextView newMsgText;
    @Bind(R.id.view_chat_recorder_box)  View llRecorderBox;
    @Bind(R.id.view_chat_recorder_bmp)  ImageView ivRecorderBmp;
    @Bind(R.id.view_chat_recorder_tips) TextView tvRecorderTip;
    /**
     * In this list, adapter row i sits at list position i + headerCount because of the one
     * pull-refresh header. Every index-to-child conversion in this class adds headerCount for that
     * reason.
     */
    @Bind(R.id.view_chat_content_listview) IXListView lvMessages;
    @Bind(R.id.widget_chat_layout)      View chatInput;

    private BitmapManager manager;
    private String uId;
    private String fId;
    /**
     * continuePlay is set true when playVoice starts a voice download and false when a playing
     * item is tapped again. The completion listener in playAudio only moves on to the next queued
     * voice while it is true.
     */
    private boolean continuePlay;
    private MediaPlayer mediaPlayer;
    private SharedPreferenceUtils prefer;
    private SensorManager sensorManager;
    private Sensor mProximiny;
    private String currentContactId;
    private String photoName;
    /**
     * Holds the last proximity reading taken in onSensorChanged. It is compared with the sensor's
     * maximum range to choose between speaker and earpiece.
     */
    float f_proximiny;
    public boolean isSpeakOn;   //控制扬声器或听筒
    /**
     * Read only in onSensorChanged in this class. While it is true, proximity changes never switch
     * the audio route.
     */
    public boolean disableSwitchSpeak;

    /**
     * atStart is the offset of the '@' sign of the mention being inserted. atEnd is atStart plus
     * the length of the inserted name and its trailing space. Each pair is recorded in atIndexs as
     * end→start.
     */
    private int atStart = -1;
    private int atEnd = -1;
    private AppContext appContext;
    private RotateImageView tvRightText;
    ForumDTO forumDTO;
    private XmppDbTool db;
    /**
     * Built from Constants.pm. A MESSAGE_RECEIVED broadcast whose sysType is in this list cancels
     * the notifications in noticeIds.
     */
    private List<String> pm = Arrays.asList(Constants.pm);
    /**
     * These notification ids are cancelled on opening a one-to-one chat. Group chats cancel
     * groupNoticeIds instead.
     */
    private int [] noticeIds = {22, 23, 1};
    /**
     * Lets onResume run the initial database load only on the first resume. Later refreshes come
     * from broadcasts, observers or activity results.
     */
    private boolean needLoadFromDb = true;

    /**
     * Chosen from the forward-flag bits in ACTION_FROM_CLOUD. It selects the online-disk host and
     * the local path used by buildOnlineFileBean.
     */
    private boolean isDistrict;
    /**
     * These hold a file, or a list of files, shared into the chat through the "key_url" or
     * EXTRA_STREAM extras. loadMsgListener turns them into outgoing messages after the first
     * successful load and then empties them.
     */
    private String forwardResPath;
    private ArrayList<String> resPathList;
    private String groupName;
    private String fName;
    private ChatAdapter adtChatMessage;
    private ChatUtils builder;

    /**
     * A non-null groupId means a group chat. Most branches in this class choose between groupId
     * and fId on this test, including draft keys, db queries and notification ids.
     */
    private String groupId;
    /**
     * Holds the current list load started by loadRecentMsg. A new call cancels it if it is still
     * running, so an older query cannot overwrite a newer one.
     */
    private BaseTask<Void, List<XmppMsg>> loadMsgTask;
    private List<String> rpsList;
    private HeaderView headerView;
    /**
     * Both widths are set in onCreate as 360 and 120 density-scaled pixels. For example, a density
     * of 2 gives 720 and 240. createImage scales sent pictures and their thumbnails to these
     * widths.
     */
    private int normalWidth = 0;
    private int thumbWidth = 0;
    /**
     * These are scratch fields for the attachment being sent. createImage, initVoiceRecorder and
     * buildCameraShootBean fill them, and createXmppMsg copies them into the next message, so they
     * must be set right before that call.
     */
    private String attachmentId;
    private String thumbPath;
    private String attachmentPath;
    private int mediaLength;
    private String pictureId;
    private NativeUtils nativeUtils;
    private ChatModel chatModel;
    private ChatPresider chatPresider;
    /**
     * When the screen is opened with ViewFlag "forward_view", forwardContent is resent as a new
     * message once the first load succeeds.
     */
    private String viewFlag;
    private XmppMsg forwardContent;
    private GroupAlbumListModel albumItem;
    private boolean isClassGroup;
    /**
     * newMsgCount is the unread count from the "new" extra, and a value above 12 shows the
     * new-message banner. loadEarlyMsgListener uses it once to anchor the first unread row and
     * then resets it to 0.
     */
    private int newMsgCount;
    /**
     * When timeMark is above zero, the next load runs selectSectionChat around that time, and then
     * timeMark is reset to 0 so later loads use the normal queries.
     */
    private long timeMark;
    private MediaRecorder mediaRecorder;
    private VoiceRecorder voiceRecorder;
    /**
     * preVoice is the voice message most recently started. It is stopped before the next playback
     * or recording begins.
     */
    private XmppMsg preVoice;

    private AudioManager audioManager;
    private boolean isNotif = false;
    private MsgEditView msgEditView;
    String localMsg;
    /**
     * Caches the full height of a visible time label, including margins and padding, after
     * getTimeTextHeight measures it once.
     */
    private int timeVisHeight;

    /**
     * This is the backing list handed to the adapter with setList. The broadcast receiver,
     * handler, observers and load listeners all change it, and row views are found by list index
     * plus headerCount.
     */
    private List<XmppMsg> listMsg = new ArrayList<XmppMsg>();
    private SparseIntArray atIndexs = new SparseIntArray();
    private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener(){
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Only shrinking heights are handled, such as the soft keyboard opening. The pending
            // scroll is replaced so the newest message stays visible above the input.
            if(h < oldh){
                handler.removeMessages(ROOT_LAYOUT_CHANGED);
                handler.sendEmptyMessage(ROOT_LAYOUT_CHANGED);
            }
        }
    };

    /**
     * Handles a full load. It replaces listMsg, sends read receipts, appends any forwarded or
     * shared content, scrolls to the end, and starts the sync presider once.
     */
    private BaseTask.TaskListener<List<XmppMsg>> loadMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {

        @Override
        public void onSuccess(List<XmppMsg> result) {
            lvMessages.stopRefresh();
            listMsg.clear();
            listMsg.addAll(result);
            // Any loaded message still marked R -1 is acknowledged in one comma-joined receipt.
            String rps = filterReceiptMsg(listMsg);
            if(rps != null){
                sendReceipt(rps);
            }
            // forwardContent is cleared after use so a later full load does not send it a second
            // time.
            if(viewFlag != null && "forward_view".equals(viewFlag) && forwardContent != null){
                XmppMsg msg = createXmppMsg(forwardContent);
                listMsg.add(msg);
                forwardContent = null;
            }

            // A single shared path takes precedence over the list. Each list path is written into
            // forwardResPath in turn because buildForwardFileBean reads that field and nulls it.
            if(!TextUtils.isEmpty(forwardResPath)){
                buildForwardFileBean();
            }else if(!CollectionUtils.isEmpty(resPathList)){
                for (String path : resPathList) {
                    forwardResPath = path;
                    buildForwardFileBean();
                }
                resPathList.clear();
            }

            if (listMsg.size() > 0){
                refreshListView();
                // The selection is set at once and again from a posted runnable. The second pass
                // re-selects the bottom if the last visible position is not yet at the end after
                // layout.
                lvMessages.setSelection(lvMessages.getBottom());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(lvMessages.getLastVisiblePosition() != listMsg.size()){
                            lvMessages.setSelection(lvMessages.getBottom());
                        }
                        handler.removeCallbacks(this);
                    }
                });
                // initChatPresider builds the presider only on its first call, so only that call's
                // delay takes effect. The delay is 30 when history exists and 0 for an empty chat.
                initChatPresider(30l);
            }else{
                initChatPresider(0l);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            lvMessages.stopRefresh();
        }
    };

    private BroadcastReceiver msgReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if(MESSAGE_NOTIFIY.equals(action)){
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        XmppMsg xmppMsg  = (XmppMsg) intent.getSerializableExtra("message");
                        // A sys-2 message carries comma-separated uuids that updateR marks R=1.
                        // When two or more rows match, the whole list is redrawn. When only one
                        // row matches, only that row's visible status text is switched to the read
                        // text.
                        if(xmppMsg.getSys() == 2){
                            String [] ids = xmppMsg.getMessage().split(",");
                            int [] index = updateR(ids);
                            if(index[1] > -1){
                                adtChatMessage.notifyDataSetChanged();
                            }else{
                                if(index[0] > -1){
                                    int vis = lvMessages.getFirstVisiblePosition();
                                    // This converts a list index to a child index of the visible
                                    // rows. For example, index 5 with first visible position 3 and
                                    // headerCount 1 gives child 3. A row that is off screen yields
                                    // a null view and is skipped.
                                    int viewIndex = index[0] - vis + headerCount;
                                    View view = lvMessages.getChildAt(viewIndex);
                                    if(view != null){
                                        TextView tvReadStatus = (TextView) view.findViewById(R.id.chat_read_status);
                                        if(tvReadStatus != null){
                                            tvReadStatus.setText(R.string.item_chat_message_read);
                                            tvReadStatus.setTextColor(Color.GRAY);
                                        }
                                    }
                                }
                            }
                        }else{
                            // Only messages for the open conversation pass: the same group id in a
                            // group chat, or the same friend id otherwise. Unacknowledged ones (R
                            // -1) get a receipt right away.
                            if(groupId != null ? groupId.equals(xmppMsg.getGroupId()) : fId.equals(xmppMsg.getFriendid())){
                                if(-1 == xmppMsg.getR()){
                                    sendReceipt(xmppMsg.getUuid());
                                }
                                // In a group chat the message must carry forumDTO's group id. In a
                                // one-to-one chat it must have no group id and the current friend
                                // id. Messages already in listMsg by equals are skipped.
                                if(((forumDTO != null) || (StringUtils.isEmpty(xmppMsg.getGroupId()) && (xmppMsg.getFriendid().equals(fId))))
                                        && ((forumDTO == null) || (!StringUtils.isEmpty(xmppMsg.getGroupId()) && (xmppMsg.getGroupId().equals(forumDTO.getGroupId()))))
                                        && !listMsg.contains(xmppMsg)){
                                    listMsg.add(xmppMsg);
                                    // After appending, the chat is marked read in the db, the list
                                    // scrolls down and group system events are applied. Type-2
                                    // messages, the type voice recordings are created with, are
                                    // queued for continuous playback.
                                    updateAllHistoryReadState(fId, groupId);
                                    translationListView();
                                    doGroupRemoveAction(xmppMsg);
                                    if(xmppMsg.getMessageType() == 2){
                                        voices.add(xmppMsg);
                                    }
                                }
                            }
                        }
                    }
                });
            }else if(SEND_MESSAGE_FAIL.equals(action)){
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // Every row with this uuid gets send status 1, because the loop does not
                        // break. The whole list is then redrawn.
                        String uuid = intent.getStringExtra("uuid");
                        for(int i = 0; i < listMsg.size(); i++){
                            if(uuid.equals(listMsg.get(i).getUuid())){
                                listMsg.get(i).setSendStatus(1);
                            }
                        }
                        adtChatMessage.notifyDataSetChanged();
                    }
                });
            }else if(SEND_MESSAGE_SUCCESS.equals(action)){
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        // Only the first row with this uuid gets status -2 and the server
                        // timestamp parsed from the broadcast.
                        String uuid = intent.getStringExtra("uuid");
                        String timeStamp = intent.getStringExtra("timeStamp");
                        for(int i = 0; i < listMsg.size(); i++){
                            if(uuid.equals(listMsg.get(i).getUuid())){
                                listMsg.get(i).setSendStatus(-2);
                                listMsg.get(i).setTranstime(DateUtils.parse(timeStamp));
                                adtChatMessage.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }else if("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(action)){
                // This branch runs directly in onReceive without going through the handler.
                String sysType = intent.getStringExtra("sysType");
                if(sysType != null && pm.contains(sysType)){
                    NotificationUtils.cancel(noticeIds);
                }
            }
        }
    };
    /**
     * Merges a group-info reload into listMsg without clearing it, adding only entries not already
     * present by equals. It is used for MsgObservable.TYPE_GROUP_INFO.
     */
    private BaseTask.TaskListener<List<XmppMsg>> loadGroupInfoListener = new BaseTask.TaskListener<List<XmppMsg>>() {
        @Override
        public void onSuccess(List<XmppMsg> result) {
            for(XmppMsg xmppMsg : result){
                if(!listMsg.contains(xmppMsg)){
                    listMsg.add(xmppMsg);
                }
            }
            refreshListView();
            lvMessages.setSelection(listMsg.size());
        }

        @Override
        public void onFailed(HttpConnectException exception) {

        }
    };

    // notification ids cancelled when a group chat is opened
    private int[] groupNoticeIds = {10, 11, 12, 27, 28};

    /**
     * Holding the activity through a WeakReference means a queued message does not keep it
     * reachable. Once the activity is gone, incoming messages are ignored.
     */
    static class ChatHandler extends Handler{
        WeakReference<FleafChatView> reference;
        public ChatHandler(FleafChatView activity){
            reference = new WeakReference<FleafChatView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FleafChatView activity = reference.get();
            if(activity != null){
                switch (msg.what) {
                case VIEW_STATE_ERROR:
                    String errorMsg = (String) msg.obj;
                    activity.showErrorMessage(errorMsg);
                    break;
                // With an object, the message is appended and the same code is re-posted after 200
                // ms without an object. That second pass only re-selects the bottom, after the new
                // row has had time to lay out.
                case VIEW_STATE_ADD_MESSAGES_BOTTOM:
                    if(msg.obj != null){
                        XmppMsg xMsg = (XmppMsg) msg.obj;
                        activity.listMsg.add(xMsg);
                        activity.adtChatMessage.setList(activity.listMsg);
                        sendEmptyMessageDelayed(msg.what, 200);
                    }else{
                        activity.lvMessages.setSelection(activity.lvMessages.getBottom());
                    }
                    activity.translationListView();
                    break;
                // arg1 is the listMsg index of a voice message whose audio is ready to play.
                case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
                    activity.playAudio(msg.arg1);
                    break;
                case VIEW_STATE_FILE_DOWNLOAD_END:
                    activity.adtChatMessage.notifyDataSetChanged();
                    break;
                case VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE:
                    activity.lvMessages.stopRefresh();
                    break;
                case REFRESH_LIST:
                    activity.loadRecentMsg(null, activity.loadMsgListener);
                    break;
                case ROOT_LAYOUT_CHANGED:
                    activity.translationListView();
                    break;
                case RELOAD_LIST:
                    activity.resetList();
                    break;
                // arg1 is the listMsg index and arg2 the percentage, both passed by the upload and
                // download callbacks.
                case VIEW_STATE_FILE_DOWNLOAD_PROGRESS:
                    activity.uploadProgress(msg.arg1, msg.arg2);
                    break;
                // Shows a toast naming the file once a directory download has set its local path.
                case UN_ZIP:
                    XmppMsg xmppMsg  = (XmppMsg) msg.obj;
                    if(xmppMsg.getLocalPath() != null){
                        FoxToast.showToast(activity.appContext, activity.appContext.getString(R.string.file_download_success,xmppMsg.getName()), Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Switching only happens while a voice is actually playing. A reading at or above the sensor's
     * maximum range, meaning nothing near, turns the speaker on. For example, a sensor with a
     * range of 5 reporting 0 switches to the earpiece.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!disableSwitchSpeak && mediaPlayer != null && mediaPlayer.isPlaying()) {
            f_proximiny = event.values[0];
            if (f_proximiny >= mProximiny.getMaximumRange()) {
                setSpeakerphoneOn(true);
            } else {
                setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * Speaker on uses MODE_NORMAL, and speaker off uses MODE_IN_COMMUNICATION to route audio to
     * the earpiece. A toast is shown on every call, including each sensor-driven switch.
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn){
        isSpeakOn = speakerphoneOn;
        if(speakerphoneOn){
            FoxToast.showToast(this, R.string.speak_on, Toast.LENGTH_SHORT);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }else{
            FoxToast.showToast(this, R.string.speak_off, Toast.LENGTH_SHORT);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void reloadList() {
        handler.sendEmptyMessage(RELOAD_LIST);
    }

    /**
     * Reloads the same number of messages plus 12 so the list keeps its extent after a change. The
     * task is a local variable, so loadRecentMsg cannot cancel it.
     */
    private void resetList(){
        int position = lvMessages.getFirstVisiblePosition() - headerCount;
        // Position is -1 while the header row is the first visible row, and then nothing is
        // reloaded.
        if(position < 0 || position > listMsg.size()){
            return;
        }

        BaseTask<Void, List<XmppMsg>> loadMsgTask = new BaseTask<Void, List<XmppMsg>>(){
            @Override
            protected List<XmppMsg> doInBackground(Void... params) {
                if(db == null)
                    db = XmppDbTool.getInstance(FleafChatView.this);
                List<XmppMsg> msgs = null;
                try {
                    if(groupId != null){
                        // The limit grows with the list. For example, 40 loaded rows fetch 52.
                        msgs = db.selectHistoryMessage(uId, null, groupId, null, -1, listMsg.size()+12, null);
                    }else{
                        msgs = db.selectSCMsg(uId , fId, listMsg.size()+12, null);
                    }
                } catch (DbException e) {
                    // A database error is handed to publishProgress wrapped in
                    // HttpConnectException, and msgs stays null as the task result.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return msgs;
            }
        };
        loadMsgTask.setTaskListener(new BaseTask.TaskListener<List<XmppMsg>>() {

            @Override
            public void onSuccess(List<XmppMsg> result) {
                lvMessages.stopRefresh();
                listMsg.clear();
                listMsg.addAll(result);
                String rps = filterReceiptMsg(listMsg);
                if(rps != null){
                    sendReceipt(rps);
                }
                if(viewFlag != null && "forward_view".equals(viewFlag) && forwardContent != null){
                    XmppMsg msg = createXmppMsg(forwardContent);
                    listMsg.add(msg);
                }
                if(listMsg.size() > 0){
                    refreshListView();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike loadMsgListener, this check compares against the last index,
                            // size - 1.
                            if(lvMessages.getLastVisiblePosition() != listMsg.size()-1){
                                lvMessages.setSelection(lvMessages.getBottom());
                            }
                            handler.removeCallbacks(this);
                        }
                    });
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                lvMessages.stopRefresh();
            }
        });
        loadMsgTask.execute();
    }

    /**
     * The presider is built with the chat ids, a message count of 10 and this view, and
     * scheduleSynTask starts it. onDestroy stops it and clears the field.
     */
    private void initChatPresider(long initialDelay){
        if(chatPresider == null){
            chatPresider = new ChatPresider.Builder().setGroupId(groupId).setToUserId(currentContactId)
                    .setInitialDelay(initialDelay)
                    .setMesCount(10).setView(this).build();
            chatPresider.scheduleSynTask();
        }
    }

    private void inputFilter(Bundle savedInstanceState){
        // Input is hidden when the app is the notice version, the contact id is not "10", and the
        // kind of chat open has no reply right. For example, a group chat without hasGroupReply
        // hides it, while a group chat with hasGroupReply shows it.
        if(!"10".equals(builder.trimFriendId(currentContactId)) && appContext.isNoticeVersion()){
            if((!appContext.hasPersonReply() || groupId != null) && (!appContext.hasGroupReply() || groupId == null)){
                chatInput.setVisibility(View.GONE);
            }else{
                initMsgEditView(savedInstanceState);
            }
        }else{
            initMsgEditView(savedInstanceState);
        }
    }

    private void initMsgEditView(Bundle savedInstanceState){
        // Created only once. onNewIntent nulls the field before calling inputFilter to force a
        // fresh editor for the new contact.
        if(msgEditView == null){
            msgEditView = new MsgEditView(this);
            msgEditView.onCreate(savedInstanceState);
            msgEditView.setOnActionListener(this);
            msgEditView.setOnInputListener(this);
        }
    }
    /**
     * 初始化草稿框
     */
    private void initEditContent(){
        // The draft is read under groupId+uId or fId+uId, the same keys updateLocalMsg writes. The
        // cursor is moved to the end after 500 ms so the text is set before focusing.
        if(msgEditView != null){
            if(groupId != null){
                localMsg = prefer.getString(groupId + uId);
            }else{
                localMsg = prefer.getString(fId + uId);
            }
            if(localMsg != null){
                msgEditView.getEtContent().setText(localMsg);
                // 调换光标位置
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        msgEditView.getEtContent().requestFocus();
                        msgEditView.getEtContent().setSelection(localMsg.length());
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: the header branch sets fId and groupId, and inputFilter,
        // updateAllHistoryReadState, initEditContent and the notification cancel all read them
        // afterwards. The first message load is left to onResume.
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        setContentView(R.layout.view_chat);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // From KitKat on, InputHelper gets the focus view lazily from msgEditView each time it
            // asks.
            InputHelper bugWork = InputHelper.assistActivity(this);
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    return msgEditView.getEtContent();
                }
            });
        }
        prefer = AppContext.getSharedPreferenceUtils();
        chatModel = new ChatModel(this);
        appContext = AppContext.getInstance();
        manager = appContext.getBitmapManager();
        nativeUtils = NativeUtils.getInstance(appContext);
        builder = nativeUtils.getServiceBuilder();
        uId = nativeUtils.getXmppAccountId();
        Bundle bundle = getIntent().getExtras();
        forumDTO = getIntent().getParcelableExtra("key_forum_dto");
        forwardResPath = getIntent().getStringExtra("key_url");
        resPathList = getIntent().getStringArrayListExtra(Intent.EXTRA_STREAM);
        newMsgCount = bundle.getInt("new");
        timeMark = bundle.getLong("time_mark");
        // More than 12 unread messages show the banner. Tapping it removes itself and loads the
        // older unread ones in one query.
        if(newMsgCount > 12){
            newMsgText.setVisibility(View.VISIBLE);
            newMsgText.setText(getString(R.string.have_new_msg, newMsgCount));
            newMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newMsgText.setOnClickListener(null);
                    newMsgText.setVisibility(View.GONE);
                    // The count is rounded up to a multiple of 12 and 12 is subtracted for the
                    // page already shown. For example, 30 new gives diff 6 and a limit of 24, and
                    // 24 new gives diff 0 and a limit of 12. The query starts before the first
                    // loaded message's time.
                    int diff = newMsgCount % 12;
                    if(diff > 0){
                        diff = 12 - diff;
                    }
                    loadRecentMsg(listMsg.get(0).getTranstime(),loadEarlyMsgListener,newMsgCount - 12 + diff);
                }
            });
        }
        currentContactId = bundle.getString("key_contact_id");
        fName = bundle.getString("key_contact_name");
        adtChatMessage = new ChatAdapter(this);
        adtChatMessage.setOnInputListener(this);
        lvMessages.setPullRefreshEnable(this);
        lvMessages.setAdapter(adtChatMessage);
        registMsgReceiver();

        headerView = new HeaderView(this,ViewType.CHAT);
        headerView.onCreate(savedInstanceState);
        // The back label shows the global unread counter through the XmppMsgController created
        // with 0, tagged "tag2".
        TextView msgCount = headerView.getTvBack();
        msgCount.setVisibility(View.VISIBLE);
        msgCount.setTag("tag2");
        XmppMsgController.Factory.create(0).attachView(msgCount);

        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener(){
            @Override
            public boolean onClick(View view) {
                // This matches the back-key path: clear the message cache, mark read, save the
                // draft, finish.
                nativeUtils.clearMsgCache();
                if(!CollectionUtils.isEmpty(listMsg)){
                    updateAllHistoryReadState(fId, groupId);
                }
                updateLocalMsg();
                finish();
                return true;
            }});
        if(forumDTO != null){
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.ic_white_group);
            tvRightText.setVisibility(View.VISIBLE);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeUtils.clearMsgCache();
                    Intent intent = new Intent(FleafChatView.this, GroupInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("key_forum_dto", forumDTO);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }});
            // The group id is written back into forumDTO so later checks against
            // forumDTO.getGroupId, as in the broadcast receiver, compare like values.
            fId = builder.getGroupFriendId();
            groupId = builder.getGroupId(forumDTO);
            forumDTO.setGroupId(groupId);
            groupName = forumDTO.getName();
            noticeHeader.initContent(forumDTO.getId(), forumDTO.getFieldId());
            noticeHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeHeader.closePage();
                    jumpToGroupNotice();
                }});
            // The title shows the member count only when the total is positive.
            int total = forumDTO.getTotal();
            if(total > 0){
                headerView.setTitle(getString(R.string.format_group_name, groupName, total));
            }else{
                headerView.setTitle(groupName);
            }
        }else{
            fId = builder.buildFriendAccount(currentContactId);
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.ic_white_avatar);
            tvRightText.setVisibility(View.VISIBLE);
            headerView.setTitle(fName);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result of request 4 makes onActivityResult reload the messages.
                    Intent intent = new Intent(FleafChatView.this, PersonalInfoActivity.class);
                    intent.putExtra("key_uid", builder.trimFriendId(currentContactId));
                    intent.putExtra("key_username", fName);
                    startActivityForResult(intent, 4);
                }
            });
        }
        // Registers the open conversation in the native message cache. Both back paths and the
        // group-info button clear it.
        nativeUtils.addMsgCache(fId, groupId);
        headerView.getTitleTv().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // This extra Bundle, holding only groupId, is what MsgEditView.onCreate receives as its
        // state.
        Bundle extra = new Bundle();
        extra.putString("groupId", groupId);
        inputFilter(extra);
        chatPanel.setOnResizeListener(resizeListener);
        float density = UIhelper.getDensity();
        normalWidth = (int) (360 * density);
        thumbWidth = (int) (120 * density);

        viewFlag = bundle.getString("ViewFlag");
        if(viewFlag != null && "forward_view".equals(viewFlag)){
            forwardContent = (XmppMsg) bundle.getSerializable("ForwardContent");
        }
        updateAllHistoryReadState(fId, groupId);
        if(groupId == null){
            NotificationUtils.cancel(noticeIds);
        }else{
            NotificationUtils.cancel(groupNoticeIds);
        }
        initEditContent();
        lvMessages.NotRefreshAtBegin();
        // Bitmap loading is paused while the list scrolls or flings and resumed when idle. A touch
        // scroll also closes the keyboard and the attachment box.
        lvMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        manager.resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        manager.pause();
                        if(msgEditView != null){
                            msgEditView.hideSoftInput();
                            msgEditView.hideAttachmentsBox();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        manager.pause();
                        break;
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void updateAllHistoryReadState(String friendId, String groupId){
        // The db call returns the number of rows newly marked read, and the global unread counter
        // drops by that count, clamped at 0. For example, a counter of 5 minus 3 gives 2, while a
        // counter of 2 with 3 rows gives 0. The badge is then refreshed.
        if(db == null){
            db = XmppDbTool.getInstance(appContext);
        }
        int count;
        if(groupId == null){
            count = db.updateAllHistoryReadState(friendId, null, null, 0);
        }else{
            count = db.updateAllHistoryReadState(friendId, groupId, null, -1);
        }
        if(count > 0){
            if(count > XmppMsgController.msgCounter.get()){
                XmppMsgController.msgCounter.set(0);
            }else{
                XmppMsgController.msgCounter.getAndAdd(-count);
            }
            XmppMsgController.Factory.create(0).refresh();;
        }
    }

    /**
     * Touches only a visible row's progress bar. A value below 100 shows and sets the bar, and 100
     * or more hides it.
     */
    private void uploadProgress(int index, int progress){
        int vis = lvMessages.getFirstVisiblePosition();
        int viewIndex = index - vis + headerCount;
        View view = lvMessages.getChildAt(viewIndex);
        if(view != null){
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
            if(pb != null){
                if(progress < 100)
                {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                }
                else
                {
                    pb.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are registered on every resume, and receipts queued in rpsList while the
        // status blocked sending are sent here.
        appContext.getMessageManager().registerMessageObserver(this);
        DownLoaderProxy.getDownloader().registerDownloadObserver(this);
        MsgObservable.getInstance().addObserver(this);
        if(!CollectionUtils.isEmpty(rpsList)){
            for (String rps : rpsList) {
                sendReceipt(rps);
            }
        }
        if(needLoadFromDb){
            loadRecentMsg(null, loadMsgListener);
            needLoadFromDb = false;
        }
        // The proximity listener runs only between onResume and onPause.
        sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving by back saves the read state and the draft, and it returns RESULT_OK when the
        // screen was opened for NOTICEF_ACTION.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            nativeUtils.clearMsgCache();
            if(!CollectionUtils.isEmpty(listMsg)){
                updateAllHistoryReadState(fId, groupId);
            }
            updateLocalMsg();
            if(NOTICEF_ACTION.equals(getIntent().getAction())){
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void updateLocalMsg(){
        if(msgEditView != null){
            // Valid text is saved as a draft in preferences and inserted as a local message with
            // send status 4. update is false, so that message is not added to the visible list.
            // Empty or invalid text removes both the preference and the stored local message.
            String content = msgEditView.getEtContent().getText().toString();
            if (StringUtils.isValidInput(content)){
                XmppMsg msg;
                if(groupId != null){
                    prefer.put(groupId + uId, content);
                }else{
                    prefer.put(fId + uId, content);
                }
                msg = createXmppMsg(content, 0, false);
                msg.setSendStatus(4);
                db.insertInnerMessage(msg);
            }else{
                if(groupId != null){
                    prefer.remove(groupId + uId , content);
                }else{
                    prefer.remove(fId + uId , content);
                }
                db.deleleLocalMsg(fId, groupId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The handler queue is cleared so no delayed scroll, refresh or toast runs against a
        // finished screen. The player is released by stopAudio(null).
        super.onDestroy();
        if(chatPresider != null){
            chatPresider.stopSynTask();
            chatPresider = null;
        }
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        MsgObservable.getInstance().deleteObserver(this);
        appContext.getMessageManager().deregisterMessageObserver(this);
        DownLoaderProxy.getDownloader().deregisterDownloadObserver(this);
        stopAudio(null);
    }

    /**
     * These are handler codes posted by this class and handled in ChatHandler.
     */
    public static final int VIEW_STATE_ERROR = -1;
    public static final int VIEW_STATE_ADD_MESSAGES_BOTTOM = 0x0;													//刷新消息列表，跳转到列表底部
    public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 0x3;												//语音下载完成;
    public static final int VIEW_STATE_FILE_DOWNLOAD_END = 0x7;                                                     //文件下载 完成
    public static final int VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE = 0x6;                                           //早期消息加载完成
    public static final int VIEW_STATE_FILE_DOWNLOAD_PROGRESS = 0x9;                                                //文件下载 下载进度

    private void loadRecentMsg(Date time, BaseTask.TaskListener<List<XmppMsg>> listener){
        // -1 is passed as the limit when no row count is needed.
        loadRecentMsg(time,listener,-1);
    }

    private void loadRecentMsg(final Date time, BaseTask.TaskListener<List<XmppMsg>> listener, final int limit){
        // cancel(true) interrupts the previous load, so only the newest listener receives results.
        if(loadMsgTask != null && loadMsgTask.getStatus() == AsyncTask.Status.RUNNING){
           loadMsgTask.cancel(true);
        }
        loadMsgTask = new BaseTask<Void, List<XmppMsg>>(){
            @Override
            protected List<XmppMsg> doInBackground(Void... params) {
                if(db == null)
                    db = XmppDbTool.getInstance(FleafChatView.this);
                List<XmppMsg> msgs = null;
                try {
                    // The time-mark query runs once and then yields to the normal queries. time is
                    // null for the latest messages or the first row's time when paging back.
                    if(timeMark > 0){
                        msgs = db.selectSectionChat(timeMark, fId, groupId);
                        timeMark = 0;
                    }else if(groupId != null){
                        msgs = db.selectHistoryMessage(uId, null, groupId, null, -1, limit, time);
                    }else{
                        msgs = db.selectSCMsg(uId , fId, limit, time);
                    }
                } catch (DbException e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return msgs;
            }

        };
        loadMsgTask.setTaskListener(listener);
        loadMsgTask.asynExecute();
    }

    private void sendReceipt(String rps){
        // With getStatus() at 6 or above, the receipt is queued in rpsList for onResume. Otherwise
        // XmppChatService is started with the "send_receipt_msg" action, the uuids and fId.
        if(getStatus() >= 6){
            if(rpsList == null){
                rpsList = new ArrayList<String>();
            }
            rpsList.add(rps);
        }else{
            Intent intent = new Intent(this, XmppChatService.class);
            intent.putExtra("message", rps);
            intent.putExtra("fid", fId);
            intent.setAction("send_receipt_msg");
            startService(intent);
        }
    }

    /**
     * Copies the forwarded message's text, type and XmppBean under a new uuid, then stores and
     * sends it at once. Nothing is posted to the handler here, so the caller must add the result
     * to listMsg.
     */
    private XmppMsg createXmppMsg(XmppMsg forwardContent) {
        String uuid = StringUtils.getUUID();
        XmppMsg xMsg = new XmppMsg(uuid, uId, groupId, groupName, fId, forwardContent.getMessage(),
                new Date(), 1, 0, -1,forwardContent.getMessageType());
        xMsg.setXmppBean(forwardContent.getXmppBean());
        xMsg.setUserName(fName);
        insertMessage(xMsg);
        sendMessage(xMsg, fId, 0);
        return xMsg;
    }

    private void sendMessage(XmppMsg xMsg, String fid, int sendType){
        // Callers pass sendType 0 for new messages and 1 from doResendMsg.
        chatModel.sendMessage(xMsg, fId, sendType);
    }

    private void insertMessage(XmppMsg xMsg){
        // After storing, teacher hosts in one-to-one chats mark the message R -1 in memory, so it
        // shows as awaiting a receipt.
        db.insertInnerMessage(xMsg);
        if(appContext.getHost().isTeacher() && groupId == null){
            xMsg.setR(-1);
        }
    }

    /**
     * Joins the uuids of rows with R -1. For example, rows a, b and c where a and c are
     * unacknowledged give "a,c", and no match returns null so no receipt is sent.
     */
    private String filterReceiptMsg(List<XmppMsg> msgs){
        String uuids = "";
        for (XmppMsg xmppMsg : msgs) {
            if(-1 == xmppMsg.getR()){
                uuids += xmppMsg.getUuid() + ",";
            }
        }
        if(TextUtils.isEmpty(uuids)){
            uuids = null;
        }else{
            uuids = uuids.substring(0, uuids.length() - 1);
        }
        return uuids;
    }

    /**
     * Marks every row whose uuid is listed as R=1. It returns the first matching index and the
     * last later match, with -1 where there is none. For example, ids "x,y" matching rows 4 and 9
     * give {4, 9}.
     */
    private int [] updateR(String [] ids){
        int [] index = {-1 , -1};
        for (String id : ids) {
            int cursor = 0;
            for(XmppMsg msg : listMsg){
                if(id.equals(msg.getUuid())){
                    msg.setR(1);
                    if(index[0] == -1){
                        index[0] = cursor;
                    }else{
                        index[1] = cursor;
                    }
                }
                cursor ++;
            }
        }
        return index;
    }

    private void registMsgReceiver(){
        // The receiver is registered once in onCreate and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_MESSAGE_FAIL);
        filter.addAction(SEND_MESSAGE_SUCCESS);
        filter.addAction(MESSAGE_NOTIFIY);
        filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        registerReceiver(msgReceiver, filter);
    }

    private void updateMsg(XmppMsg msg, String ... columnNames){
        // Writes only the named columns. A DbException is ignored, so the in-memory row can differ
        // from the stored one.
        if(db == null)
            db = XmppDbTool.getInstance(this);
        try {
            db.updateMsg(msg, columnNames);
        } catch (DbException e) {
        }
    }
    @Override
    public void msgSendStatusChanged(OperatingStatus status, XmppMsg msg, Object... args) {
        int index;
        // A finished upload with content, the map built for album, file and video batches, sets
        // status -2, the current time and the server-side name. One without content sets progress
        // 100, copies w and h from the shown row into msg, and copies back the source and thumb
        // URLs.
        if(status == OperatingStatus.FINISHED){
            if(msg.getContent() != null){
                index = listMsg.indexOf(msg);
                if(index != -1){
                    listMsg.get(index).setSendStatus(-2);
                    listMsg.get(index).setTranstime(new Date());
                    listMsg.get(index).setName(msg.getName());
                    handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
                }
            }else{
                index = listMsg.indexOf(msg);
                if(index != -1){
                    XmppMsg xmsg = listMsg.get(index);
                    xmsg.setProgress(100);
                    msg.setW(xmsg.getW());
                    msg.setH(xmsg.getH());
                    if(StringUtils.isNotBlank(msg.getSource())){
                        xmsg.setSource(msg.getSource());
                    }
                    if(StringUtils.isNotBlank(msg.getThumb())){
                        xmsg.setThumb(msg.getThumb());
                    }
                }
            }
        }else if(status == OperatingStatus.RUNNING){
            if(args != null && args.length >= 1){
                index = listMsg.indexOf(msg);
                // Progress is stored and redrawn only for rows on screen. An off-screen row keeps
                // its older value until its next callback.
                if(index != -1 && needNotify(index)){
                    int progress = (Integer) args[0];
                    listMsg.get(index).setProgress(progress);
                    handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS, index, progress).sendToTarget();
                }
            }
        }else if(status == OperatingStatus.ERRED) {
            index = listMsg.indexOf(msg);
            if(index != -1){
                XmppMsg item = listMsg.get(index);
                item.setSendStatus(1);
                item.setProgress(-1);
                // A failed item whose name has no file extension gets the upload-failure text as
                // its name.
                if(TextUtils.isEmpty(FileUtils.getExt(item.getName()))){
                    item.setName(getString(R.string.class_pictures_upload_fail));
                }
                handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
            }
        }
    }

    @Override
    public void onMessageChanged(CharSequence s, int start, int before,
                                 int count) {
        // Runs on every edit. When the edit starts exactly at a recorded mention end, the text is
        // cut back to that mention's start, or cleared when the start is 0, and the entry is
        // removed.
        for(int i = 0; i < atIndexs.size(); i++){
            if(atIndexs.keyAt(i) == start){
                String content = msgEditView.getEtContent().getText().toString();
                if(atIndexs.get(start) == 0){
                    msgEditView.getEtContent().setText("");
                }else{
                    content = content.substring(0, atIndexs.get(start));
                    msgEditView.getEtContent().setText(content);
                    msgEditView.getEtContent().setSelection(content.length());
                }
                atIndexs.removeAt(i);
            }
        }
    }

    @Override
    public void onMessageInputBoxSelected() {
        // Scrolls to the bottom 400 ms after the input box is chosen, once the keyboard has had
        // time to resize the layout.
        handler.removeMessages(ROOT_LAYOUT_CHANGED);
        handler.sendEmptyMessageDelayed(ROOT_LAYOUT_CHANGED, 400);
    }

    @Override
    public void onVoiceRecordingStart() {
        try {
            // Playback is stopped before recording so both do not use audio at once. Any failure
            // hides the box and deletes the partial file.
            stopAudio(preVoice);
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();
        } catch (Exception e) {
            onRecorderError();
        }
    }

    /**
     * Relies on attachmentPath still pointing at the recording set up by initVoiceRecorder.
     */
    private void onRecorderError(){
        llRecorderBox.setVisibility(View.GONE);
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
    }

    private void initVoiceRecorder(){
        // Each recording gets a fresh uuid and the file buildFilePath + uuid + ".amr". If building
        // the MediaRecorder throws, the error is printed and VoiceRecorder receives whatever
        // mediaRecorder then holds.
        attachmentId = StringUtils.getUUID();
        attachmentPath = StringUtils.concat(Constants.buildFilePath(), attachmentId , ".amr");
        try {
            mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceRecorder = new VoiceRecorder(mediaRecorder,ivRecorderBmp, FleafMediaRecorder.recorderEffectPicResources);
    }
    @Override
    public void onVoiceRecordingCancle() {
        // After a cancel the recorded file is always deleted, whether or not stopping succeeded.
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
            // Recordings of at least 1 become type-2 messages carrying mediaLength and
            // attachmentPath. Shorter ones are deleted and a warning goes through the handler.
            if(mediaLength >= 1){
                XmppMsg item = createXmppMsg(null, 2);
                msgEditView.setMessageClassify(2);
                insertMessage(item);
                appContext.getMessageManager().sendMessage(item);
            }else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        } catch (IllegalStateException e) {
            onRecorderError();
        } catch (Exception e) {
            onRecorderError();
        }
    }

    private void sendErrorMessage(String errorMsg){
        // Going through the handler lets callers on any thread show the warning toast on the main
        // thread.
        Message msg = new Message();
        msg.what = VIEW_STATE_ERROR;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }

    private void showErrorMessage(String errorMsg){
        FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
    }

    private boolean isAuth(){
        // Sending media and text requires either operator authorisation or an authorised teacher
        // account.
        return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
    }

    @Override
    public void onPictureAttachmentClick() {
        if(!isAuth()){
            UIhelper.showJoinClassDialog(this, null);
        }else{
            if(forumDTO != null && forumDTO.getGroupId() != null){
                String groupId = forumDTO.getGroupId();
                // A group id with a ':' is cut at the first colon before parsing. For example,
                // "123:abc" becomes 123, and an id without digits there would make parseLong
                // throw.
                if(groupId.contains(":")){
                    groupId = groupId.split(":")[0];
                }
                long gId = Long.parseLong(groupId);
                UIhelper.startTakePicture(this,"start_from_chat", gId, forumDTO.getFieldId());
            }else{
                UIhelper.startTakePicture(this,"start_from_chat");
            }
        }
    }

    @Override
    public void onCameraAttachmentClick() {
        if(!isAuth()){
            UIhelper.showJoinClassDialog(this, null);
        }else{
            // The returned file name is kept for onActivityResult request 1, which builds the
            // picture message from it.
            photoName = UIhelper.startActionCamera(this,"start_from_chat");
        }
    }

    @Override
    public void onCommentsClick() {
        Intent intent = new Intent();
        intent.setClass(this, CommonsActivity.class);
        startActivityForResult(intent, 9);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is dispatched by request code. A result code of 40 is also treated as a
        // camera shot.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
            case 1:
                // A new pictureId is needed before createImage, which names the saved copies after
                // it.
                pictureId = StringUtils.getUUID();
                File photo = new File(photoName);
                int [] imageSize = createImage(photo.getPath());
                if(imageSize != null){
                    XmppMsg item = createXmppMsg(null, 1);
                    item.setW(imageSize[0]);
                    item.setH(imageSize[1]);
                    insertMessage(item);
                    appContext.getMessageManager().sendMessage(item);
                }
                break;
            case REQUEST_MEMBER:
                Members member = (Members) data.getSerializableExtra("member");
                String content = msgEditView.getEtContent().getText().toString();
                String atName = member.getName() + " ";
                // When the '@' is not at the end of the text, the name is inserted right after it
                // without a trailing space and the cursor goes after the name. Otherwise the name
                // and a space are appended. atEnd always counts the space.
                if(atStart+1 < content.length()){
                    String pref = content.substring(0, atStart+1) + member.getName();
                    String stuff = content.substring(atStart+1);
                    content = pref + stuff;
                    msgEditView.getEtContent().setText(content);
                    msgEditView.getEtContent().setSelection(pref.length());
                }else{
                    content += atName;
                    msgEditView.getEtContent().setText(content);
                    msgEditView.getEtContent().setSelection(content.length());
                }
                atEnd = atStart + atName.length();
                atIndexs.put(atEnd, atStart);
                break;
            case REQUEST_TO_CLOUD:
                @SuppressWarnings("unchecked")
                List<OnlineDiskFileBean> list = (List<OnlineDiskFileBean>) data.getExtras().getSerializable("seclect_list");
                buildOnlineFileBean(list);
                break;
            case REQUEST_FOR_SHOOT:
                buildCameraShootBean(data);
                break;
            case 8:
                buildDocumentBean(data);
                break;
            case 4:
                loadRecentMsg(null, loadMsgListener);
                break;
            case 9:
                String msg = data.getStringExtra("key_chat_commons");
                msgEditView.getEtContent().setText(msg);
                break;
            default:
                break;
            }
        }else if(40 == resultCode){
            buildCameraShootBean(data);
        }
    }

    private void buildCameraShootBean(Intent data){
        // Without a "videoUrl" the result is a photo, and its one file path serves as both local
        // path and thumbnail. With a URL, a video message gets a frame thumbnail, type 99 if
        // extraction succeeds, its file name and a "size:" extra in bytes.
        attachmentPath = data.getStringExtra("videoUrl");
        if(TextUtils.isEmpty(attachmentPath)){
            int width = data.getIntExtra("w", 0);
            int height = data.getIntExtra("h", 0);
            String filePath = data.getStringExtra("filePath");
            thumbPath = null;
            pictureId = StringUtils.getUUID();
            XmppMsg xMsg = createXmppMsg(null, 1);
            xMsg.setLocalPath(filePath);
            xMsg.setThumbPath(filePath);
            xMsg.setW(width);
            xMsg.setH(height);
            insertMessage(xMsg);
            appContext.getMessageManager().sendMessage(xMsg);
        }else{
            XmppMsg msg = createXmppMsg(null, 3);
            msg.setLocalPath(attachmentPath);
            extractMetadata(attachmentPath, msg);
            File file = new File(attachmentPath);
            msg.setName(file.getName());
            msg.setExtras("size:" + file.length());
            insertMessage(msg);
            appContext.getMessageManager().sendMessage(msg);
        }
    }

    @Override
    public void onVideoAttachmentClick() {

    }

    @Override
    public void onCameraShootingAttachmentClick() {
        Intent intent = new Intent(this, CameraView.class);
        startActivityForResult(intent, REQUEST_FOR_SHOOT);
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

        // Invalid input only warns. Contact "10" and authorised users may send, and anyone else
        // sees the join-class dialog.
        if (!StringUtils.isValidInput(words)){
            FoxToast.showWarning(this, R.string.warn_invalid_input, 1000);
        }else if("10".equals(builder.trimFriendId(currentContactId)) || isAuth()){
            XmppMsg xMsg = createXmppMsg(words, messageClassify);
            insertMessage(xMsg);
            if(xMsg != null){
                sendMessage(xMsg, fId, 0);
            }
        }else{
            UIhelper.showJoinClassDialog(this, null);
        }
    }

    /**
     * 列表跳转至底部
     */
    public void translationListView() {
        // The list is rebound before selecting, so the new last row exists when the bottom is
        // selected.
        refreshListView();
        lvMessages.setSelection(lvMessages.getBottom());
    }

    public void refreshListView(){
        // An empty listMsg is not handed to the adapter, so code that clears the list must call
        // notifyDataSetChanged itself, as onNewIntent does.
        int index = listMsg.size() - 1;
        if (index >= 0){
            if(adtChatMessage != null){
                adtChatMessage.setList(listMsg);
            }
        }
    }

    /**
     * Field initialisers run in order, so the listeners declared above only reach handler when
     * they run, after construction.
     */
    private Handler handler = new ChatHandler(this);

    /**
     * 创建图片
     */
    private int[] createImage(String originalPath,int degree){
        // An unreadable file returns null, and callers skip that picture. A degree of 0 means the
        // rotation is read from the file. A picture wider than normalWidth is scaled down to it.
        Bitmap originPic = BitmapFactory.decodeFile(originalPath);
        int [] imageSize = null;
        Bitmap picture ,thumbPicture;
        if (originPic == null){
            return imageSize;
        }
        if(degree == 0){
            degree = PhoneUtils.readPictureDegree(originalPath);
        }
        if(degree != 0){
            originPic = BitmapUtils.rotateBitmap(originPic, degree);
        }
        if(originPic.getWidth() > normalWidth){
            picture = BitmapUtils.zoomByWidth(originPic, normalWidth);
            originPic.recycle();
        }else{
            picture = originPic;
        }
        String imagePath = Constants.buildPicturePath();
        // pictureId must be set before this call. The copy is saved as pictureId plus the original
        // extension, and its path is kept in attachmentPath and added to localPaths for album
        // uploads.
        String imageName = pictureId + "." + FileUtils.getExt(originalPath);
        attachmentPath = imagePath + imageName;
        localPaths.add(attachmentPath);
        BitmapUtils.persistImageToSdCard(imagePath, imageName, picture);

        imagePath = Constants.buildThumbPicturePath();
        // The thumbnail is always scaled to thumbWidth, and its size is returned for the message's
        // w and h.
        thumbPicture = BitmapUtils.zoomByWidth(picture, thumbWidth);
        thumbPath = imagePath + imageName;
        BitmapUtils.persistImageToSdCard(imagePath, imageName, thumbPicture);
        imageSize = new int[]{thumbPicture.getWidth(),thumbPicture.getHeight()};
        picture.recycle();
        thumbPicture.recycle();
        return imageSize;
    }

    private int[] createImage(String originalpath){
        return createImage(originalpath, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // PICTURES_ACTION uploads the images in Bimp.drr. "show_video" builds video messages from
        // Bimp.imageItems. An intent with no shared file switches to the one-to-one chat it names.
        // Any other intent goes to reloadChatMsg.
        if(PICTURES_ACTION.equals(intent.getAction())){
            if(!CollectionUtils.isEmpty(Bimp.drr)){
                albumItem = (GroupAlbumListModel) intent.getSerializableExtra("albumItem");
                runOnUiThread(uploadPicture);
            }
        }else if("show_video".equals(intent.getAction())){
            buildVideoBean(intent);
        }else if((forwardResPath = intent.getStringExtra("key_url")) == null
                && CollectionUtils.isEmpty(resPathList = intent.getStringArrayListExtra(Intent.EXTRA_STREAM))){
            if(tvRightText != null){
                // The switch resets every group field and recreates the input before reloading,
                // because inputFilter and the draft keys depend on groupId.
                listMsg.clear();
                adtChatMessage.notifyDataSetChanged();
                fName = intent.getStringExtra("key_contact_name");
                fId = builder.buildFriendAccount(intent.getStringExtra("key_contact_id"));
                tvRightText.setVisibility(View.GONE);
                groupId = null;
                forumDTO = null;
                groupName = null;
                headerView.setTitle(fName);
                nativeUtils.addMsgCache(fId, groupId);
                loadRecentMsg(null, loadMsgListener);
                msgEditView = null;
                inputFilter(new Bundle());
            }
        }else{
            reloadChatMsg(intent);
        }
    }

    private void reloadChatMsg(Intent intent) {
        // Repeats the chat setup from onCreate for the new extras. Contact "10" gets no avatar
        // button.
        Bundle bundle = intent.getExtras();
        forumDTO = intent.getParcelableExtra("key_forum_dto");
        currentContactId = bundle.getString("key_contact_id");
        fName = bundle.getString("key_contact_name");
        if(forumDTO != null){
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.group);
            tvRightText.setVisibility(View.VISIBLE);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeUtils.clearMsgCache();
                    Intent intent = new Intent(FleafChatView.this, GroupInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("ForumDTO", forumDTO);
                    b.putParcelable("key_forum_dto", forumDTO);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }});
            fId = builder.getGroupFriendId();
            groupId = builder.getGroupId(forumDTO);
            forumDTO.setGroupId(groupId);
            groupName = forumDTO.getName();
            int total = forumDTO.getTotal();
            if(total > 0){
                headerView.setTitle(getString(R.string.format_group_name, groupName, total));
            }else{
                headerView.setTitle(groupName);
            }
            noticeHeader.initContent(forumDTO.getId(), forumDTO.getFieldId());
        }else{
            groupId = null;
            groupName = null;
            fId = builder.buildFriendAccount(currentContactId);
            headerView.setTitle(fName);
            if(!"10".equals(new ChatUtils().trimFriendId(currentContactId))){
                tvRightText = headerView.getRivPlus();
                tvRightText.setImageResource(R.drawable.ic_white_avatar);
                tvRightText.setVisibility(View.VISIBLE);
                tvRightText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIhelper.toSinature(FleafChatView.this, new ChatUtils().trimFriendId(currentContactId), null, fName);
                        finish();
                    }
                });
            }
        }
        nativeUtils.addMsgCache(fId, groupId);
        Bundle extra = new Bundle();
        extra.putString("groupId", groupId);
        inputFilter(extra);
        // The reload starts before the read state is updated. The list query and the read-state
        // update work on the same chat ids resolved above.
        loadRecentMsg(null, loadMsgListener);
        updateAllHistoryReadState(fId, groupId);
        if(groupId == null){
            NotificationUtils.cancel(noticeIds);
        }else{
            NotificationUtils.cancel(groupNoticeIds);
        }
        initEditContent();
    }

    private XmppMsg createXmppMsg(String words, int messageClassify) {
        // Passing update = true makes the new message appear at the bottom of the list.
        return createXmppMsg(words, messageClassify, true);
    }

    private XmppMsg createXmppMsg(String words, int messageClassify, boolean update) {
        String uuid = StringUtils.getUUID();
        // Each message gets a new uuid. Types 1, 2 and 99 copy the attachment scratch fields.
        // Pending mention offsets are cleared because a new message ends the current input.
        XmppMsg xmsg = new XmppMsg(uuid, uId, groupId, groupName, fId, words,
                new Date(), 1, 0, -1, messageClassify);
        xmsg.setUserName(fName);
        switch (messageClassify) {
        case 1:
            xmsg.setLocalPath(attachmentPath);
            xmsg.setThumbPath(thumbPath);
            break;
        case 2:
            xmsg.setLength(mediaLength);
            xmsg.setLocalPath(attachmentPath);
            break;
        case 99:
            xmsg.setLocalPath(attachmentPath);
            xmsg.setThumbPath(thumbPath);
            xmsg.setLength(mediaLength);
            break;
        default:
            break;
        }
        if(atIndexs.size() > 0){
            atIndexs.clear();
        }
        if(update){
            // The append runs later on the handler, so setters a caller applies right after this
            // call, such as w, h or name, are already on the object when the row is drawn.
            Message msg = handler.obtainMessage(VIEW_STATE_ADD_MESSAGES_BOTTOM, xmsg);
            msg.sendToTarget();
        }
        return xmsg;
    }

    private void playVoice(XmppMsg item, int pos){
        // Playing an idle item starts its download. statusChanged then posts
        // VIEW_STATE_VOICE_DOWNLOAD_SUCCESS for voice items on PENDING or FINISHED, which calls
        // playAudio. Tapping a playing item stops it.
        if(!item.isPlayAudio()){
            continuePlay = true;
            DownLoaderProxy.getDownloader().start(item);
        }else{
            stopAudio(item);
            continuePlay = false;
        }
    }

    private void playAudio(int index){
        if(index != -1){
            final XmppMsg chatMessageItem = listMsg.get(index);
            // Each playback uses a new MediaPlayer after the previous one is stopped. When a clip
            // ends, the next queued voice is started while continuePlay is set. Playback errors
            // are ignored and the row stays idle.
            stopAudio(preVoice);
            preVoice = chatMessageItem;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio(chatMessageItem);
                    if(continuePlay && voices.size() > 0){
                        XmppMsg xMsg = voices.remove(0);
                        int pos = listMsg.indexOf(xMsg);
                        playVoice(xMsg, pos);
                    }
                }
            });
            try {
                PhoneUtils.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
                chatMessageItem.setPlayAudio(true);
                reloadVoiceItem(index, chatMessageItem);
            } catch (Exception e) {
            }
        }
    }

    private void reloadVoiceItem(int position, XmppMsg voice){
        // Only a visible row is updated. Its voice animation starts or stops, resetting to the
        // first frame when stopped, and the new-voice marker is hidden.
        if(needNotify(position)){
            int vis = lvMessages.getFirstVisiblePosition();
            int viewIndex = position - vis + headerCount;
            View view = lvMessages.getChildAt(viewIndex);
            if(view != null){
                ImageView ivVoice = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
                View newIcon = view.findViewById(R.id.image_new_voice);
                if(ivVoice != null){
                    AnimationDrawable ad = (AnimationDrawable) ivVoice.getBackground();
                    if(voice.isPlayAudio()){
                        if(!ad.isRunning()){
                            ad.start();
                        }
                    }else{
                        if(ad.isRunning()){
                            ad.stop();
                            ad.selectDrawable(0);
                        }
                    }
                    if(newIcon != null){
                        newIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void stopAudio(XmppMsg voice){
        // seekTo(0) and stop run only while playing, but release always runs and the field is
        // nulled. A voice argument of null just releases the player.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.seekTo(0);
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(voice != null){
            voice.setPlayAudio(false);
            int index = listMsg.indexOf(voice);
            if(index >= 0 && index < listMsg.size()){
                reloadVoiceItem(index, voice);
            }
        }
    }

    private void onEarlyChatMessageLoadSuccess(int count){
        lvMessages.stopRefresh();
        adtChatMessage.notifyDataSetChanged();
        int tH = getTimeTextHeight();
        // Keeps the old top message in place by selecting row count + 1, past the header, offset
        // by the header height. The time-label height is added unless the adapter reports that the
        // time label needs updating.
        if(adtChatMessage.adjustNeedUpdateTime(count)){
            lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight());
        }else{
            lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight() + tH);
        }
    }

    private int getTimeTextHeight(){
        // Measures the last visible time label once and caches it. When none is visible it returns
        // 0 and measures again on the next call.
        if(timeVisHeight > 0){
            return timeVisHeight;
        }
        for(int i = 0; i < lvMessages.getChildCount(); i++){
            View timeV = lvMessages.getChildAt(i).findViewById(R.id.chat_time_mark);
            if(timeV != null && timeV.getVisibility() == View.VISIBLE){
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeV.getLayoutParams();
                timeVisHeight = timeV.getHeight() + params.bottomMargin + params.topMargin + timeV.getPaddingBottom() + timeV.getPaddingTop();
            }
        }
        return timeVisHeight;
    }

    private void doResendMsg(XmppMsg item){
        if(item != null){
            // The send status is set to -1 first. Document, video and album batches go through
            // checkAndSend. Media types without a source URL are uploaded again through the
            // message manager. Everything else is resent through chatModel with sendType 1.
            item.setSendStatus(-1);
            if(SysType.DOCUMENT.getSysTypeValue().equals(item.getSysType()) ||
                            SysType.VIDEO.getSysTypeValue().equals(item.getSysType())){
                item.setName(getString(R.string.is_saving_file));
                checkAndSend(item);
            }else if(SysType.PICTURE.getSysTypeValue().equals(item.getSysType())){
                item.setName(getString(R.string.is_saving_album));
                checkAndSend(item);
            }else if((item.getMessageType() == 3 || item.getMessageType() == 2
                    || item.getMessageType() == 99 || item.getMessageType() == 1)
                            && StringUtils.isEmpty(item.getSource())){
                appContext.getMessageManager().sendMessage(item);
                updateMsg(item,"sendStatus");
            }else{
                updateMsg(item,"sendStatus");
                if(appContext.getHost().isTeacher() && groupId == null){
                    item.setR(-1);
                }
                sendMessage(item, fId, 1);
            }
            adtChatMessage.notifyDataSetChanged();
        }
    }

    private void checkAndSend(XmppMsg item){
        // A content map missing after reload is rebuilt from forumDTO, the comma-split local paths
        // and the album extras. Bad album JSON is ignored, and the upload is then sent without an
        // album id.
        if(item.getContent() == null){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("forumId", forumDTO.getId());
            map.put("fieldId", forumDTO.getFieldId());
            if(item.getLocalPath() != null){
                String[] paths = item.getLocalPath().split(",");
                ArrayList<String> datas = new ArrayList<String>();
                for(int i = 0 ; i < paths.length ; i++){
                    datas.add(paths[i]);
                }
                map.put("localPaths", datas);
            }
            if(item.getExtras() != null){
                try {
                    GroupAlbumExtra extra  = new ChatAdapter.AlbumExtraBuilder().build(item.getExtras());
                    if(extra != null){
                        map.put("albumId", Long.valueOf(extra.getId()));
                        map.put("name", extra.getAlbumName());
                    }
                } catch (JsonSyntaxException e) {
                }
            }
            item.setContent(map);
        }
        appContext.getMessageManager().sendMessage(item);
        updateMsg(item, "sendStatus");
    }

    private void doGroupRemoveAction(XmppMsg xmppMsg){
        // Only sys-1 messages are handled here. Group removal finishes the screen when extras
        // exist, a name change retitles it, and member add or remove updates the member count in
        // the title.
        if(xmppMsg.getSys() == 1){
            if(SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){
                FoxToast.showToast(null, xmppMsg.getMessage(), Toast.LENGTH_SHORT);
                if(!TextUtils.isEmpty(xmppMsg.getExtras())){
                    finish();
                }
            }else if(SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())){
                if(headerView != null && !StringUtils.isEmpty(xmppMsg.getGroupName())){
                    if(forumDTO != null && forumDTO.getTotal() > 0){
                        headerView.setTitle(getString(R.string.format_group_name, xmppMsg.getGroupName(), forumDTO.getTotal()));
                    }else{
                        headerView.setTitle(xmppMsg.getGroupName());
                    }
                }
            }else if(SysType.GROUP_MEN_ADD.getSysTypeValue().equals(xmppMsg.getSysType())){
                if(headerView != null && forumDTO != null){
                    if(!TextUtils.isEmpty(xmppMsg.getExtras())){
                        try {
                            JSONObject extra = new JSONObject(xmppMsg.getExtras());
                            // The count comes from "forumSize" in the extras, otherwise the total
                            // is increased by one. A JSON error leaves the total unchanged.
                            int total = extra.getInt("forumSize");
                            forumDTO.setTotal(total);
                        } catch (Exception e) {
                        }
                    }else{
                        forumDTO.setTotal(forumDTO.getTotal() + 1);
                    }
                    String groupName;
                    if(StringUtils.isEmpty(xmppMsg.getGroupName())){
                        groupName = forumDTO.getName();
                    }else{
                        groupName = xmppMsg.getGroupName();
                    }
                    headerView.setTitle(getString(R.string.format_group_name, groupName, forumDTO.getTotal()));
                }
            }else if(SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())){
                if(!TextUtils.isEmpty(xmppMsg.getExtras())){
                    try {
                        JSONObject extra = new JSONObject(xmppMsg.getExtras());
                        String curUid = appContext.getHost().getId();
                        String removeUid = extra.getString("uid");
                        // If the removed uid is the current user, the screen shows the notice and
                        // closes before touching the count.
                        if(!StringUtils.isEmpty(removeUid) && removeUid.equals(curUid)){
                            FoxToast.showToast(null, xmppMsg.getMessage(), Toast.LENGTH_SHORT);
                            finish();
                            return;
                        }
                        int total = extra.getInt("forumSize");
                        forumDTO.setTotal(total);
                    } catch (Exception e) {
                    }
                }else{
                    forumDTO.setTotal(forumDTO.getTotal() - 1);
                }
                if(headerView != null && forumDTO != null){
                    String s = StringUtils.isEmpty(xmppMsg.getGroupName()) ? forumDTO.getName() : xmppMsg.getGroupName();
                    headerView.setTitle(getString(R.string.format_group_name, s, forumDTO.getTotal()));
                }
            }
        }
    }

    private void buildDocumentBean(Intent data){
        // Without "syn" each file becomes its own type-3 message. With "syn" the files are joined
        // into one DOCUMENT message, sent on the last file, carrying comma-joined paths and the
        // total size. For example, files of 3 and 5 bytes give a length of 8.
        ArrayList<String> files = data.getStringArrayListExtra("list_data");
        int index = 0;
        long sizeConter = 0;
        StringBuilder builder = new StringBuilder();
        if(!CollectionUtils.isEmpty(files)){
            for (String originalPath : files) {
                index++;
                if(!data.getBooleanExtra("syn", false)){
                    File file = new File(originalPath);
                    String name = file.getName();
                    long size = file.length();
                    XmppMsg xMsg = createXmppMsg(null, 3);
                    xMsg.setLength(size);
                    xMsg.setLocalPath(originalPath);
                    xMsg.setProgress(0);
                    xMsg.setName(name);
                    insertMessage(xMsg);
                    appContext.getMessageManager().sendMessage(xMsg);
                }else{
                    if(sizeConter == 0){
                        builder.append(originalPath);
                    }else{
                        builder.append("," + originalPath);
                    }

                    File file = new File(originalPath);
                    long size = file.length();
                    sizeConter += size;
                    if(index == files.size()){
                        XmppMsg xMsg = createXmppMsg(null, 3);
                        xMsg.setSysType(SysType.DOCUMENT.getSysTypeValue());
                        xMsg.setLength(sizeConter);
                        if(isClassGroup){
                            xMsg.setName(getString(R.string.is_saving_class_file));
                        }else{
                            xMsg.setName(getString(R.string.is_saving_file));
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("forumId", forumDTO.getId());
                        map.put("fieldId", forumDTO.getFieldId());
                        map.put("localPaths", files);
                        xMsg.setContent(map);
                        xMsg.setLocalPath(builder.toString());
                        insertMessage(xMsg);
                        appContext.getMessageManager().sendMessage(xMsg);
                    }
                }
            }
        }
    }

    private void buildForwardFileBean() {
        // The extension is compared case-insensitively against five image types. Other files are
        // sent as type-3 messages with their size and name. forwardResPath is nulled at the end
        // for the next shared path.
        String suffix = FileUtils.getExt(forwardResPath);
        XmppMsg xMsg = null;
        if("png".equalsIgnoreCase(suffix)
                || "gif".equalsIgnoreCase(suffix)
                || "bmp".equalsIgnoreCase(suffix)
                || "jpg".equalsIgnoreCase(suffix)
                || "jpeg".equalsIgnoreCase(suffix)){
            pictureId = StringUtils.getUUID();
                int [] imageSize = createImage(forwardResPath);
                if(imageSize == null){
                    return;
                }
                XmppMsg item = createXmppMsg(null, 1);
                item.setW(imageSize[0]);
                item.setH(imageSize[1]);
                insertMessage(item);
                appContext.getMessageManager().sendMessage(item);
        }else{
            File file = new File(forwardResPath);
            String name = file.getName();
            long size = file.length();
            xMsg = createXmppMsg(null, 3);
            xMsg.setLength(size);
            xMsg.setLocalPath(forwardResPath);
            xMsg.setProgress(0);
            xMsg.setName(name);
            insertMessage(xMsg);
            appContext.getMessageManager().sendMessage(xMsg);
        }
        forwardResPath = null;
    }

    private void buildOnlineFileBean(List<OnlineDiskFileBean> list){
        XmppMsg xMsg;
        // Each chosen online file is sent with its download URL as the source. Images use a scaled
        // local copy when one exists; without one the scratch paths are nulled, and a thumbnail
        // URL with type=1 is added. Videos get a local thumbnail when the file exists.
        for (OnlineDiskFileBean bean : list) {
            String suffix = bean.getFileType();
            String filePath = FileUtils.getOnlineFilePath(isDistrict, bean.getFileName());
            File file = new File(filePath);
            boolean isExit = file.exists();
            String url = Constants.buildOnlineFileUrl(bean.getId());
            if(FileUtils.isImage(suffix)){
                if(isExit){
                    int [] r = createImage(filePath);
                    if(r == null){
                        continue;
                    }
                    xMsg = createXmppMsg(null, 1);
                    xMsg.setW(r[0]);
                    xMsg.setH(r[1]);
                }else{
                    attachmentPath = null;
                    thumbPath = null;
                    xMsg = createXmppMsg(null, 1);
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("type", 1);
                xMsg.setThumb(HttpUtils.formatUrl(url, params));
            }else if(FileUtils.isVideo(suffix)){
                xMsg = createXmppMsg(null, 3);
                if(isExit && extractMetadata(filePath, xMsg)){
                    xMsg.setExtras("size:" + bean.getFileSize());
                }
            }else{
                xMsg = createXmppMsg(null, 3);
            }
            // Type 99 already holds the video duration from extractMetadata, so only other types
            // take the byte size as length.
            if(xMsg.getMessageType() != 99){
                xMsg.setLength(bean.getFileSize());
            }
            xMsg.setName(bean.getFileName());
            if(isExit)
                xMsg.setLocalPath(filePath);
            xMsg.setSource(url);
            insertMessage(xMsg);
            sendMessage(xMsg, fId, 0);
        }
    }

    private boolean extractMetadata(String url, XmppMsg msg){
        // A negative time lets the retriever return a representative frame. A null frame returns
        // false and leaves the message unchanged.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(url);
        Bitmap bitmap = mmr.getFrameAtTime(-1);
        if(bitmap == null){
            return false;
        }
        String filePath = Constants.buildFilePath();
        String fileName = System.currentTimeMillis() + ".png";
        // The thumbnail is always 512 by 682, stored under a millisecond-stamped PNG name. The
        // message becomes type 99 with the duration as length, or 0 when the duration is missing.
        int width = 512;
        int height = 682;
        msg.setW(width);
        msg.setH(height);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        BitmapUtils.persistImageToSdCard(filePath, fileName, bitmap);
        msg.setThumbPath(filePath + fileName);
        msg.setMessageType(99);
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        msg.setLength(!TextUtils.isEmpty(duration) ? Long.valueOf(duration) : 0);
        return true;

    }

    private void buildVideoBean(Intent data){
        // Mirrors buildDocumentBean for videos picked into Bimp.imageItems. The shared list is
        // cleared afterwards so the next pick starts empty.
        int index = 0;
        long sizeCouter = 0;
        ArrayList<String> paths = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (ImageItem item : Bimp.imageItems) {
            index++;
            if(!data.getBooleanExtra("syn", false)){
                String filePath = item.imagePath;
                String name = null;
                if(filePath != null && filePath.lastIndexOf("/") > -1){
                    name = filePath.substring(filePath.lastIndexOf("/") + 1);
                }
                XmppMsg xMsg  = createXmppMsg(null, 3);
                // A video whose frame can be read keeps its duration as length and puts the size
                // in the extras. Otherwise the size string is parsed as the length.
                if(extractMetadata(filePath, xMsg)){
                    xMsg.setExtras("size:" + item.imageSize);
                }else{
                    xMsg.setLength(Long.valueOf(item.imageSize));
                }
                xMsg.setLocalPath(filePath);
                xMsg.setName(name);
                insertMessage(xMsg);
                appContext.getMessageManager().sendMessage(xMsg);
            }else{
                paths.add(item.imagePath);
                if(sizeCouter == 0){
                    builder.append(item.imagePath);
                }else{
                    builder.append("," + item.imagePath);
                }
                long size = StringUtils.parseLong(item.imageSize);
                sizeCouter += size;
                if(index == Bimp.imageItems.size()){
                    XmppMsg xMsg  = createXmppMsg(null, 3);
                    if(isClassGroup){
                        xMsg.setName(getString(R.string.is_saving_class_file));
                    }else{
                        xMsg.setName(getString(R.string.is_saving_file));
                    }
                    xMsg.setSysType(SysType.VIDEO.getSysTypeValue());
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("forumId", forumDTO.getId());
                    map.put("fieldId", forumDTO.getFieldId());
                    map.put("localPaths", paths);
                    xMsg.setLocalPath(builder.toString());
                    xMsg.setContent(map);
                    xMsg.setLength(sizeCouter);
                    insertMessage(xMsg);
                    appContext.getMessageManager().sendMessage(xMsg);
                }
            }

        }
        Bimp.imageItems.clear();
    }

    private void gotoGroupMembers(){
        Intent intent = new Intent(this, GroupMemberActivity.class);
        Bundle b = new Bundle();
        b.putLong("Id", forumDTO.getId());
        b.putLong("FieldId", forumDTO.getFieldId());
        b.putString("ForumRole", forumDTO.getMemberType());
        // ForumFlag is true for every fieldId except 3. The ACTION_AT action makes the member
        // screen return a "member" extra to request REQUEST_MEMBER.
        b.putBoolean("ForumFlag", forumDTO.getFieldId() != 3);
        b.putString("groupName", forumDTO.getName());
        intent.putExtras(b);
        intent.setAction(InputAction.ACTION_AT.getActionValue());
        startActivityForResult(intent, REQUEST_MEMBER);
    }

    private void getFiles(){
        Intent intent = new Intent();
        intent.setClass(this, FileExp.class);
        // For group chats the "syn" action is set. Request 8 returns to buildDocumentBean, which
        // reads the "syn" extra.
        intent.putExtra("type_suff", "type_suff");
        intent.putExtra("count", 0);
        intent.putExtra("isClassGroup", isClassGroup);
        if(forumDTO != null){
            intent.setAction("syn");
        }
        startActivityForResult(intent, 8);
    }


    @Override
    public void onInputListener(InputAction action, Object... args) {
        switch (action) {
        case ACTION_AT:
            if(forumDTO != null){
                atStart = (Integer) args[0];
                gotoGroupMembers();
            }
            break;
        case ACTION_UPLOAD_DOC:
            getFiles();
            break;
        case ACTION_1: //play voice
            XmppMsg item = (XmppMsg) args[0];
            int pos = (Integer) args[1];
            // An incoming (type 0) voice with no local file starts a queue from the next row. Any
            // other tap clears the queue so playback stops after this clip.
            if(item.getType() == 0 && item.getLocalPath() == null){
                initPlayList(pos + 1);
            }else{
                voices.clear();
            }
            playVoice(item, pos);
            break;
        case ACTION_2: //resend
            XmppMsg msg = (XmppMsg) args[0];
            doResendMsg(msg);
            break;
        case ACTION_3: // open the file, downloading it when missing
            XmppMsg msgItme = (XmppMsg) args[0];
            // The index is kept so download progress can still find the row when the current
            // download id matches no message.
            downLoadindex = listMsg.indexOf(msgItme);
            if(msgItme.getLocalPath() != null){
                if(msgItme.isDirectory()){
                    UIhelper.startFolderPreview(this, msgItme.getLocalPath());
                    return;
                }
                try {
                    FileUtils.openFile(msgItme.getLocalPath(), this);
                } catch (FileNotFoundException e) {
                    // 文件被删除
                    download(msgItme);
                } catch (Exception e) {
                }
            }else{
                download(msgItme);
            }
            break;
        case ACTION_AT_OTHER:
            // Appends '@' and the name with a space, and records the mention. For example, "hi "
            // gives "hi @Ann " with atStart 3, atEnd 7 and entry 7→3.
            String content = msgEditView.getEtContent().getText().toString() + "@";
            String atName = args[0] + " ";
                atStart = content.length()-1 >= 0 ? content.length() - 1 : 0;
                content += atName;
                msgEditView.getEtContent().setText(content);
                msgEditView.getEtContent().setSelection(content.length());
                atEnd = atStart + atName.length();
                atIndexs.put(atEnd, atStart);
                msgEditView.hideVoiceShowInput();
            break;
        case ACTION_JUMP_GROUP_FILE:
            jumpToGroupFile();
            break;
        case ACTION_JUMP_GROUP_ALBUM:
            GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
            GroupAlbumListModel album = new GroupAlbumListModel();
            album.setId(Long.parseLong(extra.getId()));
            album.setName(extra.getAlbumName());
            album.setUid(extra.getUid());
            jumpToGroupAlbum(album);
            break;
        case ACTION_JUMP_GROUP_NOTICE:
            jumpToGroupNotice();
            break;
        case ACTION_RECORD_MOVE:
            boolean isCancel = (Boolean) args[0];
            if(isCancel){
                tvRecorderTip.setBackgroundResource(R.drawable.bg_record_cancel_tips);
                tvRecorderTip.setText(R.string.cancel_record_tips);
            }else{
                tvRecorderTip.setBackgroundDrawable(null);
                tvRecorderTip.setText(R.string.widget_chat_input_recorder_cancel);
            }
            break;
        case ACTION_FROM_CLOUD:
            int flag = appContext.getSettingManager().getMsgForwardFlag();
            // Bit 0x4 selects the school host and bit 0x8 the district host, with 0x4 checked
            // first. With neither bit set, the previous choice stands. The global
            // Constants.leXueHost is changed before the chooser opens.
            if((flag & 0x4) != 0){
                isDistrict = false;
            }else if((flag & 0x8) != 0){
                isDistrict = true;
            }
            if(isDistrict){
                Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
            }else{
                Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
            }
            Intent intent = new Intent(this,OnlinediskChatChooseFileActivity.class);
            intent.putExtra("isCloud", isDistrict);
            intent.putExtra("choice_mode", true);
            startActivityForResult(intent, REQUEST_TO_CLOUD);
            break;
        default:
            break;
        }
    }

    private void initPlayList(int start){
        // Queues the following incoming voice rows that have no local file and stops at the first
        // one already downloaded. For example, rows 6 and 7 missing with row 8 present queue [6,
        // 7].
        voices.clear();
        if(start < listMsg.size()){
            for(int i = start ; i < listMsg.size(); i++){
                XmppMsg xMsg = listMsg.get(i);
                if(0 == xMsg.getType() && 2 == xMsg.getMessageType()){
                    if(!TextUtils.isEmpty(xMsg.getLocalPath())){
                        return;
                    }
                    voices.add(xMsg);
                }
            }
        }
    }

    private void jumpToGroupFile(){
        Intent intent = new Intent();
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupFileView.class);
        startActivity(intent);
    }

    private void jumpToGroupNotice(){
        Intent intent = new Intent();
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupNoticeActivity.class);
        startActivity(intent);
    }

    private void jumpToGroupAlbum(GroupAlbumListModel album){
        Intent intent = new Intent();
        intent.putExtra("album", album);
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupPicActivity.class);
        startActivity(intent);
    }

    private void download(XmppMsg item){
        // Shield status 4, which a failed download sets, is cleared to 0 and saved when a retry
        // starts.
        DownLoaderProxy.getDownloader().start(item);
        if(item.getShieldStatus() == 4){
            item.setShieldStatus(0);
            updateMsg(item, "shieldStatus");
            adtChatMessage.notifyDataSetChanged();
        }
    }

    int downLoadindex;

    private boolean needNotify(int index){
        // For example, headerCount 1 and index 4 give list position 5, which counts as visible for
        // visible positions 2 to 8.
        int lastVisPos = lvMessages.getLastVisiblePosition();
        int firstVisPos = lvMessages.getFirstVisiblePosition();
        return headerCount + index <= lastVisPos && headerCount + index >= firstVisPos;
    }

    @Override
    public void statusChanged(Object... args) {
        // args[0] is the status and args[1] the message, or the progress for RUNNING.
        OperatingStatus status = (OperatingStatus) args[0];
        switch (status) {
        case PENDING:
            XmppMsg xMsg = (XmppMsg) args[1];
            // PENDING for a voice plays it. A directory with a path opens the folder preview.
            // Other files are opened, and an error toast is posted if that fails.
            if(2 == xMsg.getMessageType()){
                int index = listMsg.indexOf(xMsg);
                if(index != -1){
                    handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, index, 0).sendToTarget();
                }
                break;
            }else if(xMsg.isDirectory() && xMsg.getLocalPath() != null){
                UIhelper.startFolderPreview(this, xMsg.getLocalPath());
                return;
            }
            try {
                FileUtils.openFile(xMsg.getLocalPath(), this);
            } catch (Exception e) {
                sendErrorMessage(getString(R.string.ex_file_not_open));
            }
            break;
        case RUNNING:
            int progress = (Integer) args[1];
            // Progress is matched to the row by the downloader's current id, falling back to
            // downLoadindex when no row has that uuid.
            String curId = DownLoaderProxy.getDownloader().getDownloadId();
            int index;
            XmppMsg msg = getCurMsg(curId);
            if(msg != null){
                index= listMsg.indexOf(msg);
                msg.setProgress(progress);
            }else{
                index = downLoadindex;
            }
            if(needNotify(index)){
                handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS, index, progress).sendToTarget();
            }
            break;
        case FINISHED:
            XmppMsg xmsg = (XmppMsg) args[1];
            // A finished voice gets its local path under buildFilePath and is played. A directory
            // only gets the toast. Other files get progress 100, and their local path is saved to
            // the db.
            if(2 == xmsg.getMessageType()){
                int aIndex = listMsg.indexOf(xmsg);
                if(aIndex != -1){
                    String voicePath = Constants.buildFilePath() + xmsg.getName();
                    xmsg.setLocalPath(voicePath);
                    handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, aIndex, 0).sendToTarget();
                }
                break;
            }else if(xmsg.isDirectory()){
                handler.obtainMessage(UN_ZIP, xmsg).sendToTarget();
                break;
            }
            xmsg.setProgress(100);
            String localPath = Constants.buildFilePath() + xmsg.getName();
            xmsg.setLocalPath(localPath);
            db.updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), localPath);
            handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
            break;
        case ERRED:
            XmppMsg item = (XmppMsg) args[1];
            // Both statuses are set to 4 and a download-failed warning is posted.
            item.setShieldStatus(4);
            item.setSendStatus(4);
            handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
            sendErrorMessage(getString(R.string.ex_file_download_fail));
            break;
        default:
            break;
        }
    }

    private XmppMsg getCurMsg(String uuid) {
        // A linear search by uuid that returns null when nothing matches.
        XmppMsg msg = null;
        for (XmppMsg xmppMsg : listMsg) {
            if(xmppMsg.getUuid().equals(uuid)){
                msg = xmppMsg;
                break;
            }
        }
        return msg;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Message payloads with what 17 update a row's local path. TYPE_GROUP_INFO merges a
        // reload, and TYPE_REFRESH_CONTACT_CACHE drops the friend's messages and closes. An
        // Integer equal to TYPE_EXIT closes the screen. A String id of the open chat refreshes it
        // after 500 ms.
        if(data instanceof Message){
            Message msg = (Message) data;
            XmppMsg xm;
            int index;
            switch (msg.what) {
            case 17:
                xm= (XmppMsg) msg.obj;
                index = listMsg.indexOf(xm);
                if(index != -1){
                    listMsg.get(index).setLocalPath(xm.getLocalPath());
                }
                msg.recycle();
                break;
            case MsgObservable.TYPE_GROUP_INFO:
                loadRecentMsg(null,loadGroupInfoListener);
                msg.recycle();
                break;
            case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
                nativeUtils.clearMsgCache();
                db.deleteFriendMessage(fId);
                int tag = appContext.getSettingManager().getRefreshTag();
                // When bit 2 of the refresh tag is clear, the user is removed from the first
                // cached contact group after its count is reset.
                if((tag & 2) == 0){
                    List<ContactGroup> groups = appContext.getGroupList();
                    long userId = Long.valueOf(msg.obj.toString());
                    if(!CollectionUtils.isEmpty(groups)){
                        ContactGroup group = groups.get(0);
                        if(group.getList() != null){
                            for(User user : group.getList()){
                                if(user.getUserId() == userId){
                                    group.resetCount();
                                    group.getList().remove(user);
                                    break;
                                }
                            }
                        }
                    }
                }
                finish();
                break;
            }
        }else if(data instanceof Integer){
            if(((Integer)data).intValue() == MsgObservable.TYPE_EXIT){  //关闭状态
                finish();
            }
        } else if(data instanceof String){
            String id = data.toString();
            if(groupId != null){
                if(groupId.equals(id)){
                    handler.sendEmptyMessageDelayed(REFRESH_LIST, 500);
                }
            }else{
                if(fId.equals(id)){
                    handler.sendEmptyMessageDelayed(REFRESH_LIST, 500);
                }
            }
        }
    }

    @Override
    public void onRefresh() {//下拉刷新消息
        // An empty list triggers a full load. Otherwise the banner is dropped and messages earlier
        // than the first row are fetched.
        if(listMsg.size() == 0){
            loadRecentMsg(null,loadMsgListener);
        }else{
            if(newMsgCount > 0){
                newMsgText.setVisibility(View.GONE);
                newMsgText.setOnClickListener(null);
            }
            loadRecentMsg(listMsg.get(0).getTranstime(), loadEarlyMsgListener);
        }
    }

    private BaseTask.TaskListener<List<XmppMsg>> loadEarlyMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
        @Override
        public void onSuccess(List<XmppMsg> result) {
            if(result.size() == 0){
                lvMessages.stopRefresh();
            }else{
                // Earlier messages are put in front. When unread messages are pending, offset is
                // the row just before the first unread one. For example, 24 loaded plus 12 shown
                // with 30 unread gives offset 24 + 12 - 30 - 1 = 5.
                listMsg.addAll(0, result);
                if(newMsgCount > 0){
                    int offset = result.size() + 12 - newMsgCount - 1;
                    if(offset > 0 && offset < listMsg.size()){
                        // That row is flagged through its shield status with the value 6 for the
                        // adapter and kept in view. An out-of-range offset jumps to the top
                        // instead.
                        listMsg.get(offset).setShieldStatus(VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE);
                        onEarlyChatMessageLoadSuccess(offset);
                    }else{
                        lvMessages.stopRefresh();
                        adtChatMessage.notifyDataSetChanged();
                        lvMessages.setSelection(0);
                    }
                    // Reset so later pulls anchor on the old top row rather than on unread
                    // messages.
                    newMsgCount = 0;
                }else{
                    onEarlyChatMessageLoadSuccess(result.size());
                }
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
        }
    };

    // 添加需要上传的　图片
    private ArrayList<String> localPaths = new ArrayList<String>();
    /**
     * Without an album, each readable picture in Bimp.drr becomes its own type-1 message. With an
     * album, sizes are summed and one PICTURE message of type 3 is sent on the last index,
     * carrying a copy of localPaths and the album JSON.
     */
    private Runnable uploadPicture = new Runnable() {
        @Override
        public void run() {
            localPaths.clear();
            long sizeCounter = 0;
            for(int i = 0 ; i != Bimp.drr.size() ; i++){
                String path = Bimp.drr.get(i);
                int [] imageSize = null;
                if(path != null){
                    pictureId = StringUtils.getUUID();
                    imageSize = createImage(path);
                }
                // Lets the last index through even if its own image failed, so the album is still
                // sent when earlier pictures succeeded. When every picture fails, nothing is sent.
                boolean lastAlbum = albumItem != null && (i + 1) == Bimp.drr.size() && !localPaths.isEmpty();
                if(imageSize == null && !lastAlbum){
                    continue;
                }
                if(albumItem != null){
                    if(imageSize != null){
                        File file = new File(attachmentPath);
                        sizeCounter += file.length();
                    }
                    if((i + 1) == Bimp.drr.size()){
                        XmppMsg item = createXmppMsg(null, 3);
                        item.setSysType(SysType.PICTURE.getSysTypeValue());
                        if(isClassGroup){
                            item.setName(getString(R.string.is_saving_class_album));
                        }else{
                            item.setName(getString(R.string.is_saving_album));
                        }
                        HashMap<String, Object> values = new HashMap<String, Object>();

                        values.put("forumId", forumDTO.getId());
                        values.put("fieldId", forumDTO.getFieldId());
                        values.put("albumId", albumItem.getId());
                        values.put("name", albumItem.getName());
                        values.put("description", albumItem.getDescription());
                        values.put("localPaths", new ArrayList<String>(localPaths));

                        JSONObject jsonBuilder = new JSONObject();
                        try {
                            jsonBuilder.put("albumName", albumItem.getName());
                            jsonBuilder.put("id", albumItem.getId());
                            jsonBuilder.put("uid", albumItem.getUid());
                            jsonBuilder.put("ismanager", albumItem.getIsmanager());
                        } catch (JSONException e) {
                        }
                        item.setExtras(jsonBuilder.toString());
                        item.setContent(values);
                        item.setLength(sizeCounter);
                        item.setMessageType(3);
                        insertMessage(item);
                        appContext.getMessageManager().sendMessage(item);
                        albumItem = null;
                    }
                }else if(albumItem == null){
                    XmppMsg item = createXmppMsg(null, 1);
                    item.setW(imageSize[0]);
                    item.setH(imageSize[1]);
                    insertMessage(item);
                    appContext.getMessageManager().sendMessage(item);
                }
            }
            // The picked paths are cleared so a later PICTURES_ACTION does not send them again.
            Bimp.drr.clear();
            msgEditView.setMessageClassify(3);
        }
    };

    /**
     * Queue of voice messages played one after another on completion. It is filled by initPlayList
     * and by incoming type-2 messages.
     */
    private List<XmppMsg> voices = new ArrayList<XmppMsg>();

    /**
     * lvMessages shows one header row before adapter rows, so list indexes are shifted by this
     * count to reach list positions.
     */
    private int headerCount = 1;

}
