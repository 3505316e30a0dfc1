package cn.com.belterix.activity.bean;

import cn.com.belterix.clover.manager.dto.AttachmentDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the comment list request of an activity. Besides the comments of the page it carries the
 * activity's current state: counts of participants, comments (discuss) and works (results), the
 * roles allowed to join, its description, publisher and attachments, its status (-1 ended, 0 running, 1 not begun yet) and
 * whether the current user has joined (attend).
 */
public class CommentListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;
    private List<CommentBean> list;
    private int attends;
    private int discuss;
    private int results;
    private String roles;
    private String description;
    private String publisher;
    private int status;
    private boolean attend;
    private List<AttachmentDTO> attachments;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<CommentBean> getList() {
        return list;
    }

    public int getAttends() {
        return attends;
    }

    public void setAttends(int attends) {
        this.attends = attends;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public String getRoles() {
        return roles;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAttend() {
        return attend;
    }

    public List<AttachmentDTO> getAttachments() {
        return attachments;
    }
}
