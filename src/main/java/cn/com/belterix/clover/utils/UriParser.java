/*
 * Handles an incoming deep-link Uri. It decrypts the "params" query value, reads the JSON into
 * Param with Gson, and drops links whose timestamp is more than seven days old. It then schedules
 * either a web or a native app launch. Each launch is a Runnable on one shared Handler that keeps
 * re-posting itself until the account has an auth token and a host id. Only then does it hand the
 * result to MsgObservable. The no-argument Handler binds to the Looper of the thread that first
 * loads INSTANCE, so that thread needs a Looper.
 */
package cn.com.belterix.clover.utils;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UriParser {
	private Handler handler;
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in int
	 * arithmetic.
	 */
	private static final long TIME_INTERVAL = 7 * 24 * 60 * 60 * 1000;
	public static final UriParser INSTANCE = new UriParser();
	private AppContext appContext;
	private UriParser() {
		handler = new Handler();
		appContext = AppContext.getInstance();
	}

	/**
	 * If the decrypted text is not JSON, or type is null, nothing is scheduled.
	 */
	public void parse(Uri uri) {
		String params = uri.getQueryParameter("params");
		CustomPrivateKeyCipher cipher = new CustomPrivateKeyCipher();
		String paramJson = cipher.decrypt(params);
		if (StringUtils.isJson(paramJson)) {
			Gson gson = new Gson();
			Param param = gson.fromJson(paramJson, Param.class);
			// time is compared with currentTimeMillis, so it is epoch milliseconds. A link made
			// eight days ago gives an offset above TIME_INTERVAL and is ignored. A future time
			// gives a negative offset and passes.
			long offset = System.currentTimeMillis() - param.time;
			if (offset > TIME_INTERVAL) {
				return;
			}
			String role = param.role;
			String type = param.type;
			if (type != null) {
				// Any type other than "web" takes the native path.
				if (TYPE_WEB.equals(type)) {
					String url = param.url;
					launcherWebApp(url, role);
				} else {
					AppMsg item = new AppMsg();
					item.setAppId(param.appId);
					// The nested params string may carry a mailId, which becomes the AppMsg id. A
					// parse error is only printed, and the launch still goes ahead with just the
					// appId.
					if (StringUtils.isJson(param.params)) {
						try {
							JSONObject object = new JSONObject(param.params);
							if (object.has("mailId")) {
								item.setId(object.getString("mailId"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					launcherNativeApp(item);
				}
			}

		}
	}

	/**
	 * The first check runs after DELAY_TIME (1000 ms) and then every 2000 ms until login data is
	 * ready. No retry limit is shown.
	 */
	private void launcherNativeApp(final AppMsg item) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(AccountConfig.INSTANCE.authToken) && appContext.getHost().getId() != null) {
					// Removes any other queued copy of this Runnable before notifying, so the
					// launch is delivered once.
					handler.removeCallbacks(this);
					MsgObservable.getInstance().notifyMsgObservers(handler.obtainMessage(MsgObservable.TYPE_LAUNCHER_NATIVE_APP, item));
				} else {
					// 未登录或者未完成数据初始化。 等待继续
					handler.postDelayed(this, 2000);
				}
			}
		}, DELAY_TIME);
	}

	/**
	 * Same polling as the native path, but it also checks the role and adds a token to the URL
	 * before notifying.
	 */
	private void launcherWebApp(final String url, final String roleParam) {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(AccountConfig.INSTANCE.authToken) && appContext.getHost().getId() != null) {
					handler.removeCallbacks(this);
					String role = AppContext.getInstance().getHostRole();

					// On a role mismatch, observers receive TYPE_LAUNCHER_WEB_APP with a null
					// object, so null stands for this case and no URL is built.
					if (!role.equals(roleParam)) {
						MsgObservable.getInstance().notifyMsgObservers(handler.obtainMessage(MsgObservable.TYPE_LAUNCHER_WEB_APP, null));
						return;
					}
					// Passes the URL and a one-entry map of h5Token under "token" to
					// HttpUtils.formatUrl. The result is the object sent with the message.
					Map<String, Object> params = new HashMap<String, Object>(1);
					params.put("token", AccountConfig.INSTANCE.h5Token);
					String newUrl = HttpUtils.formatUrl(url,
							params);
					MsgObservable.getInstance().notifyMsgObservers(handler.obtainMessage(MsgObservable.TYPE_LAUNCHER_WEB_APP, newUrl));

				} else {
					// 未登录或者未完成数据初始化。 等待继续
					handler.removeCallbacks(this);
					// Removing first keeps at most one pending copy of this Runnable while it
					// waits.
					handler.postDelayed(this, 2000);
				}

			}
		}, DELAY_TIME);
	}

	private static final String TYPE_WEB = "web";
	private static final int DELAY_TIME = 1000;

	/**
	 * Gson fills these fields from JSON keys of the same names. A missing time stays 0, which the
	 * age check then rejects.
	 */
	private class Param {
		String role;
		String url;
		String type;
		String appId;
		String params;
		long time;
	}
}
