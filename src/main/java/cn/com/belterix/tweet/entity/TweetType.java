/*
 * Names the tweet kinds, each tied to a lowercase type string that getType returns; that string
 * differs from the constant's name(), so name() cannot stand in for it.
 */
package cn.com.belterix.tweet.entity;

public enum TweetType {
	
	PERFORMANCE("performance"),
	BEHAVIOR("behavior"),
	SUBMIT_EXAM("submit_exam"), //考试
	ESSAY("essay"),
	SHARE("share"),
	ATTEND_ACTIVITY("attend_activity"),
	JOIN_ACTIVITY("join_activity"),
	FINISH_HOMEWORK("finish_homework"),
	CLASS_SCORE("class_score"),
	VIEW_MICRO("view_micro"),
	CLASS_ALBUM("class_album");//班级相册
	
	String type;
	
	TweetType(String type){
		this.type = type;
	}

	public String getType() {
		return type;
	}

	
}
