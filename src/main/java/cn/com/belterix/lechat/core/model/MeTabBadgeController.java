package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.TextView;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;

import java.lang.ref.WeakReference;

/**
 * The badge of the "me" tab: what is new about the user (comments, likes and replies "related to
 * me", relativeCounter). MeView attaches its own page too, whose "related to me" entry
 * (R.id.relatede_me_new_msg_count) shows the same count.
 */
public class MeTabBadgeController implements XmppMsgController {

	private static final MeTabBadgeController INSTANCE = new MeTabBadgeController();

	private final TabBadge badge = new TabBadge(R.id.main_tab_me_count);
	private WeakReference<View> page;

	private MeTabBadgeController() {
	}

	public static MeTabBadgeController getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean refresh() {
		int count = relativeCounter.get();
		badge.show(count);
		View view = page == null ? null : page.get();
		if (view != null) {
			View entry = view.findViewById(R.id.relatede_me_new_msg_count);
			if (entry instanceof TextView) {
				entry.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				((TextView) entry).setText(String.valueOf(count));
			}
		}
		return badge.isAttached() || view != null;
	}

	@Override
	public void resert(SysType sysType) {
		if (sysType == null) {
			return;
		}
		if (sysType == SysType.NEW_RELATIVE) {
			relativeCounter.set(0);
		} else if (sysType == SysType.NEW_CLASS_ALBUM) {
			classAlbumCounter.set(0);
		} else {
			return;
		}
		XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, sysType.getSysTypeValue(), 1);
		refresh();
	}

	@Override
	public void attachView(View view) {
		if (!badge.attach(view)) {
			page = new WeakReference<View>(view);
		}
		refresh();
	}

	@Override
	public void attachData(Object obj) {
	}

	@Override
	public void resertAll() {
		relativeCounter.set(0);
		refresh();
	}
}
