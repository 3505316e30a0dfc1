/*
 * Runs a single chat screen that works either as a one-on-one conversation or, when a forum object
 * arrives in the intent, as a group conversation. Message history is read from the local database
 * on a background task into listMsg, and that same list is handed to the adapter for display.
 * Broadcasts, message-manager callbacks, downloader status and observable events all edit listMsg
 * and refresh the list, mostly through ChatHandler on the main thread. Outgoing messages are built
 * by createXmppMsg, stored by insertMessage, then sent through chatModel or the message manager.
 * The fields fId, groupId and forumDTO pick the conversation; they are set in onCreate,
 * reloadChatMsg and onNewIntent before any loading happens.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.chat.ChatModel;
import cn.com.belterix.clover.chat.MessageObserver;
import cn.com.belterix.clover.common.FleafMediaRecorder;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.groupcenter.bean.GroupAlbumExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.Members;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.SendReceiptService;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.ImageItem;
import com.tools.BitmapUtils;
import com.tools.ExceptionUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements callbacks for the input widget, the message manager, pull-to-refresh, the input
 * actions, the downloader and MsgObservable. The observers are registered in onResume and the
 * broadcast receiver in onCreate; all of them are removed in onDestroy.
 */
public class FleafChatView extends FoxIocActivity implements MsgEditView.OnActionListener, MessageObserver<XmppMsg>,
        IXListViewRefreshListener, InputAcitonListener, DownLoaderProxy.DownloadObserver, Observer {

    /**
     * Maximum width in pixels for a stored picture, read from a dimension resource in onCreate.
     * createImage scales any wider image down to this width.
     */
    private int normalWidth = 0;

    /**
     * Width in pixels of the thumbnail that createImage writes next to every stored picture.
     */
    private int thumbWidth = 0;

    /**
     * viewFlag holds the caller's "ViewFlag" extra, and only the value "forward_view" has any
     * effect. photoName holds the camera output path that onActivityResult reads back for request
     * code 1.
     */
    private String viewFlag, photoName;

    private ChatAdapter adtChatMessage;

    List<TagItem> operationsList = new ArrayList<TagItem>();

    private RotateImageView tvRightText;

    /**
     * Set only when viewFlag is "forward_view". It is consumed after the first history load and
     * then set to null, so the forward is sent only once.
     */
    private XmppMsg forwardContent;

    /**
     * Message.what codes that ChatHandler dispatches on. ERROR carries a String in obj; the
     * download codes carry a list index in arg1 and a progress value in arg2.
     */
    public static final int VIEW_STATE_ERROR = -1;
    public static final int VIEW_STATE_ADD_MESSAGES_BOTTOM = 0x00;
    public static final int VIEW_STATE_LOADING_CHAT_MESSAGES = 0x00;
    public static final int VIEW_STATE_LOAD_CHAT_MESSAGES_SUCCESS = 0x01;
    public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 0x03;
    public static final int VIEW_STATE_RECEIVE_NEW_MESSAGE = 0x04;
    public static final int VIEW_STATE_EARLY_MESSAGE_LOAD_SUCCESS = 0x05;
    public static final int VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE = 0x06;
    public static final int VIEW_STATE_FILE_DOWNLOAD_END = 0X07;
    public static final int VIEW_STATE_FILE_DOWNLOAD_PROGRESS = 0x09;

    /**
     * Request code for the group member picker started by gotoGroupMembers; it is matched first in
     * onActivityResult.
     */
    private static final int REQUEST_MEMBER = 0x00;

    /**
     * Posted by resizeListener so the list scrolls back to the end after the root layout changes
     * size, for example when the soft keyboard opens.
     */
    private static final int ROOT_LAYOUT_CHANGED = 8;

    /**
     * Identity of the open conversation. fId is the friend account, or the builder's group friend
     * id in group mode. A null groupId means one-on-one mode, and that null check chooses the
     * database query, the notification ids to cancel and the draft key.
     */
    private String currentContactId, fName, fId, groupId, uId, groupName, pictureId, thumbPath;

    private HeaderView headerView;

    private ServiceBuilder builder;

    private boolean continuePlay;

    private XmppDbTool db;

    private AppContext appContext;

    private NativeUtils nativeUtils;

    public static final String PICTURES_ACTION = "pictures_action";

    public static final String NOTICEF_ACTION = "notice_action";

    @ViewInject(id = R.id.view_chat_content_listview)
    private IXListView lvMessages;

    /**
     * All UI updates from callbacks are funnelled through this handler. It holds the activity only
     * weakly; see ChatHandler.
     */
    private Handler handler = new ChatHandler(this);

    /**
     * The single message list behind the adapter, ordered from oldest to newest. History loads
     * replace it or prepend to it, and new or sent messages are appended to the end.
     */
    private List<XmppMsg> listMsg = new ArrayList<XmppMsg>();

    private int atStart = -1;
    private int atEnd = -1;

    private List<String> pm = Arrays.asList(Constants.pm);

    /**
     * Notification ids cancelled when a one-on-one chat opens or a matching broadcast arrives.
     * groupNoticeIds is the set cancelled for group chats.
     */
    private int[] noticeIds = { 22, 23, 1 };

    private int[] groupNoticeIds = { 10, 11, 12, 27, 28 };

    /**
     * Maps the end offset of each inserted mention to its start offset. onMessageChanged uses it
     * to remove a whole mention when an edit begins at that end offset. The map is cleared after
     * every message built by createXmppMsg.
     */
    private Map<Integer, Integer> atIndexs = new HashMap<Integer, Integer>();

    /**
     * Posts rather than scrolls directly, so the scroll runs on a later pass of the main loop
     * after the new size has been applied.
     */
    private ChatMsgLinearLayout.OnResizeListener resizeListener = new ChatMsgLinearLayout.OnResizeListener() {

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            handler.sendEmptyMessage(ROOT_LAYOUT_CHANGED);
        }

    };

    /**
     * Handles a full history load. It replaces listMsg with the result and sends read receipts for
     * loaded messages whose R is -1. It then appends any pending forward, and scrolls to the end
     * only when the list is not empty.
     */
    private BaseTask.TaskListener<List<XmppMsg>> loadMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {

        @Override
        public void onSucess(List<XmppMsg> result) {
            lvMessages.stopRefresh();
            listMsg.clear();
            listMsg.addAll(result);

            // filterReceiptMsg returns null when no message needs a receipt, so the receipt
            // service is started only when there is something to report.
            String rps = filterReceiptMsg(listMsg);
            if (rps != null) {
                sendReceipt(rps);
            }
            if (viewFlag != null && "forward_view".equals(viewFlag) && forwardContent != null) {
                XmppMsg msg = createXmppMsg(forwardContent);
                listMsg.add(msg);
                forwardContent = null;
            }
            if (listMsg.size() > 0) {
                refreshListView();
                // The selection is posted so that it runs after the adapter has taken the new
                // list. Selecting immediately could target rows that are not laid out yet.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lvMessages.setSelection(listMsg.size());
                    }
                });
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            lvMessages.stopRefresh();
        }
    };

    /**
     * Handles four broadcast actions: new message, send failure, send success and a system message
     * notice. The list-changing branches run their work through handler.post, so listMsg is edited
     * in order with the other handler-driven updates.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (MESSAGE_NOTIFIY.equals(intent.getAction())) {

                handler.post(new Runnable() {

                    public void run() {
                        XmppMsg xmppMsg = (XmppMsg) intent.getSerializableExtra("message");
                        // A sys value of 2 carries a comma-separated list of uuids in the message
                        // body. updateR sets R to 1 on each loaded match, and the list is redrawn
                        // only if at least one message matched.
                        if (xmppMsg.getSys() == 2) {
                            String[] ids = xmppMsg.getMessage().split(",");
                            if (updateR(ids)) {
                                adtChatMessage.notifyDataSetChanged();
                            }
                        } else {
                            // First filter: in group mode the message must carry this groupId, and
                            // otherwise the sender's user name must equal fName.
                            if (groupId != null ? groupId.equals(xmppMsg.getGroupId()) : fName.equals(xmppMsg.getUserName())) {
                                // An incoming message with R equal to -1 gets its receipt sent at
                                // once, using only its own uuid.
                                if (-1 == xmppMsg.getR()) {
                                    sendReceipt(xmppMsg.getUuid());
                                }
                                // Second filter, which drops the message before it is shown. In
                                // one-on-one mode it is dropped if it carries a group id or comes
                                // from another friend id. In group mode it is dropped if it has no
                                // group id or a different one.
                                if ((forumDTO == null && (StringUtils.isNotBlank(xmppMsg.getGroupId()) || !xmppMsg.getFriendid().equals(fId)))
                                        || (forumDTO != null && (StringUtils.isBlank(xmppMsg.getGroupId()) || !xmppMsg.getGroupId().equals(forumDTO.getGroupId())))) {
                                    return;
                                }
                                // contains relies on XmppMsg.equals, so a message that is already
                                // in the list is not added twice. A new one is marked read, shown
                                // at the bottom and checked for group removal or rename events.
                                if (!listMsg.contains(xmppMsg)) {
                                    listMsg.add(xmppMsg);
                                    updateAllHistoryReadState(fId, groupId);
                                    translationListView();
                                    doGroupRemoveAction(xmppMsg);
                                }
                            }
                        }
                    }
                });
            } else if (SEND_MESSAGE_FAIL.equals(intent.getAction())) {
                handler.post(new Runnable() {
                    public void run() {
                        String uuid = intent.getStringExtra("uuid");
                        // On failure every entry with the matching uuid gets status 1, because
                        // this loop has no break. The success branch below stops at the first
                        // match.
                        for (int i = 0; i < listMsg.size(); i++) {
                            if (uuid.equals(listMsg.get(i).getUuid())) {
                                listMsg.get(i).setSendStatus(1);
                            }
                        }
                        adtChatMessage.notifyDataSetChanged();
                    }
                });
            } else if (SEND_MESSAGE_SUCCESS.equals(intent.getAction())) {
                handler.post(new Runnable() {
                    public void run() {

                        String uuid = intent.getStringExtra("uuid");
                        String timeStamp = intent.getStringExtra("timeStamp");
                        for (int i = 0; i < listMsg.size(); i++) {
                            if (uuid.equals(listMsg.get(i).getUuid())) {
                                // On success the status becomes -2 and the display time is
                                // replaced by the timeStamp extra parsed by DateUtils.
                                listMsg.get(i).setSendStatus(-2);
                                listMsg.get(i).setTranstime(DateUtils.parse(timeStamp));
                                break;
                            }
                        }
                        adtChatMessage.notifyDataSetChanged();
                    }
                });
            } else if ("cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String sysType = intent.getStringExtra("sysType");
                // pm is built from Constants.pm. When the broadcast's sysType is in that list, the
                // one-on-one notification ids are cancelled.
                if (sysType != null && pm.contains(sysType)) {
                    NotificationUtils.cancel(noticeIds);
                }
            }
        }
    };

    private MsgEditView msgEditView;

    int downLoadindex;

    /**
     * Sends the images selected in Bimp.drr. Each path gets a fresh pictureId and goes through
     * createImage, which sets attachmentPath and thumbPath and appends to localPaths. Without
     * albumItem, each created image becomes its own picture message. With albumItem, file sizes
     * are summed and one album message listing every created path is sent on the last index.
     * Finally the shared selection is cleared.
     */
    private Runnable uploadPicture = new Runnable() {
        public void run() {
            localPaths.clear();
            int index = 0;
            long sizeCounter = 0;
            // index is incremented when the path is read, before any continue, so a skipped path
            // still moves the loop forward.
            while (index != Bimp.drr.size()) {
                String path = Bimp.drr.get(index++);
                boolean created = false;
                if (path != null) {
                    pictureId = StringUtils.getUUID();
                    created = createImage(path);
                }
                // Makes sure the album message still goes out on the last index even if the last
                // image failed, as long as an earlier one was stored. For example, with 3 paths
                // where the third fails to decode, created is false but index 3 equals the size
                // and localPaths holds 2, so the message is sent with 2 paths.
                boolean lastAlbum = albumItem != null && index == Bimp.drr.size() && !localPaths.isEmpty();
                if (!created && !lastAlbum) {
                    continue;
                }
                if (albumItem != null) {
                    // attachmentPath points to the current image only when createImage succeeded.
                    // Otherwise it would still hold the previous file and count that file twice.
                    if (created) {
                        File file = new File(attachmentPath);
                        sizeCounter += file.length();
                    }

                    if (index == Bimp.drr.size()) {// is last item
                        XmppMsg item = createXmppMsg(null, 1);
                        item.setSysType(SysType.PICTURE.getSysTypeValue());
                        item.setName(FleafChatView.this.getString(R.string.is_saving_album));
                        HashMap<String, Object> values = new HashMap<String, Object>();
                        values.put("forumId", forumDTO.getId());
                        values.put("fieldId", forumDTO.getFieldId());
                        values.put("albumId", albumItem.getId());
                        values.put("name", albumItem.getName());
                        values.put("description", albumItem.getDescription());
                        // A copy is stored because localPaths is cleared at the start of the next
                        // upload run.
                        values.put("localPaths", new ArrayList<String>(localPaths));

                        JSONObject jsonBuilder = new JSONObject();
                        try {
                            jsonBuilder.put("albumName", albumItem.getName());
                            jsonBuilder.put("id", albumItem.getId());
                            jsonBuilder.put("uid", albumItem.getUid());
                        } catch (JSONException e) {
                        }
                        item.setExtras(jsonBuilder.toString());
                        item.setContent(values);
                        item.setLength(sizeCounter);
                        item.setMessageType(3);
                        // The album message is stored and handed to the message manager rather
                        // than chatModel. msgSendCommplted later receives its progress and
                        // completion by matching it in listMsg.
                        insertMessage(item);
                        appContext.getMessageManager().sendMessage(item);
                        // Reset so that later picture picks are sent as single messages unless a
                        // new albumItem arrives.
                        albumItem = null;
                    }
                } else {
                    if (albumItem == null) {
                        XmppMsg item = createXmppMsg(null, 1);
                        insertMessage(item);
                        appContext.getMessageManager().sendMessage(item);
                    }
                }
            }
            Bimp.drr.clear();
            msgEditView.setMessageClassify(3);
        }
    };

    /**
     * Paths of the pictures written by createImage during the current upload run. uploadPicture
     * clears it at start; onActivityResult case 1 only appends to it.
     */
    private ArrayList<String> localPaths = new ArrayList<String>();

    private MediaPlayer mediaPlayer;

    private BaseTask<Void, List<XmppMsg>> loadMsgTask;

    /**
     * Handles loads of older history started by pull-to-refresh. Results are inserted at the front
     * of listMsg and the scroll position is restored. An empty result only stops the refresh
     * indicator.
     */
    private BaseTask.TaskListener<List<XmppMsg>> loadEarlyMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
        @Override
        public void onSucess(List<XmppMsg> result) {
            if (result.size() == 0) {
                lvMessages.stopRefresh();
            } else {
                listMsg.addAll(0, result);
                onEarlyChatMessageLoadSuccess(result.size());
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {

        }
    };

    /**
     * Used when group info changes. It appends only the messages not already in listMsg, compared
     * by equals, and never clears the list, then refreshes and scrolls to the end.
     */
    private BaseTask.TaskListener<List<XmppMsg>> loadGroupInfoListener = new BaseTask.TaskListener<List<XmppMsg>>() {
        @Override
        public void onSucess(List<XmppMsg> result) {
            for (XmppMsg xmppMsg : result) {
                if (!listMsg.contains(xmppMsg)) {
                    listMsg.add(xmppMsg);
                }
            }
            refreshListView();
            lvMessages.setSelection(listMsg.size());
        }

        @Override
        public void onFailed(AlbumConnectException exception) {

        }
    };

    /**
     * Queue of voice messages to play one after another. initPlayList fills it, and the player's
     * completion listener takes from the front while continuePlay is true.
     */
    private List<XmppMsg> voices = new ArrayList<XmppMsg>();

    /**
     * The list view has one header row, so adapter index i sits at list position i + 1.
     * needNotify, uploadProgress and reloadVoiceItem all add this offset.
     */
    private int headerCount = 1;

    /**
     * The voice message that was started last. It is stopped before a new message plays and before
     * recording starts, so only one clip is heard at a time.
     */
    private XmppMsg preVoice;

    private VoiceRecorder voiceRecorder;

    private MediaRecorder mediaRecorder;

    /**
     * Duration reported by VoiceRecorder for the last recording. createXmppMsg copies it into a
     * voice message's length.
     */
    private int mediaLength;

    private String attachmentId;

    /**
     * Shared output path, written by initVoiceRecorder for audio and by createImage for pictures,
     * and read by createXmppMsg for types 1 and 2. The message must be built before the next
     * recording or image overwrites it.
     */
    private String attachmentPath;

    private SharedPreferenceUtils prefer;

    String localMsg;

    public static final String MESSAGE_NOTIFIY = "cn.com.belterix.clover.xm.newMessage";

    public static final String SEND_MESSAGE_SUCCESS = "cn.com.belterix.clover.xm.send.success";

    public static final String SEND_MESSAGE_FAIL = "cn.com.belterix.clover.xm.send.fail";

    @ViewInject(id = R.id.fragment_container)
    private ChatMsgLinearLayout chatPanel;

    @ViewInject(id = R.id.widget_chat_layout)
    private View chatInput;

    @ViewInject(id = R.id.view_chat_recorder_bmp)
    private ImageView ivRecorderBmp;

    @ViewInject(id = R.id.view_chat_recorder_box)
    private LinearLayout llRecorderBox;

    @ViewInject(id = R.id.view_chat_recorder_tips)
    private TextView tvRecorderTip;

    /**
     * Cached pixel height of a visible time label, including its margins and padding; 0 until
     * getTimeTextHeight measures one.
     */
    private int timeVisHeight;

    @Inject
    private ExceptionUtils exceptionUtils;

    @Inject
    private HttpUtils httpUtils;

    ListDialogAdapter adtReceiver;

    ForumDTO forumDTO;

    private GroupAlbumListModel albumItem;

    private ChatModel chatModel;

    /**
     * Decides whether the input widget is built. When the trimmed contact id is "10", or the app
     * is not the notice version, it is always built. In the notice version it is built only if
     * replies are allowed for the current mode: personal replies without a groupId, group replies
     * with one. Otherwise the input area is hidden and msgEditView keeps its value, which is null
     * on first use.
     */
    private void inputFilter(Bundle savedInstanceState) {
        if (!"10".equals(builder.trimFriendId(currentContactId))) {
            if (appContext.isNoticeVersion()) {
                if ((appContext.hasPersonReply() && groupId == null) || (appContext.hasGroupReply() && groupId != null)) {
                    initMsgEditView(savedInstanceState);
                } else {
                    chatInput.setVisibility(View.GONE);
                }
            } else {
                initMsgEditView(savedInstanceState);
            }
        } else {
            initMsgEditView(savedInstanceState);
        }
    }

    /**
     * Builds the widget once; later calls do nothing unless msgEditView has been set back to null,
     * as onNewIntent does.
     */
    private void initMsgEditView(Bundle savedInstanceState) {
        if (msgEditView == null) {
            msgEditView = new MsgEditView(this);
            msgEditView.onCreate(savedInstanceState);
            msgEditView.setOnActionListener(this);
            msgEditView.setOnInputListener(this);
        }
    }

    /**
     * Restores the saved draft. The key is groupId + uId in group mode or fId + uId otherwise, the
     * same keys updateLocalMsg writes. Focus and caret are moved 500 ms later through the handler
     * rather than at once.
     */
    private void initEditContent() {
        if (null != msgEditView) {
            if (groupId != null) {
                localMsg = prefer.getString(groupId + uId);
            } else {
                localMsg = prefer.getString(fId + uId);
            }
            if (localMsg != null) {
                msgEditView.getEtContent().setText(localMsg);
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

    /**
     * Order matters here. Services and the builder are fetched before fId and groupId are worked
     * out. Those ids must be set before addMsgCache, inputFilter, the read-state update, the draft
     * restore and the history load, because each of these reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_chat);
        // On KitKat and later, InputHelper is attached with the message box as its focus view.
        // getFocusView reads msgEditView only when it is called, not when it is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            InputHelper bugWork = InputHelper.assistActivity(this);
            bugWork.setTarget(new InputHelper.FocusTarget() {
                @Override
                public View getFocusView() {
                    return msgEditView.getEtContent();
                }
            });
        }
        prefer = AppContext.getSharedPreferenceUtils();
        this.chatModel = new ChatModel(this);

        this.appContext = AppContext.getInstance();
        this.nativeUtils = NativeUtils.getInstance(appContext);
        this.builder = nativeUtils.getServiceBuilder();
        uId = nativeUtils.getXmppAccountId();
        Bundle bundle = getIntent().getExtras();
        // A non-null forum object switches the screen into group mode below.
        forumDTO = getIntent().getParcelableExtra("key_forum_dto");
        currentContactId = bundle.getString("key_contact_id");

        fName = bundle.getString("key_contact_name");

        adtChatMessage = new ChatAdapter(this);
        adtChatMessage.setOnInputListener(this);
        lvMessages.setPullRefreshEnable(this);
        lvMessages.setAdapter(adtChatMessage);
        registMsgReceiver();
        headerView = new HeaderView(this, ViewType.CHAT);
        headerView.onCreate(savedInstanceState);
        TextView msgCount = headerView.getTvBack();
        msgCount.setVisibility(View.VISIBLE);
        msgCount.setTag("tag2");
        // The back button's text view is tagged and attached to controller 0.
        // updateAllHistoryReadState later refreshes this controller.
        XmppMsgController.Factory.create(0).attachView(msgCount);
        headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View v) {
                // The header back button runs the same steps as the hardware back key: clear the
                // conversation cache, mark history read, save the draft, then finish.
                nativeUtils.clearMsgCache();
                if (!CollectionUtils.isEmpty(listMsg)) {
                    updateAllHistoryReadState(fId, groupId);
                }
                updateLocalMsg();
                FleafChatView.this.finish();
                return true;
            }
        });

        if (forumDTO != null) {
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.ic_white_group);
            tvRightText.setVisibility(View.VISIBLE);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nativeUtils.clearMsgCache();
                    Intent intent = new Intent(FleafChatView.this, GroupInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("key_forum_dto", forumDTO);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    FleafChatView.this.finish();
                }
            });
            // Group mode uses the builder's shared group friend id as fId. The derived groupId is
            // written back into forumDTO because the broadcast filter and onPictureAttachmentClick
            // compare against forumDTO.getGroupId().
            fId = builder.getGroupFriendId();
            groupId = builder.getGroupId(forumDTO);
            forumDTO.setGroupId(groupId);
            groupName = forumDTO.getName();
            int total = forumDTO.getTotal();
            // The member total is added to the title only when it is positive. For example, a
            // total of 0 shows just the group name.
            if (total > 0) {
                headerView.setTitle(getString(R.string.format_group_name, groupName, total), ViewType.CHAT);
            } else {
                headerView.setTitle(groupName, ViewType.CHAT);
            }
        } else {
            // One-on-one mode builds fId from the contact id. The header button opens the
            // contact's info screen for a result with request code 4.
            fId = builder.buildFriendAccount(currentContactId);
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.ic_white_avatar);
            tvRightText.setVisibility(View.VISIBLE);
            headerView.setTitle(fName);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(FleafChatView.this, PersonalInfoActivity.class);
                    intent.putExtra("key_uid", builder.trimFriendId(currentContactId));
                    intent.putExtra("key_username", fName);
                    startActivityForResult(intent, 4);
                }
            });
        }
        // Registers this conversation in the native message cache. Every exit path (back key,
        // header back, group-info button) calls clearMsgCache.
        nativeUtils.addMsgCache(fId, groupId);
        headerView.getTitleTv().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        Bundle extra = new Bundle();
        extra.putString("groupId", groupId);
        // The bundle passed to MsgEditView.onCreate carries only groupId, which is null in
        // one-on-one mode.
        inputFilter(extra);

        chatPanel.setOnResizeListener(resizeListener);
        normalWidth = getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size);
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.item_tweet_picture_size_thumb);

        viewFlag = bundle.getString("ViewFlag");
        if (viewFlag != null && "forward_view".equals(viewFlag)) {
            forwardContent = (XmppMsg) bundle.getSerializable("ForwardContent");
        }
        // Marks history read and cancels this mode's notifications before loading, so the unread
        // counter drops as soon as the screen opens.
        updateAllHistoryReadState(fId, groupId);
        if (groupId == null) {
            NotificationUtils.cancel(noticeIds);
        } else {
            NotificationUtils.cancel(groupNoticeIds);
        }
        initEditContent();
        // A null time loads the most recent messages. onRefresh later passes the oldest loaded
        // time to fetch earlier ones.
        loadRecentMsg(null, loadMsgListener);
        lvMessages.NotRefreshAtBegin();
    }

    /**
     * Marks the conversation's stored messages read and lowers the global unread counter by the
     * number of rows changed, stopping at zero. With a counter of 5 and 3 rows changed it becomes
     * 2; with a counter of 2 and 3 rows it becomes 0. The database is opened lazily here, and
     * onCreate calls this method, so db is set for later methods.
     */
    private void updateAllHistoryReadState(String fId, String groupId) {
        if (db == null) {
            db = XmppDbTool.getInstance(appContext);
        }
        int count = 0;
        if (groupId == null) {
            count = db.updateAllHistoryReadState(fId, null, null, 0);
        } else {
            count = db.updateAllHistoryReadState(fId, groupId, null, -1);
        }
        if (count > 0) {
            if (count > XmppMsgController.msgCounter.get()) {
                XmppMsgController.msgCounter.set(0);
            } else {
                XmppMsgController.msgCounter.getAndAdd(-count);
            }
            XmppMsgController.Factory.create(0).refresh();
        }
    }

    /**
     * Updates one row's progress bar without a full redraw. The list index becomes a child index:
     * index minus the first visible position plus the header. For example, index 10 with first
     * visible position 8 gives child 3. Rows that are not visible are skipped, and any progress of
     * 100 or more hides the bar.
     */
    private void uploadProgress(int index, int progress) {
        int vis = lvMessages.getFirstVisiblePosition();
        int viewIndex = index - vis + headerCount;
        View view = lvMessages.getChildAt(viewIndex);
        if (view != null) {
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
            if (pb != null) {
                if (progress < 100) {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(progress);
                } else {
                    pb.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The three observers registered here stay attached until onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext.getMessageManager().registerMessageObserver(this);
        DownLoaderProxy.getDownloader(this).registerDownloadObserver(this);
        MsgObservable.getInstance().addObserver(this);
    }

    /**
     * Back key handling: clear the cache, mark history read if anything is loaded, and save the
     * draft. When the screen was opened with NOTICEF_ACTION it also returns RESULT_OK, then
     * finishes; the key is still passed on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeUtils.clearMsgCache();
            if (!CollectionUtils.isEmpty(listMsg)) {
                updateAllHistoryReadState(fId, groupId);
            }
            updateLocalMsg();
            if (NOTICEF_ACTION.equals(getIntent().getAction())) {
                setResult(RESULT_OK);
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves or clears the draft. Valid text is stored under the mode's preference key and also
     * written to the database as a message with send status 4. It is built with update set to
     * false so it is not appended to listMsg. Invalid or empty text removes the key and deletes
     * the stored local message for this conversation.
     */
    private void updateLocalMsg() {
        if (msgEditView != null) {
            String content = msgEditView.getEtContent().getText().toString();
            if (StringUtils.isValidInput(content)) {
                if (groupId != null) {
                    prefer.put(groupId + uId, content);
                } else {
                    prefer.put(fId + uId, content);
                }
                XmppMsg msg = createXmppMsg(content, 0, false);
                msg.setSendStatus(4);
                db.insertInnerMessage(msg);
            } else {
                if (groupId != null) {
                    prefer.remove(groupId + uId, content);
                } else {
                    prefer.remove(fId + uId, content);
                }
                db.deleleLocalMsg(fId, groupId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages and posted runnables so none of them touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(msgReceiver);
        MsgObservable.getInstance().deleteObserver(this);
        appContext.getMessageManager().deregisterMessageObserver(this);
        // The download observer stays registered while the downloader still has tasks.
        if (DownLoaderProxy.getDownloader(this).getAllTask().size() == 0) {
            DownLoaderProxy.getDownloader(this).deregisterDownloadObserver(this);
        }
        // A null argument only releases the player; no list item is touched.
        stopAudio(null);
    }

    /**
     * Starts a background history query and delivers the result to the given listener. A running
     * load is cancelled first, so only the newest request reports back. Group mode queries history
     * by groupId; one-on-one mode queries by fId. Both receive time as the boundary, null for the
     * latest. A DbException is published as progress and null is returned.
     */
    private void loadRecentMsg(final Date time, BaseTask.TaskListener<List<XmppMsg>> listener) {
        if (loadMsgTask != null && loadMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMsgTask.cancel(true);
        }
        loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {
            @Override
            protected List<XmppMsg> doInBackground(Void... voids) {
                if (db == null) {
                    db = XmppDbTool.getInstance(FleafChatView.this);
                }
                List<XmppMsg> msgs = null;
                try {
                    if (groupId != null) {
                        msgs = db.selectHistoryMessage(uId, null, groupId, null, -1, time);
                    } else {
                        msgs = db.selectSCMsg(uId, fId, time);
                    }
                } catch (DbException e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }

                return msgs;
            }
        };
        loadMsgTask.setTaskListener(listener);
        loadMsgTask.execute();
    }

    /**
     * Sends the comma-joined uuids and the current fId to SendReceiptService as intent extras.
     */
    private void sendReceipt(String rps) {
        Intent intent = new Intent(this, SendReceiptService.class);
        intent.putExtra("message", rps);
        intent.putExtra("fid", fId);
        startService(intent);
    }

    /**
     * Builds a new outgoing message from a forwarded one: a fresh uuid and the current time, with
     * the text, message type and bean copied over. It is stored and sent immediately. This
     * overload does not post to the handler, so the caller appends the result to listMsg itself.
     */
    private XmppMsg createXmppMsg(XmppMsg forwardContent) {
        String uuid = StringUtils.getUUID();
        XmppMsg xMsg = new XmppMsg(uuid, uId, groupId, groupName, fId, forwardContent.getMessage(), new Date(), 1, 0,
                -1, forwardContent.getMessageType());
        xMsg.setXmppBean(forwardContent.getXmppBean());
        xMsg.setUserName(fName);
        insertMessage(xMsg);
        sendMessage(xMsg, fId, 0);
        return xMsg;
    }

    /**
     * Sends through chatModel with the field fId; sendType is 0 for new messages and 1 for resends
     * from doResendMsg.
     */
    private void sendMessage(XmppMsg xMsg, String fid, int sendType) {
        chatModel.sendMessage(xMsg, fId, sendType);
    }

    /**
     * The row is written before R is set to -1 for a teacher host, so the change only affects the
     * in-memory copy, not the stored row.
     */
    private void insertMessage(XmppMsg xMsg) {
        db.insertInnerMessage(xMsg);

        if (appContext.getHost().isTeacher()) {
            xMsg.setR(-1);
        }
    }

    /**
     * Joins the uuids of all messages whose R is -1, separated by commas. For messages a (R -1), b
     * (R 0) and c (R -1) the result is "a,c"; when none match it returns null.
     */
    private String filterReceiptMsg(List<XmppMsg> msgs) {
        String uuids = "";
        for (XmppMsg xmppMsg : msgs) {
            if (-1 == xmppMsg.getR()) {
                uuids += xmppMsg.getUuid() + ",";
            }
        }
        if (uuids == "") {
            uuids = null;
        } else {
            uuids = uuids.substring(0, uuids.length() - 1);
        }
        return uuids;
    }

    /**
     * Sets R to 1 on every loaded message whose uuid appears in ids. It returns true if at least
     * one matched, which tells the caller to redraw.
     */
    private boolean updateR(String[] ids) {
        boolean flag = false;
        for (String id : ids) {
            for (XmppMsg msg : listMsg) {
                if (id.equals(msg.getUuid())) {
                    msg.setR(1);
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Listens for the three chat actions defined above plus the message-received action. The
     * receiver is unregistered in onDestroy.
     */
    private void registMsgReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEND_MESSAGE_FAIL);
        filter.addAction(SEND_MESSAGE_SUCCESS);
        filter.addAction(MESSAGE_NOTIFIY);
        filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        registerReceiver(msgReceiver, filter);
    }

    /**
     * Updates only the named columns of the chat database row whose uuid matches the message; a
     * DbException is printed and ignored.
     */
    private void updateMsg(XmppMsg msg, String... columnNames) {
        WhereBuilder where = WhereBuilder.b("uuid", "=", msg.getUuid());
        try {
            DbManager.getChatDbUtils(this).update(msg, where, columnNames);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress callback for messages sent through the message manager. FINISHED with a content map
     * marks a batch upload (album, document or video) as sent: status -2, the current time, and a
     * name that includes the number of local paths; those three columns are saved. FINISHED
     * without content hands the message to chatModel. RUNNING updates progress only for visible
     * rows. ERRED sets status 1 and saves it.
     */
    public void msgSendCommplted(OperatingStatus status, XmppMsg msg, Object... args) {
        if (status == OperatingStatus.FINISHED) {
            if (msg.getContent() != null) {
                int index = listMsg.indexOf(msg);
                if (index != -1) {
                    listMsg.get(index).setSendStatus(-2);
                    listMsg.get(index).setTranstime(new Date());

                    ArrayList<String> paths = (ArrayList<String>) msg.getContent().get("localPaths");
                    if (SysType.DOCUMENT.getSysTypeValue().equals(msg.getSysType())) {
                        listMsg.get(index).setName(getString(R.string.doc_syn_success, paths.size()));
                    } else if (SysType.VIDEO.getSysTypeValue().equals(msg.getSysType())) {
                        listMsg.get(index).setName(getString(R.string.video_syn_success, paths.size()));
                    } else {
                        listMsg.get(index).setName(
                                getString(R.string.album_syn_success, msg.getContent().get("name"),
                                        paths.size()));
                    }
                    updateMsg(listMsg.get(index), "sendStatus", "transtime", "name");
                    handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
                }
            } else {
                sendMessage(msg, fId, 0);
            }
        } else if (status == OperatingStatus.RUNNING) {
            if (args != null && args.length >= 1) {
                int index = listMsg.indexOf(msg);
                if (index != -1 && needNotify(index)) {
                    // args[0] is the percentage. It is stored on the item and also sent to
                    // uploadProgress through the handler, which redraws only that row.
                    int progress = (Integer) args[0];
                    listMsg.get(index).setProgress(progress);
                    handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS, index, progress).sendToTarget();
                }
            }
        } else if (status == OperatingStatus.ERRED) {
            int index = listMsg.indexOf(msg);
            if (index != -1) {
                listMsg.get(index).setSendStatus(1);
                updateMsg(listMsg.get(index), "sendStatus");
                handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
            }
        }
    }

    /**
     * When an edit begins at the end offset of an inserted mention, the text is cut back to that
     * mention's start, so the whole mention is removed at once. For example, "hi" followed by
     * ACTION_AT_OTHER with name Bob gives "hi@Bob " and stores 6 mapped to 2. An edit starting at
     * 6 leaves "hi". A stored start of 0 clears the box.
     */
    @Override
    public void onMessageChanged(CharSequence s, int start, int before, int count) {
        if (atIndexs.containsKey(start)) {
            String content = msgEditView.getEtContent().getText().toString();
            if (atIndexs.get(start) == 0) {
                msgEditView.getEtContent().setText("");
            } else {
                content = content.substring(0, atIndexs.get(start));
                msgEditView.getEtContent().setText(content);
                msgEditView.getEtContent().setSelection(content.length());
            }
            atIndexs.remove(start);
        }
    }

    @Override
    public void onMessageInputBoxSelected() {
    }

    /**
     * Stops any voice playback before showing the recorder overlay and starting a new recording.
     * Any exception hides the overlay and deletes the file at attachmentPath.
     */
    @Override
    public void onVoiceRecordingStart() {
        try {
            stopAudio(preVoice);
            llRecorderBox.setVisibility(View.VISIBLE);
            initVoiceRecorder();
            voiceRecorder.startRecording();

        } catch (Exception e) {
            onRecorderError();
        }
    }

    /**
     * Hides the recorder overlay and deletes the file at the current attachmentPath.
     */
    private void onRecorderError() {
        llRecorderBox.setVisibility(View.GONE);
        File file = new File(attachmentPath);
        FileUtils.deleteFile(file);
    }

    /**
     * Each recording gets a new uuid and an ".amr" file in the audio directory. An error building
     * the MediaRecorder is only printed. VoiceRecorder animates ivRecorderBmp using the shared
     * effect image resources.
     */
    private void initVoiceRecorder() {
        attachmentId = StringUtils.getUUID();
        attachmentPath = StringUtils.concat(Constants.buildAudioPath(), attachmentId, ".amr");
        try {
            mediaRecorder = Constants.buildMediaRecorder(attachmentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        voiceRecorder = new VoiceRecorder(mediaRecorder, ivRecorderBmp, FleafMediaRecorder.recorderEffectPicResources);
    }

    /**
     * A cancelled recording is always discarded: the file is deleted whether stopping succeeded or
     * threw.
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

    /**
     * Stops recording and reads its duration. A duration below 1 deletes the file and shows a
     * short-recording warning through the handler. Otherwise a type 2 message is built from
     * attachmentPath and mediaLength, then stored and sent through the message manager.
     */
    @Override
    public void onVoiceRecordingComplete() {
        llRecorderBox.setVisibility(View.GONE);
        try {
            voiceRecorder.stopRecording();
            mediaLength = voiceRecorder.getRecordDuration();
            if (mediaLength >= 1) {
                XmppMsg item = createXmppMsg(null, 2);
                msgEditView.setMessageClassify(2);
                insertMessage(item);
                appContext.getMessageManager().sendMessage(item);
            } else {
                onRecorderError();
                sendErrorMessage(getString(R.string.ex_audio_not_length_enough));
            }
        } catch (IllegalStateException e) {
            onRecorderError();

        } catch (Exception e) {
            onRecorderError();
        }
    }

    /**
     * Routes the warning through the handler, so a toast is shown on the main thread even when the
     * caller is a download callback.
     */
    private void sendErrorMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = VIEW_STATE_ERROR;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }

    private void showErrorMessage(String errorMsg) {
        FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Sending attachments, and sending text to any contact other than "10", requires one of these
     * two checks to pass; otherwise the join-class dialog is shown.
     */
    private boolean isAuth() {
        return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
    }

    public void onPictureAttachmentClick() {
        if (!isAuth()) {
            UIhelper.showJoinClassDialog(this, null);
        } else {
            if (forumDTO != null && forumDTO.getGroupId() != null) {
                String groupId = forumDTO.getGroupId();
                // Only the part before the first colon is kept and parsed. For example, "42:abc"
                // becomes 42. A part that is not a number makes Long.parseLong throw
                // NumberFormatException.
                if (groupId.indexOf(":") != -1) {
                    groupId = groupId.split(":")[0];
                }
                long gId = Long.parseLong(groupId);
                UIhelper.startTakePicture(this, "start_from_chat", gId, forumDTO.getFieldId());
            } else {
                UIhelper.startTakePicture(this, "start_from_chat");
            }

        }
    }

    public void onCameraAttachmentClick() {
        if (!isAuth()) {
            UIhelper.showJoinClassDialog(this, null);
        } else {
            // Stores the path the camera will write to; onActivityResult case 1 reads it back.
            photoName = UIhelper.startActionCamera(this, "start_from_chat");
        }

    }

    @Override
    public void onCommentsClick() {
        Intent intent = new Intent();
        intent.setClass(FleafChatView.this, CommonsActivity.class);
        startActivityForResult(intent, 9);
    }

    /**
     * Results are ignored unless RESULT_OK. Request codes: 0 appends a chosen member as a mention,
     * 1 sends the camera photo, 8 sends documents from getFiles, and 9 replaces the input text
     * with a chosen phrase.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MEMBER:
                    Members member = (Members) data.getSerializableExtra("member");
                    String content = msgEditView.getEtContent().getText().toString();
                    String atName = member.getName() + " ";
                    // The mention's start is the index of the last existing character, or 0 when
                    // the box is empty. The end offset is start plus the name length including its
                    // trailing space.
                    atStart = content.length() - 1 >= 0 ? content.length() - 1 : 0;
                    content += atName;
                    msgEditView.getEtContent().setText(content);
                    msgEditView.getEtContent().setSelection(content.length());
                    atEnd = atStart + atName.length();
                    atIndexs.put(atEnd, atStart);
                    break;
                case 1:
                    // pictureId must be set before createImage, which names the files after it.
                    // createImage also sets attachmentPath and thumbPath, which createXmppMsg
                    // reads for type 1.
                    pictureId = StringUtils.getUUID();
                    File photo = new File(photoName);
                    if (photo.getPath() != null && createImage(photo.getPath())) {
                        XmppMsg item = createXmppMsg(null, 1);
                        insertMessage(item);
                        appContext.getMessageManager().sendMessage(item);
                    }
                    break;
                case 8:
                    buildDocumentBean(data);
                    break;

                case 9:
                    String msg = data.getStringExtra("key_chat_commons");
                    msgEditView.getEtContent().setText(msg);
                    break;
                default:
                    break;
            }
        }
    }

    public void onVideoAttachmentClick() {

    }

    public void onCameraShootingAttachmentClick() {

    }

    public void onLocationAttachmentClick() {

    }

    public void onBusinessCardAttachmentClick() {

    }

    public void onFacetimeAttachmentClick() {

    }

    /**
     * Rejects input that StringUtils.isValidInput does not accept. For an allowed sender,
     * createXmppMsg posts the append to the handler, so the message enters listMsg on a later pass
     * of the main loop after it has been stored and sent.
     */
    @Override
    public void onSendMessageClick(String words, int messageClassify) {
        if (!StringUtils.isValidInput(words)) {
            FoxToast.showWarning(this, R.string.warn_invalid_input, 1000);
        } else {
            if ("10".equals(builder.trimFriendId(currentContactId)) || isAuth()) {
                XmppMsg xMsg = createXmppMsg(words, messageClassify);
                insertMessage(xMsg);
                if (xMsg != null) {
                    sendMessage(xMsg, fId, 0);
                }
            } else {
                UIhelper.showJoinClassDialog(this, null);
            }
        }
    }

    /**
     * Hands the list to the adapter, then moves the selection to the end of the list.
     */
    public void translationListView() {
        refreshListView();
        lvMessages.setSelection(lvMessages.getBottom());
    }

    /**
     * The list is passed to the adapter only when it is not empty. onNewIntent therefore calls
     * notifyDataSetChanged itself after clearing listMsg.
     */
    public void refreshListView() {
        int index = listMsg.size() - 1;
        if (index >= 0) {
            if (adtChatMessage != null) {
                adtChatMessage.setList(listMsg);
            }
        }
    }

    /**
     * Decodes the file and returns false if decoding fails, with nothing written. Otherwise it
     * rotates the bitmap by the degree read from the file and scales it down to normalWidth if it
     * is wider. It writes the picture and a thumbnail of thumbWidth under the same file name,
     * pictureId plus the original extension, in two directories. It sets attachmentPath and
     * thumbPath and appends the picture path to localPaths.
     */
    private boolean createImage(String originalPath) {

        Bitmap originPic = BitmapFactory.decodeFile(originalPath);
        if (originPic == null) {
            return false;
        }
        int degree = PhoneUtils.readPictureDegree(originalPath);
        if (degree != 0) {
            originPic = BitmapUtils.rotateBitmap(originPic, degree);
        }

        Bitmap picture;
        //the image is too big then zoom it
        if (originPic.getWidth() > normalWidth) {
            picture = BitmapUtils.zoomByWidth(originPic, normalWidth);
            // The original is recycled only when scaling produced a new bitmap. In the other
            // branch picture is the same object and is recycled after the thumbnail is written.
            originPic.recycle();
        } else {
            picture = originPic;
        }

        //create picture
        String imagePath = Constants.buildPicturePath();
        String imageName = pictureId + "." + FileUtils.getExt(originalPath);

        attachmentPath = imagePath + imageName;

        localPaths.add(attachmentPath);

        BitmapUtils.persistImageToSdCard(imagePath, imageName, picture);

        // thumb
        imagePath = Constants.buildThumbPicturePath();
        Bitmap thumbPicture = BitmapUtils.zoomByWidth(picture, thumbWidth);
        thumbPath = imagePath + imageName;
        BitmapUtils.persistImageToSdCard(imagePath, imageName, thumbPicture);

        picture.recycle();
        thumbPicture.recycle();

        return true;
    }

    /**
     * Dispatches on the new intent's action. PICTURES_ACTION sends the selected images, with an
     * optional album. NOTICEF_ACTION reloads the conversation from the new intent. "show_video"
     * sends the picked videos. Any other action switches to a one-on-one chat with the contact in
     * the extras: group state is cleared, history is reloaded and a fresh input widget is built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (PICTURES_ACTION.equals(intent.getAction())) {
            if (!CollectionUtils.isEmpty(Bimp.drr)) {
                albumItem = (GroupAlbumListModel) intent.getSerializableExtra("albumItem");
                // Called from onNewIntent, which already runs on the main thread, so uploadPicture
                // runs here directly.
                runOnUiThread(uploadPicture);
            }
        } else if (NOTICEF_ACTION.equals(intent.getAction())) {
            // reloadChatMsg reads getIntent(), so the new intent must replace the old one first.
            setIntent(intent);
            reloadChatMsg();
        } else if ("show_video".equals(intent.getAction())) {
            buildVideoBean(intent);
        } else {
            if (tvRightText != null) {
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
                // Cleared so that inputFilter builds a new widget, because initMsgEditView does
                // nothing while the field is set.
                msgEditView = null;
                inputFilter(new Bundle());
            }
        }
    }

    /**
     * Repeats onCreate's identity setup from the current intent. The header button is rebuilt with
     * different icons and targets. It then registers the cache, rebuilds input, loads history,
     * marks it read, cancels notifications and restores the draft, in the same order as onCreate.
     */
    private void reloadChatMsg() {
        Bundle bundle = getIntent().getExtras();
        forumDTO = getIntent().getParcelableExtra("key_forum_dto");
        currentContactId = bundle.getString("key_contact_id");
        fName = bundle.getString("key_contact_name");
        if (forumDTO != null) {
            tvRightText = headerView.getRivPlus();
            tvRightText.setImageResource(R.drawable.group);
            tvRightText.setVisibility(View.VISIBLE);
            tvRightText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    nativeUtils.clearMsgCache();
                    Intent intent = new Intent(FleafChatView.this, GroupInfoActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("ForumDTO", forumDTO);
                    b.putParcelable("key_forum_dto", forumDTO);
                    intent.putExtras(b);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    FleafChatView.this.finish();

                }
            });
            fId = builder.getGroupFriendId();
            groupId = builder.getGroupId(forumDTO);
            forumDTO.setGroupId(groupId);
            groupName = forumDTO.getName();
            int total = forumDTO.getTotal();
            if (total > 0) {
                headerView.setTitle(getString(R.string.format_group_name, groupName, total));
            } else {
                headerView.setTitle(groupName);
            }
        } else {
            fId = builder.buildFriendAccount(currentContactId);
            headerView.setTitle(fName);
            // Only contacts other than "10" get a header button, which opens the signature screen
            // and closes this one.
            if (!"10".equals(new ServiceBuilder().trimFriendId(currentContactId))) {
                tvRightText = headerView.getRivPlus();
                tvRightText.setImageResource(R.drawable.person);
                tvRightText.setVisibility(View.VISIBLE);
                tvRightText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        UIhelper.toSinature(FleafChatView.this, new ServiceBuilder().trimFriendId(currentContactId),
                                null, fName, true);
                        FleafChatView.this.finish();
                    }
                });
            }

        }
        nativeUtils.addMsgCache(fId, groupId);
        Bundle extra = new Bundle();
        extra.putString("groupId", groupId);
        inputFilter(extra);
        loadRecentMsg(null, loadMsgListener);
        updateAllHistoryReadState(fId, groupId);
        if (groupId == null) {
            NotificationUtils.cancel(noticeIds);
        } else {
            NotificationUtils.cancel(groupNoticeIds);
        }
        initEditContent();
    }

    /**
     * Convenience overload that always posts the new message to the handler so it is appended to
     * listMsg.
     */
    private XmppMsg createXmppMsg(String words, int messageClassify) {
        return createXmppMsg(words, messageClassify, true);
    }

    /**
     * Builds an outgoing message with a new uuid, the current time and the conversation ids. Type
     * 1 takes the image and thumbnail paths and type 2 the voice path and length, all from the
     * shared fields. Pending mention offsets are cleared. With update set,
     * VIEW_STATE_ADD_MESSAGES_BOTTOM carries the message to ChatHandler, which appends it and
     * scrolls to the end.
     */
    private XmppMsg createXmppMsg(String words, int messageClassify, boolean update) {
        String uuid = StringUtils.getUUID();
        XmppMsg xmsg = new XmppMsg(uuid, uId, groupId, groupName, fId, words, new Date(), 1, 0, -1, messageClassify);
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
            default:
                break;
        }
        if (atIndexs.size() > 0) {
            atIndexs.clear();
        }
        if (update) {
            Message msg = handler.obtainMessage(VIEW_STATE_ADD_MESSAGES_BOTTOM, xmsg);
            msg.sendToTarget();
        }
        return xmsg;
    }

    /**
     * If the item is not playing, it is handed to the downloader. The downloader's status callback
     * then leads to playAudio through the handler, and continuePlay lets the queued voices follow.
     * If it is playing, playback stops and chaining is turned off.
     */
    private void playVoice(XmppMsg item, int pos) {
        if (!item.isPlayAudio()) {
            this.continuePlay = true;
            DownLoaderProxy.getDownloader(this).start(item);
        } else {
            this.stopAudio(item);
            continuePlay = false;
        }
    }

    /**
     * An index of -1 (a message no longer in listMsg) is ignored. The previous clip is stopped and
     * a new MediaPlayer is made for each clip. On completion the item is stopped and, while
     * continuePlay holds, the next queued voice starts. If playback throws, the item is not marked
     * as playing.
     */
    private void playAudio(int index) {
        if (index == -1) {return;}
        final XmppMsg chatMessageItem = listMsg.get(index);
        stopAudio(preVoice);
        preVoice = chatMessageItem;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopAudio(chatMessageItem);
                if (continuePlay && voices.size() > 0) {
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

    /**
     * Acts only on a visible row. It starts or stops the voice icon's frame animation to match
     * isPlayAudio, and resets a stopped animation to frame 0. The new-voice marker is hidden as
     * soon as the row is touched.
     */
    private void reloadVoiceItem(final int position, XmppMsg voice) {
        if (needNotify(position)) {
            int vis = lvMessages.getFirstVisiblePosition();
            int viewIndex = position - vis + headerCount;
            View view = lvMessages.getChildAt(viewIndex);
            if (view != null) {
                ImageView ivVoice = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
                View newIcon = view.findViewById(R.id.image_new_voice);
                if (ivVoice != null) {
                    AnimationDrawable ad = (AnimationDrawable) ivVoice.getBackground();
                    if (voice.isPlayAudio()) {
                        if (!ad.isRunning()) {
                            ad.start();
                        }
                    } else {
                        if (ad.isRunning()) {
                            ad.stop();
                            ad.selectDrawable(0);
                        }
                    }

                    if (newIcon != null) {
                        newIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Rewinds and stops a playing player, then always releases it and sets it to null, so the next
     * playAudio makes a new one. The given item, if any, is marked not playing and its row is
     * redrawn when it is still in the list.
     */
    private void stopAudio(XmppMsg voice) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(0);
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (voice != null) {
            voice.setPlayAudio(false);
            int index = listMsg.indexOf(voice);
            if (index >= 0 && index < listMsg.size()) {
                reloadVoiceItem(index, voice);
            }
        }
    }

    /**
     * Keeps the view anchored after older messages are prepended. The previously first message is
     * now at index count, and list position count + 1 because of the header. For example, after
     * loading 20 older messages, position 21 is placed just below the header. The measured
     * time-label height is added to the offset when adjustNeedUpdateTime returns false.
     */
    private void onEarlyChatMessageLoadSuccess(int count) {
        lvMessages.stopRefresh();
        adtChatMessage.notifyDataSetChanged();
        int tH = getTimeTextHeight();
        if (adtChatMessage.adjustNeedUpdateTime(count)) {
            lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight());
        } else {
            lvMessages.setSelectionFromTop(count + 1, lvMessages.getHeaderHeight() + tH);
        }
    }

    /**
     * Measured once and then cached. It scans the visible rows and keeps the last visible time
     * label's height plus margins and padding. If none is visible it returns 0 and scans again on
     * the next call.
     */
    private int getTimeTextHeight() {
        if (timeVisHeight <= 0) {
            for (int i = 0; i < lvMessages.getChildCount(); i++) {
                View timeV = lvMessages.getChildAt(i).findViewById(R.id.chat_time_mark);
                if (timeV != null && timeV.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeV.getLayoutParams();
                    timeVisHeight = timeV.getHeight() + params.bottomMargin + params.topMargin + timeV.getPaddingBottom() + timeV.getPaddingTop();
                }
            }
            return timeVisHeight;
        } else {
            return timeVisHeight;
        }
    }

    /**
     * Resets status to -1 and R to -1 before resending. A non-text message without a source goes
     * back through the message manager; everything else is resent through chatModel with sendType
     * 1.
     */
    private void doResendMsg(XmppMsg item) {
        item.setSendStatus(-1);
        item.setR(-1);
        if (item.getMessageType() != 0 && StringUtils.isBlank(item.getSource())) {
            appContext.getMessageManager().sendMessage(item);
        } else {
            sendMessage(item, fId, 1);
        }
        adtChatMessage.notifyDataSetChanged();
    }

    /**
     * Handles system messages with sys 1. A group-removal or member-removal type shows its text as
     * a toast and closes the screen when the message has extras. A group-name change updates the
     * title, adding the member total when it is positive.
     */
    private void doGroupRemoveAction(XmppMsg xmppMsg) {
        if (xmppMsg.getSys() == 1) {
            if (SysType.GROUP_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType()) || SysType.GROUP_MEM_REMOVE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                FoxToast.showToast(appContext, xmppMsg.getMessage(), Toast.LENGTH_SHORT);
                if (!TextUtils.isEmpty(xmppMsg.getExtras())) {
                    this.finish();
                }
            } else if (SysType.GROUP_NAME_CHANGE.getSysTypeValue().equals(xmppMsg.getSysType())) {
                if (headerView != null && StringUtils.isNotBlank(xmppMsg.getGroupName())) {
                    if (forumDTO != null && forumDTO.getTotal() > 0) {
                        headerView.setTitle(getString(R.string.format_group_name, xmppMsg.getGroupName(), forumDTO.getTotal()));
                    } else {
                        headerView.setTitle(xmppMsg.getGroupName());
                    }
                }
            }
        }
    }

    /**
     * Sends the documents from the file picker. Without the "syn" extra, each file becomes its own
     * type 3 message with its own size and name. With "syn" set, the paths are joined with commas
     * and the sizes summed, and one DOCUMENT message carrying the forum ids and all paths is sent
     * on the last file. The local builder here hides the ServiceBuilder field.
     */
    private void buildDocumentBean(Intent data) {
        ArrayList<String> files = data.getStringArrayListExtra("list_data");
        int index = 0;
        long sizeConter = 0;
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils.isEmpty(files)) {
            for (String originalPath : files) {
                index++;
                if (!data.getBooleanExtra("syn", false)) {
                    File file = new File(originalPath);
                    String name = file.getName();
                    long size = file.length();

                    XmppMsg xMsg = createXmppMsg(null, 3);
                    xMsg.setLength(size);
                    xMsg.setLocalPath(originalPath);
                    xMsg.setName(name);
                    insertMessage(xMsg);
                    appContext.getMessageManager().sendMessage(xMsg);
                } else {
                    if (sizeConter == 0) {
                        builder.append(originalPath);
                    } else {
                        builder.append("," + originalPath);
                    }
                    File file = new File(originalPath);
                    long size = file.length();
                    sizeConter += size;
                    if (index == files.size()) {// is last item
                        XmppMsg xMsg = createXmppMsg(null, 3);
                        xMsg.setSysType(SysType.DOCUMENT.getSysTypeValue());
                        xMsg.setLength(sizeConter);
                        xMsg.setName(getString(R.string.is_saving_file));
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

    /**
     * Sends the videos in Bimp.videoItems in the same two modes as buildDocumentBean: one message
     * per video, or one combined VIDEO message on the last item. The file name is the text after
     * the last slash, or null if there is none. Sizes come from imageSize strings. The shared
     * selection is cleared at the end.
     */
    private void buildVideoBean(Intent data) {
        int index = 0;
        long sizeCouter = 0;
        ArrayList<String> paths = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (ImageItem item : Bimp.videoItems) {
            index++;
            if (!data.getBooleanExtra("syn", false)) {
                String filePath = item.imagePath;
                String name = null;
                if (filePath != null) {
                    if (filePath.lastIndexOf("/") > -1) {
                        name = filePath.substring(filePath.lastIndexOf("/") + 1);
                    }
                }
                XmppMsg xMsg = createXmppMsg(null, 3);
                long size = StringUtils.parseLong(item.imageSize);
                xMsg.setLength(size);
                xMsg.setLocalPath(filePath);
                xMsg.setName(name);
                insertMessage(xMsg);
                appContext.getMessageManager().sendMessage(xMsg);
                continue;
            }
            paths.add(item.imagePath);
            if (sizeCouter == 0) {
                builder.append(item.imagePath);
            } else {
                builder.append("," + item.imagePath);
            }
            long size = StringUtils.parseLong(item.imageSize);
            sizeCouter += size;
            if (index == Bimp.videoItems.size()) {// is last item
                XmppMsg xMsg = createXmppMsg(null, 3);
                xMsg.setName(getString(R.string.is_saving_file));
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
        Bimp.videoItems.clear();
    }

    /**
     * Opens the member picker for this forum. ForumFlag is false only when fieldId is 3, and the
     * choice returns to onActivityResult as REQUEST_MEMBER.
     */
    private void gotoGroupMembers() {
        Intent intent = new Intent(this, GroupMemberActivity.class);
        Bundle b = new Bundle();
        b.putLong("Id", Long.valueOf(forumDTO.getId()));
        b.putLong("FieldId", Long.valueOf(forumDTO.getFieldId()));
        b.putString("ForumRole", forumDTO.getMemberType());
        b.putBoolean("ForumFlag", forumDTO.getFieldId() == 3 ? false : true);
        b.putString("groupName", forumDTO.getName());
        intent.putExtras(b);
        intent.setAction(InputAction.ACTION_AT.getActionValue());
        startActivityForResult(intent, REQUEST_MEMBER);
    }

    /**
     * Opens the file picker with request code 8; its result goes to buildDocumentBean.
     */
    private void getFiles() {
        Intent intent = new Intent();
        intent.setClass(FleafChatView.this, FileExp.class);
        intent.putExtra("type_suff", "type_suff");
        intent.putExtra("count", 0);
        intent.setAction("syn");
        startActivityForResult(intent, 8);
    }

    /**
     * Dispatches actions from the input widget and the adapter. args carries action-specific
     * values: a name, an album extra, a cancel flag, or a message with its list position.
     */
    @Override
    public void onInputListener(InputAction action, Object... args) {
        switch (action) {
            case ACTION_AT:
                if (forumDTO != null) {
                    gotoGroupMembers();
                }
                break;
            case ACTION_UPLOAD_VIDEO:
                UIhelper.startTakeVideo(this, "chat_video");
                break;
            case ACTION_AT_OTHER:
                // An "@" is added before the name. For example, "hi" with name Bob becomes "hi@Bob
                // ", with start 2 and end 6.
                String content = msgEditView.getEtContent().getText().toString() + "@";
                String atName = args[0] + " ";
                atStart = content.length() - 1 >= 0 ? content.length() - 1 : 0;
                content += atName;
                msgEditView.getEtContent().setText(content);
                msgEditView.getEtContent().setSelection(content.length());
                atEnd = atStart + atName.length();
                atIndexs.put(atEnd, atStart);
                msgEditView.hideVoiceShowInput();
                break;
            case ACTION_UPLOAD_DOC:
                getFiles();
                break;
            case ACTION_JUMP_GROUP_FILE:
                this.jumpToGroupFile();
                break;
            case ACTION_JUMP_GROUP_ALBUM:
                GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
                GroupAlbumListModel album = new GroupAlbumListModel();
                album.setId(Long.parseLong(extra.getId()));
                album.setName(extra.getAlbumName());
                album.setUid(extra.getUid());
                this.jumpToGroupAlbum(album);
                break;
            case ACTION_JUMP_GROUP_NOTICE:
                this.jumpToGroupNotice();
                break;
            case ACTION_RECORD_MOVE:
                boolean isCancel = (Boolean) args[0];
                if (isCancel) {
                    tvRecorderTip.setBackgroundResource(R.drawable.bg_record_cancel_tips);
                    tvRecorderTip.setText(R.string.cancel_record_tips);
                } else {
                    tvRecorderTip.setBackgroundDrawable(null);
                    tvRecorderTip.setText(R.string.widget_chat_input_recorder_cancel);
                }
                break;
            case ACTION_1:
                XmppMsg item = (XmppMsg) args[0];
                int pos = (Integer) args[1];
                // Queues the voice messages after the tapped one before playing it, so continuous
                // playback moves forward through the list.
                initPlayList(pos + 1);
                playVoice(item, pos);
                break;
            case ACTION_2:
                XmppMsg msg = (XmppMsg) args[0];
                doResendMsg(msg);
                break;
            case ACTION_3:
                XmppMsg msgItme = (XmppMsg) args[0];
                // Saved so download progress can still find this row when the downloader's current
                // id does not match a loaded message.
                downLoadindex = listMsg.indexOf(msgItme);
                if (msgItme.getLocalPath() != null) {
                    // Opens the existing local file. If the file is gone, it is downloaded again;
                    // any other failure is ignored. A message without a local path is always
                    // downloaded.
                    try {
                        FileUtils.openFile(msgItme.getLocalPath(), this);
                        break;
                    } catch (FileNotFoundException e) {
                        int position = (Integer) args[1];
                        download(msgItme, position);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                int position = (Integer) args[1];
                download(msgItme, position);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the play queue from start onward. It takes each received voice message (message type
     * 2, type 0) that has no local path, and stops at the first such voice that already has one.
     * For example, from [A no path, text, B no path, C with path, D no path] the queue is [A, B].
     */
    private void initPlayList(int start) {
        voices.clear();
        if (start < listMsg.size()) {
            for (int i = start; i < listMsg.size(); i++) {
                XmppMsg xMsg = listMsg.get(i);
                if (2 == xMsg.getMessageType() && xMsg.getType() == 0) {
                    if (TextUtils.isEmpty(xMsg.getLocalPath())) {
                        voices.add(xMsg);
                    } else {
                        return;
                    }
                }
            }
        }
    }

    private void jumpToGroupFile() {
        Intent intent = new Intent();
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupFileView.class);
        startActivity(intent);
    }

    private void jumpToGroupNotice() {
        Intent intent = new Intent();
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupNoticeActivity.class);
        startActivity(intent);
    }

    private void jumpToGroupAlbum(GroupAlbumListModel album) {
        Intent intent = new Intent();
        intent.putExtra("album", album);
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(this, GroupPicActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the download; progress and completion come back through statusChanged.
     */
    private void download(XmppMsg item, int position) {
        DownLoaderProxy.getDownloader(this).start(item);
    }

    /**
     * True when the item's list position (index plus header) is on screen. With first visible 5
     * and last visible 12, index 4 is position 5 and counts, while index 12 is position 13 and
     * does not.
     */
    private boolean needNotify(int index) {
        int lastVisPos = lvMessages.getLastVisiblePosition();
        int firstVisPos = lvMessages.getFirstVisiblePosition();
        return (headerCount + index) <= lastVisPos && (headerCount + index) >= firstVisPos;
    }

    /**
     * Downloader status callback; args[0] is the status. PENDING plays a voice, or opens any other
     * file and warns if that fails. RUNNING reports progress for the downloader's current message,
     * or falls back to downLoadindex. FINISHED saves the local path to the database, then plays a
     * voice or refreshes the list. ERRED shows a download failure warning.
     */
    @Override
    public void statusChanged(Object... args) {
        OperatingStatus status = (OperatingStatus) args[0];
        switch (status) {
            case PENDING:
                XmppMsg xMsg = (XmppMsg) args[1];
                if (2 == xMsg.getMessageType()) {
                    int index = listMsg.indexOf(xMsg);
                    if (index != -1) {
                        handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, index, 0).sendToTarget();
                    }
                } else {
                    try {
                        FileUtils.openFile(xMsg.getLocalPath(), this);
                    } catch (Exception e) {
                        sendErrorMessage(getString(R.string.ex_file_not_open));
                    }
                }
                break;
            case RUNNING:
                int progress = (Integer) args[1];
                String curId = DownLoaderProxy.getDownloader(this).getDownloadId();
                XmppMsg msg = getCurMsg(curId);
                int index;
                if (msg != null) {
                    index = listMsg.indexOf(msg);
                    msg.setProgress(progress);
                } else {
                    index = downLoadindex;
                }
                if (needNotify(index)) {
                    handler.obtainMessage(VIEW_STATE_FILE_DOWNLOAD_PROGRESS, index, progress).sendToTarget();
                }
                break;
            case FINISHED:
                XmppMsg xmsg = (XmppMsg) args[1];
                if (2 == xmsg.getMessageType()) {
                    if (xmsg != null) {
                        int aIndex = listMsg.indexOf(xmsg);
                        if (aIndex != -1) {
                            // The local path is rebuilt from the audio directory and the message
                            // name, and stored both on the item and in the database, so a later
                            // playVoice finds it.
                            String voicePath = Constants.buildAudioPath() + xmsg.getName();
                            xmsg.setLocalPath(voicePath);
                            db.updateVoicePath(xmsg.getUserid(), xmsg.getUuid(), voicePath);
                            handler.obtainMessage(VIEW_STATE_VOICE_DOWNLOAD_SUCCESS, aIndex, 0).sendToTarget();
                        }
                    }
                } else {
                    if (xmsg != null) {
                        xmsg.setProgress(100);
                        String localPath = Constants.buildAudioPath() + xmsg.getName();
                        xmsg.setLocalPath(localPath);
                        db.updateVoicePath(xmsg.getUserid(), xmsg.getUuid(), localPath);
                        handler.sendEmptyMessage(VIEW_STATE_FILE_DOWNLOAD_END);
                    }
                }
                break;
            case ERRED:
                sendErrorMessage(getString(R.string.ex_file_download_fail));
                break;
        }
    }

    /**
     * Linear search of listMsg by uuid; returns null when the message is not loaded.
     */
    private XmppMsg getCurMsg(String uuid) {
        XmppMsg xMsg;
        for (Iterator<XmppMsg> iterator = listMsg.iterator(); iterator.hasNext(); ) {
            xMsg = iterator.next();
            if (xMsg.getUuid().equals(uuid)) {
                return xMsg;
            }
        }
        return null;
    }

    /**
     * Static so that queued messages do not hold the activity strongly. If the activity has been
     * collected, messages are dropped.
     */
    static class ChatHandler extends Handler {

        WeakReference<FleafChatView> reference;

        public ChatHandler(FleafChatView activity) {
            this.reference = new WeakReference<FleafChatView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FleafChatView activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case VIEW_STATE_ERROR:
                        String errorMsg = (String) msg.obj;
                        activity.showErrorMessage(errorMsg);
                        break;
                    case VIEW_STATE_ADD_MESSAGES_BOTTOM:
                        XmppMsg xMsg = (XmppMsg) msg.obj;
                        activity.listMsg.add(xMsg);
                        activity.translationListView();
                        activity.translationListView();
                        break;
                    case VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
                        activity.playAudio(msg.arg1);
                        break;
                    case VIEW_STATE_EARLY_MESSAGE_LOAD_SUCCESS:
                        int count = (Integer) msg.obj;
                        activity.onEarlyChatMessageLoadSuccess(count);
                        break;

                    case VIEW_STATE_EARLY_MESSAGE_LOAD_COMPLETE:
                        activity.lvMessages.stopRefresh();
                        break;
                    case VIEW_STATE_FILE_DOWNLOAD_END:
                        activity.adtChatMessage.notifyDataSetChanged();
                        break;
                    case VIEW_STATE_FILE_DOWNLOAD_PROGRESS:
                        activity.uploadProgress(msg.arg1, msg.arg2);
                        break;
                    case ROOT_LAYOUT_CHANGED:
                        activity.translationListView();
                        break;
                }
            }
        }
    }

    /**
     * MsgObservable callback. A contact refresh clears the cache, deletes this friend's messages
     * and closes the screen. When bit 2 of the refresh tag is clear, it also removes the user
     * whose id is in msg.obj from the first contact group and resets that group's count; for
     * example, tag 1 removes the user but tag 3 does not. A group-info event merges fresh history
     * and recycles the message.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message) {

            Message msg = (Message) data;
            switch (msg.what) {
                case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
                    nativeUtils.clearMsgCache();
                    db.deleteFriendMessage(fId);
                    int tag = appContext.getSettingManager().getRefreshTag();
                    if ((tag & 2) == 0) {
                        List<ContactGroup> groups = appContext.getGroupList();
                        long userId = Long.valueOf(msg.obj.toString());
                        if (!CollectionUtils.isEmpty(groups)) {
                            ContactGroup group = groups.get(0);
                            if (group.getList() != null) {
                                for (Iterator<User> iterator = group.getList().iterator(); iterator.hasNext(); ) {
                                    User user = iterator.next();
                                    if (user.getUserId() == userId) {
                                        group.resetCount();
                                        group.getList().remove(user);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    this.finish();
                    break;
                case MsgObservable.TYPE_GROUP_INFO:
                    this.loadRecentMsg(null, loadGroupInfoListener);
                    msg.recycle();
                    break;
            }
        }
    }

    /**
     * Pull-to-refresh. An empty list does a full load; otherwise it loads messages bounded by the
     * oldest loaded message's time and prepends them.
     */
    @Override
    public void onRefresh() {
        if (listMsg.size() == 0) {
            loadRecentMsg(null, loadMsgListener);
        } else {
            loadRecentMsg(listMsg.get(0).getTranstime(), loadEarlyMsgListener);
        }
    }

}
