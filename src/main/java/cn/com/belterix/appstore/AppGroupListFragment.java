/*
 * Shows the user's apps as a grouped four-column grid and opens whichever app is tapped. On resume
 * it fills the shared group list from the per-account cache at once, then fetches the list from
 * the server in the background and merges it in. A tap is routed by the app's terminal type and id
 * to a native screen or fragment, a web view, or another installed package. When that package is
 * missing, it offers to download the package. Download progress from the remote manager's observer
 * is posted to a weakly held handler, which updates the grid and starts installation when a
 * download reaches 100.
 */
package cn.com.belterix.appstore;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.activity.ActivityIndexActivity;
import cn.com.belterix.announ.AnnouncementMainActivity;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.calendar.MonthFragment;
import cn.com.belterix.calendar.WeekFragment;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.ChannelActivity;
import cn.com.belterix.clover.view.FleafWebView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.view.RssListView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.course.CourseListFragment;
import cn.com.belterix.course.ParentCourseActivity;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.homework.ui.HomeWorkListFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.mail.view.MailMainActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.weike.WeikeIndexActivity;
import cn.com.belterix.widget.groupview.BaseViewHolder;
import cn.com.belterix.widget.groupview.GroupEntity;
import cn.com.belterix.widget.groupview.GroupedRecyclerViewAdapter;
import cn.com.belterix.xiaona.BookListFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * app管理页面
 */
public class AppGroupListFragment extends BaseFragment {


    // 响应推送应用安装
    public final static int MSG_INSTALL_APK = 7;
    // 响应推送应用安装包下载出错
    public final static int MSG_NOTIFY_NET_ERROR = 8;
    // 响应推送状态
    public final static int MSG_NOTIFY_PROGRESSBAR = 5;


    /**
     * Reads and writes the serialized app list stored under APP_CACHE_NAME.
     */
    private CacheUtils cacheUtils;
    private AppContext appContext;

    /**
     * The hosting activity, cast once in onCreate; some fragment pushes and web views use it
     * instead of getActivity().
     */
    private BaseActivity mainActivity;

    /**
     * Kept in a field, not a local, so the handler can hide the cancel prompt when that download
     * finishes.
     */
    private FoxConfirmDialog cancleDilaog;

    /**
     * The one server fetch that may be in flight; loadApps cancels a running one before it starts
     * another.
     */
    private BaseTask<Void, H5AppResult> mAppTask;
    /**
     * Group ids used by update() to find or create the system-app group and the user-app group.
     */
    private static final String ID_SYS_APP = "1";
    private static final String ID_MY_APP = "2";
    /**
     * Values of ClassApp.getAppTerminalType() that pick the web branch or the native branch in the
     * click listener; any other value falls through to the fixed-id branch.
     */
    private static final String APP_TERMINAL_TYPE_H5 = "h5";
    private static final String APP_TERMINAL_TYPE_NATIVE = "android";
    /**
     * The same list instance is handed to the adapter in onCreateView, so every change here must
     * be followed by notifyDataSetChanged. It holds at most the system group, the user group and a
     * trailing entry with id "-1".
     */
    List<GroupEntity<ClassApp>> groupEntities = new ArrayList<>(3);
    private ContactItem contact;
    private SettingManager setting;
    /**
     * Filled in onCreate with the current host's id appended, so each account reads and writes its
     * own cache entry.
     */
    private String APP_CACHE_NAME = "";
    private RecyclerView mGrid;
    private GroupedListAdapter mGridAdapter;

    private XmppMsgController msgController;

    /**
     * Reused across loads and cleared before each refill; its contents become the children of the
     * system group.
     */
    private ArrayList<ClassApp> sysAppList = new ArrayList<>();

