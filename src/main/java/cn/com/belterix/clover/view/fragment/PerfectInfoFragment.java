/*
 * Shows and edits the signed-in user's profile: avatar, phone, email, name, and rows that depend
 * on the user's role for school, class, child or parent. The user can also submit these edits.
 * onCreateView inflates the layout once and picks a parent, student or teacher row set from the
 * host contact. It then fills the fields from SettingManager. Each onResume reloads the profile in
 * a BaseTask, and initInfo writes the reply back into both the views and the settings. Row taps
 * launch activities or push fragments whose results come back through onActivityResult. The avatar
 * change runs pick or capture, then crop (request 6), then decode, rotate, save and upload. On
 * exit, a Main host gets its target fragment notified and its back stack popped; any other host
 * gets a confirm dialog first.
 */
package cn.com.belterix.clover.view.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassRoomApiImpl;
import cn.com.belterix.clover.album.api.SettingApi;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.AutoHideSoft;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.tweet.SettingService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.ClassesCodeActivity;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.LoginView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.ModifyMail;
import cn.com.belterix.clover.view.SettingPasscodeActivity;
import cn.com.belterix.clover.view.SmsPatternActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One click listener serves every tappable row, the header OK button and the avatar; onClick
 * dispatches on the clicked view's id.
 */
public class PerfectInfoFragment extends FoxIocFragment implements View.OnClickListener{

	/**
	 * Request codes used with startActivityForResult or setTargetFragment and matched in
	 * onActivityResult. The literals 0, 1, 6 and 11 are also used as request codes elsewhere in
	 * this class, so a new code must avoid those values too.
	 */
	static final int REQUEST_SELECT_SCHOOL = 2;
	static final int REQUEST_ATTACH_PARENT= 3;
	static final int REQUEST_ASSOCIA_PARENT = 4;
	static final int REQUEST_ALTER_TEL= 5;
	static final int REQUEST_ALTER_EMAIL = 7;
	static final int REQUEST_BOUND_RELATION = 8;
	
	private AppContext appContext;
	private BitmapManager bmManager;
	private SettingManager setting;
	
	@Inject
	private SettingService settingService;
	
	private FoxListViewDialog dialogOperater;
	/**
	 * Built once per fragment instance from a random UUID. The same path serves as the camera
	 * output file, the crop output and the file decoded for upload, so all three avatar steps
	 * agree on one file.
	 */
	private String photoName = Constants.buildOriginPictureName(StringUtils.getUUID()+".png");
	/**
	 * Fetched from AppContext in onCreateView. Many methods dereference it, so they depend on
	 * onCreateView having run first.
	 */
	private ContactItem host;
	/**
	 * Set either by getCameraTempFile before a capture or from the picked image's data in
	 * onActivityResult, then handed to the crop.
	 */
	private Uri origUri;
	/**
	 * Decoded avatar from updateHeadToServer. It is recycled right after being saved but the
	 * reference is not cleared, so setHeadPicture only tests it for null.
	 */
	private Bitmap originPic;
	/**
	 * Comes from the arguments; when absent, initMobileInfo fills it from the "key_mobile"
	 * setting.
	 */
	private String tel;
	private String userName;
	
	TextView title;
	
	@ViewInject(id=R.id.avatar_image)
	private ImageView avatarImage;
	
	@ViewInject(id=R.id.tel_ll)
	private View telView;
	@ViewInject(id=R.id.tel)
	private TextView telText;
	@ViewInject(id=R.id.email_ll)
	private View emailView;
	@ViewInject(id=R.id.email)
	private TextView emailText;
	
	/**
	 * Only one of paStup, stdStup and taStup is inflated, chosen by role. The role row fields are
	 * looked up after that inflate, so fields belonging to another role's stub stay null.
	 */
	@ViewInject(id=R.id.paStup)
	private ViewStub paStup;
	private TextView parentNameTv;
	private View parentView;
	
	@ViewInject(id=R.id.line2)
	private View line2;
	@ViewInject(id=R.id.line3)
	private View line3;
	@ViewInject(id=R.id.name)
	private EditText nameEdit;
	@ViewInject(id=R.id.nameView)
	private View nameView;
	
	@ViewInject(id=R.id.stdStup)
	private ViewStub stdStup;
	@ViewInject(id=R.id.userName)
	private TextView accountText;
	/**
	 * Stops the warning toast for a parent's first unsuccessful profile load. Any unsuccessful
	 * reply sets it false, so later failures do show a toast.
	 */
	private boolean firstFlag = true;
	
	@ViewInject(id=R.id.user_name_view)
	private View uNameView;
	
