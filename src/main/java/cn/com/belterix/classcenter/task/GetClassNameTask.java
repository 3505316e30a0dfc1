/*
 * Runs a class-name lookup in the background: the whole params array goes to
 * ClassesApiImpl.getClassNameByCode, and ResultBuilder parses the JSON reply into the shared
 * Result entity. A connection failure is reported through publishProgress and null is returned;
 * the builder is created only after the request succeeds.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ResultBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

/**
 * 获取班级名称
 */
public class GetClassNameTask extends
        BaseTask<String, cn.com.belterix.clover.entity.Result> {

    public GetClassNameTask(Context context) {
        super(context);
    }

    @Override
    protected cn.com.belterix.clover.entity.Result doInBackground(String... params) {
        ClassesApi service = new ClassesApiImpl();
        cn.com.belterix.clover.entity.Result result = null;
        try {
            String json = service.getClassNameByCode(mContext, params);
            ResultBuilder builder = new ResultBuilder();
            result = builder.build(json);
        } catch (HttpConnectException e) {
            publishProgress(e);
        }
        return result;
    }

}
