package cn.com.belterix.account.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * Role binding calls for the cached current user. Each returns the raw response and propagates
 * HttpException unchanged.
 */
public interface RoleApi {
	/**
	 * 用户申请绑定角色
	 * @param role
	 * @param schoolId 如果申请教师绑定角色需要知道学校
	 * @param name 教师姓名, 或其他角色的绑定码
	 * @return
	 * @throws HttpException
	 */
	String userBindRole(Context context, String role, long schoolId, String name,int relation) throws HttpException;
	
	/**
	 * 获取用户绑定的角色信息
	 * @return
	 * @throws HttpException
	 */
	String userBindList(Context context) throws HttpException;
	
	/**
	 * 更新关系
	 * @param relation
	 * @return
	 * @throws HttpException 
	 */
	String boundRelation( Context context,int relation) throws HttpException;
	
	
	  /**
	   * 绑定孩子申请短息验证码
	   * @param relation
	   * @return
	   */
	 String bindParentSendPhoneCaptcha(int relation,String mobile) throws HttpException;
	 
	 /**
	  * 孩子注册没有角色的家长
	 * @param relation 关系
	 * @param mobile 手机号码
	 * @param captcha 验证码
	 * @param childName 用户绑定的孩子姓名
	 * @return
	 * @throws HttpException
	 */
	String childBindParent(int relation,String mobile ,String captcha,String childName)
			 throws HttpException ;
	
	/**
	 * 获取家长首页列表
	 * @return
	 * @throws HttpException 
	 */
	String loadParentInfos() throws HttpException;
}
