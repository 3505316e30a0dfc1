/*
 * Shows the signed-in user's pending friend requests and lets them agree to or ignore each one.
 * onCreate starts two executor tasks: one fills the app's cached contact group list if it is
 * empty, and one downloads the request list into listfriends. Results come back through
 * NewfriendsHandler on the UI thread, which builds the adapter on a successful load. Tapping a
 * row's button runs PostFriendApply, which reports the choice to the server and, on a "true"
 * reply, stores agreed contacts locally, removes the row and updates the XMPP apply record. back()
 * hands the agreed requests to the caller.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.contact.bean.ConversionContact;
import cn.com.belterix.contact.bean.NewFriend;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No shown code assigns the annotated fields, yet onCreate and the handler use them straight after
 * setContentView, so they rely on the base class binding them from the given ids.
 */
public class NewfriendsView extends FoxIocActivity {
	
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	
	@ViewInject(id = R.id.view_contacts_newfriends_list)
	private ListView lvNewfriends;
	@ViewInject(id = R.id.loading)
	private ImageView ivLoading;
	@Inject
	public HttpUtils httpUtils;
	@ViewInject(id = R.id.widget_header_back)
	private RotateImageView ritBack;
	@ViewInject(id = R.id.view_contacts_nonew_friends_tv)
	private TextView tvNoData;
	@ViewInject(id = R.id.widget_header_title)
	private TextView tvTitle;
	@ViewInject(id = R.id.widget_header_tweet_text_operate)
	private TextView tvAddFriend;
	
	/**
	 * Built while the activity is constructed on the main thread, so the handler uses the main
	 * looper and its messages and posted runnables run on the UI thread.
	 */
	private NewfriendsHandler handler = new NewfriendsHandler(this);

	private BitmapManager bitmapManager;
	private AppContext appContext;
	private NewFriendAdapter adtNewfriend;
	/**
	 * Stays null until loadNewFriendsDataTask assigns the parsed reply; the adapter, the posted
	 * removals and onActivityResult all work on this one list.
	 */
	private List<NewFriend> listfriends;
	
