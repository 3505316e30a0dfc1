/*
 * Shows the account's phone number and email and opens an editor for each. The phone and email
 * rows start their editors for a result, and onActivityResult refreshes the matching label when
 * RESULT_OK comes back. The email label prefers the pending "confirmEmail" preference, then the
 * user's email, then a not-set text. The passcode row replaces this screen with the passcode
 * settings screen.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

/**
 * 我的账号界面（绑定手机号/邮箱）
 * 
 */
public class MyAccountActivity extends FoxIocActivity {

	/**
	 * Passed as the "ViewFlag" extra so SmsPatternActivity can tell it was opened from this
	 * screen.
	 */
	public static final String MYACCOUNT_VIEW_FLAG = "myaccount_view_flag";

	@ViewInject(id = R.id.view_account_phone_code)
	private LinearLayout llPhone;
	
	@ViewInject(id = R.id.view_account_email_code)
	private LinearLayout llEmail;
	

	@ViewInject(id = R.id.view_account_clover_passcode)
	private LinearLayout llCloverPasscode;
	
	@ViewInject(id = R.id.id_tv_account_email_code)
	private TextView tvEmail;

	
	@ViewInject(id = R.id.id_tv_account_phone_code)
	private TextView tvPhone;
	
	
	private HeaderView headerView;

	private LoadingDialog loadingDialog;

	
	private AppContext appContext;
	
	
	@Inject
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_layout);
		
		initHeaderView(savedInstanceState);
		
		appContext = (AppContext) getApplication();
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		
		// Falls back to the not-set text when the application context has no mobile number.
		if (!StringUtils.isEmpty(appContext.getUserMobile())) {
			tvPhone.setText(appContext.getUserMobile());
		} else {
			tvPhone.setText(R.string.passcode_no_setting);
		}
		
		// A pending address saved by ModifyMail takes priority over the confirmed email: the label
		// then shows the confirming text, not the address.
		String email = AppContext.getSharedPreferenceUtils().getString("confirmEmail");
		if (!TextUtils.isEmpty(email)) {
			tvEmail.setText(R.string.confriming);
		} else {
			if (!StringUtils.isEmpty(appContext.getUserEmail())) {
				tvEmail.setText(appContext.getUserEmail());
			} else {
				tvEmail.setText(R.string.passcode_no_setting);
			}
		}

		llPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("ViewFlag",
						MYACCOUNT_VIEW_FLAG);
				intent.putExtras(b);
				intent.setClass(getApplicationContext(),
						SmsPatternActivity.class);
				startActivityForResult(intent, REQUEST_MODIFY_PHONE);
				
			}
		});
		
		
		llEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MyAccountActivity.this,ModifyMail.class);
				startActivityForResult(i,REQUEST_MODIFY_EMAIL);
			}
		});
		
		
		// This row is opened without a result, and this activity finishes right away, so Back does
		// not return here.
		llCloverPasscode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SettingPasscodeActivity.class);
				startActivity(intent);
				// Passing zero for both animations turns off the transition to the passcode
				// screen.
				overridePendingTransition(0, 0);
				MyAccountActivity.this.finish();
			}
		});
		

	}
	
	
	
	/**
	 * Request codes that onActivityResult uses to tell the phone editor from the email editor.
	 */
	private static final int REQUEST_MODIFY_PHONE = 0;
	private static final int REQUEST_MODIFY_EMAIL = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed editor leaves both labels unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_MODIFY_PHONE:
				// The new number is read again from the application context, not from the returned
				// intent.
				if (!StringUtils.isEmpty(appContext.getUserMobile())) {
					tvPhone.setText(appContext.getUserMobile());
				} else {
					tvPhone.setText(R.string.passcode_no_setting);
				}
				break;
			case REQUEST_MODIFY_EMAIL:
					// ModifyMail succeeds only after storing a pending address, so the label moves
					// to the confirming state without reading the returned extra.
					tvEmail.setText(R.string.confriming);
				break;
			}
		}
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * Must run after setContentView, which onCreate calls before it.
	 */
	private void initHeaderView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_my_account);
	}

	


}
