/*
 * Shows a forum group's members as a list with a category header row before each role section, and
 * lets a creator or admin remove members, add or remove admins, or open the add-members screen. In
 * the "@" input action it instead returns the tapped or searched member to the caller. Member data
 * is loaded on the app executor, flattened into header and member rows, and posted to a weakly
 * referenced handler that swaps it into the adapter's list on the main thread. Popup clicks set
 * mode flags that decide what the list shows, what the header button does and which flags
 * operateMembers sends. A successful operation clears the modes and reloads the list.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.contact.bean.ForumAdminDTO;
import cn.com.belterix.contact.bean.ForumCreaterDTO;
import cn.com.belterix.contact.bean.ForumOrdinaryDTO;
import cn.com.belterix.contact.bean.ForumParentDTO;
import cn.com.belterix.contact.bean.ForumStudentDTO;
import cn.com.belterix.contact.bean.ForumTeacherDTO;
import cn.com.belterix.contact.bean.Members;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.view.fragment.ContactsFragment.FCallback;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.GroupMemberManagePopupWindow;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RefreshListView.OnTaskDoingListener;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles its own list clicks and pull-to-refresh, the popup buttons through onClick, and reload
 * requests from ContactsFragment through call.
 */
public class GroupMemberActivity extends FoxIocActivity
				implements OnTaskDoingListener,OnItemClickListener,OnClickListener
						, FCallback{

	/**
	 * Message codes posted from the worker runnables to MyHandler, which runs on the main thread
	 * because the handler is created while the activity object is built.
	 */
	private static final int VIEW_DATAS_REFRESH = 1;
	private static final int OPERATE_MEMBERS_SUCCESS = 2;
	private static final int VIEW_LOAD_FAIL = -1;
	private static final int NETWORK_ERROR = 0;
	
	/**
	 * Rows the adapter shows, including category header rows. A load replaces them, and so does
	 * each switch into a selection mode.
	 */
	private ArrayList<Members> datas = new ArrayList<Members>();
	/**
	 * Members picked for the next operateMembers request. It also holds the single admin when an
	 * admin row's cancel text is tapped.
	 */
	private ArrayList<Members> checkedCacheMembers = new ArrayList<Members>();
	/**
	 * Admin and ordinary rows kept from the last non-system load, so the selection modes can
	 * rebuild the list without a request. The ordinary list also holds its category header row and
	 * the admin list does not.
	 */
	private ArrayList<Members> cacheAdminMembers = new ArrayList<Members>();
	private ArrayList<Members> cacheOrdinaryMembers = new ArrayList<Members>();
	private CategoryMembersDTO categoryMembers;
	private Resources res;

	private LoadingDialog dialogLoading;
	private AppContext appContext;
	private LayoutInflater inflater; 
	private BitmapManager bitmapManager;
	private MyHandler mHandler = new MyHandler(this);
	private SearchDialog searchDialog;
	private HeaderView headerView;
	private GroupMemberManagePopupWindow window;
	private MembersAdapter adapter; 
	/**
	 * Only one of these three modes is set at a time. All are false in the normal view, where the
	 * header button opens the popup.
	 */
	private boolean isDeltetMembers = false;
	private boolean isAddAdmin = false;
	private boolean isDeltetAdmin = false;
	/**
	 * When true, tapping a row toggles its selection instead of opening the profile. It is set in
	 * the delete-members and add-admin modes only.
	 */
	private boolean isOperate = false;
	private	long id; 
	private long fieldId;
	/**
	 * Flags passed to forumMemberOperate. Each caller sets them just before calling
	 * operateMembers, and they stay set for the worker to read.
	 */
	private boolean cancel;
	private boolean admin;
	/**
	 * Comes from the launching intent. "0" hides the header button, and "1" or "2" decide which
	 * members can be deleted.
	 */
	private String forumRole;
	private boolean isSystemForum;

	private String role_teacher;
	private String role_parent;
	private String role_student;
	private String role_creater;
	private String role_admin;
	private String role_ordinary;
	private String groupName;
	private static final String FORUM_ROLE_ADMIN = "1";
	private static final String FORUM_ROLE_CREATER = "2";
	private FoxConfirmDialog dialogDeleteMembers;
	private FoxConfirmDialog dialogDeleteAdmin;

	private String action;
	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;
	@ViewInject(id = R.id.fragment_container)
	private View layout_parent;
	private TextView operateTextView;
	/**
	 * Set only in the "@" mode. The loaded list then drops this user so the user cannot pick
	 * themselves.
	 */
	private String uid;
	
	@Inject private TweetService tweetService;
	@Inject
	public HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		res = getResources();
		appContext = (AppContext)getApplication();
		role_teacher = res.getString(R.string.role_teacher);
		role_student = res.getString(R.string.role_student);
		role_parent = res.getString(R.string.role_parent);
		role_creater = res.getString(R.string.role_creater);
		role_admin = res.getString(R.string.role_admin);
		role_ordinary = res.getString(R.string.role_ordinary);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = appContext.getBitmapManager();
		
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		
		// Without extras, id and fieldId stay 0 and forumRole stays null, so the button stays
		// visible and no deletable rows appear.
		Bundle b = getIntent().getExtras();
		action = getIntent().getAction();
		if(b != null){
			id = b.getLong("Id");
			fieldId = b.getLong("FieldId");
			isSystemForum = b.getBoolean("ForumFlag");
			forumRole = b.getString("ForumRole");
			groupName = b.getString("groupName");
		}
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		
		// "@" mode: a search header sits above the list, and choosing a row or search result
		// finishes with RESULT_OK and a "member" extra.
		if(InputAction.ACTION_AT.getActionValue().equals(action)){
			uid = appContext.getHost().getId();
			headerView.setTitle(res.getString(R.string.view_title_select_replay));
			View header = getLayoutInflater().inflate(R.layout.widget_search, null);
			EditText etSearch = (EditText) header.findViewById(R.id.et_search_keyword);
			// The field takes no focus, so a tap opens the search dialog instead of the keyboard.
			etSearch.setFocusable(false);
			etSearch.setOnClickListener(new OnClickListener() {
				private SearchDialog.onCheckedContactListener monCheckedContactListener = new SearchDialog.onCheckedContactListener() {
					
					@Override
					public void onChecked(String name, String userId) {
						// Reuses the launching intent as the result. The new Members carries only
						// uid and name, with no role.
						Intent intent = getIntent();
						Members member = new Members();
						member.setUid(userId);
						member.setName(name);
						intent.putExtra("member", member);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				};
				@Override
				public void onClick(View v) {
					// The dialog is built once on first tap, and later taps show the same
					// instance.
					if(searchDialog == null){
						searchDialog = new SearchDialog(GroupMemberActivity.this, mHandler,
								appContext, "group_member_contancts",null);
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
			// System forums and role "0" get no management button, because it is the only way into
			// the popup.
			if(isSystemForum || "0".equals(forumRole)){
				operateTextView.setVisibility(View.GONE);
			}else{
				operateTextView.setVisibility(View.VISIBLE);
			}
				
			operateTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same "+" button acts by mode: it confirms a delete or an add-admin
					// selection, or opens the popup when no mode is set.
					if(isDeltetMembers){
						if(checkedCacheMembers.size() == 0){
							FoxToast.showToast(appContext,
									getResources().getString(R.string.delete_group_member_info), Toast.LENGTH_SHORT);
						}else{
							showDelMembersDialog();
						}
					}else if(isDeltetAdmin){
						showDelAdminDialog();
					}else if(isAddAdmin){
						if(checkedCacheMembers.size() == 0){
							FoxToast.showToast(appContext,
									getResources().getString(R.string.add_group_member_info), Toast.LENGTH_SHORT);
						}else{
							// The loading dialog is shown before the request, and every outcome
							// message hides it again.
							showLoadingDialog();
							cancel = false;
							admin = true;
							operateMembers();
						}
					}else{
						if(window != null){
							window.show();
						}
					}
				}
			});
			
			// The popup takes forumRole, and its buttons come back to this activity's onClick
			// through their ids.
			window = new GroupMemberManagePopupWindow(GroupMemberActivity.this,layout_parent,forumRole);
		}
		
		adapter = new MembersAdapter();
		mListView.setAdapter(adapter);
		// The list starts in its loading state, and the first data refresh calls
		// refreshingDataComplete to end it.
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.removeFooterView();
		mListView.setOnItemClickListener(this);
		mListView.setOnTaskDoingListener(this);
		
		// The first load starts here. onActivityResult, call and a successful operation repeat it.
		requestDatas();
	}
	
	private Runnable requestDatasTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on an executor thread. A null result is reported as VIEW_LOAD_FAIL, and any
				// exception as NETWORK_ERROR.
				categoryMembers = tweetService.loadForumMembers(id, fieldId, GroupMemberActivity.this);
				ArrayList<Members> tempMembers = new ArrayList<Members>();
				if(categoryMembers != null){
					// System forums group rows as teacher, parent and student, while other forums
					// use creator, admin and ordinary. Empty or null sections get no header. For
					// example, 2 teachers and 1 student give [Teacher header, t1, t2, Student
					// header, s1].
					if(isSystemForum){
						ArrayList<ForumTeacherDTO> teacherList = categoryMembers.getTeacher();
						ArrayList<ForumParentDTO> parentList = categoryMembers.getParent();
						ArrayList<ForumStudentDTO> studentList = categoryMembers.getStudent();
						if(teacherList != null && teacherList.size() >0){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_teacher);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							for(int i=0;i<teacherList.size();i++){
								Members members = new Members();
								members.setUid(teacherList.get(i).getUid());
								members.setName(teacherList.get(i).getName());
								members.setCateGory(false);
								members.setRole("teacher");
								tempMembers.add(members);
							}
						}
						
						if(parentList != null && parentList.size() >0){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_parent);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							for(int i=0;i<parentList.size();i++){
								Members members = new Members();
								members.setUid(parentList.get(i).getUid());
								members.setName(parentList.get(i).getName());
								members.setCateGory(false);
								members.setRole("parent");
								tempMembers.add(members);
							}
						}
						
						if(studentList != null && studentList.size() >0){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_student);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							for(int i=0;i<studentList.size();i++){
								Members members = new Members();
								members.setUid(studentList.get(i).getUid());
								members.setName(studentList.get(i).getName());
								members.setCateGory(false);
								members.setRole("student");
								tempMembers.add(members);
							}
						}
					}else{
						// The caches are rebuilt on this worker thread on each non-system load,
						// and the click handlers read them later on the main thread.
						cacheAdminMembers.clear();
						cacheOrdinaryMembers.clear();
						
						ForumCreaterDTO forumCreater = categoryMembers.getCreater();
						ArrayList<ForumAdminDTO> adminList = categoryMembers.getAdmin();
						ArrayList<ForumOrdinaryDTO> ordinaryList = categoryMembers.getOrdinary();
						
						// The creator section always has exactly one member row after its header,
						// which the "@" handling in MyHandler relies on.
						if(forumCreater != null){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_creater);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							
							Members members = new Members();
							members.setUid(forumCreater.getUid());
							members.setName(forumCreater.getName());
							members.setCateGory(false);
							members.setRole("creater");
							tempMembers.add(members);						
						}
						
						if(adminList != null && adminList.size() >0){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_admin);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							
							for(int i=0;i<adminList.size();i++){
								Members members = new Members();
								members.setUid(adminList.get(i).getUid());
								members.setName(adminList.get(i).getName());
								members.setCateGory(false);
								members.setRole("admin");
								tempMembers.add(members);
								cacheAdminMembers.add(members);
							}
						}

						if(ordinaryList != null && ordinaryList.size() >0){
							Members cateGorymembers = new Members();
							cateGorymembers.setName(role_ordinary);
							cateGorymembers.setCateGory(true);
							tempMembers.add(cateGorymembers);
							// Because the header is cached too, add-admin mode shows the
							// "ordinary" header row above the selectable members.
							cacheOrdinaryMembers.add(cateGorymembers);
							
							for(int i=0;i<ordinaryList.size();i++){
								Members members = new Members();
								members.setUid(ordinaryList.get(i).getUid());
								members.setName(ordinaryList.get(i).getName());
								members.setCateGory(false);
								members.setRole("ordinary");
								tempMembers.add(members);
								cacheOrdinaryMembers.add(members);
							}
						}
					}
					// The list is handed over in the message, so datas itself is replaced only on
					// the main thread.
					Message msg = new Message();
					msg.obj = tempMembers;
					msg.what = VIEW_DATAS_REFRESH;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	};
	private void requestDatas(){
		appContext.getExecutor().execute(requestDatasTask);
	}

	private Runnable operateMembers = new Runnable() {
		
		@Override
		public void run() {
			// Builds comma-joined uids for the request and comma-joined names for the local
			// removal notice.
			StringBuffer sb = new StringBuffer();
			StringBuffer removeBuffer = new StringBuffer();
			for(Members mb : checkedCacheMembers){
				sb.append(mb.getUid()).append(",");
				removeBuffer.append(mb.getName()).append(",");
			}
			// Drops the trailing comma, so "12,34," becomes "12,34". An empty selection would
			// throw here, which is why operateMembers returns early.
			String uids = sb.substring(0, sb.length() - 1).toString();
			try {
				// A result that is not successful sends VIEW_LOAD_FAIL, which hides the loading
				// dialog shown before this call.
				AddGroupMemResult result = tweetService.forumMemberOperate(appContext.getHost().getId(), id, uids, admin,
						cancel, appContext);
				if(result.isSuccess()){
					// The local group notice with the joined names is written only for plain
					// member removal (cancel true, admin false). Admin changes write none.
					if(cancel && !admin){
						String removeNames = removeBuffer.substring(0, removeBuffer.length() - 1).toString();
						XmppDbTool.getInstance(appContext).groupOperateMembers(String.valueOf(id), groupName, 
								appContext.getString(R.string.sys_group_mem_remove, removeNames),
								SysType.GROUP_MEM_REMOVE, result.getDateline());
					}
					mHandler.sendEmptyMessage(OPERATE_MEMBERS_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	};
	/**
	 * With nothing selected, no request runs and no handler message follows.
	 */
	private void operateMembers(){
		if(checkedCacheMembers.size() == 0)
			return;
		appContext.getExecutor().execute(operateMembers);
	}
	
	/**
	 * Runs on OPERATE_MEMBERS_SUCCESS. It leaves every mode, restores the normal title and "+"
	 * button, and reloads so the caches match the server.
	 */
	private void operateMembersSuccess() {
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
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		mListView.refreshingDataComplete();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header views, such as the search header in "@" mode, so they are
		// shifted to index datas.
		int mPosition = position - mListView.getHeaderViewsCount();
		if(InputAction.ACTION_AT.getActionValue().equals(action)){
			Intent intent = getIntent();
			intent.putExtra("member",  datas.get(mPosition));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			// In a selection mode a row tap acts like tapping its checkbox. Otherwise, including
			// delete-admin mode, it opens the member's profile.
			if (!isSystemForum && isOperate) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if(viewHolder != null){
					invalidateItemView(viewHolder.cb_checked, mPosition);
				}
			}else {
				seeProfile(datas.get(mPosition).getUid(), datas.get(mPosition).getRole(), 
						datas.get(mPosition).getName());
			}	
		}
		
	}
	
	/**
	 * Opens SignatureActivity for this uid as a contact, passing the row's role string and name.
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
	
	private void invalidateItemView(View v,int position){
		// Counts existing admins plus the current picks, then tries the toggle. For example, 3
		// admins and 2 picks give 5, and checking one more makes 6, which is rejected in add-admin
		// mode.
		int adminCount = cacheAdminMembers.size() + checkedCacheMembers.size();
		if(datas.get(position).isChecked()){
			datas.get(position).setChecked(false);
			checkedCacheMembers.remove(datas.get(position));
			adminCount--;
		}else{				
			adminCount++;
			// The over-limit check applies only when adding admins. Delete-members mode accepts
			// any number of picks.
			if(isAddAdmin && adminCount > 5){
				FoxToast.showToast(appContext,
						getResources().getString(R.string.forum_add_admin_over), Toast.LENGTH_SHORT);
				
				((CompoundButton)v).setChecked(false);
				adapter.notifyDataSetChanged(); 
				return;
			}
			datas.get(position).setChecked(true);
			checkedCacheMembers.add(datas.get(position));
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel only hides the popup and leaves any current mode unchanged.
		case R.id.ll_cancel:
			isOperate = false;
			if(window != null)
				window.hide();
			break;
		// Enters delete-members mode. The list is rebuilt from the caches so that only deletable
		// members can be picked.
		case R.id.ll_delete_group_members:
			isDeltetMembers = true;
			isDeltetAdmin = false;
			isAddAdmin = false;
			isOperate = true;
			
			datas.clear();
			// A creator may remove admins and ordinary members, and an admin only ordinary
			// members. Any other role gets an empty list.
			if(FORUM_ROLE_CREATER.equals(forumRole)){
				datas.addAll(cacheAdminMembers);
				datas.addAll(cacheOrdinaryMembers);
			}else if(FORUM_ROLE_ADMIN.equals(forumRole)){
				datas.addAll(cacheOrdinaryMembers);
			}
			adapter.notifyDataSetChanged();
			operateTextView.setText(res.getString(R.string.confirm));
			headerView.setTitle(res.getString(R.string.popup_delete_group_member));
			if(window != null)
				window.hide();
			break;
		case R.id.ll_add_group_members:
			gotoAddGroupMembers();
			if(window != null)
				window.hide();
			break;
		// Delete-admin mode lists admins with a per-row cancel action. isOperate stays false, so
		// row taps still open profiles.
		case R.id.ll_delete_admin_setting:
			isDeltetMembers = false;
			isDeltetAdmin = true;
			isAddAdmin = false;
			isOperate = false;
			
			datas.clear();
			datas.addAll(cacheAdminMembers);
			
			operateAdminMembers(res.getString(R.string.popup_delete_admin));
			
			break;
		// Add-admin mode lists ordinary members for selection, limited by the admin cap in
		// invalidateItemView.
		case R.id.ll_add_admin_setting:
			isDeltetMembers = false;
			isDeltetAdmin = false;
			isAddAdmin = true;
			isOperate = true;
			
			datas.clear();
			datas.addAll(cacheOrdinaryMembers);
			
			operateAdminMembers(res.getString(R.string.popup_add_admin));
			break;
		default:
			break;
		}
	}
	/**
	 * Shared refresh for both admin modes. The header button is hidden in delete-admin mode
	 * because each row has its own cancel action.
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
		if(window != null)
			window.hide();
	}
	/**
	 * Pushes a ContactsFragment onto this activity's stack with the forum id and name, along with
	 * the uids currently shown.
	 */
	private void gotoAddGroupMembers(){
		Bundle b = new Bundle();
		b.putString("ViewFlag", "group_info_view");
		b.putLong("ForumId", id);
		b.putString("groupName", groupName);
		ContactsFragment f = new ContactsFragment();
		f.setCacheHasMembers(getCacheMembers());
		f.setArguments(b);
		UIhelper.addFragmentToStack(this, f);		
	}
	@SuppressWarnings("rawtypes")
	private ArrayList<Long> getCacheMembers(){
		ArrayList<Long> members = new ArrayList<Long>();
		for(Members member : datas){
			if(!TextUtils.isEmpty(member.getUid())){
				members.add(Long.valueOf(member.getUid()));
			}
		}
		return members;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		requestDatas();
	}
	
	private void showLoadingDialog(){
		if(dialogLoading != null)
			dialogLoading.show();
	}
	private void hideLoadingDialog(){
		if(dialogLoading != null)
			dialogLoading.hide();
	}
	
	/**
	 * A new confirm dialog is built on each call. Its positive button sends a removal request for
	 * every checked member.
	 */
	private void showDelMembersDialog(){
		dialogDeleteMembers = new FoxConfirmDialog(this,R.string.popup_delete_group_member,R.string.dialog_delete_group_member);
		dialogDeleteMembers.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog();
				cancel = true;
				admin = false;
				operateMembers();
				dialogDeleteMembers.hide();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteMembers.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)
		  .setNegativeButtonText(R.string.sys_delete_cancel);
		
		// Clears the field when the dialog is cancelled, so a later call builds a fresh dialog.
		dialogDeleteMembers.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogDeleteMembers != null){
					dialogDeleteMembers = null;
				}
				
			}
		});
		dialogDeleteMembers.show();
	}
	
	/**
	 * Confirming sends the checked members with cancel false and admin true, which are the same
	 * flags as the add-admin confirmation.
	 */
	private void showDelAdminDialog(){
		dialogDeleteAdmin = new FoxConfirmDialog(this,R.string.popup_delete_admin,R.string.dialog_delete_admin);
		dialogDeleteAdmin.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showLoadingDialog();
				cancel = false;
				admin = true;
				operateMembers();
				dialogDeleteAdmin.hide();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteAdmin.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now)
		  .setNegativeButtonText(R.string.sys_delete_cancel);
		
		dialogDeleteAdmin.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(dialogDeleteAdmin != null){
					dialogDeleteAdmin = null;
				}
			}
		});
		dialogDeleteAdmin.show();
	}
	@Override
	public void call(Object obj) {
		requestDatas();
	}
	
	/**
	 * Renders datas, with a header text for category rows and an avatar row with mode-dependent
	 * controls for members.
	 */
	class MembersAdapter extends BaseAdapter
	{  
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {    
	            convertView = inflater.inflate(R.layout.item_member_category, null);
	            holder = new ViewHolder();    
	            holder.tv_group_header = (TextView)convertView.findViewById(R.id.tv_group_header);   
	            holder.item_layout = (RelativeLayout)convertView.findViewById(R.id.item_layout);   
	            holder.icon_photo = (ImageView)convertView.findViewById(R.id.icon_photo);   
	            holder.cb_checked = (CheckBox)convertView.findViewById(R.id.cb_checked);   
	            holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);   
	            holder.tv_admin_cancel = (TextView)convertView.findViewById(R.id.tv_admin_cancel);   
	            convertView.setTag(holder);   
	        }else {    
	            holder = (ViewHolder)convertView.getTag();    
	        }  
	        // Recycled views must reset every control each time, because a row can switch between
	        // header and member between binds.
	        if(datas.get(position).isCateGory()){
	        	holder.tv_group_header.setVisibility(View.VISIBLE);
	        	holder.item_layout.setVisibility(View.GONE);
	        	holder.tv_group_header.setText(datas.get(position).getName());
	        }else{
	        	holder.tv_group_header.setVisibility(View.GONE);
	        	holder.item_layout.setVisibility(View.VISIBLE);
	        	holder.tv_name.setText(datas.get(position).getName());
	        	bitmapManager.displayAvatarImage(
	        			Constants.buildAvatarUrl(httpUtils.getHost(), datas.get(position).getUid()),
						holder.icon_photo);
	        
	        	// The checkbox shows only while members are being picked. Its background follows
	        	// Members.isChecked and not the CheckBox's own state.
	        	if(isDeltetMembers || isAddAdmin){
	        		holder.cb_checked.setVisibility(View.VISIBLE);
	        		// The listener is reset on each bind so a recycled view toggles the row it now
	        		// shows.
	        		holder.cb_checked.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							invalidateItemView(v,position);
						}
					});
	        		if(datas.get(position).isChecked()){
	        			holder.cb_checked.setBackgroundResource(R.drawable.forum_members_checked);
	        		}else{
	        			holder.cb_checked.setBackgroundResource(R.drawable.forum_members_normal);
	        		}
	        	}else{
	        		holder.cb_checked.setVisibility(View.GONE);
	        	}
	        	
	        	if(isDeltetAdmin){
	        		holder.tv_admin_cancel.setVisibility(View.VISIBLE);
	        		// Removes one admin at once, with no confirm dialog, by replacing the
	        		// selection with this row and sending cancel true and admin true.
	        		holder.tv_admin_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showLoadingDialog();
							checkedCacheMembers.clear();
							checkedCacheMembers.add(datas.get(position));
							cancel = true;
							admin = true;
							operateMembers();
						}
					});
	        	}else{
	        		holder.tv_admin_cancel.setVisibility(View.GONE);
	        	}
	        	
	        }
	        
		    return convertView;    
		}
		
		/**
		 * Category headers are disabled, so onItemClick never receives them.
		 */
		@Override
		public boolean isEnabled(int position) {
			return !datas.get(position).isCateGory();
		}
		
	}
	
	/**
	 * Caches one row's child views in the view's tag. onItemClick also reads the checkbox from it.
	 */
	static class ViewHolder
	{    
	    private TextView tv_group_header;   
	    private RelativeLayout item_layout;   
	    private ImageView icon_photo;   
	    private CheckBox cb_checked;   
	    private TextView tv_name;   
	    private TextView tv_admin_cancel;    
	}   
	
	/**
	 * Holds the activity weakly, so messages that arrive after it is gone are dropped.
	 */
	static class MyHandler extends Handler{
		
		WeakReference<GroupMemberActivity> reference; 
		public MyHandler(GroupMemberActivity contactsView){
			reference = new WeakReference<GroupMemberActivity>(contactsView);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			GroupMemberActivity activity = reference.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
			
			case VIEW_DATAS_REFRESH:
				ArrayList<Members> tempDatas = (ArrayList<Members>)msg.obj;
				// An empty load leaves the current rows and the refresh indicator unchanged.
				if(tempDatas != null && tempDatas.size() > 0){
					activity.datas.clear();
					activity.datas.addAll(tempDatas);
					// Only in "@" mode, where uid is set: the current user's row is removed, and
					// so is the creator header at index 0 when that user is the creator.
					if(activity.uid != null){
						Members t = null;
						for (Members members : activity.datas) {
							if(activity.uid.equals(members.getUid())) {
								t = members;
								break;
							}
						}
						if (t != null) {
							// the current user is the creator: drop the creator category header as well
							if("creater".equals(t.getRole())) {
								activity.datas.remove(0);
							}
							activity.datas.remove(t);
						}
						// The filtered list is handed to the application context only in "@" mode.
						activity.appContext.initGroupMembers(activity.datas);
					}
					activity.adapter.notifyDataSetChanged(); 
					activity.mListView.refreshingDataComplete();
				}
				break;
			case OPERATE_MEMBERS_SUCCESS:
				activity.operateMembersSuccess();
				break;
			// Used both for an empty load and for a failed operation. It hides the loading dialog
			// and leaves the current mode as it is.
			case VIEW_LOAD_FAIL:
				FoxToast.showToast(activity.appContext,
						activity.getResources().getString(R.string.no_data_msg), Toast.LENGTH_SHORT);
				activity.hideLoadingDialog();
				break;
			case NETWORK_ERROR:
				FoxToast.showWarning(activity.appContext,
						activity.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				activity.hideLoadingDialog();
				break;
			}
			super.handleMessage(msg);
		}	
	}
}