	/**
	 * The host's id, used as the owner key when checking and saving contacts in the local
	 * database.
	 */
	private String uid;
	private String newFriendStr;
	private DbUtils db;
	/**
	 * Requests agreed to in this session; it stays null until the first agreement, and back() sets
	 * a result only when it is non-null.
	 */
	private ArrayList<NewFriend> newFriends;
	/**
	 * setContentView must run before any view field is used, and bitmapManager is assigned before
	 * the load task is started, so it is set before the adapter's getView needs it.
	 */
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_contacts_newfriend);
		appContext = (AppContext) getApplication();
		tvTitle.setText(R.string.newfriends);
		ritBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		NotificationUtils.cancel(new int[]{16});
		uid = appContext.getHost().getId();
		db = DbManager.getCloverDbUtils(this);
		newFriendStr = getResources().getString(R.string.friends_friends);
		getFriends();
		tvAddFriend.setVisibility(View.VISIBLE);
		tvAddFriend.setText(R.string.addnewfriends);
		tvAddFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is passed, but onActivityResult acts only on the result code.
				if(appContext.OperAuthorVerify()){
					startActivityForResult(new Intent(NewfriendsView.this, AddfriendsView.class),1);
				}else{
					UIhelper.showJoinClassDialog(NewfriendsView.this, null);
				}
				
			}
		});
		
		bitmapManager = appContext.getBitmapManager();
		loadNewFriendsData();
	}
	
	/**
	 * If nothing was agreed, no result is set and the caller gets the activity's default result.
	 */
	private void back(){
		if(newFriends != null){
			Intent data = new Intent();
			data.putExtra("newFriends", newFriends);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/***
	 * 初始化好友申请列表
	 */
	private void initListview(){
		// Called from the handler after each successful load, so a reload replaces the adapter
		// instead of refreshing the old one.
		adtNewfriend = new NewFriendAdapter();
		lvNewfriends.setAdapter(adtNewfriend);
		lvNewfriends.setDivider(null);
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}	
	
	/**
	 * hideLoading runs for every handler message, including the agree and ignore results.
	 */
	private void showLoading(){
		ivLoading.startAnimation(animCircle);
	}
	
	private void hideLoading(){
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
	}

	/**
	 * Also called from onActivityResult when the result code is 1.
	 */
	private void loadNewFriendsData(){
		showLoading();
		appContext.getExecutor().execute(loadNewFriendsDataTask);
	}
	
	private void getFriends(){
		appContext.getExecutor().execute(getFriendsTask);
	}
	
	/**
	 * The position is turned into a NewFriend in the PostFriendApply constructor, which runs here
	 * on the UI thread at tap time.
	 */
	private void postFriendApply(int position,boolean isAgreen){
		appContext.getExecutor().execute(new PostFriendApply(position,isAgreen));
	}
	
	/**
	 * The removal is posted to the handler's thread so the list changes on the UI thread, where
	 * the adapter reads it; remove(Object) matches by NewFriend.equals.
	 */
	private void removeFriend(final NewFriend friend){
		handler.post(new Runnable() {
			@Override
			public void run() {
				listfriends.remove(friend);
			}
		});
	}
	
	/**
	 * Codes for messages to NewfriendsHandler: zero and positive mean success, negative values
	 * select the failure toasts or the empty text.
	 */
	private static final int VIEW_LOAD_FAIL = -1;
	private static final int VIEW_LOAD_SUCCESS = 0;
	private static final int VIEW_APPLE_IGNORE_SUCCESS = 1;
	private static final int VIEW_APPLE_AGREEN_SUCCESS = 2;
	private static final int VIEW_APPLE_AGREEN_FAIL = -2;
	private static final int VIEW_APPLE_AGREEN_EXPCETION = -3;
	
	/**
	 * Fetches only when the cached group list is null or empty. A failed request or bad JSON is
	 * only printed, and the UI is not told. If the host has none of the three roles, groups keeps
	 * its earlier null or empty value and that value is stored.
	 */
	private Runnable getFriendsTask = new Runnable() {
		
		@Override
		public void run() {
			List<ContactGroup> groups = appContext.getGroupList();
			if (groups==null || groups.size()==0) {
				Map<String,Object> params = null;
				String url = httpUtils.formatUrl(httpUtils.getHost()+"services/lexin/pm/"+appContext.getHost().getId()+"/receivers/group/classify", params);
				String result = null;
				try {
					result = httpUtils.httpGetForString(NewfriendsView.this, url);
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// result stays null after an HttpException, so the parse is skipped.
				if(!StringUtils.isEmpty(result)){
					try {
					Gson gson = new Gson();
					if(appContext.getHost().isTeacher()){
						ConversionContact.TeacherContact tc = gson.fromJson(result, ConversionContact.TeacherContact.class);
						groups = tc.getExGroups();
					}else if(appContext.getHost().isParent()){
						ConversionContact.ParentContact pc = gson.fromJson(result, ConversionContact.ParentContact.class);
						groups =  pc.getExGroups();
					}else if(appContext.getHost().isStudent()){
						ConversionContact.StudentContact sc = gson.fromJson(result, ConversionContact.StudentContact.class);
						groups =  sc.getExGroups();
					}
					// Inside the try, so a JsonSyntaxException leaves the cached list unchanged.
					appContext.setGroupList(groups);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * 加载好友申请列表
	 * */
	private Runnable loadNewFriendsDataTask = new Runnable() {
		// Sends version=1. A null result or an empty list counts as failure, so a reply of "[]"
		// shows the no-data text, just as an HTTP or JSON error does.
		public void run() {
			try {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("version", 1);
				String url = httpUtils.formatUrl(httpUtils.getHost()+"services/lexin/friend/"+appContext.getHost().getId()+"/apply/list",params);
				String result = httpUtils.httpGetForString(NewfriendsView.this, url);
				Gson gson = new Gson();
				listfriends = gson.fromJson(result, new TypeToken<List<NewFriend>>() {}.getType());
				if(listfriends!=null&&listfriends.size()>0) handler.sendEmptyMessage(VIEW_LOAD_SUCCESS);
				else handler.sendEmptyMessage(VIEW_LOAD_FAIL);
			} catch (HttpException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(VIEW_LOAD_FAIL);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(VIEW_LOAD_FAIL);
			}
		}
	};

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvScript;
		public Button btnAgreen;
		public Button btnCancel;
		TextView tvConfirm;
	}
	
	/**
	 * Reads listfriends directly, so a change to that list followed by notifyDataSetChanged
	 * redraws the rows.
	 */
	class NewFriendAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * A request whose getMy() equals this value shows the confirmation text instead of the
		 * agree and ignore buttons.
		 */
		private static final String ID_SELF = "1";
		public NewFriendAdapter() {
			inflater = LayoutInflater.from(NewfriendsView.this);
		}

		@Override
		public int getCount() {
			return listfriends.size();
		}

		@Override
		public Object getItem(int position) {
			return listfriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Both branches set visibility and listeners, so a recycled row keeps nothing from the
		 * request it showed before.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_friend_apply, null);
				holder = new ViewHolder();
				
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_contact_new_friend_iv);
				holder.tvName = (TextView) convertView.findViewById(R.id.view_contact_new_friend_name_tv);
				holder.tvScript = (TextView) convertView.findViewById(R.id.view_contact_new_friend_script_tv);
				holder.btnAgreen = (Button) convertView.findViewById(R.id.view_contact_new_friend_agreen_btn);
				holder.btnCancel = (Button) convertView.findViewById(R.id.view_contact_new_friend_ignore_btn);
				holder.tvConfirm = (TextView) convertView.findViewById(R.id.new_apply_result);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			NewFriend user = listfriends.get(position);
			holder.tvName.setText(user.getName());
			holder.tvScript.setText(user.getPost_script());
			
			bitmapManager.displayRoundImage(Constants.buildAvatarUrl(httpUtils.getHost(), user.getUid()), holder.ivIcon,-1);
			// Calling equals on the constant gives false for a null getMy(), so such a row shows
			// buttons.
			if(ID_SELF.equals(user.getMy())){
				holder.btnAgreen.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.GONE);
				holder.tvConfirm.setVisibility(View.VISIBLE);
				// Clears listeners left by an earlier request bound to this recycled view.
				holder.btnAgreen.setOnClickListener(null);
				holder.btnCancel.setOnClickListener(null);
			}else{
				holder.btnAgreen.setVisibility(View.VISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);
				holder.tvConfirm.setVisibility(View.GONE);
				holder.btnAgreen.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postFriendApply(position,true);
					}
				});
				holder.btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						postFriendApply(position,false);
					}
				});
			}
			
			// Reads listfriends again at tap time with the position captured when the row was
			// bound.
			holder.ivIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					seeProfile(listfriends.get(position).getUid(),listfriends.get(position).getRole(),listfriends.get(position).getName());
				}
			});
			return convertView;
		}
	}
	
	/**
	 * A static nested class, so it holds no hidden reference to the activity and reaches it only
	 * through the weak reference.
	 */
	private static class NewfriendsHandler extends Handler {
		
		WeakReference<NewfriendsView> reference;
		

		public NewfriendsHandler(NewfriendsView contactsNewFriends) {
			super();
			this.reference = new WeakReference<NewfriendsView>(contactsNewFriends);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected while a background task still
			// holds this handler; a message that arrives after collection is dropped.
			NewfriendsView contactsNew = reference.get();
			if(contactsNew == null){
				return;
			}
			contactsNew.hideLoading();
			switch (msg.what) {
			case VIEW_LOAD_FAIL:
				contactsNew.tvNoData.setVisibility(View.VISIBLE);
				break;
			case VIEW_LOAD_SUCCESS:
				contactsNew.tvNoData.setVisibility(View.GONE);
				contactsNew.lvNewfriends.setVisibility(View.VISIBLE);
				// The adapter is created only here, after a non-empty list has arrived, so
				// getCount always has a list to read.
				contactsNew.initListview();
				break;
			case VIEW_APPLE_IGNORE_SUCCESS:
				// Agree and ignore are only possible from rows, so the adapter already exists when
				// these messages arrive.
				contactsNew.adtNewfriend.notifyDataSetChanged();
				FoxToast.showToast(contactsNew, contactsNew.getResources().getString(R.string.view_contacts_ignore_success), Toast.LENGTH_SHORT);
				break;
			case VIEW_APPLE_AGREEN_SUCCESS:
				contactsNew.adtNewfriend.notifyDataSetChanged();
				FoxToast.showToast(contactsNew, contactsNew.getResources().getString(R.string.view_contacts_add_success), Toast.LENGTH_SHORT);
				break;
			case VIEW_APPLE_AGREEN_FAIL:
				FoxToast.showToast(contactsNew, contactsNew.getResources().getString(R.string.fail_msg), Toast.LENGTH_SHORT);
				break;
			case VIEW_APPLE_AGREEN_EXPCETION:
				FoxToast.showWarning(contactsNew, contactsNew.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * uid goes under "key_user_center_id", the same key onActivityResult reads from a returned
	 * result.
	 */
	private void seeProfile(String uid,String role,String name) {
		Intent intent=new Intent();
		intent.putExtra("key_user_center_id",uid);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.setClass(this, SignatureActivity.class);
		startActivity(intent);
	}
	
	/**同意或忽略好友
	 * */
	private class PostFriendApply implements Runnable  {
		
		/**
		 * Fixed when the task is built, so the request stays the one that was tapped even if the
		 * list changes before run().
		 */
		NewFriend newFriend;
		boolean isAgreen;
		
		private PostFriendApply(int position, boolean isAgreen) {
			this.newFriend = listfriends.get(position);
			this.isAgreen = isAgreen;
		}

		/**
		 * Runs on an executor thread on the request read on the UI thread when the row was tapped;
		 * removals are posted back to the UI thread.
		 */
		public void run() {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				// Sends the request's friend_id, not the user uid that the avatar and profile use.
				map.put("ids", newFriend.getFriend_id());
				map.put("agree", isAgreen);
				String url = httpUtils.formatUrl(httpUtils.getHost()+"services/lexin/friend/"+appContext.getHost().getId()+"/apply/deel",map);
				String isuccess = httpUtils.httpGetForString(NewfriendsView.this, url);
				// The reply must be exactly the text "true".
				if(!TextUtils.isEmpty(isuccess)&&"true".equals(isuccess)){
					int applyRes;
					if(isAgreen){
						// The apply result passed to XmppDbTool: 1 for agree, 2 for ignore.
						applyRes = 1;
						if(newFriends == null) newFriends = new ArrayList<NewFriend>();
						newFriends.add(newFriend);
						// A contact is saved only if none exists for this owner and uid, so
						// agreeing to a second request from the same person adds no duplicate.
						boolean isExist = DBContactsHelper.getInstance().isExist(db, uid, newFriend.getUid());
						if(!isExist){
							User user = new User();
							user.setUid(uid);
							user.setName(newFriend.getName());
							user.setUserId(Long.valueOf(newFriend.getUid()));
							user.setGname(newFriendStr);
							user.setIsNewF("new");
							DBContactsHelper.getInstance().save(db, user);
						}
						// The row removal is posted before the handler is messaged, so
						// notifyDataSetChanged on the UI thread redraws the shortened list.
						removeFriend(newFriend);
						handler.sendEmptyMessage(VIEW_APPLE_AGREEN_SUCCESS);
					}else{
						applyRes = 2;
						removeFriend(newFriend);
						handler.sendEmptyMessage(VIEW_APPLE_IGNORE_SUCCESS);
					}
					// Runs on both the agree and ignore paths, after the handler has been
					// messaged.
					XmppDbTool.getInstance(NewfriendsView.this).updateApplyRes(newFriend.getFriend_id(), applyRes);
				}else{
					// Any other reply, such as "false" or an empty body, shows the generic failure
					// toast and leaves the row in place.
					handler.sendEmptyMessage(VIEW_APPLE_AGREEN_FAIL);
				}
			} catch (HttpException e) {
				e.printStackTrace();
				// Only HttpException is caught; it shows the network warning.
				handler.sendEmptyMessage(VIEW_APPLE_AGREEN_EXPCETION);
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends Back through back(), so the agreed list is returned; returning true consumes the
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if(arg1 == RESULT_OK){
			String uid = arg2.getStringExtra("key_user_center_id");
			if(!CollectionUtils.isEmpty(listfriends)){
				for(int i=0;i<listfriends.size();i++){
					if(uid.equals(String.valueOf(listfriends.get(i).getUid()))){
						listfriends.remove(i);
						break;
					}
				}
				adtNewfriend.notifyDataSetChanged();
			}
		}else if(arg1 == 1){
			loadNewFriendsData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
