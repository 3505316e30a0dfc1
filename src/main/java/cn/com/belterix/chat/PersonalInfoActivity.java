/*
 * Shows the chat settings for one contact and hosts a chat-record list and a search-result
 * adapter. The activity reads the contact's uid and name from its intent. It loads the profile to
 * get the top-chat id and to decide whether to offer a friend request, and it keeps the top-chat
 * switch in step with the server through TopNewsTask. ChatListFragment pages stored messages out
 * of XmppDbTool and can merge seven days of server history into the local database. It also reacts
 * to downloader callbacks to show progress, open files and play voice messages. ChatSearchAdapter
 * draws the rows of that fragment's search results.
 */
package cn.com.belterix.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.adapter.ChatAdapter;
import cn.com.belterix.chat.bean.ChatListResult;
import cn.com.belterix.chat.bean.TopNewsResult;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.task.TopNewsTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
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
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.download.DownLoaderProxy;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.view.fragment.SearchListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.SlipButton;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.groupcenter.GroupFileView;
import cn.com.belterix.groupcenter.GroupNoticeActivity;
import cn.com.belterix.groupcenter.GroupPicActivity;
import cn.com.belterix.groupcenter.bean.GroupAlbumExtra;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.util.DateUtils;
import com.tools.PhoneUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbManager;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.OkRequest;
import http.request.PostRequestBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Response;

/**
 * Chat settings screen for one contact; it observes MsgObservable so a broadcast message with what
 * TYPE_REFRESH_CONTACT_CACHE can close it.
 */
