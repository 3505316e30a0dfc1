package com.iflytek.eclass.models;

import java.io.Serializable;

/**
 * A picture attached to a JXT feed post, as the JXT services send it (read by gson, so the field
 * names are the JSON keys).
 */
public class FeedAttachmentModel implements Serializable {

    private static final long serialVersionUID = -1855061927420360931L;

    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }
}
