/*
 * Parses a JSON array into a List of LikeUser with a Gson created per call, and turns failures
 * into HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.tweet.entity.LikeUser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class UserBuilder  extends JsonBuilder<List<LikeUser>>{

	@Override
	public List<LikeUser> build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			// For the input [{}], the result is a list of one LikeUser with no field set from the
			// JSON.
			Type type = new TypeToken<List<LikeUser>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
