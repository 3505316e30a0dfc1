/*
 * Shows the details screen for one chat group, passed in as the "key_forum_dto" extra, and lets
 * the user act on it. onCreate reads the ForumDTO, fills in the name and avatar, and wires the
 * click handlers. onResume calls requestDatas, whose background load feeds initView, which
 * rebuilds the member strip, the role-dependent leave or disband button and the two switches.
 * Renaming, leaving, the message setting, pinning and the avatar change each run a task whose
 * listener updates the local chat database, the shared GroupInfoModel group list and the views.
 * The avatar change chains picker or camera, crop and upload through request codes 0, 1 and 6 in
 * onActivityResult.
 */
package cn.com.belterix.contact.group;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.ChatFilesFragment;
import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.PersonalInfoActivity;
import cn.com.belterix.chat.bean.TopNewsResult;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.task.TopNewsTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.CropperActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SlipButton;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.contact.bean.MembersDTO;
import cn.com.belterix.groupcenter.GroupAlbumActivity;
import cn.com.belterix.groupcenter.GroupCodeActivity;
import cn.com.belterix.groupcenter.GroupFileView;
import cn.com.belterix.groupcenter.GroupNoticeActivity;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementing ContactsFragment.FCallback gives that fragment the call method, which reloads the
 * group data.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener, ContactsFragment.FCallback {

    /**
     * A view that shows the group's message setting (0 alert, 1 no alert, 2 do not receive).
     */
    public interface RefreshWindowState {
        void noticeRefresh(int state);
    }

    /**
     * The group handed in by the intent. Every request and cache lookup keys on its id and
     * fieldId, and updateForumsCache overwrites its name and total from the server data.
     */
    private ForumDTO forumDTO;
    /**
     * Latest server answer from requestDatas. It is null until the first load succeeds, so the
     * notice, file and album handlers copy its member type only after that.
     */
    private ForumMemberDTO forumMember;
    /**
     * Set in onCreate to true for any fieldId other than 3. When true, the leave or disband
     * button, the add-member tile, renaming and the avatar change are all withheld.
     */
    private boolean isSystemForum = false; //是否系统组
    /**
     * Same object as forumMember once initView has run; the add-member tile's click handler reads
     * its total and member list later.
     */
    private ForumMemberDTO fd;
    private String[] settingStr;
    private String ungroupStr;
    private String leavingGroupStr;
    /**
     * Member type string from the last load, compared against FORUM_ROLE_PERSONAL,
     * FORUM_ROLE_ADMIN and FORUM_ROLE_CREATER. It is null before the first load, and every role
     * check tests for null first.
     */
    private String forumRole;
    /**
     * Display density stored by getScreenWidth during onCreate; it stays 0 until that call.
     */
    private float density;
    /**
     * Pixel size used for both the member avatars and the add-member tile.
     */
    private int iconSize;

    @Bind(R.id.group_member_layout)
    LinearLayout group_member_layout;
    @Bind(R.id.group_member_layout_title)
    RelativeLayout group_member_layout_title;
    @Bind(R.id.member_layout)
    LinearLayout member_layout;
    @Bind(R.id.group_name_layout)
    RelativeLayout group_name_layout;
    @Bind(R.id.im_arrow_right)
    ImageView im_arrow_right;
    @Bind(R.id.tv_group_name)
    TextView tv_group_name;
    @Bind(R.id.group_member_count)
    TextView group_member_count;
    @Bind(R.id.tv_operate_group)
    TextView tv_operate_group;
    @Bind(R.id.slipBtn)
    SlipButton slipBtn;
    @Bind(R.id.topNewsSwitch)
    SlipButton topNewsSwitch;

    @Bind(R.id.group_notice)
    View groupNoticeView;
    @Bind(R.id.group_file)
    View groupFileView;
    @Bind(R.id.group_pic)
    View groupPicView;
    @Bind(R.id.group_code_ll)
    View groupCodeLl;
    @Bind(R.id.group_avatar)
    ImageView groupAvatar;
    @Bind(R.id.group_avatar_layout)
    View group_avatar_layout;
    @Bind(R.id.groupChatTv)
    TextView groupChatTv;
    @Bind(R.id.chatFilesTv)
    TextView chatFilesTv;
    @Bind(R.id.classCenterView)
    View classCenterView;
    @Bind(R.id.group_id_layout)
    View groupIdLayout;
    @Bind(R.id.tv_group_id)
    TextView groupIdTv;

    /**
     * Format string that initView fills with fm.getTotal().
     */
    private String memberCount;
    private Resources res;

    private FoxConfirmDialog dialogUngroup;
    private FoxConfirmDialog dialogLeaving;
    private FoxConfirmDialog renameGroupDialog;
    private FoxListViewDialog dialogOperater;
    private HeaderView headerView;
    private RotateImageView headerBack;
    private ContactApi service;
    private ChatUtils chatUtils;
    private AppContext appContext;
    /**
     * Text size for member name labels, in the units setTextSize takes by default, computed once
     * in onCreate.
     */
    private int tvNameSize;
    /**
     * Chat-level id from chatUtils.getGroupId, set in initView before the pin switch listener is
     * attached. Pin results are recorded under it, so pin toggles depend on initView having run.
     */
    private String groupId;

    /**
     * Role codes as the server sends them in getMemberType; creator is "2", so a creator matches
     * only FORUM_ROLE_CREATER.
     */
    private static final String FORUM_ROLE_PERSONAL = "0";
    private static final String FORUM_ROLE_ADMIN = "1";
    private static final String FORUM_ROLE_CREATER = "2";
    /**
     * One random file name per activity instance. The crop output in tmpAvatarPath and the saved
     * upload copy both reuse it, so repeated avatar changes on one screen overwrite the same
     * files.
     */
    private String avatarName = StringUtils.getUUID() + ".png";
    private String tmpAvatarPath = Constants.buildOriginPictureName(avatarName);
    /**
     * Image the crop screen starts from: the album result URI, or the camera output URI stored by
     * getCameraTempFile.
     */
    private Uri origUri;
    /**
     * Bitmap decoded for upload; it is kept so onDestroy can recycle it.
     */
    private Bitmap originPic;
    public HttpUtils httpUtils;
    private TopNewsTask topNewsTask;
    /**
     * Id of the pinned-chat record, -1 until requestDatas or a successful pin supplies one.
     * Unpinning sends it as the task's first parameter.
     */
    private long chatTopId = -1;
    private BitmapManager bitmapManager;
    /**
     * Ids of current members, handed to ContactsFragment through setCacheHasMembers by
     * gotoAddGroupMembers.
     */
    private ArrayList<Long> uids = new ArrayList<>(0);

    /**
     * Holds the activity only through a WeakReference, so queued work does not keep a finished
     * activity alive. In this class mHandler is used only for the postDelayed call in
     * onActivityResult.
     */
    static class MyHandler extends Handler {
        WeakReference<GroupInfoActivity> reference;

        public MyHandler(final GroupInfoActivity contactsView) {
            this.reference = new WeakReference<GroupInfoActivity>(contactsView);
        }

        @Override
        public void handleMessage(Message msg) {
            // get returns null once the activity has been collected; the message is then dropped
            // without calling super.
            GroupInfoActivity activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                }

                super.handleMessage(msg);
            }
        }

    }

    /**
     * Created with the field initialisers, so it uses the Looper of the thread that constructs the
     * activity.
     */
    private MyHandler mHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.char_group_info_layout);

        chatUtils = new ChatUtils();

        res = getResources();
        appContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

        service = new ContactApiImpl();

        // Called for its side effect: it sets density, which the tvNameSize computation below
        // divides by. Moving this call after that computation would divide by 0.
        getScreenWidth();

        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(res.getString(R.string.view_title_group_info));
        headerBack = headerView.getRivBack();

        iconSize = res.getDimensionPixelSize(R.dimen.group_icon_size);

        memberCount = res.getString(R.string.view_title_group_member_count);
        // Labels for the group message settings, loaded once per screen.
        settingStr = res.getStringArray(R.array.group_msg_setting_arrary);
        ungroupStr = res.getString(R.string.tv_group_info_ungroup);
        leavingGroupStr = res.getString(R.string.tv_group_info_leaving_group);
        // getDimension returns pixels, and dividing by density turns that back into dp. For
        // example, 32 px at density 2.0 gives 16, and minus 2 gives 14.
        tvNameSize = (int) (res.getDimension(R.dimen.h4) / density) - 2;

        bitmapManager = appContext.getBitmapManager();

        // Hooks listeners onto bound views, so the views must already be bound here.
        initEvent();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            forumDTO = (ForumDTO) b.get("key_forum_dto");
            // Only fieldId 3 counts as an ordinary group. For example, fieldId 1 or 2 makes
            // isSystemForum true; a missing DTO leaves it false.
            isSystemForum = forumDTO != null && (3L != forumDTO.getFieldId());
        }
        if (forumDTO != null) {
            tv_group_name.setText(forumDTO.getName() == null ? "" : forumDTO.getName());

            // Evicts any cached copy of this group's avatar so the load below fetches it fresh.
            clearCache();

            // Field ids 1 and 2 show built-in drawables; every other id loads the avatar from the
            // server URL built from the host and forum id.
            if (forumDTO.getFieldId() == 1) {
                groupAvatar.setImageResource(R.drawable.ic_class_group);
            } else if (forumDTO.getFieldId() == 2) {
                groupAvatar.setImageResource(R.drawable.ic_parent_group);
            } else {
                String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
                bitmapManager.displayForumAvatarImage(avatarUrl, groupAvatar);
            }
            // Hides the class centre entry for fieldId 1 groups when the app's SCHOOL_TYPE is
            // CustomVersion.JXT.
            if (forumDTO.getFieldId() == 1 && Constants.SCHOOL_TYPE == CustomVersion.JXT) {
                classCenterView.setVisibility(View.GONE);
            }
        }

        // Every handler below dereferences forumDTO, so without it the screen closes at once.
        if (forumDTO == null) {
            finish();
            return;
        }

        // The header back arrow leads to the chat view, the same as the hardware back key with no
        // fragment shown.
        headerBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoChatView(forumDTO);
            }
        });

        // Copies the loaded member type into forumDTO before passing it on, so the notice screen
        // receives the user's role. A tap before the first load finishes sends the DTO without it.
        groupNoticeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupNoticeActivity.class);
                GroupInfoActivity.this.startActivity(intent);
            }
        });
        // Same pattern as the notice entry, opening GroupFileView with the role copied in when
        // known.
        groupFileView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupFileView.class);
                GroupInfoActivity.this.startActivity(intent);
            }
        });
        // Same pattern again for the group album screen.
        groupPicView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (forumMember != null) {
                    forumDTO.setMemberType(forumMember.getMemberType());
                }
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupAlbumActivity.class);
                GroupInfoActivity.this.startActivity(intent);
            }
        });

        //二维码入口只在 fieldId 为 3 时显示
        if (forumDTO.getFieldId() != 3) {
            groupCodeLl.setVisibility(View.GONE);
        }

        groupCodeLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_forum_dto", forumDTO);
                intent.setClass(GroupInfoActivity.this, GroupCodeActivity.class);
                GroupInfoActivity.this.startActivity(intent);
            }
        });

        // These two views are handled in the onClick switch below, next to the ones initEvent
        // registers.
        groupChatTv.setOnClickListener(this);
        chatFilesTv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in the screens opened from here
        // show up. Each reload rebuilds the member strip through initView.
        requestDatas();
    }


    /**
     * 成员布局
     *
     * @param fm
     */
    private void initView(final ForumMemberDTO fm) {
        // Kept so the add-member tile's click handler, which runs later, can read the total and
        // member list.
        fd = fm;

        // initView runs after every load, so the previous avatar columns and add tile are removed
        // first; otherwise they would pile up.
        member_layout.removeAllViews();

        forumRole = fm.getMemberType();
        // The creator sees the disband text and the right arrow. Admins and ordinary members see
        // the leave text. A non-null role matching none of the codes leaves the button visible
        // with its previous text.
        if (forumRole != null && !isSystemForum) {

            tv_operate_group.setVisibility(View.VISIBLE);

            if (FORUM_ROLE_CREATER.equals(forumRole)) {

                tv_operate_group.setText(ungroupStr);
                im_arrow_right.setVisibility(View.VISIBLE);

            } else if (FORUM_ROLE_ADMIN.equals(forumRole)) {

                im_arrow_right.setVisibility(View.GONE);
                tv_operate_group.setText(leavingGroupStr);
            } else if (FORUM_ROLE_PERSONAL.equals(forumRole)) {

                im_arrow_right.setVisibility(View.GONE);
                tv_operate_group.setText(leavingGroupStr);
            }
        } else {
            tv_operate_group.setVisibility(View.GONE);
        }

        tv_group_name.setText(fm.getName());
        // The group id row appears only for fieldId 3, the one kind isSystemForum treats as
        // ordinary.
        if (forumDTO.getFieldId() == 3) {
            groupIdLayout.setVisibility(View.VISIBLE);
            groupIdTv.setText(forumDTO.getGroupId());
        }
        // Checked means setting 2; settings 0 and 1 both show unchecked. Toggling sends 2 or 0, so
        // setting 1 cannot be chosen from this switch. The state is applied before this call
        // attaches the new listener.
        slipBtn.setCheck((2 == fm.getSet()) ? true : false);

        slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void OnChanged(boolean checkState) {
                if (checkState) {
                    sendForumSetting(2);
                } else {
                    sendForumSetting(0);
                }
            }
        });

        groupId = chatUtils.getGroupId(forumDTO);
        // The switch starts checked when appContext's pinned list already holds this groupId.
        topNewsSwitch.setCheck(appContext.getTopNewsList().contains(groupId));
        topNewsSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean checkState) {
                updateTopNews(checkState);
            }
        });

        // Shows fm.getTotal(), which is independent of how many avatars are drawn below.
        group_member_count.setText(String.format(memberCount, fm.getTotal()));

        ArrayList<MembersDTO> members = fm.getMembers();
        // With a null member list, neither avatars nor the add tile appear, though the count text
        // above is still set.
        if (members != null) {
            int membersSize = members.size();
            for (int i = 0; i < membersSize; i++) {
                // Stops after index 4, so at most five avatars show. For example, with 8 members
                // in the list, indices 0 to 4 are drawn.
                if (i > (5 - 1)) {
                    break;
                }
                // Each member gets its own vertical column holding the avatar above the name.
                LinearLayout parentLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parentLayout.setLayoutParams(layoutParams);
                parentLayout.setOrientation(LinearLayout.VERTICAL);

                ImageView im = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                // Margins are given in dp and converted, so spacing scales with screen density,
                // while the icon size itself is already in pixels.
                params.setMargins(UIhelper.dpToPx(5), UIhelper.dpToPx(10), UIhelper.dpToPx(5), 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                im.setScaleType(ScaleType.FIT_XY);
                String url = Constants.buildAvatarUrl(httpUtils.getHost(), members.get(i).getUid());
                bitmapManager.displayCircleAvatarImage(url, im,
                        R.drawable.default_avatar);
                im.setFocusable(false);
                im.setLayoutParams(params);
                // Tapping any avatar opens the full member list, not that member's profile.
                im.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        gotoGroupMembers();
                    }
                });

                TextView tvName = new TextView(this);
                tvName.setGravity(Gravity.CENTER_HORIZONTAL);
                tvName.setTextColor(Color.rgb(0x77, 0x77, 0x77));
                tvName.setTextSize(tvNameSize);
                // Names stay on one line at most 4 ems wide; longer names are cut with an ellipsis
                // at the end.
                tvName.setSingleLine(true);
                tvName.setText(members.get(i).getName());
                tvName.setMaxEms(4);
                tvName.setEllipsize(TruncateAt.END);

                parentLayout.addView(im);
                parentLayout.addView(tvName);
                member_layout.addView(parentLayout, layoutParams);
            }

            // The add tile is only for the creator or an admin of a non-system group, and it is
            // appended after the avatars.
            if (forumRole != null && (FORUM_ROLE_CREATER.equals(forumRole) || (FORUM_ROLE_ADMIN.equals(forumRole)))) {
                if (!isSystemForum) {
                    ImageView imgAddMembers = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                    params.setMargins(UIhelper.dpToPx(5), UIhelper.dpToPx(10), UIhelper.dpToPx(5), 0);
                    imgAddMembers.setScaleType(ScaleType.FIT_XY);
                    imgAddMembers.setBackgroundResource(R.drawable.icon_addpic_unfocused);
                    imgAddMembers.setLayoutParams(params);
                    imgAddMembers.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // When fd.getTotal() is 5 or less, the ids come from fd's member list
                            // without a request. With more members, refreshMembers fetches the
                            // full id list first; for example, a total of 12 takes the network
                            // path.
                            if (fd.getTotal() <= 5) {
                                uids = getCacheMembers();
                                gotoAddGroupMembers();
                            } else {
                                refreshMembers();
                            }
                        }
                    });
                    member_layout.addView(imgAddMembers);
                }
            }
        }
    }


    /**
     * Pins or unpins this group's chat. A still-running earlier request is cancelled first, so
     * only the latest toggle reports back. Pinning sends the forum id; unpinning sends chatTopId.
     * Both send the fieldId.
     */
    private void updateTopNews(final boolean isAdd) {
        if (topNewsTask != null)
            topNewsTask.cancelTask();
        topNewsTask = new TopNewsTask(true, isAdd);
        topNewsTask.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
        topNewsTask.setTaskListener(new TaskListener<TopNewsResult>() {

            @Override
            public void onSuccess(TopNewsResult msgResult) {
                if (msgResult.isSuccess()) {
                    // Stores the new record id so a later unpin targets this pin, then updates
                    // appContext's pinned list under groupId.
                    chatTopId = msgResult.getChatTopId();
                    appContext.updateTopNewsRecord(groupId, isAdd);
                } else {
                    //错误恢复开关状态
                    topNewsSwitch.setCheck(!isAdd);
                    FoxToast.showToast(appContext, msgResult.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // On a transport failure the switch is also put back to the state before the
                // toggle, and the exception text is shown.
                topNewsSwitch.setCheck(!isAdd);
                FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        topNewsTask.execute(new String[]{isAdd ? String.valueOf(forumDTO.getId()) : String.valueOf(chatTopId), String.valueOf(forumDTO.getFieldId())});
    }

    private void refreshMembers() {
        // Loads every member id of the group in the background. A non-empty list becomes uids and
        // opens the add-member picker.
        BaseTask<Void, ArrayList<Long>> refreshMembersTask = new BaseTask<Void, ArrayList<Long>>() {

            @Override
            protected ArrayList<Long> doInBackground(Void... params) {
                ArrayList<Long> data = new ArrayList<>();
                try {
                    data = service.loadForumMemberIds(appContext.getHost().getId(), forumDTO.getId());
                } catch (Exception e) {
                    // The exception goes to publishProgress, and the empty list is still returned,
                    // so any result reaching onSuccess here is empty and opens nothing.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };

        // 如果没执行完,则取消当前任务
        if (refreshMembersTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshMembersTask.cancel(true);
        }
        refreshMembersTask.setTaskListener(new TaskListener<ArrayList<Long>>() {

            @Override
            public void onSuccess(ArrayList<Long> result) {
                if (result != null && result.size() > 0) {
                    uids = result;
                    gotoAddGroupMembers();
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        refreshMembersTask.execute();
    }

    void initEvent() {
        // Taps on these five views go to onClick, which sorts them by view id.
        group_member_layout.setOnClickListener(this);
        group_name_layout.setOnClickListener(this);
        tv_operate_group.setOnClickListener(this);
        group_member_layout_title.setOnClickListener(this);
        group_avatar_layout.setOnClickListener(this);
    }

    /**
     * 获取屏幕宽度
     *
     * @return int
     */
    private int getScreenWidth() {
        // Besides returning the width in pixels, this stores the display density in the density
        // field. onCreate ignores the return value and relies on that side effect.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        return metrics.widthPixels;
    }

    /**
     * 请求网络获取数据
     */
    private void requestDatas() {
        // Loads the group as seen by the current user. The listener separates three outcomes: a
        // null result, success with an empty message, and a non-empty message. The non-empty
        // message case is handled as the group no longer being available.
        BaseTask<Void, ForumMemberDTO> loadInfoTask = new BaseTask<Void, ForumMemberDTO>() {

            @Override
            protected ForumMemberDTO doInBackground(Void... params) {
                // On an exception null is returned, so nothing is shown or cached as loaded.
                ForumMemberDTO data = null;
                try {
                    data = service.loadForumInfo(appContext.getHost().getId(), forumDTO.getId(), forumDTO.getFieldId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        // 如果没执行完,则取消当前任务
        if (loadInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadInfoTask.cancel(true);
        }
        loadInfoTask.setTaskListener(new TaskListener<ForumMemberDTO>() {

            @Override
            public void onSuccess(ForumMemberDTO result) {

                if (result == null) {
                    FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(result.getMessage())) {

                    // The success path stores the result, takes the pin record id from it and
                    // rebuilds the views before writing the cache.
                    forumMember = result;
                    chatTopId = result.getChatTopId();
                    initView(forumMember);

                    // Writes the loaded setting, name and total back into the shared group list.
                    updateForumsCache(forumMember.getSet());
                } else {
                    // Removes the local conversation and group record, drops the matching entry
                    // from GroupInfoModel's list, and closes the screen.
                    FoxToast.showToast(appContext, result.getMessage(), Toast.LENGTH_SHORT);

                    GROUP_DELETED:
                    if (forumDTO != null) {
                        XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
                        XmppMsg msg = new XmppMsg();
                        String groupId = chatUtils.getGroupId(forumDTO);
                        msg.setGroupId(groupId);
                        dbEngine.deleteOneConversation(msg);
                        dbEngine.deleteGroupById(groupId);
                        List<ForumDTO> groupList = GroupInfoModel.sInstance.get().getGroupInfos();
                        if (groupList != null) {
                            for (ForumDTO item : groupList) {
                                if (item.getId() == forumDTO.getId()) {
                                    groupList.remove(item);
                                    // Leaves the labelled if block right after the removal.
                                    // Continuing the for-each over a list just changed can throw
                                    // ConcurrentModificationException on the next step.
                                    break GROUP_DELETED;
                                }
                            }
                        }
                    }

                    // Runs after the block whether or not a matching entry was found.
                    finish();
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        loadInfoTask.execute();
    }

    /**
     * 离开、解散群
     */
    private void leavingForum() {
        // Both the disband and the leave dialog call this method, and the same leaveForum request
        // is sent either way. It returns "" if the call throws.
        BaseTask<Void, String> leavingTask = new BaseTask<Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String data = "";
                try {

                    data = service.leaveForum(appContext.getHost().getId(), forumDTO.getId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        // 如果没执行完,则取消当前任务

        if (leavingTask != null && leavingTask.getStatus() == AsyncTask.Status.RUNNING) {
            leavingTask.cancel(true);
        }
        leavingTask.setTaskListener(new TaskListener<String>() {

            @Override
            public void onSuccess(String result) {
                // Only the exact string "true" counts as success. Anything else, including the ""
                // returned on an exception, shows a network-error warning and keeps the screen
                // open.
                if (!StringUtils.isEmpty(result) && "true".equals(result)) {
                    GROUP_DELETED:
                    if (!StringUtils.isEmpty(forumDTO.getId() + "")) {
                        XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
                        XmppMsg msg = new XmppMsg();
                        String groupId = chatUtils.getGroupId(forumDTO);
                        msg.setGroupId(groupId);
                        dbEngine.deleteOneConversation(msg);
                        dbEngine.deleteGroupById(groupId);
                        List<ForumDTO> groupList = GroupInfoModel.sInstance.get().getGroupInfos();
                        if (groupList != null) {
                            for (ForumDTO item : groupList) {
                                if (item.getId() == forumDTO.getId()) {
                                    groupList.remove(item);
                                    break GROUP_DELETED;
                                }
                            }
                        }
                    }
                    // After local cleanup the screen closes; gotoChatView is not used, so no chat
                    // view is opened.
                    finish();
                } else {
                    FoxToast.showWarning(appContext, getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        leavingTask.execute();
    }

    /**
     * 重命名群名
     */
    private void renameForumName(final String newName) {
        // The rename dialog has already checked the name: not empty and at most 16 characters.
        BaseTask<Void, MsgResult> renameTask = new BaseTask<Void, MsgResult>() {

            @Override
            protected MsgResult doInBackground(Void... params) {
                MsgResult data = null;
                try {
                    data = service.renameForumName(appContext.getHost().getId(), forumDTO.getId(), newName);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        // 如果没执行完,则取消当前任务

        if (renameTask.getStatus() == AsyncTask.Status.RUNNING) {
            renameTask.cancel(true);
        }
        renameTask.setTaskListener(new TaskListener<MsgResult>() {

            @Override
            public void onSuccess(MsgResult result) {
                // data stays null if the call threw; the failure has already been reported then.
                if (result == null) {
                    return;
                }
                if (result.isSuccess()) {

                    final XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
                    // Updates the stored group name in the chat database under the forum id as a
                    // string.
                    dbEngine.groupNamesChange(forumDTO.getId() + "", newName);
                    String uuid = StringUtils.getUUID();
                    ChatUtils builder = new ChatUtils();
                    // Builds a local system message announcing the new name, flagged with
                    // setSys(1), and inserts it so the chat history shows the rename.
                    XmppMsg xMsg = new XmppMsg(uuid,
                            builder.getAccountName(), forumDTO.getId() + "",
                            newName,
                            builder.getGroupFriendId(), "你修改群名为“" + newName + "”", new Date(), 1, 0,
                            3, 0);
                    xMsg.setSys(1);
                    dbEngine.insertInnerMessage(xMsg);

                    // The header text is what gotoChatView and the rename dialog read later, so
                    // this keeps them in step.
                    tv_group_name.setText(newName);

                } else {
                    FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        renameTask.execute();
    }

    /**
     * 跳转至群组成员界面
     */
    private void gotoGroupMembers() {
        // Passes id, fieldId, role, the system flag and the name as extras. The role is null if
        // the first load has not finished.
        Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
        Bundle b = new Bundle();
        b.putLong("Id", forumDTO.getId());
        b.putLong("FieldId", forumDTO.getFieldId());
        b.putString("ForumRole", forumRole);
        b.putBoolean("ForumFlag", isSystemForum);
        b.putString("groupName", forumDTO.getName());
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Pushes a ContactsFragment in "group_info_view" mode for this forum. uids must already hold
     * the current member ids; both add paths fill it before calling.
     */
    private void gotoAddGroupMembers() {
        Bundle b = new Bundle();
        b.putString("ViewFlag", "group_info_view");
        b.putLong("ForumId", forumDTO.getId());
        b.putString("groupName", forumDTO.getName());
        ContactsFragment f = new ContactsFragment();
        f.setCacheHasMembers(uids);
        f.setArguments(b);
        UIhelper.addFragmentToStack(this, f);
    }

    private ArrayList<Long> getCacheMembers() {
        // Reached only when the total is 5 or less. Each member's uid is converted with
        // Long.valueOf into the returned list.
        ArrayList<Long> members = new ArrayList<>();
        for (MembersDTO member : fd.getMembers()) {
            members.add(Long.valueOf(member.getUid()));
        }
        return members;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_avatar_layout: // 群头像
                // Changing the avatar, like renaming below, is offered only to the creator of a
                // non-system group.
                if (!isSystemForum && forumRole != null && FORUM_ROLE_CREATER.equals(forumRole)) {
                    showChangeAvatarDialog();
                }
                break;
            case R.id.group_name_layout: // 群名称
                if (!isSystemForum && forumRole != null && FORUM_ROLE_CREATER.equals(forumRole)) {
                    // The current header text prefills the dialog, so a rename made earlier on
                    // this screen is shown.
                    showRenameGroupDialog("" + tv_group_name.getText());
                }
                break;
            case R.id.group_member_layout:
            case R.id.group_member_layout_title: // 群成员
                gotoGroupMembers();
                break;
            case R.id.groupChatTv:
                // Opens the chat list fragment with the whole forum DTO as its "data" argument.
                PersonalInfoActivity.ChatListFragment f = new PersonalInfoActivity.ChatListFragment();
                Bundle args = new Bundle();
                args.putParcelable("data", forumDTO);
                f.setArguments(args);
                UIhelper.addFragmentToStack(this, f);
                break;
            case R.id.chatFilesTv:
                gotoChatFiles();
                break;
            case R.id.tv_operate_group: // 解散/离开群
                // The role picks the dialog, and both dialogs end in leavingForum. A null role,
                // before the first load, does nothing.
                if (forumRole != null) {
                    if (FORUM_ROLE_CREATER.equals(forumRole)) {
                        showUngroupDialog();// 解散群
                    } else if (FORUM_ROLE_ADMIN.equals(forumRole) || FORUM_ROLE_PERSONAL.equals(forumRole)) {
                        showLeavingDialog();// 离开群
                    }
                }
                break;
        }
    }

    private void gotoChatFiles() {
        final ChatFilesFragment fragment = new ChatFilesFragment();
        Bundle args = new Bundle();
        // ChatFilesFragment receives the chat-level group id from ChatUtils, not the forum id.
        args.putString("groupId", new ChatUtils().getGroupId(forumDTO));
        fragment.setArguments(args);
        UIhelper.addFragmentToStack(this, fragment);
    }

    private void sendForumSetting(final int set) {
        // Sends the message setting. Only a map whose "success" entry is "true" counts. A null map
        // or any other value gives false and a network-error toast, and the switch is left where
        // the user put it.
        BaseTask<Void, Boolean> sendSettingTask = new BaseTask<Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean data = false;
                try {
                    Map<String, String> map = service.sendForumSetting(
                            appContext.getHost().getId(), forumDTO.getId(),
                            forumDTO.getFieldId(), set);
                    if (map != null) {
                        String isSet = map.get("success");
                        if ("true".equals(isSet)) {
                            data = true;
                        }
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        sendSettingTask.setTaskListener(new TaskListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // Mirrors the new setting into the shared group list.
                    updateForumsCache(set);
                } else {
                    FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        sendSettingTask.execute();
    }

    private void updateForumsCache(int set) {
        // Writes set into every entry of GroupInfoModel's list matching both id and fieldId. Once
        // forumMember is loaded, it also copies the name and total into that entry and into
        // forumDTO.
        List<ForumDTO> forums = GroupInfoModel.sInstance.get().getGroupInfos();
        boolean hit = false;
        if (forums != null) {
            for (ForumDTO forum : forums) {
                if (forum.getId() == forumDTO.getId() && forum.getFieldId() == forumDTO.getFieldId()) {
                    forum.setSet(set);
                    if (forumMember != null) {
                        forum.setName(forumMember.getName());
                        forum.setTotal(forumMember.getTotal());
                        forumDTO.setName(forumMember.getName());
                        forumDTO.setTotal(forumMember.getTotal());
                    }
                    hit = true;
                }
            }
        }
        // If nothing matched and the device is online, the whole list is reloaded instead;
        // offline, nothing changes.
        if (!hit && appContext.isNetworkConnected()) {
            GroupInfoModel.sInstance.get().refresh(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The rename dialog is usually only hidden, so it is dismissed here, keeping its window
        // from outliving the activity; the upload bitmap's pixel memory is released.
        if (renameGroupDialog != null) {
            renameGroupDialog.dismiss();
            renameGroupDialog = null;
        }
        if (originPic != null)
            originPic.recycle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A fragment in fragment_container gets the back key first, and its answer is
            // returned. With no fragment, back goes to the chat view. Either way the key is not
            // passed on to the base class.
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return fragment.onKeyDown(keyCode, event);
            } else {
                gotoChatView(forumDTO);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showRenameGroupDialog(String groupName) {
        // Builds a fresh dialog on every call, with its content text hidden until a validation
        // message needs it.
        renameGroupDialog = new FoxConfirmDialog(this, res.getString(R.string.dialog_rename_group_name_title), null);
        final EditText et = renameGroupDialog.setEditTextVisbile();
        et.setMaxLines(100);
        et.setMaxEms(100);
        et.setText(groupName);
        renameGroupDialog.hideContentTextView();
        renameGroupDialog.setTextViewContentMinLines(1);
        renameGroupDialog.setDismissDisable();
        renameGroupDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Converts the Editable to a String. An empty name or one longer than 16
                // characters puts an error into the content area and does not call hide; for
                // example, 17 characters are rejected and 16 accepted.
                String newName = ("" + et.getText());
                if (StringUtils.isEmpty(newName)) {
                    renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_is_null));
                } else if (newName.length() > 16) {
                    renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_too_long));
                } else {
                    renameForumName(newName);
                    renameGroupDialog.hide();
                }
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (renameGroupDialog != null) {
                    renameGroupDialog.hide();
                }
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        // A cancel, such as the back key, drops the reference, so onDestroy finds nothing to
        // dismiss.
        renameGroupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (renameGroupDialog != null) {
                    renameGroupDialog = null;
                }
            }
        });

        renameGroupDialog.show();
    }

    /**
     * 解散群
     */
    private void showUngroupDialog() {
        // Shown only to the creator. Confirming starts leavingForum, then hides the dialog while
        // the request runs.
        dialogUngroup = new FoxConfirmDialog(this, R.string.tv_group_info_ungroup, R.string.dialog_ungroup);
        // 对话框确认键监听实现：
        dialogUngroup.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                leavingForum();
                dialogUngroup.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogUngroup.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogUngroup.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogUngroup != null) {
                    dialogUngroup = null;
                }
            }
        });

        dialogUngroup.show();

    }

    /**
     * 离开群
     */
    private void showLeavingDialog() {
        // Shown to admins and ordinary members. It sends the same request as the disband dialog.
        dialogLeaving = new FoxConfirmDialog(this, R.string.tv_group_info_leaving_group, R.string.dialog_leaving_group);
        dialogLeaving.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                leavingForum();
                dialogLeaving.hide();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogLeaving.hide();
            }
        }).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

        dialogLeaving.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogLeaving != null) {
                    dialogLeaving = null;
                }
            }
        });
        dialogLeaving.show();
    }

    private void gotoChatView(ForumDTO forum) {
        // Copies the displayed name into the forum first, so the chat screen shows a rename made
        // here.
        forum.setName("" + tv_group_name.getText());
        UIUtils.toChatView(this, String.valueOf(forum.getId()), forum);
        // Suppresses the transition animation before this screen finishes.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void call(Object obj) {
        // Callback from ContactsFragment.FCallback. It reloads the group data and rebuilds the
        // member strip.
        requestDatas();
    }

    private void initChangeAvatarDialog() {
        // Position 0 is the album and 1 is the camera, matching request codes 0 and 1 in
        // onActivityResult. The dialog is hidden after either choice.
        List<TagItem> operationsList = new ArrayList<>();
        operationsList.add(new TagItem(getString(R.string.from_album)));
        operationsList.add(new TagItem(getString(R.string.from_camara)));

        ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
        dialogOperater = new FoxListViewDialog(this, R.string.view_settings_head_change, adtReceiver);
        dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0: { //从相册中获取
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                        intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        try {
                            // If no app can pick images, the exception is swallowed and nothing
                            // happens.
                            startActivityForResult(intentAlbum, 0);
                        } catch (ActivityNotFoundException ignored) {

                        }
                        break;
                    }
                    case 1: {  //拍照获取
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile()); //拍摄的照片保存到临时头像文件
                        startActivityForResult(intent, 1);
                        break;
                    }
                }
                hideChangeAvatarDialog();
            }
        });
    }

    /**
     * 隐藏头像修改弹出框
     */
    private void hideChangeAvatarDialog() {
        if (dialogOperater != null) {
            dialogOperater.hide();
        }
    }

    /**
     * 显示头像修改弹出框
     */
    private void showChangeAvatarDialog() {
        // Created on first use and reused after that.
        if (dialogOperater == null) {
            initChangeAvatarDialog();
        }
        dialogOperater.show(false);
    }

    private Uri getCameraTempFile() {
        // Records the URI in origUri because the camera branch of onActivityResult ignores the
        // returned intent and crops origUri instead.
        File tempPhoto = new File(tmpAvatarPath);
        Uri uri = Uri.fromFile(tempPhoto);
        origUri = uri;
        return uri;
    }

    private void uploadGroupAvatarToServer(String picturePath) {
        // Decodes the cropped file and turns it upright by the angle PhoneUtils.readPictureDegree
        // reports. It saves the result under the contact photo folder with avatarName and uploads
        // that saved copy on a background task.
        BitmapFactory.Options opts = BitmapUtils.unOomOpts();
        // Decodes at full size; the input is the small cropped avatar.
        opts.inSampleSize = 1;
        originPic = BitmapFactory.decodeFile(picturePath, opts);
        int degree = PhoneUtils.readPictureDegree(picturePath);
        if (degree != 0)
            originPic = BitmapUtils.rotateBitmap(originPic, degree);

        // The same folder and name are passed to persistImageToSdCard, so filePath points at the
        // file just written.
        final String filePath = Constants.buildContactPhotoPath() + avatarName;
        BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), avatarName, originPic);

        BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = false;
                try {
                    result = service.changeForumAvatar(appContext.getHost().getId(), forumDTO.getId(), params[0]);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return result;
            }
        };

        mTask.setTaskListener(new TaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {

                    // Evicts the cached avatar before showing it again, so the new image is
                    // fetched instead of the old cached one.
                    clearCache();
                    String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
                    bitmapManager.displayForumAvatarImage(avatarUrl, groupAvatar);
                    FoxToast.showToast(GroupInfoActivity.this, R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showWarning(GroupInfoActivity.this, R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(GroupInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        // filePath arrives in doInBackground as params[0].
        mTask.execute(filePath);
    }

    private void clearCache() {
        // Builds the memory-cache key from the avatar URL and groupAvatar's current width and
        // height, then also drops the disk copy, so the next display fetches from the server.
        ImageSize targetSize = new ImageSize(groupAvatar.getWidth(), groupAvatar.getHeight());
        String avatarUrl = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
        String memoryCacheKey = MemoryCacheUtils.generateKey(avatarUrl, targetSize);
        bitmapManager.clearMemoryCache(memoryCacheKey);
        bitmapManager.removeDiskCache(avatarUrl);
    }

    private void startActionCrop(Uri uri) {
        // The crop screen writes its output to tmpAvatarPath at 150 by 150 and quality 100. Result
        // code 6 then uploads that same path.
        Intent intent = new Intent(this, CropperActivity.class);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpAvatarPath); //真实路径
        intent.putExtra("uri", uri);
        intent.putExtra("outputX", 150); //此处为画图区域，未压缩的宽度
        intent.putExtra("outputY", 150); //此处为画图区域，未压缩的高度
        intent.putExtra("quality", 100);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled; a cancelled picker, camera or crop does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: { // 图库
                    // The album returns the chosen image's URI in the result intent.
                    origUri = data.getData();
                    startActionCrop(origUri);
                    break;
                }
                case 1: { // camera -> save -> edit
                    // Posting on mHandler starts the crop 10 ms later, after onActivityResult has
                    // returned, using the file URI recorded before the camera started.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActionCrop(origUri);
                        }
                    }, 10);
                    break;
                }
                case 6: {
                    // The crop screen wrote to tmpAvatarPath, so that file is uploaded.
                    uploadGroupAvatarToServer(tmpAvatarPath);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
