/*
 * Lets the user browse the folder tree of an online disk and pick a destination folder. The choice
 * goes back to the caller as a folder id plus a slash-joined display path. Listing runs through
 * OnlinediskMovePresenter: the refresh and load-more listeners ask it for pages of the current
 * parentId, and it answers through refreash, loadMore or showError. Those callbacks fill the
 * shared items list that the adapter shows. A horizontal row of breadcrumb TextViews mirrors the
 * current path: tapping a folder pushes a crumb, while tapping a crumb or pressing back pops
 * crumbs. Each move resets parentId and uploadPath before restarting the refresh, and a dialog can
 * create a new folder inside the current one.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskMovePresenter;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskMoveView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	选择需要移动的路径
 */
public class OnlineDiskPathActivity extends BaseActivity implements IOnlinediskMoveView{

    /**
     * Extra keys under which the tvMove handler returns the chosen folder id and its display path.
     */
    public static final String KEY_RESULT_PATH = "key_result_path";
    public static final String KEY_RESULT_PATH_NAME = "key_result_path_name";
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    @Bind(R.id.widget_header_back) RotateImageView tvCancel;
    @Bind(R.id.tv_move) TextView tvMove;
    @Bind(R.id.header_title) TextView headerTitle;
    @Bind(R.id.header_new_folder) TextView headerNewFolder;
    @Bind(R.id.file_list) IXListView listview;
    @Bind(R.id.empty_view) View emptyView;
    @Bind(R.id.hs_file_nav) HorizontalScrollView hs_file_nav;
    @Bind(R.id.ll_file_nav) LinearLayout ll_file_nav;

    /**
     * Number of the last page appended to items. RefreshListener resets it to 1, and loadMore
     * raises it only after a page arrives.
     */
    private int pageNum = 1;
    /**
     * Page size sent to the presenter. A page shorter than this turns load-more off; for example,
     * 14 rows turns it off and 15 keeps it on.
     */
    private int limit = 15;
    /**
     * Rows the adapter shows: refreash replaces them and loadMore appends to them.
     */
    private List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    private OnlineDiskFileAdapter adapter;

    /**
     * Id of the root folder, used for the first breadcrumb and as the starting parentId.
     */
    private String defaultFolderId = "document";
    private String defaultFolderName = "";
    private InputMethodManager imm;
    /**
     * Folder currently listed. It is returned when the user confirms, and it becomes the parent of
     * any new folder.
     */
    private String parentId = "";
    private String parentName = "";
    private String savePath = "";
    private AppContext appContext;
    private Context ctx;
    private Resources res;
    /**
     * Display path returned with the result, starting at the root name, for example "All/A/B".
     */
    private String uploadPath = "";
    private OnlinediskMovePresenter mPresenter = new OnlinediskMovePresenter(this);

    // 弹框
    private FoxConfirmDialog dialogConfirm;//创建文件夹

    private boolean isCloud;    //是否是云盘，默认否

