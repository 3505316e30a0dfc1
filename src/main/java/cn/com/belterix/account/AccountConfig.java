/*
 * Keeps the current user's school and district service hosts and auth token in two places: in
 * memory as public fields, and in shared preferences under keys ending in the host user's id.
 * putAuthConfig stores new values and applies them, and init() reloads them from preferences.
 * Applying formats each raw value into a string resource template. It also publishes the formatted
 * token to Constants.leXueToken.
 */
package cn.com.belterix.account;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.SharedPreferenceUtils;

/**
 * 帐号配置
 */
public class AccountConfig {

    private static final String KEY_SCHOOL_HOST = "school_host_";
    public static final String KEY_DISTRICT_HOST = "district_host_";
    private static final String KEY_AUTH_TOKEN = "auth_token_";

    /**
     * Created eagerly when the class loads, so AppContext must already provide its preferences and
     * its instance by the first access to INSTANCE.
     */
    public static AccountConfig INSTANCE = new AccountConfig();

    /**
     * 学校服务域名
     */
    public String schoolHost = "";
    /**
     * 区县服务域名
     */
    public String districtHost = "";
    /**
     * 授权token
     */
    public String authToken = "";
    /**
     * 教务服务域名
     */
    public String schoolJwHost = "";
    /**
     * 选课服务域名
     */
    public String schoolXkHost = "";

    public String h5Token;

    private SharedPreferenceUtils prefer;
    private AppContext context;

    private AccountConfig() {
        prefer = AppContext.getSharedPreferenceUtils();
        context = AppContext.getInstance();
    }

    /**
     * Appends the id of whichever account is the host at call time; prefix "auth_token_" and id
     * "42" give "auth_token_42". Each account's settings therefore stay separate. A key built
     * after switching accounts reads the new account's entry.
     */
    private String generateKey(String prefix){
        String uid = AppContext.getInstance().getHost().getId();
        return prefix + uid;
    }

    public String getBaseString(String key) {
        return prefer.getString(generateKey(key));
    }

    public void init() {
        String baseSchoolHost = prefer.getString(generateKey(KEY_SCHOOL_HOST));
        String baseDistrictHost = prefer.getString(generateKey(KEY_DISTRICT_HOST));
        String token = prefer.getString(generateKey(KEY_AUTH_TOKEN));
        init(token, baseSchoolHost, baseDistrictHost);
    }


    /**
     * Empty arguments, as judged by TextUtils.isEmpty, leave the matching fields at their previous
     * values rather than clearing them. h5Token keeps the raw token, while authToken holds it
     * formatted through R.string.token.
     */
    public void init(String token, String baseSchoolHost, String baseDistrictHost) {
        if (!TextUtils.isEmpty(baseSchoolHost)) {
            schoolHost = context.getString(R.string.schoolHost, baseSchoolHost);
            schoolJwHost = context.getString(R.string.schoolJwHost, baseSchoolHost);
            schoolXkHost = context.getString(R.string.schoolXkHost, baseSchoolHost);
        }
        if (!TextUtils.isEmpty(baseDistrictHost)) {
            districtHost = context.getString(R.string.districtHost, baseDistrictHost);
        }
        if (!TextUtils.isEmpty(token)) {
            h5Token = token;
            authToken = context.getString(R.string.token, token);
            Constants.leXueToken = authToken;
        }
    }


    /**
     * Does nothing when authToken is null. Otherwise it saves all three values, even null hosts,
     * and then applies them so memory and preferences agree.
     */
    public void putAuthConfig(String authToken, String schoolHost, String districtHost) {
        if (authToken != null) {
            prefer.put(generateKey(KEY_AUTH_TOKEN), authToken);
            prefer.put(generateKey(KEY_SCHOOL_HOST), schoolHost);
            prefer.put(generateKey(KEY_DISTRICT_HOST), districtHost);
            init(authToken, schoolHost, districtHost);
        }
    }

}
