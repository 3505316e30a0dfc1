/*
 * Runs the course-election guide screen. On every resume one background task fetches the election
 * details and the server time. The election name, id and start and end times go into shared static
 * constants. afterGetServerTime compares the server time with that window to set status: not
 * started, in progress or ended. Status decides the countdown text, the button label and where the
 * button leads. A CountDownTimer shows the time left each second and sets status again when it
 * runs out. Within ten minutes of the next boundary, a one-thread scheduler fetches server time
 * every 60 seconds. Requirement lines are built as TextViews, and timer and scheduler stop in
 * onDestroy.
 */
package cn.com.belterix.courseelective;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.courseelective.api.CourseElectiveApiImpl;
import cn.com.belterix.courseelective.bean.CourseElectiveConstants;
import cn.com.belterix.courseelective.bean.ElectiveDynamicBean;
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.RequireBean;
import cn.com.belterix.courseelective.bean.RequireItemBean;
import cn.com.belterix.courseelective.bean.ServerTimeResult;
import cn.com.belterix.courseelective.utils.CourseElectiveHelper;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.MathUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.RotateImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 选课指引界面
 */
public class CourseElectiveGuideActivity extends BaseActivity {

	/**
	 * Used with ONE_HOUR_SECONDS to split the countdown's remaining seconds into days, hours,
	 * minutes and seconds.
	 */
	private static final long ONE_DAY_SECONDS = 24 * 60 * 60;
	private static final long ONE_HOUR_SECONDS = 60 * 60;

	@Bind(R.id.tv_elective_type)      TextView tvElectiveType;
	@Bind(R.id.tv_time_status)        TextView tvTimeStatus;
	@Bind(R.id.tv_time_left)          TextView tvTimeLeft;
	@Bind(R.id.ll_require_container)  LinearLayout llRequireContainer;
	@Bind(R.id.tv_status)             TextView tvStatus;
	@Bind(R.id.tv_see_course_list)    TextView tvSeeCourseList;
	@Bind(R.id.ll_time_container)     LinearLayout llTimeContainer;
	@Bind(R.id.ll_status_container)   LinearLayout llStatusContainer;

	/**
	 * Only afterGetServerTime assigns this. The button click, the countdown finish and the
	 * completion-status display read it.
	 */
	private int status         =  0;       //选课状态标识:0 未开始,1正在进行,2 已结束
	/**
	 * Milliseconds since the epoch. It starts as the device clock in onCreate and is replaced by
	 * the parsed server time, falling back to the device clock when fetching or parsing fails.
	 */
	private long curTimeStamp;                //当前服务器时间戳
	/**
	 * 10 minutes is 600000 ms. The remaining countdown is compared with it to decide whether to
	 * start the 60-second polling.
	 */
	private long crucialTimeDuration = 10 * 60 * 1000;  //距离最后选课时间关键时期－定时请求数据----小于10分钟左右，每间隔60秒重新请求一次服务器    

	private Activity ctx;
	private Resources res;
	private AppContext appContext;
	private RotateImageView headerBack;
	private HeaderView headerView;
	/**
	 * One API client shared by both background tasks.
	 */
	private CourseElectiveApiImpl api = new CourseElectiveApiImpl();
	private TimeCount timeCounter;
	private LoadingWindow mLoading; 

	/**
	 * Kept so that a request still running can be cancelled before a new one replaces it.
	 */
	private BaseTask<Void,ServerTimeResult> getServerTimeTask;
	private BaseTask<Void,ElectiveDynamicResult> getElectiveDynamicTask;

