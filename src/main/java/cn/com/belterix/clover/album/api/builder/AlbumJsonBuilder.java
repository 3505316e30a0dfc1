/*
 * Maps a JSON array to a List of AlbumModel, and rethrows any parse error as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AlbumJsonBuilder extends JsonBuilder<List<AlbumModel>> {
	/**
	 * Hides the inherited protected gson, so build uses this package-private instance, which is
	 * reused across calls on the same builder.
	 */
	Gson gson = new Gson();
	@Override
	public List<AlbumModel> build(String jsonString) throws HttpConnectException {
		try {
			Type type = new TypeToken<List<AlbumModel>>(){}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
