/*
 * Process-wide singleton Observable that tells registered observers which friend or group a
 * message should be forwarded to.
 */
package cn.com.belterix.chat.manager;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.utils.Singleton;
import cn.com.belterix.contact.bean.ForumDTO;

import java.util.Observable;

public class ForwardHelper extends Observable {
	
	public static final Singleton<ForwardHelper> INSTANCE = 
			new Singleton<ForwardHelper>(){
				@Override
				protected ForwardHelper create() {
					return new ForwardHelper();
				}
			};
			
	private ForwardHelper(){}
	
	/**
	 * The posted XmppMsg holds only the target. With a dto it carries the group id, name and group
	 * friend id; otherwise it carries the account built from fid and the display name. setChanged
	 * must come first, or Observable skips the notification.
	 */
	public void sendForwardAction(String fid,String fname,ForumDTO dto) {
		ChatUtils builder = new ChatUtils();
		XmppMsg msg = new XmppMsg();
		if (dto != null) {
			msg.setGroupId(builder.getGroupId(dto));
			msg.setGroupName(dto.getName());
			msg.setFriendid(builder.getGroupFriendId());
		} else {
			msg.setFriendid(builder.buildFriendAccount(fid));
			msg.setUserName(fname);
		}
		setChanged();
		notifyObservers(msg);
	}
	
}
