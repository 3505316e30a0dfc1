/*
 * Runs two flows chosen by the contactType argument: mode 6 binds the child to a parent, and modes
 * 4 and 5 register a teacher or parent account. newInstance packs the arguments, and onCreate
 * reads them back, so instances must be created through newInstance. onCreateView then shapes the
 * form for the chosen mode. The button handlers check the input and start a background task: a
 * captcha request, a bind request or a registration. A shared 60-second CountDownTimer locks the
 * get-code button while a captcha is pending. The captcha listeners cancel it early and call
 * onFinish themselves when the request fails.
 */
package cn.com.belterix.clover.view.fragment;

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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.GetPhoneCaptchaTask;
import cn.com.belterix.clover.album.task.RegistAccountTask;
import cn.com.belterix.clover.common.AutoHideSoft;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import cn.com.belterix.util.StringUtils;

public class RegistFragment extends Fragment implements View.OnClickListener {
	
	private CountDownTimer mTimer;
	private InputMethodManager imm;

	private EditText telEdit;
	private EditText smsCodeInput;
	private EditText nameEdit;
	private Button countDownBtn;
	private String second;
	private String tel;
	private String password;
	private String authCode;
	private String inviteCode;
	/**
	 * Host activity captured in onCreate; fragment transactions and back-stack pops run through
	 * its manager.
	 */
	private FragmentActivity viewController;
	/**
	 * 6 selects binding a parent, 5 registers a parent and 4 registers a teacher.
	 */
	private int contactType;

	private View boundRelative;
	private View nameInputContainer;
	private TextView fatherCheck;
	private TextView motherCheck;
	/**
	 * Relation sent to the server and saved on a successful bind: 1 when father is selected (the
	 * default), 2 when mother is.
	 */
	private int relation = 1;
	private Animation shakeAnim;
	private SettingManager setting;
	/**
	 * Fragment told about a successful bind; set by the caller through setTarget before the bind
	 * is confirmed.
	 */
	private Fragment target;
	/**
	 * Holds the typed phone for the check in executeRegistTask; the registration itself sends tel.
	 */
	private String parentTel;

	public void setTarget(Fragment target) {
		this.target = target;
	}

	public static RegistFragment newInstance(String tel, String password, String inviteCode, int contactType) {
		RegistFragment fragment = new RegistFragment();
		Bundle args = new Bundle();
		args.putString("tel", tel);
		args.putString("password", password);
		args.putString("inviteCode", inviteCode);
		args.putInt("contactType", contactType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		viewController = this.getActivity();
		setting = AppContext.getInstance().getSettingManager();
		imm = (InputMethodManager) viewController
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		tel = getArguments().getString("tel");
		password = getArguments().getString("password");
		inviteCode = getArguments().getString("inviteCode");
		contactType = getArguments().getInt("contactType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
		initTimer();
		nameEdit = (EditText) v.findViewById(R.id.name_input);
		// Bind mode shows the father/mother choice, the name field and the phone field, and moves
		// the confirm button below the code input.
		if(contactType == 6) {
			boundRelative = v.findViewById(R.id.bound_relative);
			boundRelative.setVisibility(View.VISIBLE);
			fatherCheck = (TextView) v.findViewById(R.id.check_father);
			motherCheck = (TextView) v.findViewById(R.id.check_mother);
			fatherCheck.setSelected(true);
			fatherCheck.setOnClickListener(checkListener);
			motherCheck.setOnClickListener(checkListener);
			nameInputContainer.setVisibility(View.VISIBLE);
			// If settings already hold a valid name, that name is filled in and the field is
			// locked.
			if(setting.isValidName()) {
				nameEdit.setText(setting.getString("key_name"));
				nameEdit.setEnabled(false);
			}
			title.setText(R.string.My_parent);
			registBtn.setText(R.string.tv_ok);
			telEdit.setVisibility(View.VISIBLE);
			v.findViewById(R.id.text).setVisibility(View.GONE);
			// The LayoutParams object is edited in place before the first layout, so the new BELOW
			// rule applies when the view is laid out.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) registBtn.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.auth_input);
		} else {
			title.setText(R.string.regist);
			// This local number only decides whether to request a code at once; getPhoneCaptcha
			// sends the tel argument, not this value.
			String tel = getPhoneNumber();
			if(!TextUtils.isEmpty(tel)) {
				getPhoneCaptcha();
			}
		}
		return v;
	}
	
	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) 
				getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getLine1Number();
	}

