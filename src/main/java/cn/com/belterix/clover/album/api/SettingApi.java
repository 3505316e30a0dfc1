package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * Implementations rebuild the HTTP helper and user id on every call instead of caching them.
 */
public interface SettingApi {
	
	
	/**
	 * 获取站内信设置
	 * @return JSON
	 * @throws HttpException
	 */
	@Deprecated
	 String loadNoticeConfig(Context mContext) throws HttpException;


	/**
	 * 获取修改密码的Web地址
	 * @return Url
	 * @throws HttpException
	 */
	String getDxingPwChangeUri()throws HttpException;
	
	/**
	 * 预加载当前用户配置
	 * 
	 * @param keys 配置项
	 * @return
	 * @throws HttpException
	 */
	String preLoadConfig(String keys) throws HttpException;
	
	/**
	 * 查询APP状态信息
	 * 
	 * @param appIds
	 * @return jsonString
	 */
	String queryAppStatus(String... appIds) throws HttpException;

}
