/*
 * Lets the user choose the receivers of a notice: roles from three header checkboxes, and grades
 * or single classes from gradeList, shown in an expandable list and in a search box. The selection
 * lives in two places that are kept in step. One is the selected and checked flags on gradeList
 * items. The other is cacheTagList, which feeds the search view's chip gallery: a fully selected
 * grade appears there as its own TagItem, and a partly selected grade as one Tag per checked
 * class. onGroupSelect and onChildSelect update both, then checkAllStatus syncs the "all" box. The
 * confirm button hands a role list and a display string to the listener and pops the fragment.
 */
package cn.com.belterix.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.GalleryItemAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.adapter.ClassNoticeReceiverAdapter;
import cn.com.belterix.notice.adapter.SNoticeReceiverAdapter;
import cn.com.belterix.notice.adapter.SNoticeReceiverAdapter.SNoticeReceiverOperation;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.widget.SelectorSearchView;
import com.widget.TagTextFilter;

import java.util.ArrayList;
import java.util.List;

public class SNoticeReceiversFragment extends BaseFragment 
	implements OnClickListener, OnItemClickListener, NoticeReceiverList {
	
    @Bind(R.id.header_back)
    View back;
    @Bind(R.id.header_title)
    TextView titleTv;
    @Bind(R.id.header_operate)
    TextView operateTv;
    @Bind(R.id.listview)
    ExpandableListView lvContent;
    @Bind(R.id.search_box)
    SelectorSearchView searchView;

	/**
	 * Receives the result when the user confirms; it is dropped in onDestroy.
	 */
	private OnSelectedListener selectedListener;

	/**
	 * Must be set before onCreateView, because initListView builds the adapter, the filter and the
	 * initial chips from it. A grade's index here is the group position stored in tags.
	 */
	private List<TagItem> gradeList;
	private SNoticeReceiverAdapter adapter;
	CheckBox teacherBox;
	CheckBox parentBox;
	CheckBox studentBox;
	CheckBox allBox;
	LinearLayout llChooseAll;
	private LoadingWindow loading;
	private SettingManager setting;
	private View root;
	/**
	 * The three role flags mirror the header checkboxes and are what the confirm handler reads.
	 */
	private boolean hasTeacher = false;
	private boolean hasParent = false;
	private boolean hasStudent = false;
	
	private GalleryItemAdapter galleryAdapter;
	/**
	 * Holds the chips shown in the gallery, in the order they were selected. The gallery adapter
	 * wraps this same list, so every change here needs a notify.
	 */
	private List<Tag> cacheTagList = new ArrayList<Tag>();
	private ArrayListAdapter<ClassNoticeReceiver> listAdapter;
	
	/**
	 * If data arrives before the view is built, this flag stops initLoading from showing the
	 * loading window.
	 */
	private boolean loadComplete = false;

	@Override
	public void setGradeList(List<TagItem> gradeList) {
		this.gradeList = gradeList;
	}
	
	@Override
	public void setOnSelectedListener(OnSelectedListener listener) {
		this.selectedListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = AppContext.getInstance().getSettingManager();
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.s_notice_receivers, null);
		// Must come first, because it assigns llChooseAll, the checkboxes and adapter, which the
		// following steps use.
		initListView();
		// performClick toggles the box and then runs its click listener, so a tap on the row takes
		// the same path through onClick as a tap on the box.
		llChooseAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                allBox.performClick();
            }
        });
		initHeader();
		initCheckedListener();
		initLoading();
		return root;
	}

	private void initListView() {
		adapter = new SNoticeReceiverAdapter(gradeList, getActivity());
		adapter.setOperation(operation);
		
		View head = getActivity().getLayoutInflater().inflate(R.layout.notice_receiver_header, null);
        teacherBox = (CheckBox) head.findViewById(R.id.notifacation_receiver_checkbox_teacher);
        parentBox = (CheckBox) head.findViewById(R.id.notifacation_receiver_checkbox_parent);
        studentBox = (CheckBox) head.findViewById(R.id.notifacation_receiver_checkbox_student);
        allBox = (CheckBox) head.findViewById(R.id.all_receiver_checkbox);
        llChooseAll = (LinearLayout) head.findViewById(R.id.ll_choose_all);
        
        // The header is added before setAdapter, as older ListView versions require.
        lvContent.addHeaderView(head);
        lvContent.setGroupIndicator(null);
        lvContent.setAdapter(adapter);
        lvContent.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				operation.onChildSelect(groupPosition, childPosition);
				// Returning true marks the click as handled, so the list does no default
				// child-click handling.
				return true;
			}
		});
        
        searchView.setMainView(lvContent);
        listAdapter = new ClassNoticeReceiverAdapter(getActivity());
        searchView.setListAdapter(listAdapter);
        galleryAdapter = new GalleryItemAdapter(getActivity(), cacheTagList);
        searchView.setGalleryAdapter(galleryAdapter);
        //填充搜索节点
        searchView.setOnItemClickListener(new SelectorSearchView.OnItemClickListener() {
			
			@Override
			public void onListItemClick(ViewGroup parent, View child, int position) {
				// A RecyclerView parent means a chip was tapped, and position indexes cacheTagList
				// directly. A child position of -1 marks a whole-grade chip, and because that
				// grade is selected, onGroupSelect toggles it off.
				if(parent instanceof RecyclerView){//RecyclerView
					Tag item = cacheTagList.get(position);
					if(item.getChildPosition() == -1){//分组
						operation.onGroupSelect(item.getGroupPosition());
					}else{
						operation.onChildSelect(item.getGroupPosition(),item.getChildPosition());
					}
				}else{//ListView
					// A tap on a search result toggles that receiver through onChildSelect, which
					// reads its current state and flips it, so the net change comes from
					// onChildSelect alone.
					ClassNoticeReceiver item = listAdapter.getItem(position);
					searchView.setText("");
					listAdapter.notifyDataSetChanged();
					operation.onChildSelect(item.getGroupPos(), item.getChildPos());
				}
			}
		});
        // Typed text is matched against the same gradeList objects the list shows.
        searchView.setTextFilter(new TagTextFilter(gradeList));
        //初始数据
        int groupPosition = 0, childPosition = 0;
        for (TagItem item : gradeList) {
        	if(item.isSelected()){
        		cacheTagList.add(item);
        	}else{
        		if(item.getClazzs() != null){
        			childPosition = 0;
        			for (ClassNoticeReceiver info : item.getClazzs()) {
						if(info.isChecked()){
							Tag tag = new Tag();
							tag.setGroupPosition(groupPosition);
							tag.setChildPosition(childPosition);
							tag.setTitle(info.getName());
							tag.setId(info.getId());
			        		cacheTagList.add(tag);
						}
						childPosition ++;
					}
        		}
        	}
        	groupPosition ++;
        }
        searchView.setVisibility(View.GONE);
        notifyCacheSetChanged();
	}
	
    /**
     * Shared by the adapter, child clicks in the list and taps on search results. Each call
     * toggles one grade or one class and keeps cacheTagList consistent with the flags.
     */
    private SNoticeReceiverOperation operation = new SNoticeReceiverOperation() {
		
		@Override
		public void onGroupSelect(int groupIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem != null){
				// A selected grade has only its own chip, with no class chips, so removing that
				// one entry is enough.
				if(groupItem.isSelected()){//取消选择
					groupItem.setSelected(false);
					setChildCheck(groupItem.getClazzs(), false);
					removeCache(groupItem.getId());
				}else{//选中
					// Any individual class chips are removed first, so the single grade chip
					// replaces them.
					groupItem.setSelected(true);
					setChildCheck(groupItem.getClazzs(), true);
					if(groupItem.getClazzs() != null){
						for (ClassNoticeReceiver info : groupItem.getClazzs()) {
							removeCache(info.getId());
						}
					}
					cacheTagList.add(groupItem);
				}
				galleryAdapter.notifyDataSetChanged();
				checkAllStatus();
			}
		}
		
		@Override
		public void onChildSelect(int groupIndex, int childIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem==null){
				return;
			}
			// The grade's class list must be non-null, and childIndex must lie inside it.
			ClassNoticeReceiver item = groupItem.getClazzs().get(childIndex);
			if(item == null){
				return;
			}
			
			if(item.isChecked()){
				//如果选中，则直接改变状态
				item.setChecked(false);
				removeCache(item.getId());
				// Demotes a whole grade to a partial one. With three classes fully selected,
				// unchecking class 1 removes the grade chip and adds Tag(g,0) and Tag(g,2).
				if(groupItem.isSelected()){//从全选->部分
					groupItem.setSelected(false);
					removeCache(groupItem.getId());
					int i = 0;
					for (ClassNoticeReceiver info : groupItem.getClazzs()) {
						if(!item.getId().equals(info.getId())){
							Tag tag = new Tag();
							tag.setGroupPosition(groupIndex);
							tag.setChildPosition(i);
							tag.setId(info.getId());
							tag.setTitle(info.getName());
			        		cacheTagList.add(tag);
						}
						i ++ ;
					}
				}
				notifyCacheSetChanged();
			}else{
				//如果未选中，则，根据状态，进行处理
				item.setChecked(true);//将自己选中
				// Counts after checking this class. With 3 classes, 2 of them already checked,
				// checking the third gives 3 == size, so the grade becomes selected and one grade
				// chip replaces the class chips. Otherwise only this class's chip is added.
				int tempCounter = 0;
				for (ClassNoticeReceiver info : groupItem.getClazzs()) {
					if(info.isChecked()){//计数
						tempCounter += 1;
					}
				}
				if(tempCounter == groupItem.getClazzs().size()){//全部选中了
					groupItem.setSelected(true);
					// Stored so that a later tap on this grade chip can route back to the right
					// group.
					groupItem.setGroupPosition(groupIndex);
					for (ClassNoticeReceiver info : groupItem.getClazzs()) {
						removeCache(info.getId());
					}
					cacheTagList.add(groupItem);
				}else{//没有全部选中
					Tag tag = new Tag();
					tag.setGroupPosition(groupIndex);
					tag.setChildPosition(childIndex);
					tag.setId(item.getId());
					tag.setTitle(item.getName());
	        		cacheTagList.add(tag);
				}
				notifyCacheSetChanged();
			}
			checkAllStatus();
		}
	};

	/**
	 * Starts every box unchecked and routes all clicks to onClick. onResume then restores the
	 * saved states.
	 */
	private void initCheckedListener() {
		teacherBox.setChecked(false);
		teacherBox.setOnClickListener(this);
		
		parentBox.setChecked(false);
		parentBox.setOnClickListener(this);
		
		studentBox.setChecked(false);
		studentBox.setOnClickListener(this);
		
		allBox.setChecked(false);
		allBox.setOnClickListener(this);
	}
	
	@Override
	public void loadComplete() {
		loadComplete = true;
		if(root != null){
			if(loading != null){
				loading.dismiss();
			}
			if(adapter != null && gradeList.size() > 0){
				adapter.notifyDataSetChanged();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

    private void initLoading(){
    	loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
    	if(!loadComplete){
    		loading.show();
    	}
    }
    
    private void initHeader(){
		titleTv.setText(R.string.view_tweet_publish_receiver_select);
		operateTv.setVisibility(View.VISIBLE);
		operateTv.setText(R.string.tv_ok);
		operateTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The checks run in order: an empty grade list just closes; no role selected gives
				// a warning; no grade or class selected gives another warning.
				if(gradeList.size()==0){
					getActivity().getSupportFragmentManager().popBackStack();
					return;
				}
				if(!hasParent && !hasStudent && !hasTeacher) {
					FoxToast.showWarning(getActivity(), R.string.view_publish_no_roles, Toast.LENGTH_LONG);
					return;
				}
				boolean isSeleted = false;
				// Stops at the first selected grade or checked class. The inner break only leaves
				// the class loop, and the outer loop then sees isSeleted and stops too.
				for (int i = 0; i < gradeList.size(); i++) {
					if (isSeleted) {
						break;
					} else {
						if (gradeList.get(i).isSelected()) {
							isSeleted = true;
							break;
						} else {
							if (gradeList.get(i).getClazzs() != null) {
								for (ClassNoticeReceiver item : gradeList.get(i).getClazzs()) {
									if (item.isChecked()) {
										isSeleted = true;
										break;
									}
								}
							}
						}
					}
				}
				if (!isSeleted) { 
					FoxToast.showWarning(getActivity(), R.string.select_grade, 100);
					return;
				}
				// With teacher and student set, roles becomes "teacher,student" and receiver
				// becomes "(" + the teacher label + "、" + the student label + ")". At least one
				// role passed the check above, so each builder has a trailing separator for
				// deleteCharAt to drop.
				StringBuilder roles = new StringBuilder();
				StringBuilder receiver = new StringBuilder();
				receiver.append("(");
				if(hasTeacher) {
					receiver.append(getString(R.string.role_teacher)+"、");
					roles.append("teacher,");
				}
				if(hasParent) {
					receiver.append(getString(R.string.role_parent)+"、");
					roles.append("parent,");
				}
				if(hasStudent){
					receiver.append(getString(R.string.role_student)+"、");
					roles.append("student,");
				}
				receiver.deleteCharAt(receiver.length()-1);
				roles.deleteCharAt(roles.length()-1);
				receiver.append(")");
				if (selectedListener != null) {
					selectedListener.onFinishSelected(roles, receiver.toString(), allBox.isChecked());
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
    }
    
	/**
	 * Acts only on the last group in the adapter and is driven by the teacher role. Disabling it
	 * also deselects it; enabling it selects it only while the "all" box is checked.
	 */
	private void setItemEnabled(boolean enabled){
		if(adapter.getGroupCount() != 0){
			TagItem tagItem = (TagItem)adapter.getGroup(adapter.getGroupCount()-1);
			if(tagItem != null){
				tagItem.setEnabled(enabled);
				if(!enabled){
					tagItem.setSelected(enabled);
				}else{
					if(allBox.isChecked()){
						tagItem.setSelected(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		selectedListener = null;
		gradeList = null;
	}

	/**
	 * position indexes gradeList. A disabled group with id "certified_teachers" shows a warning
	 * instead of toggling.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TagItem tagItem = gradeList.get(position);
		if(!tagItem.isEnabled() && "certified_teachers".equals(tagItem.getId())){
			FoxToast.showWarning(getActivity(), R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
		} else {
			if(tagItem.isSelected()) {
				tagItem.setSelected(false);
			} else {
				tagItem.setSelected(true);
			}
			checkAllStatus();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Saves the four checkbox states, keyed by each box's view id as a string; onResume reads the
	 * same keys back.
	 */
	@Override
	public void onStop() {
		super.onStop();
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_teacher), teacherBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_parent), parentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_student), studentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allBox.isChecked());
	}

	@Override
	public void onResume() {
		// setItemEnabled runs here only when the teacher role is restored as true. The "all" box
		// is restored without re-applying it to the grades.
		super.onResume();
		hasTeacher = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_teacher));
		teacherBox.setChecked(hasTeacher);
		if(hasTeacher){
			setItemEnabled(hasTeacher);
		}
		hasParent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_parent));
		parentBox.setChecked(hasParent);
		hasStudent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_student));
		studentBox.setChecked(hasStudent);
		allBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_receiver_checkbox:
			// performClick has already toggled allBox, so its new state is applied to every role
			// and every grade.
			checkRoleCheckBox(allBox.isChecked());
			checkGradeCheckBox(allBox.isChecked());
			break;
		case R.id.notifacation_receiver_checkbox_teacher:
			hasTeacher = teacherBox.isChecked();
			setItemEnabled(hasTeacher);
			break;
		case R.id.notifacation_receiver_checkbox_parent:
			hasParent = parentBox.isChecked();
			break;
		case R.id.notifacation_receiver_checkbox_student:
			hasStudent = studentBox.isChecked();
			break;
		default:
			break;
		}
		// Runs after every box click, so the "all" box is recomputed from the groups even after it
		// was clicked itself.
		checkAllStatus();
	}
	
	private void checkRoleCheckBox(boolean isCheck){
		teacherBox.setChecked(isCheck);
		parentBox.setChecked(isCheck);
		studentBox.setChecked(isCheck);
		hasStudent = isCheck;
		hasParent = isCheck;
		hasTeacher = isCheck;
		setItemEnabled(isCheck);
	}
	
	/**
	 * Rebuilds the chips from scratch. When checking, each enabled grade is fully selected and
	 * gets one grade chip; disabled grades, or every grade when unchecking, are cleared.
	 */
	private void checkGradeCheckBox(boolean isCheck){
		cacheTagList.clear();
		if(adapter != null && !CollectionUtils.isEmpty(gradeList)){
			for (TagItem item : gradeList) {
				if(item.isEnabled() && isCheck){
					item.setSelected(true);
					setChildCheck(item.getClazzs(), true);
					cacheTagList.add(item);
				} else {
					item.setSelected(false);
					setChildCheck(item.getClazzs(), false);
					removeCache(item.getId());
				}
			}
			adapter.notifyDataSetChanged();
			notifyCacheSetChanged();
		}
	}
	
	/**
	 * The "all" box is checked when every enabled group is selected, with disabled groups counted
	 * as satisfied. For example, with 4 groups, 1 disabled and the other 3 selected, 3 + 1 == 4,
	 * so the box is checked. An empty list leaves the box unchanged.
	 */
	private void checkAllStatus(){
		if(adapter != null){
			List<TagItem> list = adapter.getGroupList();
			if(!CollectionUtils.isEmpty(list)){
				int counter = 0;
				int counter2 = 0;
				for (TagItem tagItem : list) {
					if(tagItem.isEnabled() && tagItem.isSelected()){
						counter += 1;
					} else {
						if(!tagItem.isEnabled()){
							counter2 += 1;
						}
					}
				}
				if((counter + counter2) == list.size()){
					allBox.setChecked(true);
				} else {
					allBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setChildCheck(List<ClassNoticeReceiver> list,boolean check){
		if(list != null){
			for (ClassNoticeReceiver classNoticeReceiver : list) {
				classNoticeReceiver.setChecked(check);
			}
		}
	}
	
	/**
	 * Refreshes the chips and scrolls to the newest one, which is always appended last. Search
	 * results are refreshed only while their list is visible.
	 */
	private void notifyCacheSetChanged(){
		galleryAdapter.notifyDataSetChanged();
		searchView.getGalleryView().scrollToPosition(cacheTagList.size()-1);
		if(searchView.getListView().getVisibility() == View.VISIBLE){
			listAdapter.notifyDataSetChanged();
		}
		searchView.updateSearchIcon();
	}
	
	/**
	 * Removes only the first chip with this id. The break is needed because continuing a for-each
	 * loop after remove would throw ConcurrentModificationException.
	 */
	private void removeCache(String id){
		for (Tag tag : cacheTagList) {
			if(tag.getId().equals(id)){
				cacheTagList.remove(tag);
				break;
			}
		}
	}

}
