/*
 * Keeps the app list for the current host: built-in entries chosen from build constants, the
 * host's role and the keys in appContext.getApps(), plus a server list cached through CacheUtils
 * under a per-host key. The singleton builds both on first getInstance. loadAppFromWeb fetches and
 * parses the server list, stores the auth config, then saves or deletes the cache, and getTask
 * wraps that call in a background task. clearInstance drops the singleton so the next getInstance
 * rebuilds everything from the current state.
 */
package cn.com.belterix.appstore;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.util.CollectionUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class AppLoader {
	private static AppLoader INSTANCE;

	public static void clearInstance() {
		INSTANCE = null;
	}

	private AppContext appContext;

	/**
	 * Public and mutable: replaced by saveCache and set to null by deleteCache.
	 */
	public List<ClassApp> webCache;
	/**
	 * Built-in entries assembled once in init; they are not refreshed until the singleton is
	 * recreated.
	 */
	public List<ClassApp> localData;

	private AppLoader() {
		appContext = AppContext.getInstance();
		localData = new ArrayList<ClassApp>();
		init();
	}

	private void init() {
		// Entries are appended in the order of these checks, and two checks can add the same id:
		// for example a NORM role with a non-DAXING school and a parent host lacking "zuoye" both
		// add id 1000.
		if (Constants.DEVICE_APP_ROLE == AppType.NORM) {
			if (Constants.SCHOOL_TYPE != CustomVersion.DAXING) {
				localData.add(createApp(appContext.getString(R.string.appliction_homework), "1000", R.drawable.ic_homework));
			}
			localData.add(createApp(appContext.getString(R.string.header_course_student), "10013", R.drawable.ic_course));
		}
		// Each such check adds a built-in only when getApps() does not contain the matching key.
		if (!appContext.getApps().contains("zuoye")&& appContext.getHost().isParent()) {
			localData.add(createApp(appContext.getString(R.string.appliction_homework), "1000", R.drawable.ic_homework));
		}
		if (!appContext.getApps().contains("ceyan") && !appContext.getApps().contains("weike")&& appContext.getHost().isParent()) {
			localData.add(createApp(appContext.getString(R.string.header_course_student), "1027", R.drawable.ic_course));
		}
		if (!appContext.getApps().contains("weike")) {
			localData.add(createApp(appContext.getString(R.string.view_weike_title), "10012", R.drawable.ic_weik));
		}
		if (!appContext.getApps().contains("huodong")) {
			localData.add(createApp(appContext.getString(R.string.view_action_title), "1026", R.drawable.ic_activity));
		}
		if (Constants.SCHOOL_TYPE.equals(CustomVersion.HUAYANGSHIYAN)) {
			localData.add(createApp(appContext.getString(R.string.chaoxing), "1015", R.drawable.ic_chaoxing));
		}
		if (!appContext.getApps().contains("chengjidan")) {
			localData.add(createApp(appContext.getString(R.string.school_Report), "1022", R.drawable.ic_school_report));
		}
		if (!appContext.getApps().contains("kebiao")) {
			localData.add(createApp(appContext.getString(R.string.time_table), "1009", R.drawable.ic_table));
		}
		// The growth record entry depends only on the host not being a teacher, with no check on
		// getApps().
		if (!appContext.getHost().isTeacher()) {
			localData.add(createApp(appContext.getString(R.string.Growth_record), "1021", R.drawable.ic_growth_record));
		}
		if (!appContext.getApps().contains("xiaoyuanzixun")) {
			localData.add(createApp(appContext.getString(R.string.application_rss), "1004", R.drawable.ic_rss));
		}
		// The teacher channel is left out for parent and student roles and the MMJY build; the
		// parent channel below is left out only for the student role and MMJY.
		if (!appContext.getApps().contains("jiaoshipindao") && !"parent".equals(appContext.getHostRole()) && !"student".equals(appContext.getHostRole()) && Constants.SCHOOL_TYPE != CustomVersion.MMJY) {
			localData.add(createApp(appContext.getString(R.string.channel_teacher_title), "1007", R.drawable.ic_teacher_channel));
		}
		if (!appContext.getApps().contains("jiazhangpindao")&& !"student".equals(appContext.getHostRole())&& Constants.SCHOOL_TYPE != CustomVersion.MMJY) {
			localData.add(createApp(appContext.getString(R.string.channel_parent_title), "1008", R.drawable.ic_parent_channel));
		}
		// These three entries are added for every host, whatever the role or server apps.
		localData.add(createApp(appContext.getString(R.string.iflytek_zao_wan_ting), "1023", R.drawable.ic_iflytek_zao_wan_ting));
		localData.add(createApp(appContext.getString(R.string.iflytek_chiness_stroke), "1024", R.drawable.ic_iflytek_chiness_stroke));
		localData.add(createApp(appContext.getString(R.string.iflytek_composition), "1025", R.drawable.ic_iflytek_composition));
		if (Constants.SCHOOL_TYPE == CustomVersion.HUAYANGSHIYAN) {
			localData.add(createApp("九月微图", "1030", R.drawable.icon_wenxuan));
		}
		// The cache key includes the host id, and it is set only here, so saveCache and
		// deleteCache keep using the host that was current when the singleton was built.
		appCacheName = "app_cache" + AppContext.getInstance().getHost().getId();
		// Loads the list stored by an earlier saveCache for this host.
		webCache = (List<ClassApp>) appContext.getCacheUtils().readObject(appCacheName);
	}

	public static AppLoader getInstance() {
		if (INSTANCE == null) {
			synchronized (AppLoader.class) {
				if (INSTANCE == null)
					INSTANCE = new AppLoader();
			}
		}
		return INSTANCE;
	}

	/**
	 * Declared without an initializer, so the value init assigns during construction is not
	 * overwritten.
	 */
	private String appCacheName;

	/**
	 * Updates the in-memory list and the persisted copy together so the two match.
	 */
	public void saveCache(ArrayList<ClassApp> tempApps) {
		this.webCache = tempApps;
		appContext.getCacheUtils().saveObject(tempApps, appCacheName);
	}

	public void deleteCache() { // 清除
		webCache = null;
		appContext.getCacheUtils().deleteCache(appCacheName);
	}

	/**
	 * Returns null if the fetch or the parse throws, since every exception is swallowed; if a
	 * later step throws, the parsed result is still returned. For a non-null result the auth
	 * config is stored first, then a null or empty list deletes the cache and a non-empty one
	 * replaces it.
	 */
	public H5AppResult loadAppFromWeb() {

		CourseApi service = new CourseApiImpl();
		H5AppResult data = null;

		try {
			String json = service.getApps();
			data = new Gson().fromJson(json, new TypeToken<H5AppResult>() {
			}.getType());
			if (data != null) {
				AccountConfig.INSTANCE.putAuthConfig(data.getToken(),
						data.getSchoolhost(), data.getDistricthost());
				ArrayList<ClassApp> result = data.getList();
				if (CollectionUtils.isEmpty(result)) {
					deleteCache();
				} else {
					saveCache(result);
				}
			}
		} catch (Exception e) {
		}

		return data;
	}

	/**
	 * Each call returns a new task whose background step runs loadAppFromWeb; starting it is left
	 * to the caller.
	 */
	public BaseTask getTask() {
		return new BaseTask<Void, H5AppResult>() {
			@Override
			protected H5AppResult doInBackground(Void... arg0) {
				return loadAppFromWeb();
			}
		};
	}

	/**
	 * Sets only name, id and drawable; the other ClassApp fields keep their defaults.
	 */
	private ClassApp createApp(String appName, String id, int resId) {
		ClassApp app = new ClassApp();
		app.setName(appName);
		app.setId(id);
		app.setResId(resId);

		return app;
	}
}
