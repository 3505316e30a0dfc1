/*
 * Decodes a JSON object into Result through a TypeToken, which here resolves to the plain Result
 * type, and wraps failures in HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.Result;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ResultBuilder extends JsonBuilder<Result> {

	@Override
	public Result build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<Result>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
}
