/*
 * Declares the textbook lookups: category filters narrowed by grade, volume and edition, the book
 * list for those filters, and one book's resources. Each lookup can fail with
 * HttpConnectException.
 */
package cn.com.belterix.homework.api;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.homework.bean.BookFilterListResult;
import cn.com.belterix.homework.bean.BookListResult;
import cn.com.belterix.homework.bean.BookResResult;

public interface BookApi {
	
	BookFilterListResult getFilterList(String key, String grade, String volumn,
			String edition) throws HttpConnectException;
	
	BookListResult getBookList(String grade, String volumn, String edition) throws HttpConnectException;
	
	BookResResult getBookRes(String bookcode) throws HttpConnectException;
}
