/*
 * Shows the elective course list: a horizontal row of class-time tabs, a status filter and the
 * courses of the chosen tab. Loads go through getCourseList, which the list's pull-refresh
 * listener calls with curSelectedFilter. A successful load rebuilds the tabs, fills courseListMap
 * by class-time id and hands the chosen tab's courses to the adapter. Selecting a course,
 * cancelling a normal course and cancelling a bound odd/even course each run their own background
 * task behind a loading window, and on success ask the list to refresh again. Every response is
 * first checked against the server's start, end and current times, and once selection is over the
 * activity opens the result view and finishes.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.adapter.CourseListAdapter;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseElectiveConstants;
import cn.com.belterix.courseelective.bean.CourseListBean;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.courseelective.bean.KontInfoBean;
import cn.com.belterix.courseelective.utils.CourseElectiveHelper;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds selection state that must survive reloads: the chosen class-time id, the filter row and
 * status code, and the last switchNumber. Keeping one task field per request type lets a new
 * request cancel a still-running one of the same type.
 */
public class CourseElectiveCourseListActivity extends BaseActivity {
    /**
     * Same object as this, assigned in onCreate and used as the Context for intents, dialogs,
     * views and the adapter.
     */
    private Activity ctx;
    private AppContext appContext;
    private Resources res;
    private HeaderView headerView;
    private RotateImageView headerBack;

    private CourseElectiveApiImpl api;

    @Bind(R.id.lv_course)
    IXListView lvCourse;

    /**
     * These header views are looked up by hand in initListHeader because they live in the inflated
     * header layout, not in the content view that ButterKnife.bind scans.
     */
    View listHeader;
    HorizontalScrollView hsKont;
    LinearLayout llKont;
    TextView tvCourseNum;
    RelativeLayout rlFilter;
    TextView tvFilter;

    private CourseListAdapter courseAdapter;
    /**
     * Tabs from the latest successful load, in response order; the list is cleared and refilled on
     * each load.
     */
    private List<KontInfoBean> kontList = new ArrayList<KontInfoBean>();
    /**
     * Courses keyed by class-time id. Entries are replaced on each load but the map is never
     * cleared, so an id absent from a newer response keeps the list it had before.
     */
    private Map<String, List<CourseBean>> courseListMap = new HashMap<String, List<CourseBean>>();

    private BaseTask<Void, CourseListResult> getCourseListTask;
    private BaseTask<Void, BaseResult> saveSelectCourseTask;
    private BaseTask<Void, BaseResult> cancelSelectCourseTask;
    private BaseTask<Void, BaseResult> cancelSelectBindingCourseTask;

    /**
     * Stays -1 until the first successful load; the value 1 makes the adapter hide student counts.
     */
    private int switchNumber = -1;

    /**
     * Empty until the user taps a tab, and while it is empty every load selects the first tab.
     */
    private String curSelectedKnotId;

    /**
     * Popup row to highlight, from 0 to 3. It is kept apart from curSelectedFilter because row and
     * status differ: row 2 maps to status 4.
     */
    private int curSelectedFilterIndex = 0;
    /**
     * Status code sent with the list request: 0 all, 1 selectable, 4 selected, 3 unavailable.
     */
    private int curSelectedFilter = 0;

    /**
     * Created on first use by showLoadingDialog and reused for every later request.
     */
    private LoadingWindow mLoading;

