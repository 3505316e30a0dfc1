/*
 * Shows the user's class contact groups in an expandable list so receivers can be picked one by
 * one, a whole group at a time, or by role (teacher, parent, student, all), and returns the picked
 * people to the caller. A worker thread downloads the groups and posts them to ContactsHandler,
 * which copies them into groupList on the UI thread, re-marks people preselected by the caller and
 * binds the adapter. Every selection change goes through refreshChecked, invalidateChildItemView
 * or refreshAllChecked, which keep checkedCacheList, cacheTagList and each group's checked count
 * in step, then checkRole and checkStatus sync the role checkboxes. The confirm button returns
 * cacheTagList, and the role checkbox states are saved in onPause and restored when the header is
 * built.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.NoticeContactExpLVAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshExpListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录  
 */
public class NoticesContactsActivity extends FoxIocActivity implements RefreshExpListView.OnTaskDoingListener, NoticeContactExpLVAdapter.OnRefreshCheckedListener,View.OnClickListener{
	
	/**
	 * Message codes used between the download task and ContactsHandler; 0 is also handled there,
	 * to show the title bar again.
	 */
	private static final int VIEW_LOAD_DB_FAIL = 7;
	private static final int VIEW_LOAD_FAIL = -1;
	private static final int VIEW_LOAD_SUCCESS = 1;
	private AppContext 						appContext;
	private SettingManager 					setting;
	
