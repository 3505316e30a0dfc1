/*
 * Hands the launcher's stored login credentials to a caller that presents the expected key digest.
 * checkAuthAccount compares auth_key with the MD5 of KeyCipherUtils.AUTH_KEY, queries the user
 * table through a content provider, decrypts the stored authkey with KeyCipherUtils and returns
 * the login name, password and username in a map. Every failed check yields null rather than an
 * empty map.
 */
package cn.com.belterix.auth;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.belterix.auth.utils.KeyCipherUtils;
import cn.com.belterix.util.MD5;

import java.util.HashMap;
import java.util.Map;

public class AuthUtils {
	
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_PASSWORD = "key_password";
	public static final String KEY_USER_USERNAME = "key_user_username";
	
	private static final String AUTHORITY = "com.belterix.launcher.data";
	private static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
	
	/**
	 * A non-null result always holds all three keys, though the KEY_USER_USERNAME value may itself
	 * be null.
	 */
	public static Map<String,String> checkAuthAccount(Context context, String auth_key){
		Map<String,String> authData = null;
		if(!TextUtils.isEmpty(auth_key) && MD5.getMD5Str(KeyCipherUtils.AUTH_KEY).equals(auth_key)){
			authData = new HashMap<>();
			long userId = -1;
			String authkey = null;
			String username = null;
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(USER_URI, new String[]{"userId", "authkey", "username"}, null, null, null);
			if(cursor != null){
				if(cursor.getCount() > 0 && cursor.moveToFirst()){
					// Each row overwrites the previous values, so only the last row is used.
					do{
						userId = cursor.getLong(cursor.getColumnIndex("userId"));
						authkey = cursor.getString(cursor.getColumnIndex("authkey"));
						username = cursor.getString(cursor.getColumnIndex("username"));
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			// userId stays -1 when the cursor is null or empty, which rejects the call.
			if(userId > -1 && !TextUtils.isEmpty(authkey)){
				String decrypt = KeyCipherUtils.decrypt(authkey);
				// decrypted form: login name $$ password $$ user id
				String[] splitValue = decrypt.split("\\$\\$");
				if(splitValue.length == 3){
					String loginUserId = splitValue[2];
					// The embedded id must equal the row's userId as a decimal string, e.g. "42"
					// for 42.
					if(loginUserId.equals(userId+"")){
						authData.put(KEY_USERNAME, splitValue[0]);
						authData.put(KEY_PASSWORD, splitValue[1]);
						authData.put(KEY_USER_USERNAME, username);
					}else{
						authData = null;
					}
				}else{
					authData = null;
				}
			}else{
				authData = null;
			}
		}else{
			authData = null;
		}
		return authData;
	}

}
