/*
 * Lets a user begin recovering a password: the screen takes an account, a role from a spinner and
 * a locally generated four-digit code that must be typed back. When the code matches, a
 * ResetPasscode runnable posts the account and role on the app executor, parses the JSON reply
 * with Gson and passes it to MyHandler as a success or failure message. MyHandler, created on the
 * main thread, hides the loading dialog. It then either routes the reply through result() to the
 * email, SMS or reset-pattern screen, or shows the failure and issues a new code. mAuthCode and
 * mRole are the state shared by the Next handler, the spinner listener and result().
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PasscodeResetActivity extends FoxIocActivity{
	
	@Inject
	private HttpUtils httpUtils;
    @ViewInject(id = R.id.id_user_account)
	private EditText id_user_account;
    @ViewInject(id = R.id.id_role_chose)
    private Spinner id_role_chose;
    @ViewInject(id = R.id.id_auth_code)
    private TextView id_auth_code;
    @ViewInject(id = R.id.id_auth_code_change)
    private TextView id_auth_code_change;
    @ViewInject(id = R.id.id_input_auth_code)
    private EditText id_input_auth_code;
    /**
     * The code currently displayed. initAuthCode() replaces it on start, on each failed validation
     * and on each failed request, and the change link also replaces it, so a typed code can only
     * match the latest one shown.
     */
    private String mAuthCode;
    /**
     * The spinner listener keeps this in step with the selection; "teacher" is what position 0
     * maps to, and position 0 stays selected when no valid role extra is passed.
     */
    private String mRole = "teacher";
    
    private HeaderView headerView;
    private LoadingDialog loadingDialog;
    private AppContext appContext;
    /**
     * These are the Message.what values ResetPasscode sends to MyHandler; MyHandler ignores any
     * other value.
     */
    private static final int REQUEST_SUCCESS = 10005;
	private static final int REQUEST_FAIL = -10005;
    /**
     * Built during activity construction on the main thread, so its messages are handled there and
     * may touch views.
     */
    private MyHandler mHandler = new MyHandler(this);
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_reset_layout);
		
		initHeaderView(savedInstanceState);
		
		appContext = (AppContext) getApplication();
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		initAuthCode();
		initRole();
		// Optional prefill from the launching intent; a missing or empty extra leaves the field
		// blank.
		String account = getIntent().getStringExtra("account");
		if (!TextUtils.isEmpty(account)) {
			id_user_account.setText(account);
		}
		// A role extra is applied only when it lies in 1..count-1, so 0, negatives and too-large
		// values keep the first entry; for example role 2 selects position 2, which the listener
		// maps to "parent".
		int role = getIntent().getIntExtra("role", 0);
		if (role > 0 && role < id_role_chose.getCount()) {
			id_role_chose.setSelection(role);
		}
	}
	
	private TextView tvNext;
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
	    headerView.onCreate(savedInstanceState);
	    headerView.setTitle(R.string.account_passcode_reset);
	    // The header's operate text becomes the Next action that starts the request.
	    tvNext = headerView.getOperateTextView();
	    tvNext.setVisibility(View.VISIBLE);
	    tvNext.setText(R.string.next);
	    tvNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = id_user_account.getText().toString().trim();
				// Checks run in order: first a blank trimmed account, then an empty or mismatched
				// code. Each failure warns and shows a new code, so the user must retype against
				// it.
				if (StringUtils.isEmpty(account)) {
					FoxToast.showWarning(PasscodeResetActivity.this, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
					initAuthCode();
					return;
				}
				// The typed code is not trimmed, so " 0427" does not match "0427".
				String inputAuthCode = id_input_auth_code.getText().toString();
				if (StringUtils.isEmpty(inputAuthCode) || !mAuthCode.equals(inputAuthCode)) {
					FoxToast.showWarning(PasscodeResetActivity.this, R.string.input_auth_code_fail, Toast.LENGTH_SHORT);
					initAuthCode();
					return;
				}
				showLoadingDialog();
				// The account and the role at this moment are copied into the runnable. The dialog
				// stays up until MyHandler dismisses it.
				appContext.getExecutor().execute(new ResetPasscode(account, mRole));
			}
		});
	}
	
	/**
	 * Routes a successful reply by its type. A username reply needs an email or a mobile on file
	 * to open ResetPatternActivity; otherwise a role-specific error is shown. Email and mobile
	 * replies open their own screens, and any other type does nothing. The whole reply travels in
	 * the intent under the key PasscodeRetrieve.
	 */
	private void result(PasscodeRetrieve passcodeRetrieve){
		String type = passcodeRetrieve.getType();
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("PasscodeRetrieve", passcodeRetrieve);
		intent.putExtras(b);
		if (("username").equals(type)) {
			if(StringUtils.isEmpty(passcodeRetrieve.getEmail()) && StringUtils.isEmpty(passcodeRetrieve.getMobile())) {
				// mRole is read when the reply arrives, and the student message is chosen only for
				// the student role.
				if(mRole.equals("student")){
					FoxToast.showException(getApplicationContext(), R.string.passcode_retrieve_error_student, Toast.LENGTH_SHORT);
				}else{
					FoxToast.showException(getApplicationContext(), R.string.passcode_retrieve_error, Toast.LENGTH_SHORT);
				}
			}else {
				intent.setClass(getApplicationContext(), ResetPatternActivity.class);
				startActivity(intent);
			}
		} else if (("email").equals(type)) {
			intent.setClass(getApplicationContext(), EmailPatternActivity.class);
			startActivity(intent);
		} else if (("mobile").equals(type)) {
			intent.setClass(getApplicationContext(), SmsPatternActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Fills the spinner from R.array.roles and maps positions 0, 1 and 2 to the role strings sent
	 * to the server; any other position leaves mRole unchanged.
	 */
	private void initRole() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				  R.array.roles, R.layout.role_spinner_layout);
		adapter.setDropDownViewResource(R.layout.role_spinner_layout);
		id_role_chose.setAdapter(adapter);
		id_role_chose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					mRole = "teacher";
					break;
				case 1:
					mRole = "student";
					break;
				case 2:
					mRole = "parent";
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Shows a fresh code and binds the change link; setOnClickListener replaces any earlier
	 * listener, so repeated calls don't stack handlers.
	 */
	private void initAuthCode() {
		mAuthCode = getAuthCode();
		id_auth_code.setText(mAuthCode);
		id_auth_code_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAuthCode = getAuthCode();
				id_auth_code.setText(mAuthCode);
			}
		});
	}
	
	/**
	 * Appends four independent random digits from 0 to 9 as text, so leading zeros are kept; for
	 * example, digits 0, 4, 2, 7 give "0427".
	 */
	private String getAuthCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i ++) {
			sb.append((int)(Math.random() * 10));
		}
		return sb.toString();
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
	 * Holds the activity only weakly, so a pending reply doesn't keep a finished screen in memory.
	 */
	static
    class MyHandler extends Handler {

		WeakReference<PasscodeResetActivity> reference;
        public MyHandler(PasscodeResetActivity patternActivity) {
            reference = new WeakReference<PasscodeResetActivity>(patternActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This can be null once the activity has been collected, and then the reply is dropped.
            PasscodeResetActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            // obj is null when the body parsed to nothing or the request threw before it was set.
            PasscodeRetrieve passcodeRetrieve = (PasscodeRetrieve) msg.obj;
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    activity.hideLoadingDialog();
    				if (passcodeRetrieve != null) {
    					activity.result(passcodeRetrieve);
    				}
                    break;
                case REQUEST_FAIL:
                    activity.hideLoadingDialog();
                    activity.initAuthCode();
                    // With no parsed reply there is no server message, so the only sign of failure
                    // is the new code.
                    if (passcodeRetrieve != null) {
                    	FoxToast.showToast(activity, passcodeRetrieve.getMessage() + "", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * Runs off the main thread on the app executor and reports only through mHandler. Its mRole
	 * shadows the activity field and holds the role captured at click time.
	 */
	private class ResetPasscode implements Runnable {
		private String mAccount;
		private String mRole;
		
		public ResetPasscode(String account, String role) {
			this.mAccount = account;
			this.mRole = role;
		}

		@Override
		public void run() {
			String url = new StringBuilder()
					.append(httpUtils.getHost())
					.append("services/lexin/user/password").toString();
			Map<String, Object> params = new HashMap<String, Object>();
			// Empty values are left out of the form rather than sent blank.
			if (!StringUtils.isEmpty(mAccount)) {
				params.put("account", mAccount);
			}
			if (!StringUtils.isEmpty(mRole)) {
				params.put("role", mRole);
			}
			Message msg = new Message();
			try {
				String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
				Gson gson = new Gson();
				// Gson returns null for an empty body, and that case falls to REQUEST_FAIL below.
				PasscodeRetrieve passcodeRetrieve = gson.fromJson(resultStr, PasscodeRetrieve.class);
				msg.obj = passcodeRetrieve;
				// Success needs both a parsed object and its success flag; a parsed reply with
				// success false is sent as a failure that carries the server message.
				if (passcodeRetrieve != null && passcodeRetrieve.getSuccess()) {
					msg.what = REQUEST_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					msg.what = REQUEST_FAIL;
					mHandler.sendMessage(msg);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				msg.what = REQUEST_FAIL;
				mHandler.sendMessage(msg);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				msg.what = REQUEST_FAIL;
				mHandler.sendMessage(msg);
			}
		}
	}
}
