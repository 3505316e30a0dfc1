/*
 * Shows a paged, pull-to-refresh list of exams for the signed-in host, filtered by choices made in
 * a separate sift screen. Refresh and load-more set currentPage and start one background fetch at
 * a time; GetDataTaskListener then replaces or extends categoryExamDatas and toggles the empty
 * view and load-more. The fetch and the sift screen used depend on appContext.isNewStructCourse():
 * one path filters by grade, subject and teacher ids, the other by level, subject, version and
 * grade ids with their list positions. onActivityResult reads replies by result code, updates
 * filter labels or one exam's status, and refreshes when filters change.
 */
package cn.com.belterix.exam;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.CategoryExamDTO;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.exam.api.ExamApi;
import cn.com.belterix.exam.api.ExamApiImpl;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExamView extends BaseActivity implements View.OnClickListener, IXListViewRefreshListener, IXListViewLoadMore{

    /**
     * Tell GetDataTaskListener whether a result is appended (load more) or replaces the list
     * (refresh).
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;

    /**
     * 1-based page for the next request; onRefresh resets it to 1 and onLoadMore raises it before
     * fetching.
     */
    private int currentPage = 1; // 当前页码

    @Bind({R.id.listView})
    IXListView mListView;
    @Bind({R.id.tvGradeSort})
    TextView tvGradeSort;
    @Bind({R.id.tvSubjectSort})
    TextView tvSubjectSort;
    @Bind({R.id.tvTeacherSort})
    TextView tvTeacherSort;
    @Bind({R.id.tvNewSort})
    TextView tvNewSort;

    /**
     * Shown in place of the list when a refresh returns no rows.
     */
    @Bind({R.id.view_load_fail})
    View noDataView;

    private FoxConfirmDialog dialogInfo;
    private HeaderView headerView;
    private TextView tvSort;
    private RotateImageView headerBack;

    /**
     * Backend used by the fetch task for both list variants.
     */
    private ExamApi tweetService;

    private AppContext appContext;

    /**
     * Read once in onCreate; when neither is set, init hides the header sort button.
     */
    private boolean isStudent;
    private boolean isParent;

    /**
     * The single fetch in flight; starting a new request cancels it if it is still running.
     */
    private BaseTask<Void, ArrayList<CategoryExamDTO>> mTask;
    /**
     * Page size sent with each request; a page with fewer rows than this turns load-more off.
     */
    private static final int limit = 15;

    /**
     * Filter ids for the grade/subject/teacher path, set from the sift reply with result code 0;
     * null means that filter is not applied.
     */
    private String subjectId = null;
    private String grade = null;
    private String levelId = null;
    private String teacherId = null;

    ArrayList<CategoryExamDTO> categoryExamDatas = new ArrayList<CategoryExamDTO>();
    private CategoryExamAdapter adapter;

    /**
     * Last choices from that sift screen, sent back to it so it opens with them selected.
     */
    private GradeDTO gradeDTO;
    private SubjectDTO subjectDTO;
    private TeacherDTO teacherDTO;

    //新结构相关


    private String newLevelId = null;
    /**
     * Filter ids for the level/subject/version/grade path, set from the reply with result code
     * 10001.
     */
    private String newSubjectId = null;
    private String newVersionId = null;
    private String newGradeId = null;
    private String newSearchParam = null;

    /**
     * Selected indexes in that sift screen's lists, sent back so it reopens at the same choices.
     */
    private int curLevelPos = 0;
    private int curSubjectPos = 0;
    private int curVersionPos = 0;
    private int curGradePos = 0;

    private SiftDTO curLevel = null;
    private SiftDTO curSubject = null;
    private SiftDTO curVersion = null;
    private SiftDTO curGrade = null;

    /**
     * Option lists returned by that sift screen; each is cleared and refilled on every reply and
     * handed back on the next open.
     */
    private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();


    /**
     * Holds the activity only weakly, so queued messages do not keep a finished screen alive.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testing_comment_layout);
        appContext = (AppContext) getApplication();
        tweetService = new ExamApiImpl();

        initHeaderView(savedInstanceState);

        isStudent = appContext.getHost().isStudent();
        isParent = appContext.getHost().isParent();

        // The adapter shares categoryExamDatas, so the task listener edits that list and then
        // calls notifyDataSetChanged.
        adapter = new CategoryExamAdapter(this, categoryExamDatas);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new mOnItemClickListener());
        mListView.setPullLoadEnable(this);
        mListView.setPullRefreshEnable(this);

        // Sets header visibility and filter-label listeners before the list begins its first
        // refresh.
        init();
        mListView.startRefresh();
    }

    /**
     * Builds the header: back closes the screen, and the operate text opens the sift screen
     * through startActivity().
     */
    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        headerView.setTitle(R.string.titile_exam_header);
        tvSort = headerView.getOperateTextView();
        tvSort.setVisibility(View.VISIBLE);
        tvSort.setText(R.string.tv_sort);
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
            }
        });
    }

    private void init() {
        // 更新成已读取内存
        appContext.dismissMsgState(7);

        // The sort button is shown only to students and parents; for other hosts it is INVISIBLE,
        // which still keeps its space in the header.
        if (!isStudent && !isParent) {
            tvSort.setVisibility(View.INVISIBLE);
        } else {
            tvSort.setVisibility(View.VISIBLE);
        }
        initEvent();
    }

    /**
     * Each filter label reopens the sift screen through onClick.
     */
    private void initEvent() {
        tvGradeSort.setOnClickListener(this);
        tvSubjectSort.setOnClickListener(this);
        tvTeacherSort.setOnClickListener(this);
        tvNewSort.setOnClickListener(this);
    }


    /**
     * Swaps the list and the empty view so exactly one of them is visible.
     */
    private void updateEmptyStatus(boolean isEmpty){
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * TODO 抽象出来
     * @param type
     */
    private void executeRequestDataTask(final int type) {

        // Only a running task is cancelled; a pending or finished one is simply replaced.
        // cancel(true) also lets the worker thread be interrupted.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
        mTask = new BaseTask<Void, ArrayList<CategoryExamDTO>>() {

            @Override
            protected ArrayList<CategoryExamDTO> doInBackground(Void... params) {

                // On failure the result stays null and the error is passed on as progress instead
                // of escaping the background thread.
                ArrayList<CategoryExamDTO> data = null;
                try {
                    // Page and filter fields are read here on the worker thread when the task
                    // runs, so they must be set before execute().
                    if(appContext.isNewStructCourse()){
                        data = tweetService.loadNewExamList(appContext.getHost().getId(),currentPage,limit,newLevelId,newSubjectId,newVersionId,newGradeId,newSearchParam,ExamView.this);
                    }else{
                        data = tweetService.loadExamList(appContext.getHost().getId(), currentPage, limit, subjectId, grade, levelId, teacherId, ExamView.this);
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        // The listener captures the request type, so a refresh and a load-more each get their own
        // handling even when one task replaces the other.
        mTask.setTaskListener(new GetDataTaskListener(type));
        mTask.execute();
    }

    /**
     * Applies a finished fetch for one request type: stops the spinners, updates empty state and
     * load-more, then merges rows.
     */
    class GetDataTaskListener implements BaseTask.TaskListener<ArrayList<CategoryExamDTO>>{

        int type;

        public GetDataTaskListener(int type){
            this.type = type;
        }
        @Override
        public void onSuccess(ArrayList<CategoryExamDTO> result) {
            mListView.stopRefresh();
            mListView.stopLoadMore();

            // Rows without a course name are dropped before display, while the empty and load-more
            // checks below use the unfiltered size. Example: 15 rows with 2 nameless keep
            // load-more on and add 13 rows.
            List<CategoryExamDTO> realList = new ArrayList<CategoryExamDTO>();
            for(CategoryExamDTO dto : result){
                if(!StringUtils.isEmpty(dto.getCourseName())){
                    realList.add(dto);
                }
            }

            // The empty view appears only for an empty refresh; an empty load-more keeps the list
            // shown.
            if(result.size() == 0 && type == LOAD_REFREASH){
                updateEmptyStatus(true);
            }else{
                updateEmptyStatus(false);
            }

            // Example: with limit 15, a page of 9 rows means no further page, so pulling to load
            // more is turned off; a full page of 15 re-enables it.
            if (result.size() < limit) {
                mListView.disablePullLoad();
            } else {
                mListView.setPullLoadEnable(ExamView.this);
            }

            // Refresh replaces the list and load-more appends to it.
            if (type == LOAD_REFREASH) {
                categoryExamDatas.clear();
            }

            categoryExamDatas.addAll(realList);
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showException(getApplicationContext(),R.string.ex_network_error,Toast.LENGTH_SHORT);
            // A failed load-more rolls back currentPage, so the next load-more asks for the page
            // that failed again.
            if(type == LOAD_REFREASH){
                // A failed refresh only stops the spinner; the list keeps the rows it already had.
                mListView.stopRefresh();
            }else{
                // The page is never rolled back below 1.
                if(currentPage > 1){
                    currentPage--;
                }
                mListView.setLoadFailed();
            }
        }

    }

    /**
     * Handles back, the statistics buttons inside list rows, and the four filter labels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_header_back:// 返回
                finish();
                break;
            case R.id.statistics_image: // 点击得是统计按钮
            case R.id.btn_statistics:
                // Row buttons carry their adapter position as a tag, which picks the exam to open.
                int position = Integer.valueOf(v.getTag().toString());// 得到标签的位置
                ExamDTO exam = (ExamDTO) adapter.getItem(position);

                // Statistics open only when getComplete() is above zero; at zero or for a missing
                // exam the notice dialog is shown instead.
                if (null != exam && exam.getComplete() > 0) { // exam已批阅完成 进入列表页面
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putParcelable("ExamDTO", exam);
                    intent.putExtras(b);
                    intent.setClass(this, ExamClassList.class);
                    startActivity(intent);
                } else { // exam还未批阅 弹出提示对话框 提示先进入班级进行批阅
                    showDialog();
                }
                break;

            case R.id.tvGradeSort:
            case R.id.tvSubjectSort:
            case R.id.tvTeacherSort:
            case R.id.tvNewSort:
                startActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the sift screen matching the course structure and passes the current choices so it
     * reopens with them; the reply comes back through onActivityResult, keyed by result code.
     */
    private void startActivity() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if(appContext.isNewStructCourse()){
            intent.setClass(getApplicationContext(), NewSiftView.class);
            b.putInt("curLevelIndex", curLevelPos);
            b.putInt("curSubjectIndex", curSubjectPos);
            b.putInt("curVersionIndex", curVersionPos);
            b.putInt("curGradeIndex", curGradePos);

            // The cached option lists go out alongside the indexes and come back in the 10001
            // reply.
            b.putSerializable("tempLevel",tempLevelList);
            b.putSerializable("tempSubject",tempSubjectList);
            b.putSerializable("tempVersion",tempVersionList);
            b.putSerializable("tempGrade",tempGradeList);
        }else{
            intent.setClass(getApplicationContext(), SiftView.class);
            b.putInt("ClassFlag", 1000);
            b.putParcelable("GradeDTO", gradeDTO);
            b.putParcelable("SubjectDTO", subjectDTO);
            b.putParcelable("TeacherDTO", teacherDTO);
        }
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    /**
     * Dispatches on resultCode, not requestCode: 0 and 10001 carry filters from the two sift
     * screens, 1 and 2 change one exam's status, and 3 does nothing. A null data intent is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle b = data.getExtras();

            switch (resultCode) {
                case 0: // 回调过滤视图返回的值
                    // Each missing DTO clears its filter id and hides its label, so removing a
                    // choice in the sift screen drops that filter here.
                    gradeDTO = (GradeDTO) b.get("GradeDTO");
                    subjectDTO = (SubjectDTO) b.get("SubjectDTO");
                    teacherDTO = (TeacherDTO) b.get("TeacherDTO");
                    if (gradeDTO != null) {
                        tvGradeSort.setVisibility(View.VISIBLE);
                        tvGradeSort.setText(gradeDTO.getLevelGradeName());
                        grade = gradeDTO.getGrade();
                        levelId = gradeDTO.getLevelId();// 点击或者取消都给levelId重新赋值

                    } else {
                        tvGradeSort.setVisibility(View.GONE);
                        grade = null;
                        levelId = null;
                    }
                    if (subjectDTO != null) {
                        tvSubjectSort.setVisibility(View.VISIBLE);
                        tvSubjectSort.setText(subjectDTO.getSubjectName());
                        subjectId = subjectDTO.getSubjectId();
                    } else {
                        tvSubjectSort.setVisibility(View.GONE);
                        subjectId = null;
                    }
                    if (teacherDTO != null) {
                        tvTeacherSort.setVisibility(View.VISIBLE);
                        tvTeacherSort.setText(teacherDTO.getAuthorName());
                        teacherId = teacherDTO.getTeacherId();
                    } else {
                        tvTeacherSort.setVisibility(View.GONE);
                        teacherId = null;
                    }
                    // Reloads from page 1 with the new filters.
                    mListView.startRefresh();
                    break;
                case 1:

                    // TODO 改变状态信息

                    LogUtils.e("【EXAMQUESTIONVIEW CLASS VIEW】");
                    // POSITION is the adapter index sent by mOnItemClickListener; that exam's
                    // complete count goes up by one (2 becomes 3) and its status becomes 1.
                    int examPosition = b.getInt("POSITION"); // 得到当前点击的试卷
                    ExamDTO exam = (ExamDTO) adapter.getItem(examPosition);
                    int complete = exam.getComplete() + 1;
                    exam.setComplete(complete);
                    exam.setStatus(1);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Sets the exam at POSITION to status 2 without changing its complete count.
                    int position = b.getInt("POSITION");
                    ExamDTO e = (ExamDTO) adapter.getItem(position);
                    e.setStatus(2);
                    adapter.notifyDataSetChanged();
                    break;

                // Same steps for level, subject, version and grade: read the index and chosen
                // item, replace the cached list, then either show the label and keep the id or
                // hide it and clear the id.
                case 10001:
                    curLevelPos = b.getInt("curLevelIndex");
                    curLevel = (SiftDTO) b.getSerializable("curLevel");

                    // Cleared before refilling, so a reply without this list leaves the cache
                    // empty.
                    tempLevelList.clear();
                    if(b.getSerializable("tempLevel")!=null){
                        tempLevelList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempLevel"));
                    }
                    if (curLevel != null) {
                        tvGradeSort.setVisibility(View.VISIBLE);
                        tvGradeSort.setText(curLevel.getName());
                        newLevelId = curLevel.getId();// 点击或者取消都给levelId重新赋值

                    } else {
                        tvGradeSort.setVisibility(View.GONE);
                        newLevelId = null;
                    }

                    curSubjectPos = b.getInt("curSubjectIndex");
                    curSubject = (SiftDTO) b.getSerializable("curSubject");

                    tempSubjectList.clear();
                    if(b.getSerializable("tempSubject")!=null){
                        tempSubjectList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempSubject"));
                    }
                    if (curSubject != null) {
                        tvSubjectSort.setVisibility(View.VISIBLE);
                        tvSubjectSort.setText(curSubject.getName());
                        newSubjectId = curSubject.getId();
                    } else {
                        tvSubjectSort.setVisibility(View.GONE);
                        newSubjectId = null;
                    }

                    curVersionPos = b.getInt("curVersionIndex");
                    curVersion = (SiftDTO) b.getSerializable("curVersion");

                    tempVersionList.clear();
                    if(b.getSerializable("tempVersion")!=null){
                        tempVersionList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempVersion"));
                    }
                    // Version choices reuse the teacher label, and grade choices use tvNewSort.
                    if (curVersion != null) {
                        tvTeacherSort.setVisibility(View.VISIBLE);
                        tvTeacherSort.setText(curVersion.getName());
                        newVersionId = curVersion.getId();
                    } else {
                        tvTeacherSort.setVisibility(View.GONE);
                        newVersionId = null;
                    }
                    curGradePos = b.getInt("curGradeIndex");
                    curGrade = (SiftDTO) b.getSerializable("curGrade");

                    tempGradeList.clear();
                    if(b.getSerializable("tempGrade")!=null){
                        tempGradeList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempGrade"));
                    }
                    if (curGrade != null) {
                        tvNewSort.setVisibility(View.VISIBLE);
                        tvNewSort.setText(curGrade.getName());
                        newGradeId = curGrade.getId();
                    } else {
                        tvNewSort.setVisibility(View.GONE);
                        newGradeId = null;
                    }
                    // Reloads from page 1 with the new filters.
                    mListView.startRefresh();
                    break;
                case 3:
                    break;

            }
        }
    }


    /**
     * Opens the question screen for a row, passing its adapter position so replies with result
     * codes 1 and 2 can find the same exam.
     */
    class mOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows shift list positions; example: with one header view, list position 3 is
            // adapter item 2.
            int mPosition = position - mListView.getHeaderViewsCount(); // 得到点击项的位置
            ExamDTO exam = (ExamDTO) adapter.getItem(mPosition);

            if (exam != null) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("POSITION", mPosition);
                b.putParcelable("ExamDTO", exam);
                b.putLong("UID", Long.valueOf(appContext.getHost().getId()));
                b.putString("ViewFlag", "exam_view");
                intent.putExtras(b);
                intent.setClass(getApplicationContext(), ExamQuestionView.class);
                startActivityForResult(intent, 0);
            }
        }

    }

    /**
     * Resets to page 1 and scrolls to the top through the handler before fetching.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP); // 跳到列表的顶部
        executeRequestDataTask(LOAD_REFREASH);
    }

    /**
     * The page is raised before the fetch reads it in the background.
     */
    @Override
    public void onLoadMore() {
        currentPage++;
        executeRequestDataTask(LOAD_MORE);
    }

    /**
     * Dismisses any open notice dialog so it does not outlive the activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogInfo != null) {
            dialogInfo.dismiss();
            dialogInfo = null;
        }
    }

    /**
     * Static and holding the activity weakly, so messages arriving after the activity is collected
     * are dropped.
     */
    static class MyHandler extends Handler{

        WeakReference<ExamView> reference = null;

        public MyHandler(ExamView activity){
            reference = new WeakReference<ExamView>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            ExamView activity = reference.get();
            if(activity != null){
                switch (msg.what) {
                    case R.id.VIEW_TWEETS_REFRESH_TOP:
                        activity.mListView.setSelection(0);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    };

    /**
     * The positive button has no extra action; cancelling clears dialogInfo so onDestroy has
     * nothing to dismiss.
     */
    private void showDialog() {
        dialogInfo = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_exam_statistics_content);
        dialogInfo.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButtonText(R.string.btn_dialog_confirm);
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
