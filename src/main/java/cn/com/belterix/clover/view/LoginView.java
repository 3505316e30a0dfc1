/*
 * Runs the login screen: it fills the credential fields from intent extras or a stored auth
 * account, validates them, and runs the login on the application executor. The background task
 * saves or updates the account row in the local database and posts a result code to a handler on
 * the main thread. That handler opens the main screen, restores the form with an error, or pushes
 * the profile-completion fragment. Keyboard visibility changes also go through the same handler as
 * a message that shifts the scroll layout's margins. Setup also wires a popup that can drop all
 * tables or reset the passcode, and starts a version update check.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.auth.AuthUtils;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.app.AppService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.view.fragment.PerfectInfoFragment;
import cn.com.belterix.clover.widget.AboutView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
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
import cn.com.belterix.util.LogUtils;
import com.tencent.stat.StatService;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.ChatMsgLinearLayout;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * @desc 登录
 */
public class LoginView extends FoxIocActivity{
	
	public static final String TAG = "Clover-LoginView";
	
	/**
	 * Message codes for loginHandler; the three login codes carry no payload except
	 * VIEW_STATE_LOGIN_FAILED, whose obj is the causing exception.
	 */
	private static final int VIEW_STATE_LOGIN_SUCCESS = 0;
	private static final int VIEW_STATE_LOGIN_FAILED = 1;
	private static final int VIEW_STATE_LOGIN_SERVER_ERROR = 2;
	/**
	 * For this code, obj is an Integer: the screen height minus the root layout's old height,
	 * computed in mKybdsChangeListener.
	 */
	private static final int ROOT_LAYOUT_CHANGED = 3;
	private static final int VIEW_STATE_JOIN_CLASS = 4;
	
	/**
	 * appService is passed to the version manager, and contactService performs the actual login in
	 * loginTask.
	 */
	@Inject
	private AppService appService;
	@Inject
	private ContactService contactService;
	
	private AppContext appContext;
	private SettingManager setting;
	
	/**
	 * Only the on-screen y position of this view is used, as the reference point for how far the
	 * form must move when the keyboard opens.
	 */
	@ViewInject(id=R.id.measure_tag)
	private View measureView;
	@ViewInject(id=R.id.view_login_username) private AutoCompleteTextView actvUsername;
	@ViewInject(id=R.id.view_login_password) private EditText etPassword;
	@ViewInject(id=R.id.view_login_positive) private Button rivLogin;
	@ViewInject(id=R.id.view_clear) private Button btnClear;
	@ViewInject(id=R.id.view_regeist_positive) private Button rivRegist;//注册按钮（已隐藏）
	
	@ViewInject(id=R.id.login_layout) private ChatMsgLinearLayout layoutLogin;
	@ViewInject(id=R.id.view_regeist_layout) private LinearLayout regeistLayout;
	@ViewInject(id=R.id.layout_scro) LinearLayout layoutScro;
	/**
	 * Played on whichever credential field is empty when login() rejects the input.
	 */
	@ViewInject(id=R.anim.shake) private Animation animShake;
	@ViewInject(id=R.id.view_login_forget_password) private Button btnForgetPassword;
	
	@ViewInject(id=R.id.clover_loading) private View vLoading;
	/**
	 * Taken lazily from vLoading's background the first time onLogining runs, then reused by
	 * onLoginFailed to stop and rewind it.
	 */
	private AnimationDrawable animLogin;
	
	/**
	 * Written on the UI thread by login() or checkAuthAccount and read by loginTask on the
	 * executor thread.
	 */
	private String username;
	private String password;
	
	/**
	 * Opened in onCreate and shared by loginTask, for the account upsert, and by the clear popup,
	 * which drops every table.
	 */
	private DbUtils db;
	
	private SharedPreferenceUtils sharedPreferenceUtils;
	
	private InputMethodManager imm;
	
	// 读升级界面涉及到的id
	@ViewInject(id = R.id.widget_download) private View vDownload;
	@ViewInject(id = R.id.widget_download_value) private TextView tvDownloadValue;
	@ViewInject(id = R.id.widget_download_pb) private ProgressBar pbDownload;
	private VersionManager vm;
	
	/**
	 * Distance in pixels from measureView's top to the screen bottom. It is negative when
	 * measureView lies below the visible screen.
	 */
	private int rivLoginMarginBottom = 0;
	int loginMarginHeight = 0;
	
	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Main-thread handler that turns loginTask results and keyboard events into UI changes.
	 */
	private Handler loginHandler = new MyHandler(this);
	
