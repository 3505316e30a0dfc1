package cn.com.belterix.clover.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder kept in a recycled row's tag: the first lookup of an id finds the child view and
 * remembers it, later lookups on the same row return it without searching again.
 */
public class ViewHolderUtil {

    private ViewHolderUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder;
        Object tag = view.getTag();
        if (tag instanceof SparseArray) {
            viewHolder = (SparseArray<View>) tag;
        } else {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
