/*
 * Changes the signed-in user's password. The confirm button in the header checks the old password
 * against the one stored under "key_password" and validates the new one. It then shows a loading
 * dialog and runs ResetPasscode on the app executor. That runnable posts the old and new passwords
 * to the server. It reports success or failure to MyHandler with one of two message codes. The
 * handler hides the dialog. On failure it shows a toast. On success, showSuccessDialog saves the
 * new password to the settings manager and the tb_account row, then closes the screen.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码 界面
 *
 */
public class SettingPasscodeActivity extends FoxIocActivity {

	private HeaderView headerView;
	/**
	 * The header's operate text, relabelled "confirm". Its click listener holds all the
	 * validation.
	 */
	private TextView tvNext;

	@ViewInject(id = R.id.id_setting_passcode_old)
	private EditText passcodeOld;
	@ViewInject(id = R.id.id_setting_passcode_new)
	private EditText passcodeNew;
	@ViewInject(id = R.id.id_setting_passcode_new_confirm)
	private EditText passcodeNewConfirm;

	private LoadingDialog loadingDialog;

	/**
	 * Read once in onCreate from shared preferences. The old-password field must equal it exactly.
	 */
	private String password;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;
    @Inject
    private HttpUtils httpUtils;
	private AppContext appContext;

	/**
	 * Message codes sent from the worker thread. The switch in MyHandler acts only on these two.
	 */
	private static final int RENAME_PSW_SUCCESS = 10002;
	private static final int RENAME_PSW_FAIL = -10002;
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Static, and holds the activity only through a WeakReference, so pending messages do not keep
	 * a closed activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	static class MyHandler extends Handler{
		WeakReference<SettingPasscodeActivity> reference;
		public MyHandler(SettingPasscodeActivity passcodeActivity) {
			reference = new WeakReference<>(passcodeActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingPasscodeActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what){
				case RENAME_PSW_FAIL:
					activity.hideLoadingDialog();
					FoxToast.showException(activity, R.string.modify_fail, Toast.LENGTH_SHORT);
					break;
				case RENAME_PSW_SUCCESS:
					activity.hideLoadingDialog();
					activity.showSuccessDialog();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_passcode_layout);
		initHeaderView(savedInstanceState);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		appContext = (AppContext) getApplication();
		password = sharedPreferenceUtils.getString("key_password");
	}

	private void initHeaderView(Bundle bundle) {
		headerView = new HeaderView(this);
		headerView.onCreate(bundle);
		headerView.setTitle(R.string.setting_passcode_reset);

		tvNext = headerView.getOperateTextView();
		tvNext.setText(R.string.confirm);
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPsw = passcodeOld.getText().toString();
				String newPsw = passcodeNew.getText().toString();
				String newConfirm = passcodeNewConfirm.getText().toString();
				// Checks run in this order: old password, new password empty, new password shorter
				// than 6, confirm empty, then confirm equal. Only the first failing check shows
				// its toast.
				if(!StringUtils.isEmpty(oldPsw) && password.equals(oldPsw)) {
					if(StringUtils.isEmpty(newPsw)) {
						FoxToast.showWarning(appContext,
								R.string.setting_passcode_enter_newpwd, Toast.LENGTH_SHORT);
					} else if(!StringUtils.isEmpty(newPsw) && newPsw.length() < 6) {
						FoxToast.showWarning(appContext,
								R.string.warn_password_invalid_input, Toast.LENGTH_SHORT);
					} else if(StringUtils.isEmpty(newConfirm)) {
						FoxToast.showWarning(appContext,
								R.string.setting_passcode_enter_newpwd2, Toast.LENGTH_SHORT);
					} else if(!StringUtils.isEmpty(newPsw) && !StringUtils.isEmpty(newConfirm) && newPsw.equals(newConfirm)) {
						// The dialog is shown before the task starts. MyHandler dismisses it on
						// both the success and the failure message.
						showLoadingDialog();
						// The network call runs on the app executor, off the main thread. Its
						// outcome comes back only through mHandler.
						appContext.getExecutor().execute(new ResetPasscode(oldPsw, newPsw));
					} else {
						FoxToast.showWarning(appContext,
								R.string.setting_passcode_no_same, Toast.LENGTH_SHORT);
					}
				} else {
					FoxToast.showWarning(appContext,
							R.string.setting_passcode_old_error, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void showLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private void hideLoadingDialog(){
		if (loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	private void showSuccessDialog() {
		// Reads the new password back from the field. It is then written both to the settings
		// manager under "key_password" and to the current user's tb_account row.
		String newPsw = passcodeNew.getText().toString();
		appContext.getSettingManager().putConfig("key_password", newPsw);
		ContactItem host = appContext.getHost();
		DbUtils db = DbManager.getCloverDbUtils(this);
		// The password and the user id are passed as bound arguments, not spliced into the SQL
		// text.
		db.getDatabase().execSQL("UPDATE tb_account SET password = ? WHERE userId = ?;", new Object[] { newPsw, host.getId() });
		FoxToast.showToast(appContext, R.string.pw_modify_success, Toast.LENGTH_LONG);
		finish();
	}

	private class ResetPasscode implements Runnable {

		private String mOldPsw;
		private String mNewPsw;

		public ResetPasscode(String oldPsw, String newPsw) { 
			this.mOldPsw = oldPsw;
			this.mNewPsw = newPsw;
		}

		@Override
		public void run() {
			// The user's id is part of the path. The passwords travel as the oldPwd and newPwd
			// form parameters.
			String url = httpUtils.getHost()+"services/lexin/user/"
					+ appContext.getHost().getId() + "/update/password";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("oldPwd", mOldPsw);
			params.put("newPwd", mNewPsw);
            try {
                String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
                JSONObject objResult = new JSONObject(resultStr);
                // optBoolean gives false when "success" is missing or not a boolean, so such
                // replies count as failures.
                boolean result = objResult.optBoolean("success");
                if (result) {
                    Message msg = new Message();
                    msg.what = RENAME_PSW_SUCCESS;// sendMessage成功
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(RENAME_PSW_FAIL);// sendMessage失败
                }
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RENAME_PSW_FAIL);// sendMessage失败
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RENAME_PSW_FAIL);// sendMessage失败
            }
		}
	}
}
