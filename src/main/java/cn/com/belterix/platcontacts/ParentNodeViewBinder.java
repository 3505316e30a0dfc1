/*
 * Binds a group tree node (TreeNodeDTO) to a contact group row. The arrow rotates with the expand
 * state, and the label shows either the child count or a selected-of-total count. The binder also
 * writes back the group's checked state from its children's selection. In check mode the checkbox
 * carries the item as its tag and the listener given to the constructor.
 */
package cn.com.belterix.platcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

public class ParentNodeViewBinder extends TreeViewBinder<ParentNodeViewBinder.ParentViewHolder> {

    /**
     * Used only to format the selected-of-total string from resources.
     */
    private AppContext context = AppContext.getInstance();
    private boolean isCheckAble = true;
    private View.OnClickListener onClickListener;

    public void setCheckAble(boolean checkAble) {
        isCheckAble = checkAble;
    }

    /**
     * With this constructor the checkbox gets a null click listener in check mode.
     */
    public ParentNodeViewBinder(){

    }

    public ParentNodeViewBinder(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public ParentViewHolder provideViewHolder(View itemView) {
        return new ParentViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_group;
    }

    @Override
    public void bindView(ParentViewHolder holder, int position, TreeNode node) {
        TreeNodeDTO item = (TreeNodeDTO) node.getContent();
        // The arrow turns 90 degrees when the node is expanded and 0 when collapsed.
        holder.image.setRotation(node.isExpand() ? 90 : 0);

        holder.text1.setText(item.getText());

        int count = item.getChildCount();
        // The selected count is recounted on every bind rather than read from a cached value.
        int selectedCount = item.forceRefreshCheckCount();
        if (selectedCount > 0) {
            // With selected children the row shows selected and total through the format resource,
            // for example 3 and 10; otherwise it shows only the total.
            holder.text2.setText(context.getString(R.string.format_page_index, selectedCount, count));
        } else {
            holder.text2.setText(String.valueOf(count));
        }

        // The group is checked only when every child is selected and there is at least one child:
        // 5 of 5 gives true, 4 of 5 gives false, and 0 of 0 gives false.
        item.setChecked(count == selectedCount && count > 0);

        if (isCheckAble) {
            // The tag lets one shared listener tell which group's checkbox was clicked.
            holder.cb.setTag(item);
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(item.isChecked());
            holder.cb.setOnClickListener(onClickListener);
        } else {
            holder.cb.setVisibility(View.GONE);
        }
    }

    static class ParentViewHolder extends TreeViewBinder.ViewHolder {
        TextView text1;
        TextView text2;
        ImageView image;
        CheckBox cb;

        private ParentViewHolder(View rootView) {
            super(rootView);

            this.text1 = (TextView) findViewById(R.id.view_item_contact_group_tv);
            this.text2 = (TextView) findViewById(R.id.view_item_contact_group_nums);
            this.image = (ImageView) findViewById(R.id.view_item_contact_group_iv);
            this.cb = (CheckBox) findViewById(R.id.cb_all_selected);
        }
    }
}
