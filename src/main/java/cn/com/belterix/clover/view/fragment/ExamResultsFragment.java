/*
 * Shows a paged list of exam results fetched from the classroom API, with pull-to-refresh and
 * pull-to-load-more. Students and parents are fixed to their own class id, while teachers can tap
 * the title to choose a class from a popup list that is fetched once and starts with an unfiltered
 * entry. Every fetch goes through loadExamResults, which reads the shared page counter, parses the
 * JSON off the main thread, and then either replaces or appends to datas depending on the load
 * type. Tapping a result row opens a class member list for teachers or a score view for everyone
 * else.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApi;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.tencent.stat.StatService;
import cn.com.belterix.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExamResultsFragment extends FoxIocFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, IXListViewLoadMore,
        IXListViewRefreshListener {

    /**
     * Sent as the page size of each request; a response shorter than this disables further
     * load-more.
     */
    private static final int PAGE_SIZE = 20;

    private Main mainActivity;
    private AppContext appContext;
    private ExamResultAdapter madapter;
    private IXListView listView;
    /**
     * Load types decide how a response is merged: LOAD_MORE appends to datas, LOAD_REFREASH and
     * LOAD_FILTER clear it first, and only LOAD_MORE steps the page back on failure.
     */
    private static final int LOAD_MORE = 0x110;
    private static final int LOAD_REFREASH = 0x111;
    private static final int LOAD_FILTER = 0x112;
    /**
     * One-based page index, read inside the background task when the request is built, so it is
     * volatile; reset to 1 on refresh and filter, incremented on load-more.
     */
    private volatile int page = 1;
    private ExamJsonBuilder jsonBuilder = new ExamJsonBuilder();
    /**
     * Rows collected across all loaded pages; the same list instance is handed to the adapter
     * after every successful load.
     */
    private List<ExamResult> datas = new ArrayList<>();
    /**
     * Filled once by loadMyClasses; while it is non-empty the popup is shown without fetching
     * again.
     */
    private List<ClassModel> classes = new ArrayList<>();
    private PopupListWindow mWindow;
    /**
     * Class filter passed to every load; null after the unfiltered entry is picked, and left null
     * for teachers until they choose a class.
     */
    String classId;
    TextView title;
    /**
     * Pixel offset for the popup, used both as its drop-down offset and subtracted from screen
     * height to size it; set only when the window is first built.
     */
    int y;
    private boolean isSelected;

    /**
     * Receives onActivityResult with request code 10 and RESULT_OK when this fragment is
     * destroyed.
     */
    Fragment target;

    public void setTarget(Fragment fragment){
        this.target = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (Main) getActivity();
        appContext = AppContext.getInstance();
        XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
    }

    @ViewInject(id = R.id.txt_neterr)
    private TextView emptyText;

    @ViewInject(id = R.id.emptyView)
    private View emptyView;

    View v;

    @Override
    public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and cached in v; on a later onCreateView it is detached
        // from its old parent first, because Android throws IllegalStateException when a view that
        // already has a parent is added again.
        if (v != null) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        } else {
            v = inflater.inflate(R.layout.exam_result_fragment, null);
            listView = (IXListView) v.findViewById(R.id.listview);
            listView.setPullRefreshEnable(this);
            listView.setPullLoadEnable(this);
            madapter = new ExamResultAdapter(mainActivity);
            listView.setAdapter(madapter);
            initHeader(v);
            // Students and parents are limited to their host class id; teachers start with no
            // class filter.
            if(appContext.getHost().isStudent() || appContext.getHost().isParent()){
                classId = appContext.getHost().getClassId();
            }
            listView.startRefresh();
            emptyText.setText(R.string.no_score_tips);
        }
        return v;
    }



    private void initHeader(View v) {
        v.findViewById(R.id.header_plus).setVisibility(View.GONE);
        v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.getSupportFragmentManager().popBackStack();
            }
        });
        title = (TextView) v.findViewById(R.id.header_title);
        title.setText(R.string.school_Report);
        // Only teachers get the expand arrow and a clickable title, so only they can open the
        // class picker.
        if(appContext.getHost().isTeacher()){
            title.setCompoundDrawablePadding(0);
            Drawable right = getResources().getDrawable(R.drawable.action_expand);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its intrinsic dimensions here.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            title.setCompoundDrawables(null, null, right, null);
            title.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_title:
                // Selected state flips the title arrow; the popup's dismiss listener sets it back
                // to false.
                isSelected = !isSelected;
                v.setSelected(isSelected);
                loadMyClasses();
                break;
        }
    }

    private void popClassesWinow() {
        // The popup and its adapter are built lazily on the first open and reused afterwards; the
        // adapter is bound to the classes list at that moment.
        if (mWindow == null) {
            //设置弹出窗口位置
            y = getResources().getDimensionPixelSize(
                    R.dimen.class_window_y_offset);
            mWindow = new PopupListWindow(mainActivity);
            classModelAdapter adapter = new classModelAdapter(mainActivity);
            mWindow.setAdapter(adapter);
            mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // Fixing the height to screen height minus the offset keeps the list inside the space
            // below the drop-down point.
            mWindow.setFixHeight(UIhelper.getScreenHeight() - y);
            mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                public void onDismiss() {
                    // Undoes the 0.6 dimming applied when the window is shown.
                    mWindow.setWindowAlpha(1f);
                    isSelected = false;
                    title.setSelected(isSelected);
                }
            });
            mWindow.setSelector(R.drawable.dialog_item_selector);
            mWindow.setOnItemClickListener(this);
            adapter.setList(classes);
        }
        mWindow.setWindowAlpha(.6f);
        mWindow.showAsDropDown(title, 0, y);
    }

    private void loadMyClasses() {
        // If an earlier fetch failed, classes is still empty, so the next title tap retries the
        // request.
        if (classes.size() > 0) {
            popClassesWinow();
        } else {
            FindClassesTask mTask = new FindClassesTask(mainActivity);
            mTask.setFeedListener(new DefaultFeedListener(mainActivity
                    .getWindow().getDecorView()));
            mTask.setTaskListener(new BaseTask.TaskListener<List<ClassModel>>() {

                public void onSucess(List<ClassModel> result) {
                    // The task can finish after the fragment is detached, and getString needs an
                    // attached activity, so the callback returns early.
                    if (getActivity() == null)
                        return;
                    // A fresh ClassModel is put first as the unfiltered choice; onItemClick treats
                    // an id not above zero as clearing the class filter.
                    ClassModel all = new ClassModel();
                    all.setName(getString(
                            R.string.view_note_publish_visual_for_all));
                    classes.add(all);
                    classes.addAll(result);
                    popClassesWinow();
                }

                @Override
                public void onFailed(AlbumConnectException exception) {
                    FoxToast.showWarning(mainActivity, exception.getMessage(),
                            Toast.LENGTH_SHORT);
                }

            });
            mTask.execute("", "");
        }
    }

    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }


    /**
     * type picks the merge rule for the response, and id is the class filter, which may be null.
     */
    private void loadExamResults(final int type, String id){
        BaseTask<String, ExamResultList> mTask = new BaseTask<String, ExamResultList>() {

            @Override
            protected ExamResultList doInBackground(String... params) {
                ExamResultList list = null;
                // A single leading comma is dropped from the id, for example ",12" becomes "12".
                if (params[0] != null && params[0].startsWith(",")) {
                    params[0] = params[0].substring(1);
                }
                ClassRoomApi service = new ClassRoomApiImpl();
                try {
                    // page is read here, when the request is made, so onLoadMore's increment
                    // before calling this method selects the next page.
                    String result = service.loadExamResults(mainActivity, params[0], String.valueOf(page) ,String.valueOf(PAGE_SIZE));
                    if (result != null){
                        list = jsonBuilder.build(result);
                    }
                } catch (Exception e) {
                    // Any network or parse error is published as progress, and list stays null.
                    publishProgress(new AlbumConnectException(e.getMessage()));
                }
                return list;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<ExamResultList>() {
            @Override
            public void onSucess(ExamResultList result) {
                // Same detached-fragment guard as the class list callback, since listView and
                // toasts need a live activity.
                if (getActivity() == null)
                    return;
                listView.stopRefresh();
                listView.stopLoadMore();
                if (result.isSuccess()){
                    if(madapter == null){
                        madapter = new ExamResultAdapter(mainActivity);
                    }
                    // Only a filter that returns no list at all shows the no-results toast;
                    // refresh and load-more stay silent.
                    if (type == LOAD_FILTER && result.list == null) {
                        FoxToast.showToast(mainActivity, R.string.no_query_report,
                                Toast.LENGTH_SHORT);
                    }
                    // A short page ends paging: 13 items against a page size of 20 disables
                    // load-more, while exactly 20 leaves it enabled.
                    if (result.list == null || result.list.size() < PAGE_SIZE) {
                        listView.disablePullLoad();
                    }
                    // Refresh and filter replace the whole list; load-more keeps earlier pages and
                    // appends.
                    if(type == LOAD_REFREASH || type == LOAD_FILTER){
                        datas.clear();
                    }
                    if(!CollectionUtils.isEmpty(result.list)){
                        datas.addAll(result.list);
                    }
                    // The empty view is shown only when nothing has been loaded across all pages.
                    if (datas.size() == 0) {
                        updateEmptyStatus(true);
                    } else {
                        updateEmptyStatus(false);
                    }
                    madapter.setList(datas);
                }else{
                    FoxToast.showToast(mainActivity, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(AlbumConnectException exception) {
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again.
                if (type == LOAD_MORE) {
                    page--;
                }
                if (datas.size() == 0) {
                    updateEmptyStatus(true);
                }
                listView.setLoadFailed();
                listView.stopRefresh();
                FoxToast.showWarning(mainActivity, exception.getMessage(),
                        Toast.LENGTH_SHORT);
            }
        });
        mTask.execute(id);
    }


    /**
     * Fixed seed 47 repeats the same sequence on each creation; the generator is shared across
     * getView calls, so a row's icon depends on binding order, not position.
     */
    private Random randow = new Random(47);

    class ExamResultAdapter extends ArrayListAdapter<ExamResult>{

        int margin = 0;

        public ExamResultAdapter(Activity context) {
            super(context);
            margin = context.getResources().getDimensionPixelSize(R.dimen.tweet_view_padding);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.exam_result_item, null);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.title);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.class_name);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.date);
                viewHolder.text4 = (TextView) convertView.findViewById(R.id.subjet);
                viewHolder.text5 = (TextView) convertView.findViewById(R.id.score);
                viewHolder.panel = convertView.findViewById(R.id.exam_panel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ExamResult result = mList.get(position);
            viewHolder.text1.setText(result.name);
            // Picks one of the first five entries of LINE_RESIDS as the title's left icon.
            Drawable left = getResources().getDrawable(Constants.LINE_RESIDS[randow.nextInt(5)]);
            viewHolder.text1.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
            viewHolder.text2.setText(getString(R.string.exam_class_pre, result.className));
            String dateString = result.date;
            if (!TextUtils.isEmpty(dateString)) {
                viewHolder.text3.setText(getString(
                        R.string.exam_time_pre, dateString));
                viewHolder.text3.setVisibility(View.VISIBLE);
            }else{
                viewHolder.text3.setVisibility(View.GONE);
            }
            viewHolder.text4.setText(getString(R.string.exam_subject_pre, result.subjects));
            // The score line is shown only to non-teachers; for teachers its visibility is not
            // changed here.
            if(!appContext.getHost().isTeacher()){
                viewHolder.text5.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(result.sum)){
                    viewHolder.text5.setText(Html.fromHtml(getString(R.string.exam_score_pre, result.sum)));
                }else
                    viewHolder.text5.setText(Html.fromHtml(getString(R.string.exam_score_pre, "无")));
            }

            // The listener is replaced on every bind so that a recycled row opens the result it
            // currently shows.
            viewHolder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(result != null){
                        if (appContext.getHost().isTeacher()) {
                            mainActivity.addFragmentToStack(ClassMembersFragment.newInstance(result.classId, result.id));
                        } else {
                            mainActivity.addFragmentToStack(ScoreResultFragment.newInstance(result.classId, result.id, null));
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Shared by both adapters; the class adapter fills only text1.
     */
    static class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        View panel;
    }

    /**
     * Wraps any Gson failure in AlbumConnectException so that callers deal with one exception
     * type; gson comes from JsonBuilder.
     */
    class ExamJsonBuilder extends JsonBuilder<ExamResultList>{

        @Override
        public ExamResultList build(String jsonString)
                throws AlbumConnectException {
            try {
                return gson.fromJson(jsonString, ExamResultList.class);
            } catch (Exception e) {
                throw new AlbumConnectException(e);
            }
        }
    }

    /**
     * Filled by Gson, which maps JSON keys to these field names.
     */
    static class ExamResult{
        String classId;
        String className;
        String id;
        String name;
        String subjects;
        String date;
        String sum;
    }

    /**
     * Success flag and message come from MsgResult; list can be null when the server sends no
     * rows.
     */
    class ExamResultList extends MsgResult{
        List<ExamResult> list;
    }


    class classModelAdapter extends ArrayListAdapter<ClassModel> {

        public classModelAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.simple_list_item_1, null);
                viewHolder.text1 = (TextView) convertView
                        .findViewById(R.id.text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ClassModel result = mList.get(position);
            // A level is put directly before the name with no separator when it is present.
            if (result.getLevel() != null) {
                viewHolder.text1.setText(result.getLevel()
                        + result.getName());
            } else {
                viewHolder.text1.setText(result.getName());
            }
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        // A positive id filters by that class and shows its level and name as the title; any other
        // id clears the filter and restores the default title.
        ClassModel result = ((ClassModel)((Adapter)parent.getAdapter()).getItem(position));
        if(result.getId() > 0) {
            classId = String.valueOf(result.getId());
            title.setText(result.getLevel() + result.getName());
        }else{
            classId = null;
            title.setText(R.string.school_Report);
        }
        // Page is reset, and load-more is re-enabled because a short page in an earlier view may
        // have disabled it.
        page = 1;
        loadExamResults(LOAD_FILTER, classId);
        listView.setPullLoadEnable(this);
        listView.setSelection(0);
        mWindow.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the target fragment react once this screen closes.
        if(target != null){
            target.onActivityResult(10, Activity.RESULT_OK, null);
        }
    }


    @Override
    public void onLoadMore() {
        // Page is advanced before the request so the next page is fetched; a failure steps page
        // back.
        page++;
        loadExamResults(LOAD_MORE, classId);
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again from the first page and re-enables load-more, which an
        // earlier short page may have turned off.
        page = 1;
        loadExamResults(LOAD_REFREASH, classId);
        listView.setPullLoadEnable(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts under the school report title; onPause ends it with the same name,
        // so both calls must use the same string.
        StatService.trackBeginPage(getActivity(),getString(R.string.school_Report));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.trackEndPage(getActivity(),getString(R.string.school_Report));
    }
}
