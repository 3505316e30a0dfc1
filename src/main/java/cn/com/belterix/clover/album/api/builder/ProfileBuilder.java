/*
 * Parses one JSON object into a ProfileModle with a new Gson on each call, and wraps any exception
 * from parsing in HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.ProfileModle;

import com.google.gson.Gson;

public class ProfileBuilder extends JsonBuilder<ProfileModle> {

	@Override
	public ProfileModle build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			return gson.fromJson(jsonString, ProfileModle.class);
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
}
