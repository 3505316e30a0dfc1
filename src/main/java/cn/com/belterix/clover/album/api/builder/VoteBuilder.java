/*
 * Deserializes one JSON object into a VoteBean with a new Gson on each call, and wraps any
 * exception in HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.tweet.entity.VoteBean;

import com.google.gson.Gson;

public class VoteBuilder extends JsonBuilder<VoteBean> {

	@Override
	public VoteBean build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			return gson.fromJson(jsonString, VoteBean.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
}
