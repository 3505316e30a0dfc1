package cn.com.belterix.clover.entity;

/**
 * Each constant carries the lowercase, underscore-separated string the server uses for a tweet
 * type. Lookups must compare getType, not name().
 */
public enum TweetType {
	
	PERFORMANCE("performance"), 
	BEHAVIOR("behavior"), 
	SUBMIT_EXAM("submit_exam"),
	ESSAY("essay"), 
	SHARE("share"), 
	ATTEND_ACTIVITY("attend_activity"), 
	FINISH_HOMEWORK("finish_homework"), 
	CLASS_SCORE("class_score"), 
	VIEW_MICRO("view_micro"), 
	CLASS_ALBUM("class_album");
	
	TweetType(String type) {
		this.type = type;
	}

	String type;

	public String getType() {
		return type;
	}
	
}
