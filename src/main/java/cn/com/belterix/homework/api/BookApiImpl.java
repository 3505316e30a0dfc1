/*
 * Implements the textbook lookups as HTTP GETs against one REST endpoint, picking the remote
 * operation through a method query parameter. Each public method first runs initBeans, which on
 * the first call fetches the shared HttpUtils bean and fixes the base URL and the current user id.
 * The method then adds its own parameters, fetches the body and maps it with Gson. A body that is
 * not JSON yields an empty result object, and any exception during fetch or parsing is rethrown as
 * HttpConnectException.
 */
package cn.com.belterix.homework.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class BookApiImpl implements BookApi{
	
	/**
	 * Set together with baseUrl and uid by initBeans; null means none of the three has been filled
	 * yet.
	 */
	private HttpUtils httpUtils;
	private String baseUrl;
	private String uid;
	
	/**
	 * Only httpUtils is tested, so baseUrl and uid are computed once; uid keeps the host id seen
	 * on the first call even if the host later changes.
	 */
	private void initBeans() {
		if (httpUtils == null) {
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			// The query string already starts with "?", so the method-specific parts below are
			// appended with "&" and formatUrl adds more parameters after them.
			// The textbook service; the clover.server setting points it at the app's own server
			// (<server>api), as it does the app's other calls.
			String server = System.getProperty("clover.server");
			// An unset or empty clover.server property falls back to the fixed endpoint; otherwise
			// the server value is joined to api with no separator added between them.
			String api = server != null && server.length() > 0 ? server + "api" : "http://rest.changyan.com/api";
			baseUrl = api + "?&appkey=YOUR_APP_KEY&loacal=zh_CN&version=1.0&format=json"
					+ "&fromApp=1&ct=1&cver=55&access_token=YOUR_ACCESS_TOKEN";
			uid = AppContext.getInstance().getHost().getId();
		}
	}
	
	@Override
	public BookFilterListResult getFilterList(String key,
			String grade, String volumn, String edition)
			throws HttpConnectException {
		initBeans();
		BookFilterListResult result = new BookFilterListResult();
		
		String url = baseUrl + "&method=jx.category.list&subject=03";
		Map<String, Object> params = new HashMap<String, Object>();
		// key is put even when null or empty, while the three filters below are added only when
		// non-empty, so an absent filter is left out of the query instead of being sent blank.
		params.put("key", key);
		if (!StringUtils.isEmpty(grade)) {
			params.put("grade", grade);
		}
		if (!StringUtils.isEmpty(volumn)) {
			params.put("volumn", volumn);
		}
		if (!StringUtils.isEmpty(edition)) {
			params.put("edition", edition);
		}
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsontring = httpUtils.httpGetForString(AppContext.getInstance(), url);
			// A non-JSON body leaves the empty BookFilterListResult created above in place, so
			// callers get an object rather than null.
			if (StringUtils.isJson(jsontring)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsontring, new TypeToken<BookFilterListResult>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
	
	@Override
	public BookListResult getBookList(String grade, String volumn, String edition)
			throws HttpConnectException {
		initBeans();
		BookListResult result = new BookListResult();
		
		String url = baseUrl + "&method=jx.book.list&subject=03";
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike getFilterList, all three filters are always put, even when null or empty.
		params.put("grade", grade);
		params.put("volumn", volumn);
		params.put("edition", edition);
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsontring = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if (StringUtils.isJson(jsontring)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsontring, new TypeToken<BookListResult>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
	
	@Override
	public BookResResult getBookRes(String bookcode) throws HttpConnectException {
		initBeans();
		BookResResult result = new BookResResult();
		
		String url = baseUrl + "&method=jx.book.res.list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookcode", bookcode);
		// uid is the host id cached by initBeans on the first call.
		params.put("userId", uid);
		// Only page 1 with a limit of 100 is requested; no further pages are fetched here.
		params.put("limit", 100);
		params.put("page", 1);
		params.put("name", "七年级");
		url = HttpUtils.formatUrl(url, params);
		
		try {
			String jsontring = httpUtils.httpGetForString(AppContext.getInstance(), url);
			if (StringUtils.isJson(jsontring)) {
				Gson gson = new Gson();
				result = gson.fromJson(jsontring, new TypeToken<BookResResult>(){}.getType());
			}
			return result;
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
	}
}
