package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.manager.dto.RssContentDTO;
import cn.com.belterix.clover.manager.dto.RssItem;

import java.util.List;

/**
 * Failures surface as HttpConnectException rather than HttpException.
 */
public interface RssApi {
	/**
	 * Rss 列表数据请求
	 * 
	 * @return
	 * @throws HttpConnectException
	 */
	List<RssItem> getRssList() throws HttpConnectException;

	/**
	 * Rss详细列表数据
	 * 
	 * @param id
	 * @return
	 * @throws HttpConnectException
	 */
	RssContentDTO getRssContentList(String id) throws HttpConnectException;
}
