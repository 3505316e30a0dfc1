/*
 * Shows the members of a group or forum as one list of category header rows and member rows,
 * loaded in the background through ContactApi. In the normal mode, the top-right button and a
 * popup window switch the screen into delete-members, add-admin or remove-admin modes. These modes
 * swap the list for cached admin or ordinary rows, collect a selection, and send it through
 * operateMembers, which reloads the list on success. When started with the "at" input action, the
 * screen instead returns the tapped or searched member as the activity result. The mode flags, the
 * cached lists and the shared data list are all read by the adapter on every redraw.
 */
package cn.com.belterix.contact.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GroupMemberManagePopupWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.ForumAdminDTO;
import cn.com.belterix.contact.bean.ForumCreaterDTO;
import cn.com.belterix.contact.bean.ForumOrdinaryDTO;
import cn.com.belterix.contact.bean.ForumParentDTO;
import cn.com.belterix.contact.bean.ForumStudentDTO;
import cn.com.belterix.contact.bean.ForumTeacherDTO;
import cn.com.belterix.contact.bean.Members;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The list rows are driven by datas, and the mode flags decide whether a member row shows a
 * checkbox, a cancel-admin control or neither.
 */
public class GroupMemberActivity extends BaseActivity implements RefreshListView.OnTaskDoingListener, AdapterView.OnItemClickListener, View.OnClickListener, ContactsFragment.FCallback{
	@Bind(R.id.listView)
	RefreshListView mListView;
	@Bind(R.id.fragment_container)
	View layout_parent;
	/**
	 * Rows currently shown: category headers (isCateGory true, no uid) mixed with member rows, in
	 * display order.
	 */
	private ArrayList<Members> datas = new ArrayList<Members>();
	/**
	 * Members picked for the next server operation; cleared after success and replaced by a single
	 * member when one admin is cancelled.
	 */
	private ArrayList<Members> checkedCacheMembers = new ArrayList<Members>();
	/**
	 * Filled only for non-system forums by requestDatas; it holds admin member rows without their
	 * category header.
	 */
	private ArrayList<Members> cacheAdminMembers = new ArrayList<Members>();
	/**
	 * Unlike the admin cache, this one starts with the ordinary category header row, so modes that
	 * show it keep that header.
	 */
	private ArrayList<Members> cacheOrdinaryMembers = new ArrayList<Members>();
	private MembersAdapter adapter;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private ContactApi service;
	private AppContext appContext;
	private MyHandler mHandler = new MyHandler(this);
	public HttpUtils httpUtils;
	/**
	 * Values of the ForumRole extra: "1" is admin and "2" is creator; "0" hides the operate button
	 * in onCreate.
	 */
	private static final String FORUM_ROLE_ADMIN = "1";
	private static final String FORUM_ROLE_CREATER = "2";
	private String forumRole;
	private long id;
	private long fieldId;
	/**
	 * Set only in "at" mode to the host user's id; when non-null, requestDatas drops that user
	 * from the list.
	 */
	private String uid;
	/**
	 * Role codes stored on each Members row and passed to the profile screen, while the role_
	 * fields below hold the localized header labels.
	 */
	private static final String ROLE_TEACHER = "teacher";
	private static final String ROLE_PARENT = "parent";
	private static final String ROLE_ADMIN = "admin";
	private static final String ROLE_CREATER = "creater";
	private static final String ROLE_ORDINARY = "ordinary";
	private static final String ROLE_STUDENT = "student";
	private String role_teacher;
	private String role_student;
	private String role_parent;
	private String role_creater;
	private String role_admin;
	private String role_ordinary;
	private Resources res;
	private String groupName;
	private CategoryMembersDTO categoryMembers;
	private boolean isSystemForum;
	private HeaderView headerView;
	private TextView operateTextView;
	private LoadingDialog dialogLoading;
	private GroupMemberManagePopupWindow window;
	private FoxConfirmDialog dialogDeleteAdmin,dialogDeleteMembers;
	private boolean isDeltetMembers = false;
	private boolean isAddAdmin = false;
	private boolean isDeltetAdmin = false;
	private boolean isOperate = false;
	private SearchDialog searchDialog;
	private String action;
	/**
	 * Flags sent to forumMemberOperate: delete members sends admin false and cancel true;
	 * cancelling one admin from its row sends both true; the add-admin confirm and the
	 * remove-admin dialog send admin true and cancel false.
	 */
	private boolean admin,cancel;
	/**
	 * Returns the screen to normal mode after a server operation: it clears the selection,
	 * restores the title and the "+" button, and reloads so fresh Members objects replace the
	 * checked ones.
	 */
	private void operateMembersSuccess(){
		hideLoadingDialog();
		isDeltetMembers = false;
		isDeltetAdmin = false;
		isAddAdmin = false;
		checkedCacheMembers.clear();
		headerView.setTitle(res.getString(R.string.view_title_group_member));
		operateTextView.setText(res.getString(R.string.album_plus));
		operateTextView.setVisibility(View.VISIBLE);
		requestDatas();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		res = getResources();
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		service = new ContactApiImpl();
		role_teacher = res.getString(R.string.role_teacher);
		role_student = res.getString(R.string.role_student);
		role_parent = res.getString(R.string.role_parent);
		role_creater = res.getString(R.string.role_creater);
		role_admin = res.getString(R.string.role_admin);
		role_ordinary = res.getString(R.string.role_ordinary);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = appContext.getBitmapManager();
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		// Without extras, id and fieldId stay 0 and forumRole stays null, so the operate button
		// stays visible.
		Bundle b = getIntent().getExtras();
		action = getIntent().getAction();
		if (b != null) {
			id = b.getLong("Id");
			fieldId = b.getLong("FieldId");
			isSystemForum = b.getBoolean("ForumFlag");
			forumRole = b.getString("ForumRole");
			groupName = b.getString("groupName");
		}
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		// In "at" mode there is no operate button or popup window; a search header row is added to
		// the list instead.
		if(InputAction.ACTION_AT.getActionValue().equals(action)){
			uid = appContext.getHost().getId();
			headerView.setTitle(res.getString(R.string.view_title_select_replay));
			View header = getLayoutInflater().inflate(R.layout.widget_search, null);
			EditText etSearch = (EditText) header.findViewById(R.id.et_search_keyword);
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new View.OnClickListener() {
				// A contact picked in the search dialog is returned as a new Members holding only
				// uid and name, and the activity finishes.
				private SearchDialog.onCheckedContactListener monCheckedContactListener = new SearchDialog.onCheckedContactListener() {
					@Override
					public void onChecked(String name, String userId) {
						Intent intent = getIntent();
						Members member = new Members();
						member.setUid(userId);
						member.setName(name);
						intent.putExtra("member", member);
						setResult(RESULT_OK, intent);
						finish();
					}
				};

				@Override
				public void onClick(View v) {
					// The dialog is created on the first tap and reused afterwards, so its
					// listener is attached once.
					if (searchDialog == null) {
						searchDialog = new SearchDialog(GroupMemberActivity.this, mHandler, appContext, "group_member_contancts", null);
						searchDialog.setOnCheckedContactListener(monCheckedContactListener);
					}
					searchDialog.show();

				}
			});
			mListView.addHeaderView(header);
		}else{
			headerView.setTitle(res.getString(R.string.view_title_group_member));
			operateTextView = headerView.getOperateTextView();
			operateTextView.setText(res.getString(R.string.album_plus));
			// System forums and role "0" get no management button; the popup is still created
			// below.
			if(isSystemForum || "0".equals(forumRole)){
				operateTextView.setVisibility(View.GONE);
			}else{
				operateTextView.setVisibility(View.VISIBLE);
			}
			// The button's meaning depends on the current mode: confirm deletion, confirm admin
			// changes, confirm new admins, or open the management popup.
			operateTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isDeltetMembers){
						if(checkedCacheMembers.size() == 0){
							FoxToast.showWarning(appContext, R.string.delete_group_member_info, Toast.LENGTH_SHORT);
						}else{
							showDelMembersDialog();
						}
					}else if(isDeltetAdmin){
						// Unlike the other branches, this one shows the dialog without checking
						// the selection size.
						showDelAdminDialog();
					}else if(isAddAdmin){
						if(checkedCacheMembers.size() == 0){
							FoxToast.showWarning(appContext, R.string.add_group_member_info, Toast.LENGTH_SHORT);
						}else{
							// admin true with cancel false is sent for the new admins; the dialog
							// is hidden in the task callbacks.
							showLoadingDialog();
							admin = true;
							cancel = false;
							operateMembers();
						}
					}else{
						if(window != null){
							window.show();
						}
					}
				}
			});
			// The popup gets this activity, the container view as its anchor parent, and the forum
			// role.
			window = new GroupMemberManagePopupWindow(this, layout_parent, forumRole);
		}
		adapter = new MembersAdapter();
		mListView.setAdapter(adapter);
		// The header shows the loading animation until refreshingDataComplete is called after a
		// successful load.
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		// The footer is removed, so load-more is not offered; loadMoreData is left empty.
		mListView.removeFooterView();
		mListView.setOnItemClickListener(this);
		mListView.setOnTaskDoingListener(this);
		requestDatas();
	}
	/**
	 * Loads the member list off the main thread and rebuilds datas from it; it is called at start,
	 * after each successful operation, after returning from another activity, and when the
	 * contacts fragment calls back.
	 */
	private void requestDatas(){
		BaseTask<Void, ArrayList<Members>> requestDatasTask = new BaseTask<Void, ArrayList<Members>>() {
			@Override
			protected ArrayList<Members> doInBackground(Void... params) {
				// Each category gets one header row followed by its members; for example, 2
				// teachers and 1 parent give 5 rows: header, teacher, teacher, header, parent.
				ArrayList<Members> tempMembers = new ArrayList<Members>();
				try {
		       		// id and fieldId come from the launch extras; the result is kept in a field as
		       		// well as used here.
		       		categoryMembers = service.loadForumMembers(id,fieldId);
					if(categoryMembers != null){
						// System forums are grouped as teacher, parent and student; other forums
						// as creator, admin and ordinary, and only these also fill the two caches.
						if(isSystemForum){
							ArrayList<ForumTeacherDTO> teacherList = categoryMembers.getTeacher();
							ArrayList<ForumParentDTO> parentList = categoryMembers.getParent();
							ArrayList<ForumStudentDTO> studentList = categoryMembers.getStudent();
							if(teacherList != null && teacherList.size() > 0){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_teacher);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								for (int i = 0; i < teacherList.size(); i++) {
									Members members = new Members();
									members.setUid(teacherList.get(i).getUid());
									members.setName(teacherList.get(i).getName());
									members.setCateGory(false);
									members.setRole(ROLE_TEACHER);
									tempMembers.add(members);
								}
							}
							if(parentList != null && parentList.size() > 0){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_parent);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								for (int i = 0; i < parentList.size(); i++) {
									Members members = new Members();
									members.setUid(parentList.get(i).getUid());
									members.setName(parentList.get(i).getName());
									members.setCateGory(false);
									members.setRole(ROLE_PARENT);
									tempMembers.add(members);
								}
							}
							if(studentList != null && studentList.size() > 0){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_student);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								for (int i = 0; i < studentList.size(); i++) {
									Members members = new Members();
									members.setUid(studentList.get(i).getUid());
									members.setName(studentList.get(i).getName());
									members.setCateGory(false);
									members.setRole(ROLE_STUDENT);
									tempMembers.add(members);
								}
							}
						}else {
							// Caches are cleared before refilling so a reload does not append
							// duplicates.
							cacheAdminMembers.clear();
							cacheOrdinaryMembers.clear();
							ForumCreaterDTO forumCreater = categoryMembers.getCreater();
							ArrayList<ForumAdminDTO> adminList = categoryMembers.getAdmin();
							ArrayList<ForumOrdinaryDTO> ordinaryList = categoryMembers.getOrdinary();
							// A single creator gives exactly two rows, its header then the
							// creator, so the header sits at index 0 of the list.
							if(forumCreater != null){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_creater);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								Members members = new Members();
								members.setUid(forumCreater.getUid());
								members.setName(forumCreater.getName());
								members.setCateGory(false);
								members.setRole(ROLE_CREATER);
								tempMembers.add(members);
						   }
							if(adminList != null && adminList.size() > 0){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_admin);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								for (int i = 0; i < adminList.size(); i++) {
									Members members = new Members();
									members.setUid(adminList.get(i).getUid());
									members.setName(adminList.get(i).getName());
									members.setCateGory(false);
									members.setRole(ROLE_ADMIN);
									tempMembers.add(members);
									cacheAdminMembers.add(members);
								}
							}
							if(ordinaryList != null && ordinaryList.size() > 0){
								Members cateGorymembers = new Members();
								cateGorymembers.setName(role_ordinary);
								cateGorymembers.setCateGory(true);
								tempMembers.add(cateGorymembers);
								// The header is cached too, keeping the ordinary section labelled
								// when this cache is shown on its own.
								cacheOrdinaryMembers.add(cateGorymembers);
								for (int i = 0; i < ordinaryList.size(); i++) {
									Members members = new Members();
									members.setUid(ordinaryList.get(i).getUid());
									members.setName(ordinaryList.get(i).getName());
									members.setCateGory(false);
									members.setRole(ROLE_ORDINARY);
									tempMembers.add(members);
									cacheOrdinaryMembers.add(members);
								}
							}
						}
					}
				} catch (Exception e) {
					// The error is published as progress, and the rows built before the failure
					// are still returned.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				// An empty list reaches onSuccess and takes the no-data branch there.
				return tempMembers;
			}
		};
		requestDatasTask.setTaskListener(new BaseTask.TaskListener<ArrayList<Members>>() {
			@Override
			public void onSuccess(ArrayList<Members> result) {
				// A non-empty result replaces datas entirely; an empty one leaves the old rows in
				// place.
				ArrayList<Members> tempDatas = result;
				if(tempDatas != null && tempDatas.size() > 0){
					datas.clear();
					datas.addAll(tempDatas);
					// In "at" mode the host user is removed so they cannot pick themselves; if
					// they are the creator, index 0 is the creator header and is removed first,
					// leaving no header for an empty section.
					if(uid != null){
						Members t = null;
						for (Members members : datas) {
							if(uid.equals(members.getUid())){
								t = members;
								break;
							}
						}
						if(t != null){
							if(ROLE_CREATER.equals(t.getRole())){
								datas.remove(0);
							}
							datas.remove(t);
						}
						// The filtered list is also stored app-wide; onDestroy clears that shared
						// list.
						appContext.initGroupMembers(datas);
					}
					adapter.notifyDataSetChanged();
					mListView.refreshingDataComplete();
				}else{
					FoxToast.showToast(appContext, getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
					hideLoadingDialog();
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// Each call starts a new task, so reloads triggered close together can run at the same
		// time.
		requestDatasTask.execute();
	}
	/**
	 * Sends checkedCacheMembers to the server with the current admin and cancel flags; an empty
	 * selection returns at once and the loading dialog opened by the caller stays up.
	 */
	private void operateMembers(){
		// This guard also keeps the substring below valid, because at least one trailing comma is
		// then present.
		if(checkedCacheMembers.size() == 0){
			return;
		}
		BaseTask<Void, AddGroupMemResult> operateMembersTask = new BaseTask<Void, AddGroupMemResult>() {
			@Override
			protected AddGroupMemResult doInBackground(Void... params) {
				AddGroupMemResult result = new AddGroupMemResult();
				StringBuffer sb = new StringBuffer();
				StringBuffer removeBuffer = new StringBuffer();
				for (Members mb : checkedCacheMembers) {
					sb.append(mb.getUid());
					sb.append(",");
					removeBuffer.append(mb.getName());
					removeBuffer.append(",");
				}
				// Uids are joined with commas and the trailing comma is cut off, for example
				// "12,34," becomes "12,34".
				String uids = sb.substring(0, sb.length() - 1).toString();
				try {
					// The host user's id is sent as the acting user together with the group id.
					result = service.forumMemberOperate(appContext.getHost().getId(), id, uids, admin, cancel) ;
					// Only the delete-members combination writes a local group system message
					// listing the removed names and stamped with the server's dateline.
					if(result.isSuccess() && cancel && !admin){//删除成员
						String removeNames = removeBuffer.substring(0, removeBuffer.length() - 1).toString();
						XmppDbTool.getInstance(appContext).groupOperateMembers("" + id, groupName, 
								appContext.getString(R.string.sys_group_mem_remove, removeNames), 
								SysType.GROUP_MEM_REMOVE, result.getDateline());
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
		};
		operateMembersTask.setTaskListener(new BaseTask.TaskListener<AddGroupMemResult>() {
			@Override
			public void onSuccess(AddGroupMemResult result) {
				// A failed result closes the loading dialog and keeps the current mode.
				if(result.isSuccess()){
					operateMembersSuccess();
				}else{
					hideLoadingDialog();
					FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		operateMembersTask.execute();
	}
	/**
	 * Reads datas directly, so every change to datas needs notifyDataSetChanged before the list
	 * redraws.
	 */
	class MembersAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled, so taps on them never reach onItemClick.
			return !datas.get(position).isCateGory();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// One layout holds both the header text and the member row; recycled views are reused
			// through the ViewHolder tag and the visibilities are reset on every bind.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.item_member_category, null);
				holder = new ViewHolder();
				holder.tv_group_header = (TextView) convertView.findViewById(R.id.tv_group_header);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				holder.icon_photo = (ImageView) convertView.findViewById(R.id.icon_photo);
				holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_admin_cancel = (TextView) convertView.findViewById(R.id.tv_admin_cancel);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Header rows show only their label; member rows show name, avatar and the mode
			// controls.
			if(datas.get(position).isCateGory()){
				holder.tv_group_header.setVisibility(View.VISIBLE);
	    		holder.item_layout.setVisibility(View.GONE);
	    		holder.tv_group_header.setText(datas.get(position).getName());
			}else{
				holder.tv_group_header.setVisibility(View.GONE);
				holder.item_layout.setVisibility(View.VISIBLE);
	    		holder.tv_name.setText(datas.get(position).getName());
	    		// The avatar URL is built from the HTTP host and the member's uid.
	    		bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), datas.get(position).getUid()), holder.icon_photo);
	    		// Checkboxes appear only in delete-members and add-admin modes, which are also the
	    		// modes where a row tap toggles selection.
	    		if(isDeltetMembers || isAddAdmin){
	    			holder.cb_checked.setVisibility(View.VISIBLE);
	    			// The listener is set again on each bind so a recycled view acts on its
	    			// current position.
	    			holder.cb_checked.setOnClickListener(new View.OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					invalidateItemView(v, position);
	    				}
	    			});
	    			// The checked look comes from the background drawable chosen from the row's
	    			// isChecked flag, not from the CheckBox's own state.
	    			if(datas.get(position).isChecked()){
	    				holder.cb_checked.setBackgroundResource(R.drawable.forum_members_checked);
	    			}else{
	    				holder.cb_checked.setBackgroundResource(R.drawable.forum_members_normal);
	    			}
	    		}else{
	    			holder.cb_checked.setVisibility(View.GONE);
	    		}
	    		// In remove-admin mode each row carries its own cancel control, which is why the
	    		// confirm button is hidden in that mode.
	    		if(isDeltetAdmin){
	    			holder.tv_admin_cancel.setVisibility(View.VISIBLE);
	    			holder.tv_admin_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoadingDialog();
							// The selection is replaced by this one member, so only that admin is
							// sent to the server.
							checkedCacheMembers.clear();
							checkedCacheMembers.add(datas.get(position));
							admin = true;
							cancel = true;
							operateMembers();
						}
					});
	    		}else{
	    			holder.tv_admin_cancel.setVisibility(View.GONE);
	    		}
	    	}
			return convertView;
		}
	}
	/**
	 * Caches the row views found once per inflated row so rebinding skips findViewById.
	 */
	static class ViewHolder{
		private TextView tv_group_header;
		private RelativeLayout item_layout;
		private ImageView icon_photo;
		private CheckBox cb_checked;
		private TextView tv_name;
		private TextView tv_admin_cancel;
	}
	/**
	 * Holds the activity weakly so a queued message does not keep a destroyed activity alive; it
	 * is handed to the search dialog.
	 */
	static class MyHandler extends Handler {
		WeakReference<GroupMemberActivity> reference;
		public MyHandler(GroupMemberActivity contactsView) {
			reference = new WeakReference<GroupMemberActivity>(contactsView);
		}
		@Override
		public void handleMessage(Message msg) {
			GroupMemberActivity activity = reference.get();
			int what = msg.what;
			super.handleMessage(msg);
		}
	}
	@Override
	public void refreshingData(RefreshListView view) {
		// Pull-to-refresh only ends the refresh animation; it does not reload the members.
		mListView.refreshingDataComplete();
	}
	/**
	 * Paging is not used; this callback does nothing.
	 */
	@Override
	public void loadMoreData(RefreshListView view) {
	}
	/**
	 * Maps a tap to a row of datas and acts on it according to the mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include list header views such as the search header, so they are subtracted; a
		// negative result means a header was tapped and is ignored.
		int mPosition = position - mListView.getHeaderViewsCount();
		if(mPosition >= 0){
			// In "at" mode the tapped member is returned to the caller as the result.
			if(InputAction.ACTION_AT.getActionValue().equals(action)){
				Intent intent = getIntent();
		        intent.putExtra("member", datas.get(mPosition));
		        setResult(RESULT_OK, intent);
		        finish();
			}else{
				// isOperate is true only in delete-members and add-admin modes, where a tap
				// toggles selection; otherwise the member's profile opens.
				if(!isSystemForum && isOperate){
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if(viewHolder != null){
						invalidateItemView(viewHolder.cb_checked, mPosition);
					}
				}else{
					seeProfile(datas.get(mPosition).getUid(),datas.get(mPosition).getRole(),datas.get(mPosition).getName());
				}
			}
		}
	}
	/**
	 * Opens the profile screen for one member, passing uid, role code and name with the contact
	 * flag set.
	 */
	private void seeProfile(String uid,String role,String name){
    	Intent intent = new Intent();
    	intent.putExtra("key_user_center_id", uid);
    	intent.putExtra(SignatureActivity.ROLE, role);
	    intent.putExtra(SignatureActivity.NAME, name);
	    intent.putExtra(SignatureActivity.CONTACT, true);
    	intent.setClass(this, SignatureActivity.class);
    	startActivity(intent);
    }
	/**
	 * Toggles one row's selection, keeps checkedCacheMembers in step, and enforces the admin limit
	 * when adding admins.
	 */
	private void invalidateItemView(View v,int position){
		// The count adds existing admins to the current selection, for example 3 admins and 2
		// checked give 5.
		int adminCount = cacheAdminMembers.size() + checkedCacheMembers.size();//已选择的管理员个数
		// The Members objects here are the ones held in the caches, so the checked flag stays on
		// them until requestDatas rebuilds the rows.
		if(datas.get(position).isChecked()){
			datas.get(position).setChecked(false);
			checkedCacheMembers.remove(datas.get(position));
			adminCount--;
		}else{
			adminCount++;
			// Continuing the example, checking a sixth gives 6, which is over 5, so the check is
			// refused; in delete-members mode the count is never tested.
			if(isAddAdmin && adminCount > 5){
				FoxToast.showToast(appContext, getResources().getString(R.string.forum_add_admin_over), Toast.LENGTH_SHORT);
				((CompoundButton)v).setChecked(false);
				// The refresh redraws the row with its unchecked background after the refusal.
				adapter.notifyDataSetChanged();
				return;
			}
			datas.get(position).setChecked(true);
			checkedCacheMembers.add(datas.get(position));
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Each management entry sets the mode flags and the rows to show, then hides the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancelling only leaves selection mode and hides the popup; the rows and flags for the
		// other modes are left as they are.
		case R.id.ll_cancel:
			isOperate = false;
			if(window != null){
				window.hide();
			}
			break;
		// In delete-members mode the rows become the members the user may remove.
		case R.id.ll_delete_group_members:
			isDeltetMembers = true;
			isDeltetAdmin = false;
			isAddAdmin = false;
			isOperate = true;
			datas.clear();
			// A creator may remove admins and ordinary members, an admin only ordinary members;
			// any other role gets an empty list.
			if(FORUM_ROLE_CREATER.equals(forumRole)){
				datas.addAll(cacheAdminMembers);
				datas.addAll(cacheOrdinaryMembers);
			}else if(FORUM_ROLE_ADMIN.equals(forumRole)){
				datas.addAll(cacheOrdinaryMembers);
			}
			adapter.notifyDataSetChanged();
			operateTextView.setText(res.getString(R.string.confirm));
			headerView.setTitle(res.getString(R.string.popup_delete_group_member));
			if(window != null){
				window.hide();
			}
			break;
		// Opening the add screen leaves the current rows and mode unchanged.
		case R.id.ll_add_group_members:
			gotoAddGroupMembers();
			if(window != null){
				window.hide();
			}
			break;
		// isOperate stays false here, so tapping a row opens a profile, and admins are removed
		// through each row's cancel control.
		case R.id.ll_delete_admin_setting:
			isDeltetMembers = false;
			isDeltetAdmin = true;
			isAddAdmin = false;
			isOperate = false;
			datas.clear();
			datas.addAll(cacheAdminMembers);
			operateAdminMembers(res.getString(R.string.popup_delete_admin));
			break;
		// Only ordinary members, with their header, are candidates for admin, and the limit in
		// invalidateItemView applies.
		case R.id.ll_add_admin_setting:
			isDeltetMembers = false;
			isDeltetAdmin = false;
			isAddAdmin = true;
			isOperate = true;
			datas.clear();
			datas.addAll(cacheOrdinaryMembers);
			operateAdminMembers(res.getString(R.string.popup_add_admin));
			break;
		}
	}
	
	/**
	 * Refreshes the list for the new rows and shows the confirm button only when adding admins.
	 */
	private void operateAdminMembers(String title){
		adapter.notifyDataSetChanged();
		operateTextView.setText(res.getString(R.string.confirm));
		if(isDeltetAdmin){
			operateTextView.setVisibility(View.GONE);
		}else{
			operateTextView.setVisibility(View.VISIBLE);
		}
		headerView.setTitle(title);
		if(window != null){
			window.hide();
		}
	}
	/**
	 * Pushes the contacts picker as a fragment on this activity's stack, tagged for group use and
	 * given the forum id and name.
	 */
	private void gotoAddGroupMembers(){
		Bundle b = new Bundle();
		b.putString("ViewFlag", "group_info_view");
		b.putLong("ForumId", id);
		b.putString("groupName", groupName);
		ContactsFragment f = new ContactsFragment();
		// The uids already shown are passed so the picker knows who is already a member.
		f.setCacheHasMembers(getCacheMembers());
		f.setArguments(b);
		UIhelper.addFragmentToStack(this, f);
	}
	/**
	 * Header rows have no uid, so they are skipped; every other uid must parse as a long.
	 */
	private ArrayList<Long> getCacheMembers(){
		ArrayList<Long> members = new ArrayList<Long>();
		for (Members member : datas) {
			if(!TextUtils.isEmpty(member.getUid())){
				members.add(Long.valueOf(member.getUid()));
			}
		}
		return members;
	}
	/**
	 * Any return from a started activity reloads the list, whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		requestDatas();
	}
	private void showLoadingDialog(){
		if(dialogLoading != null){
			dialogLoading.show();
		}
	}
	private void hideLoadingDialog(){
		if(dialogLoading != null){
			dialogLoading.hide();
		}
	}
	/**
	 * A new dialog is built on every call, and its cancel listener drops the reference when it is
	 * dismissed by cancelling.
	 */
	private void showDelMembersDialog(){
		dialogDeleteMembers = new FoxConfirmDialog(this, R.string.popup_delete_group_member, R.string.dialog_delete_group_member);
		dialogDeleteMembers.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog();
				admin = false;
				cancel = true;
				operateMembers();
				dialogDeleteMembers.hide();
			}
		}).setOnNegativeButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteMembers.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		// Setting the field to null lets the next call build a fresh dialog.
		dialogDeleteMembers.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialogDeleteMembers != null) {
					dialogDeleteMembers = null;
				}
			}
		});
		dialogDeleteMembers.show();
	}
	/**
	 * Its confirm button sends admin true and cancel false, hides the dialog, and leaves the
	 * loading dialog to the task callbacks.
	 */
	private void showDelAdminDialog(){
		dialogDeleteAdmin = new FoxConfirmDialog(this, R.string.popup_delete_admin, R.string.dialog_delete_admin);
		dialogDeleteAdmin.setOnPositiveButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog();
				admin = true;
				cancel = false;
				operateMembers();
				dialogDeleteAdmin.hide();
			}
		}).setOnNegativeButtonClickListener(new android.content.DialogInterface.OnClickListener() {
			 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteAdmin.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialogDeleteAdmin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialogDeleteAdmin != null) {
					dialogDeleteAdmin = null;
				}
			}
		});
		dialogDeleteAdmin.show();
	}
	/**
	 * Called back by the contacts fragment after members are added, so the list is reloaded.
	 */
	@Override
	public void call(Object obj) {
		requestDatas();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the app-wide member list that requestDatas fills in "at" mode.
		appContext.getGroupMembers().clear();
	}
}
