/*
 * Binds a leaf tree node whose content is a TreeNodeDTO to a contact child row. It shows the
 * node's text, hides the icon, and shows a checkbox with the item's checked state only while check
 * mode is on.
 */
package cn.com.belterix.platcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

public class ChildNodeViewBinder extends TreeViewBinder<ChildNodeViewBinder.ItemViewHolder> {

    /**
     * 55 density-independent pixels converted to pixels; at density 2 this is 110.
     */
    private int minHeight = (int) (UIhelper.getDensity() * 55);
    private boolean isCheckAble = true;

    /**
     * Takes effect for rows bound after the call.
     */
    public void setCheckAble(boolean checkAble) {
        isCheckAble = checkAble;
    }

    @Override
    public ItemViewHolder provideViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_child;
    }

    @Override
    public void bindView(ItemViewHolder holder, int position, TreeNode node) {
        // The node content must be a TreeNodeDTO, or the cast throws ClassCastException.
        TreeNodeDTO item = (TreeNodeDTO) node.getContent();
        holder.text.setText(item.getText());
        holder.image.setVisibility(View.GONE);
        if (isCheckAble) {
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(item.isChecked());
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        // The checkbox does not take clicks itself and only shows the item's state.
        holder.cb.setClickable(false);
        holder.itemView.setMinimumHeight(minHeight);
    }

    static class ItemViewHolder extends TreeViewBinder.ViewHolder {
        TextView text;
        ImageView image;
        CheckBox cb;

        ItemViewHolder(View rootView) {
            super(rootView);
            this.text = (TextView) findViewById(R.id.view_item_contact_child_tv);
            this.image = (ImageView) findViewById(R.id.view_item_contact_child_icon);
            this.cb = (CheckBox) findViewById(R.id.cb_user_selected);
        }
    }
}
