/*
 * Drives a phone-based sign-up screen with two modes chosen by the contactType argument: with 6 it
 * binds the current child account to a parent's phone number, otherwise it registers a new account
 * for the tel and password passed in. newInstance stores the arguments and onCreate reads them
 * back. onCreateView shows or hides the bind-only widgets, and onClick sends the confirm and
 * captcha buttons to the request for the current mode. Each request runs as a BaseTask whose
 * listener updates the UI. A shared 60-second CountDownTimer locks the captcha button while a code
 * is pending and is cut short when a request fails.
 */
package cn.com.belterix.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetPhoneCaptchaTask;
import cn.com.belterix.clover.album.task.RegistAccountTask;
import cn.com.belterix.clover.common.AutoHideSoft;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;

public class RegistFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Fragment told through onActivityResult with request code 3 when binding succeeds; setTarget
     * must be called before a bind can finish, since childBindParent uses it without a null check.
     */
    private Fragment target;

    public void setTarget(Fragment target) {
        this.target = target;
    }

    /**
     * Packs the sign-up values into the argument bundle; the keys here must match the ones
     * onCreate reads, and onCreate expects these arguments to be present.
     */
    public static RegistFragment newInstance(String tel, String password,
                                             String inviteCode, int contactType) {

        RegistFragment fragment = new RegistFragment();

        Bundle args = new Bundle();
        args.putString("tel", tel);
        args.putString("password", password);
        args.putString("inviteCode", inviteCode);
        args.putInt("contactType", contactType);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Host activity captured in onCreate; used for system services and for the fragment manager
     * when leaving this screen.
     */
    private FragmentActivity viewController;

    private EditText telEdit;
    private EditText smsCodeInput;
    private EditText nameEdit;
    private View nameInputContainer;


    private Button countDownBtn;

    private InputMethodManager imm;

    private SettingManager setting;

    /**
     * Captcha and phone text are read from the inputs in executeRegistTask; parentTel is only
     * checked there, and the registration request itself carries the tel argument.
     */
    private String authCode;
    private String parentTel;
    private String tel;
    private String password;
    private String inviteCode;//邀请码
    private int contactType;// 联系人类型
    private View boundRelative;

    /**
     * Parent relation sent with both bind requests and saved locally on success: 1 for the father
     * option (the default, matching the preselected father view), 2 for mother.
     */
    private int relation = 1;
    private TextView fatherCheck;
    private TextView motherCheck;

    /**
     * Makes the two relation options act like radio buttons; clicking the option already selected
     * does nothing, and any view other than check_mother counts as the father option.
     */
    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.check_mother) {
                if (!motherCheck.isSelected()) {
                    relation = 2;
                    fatherCheck.setSelected(false);
                    motherCheck.setSelected(true);
                }
            } else {
                if (!fatherCheck.isSelected()) {
                    relation = 1;
                    fatherCheck.setSelected(true);
                    motherCheck.setSelected(false);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to be attached, since getActivity() is used right away for the
        // input method service.
        viewController = getActivity();
        setting = AppContext.getInstance().getSettingManager();
        imm = (InputMethodManager)
                viewController.getSystemService(Context.INPUT_METHOD_SERVICE);

        tel = getArguments().getString("tel");
        password = getArguments().getString("password");
        inviteCode = getArguments().getString("inviteCode");
        contactType = getArguments().getInt("contactType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes from XML are not applied
        // against a container.
        View v = inflater.inflate(R.layout.register_fragment, null);


        TextView title = (TextView) v.findViewById(R.id.header_title);
        v.findViewById(R.id.header_back).setOnClickListener(this);

        Button registBtn = (Button) v.findViewById(R.id.view_regist_positive);
        telEdit = (EditText) v.findViewById(R.id.tel_input);
        nameInputContainer = v.findViewById(R.id.nameInputll);
        registBtn.setOnClickListener(this);
        smsCodeInput = (EditText) v.findViewById(R.id.auth_input);
        countDownBtn = (Button) v.findViewById(R.id.get_auth);
        countDownBtn.setOnClickListener(this);
        // The timer is built before either mode can request a captcha, because the register branch
        // below may call getPhoneCaptcha at once.
        initTimer();

        nameEdit = (EditText) v.findViewById(R.id.name_input);
        // Bind mode shows the relation picker and the name field. When the settings report a valid
        // name, it fills that name in and locks the field so the saved name is sent. It also moves
        // the confirm button under the captcha input.
        if (contactType == 6) {//绑定家长
            boundRelative = v.findViewById(R.id.bound_relative);
            boundRelative.setVisibility(View.VISIBLE);
            fatherCheck = (TextView) v.findViewById(R.id.check_father);
            motherCheck = (TextView) v.findViewById(R.id.check_mother);
            fatherCheck.setSelected(true);
            fatherCheck.setOnClickListener(checkListener);
            motherCheck.setOnClickListener(checkListener);
            nameInputContainer.setVisibility(View.VISIBLE);
            if (setting.isValidName()) {
                nameEdit.setText(setting.getString("key_name"));
                nameEdit.setEnabled(false);
            }
            title.setText(R.string.My_parent);
            registBtn.setText(R.string.tv_ok);
            telEdit.setVisibility(View.VISIBLE);
            v.findViewById(R.id.text).setVisibility(View.GONE);
            // Changes the confirm button's existing RelativeLayout params object directly, placing
            // it below the captcha input for bind mode.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) registBtn.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.auth_input);
        } else {
            title.setText(R.string.regist);
            // Register mode asks for a captcha right away only when the device reports its own
            // line number; the code is still requested for the tel argument, and a null or empty
            // result skips the request.
            String tel = getPhoneNumber();
            if (!TextUtils.isEmpty(tel)) {
                getPhoneCaptcha();
            }
        }

        return v;
    }

    /**
     * 获取手机号
     */
    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }

    private CountDownTimer mTimer;
    private String second;

    /**
     * Builds the single timer shared by both captcha paths; each request disables the button and
     * calls start(), so the button stays locked until onFinish runs.
     */
    private void initTimer() {
        second = getString(R.string.second);
        mTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: with 42,300 ms left the button shows 42
                // followed by the suffix.
                countDownBtn.setText((millisUntilFinished / 1000) + second);
            }

            @Override
            public void onFinish() {
                countDownBtn.setEnabled(true);
                countDownBtn.setText(R.string.re_get_sms_code);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Routes the confirm and captcha buttons by mode; any other view with this listener, which
        // here is the header back button, leaves the screen by popping the back stack and hiding
        // the keyboard.
        switch (v.getId()) {
            case R.id.view_regist_positive:
                if (contactType == 6) {
                    childBindParent();
                } else {
                    executeRegistTask();
                }
                break;
            case R.id.get_auth:
                if (contactType == 6) {
                    getParentCaptchaTask();
                } else {
                    getPhoneCaptcha();
                }

                break;
            default:
                getActivity().getSupportFragmentManager().popBackStack();
                new AutoHideSoft(getActivity()).hideSoftInput();
                break;
        }
    }

    private void getPhoneCaptcha() {

        // The empty-number check applies only while telEdit is shown, which onCreateView
        // guarantees only in bind mode; otherwise the number comes from the tel argument.
        if (telEdit.getVisibility() == View.VISIBLE && StringUtils.isEmpty(telEdit.getText().toString())) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
            telEdit.startAnimation(getShakeAnimation());
            return;
        }

        // Locks the button and starts the countdown before the request goes out, so repeated taps
        // cannot send a second request; mPhoneCaptchaListener unlocks it if the request fails.
        countDownBtn.setEnabled(false);
        mTimer.start();

        GetPhoneCaptchaTask mTask = new GetPhoneCaptchaTask(getActivity());
        mTask.setTaskListener(mPhoneCaptchaListener);
        if (contactType == 6) {
            mTask.execute(telEdit.getText().toString());
        } else {
            mTask.execute(tel);
        }
    }


    private void getParentCaptchaTask() {
        final String mobile = telEdit.getText().toString();
        // Requires a valid phone format, not just non-empty text, before the server is asked to
        // text the parent.
        if (!(StringUtils.isPhone(mobile))) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
            telEdit.startAnimation(getShakeAnimation());
            return;
        }
        countDownBtn.setEnabled(false);
        mTimer.start();

        // Runs the API call and the Gson parse in the background; any exception is swallowed and
        // the result stays null.
        BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>() {

            @Override
            protected MsgResult doInBackground(Void... params) {
                RoleApiImpl service = new RoleApiImpl();
                MsgResult result = null;
                try {
                    // The currently selected relation goes with the number, so a later change of
                    // option is not reflected in the code already sent.
                    String json = service.bindParentSendPhoneCaptcha(relation, mobile);
                    result = new Gson().fromJson(json, MsgResult.class);
                } catch (Exception e) {
                }
                return result;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

            @Override
            public void onSuccess(MsgResult result) {
                Activity activity = getActivity();
                // Returns early if the fragment was detached before the response arrived, since
                // the toast needs an activity.
                if (activity == null) return;
                if (!result.isSuccess()) {
                    // cancel() alone does not run onFinish, so it is called by hand to re-enable
                    // the button at once before the server's message is shown.
                    mTimer.cancel();
                    mTimer.onFinish();
                    FoxToast.showToast(activity, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException e) {
                mTimer.cancel();
                mTimer.onFinish();
            }
        });
        mTask.execute();

    }


    /**
     * Shared listener for getPhoneCaptcha that reacts only to failures; on success the countdown
     * simply keeps running.
     */
    private BaseTask.TaskListener<Result> mPhoneCaptchaListener = new BaseTask.TaskListener<Result>() {

        @Override
        public void onSuccess(Result result) {
            if (!result.isSuccess()) {
                mTimer.cancel();
                mTimer.onFinish();
                FoxToast.showWarning(getActivity(), result.getMessage(),
                        Toast.LENGTH_LONG);
            }
        }

        @Override
        public void onFailed(HttpConnectException e) {
            mTimer.cancel();
            mTimer.onFinish();
        }
    };


    /**
     * Checks, in this order, the name (only while its field is visible), the phone format and then
     * the captcha. It stops at the first problem with a warning and shakes that field. Inputs are
     * held in final locals, so the task sends the values as they were when the button was tapped.
     */
    private void childBindParent() {
        final String mobile = telEdit.getText().toString();
        final String captcha = smsCodeInput.getText().toString();
        final String childName = nameEdit.getText().toString();

        if ((nameEdit.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(childName)) {
            FoxToast.showWarning(getActivity(),
                    R.string.enter_my_name, Toast.LENGTH_SHORT);
            nameEdit.startAnimation(getShakeAnimation());
            return;
        }

        if (!(StringUtils.isPhone(mobile))) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
            telEdit.startAnimation(getShakeAnimation());
            return;
        }
        if (StringUtils.isEmpty(captcha)) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_auth_code_empty_input, Toast.LENGTH_SHORT);
            smsCodeInput.startAnimation(getShakeAnimation());
            return;
        }

        BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>() {

            @Override
            protected MsgResult doInBackground(Void... params) {
                RoleApiImpl service = new RoleApiImpl();
                MsgResult result = null;
                try {
                    String json = service.childBindParent(relation, mobile, captcha, childName);
                    result = new Gson().fromJson(json, MsgResult.class);
                } catch (Exception e) {
                }
                return result;
            }
        };
        mTask.setFeedListener(new DefaultFeedListener(smsCodeInput));
        mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
            @Override
            public void onSuccess(MsgResult result) {
                // On success the relation is persisted, the target fragment receives request code
                // 3 with RESULT_OK, and this screen pops itself off the back stack.
                if (result.isSuccess()) {
                    FoxToast.showToast(getActivity(), R.string.account_regist_success,
                            Toast.LENGTH_SHORT);
                    // 绑定成功,存储关系到本地
                    setting.saveRelation(relation);
                    target.onActivityResult(3, Activity.RESULT_OK, null);
                    viewController.getSupportFragmentManager().popBackStack();
                }else{
                    FoxToast.showWarning(getActivity(),
                            result.getMsg(), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailed(HttpConnectException e) {
                FoxToast.showWarning(getActivity(),
                        R.string.ex_login_failed_server_not_response,
                        Toast.LENGTH_SHORT);
            }
        });
        mTask.execute();
    }


    /**
     * Checks the phone field only when it is visible and always checks the captcha. It then hides
     * the keyboard and sends the role string, tel, password, captcha and invite code. Only
     * contactType 5 ("parent") and 4 ("teacher") send a request; any other value returns after
     * validation with nothing sent.
     */
    private void executeRegistTask() {


        authCode = smsCodeInput.getText().toString();
        parentTel = telEdit.getText().toString();

        if (telEdit.getVisibility() == View.VISIBLE && !(StringUtils.isPhone(parentTel))) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
            telEdit.startAnimation(getShakeAnimation());
            return;
        }
        if (StringUtils.isEmpty(authCode)) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_auth_code_empty_input, Toast.LENGTH_SHORT);
            smsCodeInput.startAnimation(getShakeAnimation());
            return;
        }

        imm.hideSoftInputFromWindow(smsCodeInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        RegistAccountTask mTask = new RegistAccountTask();
        mTask.setTaskListener(mTaskListener);
        mTask.setFeedListener(new DefaultFeedListener(smsCodeInput));
        if (contactType == 5) {
            mTask.execute("parent", tel, password, authCode, inviteCode);
        } else if (contactType == 4) {
            mTask.execute("teacher", tel, password, authCode, inviteCode);
        }
    }

    /**
     * On a rejected result it only shows the server message. On success it marks the new user in
     * settings under the user id plus "_g" (user 17 gives key "17_g"). It then swaps in
     * PerfectInfoFragment for the tel argument and keeps this screen on the back stack.
     */
    private BaseTask.TaskListener<ContactDTO> mTaskListener = new BaseTask.TaskListener<ContactDTO>() {

        @Override
        public void onSuccess(ContactDTO result) {
            if (!result.isSuccess()) {
                FoxToast.showWarning(getActivity(), result.getMessage(),
                        Toast.LENGTH_SHORT);
                return;
            }
            setting.putConfig(result.getUserId() + "_g", true);
            FoxToast.showToast(getActivity(), R.string.account_regist_success,
                    Toast.LENGTH_SHORT);

            FragmentTransaction ft = viewController.getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.fragment_container,
                    PerfectInfoFragment.newInstance(tel, null));

            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, though the transaction is then not part of that saved state.
            ft.commitAllowingStateLoss();

        }

        @Override
        public void onFailed(HttpConnectException e) {
            FoxToast.showWarning(getActivity(),
                    R.string.ex_login_failed_server_not_response,
                    Toast.LENGTH_SHORT);
        }
    };

    /**
     * Loaded on first use and reused by every field that shakes on invalid input.
     */
    private Animation shakeAnim;

    private Animation getShakeAnimation() {
        if (null == shakeAnim) {
            shakeAnim = AnimationUtils.loadAnimation(AppContext.getInstance(),
                    R.anim.shake);
        }
        return shakeAnim;
    }
}
