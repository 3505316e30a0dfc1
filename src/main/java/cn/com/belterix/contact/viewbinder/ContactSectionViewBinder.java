/*
 * Binds a contact group node (ContactGroup) as a section header row. The row shows an arrow turned
 * by the node's expanded state, the group name, and a member count. In selectable mode it also
 * shows a group checkbox, whose clicks go to the one listener passed to the constructor. The count
 * reads "selected of total" through a string resource when any member is checked, and otherwise
 * shows the plain total.
 */
package cn.com.belterix.contact.viewbinder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.contact.bean.ContactGroup;

public class ContactSectionViewBinder extends TreeViewBinder<ContactSectionViewBinder.SectionViewHolder> {

    private boolean selectAble;
    private View.OnClickListener onClickListener;
    /**
     * Held only to resolve the format string resource for the selected-count text.
     */
    private AppContext context;

    public ContactSectionViewBinder(boolean selectAble, View.OnClickListener listener) {
        this.context = AppContext.getInstance();
        this.selectAble = selectAble;
        this.onClickListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_group;
    }

    @Override
    public SectionViewHolder provideViewHolder(View itemView) {
        return new SectionViewHolder(itemView);
    }

    @Override
    public void bindView(SectionViewHolder holder, int position, TreeNode node) {
        ContactGroup item = (ContactGroup) node.getContent();
        // The arrow is turned 90 degrees for an expanded group and 0 for a collapsed one, so it
        // follows the node state on every rebind.
        holder.image.setRotation(node.isExpand() ? 90 : 0);
        holder.text1.setText(item.getName());
        if(selectAble) {
            int count = item.getCount();
            int selectedCount = item.getCheckCount();
            // Example: count 10 and 3 checked formats the resource with 3 and 10; with 0 checked
            // the text is just "10".
            if(selectedCount > 0)
                holder.text2.setText(context.getString(R.string.format_page_index,selectedCount,count));
            else
                holder.text2.setText(String.valueOf(count));

            // The group is stored as the checkbox tag, so a listener that gets the clicked view
            // can read which group it belongs to.
            holder.cb.setTag(item);
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setChecked(item.isChecked());
            // The same listener instance serves every section row's checkbox.
            holder.cb.setOnClickListener(onClickListener);
        }else {
            int count = item.getCount();
            holder.text2.setText(String.valueOf(count));
        }
    }

    static class SectionViewHolder extends TreeViewBinder.ViewHolder {

        TextView text1;
        TextView text2;
        ImageView image;
        CheckBox cb;

        private SectionViewHolder(View rootView) {
            super(rootView);
            this.text1 = (TextView) findViewById(R.id.view_item_contact_group_tv);
            this.text2 = (TextView) findViewById(R.id.view_item_contact_group_nums);
            this.image = (ImageView) findViewById(R.id.view_item_contact_group_iv);
            this.cb = (CheckBox) findViewById(R.id.cb_all_selected);
        }
    }
}
