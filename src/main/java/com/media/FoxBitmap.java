package com.media;

import com.google.gson.annotations.Expose;

/**
 * A picture attachment (tweet and homework pictures, avatars, activity covers). Its addresses are
 * built by Constants from the id or from the resource fields; width and height are the size to
 * show it at.
 */
public class FoxBitmap extends FoxMedia {

    private static final long serialVersionUID = 1L;

    /** Width to show the picture at, in pixels. */
    @Expose
    private int width;

    /** Height to show the picture at, in pixels. */
    @Expose
    private int height;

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
}
