/*
 * Shows and edits the signed-in user's profile: name, code, phone, email, avatar, and the school,
 * class, parent, child or role rows that apply to the host. onCreateView builds the layout once
 * and inflates one of three stubs depending on whether the host is a parent, a student or neither.
 * Each onResume then fetches the profile in the background, and initInfo writes it both to the
 * views and to SettingManager keys that other methods read back. Tapping a row opens another
 * activity or fragment, and its result comes back through onActivityResult. The avatar runs
 * through pick or capture, then crop, then decode, rotate, save and upload, while confirming
 * submits the name and code and then leaves the screen.
 */
package cn.com.belterix.account;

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

import butterknife.Bind;

import cn.com.belterix.classcenter.ClassesCodeActivity;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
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
import cn.com.belterix.clover.manager.tweet.SettingServiceImpl;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.view.CropperActivity;
import cn.com.belterix.clover.view.JoinSchoolView;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.bean.ContactItem;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.utils.BitmapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the single click listener for the header confirm button, the avatar, phone, email and
 * password rows, and the rows from the inflated stub; onClick dispatches on the view id.
 */
public class PerfectInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by PerfectInfoFragment$$ViewBinder.bind and set back to null by its unbind, so these
     * fields are only valid while the view is bound.
     */
    @Bind(R.id.code_layout) View             codeView;
    @Bind(R.id.user_name_view) View          uNameView;
    @Bind(R.id.line2) View                   line2;
    @Bind(R.id.line3) View                   line3;
    @Bind(R.id.name) EditText                nameEdit;
    @Bind(R.id.nameView) View                nameView;
    @Bind(R.id.code) EditText                codeEdit;
    @Bind(R.id.tel) TextView                 telText;
    @Bind(R.id.email) TextView               emailText;
    @Bind(R.id.userName) TextView            accountText;
    @Bind(R.id.tel_ll) View                  telView;
    @Bind(R.id.email_ll) View                emailView;
    @Bind(R.id.avatar_image) ImageView       avatarImage;

    /**
     * Only one of these stubs is ever inflated, chosen in onCreateView by host kind, and the rows
     * inside it are looked up from the root view after inflation.
     */
    @Bind(R.id.paStup) ViewStub paStup;
    @Bind(R.id.stdStup) ViewStub stdStup;
    @Bind(R.id.taStup) ViewStub taStup;

    /**
     * Request codes whose results come back to onActivityResult. The values 0, 1, 6 and 11 are
     * also used there as literals for the gallery, camera, crop and join-class requests, so a new
     * code must not reuse them.
     */
    static final int REQUEST_SELECT_SCHOOL   = 2;
    static final int REQUEST_ATTACH_PARENT   = 3;
    static final int REQUEST_ASSOCIA_PARENT  = 4;
    static final int REQUEST_ALTER_TEL       = 5;
    static final int REQUEST_ALTER_EMAIL = 7;
    static final int REQUEST_BOUND_RELATION = 8;

    private BitmapManager    bmManager;
    /**
     * Signed-in contact, read in onCreateView. Its kind selects the stub, and its photo id names
     * both the avatar URL and the saved avatar file.
     */
    private ContactItem      host;
    private AppContext       appContext;
    /**
     * Phone number from newInstance. When it is null, initMobileInfo falls back to the stored
     * key_mobile value.
     */
    private String           tel;
    /**
     * Taken from the arguments, but initStudentView replaces it with the stored account name.
     */
    private String           userName;

    /**
     * Each init method sets only some of these fields, and the rest stay null for the fragment's
     * life, so code that reads them must follow the same host split.
     */
    private View             parentView;
    private View             childView;
    private View             schoolView;
    private View             classView;
    private TextView         parentNameTv;
    private TextView         schoolNameTv;
    private TextView         classNameTv;
    private TextView         childNameTv;
    private TextView         roleTv;
    private View             roleView;

    /**
     * Root view cached across onCreateView calls, so the layout, the stub and the listeners are
     * built once per fragment instance.
     */
    private View             view;
    /**
     * Built once per instance from a random UUID. The camera writes to this path, the cropper
     * writes its output here, and updateHeadToServer decodes the file from here.
     */
    private String           photoName = Constants.buildOriginPictureName(StringUtils.getUUID() + ".png");
    /**
     * Source image handed to the cropper: either the URI picked from the gallery or the camera
     * file URI recorded by getCameraTempFile.
     */
    private Uri              origUri;
    /**
     * Holds the decoded and rotated avatar. After saving, only its null state is read, when
     * setHeadPicture chooses between the default drawable and a reload.
     */
    private Bitmap           originPic;
    private SettingService   settingService;
    private FoxListViewDialog dialogOperater;
    /**
     * Becomes false after the first unsuccessful profile response, so a parent sees the server's
     * warning only from the second failure on.
     */
    private boolean          firstFlag       = true;
    /**
     * Used to post the crop a moment after a camera capture returns.
     */
    private Handler          mHandler        = new Handler();
    private SettingManager   setting;
    /**
     * Set once the server returns a code and never reset, so from then on perferInfo refuses to
     * submit an empty code field.
     */
    private boolean          hasSetCode;

    /**
     * Either argument may be null; its key is then left out of the bundle, and onCreate reads null
     * back for it.
     */
    public static PerfectInfoFragment newInstance(String tel, String userName) {
        PerfectInfoFragment fragment = new PerfectInfoFragment();
        Bundle args = new Bundle();
        if (tel != null) {
            args.putString("tel", tel);
        }
        if (userName != null) {
            args.putString("userName", userName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resolves the shared services before any view work, because onCreateView and every later
        // method rely on appContext, setting and bmManager being set.
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        settingService = new SettingServiceImpl();
        bmManager = appContext.getBitmapManager();
        setting = appContext.getSettingManager();
        Bundle args = getArguments();
        if (args != null) {
            tel = args.getString("tel");
            userName = args.getString("userName");
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the first call builds the layout. Later calls reuse the cached tree, which matters
        // because an inflated ViewStub has left its parent and calling inflate on it again throws.
        if (view == null) {
            view = inflater.inflate(R.layout.perfect_information,
                    null);
            initHeader(view);

            host = appContext.getHost();
            // Exactly one stub is inflated. Because of the order of the tests, a host that reports
            // both parent and student is handled as a parent, and any other host goes to
            // initTeacherView.
            if (host.isParent()) {
                initParentView(view);
            } else if (host.isStudent()) {
                initStudentView(view);
            } else {
                initTeacherView(view);
            }

            telView.setOnClickListener(this);
            emailView.setOnClickListener(this);

            avatarImage.setOnClickListener(this);
            if(host.getPhoto() != null) {
                // On the account page the disk cache entry for the photo URL is dropped before
                // display, so a fresh copy is fetched. Elsewhere the URL is rebuilt from the photo
                // id and loaded without caching.
                if (isAccountInfoPage()) {
                    String url = host.getPhoto().getUrl();
                    if(!TextUtils.isEmpty(url)) {
                        bmManager.removeDiskCache(url);
                        bmManager.displayAvatarImage(url, avatarImage);
                    }
                } else {
                    bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()), avatarImage);
                }
            }
			//email
			initEmailInfo();
			//mobile
			initMobileInfo();

            initNameInfo();
            // The password row stays hidden unless this is the account page and either the build's
            // custom version is DAXING or the stored setting flag is true.
            if(isAccountInfoPage()){
            	View myPw = view.findViewById(R.id.my_pw);
            	if(Constants.SCHOOL_TYPE == CustomVersion.DAXING){
            		myPw.setVisibility(View.VISIBLE);
            		myPw.setOnClickListener(this);
            	}else if(setting.getBoolean("canModifyPwd ")){
            		myPw.setVisibility(View.VISIBLE);
            		myPw.setOnClickListener(this);
            	}
            }
        } else {
            // A view can have only one parent, so the cached tree is detached before it is
            // returned. This clears every child of the old parent, not only this view.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
        }
        return view;
    }

	/**
	 * A non-parent with a valid stored name sees that name prefilled. Non-students outside DAXING
	 * and CHANGYAN builds may edit it, capped at 8 characters, while students and those builds get
	 * a disabled field. Without a valid name the field stays editable with the same cap. For
	 * parents the row is hidden off the account page and shown read-only on it.
	 */
	private void initNameInfo() {
		if(!host.isParent()){
            if(setting.isValidName()){
                nameEdit.setText(host.getName());
                if (!host.isStudent() && !setting.isDaXingVersion() && Constants.SCHOOL_TYPE != CustomVersion.CHANGYAN) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(8)};
                    nameEdit.setFilters(filters);
                } else {
                    nameEdit.setEnabled(false);
                }
            }else {
                InputFilter[] filters = {new InputFilter.LengthFilter(8)};
                nameEdit.setFilters(filters);
            }
        }else{
            if (!isAccountInfoPage()) {
                nameView.setVisibility(View.GONE);
            } else {
                nameEdit.setEnabled(false);
            }
        }
	}

	/**
	 * A tel argument takes priority. Otherwise the stored key_mobile is shown, or the not-set text
	 * when that is empty. This runs after the init methods have set telText from tel, so it
	 * replaces their possibly null value, and initInfo later overwrites it with the server's
	 * number.
	 */
	private void initMobileInfo() {
		if(tel == null){
			tel = setting.getString("key_mobile");
			if(!TextUtils.isEmpty(tel)){
				telText.setText(tel);
			}else{
				telText.setText(R.string.passcode_no_setting);
			}
		} else {
			telText.setText(tel);
		}
	}

	/**
	 * Shows a confirmed email first, then a pending one wrapped in the format_confim_email string,
	 * then the not-set text. These are the keys initInfo writes, so the screen shows the last
	 * fetched values until the reload from onResume arrives.
	 */
	private void initEmailInfo() {
		String email = setting.getString("key_email");
		if(!StringUtils.isEmpty(email)){
			emailText.setText(email);
		} else {
			email = setting.getString("confirmEmail");
			if(!StringUtils.isEmpty(email)) {
				emailText.setText(getString(R.string.format_confim_email, email));
			} else {
				emailText.setText(R.string.passcode_no_setting);
			}
		}
	}


    @Override
    public void onResume() {
        // The profile is fetched again on every resume, so changes made in the screens launched
        // from here show up once this one is back in front.
        super.onResume();
        loadPersonalInfo();
    }

    /**
     * Kept so that a fetch still running when onResume fires again can be cancelled before a new
     * one starts. Only a task in the RUNNING state is cancelled.
     */
    BaseTask<Void, PersonalInfo> loadMsgTask;
    private void loadPersonalInfo() {
        if (loadMsgTask != null
                && loadMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadMsgTask.cancel(true);
        }
        loadMsgTask = new BaseTask<Void, PersonalInfo>() {

            @Override
            protected PersonalInfo doInBackground(Void... params) {
                ClassRoomApiImpl service = new ClassRoomApiImpl();
                try {
                    String json = service.loadPersonalInfo(mContext);
                    if (json != null) {
                        Gson gson = new Gson();
                        return gson.fromJson(json, PersonalInfo.class);
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        loadMsgTask.setTaskListener(new BaseTask.TaskListener<PersonalInfo>() {

            @Override
            public void onSuccess(PersonalInfo result) {
                // Stops if the fragment was detached while the request ran, because the views
                // below belong to a screen that is no longer shown.
                if (getActivity() == null) {
                    return;
                }
                if (result.isSuccess()) {
                    initInfo(result);
                } else {
                    // Parents get no warning for the first failed response and the server's
                    // message for each later one; other hosts never see this warning.
                    if(host.isParent()){
                        if(!firstFlag){
                            FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                    firstFlag = false;
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        // The feed listener is attached to the whole window's decor view, while the other tasks in
        // this class use line2, so getActivity() must be non-null when this runs.
        loadMsgTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow()
                .getDecorView()));
        loadMsgTask.execute();
    }

    private void initInfo(PersonalInfo info) {
        // A school id of "-1" is never stored, which keeps whatever id was stored before. execGet
        // reads a key of the same name and treats "-1" as a school still under review.
        if(info.schoolId != null && !"-1".equals(info.schoolId)) {
            setting.putConfig("key_user_school_id", info.schoolId);
        }
        // A null mobile clears the stored key as well as the text, so a later initMobileInfo with
        // no tel argument shows the not-set text.
        if(info.mobile != null){
            telText.setText(info.mobile);
            setting.putConfig("key_mobile", info.mobile);
        }else{
            telText.setText(R.string.passcode_no_setting);
            setting.removeConfig("key_mobile");
        }
        // Whichever branch runs, key_email and confirmEmail end up mirroring the response, with a
        // null field meaning the key is removed. The text prefers the confirmed address, then the
        // pending one through the format string, then the not-set text.
        if(info.email != null){
            setting.putConfig("key_email", info.email);
            emailText.setText(info.email);
            if(info.needConfirmEmail == null) {
                setting.removeConfig("confirmEmail");
            } else {
                setting.putConfig("confirmEmail", info.needConfirmEmail);
            }
        } else {
            setting.removeConfig("key_email");
            if(info.needConfirmEmail != null){
                setting.putConfig("confirmEmail", info.needConfirmEmail);
                emailText.setText(appContext.getString(R.string.format_confim_email, info.needConfirmEmail));
            } else {
                setting.removeConfig("confirmEmail");
                emailText.setText(R.string.passcode_no_setting);
            }
        }
        // Only a non-null name that differs from the host's current name is applied: to the
        // in-memory host, to the current user model in JXT builds, to key_name and to the field. A
        // null name leaves the field as initNameInfo set it.
        if(info.name != null && !info.name.equals(appContext.getHost().getName())){
            appContext.getHost().setName(info.name);
            if(Constants.SCHOOL_TYPE == CustomVersion.JXT) {
                UserModel userModel = EClassApplication.getApplication().getCurrentUser();
                userModel.setUserName(info.name);
            }
            setting.putConfig("key_name", info.name);
            nameEdit.setText(info.name);
        }
        
        // The cases read rows that only some init methods set: case 5 uses childNameTv, schoolView
        // and classView, case 6 uses codeEdit and parentNameTv, and case 4 locks the school row
        // once a school is known. Any other type changes nothing here.
        switch (host.getType()) {
        case 5:
            if(info.childName != null){
                childNameTv.setText(info.childName);
                schoolView.setVisibility(View.VISIBLE);
                classView.setVisibility(View.VISIBLE);
                classNameTv.setText(info.className);
                if (isAccountInfoPage()) {
                    // Built from the child's name and the stored relation, the same way
                    // onActivityResult builds the name after the relation is changed.
                    String name = appContext.getString(R.string.rebound_relation, info.childName, setting.getString("key_relation"));
                    nameEdit.setText(name);
                }
            }else{
                // noChildBound compares the child row against this same text, so this is how a
                // missing child is marked for the click handler and for perferInfo.
                childNameTv.setText(R.string.no_code);
            }
            if(info.schoolName != null){
                if(info.verify){//待审核
                    // Html.fromHtml is needed because the to_examine format carries markup around
                    // the school name.
                    schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
                }else{//完成审核
                    schoolNameTv.setText(info.schoolName);
                }
            }
            break;
        case 6:
            if(info.stdno != null){
                // After this, perferInfo treats an empty code field as an attempt to clear the
                // code and refuses to submit.
                codeEdit.setText(info.stdno);
                hasSetCode = true;
            }
            parentNameTv.setText(info.parentName);
            if(info.schoolName != null){
                schoolView.setVisibility(View.VISIBLE);
                if(info.verify){
                    schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
                }else{
                    schoolNameTv.setText(info.schoolName);
                }
            }
            if(info.className != null){
                if(info.verify){
                    classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.className)));
                }else{
                    classNameTv.setText(info.className);
                }
            }
            break;
        case 4:
            if(info.schoolName != null){
                if(info.verify){
                    schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.schoolName)));
                }else{
                    schoolNameTv.setText(info.schoolName);
                }
                // With a known school the row becomes plain display: white background, disabled,
                // no drawables, and its listener removed.
                setClickDisable(schoolNameTv, schoolView);
                schoolView.setOnClickListener(null);
            }
            if(info.className != null){
                if(info.verify){
                    classNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, info.className)));
                }else{
                    classNameTv.setText(info.className);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Turns a tappable row into read-only display. The parent row is disabled, the text view's
     * compound drawables are removed, and a fixed right margin takes their place. The cast
     * requires the text view to sit directly in a LinearLayout; any other parent yields different
     * LayoutParams and a ClassCastException.
     */
    private void setClickDisable(TextView v, View parent) {
        parent.setBackgroundColor(Color.WHITE);
        parent.setEnabled(false);
        v.setCompoundDrawables(null, null, null, null);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.setMargins(0, 0, appContext.getResources().getDimensionPixelSize(R.dimen.perfect_info_text_margin_right), 0);
        v.setLayoutParams(params);
    }

    /**
     * Filled by Gson from the profile response, matching JSON keys to these field names as
     * written. Keys absent from the response leave the strings null and verify false.
     */
    class PersonalInfo extends MsgResult {
        String parentName;
        String stdno;
        String schoolName;
        String className;
        String childName;
        String mobile;
        boolean verify;
        String name;
        String childUid;
        String email;
        String needConfirmEmail;
        String schoolId;
    }

    /**
     * Hides the code and account rows, inflates taStup and wires the role, school and class rows.
     * The role row is tappable only on the account page in builds that are neither DAXING nor JXT.
     * Off that page it is hidden in those builds, and in DAXING or JXT builds it is shown locked.
     * A stored approved school is shown as under review, and its row is locked.
     */
    private void initTeacherView(View v) {
        // tel may still be null here; initMobileInfo runs later in onCreateView and replaces this
        // text.
        telText.setText(tel);
        codeView.setVisibility(View.GONE);
        uNameView.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        // The stub must be inflated before findViewById can reach the rows it contains.
        taStup.inflate();
        roleView = v.findViewById(R.id.rolelinear);
        roleTv = (TextView)v.findViewById(R.id.roleTv);
		if(isAccountInfoPage() && !setting.isDaXingVersion() && Constants.SCHOOL_TYPE != CustomVersion.JXT){
			roleView.setOnClickListener(this);
		}else{
            if (!setting.isDaXingVersion() && Constants.SCHOOL_TYPE != CustomVersion.JXT) {
                roleView.setVisibility(View.GONE);
            } else {
                setClickDisable(roleTv, roleView);
            }
		}
        schoolView = v.findViewById(R.id.schoollinear);
        classView = v.findViewById(R.id.classlinear);
        classNameTv = (TextView) v.findViewById(R.id.classTv);
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            setClickDisable(classNameTv, classView);
        } else {
            classView.setOnClickListener(this);
        }

        schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
        String school = setting.getApprovedSchool();
        if(!TextUtils.isEmpty(school)){
            schoolNameTv.setText(Html.fromHtml(appContext.getString(R.string.to_examine, school)));
            setClickDisable(schoolNameTv, schoolView);
        } else {
            schoolView.setOnClickListener(this);
        }
    }

    /**
     * Shows the stored account name and a disabled code field, then inflates stdStup. The parent
     * row is locked in DAXING builds and the class row in JXT builds; otherwise both are tappable.
     * The school row is looked up but gets no listener here, so it is not tappable for this host.
     */
    private void initStudentView(View v) {
        userName = setting.getString("key_account_name");
        codeEdit.setEnabled(false);
        accountText.setText(userName);
        stdStup.inflate();
        parentView = v.findViewById(R.id.parentlinear);
        parentNameTv = (TextView)v.findViewById(R.id.parentTv);
        if (setting.isDaXingVersion()) {
            setClickDisable(parentNameTv, parentView);
        } else {
            parentView.setOnClickListener(this);
        }
        classView = v.findViewById(R.id.classlinear);
        classNameTv = (TextView) v.findViewById(R.id.classTv);
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            setClickDisable(classNameTv, classView);
        } else {
            classView.setOnClickListener(this);
        }

        schoolView = v.findViewById(R.id.schoollinear);
        schoolNameTv = (TextView) v.findViewById(R.id.schoolTv);
    }

    /**
     * True only when the hosting activity is Main, and false while the fragment is detached,
     * because getActivity() is then null.
     */
    private boolean isAccountInfoPage() {
        return (getActivity() instanceof Main);
    }

    /**
     * Follows the same pattern as initTeacherView but inflates paStup and adds the child row. Off
     * the account page in builds that are neither DAXING nor JXT, the role, school and class rows
     * are all hidden. The child row is tappable except in DAXING builds, where it is locked.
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
        schoolNameTv = (TextView)v.findViewById(R.id.schoolTv);
        classNameTv = (TextView)v.findViewById(R.id.classTv);
        childNameTv = (TextView)v.findViewById(R.id.childTv);

		if(isAccountInfoPage() && !setting.isDaXingVersion() && Constants.SCHOOL_TYPE != CustomVersion.JXT){
			roleView.setOnClickListener(this);
		}else{
            if (!setting.isDaXingVersion() && Constants.SCHOOL_TYPE != CustomVersion.JXT) {
                roleView.setVisibility(View.GONE);
                schoolView.setVisibility(View.GONE);
                classView.setVisibility(View.GONE);
            } else {
                setClickDisable(roleTv, roleView);
            }
        }
        if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
            setClickDisable(classNameTv, classView);
        } else {
            classView.setOnClickListener(this);
        }

        if (!setting.isDaXingVersion()) {
            childView.setOnClickListener(this);
        } else {
            setClickDisable(childNameTv, childView);
        }
    }

    /**
     * Builds the avatar source chooser on first use and reuses it afterwards. List positions 0 and
     * 1 start the gallery pick and the camera capture under request codes with the same numbers,
     * which onActivityResult relies on.
     */
    private void initDialog() {
        if(dialogOperater == null){
            List<TagItem> operationsList = new ArrayList<TagItem>();
            operationsList.add(new TagItem(getString(R.string.from_album)));
            operationsList.add(new TagItem(getString(R.string.from_camara)));
            ListDialogAdapter adtReceiver = new ListDialogAdapter(
                    operationsList, false, getActivity(), false);
            dialogOperater = new FoxListViewDialog(getActivity(),
                    R.string.view_settings_head_change, adtReceiver);
            dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    switch (position) {
                    case 0:
                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
                        intentAlbum.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        try {
                            startActivityForResult(intentAlbum, 0);
                        } catch (ActivityNotFoundException e) {
                            // no gallery app available, ignore
                        }
                        break;
                    case 1:
                        // The camera writes to the file from getCameraTempFile, which also records
                        // origUri. onActivityResult case 1 crops origUri and does not read the
                        // returned intent.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", false);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                getCameraTempFile());
                        startActivityForResult(intent, 1);
                        break;
                    }
                    // Runs after either choice, including when no gallery app could be started.
                    hideOperateDialog();
                }
            });
        }
    }

    /**
     * Reuses photoName, so the camera output, the cropper output and the file that
     * updateHeadToServer decodes all share one path.
     */
    private Uri getCameraTempFile() {
        File tempPhoto = new File(photoName);
        Uri uri = Uri.fromFile(tempPhoto);
        origUri = uri;
        return uri;
    }

    TextView title;
    /**
     * Back hides the soft keyboard first. On Main it then reports to the target fragment and pops
     * the back stack; in any other host it asks whether to log out. The title follows the same
     * Main test, and the operate button goes through onClick to perferInfo.
     */
    private void initHeader(View v) {
        v.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new AutoHideSoft(getActivity()).hideSoftInput();
                        if (getActivity() instanceof Main) {
                            invokeTarget();
                            getActivity().getSupportFragmentManager()
                                .popBackStack();
                        } else {
                            showLogoutDialog();
                        }
                    }
                });
        title = (TextView) v.findViewById(R.id.header_title);
        if (getActivity() instanceof Main) {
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
     * The dialog is built once and reused. Its positive button picks the exit by host: from
     * AppStart it opens LoginView and finishes, from LoginView it clears the fragments and the
     * input, and from anything else it finishes the activity. No negative handler is set.
     */
    public void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new FoxConfirmDialog(getActivity(),
                    R.string.view_settings_offline, R.string.exit_dialog_content);
            logoutDialog.setCanceledOnTouchOutside(true);
            logoutDialog.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(getActivity() instanceof AppStart){
                        toLoginView();
                    }else if(getActivity() instanceof LoginView){
                        clearFragment();
                        LoginView login = (LoginView) getActivity();
                        login.clearInput();
                    }else{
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
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() instanceof Main) {
                invokeTarget();
                getActivity().getSupportFragmentManager()
                        .popBackStack();
            } else {
                showLogoutDialog();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void toLoginView() {
        // LoginView is started before this activity finishes, so the user lands on the login
        // screen instead of the previous task entry.
        Intent intent = new Intent(getActivity(), LoginView.class);
        startActivity(intent);
        getActivity().finish();
    }

    public void clearFragment() {
        // With more than one entry, every entry from the first one on is popped at once and one
        // more pop is queued. With exactly one entry, that entry is popped. An empty stack is left
        // alone.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if(count > 1){
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), 
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack();
        } else if(count == 1){
            fm.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rolelinear:
			// Switching roles depends on the stored bound-account permission; without it only a
			// toast is shown.
			if(setting.isCanBoundAccount()){
				switchRole();
			}else{
				FoxToast.showToast(appContext, R.string.not_bound_account, android.widget.Toast.LENGTH_SHORT);
			}
            break;
        case R.id.schoollinear:
            joinSchool();
            break;
        case R.id.parentlinear:
			// Linking a parent depends on the stored open-registration flag; otherwise a toast
			// explains why nothing happens.
			if(setting.isOpenReg()){
				attachParent();
			}else{
				FoxToast.showToast(appContext, R.string.not_open_regist, android.widget.Toast.LENGTH_SHORT);
			}
            break;
        case R.id.childLinear:
            // An empty child row, or one showing the no-code text, means no child is bound yet, so
            // association starts; otherwise the existing relation is edited.
            if(noChildBound()){
                associaParent();
            } else {
                reboundRelation();
            }
            break;
        case R.id.classlinear:
            joinClass();
            break;
        case R.id.avatar_image:
            // The chooser dialog is created lazily on the first tap of the avatar.
            initDialog();
            dialogOperater.show(false);
            break;
        case R.id.tel_ll:
            alterTel();
            break;
        case R.id.email_ll:
            alterEmail();
            break;
        case R.id.my_pw:
            // DAXING builds fetch a web address for changing the password, and other builds open
            // the in-app passcode screen.
            if(setting.isDaXingVersion()){
                getDxingPwChangeUri();
            }else{
                Intent intent = new Intent(getActivity(), SettingPasscodeActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.header_operate:
            perferInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the address of the password page in the background and opens it in a web view with
     * the alter_password title. The address arrives in UriBean.data. A false success flag shows
     * the server message, and onFailed has no handling here.
     */
    private void getDxingPwChangeUri() {
        BaseTask<Void, UriBean> mTask = new BaseTask<Void, UriBean>() {
            
            @Override
            protected UriBean doInBackground(Void... params) {
                SettingApi service = new SettingApiImpl();
                try {
                    String json = service.getDxingPwChangeUri();
                    if(json != null) {
                        Gson gson = new Gson();
                        return gson.fromJson(json, UriBean.class);
                    }
                } catch(Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        // Anchored on line2, a required binding, so the view exists whichever stub was inflated.
        mTask.setFeedListener(new DefaultFeedListener(line2));
        mTask.setTaskListener(new BaseTask.TaskListener<UriBean>() {
            
            @Override
            public void onSuccess(UriBean result) {
                if(result.isSuccess()) {
                    UIhelper.goToWebView(getActivity(), result.data, getString(R.string.alter_password), false);
                } else {
                    FoxToast.showWarning(appContext, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }
            
            @Override
            public void onFailed(HttpConnectException exception) {}
        });
        mTask.execute();
    }

    /**
     * Passes the stored relation and the displayed child name to BoundRelationFragment and
     * registers this fragment as its target with REQUEST_BOUND_RELATION. onActivityResult turns
     * that result into the new display name. commitAllowingStateLoss lets the swap go ahead even
     * after the activity has saved its state.
     */
    private void reboundRelation() {
        String relation = setting.getString("key_relation");
        BoundRelationFragment fragment = new BoundRelationFragment();
        fragment.relations = relation;
        fragment.childName = childNameTv.getText().toString();
        fragment.setTargetFragment(this, REQUEST_BOUND_RELATION);
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void switchRole() {
        UIhelper.addFragmentToStack(getActivity(), new RoleListFragent());
    }

    /**
     * Checks run in this order, and only the first one that fails shows a warning: a non-parent
     * needs a name, a parent needs a bound child, and a code that was set cannot be cleared. For
     * example, a parent whose child row shows the no_code text gets not_no_bound_child even with
     * an empty name, because the name check excludes parents.
     */
    private void perferInfo() {
        String name = TextUtils.isEmpty(nameEdit.getText().toString()) ?
                "" : nameEdit.getText().toString();
        if (!host.isParent() && TextUtils.isEmpty(name)) {
            FoxToast.showWarning(getActivity(),
                    R.string.warn_name_empty_input, Toast.LENGTH_SHORT);
        } else if (host.isParent() && noChildBound()) {
            FoxToast.showWarning(getActivity(), R.string.not_no_bound_child, Toast.LENGTH_SHORT);
        } else if (hasSetCode && TextUtils.isEmpty(codeEdit.getText())) {
            FoxToast.showWarning(getActivity(), R.string.warn_clear_code, Toast.LENGTH_SHORT);
        } else {
            execGet();
        }
    }

    /**
     * Reports RESULT_OK with no data to the fragment that opened this one, if any. It is always
     * called just before popping back.
     */
    private void invokeTarget(){
        Fragment target = getTargetFragment();
        if(target != null){
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }

    /**
     * Submits the name and the code, in that order, as the task's parameters. When the response
     * carries success false, its msg is raised through publishProgress and the task returns false,
     * so onSuccess takes no further action.
     */
    private void execGet() {
        BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                ClassRoomApiImpl service = new ClassRoomApiImpl();
                try {
                    String json = service.perfectPerInfo(getActivity(), params);
                    if(json != null) {
                        JSONObject result = new JSONObject(json);
                        if(result.optBoolean("success")){
                            return true;
                        }else{
                            publishProgress(new HttpConnectException(result.getString("msg")));
                        }
                    }
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return false;
            }
        };
        mTask.setFeedListener(new DefaultFeedListener(line2));
        mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // For non-parents the name is written to the local account table, to the
                    // in-memory host and to key_name, so all three readers agree.
                    if(!host.isParent()){
                        String name = nameEdit.getText().toString();
                        updateName(name);
                        host.setName(name);
                        setting.putConfig("key_name", name);
                    }

                    if(host.isStudent()) {
                        nameEdit.setEnabled(false);
                    }
                    
                    // The screen stays open unless a school is set and not pending. For example, a
                    // stored id of "-1" with a school shown warns about review, an empty school
                    // row warns that joining is required, and only when neither applies does the
                    // screen leave.
                    String schoolId = AppContext.getSharedPreferenceUtils().getString("key_user_school_id");
                    if("-1".equals(schoolId) && !TextUtils.isEmpty(schoolNameTv.getText())){
                        FoxToast.showWarning(getActivity(), R.string.warn_school_need_review, Toast.LENGTH_SHORT);
                    }else if(TextUtils.isEmpty(schoolNameTv.getText())){
                        FoxToast.showWarning(getActivity(), R.string.warn_must_join_school, Toast.LENGTH_SHORT);
                    
                    } else {
                        // On Main it returns to the caller; in any other host it starts the
                        // configured main activity and finishes this one.
                        if (getActivity() instanceof Main) {
                            invokeTarget();
                            getActivity().getSupportFragmentManager()
                                    .popBackStack();
                        } else {
                            Intent intent = new Intent(getActivity(), Constants.getMainClazz());
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(getActivity(),
                        exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        // The text is read here and passed in, so the background work does not touch the views.
        mTask.execute(nameEdit.getText().toString(), codeEdit.getText().toString());
    }

    /**
     * The name and id are bound as statement parameters, so quotes in a name need no escaping.
     * Only the row whose userId matches the host changes, and no matching row means nothing is
     * updated.
     */
    private void updateName(String name) {
        DbUtils db = DbManager.getCloverDbUtils(getActivity());
        db.getDatabase().execSQL("UPDATE tb_account SET name = ? WHERE userId = ?;",
                new Object[]{name, host.getId()});
    }

    /**
     * An empty parent row opens RegistFragment with this fragment as target. Otherwise
     * ParentListFragment opens under REQUEST_ASSOCIA_PARENT, a result that onActivityResult
     * accepts without acting on.
     */
    private void attachParent() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if(TextUtils.isEmpty(parentNameTv.getText())){
            RegistFragment fragment= RegistFragment.newInstance(null, null, null, 6);
            fragment.setTarget(this);
            ft.replace(R.id.fragment_container, fragment);
        }else{
            ParentListFragment fragment = new ParentListFragment();
            fragment.setTargetFragment(this, REQUEST_ASSOCIA_PARENT);
            ft.replace(R.id.fragment_container, fragment);
        }
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /** The child row is empty, or shows the no-code text: no child is bound yet. */
    private boolean noChildBound() {
        String child = childNameTv.getText().toString();
        return TextUtils.isEmpty(child) || getString(R.string.no_code).equals(child);
    }

    /**
     * Replaces the container with AssociaParentFragment, registers this fragment as its target and
     * keeps this screen on the back stack.
     */
    private void associaParent() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        AssociaParentFragment fragment = AssociaParentFragment.newInstance(1);
        fragment.setTargetFragment(this);
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Request code 11 has no case in onActivityResult; the class row is refreshed by the profile
     * reload that runs when this screen resumes.
     */
    private void joinClass(){
        Intent intent = new Intent(getActivity(), ClassesCodeActivity.class);
        intent.setAction("join_class");
        startActivityForResult(intent, 11);
    }

    private void joinSchool() {
        Intent intent = new Intent(getActivity(), JoinSchoolView.class);
        intent.setAction("select_school");
        // The select_school action is set on the intent before it is sent to JoinSchoolView. Its
        // result is accepted in onActivityResult, which does nothing with it, and the school row
        // changes only after the reload in onResume.
        startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
    }

    private void alterEmail() {
        Intent intent = new Intent(getActivity(), ModifyMail.class);
        startActivityForResult(intent, REQUEST_ALTER_EMAIL);
    }

    /**
     * On RESULT_OK the new number is read back from the stored key_mobile, not from the result
     * intent.
     */
    private void alterTel() {
        Intent intent = new Intent(getActivity(), SmsPatternActivity.class);
        intent.putExtra("ViewFlag", "myaccount_view_flag");
        startActivityForResult(intent, REQUEST_ALTER_TEL);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, capture or crop leaves everything
     * as it was. Gallery and camera results both lead to the cropper under request code 6, and the
     * crop's output at photoName goes to updateHeadToServer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 0:
                if (data != null) {
                    origUri = data.getData();
                    startActionCrop(origUri);
                }
                break;
            case 1:
                // The crop of the camera file is posted to run 10 ms later instead of starting at
                // once.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        startActionCrop(origUri);
                    }
                }, 10L);
                break;
            // These results need no handling here; the profile reload in onResume runs when this
            // screen comes back.
            case REQUEST_SELECT_SCHOOL:
                break;
            case REQUEST_ATTACH_PARENT:
                break;
            case REQUEST_ASSOCIA_PARENT:
                break;
            case REQUEST_ALTER_TEL:
                telText.setText(setting.getString("key_mobile"));
                break;
            case 6:
                updateHeadToServer(photoName);
                break;
            case REQUEST_ALTER_EMAIL:
                // Uses the same order as initEmailInfo, except that without a confirmed email the
                // pending one is always formatted, even when it is empty.
                String email = setting.getString("key_email");
                if(!StringUtils.isEmpty(email)){
                    emailText.setText(email);
                } else {
                    email = setting.getString("confirmEmail");
                    emailText.setText(getString(R.string.format_confim_email, email));
                }
                break;
            case REQUEST_BOUND_RELATION:
                // The new display name is built from the shown child name and the chosen relation.
                // Both key_name and key_relation are stored, so initInfo case 5 rebuilds the same
                // text on the next load.
                String childName = childNameTv.getText().toString();
                String relation = data.getStringExtra("relation");
                String name = appContext.getString(R.string.rebound_relation, childName, relation);
                setting.putConfig("key_name", name);
                setting.putConfig("key_relation", relation);
                appContext.getHost().setName(name);
                nameEdit.setText(name);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Asks CropperActivity for a 150 by 150 image at quality 100, written to photoName and
     * returned under request code 6.
     */
    private void startActionCrop(Uri uri) {
        Intent intent = new Intent(getActivity(), CropperActivity.class);
        intent.putExtra("output", photoName);
        intent.putExtra("uri", uri);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("quality", 100);
        startActivityForResult(intent,
                6);
    }

    /**
     * Evicts the current avatar URL from the memory cache and from the disk cache, so the reload
     * after an upload cannot show the old picture. The memory key combines the URL with the view's
     * current width and height.
     */
    private void clearCache() {
        if(!TextUtils.isEmpty(host.getPhoto().getUrl())) {
            ImageSize targetSize = new ImageSize(avatarImage.getWidth(), avatarImage.getHeight());
            String memoryCacheKey = MemoryCacheUtils.generateKey(host.getPhoto().getUrl(), targetSize);
            bmManager.clearMemoryCache(memoryCacheKey);
            bmManager.removeDiskCache(host.getPhoto().getUrl());
        }
    }
    
    /**
     * Uploads the file at filePath under the host's id. When the task reports true, setHeadPicture
     * reloads the avatar view, and errors are passed on through publishProgress to onFailed's
     * warning.
     */
    private void UpdateHeadToServer(final String filePath) {
        BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    settingService.changeHeadPicture(host.getId(),
                            params[0]);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return true;
            }
        };
        mTask.setFeedListener(new DefaultFeedListener(line2));
        mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    setHeadPicture();
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {
                FoxToast.showWarning(getActivity(),
                        exception.getMessage(), Toast.LENGTH_SHORT);
            }
        });
        mTask.execute(filePath);
    }
    
    /**
     * Safe to call before the dialog exists, since it checks for null first.
     */
    private void hideOperateDialog() {
        if(dialogOperater != null){
            dialogOperater.hide();
        }
    }

    /**
     * With no decoded picture, the default drawable is shown. Otherwise the account page clears
     * the cached old image, stores the rebuilt URL on the host's photo and displays it through the
     * cache, while other pages load the same URL uncached, as onCreateView does.
     */
    private void setHeadPicture() {
        if (originPic == null) {
            avatarImage.setImageResource(R.drawable.default_avatar);
        } else {
            if(isAccountInfoPage()){
                clearCache();
                String url = Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId());
                host.getPhoto().setUrl(url);
                bmManager.displayAvatarImage(url, avatarImage);
            } else {
                bmManager.loadNoCacheBitmap(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), host.getPhoto().getId()), avatarImage);
            }
        }
    }

    /**
     * Decodes at full size (the input is the 150x150 crop) and applies the EXIF rotation. The result
     * is saved under the photo id in the contact photo directory and that file is uploaded, not
     * photoName.
     */
    private void updateHeadToServer(String picturePath) {
        BitmapFactory.Options opts = BitmapUtils.unOomOpts();
        opts.inSampleSize = 1;
        originPic = BitmapFactory.decodeFile(picturePath, opts);
        int degree = PhoneUtils.readPictureDegree(picturePath);
        if(degree != 0){
            originPic = BitmapUtils.rotateBitmap(originPic, degree);
        }
        FoxBitmap foxBitmap = host.getPhoto();
        // Must match where persistImageToSdCard writes: the contact photo directory followed by
        // the photo id.
        String filePath = Constants.buildContactPhotoPath() + foxBitmap.getId();
        BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), foxBitmap.getId(), originPic);
        // The bitmap is recycled once it has been saved; from here on only its null state is read.
        if (originPic != null) {
            originPic.recycle();
        }
        UpdateHeadToServer(filePath);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (originPic != null) {
            originPic.recycle();
        }
    }
    /**
     * Response shape for the password page request; data holds the address opened in the web view.
     */
    class UriBean extends MsgResult{
        String data;
    }
}
