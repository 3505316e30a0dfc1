/*
 * A screen that lists friend applications fetched through ContactApi and lets the user accept or
 * ignore them. onCreate sets up the header and starts loadNewFriendsData. That background task
 * replaces listfriends and, when the result is non-empty, creates the adapter. The adapter reads
 * listfriends directly, so every change to that list is followed by notifyDataSetChanged.
 * Accepting or ignoring goes through postFriendApply. When the server answers "true", it updates
 * the local contact data and the apply result, then removes the row. Applications accepted on this
 * screen collect in newFriends, which back() hands to the caller as a result extra.
 */
package cn.com.belterix.contact.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.NewFriend;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class NewfriendsView extends BaseActivity {

	@Bind(R.id.loading)
	ImageView ivLoading;
	@Bind(R.id.view_contacts_newfriends_list)
	ListView  lvNewfriends;
	@Bind(R.id.widget_header_title)
	TextView  tvTitle;
	@Bind(R.id.view_contacts_nonew_friends_tv)
	TextView  tvNoData;
	@Bind(R.id.widget_header_back)
	RotateImageView ritBack;
	@Bind(R.id.widget_header_tweet_text_operate)
	TextView    tvAddFriend;

	/**
	 * Null until a load returns a non-empty list, because only initListview creates it.
	 */
	private NewFriendAdapter adtNewfriend;
	
	private BitmapManager bitmapManager;
    public HttpUtils httpUtils;

    private Animation           animCircle;

	/**
	 * Applications accepted on this screen. It stays null until the first acceptance succeeds, and
	 * back() only sets a result when it is non-null.
	 */
	private ArrayList<NewFriend> newFriends;
	/**
	 * The rows the adapter shows. It starts empty and each non-empty load replaces the whole list.
	 */
	private List<NewFriend> listfriends = new ArrayList<NewFriend>();
	private AppContext                appContext;
	
	private ContactApi contactService;

	private DbUtils                  db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts_newfriend);
		appContext = (AppContext)getApplication();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		
		contactService = new ContactApiImpl();

		tvTitle.setText(R.string.newfriends);
		
		animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		// The header back arrow and the hardware back key (onKeyDown) both go through back(), so
		// both return the same result.
		ritBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { back(); }
		});
		
		//取消未读数提醒
		NotificationUtils.cancel(16);
		appContext.getHost().getId();

		db = DbManager.getCloverDbUtils(this);

		getResources().getString(R.string.friends_friends);

		// Turns the header's operate text into an add-friend entry. If OperAuthorVerify() grants
		// access, it opens AddfriendsView with request code 1. Otherwise it shows the join-class
		// dialog.
		tvAddFriend.setVisibility(View.VISIBLE);
		tvAddFriend.setText(R.string.addnewfriends);
		tvAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasAccess = appContext.OperAuthorVerify();
				if(hasAccess){
					Intent intent = new Intent(NewfriendsView.this, AddfriendsView.class);
					startActivityForResult(intent, 1);
				} else {
					UIhelper.showJoinClassDialog(NewfriendsView.this, null);
				}
			}
		});
		// getView uses bitmapManager for avatars, so it must be set before the first load can
		// create the adapter.
		bitmapManager = appContext.getBitmapManager();
		loadNewFriendsData();
	}

	/**
	 * If no application was accepted, no result is set and the caller gets Android's default
	 * cancelled result.
	 */
	private void back(){
		if(newFriends != null){
			Intent data = new Intent();
			data.putExtra("newFriends", newFriends);
			setResult(RESULT_OK, data);
		}
		NewfriendsView.this.finish();
	}
	
	/**
	 * Runs after every non-empty load, including the reload in onActivityResult. Each run swaps in
	 * a new adapter over the current listfriends.
	 */
	private void initListview() {
		adtNewfriend = new NewFriendAdapter();
		lvNewfriends.setAdapter(adtNewfriend);
		lvNewfriends.setDivider(null);
	}
	
	private void showLoading(){
		ivLoading.startAnimation(animCircle);
	}
	
	/**
	 * Stops the rotation and also hides the image; showLoading only starts the animation.
	 */
	private void hideLoading(){
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
	}
	
	private void loadNewFriendsData() {
		
		showLoading();
		
		// Runs on a worker thread. Any exception is passed on through publishProgress as an
		// HttpConnectException, and the task then returns null.
		BaseTask<Void, List<NewFriend>> mTask = new BaseTask<Void, List<NewFriend>>() {
			@Override
			protected List<NewFriend> doInBackground(Void... params) {
				List<NewFriend> data = null;
				try {
					data = contactService.getNewFriends(true,null);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<List<NewFriend>>() {
			@Override
			public void onSuccess(List<NewFriend> result) {
				hideLoading();
				// A null or empty result shows tvNoData, leaves listfriends as it was, and does
				// not touch the list view's visibility.
				if (result != null && result.size() > 0) {
					listfriends = result;
					tvNoData.setVisibility(View.GONE);
					lvNewfriends.setVisibility(View.VISIBLE);
					initListview();
				} else {
					tvNoData.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoading();
				tvNoData.setVisibility(View.VISIBLE);
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}
	
	
	/**
	 * Accepts or ignores the friend application at the given position.
	 * @param position
	 * @param isAgreen
	 */
	private void postFriendApply(final int position, final boolean isAgreen){
		
		// The item is read by position on the UI thread when the button is tapped, and the task
		// works on that item only.
		final NewFriend newFriend = listfriends.get(position);
		// Runs on a worker thread. status becomes true only after the server call and both local
		// writes have finished without an exception.
		BaseTask<Void, Boolean> mTask = new BaseTask<Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean status = false;
				try {
					String isuccess = contactService.dealFriendApply(newFriend.getFriend_id(), isAgreen);
					// Success requires the literal string "true".
					if (!TextUtils.isEmpty(isuccess) && "true".equals(isuccess)) {
						// The apply result written by updateApplyRes is 1 for an accepted
						// application and 2 for an ignored one, keyed by the application's
						// friend_id.
						int applyRes = 1;
						if(isAgreen){
							if(newFriends == null){
								newFriends = new ArrayList<NewFriend>(); 
							}
							newFriends.add(newFriend);
							
						    // Builds the new local contact. Its name and userId come from the
						    // applicant, and its uid is the logged-in host's id. Long.valueOf
						    // throws if getUid() is not numeric; the catch below then publishes
						    // the error and status stays false.
						    User user = new User();
						    
						    user.setName(newFriend.getName());
						    user.setUserId(Long.valueOf(newFriend.getUid()));
						    user.setUid(AppContext.getInstance().getHost().getId());
						    user.setGroupId(5L);
						 
						    
							DBContactsHelper.getInstance().save(db,user);
							// Adds the new contact to the USER contact cache when that cache
							// exists. A null cache is skipped.
							List<ContactItem> contacts = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
							if(contacts != null){
								contacts.add(new ContactItem(user, SettingManager.getBaseUrl(), 
										appContext.getString(R.string.friends_friends)));							
							 
							}
						} else {
							applyRes = 2;
						}
						XmppDbTool.getInstance(appContext).updateApplyRes(newFriend.getFriend_id(), applyRes);
						status = true;
					} 
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return status;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// A false result means the server did not answer "true" or a step threw. The
				// failure toast depends on whether this was an accept or an ignore.
				if (!result) {
					int tipRes = isAgreen?R.string.view_contacts_add_fail:R.string.view_contacts_ignore_fail;
					FoxToast.showException(getApplicationContext(), tipRes, Toast.LENGTH_SHORT);
				} else if(result){
					// The row of this item is removed, after the background work has finished.
					listfriends.remove(newFriend);
					adtNewfriend.notifyDataSetChanged();
					if(isAgreen)
					   FoxToast.showToast(getApplicationContext(), R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
					else
					   FoxToast.showToast(getApplicationContext(), R.string.view_contacts_ignore_success, Toast.LENGTH_SHORT);
					
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();											
	}
	
	/**
	 * Back is consumed here and routed through back(); every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	class NewFriendAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		/**
		 * Rows whose getMy() equals this value get no accept/ignore buttons, only a status label.
		 */
		private static final String ID_SELF = "1";
		
		public NewFriendAdapter() {
			inflater = LayoutInflater.from(NewfriendsView.this);
		}

		@Override
		public int getCount() {
			return listfriends == null?0:listfriends.size();
		}

		@Override
		public Object getItem(int position) {
			return listfriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches child views only for a new row; recycled rows reuse the
			// ViewHolder stored as their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_friend_apply, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_contact_new_friend_iv);
				holder.tvName = (TextView) convertView.findViewById(R.id.view_contact_new_friend_name_tv);
				holder.tvDate = (TextView) convertView.findViewById(R.id.date);
				holder.tvScript = (TextView) convertView.findViewById(R.id.view_contact_new_friend_script_tv);
				holder.btnAgreen = (Button) convertView.findViewById(R.id.view_contact_new_friend_agreen_btn);
				holder.btnCancel = (Button) convertView.findViewById(R.id.view_contact_new_friend_ignore_btn);
				holder.tvConfirm = (TextView) convertView.findViewById(R.id.new_apply_result);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			NewFriend friend = listfriends.get(position);
			holder.tvName.setText(friend.getName());
			bitmapManager.displayRoundImage(Constants.buildAvatarUrl(httpUtils.getHost(), 
							 friend.getUid()), holder.ivIcon, -1);
			
			if(ID_SELF.equals(friend.getMy())){ 
				holder.btnAgreen.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.GONE);
				holder.tvConfirm.setVisibility(View.VISIBLE);
				// A recycled row may still carry button listeners from an earlier binding, so they
				// are cleared even though the buttons are hidden.
				holder.btnAgreen.setOnClickListener(null);
				holder.btnCancel.setOnClickListener(null);
				// Only the exact string "true" shows the agreed label in the brief colour. Any
				// other status, including null, shows waiting in orange.
				if("true".equals(friend.getFriend_status())){
					holder.tvConfirm.setText(R.string.agreened);
					holder.tvConfirm.setTextColor(getResources().getColor(R.color.brief));
				} else {
					holder.tvConfirm.setText(R.string.waitingconfirm);
					holder.tvConfirm.setTextColor(getResources().getColor(R.color.orange_normal));
				}
				
				// An empty postscript falls back to a template filled with the applicant's name.
				// This branch uses m_friend_apply and the other branch uses f_friend_apply.
				if(TextUtils.isEmpty(friend.getPost_script())){  
					holder.tvScript.setText(getString(R.string.m_friend_apply, friend.getName()));
				} else {
					holder.tvScript.setText(friend.getPost_script());
				}
			} else {
				holder.btnAgreen.setVisibility(View.VISIBLE);
				holder.btnCancel.setVisibility(View.VISIBLE);				
				holder.tvConfirm.setVisibility(View.GONE);
				// The listeners capture the position current when the row was bound, and each
				// getView call binds them again.
				holder.btnAgreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postFriendApply(position, true);
					}
				});
				holder.btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postFriendApply(position, false);
					}
				});
				
				if(TextUtils.isEmpty(friend.getPost_script())){
					holder.tvScript.setText(getString(R.string.f_friend_apply, friend.getName()));
				} else {
					holder.tvScript.setText(friend.getPost_script());
				}
			}
			// Reads listfriends by position when the avatar is tapped, not when the row is bound.
			holder.ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					seeProfile(listfriends.get(position).getUid(),listfriends.get(position).getRole(),listfriends.get(position).getName());

				}
			});
			// getDateline() is taken as seconds and scaled to milliseconds, so 60 becomes 60,000.
			holder.tvDate.setText(DateUtils.getDateToStr(friend.getDateline() * 1000L));
			
			return convertView;
		}

	}
	
	/**
	 * Opens the profile with ADD_FRIEND_FORRESULT. A RESULT_OK reply carrying key_user_center_id
	 * makes onActivityResult remove the matching row.
	 */
	private void seeProfile(String uid,String role,String name){
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.setClass(NewfriendsView.this, SignatureActivity.class);
		startActivityForResult(intent, SignatureActivity.ADD_FRIEND_FORRESULT);
	}
	
	static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
        TextView tvDate;
		public TextView tvScript;
		public Button btnAgreen;
		public Button btnCancel;
		TextView tvConfirm;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on resultCode only, so RESULT_OK from either started activity takes this
		// path.
		if(resultCode == RESULT_OK){
			String uid = data.getStringExtra("key_user_center_id");
			if(!CollectionUtils.isEmpty(listfriends)){
				for (int i=0;i<listfriends.size();i++){
					// Appending "" turns getUid() into a String before comparing. Only the first
					// matching row is removed.
					if(uid.equals(listfriends.get(i).getUid()+"")){
						listfriends.remove(i);
						break;
					}
				}
				// The adapter is refreshed only when the list was non-empty before the removal.
				adtNewfriend.notifyDataSetChanged();
			}

		}else if(resultCode == 1){// 添加好友返回刷新
			loadNewFriendsData();
		}
	}
}
