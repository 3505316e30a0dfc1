/*
 * Parses a JSON array into a List of Advertisement beans, and rethrows any failure during parsing
 * as HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.bean.Advertisement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AdvertisementBuilder extends JsonBuilder<List<Advertisement>> {

	@Override
	public List<Advertisement> build(String jsonString)
			throws HttpConnectException {
		Gson gson = new Gson();
		try {
			// The anonymous subclass keeps List<Advertisement> at runtime. With a plain
			// List.class, Gson would fill the list with generic maps instead of Advertisement
			// objects.
			Type type = new TypeToken<List<Advertisement>>() {
			}.getType();
			return gson.fromJson(jsonString, type);

		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

}
