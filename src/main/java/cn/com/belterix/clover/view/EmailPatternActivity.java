/*
 * A screen that sends a password reset by email for one of the accounts in the PasscodeRetrieve
 * passed under the "PasscodeRetrieve" extra. onCreate shows the email address and builds the
 * account choice through create, which sets retrieveUser. The header's confirm button then runs
 * RequestRetrievePasscode on the app executor with that user's id and the shown email. The worker
 * reports only through MyHandler, which hides the loading dialog and then shows either a success
 * dialog leading to login or a failure toast.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailPatternActivity extends FoxIocActivity {

	private HeaderView headerView;

	/**
	 * These paired codes are the only two messages the worker sends to mHandler.
	 */
	private static final int RETRIEVE_PSW_SUCCESS = 10007;
	private static final int RETRIEVE_PSW_FAIL = -10007;

	@ViewInject(id = R.id.id_email)
	private TextView id_email;

	@ViewInject(id = R.id.id_email_def)
	private TextView id_email_def;

	@ViewInject(id = R.id.id_auth_code)
	private TextView id_auth_code;

	@ViewInject(id = R.id.id_auth_rg)
	private RadioGroup mRadioGroup;

	private PasscodeRetrieve retrieve;
	private PasscodeRetrieveUser retrieveUser;
	private LoadingDialog loadingDialog;
	private AppContext appContext;
	private @Inject HttpUtils httpUtils;
	private TextView tvConfirm;

	private FoxConfirmDialog retrieveDialog;

	/**
	 * A format string whose single placeholder receives the chosen account's name.
	 */
	private String userStr;
	
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_pattern_layout);
		// initHeaderView writes id_email_def, so it has to follow setContentView. appContext is
		// assigned only afterwards, but the confirm listener reads it only when clicked.
		initHeaderView(savedInstanceState);
		userStr = getResources().getString(R.string.user_account_def);
		appContext = (AppContext) getApplication();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false); // 点击不会关闭弹窗

		// With no extras or no "PasscodeRetrieve" entry, nothing is built and retrieveUser stays
		// null, so confirm only shows the empty-account warning.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			retrieve = (PasscodeRetrieve) b.getSerializable("PasscodeRetrieve");
		}
		if (retrieve != null) {
			create(retrieve);
			id_email.setText(retrieve.getEmail());
		}
	}

	private void initHeaderView(Bundle bundle) {
		headerView = new HeaderView(this);
		headerView.onCreate(bundle);
		headerView.setTitle(R.string.passcode_reset_pattern_email);
		tvConfirm = headerView.getOperateTextView();
		tvConfirm.setVisibility(View.VISIBLE);
		tvConfirm.setText(R.string.confirm);
		id_email_def.setText(getResources().getString(R.string.account_email_code) + "：");

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The email is read from id_email at click time; the request runs on the executor,
				// so this click handler is not blocked by the network call.
				if (retrieveUser != null) {
					showLoadingDialog();
					appContext.getExecutor().execute(
							new RequestRetrievePasscode(id_email.getText()
									.toString(), retrieveUser.getUserId()));
				} else {
					FoxToast.showException(appContext,
							R.string.warn_account_empty_input,
							Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 初始化
	 */
	 @SuppressWarnings("deprecation")
	 private void create(final PasscodeRetrieve retrieve) {
		// A null or empty list leaves retrieveUser null. A single entry hides the group and
		// selects that account at once. Several entries add one radio button and one separator
		// each, with nothing selected until a tap; for example, three accounts add six children to
		// the group.
		if (retrieve.getNameList() != null && retrieve.getNameList().size() > 0) {
			if (retrieve.getNameList().size() == 1) {
				mRadioGroup.setVisibility(View.GONE);
				retrieveUser = retrieve.getNameList().get(0);
				id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
			} else {
				mRadioGroup.setVisibility(View.VISIBLE);
				int rsize = retrieve.getNameList().size();
				for (int i = 0; i < rsize; i++) {
					RadioButton rbtn = new RadioButton(getApplicationContext());
					LinearLayout.LayoutParams rbtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					rbtn.setButtonDrawable(R.drawable.widget_radio_box);
					// The index stored in the tag is read back with an (Integer) cast in the click
					// listener to pick the matching entry.
					rbtn.setTag(i);
					rbtn.setText(retrieve.getNameList().get(i).getName());
					rbtn.setTextSize(20);
					rbtn.setGravity(Gravity.CENTER_VERTICAL);
					rbtn.setTextColor(Color.BLACK);
					rbtn.setLayoutParams(rbtnParams);
					rbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							retrieveUser = retrieve.getNameList().get((Integer)v.getTag());
							id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
						}
					});

					View line = new View(getApplicationContext());
					// The separator is a full-width line one pixel high.
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(getResources().getColor(R.color.item_group_title_bg));

					mRadioGroup.addView(rbtn);
					mRadioGroup.addView(line);
				}
			}
		}
	}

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

	/**
	 * It runs off the main thread and touches no views; every outcome is posted to mHandler.
	 */
	private class RequestRetrievePasscode implements Runnable {

		private String mUserId;
		private String mEmail;

		public RequestRetrievePasscode(String email, String userId) {
			this.mUserId = userId;
			this.mEmail = email;
		}

		public void run() {
			String url = httpUtils.getHost() + "services/lexin/user/password/email";
			Map<String, Object> params = new HashMap<String, Object>();
			// An empty userId or email is left out of the request rather than sent as an empty
			// value.
			if (!StringUtils.isEmpty(mUserId)) {
				params.put("userId", mUserId);
			}
			if (!StringUtils.isEmpty(mEmail)) {
				params.put("email", mEmail);
			}
			try {
				String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
				JSONObject jsonObject = new JSONObject(resultStr);
				// optBoolean yields false when "success" is missing or not a boolean, so such a
				// reply counts as a failure.
				boolean result = jsonObject.optBoolean("success");
				if (result) {
					Message msg = new Message();
					msg.what = RETRIEVE_PSW_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
			}
		}
	}

	private void showRetrieveSuccess() {
		// Confirming in this dialog opens LoginView; cancelling only drops the stored dialog
		// reference.
		retrieveDialog = new FoxConfirmDialog(this,
				R.string.sys_exit_title,
				R.string.dialog_passcode_retrieve_email_success);
		retrieveDialog.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								LoginView.class);
						startActivity(intent);
					}
				}).setPositiveButtonText(
				R.string.dialog_passcode_retrieve_success_btn);
		retrieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (retrieveDialog != null) {
					retrieveDialog = null;
				}
			}
		});
		retrieveDialog.show();
	}

	static class MyHandler extends Handler{
		WeakReference<EmailPatternActivity> reference;
		public MyHandler(EmailPatternActivity patternActivity) {
			reference=new WeakReference<EmailPatternActivity>(patternActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result that arrives after the screen was left or collected is not shown.
			EmailPatternActivity activity=reference.get();
			if (activity == null || activity.isFinishing())
				return;
			// Both outcomes hide the loading dialog before showing their own result; codes other
			// than these two are ignored.
			switch (msg.what) {
				case RETRIEVE_PSW_SUCCESS:
					activity.hideLoadingDialog();
					activity.showRetrieveSuccess();
					break;
				case RETRIEVE_PSW_FAIL:
					activity.hideLoadingDialog();
					FoxToast.showException(activity,
							R.string.dialog_passcode_retrieve_fail, Toast.LENGTH_SHORT);
					break;
			}
		}
	}
}
