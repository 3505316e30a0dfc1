/*
 * Calls the course and message-center endpoints under services/lexin and uses the AppContext
 * singleton as the Android context. Each public method first runs initBeans, which caches the
 * httpUtils bean, the base URL and the host id on the first call only. The course list and
 * material methods build a parameter map, send it, and parse the reply with Gson into a result
 * object. When StringUtils.isJson rejects the body they fall back to an empty instance. The
 * message-center methods return the body as is.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.course.CourseMaterialResult;
import cn.com.belterix.course.CourseResult;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CourseApiImpl implements CourseApi {

    /**
     * Set once by initBeans and also serves as its already-initialised check.
     */
    private HttpUtils httpUtils;
    private String baseUrl;
    private String uid;

    public CourseApiImpl() {

    }

    @Override
    public CourseResult getNewStructCourseList(String levelId, String subjectId, String versionId, String gradeId, String searchParam, Integer page, Integer limit) throws AlbumConnectException {
        initBeans(AppContext.getInstance());
        // Preset so that a non-JSON reply yields an empty CourseResult instead of null.
        CourseResult result = new CourseResult();
        try {
            String url = baseUrl + "/course/micro/" + uid + "/newstruct/list";

            Map<String, Object> params = new HashMap<>();
            // Blank filters are left out entirely rather than sent empty; with only levelId "3"
            // and searchParam "math" set, the map holds those two plus page and limit.
            if (StringUtils.isNotBlank(levelId)) {
                params.put("levelId", levelId);
            }
            if (StringUtils.isNotBlank(subjectId)) {
                params.put("subjectId", subjectId);
            }
            if (StringUtils.isNotBlank(versionId)) {
                params.put("versionId", versionId);
            }
            if (StringUtils.isNotBlank(gradeId)) {
                params.put("gradeId", gradeId);
            }
            if (StringUtils.isNotBlank(searchParam)) {
                params.put("searchParam", searchParam);
            }
            // page and limit are always put, even when null, since HashMap accepts null values.
            params.put("page", page);
            params.put("limit", limit);
            // The filters are handed to httpPostForString as a map rather than folded into the
            // URL.
            String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
            Gson gson = new Gson();
            // Gson errors on text that passes isJson but does not fit CourseResult are not caught
            // here and propagate as unchecked exceptions.
            if (StringUtils.isJson(jsonString)) {
                result = gson.fromJson(jsonString, new TypeToken<CourseResult>() {
                }.getType());
            }
            return result;
        } catch (HttpException e) {
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public CourseResult getOldStructCourseList(String levelId, String subjectId, String gradeId, String searchParam, Integer page, Integer limit) throws AlbumConnectException {
        initBeans(AppContext.getInstance());
        CourseResult result = new CourseResult();
        try {
            // Same flow as the new-structure list, without a versionId filter.
            String url = baseUrl + "/course/micro/" + uid + "/oldstruct/list";

            Map<String, Object> params = new HashMap<>();
            if (StringUtils.isNotBlank(levelId)) {
                params.put("levelId", levelId);
            }
            if (StringUtils.isNotBlank(subjectId)) {
                params.put("subjectId", subjectId);
            }
            if (StringUtils.isNotBlank(gradeId)) {
                params.put("gradeId", gradeId);
            }
            if (StringUtils.isNotBlank(searchParam)) {
                params.put("searchParam", searchParam);
            }
            params.put("page", page);
            params.put("limit", limit);
            String jsonString = httpUtils.httpPostForString(AppContext.getInstance(), url, params);
            Gson gson = new Gson();
            if (StringUtils.isJson(jsonString)) {
                result = gson.fromJson(jsonString, new TypeToken<CourseResult>() {
                }.getType());
            }
            return result;
        } catch (HttpException e) {
            throw new AlbumConnectException(e);
        }
    }



    @Override
    public CourseMaterialResult getCourseMaterialList(Long courseId, String type, Long classId, Integer page, Integer limit) throws AlbumConnectException {
        initBeans(AppContext.getInstance());
        CourseMaterialResult result = new CourseMaterialResult();
        try {
            String url = baseUrl + "/course/" + courseId + "/" + type + "/list";

            Map<String, Object> params = new HashMap<>();
            // classId is optional; uid, page and limit are always added.
            if(classId != null) {
                params.put("classId", classId);
            }
            params.put("uid", uid);
            params.put("page", page);
            params.put("limit", limit);

            // Parameters go into the URL here because this endpoint is fetched with GET.
            url = httpUtils.formatUrl(url, params);

            String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
            Gson gson = new Gson();
            if (StringUtils.isJson(jsonString)) {
                result = gson.fromJson(jsonString, new TypeToken<CourseMaterialResult>() {
                }.getType());
            }
            return result;
        } catch (HttpException e) {
            throw new AlbumConnectException(e);
        }
    }


    /**
     * The context argument is ignored; the uid is taken from the host once and kept, so later
     * calls reuse it.
     */
    private void initBeans(Context context) {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            baseUrl = httpUtils.getHost() + "services/lexin";
            uid = AppContext.getInstance().getHost().getId();
        }
    }

    @Override
    public String getApps() throws HttpException{
        initBeans(AppContext.getInstance());
        String url = baseUrl+"/u/"+uid+"/web/apps";
        Map<String, Object> params = new HashMap<>();
        // The school id is read from settings and defaults to "-1" when unset; uid and role are
        // read from the host on each call rather than from the cached field.
        params.put("schoolId", AppContext.getInstance().getSettingManager().getString("key_user_school_id", "-1"));
        params.put("uid", AppContext.getInstance().getHost().getId());
        params.put("role", AppContext.getInstance().getHost().getRole());
        url = httpUtils.formatUrl(url, params);
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public String getAppMsgs(int page, int limit, String appid) throws HttpException{
        initBeans(AppContext.getInstance());
        String url = baseUrl+"/msgcenter/"+uid+"/list";
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        // appid is sent only when non-null.
        if(appid!= null) {
            params.put("appid", appid);
        }
        params.put("uid", uid);
        url = httpUtils.formatUrl(url, params);
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public String getAppCategory() throws HttpException {
        initBeans(AppContext.getInstance());
        String url = baseUrl+"/msgcenter/"+uid+"/category/list";
        // No parameters; the uid appears only in the path.
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public String getChildAppCategory(String typeid) throws HttpException {
        initBeans(AppContext.getInstance());
        String url = baseUrl + "/msgcenter/" + uid + "/type/list";
        Map<String, Object> params = new HashMap<>();
        // typeid is sent only when non-null, while uid is always sent.
        if(typeid!= null) {
            params.put("typeid", typeid);
        }
        params.put("uid", uid);
        url = httpUtils.formatUrl(url, params);
        return httpUtils.httpGetForString(AppContext.getInstance(), url);
    }

    @Override
    public String syncMsgReadStatus(String id) throws HttpException {
        initBeans(AppContext.getInstance());
        String url =  baseUrl+"/msgcenter/"+uid+"/change/readed";
        Map<String, Object> params = new HashMap<>();
        params.put("messageId", id);
        // Uses the overload without a Context, unlike the other requests in this class.
        return httpUtils.httpPostForString(url, params);
    }

}
