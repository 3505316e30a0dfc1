/*
 * A list fragment that shows pages of micro-lesson posts, narrowed by filter selections and an
 * optional search string. Filters are picked in a separate activity, NewSiftView or SiftView
 * depending on appContext.isNewStructCourse(); onActivityResult stores the chosen ids, positions
 * and option lists in fields, updates the five label TextViews and asks the list to refresh.
 * onRefresh() and onLoadMore() adjust the shared page counter and call loadWeike, which passes the
 * fields to WeikePresenter; the presenter reports back through onRefresh(data), onLoadMore(data)
 * and showError. Messages from MsgObservable are re-posted to a weakly held Handler that updates
 * click counts in the loaded list. A pay-success broadcast sets a flag, and the next onResume
 * refreshes once.
 */
package cn.com.belterix.weike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.adapter.PinnedSectionLvAdapter;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.mvp.presenter.WeikePresenter;
import cn.com.belterix.weike.mvp.view.IWeikeView;

import com.torrevio.view.BaseFragment;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class WeiKeInSchoolView extends ListFragment<ArrayList<TweetWeiKeDTO>, TweetWeiKeDTO> implements View.OnClickListener, Observer, IWeikeView {
    /**
     * Besides being the page size sent to the presenter, this is the last-page test: a response
     * with fewer than 15 items disables pull-to-load.
     */
    private final static int limit = 15;//每一页的数量
    private Activity act;
    private AppContext appContext;
    private LoadingDialog dialogLoading;
    private PinnedSectionLvAdapter adapter;
    private BitmapManager bitmapManager;
    private InputMethodManager imm;//软键盘控制器

    @Bind(R.id.tvGradeSort)
    TextView tvGradeSort;//年级
    @Bind(R.id.tvSubjectSort)
    TextView tvSubjectSort;//科目
    @Bind(R.id.tvTeacherSort)
    TextView tvTeacherSort;//教师
    @Bind(R.id.tvNewSort)
    TextView tvNewSort;//年级
    @Bind(R.id.tvSchoolSort)
    TextView tvSchoolSort;//学校
    private EditText etSearch;//搜索框
    private ImageView img_delete;//清除搜索框内文本
    private Button btn_search;//搜索或者取消按钮
    private FrameLayout search_content_layout;//搜索头layout
    private DisplayHeaderViewListener mDisplayHeaderViewListener;//显示搜索头view
    private String searchParam;//搜索语句

    /**
     * Filter ids for the old course structure, taken from the result with code 0 and passed to
     * loadTweetOfWeike; each is null while that filter is not selected.
     */
    private String subjectId = null;
    private String grade = null;
    private String levelId = null;
    private String teacherId = null;

    private WeikePresenter mPresenter = new WeikePresenter(this);

    private SubjectDTO subjectDTO;
    private GradeDTO gradeDTO;
    private TeacherDTO teacherDTO;

    /**
     * Filter ids for the new course structure, taken from the result with code 10001 and passed to
     * loadNewTweetOfWeike; null while not selected.
     */
    private String newLevelId = null;
    private String newSubjectId = null;
    private String newVersionId = null;
    private String newGradeId = null;
    private String newSchoolId = null;

    /**
     * Selected positions, sent to NewSiftView as the cur*Index extras and read back from its
     * result, so the picker receives the previous choice.
     */
    private int curLevelPos = 0;
    private int curSubjectPos = 0;
    private int curVersionPos = 0;
    private int curGradePos = 0;
    private int curSchoolPos = 0;

    private SiftDTO curLevel = null;
    private SiftDTO curSubject = null;
    private SiftDTO curVersion = null;
    private SiftDTO curGrade = null;
    private SiftDTO curSchool = null;

    /**
     * Option lists sent to NewSiftView and replaced, by clear then addAll, from its result. The
     * list objects themselves are never swapped.
     */
    private ArrayList<SiftDTO> tempLevelList = new ArrayList<>();
    private ArrayList<SiftDTO> tempSubjectList = new ArrayList<>();
    private ArrayList<SiftDTO> tempVersionList = new ArrayList<>();
    private ArrayList<SiftDTO> tempGradeList = new ArrayList<>();
    private ArrayList<SiftDTO> tempSchoolList = new ArrayList<>();

    /**
     * Handler that holds this fragment through a WeakReference, so queued messages do not keep the
     * fragment reachable.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Subscribes to MsgObservable for click-count updates; onDestroy must remove the subscription.
     * act and appContext are set here because onCreateView reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        appContext = (AppContext) act.getApplication();
        bitmapManager = appContext.getBitmapManager();
        MsgObservable.getInstance().addObserver(this);
    }

    /**
     * Drops every pending message, so a queued scroll-to-top or click-count update cannot reach
     * mListView after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // The catch swallows the IllegalArgumentException that unregisterReceiver throws when
        // payReceiver was never registered, for example when no view was ever created.
        MsgObservable.getInstance().deleteObserver(this);
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(payReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View view) {
        super.onCreateView(inflater, view);
        search_content_layout = (FrameLayout) view.findViewById(R.id.search_content_layout);
        // The search header is a nested layout, so its field, clear icon and button are found
        // inside headerSeacher rather than the root view.
        imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View headerSeacher = view.findViewById(R.id.header_seacher_layout);
        etSearch = (EditText) headerSeacher.findViewById(R.id.et_search);
        if (appContext.isNewStructCourse()) {
            etSearch.setHint(R.string.et_new_weike_search_hint);
        } else {
            etSearch.setHint(R.string.et_pubweike_search_hint);
        }
        img_delete = (ImageView) headerSeacher.findViewById(R.id.img_delete);
        btn_search = (Button) headerSeacher.findViewById(R.id.btn_search);
        // The search/cancel button stays hidden until text is typed or the search overlay opens.
        btn_search.setVisibility(View.GONE);
        etSearch.addTextChangedListener(new onTextWatcher());
        img_delete.setOnClickListener(new onClearETSeacherListener());
        btn_search.setOnClickListener(new onSeacherListener());
        dialogLoading = new LoadingDialog(getActivity());
        dialogLoading.setCanceledOnTouchOutside(false);
        View uploadView = view.findViewById(R.id.id_upload_weike);
        // The upload entry is made visible and clickable only for teacher hosts; for other users
        // it keeps whatever visibility the layout gives it.
        if (appContext.getHost().isTeacher()) {
            uploadView.setVisibility(View.VISIBLE);
            uploadView.setOnClickListener(new onUploadListener());
        }
        init();
        // Touching the field hides the outer header and shows the overlay, then focuses the field
        // and raises the keyboard. Returning false lets the EditText still handle the touch
        // itself, for example placing the cursor. Nothing happens while no header listener is set.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDisplayHeaderViewListener != null) {
                    displayHeaderView(false);
                    etSearch.setFocusable(true);
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.requestFocus();
                    showSoftInput();
                }
                return false;
            }
        });
        // Tapping outside the field, on the overlay, closes the overlay and the keyboard without
        // running a search.
        search_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplayHeaderViewListener != null) {
                    displayHeaderView(true);
                    hideSoftInput(v);
                }
            }
        });
        // The filter listens for this custom action only; the receiver just records it for
        // onResume.
        IntentFilter payIntent = new IntentFilter();
        payIntent.addAction("action_pay_success");
        getActivity().registerReceiver(payReceiver, payIntent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is swiped away with the overlay still open, the overlay and keyboard are
        // closed. The null check covers calls that arrive before onCreateView has run.
        if (!isVisibleToUser && search_content_layout != null && search_content_layout.getVisibility() == View.VISIBLE) {
            displayHeaderView(true);
            hideSoftInput(etSearch);
        }
    }

    /**
     * 显示或隐藏搜索头.
     */
    private void displayHeaderView(boolean isDisplay) {
        // The argument names the outer header's state: true shows the header and hides the overlay
        // and button; false shows the overlay and a button labelled cancel for empty text or
        // search otherwise, e.g. "abc" gives search. Without a listener the whole method does
        // nothing.
        if (mDisplayHeaderViewListener != null) {
            mDisplayHeaderViewListener.display(isDisplay);
            if (isDisplay) {
                btn_search.setVisibility(View.GONE);
                search_content_layout.setVisibility(View.GONE);
            } else {
                btn_search.setVisibility(View.VISIBLE);
                // Prefixing "" turns the Editable into a String and avoids passing null to
                // isEmpty.
                if (StringUtils.isEmpty("" + etSearch.getText())) {
                    btn_search.setText(R.string.cancel);
                } else {
                    btn_search.setText(R.string.search);
                }
                search_content_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void init() {
        // All five labels route to onClick, and every one of them opens the filter picker.
        appContext.dismissMsgState(6);
        tvGradeSort.setOnClickListener(this);
        tvSubjectSort.setOnClickListener(this);
        tvTeacherSort.setOnClickListener(this);

        tvNewSort.setOnClickListener(this);
        tvSchoolSort.setOnClickListener(this);
    }

    /**
     * 获取微课
     */
    private void loadWeike() {
        // Both branches read the shared page, already set by onRefresh() or onLoadMore(), and the
        // current searchParam. The structure flag picks which set of filter fields is sent.
        if (app.isNewStructCourse()) {
            mPresenter.loadNewTweetOfWeike(page, limit, newLevelId, newSubjectId, newVersionId, newGradeId, newSchoolId, searchParam);
        } else {
            mPresenter.loadTweetOfWeike(page, limit, subjectId, grade, levelId, teacherId, searchParam);
        }
    }

    @Override
    public void onRefresh(ArrayList<TweetWeiKeDTO> data) {
        // Result for page 1: it replaces the whole list. For example, 15 items keep load-more
        // enabled, while 7 items mean there is no further page.
        if (data.size() == 0) {
            updateEmptyStatus(true);
        } else
            updateEmptyStatus(false);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (data.size() < limit)
            mListView.disablePullLoad();
        else
            mListView.setPullLoadEnable(this);
        // datas is cleared and refilled in place because the adapter was built over this same list
        // object.
        datas.clear();
        datas.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore(ArrayList<TweetWeiKeDTO> data) {
        // Result for page 2 and later: it is appended to the loaded items. The same below-limit
        // test stops further paging.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (data.size() < limit)
            mListView.disablePullLoad();
        else
            mListView.setPullLoadEnable(this);
        datas.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {
        // The empty view appears only when nothing has been loaded. A failure after a successful
        // page keeps the existing rows on screen.
        if (datas.size() == 0)
            updateEmptyStatus(true);
        // The page that failed is asked for again next time.
        if (page > 1)
            page--;
        mListView.setLoadFailed();
        mListView.stopRefresh();
        FoxToast.showWarning(getActivity(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        // The cases fall through with no break, so every listed id, including the header-operate
        // id, ends at startActivity.
        switch (v.getId()) {
            case R.id.widget_header_tweet_text_operate:

            case R.id.tvGradeSort:
                //年级

            case R.id.tvSubjectSort:
                //科目

            case R.id.tvTeacherSort:
                //老师

            case R.id.tvNewSort:

            case R.id.tvSchoolSort:
                startActivity();
                break;
            default:
                break;
        }

    }

    public void startActivity() {
        if (act != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (appContext.isNewStructCourse()) {
                intent.setClass(act, NewSiftView.class);
                bundle.putInt("curLevelIndex", curLevelPos);
                bundle.putInt("curSubjectIndex", curSubjectPos);
                bundle.putInt("curVersionIndex", curVersionPos);
                bundle.putInt("curGradeIndex", curGradePos);
                bundle.putInt("curSchoolIndex", curSchoolPos);
                bundle.putSerializable("tempLevel", tempLevelList);
                bundle.putSerializable("tempSubject", tempSubjectList);
                bundle.putSerializable("tempVersion", tempVersionList);
                bundle.putSerializable("tempGrade", tempGradeList);
                bundle.putSerializable("tempSchool", tempSchoolList);

            } else {
                intent.setClass(act, SiftView.class);
                // The old picker gets the current DTOs, possibly null, as its starting selection,
                // along with flag 1001.
                bundle.putInt("ClassFlag", 1001);
                bundle.putParcelable("GradeDTO", gradeDTO);
                bundle.putParcelable("SubjectDTO", subjectDTO);
                bundle.putParcelable("TeacherDTO", teacherDTO);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Clears only the old-structure DTOs and ids; the labels, searchParam and new-structure fields
     * are left as they are.
     */
    void releaseSort() {
        gradeDTO = null;
        subjectDTO = null;
        teacherDTO = null;
        subjectId = null;
        grade = null;
        levelId = null;
        teacherId = null;
    }

    /**
     * 清除ET 数据
     */
    void clearETSearch() {
        // Resets the search state but not the text itself. With searchParam null, the next load
        // carries no search string.
        img_delete.setVisibility(View.GONE);
        btn_search.setVisibility(View.GONE);
        searchParam = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored, and a null data Intent leaves every filter unchanged, so
        // cancelling the picker changes nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            switch (resultCode) {
                case 0: {
                    //清除浅搜索
                    clearETSearch();
                    // Emptying the text also fires afterTextChanged, which calls clearETSearch
                    // again. A filter change therefore always drops the current search.
                    etSearch.setText("");

                    gradeDTO = (GradeDTO) bundle.get("GradeDTO");
                    subjectDTO = (SubjectDTO) bundle.get("SubjectDTO");
                    teacherDTO = (TeacherDTO) bundle.get("TeacherDTO");

                    // Grade holds two ids, grade and levelId, and the label is shown only while a
                    // grade is chosen. The subject and teacher blocks below follow the same
                    // show-and-set or hide-and-null pattern.
                    if (gradeDTO != null) {
                        tvGradeSort.setVisibility(View.VISIBLE);
                        tvGradeSort.setText(gradeDTO.getLevelGradeName());
                        grade = gradeDTO.getGrade();
                        levelId = gradeDTO.getLevelId();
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
                    mListView.startRefresh();
                }
                break;
                case 10001: {
                    // getInt returns 0 when a key is missing, so an absent index resets that
                    // position to the first entry.
                    curLevelPos = bundle.getInt("curLevelIndex");
                    curLevel = (SiftDTO) bundle.getSerializable("curLevel");
                    tempLevelList.clear();
                    // The temp list is emptied even when the extra is missing, so a result without
                    // it leaves an empty list for the next picker launch.
                    if (bundle.getSerializable("tempLevel") != null) {
                        tempLevelList.addAll((ArrayList) bundle.getSerializable("tempLevel"));
                    }
                    if (curLevel != null) {
                        tvGradeSort.setVisibility(View.VISIBLE);
                        tvGradeSort.setText(curLevel.getName());
                        newLevelId = curLevel.getId();
                    } else {
                        tvGradeSort.setVisibility(View.GONE);
                        newLevelId = null;
                    }
                    curSubjectPos = bundle.getInt("curSubjectIndex");
                    curSubject = (SiftDTO) bundle.getSerializable("curSubject");
                    tempSubjectList.clear();
                    if (bundle.getSerializable("tempSubject") != null) {
                        tempSubjectList.addAll((ArrayList) bundle.getSerializable("tempSubject"));
                    }
                    if (curSubject != null) {
                        tvSubjectSort.setVisibility(View.VISIBLE);
                        tvSubjectSort.setText(curSubject.getName());
                        newSubjectId = curSubject.getId();
                    } else {
                        tvSubjectSort.setVisibility(View.GONE);
                        newSubjectId = null;
                    }
                    curVersionPos = bundle.getInt("curVersionIndex");
                    curVersion = (SiftDTO) bundle.getSerializable("curVersion");
                    tempVersionList.clear();
                    if (bundle.getSerializable("tempVersion") != null) {
                        tempVersionList.addAll((ArrayList) bundle.getSerializable("tempVersion"));
                    }
                    if (curVersion != null) {
                        // In the new structure the teacher label shows the textbook version, and
                        // tvNewSort below shows the grade.
                        tvTeacherSort.setVisibility(View.VISIBLE);
                        tvTeacherSort.setText(curVersion.getName());
                        newVersionId = curVersion.getId();
                    } else {
                        tvTeacherSort.setVisibility(View.GONE);
                        newVersionId = null;
                    }
                    curGradePos = bundle.getInt("curGradeIndex");
                    curGrade = (SiftDTO) bundle.getSerializable("curGrade");
                    tempGradeList.clear();
                    if (bundle.getSerializable("tempGrade") != null) {
                        tempGradeList.addAll((ArrayList) bundle.getSerializable("tempGrade"));
                    }
                    if (curGrade != null) {
                        tvNewSort.setVisibility(View.VISIBLE);
                        tvNewSort.setText(curGrade.getName());
                        newGradeId = curGrade.getId();
                    } else {
                        tvNewSort.setVisibility(View.GONE);
                        newGradeId = null;
                    }
                    curSchoolPos = bundle.getInt("curSchoolIndex");
                    curSchool = (SiftDTO) bundle.getSerializable("curSchool");
                    tempSchoolList.clear();
                    if (bundle.getSerializable("tempSchool") != null) {
                        tempSchoolList.addAll((ArrayList) bundle.getSerializable("tempSchool"));
                    }
                    if (curSchool != null) {
                        tvSchoolSort.setVisibility(View.VISIBLE);
                        tvSchoolSort.setText(curSchool.getName());
                        newSchoolId = curSchool.getId();
                    } else {
                        tvSchoolSort.setVisibility(View.GONE);
                        newSchoolId = null;
                    }
                    // Unlike the code 0 branch, this one keeps searchParam, so an active search
                    // still applies to the refreshed list.
                    mListView.startRefresh();
                }
                break;
            }

        }
    }


    /**
     * While the listener is null, the search overlay never opens: every display and touch handler
     * checks it first.
     */
    public DisplayHeaderViewListener getDisplayHeaderViewListener() {
        return mDisplayHeaderViewListener;
    }

    public void setDisplayHeaderViewListener(DisplayHeaderViewListener mDisplayHeaderViewListener) {
        this.mDisplayHeaderViewListener = mDisplayHeaderViewListener;
    }

    /**
     * 隐藏软键盘.
     */
    private void hideSoftInput(View v) {
        // Failures are printed and ignored, so a view without a window token does not crash the
        // fragment.
        if (imm != null) {
            try {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示软键盘.
     */
    private void showSoftInput() {
        if (imm != null) {
            try {
                // toggleSoftInput flips the keyboard state rather than forcing it open, so calling
                // it while the keyboard is already up may hide it.
                imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Message payloads are handled. Removing pending messages with the same what first
        // means only the newest update of each kind is delivered. obtainMessage builds a new
        // message for this handler instead of re-sending the incoming one.
        if (data instanceof Message) {
            Message msg = (Message) data;
            mHandler.removeMessages(msg.what);
            mHandler.obtainMessage(msg.what, msg.obj).sendToTarget();
        }
    }

    @Override
    public void onRefresh() {
        // The page is reset before loading, so loadWeike asks for page 1. The empty view is hidden
        // while the request runs.
        page = 1;
        updateEmptyStatus(false);
        mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
        loadWeike();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; showError steps it back if the request fails.
        page++;
        loadWeike();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tweet_weike_layout;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Created once, over the same datas list that onRefresh(data) and onLoadMore(data) change
        // in place.
        if (adapter == null) {
            adapter = new PinnedSectionLvAdapter(act, bitmapManager, datas);
        }
        return adapter;
    }

    static class MyHandler extends Handler {
        WeakReference<WeiKeInSchoolView> reference;

        public MyHandler(WeiKeInSchoolView activity) {
            reference = new WeakReference<WeiKeInSchoolView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, the message is dropped without any handling.
            WeiKeInSchoolView activity = reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case R.id.VIEW_TWEETS_REFRESH_TOP:
                        activity.mListView.setSelection(0);
                        break;
                    // indexOf relies on WeiKeDTO.equals to find the played lesson. The search
                    // stops at the first section holding it: with sections A and B and a match in
                    // A, only A's copy gets the new click count.
                    case MsgObservable.TYPE_WEIKE_PLAY: {
                        // 更新对应微课的点击数
                        WeiKeDTO weiKeDTO = (WeiKeDTO) msg.obj;
                        if (activity.datas != null) {
                            for (TweetWeiKeDTO dto : activity.datas) {
                                if (dto.datas != null) {
                                    int index = dto.datas.indexOf(weiKeDTO);
                                    if (-1 != index) {
                                        dto.datas.get(index).setClicks(weiKeDTO.getClicks());
                                        activity.adapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * 搜索.
     */
    private class onSeacherListener implements View.OnClickListener {
        /**
         * The button's current text decides what happens. If it reads search, the typed text
         * becomes searchParam and the list refreshes; if it reads cancel, only the overlay and
         * keyboard close. The test compares localized strings, so it depends on the label set by
         * displayHeaderView and afterTextChanged.
         */
        @Override
        public void onClick(View v) {
            hideSoftInput(v);
            if (btn_search.getText().toString().equals(getString(R.string.search))) {
                searchParam = etSearch.getText().toString();
                mListView.startRefresh();
            }
            displayHeaderView(true);
        }
    }

    /**
     * 清除ET 数据
     */
    private class onClearETSeacherListener implements View.OnClickListener {
        /**
         * Emptying the text fires afterTextChanged, which clears searchParam, so the refresh that
         * follows reloads without a search string. While the overlay is open, the button stays
         * visible as cancel.
         */
        @Override
        public void onClick(View v) {
            etSearch.setText("");
            if (search_content_layout.getVisibility() == View.VISIBLE) {
                btn_search.setVisibility(View.VISIBLE);
                btn_search.setText(R.string.cancel);
            } else {
                btn_search.setVisibility(View.GONE);
            }
            mListView.startRefresh();
        }
    }

    /**
     * 监听ET  输入
     */
    private class onTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        /**
         * Empty text resets the search state. Any other text shows the clear icon and a search
         * button, though the search runs only when that button is tapped.
         */
        @Override
        public void afterTextChanged(Editable s) {

            if ("".equals(s.toString())) {
                clearETSearch();
            } else {
                img_delete.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.VISIBLE);
                btn_search.setText(R.string.search);
            }
        }

    }

    /**
     * 上传微课.
     */
    private class onUploadListener implements View.OnClickListener {
        /**
         * The upload screen opens with the action "upload" only when OperAuthorVerify passes;
         * otherwise the join-class dialog is shown.
         */
        @Override
        public void onClick(View v) {
            if (appContext.OperAuthorVerify()) {
                startActivity(new Intent(getActivity(), WeikeUploadActivity.class).setAction("upload"));
            } else {
                UIhelper.showJoinClassDialog(getActivity(), null);
            }
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only sets a flag. The refresh waits for onResume, so it happens once
            // the fragment is back in front.
            if ("action_pay_success".equals(intent.getAction())) {
                refreshDataAfterPay = true;
            }
        }
    };
    /**
     * Set by payReceiver and reset in onResume right after the refresh is started.
     */
    private boolean refreshDataAfterPay = false;

    @Override
    public void onResume() {
        super.onResume();
        // At most one refresh follows any number of pay broadcasts received while the fragment was
        // paused.
        if (refreshDataAfterPay) {
            mListView.startRefresh();
            refreshDataAfterPay = false;
        }
    }


}
