package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list adapters: rows are the items of a list held by the adapter (mList), the
 * subclass only builds each row's view. setList swaps the list and redraws; a null list shows
 * no rows.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected List<T> mList;
    protected Activity mContext;

    public ArrayListAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        if (mList == null || position < 0 || position >= mList.size())
            return null;
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The given list becomes the adapter's list as it is (no copy), and the rows are redrawn.
     */
    public void setList(List<T> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }
}
