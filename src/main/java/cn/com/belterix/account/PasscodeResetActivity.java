/*
 * Lets a user start a passcode reset by typing an account, picking a role and retyping a
 * four-digit code shown on screen; the header's Next button then sends account and role to the
 * account API in a background task. The shown code lives in mAuthCode and is replaced after every
 * failed check or unsuccessful lookup, so each attempt needs the code currently displayed. The
 * spinner listener keeps the role string in mRole, which is read when the task starts. A
 * successful lookup reaches result, which forwards the returned record to a username, email or SMS
 * follow-up screen chosen by its type.
 */
package cn.com.belterix.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;

public class PasscodeResetActivity extends BaseActivity {

    private HeaderView          headerView;
    private TextView            tvNext;
    private LoadingDialog       loadingDialog;
    private BaseTask<Void,PasscodeRetrieve> mTask;

    /**
     * Matches spinner position 0; the listener rewrites it on selection, with teacher, student and
     * parent for positions 0, 1 and 2.
     */
    private String mRole = "teacher";
    @Bind(R.id.id_user_account) EditText id_user_account;
    @Bind(R.id.id_role_chose) Spinner id_role_chose;
    @Bind(R.id.tv_tip) TextView tv_tip;
    @Bind(R.id.id_auth_code) TextView id_auth_code;
    @Bind(R.id.id_auth_code_change) TextView id_auth_code_change;
    @Bind(R.id.id_input_auth_code) EditText id_input_auth_code;

    private AccountApiImpl api = new AccountApiImpl();

