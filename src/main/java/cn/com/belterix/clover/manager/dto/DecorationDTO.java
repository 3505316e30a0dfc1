package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * The medal a feed item shows instead of its text: picture URL and description.
 */
public class DecorationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String description;

    public String getImg() {
        return img;
    }

    public String getDescription() {
        return description;
    }
}
