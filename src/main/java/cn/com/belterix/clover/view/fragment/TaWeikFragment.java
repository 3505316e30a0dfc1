/*
 * Shows a paged list of weike items with a search bar, an upload row and a header filter button.
 * Each refresh or load-more starts a LoadWeikTask with the current page, the page size, the filter
 * ids and the search text. The filter ids come back from a sift screen through onActivityResult.
 * If app.isNewStructCourse() is true, the four-part level/subject/version/grade filter is used;
 * otherwise the older subject/grade/level filter is used. The same flag picks the sift screen and
 * the shape of the task parameters, so each branch must stay consistent across filterWeik,
 * onRefresh, onLoadMore and onActivityResult.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.weike.adapter.PinnedSectionLvAdapter;
import cn.com.belterix.clover.album.task.LoadWeikTask;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.weike.bean.TweetWeiKeDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.PublishWeike;
import cn.com.belterix.clover.view.SiftView;
import cn.com.belterix.clover.widget.FleafSearchView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.BaseFragment;

import java.util.ArrayList;

public class TaWeikFragment extends
		ListFragment<ArrayList<TweetWeiKeDTO>, TweetWeiKeDTO> implements
		OnClickListener {

	/**
	 * Starts hidden; afterExec shows it only once a non-empty result arrives, together with the
	 * sort button.
	 */
	private FleafSearchView searcherView;
	private String searchParam;
	private TextView operate;

	@ViewInject(id = R.id.tvGradeSort)
	private TextView tvGradeSort;
	@ViewInject(id = R.id.tvLevelSort)
	private TextView tvLevelSort;
	@ViewInject(id = R.id.tvSubjectSort)
	private TextView tvSubjectSort;
	@ViewInject(id = R.id.tvVersionSort)
	private TextView tvVersionSort;

	/**
	 * Filter state for the older sift screen: sent back to it by filterWeik and replaced by result
	 * code 0.
	 */
	private GradeDTO gradeDTO;
	private SubjectDTO subjectDTO;

	/**
	 * Ids taken from gradeDTO and subjectDTO and sent to LoadWeikTask in the older parameter
	 * order; null means that filter is off.
	 */
	private String subjectId;
	private String grade;
	private String levelId;
	private PinnedSectionLvAdapter mAdapter;
	LoadWeikTask task;

	/**
	 * Ids taken from the selections of the newer sift screen; null means that dimension is not
	 * filtered.
	 */
	private String newGradeId;
	private String newVersionId;
	private String newSubjectId;
	private String newLevelId;

	/**
	 * Selected index and full option list for each dimension, sent to NewSiftView so it can
	 * restore the previous choice. The lists are refilled in place, so the same instances are
	 * always passed.
	 */
	private int curLevelPos = 0;
	private int curSubjectPos = 0;
	private int curVersionPos = 0;
	private int curGradePos = 0;
	private SiftDTO curLevel;
	private SiftDTO curVersion;
	private SiftDTO curGrade;
	private SiftDTO curSubject;
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();

	@Override
	public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) super.onCreateView(inflater, container,
				savedInstanceState);
		// Order matters: the search view goes in at child index 1 first, so the upload row added
		// next at index 2 sits directly below it.
		initSearchView(v);
		initUploadView(inflater, v);
		initHeader(v);
		initSiftTips();
		return v;
	}

	private void initSiftTips() {
		tvGradeSort.setOnClickListener(this);
		tvSubjectSort.setOnClickListener(this);
		tvLevelSort.setOnClickListener(this);
		tvVersionSort.setOnClickListener(this);
	}

	private void initHeader(View v) {

		((TextView) v.findViewById(R.id.header_title))
				.setText(R.string.titile_header);
		v.findViewById(R.id.header_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
		operate = (TextView) v.findViewById(R.id.header_operate);
		// Hidden until a load delivers items, so the filter cannot be opened on an empty list.
		operate.setVisibility(View.GONE);
		operate.setText(R.string.tv_sort);
		operate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 筛选微课
				filterWeik();

			}
		});
	}

	private void initUploadView(BaseFragment.BaseLayoutInflater inflater, ViewGroup v) {
		View uploadView = inflater.inflate(R.layout.upload_weik_layout, null);
		v.addView(uploadView, 2, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		uploadView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传微课事件
				startActivity(new Intent(getActivity(), PublishWeike.class)
						.setAction("upload"));
			}
		});
	}

	private void initSearchView(ViewGroup v) {
		searcherView = new FleafSearchView(getActivity());
		searcherView.setHintText(R.string.et_pubweike_search_hint);
		searcherView
				.setOnQueryTextListener(new FleafSearchView.OnQueryTextListener() {

					@Override
					public boolean onQueryTextSubmit(String query) {
						searchParam = query;
						mListView.startRefresh();
						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						if ("".equals(newText)) {
							// Clearing the text reloads without a search only when the list is
							// currently empty; if items are showing, the old result stays until a
							// new query is submitted.
							if (datas.size() == 0) {
								searchParam = null;
								mListView.startRefresh();
							}
						}
						return false;
					}
				});
		v.addView(searcherView, 1, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		searcherView.setVisibility(View.GONE);
	}

	private void filterWeik() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Request code 0 is used for both screens; onActivityResult tells them apart by result
		// code (0 or 10001), not by request code.
		if(app.isNewStructCourse()){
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
		}else{
			intent.setClass(getActivity(), SiftView.class);
			// 1001 and isMyWeik are flags read by SiftView.
			b.putInt("ClassFlag", 1001);
			b.putParcelable("GradeDTO", gradeDTO);
			b.putParcelable("SubjectDTO", subjectDTO);
			b.putBoolean("isMyWeik", true);
		}
		intent.putExtras(b);
		startActivityForResult(intent, 0);

	}

	@Override
	public void onRefresh() {
		updateEmptyStatus(false);
		// Resets paging, so a refresh always asks for page "1" and scrolls back to the top.
		page = 1;
		mListView.setSelection(0);
		if(app.isNewStructCourse()){
			// Seven string parameters: page, page size, level, subject, version, grade, search
			// text. The older branch below sends six, in the order subject, grade, level, search.
			loadWeiKeItems(273, page + "", pageLimit + "",
					newLevelId, newSubjectId, newVersionId, newGradeId,
					searchParam);
		}else{
			loadWeiKeItems(273, page + "", pageLimit + "",
					subjectId, grade, levelId, searchParam);
		}
	}

	@Override
	public void onLoadMore() {
		if(app.isNewStructCourse()){
			// page is pre-incremented, so it already holds the page just requested. For example,
			// after a refresh page is 1, and this call sends "2" and leaves page at 2.
			loadWeiKeItems(272, (++page) + "", pageLimit + "",
					newLevelId, newSubjectId, newVersionId, newGradeId,
					searchParam);
		}else{
			loadWeiKeItems(272, (++page) + "", pageLimit + "",
					subjectId, grade, levelId, searchParam);
		}
	}

	/**
	 * The code (273 for refresh, 272 for load more) is passed to the TaskListenerAdapter so the
	 * callback can tell the two requests apart.
	 */
	private void loadWeiKeItems(int code, String... params) {
		// A still-running earlier request is cancelled before the new one starts. Under AsyncTask
		// rules, a cancelled task does not deliver onPostExecute, so an older page cannot land
		// after a newer one.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new LoadWeikTask(getActivity());
		task.setTaskListener(new TaskListenerAdapter(code));
		task.execute(params);
	}

	@Override
	public void afterExec(int code, Object result) {
		// Only code 274 is handled here, and only when the result list is non-empty. In that case
		// the search bar and sort button are shown and every WeiKeDTO inside each group gets the
		// current host id.
		if (code == 274) {
			if (((ArrayList<TweetWeiKeDTO>) result).size() > 0) {
				searcherView.setVisibility(View.VISIBLE);
				operate.setVisibility(View.VISIBLE);
				String mId = AppContext.getInstance().getHost().getId();
				for (TweetWeiKeDTO wkitem : ((ArrayList<TweetWeiKeDTO>) result)) {
					// A group may carry a null datas list; such groups are skipped.
					if (wkitem.datas != null) {
						for (WeiKeDTO item : wkitem.datas) {
							item.setUid(mId);
						}
					}
				}
			}
		}
	}

	@Override
	protected BaseAdapter getAdapter() {
		// Built once around the shared datas list; later loads change that list and reuse this
		// adapter.
		if (mAdapter == null) {
			mAdapter = new PinnedSectionLvAdapter(getActivity(),
					app.getBitmapManager(), datas);
		}
		return mAdapter;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.weik_fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent, such as when the sift screen closes without returning data, leaves all
		// filters as they were and triggers no reload.
		if(data != null){
			Bundle b = data.getExtras();
			switch (resultCode) {
			// gradeDTO supplies both the grade and the level id; a null gradeDTO clears both and
			// hides its label.
			case 0: // 老筛选的返回
				gradeDTO = (GradeDTO) b.get("GradeDTO");
				subjectDTO = (SubjectDTO) b.get("SubjectDTO");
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
				// Reloads from page 1 so the list matches the new filter.
				mListView.startRefresh();
				break;
				case 10001:
					// 新筛选的返回
					curLevelPos = b.getInt("curLevelIndex");
					curLevel = (SiftDTO) b.getSerializable("curLevel");
					// The list is cleared before copying, so an absent or null tempLevel leaves it
					// empty rather than keeping the previous options.
					tempLevelList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempLevel") != null){
						tempLevelList.addAll((ArrayList<SiftDTO>) b
								.getSerializable("tempLevel"));
					}
					// A null selection hides the label and nulls the id, so the next request drops
					// that dimension.
					if(curLevel != null){
						tvLevelSort.setVisibility(View.VISIBLE);
						 tvLevelSort.setText(curLevel.getName());
						newLevelId = curLevel.getId();
						
					}else{
						tvLevelSort.setVisibility(View.GONE);
						newLevelId = null;
					}
					
					// The subject, version and grade steps below follow the same pattern as level:
					// index, selection, list copy, then label and id.
					curSubjectPos = b.getInt("curSubjectIndex");
					curSubject = (SiftDTO) b.getSerializable("curSubject");
					
					tempSubjectList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempSubject") != null){
						tempSubjectList.addAll((ArrayList<SiftDTO>) b
								.getSerializable("tempSubject"));
					}
					if(curSubject != null){
						tvSubjectSort.setVisibility(View.VISIBLE);
						tvSubjectSort.setText(curSubject.getName());
						newSubjectId = curSubject.getId();
					}else{
						tvSubjectSort.setVisibility(View.GONE);
						newSubjectId = null;
					}
					curVersionPos = b.getInt("curVersionIndex");
					curVersion = (SiftDTO) b.getSerializable("curVersion");
					tempVersionList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempVersion") != null){
						tempVersionList.addAll((ArrayList<SiftDTO>) b
								.getSerializable("tempVersion"));
					}
					if(curVersion != null){
						tvVersionSort.setVisibility(View.VISIBLE);
						tvVersionSort.setText(curVersion.getName());
						newVersionId = curVersion.getId();
					}else{
						tvVersionSort.setVisibility(View.GONE);
						newVersionId = null;
					}
					curGradePos = b.getInt("curGradeIndex");
					curGrade = (SiftDTO) b.getSerializable("curGrade");
					tempGradeList.clear();
					if((ArrayList<SiftDTO>)b.getSerializable("tempGrade") != null){
						tempGradeList.addAll((ArrayList<SiftDTO>) b
								.getSerializable("tempGrade"));
					}
					if(curGrade != null){
						tvGradeSort.setVisibility(View.VISIBLE);
						tvGradeSort.setText(curGrade.getName());
						newGradeId = curGrade.getId();
					}else{
						tvGradeSort.setVisibility(View.GONE);
						newGradeId = null;
					}
					mListView.startRefresh();
					break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping any of the four filter labels reopens the sift screen with the current
		// selections.
		case R.id.tvGradeSort:
		case R.id.tvSubjectSort:
		case R.id.tvLevelSort:
		case R.id.tvVersionSort:
			filterWeik();
			break;

		default:
			break;
		}

	}
}
