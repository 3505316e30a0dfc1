package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * Reply to praising a feed item: whether the user now praises it (love = 1) and the new number
 * of praises.
 */
public class PraiseResultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private int love;
    private int count;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getLove() {
        return love;
    }

    public int getCount() {
        return count;
    }
}
