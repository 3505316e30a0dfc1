/*
 * Parses a JSON object into a HonourWallModle with a new Gson on each call, and wraps failures in
 * HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.tweet.entity.HonourWallModle;

import com.google.gson.Gson;

public class HonourWallBuilder  extends JsonBuilder<HonourWallModle> {

	@Override
	public HonourWallModle build(String jsonString)
			throws HttpConnectException {
		Gson gson = new Gson();
		try {
			return gson.fromJson(jsonString, HonourWallModle.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
