/*
 * Fetches albums from findPowerAlbumList on the class-center API and parses the JSON reply with
 * AlbumJsonBuilder. If either step throws HttpConnectException, the exception is published as
 * progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.classcenter.api.PhotoAlbumApi;
import cn.com.belterix.classcenter.api.PhotoAlbumApiImpl;
import cn.com.belterix.clover.album.api.builder.AlbumJsonBuilder;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.classcenter.bean.AlbumModel;

import com.google.gson.Gson;

import java.util.List;

public class FindPowerAlbumTask extends BaseTask<String, List<AlbumModel>> {
    public FindPowerAlbumTask(Context context) {
        super(context);
    }
    Gson gson= new Gson();

    @Override
    protected List<AlbumModel> doInBackground(String... params) {
        PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
        JsonBuilder<List<AlbumModel>> builder = new AlbumJsonBuilder();
        List<AlbumModel> albumList = null;
        try {
            // Only mContext is sent; params do not reach the request.
            String albumJson = photoAlbumApi.findPowerAlbumList(mContext);
            albumList = builder.build(albumJson);
        } catch (HttpConnectException e) {
            publishProgress(e);
        }
        return albumList;
    }

}
