/*
 * Backs an expandable contact list where each group is a ContactGroup and each child is one of
 * that group's User entries. Rows are inflated once and reused through the holder stored in the
 * view tag. Every bind reads straight from groupList, so new data reaches the screen by calling
 * update(), which swaps the list and calls notifyDataSetChanged. In the selection modes named by
 * viewFlag, row and group checkboxes report toggles to the OnRefreshCheckedListener. With no
 * viewFlag, teachers get call and SMS buttons for each contact, and tapping any avatar opens
 * SignatureActivity for that user.
 */
package cn.com.belterix.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.SimUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class ContactExpLVAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Never null: the constructor and update() both replace a null argument with an empty list.
	 */
	private List<ContactGroup> groupList;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private String baseUrl;
	private Context ctx;
	/**
	 * "group_view", "group_info_view" and "group_members_view" turn on the checkboxes, null turns
	 * on the teacher-only call and SMS buttons, and any other value shows neither.
	 */
	private String viewFlag;
	/**
	 * Written by each child checkbox click just before it is passed to the listener; the shown
	 * code reads it nowhere else.
	 */
	private boolean isChecked;
	/**
	 * May be null; every call site checks it before calling.
	 */
	private OnRefreshCheckedListener mRefreshCheckedListener;
	
	/**
	 * refreshChecked receives the new state of one user, and refreshAllChecked receives the new
	 * state of a whole group.
	 */
	public interface OnRefreshCheckedListener{
		public void refreshChecked(boolean isChecked, int groupPosition, int childPosition);
		public void refreshAllChecked(boolean isChecked, int groupPosition);
	}
	
	public OnRefreshCheckedListener getmRefreshCheckedListener() {
		return mRefreshCheckedListener;
	}

	public void setmRefreshCheckedListener(
			OnRefreshCheckedListener mRefreshCheckedListener) {
		this.mRefreshCheckedListener = mRefreshCheckedListener;
	}

	/**
	 * The context must supply a LayoutInflater and is also used to start activities and show
	 * warnings. The bitmap loader comes from the app-wide AppContext singleton.
	 */
	public ContactExpLVAdapter(List<ContactGroup> groupList,
			Context context, String domainUrl, String viewFlag){
		if(groupList != null)
			this.groupList = groupList;
		else
			this.groupList = new ArrayList<ContactGroup>();
		this.viewFlag = viewFlag;
		baseUrl = domainUrl;
		ctx = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	
	/**
	 * Replaces the whole data set rather than merging, then asks the list to rebind every visible
	 * row.
	 */
	public void update(List<ContactGroup> groupList){
		if(groupList != null)
			this.groupList = groupList;
		else
			this.groupList = new ArrayList<ContactGroup>(0);
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return  groupList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions inside the group, so they follow list order rather than
		// identifying the user.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with a null user list reports zero children, so getChild is never asked for an
		// entry in it.
		return groupList.get(groupPosition).getList() != null ? groupList.get(groupPosition).getList().size() : 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup viewgroup) {
		ViewChildHolder holder;
		// Only inflate when the list offers no recycled row; otherwise reuse the holder kept in
		// the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_conversation_contact_child, null);
			holder = new ViewChildHolder();
			holder.tvName = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
			holder.ivIcon = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
			holder.cbSelected = (CheckBox)view.findViewById(R.id.cb_user_selected);
			holder.ivCallTelephone = (ImageView)view.findViewById(R.id.call_telephone_iv);
			holder.ivSendSMS = (ImageView)view.findViewById(R.id.send_sms_iv);
			view.setTag(holder);
		}
		else
			holder = (ViewChildHolder) view.getTag();
		// Concatenation turns the user id into text for the avatar URL and the profile intent.
		final String id = ""+groupList.get(groupPosition).getList().get(childPosition).getUserId();
		final String role = groupList.get(groupPosition).getList().get(childPosition).getRole();
		final String name = groupList.get(groupPosition).getList().get(childPosition).getName();
		// The listener is reattached on each bind so a recycled row opens the profile of the user
		// it now shows.
		holder.ivIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seeProfile(id, role, name);
			}
		});
		String url = Constants.buildAvatarUrl(baseUrl, id);
		bitmapManager.displayRoundImage(url, holder.ivIcon, -1);
		holder.tvName.setText(groupList.get(groupPosition).getList().get(childPosition).getName());
		// Both buttons are hidden first; only the teacher branch below shows them again, so a
		// recycled row never keeps another contact's buttons.
		holder.ivCallTelephone.setVisibility(View.GONE);
		holder.ivSendSMS.setVisibility(View.GONE);
		// Selection mode, except for users whose role is "system", who can never be selected.
		if(viewFlag != null && ("group_view".equals(viewFlag) || "group_info_view".equals(viewFlag)|| "group_members_view".equals(viewFlag)) && !"system".equals(role)){
			holder.cbSelected.setVisibility(View.VISIBLE);
			if(groupList.get(groupPosition).getList().get(childPosition).isChecked())
				holder.cbSelected.setChecked(true);
			else
				holder.cbSelected.setChecked(false);
			holder.cbSelected.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The new state is the negation of the model flag, not the checkbox state.
					// Nothing here writes the User, so the listener has to update it and refresh;
					// otherwise the next bind puts the old state back.
					isChecked = !groupList.get(groupPosition).getList().get(childPosition).isChecked();
					if(mRefreshCheckedListener != null){
						mRefreshCheckedListener.refreshChecked(isChecked, groupPosition, childPosition);
					}
				}
			
			});
			
			// Users already in the group (isHas) get the fixed drawable and a disabled box, so
			// they cannot be toggled, but getCheckCount still counts them.
			if(groupList.get(groupPosition).getList().get(childPosition).isHas()){
				holder.cbSelected.setBackgroundResource(R.drawable.forum_members_checker_enable);
				holder.cbSelected.setEnabled(false);
			}else{
				holder.cbSelected.setBackgroundResource(R.drawable.forum_members_selected);
				holder.cbSelected.setEnabled(true);
			}
		}
		else if("system".equals(role)){
			// System users never show a checkbox, whatever viewFlag is.
			holder.cbSelected.setVisibility(View.GONE);
		}
		else if(viewFlag == null){
			holder.cbSelected.setVisibility(View.GONE);
			// Call and SMS buttons appear only when the signed-in host is a teacher.
			if(AppContext.getInstance().getHost().isTeacher()){
				holder.ivCallTelephone.setVisibility(View.VISIBLE);
				holder.ivSendSMS.setVisibility(View.VISIBLE);
				final String telephone = groupList.get(groupPosition).getList().get(childPosition).getMobile();
				// Whether a number exists is decided at bind time, while the SIM check runs at
				// click time.
				final boolean hasTelephone = !TextUtils.isEmpty(telephone);
				holder.ivCallTelephone.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(hasTelephone){
							// With no usable SIM, a warning is shown instead of opening the
							// dialer.
							boolean isSimCanUse = SimUtils.isCanUseSim(ctx);
							if(isSimCanUse)
								ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone)));
							else
								FoxToast.showWarning(ctx, ctx.getString(R.string.warn_simcard_not_available), Toast.LENGTH_SHORT);
						}else{
							FoxToast.showWarning(ctx, ctx.getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
						}
					}
				
				});
				holder.ivSendSMS.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(hasTelephone){
							boolean isSimCanUse = SimUtils.isCanUseSim(ctx);
							if(isSimCanUse){
								// Opens an SMS composer addressed to the contact, with an empty
								// body.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:"+telephone));
								intent.putExtra("address", telephone);
								intent.putExtra("sms_body", ""); 
								intent.setType("vnd.android-dir/mms-sms");
								ctx.startActivity(intent);
							}else
								FoxToast.showWarning(ctx, ctx.getString(R.string.warn_simcard_not_available), Toast.LENGTH_SHORT);
						}else{
							FoxToast.showWarning(ctx, ctx.getString(R.string.warn_telephone_number_not_found), Toast.LENGTH_SHORT);
						}
					}
				
				});
			}	
		}
		return view;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup viewgroup) {
		View view = convertView;
		ViewGroupHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_conversation_contact_group, null);
			holder = new ViewGroupHolder();
			holder.ivTag = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
			holder.tvName = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
			holder.tvNum = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
			holder.cbAllSelected = (CheckBox)view.findViewById(R.id.cb_all_selected);
			view.setTag(holder);
		}
		else
			holder = (ViewGroupHolder) view.getTag();
		// The count shown is the plain group size, and selection mode overwrites it below.
		holder.tvName.setText(groupList.get(groupPosition).getName());
		List<User> userList = groupList.get(groupPosition).getList();
		if(userList != null)
			holder.tvNum.setText(String.valueOf(userList.size()));
		else
			holder.tvNum.setText("0");
		if (isExpanded)
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem) ;
		else
			holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
		// The group checkbox mirrors the ContactGroup flag, not the state of its users.
		if (groupList.get(groupPosition).isChecked())
			holder.cbAllSelected.setChecked(true);
		else
			holder.cbAllSelected.setChecked(false);
		if (viewFlag != null && ("group_view".equals(viewFlag) || "group_info_view".equals(viewFlag) || "group_members_view".equals(viewFlag))) {
			holder.cbAllSelected.setVisibility(View.VISIBLE);
			// Shows "selected/total", where selected counts checked users plus users already in
			// the group. For example, two checked and one already present out of five gives "3/5".
			holder.tvNum.setText(this.getCheckCount(userList) + "/"+ (userList != null ? userList.size() : 0));
			holder.cbAllSelected.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Unchecking clears the group flag and resets checkedCount to 0, while
					// checking only sets the flag. The listener decides which users change, and
					// notifyDataSetChanged then redraws the counts and children.
					if(groupList.get(groupPosition).isChecked())
					{
						((CheckBox)v).setChecked(false);
						groupList.get(groupPosition).setChecked(false);
						groupList.get(groupPosition).setCheckedCount(0);
						if(mRefreshCheckedListener != null)
							mRefreshCheckedListener.refreshAllChecked(false, groupPosition);
					}
					else
					{
						((CheckBox)v).setChecked(true);
						groupList.get(groupPosition).setChecked(true);
						if(mRefreshCheckedListener != null)
							mRefreshCheckedListener.refreshAllChecked(true, groupPosition);
					}
					notifyDataSetChanged();
				}
			});
		}
		else
			holder.cbAllSelected.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * Caches the group row's views so findViewById runs only when the row is first inflated.
	 */
	static class ViewGroupHolder {
		public ImageView ivTag;
		public TextView tvName;
		public TextView tvNum;
		public CheckBox cbAllSelected;
	}
	
	/**
	 * Caches the child row's views, including the call and SMS buttons that only some modes show.
	 */
	static class ViewChildHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public CheckBox cbSelected;
		public ImageView ivCallTelephone;
		public ImageView ivSendSMS;
	}
	
	/**
	 *  统计该组里面选中或已加入的用户数
	 */
	
	private int getCheckCount(List<User> userList) {
		int checkCount = 0;
		
		if (userList == null)
		{
			checkCount = 0;
		}
		else 
		{
			for(User item : userList)
			{
				// A user that is both checked and already present is counted once.
				if(item.isChecked() || item.isHas())
				{
					checkCount = checkCount+1;
				}
			}			
		}
		return checkCount;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public boolean hasStableIds() {
		// Reports stable ids even though the ids above are positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}

	/**
	 * Starts SignatureActivity in contact mode, passing the user id as text together with the role
	 * and name.
	 */
	private void seeProfile(String id,String role,String name) {
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", id);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.putExtra(SignatureActivity.CONTACT, true);
		intent.setClass(ctx, SignatureActivity.class);
		ctx.startActivity(intent);
	}
	
}
