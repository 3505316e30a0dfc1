/*
 * Contract for fetching chat data as raw response strings: paged one-to-one and group history,
 * plus the latest conversation list.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.exception.HttpException;

public interface ChatApi {
    String getChatHistory(String chatId, String search, long maxMsgId, long minMsgId, long page) throws HttpException;
    String getGroupChatHistory(String chatId, String search, long maxMsgId, long minMsgId, long page) throws HttpException;
    String getLastChatHistory() throws HttpException;
}
