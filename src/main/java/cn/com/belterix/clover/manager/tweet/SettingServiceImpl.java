/*
 * Implements the user settings operations against the server. Each method first lazily fetches the
 * shared HttpUtils bean, builds a URL from its host plus a user-specific path, sends the request
 * and checks the reply. A reply that is not JSON or parses to null raises SettingException with a
 * resource message, and a reply whose success flag is false raises SettingException carrying the
 * server message. Gson syntax errors are printed and swallowed, so in that case the load returns
 * null and the update and upload return normally.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.PrivacySettingDTO;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.PrivacySetting;
import cn.com.belterix.tweet.exception.SettingException;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SettingServiceImpl implements SettingService {

    public static final String TAG = "Clover-SettingServiceImpl";
    
    /**
     * Null until initBeans fetches the httpUtils bean on the first call; later calls reuse it.
     */
    private HttpUtils httpUtils;

    private void initBeans() {
        if (null == httpUtils) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
    }

    @Override
    public PrivacySetting loadPrivacySetting(String userId, Context context) throws HttpException, SettingException {
        initBeans();
        // For example, userId 42 gives host + services/lexin/user/42/privacy.
        String url = httpUtils.getHost() + "services/lexin/user/"+ userId +"/privacy";
        String result = httpUtils.httpGetForString(context, url);
        LogUtils.d("result = " + result);
        PrivacySetting setting = null;
        try {
            // A reply that is not JSON is rejected before Gson parses it, using the
            // ex_response_illegal message resource.
            if(!StringUtils.isJson(result)){
                throw new SettingException(R.string.ex_response_illegal,context);
            }
            Gson gson = new Gson();
            PrivacySettingDTO privacySettingDTO = gson.fromJson(result, PrivacySettingDTO.class);
            if(privacySettingDTO == null){
                throw new SettingException(R.string.ex_response_illegal,context);
            }
            // A parsed reply with success false carries the server's own message into the
            // exception; otherwise the DTO is converted to the PrivacySetting entity.
            if(!privacySettingDTO.getSuccess()){
                throw new SettingException(privacySettingDTO.getMessage());
            }else{
                setting = privacySettingDTO.toPrivacySetting();
            }
        
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return setting;
    }

    @Override
    public void changePrivacySetting(String userId, String role, HashMap<String, Object> paramMap, Context context) throws HttpException,SettingException {
        initBeans();
        String url = httpUtils.getHost() + "services/lexin/user/"+ userId +"/privacy/update";
        // paramMap is passed as the request parameters, with null as the last argument.
        String result = httpUtils.httpPostForString(context, url, paramMap, null);
        try {
            if(!StringUtils.isJson(result)) {
                throw new SettingException(R.string.ex_response_illegal,context);
            } 
            Gson gson = new Gson();
            ServerResult dto = gson.fromJson(result, ServerResult.class);
            if(dto == null){
                throw new SettingException(R.string.ex_response_illegal,context);
            }
            if(!dto.getSuccess()){
                throw new SettingException(dto.getMessage());
            }
           
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } 
    }

    @Override
    public void changeHeadPicture(String userId, String file)throws HttpException, SettingException {
        initBeans();
        // files maps the local path to its File, and names holds avatar.png for that single entry.
        // An empty path leaves both empty, so the request is sent with no file.
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        LinkedList<String> names = new LinkedList<String>();
        try {
            if(!StringUtils.isEmpty(file)){
                files.put(file,new File(file));
                names.add("avatar.png");
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        String url = httpUtils.getHost() + "services/lexin/user/"+ userId +"/avatar/upload";
        String result = httpUtils.httpPostForString(url,null,files,names);
        try {
            ServerResult dto = new Gson().fromJson(result, ServerResult.class);
            // Unlike the other two methods, the reply is not checked as JSON and a null parse
            // result is accepted; only an explicit success false raises SettingException.
            if(dto != null && !dto.getSuccess()){
                throw new SettingException(dto.getMessage());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        
    }

}
