/*
 * Shows the online disk's recycle bin as a paged list and lets the user restore or permanently
 * delete files, one at a time through a per-row popup or in bulk through an edit mode.
 * onCreateView wires the adapter and the pull listeners, then starts a refresh. The listeners ask
 * the presenter for a page, and results come back through refreash, loadMore, showError and the
 * operation callbacks. The items list and pageNum are the state shared by those callbacks, the
 * selection handlers and the bulk actions. Edit mode is switched by the header buttons, the back
 * key and doClearRecycler, and each of these keeps the header widgets and the host activity's edit
 * state in step with the adapter.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskRecyclePresenter;
import cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseFragment;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件回收站
 *
 */
public class OnlinediskRecyclerFragment extends BaseFragment implements
        IOnlinediskView {

    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    private OnlineDiskApiImpl api;

    @Bind(R.id.file_list)
    IXListView listview;
    @Bind(R.id.empty_view)
    View emptyView;

    private OnlineDiskFileAdapter adapter;

    private RefreshListener refreshListener;

    private LoadMoreListener loadMoreLister;

    private String savePath;

    private Resources res;

    private boolean isCloud;

    private TextView header_operate, header_cancel;
    private RotateImageView header_back, header_chooseall;
    /**
     * Created with this fragment as its view, so the presenter reports through the IOnlinediskView
     * methods below; onDestroy clears its tasks.
     */
    private OnlinediskRecyclePresenter mPresenter = new OnlinediskRecyclePresenter(this);
    private TextView header_title;
    /**
     * Number of the last page merged into items; RefreshListener resets it to 1, and loadMore
     * advances it only after a page has arrived.
     */
    private int pageNum = 1;
    /**
     * Page size sent with each request; a page with fewer entries than this is treated as the last
     * one, e.g. 12 entries turn pull-load off while 15 keep it on.
     */
    private int limit = 15;
    /**
     * Rows currently shown: refreash replaces them, loadMore appends to them, and the selection
     * and bulk actions scan them through each bean's selected flag.
     */
    private List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinedisk_recycler,
                null);
        // res must be set before initViews, which reads the tab title from it.
        res = getResources();
        Bundle bundle = getArguments();
        if(bundle != null){
            // Without arguments, isCloud stays false and the non-cloud app id is used.
            isCloud = bundle.getBoolean("isCloud", false);
        }

        String appId;
        if(isCloud){
            appId = "YOUR_CLOUD_DISK_APP_ID";
        }else{
            appId = "YOUR_SCHOOL_DISK_APP_ID";
        }

        initViews(view);
        this.api = new OnlineDiskApiImpl();
        // Files for this host and disk are stored under savePath, which the adapter receives
        // together with the isCloud flag.
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), appId);
        adapter = new OnlineDiskFileAdapter(this.getContext(), 4, savePath);
        adapter.setCloud(isCloud);
        // A row's function button opens the restore/delete popup for that row.
        adapter.setClickListener(new OnlineDiskFileAdapter.ClickListener() {

            @Override
            public void onFunctionBtnClick(OnlineDiskFileBean item,
                                           int position, View view) {
                showFunctionWindow(item, position, view);
            }
        });
        adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {

            @Override
            public void onItemShortClick(final OnlineDiskFileBean item,
                                         int position, View view) {


            }


            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {
                // Recomputes the header after each toggle from the adapter's selected count: with
                // 3 of 5 selected the button offers select-all, with 5 of 5 it offers cancel, and
                // the title shows the count either way.
                int count = adapter.getSelectedItem().size();
                if (count < items.size()) {
                    header_operate.setText(R.string.hw_check_all);
                } else if (count == items.size()) {
                    header_operate.setText(R.string.cancle_choose_all);
                }
                header_title.setText("已选" + count + "个");

            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item,
                                            int position, View view) {

            }

        });
        listview.setAdapter(adapter);

        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        // Triggers the first load through the refresh path, so page 1 is fetched just as on a
        // pull.
        listview.startRefresh();

        return view;
    }

    /**
     * Finds the header widgets and sets their listeners. The listeners use header_operate and
     * adapter, which are assigned at the end of this method and after it returns, but the
     * listeners run only on clicks, by which point both exist.
     */
    private void initViews(View view) {
        header_title = (TextView) view.findViewById(R.id.header_title);// 标题
        header_cancel = (TextView) view.findViewById(R.id.tv_back);
        header_back = (RotateImageView) view.findViewById(R.id.header_back);// 返回
        header_chooseall = (RotateImageView) view.findViewById(R.id.header_plus);// 多选
        header_chooseall.setImageResource(R.drawable.muti_choise);

        final String title = res.getString(R.string.online_disk_tab_recycler);

        header_chooseall.setVisibility(View.VISIBLE);
        header_chooseall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode swaps back and multi-select for cancel and select-all, starts
                // the count at zero and tells the host activity to show its edit controls.
                header_operate.setVisibility(View.VISIBLE);
                header_cancel.setVisibility(View.VISIBLE);
                header_chooseall.setVisibility(View.GONE);
                header_back.setVisibility(View.GONE);
                adapter.setEditMode(true);
                header_title.setText("已选0个");
                ((OnlinediskIndexActivity) getActivity()).showEditModel(4);
            }
        });
        header_cancel.setText("取消");
        header_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reverses the edit-mode swap and restores the tab title captured above.
                header_operate.setVisibility(View.GONE);
                header_cancel.setVisibility(View.GONE);
                header_chooseall.setVisibility(View.VISIBLE);
                header_back.setVisibility(View.VISIBLE);
                adapter.setEditMode(false);
                header_title.setText(title);
                ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
            }
        });

        header_title.setText(title);
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        header_operate = (TextView) view.findViewById(R.id.header_operate);
        header_operate.setText("全选");
        header_operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when there are rows: if not every row is selected it selects all,
                // otherwise it clears all. It then recounts through the adapter after
                // notifyDataSetChanged, so the title matches the flags.
                if (!CollectionUtils.isEmpty(items)) {
                    int count = adapter.getSelectedItem().size();
                    if (count < items.size()) {
                        for (OnlineDiskFileBean bean : items) {
                            bean.setSelected(true);
                        }
                        header_operate.setText(R.string.cancle_choose_all);
                    } else {
                        for (OnlineDiskFileBean bean : items) {
                            bean.setSelected(false);
                        }
                        header_operate.setText(R.string.hw_check_all);
                    }
                    adapter.notifyDataSetChanged();
                    int count2 = adapter.getSelectedItem().size();
                    header_title.setText("已选" + count2 + "个");
                }
            }
        });

    }

    /**
     * 清空回收站
     */
    public void doClearRecycler() {
        // Edit mode is left before the presenter call, so the header is restored even when the bin
        // is empty and nothing is sent; no confirmation is asked for here.
        adapter.setEditMode(false);
        header_operate.setVisibility(View.GONE);
        header_chooseall.setVisibility(View.VISIBLE);
        header_cancel.setVisibility(View.GONE);
        header_back.setVisibility(View.VISIBLE);
        header_title.setText(res.getString(R.string.online_disk_tab_recycler));
        ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
        if (!CollectionUtils.isEmpty(items)) {
            mPresenter.clearRecycler();
        }
    }

    /**
     * 还原（多个）
     */
    public void doRecover() {
        // Does nothing when the list is empty; otherwise it gathers the selected beans and either
        // asks for confirmation or shows a toast that nothing is selected.
        if (!CollectionUtils.isEmpty(items)) {
            final List<OnlineDiskFileBean> fileNeedRecover = new ArrayList<OnlineDiskFileBean>();
            for (OnlineDiskFileBean item : items) {
                if (item.isSelected()) {
                    fileNeedRecover.add(item);
                }
            }
            if (fileNeedRecover.size() > 0) {
                FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), "提示", "确定还原文件吗？");
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ids are joined only when the user confirms, from the selection fixed
                        // when the dialog opened, so selection changes made while the dialog is up
                        // don't alter the request.
                        String fileIds = listToString(fileNeedRecover);
                        mPresenter.recoverRecyclerFile(fileIds);
                    }
                });
                dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                FoxToast.showToast(getContext(), "没有文件被选中！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 永久删除回收站文件（多个）
     */
    public void doRemove() {
        // Same flow as doRecover, but on confirmation the presenter is asked to delete the
        // selected files permanently.
        if (!CollectionUtils.isEmpty(items)) {
            final List<OnlineDiskFileBean> fileNeedRemove = new ArrayList<OnlineDiskFileBean>();
            for (OnlineDiskFileBean item : items) {
                if (item.isSelected()) {
                    fileNeedRemove.add(item);
                }
            }
            if (fileNeedRemove.size() > 0) {
                FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), "提示", "确定永久删除文件吗？");
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fileIds = listToString(fileNeedRemove);
                        mPresenter.removeRecyclerFile(fileIds);
                    }
                });
                dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                FoxToast.showToast(getContext(), "没有文件被选中！", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 显示操作选项
     */
    private void showFunctionWindow(final OnlineDiskFileBean item,
                                    final int position, final View parentview) {
        // The popup is anchored to the row's function icon rather than to the whole row.
        View opView = parentview.findViewById(R.id.iv_function);
        View view = View.inflate(getContext(),
                R.layout.popup_onlinedisk_function_layout, null);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        LinearLayout ll_pop_container = (LinearLayout) view
                .findViewById(R.id.ll_pop_container);

        LinearLayout restoreLin = (LinearLayout) view.findViewById(R.id.receive_pop_restore_lin);
        LinearLayout deleteLin = (LinearLayout) view.findViewById(R.id.receive_pop_delete_lin);

        restoreLin.setVisibility(View.VISIBLE);
        deleteLin.setVisibility(View.VISIBLE);

        deleteLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete acts only on the tapped item, and the popup is dismissed before the
                // confirmation dialog opens.
                final List<OnlineDiskFileBean> fileNeedRemove = new ArrayList<OnlineDiskFileBean>();
                fileNeedRemove.add(item);
                if (fileNeedRemove.size() > 0) {
                    window.dismiss();
                    FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), "提示", "确定永久删除文件吗？");
                    dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String fileIds = listToString(fileNeedRemove);
                            mPresenter.removeRecyclerFile(fileIds);
                        }
                    });
                    dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });


        restoreLin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restore is built the same way for the single tapped item; ids are joined only
                // after confirmation.
                window.dismiss();
                final List<OnlineDiskFileBean> fileNeedRecover = new ArrayList<OnlineDiskFileBean>();
                fileNeedRecover.add(item);

                FoxConfirmDialog dialog = new FoxConfirmDialog(getActivity(), "提示", "确定还原文件吗？");
                dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fileNeedRecover.size() > 0) {
                            String fileIds = listToString(fileNeedRecover);
                            mPresenter.recoverRecyclerFile(fileIds);
                        }
                    }
                });
                dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // A background drawable together with focusable and outside-touchable settings lets
        // touches outside the popup, and the back key, dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // Measuring with unspecified specs gives the content a measured size before it is shown,
        // which showWindow reads to place it.
        view.measure(0, 0);
        showWindow(window, opView, ll_pop_container);
    }

    public void showWindow(PopupWindow window, View parent,
                           LinearLayout container) {
        // Centres the popup horizontally on the anchor and places it below the anchor when it
        // fits, above otherwise. E.g. with the anchor at y 1700 and height 100, a popup height of
        // 300 and a screen height of 1920, 1700+300+100 = 2100 > 1920, so it opens above at y 1400
        // with bg_pop_down. The x position is anchor x + anchor width/2 − popup width/2, e.g. 900
        // + 50 − 540 = 410.
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int popupWindowWidth = window.getContentView().getMeasuredWidth();
        int popupWindowHeight = window.getContentView().getMeasuredHeight();
        // Both offsets are zero, so the popup sits flush against the anchor's top or bottom edge.
        int topOffset = 0;
        int bottomOffset = 0;
        int screenHeight = getActivity().getWindowManager()
                .getDefaultDisplay().getHeight();
        // 下方空间不足时显示在按钮上方
        if ((location[1] + popupWindowHeight + parent.getHeight()) > screenHeight) {
            container.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.bg_pop_down));
            window.showAtLocation(parent, 0, location[0] + parent.getWidth()
                            / 2 - popupWindowWidth / 2,
                    location[1] - popupWindowHeight + topOffset);
        } else {// 否则显示在按钮下方
            container.setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.bg_pop_up));
            window.showAtLocation(parent, 0, location[0] + parent.getWidth()
                            / 2 - popupWindowWidth / 2,
                    location[1] + parent.getHeight() - bottomOffset);
        }
    }

    @Override
    public void refreash(OnlineDiskFileListResult result) {
        // Both indicators are stopped first, so any result, even an empty one, ends the spinner.
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
        // Folders come first and are tagged as the folder type; files follow in the order
        // received.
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

        if (CollectionUtils.isEmpty(mList)) { // 列表为空时展示空界面
            updateEmptyStatus(true);
        } else {
            updateEmptyStatus(false);
        }

        if (mList.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        // The whole list is replaced, so a refresh drops any rows that earlier load-mores added.
        items.clear();
        items.addAll(mList);
        adapter.setList(items);


        // In edit mode the header is reset to select-all with zero selected, to match the reloaded
        // list.
        if (adapter.isEditMode()) {
            header_operate.setText(R.string.hw_check_all);
            header_title.setText("已选0个");
        }
    }

    @Override
    public void loadMore(OnlineDiskFileListResult result) {
        // pageNum advances before the rows are merged, so the next pull asks for the following
        // page.
        pageNum++;
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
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

        // An empty extra page leaves the empty view as it was, because the earlier rows remain.
        if (!CollectionUtils.isEmpty(mList)) {
            updateEmptyStatus(false);
        }

        if (mList.size() < limit) {
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        // Appends after the existing rows, so folder-before-file order holds only within each
        // page.
        items.addAll(mList);
        adapter.setList(items);
    }

    @Override
    public void showError() {
        // Marks the load as failed and stops both indicators; items and pageNum are kept, so a
        // later pull starts again from the current state.
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
        listview.setLoadFailed();
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    @Override
    public void operateSuccess(String message) {
        // 重新刷新一下列表
        listview.startRefresh();
        FoxToast.showToast(getContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void operateFailed(String message) {
        // The message argument is not shown; a generic network-error toast is used instead.
        FoxToast.showException(getContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    /**
     * 删除成功
     */
    @Override
    public void deleteSuccess(String message, int type) {
        // Empties the shown rows without a new request, then notifies the adapter and shows the
        // returned message.
        items.clear();
        adapter.notifyDataSetChanged();
        FoxToast.showToast(getContext(), message, Toast.LENGTH_SHORT);
    }

    // 更新回收站为空的空界面
    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 点击 返回键 时
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed either way: in edit mode it leaves edit mode just as the cancel button
        // does, otherwise it closes the activity; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isEditMode()) {

                adapter.setEditMode(false);
                header_operate.setVisibility(View.GONE);
                header_chooseall.setVisibility(View.VISIBLE);
                header_cancel.setVisibility(View.GONE);
                header_back.setVisibility(View.VISIBLE);
                header_title.setText(res.getString(R.string.online_disk_tab_recycler));
                ((OnlinediskIndexActivity) getActivity()).cancelEditModel();
            } else {
                getActivity().finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 接口拼接文件Id参数 专用
    private String listToString(List<OnlineDiskFileBean> content) {

        // Joins the beans' ids with commas and cuts the trailing comma, e.g. ids 7 and 9 give 7,9,
        // and then 7,9; a null or empty list returns null. Every caller here passes a list with at
        // least one bean.
        String str = null;
        if (content != null && (content == null || content.size() != 0)) {

            int listSize = content.size();
            StringBuffer noticeSb = new StringBuffer();
            for (int i = 0; i < listSize; i++) {
                noticeSb.append(content.get(i).getId()).append(",");
            }
            String noticeStr = noticeSb.toString();
            str = noticeStr.substring(0, noticeSb.length() - 1);

        }
        return str;
    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // Reset to 1 before the request, so a refresh always starts over and the next
            // load-more asks for page 2.
            pageNum = 1;
            mPresenter.getListData(pageNum, limit);
        }
    }

    private class LoadMoreListener implements IXListViewLoadMore {

        @Override
        public void onLoadMore() {
            // The next page is requested, and pageNum advances only when loadMore receives it, so a
            // failed load-more retries the same page.
            mPresenter.getListData(pageNum + 1, limit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's pending tasks once the fragment is destroyed.
        mPresenter.clearTasks();
    }

}
