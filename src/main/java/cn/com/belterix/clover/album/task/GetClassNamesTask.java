/*
 * Looks up class names by code in the background. All params go to getClassNamesByCode, and
 * ClassListBuilder parses the reply into a ClassList. An AlbumConnectException from either step is
 * published as progress and the task returns null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ClassesApi;
import cn.com.belterix.clover.album.api.ClassesApiImpl;
import cn.com.belterix.clover.album.api.builder.ClassListBuilder;
import cn.com.belterix.classcenter.bean.ClassList;

public class GetClassNamesTask extends BaseTask<String, ClassList> {
    public GetClassNamesTask(Context context) {
        super(context);
    }

    @Override
    protected ClassList doInBackground(String... params) {
        ClassesApi classesApi = new ClassesApiImpl();
        ClassList result = null;
        try {
            String reuString = classesApi.getClassNamesByCode(mContext, params);
            ClassListBuilder builder = new ClassListBuilder();
            result = builder.build(reuString);
        } catch (AlbumConnectException e) {
            publishProgress(e);
        }
        return result;
    }
}
