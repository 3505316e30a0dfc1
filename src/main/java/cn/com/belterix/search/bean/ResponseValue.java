/*
 * Carries a search task's result: the full list of matches, a short list for the grouped overview,
 * and a page number set by paged searches.
 */
package cn.com.belterix.search.bean;

import java.util.List;

public class ResponseValue {

    private List<? extends SearchResult> originalList;
    private List<? extends SearchResult> shortList;
    private int page;

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public ResponseValue(List<? extends SearchResult> originalList,
                         List<? extends SearchResult> shortList) {
        this.originalList = originalList;
        this.shortList = shortList;
    }

    /**
     * This constructor is used for paged results; the short list stays null, so callers of this
     * form should read only the original list.
     */
    public ResponseValue(List<? extends SearchResult> originalList, int page) {
        this.originalList = originalList;
        this.page = page;
    }

    public List<? extends SearchResult> getOriginalList() {
        return originalList;
    }

    public void setOriginalList(List<? extends SearchResult> originalList) {
        this.originalList = originalList;
    }

    public List<? extends SearchResult> getShortList() {
        return shortList;
    }

    public void setShortList(List<? extends SearchResult> shortList) {
        this.shortList = shortList;
    }
}
