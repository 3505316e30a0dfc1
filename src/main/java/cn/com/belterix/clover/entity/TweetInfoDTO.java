package cn.com.belterix.clover.entity;

/**
 * Has no fields, so it carries no data.
 */
public class TweetInfoDTO {

}
