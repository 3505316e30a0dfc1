/*
 * Declares three course endpoints: saving a course, marking chapters of a book, and fetching the
 * book list. Each one takes a callback for the asynchronous result and returns the request object.
 */
package cn.com.belterix.xiaona.api;

import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.homework.bean.BookBean;

import http.WebCallback;
import http.request.OkRequest;

import java.util.List;

public interface XiaoNaApi {
    OkRequest<MsgResult> addCourse(String bookCode, String bookName, String bookResUrl,
                                          String coverUrl, String totalCourseCount, String total, WebCallback<MsgResult> callback);
    OkRequest<MsgResult> updateCourse(String bookCode, String chapterCodes, WebCallback<MsgResult> callback);
    OkRequest<List<BookBean>> getBookList(WebCallback<List<BookBean>> callback);
}
