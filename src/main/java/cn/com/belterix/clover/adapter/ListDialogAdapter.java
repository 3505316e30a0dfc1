/*
 * Backs a dialog list of TagItem rows, each with a title and a check box styled for multiple or
 * single choice. Check and enabled states are read from each item on every bind, so callers change
 * selection on the items and refresh the list. setTag snapshots the selected flags, setCancleTag
 * writes the snapshot back onto the items and clearTag empties it. Together they let a dialog
 * restore its earlier selection when it is cancelled.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.model.TagItem;

import java.util.ArrayList;
import java.util.List;

public class ListDialogAdapter extends BaseAdapter {

    private boolean isMultiple = false;
    private boolean isShowCheckBox = true;

    private Context context;
    private List<TagItem> mTagItems;
    /**
     * Snapshot of each item's selected flag, kept in the same order as mTagItems.
     */
    private List<Boolean> tag = new ArrayList<>();


    public ListDialogAdapter(List<TagItem> tagItems, boolean isMultiple, Context context) {
        this.context = context;
        this.mTagItems = tagItems;
        this.isMultiple = isMultiple;
    }

    public ListDialogAdapter(List<TagItem> tagItems, boolean isMultiple, Context context,
                             boolean isShowCheckBox) {
        this.context = context;
        this.mTagItems = tagItems;
        this.isMultiple = isMultiple;
        this.isShowCheckBox = isShowCheckBox;
    }

    @Override
    public int getCount() {
        return mTagItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mTagItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_notifacation_receiver, null);
            holder = new ContentHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_notifacation_receiver_checkbox);
            // The check box style is set only when a row view is first inflated, so isMultiple
            // holds for the adapter's whole life.
            if (isMultiple) {
                holder.checkBox.setBackgroundResource(R.drawable.forum_members_selected);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.widget_radio_box);
            }
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_notifacation_receiver_title);
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }
        // The check box is only ever hidden, never shown again; this works because isShowCheckBox
        // is fixed per adapter and applies to all rows alike.
        if (!isShowCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        }
        TagItem tagItem = mTagItems.get(position);
        holder.checkBox.setChecked(tagItem.isSelected());
        holder.checkBox.setEnabled(tagItem.isEnabled());
        holder.tvTitle.setText(tagItem.getTitle());
        return convertView;
    }

    public List<TagItem> getTagItems() {
        return mTagItems;
    }

    /**
     * 设置保留值
     */
    public void setTag() {
        // Appends one flag per item, so clearTag must run before a new snapshot to keep positions
        // lined up with mTagItems.
        for (int i = 0; i < mTagItems.size(); i++) {
            if (mTagItems.get(i).isSelected()) {
                tag.add(true);
            } else {
                tag.add(false);
            }
        }
    }
    /**
     * 用于清空tag
     */
    public void clearTag() {
        tag.clear();
    }
    /**
     * 设置取消时的值
     */
    public void setCancleTag() {
        // Restores by position, so items must not be added or removed between setTag and this
        // call; a snapshot of [true, false] selects item 0 and unselects item 1.
        for (int i = 0; i < tag.size(); i++) {
            if (tag.get(i)) {
                mTagItems.get(i).setSelected(true);
            }else {
                mTagItems.get(i).setSelected(false);
            }
        }
    }

    class ContentHolder {

        public CheckBox checkBox;
        public TextView tvTitle;
    }
}
