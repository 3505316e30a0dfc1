/*
 * Shows one activity's comment thread as a paged list under a header with the activity's details,
 * and lets the user join the activity, write, reply to and delete comments. Requests go out
 * through ActivityNetImpl and come back to MHandler, whose what codes decide how the shared fields
 * (mCommentsList, mMainComment, isAttend, currentPager) change. changeUI then rebuilds the attend
 * bar, the header write button and the adapter from those fields. Reply text returns through
 * onSend once this activity is the registered send listener, and edit or opus events from other
 * screens arrive in update and are reposted to the same handler.
 */
package cn.com.belterix.clover.view;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.CommentAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.ViewSoftInput;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 活动评论主页面
 *
 */
public class ActivityCommentsActivity extends FoxIocActivity implements View.OnClickListener, OnSendMessageListener, Observer {

    /**
     * Pull-to-refresh list; the long-click handler treats its first two positions as header rows,
     * so comment i of mCommentsList sits at position i + 2.
     */
    @ViewInject(id = R.id.rlv_activity_comments)
    private RefreshListView rlv_activity_comments;
    /**
     * Join bar: clicking it sends attendActivity, and changeUI shows it only while status is 0 and
     * getAuth passes.
     */
    @ViewInject(id = R.id.rl_attend_activity)
    private RelativeLayout rl_attend_activity;
    private CommentAdapter mCommentAdapter;
    @Inject
    private HttpUtils httpUtils;
    /**
     * Recomputed by every changeUI that has mMainComment, then pushed to the adapter and passed to
     * the comment detail screen.
     */
    boolean canReply = false;
    /**
     * Same value as the literal 1 used when opening a comment's details, so onActivityResult
     * handles results from both launches under case 1.
     */
    private final int COMMENT_REQUEST_CODE = 1;
    /**
     * Replaced by a first-page response and appended to by later pages; mPosition,
     * mCommentDeletePosition and mIntoNextPagerPosition are all indices into it.
     */
    private List<CommentBean> mCommentsList;
    private boolean isAttend;// 是否已参加活动
    private AppContext mApplication;
    /**
     * Number of non-empty pages loaded so far; requests ask for page currentPager + 1, so after
     * two full pages it is 2 and the next request asks for page 3.
     */
    private int currentPager;
    /**
     * A page shorter than this tells the list there is nothing more to load.
     */
    private final int NUM_LIMIT_EVERYPAGER = 10;
    /**
     * Assigned only from a response received while currentPager is 0; its counts are afterwards
     * adjusted locally on join, delete and opus events instead of being reloaded.
     */
    private CommentListBean mMainComment;// 活动评论主页面背景数据，包括活动基本信息与活动批语
    /**
     * Taken from the "activity_bean" extra, given the server's roles from the first page, and
     * replaced whole on an edit event.
     */
    private ActivityListItemBean mLastActivityBean;
    private HeaderView mHeaderView;
    /**
     * Header write button; hidden at start and shown by changeUI only when the user may post.
     */
    private RotateImageView rivRight;
    private ActivityNetImpl mNetImpl;
    private List<TagItem> mOperationsList;
    /**
     * Kept so a dialog click can be matched to the delete operation with equals.
     */
    private TagItem deleteTag;
    private FoxListViewDialog mOperateDialog;
    // 保存被点击的评论位置
    private int mPosition;
    /**
     * Set by onReplyClick and read later by repleyComment when onSend fires.
     */
    private long mModuleId;
    private long mReplyId;
    /**
     * Set by the long-click handler; deleteComment and the delete response both use it to find the
     * comment.
     */
    private int mCommentDeletePosition;
    /**
     * Current user's id as text; compared with the activity's uid + "" and parsed to a long on
     * long-click.
     */
    private String mUid;
    private Handler mHandler = new MHandler(this);
    private ImageSpanUtils imageSpanUtils;

    /**
     * Holds the activity only weakly, so a queued network reply cannot keep a finished activity
     * reachable; messages arriving after it is collected are dropped.
     */
    static class MHandler extends Handler {
        WeakReference<ActivityCommentsActivity> ref;

