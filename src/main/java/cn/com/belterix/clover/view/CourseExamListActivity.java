/*
 * Lists a course's quizzes page by page in a pull-to-refresh list. Pulling down resets pageNum to
 * 1 and reloads, and pulling up raises pageNum and appends; both paths go through getListData,
 * whose background task fetches "course_quiz" material for the course in item. GetDataTaskListener
 * then merges each page into items according to the request type. Tapping an exam opens it for
 * answering with its list position, and the returned result code updates that exam's completion
 * and status in place. Statistics buttons open the class breakdown only once someone has completed
 * the exam.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.CourseExamListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.LogUtils;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CourseExamListActivity extends FoxIocActivity {

    private Context ctx;// 上下文
    private AppContext appContext;
    private ContactItem host;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreLister;
    private IXListView listview;
    @Inject
    private HttpUtils httpUtils;

    private CourseApi api;
    private CourseDTO item;
    private ImageView header_back;
    private TextView header_title;

    private View emptyView;

    private CourseExamListAdapter adapter;
    private FoxConfirmDialog dialogInfo;

    /**
     * Request-type tags passed to getListData and kept by GetDataTaskListener to choose between
     * replacing and appending the list.
     */
    private static final int LOAD_MORE = 0x0110;
    private static final int LOAD_REFREASH = 0x0111;
    /**
     * Page size and 1-based page index sent with each request; a page shorter than limit is taken
     * as the last one.
     */
    private int limit = 10;
    private int pageNum = 1;
    /**
     * Exams accumulated across all loaded pages; the same list object is handed back to the
     * adapter after each page.
     */
    private List<ExamDTO> items = new ArrayList<ExamDTO>();
    private BaseTask<Void, CourseMaterialResult> getDataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.course_weike_list_layout);
        ctx = this;
        appContext = AppContext.getInstance();
        host = appContext.getHost();
        api = new CourseApiImpl();
        this.emptyView = this.findViewById(R.id.empty_view);
        initHeaderView();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // item stays null without extras; getListData reads its course id on the background
            // thread.
            item = (CourseDTO) bundle.get("item");
        }
        listview = (IXListView) findViewById(R.id.listview);
        adapter = new CourseExamListAdapter(ctx);
        adapter.setListener(new CourseExamListAdapter.OnBtnClickListener() {

            @Override
            public void onImageStatisticsClick(View v, ExamDTO exam) {
                // An exam with no completions, or a null exam, shows an explanatory dialog instead
                // of opening the class statistics.
                if (null != exam && exam.getComplete() > 0) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("ExamDTO", exam);
                    intent.putExtras(b);
                    intent.setClass(ctx, ExamClassList.class);
                    startActivity(intent);
                } else {
                    showDialog();
                }
            }

            @Override
            public void onBtnStatisticsClick(View v, ExamDTO exam) {
                // Same rule as the image button: statistics open only for an exam with at least
                // one completion.
                if (null != exam && exam.getComplete() > 0) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("ExamDTO", exam);
                    intent.putExtras(b);
                    intent.setClass(ctx, ExamClassList.class);
                    startActivity(intent);
                } else {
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list's header rows are counted in the click position, so they are subtracted
                // to get the adapter index; that index is sent as "POSITION" and read back in
                // onActivityResult.
                int mPosition = position - listview.getHeaderViewsCount();
                ExamDTO exam = (ExamDTO) adapter.getItem(mPosition);
                if (exam == null) return;
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("POSITION", mPosition);
                b.putParcelable("ExamDTO", exam);
                b.putLong("UID", Long.valueOf(appContext.getHost().getId()));
                b.putString("ViewFlag", "exam_view");
                intent.putExtras(b);
                intent.setClass(getApplicationContext(), ExamQuestionView.class);
                // Request code 0 is not checked on return; onActivityResult acts on the result
                // code alone.
                startActivityForResult(intent, 0);
            }
        });
        listview.startRefresh();
    }


    private void initHeaderView() {
        header_back = (ImageView) findViewById(R.id.header_back);
        header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CourseExamListActivity.this.finish();
            }
        });
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.titile_exam_header));
    }

    private void getListData(final int type) {
        getDataTask = new BaseTask<Void, CourseMaterialResult>() {

            @Override
            protected CourseMaterialResult doInBackground(Void... params) {
                CourseMaterialResult result = null;
                try {
                	Long classId = null;
                	// The class filter is sent only for students whose class id is non-blank;
                	// teachers and students without a class query with a null class id. A class id
                	// such as "42" is parsed to 42L, while a non-numeric value throws and lands in
                	// the catch below.
                	if(host.isStudent() && StringUtils.isNotBlank(host.getClassId())) {
                		classId = Long.parseLong(host.getClassId());
                	}
                    // pageNum and limit are read when the task runs, so they carry the values set
                    // by the refresh or load-more listener that started it.
                    result = api.getCourseMaterialList(item.getCourseId(), "course_quiz", classId, pageNum, limit);
                } catch (Exception e) {
                    // A failure is passed on through publishProgress wrapped as
                    // AlbumConnectException, and null is returned as the result.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return result;
            }

        };
        getDataTask.setTaskListener(new GetDataTaskListener(type));
        getDataTask.execute();
    }

    /**
     * Created per request so the callback knows whether it is handling a refresh or a load-more.
     */
    class GetDataTaskListener implements BaseTask.TaskListener<CourseMaterialResult> {
        int type;
        public GetDataTaskListener(int type) {
            this.type = type;
        }
        @Override
        public void onSucess(CourseMaterialResult result) {
            // Both indicators are stopped because the same listener serves either request type.
            listview.stopRefresh();
            listview.stopLoadMore();
            if (result.isSuccess()) {
                List<ExamDTO> mList = result.getExamList();
                // An empty first page shows the empty view; an empty later page only ends paging.
                if (!(mList.size() > 0) && type == LOAD_REFREASH) {
                    updateEmptyStatus(true);
                }
                // With limit 10, a page of 7 exams disables further pulls, while a full page of 10
                // re-enables load-more because another page may exist.
                if (result.getExamList().size() < limit) {
                    listview.disablePullLoad();
                } else {
                    listview.setPullLoadEnable(loadMoreLister);
                }
                // A refresh replaces what was loaded before; a load-more appends to it.
                if (type == LOAD_REFREASH) {
                    items.clear();
                }
                //设置名称
                for (ExamDTO dto : mList) {
                    // Each exam's name is overwritten with the course creator's name before it is
                    // shown.
                    dto.setName(item.getCreateCourseUName());
                }
                    items.addAll(mList);
                adapter.setList(items);
            } else {
                FoxToast.showException(ctx, result.getMessage(), Toast.LENGTH_SHORT);
                // The page number raised by onLoadMore is rolled back so the next pull asks for
                // the same page again.
                if (type == LOAD_MORE) {
                    pageNum -= 1;
                }
                // The empty view appears only when nothing has been loaded at all; otherwise
                // earlier pages stay visible.
                if (items.size() == 0) {
                    updateEmptyStatus(true);
                }
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {
            FoxToast.showException(ctx, R.string.ex_network_error, Toast.LENGTH_SHORT);
            // A failed refresh leaves pageNum at 1; a failed load-more undoes its increment and
            // marks the footer as failed.
            if (type == LOAD_REFREASH) {
                listview.stopRefresh();
            } else {
                pageNum -= 1;
                listview.setLoadFailed();
            }
        }
    }

    class RefreshListener implements IXListViewRefreshListener {
        @Override
        public void onRefresh() {
            // Reset before loading so the refresh fetches the first page.
            pageNum = 1;
            getListData(LOAD_REFREASH);
        }
    }

    class LoadMoreListener implements IXListViewLoadMore {
        @Override
        public void onLoadMore() {
            // The page number is raised before the request and is rolled back when the request
            // fails.
            pageNum += 1;
            getListData(LOAD_MORE);
        }
    }

    /**
     * Toggles between the list and the empty view, so exactly one of the two is visible.
     */
    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            listview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle b = data.getExtras();
            int examPosition = 0;
            // Result code 1 counts one more completion and sets status 1 for the exam at the
            // returned position; result code 2 only sets status 2. Other codes and a null data
            // intent leave the list unchanged.
            switch (resultCode) {
                case 1:
                    LogUtils.e("【EXAMQUESTIONVIEW CLASS VIEW】");
                    examPosition = b.getInt("POSITION");
                    ExamDTO exam = (ExamDTO) adapter.getItem(examPosition);
                    int complete = exam.getComplete() + 1;
                    exam.setComplete(complete);
                    exam.setStatus(1);
                    // The exam was changed in place through the adapter, so notifying redraws its
                    // row without reloading from the server.
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    int position = b.getInt("POSITION");
                    ((ExamDTO) adapter.getItem(position)).setStatus(2);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Shown when statistics are requested for an exam nobody has completed yet.
     */
    private void showDialog() {
        dialogInfo = new FoxConfirmDialog(this, R.string.sys_exit_title,
                R.string.dialog_exam_statistics_content);
        dialogInfo
                .setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButtonText(R.string.btn_dialog_confirm);
        dialogInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Drops the stored reference when the dialog is cancelled; showDialog builds a new
                // dialog on each call.
                if (dialogInfo != null) {
                    dialogInfo = null;
                }
            }
        });
        dialogInfo.show();
    }
}
