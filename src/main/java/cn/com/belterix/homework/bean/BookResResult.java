/*
 * Bundles one book's BookBean with its list of BookUnitBean units, total and learned course
 * counts, and a text field, as a Serializable result.
 */
package cn.com.belterix.homework.bean;

import java.io.Serializable;
import java.util.List;

public class BookResResult implements Serializable {
    /**
     * Starts as an empty string, so getHornContent returns non-null unless null is set explicitly.
     */
    private String hornContent = "";

    private BookBean bookModel;

    private int totalCourse;

    private int learnedCourse;

    /**
     * Stays null until set, so callers must null-check before iterating.
     */
    private List<BookUnitBean> unitReturnList;

    public BookBean getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookBean bookModel) {
        this.bookModel = bookModel;
    }

    public String getHornContent() {
        return hornContent;
    }

    public void setHornContent(String hornContent) {
        this.hornContent = hornContent;
    }

    public List<BookUnitBean> getUnitReturnList() {
        return unitReturnList;
    }

    public void setUnitReturnList(List<BookUnitBean> unitReturnList) {
        this.unitReturnList = unitReturnList;
    }

    public int getTotalCourse() {
        return totalCourse;
    }

    public void setTotalCourse(int totalCourse) {
        this.totalCourse = totalCourse;
    }

    public int getLearnedCourse() {
        return learnedCourse;
    }

    public void setLearnedCourse(int learnedCourse) {
        this.learnedCourse = learnedCourse;
    }
}
