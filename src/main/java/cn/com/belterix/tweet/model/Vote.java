package cn.com.belterix.tweet.model;

public class Vote {
}
