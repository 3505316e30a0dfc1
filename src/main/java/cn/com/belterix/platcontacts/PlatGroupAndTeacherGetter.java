/*
 * Fetches contact data from the server at Constants.leXueHost on background tasks: the group and
 * teacher tree, the current user's info, the district's schools, and a school's department tree.
 * Each request posts with the stored token through HttpUtils, parses the JSON with Gson, and runs
 * on the thread pool. Every kind of request keeps its latest task in a field, and starting a new
 * one first cancels the previous one if it is still running. On failure a task publishes an
 * HttpConnectException and returns null to its listener.
 */
package cn.com.belterix.platcontacts;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.platcontacts.bean.CloudSchoolBean;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;
import cn.com.belterix.platcontacts.bean.SchoolTeacherTree;
import cn.com.belterix.platcontacts.bean.TreeNodeDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PlatGroupAndTeacherGetter {
    private String baseUrl;
    private String token;

    /**
     * Host and token are read once here, so later changes to Constants are not seen by this
     * instance.
     */
    public PlatGroupAndTeacherGetter() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
    }

    private HttpUtils httpUtils;

    {
        // Runs before the constructor body; if the lookup returns null, postForString tries again.
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * params may be null, which is what three of the four requests pass.
     */
    private String postForString(String url, Map<String, Object> params) throws HttpException {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
        return httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
    }

    public void cancelTask(BaseTask task) {
        // Only a RUNNING task is cancelled; a null or still PENDING task is left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Latest task of each kind, kept so the next call of that kind can cancel it.
     */
    private BaseTask<String, SchoolTeacherTree> getSchoolTreeTask;
    private BaseTask<String, PlatUserInfo> getPlatUserInfoTask;
    private BaseTask<String, TreeNodeDTO> getDistrictSchoolListTask;
    private BaseTask<String, TreeNodeDTO> getDistrictTeacherTreeTask;

    public BaseTask<String, SchoolTeacherTree> getSchoolTeacherTree(BaseTask.TaskListener<SchoolTeacherTree> taskListener) {
        cancelTask(getSchoolTreeTask);

        getSchoolTreeTask = new BaseTask<String, SchoolTeacherTree>() {
            @Override
            protected SchoolTeacherTree doInBackground(String... params) {
                SchoolTeacherTree getter;
                String url = baseUrl + "/lexue/common/getGroupAndTeacherTree.do";
                try {
                    Gson gson = new Gson();
                    String data = postForString(url, null);
                    Type type = new TypeToken<SchoolTeacherTree>() {
                    }.getType();
                    // An empty response parses to null with no exception, so the listener gets
                    // null without an error.
                    getter = gson.fromJson(data, type);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    return null;
                }
                return getter;
            }
        };
        getSchoolTreeTask.setTaskListener(taskListener);
        // The thread-pool executor lets these requests overlap instead of waiting in AsyncTask's
        // serial queue.
        getSchoolTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        // Returned so the caller can later pass it to cancelTask.
        return getSchoolTreeTask;
    }

    public BaseTask<String, PlatUserInfo> getPlatUserInfo(BaseTask.TaskListener<PlatUserInfo> taskListener) {
        cancelTask(getPlatUserInfoTask);
        getPlatUserInfoTask = new BaseTask<String, PlatUserInfo>() {
            @Override
            protected PlatUserInfo doInBackground(String... params) {
                PlatUserInfo getter;
                String url = baseUrl + "/authentication/who.do";
                try {
                    Gson gson = new Gson();
                    String data = postForString(url, null);
                    getter = gson.fromJson(data, PlatUserInfo.class);
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                    return null;
                }
                return getter;
            }
        };
        getPlatUserInfoTask.setTaskListener(taskListener);
        getPlatUserInfoTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getPlatUserInfoTask;
    }

    public BaseTask<String, TreeNodeDTO> getDistrictSchool(BaseTask.TaskListener<TreeNodeDTO> taskListener){
        cancelTask(getDistrictSchoolListTask);

        getDistrictSchoolListTask = new BaseTask<String, TreeNodeDTO>() {
            @Override
            protected TreeNodeDTO doInBackground(String... params) {
                // The role filter is fixed in the query string, and no body parameters are sent.
                String url = baseUrl + "/department/myschools.do?rolemarks=CLOUD_ADMIN";
                try {
                    Gson gson = new Gson();
                    String data = postForString(url, null);
                    CloudSchoolBean bean = gson.fromJson(data, CloudSchoolBean.class);
                    // An empty response leaves bean null, so reading rootNode throws; the catch
                    // below then reports it as a failure.
                    return bean.rootNode;
                } catch (Exception e) {
                    publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };

        getDistrictSchoolListTask.setTaskListener(taskListener);
        getDistrictSchoolListTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getDistrictSchoolListTask;
    }

    public BaseTask<String, TreeNodeDTO> getDistrictTeacherTree(final String schoolId, BaseTask.TaskListener<TreeNodeDTO> taskListener){
        cancelTask(getDistrictTeacherTreeTask);
        getDistrictTeacherTreeTask = new BaseTask<String, TreeNodeDTO>() {
            @Override
            protected TreeNodeDTO doInBackground(String... params) {
                String url = baseUrl + "/department/list.do";
                Map<String,Object> p = new HashMap<>();
                // A null or empty schoolId sends the request with no parameters.
                if (!TextUtils.isEmpty(schoolId)) {
                    p.put("schoolId", schoolId);
                }

                TreeNodeDTO root;
                try {
                    Gson gson = new Gson();
                    String data = postForString(url, p);
                    root = gson.fromJson(data, TreeNodeDTO.class);
                } catch (Exception e) {
                    root = null;
                    // This request reports a fixed resource message instead of the exception's own
                    // text.
                    publishProgress(new HttpConnectException(mContext.getString(R.string.ex_response_illegal)));
                }
                return root;
            }
        };
        getDistrictTeacherTreeTask.setTaskListener(taskListener);
        getDistrictTeacherTreeTask.executeOnExecutor(BaseTask.THREAD_POOL_EXECUTOR);
        return getDistrictTeacherTreeTask;
    }
}
