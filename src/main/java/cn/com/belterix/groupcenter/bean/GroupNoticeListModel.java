package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.manager.dto.AttachmentDTO;

import java.util.List;

/**
 * One group notice: its text, who wrote it and when, and its attachments (pictures are the
 * attachments of type "image").
 */
public class GroupNoticeListModel {

    private long id;
    private String title;
    private String content;
    private String name;   // author
    private long dateline;   // seconds
    private List<AttachmentDTO> attachmentList;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public long getDateline() {
        return dateline;
    }

    public List<AttachmentDTO> getAttachmentList() {
        return attachmentList;
    }
}
