/*
 * Binds a tree leaf whose content is a ClassNoticeReceiver into a child contact row, showing its
 * name and a checkbox that mirrors the receiver's checked flag with the row's image hidden.
 */
package cn.com.belterix.notice.viewbinder;

import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;

import com.utils.ChildViewHolder;

public class ClassViewBinder extends TreeViewBinder<ChildViewHolder> {
    /**
     * Computed once per binder as 55 times the screen density, so each child row is at least 55 dp
     * tall.
     */
    private int minHeight = (int) (55 * UIhelper.getDensity());

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_child;
    }

    @Override
    public ChildViewHolder provideViewHolder(View itemView) {
        return new ChildViewHolder(itemView);
    }

    @Override
    public void bindView(ChildViewHolder holder, int position, TreeNode node) {
        // The cast requires leaf nodes given to this binder to hold a ClassNoticeReceiver; other
        // content throws ClassCastException here.
        ClassNoticeReceiver item = (ClassNoticeReceiver) node.getContent();
        holder.text.setText(item.getName());
        holder.image.setVisibility(View.GONE);
        holder.cb.setVisibility(View.VISIBLE);
        holder.cb.setChecked(item.isChecked());
        // The checkbox ignores its own clicks, so its state changes only when the item's checked
        // flag changes and the row is bound again.
        holder.cb.setClickable(false);
        holder.itemView.setMinimumHeight(minHeight);
    }
}
