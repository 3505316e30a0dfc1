/*
 * Stand-in for base-adapter-helper's BaseAdapterHelper as the app uses it, in the version of the
 * library the app was built with: the served 1.1.11 class takes only a String in setText and has
 * no setNoCacheImage. It holds one row of a QuickAdapter: the row's view, its position, the item
 * shown, and the row's child views looked up once by id. It takes the place of the 1.1.11 class
 * of the same name (BaseQuickAdapter of the served jar calls get and setAssociatedObject).
 */
package com.joanzapata.android;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    private final Context context;
    private final View convertView;
    private final int layoutId;
    private int position;
    Object associatedObject;

    protected BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    public static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return get(context, convertView, parent, layoutId, -1);
    }

    /** Reuses the row's helper when the recycled view was made for the same layout. */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
            if (existing.layoutId == layoutId) {
                existing.position = position;
                return existing;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** Shows the picture at imageUrl through the app's image loader, memory and disk caches used. */
    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(imageUrl, view);
        return this;
    }

    /** Shows the picture at imageUrl fetched anew: neither cache is read or written. */
    public BaseAdapterHelper setNoCacheImage(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).build();
        ImageLoader.getInstance().displayImage(imageUrl, view, options);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public Object getAssociatedObject() {
        return associatedObject;
    }

    public void setAssociatedObject(Object associatedObject) {
        this.associatedObject = associatedObject;
    }
}
