package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;

import java.io.File;

/**
 * Every method wraps transport failures in HttpConnectException.
 */
public interface TweetApi {

	/**
	 * 投票刷新数据
	 * 
	 * @param wallId
	 * @return
	 * @throws HttpConnectException
	 */
	String refreshVoteResult(Context context, String... wallId)
			throws HttpConnectException;

	/**
	 * 更换用户背景
	 * 
	 * @param images
	 * @return
	 * @throws HttpConnectException
	 */
	String UpdateBackPicture(Context context, File file, String... images)
			throws HttpConnectException;

	/**
	 * Returns true only when a bitmap was downloaded and saved to the disk cache.
	 */
	boolean getSplashImage(Context context, String... url)
			throws HttpConnectException;

	/**
	 * 获取广告信息
	 * 
	 * @return
	 * @throws HttpConnectException
	 */
	String loadAdInfo(Context context, String... params)
			throws HttpConnectException;
}
