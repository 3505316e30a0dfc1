package cn.com.belterix.schoolreport.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * 成绩相关接口
 */
public interface ScoreApi {

	/**
	 * 班级智能获取成绩
	 *
	 * @throws cn.com.belterix.exception.HttpException
	 */
	public String loadExamResults(Context context, String... keys) throws HttpException;

	/**
	 * 班级获取班级成绩详情
	 *
	 * @throws cn.com.belterix.exception.HttpException
	 */
	public String loadScore(Context context, String... keys) throws HttpException;

	/**
	 * 班级获取班级成员
	 *
	 * @throws cn.com.belterix.exception.HttpException
	 */
	public String loadClassMembers(Context context,String classId)
			throws HttpException;
	
}
