package cn.com.belterix.classcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.classcenter.task.GetClassNameTask;
import cn.com.belterix.classcenter.task.JoinClassByCodeTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

/**
 * 扫描二维码跳转到班级界面: reached from a scanned class QR code (Main) with the code in
 * "classCode"; shows the class the code belongs to and lets the user join it.
 */
public class QRClassActivity extends BaseActivity {

	private AppContext appContext;

	private HeaderView mHeaderView;

	@Bind(R.id.icon)
	ImageView icon;
	@Bind(R.id.number)
	TextView tvNumber;
	@Bind(R.id.name)
	TextView tvName;
	@Bind(R.id.add)
	Button btAdd;
	@Bind(R.id.loading)
	ImageView loading;

	private Animation animLoading;

	private BaseTask.TaskListener<Result> searchListener = new BaseTask.TaskListener<Result>() {

		@Override
		public void onSuccess(Result result) {
			stopLoading();
			if (result.isSuccess()) {
				// The reply's message is the class's name.
				tvName.setText(result.getMessage());
				btAdd.setVisibility(View.VISIBLE);
			} else {
				FoxToast.showWarning(QRClassActivity.this, result.getMessage(), 1000);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			stopLoading();
			FoxToast.showWarning(QRClassActivity.this, exception.getMessage(), 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_class_activity);
		appContext = AppContext.getInstance();
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.class_code_add);
		animLoading = AnimationUtils.loadAnimation(this, R.anim.circle);
		final String code = getIntent().getStringExtra("classCode");
		tvNumber.setText(code);
		btAdd.setVisibility(View.GONE);
		if (StringUtils.isEmpty(code)) {
			FoxToast.showWarning(this, R.string.warn_classcode_invalid_input, 1000);
			finish();
			return;
		}
		initSearchTask(code);
		loading.startAnimation(animLoading);
		btAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(animLoading);
				btAdd.setEnabled(false);
				initTask(code);
			}
		});
	}

	private void stopLoading() {
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
	}

	private void initSearchTask(String code) {
		GetClassNameTask mTask = new GetClassNameTask(this);
		mTask.setTaskListener(searchListener);
		// "-1" when the user has no school yet: the code is looked up in every school.
		String schoolId = appContext.getHost().getSchoolId();
		if (StringUtils.isEmpty(schoolId)) {
			schoolId = "-1";
		}
		mTask.execute(new String[] { schoolId, code.trim() });
	}

	private BaseTask.TaskListener<JoinClassResult> taskListener = new BaseTask.TaskListener<JoinClassResult>() {

		@Override
		public void onFailed(HttpConnectException exception) {
			btAdd.setEnabled(true);
			stopLoading();
			FoxToast.showWarning(QRClassActivity.this, exception.getCause().getMessage(), 1000);
		}

		@Override
		public void onSuccess(JoinClassResult result) {
			btAdd.setEnabled(true);
			stopLoading();
			if (result.isSuccess()) {
				// The joined class is appended to the stored comma-separated class ids.
				SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
				String classIds = prefer.getString("key_class_id", "") + "," + result.getClassId();
				AppContext.getInstance().getHost().setClassId(classIds);
				prefer.put("key_class_id", classIds);
				if (result.isApprove()) {
					FoxToast.showToast(QRClassActivity.this, R.string.join_success, 1000);
					finish();
				} else {
					// Joined at once: the school's configs are saved and the home screen opens.
					FoxToast.showToast(QRClassActivity.this, R.string.join_succes, 1000);
					prefer.put("key_user_school_id", result.getSchoolId());
					Configs configs = result.getConfigs();
					AppContext.getInstance().getSettingManager().saveLoginConfig(configs);
					Intent intent = new Intent(QRClassActivity.this, Constants.getMainClazz());
					startActivity(intent);
					sendExitInfo();
					finish();
				}
			} else if (result.getMsg() != null) {
				FoxToast.showWarning(QRClassActivity.this, result.getMsg(), 1000);
			} else {
				FoxToast.showWarning(QRClassActivity.this, R.string.join_fail, 1000);
			}
		}
	};

	/**
	 * 发送广播通知登录界面退出
	 */
	private void sendExitInfo() {
		Intent intent = new Intent();
		intent.setAction("com.belterix.login.finish");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void initTask(String code) {
		JoinClassByCodeTask byCodeTask = new JoinClassByCodeTask();
		byCodeTask.setTaskListener(taskListener);
		byCodeTask.execute(code.trim());
	}
}
