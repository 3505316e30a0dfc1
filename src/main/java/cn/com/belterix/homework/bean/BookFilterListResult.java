package cn.com.belterix.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Choices of one textbook filter. Starts with an empty list, which is what callers get when the
 * server sends nothing usable.
 */
public class BookFilterListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookFilterBean> data = new ArrayList<BookFilterBean>();

    public List<BookFilterBean> getData() {
        return data;
    }
}