        public MHandler(ActivityCommentsActivity activity) {
            ref = new WeakReference<ActivityCommentsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityCommentsActivity context = ref.get();
            if (context == null) return;
            switch (msg.what) {
                // Comment-list response: stop the pull-down indicator before deciding how the page
                // is merged.
                case 3:
                    // 请求评论列表成功
                    context.rlv_activity_comments.refreshingDataComplete();
                    CommentListBean backBean = (CommentListBean) msg.obj;

                    // A null body is treated as the end of the data.
                    if (backBean == null) {
                        // 已全部加载完毕
                        context.rlv_activity_comments.loadMoreDataComplete();
                        context.rlv_activity_comments.noMoreDataToBeLoaded();
                        return;
                    }
                    // 如果是第一页
                    if (context.currentPager == 0) {
                        context.mMainComment = backBean;
                        //设置活动角色
                        if(backBean != null && !StringUtils.isEmpty(backBean.getRoles())){
                            context.mLastActivityBean.setRoles(backBean.getRoles());
                        }
                        context.mCommentAdapter.setmMainComment(context.mMainComment);
                        context.isAttend = backBean.isAttend();
                    }
                    List<CommentBean> backCommentList = backBean.getList();
                    // Non-empty page: replace on page 0, otherwise append.
                    if (backCommentList != null && !backCommentList.isEmpty()) {
                        // 如果是第一页，返回的列表直接替换当前列表
                        if (context.currentPager == 0) {
                            context.mCommentsList = backCommentList;
                        } else {
                            // 如果不是第一页，addAll跟在list后面
                            context.mCommentsList.addAll(backCommentList);
                        }
                        // 当前页改变为下一页
                        context.currentPager++;
                        // 改变UI
                        context.changeUI();
                        // 加载更多数据完成
                        context.rlv_activity_comments
                                .loadMoreDataComplete();
                        // 如果后台返回的数据少于每页条数
                        if (backCommentList.size() < context.NUM_LIMIT_EVERYPAGER) {
                            // 没有更多数据可以加载了
                            context.rlv_activity_comments.noMoreDataToBeLoaded();
                        }
                    } else {
                        // 没有更多数据可以加载了
                        context.rlv_activity_comments.loadMoreDataComplete();
                        // An empty page does not advance currentPager, so the next load asks for
                        // the same page again.
                        context.rlv_activity_comments.noMoreDataToBeLoaded();
                        // 如果是第一页，为了刷新活动描述信息
                        if (context.currentPager == 0) {
                            context.changeUI();
                        }
                    }
                    break;
                // Edit event reposted by update: the new bean replaces the old one and the view is
                // redrawn.
                case MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS:
                    // 更新活动数据
                    context.mLastActivityBean = (ActivityListItemBean) msg.obj;
                    context.changeUI();
                    break;
                case 9:
                    // 删除评论
                    CheckSucceedBean checkBean = (CheckSucceedBean) msg.obj;
                    if (checkBean.isSuccess()) {
                        context.mCommentsList.remove(context.mCommentDeletePosition);
                        // 减少评论数
                        context.mMainComment.setDiscuss(context.mMainComment.getDiscuss() - 1);
                        context.changeUI();
                        FoxToast.showToast(context, context.getString(R.string.delete_comment_success), Toast.LENGTH_SHORT);
                    } else {
                        FoxToast.showWarning(context, context.getString(R.string.delete_comment_fail), Toast.LENGTH_SHORT);
                    }
                    break;
                // Opus uploaded: adds one result, and counts the uploader as a new participant
                // while isAttend is false.
                case MsgObservable.TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS:
                    // 刷新优秀作品数量（增加数量）
                    if (context.mMainComment != null) {
                        context.mMainComment.setResults(context.mMainComment.getResults() + 1);
                        if (!context.isAttend) {
                            context.mMainComment.setAttends(context.mMainComment.getAttends() + 1);
                        }
                        context.changeUI();
                    }
                    break;
                case MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS:
                    // 刷新优秀作品数量（减少数量）
                    if (context.mMainComment != null) {
                        context.mMainComment.setResults(context.mMainComment.getResults() - 1);
                        context.changeUI();
                    }
                    break;
                // Request failure: stops the refresh indicator and warns, leaving the list and
                // currentPager unchanged.
                case 999:
                    // 请求评论数据失败
                     context.rlv_activity_comments.refreshingDataComplete();
                     FoxToast.showWarning(context, context.getResources().getString(R.string.check_network_status),
                     Toast.LENGTH_SHORT);
                     break;
                // Join response: on success adds one participant and sets isAttend, which makes
                // getAuth hide the join bar.
                case 4:
                    // 参加活动
                    ActivityListBean attendBack = (ActivityListBean) msg.obj;
                    if (attendBack.isSuccess()) {
                        FoxToast.showToast(context, context.getString(R.string.attend_activity_success), Toast.LENGTH_SHORT);
                        // 增加参加人数
                        context.mMainComment.setAttends(context.mMainComment.getAttends() + 1);
                        context.isAttend = true;
                        context.changeUI();
                    } else {
                        FoxToast.showToast(context, attendBack.getMsg(), Toast.LENGTH_SHORT);
                    }
                    break;
                // Reply response: on success the returned reply is inserted into the comment at
                // mPosition.
                case 6:
                    // 回复活动
                    ReplyBackBean replyBack = (ReplyBackBean) msg.obj;
                    if (replyBack.isSuccess()) {
                        FoxToast.showToast(context, context.getString(R.string.reply_success), Toast.LENGTH_SHORT);
                        context.changeReplyUI(replyBack);
                    } else {
                        FoxToast.showToast(context, context.getString(R.string.reply_fail), Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_main);
        // initView must run first, since initData sets a listener on rivRight, which initView
        // creates.
        initView(savedInstanceState);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册评论发送监听
        AppContext.getInstance().setOnSendMessageListener(this);
        //当发布评论成功后重新刷新数据
        if (ActivityConstant.publishCommentSucceed) {
            ActivityConstant.publishCommentSucceed = false;
            currentPager = 0;
            requestComments();
        }
    }

    private void initView(Bundle savedInstanceState) {
        // Builds the header with the details title, a default back action and a pen button kept
        // hidden until changeUI decides.
        mHeaderView = new HeaderView(this, ViewType.COMMENT_LIST);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.activity_details));
        mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
        rivRight = mHeaderView.getRivPlus();
        rivRight.setImageResource(R.drawable.icon_pen_white);
        rivRight.setVisibility(View.GONE);
    }

