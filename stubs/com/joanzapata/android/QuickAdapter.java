/*
 * Stand-in for base-adapter-helper's QuickAdapter as the app uses it, in the version of the
 * library the app was built with: like the served 1.1.11 QuickAdapter (rows filled by convert)
 * but
 *  - the list given to the constructor is the adapter's list itself, not a copy, so a screen that
 *    changes that list and calls notifyDataSetChanged shows the change (as the app's screens do);
 *    with no list given, the adapter's own list (the data field) is used;
 *  - a constructor taking a MultiItemTypeSupport, for lists whose rows take several layouts.
 * It takes the place of the 1.1.11 class of the same name.
 */
package com.joanzapata.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T, BaseAdapterHelper> {

    private final List<T> items;
    private final MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId, data, null);
    }

    /** Rows of several layouts: multiItemTypeSupport says which one each item takes. */
    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this(context, 0, data, multiItemTypeSupport);
    }

    private QuickAdapter(Context context, int layoutResId, List<T> list, MultiItemTypeSupport<T> support) {
        super(context, layoutResId);
        this.items = list != null ? list : this.data;
        this.multiItemTypeSupport = support;
    }

    @Override
    public int getCount() {
        return items.size() + (displayIndeterminateProgress ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        if (multiItemTypeSupport == null)
            return 2;
        // The kinds the support names may run up to its count, so one more is kept free.
        return multiItemTypeSupport.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (multiItemTypeSupport == null)
            return position >= items.size() ? 1 : 0;
        return multiItemTypeSupport.getItemViewType(position, items.get(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (multiItemTypeSupport == null)
            return super.getView(position, convertView, parent);
        BaseAdapterHelper helper = getAdapterHelper(position, convertView, parent);
        T item = getItem(position);
        helper.setAssociatedObject(item);
        convert(helper, item);
        return helper.getView();
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        int layout = multiItemTypeSupport == null ? layoutResId
                : multiItemTypeSupport.getLayoutId(position, items.get(position));
        return BaseAdapterHelper.get(context, convertView, parent, layout, position);
    }

    @Override
    public void add(T elem) {
        items.add(elem);
        notifyDataSetChanged();
    }

    @Override
    public void addAll(List<T> elem) {
        items.addAll(elem);
        notifyDataSetChanged();
    }

    @Override
    public void set(T oldElem, T newElem) {
        set(items.indexOf(oldElem), newElem);
    }

    @Override
    public void set(int index, T elem) {
        items.set(index, elem);
        notifyDataSetChanged();
    }

    @Override
    public void remove(T elem) {
        items.remove(elem);
        notifyDataSetChanged();
    }

    @Override
    public void remove(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public void replaceAll(List<T> elem) {
        if (elem != items) {
            items.clear();
            items.addAll(elem);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean contains(T elem) {
        return items.contains(elem);
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
