/*
 * Looks up a class name by code in the background. All params go to getClassNameByCode, and
 * ResultBuilder turns the reply into an entity Result. If the request or the build throws
 * AlbumConnectException, the error is published as progress and null is returned.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;

public class GetClassNameTask extends BaseTask<String, cn.com.belterix.clover.entity.Result> {
    public GetClassNameTask(Context context) {
        super(context);
    }

    @Override
    protected cn.com.belterix.clover.entity.Result doInBackground(String... params) {
        ClassesApi classesApi = new ClassesApiImpl();
        cn.com.belterix.clover.entity.Result result = null;
        try {
            String reuString = classesApi.getClassNameByCode(mContext, params);
            ResultBuilder builder = new ResultBuilder();
            result = builder.build(reuString);
        } catch (AlbumConnectException e) {
            publishProgress(e);
        }
        return result;
    }
}
