package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.TextView;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import java.lang.ref.WeakReference;

/**
 * The badge of the home-school tab (the DAXING build's second tab): new class feeds and class
 * notices (tweetCounter + noticeCounter). A view tagged "tag2" (the feed page's back button)
 * shows the same count as text.
 */
public class HomeSchoolTabBadgeController implements XmppMsgController {

	private static final HomeSchoolTabBadgeController INSTANCE = new HomeSchoolTabBadgeController();

	private final TabBadge badge = new TabBadge(R.id.main_tab_classroom_count);
	private WeakReference<TextView> text;

	private HomeSchoolTabBadgeController() {
	}

	public static HomeSchoolTabBadgeController getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean refresh() {
		int count = tweetCounter.get() + noticeCounter.get();
		badge.show(count);
		TextView view = text == null ? null : text.get();
		if (view != null) {
			view.setText(count > 0 ? String.valueOf(count) : "");
		}
		return badge.isAttached() || view != null;
	}

	@Override
	public void resert(SysType sysType) {
		if (sysType == SysType.NEW_FEED) {
			tweetCounter.set(0);
			for (String type : Constants.feed) {
				XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, type, 1);
			}
		} else if (sysType == SysType.NEW_NOTICE) {
			noticeCounter.set(0);
			XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, sysType.getSysTypeValue(), 1);
		} else {
			return;
		}
		refresh();
	}

	@Override
	public void attachView(View view) {
		if (!badge.attach(view) && view instanceof TextView) {
			text = new WeakReference<TextView>((TextView) view);
		}
		refresh();
	}

	@Override
	public void attachData(Object obj) {
	}

	@Override
	public void resertAll() {
		tweetCounter.set(0);
		noticeCounter.set(0);
		refresh();
	}
}
