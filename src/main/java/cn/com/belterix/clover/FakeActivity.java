package cn.com.belterix.clover;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A part of a screen that lives inside a host Activity and follows its life: the host creates it
 * and calls onCreate from its own onCreate. layoutView gives the part's own view, or null when the
 * part works on views already inflated in the host.
 */
public abstract class FakeActivity {

    public abstract View layoutView();

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The host hands its key events on; true when the part used the event. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
