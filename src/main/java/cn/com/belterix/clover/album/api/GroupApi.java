/*
 * Contract for group features: albums and pictures, shared files, notices, signature phrases and
 * the organization lookup. Ids and paging arrive as longs in some methods and as strings in
 * others, and the declared failures vary. The album, picture and file-deletion methods throw
 * AlbumConnectException, the notice, phrase and file listing or upload methods throw Exception,
 * and getOrganization throws HttpException.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.exception.HttpException;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;

import java.io.File;
import java.util.List;

public interface GroupApi {

	String getGroupAlbum(Context context, long groupId, long albumId, long page, long limit) throws AlbumConnectException;
	
	String getGroupPic(Context context, long groupId, long albumId, long picId, long page, long limit) throws AlbumConnectException;
	
	/**
	 * Uploads the given files into a group album; the handler is the xUtils request callback
	 * handler passed along for this upload.
	 */
	String groupUpPicture(Context context,String groupId,String albumId,String name, String comment, String uId, List<File> files, RequestCallBackHandler handler) throws AlbumConnectException;

	String groupDelFile(Context ctx, String gId, String fileIds, String uid) throws AlbumConnectException;

	String groupDelPictures(Context ctx, String gId, String albumId, String picIds, String uid) throws AlbumConnectException;

	String groupDeleteAlbum(Context ctx, long gId, long albumId, long uid) throws AlbumConnectException;
	//公告
	String getGroupNotice(Context ctx, long gId, long uid, int page, int limit) throws Exception;
	
	/**
	 * Takes the notice's title, content and phrase together with a list of files to attach.
	 */
	String pubGroupNotice(Context ctx, long gId, long uid, String title, String content, String phrase, List<File> files) throws Exception;
	
	String deletGroupNotice(Context ctx, long gId, long announcementId, String uid) throws Exception;
	//签名
	String getPhrase(Context ctx) throws Exception;
	
	String savePhrase(Context ctx, String content, String id) throws Exception;
	
	String deletePhrase(Context ctx, String id) throws Exception;
	
	String freshSinature(Context ctx) throws Exception; 

	String getGroupFile(Context ctx, long gId, long fId, int page, String type, String fType) throws Exception;
	
	String upGroupFile(Context ctx, long gId, long fId, List<File> files) throws Exception;
	
	String getOrganization() throws HttpException;

}
