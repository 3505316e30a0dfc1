/*
 * Orders BaseSort items by their sort-letter strings and always puts one reserved key first. Which
 * key is reserved depends on whether Constants.SCHOOL_TYPE equals CustomVersion.JXT: "XIAOCHANG"
 * in that case, "XITONGGUANLIYUAN" otherwise.
 */
package cn.com.belterix.clover.common.sort;

import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BaseSort> {

    @Override
    public int compare(BaseSort o1, BaseSort o2) {
        int i = 0;
        if (CustomVersion.JXT.equals(Constants.SCHOOL_TYPE)) {
            // Each key is tested with equals on the item's own result, so a null sort letter
            // throws NullPointerException.
            if (o1.getSortLetters().equals("XIAOCHANG") && o2.getSortLetters().equals("XIAOCHANG")) {
                i = 0;
            } else if (o1.getSortLetters().equals("XIAOCHANG")) {
                i = -1;
            } else if (o2.getSortLetters().equals("XIAOCHANG")) {
                i = 1;
            } else {
                // Two keys that are not reserved fall back to String.compareTo, which is
                // case-sensitive: "B" sorts before "a".
                i = o1.getSortLetters().compareTo(o2.getSortLetters());
            }
            return i;
        } else {
            if (o1.getSortLetters().equals("XITONGGUANLIYUAN") && o2.getSortLetters().equals("XITONGGUANLIYUAN")) {
                i = 0;
            } else if (o1.getSortLetters().equals("XITONGGUANLIYUAN")) {
                i = -1;
            } else if (o2.getSortLetters().equals("XITONGGUANLIYUAN")) {
                i = 1;
            } else {
                i = o1.getSortLetters().compareTo(o2.getSortLetters());
            }
            return i;
        }
    }
}