	private void initTimer() {
		second = getString(R.string.second);
		// Counts 60 seconds in 1-second steps; for example, 42,000 ms left shows 42 followed by
		// the localized unit text.
		mTimer = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				countDownBtn.setText(millisUntilFinished / 1000 + second);
			}
			
			@Override
			public void onFinish() {
				// onFinish re-enables the button. Error paths also call it directly after cancel,
				// because a cancelled timer does not fire onFinish itself.
				countDownBtn.setEnabled(true);
				countDownBtn.setText(R.string.re_get_sms_code);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_regist_positive :
			if(contactType == 6) {
				childBindParent();
			} else {
				executeRegistTask();
			}			
			break;
		case R.id.get_auth:
			if(contactType == 6) {
				getParentCaptchaTask();
			} else {
				getPhoneCaptcha();
			}
			break;
		case R.id.header_back :
		// The back button and any other id pop this fragment and hide the soft keyboard.
		default:
			getActivity().getSupportFragmentManager().popBackStack();
			new AutoHideSoft(getActivity()).hideSoftInput();
			break;
		}
	}
	
	private View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.check_mother) {
				// Tapping the choice already selected does nothing; otherwise the two checks swap
				// and relation follows.
				if(!motherCheck.isSelected()) {
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			} else {
				if(!fatherCheck.isSelected()) {
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}		
	};
	
	private BaseTask.TaskListener<Result> mPhoneCaptchaListener = new BaseTask.TaskListener<Result>() {
		
		@Override
		public void onSucess(Result result) {
			// A rejected request ends the countdown at once, so the user can retry, and shows the
			// server's message.
			if(!result.isSuccess()) {
				mTimer.cancel();
				mTimer.onFinish();
				FoxToast.showWarning(getActivity(), result.getMessage(), Toast.LENGTH_LONG);
			} 
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			mTimer.cancel();
			mTimer.onFinish();			
		}
	};
	
	private void getPhoneCaptcha() {
		// The phone field is checked only when it is visible; a hidden field skips the check.
		if(telEdit.getVisibility() == View.VISIBLE 
				&& StringUtils.isEmpty(telEdit.getText().toString())) {
			FoxToast.showWarning(getActivity(), R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
			telEdit.startAnimation(getShakeAnimation());
		} else {
			countDownBtn.setEnabled(false);
			mTimer.start();				
			GetPhoneCaptchaTask mTask = new GetPhoneCaptchaTask(getActivity());
			mTask.setTaskListener(mPhoneCaptchaListener);
			
			// Bind mode sends the typed number; the register modes send the tel argument.
			if(contactType == 6) {
				mTask.execute(telEdit.getText().toString());
			} else {
				mTask.execute(tel);
			}			
		}
	}
	
	private void getParentCaptchaTask() {
		final String mobile = telEdit.getText().toString();
		// The number must pass StringUtils.isPhone before the timer starts or the request is sent.
		if(!StringUtils.isPhone(mobile)) {
			FoxToast.showWarning(getActivity(), R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
			telEdit.startAnimation(getShakeAnimation());
		} else {
			countDownBtn.setEnabled(false);
			mTimer.start();
			BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>() {
				@Override
				protected MsgResult doInBackground(Void... params) {
					RoleApiImpl service = new RoleApiImpl();
					MsgResult result = null;
					try {
						String json = service.bindParentSendPhoneCaptcha(relation, mobile);
						Gson gson = new Gson();
						// Any exception leaves result null, and null is returned.
						result = gson.fromJson(json, MsgResult.class);
					} catch (Exception e) {
					}
					return result;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
				@Override
				public void onSucess(MsgResult result) {
					Activity activity = getActivity();
					// The activity is checked because the fragment may have been detached by the
					// time the reply arrives.
					if(activity != null && !result.isSuccess()) {
						mTimer.cancel();
						mTimer.onFinish();
						FoxToast.showToast(activity, result.getMsg(), Toast.LENGTH_SHORT);
					} 
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					mTimer.cancel();
					mTimer.onFinish();
				}
			});
			mTask.execute();
		}
	}
	
	private void childBindParent() {
		final String mobile = telEdit.getText().toString();
		final String captcha = smsCodeInput.getText().toString();
		final String childName = nameEdit.getText().toString();
		// Checks run in order: name (only if shown), phone, then code. The first failure warns,
		// shakes that field and sends nothing.
		if(nameEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(childName)) {
			FoxToast.showWarning(getActivity(), R.string.enter_my_name, Toast.LENGTH_SHORT);
			nameEdit.startAnimation(getShakeAnimation());
		} else if(!StringUtils.isPhone(mobile)) {
			FoxToast.showWarning(getActivity(), R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
			telEdit.startAnimation(getShakeAnimation());
		} else if(StringUtils.isEmpty(captcha)) {
			FoxToast.showWarning(getActivity(), R.string.warn_auth_code_empty_input, Toast.LENGTH_SHORT);
			smsCodeInput.startAnimation(getShakeAnimation());
		} else {
			BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>() {
				@Override
				protected MsgResult doInBackground(Void... params) {
					RoleApiImpl service = new RoleApiImpl();
					MsgResult result = null;
					try {
						String json = service.childBindParent(relation, mobile, captcha, childName);
						Gson gson = new Gson();
						result = gson.fromJson(json, MsgResult.class);
					} catch (Exception e) {
					}
					return result;
				}
			};
			mTask.setFeedListener(new DefaultFeedListener(smsCodeInput));
			mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {
				@Override
				public void onSucess(MsgResult result) {
					// On success the relation is saved and the target is told with request code 3
					// and RESULT_OK before this fragment pops itself.
					if(result.isSuccess()) {
						FoxToast.showToast(getActivity(), R.string.account_regist_success, Toast.LENGTH_SHORT);
						setting.saveRelation(relation);
						target.onActivityResult(3, FragmentActivity.RESULT_OK, null);
						viewController.getSupportFragmentManager().popBackStack();
					} else {
						FoxToast.showWarning(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
					}
				}
				@Override
				public void onFailed(AlbumConnectException exception) {
					FoxToast.showWarning(getActivity(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
				}
			});
			mTask.execute();
		}
	}
	
	/**
	 * 发送注册请求
	 */

	private void executeRegistTask() {
		authCode = smsCodeInput.getText().toString();
		parentTel = telEdit.getText().toString();
		// Same check order as binding, without the name: phone (only if the field is shown), then
		// code.
		if(telEdit.getVisibility() == View.VISIBLE && 
				!StringUtils.isPhone(parentTel)) {
			FoxToast.showWarning(getActivity(), R.string.warn_tel_invalid_input, Toast.LENGTH_SHORT);
			telEdit.startAnimation(getShakeAnimation());
		} else if (StringUtils.isEmpty(authCode)) {
			FoxToast.showWarning(getActivity(), R.string.warn_auth_code_empty_input, Toast.LENGTH_SHORT);
			smsCodeInput.startAnimation(getShakeAnimation());
		} else {
			// The keyboard is hidden before the request so the progress feedback on smsCodeInput
			// is not covered.
			imm.hideSoftInputFromWindow(smsCodeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			RegistAccountTask mTask = new RegistAccountTask();
			mTask.setTaskListener(mTaskListener);
			mTask.setFeedListener(new DefaultFeedListener(smsCodeInput));
			// The role string follows contactType; any type other than 4 or 5 reaches this point
			// and starts no task.
			if(contactType == 5) {
				mTask.execute("parent", tel, password, authCode, inviteCode);
			} else if(contactType == 4) {
				mTask.execute("teacher", tel, password, authCode, inviteCode);
			} 
		}
	}
	
	private BaseTask.TaskListener<ContactDTO> mTaskListener = new BaseTask.TaskListener<ContactDTO>() {
		
		@Override
		public void onSucess(ContactDTO result) {
			if (result.isSuccess()) {
				// A per-user flag keyed by the user id plus "_g" is stored as true.
				setting.putConfig(result.getUserId() + "_g", true);
				FoxToast.showToast(getActivity(), R.string.account_regist_success, Toast.LENGTH_SHORT);
				FragmentTransaction ft = viewController.getSupportFragmentManager().beginTransaction();
				PerfectInfoFragment f = PerfectInfoFragment.newInstance(tel, null);
				ft.replace(R.id.fragment_container, f);
				ft.addToBackStack(null);
				// commitAllowingStateLoss lets the transaction go ahead even if the activity state
				// was already saved when the reply came in.
				ft.commitAllowingStateLoss();
			} else {
				FoxToast.showWarning(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(getActivity(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * 获取抖动动画
	 */
	private Animation getShakeAnimation() {
		// The shake animation is loaded once and the same instance is reused for every invalid
		// field.
		if (shakeAnim == null) {
			shakeAnim = AnimationUtils.loadAnimation(AppContext.getInstance(),
					R.anim.shake);
		}
		return shakeAnim;
	}

}
