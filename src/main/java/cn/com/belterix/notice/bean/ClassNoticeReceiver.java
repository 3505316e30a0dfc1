package cn.com.belterix.notice.bean;

import cn.com.belterix.clover.R;
import cn.com.belterix.commonlibrary.treeview.LayoutItemType;
import cn.com.belterix.tweet.entity.Tag;

/**
 * A receiver a notice can be sent to (a class, a person), in the receiver chooser. groupPos and
 * childPos locate it in the chooser's list when it is found by a search; in the school notice
 * tree it is a leaf under its grade.
 */
public class ClassNoticeReceiver implements LayoutItemType {

    private String id;   // may be "type:...:id"; the avatar id is the part after the last ':'
    private String name;
    private boolean checked;
    private int groupPos;
    private int childPos;

    /**
     * The receiver as a tag of the notice being written: its id and name.
     */
    public Tag toTag() {
        Tag tag = new Tag();
        tag.setId(getId());
        tag.setTitle(getName());
        return tag;
    }

    /**
     * In the school notice tree a receiver is shown with the child row.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_conversation_contact_child;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGroupPos() {
        return groupPos;
    }

    public void setGroupPos(int groupPos) {
        this.groupPos = groupPos;
    }

    public int getChildPos() {
        return childPos;
    }

    public void setChildPos(int childPos) {
        this.childPos = childPos;
    }
}
