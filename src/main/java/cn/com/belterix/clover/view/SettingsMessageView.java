/*
 * Lets the user switch notification options (sound, vibration and per-category notices) and shows
 * the configured quiet period. onCreate reads the stored NativeSetting into nine boolean fields,
 * copies them onto the bound checkboxes, then hides rows by account role and build variant. A
 * checkbox change updates its field at once and sends that one key to the server through a
 * background task. On success, the shared task listener writes all nine fields to the database,
 * the NativeUtils cache and PushUtils. The quiet-period text is rebuilt from preferences at
 * creation and whenever request code 1 returns.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.pushnotification.PushUtils;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingsMessageView extends BaseActivity {

	@Bind(R.id.view_settings_sound)
	CheckBox	toggleSoundRemind;
	@Bind(R.id.view_settings_vibration)
	CheckBox	toggleVibrationRemind;
	@Bind(R.id.view_settings_msg_select_interval)
	TextView	tvSelectMsgReceiveInterval;
	@Bind(R.id.view_tween_notice)
	CheckBox	cbTweenNotice;
	@Bind(R.id.view_info_notice)
	CheckBox	cbInfoNotice;
	@Bind(R.id.view_group_msg)
	CheckBox	cbGroupNotice;
	@Bind(R.id.view_weike_notice)
	CheckBox	cbWeiKeNotice;
	@Bind(R.id.view_homework_notice)
	CheckBox	cbHomeWorkNotice;
	@Bind(R.id.view_exam_notice)
	CheckBox	cbExamNotice;
	@Bind(R.id.view_me_notice)
	CheckBox	cbAtMeNotice;
	@Bind(R.id.view_settings_sound_box)
	View		vSoundSetting;
	@Bind(R.id.view_settings_vibration_box)
	View		vVibrationSetting;
	@Bind(R.id.view_settings_weike_notice)
	View		weikeView;
	@Bind(R.id.view_settings_exam_notice)
	View		examView;
	@Bind(R.id.view_settings_tween_notice)
	LinearLayout view_settings_tween_notice;
	@Bind(R.id.view_settings_me_notice)
	LinearLayout view_settings_me_notice;
	@Bind(R.id.view_settings_homework_notice)
	LinearLayout view_settings_homework_notice;
	@Bind(R.id.view_settings_info_notice)
	LinearLayout view_settings_info_notice;

	
	@Bind(R.id.do_not_disturb)
	View freeTimeSetting;
	
	@Bind(R.id.do_not_disturb_time)
	TextView freeTimeText;
	
	private AppContext		appContext;
	private HttpUtils		httpUtils;
	private DbUtils db;

	private HeaderView	headerView;

	/**
	 * Every option defaults to on, which is what the screen shows when no NativeSetting has been
	 * stored.
	 */
	private boolean isSoundRemind		= true;
	private boolean isVibrationRemind	= true;
	private boolean isTweenNotice		= true;
	private boolean isInfoNotice		= true;
	private boolean isGroupNotice		= true;
	private boolean isWeiKeNotice		= true;
	private boolean isHomeWorkNotice	= true;
	private boolean isExamNotice			= true;
	private boolean isAtMeNotice		= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_msg);

		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		SharedPreferenceUtils.getInstances("account_settings", this);
		headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		
		db = DbManager.getCloverDbUtils(this);
		
		// Order matters: the fields must hold the stored values before initNotificationSettings
		// copies them onto the checkboxes, and the view fields must already be bound.
		loadNativeSettings();
		initNotificationSettings();
		initView();
		setFreeTimeTextTime();
	}

	/**
	 * Shows the quiet period from preferences, defaulting to a start hour of 20 and, as
	 * SettingManager.shouldNotify reads it, a duration of 0. A duration of 0 means no quiet period.
	 */
	private void setFreeTimeTextTime() {
		SharedPreferenceUtils preferUtils = AppContext.getSharedPreferenceUtils();
		int start = preferUtils.getInt("free_time_start", 20);
		int duration = preferUtils.getInt("free_time_duration", 0);
		
		// Worked example: start 20 with duration 6 gives end 26, shown as 02 with
		// next_free_time_des because it passes midnight. Start 8 with duration 4 gives end 12 with
		// free_time_des.
		if(duration == 0) {
			freeTimeText.setText(R.string.silent_period_none);
		} else {
			int end = start + duration;
			// An end of exactly 24 stays 24 and keeps the same-day string, because both checks use
			// strictly greater than 24.
			int endTime = end > 24 ? end - 24 : end;
			// Single-digit end hours are zero-padded, while the start hour goes to the format
			// string as an unpadded int.
			String endTimeStr = endTime < 10 ? "0" + endTime : String.valueOf(endTime);
			
			int strResId = R.string.free_time_des;
			if(end - 24 > 0) 
				strResId = R.string.next_free_time_des;
			String freeTimeTextStr = getString(strResId, start, endTimeStr);
			freeTimeText.setText(freeTimeTextStr);
		}
	}
	
	private void initView() {
		// For the JXT variant these six rows are hidden for every role, on top of the role-based
		// hiding already done in initNotificationSettings.
		if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			UIhelper.setViewsVisibility(View.GONE, weikeView,view_settings_tween_notice,
					view_settings_me_notice,view_settings_homework_notice,
					examView,view_settings_info_notice);
		}
	}
	
	private NativeSetting nativeSetting;
	/**
	 * When nothing is stored, the fields keep their true defaults. The loaded object is kept so
	 * that saveNativeSettings reuses it rather than building a new one.
	 */
	private void loadNativeSettings() {
		nativeSetting = NativeUtils.getInstance(null).getNativeSettings();
		
		if(nativeSetting != null) {
			isSoundRemind = nativeSetting.getIsSoundRemind();
			isVibrationRemind = nativeSetting.isVibrationRemind();
			isTweenNotice = nativeSetting.isTweet();
			isInfoNotice = nativeSetting.isInfoNotice();
			isGroupNotice = nativeSetting.isGroupNotice();
			isWeiKeNotice = nativeSetting.isWeiKeNotice();
			isHomeWorkNotice = nativeSetting.isHomeWorkNotice();
			isExamNotice = nativeSetting.isExamNotice();
			isAtMeNotice = nativeSetting.isAtMeNotice();
		}
	}
	
	private void saveNativeSettings() {
		// All nine flags are written, not only the one just toggled, because the listener has
		// already updated each flag field.
		if(nativeSetting == null)
			nativeSetting = new NativeSetting();
		nativeSetting.setUserId(appContext.getHost().getId());
		nativeSetting.setIsSoundRemind(isSoundRemind);
		nativeSetting.setIsVibrationRemind(isVibrationRemind);
		nativeSetting.setIsTweet(isTweenNotice);
		nativeSetting.setInfoNotice(isInfoNotice);
		nativeSetting.setGroupNotice(isGroupNotice);
		nativeSetting.setWeiKeNotice(isWeiKeNotice);
		nativeSetting.setHomeWorkNotice(isHomeWorkNotice);
		nativeSetting.setExamNotice(isExamNotice);
		nativeSetting.setAtMeNotice(isAtMeNotice);
		
		try {
			db.saveOrUpdate(nativeSetting);
		} catch (DbException e) {
			// A database failure is only logged; the cache update and the PushUtils call below
			// still run.
			LogUtils.e(e.getMessage());
		}
		NativeUtils.getInstance(appContext).setNativeSetting(nativeSetting);
		
		PushUtils.setLocalNotificationType();
	}

	private void initNotificationSettings() {
		ContactItem account = appContext.getHost();

		// Each checkbox gets its state before its listener is attached, so setting the initial
		// state does not trigger a server sync.
		toggleSoundRemind.setChecked(isSoundRemind);
		toggleSoundRemind.setOnCheckedChangeListener(listener);
		toggleVibrationRemind.setChecked(isVibrationRemind);
		toggleVibrationRemind.setOnCheckedChangeListener(listener);

		cbTweenNotice.setChecked(isTweenNotice);
		cbTweenNotice.setOnCheckedChangeListener(listener);
		
		cbInfoNotice.setChecked(isInfoNotice);
		cbInfoNotice.setOnCheckedChangeListener(listener);
		
		cbAtMeNotice.setChecked(isAtMeNotice);
		cbAtMeNotice.setOnCheckedChangeListener(listener);

		cbGroupNotice.setChecked(isGroupNotice);
		cbGroupNotice.setOnCheckedChangeListener(listener);

		cbHomeWorkNotice.setChecked(isHomeWorkNotice);
		cbHomeWorkNotice.setOnCheckedChangeListener(listener);
		// Parents see neither the weike row nor the exam row, teachers see only the exam row, and
		// every other account sees both. Hidden checkboxes get no listener and keep their layout
		// state.
		if (account.isParent()) {
			weikeView.setVisibility(View.GONE);
			examView.setVisibility(View.GONE);
		} else if (account.isTeacher()) {
			weikeView.setVisibility(View.GONE);
			cbExamNotice.setChecked(isExamNotice);
			cbExamNotice.setOnCheckedChangeListener(listener);
		} else {
			cbWeiKeNotice.setChecked(isWeiKeNotice);
			cbWeiKeNotice.setOnCheckedChangeListener(listener);
			cbExamNotice.setChecked(isExamNotice);
			cbExamNotice.setOnCheckedChangeListener(listener);
		}
	}

	/**
	 * One listener serves every checkbox and dispatches on the view id. It is created with the
	 * field initializers, so it already exists when onCreate attaches it. Each case first stores
	 * the new state in its field, then sends that single key to the server.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// 保存选项状态并同步到服务器
			switch (buttonView.getId()) {

			// 播放提示声音设置
		case R.id.view_settings_sound:
			isSoundRemind = isChecked;
			if (!isSoundRemind) {
				toggleSoundRemind.setChecked(false);
			}
			synNoticeConfigs("isSoundRemind", isSoundRemind);
			break;
			// 手机震动设置
		case R.id.view_settings_vibration:
			isVibrationRemind = isChecked;
			if (!isVibrationRemind) {
				toggleVibrationRemind.setChecked(false);
			}
			synNoticeConfigs("isVibrationRemind", isVibrationRemind);
			break;
		case R.id.view_tween_notice:
			isTweenNotice = isChecked;
			synNoticeConfigs("isTweenNotice", isTweenNotice);
			break;
			//资讯
		case R.id.view_info_notice:
			isInfoNotice = isChecked;
			synNoticeConfigs("isInfoNotice", isInfoNotice);
			break;
			
		case R.id.view_me_notice:
			isAtMeNotice = isChecked;
			synNoticeConfigs("isAtMeNotice", isAtMeNotice);
			
			
			break;
			// 群组聊天消息提醒
		case R.id.view_group_msg:
			isGroupNotice = isChecked;
			synNoticeConfigs("isGroupNotice", isGroupNotice);
			break;
			// 微课消息提醒
		case R.id.view_weike_notice:
			isWeiKeNotice = isChecked;
			synNoticeConfigs("isWeiKeNotice", isWeiKeNotice);
			break;
			// 作业消息提醒
		case R.id.view_homework_notice:
			isHomeWorkNotice = isChecked;
			synNoticeConfigs("isHomeWorkNotice", isHomeWorkNotice);
			break;
			// 考试成绩消息提醒
		case R.id.view_exam_notice:
			isExamNotice = isChecked;
			synNoticeConfigs("isExamNotice", isExamNotice);
			break;
		}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		headerView.setTitle(R.string.view_settings_new_msg_remind);
		super.onResume();
	}

	private DefaultFeedListener mFeed;
	private BaseTask.TaskListener<Boolean> mListener;

	/**
	 * Runs the server update off the UI thread as a GET with key=value appended to the URL. The
	 * update counts as successful only when the response JSON has success set to true. Any
	 * exception is passed to publishProgress as an HttpConnectException, and false is returned.
	 */
	private void synNoticeConfigs(final String key, final boolean value) {
		BaseTask<Void, Boolean> synTask = new BaseTask<Void, Boolean>(this) {

			@Override
			protected Boolean doInBackground(Void... params) {
				// {host}services/lexin/{userId}/setNoticeConfig?{key}={value}
				String url = httpUtils.getHost() + "services/lexin/" + appContext.getHost().getId()
						+ "/setNoticeConfig";
				Map<String, Object> mapParams = new HashMap<String, Object>();
				mapParams.put(key, value);
				url = HttpUtils.formatUrl(url, mapParams);
				boolean success = false;
				try {
					String result = httpUtils.httpGetForString(appContext, url);
					JSONObject json = new JSONObject(result);
					// A missing success field yields false.
					success = json.optBoolean("success");

				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return success;
			}
		};
		
		// The feed listener and task listener are created once and reused by every later sync
		// task. Because the task listener reads the fields when it fires, it saves whatever state
		// they hold at that moment.
		if(mFeed == null)
			mFeed = new DefaultFeedListener(toggleSoundRemind);
		synTask.setFeedListener(mFeed);
		
		if(mListener == null)
			mListener = new BaseTask.TaskListener<Boolean>() {

				@Override
				public void onSuccess(Boolean result) {
					saveNativeSettings();
				}

				@Override
				public void onFailed(HttpConnectException exception) {
					FoxToast.showWarning(SettingsMessageView.this, exception.getMessage(), Toast.LENGTH_SHORT);
				}
			};
		synTask.setTaskListener(mListener);
		synTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1 refreshes the quiet-period text. The result code and data are not
		// checked, so a cancelled return also rereads the preferences.
		if(requestCode == 1) {
			setFreeTimeTextTime();
		}
	}
}
