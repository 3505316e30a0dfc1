package com.widget;

import android.view.View;

/**
 * Click listener of the widgets in this package; being a View.OnClickListener, a widget that
 * implements it can be set as the click listener of its own children.
 */
public interface OnClickListener extends View.OnClickListener {
}
