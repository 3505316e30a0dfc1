package cn.com.belterix.clover.common.gallery;

import java.io.Serializable;

/**
 * One entry of the picture gallery: where the picture (thumbnail, screen size, original) comes
 * from, its display size, the texts shown with it and, for a file entry, the file it stands for.
 * Passed between screens as a Serializable extra ("galleryParams").
 */
public class GalleryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private long size;
    private int type;
    private String url;
    private String thumbUrl;
    private String orgiUrl;
    private String filePath;
    private int width;
    private int height;
    private String title;
    private String subTitle;
    private String description;
    private boolean cacheAble = true;
    private boolean showOrign;
    private boolean transparent;

    /** Drawable shown while the picture loads (and when it cannot be had); 0 for the default. */
    public int placeholder;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * Kind of the file behind the entry: 1 a picture, 3 a document, 4 a folder, 99 another file.
     */
    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getOrgiUrl() {
        return orgiUrl;
    }

    public void setOrgiUrl(String orgiUrl) {
        this.orgiUrl = orgiUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Whether the loaded picture may be kept in the image caches; true unless turned off.
     */
    public boolean isCacheAble() {
        return cacheAble;
    }

    public void setCacheAble(boolean cacheAble) {
        this.cacheAble = cacheAble;
    }

    /**
     * Whether the original picture is shown rather than the screen-size one.
     */
    public boolean isShowOrign() {
        return showOrign;
    }

    public void setShowOrign(boolean showOrign) {
        this.showOrign = showOrign;
    }

    /**
     * Whether the picture has transparent parts (inline pictures of rich text).
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }
}
