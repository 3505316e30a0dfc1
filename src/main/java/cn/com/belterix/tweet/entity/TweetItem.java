/*
 * Wraps a Tweet together with the objects its JSON fields describe. The copy constructor copies
 * the fields, then decodes the voice, pictures, metal bitmap, attachments, vote and the referred
 * and replied posts, wrapping each nested post as its own TweetItem. Comments, playback state and
 * animations live only here. toTweet builds a plain Tweet again from a subset of fields; parsed
 * objects are not written back, except that setVote refreshes voteJson. Identity is the post id,
 * which equals and hashCode use, and addTweetCommentItem de-duplicates comments through their own
 * id-based equality.
 */
package cn.com.belterix.tweet.entity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.MediaSource;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TweetItem extends Tweet implements MediaSource {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 提交的内容
	 * */
	private transient String        content;
    
    private ClassActivity activityBean;
	
	/**
	 * Newest-first list filled by addTweetCommentItem; read it through getTweetCommentItems, which
	 * creates the list when it is null.
	 */
	private List<TweetCommentItem>  tweetCommentItems;

	/** 照片数据 **/
	private FoxBitmap               photo;

	/** 图片集合 **/
	private List<FoxBitmap>         pictures;

	/**
	 * 语音信息
	 * */
	private FoxAudio                voice;
	/**
	 * Every new item starts READY; the copy constructor neither copies nor resets it.
	 */
	private MediaState              voiceState         = MediaState.READY;
	
	/**
	 * 语音动画资源
	 * */
	private transient Animation     animCircle;
	/**
	 * Holds whatever drawable getVoicePlayAnimation last took from a view. Like the other
	 * transient fields, it is dropped by Java serialization and by Gson's default exclusion of
	 * transient fields.
	 */
	private transient AnimationDrawable animVoicePlay;
	
	private FoxBitmap               metal;
    private boolean                 isCache;
    private List<Attachment>          attachments;
    /**
     * Backs isTag and setTag(boolean); it is unrelated to the inherited Object tag.
     */
    private transient boolean       isTag;
    private boolean                 isVoting           = false;
    
    
    private Map<String,String> extras;
    private String typeId;
    
    
    private transient long viewCount;
    
    private transient boolean isShowYear;
    
    /**
     * Filled from referTweetJson and replyTweetJson by the copy constructor. Each nested item
     * parses its own JSON in the same way, so nesting depth follows the JSON.
     */
    private TweetItem referedTweet;
    private TweetItem replayTweet;
    
    private Vote vote;
	public TweetItem() {
		super();
	}

	/**
	 * Copies almost every field of the given tweet, then parses the JSON ones into objects;
	 * status, dataType, relative and tag are left unset.
	 */
	public TweetItem(Tweet tweet) {
		super();
		this.setRelation(tweet.getRelation());
		this.setNoticeId(tweet.getNoticeId());
		this.setCreateDate(tweet.getCreateDate());
		this.setId(tweet.getId());
		// Reading the owner name through the getter also rewrites an empty name on the source
		// tweet to an empty string.
		this.setOwenerName(tweet.getOwenerName());
		this.setPraiseCount(tweet.getPraiseCount());
		this.setVoicePlayCount(tweet.getVoicePlayCount());
		this.setTotalCount(tweet.getTotalCount());
		this.setRole(tweet.getRole());
		this.setClassName(tweet.getClassName());
		this.setReadCount(tweet.getReadCount());
		this.setReadStatus(tweet.getReadStatus());
		this.setNotReadCount(tweet.getNotReadCount());
		this.setReceipt(tweet.getReceipt());
		this.setReceiptStatus(tweet.getReceiptStatus());
		this.setReceiptCount(tweet.getReceiptCount());
		this.setNotReceiptCount(tweet.getNotReceiptCount());
		this.setType(tweet.getType());
		this.setHasSent(tweet.isHasSent());
		this.setWords(tweet.getWords());
		this.setCommentsCount(tweet.getCommentsCount());
		this.setClassesName(tweet.getClassesName());
		this.setVisual(tweet.getVisual());
		this.setMore(tweet.isMore());
		// courseId and none are copied only when non-empty, so an empty source value stays null
		// here.
		if (!StringUtils.isEmpty(tweet.getCourseId()))
			this.setCourseId(tweet.getCourseId());
		// An empty module falls back to "feed": a module of null or "" becomes "feed", while
		// "course" is kept as is.
		if (StringUtils.isEmpty(tweet.getModule()))
		    this.setModule("feed");
		else
		    this.setModule(tweet.getModule());
		this.setModuleId(tweet.getModuleId());
		this.setAttachmentsJson(tweet.getAttachmentsJson());
		this.setReferTweetJson(tweet.getReferTweetJson());
		this.setActivityJson(tweet.getActivityJson());
		this.setPhotoJson(tweet.getPhotoJson());
		this.setPictureOriginJson(tweet.getPictureOriginJson());
		this.setPicturesJson(tweet.getPicturesJson());
		this.setPictureThumbsJson(tweet.getPictureThumbsJson());
		this.setVoiceJson(tweet.getVoiceJson());
		this.setMetalJson(tweet.getMetalJson());
		this.setReplyTweetJson(tweet.getReplyTweetJson());
		// For a plain Tweet source, a null type stays null in the field, and this class's
		// getTweetType still reports it as ESSAY. For a TweetItem source, the getter has already
		// turned null into ESSAY.
		this.setTweetType(tweet.getTweetType());
		this.setVoteJson(tweet.getVoteJson());
		this.setTitle(tweet.getTitle());
		this.setEmotionId(tweet.getEmotionId());
		if (!StringUtils.isEmpty(tweet.getNone()))
			this.setNone(tweet.getNone());
		this.setLove(tweet.isLove());
		this.setUid(tweet.getUid());
		// Shares the source's like list rather than copying it, and creates that list on the
		// source first if it was null.
		this.setLikeUsers(tweet.getLikeUsers());
		// This Gson reads only @Expose fields of the target classes. The attachments, nested
		// tweets and vote below use plain Gson instances without that filter.
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		// The photo only carries an id taken from uid; no image data is loaded here.
		this.photo = new FoxBitmap();
		photo.setId(getUid());
		// Gson returns null for a null voiceJson, which the check below guards. A parsed voice
		// gets its file path from Constants.buildFilePath().
		this.voice = gson.fromJson(tweet.getVoiceJson(), FoxAudio.class);
		if (this.voice != null)
			this.voice.setFilePath(Constants.buildFilePath());
		Type type = new TypeToken<List<FoxBitmap>>() {}.getType();
		// The TypeToken lets Gson build FoxBitmap elements; pictures stays null when picturesJson
		// is null.
		this.pictures = gson.fromJson(tweet.getPicturesJson(), type);
		// The metal bitmap is parsed only when metalJson is non-empty; otherwise the field stays
		// null.
		if (!StringUtils.isEmpty(tweet.getMetalJson())) {
            metal = gson.fromJson(tweet.getMetalJson(), FoxBitmap.class);
        }
		// Attachments, nested tweets and the vote are parsed only when StringUtils.isJson accepts
		// the text; otherwise these fields stay null.
		if (StringUtils.isJson(getAttachmentsJson())) {
			Type typeAtt = new TypeToken<List<Attachment>>() {
			}.getType();
			attachments = new Gson().fromJson(getAttachmentsJson(),
					typeAtt);
		}
		if (StringUtils.isJson(getReferTweetJson())) {
			Tweet t = new Gson().fromJson(getReferTweetJson(),
					Tweet.class);
			// Recursive: the referred Tweet passes through this same constructor, so its own
			// referred or replied JSON is parsed too.
			this.referedTweet = new TweetItem(t);
		} else
			this.referedTweet = this.getReferedTweet();
		if (StringUtils.isJson(getReplyTweetJson())) {
			Tweet t = new Gson().fromJson(getReplyTweetJson(),
					Tweet.class);
			this.replayTweet = new TweetItem(t);
		}
		if (StringUtils.isJson(getVoteJson())) {
			vote = new Gson().fromJson(getVoteJson(), Vote.class);
		}
	}

	/**
	 * content is transient, so it survives neither Java serialization nor Gson.
	 */
	public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Map<String, String> getExtras() {
        return extras;
    }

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
     * Creates and keeps an empty list on the first read, so callers never see null.
     */
    public List<TweetCommentItem> getTweetCommentItems() {
        if (tweetCommentItems == null)
            tweetCommentItems = new ArrayList<TweetCommentItem>();
        return tweetCommentItems;
    }

    public void setTweetCommentItems(List<TweetCommentItem> tweetCommentItems) {
        this.tweetCommentItems = tweetCommentItems;
    }
    
    /**
     * Puts the comment at the front unless an equal one is already present. TweetCommentItem
     * equality is by non-null id, so a later comment with the same id is ignored and the first is
     * kept, while comments without an id are de-duplicated only by instance.
     */
    public void addTweetCommentItem(TweetCommentItem tweetCommentItem) {
    	if (tweetCommentItems ==null) 
    		tweetCommentItems = new ArrayList<TweetCommentItem>();
        if (!tweetCommentItems.contains(tweetCommentItem))
        	tweetCommentItems.add(0, tweetCommentItem);
    }
    
    public MediaState getVoiceState() {
        return voiceState;
    }
    public void setVoiceState(MediaState voiceState) {
        this.voiceState = voiceState;
    }

    /**
     * Loads R.anim.circle once per item and reuses it; because the field is transient, a
     * deserialized item loads it again on the first call.
     */
    public Animation getAnimCircle(Context mContext) {
        if (animCircle == null)
            this.animCircle = AnimationUtils.loadAnimation(mContext, R.anim.circle);
        return this.animCircle;
    }
    public AnimationDrawable getVoicePlayAnimation(Context mContext, ImageView ivPlay) {
        // The view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        this.animVoicePlay = (AnimationDrawable) ivPlay.getBackground();
        return this.animVoicePlay;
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
	 * Also re-serializes the vote into voteJson with a plain Gson, so toTweet carries the new
	 * vote. No other parsed object is synced back to its JSON this way.
	 */
	public void setVote(Vote vote) {
		this.vote = vote;
		this.setVoteJson(new Gson().toJson(vote));
	}

    public boolean isVoting() {
        return isVoting;
    }
    
    public void setVoting(boolean isVoting) {
        this.isVoting = isVoting;
    }

	@Override
	public TweetType getTweetType() {
		// Never returns null: a missing type is reported as ESSAY, and toTweet writes that default
		// into the plain Tweet.
		return super.getTweetType() == null ? TweetType.ESSAY : super.getTweetType();
	}

	/**
	 * Copies back only a subset of fields. module, moduleId, courseId, noticeId, totalCount,
	 * replyTweetJson, none, type, and the read and receipt fields are not carried. Changes made
	 * only to parsed objects such as pictures or attachments do not reach the result unless their
	 * JSON was updated too.
	 */
	public Tweet toTweet() {
		Tweet t = new Tweet();
		// Reads the protected inherited field directly, which gives the same value as getRelation.
		t.setRelation(this.relation);
		t.setCreateDate(this.getCreateDate());
		t.setId(this.getId());
		t.setOwenerName(this.getOwenerName());
		t.setActivityJson(this.getActivityJson());
		t.setPhotoJson(this.getPhotoJson());
		t.setPictureOriginJson(this.getPictureOriginJson());
		t.setPicturesJson(this.getPicturesJson());
		t.setPictureThumbsJson(this.getPictureThumbsJson());
		t.setPraiseCount(this.getPraiseCount());
		t.setVoiceJson(this.getVoiceJson());
		t.setVoicePlayCount(this.getVoicePlayCount());
		t.setWords(this.getWords());
		t.setCommentsCount(this.getCommentsCount());
		t.setAttachmentsJson(this.getAttachmentsJson());
		t.setMetalJson(this.getMetalJson());
		t.setTitle(this.getTitle());
		t.setClassesName(this.getClassesName());
		t.setTweetType(this.getTweetType());
		t.setVoteJson(this.getVoteJson());
		t.setEmotionId(this.getEmotionId());
		t.setRole(this.getRole());
		t.setClassName(this.getClassName());
		t.setReferTweetJson(this.getReferTweetJson());
		t.setLove(this.isLove());
		t.setUid(this.getUid());
		t.setVisual(this.getVisual());
		t.setMore(this.isMore());
		// The returned Tweet shares this item's like list.
		t.setLikeUsers(this.getLikeUsers());
		t.setHasSent(this.isHasSent());
		return t;
	}

	/**
	 * Equal only for the same instance, or for two objects of exactly this class with equal
	 * non-null ids; a null id on either side means not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = true;
		if (this == obj) {
			return flag;
		}
		if (obj == null ) {
			flag = false;
			return flag;
		}
		// Comparing getClass means a subclass instance never equals a TweetItem, even with the
		// same id.
		if (getClass() != obj.getClass()) {
			flag = false;
			return flag;
		}
		TweetItem other = (TweetItem) obj;
		if (getId() == null || other.getId() == null) {
		    flag = false;
	        return flag;
		}
		flag = getId().equals(other.getId());
		return flag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the id, matching equals; any item with a null id hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

    /**
     * Supplies the parsed voice to MediaSource callers; it is null when voiceJson was absent.
     */
    @Override
    public FoxAudio getAudioSource() {
        return voice;
    }

	public boolean isShowYear() {
		return isShowYear;
	}

	public void setShowYear(boolean isShowYear) {
		this.isShowYear = isShowYear;
	}
}
