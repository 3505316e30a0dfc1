/*
 * Marks the matched range in a result's title or subtitle; start is inclusive, end is exclusive,
 * and level picks which of the two texts the range applies to.
 */
package cn.com.belterix.search.bean;

public class Location {

    public  static final int LEVEL_TITLE = 0;
    public  static final int LEVEL_SUB_TITLE = 1;
    public              int start;
    public              int end;
    public              int level;

    Location(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
