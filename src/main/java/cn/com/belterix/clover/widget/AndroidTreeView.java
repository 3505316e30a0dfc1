package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.belterix.clover.model.TreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a TreeNode tree as nested rows in a scroll view: each node's row is made by its view
 * holder, and the rows of its children sit in the box under it, shown while the node is expanded.
 * A tap on a row goes to the node's (or the tree's) click listener and opens or closes the node.
 * In selection mode the holders show their pickers, and getSelectedValues collects the values of
 * the picked nodes.
 */
public class AndroidTreeView {

    private static final String NODES_PATH_SEPARATOR = ";";

    protected TreeNode mRoot;
    private final Context mContext;
    private int containerStyle = 0;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private boolean mSelectionModeEnabled;
    private boolean mUseDefaultAnimation = false;

    public AndroidTreeView(Context context, TreeNode root) {
        mRoot = root;
        mContext = context;
    }

    /**
     * Whether opening and closing nodes is animated (a fade).
     */
    public void setDefaultAnimation(boolean defaultAnimation) {
        this.mUseDefaultAnimation = defaultAnimation;
    }

    /**
     * Style of the boxes the children's rows go in (e.g. their indent).
     */
    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        nodeClickListener = listener;
    }

    /**
     * The tree's view: a scroll view over the rows of the root's children.
     */
    public View getView() {
        Context itemsContext = containerStyle != 0 ? new ContextThemeWrapper(mContext, containerStyle) : mContext;
        final LinearLayout viewTreeItems = new LinearLayout(itemsContext, null, containerStyle);
        viewTreeItems.setOrientation(LinearLayout.VERTICAL);
        viewTreeItems.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView view = new ScrollView(mContext);
        view.addView(viewTreeItems);

        mRoot.setViewHolder(new TreeNode.BaseNodeViewHolder<Object>(mContext) {
            @Override
            public View createNodeView(TreeNode node, Object value) {
                return null;
            }

            @Override
            public View getView() {
                return viewTreeItems;
            }

            @Override
            public ViewGroup getNodeItemsView() {
                return viewTreeItems;
            }
        });
        expandNode(mRoot, false);
        return view;
    }

    /**
     * Opens again the nodes whose paths (TreeNode.getPath) are listed in the state, separated by ';'.
     */
    public void restoreState(String saveState) {
        if (saveState == null || saveState.length() == 0)
            return;
        collapseAll();
        Set<String> openNodes = new HashSet<String>(Arrays.asList(saveState.split(NODES_PATH_SEPARATOR)));
        restoreNodeState(mRoot, openNodes);
    }

    private void restoreNodeState(TreeNode node, Set<String> openNodes) {
        for (TreeNode n : node.getChildren()) {
            if (openNodes.contains(n.getPath())) {
                expandNode(n, false);
                restoreNodeState(n, openNodes);
            }
        }
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node, false);
        } else {
            expandNode(node, false);
        }
    }

    private void collapseAll() {
        for (TreeNode n : mRoot.getChildren()) {
            collapseNode(n, true);
        }
    }

    private void collapseNode(TreeNode node, boolean includeSubnodes) {
        node.setExpanded(false);
        TreeNode.BaseNodeViewHolder nodeViewHolder = getViewHolderForNode(node);
        nodeViewHolder.getNodeItemsView().setVisibility(View.GONE);
        nodeViewHolder.toggle(false);
        if (includeSubnodes) {
            for (TreeNode n : node.getChildren()) {
                collapseNode(n, true);
            }
        }
    }

    private void expandNode(final TreeNode node, boolean includeSubnodes) {
        node.setExpanded(true);
        final TreeNode.BaseNodeViewHolder parentViewHolder = getViewHolderForNode(node);
        ViewGroup items = parentViewHolder.getNodeItemsView();
        items.removeAllViews();
        parentViewHolder.toggle(true);
        for (final TreeNode n : node.getChildren()) {
            addNode(items, n);
            if (n.isExpanded() || includeSubnodes) {
                expandNode(n, includeSubnodes);
            }
        }
        if (mUseDefaultAnimation && items != mRoot.getViewHolder().getNodeItemsView()) {
            items.setAlpha(0f);
            items.setVisibility(View.VISIBLE);
            items.animate().alpha(1f).setDuration(200).start();
        } else {
            items.setVisibility(View.VISIBLE);
        }
    }

    private void addNode(ViewGroup container, final TreeNode n) {
        final TreeNode.BaseNodeViewHolder viewHolder = getViewHolderForNode(n);
        final View nodeView = viewHolder.getView();
        if (nodeView.getParent() instanceof ViewGroup)
            ((ViewGroup) nodeView.getParent()).removeView(nodeView);
        container.addView(nodeView);
        if (mSelectionModeEnabled) {
            viewHolder.toggleSelectionMode(true);
        }
        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (n.getClickListener() != null) {
                    n.getClickListener().onClick(n, n.getValue());
                } else if (nodeClickListener != null) {
                    nodeClickListener.onClick(n, n.getValue());
                }
                if (!n.isLeaf())
                    toggleNode(n);
            }
        });
        nodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return n.getLongClickListener() != null
                        && n.getLongClickListener().onLongClick(n, n.getValue());
            }
        });
    }

    /**
     * Turns the pickers of all nodes on or off.
     */
    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        if (!selectionModeEnabled) {
            deselectAll();
        }
        mSelectionModeEnabled = selectionModeEnabled;
        for (TreeNode node : mRoot.getChildren()) {
            toggleSelectionMode(node, selectionModeEnabled);
        }
    }

    private void toggleSelectionMode(TreeNode parent, boolean mSelectionModeEnabled) {
        toggleSelectionForNode(parent, mSelectionModeEnabled);
        if (parent.isExpanded()) {
            for (TreeNode node : parent.getChildren()) {
                toggleSelectionMode(node, mSelectionModeEnabled);
            }
        }
    }

    private void toggleSelectionForNode(TreeNode node, boolean makeSelectable) {
        TreeNode.BaseNodeViewHolder holder = getViewHolderForNode(node);
        if (holder.isInitialized()) {
            holder.toggleSelectionMode(makeSelectable);
        }
    }

    private void deselectAll() {
        for (TreeNode node : mRoot.getChildren()) {
            deselect(node);
        }
    }

    private void deselect(TreeNode node) {
        node.setSelected(false);
        for (TreeNode n : node.getChildren()) {
            deselect(n);
        }
    }

    /**
     * Values of class clazz of all picked nodes, in tree order; filter decides which join the list.
     */
    public <E> List<E> getSelectedValues(Class<E> clazz) {
        List<E> result = new ArrayList<E>();
        collectSelected(mRoot, clazz, result);
        return result;
    }

    private <E> void collectSelected(TreeNode node, Class<E> clazz, List<E> result) {
        for (TreeNode n : node.getChildren()) {
            if (n.isSelected()) {
                Object value = n.getValue();
                if (value != null && clazz.isInstance(value)) {
                    E e = clazz.cast(value);
                    if (filter(result, e))
                        result.add(e);
                }
            }
            collectSelected(n, clazz, result);
        }
    }

    /**
     * Whether e joins the list l of picked values; a subclass can leave out e.g. duplicates.
     */
    protected <E> boolean filter(List<E> l, E e) {
        return true;
    }

    private TreeNode.BaseNodeViewHolder getViewHolderForNode(TreeNode node) {
        TreeNode.BaseNodeViewHolder viewHolder = node.getViewHolder();
        if (viewHolder == null) {
            viewHolder = new TreeNode.BaseNodeViewHolder<Object>(mContext) {
                @Override
                public View createNodeView(TreeNode n, Object value) {
                    android.widget.TextView tv = new android.widget.TextView(context);
                    tv.setText(value == null ? "" : String.valueOf(value));
                    return tv;
                }
            };
            node.setViewHolder(viewHolder);
        }
        if (viewHolder.getContainerStyle() <= 0) {
            viewHolder.setContainerStyle(containerStyle);
        }
        if (viewHolder.getTreeView() == null) {
            viewHolder.setTreeView(this);
        }
        return viewHolder;
    }
}
