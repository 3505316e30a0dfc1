/*
 * Lets the user pick who receives a notice: roles through teacher, parent and student boxes, and
 * recipients through a three-level tree of grade items, child items and class receivers shown in
 * the recycler view. Grade data arrives through setGradeList and loadComplete, which can run
 * before or after the view exists, so the loadComplete flag and the root and adapter null checks
 * decide what runs. Every click updates selection state up the tree and then re-evaluates the all
 * box. Role box states are saved in the setting manager on stop and restored on resume. The
 * confirm button validates the choice, passes role and label strings to the listener and pops the
 * back stack.
 */
package cn.com.belterix.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewAdapter;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.notice.viewbinder.ClassViewBinder;
import cn.com.belterix.notice.viewbinder.GradeViewBinder;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.widget.DividerItemDecoration;

import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchoolNoticeFragment extends BaseFragment
		implements View.OnClickListener, NoticeReceiverList {

	/**
	 * Filled by the generated view binder from the header ids.
	 */
	@Bind(R.id.header_back) 			View 			back;
	@Bind(R.id.header_title) 		TextView 	titleTv;
	@Bind(R.id.header_operate) 		TextView 	operateTv;

	/**
	 * Created in initListView, so it is null until the view exists; loadComplete checks for that.
	 */
	private TreeViewAdapter adapter;

	private SettingManager setting;
	/**
	 * Receives the final selection from the confirm button; onDestroy clears it.
	 */
	private OnSelectedListener l;
	private LoadingWindow loading;

	/**
	 * Found by id in initListView from the inflated layout, not by annotation.
	 */
	LinearLayout 		llChooseAll;
	CheckBox 		teacherBox;
	CheckBox 		parentBox;
	CheckBox 		studentBox;
	CheckBox 		allBox;

	/**
	 * Mirror the role boxes. The confirm handler reads them, and onResume reloads them from
	 * settings.
	 */
	private boolean hasTeacher = false;
	private boolean hasParent = false;
	private boolean hasStudent = false;

	/**
	 * The same list instance is handed to the adapter, and buildTreeNode clears and refills it in
	 * place.
	 */
	private List<TreeNode> list = new ArrayList<>();

	private List<TagItem> gradeList = new ArrayList<>();
	/**
	 * Set by loadComplete so that initLoading, if it runs later, does not show the loading window
	 * for data that is already here.
	 */
	private boolean loadComplete = false;

	@Override
	public void setGradeList(List<TagItem> gradeList) {
		this.gradeList = gradeList;
		// The tree is rebuilt but the adapter is not notified here; loadComplete does the refresh.
		buildTreeNode();
	}

	@Override
	public void setOnSelectedListener(OnSelectedListener l) {
		this.l = l;
	}

	/**
	 * Rebuilds the roots from gradeList: one node per grade, its children under it, and class
	 * receivers under each child; a null children or classes list just gives a node with no
	 * children. Example: one grade with two children, the first holding three classes, yields one
	 * root, two child nodes and three leaves.
	 */
	private void buildTreeNode() {
		list.clear();
		for (TagItem item: gradeList) {
			TreeNode root = new TreeNode<>(item);
			list.add(root);
			if (item.getChildren() != null) {
				for (TagItem child: item.getChildren()) {
					TreeNode node = new TreeNode<>(child);
					root.addChild(node);
					if (child.getClazzs() != null) {
						for (ClassNoticeReceiver receiver: child.getClazzs()) {
							TreeNode subNode = new TreeNode<>(receiver);
							node.addChild(subNode);
						}
					}
				}
			}
		}
	}

	/**
	 * Stays null before onCreateView, which makes loadComplete return early.
	 */
	private View		root;
	@Bind(R.id.recyclerView) RecyclerView rv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = AppContext.getInstance().getSettingManager();
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.school_notice_layout, container, false);
		initListView(root);
		// performClick toggles the checkbox first and then runs its click listener, so onClick
		// sees the new allBox state.
		llChooseAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allBox.performClick();
			}
		});
		// The order matters: initListView assigns the checkbox fields that initCheckedListener and
		// the header handlers use.
		initHeader();
		initCheckedListener();
		initLoading();
		return root;
	}

	private void initListView(View header) {
		teacherBox = (CheckBox) header.findViewById(R.id.notifacation_receiver_checkbox_teacher);
		parentBox = (CheckBox) header.findViewById(R.id.notifacation_receiver_checkbox_parent);
		studentBox = (CheckBox) header.findViewById(R.id.notifacation_receiver_checkbox_student);
		allBox = (CheckBox) header.findViewById(R.id.all_receiver_checkbox);
		llChooseAll = (LinearLayout) header.findViewById(R.id.ll_choose_all);

		rv.setLayoutManager(new LinearLayoutManager(getContext()));

		// GradeViewBinder gets this fragment; the cb_all_selected branch of onClick reads the
		// TreeNode from the clicked view's tag.
		adapter = new TreeViewAdapter(list, Arrays.asList(new TreeViewBinder[]{
				// 年级绑定视图
				new GradeViewBinder(this),
				// 班级绑定视图
				new ClassViewBinder()}));
		//设置分割线
		rv.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		rv.setAdapter(adapter);
		adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
			@Override
			public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
				// Only leaves react to a tap, and every path returns false.
				if (!node.isLeaf()) {
					return false;
				}
				// A leaf is either a class receiver or a child item that has no classes.
				if (node.getContent() instanceof ClassNoticeReceiver) {
					ClassNoticeReceiver receiver = (ClassNoticeReceiver) node.getContent();
					receiver.setChecked(!receiver.isChecked());
					adapter.notifyItemChanged(holder.getLayoutPosition());
					// Recomputes each ancestor's selected state with isChecked and redraws it, but
					// only for ancestors whose layout position is not -1.
					for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
						int pos = adapter.getLayoutPosition(parent);
						if (pos != -1) {
							TagItem parentTag = (TagItem) parent.getContent();
							parentTag.setSelected(isChecked(parentTag));
							adapter.notifyItemChanged(pos);
						}
					}
					checkAllStatus();
				} else {
					TagItem tagItem = (TagItem) node.getContent();
					// setItemEnabled disables this item while the teacher role is off, so tapping
					// it only shows a warning.
					if (!tagItem.isEnabled()
							&& "certified_teachers".equals(tagItem.getId())) {
						FoxToast.showWarning(getActivity(), R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
						return false;
					}
					// setChecked cascades the new state to the item's children and classes before
					// the ancestors are updated.
					setChecked(tagItem, !tagItem.isSelected());
					adapter.notifyItemChanged(holder.getLayoutPosition());
					for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
						int pos = adapter.getLayoutPosition(parent);
						if (pos != -1) {
							TagItem parentTag = (TagItem) parent.getContent();
							parentTag.setSelected(isChecked(parentTag));
							adapter.notifyItemChanged(pos);
						}
					}
					checkAllStatus();
				}
				return false;
			}

			@Override
			public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {

			}
		});
	}

	private void initCheckedListener() {
		// Each box starts unchecked here; onResume, which runs afterwards, restores the saved
		// states.
		teacherBox.setChecked(false);
		teacherBox.setOnClickListener(this);
		parentBox.setChecked(false);
		parentBox.setOnClickListener(this);
		studentBox.setChecked(false);
		studentBox.setOnClickListener(this);
		allBox.setChecked(false);
		allBox.setOnClickListener(this);
	}

	/**
	 * 父级节点check状态 由下级决定
	 * 根据tag判断子级是否完全
	 */
	private boolean isChecked(TagItem exp) {
		// Without children, the result is true only when the class list is non-empty and every
		// class is checked, so an empty or null list gives false. With children, every child's
		// classes must all be checked, or a child with a null class list must itself be selected.
		// Example: a grade whose child has one checked and one unchecked class returns false at
		// the unchecked class.
		boolean result = false;

		// 没有下级分类时按班级判断
		if (CollectionUtils.isEmpty(exp.getChildren())) {
			if (!CollectionUtils.isEmpty(exp.getClazzs())) {
				List<ClassNoticeReceiver> list = exp.getClazzs();
				for (ClassNoticeReceiver clazz : list) {
					if (!clazz.isChecked()) {
						return result;
					}
				}
				return true;
			}
		} else {
			for (TagItem item : exp.getChildren()) {
				List<ClassNoticeReceiver> list = item.getClazzs();
				if (list != null) {
					for (ClassNoticeReceiver clazz : list) {
						if (!clazz.isChecked()) {
							return result;
						}
					}
				} else if (!item.isSelected()) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public void loadComplete() {
		// The flag is set before the early return, so a view created later skips the loading
		// window.
		loadComplete = true;
		if (root == null) {
			return;
		}
		if (loading != null) {
			loading.dismiss();
		}
		// With no adapter or an empty grade list there is nothing to show, so the screen closes.
		if (adapter == null || CollectionUtils.isEmpty(gradeList)) {
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
			return;
		}

		buildTreeNode();
		adapter.refresh(list);
	}

	private void initLoading() {
		// Needs an attached activity, because the window is anchored to its decor view.
		loading = new LoadingWindow(getActivity(), getActivity().getWindow().getDecorView());
		if (!loadComplete) {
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
				// With no grades at all, confirming just closes the screen.
				if (gradeList.size() == 0) {
					getActivity().getSupportFragmentManager().popBackStack();
					return;
				}

				if (!hasParent && !hasStudent && !hasTeacher) {
					FoxToast.showWarning(getActivity(), R.string.view_publish_no_roles, Toast.LENGTH_LONG);
					return;
				}
				// 是否选择班级
				boolean selectedGrade = false;
				// Looks for a selected grade, any checked class, or a selected certified_teachers
				// child that has no classes.
				for (int i = 0; i < gradeList.size(); i++) {
					TagItem grade = gradeList.get(i);
					if (grade.isSelected()) {
						selectedGrade = true;
						break;
					}else{
						//判断是否有选择班级
						if(grade.getChildren() == null) continue;
						for (TagItem child : grade.getChildren()) {
							if(child.getClazzs() == null){
								if("certified_teachers".equals(child.getId()) && child.isSelected()){
									selectedGrade = true;
									break;
								}
								continue;
							}
							for (ClassNoticeReceiver classReceiver : child.getClazzs()) {
								if(classReceiver.isChecked()){
									selectedGrade = true;
									break;
								}
							}
						}
					}
				}
				if (!selectedGrade) {
					FoxToast.showWarning(getActivity(), R.string.select_grade, 100);
					return;
				}
				// Example: with teacher and student on, roles becomes "teacher,student" and
				// receiver becomes "(" plus the two role labels joined by "、" plus ")". Each
				// deleteCharAt strips the trailing separator, and the role check above guarantees
				// at least one was appended.
				StringBuilder roles = new StringBuilder();
				StringBuilder receiver = new StringBuilder();
				receiver.append("(");

				if (hasTeacher) {
					receiver.append(getString(R.string.role_teacher)).append("、");
					roles.append("teacher").append(",");
				}
				if (hasParent) {
					receiver.append(getString(R.string.role_parent)).append("、");
					roles.append("parent").append(",");
				}
				if (hasStudent) {
					receiver.append(getString(R.string.role_student)).append("、");
					roles.append("student").append(",");
				}
				receiver.deleteCharAt(receiver.length() - 1);
				roles.deleteCharAt(roles.length() - 1);

				receiver.append(")");
				if (l != null) {
					l.onFinishSelected(roles, receiver.toString(), allBox.isChecked());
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
	 * The last child of each grade is treated as the staff category, and it is enabled only while
	 * the teacher role is on. A grade with no children is skipped.
	 */
	private void setItemEnabled(boolean isChecked, boolean isRoleChange) {
		// Turning the role off also deselects the category. Turning it on selects it only when the
		// all box is checked. When isRoleChange is true, each grade's selection is recomputed from
		// its children afterwards.
		for(TagItem root : gradeList) {
			if(CollectionUtils.isEmpty(root.getChildren())) {
				continue;
			}
			List<TagItem> classes = root.getChildren();
			//得到教职工节点
			TagItem category = classes.get(classes.size() - 1);
			if(category != null){
				category.setEnabled(isChecked);
				if(!isChecked) {
					category.setSelected(false);
				} else if(allBox.isChecked()) {
					category.setSelected(true);
				}
			}
			if(isRoleChange) {
				root.setSelected(isChecked(root));
			}
		}
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// gradeList is null from here on.
		l = null;
		this.gradeList = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Keys are the decimal strings of the checkbox view ids, matching the reads in onResume.
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_teacher), teacherBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_parent), parentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.notifacation_receiver_checkbox_student), studentBox.isChecked());
		setting.putConfig(String.valueOf(R.id.all_receiver_checkbox), allBox.isChecked());
	}

	@Override
	public void onResume() {
		super.onResume();
		// setChecked does not fire the click listeners, so restoring the boxes does not rerun
		// setItemEnabled or checkAllStatus.
		hasTeacher = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_teacher));
		teacherBox.setChecked(hasTeacher);
		hasParent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_parent));
		parentBox.setChecked(hasParent);
		hasStudent = setting.getBoolean(String.valueOf(R.id.notifacation_receiver_checkbox_student));
		studentBox.setChecked(hasStudent);
		allBox.setChecked(setting.getBoolean(String.valueOf(R.id.all_receiver_checkbox)));
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles before its click listener runs, so isChecked already holds the new
		// state in every case.
		switch (v.getId()) {
		case R.id.all_receiver_checkbox: {
			// Cascades the all state to every grade, then forces the three role boxes, their flags
			// and the category items to match it.
			setCheckedAll(allBox.isChecked());
			checkRoleCheckBox(allBox.isChecked());
		}
		break;
		case R.id.notifacation_receiver_checkbox_teacher: {
			hasTeacher = teacherBox.isChecked();
			setItemEnabled(hasTeacher, true);
			checkAllStatus();
		}
		break;
		case R.id.notifacation_receiver_checkbox_parent: {
			hasParent = parentBox.isChecked();
			// Unchecking a role clears the all box directly, while checking it re-evaluates the
			// all box.
			if (!hasParent) {
				allBox.setChecked(false);
				break;
			}
			checkAllStatus();
		}
		break;
		case R.id.notifacation_receiver_checkbox_student: {
			hasStudent = studentBox.isChecked();
			if (!hasStudent) {
				allBox.setChecked(false);
				break;
			}
			checkAllStatus();
		} break;
		case R.id.cb_all_selected: {
			final TreeNode node = (TreeNode) v.getTag();
			TagItem item = (TagItem) node.getContent();
			if (!item.isEnabled()
					&& "certified_teachers".equals(item.getId())) {
				((CheckBox) v).setChecked(false);
				FoxToast.showWarning(getActivity(), R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
			} else {
				setChecked(item, !item.isSelected());
				// Unlike the tap handler, this updates every ancestor whether or not it is laid
				// out, then redraws the whole list.
				for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
					TagItem parentTag = (TagItem) parent.getContent();
					parentTag.setSelected(isChecked(parentTag));
				}
				adapter.notifyDataSetChanged();
			}
			checkAllStatus();
		}
		break;
		default:
			break;
		}
	}

	private void checkRoleCheckBox(boolean check){
		// Sets the boxes and flags together so the confirm handler and the boxes agree.
		allBox.setChecked(check);
		teacherBox.setChecked(check);
		parentBox.setChecked(check);
		studentBox.setChecked(check);
		hasStudent = hasParent = hasTeacher = check;
		setItemEnabled(check, false);
	}

	private void checkAllStatus(){
		// The all box ends checked only when all three roles are on and every grade is selected;
		// with an empty grade list and all three roles on, it ends checked.
		if (teacherBox.isChecked() && studentBox.isChecked() && parentBox.isChecked()) {
			boolean all = true;
			for (TagItem group: gradeList) {
				if (!group.isSelected()) {
					all = false;
					break;
				}
			}
			allBox.setChecked(all);
		} else {
			allBox.setChecked(false);
		}
	}

	private void setCheckedAll(boolean checked) {
		// Each grade is cascaded separately, so a disabled child in any grade can switch the
		// teacher role on (see setChecked).
		for(TagItem grade : gradeList) {
			setChecked(grade, checked);
		}
	}

	private void setChecked(TagItem item, boolean isChecked){
		// Example: deselecting a grade whose category child is disabled checks the teacher box,
		// enables the category items through setItemEnabled, and leaves that child selected while
		// the other children and their classes are cleared.
		item.setSelected(isChecked);
		if (item.getChildren() != null) {
			for (TagItem child: item.getChildren()) {
				if (!child.isEnabled()) {
					teacherBox.setChecked(true);
					hasTeacher = true;
					setItemEnabled(true, false);
					child.setSelected(true);
					continue;
				}
				child.setSelected(isChecked);
				List<ClassNoticeReceiver> list = child.getClazzs();
				if (list != null) {
					for (ClassNoticeReceiver receiver : list) {
						receiver.setChecked(isChecked);
					}
				}
			}
		} else if (item.getClazzs() != null) {
			List<ClassNoticeReceiver> list = item.getClazzs();
			for (ClassNoticeReceiver receiver : list) {
				receiver.setChecked(isChecked);
			}
		}
	}
}
