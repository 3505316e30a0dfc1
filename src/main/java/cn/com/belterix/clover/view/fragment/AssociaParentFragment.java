/*
 * Lets the user either attach a child to a class with an access code or add a teacher or parent
 * role. The `action` from `newInstance` decides which controls `updateView` shows, and the submit
 * button sends the request through `execPost` or `userBindRole`. Each path runs a `BaseTask`: its
 * `doInBackground` calls the API and parses the JSON with Gson, and its listener either shows a
 * warning or pops the back stack. `relation`, `schoolId` and `code` are set by click listeners,
 * `onActivityResult` and validation, and the background tasks read them.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.RoleApi;
import cn.com.belterix.clover.album.api.RoleApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.clover.entity.SchoolBean;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

public class AssociaParentFragment extends Fragment implements View.OnClickListener{

	private InputMethodManager imm;
	
	private EditText edit;
	
	private Animation shakeAnim;
	
	private Fragment target;
	
	/**
	 * 1 while the father option is selected and 2 for the mother option. The default matches
	 * `fatherCheck` being pre-selected in `updateView`, and the value is sent with both requests
	 * and saved to settings on success.
	 */
	int relation = 1;
	
	/**
	 * Holds one of the ACTION_ constants. `onClick` can switch it between `ACTION_ADD_TA_ROLE` and
	 * `ACTION_ADD_PA_ROLE`, which changes what `userBindRole` validates and sends.
	 */
	private int action;
	
	View parentlinear;
	
	View schoollinear;
	
	View rolellinear;
	
	View selectSchool;
	
	TextView parentRole;
	
	TextView teacherRole;
	
	TextView fatherCheck;
	
	TextView motherCheck;
	
	TextView schoolNameTv;
	
	EditText nameEdit;
	
	/**
	 * Stays 0 until `onActivityResult` receives a school, and `userBindRole` rejects the teacher
	 * role while it is 0.
	 */
	long schoolId;
	
	SettingManager setting;
	
	String code;
	
	/**
	 * The fragment given here receives `onActivityResult` after a role is added, with `action` as
	 * the request code.
	 */
	public void setTargetFragment(Fragment frament){
		this.target = frament;
	}
	
	/**
	 * The action is kept in the arguments as well as the field, so it is restored if the system
	 * re-creates the fragment.
	 */
	public static AssociaParentFragment newInstance(int action) {
		AssociaParentFragment fragment = new AssociaParentFragment();
		fragment.action = action;
		Bundle args = new Bundle();
		args.putInt("action", action);
		fragment.setArguments(args);
		return fragment;
	}

	static final int ACTION_ATTACH_CHILD = 1;
	
	static final int ACTION_ADD_TA_ROLE  = 2;
	
	static final int ACTION_ADD_PA_ROLE  = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Falls back to the field value when the arguments lack the key.
			this.action = args.getInt("action", this.action);
		}
		this.imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.setting = AppContext.getInstance().getSettingManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.associa_parent_frament, null);
		initHeader(v);
		updateView(v);
		return v;
	}
	
	private void updateView(View v){
		
		schoollinear = v.findViewById(R.id.schoollinear);
		selectSchool = v.findViewById(R.id.select_school);
		rolellinear = v.findViewById(R.id.rolelinear);
		parentlinear = v.findViewById(R.id.parentlinear);
		
		v.findViewById(R.id.button).setOnClickListener(this);
		edit = (EditText) v.findViewById(R.id.edit);
		
		fatherCheck = (TextView) v.findViewById(R.id.check_father);
		motherCheck = (TextView) v.findViewById(R.id.check_mother);
		fatherCheck.setSelected(true);
		fatherCheck.setOnClickListener(checkListener);
		motherCheck.setOnClickListener(checkListener);
		// For `ACTION_ATTACH_CHILD` the layout is left as inflated with only the code field and
		// father/mother choice wired. `schoolNameTv`, `nameEdit` and `teacherRole` are assigned
		// only in the teacher branch.
		switch (action) {
		case ACTION_ADD_TA_ROLE:
			v.findViewById(R.id.parentlinear).setVisibility(View.GONE);
			rolellinear.setVisibility(View.VISIBLE);
			
			schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
			nameEdit     = (EditText) v.findViewById(R.id.name);
			// Limits the teacher name to 8 characters.
			InputFilter[] filters = {new InputFilter.LengthFilter(8)};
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
        	 // In the parent case the teacher option is hidden and `parentRole` gets no click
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
	
	private View.OnClickListener checkListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the already selected option does nothing; otherwise the two options swap
			// selection and `relation` follows.
			if (v.getId() == R.id.check_mother) {
				if (!motherCheck.isSelected()) {
					relation = 2;
					fatherCheck.setSelected(false);
					motherCheck.setSelected(true);
				}
			}  else {
				if (!fatherCheck.isSelected()) {
					relation = 1;
					fatherCheck.setSelected(true);
					motherCheck.setSelected(false);
				}
			}
		}
	};
	
	private void execPost(){
		
		String s = edit.getText().toString();
		// An empty code shakes the field instead of sending a request.
		if (TextUtils.isEmpty(s)) {
			edit.startAnimation(getShakeAnimation());
		} else {
			imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Sends the trimmed code and `relation` as text to `joinChildrenClass`. On a
			// successful reply it copies class id, school id, apps and ecampus into the host, the
			// preferences and the stored `Account` row for `ci.userId`, with ecampus saved as 1 or
			// 0. An exception is published as `AlbumConnectException`, and whatever `ci` holds at
			// that point is still returned.
			BaseTask<String, ChildrenInfo> mTask = new BaseTask<String, ChildrenInfo>() {
				@Override
				protected ChildrenInfo doInBackground(String... params) {
					ClassRoomApiImpl service = new ClassRoomApiImpl();
					ChildrenInfo ci = null;
					try {
						String result = service.joinChildrenClass(getActivity(), 
								params[0], relation+"");
						
						ci            = new Gson().fromJson(result, ChildrenInfo.class);
						if (ci != null&&ci.isSuccess()) {
							AppContext app = AppContext.getInstance();
							app.getSettingManager().saveLoginConfig(ci.getConfigs());
							SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
							app.getHost().setClassId(ci.getClassId());
							app.getHost().setApps(ci.apps);
					        app.getHost().setEcampus(ci.ecampus);
					        app.getHost().setSchoolId(ci.getSchoolId());
					        prefer.put("key_class_id", ci.getClassId());
					        prefer.put("key_user_school_id", ci.getSchoolId());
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
						publishProgress(new AlbumConnectException(e.getMessage()));
					}
					return ci;
				}
			};
			mTask.setTaskListener(mTaskListener);
			mTask.setFeedListener(new DefaultFeedListener(edit));
			mTask.execute(s.trim());
		}
	}
	
	private BaseTask.TaskListener<ChildrenInfo> mTaskListener = new BaseTask.TaskListener<ChildrenInfo>() {

		@Override
		public void onSucess(ChildrenInfo result) {
			// A reply with success false shows the server's message and keeps the fragment open;
			// success closes it.
			if (!result.isSuccess()) {
				FoxToast.showWarning(getActivity(), result.message, Toast.LENGTH_SHORT);
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Gson target that adds these reply fields to those of `JoinClassResult`.
	 */
	class ChildrenInfo extends JoinClassResult{
		String childName;
		String classIds;
		String userId;
		boolean ecampus;
		String apps;
		String message;
	}
	
	private void initHeader(View v){
		v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		TextView title = (TextView) v.findViewById(R.id.header_title);
		if (action == ACTION_ATTACH_CHILD) title.setText(R.string.access_code_input_hint);
		else title.setText(R.string.add_role);
	}
	
	private Animation getShakeAnimation(){
		// Loaded on first use and reused for later shakes.
		if (shakeAnim == null) shakeAnim = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.shake);
		return shakeAnim;
	}
	
	private String getRole(){
		// Any action other than `ACTION_ADD_PA_ROLE` is sent as the teacher role.
		return action == ACTION_ADD_PA_ROLE ? "parent" : "teacher";
	}

	private void userBindRole() {
		// Teacher requests need a valid name and a chosen school. Other requests need a valid
		// code, which is stored in `code` for the background task.
		if (action == ACTION_ADD_TA_ROLE) {
			if (!StringUtils.isValidInput(nameEdit.getText().toString().toString())) {
				FoxToast.showToast(getActivity(), R.string.warn_name_empty_input, Toast.LENGTH_SHORT);
				return;
			}
			if (this.schoolId == 0) {
				FoxToast.showToast(getActivity(), R.string.select_school, Toast.LENGTH_SHORT);
				return;
			}
		} else{
			code = edit.getText().toString();
			if (!StringUtils.isValidInput(code)) {
				FoxToast.showToast(getActivity(), R.string.warn_childcode_empty_input, Toast.LENGTH_SHORT);
				return;
			}			
		}
		BaseTask<Void, UserInfo> mTask = new BaseTask<Void, UserInfo>() {
			@Override
			protected UserInfo doInBackground(Void... params) {
				RoleApi service = new RoleApiImpl();
				UserInfo infos = null;
				try {
					String result ;
					// Both calls pass `schoolId`, `relation` and a text argument: the code for a
					// parent, the trimmed name for a teacher.
					if (action == ACTION_ADD_PA_ROLE) {
						result = service.userBindRole(mContext, getRole(),schoolId, code.trim(), relation);
					} else {
						result = service.userBindRole(mContext, getRole(),schoolId, nameEdit.getText().toString().trim(), relation);
					}
					infos = new Gson().fromJson(result, UserInfo.class);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return infos;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		mTask.setTaskListener(new BaseTask.TaskListener<UserInfo>() {
			@Override
			public void onSucess(UserInfo result) {
				// The relation is saved only for the parent role. Then the fragment is popped and
				// the result goes to `target` under the "data" extra.
				if (result.success) {
					if ("parent".equals(getRole())) {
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
			public void onFailed(AlbumConnectException exception) {
				// Every failure shows the same fixed message rather than the exception text.
				FoxToast.showWarning(getActivity(), R.string.ex_login_failed_server_not_response, Toast.LENGTH_SHORT);
			}
		});
			mTask.execute();
	}
	
	/**
	 * Gson target for the role reply; it is put into an Intent extra, hence the
	 * `serialVersionUID`.
	 */
	class UserInfo extends RoleListFragent.RoleBean{
		private static final long serialVersionUID = 1L;
		String msg;
		boolean success;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching role swaps which row is visible and changes `action`, so the button sends a
		// teacher or parent request.
		case R.id.teacherRd:
			if (!teacherRole.isSelected()) {
			teacherRole.setSelected(true);
			parentRole.setSelected(false);
			parentlinear.setVisibility(View.GONE);
			schoollinear.setVisibility(View.VISIBLE);
			action = ACTION_ADD_TA_ROLE;
			}
			break;
		case R.id.parentRd:
			if (!parentRole.isSelected()) {
			parentRole.setSelected(true);
			teacherRole.setSelected(false);
			parentlinear.setVisibility(View.VISIBLE);
			schoollinear.setVisibility(View.GONE);
			action = ACTION_ADD_PA_ROLE;
			}
			break;
			
		case R.id.select_school:
			Intent intent = new Intent(getActivity(), JoinSchoolView.class);
			intent.setAction("bind_school");
			// The chosen school comes back through `onActivityResult`, which does not check the
			// request code.
			startActivityForResult(intent, 1);
			break;
		case R.id.button:
			if (action == ACTION_ATTACH_CHILD)  execPost();
			else   userBindRole();
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves `schoolId` and the label unchanged.
		if(resultCode==Activity.RESULT_OK){			
			SchoolBean bean = (SchoolBean)data.getSerializableExtra("schoolBean");
			this.schoolId   = bean.getId();
			this.schoolNameTv.setText(bean.getName());
		}
	}
}
