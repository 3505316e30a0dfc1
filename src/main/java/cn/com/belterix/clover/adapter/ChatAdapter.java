/*
 * Binds a chat conversation's XmppMsg list to list rows for an Activity, choosing among six row
 * layouts: received and sent text, image and voice bubbles, plain system notices, group file,
 * album and notice cards, and received and sent file rows. getView asks getItemViewType for the
 * row kind. It then hands off to getSysMsgView, getCusSysMsgView or getFileView, or binds the
 * bubble holder itself, and each path reuses recycled views through a holder stored as the view
 * tag. Long presses refill the shared operationsList, record operatePosition and show the one
 * dialog built by initDeleteDialog, whose item handler copies, forwards or deletes the message at
 * that position. Other row actions are reported through the InputAcitonListener set with
 * setOnInputListener, while profile, forward and gallery screens are opened directly.
 */
package cn.com.belterix.clover.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.bean.BaseExtra;
import cn.com.belterix.groupcenter.bean.GroupAlbumExtra;
import cn.com.belterix.groupcenter.bean.GroupFileExtra;
import cn.com.belterix.groupcenter.bean.GroupNoticeExtra;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.ChatBitmapProcessor;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.view.ForwardViewActivity;
import cn.com.belterix.clover.view.GalleryViewActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.ChatImageView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HorizontalProgressBarWithNumber;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.daxing.clover.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also the click listener for group card views. getCusSysMsgView and getFileView
 * register it on views tagged with R.id.systype (plus R.id.extra for albums), and onClick routes
 * by that tag.
 */
