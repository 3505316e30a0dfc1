/*
 * Stand-in for base-adapter-helper's MultiItemTypeSupport (in the version of the library the app
 * was built with, not in the served 1.1.11): tells a QuickAdapter which layout and view type each
 * item takes, for lists that mix row kinds.
 */
package com.joanzapata.android;

public interface MultiItemTypeSupport<T> {

    /** The layout of the row of item t at position. */
    int getLayoutId(int position, T t);

    /** How many row kinds there are. */
    int getViewTypeCount();

    /** The kind of the row of item t at position, from 0 to getViewTypeCount(). */
    int getItemViewType(int position, T t);
}
