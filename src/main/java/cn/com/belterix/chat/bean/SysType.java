/*
 * Lists kinds of system notification and maps each to the type string used to match it, while
 * getByName turns an incoming string back into a constant. Each constant overrides getSysTypeValue
 * with a fixed string. Several return the shared blank marker instead when Constants.SCHOOL_TYPE
 * is CustomVersion.JXT, so their own name can no longer select them. The check runs on every call,
 * so the mapping follows the current SCHOOL_TYPE.
 */
package cn.com.belterix.chat.bean;

import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.StringUtils;

public enum SysType {
	
	/**
	 * Values returned here are compared with equals in getByName, so they must match the incoming
	 * string exactly, case included.
	 */
	NEW_PM {
		@Override
		public String getSysTypeValue() {
			return "newPM";
		}
	},
	NEW_FEED {
		@Override
		public String getSysTypeValue() {
			// Under JXT this type reports the blank marker, so getByName no longer finds it by
			// newFeed; the same pattern recurs on the other JXT-dependent constants.
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newFeed";
		}
	},
	NEW_COMMENT {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newComment";
		}
	},
	NEW_REPLY {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newReply";
		}
	},
	NEW_SHARE  {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newShare";
		}
	},
	NEW_LIKE {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newLike";
		}
	},
	NEW_APPLY {
		@Override
		public String getSysTypeValue() {
			return "newApply";
		}
	},
	GROUP_APPLY_AGREE {
		@Override
		public String getSysTypeValue() {
			return "groupApplyAgree";
		}
	},
	GROUP_APPLY_REFUSE {

		@Override
		public String getSysTypeValue() {
			return "groupApplyRefuse";
		}
	},

	NEW_GROUP_APPLY {
		@Override
		public String getSysTypeValue() {
			return "newGroupApply";
		}
	},
	// 年级通知
	NEW_NOTICE {
		@Override
		public String getSysTypeValue() {
			return "newNotice";
		}
	},
	// 年级考试
	NEW_EXAM {
		@Override
		public String getSysTypeValue() {
			return "newExam";
		}
	},
	// 教师作业
	NEW_HOMEWORK {
		@Override
		public String getSysTypeValue() {
			// Homework and its correction are switched off the same way under JXT.
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newHomework";
		}
	},
	// 作业批改
	HOMEWORK_CORRECTED {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"homeworkCorrected";
		}
	},
	NEW_MICRO {
		@Override
		public String getSysTypeValue() {
			return "newMicro";
		}
	},
	NEW_CLASS_ALBUM {
		@Override
		public String getSysTypeValue() {
			return "newClassAlbum";
		}
	},
	NEW_CLASS_PHOTO {
		@Override
		public String getSysTypeValue() {
			return "newClassPhoto";
		}
	},
	NEW_CLASS_FILE {
		@Override
		public String getSysTypeValue() {
			return "newClassFile";
		}
	},
	NEW_GROUP_NOTICE {
		@Override
		public String getSysTypeValue() {
			return "newGroupNotice";
		}
	},
	NEW_GROUP_ALBUM {
		@Override
		public String getSysTypeValue() {
			return "newGroupAlbum";
		}
	},
	NEW_GROUP_FILE {
		@Override
		public String getSysTypeValue() {
			return "newGroupFile";
		}
	},
	// 校报
	NEW_INFOMATION {
		@Override
		public String getSysTypeValue() {
			return "newInfomation";
		}
	},
	// 家长频道
	NEW_PARENT_CHANNEL {
		@Override
		public String getSysTypeValue() {
			return "newParentChannel";
		}
	},
	// 老师频道
	NEW_TEACHER_CHANEL {
		@Override
		public String getSysTypeValue() {
			return "newTeacherChannel";
		}
	},
	NEW_CALL_ME {
		@Override
		public String getSysTypeValue() {
			// The value differs from the constant name: this one matches the string atMe.
			return  Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"atMe";
		}
	},
	
	EXAM_REMIND {
		@Override
		public String getSysTypeValue() {
			return "examRemind";
		}
	},
	HOMEWORK_REMIND {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"homeworkRemind";
		}
	},
	GROUP_MEM_REMOVE {
		@Override
		public String getSysTypeValue() {
			return "groupMemRemove";
		}
	},
	GROUP_MEM_EXIT {
		@Override
		public String getSysTypeValue() {
			return "groupMemExit";
		}
	},
	GROUP_MEN_ADD {
		@Override
		public String getSysTypeValue() {
			return "groupMemAdd";
		}
	},
	GROUP_REMOVE {
		@Override
		public String getSysTypeValue() {
			return "groupRemove";
		}
	},
	GROUP_NAME_CHANGE {
		@Override
		public String getSysTypeValue() {
			return "groupNameChange";
		}
	},
	APPLY_SUCCESS {

		@Override
		public String getSysTypeValue() {
			return "applySuccess";
		}
	},
	APPLY_FAIL {
		@Override
		public String getSysTypeValue() {
			return "applyFail";
		}
	},
	FRIEND_REMOVE {
		@Override
		public String getSysTypeValue() {
			return "friendRemove";
		}
	},
	//班级审核
	CLASS_REVIEW {

		@Override
		public String getSysTypeValue() {
			return "classReview";
		}
	},
	NEW_RELATIVE {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"newRelative";
		}
	},
	NOTICE_RECEIPT {
		@Override
		public String getSysTypeValue() {
			return "noticeReceipt";
		}
	},
	GIFT_SEND_OUT {
		@Override
		public String getSysTypeValue() {
			return "mallGiftSendOut";
		}
	},
	CLASS_REMOVE {
		@Override
		public String getSysTypeValue() {
			return "classRemove";
		}
	},
	MAIL_CHANGE {
		@Override
		public String getSysTypeValue() {
			return "mailChange";
		}
	},
	USER_REMOVED {
		@Override
		public String getSysTypeValue() {
			return "userRemove";
		}
	},
	FEED_DEL {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"feedDelete";
		}
	},
	VIDEO{

		@Override
		public String getSysTypeValue() {
			return "video";
		}
		
	},
	DOCUMENT{

		@Override
		public String getSysTypeValue() {
			return "document";
		}
		
	},
	PICTURE {
		@Override
		public String getSysTypeValue() {
			return "picture";
		}
	},
	GROUP_NOTICE {
		@Override
		public String getSysTypeValue() {
			return "notice";
		}
	},
	SCORE_PUBLISH {
		@Override
		public String getSysTypeValue() {
			return Constants.SCHOOL_TYPE == CustomVersion.JXT?blank:"classScorePublish";
		}
	},
	
	LETTER {
		@Override
		public String getSysTypeValue() {
			// Uses new_letter, with an underscore, unlike the camel-case values above.
			return "new_letter";
		}
	},
	CHANGE_PASSWORD {
		@Override
		public String getSysTypeValue() {
			return "changePassword";
		}
	},
	APP_MSG {
		@Override
		public String getSysTypeValue() {
			return "msgcenter";
		}
	},
	CANCEL_GROUP_MANGER_AUTH {
		@Override
		public String getSysTypeValue() {
			return "groupMngerRemove";
		}
	},
	GROUP_MANGER_GRAN {
		@Override
		public String getSysTypeValue() {
			return "groupMngerAdd";
		}
	},
	ANNOUNCEMENT {
		@Override
		public String getSysTypeValue() {
			return "announcement";
		}
	},

	/**
	 * The JX_ constants carry short lower-case values, and none of them depends on SCHOOL_TYPE.
	 */
	JX_REMIND {
		@Override
		public String getSysTypeValue() {
			return "remind";
		}
	},
	JX_MESSAGE {
		@Override
		public String getSysTypeValue() {
			return "message";
		}
	},
	JX_TEST {
		@Override
		public String getSysTypeValue() {
			return "test";
		}
	},
	JX_APPRAISE {
		@Override
		public String getSysTypeValue() {
			return "appraise";
		}
	},

	JX_COMMENT {
		@Override
		public String getSysTypeValue() {
			return "comment";
		}
	},
	JX_PRAISE {
		@Override
		public String getSysTypeValue() {
			return "praise";
		}
	},
	/**
	 * Shares the value message with JX_MESSAGE; getByName("message") scans in declaration order
	 * and so always returns JX_MESSAGE, never this constant.
	 */
	JX_SYSTEM_MESSAGE {

		@Override
		public String getSysTypeValue() {
			return "message";
		}
	},
	JX_REMARK {
		@Override
		public String getSysTypeValue() {
			return "remark";
		}
	},
	JX_TEACHER_FEED {
		@Override
		public String getSysTypeValue() {
			return "teacherFeed";
		}
	},
	JX_TEACHER_PRAISE {
		@Override
		public String getSysTypeValue() {
			return "teacherPraise";
		}
	},
	JX_TEACHER_COMMENT {
		@Override
		public String getSysTypeValue() {
			return "teacherComment";
		}
	},
	JX_HOMEWORK_APPRAISE {
		@Override
		public String getSysTypeValue() {
			// JX_HOMEWORK_APPRAISE maps to homework and JX_HOMEWORK to homework_pub, so the two
			// differ only by the suffix.
			return "homework";
		}
	},
	JX_HOMEWORK {
		@Override
		public String getSysTypeValue() {
			return "homework_pub";
		}
	},
	JX_PIC_WALL {
		@Override
		public String getSysTypeValue() {
			return "newpicwall";
		}
	},
	/**
	 * Always reports the blank marker, whatever SCHOOL_TYPE is.
	 */
	BLANK {
		@Override
		public String getSysTypeValue() {
			return blank;
		}
	};
	
	/**
	 * Declared without static, so each constant holds its own copy of the same marker string,
	 * which the constant bodies above read as an inherited field.
	 */
	String blank = ".屏蔽.";


	/**
	 * Each constant must supply its value; the abstract method enforces this at compile time.
	 */
	public abstract String getSysTypeValue();

	/**
	 * Returns null when StringUtils.isEmpty(name) holds and when no constant currently reports
	 * name.
	 */
	public static SysType getByName(String name) {
		if (!StringUtils.isEmpty(name)) {
			// Returns the first match in declaration order; under JXT several constants report the
			// blank marker, so looking up that marker yields NEW_FEED, the first of them, and
			// otherwise it yields BLANK.
			for (SysType type:values()) {
				if (type.getSysTypeValue().equals(name))
					return type;
			}
		}
		return null;
	}
}
