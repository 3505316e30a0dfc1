package com.iflytek.eclass.common;

import cn.com.belterix.clover.common.SettingManager;

import com.iflytek.eclass.mvc.EClassApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Addresses of the JXT services used here, under the app's server, and the parameters every JXT
 * request carries.
 */
public class UrlConfig {

    /**
     * Counts of a class's picture wall (photos and attachments) and its latest picture; takes
     * classId.
     */
    public static final String PIC_WALL_STATISTICS = SettingManager.getBaseUrl()
            + "services/lexin/eclass/picwall/statistics";

    /**
     * Adds the common parameters to params: the platform token for url (when there is one) and
     * the time of the request. Returns a new map; params itself is not changed.
     */
    public static Map<String, String> preRequestParams(String url, Map<String, String> params) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (params != null)
            result.putAll(params);
        EClassApplication app = EClassApplication.getApplication();
        String token = app != null ? app.getToken(url) : null;
        if (token != null)
            result.put("token", token);
        result.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return result;
    }
}
