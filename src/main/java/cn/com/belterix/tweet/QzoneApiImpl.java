/*
 * Builds REST-style URLs under the host's "services/lexin" path for the current user and runs GET
 * or POST requests through an HttpUtils bean, returning the response body as a string. Each public
 * method first calls initBeans, which fills the shared httpUtils, baseUrl and uid fields on first
 * use; doGet and doPost depend on that having happened. Arguments are positional, so a shorter
 * args array than a method reads throws ArrayIndexOutOfBoundsException. HttpException from the
 * transport is wrapped in HttpConnectException.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QzoneApiImpl implements QzoneApi {

    private HttpUtils httpUtils;
    private String baseUrl;
    /**
     * Set once together with httpUtils, so a later change of the host id is not seen by this
     * instance.
     */
    private String uid;

    @Override
    public String findUserList(Context context, String... args) throws HttpConnectException {
        //0, 1 path segments after /praise/
        //2 page
        //3 limit
        this.initBeans(context);
        // Unlike the other paths this one has no "/user/" segment; args {"a","b","2","20"} give
        // baseUrl/<uid>/praise/a/b/users, with page 2 and limit 20 handed to formatUrl.
        String url = baseUrl + "/" +uid+"/praise/"+args[0]+"/"+args[1]+"/users";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", args[2]);
        params.put("limit", args[3]);

        String user = null;
        try {
            user = this.doGet(context,url,params);
        } catch (HttpException e) {
            throw new HttpConnectException(e);
        }
        return user;
    }

    @Override
    public String findUserLiveInfos(Context context, String... args) throws HttpConnectException {
        //0 suid
        //1 page
        //2 limit
        this.initBeans(context);
        String url = baseUrl + "/user/" + uid + "/space/"+args[0]+"/feed/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("suid", args[0]);
        params.put("page", args[1]);
        params.put("limit", args[2]);
        // Stored as the Integer 1; the map holds Objects, so formatUrl gets a number here and
        // strings elsewhere.
        params.put("noHtml", 1);

        String profile = null;
        try {
            profile = this.doGet(context, url, params);
        } catch (HttpException e) {
            throw new HttpConnectException(e);
        }

        return profile;
    }

    @Override
    public String findProfile(Context context, String... args) throws HttpConnectException {
        //0 tid
        //1 isThird (optional)
        this.initBeans(context);
        Map<String, Object> params = new HashMap<String, Object>();
        String fuid = uid;
        String tid = args[0];
        boolean isThird = false;
        // The second argument is optional; parseBoolean yields true only for "true" in any letter
        // case, so any other text keeps isThird false.
        if(args.length > 1){
            isThird = Boolean.parseBoolean(args[1]);
        }
        if(isThird){
            params.put("usertype","schoolUserId");
        }
        // args[0] is the same value as tid, so the path and the suid parameter always name the
        // same space.
        String url = baseUrl + "/user/" + fuid + "/space/"+args[0]+"/info";
        params.put("uid", fuid);
        params.put("suid", tid);

        String profile = null;
        try {
            profile = this.doGet(context, url, params);
        } catch (HttpException e) {
            throw new HttpConnectException(e);
        }
        return profile;
    }

    @Override
    public String updateSign(Context context, String... args) throws HttpConnectException {
        //0 sign text
        this.initBeans(context);
        String url = baseUrl + "/user/" + uid + "/update/status";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("text",args[0]);
        String res = null;
        try {
            // updateSign is the one call that posts, handing the map to httpPostForString instead
            // of formatting it into the URL.
            res = doPost(context,url,params);
        } catch (HttpException e) {
            throw new HttpConnectException(e);
        }
        return res;
    }

    @Override
    public String findHonour(Context context, String... args) throws HttpConnectException {
        ///user/:fuid/space/:tid/decoration
        //0 tid
        this.initBeans(context);
        String url = baseUrl + "/user/" + uid + "/space/"+args[0]+"/decoration";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid",uid);
        params.put("suid",args[0]);
        String res = null;
        try {
            res = doGet(context,url,params);
        } catch (HttpException e) {
            throw new HttpConnectException(e);
        }
        return res;
    }

    /**
     * The null check on httpUtils alone guards all three fields, so they are loaded together
     * exactly once per instance.
     */
    private void initBeans(Context context) {
        if(httpUtils == null){
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
            // The host string is joined to "services/lexin" with no separator added.
            baseUrl = httpUtils.getHost() + "services/lexin";
            uid = AppContext.getInstance().getHost().getId();
        }
    }

    /**
     * Needs initBeans to have run first; otherwise httpUtils is null and the call fails with a
     * NullPointerException.
     */
    public String doGet(Context context,String url, Map<String, Object> params) throws HttpException {
        // A null or empty map leaves the URL unchanged.
        if(params != null && params.size() > 0){
            url = HttpUtils.formatUrl(url, params);
        }
        return httpUtils.httpGetForString(context,url);
    }

    public String doPost(Context context,String url, Map<String, Object> params) throws HttpException {
        return httpUtils.httpPostForString(context,url, params, null);
    }

}
