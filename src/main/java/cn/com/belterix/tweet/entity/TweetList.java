package cn.com.belterix.tweet.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The feed items kept in the feed cache (stored whole, so it is Serializable).
 */
public class TweetList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<? extends Tweet> tweets;

    public TweetList(List<? extends Tweet> tweets) {
        this.tweets = tweets;
    }

    /**
     * The cached items, typed as the feed item class of the caller; a cache holds items of one
     * class only.
     */
    @SuppressWarnings("unchecked")
    public <T extends Tweet> List<T> getTweets() {
        return (List<T>) tweets;
    }
}
