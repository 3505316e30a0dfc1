/*
 * Names the kinds of screen or source in the app, with a case-insensitive lookup from a string to
 * its constant.
 */
package cn.com.belterix.clover.widget;

import cn.com.belterix.util.StringUtils;

public enum ViewType {
	MAIN,SCAN,TWEET,TWEET_AT_ME,TWEET_COMMENT_AT_ME,TWEET_PRAISE_ME,TWEET_RELATE_ME,TWEET_HOMEWORK,TWEET_NOTIFIFATION,TWEET_WEIKE,TWEET_PUBLIC_WEIKE,TWEET_COMMENT,TWEET_PUB_NOTIFACATION,TWEET_PUB_NOTE,TWEET_PUB_HOMEWORK,CONVERSATION,LETTER,CHAT,GROUP_CHAT,
	APP,ME,SETTINGS_SON,RELAY,
	GROUP,CLASS_ALBUM,STUDENT_GROUP,CLASS_PICTURE,
	CONTACTS,USER_CENTER,CLASS_APP,SCHOOL_REPORT,ACTIVITY_LIST,COMMENT_LIST,CREATE_ACTIVITY,REQLY_LIST,ACTIVITY_BRIEF_INTRODUCTION,ACTIVITY_OPUS_LIST,ACTIVITY_ATTENDS_LIST,
	CHOOSE_UPLOAD_FILE,
	FROM_HOMEWORK,FROM_EXAM,DISCOVER,VOTE,COUSRE_ELECTIVE,PRIVACY_VIEW;
	
	/**
	 * 通过传入的字符来匹配枚举
	 * 返回null或者枚举值
	 */
	public static ViewType getViewType(String type){
		ViewType retViewType = null;
		// A blank string skips the search and yields null.
		if(!StringUtils.isBlank(type)){
			for(ViewType viewType : ViewType.values()){
				// toString is the constant's name here, so "tweet_at_me" matches TWEET_AT_ME;
				// names are unique, so at most one constant matches.
				if(viewType.toString().equalsIgnoreCase(type)){
					retViewType = viewType;
					break;
				}
			}
		}
		return retViewType;
	}
}
