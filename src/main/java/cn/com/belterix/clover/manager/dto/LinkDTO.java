package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A web link attached to a feed item.
 */
public class LinkDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
