/*
 * Callback that receives the scrolling view through onXScrolling.
 */
package cn.com.belterix.widget.xlistview;

import android.view.View;

public interface IXScrollListener {
	void onXScrolling(View view);
}
