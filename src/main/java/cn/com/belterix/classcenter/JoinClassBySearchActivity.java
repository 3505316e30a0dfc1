/*
 * Lets the user choose a level, then a grade, then a class of their school from three cascading
 * list dialogs, and then sends a join request for the chosen class. Clicking a row either fetches
 * its list through a task registered with TaskManager or reuses the cached list, then shows an
 * AlbumDialog. Picking an item stores its id and label and clears every selection and cache below
 * it. The header confirm text submits classId, and a non-success reply opens a cover dialog that
 * lets student hosts resend with cover "1". Both the back key and the header button switch to
 * JoinClassByCodeActivity and finish this screen.
 */
package cn.com.belterix.classcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.JoinClassModel;
import cn.com.belterix.classcenter.bean.JoinGradeModel;
import cn.com.belterix.classcenter.bean.JoinLevelModel;
import cn.com.belterix.classcenter.task.JoinClassByIdTask;
import cn.com.belterix.classcenter.task.JoinGetClassTask;
import cn.com.belterix.classcenter.task.JoinGetGradeTask;
import cn.com.belterix.classcenter.task.JoinGetLevelTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.List;

public class JoinClassBySearchActivity extends BaseActivity{
	@Bind(R.id.join_level_layout)
	LinearLayout levelView;
	@Bind(R.id.join_grade_layout)
	LinearLayout gradeView;
	@Bind(R.id.join_class_layout)
	LinearLayout classView;
	@Bind(R.id.join_level_tv)
	TextView levelTextView;
	@Bind(R.id.join_grade_tv)
	TextView gradeTextView;
	@Bind(R.id.join_class_tv)
	TextView classTextView;
	@Bind(R.id.remarkText)
	View remarkText;
	private HeaderView headerView;
	/**
	 * These three lists cache the dialog items. Each is filled by its task listener and cleared
	 * when a selection above it changes, so an empty list means the next click fetches it again.
	 */
	List<JoinClassModel>classModels = new ArrayList<JoinClassModel>();
	List<JoinLevelModel>levelModels = new ArrayList<JoinLevelModel>();
	List<JoinGradeModel>gradeModels = new ArrayList<JoinGradeModel>();
	/**
	 * Created on the first failed join and reused after that.
	 */
	FoxConfirmDialog coverDialog;
	/**
	 * Created on the first row click and anchored to the clicked view. It is shown before each
	 * fetch or join and dismissed in every listener callback.
	 */
	LoadingWindow loadingWindow;
	private AlbumDialog albumDialog;
	private TaskManager taskManager;
	/**
	 * Selected ids, where null means nothing has been chosen. A grade can only be picked once
	 * levelId is set, and a class only once gradeId is set.
	 */
	String classId = null;
	String gradeId = null;
	String levelId = null;
	String schoolId = null;
	/**
	 * Stays null for the first join attempt and is set to "1" only by the cover dialog's positive
	 * button before resending.
	 */
	String cover;
	private SettingManager setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_class_bysearch);
		setting = AppContext.getInstance().getSettingManager();
		// The school id read here is sent with the level and grade fetches.
		schoolId = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");
		initView(savedInstanceState);
		taskManager = TaskManager.getInstance();
	}

	private void initView(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.confirm);
		// The operate text acts as the confirm button and submits the join.
		headerView.getOperateTextView().setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.join_code_title);
		headerView.setOnButtonClickListener(buttonClickListener);
		levelView.setOnClickListener(buttonListener);
		gradeView.setOnClickListener(buttonListener);
		classView.setOnClickListener(buttonListener);
		// In the DaXing version the remark view is removed from the layout entirely.
		if (setting.isDaXingVersion()) {
			remarkText.setVisibility(View.GONE);
		}
	}

	private void joinClassTask(){
		JoinClassByIdTask byIdTask = new JoinClassByIdTask(this);
		byIdTask.setTaskListener(joinTaskListener);
		// Sends the chosen class id together with cover, which is null at first and "1" on a
		// resend.
		byIdTask.execute(classId,cover);
	}

	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View button) {
			// Leaves for the code-based join screen and finishes this one, the same as the back
			// key.
			Intent intent = new Intent();
			intent.setClass(JoinClassBySearchActivity.this, JoinClassByCodeActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
	};

	/**
	 * This listener handles the join request. On success the activity finishes and broadcasts
	 * TYPE_RELOAD_CLASSES. A failed result shows the cover dialog with the server's message.
	 */
	private BaseTask.TaskListener<String> joinTaskListener = new BaseTask.TaskListener<String>(){

		@Override
		public void onFailed(HttpConnectException e) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this, e.getCause().getMessage(), 1000);
		}

		@Override
		public void onSuccess(String result) {
			loadingWindow.dismiss();
			Gson gson = new Gson();
			SuccessMessageModel model = gson.fromJson(result, SuccessMessageModel.class);
			// On success the screen closes first, and then TYPE_RELOAD_CLASSES is broadcast so the
			// class list is reloaded.
			if(model.isSuccess()){
				FoxToast.showToast(JoinClassBySearchActivity.this, model.getMsg(), 1000);
				finish();
				MsgObservable.getInstance().sendEmptyMessage(MsgObservable.TYPE_RELOAD_CLASSES);
			}else{
				popCoverDialog(model.getMsg());
			}
			
		}};

	private View.OnClickListener pululishClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// classId is set only by picking from the class dialog, so a non-empty id means a
			// level and a grade were also chosen. It also means a row click has already created
			// loadingWindow.
			if(StringUtils.isEmpty(classId)){
				FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_class_hint, 1000);
			}else{
				loadingWindow.show();
				joinClassTask();
			}
			
		}};
	@Override
	public void onBackPressed() {
		// The back key does not return to the previous screen; it opens the code-join screen
		// instead.
		Intent intent = new Intent();
		intent.setClass(this, JoinClassByCodeActivity.class);
		startActivity(intent);
		finish();
	}
	private View.OnClickListener buttonListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(loadingWindow == null){
				loadingWindow = new LoadingWindow(JoinClassBySearchActivity.this, v);
			}
			switch (v.getId()) {
			case R.id.join_level_layout:
				// If the cache is empty, the list is fetched and the listener opens the dialog.
				// Otherwise the cached list is shown without a request.
				if(CollectionUtils.isEmpty(levelModels)){
					loadingWindow.show();
					initLevelTask();
				}else{
					showLevelDialog();
				}
				break;
			case R.id.join_grade_layout:
				// The grade row only warns until a level is picked. For example, after a level
				// change clears gradeModels, the next click here fetches grades for the new
				// levelId.
				if(StringUtils.isEmpty(levelId)){
					FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_level_hint, 1000);
				}else{
					if(CollectionUtils.isEmpty(gradeModels)){
						loadingWindow.show();
						initGradeTask();
					}else{
						showGradeDialog();
					}
				}
				break;
			case R.id.join_class_layout:
				if(StringUtils.isEmpty(gradeId)){
					FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_grade_hint, 1000);
				}else{
					if(CollectionUtils.isEmpty(classModels)){
						loadingWindow.show();
						initClassTask();
					}else{
						showClassDialog();
					}
				}
				break;
			default:
				break;
			}
		}};
	
	/**
	 * Registering the task with taskManager lets onDestroy's cancelAll stop it.
	 */
	private void initLevelTask(){
		JoinGetLevelTask levelTask = new JoinGetLevelTask(this);
		levelTask.setTaskListener(levelTaskListener);
		levelTask.execute(schoolId);
		taskManager.addObserver(levelTask);
	}
	
	private void initGradeTask(){
		JoinGetGradeTask gradeTask = new JoinGetGradeTask(this);
		gradeTask.setTaskListener(gradeTaskListener );
		// Grades are requested by school and level.
		gradeTask.execute(schoolId, levelId);
		taskManager.addObserver(gradeTask);
	}
	
	private BaseTask.TaskListener<List<JoinLevelModel>> levelTaskListener = new BaseTask.TaskListener<List<JoinLevelModel>>(){

		@Override
		public void onFailed(HttpConnectException e) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this, e.getCause().getMessage(), 1000);
		}

		@Override
		public void onSuccess(List<JoinLevelModel> result) {
			loadingWindow.dismiss();
			// On an empty result the cache stays empty, so the next click on the row tries the
			// fetch again.
			if(CollectionUtils.isEmpty(result)){
				FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_get_fail, 1000);
			}else{
				levelModels.addAll(result);
				showLevelDialog();
			}
		}};
		
	private BaseTask.TaskListener<List<JoinGradeModel>> gradeTaskListener = new BaseTask.TaskListener<List<JoinGradeModel>>(){

		@Override
		public void onFailed(HttpConnectException e) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this, e.getCause().getMessage(), 1000);
		}

		@Override
		public void onSuccess(List<JoinGradeModel> result) {
			loadingWindow.dismiss();
			if(CollectionUtils.isEmpty(result)){
				FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_get_fail, 1000);
			}else{
				gradeModels.addAll(result);
				showGradeDialog();
			}
		}};
	private void initClassTask(){
		JoinGetClassTask classTask = new JoinGetClassTask(this);
		classTask.setTaskListener(classTaskListener);
		// Classes are requested by level and grade, without the school id.
		classTask.execute(levelId, gradeId);
		taskManager.addObserver(classTask);
	}
	
	private BaseTask.TaskListener<List<JoinClassModel>> classTaskListener = new BaseTask.TaskListener<List<JoinClassModel>>(){

		@Override
		public void onFailed(HttpConnectException e) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this, e.getCause().getMessage(), 1000);
		}

		@Override
		public void onSuccess(List<JoinClassModel> result) {
			loadingWindow.dismiss();
			if(CollectionUtils.isEmpty(result)){
				FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_get_fail, 1000);
			}else{
				classModels.addAll(result);
				showClassDialog();
			}
		}};
	
	private void showLevelDialog(){
		// A new dialog is built on every call. The albumDialog field keeps the latest one so the
		// item listeners can dismiss it.
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_level_hint);
		// getLevelNames keeps the order of levelModels, so a clicked position indexes the same
		// model in levelModels.
		albumDialog.setAdapter(getLevelNames());
		albumDialog.setListViewItemListern(levelItemClickListener);
		albumDialog.show();
	}
	
	private void showGradeDialog(){
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_grade_hint);
		albumDialog.setAdapter(getGradeNames());
		albumDialog.setListViewItemListern(gradeItemClickListener);
		albumDialog.show();
	}
	
	private void showClassDialog(){
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_class_hint);
		albumDialog.setAdapter(getClassNames());
		albumDialog.setListViewItemListern(classItemClickListener);
		albumDialog.show();
	}
	
	private AdapterView.OnItemClickListener levelItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking the level already chosen only closes the dialog. Picking a different one
			// clears the grade and class ids, labels and caches, so the rows below must be chosen
			// again for the new level.
			if(levelModels.get(position).getId().equals(levelId)){
				albumDialog.dismiss();
			}else{
				gradeId = null;
				classId = null;
				gradeTextView.setText("");
				classTextView.setText("");
				gradeModels.clear();
				classModels.clear();
				levelId = levelModels.get(position).getId();
				levelTextView.setText(levelModels.get(position).getLevelName());
				albumDialog.dismiss();
			}
		}};
		
	private AdapterView.OnItemClickListener gradeItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The same rule one step down: a new grade clears only the class selection and the
			// class cache.
			if(gradeModels.get(position).getId().equals(gradeId)){
				albumDialog.dismiss();
			}else {
				classId = null;
				classTextView.setText("");
				classModels.clear();
				gradeId = gradeModels.get(position).getId();
				gradeTextView.setText(gradeModels.get(position).getGradeName());
				albumDialog.dismiss();
			}
		}};
		
	private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The class is the last step, so nothing below it has to be cleared.
			classId = classModels.get(position).getId();
			classTextView.setText(classModels.get(position).getClassName());
			albumDialog.dismiss();
		}};
	/**
	 * Builds the labels in list order, so each label's position matches its model's index.
	 */
	private List<String> getLevelNames(){
		List<String> className = new ArrayList<String>();
		for(int i=0;i<levelModels.size();i++){
			className.add(levelModels.get(i).getLevelName());
		}
		return className;
	}
	
	private List<String> getGradeNames(){
		List<String> className = new ArrayList<String>();
		for(int i=0;i<gradeModels.size();i++){
			className.add(gradeModels.get(i).getGradeName());
		}
		return className;
	}
	
	private List<String> getClassNames(){
		List<String> className = new ArrayList<String>();
		for(int i=0;i<classModels.size();i++){
			className.add(classModels.get(i).getClassName());
		}
		return className;
	}
	
	private void popCoverDialog(String msg){
		// The dialog is built only once, with the message passed on that first call, and later
		// failures show the same instance again.
		if(coverDialog == null){
			coverDialog = new FoxConfirmDialog(this, 
					getString(R.string.network_notice),
					msg);
			coverDialog.setCanceledOnTouchOutside(true);
			coverDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a student host resends. It sets cover to "1" and repeats the join for
					// the same classId.
					if(AppContext.getInstance().getHost().isStudent()){
						cover = "1";
						joinClassTask();
					}
				}
			});
			coverDialog.setOnNegativeButtonClickListener(null);
		}
		coverDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every fetch task that was registered through addObserver.
		taskManager.cancelAll();
	}
}
