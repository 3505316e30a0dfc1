package cn.com.belterix.clover.album.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.account.AccountConfig;

import com.google.zxing.CaptureActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's screen helpers: opening screens (web pages, galleries, profiles, pickers, the camera,
 * the transfer list...), stacking fragments in the host's fragment_container, the common dialogs
 * and toasts, and screen measures.
 */
public class UIhelper {

    // The screens opened from here, by class name: the helper is used by nearly every screen, so
    // it names them rather than linking them.
    private static final String SCREEN_LOGIN = "cn.com.belterix.account.LoginView";
    private static final String SCREEN_COMMENT = "cn.com.belterix.activity.ActivityAddCommentActivity";
    private static final String SCREEN_OPUS_PICTURES = "cn.com.belterix.activity.ActivityChooseBitmapActivity";
    private static final String SCREEN_CREATE_ACTIVITY = "cn.com.belterix.activity.ActivityCreateActivity";
    private static final String SCREEN_ANNOUNCEMENTS = "cn.com.belterix.announ.AnnouncementMainActivity";
    private static final String FRAGMENT_MONTH = "cn.com.belterix.calendar.MonthFragment";
    private static final String FRAGMENT_WEEK = "cn.com.belterix.calendar.WeekFragment";
    private static final String SCREEN_CHAT = "cn.com.belterix.chat.FleafChatView";
    private static final String SCREEN_CLASS_FILE_PICTURES = "cn.com.belterix.classcenter.ClassFilePictures";
    private static final String SCREEN_TRANSFERS = "cn.com.belterix.classcenter.ClassFilesDown";
    private static final String SCREEN_JOIN_CLASS = "cn.com.belterix.classcenter.JoinClassByCodeActivity";
    private static final String SCREEN_PUBLISH_PICTURE = "cn.com.belterix.classcenter.PublishPicture";
    private static final String SCREEN_TIMETABLE = "cn.com.belterix.classcenter.TimeTableActivity";
    private static final String WINDOW_NEED_PAY = "cn.com.belterix.clover.dialog.NeedPayWindow";
    private static final String SCREEN_FILES = "cn.com.belterix.clover.view.FileExp";
    private static final String SCREEN_WEB = "cn.com.belterix.clover.view.FleafWebView";
    private static final String SCREEN_GALLERY = "cn.com.belterix.clover.view.GalleryViewActivity";
    private static final String SCREEN_JOIN_SCHOOL = "cn.com.belterix.clover.view.JoinSchoolView";
    private static final String SCREEN_PROFILE = "cn.com.belterix.clover.view.SignatureActivity";
    private static final String FRAGMENT_APP_MESSAGES = "cn.com.belterix.clover.view.fragment.AppListFragment";
    private static final String WINDOW_PLUS_MENU = "cn.com.belterix.clover.widget.CenterListPopuWindow";
    private static final String SCREEN_COURSE_ELECTIVE = "cn.com.belterix.courseelective.CourseElectiveGuideActivity";
    private static final String SCREEN_GROUP_NOTICE_PUB = "cn.com.belterix.groupcenter.GroupNoticePubActivty";
    private static final String SCREEN_GROUP_PUBLISH_PICTURE = "cn.com.belterix.groupcenter.GroupPublishPicture";
    private static final String SCREEN_HOMEWORK_ADD = "cn.com.belterix.homework.ui.HomeWorkAddActivity";
    private static final String SCREEN_HOMEWORK_SUBMIT = "cn.com.belterix.homework.ui.HomeWorkSubmitActivity";
    private static final String SCREEN_MAIL = "cn.com.belterix.mail.view.MailMainActivity";
    private static final String SCREEN_NOTICE_PUB = "cn.com.belterix.notice.TweetPubView";
    private static final String SCREEN_ONLINEDISK_PICTURES = "cn.com.belterix.onlinedisk.ui.activity.OnlinediskChooseImageActivity";
    private static final String SCREEN_ONLINEDISK = "cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity";
    private static final String FRAGMENT_SCORE = "cn.com.belterix.schoolreport.ScoreResultFragment";
    private static final String SCREEN_NOTE_PUB = "cn.com.belterix.tweet.NotePubView";
    private static final String SCREEN_USER_ROOM = "cn.com.belterix.tweet.UserCenterRoom";
    private static final String SCREEN_WEIKE_UPLOAD_PROGRESS = "cn.com.belterix.weike.WeikeUploadProgressActivity";
    private static final String SCREEN_ALBUM = "com.elrazo.multiselectalbum.AlbumActivity";
    private static final String SCREEN_PICKED_PICTURES = "com.elrazo.multiselectalbum.PhotoActivity";

