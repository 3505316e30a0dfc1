/*
 * Holds one post as both a database row and a JSON payload. xUtils maps it to table tb_tweet with
 * id as the key and skips fields marked @Transient, while a Gson built to honour @Expose reads and
 * writes only the exposed fields. Rich parts such as pictures, voice, attachments, votes and
 * referred or replied posts stay as raw JSON strings, which TweetItem later parses into objects.
 * Most members are plain accessors. The few with logic lazily create the like list, blank an empty
 * owner name, hide the "说" title and map lower-case type names to the nested TweetType enum.
 */
package cn.com.belterix.tweet.entity;

import cn.com.belterix.util.StringUtils;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "tb_tweet")
public class Tweet implements Serializable {
	/**
	 * Fixed serialization id for Tweet's part of a Java-serialized object; changing it makes
	 * earlier serialized Tweet and TweetItem data fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 3271924619927119163L;

	/**
	 * Primary key of tb_tweet and the only input to TweetItem's equals and hashCode, so two items
	 * with the same id count as one post.
	 */
	@Id
	@Expose
	private String id;

	/**
	 * 所属模块
	 * */
	@Expose
	private String module;

	/**
	 * 模块ID
	 * */
	@Expose
	private String moduleId;

	@Expose
	private String courseId;

	@Expose
	private String className;

	@Expose
	private String classesName;

	@Expose
	private String photoJson;

	/**
	 * 头像的ID
	 * */
	@Expose
	private String uid;

	@Expose
	private boolean love;

	/**
	 * Carries a not-null column constraint; getOwenerName additionally turns an empty value into
	 * an empty string before returning it.
	 */
	@NotNull
	@Expose
	private String owenerName;

	/**
	 * Carries a not-null column constraint in tb_tweet.
	 */
	@NotNull
	@Expose
	private Date createDate;

	@Expose
	private String title;

	/**
	 * 文字内容
	 **/
	@Expose
	private String words;

	/**
	 * 内容图片原图列表
	 * **/
	@Expose
	private String picturesJson;

	/**
	 * 内容图片缩略图列表
	 * **/
	@Expose
	private String pictureThumbsJson;

	/**
	 * 内容图片原图
	 * **/
	@Expose
	private String pictureOriginJson;

	/**
	 * 录音内容
	 * **/
	@Expose
	private String voiceJson;

	/**
	 * 录音被回放的次数
	 * **/
	@Expose
	private int voicePlayCount;

	/**
	 * 评论数量
	 */
	@Expose
	@Transient
	private int commentsCount;

	/**
	 * 点赞数量
	 */
	@Expose
	private int praiseCount;

	@Expose
	private int totalCount;

	/**
	 * Starts at -1 rather than 0, so a value never set stays distinguishable from an explicit 0.
	 * Because Tweet has a no-arg constructor, Gson keeps -1 when the JSON lacks this key.
	 */
	@Expose
	private int visual = -1;

	/**
	 * 角色
	 */
	@Expose
	private String role;

	/**
	 * 已读的次数
	 */
	@Expose
	private int readCount;
	/**
	 * 未读的次数
	 */
	@Expose
	private int notReadCount;

	private int status;

	/**
	 * In memory only: it gets no column and is skipped by the expose-only Gson.
	 */
	@Transient
	private String dataType;

	@Transient
	private int receiptStatus;

	/**
	 * 未阅读数
	 */
	@Transient
	private int notReceiptCount;

	/**
	 * 已阅读数
	 */
	@Transient
	private int receiptCount;

	/**
	 * 是否可回执
	 */
	@Transient
	private int receipt;

	@Transient
	private int readStatus;

	@Transient
	private String noticeId;

	/**
	 * In memory only; read it through getLikeUsers, which never returns null.
	 */
	@Transient
	private List<LikeUser> likeUsers;

	/**
	 * json格式的附件
	 */
	@Expose
	private String attachmentsJson;

