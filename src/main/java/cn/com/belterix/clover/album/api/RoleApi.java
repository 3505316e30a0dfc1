package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.exception.HttpException;

/**
 * Methods here throw HttpException directly instead of wrapping it.
 */
public interface RoleApi {

	/**
	 * 查询用户关联信息
	 * @return
	 */
	public String userBindList(Context context) throws HttpException;
	
	/**
	 * 绑定用户
	 * @param role 角色  老师 就只传过来老师的 姓名 和 学校id
	 * @param schoolId 学校id, 仅老师使用
	 * @param code 老师为姓名, 其他角色为绑定码
	 * @param relation 关系, 非老师角色使用
	 * @return
	 */
	public String userBindRole(Context context,String role,long schoolId,String code,int relation) throws HttpException;
	
	/**
	 * 绑定用户时 如果已经是以前绑定的 可修改关系
	 * @param context
	 * @param relation
	 * @return
	 */
	public String boundRelation(Context context,int relation) throws HttpException;
	
	/**
	 * 家长绑定时发送手机验证码
	 * @param relation
	 * @param mobile
	 * @return
	 * @throws HttpException
	 */
	public String bindParentSendPhoneCaptcha(int relation,String mobile) throws HttpException;
	
	/**
	 * 提交保存 家长和孩子的关系
	 * @param relation
	 * @param mobile
	 * @param captcha 验证码
	 * @param childName
	 * @return
	 * @throws HttpException
	 */
	public String childBindParent(int relation,String mobile,String captcha,String childName) throws HttpException;
	
	/**
	 * 查询该角色已经绑定的亲属
	 * @return
	 * @throws HttpException
	 */
	public String loadParentInfos() throws HttpException;
	
	
}
