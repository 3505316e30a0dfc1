/*
 * Account settings screen showing phone and email status, with rows that open editors. The phone
 * row starts SmsPatternActivity for a result, passing MYACCOUNT_VIEW_FLAG under "ViewFlag". The
 * email row starts ModifyMail for a result. The passcode row opens SettingPasscodeActivity and
 * closes this screen. onActivityResult refreshes only the label matching the request code, and
 * only on RESULT_OK. The email label prefers a pending confirmation, then the user's email, then
 * the not-set text.
 */
package cn.com.belterix.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class MyAccountActivity extends BaseActivity{
	
	@Bind(R.id.view_account_phone_code)
	LinearLayout llPhone;
	@Bind(R.id.id_tv_account_phone_code)
	TextView tvPhone;
	@Bind(R.id.view_account_email_code)
	LinearLayout llEmail;
	@Bind(R.id.id_tv_account_email_code)
	TextView tvEmail;
	@Bind(R.id.view_account_clover_passcode)
	LinearLayout llCloverPasscode;
	
	/**
	 * Request codes tell onActivityResult which child screen returned.
	 */
	private final static int REQUEST_MODIFY_PHONE = 0;
	private final static int REQUEST_MODIFY_EMAIL = 1;
	
	public final static String MYACCOUNT_VIEW_FLAG = "myaccount_view_flag";
	
	private HeaderView headerView;
	private AppContext appContext;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_layout);
		initHeaderView(savedInstanceState);
		// The cast requires the manifest's application class to be AppContext.
		appContext = (AppContext) getApplication();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// 电话号码状态
		if (!StringUtils.isEmpty(appContext.getUserMobile())) {
			tvPhone.setText(appContext.getUserMobile());
		} else {
			tvPhone.setText(R.string.passcode_no_setting);
		}
		//email状态
		String email = AppContext.getSharedPreferenceUtils().getString("confirmEmail");
		if (!TextUtils.isEmpty(email)) {
			tvEmail.setText(R.string.confriming);
		}else if (!StringUtils.isEmpty(appContext.getUserEmail())) {
			tvEmail.setText(appContext.getUserEmail());
		} else {
			tvEmail.setText(R.string.passcode_no_setting);
		}
		llPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("ViewFlag", MYACCOUNT_VIEW_FLAG);
				intent.putExtras(b);
				intent.setClass(getApplicationContext(), SmsPatternActivity.class);
				startActivityForResult(intent, REQUEST_MODIFY_PHONE);
			}
		});
		llEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAccountActivity.this, ModifyMail.class);
				startActivityForResult(i, REQUEST_MODIFY_EMAIL);
			}
		});
		llCloverPasscode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingPasscodeActivity.class);
				startActivity(intent);
				// No transition animation is used. Finishing removes this screen, so going back
				// from the passcode screen does not return here.
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case REQUEST_MODIFY_PHONE:
				// The phone is read again from appContext rather than from the result intent; an
				// empty value falls back to the not-set text.
				if (!StringUtils.isEmpty(appContext.getUserMobile())) {
					tvPhone.setText(appContext.getUserMobile());
				} else {
					tvPhone.setText(R.string.passcode_no_setting);
				}
				break;
			case REQUEST_MODIFY_EMAIL:
				// The returned "email" extra is not read. The label switches to confirming because
				// a successful ModifyMail always stores a pending address.
				tvEmail.setText(R.string.confriming);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 标题栏初始化
	 */
	private void initHeaderView(Bundle bundle) {
		headerView = new HeaderView(this);
		headerView.onCreate(bundle);
		headerView.setTitle(R.string.view_settings_my_account);
	}
}
