/*
 * Declares the course elective operations against the server. Fetch calls return parsed result
 * beans, select and cancel calls return a BaseResult, and three calls load an image into an
 * ImageView.
 */
package cn.com.belterix.courseelective.api;

import android.widget.ImageView;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.courseelective.bean.BaseResult;
import cn.com.belterix.courseelective.bean.CourseBindingListResult;
import cn.com.belterix.courseelective.bean.CourseDetailResult;
import cn.com.belterix.courseelective.bean.CourseListResult;
import cn.com.belterix.courseelective.bean.ElectiveDynamicResult;
import cn.com.belterix.courseelective.bean.ServerTimeResult;

/**
 * Every network method declares HttpConnectException. The three display methods declare no
 * exception and return nothing; each takes a url and the ImageView to fill.
 */
public interface CourseElectiveApi {
	
	/**
	 * 获取当前服务器时间
	 */
	ServerTimeResult getServerTime() throws HttpConnectException;
	
	/**
	 * 获取选课动态
	 */
	ElectiveDynamicResult getElectiveDynamic() throws HttpConnectException;
	
	/**
	 * 获取选课列表
	 */
	CourseListResult getCourseList(int elecType) throws HttpConnectException;
	
	/**
	 * 获取课程详情
	 */
	CourseDetailResult getCourseDetail(String courseId) throws HttpConnectException;
	
	/**
	 * 获取选课结果
	 */
	CourseListResult getElectiveResult() throws HttpConnectException;

	/**
	 * 获取绑定课程
	 */
	CourseBindingListResult getBindingCourse(String courseId) throws HttpConnectException;
	
	/**
	 * 保存选课信息
	 */
	BaseResult saveSelectCourse(String courseId) throws HttpConnectException;
	
	/**
	 * 保存绑定课选择
	 */
	BaseResult saveSelectBindingCourse(String courseId) throws HttpConnectException;
	
	/**
	 * 取消选课
	 */
	BaseResult cancelSelectCourse(String courseId) throws HttpConnectException;
	
	/**
	 * 取消绑定课
	 */
	BaseResult cancelSelectBindingCourse(String courseId) throws HttpConnectException;
	
	/**
	 * 显示课程封面
	 */
	void displayCourseCoverImage(String url, ImageView iv);
	
	/**
	 * 显示课程图片
	 */
	void displayCoursePhotoImage(String url, ImageView iv);
	
	/**
	 * 显示教师头像
	 */
	void displayTeacherPhotoImage(String url, ImageView iv);
	
}
