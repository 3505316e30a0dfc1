package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.OnlineDiskTopPopWindow;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.ChooseBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskMyFilesPresenter;
import cn.com.belterix.onlinedisk.presenter.OnlinediskUploadPresenter;
import cn.com.belterix.onlinedisk.ui.activity.OnlineDiskChooseFileActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskChooseDocumentActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskChooseImageActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskDetailDownloadActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskMoveActivity;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskUploadView;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskView;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;
import cn.com.belterix.platcontacts.fragment.PlatContactsSelectFragment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.tools.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的文件: the user's own folders and files of the online disk (school disk, or the cloud disk
 * when "isCloud"), with the space used. A folder opens in place (back goes up); a file opens its
 * details. Upload (pictures, documents, any file) and new folder act on the folder shown; the
 * menu of an item and the multi-selection download, share, move, rename and delete.
 */
public class OnlinediskMyFilesFragment extends BaseFragment implements IOnlinediskView,
        IOnlinediskUploadView, Observer {

    /** The root folder of the user's disk. */
    public static final String ROOT_FOLDER_ID = "document";
    private static final int REQUEST_UPLOAD = 0x301;
    private static final int REQUEST_MOVE = 0x302;

    IXListView listview;
    View emptyView;
    TextView headerTitle;
    View headerBack;
    View headerChooseAll;
    TextView headerOperate;
    TextView headerCancel;
    TextView tvSpace;
    ProgressBar pbSpace;
    LinearLayout llFileNav;
    View llOperate;
    View tvUpload;
    View tvNewFolder;

    private OnlineDiskFileAdapter adapter;
    private LoadMoreListener loadMoreListener;
    private OnlinediskMyFilesPresenter mPresenter = new OnlinediskMyFilesPresenter(this);
    private OnlinediskUploadPresenter spacePresenter = new OnlinediskUploadPresenter(this);
    private OnlineDiskApiImpl api;
    private AppContext appContext;
    private boolean isCloud;
    private boolean isChoiceMode;
    private String savePath;
    private int pageNum = 1;
    private int limit = 15;
    private final List<OnlineDiskFileBean> items = new ArrayList<>();
    /** The folders from the root down to the one shown: ids and names. */
    private final ArrayList<String> folderIds = new ArrayList<>();
    private final ArrayList<String> folderNames = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final RemotoObserver transferObserver = new RemotoObserver() {
        @Override
        public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
            final boolean uploaded = type == OperatingStatus.FINISHED;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listview == null) {
                        return;
                    }
                    // an upload of this disk done: it shows in its folder, and the space changes
                    if (uploaded) {
                        refresh();
                        spacePresenter.getSpage();
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinedisk_my_files, null);
        listview = (IXListView) view.findViewById(R.id.file_list);
        emptyView = view.findViewById(R.id.empty_view);
        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerBack = view.findViewById(R.id.header_back);
        headerChooseAll = view.findViewById(R.id.header_plus);
        headerOperate = (TextView) view.findViewById(R.id.header_operate);
        headerCancel = (TextView) view.findViewById(R.id.tv_back);
        tvSpace = (TextView) view.findViewById(R.id.tv_space);
        pbSpace = (ProgressBar) view.findViewById(R.id.pb_space);
        llFileNav = (LinearLayout) view.findViewById(R.id.ll_file_nav);
        llOperate = view.findViewById(R.id.ll_operate);
        tvUpload = view.findViewById(R.id.tv_upload);
        tvNewFolder = view.findViewById(R.id.tv_new_folder);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCloud = bundle.getBoolean("isCloud", false);
            isChoiceMode = bundle.getBoolean(OnlinediskIndexActivity.KEY_CHOICE_MODE, false);
        }
        appContext = AppContext.getInstance();
        api = new OnlineDiskApiImpl();
        String appId = isCloud ? "YOUR_CLOUD_APP_ID" : "YOUR_DISK_APP_ID";
        savePath = Constants.buildOnlineDiskFilePath(appContext.getHost().getId(), appId);
        initHeader();
        folderIds.add(ROOT_FOLDER_ID);
        folderNames.add(getString(R.string.online_disk_all_file));
        showNav();

        adapter = new OnlineDiskFileAdapter(getContext(), 0, savePath);
        adapter.setCloud(isCloud);
        adapter.setClickListener(new OnlineDiskFileAdapter.ClickListener() {
            @Override
            public void onFunctionBtnClick(OnlineDiskFileBean item, int position, View v) {
                showFunctionMenu(item);
            }
        });
        adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {
            @Override
            public void onItemShortClick(OnlineDiskFileBean item, int position, View v) {
                openItem(item);
            }

            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {
                updateSelectTitle();
            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View v) {
                showFunctionMenu(item);
            }
        });
        listview.setAdapter(adapter);
        listview.setPullRefreshEnable(new RefreshListener());
        loadMoreListener = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreListener);

        if (isChoiceMode) {
            llOperate.setVisibility(View.GONE);
        }
        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadMenu(v);
            }
        });
        tvNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewFolderDialog();
            }
        });
        appContext.getRemoteManager().registerRemoteObserver(transferObserver);
        MsgObservable.getInstance().addObserver(this);
        spacePresenter.getSpage();
        listview.startRefresh();
        return view;
    }

    private void initHeader() {
        headerTitle.setText(isCloud ? R.string.online_disk_cloud_title : R.string.online_disk_my_files);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        headerOperate.setVisibility(View.GONE);
        headerCancel.setVisibility(View.GONE);
        headerChooseAll.setVisibility(isChoiceMode ? View.GONE : View.VISIBLE);
        headerChooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditModel(true);
            }
        });
        headerCancel.setText(R.string.cancel);
        headerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditModel(false);
            }
        });
        headerOperate.setText("全选");
        headerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseBean bean = doChooseAll();
                headerOperate.setText(bean.status);
                updateSelectTitle();
            }
        });
    }

    /** Enters or leaves the multi-selection, with the index's bottom actions. */
    private void setEditModel(boolean edit) {
        adapter.setEditMode(edit);
        headerOperate.setVisibility(edit ? View.VISIBLE : View.GONE);
        headerCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
        headerChooseAll.setVisibility(edit ? View.GONE : View.VISIBLE);
        headerBack.setVisibility(edit ? View.GONE : View.VISIBLE);
        OnlinediskIndexActivity index = getActivity() instanceof OnlinediskIndexActivity
                ? (OnlinediskIndexActivity) getActivity() : null;
        if (edit) {
            headerOperate.setText("全选");
            updateSelectTitle();
            if (index != null) {
                index.showEditModel(OnlinediskIndexActivity.PAGE_TYPE_MY_FILES);
            }
        } else {
            headerTitle.setText(isCloud ? R.string.online_disk_cloud_title : R.string.online_disk_my_files);
            if (index != null) {
                index.cancelEditModel();
            }
        }
    }

    private void updateSelectTitle() {
        if (adapter.isEditMode()) {
            headerTitle.setText("已选" + adapter.getSelectedItem().size() + "个");
        }
    }

    /** The folder shown. */
    public String getCurrentFolderId() {
        return folderIds.get(folderIds.size() - 1);
    }

    /** The loaded items of the folder shown (folders first). */
    public List<OnlineDiskFileBean> getItems() {
        return items;
    }

    private void showNav() {
        llFileNav.removeAllViews();
        for (int i = 0; i < folderNames.size(); i++) {
            final int depth = i;
            TextView tv = new TextView(getContext());
            tv.setText(folderNames.get(i) + " >");
            tv.setPadding(12, 0, 0, 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goUpTo(depth);
                }
            });
            llFileNav.addView(tv);
        }
    }

    /** Opens a folder of the one shown. */
    public void openFolder(OnlineDiskFileBean folder) {
        folderIds.add(folder.getId());
        folderNames.add(folder.getFolderName() != null ? folder.getFolderName() : folder.getFileName());
        showNav();
        refresh();
    }

    private void goUpTo(int depth) {
        while (folderIds.size() > depth + 1) {
            folderIds.remove(folderIds.size() - 1);
            folderNames.remove(folderNames.size() - 1);
        }
        showNav();
        refresh();
    }

    private void refresh() {
        pageNum = 1;
        mPresenter.getAllFileList(getCurrentFolderId(), pageNum, limit);
    }

    private void openItem(OnlineDiskFileBean item) {
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
            openFolder(item);
        } else if (item.isDown()) {
            if (StringUtils.isEmpty(item.getFilepath())) {
                item.setFilepath(savePath + item.getFileName());
            }
            FileUtils.openLocalFile(item.getFilepath(), null, appContext);
        } else if (FileUtils.isImage(FileUtils.getExt(item.getFileName()))) {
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

    // ---------------------------------------------------------------- upload, new folder

    private void showUploadMenu(View anchor) {
        OnlineDiskTopPopWindow window = new OnlineDiskTopPopWindow(getActivity(), anchor);
        List<OnlineDiskTopPopWindow.OnlineDiskPopModel> list = new ArrayList<>();
        list.add(window.new OnlineDiskPopModel(getString(R.string.online_disk_upload_image), R.drawable.icon_file_image));
        list.add(window.new OnlineDiskPopModel(getString(R.string.online_disk_upload_document), R.drawable.icon_file_doc));
        list.add(window.new OnlineDiskPopModel(getString(R.string.online_disk_upload_file), R.drawable.file_icon_unknow));
        window.setInitAdapter(list);
        final OnlineDiskTopPopWindow shown = window;
        window.setListViewItemListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shown.dismiss();
                startUpload(position);
            }
        });
        window.show();
    }

    /** Opens the chooser of pictures (0), documents (1) or any file (2), to upload to the folder shown. */
    public void startUpload(int kind) {
        Intent intent = new Intent();
        if (kind == 0) {
            intent.setClass(getActivity(), OnlinediskChooseImageActivity.class);
        } else if (kind == 1) {
            intent.setClass(getActivity(), OnlinediskChooseDocumentActivity.class);
            intent.putExtra("chooseFileType", 0);
        } else {
            intent.setClass(getActivity(), OnlineDiskChooseFileActivity.class);
            intent.putExtra("fromYunpan", true);
        }
        intent.putExtra("folderId", getCurrentFolderId());
        intent.putExtra("folderName", folderNames.get(folderNames.size() - 1));
        intent.putExtra("isCloud", isCloud);
        startActivityForResult(intent, REQUEST_UPLOAD);
    }

    private void showNewFolderDialog() {
        final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), R.string.online_disk_new_folder,
                R.string.online_disk_new_folder_tips);
        final EditText et = dialog.setEditTextVisbile();
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        dialog.setDismissDisable();
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String name = et.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    FoxToast.showWarning(getActivity(), R.string.online_disk_folder_name_empty, Toast.LENGTH_SHORT);
                    return;
                }
                newFolder(name);
                dialog.hide();
            }
        });
        dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.hide();
            }
        });
        dialog.show();
    }

    /** Makes a folder of that name in the folder shown. */
    public void newFolder(String name) {
        mPresenter.newFolder(getCurrentFolderId(), name);
    }

    // ---------------------------------------------------------------- item actions

    private void showFunctionMenu(final OnlineDiskFileBean item) {
        final boolean folder = OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType());
        final List<String> labels = new ArrayList<>();
        if (!folder) {
            labels.add(getString(item.isDown() ? R.string.online_disk_operate_downloaded
                    : R.string.online_disk_operate_download));
        }
        labels.add(getString(R.string.online_disk_operate_share));
        labels.add(getString(R.string.online_disk_operate_move));
        labels.add(getString(R.string.online_disk_operate_rename));
        labels.add(getString(R.string.online_disk_operate_delete));
        new AlertDialog.Builder(getActivity())
                .setTitle(folder ? item.getFolderName() : item.getFileName())
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String label = labels.get(which);
                        List<OnlineDiskFileBean> one = new ArrayList<>();
                        one.add(item);
                        if (label.equals(getString(R.string.online_disk_operate_download))) {
                            download(item);
                        } else if (label.equals(getString(R.string.online_disk_operate_share))) {
                            share(one);
                        } else if (label.equals(getString(R.string.online_disk_operate_move))) {
                            move(item);
                        } else if (label.equals(getString(R.string.online_disk_operate_rename))) {
                            showRenameDialog(item);
                        } else if (label.equals(getString(R.string.online_disk_operate_delete))) {
                            delete(one);
                        }
                    }
                }).show();
    }

    /** Moves the item: the folder to move it to is chosen next (OnlinediskMoveActivity). */
    public void move(OnlineDiskFileBean item) {
        boolean folder = OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType());
        Intent intent = new Intent(getActivity(), OnlinediskMoveActivity.class);
        intent.putExtra("isCloud", isCloud);
        intent.putExtra("objType", folder ? "folder" : "file");
        intent.putExtra("objId", item.getId());
        intent.putExtra("objParentId", getCurrentFolderId());
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void showRenameDialog(final OnlineDiskFileBean item) {
        final boolean folder = OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType());
        final FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), getString(R.string.online_disk_operate_rename), "");
        final EditText et = dialog.setEditTextVisbile();
        et.setText(folder ? item.getFolderName() : item.getFileName());
        dialog.setDismissDisable();
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String name = et.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    FoxToast.showWarning(getActivity(), R.string.online_disk_folder_name_empty, Toast.LENGTH_SHORT);
                    return;
                }
                rename(item, name);
                dialog.hide();
            }
        });
        dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.hide();
            }
        });
        dialog.show();
    }

    public void rename(OnlineDiskFileBean item, String name) {
        if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
            mPresenter.renameFolder(item.getId(), name);
        } else {
            mPresenter.renameFile(item.getId(), name);
        }
    }

    /** Moves the items to the recycle bin. */
    public void delete(List<OnlineDiskFileBean> list) {
        mPresenter.deletePersonalFileOrFolders(idsOf(list, false), idsOf(list, true));
    }

    /**
     * Shares the items with teachers picked next (PlatContactsSelectFragment); they find them
     * under received files.
     */
    public void share(final List<OnlineDiskFileBean> list) {
        PlatContactsSelectFragment fragment = new PlatContactsSelectFragment();
        Bundle args = new Bundle();
        args.putInt("isfrom", 1);
        args.putBoolean("isDistrict", isCloud);
        fragment.setArguments(args);
        fragment.setSelectListener(new PlatContactsSelectFragment.SelectListener() {
            @Override
            public void onSelected(List<TreeNodeDTO> selected) {
                List<String> uids = new ArrayList<>();
                if (selected != null) {
                    for (TreeNodeDTO node : selected) {
                        if (node.isLeaf() && !uids.contains(node.getId())) {
                            uids.add(node.getId());
                        }
                    }
                }
                if (uids.isEmpty()) {
                    FoxToast.showWarning(getActivity(), R.string.online_disk_share_nobody, Toast.LENGTH_SHORT);
                    return;
                }
                shareTo(list, uids, null);
            }

            @Override
            public List<TreeNodeDTO> getSelected() {
                return new ArrayList<>();
            }
        });
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    /** Shares the items with those users (their ids), with a remark. */
    public void shareTo(List<OnlineDiskFileBean> list, List<String> uids, String remark) {
        mPresenter.shareFile(idsOf(list, false), idsOf(list, true), remark, new Gson().toJson(uids));
    }

    private void download(OnlineDiskFileBean item) {
        for (RemoteJob job : appContext.getRemoteManager().getQueuedRemotes(14)) {
            if (job.getClassFile() != null && item.getId().equals(job.getClassFile().getId())) {
                FoxToast.showToast(getActivity(), "正在下载", Toast.LENGTH_SHORT);
                return;
            }
        }
        ClassFileDTO dto = new ClassFileDTO();
        dto.setId(item.getId());
        dto.setName(item.getFileName());
        dto.setFilePath(savePath);
        dto.setNotityStatus(2);
        dto.setUrl(api.getDownloadURL(item.getId()));
        dto.setSavePath(savePath);
        dto.setSaveName(item.getFileName());
        dto.setAction("download");
        dto.setModelId(14);
        dto.setSuffix(FileUtils.getExt(item.getFileName()));
        dto.setResName(item.getFileName());
        dto.setSize(item.getFileSize());
        appContext.getRemoteManager().remoteLoad(dto);
        FoxToast.showToast(getActivity(), "加入到下载列表", Toast.LENGTH_SHORT);
    }

    // ---------------------------------------------------------------- the index's bottom bar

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

    public void doDownload() {
        for (OnlineDiskFileBean item : adapter.getSelectedItem()) {
            if (!OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType()) && !item.isDown()) {
                download(item);
            }
        }
        setEditModel(false);
    }

    public void doDelete() {
        List<OnlineDiskFileBean> selected = adapter.getSelectedItem();
        if (selected.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.online_disk_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        delete(selected);
        setEditModel(false);
    }

    public void doShare() {
        List<OnlineDiskFileBean> selected = adapter.getSelectedItem();
        if (selected.isEmpty()) {
            FoxToast.showWarning(getActivity(), R.string.online_disk_choose_nothing, Toast.LENGTH_SHORT);
            return;
        }
        share(new ArrayList<>(selected));
    }

    // ---------------------------------------------------------------- presenter callbacks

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
            for (OnlineDiskFileBean file : result.getFiles()) {
                if (FileUtils.isFileExist(savePath + file.getFileName())) {
                    file.setDown(true);
                }
            }
            list.addAll(result.getFiles());
        }
        return list;
    }

    private void updateEmptyStatus(boolean isEmpty) {
        listview.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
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
            listview.setPullLoadEnable(loadMoreListener);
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
            listview.setPullLoadEnable(loadMoreListener);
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
        if (!StringUtils.isEmpty(result)) {
            FoxToast.showToast(getContext(), result, Toast.LENGTH_SHORT);
        }
        refresh();
    }

    @Override
    public void deleteSuccess(String message, int position) {
        FoxToast.showToast(getContext(), R.string.online_disk_deleted, Toast.LENGTH_SHORT);
        refresh();
        spacePresenter.getSpage();
    }

    @Override
    public void getSpaceSuccess(OnlineDiskSpaceResult result) {
        if (result == null || tvSpace == null) {
            return;
        }
        tvSpace.setText(getString(R.string.online_disk_space_format,
                FileUtils.formatFileSize(result.getUseSpace()), FileUtils.formatFileSize(result.getMaxSpace())));
        int percent = result.getMaxSpace() <= 0 ? 0 : (int) (result.getUseSpace() * 100 / result.getMaxSpace());
        pbSpace.setProgress(percent);
    }

    /** The space shown ("used / all"). */
    public CharSequence getSpaceText() {
        return tvSpace.getText();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Message && ((Message) data).what == MsgObservable.TYPE_ONLINEDISK_MOVE_SUCCESS) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listview != null) {
                        refresh();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD || requestCode == REQUEST_MOVE) {
            refresh();
            spacePresenter.getSpage();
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
            refresh();
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            mPresenter.getAllFileList(getCurrentFolderId(), pageNum + 1, limit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MsgObservable.getInstance().deleteObserver(this);
        if (appContext != null) {
            appContext.getRemoteManager().deregisterRemoteObserver(transferObserver);
        }
        mPresenter.clearTasks();
        spacePresenter.clearTasks();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isEditMode()) {
                setEditModel(false);
                return true;
            }
            if (folderIds.size() > 1) {
                goUpTo(folderIds.size() - 2);
                return true;
            }
            getActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
