/*
 * Shows a filter screen with five rows of tags (level, subject, version, grade, school) and
 * returns the chosen entries to the caller. On start it either rebuilds the rows from lists passed
 * in the launching intent or fetches them through loadData. A fetched result goes first through
 * initDefData, which resets lists to a leading "all" entry, and then through create, which appends
 * the fetched entries and binds them to the rows. Tapping a school, level, subject or version tag
 * stores its id, clears every choice in the rows below it in that order, and fetches again, so
 * each row narrows the next; grade taps are only recorded. The OK action packs the lists and
 * non-default choices into a result bundle under the same keys onCreate reads, so the caller can
 * reopen the screen without a fetch.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.TagAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.LevelSiftDTO;
import cn.com.belterix.clover.manager.dto.NewSiftDTO;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.widget.FlowLayout;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TagFlowLayout;
import cn.com.belterix.tweet.api.TweetApi;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.List;

public class NewSiftView extends BaseActivity {
	
	/**
	 * Made visible by onNotFoundData and hidden again after a successful fetch.
	 */
	@Bind(R.id.view_load_fail)View noDataView;
	
	@Bind(R.id.level_layout)LinearLayout level_layout;
	@Bind(R.id.id_gv_level)TagFlowLayout levelFlow;
	@Bind(R.id.subject_layout)LinearLayout subject_layout;
	@Bind(R.id.id_gv_subject)TagFlowLayout subjectFlow;
	@Bind(R.id.version_layout)LinearLayout version_layout;
	@Bind(R.id.id_gv_version)TagFlowLayout versionFlow;
	@Bind(R.id.grade_layout)LinearLayout grade_layout;
	@Bind(R.id.id_gv_grade)TagFlowLayout gradeFlow;
	@Bind(R.id.school_layout)LinearLayout school_layout;
	@Bind(R.id.id_gv_school)TagFlowLayout schoolFlow;
	
	private LoadingWindow mLoading;
	/**
	 * Holds the latest fetch; loadData cancels it while it is still running before starting a new
	 * one.
	 */
	private BaseTask<Void, NewSiftDTO> mTask;
	private AppContext appContext;
	private TweetApi tweetService;
	private String action;
	
	
	private ArrayList<SiftDTO> levelList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> subjectList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> versionList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> gradeList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> schoolList = new ArrayList<SiftDTO>();
	
	/**
	 * Lists received from the launching intent; they are only used to build the first NewSiftDTO
	 * in onCreate.
	 */
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSchoolList = new ArrayList<SiftDTO>();
	
	/**
	 * Selected position in each row. Position 0 is the leading entry, and the OK action treats it
	 * as no selection.
	 */
	private int curLevelIndex = 0;
	private int curSubjectIndex = 0;
	private int curVersionIndex = 0;
	private int curGradeIndex = 0;
	private int curSchoolIndex = 0;
	
	/**
	 * Ids sent with each fetch; null means that row sends no filter value. onCreate restores only
	 * the indices and not these ids, which initLevelId, initSubjectId and initVersionId make up
	 * for.
	 */
	private String levelId = null;
	private String subjectId = null;
	private String versionId = null;
	private String gradeId = null;
	private String schoolId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sift_layout);
		appContext = (AppContext) getApplication();
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		initHeaderview(savedInstanceState);
		action = getIntent().getAction();
		Bundle b=getIntent().getExtras();
		// Int extras that are missing read as 0, so an absent index selects the leading entry.
		if (b != null) {
			
			curLevelIndex = b.getInt("curLevelIndex");
			curSubjectIndex = b.getInt("curSubjectIndex");
			curVersionIndex = b.getInt("curVersionIndex");
			curGradeIndex = b.getInt("curGradeIndex");
			curSchoolIndex = b.getInt("curSchoolIndex");
			
			tempLevelList.clear();
			if (b.getSerializable("tempLevel") != null) {
				tempLevelList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempLevel"));
			}
			
			tempSubjectList.clear();
			if (b.getSerializable("tempSubject") != null) {
				tempSubjectList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempSubject"));
			}
			
			tempVersionList.clear();
			if (b.getSerializable("tempVersion") != null) {
				tempVersionList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempVersion"));
			}
			
			tempGradeList.clear();
			if (b.getSerializable("tempGrade") != null) {
				tempGradeList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempGrade"));
			}
			
			if (b.getSerializable("tempSchool") != null) {
				tempSchoolList.addAll((ArrayList<SiftDTO>)b.getSerializable("tempSchool"));
			}
			
		}
		
		// Reuse the lists handed over by the caller, otherwise fetch them
		if (tempLevelList.size() > 0 || tempSubjectList.size() > 0 || tempVersionList.size() > 0 ||
			tempGradeList.size() > 0 || tempSchoolList.size() > 0
				) {
			
			// Lists passed in are shown as they are, without initDefData. Lists sent back by the
			// OK action already start with the "all" entry from an earlier fetch.
			NewSiftDTO sift = new NewSiftDTO();
			sift.setLevelList(tempLevelList);
			sift.setSubjectList(tempSubjectList);
			sift.setVersionList(tempVersionList);
			sift.setGradeList(tempGradeList);
			sift.setSchoolList(tempSchoolList);
			create(sift);
		} else {
			loadData();
		}
	}
	
	private HeaderView headerView;
	private ImageView headerBack;
	private TextView tvOk;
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
			public void onClick(View v){
				
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// Index 0 is left out, so the caller only gets rows where a non-leading entry was
				// chosen. For example, curLevelIndex 2 puts curLevelIndex=2 and
				// curLevel=levelList.get(2).
				if (curLevelIndex != 0) {
					b.putInt("curLevelIndex", curLevelIndex);
					b.putSerializable("curLevel", levelList.get(curLevelIndex));
				}
				// The full list is always sent under the key onCreate reads, which lets a later
				// launch skip the fetch.
				b.putSerializable("tempLevel", levelList);
				
				if (curSubjectIndex != 0) {
					b.putInt("curSubjectIndex", curSubjectIndex);
					b.putSerializable("curSubject", subjectList.get(curSubjectIndex));
				}
				b.putSerializable("tempSubject", subjectList);
				
				
				if (curVersionIndex != 0) {
					b.putInt("curVersionIndex", curVersionIndex);
					b.putSerializable("curVersion", versionList.get(curVersionIndex));
				}
				b.putSerializable("tempVersion", versionList);
				
				if (curGradeIndex != 0) {
					b.putInt("curGradeIndex", curGradeIndex);
					b.putSerializable("curGrade", gradeList.get(curGradeIndex));
				}
				b.putSerializable("tempGrade", gradeList);
				
				if (curSchoolIndex != 0) {
					b.putInt("curSchoolIndex", curSchoolIndex);
					b.putSerializable("curSchool", schoolList.get(curSchoolIndex));
				}
				b.putSerializable("tempSchool", schoolList);
				
				intent.putExtras(b);
				// The caller has to match result code 10001 to pick up this bundle.
				setResult(10001, intent);
				
				finish();
			}
		});
		
	}
	
	
	
	/**
	 * One listener is shared by the rows; parent identifies which row was tapped, and position
	 * indexes the list that row's adapter was built from.
	 */
	TagFlowLayout.OnTagClickListener tagItemClickListener = new TagFlowLayout.OnTagClickListener() {
		
		@Override
		public boolean onTagClick(View view, int position, FlowLayout parent) {
			
			// A school tap resets every lower row. For example, tapping position 2 sets schoolId
			// to schoolList.get(2).getId(), nulls the four other ids and zeroes their indices, so
			// the next fetch filters by school only.
			if (parent == schoolFlow) {
				
				// The size check avoids a lookup when the list is empty.
				if (schoolList != null && schoolList.size() > 0) {
					schoolId = schoolList.get(position).getId();
				}
				
				curSchoolIndex = position;
				versionId = null;
				levelId = null;
				gradeId = null;
				subjectId = null;
				curVersionIndex = 0;
				curGradeIndex = 0;
				curSubjectIndex = 0;
				curLevelIndex = 0;
				
				loadData();
				
			} else if (parent == levelFlow) {
				if (levelList != null && levelList.size() > 0) {
					levelId = levelList.get(position).getId();
				}
				subjectId = null;
				versionId = null;
				gradeId = null;
				curLevelIndex = position;
				curSubjectIndex = 0;
				curVersionIndex = 0;
				curGradeIndex = 0;
				// Fills schoolId from curSchoolIndex when it is still null, before the fetch uses
				// it.
				initLevelId();
				loadData();
			} else if (parent == subjectFlow) {
				if (subjectList != null && subjectList.size() > 0) {
					subjectId = subjectList.get(position).getId();
				}
				versionId = null;
				gradeId = null;
				
				curSubjectIndex = position;
				curVersionIndex = 0;
				curGradeIndex = 0;
				
				initSubjectId();
				
				loadData();
			} else if (parent == versionFlow) {
				
				if (versionList != null && versionList.size() > 0) {
					versionId = versionList.get(position).getId();
				}
				
				gradeId = null;
				
				curVersionIndex = position;
				curGradeIndex = 0;
				
				initVersionId();
				
				loadData();
			} else if (parent == gradeFlow) {
				if (gradeList != null && gradeList.size() > 0) {
					gradeId = gradeList.get(position).getId();
				}
				curGradeIndex = position;
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Appends each incoming list to its field list. After initDefData this places the fetched
	 * entries behind the "all" entry; for example, levels [A, B] give [all, A, B], so tag position
	 * 1 maps to A. A row gets the click listener only when its incoming list is non-empty. Each
	 * row gets a new adapter over its whole field list, with the current index marked as selected.
	 */
	private void create(NewSiftDTO sift) {
		if (sift.getLevelList() != null && sift.getLevelList().size() > 0) {
			levelList.addAll(sift.getLevelList());
			levelFlow.setOnTagClickListener(tagItemClickListener);
		}
		
		TagAdapter<SiftDTO> levelAdater = new TagAdapter<SiftDTO>(levelList) {
			
			@Override
			public View getView(FlowLayout parent, int position, SiftDTO t) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item, levelFlow, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		
		levelFlow.setAdapter(levelAdater);
		levelAdater.setSelectedList(curLevelIndex);
		
		if (sift.getSubjectList() != null && sift.getSubjectList().size() > 0) {
			subjectList.addAll(sift.getSubjectList());
			subjectFlow.setOnTagClickListener(tagItemClickListener);
		}
		
		TagAdapter<SiftDTO> subjectAdater = new TagAdapter<SiftDTO>(subjectList) {
			
			@Override
			public View getView(FlowLayout parent, int position, SiftDTO t) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item, subjectFlow, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		
		subjectFlow.setAdapter(subjectAdater);
		subjectAdater.setSelectedList(curSubjectIndex);
		
		
		
		if (sift.getVersionList() != null && sift.getVersionList().size() > 0) {
			versionList.addAll(sift.getVersionList());
			versionFlow.setOnTagClickListener(tagItemClickListener);
		}
		TagAdapter<SiftDTO> versionAdater = new TagAdapter<SiftDTO>(versionList) {
			
			@Override
			public View getView(FlowLayout parent, int position, SiftDTO t) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item, versionFlow, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		
		versionFlow.setAdapter(versionAdater);
		versionAdater.setSelectedList(curVersionIndex);
		
		
		if (sift.getGradeList() != null && sift.getGradeList().size() > 0) {
			gradeList.addAll(sift.getGradeList());
			gradeFlow.setOnTagClickListener(tagItemClickListener);
		}
		TagAdapter<SiftDTO> gradeAdater = new TagAdapter<SiftDTO>(gradeList) {
			
			@Override
			public View getView(FlowLayout parent, int position, SiftDTO t) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item, gradeFlow, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		
		gradeFlow.setAdapter(gradeAdater);
		gradeAdater.setSelectedList(curGradeIndex);
		
		
		if (sift.getSchoolList() != null && sift.getSchoolList().size() > 0) {
			schoolList.addAll(sift.getSchoolList());
			schoolFlow.setOnTagClickListener(tagItemClickListener);
		}
		
		TagAdapter<SiftDTO> schoolAdater = new TagAdapter<SiftDTO>(schoolList) {
			
			@Override
			public View getView(FlowLayout parent, int position, SiftDTO t) {
				TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tag_item, schoolFlow, false);
				tv.setText(t.getName());
				return tv;
			}
		};
		
		schoolFlow.setAdapter(schoolAdater);
		schoolAdater.setSelectedList(curSchoolIndex);
		
		// A row stays visible while its list holds any entry, even when doClear has left only the
		// "all" entry.
		if (levelList != null && levelList.size() > 0) {
			level_layout.setVisibility(View.VISIBLE);
		} else {
			level_layout.setVisibility(View.GONE);
		}
		
		if (subjectList != null && subjectList.size() > 0) {
			subject_layout.setVisibility(View.VISIBLE);
		} else {
			subject_layout.setVisibility(View.GONE);
		}
		
		if (versionList != null && versionList.size() > 0) {
			version_layout.setVisibility(View.VISIBLE);
		} else {
			version_layout.setVisibility(View.GONE);
		}
		
		if (gradeList != null && gradeList.size() > 0) {
			grade_layout.setVisibility(View.VISIBLE);
		} else {
			grade_layout.setVisibility(View.GONE);
		}
		
		
		if (schoolList != null && schoolList.size() > 0) {
			school_layout.setVisibility(View.VISIBLE);
		} else {
			school_layout.setVisibility(View.GONE);
		}
		
	}
	
	// Keeps only the first entry of the list
	private void doClear(List<SiftDTO> list) {
		
		// On an empty list nothing is kept, and the list stays empty.
		SiftDTO dto = null;
		
		if (list.size() > 0) {
			dto = list.get(0);
		}
		
		list.clear();
		
		if (dto != null) {
			list.add(dto);
		}
	}
	
	// Resets the lists to the leading "all" entry before new data is appended
	private void initDefData(NewSiftDTO sift) {
		
		// The default entry has a null id, so choosing position 0 in a row sets that row's id back
		// to null.
		SiftDTO defSift = new SiftDTO();
		defSift.setId(null);
		defSift.setName(getResources().getString(R.string.view_note_publish_visual_for_all));
		
		
		// Schools are reset only when the response brings schools. Otherwise the school row keeps
		// its entries, and create appends nothing to it.
		if (sift.getSchoolList()!= null && sift.getSchoolList().size() > 0) {
			schoolList.clear();
			// The list was just cleared and is empty, so the default is inserted at index 0.
			if (!schoolList.contains(defSift)) {
				schoolList.add(0, defSift);
			}
		}
		
		// When the response carries none of the four lower lists, each list keeps only its first
		// entry and the method returns early.
		if (sift.getLevelList() == null &&
			sift.getSubjectList() == null &&
			sift.getVersionList() == null &&
			sift.getGradeList() == null
				) {
			doClear(levelList);
			doClear(subjectList);
			doClear(versionList);
			doClear(gradeList);
			return;
		} else {
			
			// Level and subject lists are reset only for non-empty input. A null or empty input
			// leaves the previous entries in place.
			if (sift.getLevelList() != null && sift.getLevelList().size() > 0) {
				levelList.clear();
				if (!levelList.contains(defSift)) {
					levelList.add(0, defSift);
				}
			}
			
			if (sift.getSubjectList() != null && sift.getSubjectList().size() > 0) {
				subjectList.clear();
				if (!subjectList.contains(defSift)) {
					subjectList.add(0, defSift);
				}
			}
			
			if (sift.getVersionList() != null && sift.getVersionList().size() > 0) {
				versionList.clear();
				if (!versionList.contains(defSift)) {
					versionList.add(0, defSift);
				}
			} else if (sift.getVersionList() == null) {
				doClear(versionList);
			}
		
			if (sift.getGradeList() != null && sift.getGradeList().size() > 0) {
				gradeList.clear();
				if (!gradeList.contains(defSift)) {
					gradeList.add(0, defSift);
				}
			} else if (sift.getGradeList() == null) {
				doClear(gradeList);
			}
		}
	}
	
	private void onNotFoundData() {
		noDataView.setVisibility(View.VISIBLE);
		FoxToast.showWarning(getApplicationContext(),
				getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
	}
	

	/**
	 * Starts a background fetch with the current ids. The loading window is shown first and hidden
	 * in both listener callbacks.
	 */
	private void loadData() {
		showLoadingDialog();
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
		mTask = new BaseTask<Void, NewSiftDTO>() {
			
			@Override
			protected NewSiftDTO doInBackground(Void... params) {
				NewSiftDTO data = null;
				try {
					// The open weik action uses a separate call that takes no school id.
					if ("action_open_weik".equals(action)) {
						data = tweetService.loadNewSiftOfOpenWk(appContext.getHost().getId(),
								levelId, subjectId, versionId, gradeId, NewSiftView.this);
					} else {
						data = tweetService.loadNewSiftOfExamAndWeike(action, appContext.getHost().getId(),
								levelId, subjectId, versionId, gradeId, schoolId, NewSiftView.this);
					}
					
					// For that action the level row is built from getGradLevelList, with each
					// LevelSiftDTO converted by toTrans. This replaces any level list already in
					// the response.
					if (data != null && data.isSuccess() && "action_open_weik".equals(action)) {
						
						if (data.getGradLevelList() != null) {
							ArrayList<SiftDTO> levels = new ArrayList<SiftDTO>();
							for (LevelSiftDTO sift : data.getGradLevelList()) {
								levels.add(sift.toTrans());
							}
							data.setLevelList(levels);
						}
						
						if (data.getSubjectList() != null) {
							for (SiftDTO sift : data.getSubjectList()) {
								sift.toTrans();
							}
						}
					}
				} catch (Exception e) {
					// Any exception leaves data null and is reported through publishProgress as an
					// HttpConnectException.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<NewSiftDTO>() {
			
			@Override
			public void onSuccess(NewSiftDTO result) {
				hideLoadingDialog();
			    // A null or unsuccessful result shows the failure view and leaves the lists
			    // untouched.
			    if (result != null && result.isSuccess()) {
				    // initDefData must run before create. create only appends, so without the
				    // reset the new entries would be added after the old ones.
				    initDefData(result);
					create(result);
					noDataView.setVisibility(View.GONE);
				} else {
					onNotFoundData();
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				onNotFoundData();
			}
		});
		mTask.execute();
	}
	
	private void showLoadingDialog() {
		if (mLoading == null) {
			mLoading = new LoadingWindow(NewSiftView.this,
					NewSiftView.this.getWindow().getDecorView());
		}
		mLoading.show();
	}

	/**
	 * mLoading is created in showLoadingDialog, which loadData calls before either callback can
	 * run.
	 */
	private void hideLoadingDialog() {
		mLoading.dismiss();
	}
	
	/**
	 * After a level tap, fills schoolId from curSchoolIndex when the id is still null, as happens
	 * when the indices came from the intent. The range check skips index 0 and positions past the
	 * end of the list. For example, curSchoolIndex 3 with five schools sets schoolId to the fourth
	 * entry's id.
	 */
	private void initLevelId() {
		if (schoolList.size() > 0) {
			if (levelId != null && schoolId == null) {
				if (curSchoolIndex > 0 && curSchoolIndex < schoolList.size()) {
					schoolId = schoolList.get(curSchoolIndex).getId();
				}
			}
		}
		
	}
	/**
	 * Fills in the ids of the rows above subject from their indices before the fetch. With a
	 * school row, a null schoolId triggers filling both school and level; without one, only a null
	 * levelId triggers filling the level.
	 */
	private void initSubjectId() {
		if (schoolList.size() > 0) {
			if (subjectId != null && schoolId == null) {
				if (curSchoolIndex > 0 && curSchoolIndex < schoolList.size()) {
					schoolId = schoolList.get(curSchoolIndex).getId();
				}
				
				if (curLevelIndex > 0 && curLevelIndex < levelList.size()) {
					levelId = levelList.get(curLevelIndex).getId();
				}
			}
		} else {
			if (subjectId != null && levelId == null) {
				if (curLevelIndex > 0 && curLevelIndex < levelList.size()) {
					levelId = levelList.get(curLevelIndex).getId();
				}
			}
		}
	}
	/**
	 * Does the same for a version tap and also restores subjectId from curSubjectIndex. Each id is
	 * taken only for an index above 0 and inside its list.
	 */
	private void initVersionId() {
		if (schoolList.size() > 0) {
			if (versionId != null && schoolId == null) {
				if (curSchoolIndex > 0 && curSchoolIndex < schoolList.size()) {
					schoolId = schoolList.get(curSchoolIndex).getId();
				}
				
				if (curLevelIndex > 0 && curLevelIndex < levelList.size()) {
					levelId = levelList.get(curLevelIndex).getId();
				}
				
				if (curSubjectIndex > 0 && curSubjectIndex < subjectList.size()) {
					subjectId = subjectList.get(curSubjectIndex).getId();
				}
			}
		} else {
			if (versionId != null && levelId == null) {
				
				if (curLevelIndex > 0 && curLevelIndex < levelList.size()) {
					levelId = levelList.get(curLevelIndex).getId();
				}
				
				if (curSubjectIndex > 0 && curSubjectIndex < subjectList.size()) {
					subjectId = subjectList.get(curSubjectIndex).getId();
				}
			}
		}
	}
}
