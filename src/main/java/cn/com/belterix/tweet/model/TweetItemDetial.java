/*
 * Holds the details shown for one tweet: its text, like and comment counts, liker text, shared
 * original text and flags. Two getters return HTML-ready text rather than the stored value, while
 * the setters store raw input.
 */
package cn.com.belterix.tweet.model;

import android.text.TextUtils;

public class TweetItemDetial {

	private String content;
	// 赞
	private int likeCount;
	// 评论
	private int commentCount;
	private String likeUser;
	// 原创动态内容（本身没有内容，评论后生成的动态）
	private String shareContent;
	private boolean love;
	// 分享原创动态是否删除
	private boolean shareDel;

	/**
	 * Being a Boolean, this stays null until set, and unboxing it into a boolean before then
	 * throws.
	 */
	private Boolean success;

	public String getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(String likeUser) {
		this.likeUser = likeUser;
	}

	/**
	 * Returns an empty string for null or empty content; otherwise each "</br>" and each newline
	 * becomes "<br/>", so "a\nb</br>c" yields "a<br/>b<br/>c". replaceAll takes regexes, but these
	 * patterns hold no special characters.
	 */
	public String getContent() {
		String htmlWords = "";
		if (!TextUtils.isEmpty(content)) {
			htmlWords = content.replaceAll("</br>", "<br/>").replaceAll("\n",
					"<br/>");
		}
		return htmlWords;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	/**
	 * Does the same conversion as getContent and also turns each space into &nbsp;, so "a b"
	 * yields "a&nbsp;b"; getContent leaves spaces alone.
	 */
	public String getShareContent() {
		String htmlWords = "";
		if (!TextUtils.isEmpty(shareContent)) {
			htmlWords = shareContent.replaceAll("</br>", "<br/>")
					.replaceAll("\n", "<br/>").replaceAll(" ", "&nbsp;");
		}
		return htmlWords;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public boolean isLove() {
		return love;
	}

	public void setLove(boolean love) {
		this.love = love;
	}

	public boolean isShareDel() {
		return shareDel;
	}

	public void setShareDel(boolean shareDel) {
		this.shareDel = shareDel;
	}

}
