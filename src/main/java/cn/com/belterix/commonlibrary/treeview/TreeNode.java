package cn.com.belterix.commonlibrary.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by TreeViewAdapter: its content (which says the layout it is shown
 * with), its parent and children, and whether it is expanded. Its depth (height) decides how far
 * its row is indented.
 */
public class TreeNode<T extends LayoutItemType> {

    private static final int UNDEFINE = -1;

    private T content;
    private TreeNode parent;
    private List<TreeNode> childList;
    private boolean isExpand;
    private int height = UNDEFINE;
    private int rootHeight = 0;

    public TreeNode(T content) {
        this.content = content;
        this.childList = new ArrayList<TreeNode>();
    }

    /**
     * Depth of the node: a root has its root height (0 unless set), every child one more than its
     * parent.
     */
    public int getHeight() {
        if (isRoot())
            height = rootHeight;
        else if (height == UNDEFINE)
            height = parent.getHeight() + 1;
        return height;
    }

    /**
     * Depth given to this node while it is a root, so a list of top-level nodes can start
     * indented.
     */
    public void setRootHeight(int rootHeight) {
        this.rootHeight = rootHeight;
        this.height = UNDEFINE;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return childList == null || childList.isEmpty();
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode> getChildren() {
        return childList;
    }

    public TreeNode addChild(TreeNode node) {
        if (childList == null)
            childList = new ArrayList<TreeNode>();
        childList.add(node);
        node.parent = this;
        node.height = UNDEFINE;
        return this;
    }

    /**
     * Flips the expanded state and returns the new one.
     */
    public boolean toggle() {
        isExpand = !isExpand;
        return isExpand;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public TreeNode getParent() {
        return parent;
    }
}
