package cn.com.belterix.homework.bean;

import java.io.Serializable;

/**
 * A student of a class who can receive a homework, as listed by the class receiver and
 * receiver search calls. The callers only hand the lists on.
 */
public class HWClassReceiverDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
