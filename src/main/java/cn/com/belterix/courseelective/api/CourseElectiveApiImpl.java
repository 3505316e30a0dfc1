/*
 * Implements the course elective calls by building a url from Constants.xkHost, sending an HTTP
 * GET through the httpUtils bean with Constants.leXueToken, and parsing the body with Gson into
 * the matching result bean. Every request method follows the same steps. If StringUtils.isJson
 * rejects the body, the result stays null, and any exception thrown while fetching or parsing is
 * rethrown wrapped in HttpConnectException. The image methods prefix the relative path with the
 * same host and hand it to the app's BitmapManager along with a placeholder drawable chosen per
 * kind.
 */
package cn.com.belterix.courseelective.api;

import android.widget.ImageView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.bean.CourseDetailResult;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.ServerTimeResult;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

public class CourseElectiveApiImpl implements CourseElectiveApi {
	
	private  HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	/**
	 * Host and token are copied from Constants when the instance is built, so a later change to
	 * Constants does not reach an existing instance.
	 */
	private String baseUrl = Constants.xkHost;
	private String token = Constants.leXueToken;

	/**
	 * Looks up the HTTP helper from BeanFactoryProxy and the image loader from the AppContext
	 * singleton. The cast throws ClassCastException if the bean is not an HttpUtils.
	 */
	public CourseElectiveApiImpl() {
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		this.bitmapManager  = AppContext.getInstance().getBitmapManager();
	}
	
	
	/**
	 * Returns null rather than throwing when the response body is not JSON, so callers must check
	 * for null before reading the result.
	 */
	@Override
	public ServerTimeResult getServerTime() throws HttpConnectException {
		ServerTimeResult serverTimeResult = null;
		String url = baseUrl+"/mobile/courseElective/getSystemDate.do";

		try {
			// The token and the application context are sent with every request; each method in
			// this class uses this same call.
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				serverTimeResult = gson.fromJson(jsonString, new TypeToken<ServerTimeResult>() {}.getType());
			}
		} catch (Exception e) {
			// Catching Exception also wraps Gson parse failures and runtime errors, so a malformed
			// JSON body reaches callers as HttpConnectException rather than as a Gson exception.
			throw new HttpConnectException(e);
		}
		
		return serverTimeResult;
	}

	
	@Override
	public ElectiveDynamicResult getElectiveDynamic() throws HttpConnectException {
		ElectiveDynamicResult electiveDynamicResult = null;
		String url = baseUrl+"/mobile/courseElective/getElectiveDynamic.do";

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				electiveDynamicResult = gson.fromJson(jsonString, new TypeToken<ElectiveDynamicResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return electiveDynamicResult;
	}


	@Override
	public CourseListResult getCourseList(int status) throws HttpConnectException {
		CourseListResult courseListResult = null;
		// The int is sent as the status query parameter; for example, 2 gives
		// getCourseList.do?status=2.
		String url = baseUrl+"/mobile/courseElective/getCourseList.do" + "?status=" + status;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				courseListResult = gson.fromJson(jsonString, new TypeToken<CourseListResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return courseListResult;
	}

	
	@Override
	public CourseDetailResult getCourseDetail(String courseId) throws HttpConnectException {
		CourseDetailResult courseDetailResult = null;
		// The id is appended directly, so courseId c1 yields getCourseDetail.do?courseId=c1.
		String url = baseUrl+"/mobile/courseElective/getCourseDetail.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				courseDetailResult = gson.fromJson(jsonString, new TypeToken<CourseDetailResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return courseDetailResult;
	}


	@Override
	public CourseListResult getElectiveResult() throws HttpConnectException {
		// Parses into CourseListResult, the same bean that getCourseList uses.
		CourseListResult courseListResult = null;
		String url = baseUrl+"/mobile/courseElective/getElectiveResult.do";

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				courseListResult = gson.fromJson(jsonString, new TypeToken<CourseListResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return courseListResult;
	}


	@Override
	public CourseBindingListResult getBindingCourse(String courseId) throws HttpConnectException {
		CourseBindingListResult courseBindingListResult = null;
		String url = baseUrl+"/mobile/courseElective/getBindingCourse.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				courseBindingListResult = gson.fromJson(jsonString, new TypeToken<CourseBindingListResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return courseBindingListResult;
	}


	/**
	 * State-changing calls such as this one use the same GET request as the reads; only the path
	 * differs.
	 */
	@Override
	public BaseResult saveSelectCourse(String courseId) throws HttpConnectException {
		BaseResult baseResult = null;
		String url = baseUrl+"/mobile/courseElective/saveSelectCourse.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				baseResult = gson.fromJson(jsonString, new TypeToken<BaseResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return baseResult;
	}


	@Override
	public BaseResult saveSelectBindingCourse(String courseId) throws HttpConnectException {
		BaseResult baseResult = null;
		String url = baseUrl+"/mobile/courseElective/saveSelectBindingCourse.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				baseResult = gson.fromJson(jsonString, new TypeToken<BaseResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return baseResult;
	}
	
	
	/**
	 * A null return here means the body was not JSON, not that the server reported success or
	 * failure.
	 */
	@Override
	public BaseResult cancelSelectCourse(String courseId) throws HttpConnectException {
		BaseResult baseResult = null;
		String url = baseUrl+"/mobile/courseElective/cancelSelectCourse.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				baseResult = gson.fromJson(jsonString, new TypeToken<BaseResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return baseResult;
	}


	@Override
	public BaseResult cancelSelectBindingCourse(String courseId) throws HttpConnectException {
		BaseResult baseResult = null;
		String url = baseUrl+"/mobile/courseElective/cancelSelectBindingCourse.do" + "?courseId=" + courseId;

		try {
			String jsonString = httpUtils.httpGetForString(token, AppContext.getInstance(), url);
			if(StringUtils.isJson(jsonString)){
				Gson gson = new Gson();
				baseResult = gson.fromJson(jsonString, new TypeToken<BaseResult>() {}.getType());
			}
		} catch (Exception e) {
			throw new HttpConnectException(e);
		}
		
		return baseResult;
	}

	/**
	 * The display methods differ only in the placeholder drawable they pass to BitmapManager along
	 * with the full url.
	 */
	@Override
	public void displayCourseCoverImage(String url, ImageView iv) {
		String realUrl = getPicUrl(url);
		bitmapManager.displayImage(realUrl, iv, R.drawable.course_default_cover);
	}

	@Override
	public void displayCoursePhotoImage(String url, ImageView iv) {
		String realUrl = getPicUrl(url);
		bitmapManager.displayImage(realUrl, iv, R.drawable.course_introduction);
	}

	@Override
	public void displayTeacherPhotoImage(String url, ImageView iv) {
		String realUrl = getPicUrl(url);
		bitmapManager.displayImage(realUrl, iv, R.drawable.teacher_introduction);
	}
	
	
	/**
	 * 获取图片全路径
	 */
	private String getPicUrl(String url){
		// Joins host and relative path with one slash, so host H and url img/a.jpg give
		// H/img/a.jpg.
		return baseUrl+"/"+url;
	}


}