    /**
     * Replaces the children of the group whose id matches, or removes that group when the new list
     * is null or empty, and returns after the first match. It returns at once after the removal,
     * so the for-each loop never continues over the changed list. When no group matches and the
     * list has items, it builds a new group. A system group goes to the front, and a user group is
     * appended.
     */
    private void update(List<ClassApp> list, String id) {
        for (GroupEntity<ClassApp> group : groupEntities) {
            if (!id.equals(group.getId())) {
                continue;
            }
            if (CollectionUtils.isEmpty(list)) {
                groupEntities.remove(group);
            } else {
                group.setChildren(pretreatmentList(list));
            }
            return;
        }
        if (!CollectionUtils.isEmpty(list)) {
            switch (id) {
                case ID_SYS_APP:
                    // The group title is the only header text; the empty second argument is passed
                    // as it stands.
                    final GroupEntity<ClassApp> sysAppGroup = new GroupEntity<>(getString(R.string.system_app), "", pretreatmentList(list));
                    sysAppGroup.setId(ID_SYS_APP);
                    if (groupEntities.size() == 3) {
                        groupEntities.set(0, sysAppGroup);
                    } else {
                        groupEntities.add(0, sysAppGroup);
                    }
                    break;
                case ID_MY_APP:
                    final GroupEntity<ClassApp> myAppGroup = new GroupEntity<>(getString(R.string.my_app), "", pretreatmentList(list));
                    myAppGroup.setId(ID_MY_APP);
                    groupEntities.add(myAppGroup);
                    break;
            }
        }
    }


    /**
     * Reads the shared app context once and registers the progress observer. onDestroy must
     * deregister it, or the manager keeps calling into a dead fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (BaseActivity) getActivity();
        appContext = AppContext.getInstance();
        APP_CACHE_NAME = "app_cache" + AppContext.getInstance().getHost().getId();
        contact = appContext.getHost();
        setting = appContext.getSettingManager();
        cacheUtils = appContext.getCacheUtils();
        appContext.getRemoteManager().registerRemoteObserver(observer);
        msgController = XmppMsgController.Factory.create(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the observer would keep posting to
        // mHandler after the fragment is gone.
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
    }

    /**
     * Runs on the thread whose looper it was built on, the main thread for a fragment field, and
     * holds the fragment only weakly. Delayed messages therefore do not keep a destroyed fragment
     * alive, and they are dropped once it is collected.
     */
    private static class MHandler extends Handler {

        WeakReference<AppGroupListFragment> ref;

        public MHandler(AppGroupListFragment fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AppGroupListFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_NOTIFY_PROGRESSBAR:
                    // Each entry is a snapshot built by the observer, carrying only an id and a
                    // progress value, never a live job.
                    ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>) msg.obj;
                    // Matches every snapshot against every non-blank-id child in every group, so
                    // an app listed in two groups gets both of its cells updated.
                    for (ClassApp job : queuedCopy) {
                        for (int i = 0; i < fragment.groupEntities.size(); i++) {
                            GroupEntity<ClassApp> child = fragment.groupEntities.get(i);
                            if (child.getChildren() == null) {
                                continue;
                            }
                            for (ClassApp item : child.getChildren()) {
                                if (!TextUtils.isEmpty(item.getId())) {
                                    if (item.getId().equals(job.getId())) {
                                        int progress = job.getProgress();
                                        // Status 2 marks a finished download, 1 one in progress,
                                        // and 0 (set on error or cancel) no download. For example,
                                        // progress 40 sets status 1, and progress 100 sets status
                                        // 2 and schedules installation.
                                        if (progress == 100) {
                                            if (fragment.cancleDilaog != null && fragment.cancleDilaog.isShowing()) {
                                                fragment.cancleDilaog.hide();
                                            }
                                            Message ss = obtainMessage();
                                            // Rebuilds the same path that showDownloadAPKDialog
                                            // asked the remote manager to save into, which is the
                                            // build path plus the id plus ".apk".
                                            String apkPath = Constants.buildFilePath() + job.getId() + ".apk";
                                            ss.obj = apkPath;
                                            ss.what = MSG_INSTALL_APK;
                                            // The install intent is sent half a second later as
                                            // its own message, after this pass over the grid has
                                            // finished.
                                            sendMessageDelayed(ss, 500);
                                            item.setStatus(2);
                                        } else {
                                            item.setStatus(1);
                                        }
                                        item.setProgress(progress);
                                    }
                                }
                            }
                        }
                    }
                    fragment.mGridAdapter.notifyDataSetChanged();
                    break;
                case MSG_NOTIFY_NET_ERROR:
                    // A network error resets every child in every group, not just the failed ones,
                    // because the observer has already deleted all queued jobs of this kind.
                    for (int i = 0; i < fragment.groupEntities.size(); i++) {
                        GroupEntity<ClassApp> child = fragment.groupEntities.get(i);
                        if (child.getChildren() != null) {
                            for (ClassApp item : child.getChildren()) {
                                item.setStatus(0);
                                item.setProgress(0);
                            }
                        }
                    }
                    fragment.mGridAdapter.notifyDataSetChanged();
                    FoxToast.showWarning(fragment.getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
                    break;
                case MSG_INSTALL_APK:
                    String apkPath = (String) msg.obj;
                    // Hands the downloaded package file to the local file opener with the
                    // fragment's activity as context.
                    FileUtils.openLocalFile(apkPath, null, fragment.getActivity());
                    break;
            }
        }
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new MHandler(this);

