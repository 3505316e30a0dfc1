/*
 * Background task that fetches the current vote result for the id in params[0] and parses the
 * response into a VoteBean with VoteBuilder.
 */
package cn.com.belterix.tweet;

import android.content.Context;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.api.builder.VoteBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.tweet.entity.VoteBean;

public class RefreshVoteTask extends BaseTask<String, VoteBean> {

	public RefreshVoteTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected VoteBean doInBackground(String... params) {
		TweetApi service = new TweetApiImpl();

		String result;
		VoteBean bean = null;
		try {
			result = service.refreshVoteResult(mContext, params[0]);
			VoteBuilder builder = new VoteBuilder();
			bean = builder.build(result);
		} catch (HttpConnectException e) {
			// The error goes to publishProgress and bean stays null, so callers receive null
			// whenever the request fails.
			this.publishProgress(e);
		}

		return bean;
	}

}
