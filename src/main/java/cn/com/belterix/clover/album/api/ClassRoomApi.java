package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * Each method returns the raw response body as a string; parsing is left to the caller.
 */
public interface ClassRoomApi {

	/**
	 * 获取他人资源数据
	 * @param context
	 * @param params
	 * @return
	 * @throws HttpException
	 */
	String loadTaResource(Context context, String... params) throws HttpException;

	/**
	 * 更新用户信息
	 * @param context
	 * @param params {@link #name} {@link #userNo}
	 * @return
	 * @throws HttpException
	 */
	String perfectPerInfo(Context context, String... params) throws HttpException;

	/**
	 * 加入孩子所在班级
	 * @param context
	 * @param code
	 * @param relation
	 * @return
	 * @throws HttpException
	 */
	String joinChildrenClass(Context context, String code, String relation)
			throws HttpException;

	/**
	 * 班级成长轨迹
	 * @param context
	 * @param year
	 * @return
	 * @throws HttpException
	 */
	String getGrowthRecord(Context context, String year) throws HttpException;

	/**
	 * 个人信息数据请求
	 * @param context
	 * @return
	 * @throws HttpException
	 */
	String loadPersonalInfo(Context context) throws HttpException;

	/**
	 * 获取微课列表
	 * @param context
	 * @param params
	 * @return
	 * @throws HttpException
	 */
	String loadTaWeiKeItems(Context context, String... params)
			throws HttpException;

	/**
	 * 班级动态列表
	 * @param context
	 * @param minIdNotIncludeSelf
	 * @param maxIdNotIncludeSelf
	 * @param limit 
	 * @return
	 * @throws HttpException
	 */
	String loadSituations(Context context, String minIdNotIncludeSelf,
			String maxIdNotIncludeSelf, int limit) throws HttpException;
}
