package cn.com.belterix.clover.entity;

import java.io.Serializable;

/**
 * A school found by the school search (join school, bind parent).
 */
public class SchoolBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String open_reg;   // "0" when the school is closed to registration

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOpen_reg() {
        return open_reg;
    }
}
