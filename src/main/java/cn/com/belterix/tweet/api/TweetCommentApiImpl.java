/*
 * Calls the server's comment services over HTTP: deleting a comment, loading one page of a tweet's
 * comments into a Pager, and posting a new comment or reply. Each method first runs init, which
 * fetches the shared HttpUtils bean, and then builds its URL from that helper's host. Replies are
 * parsed with Gson, and server or format failures are raised as TweetCommentException.
 */
package cn.com.belterix.tweet.api;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.dto.ServerResult;
import cn.com.belterix.clover.manager.dto.TweetCommentDTO;
import cn.com.belterix.clover.manager.dto.TweetCommentResultDTO;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetCommentException;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TweetCommentApiImpl implements TweetCommentApi {

	public static final String TAG = "Clover-TweetCommentApiImpl";
	private HttpUtils httpUtils;
	
	/**
	 * Lazy lookup: the bean is fetched on the first call and reused afterwards, so every public
	 * method must call this before touching httpUtils.
	 */
	private void init(){
		if(httpUtils == null){
			httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		}
	}
	
	@Override
	public void deleteTweetComment(String number, TweetComment comment,Context context)
			throws HttpException, TweetCommentException {
		this.init();
		String url = httpUtils.getHost() 
				+ "services/lexin/user/" + number + "/comment/" + comment.getId() + "/delete";
		String result = httpUtils.httpGetForString(context,url);
		// The JSON check before parsing turns a non-JSON body into the illegal-response error; a
		// parsed reply whose success flag is false is raised with the server's own message.
		if(!StringUtils.isJson(result)) throw new TweetCommentException(R.string.ex_response_illegal,context);
		Gson gson  = new Gson();
		ServerResult serverResult = gson.fromJson(result, ServerResult.class);
		if(serverResult == null) throw new TweetCommentException(R.string.ex_response_illegal,context);
		if(!serverResult.getSuccess()) throw new TweetCommentException(serverResult.getMessage());
	}

	@Override
	public void loadTweetComments(String number, String tweetId,final Pager<TweetComment> pager,Context context)
			throws HttpException, TweetCommentException {
		this.init();
		Map<String, Object> map = new HashMap<String, Object>();
        // limit is sent only for a positive records number, so zero or a negative value sends no
        // limit at all.
        if(pager.getRecordsNumber() > 0){
            map.put("limit",pager.getRecordsNumber());
        }
        if(!StringUtils.isEmpty(number)){
            map.put("uid", number);
        }
        map.put("noHtml", 1);
        map.put("uid", AppContext.getInstance().getHost().getId());


		// The current page number goes into the path itself, e.g. page 2 of tweet 7 ends in
		// feed/7/comments/2, and the parameter map is passed along with it to HttpUtils.formatUrl.
		String url = HttpUtils.formatUrl(httpUtils.getHost() + "services/lexin/feed/" + tweetId + "/comments/"
				+ pager.getCurrentPage(), map);
		String gsondata= httpUtils.httpGetForString(context,url);
		List<TweetComment> tweets = new ArrayList<TweetComment>();
		Gson gsonNormol=new Gson();
		// Malformed JSON or a null parse result leaves the pager an empty list.
		try {
			List<TweetCommentDTO> retList = gsonNormol.fromJson(gsondata.toString(),
					new TypeToken<List<TweetCommentDTO>>() {
					}.getType());
			// Each DTO is converted with toTweetComment, keeping the order of the server's list.
			if (retList != null) for (TweetCommentDTO stu : retList) {
				tweets.add(stu.toTweetComment());
			}
		} catch (JsonSyntaxException e) {
			
			e.printStackTrace();
		}
		
		// Results are handed back through the pager rather than returned, and the list is set even
		// when it is empty.
		pager.setContent(tweets);
	
	}

	@Override
	public String publishComment(String number,TweetComment comment) throws HttpException,TweetCommentException {
		this.init();
		Map<String, Object> parameters = new HashMap<String,Object>();
		parameters.put("msg", comment.getContent());
		// replyId is added only for a non-empty parent id, so a top-level comment posts just msg.
		if(!StringUtils.isEmpty(comment.getParentId())){
			parameters.put("replyId", comment.getParentId());
		}
		String url = httpUtils.getHost() + "services/lexin/user/" + number + "/" + comment.getTweetId()
				+ "/feedcomment";
		// This post takes no Context, so its failures carry plain-text messages rather than string
		// resources.
		String result = httpUtils.httpPostForString(url, parameters,null,null);
		
		Gson gson  = new Gson();
		TweetCommentResultDTO resultObj;
		try {
			resultObj = gson.fromJson(result, TweetCommentResultDTO.class);
			if(resultObj == null) throw new TweetCommentException("Illegal response");
			if(!resultObj.getSuccess()) throw new TweetCommentException(resultObj.getMessage());
			// The id of the new comment from the reply is returned; malformed JSON is rewrapped as
			// a TweetCommentException carrying Gson's message.
			return resultObj.getComment().getId();
		} catch (JsonSyntaxException e) {
			throw new TweetCommentException(e.getMessage());
		}
	}

}
