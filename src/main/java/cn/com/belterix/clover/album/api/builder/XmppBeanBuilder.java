/*
 * Converts XmppBean to and from JSON with the inherited gson, and build lets Gson exceptions
 * propagate unwrapped.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.chat.bean.XmppBean;

public class XmppBeanBuilder extends JsonBuilder<XmppBean> {

	@Override
	public XmppBean build(String jsonString) {
		return gson.fromJson(jsonString, XmppBean.class);
	}

	
	public String parse(XmppBean bean){
		return gson.toJson(bean);
	}
}
