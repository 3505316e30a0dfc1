/*
 * Shows the signed-in user's contact groups in an expandable list. The "ViewFlag" extra picks one
 * of several modes: open a profile or system chat, forward a message to one contact, pick users
 * for a new group chat, or pick users to add to an existing forum. Groups come from the
 * application context's list if it has entries, otherwise from the local contact store, otherwise
 * from the server. Executor runnables post their results to a handler that holds the activity
 * weakly and updates the UI on the main thread. Selection lives in the checked/has flags of the
 * shared User and ContactGroup objects and in checkedCacheList, which the header button reads when
 * it creates or extends a group.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.contact.adapter.ContactExpLVAdapter;
import cn.com.belterix.contact.adapter.ContactExpLVAdapter.OnRefreshCheckedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ConversionContact;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.contact.friend.NewfriendsView;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshExpListView;
import cn.com.belterix.clover.widget.RefreshExpListView.OnTaskDoingListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsActivity extends FoxIocActivity implements
		OnTaskDoingListener, OnRefreshCheckedListener {
	/**
	 * Message codes handled by ContactsHandler. Code 0 is not listed here but is handled too,
	 * restoring the title bar. The handler itself is also handed to SearchDialog.
	 */
	private static final int VIEW_LOAD_SUCCESS = 1;
	private static final int CREATE_FOURM_SUCCESS = 2;
	private static final int CREATE_FOURM_ERROR = 3;
	private static final int LOAD_CURRENT_MEMBERS_SUCCESS = 4;
	private static final int ADD_MEMBERS_SUCCESS = 5;
	private static final int ADD_MEMBERS_ERROR = 6;
	private static final int VIEW_LOAD_FAIL = -1;
	private DbUtils db;

	@ViewInject(id = R.id.view_contacts_elv)
	private RefreshExpListView elvContacts;
	@ViewInject(id = R.id.view_contacts_group_top_iv)
	private ImageView ivContactTop;
	@ViewInject(id = R.id.view_contacts_group_top_tv)
	private TextView tvContactTop;
	@ViewInject(id = R.id.view_contacts_group_top_ll)
	private LinearLayout llContactTop;
	@ViewInject(id = R.id.loading)
	private ImageView ivLoading;
	@ViewInject(id = R.id.loading_box)
	private View vLoading;
	@Inject
	public HttpUtils httpUtils;

	/**
	 * Injected through the annotation like the views, and started and cleared by showLoading and
	 * hideLoading on the spinner image.
	 */
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;

	/**
	 * Read from the host once at creation; parents get neither the add-friend button nor the
	 * new-friends row.
	 */
	private boolean isParent;

	/**
	 * Taken from the application context or filled by the load task; the checked and has flags
	 * written here live on those User and ContactGroup objects, so they persist in whatever holds
	 * the same list.
	 */
	private List<ContactGroup> groupList;

	private String groupName;

	private String uid;
	private AppContext appContext;

	private ContactExpLVAdapter adtContact;
	private ContactsHandler contactsHandler = new ContactsHandler(this);

	private LayoutInflater inflater;

	/**
	 * Holds the last toggled state computed by a child click in the picking modes.
	 */
	private boolean isChecked;
	private LinearLayout llNewfriends;
	private View headerViewLayout;

	private HeaderView headerView;
	private TextView tvAdd;
	private RotateImageView headerBack;

	/**
	 * Null or one of "group_view", "group_members_view", "group_info_view" and "forward_view";
	 * null or any other value gives the plain contacts mode.
	 */
	private String viewFlag;
	private XmppMsg forwardContent;
	private FoxConfirmDialog forwardDialog;
	private BitmapManager bitmapManager;

	/**
	 * Forum being extended in the member modes; Bundle.getLong yields 0 when the extra is absent.
	 */
	private long forumId;
	/**
	 * Users picked for a new group or for adding; contains and remove go through User.equals, and
	 * both background tasks read it to build the id list.
	 */
	private ArrayList<User> checkedCacheList = new ArrayList<User>();
	private int photoHWSize;
	/**
	 * True when the search header scrolls inside the list; only then does pull-to-refresh reload
	 * contacts.
	 */
	private boolean isHeaderView = true;
	private LinearLayout check_photo_layout;
	private HorizontalScrollView check_photo_layout_default;
	private LinearLayout cheched_photo_layout;
	Map<String, ImageView> cacheCheckedPhotoMap = new HashMap<String, ImageView>();
	private SearchDialog searchDialog;
	@Inject
	private TweetService tweetService;
	/**
	 * Ids of users already in the forum, filled by getMembersTask; stays null in modes that never
	 * fetch them and is handed to SearchDialog when that dialog is first built.
	 */
	private ArrayList<Long> cacheHasMembers = null;

	private XmppMsgController msgController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgController = XmppMsgController.Factory.create(3);
		setContentView(R.layout.view_contacts);
		appContext = (AppContext) this.getApplication();
		isParent = appContext.getHost().isParent();
		uid = appContext.getHost().getId();
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Extras are optional; without them viewFlag stays null and the plain contacts mode is
		// used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			viewFlag = bundle.getString("ViewFlag");
			forwardContent = (XmppMsg) bundle.getSerializable("ForwardContent");
			forumId = bundle.getLong("ForumId");
			groupName = bundle.getString("groupName");
		}
		db = DbManager.getCloverDbUtils(this);
		// createView must run before initHeaderView, because initHeaderView sets the visibility of
		// llNewfriends, which createView looks up.
		createView();
		initHeaderView(savedInstanceState);
		bitmapManager = appContext.getBitmapManager();
		photoHWSize = appContext.getResources().getDimensionPixelSize(
				R.dimen.group_icon_size);
		// Builds a filter for the message-received action; the shown code registers no receiver
		// with it.
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		// The blocking dialog shown while a group is created or members are added; touches outside
		// it do not dismiss it.
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerViewLayout = findViewById(R.id.headerView);
		headerViewLayout.setVisibility(View.VISIBLE);
		headerView = new HeaderView(this, ViewType.CONTACTS);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(getResources().getString(R.string.stat_groupview));
		tvAdd = headerView.getOperateTextView();
		tvAdd.setVisibility(View.VISIBLE);
		// Group-creation mode: the operate button becomes a confirm button whose count suffix
		// starts empty and is filled by updateCheckedCount.
		if (viewFlag != null && "group_view".equals(viewFlag)) {
			tvAdd = headerView.getOperateTextView();
			headerView
					.setTitle(getResources().getString(R.string.pop_create_group));
			tvAdd.setText(String.format(
					getResources().getString(
							R.string.view_title_group_member_check_ok),
					""));
			llNewfriends.setVisibility(View.GONE);
			tvAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refuses with a toast until at least one user is picked, so createForumTask
					// always has ids to join.
					if (checkedCacheList.size() > 0) {
						showLoadingDialog();
						createForum();
					} else
						FoxToast.showToast(
								appContext,
								getResources().getString(
										R.string.forum_creat_add_members),
								Toast.LENGTH_SHORT);
				}
			});
		} else if (viewFlag != null
				&& ("group_members_view".equals(viewFlag) || "group_info_view"
						.equals(viewFlag))) {
			tvAdd = headerView.getOperateTextView();
			headerView
					.setTitle(getResources().getString(R.string.popup_add_group_member));
			tvAdd.setText(String.format(
					getResources().getString(
							R.string.view_title_group_member_check_ok),
					""));
			llNewfriends.setVisibility(View.GONE);
			tvAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkedCacheList.size() > 0) {
						showLoadingDialog();
						addGroupMembers();
					} else
						FoxToast.showToast(
								appContext,
								getResources().getString(
										R.string.add_group_member_info),
								Toast.LENGTH_SHORT);
				}
			});
		} else if (viewFlag != null && "forward_view".equals(viewFlag)) {
			// Forward mode has no confirm step; a child click opens the forward dialog instead.
			tvAdd.setVisibility(View.GONE);
			llNewfriends.setVisibility(View.GONE);
		} else {
			if (isParent) {
				tvAdd.setVisibility(View.GONE);
				llNewfriends.setVisibility(View.GONE);
			} else {
				tvAdd.setText(R.string.addnewfriends);
				llNewfriends.setVisibility(View.VISIBLE);
			}
			tvAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only accounts that pass the author check or are authenticated teachers may
					// add friends; others are shown the join-class dialog.
					if (appContext.OperAuthorVerify()
							|| appContext.isAuthTeacherAccount()) {
						startActivity(new Intent(ContactsActivity.this,
								AddfriendsView.class));
					} else {
						UIhelper.showJoinClassDialog(ContactsActivity.this,
								null);
					}
				}
			});
		}
		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A cached list keeps flags from an earlier visit on the same User objects, so every
		// checked and has flag is cleared before reuse.
		groupList = appContext.getGroupList();
		if (!CollectionUtils.isEmpty(groupList)){
			int initGroupSize = groupList.size();
			for (int i = 0; i < initGroupSize; i++) {
				List<User> userList = groupList.get(i).getList();
				if (userList != null) {
					for (User user : userList) {
						user.setChecked(false);
						user.setHas(false);
					}
				}
				groupList.get(i).setChecked(false);
			}
			// Goes through the handler rather than calling update, so the member modes still fetch
			// the current members first.
			contactsHandler.sendEmptyMessage(VIEW_LOAD_SUCCESS);
			
		} else {
			// With no cached groups, shows the spinner and loads from the local store, falling
			// back to the server.
			loadContactsData(false);
		}

	}

	/**
	 * Runs on the executor. It always posts the member ids, using an empty list when the response
	 * is empty, bad JSON or an HTTP error, so the member modes still draw the list.
	 */
	private Runnable getMembersTask = new Runnable() {

		@Override
		public void run() {
			// For example, forumId 42 and host id "7" give host +
			// "services/lexin/forum/42/user/7/member/uid", which returns the member ids as a JSON
			// array.
			String url = httpUtils.formatUrl(httpUtils.getHost()
					+ "services/lexin/forum/" + forumId + "/user/"
					+ appContext.getHost().getId() + "/member/uid", null);
			try {
				String data = httpUtils.httpGetForString(ContactsActivity.this,
						url);
				Gson gson = new Gson();
				ArrayList<Long> members = null;
				Type type = new TypeToken<ArrayList<Long>>() {
				}.getType();
				try {
					members = gson.fromJson(data, type);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (members == null)
					members = new ArrayList<Long>();
				Message msg = new Message();
				msg.what = LOAD_CURRENT_MEMBERS_SUCCESS;
				msg.obj = members;
				contactsHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				contactsHandler.obtainMessage(LOAD_CURRENT_MEMBERS_SUCCESS,
						new ArrayList<Long>()).sendToTarget();
			}
		}
	};

	/**
	 * Marks a group checked when every member is either picked or already in the forum. For
	 * example, three users, two already members and one picked, give 3 == 3, so the group is
	 * checked; an empty group stays unchecked.
	 */
	private void setCheckedItem(List<ContactGroup> groupList) {
		int initGroupSize = groupList.size();
		for (int i = 0; i < initGroupSize; i++) {
			int checkedCount = 0;
			List<User> userList = groupList.get(i).getList();
			if (userList != null) {
				for (User user : userList) {
					if (user.isChecked() || user.isHas())
						++checkedCount;
				}
			}
			// When the user list is null, checkedCount is 0, so the size call on the right is
			// never reached.
			if (checkedCount > 0
					&& checkedCount == groupList.get(i).getList().size()) {
				groupList.get(i).setChecked(true);
			} else {
				groupList.get(i).setChecked(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Clears every pick and sets has only for users whose id is in members, then redraws; this is
	 * what disables existing forum members in the list.
	 */
	private void formatMembersState(ArrayList<Long> members) {
		int initGroupSize = groupList.size();
		for (int i = 0; i < initGroupSize; i++) {
			List<User> userList = groupList.get(i).getList();
			if (userList != null) {
				for (User user : userList) {
					user.setChecked(false);
					if (members.contains(user.getUserId()))
						user.setHas(true);
					else
						user.setHas(false);
				}
			}
		}
		update();
	}

	/**
	 * Sets the checked flag on every User with this id across all groups, since one person can
	 * appear in several groups, and returns the last match or null if none.
	 */
	private User formatCheckedState(long userId, boolean checked) {
		User m_user = null;
		int initGroupSize = groupList.size();
		for (int i = 0; i < initGroupSize; i++) {
			List<User> userList = groupList.get(i).getList();
			if (userList != null) {
				for (User user : userList) {
					if (userId == user.getUserId()) {
						user.setChecked(checked);
						m_user = user;
					}
				}
			}
		}
		return m_user;
	}

	/**
	 * Stops the refresh indicator first, then either feeds the new list to the existing adapter
	 * or, on the first load, creates it with the server host and mode.
	 */
	private void update() {
		elvContacts.refreshingDataComplete();
		if (adtContact != null) {
			adtContact.update(groupList);
		} else {
			adtContact = new ContactExpLVAdapter(groupList, this,
					httpUtils.getHost(), viewFlag);
			adtContact.setmRefreshCheckedListener(this);
			elvContacts.setAdapter(adtContact);
		}
	}

	private void createView() {
		cheched_photo_layout = (LinearLayout) findViewById(R.id.cheched_photo_layout);
		// The search/new-friends header is inflated only when the list reports exactly one header
		// view; otherwise all of this header setup is skipped.
		if (elvContacts.getHeaderViewsCount() == 1) {
			View view = inflater.inflate(
					R.layout.layout_conversion_contact_header, null);
			llNewfriends = (LinearLayout) view
					.findViewById(R.id.view_contacts_new_friends_ll);
			check_photo_layout = (LinearLayout) view
					.findViewById(R.id.check_photo_layout);
			check_photo_layout_default = (HorizontalScrollView) view
					.findViewById(R.id.check_photo_layout_default);
			view.setTag("tag2");
			msgController.attachView(view);
			msgController.refresh();
			EditText etSearch = (EditText) view
					.findViewById(R.id.et_search_keyword);
			// Not focusable, so a tap opens SearchDialog instead of the keyboard.
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is built once and reused; it receives cacheHasMembers as it
					// stands at that first tap.
					if (searchDialog == null) {
						if (viewFlag != null && "forward_view".equals(viewFlag)) {
							searchDialog = new SearchDialog(
									ContactsActivity.this, contactsHandler,
									appContext, viewFlag, cacheHasMembers,
									forwardContent);
						} else {
							searchDialog = new SearchDialog(
									ContactsActivity.this, contactsHandler,
									appContext, viewFlag, cacheHasMembers);
						}
						searchDialog.setOnCheckedContactListener(ccl);
					}
					searchDialog.setActivity(ContactsActivity.this, true);
					// The title bar stays hidden while the dialog is up; handler message 0 shows
					// it again.
					hidenTitleBar();
					searchDialog.show();
				}
			});

			if (appContext.getHost().isParent())
				llNewfriends.setVisibility(View.GONE);
			else
				llNewfriends.setVisibility(View.VISIBLE);
			llNewfriends.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// When pending application messages exist, resets the new-apply count before
					// opening the list and refreshes both this controller and the one from the
					// factory.
					if (XmppMsgController.msgCounter.get() > 0) {
						msgController.resert(SysType.NEW_APPLY);
						msgController.refresh();
						XmppMsgController.Factory.create(0)
								.refresh();
					}
					Intent intent = new Intent(ContactsActivity.this,
							NewfriendsView.class);
					startActivityForResult(intent, 5);
				}
			});

			// In the picking modes the header sits in the fixed layout above the list, so it never
			// scrolls away, and isHeaderView false disables pull-to-refresh reloads.
			if (viewFlag != null
					&& ("group_view".equals(viewFlag)
							|| "group_members_view".equals(viewFlag) || "group_info_view"
								.equals(viewFlag))) {
				cheched_photo_layout.setVisibility(View.VISIBLE);
				cheched_photo_layout.addView(view);
				isHeaderView = false;
				elvContacts.hideHeaderView();
				check_photo_layout.setVisibility(View.VISIBLE);
			} else {
				cheched_photo_layout.setVisibility(View.GONE);
				elvContacts.addHeaderView(view);
				isHeaderView = true;
				elvContacts.showHeaderView();
				check_photo_layout.setVisibility(View.GONE);
			}
		}
		elvContacts.removeFooterView();
		elvContacts.setOnTaskDoingListener(this);
		elvContacts.setGroupIndicator(null);
		elvContacts.setFocusableInTouchMode(true);
		elvContacts.setFocusable(true);
		elvContacts.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions come straight from the adapter, so groupList must be the list the
				// adapter last received.
				User user = groupList.get(groupPosition).getList()
						.get(childPosition);
				if (viewFlag != null
						&& ("group_view".equals(viewFlag)
								|| "group_members_view".equals(viewFlag) || "group_info_view"
									.equals(viewFlag))) {
					// Picking modes toggle the user: a checked user becomes unchecked, anything
					// else becomes checked.
					if (user.isChecked())
						isChecked = false;
					else
						isChecked = true;
					invalidateChildItemView(user, isChecked, groupPosition,
							childPosition);
				} else if (viewFlag != null && "forward_view".equals(viewFlag)) {
					showForwardDialog(user);
				} else {
					// user id "10" is the system administrator account
					if (String.valueOf(user.getUserId()).equals("10")) {
						Intent intent = new Intent();
						intent.setClass(ContactsActivity.this,
								FleafChatView.class);
						intent.putExtra("key_contact_id", "10");
						intent.putExtra("key_contact_name", "系统管理员");
						startActivity(intent);
					} else {
						seeProfile(String.valueOf(user.getUserId()),
								user.getRole(), user.getName());
					}
				}
				// Returns false so the list's own child-click handling still runs.
				return false;
			}
		});
	}

	protected void hidenTitleBar() {
		if (headerViewLayout != null)
			headerViewLayout.setVisibility(View.GONE);
	}

	public void showTitleBar() {
		if (headerViewLayout != null)
			headerViewLayout.setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}

	private void hideLoading() {
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
	}

	private void loadContactsData(boolean refresh) {
		if (!refresh)
			showLoading();
		appContext.getExecutor().execute(new loadContactsTask(refresh));
	}

	private void requestCurrentForumMembers() {
		appContext.getExecutor().execute(getMembersTask);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new-friends screen returns result 5 with the flush flag when contacts changed; the
		// list is re-read from the application context and redrawn.
		if (resultCode == 5
				&& data.getBooleanExtra("key_contact_flush", false)) {
			groupList = appContext.getGroupList();
			update();
		}

		// Result 10001 carries a user id to drop from the friends group; a User holding only that
		// id is matched against entries through User.equals.
		if (10001 == resultCode
				&& null != data) {
			User user = new User();
			user.setUserId(Long.valueOf(data.getStringExtra("UserId")));
			for (int i = 0; i < groupList.size(); i++) {
				if (getString(R.string.friends_friends).equals(
						groupList.get(i).getName())) {
					List<User> users = groupList.get(i).getList();
					if (users.contains(user)) {
						users.remove(user);
					}
				}
			}
			adtContact.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also dismisses an open forward dialog so it is not left attached to a finished activity.
		checkedCacheList.clear();
		if (this.forwardDialog != null) {
			forwardDialog.dismiss();
			forwardDialog = null;
		}
		// Drops queued messages; a background task that posts later still reaches handleMessage,
		// which returns early only once the activity has been collected.
		contactsHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public String getBeanLocation() {
		// Bean configuration the IoC base activity reads to fill the @Inject fields.
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * Without refresh it prefers the local contact store and calls the server only when that is
	 * empty; with refresh it always goes to the server.
	 */
	private class loadContactsTask implements Runnable {

		private boolean refresh;

		private loadContactsTask(boolean refresh) {
			this.refresh = refresh;
		}

		/**
		 * Replaces the shared group list and the whole local store on success, then signals the
		 * handler; any failure along the way signals VIEW_LOAD_FAIL.
		 */
		private void loadFromService() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("version", 1);
			try {
				String url = httpUtils.formatUrl(
						httpUtils.getHost()
								+ "services/lexin/pm/"
								+ appContext.getHost().getId()
								+ "/receivers/group/classify", params);
				String data = httpUtils.httpGetForString(
						ContactsActivity.this, url);
				Gson gson = new Gson();
				List<ContactGroup> list = null;
				// The JSON shape depends on the host's role, checked in the order teacher, parent,
				// student; any other role leaves list null, which ends in VIEW_LOAD_FAIL.
				if (appContext.getHost().isTeacher()) {
					ConversionContact.TeacherContact contact = gson.fromJson(
							data,
							ConversionContact.TeacherContact.class);
					list = contact.getExGroups();
				} else if (appContext.getHost().isParent()) {
					ConversionContact.ParentContact contact = gson.fromJson(
							data, ConversionContact.ParentContact.class);
					list = contact.getExGroups();
				} else if (appContext.getHost().isStudent()) {
					ConversionContact.StudentContact contact = gson.fromJson(
							data, ConversionContact.StudentContact.class);
					list = contact.getExGroups();
				}
				if (list != null) {
					appContext.setGroupList(list);
					// The store is emptied before saving, so it mirrors the latest server list
					// instead of merging with it.
					DBContactsHelper.getInstance().deleteAll();
					DBContactsHelper.getInstance().saveAll(list);
					contactsHandler.sendEmptyMessage(VIEW_LOAD_SUCCESS);
				} else
					contactsHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
			} catch (Exception e) {
				e.printStackTrace();
				contactsHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
			}
		}

		@Override
		public void run() {
			if (!refresh) {
				List<ContactGroup> list = DBContactsHelper.getInstance()
						.findAll();
				if (CollectionUtils.isEmpty(list)) {
					loadFromService();
				} else {
					appContext.setGroupList(list);
					contactsHandler.sendEmptyMessage(VIEW_LOAD_SUCCESS);
				}
			} else {
				loadFromService();
			}
		}
	}

	private void seeProfile(String uid, String role, String name) {
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.CONTACT, true);
		intent.setClass(ContactsActivity.this, SignatureActivity.class);
		// Started for result with request code 0; a profile returning 10001 removes that friend
		// through onActivityResult.
		startActivityForResult(intent, 0);
	}

	/**
	 * Static and holding the activity through a WeakReference, so queued messages do not keep a
	 * finished activity in memory.
	 */
	private static class ContactsHandler extends Handler {
		WeakReference<ContactsActivity> reference;

		public ContactsHandler(ContactsActivity contactsView) {
			reference = new WeakReference<ContactsActivity>(contactsView);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			ContactsActivity contactsView = reference.get();
			if (contactsView == null)
				return;
			// Every message hides the inline spinner, whatever its code.
			contactsView.hideLoading();
			switch (msg.what) {
			case VIEW_LOAD_FAIL:
				contactsView.elvContacts.refreshingDataComplete();
				break;
			case VIEW_LOAD_SUCCESS:
				// In the member modes the list is not drawn yet; the member fetch follows, and its
				// result draws the list through formatMembersState.
				if (contactsView.viewFlag != null
						&& ("group_members_view".equals(contactsView.viewFlag) || "group_info_view"
								.equals(contactsView.viewFlag))) {
					contactsView.requestCurrentForumMembers();
				} else {
					contactsView.update();
				}
				contactsView.hideLoading();
				break;
			case LOAD_CURRENT_MEMBERS_SUCCESS:
				contactsView.cacheHasMembers = (ArrayList<Long>) msg.obj;
				// formatMembersState redraws through update, then setCheckedItem sets the
				// group-level checked flags from the new has flags.
				contactsView.formatMembersState(contactsView.cacheHasMembers);
				contactsView.setCheckedItem(contactsView.groupList);
				break;
			case CREATE_FOURM_SUCCESS:
				contactsView.hideLoadingDialog();
				ForumDTO forum = (ForumDTO) msg.obj;
				contactsView.gotoChatView(forum);
				contactsView.finish();
				break;
			case CREATE_FOURM_ERROR:
				contactsView.hideLoadingDialog();
				ForumDTO fDto = (ForumDTO) msg.obj;
				// Shows the server's message when a ForumDTO came back, else the generic failure
				// text; exceptions in the task post no object.
				FoxToast.showWarning(
						contactsView.appContext,
						fDto != null ? fDto.getMsg() : contactsView
								.getResources().getString(
										R.string.create_group_fail),
						Toast.LENGTH_SHORT);
				break;

			case ADD_MEMBERS_SUCCESS:
				contactsView.hideLoadingDialog();
				// Closes the picker once the members are added and the local notice is written.
				contactsView.setResult(Activity.RESULT_CANCELED, new Intent());
				contactsView.finish();
				break;
			case ADD_MEMBERS_ERROR:
				contactsView.hideLoadingDialog();
				break;
			// Code 0 restores the title bar that was hidden when the search dialog opened.
			case 0:
				contactsView.showTitleBar();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void refreshingData(RefreshExpListView view) {
		// Only the plain and forward modes reload from the server; in the picking modes the pull
		// just stops the indicator, so picks and member flags stay intact.
		if (isHeaderView) {
			loadContactsData(true);
		} else {
			elvContacts.refreshingDataComplete();
		}
	}

	@Override
	public void loadMoreData(RefreshExpListView view) {

	}

	/**
	 * Adapter callback for a single child checkbox; the same checks as a child click then apply.
	 */
	@Override
	public void refreshChecked(boolean isChecked, int groupPosition,
			int childPosition) {
		User user = groupList.get(groupPosition).getList().get(childPosition);
		if (user != null)
			invalidateChildItemView(user, isChecked, groupPosition,
					childPosition);
	}

	@Override
	public void refreshAllChecked(boolean isChecked, int groupPosition) {
		int tempConut = 0;
		if (groupList != null) {
			List<User> users = groupList.get(groupPosition).getList();
			if (users != null) {
				if (isChecked) {
					for (User user : users) {
						tempConut++;
						if (checkedCacheList.contains(user))
							continue;
						if (appContext.getSettingManager().isAdminAccount(
								user.getRole()))
							continue;
						if (user.isHas())
							continue;
						formatCheckedState(user.getUserId(), isChecked);
						user.setChecked(true);
						checkedCacheList.add(user);
						addCheckedPhoto(user);
					}
				} else {
					for (User user : users) {
						// Unchecking clears the flag by id in every group and drops the user from
						// the pick list.
						formatCheckedState(user.getUserId(), isChecked);
						user.setChecked(false);
						checkedCacheList.remove(user);
						removeCheckedPhoto(user);
					}
				}
				groupList.get(groupPosition).setCheckedCount(tempConut);
				adtContact.notifyDataSetChanged();
				updateCheckedCount();
			}
		}
	}

	/**
	 * Existing members and "system" users cannot be toggled. Otherwise the group's stored count
	 * moves by one and the group is checked when the count reaches its size: a group of three at
	 * count 2 reaches 3 on the next pick.
	 */
	private void invalidateChildItemView(User user, boolean isChecked,
			int groupPosition, int childPosition) {
		if (user != null) {
			if (user.isHas())
				return;
			if ("system".equals(user.getRole()))
				return;
			formatCheckedState(user.getUserId(), isChecked);
			int checkedCount = groupList.get(groupPosition).getCheckedCount();
			if (isChecked) {
				++checkedCount;
				checkedCacheList.add(user);
				addCheckedPhoto(user);
			} else {
				--checkedCount;
				checkedCacheList.remove(user);
				removeCheckedPhoto(user);
			}
			if (checkedCount != 0
					&& checkedCount == groupList.get(groupPosition).getList()
							.size()) {
				groupList.get(groupPosition).setChecked(true);
			} else {
				groupList.get(groupPosition).setChecked(false);
			}
			groupList.get(groupPosition).setCheckedCount(checkedCount);
			adtContact.notifyDataSetChanged();
			updateCheckedCount();
		}
	}

	/**
	 * Shows the number picked in the confirm button: two picks format the text with "(2)", none
	 * with an empty suffix.
	 */
	private void updateCheckedCount() {
		int checkedCount = checkedCacheList.size();
		if (checkedCount != 0)
			tvAdd.setText(String.format(getResources().getString(
					R.string.view_title_group_member_check_ok), "("
					+ checkedCount + ")"));
		else
			tvAdd.setText(String.format(
					getResources().getString(
							R.string.view_title_group_member_check_ok), ""));
	}

	private void createForum() {
		appContext.getExecutor().execute(createForumTask);
	}

	private Runnable createForumTask = new Runnable() {

		@Override
		public void run() {
			try {
				// Joins the picked ids with commas and drops the trailing one, so ids 5 and 9 give
				// "5,9"; the click handler only starts this when at least one user is picked.
				int count = checkedCacheList.size();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < count; i++) {
					sb.append(checkedCacheList.get(i).getUserId());
					sb.append(",");
				}
				String memberId = sb.substring(0, sb.length() - 1).toString();
				ForumDTO forum = tweetService.createGroupChat(appContext
						.getHost().getId(), memberId, appContext);
				Message msg = new Message();
				// A null result or one that is not successful is reported as an error, with the
				// DTO attached so its message can be shown.
				if (forum != null && forum.isSuccess()) {
					msg.what = CREATE_FOURM_SUCCESS;
				} else {
					msg.what = CREATE_FOURM_ERROR;
				}
				msg.obj = forum;
				contactsHandler.sendMessage(msg);
			} catch (TweetException e) {
				contactsHandler.sendEmptyMessage(CREATE_FOURM_ERROR);
				e.printStackTrace();
			} catch (HttpException e) {
				contactsHandler.sendEmptyMessage(CREATE_FOURM_ERROR);
				e.printStackTrace();
			}
		}
	};

	private void addGroupMembers() {
		if (checkedCacheList.size() >= -1) {
			appContext.getExecutor().execute(addMemberTask);
		}
	}

	private Runnable addMemberTask = new Runnable() {
		public void run() {
			// Builds the comma-joined ids for the request and, in step, the comma-joined names
			// used in the local notice.
			StringBuffer sb = new StringBuffer();
			StringBuffer addBuffer = new StringBuffer();
			for (User user : checkedCacheList) {
				sb.append(user.getUserId());
				sb.append(",");
				addBuffer.append(user.getName());
				addBuffer.append(",");
			}
			String uids = sb.substring(0, sb.length() - 1).toString();
			try {
				AddGroupMemResult result = tweetService.forumMemberOperate(
						appContext.getHost().getId(), forumId, uids, false,
						false, appContext);
				// On success, writes a member-added system message for this forum into the local
				// chat store, stamped with the server's dateline, before the handler closes the
				// screen.
				if (result.isSuccess()) {
					String addNames = addBuffer.substring(0,
							addBuffer.length() - 1).toString();
					XmppDbTool.getInstance(appContext).groupOperateMembers(
							forumId + "",
							groupName,
							appContext.getString(R.string.sys_group_mem_add,
									addNames), SysType.GROUP_MEN_ADD,
							result.getDateline());
					contactsHandler.sendEmptyMessage(ADD_MEMBERS_SUCCESS);
				} else {
					contactsHandler.sendEmptyMessage(ADD_MEMBERS_ERROR);
				}
			} catch (Exception e) {
				contactsHandler.sendEmptyMessage(ADD_MEMBERS_ERROR);
				e.printStackTrace();
			}
		};
	};

	@Deprecated
	private void addCheckedPhoto(User user) {
	}

	@Deprecated
	private void removeCheckedPhoto(User user) {
	}

	/**
	 * Receives picks made in SearchDialog by id string: marks that id checked in every group and
	 * adds the user once, skipping "system" users and duplicates.
	 */
	private SearchDialog.onCheckedContactListener ccl = new SearchDialog.onCheckedContactListener() {

		@Override
		public void onChecked(String groupName, String userId) {
			if (!StringUtils.isEmpty(userId)) {
				User user = formatCheckedState(Long.valueOf(userId), true);
				if (user != null
						&& !user.getRole().equals("system")) {
					if (!checkedCacheList.contains(user)) {
						checkedCacheList.add(user);
						addCheckedPhoto(user);
						updateCheckedCount();
					}
					if (adtContact != null)
						adtContact.notifyDataSetChanged();
				}
			}

		}
	};

	/**
	 * Confirm dialog showing the contact's avatar and name. Confirming opens the chat with this
	 * contact carrying the forwarded message and finishes this screen; the negative button only
	 * hides the dialog.
	 */
	private void showForwardDialog(final User user) {
		forwardDialog = new FoxConfirmDialog(this, getResources()
				.getString(R.string.dialog_forward_title_info), null);
		forwardDialog.hideContentTextView();
		forwardDialog.setHasIconLayoutVisbile();
		ImageView iconImageView = forwardDialog.getIconImageView();
		TextView iconDescription = forwardDialog.getIconDescription();
		bitmapManager.displayAvatarImage(
				Constants.buildAvatarUrl(httpUtils.getHost(),
						String.valueOf(user.getUserId())), iconImageView);
		iconDescription.setText(user.getName() + "");
		forwardDialog.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ContactsActivity.this,
								FleafChatView.class);
						Bundle b = new Bundle();
						b.putString("ViewFlag", "forward_view");
						b.putSerializable("ForwardContent", forwardContent);
						b.putString("key_contact_name",
								user.getName());
						b.putString("key_role", user.getRole());
						intent.putExtras(b);
						intent.putExtra("key_contact_id",
								String.valueOf(user.getUserId()));
						startActivity(intent);
						finish();
					}
				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						forwardDialog.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now)
				.setNegativeButtonText(R.string.sys_delete_cancel);
		// Cancelling clears the field so onDestroy does not dismiss a dialog that is already gone.
		forwardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (forwardDialog != null)
					forwardDialog = null;
			}
		});
		forwardDialog.show();
	}

	private void gotoChatView(ForumDTO forum) {
		// Opens the new group's chat with its id and DTO; the handler finishes this screen right
		// after.
		UIUtils.toChatView(this, String.valueOf(forum.getForumId()), forum);
	}

	/**
	 * Created in onCreate; the null checks guard calls made before that point.
	 */
	private LoadingDialog dialogLoading;

	private void showLoadingDialog() {
		if (null != dialogLoading)
			dialogLoading.show();
	}

	private void hideLoadingDialog() {
		if (null != dialogLoading)
			dialogLoading.hide();
	}

}
