package cn.com.belterix.chat.adapter;

import android.app.Activity;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.R;

/**
 * The messages tab's rows in the DAXING build (teacher and student role): as ConversationAdapter,
 * except that homework, exam and score notices come under the home-school names of that build.
 */
public class DaXingMsgAdapter extends ConversationAdapter {

	public DaXingMsgAdapter(Activity context) {
		super(context);
	}

	@Override
	protected int getSysTitle(String sysType) {
		SysType type = SysType.getByName(sysType);
		if (type == SysType.SCORE_PUBLISH) {
			return R.string.conversation_title_score_daxing;
		}
		if (type == SysType.NEW_HOMEWORK || type == SysType.HOMEWORK_REMIND
				|| type == SysType.HOMEWORK_CORRECTED || type == SysType.NEW_EXAM
				|| type == SysType.EXAM_REMIND) {
			return R.string.conversation_title_study_daxing;
		}
		return super.getSysTitle(sysType);
	}
}
