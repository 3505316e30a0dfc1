package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;

import java.lang.ref.WeakReference;

/**
 * The unread badge of one tab of Main's footer: a TextView found in Main's root view by its id,
 * showing the count ("99+" above 99) or hidden when there is nothing new. Shared by the tab
 * badge controllers other than the messages tab's.
 */
class TabBadge {

	private final int viewId;
	private WeakReference<TextView> badge;

	TabBadge(int viewId) {
		this.viewId = viewId;
	}

	/** Takes the badge from Main's root view (tag "tag1"); other views are not the tab bar. */
	boolean attach(View view) {
		if (view == null || !XmppMsgController.VIEW_TAG1.equals(view.getTag())) {
			return false;
		}
		View found = view.findViewById(viewId);
		if (found instanceof TextView) {
			badge = new WeakReference<TextView>((TextView) found);
			return true;
		}
		return false;
	}

	boolean isAttached() {
		return badge != null && badge.get() != null;
	}

	/** Shows count (or "99+"), or hides the badge for 0 or less. */
	void show(int count) {
		TextView view = badge == null ? null : badge.get();
		if (view == null) {
			return;
		}
		if (count > 0) {
			view.setVisibility(View.VISIBLE);
			view.setText(count > 99 ? AppContext.getInstance().getString(R.string.more_msg) : String.valueOf(count));
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
