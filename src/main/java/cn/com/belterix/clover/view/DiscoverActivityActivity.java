/*
 * Shows a paged, filterable list of activities and lets the current user open, delete or edit
 * their own entries. Network calls go through ActivityNetImpl, and every result comes back as a
 * message to mHandler (what 1 for a list page, 8 for a delete, 999 for a network failure).
 * mHandler updates mList, currentPager and the RefreshListView, then changeUI pushes the list to
 * the adapter. Filters are picked in ActivitySift and returned as four SiftDTO values through
 * onActivityResult, and each later request sends them as parameters. A long press on one of the
 * user's own rows stores its index and id, which the delete and edit actions then read.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.activity.adapter.ActivityListAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.activity.bean.ActivityListBean;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoverActivityActivity extends FoxIocActivity implements View.OnClickListener{

    
    private AppContext mApplication;
    
    @Inject
    private HttpUtils httpUtils;
    private static Context mContext;
    //联网实现类
    private ActivityNetImpl mNetImpl;
    
    @ViewInject(id=R.id.rlv_activity_main)
    private RefreshListView rlv_activity_main;
    
    //头部view
    private HeaderView mHeaderView;

    /**
     * Number of pages already merged into mList. A request asks for page currentPager + 1; this is
     * reset to 0 for first-page loads and incremented only when a page comes back with items.
     */
    private int currentPager = 0;
    /**
     * onActivityResult acts only on this request code, which onSiftClick uses to start the filter
     * screen.
     */
    private final int REQUEST_CODE_FOR_SIFT = 0;
    /**
     * Sent as "limit"; a page with fewer items than this means there is no more data to load.
     */
    private final int NUM_LIMIT_EVERYPAGER = 10;
    private ActivityListAdapter mListAdapter;
    //当前用户id
    private  String mUid;
    //activity列表
    private List<ActivityListItemBean> mList;
    
    @ViewInject(id=R.id.vp_activity_main)
    private ViewPager vp_activity_main;
    @ViewInject(id=R.id.ll_point_group)
    private LinearLayout ll_point_group;
    @ViewInject(id=R.id.layout_head)
    private RelativeLayout layout_head;

    /**
     * Shown only on a long press of a row owned by the current user; it offers delete and edit.
     */
    private FoxListViewDialog mOperateDialog;
    private List<TagItem> mOperationsList;
    /**
     * deleteTag and editTag are kept as fields so the dialog's click handler can tell which row
     * was chosen by comparing with equals.
     */
    private TagItem deleteTag;
    private TagItem editTag;
    //长点击选中的item位置
    private int mCurrentPosition;
    
    //当前状态对应的筛选条件内容s
    //关于我
    private SiftDTO aboutMe;
    //排序方式
    private SiftDTO aboutRanking;
    //按时间
    private SiftDTO aboutTime;
    //活动状态
    private SiftDTO aboutStatus;
    
    //需要删除的活动ID
    private long mActivityId;
    /**
     * The four filter labels show the name of each active filter and are hidden while that filter
     * is at its neutral value.
     */
    @ViewInject(id=R.id.tv_aboutMe)
    private TextView tvAboutMe;
    @ViewInject(id=R.id.tv_aboutRanking)
    private TextView tvAboutRanking;
    @ViewInject(id=R.id.tv_aboutStatus)
    private TextView tvAboutStatus;
    @ViewInject(id=R.id.tv_aboutTime)
    private TextView tvAboutTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_activity_main);
        initView(savedInstanceState);
        initData();
    }

    /**
     * Another screen can set the shared publish flag. It is cleared before the reload so the list
     * is refetched from page 1 only once per set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(ActivityConstant.publishActivitySucceed){
            ActivityConstant.publishActivitySucceed = false;
            currentPager  =  0;
            requestActivityList(true);
        }
    }

    /**
     * Must run before initData, which reads mHeaderView. The sift icon and all four filter labels
     * share onSiftClick, so tapping any of them opens the filter screen.
     */
    private void initView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.ACTIVITY_LIST);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.view_action_title));
        mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
        mHeaderView.getRivPlus().setOnClickListener(mHeaderRightButtonClickListener);
        mHeaderView.getRivSift().setVisibility(View.VISIBLE);
        mHeaderView.getRivSift().setOnClickListener(onSiftClick);
        tvAboutMe.setOnClickListener(onSiftClick);
        tvAboutRanking.setOnClickListener(onSiftClick);
        tvAboutStatus.setOnClickListener(onSiftClick);
        tvAboutTime.setOnClickListener(onSiftClick);
    }
    
    
    /**
     * resultCode is not checked, so any return with extras re-reads all four filters, and a
     * missing one becomes null and is left out of later requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_FOR_SIFT && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                aboutMe = (SiftDTO)bundle.getSerializable("curAboutMe");
                // A label is shown only when its filter id is not the neutral value: an empty
                // string here and for time and status, "default" for ranking.
                if(aboutMe != null && !"".equals(aboutMe.getId())) {
                    tvAboutMe.setVisibility(View.VISIBLE);
                    tvAboutMe.setText(aboutMe.getName());
                }else {
                    tvAboutMe.setVisibility(View.GONE);
                }
                aboutRanking = (SiftDTO)bundle.getSerializable("curAboutRanking");
                if(aboutRanking != null && !"default".equals(aboutRanking.getId())) {
                    tvAboutRanking.setVisibility(View.VISIBLE);
                    tvAboutRanking.setText(aboutRanking.getName());
                }else {
                    tvAboutRanking.setVisibility(View.GONE);
                }
                aboutTime = (SiftDTO)bundle.getSerializable("curAboutTime");
                if(aboutTime != null && !"".equals(aboutTime.getId())) {
                    tvAboutTime.setVisibility(View.VISIBLE);
                    tvAboutTime.setText(aboutTime.getName());
                }else {
                    tvAboutTime.setVisibility(View.GONE);
                }
                aboutStatus = (SiftDTO)bundle.getSerializable("curAboutStatus");
                if(aboutStatus != null && !"".equals(aboutStatus.getId())) {
                    tvAboutStatus.setVisibility(View.VISIBLE);
                    tvAboutStatus.setText(aboutStatus.getName());
                }else {
                    tvAboutStatus.setVisibility(View.GONE);
                }
                // The filters have changed, so the list is reloaded from page 1.
                requestActivityList(true);
            }
        }
    }
    
    /**
     * @Title initData
     * @Description 初始化数据成员
     * @return void 返回类型
     */
    private void initData() {
        mApplication = (AppContext) getApplication();
        mContext = this;
        mList = new ArrayList<ActivityListItemBean>();
        mUid = mApplication.getHost().getId();
        mNetImpl = new ActivityNetImpl(mApplication,httpUtils);
        // The plus (create) button is visible only when the host role is "teacher", the id is not
        // "10" and the host is not an admin. When it is visible, the sift icon gets a negative
        // left margin and a positive right margin of one header height, which shifts it left.
        if(!"teacher".equals(mApplication.getHostRole()) || "10".equals(mUid) || mApplication.getHost().isAdmin()) {
            mHeaderView.getRivPlus().setVisibility(View.GONE);
        }else {
            mHeaderView.getRivPlus().setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mHeaderView.getRivSift().getLayoutParams();
            int size = getResources().getDimensionPixelSize(R.dimen.widget_header_height);
            layoutParams.setMargins(-size, 0, size, 0);
            mHeaderView.getRivSift().setLayoutParams(layoutParams);
        }
        // changeUI here creates the adapter over the still-empty mList, so the list view and its
        // listeners exist before the first response arrives.
        initDeleteDialog();
        changeUI();
        requestActivityList(true);
    }
    
    /**
     * @Title initDeleteDialog
     * @Description 初始化删除dialog
     * @return void 返回类型
     */
    private void initDeleteDialog() {
        //dialog相关
        mOperationsList = new ArrayList<TagItem>();
        deleteTag = new TagItem(getString(R.string.delete));
        editTag = new TagItem(getString(R.string.edit_hint));
        mOperationsList.add(deleteTag);
        mOperationsList.add(editTag);
        ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this,false);
        mOperateDialog = new FoxListViewDialog(this, R.string.operation,adapter);
        mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
            @Override
            public void onDialogShow() {
                mOperateDialog.flush();
            }

            @Override
            public void onDialogHide() {
                
            }
            
        }).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes mOperationsList, where delete is 0 and edit is 1. The dialog is
                // dismissed before the chosen action runs.
                TagItem operationItem =  mOperationsList.get(position);
                mOperateDialog.dismiss();
                // 删除
                if (deleteTag.equals(operationItem)) {
                    deleteActivity();
                // 编辑
                }else if(editTag.equals(operationItem)){
                    editActivity();
                }
            }
        });
        
    }

    /**
     * 
     * @Title: changeUI
     * @Description: 总更新UI方法
     * @return void
     */
    private void changeUI() {

        initListView();
    }

    /**
     * @Title initListView
     * @Description 初始化下拉刷新、加载列表的数据
     * @return void 返回类型
     */
    private void initListView() {
        // The adapter and listeners are created only on the first call. Later calls must call
        // setList as well as notifyDataSetChanged, because mHandler may have replaced mList with a
        // new list object.
        if (mListAdapter == null) {
            mListAdapter = new ActivityListAdapter(this, mList, httpUtils.getHost());
            rlv_activity_main.setAdapter(mListAdapter);
            mListAdapter.setAdapterCallBackListener(mListBack);
            rlv_activity_main.setOnItemClickListener(new MyListItemClickListener());
            rlv_activity_main.setOnItemLongClickListener(new MyListItemLongClickListener());
            rlv_activity_main.showHeaderView();
            rlv_activity_main.startLoadingAnimation();
            rlv_activity_main.removeFooterView();
            rlv_activity_main.setOnTaskDoingListener(new MyRefreshListViewListenner());
        } else {
            mListAdapter.setList(mList);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 
     * @Title: initMap
     * @Description: 初始化map参数传递方方法
     * @return Map<String,Object>
     */
    private Map<String, Object> initMap() {
        // A new map is built for every request, so parameters never carry over from one call to
        // the next.
        return new HashMap<String, Object>();
    }

    /**
     * Positions 0 and 1 are not list items, so the item index is position - 2. For example,
     * position 5 opens mList.get(3). Positions from mList.size() + 2 upward are ignored.
     */
    class MyListItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if(position==0){
                return;
            }
            if (position == 1) {
                return;
            }
            if (position < (mList.size() +2)) {
                startNextActivity(position - 2);
            }
        }   
    }
    
    /**
     * Uses the same offset of 2 as the click listener. The dialog opens only when the item's uid
     * equals mUid parsed as a long, so mUid must be numeric. The index and activity id are saved
     * for deleteActivity and editActivity. Every path returns true, so the long press never also
     * fires a normal click.
     */
    class MyListItemLongClickListener implements AdapterView.OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id) {
            if(position==0){
                return true;
            }
            if(position==1){
                return true;
            }
            if(position<(mList.size() + 2)){
                ActivityListItemBean item = mList.get(position-2);
                long uid = item.getUid();
                if(uid==Long.parseLong(mUid)){
                    mCurrentPosition = position - 2;
                    mActivityId = item.getId();
                    mOperateDialog.show();
                }
            }
            return true;
        }
        
    }
    /**
     * mListAdapter is created in onCreate via initData, so it is set by the time this runs;
     * setRunning(false) switches the adapter off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListAdapter.setRunning(false);
    }
    
    /**
     * position is an index into mList, not a list-view position; callers remove the row offset
     * first. The item is passed to the comments screen as the "activity_bean" extra.
     */
    private void startNextActivity(int position){

        if(mList.get(position) != null){
            Intent intent = new Intent(DiscoverActivityActivity.this,ActivityCommentsActivity.class);
            intent.putExtra("activity_bean", mList.get(position));
            startActivity(intent);
        } 
    }

    /**
     * Receives every result from mNetImpl. A Handler created with the no-argument constructor
     * posts to the looper of the thread that created it, so the UI is updated on that thread.
     */
    Handler mHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A network failure ends both the refresh and the load-more states, so neither
                // spinner is left running.
                case 999:
                    rlv_activity_main.refreshingDataComplete();
                    rlv_activity_main.loadMoreDataComplete();
                    FoxToast.showWarning(DiscoverActivityActivity.this, getResources().getString(R.string.check_network_status), Toast.LENGTH_SHORT);
                    break;
                case 1:
                    rlv_activity_main.refreshingDataComplete();
                    ActivityListBean succeededBean = (ActivityListBean)msg.obj;
                    // A null or unsuccessful bean stops loading and disables load-more, and leaves
                    // mList as it was.
                    if(succeededBean!= null && succeededBean.isSuccess()){
                        List<ActivityListItemBean> newList = succeededBean.getList();
                        if(newList != null && !newList.isEmpty()){
                            // Page 0 replaces the list and later pages are appended. For example,
                            // a first page of 10 items sets currentPager to 1 and keeps load-more
                            // on; a next page of 4 gives 14 items, sets currentPager to 2, and
                            // stops load-more because 4 < 10.
                            if (currentPager == 0)
                                mList = newList;
                            else 
                                mList.addAll(newList);
                            //将当前页加1
                            currentPager++;
                            changeUI();
                            rlv_activity_main.loadMoreDataComplete();
                            if (newList.size() < NUM_LIMIT_EVERYPAGER)
                                rlv_activity_main.noMoreDataToBeLoaded();
                        }else{
                            rlv_activity_main.loadMoreDataComplete();
                            rlv_activity_main.noMoreDataToBeLoaded();
                            // An empty first page, for example after a narrower filter, clears the
                            // rows left from the previous result.
                            if (currentPager == 0){
                                mList.clear();
                                changeUI();
                            }
                        }
                    }else{
                        rlv_activity_main.loadMoreDataComplete();
                        rlv_activity_main.noMoreDataToBeLoaded();
                    }
                    break;
                case 8:
                    // Removes the row saved by the long press, then sets the index to -1. The list
                    // is updated only when the server reports success.
                    CheckSucceedBean deleteReturn = (CheckSucceedBean)msg.obj;
                    if(deleteReturn.isSuccess()){
                        mList.remove(mCurrentPosition);
                        mCurrentPosition = -1;
                        changeUI();
                        FoxToast.showToast(DiscoverActivityActivity.this, getString(R.string.delete_activity_success), Toast.LENGTH_SHORT);
                    }else{
                        FoxToast.showWarning(DiscoverActivityActivity.this, getString(R.string.delete_activity_fail), Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 
     * @ClassName: MyRefreshListViewListenner
     * @Description: 刷新数据监听类
     */
    class MyRefreshListViewListenner implements RefreshListView.OnTaskDoingListener{

        @Override
        public void refreshingData(RefreshListView rlv) {
            rlv_activity_main.setExistMoreData(true);
            requestActivityList(true);
        }

        @Override
        public void loadMoreData(RefreshListView rlv) {
            requestActivityList(false);
        }
        
    }
    
    /**
     * 
     * @Title: requestActivityList
     * @Description: 获取活动列表
     * @return void
     */
    private void requestActivityList(boolean isFirstPager) {
        rlv_activity_main.showHeaderView();
        rlv_activity_main.startLoadingAnimation();
        // For a first-page load, the page counter is reset, the list scrolls to the top and
        // load-more is turned back on, so an earlier "no more data" state does not block the new
        // result.
        if (isFirstPager){
            currentPager = 0;
            //返回列表顶部
            rlv_activity_main.setSelection(0);
            rlv_activity_main.setExistMoreData(true);
        } 
        Map<String, Object> map = initMap();
        map.put("page", currentPager + 1);
        map.put("limit", NUM_LIMIT_EVERYPAGER);
        if(aboutRanking != null) {
            map.put("order",aboutRanking.getId());
        }
        if(aboutMe != null) {
            map.put("range", aboutMe.getId());
        }
        if(aboutTime != null) {
            map.put("date", aboutTime.getId());
        }
        if(aboutStatus != null) {
            map.put("status", aboutStatus.getId());
        }
        mNetImpl.requestActivityList(map, mHandler);
    }
    
    /**
     * 
     * @Title: deleteActivity
     * @Description: 删除活动
     * @return void
     */
    private void deleteActivity() {
        // Uses the id saved by the long press. The server's answer comes back to mHandler as
        // message 8.
        Map<String, Object> map = initMap();
        map.put("id",mActivityId);
        mNetImpl.deleteActivity(map, mHandler);
    }
    
    /**
     * Opens the create screen in edit mode with the item saved by the long press, so it relies on
     * mCurrentPosition still pointing into mList.
     */
    private void editActivity() {
        Intent intent = new Intent(this, CreateActivityActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("activity_bean", mList.get(mCurrentPosition));
        startActivity(intent);
    }
    

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        }
    }
    
    /**
     * The current filters are sent under the same keys that onActivityResult reads back, so the
     * filter screen can start from the active selection.
     */
    private View.OnClickListener onSiftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(DiscoverActivityActivity.this, ActivitySift.class);
            intent.putExtra("curAboutMe", aboutMe);
            intent.putExtra("curAboutRanking", aboutRanking);
            intent.putExtra("curAboutTime", aboutTime);
            intent.putExtra("curAboutStatus", aboutStatus);
            startActivityForResult(intent, REQUEST_CODE_FOR_SIFT);
        }
    };
    
    /* 返回 */
    private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
        
        @Override
        public boolean onClick(View view) {
            return false;
        }
    };
    /**
     * 新建活动
     */
    private View.OnClickListener mHeaderRightButtonClickListener = new View.OnClickListener() {
        
        // Opens the create screen with no extras, which is the same screen editActivity opens with
        // "isEdit" set. onStart reloads the list when the shared publish flag is set.
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DiscoverActivityActivity.this,CreateActivityActivity.class);
            startActivity(intent); 
        }
    };
    private ActivityListAdapter.ActivityListAdapterCallBack mListBack = new ActivityListAdapter.ActivityListAdapterCallBack() {
        
        // The adapter reports an mList index, so it goes to startNextActivity without the offset
        // of 2 used for list-view positions.
        @Override
        public void viewPagerClick(int position) {
            startNextActivity(position);
        }
    };
}
