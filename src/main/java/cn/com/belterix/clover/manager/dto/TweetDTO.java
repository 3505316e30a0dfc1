/*
 * Holds one feed entry as received, with counts, attachments, comments, share and reply quotes, a
 * vote, an activity and a decoration. toTweetItem turns it into a TweetItem for display. That
 * method reads nearly every field into a new TweetItem and sorts the attachment list by kind into
 * pictures, an emotion id, a voice clip or plain attachments. Two pairs of fields back each other:
 * module falls back to module_type, and moduleId falls back to module_type_id. Later steps in
 * toTweetItem override earlier ones, so an activity's text and title win over those taken from the
 * decoration or the content.
 */
package cn.com.belterix.clover.manager.dto;

import android.text.TextUtils;

import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxAudio;
import com.media.FoxBitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetDTO {

	private String id;		//id
	private String module;	//类型
	private String moduleId;//相关id
	private String uid;		//用户id
	private String content;	//主体内容 
	private String title;

	private int likeCount;
	private boolean love;		//是否喜欢
	
	private String name;		//用户名称
	private List<LikeUser> likeUsers;

	private int commentCount;
	private List<AttachmentDTO> attachments;
	private List<TweetCommentDTO> comments;

	private LessonDTO lesson;
	/**
	 * Creation time in seconds; createDate multiplies it by 1000 and treats 0 as unset.
	 */
	private long dateline;

	private String msg;
	/**
	 * Starts true, so an object whose success flag was never set reads as successful.
	 */
	private boolean success = true;

	private ShareDTO share;
	private ShareDTO reply;
	private List<LinkDTO> links;
	private Vote vote;
	/**
	 * Starts at -1 when no permission value is set; toTweetItem passes it on as the visual
	 * setting.
	 */
	private int perm = -1;

	private String limitTitle;
	/**
	 * Starts true and is copied unchanged into the TweetItem.
	 */
	private boolean hasSent = true;
	private boolean more;
	private String type;

	private int totalCount;
	private String role;       //身份
	private String className;

	private ClassActivity activity;
	private String message;

	private String noticeId;
	private String typeId;
	private String relation;
	
	private int readCount;
	private int notReadCount;
	private int readStatus; //是否已读
	private int receiptCount;
	private int notReceiptCount;
	private int receiptStatus;
	private int receipt;	//回执
	private Map<String, String> extras;
	/**
	 * These back getModule and getModuleId when module or moduleId is empty.
	 */
	private String module_type;
	private String module_type_id;
	private List<UpdateData> updateData;
	private long updateTime;
	
	/**
	 * When present, toTweetItem takes the medal image and text from it instead of from content.
	 */
	private DecorationDTO decoration;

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
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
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
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	public List<LikeUser> getLikeUsers() {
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
	public List<UpdateData> getUpdateData() {
		return updateData;
	}
	public void setUpdateData(List<UpdateData> updateData) {
		this.updateData = updateData;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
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
	public int getPerm() {
		return perm;
	}
	public void setPerm(int perm) {
		this.perm = perm;
	}
	public String getLimitTitle() {
		return limitTitle;
	}
	public void setLimitTitle(String limitTitle) {
		this.limitTitle = limitTitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getModule() {
		// Example: a null module with module_type "notice" gives "notice", and with both empty the
		// result is "feed".
		return !StringUtils.isEmpty(module)?module:!StringUtils.isEmpty(module_type)?module_type:"feed";
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getModuleId() {
		// If both are empty the result is moduleId itself, which may be null or empty; there is no
		// default value here.
		return !StringUtils.isEmpty(moduleId)?moduleId:!StringUtils.isEmpty(module_type_id)?module_type_id:moduleId;
	}
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public List<AttachmentDTO> getAttachments() {
		return attachments;
	}
	public void setAttachments(List<AttachmentDTO> attachments) {
		this.attachments = attachments;
	}
	public List<TweetCommentDTO> getComments() {
		return comments;
	}
	public void setComments(List<TweetCommentDTO> comments) {
		this.comments = comments;
	}
	public LessonDTO getLesson() {
		return lesson;
	}
	public void setLesson(LessonDTO lesson) {
		this.lesson = lesson;
	}
	public long getDateline() {
		return dateline;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public Date createDate(){
		// Zero means no time was set, so the current time is used. Otherwise a dateline of 1,500
		// seconds becomes Date(1,500,000) in milliseconds.
		if(dateline==0){
			return new Date(); 
		}else{
			return new Date(dateline*1000); 
		}
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public ShareDTO getShare() {
		return share;
	}
	public void setShare(ShareDTO share) {
		this.share = share;
	}
	public ShareDTO getReply() {
		return reply;
	}
	public void setReply(ShareDTO reply) {
		this.reply = reply;
	}
	public List<LinkDTO> getLinks() {
		return links;
	}
	public void setLinks(List<LinkDTO> links) {
		this.links = links;
	}
	public Vote getVote() {
		return vote;
	}
	public void setVote(Vote vote) {
		this.vote = vote;
	}
	/**
	 * Builds a new TweetItem from this object's fields. An activity cover, if there is one, is
	 * appended to this object's own attachments list and stays there after the call.
	 */
	public TweetItem toTweetItem(){
		TweetItem tweet =  new TweetItem();
		// Comments and their count are copied only when the comment list has entries; otherwise
		// both keep the TweetItem's defaults.
		if(!CollectionUtils.isEmpty(comments)){
			List<TweetCommentItem> tweetComments = new ArrayList<TweetCommentItem>();
			for(TweetCommentDTO commentDTO : comments){
				tweetComments.add(commentDTO.toTweetComment());
			}
			tweet.setTweetCommentItems(tweetComments);
			tweet.setCommentsCount(commentCount);
		}
		tweet.setRelation(relation);
		tweet.setClassName(className);
		tweet.setRole(role);
		tweet.setTotalCount(totalCount);
		tweet.setCreateDate(createDate());
		tweet.setId(id);
		// Uses the getters so that the module_type fallbacks apply.
		tweet.setModule(getModule());
		tweet.setModuleId(getModuleId());
		tweet.setOwenerName(name);
		tweet.setVisual(perm);
		tweet.setUid(uid);
		// The owner's avatar is a bitmap keyed by the poster's uid.
		FoxBitmap foxBitmap = new FoxBitmap();
		foxBitmap.setId(uid);
		tweet.setPhoto(foxBitmap);
		tweet.setReadCount(readCount);
		tweet.setNotReadCount(notReadCount);
		tweet.setReceipt(receipt);
		tweet.setReceiptStatus(receiptStatus);
		tweet.setType(type);
		tweet.setHasSent(hasSent);
		tweet.setLove(love);
		tweet.setLikeUsers(likeUsers);
		// Attachments built from links come first in this list; non-media attachments from the
		// attachment list are appended after them below.
		List<Attachment> attachmentList = new ArrayList<Attachment>();
		if(!CollectionUtils.isEmpty(links)){
			Attachment aLink;
			for(LinkDTO link:links){
				aLink = new Attachment();
				aLink.setText(link.getText());
				aLink.setUrl(link.getUrl());
				aLink.setType(Attachment.Type.LINK);
				attachmentList.add(aLink);
			}
		}
		tweet.setMore(more);
		tweet.setNoticeId(noticeId);
		
		// An activity with a cover id adds that cover as an image attachment, so it goes through
		// the picture handling below like any other image.
		if(activity!=null && !StringUtils.isEmpty(activity.getCoverId())){
			if(attachments==null){
				// Created here so that the cover can still be added when no attachments were
				// received.
				attachments = new ArrayList<AttachmentDTO>(0);
			}
			AttachmentDTO attachDTO = new AttachmentDTO();
			attachDTO.setId(activity.getCoverId());
			attachDTO.setResModuleId(activity.getCoverId());
			attachDTO.setType("image");
			attachments.add(attachDTO);
		}
		List<FoxBitmap> pictures = null;
		if(!CollectionUtils.isEmpty(attachments)){
			for(AttachmentDTO attachment : attachments){
				if(attachment.isImage()){
					// Image ids must parse as a long; a non-numeric id makes parseLong throw
					// NumberFormatException, and the whole conversion fails.
					long emotionId = Long.parseLong(attachment.getId());
					//51~59的图片id视为表情
					if(emotionId>=51L&&emotionId<=59L){
						tweet.setEmotionId((int)emotionId);
					}else{
						FoxBitmap foxBitmap1 = new FoxBitmap();
						foxBitmap1.setId(attachment.getId());
						foxBitmap1.setResName(attachment.getResName());
						foxBitmap1.setResPath(attachment.getResPath());
						foxBitmap1.setResSuffix(attachment.getResSuffix());
						foxBitmap1.setThumbSuffix(attachment.getThumbSuffix());
						if(pictures == null){
							pictures = new ArrayList<FoxBitmap>();
						}
						pictures.add(foxBitmap1);
					}
				}else if(attachment.isBelongVideo()){
					FoxBitmap foxBitmap1 = new FoxBitmap();
					foxBitmap1.setId(attachment.getResModuleId());
					foxBitmap1.setResName(attachment.getResName());
					foxBitmap1.setResPath(attachment.getResPath());
					foxBitmap1.setThumbSuffix(attachment.getThumbSuffix());
					if(pictures == null){
						pictures = new ArrayList<FoxBitmap>();
					}
					pictures.add(foxBitmap1);
				}else if(attachment.isAudio()){
					FoxAudio foxAudio = new FoxAudio();
					foxAudio.setDownloadState(0);
					foxAudio.setId(attachment.getId());
					foxAudio.obj = attachment.getResModuleId();
					foxAudio.setLength(attachment.getDuration());
					foxAudio.setSize(attachment.getSize());
					foxAudio.setSuffix("amr");
					foxAudio.setResSuffix(attachment.getResSuffix());
					foxAudio.setResPath(attachment.getResPath());
					foxAudio.setResName(attachment.getResName());
					foxAudio.setFilePath(Constants.buildFilePath());
					tweet.setVoicePlayCount(attachment.getClicks());
					tweet.setVoice(foxAudio);
				}else if(attachment.isLink()){
					attachmentList.add(attachment.toWeikLink());
				}else {
					attachmentList.add(attachment.toAttachment());
				}
			}
		}
		// pictures stays null until the first image or video, so a tweet without either gets no
		// setPictures call.
		if(pictures!=null){
			tweet.setPictures(pictures);
		}
		tweet.setAttachments(attachmentList);
		// likeCount is passed on as the praise count.
		tweet.setPraiseCount(getLikeCount());
		tweet.setTitle(getTitle());
		
		DecorationDTO decorationDTO = getDecoration();
		// When a decoration exists, content is not used for the text, even if the decoration has
		// no image or no description.
		if ( decorationDTO != null) {
			String metalUrl = decorationDTO.getImg();	
			if(!StringUtils.isEmpty(metalUrl)){
				// The medal id is the part of the url after its last slash.
				String metalId = getMetalId(metalUrl);
				FoxBitmap foxBitmap2 = new FoxBitmap();
				foxBitmap2.setDownloadState(0);
				foxBitmap2.setUrl(metalUrl);
				foxBitmap2.setId(metalId);
				tweet.setMetal(foxBitmap2);
				
				String metalDescription = decorationDTO.getDescription();
				if ( !TextUtils.isEmpty( metalDescription ) ) {
					tweet.setWords(metalDescription);
				}
			}
		}
		else if(!StringUtils.isEmpty(content)){
			tweet.setWords(getContent());
		}
		
		// The shared post becomes a nested TweetItem, and the img tags in its content are
		// rewritten into emotion codes first.
		if(share!=null){
			TweetItem t = new TweetItem();
			if(!StringUtils.isEmpty(share.getContent())){
				String formatWords = formatWordsInShare(share.getContent());
				t.setWords(formatWords);
			}
			t.setOwenerName(share.getName());
			t.setTitle(share.getTitle());
			FoxBitmap foxBitmap1 = new FoxBitmap();
			foxBitmap1.setDownloadState(0);
			foxBitmap1.setId(share.getUid());
			t.setMore(share.isSharemore());
			t.setRole(share.getRole());
			if(!StringUtils.isEmpty(share.getNone())){
				t.setNone(share.getNone());
			}
			tweet.setReferedTweet(t);
		}
		// The reply quote is copied as plain text, without the img tag rewrite that the share
		// gets.
		if(reply!=null){
			TweetItem t = new TweetItem();
			t.setWords(reply.getContent());
			t.setOwenerName(reply.getName());
			t.setTitle(reply.getTitle());
			t.setRole(reply.getRole());			
			tweet.setReplayTweet(t);
		}
		if(vote!=null){
			tweet.setVote(vote);
		}
		// This runs after the text and title set above, so an activity's description and title
		// replace them.
		if(activity!=null){
			tweet.setWords(activity.getDescription());
			tweet.setTitle(activity.getTitle());
			// The activity gets this post's uid when one is set, which changes the activity object
			// held by this DTO.
			if(getUid()!=null){
				activity.setUid(getUid());
			}
	        tweet.setActivityBean(activity);
		}
		// type is looked up as a tweet type, and the result is set only when the isEmpty check
		// passes.
		Tweet.TweetType tweetType = Tweet.TweetType.getByName(type);
		if(!StringUtils.isEmpty(tweetType)){
			tweet.setTweetType(tweetType);
		}
		return tweet;
	}
	
	/**
	 * 根据url最后一个"/"之后的部分获取metal的id
	 * @param url
	 */
	private String getMetalId(String url){
		// Example: "a/b/m7.png" gives "m7.png". A url with no slash gives -1 + 1 = 0, so the whole
		// string is returned.
		int startIndex = url.lastIndexOf("/");
		return url.substring(startIndex + 1, url.length());
	}
	
	/**
	 * 格式化
	 * @param content
	 * @return
	 */
	private String formatWordsInShare(String content){
		String words = content;
		StringBuilder emotionTag;
		String src;
        String emotionNum;
        int startIndex;
        int endIndex;
        // Captures the value of the src attribute of each img tag, whether it is quoted with
        // single or double quotes.
        Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");//截取img的src节点的正则表达式
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
        	emotionTag = new StringBuilder("[em:" );
        	src = matcher.group(1);    //形如 .../face/em_1.gif
            startIndex = src.indexOf("face/");
            endIndex = src.lastIndexOf(".gif");
            // Tags whose src lacks "face/" or ".gif" in the expected order are left as they are.
            if(startIndex < 0 || endIndex < startIndex + 5){
            	continue;
            }
            // Example: for src "x/face/em_1.gif" the start is the "face/" index plus 5 and the end
            // is the ".gif" index, so emotionNum is "em_1" and the tag becomes "[em:em_1:]".
            emotionNum = src.substring(startIndex + 5,endIndex);
            emotionTag.append(emotionNum).append(":]");
            // replace swaps every copy of the matched tag text in words. Matching still runs over
            // the unchanged content, so a repeated tag is replaced again with the same result.
            words = words.replace(matcher.group(), emotionTag.toString());
        }
		return words;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public ClassActivity getActivity() {
		return activity;
	}
	public void setActivity(ClassActivity activity) {
		this.activity = activity;
	}
	public boolean isLove() {
		return love;
	}
	public void setLove(boolean love) {
		this.love = love;
	}
	
	public boolean isHasSent() {
		return hasSent;
	}
	public void setHasSent(boolean hasSent) {
		this.hasSent = hasSent;
	}
	public DecorationDTO getDecoration() {
		return decoration;
	}
	public void setDecoration(DecorationDTO decoration) {
		this.decoration = decoration;
	}
	
	
}
