package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A group of private messages as listed by the message classification call; the callers only
 * hand the list on.
 */
public class PmClassifyDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
