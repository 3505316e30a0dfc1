/*
 * Converts a JSON array into a List of JoinLevelModel, with the generic type taken from a
 * TypeToken and failures rethrown as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.JoinLevelModel;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JoinLevelJsonBuilder extends JsonBuilder<List<JoinLevelModel>> {
	/**
	 * Shadows the protected gson in JsonBuilder, and build uses only this instance.
	 */
	Gson gson =new Gson();
	@Override
	public List<JoinLevelModel> build(String jsonString)
			throws HttpConnectException {
		try {
			Type type = new TypeToken<List<JoinLevelModel>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
