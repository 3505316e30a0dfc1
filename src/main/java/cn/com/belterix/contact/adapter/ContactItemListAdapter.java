/*
 * Binds ContactItem entries held by the ArrayListAdapter base into rows with an avatar, a name and
 * a checkbox. Items whose status is "forum" load a group avatar, and all others load a user
 * avatar; both URLs are built from the base URL in SettingManager. The checkbox only displays
 * selection taken from the item data and is made non-clickable. When selectAble is false the
 * checkbox is hidden instead.
 */
package cn.com.belterix.contact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.ContactItem;

import com.utils.BitmapManager;

public class ContactItemListAdapter extends ArrayListAdapter<ContactItem> {

	/**
	 * Fixed at construction; the one-argument constructor passes true.
	 */
	private boolean selectAble;
	private BitmapManager bitmapManager;
	
	public ContactItemListAdapter(Activity context) {
		this(context, true);
	}

	public ContactItemListAdapter(Activity context, boolean selectAble) {
		super(context);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		this.selectAble = selectAble;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_conversation_contact_child, parent, false);
			holder = new ViewChildHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_child_tv);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
			holder.cbSelected = (CheckBox)convertView.findViewById(R.id.cb_user_selected);
			convertView.setTag(holder);
		}
		else
			holder = (ViewChildHolder) convertView.getTag();
		ContactItem item = getItem(position);
		// Forum items fall back to the group icon and people fall back to the default avatar while
		// the image loads or if it fails.
		if ("forum".equals(item.getStatus())) {
			String url = Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), item.getId());
			bitmapManager.displayRoundImage(url, holder.ivIcon, R.drawable.interaction_group);
		}
		else {
			String url = Constants.buildAvatarUrl(SettingManager.getBaseUrl(), item.getId());
			bitmapManager.displayRoundImage(url, holder.ivIcon, R.drawable.default_avatar);
		}
		holder.tvName.setText(item.getName());
		if(selectAble){
			// Items wrapping a User show that user's checked flag, and items without one show
			// their own selected flag.
			if (item.getUser()!= null) {
				holder.cbSelected.setChecked(item.getUser().isChecked());
				// Not clickable, so tapping the box never changes it; the state changes only
				// through the item data and a rebind.
				holder.cbSelected.setClickable(false);
			}
			else {
				holder.cbSelected.setChecked(item.getSelected());
				holder.cbSelected.setClickable(false);
			}
		}
		else{
			// The box is hidden rather than unchecked, and since selectAble never changes,
			// recycled rows stay consistent.
			holder.cbSelected.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewChildHolder {
		public TextView tvName;
		public ImageView ivIcon;
		public CheckBox cbSelected;
	}
}
