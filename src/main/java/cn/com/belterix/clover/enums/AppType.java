/*
 * Defines two app types whose text form is the lower-case constant name. getByName matches that
 * name ignoring case and returns null for empty or unknown input.
 */
package cn.com.belterix.clover.enums;

import cn.com.belterix.util.StringUtils;

/**
 * APP类型
 * 
 * 
 */
public enum AppType {
	/** 普通类型 */
	NORM,
	/** 家校通类型 */
	PARENT;

	/**
	 * 获取APP类型名
	 * 
	 * @param name
	 * @return
	 */
	public static AppType getByName(String name) {
		if (!StringUtils.isEmpty(name)) {
			for (AppType type : values()) {
				if (type.toString().equalsIgnoreCase((name))) {
					return type;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return name().toLowerCase();
	}
}
