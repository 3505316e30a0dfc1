package cn.com.belterix.classcenter.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;

import java.io.File;
import java.util.List;

/**
 * Album and photo calls. The string results are raw server replies, left for the caller to parse.
 */
public interface PhotoAlbumApi {

	/**
	 * 我所在班级的相册列表
	 * @param cls
	 * @return
	 * @throws HttpConnectException
	 */
	public String findAlbumList(Context cxt, String...cls) throws HttpConnectException;
	/**
	 * 获取能有权限的相册
	 * @param cxt
	 * @return
	 * @throws HttpConnectException
	 */
	public String findPowerAlbumList(Context cxt) throws HttpConnectException;
	/**
	 * 创建相册
	 * @param cxt
	 * @param classId 班级id
	 * @param power 相册权限
	 * @param name 相册名称
	 * @param description 相册描述
	 * @return
	 * @throws HttpConnectException
	 */
	public String findCreatAlbum(Context cxt, String classId, String power, String name, String description)
			throws HttpConnectException;
	/**
	 * 编辑相册
	 * @param cxt
	 * @param albumId
	 * @param power
	 * @param name
	 * @param description
	 * @return
	 * @throws HttpConnectException
	 */
	public String findEditAlbum(Context cxt, String albumId, String power, String name, String description)
			throws HttpConnectException;
	/**
	 * 删除相册
	 * @param cxt
	 * @param id 相册id
	 * @return
	 * @throws HttpConnectException
	 */
	public String findDeleteAlbum(Context cxt, String id) 
			throws HttpConnectException;
	/**
	 * 删除照片
	 * @param cxt
	 * @param albumId 相册id
	 * @param id 照片id
	 * @return
	 * @throws HttpConnectException
	 */
	public String findDeletePictures(Context cxt, String albumId, String id)
			throws HttpConnectException;
	/**
	 * 相片列表
	 * @param cxt
	 * @param albumId 相册id
	 * @param page 第几页 从1开始
	 * @param size 每页条数
	 * @return
	 * @throws HttpConnectException
	 */
	public String findPictures(Context cxt, String albumId, String page, String size) 
			throws HttpConnectException;
	/**
	 * 上传相片
	 * @param cxt
	 * @param albumId
	 * @param description
	 * @param files
	 * @return
	 * @throws HttpConnectException
	 */
	public String findUploadPictures(Context cxt, String albumId, String description, List<File> files) 
			throws HttpConnectException;
	/**
	 * 删除班级相册
	 * @param cxt
	 * @param albumId
	 * @return
	 * @throws HttpConnectException
	 */
	public String deleteClassAlbum(Context cxt, String albumId)
			throws HttpConnectException;
	
}