    // Extras of those screens.
    private static final String EXTRA_PROFILE_ROLE = "role";
    private static final String EXTRA_PROFILE_NAME = "name";
    private static final String EXTRA_PROFILE_CONTACT = "contact";
    private static final String EXTRA_ALBUM_SELECT_MODEL = "model";
    private static final int ALBUM_SINGLE_SELECT = 1;
    private static final String EXTRA_FILES_COUNT = "count";
    private static final String EXTRA_FILES_MODEL = "model";
    private static final String EXTRA_FILES_ROOT = "root_path";
    private static final int FILES_MODEL_CHOOSE = 1;
    private static final int FILES_MODEL_PREVIEW = 2;

    /** Request code of the camera (the taken picture is at the returned path). */
    public static final int REQUEST_CAMERA = 1;
    /** Request code of the video picker. */
    public static final int REQUEST_VIDEO = 0;
    /** Request code of the QR scanner (the scanned text comes back as "result"). */
    public static final int REQUEST_SCAN_QR = 4;
    /** Request code of the file picker (the paths come back as "list_data"). */
    public static final int REQUEST_SELECT_FILE = 8;

    /** Intent action the chat screen takes picked pictures with. */
    private static final String ACTION_PICTURES = "pictures_action";
    /** Intent action the chat screen takes a picked video with. */
    private static final String ACTION_SHOW_VIDEO = "show_video";

    /** The screen that opened the album last, and the camera action it opened it for. */
    private static String pickerCaller;
    private static String pickerAction;

    /** Screens that pick pictures, by the camera action they open the album with. */
    private static final Map<String, String> PICKER_SCREENS = new HashMap<String, String>();

    static {
        PICKER_SCREENS.put(Constants.CAMERA_CHAT, SCREEN_CHAT);
        PICKER_SCREENS.put(Constants.CAMERA_VIDEO, SCREEN_CHAT);
        PICKER_SCREENS.put(Constants.CAMERA_GROUP_ALBUM, SCREEN_GROUP_PUBLISH_PICTURE);
        PICKER_SCREENS.put(Constants.CAMERA_GROUP_NOTICE, SCREEN_GROUP_NOTICE_PUB);
        PICKER_SCREENS.put(Constants.CAMERA_NOTE, SCREEN_NOTE_PUB);
        PICKER_SCREENS.put(Constants.CAMERA_FILE, SCREEN_CLASS_FILE_PICTURES);
        PICKER_SCREENS.put(Constants.CAMERA_UPLOAD_HOMEWORK, SCREEN_HOMEWORK_SUBMIT);
        PICKER_SCREENS.put(Constants.CAMERA_COMMENT, SCREEN_COMMENT);
        PICKER_SCREENS.put(Constants.CAMERA_HOME_WORK, SCREEN_HOMEWORK_ADD);
        PICKER_SCREENS.put(Constants.OPUS_FILE, SCREEN_OPUS_PICTURES);
        PICKER_SCREENS.put(Constants.ONLINEDISK_FILE, SCREEN_ONLINEDISK_PICTURES);
        PICKER_SCREENS.put(Constants.CAMERA_CREATE_ACTIVITY, SCREEN_CREATE_ACTIVITY);
        PICKER_SCREENS.put(Constants.CAMERA_TWEET, SCREEN_NOTICE_PUB);
        PICKER_SCREENS.put(Constants.CAMERA_PUB, SCREEN_PUBLISH_PICTURE);
    }

    /** File icons, decoded once. */
    private static final SparseArray<Bitmap> FILE_ICONS = new SparseArray<Bitmap>();

    private UIhelper() {
    }