	@ViewInject(id=R.id.code)
	private EditText codeEdit;
	@ViewInject(id=R.id.code_layout)
	private View codeView;
	/**
	 * Becomes true once the server returns a stdno. After that, perferInfo refuses to submit an
	 * empty code field.
	 */
	private boolean hasSetCode;
	
	@ViewInject(id=R.id.taStup)
	private ViewStub taStup;
	private TextView roleTv;
	private View roleView;
	private TextView schoolNameTv;
	private View schoolView;
	private TextView classNameTv;
	private View classView;
	
	/**
	 * Cached root. onCreateView reuses it when the view is recreated, so the init methods run only
	 * once per fragment instance.
	 */
	private View view;
	
	private View childView;
	private TextView childNameTv;
	/**
	 * Kept so that the next onResume can cancel a load that is still running.
	 */
	BaseTask<Void, PersonalInfo> loadMsgTask;
	
	/**
	 * Each argument is stored only when non-null. getString then returns null for a missing one,
	 * and initMobileInfo and initStudentView fall back to settings.
	 */
	public static PerfectInfoFragment newInstance(String tel , String userName){
		PerfectInfoFragment fragment = new PerfectInfoFragment();
		Bundle args = new Bundle();
		if(tel !=null){
			args.putString("tel", tel);
		}
		if(userName !=null){
			args.putString("userName", userName);
		}
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = AppContext.getInstance();
		bmManager = appContext.getBitmapManager();
		setting = appContext.getSettingManager();
		Bundle args = getArguments();
		if(args!=null){
			tel = args.getString("tel");
			userName = args.getString("userName");
		}
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On first creation, host must be read before the role branch, the avatar block and
		// initNameInfo, because all of them dereference it.
		if(view == null){
			view = inflater.inflate(R.layout.perfect_information, null);
			initHeader(view);
			host  = appContext.getHost();
			if(host.isParent()){
				initParentView(view);
			} else if(host.isStudent()){
				initStudentView(view);
			} else {
				initTeacherView(view);
			}
			telView.setOnClickListener(this);
			emailView.setOnClickListener(this);
			avatarImage.setOnClickListener(this);
			
			// Inside Main, the disk cache entry for the photo URL is dropped before display so
			// that a changed avatar is fetched again. Elsewhere, a cache-free load uses the avatar
			// URL built from the base URL and the photo id.
			if (host.getPhoto() != null) {
				if(isAccountInfoPage()){
					bmManager.removeDiskCache(host.getPhoto().getUrl());
					bmManager.displayAvatarImage(host.getPhoto().getUrl(), avatarImage);
				} else {
					bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()), avatarImage);
				}
			}
			
			// These three run after the role init methods, so initMobileInfo overwrites the
			// telText value those methods set from a possibly null tel.
			initEmailInfo();
			initMobileInfo();
			initNameInfo();
			
