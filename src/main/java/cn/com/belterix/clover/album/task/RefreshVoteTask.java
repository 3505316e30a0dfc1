/*
 * Fetches the current result of a vote on a background thread and builds a VoteBean from the
 * reply. An AlbumConnectException is published as progress and the result is null.
 */
package cn.com.belterix.clover.album.task;

import android.content.Context;

import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.TweetApi;
import cn.com.belterix.clover.album.api.TweetApiImpl;
import cn.com.belterix.clover.album.api.builder.VoteBuilder;
import cn.com.belterix.tweet.entity.VoteBean;

public class RefreshVoteTask extends BaseTask<String, VoteBean>{

	public RefreshVoteTask(Context mContext) {
		super(mContext);
	}
	@Override
	protected VoteBean doInBackground(String... params) {
		TweetApi service = new TweetApiImpl();
		VoteBean bean = null;
		try {
			// Only params[0] is used, and other exception types from the builder are not caught.
			String result = service.refreshVoteResult(mContext, params[0]);
			VoteBuilder builder = new VoteBuilder();
			bean = builder.build(result);
		} catch (AlbumConnectException e) {
			publishProgress(e);
		}
		return bean;
	}

}
