package cn.com.belterix.chat.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.ChatModel;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The rows of the messages tab: one per conversation (XmppDbTool.selectConversations, newest
 * first, pinned ones before the rest), each with its name (the contact, the group, or the kind of system notice), the last
 * message, its time, a red badge with the unread count (a muted group shows none), a mark when
 * the last message could not be sent, and a shaded background when the chat is pinned.
 */
public class ConversationAdapter extends ArrayListAdapter<XmppMsg> {

	protected final AppContext appContext;
	private final ChatUtils chatUtils;

	public ConversationAdapter(Activity context) {
		super(context);
		appContext = AppContext.getInstance();
		chatUtils = new ChatUtils();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recent_conversation, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_avatar);
			holder.unread = (TextView) convertView.findViewById(R.id.conversation_unread);
			holder.name = (TextView) convertView.findViewById(R.id.conversation_name);
			holder.message = (TextView) convertView.findViewById(R.id.conversation_message);
			holder.time = (TextView) convertView.findViewById(R.id.conversation_time);
			holder.sendFail = (ImageView) convertView.findViewById(R.id.conversation_send_fail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmppMsg msg = getItem(position);
		if (msg == null) {
			return convertView;
		}
		// A pinned chat (the list puts it first) stands out by its background.
		convertView.setBackgroundColor(msg.isTopNews()
				? mContext.getResources().getColor(R.color.conversation_top_bg) : Color.TRANSPARENT);
		holder.name.setText(getTitle(msg));
		holder.message.setText(getSummary(msg));
		holder.time.setText(formatTime(msg.getTranstime()));
		holder.sendFail.setVisibility(msg.getType() == ChatModel.SEND_TYPE && msg.getSendStatus() == 1
				? View.VISIBLE : View.GONE);
		showUnread(holder.unread, msg);
		showAvatar(holder.avatar, msg);
		return convertView;
	}

	private void showUnread(TextView view, XmppMsg msg) {
		int count = msg.getNotread();
		// A muted group (shield status 2) keeps its messages but shows no count.
		if (count <= 0 || msg.getShieldStatus() == 2) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(count > 99 ? mContext.getString(R.string.more_msg) : String.valueOf(count));
		}
	}

	protected void showAvatar(ImageView view, XmppMsg msg) {
		if (!StringUtils.isEmpty(msg.getGroupId())) {
			view.setImageResource(R.drawable.group);
		} else if (msg.getSys() > 0 && !SysType.APPLY_SUCCESS.getSysTypeValue().equals(msg.getSysType())) {
			view.setImageResource(R.drawable.group_notice);
		} else {
			view.setImageResource(R.drawable.photo_default);
			appContext.getBitmapManager().displayAvatarImage(
					Constants.buildChatAvatarUrl(msg.getfriendIdWithServerName()), view);
		}
	}

	/** The conversation's name: the group's, the kind of notice, or the contact's. */
	public String getTitle(XmppMsg msg) {
		if (!StringUtils.isEmpty(msg.getGroupId())) {
			return StringUtils.isEmpty(msg.getGroupName()) ? msg.getGroupId() : msg.getGroupName();
		}
		int sysTitle = getSysTitle(msg.getSysType());
		if (sysTitle != 0) {
			return mContext.getString(sysTitle);
		}
		if (!StringUtils.isEmpty(msg.getUserName())) {
			return msg.getUserName();
		}
		return chatUtils.trimFriendId(msg.getFriendid());
	}

	/** The string naming a kind of system notice, or 0 for a chat with a person. */
	protected int getSysTitle(String sysType) {
		SysType type = SysType.getByName(sysType);
		if (type == null || sysType == null || sysType.length() == 0) {
			return 0;
		}
		switch (type) {
		case NEW_APPLY:
		case NEW_GROUP_APPLY:
			return R.string.conversation_title_apply;
		case LETTER:
			return R.string.conversation_title_letter;
		case NEW_HOMEWORK:
		case HOMEWORK_REMIND:
		case HOMEWORK_CORRECTED:
			return R.string.conversation_title_homework;
		case NEW_EXAM:
		case EXAM_REMIND:
			return R.string.conversation_title_exam;
		case NEW_FEED:
			return R.string.conversation_title_feed;
		case NEW_NOTICE:
			return R.string.conversation_title_notice;
		case SCORE_PUBLISH:
			return R.string.conversation_title_score;
		case NEW_MICRO:
			return R.string.conversation_title_micro;
		case NEW_CLASS_FILE:
			return R.string.conversation_title_class_file;
		case NEW_CLASS_ALBUM:
			return R.string.conversation_title_class_album;
		case APP_MSG:
			return R.string.conversation_title_app_msg;
		default:
			return 0;
		}
	}

	/** The last message as one line: its text, or what kind of attachment it is. */
	public String getSummary(XmppMsg msg) {
		String text;
		if (msg.getSys() > 0) {
			text = !StringUtils.isEmpty(msg.getMessage()) ? msg.getMessage() : msg.getName();
		} else {
			switch (msg.getMessageType()) {
			case ChatModel.TYPE_PICTURE:
				text = mContext.getString(R.string.conversation_msg_picture);
				break;
			case ChatModel.TYPE_VOICE:
				text = mContext.getString(R.string.conversation_msg_voice);
				break;
			case ChatModel.TYPE_FILE:
			case ChatModel.TYPE_SHOOT:
				text = mContext.getString(R.string.conversation_msg_file)
						+ (StringUtils.isEmpty(msg.getName()) ? "" : " " + msg.getName());
				break;
			default:
				text = msg.getMessage();
				break;
			}
			// In a group the sender of a received message is named before it.
			if (!StringUtils.isEmpty(msg.getGroupId()) && msg.getType() == ChatModel.RECEIVE_TYPE
					&& !StringUtils.isEmpty(msg.getUserName())) {
				text = msg.getUserName() + ": " + (text == null ? "" : text);
			}
		}
		return text == null ? "" : text;
	}

	/** "HH:mm" for today, "MM-dd" for this year, else "yyyy-MM-dd". */
	public static String formatTime(Date time) {
		if (time == null || time.getTime() <= 0) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
				return DateUtils.formatDate(time, "HH:mm");
			}
			return DateUtils.formatDate(time, "MM-dd");
		}
		return DateUtils.formatDay(time);
	}

	static class ViewHolder {
		ImageView avatar;
		TextView unread;
		TextView name;
		TextView message;
		TextView time;
		ImageView sendFail;
	}
}
