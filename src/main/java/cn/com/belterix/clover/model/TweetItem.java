/*
 * Wraps the Tweet entity with view state and typed media objects decoded from the tweet's JSON
 * strings. The Tweet-copying constructor copies the scalar fields and JSON strings, then parses
 * voice, pictures, metal, attachments, vote and the referred and reply tweets into typed fields.
 * Nested tweets become TweetItems through the same constructor. toTweet copies a subset of fields
 * back into a plain Tweet. Identity in equals and hashCode rests on the id alone, so list
 * operations such as contains and remove treat two items with the same id as one tweet.
 */
package cn.com.belterix.clover.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.MediaSource;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.tweet.model.Vote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import cn.com.belterix.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TweetItem extends Tweet implements MediaSource{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so Java serialization skips it. After a reload it is null until getAnimCircle
	 * builds it again.
	 */
	private transient Animation animCircle;
	private boolean isCache;
	private boolean isTag;
	/**
	 * Starts at READY for every new or deserialized-by-constructor item.
	 */
	private MediaState voiceState = MediaState.READY;
	private boolean isVoting = false;
	private Map<String, String> extras;
	private String typeId;
	private long viewCount;
	private ClassActivity activityBean;
	private FoxBitmap photo;
	private List<FoxBitmap> pictures;
	private FoxAudio voice;
	private List<Attachment> attachments;
	/**
	 * Filled by the Tweet constructor from referTweetJson; it stays null when that string is not
	 * JSON.
	 */
	private TweetItem referedTweet;
	private TweetItem replayTweet;
	private Vote vote;
	private FoxBitmap metal;
	/**
	 * comments shown under this tweet in the list
	 */
	private List<TweetCommentItem> tweetCommentItems;
	private transient AnimationDrawable animVoicePlay;
	
	public TweetItem() {
		super();
	}
	public ClassActivity getActivityBean() {
		return activityBean;
	}
	public void setActivityBean(ClassActivity activityBean) {
		this.activityBean = activityBean;
	}
	public boolean isCache() {
		return isCache;
	}
	
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
	public boolean isTag() {
		return isTag;
	}
	
	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}
	
	/**
	* @return the extras
	*/
	public Map<String, String> getExtras() {
	    return extras;
	}
	
	/**
	* @param extras the extras to set
	*/
	public void setExtras(Map<String, String> extras) {
	    this.extras = extras;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public long getViewCount() {
		return viewCount;
	}
	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
	
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	
	public FoxBitmap getPhoto() {
		return photo;
	}
	
	public void setPhoto(FoxBitmap photo) {
		this.photo = photo;
	}
	
	public List<FoxBitmap> getPictures() {
		return pictures;
	}
	
	public void setPictures(List<FoxBitmap> pictures) {
		this.pictures = pictures;
	}
	
	public FoxAudio getVoice() {
		return voice;
	}
	
	public void setVoice(FoxAudio voice) {
		this.voice = voice;
	}
	
	/**
	 * Creates the list on first access so callers such as TweetModel can add to it without a null
	 * check.
	 */
	public List<TweetCommentItem> getTweetCommentItems() {
		if(tweetCommentItems == null)
			tweetCommentItems = new ArrayList<TweetCommentItem>();
		return tweetCommentItems;
	}
	
	public void setTweetCommentItems(List<TweetCommentItem> tweetCommentItems) {
		this.tweetCommentItems = tweetCommentItems;
	}
	
	/**
	 * Prepends, so the newest comment sits at index 0. An item the list already contains by equals
	 * is not added again.
	 */
	public void addTweetCommentItem(TweetCommentItem tweetCommentItem) {
		if(tweetCommentItems == null) tweetCommentItems = new ArrayList<TweetCommentItem>();
		if(!tweetCommentItems.contains(tweetCommentItem))
			tweetCommentItems.add(0, tweetCommentItem);
	}
	
	public MediaState getVoiceState() {
		return voiceState;
	}
	
	public void setVoiceState(MediaState voiceState) {
		this.voiceState = voiceState;
	}
	/**
	 * Only the first call loads the animation; later calls return the cached one and ignore their
	 * context.
	 */
	public Animation getAnimCircle(Context context) {
		if(animCircle == null)
		animCircle = AnimationUtils.loadAnimation(context, R.anim.circle);
		return animCircle;
	}
	
	/**
	 * Each call replaces the field with the given view's background. The context argument is not
	 * used. The cast throws ClassCastException if the background is not an AnimationDrawable.
	 */
	public AnimationDrawable getVoicePlayAnimation(Context context, ImageView mainThemeVoice){
		animVoicePlay = (AnimationDrawable)mainThemeVoice.getBackground();
		return animVoicePlay;
	}
	
	public FoxBitmap getMetal() {
		return metal;
	}
	public void setMetal(FoxBitmap metal) {
		this.metal = metal;
	}
	public List<Attachment> getAttachments() {
		return attachments;
	}
	
	public TweetItem getReferedTweet() {
		return referedTweet;
	}
	public void setReferedTweet(TweetItem referedTweet) {
		this.referedTweet = referedTweet;
	}
	
	public void setReplayTweet(TweetItem replayTweet) {
		this.replayTweet = replayTweet;
	}
	
	public TweetItem getReplayTweet() {
		return replayTweet;
	}
	
	public Vote getVote() {
		return vote;
	}
	
	/**
	 * Keeps voteJson in step with the vote object by re-serializing it with a default Gson.
	 */
	public void setVote(Vote vote) {
		this.vote = vote;
		setVoteJson(new Gson().toJson(vote));
	}
	
	public boolean isVoting() {
		return isVoting;
	}
	
	public void setVoting(boolean isVoting) {
		this.isVoting = isVoting;
	}
	
	@Override
	public TweetType getTweetType() {
		// A null type from the parent reads as ESSAY, so toTweet also writes ESSAY rather than
		// null.
		return super.getTweetType()==null?TweetType.ESSAY:super.getTweetType();
	}
	
	/**
	 * Unlike the constructor, this does not copy noticeId, the read and receipt counters, type,
	 * courseId, module, moduleId, replyTweetJson or none. The typed fields held only here are not
	 * copied either.
	 */
	public Tweet toTweet(){
		Tweet tweet = new Tweet();
		tweet.setRelation(relation);
		tweet.setCreateDate(getCreateDate());
		tweet.setId(getId());
		tweet.setOwenerName(getOwenerName());
		tweet.setActivityJson(getActivityJson());
		tweet.setPhotoJson(getPhotoJson());
		tweet.setPictureOriginJson(getPictureOriginJson());
		tweet.setPicturesJson(getPicturesJson());
		tweet.setPictureThumbsJson(getPictureThumbsJson());
		tweet.setPraiseCount(getPraiseCount());
		tweet.setVoiceJson(getVoiceJson());
		tweet.setVoicePlayCount(getVoicePlayCount());
		tweet.setWords(getWords());
		tweet.setCommentsCount(getCommentsCount());
		tweet.setAttachmentsJson(getAttachmentsJson());
		tweet.setMetalJson(getMetalJson());
		tweet.setTitle(getTitle());
		tweet.setClassesName(getClassesName());
		tweet.setTweetType(getTweetType());
		tweet.setVoteJson(getVoteJson());
		tweet.setEmotionId(getEmotionId());
		tweet.setRole(getRole());
		tweet.setClassName(getClassName());
		tweet.setReferTweetJson(getReferTweetJson());
		tweet.setLove(isLove());
		tweet.setUid(getUid());
		tweet.setVisual(getVisual());
		tweet.setMore(isMore());
		tweet.setLikeUsers(getLikeUsers());
		tweet.setHasSent(isHasSent());
		return tweet;
	}
	
	/**
	 * Copies plain fields first so that the getters used below (getUid, getAttachmentsJson,
	 * getReferTweetJson and so on) already return the source tweet's values.
	 */
	public TweetItem(Tweet tweet) {
		relation=tweet.getRelation();
		setNoticeId(tweet.getNoticeId());
		setCreateDate(tweet.getCreateDate());
		setId(tweet.getId());
		setOwenerName(tweet.getOwenerName());
		setPraiseCount(tweet.getPraiseCount());
		setVoicePlayCount(tweet.getVoicePlayCount());
		setTotalCount(tweet.getTotalCount());
		setRole(tweet.getRole());
		setClassName(tweet.getClassName());
		setReadCount(tweet.getReadCount());
		setReadStatus(tweet.getReadStatus());
		setNotReadCount(tweet.getNotReadCount());
		setReceipt(tweet.getReceipt());
		setReceiptStatus(tweet.getReceiptStatus());
		setReceiptCount(tweet.getReceiptCount());
		setNotReceiptCount(tweet.getNotReceiptCount());
		setType(tweet.getType());
		setHasSent(tweet.isHasSent());
		setWords(tweet.getWords());
		setCommentsCount(tweet.getCommentsCount());
		setClassesName(tweet.getClassesName());
		setVisual(tweet.getVisual());
		setMore(tweet.isMore());
		// courseId is copied only when non-empty; otherwise it keeps this object's default.
		if(!StringUtils.isEmpty(tweet.getCourseId())) {
			setCourseId(tweet.getCourseId());
		}
		// An empty or null module becomes "feed"; for example, module "" gives "feed".
		if(StringUtils.isEmpty(tweet.getModule())) {
			setModule("feed");
		} else {
			setModule(tweet.getModule());
		}
		setModuleId(tweet.getModuleId());
		setAttachmentsJson(tweet.getAttachmentsJson());
		setReferTweetJson(tweet.getReferTweetJson());
		setActivityJson(tweet.getActivityJson());
		setPhotoJson(tweet.getPhotoJson());
		setPictureOriginJson(tweet.getPictureOriginJson());
		setPicturesJson(tweet.getPicturesJson());
		setPictureThumbsJson(tweet.getPictureThumbsJson());
		setVoiceJson(tweet.getVoiceJson());
		setMetalJson(tweet.getMetalJson());
		setReplyTweetJson(tweet.getReplyTweetJson());
		setTweetType(tweet.getTweetType());
		setVoteJson(tweet.getVoteJson());
		setTitle(tweet.getTitle());
		setEmotionId(tweet.getEmotionId());
		// none is copied only when non-empty.
		if(!StringUtils.isEmpty(tweet.getNone()))
			setNone(tweet.getNone());
		setLove(tweet.isLove());
		setUid(tweet.getUid());
		setLikeUsers(tweet.getLikeUsers());
		
		// This Gson reads only fields marked @Expose, and it is used for voice, pictures and
		// metal. Attachments, nested tweets and the vote below use a default Gson that reads every
		// non-transient field.
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		// The photo is not parsed from photoJson; it is a FoxBitmap whose id is the tweet's uid.
		photo = new FoxBitmap();
		photo.setId(getUid());
		voice = gson.fromJson(tweet.getVoiceJson(), FoxAudio.class);
		// When voice JSON decodes to an object, its file path is overwritten with the value from
		// Constants.buildAudioPath().
		if(voice!=null) voice.setFilePath(Constants.buildAudioPath());
		Type type = new TypeToken<List<FoxBitmap>>(){}.getType();
		// Gson returns null for null JSON, so pictures can be null.
		pictures = gson.fromJson(tweet.getPicturesJson(), type);
		if(!StringUtils.isEmpty(tweet.getMetalJson())) {
			metal = gson.fromJson(tweet.getMetalJson(), FoxBitmap.class);
		}
		
		// Parsed only when StringUtils.isJson accepts the string; otherwise attachments stays
		// null.
		if (StringUtils.isJson(getAttachmentsJson())) {
			Gson g = new Gson();
			Type type1 = new TypeToken<List<Attachment>>(){}.getType();
			attachments = g.fromJson(getAttachmentsJson(), type1);
		}
		
		// Recurses through this constructor, so the referred tweet's own nested JSON is decoded
		// too, as deep as the JSON nests.
		if (StringUtils.isJson(getReferTweetJson())) {
			Tweet t = new Gson().fromJson(getReferTweetJson(), Tweet.class);
			referedTweet = new TweetItem(t);
		}else{
			// Assigns the field its own current value, which is null on a freshly constructed
			// item.
			referedTweet = getReferedTweet();
		}
		
		if (StringUtils.isJson(getReplyTweetJson())) {
			Tweet t = new Gson().fromJson(getReplyTweetJson(), Tweet.class);
			replayTweet = new TweetItem(t);
		}
		
		if (StringUtils.isJson(getVoteJson())) {
			vote = new Gson().fromJson(getVoteJson(), Vote.class);
		}
		
		
	}
	/**
	 * Items are equal when both ids are non-null and equal. An item with a null id equals only
	 * itself through the identity check, so two items that both have null ids are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TweetItem other = (TweetItem) obj;
		if(getId()!=null&&other.getId()!=null){
		if (!getId().equals(other.getId()))
			return false;}
		else return false;
		return true;
	}
	
	/**
	 * Uses only the id, matching equals. A null id hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}
	/**
	 * The decoded voice is the playback source; it is null when the tweet had no voice JSON.
	 */
	@Override
	public FoxAudio getAudioSource() {
		return voice;
	}
}
