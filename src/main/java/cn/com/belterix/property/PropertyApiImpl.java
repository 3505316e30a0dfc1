/*
 * Looks up an asset by posting its code as lsh, plus page when one is given, to the queryAssetInfo
 * endpoint with a configured token. The JSON reply is parsed once into a map only to read its name
 * key, then parsed a second time into the class that name selects.
 */
package cn.com.belterix.property;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PropertyApiImpl implements PropertyApi {
    /**
     * Copied from Constants when the instance is built, so later changes to those constants do not
     * reach an existing instance.
     */
    private String baseUrl = Constants.leXueHost;
    private String token = Constants.leXueToken;
    private HttpUtils httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");

    /**
     * 按流水号查询资产信息，根据返回的 name 字段解析为不同类型
     */
    @Override
    public Object getPropertyInfo(String code, String page) throws HttpConnectException {
        Object result = null;
        String url = baseUrl + "/zc/queryAssetInfo.do";
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("lsh", code);
        if (!StringUtils.isEmpty(page)) {
            params.put("page", page);
        }
        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            // Text that fails the JSON check leaves result null without raising an error.
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                Map<String,Object> map = gson.fromJson(jsonString,new TypeToken<Map<String,Object>>(){
                }.getType());
                if (map.containsKey("name") && "zc".equals(map.get("name"))) {
                    result = gson.fromJson(jsonString, CaptureResultZc.class);
                } else if (map.containsKey("name") && "fj".equals(map.get("name"))) {
                    result = gson.fromJson(jsonString, CaptureResultFj.class);
                } else if (map.get("name") == null) {
                    result = gson.fromJson(jsonString, CaptureEquip.class);
                }
            }
        } catch (Exception e) {
            throw new HttpConnectException(e);
        }
        return result;
    }
}
