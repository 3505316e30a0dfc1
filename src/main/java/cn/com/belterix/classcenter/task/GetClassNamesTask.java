/*
 * Looks up several class names in the background: the params array goes to getClassNamesByCode,
 * and ClassListBuilder turns the reply into a ClassList. The builder is made only once a response
 * arrives; a connection failure is passed to publishProgress and the task returns null.
 */
package cn.com.belterix.classcenter.task;

import android.content.Context;

import cn.com.belterix.classcenter.api.ClassesApi;
import cn.com.belterix.classcenter.api.ClassesApiImpl;
import cn.com.belterix.classcenter.bean.ClassList;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.ClassListBuilder;
import cn.com.belterix.clover.album.task.BaseTask;

/**
 * 获取班级名称
 */
public class GetClassNamesTask extends
        BaseTask<String, ClassList> {

    public GetClassNamesTask(Context context) {
        super(context);
    }

    @Override
    protected ClassList doInBackground(String... params) {
        ClassesApi service = new ClassesApiImpl();
        ClassList result = null;
        try {
            String json = service.getClassNamesByCode(mContext, params);
            ClassListBuilder builder = new ClassListBuilder();
            result = builder.build(json);
        } catch (HttpConnectException e) {
            publishProgress(e);
        }
        return result;
    }

}
