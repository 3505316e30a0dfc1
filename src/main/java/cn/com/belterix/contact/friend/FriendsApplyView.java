/*
 * Shows received and sent friend and group-join applications fetched from the contact API, and
 * lets the user accept or ignore those still pending. onCreate sets up the header, list and
 * adapter, then calls loadRecentMsg, whose background task fills the shared datas list that
 * FriendsApplyAdapter renders. The row buttons send group applications (forum id above zero) to
 * handleGroupApply and all others to postFriendApply. Both of those show one shared LoadingWindow,
 * call the service off the main thread, and update local caches before redrawing the list.
 * updateAllHistoryReadState runs on create, on the header button and on back, and marks
 * application messages read and lowers the shared unread counters in XmppMsgController.
 */
package cn.com.belterix.contact.friend;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.chat.FleafChatView;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DBContactsHelper;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ApplyListResult;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 申请好友view
 */
public class FriendsApplyView extends BaseActivity {
	
	/**
	 * Assigned by FriendsApplyView$$ViewBinder from R.id.listView; it is package-private so that
	 * binder can write it.
	 */
	@Bind(R.id.listView) IXListView mListView;

	/**
	 * Values of NewApply.getFriend_status() that getView switches on; APPLY_REFUSED and any
	 * unknown value fall to the default "ignored" branch, and postFriendApply writes the literals
	 * 1 and 2 that match APPLY_AGREED and APPLY_REFUSED.
	 */
	static final int TO_BE_CERTIFIED = 0;// 未认证
	static final int APPLY_AGREED = 1;// 同意
	static final int APPLY_REFUSED = 2;// 拒绝

	public static final int APPLY_SUCCESSED = 1;
	public static final int APPLY_FAILED = 2;

	private FriendsApplyAdapter adapter;
	/**
	 * The one list the adapter reads; loads replace its contents in place and handleGroupApply
	 * removes single rows from it.
	 */
	private ArrayList<NewApply> datas = new ArrayList<NewApply>();

