package cn.com.belterix.clover.bean;

import java.io.Serializable;

/**
 * A class of the user as sent with the third-party token; nothing of it is read in the app.
 */
public class ClassThirdModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
