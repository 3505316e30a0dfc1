package cn.com.belterix.notice.bean;

import cn.com.belterix.clover.manager.dto.TweetDTO;

import java.util.List;

/**
 * A page of notices.
 */
public class NoticeList {

    private boolean success;
    private String message;
    private List<TweetDTO> list;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<TweetDTO> getList() {
        return list;
    }
}
