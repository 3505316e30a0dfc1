/*
 * Shows notice receivers as an expandable list: each TagItem group holds ClassNoticeReceiver
 * children from getClazzs, with a checkbox on both levels. The adapter never changes isSelected or
 * isChecked itself. Checkbox clicks are forwarded to the SNoticeReceiverOperation set through
 * setOperation, and each bind redraws the checkboxes from those flags. A disabled group whose id
 * is certified_teachers is the one case handled here: its click is undone and a warning shown.
 * setGroupList swaps the data and triggers a redraw.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import java.util.List;

public class SNoticeReceiverAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<TagItem> groupList;
	private SNoticeReceiverOperation operation;

	public SNoticeReceiverAdapter(List<TagItem> groupList, Context context) {
		super();
		this.groupList = groupList;
		this.context = context;
	}

	/**
	 * Replaces the data and calls notifyDataSetChanged so the list rebinds.
	 */
	public void setGroupList(List<TagItem> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}
	
	public List<TagItem> getGroupList(){
		return groupList;
	}
	
	

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts zero children when the group list is null or the group's class list is null.
		return (groupList == null || groupList.get(groupPosition).getClazzs() == null) ? 0 : groupList
				.get(groupPosition).getClazzs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole class list, not the single child; callers must index it with
		// childPosition themselves.
		return groupList.get(groupPosition).getClazzs();
	}

	/**
	 * Group and child ids are just their positions.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewGroupHolder {
		public ImageView ivTag;
		public CheckBox chechAll;
		public TextView tvName, tvNum;
	}

	class ViewChildHolder {
		public ImageView ivIcon;
		public CheckBox cbSelected;
		public TextView tvName;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice_conversation_contact_group, null);
			holder = new ViewGroupHolder();
			holder.ivTag = (ImageView) convertView
					.findViewById(R.id.view_item_contact_group_iv);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.view_item_contact_group_tv);
			holder.tvNum = (TextView) convertView
					.findViewById(R.id.view_item_contact_group_nums);
			holder.chechAll = (CheckBox) convertView.findViewById(R.id.view_item_contact_check_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder) convertView.getTag();
		}
		final TagItem groupItem = groupList.get(groupPosition);
		if (groupItem != null) {
			holder.tvName.setText(groupItem.getName());
			holder.chechAll.setChecked(groupItem.isSelected());
			// The arrow drawable follows the expanded state on every bind.
			if (isExpanded) {
				holder.ivTag
						.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
			} else {
				holder.ivTag
						.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
			}
			// A new listener is set on each bind so the captured groupItem and groupPosition match
			// the row currently shown.
			holder.chechAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so it is forced back to unchecked and
					// the operation is not told.
					if(!groupItem.isEnabled() && "certified_teachers".equals(groupItem.getId())){
						((CheckBox)v).setChecked(false);
						FoxToast.showWarning(context, R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
					}else{
						// Without an operation, the toggle is only visual and the next bind resets
						// it from isSelected.
						if (operation != null) {
							operation.onGroupSelect(groupPosition);
						}
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewChildHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice_conversation_contact_child, null);
			holder = new ViewChildHolder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.view_item_contact_child_tv);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.view_item_contact_child_icon);
			holder.cbSelected = (CheckBox) convertView
					.findViewById(R.id.cb_user_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		// Indexes the group's class list directly.
		ClassNoticeReceiver childItem = groupList.get(groupPosition).getClazzs().get(childPosition);
		if (childItem != null) {
			holder.tvName.setText(childItem.getName());
			// The child icon is always hidden.
			holder.ivIcon.setVisibility(View.GONE);
			holder.cbSelected.setChecked(childItem.isChecked());
			holder.cbSelected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports the position pair; the receiver decides what changes.
					if (operation != null) {
						operation.onChildSelect(groupPosition,childPosition);
					}
				}
			});
		}
		return convertView;
	}

	

	public SNoticeReceiverOperation getOperation() {
		return operation;
	}

	public void setOperation(SNoticeReceiverOperation operation) {
		this.operation = operation;
	}



	/**
	 * Implemented by the host to apply selection changes for a single class or a whole group.
	 */
	public interface SNoticeReceiverOperation{
		public void onChildSelect(int groupPos,int childPos);
		public void onGroupSelect(int groupPos);
	}

}
