package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

public interface RegisterApi {
	
	/**
	 * 验证手机号是否注册
	 * @param context
	 * @param phoneNumber
	 * @return
	 */
	public String validateMobile(Context context,String... phoneNumber) throws AlbumConnectException;
	
	
	/**
	 * 验证用户名是否注册
	 * 
	 * @param context
	 * @param username
	 * @return
	 */
	public String validateUsername(Context context,String... username) throws AlbumConnectException;
	
	
	/**
	 * 账号注册
	 * 
	 * @param context
	 * @param params
	 *            {role,phone,password,captcha,[inviteCode]}
	 * @return
	 */
	public String registerAccout(Context context,boolean isStudentParent,String... params) throws AlbumConnectException;

	/**
	 * 搜索学校
	 * @param context
	 * @param params{query查询条件,pageNum,limit}
	 * @return
	 * @throws AlbumConnectException
	 */
	public String searchSchool(Context context,String... params) throws AlbumConnectException;
	
	/**
	 * 加入学校
	 * @param context
	 * @param params{schoolId}
	 * @return
	 * @throws AlbumConnectException
	 */
	public String joinSchoolById(Context context,String... params) throws AlbumConnectException;
	
	/**
	 * 获取手机验证码
	 * @param context
	 * @param phoneNumber
	 * @return
	 */
	public String getPhoneCaptcha(Context context,String phoneNumber) throws AlbumConnectException;
}
