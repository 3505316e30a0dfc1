/*
 * Lets the user either attach the account to a child's class with an entered access code (action
 * 1) or bind a teacher or parent role to it (actions 2 and 3). newInstance stores the action,
 * onCreate restores it, and onCreateView sets the title and shows the form sections for that
 * action. The submit button sends execPost for action 1 and userBindRole otherwise. Each request
 * runs in a BaseTask that calls the server in the background, parses the JSON reply with Gson and
 * reports to a listener. Shared state is the action (switched by the role toggles), the
 * father/mother relation and the school picked in JoinSchoolView.
 */
package cn.com.belterix.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.api.RoleApi;
import cn.com.belterix.account.api.RoleApiImpl;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.SchoolBean;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class AssociaParentFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * These codes pick the layout and the request, and the current one is passed back to the
	 * target fragment as its request code.
	 */
	static final int ACTION_ATTACH_CHILD = 1;
	static final int ACTION_ADD_TA_ROLE = 2;
	static final int ACTION_ADD_PA_ROLE = 3;
	
	private InputMethodManager imm;
	private Animation shakeAnim;

	/**
	 * Holds the raw child code read in userBindRole; it is trimmed only when sent.
	 */
	String code;

	/**
	 * Gets onActivityResult after a successful role binding; when it is null, no result is
	 * delivered.
	 */
	private Fragment target;

	public void setTargetFragment(Fragment frament) {
		this.target = frament;
	}

	/**
	 * Changes at runtime when the teacher and parent toggles are tapped, so the submit button
	 * follows the role shown on screen.
	 */
	private int action;
	
	TextView parentRole, teacherRole;
	View schoollinear, rolellinear, parentlinear;
	View selectSchool;
	TextView schoolNameTv;
	EditText nameEdit;
	/**
	 * Zero means no school has been picked, and userBindRole then refuses the teacher role; it is
	 * set from the JoinSchoolView result.
	 */
	long schoolId;
	
	/**
	 * 1 for the father toggle and 2 for the mother toggle; it is sent with both requests.
	 */
	int relation = 1;
	TextView fatherCheck, motherCheck;
	SettingManager setting;

	/**
	 * Acts only when the tapped toggle is not already selected, so the two toggles never end up
	 * both selected or both cleared.
	 */
	private View.OnClickListener checkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.check_mother){
				if(!motherCheck.isSelected()){
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			} else {
				if(!fatherCheck.isSelected()){
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};
	
	/**
	 * The action is kept in the arguments as well as the field, so it is restored if the fragment
	 * is recreated.
	 */
	public static AssociaParentFragment newInstance(int action) {
		AssociaParentFragment fragment = new AssociaParentFragment();
		fragment.action = action;
		Bundle args = new Bundle();
		args.putInt("action", action);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Falls back to the current field value when the key is absent, so a fragment built
			// without arguments keeps the action it already has.
			action = args.getInt("action", action);
		}
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		setting = AppContext.getInstance().getSettingManager();
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.associa_parent_frament, null);
		initHeader(v);
		updateView(v);
		return v;
	}

	private void updateView(View v) {
		schoollinear = v.findViewById(R.id.schoollinear);
		selectSchool = v.findViewById(R.id.select_school);
		rolellinear = v.findViewById(R.id.rolelinear);
		parentlinear = v.findViewById(R.id.parentlinear);
		v.findViewById(R.id.button).setOnClickListener(this);
		edit = (EditText) v.findViewById(R.id.edit);
		fatherCheck = (TextView) v.findViewById(R.id.check_father);
		motherCheck = (TextView) v.findViewById(R.id.check_mother);
		// Preselected to match the default relation of 1.
		fatherCheck.setSelected(true);
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		// ACTION_ATTACH_CHILD takes the default branch and keeps the layout as inflated.
		switch (action) {
		case ACTION_ADD_TA_ROLE:
			v.findViewById(R.id.parentlinear).setVisibility(View.GONE);
			rolellinear.setVisibility(View.VISIBLE);
			schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
			nameEdit = (EditText) v.findViewById(R.id.name);
			// The teacher's name is capped at 8 characters.
			InputFilter [] filters = { new InputFilter.LengthFilter(8) };
			nameEdit.setFilters(filters);
			parentRole = (TextView) v.findViewById(R.id.parentRd);
			parentRole.setOnClickListener(this);
			teacherRole = (TextView) v.findViewById(R.id.teacherRd);
			teacherRole.setSelected(true);
			teacherRole.setOnClickListener(this);
			schoollinear.setVisibility(View.VISIBLE);
			selectSchool.setOnClickListener(this);
			break;
		case ACTION_ADD_PA_ROLE:
			// In parent mode the teacher toggle is hidden and the parent toggle gets no click
			// listener, so the role cannot be switched.
			v.findViewById(R.id.teacherRd).setVisibility(View.GONE);
			parentRole = (TextView) v.findViewById(R.id.parentRd);
			parentRole.setSelected(true);
			rolellinear.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared input: execPost reads the access code from it, and userBindRole reads the child code
	 * from it in parent mode.
	 */
	private EditText edit;

	/**
	 * An empty field only shakes; otherwise the keyboard is hidden and the trimmed text is sent
	 * with the relation as a string.
	 */
	private void execPost() {
		String s = edit.getText().toString();
		if (TextUtils.isEmpty(s)) {
			edit.startAnimation(getShakeAnimation());
		} else {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			BaseTask<String, ChildrenInfo> mTask = new BaseTask<String, ChildrenInfo>() {
				@Override
				protected ChildrenInfo doInBackground(String... params) {
					ClassRoomApiImpl service = new ClassRoomApiImpl();
					ChildrenInfo ci = null;
					try {
						String result = service.joinChildrenClass(getActivity(),
								params[0], ""+relation);
						ci = new Gson().fromJson(
								result, ChildrenInfo.class);
						// On success the returned configs and class and school ids go to the host,
						// the preferences and the local account row matching userId, and the
						// relation is saved last.
						if (ci != null && ci.isSuccess()) {
							AppContext app = AppContext.getInstance();
							app.getSettingManager().saveLoginConfig(
									ci.getConfigs());
							SharedPreferenceUtils prefer = AppContext
									.getSharedPreferenceUtils();
							app.getHost().setClassId(ci.getClassId());
							app.getHost().setApps(ci.apps);
							app.getHost().setEcampus(ci.ecampus);
							app.getHost().setSchoolId(ci.getSchoolId());
							prefer.put("key_class_id", ci.getClassId());
							prefer.put("key_user_school_id",
									ci.getSchoolId());
							WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", ci.userId);
							DbUtils db = DbManager.getCloverDbUtils(getActivity());
							Account dbAccount = db.findFirst(Account.class, whereBuilder);
							dbAccount.setSchoolId(ci.getSchoolId());
							dbAccount.setClassId(ci.getClassId());
							dbAccount.setEcampus(ci.ecampus ? 1 : 0);
							dbAccount.setApps(ci.apps);
							db.update(dbAccount);
							setting.saveRelation(relation);
						}
					} catch (Exception e) {
						publishProgress(new HttpConnectException(e
								.getMessage()));
					}
					return ci;
				}

			};
			mTask.setTaskListener(mTaskListener);
			mTask.setFeedListener(new DefaultFeedListener(edit));

			mTask.execute(s.trim());
		}
	}

	private void initHeader(View v) {
		v.findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
		TextView title = (TextView) v.findViewById(R.id.header_title);
		// Attach mode shows the access-code hint as its title, and both role modes show the
		// add-role title.
		if (action == ACTION_ATTACH_CHILD) {
			title.setText(R.string.access_code_input_hint);
		} else {
			title.setText(R.string.add_role);
		}
	}

	/**
	 * Gson fills these fields by their names, so each must match a key in the join reply.
	 */
	class ChildrenInfo extends JoinClassResult {
		String classIds;
		String childName;
		String userId;
		boolean ecampus;
		String apps;
		// The server's message is Result's own "message" (getMessage); a second field of that
		// name here would make Gson refuse the class.
		
	}

	/**
	 * Loaded on first use and reused for later empty submissions.
	 */
	private Animation getShakeAnimation() {
		if (shakeAnim == null) {
			shakeAnim = AnimationUtils.loadAnimation(AppContext
					.getInstance(), R.anim.shake);
		}
		return shakeAnim;
	}

	/**
	 * A reply with success false shows the server message; a successful reply closes the fragment.
	 */
	private BaseTask.TaskListener<ChildrenInfo> mTaskListener = new BaseTask.TaskListener<ChildrenInfo>() {

		@Override
		public void onSuccess(ChildrenInfo result) {
			if (!result.isSuccess()) {
				FoxToast.showWarning(getActivity(), result.getMessage(), Toast.LENGTH_SHORT);
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
		
		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Only ACTION_ADD_PA_ROLE maps to "parent"; every other action, including attach, maps to
	 * "teacher".
	 */
	private String getRole(){
		return action == ACTION_ADD_PA_ROLE ? "parent" : "teacher";
	}
	
	/*
	 * 为当前帐号绑定教师或家长角色
	 */
	private void userBindRole(){
		// The teacher role needs a valid name and a picked school, and the parent role needs a
		// valid child code.
		if(action == ACTION_ADD_TA_ROLE){
			if(!StringUtils.isValidInput(nameEdit.getText().toString())){
				FoxToast.showToast(getActivity(), R.string.warn_name_empty_input, Toast.LENGTH_SHORT);
				return ;
			}
			if(schoolId == 0){
				FoxToast.showToast(getActivity(), R.string.select_school, Toast.LENGTH_SHORT);
				return ;
			}
		} else {
			code = edit.getText().toString();
			if(!StringUtils.isValidInput(code)){
				FoxToast.showToast(getActivity(), R.string.warn_childcode_empty_input, Toast.LENGTH_SHORT);
				return ;
			}
		}
		BaseTask<Void, UserInfo> mTask = new BaseTask<Void, UserInfo>(){

			@Override
			protected UserInfo doInBackground(Void... params) {
				RoleApi service = new RoleApiImpl();
				String result;
				UserInfo infos = null;
				try {
					// The fourth argument carries either the child code or the teacher's name;
					// schoolId and relation are sent in both cases.
					if(action == ACTION_ADD_PA_ROLE){
						result = service.userBindRole(mContext, getRole(), schoolId, code.trim(), relation);
					} else {
						result = service.userBindRole(mContext, getRole(), schoolId, nameEdit.getText().toString().trim(), relation);
					}
					infos = new Gson().fromJson(result, UserInfo.class);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return infos;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.setTaskListener(new BaseTask.TaskListener<UserInfo>() {
			
			@Override
			public void onSuccess(UserInfo result) {
				// The relation is saved only for a parent binding, then the fragment is popped and
				// the parsed reply goes to the target under "data".
				if(result.success){
					if("parent".equals(getRole())){
						setting.saveRelation(relation);
					}
					FoxToast.showToast(getActivity(), R.string.add_role_success, Toast.LENGTH_SHORT);
					getActivity().getSupportFragmentManager().popBackStack();
					if (target != null) {
						Intent data = new Intent();
						data.putExtra("data", result);
						target.onActivityResult(action, Activity.RESULT_OK, data);
					}
				} else {
					FoxToast.showWarning(getActivity(), result.msg, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				// Shows a fixed server-not-responding message instead of the exception text.
				FoxToast.showWarning(getActivity(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teacherRd:
			// Tapping the unselected role swaps the visible section and the action, so the next
			// submit sends that role's request.
			if(!teacherRole.isSelected()){
				teacherRole.setSelected(true);
				parentRole.setSelected(false);
				parentlinear.setVisibility(View.GONE);
				schoollinear.setVisibility(View.VISIBLE);
				action = ACTION_ADD_TA_ROLE;
			}
			break;
		case R.id.parentRd:
			if(!parentRole.isSelected()){
				parentRole.setSelected(true);
				teacherRole.setSelected(false);
				parentlinear.setVisibility(View.VISIBLE);
				schoollinear.setVisibility(View.GONE);
				action = ACTION_ADD_PA_ROLE;
			}
			break;
		// Opens the school picker with request code 1; the pick comes back through
		// onActivityResult.
		case R.id.select_school:
			Intent intent = new Intent(getActivity(), JoinSchoolView.class);
			intent.setAction("bind_school");
			startActivityForResult(intent, 1);
			break;
		case R.id.button:
			// 1 is ACTION_ATTACH_CHILD.
			if(action == 1){
				execPost();
			} else {
				userBindRole();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result is read as a school pick, whatever the request code, and it supplies the
		// schoolBean extra.
		if(resultCode == Activity.RESULT_OK){
			SchoolBean bean = (SchoolBean) data.getSerializableExtra("schoolBean");
			schoolId = bean.getId();
			schoolNameTv.setText(bean.getName());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, by popping the back stack; other keys return false.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().getSupportFragmentManager().popBackStack();
			result = true;
		}
		return result;
	}
	
	/**
	 * Adds the success flag and message that Gson reads from the bind-role reply on top of the
	 * role data.
	 */
	class UserInfo extends RoleListFragent.RoleBean{
		boolean success;
		String msg;
		private static final long serialVersionUID = 1L;
	}
}
