/*
 * Builds the list of attachment entries for the chat input, each holding a view id, a string
 * resource and an icon resource.
 */
package cn.com.belterix.clover.model;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: AttachModel
 * Description: 
 * 输入法附件
 */
public class AttachModel {

	/**
	 * Each load() call appends to this same list, so calling it twice on one instance returns
	 * every entry twice.
	 */
	private List<AttachMentBean> attachMents = new ArrayList<AttachMentBean>();
	
	/**
	 * View types other than CHAT and GROUP_CHAT add nothing and return the list as it stands.
	 */
	public List<AttachMentBean> load(ViewType formView) {
		switch(formView) {
			case CHAT:
				loadChatAttach();
				break;
			case GROUP_CHAT:
				loadGroupAttach();
				break;
			default:break;
		}	
		return attachMents;
	}
	
	private void fill(int id, int name ,int resId) {
		AttachMentBean attach = new AttachMentBean();
		attach.id = id;
		attach.name = name;
		attach.resId = resId;
		attachMents.add(attach);
	}
	private void loadGroupAttach() {
		fill(R.id.widget_input_attachments_picture,R.string.widget_chat_input_attachments_picture,R.drawable.ic_picture_black);
		fill(R.id.widget_input_attachments_record,R.string.shot,R.drawable.ic_camera_black);
		fill(R.id.widget_input_attachments_document,R.string.file,R.drawable.ic_file_black);
		int msgForwardFlag = AppContext.getInstance().getSettingManager().getMsgForwardFlag();
		// The cloud entry is added when the flag has bit value 4 or 8 set, e.g. 12 or 8 adds it, 3
		// does not.
		if ((msgForwardFlag&4) != 0 || (msgForwardFlag&8) != 0) {
			fill(R.id.widget_input_attachments_cloud,R.string.iflytek_online_disk,R.drawable.ic_cloud_black);
		}
		// The comment entry is added only for a teacher host.
		if(AppContext.getInstance().getHost().isTeacher()) {
			fill(R.id.widget_input_attachments_comment, R.string.widget_chat_input_attachments_comment, R.drawable.ic_chats_black);
		}
	}
	
	/**
	 * Chat and group chat get the same entries.
	 */
	private void loadChatAttach() {
		loadGroupAttach();
	}

	public static class AttachMentBean {
		int id;
		int name;
		int resId;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getName() {
			return name;
		}
		public void setName(int name) {
			this.name = name;
		}
		public int getResId() {
			return resId;
		}
		public void setResId(int resId) {
			this.resId = resId;
		}
	}
	
}
