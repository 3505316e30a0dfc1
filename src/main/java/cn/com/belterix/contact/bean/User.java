package cn.com.belterix.contact.bean;

import android.text.TextUtils;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.sort.BaseSort;
import cn.com.belterix.commonlibrary.treeview.LayoutItemType;
import cn.com.belterix.commonlibrary.treeview.TreeNode;
import cn.com.belterix.util.PinYinUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * A person of the address book, a leaf of the contact tree. The contacts are kept in the
 * tb_contact_user table, one row per person and group title, tagged with the signed-in account
 * (uid) and with the group and parent group they sit in. Two users are the same person when
 * their userId matches.
 */
@Table(name = "tb_contact_user")
public class User implements BaseSort, LayoutItemType, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private long id;
    @Column
    private String name;
    @Column
    private long userId;
    @Column
    private String role;
    /** The row stands for a group title rather than a person. */
    @Column
    private boolean isGroupTitle;
    @Column
    private long groupId;
    @Column
    private String gname;
    @Column
    private long parentId;
    @Column
    private String pgname;
    @Column
    private String sortLetters;
    @Column
    private String platuserid;
    /** The signed-in account the row belongs to. */
    @Column
    private String uid;

    @Transient
    private String mobile;
    @Transient
    private String msg;
    @Transient
    private String type;
    @Transient
    private long fieldId;
    @Transient
    private long forumId;
    /** Picked in a contact chooser. */
    @Transient
    private transient boolean isChecked;
    /** Already in what is being chosen for (a group...), so it cannot be picked again. */
    @Transient
    private transient boolean isHas;
    /** The node of the contact tree the user is shown in, held weakly. */
    @Transient
    private transient WeakReference<TreeNode> object;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isGroupTitle() {
        return isGroupTitle;
    }

    public void setGroupTitle(boolean isGroupTitle) {
        this.isGroupTitle = isGroupTitle;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getPgname() {
        return pgname;
    }

    public void setPgname(String pgname) {
        this.pgname = pgname;
    }

    public void setPlatuserid(String platuserid) {
        this.platuserid = platuserid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public long getForumId() {
        return forumId;
    }

    public void setForumId(long forumId) {
        this.forumId = forumId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHas() {
        return isHas;
    }

    public void setHas(boolean isHas) {
        this.isHas = isHas;
    }

    public void setObject(WeakReference<TreeNode> object) {
        this.object = object;
    }

    /**
     * The pinyin of the name, upper-cased, worked out the first time it is asked for; "#" for a
     * user without a name.
     */
    @Override
    public String getSortLetters() {
        if (TextUtils.isEmpty(sortLetters) && !TextUtils.isEmpty(name)) {
            String pinyin = PinYinUtils.getPingYin(name.trim());
            if (pinyin != null) {
                sortLetters = pinyin.toUpperCase();
            }
        }
        if (TextUtils.isEmpty(sortLetters)) {
            sortLetters = "#";
        }
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_child;
    }

    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return userId == ((User) obj).userId;
    }
}
