package cn.com.belterix.mail.bean;

/**
 * The district's receivers or schools for a district mail; no field of it is read in the app.
 */
public class LevelWithSchool {
}
