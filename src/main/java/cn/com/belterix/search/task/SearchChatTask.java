/*
 * Searches stored chat conversations for a key and turns each one into a CHAT or GROUP_CHAT
 * result. A conversation with a group id becomes a group result with the group's name and avatar;
 * any other conversation uses the friend's name and avatar. The list keeps the database order, and
 * the short list is a subList view of its first three entries.
 */
package cn.com.belterix.search.task;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.search.bean.Location;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;

import com.lidroid.xutils.db.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchChatTask extends BaseTask<String, ResponseValue> {

    @Override
    protected ResponseValue doInBackground(String... params) {
        String key = params[0];
        List<XmppMsg> userList;
        try {
            userList = XmppDbTool.getInstance(null).selectConversion(key);
            // A null query result or a database error yields a null ResponseValue.
            if (userList == null) return null;
        } catch (DbException e) {
            return null;
        }
        ChatUtils chatUtils = new ChatUtils();
        List<SearchResult> originalList = new ArrayList<>(userList.size());
        for (XmppMsg user : userList) {
            SearchResult result = new SearchResult(ResultType.CHAT);
            // With more than one unread message, the subtitle shows the unread count and flags
            // more results, with no highlight; otherwise the message text is shown, with the key
            // colored when it appears in it.
            if (user.getNotread() > 1) {
                result.setSubTitle(mContext.getString(R.string.count_chat, user.getNotread()));
                result.setHaveMore(true);
            } else {
                int index = user.getMessage().indexOf(key);
                if (index != -1) {
                    result.setLocation(index, index + key.length());
                    result.getLocation().level = Location.LEVEL_SUB_TITLE;
                }
                result.setSubTitle(user.getMessage());
            }
            if (user.getGroupId() != null) {
                result.setId(user.getGroupId());
                result.setType(ResultType.GROUP_CHAT);
                result.setTitle(user.getGroupName());
                result.setIcon(Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(),
                        user.getGroupId()));
            } else {
                result.setId(user.getFriendid());
                result.setTitle(user.getUserName());
                result.setIcon(Constants.buildAvatarUrl(SettingManager.getBaseUrl(),
                        chatUtils.trimFriendId(user.getFriendid())));
            }
            result.setTime(user.getTranstime().getTime());
            result.setKey(key);
            originalList.add(result);
        }
        List<SearchResult> list = originalList.size() > 3 ? originalList.subList(0, 3) : originalList;
        return new ResponseValue(originalList, list);
    }
}
