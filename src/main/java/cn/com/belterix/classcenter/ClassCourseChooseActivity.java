package cn.com.belterix.classcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.notice.TweetPubView;
import cn.com.belterix.tweet.TweetCommonView;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the courses (for homework) or classrooms/grades (for notices) to choose from.
 */
public class ClassCourseChooseActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener {

    /**
     * Message codes posted from the loader threads to CCHandler; each value must stay distinct
     * since handleMessage switches on them.
     */
    public static final int VIEW_STATE_ERROR = -2;
    public static final int VIEW_STATE_CLASSROOMS_LOAD_SUCCESS = 0x00000002;
    public static final int VIEW_STATE_COURSES_LOAD_SUCCESS = 0x00000003;
    public static final int VIEW_STATE_DATA_NOT_FOUND = 0x00000004;

    private AppContext appContext;

    private ViewType viewType;

    private LayoutInflater inflater;
    @Bind(R.id.listView)
    RefreshListView mListView;
    //adapter
    private CCDataAdapter ccAdapter;

    /**
     * Set once any entry's new-flag has been cleared by a tap; only then may leaving the screen
     * ask the main screen to refresh.
     */
    private boolean ccTagsChanged = false;

    private HeaderView headerView;

    private boolean isAdmin;

    /**
     * Holds the activity weakly so pending messages do not keep it alive, though handleMessage
     * does not check for a cleared reference.
     */
    private CCHandler ccHandler = new CCHandler(this);

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast of new homework reloads courses, only on the course list.
            if ("cn.com.belterix.homework.HAS_NEW".equals(intent.getAction()) && viewType == ViewType.TWEET_HOMEWORK) {
                loadCourses();
            }
        }
    };

    /**
     * 教师获取教授的班级及科目
     */
    private TagService tagService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_classcourse_choose_layout);

        appContext = (AppContext) getApplication();

        tagService = new TagServiceImpl();
        isAdmin = appContext.getHost().isAdmin();

        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ccTagsChanged) {
                    boolean needflush = true;
                    // A refresh is requested only when no entry still has something new; one
                    // remaining flag cancels it.
                    for (CCTagDTO ccTag : ccAdapter.getTags()) {

                        if (viewType == ViewType.TWEET_HOMEWORK) {
                            if (ccTag.getIsNew() > 0) {
                                needflush = false;
                                break;
                            }
                        } else {
                            if (ccTag.isNewNotice()) {
                                needflush = false;    //有新通知，不刷新
                                break;
                            }
                        }
                    }

                    if (needflush) {
                        Intent intent = new Intent(ClassCourseChooseActivity.this, Constants.getMainClazz());
                        // 0 asks the main screen to refresh homework, 1 notices; result code 3 is
                        // what the caller receives.
                        intent.putExtra("key_flush_boolean", viewType == ViewType.TWEET_HOMEWORK ? 0 : 1);

                        ClassCourseChooseActivity.this.setResult(3, intent);
                    }
                }
                finish();
            }
        });

        showLoadingView();
        Bundle bundle = getIntent().getExtras();
        // The caller must pass a ViewType name in "key_view_type"; a missing or unknown name
        // throws here.
        viewType = ViewType.valueOf(bundle.getString("key_view_type"));
        //set adapter
        ccAdapter = new CCDataAdapter();
        mListView.setAdapter(ccAdapter);
        mListView.showHeaderView();

        // Only teachers and admins get the publish button; publishing also needs OperAuthorVerify,
        // otherwise the join-class dialog is shown.
        if (appContext.getHost().isTeacher() || isAdmin) {
            headerView.getRivPlus().setVisibility(View.VISIBLE);
            headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appContext.OperAuthorVerify())
                        if (viewType == ViewType.TWEET_HOMEWORK) {
                            toTweetPubView(ViewType.TWEET_PUB_HOMEWORK);
                        } else {
                            toTweetPubView(ViewType.TWEET_PUB_NOTIFACATION);
                        }
                    else
                        UIhelper.showJoinClassDialog(ClassCourseChooseActivity.this, null);
                }
            });
        } else {
            headerView.getRivPlus().setVisibility(View.GONE);
        }

        mListView.startLoadingAnimation();
        mListView.removeFooterView();
        mListView.setOnItemClickListener(new mOnItemClickListener());
        mListView.setOnTaskDoingListener(this);

        if (viewType == ViewType.TWEET_HOMEWORK) {
            headerView.setTitle(R.string.view_tweet_course);
            loadCourses();
        } else if (viewType == ViewType.TWEET_NOTIFIFATION) {
            headerView.setTitle(R.string.view_tweet_notice);
            // Admins choose among grades, others among their own classrooms; both results use the
            // classrooms message code.
            if (isAdmin)
                loadGrades();
            else
                loadClassrooms();
        }
    }

    private void showLoadingView() {
        mListView.startLoadingAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("cn.com.belterix.homework.HAS_NEW");
        // Registered on every resume but unregistered only in onDestroy, so each resume registers
        // the same receiver again.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadCourses() {
        appContext.getExecutor().execute(loadCoursesTask);
    }

    private void loadClassrooms() {
        appContext.getExecutor().execute(loadClassroomsTask);
    }

    private void loadGrades() {
        appContext.getExecutor().execute(loadGradesTask);
    }

    /**
     * Runs on the app executor; results reach the UI only through ccHandler, never by touching
     * views here.
     */
    private Runnable loadCoursesTask = new Runnable() {
        @Override
        public void run() {
            List<CCTagDTO> currentcourses;
            try {
                currentcourses = tagService.loadTeacherCourses(appContext.getHost().getId(), ClassCourseChooseActivity.this);
            } catch (HttpException e) {
                sendErrorMessage(e.getMessage());
                e.printStackTrace();
                return;
            }
            // An empty or null result is shown as a "no data" toast rather than an error.
            if (!CollectionUtils.isEmpty(currentcourses)) {
                Message msg = new Message();
                msg.what = VIEW_STATE_COURSES_LOAD_SUCCESS;
                msg.obj = currentcourses;
                ccHandler.sendMessage(msg);
            } else {
                sendOnDataMessage(getString(R.string.item_tweet_no_homework_refreshed));
            }
        }
    };

    private Runnable loadClassroomsTask = new Runnable() {
        @Override
        public void run() {
            List<CCTagDTO> tags;
            try {
                tags = tagService.loadClassroomsOfTeacher(appContext.getHost().getId(), ClassCourseChooseActivity.this);
            } catch (HttpException e) {
                sendErrorMessage(e.getMessage());
                e.printStackTrace();
                return;
            }
            if (!CollectionUtils.isEmpty(tags)) {
                Message msg = new Message();
                msg.what = VIEW_STATE_CLASSROOMS_LOAD_SUCCESS;
                msg.obj = tags;
                ccHandler.sendMessage(msg);
            } else {
                sendOnDataMessage(getString(R.string.item_tweet_no_notification_refreshed));
            }
        }
    };

    private Runnable loadGradesTask = new Runnable() {
        @Override
        public void run() {
            List<CCTagDTO> tags;
            try {
                tags = tagService.loadGradeOfAdmin(appContext.getHost().getId(), ClassCourseChooseActivity.this);
            } catch (HttpException e) {
                sendErrorMessage(e.getMessage());
                e.printStackTrace();
                return;
            }
            if (!CollectionUtils.isEmpty(tags)) {
                Message msg = new Message();
                msg.what = VIEW_STATE_CLASSROOMS_LOAD_SUCCESS;
                msg.obj = tags;
                ccHandler.sendMessage(msg);
            } else {
                sendOnDataMessage(getString(R.string.item_tweet_no_notification_refreshed));
            }
        }
    };

    private void sendErrorMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = VIEW_STATE_ERROR;
        msg.obj = errorMsg;
        ccHandler.sendMessage(msg);
    }

    private void sendOnDataMessage(String Msg) {
        Message msg = new Message();
        msg.what = VIEW_STATE_DATA_NOT_FOUND;
        msg.obj = Msg;
        ccHandler.sendMessage(msg);
    }

    private void flushAdapter(List<CCTagDTO> ccTags) {
        ccAdapter.update(ccTags);
        mListView.refreshingDataComplete();
        mListView.setVisibility(View.VISIBLE);
    }

    private void onNotFoundData(String message) {
        FoxToast.showToast(this, message, Toast.LENGTH_SHORT);
        mListView.refreshingDataComplete();
    }

    private void showErrorMessage(String errorMsg) {
        mListView.refreshingDataComplete();
        FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void refreshingData(RefreshListView view) {
        if (viewType == ViewType.TWEET_HOMEWORK) {
            loadCourses();
        } else if (viewType == ViewType.TWEET_NOTIFIFATION) {
            if (isAdmin)
                loadGrades();
            else
                loadClassrooms();
        }
    }

    @Override
    public void loadMoreData(RefreshListView view) {

    }

    private void toTweetPubView(ViewType viewType) {
        Intent intent = new Intent(this, TweetPubView.class);
        intent.putExtra("key_tweet_type", viewType);
        startActivity(intent);
    }

    class mOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position counts header rows, so the header count is removed before indexing the
            // adapter's tags.
            int i = position - mListView.getHeaderViewsCount();
            CCTagDTO CT = ccAdapter.getTags().get(i);
            int isNew = CT.getIsNew();
            if (viewType == ViewType.TWEET_HOMEWORK) {
                // Clears the new-flag locally before opening, so the badge goes away and
                // dismissMsgState sees the updated count.
                if (isNew > 0) {
                    ccTagsChanged = true;
                    CT.setIsNew(0);
                    ccAdapter.notifyDataSetChanged();
                }
                toHomeworkView(CT.getId(), CT.getName(), isNew);
            } else {
                // Admins' entries have no per-entry notice flag handled here, so isNew passes
                // through as loaded.
                if (!isAdmin) {
                    if (CT.isNewNotice()) {
                        // The notice flag is boolean; it is turned into 1 so the target screen
                        // gets the same extra as for homework.
                        isNew = 1;
                        ccTagsChanged = true;
                        CT.setNewNotice(false);
                        ccAdapter.notifyDataSetChanged();
                    }
                }
                toNotificationView(CT.getId(), isNew);
            }
        }
    }

    private void toNotificationView(String classroomId, int isNew) {
        dismissMsgState();
        Intent intent = new Intent(this, TweetCommonView.class);
        intent.putExtra("key_view_type", ViewType.TWEET_NOTIFIFATION.toString());
        if (isNew > 0)
            intent.putExtra("key_is_have_new", isNew);
        intent.putExtra("key_classroom_id", classroomId);
        startActivity(intent);
    }

    private void toHomeworkView(String courseId, String title, int isNew) {
        dismissMsgState();
        Intent intent = new Intent(this, TweetCommonView.class);
        intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
        intent.putExtra("key_course_id", courseId);
        if (isNew > 0)
            intent.putExtra("key_is_have_new", isNew);
        intent.putExtra("key_course_title", title);
        startActivity(intent);
    }

    // Clears the unread badge once no entry has anything new left
    private void dismissMsgState() {
        // Homework counts add each getIsNew value; notices count one per flagged entry. Only a
        // total of 0 clears badge 4.
        int noticeCount = 0;
        for (CCTagDTO ccTag : ccAdapter.getTags()) {
            if (viewType == ViewType.TWEET_HOMEWORK)
                noticeCount += ccTag.getIsNew();
            if (viewType == ViewType.TWEET_NOTIFIFATION) {
                if (ccTag.isNewNotice())
                    noticeCount++;
            }
        }

        if (noticeCount == 0)
            appContext.dismissMsgState(4);
    }

    class CCDataAdapter extends BaseAdapter {

        private List<CCTagDTO> ccTags = new ArrayList<>();


        @Override
        public int getCount() {
            return ccTags.size();
        }

        public void update(List<CCTagDTO> ccTags) {
            // Keeps the caller's list itself, so changes made through getTags() show up in the
            // adapter and vice versa.
            this.ccTags = ccTags;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return ccTags.get(i);
        }

        public List<CCTagDTO> getTags() {
            return ccTags;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            ApplicationHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_classcourse_app, null);
                holder = new ApplicationHolder();
                holder.tvCCCName = (TextView) view.findViewById(R.id.item_application_ccc_name);
                holder.ivCCCIsNew = (ImageView) view.findViewById(R.id.item_application_ccc_new);
                view.setTag(holder);
            } else {
                holder = (ApplicationHolder) view.getTag();
            }

            if (viewType == ViewType.TWEET_HOMEWORK) {
                holder.tvCCCName.setText(ccTags.get(i).getName());
                if (ccTags.get(i).getIsNew() > 0)
                    holder.ivCCCIsNew.setVisibility(View.VISIBLE);
                else
                    holder.ivCCCIsNew.setVisibility(View.GONE);
            } else {
                if (isAdmin)
                    holder.tvCCCName.setText(ccTags.get(i).getName());
                else
                    holder.tvCCCName.setText(ccTags.get(i).getLevel() + ccTags.get(i).getName());
                if (ccTags.get(i).isNewNotice())
                    holder.ivCCCIsNew.setVisibility(View.VISIBLE);
                else
                    holder.ivCCCIsNew.setVisibility(View.GONE);

            }
            return view;
        }
    }

    static class ApplicationHolder {
        public TextView tvCCCName;
        public ImageView ivCCCIsNew;
    }

    private static class CCHandler extends Handler {

        WeakReference<ClassCourseChooseActivity> reference;

        public CCHandler(ClassCourseChooseActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassCourseChooseActivity activity = reference.get();
            switch (msg.what) {
                //班级加载显示
                case VIEW_STATE_CLASSROOMS_LOAD_SUCCESS:
                    // The unchecked cast depends on the loader tasks always posting a List of
                    // CCTagDTO with these codes.
                    List<CCTagDTO> rooms = (List<CCTagDTO>) msg.obj;
                    activity.flushAdapter(rooms);
                    break;
                //科目加载显示
                case VIEW_STATE_COURSES_LOAD_SUCCESS:
                    List<CCTagDTO> courses = (List<CCTagDTO>) msg.obj;
                    activity.flushAdapter(courses);
                    break;
                // 未得到数据
                case VIEW_STATE_DATA_NOT_FOUND:
                    String Msg = (String) msg.obj;
                    activity.onNotFoundData(Msg);
                    break;
                // 数据加载失败
                case VIEW_STATE_ERROR:
                    String errorMsg = (String) msg.obj;
                    activity.showErrorMessage(errorMsg);
                    break;
            }
            // Unhandled codes fall through to the base Handler, which does nothing with them.
            super.handleMessage(msg);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onResume.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
