package cn.com.belterix.clover.adapter;

import android.view.View;

import cn.com.belterix.clover.widget.FlowLayout;
import cn.com.belterix.clover.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags of a TagFlowLayout: one view per item (getView), and the positions picked before the
 * layout shows them (setSelectedList).
 */
public abstract class TagAdapter<T> {

	private List<T> datas;
	private final Set<Integer> checked = new LinkedHashSet<Integer>();
	private TagFlowLayout layout;

	public TagAdapter(List<T> datas) {
		this.datas = datas == null ? new ArrayList<T>() : datas;
	}

	public int getCount() {
		return datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	/** Makes the view of one tag. */
	public abstract View getView(FlowLayout parent, int position, T t);

	public View getTagView(FlowLayout parent, int position) {
		return getView(parent, position, getItem(position));
	}

	/** Picks these positions (out of range ones are left out); the layout shows them picked. */
	public void setSelectedList(int... positions) {
		checked.clear();
		for (int position : positions) {
			if (position >= 0 && position < getCount()) {
				checked.add(position);
			}
		}
		notifyDataChanged();
	}

	public Set<Integer> getPreCheckedList() {
		return checked;
	}

	public void setOnDataChangedListener(TagFlowLayout layout) {
		this.layout = layout;
	}

	/** Makes the layout's tags again, after the data changed. */
	public void notifyDataChanged() {
		if (layout != null) {
			layout.changeAdapter();
		}
	}
}
