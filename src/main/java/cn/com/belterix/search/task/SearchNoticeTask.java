/*
 * Runs a server-side notice search for a fixed query and turns each returned holder into a NOTICE
 * search result with a highlight, a subtitle and the author's avatar. The task takes two integer
 * params, both passed to loadSimpleNoticeList, and the first is also stored as the result page.
 * Failures are reported through publishProgress as an HttpConnectException instead of being
 * thrown.
 */
package cn.com.belterix.search.task;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.notice.NoticeApi;
import cn.com.belterix.notice.NoticeApiImpl;
import cn.com.belterix.search.bean.ResponseValue;
import cn.com.belterix.search.bean.ResultType;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.tweet.entity.TweetItem;

import java.util.List;

public class SearchNoticeTask extends BaseTask<Integer, ResponseValue> {
    /**
     * The query is used both for the request and for locating the highlight span.
     */
    private String search;
    public SearchNoticeTask(String search){
        this.search = search;
    }

    @Override
    protected ResponseValue doInBackground(Integer... params) {
        ResponseValue responseValue = null;
        NoticeApi service = new NoticeApiImpl();
        List<WebResultHolder> tempLists = null;
        try {
            tempLists = service.loadSimpleNoticeList(params[0],params[1],search);
            for(WebResultHolder result : tempLists){
                TweetItem tweetItem = (TweetItem) result.getContent();
                int level = 0;
                // The owner name, with "说" removed, is appended to the words before matching, so a
                // query that hits the owner name is found in the subtitle.
                tweetItem.setWords(tweetItem.getWords() + " 来自 " + tweetItem.getOwenerName().replace("说", ""));
                int pos = tweetItem.getTitle().indexOf(search);
                // Level 0 marks a hit in the title. If the title lacks the query, level 1 marks a
                // hit in the extended words, and with no hit at all no location is set.
                if(pos == -1){
                    level = 1;
                    pos  = tweetItem.getWords().indexOf(search);
                }
                if(pos!=-1){
                    result.setLocation(pos,pos+search.length());
                    result.getLocation().level = level;
                }
                result.setKey(search);
                result.setTitle(tweetItem.getTitle());
                result.setSubTitle(tweetItem.getWords());
                result.setIcon(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), tweetItem.getUid()));
                result.setType(ResultType.NOTICE);
            }
        } catch (Exception e) {
            // If the failure came after the list was loaded, the partly processed list is still
            // returned below; if loading itself failed, the result is null.
            publishProgress(new HttpConnectException(e.getMessage()));
        }
        if(null != tempLists){
            if(tempLists.size() > 3)
                responseValue = new ResponseValue(tempLists,
                        tempLists.subList(0, 3));
            else
                responseValue = new ResponseValue(tempLists, tempLists);
            responseValue.setPage(params[0]);
        }
        return responseValue;
    }

}
