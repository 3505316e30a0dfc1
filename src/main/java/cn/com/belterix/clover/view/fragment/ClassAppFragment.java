/*
 * Builds the tiles of a class-app grid and routes taps on them. onCreate fills the shared appItems
 * list once. It picks tiles by the host's role and leaves out any whose key ("zuoye", "ceyan",
 * "weike", "kebiao") appears in appContext.getApps(), then hands the same list to the message
 * controller. initGridView later gives that list to the grid adapter. onItemClick branches on the
 * tapped tile's string ID, starting an activity or pushing a fragment on the Main back stack. The
 * static create() picks the role-specific subclass.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.view.ExamView;
import cn.com.belterix.clover.view.GrowthRecordActivity;
import cn.com.belterix.clover.view.HomeWorkActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.TaResourcesView;
import cn.com.belterix.clover.view.TimeTableActivity;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class ClassAppFragment extends FoxIocFragment implements AdapterView.OnItemClickListener {

    protected Main						mainActivity;
    protected AppContext				appContext;
    protected ClassAppAdapter			mGridAdapter;
    private GridView				    mGrid;
    /**
     * Created with the fragment so the loaders, the adapter and msgController all work on this one
     * list; the click handler reads the tile at the clicked position and branches on its ID.
     */
    protected List<ClassApp>			appItems	= new ArrayList<>();
    private XmppMsgController 			msgController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be Main, otherwise this cast throws ClassCastException.
        mainActivity = (Main) getActivity();
        appContext = AppContext.getInstance();
        
        // Parents get the shorter tile set from loadParentApps; every other role goes through
        // loadAppData.
        if (appContext.getHost().isParent()) {
            loadParentApps();
        }else {
            loadAppData();
        }

        msgController = XmppMsgController.Factory.create(1);
        // The list is attached only after it has been filled, so the controller sees the final
        // tiles when refresh runs.
        msgController.attachData(appItems);
        msgController.refresh();
    }

    private void loadParentApps() {
        // The empty check keeps a repeated onCreate on the same instance from appending the tiles
        // twice. Example: a parent whose getApps() contains "ceyan" gets homework (1000), then
        // weike (1003).
        if (appItems.size()==0) {
            if (!appContext.getApps().contains("zuoye")){
                fillDate(appContext.getString(R.string.appliction_homework), "1000", R.drawable.ic_homework);
            }
            if (!appContext.getApps().contains("ceyan")) {
                fillDate(appContext.getString(R.string.titile_exam_header), "1002", R.drawable.ic_cey);
            }
            if (!appContext.getApps().contains("weike")) {
                fillDate(appContext.getString(R.string.titile_header), "1003", R.drawable.ic_weik);
            }
        }
    }

    /**
     * Until this runs, mGridAdapter is null, which refresh() checks for.
     */
    protected void initGridView(View v) {
        mGridAdapter = new ClassAppAdapter(getActivity());
        mGrid = (GridView) v.findViewById(R.id.view_application_apps_list);
        mGrid.setAdapter(mGridAdapter);
        mGrid.setOnItemClickListener(this);
        mGridAdapter.setList(appItems);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Only when Main reports the class-app view as current: refresh, start page tracking under
        // the school_Report name, then run the subclass hook.
        if (mainActivity.getCurrentType() == ViewType.CLASS_APP) {
            refresh();
            StatService.trackBeginPage(getActivity(), getString(R.string.school_Report));
            onResumeDo();
        }
    }
    
    /**
     * Empty hook for subclasses, run only on resumes that pass the CLASS_APP check.
     */
    protected void onResumeDo() {};

    @Override
    public void onPause() {
        if (mainActivity != null) {
            // Ends page tracking under the same condition onResume used to begin it, so begin and
            // end calls stay paired.
            if (mainActivity.getCurrentType() == ViewType.CLASS_APP) {
                StatService.trackEndPage(getActivity(), getString(R.string.school_Report));
            }
            super.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void refresh() {
        // Refreshes the controller returned by Factory.create(1), then redraws the grid; the null
        // check lets this run before initGridView, e.g. from setUserVisibleHint.
        XmppMsgController.Factory.create(1).refresh();
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void loadAppData() {
        // Example for a teacher whose getApps() is empty: weike as my_weike (1003), exam (1002,
        // role is not "parent"), homework (1000), resources (1015), time table (1009), school
        // report (1022). Growth record (1021) is added only for non-teacher roles. Weike uses
        // isTeacher() while the others compare getHostRole().
        if (appItems.size() == 0) {
            if (!appContext.getApps().contains("weike")) {
                if (appContext.getHost().isTeacher()) {
                    fillDate(appContext.getString(R.string.my_weike), "1003", R.drawable.ic_weik);
                }else {
                    fillDate(appContext.getString(R.string.titile_header), "1003", R.drawable.ic_weik);
                }
            }
            if (!appContext.getApps().contains("ceyan") && !"parent".equals(appContext.getHostRole())) {
                fillDate(appContext.getString(R.string.titile_exam_header), "1002", R.drawable.ic_cey);
            }
            if (!appContext.getApps().contains("zuoye")) {
                fillDate(appContext.getString(R.string.appliction_homework), "1000", R.drawable.ic_homework);
            }
            if ("teacher".equals(appContext.getHostRole())) {
                fillDate(appContext.getString(R.string.my_resource), "1015", R.drawable.ic_res);
            }
            if ("teacher".equals(appContext.getHostRole()) && !appContext.getApps().contains("kebiao") ) {
                fillDate(appContext.getString(R.string.time_table), "1009", R.drawable.ic_table);
            }
            // The school report tile has no key check, so every role handled here gets it.
            fillDate(appContext.getString(R.string.school_Report), "1022", R.drawable.ic_school_report);

            if (!"teacher".equals(appContext.getHostRole())) {
                fillDate(appContext.getString(R.string.Growth_record), "1021", R.drawable.ic_growth_record);
            }
        }
    }

    /**
     * Appends one tile, so call order sets list order; the ID string is what onItemClick branches
     * on.
     */
    private void fillDate(String name, String id, int resId) {
        ClassApp appItem = new ClassApp();
        appItem.setName(name);
        appItem.setId(id);
        appItem.setResId(resId);
        appItems.add(appItem);
    }

    private boolean execClickPre(int position) {
       // False only for a teacher tapping the time table (1009), which lets teachers open it even
       // when OperAuthorVerify() fails.
       return !(appContext.getHost().isTeacher() && "1009".equals(appItems.get(position).getId()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When operation authorization fails, any other tap shows the join-class dialog instead of
        // opening the app.
        if (!appContext.OperAuthorVerify() && execClickPre(position)) {
            UIhelper.showJoinClassDialog(mainActivity, null);
            return;
        }
        // IDs are compared as strings; an ID with no matching branch does nothing.
        if ("1002".equals(appItems.get(position).getId())) {
            jumpToExam();
        } else if ("1000".equals(appItems.get(position).getId())) {
            jumpToHomework();
        } else if ("1021".equals(appItems.get(position).getId())) {
            Intent intent = new Intent(getActivity(), GrowthRecordActivity.class);
            startActivity(intent);
        } else if ("1015".equals(appItems.get(position).getId())) {
            jumpToResources();
        } else if ("1003".equals(appItems.get(position).getId())) {
            jumpToWeik();
        } else if ("1009".equals(appItems.get(position).getId())) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TimeTableActivity.class);
            // The extra tells TimeTableActivity to show the teacher's timetable.
            intent.putExtra("isTeacherTimeTable", true);
            startActivity(intent);
        } else if ("1022".equals(appItems.get(position).getId())) {
            jumpToCjd();
        } else if ("1019".equals(appItems.get(position).getId())) {
            jumpToBehavior();
        }
    }

    private void jumpToBehavior() {
        BehaviorFragment fragment = new BehaviorFragment();
        mainActivity.addFragmentToStack(fragment);
    }

    private void jumpToResources() {
        Intent intent = new Intent(getActivity(), TaResourcesView.class);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {// 判断当前fragment是不是显示的
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers a refresh.
        if (isVisibleToUser) {
            refresh();
        }
    }

    private void jumpToCjd() {
        // Clears score-publish message state before opening the report, which receives this
        // fragment as its target.
        msgController.resert(SysType.SCORE_PUBLISH);
        ExamResultsFragment f = new ExamResultsFragment();
        f.setTarget(this);
        mainActivity.addFragmentToStack(f);
    }

    private void jumpToExam() {
        msgController.resert(SysType.NEW_EXAM);
        Intent intent = new Intent(getActivity(), ExamView.class);
        intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
        // Started for a result with request code 3.
        startActivityForResult(intent, 3);
    }

    private void jumpToHomework() {
        msgController.resert(SysType.NEW_HOMEWORK);
        Intent intent = new Intent(getActivity(), HomeWorkActivity.class);
        // Unlike jumpToExam, the view-type extra is passed here as a String via toString().
        intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
        startActivityForResult(intent, 3);
    }

    private void jumpToWeik() {
        Fragment fragment;
        // Teachers get TaWeikFragment; every other role gets HomeWeikFragment.
        if (appContext.getHost().isTeacher()) {
            fragment = new TaWeikFragment();
        } else {
            fragment = new HomeWeikFragment();
        }
        mainActivity.addFragmentToStack(fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 10 triggers a refresh; every other combination is
        // ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 10:
                        refresh();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public static ClassAppFragment create() {
        ContactItem contact = AppContext.getInstance().getHost();
        // Teacher is checked before parent, so a host flagged as both gets TaClassFragment; a host
        // that is neither gets StuClassFragment.
        return contact.isTeacher() ? new TaClassFragment()
        		: contact.isParent()?new PaClassFragment():new StuClassFragment();
    }

    public void setTitle(HeaderView headerView) {
        // Hides the conversation title, settings view and search view of the shared header.
        headerView.getTitleConversion().setVisibility(View.GONE);
        headerView.getRivSetting().setVisibility(View.GONE);
        headerView.getSearchView().setVisibility(View.GONE);
    }
}
