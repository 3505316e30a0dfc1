/*
 * Backs an expandable receiver picker. Each TagItem is a group header with a select-all box and an
 * expand arrow, and the entries from its getClazzs are child rows with their own boxes. Taps are
 * passed by position to the SNoticeReceiverOperation given to setOperation; with none set, taps do
 * nothing beyond toggling the box. Boxes are redrawn from isSelected and isChecked on every bind,
 * so a tap lasts only if those flags change. A disabled "certified_teachers" group unchecks its
 * box and warns without reaching the operation.
 */
package cn.com.belterix.notice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;

import java.util.List;

public class SNoticeReceiverAdapter extends BaseExpandableListAdapter {
	
	private List<TagItem> groupList;
	private Context context;
	private SNoticeReceiverOperation operation;

	public SNoticeReceiverAdapter(List<TagItem> groupList, Context context){
		this.groupList = groupList;
		this.context = context;
	}

	/**
	 * Replaces the groups and redraws both headers and children.
	 */
	public void setGroupList(List<TagItem> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}
	
	public List<TagItem> getGroupList() {
		return groupList;
	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group list or a null clazzs list gives 0 children.
		return  (groupList != null && groupList.get(groupPosition).getClazzs() != null )
				?  groupList.get(groupPosition).getClazzs().size() 
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getClazzs();
	}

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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewGroupHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice_conversation_contact_group, null);
			holder = new ViewGroupHolder();
			holder.ivTag = (ImageView) convertView.findViewById(R.id.view_item_contact_group_iv);
			holder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_group_tv);
			holder.tvNum = (TextView) convertView.findViewById(R.id.view_item_contact_group_nums);
			holder.chechAll =  (CheckBox) convertView.findViewById(R.id.view_item_contact_check_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewGroupHolder)convertView.getTag();
		}
		final TagItem groupItem = groupList.get(groupPosition);
		// A null group skips binding, so the recycled header keeps its earlier text, box state and
		// listener.
		if (groupItem != null) {
			holder.tvName.setText(groupItem.getName());
			holder.chechAll.setChecked(groupItem.isSelected());
			// The arrow icon follows the expanded state passed in on each bind.
			if(isExpanded){
				holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
			}else{
				holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
			}
			// An OnClickListener is used instead of OnCheckedChangeListener, so the setChecked
			// call during binding never reaches the operation; only user taps do.
			holder.chechAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click has already toggled the box, so it is forced back to unchecked
					// before the warning.
					if(!groupItem.isEnabled() && "certified_teachers".equals(groupItem.getId())){
						((CheckBox)v).setChecked(false);
						FoxToast.showWarning(context, R.string.warn_notice_role_select, Toast.LENGTH_SHORT);
						return;
					}
					if (operation != null) {
						operation.onGroupSelect(groupPosition);	
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice_conversation_contact_child, null);
			holder = new ViewChildHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_child_tv);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
			holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_user_selected);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewChildHolder) convertView.getTag();
		}
		
		// Children are indexed straight into the group's clazzs list.
		final ClassNoticeReceiver childItem = groupList.get(groupPosition).getClazzs()
				.get(childPosition);
		if(childItem != null){
			holder.tvName.setText(childItem.getName());
			// The child icon is hidden on every row.
			holder.ivIcon.setVisibility(View.GONE);
			holder.cbSelected.setChecked(childItem.isChecked());
			holder.cbSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(operation != null){
						operation.onChildSelect(groupPosition, childPosition);
					}
				}
			});
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events.
		return true;
	}
	
	class ViewGroupHolder {
		public ImageView ivTag;
		public TextView tvName;
		public TextView tvNum;
		public CheckBox chechAll;
	}

	class ViewChildHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public CheckBox cbSelected;
	}

	public SNoticeReceiverOperation getOperation() {
		return operation;
	}

	public void setOperation(SNoticeReceiverOperation operation) {
		this.operation = operation;
	}

	/**
	 * Both callbacks receive list positions rather than items, so they resolve against the current
	 * groupList.
	 */
	public interface SNoticeReceiverOperation {
		void onGroupSelect(int groupPosition);

		void onChildSelect(int groupPosition, int childPosition);
	}

}
