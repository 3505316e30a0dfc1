/*
 * Wraps a fetched object as a search result of a given type.
 */
package cn.com.belterix.search.bean;

public class WebResultHolder<T> extends SearchResult {

    private T t;

    public WebResultHolder(T t, ResultType type) {
        this.t = t;
        setType(type);
    }

    public T getContent() {
        return t;
    }

    /**
     * Two holders wrapping equal contents compare equal whatever their titles, which lets
     * SearchAppTask skip an app found in both its local and web lists.
     */
    @Override
    public boolean equals(Object o) {
        if (t != null && o instanceof WebResultHolder) {
            return t.equals(((WebResultHolder) o).getContent());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return t != null ? t.hashCode() : super.hashCode();
    }
}
