package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * An RSS feed the user can open.
 */
public class RssItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
