package cn.com.belterix.activity.bean;

import com.media.FoxBitmap;

import java.io.Serializable;

/**
 * The activity a feed item announces, as embedded in the feed JSON (key "activity"); coverId is
 * the resource id of its cover picture.
 */
public class ClassActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String uid;
    private String title;
    private String description;
    private String location;
    private String start;
    private String end;
    private String roles;
    private String coverId;
    private int attends;
    private long status;
    private int type;
    private String publisher;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverId() {
        return coverId;
    }

    /**
     * The same activity as an entry of the activity list, for the activity screens. A uid that is
     * not a number (or none) gives 0.
     */
    public ActivityListItemBean toActivityListItemBean() {
        ActivityListItemBean bean = new ActivityListItemBean();
        bean.setId(id);
        long publisherId = 0;
        if (uid != null) {
            try {
                publisherId = Long.parseLong(uid.trim());
            } catch (NumberFormatException e) {
                publisherId = 0;
            }
        }
        bean.setUid(publisherId);
        bean.setTitle(title);
        bean.setDescription(description);
        bean.setLocation(location);
        bean.setStart(start);
        bean.setEnd(end);
        bean.setRoles(roles);
        bean.setAttends(attends);
        bean.setStatus(status);
        bean.setType(type);
        bean.setPublisher(publisher);
        if (coverId != null && coverId.length() > 0) {
            FoxBitmap cover = new FoxBitmap();
            cover.setId(coverId);
            bean.setCover(cover);
        }
        return bean;
    }
}
