/*
 * Holds the full detail of one homework as a Serializable bean. It carries the text, resource and
 * reference-answer attachment lists, and submission, student and correction counts. It also has
 * type and read resource, publisher name, id and date, and the viewer's answer flag, score and
 * comment. A success flag with a message is included as well. The only logic is in getContent,
 * which turns line breaks into HTML breaks on every read. All other accessors pass values through
 * unchanged.
 */
package cn.com.belterix.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkContentDTO implements Serializable {
	
	private String id;
	private String content;
	/**
	 * Two separate attachment lists are kept: resList for the homework's resources and
	 * referenceAnswerAttachs for the reference answer.
	 */
	private ArrayList<HomeWorkAttachDTO> resList;
	private int submitCount;
	private int stdCount;
	private int correctCount;
	private String homeworkType;
	private String readResource;
	/**
	 * Returned as stored; unlike HomeWorkDTO.getDateline, no seconds-to-milliseconds scaling is
	 * applied here.
	 */
	private long publishDate;
    private String publishName;
    private int isAnswered;
    private String message;
    /**
     * success and message travel with the data, so one object can carry both the payload and an
     * outcome text.
     */
    private boolean success;
    private int diff;
    private boolean canEndUp;
    private String end;
    private String referenceAnswer;
    private String comment;
    /**
     * myScore and score are both Strings, so numeric comparison needs parsing first.
     */
    private String myScore;
	private String score;
	private ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;
	private String publishUid;
	
	
	public ArrayList<HomeWorkAttachDTO> getReferenceAnswerAttachs() {
		return referenceAnswerAttachs;
	}
	public void setReferenceAnswerAttachs(
			ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs) {
		this.referenceAnswerAttachs = referenceAnswerAttachs;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getMyScore() {
		return myScore;
	}
	public void setMyScore(String myScore) {
		this.myScore = myScore;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getReferenceAnswer() {
		return referenceAnswer;
	}
	public void setReferenceAnswer(String referenceAnswer) {
		this.referenceAnswer = referenceAnswer;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public boolean isCanEndUp() {
		return canEndUp;
	}
	public void setCanEndUp(boolean canEndUp) {
		this.canEndUp = canEndUp;
	}
	public int getDiff() {
		return diff;
	}
	public void setDiff(int diff) {
		this.diff = diff;
	}
	public int getIsAnswered() {
		return isAnswered;
	}
	public void setIsAnswered(int isAnswered) {
		this.isAnswered = isAnswered;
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * replaceAll takes "\n" as a regex that matches a newline, so "a\nb" returns "a<br/>b". A
	 * carriage return is kept, so "a\r\nb" becomes "a\r<br/>b". Null passes through as null, and
	 * the stored field is not changed.
	 */
	public String getContent() {
		if (content != null) {
			return content.replaceAll("\n", "<br/>");
		}
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<HomeWorkAttachDTO> getResList() {
		return resList;
	}
	public void setResList(ArrayList<HomeWorkAttachDTO> resList) {
		this.resList = resList;
	}
	public int getSubmitCount() {
		return submitCount;
	}
	public void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
	}
	public int getStdCount() {
		return stdCount;
	}
	public void setStdCount(int stdCount) {
		this.stdCount = stdCount;
	}
	public int getCorrectCount() {
		return correctCount;
	}
	public void setCorrectCount(int correctCount) {
		this.correctCount = correctCount;
	}
	public String getHomeworkType() {
		return homeworkType;
	}
	public void setHomeworkType(String homeworkType) {
		this.homeworkType = homeworkType;
	}
	public String getReadResource() {
		return readResource;
	}
	public void setReadResource(String readResource) {
		this.readResource = readResource;
	}
	public long getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
	public String getPublishName() {
		return publishName;
	}
	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}
	public String getPublishUid() {
		return publishUid;
	}
	public void setPublishUid(String publishUid) {
		this.publishUid = publishUid;
	}
}