	private HeaderView header;
	private LoadingWindow mLoading;
	private LayoutInflater inflater;
	/**
	 * Kept so that loadRecentMsg can cancel a load that is still running before it starts another.
	 */
	private BaseTask<Void, List<NewApply>> loadMsgTask;
	/**
	 * Created lazily on the first updateAllHistoryReadState call.
	 */
	private XmppDbTool db;
	private DbUtils dbUtils;
	private ContactApi contactService;
	private AppContext mAppContext;
	private HttpUtils httpUtils;
	/**
	 * Applicant name from the latest handleGroupApply call; it is written in that call's
	 * background step and read by its listener for the toast text.
	 */
	String name;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_messages_layout);
        mAppContext = (AppContext) getApplication();
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        contactService = new ContactApiImpl();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		NotificationUtils.cancel(new int[]{16});
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.view_title_exam_message);
		header.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				updateAllHistoryReadState();
				return false;
			}
		});

		dbUtils = DbManager.getCloverDbUtils(this);
		// Shows the refresh indicator for the first load; loadMsgListener.onSuccess stops it.
		mListView.startRefresh();
		mListView.disablePullLoad();
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				loadRecentMsg();
			}
		});
		adapter = new FriendsApplyAdapter();
		mListView.setAdapter(adapter);
		loadRecentMsg();
		updateAllHistoryReadState();
	}

	/**
	 * Pull-to-refresh and onCreate both start here; cancel(true) asks an older running load to
	 * stop, so the newer request is the one expected to fill the list.
	 */
	private void loadRecentMsg() {
		if (loadMsgTask != null
				&& loadMsgTask.getStatus() == AsyncTask.Status.RUNNING)
			loadMsgTask.cancel(true);

		loadMsgTask = new BaseTask<Void, List<NewApply>>() {
			@Override
			protected List<NewApply> doInBackground(Void... params) {
				List<NewApply> datalist = null;
				try {
                    // Only a successful response supplies a list; a failed or null response leaves
                    // datalist null, which onSuccess treats as an empty result.
                    ApplyListResult response= contactService.getApplyList(null);
                    if(response!=null && response.isSuccess()){
                        datalist = response.getList();
                    }
				} catch (HttpConnectException e) {
					// Network errors go to publishProgress rather than being thrown, and the task
					// returns null.
					this.publishProgress(e);
					return null;
				}
				return datalist;
			}
		};
        loadMsgTask.setTaskListener(loadMsgListener);
        loadMsgTask.execute();
	}

	private BaseTask.TaskListener<List<NewApply>> loadMsgListener = new BaseTask.TaskListener<List<NewApply>>() {
		@Override
		public void onSuccess(List<NewApply> datalist) {
			mListView.stopRefresh();
			// Clearing before the null check means a null result empties the screen instead of
			// keeping old rows.
			datas.clear();
			if (datalist != null) {
				datas.addAll(datalist);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(HttpConnectException e) {
			FoxToast.showToast(FriendsApplyView.this, e.getMessage(), Toast.LENGTH_SHORT);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks messages read only when applications are shown, then finishes; false is
		// returned for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!CollectionUtils.isEmpty(datas)){
				updateAllHistoryReadState();
			}
			finish();
		}
		return false;
	}

	class FriendsApplyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their child views in the tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_friend_apply, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_contact_new_friend_iv);
				holder.tvName = (TextView) convertView.findViewById(R.id.view_contact_new_friend_name_tv);
				holder.tvScript = (TextView) convertView.findViewById(R.id.view_contact_new_friend_script_tv);
				holder.btnAgreen = (Button) convertView.findViewById(R.id.view_contact_new_friend_agreen_btn);
				holder.btnCancel = (Button) convertView.findViewById(R.id.view_contact_new_friend_ignore_btn);
				holder.tvApply = (TextView) convertView.findViewById(R.id.new_apply_result);
				holder.tvDate = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NewApply msg = datas.get(position);
			// The kind is decided by forum id: for example, forum_id 0 gives a friend application
			// and forum_id 12 gives a group one.
			final boolean isGroup = msg.getForum_id() > 0 ;
			// Listeners are attached again on every bind because rows are recycled, and each
			// captures this row's final msg and isGroup.
			switch (msg.getFriend_status()) {
			case TO_BE_CERTIFIED:
				// The user's own pending application only shows the waiting text; accept and
				// ignore buttons appear only for applications sent by others.
				if (msg.isMy()) {
					holder.tvApply.setVisibility(View.VISIBLE);
					holder.tvApply.setText(R.string.waitingconfirm);
					holder.btnAgreen.setVisibility(View.GONE);
					holder.btnCancel.setVisibility(View.GONE);
				} else {
					holder.tvApply.setVisibility(View.GONE);
					holder.btnAgreen.setVisibility(View.VISIBLE);
					holder.btnCancel.setVisibility(View.VISIBLE);
					holder.btnAgreen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!isGroup){
								postFriendApply(msg, true);
							} else {
								handleGroupApply(msg, true);
							}
						}
					});
					holder.btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!isGroup){
								postFriendApply(msg, false);
							} else {
								handleGroupApply(msg, false);
							}
						}
					});
				}
				break;
			case APPLY_AGREED:
				holder.tvApply.setVisibility(View.VISIBLE);
				holder.tvApply.setText(R.string.agreened);
				holder.btnAgreen.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.GONE);
				break;
			// Covers APPLY_REFUSED and any other status value.
			default:
				holder.tvApply.setVisibility(View.VISIBLE);
				holder.tvApply.setText(R.string.ignored);
				holder.btnAgreen.setVisibility(View.GONE);
				holder.btnCancel.setVisibility(View.GONE);
				break;
			}
			// The dateline is multiplied by 1000L to turn seconds into milliseconds, and the long
			// literal keeps the product in long arithmetic.
			holder.tvDate.setText(DateUtils.getDateToStr(datas.get(position).getDateline() * 1000L));
			// There are four title strings: group or friend, each split by whether the application
			// is the user's own.
			if(isGroup){
				if(msg.isMy()){
					holder.tvName.setText(getString(R.string.m_group_apply,msg.getForum_name()));
				}else{
					holder.tvName.setText(getString(R.string.f_group_apply,msg.getName(),msg.getForum_name()));
				}
			}else{
				if(msg.isMy()){
					holder.tvName.setText(getString(R.string.m_friend_apply,msg.getName()));
				}else{
					holder.tvName.setText(getString(R.string.f_friend_apply,msg.getName()));
				}
			}
			if(!StringUtils.isEmpty(msg.getPost_script())){
				holder.tvScript.setText(msg.getPost_script());
			} else {
				// Cleared explicitly so that a recycled row does not keep the previous item's
				// text.
				holder.tvScript.setText("");
			}
			// Groups show the forum avatar; the user's own friend applications show the user's
			// avatar and others show the applicant's.
			if(isGroup){
				mAppContext.getBitmapManager().displayForumAvatarImage(Constants.buildGroupAvatarUrl(httpUtils.getHost(), msg.getForum_id() + ""), holder.ivIcon);
			}else{
				if(msg.isMy()){
					mAppContext.getBitmapManager().displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()), holder.ivIcon);
				}else{
					mAppContext.getBitmapManager().displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), msg.getUid()), holder.ivIcon);
				}
			}
			// Tapping the icon opens the group chat for group applications or the applicant's
			// profile for friend ones.
			holder.ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isGroup){
						Intent intent = new Intent(FriendsApplyView.this, FleafChatView.class);
						ForumDTO fd = new ForumDTO();
						// Field id 3 is the same value handleGroupApply passes to
						// updateForumsCache.
						fd.setFieldId(3L);
						fd.setForumId(msg.getForum_id());
						fd.setName(msg.getForum_name());
						intent.putExtra("key_forum_dto", fd);
						startActivity(intent);
					}else{
						seeProfile(msg.getUid(), msg.getName());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Opens SignatureActivity for the given user, requesting a result under
	 * SignatureActivity.AGREE_FRIEND_FORRESULT.
	 */
	private void seeProfile(String userId, String userName) {
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", userId);
		intent.putExtra(SignatureActivity.NAME, userName);
		intent.setClass(this, SignatureActivity.class);
		this.startActivityForResult(intent, SignatureActivity.AGREE_FRIEND_FORRESULT);
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	static class ViewHolder {
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvDate;
		TextView tvScript, tvApply;
		Button btnAgreen, btnCancel;
	}

    /**
     * The LoadingWindow is created on first use and shared with handleGroupApply. The row stays in
     * the list and is redrawn with its new status, whereas handleGroupApply removes its row.
     */
    private void postFriendApply(final NewApply newApply, final boolean isAgreen) {
        if(mLoading == null) {
            mLoading = new LoadingWindow(this, mListView);
        }
        mLoading.show();
        BaseTask<Void, Boolean> mTask = new BaseTask<Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean data = false;
                try{
                    String isuccess = contactService.dealFriendApply(newApply.getFriend_id(),isAgreen);
                    // Only the exact string "true" counts as success; any other reply leaves data
                    // false and the row unchanged.
                    if(!TextUtils.isEmpty(isuccess) && "true".equals(isuccess)){
                		if(isAgreen){
                			// The status is changed here on the worker thread, and the adapter is
                			// told to redraw in onSuccess.
                			newApply.setFriend_status(1);
                			User user = new User();
                			user.setName(newApply.getName());
                            // A non-numeric uid throws here; the catch below reports it and the
                            // method returns false, although the status was already set to 1.
                            user.setUserId(Long.valueOf(newApply.getUid()));
                            user.setUid(AppContext.getInstance().getHost().getId());
                			user.setGroupId(5L);
                			DBContactsHelper.getInstance().save(dbUtils, user);
                			// If the contact cache holds no user list, the new friend is saved
                			// only to the database.
                			List<ContactItem> contacts = ContactCacheManager.INSTANCE.get().getCache(ContactCacheManager.FilterType.USER);
                    		if(contacts != null)
                    			contacts.add(new ContactItem(user, SettingManager.getBaseUrl(), AppContext.getInstance().getString(R.string.friends_friends)));
                    		List<ContactGroup> contactGroups = AppContext.getInstance().getGroupList();
                    		if(!CollectionUtils.isEmpty(contactGroups)){
                    			 for (int i = 0; i < contactGroups.size(); i++) {
                                     ContactGroup group = contactGroups.get(i);
                                     // Matches the group id 5 given to the user above; resetCount
                                     // runs after the add so the group's count includes the new
                                     // member.
                                     if(5 == group.getId()){
                                    	 group.getList().add(user);
                                    	 group.resetCount();
                                     }
                                 }
                    		}
                		} else {
                			newApply.setFriend_status(2);
                		}
                		data = true;
                    }
                }catch (Exception e) {
                	// Any exception, not only a network one, is wrapped into HttpConnectException
                	// and passed to publishProgress.
                	this.publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
        };
        mTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean data) {
				mLoading.dismiss();
				// data is true only when the service answered "true"; a false result shows the add
				// or ignore failure message depending on isAgreen.
				if(data) {
					if(isAgreen){
						FoxToast.showToast(getApplicationContext(),R.string.view_contacts_add_success, Toast.LENGTH_SHORT);
					} else {
						FoxToast.showToast(getApplicationContext(),R.string.view_contacts_ignore_success, Toast.LENGTH_SHORT);
					}
					adapter.notifyDataSetChanged();
				} else {
					int tipRes;
					if(isAgreen){
                        tipRes = R.string.view_contacts_add_fail;
                    }else{
                        tipRes = R.string.view_contacts_ignore_fail;
                    }
                    FoxToast.showException(getApplicationContext(),tipRes,Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException e) {
				mLoading.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
        });
        mTask.execute();
    }
    
	/**
	 * The service replies with JSON that Gson parses into MsgResult; a network or parse exception
	 * goes to publishProgress and leaves the result null.
	 */
	private void handleGroupApply(final NewApply newApply, final boolean isAgreen) {
		if(mLoading == null) {
            mLoading = new LoadingWindow(this, mListView);
        }
        mLoading.show();
		BaseTask<Void, MsgResult> mTask = new BaseTask<Void, MsgResult>(){
			@Override
            protected MsgResult doInBackground(Void... params) {
            	MsgResult data = null;
                try {
                	name = newApply.getName();
                	String json = contactService.handleGroupApply(newApply.getForum_id(),newApply.getUid(),isAgreen);
                	// Parsing on the worker thread keeps Gson work off the main thread.
                	data = new Gson().fromJson(json, MsgResult.class);
                } catch (Exception e) {
                    this.publishProgress(new HttpConnectException(e.getMessage()));
                }
                return data;
            }
		};
		mTask.setTaskListener(new BaseTask.TaskListener<MsgResult>(){
			@Override
			public void onSuccess(MsgResult data) {
				mLoading.dismiss();
				// A null result dismisses the loading window and returns without any message.
				if(data == null){
					return;
				}
				if(data.isSuccess()){
					if(isAgreen){
						// On acceptance the cached member total of this forum under field id 3
						// goes up by one.
						updateForumsCache(newApply.getForum_id(), 3);
						FoxToast.showToast(getApplicationContext(),getString(R.string.group_apply_true,name), Toast.LENGTH_SHORT);
					}else{
						FoxToast.showToast(getApplicationContext(),getString(R.string.group_apply_false,name), Toast.LENGTH_SHORT);
					}
					// remove(Object) drops the first element equal to newApply, so the handled
					// application leaves the list at once.
					datas.remove(newApply);
					adapter.notifyDataSetChanged();
				}else{
					// A server-side refusal shows the message text carried in MsgResult.
					FoxToast.showException(getApplicationContext(),data.getMsg(), Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onFailed(HttpConnectException e) {
				mLoading.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error,Toast.LENGTH_SHORT);
			}
		});
		mTask.execute();
	}
	
	/**
	 * Finds the first cached ForumDTO whose id and field id both match and adds one to its total;
	 * if the list is null or nothing matches, nothing changes. For example, forum 42 with field 3
	 * and total 7 becomes 8.
	 */
	private void updateForumsCache(long forumsId,int fieldId){
		List<ForumDTO> list = GroupInfoModel.sInstance.get().getGroupInfos();
		if(list != null){
			Iterator<ForumDTO> iterator = list.iterator();
			while (iterator.hasNext()) {
				ForumDTO forumDTO = iterator.next();
				if(forumDTO.getId() == forumsId && forumDTO.getFieldId() == fieldId){
					forumDTO.setTotal(forumDTO.getTotal() + 1);
					break;
				}
			}
		}
	}
	
	/**
	 * Marks friend and group application messages read and adjusts the shared counters by the
	 * number of rows changed.
	 */
	private void updateAllHistoryReadState(){
		if (db == null) {
			db = XmppDbTool.getInstance(this);
		}
		// The returned counts are summed below: for example, read 2 and read2 1 give count 3.
		int read = db.updateAllHistoryReadState(null,null,SysType.NEW_APPLY.getSysTypeValue(),1);
		int read2 = db.updateAllHistoryReadState(null,null,SysType.NEW_GROUP_APPLY.getSysTypeValue(),1);
		int count = read + read2;
		//设置未读消息
		if(read > 0){
			XmppMsgController.newFriendCounter.getAndAdd(-count);
			XmppMsgController.Factory.create(2).refresh();
		}
		if(count > 0 ){
			// msgCounter is lowered by count but clamped at zero: with count 3 and a counter of 2
			// it becomes 0, and with a counter of 5 it becomes 2.
			if(count > XmppMsgController.msgCounter.get()){
				XmppMsgController.msgCounter.set(0);
			}else{
				XmppMsgController.msgCounter.getAndAdd(-count);
			}
		}
	}
	
}
