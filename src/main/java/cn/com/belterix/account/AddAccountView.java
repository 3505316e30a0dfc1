/*
 * Screen for adding another account: the user types a username and password, and the add button
 * validates them and starts a background login. The outcome is either an error toast or a switch
 * to the new account. The login runs in a BaseTask whose TaskListener brings the result back to
 * the screen. On success the account is saved to tb_account, app context data is cleared,
 * observers are told to exit, the XMPP connection is closed and ACCOUNT_ADD_SUCCESS is broadcast.
 * The fields username, password and role are shared by the click handlers, the task and its
 * listener.
 */
package cn.com.belterix.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApi;
import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;

public class AddAccountView extends BaseActivity {

	/**
	 * Database handle the task uses to check for an existing account row and to save the new one.
	 */
	private DbUtils db;

	private InputMethodManager imm;

	private AppContext appContext;

	private AccountApi contactService;

	@Bind(R.id.view_add_account_username_legend)
    View vUsername;
	@Bind(R.id.view_add_account_username)
    AutoCompleteTextView actvUsername;
	@Bind(R.id.view_add_account_password_legend)
    View vPassword;
	@Bind(R.id.view_add_account_password)
    EditText etPassword;
	@Bind(R.id.tv_add_account)
    TextView tv_add_account;
    @Bind(R.id.clover_loading)
	View vLoading;

	private String username;
	private String password;
	private int role;

	private AnimationDrawable animAddAccount;

	Animation animShake;

	private BaseTask<Void, Result> saveAccountTask;

	private FoxConfirmDialog dialogExitWarning;

