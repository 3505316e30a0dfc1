package cn.com.belterix.clover.entity;

import cn.com.belterix.util.StringUtils;

/**
 * Each constant maps to the wire string the server uses for its system message type. Several
 * constants differ from their own names: NEW_CALL_ME maps to "atMe", GIFT_SEND_OUT to
 * "mallGiftSendOut", LETTER to "new_letter", APP_MSG to "msgcenter", USER_REMOVED to "userRemove"
 * and FEED_DEL to "feedDelete". The spelling GROUP_MEN_ADD and the chanel spelling in
 * NEW_TEACHER_CHANEL appear only in the constant names; their wire values are "groupMemAdd" and
 * "newTeacherChannel".
 */
public enum SysType {

	NEW_PM{
		@Override
		public String getSysTypeValue() {
			return "newPM";
		}
	},NEW_FEED{
		@Override
		public String getSysTypeValue() {
			return "newFeed";
		}
	},NEW_COMMENT{
		@Override
		public String getSysTypeValue() {
			return "newComment";
		}
	},NEW_REPLY{
		@Override
		public String getSysTypeValue() {
			return "newReply";
		}
	},NEW_SHARE{
		@Override
		public String getSysTypeValue() {
			return "newShare";
		}
	},NEW_LIKE{
		@Override
		public String getSysTypeValue() {
			return "newLike";
		}
	},NEW_APPLY{
		@Override
		public String getSysTypeValue() {
			return "newApply";
		}
	},NEW_NOTICE{
		@Override
		public String getSysTypeValue() {
			return "newNotice";
		}
	},NEW_EXAM{
		@Override
		public String getSysTypeValue() {
			return "newExam";
		}
	},NEW_HOMEWORK{
		@Override
		public String getSysTypeValue() {
			return "newHomework";
		}
	},HOMEWORK_CORRECTED{
		@Override
		public String getSysTypeValue() {
			return "homeworkCorrected";
		}
	},NEW_MICRO{
		@Override
		public String getSysTypeValue() {
			return "newMicro";
		}
	},NEW_CLASS_ALBUM{
		@Override
		public String getSysTypeValue() {
			return "newClassAlbum";
		}
	},NEW_CLASS_FILE{
		@Override
		public String getSysTypeValue() {
			return "newClassFile";
		}
	},NEW_GROUP_NOTICE{
		@Override
		public String getSysTypeValue() {
			return "newGroupNotice";
		}
	},NEW_GROUP_ALBUM{
		@Override
		public String getSysTypeValue() {
			return "newGroupAlbum";
		}
	},NEW_GROUP_FILE{
		@Override
		public String getSysTypeValue() {
			return "newGroupFile";
		}
	},NEW_INFOMATION{
		@Override
		public String getSysTypeValue() {
			return "newInfomation";
		}
	},NEW_PARENT_CHANNEL{
		@Override
		public String getSysTypeValue() {
			return "newParentChannel";
		}
	},NEW_TEACHER_CHANEL{
		@Override
		public String getSysTypeValue() {
			return "newTeacherChannel";
		}
	},NEW_CALL_ME{
		@Override
		public String getSysTypeValue() {
			return "atMe";
		}
	},EXAM_REMIND{
		@Override
		public String getSysTypeValue() {
			return "examRemind";
		}
	},HOMEWORK_REMIND{
		@Override
		public String getSysTypeValue() {
			return "homeworkRemind";
		}
	},GROUP_MEM_REMOVE{
		@Override
		public String getSysTypeValue() {
			return "groupMemRemove";
		}
	},GROUP_MEM_EXIT{
		@Override
		public String getSysTypeValue() {
			return "groupMemExit";
		}
	},GROUP_MEN_ADD{
		@Override
		public String getSysTypeValue() {
			return "groupMemAdd";
		}
	},GROUP_REMOVE{
		@Override
		public String getSysTypeValue() {
			return "groupRemove";
		}
	},GROUP_NAME_CHANGE{
		@Override
		public String getSysTypeValue() {
			return "groupNameChange";
		}
	},APPLY_SUCCESS{
		@Override
		public String getSysTypeValue() {
			return "applySuccess";
		}
	},APPLY_FAIL{
		@Override
		public String getSysTypeValue() {
			return "applyFail";
		}
	},FRIEND_REMOVE{
		@Override
		public String getSysTypeValue() {
			return "friendRemove";
		}
	},CLASS_REVIEW{
		@Override
		public String getSysTypeValue() {
			return "classReview";
		}
	},NEW_RELATIVE{
		@Override
		public String getSysTypeValue() {
			return "newRelative";
		}
	},NOTICE_RECEIPT{
		@Override
		public String getSysTypeValue() {
			return "noticeReceipt";
		}
	},GIFT_SEND_OUT{
		@Override
		public String getSysTypeValue() {
			return "mallGiftSendOut";
		}
	},CLASS_REMOVE{
		@Override
		public String getSysTypeValue() {
			return "classRemove";
		}
	},MAIL_CHANGE{
		@Override
		public String getSysTypeValue() {
			return "mailChange";
		}
	},USER_REMOVED{
		@Override
		public String getSysTypeValue() {
			return "userRemove";
		}
	},FEED_DEL{
		@Override
		public String getSysTypeValue() {
			return "feedDelete";
		}
	},VIDEO{
		@Override
		public String getSysTypeValue() {
			return "video";
		}
	},DOCUMENT{
		@Override
		public String getSysTypeValue() {
			return "document";
		}
	},PICTURE{
		@Override
		public String getSysTypeValue() {
			return "picture";
		}
	},GROUP_NOTICE{
		@Override
		public String getSysTypeValue() {
			return "notice";
		}
	},SCORE_PUBLISH{
		@Override
		public String getSysTypeValue() {
			return "classScorePublish";
		}
	},LETTER{
		@Override
		public String getSysTypeValue() {
			return "new_letter";
		}
	},CHANGE_PASSWORD{
		@Override
		public String getSysTypeValue(){
			return "changePassword";
		}
	},APP_MSG{
		@Override
		public String getSysTypeValue() {
			return "msgcenter";
		}
	};
	
	/**
	 * Looks up a constant by its wire value, not by its enum name. It returns null for an empty
	 * name or an unknown value, and the comparison is case sensitive.
	 */
	public static SysType getByName(String name){
		if(!StringUtils.isEmpty(name)){
			for(SysType t : values()){
				if(t.getSysTypeValue().equals(name)){
					return t;
				}
			}
		}
		return null;
	}

	public abstract String getSysTypeValue();
	
}
