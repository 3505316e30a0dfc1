/*
 * Renders a chat conversation's XmppMsg list as ListView rows: plain notices, group-resource
 * notices, text, voice and picture bubbles, file rows and video rows, each in a received (left) or
 * sent (right) layout. getView asks getItemViewType for the row kind and hands off to a builder
 * for that kind, and each builder reuses its views through a holder object kept in the row's tag.
 * Long presses fill the shared operationsList, record operatePosition and show the one menu dialog
 * built in the constructor; the dialog's item click then reads both to copy, forward, delete,
 * save, mail or switch the speaker. Taps that need the hosting screen go out through
 * mInputListener as InputAction codes, and isChatRecord switches the adapter to a read-only
 * history mode.
 */
package cn.com.belterix.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.ForwardViewActivity;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.BaseExtra;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.LinkHelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ChatBitmapProcessor;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.ChatImageView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HorizontalProgressBarWithNumber;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.groupcenter.bean.GroupAlbumExtra;
import cn.com.belterix.groupcenter.bean.GroupFileExtra;
import cn.com.belterix.groupcenter.bean.GroupNoticeExtra;
import cn.com.belterix.mail.view.MailSendActivity;
import cn.com.belterix.onlinedisk.ui.activity.OnlineDiskChooseFileActivity;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.lidroid.xutils.db.DbException;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.ImageLoaderBuilder;
import com.utils.ImageloadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends ArrayListAdapter<XmppMsg> implements View.OnClickListener{
    /**
     * Used only by the Copy menu entry to put a text message on the system clipboard.
     */
    private  ClipboardManager clipboardManager;
	/**
	 * Avatar URL of the signed-in user, built once from the host id; every sent row shows it
	 * instead of a per-message avatar.
	 */
	private String myPhotoUrl;
	/**
	 * Minimum width and height, 90dp in pixels, given to a picture whose message has no stored
	 * width.
	 */
	private int minPicSize;
	/**
	 * Voice bubble growth in pixels per unit of message length; the constructor replaces the
	 * initial 60 with (maxLen - minLen) / 60.
	 */
	private int scale = 60;
	private LinkHelper linkHelper;

	/**
	 * Backs the operation dialog and wraps operationsList directly, so after each refill of that
	 * list it must be notified to redraw.
	 */
	ListDialogAdapter adtReceiver;
	private FoxListViewDialog dialogOperater;
	/**
	 * Menu entries shared by all rows: each long press clears and refills it, and the dialog's
	 * item click reads the tapped entry from it by position.
	 */
	List<TagItem> operationsList = new ArrayList<>();
	private InputAcitonListener mInputListener;
	/**
	 * Index into mList of the message the open menu acts on; set by each long press before the
	 * dialog is shown, -1 until the first one.
	 */
	int operatePosition = -1;
	/**
	 * Rotation for the "sending" icon, created on first use by getAnimation and shared by every
	 * row.
	 */
	private Animation animSending;
    /**
     * History mode: while true, profile taps do nothing, read marks and the new-voice dot are not
     * shown, and long presses offer at most Copy on text.
     */
    private boolean isChatRecord;
    
    
	/**
	 * Widest voice bubble in pixels, reached at a length of 60 or more.
	 */
	private int maxLen;
	/**
	 * Narrowest voice bubble in pixels, used at a length of zero.
	 */
	private int minLen;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * Used only to trim friend ids before opening a profile.
	 */
	private ChatUtils builder;
	/**
	 * Localized friend-request title; a non-system message whose name equals it is drawn as a
	 * plain notice row.
	 */
	private String applyName;
	
	
	/**
	 * Resend tap on a failed file row: the icon hides at once, and the tag it carries is the
	 * XmppMsg that getFileView stored on it, passed on with ACTION_2.
	 */
	private final View.OnClickListener OnResendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mInputListener != null) {
				v.setVisibility(View.GONE);
				mInputListener.onInputListener(InputAction.ACTION_2, v.getTag());
			}
		}
	};
	
	/**
	 * Whether a tap on a link in a message opens it: off while the long-press menu of a message is
	 * up, so the tap that ends the long press opens nothing.
	 */
	private boolean linkViewClick = true;

	public boolean isLinkViewClick() {
		return linkViewClick;
	}

	/**
	 * Set false when a long-press menu opens and back to true by the dialog's hide callback.
	 */
	public void setLinkViewClick(boolean linkViewClick) {
		this.linkViewClick = linkViewClick;
	}

	/**
	 * Handles link taps in text bubbles: URLs open through UIhelper, any other link text goes to
	 * LinkHelper's phone dialog, created on first need. It returns true even while taps are off,
	 * so the tap is always consumed.
	 */
	private LinkTextView.OnLinkClickListener linkClickListener = new LinkTextView.OnLinkClickListener() {  
        
        @Override  
        public boolean onLinkClick(String url) {  
        	if(isLinkViewClick()){
				if(StringUtils.isUrl(url)){
					UIhelper.loadDateWithUrl(mContext, url, url);
				}else{
					if(linkHelper==null){
						linkHelper=new LinkHelper(mContext);
					}
					linkHelper.showTelDialog(url);
				}
				
			}
        	return true;  
        }  
    };
    /**
     * Parse a message's extras JSON into the typed bean for a group album, group file or group
     * notice.
     */
    private AlbumExtraBuilder albumBuilder = new AlbumExtraBuilder();
    private FileExtraBuilder fileBuilder = new FileExtraBuilder();
    private NoticeExtraBuilder noticeBuilder = new NoticeExtraBuilder();
    private AppContext appContext = AppContext.getInstance();
    /**
     * Passed to LinkTextView.setLinkText each time a text bubble is bound.
     */
    private ImageSpanUtils imageSpanUtils;
    /**
     * Start as the chat image dimension resources, but every picture or video bind overwrites them
     * with that message's clamped size, so they act as scratch values rather than settings.
     */
    private int singleImageWidth;
    private int singleImageHeight;
    /**
     * Read once here; only when true do sent rows look up the read-status view, so tvReadStatus
     * stays null for other users and the read-mark code skips.
     */
    private boolean isTeacher;
    /**
     * Progress window shown while a picture is downloaded for the save or mail menu entries;
     * created on the first such download.
     */
    private LoadingWindow mLoading;

	/**
	 * Should be set before rows are drawn, since every bind and every long press reads the flag.
	 */
	public void setChatRecord(boolean isChatRecord) {
		this.isChatRecord = isChatRecord;
	}
	/**
	 * Lengths under 60 grow linearly from minLen; 60 or more are capped at maxLen. Example with
	 * minLen 100 and maxLen 400: scale is 5, so a length of 10 gives 150 and 59 gives 395.
	 */
	private int getRecordViewWidth(long length) {
		if(length<60){
			return (int) (minLen + scale * length);
		}else{
			return maxLen;
		}
        
    }
	/**
	 * Resolves dimensions, the host's avatar and role, and builds the one operation dialog reused
	 * for every long press. scale is recomputed with integer division, so with minLen 100 and
	 * maxLen 230 it is 130 / 60 = 2.
	 */
	public ChatAdapter(Activity context) {
		super(context);
		clipboardManager=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		myPhotoUrl = Constants.buildChatAvatarUrl(appContext.getHost().getId());
		imageSpanUtils = new ImageSpanUtils();
		singleImageWidth = (int) context.getResources().getDimension(R.dimen.chat_view_image_width);
		singleImageHeight = (int) context.getResources().getDimension(R.dimen.chat_view_image_height);
		minPicSize = UIhelper.dpToPx(90);
		initOperaDialog();
		builder = new ChatUtils();
		applyName = mContext.getResources().getString(R.string.view_title_friends_apply);
		isTeacher = appContext.getHost().isTeacher();
		// Looked up from the bean factory; the field is declared at the end of the class.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		maxLen = context.getResources().getDimensionPixelSize(R.dimen.max_voice_length);
		minLen = context.getResources().getDimensionPixelSize(R.dimen.min_voice_length);
		scale = (maxLen - minLen) / 60;
		paddingLeft = mContext.getResources().getDimensionPixelSize(R.dimen.item_chat_balloon_padding_left);
		paddingRight = mContext.getResources().getDimensionPixelSize(R.dimen.item_chat_balloon_padding_right);
		
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later edits to it show once
	 * notifyDataSetChanged is called.
	 */
	public ChatAdapter(Activity activity, List<XmppMsg> datas) {
		this(activity);
		mList = datas;
	}
	

	/**
	 * Adds a debug log line to every refresh.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		LogUtils.d("FleafImageLoader about notifyDataSetChanged");
	}

	/**
	 * Covers the values 0 to 7 that getItemViewType returns for non-null messages.
	 */
	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Maps a message to a row kind: 0 and 1 text/voice/picture (from getType), 2 plain notice, 3
	 * group-resource notice, 4/5 received/sent file, 6/7 received/sent video, and -1 for a null
	 * entry. The call can change the message through getIosFileType, so a later call for the same
	 * position may take a different branch.
	 */
	@Override
	public int getItemViewType(int position) {
		XmppMsg msgItem = mList.get(position);
		int viewType = 6;
		if (msgItem == null) {
			viewType = -1;
		} else if (msgItem.getMessageType() == 99) {
			// Message type 99 is drawn as a video row: 7 when getType is non-zero, otherwise the
			// default 6.
			if (msgItem.getType() != 0) {
				viewType = 7;
			}
		} else if (msgItem.getMessageType() >= 3) {
			if (msgItem.getType() == 0) {
				if (msgItem.getMessageType() == 4) {
					// Message type 4 is sorted by file extension instead of by thumbnail.
					viewType = getIosFileType(msgItem);
				} else {
					// A received message with a thumbnail and a positive length is a video row
					// (6); without a thumbnail or with zero length it is a file row (4).
					viewType = TextUtils.isEmpty(msgItem.getThumb()) ? 4 : (msgItem.getLength() > 0 ? 6 : 4);
				}
			} else {
				// A sent message with a local thumbnail path is a video row (7); otherwise it is a
				// file row (5).
				viewType = !TextUtils.isEmpty(msgItem.getThumbPath()) ? 7 : 5;
			}
		} else if (msgItem.getSys() == 0) {
			// Friend-request messages and shieldStatus 6 become plain notice rows; anything else
			// uses getType as the view type, and getView draws 0 on the left layout and every
			// other value on the right.
			viewType = applyName.equals(msgItem.getName()) || msgItem.getShieldStatus() == 6 ? 2 : msgItem.getType();
		} else {
			// Only the three new-group-resource system types get the richer row, and only when
			// extras are present to parse; every other system message is a plain notice.
			if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(msgItem.getSysType())
					|| SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(msgItem.getSysType())
					|| SysType.NEW_GROUP_NOTICE.getSysTypeValue().equals(msgItem.getSysType())) {
				if (msgItem.getExtras() != null)
					viewType = 3;
				else
					viewType = 2;
			} else {
				viewType = 2;
			}
		}
		return viewType;
	}

	/**
	 * An image extension rewrites the message to type 1 so it is drawn as a picture bubble on the
	 * side given by getType; a video extension clears its thumbnail and stays a file row (4), as
	 * does any other extension.
	 */
	private int getIosFileType(XmppMsg msgItem) {
		int viewType = 4;
		String suffix = FileUtils.getExt(msgItem.getName());
		if (FileUtils.isImage(suffix)) {
			msgItem.setMessageType(1);
			viewType = msgItem.getType();
		} else if (FileUtils.isVideo(suffix)) {
			msgItem.setThumb(null);
		}
		return viewType;
	}

	/**
	 * Builds a group-resource notice row; the sysType picks which builder parses the extras, and
	 * anything other than file or album is parsed as a notice. The parsed extra and sysType are
	 * put in the body's tags for onClick.
	 */
	private View getCusSysMsgView(final int pos, View convertView) {
		CusSysViewHolder holder;
		if (convertView == null) {
			holder = new CusSysViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_sys_left, null);
			holder.text = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.dateText = (TextView) convertView.findViewById(R.id.chat_time_mark);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image_file);
			holder.image2 = (ImageView) convertView.findViewById(R.id.item_chat_photo);
			holder.view = convertView.findViewById(R.id.message_body);
			convertView.setTag(holder);
		} else {
			holder = (CusSysViewHolder) convertView.getTag();
		}
		final XmppMsg msgItem = mList.get(pos);
		holder.text.setText(msgItem.getMessage());

		BaseExtra extra;
		
		if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(msgItem.getSysType())) {
			extra = fileBuilder.build(msgItem.getExtras());
			holder.image1.setImageResource(R.drawable.icon_file_folder);
		} else if (SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(msgItem.getSysType())) {
			extra = albumBuilder.build(msgItem.getExtras());
			holder.image1.setImageResource(R.drawable.icon_upload_album);
		} else {
			extra = noticeBuilder.build(msgItem.getExtras());
			holder.image1.setImageResource(R.drawable.group_notice);
		}
		
		// Uid and name come from the parsed extra, not from the message; the avatar opens that
		// profile only when the uid is non-empty.
		final String fid = extra.getUid();
		final String name = extra.getName();
		
		if(!TextUtils.isEmpty(fid)){
			holder.image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seeProfile(fid, name);
				}
			});
		}
		
		appContext.getBitmapManager().displayAvatarImage(Constants.buildChatAvatarUrl(fid), holder.image2);
		
		// Long press on the avatar sends ACTION_AT_OTHER with the extra's name; the listener is
		// removed when the message has no user name so a recycled row does not keep an old one.
		if (!StringUtils.isEmpty(msgItem.getUserName())) {
			holder.image2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mInputListener != null) {
						mInputListener.onInputListener(InputAction.ACTION_AT_OTHER, name);
					}
					return true;
				}
			});
		} else {
			holder.image2.setOnLongClickListener(null);
		}
		
		// Both tags are read back in onClick when the body is tapped.
		holder.view.setTag(R.id.systype, msgItem.getSysType());
		holder.view.setTag(R.id.extra, extra);
		holder.view.setOnClickListener(this);
		
		if (adjustNeedUpdateTime(pos)) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(DateUtils.getDateToStr(msgItem.getTranstime().getTime()));
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class CusSysViewHolder {
		ImageView image1;
		ImageView image2;
		TextView text;
		TextView dateText;
		View view;
	}

	/**
	 * Plain notice row: shieldStatus 6 shows only the history divider and hides date and text; any
	 * other message shows its time and text.
	 */
	private View getSysMsgView(int pos, View convertView) {
		SysMessageHolder holder;
		XmppMsg xMsg = mList.get(pos);
		if (convertView == null) {
			holder = new SysMessageHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_friend_news, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.item_chat_system_transtime);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.item_chat_system_message);
			holder.view = convertView.findViewById(R.id.history_divider);
			convertView.setTag(holder);
		} else {
			holder = (SysMessageHolder) convertView.getTag();
		}
		if(xMsg.getShieldStatus()==6){
			holder.view.setVisibility(View.VISIBLE);
			holder.tvDate.setVisibility(View.GONE);
			holder.tvMessage.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.GONE);
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.tvDate.setText(DateUtils.getDateToStr(xMsg.getTranstime().getTime()));
			holder.tvMessage.setText(xMsg.getMessage());
		}
		
		return convertView;
	}

	/**
	 * Row kinds 2 to 7 are built by their own helpers; the rest are text, voice and picture
	 * bubbles built here, inflating the left layout for kind 0 and the right layout otherwise.
	 * ListView hands back a convertView only from the same kind, so a reused holder matches its
	 * layout.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		final ChatMessageHolder holder;
		final XmppMsg msgItem = mList.get(position);
		if (getItemViewType(pos) == 2) {
			convertView = getSysMsgView(pos, convertView);
		} else if (getItemViewType(pos) == 3) {
			convertView = getCusSysMsgView(pos, convertView);
		} else if (getItemViewType(pos) == 4 || getItemViewType(pos) == 5) {
			convertView = getFileView(pos, convertView);
		} else if (getItemViewType(pos) == 6 || getItemViewType(pos) == 7) {
			convertView = getVideoRow(pos, convertView);
		} else {
			// Left-only fields (ivNewVoice, chatMessageName) stay null on right rows and
			// right-only ones (ivSending, tvReadStatus) stay null on left rows; later code
			// null-checks them.
			if (convertView == null) {
				holder = new ChatMessageHolder();
				if (getItemViewType(pos) == 0) {
					convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_left, null);
					holder.ivNewVoice = convertView.findViewById(R.id.image_new_voice);
					holder.chatMessageName =(TextView) convertView.findViewById(R.id.item_chat_message_name);
				} else {
					convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_right, null);
					holder.ivSending = (ImageView) convertView.findViewById(R.id.item_chat_state_sending);
					if(isTeacher)
						holder.tvReadStatus = (TextView) convertView.findViewById(R.id.chat_read_status);
				}
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_chat_photo);
				holder.llBalloon = convertView.findViewById(R.id.item_chat_message_body);
				holder.ivPictures = (LinearLayout) convertView.findViewById(R.id.item_chat_pictures);
				holder.tvCreateDate = (TextView) convertView.findViewById(R.id.chat_time_mark);
				holder.llVoice = (LinearLayout) convertView.findViewById(R.id.item_chat_voice);
				holder.ivVoice = (ImageView) convertView.findViewById(R.id.item_chat_voice_icon);
				holder.tvVoice = (TextView) convertView.findViewById(R.id.item_chat_voice_length);
				holder.tvWords = (LinkTextView) convertView.findViewById(R.id.item_chat_words);
				convertView.setTag(holder);
			} else {
				holder = (ChatMessageHolder) convertView.getTag();
			}
			// Avatar tap opens the sender's profile on received rows and the host's own profile on
			// sent rows.
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getItemViewType(pos)==0){
						seeProfile(builder.trimFriendId(msgItem.getFriendid()), builder.trimFriendId(msgItem.getfriendIdWithServerName()));
					}else{
						seeProfile(appContext.getHost().getId(), appContext.getHost().getName());
					}
				}
			});
			// The sender's name and the @ long press are only offered in group chats, i.e. when
			// groupId is non-empty.
			boolean isGroup=(StringUtils.isEmpty(msgItem.getGroupId())?false:true);
			if (getItemViewType(pos) == 0) {
				appContext.getBitmapManager().displayAvatarImage(Constants.buildChatAvatarUrl(msgItem.getfriendIdWithServerName()), holder.ivPhoto);
				if (!StringUtils.isEmpty(msgItem.getUserName())&&isGroup) {
					if(holder.chatMessageName!=null){
						holder.chatMessageName.setVisibility(View.VISIBLE);
						holder.chatMessageName.setText(msgItem.getUserName());
					}
					
					holder.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if (mInputListener != null) {
								 mInputListener.onInputListener(InputAction.ACTION_AT_OTHER, msgItem.getUserName());
							}
							return true;
						}
					});
				} else {
					// Reset on received rows because a recycled row may still hold a group
					// sender's name and long-press listener.
					if(holder.chatMessageName!=null){
						holder.ivPhoto.setOnLongClickListener(null);
						holder.chatMessageName.setVisibility(View.GONE);
					}
					
				}
			} else {
				appContext.getBitmapManager().displayAvatarImage(myPhotoUrl, holder.ivPhoto);
			}

			// Hidden on every bind so a recycled row does not keep the dot; the voice case below
			// may show it again.
			if (holder.ivNewVoice != null) {
				holder.ivNewVoice.setVisibility(View.GONE);
			}
			// Balloon padding is mirrored between received and sent rows, and pictures drop the
			// inner padding on one side.
			if(getItemViewType(pos)==0){
				if(msgItem.getMessageType()==1){
					holder.llBalloon.setPadding(0, 0, paddingRight, 0);
				}else{
					holder.llBalloon.setPadding(paddingLeft, 0, paddingRight, 0);
				}
			}else{
				if(msgItem.getMessageType()==1){
					holder.llBalloon.setPadding(paddingRight, 0, 0, 0);
				}else{
					holder.llBalloon.setPadding(paddingRight, 0, paddingLeft, 0);
				}
			}
			
			// Only types 0 (text), 2 (voice) and 1 (picture) set which of the three content views
			// shows; other values leave them as the previous bind left them.
			switch (msgItem.getMessageType()) {
			case 0:
				holder.ivPictures.setVisibility(View.GONE);
				holder.llVoice.setVisibility(View.GONE);
				holder.tvWords.setVisibility(View.VISIBLE);
				holder.tvWords.setLinkText(imageSpanUtils, msgItem.getMessage());
				holder.tvWords.setOnLongClickListener(new CustomLongClickListener(msgItem.getMessageType(), pos));
				holder.tvWords.setLinkClickListener(linkClickListener);
				break;
			case 2:
				
				holder.ivPictures.setVisibility(View.GONE);
				holder.llVoice.setVisibility(View.VISIBLE);
				// Bubble width follows the message length through getRecordViewWidth.
				ViewGroup.LayoutParams params = holder.llVoice.getLayoutParams();
				params.width = getRecordViewWidth(msgItem.getLength());
				holder.llVoice.setLayoutParams(params);
				holder.tvWords.setVisibility(View.GONE);
				if (msgItem.getLength() > 0) {
					String timeLong = DateUtils.formatTime(msgItem.getLength());
					holder.tvVoice.setVisibility(View.VISIBLE);
					holder.tvVoice.setText(timeLong);
				} else {
					holder.tvVoice.setVisibility(View.GONE);
				}
				if (holder.ivNewVoice != null) {
					// The unplayed dot shows when the voice has no local file yet, the list is not
					// history, and shieldStatus is not 3.
					if (msgItem.getLocalPath() == null && !isChatRecord&&msgItem.getShieldStatus()!=3) // not play yet
						holder.ivNewVoice.setVisibility(View.VISIBLE);
				}

				break;
			case 1:
				holder.ivPictures.setVisibility(View.VISIBLE);
				holder.llVoice.setVisibility(View.GONE);
				holder.tvWords.setVisibility(View.GONE);

				// The picture container is reused, so old children are removed before a new image
				// view is added; without this, recycled rows would stack pictures.
				holder.ivPictures.removeAllViews();
				loadOnePicture(holder.ivPictures, msgItem);
				break;
			}
			// The time header shows on the first row and wherever adjustNeedUpdateTime finds a big
			// enough gap from the previous message.
			if (adjustNeedUpdateTime(position)) {
				holder.tvCreateDate.setVisibility(View.VISIBLE);
				if (msgItem.getTranstime() != null) {
					holder.tvCreateDate.setText(DateUtils.getDateToStr(msgItem.getTranstime().getTime()));
				}
			} else {
				holder.tvCreateDate.setVisibility(View.GONE);
			}
			
			showMessageSendState(msgItem, holder);

			// Pictures and type 3 get a transparent background; other types get the left or right
			// balloon by row side.
			if (msgItem.getMessageType() == 1 || msgItem.getMessageType() == 3) {
				holder.llBalloon.setBackgroundResource(R.drawable.transparent_rect_bg);
			} else {
				if (getItemViewType(pos) == 0) {
					holder.llBalloon.setBackgroundResource(R.drawable.widget_chat_balloon_left);
				} else {
					holder.llBalloon.setBackgroundResource(R.drawable.widget_chat_balloon_right);
				}
			}
			// Balloon tap opens the gallery for pictures and sends ACTION_1 with the message and
			// position for voice; other types do nothing.
			holder.llBalloon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (msgItem.getMessageType()) {
					case 1:
						loadBigPictures(msgItem);
						break;
					case 2:
						
						if (mInputListener != null) {
							mInputListener.onInputListener(InputAction.ACTION_1, msgItem, pos);
						}
						break;
					}

				}
			});

			holder.llBalloon.setOnLongClickListener(new CustomLongClickListener(msgItem.getMessageType(), pos));
			// The voice icon's background must be an AnimationDrawable. It runs while the message
			// is playing; otherwise it is stopped and reset to frame 0. The isRunning checks stop
			// each rebind from restarting it.
			AnimationDrawable ad = (AnimationDrawable) holder.ivVoice.getBackground();
			if (msgItem.isPlayAudio()) {
				if (!ad.isRunning()) {
					ad.start();
				}
			} else {
				if (ad.isRunning()) {
					ad.stop();
					ad.selectDrawable(0);
				}
			}
			// Read marks show outside history, on sent rows of a teacher, in chats whose groupId
			// is null, once the send status is -2. getR() == 1 shows the read text in gray; any
			// other value shows the reached text in the theme color.
			if(!isChatRecord){
				if((holder.tvReadStatus != null)&&(msgItem.getGroupId()==null) && (-2==msgItem.getSendStatus())){
					holder.tvReadStatus.setVisibility(View.VISIBLE);
					if (1 == msgItem.getR()) {
						holder.tvReadStatus.setText(R.string.item_chat_message_read);
						holder.tvReadStatus.setTextColor(Color.GRAY);
					} else {
						holder.tvReadStatus.setText(R.string.item_chat_message_reach);
						holder.tvReadStatus.setTextColor(mContext.getResources().getColor(R.color.theme_color));
					}
				}else{
					if(holder.tvReadStatus != null){
						holder.tvReadStatus.setVisibility(View.GONE);
					}
				}
			}

		}

		return convertView;
	}

	/**
	 * Drives the status icon on sent rows (left rows have no ivSending and are untouched): -1
	 * spins the loading icon unless progress is 100 or the type is 3, -2 hides it, and 1 shows the
	 * failure icon, whose tap sends ACTION_2 with the message. Other statuses change nothing.
	 */
	public void showMessageSendState(XmppMsg msgItem, ChatMessageHolder holder) {
		switch (msgItem.getSendStatus()) {
		case -1:// sending
			if (holder.ivSending != null) {
				holder.ivSending.setOnClickListener(null);
				if(msgItem.getProgress()!=100&&msgItem.getMessageType()!=3){
					holder.ivSending.setImageResource(R.drawable.icon_loading_white_green3);
					holder.ivSending.setVisibility(View.VISIBLE);
					holder.ivSending.startAnimation(getAnimation());
				}
				
			}
			break;
		case -2:
			if (holder.ivSending != null) {
				holder.ivSending.setVisibility(View.GONE);
				holder.ivSending.clearAnimation();
				holder.ivSending.setOnClickListener(null);
				
			}
			break;
		case 1:// failed to send
			if (holder.ivSending != null) {
				holder.ivSending.setVisibility(View.VISIBLE);
				holder.ivSending.setImageResource(R.drawable.send_fail_nor);
				holder.ivSending.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mInputListener != null) {
							mInputListener.onInputListener(InputAction.ACTION_2, msgItem);
						}
					}
				});
				holder.ivSending.clearAnimation();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds a file row: view type 4 is received (left, with a download status), 5 is sent (right,
	 * with a resend icon). isReciveType is worked out from the view type whether the row is new or
	 * recycled.
	 */
	private View getFileView(final int pos, View convertView) {
		FileViewHodler holder;
		boolean isReciveType = false;
		if (convertView == null) {
			holder = new FileViewHodler();
			if (getItemViewType(pos) == 4) {
				isReciveType = true;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_left_file, null);
				holder.chatMessageName = (TextView) convertView.findViewById(R.id.item_chat_message_name);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_right_file, null);
				holder.sendFailTipV = (ImageView) convertView.findViewById(R.id.item_chat_state_sending);
			}
			holder.fileLayout = convertView.findViewById(R.id.item_chat_file);
			holder.fileProgress = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.progress);
			holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.tvFileStatus = (TextView) convertView.findViewById(R.id.tv_file_status);
			holder.imageFile = (ImageView) convertView.findViewById(R.id.image_file);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_chat_photo);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.chat_time_mark);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHodler) convertView.getTag();
			if (getItemViewType(pos) == 4) {
				isReciveType = true;
			}
		}
		final XmppMsg msgItem = mList.get(pos);
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getItemViewType(pos)==4){
					seeProfile(builder.trimFriendId(msgItem.getFriendid()), builder.trimFriendId(msgItem.getfriendIdWithServerName()));
				}else{
					seeProfile(appContext.getHost().getId(), appContext.getHost().getName());
				}
			}
		});
		boolean isGroup=(StringUtils.isEmpty(msgItem.getGroupId())?false:true);
		if (isReciveType) {
			appContext.getBitmapManager().displayAvatarImage(Constants.buildChatAvatarUrl(msgItem.getfriendIdWithServerName()), holder.ivPhoto);
			if (!StringUtils.isEmpty(msgItem.getUserName())&&isGroup) {
				if(holder.chatMessageName!=null){
					holder.chatMessageName.setVisibility(View.VISIBLE);
					holder.chatMessageName.setText(msgItem.getUserName());
				}
				
				holder.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mInputListener != null) {
							mInputListener.onInputListener(InputAction.ACTION_AT_OTHER, msgItem.getUserName());
						}
						return true;
					}
				});
			} else {
				if(holder.chatMessageName!=null){
					holder.ivPhoto.setOnLongClickListener(null);
					holder.chatMessageName.setVisibility(View.GONE);
				}
				
			}
		} else {
			appContext.getBitmapManager().displayAvatarImage(myPhotoUrl, holder.ivPhoto);
		}

		holder.tvFileName.setText(msgItem.getName());
		if (adjustNeedUpdateTime(pos)) {
			holder.tvCreateDate.setVisibility(View.VISIBLE);
			if (msgItem.getTranstime() != null) {
				holder.tvCreateDate.setText(DateUtils.getDateToStr(msgItem.getTranstime().getTime()));
			}
		} else {
			holder.tvCreateDate.setVisibility(View.GONE);
		}
		// The icon and the tap depend on the entry: folders and files with an extension send
		// ACTION_3 with message and position; entries without an extension are group resources,
		// tagged by sysType and handled in onClick.
		String suffix = FileUtils.getExt(msgItem.getName());
		if (msgItem.isDirectory()) {
			holder.imageFile.setImageResource(R.drawable.icon_upload_file);
			holder.fileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInputListener != null) {
						mInputListener.onInputListener(InputAction.ACTION_3, msgItem, pos);
					}
					// The list is refreshed after the listener runs so the row can show a new
					// progress or status.
					notifyDataSetChanged();
				}
			});

		} else if (TextUtils.isEmpty(suffix)) {
			// Documents and videos both jump to the group file list, so they get the
			// NEW_GROUP_FILE tag.
			if (SysType.DOCUMENT.getSysTypeValue().equals(msgItem.getSysType())) {
				holder.imageFile.setImageResource(R.drawable.icon_upload_file);
				holder.fileLayout.setTag(R.id.systype, SysType.NEW_GROUP_FILE.getSysTypeValue());
			} else if (SysType.VIDEO.getSysTypeValue().equals(msgItem.getSysType())) {
				holder.imageFile.setImageResource(R.drawable.icon_upload_video);
				holder.fileLayout.setTag(R.id.systype, SysType.NEW_GROUP_FILE.getSysTypeValue());
			}else if (SysType.GROUP_NOTICE.getSysTypeValue().equals(msgItem.getSysType())) {
				if(isReciveType){
					holder.imageFile.setImageResource(R.drawable.group_notice);
				}else{
					holder.imageFile.setImageResource(R.drawable.group_notice_white);
				}
				
				holder.fileLayout.setTag(R.id.systype, SysType.NEW_GROUP_NOTICE.getSysTypeValue());
			} else {
				
				 albumBuilder.build(msgItem.getExtras()); 
				 setRoundBitmap(holder.imageFile, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_upload_album));
				 holder.fileLayout.setTag(R.id.systype, SysType.NEW_GROUP_ALBUM.getSysTypeValue());
				 // Any other extension-less entry is treated as a group album; its parsed extra
				 // goes in the tag so onClick can pass it with ACTION_JUMP_GROUP_ALBUM.
				 BaseExtra extra1 = albumBuilder.build(msgItem.getExtras()); 
				 holder.fileLayout.setTag(R.id.extra, extra1);
			}
			holder.fileLayout.setOnClickListener(this);

		} else {
			setRoundBitmap(holder.imageFile, UIhelper.getFileBm(mContext, suffix));
			holder.fileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInputListener != null) {
						mInputListener.onInputListener(InputAction.ACTION_3, msgItem, pos);
					}
					notifyDataSetChanged();
				}
			});
		}
		// Size text prefers length, falls back to size, and hides when neither is positive.
		if (msgItem.getLength() > 0) {
			String fileSize = FileUtils.formatFileSize(msgItem.getLength());
			holder.tvFileSize.setText(fileSize);
			holder.tvFileSize.setVisibility(View.VISIBLE);
		} else if(msgItem.getSize()>0){
			String fileSize = FileUtils.formatFileSize(msgItem.getSize());
			holder.tvFileSize.setText(fileSize);
			holder.tvFileSize.setVisibility(View.VISIBLE);
		}else{
			holder.tvFileSize.setVisibility(View.GONE);
		}
		
		// A running download for this uuid overrides the stored progress; -1 and 100 hide the bar,
		// so 40 shows the bar at 40.
		Map<String, DownLoaderProxy.Task> tasks = DownLoaderProxy.getDownloader().getAllTask();
		if (tasks.containsKey(msgItem.getUuid())) {
			msgItem.setProgress(tasks.get(msgItem.getUuid()).getProgress());
		}
		if (msgItem.getProgress() == -1 || msgItem.getProgress() == 100) {
			holder.fileProgress.setVisibility(View.GONE);
		} else {
			holder.fileProgress.setVisibility(View.VISIBLE);
			holder.fileProgress.setProgress(msgItem.getProgress());
		}
		// File rows always use the type 3 menu, with the sysType deciding whether Forward is
		// offered.
		holder.fileLayout.setOnLongClickListener(new CustomLongClickListener(3, pos,msgItem.getSysType()));
		// Received files show a status: a local path or a file already in the download folder
		// (found by isExist, which also records its path) shows the download text; otherwise
		// shieldStatus 4 shows the failure text and anything else shows not downloaded.
		if(isReciveType){
			holder.tvFileStatus.setVisibility(View.VISIBLE);
			if(msgItem.getLocalPath()==null){
				if(isExist(msgItem)){
					holder.tvFileStatus.setText(R.string.download);
				}else{
					if(msgItem.getShieldStatus()==4){
						holder.tvFileStatus.setText(R.string.download_failed);
					}else{
						holder.tvFileStatus.setText(R.string.no_download);
					}
				}
			}else{
				holder.tvFileStatus.setText(R.string.download);
			}
		}else{
			holder.tvFileStatus.setVisibility(View.GONE);
		}
		// Failed send: the message goes in the icon's tag for OnResendClickListener. Once the file
		// box has been laid out (height > 0), the icon's top margin centres it against the box; on
		// the first layout the height is still 0 and the margin is left alone.
		if (1 == msgItem.getSendStatus()) {
			holder.sendFailTipV.setTag(msgItem);
			if (holder.fileLayout.getHeight() > 0) {
				ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) holder.sendFailTipV.getLayoutParams();
				mp.topMargin = holder.fileLayout.getHeight() / 2 - holder.sendFailTipV.getHeight() / 2;
			}
			holder.sendFailTipV.setOnClickListener(OnResendClickListener);
			holder.sendFailTipV.setVisibility(View.VISIBLE);
		} else {
			if (holder.sendFailTipV != null) {
				holder.sendFailTipV.setVisibility(View.GONE);
				holder.sendFailTipV.setTag(null);
				holder.sendFailTipV.setOnClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * Builds a video row: view type 6 is received (left), 7 sent (right, with send status and read
	 * mark). It shares ChatMessageHolder with the text rows, using its pic, progress, view and
	 * text fields.
	 */
	private View getVideoRow(final int pos, View convertView) {
		final ChatMessageHolder holder;
		if (convertView == null) {
			holder = new ChatMessageHolder();
			if (getItemViewType(pos) == 6) {
				convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_left_video, null);
				holder.chatMessageName = (TextView) convertView.findViewById(R.id.item_chat_message_name);
			} else {
				convertView = mContext.getLayoutInflater().inflate(R.layout.item_chat_right_video, null);
				holder.ivSending = (ImageView) convertView.findViewById(R.id.item_chat_state_sending);
				if(isTeacher)
					holder.tvReadStatus = (TextView) convertView.findViewById(R.id.chat_read_status);
			}
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_chat_photo);
			holder.llBalloon = convertView.findViewById(R.id.item_chat_message_body);
			holder.pic = (ChatImageView) convertView.findViewById(R.id.item_chat_pictures);
			holder.tvCreateDate = (TextView) convertView.findViewById(R.id.chat_time_mark);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.view = convertView.findViewById(R.id.play);
			holder.text = (TextView)convertView.findViewById(R.id.length);
			
			convertView.setTag(holder);
		} else {
			holder = (ChatMessageHolder) convertView.getTag();
		}
		final XmppMsg msgItem = getItem(pos);

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getItemViewType(pos)==6){
					seeProfile(builder.trimFriendId(msgItem.getFriendid()), builder.trimFriendId(msgItem.getfriendIdWithServerName()));
				}else{
					seeProfile(appContext.getHost().getId(), appContext.getHost().getName());
				}
			}
		});

		boolean isGroup=(StringUtils.isEmpty(msgItem.getGroupId())?false:true);
		if (getItemViewType(pos) == 6) {
			appContext.getBitmapManager().displayAvatarImage(Constants.buildChatAvatarUrl(msgItem.getfriendIdWithServerName()), holder.ivPhoto);
			if (!StringUtils.isEmpty(msgItem.getUserName())&&isGroup) {
				if(holder.chatMessageName!=null){
					holder.chatMessageName.setVisibility(View.VISIBLE);
					holder.chatMessageName.setText(msgItem.getUserName());
				}
				
				holder.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mInputListener != null) {
							mInputListener.onInputListener(InputAction.ACTION_AT_OTHER, msgItem.getUserName());
						}
						return true;
					}
				});
			} else {
				if(holder.chatMessageName!=null){
					holder.ivPhoto.setOnLongClickListener(null);
					holder.chatMessageName.setVisibility(View.GONE);
				}
				
			}
		} else {
			appContext.getBitmapManager().displayAvatarImage(myPhotoUrl, holder.ivPhoto);
		}
		loadVideoThum(holder.pic, msgItem);
		if (adjustNeedUpdateTime(pos)) {
			holder.tvCreateDate.setVisibility(View.VISIBLE);
			if (msgItem.getTranstime() != null) {
				holder.tvCreateDate.setText(DateUtils.getDateToStr(msgItem.getTranstime().getTime()));
			}
		} else {
			holder.tvCreateDate.setVisibility(View.GONE);
		}
		showMessageSendState(msgItem, holder);
		// Thumbnail tap sends ACTION_3 with the message only, unlike file rows which also pass the
		// position.
		holder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInputListener != null) {
					mInputListener.onInputListener(InputAction.ACTION_3, msgItem);
				}

			}
		});
		// Download progress is taken the same way as on file rows.
		Map<String, DownLoaderProxy.Task> tasks = DownLoaderProxy.getDownloader().getAllTask();
		if (tasks.containsKey(msgItem.getUuid())) {
			msgItem.setProgress(tasks.get(msgItem.getUuid()).getProgress());
		}
		if (msgItem.getProgress() == -1 || msgItem.getProgress() == 100) {
			holder.progress.setVisibility(View.GONE);
		} else {
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(msgItem.getProgress());
		}
		holder.llBalloon.setOnLongClickListener(new CustomLongClickListener(msgItem.getMessageType(), pos));
		
		if(!isChatRecord){
			if((holder.tvReadStatus != null)&&(msgItem.getGroupId()==null) && (-2==msgItem.getSendStatus())){
				holder.tvReadStatus.setVisibility(View.VISIBLE);
				if (1 == msgItem.getR()) {
					holder.tvReadStatus.setText(R.string.item_chat_message_read);
					holder.tvReadStatus.setTextColor(Color.GRAY);
				} else {
					holder.tvReadStatus.setText(R.string.item_chat_message_reach);
					holder.tvReadStatus.setTextColor(mContext.getResources().getColor(R.color.theme_color));
				}
			}else{
				if(holder.tvReadStatus != null){
					holder.tvReadStatus.setVisibility(View.GONE);
				}
			}
		}
		
		// The length is cast to int, then divided by 1000 to whole seconds, so 65000 becomes 65
		// for secondsToString.
		if(msgItem.getLength()>0){
			holder.text.setText(StringUtils.secondsToString((int)msgItem.getLength()/1000));
		}else{
			holder.text.setText("");
		}

		return convertView;
	}
	/**
	 * Looks for a file with the message's base name in the download folder and, as a side effect,
	 * records that path on the message when found. A null name gives the folder path followed by
	 * "null".
	 */
	private boolean isExist(XmppMsg msg){
		boolean isExist=false;
		String localPath=Constants.buildFilePath()+localFileName(msg.getName());
		File f=new File(localPath);
		if(f.exists()){
			msg.setLocalPath(localPath);
			isExist=true;
		}
		return isExist;
	}
	/**
	 * Strips any directory part: "a/b/c.pdf" becomes "c.pdf"; null stays null.
	 */
	private static String localFileName(String name){
		if(name==null){
			return null;
		}
		return new File(name).getName();
	}
	/**
	 * Wraps the bitmap in Universal Image Loader's RoundedDrawable with corner radius 12 and
	 * margin 0.
	 */
	private void setRoundBitmap(ImageView v,Bitmap bm){
		RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(bm, 12, 0);
		
		v.setImageDrawable(drawable);
	}
	/**
	 * Sets up a video thumbnail: long press offers Forward, Delete and the teacher entries except
	 * in history, and finds the position with indexOf because none is passed in. The size is
	 * clamped as for pictures.
	 */
	private void loadVideoThum(ChatImageView subView, final XmppMsg msgItem) {
		String fileName = msgItem.getThumbPath();
		String url = msgItem.getThumb();
		subView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(isChatRecord){
					return false;
				}
				operationsList.clear();
				operationsList.add( new TagItem(mContext.getString(R.string.view_title_tweets_relay)));
				operationsList.add( new TagItem(mContext.getString(R.string.delete)));
				fillMenu();
				operatePosition = mList.indexOf(msgItem);
				dialogOperater.show();
				adtReceiver.notifyDataSetChanged();
				return true;
			}
		});
		// A stored size larger than the caps is scaled down keeping its ratio: if MAX_PIC_WIDTH
		// were 300, a 600x400 video would get ratio 1.5 and become 300x200. The result is written
		// back to the message, so later binds start from the clamped size.
		if(msgItem.getW()>0){
			
			singleImageWidth = msgItem.getW();
			singleImageHeight = msgItem.getH();
			if(singleImageWidth>ChatBitmapProcessor.MAX_PIC_WIDTH||singleImageHeight>ChatBitmapProcessor.MAX_PIC_HEIGHT){
				float ratio=(float)singleImageWidth/(float)singleImageHeight;
				if(singleImageWidth>singleImageHeight){
					singleImageWidth = ChatBitmapProcessor.MAX_PIC_WIDTH;
					singleImageHeight = (int)(singleImageWidth/ratio);
				}else{
					singleImageHeight = ChatBitmapProcessor.MAX_PIC_HEIGHT;
					singleImageWidth = (int)(singleImageHeight*ratio);
				}
			}
			msgItem.setW(singleImageWidth);
			msgItem.setH(singleImageHeight);
			
			subView.setLayoutParams(new FrameLayout.LayoutParams(singleImageWidth, singleImageHeight));
		}else {
			// Without a stored size the thumbnail wraps its content.
			subView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		loadChatBitmap(msgItem.getType(),url, fileName, subView, R.drawable.half_rect_bg);
		
	}
	
	/**
	 * Adds teacher-only entries from the forward-flag bits: bits 1 and 2 add letter entries with
	 * id "2", bits 4 and 8 add cloud entries with id "1". When both bits of a pair are set, two
	 * entries are added and the second is marked with obj; bit 2 or 8 alone adds one marked entry.
	 * A marked entry makes the click handler use districtHost. Example: flag 5 adds one unmarked
	 * letter and one unmarked cloud entry.
	 */
	private void fillMenu(){
		if (appContext.getHost().isTeacher()) {
			SettingManager settingManager = appContext.getSettingManager();
			int flag = settingManager.getMsgForwardFlag();
			if((flag&1)!=0&&(flag&2)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.sending_school_letter));
		    	tag.setId("2");
		    	operationsList.add(tag);
		    	tag = new TagItem( mContext.getString(R.string.sending_district_letter));
		    	tag.setId("2");
		    	operationsList.add(tag);
		    	tag.obj=true;
		    }else if((flag&1)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.sending_letter));
		    	tag.setId("2");
		    	operationsList.add(tag);
		    }else if((flag&2)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.sending_letter));
		    	tag.setId("2");
		    	operationsList.add(tag);
		    	tag.obj = true;
		    }
			if((flag&4)!=0&&(flag&8)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.save_to_school_cloud));
		    	tag.setId("1");
		    	operationsList.add(tag);
		    	tag =new TagItem( mContext.getString(R.string.save_to_district_cloud));
		    	tag.setId("1");
		    	operationsList.add(tag);
		    	tag.obj=true;
		    }else if((flag&4)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.save_to_cloud));
		    	tag.setId("1");
		    	operationsList.add(tag);
		    }else if((flag&8)!=0){
		    	TagItem tag = new TagItem( mContext.getString(R.string.save_to_cloud));
		    	tag.setId("1");
		    	operationsList.add(tag);
		    	tag.obj=true;
		    }
		}
	}

	/**
	 * Adds a fresh picture view to the row's container each bind: tap opens the gallery, long
	 * press shows Forward, Delete and teacher entries outside history. The half-rect placeholder
	 * shows until loading ends.
	 */
	private void loadOnePicture(LinearLayout ivPictures, final XmppMsg msgItem) {
		String fileName = msgItem.getThumbPath();
		String url = msgItem.getThumb();
		ChatImageView subView = new ChatImageView(mContext);
		subView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBigPictures(msgItem);
			}
		});
		subView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(isChatRecord){
					return false;
				}
				operationsList.clear();
				operationsList.add( new TagItem(mContext.getString(R.string.view_title_tweets_relay)));
				operationsList.add( new TagItem(mContext.getString(R.string.delete)));
				fillMenu();
				operatePosition = mList.indexOf(msgItem);
				dialogOperater.show();
				adtReceiver.notifyDataSetChanged();
				return true;
			}
		});

		subView.setImageResource(R.drawable.half_rect_bg);
		// Same ratio-keeping clamp as in loadVideoThum; without a stored size the view only gets
		// the 90dp minimum.
		if(msgItem.getW()>0){
			
			singleImageWidth = msgItem.getW();
			singleImageHeight = msgItem.getH();
			if(singleImageWidth>ChatBitmapProcessor.MAX_PIC_WIDTH||singleImageHeight>ChatBitmapProcessor.MAX_PIC_HEIGHT){
				float ratio=(float)singleImageWidth/(float)singleImageHeight;
				if(singleImageWidth>singleImageHeight){
					singleImageWidth = ChatBitmapProcessor.MAX_PIC_WIDTH;
					singleImageHeight = (int)(singleImageWidth/ratio);
				}else{
					singleImageHeight = ChatBitmapProcessor.MAX_PIC_HEIGHT;
					singleImageWidth = (int)(singleImageHeight*ratio);
				}
			}
			msgItem.setW(singleImageWidth);
			msgItem.setH(singleImageHeight);
			
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(singleImageWidth, singleImageHeight);
			subView.setLayoutParams(params);
		}else{
			subView.setMinimumWidth(minPicSize);
			subView.setMinimumHeight(minPicSize);
		}
		ivPictures.addView(subView);
		loadChatBitmap(msgItem.getType(),url, fileName, subView, R.drawable.half_rect_bg);
	}
	private void loadChatBitmap(int type,String url,String fileName,ChatImageView imageView,int def){
		ImageLoaderBuilder builder = new ImageLoaderBuilder();
		builder.build1(def).preProcessor(new ChatBitmapProcessor(type,url));
		if (StringUtils.isEmpty(fileName)) {
			appContext.getBitmapManager().displayImage(url, imageView, builder);
		} else {
			if (FileUtils.isFileExist(fileName)) {
				appContext.getBitmapManager().displayImage("file://" + fileName, imageView, builder);
			} else {
				appContext.getBitmapManager().displayImage(url, imageView, builder);
			}

		}
	}

	/**
	 * Loaded once with a 1000 ms duration and shared by all sending icons.
	 */
	private Animation getAnimation() {
		if (animSending == null) {
			animSending = AnimationUtils.loadAnimation(mContext, R.anim.circle);
			animSending.setDuration(1000);
		}
		return animSending;
	}

	/**
	 * Builds the single menu dialog. Showing it flushes its contents; hiding it turns link taps
	 * back on, which pairs with setLinkViewClick(false) in CustomLongClickListener.
	 */
	private void initOperaDialog() {
		adtReceiver = new ListDialogAdapter(operationsList, false, mContext, false);
		dialogOperater = new FoxListViewDialog(mContext, R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}

			@Override
			public void onDialogHide() {
				ChatAdapter.this.setLinkViewClick(true);
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
			@SuppressLint("NewApi") @Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
				// The message comes from operatePosition, so the long press must set it before the
				// dialog shows.
				final XmppMsg chatMessageItem = mList.get(operatePosition);
				final TagItem item = operationsList.get(position);
                String typeItem = item.getTitle();
                // Ids "1" (cloud save) and "2" (letter) come from fillMenu; the default branch
                // matches the other entries by their title text.
                switch(item.getId()){
                case "1":
                	// Save to cloud needs a local file. A picture without one is downloaded from
                	// its source, saved to the download folder, its path stored on the message and
                	// in the database, then the chooser opens; any other type without a file only
                	// shows a toast.
                	String resPath=chatMessageItem.getLocalPath();
                	if(TextUtils.isEmpty(resPath)){
                		dialogOperater.hide();
                		if(chatMessageItem.getMessageType()==1){
                			appContext.getBitmapManager().loadImage(chatMessageItem.getSource(), new ImageloadingListener(){

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									super.onLoadingStarted(imageUri, view);
									if(mLoading==null){
										mLoading = new LoadingWindow(mContext, mContext.getWindow().getDecorView());
									}
									mLoading.show();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									String fileName = localFileName(chatMessageItem.getName());
									BitmapUtils.persistImageToSdCard(Constants.buildFilePath(), fileName, loadedImage);
									String path =Constants.buildFilePath()+(fileName);
									chatMessageItem.setLocalPath(path);
									try {
										// A database failure is ignored and the chooser still
										// opens with the saved file.
										XmppDbTool.getInstance(null).updateMsg(chatMessageItem, "localPath");
									} catch (DbException e) {
										
									}
									mLoading.dismiss();
									Intent intent = new  Intent(mContext,OnlineDiskChooseFileActivity.class);
									intent.putExtra(Intent.EXTRA_STREAM, path);
									if(item.obj!=null){
										// Constants.leXueHost is a shared static set just before
										// the screen starts: districtHost for marked entries
										// (which also get isCloud), schoolHost otherwise.
										Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
										intent.putExtra("isCloud", true);
									}else{
										Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
									}
									mContext.startActivity(intent);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,Throwable cause) {
									super.onLoadingFailed(imageUri, view, cause);
									mLoading.dismiss();
								}
                				
                			});
                			// The dialog was already hidden above, so returning skips the final
                			// hide.
                			return;
                		}else{
                			FoxToast.showToast(mContext, R.string.download_file,Toast.LENGTH_SHORT);
                			return;
                		}
                		
                	}
                	Intent intent = new Intent(mContext,OnlineDiskChooseFileActivity.class);
					if(item.obj!=null){
						Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
						intent.putExtra("isCloud", true);
					}else{
						Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
					}
					intent.putExtra(Intent.EXTRA_STREAM, resPath);
                	mContext.startActivity(intent);
                	break;
                // Mail follows the same download-then-open flow as cloud save, sending the path to
                // MailSendActivity as key_url and isDistrict for marked entries.
                case "2":
                	intent =new Intent();
                	intent.setClass(mContext, MailSendActivity.class);
                	resPath=chatMessageItem.getLocalPath();
                	if(TextUtils.isEmpty(resPath)){
                		dialogOperater.hide();
                		if(chatMessageItem.getMessageType()==1){
                			appContext.getBitmapManager().loadImage(chatMessageItem.getSource(), new ImageloadingListener(){

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									super.onLoadingStarted(imageUri, view);
									if(mLoading==null){
										mLoading = new LoadingWindow(mContext, mContext.getWindow().getDecorView());
									}
									mLoading.show();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									String fileName = localFileName(chatMessageItem.getName());
									BitmapUtils.persistImageToSdCard(Constants.buildFilePath(), fileName, loadedImage);
									String path =Constants.buildFilePath()+(fileName);
									chatMessageItem.setLocalPath(path);
									try {
										XmppDbTool.getInstance(null).updateMsg(chatMessageItem, "localPath");
									} catch (DbException e) {
										
									}
									mLoading.dismiss();
									Intent intent = new Intent(mContext,
		                    				MailSendActivity.class);
                        			intent.putExtra("key_url", path);
                        			if(item.obj!=null){
                        				Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
                        				intent.putExtra("isDistrict",true);
                        			}else{
                        				Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
                        			}
                        			mContext.startActivity(intent);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,Throwable cause) {
									super.onLoadingFailed(imageUri, view, cause);
									mLoading.dismiss();
								}
                				
                			});
                			
                			
                			return;
                		}else{
                			FoxToast.showToast(mContext, R.string.download_file,Toast.LENGTH_SHORT);
                			return;
                		}
                		
                	}
                	
                	intent = new Intent(mContext,
                    				MailSendActivity.class);
        			intent.putExtra("key_url", resPath);
        			if(item.obj!=null){
        				Constants.leXueHost = AccountConfig.INSTANCE.districtHost;
        				intent.putExtra("isDistrict",true);
        			}else{
        				Constants.leXueHost = AccountConfig.INSTANCE.schoolHost;
        			}
        			mContext.startActivity(intent);
                	break;
                default:
                	if(mContext.getString(R.string.copy).equals(typeItem)){
        				if(clipboardManager!=null){
							// The + "" turns a null message into the text "null" rather than
							// passing null.
							clipboardManager.setPrimaryClip(ClipData.newPlainText("Simple text", chatMessageItem.getMessage()+""));
						}
        				break;
        			}
                	if(mContext.getString(R.string.view_title_tweets_relay).equals(typeItem)){
						if(chatMessageItem!=null){
        					// Non-text messages with no source yet cannot be forwarded; a sync tip
        					// is shown instead.
        					if(chatMessageItem.getMessageType()!=0&&chatMessageItem.getSource()==null){
        						FoxToast.showToast(mContext, R.string.message_syn_tips,Toast.LENGTH_SHORT);
        						break;
        					}
        					Bundle b = new Bundle();
                            b.putSerializable("ForwardContent", chatMessageItem);
        					intent = new Intent();
                            intent.putExtras(b);
                            intent.setClass(mContext, ForwardViewActivity.class);
                            mContext.startActivity(intent);
        				}else{
        					return;
        				}
        			}else if(mContext.getString(R.string.delete).equals(typeItem)){
        				// Delete removes the message from the list and the database, refreshes,
        				// then removes the local file for received messages (type 0) if one
        				// exists.
        				mList.remove(chatMessageItem);
        				 XmppDbTool.getInstance(mContext).deleteOneMessage(chatMessageItem.getUuid());
        				 notifyDataSetChanged();
        				 if (!StringUtils.isEmpty(chatMessageItem.getLocalPath())&&chatMessageItem.getType()==0) {
 						    File pic = new File(chatMessageItem.getLocalPath());
 						    if (pic.exists()) {
 							    pic.delete();
 						    }
 					    }
        				
        			}else if(mContext.getString(R.string.speak_on).equals(typeItem)){
        				// Speaker entries cast the context to FleafChatView, so voice menus only
        				// work when that screen hosts the adapter.
        				FleafChatView fv = (FleafChatView)mContext;
        				fv.setSpeakerphoneOn(true);
        				fv.disableSwitchSpeak = false;
        			}else if(mContext.getString(R.string.speak_off).equals(typeItem)){
        				FleafChatView fv = (FleafChatView)mContext;
        				fv.setSpeakerphoneOn(false);
        				fv.disableSwitchSpeak = true;
        			}
                }
                dialogOperater.hide();
			}
		});

	}
	
	/**
	 * Does nothing for uid "10" or in history mode; otherwise opens SignatureActivity with the id
	 * and name.
	 */
	private void seeProfile(String uid,String name){
		if(uid.equals("10")|| isChatRecord){
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.setClass(mContext, SignatureActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * The first row always gets a time header; later rows get one when DateUtils.adjustNeedUpdate
	 * says the gap from the previous message is big enough, and never when either time is null.
	 */
	public boolean adjustNeedUpdateTime(int position) {
		boolean result = false;
		if (position == 0) {
			result = true;
		} else {
			XmppMsg msgItem = mList.get(position - 1);
			Date from = msgItem.getTranstime();
			Date to = mList.get(position).getTranstime();
			if (from != null && to != null) {
				result = DateUtils.adjustNeedUpdate(from, to);
			}
		}
		return result;

	}

	/**
	 * Without a listener, resend, voice play, file open, @ mention and group jumps all do nothing.
	 */
	public void setOnInputListener(InputAcitonListener listener) {
		mInputListener = listener;
	}

	/**
	 * Shared by text, voice, picture and video rows; fields the inflated layout lacks stay null.
	 */
	static class ChatMessageHolder {
		View ivNewVoice;
		ImageView ivPhoto;
		LinearLayout ivPictures;
		View llBalloon;
		ImageView ivSending;
		TextView tvCreateDate;
		LinearLayout llVoice;
		ImageView ivVoice;
		TextView tvVoice;
		LinkTextView tvWords;
		TextView tvReadStatus;
		View view;
		ChatImageView pic;
		TextView text;
		ProgressBar progress;
		TextView chatMessageName;

	}

	/**
	 * sendFailTipV exists only on sent rows and chatMessageName only on received rows.
	 */
	static class FileViewHodler {
		View fileLayout;
		HorizontalProgressBarWithNumber fileProgress;
		TextView tvFileName;
		TextView tvFileSize;
		TextView tvFileStatus;
		ImageView imageFile;
		ImageView ivPhoto;
		TextView tvCreateDate;
		ImageView sendFailTipV;
		TextView chatMessageName;

	}

	/**
	 * view is the history divider shown for shieldStatus 6.
	 */
	static class SysMessageHolder {
		TextView tvDate;
		TextView tvMessage;
		View view;

	}

	/**
	 * Captures the message type, row position and sysType at bind time. In history mode only text
	 * gets a Copy menu; other types return false so the press is not consumed. Otherwise: 0 shows
	 * Copy, Forward (not in the notice version) and Delete; 1 Forward, Delete plus teacher
	 * entries; 2 Delete plus a speaker toggle; 3 Delete, Forward unless video, document or
	 * picture, plus teacher entries. Link taps then stay off until the dialog hides.
	 */
	private class CustomLongClickListener implements View.OnLongClickListener {
		int messageType;
		int pos;
		String sysType;

		CustomLongClickListener(int messageType, int pos) {
			this(messageType, pos, null);
		}

		CustomLongClickListener(int messageType, int pos, String sysType) {
			this.messageType = messageType;
			this.pos = pos;
			this.sysType = sysType;
		}
		@Override
		public boolean onLongClick(View v) {
			if(isChatRecord){
				if(messageType==0){
					operationsList.clear();
					operationsList.add(new TagItem(mContext.getString(R.string.copy)));
					operatePosition = pos;
					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();
				}else{
					return false;
				}
				
			}else{
				switch(messageType){
				
    			case 0:
    			
    				operationsList.clear();
    				
    				operationsList.add( new TagItem(mContext.getString(R.string.copy)));
    				if(!appContext.isNoticeVersion())
    					operationsList.add( new TagItem(mContext.getString(R.string.view_title_tweets_relay)));
    				operationsList.add( new TagItem(mContext.getString(R.string.delete)));
    				operatePosition = pos;
    				dialogOperater.show();
    				adtReceiver.notifyDataSetChanged();
    				break;
    				
    			case 1:
    					operationsList.clear();
    					operationsList.add( new TagItem(mContext.getString(R.string.view_title_tweets_relay)));
	    				operationsList.add( new TagItem(mContext.getString(R.string.delete)));
	    				fillMenu();
	    				operatePosition = pos;
	    				dialogOperater.show();
	    				adtReceiver.notifyDataSetChanged();
	    				break;
	    				
    			case 2:
    					operationsList.clear();
    					operationsList.add( new TagItem(mContext.getString(R.string.delete)));
	    				FleafChatView fv = (FleafChatView)mContext;
	    				if(fv.isSpeakOn){
	    					operationsList.add(new TagItem(mContext.getString(R.string.speak_off)));
	    				}else{
	    					operationsList.add(new TagItem(mContext.getString(R.string.speak_on)));
	    				}
	    				operatePosition = pos;
	    				dialogOperater.show();
	    				adtReceiver.notifyDataSetChanged();
	    				break;
    			case 3:
    				operationsList.clear();
    				operationsList.add( new TagItem(mContext.getString(R.string.delete)));
    				if(!(SysType.VIDEO.getSysTypeValue().equals(sysType))
    						&& !(SysType.DOCUMENT.getSysTypeValue().equals(sysType))
    						&& !(SysType.PICTURE.getSysTypeValue().equals(sysType))){
    					operationsList.add( new TagItem(mContext.getString(R.string.view_title_tweets_relay)));
    				}
    				fillMenu();
    				operatePosition = pos;
    				dialogOperater.show();
    				adtReceiver.notifyDataSetChanged();
    				
    				break;
    			
    			}
				setLinkViewClick(false);
			}
			
			return true;
		}

	}

	/**
	 * Opens the gallery on every picture message in list order, starting at the tapped one.
	 * Example: for [text, picture A, voice, picture B], tapping B sends [A, B] with defIndex 1; a
	 * message not found leaves defIndex 0.
	 */
	private void loadBigPictures(XmppMsg msg) {
		ArrayList<GalleryParam> params = new ArrayList<>();
		int index = 0;
		int curIndex = 0;
		for (XmppMsg msgItem : mList) {
			if (msgItem.getMessageType() == 1) {
				if(msg.equals(msgItem))
					curIndex = index;
				index++;
				GalleryParam param = new GalleryParam();
				param.setFilePath(msgItem.getLocalPath());
				param.setThumbUrl(msgItem.getThumb());
				param.setUrl(msgItem.getSource());
				if(msgItem.getW()>0){
					param.setWidth(msgItem.getW());
					param.setHeight(msgItem.getH());
				}
				params.add(param);
			}
		}
		Intent intent = new Intent(mContext,GalleryViewActivity.class);
		intent.putExtra("galleryParams", params);
		intent.putExtra("defIndex", curIndex);
		intent.putExtra("type", GalleryType.chatImages.getType());
		mContext.startActivity(intent);
	}
	/**
	 * Uses the gson instance inherited from JsonBuilder.
	 */
	public static class AlbumExtraBuilder extends JsonBuilder<GroupAlbumExtra>{
		@Override
		public GroupAlbumExtra build(String json) {
			return gson.fromJson(json, GroupAlbumExtra.class);
		}
	}
	public static class FileExtraBuilder extends JsonBuilder<GroupFileExtra>{
		@Override
		public GroupFileExtra build(String json) {
			return gson.fromJson(json, GroupFileExtra.class);
		}
	}
	public static class NoticeExtraBuilder extends JsonBuilder<GroupNoticeExtra>{
		@Override
		public GroupNoticeExtra build(String json) {
			return gson.fromJson(json, GroupNoticeExtra.class);
		}
	}

	/**
	 * Shared tap handler for group-resource notice bodies and extension-less file rows, both of
	 * which carry a systype tag: file jumps to the group files, album jumps with its extra, and
	 * any other value jumps to the group notice.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.message_body:
		case R.id.item_chat_file:
			if(mInputListener!=null){
				String sysType = v.getTag(R.id.systype).toString();
				if(SysType.NEW_GROUP_FILE.getSysTypeValue().equals(sysType)){
					mInputListener.onInputListener(InputAction.ACTION_JUMP_GROUP_FILE);
				}else if(SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(sysType)){
					mInputListener.onInputListener(InputAction.ACTION_JUMP_GROUP_ALBUM, v.getTag(R.id.extra));
				}else{
					mInputListener.onInputListener(InputAction.ACTION_JUMP_GROUP_NOTICE);
				}
			}
			break;
		
		}
		
	}
	HttpUtils httpUtils;
	
	
	
}
