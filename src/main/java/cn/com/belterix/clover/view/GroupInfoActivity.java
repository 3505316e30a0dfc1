/*
 * Shows one group chat's details: its name, avatar, message-alert setting, up to five member
 * tiles, and actions that depend on the viewer's role in the group. onCreate needs a ForumDTO
 * under "key_forum_dto" and finishes without one. Network and database work runs as Runnables on
 * the app executor. Each task posts a `what` code to MyHandler, and the handler updates views on
 * the main thread. The fields forumDTO, forumMember and uids are shared between those background
 * tasks and the click handlers. Changing the avatar runs in a fixed order: pick or capture
 * (requests 0/1), then crop (request 6), then decode, rotate, save and upload.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.GroupInfoPreLoader;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.contact.bean.MembersDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GroupSettingPopupWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.view.FoxIocFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One onClick switch serves the page's rows and the setting popup's rows; call() from the
 * ContactsFragment callback only reruns requestDatas().
 */
public class GroupInfoActivity extends FoxIocActivity 
	implements OnClickListener, ContactsFragment.FCallback{
	/**
	 * Takes a message-setting index; the popup's noticeRefresh is given the same index from
	 * initView and from the FORUM_SETTING_SUCCESS case.
	 */
	public static interface  RefreshWindowState{
	  void noticeRefresh(int state);
	}

  /**
   * Created during field initialisation, so the no-argument Handler binds to the looper of the
   * thread building the activity, which is the main thread; background tasks post to it to reach
   * the views.
   */
  private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Holds the activity only weakly, so queued messages and the delayed crop Runnable do not keep
	 * a destroyed activity alive.
	 */
	static class MyHandler extends Handler{
	  WeakReference<GroupInfoActivity> reference;

    public MyHandler(GroupInfoActivity contactsView) {
      this.reference = new WeakReference<GroupInfoActivity>(contactsView);
    }

    @Override
    public void handleMessage(Message msg) {
      GroupInfoActivity activity = reference.get();
      // Once the activity has been collected, any pending result is dropped without touching
      // views.
      if(activity == null) return;
      
      switch(msg.what)
        {
          case NETWORK_ERROR:
          // A failed leave shows the same network-error toast as a plain network failure.
          case LEAVING_FORUM_FAIL:
            FoxToast.showWarning(activity.appContext,
                activity.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
            break;
          case VIEW_LOAD_FAIL:
            FoxToast.showToast(activity.appContext, activity.getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
            break;
          case VIEW_DATAS_REFRESH:
            // The object comes from RequestDatasTask, which only posts this code with a non-null
            // ForumMemberDTO.
            ForumMemberDTO forum = (ForumMemberDTO) msg.obj;
            activity.initView(forum);
            break;
          case FORUM_SETTING_FAIL:
            FoxToast.showWarning(activity.appContext,
                activity.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
            break;
          case FORUM_SETTING_SUCCESS:
            if(activity.window != null)
            {
              activity.window.noticeRefresh(msg.arg1);// 更新Popwindow状态
            }
            // arg1 carries the set value (0, 1 or 2) that SendForumSetting sent, used directly as
            // the index into the setting labels.
            activity.tv_group_info_setting.setText(activity.settingStr[msg.arg1]);
            break;
          case LEAVING_FORUM_SUCCESS:
            // Closes the page after the conversation and group rows were deleted locally by
            // leavingForumTask.
            activity.finish();
            break;
          case RENAME_FORUM_NAME_SUCCESS:
            // obj is the new name string posted by RenameForumName.
            activity.tv_group_name.setText(new StringBuilder().append(msg.obj).toString());
            break;
          case RENAME_FORUM_NAME_FAIL:
            FoxToast.showWarning(activity.appContext, 
                activity.getResources().getString(R.string.forum_rename_fail), Toast.LENGTH_SHORT);
            break;
            
          case LOAD_CURRENT_MEMBERS_SUCCESS:
            // Reached only after refreshMembers has replaced uids with the server's full id list.
            activity.gotoAddGroupMembers();
            break;
        }
      super.handleMessage(msg);
    }
	}

	
	/**
	 * Message codes for MyHandler; each value must stay distinct because the handler switches on
	 * them.
	 */
	private final static int VIEW_DATAS_REFRESH = 1; // 刷新视图
	private final static int VIEW_LOAD_FAIL = -1; // 加载视图失败
	private final static int FORUM_SETTING_FAIL = 2; // 设置状态信息返回失败
	private static final int FORUM_SETTING_SUCCESS = 3;// 设置状态信息返回成功
	private final static int LEAVING_FORUM_FAIL = 5;// 群聊退出失败
	private final static int LEAVING_FORUM_SUCCESS = 4;// 群聊退出成功
	private static final int NETWORK_ERROR = 0;// 网络错误
	private static final int RENAME_FORUM_NAME_SUCCESS = 6;// 修改群名成功
	private static final int RENAME_FORUM_NAME_FAIL = 7;// 修改群名失败
	/**
	 * Compared with the memberType string returned by the server to decide which actions the
	 * viewer gets.
	 */
	private final static String FORUM_ROLE_PERSONAL = "0"; // 群聊权限 个人
	private final static String FORUM_ROLE_ADMIN = "1"; // 群聊权限 管理员
	private final static String FORUM_ROLE_CREATER = "2"; // 群聊权限 创建人
  private static final int LOAD_CURRENT_MEMBERS_SUCCESS = 8;//获取群成员Id

	@ViewInject(id = R.id.member_layout)
	private LinearLayout member_layout;
	@ViewInject(id = R.id.group_member_count)
	private TextView group_member_count;
	@ViewInject(id = R.id.tv_group_info_setting)
	private TextView tv_group_info_setting;
	@ViewInject(id = R.id.tv_group_name)
	private TextView tv_group_name;
	@ViewInject(id = R.id.groupChatTv)
	private TextView groupChatTv;
	@ViewInject(id = R.id.parent_layout)
	private LinearLayout parent_layout;
	/**
	 * Back arrow from the header; pressing it opens the chat view instead of simply finishing.
	 */
	private RotateImageView headerBack;// 返回
	private FoxConfirmDialog dialogLeaving, dialogUngroup,renameGroupDialog;
	private float density;
	/**
	 * fd is the DTO last rendered by initView and is read by the add-members tile; forumMember is
	 * the latest result written by RequestDatasTask on an executor thread.
	 */
	private ForumMemberDTO fd,forumMember;
	/**
	 * Pixel size of each member avatar tile and of the add-members tile.
	 */
	private int iconSize;
	/**
	 * Labels indexed by the set value; initView falls back to entry 0 for values at or past the
	 * array length.
	 */
	private String[] settingStr;
	private HeaderView headerView;
	private Resources res;
	private String leavingGroupStr, ungroupStr, memberCount;
	private GroupSettingPopupWindow window;
	@ViewInject(id = R.id.tv_operate_group)
	private TextView tv_operate_group;
	@ViewInject(id = R.id.im_arrow_right)
	private ImageView im_arrow_right;
	@ViewInject(id = R.id.group_info_setting_layout)
	private RelativeLayout group_info_setting_layout;
	@ViewInject(id = R.id.group_avatar_layout)
	private View group_avatar_layout;
	@ViewInject(id = R.id.group_name_layout)
	private RelativeLayout group_name_layout;
	@ViewInject(id = R.id.group_member_layout_title)
	private RelativeLayout group_member_layout_title;
	@ViewInject(id = R.id.group_member_layout)
	private LinearLayout group_member_layout;
	@Inject
	public HttpUtils httpUtils;

	private AppContext appContext;
	@ViewInject(id = R.id.group_avatar)
	private ImageView groupAvatar;
	private BitmapManager bitmapManager;
	/**
	 * Computed once in onCreate from the h4 dimension and the screen density; used as the text
	 * size of member names.
	 */
	private int tvNameSize;
	@ViewInject(id = R.id.group_notice)
	private View groupNoticeView;
	@ViewInject(id = R.id.group_file)
	private View groupFileView;
	@ViewInject(id = R.id.group_pic)
	private View groupPicView;
	@Inject
	private TweetService tweetService;
	
	/**
	 * Comes from the intent and is mutated here: memberType before opening child screens, name and
	 * total in updateForumsCache and gotoChatView.
	 */
	private ForumDTO forumDTO;// 群聊dto
	// 群成员权限
	private String forumRole;
	/**
	 * True for any fieldId other than 3. It hides the operate button and the add tile and blocks
	 * rename and avatar changes.
	 */
	private boolean isSystemForum=false;// 是否是系统的群

	@ViewInject(id = R.id.group_code_ll)
	private View groupCodeLl;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.char_group_info_layout);
		res = getResources();
		appContext = (AppContext) getApplication();
		// Called only to set the density field, which the name-size calculation below divides by;
		// the returned width is discarded.
		getScreenWidth();
		headerView = new HeaderView(this);
		headerView.onCreate(arg0);
		headerView.setTitle(res.getString(R.string.view_title_group_info));
		headerBack = headerView.getRivBack();

		iconSize = res.getDimensionPixelSize(R.dimen.group_icon_size);
		memberCount = res.getString(R.string.view_title_group_member_count);
		settingStr = res.getStringArray(R.array.group_msg_setting_arrary);
		ungroupStr = res.getString(R.string.tv_group_info_ungroup);
		leavingGroupStr = res.getString(R.string.tv_group_info_leaving_group);
		// getDimension gives pixels, so dividing by density gives a dp-like number. For example,
		// 27px at density 1.5 gives 18, minus 2 gives 16, which setTextSize takes as sp.
		tvNameSize = (int) (res.getDimension(R.dimen.h4) / density) - 2;
		bitmapManager = appContext.getBitmapManager();
		// Registers this activity as listener on six injected rows; their clicks land in onClick.
		initEvent();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.forumDTO = (ForumDTO) b.get("key_forum_dto");
			// Only fieldId 3 counts as a non-system forum here; the group-code row below uses the
			// same test.
			if (3 == forumDTO.getFieldId()) {
				isSystemForum = false;
			} else {
				isSystemForum = true;
			}

		}

		if (null != forumDTO) {
			tv_group_name.setText(new StringBuilder().append(forumDTO.getName())
			    .toString());

			// Drops any cached copy of the group avatar first, so the image is fetched again
			// rather than shown stale.
			clearCache();
			String url = Constants.buildGroupAvatarUrl(httpUtils.getHost(),
			    String.valueOf(forumDTO.getId()));
			bitmapManager.displayForumAvatarImage(url, groupAvatar);
		}
		// finish() does not stop onCreate, so it returns here. The code after this point
		// dereferences forumDTO, at getFieldId in the group code check.
		if (forumDTO == null) {
			this.finish();
			return;
		}
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// gotoChatView copies the displayed name into the DTO, opens the chat and finishes
				// this page.
				gotoChatView(forumDTO);
			}
		});
		window = new GroupSettingPopupWindow(GroupInfoActivity.this,
		    parent_layout);
		
		groupNoticeView.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        if(forumMember!=null){
          // Copies the viewer's role into the DTO so the notice screen sees it; before the first
          // load completes forumMember is null and the DTO's existing memberType is passed on.
          forumDTO.setMemberType(forumMember.getMemberType());
        }
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(GroupInfoActivity.this, GroupNoticeActivity.class);
        GroupInfoActivity.this.startActivity(intent);
      }
    });
		
    groupFileView.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        if(forumMember!=null){
          // Same role copy as for the notice screen, here before opening the file list.
          forumDTO.setMemberType(forumMember.getMemberType());
        }
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(GroupInfoActivity.this, GroupFileView.class);
        GroupInfoActivity.this.startActivity(intent);
      }
    });
    
    groupPicView.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        if(forumMember!=null){
          // Same role copy, before opening the group album.
          forumDTO.setMemberType(forumMember.getMemberType());
        }
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(GroupInfoActivity.this, GroupAlbumActivity.class);
        GroupInfoActivity.this.startActivity(intent);
      }
    });
    
    // The group-code row is shown only for fieldId 3; its click handler is still attached in every
    // case.
    if(forumDTO.getFieldId()!=3L){
      groupCodeLl.setVisibility(View.GONE);
    }
    groupCodeLl.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("key_forum_dto", forumDTO);
        intent.setClass(GroupInfoActivity.this, GroupCodeActivity.class);
        GroupInfoActivity.this.startActivity(intent);
      }
    });
    
    groupChatTv.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads forum info on every resume, so changes made in child screens show on return;
		// this is also the first load after onCreate.
		requestDatas();
	}

	private void initView(ForumMemberDTO fm) {
		// Kept for the add-members click, which reads the total and member list of the last
		// rendered data.
		this.fd = fm;
		// Clears the tiles from the previous refresh so repeated loads do not stack duplicates.
		member_layout.removeAllViews();
		forumRole = fm.getMemberType();

		// The operate button is hidden until a role is known, and always for system forums.
		if (null == forumRole || isSystemForum) {
			tv_operate_group.setVisibility(View.GONE);
		} else {
			tv_operate_group.setVisibility(View.VISIBLE);
			// A creator gets the ungroup label with an arrow; admins and ordinary members get the
			// leave label and no arrow.
			if (FORUM_ROLE_CREATER.equals(forumRole)) {
				this.tv_operate_group.setText(ungroupStr);
				this.im_arrow_right.setVisibility(View.VISIBLE);
			} else if (FORUM_ROLE_ADMIN.equals(forumRole)) {
				im_arrow_right.setVisibility(View.GONE);
				this.tv_operate_group.setText(leavingGroupStr);
			} else if (FORUM_ROLE_PERSONAL.equals(forumRole)) {
				im_arrow_right.setVisibility(View.GONE);
				this.tv_operate_group.setText(leavingGroupStr);
			}
		}

		this.tv_group_name.setText(fm.getName());
		// A set value at or past the label count shows entry 0; with three labels, set 5 shows
		// label 0.
		tv_group_info_setting.setText(settingStr[fm.getSet() >= settingStr.length ? 0
		    : fm.getSet()]);
		if (window != null) {
			// Keeps the popup's selected state in step with the loaded setting.
			window.noticeRefresh(fm.getSet());
		}

		this.group_member_count.setText(String.format(memberCount,
		    fm.getTotal()));
		ArrayList<MembersDTO> members = fm.getMembers();
		if (null != members) {
			int membersSize = members.size();
			// The break at i > 4 caps the row at five tiles (indices 0 to 4); a 12-member group
			// shows only the first five.
			for (int i = 0; i < membersSize; i++) {
				if (i > 4) {
					break;
				}
				// Each tile is a vertical layout with the avatar above the name.
				LinearLayout parentLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parentLayout.setLayoutParams(layoutParams);
				parentLayout.setOrientation(LinearLayout.VERTICAL);

				ImageView im = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    iconSize, iconSize);
				// The margins are raw pixels, not dp.
				params.setMargins(5, 10, 5, 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				im.setScaleType(ImageView.ScaleType.FIT_XY);
				
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),
						members.get(i).getUid()), im);
				im.setFocusable(false);
				im.setLayoutParams(params);
				// Tapping any member avatar opens the full member list rather than that member's
				// profile.
				im.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoGroupMembers();
					}
				});
				TextView tvName = new TextView(this);
				tvName.setGravity(Gravity.CENTER_HORIZONTAL);
				tvName.setTextColor(res.getColor(R.color.brief));
				tvName.setTextSize(tvNameSize);
				tvName.setSingleLine(true);
				tvName.setText(members.get(i).getName());
				// Single line, a width of four ems and an end ellipsis cut long names to fit the
				// tile.
				tvName.setMaxEms(4);
				tvName.setEllipsize(TextUtils.TruncateAt.END);
				parentLayout.addView(im);
				parentLayout.addView(tvName);
				member_layout.addView(parentLayout, layoutParams);

			}
			// The add tile appears only for creators and admins of non-system forums, and only
			// when the member list is non-null.
			if (null != forumRole
			    && (FORUM_ROLE_CREATER.equals(forumRole) || FORUM_ROLE_ADMIN
			        .equals(forumRole)) && !isSystemForum) {
				ImageView imgAddMembers = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    iconSize, iconSize);
				params.setMargins(5, 10, 5, 0);
				imgAddMembers.setScaleType(ImageView.ScaleType.FIT_XY);
				imgAddMembers.setBackgroundResource(R.drawable.icon_addpic_unfocused);
				imgAddMembers.setLayoutParams(params);
				imgAddMembers.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a total of five or fewer, uids is built from the loaded member list
						// and the screen opens at once. Larger groups first fetch every id through
						// refreshMembers, which opens the screen when LOAD_CURRENT_MEMBERS_SUCCESS
						// arrives.
						if (fd.getTotal() <= 5) {
							uids = getCacheMembers();
							gotoAddGroupMembers();
						}else {
              refreshMembers();
            }
					}
				});
				member_layout.addView(imgAddMembers);
			}
		}
	}

	
	// 从服务器获取全部群成员Id后进入添加成员界面
	private void refreshMembers() {
	  Runnable getMembersTask  = new Runnable() {

      @Override
      public void run() {
        // The path is host + services/lexin/forum/{forum id}/user/{own id}/member/uid, with no
        // extra parameters.
        String url = httpUtils
                .formatUrl(
                    new StringBuilder(String.valueOf(httpUtils.getHost()))
                            .append("services/lexin/forum/")
                            .append(forumDTO.getId()).append("/user/")
                            .append(appContext.getHost().getId())

                            .append("/member/uid").toString(), null);
        try {
          String data = httpUtils.httpGetForString(GroupInfoActivity.this,
              url);
          Gson gson=new Gson();  
          // The body is parsed as a JSON array of numbers into ArrayList<Long>.
          Type type = new TypeToken<ArrayList<Long>>() {}.getType();  
          // uids is written on the executor thread and read later on the main thread in
          // gotoAddGroupMembers.
          uids = gson.fromJson(data, type);
          // A null or empty list, or any exception, falls through to the NETWORK_ERROR toast, and
          // the screen does not open.
          if(uids!=null &&uids.size()>0){
            mHandler.sendEmptyMessage(LOAD_CURRENT_MEMBERS_SUCCESS);
            return;
          }
        } catch (Exception e) {
        }
        mHandler.sendEmptyMessage(NETWORK_ERROR);
      }
    };
    appContext.getExecutor().execute(getMembersTask);
  }
	
	void initEvent() {
		group_member_layout.setOnClickListener(this);
		group_name_layout.setOnClickListener(this);
		tv_operate_group.setOnClickListener(this);
		group_member_layout_title.setOnClickListener(this);
		group_info_setting_layout.setOnClickListener(this);
		group_avatar_layout.setOnClickListener(this);
	}

	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills the density field as a side effect; onCreate needs it before computing tvNameSize.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕密度
		density = dm.density;
		// 返回分辨率的宽度数值
		return dm.widthPixels;
	}

	private void requestDatas() {
		AppContext appContext = (AppContext) getApplication();
		Executor executor = appContext.getExecutor();
		// Each call submits a fresh task holding the current forumDTO reference.
		executor.execute(new RequestDatasTask(this.forumDTO));
	}

	private class RequestDatasTask implements Runnable {
		/**
		 * Shadows the outer forumDTO, but holds the same object that was passed in.
		 */
		ForumDTO forumDTO;

		public RequestDatasTask(ForumDTO forumDTO) {
			super();
			this.forumDTO = forumDTO;
		}

		@Override
		public void run() {
			try {
			 // Writes the outer forumMember from the executor thread; click handlers later read it
			 // on the main thread.
			 forumMember = tweetService.loadForumInfo(
			    appContext.getHost().getId(), forumDTO.getId(),
					forumDTO.getFieldId() , GroupInfoActivity.this);

				if (forumMember != null) {
					Message msg = new Message();
					msg.obj = forumMember;
					msg.what = VIEW_DATAS_REFRESH;
					mHandler.sendMessage(msg);
					// Runs after the refresh is posted, still on the executor thread, pushing the
					// loaded set, name and total into the shared group cache.
					updateForumsCache(forumMember.getSet());
				} else {
					mHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
				}
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	}

	private ArrayList<ForumDTO> getGroupCache() {
		GroupInfoPreLoader preLoader = GroupInfoPreLoader.getInstance();
		ArrayList<ForumDTO> groupList = null;
		try {
			// Any HttpException is swallowed and null is returned; callers skip cache updates on
			// null.
			groupList = preLoader.getGroupInfos(5L);
		} catch (HttpException e) {
		}
		return groupList;
	}

	private class SendForumSetting implements Runnable {
		/**
		 * The setting code from the popup rows: 0, 1 or 2.
		 */
		private int set;

		private SendForumSetting(int sSet) {
			this.set = sSet;
		}

		@Override
		public void run() {
			try {
				// The cache takes the new value before the server is asked, whatever the server
				// then answers.
				updateForumsCache(set);
				Map<String, String> map = tweetService.sendForumSetting(
				    appContext.getHost().getId(), forumDTO.getId(),
				        forumDTO.getFieldId(), set, GroupInfoActivity.this);
				if (null != map) {
					String isSet = map.get("success");
					// Success requires a "success" entry equal to the string "true"; any other
					// value or a null map posts FORUM_SETTING_FAIL.
					if ("true".equals(isSet)) {
						Message msg = new Message();
						msg.what = FORUM_SETTING_SUCCESS;
						msg.arg1 = set;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(FORUM_SETTING_FAIL);
					}
				} else {
					mHandler.sendEmptyMessage(FORUM_SETTING_FAIL);
				}
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	}

	private void leavingForum() {
		AppContext appContext = (AppContext) getApplication();
		// Used by both the ungroup and the leave dialogs; both run the same leaveForum request.
		appContext.getExecutor().execute(leavingForumTask);
	}

	
	private void renameForumName(String newName) {
		AppContext appContext = (AppContext) getApplication();
		appContext.getExecutor().execute(new RenameForumName(newName));
	}

	private Runnable leavingForumTask = new Runnable() {
		@Override
		public void run() {
			try {
				String result = tweetService.leaveForum(appContext.getHost()
				    .getId(), forumDTO.getId(), GroupInfoActivity.this);
				// Only the exact string "true" counts as success; any other reply posts
				// LEAVING_FORUM_FAIL.
				if (!StringUtils.isEmpty(result) && "true".equals(result)) {
					if (StringUtils.isNotBlank(forumDTO.getId() + "")) {
						XmppDbTool dbEngine = XmppDbTool
						    .getInstance(appContext);
						XmppMsg msg = new XmppMsg();
						ServiceBuilder builder = new ServiceBuilder();
						// The chat-side group id comes from ServiceBuilder, and both the
						// conversation and the group row are deleted under it.
						String groupId = builder.getGroupId(forumDTO);
						msg.setGroupId(groupId);
						dbEngine.deleteOneConversation(msg);// 删除聊天记录
						dbEngine.deleteGroupById(groupId);// 删除群
						ArrayList<ForumDTO> groupList = getGroupCache();// 更新缓存
						if (groupList != null) {
							// Iteration stops right after the removal, so the for-each loop never
							// advances over the modified list.
							for (ForumDTO item : groupList) {
								if (item.getId() == forumDTO.getId()) {
									groupList.remove(item);
									break;
								}
							}
						}

					}
					// Success is posted whether or not the cached list held the group.
					mHandler.sendEmptyMessage(LEAVING_FORUM_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(LEAVING_FORUM_FAIL);
				}
			} catch (TweetException e) {
				mHandler.sendEmptyMessage(LEAVING_FORUM_FAIL);
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(LEAVING_FORUM_FAIL);
				e.printStackTrace();
			}
		}
	};

	private class RenameForumName implements Runnable {
		String newName;
		
		private RenameForumName(String newName) {
			this.newName = newName;
		}

		@Override
		public void run() {
			try {
				boolean result = tweetService.renameForumName(appContext.getHost().getId(),
						forumDTO.getId(), newName, GroupInfoActivity.this);
				if(result){
				  Message msg = new Message();
          // The local rename and the system note are written only for a non-blank name, while the
          // title update is posted in either case.
          if(StringUtils.isNotBlank(newName)){
            XmppDbTool dbEngine = XmppDbTool.getInstance(appContext);
            //改名
            dbEngine.groupNamesChange(forumDTO.getId()+"", newName);
            String uuid = StringUtils.getUUID();
            ServiceBuilder builder = new ServiceBuilder();
            // Records a local system message saying the user renamed the group, so the
            // conversation shows the change.
            XmppMsg xMsg = new XmppMsg(uuid, builder.getAccountName(), forumDTO.getId()+"",
                newName, builder.getGroupFriendId(), "你修改群名为\""+newName+"\"",
                new Date(), 1, 0, 3, 0);
            xMsg.setSys(1); //系统消息
            dbEngine.insertInnerMessage(xMsg);
          }
          msg.what = RENAME_FORUM_NAME_SUCCESS;
          msg.obj = newName;
          mHandler.sendMessage(msg);
        }else{
          mHandler.sendEmptyMessage(RENAME_FORUM_NAME_FAIL);
        }
			} catch (TweetException e) {
				// Both exception types post NETWORK_ERROR here, unlike SendForumSetting, which
				// only prints a TweetException.
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	};

	private void gotoGroupMembers() {
		Intent intent = new Intent(this, GroupMemberActivity.class);
		Bundle b = new Bundle();
		// The member list screen reads id, field, role, the system flag and the name from these
		// extras.
		b.putLong("Id", forumDTO.getId());
		b.putLong("FieldId", forumDTO.getFieldId());
		b.putString("ForumRole", forumRole);
		b.putBoolean("ForumFlag", isSystemForum);
		b.putString("groupName", forumDTO.getName());
		intent.putExtras(b);
		startActivity(intent);
	}

	private void gotoAddGroupMembers() {
		Bundle b = new Bundle();
		b.putString("ViewFlag", "group_info_view");
		b.putLong("ForumId", forumDTO.getId());
		b.putString("groupName", forumDTO.getName());
		// Pushes the contact picker as a fragment on this activity and hands it the current uids
		// list; the back key is then routed to it by onKeyDown.
		ContactsFragment f = new ContactsFragment();
		f.setCacheHasMembers(uids);
		f.setArguments(b);
		UIhelper.addFragmentToStack(this, f);
	}

	/**
	 * Starts empty; it is replaced by getCacheMembers for small groups or by the server list in
	 * refreshMembers.
	 */
	private ArrayList<Long> uids = new ArrayList<Long>(0);

	private ArrayList<Long> getCacheMembers() {
			ArrayList<Long> members = new ArrayList<Long>();
      // Collects the uid of every member in the last rendered data; its only caller is the add
      // tile, which exists only after initView has set fd.
      for (MembersDTO member : fd.getMembers()) {
        members.add(member.getUid());
      }
    return members;
  }
  /**
   * The value passed to getGroupInfos when updateForumsCache reads the shared group cache.
   */
  private int waitSecond =1;
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_avatar_layout:
			// Changing the avatar, like renaming below, is open only to the creator of a
			// non-system forum.
			if (!isSystemForum) {
				if (null != forumRole
				    && FORUM_ROLE_CREATER.equals(forumRole)) {
					showChangeAvatarDialog();
				}
			}
			break;
		case R.id.group_name_layout:
			if (!isSystemForum) {
        if (null != forumRole
            && FORUM_ROLE_CREATER.equals(forumRole)) {
          // The title currently shown, which may already hold a rename, becomes the starting text.
          showRenameGroupDialog(tv_group_name.getText()+"");
        }
      }
			break;
		case R.id.group_member_layout:
		case R.id.group_member_layout_title:
			gotoGroupMembers();
			break;
		case R.id.groupChatTv:
			PersonalInfoActivity.ChatListFragment f = new PersonalInfoActivity.ChatListFragment();
			Bundle args = new Bundle();
			// The chat-list fragment receives the forum under "data" and is pushed onto this
			// activity's fragment stack.
			args.putParcelable("data", forumDTO);
			f.setArguments(args);
			UIhelper.addFragmentToStack(this, f);
			break;
		case R.id.group_info_setting_layout:
			// window is built in onCreate after the forumDTO check, so it exists whenever this row
			// can be clicked.
			window.show();
			break;
		case R.id.tv_operate_group:
			// Before the first load the role is null, so the button does nothing.
			if (null != forumRole) {
				if (FORUM_ROLE_CREATER.equals(forumRole)) {
					showUngroupDialog();
				} else if (FORUM_ROLE_ADMIN.equals(forumRole)
				    || FORUM_ROLE_PERSONAL.equals(forumRole)) {
					showLeavingDialog();
				}
			}
			break;
		// These ids belong to GroupSettingPopupWindow's rows. This activity is passed to it
		// and receives their clicks here.
		case R.id.ll_cancel:
			window.hide();
			break;
		case R.id.ll_receive_alert:
			// Row-to-code mapping sent to the server: alert is 0, receive without alert is 1, do
			// not receive is 2.
			sendForumSetting(0);
			window.hide();
			break;
		case R.id.ll_receive_unalert:
			sendForumSetting(1);
			window.hide();
			break;
		case R.id.ll_unreceive:
			sendForumSetting(2);
			window.hide();
			break;
		}
	}

	private void sendForumSetting(int set) {
		AppContext appContext = (AppContext) (getApplication());
		Executor executor = appContext.getExecutor();
		// Runs the setting request on the app executor; the result returns through MyHandler.
		executor.execute(new SendForumSetting(set));
	}

	private void updateForumsCache(int set) {
		ArrayList<ForumDTO> groupInfos;
		try {
			// An HttpException here returns early, so neither an update nor a preload happens.
			groupInfos = GroupInfoPreLoader.getInstance().getGroupInfos(
			    waitSecond);
		} catch (HttpException e) {
			return;
		}
		ArrayList<ForumDTO> forums = groupInfos;
		boolean hit = false;
		if (forums != null) {
			for (ForumDTO forum : forums) {
				// An entry matches only when both the id and the fieldId match. The loop does not
				// break, so every matching entry is updated.
				if (forum.getId() == forumDTO.getId()&& forum.getFieldId()==forumDTO.getFieldId()) {
					forum.setSet(set);
					if(forumMember!=null){
					  // The cached entry and forumDTO also take the name and total from the last
					  // load, keeping the chat list in step with this page.
					  forum.setName(forumMember.getName());
					  forum.setTotal(forumMember.getTotal());
					  forumDTO.setName(forumMember.getName());
					  forumDTO.setTotal(forumMember.getTotal());
					}
					hit = true;
				}
			}
		}
		// When no cached entry matched and the network is up, the whole cache is reloaded instead.
		if (!hit && appContext.isNetworkConnected()) {
			GroupInfoPreLoader.getInstance().preLoad();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the rename dialog so its window does not outlive the activity.
		if (renameGroupDialog != null) {
      renameGroupDialog.dismiss();
      renameGroupDialog = null;
    }
		// Frees the decoded avatar bitmap left from the last upload.
		if(originPic != null) originPic.recycle();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    // A fragment in fragment_container gets the back key and its answer is returned; with no
    // fragment, back opens the chat view and the key is consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      FoxIocFragment fragment = (FoxIocFragment) (getSupportFragmentManager()
              .findFragmentById(R.id.fragment_container));
      if (fragment != null) {
        return fragment.onKeyDown(keyCode, event);
      } else {
        gotoChatView(forumDTO);
        return true;
      }
    }
    // Other keys get the default handling.
    return super.onKeyDown(keyCode, event);
	}

	private void showRenameGroupDialog(String groupName) {
    renameGroupDialog = new FoxConfirmDialog(GroupInfoActivity.this,
        getResources().getString(R.string.dialog_rename_group_name_title), null);
    // The dialog's edit field, used for the new name in place of the content text.
    final EditText et = renameGroupDialog.setEditTextVisbile();
    et.setMaxLines(100);
    et.setMaxEms(100);
    et.setText(groupName);
    renameGroupDialog.hideContentTextView();
    renameGroupDialog.setTextViewContentMinLines(1);
    // The positive handler hides the dialog itself only for a valid name; on invalid input it
    // keeps the dialog open and rewrites its content text.
    renameGroupDialog.setDismissDisable();
    renameGroupDialog.setOnPositiveButtonClickListener(
            new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        String newName = et.getText()+"";
        if(StringUtils.isEmpty(newName)){
          renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_is_null));
        }else if(newName.length()>16){
          renameGroupDialog.setContent(getResources().getString(R.string.forum_new_name_too_long));
        }else{
          //真正修改群名
          renameForumName(newName);
          renameGroupDialog.hide();
        }
      }
    }).setOnNegativeButtonClickListener(
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (null != renameGroupDialog) {
              renameGroupDialog.hide();
            }
          }
        }).setPositiveButtonText(R.string.sys_delete_now)
        .setNegativeButtonText(R.string.sys_delete_cancel);
    // Clearing the field on cancel has no effect on later calls, since every call builds a new
    // dialog.
    renameGroupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface arg0) {
        if (null != renameGroupDialog) {
          renameGroupDialog = null;
        }
      }
    });
    renameGroupDialog.show();
  }
	
	private void showUngroupDialog() {
		// Ungroup differs from leaving only in the dialog text; the confirm button runs the same
		// leavingForum task.
		dialogUngroup = new FoxConfirmDialog(GroupInfoActivity.this,
		    R.string.tv_group_info_ungroup, R.string.dialog_ungroup);
		dialogUngroup.setOnPositiveButtonClickListener(
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    // 真正解散群聊
				    leavingForum();
				    dialogUngroup.hide();
			    }
		    }).setOnNegativeButtonClickListener(
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    dialogUngroup.hide();
			    }
		    }).setPositiveButtonText(R.string.sys_delete_now)
		    .setNegativeButtonText(R.string.sys_delete_cancel);
		dialogUngroup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (null != dialogUngroup) {
					dialogUngroup = null;
				}
			}
		});
		dialogUngroup.show();
	}

	private void showLeavingDialog() {
		// Shown to admins and ordinary members; confirming runs leavingForum, whose outcome
		// arrives through MyHandler.
		dialogLeaving = new FoxConfirmDialog(GroupInfoActivity.this,
		    R.string.tv_group_info_leaving_group, R.string.dialog_leaving_group);
		dialogLeaving.setOnPositiveButtonClickListener(
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    // 真正退出群聊
				    leavingForum();
				    dialogLeaving.hide();
			    }
		    }).setOnNegativeButtonClickListener(
		    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
				    dialogLeaving.hide();
			    }
		    }).setPositiveButtonText(R.string.sys_delete_now)
		    .setNegativeButtonText(R.string.sys_delete_cancel);
		dialogLeaving.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (null != dialogLeaving) {
					dialogLeaving = null;
				}
			}
		});
		dialogLeaving.show();
	}

	private void gotoChatView(ForumDTO forum) {
		// The displayed title, which may reflect a rename, overwrites the DTO name before the chat
		// opens.
		forum.setName(tv_group_name.getText()+"");
		UIUtils.toChatView(this, String.valueOf(forum.getId()),forum);
		// Passing zeros to overridePendingTransition removes the transition animation before this
		// page finishes.
		overridePendingTransition(0, 0);
		this.finish();
	}

  @Override
  public void call(Object obj) {
    // Any callback from the contact fragment reloads the forum info and member tiles.
    requestDatas();
  }
  
  /************** 更换头像****************/
  private FoxListViewDialog dialogOperater;
  /**
   * The crop source: the gallery result, or the camera temp file set by getCameraTempFile.
   */
  private Uri origUri;
  /**
   * Kept in a field so onDestroy can recycle it.
   */
  private Bitmap originPic;
  
  private void initChangeAvatarDialog() {
    List<TagItem> operationsList = new ArrayList<TagItem>();
    operationsList.add(new TagItem(getString(R.string.from_album)));
    operationsList.add(new TagItem(getString(R.string.from_camara)));
    ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,
        false, this, false);
    dialogOperater = new FoxListViewDialog(this,
        R.string.view_settings_head_change, adtReceiver);
    dialogOperater.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
          long arg3) {
        // Position 0 picks from the gallery with request 0; position 1 captures with request 1,
        // writing to tmpAvatarPath through the "output" extra.
        switch (arg2) {
        case 0:
          Intent intentAlbum = new Intent(Intent.ACTION_PICK, null);
          intentAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
          try {
            // When no app handles the pick intent, the exception is swallowed and nothing happens.
            startActivityForResult(intentAlbum, 0);
          } catch (ActivityNotFoundException e) {
            
          }
          break;
        case 1:
          Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
          intent.putExtra("orientation", false);
          intent.putExtra("output", getCameraTempFile());
          startActivityForResult(intent, 1);
          break;
        }
        // The list dialog closes after either choice, before any result returns.
        hideChangeAvatarDialog();
      }
    });
  }
  
  private void hideChangeAvatarDialog() {
    if (null != dialogOperater)
      dialogOperater.hide();
  }
  
  private void showChangeAvatarDialog() {
    if (dialogOperater == null)
      initChangeAvatarDialog();

    dialogOperater.show(false);
  }

  /**
   * A random file name made once per activity instance; the camera output, the crop output and the
   * saved avatar all use it.
   */
  private String avatarName = StringUtils.getUUID() + ".png";
  private String tmpAvatarPath = Constants.buildOriginPictureName(avatarName);
  private Uri getCameraTempFile() {
    File tempPhoto = new File(tmpAvatarPath);
    Uri uri = Uri.fromFile(tempPhoto);
    // Setting origUri here lets the request-1 result crop the captured file without reading the
    // result intent.
    origUri = uri;
    return uri;
  }

  /**
   * Decodes the cropped file at full size; it is the small cropped avatar. It then rotates by
   * the recorded EXIF angle, writes the result under
   * avatarName in the contact photo folder, and uploads that written copy rather than the source
   * file.
   */
  private void uploadGroupAvatarToServer(final String picturePath) {
    //上传头像
    BitmapFactory.Options opts = BitmapUtils.unOomOpts();
    opts.inSampleSize = 1;
    originPic = BitmapFactory.decodeFile(picturePath, opts);
    // The EXIF rotation of the cropped file; a non-zero value rotates the bitmap before it is
    // saved.
    int degree = PhoneUtils.readPictureDegree(picturePath);
    if(degree != 0){
      originPic = BitmapUtils.rotateBitmap(originPic, degree);
    }
    String filePath = new StringBuilder(String.valueOf(Constants.buildContactPhotoPath())).append(avatarName).toString();
    BitmapUtils.persistImageToSdCard(Constants.buildContactPhotoPath(), avatarName, originPic);
    // Any exception is wrapped as an AlbumConnectException and published as progress, and the
    // result stays false.
    BaseTask<String, Boolean> mTask = new BaseTask<String, Boolean>(){
      @Override
      protected Boolean doInBackground(String... params) {
        boolean result = false;
        try{
          result = tweetService.changeForumAvatar(appContext.getHost().getId(), forumDTO.getId(), params[0], GroupInfoActivity.this);
        }catch(Exception e){
          publishProgress(new AlbumConnectException(e.getMessage()));
        }
        return result;
      }
    };
    mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
      @Override
      public void onSucess(Boolean result) {
        // On success both cache entries are cleared so the new avatar is downloaded instead of the
        // old one being shown.
        if(result){
          clearCache();
          String url = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
          bitmapManager.displayForumAvatarImage(url, groupAvatar);
          FoxToast.showToast(GroupInfoActivity.this, R.string.class_pictures_upload_suc, Toast.LENGTH_SHORT);
        }else{
          FoxToast.showWarning(GroupInfoActivity.this, R.string.class_pictures_upload_fail, Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onFailed(AlbumConnectException exception) {
          FoxToast.showWarning(GroupInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT);
      }
    });
    mTask.execute(new String[]{filePath});
  }
  
  private void clearCache(){
    // The memory-cache key depends on the view's current width and height, so it is built from the
    // avatar view's present size.
    ImageSize  targetSize = new ImageSize(groupAvatar.getWidth(), groupAvatar.getHeight());
    //清空缓存
    String url = Constants.buildGroupAvatarUrl(httpUtils.getHost(), String.valueOf(forumDTO.getId()));
    String memoryCacheKey = MemoryCacheUtils.generateKey(url, targetSize);
    bitmapManager.clearMemoryCache(memoryCacheKey);
    // Removes both the memory entry and the disk entry for the avatar URL.
    bitmapManager.removeDiskCache(url);
  }
  
  private void startActionCrop(Uri uri) {
    Intent intent = new Intent(Constants.ACTION_CROP);
    intent.putExtra("output", tmpAvatarPath);
    intent.putExtra("uri", uri);
    // Asks the crop screen for a 150 by 150 result at quality 100, written to tmpAvatarPath; its
    // result arrives as request 6.
    intent.putExtra("outputX", 150);
    intent.putExtra("outputY", 150);
    intent.putExtra("quality", 100);
    startActivityForResult(intent, 6);
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // A cancelled or failed result for any request is ignored.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }
    
    switch (requestCode) {
    case 0:
      // The gallery returns the picked image's URI in the result data.
      origUri = data.getData();
      startActionCrop(origUri);
      break;
    case 1:
      // For the camera, origUri was already set by getCameraTempFile, and the crop starts 10 ms
      // later on the main handler rather than at once.
      mHandler.postDelayed(new Runnable() {
        public void run() {
          startActionCrop(origUri);
        }
      }, 10);
      break;
    case 6:
      // The crop wrote its output to tmpAvatarPath, which is decoded, saved and uploaded from
      // there.
      uploadGroupAvatarToServer(tmpAvatarPath);
      break;

    default:
      break;
    }
}
}
