package cn.com.belterix.homework.bean;

import java.io.Serializable;

/**
 * One choice of the textbook filters (grade, volume, edition): its code, its label and whether
 * it is the chosen one.
 */
public class BookFilterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private boolean select;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
