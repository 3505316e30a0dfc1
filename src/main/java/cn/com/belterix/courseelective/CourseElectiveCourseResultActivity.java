/*
 * Shows the elective course results as a list; tapping an entry opens its detail screen with the
 * operation button turned off there as well. onCreate binds the views and sets up the header and a
 * CourseListAdapter with its operation button hidden. It then starts a single background load
 * through getCourseList. That load calls the elective API off the main thread, flattens each
 * returned group's courses into courseList, and switches between the list and an empty view.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.adapter.CourseListAdapter;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseListBean;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课结果界面
 */
public class CourseElectiveCourseResultActivity extends BaseActivity {
	
	@Bind(R.id.lv_course)
	ListView lvCourse;
	@Bind(R.id.empty_view)
    View emptyView;
	
    private Activity ctx;					  // Context
    private Resources res;                    // 资源
    private AppContext appContext;            // AppContext
    private HeaderView headerView;  // 标题栏
    private RotateImageView headerBack;
    private CourseListAdapter courseAdapter;

    private List<CourseBean> courseList = new ArrayList<>();
    private LoadingWindow mLoading;

    private BaseTask<Void, CourseListResult> getCourseListTask;
    private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
    private TextView tvEmptyList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_elective_course_result_layout);
		// Must come after setContentView so the bound ids are found in the inflated layout, and
		// before any use of lvCourse or emptyView.
		ButterKnife.bind(this);
		ctx = this;
		appContext = AppContext.getInstance();
		res = getResources();
		// The empty view's text field, found by its network-error id, is reused to show the
		// no-results tip.
		tvEmptyList = (TextView)emptyView.findViewById(R.id.txt_neterr);
        tvEmptyList.setText(R.string.course_result_empty_tip);
		initHeader(savedInstanceState);
        courseAdapter = new CourseListAdapter(ctx);
        courseAdapter.showOpBtn(false);
        courseAdapter.setListener(new CourseListAdapter.Listener() {
            @Override
            public void onItemClick(CourseBean item) {
                Intent intent = new Intent(ctx, CourseElectiveCourseDetailActivity.class);
                // The bean is passed whole as an extra, and ShowOpBtn is set to false so the
                // detail screen gets the same no-operation-button setting as this list.
                intent.putExtra("CourseBean", item);
                intent.putExtra("ShowOpBtn", false);
                startActivity(intent);
            }

            // Left empty because the adapter's operation button is switched off above.
            @Override
            public void onOpBtnClick(CourseBean item) {

            }
        });
        lvCourse.setAdapter(courseAdapter);
        getCourseList();
	}

    private void showLoadingDialog() {
        // Created on first need and reused by later loads.
        if (mLoading == null) {
            mLoading = new LoadingWindow(this, getWindow().getDecorView());
        }
        mLoading.show();
    }

    private void hideLoadingDialog() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        // Back finishes the activity and still passes the event on to the superclass.
	        case KeyEvent.KEYCODE_BACK:
	        	finish();
                break;
	        default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void initHeader(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(res.getString(R.string.course_elective_result));
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    private void showEmptyView(boolean isShow) {
        if (isShow) {
            lvCourse.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lvCourse.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void getCourseList() {
        showLoadingDialog();
        // A still-running earlier load is cancelled with interruption before a new task is built,
        // since an AsyncTask instance can run only once.
        if (getCourseListTask != null && getCourseListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getCourseListTask.cancel(true);
        }
        getCourseListTask = new BaseTask<Void, CourseListResult>() {
            @Override
            protected CourseListResult doInBackground(Void... params) {
                CourseListResult result = null;
                try {
                    result = api.getElectiveResult();
                } catch (Exception e) {
                    // Only the message is carried into the HttpConnectException, and result stays
                    // null on this path.
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getCourseListTask.setTaskListener(new BaseTask.TaskListener<CourseListResult>() {

            @Override
            public void onSuccess(CourseListResult result) {
                hideLoadingDialog();
                // A failure reported by the server shows the server's message and leaves the list
                // as it was.
                if (result.isSuccess()) {
                    List<CourseListBean> data = result.getData();
                    if (CollectionUtils.isEmpty(data)) {
                        showEmptyView(true);
                    } else {
                        // Groups are flattened in order: groups holding 2 and 0 courses give a
                        // 2-entry list, while groups that are all empty still end in the empty
                        // view below.
                        courseList.clear();
                        for (CourseListBean bean : data) {
                            courseList.addAll(bean.getCourseInfo());
                        }
                        if (courseList.size() > 0) {
                            showEmptyView(false);
                            courseAdapter.setList(courseList);
                        } else {
                            showEmptyView(true);
                        }
                    }
                } else {
                    FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                // The exception itself is not shown; the user sees a generic network error.
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks.
        getCourseListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
