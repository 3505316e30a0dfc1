package cn.com.belterix.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Textbooks matching the chosen filters, with the number found. Starts empty, like
 * BookFilterListResult.
 */
public class BookListResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BookBean> data = new ArrayList<BookBean>();
    private int total;

    public List<BookBean> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
