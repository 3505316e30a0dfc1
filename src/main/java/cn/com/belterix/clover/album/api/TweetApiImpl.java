/*
 * Sends requests for vote refreshes, cover image uploads and advertisement info, and downloads the
 * splash image into the disk cache. Each public method calls initBeans, which caches the HttpUtils
 * bean, base url and user id on first use, then goes through doGet, doPost or a bitmap download.
 * Failures surface as HttpConnectException wrapping the original exception, so callers deal with
 * one checked type.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;
import android.graphics.Bitmap;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DiskCacheProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态请求数据类
 */
public class TweetApiImpl implements TweetApi {

	private String baseUrl;
	private HttpUtils httpUtils;
	private String uid;

	/**
	 * 投票刷新数据
	 * 
	 * @param wallId
	 * @return
	 * @throws HttpConnectException
	 */
	@Override
	public String refreshVoteResult(Context context, String... wallId)
			throws HttpConnectException {
		initBeans(context);
		// Only wallId[0] is used; an empty array throws ArrayIndexOutOfBoundsException.
		String url = baseUrl + "/user/" + uid + "/refresh/" + wallId[0]
				+ "/vote";
		try {
			return doGet(context, url, null);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	/**
	 * 更换用户背景
	 * 
	 * @param images
	 * @return
	 * @throws HttpConnectException
	 */
	@Override
	public String UpdateBackPicture(Context context, File file,
			String... images) throws HttpConnectException {
		initBeans(context);
		String url = baseUrl + "/user/" + uid + "/cover/upload";
		Map<String, Object> mapParams = new HashMap<>();
		// The front value is optional; with null or no images the map holds only userId.
		if (images != null && images.length > 0) {
			mapParams.put("front", images[0]);
		}
		mapParams.put("userId", uid);
		LinkedHashMap<String, File> attachments = new LinkedHashMap<>();
		// A null or nonexistent file leaves the attachment map empty; otherwise the file is keyed
		// by its name, and the LinkedHashMap keeps insertion order.
		if (file != null && file.exists()) {
			attachments.put(file.getName(), file);
		}
		try {
			return doPost(context, url, mapParams, attachments);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	/**
	 * 获取广告信息
	 * 
	 * @return
	 * @throws HttpConnectException
	 */
	@Override
	public String loadAdInfo(Context context, String... params)
			throws HttpConnectException {
		initBeans(context);
		// params[0] fills the path segment after baseUrl and params[1] the role, so two arguments
		// are required; version is fixed at 1.
		String url = baseUrl + "/" + params[0] + "/advertisement/new";
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("role", params[1]);
		mapParams.put("version", 1);
		try {
			return doGet(context, url, mapParams);
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
	}

	@Override
	public boolean getSplashImage(Context context, String... params)
			throws HttpConnectException {
		initBeans(context);
		// The unformatted uri later serves as the cache key, so every download is saved under the
		// same key whatever loadingLatestTime was sent.
		String uri = Constants.buildSplashUrl();
		Map<String, Object> mapParams = new HashMap<>();
		mapParams.put("loadingLatestTime", params[0]);
		String url = HttpUtils.formatUrl(uri, mapParams);
		try {
			Bitmap bitmap = httpUtils.getNetBitmap(url);
			// Returns true only when a bitmap was fetched and handed to the cache; a null bitmap
			// returns false without touching the cache.
			if (bitmap != null) {
				DiskCacheProxy.sInstance.get().save(uri, bitmap);
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}

	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	public String doGet(Context context, String url, Map<String, Object> params)
			throws HttpException {
		if (params != null && params.size() > 0) {
			url = HttpUtils.formatUrl(url, params);
		}
		return httpUtils.httpGetForString(context, url);
	}

	public String doPost(Context context, String url,
			Map<String, Object> params, Map<String, File> files)
			throws HttpException {
		return httpUtils.httpPostForString(context, url, params, files);
	}
}
