/*
 * Deserializes one JSON object into ClassList with the gson inherited from JsonBuilder, and wraps
 * failures in HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.ClassList;
import cn.com.belterix.clover.album.HttpConnectException;

public class ClassListBuilder extends JsonBuilder<ClassList>{

	@Override
	public ClassList build(String jsonString) throws HttpConnectException {
		try {
			return gson.fromJson(jsonString, ClassList.class);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
