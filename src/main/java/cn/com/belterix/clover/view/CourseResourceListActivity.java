/*
 * Lists a course's resources page by page and lets the user open, download or view each one
 * online, while showing progress for the course's queued downloads. The refresh and load-more
 * listeners set pageNum and call getListData, whose background task hands its result to
 * GetDataTaskListener; that listener rebuilds or extends the shared items list and pushes it to
 * the adapter. Download status changes arrive through the remote observer and are forwarded to
 * MHandler, which redraws the progress bar and the file label. A broadcast carrying a file id
 * resets matching items to status 0 and redraws the list.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.CourseResourceListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.course.CourseResourceDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CourseResourceListActivity extends FoxIocActivity {

    /**
     * Action this screen's receiver listens for; the intent must carry a file id under the ID
     * extra key.
     */
    public static final String CLASS_FILE_BROADCAST_ACTION = "class_file_broadcast_action";

    public static final String ID = "file_id";
    /**
     * Request types passed to GetDataTaskListener: a refresh clears items and may show the empty
     * view, while a load more appends and rolls pageNum back on failure.
     */
    private static final int LOAD_MORE = 272;
    private static final int LOAD_REFREASH = 273;
    /**
     * Message code sent by the remote observer and handled in MHandler.
     */
    public static final int VIEW_STATE_NOTIFY_PROGRESSBAR = 5;

    private Context ctx;
    /**
     * Page size: a returned page shorter than this turns off pull-to-load, so 7 results with limit
     * 10 means there is no further page.
     */
    private int limit = 10;
    /**
     * One-based page index read by the background task when it runs.
     */
    private int pageNum = 1;
    private CourseResourceListAdapter adapter;
    private BaseTask<Void, CourseMaterialResult> getDataTask;
    /**
     * All loaded pages, in order; written by the task listener and the broadcast receiver and
     * handed to the adapter after each change.
     */
    private List<ClassFileDTO> items = new ArrayList<ClassFileDTO>();
    private ImageView header_back;
    private TextView header_title;
    private AppContext appContext;
    @Inject
    private HttpUtils httpUtils;
    @ViewInject(id = R.id.layout_loadlist)
    private View layoutLoadlist;
    @ViewInject(id = R.id.listView)
    private IXListView listview;
    @ViewInject(id = R.id.progressbar)
    private ProgressBar progressBar;
    @ViewInject(id = R.id.tv_percent)
    private TextView percentTextView;
    @ViewInject(id = R.id.name)
    private TextView nameTextView;

    private LoadMoreListener loadMoreLister;
    private RefreshListener refreshListener;
    private CourseApi api;
    private ContactItem host;
    private CourseDTO item;
    /**
     * Course id used for the list query, for the download modelId and for the queue lookup in
     * MHandler.
     */
    private int resModeId;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_resource_list_layout);
        this.ctx = this;
        appContext = AppContext.getInstance();
        host = appContext.getHost();
        api = new CourseApiImpl();
        emptyView = findViewById(R.id.view_load_fail);
        // Tapping the failure view hides it and starts a new refresh.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateEmptyStatus(false);
                listview.startRefresh();
            }
        });
        initHeaderView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            item = (CourseDTO) bundle.get("item");
            resModeId = (int) item.getCourseId();
        } else {
            // Without extras item stays null, and getListData uses this fallback course id.
            resModeId = 4;
        }

        // The observer and the receiver registered here are both released in onDestroy.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        mRegistBoradCast();
        layoutLoadlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the downloads screen for this course.
                UIhelper.gotoClassFilesDown(ctx, resModeId);
            }
        });
        adapter = new CourseResourceListAdapter(ctx);
        listview.setAdapter(adapter);
        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        adapter.setButtonImtemClickListener(new CourseResourceListAdapter.ButtonImtemClickListener() {

            @Override
            public void onclick(View v, ClassFileDTO classFileDTO) {
                // Paid items only show the pay dialog, whatever their status. Otherwise status 0
                // opens or downloads the file, 1 opens the saved copy, 2 shows a waiting toast,
                // and any other value does nothing.
                if (classFileDTO.isNeedPay()) {
                    UIhelper.showNeedPayDialog(CourseResourceListActivity.this);
                } else {
                    switch (classFileDTO.getNotityStatus()) {
                        case 0:
                            if (StringUtils.isBlank(classFileDTO.getFilePath())) {
                                // With no file path the resource is viewed online through an SSO
                                // link; id 42 gives the forward path course/42/online/view.
                                String forwardUrl = "course/" + classFileDTO.getId() + "/online/view";
                                String url = Constants.buildSSO(httpUtils.getHost(), forwardUrl);
                                String title = "";
                                UIhelper.goToWebView(CourseResourceListActivity.this.ctx, url, title);
                            } else {
                                ((Button) v).setText(R.string.classfile_downloading);
                                // Status moves to 2 at once, so a second tap shows the waiting
                                // toast instead of queuing the file again.
                                classFileDTO.setNotityStatus(2);
                                classFileDTO.setUrl(Constants.buildFileUrl(httpUtils.getHost(), classFileDTO.getId()));
                                classFileDTO.setSavePath(Constants.buildFilePath());
                                // Saved under its id and suffix, so id 42 with suffix pdf becomes
                                // 42.pdf.
                                classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
                                classFileDTO.setAction("download");
                                // Tagging the job with the course id lets MHandler find it with
                                // getQueuedRemotes(resModeId).
                                classFileDTO.setModelId(resModeId);
                                appContext.getRemoteManager().remoteLoad(classFileDTO);
                            }
                            break;
                        case 1:
                            FileUtils.openLocalFile(classFileDTO.getSavePath(), ctx);
                            break;
                        case 2:
                            FoxToast.showToast(ctx, R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
                            break;
                    }
                }
            }
        });
        // First load of page one.
        listview.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        unregisterReceiver(broadcastReceiver);
    }

    private void initHeaderView() {
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.my_res));
    }

    /**
     * Builds and runs a fresh task on each call. Students with a non-blank class id also send that
     * id as a filter, and any exception is published as an AlbumConnectException, leaving the
     * result null.
     */
    private void getListData(final int type) {
        getDataTask = new BaseTask<Void, CourseMaterialResult>() {

            @Override
            protected CourseMaterialResult doInBackground(Void... params) {
                CourseMaterialResult result = null;
                try {
                    Long classId = null;
                    if (host.isStudent() && StringUtils.isNotBlank(host.getClassId())) {
                        classId = Long.parseLong(host.getClassId());
                    }
                    // Prefers the course id from the passed item and falls back to resModeId.
                    result = api.getCourseMaterialList(item != null ? item.getCourseId() : resModeId, "course_resource", classId, pageNum, limit);
                } catch (Exception e) {
                    publishProgress(new AlbumConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDataTask.setTaskListener(new GetDataTaskListener(type));
        getDataTask.execute();
    }

    class LoadMoreListener implements IXListViewLoadMore {
        public void onLoadMore() {
            // The page is advanced before the request and is rolled back if the request fails,
            // so a retry asks for the same page again.
            pageNum += 1;
            getListData(LOAD_MORE);
        }
    }

    class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh always restarts from page one.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    /**
     * Applies one page result to the list; type says whether it answers a refresh or a load more.
     */
    class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult> {

        int type = LOAD_REFREASH;

        public GetDataTaskListener(int type) {
            this.type = type;
        }

        @Override
        public void onSucess(CourseMaterialResult result) {
        	// Both indicators are stopped whichever request this answers.
        	listview.stopRefresh();
            listview.stopLoadMore();
            if (result.isSuccess()) {
            	List<CourseResourceDTO> mList = result.getResourceList();
            	// Only an empty first page shows the empty view. An empty load-more page leaves
            	// the rows already listed on screen.
            	if((mList.size() == 0) && (type == LOAD_REFREASH))
            		updateEmptyStatus(true);
            	
                // With limit 10, a full page of 10 keeps load more on, so the next request may
                // return zero rows and only then turn it off.
                if (result.getResourceList().size() < limit) {
                    listview.disablePullLoad();
                } else {
                    listview.setPullLoadEnable(loadMoreLister);
                }
                
                // Clearing only on refresh makes a load more append after the earlier pages.
                if (type == LOAD_REFREASH)
                    items.clear();
                List<ClassFileDTO> tempClassFiles = new ArrayList<ClassFileDTO>();
                for (CourseResourceDTO resource : mList) {
                    tempClassFiles.add(resource.toClassFile());
                }
                items.addAll(tempClassFiles);
                adapter.setList(items);
            } else {
                // A server-side failure shows its message, and the empty view appears only if
                // nothing is listed yet.
                FoxToast.showException(ctx, result.getMessage(), Toast.LENGTH_SHORT);
                if(items.size() == 0)
                	updateEmptyStatus(true);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            // A refresh just stops its indicator. A failed load more undoes the page increment and
            // marks the footer failed, so a retry asks for the same page.
            FoxToast.showException(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
            if (type == LOAD_REFREASH)
                listview.stopRefresh();
            else {
                pageNum -= 1;
                listview.setLoadFailed();
            }
        }
    }

    /**
     * Forwards each status change to mHandler, so the views are updated in handleMessage on the
     * handler's looper and not in the callback itself.
     */
    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            Message msg = mHandler.obtainMessage();
            msg.obj = manager;
            msg.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Shows either the list or the failure view, never both.
     */
    private void updateEmptyStatus(boolean isEmpty){
    	if(isEmpty){
    		listview.setVisibility(View.GONE);
    		emptyView.setVisibility(View.VISIBLE);
    	}else{
    		listview.setVisibility(View.VISIBLE);
    		emptyView.setVisibility(View.GONE);
    	}
    }

    /**
     * Created together with the activity, so it uses the main thread's looper.
     */
    Handler mHandler = new MHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MHandler extends Handler {

        WeakReference<CourseResourceListActivity> ref;

        public MHandler(CourseResourceListActivity activity) {
            ref = new WeakReference<CourseResourceListActivity>(activity);
        }

        public void handleMessage(Message msg) {
            CourseResourceListActivity activity = ref.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case VIEW_STATE_NOTIFY_PROGRESSBAR: {
                    RemoteManager manager = (RemoteManager) msg.obj;
                    // With nothing queued for this course, the progress views are hidden and the
                    // label goes back to its default text.
                    if (CollectionUtils.isEmpty(manager.getQueuedRemotes(activity.resModeId))) {
                        activity.progressBar.setVisibility(View.GONE);
                        activity.percentTextView.setVisibility(View.GONE);
                        activity.nameTextView.setText(activity.getResources().getString(R.string.classfile_tv_loadlist));
                    } else {
                        // Only the first queued job for the course is shown.
                        RemoteJob job = manager.getQueuedRemotes(activity.resModeId).get(0);
                        if (activity.progressBar.getVisibility() == View.GONE) {
                        	activity.progressBar.setVisibility(View.GONE);
                            activity.percentTextView.setVisibility(View.GONE);
                        }
                        activity.progressBar.setVisibility(View.VISIBLE);
                        activity.percentTextView.setVisibility(View.VISIBLE);
                        activity.progressBar.setMax(100);
                        activity.progressBar.setProgress(job.getProgress());

                        // The label joins the name and suffix, so Lesson1 and mp4 give
                        // Lesson1.mp4, and progress 45 shows as 45%.
                        activity.nameTextView.setText(new StringBuilder().append(job.getClassFile().getResName()).append(".")
                                .append(job.getClassFile().getSuffix()).toString());
                        activity.percentTextView.setText(new StringBuilder().append(job.getProgress()).append("%").toString());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Intents without a non-empty id are ignored. Every item with that id, duplicates included,
     * goes back to status 0 before the adapter is refreshed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra(ID);
            if (StringUtils.isEmpty(id)) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                if (id.equals(items.get(i).getId())) {
                    items.get(i).setNotityStatus(0);
                }
            }
            adapter.setList(items);
        }
    };

    /**
     * Registers only CLASS_FILE_BROADCAST_ACTION. It must run before onDestroy's
     * unregisterReceiver, which expects this receiver to be registered.
     */
    private void mRegistBoradCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLASS_FILE_BROADCAST_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }
}
