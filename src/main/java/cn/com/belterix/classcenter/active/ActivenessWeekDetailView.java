/*
 * Shows, for one class, which users supported it and which did not on each day of the current
 * week, from Monday up to today. onCreate builds a row of date tabs, reads the class id from the
 * intent and loads the last tab, which is today. Clicking a date tab changes curChooseDayIndex and
 * starts a new load. Clicking one of the two headers changes curChooseTab. initOneDayData fetches
 * one day in the background and, on success, replaces both user lists and re-shows whichever tab
 * is selected.
 */
package cn.com.belterix.classcenter.active;

import cn.com.belterix.clover.entity.ActivenessPowerUser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.api.ActivenessApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivenessWeekDetailView extends BaseActivity {

	@Bind(R.id.ll_weekdays)
	LinearLayout 							ll_weekdays;
	
	@Bind(R.id.power_record_list)
	ListView 								power_record_list;
	
	@Bind(R.id.supported_tv)
	TextView								supported_tv;
	
	@Bind(R.id.notsupported_tv)
	TextView								notsupported_tv;
	
	@Bind(R.id.hs_weekdays)
	HorizontalScrollView					hs_weekdays;
	
	
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private long 							classId;
	private int								curChooseDayIndex;		//当前选中天数tv索引
	private BaseTask<Void, ActivenessPowerResult>				loadOneDayDataTask;	//查看某天是否被赞的task
	private ActivenessClassPowerRecordAdapter		powerRecordAdapter;	//授权记录数据适配器
	private	ActivenessApiImpl							api = new ActivenessApiImpl();
	
	/**
	 * weekdays holds the "yyyy-MM-dd" labels and weekdayslong holds epoch seconds at the same
	 * index, the unit getClassPowerDetail takes. Both are filled once by initWeekDays, oldest day
	 * first.
	 */
	private List<String>					weekdays = new ArrayList<String>();
	private List<Long>						weekdayslong = new ArrayList<Long>();
	
	private int 							curChooseTab = 0;		//当前选中哪个tab; 0：支持者 1：未支持
	private List<ActivenessPowerUser>		supportUser = new ArrayList<ActivenessPowerUser>();		
	private List<ActivenessPowerUser>		notSupportUser = new ArrayList<ActivenessPowerUser>();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activeness_week_detail);
		initHeader();
		// Must run before the initial load below, which reads the last index of weekdayslong.
		initWeekDays();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			classId = bundle.getLong("classId");
		}
		
		// The adapter starts with no list. showSupportedUser gives it one after the first
		// successful load.
		powerRecordAdapter = new ActivenessClassPowerRecordAdapter(this, null);
		power_record_list.setAdapter(powerRecordAdapter);
		
		supported_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSupportedUser();
			}
		});
		
		notsupported_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showNotSupportUser();
			}
		});
		
		// Today is always the last entry, and there is always at least one, so this index is never
		// negative.
		initOneDayData(weekdayslong.size() - 1);
		curChooseDayIndex = weekdayslong.size() - 1;	
		curChooseTab = 0;
		
	}
	
	/**
	 * onSuccess replaces supportUser and notSupportUser with new list objects, so the adapter has
	 * to be pointed at them again after every load. onSuccess does this by calling this method or
	 * showNotSupportUser.
	 */
	private void showSupportedUser(){
		curChooseTab = 0;
		supported_tv.setTextColor(getResources().getColor(R.color.green));
		notsupported_tv.setTextColor(getResources().getColor(R.color.black));
		powerRecordAdapter.setList(supportUser);
	}
	
	private void showNotSupportUser(){
		curChooseTab = 1;
		supported_tv.setTextColor(getResources().getColor(R.color.black));
		notsupported_tv.setTextColor(getResources().getColor(R.color.green));
		powerRecordAdapter.setList(notSupportUser);
	}
	
	private void initHeader(){
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.week_power_detail);
		
		TextView powerRequestBt = (TextView) findViewById(R.id.header_operate);
		powerRequestBt.setText(R.string.week_power_detail);
		
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 初始化星期tab
	 */
	private void initWeekDays(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date();
		Calendar cal =Calendar.getInstance();
		cal.setTime(date); 
		// Calendar counts Sunday as 1 through Saturday as 7. This remaps to Monday as 1 through
		// Sunday as 7, which equals the number of days elapsed this week including today.
		// Wednesday (4) becomes 3, and Sunday (1) becomes 7.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeek == 1){
			dayOfWeek = 7;
		}else{
			dayOfWeek -= 1;		// 周日的常量为1
		}
		
		long dateLong = date.getTime();
		weekdays.add(sdf.format(date));
		weekdayslong.add(dateLong/1000);
		// Steps back one day (86,400,000 ms) per pass and inserts at the front, so the lists run
		// oldest first. For Wednesday, dayOfWeek is 3, which yields Monday, Tuesday and Wednesday.
		for (int i = 1; i < dayOfWeek; i++) {
			dateLong -= 24*60*60*1000l;
			Date t = new Date(dateLong);
			weekdays.add(0, sdf.format(t));
			weekdayslong.add(0, dateLong/1000);
		}
		
		for (int i = 0; i < weekdays.size(); i++) {
			TextView tv = new TextView(this);
			// The click handler parses i back out of this "index_i" tag, and findViewWithTag uses
			// it to locate the previously selected tab.
			tv.setTag("index_" + i);
			// One tab fills the screen width and two take half each. Three or more take a third
			// each, so at most three are visible and the rest scroll inside hs_weekdays.
			int width = UIhelper.getScreenWidth();
			if(weekdays.size() == 2){
				width /= 2;
			}else if(weekdays.size() > 2){
				width /= 3;
			}		
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// Today's tab starts highlighted, matching the initial curChooseDayIndex.
			if(i == weekdays.size() - 1)
				tv.setTextColor(getResources().getColor(R.color.green));
			else
				tv.setTextColor(getResources().getColor(R.color.main_text));
			tv.setText(weekdays.get(i));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString().split("_")[1]);
					// Clicking the already selected tab does nothing. Otherwise the old tab is
					// recolored, the new one highlighted, and that day is loaded.
					if(index != curChooseDayIndex){
						//上一个选中tv变色
						TextView pretv = (TextView) ll_weekdays.findViewWithTag("index_" + curChooseDayIndex);
						pretv.setTextColor(getResources().getColor(R.color.main_text));
						//当前tv变色
						TextView curTv = (TextView) ll_weekdays.findViewWithTag("index_" + index);						curTv.setTextColor(getResources().getColor(R.color.green));
						curChooseDayIndex = index;
						initOneDayData(index);
					}
				}
			});
			ll_weekdays.addView(tv);
		}
		// With more than three tabs today falls off screen. The scroll to the right end is posted
		// 100 ms later so it runs after the tabs just added have been laid out.
		if(weekdays.size() > 3){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hs_weekdays.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
		
	}
	
	/**
	 * 获取某天的授权用户列表
	 * @param index
	 */
	private void initOneDayData(int index){
		// A previous task that is still running is cancelled before a new one replaces it in the
		// field.
		final long date = weekdayslong.get(index);
		if(loadOneDayDataTask != null && loadOneDayDataTask.getStatus() == AsyncTask.Status.RUNNING)
			loadOneDayDataTask.cancel(true);

		loadOneDayDataTask = new BaseTask<Void, ActivenessPowerResult>() {

			@Override
			protected ActivenessPowerResult doInBackground(Void... params) {
				// On failure the exception goes through publishProgress, and the empty default
				// result is still returned.
				ActivenessPowerResult data = new ActivenessPowerResult();
				try {
					data = api.getClassPowerDetail(classId, date);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
			
		};
		loadOneDayDataTask.setTaskListener(new BaseTask.TaskListener<ActivenessPowerResult>() {

			@Override
			public void onSuccess(ActivenessPowerResult result) {
				// A null or unsuccessful result leaves the current lists and display unchanged.
				if(result != null && result.isSuccess()){
					notSupportUser = result.getNotSupportUser();
					supportUser = result.getSupportUser();
					// Keeps the user's current tab while swapping in the new day's data.
					if(curChooseTab == 0){
						showSupportedUser();
					}else{
						showNotSupportUser();
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Runs on the thread pool instead of the default serial executor, so it is not queued
		// behind other AsyncTasks.
		loadOneDayDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	/**
	 * Holds the activity only through a WeakReference, and passes messages on to default handling
	 * only while it is still reachable. initWeekDays uses this handler to post the delayed scroll.
	 */
	private static class ActivenessWeekDetailHandler extends Handler{

		WeakReference<ActivenessWeekDetailView> reference;
		
		public ActivenessWeekDetailHandler(ActivenessWeekDetailView rankView){
			reference = new WeakReference<ActivenessWeekDetailView>(rankView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ActivenessWeekDetailView act = reference.get();
			if(act != null){
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Created during field initialization, before onCreate posts through it.
	 */
	private ActivenessWeekDetailHandler handler = new ActivenessWeekDetailHandler(this);
}