	/**
	 * 是否有更多内容未显示，用于微博短内容显示
	 */
	@Expose
	private boolean more;

	/**
	 * 微博转发的微博json
	 */
	@Expose
	private String referTweetJson;
	/**
	 * 微博回复的微博json
	 */
	@Expose
	private String replyTweetJson;

	@Expose
	private String metalJson;

	@Expose
	private String activityJson;

	/**
	 * Protected so that TweetItem.toTweet can read the field directly.
	 */
	@Transient
	protected String relation;

	@Expose
	private String voteJson;

	@Transient
	private String type;

	/**
	 * May be null after parsing; TweetItem overrides getTweetType to report null as ESSAY.
	 */
	@Expose
	private TweetType tweetType;

	@Expose
	private int emotionId;

	@Expose
	private String none;

	/**
	 * Stored as a column but not exposed to the expose-only Gson, and TweetItem neither copies it
	 * in nor writes it back.
	 */
	private String relative;

	/**
	 * 是否已发送
	 */
	@Transient
	private boolean hasSent;

	/**
	 * Free-form in-memory value. TweetItem adds a separate setTag(boolean) overload, so
	 * setTag(true) resolves to that method and leaves this field untouched.
	 */
	private Object tag;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getReceiptCount() {
		return receiptCount;
	}

	public void setReceiptCount(int receiptCount) {
		this.receiptCount = receiptCount;
	}

	public int getNotReceiptCount() {
		return notReceiptCount;
	}

