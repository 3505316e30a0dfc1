/*
 * Shows the signed-in account's friend-application messages from the local XMPP store and lets the
 * user agree to or ignore each one. A background task reads the messages and asks the server for
 * the current status of every undecided application, writing that status into each message's JSON
 * extras. The list adapter reads those extras to choose between a result label and the
 * agree/ignore buttons. A decision is posted on the app executor, saved to the database and the
 * in-memory message, then reported to the main thread through the handler. The shared `datas` list
 * backs the adapter and is changed on the main thread by the task listeners, the broadcast
 * receiver, deletion and the handler refresh.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.builder.JsonBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsApplyView extends FoxIocActivity implements
		RefreshListView.OnTaskDoingListener {
	/**
	 * Account name taken from the service builder, used as the owner when selecting stored apply
	 * messages.
	 */
	private String uId;
	private LayoutInflater inflater;
	private FriendsApplyAdapter adapter;
	/**
	 * Newest-first list backing the adapter; every change must be followed by an adapter notify
	 * for the list to match.
	 */
	private ArrayList<XmppMsg> datas = new ArrayList<XmppMsg>();
	/**
	 * Created with the activity, so results from worker threads are handled on the main thread.
	 */
	private NewfriendsHandler mHandler = new NewfriendsHandler(this);
	private LoadingWindow mLoading;
	private HeaderView header;
	@ViewInject(id = R.id.listView)
	private RefreshListView mListView;
	private HeaderView mHeaderView;
	private AppContext mAppContext;
	private XmppDbTool db;
	private ServiceBuilder builder;
	/**
	 * Position in `datas`, header rows already subtracted, chosen by the last long press and
	 * consumed by the delete dialog.
	 */
	private int mDelPosition;
	private FoxListViewDialog dialogOperater;
	/**
	 * Only one load runs at a time; a new load cancels a running one before replacing this
	 * reference.
	 */
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	private NewApplyBuilder jsonBuilder;
	private DbUtils dbUtils;

	@Inject
	private TweetService tweetService;
	@Inject
	private HttpUtils httpUtils;

	/**
	 * Values for `Message.what`; the handler acts only on the network error and response codes.
	 */
	final static int APPLY_SUCCESSED = 1;
	final static int APPLY_FAILED = 2;
	final static int APPLY_HAS_REPONSE = 3;
	private static final int NETWORK_ERROR = -1;

	private void registMsgReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		registerReceiver(msgReceiver, filter);
	}

	/**
	 * Runs the list change through `mHandler.post` so `datas` and the adapter are touched only on
	 * the main thread. Messages of another system type are ignored, and one already in the list,
	 * as judged by `XmppMsg.equals`, is not added twice. A new application goes to index 0 and the
	 * list scrolls to the top.
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if ("cn.com.belterix.clover.xm.newMessage".equals(intent.getAction())) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						XmppMsg xmppMsg = (XmppMsg) intent
								.getSerializableExtra("message");
						if (SysType.NEW_APPLY.getSysTypeValue().equals(
								xmppMsg.getSysType())) {
							if (!datas.contains(xmppMsg)) {
								datas.add(0, xmppMsg);
								translationListView();
							}
						}
					}
				});

			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `onCreate`.
		unregisterReceiver(msgReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_messages_layout);
		mAppContext = (AppContext) getApplication();
		builder = NativeUtils.getInstance(mAppContext).getServiceBuilder();
		jsonBuilder = new NewApplyBuilder();
		uId = builder.getAccountName();

		mAppContext.getResources();

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The dialog must exist before the long-click listener can show it.
		initHeaderView(savedInstanceState);
		initDeleteDialog();
		// Clears a posted notification by its id.
		NotificationUtils.cancel(new int[] { 16 });

		header = new HeaderView(this);
		header.setTitle(R.string.view_title_friends_apply);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

			@Override
			public boolean onClick(View view) {
				updateAllHistoryReadState();
				return false;
			}
		});
		dbUtils = DbManager.getCloverDbUtils(this);
		mListView.showHeaderView();
		mListView.startLoadingAnimation();
		mListView.noMoreDataToBeLoaded();
		// Pull-to-refresh only ends the refresh; the list header starts its loading animation
		// until the first load completes.
		mListView.setOnTaskDoingListener(this);
		mListView.setOnItemLongClickListener(new mOnItemLongClickListener());
		adapter = new FriendsApplyAdapter();
		mListView.setAdapter(adapter);

		// Registered before the first load so applications that arrive meanwhile are not missed;
		// the first load's result replaces `datas`.
		registMsgReceiver();

		// A null time asks the database for the most recent messages.
		loadRecentMsg(null, loadMsgListener);

		// Marks every new-apply message as read as soon as the screen opens and updates the shared
		// unread counters.
		updateAllHistoryReadState();
	}

	/**
	 * Runs `selectApplyMsgs(uId, time)` off the main thread and hands the list to `listener`.
	 * Undecided messages, those whose extras lack `applyResult`, are matched to server status by
	 * id. On any exception the error is published as progress and null is returned.
	 */
	private void loadRecentMsg(final Date time,
			BaseTask.TaskListener<List<XmppMsg>> listener) {
		if (loadMsgTask != null
				&& loadMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadMsgTask.cancel(true);
		}
		loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {
			@Override
			protected List<XmppMsg> doInBackground(Void... params) {

				if (db == null) {
					db = XmppDbTool.getInstance(FriendsApplyView.this);
				}
				try {
					// 获取离time最近的消息
					List<XmppMsg> xMsgs = db.selectApplyMsgs(uId, time);
					// Maps the trimmed friend id to its message so server rows can be matched
					// back.
					Map<String, XmppMsg> cache = new HashMap<String, XmppMsg>();
					String ids = "";
					for (XmppMsg msg : xMsgs) {
						String extra = msg.getExtras();
						JSONObject jObj = new JSONObject(extra);
						boolean applys = jObj.has("applyResult");
						if (!applys) {
							// Cuts the id at its first dot, so "12.0" becomes "12".
							String id = transId(jObj.getString("id"));

							cache.put(id, msg);
							ids += id + ",";
						}
					}
					// With pending ids 12 and 34 the string is "12,34," and trimming the last
					// comma gives "12,34"; when nothing is pending it stays empty and no request
					// is made.
					if (ids.length() > 1) {
						ids = ids.substring(0, ids.length() - 1);
						Map<String, Object> idMap = new HashMap<String, Object>();
						idMap.put("ids", ids);
						List<FriendStatus> status = loadNewFriends(idMap);
						if (status != null) {
							for (FriendStatus friendStatus : status) {
								XmppMsg msg = cache.get(friendStatus
										.getFriend_id());
								// A server row with no cached message returns the list at once, so
								// statuses for any later rows are left unapplied.
								if (msg == null) {
									return xMsgs;
								}
								JSONObject jObj = new JSONObject(
										msg.getExtras());
								String fStatus;
								// "true" becomes "1" (agreed) and "false" becomes "0"; any other
								// value becomes "2" (ignored). The adapter shows buttons for "0",
								// just as for a message with no result.
								if ("true".equals(friendStatus
										.getFriend_status())) {
									fStatus = "1";
								} else if ("false".equals(friendStatus
										.getFriend_status())) {
									fStatus = "0";
								} else {
									fStatus = "2";
								}
								jObj.put("applyResult", fStatus);
								// Only the in-memory message gets the result; the stored row is
								// left unchanged by this load.
								msg.setExtras(jObj.toString());
							}
						}
					}
					return xMsgs;

				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}

		};

		loadMsgTask.setTaskListener(listener);
		loadMsgTask.execute();
	}

	/**
	 * Returns null or empty input unchanged, as well as ids without a dot.
	 */
	private String transId(String id) {
		if (!StringUtils.isEmpty(id) && id.contains("."))
			return id.substring(0, id.indexOf("."));
		return id;
	}

	// services/lexin/friend/{uid}/apply/list
	private List<FriendStatus> loadNewFriends(Map<String, Object> params)
			throws HttpException {
		// Builds the apply-list URL from the HTTP host and the current host id, then appends `ids`
		// as a query parameter. A blocking GET is made, so this is only called from the background
		// task. The body is parsed with Gson as a JSON array of status objects.
		String url = httpUtils.getHost() + "services/lexin/friend/"
				+ mAppContext.getHost().getId() + "/apply/list";
		url = httpUtils.formatUrl(url, null);
		url = httpUtils.formatUrl(url, params);
		String data = httpUtils.httpGetForString(this, url);
		Gson gson = new Gson();
		return gson.fromJson(data,
				new TypeToken<List<FriendStatus>>() {
				}.getType());
	}

	/**
	 * Gson fills these fields by name from each array element; `dateline` is parsed but not read
	 * here.
	 */
	class FriendStatus {

		long dateline;
		String friend_id;
		String friend_status;

		public String getFriend_id() {
			return friend_id;
		}

		public void setFriend_id(String friend_id) {
			this.friend_id = friend_id;
		}

		public String getFriend_status() {
			return friend_status;
		}

		public void setFriend_status(String friend_status) {
			this.friend_status = friend_status;
		}

	}

	/**
	 * Used for paging: the older messages go to the front of `datas`, and the list keeps the rows
	 * the user was viewing in place. An empty page only ends the refresh animation.
	 */
	private BaseTask.TaskListener<List<XmppMsg>> loadEarlyMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {

		@Override
		public void onSucess(List<XmppMsg> result) {
			if (result.size() == 0) {
				mListView.refreshingDataComplete();
			} else {
				datas.addAll(0, result);
				onEarlyChatMessageLoadSuccess(result.size());
			}
		}

		@Override
		public void onFailed(AlbumConnectException e) {
		}
	};

	/**
	 * Initial load: replaces the whole list. When the result is empty, `translationListView`
	 * scrolls to the top without a notify, because `refreshListView` skips empty lists.
	 */
	private BaseTask.TaskListener<List<XmppMsg>> loadMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
		@Override
		public void onSucess(List<XmppMsg> result) {
			mListView.refreshingDataComplete();
			datas.clear();
			datas.addAll(result);
			if (datas.size() > 0)
				refreshListView();
			else {
				translationListView();
			}
		}

		@Override
		public void onFailed(AlbumConnectException e) {
			mListView.refreshingDataComplete();
		}

	};

	/**
	 * Pixel offset given to `setSelectionFromTop`; -30 puts the first row that was already shown
	 * 30 pixels above the list top.
	 */
	private int prefItemOffet = -30;

	private void onEarlyChatMessageLoadSuccess(int addSize) {
		mListView.refreshingDataComplete();
		adapter.notifyDataSetChanged();
		// After five older rows are added at the front, index 5 is the row that was first before,
		// so it stays in view.
		mListView.setSelectionFromTop(addSize, prefItemOffet);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The read-state update and finish run only when the list has items; the method always
			// returns false.
			if (!CollectionUtils.isEmpty(datas)) {
				updateAllHistoryReadState();
				finish();
			}
		}
		return false;
	}

	/** 初次加载刷新 消息列表 */
	public void translationListView() {

		refreshListView();

		mListView.setSelection(0);
	}

	/**
	 * 刷新列表
	 */
	public void refreshListView() {
		// The notify is skipped when `datas` is empty or the adapter has not been created.
		int size = datas.size() - 1;
		if (size >= 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param savedInstanceState
	 */
	private void initHeaderView(Bundle savedInstanceState) {
		// This header gets the back button and `onCreate` state; the second `HeaderView` built in
		// `onCreate` gets the friends-apply title and the read-state click handler.
		mHeaderView = new HeaderView(this);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(R.string.view_title_exam_message);
		mHeaderView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a one-entry dialog whose only action deletes the message at `mDelPosition`, whatever
	 * index is clicked.
	 */
	private void initDeleteDialog() {
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_conversation_delete)));

		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,
				false, this, false);
		dialogOperater = new FoxListViewDialog(this,
				R.string.view_conversation_operation, adtReceiver);

		dialogOperater
				.setOnDialogDisplayListener(
						new FoxListViewDialog.OnDialogDisplayListener() {

							@Override
							public void onDialogShow() {
								dialogOperater.flush();
							}

							@Override
							public void onDialogHide() {

							}
						})
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						deleteItemMessage();
						dialogOperater.hide();
					}
				});
	}

	private void deleteItemMessage() {
		// Removes the entry from the list and deletes the stored message by its uuid. `db` is
		// already set by `updateAllHistoryReadState` in `onCreate`.
		XmppMsg xMsg = datas.remove(mDelPosition);
		if (xMsg != null) {
			db.deleteOneMessage(xMsg.getUuid());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	public void refreshingData(RefreshListView view) {
		// Pull-to-refresh reloads nothing; it only ends the refresh state.
		mListView.refreshingDataComplete();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		// Paging needs the transit time of the last item as the query point, so it does nothing
		// when the list is empty.
		if (datas.size() == 0) {
			return;
		}
		final Date time = datas.get(datas.size() - 1).getTranstime();

		loadRecentMsg(time, loadEarlyMsgListener);

	}

	class FriendsApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in the row's tag; a row is filled only if the extras parse to a
		 * non-null `NewApply`.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_friend_apply, null);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.view_contact_new_friend_iv);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.view_contact_new_friend_name_tv);
				holder.tvScript = (TextView) convertView
						.findViewById(R.id.view_contact_new_friend_script_tv);
				holder.btnAgreen = (Button) convertView
						.findViewById(R.id.view_contact_new_friend_agreen_btn);
				holder.btnCancel = (Button) convertView
						.findViewById(R.id.view_contact_new_friend_ignore_btn);
				holder.tvApply = (TextView) convertView
						.findViewById(R.id.new_apply_result);
				holder.tvDate = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final XmppMsg msg = datas.get(position);

			final NewApply na = jsonBuilder.build(msg.getExtras());
			if (na != null) {
				// Result 1 shows the agreed label and result 2 the ignored label, both hiding the
				// buttons. Any other value, including 0 or an absent result, shows the buttons.
				// The click listeners capture this row's message, so a recycled view always acts
				// on its current item.
				switch (na.getApplyResult()) {
				case 1:
					holder.tvApply.setVisibility(View.VISIBLE);
					holder.tvApply.setText(R.string.agreened);
					holder.btnAgreen.setVisibility(View.GONE);
					holder.btnCancel.setVisibility(View.GONE);
					break;
				case 2:
					holder.tvApply.setVisibility(View.VISIBLE);
					holder.tvApply.setText(R.string.ignored);
					holder.btnAgreen.setVisibility(View.GONE);
					holder.btnCancel.setVisibility(View.GONE);
					break;
				default:

					holder.tvApply.setVisibility(View.GONE);

					holder.btnAgreen.setVisibility(View.VISIBLE);
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnAgreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							postFriendApply(msg, true);
						}
					});
					holder.btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							postFriendApply(msg, false);
						}
					});

					break;
				}
				holder.tvDate.setText(DateUtils.getDateToStr(datas.get(position)
						.getTranstime().getTime()));
				holder.tvName.setText(na.getuName());

				if (StringUtils.isEmpty(na.getPost_script())) {
					holder.tvScript.setText(R.string.add_friend);
				} else {
					holder.tvScript.setText(na.getPost_script());
				}
				// The avatar URL is built from the HTTP host and the applicant's uid; tapping the
				// avatar opens that user's profile.
				mAppContext.getBitmapManager().displayAvatarImage(
						Constants.buildAvatarUrl(
								httpUtils.getHost(), na.getUid()),
						holder.ivIcon);
				holder.ivIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						seeProfile(na.getUid(), na.getuName());
					}
				});

			}
			return convertView;
		}

	}

	/**
	 * Opens the profile screen for a result, passing the user id and display name as extras.
	 */
	private void seeProfile(String uid, String name) {
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.setClass(this, SignatureActivity.class);
		this.startActivityForResult(intent,
				SignatureActivity.AGREE_FRIEND_FORRESULT);
	}

	/**
	 * Keeps only a weak reference so pending messages do not hold the activity. Every message
	 * first dismisses the loading window that `postFriendApply` opened before the request.
	 */
	static class NewfriendsHandler extends Handler {
		WeakReference<FriendsApplyView> reference;

		NewfriendsHandler(FriendsApplyView contactsNewFriends) {
			reference = new WeakReference<FriendsApplyView>(contactsNewFriends);
		}

		@Override
		public void handleMessage(Message msg) {
			FriendsApplyView fav = reference.get();
			fav.mLoading.dismiss();
			switch (msg.what) {
			case NETWORK_ERROR:
				FoxToast.showWarning(fav, fav.getResources().getString(R.string.ex_network_error),
						Toast.LENGTH_SHORT);
				break;
			case APPLY_HAS_REPONSE:
				fav.adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvScript;
		public TextView tvDate;
		public Button btnAgreen;
		public Button btnCancel;
		TextView tvApply;
	}

	/**
	 * Shows a loading window over the list, then sends the request on the app executor so the
	 * network call stays off the main thread.
	 */
	private void postFriendApply(XmppMsg apply, boolean isAgreen) {
		mLoading = new LoadingWindow(FriendsApplyView.this, mListView);
		mLoading.show();
		mAppContext.getExecutor().execute(new PostFriendApply(apply, isAgreen));
	}

	/**
	 * Sends the decision as `ids` and `agree` query parameters to the apply/deel endpoint. Only a
	 * body equal to "true" counts as success; an empty or other body, HTTP failure or JSON error
	 * is reported as a network error. Success sets the result (1 agree, 2 ignore) in the stored
	 * row and the in-memory message, then asks the handler to refresh the list.
	 */
	private class PostFriendApply implements Runnable {

		XmppMsg xMsg;
		boolean isAgreen;

		private PostFriendApply(XmppMsg xMsg, boolean isAgreen) {
			this.xMsg = xMsg;
			this.isAgreen = isAgreen;
		}

		@Override
		public void run() {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				NewApply nApply = jsonBuilder.build(xMsg.getExtras());
				map.put("ids", nApply.getId());
				map.put("agree", isAgreen);
				String url = httpUtils.formatUrl(httpUtils.getHost()
						+ "services/lexin/friend/"
						+ mAppContext.getHost().getId() + "/apply/deel", map);

				String isuccess = httpUtils.httpGetForString(
						FriendsApplyView.this, url);
				if (TextUtils.isEmpty(isuccess) || !"true".equals(isuccess)) {
					mHandler.sendEmptyMessage(NETWORK_ERROR);
				} else {
					// On agree, the applicant is saved as a new contact in the friends group and
					// added to every loaded contact group whose name equals the friends group
					// string, so the contact list shows them without a reload.
					if (isAgreen) {
						nApply.setApplyResult(1);
						User user = new User();
						user.setName(nApply.getuName());
						user.setUserId(Long.valueOf(nApply.getUid()));
						user.setGname(getString(R.string.friends_friends));
						user.setUid(AppContext.getInstance().getHost().getId());
						user.setIsNewF("new");

						DBContactsHelper.getInstance().save(dbUtils, user);
						if (!CollectionUtils.isEmpty(AppContext.getInstance()
								.getGroupList())) {
							for (int i = 0; i < AppContext.getInstance()
									.getGroupList().size(); i++) {
								if (getString(R.string.friends_friends)
										.equals(((ContactGroup) AppContext.getInstance()
												.getGroupList().get(i))
												.getName())) {
									((ContactGroup) AppContext.getInstance().getGroupList()
											.get(i)).getList().add(user);
								}
							}
						}
					} else {
						nApply.setApplyResult(2);
					}
					db.updateXmppExtras(xMsg.getUuid(),
							jsonBuilder.toJson(nApply));
					// The in-memory copy must also change because the adapter reads the result
					// from these extras when it redraws.
					xMsg.setExtras(jsonBuilder.toJson(nApply));
					mHandler.sendEmptyMessage(APPLY_HAS_REPONSE);
				}
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			} catch (JsonSyntaxException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
			}
		}
	}

	class mOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// With one header row, a long press on the first message arrives as position 1 and is
			// stored as 0.
			mDelPosition = position - mListView.getHeaderViewsCount();
			dialogOperater.show();
			return false;
		}
	}

	/**
	 * Converts between a message's extras string and `NewApply` with the inherited Gson instance;
	 * `build` is used by both the adapter and the post task.
	 */
	private class NewApplyBuilder extends JsonBuilder<NewApply> {

		@Override
		public NewApply build(String jsonString) {
			return gson.fromJson(jsonString, NewApply.class);
		}

		public String toJson(NewApply na) {
			return gson.toJson(na);
		}
	}

	/**
	 * 更新所有历史消息为已读消息
	 */
	private void updateAllHistoryReadState() {
		if (db == null) {
			db = XmppDbTool.getInstance(this);
		}
		// Marks all new-apply messages as read and gets how many rows changed. Those rows are
		// subtracted from the global message counter, which is clamped at zero: a count of 3
		// against a counter of 2 sets it to 0, and against 5 leaves 2. The new-friend counter is
		// reduced by the full count without clamping, then the counter display is refreshed.
		int count = db.updateAllHistoryReadState(null, null, SysType.NEW_APPLY.getSysTypeValue(), 1);
		if (count > 0) {
			if (count > XmppMsgController.msgCounter.get()) {
				XmppMsgController.msgCounter.set(0);
			} else {
				XmppMsgController.msgCounter.getAndAdd(-count);
			}
			XmppMsgController.newFriendCounter.getAndAdd(-count);
			XmppMsgController.Factory.create(0).refresh();
		}
	}

}