			if(isAccountInfoPage()){
				View myPw = view.findViewById(R.id.my_pw);
				if(setting.getBoolean("canModifyPwd ")){
					myPw.setVisibility(View.VISIBLE);
					myPw.setOnClickListener(this);
				}
			}
		} else {
			// The cached root may still be attached to its previous container; detaching it first
			// avoids the exception Android throws when a child that already has a parent is added
			// again.
			if(view.getParent() instanceof ViewGroup){
				((ViewGroup) view.getParent()).removeAllViews();
			}
		}
		return view;
	}

	/**
	 * For non-parents, a valid stored name is shown and then locked for students and some builds;
	 * otherwise the field is limited to 8 characters. For parents, the row is hidden outside Main
	 * and read-only inside it, where it holds the relation text set in initInfo or
	 * onActivityResult.
	 */
	private void initNameInfo() {
		if(!host.isParent()){
			if(setting.isValidName()){
				nameEdit.setText(host.getName());
				if(host.isStudent()|| setting.isDaXingVersion()||Constants.SCHOOL_TYPE == CustomVersion.CHANGYAN){
					nameEdit.setEnabled(false);
				} else {
					InputFilter[] filters = {new InputFilter.LengthFilter(8)};
					nameEdit.setFilters(filters);
				}
			} else {
				InputFilter[] filters = {new InputFilter.LengthFilter(8)};
				nameEdit.setFilters(filters);
			}
		} else {
			if(!isAccountInfoPage()){
				nameView.setVisibility(View.GONE);
			} else {
				nameEdit.setEnabled(false);
			}
		}
	}

	/**
	 * A tel passed in the arguments wins. Otherwise the stored mobile is used and also kept in
	 * tel; an empty or missing value shows the not-set text.
	 */
	private void initMobileInfo() {
		if(tel==null){
			tel = setting.getString("key_mobile");
			if(!TextUtils.isEmpty(tel) ){
				telText.setText(tel);
			} else {
				telText.setText(R.string.passcode_no_setting);
			}
		} else {
			telText.setText(tel);
		}
	}

	/**
	 * Order of precedence: the confirmed email first, then a pending "confirmEmail" shown in the
	 * confirm format, then the not-set text.
	 */
	private void initEmailInfo() {
		String email = setting.getString("key_email");
		if(!StringUtils.isEmpty(email)){
			emailText.setText(email);
		} else {
			email = setting.getString("confirmEmail");
			if(!StringUtils.isEmpty(email)){
				emailText.setText(getString(R.string.format_confim_email, email));
			} else {
				emailText.setText(R.string.passcode_no_setting);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadPersonalInfo();
	}
	
	private void loadPersonalInfo(){
		// Cancels an earlier load that is still running, so two replies cannot both write to the
		// views.
		if(loadMsgTask!=null && loadMsgTask.getStatus()==AsyncTask.Status.RUNNING){
			loadMsgTask.cancel(true);
		}
		loadMsgTask = new BaseTask<Void, PersonalInfo> (){
			@Override
			protected PersonalInfo doInBackground(Void... params) {
				// Returns null when the server gives no JSON. Any exception is published as an
				// AlbumConnectException instead of being thrown.
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String json = service.loadPersonalInfo(mContext);
					if(json!=null){
						Gson gson = new Gson();
						return gson.fromJson(json, PersonalInfo.class);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		loadMsgTask.setTaskListener(new BaseTask.TaskListener<PersonalInfo>() {
			@Override
			public void onSucess(PersonalInfo result) {
				// The fragment may be detached by the time the task finishes; in that case the
				// reply is dropped.
				if(getActivity()!=null){
					if(result.isSuccess()){
						initInfo(result);
					} else {
						if(host.isParent() && !firstFlag){
							FoxToast.showWarning(appContext,result.getMsg(), Toast.LENGTH_SHORT);
						}
						firstFlag = false;
					}
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(appContext,exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		loadMsgTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
		loadMsgTask.execute();
	}
	
	/**
	 * Copies the server values into settings and views. A null mobile or email removes the
	 * matching setting key. A schoolId that is null or "-1" leaves key_user_school_id unchanged.
	 */
	private void initInfo(PersonalInfo info){
		if(info.schoolId!=null && !"-1".equals(info.schoolId)){
			setting.putConfig("key_user_school_id", info.schoolId);
		}
		if(info.mobile!=null){
			telText.setText(info.mobile);
			setting.putConfig("key_mobile", info.mobile);
		} else {
			telText.setText(R.string.passcode_no_setting);
			setting.removeConfig("key_mobile");
		}
		// Example: email "a@x" with a null needConfirmEmail stores key_email, removes confirmEmail
		// and shows "a@x". A null email with needConfirmEmail "b@x" removes key_email and shows
		// the formatted pending text for "b@x".
		if(info.email!=null){
			setting.putConfig("key_email", info.email);
			emailText.setText(info.email);
			if(info.needConfirmEmail == null){
				setting.removeConfig("confirmEmail");
			}else {
				setting.putConfig("confirmEmail", info.needConfirmEmail);
			}
		} else {
			setting.removeConfig("key_email");
			if(info.needConfirmEmail!=null){
				setting.putConfig("confirmEmail", info.needConfirmEmail);
				emailText.setText(appContext.getString(R.string.format_confim_email, info.needConfirmEmail));
			}else {
				setting.removeConfig("confirmEmail");
				emailText.setText(R.string.passcode_no_setting);
			}
		}
		// Updates the name only when it differs from the in-memory host name, and then updates the
		// host, the setting and the field together.
		if (info.name != null && !info.name.equals(appContext.getHost().getName())){
			appContext.getHost().setName(info.name);
			setting.putConfig("key_name", info.name);
			nameEdit.setText(info.name);
		}
		// Other type values leave the role rows untouched. Case 5 writes childNameTv, which only
		// initParentView assigns. Case 6 writes parentNameTv, which only initStudentView assigns.
		// When verify is set, school and class names are wrapped in the to_examine HTML format.
		switch (host.getType()) {
		case 4:
			if(info.schoolName!=null){
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
				} else {
					schoolNameTv.setText(info.schoolName);
				}
				// Once a school name arrives, the school row is locked and its listener removed,
				// so the school cannot be changed again from this screen.
				setClickDisable(schoolNameTv,schoolView);
				schoolView.setOnClickListener(null);
			}
			if(info.className!=null){
				if(info.verify){
					classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.className)));
				} else {
					classNameTv.setText(info.className);
				}
			}
			break;
		case 5:
			// A bound child makes the school and class rows visible again, even if initParentView
			// hid them. Inside Main, the name field shows the relation text built from the child
			// name and the stored key_relation.
			if(info.childName!=null){
				childNameTv.setText(info.childName);
				schoolView.setVisibility(View.VISIBLE);
				classView.setVisibility(View.VISIBLE);
				classNameTv.setText(info.className);
				if(isAccountInfoPage()){
					String name = appContext.getString(R.string.rebound_relation,info.childName, setting.getString("key_relation"));
					nameEdit.setText(name);
				}
			} else {
				// The no_code text marks "no child bound". onClick and perferInfo compare against
				// it.
				childNameTv.setText(R.string.no_code);
			}
			if(info.schoolName!=null){
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
				} else {
					schoolNameTv.setText(info.schoolName);
				}
			}
			break;
		case 6:
			if(info.stdno!=null){
				codeEdit.setText(info.stdno);
				hasSetCode = true;
			}
			parentNameTv.setText(info.parentName);
			if(info.schoolName!=null){
				schoolView.setVisibility(View.VISIBLE);
				if(info.verify){
					schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
				} else {
					schoolNameTv.setText(info.schoolName);
				}
			}
			if(info.className!=null){
				if(info.verify){
					classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.className)));
				} else {
					classNameTv.setText(info.className);
				}
			}
			break;
		}
	}
	
	/**
	 * Makes a row look fixed and not clickable: white background, parent disabled, compound
	 * drawables removed and a right margin added. The cast requires v's parent to be a
	 * LinearLayout; any other parent makes it throw ClassCastException.
	 */
	private void setClickDisable(TextView v , View parent){
		parent.setBackgroundColor(Color.WHITE);
		parent.setEnabled(false);
		v.setCompoundDrawables(null, null, null, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		params.setMargins(0,0, appContext.getResources().getDimensionPixelSize(R.dimen.perfect_info_text_margin_right), 0);
		v.setLayoutParams(params);
	}

	/**
	 * Hides the code, user name and separator rows, then inflates the teacher stub. The role row
	 * is clickable only inside Main on non-DaXing builds, locked on DaXing, and hidden otherwise.
	 * An approved school locks the school row.
	 */
	private void initTeacherView(View v) {
		telText.setText(tel);
		codeView.setVisibility(View.GONE);
		uNameView.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		// The ids looked up below exist only after the stub is inflated; before that, findViewById
		// returns null for them.
		taStup.inflate();
		roleView = v.findViewById(R.id.rolelinear);
		roleTv = (TextView) v.findViewById(R.id.roleTv);
		if(isAccountInfoPage() && !setting.isDaXingVersion()){
			roleView.setOnClickListener(this);
		} else if(setting.isDaXingVersion()){
			setClickDisable(roleTv,roleView);
		} else {
			roleView.setVisibility(View.GONE);
		}
		schoolView = v.findViewById(R.id.schoollinear);
		classView = v.findViewById(R.id.classlinear);
		classView.setOnClickListener(this);
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
		String school = setting.getApprovedSchool();
		if(!TextUtils.isEmpty(school)){
			schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, school)));
			setClickDisable(schoolNameTv,schoolView);
		} else {
			schoolView.setOnClickListener(this);
		}
		classNameTv = (TextView) v.findViewById(R.id.classTv);
	}

	/**
	 * The user name falls back to the stored account name. The code field is read-only here. The
	 * parent row is locked on DaXing builds and otherwise opens attachParent.
	 */
	private void initStudentView(View v) {
		if(userName == null){
			userName = setting.getString("key_account_name");
		}
		codeEdit.setEnabled(false);
		accountText.setText(userName);
		stdStup.inflate();
		parentView = v.findViewById(R.id.parentlinear);
		parentNameTv = (TextView) v.findViewById(R.id.parentTv);
		if(setting.isDaXingVersion()){
			setClickDisable(parentNameTv, parentView);
		} else {
			parentView.setOnClickListener(this);
		}
		classView = v.findViewById(R.id.classlinear);
		classView.setOnClickListener(this);
		classNameTv = (TextView) v.findViewById(R.id.classTv);
		schoolView = v.findViewById(R.id.schoollinear);
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
	}
	
	/**
	 * Selects between the behaviour used inside Main and the behaviour used in every other host
	 * activity.
	 */
	private boolean isAccountInfoPage(){
		return getActivity() instanceof Main;
	}

	/**
	 * Works like initTeacherView but adds the child row. Outside Main on non-DaXing builds it also
	 * hides the school and class rows, which initInfo shows again once a child is bound.
	 */
	private void initParentView(View v) {
		telText.setText(tel);
		codeView.setVisibility(View.GONE);
		uNameView.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		paStup.inflate();
		roleView = v.findViewById(R.id.rolelinear);
		roleTv = (TextView) v.findViewById(R.id.roleTv);
		schoolView = v.findViewById(R.id.schoollinear);
		classView = v.findViewById(R.id.classlinear);
		childView = v.findViewById(R.id.childLinear);
		schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
		classNameTv = (TextView) v.findViewById(R.id.classTv);
		childNameTv = (TextView) v.findViewById(R.id.childTv);
		if(isAccountInfoPage() && !setting.isDaXingVersion()){
			roleView.setOnClickListener(this);
		} else if(setting.isDaXingVersion()){
			setClickDisable(roleTv,roleView);
		} else {
			roleView.setVisibility(View.GONE);
			schoolView.setVisibility(View.GONE);
			classView.setVisibility(View.GONE);
		}
		// The class row gets its listener even when it has just been hidden.
		classView.setOnClickListener(this);
		if(!setting.isDaXingVersion()){
			childView.setOnClickListener(this);
		} else {
			setClickDisable(childNameTv, childView);
		}
	}
	/**
	 * Built lazily and reused. Item 0 picks from the gallery with request 0; item 1 captures to
	 * getCameraTempFile with request 1. The dialog is hidden after either choice.
	 */
	private void initDialog() {
		if(dialogOperater == null){
			List<TagItem> operationsList = new ArrayList<TagItem>();
			operationsList.add(new TagItem(getString(R.string.from_album)));
			operationsList.add(new TagItem(getString(R.string.from_camara)));
			ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList , false , getActivity() , false);
			
			dialogOperater = new FoxListViewDialog(getActivity(), R.string.view_settings_head_change, adtReceiver);
			dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					switch (arg2) {
					case 0:
						Intent intentAlbum = new Intent(Intent.ACTION_PICK,null);
						intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						try {
							startActivityForResult(intentAlbum, 0);
						} catch (ActivityNotFoundException e) {
							
						}
						break;
					case 1:
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", false);
						// getCameraTempFile stores origUri as a side effect. onActivityResult case
						// 1 crops that uri and does not read the returned intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
						startActivityForResult(intent, 1);
						break;
					}
					hideOperateDialog();
				}
			});
		}
	}
	/**
	 * Posts the delayed crop launch after a camera result.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Returns the same photoName path every time, so a new capture overwrites the previous file.
	 */
	private Uri getCameraTempFile() {
		File tempPhoto = new File(photoName);
		Uri uri = Uri.fromFile(tempPhoto);
		origUri = uri;
		return uri;
	}
	
	/**
	 * The back button hides the keyboard and then follows the same two branches as onKeyDown. The
	 * header operate button shows OK and routes through onClick to perferInfo. The title depends
	 * on the host activity.
	 */
	private void initHeader(View v) {
		v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AutoHideSoft(getActivity()).hideSoftInput();
				if(getActivity() instanceof Main){
					invokeTarget();
					getActivity().getSupportFragmentManager().popBackStack();
				} else {
					showLogoutDialog();
				}
			}
		});
		title = (TextView) v.findViewById(R.id.header_title);
		if(getActivity() instanceof Main){
			title.setText(R.string.user_info);
		} else {
			title.setText(R.string.perfect_info);
		}
		TextView oper = (TextView) v.findViewById(R.id.header_operate);
		oper.setVisibility(View.VISIBLE);
		oper.setText(R.string.tv_ok);
		oper.setOnClickListener(this);
	}
	FoxConfirmDialog logoutDialog;
	/**
	 * Created once and reused. Confirming from AppStart opens LoginView and finishes; from
	 * LoginView it clears fragments and input; from any other host it finishes the activity.
	 */
	public void showLogoutDialog() {
		if(logoutDialog == null){
			logoutDialog = new FoxConfirmDialog(getActivity(), R.string.view_settings_offline, R.string.exit_dialog_content);
			logoutDialog.setCanceledOnTouchOutside(true);
			logoutDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() instanceof AppStart) {
						toLoginView();
					} else if (getActivity() instanceof LoginView) {
						clearFragment();
						LoginView login = (LoginView) getActivity();
						login.clearInput();
					} else {
						getActivity().finish();
					}
				}
			});
			logoutDialog.setOnNegativeButtonClickListener(null);
		}
		logoutDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(getActivity() instanceof Main){
				invokeTarget();
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				showLogoutDialog();
			}
			result = true;
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void toLoginView() {
		Intent intent = new Intent(getActivity(), LoginView.class);
		startActivity(intent);
		getActivity().finish();
	}
	/**
	 * With more than one entry, entry 0 and everything above it are popped immediately and one
	 * more pop is queued. Example: with 3 entries, all 3 go in the immediate pop. With exactly one
	 * entry, that entry is popped; with none, nothing happens.
	 */
	public void clearFragment() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if(count>1){
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.popBackStack();
		} else if(count == 1){
			fm.popBackStack();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rolelinear:
			// Role switching is allowed only when the settings permit bound accounts.
			if(setting.isCanBoundAccount()){
				switchRole();
			} else {
				FoxToast.showToast(appContext, R.string.not_bound_account, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.schoollinear:
			joinSchool();
			break;
		case R.id.parentlinear:
			if(setting.isOpenReg()){
				attachParent();
			} else {
				FoxToast.showToast(appContext, R.string.not_open_regist, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.childLinear:
			// An empty child name, or the no-code text, means no child is bound yet, so the
			// association flow opens. Otherwise the existing relation is edited.
			if(TextUtils.isEmpty(childNameTv.getText())
					|| getString(R.string.no_code).equals(childNameTv.getText().toString())){
				associaParent();
			} else {
				reboundRelation();
			}
			break;
		case R.id.classlinear:
			joinClass();
			break;
		case R.id.avatar_image:
			initDialog();
			dialogOperater.show(false);
			break;
		case R.id.tel_ll:
			alterTel();
			break;
		case R.id.email_ll:
			alterEmail();
			break;
		// my_pw is clickable only when onCreateView made it visible inside Main.
		case R.id.my_pw:
			if(setting.isDaXingVersion()){
				getDxingPwChangeUri();
			} else {
				Intent intent = new Intent(getActivity(), SettingPasscodeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.header_operate:
			perferInfo();
			break;
		}
	}
	/**
	 * Fetches a URL from SettingApi and opens it in a web view titled alter_password. An
	 * unsuccessful reply shows the server message.
	 */
	private void getDxingPwChangeUri() {
		BaseTask<Void, UriBean> mTask = new BaseTask<Void, UriBean>() {
			@Override
			protected UriBean doInBackground(Void... params) {
				SettingApi service = new SettingApiImpl();
				try {
					String json = service.getDxingPwChangeUri();
					if(json!=null){
						return new Gson().fromJson(json, UriBean.class);
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new BaseTask.TaskListener<UriBean>() {
			@Override
			public void onSucess(UriBean result) {
				if(result.isSuccess()){
					UIhelper.goToWebView(getActivity(),result.data, getString(R.string.alter_password), false);
				} else {
					FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				
			}
		});
		mTask.execute();
	}
	/**
	 * Hands the stored relation and the current child name to BoundRelationFragment through its
	 * fields. The reply comes back to onActivityResult with REQUEST_BOUND_RELATION, and that
	 * handler reads a "relation" extra from data.
	 */
	private void reboundRelation() {
		String relation = setting.getString("key_relation");
		BoundRelationFragment fragment = new BoundRelationFragment();
		fragment.relations = relation;
		fragment.childName = childNameTv.getText().toString();
		fragment.setTargetFragment(this, REQUEST_BOUND_RELATION);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	private void switchRole() {
		UIhelper.addFragmentToStack(getActivity(), new RoleListFragent());
	}
	/**
	 * Checks run in order and the first failure shows a warning and stops. A non-parent needs a
	 * name. A parent needs a bound child, meaning the text is neither empty nor no_code. A code
	 * the server already set cannot be cleared. Only when all checks pass is the form submitted.
	 */
	private void perferInfo() {
		String name = TextUtils.isEmpty(nameEdit.getText().toString())?"":nameEdit.getText().toString();
		if(!host.isParent() && TextUtils.isEmpty(name)){
			FoxToast.showWarning(getActivity(), R.string.warn_name_empty_input, Toast.LENGTH_SHORT);
		} else if(host.isParent() && (TextUtils.isEmpty(childNameTv.getText().toString())
				|| getString(R.string.no_code).equals(childNameTv.getText().toString()))){
			FoxToast.showWarning(getActivity(), R.string.not_no_bound_child, Toast.LENGTH_SHORT);
		} else if(hasSetCode && TextUtils.isEmpty(codeEdit.getText())){
			FoxToast.showWarning(getActivity(), R.string.warn_clear_code, Toast.LENGTH_SHORT);
		} else {
			execGet();
		}
	}
	
	/**
	 * Sends RESULT_OK with null data directly to the target fragment's onActivityResult so it can
	 * refresh. Does nothing when no target is set.
	 */
	private void invokeTarget(){
		Fragment target = getTargetFragment();
		if(target!=null){
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
		}
	}
	/**
	 * Sends the name and the code, in that order, as task params to perfectPerInfo. The result is
	 * true only when the reply's "success" is true; otherwise the reply's "msg" is published.
	 */
	private void execGet(){
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				ClassRoomApiImpl service = new ClassRoomApiImpl();
				try {
					String json = service.perfectPerInfo(getActivity(),params);
					if(json!=null){
						JSONObject result = new JSONObject(json);
						if(result.optBoolean("success")){
							return true;
						} else {
							publishProgress(new AlbumConnectException(result.getString("msg")));
						}
					}
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return false;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					// Non-parents save the name to the local table, the host and the setting.
					// Students then get the field locked.
					if (!host.isParent()) {
						String name = nameEdit.getText().toString();
						updateName(name);
						host.setName(name);
						setting.putConfig("key_name", name);
					}
					if (host.isStudent()) {
						nameEdit.setEnabled(false);
					}
					String schoolId = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");

					// A "-1" school id with a school shown warns that review is pending and stays.
					// An empty school text warns that a school must be joined and stays. Only
					// otherwise does the screen close: back to the target in Main, or starting
					// Main and finishing elsewhere.
					if ("-1".equals(schoolId) && !TextUtils.isEmpty(schoolNameTv.getText())) {
						FoxToast.showWarning(getActivity(), R.string.warn_school_need_review, Toast.LENGTH_SHORT);
					} else if (TextUtils.isEmpty(schoolNameTv.getText())) {
						FoxToast.showWarning(getActivity(), R.string.warn_must_join_school, Toast.LENGTH_SHORT);
					} else {
						if (getActivity() instanceof Main) {
							invokeTarget();
							getActivity().getSupportFragmentManager().popBackStack();
						} else {
							Intent intent = new Intent(getActivity(), Main.class);
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(nameEdit.getText().toString(),codeEdit.getText().toString());
	}
	/**
	 * The bound arguments keep quotes in a name from breaking the statement. The update changes
	 * the name column of tb_account for the host's id.
	 */
	private void updateName(String name) {
		DbUtils db = DbManager.getCloverDbUtils(getActivity());
		db.getDatabase().execSQL("UPDATE tb_account SET name = ? WHERE userId = ?;", new Object[]{name, host.getId()});
	}
	/**
	 * With no parent yet, opens RegistFragment, which reports back through setTarget. Otherwise
	 * opens ParentListFragment with REQUEST_ASSOCIA_PARENT. commitAllowingStateLoss lets the
	 * commit go through after state has been saved, but the change can then be lost on restore.
	 */
	private void attachParent() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		if(TextUtils.isEmpty(parentNameTv.getText())){
			RegistFragment fragment = RegistFragment.newInstance(null, null, null, 6);
			fragment.setTarget(this);
			ft.replace(R.id.fragment_container, fragment);
		} else {
			ParentListFragment fragment = new ParentListFragment();
			fragment.setTargetFragment(this, REQUEST_ASSOCIA_PARENT);
			ft.replace(R.id.fragment_container,fragment);
		}
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	private void associaParent() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		AssociaParentFragment fragment = AssociaParentFragment.newInstance(1);
		fragment.setTargetFragment(this);
		ft.replace(R.id.fragment_container,fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Request 11 has no case in onActivityResult; the class row is refreshed by the
	 * loadPersonalInfo call in onResume.
	 */
	private void joinClass() {
		Intent intent = new Intent(getActivity(), ClassesCodeActivity.class);
		intent.setAction("join_class");
		startActivityForResult(intent, 11);
	}
	
	/**
	 * REQUEST_SELECT_SCHOOL has no case in onActivityResult either; the school row is refreshed on
	 * resume.
	 */
	private void joinSchool() {
		Intent intent = new Intent(getActivity(), JoinSchoolView.class);
		intent.setAction("select_school");
		startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
	}
	
	private void alterEmail() {
		Intent intent =new Intent(getActivity(), ModifyMail.class);
		startActivityForResult(intent, REQUEST_ALTER_EMAIL);
	}
	
	/**
	 * The result handler re-reads key_mobile from settings rather than reading the returned
	 * intent.
	 */
	private void alterTel() {
		Intent intent =new Intent(getActivity(), SmsPatternActivity.class);
		intent.putExtra("ViewFlag", "myaccount_view_flag");
		startActivityForResult(intent, REQUEST_ALTER_TEL);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0://相册
				if (data != null) {
					origUri = data.getData();
					startActionCrop(origUri);
				}
				break;
			case 1://拍照
				// Launches the crop 10 ms later through the handler, not from inside this
				// callback.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActionCrop(origUri);
					}
				}, 10);
				break;
			case REQUEST_ALTER_TEL:
				telText.setText(setting.getString("key_mobile"));
				break;
			case 6:
				// 从uri获取头像到sd卡
				updateHeadToServer(photoName);
				break;
			case REQUEST_ALTER_EMAIL:
				String email =setting.getString("key_email");
				if(!StringUtils.isEmpty(email)){
					emailText.setText(email);
				} else {
					email = setting.getString("confirmEmail");
					// Shown in the confirm format whenever no confirmed email is stored.
					emailText.setText(getString(R.string.format_confim_email, email));
				}
				break;
			case REQUEST_BOUND_RELATION:
				// The relation text is built from the current child name and the returned
				// relation. It uses the same format initInfo uses for case 5 and is stored as both
				// key_name and the host name.
				String childName = childNameTv.getText().toString();
				String relation = data.getStringExtra("relation");
				String name = appContext.getString(R.string.rebound_relation,childName,relation);
				setting.putConfig("key_name", name);
				setting.putConfig("key_relation", relation);
				appContext.getHost().setName(name);
				nameEdit.setText(name);
				break;
			}
		}
	}

	/**
	 * Asks the crop activity to write a 150 by 150 image at quality 100 to photoName and to answer
	 * with request 6. That file is the one updateHeadToServer decodes.
	 */
	private void startActionCrop(Uri uri){
		Intent intent = new Intent(Constants.ACTION_CROP);
		intent.putExtra("output", photoName);
		intent.putExtra("uri", uri);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("quality", 100);
		startActivityForResult(intent, 6);
	}
	/**
	 * The memory cache key combines the photo URL with the ImageView's current width and height,
	 * so it matches only an entry cached at that same size. The disk entry is removed too, forcing
	 * a fresh fetch.
	 */
	private void clearCache(){
		ImageSize targetSize = new ImageSize(avatarImage.getWidth(), avatarImage.getHeight());
		String memoryCacheKey = MemoryCacheUtils.generateKey(host.getPhoto().getUrl(), targetSize);
		bmManager.clearMemoryCache(memoryCacheKey);
		bmManager.removeDiskCache(host.getPhoto().getUrl());
	}
	/**
	 * Uploads the file at filePath as the host's head picture through settingService. Exceptions
	 * are published rather than thrown, and a true result refreshes the avatar through
	 * setHeadPicture.
	 */
	private void UpdateHeadToServer(final String filePath) {
		BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					settingService.changeHeadPicture(host.getId(), params[0]);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return true;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(line2));
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSucess(Boolean result) {
				if (result) {
					setHeadPicture();
				}
			}
			
			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(getActivity(),exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.execute(filePath);
	}
	private void hideOperateDialog(){
		if(dialogOperater!=null){
			dialogOperater.hide();
		}
	}
	
	/**
	 * With no decoded picture, the default avatar is shown. Otherwise Main clears both caches
	 * before displaying the server URL, and other hosts load it without cache.
	 */
	private void setHeadPicture(){
		if(originPic == null){
			avatarImage.setImageResource(R.drawable.default_avatar);
		} else {
			if(isAccountInfoPage()){
				clearCache();
				bmManager.displayAvatarImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()), avatarImage);
			} else {
				bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()), avatarImage);
			}
		}
	}
	
	/**
	 * Decodes the crop output at full scale (inSampleSize 1) and rotates it by the degree read
	 * from the file when that degree is non-zero; for example, 90 gives one rotation before
	 * saving. It then saves the image under the photo id, recycles the bitmap and uploads the
	 * saved copy. host.getPhoto() must be non-null here.
	 */
	private void updateHeadToServer(String picturePath) {
		BitmapFactory.Options opts = BitmapUtils.unOomOpts();
		opts.inSampleSize = 1;
		originPic = BitmapFactory.decodeFile(picturePath, opts);
		int degree = PhoneUtils.readPictureDegree(picturePath);
		if(degree!=0){
			originPic = BitmapUtils.rotateBitmap(originPic, degree);
		}
		FoxBitmap foxBitmap = host.getPhoto();
		// filePath must name the file that persistImageToSdCard writes: the same directory plus
		// the photo id.
		String filePath = Constants.buildContactPhotoPath() + foxBitmap.getId();
		BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), foxBitmap.getId(), originPic);

		if (originPic != null) {
			originPic.recycle();
		}
		UpdateHeadToServer(filePath);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(originPic!=null){
			originPic.recycle();
		}
	}
	/**
	 * Gson fills these fields by name from the profile JSON, so each field name must match its
	 * key. isSuccess and getMsg come from MsgResult.
	 */
	class PersonalInfo extends MsgResult{
		String schoolId;
		String schoolName;
		String className;
		String name;
		String mobile;
		String email;
		String childUid;
		String childName;
		boolean verify;
		String stdno;
		String parentName;
		String needConfirmEmail;
	}
	/**
	 * data holds the URL that getDxingPwChangeUri opens in the web view.
	 */
	class UriBean extends MsgResult{
		String data;
	}
}
