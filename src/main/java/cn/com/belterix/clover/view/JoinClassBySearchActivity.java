/*
 * Lets the user join a class by choosing a level, then a grade, then a class from lists fetched
 * from the server, and then sending the chosen class id. Each of the three rows either starts a
 * fetch task (with the loading window shown) or, if that list is already cached, opens a list
 * dialog; the task listeners cache the results and open the same dialog. Choosing a different
 * level or grade clears the ids, labels and cached lists below it, so a lower row only works once
 * the row above has an id. The header confirm button sends the join request; a reply whose success
 * flag is false opens a confirm dialog that can resend it with cover set to "1". The header button
 * and the back key both move to JoinClassByCodeActivity and finish this screen.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.classcenter.bean.JoinClassModel;
import cn.com.belterix.classcenter.bean.JoinGradeModel;
import cn.com.belterix.classcenter.bean.JoinLevelModel;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.JoinClassByIdTask;
import cn.com.belterix.clover.album.task.JoinGetClassTask;
import cn.com.belterix.clover.album.task.JoinGetGradeTask;
import cn.com.belterix.clover.album.task.JoinGetLevelTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JoinClassBySearchActivity extends FoxIocActivity{
	// 列表选择对话框
	private AlbumDialog albumDialog;
	// 统一Task管理
	private TaskManager taskManager;
	@ViewInject(id = R.id.join_level_layout)
	LinearLayout levelView;
	@ViewInject(id = R.id.join_grade_layout)
	LinearLayout gradeView;
	@ViewInject(id = R.id.join_class_layout)
	LinearLayout classView;
	@ViewInject(id = R.id.join_level_tv)
	TextView levelTextView;
	@ViewInject(id = R.id.join_grade_tv)
	TextView gradeTextView;
	@ViewInject(id = R.id.join_class_tv)
	TextView classTextView;
	// 请求等待
	LoadingWindow loadingWindow;
	// 自定义的HeaderView
	private HeaderView headerView;
	//阶段返回
	List<JoinClassModel> classModels = new ArrayList<JoinClassModel>();
	/**
	 * Cached lists, filled only by the task listeners and cleared by the item listeners when a
	 * parent choice changes; an empty list means the next tap on its row fetches again.
	 */
	List<JoinLevelModel> levelModels = new ArrayList<JoinLevelModel>();
	List<JoinGradeModel> gradeModels = new ArrayList<JoinGradeModel>();
	//阶段Id
	String classId = null;
	/**
	 * Chosen ids stay null until an item is picked; gradeId can only be set after levelId, and
	 * classId only after gradeId.
	 */
	String gradeId = null;
	String levelId = null;
	// 学校ID
	String schoolId = null;
	/**
	 * Read here only to decide whether the remark text is hidden.
	 */
	private SettingManager setting;
	@ViewInject(id =R.id.remarkText)
	private View remarkText;
	/**
	 * setting must be assigned before initView, because initView reads isDaXingVersion;
	 * taskManager is set before any click can start a task.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.join_class_bysearch);
		setting = AppContext.getInstance().getSettingManager();
		// The school id is sent with the level and grade fetches but not with the class fetch.
		schoolId = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");
		//初始化控件
		initView(arg0);
		taskManager = TaskManager.getInstance();
	}
	// 初始化
	private void initView(Bundle savedInstanceState) {
		// 初始化 HeaderView
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.confirm);
		headerView.getOperateTextView().setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.join_code_title);
		// 设置HeaderView按钮点击时间监听
		headerView.setOnButtonClickListener(buttonClickListener);
		// All three rows share one listener, which branches on the clicked view's id.
		levelView.setOnClickListener(buttonListener);
		gradeView.setOnClickListener(buttonListener);
		classView.setOnClickListener(buttonListener);
		//大兴
		if(setting.isDaXingVersion()){
			remarkText.setVisibility(View.GONE);
		}
	}

	// 设置头部按钮监听
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(JoinClassBySearchActivity.this, JoinClassByCodeActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
	};
	/**
	 * Null on the first join attempt; the cover dialog sets it to "1", and it keeps that value for
	 * every later join call from this activity.
	 */
	String cover;
	FoxConfirmDialog coverDialog;

	/**
	 * 加入班级请求Task
	 */
	private void joinClassTask() {
		// 使用Task 实例化对象
		JoinClassByIdTask joinClassTask = new JoinClassByIdTask(this);
		// 将刚才建立的TaskListener()添加到Task对象中
		joinClassTask.setTaskListener(joinTaskListener);
		// 执行加入班级的Task任务
		joinClassTask.execute(classId, cover);
	}
	/**
	 * 新建Task监听
	 */
	private BaseTask.TaskListener<String> joinTaskListener = new BaseTask.TaskListener<String>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			// The loading window shown before the request is dismissed on every outcome.
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this,exception.getCause().getMessage(), 1000);
		}
		
		@Override
		public void onSucess(String result) {
			loadingWindow.dismiss();
			Gson gson = new Gson();
			// The reply is JSON; on success the screen closes and TYPE_RELOAD_CLASSES is broadcast
			// so that listeners can reload their class lists, otherwise the server message is
			// shown in the cover dialog.
			SuccessMessageModel msgModel = gson.fromJson(result, SuccessMessageModel.class);
			if(msgModel.isSuccess()){
				FoxToast.showToast(JoinClassBySearchActivity.this,msgModel.getMsg(), 1000);
				finish();
				MsgObservable.getInstance().sendEmptyMessage(MsgObservable.TYPE_RELOAD_CLASSES);
			} else {
				popCoverDialog(msgModel.getMsg());
			}
		}
	};
	
	//发布按钮点击监听
	private View.OnClickListener pululishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// classId is only non-empty after a class pick, which needs a row click first, so
			// loadingWindow has already been created when show is called here.
			if(StringUtils.isEmpty(classId))
				FoxToast.showWarning(JoinClassBySearchActivity.this, R.string.join_class_hint, 1000);
			else{
				loadingWindow.show();
				joinClassTask();
			}
		}
	};
	
	//设置点击事件监听器
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Created lazily on the first row click and anchored to the view that was clicked.
			if (loadingWindow == null) {
				loadingWindow = new LoadingWindow(JoinClassBySearchActivity.this, view);
			}
			//判断点击对象
			switch (view.getId()) {
				case R.id.join_level_layout:
					// On the first tap levelModels is empty, so the list is fetched and its
					// listener opens the dialog; later taps reuse the cache with no network call.
					if(CollectionUtils.isEmpty(levelModels)){
						loadingWindow.show();
						initLevelTask();
					}else{
						//显示阶段列表
						showLevelDialog();
					}
					break;
				case R.id.join_grade_layout:
					// The grade list depends on the chosen level, so without one only a warning is
					// shown.
					if(StringUtils.isEmpty(levelId))
						FoxToast.showWarning(JoinClassBySearchActivity.this,R.string.join_level_hint, 1000);
					else{
						if(CollectionUtils.isEmpty(gradeModels)){
							loadingWindow.show();
							initGradeTask();
						}else{
							//显示年级列表
							showGradeDialog();
						}
					}
					break;
				case R.id.join_class_layout:
					// Likewise the class list needs a chosen grade.
					if(StringUtils.isEmpty(gradeId))
						FoxToast.showWarning(JoinClassBySearchActivity.this,R.string.join_grade_hint, 1000);
					else{
						if(CollectionUtils.isEmpty(classModels)){
							loadingWindow.show();
							initClassTask();
						}else{
							//显示班级列表
							showClassDialog();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 加入班级请求删除重复记录
	 */
	private void popCoverDialog(String message) {
		// The dialog and its listeners are built once and the same instance is shown again on
		// later failures.
		if(coverDialog==null){
			coverDialog = new FoxConfirmDialog(this,getString(R.string.network_notice),message);
			coverDialog.setCanceledOnTouchOutside(true);
			coverDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 删除以前的关联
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
	
	/**
	 * 点击返回键
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, JoinClassByCodeActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void initLevelTask() {
		// 使用Task 实例化对象
		JoinGetLevelTask getLevelTask = new JoinGetLevelTask(JoinClassBySearchActivity.this);
		// 将刚才建立的TaskListener()添加到Task对象中
		getLevelTask.setTaskListener(levelTaskListener);
		// 执行获得阶段列表的Task任务
		getLevelTask.execute(schoolId);
		// Registering the task lets onDestroy cancel it through cancelAll.
		taskManager.addObserver(getLevelTask);
	}
	private void initGradeTask() {
		// 使用Task 实例化对象
		JoinGetGradeTask getGradeTask = new JoinGetGradeTask(JoinClassBySearchActivity.this);
		// 将刚才建立的TaskListener()添加到Task对象中
		getGradeTask.setTaskListener(gradeTaskListener);
		// 执行获得年级列表的Task任务
		getGradeTask.execute(schoolId, levelId);
		taskManager.addObserver(getGradeTask);
	}
	private void initClassTask() {
		// 使用Task 实例化对象
		JoinGetClassTask getClassTask = new JoinGetClassTask(JoinClassBySearchActivity.this);
		// 将刚才建立的TaskListener()添加到Task对象中
		getClassTask.setTaskListener(classTaskListener);
		// 执行获得班级列表的Task任务
		getClassTask.execute(levelId, gradeId);
		taskManager.addObserver(getClassTask);
	}
	/**
	 * 新建Task监听
	 */
	private BaseTask.TaskListener<List<JoinLevelModel>> levelTaskListener = new BaseTask.TaskListener<List<JoinLevelModel>>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this,exception.getCause().getMessage(), 1000);
		}
		@Override
		public void onSucess(List<JoinLevelModel> result) {
			loadingWindow.dismiss();
			// An empty result leaves the cache empty, so the next tap on the row fetches again.
			if(CollectionUtils.isEmpty(result))
				FoxToast.showWarning(JoinClassBySearchActivity.this,R.string.join_get_fail, 1000);
			else{
				// Fetches run only while the cache is empty, so the list holds just this result.
				levelModels.addAll(result);
				//显示阶段列表
				showLevelDialog();
			}
		}
	};
	/**
	 * 新建Task监听
	 */
	private BaseTask.TaskListener<List<JoinGradeModel>> gradeTaskListener = new BaseTask.TaskListener<List<JoinGradeModel>>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this,exception.getCause().getMessage(), 1000);
		}
		@Override
		public void onSucess(List<JoinGradeModel> result) {
			loadingWindow.dismiss();
			if(CollectionUtils.isEmpty(result)) 
				FoxToast.showWarning(JoinClassBySearchActivity.this,R.string.join_get_fail, 1000);
			else{
				gradeModels.addAll(result);
				//显示年级列表
				showGradeDialog();
			}
		}
	};
	/**
	 * 新建Task监听
	 */
	private BaseTask.TaskListener<List<JoinClassModel>> classTaskListener = new BaseTask.TaskListener<List<JoinClassModel>>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			loadingWindow.dismiss();
			FoxToast.showWarning(JoinClassBySearchActivity.this,exception.getCause().getMessage(), 1000);
		}
		@Override
		public void onSucess(List<JoinClassModel> result) {
			loadingWindow.dismiss();
			if(CollectionUtils.isEmpty(result)) 
				FoxToast.showWarning(JoinClassBySearchActivity.this,R.string.join_get_fail, 1000);
			else{
				classModels.addAll(result);
				//显示班级列表
				showClassDialog();
			}
		}
	};
	//阶段点击事件监听
	private AdapterView.OnItemClickListener levelItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking the current level only closes the dialog and keeps the grade and class.
			// Picking another one, for example level B while level A with a grade was set, clears
			// grade and class ids, labels and caches so both lists are fetched again for B.
			if(levelModels.get(position).getId().equals(levelId)){
				albumDialog.dismiss();
			}else{
				gradeId = null;classId = null;
				gradeTextView.setText("");classTextView.setText("");
				gradeModels.clear();classModels.clear();
				levelId = levelModels.get(position).getId();
				levelTextView.setText(levelModels.get(position).getLevelName());
				albumDialog.dismiss();
			}
		}
	};
	//年级点击事件监听
	private AdapterView.OnItemClickListener gradeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The same rule one step down: a new grade resets only the class.
			if(gradeModels.get(position).getId().equals(gradeId)){
				albumDialog.dismiss();
			}else{
				classId = null;
				classTextView.setText("");
				classModels.clear();
				gradeId = gradeModels.get(position).getId();
				gradeTextView.setText(gradeModels.get(position).getGradeName());
				albumDialog.dismiss();
			}
		}
	};
	//班级点击事件监听
	private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A class has nothing below it to reset.
			classId = classModels.get(position).getId();
			classTextView.setText(classModels.get(position).getClassName());
			albumDialog.dismiss();
		}
	};
	/**
	 * 显示阶段列表
	 */
	private void showLevelDialog(){
		// A new dialog is built on every call; the field always holds the latest one, which the
		// item listeners dismiss.
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_level_hint);
		albumDialog.setAdapter(getLevelNames());
		albumDialog.setListViewItemListern(levelItemClickListener);
		albumDialog.show();
	}
	/**
	 * 显示年级列表
	 */
	private void showGradeDialog(){
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_grade_hint);
		albumDialog.setAdapter(getGradeNames());
		albumDialog.setListViewItemListern(gradeItemClickListener);
		albumDialog.show();
	}
	/**
	 * 显示班级列表
	 */
	private void showClassDialog(){
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.join_class_hint);
		albumDialog.setAdapter(getClassNames());
		albumDialog.setListViewItemListern(classItemClickListener);
		albumDialog.show();
	}
	/**
	 * 取得阶段名列表
	 * @return List<String> 阶段名
	 */
	private List<String> getLevelNames(){
		// 初始化阶段名
		List<String> className = new ArrayList<String>();
		// Names keep the order of the models, so a position in the dialog indexes the model list
		// directly in the item listeners.
		for(int i=0; i< levelModels.size();i++){
			className.add(levelModels.get(i).getLevelName());
		}
		// 返回阶段名
		return className;
	}
	/**
	 * 取得年级名列表
	 * @return List<String> 年级名
	 */
	private List<String> getGradeNames(){
		// 初始化年级名
		List<String> className = new ArrayList<String>();
		for(int i=0; i< gradeModels.size();i++){
			className.add(gradeModels.get(i).getGradeName());
		}
		// 返回年级名
		return className;
	}
	/**
	 * 取得班级名列表
	 * @return List<String> 班级名
	 */
	private List<String> getClassNames(){
		// 初始化班级名
		List<String> className = new ArrayList<String>();
		for(int i=0; i< classModels.size();i++){
			className.add(classModels.get(i).getClassName());
		}
		// 返回班级名
		return className;
	}
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the fetch tasks registered with taskManager; the join task is never added to it,
		// so cancelAll does not reach it.
		taskManager.cancelAll();
	}
}
