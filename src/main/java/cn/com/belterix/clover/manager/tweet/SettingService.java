/*
 * Declares the user settings operations: loading and changing privacy settings and uploading a
 * head picture. SettingServiceImpl implements them over HTTP, and each may throw HttpException or
 * SettingException.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.PrivacySetting;
import cn.com.belterix.tweet.exception.SettingException;

import java.util.HashMap;

public interface SettingService {

	PrivacySetting loadPrivacySetting(String userId, Context context) throws HttpException, SettingException;

	void changePrivacySetting(String userId, String role,
			HashMap<String, Object> paramMap, Context context) throws HttpException, SettingException;

	void changeHeadPicture(String userId, String file) throws HttpException, SettingException;

}
