package cn.com.belterix.courseelective.bean;

/**
 * Reply of the server time call; serverTime holds the time.
 */
public class ServerTimeResult extends BaseResult {
}
