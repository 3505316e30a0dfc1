package cn.com.belterix.clover.entity;

import cn.com.belterix.chat.bean.XmppBean;
import java.util.List;

/**
 * Wraps a list of resources, which stays null when no list is set.
 */
public class XmppDto {
	public List<XmppBean> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<XmppBean> resourceList) {
		this.resourceList = resourceList;
	}

	private List<XmppBean> resourceList;
}
