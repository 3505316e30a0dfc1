package cn.com.belterix.search.bean;

/**
 * A hit of the search screen: a contact, a chat, a group chat, an app... with the title and
 * subtitle shown, where the key was found in them (location), the icon and, for chats, the
 * time of the message. haveMore marks a hit that opens more hits of its kind.
 */
public class SearchResult {

    private String id;
    private String key;
    private String title;
    private String subTitle;
    private String icon;
    private long time;
    private ResultType type;
    private boolean haveMore;
    private Location location;

    public SearchResult() {
    }

    public SearchResult(ResultType type) {
        this.type = type;
    }

    /**
     * Where the key was found: from start up to end (not included), in the title until the
     * level of the location says otherwise.
     */
    public void setLocation(int start, int end) {
        this.location = new Location(start, end);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ResultType getType() {
        return type;
    }

    public void setType(ResultType type) {
        this.type = type;
    }

    public boolean isHaveMore() {
        return haveMore;
    }

    public void setHaveMore(boolean haveMore) {
        this.haveMore = haveMore;
    }

    public Location getLocation() {
        return location;
    }
}
