/*
 * Declares the class album operations as methods that take a Context, return a String and signal
 * failure with AlbumConnectException; ids, paging values and names are all passed as Strings.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

import java.io.File;
import java.util.List;

/**
 * findAlbumList and findCourseList take String varargs, so the interface fixes neither how many
 * values they receive nor what each position means; findUploadPictures is the only method taking
 * files.
 */
public interface PhotoAlbumApi {
	 
	/** 
	 * 获取小班相册列表
	 */
	public String findAlbumList(Context context,String... params) throws AlbumConnectException ;
	/** 
	 * 获取幼儿园发布的相册(系统相册)
	 */
	public String findCourseList(Context context,String... params) throws AlbumConnectException ;

	/** 
	 * 获取教师有权限的班级相册
	 */
	public String findPowerAlbumList(Context context) throws AlbumConnectException ;

	/** 
	 * 删除小班相册
	 */
	public String findDeleteAlbum(Context context,String id) throws AlbumConnectException ;

	/** 
	 * 获取小班相册详情
	 */
	public String findPictures(Context context,String id,String page,String limit) throws AlbumConnectException ;

	/** 
	 * 添加班级相册
	 */
	public String findCreatAlbum(Context context,String id,
			String gradeId, String gradeName, String classId) throws AlbumConnectException ;

	/** 
	 * 编辑小班相册
	 */
	public String findEditAlbum(Context context,String id, String name, String description,String userId) throws AlbumConnectException ;

	/** 
	 * 上传小班相册
	 */
	public String findUploadPictures(Context context,String id, String responeType, List<File> file) throws AlbumConnectException ;

	/** 
	 * 删除小班相册图片
	 */
	public String findDeletePictures(Context context,String id, String photoIds) throws AlbumConnectException ;
	
	/**
	 * 删除应用相册
	 * */
	public String deleteClassAlbum(Context context, String albumId)
			throws AlbumConnectException;
}