    //接收上个界面传来的相关数据，解析成员
    private String objType;
    private String objId;
    private String fileIds;
    private String folderIds;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk_path);
        ctx = this;
        res = getResources();
        appContext = (AppContext) getApplication() ;
        imm = (InputMethodManager) appContext.getSystemService(INPUT_METHOD_SERVICE) ;

        //解析上个界面传过来的数据
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            isCloud = extras.getBoolean("isCloud",false);
            objType = extras.getString("objType");
            objId = extras.getString("objId");
            fileIds = extras.getString("fileIds");
            folderIds = extras.getString("folderIds");
            pageType = extras.getString("pageType");
        }
        String viewport;
        // The viewport passed to the path builder depends only on the isCloud extra, which is
        // false when absent.
        if(isCloud){
            viewport = "40c3ff9bbf8a4099a8d91c8fe5ba3787";
        }else{
            viewport = "00dd286646df4307977e728fb61cbe4f";
        }
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), viewport);

        initViews();
        // The root crumb is added only after initViews, so the breadcrumb row holds at least one
        // child from here on.
        hs_file_nav.setVisibility(View.VISIBLE);
        defaultFolderName = res.getString(R.string.online_disk_all_file);
        uploadPath = defaultFolderName;
        addNavView(defaultFolderName, defaultFolderId);
        parentId = defaultFolderId;
        parentName = defaultFolderName;
        tvMove.setText("选定");
        adapter = new OnlineDiskFileAdapter(ctx, 99,savePath);
        adapter.setCloud(isCloud);
        // Only folder taps navigate; taps on other types and long or choose clicks do nothing.
        adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {
            @Override
            public void onItemShortClick(OnlineDiskFileBean item, int position, View childView) {
                if(OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())){
                    addNavView(item.getFolderName(), item.getId());
                    // parentId is updated before startRefresh so that the reload lists the tapped
                    // folder.
                    parentId = item.getId();
                    listview.startRefresh();
                    parentName = item.getFolderName();
                    // Appends to the current path, so "All" plus folder "A" gives "All/A".
                    uploadPath = uploadPath.concat("/" + parentName);
                    tvMove.setText("选定");
                }
            }

            @Override
            public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View childView) {
            }

            @Override
            public void onItemChooseClick(OnlineDiskFileBean item) {

            }
        });
        listview.setAdapter(adapter);

        // Loading goes through startRefresh here and elsewhere in this class; the actual request
        // is sent from RefreshListener.onRefresh.
        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        listview.startRefresh();
    }

    private void initViews() {

        tvMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString(KEY_RESULT_PATH, parentId) ;
                bundle.putString(KEY_RESULT_PATH_NAME, uploadPath) ;
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OnlineDiskPathActivity.this.finish();
            }
        });

        headerNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新建文件夹
                newFolderConfirmDialog();
            }
        });
    }

    /**
     * Each crumb stores the folder id under tag_first and the name under tag_second. buildNavPath
     * and onKeyDown read these tags back by child index, so every child of ll_file_nav must carry
     * both.
     */
    private void addNavView(String folderName, String folderId) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10,0,0,0);
        lp.gravity = Gravity.CENTER_VERTICAL;

        TextView tv = new TextView(ctx);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        tv.setTag(R.id.tag_first, folderId);
        tv.setTag(R.id.tag_second, folderName);
        tv.setText(folderName + " > ");
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tmpId = (String) v.getTag(R.id.tag_first);
                // Tapping the crumb of the folder already shown is ignored.
                if(!tmpId.equals(parentId)){
                    parentId = tmpId;
                    int index = ll_file_nav.indexOfChild(v);
                    // Drops every crumb after the tapped one. With crumbs All, A, B and a tap on A
                    // (index 1), this removes 3-1-1 = 1 view, leaving All, A.
                    ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount()-index-1);
                    listview.startRefresh();
                    // uploadPath becomes the joined path of the breadcrumbs up to the tapped one.
                    uploadPath = buildNavPath(index);
                    tvMove.setText("选定");
                }
            }
        });
        ll_file_nav.addView(tv);
    }

    /**
     * Joins the tag_second names of crumbs 0 through lastIndex with "/". With All, A, B and
     * lastIndex 1 this gives "All/A". lastIndex must be below the child count.
     */
    private String buildNavPath(int lastIndex) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i <= lastIndex; i++) {
            if (i > 0) {
                path.append("/");
            }
            path.append((String) ll_file_nav.getChildAt(i).getTag(R.id.tag_second));
        }
        return path.toString();
    }

    private class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh always restarts from page 1 of the current parentId.
            pageNum = 1;
            mPresenter.getAllFileList(parentId, pageNum, limit);
        }

    }

    private class LoadMoreListener implements IXListViewLoadMore  {
        @Override
        public void onLoadMore() {
            // pageNum is raised only when the page arrives, so a retry after showError asks for
            // the same page again.
            mPresenter.getAllFileList(parentId, pageNum + 1, limit);
        }

    }

    /**
     *	刷新列表
     */
    @Override
    public void refreash(OnlineDiskFileListResult result){
        // Both indicators are stopped whichever request finished. Only the folders of the result
        // are listed, each marked as a folder so that a tap on it navigates.
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
        List<OnlineDiskFileBean> folders = result.getFolders();
        //处理文件夹解析
        if(!CollectionUtils.isEmpty(folders)){
            for (OnlineDiskFileBean folder : folders) {
                folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
            }
            mList.addAll(folders);
        }
        // An empty first page swaps the list for emptyView.
        if(CollectionUtils.isEmpty(mList)){
            updateEmptyStatus(true);
        } else {
            updateEmptyStatus(false);
        }
        if(mList.size()<limit){
            listview.disablePullLoad();
        } else {
            listview.setPullLoadEnable(loadMoreLister);
        }
        // Replaces rather than appends, because a refresh shows page 1 of a possibly different
        // folder.
        items.clear();
        items.addAll(mList) ;
        adapter.setList(items);
    }

    /**
     *	加载更多
     */
    @Override
    public void loadMore(OnlineDiskFileListResult result){
        // pageNum advances only here, so it matches the number of pages appended.
        pageNum++;
        listview.stopRefresh();
        listview.stopLoadMore();
        List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();
        List<OnlineDiskFileBean> folders = result.getFolders();
        //处理文件夹解析
        if(!CollectionUtils.isEmpty(folders)){
            for (OnlineDiskFileBean folder : folders) {
                folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
            }
            mList.addAll(folders);
        }
        // An empty extra page leaves the empty state alone, since earlier rows are still shown.
        if(!CollectionUtils.isEmpty(mList)){
            updateEmptyStatus(false);
        }
        if(mList.size()<limit){
            listview.disablePullLoad();
        }else{
            listview.setPullLoadEnable(loadMoreLister);
        }
        items.addAll(mList) ;
        adapter.setList(items);
    }

    /**
     *	显示错误提示
     */
    @Override
    public void showError(){
        FoxToast.showException(
                getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
        listview.setLoadFailed();
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    /**
     *    接口调用成功提示
     * @param description
     */
    @Override
    public void operateSuccess(String description){
        // Reloads the current folder, for example so a folder just created shows up.
        listview.startRefresh();
        FoxToast.showToast(getApplicationContext(), description,
                Toast.LENGTH_SHORT);
    }

    /**
     *    接口调用失败提示
     */
    @Override
    public void operateFailed(String description){
        FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
    }

    @Override
    public void deleteSuccess(String str, int i) {

    }

    @Override
    public void onSavefileSuccess(String str){
        // Sets result code 12 with no data and closes. The toast uses ctx, which still refers to
        // this activity.
        setResult(12);
        finish();
        FoxToast.showToast(ctx, str, Toast.LENGTH_SHORT);
    }

    /**
     *	操作成功的回调方法
     * @param str
     */
    @Override
    public void onFileOperateSuccess(String str){
        OnlineDiskPathActivity.this.finish();
        FoxToast.showToast(getApplicationContext(), str, Toast.LENGTH_SHORT);
    }

    /**
     * true shows emptyView in place of the list; false does the reverse.
     */
    private void updateEmptyStatus(boolean status){
        if(status) {
            listview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else {
            listview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(ll_file_nav!=null && ll_file_nav.getChildCount() == 1){
                    OnlineDiskPathActivity.this.finish();
                }else if(ll_file_nav!=null && ll_file_nav.getChildCount() > 0){
                    // Reads the id of the second-to-last crumb. With All, A, B (count 3), index 1
                    // becomes the parent, the path becomes "All/A", and then crumb 2 is removed.
                    String tmpId = (String) ll_file_nav.getChildAt(ll_file_nav.getChildCount() - 2).getTag(R.id.tag_first);
                    parentId = tmpId;
                    uploadPath = buildNavPath(ll_file_nav.getChildCount() - 2);
                    ll_file_nav.removeViews(ll_file_nav.getChildCount()-1, 1);
                    listview.startRefresh();
                    tvMove.setText("选定");
                }
                break;
        }
        return true;
    }

    /**
     *	新建文件夹
     */
    private void newFolderConfirmDialog(){
        // The name field is capped at 50 characters. The positive handler hides the dialog itself,
        // and only after the name passes both checks.
        dialogConfirm = new FoxConfirmDialog(this, R.string.online_disk_new_folder, R.string.online_disk_new_folder_tips);
        final EditText et =  this.dialogConfirm.setEditTextVisbile();
        InputFilter[] filters = {new InputFilter.LengthFilter(50)};
        et.setFilters(filters);
        this.dialogConfirm.setTextViewContentMinLines(2);
        dialogConfirm.setDismissDisable();
        dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The emptiness check runs on the untrimmed text, while the name sent to the
                // presenter is trimmed.
                if(StringUtils.isEmpty(et.getText().toString())){
                    FoxToast.showWarning(ctx, "文件夹不能空，请重新输入", Toast.LENGTH_SHORT);
                }else{
                    String content = et.getText().toString().trim();
                    // Rejects names containing characters in these surrogate-pair ranges or the
                    // U+2600–U+27FF block; spaces are removed before matching.
                    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]"
                            + "|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher=emoji.matcher(content.replaceAll(" ", ""));
                    if(matcher.find()){
                        FoxToast.showWarning(ctx, "名称中有非法字符，请重新命名！", Toast.LENGTH_SHORT);
                    }else{
                        dialogConfirm.hide();
                        // The new folder is created under the folder currently listed.
                        mPresenter.newFolder(parentId, content);
                    }
                }
            }
        })
                .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogConfirm.hide();
                    }
                })
                .setPositiveButtonText(R.string.sys_delete_now)
                .setNegativeButtonText(R.string.sys_delete_cancel);
        dialogConfirm.show();
    }

    /*
     * 获得String类型的列表数据item用逗号分割
     */
    private String listToString(List<OnlineDiskFileBean> list){
        // Builds the ids joined by commas, with the trailing comma cut off; a null or empty list
        // returns null.
        String noticeStr = null;
        if(list!=null  && !(list!=null && list.size()==0)){
            int listSize = list.size();
            StringBuffer noticeBuffer = new StringBuffer();
            for(int i=0;i<listSize;i++){
                noticeBuffer.append(list.get(i).getId() + ",");
            }
            noticeStr = noticeBuffer.toString();
            noticeStr = noticeStr.substring(0, noticeBuffer.length()-1);
        }
        return noticeStr;
    }

    /*
     * 输入法隐藏,v 焦点所在view对象
     */
    private void hideSoftInput(View v) {
        // Does nothing when imm is null; any exception from hiding the keyboard is printed and
        // swallowed.
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Tells the presenter to clear its tasks once the activity is being destroyed.
        super.onDestroy();
        //解绑数据
        mPresenter.clearTasks();
    }
}
