/*
 * Groups a user's message settings and privacy settings into one object.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.tweet.entity.MessageSetting;
import cn.com.belterix.tweet.entity.PrivacySetting;

public class SettingsItem {
	private MessageSetting messageSetting;
	private PrivacySetting privacySetting;
	public MessageSetting getMessageSetting() {
		return messageSetting;
	}
	public void setMessageSetting(MessageSetting messageSetting) {
		this.messageSetting = messageSetting;
	}
	public PrivacySetting getPrivacySetting() {
		return privacySetting;
	}
	public void setPrivacySetting(PrivacySetting privacySetting) {
		this.privacySetting = privacySetting;
	}
	
	
	
}
