package cn.com.belterix.notice;

import java.util.List;

import cn.com.belterix.clover.model.TagItem;

/**
 * A screen where a school notice's publisher picks the receivers (by grade, class and role):
 * SchoolNoticeFragment or SNoticeReceiversFragment. TweetPubView fills it with the grades and
 * hears back through OnSelectedListener.
 */
public interface NoticeReceiverList {

	/**
	 * Told when the publisher has finished picking.
	 */
	interface OnSelectedListener {
		/**
		 * @param roles the roles picked, comma separated (e.g. "teacher,student")
		 * @param receivers the receivers as shown to the publisher
		 * @param isAll whether everyone was picked
		 */
		void onFinishSelected(StringBuilder roles, String receivers, boolean isAll);
	}

	/** The grades (with their classes) to pick from. */
	void setGradeList(List<TagItem> gradeList);

	void setOnSelectedListener(OnSelectedListener listener);

	/** The grades have finished loading (or failed to). */
	void loadComplete();
}
