package cn.com.belterix.classcenter.bean;

/**
 * A picture of a class album. Two pictures are the same when their resource ids match, so
 * pages loaded twice do not add the same picture again.
 */
public class PicturesModle {

    private String resourceId;
    private long resourceModuleId;
    private String description;
    private long dateline;   // seconds

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PicturesModle other = (PicturesModle) o;
        return resourceId == null ? other.resourceId == null : resourceId.equals(other.resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId == null ? 0 : resourceId.hashCode();
    }

    public String getResourceId() {
        return resourceId;
    }

    public long getResourceModuleId() {
        return resourceModuleId;
    }

    public String getDescription() {
        return description;
    }

    public long getDateline() {
        return dateline;
    }
}
