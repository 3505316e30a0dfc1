package cn.com.belterix.classcenter.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;

/**
 * Class membership calls. Most take positional varargs whose meaning is fixed per method; each
 * implementation indexes them directly, so passing too few arguments throws
 * ArrayIndexOutOfBoundsException.
 */
public interface ClassesApi {

	/**
	 * 获取教师班级
	 * @param uId
	 * @throws HttpConnectException 
	 */
	public String findClassesByUid(Context cxt, String uId,String version) throws HttpConnectException;
	
	/**
	 * 通过班级Id获取班级列表
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getJoinClassString(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 通过级别Id获取班级列表
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getJoinGradeString(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 获取级别列表
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getJoinLevelString(Context cxt, String... params) throws HttpConnectException;
	 
	/**
	 * 通过班级邀请码加入班级
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String JoinClassByCode(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 通过班级Id加入班级
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String JoinClassById(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 创建班级
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String createClass(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 获取级别
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getClassLevel(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 获取邀请码班级
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getClassNameByCode(Context cxt, String... params) throws HttpConnectException;
	
	/**
	 * 获取班级名称列表
	 * @param cxt
	 * @param params
	 * @return
	 * @throws HttpConnectException
	 */
	public String getClassNamesByCode(Context cxt, String... params) throws HttpConnectException;
	
}
