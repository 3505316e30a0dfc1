package com.cjt2325.cameralibrary;

import android.view.SurfaceHolder;
import android.widget.ImageView;

/**
 * Stand-in for the JCameraView camera library's CameraInterface, the process-wide owner of the
 * camera. There is no camera device here: the camera never opens, so there is no preview and no
 * picture or video can be taken.
 */
public class CameraInterface {

    private static CameraInterface sInstance;

    /**
     * The preview surface the library keeps. With no camera there is no preview, so it stays null;
     * callers clear it by reflection when their screen goes.
     */
    private SurfaceHolder mHolder;
    private ImageView mSwitchView;
    private boolean mOpened;

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInterface();
        }
        return sInstance;
    }

    /** The switch-camera button of the screen showing the camera; null lets it go. */
    public void setSwitchView(ImageView switchView) {
        mSwitchView = switchView;
    }

    /** Tries to open the camera; there is none, so this answers false. */
    boolean doOpenCamera() {
        mOpened = false;
        return mOpened;
    }

    void doStopCamera() {
        mOpened = false;
    }

    boolean isOpened() {
        return mOpened;
    }
}