	/**
	 * UserIds of accounts already added, passed in the "ids" intent extra. A login that returns
	 * one of these ids is rejected as a duplicate.
	 */
	private ArrayList<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_account);

		appContext = (AppContext) getApplication();
		contactService = new AccountApiImpl();
		animShake = AnimationUtils.loadAnimation(appContext, R.anim.shake);
		db = DbManager.getCloverDbUtils(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		final HeaderView headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_add_account);

		dialogExitWarning = new FoxConfirmDialog(this, R.string.warning, R.string.view_settings_add_account_exit_warning);

        SharedPreferenceUtils.getInstances("account_settings",
				this);

		ids = getIntent().getStringArrayListExtra("ids");

        animAddAccount = (AnimationDrawable) vLoading.getBackground();
        tv_add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });
		// Back leaves at once when both fields are empty; otherwise the warning dialog asks first.
		// Its positive button finishes the screen and its negative button hides the dialog.
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = actvUsername.getText().toString();
				password = etPassword.getText().toString();
				if (StringUtils.isEmpty(username) && StringUtils.isEmpty(password)) {
					finish();
				} else {
					dialogExitWarning.show();
				}
			}
		});
        dialogExitWarning.setOnPositiveButtonClickListener(new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogExitWarning.hide();
            }
        });
	}

	
	/**
	 * A task still running from an earlier click is cancelled before a new one replaces it, so
	 * only the latest attempt reports back.
	 */
	private void executeSaveAccountTask() {
		if (saveAccountTask != null && saveAccountTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveAccountTask.cancel(true);
		}
		saveAccountTask = new BaseTask<Void, Result>(){
            @Override
            protected Result doInBackground(Void... params) {
                Result data = new Result();
                try {
                    Account account = contactService.login(
                            username, password,
                                AddAccountView.this
                    );
                    if (account == null) {
                        data.setSuccess(false);
                        data.setMessage(getString(R.string.ex_login_failed_username_or_password_invalide));
                    } else {
                        // Role 5 is the code getAccountRole labels parent. Such an account must
                        // carry a school id that StringUtils.verfySchoolId accepts.
                        if (5 == account.getRole() && !StringUtils.verfySchoolId(account.getSchoolId())) {
                            data.setSuccess(false);
                            data.setMessage(getString(R.string.must_have_access_code));
                        }else if (ids.contains(account.getUserId())){
                            data.setSuccess(false);
                            data.setMessage(getString(R.string.ex_username_add_duplicate));
                        } else if (!Constants.isMatching) {
                            role = account.getRole();
                            publishProgress(new HttpConnectException());
                            data = null;
                        } else {
                            // The typed credentials replace whatever the login returned in these
                            // fields before the row is saved.
                            account.setPassword(password);
                            account.setUsername(username);
                            // Checks the table as well as the ids list, because a row with this
                            // userId may already exist. Only a count of zero leads to the save and
                            // to recording the login name.
                            WhereBuilder where = WhereBuilder.b("userId", "=", account.getUserId());
                            long count = db.count(Account.class, where);
                            if (count <= 0) {
                                db.save(account);
                                appContext.getSettingManager().saveLoginName(account.getUserId(), username);
                                data.setSuccess(true);
                            } else {
                                data.setSuccess(false);
                                data.setMessage(getString(R.string.ex_username_add_duplicate));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure during login or database work is reported through
                    // publishProgress with the exception's message, rather than through the
                    // returned Result.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        saveAccountTask.setTaskListener(new BaseTask.TaskListener<Result>() {
            @Override
            public void onSuccess(Result result) {
                if (result.isSuccess()) {
                    onAccountAddSuccess();
                } else {
                   onError(result.getMessage());
                }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                // Shows the relogin tips for the role stored by doInBackground. Calling onError
                // with null then only restores the add button and stops the loading animation.
                if (!Constants.isMatching) {
                    UIhelper.showReloginTips(AddAccountView.this, role);
                    onError(null);
                } else {
                    onError(exception.getMessage());
                }
            }
        });
            saveAccountTask.execute();
    }

	/**
	 * The empty username is checked first, so when both fields are empty only the username legend
	 * shakes. The keyboard is hidden and the loading view shown before the task starts.
	 */
	private void saveAccount() {

		username = actvUsername.getText().toString();
		password = etPassword.getText().toString();

		if (StringUtils.isEmpty(username)) {
			vUsername.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_username_not_found, Toast.LENGTH_SHORT);
		} else if (StringUtils.isEmpty(password)) {
			vPassword.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_password_not_found, Toast.LENGTH_SHORT);
		} else {
			imm.hideSoftInputFromWindow(actvUsername.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			showProcessingView();
			executeSaveAccountTask();
		}
	}
	
	/**
	 * Clears the current account's context data and sends TYPE_EXIT to observers before the rest
	 * of the switch runs.
	 */
	private void onAccountAddSuccess() {
		FoxToast.showToast(this, R.string.view_settings_add_account_success, Toast.LENGTH_SHORT);
		appContext.clearAllContextData();
		MsgObservable.getInstance().sendObjectResult(MsgObservable.TYPE_EXIT);
		// Closing the connection, broadcasting and finishing all run on the app executor rather
		// than on the calling thread. setPackage limits the broadcast to this app's own receivers.
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext).closeConnection();
				Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS");
				intent.setPackage(getPackageName());
				AddAccountView.this.sendBroadcast(intent);
				AddAccountView.this.finish();
			}
		});
	}

	/**
	 * Reverses showProcessingView after toasting the message: stops the animation, hides the
	 * loading view and shows the add button again.
	 */
	private void onError(String errorMsg) {
		FoxToast.showException(AddAccountView.this, errorMsg, Toast.LENGTH_SHORT);
		animAddAccount.stop();
		vLoading.setVisibility(View.GONE);
		tv_add_account.setVisibility(View.VISIBLE);
	}
	
	private void showProcessingView() {
		tv_add_account.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		// Re-reads the drawable if the field is null. It starts the animation only when it is not
		// already running, so repeated calls do not restart it.
		if (animAddAccount == null) {
			animAddAccount = (AnimationDrawable) vLoading.getBackground();
		}
		if (!animAddAccount.isRunning()) {
			animAddAccount.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window.
		if (dialogExitWarning != null) {
			dialogExitWarning.dismiss();
			dialogExitWarning = null;
		}
		super.onDestroy();
	}

}
