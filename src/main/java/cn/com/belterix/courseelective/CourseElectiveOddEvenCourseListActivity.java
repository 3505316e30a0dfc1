/*
 * Shows the courses that can be paired with the course passed in the intent, lets the user mark at
 * most one of them, and submits the pairing. onCreate reads the CourseBean extra, picks the tip
 * text and wires the submit button and the adapter, then calls getBindingCourse. That call loads
 * the list on a background task into courseList. Adapter button clicks rewrite the statuses in
 * courseList, and the submit click scans those statuses to build the id string passed to
 * saveSelectBindingCourse. Both server replies are first checked against the selection time
 * window; when it is over, the app jumps to the result view and closes this screen and the course
 * list screen.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.adapter.CourseListAdapter;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBean;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.utils.CourseElectiveHelper;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class CourseElectiveOddEvenCourseListActivity extends BaseActivity {

	private AppContext appContext;
	private CourseElectiveApiImpl api;
	private Resources res;
	private Activity ctx;
	
	@Bind(R.id.tv_op)
	TextView tvOp;
	@Bind(R.id.divider)
	View divider;
	@Bind(R.id.tv_tip)
	TextView tvTip;
	@Bind(R.id.lv_course)
	ListView lvCourse;
	
	private LoadingWindow mLoading;
	
	private BaseTask<Void, CourseBindingListResult>  getBindingCourseTask;
	private BaseTask<Void, BaseResult> saveSelectBindingCourseTask;
	
	private CourseBean courseBean;
	
	private HeaderView headerView;
	private RotateImageView headerBack;

	private CourseListAdapter courseAdapter;
	
	/**
	 * Filled only by a successful load and read by both the submit click and the adapter listener,
	 * so it is where item statuses live between taps.
	 */
	private List<CourseBean> courseList = new ArrayList<CourseBean>();
	
	/**
	 * Stays -1 until onCreate picks one of two tip strings. The same id is reused as the error
	 * toast when the save reply carries one particular message.
	 */
	private int tipResId = -1;
	
	public CourseElectiveOddEvenCourseListActivity() {
		super();
		// Built in the constructor, so it already exists when onCreate starts the first load.
		api = new CourseElectiveApiImpl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_elective_odd_even_course_list_layout);
		ButterKnife.bind(this);
		
		ctx = this;
		appContext = AppContext.getInstance();
		res = getResources();
		
		Bundle bundle = getIntent().getExtras();
    	// Without extras there is no course to pair with. The return stops the rest of onCreate,
    	// which dereferences courseBean.
    	if(bundle!=null){
    		courseBean = (CourseBean)bundle.get("CourseBean");
    	}else{
    		finish();
    		return;
    	}
    	
      initHeader(savedInstanceState);
      
      // A course property of 1 selects the first tip, and any other value selects the second.
      if( courseBean.getCourseProperty() == 1 ){
      	tipResId = R.string.odd_even_course_tip;
      }else {
      	tipResId = R.string.odd_even_course_tip2;
      }
      tvTip.setText(tipResId);
    	
      tvOp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	    		// The request string always starts with this course's id and a semicolon. For
	    		// course 12 with exactly one item at status 4 or 2, say id 7, it becomes "12;7".
	    		// With no match, or with two or more matches, it stays "12;".
	    		StringBuilder sb = new StringBuilder();
	    		sb.append(courseBean.getCourseId() + ";");
	    		
	    		CourseBean course = null;
	    		int count = 0;
	    		for(CourseBean bean:courseList) {
	    			int status = bean.getStatus();
	    			if(status == 4 || status == 2) {
	    				count ++;
	    				course = bean;
	    			}
	    		}
	    		
	    		if(count == 1 && course != null) {
	    			sb.append(course.getCourseId());
	    		}
	    		
	    		saveSelectBindingCourse(sb.toString());
				}
			});
    	
    	courseAdapter = new CourseListAdapter(ctx);
		courseAdapter.setListener(new CourseListAdapter.Listener() {
			
			@Override
			public void onOpBtnClick(CourseBean item) {
				// Tapping an item at status 4 resets every item to 1. Tapping an item at status 1
				// sets every item to -1 and then the tapped one to 4. For example, statuses 1,1,1
				// become -1,4,-1 after tapping the second item, and return to 1,1,1 when it is
				// tapped again. Items at any other status are left unchanged.
				int status = item.getStatus();
				if(status == 4) {
					for(CourseBean bean : courseList) {
						bean.setStatus(1);
					}
				} else if(status == 1) {
					for(CourseBean bean : courseList) {
						bean.setStatus(-1);
					}
					
					item.setStatus(4);
				}
				
				courseAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onItemClick(CourseBean item) {
				
			}
		});
		lvCourse.setAdapter(courseAdapter);
		
		getBindingCourse();
	}

	private void initHeader(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.add_odd_even_course_title);
		headerBack=headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	      	finish();
	      }
	  });
	}

	private void showLoadingDialog() {

		// The loading window is created once on first use, anchored to the decor view, and reused
		// by both requests.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the event is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void getBindingCourse() {
		showLoadingDialog();
    // An earlier load still running is cancelled, so only the newest task is left running.
    if (getBindingCourseTask != null && getBindingCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
    	getBindingCourseTask.cancel(true);
		}
    
    getBindingCourseTask = new BaseTask<Void, CourseBindingListResult>() {

			@Override
			protected CourseBindingListResult doInBackground(Void... params) {
				CourseBindingListResult result = null;
				// On an exception, the error is published as an HttpConnectException through
				// publishProgress, and null is returned as the result.
				try {
					result = api.getBindingCourse(courseBean.getCourseId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
    	
    };
    
    getBindingCourseTask.setTaskListener(new BaseTask.TaskListener<CourseBindingListResult>() {

			@Override
			public void onSuccess(CourseBindingListResult result) {
				hideLoadingDialog();
				// The time-window check runs before the success flag, so an expired window
				// redirects even when the call otherwise succeeded.
				if(CourseElectiveHelper.isOverTime(result.getStartTime(), result.getEndTime(), result.getServerTime())) {
					CourseElectiveHelper.toResultView(ctx);
					clearBackStack();
				} else {
					if(result.isSuccess()) {
						List<CourseBean> list = result.getData();
						
						// The list, tip, divider and submit button are made visible only after a
						// successful load.
						tvOp.setVisibility(View.VISIBLE);
						lvCourse.setVisibility(View.VISIBLE);
						divider.setVisibility(View.VISIBLE);
						tvTip.setVisibility(View.VISIBLE);
						
						// The list is cleared before adding, so a reload replaces the items
						// instead of appending; an empty reply leaves the list empty.
						courseList.clear();
						if(!CollectionUtils.isEmpty(list)) {
							courseList.addAll(list);
						}
						// courseList itself is handed to the adapter, the same list the listener
						// and the submit click modify.
						courseAdapter.setList(courseList);
						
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
    
    getBindingCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void saveSelectBindingCourse(final String courseId) {
		showLoadingDialog();
    // Same guard as the load: a save still in flight is cancelled before a new one is started.
    if (saveSelectBindingCourseTask != null && saveSelectBindingCourseTask.getStatus() == AsyncTask.Status.RUNNING) {
    	saveSelectBindingCourseTask.cancel(true);
		}
    
    saveSelectBindingCourseTask = new BaseTask<Void, BaseResult>() {

			@Override
			protected BaseResult doInBackground(Void... params) {
				BaseResult result = null;
				try {
					result = api.saveSelectBindingCourse(courseId);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
    	
    };
    
    saveSelectBindingCourseTask.setTaskListener(new BaseTask.TaskListener<BaseResult>() {

			@Override
			public void onSuccess(BaseResult result) {
				hideLoadingDialog();
				if(CourseElectiveHelper.isOverTime(result.getStartTime(), result.getEndTime(), result.getServerTime())) {
					CourseElectiveHelper.toResultView(ctx);
					clearBackStack();
				} else {
					// A successful save shows a confirmation and closes the screen.
					if(result.isSuccess()) {
						FoxToast.showToast(appContext, R.string.elective_course_select_success, Toast.LENGTH_SHORT);
						finish();
					} else {
						// This one fixed server message is replaced by the tip string chosen in
						// onCreate; any other message is shown as sent.
						if("参数传递有误".equals(result.getMessage())) {
							FoxToast.showException(appContext, tipResId, Toast.LENGTH_SHORT);
						} else {
							FoxToast.showException(appContext, result.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
    
    saveSelectBindingCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Finishes the course list activity through ActivityManager and then this one, so Back from
	 * the result view does not return to either screen.
	 */
	private void clearBackStack() {
    ActivityManager instance = ActivityManager.getInstance();
		instance.finishActivity(CourseElectiveCourseListActivity.class);
		finish();
	}

}
