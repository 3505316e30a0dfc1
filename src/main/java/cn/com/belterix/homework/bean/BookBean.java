/*
 * Holds one book's data as a Serializable bean: two code fields, name, cover and resource URLs,
 * and counters for completed, total and learning courses. The getters and setters only read and
 * write the fields, with no checks or conversion.
 */
package cn.com.belterix.homework.bean;

import java.io.Serializable;

public class BookBean  implements Serializable {
    /**
     * bookcode and bookCode are separate fields with separate accessor pairs (getBookcode and
     * getBookCode), so setting one leaves the other unchanged.
     */
    private String bookcode;
    private String bookCode;
    private String name;
    private String coverUrl;
    /**
     * The int counters default to 0 until set and are not checked against each other, so
     * completeCount may exceed totalCourseCount.
     */
    private int completeCount;
    private int totalCourseCount;

    private int totalLearning;

    private String bookResUrl;

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalCourseCount() {
        return totalCourseCount;
    }

    public void setTotalCourseCount(int totalCourseCount) {
        this.totalCourseCount = totalCourseCount;
    }

    public String getBookCode() {
        return bookCode;
    }

    public void setBookCode(String bookCode) {
        this.bookCode = bookCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookcode() {
        return bookcode;
    }

    public void setBookcode(String bookcode) {
        this.bookcode = bookcode;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getTotalLearning() {
        return totalLearning;
    }

    public void setTotalLearning(int totalLearning) {
        this.totalLearning = totalLearning;
    }

    public String getBookResUrl() {
        return bookResUrl;
    }

    public void setBookResUrl(String bookResUrl) {
        this.bookResUrl = bookResUrl;
    }
}
