/*
 * Lets the user pick receivers for a class notice from groups loaded in the background, then hands
 * the picks back to the calling screen. onCreate builds the search box, the header role checkboxes
 * and the expandable list, and initHeaderView then starts loadContactsData. When the load
 * succeeds, the groups replace groupList, the selection passed in under "hasSelectedItems" is
 * applied again, and the adapter is refreshed. cacheTagList holds the selection: one tag for a
 * whole group or one per member. Taps on the list, the search results, the gallery and the role
 * boxes reach it through refreshChecked or refreshAllChecked, and updateCheckedCount then rebuilds
 * checkedCacheList as distinct people. Confirming returns the tags, that count and whether the
 * host user is included.
 */
package cn.com.belterix.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.GalleryItemAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshExpListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.adapter.ContactItemListAdapter;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.notice.adapter.NoticeContactExpLVAdapter;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.widget.ContactItemTextFilter;
import com.widget.RotateImageView;
import com.widget.SelectorSearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticesContactsActivity extends BaseActivity implements RefreshExpListView.OnTaskDoingListener, NoticeContactExpLVAdapter.OnRefreshCheckedListener, View.OnClickListener {
	/**
	 * Role codes that getGroupRoleStuff compares with the segment after the first ":" of a group
	 * id; checkStatus maps each code to one role checkbox.
	 */
	private static final String TEA_STUFF = "1";
	private static final String PAR_STUFF = "2";
	private static final String STU_STUFF = "4";
	@Bind(R.id.view_contacts_elv) RefreshExpListView elvContacts;
	@Bind(R.id.loading_box) View vLoading;
	@Bind(R.id.loading) ImageView ivLoading;
	@Bind(R.id.view_contacts_group_top_ll) LinearLayout llContactTop;
	@Bind(R.id.view_contacts_group_top_tv) TextView tvContactTop;
	@Bind(R.id.view_contacts_group_top_iv) ImageView ivContactTop;
	/**
	 * Only one load is kept at a time: loadContactsData cancels a running task before creating the
	 * next one.
	 */
	private BaseTask<Void,ArrayList<ClassNoticeGroup>> loadContactsDataTask;
	private ArrayListAdapter<ContactItem> listAdapter;
	private NoticeContactExpLVAdapter adtContact;
	private GalleryItemAdapter galleryAdapter;
	private SelectorSearchView searchView;
	/**
	 * Groups from the last successful load. Tags store positions into this list, so they stay
	 * valid only while its order is unchanged.
	 */
	private ArrayList<ClassNoticeGroup> groupList = new ArrayList<>();
	/**
	 * Derived list with one entry per person, rebuilt by updateCheckedCount from cacheTagList even
	 * when a person sits in several groups.
	 */
	private ArrayList<ClassNoticeReceiver> checkedCacheList = new ArrayList<>();
	/**
	 * Selection state, shared as the same instance with galleryAdapter. A tag with child position
	 * -1 is treated as a whole-group tag.
	 */
	private ArrayList<Tag> cacheTagList = new ArrayList<>();
	private SettingManager setting;
	private RotateImageView headerBack;
	private HeaderView headerView;
	private CheckBox parentCb,teacherCb,studentCb,allCb;
	private Animation animCircle;
	private View headerViewLayout;
	private TextView tvAdd;
	/**
	 * Set to false on pull-to-refresh, so a reload does not show the full-screen loading box.
	 */
	private boolean showLoading = true;
	private LinearLayout llChooseAll;
	private List<ContactItem> listData;
	private LayoutInflater inflater;
	private FoxConfirmDialog forwardDialog;
	private AppContext appContext;
	private String viewFlag;
	public HttpUtils httpUtils;
	private LoadingDialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts);
		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		setting = appContext.getSettingManager();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		// Order matters here: createView needs inflater and setting, and updateCheckedCount needs
		// tvAdd, which initHeaderView creates.
		createView();
		initHeaderView(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		// cacheTagList is still empty at this point, so the confirm label shows no count.
		updateCheckedCount();
	}

	/***
	 * 选中缓存中的数据
	 */
	private void setCheckedItem(ArrayList<ClassNoticeGroup> groupList) {
		// Matches tags from the caller by id. A tag equal to a group id selects all of that
		// group's members; otherwise only members whose id matches a tag are selected. Example: in
		// a group of 3 where 2 ids match, checkedCount is 2 and the group stays unchecked; if all
		// 3 match, the group is marked checked.
		ArrayList<Tag> cache = (ArrayList<Tag>) this.getIntent().getSerializableExtra("hasSelectedItems");

		// When the extra holds no tags, nothing is pre-selected and cacheTagList stays as it is.
		if (!CollectionUtils.isEmpty(cache)) {
			cacheTagList.addAll(cache);
			Map<String, Tag> cacheMap = listToMap(cacheTagList);
			for (int i = 0; i < groupList.size(); i++) {
				ClassNoticeGroup group = groupList.get(i);
				int checkedCount = 0;
				// A group tag marks every member as counted and checked.
				if (cacheMap.containsKey(group.getId())) {
					for (ClassNoticeReceiver child : group.getList()) {
						child.setChecked(true);
					}
					checkedCount += group.getList().size();
				} else {
					for (ClassNoticeReceiver child : group.getList()) {
						if (cacheMap.containsKey(child.getId())) {
							child.setChecked(true);
							checkedCount++;
						}
					}

				}
				// The checkedCount > 0 test keeps an empty group from being marked checked.
				if (checkedCount > 0 && checkedCount == group.getList().size()) {
					group.setChecked(true);
				}
				group.setCheckedCount(checkedCount);
			}
			updateCheckedCount();
		}

	}

	/**
	 * Only key presence is read from the map, so when two tags share an id, the later one
	 * replacing the earlier does no harm.
	 */
	private Map<String, Tag> listToMap(ArrayList<Tag> cacheTagList) {
		Map<String, Tag> cache = new HashMap<>();
		for (Tag tag : cacheTagList) {
			cache.put(tag.getId(), tag);
		}
		return cache;
	}

	private void initHeaderView(Bundle savedInstanceState) {
		headerViewLayout = findViewById(R.id.headerView);
		headerViewLayout.setVisibility(View.VISIBLE);
		headerView = new HeaderView(this, ViewType.CONTACTS);
		headerView.onCreate(savedInstanceState);

		headerView.setTitle(getResources().getString(R.string.notice_receivers_title));
		tvAdd = headerView.getOperateTextView();
		tvAdd.setVisibility(View.VISIBLE);
		tvAdd.setText(R.string.view_title_group_member_check_ok);
		// Returns cacheTagList under "CacheTagList", the number of distinct people under
		// EXTRA_STREAM and the isContainMe flag, with RESULT_OK.
		tvAdd.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("CacheTagList", cacheTagList);
				b.putSerializable(Intent.EXTRA_STREAM, checkedCacheList.size());
				b.putSerializable("isContainMe", isContainMe());
				intent.putExtras(b);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		headerBack = headerView.getRivBack();
		headerBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The load starts only after the header and its confirm view exist.
		loadContactsData();
	}

	/**
	 * Compares the host user's id with each chosen entry's full id, so it is true only on an exact
	 * match.
	 */
	private boolean isContainMe() {
		String mUid = appContext.getHost().getId();
		for (ClassNoticeReceiver r : checkedCacheList) {
			if (mUid.equals(r.getId())) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 格式化状态
	 */
	private ClassNoticeReceiver formatCheckedState(String groupName, String userId, boolean checked) {
		// Looks only in the first group whose name equals groupName; the break stops the search
		// even if the user is not found there. Each matching member goes through refreshChecked,
		// so tags and counts update. Returns the last match, or null.
		int initGroupSize = groupList.size();
		ClassNoticeReceiver m_user = null;
		for (int i = 0; i < initGroupSize; i++) {
			if (groupList.get(i).getName().equals(groupName)) {
				ArrayList<ClassNoticeReceiver> userList = groupList.get(i).getList();
				if (userList != null) {
					for (int j = 0; j < userList.size(); j++) {
						ClassNoticeReceiver user = userList.get(j);
						if (userId.equals(user.getId())) {
							user.setChecked(checked);
							m_user = user;
							refreshChecked(checked, i, j);
						}
					}
				}
				break;
			}
		}
		return m_user;
	}

	/**
	 * Ends the pull-to-refresh state first. The adapter is created once, with this activity as its
	 * checkbox listener, and is reused on later loads.
	 */
	private void update() {
		elvContacts.refreshingDataComplete();
		if (adtContact != null) {
			adtContact.update(groupList);
		} else {
			adtContact = new NoticeContactExpLVAdapter(groupList, this, httpUtils.getHost(),viewFlag);
			adtContact.setmRefreshCheckedListener(this);
			elvContacts.setAdapter(adtContact);
		}
	}

	private void createView() {
		searchView = (SelectorSearchView) findViewById(R.id.search_box);
		View main = findViewById(R.id.mainView);
		searchView.setMainView(main);

		listAdapter = new ContactItemListAdapter(this);
		searchView.setListAdapter(listAdapter);

		galleryAdapter = new GalleryItemAdapter(this, cacheTagList);
		searchView.setGalleryAdapter(galleryAdapter);


		// 列表项点击事件
		searchView.setOnItemClickListener(new SelectorSearchView.OnItemClickListener() {

			@Override
			public void onListItemClick(ViewGroup parent, View child, int position) {
				// A tap in the gallery (the RecyclerView) removes a chosen tag: child position -1
				// clears the whole group, any other position clears one member. A tap in the
				// search list toggles that item instead.
				if (parent instanceof RecyclerView) {
					Tag item = cacheTagList.get(position);
					if (item.getChildPosition() == -1) {
						// 群组被删除
						refreshAllChecked(false, item.getGroupPosition());
					} else {// 单个成员被删除了
						refreshChecked(false, item.getGroupPosition(), item.getChildPosition());
					}
				} else {
					ContactItem item = listAdapter.getItem(position);
					item.setSelected(!item.getSelected().booleanValue() ? true : false);
					searchView.setText("");
					listAdapter.notifyDataSetChanged();
					// Passes the state after the toggle, found by group name and id, so the
					// matching list entry follows it.
					formatCheckedState(item.getGroupName(), item.getId(), item.getSelected());
				}

			}
		});

		searchView.setTextFilter(new ContactItemTextFilter(appContext.getClassNoticeReceiverList()));

		// The role checkbox row is inflated here and added as the list header.
		View view = inflater.inflate(R.layout.notice_contacts_header, null);
		initCheckBox(view);
		elvContacts.addHeaderView(view);
		elvContacts.removeFooterView();
		elvContacts.setOnTaskDoingListener(this);
		elvContacts.setGroupIndicator(null);
		elvContacts.setFocusableInTouchMode(true);
		elvContacts.setFocusable(true);
		elvContacts.showHeaderView();
		elvContacts.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View arg1, int groupPosition, int childPosition, long id) {
				// Flips the member's current state. Returning false lets the list handle the click
				// as usual.
				ClassNoticeReceiver user = groupList.get(groupPosition).getList().get(childPosition);
				if (user != null) {
					refreshChecked(!(user.isChecked()), groupPosition, childPosition);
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
		// A tap anywhere on the row is forwarded to allCb, so onClick receives the
		// all_receiver_checkbox id.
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

		// Restores the checkbox states saved in onPause, keyed by each view id as a string. Only
		// the boxes are restored; no groups are selected from them.
		parentCb.setChecked(setting.getBoolean(String.valueOf(parentCb.getId())));
		teacherCb.setChecked(setting.getBoolean(String.valueOf(teacherCb.getId())));
		studentCb.setChecked(setting.getBoolean(String.valueOf(studentCb.getId())));
		allCb.setChecked(setting.getBoolean(String.valueOf(allCb.getId())));

	}

	public void showTitleBar() {
		if(headerViewLayout != null){
			headerViewLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showLoading() {
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}

	private void hideLoading() {
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
	}

	private void loadContactsData() {
		if (showLoading) {
			showLoading();
		}
		// Abandons a load still running, so it cannot overwrite the newer one.
		if (loadContactsDataTask != null && loadContactsDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadContactsDataTask.cancel(true);
		}
		loadContactsDataTask = new BaseTask<Void, ArrayList<ClassNoticeGroup>>() {

			@Override
			protected ArrayList<ClassNoticeGroup> doInBackground(Void... params) {
				// Any exception, from the network call or from Gson, is published as an
				// HttpConnectException progress value, and data is returned as it stands.
				ArrayList<ClassNoticeGroup> data = null;
				try {
					NoticeApiImpl api = new NoticeApiImpl();
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<ClassNoticeGroup>>(){}.getType();
					String json = api.getNoticeReceiver();
					data = gson.fromJson(json, type);
					// Parsed groups are also stored on appContext; onSuccess reads the search list
					// back from there.
					if (data != null) {
						appContext.setClassNoticeGroupList(data);
					}
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadContactsDataTask.setTaskListener(new BaseTask.TaskListener<ArrayList<ClassNoticeGroup>>() {
			@Override
			public void onSuccess(ArrayList<ClassNoticeGroup> result) {
				hideLoading();
				// A null result leaves the previous groups and selection as they were.
				if (result != null) {
					listData = appContext.getClassNoticeReceiverList();
					listAdapter.setList(listData);

					// Clearing and refilling keeps the same list instance, which the adapter and
					// the tag positions depend on.
					groupList.clear();
					groupList.addAll(result);

					// The selection is applied before update, so the first draw already shows it.
					setCheckedItem(groupList);
					update();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoading();
				elvContacts.refreshingDataComplete();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		// THREAD_POOL_EXECUTOR keeps the load from queuing behind other AsyncTasks on the default
		// serial executor.
		loadContactsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean is_modify = false;
		// Only result code 5 with "key_contact_flush" true redraws the list; every other code
		// returns early.
		if (resultCode == 5) {
			is_modify = data.getBooleanExtra("key_contact_flush", false);
		} else {
			return;
		}
		if (is_modify) {
			update();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkedCacheList.clear();
		if (forwardDialog != null) {
			forwardDialog.dismiss();
			forwardDialog = null;
		}
	}

	@Override
	public void refreshingData(RefreshExpListView view) {
		// Clears all selection state before reloading, so old tag positions never index into the
		// new groupList. The caller's original selection is applied again by setCheckedItem after
		// the load.
		showLoading = false;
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
		loadContactsData();
	}

	/**
	 * No paging: the list loads everything at once.
	 */
	@Override
	public void loadMoreData(RefreshExpListView view) {
	}

	/***
	 * 操作个人选中状态
	 */
	private void invalidateChildItemView(ClassNoticeReceiver user, boolean isChecked, int groupPosition, int childPosition) {
		// Moves the group's stored count up or down by one. On check it adds a member tag with its
		// position; on uncheck it removes the tag equal to user.toTag().
		user.setChecked(isChecked);
		int checkedCount = groupList.get(groupPosition).getCheckedCount();
		if (isChecked) {
			checkedCount++;
			Tag tag = user.toTag();
			tag.setGroupPosition(groupPosition);
			tag.setChildPosition(childPosition);
			cacheTagList.add(tag);
		} else {
			checkedCount--;
			cacheTagList.remove(user.toTag());
		}

		updateCheckStatu(user.getId(), isChecked);

		// A fully checked group swaps its member tags for a single group tag. Otherwise, if a
		// group tag was present, it is expanded back into member tags. Example: a group of 3 under
		// one group tag, with member 1 unchecked, drops to a count of 2 and ends with tags for
		// members 0 and 2.
		if (checkedCount != 0 && checkedCount == groupList.get(groupPosition).getList().size()) {
			groupList.get(groupPosition).setChecked(true);
			tagAllCheck(groupPosition);
		} else {
			groupList.get(groupPosition).setChecked(false);
			boolean flag = cacheTagList.remove(groupList.get(groupPosition).toTag());
			if (flag) {
				ClassNoticeGroup cg = groupList.get(groupPosition);
				int size = cg.getList().size();
				for (int i = 0; i < size; i++) {
					ClassNoticeReceiver child = cg.getList().get(i);
					if (child.isChecked()) {
						Tag tag = child.toTag();
						tag.setChildPosition(i);
						tag.setGroupPosition(groupPosition);
						cacheTagList.add(tag);
					}
				}
			}
		}
		groupList.get(groupPosition).setCheckedCount(checkedCount);
		adtContact.notifyDataSetChanged();
		updateCheckedCount();
	}

	/***
	 * 标记所有选中
	 */
	private void tagAllCheck(int groupPosition) {
		// Puts the group tag in place of its member tags and marks every member checked in both
		// the list and the search items.
		groupList.get(groupPosition).setChecked(true);
		Tag tag = groupList.get(groupPosition).toTag();
		tag.setGroupPosition(groupPosition);
		// The contains check keeps repeated calls, such as from checkAll, from adding a second
		// group tag.
		if (!cacheTagList.contains(tag)) {
			cacheTagList.add(tag);
		}
		List<ClassNoticeReceiver> users = groupList.get(groupPosition).getList();
		for (ClassNoticeReceiver u : users) {
			u.setChecked(true);
			updateCheckStatu(u.getId(), true);
			Tag utag = u.toTag();
			if (cacheTagList.contains(utag)) {
				cacheTagList.remove(utag);
			}
		}
	}

	/***
	 * 标记所有取消
	 */
	private void tagCancleAllCheck(int groupPosition) {
		// Removes the group tag and every member tag and clears the flags in both lists; the
		// caller sets the count.
		groupList.get(groupPosition).setChecked(false);
		Tag tag = groupList.get(groupPosition).toTag();
		tag.setGroupPosition(groupPosition);
		if (cacheTagList.contains(tag)) {
			cacheTagList.remove(tag);
		}
		List<ClassNoticeReceiver> users = groupList.get(groupPosition).getList();
		for (ClassNoticeReceiver u : users) {
			u.setChecked(false);
			updateCheckStatu(u.getId(), false);
			cacheTagList.remove(u.toTag());
		}
	}

	/**
	 * Keeps the search items in step with the list. Only the first item with this id changes.
	 */
	private void updateCheckStatu(String id, boolean selected) {
		for (ContactItem item : appContext.getClassNoticeReceiverList()) {

			if (id.equals(item.getId())) {
				item.setSelected(selected);
				break;
			}
		}
	}

	/***
	 * 添加到checkedCache(保证同一个人在两个群组中 只选中一次)
	 */
	private void addCache(ClassNoticeReceiver item) {
		// Takes the part after "::" as the person key. With no "::", indexOf gives -1 and the
		// whole id is kept from index 1. Duplicates are found by comparing the keys for equality.
		String id = item.getId().substring(item.getId().indexOf("::") + 2);
		for (ClassNoticeReceiver receiver : checkedCacheList) {
			if (receiver.getId().substring(receiver.getId().indexOf("::") + 2).equals(id)) {
				return;
			}
		}
		// The first entry for a person wins, in cacheTagList order. Example: of g1::u7 and g2::u7,
		// only the first is added.
		checkedCacheList.add(item);
	}

	/***
	 * 已选择人数
	 */
	private void updateCheckedCount() {
		// Rebuilds from scratch by resolving each tag's stored positions into groupList. Example:
		// a group tag for 3 members plus a member tag for one of those same people gives 3.
		checkedCacheList.clear();
		for (Tag tag : cacheTagList) {
			if (tag.getChildPosition() == -1) {
				ClassNoticeGroup group = groupList.get(tag.getGroupPosition());
				if (group.getList() != null) {
					for (ClassNoticeReceiver item : group.getList()) {
						addCache(item);
					}
				}
			} else {
				ClassNoticeGroup group = groupList.get(tag.getGroupPosition());
				ClassNoticeReceiver item = group.getList().get(tag.getChildPosition());
				addCache(item);
			}
		}

		int checkedCount = checkedCacheList.size();
		if (checkedCount != 0) {
			// A count of 0 fills the label's placeholder with an empty string instead of "(0)".
			tvAdd.setText(String.format(getResources().getString(R.string.view_title_group_member_check_ok), "(" + checkedCount + ")"));
		} else {
			tvAdd.setText(String.format(getResources().getString(R.string.view_title_group_member_check_ok), ""));
		}
		galleryAdapter.notifyDataSetChanged();
		// New tags are appended, so this shows the latest pick.
		searchView.getGalleryView().scrollToPosition(cacheTagList.size() - 1);
		// The search list is redrawn only while it is on screen.
		if (searchView.getListView().getVisibility() == View.VISIBLE) {
			listAdapter.notifyDataSetChanged();
		}
		searchView.updateSearchIcon();
	}

	@Override
	public void refreshChecked(boolean isChecked, int groupPosition, int childPosition) {
		// Single-member entry point used by the adapter, list taps, search and gallery. After the
		// change, checkRole re-evaluates the role box for this group's role.
		if (groupList == null) {
			return;
		}
		ClassNoticeGroup group = groupList.get(groupPosition);
		if (group == null) {
			return;
		}
		List<ClassNoticeReceiver> users = group.getList();
		if (users == null) {
			return;
		}
		ClassNoticeReceiver user = users.get(childPosition);
		if (user != null) {
			invalidateChildItemView(user, isChecked, groupPosition, childPosition);
		}

		checkRole(group.getId());
	}

	@Override
	public void refreshAllChecked(boolean isChecked, int groupPosition) {
		// The group's count becomes its full size when checked and 0 when cleared.
		int tempConut = 0;

		if (groupList == null) {
			return;
		}
		ClassNoticeGroup group = groupList.get(groupPosition);
		if (group == null) {
			return;
		}
		ArrayList<ClassNoticeReceiver> users = group.getList();
		if (users == null) {
			return;
		}

		if (isChecked) {
			tagAllCheck(groupPosition);
			tempConut = groupList.get(groupPosition).getList().size();
		} else {
			tagCancleAllCheck(groupPosition);
			for (ClassNoticeReceiver receiver : users) {
				receiver.setChecked(false);
			}
		}

		groupList.get(groupPosition).setCheckedCount(tempConut);
		adtContact.notifyDataSetChanged();
		updateCheckedCount();
		checkRole(group.getId());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the four box states under their view ids, for initCheckBox to read back.
		setting.putConfig(String.valueOf(teacherCb.getId()), teacherCb.isChecked());
		setting.putConfig(String.valueOf(parentCb.getId()), parentCb.isChecked());
		setting.putConfig(String.valueOf(studentCb.getId()), studentCb.isChecked());
		setting.putConfig(String.valueOf(allCb.getId()), allCb.isChecked());
	}

	/***
	 * @param check
	 * @param stuff 角色身份，null 表示所有角色
	 */
	private void checkAll(boolean check, String stuff) {
		// Applies the change to every non-empty group when stuff is null, or only to groups whose
		// role segment equals stuff. Empty groups are skipped, so they never get a group tag.
		for (int i = 0; i < groupList.size(); i++) {
			ClassNoticeGroup groupItem = groupList.get(i);
			if (!CollectionUtils.isEmpty(groupItem.getList())) {
				if (stuff == null) {
					groupList.get(i).setChecked(check);
					refreshAllChecked(check, i);
				} else if (stuff.equals(getGroupRoleStuff(groupItem.getId()))) {
					groupList.get(i).setChecked(check);
					refreshAllChecked(check, i);
				}
			}
		}
		checkStatus(check, stuff);
	}

	/***
	 * 检查角色 点击单个group是否需要选中角色，判定逻辑，如果当前group的身份组全部选中，并且其他群组全部选中，则当前选中的身份组被全选 
	 * 先判单身份，然后再判单总的
	 */
	private void checkRole(String groupId) {
		// Counts the checked non-empty groups that share this role. Groups of other roles, with no
		// role or with no members count as "other". Example: 5 groups, 2 teacher groups both
		// checked and 3 others gives 2 + 3 = 5, so the teacher box is checked.
		int currStuffChecked = 0;
		int otherItem = 0;
		int size = groupList.size();

		String stuff = getGroupRoleStuff(groupId);
		for (int i = 0; i < size; i++) {
			ClassNoticeGroup groupItem = groupList.get(i);
			String currStuff = getGroupRoleStuff(groupItem.getId());
			if (!CollectionUtils.isEmpty(groupItem.getList()) && currStuff != null && currStuff.equals(stuff)) {
				if (groupItem.isChecked()) {
					currStuffChecked++;
				}
			} else {
				otherItem++;
			}
		}
		if (currStuffChecked + otherItem == size) {
			checkStatus(true, getGroupRoleStuff(groupId));
		} else {
			checkStatus(false, getGroupRoleStuff(groupId));
		}

	}

	/***
	 * 
	 * @param check  checkBox选中状态
	 * @param stuff  角色身份
	 */
	private void checkStatus(boolean check, String stuff) {
		// A null role changes nothing, including allCb. Otherwise allCb is checked only while all
		// three role boxes are checked.
		if (stuff != null) {
			if (stuff.equals(PAR_STUFF)) {
				parentCb.setChecked(check);
			} else if (stuff.equals(TEA_STUFF)) {
				teacherCb.setChecked(check);
			} else if (stuff.equals(STU_STUFF)) {
				studentCb.setChecked(check);
			}
			if(parentCb.isChecked() && teacherCb.isChecked() && studentCb.isChecked()){
				allCb.setChecked(true);
			}else{
				allCb.setChecked(false);
			}
		}
	}

	/***
	 * 返回当前groupId的stuff_id
	 */
	private String getGroupRoleStuff(String groupId) {
		// Example: "12:4" gives "4", "a:b:c" gives "b", and "12" gives null.
		String[] array = groupId.split(":");
		return (array.length > 1) ? array[1] : null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_receiver_checkbox:
			// The three role boxes copy the all box first, then every non-empty group follows its
			// state. Role boxes already hold their toggled state when they arrive here.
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
		}
	}
}
