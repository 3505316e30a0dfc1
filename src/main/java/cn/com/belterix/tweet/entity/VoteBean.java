package cn.com.belterix.tweet.entity;

import cn.com.belterix.tweet.model.Vote;

import java.io.Serializable;

/**
 * Reply to refreshing a vote: the vote with its current counts.
 */
public class VoteBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Vote vote;

    public Vote getVote() {
        return vote;
    }
}