	/**
	 * Reacts only when the keyboard becomes visible. Example: screen height 1920, measureView at y
	 * 1500, oldh 1200 give rivLoginMarginBottom 420 and heightShow 720.
	 */
	private ChatMsgLinearLayout.onKybdsChangeListener mKybdsChangeListener = new ChatMsgLinearLayout.onKybdsChangeListener() {

		@Override
		public void onKeyBoardStateChange(boolean isKeyboardVisible, int w, int h, int oldw, int oldh) {
			if(isKeyboardVisible){
				DisplayMetrics outMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
				int screenHeight = outMetrics.heightPixels;
				int[] location = new int[2];
				measureView.getLocationOnScreen(location);
				loginMarginHeight = location[1];
				rivLoginMarginBottom = screenHeight - loginMarginHeight;
				int heightShow = screenHeight - oldh;
				Message msg = loginHandler.obtainMessage();
				msg.what = ROOT_LAYOUT_CHANGED;
				msg.obj = heightShow;
				loginHandler.sendMessage(msg);
			}
		}
		
	};
	
	/**
	 * Holds the activity through a WeakReference, so pending messages do not keep a finished
	 * activity reachable.
	 */
	static class MyHandler extends Handler{
		WeakReference<LoginView> reference;
		
		public MyHandler(LoginView activity){
			reference = new WeakReference<LoginView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoginView activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_LOGIN_FAILED:
				Exception e = (Exception)msg.obj;
				activity.onLoginFailed(e.getMessage());
				break;
			case VIEW_STATE_LOGIN_SUCCESS:
				activity.onLoginSuccess();
				break;
			case VIEW_STATE_LOGIN_SERVER_ERROR:
				activity.onLoginFailed(activity.appContext.getResources().getString(R.string.msg_server_errror));
				break;
			// Portrait example with heightShow 720 and rivLoginMarginBottom 420: 720 > 100, and
			// 420 is not greater than 720, so a layout with topMargin 0 gets top -300 and bottom
			// -420, lifting it by 300 pixels.
			case ROOT_LAYOUT_CHANGED:
				int heightShow = (Integer) msg.obj;
				ViewGroup.LayoutParams layoutParams = activity.layoutScro.getLayoutParams();
				int bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
				int topMargin = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
				// In landscape, a negative rivLoginMarginBottom with no bottom margin yet means
				// measureView is off screen, so the top margin is set to rivLoginMarginBottom -
				// heightShow.
				if (activity.isLandscape()) {  
					if (activity.rivLoginMarginBottom < 0
							&& bottomMargin <= 0) {
						((ViewGroup.MarginLayoutParams) layoutParams)
								.setMargins(
										0,
										activity.rivLoginMarginBottom
												- heightShow,
										0, 0);
						activity.layoutScro.setLayoutParams(layoutParams);
					}else {
						// When both values are small, the current margins are applied again
						// unchanged.
						if(heightShow < 100 && activity.rivLoginMarginBottom < 100){
							((ViewGroup.MarginLayoutParams) layoutParams)
									.setMargins(0, topMargin, 0, bottomMargin);
							activity.layoutScro.setLayoutParams(layoutParams);
						}else {
							if(heightShow>100){//偏移超过固定长度，则偏移
								// If the space below measureView already exceeds the keyboard
								// height, no shift is needed, so the margins reset to zero.
								if (activity.rivLoginMarginBottom > heightShow && topMargin == 0) {
									((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
									activity.layoutScro.setLayoutParams(layoutParams);
									break;
								}
								//keyboard坐标不足时
								if (topMargin == 0) {
									((ViewGroup.MarginLayoutParams) layoutParams)
											.setMargins(
													0,
													activity.rivLoginMarginBottom
															- heightShow,
													0,
													-activity.rivLoginMarginBottom);
									// The topMargin == 0 check keeps a shift already applied from
									// being applied again on a second keyboard event.
									activity.layoutScro.setLayoutParams(layoutParams);
								}
								break;
							}
							((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
							activity.layoutScro.setLayoutParams(layoutParams);
						}
					}
				}else{
					if(heightShow>100){//偏移超过固定长度，则偏移
						// Same rule as in landscape: enough room below measureView means no
						// offset.
						if (activity.rivLoginMarginBottom > heightShow) {
							((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
							activity.layoutScro.setLayoutParams(layoutParams);
							break;
						}
						//keyboard坐标不足时
						if (topMargin == 0) {
							((ViewGroup.MarginLayoutParams) layoutParams)
									.setMargins(
											0,
											activity.rivLoginMarginBottom
													- heightShow,
											0,
											-activity.rivLoginMarginBottom);
							activity.layoutScro.setLayoutParams(layoutParams);
						}
						break;
					}
					((ViewGroup.MarginLayoutParams) layoutParams).setMargins(0, 0, 0, 0);
					activity.layoutScro.setLayoutParams(layoutParams);
				}
				
				break;
			// Login succeeded but the school id or name check failed. The profile fragment is
			// pushed, and onLoginFailed(null) restores the controls without a toast. The receiver
			// is registered so a finish broadcast can close this screen.
			case VIEW_STATE_JOIN_CLASS:
				UIhelper.addFragmentToStack(activity, new PerfectInfoFragment());
				activity.onLoginFailed(null);
				activity.registExitInfoReceiver();
			}
			super.handleMessage(msg);
		}
    }
	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object must be AppContext, since setting, executor, account state and
		// table dropping all come from it.
		appContext = (AppContext)getApplication();
		setting = appContext.getSettingManager();
		
		showTitleBar = false;
		/*定制版登录页面*/
		if (Constants.SCHOOL_TYPE == CustomVersion.HD_ERXIAO) {
			setContentView(R.layout.view_login_xiao2);
		}else {			
			setContentView(R.layout.view_login);
		}
		//隐藏注册按钮
		rivRegist.setVisibility(View.GONE);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sharedPreferenceUtils= AppContext.getSharedPreferenceUtils();
		this.db = DbManager.getCloverDbUtils(this);
		UIhelper.registAccountFilter(actvUsername);
		// Extras may prefill credentials, carry one of three XMPP flags that each show a dialog,
		// or request an automatic sign-in through key_normal_sso.
		Bundle bundle = getIntent().getExtras();
		boolean isXmppConflict = false;
		boolean xmppMailChange = false;
		boolean xmppUserRemoved = false;
		boolean isNormalSso = false;
		if(bundle!=null){
			username = bundle.getString("key_username");
			password = bundle.getString("key_password");
			if(!StringUtils.isEmpty(username))
				actvUsername.setText(username);
			if(!StringUtils.isEmpty(password))
				etPassword.setText(password);
			isXmppConflict = bundle.getBoolean("xmpp-conflict",false);
			if(isXmppConflict){
				UIhelper.showDialog(this, R.string.xmpp_conflict);
			}
			xmppMailChange = bundle.getBoolean("xmpp-mail-change",false);
			if(xmppMailChange){
				UIhelper.showDialog(this, R.string.xmpp_mail_change);
			}
			xmppUserRemoved = bundle.getBoolean("xmpp-user-removed",false);
			if(xmppUserRemoved){
				String msg = bundle.getString("msg");
				UIhelper.showDialog(this, msg);
			}
			isNormalSso = bundle.getBoolean("key_normal_sso", false);
		}else{
			actvUsername.setText("");
			actvUsername.requestFocus();
		}
		
		// Automatic sign-in runs only when no XMPP dialog is being shown and key_normal_sso was
		// true.
		if (!(isXmppConflict)) {
			if(!xmppMailChange && !xmppUserRemoved){
				if(isNormalSso)
					checkAuthAccount();
			}
		}
		
		// Keyboard show/hide events from the root layout drive the margin logic in MyHandler.
		layoutLogin.setOnkbdStateListener(mKybdsChangeListener);

		rivLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                login();//登录
			}
		});

		// The clear button opens a popup with two actions: dropping every local table, or
		// resetting the passcode.
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(LoginView.this,v);
				copyPopuWindow.setTvText(getString(R.string.view_loading_clear));
				copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						try {
							// On DbException, the popup stays open and a failure toast is shown
							// instead.
							appContext.dropAllTable(db);
							FoxToast.showToast(LoginView.this, R.string.view_clear_suc, 100);
							copyPopuWindow.dismiss();
						} catch (DbException e) {
							e.printStackTrace();
							FoxToast.showToast(LoginView.this, R.string.view_clear_fail, 100);
						}
						
					}
				});
				
				copyPopuWindow.getPasscodeResetText().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						copyPopuWindow.dismiss();
						// The DaXing version opens a web page in the in-app web view; other
						// versions start PasscodeResetActivity.
						if (setting.isDaXingVersion()) {
							String url = "http://portal.example/getpass/GetPasswordAction.a";
							UIhelper.goToWebView(LoginView.this, url, getString(R.string.account_passcode_reset), false);
						}else {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), PasscodeResetActivity.class);
							startActivity(intent);
						}
					}
				});

				copyPopuWindow.show();
			}
		});

		new AboutView(this, SettingManager.getBaseUrl()).onCreate(savedInstanceState);

		// VersionManager is a shared instance; it is fetched only once per activity.
		if(vm==null){
            vm = VersionManager.getInstance();
		}

		// The download views and data are bound before checkUpdate, so that progress has views to
		// show in.
		vm.intiDownloadView(vDownload,tvDownloadValue,pbDownload);
		vm.initDownloadData(appService,this, SettingManager.getBaseUrl());//初始化

		// Disabling the toast keeps the silent check from announcing that the app is already
		// current.
		vm.setShowVersionToast(false);//当前为最新版时是否显示提示
        vm.checkUpdate();

		// The relogin action from settings runs resertAccountData after the rest of setup, so the
		// warning appears on the fully built screen.
		String action = getIntent().getAction();
		if("cn.com.belterix.Settings.ACCOUNT_RELOGIN".equals(action)){
			resertAccountData();
		}
	}

	/**
	 * 检测帐号
	 */
	private void checkAuthAccount(){
		// A SQLException leaves mapAccount null, so nothing is filled in and no login starts.
		Map<String, String> mapAccount = null;
		try {
			mapAccount = AuthUtils.checkAuthAccount(this,Constants.AUTH_KEY);
		} catch (SQLException ex) {
		}
		if(mapAccount != null){
			username = mapAccount.get("key_username");
			password = mapAccount.get("key_password");
			if(!StringUtils.isEmpty(username))
				actvUsername.setText(username);
			if(!StringUtils.isEmpty(password))
				etPassword.setText(password);
			// login() reads back from the fields, so a missing username or password here ends in
			// the shake animation, not a request.
			this.login();
		}
	}

	/**
	 * finish() removes the login screen, so Back from Main does not return here.
	 */
	public void toMainView(){
		Intent intent = new Intent(this,Main.class);
		startActivity(intent);
		finish();
	}
	@Override
	public String getBeanLocation() {
		// Resource name returned to the FoxIocActivity base class.
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * Warns that the account did not match, stops the XMPP chat service, and clears the
	 * application's cached context data.
	 */
	private void resertAccountData(){
		FoxToast.showWarning(this, R.string.warn_account_not_match, Toast.LENGTH_SHORT);
		Intent msgIntent = new Intent(this,XmppChatService.class);
		appContext.stopService(msgIntent);
		appContext.clearAllContextData();
	}

	/**
	 * The username is checked before the password, so only one error is shown per attempt.
	 */
	public void login(){
		username = actvUsername.getText().toString();
		password = etPassword.getText().toString();

		if (StringUtils.isEmpty(username)){
			actvUsername.startAnimation(animShake);
			FoxToast.showException(this,R.string.ex_username_not_found,Toast.LENGTH_SHORT);
		} else if(StringUtils.isEmpty(password)){
			etPassword.startAnimation(animShake);
			FoxToast.showException(this, R.string.ex_password_not_found,Toast.LENGTH_SHORT);
		} else{
			//显示loading
			imm.hideSoftInputFromWindow(actvUsername.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The form is locked before the task is queued, so the hidden login button cannot
			// start a second request while one runs.
			onLogining();
			appContext.getExecutor().execute(loginTask);
		}
	}

	/**
	 * Runs on the executor thread and touches no views; every outcome goes back through
	 * loginHandler.
	 */
	Runnable loginTask = new Runnable() {
		@Override
		public void run() {
			try {
				Account account = contactService.login(username,password,LoginView.this);//接受返回登录ok的account对象
				// A null account with no exception is reported as a server error, not as a login
				// failure.
				if(account==null){
					loginHandler.sendEmptyMessage(VIEW_STATE_LOGIN_SERVER_ERROR);
				}else{
					appContext.setHost(null);
					
					// The returned account is overwritten with the exact typed credentials before
					// it is stored.
					account.setPassword(password);//更新account属性
					account.setUsername(username);
					
					// Upsert keyed by userId: an existing row keeps its other columns and gets
					// only the new password and classId.
					WhereBuilder builder= WhereBuilder.b("userId", "=", account.getUserId());//判断该用户是否存有缓存
					
					try {
						if(db.count(Account.class, builder)>0){
							Account one = db.findFirst(Account.class,builder);
							one.setPassword(password);
							one.setClassId(account.getClassId());
							db.update(one);
						}else{
							db.save(account);
						}
					} catch (DbException e) {
						//更新或保存账户信息发生错误
						Message msg = new Message();
						// A database failure ends the task here, so the default account and login
						// name are not saved.
						msg.obj = e;
						msg.what = VIEW_STATE_LOGIN_FAILED;
						loginHandler.sendMessage(msg);
						return;
					}
					appContext.setDefaultAccount(sharedPreferenceUtils,account);
					appContext.getSettingManager().saveLoginName(account.getUserId(), username);
					// Both a valid school id and a valid stored name are needed for the main
					// screen; otherwise the join-class flow runs.
					if (StringUtils.verfySchoolId(account.getSchoolId()) && appContext.getSettingManager().isValidName()) {
						loginHandler.sendEmptyMessage(VIEW_STATE_LOGIN_SUCCESS);
					} else {
						loginHandler.sendEmptyMessage(VIEW_STATE_JOIN_CLASS);
					}
				}
			} catch (ContactLoginException e) {
				// Server-side login errors reach the UI as the exception's message, prefixed by
				// ex_login_prefix.
				Message msg = new Message();
				msg.obj = e;
				msg.what = VIEW_STATE_LOGIN_FAILED;
				loginHandler.sendMessage(msg);
			}
		}

	};
	
	/**
	 * Resets the school approval state before leaving for the main screen.
	 */
	private void onLoginSuccess(){
		appContext.getSettingManager().resertSchoolApprove();
		toMainView();
	}
	
	/**
	 * Hides the action buttons, disables both fields, and starts the frame animation on the
	 * loading view.
	 */
	private void onLogining(){
		rivLogin.setVisibility(View.GONE);
		rivRegist.setVisibility(View.GONE);
		btnClear.setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		actvUsername.setEnabled(false);
		etPassword.setEnabled(false);
		if(animLogin==null)
			animLogin = (AnimationDrawable)vLoading.getBackground();
		if(!animLogin.isRunning())
			animLogin.start();
	}

	/**
	 * Undoes onLogining except for the register button, which stays hidden. A null or empty
	 * message shows no toast.
	 */
	private void onLoginFailed(String errorMsg){
		rivLogin.setVisibility(View.VISIBLE);

		btnClear.setVisibility(View.VISIBLE);
		vLoading.setVisibility(View.GONE);
		actvUsername.setEnabled(true);
		etPassword.setEnabled(true);
		vLoading.clearAnimation();
		if(animLogin != null && animLogin.isRunning()){
			animLogin.stop();
			// Rewinds to the first frame so the next start begins from the beginning.
			animLogin.selectDrawable(0);
		}
		if(!StringUtils.isEmpty(errorMsg))
			FoxToast.showExceptionAtBottom(this,getString(R.string.ex_login_prefix,errorMsg),0);
	}

	@Override
	protected void onPause() {
		// Begin and end page tracking use the same page name, so the two must stay paired.
		StatService.trackEndPage(this,getString(R.string.view_login_positive));
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.trackBeginPage(this,getString(R.string.view_login_positive));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the version manager release its download state when the activity goes away.
		if(vm!=null){
            vm.OnDestory();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While the download view is shown, every key opens the cancel dialog and the key is
		// consumed.
		if(vm!=null && vDownload.isShown()){
            vm.showCancelDialog();
		}else{
			// With the profile fragment on top, Back asks to log out instead of closing the
			// screen.
			Fragment fm= getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			if(fm!=null&&fm instanceof PerfectInfoFragment){
				PerfectInfoFragment pf=(PerfectInfoFragment) fm;
				pf.showLogoutDialog();
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.e("onnewintent"+rivLoginMarginBottom);
		
		super.onNewIntent(intent);
		
		// A relaunch carrying an "account" extra only prefills the username; the password field is
		// left as is.
		String account = intent.getStringExtra("account");
		if(!TextUtils.isEmpty(account)){
			actvUsername.setText(account);
		}
		
	}
	/**
	 * Any matching broadcast closes this screen.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {			
			finish();
		}
		
	};
	/**
	 * Called only from the join-class path in MyHandler.
	 */
	private void registExitInfoReceiver(){
		IntentFilter filter = new IntentFilter("com.belterix.login.finish");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Empties both credential fields.
	 */
	public void clearInput() {
		this.actvUsername.setText("");
		this.etPassword.setText("");
	}
}
