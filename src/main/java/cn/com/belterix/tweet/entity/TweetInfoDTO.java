/*
 * Declares a public class that has no fields or methods.
 */
package cn.com.belterix.tweet.entity;

public class TweetInfoDTO {
}
