/*
 * Searches the locally held group list for a query and returns matching groups as GROUP_CHAT
 * search results, each with a highlight span, title, icon and chat id. The group list comes from
 * the shared GroupInfoModel instance, which is refreshed once in place when it is empty. A query
 * that StringUtils.isEnglish accepts is matched character by character against the pinyin of each
 * name; any other query is matched as a plain substring of the name. Results are sorted by
 * SearchHelper and wrapped together with their first three as a preview.
 */
package cn.com.belterix.search.task;

import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.SearchResult;
import cn.com.belterix.search.utils.SearchHelper;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.PinYinUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupTask extends BaseTask<String, ResponseValue> {
    

    @Override
    protected ResponseValue doInBackground(String... params) {
        ResponseValue responseValue = null;
        String s = params[0];
        // An empty or null query yields null before the group list is touched.
        if(TextUtils.isEmpty(s)) return responseValue;

      //群列表
        List<ForumDTO> list = GroupInfoModel.sInstance.get().getGroupInfos();
        // After refreshing, the list is read again; if it is still empty, null is returned.
        if(CollectionUtils.isEmpty(list)){
            // run() is called synchronously here, so the list can be reread right after it on this
            // background thread.
            GroupInfoModel.sInstance.get().run();
            list = GroupInfoModel.sInstance.get().getGroupInfos();
            if(CollectionUtils.isEmpty(list)) return null;
        }
        
        ChatUtils chatUtils = new ChatUtils();
        List<SearchResult> resultList = new ArrayList<SearchResult>();
        if(StringUtils.isEnglish(s)){//英文，中英文混合
            for(ForumDTO g : list){
                SearchResult result = new SearchResult(ResultType.GROUP_CHAT);
                int pos = -1;
                // Each name character is converted to pinyin on its own, so the query must fall
                // inside a single character's pinyin. The first such character wins and later
                // characters are not checked.
                for(int i=0;i<g.getName().length();i++){
                    String names = g.getName().substring(i, i+1);
                    String pinyin = PinYinUtils.getPingYin(names);
                    if(pinyin.contains(s.toLowerCase())){
                        pos = i;
                        break;
                    }
                }
                if(pos > -1){
                    // The highlight span is the matched name character, so a query of "zhang"
                    // matching index 2 gives 2..3.
                    result.setLocation(pos, pos+1);
                    result.getLocation().level = 0;
                    result.setTitle(g.getName());
                   
                    // Field ids 1 and 2 get fixed drawable icons; every other value gets an avatar
                    // URL built from the server base URL and the group id.
                    switch ((int)g.getFieldId()) {
                        case 1:
                            result.setIcon("drawable://2130838132");
                            break;
                        case 2:
                            result.setIcon("drawable://2130838232");
                            break;
                        default:
                            result.setIcon(Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), String.valueOf(g.getId())));
                            break;
                    }
                    result.setId(chatUtils.getGroupId(g));
                    result.setKey(s);
                    resultList.add(result);
                }
            }
        }else{//不含英文,纯中文
            for(ForumDTO g : list){
                SearchResult result = new SearchResult(ResultType.GROUP_CHAT);
                // Example: name "产品讨论组" with query "讨论" gives pos 2, so the span is 2..4 and
                // covers the whole query rather than one character.
                int pos = g.getName().indexOf(s);
                if(pos > -1){
                    result.setLocation(pos, pos+s.length());
                    result.getLocation().level = 0;
                    result.setTitle(g.getName());
                 
                    switch ((int)g.getFieldId()) {
                        case 1:
                            result.setIcon("drawable://2130838132");
                            break;
                        case 2:
                            result.setIcon("drawable://2130838232");
                            break;
                        default:
                            result.setIcon(Constants.buildGroupAvatarUrl(SettingManager.getBaseUrl(), String.valueOf(g.getId())));
                            break;
                    }
                    result.setKey(s);
                    result.setId(chatUtils.getGroupId(g));
                    resultList.add(result);
                }
            }
        }
        // 排序
        SearchHelper.sort(resultList);
        // The preview is a subList view of the sorted list. With three or fewer matches the full
        // list doubles as the preview, and with none both are the same empty list.
        if(resultList.size() > 3)
            responseValue = new ResponseValue(resultList,
                    resultList.subList(0, 3));
        else
            responseValue = new ResponseValue(resultList, resultList);   
        return responseValue;
    }

}
