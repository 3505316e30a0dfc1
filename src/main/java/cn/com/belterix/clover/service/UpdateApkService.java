/*
 * Downloads an update APK for a version and URL given in the start intent through the system
 * DownloadManager, then opens the finished file. A small cached map, keyed by version, records
 * whether that version's file finished downloading. If a finished file already exists, it is
 * opened directly and no new download starts. A receiver matches the completion broadcast against
 * the saved download id, marks the version complete, opens the file and stops the service.
 */
package cn.com.belterix.clover.service;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.SharedPreferenceUtils;

import com.tools.CacheUtils;
import com.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class UpdateApkService extends Service {
	public static final String DOWNLOAD_FOLDER_NAME = "Clover";
	public String APK_URL = "";
	// downloadManager key
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";// downloadId
	public static String DOWNLOAD_FILE_NAME = "";
	private DownloadManager downloadManager;
	private CompleteReceiver completeReceiver;
	private DownloadManager.Request request;
	private SharedPreferenceUtils sharedPreferenceUtils; // 保存downloadId
	private long downloadId = 0;
	private CacheUtils cacheUtils;
	private Context context;
	// 缓存存储文件名
	private static final String CACHENAME = "clover_version.bat";
	// 当前版本号 直接判断一个apk下载状态
	private String updateVersion;
	private String  httpUrl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Both extras are read fresh on each start, and init() then derives the URL and file
			// name from them.
			updateVersion = intent.getStringExtra("key_update_version");
			httpUrl = intent.getStringExtra("key_update_url");
			init();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (completeReceiver != null) {
			unregisterReceiver(completeReceiver);
		}
	}

	@SuppressLint("NewApi")
	private void init() {
		APK_URL = Constants.buildUpdateAPKUrl(httpUrl);
		// The file name joins app name and version with nothing between them, e.g. "Clover" and
		// "2.1" give "Clover2.1.apk".
		DOWNLOAD_FILE_NAME = getString(R.string.app_name) + updateVersion + ".apk";
		// isDownloadApkByVersion must run first: it creates cacheUtils, which
		// saveToDiskDownloadStatus below needs.
		if (isDownloadApkByVersion()) {
			stopSelf();
			return;
		}

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		sharedPreferenceUtils = SharedPreferenceUtils.getInstances("account_download", this.context);
		File dir = new File(DOWNLOAD_FOLDER_NAME);
		if(!(dir.exists() && dir.isDirectory())){
			dir.mkdirs();
		}
		request = new DownloadManager.Request(Uri.parse(APK_URL));
		// The file goes to the app's external files directory under the "Clover" subfolder, the
		// same path the receiver and the version check rebuild.
		request.setDestinationInExternalFilesDir(context, DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
		request.setTitle(getString(R.string.app_name) + updateVersion);
		request.setDescription(getString(R.string.start_download) + updateVersion);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		request.setMimeType("application/cn.com.belterix.clover");
		downloadId = downloadManager.enqueue(request);
		// The download id is kept both in the field, for matching the completion broadcast, and in
		// preferences.
		sharedPreferenceUtils.put(KEY_NAME_DOWNLOAD_ID, Long.valueOf(downloadId));
		// The version is marked unfinished until the completion broadcast marks it done.
		saveToDiskDownloadStatus(false);
		completeReceiver = new CompleteReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
		registerReceiver(completeReceiver, intentfilter);
	}

	/**
	 * 下载完成的广播接收者
	 */
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context content, Intent intent) {
			if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
				long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// DOWNLOAD_COMPLETE fires for every download, so only the id enqueued by init() is
				// handled.
				if (completeDownloadId == downloadId) {
					StringBuilder apkFile = new StringBuilder(UpdateApkService.this.getExternalFilesDir(DOWNLOAD_FOLDER_NAME)
							.getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FILE_NAME);
					// The status is saved and the service stopped only when opening succeeds. On
					// failure a warning is shown and the service keeps running.
					try {
						FileUtils.openFile(apkFile.toString(), content);
						saveToDiskDownloadStatus(true);
						UpdateApkService.this.stopSelf();
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(content, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(content, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the cache exists, the APK file exists, the cached map marks
	 * updateVersion as true, and opening the file succeeds. If opening throws, the method returns
	 * false and a fresh download starts. An existing file whose version is not marked complete is
	 * treated as partial: it is recorded as unfinished and deleted.
	 */
	private boolean isDownloadApkByVersion() {
		if (cacheUtils == null) {
			cacheUtils = new CacheUtils(60 * 1000);
		}
		if (cacheUtils.isExistDataCache(CACHENAME)) {
			StringBuilder apkfilepath = new StringBuilder(getExternalFilesDir(DOWNLOAD_FOLDER_NAME)
					.getAbsolutePath());

			apkfilepath.append(File.separator)
					.append(DOWNLOAD_FILE_NAME);
			File apkfile = new File(apkfilepath.toString());
			HashMap<String, Boolean> vMap = (HashMap<String, Boolean>) cacheUtils
					.readObject(CACHENAME);
			if (apkfile.exists()) {
				if (vMap != null && vMap.get(updateVersion) != null
						&& vMap.get(updateVersion)) {
					try {
						FileUtils.openFile(apkfilepath.toString(), context);
						return true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(this, R.string.ex_file_not_open,
								Toast.LENGTH_SHORT);
					}
				} else {
					saveToDiskDownloadStatus(false);
					apkfile.delete();
				}
			}
		}
		return false;
	}

	private void saveToDiskDownloadStatus(boolean isComplete) {
		// A new map holding only the current version replaces whatever was cached, so entries for
		// earlier versions are dropped.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		map.put(updateVersion, isComplete);
		cacheUtils.saveObject(map, CACHENAME);
	}
}
