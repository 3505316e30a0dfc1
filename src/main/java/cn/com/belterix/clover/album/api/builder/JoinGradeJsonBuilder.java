/*
 * Parses a JSON array into a List of JoinGradeModel with the builder's own gson field, and turns
 * errors into HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.JoinGradeModel;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JoinGradeJsonBuilder extends JsonBuilder<List<JoinGradeModel>>{
	Gson gson = new Gson();
	@Override
	public List<JoinGradeModel> build(String jsonString)
			throws HttpConnectException {
		try {
			Type type = new TypeToken<List<JoinGradeModel>>(){}.getType();
			// A null or empty input string returns null here, not an empty list.
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
