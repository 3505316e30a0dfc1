/*
 * Shows a filter screen where the user picks at most one grade, one subject and one teacher.
 * onCreate seeds the picks from the launching intent's extras, shows a spinner and starts
 * loadData. Its background task fills three lists that the adapters share by reference, so
 * refilling them and calling flushAdapter redraws every tab. The radio group sets sort and swaps
 * the adapter on the single list, and item clicks use sort to choose which pick to toggle. Header
 * OK returns the picks in a bundle; back just closes.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.GradeDTO;
import cn.com.belterix.clover.manager.dto.SubjectDTO;
import cn.com.belterix.clover.manager.dto.TeacherDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.tweet.api.TweetApi;

import com.torrevio.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SiftView extends BaseActivity {

	@Bind(R.id.siftList)
	ListView siftList;

	@Bind(R.id.grade_layout)
	RelativeLayout grade_layout;

	@Bind(R.id.loading)
	ImageView ivLoading;

	@Bind(R.id.view_load_fail)
	View noDataView;

	@Bind(R.id.rb_grade)
	RadioButton rbGrade;

	@Bind(R.id.rb_subject)
	RadioButton rbSubject;

	@Bind(R.id.rb_teacher)
	RadioButton rbTeacher;

	@Bind(R.id.rg_sift)
	RadioGroup rgSift;

	/**
	 * Names the category currently shown. It starts as the grade key to match the grade adapter
	 * set in onCreate, and the same strings are the keys of the loaded map.
	 */
	private String sort = "gradLevelList";
	/**
	 * Each of these selection lists holds zero or one item: the click handler always clears before
	 * adding, and readers only look at index 0.
	 */
	private ArrayList<TeacherDTO> teacherSelected = new ArrayList<TeacherDTO>();
	private ArrayList<SubjectDTO> subjectSelected = new ArrayList<SubjectDTO>();
	private ArrayList<GradeDTO> gradeSelected = new ArrayList<GradeDTO>();
	/**
	 * These three lists are the same instances handed to the adapters, so onSuccess must clear and
	 * refill them in place rather than assign new lists.
	 */
	private ArrayList<TeacherDTO> teacherData = new ArrayList<TeacherDTO>();
	private ArrayList<SubjectDTO> subjectData = new ArrayList<SubjectDTO>();
	private ArrayList<GradeDTO> gradeData = new ArrayList<GradeDTO>();

	private HeaderView headerView;
	private ImageView headerBack;
	private TextView tvOk;

	private TeacherAdater teacherAdapter;
	private SubjectAdater subjectAdater;
	private GradeAdater gradeAdapter;

	private TweetApi tweetService;

	private static final String GRADLEVELLIST = "gradLevelList";
	private static final String SUBJECTLIST = "subjectList";
	private static final String TEACHERLIST = "teacherList";
	/**
	 * When classFlag equals this value, loadData uses the exam filter source. Any other value,
	 * including the default 0 when no extras arrive, uses the weike source.
	 */
	private static final int CLASS_FLAG = 1000;
	private BaseTask<Void, HashMap<String,Object>> mTask;
	private AppContext appContext;
	private boolean isMyWeik;
	private Animation animLoading;
	private int classFlag;
	private GradeDTO cacheGradeDTO;
	private SubjectDTO cacheSubjectDTO;
	private TeacherDTO cacheTeacherDTO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet_sift_layout);
		appContext = (AppContext)getApplication();
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		initHeaderview(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			// Absent keys leave classFlag at 0, the cached DTOs null and isMyWeik false.
			classFlag = bundle.getInt("ClassFlag");
			cacheGradeDTO = (GradeDTO) bundle.get("GradeDTO");
			cacheSubjectDTO = (SubjectDTO) bundle.get("SubjectDTO");
			cacheTeacherDTO = (TeacherDTO) bundle.get("TeacherDTO");
			isMyWeik = bundle.getBoolean("isMyWeik");
		}

		// With isMyWeik set, the teacher tab is hidden, leaving grade and subject as the only tabs
		// the user can choose.
		if(isMyWeik){
			rbTeacher.setVisibility(View.GONE);
		}
		if (cacheGradeDTO != null){
			gradeSelected.add(cacheGradeDTO);
		}
		if (cacheSubjectDTO != null){
			subjectSelected.add(cacheSubjectDTO);
		}
		if (cacheTeacherDTO != null){
			teacherSelected.add(cacheTeacherDTO);
		}
		// The adapters must exist before loadData, since flushAdapter notifies all three.
		teacherAdapter = new TeacherAdater(teacherData);
		subjectAdater = new SubjectAdater(subjectData);
		gradeAdapter = new GradeAdater(gradeData);
		siftList.setAdapter(gradeAdapter);

		showLoadingView();
		loadData();

		// Switching tabs does not reload anything. It only points the list at the adapter whose
		// data the one fetch already filled.
		rgSift.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rbGrade.getId() == checkedId){
					sort = GRADLEVELLIST;
					siftList.setAdapter(gradeAdapter);
				}else if(rbSubject.getId() == checkedId){
					sort = SUBJECTLIST;
					siftList.setAdapter(subjectAdater);
				}else if(rbTeacher.getId() == checkedId){
					sort =TEACHERLIST;
					siftList.setAdapter(teacherAdapter);
				}
			}
		});

		siftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Tapping a row toggles the pick: a row equal to the current pick clears it, and
				// any other row replaces it. Grades match on both level id and grade, so two rows
				// with the same level id but grades 1 and 2 are distinct picks. Subjects and
				// teachers match on their id alone.
				if(GRADLEVELLIST.equals(sort)){
					if (gradeSelected.size() != 0
							&& gradeSelected.get(0).getLevelId()
									.equals(gradeData.get(position).getLevelId())
							&& gradeSelected.get(0).getGrade()
									.equals(gradeData.get(position).getGrade())) {
						gradeSelected.clear();
					}else{
						gradeSelected.clear();
						gradeSelected.add(gradeData.get(position));
					}
					// Redraws the rows so the check mark follows the new pick.
					gradeAdapter.notifyDataSetChanged();
				}else if(SUBJECTLIST.equals(sort)){
					if (subjectSelected.size() != 0
							&& subjectSelected.get(0).getSubjectId()
									.equals(subjectData.get(position).getSubjectId())) {
						subjectSelected.clear();
					}else{
						subjectSelected.clear();
						subjectSelected.add(subjectData.get(position));
					}
					subjectAdater.notifyDataSetChanged();
				}else if(TEACHERLIST.equals(sort)){
					if (teacherSelected.size() != 0
							&& teacherSelected.get(0).getTeacherId()
									.equals(teacherData.get(position).getTeacherId())) {
						teacherSelected.clear();
					}else{
						teacherSelected.clear();
						teacherSelected.add(teacherData.get(position));
					}
					teacherAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initHeaderview(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.tv_sort);
		headerBack = headerView.getRivBack();
		tvOk = headerView.getOperateTextView();

		tvOk.setVisibility(View.VISIBLE);
		tvOk.setText(R.string.tv_ok);

		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only categories with a pick get a key, so a cleared category reaches the caller
				// as a missing entry, not as a null value.
				if (gradeSelected.size() != 0) {
					bundle.putParcelable("GradeDTO", gradeSelected.get(0));
				}
				if (subjectSelected.size() != 0) {
					bundle.putParcelable("SubjectDTO", subjectSelected.get(0));
				}
				if (teacherSelected.size() != 0) {
					 bundle.putParcelable("TeacherDTO", teacherSelected.get(0));
				}
				intent.putExtras(bundle);
				// The result code here is RESULT_CANCELED; the picks travel only in the extras.
				setResult(RESULT_CANCELED,intent);
				finish();
			}
		});
	}

	/**
	 * Hides the list while the spinner runs; flushAdapter or onNotFoundData later ends the
	 * spinner.
	 */
	private void showLoadingView(){
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animLoading);
		siftList.setVisibility(View.GONE);
	}
	/**
	 * Stops the spinner and refreshes all three adapters at once, because one fetch fills every
	 * category, then shows the list again.
	 */
	private void flushAdapter(){
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
		gradeAdapter.notifyDataSetChanged();
		teacherAdapter.notifyDataSetChanged();
		subjectAdater.notifyDataSetChanged();
		siftList.setVisibility(View.VISIBLE);
	}
	/**
	 * Leaves the list hidden and shows the no-data view together with a network-error warning.
	 */
	private void onNotFoundData(){
		ivLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		noDataView.setVisibility(View.VISIBLE);
		FoxToast.showWarning(getApplicationContext(), getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
	}

	private void loadData(){
		// A still-running earlier task is cancelled with interruption before a new one is created.
		if(mTask!=null && mTask.getStatus()== AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}

		mTask=new BaseTask<Void, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				HashMap<String, Object> data = null;
				try {
					// Both service calls take the host's id and this activity; the weike call also
					// gets isMyWeik.
					if(CLASS_FLAG == classFlag){
						data = tweetService
								.loadSiftOfExam(appContext.getHost().getId(), SiftView.this);
					}else{
						data = tweetService
								.loadSiftOfWeike(appContext.getHost().getId(), SiftView.this, isMyWeik);
					}

				} catch (Exception e) {
					// A thrown exception is published as progress instead of rethrown, and data
					// stays null as the return value.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<HashMap<String, Object>>(){
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onSuccess(HashMap<String, Object> map) {
				// Reads the three lists from the map under the same keys used for sort.
				if(map != null){
					ArrayList<GradeDTO> tempGradeData = (ArrayList<GradeDTO>)map.get(GRADLEVELLIST);
					gradeData.clear();
					gradeData.addAll(tempGradeData);

					ArrayList<SubjectDTO> tempSubjectData = (ArrayList<SubjectDTO>)map.get(SUBJECTLIST);
					subjectData.clear();
					subjectData.addAll(tempSubjectData);

					ArrayList<TeacherDTO> tempTeacherData = (ArrayList<TeacherDTO>)map.get(TEACHERLIST);
					teacherData.clear();
					teacherData.addAll(tempTeacherData);

                    // Hiding noDataView after the flush makes sure the failure view is gone once
                    // data is shown.
                    flushAdapter();
                    noDataView.setVisibility(View.GONE);
				}else{
                    onNotFoundData();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
                onNotFoundData();
			}
		});

		mTask.execute();
	}

	/**
	 * Lists teachers by author name and shows the check image only on the row whose teacher id
	 * matches the single pick. It reads teacherSelected from the activity, so any change to the
	 * pick needs notifyDataSetChanged.
	 */
	class TeacherAdater extends BaseAdapter {
		private LayoutInflater inflater ;
		private ArrayList<TeacherDTO> teacherData;

		public TeacherAdater(ArrayList<TeacherDTO> teacherData) {
			super();
			this.teacherData = teacherData;
			inflater = LayoutInflater.from(SiftView.this);
		}

		@Override
		public int getCount() {
			return teacherData==null?0:teacherData.size();
		}

		@Override
		public Object getItem(int position) {
			return teacherData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; clicks are resolved by position against the shared list.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// child views are cached in a ViewHolder tag so later reuse skips findViewById.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_sift, null);

				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.rb_checked = (ImageView)convertView.findViewById(R.id.rb_checked);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv_name.setText(teacherData.get(position).getAuthorName());
			// Visibility is set in both branches because a recycled row may still show the mark
			// from its previous position.
			if(teacherSelected.size() != 0
					&& teacherSelected.get(0).getTeacherId().equals(teacherData.get(position).getTeacherId())){
				holder.rb_checked.setVisibility(View.VISIBLE);
			}else {
				holder.rb_checked.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder{
			private TextView tv_name;
			private ImageView rb_checked;
		}

	}

	/**
	 * Uses the same row scheme as the teacher adapter, labelled by subject name and matched on
	 * subject id.
	 */
	class SubjectAdater extends BaseAdapter {
		private LayoutInflater inflater ;
		private ArrayList<SubjectDTO> subjectData;

		public SubjectAdater(ArrayList<SubjectDTO> subjectData) {
			super();
			this.subjectData = subjectData;
			inflater = LayoutInflater.from(SiftView.this);
		}

		@Override
		public int getCount() {
			return subjectData==null?0:subjectData.size();
		}

		@Override
		public Object getItem(int position) {
			return subjectData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_sift, null);

				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.rb_checked = (ImageView)convertView.findViewById(R.id.rb_checked);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv_name.setText(subjectData.get(position).getSubjectName());
			if(subjectSelected.size() != 0
					&& subjectSelected.get(0).getSubjectId().equals(subjectData.get(position).getSubjectId())) {
				holder.rb_checked.setVisibility(View.VISIBLE);
			}else{
				holder.rb_checked.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder{
			private TextView tv_name;
			private ImageView rb_checked;
		}

	}

	/**
	 * Uses the same row scheme, labelled by the combined level-grade name and matched on both
	 * level id and grade. This mirrors the grade click test, so the mark and the toggle agree.
	 */
	class GradeAdater extends BaseAdapter {
		private LayoutInflater inflater ;
		private ArrayList<GradeDTO> gradeData;

		public GradeAdater(ArrayList<GradeDTO> gradeData) {
			super();
			this.gradeData = gradeData;
			inflater = LayoutInflater.from(SiftView.this);
		}

		@Override
		public int getCount() {
			return gradeData==null?0:gradeData.size();
		}

		@Override
		public Object getItem(int position) {
			return gradeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_sift, null);

				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.rb_checked = (ImageView)convertView.findViewById(R.id.rb_checked);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv_name.setText(gradeData.get(position).getLevelGradeName());
			if(gradeSelected.size() != 0
					&& gradeSelected.get(0).getLevelId().equals(gradeData.get(position).getLevelId())
					&& gradeSelected.get(0).getGrade().equals(gradeData.get(position).getGrade())){
				holder.rb_checked.setVisibility(View.VISIBLE);
			}else{
				holder.rb_checked.setVisibility(View.GONE);
			}
			return convertView;
		}
		class ViewHolder{
			private TextView tv_name;
			private ImageView rb_checked;
		}

	}

}