    private void initData() {
        mApplication = (AppContext) getApplication();
        mLastActivityBean = (ActivityListItemBean) getIntent().getSerializableExtra("activity_bean");
        // Without an activity bean the screen closes and none of the later setup runs.
        if (mLastActivityBean == null) {
            // 数据没有传递过来，就关闭界面
            finish();
        } else {
            // 当前页为第一页
            currentPager = 0;
            mNetImpl = new ActivityNetImpl((AppContext) getApplication(), httpUtils);
            //注册评论发送监听
            AppContext.getInstance().setOnSendMessageListener(this);

            mUid = mApplication.getHost().getId();

            initDeleteDialog();

            imageSpanUtils = new ImageSpanUtils();

            rivRight.setOnClickListener(mHeaderRightButtonClickListener);
            mCommentsList = new ArrayList<CommentBean>();
            rlv_activity_comments.showHeaderView();
            rlv_activity_comments.startLoadingAnimation();
            // Starts with the header shown, loading animation running and no footer before the
            // first request.
            rlv_activity_comments.removeFooterView();
            rlv_activity_comments.setOnTaskDoingListener(new MyOnTaskDoingListener());
            rlv_activity_comments.setOnItemLongClickListener(new MyOnItemLongClickListener());
            rl_attend_activity.setOnClickListener(this);
            // Called before any data arrives: mMainComment is still null, so this only creates the
            // adapter on the empty list.
            changeUI();
            requestComments();
        }
    }

