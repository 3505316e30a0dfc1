package cn.com.belterix.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.com.belterix.clover.adapter.TagAdapter;

/**
 * A FlowLayout of tags made by a TagAdapter, of which one is picked at a time: tapping a tag
 * picks it (its view is set selected) and tells the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

	/** Told when a tag is tapped; the return value is not used for the pick. */
	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private TagAdapter<?> adapter;
	private OnTagClickListener onTagClickListener;
	private int selected = -1;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	public TagAdapter<?> getAdapter() {
		return adapter;
	}

	/** Shows the adapter's tags; the adapter's pre-selected one is picked. */
	public void setAdapter(TagAdapter<?> adapter) {
		this.adapter = adapter;
		adapter.setOnDataChangedListener(this);
		changeAdapter();
	}

	/** The position of the tag picked, or -1. */
	public int getSelected() {
		return selected;
	}

	/** Makes the tag views again from the adapter. */
	public void changeAdapter() {
		removeAllViews();
		selected = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getTagView(this, i);
			tag.setClickable(true);
			tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
		if (!adapter.getPreCheckedList().isEmpty()) {
			select(adapter.getPreCheckedList().iterator().next());
		}
	}

	private void select(int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		if (selected >= 0 && selected < getChildCount()) {
			getChildAt(selected).setSelected(false);
		}
		selected = position;
		getChildAt(position).setSelected(true);
	}
}
