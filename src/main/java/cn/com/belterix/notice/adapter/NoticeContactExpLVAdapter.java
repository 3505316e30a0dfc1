/*
 * Backs an expandable list of ClassNoticeGroup groups, each holding ClassNoticeReceiver children;
 * every group and child row shows a name and a check box, and child rows also load an avatar
 * through BitmapManager. Check box taps go to an OnRefreshCheckedListener. A child tap only
 * reports the opposite of the child's stored flag, while a group tap first flips the group's own
 * flag and then reports it. After a group tap the adapter calls notifyDataSetChanged, so rows
 * redraw from whatever the listener changed. update swaps in a new group list the same way the
 * constructor accepts one.
 */
package cn.com.belterix.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeContactExpLVAdapter extends BaseExpandableListAdapter {
    // 通讯录列表数据源
    private List<ClassNoticeGroup> groupList;
    /**
     * Taken once from the AppContext singleton and used for every avatar load.
     */
    private final BitmapManager bitmapManager;

    private Context ctx;

    // 设置多选框选中变量
    private boolean isChecked;

    // 刷新多选框监听事件
    private OnRefreshCheckedListener mRefreshCheckedListener;
    /**
     * Loaded once from resources and formatted with two string arguments for each group's count
     * label: the checked count first, then the total.
     */
    private String countStr;
    private LayoutInflater inflater;
    /**
     * Prefix handed to Constants.buildAvatarUrl together with each child's id.
     */
    private String baseUrl;
    private String viewFlag;

    public OnRefreshCheckedListener getmRefreshCheckedListener() {
        return mRefreshCheckedListener;
    }

    public void setmRefreshCheckedListener(
            OnRefreshCheckedListener mRefreshCheckedListener) {
        this.mRefreshCheckedListener = mRefreshCheckedListener;
    }

    /**
     * The adapter never writes a child's checked flag itself, so the implementation must store the
     * values it receives; otherwise the next redraw restores the old state.
     */
    public interface OnRefreshCheckedListener {
        /**
         * 刷新人员多选状态
         * isChecked 选中状态,这个状态是反状态,需要在实现类里面重新赋值
         * groupPosition 组列表位置
         * childPosition 子列表位置
         * */
        void refreshChecked(boolean isChecked, int groupPosition, int childPosition);
        /**
         * 刷新全部多选状态
         * isChecked 是否选中
         * groupPosition 组列表位置
         * */
        void refreshAllChecked(boolean isChecked, int groupPosition);
    }

    /**
     * A null list is replaced by an empty one, so getGroupCount returns 0 instead of failing. ctx
     * is used right away for the count string and the inflater, so it must not be null.
     */
    public NoticeContactExpLVAdapter(List<ClassNoticeGroup> groupList,
                                       Context ctx, String baseUrl, String viewFlag) {
        if (groupList != null) {
            this.groupList = groupList;
        } else {
            this.groupList = new ArrayList<ClassNoticeGroup>();
        }
        this.viewFlag = viewFlag;
        this.baseUrl = baseUrl;
        this.ctx = ctx;
        countStr = this.ctx.getResources().getString(R.string.notice_constants_count);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapManager = AppContext.getInstance().getBitmapManager();
    }


    /**
     * Keeps the given list itself rather than a copy, so later edits to it appear on the next
     * redraw; null again means an empty list.
     */
    public void update(List<ClassNoticeGroup> groupList) {
        if (groupList != null) {
            this.groupList = groupList;
        } else {
            this.groupList = new ArrayList<ClassNoticeGroup>();
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads the group's list without a null check, so it is only valid for positions below
        // getChildrenCount, which is 0 when that list is null.
        return groupList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose list is null reports zero children.
        return groupList.get(groupPosition).getList() != null ?
                groupList.get(groupPosition).getList().size() : 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View view, ViewGroup parent) {
        ViewChildHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_notice_conversation_contact_child, null);
            holder = new ViewChildHolder();
            holder.tvName = (TextView) view.findViewById(R.id.view_item_contact_child_tv);
            holder.ivIcon = (ImageView) view.findViewById(R.id.view_item_contact_child_icon);
            holder.cbSelected = (CheckBox) view.findViewById(R.id.cb_user_selected);
            view.setTag(holder);
        } else {
            holder = (ViewChildHolder) view.getTag();
        }
        // The id is turned into a string and cut after its last colon, so "group:17" yields "17".
        // With no colon, lastIndexOf gives -1 and the whole string is kept.
        String id = groupList.get(groupPosition).getList().get(childPosition).getId() + "";
        id = id.substring(id.lastIndexOf(":") + 1);
        bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(baseUrl, id), holder.ivIcon);
        holder.tvName.setText(
                groupList.get(groupPosition).getList().get(childPosition).getName());

        // Both branches are needed because a recycled row keeps the check state of the child it
        // showed before.
        if (groupList.get(groupPosition).getList()
                .get(childPosition).isChecked()) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }

        // A new listener is set on each bind so that it captures this row's group and child
        // positions, not those of the row it was recycled from.
        holder.cbSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 这个true值是反处理,需要在Activity里面重新取反
                isChecked = !groupList.get(groupPosition).getList()
                        .get(childPosition).isChecked();
                // The stored flag is not changed here; only the inverted value goes to the
                // listener, which decides what to save.
                if (mRefreshCheckedListener != null) {
                    mRefreshCheckedListener.refreshChecked(isChecked, groupPosition,
                            childPosition);
                }
            }
        });
        return view;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        ViewGroupHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_notice_conversation_contact_group,
                null);
            holder = new ViewGroupHolder();
            holder.ivTag = (ImageView) view
                    .findViewById(R.id.view_item_contact_group_iv);
            holder.tvName = (TextView) view
                    .findViewById(R.id.view_item_contact_group_tv);
            holder.tvNum = (TextView) view
                    .findViewById(R.id.view_item_contact_group_nums);
            holder.chechAll = (CheckBox) view
                    .findViewById(R.id.view_item_contact_check_all);
                view.setTag(holder);
        } else {
            holder = (ViewGroupHolder) view.getTag();
        }
        holder.tvName.setText(groupList.get(groupPosition).getName());
        List<ClassNoticeReceiver> userList = groupList.get(groupPosition).getList();
        // For 3 checked out of 10, the label is countStr formatted with "3" and "10"; a null list
        // shows "0" and "0". The check-all box is disabled whenever there is nothing to select,
        // that is, for a null or empty list.
        if (userList != null) {
            holder.tvNum.setText(String.format(	countStr,
                    groupList.get(groupPosition).getCheckedCount() + "",
                    String.valueOf(userList.size())));
            if (userList.size() == 0) {
                holder.chechAll.setEnabled(false);
            } else {
                holder.chechAll.setEnabled(true);
            }
        } else {
            holder.chechAll.setEnabled(false);
            holder.tvNum.setText(String.format(countStr, 0 + "", 0 + ""));
        }
        // The arrow drawable follows the expansion state and is set on every bind because views
        // are recycled.
        if (isExpanded) {
            holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_bottem);
        } else {
            holder.ivTag.setBackgroundResource(R.drawable.icon_conversion_contacts_right);
        }
        // 复制check框状态
        if (groupList.get(groupPosition).isChecked()) {
            holder.chechAll.setChecked(true);
        } else {
            holder.chechAll.setChecked(false);
        }

        holder.chechAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision reads the group's stored flag, not the box's own toggled state.
                // Unchecking also resets the group's checkedCount to 0, while checking leaves the
                // count as it is.
                if (groupList.get(groupPosition).isChecked()) {
                    ((CheckBox) v).setChecked(false);
                    groupList.get(groupPosition).setChecked(false);
                    groupList.get(groupPosition).setCheckedCount(0);
                    if (mRefreshCheckedListener != null) {
                        mRefreshCheckedListener.refreshAllChecked(false,
                                groupPosition);
                    }
                } else {
                    ((CheckBox) v).setChecked(true);
                    groupList.get(groupPosition).setChecked(true);
                    if (mRefreshCheckedListener != null) {
                        mRefreshCheckedListener.refreshAllChecked(true, groupPosition);
                    }
                }
                // Redraws all rows, so child boxes and the count label pick up any change the
                // listener made to the data.
                notifyDataSetChanged();
            }
        });
        return view;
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
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Holds the group row's views; the holder is kept in the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewGroupHolder {
        public TextView tvNum;
        public TextView tvName;
        public ImageView ivTag;
        public CheckBox chechAll;
    }
    static class ViewChildHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public CheckBox cbSelected;
    }

}
