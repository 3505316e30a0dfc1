/*
 * Reads one JSON object into a CreateAlbumModel, and turns any Gson error into
 * HttpConnectException.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.classcenter.bean.CreateAlbumModel;
import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;

public class CreateAlbumJsonBuilder extends JsonBuilder<CreateAlbumModel> {
    /**
     * Hides JsonBuilder's gson, so build uses this instance.
     */
    Gson gson = new Gson();
    @Override
    public CreateAlbumModel build(String jsonString) throws HttpConnectException {
        try {
        	return gson.fromJson(jsonString, CreateAlbumModel.class);

        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
    }

}
