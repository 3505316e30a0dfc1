/*
 * Renders a list of ClassNoticeReceiver items as rows showing each receiver's name and checked
 * state, reusing the child-row layout and holder class of ContactItemListAdapter; the items and
 * mContext come from ArrayListAdapter.
 */
package cn.com.belterix.notice.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.contact.adapter.ContactItemListAdapter;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;

public class ClassNoticeReceiverAdapter extends ArrayListAdapter<ClassNoticeReceiver> {

    public ClassNoticeReceiverAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItemListAdapter.ViewChildHolder viewHolder;

        // A row is inflated and its holder stored in the tag only the first time; recycled rows
        // read the holder back, so every widget set below must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_conversation_contact_child, null);
            viewHolder = new ContactItemListAdapter.ViewChildHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_child_tv);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
            viewHolder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_user_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactItemListAdapter.ViewChildHolder) convertView.getTag();
        }
        ClassNoticeReceiver receiver = getItem(position);
        viewHolder.tvName.setText(receiver.getName());
        // The icon is hidden for every row, and the check box is made non-clickable, so its state
        // only changes through the receiver's isChecked value on the next redraw.
        viewHolder.ivIcon.setVisibility(View.GONE);
        viewHolder.cbSelected.setChecked(receiver.isChecked());
        viewHolder.cbSelected.setClickable(false);
        return convertView;
    }

}
