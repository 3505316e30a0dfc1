/*
 * Binds an expandable tree node holding a TagItem into a group row, rotating the row's image to
 * show expanded state and showing the name with a selection checkbox. Checkbox clicks all go to
 * the listener given to the constructor, which learns the clicked node from the checkbox's tag.
 */
package cn.com.belterix.notice.viewbinder;

import android.view.View;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.commonlibrary.treeview.TreeViewBinder;

import com.utils.ParentViewHolder;

public class GradeViewBinder extends TreeViewBinder<ParentViewHolder> {
    private int minHeight;
    private View.OnClickListener onClickListener;

    public GradeViewBinder(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        // Gives group rows the same 55 dp minimum height that child rows use.
        minHeight = UIhelper.dpToPx(55);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_group;
    }

    @Override
    public ParentViewHolder provideViewHolder(View itemView) {
        return new ParentViewHolder(itemView);
    }

    @Override
    public void bindView(ParentViewHolder holder, int position, TreeNode node) {
        TagItem item = (TagItem) node.getContent();
        // The image turns 90 degrees while the node is expanded and sits at 0 when collapsed, so
        // it is reset on every bind of a recycled row.
        holder.image.setRotation(node.isExpand() ? 90 : 0);
        holder.text1.setText(item.getName());
        // Storing the node on the checkbox lets the single shared listener tell, from the View it
        // receives, which group was clicked.
        holder.cb.setTag(node);
        holder.cb.setVisibility(View.VISIBLE);
        holder.cb.setChecked(item.isSelected());
        holder.cb.setOnClickListener(onClickListener);
        holder.itemView.setMinimumHeight(minHeight);
    }
}