    /**
     * The API client exists from construction, before onCreate runs.
     */
    public CourseElectiveCourseListActivity() {
        api = new CourseElectiveApiImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, or lv_course could not be found.
        setContentView(R.layout.course_elective_course_list_layout);
        ButterKnife.bind(this);
        // ctx must be assigned before initListHeader and the adapter, which both use it.
        ctx = this;
        appContext = AppContext.getInstance();
        res = getResources();
        initHeader(savedInstanceState);
        listHeader = initListHeader();
        courseAdapter = new CourseListAdapter(ctx);
        courseAdapter.setListener(new CourseListAdapter.Listener() {
            @Override
            public void onItemClick(CourseBean item) {
                Intent intent = new Intent(ctx, CourseElectiveCourseDetailActivity.class);
                intent.putExtra("CourseBean", item);
                startActivity(intent);
            }

            @Override
            public void onOpBtnClick(final CourseBean item) {
                // Example: status 4 with property 2 while oddFlag is true opens the odd/even
                // cancel dialog. The same course with oddFlag false goes through the normal
                // cancel. Any status other than 1 or 4, such as 3, does nothing.
                int status = item.getStatus();
                int property = item.getCourseProperty();
                // Properties 1 and 2 count as odd/even-week courses. They get their own flows only
                // while the static oddFlag from the last load is true.
                boolean isOddEven = property == 2 || property == 1;
                if (status == 1) {
                    // 可选择
                    if (isOddEven && CourseElectiveConstants.oddFlag) {
                        // 单双周课程 跳到选择单双周页面
                        Intent intent = new Intent(ctx, CourseElectiveOddEvenCourseListActivity.class);
                        intent.putExtra("CourseBean", item);
                        // The odd/even page makes the choice, and onResume calls startRefresh when
                        // this screen returns.
                        startActivity(intent);
                    } else {
                        // 保存选择数据
                        saveSelectCourse(item);
                    }
                } else if (status == 4) {
                    // 已选择
                    if (isOddEven && CourseElectiveConstants.oddFlag) {
                        // Cancelling asks for confirmation first. Only the positive button sends
                        // the request.
                        FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title,
                                R.string.cancle_odd_even_course_tip);
                        dialog.setPositiveButtonText(R.string.dialog_ok);
                        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 单双周，取消选择
                                cancelSelectBindingCourse(item);
                            }
                        });
                        dialog.setOnNegativeButtonClickListener(null);
                        dialog.setNegativeButtonText(R.string.dialog_cancle);
                        dialog.show();

                    } else {
                        FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title,
                                R.string.cancle_normal_course_tip);
                        dialog.setPositiveButtonText(R.string.dialog_ok);
                        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 普通课程，取消选择
                                cancelSelectCourse(item);
                            }
                        });
                        dialog.setOnNegativeButtonClickListener(null);
                        dialog.setNegativeButtonText(R.string.dialog_cancle);
                        dialog.show();
                    }
                }
            }
        });
        // The inflated header, with tabs, count and filter, sits above the course rows.
        lvCourse.setAdapter(courseAdapter);
        lvCourse.addHeaderView(listHeader);

        // This listener is the only caller of getCourseList and always passes the current
        // curSelectedFilter. Filter changes, tab taps, onResume and successful edits only call
        // startRefresh on the list.
        lvCourse.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                getCourseList(curSelectedFilter);
            }
        });
    }

    private View initListHeader() {
        View view = View.inflate(ctx, R.layout.course_elective_course_list_header_layout, null);
        tvFilter = (TextView) view.findViewById(R.id.tv_filter);
        hsKont = (HorizontalScrollView) view.findViewById(R.id.hs_kont);
        llKont = (LinearLayout) view.findViewById(R.id.ll_kont);
        tvCourseNum = (TextView) view.findViewById(R.id.tv_course_num);
        rlFilter = (RelativeLayout) view.findViewById(R.id.rl_filter);
        // Removes any compound drawables the layout gave the filter label.
        tvFilter.setCompoundDrawables(null, null, null, null);
        rlFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state marks the filter as open until the popup's dismiss listener
                // clears it.
                tvFilter.setSelected(true);
                showFilterWindow();
            }
        });

        return view;
    }

    private void showLoadingDialog() {
        // Builds the loading window once, on the decor view, and keeps it for later calls.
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
        // Back closes the activity here, and the key is still passed on to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initHeader(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        // The title comes from the static CourseElectiveConstants.electiveName.
        headerView.setTitle(CourseElectiveConstants.electiveName);
        headerBack = headerView.getRivBack();
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showFilterWindow() {
        // Row order must match the switch in the item listener: all, available, selected,
        // unavailable.
        final List<String> filterList = new ArrayList<String>();
        filterList.add(res.getString(R.string.elective_course_filter_all));
        filterList.add(res.getString(R.string.elective_course_filter_available));
        filterList.add(res.getString(R.string.elective_course_status_selected));
        filterList.add(res.getString(R.string.elective_course_status_unavailable));
        final PopupListWindow filterWindow = new PopupListWindow(ctx);
        filterWindow.setAdapter(new QuickAdapter<String>(appContext, R.layout.item_list_popup,
                filterList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.text, item);
                // Highlights the row stored in curSelectedFilterIndex in green with its image
                // shown; other rows are black with the image hidden.
                if (helper.getPosition() == curSelectedFilterIndex) {
                    helper.setTextColor(R.id.text,
                            getResources().getColor(R.color.green));
                    helper.setVisible(R.id.img, true);
                } else {
                    helper.setTextColor(R.id.text,
                            getResources().getColor(R.color.black));
                    helper.setVisible(R.id.img, false);
                }
            }
        });
        // The popup spans the full width below the filter label.
        filterWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming set before showing and drops the filter's selected state,
                // whichever way the popup closes.
                filterWindow.setWindowAlpha(1.0f);
                tvFilter.setSelected(false);
            }
        });
        filterWindow.setSelector(R.drawable.dialog_item_selector);
        filterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup first, so its dismiss listener restores alpha before the reload
                // starts.
                filterWindow.dismiss();
                int status;
                String statusText;
                // Maps the row to a status code and label. Picking row 2 sets status 4 with the
                // selected label; row 0 and any unlisted position fall to status 0, all.
                switch (position) {
                    case 1:
                        status = 1;
                        statusText = res.getString(R.string.elective_course_filter_available);
                        break;
                    case 2:
                        status = 4;
                        statusText = res.getString(R.string.elective_course_status_selected);
                        break;
                    case 3:
                        status = 3;
                        statusText = res.getString(R.string.elective_course_status_unavailable);
                        break;
                    default:
                        status = 0;
                        statusText = res.getString(R.string.elective_course_filter_all);
                        break;
                }
                // Both values are stored before the refresh, because the refresh listener reads
                // curSelectedFilter when it fetches.
                curSelectedFilterIndex = position;
                curSelectedFilter = status;
                tvFilter.setText(statusText);
                lvCourse.startRefresh();
            }
        });
        filterWindow.setWindowAlpha(0.6f);
        filterWindow.showAsDropDown(tvFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity comes to the front, including the first start and returns
        // from the detail or odd/even pages.
        lvCourse.startRefresh();
    }

    /**
     * Fetches courses for the given status code on the thread pool, and on success rebuilds tabs,
     * course list and count. The chosen tab is read from curSelectedKnotId, not passed in.
     */
    private void getCourseList(final int status) {
        // Only a RUNNING previous load is cancelled, with cancel(true) allowing its thread to be
        // interrupted.
        if (null != getCourseListTask && getCourseListTask.getStatus() ==
                AsyncTask.Status.RUNNING) {
            getCourseListTask.cancel(true);
        }
        getCourseListTask = new BaseTask<Void, CourseListResult>() {
            @Override
            protected CourseListResult doInBackground(Void... params) {
                // On an exception the failure is passed out through publishProgress as an
                // HttpConnectException and null is returned.
                CourseListResult result = null;
                try {
                    result = api.getCourseList(status);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        getCourseListTask.setTaskListener(new BaseTask.TaskListener<CourseListResult>() {
            @Override
            public void onSuccess(CourseListResult result) {
                // Refreshing stops in both listeners before anything else, so the list's refresh
                // state ends whatever the outcome.
                lvCourse.stopRefresh();
                // 选课是否结束
                if (CourseElectiveHelper.isOverTime(result.getStartTime(),
                        result.getEndTime(), result.getServerTime())) {
                    // Reached when isOverTime judges the window closed from the response's start,
                    // end and server times, not the device clock. The check runs before isSuccess,
                    // so even a response without success ends this screen.
                    CourseElectiveHelper.toResultView(ctx);
                    finish();
                    return;
                }
                if (result.isSuccess()) {
                    // Both values are taken from every successful load. oddFlag is static shared
                    // state that onOpBtnClick reads to choose a flow.
                    switchNumber = result.getSwitchNumber();
                    CourseElectiveConstants.oddFlag = result.isOddFlag();
                    List<CourseListBean> data = result.getData();
                    // Tabs follow response order; each tab's courses are stored under its
                    // classTimeId.
                    kontList.clear();
                    for (CourseListBean bean : data) {
                        kontList.add(bean.getKontInfo());
                        courseListMap.put(bean.getKontInfo().getClassTimeId(), bean.getCourseInfo());
                    }
                    List<CourseBean> courseList = null;
                    // curSelectedKnotId is not assigned on this path, so until a tab is tapped
                    // each reload picks index 0 and takes its courses straight from the response.
                    if (StringUtils.isEmpty(curSelectedKnotId)) {
                        // 第一次
                        kontList.get(0).setSelected(true);
                        courseList = data.get(0).getCourseInfo();
                    } else {
                        // Marks only the tab whose classTimeId equals the stored id, and takes the
                        // course list from the map for that id.
                        for (KontInfoBean kont : kontList) {
                            if (curSelectedKnotId.equals(kont.getClassTimeId())) {
                                kont.setSelected(true);
                            } else {
                                kont.setSelected(false);
                            }
                        }
                        courseList = courseListMap.get(curSelectedKnotId);
                    }

                    // Dimensions come back in pixels, so the text size is later set with
                    // COMPLEX_UNIT_PX to avoid a second sp scaling.
                    float textSize16sp = res.getDimensionPixelSize(R.dimen.font_h4);
                    int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
                    int paddingMedium = res.getDimensionPixelSize(R.dimen.padding_medium);

                    llKont.removeAllViews();
                    // Margins by position: with three tabs the left margins are medium, small,
                    // small and only the last has a right margin, medium. With a single tab the
                    // first branch wins, so it has no right margin.
                    for (int i = 0; i < kontList.size(); i++) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout
                                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        if (i == 0) {
                            lp.setMargins(paddingMedium, paddingSmall, 0, paddingSmall);
                        } else if (i == kontList.size() - 1) {
                            lp.setMargins(paddingSmall, paddingSmall, paddingMedium, paddingSmall);
                        } else {
                            lp.setMargins(paddingSmall, paddingSmall, 0, paddingSmall);
                        }
                        final KontInfoBean kont = kontList.get(i);

                        TextView tv = new TextView(ctx);
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(lp);
                        tv.setBackgroundDrawable(res.getDrawable(R.drawable.bg_kont));
                        tv.setTextColor(res.getColor(R.color.main_text));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
                        tv.setPadding(paddingMedium, 0, paddingMedium, 0);
                        tv.setText(kont.getClassTimeName());
                        // The tag holds the class-time id so the click handler can find the
                        // matching tab among llKont's children.
                        tv.setTag(kont.getClassTimeId());
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Stores the tapped id, starts a reload and restyles the tabs at
                                // once. The reload then rebuilds every tab from kontList.
                                curSelectedKnotId = kont.getClassTimeId();
                                lvCourse.startRefresh();
                                // Compares each child's tag with the new id: the match turns
                                // selected with white text, the rest go back to main text color.
                                int count = llKont.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    TextView child = (TextView) llKont.getChildAt(i);
                                    if (curSelectedKnotId.equals(child.getTag())) {
                                        child.setSelected(true);
                                        child.setTextColor(res.getColor(R.color.white));
                                    } else {
                                        child.setSelected(false);
                                        child.setTextColor(res.getColor(R.color.main_text));
                                    }
                                }
                            }
                        });

                        // Initial style follows the selected flag set above: white text for the
                        // chosen tab, main text color for the rest.
                        if (kont.isSelected()) {
                            tv.setSelected(true);
                            tv.setTextColor(res.getColor(R.color.white));
                        } else {
                            tv.setSelected(false);
                            tv.setTextColor(res.getColor(R.color.main_text));
                        }

                        llKont.addView(tv);
                    }

                    // courseList is the chosen tab's list, taken from the response on first load
                    // or from courseListMap afterwards.
                    courseAdapter.setList(courseList);
                    // Only the value 1 calls showStuNum, with false; no other value calls it here.
                    if (switchNumber == 1) {
                        // 不显示人数
                        courseAdapter.showStuNum(false);
                    }
                    // The count shown is the size of the chosen tab's list, formatted into
                    // elective_course_count.
                    tvCourseNum.setText(res.getString(R.string.elective_course_count, courseList.size()));

                    // The tab row and filter are made visible only after a successful load.
                    hsKont.setVisibility(View.VISIBLE);
                    rlFilter.setVisibility(View.VISIBLE);
                } else {
                    // A response marked unsuccessful shows the server's message and leaves the
                    // current tabs and list as they were.
                    FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                // Failure shows a generic network error; the tabs and list keep their earlier
                // contents.
                lvCourse.stopRefresh();
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Runs on the thread pool, so this load and a select or cancel task can run at the same
        // time.
        getCourseListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a selection for the course's id behind the loading window. The window is hidden in
     * both listeners, and a successful save refreshes the list so the new statuses show.
     */
    private void saveSelectCourse(final CourseBean course) {
        showLoadingDialog();
        // As with the list load, only a RUNNING earlier save is cancelled before the new one
        // starts.
        if (null != saveSelectCourseTask && saveSelectCourseTask.getStatus() ==
                AsyncTask.Status.RUNNING) {
            saveSelectCourseTask.cancel(true);
        }
        saveSelectCourseTask = new BaseTask<Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Void... params) {
                BaseResult result = null;
                try {
                    result = api.saveSelectCourse(course.getCourseId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        saveSelectCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoadingDialog();
                // 选课是否结束
                if (CourseElectiveHelper.isOverTime(result.getStartTime(),
                        result.getEndTime(), result.getServerTime())) {
                    // Same server-time end check as the list load, made before the success flag is
                    // looked at.
                    CourseElectiveHelper.toResultView(ctx);
                    finish();
                    return;
                }
                if (result.isSuccess()) {
                    // The toast confirms the save, and startRefresh leads to a reload with the
                    // current filter and tab.
                    FoxToast.showToast(appContext, R.string.elective_course_select_success,
                            Toast.LENGTH_SHORT);
                    lvCourse.startRefresh();
                } else {
                    FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        saveSelectCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same shape as saveSelectCourse but calls cancelSelectCourse. It handles normal courses, and
     * odd/even courses while oddFlag is false.
     */
    private void cancelSelectCourse(final CourseBean course) {
        showLoadingDialog();
        // A still-running cancel task is cancelled, so only the latest request reaches its
        // listener.
        if (null != cancelSelectCourseTask && cancelSelectCourseTask.getStatus() ==
                AsyncTask.Status.RUNNING) {
            cancelSelectCourseTask.cancel(true);
        }
        cancelSelectCourseTask = new BaseTask<Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Void... params) {
                BaseResult result = null;
                try {
                    result = api.cancelSelectCourse(course.getCourseId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        cancelSelectCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoadingDialog();
                // 选课是否结束
                if (CourseElectiveHelper.isOverTime(result.getStartTime(),
                        result.getEndTime(), result.getServerTime())) {
                    CourseElectiveHelper.toResultView(ctx);
                    finish();
                    return;
                }
                if (result.isSuccess()) {
                    FoxToast.showToast(appContext, R.string.elective_course_cancel_success,
                            Toast.LENGTH_SHORT);
                    lvCourse.startRefresh();
                } else {
                    FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        cancelSelectCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancel path for odd/even courses while oddFlag is true, calling cancelSelectBindingCourse
     * with the course id. Its handling matches the other two requests.
     */
    private void cancelSelectBindingCourse(final CourseBean course) {
        showLoadingDialog();
        if (null != cancelSelectBindingCourseTask && cancelSelectBindingCourseTask
                .getStatus() == AsyncTask.Status.RUNNING) {
            cancelSelectBindingCourseTask.cancel(true);
        }
        cancelSelectBindingCourseTask = new BaseTask<Void, BaseResult>() {
            @Override
            protected BaseResult doInBackground(Void... params) {
                BaseResult result = null;
                try {
                    result = api.cancelSelectBindingCourse(course.getCourseId());
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    e.printStackTrace();
                }
                return result;
            }
        };
        cancelSelectBindingCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // The loading window shown at the start is hidden first in both outcomes.
                hideLoadingDialog();
                // 选课是否结束
                if (CourseElectiveHelper.isOverTime(result.getStartTime(),
                        result.getEndTime(), result.getServerTime())) {
                    CourseElectiveHelper.toResultView(ctx);
                    finish();
                    return;
                }
                if (result.isSuccess()) {
                    FoxToast.showToast(appContext, R.string.elective_course_cancel_success,
                            Toast.LENGTH_SHORT);
                    lvCourse.startRefresh();
                } else {
                    FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        // Uses the thread pool like the other requests, so it does not wait for a list load in
        // progress.
        cancelSelectBindingCourseTask.executeOnExecutor(AsyncTask
                .THREAD_POOL_EXECUTOR);
    }
}
