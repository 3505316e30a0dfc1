/*
 * Builds HTTP requests to the messaging service for private and group chat history and for the
 * conversation list, and returns the response body unparsed. Each call fetches the shared
 * httpUtils bean and the current host's id afresh, so nothing is cached between calls. The two
 * history methods differ only in the path segment, friend or group. Both POST the same parameter
 * set, while the conversation list is a plain GET.
 */
package cn.com.belterix.clover.album.api;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatApiImpl implements ChatApi {

    @Override
    public String getChatHistory(String chatId, String search, long maxMsgId, long minMsgId, long page) throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("toId", chatId);
        params.put("uid", uid);

        if (!TextUtils.isEmpty(search)) {
            params.put("search", search);
        }

        // maxMsgId wins when both bounds are positive: maxMsgId=900 with minMsgId=500 sends only
        // maxMsgId, and zero or negative values for both send neither. The page argument is not
        // put into the request.
        if (maxMsgId > 0) {
            params.put("maxMsgId", maxMsgId);
        } else if (minMsgId > 0) {
            params.put("minMsgId", minMsgId);
        }
        // The limit is fixed at 12 whatever the caller passes.
        params.put("limit", 12);

        String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/friend/" + chatId + "/history";

        return httpUtils.httpPostForString(url, params);
    }

    @Override
    public String getGroupChatHistory(String chatId, String search, long maxMsgId, long minMsgId, long page)
            throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("toId", chatId);
        params.put("uid", uid);

        if (!TextUtils.isEmpty(search)) {
            params.put("search", search);
        }

        // Same cursor rule as the private history: maxMsgId first, then minMsgId.
        if (maxMsgId > 0) {
            params.put("maxMsgId", maxMsgId);
        } else if (minMsgId > 0) {
            params.put("minMsgId", minMsgId);
        }
        params.put("limit", 12);

        String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/group/" + chatId + "/history";

        return httpUtils.httpPostForString(url, params);
    }

    @Override
    public String getLastChatHistory() throws HttpException {
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String uid = AppContext.getInstance().getHost().getId();

        // Unlike the history calls, this GET carries no parameters beyond the uid in the path.
        String url = httpUtils.getHost() + "services/lexin/im/" + uid + "/conversation/list";

        return httpUtils.httpGetForString(url);
    }

}
