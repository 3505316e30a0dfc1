/*
 * Declares notice lookups: the two Context methods report failure as AlbumConnectException, while
 * leakPm takes only a notice id and throws HttpException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;

public interface NoticeApi {
	
	/**
	 * @param HOST /clazz/{uid}/notice/{id}/read/class/list?same={same}&uid={uid}
	 */
	public String getNoticeClasses(Context context,String noticeId) throws AlbumConnectException;
	
	
	public String getNoticeDetail(Context context,String noticeId)throws AlbumConnectException;


	public String leakPm(String noticeId) throws HttpException;
}