    /**
     * An intent for the screen named className.
     */
    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /**
     * A new object of the class named className, made with the constructor taking the given
     * types; null (and the reason logged) when it cannot be made.
     */
    private static Object create(String className, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className).getConstructor(types).newInstance(args);
        } catch (Exception e) {
            android.util.Log.e("UIhelper", "cannot make " + className, e);
            return null;
        }
    }

    private static Class<?> classFor(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            android.util.Log.e("UIhelper", "no " + className, e);
            return null;
        }
    }

    /**
     * The result of the public method name of target (an object, or a class for a static method);
     * null when there is no such method.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null)
            return null;
        try {
            Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
            Object receiver = target instanceof Class ? null : target;
            return cls.getMethod(name, types).invoke(receiver, args);
        } catch (Exception e) {
            android.util.Log.e("UIhelper", "cannot call " + name, e);
            return null;
        }
    }

    // ------------------------------------------------------------------ fragments

    /**
     * Shows the fragment in the activity's fragment_container in place of the one there; back
     * returns to it.
     */
    public static void addFragmentToStack(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null)
            return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Puts the fragment over the one in the activity's fragment_container, which stays as it is
     * underneath; back takes it away.
     */
    public static void toAddFragmentToStack(FragmentActivity activity, Fragment fragment) {
        if (activity == null || fragment == null)
            return;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    // ------------------------------------------------------------------ screen measures

    private static Resources resources() {
        AppContext app = AppContext.getInstance();
        return app != null ? app.getResources() : Resources.getSystem();
    }

    public static int getScreenWidth() {
        return resources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return resources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return resources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    /**
     * Height of the status bar.
     */
    public static int getNativeBarHeight() {
        Resources res = resources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0)
            return res.getDimensionPixelSize(id);
        return Math.round(25 * getDensity());
    }

    /**
     * Whether the device is a tablet (large or extra large screen).
     */
    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setViewsVisibility(int visibility, View... views) {
        if (views == null)
            return;
        for (View view : views) {
            if (view != null)
                view.setVisibility(visibility);
        }
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null)
            return;
        View focus = activity.getCurrentFocus();
        if (focus == null)
            focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    // ------------------------------------------------------------------ dialogs and toasts

    /**
     * Tells a user who is in no class yet that this needs a class, and offers to join one (a
     * parent is told the child has no class). cancelListener, if any, gets the cancel button.
     */
    public static void showJoinClassDialog(final Activity activity, DialogInterface.OnClickListener cancelListener) {
        if (activity == null || activity.isFinishing())
            return;
        AppContext app = AppContext.getInstance();
        boolean parent = app != null && app.getHost() != null && app.getHost().isParent();
        final FoxConfirmDialog dialog = new FoxConfirmDialog(activity, R.string.sys_exit_title,
                parent ? R.string.child_no_classid : R.string.no_class_id_warning);
        if (parent) {
            dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            }).setPositiveButtonText(R.string.btn_dialog_confirm);
        } else {
            dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    activity.startActivity(screen(activity, SCREEN_JOIN_CLASS));
                }
            }).setPositiveButtonText(R.string.join_code_title);
            final DialogInterface.OnClickListener cancel = cancelListener;
            dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (cancel != null)
                        cancel.onClick(d, which);
                }
            }).setNegativeButtonText(R.string.cancel);
        }
        dialog.show();
    }

    /**
     * A message the user has to acknowledge.
     */
    public static void showDialog(Activity activity, int messageId) {
        if (activity == null)
            return;
        showDialog(activity, activity.getString(messageId));
    }

    /**
     * A message the user has to acknowledge.
     */
    public static void showDialog(Activity activity, String message) {
        if (activity == null || activity.isFinishing())
            return;
        FoxConfirmDialog dialog = new FoxConfirmDialog(activity, activity.getString(R.string.sys_exit_title),
                message == null ? "" : message);
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        }).setPositiveButtonText(R.string.btn_dialog_confirm);
        dialog.show();
    }

    /**
     * A question with confirm (the listener) and cancel.
     */
    public static void showNormDialog(Activity activity, String message, final DialogInterface.OnClickListener onConfirm) {
        if (activity == null || activity.isFinishing())
            return;
        FoxConfirmDialog dialog = new FoxConfirmDialog(activity, activity.getString(R.string.sys_exit_title),
                message == null ? "" : message);
        dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (onConfirm != null)
                    onConfirm.onClick(d, which);
            }
        }).setPositiveButtonText(R.string.confirm);
        dialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        }).setNegativeButtonText(R.string.cancel);
        dialog.show();
    }

    /**
     * Tells a user whose account (role 4 teacher, 5 parent, 6 student) does not belong in this
     * build of the app which app to use instead.
     */
    public static void showReloginTips(Activity activity, int role) {
        if (activity == null)
            return;
        showDialog(activity, role == 5 ? R.string.switch_parent_app : R.string.switch_norm_app);
    }

    /**
     * Shows that there is no network.
     */
    public static void showConnectError(Context context) {
        if (context != null)
            FoxToast.showWarning(context, R.string.ex_network_not_connect, Toast.LENGTH_SHORT);
    }

    /**
     * Offers to buy what the user tried to open (paid lessons).
     */
    public static void showNeedPayDialog(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing())
                return;
            Object window = create(WINDOW_NEED_PAY, new Class<?>[]{Activity.class, View.class},
                    activity, activity.getWindow().getDecorView());
            if (window != null)
                call(window, "show", new Class<?>[0]);
        } else if (context != null) {
            FoxToast.showWarning(context, R.string.need_to_pay, Toast.LENGTH_SHORT);
        }
    }

    // ------------------------------------------------------------------ web pages

    /**
     * Opens url in the app's web screen, titled title, with sharing offered.
     */
    public static void goToWebView(Context context, String url, String title) {
        goToWebView(context, url, title, true);
    }

    /**
     * Opens url in the app's web screen, titled title; shareAble says whether sharing is offered.
     */
    public static void goToWebView(Context context, String url, String title, boolean shareAble) {
        if (context == null || TextUtils.isEmpty(url))
            return;
        Intent intent = screen(context, SCREEN_WEB);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_share_able", shareAble);
        start(context, intent);
    }

    /**
     * Opens the app's web screen with the given extras (key_url, key_title, key_share_able,
     * key_content, key_imagepath, key_web_from...).
     */
    public static void goToWebView(Context context, Map<String, ?> params) {
        if (context == null)
            return;
        Intent intent = screen(context, SCREEN_WEB);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                putExtra(intent, entry.getKey(), entry.getValue());
            }
        }
        start(context, intent);
    }

    /**
     * Opens url in the app's web screen as a page whose data is loaded for it (loadData).
     */
    public static void loadDateWithUrl(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url))
            return;
        Intent intent = screen(context, SCREEN_WEB);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra(Constants.KEY_IS_LOAD_DATA, true);
        start(context, intent);
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (key == null || value == null)
            return;
        if (value instanceof String)
            intent.putExtra(key, (String) value);
        else if (value instanceof Boolean)
            intent.putExtra(key, (Boolean) value);
        else if (value instanceof Integer)
            intent.putExtra(key, (Integer) value);
        else if (value instanceof Long)
            intent.putExtra(key, (Long) value);
        else if (value instanceof Float)
            intent.putExtra(key, (Float) value);
        else if (value instanceof Double)
            intent.putExtra(key, (Double) value);
        else if (value instanceof Serializable)
            intent.putExtra(key, (Serializable) value);
        else
            intent.putExtra(key, value.toString());
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ people

    /**
     * Opens the profile of user uid.
     */
    public static void toSinature(Context context, String uid, String role, String name) {
        toSinature(context, uid, role, name, false);
    }

    /**
     * Opens the profile of user uid; contact says the user is one of the host's contacts.
     */
    public static void toSinature(Context context, String uid, String role, String name, boolean contact) {
        if (context == null)
            return;
        Intent intent = screen(context, SCREEN_PROFILE);
        intent.putExtra("key_user_center_id", uid);
        intent.putExtra(EXTRA_PROFILE_ROLE, role);
        intent.putExtra(EXTRA_PROFILE_NAME, name);
        if (contact)
            intent.putExtra(EXTRA_PROFILE_CONTACT, true);
        start(context, intent);
    }

    /**
     * Opens the personal room (posts) of user suid.
     */
    public static void toUserCenter(Context context, String suid, String role, String name) {
        if (context == null)
            return;
        Intent intent = screen(context, SCREEN_USER_ROOM);
        intent.putExtra("key_user_center_id", suid);
        intent.putExtra("key_role", role);
        intent.putExtra(EXTRA_PROFILE_NAME, name);
        start(context, intent);
    }

    // ------------------------------------------------------------------ other screens

    public static void toLoginView(Activity activity) {
        if (activity == null)
            return;
        activity.startActivity(screen(activity, SCREEN_LOGIN));
        activity.finish();
    }

    /**
     * For a user with no school yet: joining a school; with a school: joining a class.
     */
    public static void toJoinClassOrSchool(Activity activity) {
        if (activity == null)
            return;
        AppContext app = AppContext.getInstance();
        boolean hasSchool = app != null && app.getHost() != null
                && !TextUtils.isEmpty(app.getHost().getSchoolId());
        Intent intent = screen(activity, hasSchool ? SCREEN_JOIN_CLASS : SCREEN_JOIN_SCHOOL);
        activity.startActivity(intent);
    }

    /**
     * Opens the class timetable.
     */
    public static void jumpToTableView(Context context) {
        if (context == null)
            return;
        start(context, screen(context, SCREEN_TIMETABLE));
    }

    /**
     * Opens the upload progress of the micro-lesson being uploaded, in place of this screen.
     */
    public static void toUploadWeikeView(Activity activity) {
        if (activity == null)
            return;
        activity.startActivity(screen(activity, SCREEN_WEIKE_UPLOAD_PROGRESS));
        activity.finish();
    }

    /**
     * Opens the transfer list (uploads and downloads) of the given RemoteJob mode.
     */
    public static void gotoClassFilesDown(Context context, int modeId) {
        if (context == null)
            return;
        Intent intent = screen(context, SCREEN_TRANSFERS);
        intent.putExtra("modeId", modeId);
        start(context, intent);
    }

    /**
     * Opens the QR scanner; the scanned text comes back to the activity (request
     * REQUEST_SCAN_QR, extra "result").
     */
    public static void StartActionForScanQR(Activity activity) {
        if (activity == null)
            return;
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN_QR);
    }

    /**
     * Makes the view (the header's left button) open the QR scanner.
     */
    public static void headerCommonLeftScanClick(final Activity activity, View view) {
        if (view == null)
            return;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActionForScanQR(activity);
            }
        });
    }

    /**
     * Shows (or hides) the header's plus button, which opens the menu of add-friend, create-group,
     * join-class and scan.
     */
    public static void headerRivPlusPermission(final Activity activity, View plus, boolean show) {
        if (plus == null)
            return;
        if (!show) {
            plus.setVisibility(View.GONE);
            plus.setOnClickListener(null);
            return;
        }
        plus.setVisibility(View.VISIBLE);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object menu = create(WINDOW_PLUS_MENU, new Class<?>[]{Context.class, View.class}, activity, v);
                if (menu != null)
                    call(menu, "show", new Class<?>[0]);
            }
        });
    }

    /**
     * Opens the native screen of an app message's app; false when the app has none here.
     */
    public static boolean openLocalApp(Activity activity, AppMsg item) {
        if (activity == null || item == null || TextUtils.isEmpty(item.getAppId()))
            return false;
        String appId = item.getAppId();
        AccountConfig config = AccountConfig.INSTANCE;
        if ("ca88c0a6ba1040bdb16fa71241b72beb".equals(appId) || "9f24993a1401400f8302e857189b0b7d".equals(appId)) {
            // mail, of the school or of the district
            boolean isSchool = "ca88c0a6ba1040bdb16fa71241b72beb".equals(appId);
            Constants.leXueHost = isSchool ? config.schoolHost : config.districtHost;
            Intent intent = screen(activity, SCREEN_MAIL);
            intent.putExtra("isDistrict", !isSchool);
            activity.startActivity(intent);
            return true;
        } else if ("40c3ff9bbf8a4099a8d91c8fe5ba3787".equals(appId) || "00dd286646df4307977e728fb61cbe4f".equals(appId)) {
            // online disk, of the school or in the cloud
            boolean isSchool = "00dd286646df4307977e728fb61cbe4f".equals(appId);
            Constants.leXueHost = isSchool ? config.schoolHost : config.districtHost;
            Intent intent = screen(activity, SCREEN_ONLINEDISK);
            intent.putExtra("isCloud", !isSchool);
            activity.startActivity(intent);
            return true;
        } else if ("3a388f0ed6c7456188866e4eedfe6fa8".equals(appId)) {
            Intent intent = screen(activity, SCREEN_ANNOUNCEMENTS);
            intent.putExtra("isCloud", !"school".equals(item.getAppProperty()));
            activity.startActivity(intent);
            return true;
        } else if ("cf2a632f5a9e48088bb6419159ba1f60".equals(appId)) {
            Constants.xkHost = config.schoolXkHost;
            activity.startActivity(screen(activity, SCREEN_COURSE_ELECTIVE));
            return true;
        } else if (("cc8df4a31af140fdb0168ba682faa67e".equals(appId) || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(appId))
                && activity instanceof FragmentActivity) {
            // calendar, as week or month after the user's setting
            boolean isSchool = "cc8df4a31af140fdb0168ba682faa67e".equals(appId);
            Constants.leXueHost = isSchool ? config.schoolHost : config.districtHost;
            AppContext app = AppContext.getInstance();
            boolean week = app != null && app.getSettingManager().isWeekCalendar();
            addFragmentToStack((FragmentActivity) activity,
                    Fragment.instantiate(activity, week ? FRAGMENT_WEEK : FRAGMENT_MONTH));
            return true;
        }
        return false;
    }

    /**
     * Opens what a notification that started the home screen points at (its key_view_type).
     */
    public static void parseExtra(Activity activity, Bundle extras) {
        if (activity == null || extras == null)
            return;
        ViewType type = ViewType.getViewType(extras.getString(Constants.KEY_VIEW_TYPE));
        if (type == null)
            return;
        switch (type) {
            case SCHOOL_REPORT: {
                String id = extras.getString("id");
                if (!TextUtils.isEmpty(id) && activity instanceof FragmentActivity) {
                    AppContext app = AppContext.getInstance();
                    String classId = app != null && app.getHost() != null ? app.getHost().getClassId() : null;
                    Object fragment = call(classFor(FRAGMENT_SCORE), "newInstance",
                            new Class<?>[]{String.class, String.class, String.class}, classId, id, null);
                    if (fragment instanceof Fragment)
                        addFragmentToStack((FragmentActivity) activity, (Fragment) fragment);
                }
                break;
            }
            case APP:
                if (activity instanceof FragmentActivity)
                    addFragmentToStack((FragmentActivity) activity, Fragment.instantiate(activity, FRAGMENT_APP_MESSAGES));
                break;
            case CHAT:
            case CONVERSATION:
            case TWEET_PUB_NOTE:
            case TWEET_NOTIFIFATION:
            case DISCOVER:
                // the home screen's first tab, the recent messages
                call(activity, "showTapPage", new Class<?>[]{int.class}, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Hands what the app was started with (action, data, extras) on to the next screen.
     */
    public static void transmissionIntent(Intent from, Intent to) {
        if (from == null || to == null)
            return;
        if (from.getAction() != null && !Intent.ACTION_MAIN.equals(from.getAction()))
            to.setAction(from.getAction());
        if (from.getData() != null || from.getType() != null)
            to.setDataAndType(from.getData(), from.getType());
        Bundle extras = from.getExtras();
        if (extras != null)
            to.putExtras(extras);
    }

    /**
     * Keeps spaces out of an account name.
     */
    public static void registAccountFilter(EditText editText) {
        if (editText == null)
            return;
        InputFilter noSpaces = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isWhitespace(c)) {
                        if (kept == null)
                            kept = new StringBuilder(source.subSequence(start, i));
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                return kept;
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = noSpaces;
        editText.setFilters(filters);
    }

    // ------------------------------------------------------------------ pictures, videos, files

    /**
     * Opens the picture gallery of the given GalleryType at index.
     */
    public static void showPicInGallery(Context context, String type, int index, GalleryParam... params) {
        ArrayList<GalleryParam> list = new ArrayList<GalleryParam>();
        if (params != null) {
            for (GalleryParam param : params) {
                if (param != null)
                    list.add(param);
            }
        }
        openGallery(context, type, index, list);
    }

    /**
     * Opens the server pictures in the gallery of the given GalleryType at index.
     */
    public static void showPicInGallery(Context context, String type, int index, List<FoxBitmap> pictures) {
        ArrayList<GalleryParam> list = new ArrayList<GalleryParam>();
        if (pictures != null) {
            String host = getHost();
            for (FoxBitmap fb : pictures) {
                if (fb != null)
                    list.add(toGalleryParam(host, fb));
            }
        }
        openGallery(context, type, index, list);
    }

    /**
     * Opens one server picture in the gallery of the given GalleryType.
     */
    public static void showPicInGallery(Context context, String type, int index, FoxBitmap picture) {
        List<FoxBitmap> pictures = new ArrayList<FoxBitmap>();
        if (picture != null)
            pictures.add(picture);
        showPicInGallery(context, type, index, pictures);
    }

    private static String getHost() {
        Object bean = BeanFactoryProxy.getBean("httpUtils");
        return bean instanceof HttpUtils ? ((HttpUtils) bean).getHost() : null;
    }

    private static GalleryParam toGalleryParam(String host, FoxBitmap fb) {
        GalleryParam param = new GalleryParam();
        if (TextUtils.isEmpty(fb.getId()) && !TextUtils.isEmpty(fb.getUri())) {
            // a picture that is still only on this device
            param.setFilePath(fb.getUri());
        } else {
            param.setThumbUrl(Constants.buildThumbPictureUrl(host, fb));
            param.setUrl(Constants.buildPictureUrl(host, fb));
            param.setOrgiUrl(Constants.buildOriginPictureUrl(host, fb));
        }
        return param;
    }

    private static void openGallery(Context context, String type, int index, ArrayList<GalleryParam> params) {
        if (context == null || params.isEmpty())
            return;
        Intent intent = screen(context, SCREEN_GALLERY);
        intent.putExtra("galleryParams", params);
        intent.putExtra("defIndex", Math.max(0, Math.min(index, params.size() - 1)));
        intent.putExtra("type", type);
        start(context, intent);
    }

    /**
     * Shows the picked pictures (Bimp.drr), starting at position.
     */
    public static void lookPictureAtIndex(Context context, int position) {
        if (context == null)
            return;
        Intent intent = screen(context, SCREEN_PICKED_PICTURES);
        intent.putExtra("ID", position);
        start(context, intent);
    }

    /**
     * Takes a picture with the camera for the screen's camera action; the picture is written to
     * the returned path and the activity gets REQUEST_CAMERA back.
     */
    public static String startActionCamera(Activity activity, String action) {
        AppContext app = AppContext.getInstance();
        if (app != null)
            app.setCameraAction(action);
        String dir = Constants.buildTempPicturePath();
        File folder = new File(dir);
        if (!folder.exists())
            folder.mkdirs();
        String name = "IMG_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                .format(new java.util.Date()) + ".jpg";
        String path = new File(folder, name).getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, com.tools.FileUtils.uriForFile(activity, new File(path), intent));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(activity, R.string.app_not_install_tip, Toast.LENGTH_SHORT);
        }
        return path;
    }

    /**
     * Opens the album to pick pictures for the screen's camera action; the album returns to the
     * screen (goBack) with the picks in Bimp.drr.
     */
    public static void startTakePicture(Activity activity, String action) {
        startAlbum(activity, action, screen(activity, SCREEN_ALBUM));
    }

    /**
     * As startTakePicture; single picks one picture only.
     */
    public static void startTakePicture(Activity activity, String action, boolean single) {
        Intent intent = screen(activity, SCREEN_ALBUM);
        if (single)
            intent.putExtra(EXTRA_ALBUM_SELECT_MODEL, ALBUM_SINGLE_SELECT);
        startAlbum(activity, action, intent);
    }

    /**
     * As startTakePicture, with selectedCount pictures already picked.
     */
    public static void startTakePicture(Activity activity, String action, int selectedCount) {
        Intent intent = screen(activity, SCREEN_ALBUM);
        intent.putExtra("key_group_pub_number", selectedCount);
        startAlbum(activity, action, intent);
    }

    /**
     * As startTakePicture, for the group gId (and its album field sId), whose default album the
     * picker offers.
     */
    public static void startTakePicture(Activity activity, String action, long gId, long sId) {
        Intent intent = screen(activity, SCREEN_ALBUM);
        intent.putExtra("gId", gId);
        intent.putExtra("sId", sId);
        startAlbum(activity, action, intent);
    }

    /**
     * Picks a video from the device; the activity gets REQUEST_VIDEO back with the video's uri.
     */
    public static void startTakeVideo(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            FoxToast.showWarning(activity, R.string.app_not_install_tip, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the album's videos for the camera action (chat video); the pick returns to the screen.
     */
    public static void startTakeVideo(Activity activity, String action) {
        startAlbum(activity, action, screen(activity, SCREEN_ALBUM));
    }

    private static void startAlbum(Activity activity, String action, Intent intent) {
        if (activity == null)
            return;
        AppContext app = AppContext.getInstance();
        if (app != null)
            app.setCameraAction(action);
        pickerCaller = activity.getClass().getName();
        pickerAction = action;
        activity.startActivity(intent);
    }

    /**
     * Leaves the album back to the screen that opened it, closing the album screens, with the
     * picks in Bimp.
     */
    public static void goBack(Activity activity) {
        Intent intent = backIntent(activity);
        if (intent == null)
            return;
        intent.setAction(ACTION_PICTURES);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Leaves the album back to the screen with a picked video (Bimp.imageItems); syn says whether
     * it is also saved.
     */
    public static void goBack(Activity activity, boolean syn) {
        Intent intent = backIntent(activity);
        if (intent == null)
            return;
        intent.setAction(ACTION_SHOW_VIDEO);
        intent.putExtra("syn", syn);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Leaves the album back to the screen with the pictures to put into the given group album.
     */
    public static void goBack(Activity activity, GroupAlbumListModel albumItem) {
        Intent intent = backIntent(activity);
        if (intent == null)
            return;
        intent.setAction(ACTION_PICTURES);
        intent.putExtra("albumItem", albumItem);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The intent back to the picking screen: the one that opened the album for the current camera
     * action, else the screen known for that action. Null (and the album just closes) when neither
     * is known.
     */
    private static Intent backIntent(Activity activity) {
        if (activity == null)
            return null;
        AppContext app = AppContext.getInstance();
        String action = app != null ? app.getCameraAction() : null;
        String target = null;
        if (pickerCaller != null && (action == null || action.equals(pickerAction)
                || Constants.CAMERA_VIDEO.equals(action)))
            target = pickerCaller;
        if (target == null && action != null)
            target = PICKER_SCREENS.get(action);
        if (target == null) {
            activity.finish();
            return null;
        }
        Intent intent = screen(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Opens the file picker; count files are already picked. The paths come back to the activity
     * (REQUEST_SELECT_FILE, "list_data").
     */
    public static void startSelectFile(Activity activity, int count) {
        if (activity == null)
            return;
        Intent intent = screen(activity, SCREEN_FILES);
        intent.putExtra(EXTRA_FILES_COUNT, count);
        intent.putExtra(EXTRA_FILES_MODEL, FILES_MODEL_CHOOSE);
        activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    /**
     * Shows the files of a downloaded folder.
     */
    public static void startFolderPreview(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path))
            return;
        File folder = new File(path);
        if (!folder.exists()) {
            FoxToast.showWarning(context, context.getString(R.string.the_file_not_open, folder.getName()),
                    Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = screen(context, SCREEN_FILES);
        intent.putExtra(EXTRA_FILES_MODEL, FILES_MODEL_PREVIEW);
        intent.putExtra(EXTRA_FILES_ROOT, folder.isDirectory() ? folder.getAbsolutePath() : folder.getParent());
        start(context, intent);
    }

    /**
     * Icon of a file by its suffix (document kinds, pictures, videos, audio, archives, folders).
     */
    public static Bitmap getFileBm(Context context, String suffix) {
        int resId = fileIconRes(suffix);
        synchronized (FILE_ICONS) {
            Bitmap bitmap = FILE_ICONS.get(resId);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                FILE_ICONS.put(resId, bitmap);
            }
            return bitmap;
        }
    }

    private static int fileIconRes(String suffix) {
        String s = suffix == null ? "" : suffix.trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("."))
            s = s.substring(1);
        if (s.equals("doc") || s.equals("docx") || s.equals("wps"))
            return R.drawable.icon_file_doc;
        if (s.equals("ppt") || s.equals("pptx") || s.equals("pps"))
            return R.drawable.icon_file_ppt;
        if (s.equals("xls") || s.equals("xlsx") || s.equals("et"))
            return R.drawable.icon_file_xls;
        if (s.equals("pdf"))
            return R.drawable.icon_file_pdf;
        if (s.equals("txt") || s.equals("log"))
            return R.drawable.icon_file_txt;
        if (s.equals("zip") || s.equals("rar") || s.equals("7z") || s.equals("tar") || s.equals("gz"))
            return R.drawable.icon_file_rar;
        if (s.equals("jpg") || s.equals("jpeg") || s.equals("png") || s.equals("gif") || s.equals("bmp")
                || s.equals("webp"))
            return R.drawable.icon_file_image;
        if (s.equals("mp4") || s.equals("3gp") || s.equals("avi") || s.equals("mov") || s.equals("wmv")
                || s.equals("rmvb") || s.equals("rm") || s.equals("mkv") || s.equals("flv") || s.equals("amv")
                || s.equals("dmv"))
            return R.drawable.icon_files_vedio;
        if (s.equals("mp3") || s.equals("amr") || s.equals("wav") || s.equals("aac") || s.equals("m4a")
                || s.equals("wma") || s.equals("ogg"))
            return R.drawable.icon_attach_audio;
        if (s.equals("folder") || s.equals("dir") || s.equals("directory"))
            return R.drawable.icon_file_folder;
        return R.drawable.file_icon_unknow;
    }
}
