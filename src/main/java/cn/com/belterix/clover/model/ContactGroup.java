/*
 * Models one node of a contact organization tree: each group holds its own users and may hold
 * child groups, with a link back to its parent. Member counts are worked out lazily by walking the
 * subtree into a cached list of distinct user ids. refreshCount then changes that list one id at a
 * time, and resetCount throws it away. A second walk, forceRefreshCheckCount, counts the distinct
 * users who are checked but not yet added to a group. Equality and hashing use only the name.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactGroup implements Serializable{

    private static final long serialVersionUID = 1L;
    private boolean isLoaded;
    /**
     * Filled in by the parent's addChild from the parent's id; addAll does not set it.
     */
    private long parentId;
    
    
    private long      id;
    private String    name;
    private List<User> list = new ArrayList<User>(0);
    /**
     * Cache of distinct user ids across this group and all its descendants; null means it has not
     * been built yet.
     */
    private List<Long>   uids;
    private ContactGroup    mParent;    // 父节点
    private List<ContactGroup> childs;
    // group checked state
    private boolean   isChecked;
    // group checked count
    private int       checkedCount;
    /**
     * Running total for the checked-user walk; forceRefreshCheckCount clears it, but calling
     * getCheckCount(List, ContactGroup) directly adds to its old value.
     */
    int sgCount;// 已选中且未添加到群组的用户数

    public ContactGroup() {
    }

    public ContactGroup(String name) {
        this.name = name;
    }

    public ContactGroup(String name,long id) {
        this.name = name;
        this.setId(id);
    }

    public ContactGroup(String name, List<User> list) {
        this.name = name;
        this.list = list;
    }

    public ContactGroup(String name, List<User> list, long id) {
        this.name = name;
        this.list = list;
        this.setId(id);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * Requires the cache to exist, because clear is called on it before it is set to null; the
     * next getCount then builds it again.
     */
    public void resetCount() {
        uids.clear();
        uids = null;
    }

    /**
     * Builds the cache on the first call by walking the tree; for example, users 1 and 2 here plus
     * a child holding users 2 and 3 give 3.
     */
    public int getCount() {
        if (uids != null) {
            return uids.size();
        } else {
            uids = new ArrayList<Long>();
            initCount(this);
            return uids.size();
        }
    }

    /**
     * When the cache exists it adds or removes one id; uid is boxed to Long, so remove works by
     * value, not by index. When there is no cache it builds the full list and ignores uid and
     * increase.
     */
    public void refreshCount(long uid, boolean increase) {
        if (uids != null) {
            if (increase) {
                uids.add(uid);
            } else {
                uids.remove(uid);
            }
        } else {
            uids = new ArrayList<Long>();
            initCount(this);
        }
    }

    /**
     * Depth-first walk: adds each user id not already present, then goes into the children; a
     * group with a null child list ends the descent.
     */
    private void initCount(ContactGroup cg) {
        if (cg.getList() != null) {
            for (User u : cg.getList()) {
                if(!uids.contains(u.getUserId())) {
                    uids.add(u.getUserId());
                }
            }
        }
        if (cg.isLeaf()) {
            return;
        }
        for (ContactGroup c : cg.getChilds()) {
            initCount(c);
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setChilds(List<ContactGroup> childs) {
        this.childs = childs;
    }

    public List<ContactGroup> getChilds() {
        return childs;
    }

    /**
     * Only a null child list makes a leaf; an empty list counts as a branch, but the loops over it
     * do nothing.
     */
    public boolean isLeaf() {
        return childs == null;
    }

    public ContactGroup getParent() {
        return mParent;
    }

    public void setParent(ContactGroup group) {
        this.mParent = group;
    }

    /**
     * Creates the child list when needed and sets the parent link and parentId before adding the
     * child.
     */
    public void addChild(ContactGroup group) {
        if (childs == null) {
            childs = new ArrayList<ContactGroup>();
        }
        group.setParent(this);
        group.setParentId(this.id);
        childs.add(group);
    }

    /**
     * The index must lie between 0 and the current size or addAll throws
     * IndexOutOfBoundsException; unlike addChild, it sets neither parent nor parentId on the new
     * groups.
     */
    public void addAll(List<ContactGroup> childs, int index) {
        if (this.childs == null) {
            this.childs = new ArrayList<ContactGroup>();
        }
        this.childs.addAll(index, childs);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    @Override
    public int hashCode() {
        // Hashes only the name to match equals, so two groups with the same name but different ids
        // are equal and share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContactGroup other = (ContactGroup) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Moves the stored checkedCount up or down by one and returns the new value; nothing stops it
     * from going below zero.
     */
    public int getCheckCount(boolean checked) {
        if (checked) {
            checkedCount += 1;
        } else {
            checkedCount -= 1;
        }
        return checkedCount;
    }
    
    public int forceRefreshCheckCount() {
        sgCount = 0;
        // A new id list for each refresh, so a user found in several subgroups is counted once.
        List<Long> suids = new ArrayList<Long>(); 
        getCheckCount(suids, this);
        return sgCount;
    }
    
    /**
     * Recursively counts users in cg and its descendants who are checked, not marked as already
     * added, and whose id is not yet in s. Each match adds its id to s and raises sgCount, which
     * is returned.
     */
    public int getCheckCount(List<Long> s, ContactGroup cg) {
        //child
        if (!CollectionUtils.isEmpty(cg.getList())) {
            for (User user : cg.getList()) {
                if (!user.isHas() && user.isChecked()&&!s.contains(user.getUserId())) { //选择了，并且之前未添加到我的群组
                    sgCount +=1;
                    s.add(user.getUserId());
                }
            }
        }
        //sub
        if (!cg.isLeaf()) { //没有下级组织则总数计算到此为止
            for(ContactGroup  groups :cg.getChilds()){
                getCheckCount(s, groups);
            }
        }
   
        return sgCount;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
