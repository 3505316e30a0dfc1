/*
 * Reads one JSON object into a JoinSchoolResult with a Gson created per call, and rethrows any
 * parse error as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.JoinSchoolResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JoinSchoolResultBuilder  extends JsonBuilder<JoinSchoolResult> {

	@Override
	public JoinSchoolResult build(String jsonString)
			throws HttpConnectException {
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<JoinSchoolResult>(){}.getType();
			// The cast only asserts the type, since Gson already builds a JoinSchoolResult from
			// the token.
			return (JoinSchoolResult) gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}


}