	@Inject
	private TweetService tweetService;
	private View headerViewLayout;
	private FoxConfirmDialog forwardDialog;
	private HeaderView headerView;
	private RotateImageView headerBack;
	private TextView tvAdd;
	private ArrayList<ClassNoticeGroup> groupList = new ArrayList<ClassNoticeGroup>();
	@ViewInject(id=R.id.loading_box)
	private View vLoading;
	@ViewInject(id=R.id.loading)
	private ImageView ivLoading;
	@ViewInject(id=R.anim.circle)
	private Animation animCircle;
	private ContactsHandler contactsHandler = null;
	private LayoutInflater inflater;
	private NoticeContactExpLVAdapter adtContact;
	@Inject
	public HttpUtils httpUtils;
	@ViewInject(id=R.id.view_contacts_elv)
	private RefreshExpListView elvContacts;
	@ViewInject(id=R.id.view_contacts_group_top_ll)
	private LinearLayout llContactTop;
	@ViewInject(id=R.id.view_contacts_group_top_iv)
	private ImageView ivContactTop;
	@ViewInject(id=R.id.view_contacts_group_top_tv)
	private TextView tvContactTop;
	private String viewFlag;
	private CheckBox teacherCb;
	private CheckBox parentCb;
	private CheckBox studentCb;
	private CheckBox allCb;
	private LinearLayout llChooseAll;
	private SearchDialog searchDialog;
	//已经选中的人
	private ArrayList<ClassNoticeReceiver> checkedCacheList = new ArrayList<ClassNoticeReceiver>();
	//已选中人员的tag
	private ArrayList<Tag> cacheTagList = new ArrayList<Tag>();
	/**
	 * Role codes compared against the second colon-separated part of a group id (see
	 * getGroupRoleStuff) to decide which role checkbox a group belongs to.
	 */
	private final static String TEA_STUFF = "1";
	private final static String PAR_STUFF = "2";
	private final static String STU_STUFF = "4";
	/**
	 * Runs on the app executor, never on the UI thread; it touches no list field and hands its
	 * result to the UI only through contactsHandler.
	 */
	private Runnable loadContactsDataTask = new Runnable() {

		@Override
		public void run() {
			try {
				//services/lexin/user/:userId/class/user/receivers
				StringBuilder sbuilder = new StringBuilder();
				// The URL is the configured host followed by the receivers path for the logged-in
				// user's id.
				sbuilder.append(httpUtils.getHost())
				.append("services/lexin/user/")
				.append(appContext.getHost().getId()).append("/class/user/receivers");

				String url = httpUtils.formatUrl(sbuilder.toString(), null);
				String resultGroup = httpUtils.httpGetForString(getApplicationContext(),url);
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<ClassNoticeGroup>>(){}.getType();
				// This local list shadows the groupList field; the field is only replaced later by
				// the handler, on the UI thread.
				ArrayList<ClassNoticeGroup> groupList = gson.fromJson(resultGroup, type);
				// A null parse result is reported as a load failure, so the handler only ever
				// receives a non-null list on success.
				if (groupList != null) {
					appContext.setClassNoticeGroupList(groupList);
					Message msg = new Message();
					msg.what = VIEW_LOAD_SUCCESS;
					msg.obj = groupList;
					contactsHandler.sendMessage(msg);
				}else {
					contactsHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				contactsHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
			}catch (JsonSyntaxException je) {
				je.printStackTrace();
				contactsHandler.sendEmptyMessage(VIEW_LOAD_FAIL);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the handler must exist before createView hands it to the search dialog,
		// and initHeaderView both sets tvAdd, which updateCheckedCount writes to, and starts the
		// first load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts);
		appContext = (AppContext)getApplication();
		setting = appContext.getSettingManager();
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactsHandler = new ContactsHandler(this);
		createView();
		initHeaderView(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		updateCheckedCount();
	}
	
	/**
	 * 设置已经选中的item状态
	 * @param groupList
	 */
	private void setCheckedItem(ArrayList<ClassNoticeGroup> groupList){
		// The caller may pass its earlier selection as Tags; without it nothing is pre-marked and
		// the groups' counts are left unchanged.
		ArrayList<Tag> cache = (ArrayList<Tag>) getIntent().getSerializableExtra("hasSelectedItems");
		if(CollectionUtils.isEmpty(cache))
			return;
		cacheTagList.addAll(cache);
		//转换成以id为键的Map
		Map<String,Tag> cacheMap = listToMap(cacheTagList);
		checkedCacheList.clear();
		for(int i=0;i<groupList.size();i++){
			ClassNoticeGroup group = groupList.get(i);
			int checkedCount = 0;
			for(ClassNoticeReceiver child : group.getList()){
				if(cacheMap.containsKey(child.getId())){
					checkedCacheList.add(child);
					child.setChecked(true);
					checkedCount ++;
				}
			}
			// A group is flagged fully checked only when every member matched; with 4 members and
			// 4 matches it is checked with count 4, with 2 matches only the count of 2 is stored.
			if(checkedCount >0 && checkedCount == group.getList().size()){
				group.setChecked(true);
			}
			group.setCheckedCount(checkedCount);
		}
		
		updateCheckedCount();
	}
	
	private Map<String,Tag> listToMap(ArrayList<Tag> cacheTagList){
		Map<String,Tag> cache = new HashMap<String, Tag>();
		for(Tag tag : cacheTagList){
			cache.put(tag.getId(), tag);
		}
		return cache;
	}
	
	private void initHeaderView(Bundle savedInstanceState) {
		// 设置标题栏
		headerViewLayout = findViewById(R.id.headerView);
		headerViewLayout.setVisibility(View.VISIBLE);

		headerView = new HeaderView(this, ViewType.CONTACTS);
		headerView.onCreate(savedInstanceState);

		headerView.setTitle(getResources().getString(R.string.notice_receivers_title));

		tvAdd = headerView.getOperateTextView();
		tvAdd.setVisibility(View.VISIBLE);
		tvAdd.setText(R.string.view_title_group_member_check_ok);

		// Confirm returns the selected Tags under "CacheTagList" with RESULT_OK; the back button
		// finishes without a result.
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("CacheTagList", cacheTagList);
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The first download starts here, so it begins only after the header and list are set up.
		loadContactsData();
	}
	/**
	 * 按组名和用户id设置组内成员的checked
	 * @param groupName
	 * @param userId
	 * @param isChecked
	 */
	private ClassNoticeReceiver formatCheckedState(String groupName, String userId,boolean isChecked){
		// Matches a group by name and a member by id and runs refreshChecked for every match, so
		// counts, caches and role boxes update; returns the last match or null.
		ClassNoticeReceiver m_user = null;
		int initGroupSize = groupList.size();
		for (int i = 0; i < initGroupSize; i++) {
			if(groupList.get(i).getName().equals(groupName)){
				ArrayList<ClassNoticeReceiver> userList = groupList.get(i).getList();
				if (userList != null) {
					for (int j = 0; j < userList.size(); j++) {
						ClassNoticeReceiver user = userList.get(j);
						if(userId.equals(user.getId())){
							user.setChecked(isChecked);
							m_user = user;
							// refreshChecked is always given true, and invalidateChildItemView
							// skips people already in checkedCacheList, so a repeated pick from
							// search is not counted twice.
							refreshChecked(true, i, j);
						}
					}
				}
			}
		}
		return m_user;
	}
	
	/**
	 * The first call builds the adapter around groupList itself; later calls hand the same list to
	 * the existing adapter.
	 */
	private void update() {
		elvContacts.refreshingDataComplete();
		if (adtContact != null) {
			adtContact.update(groupList);
		}else {
			adtContact = new NoticeContactExpLVAdapter(groupList, this, httpUtils.getHost(),viewFlag);
			adtContact.setmRefreshCheckedListener(this);
			elvContacts.setAdapter(adtContact);
		}
	}

	
	private void createView() {
		// The checkboxes and search field live in a view that is added as the list's header, so
		// they scroll with the groups.
		View view = inflater.inflate(R.layout.notice_contacts_header, null);
		initCheckBox(view);
		
		EditText etSearch = (EditText) view.findViewById(R.id.et_search_keyword);
		// Not focusable, so a tap opens the search dialog instead of the keyboard.
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is created once and reused; its pick listener is ccl.
				if(searchDialog == null){
					searchDialog = new SearchDialog(NoticesContactsActivity.this, contactsHandler, appContext, "notice_contancts", null);
					searchDialog.setOnCheckedContactListener(ccl);
				}
				searchDialog.setActivity(NoticesContactsActivity.this, true);
				hidenTitleBar();
				// The ids of people already picked are passed to the search adapter so they show
				// as picked there.
				List<String> cacheHasMembers = new ArrayList<String>();
				for(int i=0;i<checkedCacheList.size();i++){
					cacheHasMembers.add(checkedCacheList.get(i).getId());
				}
				searchDialog.getSearchAdapter().setCacheHasMembers(cacheHasMembers);
				searchDialog.show();
			}
		});
		elvContacts.addHeaderView(view);
		elvContacts.removeFooterView();
		elvContacts.setOnTaskDoingListener(this);
		elvContacts.setGroupIndicator(null);
		elvContacts.setFocusableInTouchMode(true);
		elvContacts.setFocusable(true);
		elvContacts.showHeaderView();
		// Tapping a person toggles their state through refreshChecked; returning false leaves the
		// list's default click handling in place.
		elvContacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ClassNoticeReceiver user = groupList.get(groupPosition).getList().get(childPosition);
				if(user != null){
					refreshChecked(!user.isChecked(), groupPosition, childPosition);
				}
				return false;
			}
		});
	}

	
	private void initCheckBox(View view) {
		parentCb = (CheckBox) view.findViewById(R.id.parent_check);
		teacherCb = (CheckBox) view.findViewById(R.id.teacher_check);
		studentCb = (CheckBox) view.findViewById(R.id.student_check);
		allCb = (CheckBox) view.findViewById(R.id.all_receiver_checkbox);
		llChooseAll = (LinearLayout) view.findViewById(R.id.ll_choose_all);
		
		// Tapping anywhere on the "all" row clicks the checkbox, which toggles it and then runs
		// this activity's onClick.
		llChooseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allCb.performClick();
			}
		});
		parentCb.setOnClickListener(this);
		teacherCb.setOnClickListener(this);
		studentCb.setOnClickListener(this);
		allCb.setOnClickListener(this);
		
		// Restores the role boxes saved in onPause; the keys are the checkbox resource ids written
		// as strings.
		parentCb.setChecked(setting.getBoolean(String.valueOf(R.id.parent_check)));
		teacherCb.setChecked(setting.getBoolean(String.valueOf(R.id.teacher_check)));
		studentCb.setChecked(setting.getBoolean(String.valueOf(R.id.student_check)));
		allCb.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
	}
	
	/**
	 * Hidden while the search dialog is open; a message with what 0 calls showTitleBar to show it
	 * again.
	 */
	protected void hidenTitleBar() {
		if(headerViewLayout != null){
			headerViewLayout.setVisibility(View.GONE);
		}
		
	}

	public void showTitleBar() {
		if(headerViewLayout != null){
			headerViewLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private LoadingDialog dialogLoading;
	/**
	 * Cleared by pull-to-refresh so reloads started that way skip the overlay spinner.
	 */
	private boolean showLoading = true;
	private SearchDialog.onCheckedContactListener ccl = new SearchDialog.onCheckedContactListener() {
		
		@Override
		public void onChecked(String groupName, String userId) {
			// Search picks with an empty user id are ignored.
			if(!StringUtils.isEmpty(userId)){
				formatCheckedState(groupName , userId, true);
			}
		}
	};
	
	/**
	 * The overlay uses the injected view and animation, not dialogLoading.
	 */
	private void showLoading(){
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}
	
	private void hideLoading(){
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
	}
	
	private void loadContactsData() {
		if(showLoading){
			showLoading();
		}
		appContext.getExecutor().execute(loadContactsDataTask );
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 5 with the "key_contact_flush" flag only rebinds the current groupList; it
		// does not download again.
		if (resultCode == 5 && data.getBooleanExtra("key_contact_flush", false)) {
			update();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the selected people; forwardDialog is dismissed so it is not left attached to a
		// finished window.
		checkedCacheList.clear();
		if(forwardDialog != null){
			forwardDialog.dismiss();
			forwardDialog = null;
		}
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep a finished activity reachable;
	 * if it has been collected the message is dropped. Created in onCreate, it runs on the UI
	 * thread.
	 */
	private static class ContactsHandler extends Handler {
		WeakReference<NoticesContactsActivity> reference;
		public ContactsHandler(NoticesContactsActivity contactsView){
			reference = new WeakReference<NoticesContactsActivity>(contactsView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			NoticesContactsActivity contactsView = reference.get();
			if (contactsView == null) {
				super.handleMessage(msg);
				return;
			}
			// Every handled message, whatever its code, first hides the loading overlay.
			contactsView.hideLoading();
			switch(msg.what) {
				case VIEW_LOAD_FAIL:
					contactsView.elvContacts.refreshingDataComplete();
				break;
				case VIEW_LOAD_SUCCESS:
					// The list is cleared and refilled in place rather than replaced, because the
					// adapter holds this same list object.
					contactsView.groupList.clear();
					contactsView.groupList.addAll((ArrayList<ClassNoticeGroup>)msg.obj);
					// Preselection must be applied before update so the adapter draws the marks
					// straight away.
					contactsView.setCheckedItem(contactsView.groupList);
					contactsView.update();
				break;
				case 0:
					contactsView.showTitleBar();
					break;
				// This code triggers a fresh download.
				case VIEW_LOAD_DB_FAIL:
					contactsView.loadContactsData();
					break;
			}
			super.handleMessage(msg);
		}
	}


	@Override
	public void refreshingData(RefreshExpListView view) {
		// Clears every selection, including the role boxes and each group's count, before
		// reloading.
		showLoading = false;
		//清空缓存的人员列表
		cacheTagList.clear();
		checkedCacheList.clear();
		allCb.setChecked(false);
		teacherCb.setChecked(false);
		parentCb.setChecked(false);
		studentCb.setChecked(false);
		for (ClassNoticeGroup group : groupList) {
			group.setChecked(false);
			group.setCheckedCount(0);
			if (group.getList() != null) {
				for (ClassNoticeReceiver u : group.getList()) {
					u.setChecked(false);
				}
			}
		}
		if (adtContact != null) {
			adtContact.notifyDataSetChanged();
		}
		updateCheckedCount();
		//重新加载联系人 以便标记之前的人员
		loadContactsData();
	}

	/**
	 * Left empty; the whole list arrives in one download, so there is nothing more to load.
	 */
	@Override
	public void loadMoreData(RefreshExpListView view) {
	}
	
	/**
	 * 更新子项视图信息
	 * @param user
	 * @param isChecked
	 * @param groupPosition
	 */
	private void invalidateChildItemView(ClassNoticeReceiver user, boolean isChecked,
			int groupPosition,int childPosition){
		// Counting starts from the group's stored count; checking someone already in
		// checkedCacheList changes no count or cache.
		user.setChecked(isChecked);
		int checkedCount = groupList.get(groupPosition).getCheckedCount();
		if (isChecked) {
			//选中
			if(!checkedCacheList.contains(user)){
				checkedCount++;
				checkedCacheList.add(user);
				cacheTagList.add(user.toTag());
			}
		}else {
			//取消选中
			checkedCount--;
			// ArrayList.remove uses equals, so removing the receiver and its Tag depends on how
			// those types define equality.
			checkedCacheList.remove(user);
			cacheTagList.remove(user.toTag());
		}
		// Checking the third member of a group of 3 with two already checked gives count 3, so the
		// group is flagged checked and any member Tags still missing are added.
		if(checkedCount != 0 && checkedCount == groupList.get(groupPosition).getList().size()){
			groupList.get(groupPosition).setChecked(true);
			tagAllCheck(groupPosition);
		}else {
			groupList.get(groupPosition).setChecked(false);
		}
		groupList.get(groupPosition).setCheckedCount(checkedCount);
		// The adapter is not null-checked, so this assumes update has already bound it.
		adtContact.notifyDataSetChanged();
		updateCheckedCount();
	}
	
	/**
	 * 全选的时候
	 * @param groupPosition
	 */
	private void tagAllCheck(int groupPosition){
		List<ClassNoticeReceiver> users = groupList.get(groupPosition).getList();
		for(ClassNoticeReceiver u : users){
			Tag utag = u.toTag();
			// Only missing Tags are added, keeping cacheTagList free of duplicates for this group.
			if(!cacheTagList.contains(utag)){
				cacheTagList.add(utag);
			}
		}
	}
	
	/**
	 * 移除所有选择
	 * @param groupPosition
	 */
	private void tagCancleAllCheck(int groupPosition){
		List<ClassNoticeReceiver> users = groupList.get(groupPosition).getList();
		for(ClassNoticeReceiver u : users){
			Tag utag = u.toTag();
			if(cacheTagList.contains(utag)){
				cacheTagList.remove(utag);
			}
		}
	}
	
	/**
	 * 提示去选中的人数
	 */
	private void updateCheckedCount(){
		// The confirm label's format argument is "(n)" when people are picked, e.g. "(3)" for
		// three, and empty otherwise.
		int checkedCount = checkedCacheList.size();
		if (checkedCount != 0) {
			tvAdd.setText(String.format(getResources().getString(R.string.view_title_group_member_check_ok),"("+checkedCount+")"));
		}else {
			tvAdd.setText(String.format(getResources().getString(R.string.view_title_group_member_check_ok),""));
		}
	}

	/**
	 * 组内checkbox的checked
	 * @param refreshChecked
	 * @param groupPosition
	 * @param childPosition
	 */
	@Override
	public void refreshChecked(boolean refreshChecked, int groupPosition,
			int childPosition) {
		if (groupList != null) {
			ClassNoticeGroup group = groupList.get(groupPosition);
			if (group != null) {
				List<ClassNoticeReceiver> users = group.getList();
				if (users != null) {
					ClassNoticeReceiver user = users.get(childPosition);
					if(user != null){
						invalidateChildItemView(user, refreshChecked, groupPosition,childPosition);
					}
					// After one person changes, the role checkbox for this group's role is
					// recomputed.
					checkRole(group.getId());
				}
			}
		}
	}
	
	@Override
	public void refreshAllChecked(boolean refreshChecked, int groupPosition) {
		// The count stays 0 when unchecking, so after this a group's count is either its full size
		// or 0.
		int tempConut = 0;
		if (groupList != null) {
			ClassNoticeGroup group = groupList.get(groupPosition);
			if (group != null) {
				ArrayList<ClassNoticeReceiver> users = group.getList();
				if (users != null) {
					if(refreshChecked){
						tagAllCheck(groupPosition);
						for(ClassNoticeReceiver user : users){
							tempConut ++;
							user.setChecked(true);
							// The contains check avoids listing someone twice when part of the
							// group was already picked.
							if(!checkedCacheList.contains(user)){
								checkedCacheList.add(user);
							}
						}
					}else {
						tagCancleAllCheck(groupPosition);
						for(ClassNoticeReceiver user : users){
							user.setChecked(false);
							checkedCacheList.remove(user);
						}
					}
					groupList.get(groupPosition).setCheckedCount(tempConut);
					adtContact.notifyDataSetChanged();
					updateCheckedCount();
					checkRole(group.getId());
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause so the boxes come back the same the next time the screen opens.
		setting.putConfig(String.valueOf(R.id.teacher_check), teacherCb.isChecked());
		setting.putConfig(String.valueOf(R.id.parent_check), parentCb.isChecked());
		setting.putConfig(String.valueOf(R.id.student_check), studentCb.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allCb.isChecked());
	}
	
	/**
	 * A null role applies to every non-empty group; otherwise only groups whose id role part
	 * equals the role are changed.
	 */
	private void checkAll(boolean check, String stuff) {
		for (int i = 0; i < groupList.size(); i++) {
			ClassNoticeGroup groupItem = groupList.get(i);
			if(CollectionUtils.isEmpty(groupItem.getList())){
				continue;
			}
			if(stuff == null){
				groupList.get(i).setChecked(check);
				refreshAllChecked(check, i);
				continue;
			}
			if (stuff.equals(getGroupRoleStuff(groupItem.getId()))) {
				groupList.get(i).setChecked(check);
				refreshAllChecked(check, i);
			}
		}
		// With a null role checkStatus does nothing, but each refreshAllChecked call has already
		// run checkRole for its group.
		checkStatus(check, stuff);
	}
	
	/**
	 * 角色是家长、老师、学生的group是否全选，
	 * 相应的CheckBox的checked是否选中
	 * @param groupId
	 */
	private void checkRole(String groupId) {
		// Groups that are empty, have no role part or have another role count as other; the role's
		// box is checked only when every remaining group of that role is checked.
		int currStuffChecked = 0, otherItem = 0;
		int size = groupList.size();
		String stuff = getGroupRoleStuff(groupId);
		for (int i = 0; i < size; i++) {
			ClassNoticeGroup groupItem = groupList.get(i);
			String currStuff = getGroupRoleStuff(groupItem.getId());
			if(CollectionUtils.isEmpty(groupItem.getList()) || currStuff == null || !currStuff.equals(stuff)){
				otherItem ++;
				continue;
			}
			if (groupItem.isChecked()) {
				currStuffChecked ++;
			}
		}
		// With three groups, two parent groups of which one is checked plus one teacher group, 1 +
		// 1 is not 3, so the parent box is cleared; if no non-empty group has the role, all count
		// as other and the box is checked.
		if ((currStuffChecked + otherItem) == size) {
			checkStatus(true, getGroupRoleStuff(groupId));
		}else {
			checkStatus(false, getGroupRoleStuff(groupId));
		}
	}

	/**
	 * 角色是家长、老师、学生的group全选状态，
	 * 相应的CheckBox的checked设为全选状态
	 * @param check
	 * @param role
	 */
	private void checkStatus(boolean check, String role) {
		// A null role changes no box at all, including "all".
		if(role != null){
			if (role.equals(PAR_STUFF)) {
				parentCb.setChecked(check);
			}else if (role.equals(TEA_STUFF)) {
				teacherCb.setChecked(check);
			}else if (role.equals(STU_STUFF)) {
				studentCb.setChecked(check);
			}
			// The "all" box follows the three role boxes: checked only when every one of them is
			// checked.
			if (parentCb.isChecked() && teacherCb.isChecked() && studentCb.isChecked()) {
				allCb.setChecked(true);
			}else {
				allCb.setChecked(false);
			}
		}
	}
	
	/**
	 * 获取ContactsGroup的角色
	 * @param groupId
	 * @return groupId中第一个":"后的部分，如（groupId为1:0:8750）返回 0
	 */
	private String getGroupRoleStuff(String groupId) {
		String[] array = groupId.split(":");
		// An id with no colon yields null, so that group belongs to no role box.
		return array.length>1 ? array[1] : null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The role boxes take the new "all" state first, then every group is set to it.
		case R.id.all_receiver_checkbox:
			parentCb.setChecked(allCb.isChecked());
			studentCb.setChecked(allCb.isChecked());
			teacherCb.setChecked(allCb.isChecked());
			checkAll(parentCb.isChecked(), null);
			break;
		case R.id.teacher_check:
			checkAll(teacherCb.isChecked(), TEA_STUFF);
			break;
		case R.id.parent_check:
			checkAll(parentCb.isChecked(), PAR_STUFF);
			break;
		case R.id.student_check:
			checkAll(studentCb.isChecked(), STU_STUFF);
			break;
		default:
			break;
		}
	}
	
}
