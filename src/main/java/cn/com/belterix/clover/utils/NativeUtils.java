/*
 * Holds one process-wide set of account helpers: the notification manager, the "account_settings"
 * preferences, chat utilities, and the local database. Each is created lazily on first request.
 * getHost rebuilds the signed-in user from the stored preferences, and getNativeSettings and
 * getXmppAccountId use its id. The first context passed to getInstance, or the application context
 * when that is null, serves every later caller.
 */
package cn.com.belterix.clover.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MessageCache;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.media.FoxBitmap;

public class NativeUtils {

    private Context context;
    private NotificationManager notificationManager;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private NativeSetting nativeSetting;
    private ChatUtils serviceBuilder;
    private DbUtils db;

    /**
     * A non-empty groupId takes precedence over fid, and nothing is added when both are empty.
     */
    public void addMsgCache(String fid, String groupId){
        if(!TextUtils.isEmpty(groupId)){
            MessageCache.getInstance().addCache(groupId);
        } else if(!TextUtils.isEmpty(fid)) {
            MessageCache.getInstance().addCache(fid);
        }
    }

    public void clearMsgCache(){
        MessageCache.getInstance().addCache("");
    }

    private NativeUtils(Context context) {
        super();
        this.context = context;
    }

    private static NativeUtils nativeUtils;

    /**
     * Not synchronized. The context from the first call is kept, and contexts passed later are
     * ignored.
     */
    public static NativeUtils getInstance(Context context){
        if(context == null){
            context = AppContext.getInstance();
        }
        if(nativeUtils == null){
            nativeUtils = new NativeUtils(context);
        }
        return nativeUtils;
    }

    public NotificationManager getNotificationManager() {
        // Stays null if no context was ever available.
        if (notificationManager == null && context != null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public ContactItem getHost(){
        // A new object is built on every call, reading each field from preferences. The photo is a
        // FoxBitmap keyed by the same user id.
        ContactItem mHost = new ContactItem();
        mHost.setId(getSharedPreferenceUtils().getString("key_user_id"));
        mHost.setName(getSharedPreferenceUtils().getString("key_name"));
        mHost.setUserName(getSharedPreferenceUtils().getString("key_username"));
        mHost.setType(getSharedPreferenceUtils().getInt("key_role"));
        mHost.setDirector(getSharedPreferenceUtils().getInt("key_user_director",0)!=0);
        mHost.setSchoolId(getSharedPreferenceUtils().getString("key_user_school_id"));
        mHost.setStatus(getSharedPreferenceUtils().getString("key_user_status"));
        mHost.setEcampus(getSharedPreferenceUtils().getInt("key_user_ecampus", 0)!=0);
        mHost.setClassId(getSharedPreferenceUtils().getString("key_class_id"));
        mHost.setApps(getSharedPreferenceUtils().getString("key_apps"));
        FoxBitmap fb = new FoxBitmap();
        fb.setId(mHost.getId());
        mHost.setPhoto(fb);
        return mHost;
    }

    public SharedPreferenceUtils getSharedPreferenceUtils(){
        if(sharedPreferenceUtils == null){
            sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_settings",context);
        }
        return sharedPreferenceUtils;
    }

    public NativeSetting getNativeSettings() {
        // A value given through setNativeSetting wins. Otherwise the stored row for the current
        // user id is read from the database on each call.
        if(nativeSetting != null){
            return nativeSetting;
        }
        if(db==null){
            db = DbManager.getCloverDbUtils(context);
        }
        NativeSetting ns = null;
        try {
            ns = db.findFirst(NativeSetting.class, WhereBuilder.b("userId", "=" , getHost().getId()));
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
        }
        // With no stored row, or a failed query, every reminder and notice option defaults to on.
        if(ns == null){
            ns = new NativeSetting();
            ns.setIsSoundRemind(true);
            ns.setIsVibrationRemind(true);
            ns.setHomeWorkNotice(true);
            ns.setIsTweet(true);
            ns.setInfoNotice(true);
            ns.setGroupNotice(true);
            ns.setWeiKeNotice(true);
            ns.setExamNotice(true);
            ns.setAtMeNotice(true);
        }
        return ns;
    }

    public void setNativeSetting(NativeSetting nativeSetting) {
        this.nativeSetting = nativeSetting;
    }

    public ChatUtils getServiceBuilder() {
        if(null == serviceBuilder){
            serviceBuilder = new ChatUtils();
        }
        return serviceBuilder;
    }

    public String getXmppAccountId(){
        String accountID = getHost().getId();
        String serviceName = getSharedPreferenceUtils().getString("service_name");
        // Falls back to a fixed chat host when no service name is stored. The result has the form
        // userId@serviceName.
        if(TextUtils.isEmpty(serviceName)){
            serviceName = "chat.server.example";
        }
        return accountID + "@" +serviceName;
    }

    public XmppDbTool getXmppDbInstance(){
        return XmppDbTool.getInstance(context);
    }
}
