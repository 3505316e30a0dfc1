package cn.com.belterix.widget.groupview;

import java.util.List;

/**
 * One group of a GroupedRecyclerViewAdapter: its header and footer texts, its children, an id to
 * find it by and an extra object the caller keeps with it.
 */
public class GroupEntity<T> {

    private String id;
    private String header;
    private String footer;
    private List<T> children;
    private Object extra;

    public GroupEntity() {
    }

    public GroupEntity(String header, String footer, List<T> children) {
        this.header = header;
        this.footer = footer;
        this.children = children;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public List<T> getChildren() {
        return children;
    }

    @SuppressWarnings("unchecked")
    public void setChildren(List<? extends T> children) {
        this.children = (List<T>) children;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
