/*
 * Deletes one class album in the background by passing params[0] to the album API. It returns the
 * server's reply string. If the call throws AlbumConnectException, the exception is published as
 * progress and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.PhotoAlbumApi;
import cn.com.belterix.clover.album.api.PhotoAlbumApiImpl;

public class DeleteClassAlbumTask extends BaseTask<String, String> {
    public DeleteClassAlbumTask(Context context) {
        super(context);

    }

    @Override
    protected String doInBackground(String... params) {
        PhotoAlbumApi photoAlbumApi = new PhotoAlbumApiImpl();
        String deleteString = null;
        try {
            deleteString = photoAlbumApi.deleteClassAlbum(mContext, params[0]);
        } catch (AlbumConnectException e) {
            publishProgress(e);
        }
        return deleteString;
    }
}
