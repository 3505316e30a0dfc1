/*
 * Shows one elective course and lets the user select or drop it. onCreate reads the course and a
 * show-button flag from the intent extras, and onResume refetches full details through
 * CourseElectiveApiImpl on a background BaseTask, then fills the bound views. The single button
 * tvOp acts on courseBean's status: it selects the course, opens the odd/even list, or confirms a
 * cancel. Each action request shows the shared loading window and then updates courseBean's status
 * and restyles the button. If CourseElectiveHelper.isOverTime flags the returned times, the
 * request instead opens the result view and closes the course list screens.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseDetailResult;
import cn.com.belterix.courseelective.bean.CourseElectiveConstants;
import cn.com.belterix.courseelective.utils.CourseElectiveHelper;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

public class CourseElectiveCourseDetailActivity extends BaseActivity {
	
	/**
	 * Filled by CourseElectiveCourseDetailActivity$$ViewBinder when ButterKnife.bind runs in
	 * onCreate, so none of these may be used before that call.
	 */
	@Bind(R.id.tv_op)
	TextView tvOp;
	
	@Bind(R.id.tv_course_name)
	TextView tvCourseName;
	@Bind(R.id.tv_course_type)
	TextView tvCourseType;
	@Bind(R.id.tv_course_property)
	TextView tvCourseProperty;
	@Bind(R.id.tv_course_time)
	TextView tvCourseTime;
	@Bind(R.id.tv_course_classroom)
	TextView tvCourseClassroom;
	
	@Bind(R.id.tv_teacher_name)
	TextView tvTeacherName;
	@Bind(R.id.tv_student_num)
	TextView tvStudentNum;
	@Bind(R.id.ll_student_num)
	LinearLayout llStudentNum;
	
	@Bind(R.id.tv_academic_credit)
	TextView tvAcademicCredit;
	@Bind(R.id.tv_time_step)
	TextView tvTimeStep;
	@Bind(R.id.tv_hours_number)
	TextView tvHoursNumber;
	@Bind(R.id.tv_attach)
	TextView tvAttach;
	@Bind(R.id.ll_attach)
	LinearLayout llAttach;
	@Bind(R.id.tv_course_remark)
	TextView tvCourseRemark;
	@Bind(R.id.tv_evaluation_style)
	TextView tvEvaluationStyle;
	
	@Bind(R.id.iv_course_introducation)
	ImageView ivCourseIntroducation;
	@Bind(R.id.tv_course_introducation)
	TextView tvCourseIntroducation;
	@Bind(R.id.iv_teacher_introducation)
	ImageView ivTeacherIntroducation;
	@Bind(R.id.tv_teacher_introducation)
	TextView tvTeacherIntroducation;
	@Bind(R.id.sv_container)
	ScrollView svContainer;
	
	@Bind(R.id.tv_video_title)
	TextView tvVideoTitle;
	@Bind(R.id.web_player)
	WebView webPlayer;
	
	/**
	 * Holds the activity as a Context for anonymous listeners and dialogs, where this would mean
	 * the listener object.
	 */
	private Activity ctx;
	private AppContext appContext;
	private Resources res;
	private LoadingWindow mLoading;
	private BitmapManager bitmapManager;
	
	private HeaderView headerView;
	private RotateImageView headerBack;
	
	/**
	 * Starts as the "CourseBean" extra and is replaced by each successful detail response. Click
	 * handling reads its status, and the select and cancel callbacks change that status in place.
	 */
	private CourseBean courseBean;
	
	private CourseElectiveApiImpl api;
	
	/**
	 * Each request kind has its own task field. Starting a new request of one kind requests
	 * cancellation of a still-running task of that kind only.
	 */
	private BaseTask<Void, CourseDetailResult> getCourseDetailTask;
	private BaseTask<Void, BaseResult> saveSelectCourseTask;
	
	private BaseTask<Void, BaseResult> cancelSelectCourseTask;
	private BaseTask<Void, BaseResult> cancelSelectBindingCourseTask;
	
	/**
	 * Defaults to true here. The "ShowOpBtn" extra can turn it off, which hides tvOp after each
	 * load.
	 */
	private boolean showOpBtn;
	
	public CourseElectiveCourseDetailActivity() {
		showOpBtn = true;
		api = new CourseElectiveApiImpl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_elective_course_detail_layout);
		ButterKnife.bind(this);
		
		ctx = this;
		appContext = AppContext.getInstance();
		res = getResources();
		bitmapManager = appContext.getBitmapManager();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			courseBean = (CourseBean) bundle.get("CourseBean");
			showOpBtn = bundle.getBoolean("ShowOpBtn", true);
		} else {
			finish();
		}
		
		initHeader(savedInstanceState);
		
		// Dispatches on the status last stored in courseBean. Only 1 and 4 act; any other status
		// does nothing on click.
		tvOp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int status = courseBean.getStatus();
				
				int property = courseBean.getCourseProperty();
				// Properties 1 and 2 count as odd/even, and the odd/even path is taken only when
				// CourseElectiveConstants.oddFlag is also set. For example, property 2, status 1
				// and oddFlag true open the odd/even list instead of selecting directly.
				boolean isOddEven = (property == 2 || property == 1);
				if (status == 1) {
					if(isOddEven && CourseElectiveConstants.oddFlag){
						Intent intent = new Intent(ctx, CourseElectiveOddEvenCourseListActivity.class);
						intent.putExtra("CourseBean", courseBean);
						startActivity(intent);
					}else{
						saveSelectCourse(courseBean);
					}
				} else if (status == 4) {
					if(isOddEven && CourseElectiveConstants.oddFlag){
						FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.cancle_odd_even_course_tip);
						dialog.setPositiveButtonText(R.string.dialog_ok);
						dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelSelectBindingCourse(courseBean);
							}
						});;
						dialog.setOnNegativeButtonClickListener(null);
						dialog.setNegativeButtonText(R.string.dialog_cancle);
						dialog.show();
					} else {
						FoxConfirmDialog dialog = new FoxConfirmDialog(ctx, R.string.sys_exit_title, R.string.cancle_normal_course_tip);
						dialog.setPositiveButtonText(R.string.dialog_ok);
						dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cancelSelectCourse(courseBean);
							}
						});;
						dialog.setOnNegativeButtonClickListener(null);
						dialog.setNegativeButtonText(R.string.dialog_cancle);
						dialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Refetches on every resume, including on return from the odd/even list, so the button
	 * reflects changes made there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getCourseDetail();
	}
	
	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.book_detail);
		headerBack = headerView.getRivBack();
		
		headerBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Creates the loading window once, anchored to the decor view, and reuses it for all four
	 * requests. Each success and failure callback must hide it again.
	 */
	private void showLoadingDialog() {
		if (mLoading == null) {
			mLoading = new LoadingWindow(this, getWindow().getDecorView());
		}
		mLoading.show();
	}
	
	private void hideLoadingDialog() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
	
	/**
	 * The back key finishes the activity, and the event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only the detail task is cancelled here. The WebView is stopped and detached from its parent
	 * before destroy() so the view tree no longer holds it, then the field is nulled.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (getCourseDetailTask != null) {
			getCourseDetailTask.cancel(true);
		}
		
		if (webPlayer != null) {
			webPlayer.stopLoading();
			ViewParent viewParent = webPlayer.getParent();
			if(viewParent != null && viewParent instanceof ViewGroup) {
				((ViewGroup) viewParent).removeView(webPlayer);
			}
			webPlayer.removeAllViews();
			webPlayer.destroy();
			webPlayer = null;
		}
	}
	
	/**
	 * Turns on JavaScript, popups, file access, wide viewport and overview scaling, shows the
	 * player and loads url. The WebViewClient loads each followed link in the same view and
	 * returns true, so navigation stays inside the player.
	 */
	private void preparedWebPlayer(String url) {
		WebSettings setting = webPlayer.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true);
		setting.setUseWideViewPort(true);  
		setting.setLoadWithOverviewMode(true);
		setting.setPluginState(WebSettings.PluginState.ON);
		webPlayer.setVisibility(View.VISIBLE);
		webPlayer.setWebChromeClient(new WebChromeClient());
		webPlayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		webPlayer.loadUrl(url);
		webPlayer.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	/**
	 * 获取课程详情
	 */
	private void getCourseDetail() {
		// The loading window is shown before any earlier task is cancelled, so it stays up while
		// the new request runs.
		showLoadingDialog();
		
		if (getCourseDetailTask != null && getCourseDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
			getCourseDetailTask.cancel(true);
		}

		getCourseDetailTask = new BaseTask<Void, CourseDetailResult>() {

			@Override
			protected CourseDetailResult doInBackground(Void... params) {
				CourseDetailResult result = null;
				try {
					// A thrown exception is published as progress with its message, and result
					// stays null.
					result = api.getCourseDetail(courseBean.getCourseId());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getCourseDetailTask.setTaskListener(new BaseTask.TaskListener<CourseDetailResult>() {

			@Override
			public void onSuccess(CourseDetailResult result) {
				hideLoadingDialog();
				
				if (result.isSuccess()) {
					CourseBean bean = result.getData();
					// Copies the id from the current bean onto the response, so later select and
					// cancel calls, which read getCourseId, keep the id the screen was opened
					// with.
					bean.setCourseId(courseBean.getCourseId());
					courseBean = bean;
					// The scroll container becomes visible only after a successful load.
					svContainer.setVisibility(View.VISIBLE);
					
					tvCourseName.setText(courseBean.getCourseName());
					tvCourseType.setText(courseBean.getTypeName());
					
					int property = courseBean.getCourseProperty();
					String propertyStr = null;
					// Maps property codes to the resources named normal, even and odd: 0 gives
					// normal, 2 gives even, and any other value, such as 1 or 5, falls to odd.
					if (property == 0) {
						propertyStr = res.getString(R.string.elective_course_property_normal);
					} else if (property == 2) {
						propertyStr = res.getString(R.string.elective_course_property_even);
					} else {
						propertyStr = res.getString(R.string.elective_course_property_odd);
					}
					tvCourseProperty.setText(propertyStr);
					
					tvCourseTime.setText(courseBean.getCourseTime());
					tvCourseClassroom.setText(courseBean.getCourseClassroom());
					
					tvTeacherName.setText(courseBean.getTeacherName());
					// A switch number of 1 hides the student-count row; any other value shows it
					// with the count.
					if (courseBean.getSwitchNumber() == 1) {
						llStudentNum.setVisibility(View.GONE);
					} else {
						llStudentNum.setVisibility(View.VISIBLE);
						tvStudentNum.setText(courseBean.getStudentNum());
					}
					
					
					tvAcademicCredit.setText(courseBean.getAcademicCredit());
					tvTimeStep.setText(courseBean.getTimeStep());
					tvHoursNumber.setText(courseBean.getHoursNumber());
					
					
					// The attachment row shows a fixed tip string, not the count, and only when
					// the count is above 0.
					if (courseBean.getAttachNum() > 0) {
						llAttach.setVisibility(View.VISIBLE);
						tvAttach.setText(R.string.see_attach_tip);
					} else {
						llAttach.setVisibility(View.GONE);
					}
					
					tvCourseRemark.setText(courseBean.getCourseRemark());
					tvEvaluationStyle.setText(courseBean.getEvaluationStyle());
					
					api.displayCoursePhotoImage(courseBean.getCoursePhotoUrl(), ivCourseIntroducation);
					tvCourseIntroducation.setText(courseBean.getCourseIntroducation());
					
					api.displayTeacherPhotoImage(courseBean.getTeacherPhotoUrl(), ivTeacherIntroducation);
					tvTeacherIntroducation.setText(courseBean.getTeacherIntroducation());
					
					// Video title and player are hidden on every load.
					tvVideoTitle.setVisibility(View.GONE);
					webPlayer.setVisibility(View.GONE);
					
					//按需显示底部操作按钮
					if (showOpBtn) {
						// Applies the style for the freshly loaded status, so a change made on
						// another screen appears after resume.
						tvOp.setVisibility(View.VISIBLE);
						showOpBtnStyle(courseBean.getStatus());
					} else {
						tvOp.setVisibility(View.GONE);
					}
				} else {
					// A reply that is not successful shows the server's message and leaves the
					// previous content as it was.
					FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the thread pool executor, so these requests run in parallel rather than queuing
		// behind other AsyncTasks.
		getCourseDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 选课操作
	 */
	private void saveSelectCourse(final CourseBean course) {
		showLoadingDialog();
		
		if (saveSelectCourseTask != null && saveSelectCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveSelectCourseTask.cancel(true);
		}

		saveSelectCourseTask = new BaseTask<Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				BaseResult result = null;
				try {
					// Same failure pattern as the detail task: the exception is published and null
					// is returned.
					result = api.saveSelectCourse(course.getCourseId());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		saveSelectCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				hideLoadingDialog();
				// The time-window check comes before isSuccess. When it reports over time, the
				// screen jumps to the result view whatever the success flag says.
				if(CourseElectiveHelper.isOverTime(result.getStartTime(), result.getEndTime(), result.getServerTime())){
					CourseElectiveHelper.toResultView(ctx);
					clearBackStack();
				}else{
					if (result.isSuccess()) {
						// Status is set locally to 4 without a refetch, which turns the button
						// into the cancel style; the next click then offers cancellation.
						courseBean.setStatus(4);
						showOpBtnStyle(courseBean.getStatus());
						FoxToast.showToast(appContext, R.string.elective_course_select_success, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		saveSelectCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 普通、单双周课程取消选课
	 */
	private void cancelSelectCourse(final CourseBean course) {
		showLoadingDialog();
		
		if (cancelSelectCourseTask != null && cancelSelectCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
			cancelSelectCourseTask.cancel(true);
		}

		cancelSelectCourseTask = new BaseTask<Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				BaseResult result = null;
				try {
					result = api.cancelSelectCourse(course.getCourseId());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		cancelSelectCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				hideLoadingDialog();
				if(CourseElectiveHelper.isOverTime(result.getStartTime(), result.getEndTime(), result.getServerTime())){
					CourseElectiveHelper.toResultView(ctx);
					clearBackStack();
				}else{
					if (result.isSuccess()) {
						// A successful cancel sets status back to 1, so the button offers
						// selection again.
						courseBean.setStatus(1);
						showOpBtnStyle(courseBean.getStatus());
						FoxToast.showToast(appContext, R.string.elective_course_cancel_success, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		cancelSelectCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 取消绑定课程的选课操作
	 */
	private void cancelSelectBindingCourse(final CourseBean course) {
		showLoadingDialog();
		
		if (cancelSelectBindingCourseTask != null && cancelSelectBindingCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
			cancelSelectBindingCourseTask.cancel(true);
		}
		
		cancelSelectBindingCourseTask = new BaseTask<Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				BaseResult result = null;
				try {
					// The only difference from cancelSelectCourse is this API call, which is used
					// for odd/even courses when oddFlag is set.
					result = api.cancelSelectBindingCourse(course.getCourseId());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		cancelSelectBindingCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				hideLoadingDialog();
				if(CourseElectiveHelper.isOverTime(result.getStartTime(), result.getEndTime(), result.getServerTime())){
					CourseElectiveHelper.toResultView(ctx);
					clearBackStack();
				}else{
					if (result.isSuccess()) {
						// Ends in the same state as the plain cancel: status 1 and the available
						// style.
						courseBean.setStatus(1);
						showOpBtnStyle(courseBean.getStatus());
						FoxToast.showToast(appContext, R.string.elective_course_cancel_success, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		cancelSelectBindingCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sets text and colours for statuses 1 to 4; any other status leaves the button as it was.
	 */
	private void showOpBtnStyle(int status) {
		switch (status) {
		case 1:
			tvOp.setText(R.string.elective_course_status_available);
			tvOp.setBackgroundColor(res.getColor(R.color.orange_normal));
			tvOp.setTextColor(res.getColor(R.color.white));
			break;
		case 3:
			// Status 3 compares device time with CourseElectiveConstants.startTimeStamp. For
			// example, with a stored value of 1000 and a current time of 1500, the text is the
			// full string; at 900 it is the unavailable string.
			long curTimeStamp = System.currentTimeMillis();
			if (curTimeStamp > CourseElectiveConstants.startTimeStamp) {// 如果当前时间大于选课开始时间
				tvOp.setText(R.string.elective_course_status_full);
			} else {
				tvOp.setText(R.string.elective_course_status_unavailable);
			}
			tvOp.setBackgroundColor(res.getColor(R.color.gray));
			tvOp.setTextColor(res.getColor(R.color.blue));
			break;
		case 2:
			tvOp.setText(R.string.elective_course_status_selected);
			tvOp.setBackgroundColor(res.getColor(R.color.gray));
			tvOp.setTextColor(res.getColor(R.color.main_text));
			break;
		case 4:
			tvOp.setText(R.string.elective_course_status_cancle);
			tvOp.setBackgroundColor(res.getColor(R.color.red));
			tvOp.setTextColor(res.getColor(R.color.white));
			break;
		}
	}
	
	/**
	 * Finishes the odd/even list and course list activities through ActivityManager, then this
	 * one, so back navigation does not return to them after the result view opens.
	 */
	private void clearBackStack(){
		ActivityManager am = ActivityManager.getInstance();
		am.finishActivity(CourseElectiveOddEvenCourseListActivity.class);
		am.finishActivity(CourseElectiveCourseListActivity.class);
		finish();
	}
}
