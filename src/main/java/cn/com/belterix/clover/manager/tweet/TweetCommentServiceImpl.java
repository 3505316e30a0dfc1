/*
 * Deletes, lists and publishes comments on feed items through the same lazily obtained `HttpUtils`
 * helper used by the homework service. Delete and publish check the server reply and raise a
 * `TweetCommentException` when the reply is illegal or reports failure. Listing works differently:
 * it fills a `Pager` in place and, on unparsable JSON, leaves that page empty instead of throwing.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.clover.manager.dto.TweetCommentDTO;
import cn.com.belterix.clover.manager.dto.TweetCommentResultDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetCommentException;
import cn.com.belterix.tweet.service.TweetCommentService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TweetCommentServiceImpl implements TweetCommentService {

    public static final String TAG = "Clover-TweetCommentServiceImpl";

    private HttpUtils httpUtils;

    /**
     * Fetches the shared HTTP helper once by bean name. Each public method calls this first.
     */
    private void init() {
        if(httpUtils == null) {
            httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        }
    }

    /**
     * The checks run in order. A non-JSON body and a null parse result both map to
     * `ex_response_illegal`. A parsed reply with `success` false throws using the server's own
     * message. The method returns normally only on success.
     */
    @Override
    public void deleteTweetComment(String userId, TweetComment tweetComment, Context context) throws HttpException, TweetCommentException {
        init();
        String url = httpUtils.getHost() + "services/lexin/user/" + userId
                + "/comment/" + tweetComment.getId() + "/delete";

        String result = httpUtils.httpGetForString(context, url);

        if(!StringUtils.isJson(result)) {
            throw new TweetCommentException(R.string.ex_response_illegal, context);
        }

        Gson gson = new Gson();
        ServerResult serverResult = gson.fromJson(result, ServerResult.class);
        if(serverResult == null){
            throw new TweetCommentException(R.string.ex_response_illegal, context);
        }
        if(!serverResult.getSuccess()) {
            throw new TweetCommentException(serverResult.getMessage());
        }
    }

    /**
     * `limit` is sent only when the pager's record count is positive, and `uid` only when
     * non-empty. `noHtml=1` is always sent. For tweet `t9` on page 3 with 20 records, the path
     * ends in `feed/t9/comments/3` and the query carries `limit` 20 and `noHtml` 1.
     */
    @Override
    public void loadTweetComments(String userId, String tweetId, Pager<TweetComment> pager, Context context) throws HttpException, TweetCommentException {
        init();
        Map<String,Object> map = new HashMap<String, Object>();
        if(pager.getRecordsNumber() > 0){
            map.put("limit", pager.getRecordsNumber());
        }
        if(!StringUtils.isEmpty(userId)){
            map.put("uid", userId);
        }
        map.put("noHtml", 1);
        String url = httpUtils.formatUrl(
                httpUtils.getHost()
                        +"services/lexin/feed/"+tweetId+"/comments/"+pager.getCurrentPage(), map);
        
        String gsondata = httpUtils.httpGetForString(context, url);
        List<TweetComment> tweets=new ArrayList<TweetComment>();
        Gson gsonNormol = new Gson();
    	try {
    		   List<TweetCommentDTO> retList = gsonNormol.fromJson(
    				   gsondata.toString(),
					   new TypeToken<List<TweetCommentDTO>>(){}.getType());
    		   // Each DTO is converted to the entity type. A null parse result simply leaves the
    		   // list empty.
    		   if (retList != null) for (TweetCommentDTO stu : retList) {
    				tweets.add(stu.toTweetComment());

    		 }
    		
    		 }
	    	 catch (JsonSyntaxException e) {
	    	  e.printStackTrace();
	    	 }

        // This runs even after a parse failure, so the pager's content is replaced with an empty
        // or partial list rather than keeping the previous page.
        pager.setContent(tweets);
    }

    /**
     * `replyId` is added only when the comment has a parent, which makes it a reply. The POST is
     * made without a context. On success, the id of the newly created comment is returned.
     */
    @Override
    public String publishComment(String userId, TweetComment comment) throws HttpException, TweetCommentException {
        init();
        Map<String,Object> parameters = new HashMap<String, Object>();
        parameters.put("msg", comment.getContent());
        if(!StringUtils.isEmpty(comment.getParentId())){
            parameters.put("replyId", comment.getParentId());
        }
        String url = httpUtils.getHost() + "services/lexin/user/"+userId+"/"
        		+ comment.getTweetId() + "/feedcomment";
        
        String result = httpUtils.httpPostForString(url, parameters, null, null);
        
        Gson gson = new Gson();
        try {
			TweetCommentResultDTO resultObj = gson.fromJson(result, TweetCommentResultDTO.class);
			if(resultObj == null){
			    throw new TweetCommentException("Illegal response");
			}
			
			if(!resultObj.getSuccess()){
			    throw new TweetCommentException(resultObj.getMessage());
			}

			return resultObj.getComment().getId();
		} catch (JsonSyntaxException e) {
			// JSON errors are rethrown as `TweetCommentException`, so callers see a single
			// exception type for every bad reply.
			throw new TweetCommentException(e.getMessage());
		}
    }

}
