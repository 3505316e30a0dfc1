package com.media;

import com.google.gson.annotations.Expose;

/**
 * A voice attachment: a recording of the user (uploaded with its length as "duration") or a voice
 * of a tweet, homework or comment that is downloaded before it plays.
 */
public class FoxAudio extends FoxMedia {

    private static final long serialVersionUID = 1L;

    /** Length of the recording in seconds. */
    @Expose
    private long length;

    /**
     * Seconds played so far while the voice plays, so a list row drawn again shows where it is;
     * not stored with the voice.
     */
    private transient int progress;

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
