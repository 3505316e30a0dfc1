package cn.com.belterix.clover.model;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.belterix.clover.widget.AndroidTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of the contact tree shown by AndroidTreeView: it holds a value (a group or a person),
 * its children, whether it is expanded and whether it is picked, and the view holder that
 * draws it. Nodes are numbered within their parent from 1, so a node's path ("1:3:2") names
 * it in the tree; the root has no value and cannot be picked.
 */
public class TreeNode {

    public static final String NODES_ID_SEPARATOR = ":";

    private int mId;
    private int mLastId;
    private TreeNode mParent;
    private boolean mSelected;
    private boolean mSelectable = true;
    private final List<TreeNode> children;
    private BaseNodeViewHolder mViewHolder;
    private TreeNodeClickListener mClickListener;
    private TreeNodeLongClickListener mLongClickListener;
    private Object mValue;
    private boolean mExpanded;

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.setSelectable(false);
        return root;
    }

    public TreeNode(Object value) {
        children = new ArrayList<TreeNode>();
        mValue = value;
    }

    private int generateId() {
        return ++mLastId;
    }

    public TreeNode addChild(TreeNode childNode) {
        childNode.mParent = this;
        childNode.mId = generateId();
        children.add(childNode);
        return this;
    }

    public TreeNode addChildren(TreeNode... nodes) {
        for (TreeNode n : nodes) {
            addChild(n);
        }
        return this;
    }

    public TreeNode addChildren(Collection<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            addChild(n);
        }
        return this;
    }

    /**
     * Takes the child out of this node; its old index, or -1 when it was no child of it.
     */
    public int deleteChild(TreeNode child) {
        for (int i = 0; i < children.size(); i++) {
            if (child.mId == children.get(i).mId) {
                children.remove(i);
                return i;
            }
        }
        return -1;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public int getId() {
        return mId;
    }

    public boolean isLeaf() {
        return size() == 0;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelectable && mSelected;
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public boolean isSelectable() {
        return mSelectable;
    }

    /**
     * The ids of the nodes from the top of the tree down to this one, joined with ':'.
     */
    public String getPath() {
        List<Integer> ids = new ArrayList<Integer>();
        for (TreeNode node = this; node.mParent != null; node = node.mParent) {
            ids.add(0, node.mId);
        }
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                path.append(NODES_ID_SEPARATOR);
            }
            path.append(ids.get(i));
        }
        return path.toString();
    }

    /**
     * How deep the node sits: 0 for the root, 1 for its children and so on.
     */
    public int getLevel() {
        int level = 0;
        TreeNode root = this;
        while (root.mParent != null) {
            root = root.mParent;
            level++;
        }
        return level;
    }

    public boolean isFirstChild() {
        if (!isRoot()) {
            List<TreeNode> parentChildren = mParent.children;
            return parentChildren.get(0).mId == mId;
        }
        return false;
    }

    public boolean isLastChild() {
        if (!isRoot()) {
            List<TreeNode> parentChildren = mParent.children;
            return parentChildren.get(parentChildren.size() - 1).mId == mId;
        }
        return false;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public TreeNode getRoot() {
        TreeNode root = this;
        while (root.mParent != null) {
            root = root.mParent;
        }
        return root;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public TreeNode setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public TreeNode setLongClickListener(TreeNodeLongClickListener listener) {
        mLongClickListener = listener;
        return this;
    }

    public TreeNodeLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    public interface TreeNodeLongClickListener {
        boolean onLongClick(TreeNode node, Object value);
    }

    /**
     * Draws one node: the row made by createNodeView, with under it the box the rows of the
     * node's children go in (getNodeItemsView), styled by the tree's container style.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected AndroidTreeView tView;
        protected TreeNode mNode;
        private View mView;
        private ViewGroup mNodeItemsView;
        protected int containerStyle;
        protected Context context;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * The node's view, made the first time it is asked for.
         */
        public View getView() {
            if (mView != null) {
                return mView;
            }
            final View nodeView = getNodeView();
            LinearLayout wrapper = new LinearLayout(nodeView.getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            wrapper.addView(nodeView);
            Context itemsContext = containerStyle != 0
                    ? new ContextThemeWrapper(nodeView.getContext(), containerStyle)
                    : nodeView.getContext();
            LinearLayout nodeItems = new LinearLayout(itemsContext, null, containerStyle);
            nodeItems.setOrientation(LinearLayout.VERTICAL);
            nodeItems.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nodeItems.setVisibility(View.GONE);
            wrapper.addView(nodeItems);
            mNodeItemsView = nodeItems;
            mView = wrapper;
            return mView;
        }

        public void setTreeView(AndroidTreeView treeView) {
            this.tView = treeView;
        }

        public AndroidTreeView getTreeView() {
            return tView;
        }

        public void setContainerStyle(int style) {
            containerStyle = style;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        @SuppressWarnings("unchecked")
        public View getNodeView() {
            return createNodeView(mNode, (E) mNode.getValue());
        }

        /**
         * The box the children's rows go in.
         */
        public ViewGroup getNodeItemsView() {
            getView();
            return mNodeItemsView;
        }

        public boolean isInitialized() {
            return mView != null;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Shows the node opened (active) or closed; false when the holder has nothing to show
         * for it.
         */
        public boolean toggle(boolean active) {
            return false;
        }

        /**
         * Shows or hides what lets the user pick the node.
         */
        public void toggleSelectionMode(boolean editModeEnabled) {
        }

        /**
         * Brings the node's title (such as the count of picked people) up to date.
         */
        public void UpdateTitle(boolean isChecked) {
        }
    }
}
