/*
 * Renders each tweet item as a vote card and runs the voting flow for it. getView builds either a
 * result view (percentage bars plus a refresh button) or a selectable form (radio buttons for type
 * 0, check boxes for type 1), and the option widgets write the user's choice into the shared
 * fields currentVoteId and selectedVoteIds. Pressing vote marks the item as voting, records its
 * position and calls vote(), which checks the selection before handing voteRunnable to the app
 * executor. The runnable posts its outcome to MyHandler, which calls onVoteSuccess or onVoteFail.
 * Refresh goes through createTask, whose listener puts the returned vote back on the item found in
 * tweetItemMap.
 */
package cn.com.belterix.tweet;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetApiImpl;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.VoteBean;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.model.Vote.VoteItem;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VoteListAdapter extends ArrayListAdapter<TweetItem>{
  
	 public VoteListAdapter(Activity context) {
		super(context);
	}

	/**
	 * Set when createTask starts a refresh task and cleared by either callback of mTaskListener,
	 * so it blocks a second refresh while one is running.
	 */
	private boolean isRefreshVote;
	/**
	 * Comma-separated answer ids chosen for currentVoteId, shared by the whole list; the
	 * multiple-choice listener builds it with a trailing comma (for example "a,b,"), and
	 * voteRunnable strips that comma before sending. Null or empty means nothing is chosen.
	 */
	private String selectedVoteIds = null;
	/**
	 * Id of the vote that the current selection belongs to, set by any option's change listener.
	 */
	private String currentVoteId = null;
	/**
	 * Handler built with no looper argument, so it delivers messages on the looper of the thread
	 * that creates the adapter; voteRunnable uses it to return results from the executor thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Vote id to item for refreshes in flight; the refresh button adds an entry and a successful
	 * refresh removes it.
	 */
	private Map<String, TweetItem> tweetItemMap = new HashMap<String, TweetItem>();
	/**
	 * List position of the item whose vote is being submitted; -1 when no vote is in progress.
	 */
	private int currentVoteTweetIndex = -1;
	private TweetApi tweetService = new TweetApiImpl();
	private AppContext appContext = AppContext.getInstance();
	/**
	 * Runs on the app executor and reads currentVoteId and selectedVoteIds as they are at that
	 * moment, so they must not change until the result comes back.
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = null;
			// Removes the trailing comma left by the multiple-choice builder, so "a,b," is sent as
			// "a,b".
			if (selectedVoteIds.endsWith(",")) {
				selectedVoteIds = selectedVoteIds.substring(0, selectedVoteIds.length() - 1);
			}
			try {
				Vote vote = tweetService.vote(appContext.getHost().getId(), currentVoteId, selectedVoteIds,mContext);
				msg = new Message();
				msg.obj = vote;
				msg.what = R.id.VIEW_STATE_VOTE_SUCCESS;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg = new Message();
				// Falls back to toString so the failure message is never null; MyHandler calls
				// toString on msg.obj for every non-success message.
				msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private TaskListener<VoteBean> mTaskListener = new TaskListener<VoteBean>() {
        @Override
        public void onSuccess(VoteBean result) {
        	isRefreshVote = false;
            Vote vote = result.getVote();
            if (vote != null) {
            	// Looks up the item that the refresh button registered under this vote id;
            	// removing the entry afterwards lets a later refresh of the same vote start.
            	TweetItem item = tweetItemMap.get(vote.getId());
            	item.setVote(vote);
            	tweetItemMap.remove(vote.getId());
            	notifyDataSetChanged();
            }
        }
        
        @Override
        public void onFailed(HttpConnectException exception) {
        	// Clears the flag so a later refresh can start; the map entry for the vote is left in
        	// place.
        	isRefreshVote = false;
           FoxToast.showWarning(mContext, exception.getCause().getMessage(), 1000);
        }
    };
	private HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
   
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and caches its child views in a ViewHolder on the first call; recycled
		// rows reuse the cached views, so every branch below must reset the visibility, text and
		// listeners it depends on.
		if( convertView == null ){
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
			holder.ll_photo_box = (LinearLayout) convertView.findViewById(R.id.ll_photo_box);
			holder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
			holder.tvOwenerName = (TextView)convertView.findViewById(R.id.item_tweet_username);
			holder.relationView = (RelationView)convertView.findViewById(R.id.relation_view);
			holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final TweetItem tweetItem = mList.get(position);
		
		final Vote vote = tweetItem.getVote();
		holder.tvVoteTitle.setText(vote.getTitle());
		// The avatar box is always shown, and tapping the photo opens the owner's profile with the
		// item's uid, role and name.
		holder.ll_photo_box.setVisibility(View.VISIBLE);
		holder.rivOwenerPhoto.setScaleType(ScaleType.CENTER_CROP);
		holder.rivOwenerPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIhelper.toSinature(mContext, tweetItem.getUid(), tweetItem.getRole(), tweetItem.getOwenerName());
			}
		});
		// Uses the default drawable when the item has no photo; otherwise the avatar URL is built
		// from the configured host and the photo id.
		if (tweetItem.getPhoto() == null) {
			holder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
		} else {
			AppContext.getInstance().getBitmapManager()
					.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), tweetItem.getPhoto().getId()), holder.rivOwenerPhoto);
		}
		
		holder.tvOwenerName.setText(tweetItem.getOwenerName()+" ");
		holder.relationView.attachRelation(tweetItem);
		String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
		holder.tvPublishDate.setText(dateStr);
		// Result mode hides the button box and the radio group and lists every answer with its
		// count and percentage in llVoteItems.
		if (vote.isShowResult()) {
			holder.vVoteButtonBox.setVisibility(View.GONE);
			holder.tvVoteTotalCount.setVisibility(View.VISIBLE);
			holder.btnRefresh.setVisibility(View.VISIBLE);
			holder.rgVoteItems.setVisibility(View.GONE);
			holder.llVoteItems.setVisibility(View.VISIBLE);
			
			// Removes any vote listener left on a recycled row, since results need no vote action.
			holder.btnVote.setOnClickListener(null);
			
			// Clears options left from an earlier item before adding this vote's answers.
			holder.llVoteItems.removeAllViews();
			for (VoteItem voteItem : vote.getAnswerList()) {
				View voteItemView = createVoteItemView(vote.getId(), 
						voteItem.getId(), 
						voteItem.getTitle(), 
						voteItem.getCount(),
						vote.getCount(),
						 vote.isShowResult(),
						 false);
				if (voteItemView != null){
					holder.llVoteItems.addView(voteItemView);
				}
			}
			
			// Registers the item under its vote id before createTask, so the refresh result can be
			// matched back to this item.
			holder.btnRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	tweetItemMap.put(tweetItem.getVote().getId(), tweetItem);
            	createTask(tweetItem.getVote().getId());
            }
        	});
			
			holder.tvVoteTotalCount.setText(mContext.getString(R.string.item_tweet_vote_total_count, vote.getCount()));
		} else {
			// Single choice: answers go into the RadioGroup so that only one can be checked, and
			// the limit label always shows 1.
			if (vote.getType() == 0) { // 单选 (水平)
				holder.vVoteButtonBox.setVisibility(View.VISIBLE);
				holder.tvVoteTotalCount.setVisibility(View.GONE);
				holder.btnRefresh.setVisibility(View.GONE);
				holder.llVoteItems.setVisibility(View.GONE);
				holder.rgVoteItems.setVisibility(View.VISIBLE);

				holder.tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, 1));
				
				holder.rgVoteItems.removeAllViews();
				for (VoteItem voteItem : vote.getAnswerList()) {
					View voteItemView = createVoteItemView(vote.getId(), 
															voteItem.getId(), 
															voteItem.getTitle(), 
															voteItem.getCount(),
															vote.getCount(),
															vote.isShowResult(),
															false);
					if (voteItemView != null){
						holder.rgVoteItems.addView(voteItemView);
					}
				}

				// While a vote is in flight the button is disabled and has no listener; the click
				// handler sets voting and calls notifyDataSetChanged so that this state is drawn
				// before the request starts.
				if(true == tweetItem.isVoting()){
					holder.btnVote.setEnabled(false);
					holder.btnVote.setText(R.string.item_tweet_voting);
					holder.btnVote.setOnClickListener(null);
				}else{
					holder.btnVote.setEnabled(true);
					holder.btnVote.setText(R.string.item_tweet_vote);
					holder.btnVote.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the position first, because vote() and the result handlers
							// find the item through currentVoteTweetIndex.
							currentVoteTweetIndex = position;
							tweetItem.setVoting(true);
							notifyDataSetChanged();
							vote();
						}
					});
				}
			} else if (vote.getType() == 1) { // 多选
				holder.vVoteButtonBox.setVisibility(View.VISIBLE);
				holder.tvVoteTotalCount.setVisibility(View.GONE);
				holder.btnRefresh.setVisibility(View.GONE);
				holder.llVoteItems.setVisibility(View.VISIBLE);
				holder.rgVoteItems.setVisibility(View.GONE);

				// An answer limit of -1 means no limit: the label is blank and the click handler
				// skips the count check.
				if (vote.getAnswerLimit() == -1) {
					holder.tvVoteLimit.setText("");
				} else {
					holder.tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
				}

				holder.llVoteItems.removeAllViews();
				for (VoteItem voteItem : vote.getAnswerList()) {
					View voteItemView = createVoteItemView(vote.getId(), 
																voteItem.getId(), 
																voteItem.getTitle(), 
																voteItem.getCount(),
																vote.getCount(),
																vote.isShowResult(),
																true);
					if (voteItemView != null){
						holder.llVoteItems.addView(voteItemView);
					}
				}
				if(true == tweetItem.isVoting()){
					holder.btnVote.setEnabled(false);
					holder.btnVote.setText(R.string.item_tweet_voting);
					holder.btnVote.setOnClickListener(null);
				}else{
					holder.btnVote.setEnabled(true);
					holder.btnVote.setText(R.string.item_tweet_vote);
					holder.btnVote.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Requires exactly the limit when something is selected: with limit 2,
							// "a,b," splits into two ids and passes, while "a," gives one id and
							// shows the warning. An empty selection skips this check, and vote()
							// then reports it.
							int count = tweetItem.getVote().getAnswerLimit();
							if(-1 != count && !StringUtils.isEmpty(selectedVoteIds)){
								if(selectedVoteIds.split(",").length != count){
									FoxToast.showWarning(mContext,mContext.getString(R.string.item_tweet_vote_warning,count),
											Toast.LENGTH_SHORT);
									return;
								}
							}
							tweetItem.setVoting(true);
							notifyDataSetChanged();
							currentVoteTweetIndex = position;
							vote();
						}
					});
				}
				
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds the looked-up child views of one row so getView can rebind a recycled row without
	 * searching again.
	 */
	static class ViewHolder {
		TextView tvVoteTitle;
		View vVote;
		LinearLayout llVoteItems;
		RadioGroup rgVoteItems;
		TextView tvVoteTotalCount;
		View vVoteButtonBox;
		TextView tvVoteLimit;
		Button btnVote;
		Button btnRefresh;
		
		public  LinearLayout ll_photo_box;
		public  ImageView rivOwenerPhoto;
		public  TextView tvOwenerName;
		public  RelationView relationView;
		public  TextView tvPublishDate;
	}
	
	/**
	 * Refuses the vote when there is no vote id, no selection, or the selection belongs to a vote
	 * other than the one on the pressed card; in that case it clears the card's voting flag so the
	 * button comes back, and shows a warning.
	 */
	private void vote() {
		if (StringUtils.isEmpty(currentVoteId) || StringUtils.isEmpty(selectedVoteIds)
				|| (currentVoteTweetIndex >= 0 && !currentVoteId.equals(mList.get(currentVoteTweetIndex).getVote().getId()))) {
			if(currentVoteTweetIndex >=0 ){
				mList.get(currentVoteTweetIndex).setVoting(false);
				this.notifyDataSetChanged();
			}
			FoxToast.showWarning(mContext, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
		} else {
			appContext.getExecutor().execute(voteRunnable);
		}
	}
	
	/**
	 * The bounds check guards against the list having shrunk while the request ran; inside it the
	 * item gets the server's vote and the shared selection is reset so the next vote starts empty.
	 */
	private void onVoteSuccess(Vote vote) {
		if(currentVoteTweetIndex >=0 && currentVoteTweetIndex < mList.size()){
			mList.get(currentVoteTweetIndex).setVoting(false);
			mList.get(currentVoteTweetIndex).setVote(vote);
			notifyDataSetChanged();
			//重置投票资源
			selectedVoteIds = null;
			currentVoteId = null;
			currentVoteTweetIndex =-1;
			// TYPE_VOTE_REFRESH is the message code other observers receive along with the updated
			// vote.
			MsgObservable.getInstance().sendMessage(MsgObservable.TYPE_VOTE_REFRESH, vote);
			appContext.flushTweetCache();
		}
	}
	
	
	/**
	 * Re-adds the comma that voteRunnable stripped, so "a,b" becomes "a,b," and the
	 * multiple-choice listener can go on matching ",id," and appending to the kept selection.
	 */
	private void onVoteFail(String errorMsg) {
		if(currentVoteTweetIndex >=0 && currentVoteTweetIndex < mList.size()){
			mList.get(currentVoteTweetIndex).setVoting(false);
			notifyDataSetChanged();
			selectedVoteIds += ",";
			FoxToast.showWarning(mContext, errorMsg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 投票MyHandler
	 */
	private static class MyHandler extends Handler {
		/**
		 * Holds the adapter weakly, so queued messages do not keep it alive; a message that
		 * arrives after the adapter is gone is dropped. VIEW_STATE_VOTE_SUCCESS goes to
		 * onVoteSuccess, and any other code goes to onVoteFail.
		 */
		WeakReference<VoteListAdapter> context;

		private MyHandler(VoteListAdapter context) {
			this.context = new WeakReference<VoteListAdapter>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (context.get() != null) {
				switch (msg.what) {
				case R.id.VIEW_STATE_VOTE_SUCCESS:
					context.get().onVoteSuccess((Vote) msg.obj);
					break;
				default:
					context.get().onVoteFail(msg.obj.toString());
					break;
				}
			}
		}
	}

	private void createTask(String voteId) {
	    // The refresh button adds the id to tweetItemMap before calling this method, so the check
	    // comes down to isRefreshVote. The first press starts a task, and presses made while that
	    // task runs are ignored.
	    if(!isRefreshVote || !tweetItemMap.containsKey(voteId)){	  
	        RefreshVoteTask mTask = (RefreshVoteTask) TaskFactory.getTaskInstance(mContext, 7);
	        mTask.setTaskListener(mTaskListener);
	        mTask.execute(new String[]{voteId});
	        isRefreshVote = true;
        }
	}
	
	/**
	 * 创建投票项
	 * 
	 * @param voteId	投票ID
	 * @param voteItemId 投票选择项ID
	 * @param voteItemTitle 投票项目名称
	 * @param voteItemCount 该选项的选中数量
	 * @param voteTotalCount 总投票数
	 * @param showResult 是否直接显示结果
	 * @param isMultiple 是否为多选
	 */
	private View createVoteItemView(final String voteId, final String voteItemId, String voteItemTitle, int voteItemCount,
			int voteTotalCount, boolean showResult, boolean isMultiple) {
		View convertView = null;
		// Result mode inflates a title, progress bar and percentage row. Otherwise it returns a
		// radio button for single choice or a check box for multiple choice, pre-checked when its
		// id is already in the shared selection.
		if (showResult) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
			ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
			TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);
			String itemTitle;
			// Escapes '<' so the answer text is not read as markup by Html.fromHtml; the count is
			// then added in a colored font tag.
			if (voteItemTitle.contains("<")) {
				itemTitle = voteItemTitle.replace("<", "&lt;");
			} else {
				itemTitle = voteItemTitle;
			}
			String voteTitle = itemTitle + "<font color=\"#56CAB2\"> ( " + voteItemCount + mContext.getString(R.string.vote_item_title_suffix) + " )</font>";
			tvTitle.setText(Html.fromHtml(voteTitle));

			// Rounds the share to whole percent: 3 of 8 votes gives 300/8 = 37.5, which becomes
			// 38%. A total of zero shows 0% and avoids the division.
			if (voteTotalCount > 0) {
				int persent = Math.round(((float) voteItemCount * 100 / voteTotalCount));
				pb.setProgress(persent);
				tvPersent.setText(persent + "%");
			} else {
				pb.setProgress(0);
				tvPersent.setText("0%");
			}
		} else {
			if (!isMultiple) {
				RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_radiobutton, null);
				rb.setText(voteItemTitle);
				rb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// Matches whole comma-separated ids of the shared selection, so an id contained
				// in another id does not show as checked.
				if (!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
					rb.setChecked(true);
				}
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Any change points the selection at this vote, but only checking replaces
						// it, so the uncheck fired on the previously chosen button does not clear
						// the new choice.
						currentVoteId = voteId;
						if (true == isChecked) {
							selectedVoteIds = voteItemId;
						}
					}
				});
				convertView = rb;
			} else {
				if (true == isMultiple) {
					CheckBox cb = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_checkbox, null);
					cb.setText(voteItemTitle);
					cb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					if (!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
						cb.setChecked(true);
					}
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Ticking a box on a different vote's card discards the selection made
							// on the other card.
							if (!voteId.equals(currentVoteId)) {
								selectedVoteIds = "";
							}
							currentVoteId = voteId;
							if (true == isChecked) {
								if (StringUtils.isEmpty(selectedVoteIds)) {
									// Each id is stored with a trailing comma, so choosing a and
									// then b gives "a," and then "a,b,".
									selectedVoteIds = voteItemId + ",";
								} else {
									// Prepending a comma lets the first id match ",id," as well,
									// so a box that is checked again is not added twice.
									if (!("," + selectedVoteIds).contains("," + voteItemId + ",")) {
										selectedVoteIds += voteItemId + ",";
									}
								}
							} else {
								// Wraps the selection in commas and removes ",id,": dropping b
								// from "a,b," turns ",a,b," into ",a," and then "a," once the
								// leading comma is cut.
								selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
							}
						}
					});
					convertView = cb;
				}
			}
		}
		return convertView;
	}
}
