/*
 * Holds a homework record with its timing, text, attachments and target classes, and turns it into
 * a TweetItem for display. toTweet joins the class names and takes the creation date from
 * getDateline. It then splits the resource list into image thumbnails, one voice clip and other
 * attachments, and builds their URLs from the given server URL.
 */
package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.homework.bean.HomeworkAttachmentDTO;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkDTO {
    private String id;
    private String name;
    private String questionId;
    private long dateline;
    private String title;
    private String content;
    private String notificationId;
    private int released;
    private List<HomeworkAttachmentDTO> resList;
    private String courseId;
    private List<HomeWorkShareClass> shareTargets;

    public String getId() {
        return id;
    }

    public List<HomeWorkShareClass> getShareTargets() {
        return shareTargets;
    }

    public void setShareTargets(List<HomeWorkShareClass> shareTargets) {
        this.shareTargets = shareTargets;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * The server sends seconds and this getter returns them as milliseconds without changing the
     * stored value. For example, 1700000000 gives 1700000000000 on every call.
     */
    public long getDateline() {
        // A zero dateline gives the current time, already in milliseconds.
        if (dateline == 0) {
            return new Date().getTime();
        }
        return dateline * 1000L;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public int getReleased() {
        return released;
    }

    public void setReleased(int released) {
        this.released = released;
    }

    public List<HomeworkAttachmentDTO> getResList() {
        return resList;
    }

    public void setResList(List<HomeworkAttachmentDTO> resList) {
        this.resList = resList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * serverUrl is used as a bare prefix with nothing inserted before "resource/", so it needs its
     * own trailing slash.
     */
    public TweetItem toTweet(String serverUrl) {
        List<FoxBitmap> images = new ArrayList<FoxBitmap>();
        FoxAudio audio = null;
        TweetItem res = new TweetItem();

        // Names are joined with commas and no spaces, so classes "A" and "B" give "A,B", and a
        // null or empty list leaves "".
        String classesName = "";
        if (!CollectionUtils.isEmpty(shareTargets)) {
            for (int i = 0; i < shareTargets.size(); i++) {
                HomeWorkShareClass t = shareTargets.get(i);
                classesName += t.getName();
                if (i < shareTargets.size() - 1) {
                    classesName += ",";
                }
            }
        }
        res.setClassesName(classesName);
        // This reads the dateline in milliseconds.
        res.setCreateDate(new Date(getDateline()));
        res.setId(getId());
        // With a title, the title becomes the owner name and name becomes the tweet title; without
        // one, name is the owner name and no title is set.
        if (!StringUtils.isEmpty(getTitle())) {
            res.setOwenerName(getTitle());
            res.setTitle(getName());
        } else {
            res.setOwenerName(getName());
        }

        if(!StringUtils.isEmpty(courseId)){
            res.setCourseId(courseId);
        }

        List<Attachment> attachments = new ArrayList<Attachment>();
        if (!CollectionUtils.isEmpty(resList)) {
            for (HomeworkAttachmentDTO at : resList) {
                if (at.isImage()) {
                    FoxBitmap b = new FoxBitmap();
                    b.setId(at.getResourceId());
                    // Images are keyed by resource id and point to the medium-size thumbnail path,
                    // while audio below uses the entry's own id.
                    b.setUrl(serverUrl + "resource/view/img_thumb/" + at.getResourceId() + "?size=m");
                    images.add(b);
                } else if (at.isAudio()) {
                    FoxAudio au = new FoxAudio();
                    au.setDownloadState(0);
                    au.setId(at.getId());
                    au.obj = at.getId();
                    au.setSuffix("amr");
                    au.setUrl(serverUrl + "resource/" + at.getId() + "/download");
                    audio = au;
                } else {
                    // Everything that is neither image nor audio goes through the entry's own
                    // toAttachment conversion.
                    attachments.add(at.toAttachment());
                }
            }
            // Pictures and voice are only set when resList has entries; otherwise setPictures and
            // setVoice are not called, while the attachments list is always set, possibly empty.
            res.setPictures(images);
            res.setVoice(audio);
        }

        res.setAttachments(attachments);
        res.setWords(getContent());
        return res;
    }
}
