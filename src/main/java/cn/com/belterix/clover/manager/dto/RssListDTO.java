package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * An article of an RSS feed: title, description (HTML), picture URL and the link to open.
 */
public class RssListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
