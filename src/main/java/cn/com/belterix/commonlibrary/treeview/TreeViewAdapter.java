package cn.com.belterix.commonlibrary.treeview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows a tree as a flat list: the top-level nodes and, below every
 * expanded node, its children, each row indented by its depth. A tap on a row goes to the
 * OnTreeNodeListener first; unless it returns true, a tap on an inner node expands or collapses
 * it. Rows are built by the binder whose layout id matches the node content's.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final long CLICK_INTERVAL = 500;

    private final List<? extends TreeViewBinder> viewBinders;
    private final List<TreeNode> displayNodes = new ArrayList<TreeNode>();
    private final int padding = 30;
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        if (nodes != null)
            findDisplayNodes(nodes);
        this.viewBinders = viewBinders;
    }

    /**
     * Adds the nodes and, for expanded ones, their shown descendants to the displayed rows.
     */
    private void findDisplayNodes(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            displayNodes.add(node);
            if (!node.isLeaf() && node.isExpand())
                findDisplayNodes(node.getChildren());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        TreeViewBinder binder = findBinder(viewType);
        return binder.provideViewHolder(v);
    }

    private TreeViewBinder findBinder(int layoutId) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId)
                return binder;
        }
        return viewBinders.get(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        holder.itemView.setPaddingRelative(node.getHeight() * padding, 3, 3, 3);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                if (layoutPosition < 0 || layoutPosition >= displayNodes.size())
                    return;
                // Taps closer together than the interval count once.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < CLICK_INTERVAL)
                    return;
                lastClickTime = now;

                TreeNode selectedNode = displayNodes.get(layoutPosition);
                if (onTreeNodeListener != null && onTreeNodeListener.onClick(selectedNode, holder))
                    return;
                if (selectedNode.isLeaf())
                    return;
                boolean isExpand = selectedNode.isExpand();
                int positionStart = displayNodes.indexOf(selectedNode) + 1;
                if (!isExpand) {
                    notifyItemRangeInserted(positionStart, addChildNodes(selectedNode, positionStart));
                } else {
                    notifyItemRangeRemoved(positionStart, removeChildNodes(selectedNode, true));
                }
                // The row itself is redrawn so its expand marker follows the new state.
                notifyItemChanged(displayNodes.indexOf(selectedNode));
                if (onTreeNodeListener != null)
                    onTreeNodeListener.onToggle(!isExpand, holder);
            }
        });
        findBinder(node.getContent().getLayoutId()).bindView(holder, position, node);
    }

    /**
     * Expands pNode and inserts the rows of its shown descendants at startIndex; returns how many
     * rows were added.
     */
    private int addChildNodes(TreeNode pNode, int startIndex) {
        List<TreeNode> childList = pNode.getChildren();
        int addChildCount = 0;
        for (TreeNode treeNode : childList) {
            displayNodes.add(startIndex + addChildCount++, treeNode);
            if (treeNode.isExpand()) {
                addChildCount += addChildNodes(treeNode, startIndex + addChildCount);
            }
        }
        if (!pNode.isExpand())
            pNode.toggle();
        return addChildCount;
    }

    /**
     * Takes the rows of pNode's shown descendants away; returns how many rows were removed.
     */
    private int removeChildNodes(TreeNode pNode, boolean shouldToggle) {
        if (pNode.isLeaf())
            return 0;
        List<TreeNode> childList = pNode.getChildren();
        int removeChildCount = childList.size();
        displayNodes.removeAll(childList);
        for (TreeNode child : childList) {
            if (child.isExpand()) {
                removeChildCount += removeChildNodes(child, false);
            }
        }
        if (shouldToggle)
            pNode.toggle();
        return removeChildCount;
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    /**
     * Row position of the node in the shown list, or -1 when the node is not shown.
     */
    public int getLayoutPosition(TreeNode node) {
        return displayNodes.indexOf(node);
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    /**
     * Shows a new list of top-level nodes.
     */
    public void refresh(List<TreeNode> treeNodes) {
        displayNodes.clear();
        findDisplayNodes(treeNodes);
        notifyDataSetChanged();
    }

    public interface OnTreeNodeListener {
        /**
         * Called for a tap on a node's row; true means the tap is handled and the node is not
         * expanded or collapsed.
         */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /**
         * Called after an inner node was expanded (true) or collapsed (false) by a tap.
         */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }
}
