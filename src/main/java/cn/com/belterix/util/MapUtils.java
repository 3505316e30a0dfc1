/*
 * Builds a map from alternating key and value arguments. A trailing key with no value is dropped,
 * and a repeated key keeps its last value. toHashMap converts each key with toString.
 */
package cn.com.belterix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapUtils {

	public static Map toMap(Object... objs) {
		// ConcurrentHashMap throws NullPointerException on a null key or value.
		Map map = new ConcurrentHashMap();
		Object tempKey = null;
		for (int i = 0; i < objs.length; i++) {
			if (i % 2 == 0) {
				tempKey = objs[i];
			} else {
				map.put(tempKey, objs[i]);
			}
		}
		return map;
	}

	public static HashMap<String,Object> toHashMap(Object... objs){
		HashMap<String, Object> map = new HashMap<String, Object>();
		Object tempKey = null;
		for (int i = 0; i < objs.length; i++) {
			if (i % 2 == 0) {
				tempKey = objs[i];
			} else {
				map.put(tempKey.toString(), objs[i]);
			}
		}
		return map;
	}

}
