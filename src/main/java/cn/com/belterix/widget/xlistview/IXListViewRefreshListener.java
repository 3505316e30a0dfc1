/*
 * Callback interface with a single pull-to-refresh request method.
 */
package cn.com.belterix.widget.xlistview;

public interface IXListViewRefreshListener {
	void onRefresh();
}