    /**
     * 删除对话框
     */
    private void initDeleteDialog() {
        // Dialog with a single delete operation; choosing it dismisses the dialog and then sends
        // the delete request.
        mOperationsList = new ArrayList<TagItem>();
        deleteTag = new TagItem(getString(R.string.delete));
        mOperationsList.add(deleteTag);
        ListDialogAdapter adapter = new ListDialogAdapter(
                mOperationsList, false, this, false);

        mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
        mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
            @Override
            public void onDialogShow() {
                // flush runs each time the dialog is shown.
                mOperateDialog.flush();
            }

            @Override
            public void onDialogHide() {
            }
        }).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TagItem operationItem = mOperationsList.get(position);
                mOperateDialog.dismiss();
                if (deleteTag.equals(operationItem)) {//删除
                    deleteComment();
                }
            }
        });
    }

    /**
     * 将新增的回复添加到相应的评论中
     *
     * @param replyBack 后台返回的回复内容实体
     */
    private void changeReplyUI(ReplyBackBean replyBack) {
        // Puts the new reply first, followed by the earlier replies, and raises the stored count
        // by one; for example replies [a, b] with count 5 become [r, a, b] with count 6.
        CommentBean bean = mCommentsList.get(mPosition);
        List<BriefReplyBean> comments = bean.getComments();
        List<BriefReplyBean> newComments = new ArrayList<BriefReplyBean>();
        newComments.add(replyBack.getComment());
        if (comments != null) {
            for (BriefReplyBean b : comments) {
                newComments.add(b);
            }

        }

        bean.setCommentCount(bean.getCommentCount() + 1);
        bean.setComments(newComments);

        mCommentAdapter.setmList(mCommentsList, mLastActivityBean);
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * 改变UI
     */
    private void changeUI() {
        // Status 0 paints the bar orange and shows it only if getAuth allows, statuses -1 and 1
        // hide it, and any other value leaves it as it was.
        if (mMainComment != null) {
            int status = mMainComment.getStatus();
            switch (status) {
                case -1:
                    rl_attend_activity.setVisibility(View.GONE);
                    break;
                case 0:
                    rl_attend_activity
                            .setBackgroundColor(getResources().getColor(
                                    R.color.orange_normal));
                    showAttendView(rl_attend_activity);
                    break;
                case 1:
                    rl_attend_activity.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            // 0:报名中 / 1:已结束 / -1:报名未开始
            canReply = (status == 0 || status == -1);
            //如果当前用户是活动创建者或角色是活动角色
            if (canReply && ((getRoleAuth() || mUid.equals(mLastActivityBean.getUid() + "")||1==mLastActivityBean.getType()))) {
                rivRight.setVisibility(View.VISIBLE);
                canReply = true;
            } else {
                rivRight.setVisibility(View.GONE);
                canReply = false;
            }
        }
        // The adapter is created once and wired to the list and the callbacks; later calls hand it
        // the current list, bean and canReply, then redraw.
        if (mCommentAdapter == null) {
            mCommentAdapter = new CommentAdapter(mCommentsList, this, httpUtils.getHost(), httpUtils,
                    mLastActivityBean, mMainComment);
            mCommentAdapter.setCanReply(canReply);
            rlv_activity_comments.setAdapter(mCommentAdapter);
            mCommentAdapter.setmRlvList(rlv_activity_comments);
            // listview中会用到的回调
            mCommentAdapter.setCommentAdapterBackListenner(commentAdapterBackListenner);

        } else {
            mCommentAdapter.setCanReply(canReply);
            mCommentAdapter.setmList(mCommentsList, mLastActivityBean);
            mCommentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Joining is offered only when getAuth returns true.
     */
    private void showAttendView(View view) {
        if (getAuth()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 判断角色是否在授权范围内
     */
    private boolean getRoleAuth() {
        if (mLastActivityBean != null && mLastActivityBean.getRoles() != null) {
            String[] roles = mLastActivityBean.getRoles().split(",");
            for (int i = 0; i < roles.length; i++) {
                if (mApplication.getHost().getRole().equals(roles[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for a user who is not the creator, on an activity whose type is not 1, who has not
     * joined yet and whose role is listed.
     */
    private boolean getAuth() {
        return (!mUid.equals(mLastActivityBean.getUid() + "")
                && 1 != mLastActivityBean.getType() && !isAttend) ? getRoleAuth()
                : false;
    }

    /**
     * 请求评论列表
     */
    private void requestComments() {
        Map<String, Object> map = initMap();
        map.put("id", mLastActivityBean.getId());
        map.put("page", currentPager + 1);
        map.put("limit", NUM_LIMIT_EVERYPAGER);
        mNetImpl.requestCommentList(map, mHandler);
    }

    /**
     * 参加活动
     */
    private void attendActivity() {
        Map<String, Object> map = initMap();
        // 活动id
        map.put("id", mLastActivityBean.getId());
        mNetImpl.attendActivity(map, mHandler);
    }

    /**
     * 回复评论
     *
     * @param words 回复的内容
     */
    private void repleyComment(String words) {
        // Comment id and module are always sent; replyId is added only when a reply, not the main
        // comment, was chosen, so 0 means "reply to the comment".
        Map<String, Object> map = initMap();
        // 评论ID
        map.put("moduleId", mModuleId);
        // 模块
        map.put("module", "activity");
        // 内容
        map.put("msg", words);
        // 回复ID
        if (mReplyId != 0) {
            map.put("replyId", mReplyId);
        }
        mNetImpl.replyComment(map, null, mHandler);
    }

    /**
     * 删除评论
     */
    private void deleteComment() {
        // Reads the comment id at mCommentDeletePosition, the same index the response later
        // removes.
        Map<String, Object> map = initMap();
        // 活动id
        map.put("activityId", mLastActivityBean.getId());
        // 评论id
        map.put("id", mCommentsList.get(mCommentDeletePosition).getId());
        mNetImpl.deleteComment(map, mHandler);
    }

    @Override
    protected void onResume() {
        // Subscribes to app-wide events each time the screen resumes; onDestroy unsubscribes.
        MsgObservable.getInstance().addObserver(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the send listener, the adapter's media player listener and the event subscription
        // so none of them calls into this activity afterwards.
        AppContext.getInstance().setOnSendMessageListener(null);
        if (mCommentAdapter != null) {
            AppContext.getInstance().unbindPlayerListener(mCommentAdapter.getmMediaplayerListener());
        }
        MsgObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 初始化Map
     */
    private Map<String, Object> initMap() {
        // Each request starts from a new empty map.
        return new HashMap<String, Object>();
    }

    /**
     * 自定义HeaderView操作的类
     **/
    private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
        // Returning false leaves the back button's default behaviour to the header.
        @Override
        public boolean onClick(View v) {
            //返回，按照默认操作即可
            return false;
        }
    };

    /**
     * headerView右上角点击事件
     */
    private View.OnClickListener mHeaderRightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the write screen for this activity with request code 1.
            Intent intent = new Intent(ActivityCommentsActivity.this,
                    ReplyActivityActivity.class);
            intent.putExtra("id", mLastActivityBean.getId());
            startActivityForResult(intent, COMMENT_REQUEST_CODE);
        }
    };

    /**
     * 下拉刷新，上拉加载
     */
    private class MyOnTaskDoingListener implements RefreshListView.OnTaskDoingListener {
        /**
         * 下拉刷新数据 （当前页要设为第一页）
         *
         * @param rlv 网络刷新控制器
         */
        @Override
        public void refreshingData(RefreshListView rlv) {
            currentPager = 0;
            requestComments();
        }

        /**
         * 加载更多数据
         *
         * @param rlv 网络刷新控制器
         */
        @Override
        public void loadMoreData(RefreshListView rlv) {
            requestComments();
        }
    }

    /**
     * listview中会用到的回调
     */
    private int mIntoNextPagerPosition = -1;
    private CommentAdapter.CommentAdapterBack commentAdapterBackListenner = new CommentAdapter.CommentAdapterBack() {
        /**
         * 回复
         *
         * @param position
         * @param moduleId 被回复的评论id
         * @param replyId  点击回复的人的回复id（如果是回复主评论，replyId就是0）
         */
        @Override
        public void onReplyClick(int position, long moduleId, long replyId) {
            // 保存被点击的评论位置
            mPosition = position;
            // 被回复的评论id
            mModuleId = moduleId;
            // 点击回复的人的回复id（如果是回复主评论，replyId就是0）
            mReplyId = replyId;

            Intent intent = new Intent(ActivityCommentsActivity.this, ViewSoftInput.class);
            intent.putExtra("id", 0);
            intent.putExtra("sendType", 1);
            intent.putExtra("isPublishButton", true);
            startActivity(intent);

        }

        /**
         * 跳转到活动描述详情页面
         */
        @Override
        public void onIntoDetailClick() {
            // Passes the activity, the header data and whether the user created the activity to
            // the description screen.
            Intent intent = new Intent(ActivityCommentsActivity.this, BriefActivityDescribe.class);
            intent.putExtra("activity_bean_2", mLastActivityBean);
            intent.putExtra("desc_bean", mMainComment);
            intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid() + ""));
            startActivity(intent);
        }

        /**
         * listview的item 进入 评论详情页面
         */
        @Override
        public void onItemClick(int position) {
            // The adapter's item at the same position is handed over through the static
            // ActivityConstant.tempTweetItem rather than in the intent.
            CommentBean commentBean = mCommentsList.get(position);
            mIntoNextPagerPosition = position;
            Intent intent = new Intent(ActivityCommentsActivity.this, CommentDetailActivity.class);
            intent.putExtra("activity_bean_comment_detail", commentBean);
            intent.putExtra("activityId", mLastActivityBean.getId());
            intent.putExtra("canReply", canReply);
            ActivityConstant.tempTweetItem = mCommentAdapter.getmTweentList().get(position);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onOpusClick(boolean isResult) {
            Intent intent = new Intent(ActivityCommentsActivity.this, OpusActivity.class);
            intent.putExtra("ativityId", mLastActivityBean.getId());
            // opus_status is 1 only once the header data is loaded and the activity is not ended
            // (status 1); otherwise it is 0.
            if (mMainComment != null && mMainComment.getStatus() != 1) {
                intent.putExtra("opus_status", 1);
            } else {// 已结束
                intent.putExtra("opus_status", 0);
            }
            intent.putExtra("isCreator", mUid.equals(mLastActivityBean.getUid() + ""));
            intent.putExtra("isAttend", isAttend);
            if(isResult){
                intent.putExtra("isOpusResult", true);
            }
            startActivity(intent);
        }

    };

    /**
     * 当从详情页面返回的时候
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 1 replaces the opened comment's replies with ActivityConstant.tempList and
            // sets the count to its size; result 2 drops the comment and lowers the comment count.
            case 1:
                // 进入评论详情页后，对评论的增删，导致listview需要更新
                if (resultCode == 1) {
                    if (ActivityConstant.tempList != null) {
                        CommentBean commentBean = mCommentsList.get(mIntoNextPagerPosition);
                        commentBean.setComments(ActivityConstant.tempList);
                        commentBean.setCommentCount(ActivityConstant.tempList.size());
                    }
                    changeUI();
                } else if (resultCode == 2) {
                    // 删除了某个评论后，将这个评论去除
                    mCommentsList.remove(mIntoNextPagerPosition);
                    // 减少评论数
                    mMainComment.setDiscuss(mMainComment.getDiscuss() - 1);
                    changeUI();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the join bar is handled; other views fall through.
        switch (v.getId()) {
            case R.id.rl_attend_activity:
                attendActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 监听发送信息
     */
    @Override
    public void onSend(Map<String, Object> datas) {
        // With sendFlag false the text is only being saved, so nothing is sent from here.
        String words = (String) datas.get("words");
        // 如果sendFlag==true，说明用户是按下了键盘回车键（或者发表按钮键），要发送信息，false则保存信息
        boolean sendFlag = (Boolean) datas.get("sendFlag");
        if (sendFlag) {
            repleyComment(words);
        }
    }

    /**
     * 监听手机上的所有按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, then the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only three event types are passed on; the handler runs their changes on its own thread
        // rather than the caller's.
        if (data instanceof Message) {
            Message msg = (Message) data;
            switch (msg.what) {
                case MsgObservable.TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS:
                case MsgObservable.TYPE_ACTIVITY_OPUS_DELETE_SUCCESS:
                case MsgObservable.TYPE_ACTIVITY_EDIT_SUCCESS:
                    // The observed Message object is sent on as it is; TYPE_ACTIVITY_EDIT_SUCCESS
                    // carries a new activity bean and replaces mLastActivityBean.
                    mHandler.sendMessage(msg);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Long press opens a copy popup; its button puts the pressed TextView's text, as returned by
     * getImageSpan, on the clipboard and closes the popup.
     */
    private View.OnLongClickListener mCopyLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			final View tv = v;
			CopyPopuWindow mCopyPopuWindow = new CopyPopuWindow(ActivityCommentsActivity.this, v);
			final CopyPopuWindow copyPopuWindow = mCopyPopuWindow;
			mCopyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					ClipboardManager c = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            		c.setText(imageSpanUtils.getImageSpan((TextView) tv,false));
            		copyPopuWindow.dismiss();
				}
			});
			mCopyPopuWindow.show();
			return true;
		}
	};

    /**
     * Maps list positions to comments by skipping the two header rows, and opens the delete dialog
     * only when the pressed comment's uid equals the current user's; returning true consumes the
     * long press either way.
     */
    private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // 跳过列表头部的两个item
            if (position != 0 && position != 1 && position < mCommentsList.size() + 2) {
                CommentBean bean = mCommentsList.get(position - 2);
                long uid = bean.getUid();
                long createUid = Long.parseLong(mUid);
                if (uid == createUid) {
                    mCommentDeletePosition = position - 2;
                    mOperateDialog.show();
                }
            }
            return true;
        }
    }
}
