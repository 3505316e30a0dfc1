package cn.com.belterix.chat.api;

import android.content.Context;

import cn.com.belterix.chat.bean.XmppDto;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.exception.HttpException;

import http.WebCallback;
import http.request.OkRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Chat endpoints for the logged-in user. Every call builds its URL from the current host user's
 * id, so a user must be logged in first.
 */
public interface ChatApi {
    /**
     * 获取会话列表
     */
    public OkRequest<Boolean> getLastChatHistory(WebCallback<Boolean> callback);
    /**
     * 同步聊天记录
     * @param minMesId
     * @param maxMesId
     * @param mesCount
     */
    public OkRequest<Boolean> synChatRecord(final String minMesId, final String maxMesId,
                              int mesCount,WebCallback<Boolean> callback);
    /**
     * Blocking overload of the paged sync: runs the GET on the calling thread and returns the raw
     * response body. groupId and toUserId are accepted but not sent.
     */
    public String synChatRecord(final String minMesId, final String maxMesId,
                                           int mesCount,String groupId, String toUserId)throws HttpException;
    /**
     * 上传聊天附件接口
     * @param xMsg
     * @param context
     * @param callback
     * @return
     * @throws HttpException
     * @throws FileNotFoundException
     */
    public XmppDto uploadAttachment(XmppMsg xMsg,Context context,WebCallback<Object> callback) throws HttpException,FileNotFoundException;

    /**<p>同步新建群内容</p>
     * @param context
     * @param forumId 群ID
     * @param files 附件文件
     * @param callback
     */
    public void syncGroupFile(Context context,String forumId,String fieldId, List<File> files,
                              WebCallback<Object> callback)throws HttpException;

    /**<p>同步新建班级内容</p>
     * @param context
     * @param classIds 班级ID
     * @param files 附件文件
     * @param callback
     */
    public void syncClassFile(Context context,String classIds, List<File> files,
                              WebCallback<Object> callback)throws HttpException;
    
    
    
    /**
     * 会话置顶
     * @param chatType 对话类型
     * @param chatTypeId 唯一标志
     * @param chatTypeFieldId 仅群会话时提交
     * @return
     * @throws HttpException
     */
    public String addTopNews(String chatType,long chatTypeId,int chatTypeFieldId)throws HttpException;
    
    /**
     * 取消会话置顶
     * @param id
     * @return
     * @throws HttpException
     */
    public String removeTopNews(String id)throws HttpException;
    
}
