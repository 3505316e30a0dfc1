/*
 * Shows a paged list of homework that can be filtered by teacher and by a praise-only type.
 * onCreate sets up the header and the list and starts a refresh. onRefresh and onLoadMore set the
 * page number and ask the presenter for that page with the current teacher filter and type. The
 * presenter is built with this activity as its view, and the IHomeworkListView callbacks replace
 * or extend the shared datas list, or undo the page step on error. The filter screen and the
 * content screen report back through onActivityResult, which updates the filter state and
 * refreshes the list.
 */
package cn.com.belterix.homework.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.homework.adapter.HomeWorkListAdapter;
import cn.com.belterix.homework.api.HomeWorkService;
import cn.com.belterix.homework.bean.HWTeacherSiftDTO;
import cn.com.belterix.homework.bean.HomeWorkDTO;
import cn.com.belterix.homework.presenter.HomeworkListPresenter;
import cn.com.belterix.homework.ui.view.IHomeworkListView;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkListActivity extends BaseActivity implements IXListViewRefreshListener, IXListViewLoadMore, IHomeworkListView{

    /**
     * These four views are bound by the matching ViewBinder, which casts each one by its id.
     */
    @Bind(R.id.listview)IXListView    mListView;
    @Bind(R.id.sift_scroll)HorizontalScrollView sift_scroll;
    @Bind(R.id.sift_layout)LinearLayout sift_layout;
    @Bind(R.id.emptyView)View emptyView;
    private HeaderView headerView;
    private RotateImageView  headerBack,headerRivPlus;
    private TextView headerSift;
    public final static int LOAD_MORE            = 0x110;
    public final static int LOAD_REFREASH        = LOAD_MORE+1;
    private HomeWorkListAdapter adapter;

    private int page = 1;
    private AppContext app;
    /**
     * The page size sent with every request; a reply with fewer items than this is taken as the
     * last page.
     */
    private static final int limit = 15;
    private Resources res;

    private String teacherId = null;
    private String selectId;
    private static final int RESULT_HW_SIFT_VIEW = 1005;
    private static final int RESULT_HW_HAD_DELETE = 1008;
    /**
     * The type values are sent to the presenter and, as "SubmitFlag", to the content screen.
     */
    private int HOMEWORK_TYPE_ALL = 0;//全部
    private int HOMEWORK_TYPE_STAR = 3;//表扬类
    private int homeworkType = HOMEWORK_TYPE_ALL;//全部
    private HomeworkListPresenter mPresenter = new HomeworkListPresenter(this);

    /**
     * The adapter keeps this same list object, so it is cleared and refilled in place and never
     * reassigned.
     */
    private ArrayList<HomeWorkDTO> datas = new ArrayList<HomeWorkDTO>();
    private ArrayList<HWTeacherSiftDTO> teachers = new ArrayList<HWTeacherSiftDTO>();
    private HomeWorkService homeWorkService;
    private MyHandler mHandler = new MyHandler(this);

    /**
     * The handler holds the activity only weakly, so a queued message does not keep a finished
     * activity alive. A message that arrives after the activity is gone is dropped.
     */
    private static class MyHandler extends Handler{
        WeakReference<HomeWorkListActivity> reference;
        public MyHandler(HomeWorkListActivity context){
            reference = new WeakReference<HomeWorkListActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeWorkListActivity context = reference.get();
            if(context!=null){
                switch (msg.what) {
                    // Scrolls the list back to its first row after a refresh.
                    case R.id.VIEW_TWEETS_REFRESH_TOP:
                        context.mListView.setSelection(0);
                        break;
                }
            }
        }
    }

    /**
     * Shows either the list or the empty view, never both.
     */
    private void updateEmptyStatus(boolean empty){
        if (empty){
            mListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homework_list_layout);
        app = (AppContext) getApplication();
        homeWorkService = (HomeWorkService) BeanFactoryProxy.getBean("homeWorkService");
        res = app.getResources();
        initHeader(savedInstanceState);

        // The adapter must be set before startRefresh, since results are shown through it.
        adapter = new HomeWorkListAdapter(app,datas);
        mListView.setAdapter(adapter);
        mListView.setPullRefreshEnable(this);
        mListView.setPullLoadEnable(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(mListView,view,position,id);
            }
        });
        mListView.startRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from page 1; the scroll to the top is posted to the
        // handler rather than done here.
        page = 1;
        mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);

        updateEmptyStatus(false);
        mPresenter.loadHomework(app.getHost().getId(),teacherId,homeworkType,page,limit);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; onLoadError steps it back if that page fails.
        page ++ ;
        mPresenter.loadHomework(app.getHost().getId(),teacherId,homeworkType,page,limit);
    }

    private void initHeader(Bundle savedInstanceState){
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.hw_homework_title);
        headerBack = headerView.getRivBack();
        headerRivPlus = headerView.getRivPlus();
        // The plus button is hidden and the header's text button becomes the sort button that
        // opens the filter screen.
        headerRivPlus.setVisibility(View.GONE);

        headerSift = headerView.getOperateTextView();
        headerSift.setText(R.string.tv_sort);
        headerSift.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerSift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHomeWorkSift();
            }
        });
    }

    @Override
    public void onRefresh(ArrayList<HomeWorkDTO> result) {
        // An empty first page shows the empty view instead of the list.
        if (result.size() == 0){
            updateEmptyStatus(true);
        }else {
            updateEmptyStatus(false);
        }
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // With limit 15, a reply of 14 items turns off pull-to-load, while a full 15 keeps it on.
        // A last page of exactly 15 therefore needs one more load, which returns fewer and turns
        // it off.
        if(result.size() < limit){
            mListView.disablePullLoad();
        }else {
            mListView.setPullLoadEnable(this);
        }
        // A refresh replaces the whole list, whereas onLoadMore below only appends.
        datas.clear();
        datas.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(ArrayList<HomeWorkDTO> result) {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if(result.size() < limit){
            mListView.disablePullLoad();
        }else {
            mListView.setPullLoadEnable(this);
        }
        datas.addAll(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMarkStarSuccess(HomeWorkDTO hw, int starFlag) {

    }

    @Override
    public void onGetTeacherListSuccess(List<HWTeacherSiftDTO> result) {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onLoadError(String message) {
        // The empty view is shown only when nothing was loaded at all; rows already shown stay
        // visible.
        if (datas.size() == 0){
            updateEmptyStatus(true);
        }
        // The page that failed is asked for again next time.
        if (page > 1)
            page--;
        mListView.setLoadFailed();
        mListView.stopRefresh();
        FoxToast.showWarning(getApplicationContext(),message,Toast.LENGTH_SHORT);
    }

    public void onListItemClick(ListView l,View v, int position, long id){
        // Positions count the list's header rows, so these are subtracted to get the data index.
        // For example, with one header, position 1 maps to datas[0]. Negative indexes (headers)
        // and an index equal to datas.size() (the row just past the data) are ignored.
        int mPosition = position - mListView.getHeaderViewsCount();
        if(mPosition>=0 && mPosition!=datas.size()){
            HomeWorkDTO item = datas.get(mPosition);
            // The row is marked read locally so it redraws at once, before the content screen
            // opens.
            item.setReaded(1);adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.setClass(app, HomeWorkContentActivity.class);
            Bundle b = new Bundle();
            selectId = item.getId();
            b.putString("HomeWorkId",selectId);
            b.putInt("Star",item.getStar());
            b.putString("StdCount",item.getStdCount());
            b.putInt("submitCount",item.getSubmitCount());
            b.putInt("SubmitFlag",homeworkType);
            b.putInt("HasCorrected",item.getHasCorrected());
            intent.putExtras(b);
            startActivityForResult(intent,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by resultCode, not by requestCode, because both screens are
        // started with request code 0; a result without an Intent is ignored.
        if (data!=null){
            Bundle  bundle = data.getExtras();
            switch (resultCode) {
                case HomeWorkContentActivity.RESULT_HW_CONTENT_VIEW:
                    boolean NeedToRefreshPage = bundle.getBoolean("NeedToRefreshPage");
                    if(NeedToRefreshPage){
                        // The content screen asks for a reload only when it sets
                        // NeedToRefreshPage.
                        mListView.startRefresh();
                    }
                    break;
                case RESULT_HW_SIFT_VIEW:
                    if(bundle!=null){
                        // The filter screen's selection replaces the old one entirely. An empty or
                        // missing teacher list clears the teacher filter to null.
                        teachers.clear();
                        ArrayList<HWTeacherSiftDTO> tempTeachers = bundle.getParcelableArrayList("HWTeachers");
                        if (tempTeachers != null && tempTeachers.size() > 0){
                            teachers.addAll(tempTeachers);
                            teacherId = listToString(teachers);
                        }else {
                            teacherId = null;
                        }
                        boolean isStar = bundle.getBoolean("StarSelected",false);
                        if(isStar){
                            homeworkType = HOMEWORK_TYPE_STAR;
                        }else{
                            homeworkType = HOMEWORK_TYPE_ALL;
                        }
                        // The new filter takes effect through a refresh from page 1, and the chip
                        // strip is rebuilt to match.
                        mListView.startRefresh();
                        showSiftView();
                    }
                    break;
                case RESULT_HW_HAD_DELETE:
                    mListView.startRefresh();
                    break;
            }
        }
    }

    private void showSiftView(){
        // getDimensionPixelSize already returns pixels, so the size is later applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        float textSize = res.getDimensionPixelSize(R.dimen.font_h4);
        int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);
        int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
        if(teachers!=null && teachers.size()>0){
            // Old chips are removed first, so that redrawing after each filter change does not
            // duplicate them.
            sift_layout.removeAllViews();
            sift_scroll.setVisibility(View.VISIBLE);
            for (HWTeacherSiftDTO ts:teachers) {
                TextView tvTeacher = new TextView(app);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
                tvTeacher.setPadding(paddingMedium,paddingSmall,paddingMedium,paddingSmall);
                tvTeacher.setBackgroundResource(R.drawable.tv_sift_bg);
                tvTeacher.setText(""+ts.getName());
                tvTeacher.setTextColor(res.getColor(R.color.main_text));
                tvTeacher.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tvTeacher.setLayoutParams(params);
                sift_layout.addView(tvTeacher);
            }
            // Tapping the chip strip reopens the filter screen, just like the header's sort
            // button.
            sift_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoHomeWorkSift();
                }
            });
        }else{
            // With no teacher selected, the whole strip is hidden.
            sift_scroll.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the teachers' uids with commas for the teacherId request filter, and returns null for
     * a null or empty list. For example, uids "a" and "b" build "a,b,", and the final character is
     * cut to give "a,b".
     */
    private String listToString(ArrayList<HWTeacherSiftDTO> list){
        String s = null;
        if(list!=null){
            if(list!=null&&list.size()==0){
                return s;
            }else{
                int listSize=list.size();
                StringBuffer sb = new StringBuffer();
                for(int i=0;i<listSize;i++){
                    sb.append(list.get(i).getUid()).append(",");
                }
                String joined = sb.toString();
                s = joined.substring(0, sb.length()-1);
            }
        }
        return s;
    }

    private void gotoHomeWorkSift(){
        Intent intent = new Intent();
        intent.setClass(app, HomeWorkSiftActivity.class);
        Bundle b = new Bundle();
        // The current teacher selection and type are passed along so the filter screen can open
        // with them already chosen.
        if(teachers!=null && teachers.size()>0){
            b.putParcelableArrayList("TempTeachers", teachers);
        }
        b.putInt("homeworkType",homeworkType);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending presenter work is cleared when the activity is destroyed.
        mPresenter.clearTasks();
    }
}
