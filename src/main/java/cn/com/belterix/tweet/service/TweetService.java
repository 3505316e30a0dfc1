package cn.com.belterix.tweet.service;

public interface TweetService {
}
