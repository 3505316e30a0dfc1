/*
 * Adds another login account: the user enters a username and password, and the credentials are
 * checked through contactService on the app executor. Only if the check passes is the account
 * written to the local Account table. The background runnable never touches views; it reports
 * through accountHandler using the VIEW_STATE_* codes, and the handler calls onAccountAddSuccess
 * or onError on the UI thread. A duplicate is caught twice: first against the "ids" list from the
 * caller, then by counting stored rows with the same userId. The username and password fields are
 * set on the UI thread in saveAccount and read by the runnable afterwards.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.exception.ContactLoginException;
import cn.com.belterix.lechat.core.service.ContactService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.tencent.stat.StatService;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddAccountView extends FoxIocActivity {

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	/**
	 * These codes travel as Message.what from the worker to MyHandler.
	 */
	public static final int VIEW_STATE_ADD_ACCOUNT_SUCCESS = 0;

	public static final int VIEW_STATE_USER_NAME_DUPLICATE = 1;

	public static final int VIEW_STATE_ERROR = -1;

	private DbUtils db;
	private AppContext appContext;
	private InputMethodManager imm;

	private HeaderView headerView;
	private FoxConfirmDialog dialogExitWarning;
	@ViewInject(id = R.id.view_add_account_username)
	private AutoCompleteTextView actvUsername;
	@ViewInject(id = R.id.view_add_account_password)
	private EditText etPassword;
	@ViewInject(id = R.id.clover_loading)
	private View vLoading;
	@ViewInject(id = R.id.view_add_account_username_legend)
	private View vUsername;
	@ViewInject(id = R.id.view_add_account_password_legend)
	private View vPassword;
	@ViewInject(id = R.anim.shake)
	private Animation animShake;
	@ViewInject(id = R.id.tv_add_account)
	private TextView tv_add_account;
	private AnimationDrawable animAddAccount;
	private String username;
	private String password;
	@Inject
	private ContactService contactService;

	/**
	 * User ids the caller already holds, taken from the "ids" intent extra and used for the first
	 * duplicate check.
	 */
	private ArrayList<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_account);
		this.appContext = (AppContext) this.getApplication();
		this.db = DbManager.getCloverDbUtils(this);
		this.imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_add_account);
		dialogExitWarning = new FoxConfirmDialog(this,
				R.string.warning, R.string.view_settings_add_account_exit_warning);
		SharedPreferenceUtils.getInstances("account_settings",this);
		ids = getIntent().getStringArrayListExtra("ids");
		// Cached here; showProcessingView fetches it again if it is still null.
		animAddAccount = (AnimationDrawable) vLoading.getBackground();
		
		tv_add_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAccount();
			}
		});
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				username = actvUsername.getText().toString();
				password = etPassword.getText().toString();
				// Back closes at once only when both fields are empty; any typed text brings up
				// the discard warning first.
				if(StringUtils.isEmpty(username)&&StringUtils.isEmpty(password))
				{
					finish();
				}else{
					dialogExitWarning.show();
				}
			}
		});
		this.dialogExitWarning
				.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AddAccountView.this.finish();
							}
						})
				.setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AddAccountView.this.dialogExitWarning
										.hide();
							}
						});
	}

	/**
	 * Validation checks the username first, then the password; a failure shakes that field's
	 * legend and shows a toast without logging in. On success the add button is hidden, so it
	 * cannot be tapped again until onError shows it.
	 */
	private void saveAccount() {

		username = actvUsername.getText().toString();
		password = etPassword.getText().toString();
		if (StringUtils.isEmpty(username)) {
			vUsername.startAnimation(animShake);
			FoxToast.showException(this,
					R.string.ex_username_not_found, Toast.LENGTH_SHORT);
		} else if (StringUtils.isEmpty(password)) {
			vPassword.startAnimation(animShake);
			FoxToast.showException(this,
					R.string.ex_password_not_found, Toast.LENGTH_SHORT);
		} else {
			this.imm.hideSoftInputFromWindow(actvUsername.getWindowToken(), 2);
			showProcessingView();
			appContext.getExecutor().execute(saveAccountRunnable);
		}

	}

	/**
	 * Runs on the executor, so every result goes back through accountHandler instead of updating
	 * views directly.
	 */
	private Runnable saveAccountRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Account account = contactService.login(username,
						password,AddAccountView.this);
				if (account == null) {
					sendErrorMsg(AddAccountView.this.getString(R.string.ex_login_failed_username_or_password_invalide));
				} else if ((account.getRole() == 5)
						&& !StringUtils.verfySchoolId(account.getSchoolId())) {
					sendErrorMsg(AddAccountView.this.getString(R.string.must_have_access_code));
				} else {
					// Accounts the caller already listed are rejected before any database access.
					if(ids.contains(account.getUserId())){
						accountHandler.sendEmptyMessage(VIEW_STATE_USER_NAME_DUPLICATE);
						return;
					}
					// The typed credentials are copied onto the account so the saved row carries
					// them.
					account.setPassword(password);
					account.setUsername(username);
					WhereBuilder where = WhereBuilder
							.b("userId", "=", account.getUserId());
					try {
						long count = db.count(Account.class, where);
						// A zero count means no stored row has this userId, so it is saved;
						// otherwise it is reported as a duplicate and nothing is written.
						if (count <= 0L) {
							db.save(account);
						} else {
							accountHandler
									.sendEmptyMessage(VIEW_STATE_USER_NAME_DUPLICATE);
							return;
						}
					} catch (DbException e) {
						sendErrorMsg(e.getMessage());
						return;
					}
					// The login name is recorded only after the row was saved, because every
					// failing branch above returns early.
					appContext.getSettingManager().saveLoginName(
							account.getUserId(), username);
					accountHandler.sendEmptyMessage(VIEW_STATE_ADD_ACCOUNT_SUCCESS);
				}
			} catch (ContactLoginException e) {
				e.printStackTrace();
				sendErrorMsg(e.getMessage());
			}
		}

	};

	/**
	 * Called on the UI thread from the handler. Closing the XMPP connection, broadcasting
	 * ACCOUNT_ADD_SUCCESS and finishing are then done on the executor, after clearAllContextData
	 * has run.
	 */
	private void onAccountAddSuccess() {
		FoxToast.showToast(AddAccountView.this, R.string.view_settings_add_account_success, Toast.LENGTH_SHORT);
		appContext.clearAllContextData();
		appContext.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				
					XmppConnectTool.getInstance(appContext).closeConnection();
					Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS");
					AddAccountView.this.sendBroadcast(intent);
					AddAccountView.this.finish();
				
			}
		});
	}
	
	/**
	 * Carries the text in msg.obj; handleMessage casts it back to String for onError.
	 */
	private void sendErrorMsg(String errorMsg) {
		Message msg = new Message();
		msg.what = VIEW_STATE_ERROR;
		msg.obj = errorMsg;
		accountHandler.sendMessage(msg);
	}

	/**
	 * Undoes showProcessingView so the user can correct the input and submit again.
	 */
	private void onError(String errorMsg) {
		FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
		animAddAccount.stop();
		vLoading.setVisibility(View.GONE);
		tv_add_account.setVisibility(View.VISIBLE);
	}

	private void showProcessingView() {
		tv_add_account.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		if (animAddAccount == null) {
			animAddAccount = (AnimationDrawable) vLoading.getBackground();
		}
		// The animation is started only when it is not already running, so repeated calls do not
		// restart it.
		if (!animAddAccount.isRunning()) {
			animAddAccount.start();
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<AddAccountView> reference;

		public MyHandler(AddAccountView activity) {
			reference = new WeakReference<AddAccountView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddAccountView activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_ADD_ACCOUNT_SUCCESS:
				activity.onAccountAddSuccess();
				break;
			case VIEW_STATE_USER_NAME_DUPLICATE:
				activity.onError(activity
						.getString(R.string.ex_username_add_duplicate));
				break;
			case VIEW_STATE_ERROR:
				String errorMsg = (String) msg.obj;
				activity.onError(errorMsg);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Created during construction on the UI thread, so messages sent from the executor are handled
	 * on that thread.
	 */
	private MyHandler accountHandler = new MyHandler(this);

	@Override
	protected void onDestroy() {
		if (dialogExitWarning != null) {
			dialogExitWarning.dismiss();
			dialogExitWarning = null;
		}
		// Drops any pending result messages so none of them reach this activity after it is
		// destroyed.
		accountHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Paired with trackBeginPage in onResume under the same page name, so the time spent on
		// this screen is counted for each visible period.
		StatService.trackEndPage(this, getString(R.string.view_settings_add_account));
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.trackBeginPage(this, getString(R.string.view_settings_add_account));
		super.onResume();
	}

}
