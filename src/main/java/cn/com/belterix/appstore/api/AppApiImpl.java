/*
 * Calls the app store's HTTP endpoints for listing, categories, adding, removing and details. Each
 * method builds a URL from baseUrl, the user id and sometimes an app id or scope, posts a
 * parameter map through HttpUtils and parses the reply with Gson into the matching result type. A
 * reply that is not JSON gives null, and any exception during the post or parse is rethrown as
 * HttpConnectException.
 */
package cn.com.belterix.appstore.api;

import cn.com.belterix.appstore.bean.AppCategoryResult;
import cn.com.belterix.appstore.bean.AppDetailsResult;
import cn.com.belterix.appstore.bean.AppListResult;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AppApiImpl implements AppApi {

    private HttpUtils httpUtils;

    private String baseUrl;
    private String uid;

    /**
     * httpUtils has no initializer, so this block runs for every new instance; the uid is captured
     * here, so a later change of host user needs a new instance.
     */
    public AppApiImpl() {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            // Nothing is inserted between the host and "services/lexin", so getHost() must end
            // with a slash for a valid path.
            baseUrl = httpUtils.getHost() + "services/lexin";
            uid = AppContext.getInstance().getHost().getId();
        }
    }

    @Override
    public AppListResult getAppList(String appName, String appType, String appScope,int page, int limit)
            throws HttpConnectException {
        AppListResult result = null;
        // The uid is sent twice, in the path and as a parameter; empty name, type or scope filters
        // are left out entirely rather than sent blank.
        String url = baseUrl + "/appstore/" + uid + "/list";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (!StringUtils.isEmpty(appName)) {
            params.put("appName", appName);
        }
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        if (!StringUtils.isEmpty(appScope)) {
            params.put("appScope", appScope);
        }
        // page and limit are always sent, e.g. page 2 with limit 20, and device is fixed to
        // "android".
        params.put("page", page);
        params.put("limit", limit);
        params.put("device", "android");

        try {
            String jsonString = httpUtils.httpPostForString(AppContext
                    .getInstance(), url, params);
            // A non-JSON reply leaves result null, so callers must treat null as no data rather
            // than expect an exception.
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString,
                        new TypeToken<AppListResult>() {
                        }.getType());
            }
        } catch (Exception e) {
            // Exceptions from the post and from Gson parsing alike surface as
            // HttpConnectException, wrapping the original exception.
            throw new HttpConnectException(e);
        }

        return result;
    }

    @Override
    public AppCategoryResult getAppCategoryList(String appScope)  throws HttpConnectException {
        AppCategoryResult result = null;
        // appScope goes into both the path and the parameters; a null scope is concatenated into
        // the path as the text "null".
        String url = baseUrl + "/appstore/" + uid + "/"+appScope+"/category/list";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appScope", appScope);
        params.put("device", "android");

        try {
            String jsonString = httpUtils.httpPostForString(AppContext
                    .getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString,
                        new TypeToken<AppCategoryResult>() {
                        }.getType());
            }
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }

        return result;
    }

    @Override
    public MsgResult addApp(String appid)  throws HttpConnectException {
        MsgResult result = null;
        // Add, remove and details share one URL form, baseUrl/appstore/uid/appid/action, and send
        // uid and appid as parameters without a device field.
        String url = baseUrl + "/appstore/" + uid + "/"+appid+"/add";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appid", appid);

        try {
            String jsonString = httpUtils.httpPostForString(AppContext
                    .getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString,
                        new TypeToken<MsgResult>() {
                        }.getType());
            }
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }

        return result;
    }

    @Override
    public MsgResult removeApp(String appid)  throws HttpConnectException {
        MsgResult result = null;
        // Parsed the same way as addApp; only the trailing path segment differs.
        String url = baseUrl + "/appstore/" + uid + "/"+appid+"/remove";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appid", appid);

        try {
            String jsonString = httpUtils.httpPostForString(AppContext
                    .getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString,
                        new TypeToken<MsgResult>() {
                        }.getType());
            }
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }

        return result;
    }

    @Override
    public AppDetailsResult appDetails(String appid)  throws HttpConnectException {
        AppDetailsResult result = null;
        // Details parse into AppDetailsResult; a null return again means a non-JSON reply.
        String url = baseUrl + "/appstore/" + uid + "/"+appid+"/details";
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appid", appid);

        try {
            String jsonString = httpUtils.httpPostForString(AppContext
                    .getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                result = gson.fromJson(jsonString,
                        new TypeToken<AppDetailsResult>() {
                        }.getType());
            }
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }

        return result;
    }
}
