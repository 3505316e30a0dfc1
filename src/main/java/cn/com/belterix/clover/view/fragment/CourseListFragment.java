/*
 * Shows a paged, searchable list of courses that the user can narrow through separate filter
 * screens. A search, or a result returned from a filter screen, stores its criteria in fields and
 * calls mListView.startRefresh. onRefresh and onLoadMore then set the page and call loadCourse,
 * whose background task calls either the new-structure or the old-structure API, according to
 * app.isNewStructCourse. filterCourse opens the filter screen that matches the same flag and
 * passes in the current choices. onActivityResult reads the choices back, updates the labels and
 * the ID fields, and refreshes the list.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.CourseListAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.course.CourseDTO;
import cn.com.belterix.course.CourseResult;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.view.CourseDetailActivity;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CourseListFragment extends ListFragment<ArrayList<CourseDTO>, CourseDTO>{
	
	private AppContext appContext;
	private CourseListAdapter mAdapter;
	
	private LoadingDialog dialogLoading;
	
	private EditText etSearch;
	private Button btn_search;
	private ImageView img_delete;
	/**
	 * Search text sent with every list request. It starts empty, becomes null when the box is
	 * emptied, and is read from the box only when a search is actually triggered, not on each
	 * keystroke.
	 */
	private String searchParam="";
	
	@ViewInject(id = R.id.tvVersionSort)
	private TextView tvVersionSort;
	@ViewInject(id = R.id.tvLevelSort)
	private TextView tvLevelSort;
	@ViewInject(id = R.id.tvSubjectSort)
	private TextView tvSubjectSort;
	@ViewInject(id = R.id.tvGradeSort)
	private TextView tvGradeSort;
	
	/**
	 * Message code posted by onRefresh so the list jumps back to its first row.
	 */
	private final static int MSG_LIST_ITEM_REFRESH_TO_TOP = 10086;
	
	/**
	 * IDs sent to the new-structure API. They are set from the SiftDTO choices in the 10001 result
	 * branch and are null when no choice was made.
	 */
	private String newLevelId; //新结构
	private String newSubjectId;//新结构
	private String newVersionId;//新结构
	private String newGradeId;//新结构
	
	/**
	 * IDs sent to the old-structure API. They are set from gradeDTO and subjectDTO in the
	 * result-code 0 branch.
	 */
	private String levelId;// 等级ID，所谓的小升初、高考百天
	private String subjectId;// 课程级别ID
	private String gradeId;// 年级ID
	
	private GradeDTO gradeDTO;
	private SubjectDTO subjectDTO;
	
	/**
	 * Selected position and choice for each new-structure filter. They are passed to NewSiftView
	 * and replaced when it returns, so the screen reopens on the previous selection.
	 */
	private int curLevelPos;
	private SiftDTO curLevel;
	private int curSubjectPos;
	private SiftDTO curSubject;
	private int curVersionPos;
	private SiftDTO curVersion;
	private int curGradePos;
	private SiftDTO curGrade;
	
	/**
	 * These lists are cleared and refilled in place on each result, never reassigned, so the same
	 * instances are always the ones passed to NewSiftView.
	 */
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();
	
	/**
	 * Holds the fragment only through a weak reference, so a queued message does not keep a
	 * destroyed fragment alive. If the fragment is already gone, the message is dropped.
	 */
	private final static class MyHandler extends Handler{
		WeakReference<CourseListFragment> reference;
		public MyHandler(CourseListFragment context) {
			reference = new WeakReference<CourseListFragment>(context);
		}
		@Override
		public void handleMessage(Message msg) {
			CourseListFragment context = reference.get();
			if(context != null){
				switch (msg.what) {
				case MSG_LIST_ITEM_REFRESH_TO_TOP:
					context.mListView.setSelection(0);
					break;
				default:break;
				}
			}
			
		}
	}
	
	private MyHandler mHandler = new MyHandler(CourseListFragment.this);
	private InputMethodManager imm;
	private BaseTask<Integer, ArrayList<CourseDTO>> loadCourseTask;
	
	private CourseApi api;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
	}
	
	@Override
	protected void onCreateView(FoxIocFragment.FoxLayoutInflater inflater, View view) {
		super.onCreateView(inflater, view);
		
		// Left null only if the service lookup fails; hideSoftInput checks for null before using
		// it.
		imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		etSearch = (EditText) view.findViewById(R.id.et_search);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed. Returning false for any other
				// action leaves it to the default handling.
				boolean isSearch = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchParam = etSearch.getText().toString();
					mListView.startRefresh();
					isSearch = true;
				}
				return isSearch;
			}
		});
		InputFilter[] filters = {new InputFilter.LengthFilter(20)};   
		etSearch.setFilters(filters);
		
		img_delete = (ImageView) view.findViewById(R.id.img_delete);
		
		btn_search = (Button) view.findViewById(R.id.btn_search);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box hides the delete and search buttons and nulls searchParam. Any
				// text shows them again and restores the search label that the button click
				// checks. Emptying alone does not reload the list.
				if("".equals(s.toString())) {
					clearETSearch();
				} else {
					img_delete.setVisibility(View.VISIBLE);
					btn_search.setVisibility(View.VISIBLE);
					btn_search.setText(R.string.search);
				}
			}
		});
		
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") runs afterTextChanged first, which nulls searchParam, so the refresh
				// that follows loads the list without a search term.
				etSearch.setText("");
				mListView.startRefresh();
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(v);
				if(btn_search.getText().toString().equals(getString(R.string.search))){
					searchParam = etSearch.getText().toString();
					mListView.startRefresh();
				}
			}
		});
		
		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Closes the keyboard as soon as the fragment stops being visible to the user.
		if(!isVisibleToUser){
			hideSoftInput(etSearch);
		}
	}

	private void clearETSearch() {
		img_delete.setVisibility(View.GONE);
		btn_search.setVisibility(View.GONE);
		searchParam = null;
	}
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and clears the empty-state view before loading; the
		// posted message scrolls the list back to the top.
		this.page = 1;
		updateEmptyStatus(false);
		mHandler.sendEmptyMessage(MSG_LIST_ITEM_REFRESH_TO_TOP);
		loadCourse(273);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so the load fetches the next page. For example,
		// after page 1 is shown, page 2 is requested.
		this.page++;
		loadCourse(272);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_course;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (null == mAdapter) {
			// Built once over datas, so later loads reuse the same adapter and list.
			mAdapter = new CourseListAdapter(app, datas);
		}
		return mAdapter;
	}
	
	private void loadCourse(final int flag){
		loadCourseTask = new BaseTask<Integer, ArrayList<CourseDTO>>() {
			@Override
			protected ArrayList<CourseDTO> doInBackground(Integer... params) {
				ArrayList<CourseDTO> tempDatas = new ArrayList<CourseDTO>();
				try {
					// Created on the first load and reused by every later task.
					if(null == api) {
						api = new CourseApiImpl();
					}
					CourseResult result;
					
					// The structure flag decides which set of ID fields is sent; the other set is
					// ignored. searchParam, page and pageLimit go to both calls.
					if(app.isNewStructCourse()) {
						result = api.getNewStructCourseList(newLevelId, newSubjectId, newVersionId, newGradeId, searchParam, page, pageLimit);
					} else {
						result = api.getOldStructCourseList(levelId, subjectId, gradeId, searchParam, page, pageLimit);
					}
					
					if (result.isSuccess() && null != result.getList()) {
						tempDatas = result.getList();
					}
				} catch (Exception e) {
					// 通过进度回调上报异常
					this.publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		if (null != loadCourseTask && loadCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadCourseTask.cancel(true);
		}
		// The flag reaches the listener unchanged: 273 when called from onRefresh and 272 when
		// called from onLoadMore.
		loadCourseTask.setTaskListener(new TaskListenerAdapter(flag));
		loadCourseTask.execute();
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Header rows are subtracted to index into datas, and a row just past the last course is
		// ignored. For example, with one header and 10 courses, position 11 gives 10, which equals
		// datas.size(), so nothing opens.
		int mPosition = position - mListView.getHeaderViewsCount();
		if(mPosition == datas.size()){
			return;
		}
		CourseDTO item = datas.get(mPosition);
		Intent intent = new Intent();
		intent.setClass(app, CourseDetailActivity.class);
		intent.putExtra("item", item);
		startActivity(intent);
	}
	
	private void hideSoftInput(View v) {
		if (imm != null) {
			try {
				// Any exception from the keyboard call is printed and otherwise ignored.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onFilterBtnClick(){
		filterCourse();
	}

	/**
	 * 筛选课程
	 */
	private void filterCourse() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		
		// The new structure sends the saved positions and lists, so its screen can restore them.
		// The old structure sends ClassFlag 1001 with the current GradeDTO and SubjectDTO. The
		// reply is told apart by result code, not by the request code 0.
		if(app.isNewStructCourse()) {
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 0 (old structure) and 10001 (new structure) are handled. Null data or
		// any other code leaves every filter unchanged. In both branches a missing choice hides
		// its label and nulls its ID, so the next request omits that filter. Each branch ends by
		// refreshing from page 1.
		if(data != null){
			Bundle b = data.getExtras();
			switch (resultCode) {// resultCode为回传的标记
				case 0: {// 课程筛选
					gradeDTO = (GradeDTO) b.get("GradeDTO");
					subjectDTO = (SubjectDTO) b.get("SubjectDTO");
					if (gradeDTO != null) {
						tvGradeSort.setVisibility(View.VISIBLE);
						tvGradeSort.setText(gradeDTO.getLevelGradeName());
						// The level comes from the grade choice, so clearing the grade also clears
						// the level.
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
				}
				case 10001: {// 基础筛选
					// getInt gives 0 when the key is absent, so the position falls back to the
					// first entry.
					curLevelPos = b.getInt("curLevelIndex");
					curLevel = (SiftDTO) b.getSerializable("curLevel");
					// Cleared before refilling, so a result without this list leaves it empty
					// rather than stale.
					tempLevelList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempLevel")!=null){
						tempLevelList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempLevel"));
					}
					if (curLevel != null) {
						tvLevelSort.setVisibility(View.VISIBLE);
						tvLevelSort.setText(curLevel.getName());
						newLevelId = curLevel.getId();
					} else {
						tvLevelSort.setVisibility(View.GONE);
						newLevelId = null;
					}
					
					curSubjectPos = b.getInt("curSubjectIndex");
					curSubject = (SiftDTO) b.getSerializable("curSubject");
					tempSubjectList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempSubject")!=null){
						tempSubjectList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempSubject"));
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
					if((ArrayList<SiftDTO>)b.getSerializable("tempVersion")!=null){
						tempVersionList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempVersion"));
					}
					if (curVersion != null) {
						tvVersionSort.setVisibility(View.VISIBLE);
						tvVersionSort.setText(curVersion.getName());
						newVersionId = curVersion.getId();
					} else {
						tvVersionSort.setVisibility(View.GONE);
						newVersionId = null;
					}
					
					curGradePos = b.getInt("curGradeIndex");
					curGrade = (SiftDTO) b.getSerializable("curGrade");
					tempGradeList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempGrade")!=null){
						tempGradeList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempGrade"));
					}
					if (curGrade != null) {
						tvGradeSort.setVisibility(View.VISIBLE);
						tvGradeSort.setText(curGrade.getName());
						newGradeId = curGrade.getId();
					} else {
						tvGradeSort.setVisibility(View.GONE);
						newGradeId = null;
					}
					mListView.startRefresh();
					break;
				}
			}
		}
	}
	
}
