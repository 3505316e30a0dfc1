/*
 * Lets the user search for a school by name, page through the results and pick one, with the
 * outcome depending on the intent action the screen was started with. A submitted query resets the
 * page counter and runs a search task whose listener replaces the list. Reaching the bottom runs
 * the same task with the next page and appends. A tapped school is either returned to the caller
 * directly, returned after a confirmation, or joined through a server task. A successful join
 * updates the stored school and configuration before the stack is reset.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.SchoolAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.JoinSchoolTask;
import cn.com.belterix.clover.album.task.SearchSchoolTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.entity.JoinSchoolResult;
import cn.com.belterix.clover.entity.SchoolBean;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;

import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入学校页面
 */
public class JoinSchoolView extends BaseStackActivity implements
        IXListViewLoadMore {
    @Bind(R.id.join_school_remark) TextView mRemark;
    @Bind(R.id.list_view) IXListView mListview;
    @Bind(R.id.search_view) FleafSearchView mSearchView;
    /**
     * Page size sent with every search; a response shorter than this is taken to mean there are no
     * more pages.
     */
    private static final int LIMIT = 16;
    private List<SchoolBean> mList = new ArrayList<>();
    private SchoolAdapter mAdapter;
    /**
     * Last page requested; createTask pre-increments it, so 0 means the next request asks for page
     * 1.
     */
    private int page = 0;
    /**
     * Query of the last submit, reused by onLoadMore so later pages match the current search.
     */
    private String query;
    /**
     * Intent action; "join_school" and "bind_school" select the click and confirm behaviour, and
     * any other value leads to a real join.
     */
    private String action;
    private LoadingWindow mLoading;
    /**
     * schoolName and schoolId are set in joinSchool and read back by joinSchoolTaskListener once
     * the server answers.
     */
    private String schoolName;
    private String schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_join_school);
        this.action = this.getIntent().getAction();
        HeaderView mHeader = new HeaderView(this);
        mHeader.onCreate(savedInstanceState);
        mHeader.setTitle(R.string.join_school);
        this.mAdapter = new SchoolAdapter(this);
        // Loading more stays off until a refresh returns a full page.
        this.mListview.disablePullLoad();
        this.mListview.setAdapter(this.mAdapter);
        this.mSearchView.setOnQueryTextListener(this.mOnQueryChangeListener);
        this.mListview.setOnItemClickListener(this.mOnItemClickListener);
        // Hides the list until the first search returns results.
        this.UpdateListViewVisibility(0);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SchoolBean bean = (SchoolBean) parent.getItemAtPosition(position);
            // A school with open_reg "0" cannot be chosen in any mode; only a toast is shown.
            if("0".equals(bean.getOpen_reg())) {
                FoxToast.showException(JoinSchoolView.this, getString(R.string.school_join_failed), 2000);
            } else if("join_school".equals(action)) {
                backPerfectNewsView(bean);
            } else {
                popConfimDialog(bean);
            }
        }

    };

    private BaseTask.TaskListener<List<SchoolBean>> loadMoreTaskListener = new BaseTask.TaskListener<List<SchoolBean>>() {

        @Override
        public void onSuccess(List<SchoolBean> result) {
            JoinSchoolView.this.mListview.stopLoadMore();
            // Example: with LIMIT 16, a page of 10 schools disables further loading, while 16
            // keeps it on.
            if (result.size() < LIMIT) {
                JoinSchoolView.this.mListview.disablePullLoad();
            }
            // Results are appended to the shared mList and the whole list is handed back to the
            // adapter.
            JoinSchoolView.this.mList.addAll(result);
            JoinSchoolView.this.mAdapter.setList(mList);
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            JoinSchoolView.this.mListview.stopLoadMore();
            FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(), Toast.LENGTH_SHORT);
        }
    };
    private BaseTask.TaskListener<List<SchoolBean>> refreshTaskListener = new BaseTask.TaskListener<List<SchoolBean>>() {

        @Override
        public void onSuccess(List<SchoolBean> result) {
            // The old results are dropped before counting the new ones; with an empty result the
            // remark shows and the list hides.
            JoinSchoolView.this.mList.clear();
            JoinSchoolView.this.UpdateRemarkVisibility(result.size());
            JoinSchoolView.this.UpdateListViewVisibility(result.size());
            if (result.size() > 0) {
                JoinSchoolView.this.mList.addAll(result);
                JoinSchoolView.this.mAdapter.setList(mList);
            }
            if (result.size() < LIMIT) {
                JoinSchoolView.this.mListview.disablePullLoad();
            } else {
                JoinSchoolView.this.mListview.setPullLoadEnable(JoinSchoolView.this);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(), Toast.LENGTH_SHORT);
        }
    };
    private FleafSearchView.OnQueryTextListener mOnQueryChangeListener = new FleafSearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            JoinSchoolView.this.query = query;
            // Resetting to 0 makes createTask request page 1; each onLoadMore then asks for 2, 3
            // and so on with the same query.
            JoinSchoolView.this.page = 0;
            createTask(refreshTaskListener, query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the box restores the default hint in place of the no-result message.
            if (StringUtils.isEmpty(newText)) {
                mRemark.setText(R.string.join_school_remark);
            }
            // Returning false leaves change handling to the search view; only a submit triggers a
            // search.
            return false;
        }
    };

    @Override
    public void onLoadMore() {
        createTask(loadMoreTaskListener, query);
    }

    /**
     * 执行任务
     *
     * @param listener
     * @param query
     */
    private void createTask(BaseTask.TaskListener<List<SchoolBean>> listener,
                            String query) {
        // The task comes from TaskFactory under type 10 and is cast to SearchSchoolTask; when
        // null, no request is made and page is not advanced.
        SearchSchoolTask mTask = (SearchSchoolTask) TaskFactory
                .getTaskInstance(this, 10);
        if (mTask != null) {
            mTask.setTaskListener(listener);
            // Task arguments are strings in the order query, page number, page size.
            mTask.execute(query, (++page) + "", LIMIT + "");
        }
    }

    /**
     * 返回完善资料页面
     */
    private void backPerfectNewsView(SchoolBean bean) {
        Intent intent = getIntent();
        // The chosen SchoolBean goes back to the caller in the launching intent under
        // "key_user_school_id".
        intent.putExtra("key_user_school_id", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 根据搜索结果更新返回信息
     *
     * @param size
     */
    private void UpdateRemarkVisibility(int size) {
        // The remark is visible only for an empty result, and its text is always switched to the
        // no-result message.
        int visibility = size > 0 ? View.GONE : View.VISIBLE;
        mRemark.setVisibility(visibility);
        mRemark.setText(R.string.no_query_to_the_school);
    }

    /**
     * 根据搜索结果更新列表
     *
     * @param size
     */
    private void UpdateListViewVisibility(int size) {
        int visibility = size == 0 ? View.GONE : View.VISIBLE;
        mListview.setVisibility(visibility);
    }

    /**
     * 选择加入学校确认对话框
     *
     * @param bean
     */
    private void popConfimDialog(final SchoolBean bean) {
        String title = getString(R.string.join_school);
        String content = getString(R.string.select_join_school_dialog_title, bean.getName());
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, title, content);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In "bind_school" mode the confirmed bean is returned under "schoolBean" and no
                // join request is sent.
                if ("bind_school".equals(action)) {
                    Intent data = getIntent();
                    data.putExtra("schoolBean", bean);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    joinSchool(bean);
                    // The loading window is anchored on mRemark; both join listener callbacks
                    // dismiss mLoading, so they rely on it having been assigned here.
                    mLoading = new LoadingWindow(JoinSchoolView.this,
                            mRemark);
                    mLoading.show();
                }
            }
        });
        foxDialog.setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    /**
     * 加入学校
     *
     * @param bean
     */
    private void joinSchool(SchoolBean bean) {
        // The id and name are kept in fields because the join listener needs them once the server
        // answers.
        this.schoolId = String.valueOf(bean.getId());
        this.schoolName = bean.getName();
        JoinSchoolTask mTask = new JoinSchoolTask(this);
        mTask.setTaskListener(joinSchoolTaskListener);
        mTask.execute(schoolId);
    }

    private BaseTask.TaskListener<JoinSchoolResult> joinSchoolTaskListener = new BaseTask.TaskListener<JoinSchoolResult>() {
        @Override
        public void onSuccess(JoinSchoolResult result) {
            JoinSchoolView.this.mLoading.dismiss();
            if (result.isSuccess()) {
                SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
                // An approve result only records the school name through the setting manager; the
                // school id and configs are saved only in the other branch.
                if (result.isApprove()) {
                    AppContext.getInstance().getSettingManager()
                            .recordSchoolApprove(schoolName);
                } else {
                    // The live host, when present, gets the new id so it matches the value written
                    // to preferences next.
                    if (AppContext.getInstance().getHost() != null) {
                        AppContext.getInstance().getHost().setSchoolId(schoolId);
                    }
                    prefer.put("key_user_school_id", schoolId);
                    Configs configs = result.getConfigs();
                    AppContext
                            .getInstance()
                            .getSettingManager()
                            .saveLoginConfig(configs);
                }
                // The caller receives RESULT_OK without data, and resertStack follows for either
                // approve outcome.
                setResult(RESULT_OK, null);
                resertStack();
            } else {
                // A failed join keeps the screen open and shows the server's message.
                FoxToast.showWarning(JoinSchoolView.this, result.getMessage(),
                        Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            mLoading.dismiss();
            FoxToast.showWarning(JoinSchoolView.this, exception.getMessage(),
                    Toast.LENGTH_SHORT);
        }
    };

}
