/*
 * Decodes one JSON object into JoinClassResult with a Gson created per call, and turns any parse
 * failure into HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.JoinClassResult;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class JoinClassBuilder  extends JsonBuilder<JoinClassResult> {


	@Override
	public JoinClassResult build(String jsonString) throws HttpConnectException {
		Gson gson = new Gson();
		try {
			// The token has no generic arguments, so it resolves to the same type as
			// JoinClassResult.class.
			Type type = new TypeToken<JoinClassResult>(){}.getType();
			return (JoinClassResult) gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}


}
