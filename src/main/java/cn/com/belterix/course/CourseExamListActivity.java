/*
 * Shows the exams of one course as a paged list with pull-to-refresh and load-more. The course
 * comes from the intent extras. Each page is fetched on a background task from the course material
 * API with the type "course_quiz", and the listener bound to the request type merges results into
 * one shared list. Tapping a row opens the exam question screen for a result, and the returned
 * result code updates that row's completion count or status in place. The statistics image and
 * button open the per-class results only when the exam has at least one completion; otherwise they
 * show an info dialog.
 */
package cn.com.belterix.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.exam.ExamClassList;
import cn.com.belterix.exam.ExamQuestionView;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CourseExamListActivity extends BaseActivity {

    private Context ctx;
    private AppContext appContext;
    private IXListView listview;
    private View emptyView;

    private CourseExamListAdapter adapter;
    /**
     * Page size sent with each request; a reply shorter than this is taken to be the last page.
     */
    private int limit = 10;
    private int pageNum = 1;
    /**
     * Request types passed to getListData and kept by the listener, so it knows whether to replace
     * the list or append to it.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    private RefreshListener refreshListener = null;
    private LoadMoreListener loadMoreLister = null;
    private FoxConfirmDialog dialogInfo;

    /**
     * Holds every page loaded so far; a refresh clears it and load-more appends to it, and the
     * adapter is given this same list.
     */
    private List<ExamDTO> items = new ArrayList<ExamDTO>();
    private CourseApi api;
    /**
     * The single in-flight page request; getListData replaces it each time.
     */
    private BaseTask<Void,CourseMaterialResult> getDataTask;
    private CourseDTO item;
    private ImageView header_back;
    private TextView header_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_weike_list_layout);
        ctx = this;
        appContext = AppContext.getInstance();
        api = new CourseApiImpl();
        emptyView = findViewById(R.id.empty_view);
        initHeaderView();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // The course whose id is sent with every page request and whose creator name is copied
            // onto each exam.
            item = (CourseDTO) b.get("item");//课程对象
        }

        listview = (IXListView) findViewById(R.id.listview);
        adapter = new CourseExamListAdapter(ctx);
        adapter.setListener(new CourseExamListAdapter.OnBtnClickListener() {
            @Override
            public void onImageStatisticsClick(View v, ExamDTO item) {
                // Completion above zero means there are answers to show, so the class results
                // screen opens; with zero or a null item the dialog explains instead.
                if(item != null && item.getComplete() > 0){
                    //跳转答题信息
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("ExamDTO", item);
                    intent.putExtras(b);
                    intent.setClass(ctx, ExamClassList.class);
                    startActivity(intent);
                }else {
                    //显示提示信息
                    showDialog();
                }

            }

            // Same rule as the image click: results open only for an exam with at least one
            // completion.
            @Override
            public void onBtnStatisticsClick(View v, ExamDTO item) {
                if(item != null && item.getComplete() > 0){
                    //跳转答题信息
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("ExamDTO", item);
                    intent.putExtras(b);
                    intent.setClass(ctx, ExamClassList.class);
                    startActivity(intent);
                }else {
                    //显示提示信息
                    showDialog();
                }

            }
        });
        listview.setAdapter(adapter);
        refreshListener = new RefreshListener();
        listview.setPullRefreshEnable(refreshListener);
        loadMoreLister = new LoadMoreListener();
        listview.setPullLoadEnable(loadMoreLister);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's position counts header rows, so they are subtracted to get the
                // adapter index; with one header, tapping position 1 gives index 0.
                int mPosition = position - listview.getHeaderViewsCount();
                ExamDTO item = (ExamDTO) adapter.getItem(mPosition);
                if(item != null){
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putInt("POSITION", mPosition);
                    b.putParcelable("ExamDTO", item);
                    // The host id is passed as a Long, so Long.valueOf must be able to convert
                    // whatever getId() returns.
                    b.putLong("UID", Long.valueOf(appContext.getHost().getId()));
                    b.putString("ViewFlag", "exam_view");
                    intent.putExtras(b);
                    intent.setClass(getApplicationContext(), ExamQuestionView.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        // Triggers the refresh listener, so the first page loads through the same path as a
        // pull-to-refresh.
        listview.startRefresh();
    }

    private void initHeaderView(){
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.titile_exam_header));
    }

    private void getListData(final int type){
        // A request still running is cancelled before a new one starts, so its stale page does not
        // land on top of the newer one.
        if(getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING){
            getDataTask.cancel(true);
        }
        getDataTask = new BaseTask<Void, CourseMaterialResult>() {
            @Override
            protected CourseMaterialResult doInBackground(Void... params) {
                CourseMaterialResult result = null;
                try {
                    // pageNum is read when the background work runs, after the refresh or
                    // load-more listener has already set or advanced it.
                    result = api.getCourseMaterialList(item.getCourseId(), "course_quiz", pageNum, limit);
                } catch (Exception e) {
                    // A failure is reported through progress as an HttpConnectException, and null
                    // is returned as the result.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return result;
            }
        };
        // The listener is bound to this request's type, so a later request of a different type
        // cannot change how this reply is handled.
        getDataTask.setTaskListener(new GetDataTaskListener(type));
        getDataTask.execute();
    }

    class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult> {

        int type;

        public GetDataTaskListener(int type){
            this.type = type;
        }

        @Override
        public void onSuccess(CourseMaterialResult result) {
            listview.stopRefresh();
            listview.stopLoadMore();

            // On a server-side failure during load-more, pageNum steps back so the next load-more
            // asks for the same page again; the empty view appears only when nothing has been
            // loaded yet.
            if(!result.isSuccess()){
                FoxToast.showException(ctx, result.getMessage(), Toast.LENGTH_SHORT);
                if(type == LOAD_MORE){
                    pageNum--;
                }
                //如果是报错
                if(items.size() == 0){
                    updateEmptyStatus(true);
                }
            }else {

                List<ExamDTO> mList = result.getExamList();
                // An empty first page after a refresh means the course has no exams, so the empty
                // view replaces the list.
                if(mList.size() == 0 && type == LOAD_REFREASH){
                    updateEmptyStatus(true);
                }

                // With limit 10, a page of 7 turns off load-more and a page of 10 keeps it on; a
                // final page of exactly 10 leaves it on until the next request returns 0.
                if (result.getExamList().size() < limit) {
                    listview.disablePullLoad();
                } else {
                    listview.setPullLoadEnable(loadMoreLister);
                }
                // A refresh replaces the list from page 1, while load-more keeps earlier pages and
                // appends.
                if(type == LOAD_REFREASH){
                    items.clear();
                }
                //设置对象
                for (ExamDTO dto : mList) {
                    // Each exam gets the course creator's name so the rows can show it.
                    dto.setName(item.getCreateCourseUName());
                }
                items.addAll(mList);
                adapter.setList(items);
            }

        }

        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showException(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
            // On a failed refresh only the refresh spinner stops; a failed load-more is marked
            // failed and pageNum is stepped back, so a retry asks for the same page.
            if(type == LOAD_REFREASH){
                listview.stopRefresh();
            }else {
                pageNum--;
                listview.setLoadFailed();
            }
        }
    }

    /**
     * 下拉刷新
     */
    class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // A refresh always restarts from the first page.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request; both failure paths step it back if the load
            // does not succeed.
            pageNum++;
            getListData(LOAD_MORE);
        }
    }

    /**
     * Swaps the list and the empty view so exactly one of them is visible.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data != null){
            Bundle b = data.getExtras();
            // The result's "POSITION" is the adapter index sent when the question screen was
            // opened, and it picks the row to update. Code 1 counts one more completion, code 2
            // only changes the status, and any other code is ignored.
            switch (resultCode) {
                case 1:
                    LogUtils.e("【EXAMQUESTIONVIEW CLASS VIEW】");
                    int examPosition = b.getInt("POSITION");
                    ExamDTO exam = (ExamDTO) adapter.getItem(examPosition);
                    // The row is changed in place and then redrawn, for example a completion count
                    // of 3 becomes 4 with status 1.
                    int complete = exam.getComplete() + 1;
                    exam.setComplete(complete);
                    exam.setStatus(1);
                    adapter.notifyDataSetChanged();
                    break;
                case 2: {
                    int position = b.getInt("POSITION");
                    exam = (ExamDTO) adapter.getItem(position);
                    // Code 2 leaves the completion count as it is and sets the status to 2.
                    exam.setStatus(2);
                    adapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void showDialog() {
        dialogInfo = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_exam_statistics_content);
        // The confirm button needs no action of its own; the dialog is informational only.
        dialogInfo.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButtonText(R.string.btn_dialog_confirm);
        // Cancelling drops the reference; each call builds a new dialog anyway, so the field only
        // points at the latest one.
        dialogInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogInfo != null) {
                    dialogInfo = null;
                }
            }
        });
        dialogInfo.show();
    }
}