public class PersonalInfoActivity extends BaseActivity implements
		OnClickListener, Observer {

	@Bind(R.id.chatRecordTv)
	View chatRecordTv;
	@Bind(R.id.ll)
	View personalV;
	@Bind(R.id.personalNameTv)
	TextView personalNameTv;
	@Bind(R.id.header_back)
	View vBack;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.userAvatarIv)
	ImageView userAvatarIv;
	@Bind(R.id.addFriendBtn)
	Button addFrBtn;
	@Bind(R.id.chatFilesTv)
	TextView chatFilesTv;
	@Bind(R.id.addPerson)
	ImageView addPersonV;
	@Bind(R.id.topNewsSwitch)
	SlipButton topNewsSwitch;

	/**
	 * uid and name come from the key_uid and key_username intent extras; both stay null when no
	 * extras were passed.
	 */
	private String uid;
	private String name;

	private AppContext appContext;
	private ChatUtils chatUtils;
	/**
	 * Server id of this contact's top-chat record. It is -1 until loadStatus or a successful add
	 * in updateTopNews sets it, and a removal sends this value to the server.
	 */
	private long chatTopId;
	/**
	 * Friend-account form of uid built by ChatUtils; it is the key looked up in, and written to,
	 * AppContext's top-news list.
	 */
	private String userId;
	
	/**
	 * At most one top-news request is kept: a new toggle cancels the previous one, and onDestroy
	 * cancels the last.
	 */
	private TopNewsTask topNewsTask;

	public PersonalInfoActivity() {
		appContext = AppContext.getInstance();
		chatTopId = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with deleteObserver in onDestroy, so the shared instance stops notifying this
		// activity once it is destroyed.
		MsgObservable.getInstance().addObserver(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);

		// The @Bind fields are read from here on, so the layout must contain every id that
		// PersonalInfoActivity$$ViewBinder looks up.
		vBack.setOnClickListener(this);
		chatRecordTv.setOnClickListener(this);
		chatFilesTv.setOnClickListener(this);
		addPersonV.setOnClickListener(this);
		
		titleTv.setText(R.string.chat_setting);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			name = extra.getString("key_username");
			uid = extra.getString("key_uid");
		}

		if (!TextUtils.isEmpty(name)) {
			personalNameTv.setText(name);
		}
		
		// The row click, the avatar and the profile request are set up only when a uid was passed;
		// an empty uid leaves the row without a listener.
		if(!TextUtils.isEmpty(uid)) {
			personalV.setOnClickListener(this);
			AppContext.getInstance().getBitmapManager().displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), uid), userAvatarIv, -1);
			loadStatus();
		}
		chatUtils = new ChatUtils();
		// userId is built even when uid is empty. The switch starts checked only if AppContext's
		// top-news list already holds that account.
		userId = chatUtils.buildFriendAccount(uid);
		topNewsSwitch.setCheck(appContext.getTopNewsList().contains(userId));
		// Each toggle asks the server at once; updateTopNews rolls the switch back when the change
		// is not accepted.
		topNewsSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean checkState) {
				updateTopNews(checkState);
			}
		});
	}

	/**
	 * Sends one top-chat change and reconciles the switch with the result. Adding sends the friend
	 * id trimmed by ChatUtils, while removing sends chatTopId as text. On success the returned id
	 * is kept and AppContext's local record is updated. On a refusal or a network failure the
	 * switch is set back to !isAdd and the message is shown, so the switch stays moved only when
	 * the server accepted the change.
	 */
	private void updateTopNews(final boolean isAdd) {
		if(topNewsTask != null) {
			topNewsTask.cancelTask();
		}
		topNewsTask = new TopNewsTask(false, isAdd);
		topNewsTask.setFeedListener(new DefaultFeedListener(getWindow().getDecorView()));
		topNewsTask.setTaskListener(new BaseTask.TaskListener<TopNewsResult>() {

			@Override
			public void onSuccess(TopNewsResult msgResult) {
				if(msgResult.isSuccess()) {
					chatTopId = msgResult.getChatTopId();
					appContext.updateTopNewsRecord(userId, isAdd);
				} else {
					topNewsSwitch.setCheck(!isAdd);
					FoxToast.showToast(appContext, msgResult.getMsg(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				topNewsSwitch.setCheck(!isAdd);
				FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		topNewsTask.execute(isAdd ? chatUtils.trimFriendId(userId) : String.valueOf(chatTopId));
	}

	/**
	 * Fetches the contact's profile through the task from TaskFactory; a null task means no
	 * request is made. The profile supplies chatTopId, which updateTopNews later needs to remove
	 * the top-chat entry.
	 */
	private void loadStatus() {
		final FindProfileTask task = (FindProfileTask)TaskFactory.getTaskInstance(this, 4);
		if (task != null) {
			task.setTaskListener(new BaseTask.TaskListener<ProfileModle>() {

				@Override
				public void onSuccess(ProfileModle result) {
					chatTopId = result.getChatTopId();
					// The add-friend button is made visible only when all of these hold: the
					// signed-in user's role is not "parent", the profile has no friend status, the
					// app is not the notice version, the contact's role is not "parent", and uid
					// is not "10".
					if(!"parent".equals(appContext.getHostRole()) && result.getFriendStatus() == null && !appContext.isNoticeVersion()) {
						if(!"parent".equals(result.getRole()) && !"10".equals(uid)) {
							addFrBtn.setVisibility(View.VISIBLE);
							addFrBtn.setOnClickListener(PersonalInfoActivity.this);
						}
					}
				}

				// A failed lookup is ignored: chatTopId stays -1 and the button is not made
				// visible here.
				@Override
				public void onFailed(HttpConnectException exception) {
				}
			});
			task.execute(uid);
		}
		
	}

	/**
	 * Back is passed to the fragment in fragment_container when there is one, and its answer is
	 * returned. In every other case, including any key that is not back, the screen finishes
	 * through goBack and true is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseFragment f = (BaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_container);
			if (f != null) {
				return f.onKeyDown(keyCode, event);
			}
		}
		goBack();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending top-news request is cancelled and the observer removed, undoing what
		// onCreate and updateTopNews set up.
		if(topNewsTask != null) {
			topNewsTask.cancelTask();
		}
		MsgObservable.getInstance().deleteObserver(this);
	}

	/**
	 * Dispatches by view id. addFriendBtn only gets this listener once loadStatus shows it, and
	 * the ll row gets it only when a uid was given.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll:
			goToSignature();
			break;
		case R.id.chatFilesTv:
			gotoChatFiles();
			break;
		case R.id.addPerson:
			addPerson();
			break;
		case R.id.chatRecordTv:
			goToChatList();
			break;
		case R.id.addFriendBtn:
			popDialog();
			break;
		case R.id.header_back:
			goBack();
		}
	}
	
	/**
	 * Opens ContactsFragment in its personal_info mode with this contact already counted as a
	 * member. uid must parse as a long here; a null or non-numeric uid throws
	 * NumberFormatException.
	 */
	private void addPerson() {
		ContactsFragment fragment = new ContactsFragment();
		Bundle args = new Bundle();
		args.putString("ViewFlag", "personal_info");
		args.putString("key_uid", uid);
		args.putString("key_name", name);
		fragment.setArguments(args);
		ArrayList<Long> uids = new ArrayList<Long>();
		uids.add(Long.valueOf(uid));
		fragment.setCacheHasMembers(uids);
		UIhelper.addFragmentToStack(PersonalInfoActivity.this, fragment);
	}
	
	/**
	 * The files fragment receives the contact's uid as friendId.
	 */
	private void gotoChatFiles() {
		ChatFilesFragment fragment = new ChatFilesFragment();
		Bundle args = new Bundle();
		args.putString("friendId", uid);
		fragment.setArguments(args);
		UIhelper.addFragmentToStack(PersonalInfoActivity.this, fragment);
	}

	/**
	 * Asks for an optional request note of at most 20 characters after trimming. A longer note
	 * shows a warning and shows the same dialog again; for example, 25 trimmed characters are
	 * refused and 20 are sent. A valid note hides the dialog and goes to postAddFriend.
	 */
	private void popDialog() {
		final FoxConfirmDialog mDialog = new FoxConfirmDialog(
				PersonalInfoActivity.this,
				R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		final EditText et = mDialog.setEditTextVisbile();
		mDialog.setTextViewContentMinLines(2);
		mDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						if (et.getText().toString().trim().length() > 20) {
							FoxToast.showWarning(PersonalInfoActivity.this,
									getString(R.string.confirmapplyWarning),1000);
							mDialog.show();
						}else{
							mDialog.hide();
							postAddFriend(et.getText().toString().trim());
						}
					}
			 })
			.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mDialog.hide();
				}
			})
		 .setPositiveButtonText(R.string.sys_delete_now)
		 .setNegativeButtonText(R.string.sys_delete_cancel);
		mDialog.show();
	}

	/**
	 * Posts a friend request from the signed-in user to uid, with the note as script, and parses
	 * the JSON answer with Gson. Any exception in the request or the parsing is swallowed and
	 * leaves the result null. A successful answer shows the server's message and hides the button,
	 * so the request cannot be sent again from this screen.
	 */
	private void postAddFriend(final String script){
		BaseTask<Void, AddfriendsView.ApplyResult> mTask = new BaseTask<Void, AddfriendsView.ApplyResult>() {
			@Override
			protected AddfriendsView.ApplyResult doInBackground(Void... params) {
				Map<String , Object> map = new HashMap<String, Object>();
				map.put("script", script); 
				map.put("uid",appContext.getHost().getId());
				map.put("fuid",uid);
				AddfriendsView.ApplyResult result = null;
				try{
					HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
					String url = HttpUtils.formatUrl(httpUtils.getHost() + "services/lexin/" +  appContext.getHost().getId() + "/friend/" + uid + "/apply", null);
					String data = httpUtils.httpPostForString(PersonalInfoActivity.this, url, map, null);
					Gson gson = new Gson();
					result = gson.fromJson(data, AddfriendsView.ApplyResult.class);
				} catch(Exception e) {
				}
				return result;
			}
		};
		mTask.setFeedListener(new DefaultFeedListener(personalNameTv));
		mTask.setTaskListener(new BaseTask.TaskListener<AddfriendsView.ApplyResult>() {

			@Override
			public void onSuccess(AddfriendsView.ApplyResult result) {
				// result is null when the request or parse failed in doInBackground.
				if(result != null && result.isSuccess()){
					FoxToast.showToast(appContext, result.getMessage(), Toast.LENGTH_SHORT);
					addFrBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
			}
		});
		mTask.execute();
	}
	
	/**
	 * Hands the activity's own intent extras to the record fragment, which reads key_uid and
	 * key_username from them; null extras give the fragment no arguments.
	 */
	private void goToChatList() {
		ChatListFragment f = new ChatListFragment();
		f.setArguments(getIntent().getExtras());
		UIhelper.addFragmentToStack(PersonalInfoActivity.this, f);
	}

	/**
	 * Every exit through this method finishes with RESULT_OK.
	 */
	private void goBack() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * FLAG_ACTIVITY_FORWARD_RESULT sends the signature screen's result to whoever started this
	 * activity instead of back here.
	 */
	private void goToSignature() {
		Intent intent = new Intent(this, SignatureActivity.class);
		intent.putExtra(SignatureActivity.CONTACT ,true);
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	@Override
	public void update(Observable observable, Object data) {
		// TYPE_REFRESH_CONTACT_CACHE recycles the message and closes the screen. Other message
		// codes are ignored.
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			case MsgObservable.TYPE_REFRESH_CONTACT_CACHE:
				msg.recycle();
				finish();
				break;
			}
		}
	}
	
	/**
	 * Chat-record list for one friend (key_uid) or one group (the ForumDTO under data), read from
	 * the local message database. In normal mode it starts at the newest messages, with pull-up
	 * loading off and a tappable search box. When a search argument is present it starts at that
	 * hit and loads newer messages below it. Refresh puts older messages in front, load-more
	 * appends newer ones, and the sync button merges the server's last seven days into the
	 * database and then refreshes.
	 */
	public static class ChatListFragment extends ListFragment<ArrayList<XmppMsg>, XmppMsg> implements InputAcitonListener, DownLoaderProxy.DownloadObserver {

	    @Bind(R.id.simple_header)View headerV;
		@Bind(R.id.header_back)
		View backTv;
		@Bind(R.id.header_title)
		TextView titleTv;
		@Bind(R.id.header_operate)
		TextView operaTv;
		
		@Bind(R.id.searchV)
		View searchV;
		@Bind(R.id.et_search_keyword)
		EditText etSearch;
		
		/**
		 * toId is the friend uid. groupId is derived from forumDTO and, when present, makes every
		 * query and sync group-scoped.
		 */
		private String toId;
		private ForumDTO forumDTO;
		private String groupId;
		private String userName;
		private View root;
		
		/**
		 * Opened lazily by the first loadMessages; parseNetworkResponse in the sync callback also
		 * reads it.
		 */
		private XmppDbTool db;

		/**
		 * Moves downloader callbacks and errors into handleMessage, where the list and toasts are
		 * touched.
		 */
		private MHandler handler = new MHandler(this);
		private ChatAdapter mAdapter;
		private BaseTask<Void, ArrayList<XmppMsg>> mTask;
		/**
		 * The last voice message started, so playAudio can stop it before starting the next one.
		 */
		private XmppMsg preVoice;
		/**
		 * Cached height of a visible time-mark view; 0 until getTimeTextHeight first measures one.
		 */
		private int timeVisHeight;

		private MediaPlayer mediaPlayer;

		private long myId; // 当前用户id

		private LoadingWindow mLoading;
	
		private OkRequest<ChatListResult> request;
		private WebCallback<ChatListResult> callback;
		/**
		 * Index in datas of the file last tapped, used for progress when the running download id
		 * matches no loaded message.
		 */
		private int downLoadindex;
        private ChatUtils chatUtils;
        
        ChatSearchAdapter searchAdapter;
        public SearchListFragment<XmppMsg> fragment;
        
        /**
         * Results of the last search query, shown through searchAdapter.
         */
        private List<XmppMsg> searchList;
        /**
         * The search hit this instance was opened at; null in normal mode.
         */
        private XmppMsg searchMsg;
        
        /**
         * Number of header rows before the first data row; every data index is shifted by it when
         * mapped to a list position.
         */
        private int headerCount = 1;
        /**
         * True until the first non-search page from loadMessages has been applied; a successful
         * sync sets it again.
         */
        private boolean frist = true;
		
		public ChatListFragment() {
			super();
			searchList = new ArrayList<XmppMsg>();
			chatUtils = new ChatUtils();
		}
		
		/**
		 * Posts errorMsg with what -1, which handleMessage shows as a warning toast.
		 */
		private void sendErrorMessage(String errorMsg) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = errorMsg;
			handler.sendMessage(msg);
		}

		/**
		 * Reads the conversation from the arguments: key_uid and key_username, the ForumDTO under
		 * data for groups, and the hit under search when opened from a search result. Missing
		 * arguments leave these null. myId requires the host id to parse as a long.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extra = getArguments();
			if (extra != null) {
				toId = extra.getString("key_uid");
				userName = extra.getString("key_username");
				forumDTO = extra.getParcelable("data");
				if(forumDTO != null) {
					groupId = chatUtils.getGroupId(forumDTO);
				}
				searchMsg = (XmppMsg) extra.getSerializable("search");
			}
			myId = Long.valueOf(AppContext.getInstance().getHost().getId());
			chatUtils.getAccountName();
		}
		
		/**
		 * The inflated root is kept across view recreation. A later call detaches it from its old
		 * parent and returns it without setting the listeners again. The sync button calls
		 * roamingForSevenDays, and back pops the fragment back stack.
		 */
		@Override
		public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			DownLoaderProxy.getDownloader().registerDownloadObserver(this);
			if (root != null) {
				ViewGroup parent = (ViewGroup) root.getParent();
				if (parent != null) {
					parent.removeAllViews();
				}
				DownLoaderProxy.getDownloader().registerDownloadObserver(this);
				return root;
			}
			root = super.onCreateView(inflater, container, savedInstanceState);
			DownLoaderProxy.getDownloader().registerDownloadObserver(this);
			titleTv.setText(R.string.chat_record);
			operaTv.setText(R.string.sync);
			operaTv.setVisibility(View.VISIBLE);
			operaTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					roamingForSevenDays();
				}
			});
			
			backTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
			// In normal mode the search box takes no focus and a tap opens the search overlay
			// instead. In search-hit mode the search bar is hidden, because this list already is a
			// search result.
			if(searchMsg == null) {
				mListView.disablePullLoad();
				etSearch.setFocusable(false);
				etSearch.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FragmentActivity activity = getActivity();
						if(activity != null) {
							showDialog();
						}
					}
				});
			} else {
				searchV.setVisibility(View.GONE);
			}
			return root;
		}

		/**
		 * Requests the server's seven-day history for this conversation and shows a loading window
		 * until the callback answers. type is group when groupId is set, else friend, with the
		 * group id or friend uid sent as toId. The syncTime stored for that id by the last
		 * successful sync is sent only when it is positive, so the first sync sends none. The
		 * returned request is kept so onDestroyView can cancel it.
		 */
		private void roamingForSevenDays() {
			String type = null;
			// These locals shadow the fields of the same name.
			String groupId = null;
			if(this.groupId != null) {
				type = "group";
				groupId = this.groupId;
			} else {
				type = "friend";
				groupId = toId;
			}
			String url = SettingManager.getBaseUrl() + "services/lexin/im/" + app.getHost().getId() + "/" + type + "/" + groupId + "/seven/history";
			PostRequestBuilder<ChatListResult> builder = OkHttpUtils.post();
			SettingManager settings = app.getSettingManager();
			long syncTime = settings.getLong(groupId +"syncTime");
			initCallback();
			if(mLoading == null) {
				mLoading = new LoadingWindow(getActivity(), mListView);
			}
			mLoading.show();
			Map<String, String> params = new HashMap<String, String>();
			if(syncTime > 0) {
				params.put("syncTime", String.valueOf(syncTime));
			}
			params.put("uid", AppContext.getInstance().getHost().getId());
			params.put("type", type);
			params.put("toId", groupId);
			request = builder.url(url).addParams(params)
					   .callback(callback).build().asynExecute();
		}

		/**
		 * Builds the shared callback once; later syncs reuse it.
		 */
		private void initCallback() {
			if(callback == null) {
				callback = new WebCallback<ChatListResult>() {
	
					@Override
					public ChatListResult parseNetworkResponse(Response response) throws Exception {
						String json = response.body().source().readUtf8();
						ChatListResult result = new Gson().fromJson(json, ChatListResult.class);
						if(result.isSuccess()) {
							String tId = null;
							if(groupId != null) {
								tId = groupId;
							} else {
								tId = toId;
							}
							app.getSettingManager().putConfig(tId +"syncTime", result.thisSyncTime);
							List<XmppMsg> orgiMsgs = db.selectConversion(chatUtils.buildFriendAccount(toId), groupId);
							List<XmppMsg> newMsgs = new ArrayList<XmppMsg>();
							List<XmppMsg> oldMsgs = new ArrayList<XmppMsg>();
							XmppBeanBuilder builder = new XmppBeanBuilder();
							XmppMsg msg = null;
							for(ChatListResult.ChatBean bean : result.list) {
								// Messages carrying the remote-control marker text are never
								// stored.
								if(bean.msg != null && bean.msg.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*")) {
									continue;
								}
								boolean isOld = false;
								// Linear scan for each bean, so the cost grows with the number of
								// beans times the number of stored messages.
								for(XmppMsg xmppMsg : orgiMsgs) {
									if(xmppMsg.getUuid().equals(bean.msg_id)) {
										xmppMsg.setShieldStatus(0);
										oldMsgs.add(xmppMsg);
										isOld = true;
										break;
									}
								}
								if(isOld) {
									continue;
								}
								msg = chatUtils.createMsg(bean, builder);
								if(msg != null) {
									// Friend messages without a friend id get this conversation's
									// friend account, so later friend queries find them.
									if(msg.getFriendid() == null && groupId == null) {
										msg.setFriendid(chatUtils.buildFriendAccount(tId));
									}
									msg.setShieldStatus(3);
									newMsgs.add(msg);
								}
							}
							if(newMsgs.size() > 0) {
								DbManager.getChatDbUtils(app).saveAll(newMsgs);
							}
							if(oldMsgs.size() > 0) {
								DbManager.getChatDbUtils(app).updateAll(oldMsgs, "shieldStatus");
							}
						}
						return result;
					}
	
					// Sets frist and starts a refresh. onRefresh then loads messages older than
					// the first shown row, and with frist set the list scrolls to the end of that
					// page.
					@Override
					public void onSuccess(ChatListResult result) {
						mLoading.dismiss();
						if(result.isSuccess()) {
							frist = true;
							mListView.startRefresh();
						}
					}
	
					@Override
					public boolean onProgress(long total, long current) {
						return true;
					}
	
					// Failure only closes the loading window; the stored syncTime is left
					// unchanged.
					@Override
					public void onFailure(Exception e) {
						mLoading.dismiss();
					}
				};
			}
		}

		/**
		 * Opens the search overlay as a stacked fragment and hides this fragment's header until
		 * the overlay is dismissed. Submitting a query runs loadMessages with that text, and its
		 * rows fill searchList. Tapping a result opens a new ChatListFragment with the same
		 * arguments plus that message under search, so it starts in search-hit mode.
		 */
		public void showDialog() {
			searchAdapter = new ChatSearchAdapter(getActivity());
			fragment = new SearchListFragment<XmppMsg>();
			fragment.setAdapter(searchAdapter);
			fragment.setActionListener(new SearchListFragment.SearchActionListener() {
				
				@Override
				public void onQuerySubmit(String search) {
					fragment.showNext();
					loadMessages(272, search, null);
				}
				
				@Override
				public void onQueryTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void onDismiss() {
					headerV.setVisibility(View.VISIBLE);
				}
			});
			fragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					XmppMsg msg = (XmppMsg) parent.getAdapter().getItem(position);
					FragmentActivity activity = getActivity();
					if(activity != null) {
						ChatListFragment fragment = new ChatListFragment();
						fragment.setTargetFragment(ChatListFragment.this, 1);
						Bundle extra = new Bundle(getArguments());
						extra.putSerializable("search", msg);
						if(forumDTO != null) {
							extra.putParcelable("data", forumDTO);
						}
						if(toId != null) {
							extra.putString("key_uid", toId);
						}
						fragment.setArguments(extra);
						UIhelper.addFragmentToStack(activity, fragment);
					}
				}
				
			});
			fragment.setSync(false);
			headerV.setVisibility(View.GONE);
			UIhelper.addFragmentToStack(getActivity(), fragment);
		}
		
		/**
		 * Stops download callbacks and the sync request once the view is gone.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();
			DownLoaderProxy.getDownloader().deregisterDownloadObserver(this);
			if(request != null) {
				request.cancel();
			}
		}

		/**
		 * Stops and releases any voice player; errors from the player are ignored.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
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
		 * Queries stored messages on a background task and applies them to the list or to the
		 * search results. type 273 selects with the operator "<" and any other value with ">",
		 * each relative to time. With a non-empty search, the rows replace searchList. Otherwise
		 * 272 appends its rows to datas and 273 inserts them at the front.
		 */
		private void loadMessages(final int type, final String search, final Date time) {
			if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
				mTask.cancel(true);
			}
			mTask = new BaseTask<Void, ArrayList<XmppMsg>>() {
				@Override
				protected ArrayList<XmppMsg> doInBackground(Void... params) {
					if (db == null) {
						db = XmppDbTool.getInstance(app);
					}
					List<XmppMsg> msgs = null;
					try {
						// Example: onRefresh passes 273 with the first row's time, giving "<";
						// onLoadMore passes 272 with the last row's time, giving ">".
						String op = type == 273 ? "<" : ">";
						if (!TextUtils.isEmpty(groupId)) {
							msgs = db.selectMsgRecord(groupId,
									null, search, op, time);
						} else {
							msgs = db.selectMsgRecord(null, chatUtils
									.buildFriendAccount(toId), search, op, time);
						}
					} catch (Exception e) {
						// On a query error msgs stays null and the error is passed on through
						// publishProgress.
						publishProgress(new HttpConnectException(e
								.getMessage()));
					}
					return (ArrayList<XmppMsg>) msgs;
				}
			};
			mTask.setTaskListener(new BaseTask.TaskListener<ArrayList<XmppMsg>>() {

				@Override
				public void onSuccess(ArrayList<XmppMsg> result) {
					if(!TextUtils.isEmpty(search)) {
						searchList.clear();
						if(result.size() > 0) {
							searchList.addAll(result);
							fragment.updateEmptyStatus(false);
							fragment.setBackgroundColor(app.getResources().getColor(R.color.view_list_bg_color));
						} else {
							fragment.updateEmptyStatus(true);
						}
						searchAdapter.setList(searchList);
						fragment.showNext();
					} else {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if(type == 272) {
							// A page shorter than pageLimit means there are no more newer rows, so
							// pull-up loading is turned off. For example, with a limit of 20, a
							// page of 12 turns it off.
							if (result.size() < pageLimit) {
								mListView.disablePullLoad();
							}
							// In search-hit mode the first 272 page goes after the hit itself, so
							// the hit is the top row.
							if(frist && searchMsg != null) {
								datas.add(searchMsg);
							}
							datas.addAll(result);
							mAdapter.notifyDataSetChanged();
						} else {
							datas.addAll(0, result);
							mAdapter.notifyDataSetChanged();
							if(datas.size() == 0) {
								updateEmptyStatus(true);
							}
							// On the first normal load, the list scrolls to the last row of the
							// page in a post delayed by 100 ms. On later loads the row that was on
							// top stays in view: it now sits at result.size() in datas, which is
							// list position result.size() + 1 after the one header. For example,
							// 15 older rows make position 16 the target, offset by the header
							// height. The time-mark height is added when adjustNeedUpdateTime(15)
							// is false.
							if (frist && searchMsg == null && result.size() > 0) {
								mListView.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										mListView.setSelection(result.size() - 1);
									}
								}, 100);
							} else if (result.size() > 0 && datas.size() > result.size()) {
								int tH = getTimeTextHeight();
								if(mAdapter.adjustNeedUpdateTime(result.size())) {
									mListView.setSelectionFromTop(result.size() + 1, mListView.getHeaderHeight());
								} else {
									mListView.setSelectionFromTop(result.size() + 1, mListView.getHeaderHeight() + tH);
								}
							}
						}
						// Cleared after any non-search page, so only the first page scrolls to the
						// end or adds the hit.
						frist = false;
					}
				}

				@Override
				public void onFailed(HttpConnectException exception) {
					FoxToast.showWarning(getActivity(), exception.getMessage(),	Toast.LENGTH_SHORT);
					if(!TextUtils.isEmpty(search)) {
						fragment.showNext();
					} else {
						mListView.stopRefresh();
						mListView.setLoadFailed();
					}
				}
			});
			mTask.execute();
		}

		/**
		 * Measures a visible chat time mark among the current children, adding its vertical
		 * margins and padding, and caches the result. It returns 0 while none is visible and then
		 * measures again on the next call. When several time marks are visible, the last one found
		 * wins.
		 */
		private int getTimeTextHeight() {
			if(timeVisHeight > 0) {
				return timeVisHeight;
			}
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View timeV = mListView.getChildAt(i).findViewById(R.id.chat_time_mark);
				if(timeV != null) {
					if(timeV.getVisibility() == View.VISIBLE) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) timeV.getLayoutParams();
						timeVisHeight = timeV.getHeight() + params.bottomMargin + params.topMargin + timeV.getPaddingBottom() + timeV.getPaddingTop();
					}
				}
			}
			return timeVisHeight;
		}
		
		/**
		 * Pull-down loads rows older than the first shown row (273). In search-hit mode with
		 * nothing loaded yet, it instead loads the rows after the hit (272), starting from the
		 * hit's time.
		 */
		@Override
		public void onRefresh() {
			updateEmptyStatus(false);
			
			if(searchMsg == null) {
				if(datas.size() > 0) {
					loadMessages(273, null, datas.get(0).getTranstime());
				} else {
					loadMessages(273, null, null);
				}
			} else {
				if(datas.size() > 0) {
					loadMessages(273, null, datas.get(0).getTranstime());
				} else {
					loadMessages(272, null, searchMsg.getTranstime());
				}
			}
		}
		
		/**
		 * Loads rows newer than the last shown one; on an empty list nothing happens.
		 */
		@Override
		public void onLoadMore() {
			if(datas.size() > 0) {
				loadMessages(272, null, datas.get(datas.size() - 1).getTranstime());
			}
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.view_chat_record;
		}
		
		/**
		 * The adapter wraps datas directly, so every change to datas must be followed by
		 * notifyDataSetChanged. The adapter is marked as a chat record and reports row actions to
		 * onInputListener.
		 */
		@Override
		protected BaseAdapter getAdapter() {
			if (mAdapter == null) {
				mAdapter = new ChatAdapter(getActivity(), datas);
				mAdapter.setOnInputListener(this);
				mAdapter.setChatRecord(true);
			}
			return mAdapter;
		}
		
		/**
		 * Handles actions raised by rows of the chat adapter. The group notice, album and file
		 * actions open their group screens with forumDTO, and the album extra's id must parse as a
		 * long. ACTION_1 starts or stops a voice message. ACTION_3 opens a file message: a
		 * directory opens in FileExp, a file through FileUtils. A missing local path or a
		 * FileNotFoundException starts a download instead, and other open errors are ignored.
		 */
		@Override
		public void onInputListener(InputAction action, Object... args) {
			switch (action) {
			case ACTION_JUMP_GROUP_NOTICE:
				jumpToGroupNotice();
				break;
			case ACTION_JUMP_GROUP_ALBUM:
				GroupAlbumExtra extra = (GroupAlbumExtra) args[0];
				GroupAlbumListModel album = new GroupAlbumListModel();
				album.setId(Long.parseLong(extra.getId()));
				album.setName(extra.getAlbumName());
				album.setUid(extra.getUid());
				jumpToGroupAlbum(album);
				break;
			case ACTION_JUMP_GROUP_FILE:
				jumpToGroupFile();
				break;
			case ACTION_1:
				XmppMsg msg = (XmppMsg) args[0];
				int pos = (Integer) args[1];
				playVoice(msg, pos);
				break;
			case ACTION_3:
				XmppMsg msgItme = (XmppMsg) args[0];
				// Kept so that RUNNING progress can fall back to this row when the download id
				// matches no loaded message.
				downLoadindex = datas.indexOf(msgItme);
				if(msgItme.getLocalPath() != null) {
					if(msgItme.isDirectory()) {
						Intent intent = new Intent(getActivity(), FileExp.class);
						intent.putExtra("root_path", msgItme.getLocalPath());
						intent.putExtra("model", 2);
						startActivity(intent);
					} else {
						try {
							FileUtils.openFile(msgItme.getLocalPath(), getActivity());
						} catch (FileNotFoundException e) {
							download(msgItme);
						} catch(Exception e) {
						}
					}
				} else {
					download(msgItme);
				}
				break;
			default:
				break;
			}
		}

		private void jumpToGroupNotice() {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupNoticeActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupAlbum(GroupAlbumListModel album) {
			Intent intent = new Intent();
			intent.putExtra("album", album);
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupPicActivity.class);
			startActivity(intent);
		}

		private void jumpToGroupFile() {
			Intent intent = new Intent();
			intent.putExtra("key_forum_dto", forumDTO);
			intent.setClass(getActivity(), GroupFileView.class);
			startActivity(intent);
		}
		
		private void download(XmppMsg msgItme) {
			DownLoaderProxy.getDownloader().start(msgItme);
		}
		
		/**
		 * Updates the progress bar of a row only when its view is on screen. The child index is
		 * the data index minus the first visible position plus headerCount; for example, index 7
		 * with first visible 4 gives child 4. At 100 or more the bar is hidden.
		 */
		private void uploadProgress(int index ,int progress) {
			int vis = mListView.getFirstVisiblePosition();
			int viewIndex = index - vis + headerCount;
			View view = mListView.getChildAt(viewIndex);
			if (view != null) {
				ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress);
				if(pb != null) {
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
		 * Downloader callback: args[0] is the status, and args[1] is the message, or the progress
		 * for RUNNING. UI changes go through handler: what 3 plays a voice, 9 updates progress, 10
		 * toasts a finished directory, 7 redraws the list and -1 shows an error.
		 */
		@Override
		public void statusChanged(Object... args) {
			OperatingStatus status = (OperatingStatus) args[0];
			switch (status) {
				case PENDING:
					XmppMsg xMsg = (XmppMsg) args[1];
					// Messages of type 2 are played as audio from the row they occupy; other types
					// are opened directly as a file or a directory.
					if (2 == xMsg.getMessageType()) {
						if (xMsg != null) {
							int index = datas.indexOf(xMsg);
							if (index != -1) {
								handler.obtainMessage(3, index, 0).sendToTarget();
							}
						}
					} else {
						if(xMsg.isDirectory() && xMsg.getLocalPath() != null) {
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(xMsg.getLocalPath()));
							startActivity(intent);
						} else {
							try {
								FileUtils.openFile(xMsg.getLocalPath(),
										FileUtils.getExt(xMsg.getName()), getActivity());
							} catch (Exception e) {
								sendErrorMessage(getString(R.string.ex_file_not_open));
							}
						}
					}
					break;
				case RUNNING:
					int progress = (Integer) args[1];
					String curId = DownLoaderProxy.getDownloader().getDownloadId();
					int index;
					XmppMsg msg = getCurMsg(curId);
					if(msg != null) {
						index = datas.indexOf(msg);
						msg.setProgress(progress);
					} else {
						index = downLoadindex;
					}
					// Only rows on screen get a progress message.
					if(needNotify(index)) {
						handler.obtainMessage(9, index, progress).sendToTarget();
					}
					break;
				case FINISHED:
					final XmppMsg xmsg = (XmppMsg) args[1];
					if (2 == xmsg.getMessageType()) {
						int aIndex = datas.indexOf(xmsg);
						if (aIndex != -1) {
							// A finished audio message gets its path under the download folder
							// stored on the message and in the database. It is then played, and
							// code 17 is sent through MsgObservable with the message.
							String voicePath = Constants.buildFilePath() + xmsg.getName();
							xmsg.setLocalPath(voicePath);
							XmppDbTool.getInstance(AppContext.getInstance()).updateLocalPath(xmsg.getUserid(), xmsg.getUuid(), voicePath);
							handler.obtainMessage(3, aIndex, 0).sendToTarget();
							MsgObservable.getInstance().sendMessage(17, xmsg);
						}
					} else {
						// A finished directory only shows a toast; its progress and path are not
						// set here.
						if(xmsg.isDirectory()) {
							handler.obtainMessage(10, xmsg).sendToTarget();
							return;
						}
						xmsg.setProgress(100);
						String localPath = Constants.buildFilePath() + xmsg.getName();
						xmsg.setLocalPath(localPath);
						handler.sendEmptyMessage(7);
					}
					break;
				case ERRED:
					sendErrorMessage(getString(R.string.ex_file_download_fail));
					break;
			}
		}

		/**
		 * Linear search of datas by uuid; returns null when the download belongs to no loaded
		 * message.
		 */
		private XmppMsg getCurMsg(String uuid) {
			for(XmppMsg msg : datas) {
				if(msg.getUuid().equals(uuid)) {
					return msg;
				}
			}
			return null;
		}
		
		/** Starts the voice download (played once it arrives), or stops it if already playing. */
		private void playVoice(XmppMsg item, int pos) {
			if (!item.isPlayAudio()) {
				DownLoaderProxy.getDownloader().start(item);
			} else {
				stopAudio(item);
			}
		}

		/**
		 * Plays the voice at index after stopping the previous one, so only one voice plays at a
		 * time. Each play creates a new MediaPlayer, which stopAudio releases on completion or at
		 * the next play. If starting fails, the row is not marked as playing.
		 */
		private void playAudio(int index) {
			final XmppMsg chatMessageItem = datas.get(index);
			stopAudio(preVoice);
			preVoice = chatMessageItem;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAudio(chatMessageItem);
						}
					});

			try {
				PhoneUtils.playAudio(mediaPlayer, chatMessageItem.getLocalPath());
				chatMessageItem.setPlayAudio(true);
				reloadVoiceItem(index, chatMessageItem);
			} catch (Exception e1) {
			}
		}
		
		/**
		 * Checks whether a data index maps to a visible list position once headerCount is added.
		 * For example, index 4 is position 5 and counts only if 5 lies between the first and last
		 * visible positions, inclusive.
		 */
		private boolean needNotify(int index) {
			int lastVisPos = mListView.getLastVisiblePosition();
			int firstVisPos = mListView.getFirstVisiblePosition();
			return (headerCount + index <= lastVisPos && (headerCount + index >= firstVisPos));
		}
		
		/**
		 * Brings a visible voice row's animation in line with isPlayAudio: started while playing,
		 * otherwise stopped and reset to its first frame. The new-voice marker is hidden either
		 * way. The icon's background must be an AnimationDrawable.
		 */
		private void reloadVoiceItem(int position, XmppMsg voice) {
			if(needNotify(position)) {
				int vis = mListView.getFirstVisiblePosition();
				int viewIndex = position - vis + headerCount;
				View view = mListView.getChildAt(viewIndex);
				if (view != null) {
					ImageView ivVoice = (ImageView) view.findViewById(R.id.item_chat_voice_icon);
					View newIcon = view.findViewById(R.id.image_new_voice);
					if(ivVoice != null) {
						AnimationDrawable ad = (AnimationDrawable) ivVoice.getBackground();
						if (voice.isPlayAudio()) {
							if (!ad.isRunning()) ad.start(); 
						} else {
							if (ad.isRunning()) {
				                ad.stop();
								ad.selectDrawable(0);
							}
						}
						if(newIcon != null) {
							newIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		/**
		 * A player that is playing is stopped; any player is released and dropped. The item is
		 * always marked not playing and its row redrawn.
		 */
		private void stopAudio(XmppMsg voice) {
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
				int index = datas.indexOf(voice);
				if(index >= 0 && index < datas.size()) {
					reloadVoiceItem(index, voice);
				}
			}
		}
		
		/**
		 * Back pops this fragment off the back stack and is consumed; other keys return false.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = false;
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				getActivity().getSupportFragmentManager().popBackStack();
				flag = true;
			}
			return flag;
		}

		/**
		 * Holds the fragment weakly and drops messages once the fragment has no activity.
		 */
		private static class MHandler extends WeakReferenceHandler<ChatListFragment> {

			public MHandler(ChatListFragment t) {
				super(t);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ChatListFragment ref = get();
				Activity activity = ref.getActivity();
				if(ref.getActivity() == null) {
					return;
				}
				switch (msg.what) {
					case 9:
						ref.uploadProgress(msg.arg1, msg.arg2);
						break;
					case 10:
						final XmppMsg xmppMsg = (XmppMsg) msg.obj;
						if(xmppMsg.getLocalPath() != null) {
							FoxToast.showToast(ref.app, ref.app.getString(R.string.file_download_success, xmppMsg.getName()), Toast.LENGTH_SHORT);
						}
						break;
					case 7:
						ref.mAdapter.notifyDataSetChanged();
						break;
					case 3:
						ref.playAudio(msg.arg1);
						break;
					case -1:
						FoxToast.showWarning(activity, msg.obj.toString(), Toast.LENGTH_SHORT);
						break;
				}
			}
		}
		
	}
	
	/**
	 * Rows for search results. Messages of type 1 show the own label and the signed-in user's
	 * avatar; others show the sender's name and the friend's avatar. Each row also shows the send
	 * time and the message text set through ImageSpanUtils.
	 */
	private static class ChatSearchAdapter extends ArrayListAdapter<XmppMsg> {
		
		ChatUtils chatUtils;
		BitmapManager bitmapManager;
		ImageSpanUtils imageSpanUtils;
		
		private ChatSearchAdapter(Activity context) {
			super(context);
			chatUtils = new ChatUtils();
			bitmapManager = AppContext.getInstance().getBitmapManager();
			imageSpanUtils = new ImageSpanUtils();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder kept in the view's tag, so the findViewById
			// lookups run once per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interaction, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_conversation_title);
				holder.dataTv = (TextView) convertView.findViewById(R.id.item_conversation_date);
				holder.contentTv = (TextView) convertView.findViewById(R.id.item_conversation_content);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.item_conversation_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XmppMsg item = mList.get(position);
			if(item.getType() == 1) {
				holder.titleTv.setText(R.string.widget_footer_me);
				bitmapManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), AppContext.getInstance().getHost().getId()), holder.avatarImage, -1);
			} else {
				holder.titleTv.setText(item.getUserName());
				bitmapManager.displayRoundImage(Constants.buildAvatarUrl(SettingManager.getBaseUrl(), chatUtils.trimFriendId(item.getFriendid())), holder.avatarImage, -1);
			}
			holder.dataTv.setText(DateUtils.getDateToStr(item.getTranstime().getTime()));
			imageSpanUtils.setImgTextView(holder.contentTv, item.getMessage());
			return convertView;
		}

		static class ViewHolder {
			TextView titleTv;
			TextView dataTv;
			TextView contentTv;
			ImageView avatarImage;
		}
	}
}
