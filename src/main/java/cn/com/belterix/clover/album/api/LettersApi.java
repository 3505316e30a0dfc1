/*
 * Declares a single paged letter-list request returning the raw response.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

public interface LettersApi {

	String loadLetters(int page, int limit, int readed) throws HttpException;
}
