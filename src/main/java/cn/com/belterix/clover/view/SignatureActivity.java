/*
 * Shows another user's profile (name, role badge, class, school, signature, level or credit bar,
 * honour icons and, for teacher viewers, a phone row) and lets the viewer add or delete that user
 * as a friend or open a chat. onCreate reads the user id from the intent, and initView sets up the
 * header, helpers and listeners. initView then calls initTask, which starts a FindProfileTask
 * whose taskListener fills nearly every view and decides which buttons and header actions appear.
 * Friend requests and deletions run as separate background tasks; their success fills
 * returnResult, resultCode and extras, and a deletion also sets contacts_change, all of which
 * doFinish reads when back or the header back button closes the screen. hasRoomPower and
 * hasHonourPower start true and are cleared by the profile result to gate taps on the room and
 * honour rows.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.widget.BottomDeletePopupWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TextProgressBar;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.tweet.entity.ProfileHonourModle;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.SimUtils;
import cn.com.belterix.util.StringUtils;

import com.iflytek.eclass.mvc.EClassApplication;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the header back view and on views with the ids ll_delete_friend and ll_cancel;
 * every other view gets its own anonymous listener.
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener {
    public static String ROLE = "role";
    /**
     * Intent extra key for the displayed name; initView reads it and falls back to an empty
     * string.
     */
    public static String NAME = "name";
    /**
     * Intent extra key for a boolean that, when the viewed id is not the host's own, marks the
     * viewed user as a contact.
     */
    public static String CONTACT = "contact";
    public static int ADD_FRIEND_FORRESULT= 0;
    public static int AGREE_FRIEND_FORRESULT = 1;

    /**
     * Message codes that MHandler turns into a toast after it dismisses the loading window.
     */
    private static final int VIEW_APPLE_AGREEN_SUCCESS = 0x3;//同意添加好友
    private static final int VIEW_APPLE_AGREEN_FAIL = 0x4;
    private static final int VIEW_APPLE_AGREEN_EXPCETION = 0x5;

    private AppContext appContext;
    /**
     * Stays true until the first successful profile load. In the JXT school type, onResume skips
     * the avatar refresh while it is true, because the profile result loads the avatar itself with
     * the server's id.
     */
    private boolean isFirst = true;
    private boolean isJxt = false;

    private BottomDeletePopupWindow window;
    LoadingWindow loadingWindow;
    String role;
    String name;
    String suid;

    /**
     * resultCode, extras and returnResult form the result that doFinish delivers. They are filled
     * only after a successful friend request or, when the screen was started with the action
     * "requst_result", after a successful deletion.
     */
    private int resultCode;
    private Bundle extras;
    private boolean returnResult;


    /**
     * Both start true, so the rows respond until the profile says otherwise. A failed profile
     * clears both, and the feed and decoration error flags clear one each.
     */
    private Boolean hasRoomPower = true;
    private Boolean hasHonourPower = true;
    @Bind(R.id.honor_new_linearlayout) LinearLayout honorLinearLayout;
    @Bind(R.id.view_settings_profiles_room_ll) LinearLayout personalRoomLayout;
    @Bind(R.id.view_settings_profiles_room_tv) TextView personalRoomtTextView;
    @Bind(R.id.setttings_profiles_sign_tv) TextView signTextView;
    @Bind(R.id.view_settings_signature_ll) LinearLayout llSettingSignature;
    @Bind(R.id.iv_signature_arrow) ImageView ivSignature;
    @Bind(R.id.view_settings_telephone_ll) LinearLayout telephoneLinearLayout;
    @Bind(R.id.setttings_profiles_telephone_tv) TextView telephoneTextView;
    @Bind(R.id.call_telephone_iv) ImageView ivCallTelephone;
    @Bind(R.id.send_sms_iv) ImageView ivSendSMS;
    @Bind(R.id.settings_profiles_user_name) TextView userNameTextView;
    @Bind(R.id.settings_profiles_class_tv) TextView classNameTextView;
    @Bind(R.id.school_tv) TextView schoolNameTv;
    @Bind(R.id.settings_profiles_send_bt) Button sendMesbButton;
    @Bind(R.id.profile_power_lin) LinearLayout powerLinearLayout;
    @Bind(R.id.profile_nopower_tv) TextView noPowerTextView;
    /**
     * initView fills this list with imageView1 to imageView5 in that order, and honour i goes to
     * entry i, so at most five honours appear.
     */
    List<ImageView> imageViews = new ArrayList<>();
    @Bind(R.id.profile_im1) ImageView imageView1;
    @Bind(R.id.profile_im2) ImageView imageView2;
    @Bind(R.id.profile_im3) ImageView imageView3;
    @Bind(R.id.profile_im4) ImageView imageView4;
    @Bind(R.id.profile_im5) ImageView imageView5;
    @Bind(R.id.user_avatar) ImageView userAvatar;
    @Bind(R.id.background_img) ImageView backgroundImage;
    @Bind(R.id.loading) ImageView loading;
    @Bind(R.id.default_honour_text) TextView defaultHonourText;
    @Bind(R.id.level_linearlayout) LinearLayout level_ll;
    @Bind(R.id.iv_level) ImageView ivLevel;
    @Bind(R.id.level_level) TextView levelTextView;
    @Bind(R.id.level_score) TextView scoreTextView;
    @Bind(R.id.level_bar) TextProgressBar levelBar;
    @Bind(R.id.scrollContainer) ScrollView scroller;

    HeaderView headerView;
    /**
     * Read from the "fromThird" extra and passed to FindProfileTask as the string "true" or
     * "false".
     */
    boolean isFromThird = false;
    private BitmapManager bitmapManager;
    private HttpUtils httpUtils;
    private DbUtils db;
    private Animation animLoading;
    /**
     * True only when the CONTACT extra is set and the viewed id differs from the host's id. It
     * keeps the send button visible for contacts who are not relatives.
     */
    private boolean isContact = false;

    private BaseTask<Void, Result> addFriendTask, deleteFriendTask;
    private ContactApi contactService;

    /**
     * This handler also receives the delayed scroll that scrollChild posts.
     */
    private MHandler handler = new MHandler(this);

    /**
     * The activity is held behind a WeakReference, so queued messages do not keep a closed screen
     * in memory.
     */
    private static class MHandler extends Handler{
        WeakReference<SignatureActivity> reference;

        public MHandler(SignatureActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
				SignatureActivity activity = reference.get();
				// The loading window is dismissed before the switch, so it is closed for every
				// message code, including unknown ones.
				if (activity.loadingWindow != null) {
					activity.loadingWindow.dismiss();
				}
				switch (msg.what) {

				case VIEW_APPLE_AGREEN_SUCCESS:
						// On success the button text returns to the send-message label.
						activity.sendMesbButton.setText(activity.getString(R.string.settings_profiles_send));
						FoxToast.showToast(activity, activity.getResources().getString(
								R.string.view_contacts_add_success), Toast.LENGTH_SHORT);
						break;

				case VIEW_APPLE_AGREEN_FAIL:
						FoxToast.showToast(activity, activity.getResources().getString(R.string.fail_msg), Toast.LENGTH_SHORT);
						break;
				case VIEW_APPLE_AGREEN_EXPCETION:
						FoxToast.showWarning(activity, activity.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
						break;
				default:
					break;
				}
			super.handleMessage(msg);
		}
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_setting_signature);
        appContext = AppContext.getInstance();
        contactService = new ContactApiImpl();
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
        // Cached once here for onResume; taskListener and initJXTview compare SCHOOL_TYPE again
        // directly.
        isJxt = CustomVersion.JXT == Constants.SCHOOL_TYPE;

		// suid is the viewed user's id; every URL, task and friend action below uses it.
		suid = getIntent().getStringExtra("key_user_center_id");

		if (suid == null || suid.equals("10") || suid.equals("0")) {
			//如果id是空或，则不展示
			finish();
		}
        if("system".equals(role)){
            sendMes();
        }
		// initView must run before onResume, which relies on name, bitmapManager and httpUtils,
		// all set there.
		initView(savedInstanceState);

		// A tap on the avatar opens the gallery on the large avatar URL. The small avatar URL
		// serves as thumbnail, the image is sized to the user_face_size dimension square, and
		// caching is off for it.
		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = Constants.buildBigAvatarUrl(httpUtils.getHost(), suid);
				//添加大图点击，为了展示大图
				GalleryParam param = new GalleryParam();
				param.placeholder = R.drawable.default_avatar;
				String thumbUrl = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
				param.setThumbUrl(thumbUrl);
				int size = getResources().getDimensionPixelSize(R.dimen.user_face_size);
				param.setWidth(size);
				param.setHeight(size);

				param.setUrl(url);
				param.setCacheAble(false);
				UIhelper.showPicInGallery(SignatureActivity.this, GalleryType.tweetImages.getType(), 0, param);
			}
		});

        // The editor opens only when the viewer is authorised and the shown name equals the host's
        // name, and it is pre-filled with the host's current status. An unauthorised viewer gets
        // the join-class dialog, and an authorised viewer of someone else's profile gets no
        // response.
        llSettingSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAuth() && name.equals(appContext.getHost().getName())) {
                    Intent intent = new Intent(SignatureActivity.this, PublishSignActivity.class);
                    intent.putExtra("def_sign", appContext.getHost().getStatus());
                    startActivity(intent);
                } else if (!isAuth()) {
                    UIhelper.showJoinClassDialog(SignatureActivity.this, null);
                }
            }
        });
	}

    /**
     * True when the app context passes its operation check or the account is an authenticated
     * teacher; it gates signature editing.
     */
    private boolean isAuth(){
        return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
    }

    /**
     * Back and the header back button both come here. The result is delivered only after a friend
     * action set returnResult. A contact change is broadcast as TYPE_REFRESH_CONTACT_CACHE with the
     * user id, so contact lists can refresh.
     */
    private void doFinish() {
		// The friend tasks set resultCode to -1, which equals Activity.RESULT_OK. When extras
		// exist, they are added to the launching intent, and that intent is returned as the result
		// data.
		if (returnResult) {
			if (extras != null) {
				Intent data = getIntent();
				setResult(resultCode, data.putExtras(extras));
			} else {
				setResult(resultCode);
			}
		}
        if(contacts_change){
            //添加本地指示，如果通讯录改变，就进行通讯录的更新
            Message newMsg = Message.obtain();
            newMsg.obj = suid;
            newMsg.what = MsgObservable.TYPE_REFRESH_CONTACT_CACHE;
            MsgObservable.getInstance().notifyMsgObservers(newMsg);
        }

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so doFinish sets the result and broadcast before finishing, and
		// the default handling does not finish the screen a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The own-profile test compares display names, not ids; name is never null here because
        // initView replaces a missing name with "". The signature text is read from the host's
        // status on each resume.
        if(name.equals(appContext.getHost().getName())){
            ivSignature.setVisibility(View.VISIBLE);
            if(!StringUtils.isEmpty(appContext.getHost().getStatus())){
                signTextView.setTextColor(getResources().getColor(R.color.main_text));
                signTextView.setText(appContext.getHost().getStatus());
            }else{
                signTextView.setText(R.string.edit_signature_tips);
            }
        }else{
            ivSignature.setVisibility(View.GONE);
        }

        //和家园也要刷新头像，头像可以编辑
        if (isJxt && !isFirst) {
            // In JXT the first resume is skipped, because the profile result loads the avatar with
            // the server's id; other school types reload it on every resume.
            showAvatar(suid);
        } else if (!isJxt) {
            showAvatar(suid);
        }
        // The cover image is reloaded on each resume from the background URL for suid and kept
        // under the file name suid + ".png", for example "123.png".
        bitmapManager.loadFrontCover(Constants.buildLoadBgViewUrl(httpUtils.getHost(), suid), Constants.buildOriginPicturePath(), suid + ".png", backgroundImage);
        
    }

	/**
	 * The memory cache key depends on the avatar view's current width and height, so the entry
	 * cleared is the one stored for that exact size. The disk copy is removed by URL before
	 * displayAvatarImage loads the image again.
	 */
	private void showAvatar(String uid) {
		String avatarUrl = Constants.buildAvatarUrl(httpUtils.getHost(), uid);
		ImageSize targetSize = new ImageSize(userAvatar.getWidth(), userAvatar.getHeight()); // result Bitmap will be fit to this size
		String memoryCacheKey = MemoryCacheUtils.generateKey(avatarUrl, targetSize);
		//清理内存和磁盘缓存，只有这样点换头像，就可以更新头像了
		bitmapManager.clearMemoryCache(memoryCacheKey);
		bitmapManager.removeDiskCache(avatarUrl);
		
        bitmapManager.displayAvatarImage(avatarUrl, userAvatar);
	}

	/**
	 * Fills name, isContact and the header, builds the honour list, starts the profile load, then
	 * creates the bitmap and HTTP helpers, the row listeners, the popup and the database handle.
	 */
	private void initView(Bundle savedInstanceState) {
		name = getIntent().getStringExtra(NAME);
		isFromThird = getIntent().getBooleanExtra("fromThird", false);

		// A missing name becomes "", so the later name.equals calls in onResume and the listeners
		// cannot throw; the name view is set only when a name was passed.
		if (name == null) {
			name = "";
		} else {
			userNameTextView.setText(name);
		}
		if(getIntent().getBooleanExtra(CONTACT,false)
				&&!appContext.getHost().getId().equals(suid) ){
            //如果不是本人添加请求，是好友
            isContact = true;
        }

		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.settings_profiles_title);
		// The header's back view routes through this activity's onClick to doFinish.
		headerView.getRivBack().setOnClickListener(this);

		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
		imageViews.add(imageView5);

		// Shows the spinner and starts the profile request; taskListener handles the outcome.
		initTask();
		bitmapManager = new BitmapManager();

		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

		// Opens HonourWallActivity for suid only while hasHonourPower is still true.
		honorLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasHonourPower) {
					{
						Intent intent = new Intent();
						intent.putExtra("key_user_center_id", suid);
						intent.setClass(SignatureActivity.this, HonourWallActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// Passes role and name as they stand at tap time; role is filled only by a successful
		// profile result. In JXT, initJXTview later replaces this listener.
		personalRoomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (hasRoomPower) {
					UIhelper.toUserCenter(SignatureActivity.this, suid, role, name);
				}
			}
		});

		FrameLayout layout_parent = (FrameLayout) findViewById(R.id.layout_parent);
		// In the notice version no popup is created, which is why the header menu and the popup
		// rows check window for null.
		if (!appContext.isNoticeVersion()) {
			window = new BottomDeletePopupWindow(this, layout_parent);
		}
		// db is the local database from which the delete task removes the contact row.
		db = DbManager.getCloverDbUtils(this);
	}

	/**
	 * Opens the chat with suid as contact id. The contact name is the app's admin name for id "10"
	 * and otherwise the text currently in the name view. This screen then finishes without going
	 * through doFinish, so no result or contact broadcast is sent. Any exception is printed and
	 * the screen stays open.
	 */
	private void sendMes() {
		try {
			Intent intent = new Intent(this, FleafChatView.class);
			intent.putExtra("key_contact_id", suid);

			if ("10".equals(suid)) {
				String fleafAdminName = appContext.getString(R.string.fleaf_admin_name);
				intent.putExtra("key_contact_name", fleafAdminName);
			} else {
				intent.putExtra("key_contact_name", userNameTextView.getText().toString());
			}
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only in the JXT school type. It hides the honour row, makes the room text invisible
	 * while keeping its space, and replaces the room listener from initView with one that opens
	 * the published feed of the given user and name, passing the avatar URL for suid. It runs at
	 * the end of each successful profile load.
	 */
	private void initJXTview(final String viewUserId, final String name) {
		if (CustomVersion.JXT == Constants.SCHOOL_TYPE) {

			honorLinearLayout.setVisibility(View.GONE);
			personalRoomtTextView.setVisibility(View.INVISIBLE);
			personalRoomLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String avatarUrl = Constants.buildAvatarUrl(httpUtils.getHost(), suid);
					EClassApplication.getApplication().toFeedPublishedView(viewUserId, name, avatarUrl);
				}
			});
		}
	}

	/**
	 * 判断是否为同一单位
	 */
    private boolean isNoticeVersion(String chatRole) {
        return !"teacher".equals(chatRole) && appContext.getHost().isTeacher()
                && "notice".equals(AppContext.getSharedPreferenceUtils().getString("fleaf_version"));
    }

    /**
     * Acts only when the send button is visible. On handler, 100 ms later, it scrolls so the
     * content's bottom meets the scroller's bottom. For example, a child 1800 px high in a 1200 px
     * scroller gives scrollTo(0, 600), while content that fits (diff of zero or less) is left
     * where it is.
     */
    private void scrollChild(){
        if(sendMesbButton.getVisibility()==View.VISIBLE){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View child = scroller.getChildAt(0);
                    int childH = child.getHeight();
                    int my = scroller.getHeight();
                    int diff = childH - my;
                    if (diff > 0) {
                        scroller.scrollTo(0, diff);
                    }
                }
            }, 100);
        }

    }

    /**
     * Shows the rotating spinner and runs the factory's profile task with suid and the fromThird
     * flag. It is called again after a successful delete to reload the profile. The cast assumes
     * the factory returns a FindProfileTask for this argument.
     */
    private void initTask() {
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(animLoading);
		FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(this, 4);
		task.setTaskListener(taskListener);
		task.execute(suid, isFromThird + "");
	}

    private BaseTask.TaskListener<ProfileModle> taskListener = new BaseTask.TaskListener<ProfileModle>() {
        @Override
        public void onSuccess(ProfileModle result) {
            // The spinner stops first in every outcome, including a null result, which changes
            // nothing else.
            stopAnimotion();
            if (result == null) {
                return;
            }
            // A refused profile shows the server's message and clears both power flags, so the
            // room and honour rows ignore taps; no other view is filled.
            if (!result.isSuccess()) {
                FoxToast.showToast(SignatureActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
                hasRoomPower = false;
                hasHonourPower = false;
            } else {
                // Keeps the intent's name when the server returns none.
                if (result.getName() != null) {
                    name = result.getName();
                }

                if (!StringUtils.isEmpty(result.getId())) {
                    //获取返回时的id，防止错误参数传入后，导致重复加载头像并重新初始化控件
                    if (CustomVersion.JXT == Constants.SCHOOL_TYPE) {
                        suid = result.getId();
                        showAvatar(suid);
                    }
                }

                isFirst = false;//获取一次就不再是第一次了

                role = result.getRole();

                // The honour row is shown for any role but "parent"; in JXT initJXTview hides it
                // again.
                if (!"parent".equals(role)) {
                    honorLinearLayout.setVisibility(View.VISIBLE);
                }

                // First branch: a non-relative who is not a contact, the notice version without
                // person reply, or the viewer's own profile. Within it, only a non-relative
                // outside the notice version changes the button. A pending friendStatus "0" shows
                // a disabled waiting label, any other status hides it, and the remaining cases
                // keep the layout's visibility. In all other cases the button is shown and opens
                // the chat.
                if ((!result.isRelativeStatus() && !isContact) || (appContext.isNoticeVersion() && !appContext.hasPersonReply()) || result.getId().equals(appContext.getHost().getId())) {
                    //通知版本中，添加好友发送信息隐藏
                    if (!result.isRelativeStatus() && !appContext.isNoticeVersion()) {
                        if ("0".equals(result.getFriendStatus())) {
                            //达成待确认视图
                            sendMesbButton.setVisibility(View.VISIBLE);
                            sendMesbButton.setText(R.string.waitingconfirm);
                            sendMesbButton.setEnabled(false);

                        } else {
                            sendMesbButton.setVisibility(View.GONE);
                        }
                    }
                } else {
                    sendMesbButton.setVisibility(View.VISIBLE);
                    sendMesbButton.setOnClickListener(new SendClickListener(result.getFriendStatus(), result.isRelativeStatus()));
                }

                //friendStatus 为 1 表示已是好友
                if ("1".equals(result.getFriendStatus())
                        && !result.getId().equals(appContext.getHost().getId())
                        && !"parent".equals(appContext.getHostRole())
                        && !appContext.isNoticeVersion()) {
                    // For a friend, the header action "more" opens the delete popup. It needs a
                    // profile that is not the viewer's own, a host who is not a parent, and a
                    // version that is not the notice version.
                    headerView.getOperateTextView().setVisibility(View.VISIBLE);
                    headerView.getOperateTextView().setText(R.string.opmore);
                    headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (window != null) {
                                window.show();
                            }
                        }
                    });
                }
                else if (!"parent".equals(appContext.getHostRole()) && !"parent"
                        .equals(role) && result.getFriendStatus() == null && !appContext.isNoticeVersion()) {
                    // A null friendStatus offers "add friend" when neither side is a parent. A
                    // pending status "0" matches neither branch, so the header then has no action.
                    headerView.getOperateTextView().setVisibility(View.VISIBLE);
                    headerView.getOperateTextView().setText(R.string.addnewfriends);
                    headerView.getOperateTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Notice-version peers skip the dialog and send the request at once
                            // with an empty message; others write a message in the confirm dialog
                            // first.
                            if(!isNoticeVersion(role)) {
                                createConfirmDialog(v, suid);
                            }else{
                                loadingWindow = new LoadingWindow(SignatureActivity.this, v);
                                loadingWindow.show();
                                postAddfriend(suid, "");
                            }
                        }
                    });
                }
                if ("teacher".equals(result.getRole())) {
                    // Teachers get a badge and, outside JXT, a credit score line. Students get a
                    // level label and progress bar. Parents get only the badge.
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_teacher);
                    userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    if (CustomVersion.JXT != Constants.SCHOOL_TYPE) {
                        level_ll.setVisibility(View.VISIBLE);
                        //自己设置等级/学分布局的具体参数
                        scoreTextView.setVisibility(View.VISIBLE);
                        ivLevel.setVisibility(View.VISIBLE);
                        scoreTextView.setText(getString(R.string.level_score) + result.getCreditGet());
                    }
                } else if ("student".equals(result.getRole())) {
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_student);
                    userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                    if (CustomVersion.JXT != Constants.SCHOOL_TYPE) {
                        level_ll.setVisibility(View.VISIBLE);
                        levelTextView.setVisibility(View.VISIBLE);
                        levelTextView.setText("LV." + result.getCreditLevel());
                        levelBar.setVisibility(View.VISIBLE);
                        // Example: creditGet "30" and creditLast "70" give a maximum of 100,
                        // progress 30 and the text "30/100". parseInt throws for a null or
                        // non-numeric value.
                        int get = Integer.parseInt(result.getCreditGet());
                        int last = Integer.parseInt(result.getCreditLast());
                        int total = get + last;
                        levelBar.setMax(total);
                        levelBar.setProgress(get);
                        levelBar.setText(get + "/" + total, Gravity.CENTER);
                    }
                }else if ("parent".equals(result.getRole())) {
                    Drawable d = getResources().getDrawable(R.drawable.icon_role_parent);
                    userNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }

                // Empty class names fall back to the default text; an empty school name leaves the
                // school view as it was.
                if (!StringUtils.isEmpty(result.getClassNames())) {
                    classNameTextView.setText(result.getClassNames());
                } else {
                    classNameTextView.setText(getString(R.string.default_class_name_text));
                }
                if (!StringUtils.isEmpty(result.getSchoolName())) {
                    schoolNameTv.setText(result.getSchoolName());
                }
                userNameTextView.setText(result.getName());
                personalRoomtTextView.setText(result.getFeed());

                // For the viewer's own profile, a non-empty status also updates the host's cached
                // status, so onResume keeps showing it.
                if (!StringUtils.isEmpty(result.getStatus())) {
                    signTextView.setText(result.getStatus());
                    if(name.equals(appContext.getHost().getName())){
                        appContext.getHost().setStatus(result.getStatus());
                    }
                }else{
                    // With no status, the viewer's own profile invites an edit and other profiles
                    // show the no-data text.
                    if(name.equals(appContext.getHost().getName())){
                        signTextView.setText(R.string.edit_signature_tips);
                    }else {
                        signTextView.setText(R.string.view_settings_signature_nodata);
                    }
                }

                // A feed error replaces the room text and makes the room row ignore taps.
                if (result.getFeedError()) {
                    personalRoomtTextView.setText(R.string.settings_profiles_nopower);
                    hasRoomPower = false;
                }
                // A decoration error shows the no-power text in place of the icon row. Otherwise
                // up to five icons are loaded, or the default text appears when the list is empty.
                if (result.getDecorationError())//荣誉无权限情况
                {
                    hasHonourPower = false;
                    noPowerTextView.setVisibility(View.VISIBLE);
                    powerLinearLayout.setVisibility(View.GONE);
                } else {
                    List<ProfileHonourModle> list = result.getDecoration();
                    if (!CollectionUtils.isEmpty(list)) {
                        // Both bounds apply: seven honours fill all five slots with the first
                        // five, and two honours fill slots 1 and 2 and leave the rest as laid out.
                        for (int i = 0; i < list.size() && i < 5; i++) {
                            ProfileHonourModle honourModle = list.get(i);

                            // The image value serves as both the asset name and the server file
                            // name.
                            setIcon(honourModle.getImg(), honourModle.getImg(), imageViews.get(i));

                        }
                    } else {
                        defaultHonourText.setVisibility(View.VISIBLE);
                    }
                }
                //老师显示电话
                if (result.isRelativeStatus() && appContext.getHost().isTeacher()) {
                    // Shown only for a relative viewed by a teacher host. hasTelephone is fixed
                    // when the profile loads, so with no number both icons warn instead of
                    // starting an intent.
                    telephoneLinearLayout.setVisibility(View.VISIBLE);
                    final String telephone = result.getMobile();
                    final boolean hasTelephone = StringUtils.isEmpty(telephone) ? false : true;
                    if (hasTelephone) {
                        telephoneTextView.setText(telephone);
                    }
                    ivCallTelephone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hasTelephone) {
                                boolean isSimCanUse = SimUtils.isCanUseSim(SignatureActivity.this);
                                // A usable SIM is checked first; ACTION_DIAL opens the dialer with
                                // the number filled in and does not place the call itself.
                                if (isSimCanUse) {
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
                                } else {
                                    FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_simcard_not_available), Toast.LENGTH_SHORT);
                                }
                            } else {
                                FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    ivSendSMS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hasTelephone) {
                                boolean isSimCanUse = SimUtils.isCanUseSim(SignatureActivity.this);
                                if (isSimCanUse) {
                                    // Opens the SMS composer addressed to the number with an empty
                                    // body, again only when a SIM is usable.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + telephone));
                                    intent.putExtra("address", telephone);
                                    intent.putExtra("sms_body", "");
                                    intent.setType("vnd.android-dir/mms-sms");
                                    startActivity(intent);
                                } else {
                                    FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_simcard_not_available), Toast.LENGTH_SHORT);
                                }
                            } else {
                                FoxToast.showWarning(SignatureActivity.this, getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }

                // Runs after every view is filled, so the scroll measures the final content
                // height; the JXT changes come last so they override the rows set above.
                scrollChild();
                initJXTview(result.getSchoolUserId(), result.getName());
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            // On failure the warning shows the cause's message; the power flags stay true, so the
            // rows still respond.
            stopAnimotion();
            FoxToast.showWarning(SignatureActivity.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
        }
    };

	private void postAddfriend(final String friendUid, final String script) {

		// A still-running earlier request is cancelled before a new one starts.
		if (addFriendTask != null && (addFriendTask.getStatus() == AsyncTask.Status.RUNNING)) {
			addFriendTask.cancel(true);
		}

		addFriendTask = new BaseTask<Void, Result>() {

			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = contactService.postFriendApply(friendUid, script);
				} catch (Exception e) {
					// On an exception, the message is published wrapped in an HttpConnectException
					// and the task returns null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};

		addFriendTask.setTaskListener(new BaseTask.TaskListener<Result>() {

			@Override
			public void onSuccess(Result result) {
				// loadingWindow must already exist here; both callers create and show it just
				// before calling postAddfriend.
				loadingWindow.dismiss();
				// Success records RESULT_OK with the user id for doFinish and hides the header
				// action, so the request cannot be sent again from the header.
				if (result != null&&result.isSuccess()) {
					returnResult = true;
					resultCode = -1;
					extras = new Bundle();
					extras.putString("key_user_center_id", suid);
					headerView.getOperateTextView().setVisibility(View.INVISIBLE);

					// Only a hidden button switches to the waiting label; a visible button keeps
					// its text and chat listener.
					if (sendMesbButton.getVisibility() == View.GONE) {
						sendMesbButton.setText(getString(R.string.waitingconfirm));
						sendMesbButton.setVisibility(View.VISIBLE);
					}
					//如果是同一单位，需要添加提示
					if(isNoticeVersion(role)){
                        FoxToast.showToast(SignatureActivity.this.getApplicationContext(),
                                R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
                    }else{
						FoxToast.showToast(SignatureActivity.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
					}
				}else{
                    // On failure the toast shows the server's message when one exists, otherwise
                    // the generic failure text.
                    if (result != null && !StringUtils.isEmpty(result.getMessage())) {
						FoxToast.showException(SignatureActivity.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
                    } else {
						FoxToast.showException(SignatureActivity.this.getApplicationContext(), R.string.fail_msg, Toast.LENGTH_SHORT);
                    }
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				loadingWindow.dismiss();
				FoxToast.showException(SignatureActivity.this.getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of waiting
		// on the default serial executor.
		addFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    /**
     * Set after a successful delete; doFinish then broadcasts a contact cache refresh for suid.
     */
    private boolean contacts_change=false;//标识通讯录有变化

	private void deleteFriend() {
		// A still-running earlier delete is cancelled before a new one starts.
		if (deleteFriendTask != null && (deleteFriendTask.getStatus() == AsyncTask.Status.RUNNING)) {
			deleteFriendTask.cancel(true);
		}
		deleteFriendTask = new BaseTask<Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				Result data = null;
				try {
					data = contactService.removeFriend(suid);
					// On server success, still on the background thread, the contact's local row
					// is deleted and the cached user contact list is emptied; the list may be
					// null, in which case nothing is cleared.
					if(data.isSuccess()){
						DBContactsHelper.getInstance().delete(db, suid);
						List<ContactItem> contacts = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
						if(contacts!=null){
							contacts.clear();
						}
					}
				} catch (Exception e) {
					// As in the add task, an exception is published wrapped in an
					// HttpConnectException and null is returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		deleteFriendTask.setTaskListener(new BaseTask.TaskListener<Result>() {
			@Override
			public void onSuccess(Result result) {
				// A null or unsuccessful result shows nothing. Success marks the contact change,
				// attaches deleteAction=true to the result when the screen was started with
				// "requst_result", and reloads the profile so the buttons match the new status.
				if (result != null &&result.isSuccess()) {
                    contacts_change= true;
                    if("requst_result".equals(getIntent().getAction())) {
						returnResult = true;
						resultCode = -1;
						Bundle extra = new Bundle();
						extra.putString("key_user_center_id", suid);
						extra.putBoolean("deleteAction", true);
						extras = extra;
					}
					initTask();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(SignatureActivity.this.getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Asks for an optional message to send with the request, in a text field with at least two
	 * content lines.
	 */
	private void createConfirmDialog(final View v,final String friendUid) {
		final FoxConfirmDialog dialogConfirm = new FoxConfirmDialog(SignatureActivity.this, R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		final EditText et = dialogConfirm.setEditTextVisbile();
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text may be at most 20 characters. A 25-character message
						// warns and shows the dialog again, while a 20-character one hides it,
						// shows the loading window and sends the request.
						if (et.getText().toString().trim().length() > 20) {
							FoxToast.showWarning(SignatureActivity.this,getString(R.string.confirmapplyWarning),1000);
							dialogConfirm.show();
						} else {
							dialogConfirm.hide();
							loadingWindow = new LoadingWindow(SignatureActivity.this, v);
							loadingWindow.show();
							postAddfriend(friendUid, et.getText().toString().trim());
						}
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogConfirm.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialogConfirm.show();
	}

	/**
	 * Acts only while the spinner is visible, so a second call does nothing.
	 */
	private void stopAnimotion() {
		if (loading.getVisibility() == View.VISIBLE) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Tries an app asset named picId first. A null bitmap or an IOException falls back to loading
	 * the server's honour image path, host + "/static/images/honor/" + picId.
	 */
	private void setIcon(String picId, String picName, ImageView im) {

		try {
			Bitmap assetBmp = BitmapUtils.loadBitmapFromAssets(appContext, picId);
			if (null == assetBmp) {
				bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
			} else {
				im.setImageBitmap(assetBmp);
			}
		} catch (IOException e) {
			bitmapManager.displayImage(httpUtils.getHost() + "/static/images/honor/" + picId, im);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Header back goes through doFinish, the same path as the back key.
		case R.id.widget_header_back:
			doFinish();
			break;
		// Hides the popup, then asks for confirmation; only the positive button starts
		// deleteFriend.
		case R.id.ll_delete_friend: {
			if (window != null) {
				window.hide();
			}
			final FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, getString(R.string.notice_msg),
					getString(R.string.delete_friend_confirm));
			foxDialog.setCanceledOnTouchOutside(true);
			foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteFriend();
				}
			});
			foxDialog.setPositiveButtonText(R.string.confirm);
			foxDialog.setNegativeButtonText(R.string.cancel);
			foxDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					foxDialog.dismiss();
				}
			});
			foxDialog.show();
		}
			break;
		// Cancel only hides the popup; window is null in the notice version.
		case R.id.ll_cancel:
			if (window != null) {
				window.hide();
			}
			break;
		}
	}

	/**
	 * Any click on the send button opens the chat through sendMes, which also finishes this
	 * screen.
	 */
	private class SendClickListener implements View.OnClickListener {
		private String friendStatus;
		private boolean relativeStatus;

		public SendClickListener(String friendStatus, boolean relativeStatus) {
			this.friendStatus = friendStatus;
			this.relativeStatus = relativeStatus;
		}

		@Override
		public void onClick(View v) {
            sendMes();
		}
	}
}
