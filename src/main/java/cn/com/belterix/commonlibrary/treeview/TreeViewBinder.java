package cn.com.belterix.commonlibrary.treeview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Binds the tree nodes whose content has this binder's layout id: makes the row's view holder and
 * fills it for a node.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View rootView) {
            super(rootView);
        }

        @SuppressWarnings("unchecked")
        protected <T extends View> T findViewById(int id) {
            return (T) itemView.findViewById(id);
        }
    }
}
