/*
 * Sends each course call as an asynchronous HTTP request under one shared base path, with the user
 * id placed in the path. The two POST calls also send the user id as a form parameter. Every
 * public method first calls initResources, which fills in the host-derived base URL and user id
 * the first time it runs. Results reach the caller's callback, and each method returns whatever
 * the builder's asynchronous execute gives back.
 */
package cn.com.belterix.xiaona.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.bean.BookBean;

import com.tools.HttpUtils;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.util.List;

public class XiaoNaApiImpl implements XiaoNaApi {

    private HttpUtils httpUtils;
    private String baseUrl;
    private String uid;

    /**
     * Runs only while httpUtils is null, so baseUrl and uid are fixed at the first call and are
     * kept for the life of this instance, even if the host or user changes later.
     */
    private void initResources() {
        if(httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            // No separator is added, so a host string ending in "x/" gives "x/services/lexin".
            baseUrl = httpUtils.getHost() + "services/lexin";
            uid = AppContext.getInstance().getHost().getId();
        }
    }

    @Override
    public OkRequest<MsgResult> addCourse(String bookCode, String bookName, String bookResUrl, String coverUrl, String totalCourseCount, String total, WebCallback<MsgResult> callback) {
        initResources();
        String url = baseUrl + "/spoken/" + uid + "/save/course";
        PostRequestBuilder<MsgResult> builder = OkHttpUtils.post();
        // The form field name carries bookName and totalLearning carries the parameter total;
        // every other field keeps its own name.
        return builder.url(url).addParams("bookCode", bookCode).addParams("uid", uid).addParams("name", bookName)
                .addParams("totalCourseCount", totalCourseCount).addParams("bookResUrl", bookResUrl)
                .addParams("coverUrl", coverUrl).addParams("totalLearning", total).callback(callback).build()
                .asynExecute();
    }

    @Override
    public OkRequest<MsgResult> updateCourse(String bookCode, String chapterCodes, WebCallback<MsgResult> callback) {
        initResources();
        String url = baseUrl + "/spoken/" + uid + "/mark/resource";
        PostRequestBuilder<MsgResult> builder = OkHttpUtils.post();
        // chapterCodes is sent unchanged under the field name chaptersCode.
        return builder.url(url).addParams("bookCode", bookCode).addParams("uid", uid)
                .addParams("chaptersCode", chapterCodes).callback(callback).build().asynExecute();
    }

    @Override
    public OkRequest<List<BookBean>> getBookList(WebCallback<List<BookBean>> callback) {
        initResources();
        String url = baseUrl + "/spoken/" + uid + "/get/course";
        GetRequestBuilder<List<BookBean>> builder = OkHttpUtils.get();
        // No query parameters are sent, so the user is identified only by the uid in the path.
        return builder.url(url).callback(callback).build()
                .asynExecute();
    }
}
