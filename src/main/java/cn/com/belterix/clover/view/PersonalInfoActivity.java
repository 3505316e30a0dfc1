/*
 * Shows another user's profile (name, round avatar and status text) and lets the host open the
 * chat history with that user, open the signature screen, or send a friend request. The activity
 * reads the user's name and id from its intent extras, loads the profile in a background task, and
 * posts friend requests to the server over HTTP. The nested ChatListFragment pages chat history
 * from ChatApi, one-to-one or group, and turns each JSON entry into an XmppMsg kept in the base
 * list's datas. It also runs keyword search, plays voice messages and downloads files through
 * DownLoaderProxy; download callbacks reach the list through a handler (MHandler). The activity is
 * registered with MsgObservable for its whole lifetime and closes itself when the contact cache is
 * refreshed.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.ChatAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.ChatApi;
import cn.com.belterix.clover.album.api.ChatApiImpl;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.model.ProfileModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.FindProfileTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.InputAcitonListener;
import cn.com.belterix.clover.common.InputAction;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.view.fragment.SearchListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.view.FoxIocFragment;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.DateUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The ViewInject fields are used straight after setContentView with no lookup, so the code relies
 * on FoxIocActivity binding them by the time setContentView returns.
 */
public class PersonalInfoActivity extends FoxIocActivity implements
		View.OnClickListener, Observer {

	@ViewInject(id = R.id.userAvatarIv)
	private ImageView userAvatarIv;

	@ViewInject(id = R.id.personalNameTv)
	private TextView personalNameTv;

	@ViewInject(id = R.id.signatureTv)
	private TextView signatureTv;
	/**
	 * Both come from the intent extras "key_username" and "key_uid". uid is the viewed user's id
	 * and is reused for the avatar URL, the profile lookup, the friend request and the signature
	 * screen.
	 */
	private String name;
	private String uid;

	@ViewInject(id = R.id.chatRecordTv)
	private View chatRecordTv;

	@ViewInject(id = R.id.addFriendBtn)
	private Button addFrBtn;

	@ViewInject(id = R.id.ll)
	private View personalV;

	@ViewInject(id = R.id.header_back)
	private View vBack;

	@ViewInject(id = R.id.header_title)
	private TextView titleTv;

	private AppContext appContext = AppContext.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registered before super.onCreate and removed in onDestroy, so a contact-cache refresh
		// can close this screen at any point while it exists.
		MsgObservable.getInstance().addObserver(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		vBack.setOnClickListener(this);
		chatRecordTv.setOnClickListener(this);
		titleTv.setText(R.string.chat_setting);
		// With no extras, name and uid stay null. The whole uid-dependent block below is then
		// skipped, but the chat record entry still works.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			name = extra.getString("key_username");
			uid = extra.getString("key_uid");
		}

		if (!TextUtils.isEmpty(name)) {
			personalNameTv.setText(name);
		}

		// Only a known uid makes the profile area clickable, loads the avatar and fetches the
		// status text.
		if (!TextUtils.isEmpty(uid)) {
			// 添加签名
			personalV.setOnClickListener(this);
			AppContext.getInstance().getBitmapManager()
					.displayRoundImage(
							Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid),
							userAvatarIv, -1);
			loadStatus();
		}

	}

	/**
	 * Gets the task TaskFactory returns for 4, casts it to FindProfileTask and runs it with uid.
	 * The listener then fills the status text and decides whether the add-friend button appears.
	 */
	private void loadStatus() {
		FindProfileTask task = (FindProfileTask) TaskFactory.getTaskInstance(
				this, 4);
		task.setTaskListener(new BaseTask.TaskListener<ProfileModle>() {

			@Override
			public void onSucess(ProfileModle result) {
				// The button is shown only when every check passes: the host's role is not
				// "parent", the profile has no friend status, the app is not the notice version,
				// the viewed user's role is not "parent", and uid is not "10". Otherwise it keeps
				// whatever visibility the layout gives it.
				if (!"parent".equals(appContext.getHostRole())) {
					if (result.getFriendStatus() == null
							&& !appContext.isNoticeVersion()
							&& !"parent".equals(result.getRole())
							&& !"10".equals(uid)) {
						addFrBtn.setVisibility(View.VISIBLE);
						addFrBtn.setOnClickListener(PersonalInfoActivity.this);
					}
				}
				// An empty status leaves signatureTv with its layout text.
				if (!TextUtils.isEmpty(result.getStatus())) {
					signatureTv.setText(result.getStatus());
				}
			}

			// A failed lookup is ignored, so the button and the status text stay as they were.
			@Override
			public void onFailed(AlbumConnectException exception) {

			}
		});
		task.execute(uid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the fragment in fragment_container when one is showing;
		// ChatListFragment pops the back stack and consumes the key. With no fragment, the default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FoxIocFragment f = (FoxIocFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
			if (f != null) {
				return f.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MsgObservable.getInstance().deleteObserver(this);
	}

	@Override
	public void onClick(View v) {
		// The four ids match the listeners set in onCreate and in loadStatus.
		switch (v.getId()) {
		case R.id.chatRecordTv:
			goToChatList();
			break;
		case R.id.header_back:
			goBack();
			break;
		case R.id.ll:
			goToSignature();
			break;
		case R.id.addFriendBtn:
			popDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a confirm dialog with an edit box for the request note. On the positive button a
	 * trimmed note longer than 20 characters brings a warning and shows the dialog again. For
	 * example, 21 characters are rejected and 20 are sent; an empty note is sent as an empty
	 * string.
	 */
	private void popDialog() {
		final FoxConfirmDialog mDialog = new FoxConfirmDialog(this,
				R.string.confirmapplyTitle,
				R.string.confirmapplyMessage);
		final EditText et = mDialog.setEditTextVisbile();
		mDialog.setTextViewContentMinLines(2);
		mDialog.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(et.getText().toString().trim().length()>20){
									FoxToast.showWarning(
											PersonalInfoActivity.this,
											getString(R.string.confirmapplyWarning),
											1000);
									mDialog.show();
								}else{
									mDialog.hide();
									//发送
									postAddFriend(et.getText().toString().trim());
								}
									
							}
						})
				.setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDialog.hide();
							}
						});
		// Both buttons are relabelled with the string resources before the dialog is shown.
		mDialog.setPositiveButtonText(R.string.sys_delete_now);
		mDialog.setNegativeButtonText(R.string.sys_delete_cancel);
		mDialog.show();
	}
	/**
	 * Posts the request on a background thread to the host URL plus "services/lexin/{host
	 * id}/friend/{uid}/apply". The form fields are script (the note), uid (the host id) and fuid
	 * (the viewed user). Gson parses the reply into AddfriendsView.ApplyResult; any exception
	 * makes the task return null.
	 */
	private void postAddFriend(final String script){
		BaseTask<Void , AddfriendsView.ApplyResult> mTask = new BaseTask<Void , AddfriendsView.ApplyResult>(){

			@Override
			protected AddfriendsView.ApplyResult doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("script", script);
				map.put("uid", appContext.getHost().getId());
				map.put("fuid", uid);
				AddfriendsView.ApplyResult applyResult = null;
				try {
					// The HTTP helper is looked up by name from BeanFactoryProxy rather than
					// created here.
					HttpUtils httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
					String url = httpUtils.formatUrl(
							new StringBuilder(String.valueOf(httpUtils.getHost()))
							.append("services/lexin/").append(appContext.getHost().getId())
							.append("/friend/").append(uid).append("/apply").toString(),

									null);
							String result = httpUtils.httpPostForString(PersonalInfoActivity.this, url,
							map, null);
					Gson gson = new Gson();
					applyResult = gson.fromJson(result, AddfriendsView.ApplyResult.class);
				} catch (Exception e) {
				}
					return applyResult;
			}

		};
		mTask.setFeedListener(new DefaultFeedListener(personalNameTv));
		mTask.setTaskListener(new BaseTask.TaskListener<AddfriendsView.ApplyResult>() {

			@Override
			public void onSucess(AddfriendsView.ApplyResult result) {
				// Only a non-null, successful reply shows the server's message and hides the
				// button, so the request cannot be sent again from this screen. A null or failed
				// reply shows nothing.
				if(result != null && result.isSuccess()){
					FoxToast.showToast(appContext,result.getMessage(),
							Toast.LENGTH_SHORT);
					addFrBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
			}
		});
		mTask.execute();
	}

	/**
	 * The activity's own extras are passed on, so the fragment sees the same "key_uid" and any
	 * "data" forum or "search" entry.
	 */
	private void goToChatList() {
		ChatListFragment f = new ChatListFragment();
		f.setArguments(getIntent().getExtras());
		UIhelper.addFragmentToStack(this, f);
	}

	private void goBack() {
		this.finish();
	}

	private void goToSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra(SignatureActivity.CONTACT, true);
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		// With FORWARD_RESULT, any result SignatureActivity sets goes to whoever started this
		// activity, not to this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	/**
	 * Has two modes. In normal mode (searchMsg null) it starts at the newest messages,
	 * pull-to-refresh prepends older pages, and pull-load is off. In anchored mode, opened from a
	 * search hit, the search bar is hidden: the first load appends messages from the hit onward,
	 * and later refreshes prepend older pages.
	 */
	public static class ChatListFragment extends
			ListFragment<ArrayList<XmppMsg>, XmppMsg> implements
			InputAcitonListener, DownLoaderProxy.DownloadObserver {

		@ViewInject(id = R.id.header_back)
		private View backTv;

		@ViewInject(id = R.id.header_title)
		private TextView titleTv;

		@ViewInject(id = R.id.simple_header)
		View headerV;
		@ViewInject(id=R.id.et_search_keyword)
		private EditText etSearch;
		@ViewInject(id=R.id.searchV)
		private View searchV;

		private ForumDTO forumDTO;

		/**
		 * When toId is empty, history is loaded by groupId from the "data" forum instead.
		 */
		String toId;
		ChatAdapter mAdapter;
		ChatSearchAdapter searchAdapter;
		public SearchListFragment<XmppMsg> fragment;
		XmppMsg searchMsg;
		String groupId;
		String groupName;
		/**
		 * Compared with ChatBean.fid to mark the host's own messages.
		 */
		long myId;
		private MediaPlayer mediaPlayer;
		/**
		 * The last voice item started; it is stopped before another one plays.
		 */
		private XmppMsg preVoice;

		/**
		 * Cached height of a visible time mark. It stays 0 until one has been measured.
		 */
		private int timeVisHeight;
		/**
		 * Index of the item last sent to download by ACTION_3. Progress falls back to it when the
		 * downloader's id matches no loaded message.
		 */
		private int downLoadindex;
		private View root;
		List<XmppMsg> searchList = new ArrayList<XmppMsg>();

		/**
		 * Only one load is kept in flight; loadMessages cancels a running task before starting a
		 * new one.
		 */
		private BaseTask<Void, ArrayList<XmppMsg>> mTask;

		ChatApi service = new ChatApiImpl();
		/**
		 * Number of header rows above the data. A datas index plus headerCount gives the list
		 * position.
		 */
		private int headerCount = 1;
		/**
		 * Stays true until the first non-search load completes. It controls the first scroll to
		 * the bottom and the insertion of searchMsg.
		 */
		boolean frist = true;// 第一次进入

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extra = getArguments();
			if (extra != null) {
				toId = extra.getString("key_uid");
				forumDTO = 
						extra.getParcelable("data");
				if (forumDTO != null) {
					groupName = forumDTO.getName();
					// sb is set by its field initializer when the fragment is constructed, so it
					// is already non-null here even though it is declared further down.
					groupId = sb.getGroupId(forumDTO);
				}
				searchMsg = (XmppMsg) extra.getSerializable("search");
			}
			myId = Long.valueOf(AppContext.getInstance().getHost().getId());
		}

		private ServiceBuilder sb = new ServiceBuilder();

		@Override
		public View onCreateView(FoxIocFragment.FoxLayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// When the fragment returns from the back stack, the cached root is reused. Its old
			// parent is emptied first so it can be attached again. The download observer is
			// registered again because onDestroyView removed it.
			if (root != null) {
				if (root.getParent() != null) {
					((ViewGroup) root.getParent()).removeAllViews();
				}
				DownLoaderProxy.getDownloader(getActivity())
						.registerDownloadObserver(this);
				return root;
			} else {
				root = super.onCreateView(inflater, container,
						savedInstanceState);
				DownLoaderProxy downloadProxy = DownLoaderProxy
						.getDownloader(getActivity());
				downloadProxy.registerDownloadObserver(this);
				titleTv.setText(R.string.chat_record);
				backTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});
				// In normal mode, loading newer messages is off because the list starts at the
				// newest page. The search field takes no focus and only opens the search fragment
				// when tapped.
				if (searchMsg == null) {
					mListView.disablePullLoad();
					etSearch.setFocusable(false);
					etSearch.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Activity activity = getActivity();
							if (activity != null) {
								showDialog(); 
							}
						}
					});
				}else{
					searchV.setVisibility(View.GONE);
				}
			}
			return root;
		}
		/**
		 * The search fragment shares searchAdapter. Submitting a query calls loadMessages with the
		 * query and type -1, which the search branch of onSucess never reads. The app header is
		 * hidden while search is shown and restored on dismiss.
		 */
		public void showDialog() {
			searchAdapter = new ChatSearchAdapter(getActivity());
			fragment = new SearchListFragment<XmppMsg>() {
				@Override
				public void onQuerySubmit(String search) {
					fragment.showNext();
					loadMessages(-1, search,0,0);
				}

				@Override
				public void onDialogDismiss() {
					headerV.setVisibility(View.VISIBLE);
				}

				@Override
				public ArrayListAdapter<XmppMsg> getAdapter() {
					return searchAdapter;
				}
			};
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tapped hit opens a new ChatListFragment with a copy of these arguments
					// plus "search" set to the hit, so that fragment starts in anchored mode.
					// Request code 1 targets this fragment.
					XmppMsg msg = (XmppMsg) ((Adapter) parent.getAdapter())
							.getItem(position);
					final FragmentActivity activity = getActivity();
					if (activity != null) {
						ChatListFragment fragment = new PersonalInfoActivity.ChatListFragment();
						fragment.setTargetFragment(ChatListFragment.this, 1);
						Bundle extra = new Bundle(getArguments());
						extra.putSerializable("search", msg);
						fragment.setArguments(extra);
						UIhelper.addFragmentToStack(activity,
								fragment);

					}
				
				}
			});
			fragment.setSync(false);
			headerV.setVisibility(View.GONE);
			UIhelper.addFragmentToStack(getActivity(), fragment);
		
		
		}
		@Override
		public void onDestroyView() {
			// Pairs with the registration in onCreateView, so download callbacks stop while no
			// view exists.
			super.onDestroyView();
			DownLoaderProxy.getDownloader(getActivity())
					.deregisterDownloadObserver(this);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Any exception from the player while stopping or releasing is ignored so that
			// destruction continues.
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.release();
				} catch (Exception e) {
				}
			}
		}

		/**
		 * MPCODE_ADD prepends older messages and MPCODE_XADD appends newer ones. Any other type
		 * with an empty search takes the prepend branch.
		 */
		final static int MPCODE_ADD = 0x111;
		final static int MPCODE_XADD = 0x110;

		/**
		 * 加载消息
		 * 
		 * @param type
		 *            MPCODE_ADD 加载旧消息信息 MPCODE_XADD加载新消息
		 * @param maxMsgId
		 *            最大消息id
		 * @param minMsgId
		 *            最小消息id
		 */
		final void loadMessages(final int type, final String search,
				final long maxMsgId, final long minMsgId) {
			// Cancels a running load so two results are not merged into datas in an unknown order.
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
				mTask.cancel(true);
			}

			mTask = new BaseTask<Void, ArrayList<XmppMsg>>() {
				@Override
				protected ArrayList<XmppMsg> doInBackground(Void... params) {
					ArrayList<XmppMsg> result = null;
					String json;
					try {
						// The endpoint depends on toId; page comes from the ListFragment base.
						if (TextUtils.isEmpty(toId)) {
							json = service.getGroupChatHistory(groupId, search,
									maxMsgId, minMsgId, page);
						} else {
							json = service.getChatHistory(toId, search,
									maxMsgId, minMsgId, page);
						}
						Gson gson = new Gson();
						ChatListResult cr = gson.fromJson(json,
								ChatListResult.class);
						if (cr != null) {
							if (cr.isSuccess()) {
								if (cr.list != null) {
									XmppBeanBuilder builder = new XmppBeanBuilder();
									result = new ArrayList<XmppMsg>();
									for (ChatBean bean : cr.list) {
										XmppMsg msg = new XmppMsg();
										String jsonMsg;
										// For group history only the text up to and including the
										// first '}' is parsed. For example, "{...}tail" becomes
										// "{...}". With no '}' at all, indexOf gives -1 and the
										// substring is empty.
										if (!TextUtils.isEmpty(groupId)) {
											jsonMsg = bean.msg.substring(0,
													bean.msg.indexOf("}") + 1);
											msg.setGroupId(groupId);
											msg.setGroupName(groupName);
										} else {
											jsonMsg = bean.msg;
										}
										XmppBean xb;
										// Entries the builder cannot parse are skipped, so a page
										// can contain fewer messages than the server sent.
										try {
											xb = builder.build(jsonMsg);
										} catch (JsonSyntaxException ex) {
											continue;
										}
										msg.setId(bean.id);
										msg.setFriendid(String.valueOf(bean.fid));
										// scrq is in seconds and is scaled to milliseconds; for
										// example, 90 becomes 90000.
										msg.setTranstime(new Date(bean.scrq
												* 1000L));
										msg.setMessage(xb.getMsg());
										msg.setUuid(String.valueOf(bean.id));
										msg.setMessageType(xb.getT());
										msg.setXmppBean(xb);
										// Only messages of type 3 carry a length, taken from the
										// bean's size.
										if (3 == xb
												.getT()) {
											msg.setLength(xb.getSize());
										}
										// The host's own messages get type 1 and no user name.
										// Others get type 0 and keep the sender's name when
										// present.
										if (bean.fid == myId) {
											msg.setType(1);
										} else {
											if (!TextUtils.isEmpty(bean.name))
												msg.setUserName(bean.name);
											msg.setType(0);
										}
										result.add(msg);
									}
									// Sorts oldest first by transtime. Equal times, or a null time
									// on the left, fall back to the id difference; for example,
									// ids 7 and 5 give 2, so id 5 comes first.
									Collections.sort(result,
											new Comparator<XmppMsg>() {
												@Override
												public int compare(XmppMsg lhs,
														XmppMsg rhs) {
													if (lhs.getTranstime() == null)
														return (int) (lhs
																.getId() - rhs
																.getId());
													if (lhs.getTranstime()
															.after(rhs
																	.getTranstime())) {
														return 1;
													}
													if (lhs.getTranstime()
															.before(
																	rhs.getTranstime())) {
														return -1;
													}
													return (int) (lhs.getId() - rhs
															.getId());
												}
											});

								}
							} else {
								// A server-side failure is published as progress with the server's
								// message, and result stays null.
								publishProgress(new AlbumConnectException(cr
										.getMsg()));
							}
						}
					} catch (Exception e) {
					}
					// Any exception leaves result null.
					return result;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<XmppMsg>>() {

				@Override
				public void onSucess(final ArrayList<XmppMsg> result) {

					// A search replaces searchList, switches the empty state, refreshes the search
					// adapter and moves the search fragment to its next view.
					if (!TextUtils.isEmpty(search)) {
						searchList.clear();
						if (result.size() > 0) {
							searchList.addAll(result);
							fragment.updateEmptyStatus(false);
							fragment.setBackgroundColor(app.getResources()
									.getColor(R.color.view_list_bg_color));
						} else {
							fragment.updateEmptyStatus(true);
						}
						searchAdapter.setList(searchList);
						fragment.showNext();
					} else {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// A page shorter than pageLimit means nothing newer remains, so pull-load
						// is turned off. For example, with a limit of 20 and 12 returned,
						// pull-load stops.
						if (type == MPCODE_XADD) {
							if (result.size() < pageLimit) {
								mListView.disablePullLoad();
							}
							// On the first anchored load the hit itself is placed before the
							// messages after it.
							if (frist && searchMsg != null) {
								datas.add(searchMsg);
							}
							datas.addAll(result);
							mAdapter.notifyDataSetChanged();

						} else {
							datas.addAll(0, result);
							mAdapter.notifyDataSetChanged();
							// 说明是第一次,直接到尾部
							if (frist && searchMsg == null && result.size() > 0) {
								mListView.postDelayed(new Runnable() {
									public void run() {
										// 减去多余的item
										mListView.setSelection(result.size() - 1);
									}
								}, 100);
							} else {
								// Later loads keep the previous top row in place. After n rows are
								// prepended it sits at list position n+1 (one header row), for
								// example 16 after 15 older messages. The offset adds the
								// time-mark height when adjustNeedUpdateTime returns false.
								if (result.size() > 0) {
									if (datas.size() > result.size()) {
										int tH = getTimeTextHeight();
										// 需要显示时间
										if (mAdapter.adjustNeedUpdateTime(result
												.size())) {
											mListView.setSelectionFromTop(result
													.size() + 1, mListView
													.getHeaderHeight());
										} else {
											mListView.setSelectionFromTop(result
													.size() + 1,
													mListView.getHeaderHeight()
															+ tH);
										}
									}
								}
							}
						}
						frist = false;
					}
				}

				@Override
				public void onFailed(AlbumConnectException exception) {
					// Search failures return the search fragment to its next view; list failures
					// stop the refresh and mark the load as failed.
					FoxToast.showWarning(getActivity(),
							exception.getMessage(), Toast.LENGTH_SHORT);
					if (!TextUtils.isEmpty(search)) {
						fragment.showNext();
					} else {
						mListView.stopRefresh();
						mListView.setLoadFailed();
					}
				}
			});
			mTask.execute();
		}

		/** 获取时间文本的高度 */
		final int getTimeTextHeight() {
			// Scans every visible child, so the last visible time mark sets the height. It is
			// cached once it is positive; if no mark is visible it returns 0 and measures again on
			// the next call.
			if (timeVisHeight <= 0) {
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View timeV = mListView.getChildAt(i).findViewById(
							R.id.chat_time_mark);
					if (timeV != null
							&& timeV.getVisibility() == View.VISIBLE) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeV
								.getLayoutParams();
						timeVisHeight = timeV.getHeight() + params.bottomMargin
								+ params.topMargin + timeV.getPaddingBottom()
								+ timeV.getPaddingTop();
					}
				}
				return timeVisHeight;
			} else {
				return timeVisHeight;
			}
		}

		@Override
		public void onRefresh() {
			// Normal mode, or anchored mode that already has rows: loads messages older than the
			// first row. Anchored mode with no rows: loads from the hit onward.
			updateEmptyStatus(false);
			if (searchMsg == null) {
				if (datas.size() > 0) {
					loadMessages(MPCODE_ADD, null, 0, datas.get(0).getId());
				} else {
					loadMessages(MPCODE_ADD, null, 0, 0);
				}
			} else {
				if (datas.size() > 0) {// 二次进入
					loadMessages(MPCODE_ADD, null, 0, datas.get(0).getId());
				} else {
					loadMessages(MPCODE_XADD, null,
							searchMsg.getId(), 0);
				}
			}

		}

		@Override
		public void onLoadMore() {
			// Loads messages after the last row; with no rows there is nothing to anchor on, so
			// nothing is loaded.
			if (datas.size() > 0) {
				loadMessages(MPCODE_XADD, null, datas
						.get(datas.size() - 1).getId(), 0);
			}
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.view_chat_record;
		}

		@Override
		protected BaseAdapter getAdapter() {
			// Created once and given the same datas list, so notifyDataSetChanged reflects every
			// change made in loadMessages.
			if (mAdapter == null) {
				mAdapter = new ChatAdapter(getActivity(), datas);
				mAdapter.setOnInputListener(this);
				mAdapter.setChatRecord(true);
			}

			return mAdapter;
		}

		@Override
		public void onInputListener(InputAction action, Object... args) {
			switch (action) {
			// args carry the message and its position.
			case ACTION_1: {// 播放或者停止播放语音
				XmppMsg item = (XmppMsg) args[0];
				int pos = (Integer) args[1];
				playVoice(item, pos);
			}
				break;
			// Opens the local copy when a path is set. A missing file triggers a new download and
			// any other error does nothing. With no local path the file is downloaded.
			case ACTION_3: {// 打开或者下载文件
				XmppMsg msgItme = (XmppMsg) args[0];
				downLoadindex = datas.indexOf(msgItme);
				if (msgItme.getLocalPath() != null) {
					try {
						FileUtils.openFile(msgItme.getLocalPath(),
								FileUtils.getExt(msgItme.getName()),
								getActivity());
						break;
					} catch (final FileNotFoundException e) {
						// 重新下载
						download(msgItme);
						break;
					} catch (Exception e) {
						break;
					}

				}
				download(msgItme);

			}
				break;
			}
		}

		/**
		 * 下载语音,图片
		 * 
		 * @param msgItme
		 */
		private void download(XmppMsg msgItme) {
			DownLoaderProxy downloader = DownLoaderProxy
					.getDownloader(getActivity());
			downloader.start(msgItme);
		}

		/** 图片的上传和下载进度 */
		final static int UPLOAD_FILE_PROGRESS = 9;

		/** 刷新语音 */
		final static int REFRESH_VOICE = 3;
		/** 刷新界面 */
		final static int REFRESH_VIEW = 7;
		/** 报错 */
		final static int ERROR = -1;

		/**
		 * Converts a datas index to a child index. For example, index 5 with first visible
		 * position 3 and one header gives child 3. Progress below 100 shows the bar, and 100 or
		 * more hides it.
		 */
		private void uploadProgress(int index, int progress) {
			int vis = mListView.getFirstVisiblePosition();
			int viewIndex = index - vis + headerCount;
			View view = mListView.getChildAt(viewIndex);
			if (view != null) {
				ProgressBar pb = (ProgressBar) view
						.findViewById(R.id.progress);
				if (pb != null) {
					if (progress < 100) {
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(progress);
					} else {
						pb.setVisibility(View.GONE);
					}
				}
			}
		}

		/**
		 * 监听缓存状态
		 * 
		 * @param args
		 */
		@Override
		public void statusChanged(Object... args) {
			// args[0] is the OperatingStatus. On PENDING, args[1] is the message: type 2 messages
			// in the list are played through REFRESH_VOICE, and any other type is opened as a
			// file.
			OperatingStatus status = (OperatingStatus) args[0];
			switch (status) {
			case PENDING: {// 缓存开始
				XmppMsg xMsg = (XmppMsg) args[1];
				if (2 == xMsg.getMessageType()) {
					if (xMsg != null) {
						int index = datas.indexOf(xMsg);
						if (index != -1)
							handler.obtainMessage(REFRESH_VOICE, index, 0)
									.sendToTarget();
					}
				} else {
					try {
						FileUtils.openFile(xMsg.getLocalPath(),
								FileUtils.getExt(xMsg.getName()),
								getActivity());
					} catch (Exception e) {
						sendErrorMessage(getString(R.string.ex_file_not_open));
					}
				}
			}
				break;
			case RUNNING: {// 缓存进行中
				// args[1] is the progress. The message is found through the downloader's current
				// id and falls back to downLoadindex. The row is redrawn only when it is on
				// screen.
				int progress = (Integer) args[1];
				DownLoaderProxy downloader = DownLoaderProxy
						.getDownloader(getActivity());
				String curId = downloader.getDownloadId();
				XmppMsg msg = getCurMsg(curId);
				int index;
				if (msg != null) {
					index = datas.indexOf(msg);
					msg.setProgress(progress);
				} else {
					index = downLoadindex;
				}
				if (needNotify(index)) {
					handler.obtainMessage(UPLOAD_FILE_PROGRESS, index, progress)
							.sendToTarget();
				}
			}
				break;
			case FINISHED: {
				// Type 2 messages still in the list get their local path set to the audio
				// directory plus their name, the path is stored in XmppDbTool, and playback
				// starts. Other types are marked 100% with the same path scheme, and the whole
				// list is refreshed.
				XmppMsg xmsg = (XmppMsg) args[1];
				if (2 == xmsg.getMessageType()) {
					if (xmsg != null) {
						int aIndex = datas.indexOf(xmsg);
						if (aIndex != -1) {
							String voicePath = Constants.buildAudioPath()
									+ xmsg.getName();
							xmsg.setLocalPath(voicePath);
							XmppDbTool.getInstance(AppContext.getInstance())
									.updateVoicePath(xmsg.getUserid(),
											xmsg.getUuid(), voicePath);
							handler.obtainMessage(REFRESH_VOICE, aIndex, 0)
									.sendToTarget();
						}
					}
				} else {
					if (xmsg != null) {

						xmsg.setProgress(100);
						// 修改数据路径
						String localPath = Constants.buildAudioPath()
								+ xmsg.getName();
						xmsg.setLocalPath(localPath);
						XmppDbTool.getInstance(AppContext.getInstance())
								.updateVoicePath(xmsg.getUserid(),
										xmsg.getUuid(), localPath);
						handler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
			}
				break;
			case ERRED: {
				// The download-failure toast goes through the handler like every other UI update
				// here.
				sendErrorMessage(getString(R.string.ex_file_download_fail));
			}
				break;
			default:
				break;
			}
		}

		/**
		 * 根据uuid查找数据中的消息
		 * 
		 * @param uuid
		 */
		private XmppMsg getCurMsg(String uuid) {
			// Linear scan of datas comparing uuid, which loadMessages sets to the message id as a
			// string. Returns null when nothing matches.
			XmppMsg xMsg = null;
			for (Iterator<XmppMsg> iterator = datas
					.iterator(); iterator.hasNext();) {
				xMsg = iterator.next();
				if (xMsg.getUuid().equals(uuid)) {
					return xMsg;
				}
			}
			return null;
		}

		/**
		 * Queued on the handler as ERROR with the text in obj; MHandler shows it as a warning
		 * toast.
		 */
		private void sendErrorMessage(String errorMsg) {
			Message msg = new Message();
			msg.what = ERROR;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}

		/**
		 * 播放语音
		 * 
		 * @param item
		 * @param pos
		 */
		private void playVoice(XmppMsg item, int pos) {
			// A message that is not playing is handed to the downloader, whose PENDING or FINISHED
			// callback leads to playAudio. One that is playing is stopped.
			if (!item.isPlayAudio()) {
				DownLoaderProxy downloader = DownLoaderProxy
						.getDownloader(getActivity());
				downloader.start(item);
			} else {
				// 暂停
				stopAudio(item);
			}
		}

		/**
		 * Stops the previous voice, then plays this one on a new player that stops itself on
		 * completion. If playback throws, the item stays marked as not playing and its icon is not
		 * changed.
		 */
		private void playAudio(int index) {
			final XmppMsg chatMessageItem = datas.get(index);
			stopAudio(preVoice);
			preVoice = chatMessageItem;
			mediaPlayer = new MediaPlayer();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAudio(chatMessageItem);
						}
					});
			try {
				PhoneUtils
						.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
				chatMessageItem.setPlayAudio(true);
				reloadVoiceItem(index, chatMessageItem);
			} catch (Exception e) {
			}
		}

		/**
		 * 当前条目是否显示， 如果显示刷新， 否则不刷新
		 * 
		 * @param index
		 * @return
		 */
		private boolean needNotify(int index) {
			// Example: first visible 2, last visible 8 and one header give true for indexes 1 to
			// 7.
			int lastVisPos = mListView.getLastVisiblePosition();
			int firstVisPos = mListView.getFirstVisiblePosition();
			if (headerCount + index <= lastVisPos
					&& headerCount + index >= firstVisPos) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 重新加载语音条目
		 * 
		 * @param position
		 *            ：语音在数据集桑的位置
		 * @param voice
		 */
		private void reloadVoiceItem(int position, XmppMsg voice) {
			// Starts the voice animation while playing, otherwise stops it and resets it to frame
			// 0. The new-voice marker is hidden either way.
			if (needNotify(position)) {
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = position - vis + headerCount;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ImageView ivVoice = (ImageView) view
							.findViewById(R.id.item_chat_voice_icon);
					View newIcon = view.findViewById(R.id.image_new_voice);
					if (ivVoice != null) {
						AnimationDrawable ad = (AnimationDrawable) ivVoice
								.getBackground();
						if (voice.isPlayAudio()) {
							if (!ad.isRunning()) {
								ad.start();
							}
						} else {
							if (ad.isRunning()) {
								ad.stop();
								ad.selectDrawable(0);
							}
						}
						if (newIcon != null) {
							newIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		/**
		 * 停止语音
		 * 
		 * @param voice
		 */
		final void stopAudio(XmppMsg voice) {
			// The player is stopped if it was playing, then released. The item's icon is reset either way.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(0);
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (voice != null) {
				voice.setPlayAudio(false);
				// Redraws only when the voice is still in datas; indexOf gives -1 otherwise.
				int index = datas.indexOf(voice);
				if (index >= 0 && index < datas.size()) {
					reloadVoiceItem(index, voice);
				}
			}

		}

		/**
		 * Handles the codes sent by statusChanged and sendErrorMessage. Work is done only while
		 * the fragment still has an activity.
		 */
		private static class MHandler extends
				WeakReferenceHandler<ChatListFragment> {

			public MHandler(ChatListFragment t) {
				super(t);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ChatListFragment ref = get();
				final Activity activity = ref.getActivity();
				if (activity != null) {
					switch (msg.what) {
					case ERROR: {
						FoxToast.showWarning(activity, msg.obj.toString(),
								Toast.LENGTH_SHORT);// 错误消息
					}
						break;
					// Full refresh after a non-voice download finishes.
					case REFRESH_VIEW: {// 图片下载完成之后加载图片
						ref.mAdapter.notifyDataSetChanged();
					}
						break;
					case REFRESH_VOICE: {// 刷新语音图标
						// arg1 is the datas index of the voice to play.
						ref.playAudio(msg.arg1);
					}
						break;
					case UPLOAD_FILE_PROGRESS: {// 图片上传下载进度
						int index = msg.arg1;// 更新进度时的位置
						int progress = msg.arg2;// 更新的进度值
						ref.uploadProgress(index, progress);
					}
						break;
					default:
						break;
					}
				}
			}

		}

		/**
		 * Created with the fragment, before any download callback can arrive.
		 */
		private MHandler handler = new MHandler(this);

		/**
		 * Gson shape of one history entry: id, sender id fid, raw JSON msg, scrq in seconds, and
		 * the sender's name.
		 */
		public static class ChatBean {
			public long id;
			public long fid;
			public String msg;
			public long scrq;
			public String name;
			public String tid;
		}

		/**
		 * Reply envelope: MsgResult's success flag and message plus the page of entries.
		 */
		public class ChatListResult extends MsgResult {
			public List<ChatBean> list;

		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back always pops this fragment and consumes the key; other keys fall through to the
			// activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}
			return false;
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		// Only a Message with TYPE_REFRESH_CONTACT_CACHE is acted on: it is recycled and the
		// activity finishes. Any other data is ignored.
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			case MsgObservable.TYPE_REFRESH_CONTACT_CACHE: {
				msg.recycle();
				finish();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Rows for search hits: the sender's round avatar, name, send time, and the message text
	 * rendered by ImageSpanUtils.
	 */
	static class ChatSearchAdapter extends ArrayListAdapter<XmppMsg> {
		BitmapManager bm = AppContext.getInstance().getBitmapManager();
		ImageSpanUtils is;

		public ChatSearchAdapter(Activity context) {
			super(context);
			this.is = new ImageSpanUtils();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates item_interaction and stores its views in a ViewHolder tag;
			// recycled rows reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_interaction, null);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.item_conversation_title);
				holder.dataTv = (TextView) convertView
						.findViewById(R.id.item_conversation_date);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.item_conversation_content);
				holder.avatarImage = (ImageView) convertView
						.findViewById(R.id.item_conversation_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XmppMsg item = mList.get(position);
			// The avatar URL is built from the message's friend id, so each hit shows its sender's
			// picture.
			bm.displayRoundImage(
					Constants.buildAvatarUrl(SettingManager.getBaseUrl(),
							item.getFriendid()), holder.avatarImage, -1);
			holder.titleTv.setText(item.getUserName());
			holder.dataTv.setText(DateUtils.getDateToStr(item.getTranstime()
					.getTime()));
			is.setImgTextView(holder.contentTv, item.getMessage());
			return convertView;
		}

		static class ViewHolder {

			ImageView avatarImage;
			TextView titleTv;
			TextView dataTv;
			TextView contentTv;
		}
	}
}
