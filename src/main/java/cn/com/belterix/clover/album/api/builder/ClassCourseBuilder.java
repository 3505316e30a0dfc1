package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.weike.bean.ClassCourse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ClassCourseBuilder extends JsonBuilder<List<ClassCourse>> {

	@Override
	public List<ClassCourse> build(String json) throws HttpConnectException {

		// Any parse failure, including malformed JSON, becomes an HttpConnectException; empty
		// input may yield a null list rather than an exception.
		Gson gson = new Gson();
		List<ClassCourse> list = null;
		try {
			list = gson.fromJson(json, new TypeToken<List<ClassCourse>>() {
			}.getType());
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}

		return list;
	}
}