public class ChatAdapter extends ArrayListAdapter<XmppMsg> implements
		View.OnClickListener {

	/**
	 * One operations dialog shared by every row; it lists operationsList through adtReceiver, so
	 * the list must be refilled before each show.
	 */
	private FoxListViewDialog dialogOperater;
	ListDialogAdapter adtReceiver;

	/**
	 * Menu titles for the current long press. The dialog's item handler compares these titles with
	 * the copy, relay and delete strings, so entries are identified by their text, not their
	 * position.
	 */
	List<TagItem> operationsList = new ArrayList<TagItem>();

	/**
	 * Index into mList of the message the open menu acts on; it stays -1 until a long press sets
	 * it, and it must be set before the dialog is shown.
	 */
	int operatePosition = -1;

	private ClipboardManager clipboardManager;

	/**
	 * In history view, long presses on text offer only copy, other long presses are declined,
	 * profile taps open nothing, and read status is not rebound.
	 */
	private boolean isChatRecord;

	/**
	 * Pixel widths of the shortest and longest voice bubble, read from dimensions in the
	 * constructor.
	 */
	private int maxLen, minLen;
	private int paddingLeft, paddingRight;

	/**
	 * Pixels added per second of voice length; the constructor replaces this initial 60 with
	 * (maxLen-minLen)/60.
	 */
	private int scale = 60;

	public void setChatRecord(boolean isChatRecord) {
		this.isChatRecord = isChatRecord;
	}

	/**
	 * Opens a tapped link only while isLinkViewClick() is true. A long press turns that off and
	 * hiding the dialog turns it back on, so link taps are ignored while the menu is up. It
	 * returns true whether or not the link was opened.
	 */
	private LinkTextView.OnLinkClickListener linkClickListener = new LinkTextView.OnLinkClickListener() {
		public boolean onLinkClick(String url) {
			if (isLinkViewClick()) {
				UIhelper.loadDateWithUrl(mContext, url, url);
			}
			return true;
		}
	};

	/**
	 * Builds the long-press menu for one row. messageType picks the entries (0 text, 1 image, 2
	 * voice, 3 file), pos becomes operatePosition, and sysType, used only for files, decides
	 * whether relay is offered.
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
			// In history view only text gets a menu, holding copy alone; returning false for any
			// other type leaves the long press unconsumed.
			if (isChatRecord) {
				switch (messageType) {
				case 0:
					operationsList.clear();
					operationsList.add(new TagItem(mContext
							.getString(R.string.copy)));
					operatePosition = pos;
					dialogOperater.show();
					// Refreshes the dialog list so it shows the entries just added.
					adtReceiver.notifyDataSetChanged();
					return true;
				default:
					return false;
				}
			} else {
				switch (messageType) {
				case 0: // text
					operationsList.clear();
					operationsList.add(new TagItem(mContext
							.getString(R.string.copy)));

					// Relay is left out of the text menu when the app runs as the notice version.
					if (!appContext.isNoticeVersion()) {
						operationsList
								.add(new TagItem(
										mContext.getString(R.string.view_title_tweets_relay)));
					}

					operationsList.add(new TagItem(mContext
							.getString(R.string.delete)));
					operatePosition = pos;

					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();

					break;

				case 1: // image
					operationsList.clear();

					// Image menu: relay, then delete. The long-press handler that loadOnePicture
					// puts on the picture view builds the same list.
					operationsList
							.add(new TagItem(
									mContext.getString(R.string.view_title_tweets_relay)));

					operationsList.add(new TagItem(mContext
							.getString(R.string.delete)));
					operatePosition = pos;

					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();
					break;
				case 2: // voice
					operationsList.clear();
					operationsList.add(new TagItem(mContext
							.getString(R.string.delete)));
					operatePosition = pos;

					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();
					break;
				case 3: // file
					operationsList.clear();
					operationsList.add(new TagItem(mContext
							.getString(R.string.delete)));
					// Delete comes first here. Relay is added for any sys type other than video,
					// document and picture; a null sysType equals none of them, so it gets relay
					// too.
					if (!SysType.VIDEO.getSysTypeValue().equals(sysType)
							&& !SysType.DOCUMENT.getSysTypeValue().equals(
									sysType)
							&& !SysType.PICTURE.getSysTypeValue()
									.equals(sysType)) {
						operationsList
								.add(new TagItem(
										mContext.getString(R.string.view_title_tweets_relay)));
					}
					operatePosition = pos;

					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Link taps stay disabled until onDialogHide re-enables them. Every long press
				// outside history view returns true, consuming it.
				setLinkViewClick(false);
				return true;
			}
		}
	}

	private AppContext appContext;
	/**
	 * Gson-backed parsers for the JSON in XmppMsg.getExtras(), one per group card kind.
	 */
	private AlbumExtraBuilder albumBuilder = new AlbumExtraBuilder();
	private FileExtraBuilder fileBuilder = new FileExtraBuilder();
	private NoticeExtraBuilder noticeBuilder = new NoticeExtraBuilder();
	/**
	 * Looked up from the bean factory in the constructor; only its host is used, to build avatar
	 * URLs.
	 */
	HttpUtils httpUtils;

	/**
	 * Created lazily by getAnimation and shared by every sending indicator.
	 */
	private Animation animSending;
	/**
	 * Size of an image bubble's placeholder before its bitmap loads, also passed as the size of
	 * each gallery entry.
	 */
	private int singleImageWidth;
	private int singleImageHeight;

	/**
	 * Title used by friend-request messages; a non-system message carrying this name is shown as a
	 * plain notice row.
	 */
	private String applyName;
	/**
	 * The user's own avatar, read once here and used for every sent row.
	 */
	private String myPhotoUrl;
	private ImageSpanUtils imageSpanUtils;
	/**
	 * Only teacher accounts look up the read-status label in sent rows, so for other accounts
	 * tvReadStatus stays null and no read status is shown.
	 */
	private boolean isTeacher;
	/**
	 * Rebuilt on every loadChatBitmap call.
	 */
	private DisplayImageOptions chatOptions;

	/**
	 * Reads the host's photo and role, resource sizes and the HTTP helper once, and builds the
	 * shared operations dialog before any row is bound. appContext.getHost() must return a host
	 * here, as its photo and role are dereferenced.
	 */
	public ChatAdapter(Activity context) {
		super(context);
		appContext = AppContext.getInstance();
		clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		myPhotoUrl = appContext.getHost().getPhoto().getUrl();
		imageSpanUtils = new ImageSpanUtils();
		singleImageWidth = (int) context.getResources().getDimension(
				R.dimen.chat_view_image_width);
		singleImageHeight = (int) context.getResources().getDimension(
				R.dimen.chat_view_image_height);

		initDeleteDialog();

		builder = new ServiceBuilder();
		applyName = mContext.getResources().getString(
				R.string.view_title_friends_apply);
		isTeacher = appContext.getHost().isTeacher();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		maxLen = context.getResources().getDimensionPixelSize(
				R.dimen.max_voice_length);
		minLen = context.getResources().getDimensionPixelSize(
				R.dimen.min_voice_length);
		
		// Example: maxLen 200 and minLen 80 give (200-80)/60 = 2 pixels per second. The division
		// is integer, so any remainder is dropped.
		scale = (maxLen-minLen)/60;
		
		// Balloon paddings; getView mirrors them for sent rows.
		paddingLeft = mContext.getResources()
				.getDimensionPixelSize(R.dimen.item_chat_balloon_padding_left);
		paddingRight = mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.item_chat_balloon_padding_right);

	}

	/**
	 * Grows linearly with length in seconds and is capped at maxLen from 60 seconds up. Example:
	 * minLen 80 and scale 2 give 80 + 2*15 = 110 for length 15, while length 75 gives maxLen.
	 * Length 0 gives minLen.
	 */
	private int getRecordViewWidth(long length) {
		int width = minLen;
		if(length < 60) {
			width = (int)(minLen+scale*length);
		} else {
			width = maxLen;
		}
		return width;
	}
	
	public ChatAdapter(Activity activity, ArrayList<XmppMsg> datas) {
		this(activity);
		// The given list becomes the backing data itself, so the caller and the adapter share it,
		// and deletions made through the dialog also change the caller's list.
		mList = datas;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the kinds 0 to 5 that getItemViewType returns, so the list recycles each layout
		// only into rows of the same kind.
		return 6;
	}

	// 0/1: received/sent chat message, 2: plain system notice,
	// 3: group file/album/notice notice, 4/5: received/sent file
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		XmppMsg msgItem = mList.get(position);
		if (msgItem == null) {
			type = -1;
		} else {
			// Message type 3 (file) is tested first, so a file message is a file row even when it
			// is also a system message. Type 0 means received and gives 4; any other value gives
			// 5.
			if (msgItem.getMessageType() == 3) {
				type = msgItem.getType() == 0 ? 4 : 5;
			} else if (msgItem.getSys() == 0) {
				if (!applyName.equals(msgItem.getName()))
					type = msgItem.getType();
				else {
					type = 2;
				}
			} else if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(
					msgItem.getSysType())
					|| SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(
							msgItem.getSysType())
					|| SysType.NEW_GROUP_NOTICE.getSysTypeValue().equals(
							msgItem.getSysType())) {
				// A group file, album or notice without extras JSON falls back to a plain notice,
				// because getCusSysMsgView parses those extras.
				if (msgItem.getExtras() != null) {
					type = 3;
				} else {
					type = 2;
				}
			} else
				type = 2;
		}
		return type;
	}

	/**
	 * Binds a group file, album or notice card. The sys type picks the parser and icon, and the
	 * parsed extras supply the uploader id and name used for the avatar, the profile tap and the
	 * @-mention. The body is tagged for onClick.
	 */
	private View getCusSysMsgView(int pos, View view) {

		CusSysViewHolder cusViewHolder;
		// A new view is inflated with a null parent and its holder is kept as the tag, so a
		// recycled row skips the view lookups.
		if (view == null) {
			cusViewHolder = new CusSysViewHolder();
			view = mContext.getLayoutInflater().inflate(
					R.layout.item_chat_sys_left, null);
			cusViewHolder.text = (TextView) view
					.findViewById(R.id.tv_file_name);
			cusViewHolder.dateText = (TextView) view
					.findViewById(R.id.chat_time_mark);
			cusViewHolder.image1 = (ImageView) view
					.findViewById(R.id.image_file);
			cusViewHolder.image2 = (ImageView) view
					.findViewById(R.id.item_chat_photo);
			cusViewHolder.view = view.findViewById(R.id.message_body);
			view.setTag(cusViewHolder);
		} else {
			cusViewHolder = (CusSysViewHolder) view.getTag();
		}

		XmppMsg msgItem = mList.get(pos);

		cusViewHolder.text.setText(msgItem.getMessage());

		BaseExtra extra = null;
		if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(
				msgItem.getSysType())) {
			extra = fileBuilder.build(msgItem.getExtras());
			cusViewHolder.image1.setImageResource(R.drawable.icon_upload_file);
		} else if (SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(
				msgItem.getSysType())) {
			extra = albumBuilder.build(msgItem.getExtras());
			cusViewHolder.image1.setImageResource(R.drawable.icon_upload_album);
		} else {
			extra = noticeBuilder.build(msgItem.getExtras());
			cusViewHolder.image1.setImageResource(R.drawable.group_notice);
		}
		final String fid = extra.getUid();
		final String name = extra.getName();

		cusViewHolder.image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seeProfile(fid, name);
			}
		});

		appContext.getBitmapManager().displayAvatarImage(
				Constants.buildAvatarUrl(httpUtils.getHost(), fid),
				cusViewHolder.image2);

		// The @-mention long press is set only when the message has a user name, though the text
		// inserted is the uploader name from extras. Otherwise the recycled view's old listener is
		// cleared.
		if (!StringUtils.isEmpty(msgItem.getUserName())) {
			cusViewHolder.image2
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View view) {
							if (mInputListener != null) {
								mInputListener.onInputListener(
										InputAction.ACTION_AT_OTHER, name);
							}
							return true;
						}
					});
		} else {
			cusViewHolder.image2.setOnLongClickListener(null);
		}

		// onClick reads these two tags to choose the jump action and to pass album extras.
		cusViewHolder.view.setTag(R.id.systype, msgItem.getSysType());
		cusViewHolder.view.setTag(R.id.extra, extra);
		cusViewHolder.view.setOnClickListener(this);

		// The time header is shown only when adjustNeedUpdateTime reports enough of a gap from the
		// previous row.
		if (adjustNeedUpdateTime(pos)) {
			cusViewHolder.dateText.setVisibility(View.VISIBLE);
			cusViewHolder.dateText.setText(DateUtils.getDateToStr(msgItem
					.getTranstime().getTime()));
		} else {
			cusViewHolder.dateText.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Plain notice row. Unlike the other rows it always shows its timestamp, so getTranstime()
	 * must be set for these messages.
	 */
	private View getSysMsgView(int pos, View view) {
		SysMessageHolder holder;
		XmppMsg xMsg = mList.get(pos);
		if (view == null) {
			holder = new SysMessageHolder();
			view = mContext.getLayoutInflater().inflate(
					R.layout.item_chat_friend_news, null);
			holder.tvDate = (TextView) view
					.findViewById(R.id.item_chat_system_transtime);
			holder.tvMessage = (TextView) view
					.findViewById(R.id.item_chat_system_message);

			view.setTag(holder);
		} else {
			holder = (SysMessageHolder) view.getTag();
		}
		holder.tvDate.setText(DateUtils.getDateToStr(xMsg.getTranstime()
				.getTime()));
		holder.tvMessage.setText(xMsg.getMessage());
		return view;
	}

	/**
	 * Used to trim friend ids before opening a profile.
	 */
	private ServiceBuilder builder;

	/**
	 * Dispatches by row kind. Kinds 0 and 1 are bound here into a ChatMessageHolder, reusing the
	 * view the list passes back, which is of the same kind because getViewTypeCount covers every
	 * kind.
	 */
	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {

		final XmppMsg msgItem = mList.get(pos);
		int itemViewType = getItemViewType(pos);
		boolean isReciveType = false;
		if (itemViewType == 2) {
			view = getSysMsgView(pos, view);
		} else if (itemViewType == 3) {
			view = getCusSysMsgView(pos, view);
		} else if (itemViewType == 4 || itemViewType == 5) {
			view = getFileView(pos, view);
		} else {
			ChatMessageHolder holder;
			if (view == null) {
				holder = new ChatMessageHolder();
				// Only the received layout has the new-voice dot and sender name, and only the
				// sent layout has the sending icon and read status. Those holder fields stay null
				// in the other layout and are null-checked below.
				if (itemViewType == 0) {
					isReciveType = true;
					view = mContext.getLayoutInflater().inflate(
							R.layout.item_chat_left, null);
					holder.ivNewVoice = view
							.findViewById(R.id.image_new_voice);
					holder.chatMessageName = (TextView) view
							.findViewById(R.id.item_chat_message_name);
				} else {
					view = mContext.getLayoutInflater().inflate(
							R.layout.item_chat_right, null);
					holder.ivSending = (ImageView) view
							.findViewById(R.id.item_chat_state_sending);
					if (isTeacher) {
						holder.tvReadStatus = (TextView) view
								.findViewById(R.id.chat_read_status);
					}
				}

				holder.ivPhoto = (ImageView) view
						.findViewById(R.id.item_chat_photo);
				holder.llBalloon = view
						.findViewById(R.id.item_chat_message_body);
				holder.ivPictures = (LinearLayout) view
						.findViewById(R.id.item_chat_pictures);
				holder.tvCreateDate = (TextView) view
						.findViewById(R.id.chat_time_mark);

				holder.llVoice = (LinearLayout) view
						.findViewById(R.id.item_chat_voice);
				holder.ivVoice = (ImageView) view
						.findViewById(R.id.item_chat_voice_icon);
				holder.tvVoice = (TextView) view
						.findViewById(R.id.item_chat_voice_length);
				holder.tvWords = (LinkTextView) view
						.findViewById(R.id.item_chat_words);
				view.setTag(holder);
			} else {
				holder = (ChatMessageHolder) view.getTag();
				// isReciveType is recomputed for recycled views, since it is otherwise set only
				// during inflation.
				if (itemViewType == 0) {
					isReciveType = true;
				}
			}
			// Sent rows get no profile listener, and recycled views keep their kind, so a sent row
			// never carries a received row's listener.
			if (isReciveType) {
				holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						seeProfile(
								builder.trimFriendId(msgItem.getFriendid()),
								builder.trimFriendId(msgItem.getfriendIdWithServerName()));
					}
				});
			}
			boolean isGroup = StringUtils.isEmpty(msgItem.getGroupId()) ? false
					: true;

			if (itemViewType == 0) {
				appContext.getBitmapManager().displayAvatarImage(
						Constants.buildAvatarUrl(httpUtils.getHost(),
								msgItem.getfriendIdWithServerName()),
						holder.ivPhoto);

				// In group chats, a received message with a sender name shows that name, and a
				// long press on the avatar reports an @-mention of it.
				if (!StringUtils.isEmpty(msgItem.getUserName()) && isGroup) {
					if (holder.chatMessageName != null) {
						holder.chatMessageName.setVisibility(View.VISIBLE);
						holder.chatMessageName.setText(msgItem.getUserName());
					}
					holder.ivPhoto
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View view) {
									if (mInputListener != null) {
										mInputListener
												.onInputListener(
														InputAction.ACTION_AT_OTHER,
														msgItem.getUserName());
									}
									return true;
								}
							});
				} else {
					if (holder.chatMessageName != null) {
						holder.ivPhoto.setOnLongClickListener(null);
						holder.chatMessageName.setVisibility(View.GONE);
					}

				}

			} else {
				appContext.getBitmapManager().displayAvatarImage(myPhotoUrl,
						holder.ivPhoto);
			}

			// The new-voice dot is hidden first and shown again below only for unheard voice
			// messages, since the row may be recycled.
			if (holder.ivNewVoice != null) {
				holder.ivNewVoice.setVisibility(View.GONE);
			}

			// Image bubbles drop the padding on the avatar side. Sent rows swap the sides: text
			// gets paddingRight on the left and paddingLeft on the right.
			if (itemViewType == 0) {
				if (msgItem.getMessageType() == 1) {
					holder.llBalloon
							.setPadding(0, 0, paddingRight, 0);
				} else {
					holder.llBalloon.setPadding(
							paddingLeft, 0, paddingRight, 0);
				}
			} else {
				if (msgItem.getMessageType() == 1) {
					holder.llBalloon
							.setPadding(paddingRight, 0, 0, 0);
				} else {
					holder.llBalloon.setPadding(
							paddingRight, 0, paddingLeft, 0);
				}
			}

			switch (msgItem.getMessageType()) {
			case 0: // text
				holder.ivPictures.setVisibility(View.GONE);
				holder.llVoice.setVisibility(View.GONE);
				holder.tvWords.setVisibility(View.VISIBLE);

				holder.tvWords.setLinkText(imageSpanUtils,
						msgItem.getMessage());

				holder.tvWords.setOnLongClickListener(new CustomLongClickListener(
						msgItem.getMessageType(), pos));
				holder.tvWords.setLinkClickListener(linkClickListener);
				break;

			case 1: // image
				holder.ivPictures.setVisibility(View.VISIBLE);
				holder.llVoice.setVisibility(View.GONE);
				holder.tvWords.setVisibility(View.GONE);
				// Cleared because the picture container is reused and loadOnePicture adds a new
				// view on each bind.
				holder.ivPictures.removeAllViews();

				loadOnePicture(holder.ivPictures, msgItem);

				break;
			case 2: // voice
				holder.ivPictures.setVisibility(View.GONE);
				holder.llVoice.setVisibility(View.VISIBLE);
				// Bubble width follows the duration; see getRecordViewWidth.
				ViewGroup.LayoutParams params = holder.llVoice.getLayoutParams();
				params.width = getRecordViewWidth(msgItem.getLength());
				holder.llVoice.setLayoutParams(params);
				
				holder.tvWords.setVisibility(View.GONE);

				// No duration label is shown when the length is 0 or less.
				if (msgItem.getLength() > 0) {
					String timeLong = DateUtils.formatTime(msgItem.getLength());
					holder.tvVoice.setVisibility(View.VISIBLE);
					holder.tvVoice.setText(timeLong);
				} else {
					holder.tvVoice.setVisibility(View.GONE);
				}

				if (holder.ivNewVoice != null) {
					// A received voice message with no local file yet and a user id counts as
					// unheard and gets the dot.
					if (msgItem.getLocalPath() == null
							&& msgItem.getUserid() != null) {
						holder.ivNewVoice.setVisibility(View.VISIBLE);
					}
				}

				break;
			}

			if (adjustNeedUpdateTime(pos)) {
				holder.tvCreateDate.setVisibility(View.VISIBLE);
				if (msgItem.getTranstime() != null) {
					holder.tvCreateDate.setText(DateUtils.getDateToStr(msgItem
							.getTranstime().getTime()));
				}
			} else {
				holder.tvCreateDate.setVisibility(View.GONE);
			}

			// Updates the sending icon, which only sent layouts have.
			showMessageSendState(msgItem, holder);

			// Images and files get a transparent background so only the picture or card shows;
			// other types get the left or right bubble.
			if ((msgItem.getMessageType() == 1)
					|| msgItem.getMessageType() == 3) {
				holder.llBalloon.setBackgroundResource(R.drawable.transparent_rect_bg);
			} else {
				if (itemViewType == 0) {
					holder.llBalloon
							.setBackgroundResource(R.drawable.widget_chat_balloon_left);
				} else {
					holder.llBalloon
							.setBackgroundResource(R.drawable.widget_chat_balloon_right);
				}
			}
			// Tapping an image bubble opens the gallery. Tapping a voice bubble reports ACTION_1
			// with the message and its position.
			holder.llBalloon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					switch (msgItem.getMessageType()) {
					case 1:
						loadBigPictures(msgItem);
						break;
					case 2:
						if (mInputListener != null) {
							mInputListener.onInputListener(
									InputAction.ACTION_1, msgItem, pos);
						}
						break;
					}
				}
			});
			holder.llBalloon.setOnLongClickListener(new CustomLongClickListener(
					msgItem.getMessageType(), pos));

			// The voice icon's background must be an AnimationDrawable. It runs while
			// isPlayAudio() is true and is stopped and reset to frame 0 otherwise, so a recycled
			// row does not keep animating.
			AnimationDrawable ad = (AnimationDrawable) holder.ivVoice
					.getBackground();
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
			if (!isChatRecord) {
				// Read status appears only in teacher accounts, for one-to-one messages (null
				// group id) with send status -2. A getR() of 1 shows read in gray, and any other
				// value shows reached in green.
				if (holder.tvReadStatus != null
						&& msgItem.getGroupId() == null
						&& -2 == msgItem
								.getSendStatus()) {
					holder.tvReadStatus.setVisibility(View.VISIBLE);
					if (1 == msgItem.getR()) {
						holder.tvReadStatus
								.setText(R.string.item_chat_message_read);
						holder.tvReadStatus.setTextColor(Color.GRAY);
					} else {
						holder.tvReadStatus
								.setText(R.string.item_chat_message_reach);
						holder.tvReadStatus.setTextColor(mContext
								.getResources().getColor(R.color.green));
					}

				} else if (holder.tvReadStatus != null) {
					holder.tvReadStatus.setVisibility(View.GONE);
				}
			}

		}
		return view;
	}

	/**
	 * Each builder parses extras JSON with the gson instance inherited from JsonBuilder.
	 */
	private class AlbumExtraBuilder extends JsonBuilder<GroupAlbumExtra> {
		@Override
		public GroupAlbumExtra build(String json) {
			return gson.fromJson(json, GroupAlbumExtra.class);
		}
	}

	private class FileExtraBuilder extends JsonBuilder<GroupFileExtra> {
		@Override
		public GroupFileExtra build(String json) {
			return gson.fromJson(json, GroupFileExtra.class);
		}
	}

	private class NoticeExtraBuilder extends JsonBuilder<GroupNoticeExtra> {
		@Override
		public GroupNoticeExtra build(String json) {
			return gson.fromJson(json, GroupNoticeExtra.class);
		}
	}

	/**
	 * Views of a group card row; view is the clickable body that carries the systype and extra
	 * tags.
	 */
	static class CusSysViewHolder {
		TextView dateText;
		TextView text;
		ImageView image1;
		ImageView image2;
		View view;
	}

	static class SysMessageHolder {
		TextView tvDate;
		TextView tvMessage;
	}

	/**
	 * Holder for bubble rows; fields that exist in only one of the two layouts stay null in the
	 * other.
	 */
	static class ChatMessageHolder {
		ImageView ivPhoto;
		View ivNewVoice;
		LinearLayout ivPictures;
		ImageView ivSending;
		LinkTextView tvWords;

		TextView tvFriNews;

		LinearLayout llVoice;
		View llBalloon;
		ImageView ivVoice;
		TextView tvVoice;
		TextView chatMessageName;

		TextView tvCreateDate;
		TextView tvReadStatus;
	}

	/**
	 * Holder for file rows; chatMessageName exists only in the received layout.
	 */
	static class FileViewHodler {
		View fileLayout;
		ImageView ivPhoto;
		HorizontalProgressBarWithNumber fileProgress;
		TextView tvFileName;
		TextView tvFileSize;
		TextView tvFileStatus;

		ImageView imageFile;

		TextView tvCreateDate;
		TextView chatMessageName;
	}

	/**
	 * Maps getSendStatus() onto the sending icon. -1 spins a loading icon unless progress is 100
	 * or the message is a file, -2 hides it, and 1 shows a failure icon whose tap reports
	 * ACTION_2. Other values leave the icon as the recycled row had it. Received rows have no
	 * icon, so nothing changes for them.
	 */
	public void showMessageSendState(final XmppMsg msgItem,
			ChatMessageHolder holder) {

		switch (msgItem.getSendStatus()) {
		case -1: // sending

			if (holder.ivSending != null) {

				holder.ivSending.setOnClickListener(null);
				if (msgItem.getProgress() != 100
						&& msgItem.getMessageType() != 3) {
					holder.ivSending.setImageResource(R.drawable.icon_loading_white_green3);
					holder.ivSending.setVisibility(View.VISIBLE);
					holder.ivSending.startAnimation(getAnimation());
				}
			}

			break;
		case -2: // sent

			if (holder.ivSending != null) {
				holder.ivSending.setVisibility(View.GONE);
				holder.ivSending.clearAnimation();
				holder.ivSending.setOnClickListener(null);
			}
			break;
		case 1: // failed, tap to resend

			if (holder.ivSending != null) {
				holder.ivSending.setVisibility(View.VISIBLE);
				holder.ivSending.setImageResource(R.drawable.send_fail_nor);

				holder.ivSending
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (mInputListener != null) {
									mInputListener.onInputListener(
											InputAction.ACTION_2, msgItem);
								}
							}
						});
				// Stops any spin left over from the sending state.
				holder.ivSending.clearAnimation();
			}

			break;

		default:

			break;
		}

	}

	/**
	 * Binds a file row in either direction. Avatar and sender name are handled as in bubble rows,
	 * followed by file name, icon and tap action by extension, size, download progress taken from
	 * the downloader, the long-press menu and a download status label.
	 */
	private View getFileView(final int pos, View view) {
		FileViewHodler holder;
		final XmppMsg msgItem = mList.get(pos);
		boolean isReciveType = false;
		if (view == null) {
			holder = new FileViewHodler();
			if (getItemViewType(pos) == 4) {
				isReciveType = true;
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_chat_left_file, null);
				holder.chatMessageName = (TextView) view
						.findViewById(R.id.item_chat_message_name);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_chat_right_file, null);
			}
			holder.fileLayout = view.findViewById(R.id.item_chat_file);
			holder.fileProgress = (HorizontalProgressBarWithNumber) view
					.findViewById(R.id.progress);
			holder.tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
			holder.tvFileSize = (TextView) view.findViewById(R.id.tv_file_size);
			holder.tvFileStatus = (TextView) view
					.findViewById(R.id.tv_file_status);
			holder.imageFile = (ImageView) view.findViewById(R.id.image_file);
			holder.ivPhoto = (ImageView) view.findViewById(R.id.item_chat_photo);
			holder.tvCreateDate = (TextView) view
					.findViewById(R.id.chat_time_mark);

			view.setTag(holder);
		} else {
			holder = (FileViewHodler) view.getTag();
			if (getItemViewType(pos) == 4) {
				isReciveType = true;
			}
		}

		final boolean finalIsReceive = isReciveType;
		if (isReciveType) {
			holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					seeProfile(builder.trimFriendId(msgItem.getFriendid()),
							builder.trimFriendId(msgItem.getfriendIdWithServerName()));
				}
			});
		}
		boolean isGroup = StringUtils.isEmpty(msgItem.getGroupId()) ? false
				: true;
		if (finalIsReceive) {

			appContext.getBitmapManager().displayAvatarImage(
					Constants.buildAvatarUrl(httpUtils.getHost(),
							msgItem.getfriendIdWithServerName()), holder.ivPhoto);

			if (!StringUtils.isEmpty(msgItem.getUserName()) && isGroup) {
				if (holder.chatMessageName != null) {
					holder.chatMessageName.setVisibility(View.VISIBLE);
					holder.chatMessageName.setText(msgItem.getUserName());
				}

				holder.ivPhoto
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View view) {
								if (mInputListener != null) {
									mInputListener.onInputListener(
											InputAction.ACTION_AT_OTHER,
											msgItem.getUserName());
								}
								return true;
							}
						});
			} else {
				if (holder.chatMessageName != null) {
					holder.ivPhoto.setOnLongClickListener(null);
					holder.chatMessageName.setVisibility(View.GONE);
				}

			}

		} else {
			appContext.getBitmapManager().displayAvatarImage(myPhotoUrl,
					holder.ivPhoto);
		}

		holder.tvFileName.setText(msgItem.getName());

		if (adjustNeedUpdateTime(pos)) {
			holder.tvCreateDate.setVisibility(View.VISIBLE);
			holder.tvCreateDate.setText(DateUtils.getDateToStr(msgItem
					.getTranstime().getTime()));
		} else {
			holder.tvCreateDate.setVisibility(View.GONE);
		}

		// A name without an extension is treated as a group document, video, notice or album card
		// sent as a file message. isLocal records this, so the sender never sees the
		// not-downloaded label.
		String suffix = FileUtils.getExt(msgItem.getName());

		boolean isLocal = false;

		if (TextUtils.isEmpty(suffix)) {
			isLocal = true;
			// Documents and videos both jump to the group file list, and notices jump to the
			// notice list. Any other sys type is treated as an album and its parsed extras are
			// attached for onClick.
			if (SysType.DOCUMENT.getSysTypeValue().equals(msgItem.getSysType())) {
				holder.imageFile.setImageResource(R.drawable.icon_upload_file);
				holder.fileLayout.setTag(R.id.systype,
						SysType.NEW_GROUP_FILE.getSysTypeValue());
			} else if (SysType.VIDEO.getSysTypeValue().equals(
					msgItem.getSysType())) {
				holder.imageFile.setImageResource(R.drawable.icon_upload_video);
				holder.fileLayout.setTag(R.id.systype,
						SysType.NEW_GROUP_FILE.getSysTypeValue());
			} else if (SysType.GROUP_NOTICE.getSysTypeValue().equals(
					msgItem.getSysType())) {
				if (isReciveType) {
					holder.imageFile.setImageResource(R.drawable.group_notice);
				} else {
					holder.imageFile
							.setImageResource(R.drawable.group_notice_white);
				}
				holder.fileLayout
						.setTag(R.id.systype,
								SysType.NEW_GROUP_NOTICE.getSysTypeValue());
			} else {
				albumBuilder.build(msgItem.getExtras());
				setRoundBitmap(holder.imageFile, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.icon_upload_album));
				holder.fileLayout.setTag(R.id.systype,
						SysType.NEW_GROUP_ALBUM.getSysTypeValue());

				BaseExtra extra = albumBuilder.build(msgItem.getExtras());
				holder.fileLayout.setTag(R.id.extra, extra);
			}
			// These card rows use the adapter's onClick, which reads the tags set above.
			holder.fileLayout.setOnClickListener(this);
		} else {
			// Files with an extension get an icon for that type, and a tap reports ACTION_3 with
			// the message and position, then refreshes the list so a progress change shows.
			setRoundBitmap(holder.imageFile,
					UIhelper.getFileBm(mContext, suffix));
			holder.fileLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mInputListener != null) {
						mInputListener.onInputListener(InputAction.ACTION_3,
								msgItem, pos);
					}
					notifyDataSetChanged();
				}
			});
		}

		// Length is a byte count here, formatted as a file size; 0 or less hides the label.
		if (msgItem.getLength() > 0) {
			String fileSize = FileUtils.formatFileSize(msgItem.getLength());
			holder.tvFileSize.setText(fileSize);
			holder.tvFileSize.setVisibility(View.VISIBLE);
		} else {
			holder.tvFileSize.setVisibility(View.GONE);
		}

		// A download task under this message's uuid overrides the stored progress, so progress
		// survives rebinding.
		Map<String, DownLoaderProxy.Task> tasks = DownLoaderProxy.getDownloader(mContext)
				.getAllTask();
		if (tasks.containsKey(msgItem.getUuid())) {
			msgItem.setProgress(tasks.get(msgItem.getUuid()).getProgress());
		}

		// Both -1 and 100 hide the bar, and any other value is shown as in progress. Example: a
		// task at 40 shows the bar at 40.
		if (msgItem.getProgress() != -1 && msgItem.getProgress() != 100) {
			holder.fileProgress.setVisibility(View.VISIBLE);
			holder.fileProgress.setProgress(msgItem.getProgress());
		} else {
			holder.fileProgress.setVisibility(View.GONE);
		}

		final String sysType = msgItem.getSysType();
		// File rows always pass type 3 along with the sys type, so the menu can leave relay out
		// for video, document and picture.
		holder.fileLayout.setOnLongClickListener(new CustomLongClickListener(
				3, pos, sysType));

		// Received rows always show a status: downloaded when a local path is set or the file is
		// found on disk, not downloaded otherwise. Sent rows show not downloaded only for files
		// with an extension and no local copy.
		if (isReciveType) {
			holder.tvFileStatus.setVisibility(View.VISIBLE);
			if (msgItem.getLocalPath() == null) {
				if (isExist(msgItem)) {
					holder.tvFileStatus.setText(R.string.download);
				} else {
					holder.tvFileStatus.setText(R.string.no_download);
				}
			} else {
				holder.tvFileStatus.setText(R.string.download);
			}
		} else {
			if (!isLocal && msgItem.getLocalPath() == null && !isExist(msgItem)) {
				holder.tvFileStatus.setVisibility(View.VISIBLE);
				holder.tvFileStatus.setText(R.string.no_download);
			} else {
				holder.tvFileStatus.setVisibility(View.GONE);
			}
		}

		return view;
	}

	/**
	 * Looks for the file by its base name in the audio folder. When it is found, the path is
	 * stored on the message, so later binds skip the lookup. Example: the name docs/a.pdf checks
	 * buildAudioPath() + "a.pdf".
	 */
	private boolean isExist(XmppMsg msg) {
		String name = msg.getName();
		String localPath = Constants.buildAudioPath()
				+ (name == null ? null : new File(name).getName());
		File f = new File(localPath);
		if (f.exists()) {
			msg.setLocalPath(localPath);
			return true;
		}
		return false;
	}

	/**
	 * Handles taps on group card bodies and file-row cards registered with this adapter. The
	 * R.id.systype tag picks the group file list, the album (passing the extras tag) or, for any
	 * other value, the notice list. Both binders set that tag before registering the listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_chat_file:
		case R.id.message_body:
			if (mInputListener != null) {
				String sysType = v.getTag(R.id.systype).toString();
				if (SysType.NEW_GROUP_FILE.getSysTypeValue().equals(sysType)) {
					mInputListener.onInputListener(InputAction.ACTION_JUMP_GROUP_FILE);
				} else if (SysType.NEW_GROUP_ALBUM.getSysTypeValue().equals(
						sysType)) {
					mInputListener.onInputListener(
							InputAction.ACTION_JUMP_GROUP_ALBUM,
							v.getTag(R.id.extra));
				} else {
					mInputListener.onInputListener(InputAction.ACTION_JUMP_GROUP_NOTICE);
				}
			}
			break;
		}
	}

	/**
	 * Wraps the bitmap in the image loader's rounded drawable with a corner radius of 12 and no
	 * margin.
	 */
	private void setRoundBitmap(ImageView v, Bitmap bm) {
		RoundedBitmapDisplayer.RoundedDrawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(
				bm, 12, 0);
		v.setImageDrawable(drawable);
	}

	/**
	 * Adds one ChatImageView with a placeholder at the default image size. It then loads the
	 * thumbnail and, once loaded, resizes the view to the bitmap's own size.
	 */
	private void loadOnePicture(LinearLayout layout, final XmppMsg msgItem) {
		final String fileName = msgItem.getThumbPath();
		String url = msgItem.getThumb();

		ChatImageView subView = new ChatImageView(mContext);

		subView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadBigPictures(msgItem);
			}
		});

		subView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				boolean result = false;
				if (isChatRecord) {
					result = false;
				} else {
					operationsList.clear();
					operationsList
							.add(new TagItem(
									mContext.getString(R.string.view_title_tweets_relay)));
					operationsList.add(new TagItem(mContext
							.getString(R.string.delete)));
					// The position is looked up from the message rather than captured, so it stays
					// correct after earlier rows are removed.
					operatePosition = mList.indexOf(msgItem);

					dialogOperater.show();
					adtReceiver.notifyDataSetChanged();
					result = true;
				}
				return result;
			}
		});

		subView.setImageResource(R.drawable.half_rect_bg);

		subView.setLayoutParams(new LinearLayout.LayoutParams(singleImageWidth,
				singleImageHeight));

		layout.addView(subView);

		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null && view != null) {
					view.setLayoutParams(new LinearLayout.LayoutParams(
							loadedImage.getWidth(), loadedImage.getHeight()));
				}
			}
		};

		loadChatBitmap(msgItem.getType(), url, fileName, subView, listener);
	}

	private void loadChatBitmap(int type, String url, String fileName,
			ChatImageView imageView, SimpleImageLoadingListener l) {
		chatOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.half_rect_bg)
				.showImageOnFail(R.drawable.half_rect_bg)
				.showImageForEmptyUri(R.drawable.half_rect_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.postProcessor(new ChatBitmapProcessor(type)).build();
		if (StringUtils.isEmpty(fileName)) {
			ImageLoader.getInstance().displayImage(url, imageView, chatOptions,
					l);
		} else {
			if (FileUtils.isFileExist(fileName)) {
				ImageLoader.getInstance().displayImage("file://" + fileName,
						imageView, chatOptions, l);
			} else {
				ImageLoader.getInstance().displayImage(url, imageView,
						chatOptions, l);
			}
		}
	}

	/**
	 * Loads R.anim.circle once with a one-second duration and reuses it for every sending icon.
	 */
	private Animation getAnimation() {
		if (animSending == null) {
			animSending = AnimationUtils.loadAnimation(mContext,
					R.anim.circle);
			animSending.setDuration(1000);
		}
		return animSending;
	}

	/**
	 * Builds the one operations dialog over operationsList. Showing it flushes the dialog, hiding
	 * it re-enables link taps, and choosing an entry acts on the message at operatePosition by
	 * matching the entry's title against the copy, relay and delete strings, then hides the
	 * dialog.
	 */
	private void initDeleteDialog() {
		adtReceiver = new ListDialogAdapter(operationsList, false, mContext,
				false);

		dialogOperater = new FoxListViewDialog(mContext,
				R.string.view_conversation_operation, adtReceiver);
		dialogOperater
				.setOnDialogDisplayListener(
						new FoxListViewDialog.OnDialogDisplayListener() {

							public void onDialogShow() {
								dialogOperater.flush();
							}

							public void onDialogHide() {
								setLinkViewClick(true);
							}
						})
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						XmppMsg chatMessageItem = mList.get(operatePosition);
						String typeItem = operationsList.get(position)
								.getTitle();

						if (mContext.getString(R.string.copy).equals(typeItem)) {
							if (clipboardManager != null) {

								// Copies the message text; appending "" turns a null message into
								// the text "null" instead of passing null.
								ClipData clipData = ClipData.newPlainText(
										"Simple text", chatMessageItem
												.getMessage() + "");
								clipboardManager.setPrimaryClip(clipData);
							}

						} else if (mContext
								.getString(R.string.view_title_tweets_relay)
								.equals(typeItem)) {
							if (chatMessageItem == null)
								return;
							else if ((chatMessageItem.getMessageType() != 0)
									&& (chatMessageItem.getSource() == null)) {
								FoxToast.showToast(mContext,
										R.string.message_syn_tips,
										Toast.LENGTH_SHORT);
							} else {
								Intent intent = new Intent();
								Bundle b = new Bundle();
								// The whole message is passed as a serialized extra to the forward
								// screen, and the chat activity is finished.
								b.putSerializable("ForwardContent",
										chatMessageItem);
								intent.putExtras(b);
								intent.setClass(mContext, ForwardViewActivity.class);
								mContext.startActivity(intent);
								mContext.finish();
							}

						} else if (mContext.getString(R.string.delete).equals(
								typeItem)) {
							// Removes the message from the list, deletes its stored record by uuid
							// and refreshes, then deletes any local file the message points to.
							mList.remove(chatMessageItem);

							XmppDbTool.getInstance(mContext)
									.deleteOneMessage(chatMessageItem.getUuid());
							notifyDataSetChanged();
							if (!StringUtils.isEmpty(chatMessageItem
									.getLocalPath())) {
								File pic = new File(
										chatMessageItem.getLocalPath());
								if (pic.exists()) {
									pic.delete();
								}
							}
						}
						dialogOperater.hide();

					}
				});
	}

	/**
	 * Opens the signature screen for uid with the given name, except when uid is "10" or in
	 * history view; uid must be non-null.
	 */
	private void seeProfile(String uid, String name) {
		if (!uid.equals("10")) {
			if (!isChatRecord) {

				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", uid);
				intent.putExtra(SignatureActivity.NAME, name);
				intent.setClass(mContext, SignatureActivity.class);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * The first row always shows its time. Other rows defer to DateUtils.adjustNeedUpdate with the
	 * previous and current send times, and a missing time on either side hides the header.
	 */
	public boolean adjustNeedUpdateTime(int position) {
		if (position == 0)
			return true;
		XmppMsg msgItem = mList.get(position - 1);
		Date from = msgItem.getTranstime();
		Date to = mList.get(position).getTranstime();
		return from != null && to != null ? DateUtils.adjustNeedUpdate(from, to)
				: false;
	}

	/**
	 * Receives row actions; every call site checks it for null, so with no listener those actions
	 * are dropped.
	 */
	private InputAcitonListener mInputListener;

	public void setOnInputListener(InputAcitonListener listener) {
		mInputListener = listener;
	}

	/**
	 * Collects every image message, in list order, into gallery params and opens the gallery at
	 * the tapped one. Example: image messages A, B and C with B tapped give three entries and
	 * defIndex 1. If msg is not in the list, defIndex stays 0.
	 */
	private void loadBigPictures(XmppMsg msg) {
		
		ArrayList<GalleryParam> params = new ArrayList<GalleryParam>();
		int index = 0;
		int curIndex = 0;
		for (XmppMsg msgItem : mList) {
			if (msgItem.getMessageType() == 1) {
				if(msg.equals(msgItem)) {
					curIndex = index;
				}
				index++;
				GalleryParam param = new GalleryParam();
				param.setFilePath(msgItem.getLocalPath());
				param.setThumbUrl(msgItem.getThumb());
				param.setUrl(msgItem.getSource());
				param.setWidth(singleImageWidth);
				param.setHeight(singleImageHeight);
				params.add(param);
			}
		}
		 
		Intent intent = new Intent(mContext,GalleryViewActivity.class);
		intent.putExtra("galleryParams", params);
		intent.putExtra("defIndex", curIndex);
		intent.putExtra("type", GalleryType.chatImages.getType());
		mContext.startActivity(intent);
		
	}

}
