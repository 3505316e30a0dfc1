/*
 * Renders each TweetItem's Vote as a row in one of three forms: a result view with percentage bars
 * and a refresh button, a single-choice radio group, or a multi-choice checkbox list with an
 * answer limit. The choice in progress is shared by the whole adapter: currentVoteId holds the
 * vote, and selectedVoteIds holds comma-separated option ids, where the multi-choice path keeps a
 * trailing comma. Only one submission is tracked at a time. A vote click marks the row as voting
 * and records its index, then vote() checks the selection and runs voteRunnable on the app
 * executor. The runnable posts the result to MyHandler, which calls onVoteSuccess or onVoteFail on
 * the handler's looper thread. Refresh clicks run a RefreshVoteTask, whose listener writes the
 * fetched Vote back into the item stored in tweetItemMap under that vote id.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.RefreshVoteTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.tweet.entity.VoteBean;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.service.TweetService;

import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VoteListAdapter extends ArrayListAdapter<TweetItem> {
	/** 选中的投票选项ids */
	private String selectedVoteIds = null;
	/** 当前投票二级列表id */
	private String currentVoteId = null;
	/**
	 * Created with the adapter, so it delivers on the looper of the thread that constructed the
	 * adapter.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/** 投票消息集合 */
	private Map<String, TweetItem> tweetItemMap = new HashMap<String, TweetItem>();
	/**
	 * Index in mList of the row whose vote is being submitted; -1 means none.
	 */
	private int currentVoteTweetIndex = -1;
	private TweetService tweetService = new TweetServiceImpl();
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Runs on the executor. It strips one trailing comma, so "3,5," is sent as "3,5". It then
	 * posts VIEW_STATE_VOTE_SUCCESS with the returned Vote, or VIEW_STATE_VOTE_FAIL with an error
	 * text.
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			if (selectedVoteIds.endsWith(",")) {
				selectedVoteIds = selectedVoteIds.substring(0,selectedVoteIds.length() - 1);
			}
			try {
				Vote vote = tweetService.vote(appContext.getHost().getId(),currentVoteId, selectedVoteIds,mContext);
				
				Message msg = new Message();
				msg.obj = vote;
				msg.what = R.id.VIEW_STATE_VOTE_SUCCESS;
				
				mHandler.sendMessage(msg);
				
			} catch (Exception e) {
				e.printStackTrace();
				
				Message msg = new Message();
				// Falls back to toString when the exception has no message, so the handler always
				// gets non-null text.
				msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * 构造函数
	 * @param context
	 */
	public VoteListAdapter(Activity context){
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote_list, null);
			holder.tvVoteTitle = (TextView) convertView.findViewById(R.id.item_tweet_vote_title);
			holder.vVote = convertView.findViewById(R.id.item_tweet_vote);
			holder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
			holder.rgVoteItems = (RadioGroup) convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
			holder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
			holder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
			holder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
			holder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
			holder.btnRefresh = (Button) convertView.findViewById(R.id.item_tweet_vote_refresh);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TweetItem tweetItem = mList.get(position);
		final Vote vote = tweetItem.getVote();
		//vote title
		holder.tvVoteTitle.setText(vote.getTitle());
		
		//判断是否已投票，是否显示结果
		if(vote.isShowResult()){//已投票或者结果可见
			// Result mode hides the vote button box and shows totals and the refresh button.
			holder.vVoteButtonBox.setVisibility(View.GONE);
			holder.tvVoteTotalCount.setVisibility(View.VISIBLE);
			holder.btnRefresh.setVisibility(View.VISIBLE);
			
			holder.rgVoteItems.setVisibility(View.GONE);
			holder.llVoteItems.setVisibility(View.VISIBLE);
			// Drops any vote listener left on a recycled view.
			holder.btnVote.setOnClickListener(null);
			
			// Option views are rebuilt on every bind, because a recycled row may have held another
			// vote's options.
			holder.llVoteItems.removeAllViews();
			//vote item,这个view为父view里面一个新生成的
			for(Vote.VoteItem voteItem : vote.getAnswerList()){
				View itemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), 
						voteItem.getCount(), vote.getCount(), vote.isShowResult(), false);
				if(null != itemView){
					holder.llVoteItems.addView(itemView);
				}
			}
			
			//刷新投票结果
			holder.btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is registered under its vote id before the task starts, so the task
					// listener can find it when the result returns.
					tweetItemMap.put(tweetItem.getVote().getId(), tweetItem);
					createTask(tweetItem.getVote().getId());
				}
			});
			
			holder.tvVoteTotalCount.setText(mContext.getString(R.string.item_tweet_vote_total_count, vote.getCount()));
			
			return convertView;
		}else if(vote.getType() == 0){//单选
			holder.vVoteButtonBox.setVisibility(View.VISIBLE);
			holder.tvVoteTotalCount.setVisibility(View.GONE);
			holder.btnRefresh.setVisibility(View.GONE);
			
			holder.llVoteItems.setVisibility(View.GONE);
			holder.rgVoteItems.setVisibility(View.VISIBLE);
			
			// Single choice always shows a limit of 1.
			holder.tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, 1));
			
			holder.rgVoteItems.removeAllViews();
			//vote item,这个view为父view里面一个新生成的
			for(Vote.VoteItem voteItem : vote.getAnswerList()){
				View itemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), 
						voteItem.getCount(), vote.getCount(), vote.isShowResult(), false);
				if(null != itemView){
					holder.rgVoteItems.addView(itemView);
				}
			}
			
			if(tweetItem.isVoting()){//提交中
				holder.btnVote.setEnabled(false);
				holder.btnVote.setText(R.string.item_tweet_voting);
				holder.btnVote.setOnClickListener(null);
			}else{
				holder.btnVote.setEnabled(true);
				holder.btnVote.setText(R.string.item_tweet_vote);
				holder.btnVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is recorded before vote() runs, because vote() compares this
						// row's vote id with currentVoteId.
						currentVoteTweetIndex = position;
						tweetItem.setVoting(true);
						notifyDataSetChanged();
						//VOTE
						vote();
					}
				});
			}
			
			return convertView;
		}else if(vote.getType() == 1){//多选
			holder.vVoteButtonBox.setVisibility(View.VISIBLE);
			holder.tvVoteTotalCount.setVisibility(View.GONE);
			holder.btnRefresh.setVisibility(View.GONE);
			
			holder.llVoteItems.setVisibility(View.VISIBLE);
			holder.rgVoteItems.setVisibility(View.GONE);
			
			// An answer limit of -1 means no limit, so no limit text is shown.
			if(vote.getAnswerLimit() == -1){
				holder.tvVoteLimit.setText("");
			}else{
				holder.tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
			}
			
			holder.llVoteItems.removeAllViews();
			//vote item
			for(Vote.VoteItem voteItem : vote.getAnswerList()){
				View itemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), 
						voteItem.getCount(), vote.getCount(), vote.isShowResult(), true);
				if(null != itemView){
					holder.llVoteItems.addView(itemView);
				}
			}
			
			if(tweetItem.isVoting()){//提交中
				holder.btnVote.setEnabled(false);
				holder.btnVote.setText(R.string.item_tweet_voting);
				holder.btnVote.setOnClickListener(null);
			}else{
				holder.btnVote.setEnabled(true);
				holder.btnVote.setText(R.string.item_tweet_vote);
				holder.btnVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With limit 2, "3,5," splits to two ids (the trailing empty piece is
						// dropped) and proceeds, while "3," gives one id and shows the warning. An
						// empty selection also passes here, and vote() then rejects it.
						int count = tweetItem.getVote().getAnswerLimit();
						if (count == -1 || StringUtils.isEmpty(selectedVoteIds)
								|| selectedVoteIds.split(",").length == count) {
							tweetItem.setVoting(true);
							notifyDataSetChanged();
							// 投票
							currentVoteTweetIndex = position;
							vote();
						} else {
							FoxToast.showWarning(mContext, mContext.getString(R.string.item_tweet_vote_warning, count), Toast.LENGTH_SHORT);
                        }
					}
				});
			}
		}		
		return convertView;
	}
	
	private void vote() {
		// Rejects the submission when nothing is selected, or when the selection belongs to a
		// different vote than the clicked row, for example when options were ticked in another
		// row. The row's voting flag is reset before the warning.
		if(StringUtils.isEmpty(currentVoteId) || StringUtils.isEmpty(selectedVoteIds)
				|| (currentVoteTweetIndex >= 0 && !currentVoteId.equals(mList.get(currentVoteTweetIndex).getVote().getId()))){
			if(currentVoteTweetIndex >= 0){
				mList.get(currentVoteTweetIndex).setVoting(false);
				notifyDataSetChanged();
			}
			FoxToast.showWarning(mContext, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
			return;
		}
		
		// The network call runs off the calling thread; its result comes back through mHandler.
		appContext.getExecutor().execute(voteRunnable);
	}

	/**
	 * Index bounds are checked because the list may have changed while the request was running. On
	 * success the shared selection is reset and other listeners are told through the observable
	 * with TYPE_VOTE_REFRESH.
	 */
	private void onVoteSuccess(Vote vote){
		if(currentVoteTweetIndex >= 0 && currentVoteTweetIndex < mList.size()){
			mList.get(currentVoteTweetIndex).setVoting(false);//投票按钮恢复
			mList.get(currentVoteTweetIndex).setVote(vote);//vote回填
			notifyDataSetChanged();
			
			// Clearing the shared selection lets the next vote start empty.
			selectedVoteIds = null;
			currentVoteId = null;
			currentVoteTweetIndex = -1;
			
			MsgObservable.getInstance().sendMessage(MsgObservable.TYPE_VOTE_REFRESH, vote);
		}
	}
	
	private void onVoteFail(String errorMsg){
		if(currentVoteTweetIndex >= 0 && currentVoteTweetIndex < mList.size()){
			mList.get(currentVoteTweetIndex).setVoting(false);//投票按钮恢复
			notifyDataSetChanged();
			
			// Restores the trailing comma that voteRunnable stripped, so the multi-choice listener
			// can keep appending "id," entries.
			selectedVoteIds += ",";
			FoxToast.showWarning(mContext, errorMsg, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 创建刷新投票任务
	 * @param voteId 投票二级列表ID
	 */
	private void createTask(String voteId){
		//防止重复提交相同请求
		if(isRefreshVote && tweetItemMap.containsKey(voteId)){
			// The click handler always stores this id in tweetItemMap before calling here, so a
			// click made while any refresh is still running is dropped.
			return;
		}
		
		// The task instance is built by TaskFactory and cast to RefreshVoteTask.
		RefreshVoteTask mTask = (RefreshVoteTask) TaskFactory.getTaskInstance(mContext, 
				7);
		mTask.setTaskListener(mTaskListener);
		mTask.execute(voteId);
		
		// Cleared again in both listener callbacks.
		isRefreshVote = true;
	}
	
	private boolean isRefreshVote;
	private BaseTask.TaskListener<VoteBean> mTaskListener = new BaseTask.TaskListener<VoteBean>() {
		@Override
		public void onSucess(VoteBean result) {
			isRefreshVote = false;
			
			Vote vote = result.getVote();
			if(vote != null){
				// The item is found by the returned vote's id and its map entry is removed, so a
				// later refresh of the same vote is accepted.
				TweetItem item = tweetItemMap.get(vote.getId());
				item.setVote(vote);
				
				tweetItemMap.remove(vote.getId());//移除
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			isRefreshVote = false;
			
			// The toast text comes from the exception's cause, and 1000 is passed as the duration.
			FoxToast.showWarning(mContext, exception.getCause().getMessage(), 1000);
		}
	};
	
	/**
	 * 创建投票项View
	 * @param showResult 是否显示结果
	 * @param isMultiple 是否多选
	 */
	private View createVoteItemView(String voteId, String voteItemId, String voteItemTitle, 
			int voteItemCount, int voteTotalCount, boolean showResult, boolean isMultiple){
		View convertView = null;
		if(showResult){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
			ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
			TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);
			
			// The count is appended in colored HTML markup, which Html.fromHtml turns into styled
			// text.
			String voteTitle = voteItemTitle + "<font color=\"#56CAB2\"> ( " + voteItemCount + 
					mContext.getString(R.string.vote_item_title_suffix) + " )</font>";
			tvTitle.setText(Html.fromHtml(voteTitle));
			if(voteTotalCount > 0){
				// Integer division rounds down, so 3 of 7 votes gives 300 / 7 = 42%. A zero total
				// shows 0% and avoids dividing by zero.
				int persent = voteItemCount * 100 / voteTotalCount;
				pb.setProgress(persent);
				tvPersent.setText(persent + "%");
			}else{
				pb.setProgress(0);
				tvPersent.setText("0%");
			}
		}else{
			if(!isMultiple){
				RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_radiobutton, null);
				rb.setText(voteItemTitle);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rb.setLayoutParams(params);
				// Match on whole comma-separated ids, so a checked state is restored after the
				// row is rebuilt.
				if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
					rb.setChecked(true);
				}
				rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Any change, including an uncheck, marks this vote as current. A check
						// replaces the selection with this single id, with no trailing comma.
						currentVoteId = voteId;
						if(isChecked){
							selectedVoteIds = voteItemId;
						}
					}
				});
				
				convertView = rb;
			}else if(isMultiple){
				CheckBox cb = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_checkbox, null);
				cb.setText(voteItemTitle);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				cb.setLayoutParams(params);
				if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
					cb.setChecked(true);
				}
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Ticking an option in a different vote discards the selection made for
						// the previous one.
						if (!voteId.equals(currentVoteId)) {
							selectedVoteIds = "";
						}
						currentVoteId = voteId;
						
						if(isChecked){
							// Each id is stored with a trailing comma: "3," then ticking 5 gives
							// "3,5,".
							if(StringUtils.isEmpty(selectedVoteIds)){
								selectedVoteIds = voteItemId + ",";
							}else{
								// Skips an id that is already present, so a repeated check event
								// does not duplicate it.
								if(!("," + selectedVoteIds).contains("," + voteItemId + ",")){
									selectedVoteIds += voteItemId + ",";
								}
							}
						}else{
							// Prefixing a comma lets the first id match too: unticking 3 in "3,5,"
							// turns ",3,5," into ",5,", and substring(1) gives "5,".
							selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
						}
					}
				});
				
				convertView = cb;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds the adapter weakly, so queued messages do not keep it alive; messages arriving after
	 * it is collected are ignored.
	 */
	private static class MyHandler extends Handler{
		WeakReference<VoteListAdapter> context;
		
		private MyHandler(VoteListAdapter context){
			this.context = new WeakReference<VoteListAdapter>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(context.get() != null){
				switch (msg.what) {
				case R.id.VIEW_STATE_VOTE_SUCCESS:
					//vote success
					context.get().onVoteSuccess((Vote)msg.obj);
					break;
				case R.id.VIEW_STATE_VOTE_FAIL:
					//vote fail
					context.get().onVoteFail(msg.obj.toString());
					break;

				// Any other message code is handled as a failure, using its obj text.
				default:
					//vote fail
					context.get().onVoteFail(msg.obj.toString());
					break;
				}
			}
		}
	}
	
	static class ViewHolder{
		TextView tvVoteTitle;
		View vVote;
		LinearLayout llVoteItems;
		RadioGroup rgVoteItems;
		TextView tvVoteTotalCount;
		
		View vVoteButtonBox;
		TextView tvVoteLimit;
		Button btnVote;
		Button btnRefresh;
	}
}
