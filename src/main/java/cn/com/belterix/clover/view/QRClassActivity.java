/*
 * Screen reached from a scanned class code: it looks up the class name for the code and, when the
 * user asks, joins that class. onCreate starts GetClassNameTask with the user's school id and the
 * code, and searchListener shows the returned name and reveals the add button. The add button runs
 * JoinClassByCodeTask with the trimmed code. On success, taskListener appends the new class id to
 * the stored class list. It then either just closes or, when the join is not approved, also saves
 * the school and login settings, opens Main and broadcasts that the login screen should finish.
 * Both listeners stop the loading spinner whatever the outcome.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.GetClassNameTask;
import cn.com.belterix.clover.album.task.JoinClassByCodeTask;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import cn.com.belterix.util.SharedPreferenceUtils;

/**
 * 扫描二维码跳转到班级界面
 */
public class QRClassActivity extends FoxIocActivity {

	private AppContext appContext;

	private HeaderView mHeaderView;

	@ViewInject(id = R.id.icon)
	private ImageView icon;
	@ViewInject(id = R.id.number)
	private TextView tvNumber;
	@ViewInject(id = R.id.name)
	private TextView tvName;
	@ViewInject(id = R.id.add)
	private Button btAdd;
	@ViewInject(id = R.id.loading)
	ImageView loading;
	@ViewInject(id = R.anim.circle)
	private Animation animLoading;

	/**
	 * On success the result's message text is shown as the class name; on failure the same text is
	 * shown as a warning instead.
	 */
	private TaskListener<Result> searchListener = new TaskListener<Result>() {

		@Override
		public void onSucess(Result result) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			if(result.isSuccess()){
				tvName.setText(result.getMessage());
				btAdd.setVisibility(View.VISIBLE);
			}else{
				FoxToast.showWarning(QRClassActivity.this, result.getMessage(), 1000);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			FoxToast.showWarning(QRClassActivity.this, exception.getMessage(),
					1000);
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
		// The code is final so the click handler can reuse it; the lookup gets it as received,
		// while initTask trims it before joining.
		final String id = getIntent().getStringExtra("classCode");
		initSearchTask(id);
		// The spinner runs until searchListener gets either callback.
		loading.startAnimation(animLoading);
		btAdd.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(animLoading);
				// Disabled while the join is running so it cannot be sent twice; taskListener
				// enables it again on both success and failure.
				btAdd.setEnabled(false);
				initTask(id);
			}
		});
	}

	private void initSearchTask(String id) {
		GetClassNameTask mTask = new GetClassNameTask(this);
		mTask.setTaskListener(searchListener);
		// Argument order is school id first, then the code.
		mTask.execute(new String[] { appContext.getHost().getSchoolId(), id });
	}

	private TaskListener<JoinClassResult> taskListener = new BaseTask.TaskListener<JoinClassResult>() {

		@Override
		public void onFailed(AlbumConnectException exception) {
			btAdd.setEnabled(true);
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			FoxToast.showWarning(QRClassActivity.this, exception.getCause()
					.getMessage(), 1000);
		}

		@Override
		public void onSucess(JoinClassResult result) {
			btAdd.setEnabled(true);
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
			if (result.isSuccess()) {
				if (result.isApprove()) {
					// Appends "," and the new class id to the stored list and sets the same string
					// on the host user, e.g. stored "12" and id 34 give "12,34"; with nothing
					// stored the value is ",34". Both reads happen before put, so the host and the
					// preferences get the same value.
					SharedPreferenceUtils prefer = AppContext
							.getSharedPreferenceUtils();
					AppContext.getInstance().getHost()
							.setClassId(
									prefer.getString("key_class_id", "")
											+ ","
											+ result.getClassId());
					prefer.put(
							"key_class_id",
							prefer.getString("key_class_id", "")
									+ ","
									+ result.getClassId());
					FoxToast.showToast(QRClassActivity.this, R.string.join_success, 1000);
					finish();
				} else {
					// Not approved: besides the class list, the result's school id and login
					// configs are saved, Main is opened, and the login screen is told to close.
					FoxToast.showToast(QRClassActivity.this, R.string.join_succes, 1000);
					SharedPreferenceUtils prefer = AppContext
							.getSharedPreferenceUtils();
					AppContext.getInstance().getHost()
							.setClassId(
									prefer.getString("key_class_id", "")
											+ ","
											+ result.getClassId());
					prefer.put(
							"key_class_id",
							prefer.getString("key_class_id", "")
									+ ","
									+ result.getClassId());
					prefer.put("key_user_school_id", result.getSchoolId());
					Configs configs = result.getConfigs();
					AppContext.getInstance().getSettingManager()
							.saveLoginConfig(configs);
					Intent intent = new Intent(QRClassActivity.this,
							Main.class);
					startActivity(intent);
					sendExitInfo();
					finish();
				}
			} else {
				// Falls back to the generic join_fail text when the server sent no message.
				if (result != null&&result.getMsg() != null) {
					FoxToast.showWarning(QRClassActivity.this,
							result.getMsg(), 1000);
				} else {
					FoxToast.showWarning(QRClassActivity.this, R.string.join_fail,
							1000);
				}
			}
		}

	};

	/**
	 * 发送广播通知登录界面退出
	 */
	private void sendExitInfo() {
		Intent intent = new Intent();
		intent.setAction("com.belterix.login.finish");
		sendBroadcast(intent);
	}

	private void initTask(String code) {
		JoinClassByCodeTask byCodeTask = new JoinClassByCodeTask();
		byCodeTask.setTaskListener(taskListener);
		// trim strips surrounding whitespace from the scanned code before it is sent.
		byCodeTask.execute(code.trim());
	}
}
