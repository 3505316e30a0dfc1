package cn.com.belterix.activity.bean;

import cn.com.belterix.clover.manager.dto.AttachmentDTO;
import com.media.FoxBitmap;

import java.io.Serializable;
import java.util.List;

/**
 * One activity of the activity list: who published it, when and where it runs, who may attend and
 * its cover picture. Passed between the activity screens as an Intent extra.
 * start and end are the display strings sent by the server; status is -1 when the activity has ended,
 * 0 while it runs and 1 before it begins; type is the server's kind code of the activity.
 */
public class ActivityListItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long uid;
    private String title;
    private String description;
    private String location;
    private String start;
    private String end;
    private String roles;
    private FoxBitmap cover;
    private int attends;
    private long status;
    private int type;
    private String publisher;
    private List<AttachmentDTO> attachLists;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public FoxBitmap getCover() {
        return cover;
    }

    public void setCover(FoxBitmap cover) {
        this.cover = cover;
    }

    public int getAttends() {
        return attends;
    }

    public void setAttends(int attends) {
        this.attends = attends;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public List<AttachmentDTO> getAttachLists() {
        return attachLists;
    }

    public void setAttachLists(List<AttachmentDTO> attachLists) {
        this.attachLists = attachLists;
    }
}
