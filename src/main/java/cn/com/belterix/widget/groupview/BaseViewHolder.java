package cn.com.belterix.widget.groupview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of a GroupedRecyclerViewAdapter that finds child views by id once and remembers
 * them, with shortcuts to set a text or a visibility.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        View view = get(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public BaseViewHolder setVisible(int id, int visibility) {
        View view = get(id);
        if (view != null)
            view.setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setVisible(int id, boolean visible) {
        return setVisible(id, visible ? View.VISIBLE : View.GONE);
    }
}