    private String mAuthCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_reset_layout);
        initHeaderView(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        // Touches outside the dialog do not dismiss it.
        loadingDialog.setCanceledOnTouchOutside(false);
        // Runs before any click can happen, so mAuthCode is set when the Next handler compares
        // against it.
        initAuthCode();
        initRole();
        String account = getIntent().getStringExtra("account");
        if(!TextUtils.isEmpty(account))id_user_account.setText(account);
        // Position 0 is already teacher, so only a positive role below the spinner's item count
        // moves the selection; role 1 picks student, while role 5 with fewer items is ignored.
        int role = getIntent().getIntExtra("role", 0);
        // A parent app fixes the spinner at position 2 (parent) and disables it, ignoring the role
        // extra.
        if(Constants.DEVICE_APP_ROLE == AppType.PARENT){
            id_role_chose.setSelection(2);
            id_role_chose.setEnabled(false);
        }else if(role > 0 && role < id_role_chose.getCount()){
            id_role_chose.setSelection(role);
        }
    }

	private void initHeaderView(Bundle bundle) {
		headerView = new HeaderView(this);
		headerView.onCreate(bundle);
		headerView.setTitle(R.string.account_passcode_reset);
		tvNext = headerView.getOperateTextView();
		tvNext.setVisibility(View.VISIBLE);
		tvNext.setText(R.string.next);
		tvNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = id_user_account.getText().toString().trim();
				if (StringUtils.isEmpty(account)) {
					FoxToast.showWarning(PasscodeResetActivity.this,
							R.string.warn_account_empty_input,
							Toast.LENGTH_SHORT);
					initAuthCode();
					return;
				}
				String authCode = id_input_auth_code.getText().toString();
				// The input is compared exactly, without trimming, against the shown code; a
				// mismatch warns and replaces the code, so the next try needs the new one.
				if(StringUtils.isEmpty(authCode) || !mAuthCode.equals(authCode)){
					FoxToast.showWarning(PasscodeResetActivity.this,
							R.string.input_auth_code_fail,
							Toast.LENGTH_SHORT);
					initAuthCode();
					return;
				}
				showLoadingDialog();
				// mRole is read here, so the role sent is the one selected at the moment of the
				// click.
				executeRetrieveInfoTask(account,mRole);
			}
		});

	}
    
    private void result(PasscodeRetrieve data){
    	String     redirectUrl = data.getType();
		Intent     in = new Intent();
		Bundle     b = new Bundle();
		b.putSerializable("PasscodeRetrieve", data);
		in.putExtras(b);
		// The record's type picks the next screen; a type other than username, email or mobile
		// opens nothing and the user stays here.
		if ("username".equals(redirectUrl)) {
			// A username result with neither email nor mobile has no channel to reset through, so
			// a role-specific error is shown instead of navigating.
			if (StringUtils.isEmpty(data.getEmail())
					&& StringUtils.isEmpty(data.getMobile())) {
				if(mRole.equals("student")){
					FoxToast.showException(getApplicationContext(),
							R.string.passcode_retrieve_error_student,
							Toast.LENGTH_SHORT);
				}else{
					FoxToast.showException(getApplicationContext(),
							R.string.passcode_retrieve_error,
							Toast.LENGTH_SHORT);
				}
				
				return;
			}
			in.setClass(getApplicationContext(), ResetPatternActivity.class);
			startActivity(in);
		} else if("email".equals(redirectUrl)) {
			in.setClass(getApplicationContext(), EmailPatternActivity.class);
			startActivity(in);
		} else if("mobile".equals(redirectUrl)){
			in.setClass(getApplicationContext(), SmsPatternActivity.class);
			startActivity(in);
		}
    }

    private void initRole(){
    	int resIds;
    	if(Constants.DEVICE_APP_ROLE == AppType.NORM){
    		resIds = R.array.norm_roles;
    	}else{
    		resIds = R.array.roles;
    	}
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter
    			.createFromResource(this, resIds,
    					R.layout.role_spinner_layout);
    	adapter.setDropDownViewResource(R.layout.role_spinner_layout);
    	id_role_chose.setAdapter(adapter);
    	id_role_chose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view,
    				int position, long id) {
    			switch (position) {
    			case 0:
    				mRole = "teacher";
    				tv_tip.setVisibility(View.GONE);
    				break;
    			case 1:
    				mRole = "student";
    				tv_tip.setVisibility(View.VISIBLE);
    				break;
    			case 2:
    				mRole = "parent";
    				tv_tip.setVisibility(View.GONE);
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
     * Each call also re-registers the change listener, replacing the earlier one; that listener
     * swaps in a fresh code with no other checks.
     */
    private void initAuthCode(){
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
    
    // four random digits shown on screen for the user to retype
    private String getAuthCode(){
    	StringBuilder sb = new StringBuilder();
    	for(int i=0;i<4;i++){
    		// Math.random is in [0,1), so r is 0 to 9; digits are appended as they come and
    		// leading zeros stay, e.g. 0, 4, 7, 2 gives "0472".
    		int r = (int) (Math.random() * 10);
    		sb.append(r);
    	}
    	return sb.toString();
    }
    
    private void executeRetrieveInfoTask(final String account,final String role){
        // A lookup still running is cancelled so only the newest request is followed by a
        // listener.
        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
            mTask.cancel(true);
        }
        mTask = new BaseTask<Void, PasscodeRetrieve>() {

            @Override
            protected PasscodeRetrieve doInBackground(Void... params) {
            	PasscodeRetrieve data = null;
                try {
                    data = api.getRetrieveInfo(account,role);
                } catch (Exception e) {
                    // A failed call is passed to publishProgress as an HttpConnectException and
                    // data stays null.
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<PasscodeRetrieve>() {

            @Override
            public void onSuccess(PasscodeRetrieve result) {
            	hideLoadingDialog();
                // A null or unsuccessful result replaces the shown code; only a non-null result
                // has a message to show.
                if(result != null && result.getSuccess()){
                	result(result);
                }else{
                	initAuthCode();
                	if(result != null){
                		FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                	}
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
            	// Only the dialog is hidden and a toast shown; the shown code stays as it was,
            	// unlike the unsuccessful-result path.
            	hideLoadingDialog();
                FoxToast.showException(getApplicationContext(),
                        R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }
    
    private void showLoadingDialog(){
        // The null check covers calls before onCreate has created the dialog.
        if(loadingDialog != null){
            loadingDialog.show();
        }
    }
    private void hideLoadingDialog(){
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
    
}
