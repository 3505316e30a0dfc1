/*
 * Lists stored chat messages that contain a parent result's key, within the one conversation the
 * parent points to. The parent's type decides whether its id is used as a group id or a friend id
 * for XmppDbTool.selectConversion, and the other id stays null. Each message becomes a result
 * carrying the message text, the sender or group title, an avatar and the send time. Only the full
 * list is returned, with no preview.
 */
package cn.com.belterix.search.task;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;

import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchSubChatTask extends BaseTask<SearchResult, ResponseValue> {

    @Override
    protected ResponseValue doInBackground(SearchResult... params) {
        SearchResult parentResult = params[0];
        boolean isGroup = (parentResult.getType() == ResultType.GROUP_CHAT);
        String friendId = null;
        String groupId = null;
        ResponseValue responseValue = null;
        List<XmppMsg> datas = null;
        if(isGroup) {
            groupId = parentResult.getId();
        }else{
            friendId = parentResult.getId();
        }
        try {
            datas = XmppDbTool.
                    getInstance(null).
                    selectConversion(parentResult.getKey(),friendId,groupId);
            // A null query result and a DbException both end the task with null.
            if(null == datas) return null;
        } catch (DbException e) {
            return responseValue;
        }
        ChatUtils chatUtils = new ChatUtils();
        List<SearchResult> resultList = new ArrayList<SearchResult>(datas.size());
        for(XmppMsg data : datas){
            SearchResult result = new SearchResult(ResultType.CHAT);
            int pos = data.getMessage().indexOf(parentResult.getKey());
            // The span is set only when the key occurs in the message, and it uses level 1 because
            // the text lies in the subtitle rather than the title.
            if(pos > -1){
                result.setLocation(pos,pos+parentResult.getKey().length());
                result.getLocation().level = 1;
            }
            result.setSubTitle(data.getMessage());
            if(isGroup){
                result.setId(data.getGroupId());
                // Results start as CHAT and are retyped to GROUP_CHAT for group conversations;
                // friend results keep CHAT.
                result.setType(ResultType.GROUP_CHAT);
                result.setTitle(data.getGroupName());
                result.setIcon(Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), data.getGroupId()));
            }else{
                result.setId(data.getFriendid());
                result.setTitle(data.getUserName());
                // The friend id goes through trimFriendId before the avatar URL is built, while
                // the result id keeps the untrimmed value.
                result.setIcon(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),chatUtils.trimFriendId(data.getFriendid())));
            }
            result.setTime(data.getTranstime().getTime());
            resultList.add(result);
        }
        responseValue = new ResponseValue(resultList, null);
        return responseValue;
    }
    
    

}
