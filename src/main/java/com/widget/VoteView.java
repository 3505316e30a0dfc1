/*
 * Renders one Vote inside a vertical LinearLayout, either as results or as a form: result rows
 * with count and percentage bar plus a refresh button, radio buttons for types 0 and 2, or
 * checkboxes for type 1. showVote stores the vote and rebuilds the children through initVote,
 * which calls createVoteItemView once per answer. The user's picks accumulate in selectedVoteIds
 * as comma-separated ids, and vote() passes the Vote to the VoteInterface. getAnswerIds returns
 * that selection, and the caller reports back through onVoteSuccess or onVoteFail. isOwnVote only
 * affects result rows built afterwards, so it has to be called before showVote.
 */
package com.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.util.List;

public class VoteView extends LinearLayout {

	private Context mContext;

	public VoteView(Context context) {
		super(context);
		init(context);		
	}

	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);	
	}

	public VoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);	
	}
	
	/**
	 * Receives clicks on result rows only; input rows never call it.
	 */
	public ItemClickListener listener;
	
	TextView tvVoteTitle,// 投票主题
			tvVoteLimit, // 投票可选个数
			tvVoteTotalCount; // 投票总数
	LinearLayout llVoteItems; // 投票结果选项
	RadioGroup rgVoteItems; // 投票选项
	View vVoteButtonBox; // 投票按钮框
	Button btnVote, // 投票
			btnRefresh; // 刷新

	private VoteInterface voteInterface;
	private Vote vote;	
    /**
     * Single choice stores one bare id such as "5"; multiple choice stores each id followed by a
     * comma, such as "3,7,". It is null until the first pick and survives rebuilds, so re-shown
     * inputs come back checked.
     */
    private String selectedVoteIds = null;
    /**
     * Set when the vote button is accepted and cleared by an empty selection, onVoteSuccess or
     * onVoteFail; initVote reads it to draw a disabled "voting" button.
     */
    private boolean isVoting;
    /**
     * Single-choice result rows look only at the first element.
     */
    private List<Long> selectIds;	
    private boolean isOwnVote = false;
	
	private void init(Context context){
		
		mContext = context;
		setOrientation(VERTICAL);
		
		View.inflate(getContext(), R.layout.layout_vote, this);
		
		tvVoteTitle = (TextView) findViewById(R.id.item_tweet_vote_title);
		llVoteItems = (LinearLayout) findViewById(R.id.item_tweet_vote_items);
		rgVoteItems = (RadioGroup) findViewById(R.id.item_tweet_vote_radio_buttons);
		tvVoteTotalCount = (TextView) findViewById(R.id.item_tweet_vote_total_count);
		vVoteButtonBox = findViewById(R.id.item_tweet_vote_button_box);
		tvVoteLimit = (TextView) findViewById(R.id.item_tweet_vote_limit);
		btnVote = (Button) findViewById(R.id.item_tweet_vote_button);
		btnRefresh = (Button) findViewById(R.id.item_tweet_vote_refresh);
	}
	
	public void showVote(Vote vote){
		this.setVisibility(VISIBLE);
		this.vote = vote;
		initVote();
	}
	
	public void isOwnVote(Boolean isOwnVote, List<Long> selectIds){
		this.isOwnVote = isOwnVote;
		this.selectIds = selectIds;
	}

	/**
	 * Result mode takes priority over the vote type; if results are hidden and the type is not 0,
	 * 1 or 2, only the title is updated.
	 */
	private void initVote() {
		tvVoteTitle.setText(vote.getTitle());
		
		if (vote.isShowResult()) { // show result
			vVoteButtonBox.setVisibility(View.GONE);
			tvVoteTotalCount.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			rgVoteItems.setVisibility(View.GONE);
			llVoteItems.setVisibility(View.VISIBLE);
			btnVote.setOnClickListener(null);

			// Clearing first keeps repeated showVote calls from stacking duplicate rows.
			llVoteItems.removeAllViews();
			for (Vote.VoteItem voteItem : vote.getAnswerList()) {
				View voteItemView = createVoteItemView(
						vote.getId(),
						voteItem.getId(), 
						voteItem.getTitle(),
						voteItem.getCount(), 
						vote.getCount(), 
						vote.isShowResult(),
						false);
				if (voteItemView != null) {
					llVoteItems.addView(voteItemView);
				}
			}
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(voteInterface != null){
						voteInterface.refresh(vote);
					}
				}
			});
			tvVoteTotalCount.setText(mContext.getString(R.string.item_tweet_vote_total_count, vote.getCount()));
		} else if (vote.getType() == 0 || vote.getType() == 2)  {// 单选
			// Single choice always shows a limit of 1, whatever getAnswerLimit holds.
			vVoteButtonBox.setVisibility(View.VISIBLE);
			tvVoteTotalCount.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
			llVoteItems.setVisibility(View.GONE);
			rgVoteItems.setVisibility(View.VISIBLE);
			tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, 1));

			rgVoteItems.removeAllViews();
			for (Vote.VoteItem voteItem : vote.getAnswerList()) {
				View voteItemView = createVoteItemView(
						vote.getId(),
						voteItem.getId(), 
						voteItem.getTitle(),
						voteItem.getCount(),
						vote.getCount(), 
						vote.isShowResult(),
						false);
				if (voteItemView != null) {
					rgVoteItems.addView(voteItemView);
				}
			}

			if (isVoting) {
				btnVote.setEnabled(false);
				btnVote.setText(R.string.item_tweet_voting);
				btnVote.setOnClickListener(null);
			} else {
				btnVote.setEnabled(true);
				btnVote.setText(R.string.item_tweet_vote);
				btnVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is set before vote(), so a redraw while a request is pending
						// shows a disabled "voting" button; vote() resets it when nothing is
						// selected.
						isVoting = true;
						vote();
					}
				});
			}
		} else if(vote.getType() == 1) {// 多选
			vVoteButtonBox.setVisibility(View.VISIBLE);
			tvVoteTotalCount.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
			llVoteItems.setVisibility(View.VISIBLE);
			rgVoteItems.setVisibility(View.GONE);

			// A limit of -1 means no limit, so the limit text is blanked and the count check on
			// the button is skipped.
			if (vote.getAnswerLimit() == -1)
				tvVoteLimit.setText("");
			else
				tvVoteLimit.setText(mContext.getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));

			llVoteItems.removeAllViews();
			for (Vote.VoteItem voteItem : vote.getAnswerList()) {
				View voteItemView = createVoteItemView(
						vote.getId(),
						voteItem.getId(), 
						voteItem.getTitle(),
						voteItem.getCount(), 
						vote.getCount(), 
						vote.isShowResult(),
						true);
				if (voteItemView != null) {
					llVoteItems.addView(voteItemView);
				}
			}

			if (isVoting) {
				btnVote.setEnabled(false);
				btnVote.setText(R.string.item_tweet_voting);
				btnVote.setOnClickListener(null);
			} else {
				btnVote.setEnabled(true);
				btnVote.setText(R.string.item_tweet_vote);
				btnVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The number of picks must equal the limit exactly. With limit 2, "3,7,"
						// splits into two pieces because split drops the trailing empty piece, so
						// the vote goes ahead, while "3," gives one piece and shows a warning. An
						// empty selection passes on to vote(), which warns instead.
						int count = vote.getAnswerLimit();
						if ((count != -1)
								&& (!StringUtils.isEmpty(selectedVoteIds))
								&& (selectedVoteIds.split(",").length != count)) {
							FoxToast.showWarning(mContext, mContext.getString(R.string.item_tweet_vote_warning, count), Toast.LENGTH_SHORT);
						} else {
							isVoting = true;
							vote();
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * Overrides the visibility set by initVote, so it only lasts until the next showVote.
	 */
	public void showVoteTotalCount(boolean isShow){
		if(isShow){
			tvVoteTotalCount.setVisibility(VISIBLE);
		}else{
			tvVoteTotalCount.setVisibility(GONE);
		}
	}
	
	/**
	 * Returns a result row when showResult is true, otherwise a RadioButton or CheckBox chosen by
	 * isMultiple; every input listener writes into selectedVoteIds.
	 */
	private View createVoteItemView(String voteId, final String voteItemId,
			final String voteItemTitle, int voteItemCount, int voteTotalCount,
			boolean showResult, boolean isMultiple) {
		View convertView = null;
		if (showResult) { // 显示结果
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote, null);
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.item_vote);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
			ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
			TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);

			String itemTitle = null;
			// Only '<' is escaped, so the title is not read as markup by Html.fromHtml.
			if (voteItemTitle.contains("<"))
				itemTitle = voteItemTitle.replace("<", "&lt;");
			else
				itemTitle = voteItemTitle;
			
			// For title "Yes" and count 4 this becomes "Yes" followed by a grey "(4" plus the
			// suffix string and ")".
			String voteTitle = itemTitle+"<font color=\"#9da1a7\"> ("+voteItemCount+mContext.getString(R.string.vote_item_title_suffix)+")</font>";
			
			tvTitle.setText(Html.fromHtml(voteTitle));
			
			// For single choice this replaces the plain title. Own votes keep the count and add
			// the selected marker to the item matching the first stored id. Other votes drop the
			// count and show the marker only on the match.
			if (vote.getType() == 0 || vote.getType() == 2){//单选
				if(isOwnVote){
					if(CollectionUtils.isEmpty(selectIds)){
						tvTitle.setText(Html.fromHtml(voteTitle));
					}else if(voteItemId.equals(String.valueOf(selectIds.get(0)))){
						voteTitle = itemTitle + "<font color=\"#9da1a7\"> ("+voteItemCount+mContext.getString(R.string.vote_item_title_suffix)+")(" + mContext.getString(R.string.vote_select) + ")</font>";
						tvTitle.setText(Html.fromHtml(voteTitle));
					}else{
						tvTitle.setText(Html.fromHtml(voteTitle));
					}
				}else{
					if(CollectionUtils.isEmpty(selectIds)){
						tvTitle.setText(itemTitle);
					}else{
						long selectId = selectIds.get(0);
						if(voteItemId.equals(String.valueOf(selectId))){
							voteTitle = itemTitle + "<font color=\"#9da1a7\"> (" + mContext.getString(R.string.vote_select) + ")</font>";
							tvTitle.setText(Html.fromHtml(voteTitle));
						}else{
							tvTitle.setText(itemTitle);
						}
					}
				}
			}
			
			// Rounds to a whole percent, for example 3 of 8 gives 37.5, which rounds to 38. A zero
			// total falls through to 0% and skips the division.
			if (voteTotalCount > 0) {
				int persent = Math.round(voteItemCount * (float) 100 / voteTotalCount);
				pb.setProgress(persent);
				tvPersent.setText(persent + "%");
			} else {
				pb.setProgress(0);
				tvPersent.setText("0%");
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onItemClick(v,voteItemId,voteItemTitle);
					}
				}
			});
			
		} else {
			if (isMultiple == false) { // 单选
				// Inflated with a null parent, so layout params are set by hand to fill the width.
				final RadioButton rb = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_radiobutton, null);
				rb.setText(voteItemTitle);
				rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// The match compares whole comma-separated ids, so an id contained inside
				// another stored id does not count as selected.
				if (!StringUtils.isEmpty(selectedVoteIds)
					&& ("," + selectedVoteIds + ",").contains("," + voteItemId + ","))
					rb.setChecked(true);

				// Checking replaces the whole selection with this id. Unchecking is ignored,
				// because the RadioGroup checks the other button, whose listener overwrites the
				// value.
				rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (true == isChecked)
							selectedVoteIds = voteItemId;
					}
				});
				
				convertView = rb;
				
			} else if (true == isMultiple) { // 多选
				final CheckBox cb = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_checkbox, null);
				cb.setText(voteItemTitle);
				cb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				if (!StringUtils.isEmpty(selectedVoteIds)
					&& ("," + selectedVoteIds + ",").contains("," + voteItemId + ","))
					cb.setChecked(true);

				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Appends with a trailing comma, so "" becomes "3," and then "3,7,". The
						// wrapped contains check stops an id from being added twice.
						if (true == isChecked) {
							if (StringUtils.isEmpty(selectedVoteIds))
								selectedVoteIds = voteItemId + ",";
							else if (!("," + selectedVoteIds + ",").contains("," + voteItemId + ","))
								selectedVoteIds = selectedVoteIds + voteItemId + ",";
						} else {
							// Removes one whole id. Unchecking 3 in "3,7," turns ",3,7," into
							// ",7,", and substring(1) then yields "7,".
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
	 * An empty selection clears isVoting right away so the button works again; otherwise the
	 * request is left to the VoteInterface.
	 */
	private void vote() {
		if (StringUtils.isEmpty(selectedVoteIds)) {
			isVoting = false;
			FoxToast.showWarning(mContext, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
		} else {
			if(voteInterface!=null){
				voteInterface.vote(vote);
			}
		}
	}
	
	public TextView getTvVoteTitle(){
		return tvVoteTitle;
	}
	
	/**
	 * Strips at most one trailing comma, so "3,7," becomes "3,7", and a single-choice "5" is
	 * returned unchanged.
	 */
	public String getAnswerIds(){
		String answerIds = selectedVoteIds;
		if(selectedVoteIds.endsWith(",")){
			answerIds = selectedVoteIds.substring(0,selectedVoteIds.length()-1);
		}
		return answerIds;
	}

	public void setVoteInterface(VoteInterface voteInterface) {
		this.voteInterface = voteInterface;
	}

	/**
	 * The button only re-enables when initVote runs again, because that is where isVoting is read.
	 */
	public void onVoteSuccess(Vote vote) {
		isVoting = false;
	}
	
	/**
	 * Also clears isVoting, which, like success, takes effect on the next rebuild, and then shows
	 * the caller's message.
	 */
	public void onVoteFail(String errorMsg){
		isVoting = false;
		// Appends a comma to the stored ids unless one is already there; getAnswerIds removes
		// only one trailing comma per call.
		if (!selectedVoteIds.endsWith(","))
			selectedVoteIds = selectedVoteIds+",";
		FoxToast.showWarning(mContext, errorMsg, Toast.LENGTH_SHORT);
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * vote is called when a vote is accepted with a non-empty selection; refresh is called from
	 * the result-mode refresh button.
	 */
	public interface VoteInterface{
		public void vote(Vote vote);
		public void refresh(Vote vote);
	}
	
	/**
	 * Gets the clicked row together with that answer's id and its unescaped title.
	 */
	public interface ItemClickListener{
		abstract void onItemClick(View view,String voteItemId,String voteItemTitle);
	}

}
