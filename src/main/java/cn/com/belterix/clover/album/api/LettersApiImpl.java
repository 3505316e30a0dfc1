/*
 * Fetches one page of the current user's letters as a raw response string, using the application
 * context instead of a caller-supplied one. initBeans caches the HttpUtils bean, base url and user
 * id on first use, and doGet folds the parameters into the url.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class LettersApiImpl implements LettersApi {
	private String baseUrl;
	private HttpUtils httpUtils;
	private String uid;

	@Override
	public String loadLetters(int page, int limit, int readed)
			throws HttpException {
		initBeans(AppContext.getInstance());
		String url = baseUrl + "/pm/get/" + uid + "/list";
		Map<String, Object> params = new HashMap<>();
		params.put("uid", uid);
		params.put("page", page);
		params.put("limit", limit);
		// A negative readed such as -1 omits the parameter entirely; zero and above are sent as
		// given.
		if (readed > -1) {
			params.put("readed", readed);
		}
		return doGet(AppContext.getInstance(), url, params);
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
}
