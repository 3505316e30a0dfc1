/*
 * Holds the resourceList that uploadAttachment fills by parsing the upload reply with Gson.
 */
package cn.com.belterix.chat.bean;

import java.util.List;

public class XmppDto {
	private List<XmppBean> resourceList;

	public List<XmppBean> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<XmppBean> resourceList) {
		this.resourceList = resourceList;
	}
	
}