	public void setNotReceiptCount(int notReceiptCount) {
		this.notReceiptCount = notReceiptCount;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	/**
	 * Creates and keeps an empty list on the first read, so callers never see null. The returned
	 * list is the live field, so adding to it changes this Tweet and any other object given the
	 * same list.
	 */
	public List<LikeUser> getLikeUsers() {
		if (likeUsers == null)
			likeUsers = new ArrayList<LikeUser>();
		return likeUsers;
	}

	public void setLikeUsers(List<LikeUser> likeUsers) {
		this.likeUsers = likeUsers;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(int receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNotReadCount() {
		return notReadCount;
	}

	public void setNotReadCount(int notReadCount) {
		this.notReadCount = notReadCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getPhotoJson() {
		return photoJson;
	}

	public void setPhotoJson(String photoJson) {
		this.photoJson = photoJson;
	}

	public String getOwenerName() {
		// When StringUtils.isEmpty reports the name empty, the field itself is overwritten with an
		// empty string, so this getter changes the object it reads.
		if (StringUtils.isEmpty(owenerName)) {
			owenerName = "";
		}
		return owenerName;
	}

	public void setOwenerName(String owenerName) {
		this.owenerName = owenerName;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 标题为“说”时和空标题一样，不显示
	 * 
	 * @return
	 */
	public String getTweetTitle() {
		// Works on a local copy, so the stored title keeps its value.
		String t = title;
		// Only the exact title "说" is blanked: "说" returns "", while "说说" and null are returned
		// unchanged.
		if ("说".equals(t))
			t = "";
		return t;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWords() {
		return words;
	}

	/**
	 * Returns the same words as getWords, with no editor-specific change.
	 */
	public String getEditorWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getPictureThumbsJson() {
		return pictureThumbsJson;
	}

	public void setPictureThumbsJson(String pictureThumbsJson) {
		this.pictureThumbsJson = pictureThumbsJson;
	}

	public String getPicturesJson() {
		return picturesJson;
	}

	public void setPicturesJson(String picturesJson) {
		this.picturesJson = picturesJson;
	}

	public String getPictureOriginJson() {
		return pictureOriginJson;
	}

	public void setPictureOriginJson(String pictureOriginJson) {
		this.pictureOriginJson = pictureOriginJson;
	}

	public String getMetalJson() {
		return metalJson;
	}

	public void setMetalJson(String metalJson) {
		this.metalJson = metalJson;
	}

	public String getVoiceJson() {
		return voiceJson;
	}

	public void setVoiceJson(String voiceJson) {
		this.voiceJson = voiceJson;
	}

	public int getVoicePlayCount() {
		return voicePlayCount;
	}

	public void setVoicePlayCount(int voicePlayCount) {
		this.voicePlayCount = voicePlayCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getAttachmentsJson() {
		return attachmentsJson;
	}

	public void setAttachmentsJson(String attachmentsJson) {
		this.attachmentsJson = attachmentsJson;
	}

	public String getReferTweetJson() {
		return referTweetJson;
	}

	public void setReferTweetJson(String referTweetJson) {
		this.referTweetJson = referTweetJson;
	}

	public String getReplyTweetJson() {
		return replyTweetJson;
	}

	public void setReplyTweetJson(String replyTweetJson) {
		this.replyTweetJson = replyTweetJson;
	}

	public String getClassesName() {
		return classesName;
	}

	public void setClassesName(String classesName) {
		this.classesName = classesName;
	}

	public TweetType getTweetType() {
		return tweetType;
	}

	public void setTweetType(TweetType tweetType) {
		this.tweetType = tweetType;
	}

	public String getVoteJson() {
		return voteJson;
	}

	public void setVoteJson(String voteJson) {
		this.voteJson = voteJson;
	}

	public int getVisual() {
		return visual;
	}

	public void setVisual(int visual) {
		this.visual = visual;
	}

	public String getRelative() {
		return relative;
	}

	public void setRelative(String relative) {
		this.relative = relative;
	}

	public int getEmotionId() {
		return emotionId;
	}

	public void setEmotionId(int emotionId) {
		this.emotionId = emotionId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public String getNone() {
		return none;
	}

	public void setNone(String none) {
		this.none = none;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isHasSent() {
		return hasSent;
	}

	public void setHasSent(boolean hasSent) {
		this.hasSent = hasSent;
	}

	public String getActivityJson() {
		return activityJson;
	}

	public void setActivityJson(String activityJson) {
		this.activityJson = activityJson;
	}

	/**
	 * 微博类型
	 */
	public static enum TweetType {
		/**
		 * Each constant supplies its own getTypeParam string; all but JOIN_ACTIVITY start with a
		 * "type:" prefix.
		 */
		VOTE {
			@Override
			public String getTypeParam() {
				return "type:vote";
			}
		},
		ESSAY {
			@Override
			public String getTypeParam() {
				return "type:essay";
			}
		},
		SHARE {
			@Override
			public String getTypeParam() {
				return "type:share";
			}
		},
		DECORATION {
			@Override
			public String getTypeParam() {
				return "type:decoration";
			}
		},
		ACTIVITY {
			@Override
			public String getTypeParam() {
				return "type:activity";
			}
		},
		JOIN_ACTIVITY {
			@Override
			public String getTypeParam() {
				return "join_activity";
			}
		},
		CLASS_ALBUM {
			@Override
			public String getTypeParam() {
				return "type:class_album";
			}
		};
		/**
		 * Abstract, so every constant must give a body; adding a constant without one fails to
		 * compile.
		 */
		public abstract String getTypeParam();

		@Override
		public String toString() {
			// Lower-cases the constant name, so CLASS_ALBUM becomes "class_album" and
			// JOIN_ACTIVITY becomes "join_activity". getByName matches against this form.
			return this.name().toLowerCase();
		}

		/**
		 * Case-sensitive scan of all seven constants by their lower-case toString. "vote" gives
		 * VOTE, while "VOTE", an unknown name or an empty input falls through to null, so callers
		 * must handle null.
		 */
		public static TweetType getByName(String name) {
			if (!StringUtils.isEmpty(name)) {
				for (TweetType t : values()) {
					if (t.toString().equals(name))
						return t;
				}
			}
			return null;
		}
	}
}
