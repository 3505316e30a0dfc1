/*
 * Contract for items that expose a letter key, which PinyinComparator sorts on.
 */
package cn.com.belterix.clover.common.sort;

/**
 * 拼音接口
 */
public interface BaseSort {
    String getSortLetters();
}
