/*
 * Fetches a notice list over HTTP GET and returns the response body as a string. test first pulls
 * the shared HTTP helper from the bean factory, then builds a fixed set of query parameters and a
 * fixed path under baseUrl. doGet runs the parameters through formatUrl before the request. On
 * HttpException, test prints the stack trace and returns null.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class TestApiImpl implements TestApi {

    private HttpUtils httpUtils;
    /**
     * The host reported by httpUtils with "services/lexin" appended; initBeans sets it together
     * with httpUtils, so it is null before the first test call.
     */
    private String baseUrl;

    @Override
    public String test(Context context, String url) {
        // Must run first, because the path below reads baseUrl and doGet dereferences httpUtils.
        initBeans(context);
        Map<String, Object> mapParams = new HashMap<String, Object>();
//        3进入第几个班级 
//        2182043获取第几栏目ID
        mapParams.put("forumId", 2182043);
        mapParams.put("fieldId", 1);
        mapParams.put("uid", 3);
        mapParams.put("page", 1);
        mapParams.put("limit", 22);

        String url2 = baseUrl + "/forum/3/2182043/1/notice/list";
        String tString = null;
        try {
            tString = doGet(context, url2, mapParams);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return tString;
    }

    private void initBeans(Context context) {
        if (httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            baseUrl = httpUtils.getHost() + "services/lexin";
        }
    }

    public String doGet(Context context, String url, Map<String, Object> params) throws HttpException {

        // With null or empty params the URL is requested unchanged.
        if (params != null && params.size() > 0) {
            url = httpUtils.formatUrl(url, params);
        }
        return httpUtils.httpGetForString(context, url);
    }

}
