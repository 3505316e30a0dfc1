/*
 * Contract for a list footer: state, loading or normal display, visibility, bottom margin, hint
 * text and view.
 */
package cn.com.belterix.widget.xlistview;

import android.view.View;

public interface ListViewFooter {
	View getView();
	void setState(int state);
	void loading();
	void normal();
	void hide();
	void show();
	void setBottomMargin(int bottomMargin);
	int getBottomMargin();
	void setText(String text);
}
