/*
 * Callback interface with a single request to load more items.
 */
package cn.com.belterix.widget.xlistview;

public interface IXListViewLoadMore {
	void onLoadMore();
}
