/*
 * Sends an SMS verification code and then either resets a forgotten password or changes the
 * account's mobile number, chosen by the "ViewFlag" extra. onCreate reads the extras, builds the
 * account choice from the retrieve data, and wires the get-code button and the header's confirm
 * text. Each tap checks its inputs, shows the loading dialog and hands one of three Runnables to
 * the application executor. The Runnable posts form parameters, parses the JSON reply, stores its
 * "message" in captchaMsg and sends a success or failure code to MyHandler, so the background
 * Runnables never touch views. retrieveUser is shared state: it is set by create or by a radio
 * button, and must be non-null before the password flow sends anything.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.model.PasscodeRetrieve;
import cn.com.belterix.clover.model.PasscodeRetrieveUser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码--短信验证码模式
 */
public class SmsPatternActivity extends FoxIocActivity {
    
    private HeaderView headerView;
    /**
     * Account data passed in the extras; its name list feeds create and its mobile fills id_phone.
     */
    private PasscodeRetrieve retrieve;
    /**
     * The account the password reset acts on. It stays null when the name list is empty, or with
     * several names until a radio button is tapped; outside change-mobile mode both buttons refuse
     * to send while it is null.
     */
    private PasscodeRetrieveUser retrieveUser;
    private FoxConfirmDialog retrieveDialog;
    /**
     * Sixty-second resend lock for the get-code button; it is started on each request and cut
     * short on failure.
     */
    private CountDownTimer mTimer;
    private TextView tvConfirm;
    
    @ViewInject(id = R.id.id_sms_code_input)
    private EditText id_sms_code_input;      //输入短信验证码
    @ViewInject(id = R.id.id_phone)
    private TextView id_phone;               //手机号
    @ViewInject(id = R.id.id_auth_rg)
    private RadioGroup  mRadioGroup;         //用户列表
    @ViewInject(id = R.id.id_get_captcha)
    private Button btnCaptcha;               //获取验证码
    @ViewInject(id = R.id.id_phone_def)
    private TextView id_phone_def;           //手机标识
    @ViewInject(id = R.id.ll_auth_layout)
    private LinearLayout ll_auth_layout;     //用户布局
    @ViewInject(id = R.id.ll_phone_layout)
    private LinearLayout ll_phone_layout;    //手机布局
    @ViewInject(id = R.id.id_new_mobile)
    private EditText id_new_mobile;          //新手机号码
    @ViewInject(id = R.id.id_auth_code)
    private TextView id_auth_code;           //姓名标识
    
    /**
     * Format string for the account label, filled with the chosen user's name as its one argument.
     */
    private String userStr;
    /**
     * Last "message" field parsed by a Runnable. It is written on the executor thread before the
     * result message is sent, and the handler shows it as the failure text when it is non-empty.
     */
    private String captchaMsg;
    /**
     * Mode switch from the extras: "myaccount_view_flag" means change the mobile number, and any
     * other value or null means password retrieval.
     */
    private String viewFlag;
    private LoadingDialog loadingDialog;
    private AppContext appContext;
    
    /**
     * Result codes sent to MyHandler; each failure code is the negative of its success code, for
     * example 10004 and -10004 for the captcha request.
     */
    private static final int RESET_MOBILE_SUCCESS = 10003;
    private static final int RESET_MOBILE_FAIL = -10003;
    
    private static final int GET_CAPTCHA_SUCCESS = 10004;
    private static final int GET_CAPTCHA_FAIL = -10004;
    
    private static final int RETRIEVE_PSW_SUCCESS = 10006;
    private static final int RETRIEVE_PSW_FAIL = -10006;
    
