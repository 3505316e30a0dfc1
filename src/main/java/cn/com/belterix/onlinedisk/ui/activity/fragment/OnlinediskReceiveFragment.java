package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.ChooseBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskReceivePresenter;
import cn.com.belterix.onlinedisk.ui.activity.OnlineDiskReceiveDetailActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskDetailDownloadActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskMoveActivity;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;
import com.tools.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The files and folders others shared with the user (接收的文件): paged list, per-item menu
 * (download, save into my disk, details, delete) and the same actions on a multi-selection.
 */
public class OnlinediskReceiveFragment extends BaseFragment implements IOnlinediskView {

    /** Request code of "save into my disk" (OnlinediskMoveActivity answers 12 when saved). */
    private static final int REQUEST_RESAVE = 0x201;

    IXListView listview;
    View emptyView;
    private OnlineDiskFileAdapter adapter;
    private LoadMoreListener loadMoreLister;
    private OnlinediskReceivePresenter mPresenter = new OnlinediskReceivePresenter(this);
    private int pageNum = 1;
    private int limit = 15;
    private List<OnlineDiskFileBean> items = new ArrayList<>();
    private Resources res;
    private boolean isCloud;
    private String savePath;
    private OnlineDiskApiImpl api;
    private AppContext appContext;

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinedisk_receive, null);
        listview = (IXListView) view.findViewById(R.id.file_list);
        emptyView = view.findViewById(R.id.empty_view);
        res = getResources();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCloud = bundle.getBoolean("isCloud", false);
        }
        appContext = AppContext.getInstance();
        String appId = isCloud ? "YOUR_CLOUD_APP_ID" : "YOUR_DISK_APP_ID";
        api = new OnlineDiskApiImpl();
        savePath = Constants.buildOnlineDiskFilePath(appContext.getHost().getId(), appId);
        adapter = new OnlineDiskFileAdapter(getContext(), 1, savePath);
        adapter.setCloud(isCloud);
        adapter.setClickListener(new OnlineDiskFileAdapter.ClickListener() {
            @Override
            public void onFunctionBtnClick(OnlineDiskFileBean item, int position, View view) {
                showFunctionWindow(item, view);
            }
        });
        adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {
            @Override
            public void onItemShortClick(OnlineDiskFileBean item, int position, View view) {
                if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
                    return;
                }
                if (item.isDown()) {
                    showOrDownload(item);
                } else if (FileUtils.isImage(item.getFileType())) {
                    GalleryParam param = new GalleryParam();
                    param.setUrl(api.getDownloadURL(item.getId()));
                    UIhelper.showPicInGallery(getActivity(), GalleryType.tweetImages.getType(), 0, param);
                } else {
                    Intent intent = new Intent(getContext(), OnlinediskDetailDownloadActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("file_bean", item);
                    b.putBoolean("isCloud", isCloud);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {
                int count = adapter.getSelectedItem().size();
                ((OnlinediskIndexActivity) getActivity()).upDateShareRecordPageHeader(count, items.size());
            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View view) {
            }
        });
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(new RefreshListener());
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        listview.startRefresh();
        return view;
    }

    /** The loaded items (folders first), for the page and its tests. */
    public List<OnlineDiskFileBean> getItems() {
        return items;
    }

    public void setEditModel() {
        adapter.setEditMode(true);
    }

    public void cancelEditModel() {
        adapter.setEditMode(false);
    }

    /** Selects all loaded items, or none when all are selected; the label is the next action. */
    public ChooseBean doChooseAll() {
        ChooseBean bean = new ChooseBean();
        if (CollectionUtils.isEmpty(items)) {
            bean.status = "全选";
            return bean;
        }
        boolean selectAll = adapter.getSelectedItem().size() < items.size();
        for (OnlineDiskFileBean item : items) {
            item.setSelected(selectAll);
        }
        adapter.notifyDataSetChanged();
        bean.status = selectAll ? "撤销" : "全选";
        bean.count = adapter.getSelectedItem().size();
        bean.totalCount = items.size();
        return bean;
    }

    /** Downloads the selected files (folders are skipped) and leaves the selection. */
    public void doDownload() {
        for (OnlineDiskFileBean item : adapter.getSelectedItem()) {
            if (!OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType()) && !item.isDown()) {
                showOrDownload(item);
            }
        }
        leaveEditMode();
    }

    /** Saves the selected items into a folder of the user's disk, chosen next. */
    public void doResave() {
        List<OnlineDiskFileBean> selected = adapter.getSelectedItem();
        if (selected.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.online_disk_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        resave(selected);
        leaveEditMode();
    }

    /** Removes the selected items from the received list. */
    public void doDelete() {
        List<OnlineDiskFileBean> selected = adapter.getSelectedItem();
        if (selected.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.online_disk_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        delete(selected);
        leaveEditMode();
    }

    private void leaveEditMode() {
        adapter.setEditMode(false);
        if (getActivity() instanceof OnlinediskIndexActivity) {
            ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
        }
    }

    private void resave(List<OnlineDiskFileBean> list) {
        Intent intent = new Intent(getActivity(), OnlinediskMoveActivity.class);
        intent.putExtra("pageType", "receive");
        intent.putExtra("isCloud", isCloud);
        intent.putExtra("fileIds", idsOf(list, false));
        intent.putExtra("folderIds", idsOf(list, true));
        startActivityForResult(intent, REQUEST_RESAVE);
    }

    private void delete(List<OnlineDiskFileBean> list) {
        mPresenter.deleteFile(idsOf(list, false), idsOf(list, true));
    }

    private void showFunctionWindow(final OnlineDiskFileBean item, View parentview) {
        View opView = parentview.findViewById(R.id.iv_function);
        View view = View.inflate(getContext(), R.layout.popup_onlinedisk_function_layout, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_pop_container);
        TextView downTv = (TextView) view.findViewById(R.id.receive_pop_down_tv);
        LinearLayout downLin = (LinearLayout) view.findViewById(R.id.receive_pop_down_lin);
        LinearLayout resaveLin = (LinearLayout) view.findViewById(R.id.receive_pop_resave_lin);
        LinearLayout detailLin = (LinearLayout) view.findViewById(R.id.receive_pop_detail_lin);
        LinearLayout deleteLin = (LinearLayout) view.findViewById(R.id.receive_pop_delete_lin);
        view.findViewById(R.id.receive_pop_sharecancel_lin).setVisibility(View.GONE);
        view.findViewById(R.id.receive_pop_restore_lin).setVisibility(View.GONE);
        resaveLin.setVisibility(View.VISIBLE);
        detailLin.setVisibility(View.VISIBLE);
        deleteLin.setVisibility(View.VISIBLE);
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
            downLin.setVisibility(View.GONE);
        } else if (item.isDown()) {
            downLin.setVisibility(View.VISIBLE);
            downTv.setText(res.getString(R.string.online_disk_operate_downloaded));
        } else {
            downLin.setVisibility(View.VISIBLE);
            downTv.setText(res.getString(R.string.online_disk_operate_download));
            downLin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrDownload(item);
                    window.dismiss();
                }
            });
        }
        resaveLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OnlineDiskFileBean> one = new ArrayList<>();
                one.add(item);
                resave(one);
                window.dismiss();
            }
        });
        detailLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OnlineDiskReceiveDetailActivity.class);
                intent.putExtra("file", item);
                intent.putExtra("isShare", false);
                startActivity(intent);
                window.dismiss();
            }
        });
        deleteLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OnlineDiskFileBean> one = new ArrayList<>();
                one.add(item);
                delete(one);
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(new ColorDrawable());
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        View anchor = opView != null ? opView : parentview;
        anchor.getLocationOnScreen(location);
        int popupHeight = view.getMeasuredHeight();
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (location[1] + popupHeight + anchor.getHeight() > screenHeight) {
            container.setBackgroundResource(R.drawable.bg_pop_down);
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - popupHeight);
        } else {
            container.setBackgroundResource(R.drawable.bg_pop_up);
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
        }
    }

    private void showOrDownload(OnlineDiskFileBean item) {
        if (item.isDown()) {
            if (StringUtils.isEmpty(item.getFilepath())) {
                item.setFilepath(savePath + item.getFileName());
            }
            try {
                FileUtils.openLocalFile(item.getFilepath(), null, AppContext.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        for (RemoteJob job : appContext.getRemoteManager().getQueuedRemotes(14)) {
            if (job.getClassFile().getId().equals(item.getId())) {
                FoxToast.showToast(getActivity(), "正在下载", Toast.LENGTH_SHORT);
                return;
            }
        }
        FoxToast.showToast(getActivity(), "加入到下载列表", Toast.LENGTH_SHORT);
        ClassFileDTO classFileDTO = new ClassFileDTO();
        classFileDTO.setId(item.getId());
        classFileDTO.setName(item.getFileName());
        classFileDTO.setFilePath(savePath);
        classFileDTO.setNotityStatus(2);
        classFileDTO.setUrl(api.getDownloadURL(item.getId()));
        classFileDTO.setSavePath(savePath);
        classFileDTO.setSaveName(item.getFileName());
        classFileDTO.setAction("download");
        classFileDTO.setModelId(14);
        classFileDTO.setSuffix(FileUtils.getExt(item.getFileName()));
        classFileDTO.setResName(item.getFileName());
        classFileDTO.setSize(item.getFileSize());
        appContext.getRemoteManager().remoteLoad(classFileDTO);
    }

    private void updateEmptyStatus(boolean isEmpty) {
        listview.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    private List<OnlineDiskFileBean> merge(OnlineDiskFileListResult result) {
        List<OnlineDiskFileBean> list = new ArrayList<>();
        if (result == null) {
            return list;
        }
        if (!CollectionUtils.isEmpty(result.getFolders())) {
            for (OnlineDiskFileBean folder : result.getFolders()) {
                folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
            }
            list.addAll(result.getFolders());
        }
        if (!CollectionUtils.isEmpty(result.getFiles())) {
            list.addAll(result.getFiles());
        }
        return list;
    }

    @Override
    public void refreash(OnlineDiskFileListResult result) {
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> list = merge(result);
        updateEmptyStatus(list.isEmpty());
        if (list.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        items.clear();
        items.addAll(list);
        adapter.setList(items);
    }

    @Override
    public void loadMore(OnlineDiskFileListResult result) {
        ++pageNum;
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> list = merge(result);
        if (!list.isEmpty()) {
            updateEmptyStatus(false);
        }
        if (list.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        items.addAll(list);
        adapter.setList(items);
    }

    @Override
    public void showError() {
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
        listview.setLoadFailed();
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void operateFailed(String result) {
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void operateSuccess(String result) {
        listview.startRefresh();
        if (!StringUtils.isEmpty(result)) {
            FoxToast.showToast(getContext(), result, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void deleteSuccess(String message, int position) {
        FoxToast.showToast(getContext(), StringUtils.isEmpty(message) ? "删除成功" : message, Toast.LENGTH_SHORT);
        listview.startRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESAVE && resultCode == 12) {
            FoxToast.showToast(getContext(), R.string.online_disk_saved, Toast.LENGTH_SHORT);
        }
    }

    /** Comma-separated ids of the folders (folders true) or the files of list; null for none. */
    private static String idsOf(List<OnlineDiskFileBean> list, boolean folders) {
        StringBuilder sb = new StringBuilder();
        for (OnlineDiskFileBean item : list) {
            if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType()) == folders) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item.getId());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            pageNum = 1;
            mPresenter.getListData(pageNum, limit);
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            mPresenter.getListData(pageNum + 1, limit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.clearTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isEditMode()) {
                leaveEditMode();
                return true;
            }
            getActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
