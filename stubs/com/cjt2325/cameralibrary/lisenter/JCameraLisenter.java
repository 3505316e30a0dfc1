package com.cjt2325.cameralibrary.lisenter;

import android.graphics.Bitmap;

/**
 * Stand-in for the JCameraView camera library's JCameraLisenter (sic): the outcome of the camera
 * screen, a photo, a video, or leaving without one.
 */
public interface JCameraLisenter {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void quit();
}