    @Inject
    private HttpUtils httpUtils;
    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the activity, which is the main thread.
     */
    private MyHandler mHandler = new MyHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_pattern_layout);
        appContext = (AppContext)getApplication();
        loadingDialog = new LoadingDialog(SmsPatternActivity.this);
        // Stops taps outside the dialog from dismissing it while a request runs.
        loadingDialog.setCanceledOnTouchOutside(false);
        userStr = getResources().getString(R.string.user_account_def);
        // Extras are optional. Without them viewFlag stays null, which selects the password
        // layout, and retrieve stays null, so no account is chosen.
        Bundle b = this.getIntent().getExtras();
        if(b != null) {
            viewFlag = b.getString("ViewFlag");
            retrieve= (PasscodeRetrieve) b.getSerializable("PasscodeRetrieve");
        }
        // create runs before the header is built, and it selects retrieveUser at once when only
        // one name is present.
        if(retrieve != null){
            create(retrieve);
            id_phone.setText(retrieve.getMobile());
        }
        initHeaderView(savedInstanceState);
        
        // Change-mobile mode shows only the new-number field and hides the account and
        // stored-phone rows; the other mode is the reverse.
        if("myaccount_view_flag".equals(viewFlag)){
            id_new_mobile.setVisibility(View.VISIBLE);
            ll_auth_layout.setVisibility(View.GONE);
            ll_phone_layout.setVisibility(View.GONE);
        }else{
            id_new_mobile.setVisibility(View.GONE);
            ll_auth_layout.setVisibility(View.VISIBLE);
            ll_phone_layout.setVisibility(View.VISIBLE);
        }
        
        // Counts 60000 ms in 1000 ms steps. At 59400 ms left, onTick shows 59400 / 1000 = 59
        // followed by the seconds label, and onFinish restores the button for a new request.
        mTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnCaptcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
            }

            @Override
            public void onFinish() {
                btnCaptcha.setEnabled(true);
                btnCaptcha.setText(R.string.re_get_sms_code);
            }
        };
        
        btnCaptcha.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change-mobile mode sends the typed new number with the current host user's id;
                // password mode sends the stored phone with the chosen account's id.
                if("myaccount_view_flag".equals(viewFlag)){
                    if(StringUtils.isEmpty(id_new_mobile.getText().toString())){
                        FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, Toast.LENGTH_SHORT);
                        return ;
                    }
                    // The button is disabled and the timer started before the request leaves, so
                    // further taps stay blocked for up to 60 seconds unless the request fails.
                    showLoadingDialog();
                    btnCaptcha.setEnabled(false);
                    mTimer.start();
                    appContext.getExecutor().execute(new RequestCaptcha(id_new_mobile.getText().toString(), appContext.getHost().getId()));
                }else{
                    // Without a chosen account nothing is sent and the timer is not started.
                    if (retrieveUser != null) {
                        if(StringUtils.isEmpty(id_phone.getText().toString())){
                            FoxToast.showException(appContext, R.string.passcode_mobile_empty_def, Toast.LENGTH_SHORT);
                            return ;
                        }
                        showLoadingDialog();
                        btnCaptcha.setEnabled(false);
                        mTimer.start();
                        appContext.getExecutor().execute(new RequestCaptcha(id_phone.getText().toString(), retrieveUser.getUserId()));
                    }else{
                        FoxToast.showException(appContext, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
                    }
                }
            }
            
        });
        
    }
    
    /**
     * Builds the header, sets its title by mode and turns its operate text into the confirm button
     * that submits the form.
     */
    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(SmsPatternActivity.this);
        headerView.onCreate(savedInstanceState);
        if("myaccount_view_flag".equals(viewFlag)){
            headerView.setTitle(R.string.setting_passcode_mobile_reset);
        }else{
            headerView.setTitle(R.string.passcode_reset_pattern_sms);
        }
        tvConfirm = headerView.getOperateTextView();
        tvConfirm.setVisibility(View.VISIBLE);
        tvConfirm.setText(R.string.confirm);
        // The label is the phone resource text followed by a full-width colon.
        id_phone_def.setText(getResources().getString(R.string.account_phone_code) + "：" );

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if("myaccount_view_flag".equals(viewFlag)){
                    // In this mode only the new number is required before sending; the code field
                    // is passed as typed.
                    if(StringUtils.isEmpty(id_new_mobile.getText() + "")) {
                        FoxToast.showException(appContext, R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
                        return;
                    }
                    showLoadingDialog();
                    appContext.getExecutor().execute(new ResetPhone(id_new_mobile.getText().toString(), id_sms_code_input.getText().toString()));
                }else{
                    // Password mode needs a chosen account and a non-empty code; the phone sent is
                    // the one shown from the retrieve data.
                    if (retrieveUser != null) {
                        if (StringUtils.isEmpty(id_sms_code_input.getText().toString())) {
                            FoxToast.showException(appContext, R.string.input_auth_code_fail, Toast.LENGTH_SHORT);
                            return;
                        }
                        showLoadingDialog();
                        appContext.getExecutor().execute(new RequestPasscodeRetrieve(retrieveUser.getUserId(), id_phone.getText().toString(), id_sms_code_input.getText().toString()));
                    } else {
                        FoxToast.showException(appContext, R.string.warn_account_empty_input, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        
    }

    
    /**
     * Builds the account choice from the name list. With one entry, that entry is selected
     * directly and the radio group is hidden. With several, each entry gets a radio button and a
     * one-pixel divider, so three names give six children. A null or empty list does nothing and
     * leaves retrieveUser null.
     */
    private void create(final PasscodeRetrieve retrieve) {
        if(retrieve.getNameList() != null &&retrieve.getNameList().size() > 0){
                if(retrieve.getNameList().size() == 1){
                mRadioGroup.setVisibility(View.GONE);
                retrieveUser = retrieve.getNameList().get(0);
                id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
            }else{
                mRadioGroup.setVisibility(View.VISIBLE);
                int rsize = retrieve.getNameList().size(); 
                for(int i = 0; i < rsize; i++){
                    RadioButton rbtn = new RadioButton(getApplicationContext());
                    LinearLayout.LayoutParams rbtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rbtn.setButtonDrawable(R.drawable.widget_radio_box);
                    // The tag holds the list index, so tapping the button tagged 2 selects
                    // getNameList().get(2); the listener relies on the list keeping its order
                    // after the buttons are built.
                    rbtn.setTag(i);
                    rbtn.setText(retrieve.getNameList().get(i).getName());
                    rbtn.setTextSize(20);
                    rbtn.setTextColor(Color.BLACK);
                    rbtn.setGravity(Gravity.CENTER_VERTICAL);
                    rbtn.setLayoutParams(rbtnParams);
                    rbtn.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            retrieveUser = retrieve.getNameList().get((Integer)v.getTag());
                            id_auth_code.setText(String.format(userStr, retrieveUser.getName()));
                        }
                    });
                    View line = new View(getApplicationContext());
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    line.setLayoutParams(lineParams);
                    line.setBackgroundColor(getResources().getColor(R.color.item_group_title_bg));
                    // Button and divider are added in pairs, so a divider follows every entry,
                    // including the last.
                    mRadioGroup.addView(rbtn);
                    mRadioGroup.addView(line);
                }
            }
        }
    }

    /**
     * Both dialog helpers tolerate a null dialog; loadingDialog is set in onCreate before any
     * listener can run.
     */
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
     * Built anew on every success. Its button opens LoginView, and cancelling the dialog drops the
     * reference.
     */
    private void showRetrieveSuccess() {
        retrieveDialog = new FoxConfirmDialog(SmsPatternActivity.this, R.string.sys_exit_title, R.string.dialog_passcode_retrieve_success);
        retrieveDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginView.class);
                startActivity(intent);
            }
        }).setPositiveButtonText(R.string.dialog_passcode_retrieve_success_btn);
        retrieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (retrieveDialog != null)
                    retrieveDialog = null;
            }
        });
        retrieveDialog.show();
    }
    
    /**
     * Turns each result code into UI feedback on the main thread; it holds the activity only
     * through a weak reference, so queued messages do not keep the activity alive.
     */
    static class MyHandler extends Handler{
        
        WeakReference<SmsPatternActivity> reference;
        public MyHandler(SmsPatternActivity cloverActivity) {
            reference = new WeakReference<SmsPatternActivity>(cloverActivity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SmsPatternActivity activity = reference.get();
            switch (msg.what) {
            case GET_CAPTCHA_SUCCESS:
                activity.hideLoadingDialog();
                FoxToast.showToast(activity, R.string.setting_get_captcha_success, Toast.LENGTH_SHORT);
                break;
            // Cancelling the timer stops further ticks. Calling onFinish directly then re-enables
            // the button and shows the resend text at once, instead of waiting out the 60 seconds.
            case GET_CAPTCHA_FAIL:
                activity.hideLoadingDialog();
                activity.mTimer.cancel();
                activity.mTimer.onFinish();
                // An empty server message, including the "" that optString gives when the key is
                // missing, falls back to the resource text.
                if (!StringUtils.isEmpty(activity.captchaMsg)) {
                    FoxToast.showToast(activity, activity.captchaMsg, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showException(activity, R.string.setting_get_captcha_fail, Toast.LENGTH_SHORT);
                }
                break;
                
            case RETRIEVE_PSW_SUCCESS:
                activity.hideLoadingDialog();
                activity.showRetrieveSuccess();
                break;
            // Both branches use showException here, while a captcha failure with server text shows
            // that text through showToast.
            case RETRIEVE_PSW_FAIL:
                activity.hideLoadingDialog();
                if (!StringUtils.isEmpty(activity.captchaMsg)) {
                    FoxToast.showException(activity, activity.captchaMsg, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showException(activity, R.string.dialog_passcode_retrieve_fail, Toast.LENGTH_SHORT);
                }
                break;
                
            // Stores the number as it is in the field now, sets RESULT_OK for a caller that
            // started this screen for a result, and closes the screen.
            case RESET_MOBILE_SUCCESS:
                activity.hideLoadingDialog();
                FoxToast.showToast(activity, R.string.modify_success, Toast.LENGTH_SHORT);
                activity.appContext.setUserMobile(activity.id_new_mobile.getText().toString());
                activity.setResult(RESULT_OK);
                activity.finish();
                break;
            case RESET_MOBILE_FAIL:
                activity.hideLoadingDialog();
                if (!StringUtils.isEmpty(activity.captchaMsg)) {
                    FoxToast.showException(activity, activity.captchaMsg, Toast.LENGTH_SHORT);
                } else {
                    FoxToast.showException(activity, R.string.modify_fail, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Requests an SMS code. The URL is the HTTP host, the shared service prefix and a
     * mode-specific path; an empty user id or mobile is left out of the form.
     */
    private class RequestCaptcha implements Runnable {
        private String mMobile;
        private String mUserId;

        public RequestCaptcha(String mobile, String userId) {
            this.mMobile = mobile;
            this.mUserId = userId;
        }

        @Override
        public void run() {
            String url;
            // The path follows viewFlag as it reads when the Runnable runs on the executor.
            if("myaccount_view_flag".equals(viewFlag)){
                 url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
                         .append("user/update/mobile/captcha").toString();
            }else{
                url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
                        .append("user/password/captcha").toString();
            }
            
            Map<String, Object> params = new HashMap<String, Object>();
            if (!StringUtils.isEmpty(mUserId)) {
                params.put("userId", mUserId);
            }
            if (!StringUtils.isEmpty(mMobile)) {
                params.put("mobile", mMobile);
            }
            try {
                String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
                JSONObject jo = new JSONObject(resultStr);
                // optBoolean gives false when "success" is missing, so a reply without it counts
                // as a failure.
                boolean result = jo.optBoolean("success");
                // Stored before the message is sent, so the handler can read it when it handles
                // the failure.
                captchaMsg = jo.optString("message");
                String captcha = jo.optString("captcha");  
                if (result) {
                    Message msg = new Message();
                    msg.what  =  GET_CAPTCHA_SUCCESS;
                    msg.obj   = captcha;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(GET_CAPTCHA_FAIL);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(GET_CAPTCHA_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(GET_CAPTCHA_FAIL);
            }
        }
    }
    
    /**
     * Submits the chosen account, phone and SMS code to reset the password. Empty parameters are
     * omitted, and the reply is handled as in RequestCaptcha but with the retrieve result codes.
     */
    private class RequestPasscodeRetrieve implements Runnable {
        private String mUserId;
        private String mMobile;
        private String mCaptcha;

        public RequestPasscodeRetrieve(String userId, String mobile, String captcha) {
            this.mUserId = userId;
            this.mMobile = mobile;
            this.mCaptcha = captcha;
        }
        @Override
        public void run() {
            String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
                    .append("user/password/mobile").toString();
            
            Map<String, Object> params = new HashMap<String, Object>();
            if (!StringUtils.isEmpty(mUserId)) {
                params.put("userId", mUserId);
            }
            if (!StringUtils.isEmpty(mMobile)) {
                params.put("mobile", mMobile);
            }
            if(!StringUtils.isEmpty(mCaptcha)){
                params.put("captcha", mCaptcha);
            }
            try {
                String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
                JSONObject jo = new JSONObject(resultStr);
                boolean result = jo.optBoolean("success");
                captchaMsg = jo.optString("message");
                if (result) {
                    Message msg = new Message();
                    msg.what  =  RETRIEVE_PSW_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RETRIEVE_PSW_FAIL);
            }
        }
    }
    
    /**
     * Changes the bound mobile for the current host user, whose id goes in the URL path rather
     * than the form: host, prefix, "user/", id, then "/update/mobile".
     */
    private class ResetPhone implements Runnable {

        private String mMobile;
        private String mCaptcha;

        public ResetPhone(String mobile, String captcha) {
            this.mMobile = mobile;
            this.mCaptcha = captcha;
        }

        @Override
        public void run() {
            String url = new StringBuilder(String.valueOf(httpUtils.getHost())).append("services/lexin/")
                    .append("user/").append(appContext.getHost().getId()).append("/update/mobile").toString();
            
            Map<String, Object> params = new HashMap<String, Object>();
            if (!StringUtils.isEmpty(mMobile)) {
                params.put("mobile", mMobile);
            }
            if (!StringUtils.isEmpty(mCaptcha)) {
                params.put("captcha", mCaptcha);
            }
            try {
                // Same reply handling as the other requests, with success and failure mapped to
                // the reset-mobile codes.
                String resultStr = httpUtils.httpPostForString(appContext, url, params, null);
                JSONObject jo = new JSONObject(resultStr);
                boolean result = jo.optBoolean("success");
                captchaMsg = jo.optString("message");
                if (result) {
                    Message msg = new Message();
                    msg.what  =  RESET_MOBILE_SUCCESS;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(RESET_MOBILE_FAIL);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RESET_MOBILE_FAIL);
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(RESET_MOBILE_FAIL);
            }
        }
    }
}
