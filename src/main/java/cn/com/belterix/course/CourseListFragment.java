package cn.com.belterix.course;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.CourseListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;

import com.torrevio.view.BaseFragment;

import java.util.ArrayList;

/**
 * 课程: the courses of the user's school, paged, searched by name and filtered by level,
 * subject, version and grade (the new course structure) or by grade and subject (the old one),
 * whichever the school uses (AppContext.isNewStructCourse). A course opens CourseDetailActivity,
 * with its exams, resources and weike. ParentCourseActivity hosts it and forwards its header's
 * sort button (onFilterBtnClick); the app list and search put it on the fragment stack.
 */
public class CourseListFragment extends ListFragment<ArrayList<CourseDTO>, CourseDTO> {

    private CourseListAdapter mAdapter;
    private EditText etSearch;
    private Button btnSearch;
    private ImageView imgDelete;
    private TextView tvVersionSort;
    private TextView tvLevelSort;
    private TextView tvSubjectSort;
    private TextView tvGradeSort;
    /** The search text; null or empty: no search. */
    private String searchParam;

    private String newLevelId;
    private String newSubjectId;
    private String newVersionId;
    private String newGradeId;
    private String levelId;
    private String subjectId;
    private String gradeId;
    private GradeDTO gradeDTO;
    private SubjectDTO subjectDTO;
    private int curLevelPos;
    private int curSubjectPos;
    private int curVersionPos;
    private int curGradePos;
    private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
    private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();

    private InputMethodManager imm;
    private BaseTask<Integer, ArrayList<CourseDTO>> loadCourseTask;
    private CourseApi api;

    @Override
    protected int getLayoutResId() {
        return R.layout.view_course;
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CourseListAdapter(app, datas);
        }
        return mAdapter;
    }

    @Override
    protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View view) {
        super.onCreateView(inflater, view);
        imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        tvVersionSort = (TextView) view.findViewById(R.id.tvVersionSort);
        tvLevelSort = (TextView) view.findViewById(R.id.tvLevelSort);
        tvSubjectSort = (TextView) view.findViewById(R.id.tvSubjectSort);
        tvGradeSort = (TextView) view.findViewById(R.id.tvGradeSort);
        imgDelete = (ImageView) view.findViewById(R.id.img_delete);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        etSearch = (EditText) view.findViewById(R.id.et_search);
        etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchParam = etSearch.getText().toString();
                    mListView.startRefresh();
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    imgDelete.setVisibility(View.GONE);
                    btnSearch.setVisibility(View.GONE);
                    searchParam = null;
                } else {
                    imgDelete.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.VISIBLE);
                    btnSearch.setText(R.string.search);
                }
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                mListView.startRefresh();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                searchParam = etSearch.getText().toString();
                mListView.startRefresh();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && etSearch != null) {
            hideSoftInput(etSearch);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        updateEmptyStatus(false);
        loadCourse(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        page++;
        loadCourse(TYPE_LOAD_MORE);
    }

    private void loadCourse(int type) {
        if (loadCourseTask != null && loadCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadCourseTask.cancel(true);
        }
        final int pageNum = page;
        loadCourseTask = new BaseTask<Integer, ArrayList<CourseDTO>>() {
            @Override
            protected ArrayList<CourseDTO> doInBackground(Integer... params) {
                ArrayList<CourseDTO> list = new ArrayList<CourseDTO>();
                try {
                    if (api == null) {
                        api = new CourseApiImpl();
                    }
                    CourseResult result;
                    if (app.isNewStructCourse()) {
                        result = api.getNewStructCourseList(newLevelId, newSubjectId, newVersionId,
                                newGradeId, searchParam, pageNum, pageLimit);
                    } else {
                        result = api.getOldStructCourseList(levelId, subjectId, gradeId, searchParam,
                                pageNum, pageLimit);
                    }
                    if (result != null && result.isSuccess() && result.getList() != null) {
                        list = result.getList();
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return list;
            }
        };
        loadCourseTask.setTaskListener(new TaskListenerAdapter(type));
        loadCourseTask.execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int index = position - mListView.getHeaderViewsCount();
        if (index < 0 || index >= datas.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        intent.putExtra("item", datas.get(index));
        startActivity(intent);
    }

    private void hideSoftInput(View v) {
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** The hosting screen's sort button: opens the filter screen of the school's course structure. */
    public void onFilterBtnClick() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if (app.isNewStructCourse()) {
            intent.setAction("action_custum");
            intent.setClass(getActivity(), NewSiftView.class);
            b.putInt("curLevelIndex", curLevelPos);
            b.putInt("curSubjectIndex", curSubjectPos);
            b.putInt("curVersionIndex", curVersionPos);
            b.putInt("curGradeIndex", curGradePos);
            b.putSerializable("tempLevel", tempLevelList);
            b.putSerializable("tempSubject", tempSubjectList);
            b.putSerializable("tempVersion", tempVersionList);
            b.putSerializable("tempGrade", tempGradeList);
        } else {
            intent.setClass(getActivity(), SiftView.class);
            b.putInt("ClassFlag", 1001);
            b.putParcelable("GradeDTO", gradeDTO);
            b.putParcelable("SubjectDTO", subjectDTO);
            b.putBoolean("isMyWeik", true);
        }
        intent.putExtras(b);
        startActivityForResult(intent, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bundle b = data.getExtras();
        switch (resultCode) {
            case 0: // SiftView: grade and subject
                gradeDTO = (GradeDTO) b.get("GradeDTO");
                subjectDTO = (SubjectDTO) b.get("SubjectDTO");
                if (gradeDTO != null) {
                    tvGradeSort.setVisibility(View.VISIBLE);
                    tvGradeSort.setText(gradeDTO.getLevelGradeName());
                    gradeId = gradeDTO.getGrade();
                    levelId = gradeDTO.getLevelId();
                } else {
                    tvGradeSort.setVisibility(View.GONE);
                    gradeId = null;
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
                mListView.startRefresh();
                break;
            case 10001: // NewSiftView: level, subject, version and grade
                curLevelPos = b.getInt("curLevelIndex");
                newLevelId = pick(b, "curLevel", "tempLevel", tempLevelList, tvLevelSort);
                curSubjectPos = b.getInt("curSubjectIndex");
                newSubjectId = pick(b, "curSubject", "tempSubject", tempSubjectList, tvSubjectSort);
                curVersionPos = b.getInt("curVersionIndex");
                newVersionId = pick(b, "curVersion", "tempVersion", tempVersionList, tvVersionSort);
                curGradePos = b.getInt("curGradeIndex");
                newGradeId = pick(b, "curGrade", "tempGrade", tempGradeList, tvGradeSort);
                mListView.startRefresh();
                break;
        }
    }

    /** Reads one filter of the new structure: keeps its choices, shows it, returns its id. */
    @SuppressWarnings("unchecked")
    private String pick(Bundle b, String curKey, String listKey, ArrayList<SiftDTO> list, TextView tv) {
        SiftDTO cur = (SiftDTO) b.getSerializable(curKey);
        list.clear();
        if (b.getSerializable(listKey) != null) {
            list.addAll((ArrayList<SiftDTO>) b.getSerializable(listKey));
        }
        if (cur != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(cur.getName());
            return cur.getId();
        }
        tv.setVisibility(View.GONE);
        return null;
    }
}
