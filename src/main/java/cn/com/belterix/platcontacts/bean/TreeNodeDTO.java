package cn.com.belterix.platcontacts.bean;

import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.LayoutItemType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of the platform contact tree: a group (school, department) or an end node (leaf: a
 * person, or a school in the school list). Two nodes are the same when their ids match (a node
 * without an id only to itself).
 */
public class TreeNodeDTO implements Serializable, LayoutItemType {

    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private String userId;
    private String schoolId;
    private String schoolName;
    private boolean leaf;
    private boolean checked;
    private List<TreeNodeDTO> children = new ArrayList<TreeNodeDTO>();

    /**
     * How many people (end nodes) are under this node, each counted once by id.
     */
    public int getChildCount() {
        return countLeaves(this, new HashSet<String>(), false);
    }

    /**
     * How many of the people under this node are picked, each counted once by id.
     */
    public int forceRefreshCheckCount() {
        return countLeaves(this, new HashSet<String>(), true);
    }

    private static int countLeaves(TreeNodeDTO node, Set<String> ids, boolean checkedOnly) {
        int count = 0;
        if (node.children != null) {
            for (TreeNodeDTO item : node.children) {
                if (item.leaf) {
                    if ((!checkedOnly || item.checked) && ids.add(item.id)) {
                        count++;
                    }
                } else {
                    count += countLeaves(item, ids, checkedOnly);
                }
            }
        }
        return count;
    }

    /**
     * People use the child row of the tree, groups the group row.
     */
    @Override
    public int getLayoutId() {
        return leaf ? R.layout.item_conversation_contact_child : R.layout.item_conversation_contact_group;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TreeNodeDTO)) {
            return false;
        }
        String otherId = ((TreeNodeDTO) o).id;
        return id != null && id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<TreeNodeDTO> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNodeDTO> children) {
        this.children = children;
    }
}
