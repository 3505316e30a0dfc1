/*
 * Loads one page of notice search results for a query when the task type equals R.id.notice, and
 * sets the query as each holder's key; any other type returns null. The two integer params are
 * passed straight to loadSimpleNoticeList.
 */
package cn.com.belterix.search.task;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.notice.NoticeApi;
import cn.com.belterix.notice.NoticeApiImpl;
import cn.com.belterix.search.bean.WebResultHolder;
import cn.com.belterix.tweet.entity.TweetItem;

import java.util.List;

public class WebSearchTask extends BaseTask<Integer, List<WebResultHolder>> {
    /**
     * Compared against R.id.notice to choose the search source.
     */
    private int type;
    private String  search;
    public WebSearchTask(int type,String search){
        this.type = type;
        this.search = search;
    }
    @Override
    protected List<WebResultHolder> doInBackground(Integer... params) {
        List<WebResultHolder> tempLists = null;
        if(type == R.id.notice){
            NoticeApi service = new NoticeApiImpl();
            try {
                tempLists = service.loadSimpleNoticeList(params[0],params[1],search);
                for(WebResultHolder result : tempLists){
                    TweetItem tweetItem = (TweetItem) result.getContent();
                    int pos = tweetItem.getTitle().indexOf(search);
                    if(pos==-1){
                        pos  = tweetItem.getWords().indexOf(search);
                    }
                    result.setKey(search);
                }
                
            } catch (Exception e) {
               // A load failure leaves the list null, and the error is reported through
               // publishProgress.
               publishProgress(new HttpConnectException(e.getMessage()));
            }
        }
        return tempLists;
    }

}
