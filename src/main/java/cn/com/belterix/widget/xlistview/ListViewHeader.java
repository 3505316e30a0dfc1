/*
 * Contract for a pull-to-refresh header; IXListViewHeader implements it.
 */
package cn.com.belterix.widget.xlistview;

import android.view.View;

public interface ListViewHeader {
	int getVisiableHeight();

	void setVisiableHeight(int height);

	View getView();

	void setState(int state);

}
