/*
 * Loads the RSS list and one item's content list and turns the JSON into RssItem and RssContentDTO
 * objects with Gson. Both methods cache the HttpUtils bean, base url and user id through
 * initBeans, then GET the url with the application context. HttpException from the transport is
 * wrapped in HttpConnectException. A body that StringUtils.isJson rejects yields an empty list or
 * a fresh RssContentDTO rather than an error.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class RssApiImpl implements RssApi {

	private String baseUrl;
	private HttpUtils httpUtils;
	private String uid;

	private void initBeans(Context context) {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost() + "services/lexin";
			uid = AppContext.getInstance().getHost().getId();
		}
	}

	/**
	 * 获取RSS列表
	 * 
	 * @return
	 */
	@Override
	public List<RssItem> getRssList() throws HttpConnectException {
		initBeans(AppContext.getInstance());
		List<RssItem> result = new ArrayList<>();
		try {
			String url = baseUrl + "/rss/" + uid + "/list";
			final String jsonString = httpUtils.httpGetForString(
					AppContext.getInstance(), url);
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				// The anonymous TypeToken subclass keeps the List<RssItem> generic type so Gson
				// builds RssItem elements instead of generic maps.
				result = gson.fromJson(jsonString,
						new TypeToken<List<RssItem>>() {
						}.getType());
			}
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}

	@Override
	public RssContentDTO getRssContentList(String id)
			throws HttpConnectException {
		initBeans(AppContext.getInstance());
		RssContentDTO result = new RssContentDTO();
		try {
			String url = baseUrl + "/rss/" + id + "/content/list";
			String jsonString = httpUtils.httpGetForString(
					AppContext.getInstance(), url);
			// 过滤掉控制字符
			if (!StringUtils.isEmpty(jsonString)) {
				// Stripping control characters first keeps raw tabs or newlines inside string
				// values from making the JSON fail the isJson check or parsing.
				jsonString = jsonString.toString().replaceAll("\\p{Cntrl}", "");
			}
			Gson gson = new Gson();
			if (StringUtils.isJson(jsonString)) {
				result = gson.fromJson(jsonString,
						new TypeToken<RssContentDTO>() {
						}.getType());
			}
		} catch (HttpException e) {
			throw new HttpConnectException(e);
		}
		return result;
	}
}
