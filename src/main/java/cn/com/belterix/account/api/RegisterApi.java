package cn.com.belterix.account.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;

/**
 * Each call returns the raw server response string, and varargs positions carry fixed meanings.
 */
public interface RegisterApi {

	/**
	 * 校验手机号码
	 * @param params 手机号码, 验证码(可选)
	 * @return
	 * @throws HttpConnectException
	 */
	String validateMobile(Context context ,String ... params) throws HttpConnectException;

	/**
	 * 校验用户名
	 * @param params 用户名
	 * @return
	 * @throws HttpConnectException
	 */
	String validateUsername(Context context, String ... params) throws HttpConnectException;
	
	/**
	 * 注册账号
	 * @param params 角色, 手机号码或用户名, 密码, 验证码, 邀请码
	 * @return
	 * @throws HttpConnectException
	 */
	public String registerAccout(Context context, boolean registParent , String ... params) throws HttpConnectException;
	
	/**
	 * 查找学校
	 * @param params 关键字, 页码, 每页数量
	 * @return
	 * @throws HttpConnectException 
	 */
	public String searchSchool(Context context, String ... params) throws HttpConnectException;

	/**
	 * 加入学校
	 * @param params 学校ID
	 * @return
	 * @throws HttpConnectException 
	 */
	public String joinSchoolById(Context context, String ... params) throws HttpConnectException;
	
	/**
	 * 获取手机验证码
	 * @param phone
	 * @return
	 * @throws HttpConnectException
	 */
	public String getPhoneCaptcha(Context context, String phone) throws HttpConnectException;
}
