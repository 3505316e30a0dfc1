/*
 * Turns a JSON array into a List of SchoolBean with a Gson created per call, and rethrows parse
 * errors as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.SchoolBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SchoolBuilder extends JsonBuilder<List<SchoolBean>> {

	@Override
	public List<SchoolBean> build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			// The token keeps SchoolBean as the element type at runtime despite erasure.
			Type type = new TypeToken<List<SchoolBean>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
