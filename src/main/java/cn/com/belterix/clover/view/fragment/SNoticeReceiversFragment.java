/*
 * Lets the user choose who receives a system notice. The choices are three role checkboxes,
 * aggregate boxes for all roles, all grades and everything, and an expandable list of grades
 * (TagItem) whose children are classes (ClassNoticeReceiver). The caller must call setGradeList
 * before the view is created and loadComplete once that list is filled; until then a loading
 * window covers the screen. Every tap changes the selection flags on the shared TagItem and
 * receiver objects in place, then checkAllStatus recomputes the aggregate boxes from them. The OK
 * button validates the choice, builds a role string and a display label for onSelectedListener,
 * and pops the back stack. Checkbox states are saved in onStop and restored in onResume.
 */
package cn.com.belterix.clover.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.SNoticeReceiverAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.CollectionUtils;

import java.util.List;

/** 
 * 发送系统消息通知接收人选择对话层
 *
 */

public class SNoticeReceiversFragment extends FoxIocFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * These injected views are used right after inflate in onCreateView, so they must already be
	 * bound by then.
	 */
	@ViewInject(id = R.id.header_back)
	private View back;
	@ViewInject(id = R.id.header_title)
	private TextView titleTv;
	@ViewInject(id = R.id.header_operate)
	private TextView operateTv;
	@ViewInject(id = R.id.ll_choose_all) 
	private LinearLayout llChooseAll;
	@ViewInject(id = R.id.all_receiver_checkbox) 
	private CheckBox allBox;
	@ViewInject(id = R.id.notifacation_receiver_checkbox_teacher) 
	private CheckBox teacherBox;
	@ViewInject(id = R.id.notifacation_receiver_checkbox_parent) 
	private CheckBox parentBox;
	@ViewInject(id = R.id.notifacation_receiver_checkbox_student) 
	private CheckBox studentBox;
	@ViewInject(id = R.id.all_receiver_role_checkbox) 
	private CheckBox roleBox;
	@ViewInject(id = R.id.all_receiver_grade_checkbox) 
	private CheckBox receiverBox;
	@ViewInject(id = R.id.listview) 
	private ExpandableListView lvContent;
	
	private SettingManager setting;
	/**
	 * Mirror the three role checkboxes; the OK button reads these flags, not the boxes.
	 */
	private boolean hasTeacher = false, hasParent = false, hasStudent = false;
	/**
	 * Shared by reference with the adapter, so selection changes made here show up there after
	 * notifyDataSetChanged.
	 */
	private List<TagItem> gradeList;
	private SNoticeReceiverAdapter adapter;
	private onSelectedListener listener;
	/**
	 * Lets loadComplete arrive before the view exists: initLoading then skips showing the loading
	 * window.
	 */
	private boolean loadComplete = false;
	private View root;
	private LoadingWindow loading;
	
	/**
	 * Must be called before onCreateView, because the adapter is built from this list and the OK
	 * handler reads its size.
	 */
	public void setGradeList(List<TagItem> gradeList) {
		this.gradeList = gradeList;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = AppContext.getInstance().getSettingManager();
	}
	
	@Override
	public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.s_notice_receivers, null);
		adapter = new SNoticeReceiverAdapter(gradeList,getActivity());
		// The adapter reports group taps through operation. Child taps are routed to the same
		// object below and return true to consume the event.
		adapter.setOperation(operation);
		lvContent.setGroupIndicator(null);
		lvContent.setAdapter(adapter);
		lvContent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				operation.onChildSelect(groupPosition, childPosition);
				return true;
			}
		});
		
		llChooseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// performClick toggles the checkbox and fires onClick, so a tap on the whole row
				// runs the all_receiver_checkbox branch.
				allBox.performClick();
			}
		});
		
		initHeader();
		initCheckedListener();
		initLoading();
		return root;
	}
	
	/**
	 * Every box starts unchecked here; onResume then restores the saved states.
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
		roleBox.setChecked(false);
		roleBox.setOnClickListener(this);
		receiverBox.setChecked(false);
		receiverBox.setOnClickListener(this);
	}
	
	/**
	 * If the view is not created yet, only the flag is recorded. Otherwise the loading window is
	 * closed, and the list is refreshed when it has grades or the screen is closed when it has
	 * none.
	 */
	public void loadComplete(){
		this.loadComplete = true;
		if (root != null) {
			if (null != loading) {
				loading.dismiss();
			}
			if (null != adapter && gradeList.size() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}
	
	private void initLoading(){
		loading = new LoadingWindow(getActivity(),getActivity().getWindow().getDecorView());
		if(!loadComplete){
			loading.show();
		}
	}
	
	private void initHeader() {
		titleTv.setText(R.string.view_tweet_publish_receiver_select);
		operateTv.setVisibility(View.VISIBLE);
		operateTv.setText(R.string.tv_ok);
		operateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: an empty grade list just closes, no role gives a warning,
				// and no selected grade or checked class gives another warning.
				if (gradeList.size() == 0) {
					getActivity().getSupportFragmentManager().popBackStack();
					return;
				}
				if (!hasParent && !hasStudent && !hasTeacher) {
					FoxToast.showWarning(getActivity(), R.string.view_publish_no_roles, Toast.LENGTH_LONG);
					return;
				}
				boolean isSeleted = false;
				// The inner break only leaves the class loop; the !isSeleted condition then ends
				// the grade loop.
				for (int i = 0; i < gradeList.size() && !isSeleted; i++) {
					if(gradeList.get(i).isSelected()){
						isSeleted = true;
						break;
					}
					if (null != gradeList.get(i).getClazzs()
							&& gradeList.get(i).getClazzs().size() > 0){
						for (ClassNoticeReceiver receiver : gradeList.get(i).getClazzs()) {
							if(receiver.isChecked()){
								isSeleted = true;
								break;
							}
						}
					}
				}
				if(!isSeleted){
					FoxToast.showWarning(getActivity(), R.string.select_grade, 100);
					return;
				}
				// For example, teacher and student chosen gives roles "teacher,student" and a
				// label of the two localized names joined by "、" inside parentheses. The earlier
				// role check ensures both buffers are non-empty, so deleteCharAt always removes a
				// trailing separator.
				StringBuffer roles = new StringBuffer();
				StringBuffer receiver = new StringBuffer();
				receiver.append("(");
				if(hasTeacher){
					receiver.append(getString(R.string.role_teacher)+"、");
					roles.append("teacher,");
				}
				if(hasParent){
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
				if(null != listener){
					listener.onFinishSelected(roles, receiver.toString(),allBox.isChecked());
				}
				getActivity().getSupportFragmentManager().popBackStack();
			}

		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}

		});
    }
	
	/**
	 * Only the first group is enabled or disabled. Disabling also deselects it, and enabling
	 * reselects it when the all-grades or all box is checked; its classes are not touched.
	 */
	private void setItemEnabled(boolean enabled){
		if(adapter.getGroupCount()==0) return;
		TagItem tagItem = (TagItem) adapter.getGroup(0);
		if (tagItem != null) {
			tagItem.setEnabled(enabled);
			if (!enabled) {
				tagItem.setSelected(false);
			} else if ((enabled && (receiverBox.isChecked() || allBox.isChecked()))) {
				tagItem.setSelected(true);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setOnSelectedListener(onSelectedListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		listener = null;
		gradeList = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A disabled "certified_teachers" item only shows a warning; any other item has its
		// selection toggled and the aggregate boxes recomputed.
		TagItem tagItem = gradeList.get(position);
		if (!tagItem.isEnabled()&&"certified_teachers".equals(tagItem.getId())) {
			FoxToast.showWarning(getActivity(),R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
		} else {
			if (tagItem.isSelected()) {
				tagItem.setSelected(false);
			} else {
				tagItem.setSelected(true);
			}
			checkAllStatus();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Keys are the decimal strings of the checkbox resource ids, and onResume reads the same
		// keys back.
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_teacher), teacherBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_parent), parentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_student), studentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_role_checkbox), roleBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_grade_checkbox), receiverBox.isChecked());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		hasTeacher = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_teacher));
		teacherBox.setChecked(hasTeacher);
		// setItemEnabled runs only when the teacher flag is true, so a saved false leaves the
		// first group's enabled state unchanged.
		if(hasTeacher) setItemEnabled(hasTeacher);
		hasParent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_parent));
		parentBox.setChecked(hasParent);
		hasStudent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_student));
		studentBox.setChecked(hasStudent);
		// The aggregate boxes are restored as saved, without being recomputed from the grade
		// selection.
		allBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
		roleBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_role_checkbox)));
		receiverBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_grade_checkbox)));
	}
	
	/**
	 * roles is comma-separated, receiverNames is the parenthesized label, and flag is the state of
	 * the all box at the moment OK was pressed.
	 */
	public static interface onSelectedListener{
		public void onFinishSelected(StringBuffer roles,String receiverNames,boolean flag);
	}

	@Override
	public void onClick(View v) {
		// Each branch updates its own flags, then checkAllStatus always recomputes the aggregates.
		// For example, unchecking the teacher box also unchecks the all-roles and all boxes.
		switch (v.getId()) {
			case R.id.all_receiver_checkbox:
				checkRoleCheckBox(allBox.isChecked());
				checkGradeCheckBox(allBox.isChecked());
				break;
			case R.id.all_receiver_role_checkbox:
				checkRoleCheckBox(roleBox.isChecked());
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
			case R.id.all_receiver_grade_checkbox:
				checkGradeCheckBox(receiverBox.isChecked());
				break;
			default:
				break;
		}
		checkAllStatus();
	}
	
	/**
	 * 检查所有角色选框
	 * @param isCheck
     */
	private void checkRoleCheckBox(boolean isCheck){
		// Sets all four role boxes and the three flags together, and enables or disables the first
		// grade group to match.
		roleBox.setChecked(isCheck);
		teacherBox.setChecked(isCheck);
		parentBox.setChecked(isCheck);
		studentBox.setChecked(isCheck);
		hasStudent = isCheck;
		hasParent = isCheck;
		hasTeacher = isCheck;
		setItemEnabled(isCheck);
	}
	
	/**
	 * 检查所有年级、班级选项
	 * @param isCheck
     */
	private void checkGradeCheckBox(boolean isCheck){
		// The all-grades box is set even when there are no grades. Disabled groups are cleared
		// along with their classes even when selecting all.
		receiverBox.setChecked(isCheck);
		if(adapter == null || CollectionUtils.isEmpty(gradeList)){
			return;
		}
		for(TagItem item : gradeList){
			/*不可点击的组或者取消全选*/
			if(!item.isEnabled() || !isCheck){
				item.setSelected(false);
                setChildCheck(item.getClazzs(), false);
                continue;
            }
            item.setSelected(true);
			setChildCheck(item.getClazzs(), true);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Example: four groups, one disabled and three enabled and selected, gives 3 + 1 == 4, so
	 * all-grades is checked; with one enabled group unselected, 2 + 1 != 4, so it is cleared. A
	 * disabled group counts as disabled whether or not it is selected. With an empty list,
	 * all-grades is left as it was.
	 */
	private void checkAllStatus(){
		if(adapter != null){
			List<TagItem> list = adapter.getGroupList();
			if(!CollectionUtils.isEmpty(list)){
				int checkCount = 0; //选中数量
				int enableCount = 0; //不可点击的项目
				for(TagItem item : list){
					if(item.isEnabled() && item.isSelected()){
						checkCount++;
					}else if(!item.isEnabled()){
						enableCount++;
					}
				}
				// 选中数量 + 不可点击数量 == 所有项目数量，则选中全部年级项
				if(checkCount + enableCount == list.size()){
					receiverBox.setChecked(true);
				}else{
					receiverBox.setChecked(false);
				}
				adapter.notifyDataSetChanged();
			}
		}
		//检查全部角色
		if(teacherBox.isChecked() && parentBox.isChecked() && studentBox.isChecked()){
			roleBox.setChecked(true);
		}else{
			roleBox.setChecked(false);
		}
		//检查所有角色与班级
		if(receiverBox.isChecked() && roleBox.isChecked()){
			allBox.setChecked(true);
		}else{
			allBox.setChecked(false);
		}
	}
	
	/**
	 * A group without classes (null list) is skipped.
	 */
	private void setChildCheck(List<ClassNoticeReceiver> list, boolean check){
		if(list == null){
			return;
		}
		for(ClassNoticeReceiver receiver : list){
			receiver.setChecked(check);
		}
	}
	
	/**
	 * A group tap toggles the group and sets all its classes to the same state. A class tap
	 * selects the group once every class is checked, and deselects it when any class is unchecked.
	 */
	private SNoticeReceiverAdapter.SNoticeReceiverOperation operation = new SNoticeReceiverAdapter.SNoticeReceiverOperation() {
		
		@Override
		public void onGroupSelect(int groupIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem == null){
				return;
			}
			if(groupItem.isSelected()){ //已经选中，取消选中
				groupItem.setSelected(false);
				setChildCheck(groupItem.getClazzs(), false);
			}else{
				groupItem.setSelected(true);
				setChildCheck(groupItem.getClazzs(), true);
			}
			checkAllStatus();
		}
		
		@Override
		public void onChildSelect(int groupIndex, int childIndex) {
			TagItem groupItem = gradeList.get(groupIndex);
			if(groupItem == null){
				return;
			}
			// getClazzs is expected to be non-null here because childIndex came from the displayed
			// children.
			ClassNoticeReceiver receiver = groupItem.getClazzs().get(childIndex);
			if(receiver == null){
				return;
			}
			if(!receiver.isChecked()){ //未选中
				receiver.setChecked(true);
				//如果该组班级全部选中，则该组也选中
				int checkCount = 0;
				for(ClassNoticeReceiver info : groupItem.getClazzs()){
					if(info.isChecked()){
						checkCount++;
					}
				}
				// Example: three classes with two already checked; checking the third makes
				// checkCount 3 == 3, so the group becomes selected.
				if(checkCount == groupItem.getClazzs().size()){
					groupItem.setSelected(true);
				}
			}else{
				receiver.setChecked(false);
				if(groupItem.isSelected()){
					groupItem.setSelected(false);
				}
			}
			checkAllStatus();
		}
	};
}
