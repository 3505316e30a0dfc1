/*
 * Declares remote user-space calls that each take an Android Context and positional string
 * arguments, return the response as a string and report failures as HttpConnectException.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;

public interface QzoneApi {

    public String findUserList(Context context,String...args) throws HttpConnectException;

    public String findUserLiveInfos(Context context, String...args) throws HttpConnectException;

    public String findProfile(Context context,String...args) throws HttpConnectException;

    public String updateSign(Context context, String...args) throws HttpConnectException;

    public String findHonour(Context context, String... args) throws HttpConnectException;

}
