package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;

/**
 * A class a homework was sent to.
 */
public class HomeWorkShareClass implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