	/**
	 * Created lazily by timerScheduleTask and created again only when null or already shut down.
	 */
	private ScheduledExecutorService dataScheduledService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_elective_guide_layout);
		// Must follow setContentView so the bound views exist in the layout.
		ButterKnife.bind(this);
		this.ctx = this;
		this.appContext = AppContext.getInstance();
		this.res = getResources();
		// Device time as a placeholder until the server time is known.
		this.curTimeStamp = System.currentTimeMillis();

		initHeader(savedInstanceState);

		tvSeeCourseList.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Once the election has ended, the button opens the results; status 0 and status 1
				// both open the course list.
				if(status == 2){
					CourseElectiveHelper.toResultView(ctx);
				}else{
					Intent intent = new Intent(ctx,CourseElectiveCourseListActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, so coming back from the course list refreshes the
		// requirements and completion status.
		getElectiveDynamic();
	}

	private void initHeader(Bundle savedInstanceState){
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerBack = headerView.getRivBack();
		//设置页面返回按钮监听
		headerBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fetches only the server time, then reruns afterGetServerTime with it; the periodic scheduler
	 * is its only caller. On an exception the task publishes it as progress and returns null.
	 */
	private void getServerTime(){
		if(getServerTimeTask != null && getServerTimeTask.getStatus() == AsyncTask.Status.RUNNING){
			getServerTimeTask.cancel(true);
		}
		getServerTimeTask = new BaseTask<Void,ServerTimeResult>(){

			@Override
			protected ServerTimeResult doInBackground(Void... params) {
				ServerTimeResult result = null;
				try{
					result = api.getServerTime();
				}catch(Exception e){
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getServerTimeTask.setTaskListener(new BaseTask.TaskListener<ServerTimeResult>(){

			@Override
			public void onSuccess(ServerTimeResult result) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String curTimeStr = result.getServerTime();
				try {
					// A string not in "yyyy-MM-dd HH:mm:ss" form makes parse throw, and the device
					// clock is used instead. The text is read in the device's default time zone.
					curTimeStamp = sdf.parse(curTimeStr).getTime();
				} catch (Exception e) {
					curTimeStamp = System.currentTimeMillis();
				}

				afterGetServerTime();
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(appContext,R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});
		getServerTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sorts the current time into a phase. Example: start 10:00, end 12:00, now 11:55 gives status
	 * 1 and timeLeft 300000 ms. That is below 600000, so the countdown and polling both start. At
	 * 09:00 it gives status 0 and timeLeft 3600000, so polling is shut down.
	 */
	private void afterGetServerTime(){
		String btnStr = res.getString(R.string.see_course_list); //按钮上的文字
		// Stays -1 in the ended branch, so no countdown is started.
		long timeLeft = -1;
		if(curTimeStamp < CourseElectiveConstants.startTimeStamp){
			llTimeContainer.setVisibility(View.VISIBLE);
			tvTimeStatus.setText(R.string.status_start);
			timeLeft = CourseElectiveConstants.startTimeStamp - curTimeStamp;
			status = 0;

		}else if(curTimeStamp < CourseElectiveConstants.endTimeStamp){
			tvTimeStatus.setText(R.string.status_end);
			llTimeContainer.setVisibility(View.VISIBLE);
			timeLeft = CourseElectiveConstants.endTimeStamp - curTimeStamp;
			btnStr = res.getString(R.string.course_elective_start);
			status = 1;

		}else{
			llTimeContainer.setVisibility(View.GONE);  
			status = 2;
			btnStr = res.getString(R.string.see_course_result);
		}
		tvSeeCourseList.setVisibility(View.VISIBLE);
		tvSeeCourseList.setText(btnStr);

		// This method runs again on resume, on each poll and when the countdown finishes.
		// Cancelling first keeps two timers from writing the same TextView.
		shutDownTimer(); //停掉倒计时
		if(timeLeft > 0){
			timeCounter = new TimeCount(timeLeft,1000);
			timeCounter.start(); //开始时间倒数

			// Skipped when timeLeft is not positive, in which case the scheduler is left in
			// whatever state it is in.
			if(timeLeft < crucialTimeDuration){
				timerScheduleTask();
			}else{
				shutDownSchedule();
			}
		}
	}

	/*
	 * 查询选课动态
	 */
	private void getElectiveDynamic(){
		// Shown before the task starts. Both onSuccess and onFailed hide it.
		showLoadingDialog();

		if(getElectiveDynamicTask != null && getElectiveDynamicTask.getStatus() == AsyncTask.Status.RUNNING){
			getElectiveDynamicTask.cancel(true);
		}
		getElectiveDynamicTask = new BaseTask<Void,ElectiveDynamicResult>(){

			@Override
			protected ElectiveDynamicResult doInBackground(Void... params) {
				ElectiveDynamicResult result = null;
				try{
					// Election data is fetched first. A failure here goes to the outer catch and
					// the result stays null.
					result = api.getElectiveDynamic();
					// The inner try means a server-time failure falls back to the device clock
					// without losing the election data already fetched.
					try {
						ServerTimeResult timeResult = api.getServerTime();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String curTimeStr = timeResult.getServerTime();
						curTimeStamp = sdf.parse(curTimeStr).getTime();
					} catch (Exception e) {
						curTimeStamp = System.currentTimeMillis();
					}

				}catch(Exception e){
					publishProgress(new HttpConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getElectiveDynamicTask.setTaskListener(new BaseTask.TaskListener<ElectiveDynamicResult>(){

			@Override
			public void onSuccess(ElectiveDynamicResult result) {
				hideLoadingDialog();
				// When the server reports failure, its message is shown as a warning and no view
				// is updated.
				if(result.isSuccess()){
					ElectiveDynamicBean data = result.getData();
					headerView.setTitle(data.getElectiveName());

					CourseElectiveConstants.electiveName = data.getElectiveName();
					CourseElectiveConstants.electiveId = data.getElectiveId();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startTimeStr = data.getStartelectiveTime();
					String endTimeStr = data.getEndelectiveTime();
					// If parsing fails, the constants keep their earlier values. Start is set
					// before end, so a bad end string leaves the new start paired with the old
					// end.
					try {
						CourseElectiveConstants.startTimeStamp = sdf.parse(startTimeStr).getTime();
						CourseElectiveConstants.endTimeStamp = sdf.parse(endTimeStr).getTime();
					}catch (Exception e) {
					}

					// Has to run after the constants are updated because it compares against them.
					// It also sets the status read further down.
					afterGetServerTime();

					String electiveTypeName;
					int requireItemStringFormat = -1; 
					int requireTitleStringFormat = -1;
					int electiveType = data.getElectiveType();
					// Only types 0 and 1 choose format ids. Any other type leaves them at -1, so
					// the requirements block below is skipped.
					if(electiveType == 0){
						electiveTypeName = res.getString(R.string.elective_type_xdxd_jieci);
						requireItemStringFormat = R.string.require_jieci_item_text;
						requireTitleStringFormat = R.string.require_jieci_title_text;
					}else if(electiveType == 1){
						electiveTypeName = res.getString(R.string.elective_type_xdxd_menshu);
						requireItemStringFormat = R.string.require_menshu_item_text;
						requireTitleStringFormat = R.string.require_menshu_title_text;
					}else{
						electiveTypeName = res.getString(R.string.elective_type_yxj); 
					}
					tvElectiveType.setText(electiveTypeName); 
					tvElectiveType.setVisibility(View.VISIBLE);

					RequireBean require = data.getRequire();
					List<RequireItemBean> requireItemList = new ArrayList<RequireItemBean>();
					if(require != null && requireTitleStringFormat != -1){
						// The list is rebuilt on every resume, so old views are cleared first.
						llRequireContainer.removeAllViews();//先移除之前显示的所有内容(防止重复添加)

						// The pixel size is applied with COMPLEX_UNIT_PX so it is not scaled a
						// second time.
						float textSize16sp = res.getDimensionPixelSize(R.dimen.font_h4);
						int padding_micro = res.getDimensionPixelSize(R.dimen.padding_micro);
						res.getDimensionPixelSize(R.dimen.padding_small);
						int padding_medium = res.getDimensionPixelSize(R.dimen.padding_medium);
						// The item list has a fixed width of 280dp, converted to pixels, and is
						// centred under the title.
						int maxRequireItemWidth = MathUtils.dip2px(ctx, 280);

						RequireItemBean total = require.getTotal();
						// An empty or missing count is shown as "0".
						String needNum1 = StringUtils.isEmpty(total.getNeedNum()) ? "0" : total.getNeedNum();
						String selectedNum1 = StringUtils.isEmpty(total.getSelectedNum()) ? "0" : total.getSelectedNum();

						LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						titleLp.setMargins(0, padding_micro, 0, padding_medium);
						TextView titleView = new TextView(ctx);
						titleView.setLayoutParams(titleLp);
						// This block only runs for electiveType 0 or 1, where a format id has
						// been chosen.
						titleView.setText(Html.fromHtml(res.getString(requireTitleStringFormat,needNum1,selectedNum1))); 
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
						llRequireContainer.addView(titleView);
						requireItemList.addAll(require.getList());
						if(!CollectionUtils.isEmpty(requireItemList)){
							LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(maxRequireItemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout llItemContainer = new LinearLayout(ctx);
							containerLp.gravity = Gravity.CENTER_HORIZONTAL;
							llItemContainer.setLayoutParams(containerLp);  
							llItemContainer.setOrientation(LinearLayout.VERTICAL);

							// All item lines share one LayoutParams instance.
							LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							lineLp.setMargins(0, padding_micro, 0, padding_micro);
							for (int i = 0; i < requireItemList.size(); i++) {
								RequireItemBean item = requireItemList.get(i);
								String title = item.getTitle();
								String needNum = StringUtils.isEmpty(item.getNeedNum()) ? "0" : item.getNeedNum();
								// An item with an empty or "0" need is not shown. The item
								// container is still added even if every item is skipped.
								if(needNum.equals("0"))continue; //无需选课，直接跳过 

								String selectedNum = StringUtils.isEmpty(item.getSelectedNum()) ? "0" : item.getSelectedNum();
								TextView itemView = new TextView(ctx);
								itemView.setLayoutParams(lineLp);
								itemView.setText(Html.fromHtml(res.getString(requireItemStringFormat,title,needNum,selectedNum)));

								itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
								llItemContainer.addView(itemView);
							}
							llRequireContainer.addView(llItemContainer);
						}
						llRequireContainer.setVisibility(View.VISIBLE); 
					}

					// Here status is the field set by afterGetServerTime. The next line declares a
					// local String that hides it, so inside the block status means the server's
					// completion flag.
					if(status==1){
						String status = data.getStatus(); //选课状态,1是已完成,0是未完成，选课中显示
						// Only the exact string "1" counts as completed; null or any other value
						// shows as not completed.
						if("1".equals(status)) {
							tvStatus.setText(R.string.elective_status_has_complished);
							tvStatus.setTextColor(res.getColor(R.color.green));
						}else {
							tvStatus.setText(R.string.elective_status_not_complish);
						}
						llStatusContainer.setVisibility(View.VISIBLE);  
					}

				}else{
					FoxToast.showWarning(appContext, result.getMessage(), Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext,R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});
		getElectiveDynamicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		// Created once and reused for later loads.
		if(mLoading == null){mLoading = new LoadingWindow(this, getWindow().getDecorView());}
		mLoading.show();
	}

	/*
	 * 隐藏加载框
	 */
	private void hideLoadingDialog() {
		if(mLoading != null){mLoading.dismiss();}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity, and the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both so that neither the polling nor the countdown fires after the screen is
		// destroyed.
		shutDownSchedule();
		shutDownTimer();
	}

	private void shutDownSchedule() {
		if(dataScheduledService != null){
			// shutdown stops future periodic runs but does not interrupt a run already in
			// progress.
			dataScheduledService.shutdown(); //取消定时器
		}
	}

	private void shutDownTimer() {
		if(timeCounter != null){
			timeCounter.cancel(); //取消倒计时
		}
	}

	/**
	 * Inner class so that each tick can write to tvTimeLeft and the finish can set status again.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Example: 90061000 ms is 90061 s, giving day 1. That leaves 3661 s: hour 1, then 61
			// s: minutes 1, seconds 1, shown as "1" plus day_tip then "01:01:01".
			int day = (int) ((millisUntilFinished / 1000) / ONE_DAY_SECONDS);
			int hour = (int) (((millisUntilFinished / 1000) - day * ONE_DAY_SECONDS) / ONE_HOUR_SECONDS);
			int minutes = (int)(((millisUntilFinished / 1000) - day * ONE_DAY_SECONDS - hour * ONE_HOUR_SECONDS) / 60);
			int seconds = (int)((millisUntilFinished / 1000) - day * ONE_DAY_SECONDS - hour * ONE_HOUR_SECONDS - minutes * 60);

			StringBuilder sb = new StringBuilder();
			// Days are left out when zero. Hours, minutes and seconds are padded to two digits.
			if(day > 0){
				sb.append(day + res.getString(R.string.day_tip));
			}
			if(hour < 10){
				sb.append("0");
			}
			sb.append(hour + ":");

			if(minutes < 10){
				sb.append("0");
			}
			sb.append(minutes + ":");

			if(seconds < 10){
				sb.append("0");
			}
			sb.append(seconds);

			tvTimeLeft.setText(sb.toString());
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// The start has been reached. Status is set again from the device clock, which
			// normally moves it to 1 and starts a countdown to the end, and completion is shown as
			// not yet done.
			if(status == 0){
				curTimeStamp = System.currentTimeMillis();
				afterGetServerTime();

				llStatusContainer.setVisibility(View.VISIBLE);
				tvStatus.setText(R.string.elective_status_not_complish);

			}else if(status == 1){
				curTimeStamp = System.currentTimeMillis();
				afterGetServerTime();
			}
		}
	}

	/**
	 * Starts polling only when no live scheduler exists, so repeated calls inside the last ten
	 * minutes do not stack up. The first run is immediate and later runs come every 60 seconds,
	 * each calling getServerTime.
	 */
	private void timerScheduleTask(){
		if(dataScheduledService == null || dataScheduledService.isShutdown()){
			dataScheduledService = Executors.newScheduledThreadPool(1);
			// Used here only as a Runnable for the scheduler.
			TimerTask mTimerTask = new TimerTask() {  
				@Override  
				public void run() {  
					getServerTime();
				}
			};
			dataScheduledService.scheduleAtFixedRate(mTimerTask, 0, 60, TimeUnit.SECONDS);// 立即开始，每隔60秒以固定速率重复执行
		}
	}
}
