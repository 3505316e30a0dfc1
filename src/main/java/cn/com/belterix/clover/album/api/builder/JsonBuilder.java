/*
 * Base type whose build turns a JSON string into T, and subclasses may use the protected gson to
 * do it.
 */
package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.HttpConnectException;

import com.google.gson.Gson;

public abstract class JsonBuilder<T> {
	protected Gson gson = new Gson();
	public abstract T build(String jsonString) throws HttpConnectException;
}
