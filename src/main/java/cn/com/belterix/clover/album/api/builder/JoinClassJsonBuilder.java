/*
 * Turns a JSON array into a List of JoinClassModel, and wraps anything Gson throws in
 * HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.JoinClassModel;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JoinClassJsonBuilder extends JsonBuilder<List<JoinClassModel>> {
	Gson gson = new Gson();
	@Override
	public List<JoinClassModel> build(String jsonString) throws HttpConnectException {
		try {
			// Without this token, the list elements would come back as maps instead of
			// JoinClassModel.
			Type type = new TypeToken<List<JoinClassModel>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
