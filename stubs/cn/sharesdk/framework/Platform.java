package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's Platform: one share target (WeChat friends, Moments, Favorites). share()
 * goes to the platform's client app, which is not installed here (no WeChat), so the listener
 * gets onError and nothing is shared.
 */
public abstract class Platform {

    public static final int ACTION_SHARE = 9;

    /** The content of one share. */
    public static class ShareParams {
        private String title;
        private String text;
        private String imagePath;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    protected final Context context;
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        // No platform's client app (WeChat) is installed here, so no share is ever made.
        if (listener != null) {
            listener.onError(this, ACTION_SHARE,
                    new IllegalStateException(getName() + ": client not installed, nothing shared"));
        }
    }
}
