/*
 * Shows the host's shared files as a paged, pull-to-refresh list fed by OnlinediskSharePresenter.
 * Results come back through refreash, which replaces items, or through loadMore, which appends to
 * them. The list listeners, the presenter callbacks and commands from the host activity
 * (doChooseAll, doShareCancel, doDownload) all share items, the adapter and pageNum. Downloads are
 * queued in the app's RemoteManager. A registered observer snapshots its queues and posts them to
 * MHandler, which toasts finished jobs and marks matching items as downloaded. onCreateView must
 * run before any public command, because it creates the adapter and registers the observer that
 * onDestroy removes.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.ChooseBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskSharePresenter;
import cn.com.belterix.onlinedisk.ui.activity.OnlineDiskReceiveDetailActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskDetailDownloadActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;
import com.tools.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnlinediskShareFragment extends BaseFragment implements IOnlinediskView{

    /**
     * Filled by OnlinediskShareFragment$$ViewBinder, which nulls both fields again on unbind.
     */
    @Bind(R.id.file_list)
    IXListView listview;
    @Bind(R.id.empty_view)
    View emptyView;
    private OnlineDiskFileAdapter adapter;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    /**
     * Created at field init with this fragment as its IOnlinediskView, so it exists before
     * onCreateView.
     */
    private OnlinediskSharePresenter mPresenter = new OnlinediskSharePresenter(this);
    /**
     * The page currently requested: reset to 1 on pull refresh, incremented before each load-more
     * and stepped back by showError.
     */
    private int pageNum = 1;
    /**
     * Page size sent with each request, and also the threshold for load-more: a page of 9 results
     * turns load-more off, while a page of 15 keeps it on.
     */
    private int limit = 15;
    /**
     * The same list instance is handed to the adapter. refreash clears and refills it, loadMore
     * appends to it, and selection state lives on its beans.
     */
    private List<OnlineDiskFileBean> items = new ArrayList<>();
    /**
     * Built at field init, so it uses the looper of the thread that constructs the fragment.
     */
    private Handler mHandler = new MHandler(this);
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0X111;
    private Resources res;
    private boolean isCloud;
    /**
     * Message MHandler sends to itself after a download reaches 100, with the job's file id in
     * obj.
     */
    private static final int DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST = 1002;
    private String savePath;//下载文件的保存路径
    private OnlineDiskApiImpl api;
    private AppContext appContext;
    /**
     * Message posted by the remote observer; obj holds a snapshot list of queued jobs.
     */
    public static final int VIEW_STATE_NOTIFY_PROGRESSBAR= 1004;

    @Override
    public View onCreateView(BaseLayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinedisk_receive, null);
        res = getResources();
        Bundle bundle = getArguments();//从activity传过来的Bundle
        if (bundle != null) {
            // If the arguments or the key are missing, isCloud stays false and the disk app id is
            // chosen below.
            isCloud = bundle.getBoolean("isCloud",false);
        }
        appContext = AppContext.getInstance();
        // Balanced by deregistration in onDestroy; the observer posts to mHandler, which already
        // exists from field init.
        appContext.getRemoteManager().registerRemoteObserver(observer);
        String appId;
        if (isCloud){
            appId = "YOUR_CLOUD_APP_ID";
        }else {
            appId = "YOUR_DISK_APP_ID";
        }
        initViews(view);
        api = new OnlineDiskApiImpl();
        // The save directory depends on the current host's id and the chosen app id. The adapter,
        // the local-open path and every queued download all use this same directory.
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), appId);
        adapter = new OnlineDiskFileAdapter(getContext(), 2, savePath);
        adapter.setCloud(isCloud);
        adapter.setClickListener(new OnlineDiskFileAdapter.ClickListener() {
            @Override
            public void onFunctionBtnClick(OnlineDiskFileBean item, int position, View view) {
                showFunctionWindow(item, position, view);
            }
        });
        listview.setAdapter(adapter);
        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        // Runs only after both pull listeners are attached to the list.
        listview.startRefresh();

        adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {
            @Override
            public void onItemShortClick(OnlineDiskFileBean item, int position,View view) {
                // Taps on folders do nothing. A downloaded file opens locally through
                // showOrDownload. An image that is not yet downloaded opens in the gallery from
                // its download URL. Any other file opens the detail-download screen, which gets
                // the bean and isCloud.
                if (!OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
                    if (item.isDown()){
                        showOrDownload(item);
                    }else {
                        if (FileUtils.isImage(item.getFileType())) {
                            GalleryParam param = new GalleryParam();
                            param.setUrl(api.getDownloadURL(item.getId()));
                            UIhelper.showPicInGallery(getActivity(),
                                    GalleryType.tweetImages.getType(), 0, param);
                        } else {
                            Intent intent = new Intent(getContext(),OnlinediskDetailDownloadActivity.class);
                            Bundle b = new Bundle();
                            b.putSerializable("file_bean", item);
                            b.putBoolean("isCloud", isCloud);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {
                // Reports the selected count and the total to the host's header; the cast requires
                // the host to be OnlinediskIndexActivity.
                int count = adapter.getSelectedItem().size();
                ((OnlinediskIndexActivity) getActivity()).upDateShareRecordPageHeader(count, items.size());
            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View view) {

            }
        });
        return view;
    }

     /**
      * Selects every item if fewer than all are selected, otherwise clears all. Returns the label
      * for the next action together with the adapter's resulting count. Example: with 3 of 5
      * selected, all become selected and the result is count 5, total 5 with the undo label; with
      * 5 of 5 selected, the result is count 0, total 5.
      */
     public ChooseBean doChooseAll() {
        ChooseBean bean = new ChooseBean();
        // With no items, only the status is set; count and totalCount keep whatever ChooseBean
        // starts with.
        if(CollectionUtils.isEmpty(items)){
            bean.status = "全选";
        }else {
            int count = adapter.getSelectedItem().size();
            if(count<items.size()){
                for(OnlineDiskFileBean bean1 : items){
                    bean1.setSelected(true);
                }
                adapter.notifyDataSetChanged();
                int count2 = adapter.getSelectedItem().size();
                bean.status = "撤销";
                bean.count = count2;
                bean.totalCount = items.size();
            }else {
                for(OnlineDiskFileBean bean1 : items){
                    bean1.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                int count2 = adapter.getSelectedItem().size();
                bean.status = "全选";
                bean.count = count2;
                bean.totalCount = items.size();
            }
        }
        return bean;
    }

    private void initViews(View view) {
    }

    public void setEditModel(){
        adapter.setEditMode(true);
    }

    public void cancelEditModel(){
        adapter.setEditMode(false);
    }

    /**
     * Splits the selected items into folders and files and sends both id lists in one shareCancel
     * call. An empty side goes as null, per listToString. Nothing is sent when items is empty, but
     * an empty selection still sends two nulls.
     */
    public void doShareCancel() {
        if(!CollectionUtils.isEmpty(items)) {
            List<OnlineDiskFileBean> fileNeedCancel = new ArrayList<>();
            List<OnlineDiskFileBean> folderNeedCancel = new ArrayList<>();
            for (OnlineDiskFileBean item : items) {
                if (item.isSelected()) {
                    if (item.getFileType().equals("folder")) {
                        folderNeedCancel.add(item);
                    } else {
                        fileNeedCancel.add(item);
                    }
                }
            }
            String fileIds = listToString(fileNeedCancel);
            String folderIds = listToString(folderNeedCancel);
            mPresenter.shareCancel(fileIds,folderIds);
        }
    }


    /**
     * Gathers selected files that are neither folders nor already downloaded. showOrDownload still
     * skips any already in the download queue. Edit mode then ends in both the adapter and the
     * host, but only when items is non-empty.
     */
    public void doDownload() {
        if(!CollectionUtils.isEmpty(items)) {
            List<OnlineDiskFileBean> fileNeedDownload = new ArrayList<>();
            for (OnlineDiskFileBean item : items) {
                if (item.isSelected()) {
                    if (!item.getFileType().equals("folder") && !item.isDown()) {
                        fileNeedDownload.add(item);
                    }
                }
            }
            if (fileNeedDownload.size() > 0){
                for (OnlineDiskFileBean item : fileNeedDownload){
                    showOrDownload(item);
                }
            }
            adapter.setEditMode(false);
            ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
        }
    }


    /**
     * Builds the per-item action popup anchored at the row's function icon. Download is hidden for
     * folders. For downloaded files it shows the downloaded text with no click handler, and for
     * other files it is wired to showOrDownload. Details and share-cancel are always shown, and
     * each wired action dismisses the window.
     */
    private void showFunctionWindow(OnlineDiskFileBean item, int position,final View parentview) {
        final View opView = parentview.findViewById(R.id.iv_function);
        View view = View.inflate(getContext(), R.layout.popup_onlinedisk_function_layout, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        LinearLayout ll_pop_container = (LinearLayout) view.findViewById(R.id.ll_pop_container);
        TextView downTv = (TextView) view.findViewById(R.id.receive_pop_down_tv);
        LinearLayout downLin = (LinearLayout) view.findViewById(R.id.receive_pop_down_lin);
        LinearLayout detailLin = (LinearLayout) view.findViewById(R.id.receive_pop_detail_lin);
        LinearLayout sharecancelLin = (LinearLayout) view.findViewById(R.id.receive_pop_sharecancel_lin);

        downLin.setVisibility(View.VISIBLE);
        detailLin.setVisibility(View.VISIBLE);
        sharecancelLin.setVisibility(View.VISIBLE);

        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {//判断是否是文件夹
            downLin.setVisibility(View.GONE);
        } else {
            if (item.isDown()) {//判断是否下载
                downTv.setText(res.getString(R.string.online_disk_operate_downloaded));
            } else {
                downTv.setText(res.getString(R.string.online_disk_operate_download));
                downLin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOrDownload(item);
                        window.dismiss();
                    }
                });
            }
        }
        detailLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OnlineDiskReceiveDetailActivity.class);
                intent.putExtra("file", item);
                intent.putExtra("isShare",true);
                startActivity(intent);
                window.dismiss();
            }
        });

        sharecancelLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels sharing for this one item using the same folder/file split as
                // doShareCancel, so one of the two id strings is null.
                List<OnlineDiskFileBean> fileNeedCancel = new ArrayList<>();
                List<OnlineDiskFileBean> folderNeedCancel = new ArrayList<>();
                if (item.getFileType().equals("folder")) {
                    folderNeedCancel.add(item);
                } else {
                    fileNeedCancel.add(item);
                }
                String fileIds = listToString(fileNeedCancel);
                String folderIds = listToString(folderNeedCancel);
                mPresenter.shareCancel(fileIds,folderIds);
                window.dismiss();
            }
        });



        // A background drawable, together with the focusable and outside-touchable flags below,
        // lets taps outside the popup dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setFocusable(true);
        window.setTouchable(true);

        window.setOutsideTouchable(true);
        // Measures the content so showWindow reads real measured width and height; unmeasured,
        // both would be 0 and the placement maths below would be off.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showWindow(window, opView, ll_pop_container);
    }


    /**
     * 显示大菜单
     */
    public void showWindow(final PopupWindow window, View parent,LinearLayout container) {
        // Centres the popup horizontally on the anchor and places it below when it fits, otherwise
        // above with the other background. Example: anchor top 1700, height 100, popup 300 high
        // and screen 1920 give 1700+300+100 = 2100 > 1920, so it shows above at y 1400. An anchor
        // at left 100 and 60 wide with a popup 200 wide gives x = 100+30-100 = 30.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int popupWindowWidth = window.getContentView().getMeasuredWidth();
        int popupWindowHeight = window.getContentView().getMeasuredHeight();
        //展示正上方和正下方时的纵向微调偏移
        int xOffset = 0;
        int yOffset = 0;
        //获取屏幕高度
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        if (location[1] + popupWindowHeight + parent.getHeight() > screenHeight) {
            //下方空间不足，大菜单展示正上方

            container.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_pop_down));
            window.showAtLocation(parent, Gravity.NO_GRAVITY,
                    location[0] + parent.getWidth() / 2 - popupWindowWidth / 2,
                    location[1] - popupWindowHeight + xOffset);
        } else {
            container.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_pop_up));
            //大菜单展示正下方
            window.showAtLocation(parent, Gravity.NO_GRAVITY,
                    location[0] + parent.getWidth() / 2 - popupWindowWidth / 2,
                    location[1] + parent.getHeight() - yOffset);
        }
    }

    /**
     * refreash calls this on every result, while loadMore calls it only to show the list when a
     * page has items.
     */
    private void updateEmptyStatus(boolean isEmpty) {
        if (isEmpty) {
            listview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据状态选择打开本地文件或者下载
     */
    private void showOrDownload(OnlineDiskFileBean item) {
        // For a file not yet downloaded, it looks in queue 14 (the model id showDownloadDialog
        // sets) for a job with the same file id. It enqueues only when none is found; otherwise it
        // just toasts that the download is running. A downloaded file is opened locally instead.
        if(!item.isDown()){
            ArrayList<RemoteJob> lists =  appContext.getRemoteManager().getQueuedRemotes(14);
            if(CollectionUtils.isEmpty(lists)){
                FoxToast.showToast(getActivity(), "加入到下载列表", Toast.LENGTH_SHORT);
                showDownloadDialog(item);
            }else {
                boolean ifCanDown = true;
                for(RemoteJob job : lists){
                    if(job.getClassFile().getId().equals(item.getId())){
                        ifCanDown = false;
                    }
                }
                if(ifCanDown){
                    FoxToast.showToast(getActivity(), "加入到下载列表", Toast.LENGTH_SHORT);
                    showDownloadDialog(item);
                }else {
                    FoxToast.showToast(getActivity(), "正在下载", Toast.LENGTH_SHORT);
                }
            }
        }else {
            // A bean without a stored path gets savePath plus its file name, matching the save
            // path and name given to download jobs. Open failures are only printed.
            if (StringUtils.isEmpty(item.getFilepath())) {
                item.setFilepath(savePath + item.getFileName());
            }
            try {
                FileUtils.openLocalFile(item.getFilepath(), null, AppContext.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载文件
     */
    private void showDownloadDialog(OnlineDiskFileBean item) {
        // The branch follows the status of this freshly built DTO. In the download branch, id,
        // name, paths, URL, size and extension come from the bean. The DTO is then tagged with
        // model id 14 and action "download" and handed to RemoteManager.remoteLoad.
        ClassFileDTO classFileDTO =new ClassFileDTO() ;//先判断一下通知状态，再去判断执行什么操作
        switch (classFileDTO.getNotityStatus()) {
            case 0://常态。下载
                classFileDTO.setId(item.getId());
                classFileDTO.setName(item.getFileName());
                String filePath = savePath;
                classFileDTO.setFilePath(filePath);
                classFileDTO.setNotityStatus(2);//加入到等待队列
                classFileDTO.setUrl(api.getDownloadURL(classFileDTO.getId()));
                classFileDTO.setSavePath(savePath);
                classFileDTO.setSaveName(item.getFileName());
                classFileDTO.setAction("download");
                classFileDTO.setModelId(14);
                classFileDTO.setSuffix(FileUtils.getExt(item.getFileName()));
                classFileDTO.setResName(item.getFileName());
                classFileDTO.setSize(item.getFileSize());
                appContext.getRemoteManager().remoteLoad(classFileDTO);
                break;
            case 1:        //临时文件通知。所对应的是有缓存的，点击浏览事件即可
                FileUtils.openLocalFile(classFileDTO.getSavePath(), getContext());
                break;
            case 2:
                FoxToast.showToast(getContext(), R.string.classfile_down_waiting, Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }


    /**
     * 展示数据
     */
    @Override
    public void refreash(OnlineDiskFileListResult result) {
        // Both spinners stop first, whichever gesture started the request.
        listview.stopRefresh();
        listview.stopLoadMore();
        // Folders come first, retagged with FILE_TYPE_FOLDER so the adapter and the click checks
        // treat them as folders; files follow.
        List<OnlineDiskFileBean> mList = new ArrayList<>();
        List<OnlineDiskFileBean> folders = result.getFolders();//文件夹处理成代表文件夹的filetype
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
        if (CollectionUtils.isEmpty(mList)){
            updateEmptyStatus(true);
        }else {
            updateEmptyStatus(false);
        }
        // A short page means there is nothing more to load. For example, 9 items < 15 disables
        // load-more, while 15 items re-enables it with the same listener.
        if (mList.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        // Clears and refills the list instance the adapter already holds, so the old beans and
        // their selection state are dropped.
        items.clear();
        items.addAll(mList);
        adapter.setList(items);
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMore(OnlineDiskFileListResult result) {
        // Merges folders and files the same way as refreash but appends to items. An empty page
        // leaves the empty-view state as it was, and the short-page check counts only this page.
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> mList = new ArrayList<>();
        List<OnlineDiskFileBean> folders = result.getFolders();//文件夹处理成代表文件夹的filetype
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
        if (!CollectionUtils.isEmpty(mList)){
            updateEmptyStatus(false);
        }
        if (mList.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        items.addAll(mList);
        adapter.setList(items);
    }

    @Override
    public void showError() {
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
        // Failure steps pageNum back, so a later load-more requests the failed page again.
        if (pageNum > 1) {
            pageNum--;
        }
        // Marks the load as failed and stops both spinners, whichever request failed.
        listview.setLoadFailed();
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void operateSuccess(String message) {
        // Reloads the list after a successful operation such as share cancel, then shows the
        // server's message.
        listview.startRefresh();
        FoxToast.showToast(getContext(),message,Toast.LENGTH_SHORT);
    }

    @Override
    public void operateFailed(String message) {
        // The message argument is ignored; a generic network-error text is shown.
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void deleteSuccess(String message,int mFileType) {
    }



    /**
     * 下拉刷新
     */
    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // Restarts paging at page one before asking the presenter for data.
            pageNum = 1;
            mPresenter.getListData(pageNum, limit);
        }
    }

    /**
     * 加载更多
     */
    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            // Increments before requesting, so after page 1 this asks for page 2; showError steps
            // it back if that fails.
            ++pageNum;
            mPresenter.getListData(pageNum, limit);
        }
    }

        /*
         * 重写Observer
         */

    private RemotoObserver observer = new RemotoObserver() {

        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            // Copies queues 14 and 15 into a new list and posts it, so handleMessage reads a
            // snapshot taken at the moment of the change, on the handler's thread.
            Message message = mHandler.obtainMessage();
            message.what = VIEW_STATE_NOTIFY_PROGRESSBAR;
            ArrayList<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
            queuedCopy.addAll(manager.getQueuedRemotes(14));
            queuedCopy.addAll(manager.getQueuedRemotes(15));
            message.obj = queuedCopy;
            mHandler.sendMessage(message);
        }
    };


    /**
     * Holds the fragment weakly so pending messages do not keep it alive; a message that arrives
     * after the fragment is collected is ignored.
     */
    private static class MHandler extends Handler {

        WeakReference<OnlinediskShareFragment> ref;

        public MHandler(OnlinediskShareFragment activity) {
            ref = new WeakReference<OnlinediskShareFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnlinediskShareFragment activity = ref.get();
            if (activity != null) {
                switch (msg.what) {
                    case LOAD_MORE:
                        break;
                    case LOAD_REFREASH:
                        break;
                    // Marks every item whose id matches the finished job as downloaded, refreshing
                    // the adapter for each match.
                    case DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST:
                        String job_id = (String) msg.obj;
                        for (OnlineDiskFileBean item : activity.items) {
                            if (item.getId().equals(job_id)) {
                                item.setDown(true);
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case VIEW_STATE_NOTIFY_PROGRESSBAR:
                        // Only the snapshot's first job is checked, and queue 14 jobs come before
                        // queue 15 ones. At progress 100, an upload only toasts. A download toasts
                        // and also posts DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST with its file id.
                        ArrayList<RemoteJob> copyJobs = (ArrayList<RemoteJob>) msg.obj;
                        if(!CollectionUtils.isEmpty(copyJobs)){
                            RemoteJob job = copyJobs.get(0);
                            if(job.getAction().equals("upload")){
                                if(job.getProgress()==100){
                                    FoxToast.showToast(activity.getActivity(), job.getClassFile().getResName() + "."+job.getClassFile().getSuffix() +"上传成功", Toast.LENGTH_SHORT);
                                }
                            }else {
                                if(job.getProgress()==100){
                                    FoxToast.showToast(activity.getActivity(),job.getClassFile().getResName()+"下载成功",Toast.LENGTH_SHORT);
                                    Message message = activity.mHandler.obtainMessage();
                                    message.obj = job.getClassFile().getId();
                                    message.what = DOWNLOAD_FILE_SUCCESS_TO_NOTIFY_LIST;
                                    activity.mHandler.sendMessage(message);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Joins bean ids with commas and drops the trailing one: ids a, b, c give "a,b,c", and a
     * single id gives just that id. A null or empty list returns null, not an empty string.
     */
    private String listToString(List<OnlineDiskFileBean> list){
        String s = null;
        if(null != list && !(null != list && list.size()==0)){
            int listSize = list.size();
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < listSize; i ++){
                sb.append(list.get(i).getId()).append(",");
            }
            String joined = sb.toString();
            s = joined.substring(0, sb.length()-1);
        }
        return s;
    }


    @Override
    public void onDestroy() {
        // Removes the observer registered in onCreateView and asks the presenter to clear its
        // tasks.
        super.onDestroy();
        appContext.getRemoteManager().deregisterRemoteObserver(observer);
        mPresenter.clearTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back leaves edit mode in both the adapter and the host and consumes the
        // key. Otherwise the host activity finishes, and the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                (((OnlinediskIndexActivity) getActivity())).cancelEditModel();
                return true;
            }else{
                getActivity().finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