    /**
     * Called by the remote manager on every status change. It reads only queue 7, the model id
     * used when downloads are started here, and passes the outcome to mHandler so the grid is only
     * touched on the handler's thread.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            ArrayList<RemoteJob> queued = manager.getQueuedRemotes(7);
            // An empty queue sends nothing, so changes in other queues do not redraw this grid.
            if (queued.size() == 0) {
                return;
            }
            Message message = mHandler.obtainMessage();

            if (OperatingStatus.ERRED == type) {
                // The deletions loop over a separate copy, so the list returned by the manager is
                // not being walked while its jobs are removed.
                List<RemoteJob> queuedCopy = new ArrayList<>();
                for (RemoteJob job : queued) {
                    queuedCopy.add(job);
                }
                for (RemoteJob job : queuedCopy) {
                    manager.deleteRemote(job);
                }
                message.what = MSG_NOTIFY_NET_ERROR;

            } else {
                // Copies id and progress into new ClassApp objects, so the handler reads fixed
                // values, not jobs the manager may still change.
                ArrayList<ClassApp> queuedCopy = new ArrayList<>();
                for (RemoteJob job : queued) {
                    ClassApp tmp = new ClassApp();
                    tmp.setProgress(job.getProgress());
                    tmp.setId(job.getClassFile().getId());
                    queuedCopy.add(tmp);
                }
                message.obj = queuedCopy;
                message.what = MSG_NOTIFY_PROGRESSBAR;
            }

            mHandler.sendMessage(message);
        }

    };

    /**
     * Time of the last automatic reload in milliseconds; resetRefreshStatus sets it to 0 to force
     * a reload on the next resume.
     */
    long lastRefreshTime;
    private static final int MIN_INTERVAL = 2 * 60 * 1000;//每间隔2分钟自动刷新

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the app view is the current view and at least MIN_INTERVAL has
        // passed. For example, with lastRefreshTime at 0, the difference is the whole current
        // time, which is far above 120000, so the reload runs.
        if (appContext.currViewType == ViewType.APP && (System.currentTimeMillis() - lastRefreshTime) >= MIN_INTERVAL) {
            lastRefreshTime = System.currentTimeMillis();
            // The cached list is shown at once and then replaced when the network result arrives.
            loadCacheApps();
            loadApps(false);
        }
    }

    /**
     * Appends list.size() % 4 blank ClassApp entries to the given list in place and returns that
     * same list. A null list comes back as null.
     */
    private List<ClassApp> pretreatmentList(List<ClassApp> list) {
        if (list == null) {
            list = null;
        } else {
            int mod = list.size() % 4;
            for (int i = 0; i < mod; i++) {
                list.add(new ClassApp());
            }
        }
        return list;
    }

    /**
     * Rebuilds every group from scratch. It runs only from onResume, after onCreateView has
     * created mGridAdapter.
     */
    private void loadCacheApps() {
        groupEntities.clear();
        sysAppList.clear();
        List<ClassApp> myAppList = new ArrayList<>();
        // A missing or empty cache entry skips the system group entirely; the user group can still
        // come from local data.
        ArrayList<ClassApp> cacheApps = (ArrayList<ClassApp>) cacheUtils.readObject(APP_CACHE_NAME);
        if (!CollectionUtils.isEmpty(cacheApps)) {
            for (ClassApp app : cacheApps) {
                if (app.isSysApp()) {
                    sysAppList.add(app);
                } else {
                    myAppList.add(app);
                }
            }
            update(sysAppList, ID_SYS_APP);
        }
        // Local entries from AppLoader always lead the user group, ahead of cached server apps.
        myAppList.addAll(0, AppLoader.getInstance().localData);
        update(myAppList, ID_MY_APP);
        // An empty group with id "-1" is always added last, after both app groups.
        final GroupEntity<ClassApp> appStoreGroup = new GroupEntity<ClassApp>();
        appStoreGroup.setId("-1");
        groupEntities.add(appStoreGroup);
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the app list off the main thread. showLoading attaches a loading feedback listener
     * to the grid, which is wanted for user-triggered reloads but not for silent ones in onResume.
     */
    private void loadApps(boolean showLoading) {
        if (mAppTask != null && mAppTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAppTask.cancel(true);
        }
        mAppTask = new BaseTask<Void, H5AppResult>() {
            @Override
            protected H5AppResult doInBackground(Void... params) {
                CourseApi service = new CourseApiImpl();
                H5AppResult result = null;
                try {
                    // Any exception from the request or from JSON parsing is swallowed, and the
                    // task returns null.
                    String json = service.getApps();
                    result = new Gson().fromJson(json, new TypeToken<H5AppResult>() {
                    }.getType());
                } catch (Exception e) {

                }
                return result;
            }
        };
        if (showLoading) {
            mAppTask.setFeedListener(new DefaultFeedListener(mGrid));
        }
        mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
            @Override
            public void onSuccess(H5AppResult data) {
                // Stores the token and the school and district hosts from the response. The
                // native-app branch of the click listener later reads those hosts.
                AccountConfig.INSTANCE.putAuthConfig(data.getToken(), data.getSchoolhost(), data.getDistricthost());
                ArrayList<ClassApp> result = data.getList();
                if (!CollectionUtils.isEmpty(result)) {
                    // A non-empty result replaces the stored cache, so the next loadCacheApps
                    // shows this list.
                    AppLoader.getInstance().saveCache(result);
                    List<ClassApp> myAppList = new ArrayList<>();
                    sysAppList.clear();
                    for (ClassApp app : result) {
                        if (app.isSysApp()) {
                            sysAppList.add(app);
                        } else {
                            myAppList.add(app);
                        }
                    }
                    myAppList.addAll(0, AppLoader.getInstance().localData);
                    // Updates the user group before the system group. Because update() inserts a
                    // new system group at the front, the system group still ends up first.
                    update(myAppList, ID_MY_APP);
                    update(sysAppList, ID_SYS_APP);
                } else {
                    // An empty server list clears the cache and drops the system group. The user
                    // group keeps its current contents.
                    AppLoader.getInstance().deleteCache();
                    if (sysAppList.size() > 0) {
                        sysAppList.clear();
                        update(sysAppList, ID_SYS_APP);
                    }
                }
                mGridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // Zeroing the refresh time makes the next onResume retry the fetch immediately,
                // without waiting out the interval.
                resetRefreshStatus();
            }
        });
        mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(final BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the header with its back control hidden and binds the shared group list to the
        // adapter.
        View view = inflater.inflate(R.layout.app_group_layout, null);

        HeaderView headerView = new HeaderView(view);
        headerView.onCreate(null);
        headerView.setTitle(R.string.widget_apps);
        headerView.getRivBack().setVisibility(View.GONE);

        mGrid = (RecyclerView) view.findViewById(R.id.view_application_apps_list);
        mGridAdapter = new GroupedListAdapter(getActivity(), groupEntities);
        mGridAdapter.setOnChildClickListener(itemClickListener);
        mGridAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                // Opening the store needs a connection, and the refresh time is reset so returning
                // from the store reloads the list.
                if (!appContext.isNetworkConnected()) {
                    UIhelper.showConnectError(getActivity());
                    return;
                }
                resetRefreshStatus();
                Intent intent = new Intent();
                intent.setClass(getActivity(), AppStoreActivity.class);
                startActivity(intent);
            }
        });
        // Four columns per row.
        GroupLayoutManager layoutManager = new GroupLayoutManager(getActivity(), 4, mGridAdapter);
        mGrid.setLayoutManager(layoutManager);
        mGrid.setAdapter(mGridAdapter);
        return view;
    }


    /**
     * Returns false and starts a visible reload when the token in Constants is empty. That tap is
     * then dropped, and the user must tap again once loading finishes.
     */
    private boolean checkAuth() {
        if (TextUtils.isEmpty(Constants.leXueToken)) {
            loadApps(true);
            return false;
        }
        return true;
    }


    /**
     * Every tap first requires a connection, then records an analytics event, then routes by
     * terminal type and id.
     */
    GroupedRecyclerViewAdapter.OnChildClickListener itemClickListener = new GroupedRecyclerViewAdapter.OnChildClickListener() {
        @Override
        public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, final int childPosition) {
            if (!appContext.isNetworkConnected()) {
                UIhelper.showConnectError(getActivity());
                return;
            }
            // groupPosition and childPosition index straight into groupEntities.
            ClassApp item = groupEntities.get(groupPosition).getChildren().get(childPosition);

            if (item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())) {
                // Any failure while recording the click is caught and ignored, so tracking never
                // stops the app from opening.
                try {
                    Properties props = new Properties();
                    props.put("schoolName", appContext.getSettingManager().getString("key_school_name"));
                    props.put("app_name", item.getName());
                    // The same Properties object goes to both trackers; the first gets it copied
                    // into a HashMap.
                    FlowerCollector.onEvent(appContext, "event_app_click_mta", new HashMap<String, String>((Map) props));
                    StatService.trackCustomKVEvent(appContext, "event_app_click_mta", props);
                } catch (Exception e) {
                }
            }

            if (APP_TERMINAL_TYPE_NATIVE.equals(item.getAppTerminalType())) {
                // Every native app needs the token. The host is then picked from the item's type,
                // and some branches below override it with setHost.
                if (!checkAuth()) {
                    return;
                }
                if ("school".equals(item.getType())) {
                    Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                } else {
                    Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                }
                // 日历
                if ("cc8df4a31af140fdb0168ba682faa67e".equals(item.getId())
                        || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(item.getId())) {
                    // Of the two ids here, the first selects the school host through setHost(true)
                    // and the second the district host. The user setting then chooses the week or
                    // month calendar fragment.
                    if (!checkAuth()) {
                        return;
                    }

                    boolean isSchoolCircle = "cc8df4a31af140fdb0168ba682faa67e".equals(item.getId());

                    setHost(isSchoolCircle);

                    BaseFragment fragment;
                    if (setting.isWeekCalendar()) {
                        fragment = new WeekFragment();
                    } else {
                        fragment = new MonthFragment();
                    }
                    UIhelper.addFragmentToStack(getActivity(), fragment);
                } else if ("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(item.getId())
                        || "00dd286646df4307977e728fb61cbe4f".equals(item.getId())) {
                    // Here the second id selects the school host, and "isCloud" is passed as its
                    // inverse, so the school variant gets false and the other gets true.
                    if (!checkAuth()) {
                        return;
                    }
                    boolean boo = "00dd286646df4307977e728fb61cbe4f".equals(item.getId());

                    setHost(boo);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OnlinediskIndexActivity.class);
                    intent.putExtra("isCloud", !boo);
                    startActivity(intent);

                } else if ("cf2a632f5a9e48088bb6419159ba1f60".equals(item.getId())) {
                    if (!checkAuth()) {
                        return;
                    }
                    // This branch sets the elective-course host from AccountConfig, not the
                    // general host.
                    Constants.xkHost = AccountConfig.INSTANCE.schoolXkHost;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CourseElectiveGuideActivity.class);
                    startActivity(intent);
                } else if ("56bd366e279947a8aa2288f381a55b44".equals(item.getId())) {
                    // Opens the scanner with page type 1; it needs no token.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CaptureActivity.class);
                    intent.putExtra("key_page_type", 1);
                    startActivity(intent);

                } else if ("3a388f0ed6c7456188866e4eedfe6fa8".equals(item.getId())) {
                    if (!checkAuth()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AnnouncementMainActivity.class);
                    // "isCloud" is true for every item whose type is not "school".
                    intent.putExtra("isCloud", !"school".equals(item.getType()));
                    startActivity(intent);
                } else if ("79977098440f4bf4bff9d0978efb522c".equals(item.getId())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FleafWebView.class);
                    // Loads a page bundled in the app's assets, so it needs neither a token nor
                    // the network.
                    intent.putExtra("key_url", "file:///android_asset/repair/index.html");
                    startActivity(intent);
                } else if ("ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId())
                        || "9f24993a1401400f8302e857189b0b7d".equals(item.getId())) {
                    if (!checkAuth()) {
                        return;
                    }
                    // The first id of the pair uses the school host and the second the district
                    // host; "isDistrict" carries the same choice to the mail screen.
                    boolean isSchool = "ca88c0a6ba1040bdb16fa71241b72beb".equals(item.getId());
                    setHost(isSchool);
                    Intent intent = new Intent(getActivity(), MailMainActivity.class);
                    intent.putExtra("isDistrict", !isSchool);
                    startActivity(intent);
                }
            } else if (APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType())) {
                if (!TextUtils.isEmpty(item.getUrl())) {
                    openH5App(item);
                }
            } else {
                // Apps with any other terminal type are matched against fixed ids; an unmatched id
                // with a URL falls through to a web view at the end.
                if ("1009".equals(item.getId())) {// 课程表
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewTimeTableView.class);
                    startActivity(intent);
                } else if ("1002".equals(item.getId())) {// 一起读
                    BookListFragment fragment = new BookListFragment();
                    UIhelper.addFragmentToStack(getActivity(), fragment);

                } else if ("1022".equals(item.getId())) {// 成绩查看
                    ExamResultsFragment f = new ExamResultsFragment();
                    f.setTarget(AppGroupListFragment.this);
                    UIhelper.toAddFragmentToStack(mainActivity, f);
                } else if ("1021".equals(item.getId())) {// 成长记录
                    Intent intent = new Intent(getActivity(), GrowthRecordActivity.class);
                    startActivity(intent);
                } else if ("1023".equals(item.getId())) {

                    String url = "http://yun.changyan.com/ejx/ZaoWanTing.apk";
                    // The download URL is stored on the item, so showDownloadAPKDialog can queue
                    // it if the target package is not installed.
                    item.setUrl(url);
                    Intent i = new Intent();
                    ComponentName componetName = new ComponentName("com.iflytek.zaowanting", "com.iflytek.zaowanting.views.SplashActivity");
                    i.setComponent(componetName);
                    i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
                    i.putExtra("token", "YOUR_TOKEN");
                    Bundle b = new Bundle();
                    b.putString("uid", appContext.getHost().getUid());
                    i.putExtras(b);
                    // Launches the explicit component, or falls back to the download or cancel
                    // prompt.
                    tryToOpenThirdPartyAPP(item, i);
                } else if ("1024".equals(item.getId())) {// 笔顺演示
                    String url = "http://yun.changyan.com/ejx/ChineseStroke.apk";
                    item.setUrl(url);
                    Intent i = new Intent();
                    ComponentName componetName = new ComponentName("com.iflytek.ChineseStroke", "com.iflytek.ChineseStroke.MainActivity");
                    i.setComponent(componetName);
                    i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
                    i.putExtra("token", "YOUR_TOKEN");
                    Bundle b = new Bundle();
                    b.putString("uid", appContext.getHost().getUid());
                    ArrayList<String> classIds = new ArrayList<>();
                    String classId = appContext.getHost().getClassId();
                    if (!TextUtils.isEmpty(classId)) {
                        classIds.add(classId);
                    }
                    // The class-id list is always put in the extras, even when it is empty because
                    // the host has no class id.
                    b.putStringArrayList("classIds", classIds);
                    i.putExtras(b);
                    tryToOpenThirdPartyAPP(item, i);
                } else if ("1025".equals(item.getId())) {// 作文帮手
                    String url = "http://d.changyan.com/jxt/composition.apk";
                    item.setUrl(url);
                    Intent i = new Intent();
                    ComponentName componetName = new ComponentName("com.iflytek.composition", "com.iflytek.composition.views.HomepageView");
                    i.setComponent(componetName);
                    i.putExtra("baseurl", "http://rest.changyan.com/api?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json&fromApp=1&ct=1&cver=55");
                    i.putExtra("token", "YOUR_TOKEN");
                    Bundle b = new Bundle();
                    b.putString("uid", appContext.getHost().getUid());
                    i.putExtras(b);
                    tryToOpenThirdPartyAPP(item, i);
                } else if ("1030".equals(item.getId())) {// 树兔读书
                    PackageInfo packageInfo = null;
                    try {
                        // getPackageInfo throws when the package is absent, and the catch turns
                        // that into null. Null selects the web download page instead of the
                        // custom-scheme launch.
                        packageInfo = getActivity().getPackageManager().getPackageInfo("com.JoyReading.shutuschool", 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        packageInfo = null;
                    }

                    if (packageInfo != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("wxReader://");
                        intent.setData(uri);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.JoyReading.shutuschool");
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } else if ("10012".equals(item.getId())) {// 校园一微
                    Intent intent = new Intent(getActivity(), WeikeIndexActivity.class);
                    intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
                    startActivity(intent);
                    // Clears the new-item state for this message type after opening the screen.
                    msgController.resert(SysType.NEW_MICRO);
                } else if ("1026".equals(item.getId())) {// 校园活动
                    Intent intent = new Intent(getActivity(), ActivityIndexActivity.class);
                    startActivity(intent);
                } else if ("1004".equals(item.getId())) {// 校园公告
                    Intent intent = new Intent(getActivity(), RssListView.class);
                    startActivity(intent);
                } else if ("1007".equals(item.getId())) {// 教师风采
                    Intent intent = new Intent(getActivity(), ChannelActivity.class);
                    intent.putExtra("channel_type", "teacher");
                    startActivity(intent);
                } else if ("1008".equals(item.getId())) {// 家长学校
                    Intent intent = new Intent(getActivity(), ChannelActivity.class);
                    intent.putExtra("channel_type", "parent");
                    startActivity(intent);
                } else if ("1015".equals(item.getId())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("mlopen://"));
                    // A missing handler for the scheme is caught and shown as a toast, not a
                    // crash.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FoxToast.showToast(appContext, R.string.please_install_chaoxing, Toast.LENGTH_SHORT);
                    }
                } else if ("-1".equals(item.getId())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AppStoreActivity.class);
                    startActivity(intent);
                } else if ("1027".equals(item.getId())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ParentCourseActivity.class);
                    startActivity(intent);
                } else if ("1000".equals(item.getId())) {
                    BaseFragment fragment = new HomeWorkListFragment();
                    UIhelper.addFragmentToStack(getActivity(), fragment);
                } else if ("10013".equals(item.getId())) {// 网络教学
                    CourseListFragment f = new CourseListFragment();
                    UIhelper.addFragmentToStack(getActivity(), f);
                } else if (!TextUtils.isEmpty(item.getUrl())) {
                    UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false);
                }
            }
        }
    };


    /**
     * Makes the next onResume reload regardless of when the last reload ran.
     */
    private void resetRefreshStatus() {
        lastRefreshTime = 0;
    }


    /**
     * Tries to start the given intent. If no activity handles it, status 1 (a download already
     * running) offers to cancel that download, and any other status offers to start one.
     */
    private void tryToOpenThirdPartyAPP(ClassApp item, Intent i) {
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            if (item.getStatus() == 1) {
                showCancleDownloadAPKDialog(item);
            } else {
                showDownloadAPKDialog(item);
            }
        }
    }


    /**
     * On confirm, it queues a download under model id 7 and names the file after the app id. The
     * observer filters on that model id, and the handler rebuilds that path to install the file.
     * Status is set to 1 at once, so a second tap shows the cancel prompt.
     */
    private void showDownloadAPKDialog(final ClassApp item) {
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.app_not_install_tip);
        foxDialog.setCanceledOnTouchOutside(true);
        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                item.setStatus(1);
                ClassFileDTO classFileDTO = new ClassFileDTO();
                classFileDTO.setId(item.getId());
                classFileDTO.setSuffix("apk");
                classFileDTO.setNotityStatus(2);
                classFileDTO.setUrl(item.getUrl());
                classFileDTO.setSavePath(Constants.buildFilePath());
                // For example, id "1023" with suffix "apk" gives the save name "1023.apk",
                // matching the path built in the handler.
                classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
                classFileDTO.setAction("download");
                classFileDTO.setModelId(7);
                appContext.getRemoteManager().remoteLoad(classFileDTO);
            }
        };
        foxDialog.setOnPositiveButtonClickListener(posListener);
        // Passing null for the negative button leaves cancelling to the dialog's own handling.
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    /**
     * On confirm, it removes the first queued job of model 7 whose file id matches the item, if
     * there is one, and resets the item to status 0. Status is reset even when no job is found.
     */
    private void showCancleDownloadAPKDialog(final ClassApp item) {
        cancleDilaog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.app_download_cancle);
        cancleDilaog.setCanceledOnTouchOutside(true);
        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(7);
                RemoteJob needToCancleJob = null;
                for (RemoteJob job : queued) {
                    if (item.getId().equals(job.getClassFile().getId())) {
                        needToCancleJob = job;
                        break;
                    }
                }
                if (needToCancleJob != null) {
                    appContext.getRemoteManager().deleteRemote(needToCancleJob);
                }
                item.setStatus(0);
                mGridAdapter.notifyDataSetChanged();
            }
        };
        cancleDilaog.setOnPositiveButtonClickListener(posListener);
        cancleDilaog.setOnNegativeButtonClickListener(null);
        cancleDilaog.show();
    }


    /**
     * true selects the school host and false the district host; the choice is written to the
     * shared Constants field that later screens read.
     */
    public void setHost(boolean type) {
        if (type) {
            Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
        } else {
            Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
        }
    }

    /**
     * Opens the item's URL in a web view titled with the app name, and does nothing when the URL
     * is empty.
     */
    private void openH5App(ClassApp item) {
        if (!TextUtils.isEmpty(item.getUrl())) {
            UIhelper.goToWebView(getActivity(), item.getUrl(), item.getName(), false);
        }
    }

}
