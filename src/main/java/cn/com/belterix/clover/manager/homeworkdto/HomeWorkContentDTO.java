/*
 * A plain data holder for one homework's content, filled by Gson in
 * `HomeWorkImpl.loadHomeWorkContent` from the server's JSON reply and read back through its
 * getters and setters. It groups the assignment text and its attached resources, the reference
 * answer and its attachments, the scoring and comment fields, and a success flag with a message.
 */
package cn.com.belterix.clover.manager.homeworkdto;

import cn.com.belterix.homework.bean.HomeWorkAttachDTO;

import java.util.ArrayList;

public class HomeWorkContentDTO {
	/**
	 * Attachments belonging to the reference answer. They are kept apart from `resList`, which
	 * holds the attachments of the content itself.
	 */
	private ArrayList<HomeWorkAttachDTO> referenceAnswerAttachs;

	/**
	 * The score fields are held as text, so the value is never parsed here and callers must
	 * convert it themselves.
	 */
	private String score;
	private String myScore;
	private String comment;
	private String referenceAnswer;
	private String end;
	/**
	 * Gson leaves a field at its Java default when the JSON has no matching key. For the primitive
	 * fields here that means false or 0, so a missing key reads the same as an explicit false or
	 * 0.
	 */
	private boolean canEndUp;
	private int diff;
	private int isAnswered;
	/**
	 * Together with `success`, this carries the server's outcome. The class does not check either
	 * value.
	 */
	private String message;
	private boolean success;
	private String id;
	private String content;
	/**
	 * Attachments of the homework content, in the order Gson read them from the JSON array.
	 */
	private ArrayList<HomeWorkAttachDTO> resList;


	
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

	public String getContent() {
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

	
}
