package cn.com.belterix.clover.manager.dto;

import cn.com.belterix.tweet.model.Vote;

import java.io.Serializable;

/**
 * Reply to voting: the vote with its new counts.
 */
public class VoteResultDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private Vote vote;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Vote getVote() {
        return vote;
    }
}
