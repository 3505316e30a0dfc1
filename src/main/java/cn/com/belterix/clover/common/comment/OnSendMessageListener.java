/*
 * Single-method callback that hands over message parameters as a name-to-value map.
 */
package cn.com.belterix.clover.common.comment;

import java.util.Map;

public interface OnSendMessageListener {
	void onSend(Map<String, Object> params);
}
