/*
 * Lets the user get an SMS code and then either reset the password of a chosen account or replace
 * the account's mobile number, with the mode picked by the ViewFlag extra. onCreate reads the
 * extras and fills the account choices through create. It also sets up the header and a
 * sixty-second resend countdown, and wires the code button, while the header's confirm text starts
 * the matching background task. Each request runs in a BaseTask whose listener hides the loading
 * dialog and turns the Result into a toast, a follow-up dialog or a finished activity. The
 * selected account lives in retrieveUser, shared by the radio listener and both click handlers.
 */
package cn.com.belterix.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class SmsPatternActivity extends BaseActivity {

	/**
	 * 输入验证码
	 */
	@Bind(R.id.id_sms_code_input) EditText id_sms_code_input;
	/**
	 * 输入手机号码
	 */
	@Bind(R.id.id_new_mobile) EditText id_new_mobile;
	/**
	 * 当前选择的账号
	 */
	@Bind(R.id.id_auth_code) TextView id_auth_code;
	/**
	 * 绑定/备案手机号码
	 */
	@Bind(R.id.ll_auth_layout) LinearLayout ll_auth_layout;
	/**
	 * 手机号码
	 */
	@Bind(R.id.ll_phone_layout) LinearLayout ll_phone_layout;
	/**
	 * 手机号码
	 */
	@Bind(R.id.id_phone) TextView id_phone;
	/**
	 * 手机号码
	 */
	@Bind(R.id.id_phone_def) TextView id_phone_def;
	/**
	 * 用户列表
	 */
	@Bind(R.id.id_auth_rg) RadioGroup mRadioGroup;
	
	/**
	 * 验证码按钮
	 */
	@Bind(R.id.id_get_captcha) Button btnCaptcha;

	private HeaderView headerView;

	private TextView tvConfirm;

	private CountDownTimer mTimer;

	private LoadingDialog loadingDialog;

	private AppContext appContext;

	private AccountApiImpl api = new AccountApiImpl();

	private FoxConfirmDialog retrieveDialog;

	private PasscodeRetrieve retrieve;

	/**
	 * The value myaccount_view_flag selects change-mobile mode, and any other value, null
	 * included, selects password retrieval.
	 */
	private String viewFlag;

	/**
	 * Account the code and reset apply to. It stays null when no PasscodeRetrieve extra or an
	 * empty name list arrived, and retrieval mode then answers both buttons with the empty-account
	 * warning.
	 */
	private PasscodeRetrieveUser retrieveUser;
	
	/**
	 * Format pattern filled with the chosen account name by String.format wherever id_auth_code is
	 * refreshed.
	 */
	private String userStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_pattern_layout);
		appContext = (AppContext) getApplication();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		userStr = getResources().getString(R.string.user_account_def);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, viewFlag and retrieve both stay null, so the screen opens in retrieval
		// mode with no account selected.
		if (bundle != null) {
			viewFlag = bundle.getString("ViewFlag");
			retrieve = (PasscodeRetrieve) bundle.getSerializable("PasscodeRetrieve");
		}
		// id_phone shows the mobile from the extra, and in retrieval mode its text is the number
		// the code button and confirm send.
		if (retrieve != null) {
			create(retrieve);
			id_phone.setText(retrieve.getMobile());
		}
		this.initHeaderView(savedInstanceState);
		// Change-mobile mode shows only the new-number input, while retrieval mode hides it and
		// shows the account and phone rows. Each mode therefore reads its number from a different
		// view.
		if ("myaccount_view_flag".equals(viewFlag)) {
			id_new_mobile.setVisibility(View.VISIBLE);
			ll_auth_layout.setVisibility(View.GONE);
			ll_phone_layout.setVisibility(View.GONE);
		} else {
			id_new_mobile.setVisibility(View.GONE);
			ll_auth_layout.setVisibility(View.VISIBLE);
			ll_phone_layout.setVisibility(View.VISIBLE);
		}

		// Counts down one minute in one-second ticks, blocking repeated code requests while it
		// runs.
		mTimer = new CountDownTimer(1000 * 60, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Remaining milliseconds are cut to whole seconds, so 45300 ms shows 45 followed
				// by the seconds suffix.
				btnCaptcha.setText((millisUntilFinished / 1000) + getString(R.string.second));
			}

			@Override
			public void onFinish() {
				// Runs when the countdown ends, and is also called directly when a code request is
				// rejected so the user can retry at once.
				btnCaptcha.setEnabled(true);
				btnCaptcha.setText(R.string.re_get_sms_code);
			}
		};

		btnCaptcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("myaccount_view_flag".equals(viewFlag)) {
					if (StringUtils.isEmpty(id_new_mobile.getText().toString())) {
						FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, Toast.LENGTH_SHORT);
					} else {
						// The button is disabled and the countdown started before the request goes
						// out, so another tap cannot send a second request meanwhile.
						showLoadingDialog();
						btnCaptcha.setEnabled(false);
						mTimer.start();
						// In change-mobile mode the host id from AppContext is sent as the user id
						// instead of a picked account.
						executeRequestCaptchaTask(id_new_mobile.getText().toString(), appContext.getHost().getId());
					}
				} else {
					// Retrieval mode requires an account from the extra's name list before a code
					// can be requested for the shown phone.
					if (retrieveUser != null) {
						if (StringUtils.isEmpty(id_phone.getText().toString())) {
							FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, Toast.LENGTH_SHORT);
						} else {
							showLoadingDialog();
							btnCaptcha.setEnabled(false);
							mTimer.start();
							executeRequestCaptchaTask(id_phone.getText().toString(), retrieveUser.getUserId());
						}
					} else {
						FoxToast.showException(appContext, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		if ("myaccount_view_flag".equals(viewFlag)) {
			headerView.setTitle(R.string.setting_passcode_mobile_reset);
		} else {
			headerView.setTitle(R.string.passcode_reset_pattern_sms);
		}
		// The header's operate text serves as the confirm button in both modes.
		tvConfirm = headerView.getOperateTextView();
		tvConfirm.setVisibility(View.VISIBLE);
		tvConfirm.setText(R.string.confirm);
		id_phone_def.setText(getResources().getString(R.string.account_phone_code) + "：");
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("myaccount_view_flag".equals(viewFlag)) {
					if (StringUtils.isEmpty(id_new_mobile.getText() + "")) {
						FoxToast.showException(appContext, R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
					} else {
						if (StringUtils.isEmpty(id_sms_code_input.getText().toString())) {
							FoxToast.showException(appContext, R.string.input_auth_code, Toast.LENGTH_SHORT);
						} else {
							showLoadingDialog();
							// The first attempt passes dialog as the third argument. If the server
							// replies with the confirm flag, showCoverTelDialog can resend the
							// same number and code with shielding.
							executeUpdateMobileTask(id_new_mobile.getText().toString(), id_sms_code_input.getText().toString(), "dialog");
						}
					}
				} else {
					if (retrieveUser != null) {
						if (StringUtils.isEmpty(id_sms_code_input.getText().toString())) {
							FoxToast.showException(appContext, R.string.input_auth_code, Toast.LENGTH_SHORT);
						} else {
							showLoadingDialog();
							// Retrieval sends the selected account id with the displayed phone and
							// the typed code.
							executeRetrievePasswordTask(retrieveUser.getUserId(), id_phone.getText().toString(), id_sms_code_input.getText().toString());
						}
					} else {
						FoxToast.showException(appContext, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 填充可选账号，多个账号时显示单选列表
	 */
	private void create(final PasscodeRetrieve retrieve) {
		// A null or empty name list leaves retrieveUser null and the radio group untouched.
		// Otherwise the first account is selected up front, so a single-account list needs no
		// choice and hides the group.
		if (retrieve.getNameList() != null && retrieve.getNameList().size() > 0) {
			retrieveUser = retrieve.getNameList().get(0);
			id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
			if (retrieve.getNameList().size() == 1) {
				mRadioGroup.setVisibility(View.GONE);
			} else {
				mRadioGroup.setVisibility(View.VISIBLE);
				int rsize = retrieve.getNameList().size();
				for (int i = 0; i < rsize; i++) {
					RadioButton rbtn = new RadioButton(getApplicationContext());
					LinearLayout.LayoutParams rbtnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rbtn.setButtonDrawable(R.drawable.widget_radio_box);
					// Ids start at 1, equal to list index plus one, which the change listener
					// relies on: checking the third button gives id 3 and selects list entry 2.
					rbtn.setId(i + 1);
					rbtn.setText(retrieve.getNameList().get(i).getName());
					rbtn.setTextSize(20);
					rbtn.setTextColor(Color.BLACK);
					rbtn.setGravity(Gravity.CENTER_VERTICAL);
					rbtn.setLayoutParams(rbtnParams);
					if (i == 0) {
						rbtn.setChecked(true);
					}
					// A one-pixel divider follows each button inside the group.
					View line = new View(getApplicationContext());
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(getResources().getColor(R.color.item_group_title_bg));
					// The listener is set again on every pass, and the group keeps only the last
					// one, which reads the same list.
					mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Maps the checked id back to its list index and refreshes the account
							// label to match.
							retrieveUser = retrieve.getNameList().get(checkedId - 1);
							id_auth_code.setText(String.format(userStr, retrieveUser.getName()));

						}
					});
					mRadioGroup.addView(rbtn);
					mRadioGroup.addView(line);
				}
			}
		}
	}

	/**
	 * Requests an SMS code for the given mobile and user id, passing viewFlag along with them.
	 */
	private void executeRequestCaptchaTask(final String mobile, final String userId) {
		BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				// Any exception is published as an HttpConnectException and null is returned,
				// which is why the listener checks result for null.
				try {
					data = api.requestCaptcha(viewFlag, userId, mobile);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				hideLoadingDialog();
				if (result != null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.setting_get_captcha_success, Toast.LENGTH_SHORT);
				} else {
					// A rejected request stops the countdown and calls onFinish by hand to
					// re-enable the button at once, because cancel alone does not run onFinish.
					mTimer.cancel();
					mTimer.onFinish();
					// A server message, when present, is shown instead of the generic failure
					// text.
					if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(getApplicationContext(), R.string.setting_get_captcha_fail, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}

		});
		mTask.execute();
	}

	/**
	 * 执行更换手机号码操作
	 */
	private void executeUpdateMobileTask(final String mobile, final String captcha, final String shielding) {
		BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = api.updateMobile(mobile, captcha, shielding);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				hideLoadingDialog();
				// On success the new number is stored in AppContext, RESULT_OK goes back to the
				// caller, and the activity closes.
				if (result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.modify_success, Toast.LENGTH_SHORT);
					appContext.setUserMobile(id_new_mobile.getText().toString());
					setResult(RESULT_OK);
					finish();
				} else {
					if (!StringUtils.isEmpty(result.getMessage())) {
						// A message with the confirm flag asks the user before retrying, through
						// showCoverTelDialog. Without the flag the message is only toasted.
						if (result.isConfirm()) {
							showCoverTelDialog(result.getMessage());
						} else {
							FoxToast.showException(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
						}
					} else {
						FoxToast.showException(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT);
					}
				}

			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	private void showCoverTelDialog(String message) {
		// Touching outside closes the dialog without a request. The positive button reruns
		// executeUpdateMobileTask with the current input and shielding in place of dialog.
		FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, getString(R.string.notice_msg), message);
		foxDialog.setCanceledOnTouchOutside(true);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				executeUpdateMobileTask(id_new_mobile.getText().toString(), id_sms_code_input.getText().toString(), "shielding");
			}
		}).setOnNegativeButtonClickListener(null).show();

	}

	/**
	 * 执行密码找回操作
	 */
	private void executeRetrievePasswordTask(final String userId, final String mobile, final String captcha) {
		BaseTask<Void, Result> mTask = new BaseTask<Void, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = api.retrievePasswordBySms(userId, mobile, captcha);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				hideLoadingDialog();
				// Success opens the success dialog. Failure toasts the server message when
				// present, else the generic retrieve-failure text.
				if (result != null && result.isSuccess()) {
					hideLoadingDialog();
					showRetrieveSuccess();
				} else {
					hideLoadingDialog();
					if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showException(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					} else {
						FoxToast.showException(getApplicationContext(), R.string.dialog_passcode_retrieve_fail, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}

	/**
	 * Both helpers tolerate a null loadingDialog, though onCreate always creates one.
	 */
	private void showLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void showRetrieveSuccess() {
		// The positive button, relabelled below, starts LoginView. The dialog is kept in
		// retrieveDialog so the cancel listener can drop it.
		retrieveDialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_passcode_retrieve_success);
		retrieveDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LoginView.class);
				startActivity(intent);
			}
		}).setPositiveButtonText(R.string.dialog_passcode_retrieve_success_btn);
		retrieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing the field on cancel releases the dialog, and the next success builds a
				// new one.
				if (retrieveDialog != null) {
					retrieveDialog = null;
				}

			}
		});
		retrieveDialog.show();
	}
}
