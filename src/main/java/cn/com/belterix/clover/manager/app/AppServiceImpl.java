/*
 * Checks for a newer app version by fetching JSON from the host's update URI and parsing it with
 * Gson into an Update. The HTTP helper is looked up from the bean factory on every call, and any
 * failure or non-JSON reply yields null rather than an exception.
 */
package cn.com.belterix.clover.manager.app;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Update;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.tools.HttpUtils;

public class AppServiceImpl implements AppService {
    
    private HttpUtils httpUtils;

    @Override
    public Update isExistNewVersion(Context context) throws HttpException {
    
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String url = httpUtils.getHost() + Constants.APP_UPDATE_URI;
        
        try{
            String json = httpUtils.httpGetForString(context, url);
            if(StringUtils.isJson(json))
                return new Gson().fromJson(json, Update.class);
        }catch(Exception e){
        }
        // Reached when the body is not JSON or an exception was swallowed, so callers must handle
        // null.
        return null;

    }

}
