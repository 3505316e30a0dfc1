/*
 * Contract for class-membership requests: listing a user's classes, browsing levels, grades and
 * classes to join, joining by code or id, creating a class and resolving class names. Most methods
 * take positional String varargs whose meaning and required count are fixed by the implementation,
 * and every method returns the raw response string.
 */
package cn.com.belterix.clover.album.api;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;

public interface ClassesApi{
	public String getJoinClassString(Context context, String... param) throws AlbumConnectException;
	
	public String getJoinLevelString(Context context, String... param) throws AlbumConnectException;
	
	public String findClassesByUid(Context context, String uId, String version) throws AlbumConnectException;

	public String JoinClassByCode(Context context, String... param) throws AlbumConnectException;
	
	public String createClass(Context context, String... param) throws AlbumConnectException;
	
	public String getJoinGradeString(Context context, String... param) throws AlbumConnectException;
	
	public String getClassLevel(Context context, String... param) throws AlbumConnectException;
	
	public String getClassNamesByCode(Context context, String... param) throws AlbumConnectException;
	
	public String getClassNameByCode(Context context, String... param) throws AlbumConnectException;
	
	public String JoinClassById(Context context, String... param) throws AlbumConnectException;
}
