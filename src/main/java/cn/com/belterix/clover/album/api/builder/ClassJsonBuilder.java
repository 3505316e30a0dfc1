/*
 * Decodes a JSON array into a List of ClassModel, so malformed input reaches callers as
 * HttpConnectException instead of as Gson's unchecked exceptions.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.schoolreport.ClassModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ClassJsonBuilder extends JsonBuilder<List<ClassModel>> {
	Gson gson = new Gson();
	@Override
	public List<ClassModel> build(String jsonString) throws HttpConnectException {
		try {
			// The TypeToken captures the element type, so each entry becomes a ClassModel rather
			// than a generic map.
			Type type = new TypeToken<List<ClassModel>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
