/*
 * Declares the calls the group center makes to the server for notices, shared files, albums and
 * photos, saved phrases, user space info, organization lookup, group search and apply requests,
 * each returning the response body as a String. Most take an Android Context plus the forum and
 * field ids that place a group in the URL; the last three take no Context.
 */
package cn.com.belterix.groupcenter.api;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;

import java.io.File;
import java.util.List;

public interface GroupApi {

	/**
	 * The first long is used as the forum id and the second as the field id, the reverse of the
	 * forumId-then-orgId order of the other methods here.
	 */
	String getGroupNotice(Context context,long orgId,long forumId, int page, int limit) throws Exception;
	

    String deletGroupNotice(Context context, long forumId, long orgId, String ids) throws Exception;
    

    String pubGroupNotice(Context context, long forumId, long orgId, String title, String content,String duration, List<File> files) throws Exception ;
	

	/**
	 * min and max are exclusive id bounds for paging; either may be empty, and it is then left out
	 * of the request.
	 */
	String getGroupFile(Context context, long forumId, long orgId, int limit, String min,
							   String max) throws Exception;
	

	String upGroupFile(Context context, long forumId, long orgId, List<File> files) throws Exception;

	String getGroupAlbum(Context context, long forumId, long orgId, long page, long limit) throws HttpConnectException;

	String getGroupPic(Context context, long forumId, long orgId, long albumId, long page, long limit) throws HttpConnectException;

	String groupDeleteAlbum(Context context, long forumId, long orgId, long albumId) throws HttpConnectException;

	/**
	 * Ids arrive as strings here, and callback is handed straight to the HTTP post that carries
	 * the files.
	 */
	String groupUpPicture(Context context, String forum, String org, String album, String title, String description, List<File> files, WebCallback<Object> callback) throws HttpConnectException;

    String groupDelPictures(Context context, String forumId, String fieldId, String albumId, String ids) throws HttpConnectException;

	String groupDelFile(Context context, String forumId, String fieldId, String ids) throws HttpConnectException;

	String freshSinature(Context context) throws Exception;

	String getPhrase(Context context) throws Exception;

    String deletePhrase(Context context, String ids) throws Exception;

    String savePhrase(Context context, String id, String msg) throws Exception;

	/**
	 * These three take no Context, so an implementation has to get the current user without one.
	 */
	String getOrganization() throws HttpException;

	String searchGroup(String content, int page, int limit) throws HttpException;

	String applySubmit(String forumId, String script) throws HttpException;
}
