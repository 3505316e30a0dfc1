/*
 * Converts a JSON array into a List of PicturesModle, and rethrows Gson failures as
 * HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.PicturesModle;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PicturesJsonBuilder extends JsonBuilder<List<PicturesModle>> {
    /**
     * Hides the inherited gson, and every build call on this builder instance reuses it.
     */
    Gson gson = new Gson();
    @Override
    public List<PicturesModle> build(String jsonString) throws HttpConnectException {
        try {
            Type type = new TypeToken<List<PicturesModle>>(){}.getType();
            return gson.fromJson(jsonString, type);

        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
    }

}
