/*
 * Resets a passcode by email. The screen receives a PasscodeRetrieve object through the launching
 * intent, shows its email and lists the users it holds so that one can be chosen. The header's
 * confirm text sends the email and the chosen user id in a background task, with a loading dialog
 * shown until either listener callback hides it. Success opens a confirm dialog whose positive
 * button starts the login screen; failure shows a toast. retrieveUser is the state shared by the
 * user list and the confirm action, and it stays null until a user is chosen.
 */
package cn.com.belterix.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import com.torrevio.view.BaseActivity;

public class EmailPatternActivity extends BaseActivity {
	private HeaderView headerView;
	
	@Bind(R.id.id_email_def)
	TextView id_email_def;
	
	@Bind(R.id.id_email)
	TextView id_email;
	
	@Bind(R.id.id_auth_code)
	TextView id_auth_code;
	
	@Bind(R.id.id_auth_rg)
	RadioGroup mRadioGroup;
	
	private String userStr;
	
	private TextView tvConfirm;
	/**
	 * 自定义对话框实例
	 */
	private FoxConfirmDialog retrieveDialog;
	/**
	 * 上个界面传递的对象
	 */
	private PasscodeRetrieve retrieve;
	/**
	 * 有权限人员和选中的目标人员
	 */
	private PasscodeRetrieveUser retrieveUser;
	/**
	 * 异步任务
	 */
	private BaseTask<Void, Result> mTask;
	/**
	 * 一个接口对象
	 */
	private AccountApiImpl api = new AccountApiImpl();
	/**
	 * 一个ApplicationContext
	 */
	private AppContext appContext;
	/**
	 * 加载对话框
	 */
	private LoadingDialog loadingDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_pattern_layout);
		// initHeaderView writes to id_email_def, so it must run after setContentView has installed
		// the layout.
		initHeaderView(savedInstanceState);
		// userStr is a format pattern that String.format fills with the chosen user's name each
		// time a user is picked.
		userStr = getResources().getString(R.string.user_account_def);
		appContext = (AppContext)getApplication();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		Bundle b = getIntent().getExtras();
		if(b != null){
			retrieve = (PasscodeRetrieve)b.getSerializable("PasscodeRetrieve");
		}
		// Without the extra, no user list is built and retrieveUser stays null, so confirm only
		// shows a warning.
		if(retrieve != null){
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
		
	    id_email_def.setText(getResources().getString(
	    		R.string.account_email_code)+ "：");
	    
	    tvConfirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Guards against sending before a user is chosen: with several users, nothing is
				// picked until a radio button is tapped.
				if(retrieveUser != null){
				    showLoadingDialog();
				    executeRetrievePasswordTask(id_email.getText().toString(), retrieveUser.getUserId());
				}else {
					FoxToast.showException(appContext, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
				}
			}
	    	
	    });
	}
	/**
	 *  用户数据列表创建，如果一个用户就应该隐藏RadioGroup,
	 *  如果多个用户就放置RadioButton
	 * @param retrieve
	 */
	private void create(final PasscodeRetrieve retrieve) {
		// A null or empty list returns early and leaves the radio group as laid out, with no user
		// chosen.
		if (retrieve.getNameList()==null||retrieve.getNameList().size() <= 0)
			return;
		// A single user needs no choice, so the group is hidden and that user is taken at once.
		if (retrieve.getNameList().size() == 1) {
			mRadioGroup.setVisibility(View.GONE);
			retrieveUser = retrieve.getNameList().get(0);
			id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
		} else {
			mRadioGroup.setVisibility(View.VISIBLE);
			int rsize = retrieve.getNameList().size();
			for (int i = 0; i < rsize; i++) {
				RadioButton rbtn = new RadioButton(getApplicationContext());
				LinearLayout.LayoutParams rbtnParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				rbtn.setButtonDrawable(R.drawable.widget_radio_box);
				// The tag stores the button's list index, and the click handler turns it back into
				// an int to find the user; for example, tag 2 picks the third entry.
				rbtn.setTag(i);
				rbtn.setText(retrieve.getNameList().get(i).getName());
				rbtn.setTextSize(20.0f);
				rbtn.setGravity(Gravity.CENTER_VERTICAL);
				rbtn.setTextColor(Color.BLACK);
				rbtn.setLayoutParams(rbtnParams);
				rbtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						retrieveUser = retrieve.getNameList().get(
								Integer.parseInt(v.getTag() + ""));
						id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
					}
				});
				View line = new View(getApplicationContext());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 1);
				line.setLayoutParams(lineParams);
				line.setBackgroundColor(getResources().getColor(
						R.color.item_group_title_bg));
				// Each user adds two children, a button and a one-pixel divider, so three users
				// give six children in the group.
				mRadioGroup.addView(rbtn);
				mRadioGroup.addView(line);
			}

		}
	}
	/**
	 * 异步线程通过邮件和用户id找回密码
	 */
	private void executeRetrievePasswordTask(final String email, final String userId) {
		// A task that is still running is cancelled before a new one starts, so a second confirm
		// replaces the first request.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}

		mTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				// Any exception is published as progress, and the null data is still returned.
				try {
					data = api.retrievePasswordByMail(userId, email);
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
				// A null result counts as a failure here, the same as an unsuccessful one.
				if (result != null&&result.isSuccess()) {
					showRetrieveSuccess();
				} else {
					FoxToast.showException(EmailPatternActivity.this.getApplicationContext(), R.string.dialog_passcode_retrieve_fail,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(EmailPatternActivity.this.getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}

		});
		mTask.execute();
	}

	private void showLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.show();
	}

	private void hideLoadingDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}
	/**
	 * 信息发送成功
	 */
	 private void showRetrieveSuccess(){
			retrieveDialog = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.dialog_passcode_retrieve_email_success);
			retrieveDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// The positive button starts the login screen; this activity itself is not
					// finished here.
					intent.setClass(getApplicationContext(), LoginView.class);
					startActivity(intent);
				}
			}).setPositiveButtonText(R.string.dialog_passcode_retrieve_success_btn);
			retrieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling clears the field, so it no longer refers to a dismissed dialog.
					if (retrieveDialog != null)
						retrieveDialog = null;
				}
			});
			retrieveDialog.show();
		}

	@Override
	protected void onDestroy() {
		// A request still running goes on, but its answer is not shown once the screen is gone.
		if (mTask != null)
			mTask.setTaskListener(null);
		super.onDestroy();
	}

}
