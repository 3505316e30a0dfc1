package cn.com.belterix.lechat.core.model;

import android.view.View;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;

/**
 * The badge of the contacts tab: the friend requests not yet looked at (newFriendCounter).
 */
public class ContactTabMsgModel implements XmppMsgController {

	private static final ContactTabMsgModel INSTANCE = new ContactTabMsgModel();

	private final TabBadge badge = new TabBadge(R.id.main_tab_contacts_count);

	private ContactTabMsgModel() {
	}

	public static ContactTabMsgModel getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean refresh() {
		badge.show(newFriendCounter.get());
		return badge.isAttached();
	}

	@Override
	public void resert(SysType sysType) {
		if (sysType == SysType.NEW_APPLY || sysType == SysType.NEW_GROUP_APPLY) {
			newFriendCounter.set(0);
			XmppDbTool.getInstance(null).updateAllHistoryReadState(null, null, sysType.getSysTypeValue(), 1);
			refresh();
		}
	}

	@Override
	public void attachView(View view) {
		badge.attach(view);
		refresh();
	}

	@Override
	public void attachData(Object obj) {
	}

	@Override
	public void resertAll() {
		newFriendCounter.set(0);
		refresh();
	}
}
