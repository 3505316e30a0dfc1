/*
 * Calls the chat service off the main thread to add or remove a pinned conversation, and parses
 * the JSON reply into a TopNewsResult. isGroup and isAdd are fixed per instance and choose the
 * request shape. Any exception yields a null result.
 */
package cn.com.belterix.chat.task;

import cn.com.belterix.chat.api.ChatApi;
import cn.com.belterix.chat.api.ChatApiImpl;
import cn.com.belterix.chat.bean.TopNewsResult;
import cn.com.belterix.clover.album.task.BaseTask;

import com.google.gson.Gson;

/**
 * 切换置顶消息
 * 加入/移除  置顶消息
 *
 */
public class TopNewsTask extends BaseTask<String, TopNewsResult> {
    
    private ChatApi service = new ChatApiImpl();
    private boolean isGroup;
    private boolean isAdd;
    
    public TopNewsTask(boolean isGroup, boolean isAdd) {
        this.isGroup = isGroup;
        this.isAdd = isAdd;
    }

    @Override
    protected TopNewsResult doInBackground(String... params) {
        TopNewsResult result;
        if(isAdd) {
            result = addTopNews(params);
        } else {
            result = removeTopNews(params);
        }
        return result;
    }
    
    private TopNewsResult addTopNews(String[] params) {
        TopNewsResult result = null;
        try {
            // params[0] must parse as a long id; a bad number or a missing element is caught and
            // gives null.
            long id = Long.parseLong(params[0]);
            String chatType;
            int filedId = 0;
            if(isGroup) {
                chatType = "group";
                // Group pins also need params[1] as an int field id; person pins send 0.
                filedId = Integer.parseInt(params[1]);
            } else
                chatType = "person";
            String json = service.addTopNews(chatType, id, filedId);
            result = new Gson().fromJson(json, TopNewsResult.class);
        } catch (Exception e) {
        }
        return result;
    }
    
    private TopNewsResult removeTopNews(String[] params) {
        TopNewsResult result = null;
        try {
            String id = params[0];
            // An id of -1 skips the request and returns null.
            if("-1".equals(id))
                return result;
            String json = service.removeTopNews(id);
            result = new Gson().fromJson(json, TopNewsResult.class);
        }catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
