package cn.com.belterix.tweet.entity;

public class ProfileHonourModle {
}
