package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * Reply to forwarding a feed item: the id of the new item.
 */
public class RelayResultDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String feedId;

    public boolean getSuccess() {
        return success;
    }

    public String getFeedId() {
        return feedId;
    }
}
