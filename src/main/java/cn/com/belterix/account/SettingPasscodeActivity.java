/*
 * Lets the signed-in user change their password. onCreate loads the stored password and builds the
 * header, whose confirm button checks the three fields in order and, if all pass, starts a
 * background update through AccountApiImpl. A successful server result saves the new password to
 * the settings and to the tb_account row, then closes the screen. Any failure shows a toast and
 * keeps the screen open.
 */
package cn.com.belterix.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.api.AccountApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;

/**
 * 设置密码页面
 */
 public class SettingPasscodeActivity extends BaseActivity {
    @Bind(R.id.id_setting_passcode_old) EditText passcodeOld ;
    @Bind(R.id.id_setting_passcode_new) EditText passcodeNew ;
    @Bind(R.id.id_setting_passcode_new_confirm) EditText passcodeNewConfirm ;
    private HeaderView headerView ;
    private TextView tvNext ;
    /**
     * Read once in onCreate from key_password; the old-password field must equal it exactly before
     * any request is sent.
     */
    private String password ;
    private SharedPreferenceUtils sharedPreferenceUtils ;
    private AccountApiImpl api = new AccountApiImpl() ;
    private BaseTask<Void, Result> resetPwdTask;
    
    private LoadingDialog loadingDialog ;
    private AppContext appContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_passcode_layout);
        
        initHeaderView(savedInstanceState) ;
        
        loadingDialog = new LoadingDialog(this);
        // Touches outside do not dismiss the dialog, so it stays up until a task callback hides
        // it.
        loadingDialog.setCanceledOnTouchOutside(false);
        
        this.appContext = (AppContext) getApplication() ;
        sharedPreferenceUtils = AppContext.getSharedPreferenceUtils() ;
        password = sharedPreferenceUtils.getString("key_password");
    }
    
    /**
     * 初始化头部视图
     */
    private void initHeaderView(Bundle bundle) {
        headerView = new HeaderView(this);
        headerView.onCreate(bundle);
        headerView.setTitle(R.string.setting_passcode_reset);
        tvNext = headerView.getOperateTextView();
        tvNext.setText(R.string.confirm);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String oldPsw = passcodeOld.getText().toString();
                String newPsw = passcodeNew.getText().toString();
                String newConfirm = passcodeNewConfirm.getText().toString();
                
                // Checks stop at the first failure, in this order: old password empty or different
                // from the stored one, new password empty, new password too short, confirmation
                // empty, then mismatch. For example, "abc12" as the new password fails the length
                // check even when the confirmation matches.
                if (!StringUtils.isEmpty(oldPsw)) {
                    if (!password.equals(oldPsw)) {
                        FoxToast.showWarning(appContext, R.string.setting_passcode_old_error, Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    FoxToast.showWarning(appContext, R.string.setting_passcode_old_error, Toast.LENGTH_SHORT);
                    return;
                }
                
                if (StringUtils.isEmpty(newPsw)) {
                    FoxToast.showWarning(appContext, R.string.setting_passcode_enter_newpwd, Toast.LENGTH_SHORT);
                    return;
                }
                
                if (!StringUtils.isEmpty(newPsw)) {
                    // At this point newPsw is non-empty; fewer than 6 chars is rejected, so
                    // "abcdef" passes and "abcde" fails.
                    if (newPsw.length() < 6) {
                        FoxToast.showWarning(appContext, R.string.warn_password_invalid_input, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                
                if (StringUtils.isEmpty(newConfirm)) {
                    FoxToast.showWarning(appContext, R.string.setting_passcode_enter_newpwd2, Toast.LENGTH_SHORT);
                    return;
                }
                
                if (!StringUtils.isEmpty(newPsw) && !StringUtils.isEmpty(newConfirm)) {
                    if (!newPsw.equals(newConfirm)) {
                        FoxToast.showWarning(appContext, R.string.setting_passcode_no_same, Toast.LENGTH_SHORT);
                        return;
                    }
                }//执行修改密码
                // Only the old and new values go to the server; the confirmation field is checked
                // here only.
                executeResetPwdTask(oldPsw, newPsw);
            }
        });
    }
    
    /**
     * 执行修改密码任务
     * @param oldPsw 旧密码
     * @param newPsw 新密码
     */
    public void executeResetPwdTask(final String oldPsw, final String newPsw) {
        // The dialog is shown before the task starts and is hidden in both listener callbacks. A
        // task still running from an earlier tap is cancelled, so only the newest request drives
        // the outcome.
        showLoadingDialog();
        if(resetPwdTask != null && resetPwdTask.getStatus() == AsyncTask.Status.RUNNING){
            resetPwdTask.cancel(true);
        }
        
        resetPwdTask = new BaseTask<Void, Result>() {
            @Override
            protected Result doInBackground(Void... arg0) {
                Result data = null;
                try {
                    // An exception from the request is passed on as an HttpConnectException
                    // through publishProgress, and null is returned.
                    data = api.updatePassword(oldPsw, newPsw);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        resetPwdTask.setTaskListener(new BaseTask.TaskListener<Result>() {
            @Override
            public void onSuccess(Result data) {
                hideLoadingDialog();
                // A null result and a server-side failure both show the same modify-failed
                // message.
                if (data==null || !data.isSuccess()) {
                    FoxToast.showException(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT);
                    return;
                }
                showSuccessDialog();
                
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                hideLoadingDialog();
                FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
        resetPwdTask.execute();
    }
    
    private void showLoadingDialog(){
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }
    
    private void hideLoadingDialog(){
        if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
    
    /**
     * Shows no dialog: it reads the new password again from its field, stores it under
     * key_password in the settings, and writes it to the tb_account row for the current host id. A
     * toast then confirms the change and the activity finishes.
     */
    private void showSuccessDialog(){
        String newPsw = passcodeNew.getText().toString();
        appContext.getSettingManager().putConfig("key_password", newPsw);
        //应该持久化到数据库中
        ContactItem host = appContext.getHost();
        DbUtils db = DbManager.getCloverDbUtils(this);
        db.getDatabase().execSQL("UPDATE tb_account SET password = ? WHERE userId = ?;",
                new Object[] { newPsw, host.getId() });
        FoxToast.showToast(appContext, R.string.pw_modify_success, Toast.LENGTH_LONG);
        finish();
    }
}
