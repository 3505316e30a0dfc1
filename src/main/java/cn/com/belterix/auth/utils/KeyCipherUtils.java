/*
 * Holds the shared key constant and one static CustomPrivateKeyCipher built from a fixed key;
 * decrypt and encrypt only delegate to it.
 */
package cn.com.belterix.auth.utils;

import cn.com.belterix.clover.utils.CustomPrivateKeyCipher;

public class KeyCipherUtils {
	
	public static final String AUTH_KEY = "YOUR_AUTH_KEY";
	
	private static final CustomPrivateKeyCipher privateKeyCipher 
		= new CustomPrivateKeyCipher("YOUR_CIPHER_KEY");
	
	public static String decrypt(String key){
		return privateKeyCipher.decrypt(key);
	}
	
	public static String encrypt(String str){
		return privateKeyCipher.encrypt(str);
	}

}
