/*
 * Lets the user pick cloud-disk files from three tabs and returns the picks to the caller as a
 * serialized list: all files with folder navigation, received, and shared. onCreate builds the
 * root breadcrumb, the adapter and the refresh and load-more listeners, then starts a refresh.
 * Every refresh or load-more goes through getListData, which runs a single background task whose
 * listener merges the page into the current tab's cached list. pageType, pageNum and parentId are
 * shared between click handlers and that task, so they must be set before a refresh starts.
 * Selections are kept per tab and reapplied to reloaded items by ID.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApi;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter.ClickListener2;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 即时通讯和消息界面-云盘choosefile-activity
 * 
 */
public class OnlinediskChatChooseFileActivity extends BaseActivity {

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.my_file)
    TextView myFile;
    @Bind(R.id.tv_receive_list)
    TextView tvReceiveList;
    @Bind(R.id.tv_share_list)
    TextView tvShareList;
    @Bind(R.id.file_list)
    IXListView listview;
    @Bind(R.id.empty_view)
    View emptyView;
    @Bind(R.id.hs_file_nav)
    HorizontalScrollView hs_file_nav;
    @Bind(R.id.ll_file_nav)
    LinearLayout ll_file_nav;
    @Bind(R.id.header_operate)
    TextView headerOperate;

    private AppContext appContext;
    private OnlineDiskApi api;

    public static final int PAGE_TYPE_ALL = 0;
    public static final int PAGE_TYPE_RECEIVE = 1;
    public static final int PAGE_TYPE_SHARE = 2;
    public static final int PAGE_TYPE_CHAT_CHOOSEFILE = 10;
    /**
     * Values 0 to 2 also index tabPageNums. PAGE_TYPE_CHAT_CHOOSEFILE is passed only to the
     * adapter as its mode and is never stored here.
     */
    private int pageType = 0;// 0:全部文件; 1:接收列表; 2:分享列表
    /**
     * The page being requested, shared by all tabs. It is restored from tabPageNums when switching
     * to a tab whose list is already cached.
     */
    private int pageNum = 1;
    /**
     * Last loaded page per tab, indexed by pageType, so a cached tab continues load-more from
     * where it stopped.
     */
    private int[] tabPageNums = {1, 1, 1};
    /**
     * Page size sent with every request. A returned page shorter than this disables load-more.
     */
    private int limit = 15;
    /**
     * items, itemsReceive and itemsShare cache each tab's loaded rows so switching tabs can
     * redisplay them without a request.
     */
    private List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();
    private List<OnlineDiskFileBean> itemsReceive = new ArrayList<OnlineDiskFileBean>();
    private List<OnlineDiskFileBean> itemsShare = new ArrayList<OnlineDiskFileBean>();
    /**
     * Rebuilt from the three per-tab selection lists only when the confirm button is pressed.
     */
    private List<OnlineDiskFileBean> itemSelected = new ArrayList<OnlineDiskFileBean>();
    private List<OnlineDiskFileBean> itemSelectedMyfile = new ArrayList<OnlineDiskFileBean>();
    private List<OnlineDiskFileBean> itemSelectedReceive = new ArrayList<OnlineDiskFileBean>();
    private List<OnlineDiskFileBean> itemSelectedShare = new ArrayList<OnlineDiskFileBean>();
    /**
     * Running total of selections across all tabs, shown in the confirm button text.
     */
    private int count = 0;
    private OnlineDiskFileAdapter adapter;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    private BaseTask<Void, OnlineDiskFileListResult> getDataTask;
    private static final int LOAD_MORE = 272;// 加载更多
    private static final int LOAD_REFREASH = 273;// 刷新

    /**
     * Root folder ID, used for the first breadcrumb and as the initial parentId.
     */
    private String defaultFolderId = "document";
    private String defaultFolderName = "";
    /**
     * Folder whose contents the all-files tab requests. Folder clicks, breadcrumb clicks and back
     * presses change it.
     */
    private String parentId = "";
    private String parentName = "全部文件";
    private String savePath = "";
    private boolean isCloud;//是否是企业云盘
    public static final String KEY_EXTRA_DATA="seclect_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinedisk_chat_choose_file);
        ButterKnife.bind(this);
        appContext = AppContext.getInstance();
        api = new OnlineDiskApiImpl();

        Bundle bundle = getIntent().getExtras();
        // Without extras isCloud keeps its default of false.
        if (bundle!=null){
            isCloud = bundle.getBoolean("isCloud",false);
        }
        String appId;//需要企业云盘的appId
        if (isCloud){
            appId = "YOUR_CLOUD_DISK_APP_ID";
        }else {
            appId = "YOUR_ONLINE_DISK_APP_ID";
        }
        // The path depends on the current host's ID and the appId chosen above, and it is handed
        // to the adapter.
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), appId);
        hs_file_nav.setVisibility(View.VISIBLE);
        defaultFolderName = getResources().getString(R.string.online_disk_all_file);
        // The root breadcrumb must be the first child of ll_file_nav, because onKeyDown treats a
        // child count of 1 as being at the root.
        addNavView(defaultFolderName, defaultFolderId);
        parentId = defaultFolderId;

        initViews();

        adapter = new OnlineDiskFileAdapter(OnlinediskChatChooseFileActivity.this, PAGE_TYPE_CHAT_CHOOSEFILE, savePath);
        adapter.setListener2(new ClickListener2() {
            @Override
            public void onItemShortClick(OnlineDiskFileBean item, int position, View view) {
                // 进入文件夹
                if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
                    // Only the all-files tab navigates into folders. In the received and shared
                    // tabs, clicking a folder does nothing.
                    if (pageType == PAGE_TYPE_ALL) {// 全部文件
                        addNavView(item.getFolderName(), item.getId());
                        parentId = item.getId();
                        parentName = item.getFolderName();
                        // The refresh comes after parentId is set, because the background task
                        // reads parentId when it runs.
                        listview.startRefresh();
                    }

                }
            }

            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {
                // The branch follows the item's current selected flag, and the tab decides which
                // selection list is changed. Example: two files checked under all files and one
                // under received gives count 3 and the text 确定(3).
                if (pageType == PAGE_TYPE_ALL) {
                    if (item.isSelected()) {
                        itemSelectedMyfile.add(item);
                        count++;
                    } else {
                        count--;
                        itemSelectedMyfile.remove(item);
                    }
                } else if (pageType == PAGE_TYPE_RECEIVE) {
                    if (item.isSelected()) {
                        itemSelectedReceive.add(item);
                        count++;
                    } else {
                        count--;
                        itemSelectedReceive.remove(item);
                    }
                } else if (pageType == PAGE_TYPE_SHARE) {
                    if (item.isSelected()) {
                        itemSelectedShare.add(item);
                        count++;
                    } else {
                        count--;
                        itemSelectedShare.remove(item);
                    }
                }
                headerOperate.setText("确定(" + count + ")");
            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View view) {
            }
        });
        pageType = PAGE_TYPE_ALL;
        myFile.setSelected(true);
        listview.setAdapter(adapter);

        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        // Load-more starts enabled. Each successful page then switches it on or off according to
        // that page's size.
        listview.setPullLoadEnable(loadMoreLister);
        // 默认刷新一下
        listview.startRefresh();
    }

    private void initViews() {
        tvReceiveList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pageType = PAGE_TYPE_RECEIVE;
                hs_file_nav.setVisibility(View.GONE);
                // An empty cache shows the empty view and requests data. Otherwise the cached list
                // and its saved page number are restored with no request.
                if (CollectionUtils.isEmpty(itemsReceive)) {
                    updateEmptyStatus(true);
                    listview.startRefresh();
                } else {
                    // Cancels any task still running for the previous tab, because onSuccess
                    // chooses the target list from the current pageType and would otherwise add
                    // the late result to this tab.
                    cancelGetData();
                    pageNum = tabPageNums[PAGE_TYPE_RECEIVE];
                    adapter.setList(itemsReceive);
                    updateEmptyStatus(false);
                }
                // Clears all three tab highlights before the clicked tab is marked.
                reset();
                tvReceiveList.setSelected(true);
            }
        });

        // Same pattern as the received tab, applied to the shared list.
        tvShareList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pageType = PAGE_TYPE_SHARE;
                hs_file_nav.setVisibility(View.GONE);
                if (CollectionUtils.isEmpty(itemsShare)) {
                    updateEmptyStatus(true);
                    listview.startRefresh();
                } else {
                    cancelGetData();
                    pageNum = tabPageNums[PAGE_TYPE_SHARE];
                    adapter.setList(itemsShare);
                    updateEmptyStatus(false);
                }
                reset();
                tvShareList.setSelected(true);
            }
        });

        myFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pageType = PAGE_TYPE_ALL;
                // The breadcrumb bar is shown again. parentId is left unchanged, so a refresh
                // reloads the folder that was last open.
                hs_file_nav.setVisibility(View.VISIBLE);
                if (CollectionUtils.isEmpty(items)) {
                    updateEmptyStatus(true);
                    listview.startRefresh();
                } else {
                    cancelGetData();
                    pageNum = tabPageNums[PAGE_TYPE_ALL];
                    adapter.setList(items);
                    updateEmptyStatus(false);
                }
                reset();
                myFile.setSelected(true);
            }
        });
        // 返回
        headerBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerTitle.setText("选择云盘文件");

        headerOperate.setVisibility(View.VISIBLE);
        headerOperate.setText("确定");
        headerOperate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps repeated presses from accumulating. The order is all files,
                // then received, then shared.
                itemSelected.clear();
                itemSelected.addAll(itemSelectedMyfile);
                itemSelected.addAll(itemSelectedReceive);
                itemSelected.addAll(itemSelectedShare);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast holds because itemSelected is an ArrayList. The caller reads the list
                // under KEY_EXTRA_DATA.
                bundle.putSerializable(KEY_EXTRA_DATA, (Serializable) itemSelected);
                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void cancelGetData() {
        // The list's refresh and load-more indicators are also stopped here, because the cancelled
        // task's listener will not stop them.
        if (getDataTask != null && getDataTask.getStatus() == Status.RUNNING) {
            getDataTask.cancel(true);
            listview.stopRefresh();
            listview.stopLoadMore();
        }
    }

    private void reset() {
        myFile.setSelected(false);
        tvReceiveList.setSelected(false);
        tvShareList.setSelected(false);

    }

    private class RefreshListener implements IXListViewRefreshListener {

        @Override
        public void onRefresh() {
            // A refresh always restarts the current tab from page 1.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {

        @Override
        public void onLoadMore() {
            // The page number is incremented before the request. onFailed reverts it if the
            // request fails.
            pageNum++;
            getListData(LOAD_MORE);
        }
    }

    private class GetDataTaskListener implements TaskListener<OnlineDiskFileListResult> {

        int type;

        public GetDataTaskListener(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(OnlineDiskFileListResult result) {
            listview.stopRefresh();
            listview.stopLoadMore();
            List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
            // Folders come before files in the merged list. Folders are tagged FILE_TYPE_FOLDER so
            // the short-click handler can recognise them.
            List<OnlineDiskFileBean> folders = result.getFolders();
            if (!CollectionUtils.isEmpty(folders)) {
                for (OnlineDiskFileBean folder : folders) {
                    folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
                }
                mList.addAll(folders);
            }
            List<OnlineDiskFileBean> files = result.getFiles();
            if (!CollectionUtils.isEmpty(files)) {
                mList.addAll(files);
            }

            // The empty view appears only for an empty refresh. An empty load-more leaves the
            // existing rows and the empty view as they were.
            if (CollectionUtils.isEmpty(mList) && type == LOAD_REFREASH) {
                // 空页面
                updateEmptyStatus(true);
            } else {
                if (!CollectionUtils.isEmpty(mList)) {
                    updateEmptyStatus(false);
                }
            }

            // 加载更多使用
            if (mList.size() < limit) {// 总数不足15条，不显示加载更多
                listview.disablePullLoad();
            } else {
                listview.setPullLoadEnable(loadMoreLister);
            }

            // Saves the page just loaded under the current tab for later tab switches.
            tabPageNums[pageType] = pageNum;
            if (pageType == PAGE_TYPE_ALL) {// 默认显示全部文件
                // A refresh replaces the tab's cache, and a load-more appends to it.
                if (type == LOAD_REFREASH) {
                    items.clear();
                }
                items.addAll(mList);
                // Reloaded beans are new objects, so selection flags are reapplied by matching IDs
                // against this tab's selection list.
                for (OnlineDiskFileBean bean : itemSelectedMyfile) {
                    for (int i = 0; i < items.size(); i++) {
                        if (bean.getId().equals(items.get(i).getId())) {
                            items.get(i).setSelected(true);
                        }
                    }
                }

                adapter.setList(items);
            } else if (pageType == PAGE_TYPE_RECEIVE) {
                if (type == LOAD_REFREASH) {
                    itemsReceive.clear();
                }
                itemsReceive.addAll(mList);
                for (OnlineDiskFileBean bean : itemSelectedReceive) {
                    for (int i = 0; i < itemsReceive.size(); i++) {
                        if (bean.getId().equals(itemsReceive.get(i).getId())) {
                            itemsReceive.get(i).setSelected(true);
                        }
                    }
                }
                adapter.setList(itemsReceive);
            } else if (pageType == PAGE_TYPE_SHARE) {
                if (type == LOAD_REFREASH) {
                    itemsShare.clear();
                }
                itemsShare.addAll(mList);
                for (OnlineDiskFileBean bean : itemSelectedShare) {
                    for (int i = 0; i < itemsShare.size(); i++) {
                        if (bean.getId().equals(itemsShare.get(i).getId())) {
                            itemsShare.get(i).setSelected(true);
                        }
                    }
                }
                adapter.setList(itemsShare);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // Rolls back the increment from onLoadMore so the next attempt requests the same page.
            if (type == LOAD_MORE) {
                pageNum--;
            }
            FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            listview.setLoadFailed();
            listview.stopRefresh();
            listview.stopLoadMore();
        }
    }

    private void getListData(int type) {
        // A still-running earlier request is cancelled, so only the newest request's listener
        // delivers results.
        if (getDataTask != null && getDataTask.getStatus() == Status.RUNNING) {
            getDataTask.cancel(true);
        }
        getDataTask = new BaseTask<Void, OnlineDiskFileListResult>() {
            @Override
            protected OnlineDiskFileListResult doInBackground(Void... params) {
                OnlineDiskFileListResult result = null;
                try {
                    // pageType, parentId and pageNum are read on the background thread when the
                    // task runs, not when it is created.
                    if (pageType == PAGE_TYPE_ALL) {// 默认显示全部文件，这里使用parentId
                        result = api.getAllFileList(parentId, pageNum, limit);
                    } else if (pageType == PAGE_TYPE_RECEIVE) {
                        result = api.getReceiveFileList(pageNum, limit);
                    } else if (pageType == PAGE_TYPE_SHARE) {
                        result = api.getShareFileList(pageNum, limit);
                    }
                } catch (Exception e) {
                    // On any exception, the task publishes it as an HttpConnectException and the
                    // result stays null.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getDataTask.setTaskListener(new GetDataTaskListener(type));
        // The task runs on the thread pool executor, so it is not queued behind other tasks on the
        // default serial executor.
        getDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends one breadcrumb entry. It stores the folder ID and name as view tags so later clicks
     * and back presses can read them.
     */
    private void addNavView(String folderName, final String folder) {
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutparams.setMargins(10, 0, 0, 0);
        layoutparams.gravity = Gravity.CENTER_VERTICAL;

        TextView tv = new TextView(this);
        tv.setLayoutParams(layoutparams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        tv.setTag(R.id.tag_first, folder);
        tv.setTag(R.id.tag_second, folderName);
        // Example label: a folder named Docs is shown as "Docs > ".
        tv.setText(folderName + " > ");
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tmpId = (String) v.getTag(R.id.tag_first);// 文件夹id
                String tmpName = (String) v.getTag(R.id.tag_second);// 文件夹名称
                // Clicking the breadcrumb of the folder already open does nothing.
                if (tmpId.equals(parentId)) {
                    // 当前已经是选中的父文件夹，不操作
                } else {// 不相等时，所有的子文件移除，并刷新。
                    parentId = tmpId;
                    parentName = tmpName;
                    // Example: with root > A > B, clicking A (index 1) removes 3 - 1 - 1 = 1 view
                    // (B) and reloads A.
                    int index = ll_file_nav.indexOfChild(v);
                    ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);
                    listview.startRefresh();
                }
            }
        });
        ll_file_nav.addView(tv);
    }

    private void updateEmptyStatus(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the all-files tab, a single breadcrumb means the root, so the activity closes.
        // Otherwise the second-to-last breadcrumb's folder becomes parentId, the last one is
        // removed and the list reloads. Other tabs close directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageType == PAGE_TYPE_ALL) {// 文件
                if (ll_file_nav != null && ll_file_nav.getChildCount() == 1) {// 回到根目录
                    finish();
                } else {
                    if (ll_file_nav != null && ll_file_nav.getChildCount() > 0) {// 回到上一级目录
                        String tmpId = (String) ll_file_nav.getChildAt(ll_file_nav.getChildCount() - 2)
                                .getTag(R.id.tag_first);// 上级文件夹id
                        parentId = tmpId;
                        ll_file_nav.removeViews(ll_file_nav.getChildCount() - 1, 1);
                        listview.startRefresh();
                    }
                }
            } else {
                finish();
            }
        }
        // Returns true for every key code, so no key press reaches the default handling.
        return true;
    }
}
