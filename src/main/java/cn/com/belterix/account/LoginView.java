/*
 * Runs the login screen: it fills username and password from intent extras or stored auth data,
 * checks the input, and runs the network login on a background task that stores the account in the
 * local database before opening the main screen. While a request runs, onLogining swaps the
 * buttons for a loading animation, and onLoginFailed puts them back. A keyboard listener measures
 * how far the soft keyboard covers the form and posts that amount to MyHandler, which shifts the
 * scroll layout by changing its margins. The clear button offers wiping local tables, preferences
 * and cache, or going to password reset, and a silent version check runs on every create.
 */
package cn.com.belterix.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApi;
import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.auth.AuthUtils;
import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.widget.ChatMsgLinearLayout;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoginView extends BaseActivity {
	@Bind(R.id.login_layout)
	ChatMsgLinearLayout layoutLogin;
	@Bind(R.id.layout_scro)
	LinearLayout layoutScro;
	@Bind(R.id.view_login_username)
	AutoCompleteTextView actvUsername;
	@Bind(R.id.view_login_password)
	EditText etPassword;
	@Bind(R.id.view_login_positive)
	Button rivLogin;
	@Bind(R.id.view_regeist_positive)
	Button rivRegist;
	@Bind(R.id.view_clear)
	Button btnClear;
	@Bind(R.id.clover_loading)
	View vLoading;
	@Bind(R.id.widget_download)
	View vDownload;
	@Bind(R.id.widget_download_value)
	TextView tvDownloadValue;
	@Bind(R.id.widget_download_pb)
	ProgressBar pbDownload;
	/**
	 * Its on-screen y position is the reference point the keyboard listener measures against.
	 */
	@Bind(R.id.measure_tag)
	View measureView;
	private AppContext appContext;
	private SettingManager setting;
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * Only one login task is kept; executeLoginTask cancels a running one before replacing it.
	 */
	private BaseTask<Void, Account> loginTask;
	private DbUtils db;
	/**
	 * Set by login(), the extras or the auth data and read by the background task, so they must
	 * hold the current values before executeLoginTask runs.
	 */
	private String username, password;
	private InputMethodManager imm;
	private AnimationDrawable animLogin;
	private Animation animShake;
	/**
	 * Created during construction, so it runs on the main thread's looper, where MyHandler may
	 * touch views.
	 */
	private MyHandler loginHandler = new MyHandler(this);

	public static final String TAG = "Clover-LoginView";
	private AccountApi contactService;

	/**
	 * Pixels from measureView's top edge to the bottom of the screen, refreshed each time the
	 * keyboard opens and read by MyHandler.
	 */
	private int rivLoginMarginBottom = 0;
	int loginMarginHeight = 0;
	private static final  int ROOT_LAYOUT_CHANGED = 3;
	
	private VersionManager vm;
	/**
	 * The keyboard-down event is ignored here, so margins only change when the keyboard comes up.
	 */
	private ChatMsgLinearLayout.onKybdsChangeListener mKybdsChangeListener = new ChatMsgLinearLayout.onKybdsChangeListener() {

		@Override
		public void onKeyBoardStateChange(boolean moveUp, int oldLeft,
				int oldTop, int oldRight, int oldBottom) {
			if (moveUp) {
				DisplayMetrics out = new DisplayMetrics();
				//获取屏幕大小  
				getWindowManager().getDefaultDisplay().getMetrics(out);  
				//获取屏幕长度
				int screenHeight = out.heightPixels;
				int[] measureLocation = new int[2];
				measureView.getLocationOnScreen(measureLocation);
				loginMarginHeight = measureLocation[1];
				rivLoginMarginBottom = screenHeight-loginMarginHeight;
				// Example: on a 1920-pixel screen with oldBottom 1200 and measureView at y 1500,
				// height is 720 and rivLoginMarginBottom is 420; MyHandler decides the shift from
				// these two numbers.
				int height = screenHeight-oldBottom;
				Message msg = loginHandler.obtainMessage();
				msg.what = ROOT_LAYOUT_CHANGED;
				// The int is boxed as an Integer here and cast back in MyHandler, so both sides
				// must agree on the type.
				msg.obj = height;
				loginHandler.sendMessage(msg);
				
			} 
		}
	};

	private boolean isLandscape(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public void clearInput() {
		actvUsername.setText("");
		etPassword.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bound widget fields are first used right after setContentView, so nothing before
		// that call may touch them.
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setting = appContext.getSettingManager();
		contactService = new AccountApiImpl();
		showTitleBar = false;
		setContentView(R.layout.view_login);

		rivRegist.setVisibility(View.GONE);

		animShake = AnimationUtils.loadAnimation(appContext, R.anim.shake);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();

		db = DbManager.getCloverDbUtils(this);

		UIhelper.registAccountFilter(actvUsername);
		Bundle savedData = getIntent().getExtras();
		// With no extras every flag stays false, so the automatic auth login below does not run.
		boolean xmppConflict = false, xmppMailChange = false, xmppUserRemoved = false, normal_sso = false;
		if (savedData != null) {
			username = savedData.getString("key_username");
			password = savedData.getString("key_password");
			
			if(!StringUtils.isEmpty(username)){
				actvUsername.setText(username);
			}
			
			if(!StringUtils.isEmpty(password)){
				etPassword.setText(password);
			}
			
			xmppConflict = savedData.getBoolean("xmpp-conflict", false);
			if (xmppConflict) {
				UIhelper.showDialog(this, R.string.xmpp_conflict);
			}
			xmppMailChange = savedData.getBoolean("xmpp-mail-change", false);
			if (xmppMailChange) {
				UIhelper.showDialog(this, R.string.xmpp_mail_change);
			}
			xmppUserRemoved = savedData.getBoolean("xmpp-user-removed", false);
			if (xmppUserRemoved) {
				UIhelper.showDialog(this, savedData.getString("msg"));
			}
			normal_sso = savedData.getBoolean("key_normal_sso", false);
			// 自定义入口进入登录界面时给出重新登录提示
			if ("action_custum".equals(getIntent().getAction())) {
				UIhelper.showReloginTips(this, savedData.getInt("role"));
			}
		} else {
			actvUsername.setText("");
			actvUsername.requestFocus();
		}

		// 安全认证
		if (!xmppConflict && !xmppMailChange && !xmppUserRemoved && normal_sso) {
			// Automatic login from stored auth data happens only when the caller asked for it with
			// key_normal_sso and none of the three session-problem dialogs was shown.
			checkAuthAccount();
		}
		layoutLogin.setOnkbdStateListener(mKybdsChangeListener);
		rivLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				final CopyPopuWindow waringPopuWindow = new CopyPopuWindow(
						LoginView.this, view);
				waringPopuWindow.setTvText(LoginView.this
						.getString(R.string.view_loading_clear));
				waringPopuWindow.setTvOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Tables, preferences and cache are cleared in that order; if dropping
							// the tables throws DbException the other two are skipped and the
							// popup stays open with a failure toast.
							appContext.dropAllTable(db);
							AppContext.getSharedPreferenceUtils().clear();
							appContext.getCacheUtils().clear();
							FoxToast.showToast(LoginView.this,
									R.string.view_clear_suc, 100);
							waringPopuWindow.dismiss();
						} catch (DbException e) {
							e.printStackTrace();
							FoxToast.showToast(LoginView.this,
									R.string.view_clear_fail, 100);
						}
					}
				});

				waringPopuWindow.getPasscodeResetText().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The popup is closed first; setting.isDaXingVersion() then picks
								// a web page or PasscodeResetActivity for the reset.
								waringPopuWindow.dismiss();
								// 特定版本通过网页重置密码
								if (setting.isDaXingVersion()) {
									String url = "http://portal.example/getpass/GetPasswordAction.a";
									UIhelper.goToWebView(LoginView.this, url,
											LoginView.this
													.getString(R.string.account_passcode_reset),
											false);
								} else {
									Intent intent = new Intent();
									intent.setClass(
											LoginView.this
													.getApplicationContext(),
											PasscodeResetActivity.class);
									LoginView.this.startActivity(intent);
								}
							}
						});
				waringPopuWindow.show();
			}
		});

		if (vm == null) {
			vm = VersionManager.getInstance(this);
		}
		// The version manager gets the download widgets before checking for updates without a
		// toast; onKeyDown and onDestroy use it later.
		vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
		vm.initDownloadData(this);
		vm.setShowVersionToast(false);
		vm.checkUpdate();

		if ("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(getIntent()
				.getAction())) {
			// A relogin action stops the chat service and clears the app context data, after
			// warning that the account does not match.
			resertAccountData();
		}
	}

	private void checkAuthAccount() {
		// Nothing happens when the lookup throws SQLException or finds no map; otherwise the
		// fields are filled and login() runs as if the button were pressed, so its empty-field
		// checks still apply.
		Map<String, String> authMap = null;
		try {
			authMap = AuthUtils.checkAuthAccount(this, Constants.AUTH_KEY);
		} catch (SQLException e) {
		}
		if (authMap != null) {
			username = authMap.get("key_username");
			password = authMap.get("key_password");
			
			if(!StringUtils.isEmpty(username)){
				actvUsername.setText(username);
			}
			
			if(!StringUtils.isEmpty(password)){
				etPassword.setText(password);
			}
			login();
		}
	}

	public void toMainView() {
		Intent intent = new Intent(this, Constants.getMainClazz());
		// The current intent's data is forwarded to the main screen, and finish() removes the
		// login screen so back does not return to it.
		UIhelper.transmissionIntent(getIntent(), intent);
		startActivity(intent);
		finish();
	}

	private void resertAccountData() {
		FoxToast.showWarning(this, R.string.warn_account_not_match,
				Toast.LENGTH_SHORT);
		Intent msgIntent = new Intent(this, XmppChatService.class);
		appContext.stopService(msgIntent);
		appContext.clearAllContextData();
	}

	private void executeLoginTask() {
		// Only a task still in RUNNING state is cancelled, with interruption; a finished or
		// pending one is simply replaced.
		if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
			loginTask.cancel(true);
		}
		loginTask = new BaseTask<Void, Account>() {

			@Override
			protected Account doInBackground(Void... params) {
				Account account = null;
					try {
						account = contactService.login(username, password, LoginView.this);
						// A null account is returned as is. When Constants.isMatching is false,
						// the role is kept for the relogin tips and a failure is published instead
						// of storing the account.
						if(null==account){
							return account;
						}else if(!Constants.isMatching){
							role = account.getRole();
							publishProgress(new HttpConnectException());
							return null;
						}
						
						appContext.setHost(null);
						account.setPassword(password);
						account.setUsername(username);
						// userId is treated as unique: an existing row only gets its password and
						// classId updated, otherwise the whole account is saved, so repeated
						// logins add no rows.
						WhereBuilder uniqueCondition = WhereBuilder.b("userId",
								"=", account.getUserId());
						if (db.count(Account.class, uniqueCondition) > 0) {
							Account dbAccount = db.findFirst(Account.class,
									uniqueCondition);
							dbAccount.setPassword(password);
							dbAccount.setClassId(account.getClassId());
							db.update(dbAccount);
						} else {
							db.save(account);
						}
						// The account becomes the default in shared preferences, and the typed
						// username is saved under its userId.
						appContext.setDefaultAccount(sharedPreferenceUtils,
								account);
						appContext.getSettingManager().saveLoginName(account.getUserId(), username);
					} catch (Exception e) {
						// Any exception, including a database error after the server accepted the
						// login, is published as an HttpConnectException with its message; account
						// keeps whatever value it had reached.
						publishProgress(new HttpConnectException(e.getMessage()));
					}
				return account;
			}
		};
		loginTask.setTaskListener(new BaseTask.TaskListener<Account>() {

			@Override
			public void onSuccess(Account t) {
				// 检测schoolId是否符合规范
				if (StringUtils.verfySchoolId(t.getSchoolId())
						&& appContext.getSettingManager().isValidName()) {
					onLoginSuccess();
				} else {
					// 显示完善信息界面
					UIhelper.addFragmentToStack(LoginView.this, new PerfectInfoFragment());
					onLoginFailed(null);
					registExitInfoReceiver();
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
				// A false isMatching shows relogin tips for the role captured in the background
				// instead of the error text.
				if(!Constants.isMatching){
					UIhelper.showReloginTips(LoginView.this, role);
					onLoginFailed(null);
				}else{
					onLoginFailed(e.getMessage());
				}
			}
		});
		loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Stays -1 until a login response supplies the account's role.
	 */
	private int role = -1;
	/**
	 * The fields are read fresh on every call, and the username is checked before the password, so
	 * with both blank only the username field shakes and only its toast appears.
	 */
	public void login() {
		username = actvUsername.getText().toString();
		password = etPassword.getText().toString();

		if (StringUtils.isEmpty(username)) {
			actvUsername.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_username_not_found,
					Toast.LENGTH_SHORT);
		} else if (StringUtils.isEmpty(password)) {
			etPassword.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_password_not_found,
					Toast.LENGTH_SHORT);
		} else {
			imm.hideSoftInputFromWindow(actvUsername.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			onLogining();
			executeLoginTask();
		}
	}

	private void onLoginSuccess() {
		appContext.getSettingManager().resertSchoolApprove();
		toMainView();
	}

	private void onLogining() {
		rivLogin.setVisibility(View.GONE);
		rivRegist.setVisibility(View.GONE);
		btnClear.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		actvUsername.setEnabled(false);
		etPassword.setEnabled(false);

		if (animLogin == null) {
			// The loading view's background must be an AnimationDrawable; it is fetched once, and
			// started only if it is not already running.
			animLogin = (AnimationDrawable) vLoading.getBackground();
		}
		if (!animLogin.isRunning()) {
			animLogin.start();
		}
	}

	private void onLoginFailed(String errorMsg) {
		// The register button stays hidden, and a null or empty message restores the form
		// silently.
		rivLogin.setVisibility(View.VISIBLE);
		btnClear.setVisibility(View.VISIBLE);
		vLoading.setVisibility(View.GONE);
		actvUsername.setEnabled(true);
		etPassword.setEnabled(true);

		vLoading.clearAnimation();
		if (animLogin != null && animLogin.isRunning()) {
			animLogin.stop();
			// Rewinding to frame 0 makes the next start begin from the first frame.
			animLogin.selectDrawable(0);
		}
		if(!StringUtils.isEmpty(errorMsg)){
			FoxToast.showException(this, getString(R.string.ex_login_prefix, errorMsg),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Static with a WeakReference, so messages waiting in the queue do not keep the activity
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<LoginView> reference;

		public MyHandler(LoginView activity) {
			reference = new WeakReference<LoginView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginView activity = reference.get();
			switch (msg.what) {
			case ROOT_LAYOUT_CHANGED:
				int change = (Integer) msg.obj;
				final ViewGroup.LayoutParams scroParams = activity.layoutScro.getLayoutParams();
				int bottom = ((ViewGroup.MarginLayoutParams)scroParams).bottomMargin;
				int top = ((ViewGroup.MarginLayoutParams)scroParams).topMargin;
				// In landscape, a negative rivLoginMarginBottom with a bottom margin of at most 0
				// shifts the layout up by rivLoginMarginBottom minus change; otherwise the
				// 100-pixel rules below apply, plus a case where a small change and a small margin
				// keep the current margins.
				if (activity.isLandscape()) {
					
					//横屏虚拟按键隐藏 loginMarginBottom>0 为坐标轴正方向， loginMarginBottom<0  系统反馈信息
					if (activity.rivLoginMarginBottom<0 && bottom<=0){// 按键盘
						((ViewGroup.MarginLayoutParams)scroParams).setMargins(0, activity.rivLoginMarginBottom-change, 0, 0);
						activity.layoutScro.setLayoutParams(scroParams);
					
					} else {
						if (change<100 && activity.rivLoginMarginBottom<100) {//切换到横屏
							((ViewGroup.MarginLayoutParams)scroParams).setMargins(0,top,0,bottom);
							activity.layoutScro.setLayoutParams(scroParams);
						} else if (change > 100) {//按下键盘
							if (activity.rivLoginMarginBottom>change&&top==0) {//键盘收起或切换到横屏
								((ViewGroup.MarginLayoutParams)scroParams).setMargins(0, 0, 0, 0);
								activity.layoutScro.setLayoutParams(scroParams);
								
							} else if (top==0) {
								((ViewGroup.MarginLayoutParams)scroParams).setMargins(0, activity.rivLoginMarginBottom-change, 0, -activity.rivLoginMarginBottom);
								activity.layoutScro.setLayoutParams(scroParams);
							}
						} else {
							((ViewGroup.MarginLayoutParams)scroParams).setMargins(0, 0, 0, 0);
							activity.layoutScro.setLayoutParams(scroParams);
						}
					}
				} else {
					// Example with change 720: if rivLoginMarginBottom is 920 the form already
					// clears the keyboard, so margins reset to zero; if it is 420 and the top
					// margin is 0, the top becomes 420 - 720 = -300 and the bottom -420, lifting
					// the form 300 pixels. A nonzero top margin means it is already shifted and is
					// left alone; a change of 100 or less resets all margins.
					if (change>100) {
						if (activity.rivLoginMarginBottom>change) {//切换到竖屏
							((ViewGroup.MarginLayoutParams)scroParams).setMargins(0,0,0,0);
							activity.layoutScro.setLayoutParams(scroParams);
								
						} else if (top ==0){
							((ViewGroup.MarginLayoutParams)scroParams).setMargins(0, activity.rivLoginMarginBottom-change, 0, -activity.rivLoginMarginBottom);
							activity.layoutScro.setLayoutParams(scroParams);
						}
					}else {
						((ViewGroup.MarginLayoutParams)scroParams).setMargins(0,0,0,0);//虚拟键盘弹起导致的屏幕滑动打断，恢复原位
						activity.layoutScro.setLayoutParams(scroParams);
					  }
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// vm is released only if onCreate created it.
		if (vm != null) {
			vm.OnDestory();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, is consumed while the download view is shown or
		// PerfectInfoFragment is on top: the first case opens the download cancel dialog, the
		// second the fragment's logout dialog.
		boolean returnValue = true;
		if (vm != null && vDownload.isShown()) {
			vm.showCancelDialog();
		} else {
			FragmentManager manager =  getSupportFragmentManager();
			Fragment f = manager.findFragmentById(R.id.fragment_container);
			if(f!=null && f instanceof PerfectInfoFragment){
				PerfectInfoFragment pf = (PerfectInfoFragment) f;
				pf.showLogoutDialog();
			}else{
				returnValue = super.onKeyDown(keyCode, event);
			}
		}
		return returnValue;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.e("onnewintent"+rivLoginMarginBottom);
		super.onNewIntent(intent);
		// Only a non-empty account extra replaces the username, and setIntent makes later
		// getIntent calls, such as toMainView's forwarding, see the new intent.
		String account = intent.getStringExtra("account");
		if(!TextUtils.isEmpty(account)){
			actvUsername.setText(account);
		}
		setIntent(intent);
	}

	private void registExitInfoReceiver() {
		// The receiver below finishes this activity whenever this broadcast arrives.
		IntentFilter filter = new IntentFilter("com.belterix.login.finish");
		registerReceiver(receiver, filter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginView.this.finish();
		}
	};
	
}
