/*
 * Binds a two-level list of class groups and their notice receivers for choosing who gets a
 * notice. Group rows show a name, a checked/total count, an expand arrow and a select-all box.
 * Child rows show an avatar, a name and a per-receiver box. Checked state is read from the
 * ClassNoticeGroup and ClassNoticeReceiver models, and clicks are reported through
 * OnRefreshCheckedListener. The adapter never writes a receiver's checked flag, so single-receiver
 * changes reach the model only through that listener. update swaps the whole list and redraws.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.daxing.clover.R;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeContactExpLVAdapter extends BaseExpandableListAdapter {

    private Context ctx;
    private List<ClassNoticeGroup> groupList;
    private LayoutInflater inflater;
    private BitmapManager bitmapManager;
    private String baseUrl;
    private String viewFlag;
    /**
     * Format string with two arguments, checked count then total, loaded once in the constructor.
     */
    private String countStr;
    /**
     * Scratch value shared by every child click listener; it only carries the state computed by
     * the latest click until it is handed to the listener.
     */
    private boolean isChecked;
    /**
     * May be null; every call site checks before using it.
     */
    private OnRefreshCheckedListener mRefreshCheckedListener;

    public OnRefreshCheckedListener getmRefreshCheckedListener() {
        return mRefreshCheckedListener;
    }

    public void setmRefreshCheckedListener(OnRefreshCheckedListener mRefreshCheckedListener) {
        this.mRefreshCheckedListener = mRefreshCheckedListener;
    }

    /**
     * A null list becomes an empty list so getGroupCount returns 0 instead of throwing; ctx must
     * be non-null because the format string and inflater are read from it right away.
     */
    public NoticeContactExpLVAdapter(List<ClassNoticeGroup> groupList, Context ctx, String baseUrl, String viewFlag) {
        if (groupList != null) {
            this.groupList = groupList;
        } else {
            this.groupList = new ArrayList<>();
        }
        this.viewFlag = viewFlag;
        this.baseUrl = baseUrl;
        this.ctx = ctx;
        countStr = this.ctx.getResources().getString(R.string.notice_constants_count);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }

    /**
     * Keeps the caller's list itself, with the same null-to-empty rule as the constructor, then
     * asks the list view to rebind every row.
     */
    public void update(List<ClassNoticeGroup> groupList) {
        if (groupList != null) {
            this.groupList = groupList;
        } else {
            this.groupList = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null receiver list counts as zero children, so the group still shows but expands to
        // nothing.
        return (groupList.get(groupPosition).getList() != null ? groupList.get(groupPosition).getList().size() : 0);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewChildHolder holder;
        // Inflates and caches the three child views on first use; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_conversation_contact_child, null);
            holder = new ViewChildHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_child_tv);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
            holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cb_user_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewChildHolder) convertView.getTag();
        }
        String id = new StringBuilder(String.valueOf(groupList.get(groupPosition).getList().get(childPosition).getId())).toString();
        // Keeps only the text after the last colon as the avatar key: "class:42" gives "42", and
        // an id with no colon is used whole because lastIndexOf returns -1 and the substring
        // starts at 0.
        id = id.substring(id.lastIndexOf(":") + 1);
        bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(baseUrl, id), holder.ivIcon);
        holder.tvName.setText(groupList.get(groupPosition).getList().get(childPosition).getName());

        ClassNoticeReceiver item = groupList.get(groupPosition).getList().get(childPosition);
        // Set on every bind because a recycled row may still show another receiver's state.
        if (item.isChecked()) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }
        // The click leaves the item unchanged and passes the opposite of item.isChecked() to the
        // listener; if the listener does not update the item, the next bind puts the box back to
        // the model state.
        holder.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupList.get(groupPosition).getList().get(childPosition).isChecked()) {
                    isChecked = false;
                } else {
                    isChecked = true;
                }
                if (mRefreshCheckedListener != null) {
                    mRefreshCheckedListener.refreshChecked(isChecked, groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_conversation_contact_group, null);
            holder = new ViewGroupHolder();
            holder.ivTag = (ImageView) convertView.findViewById(R.id.view_item_contact_group_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.view_item_contact_group_tv);
            holder.tvNum = (TextView) convertView.findViewById(R.id.view_item_contact_group_nums);
            holder.chechAll = (CheckBox) convertView.findViewById(R.id.view_item_contact_check_all);
            convertView.setTag(holder);
        } else {
            holder = (ViewGroupHolder) convertView.getTag();
        }
        holder.tvName.setText(groupList.get(groupPosition).getName());
        List<ClassNoticeReceiver> userList = groupList.get(groupPosition).getList();
        if (userList != null) {
            // Shows the group's checked count and list size, e.g. 3 of 10 receivers checked fills
            // countStr with "3" and "10".
            holder.tvNum.setText(String.format(countStr,
                    new StringBuilder(String.valueOf(groupList.get(groupPosition).getCheckedCount())).toString(),
                    String.valueOf(userList.size())));
            // An empty group disables select-all since there is nobody to select.
            if (userList.size() == 0) {
                holder.chechAll.setEnabled(false);
            } else {
                holder.chechAll.setEnabled(true);
            }
        } else {
            // A null list shows 0 of 0 and also disables select-all.
            holder.chechAll.setEnabled(false);
            holder.tvNum.setText(String.format(countStr, "0", "0"));
        }

        if (isExpanded) holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
        else holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);

        if (groupList.get(groupPosition).isChecked()) {
            holder.chechAll.setChecked(true);
        } else {
            holder.chechAll.setChecked(false);
        }
        // Select-all flips the group flag and forces the box to match it. Unchecking also zeroes
        // checkedCount here, while checking leaves the count for the listener to set.
        // notifyDataSetChanged then rebinds the rows so counts and child boxes read the new model
        // state.
        holder.chechAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupList.get(groupPosition).isChecked()) {
                    ((CheckBox) view).setChecked(false);
                    groupList.get(groupPosition).setChecked(false);
                    groupList.get(groupPosition).setCheckedCount(0);
                    if (mRefreshCheckedListener != null) {
                        mRefreshCheckedListener.refreshAllChecked(false, groupPosition);
                    }
                } else {
                    ((CheckBox) view).setChecked(true);
                    groupList.get(groupPosition).setChecked(true);
                    if (mRefreshCheckedListener != null) {
                        mRefreshCheckedListener.refreshAllChecked(true, groupPosition);
                    }
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public long getGroupId(int position) {
        return position;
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
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches group row views so findViewById runs once per inflated row.
     */
    static class ViewGroupHolder {
        public TextView tvName;
        public TextView tvNum;
        public ImageView ivTag;
        public CheckBox chechAll;
    }

    /**
     * Caches child row views, stored in the row's tag.
     */
    static class ViewChildHolder {
        public TextView tvName;
        public ImageView ivIcon;
        public CheckBox cbSelected;
    }

    /**
     * Implemented by the owner of the receiver data: refreshAllChecked follows a select-all click
     * on one group, refreshChecked a single receiver click with its requested new state.
     */
    public interface OnRefreshCheckedListener {
        void refreshAllChecked(boolean isSelected, int groupPosition);

        void refreshChecked(boolean isSelected, int groupPosition, int childPosition);
    }
}
