/*
 * Reads a JSON object into a UserLive with a fresh Gson on each call, and rethrows parse problems
 * as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.tweet.entity.UserLive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserLiveBuilder extends JsonBuilder<UserLive> {

	@Override
	public UserLive build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<UserLive>(){}.getType();
			// The token is not generic, so this call behaves like fromJson with UserLive.class.
			return (UserLive) gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
