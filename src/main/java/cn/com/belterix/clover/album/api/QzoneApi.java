package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

/**
 * Varargs are read positionally by the implementation; see QzoneApiImpl for the expected order of
 * each call.
 */
public interface QzoneApi {
	
	/**
	 * 获取个人空间点赞或者访问量最多用户列表
	 */
	public String findUserList(Context context,String... params) throws AlbumConnectException;
	
	/**
	 * 获取个人所有动态
	 */
	public String findUserLiveInfos(Context context,String... params) throws AlbumConnectException;
	
	/**
	 * 查看用户资料
	 * @param context
	 * @param suid
	 * @return
	 */
	public String findProfile(Context context,String... suid) throws AlbumConnectException;
	
	/**
	 * 发表说说
	 * @param context
	 * @param text
	 * @return
	 */
	public String updateSign(Context context,String... text) throws AlbumConnectException;
	
	/**
	 * 获取空间装饰勋章
	 * @param context
	 * @param suid
	 * @return
	 */
	public String findHonour(Context context,String... suid) throws AlbumConnectException;
}
