/*
 * Gives a grid of spanCount columns whose span sizes come from the grouped adapter: each child
 * item fills one column, while headers, footers and every position while no adapter is set take a
 * whole row.
 */
package cn.com.belterix.appstore;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import cn.com.belterix.widget.groupview.GroupedRecyclerViewAdapter;

public class GroupLayoutManager extends GridLayoutManager {
	private GroupedRecyclerViewAdapter mAdapter;

	public GroupLayoutManager(Context context, int spanCount, GroupedRecyclerViewAdapter adapter) {
		super(context, spanCount);
		this.mAdapter = adapter;
		setSpanSizeLookup(new SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if(mAdapter != null){
					int type = mAdapter.judgeType(position);
					if(type == GroupedRecyclerViewAdapter.TYPE_CHILD){
						return 1;
					}
				}
				return getSpanCount();
			}
		});
	}

}
