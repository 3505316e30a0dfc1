/*
 * Runs a colleague search screen: the user types a key, a worker thread posts it to the server's
 * user search, and the parsed list is shown with an add, chat or waiting state per row. Background
 * work runs on the app executor and reports back only through AddfriendsHandler messages, which
 * hide the loading dialog and then update the list, toasts or the applied flag. Adding someone
 * either opens a confirm dialog for a short note or posts at once, depending on isNoticeVersion.
 * Results from the profile screen update the matching row's friend status and may remove the user
 * from the first contact group.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.Addfriend;
import cn.com.belterix.clover.model.ContactGroup;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import com.widget.RotateImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加同事
 */
public class AddfriendsView extends FoxIocActivity {

	/**
	 * The handler keeps only a weak reference to this activity, so messages queued by worker
	 * threads do not hold it strongly.
	 */
	private AddfriendsHandler handler = new AddfriendsHandler(this);

	private BitmapManager bitmapManager;
	private AppContext appContext;

	/**
	 * Search results shared by the worker runnables, the adapter and onActivityResult; it is
	 * replaced as a whole on each successful search and its items are changed in place after an
	 * apply.
	 */
	private List<Addfriend> listaddfriends;
	/**
	 * Message codes sent to handler: zero and positive for success, negative for no result,
	 * failure or a thrown exception.
	 */
	private static final int VIEW_LOAD_SUCCESS = 0;
	private static final int VIEW_LOAD_FAIL = -1;
	private static final int VIEW_APPLE_ADD_SUCCESS = 1;
	private static final int VIEW_APPLE_ADD_FAIL = -2;
	private static final int VIEW_APPLE_ADD_EXPCETION = -3;
	private static final int VIEW_LOAD_EXPCETION = -4;

	@Inject
	public HttpUtils httpUtils;
	private AddFriendAdapter adtAddfriend;

	private FoxConfirmDialog dialogConfirm;

	/**
	 * Set only after a successful apply; both back paths then return result code 1 to the caller.
	 */
	private boolean isApplyed;

	private LoadingDialog dialogLoading;

	@ViewInject(id = R.id.widget_header_back)
	private RotateImageView ritBack;
	@ViewInject(id = R.id.widget_header_title)
	private TextView tvTitle;
	@ViewInject(id = R.id.view_contacts_addfriends_search_tv)
	private TextView tvSearch;
	@ViewInject(id = R.id.view_contacts_addfriends_search_et)
	private EditText etSearch;
	@ViewInject(id = R.id.view_contacts_addfriends_list)
	private ListView lvAddfriends;
	@ViewInject(id = R.id.search_clear_button)
	private View clearInputV;
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	private InputMethodManager imm;
	/**
	 * The back key returns result 1 when an apply succeeded, then finishes and consumes the event;
	 * every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isApplyed) {
				setResult(1);
			}
			finish();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * Compared with the trimmed search text before a new search is started.
	 */
	private String currentSearchKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts_add_friend);
		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		tvTitle.setText(R.string.addnewfriends);

		bitmapManager = appContext.getBitmapManager();
		dialogLoading = new LoadingDialog(this);
		dialogLoading.setCanceledOnTouchOutside(false);
		
		ritBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isApplyed) {
					setResult(1);
				}
				finish();
			}
		});
		
		tvSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search starts only when the trimmed text differs from currentSearchKey;
				// otherwise a toast asks for search content and nothing is sent.
				if(!currentSearchKey.equals(etSearch.getText().toString().trim())){
					loadfriendData();
				}else{
					
					FoxToast.showToast(appContext, R.string.classfile_search_content, Toast.LENGTH_SHORT);
				}
			}
		});
		
		clearInputV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				
			}
		});
		
		// Only onTextChanged does work, showing the clear button while the field has text and
		// hiding it when empty.
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(TextUtils.isEmpty(etSearch.getText())){
					clearInputV.setVisibility(View.GONE);
				}else{
					
					clearInputV.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	/**
	 * Hides the keyboard using the search button's window token; any exception from the input
	 * method manager is printed and ignored.
	 */
	private void hideSoftInputFromWindow() {
		if(null != imm){
			try {
				imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new adapter is built on every successful search, so it always reads the latest
	 * listaddfriends.
	 */
	private void initListview() {
		adtAddfriend = new AddFriendAdapter();
		lvAddfriends.setAdapter(adtAddfriend);
		lvAddfriends.setDivider(null);
	}

	/**
	 * The dialog is shown on the UI thread before the worker starts; the handler hides it when any
	 * result message arrives.
	 */
	private void loadfriendData() {
		showLoadingDialog();
		appContext.getExecutor().execute(loadFriendRunnable);
		
	}
	 
	 /**
	  * Reads the untrimmed search text and sends a request only when it is non-empty, posting the
	  * key and the host's uid.
	  */
	 private Runnable loadFriendRunnable = new Runnable() {
		
		@Override
		public void run() {
			String SearchKey = etSearch.getText().toString();
			if (!TextUtils.isEmpty(SearchKey)) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("search", SearchKey);
				 map.put("uid", appContext.getHost().getId());
				 try {
					 // The URL is the HTTP host followed by services/lexin/, the host's id and
					 // /search/users.
					 String url = httpUtils.formatUrl(httpUtils.getHost()+"services/lexin/"
					 + appContext.getHost().getId() + "/search/users",null);
					 String data = httpUtils.httpPostForString(AddfriendsView.this, url,map,null);
					 Gson gson = new Gson();
					 List<Addfriend> tempList = gson.fromJson(data, new TypeToken<List<Addfriend>>() {
					}.getType());
					 // A null or empty parsed list counts as no result; any exception, from the
					 // network or from JSON parsing, becomes VIEW_LOAD_EXPCETION.
					 if(null!=tempList&&tempList.size()>0){
						 handler.obtainMessage(VIEW_LOAD_SUCCESS,tempList).sendToTarget();
					 }else{
						 handler.sendEmptyMessage(VIEW_LOAD_FAIL);
					 }
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(VIEW_LOAD_EXPCETION);
				}
			}
		}
	};

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	
	/**
	 * Position is an index into listaddfriends and is read again when the runnable runs on the
	 * executor.
	 */
	private void postAddfriend(int position, String script) {
		appContext.getExecutor().execute(new PostAddfriend(position, script));
	}
	
	/**
	 * Sends a friend application with the note text as script, then updates the row's friend
	 * status on the worker thread before messaging the handler, which refreshes the adapter.
	 */
	private class PostAddfriend implements Runnable{
		
		int position;
		String script;

		private PostAddfriend(int position, String script) {
			this.position = position;
			this.script = script;
		}

		@Override
		public void run() {
		 Map<String,Object> map = new HashMap<String,Object>();
		 map.put("script", script);
		 map.put("uid", appContext.getHost().getId());
		 map.put("fuid", listaddfriends.get(position).getUid());
		 try {
			 // The target URL embeds both the host's id and the friend's uid, and the friend's uid
			 // is also sent as fuid in the body.
			 String url = httpUtils.formatUrl(httpUtils.getHost()+"services/lexin/"
					 + appContext.getHost().getId() + "/friend/"+listaddfriends.get(position).getUid()+"/apply",null);
			 String data = httpUtils.httpPostForString(AddfriendsView.this, url,map,null);
			 Gson gson = new Gson();
			 ApplyResult result = gson.fromJson(data, ApplyResult.class);
			 if (result != null) {
				Message msg = new Message();
				 if(result.isSuccess()){
					msg.what = VIEW_APPLE_ADD_SUCCESS;
					 // In notice mode a success shows a local message and marks the row as a
					 // friend, so it shows the chat button; otherwise the server's message is
					 // shown and status false shows the waiting text.
					 if(isNoticeVersion(listaddfriends.get(position).getRole())){
					     msg.obj=AppContext.getInstance().getString(R.string.view_contacts_add_success);
					     listaddfriends.get(position).setFriend_status(true);
					 }else{
					     msg.obj=result.getMessage();
					     listaddfriends.get(position).setFriend_status(false);
					 }
				 }else{
					 msg.what = VIEW_APPLE_ADD_FAIL;
					 msg.obj=result.getMessage();
				 }
				 handler.sendMessage(msg);
			} else {
				 // A response that parses to null is reported as a failure with the generic fail
				 // message.
				 Message msg = new Message();
				msg.what = VIEW_APPLE_ADD_FAIL;
				msg.obj = getResources().getString(R.string.fail_msg);
				handler.sendMessage(msg);
			}
		 } catch (HttpException e) {
			 e.printStackTrace();
			 handler.sendEmptyMessage(VIEW_APPLE_ADD_EXPCETION);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(VIEW_APPLE_ADD_EXPCETION);
		}
		}
	}

    /**
     * True only when the target's role is not teacher, the host is a teacher and the stored
     * fleaf_version preference equals notice; for example, a teacher adding a student under notice
     * gets true and the application is posted without a dialog.
     */
    private boolean isNoticeVersion(String role) {
        if(!"teacher".equals(role)&&appContext.getHost().isTeacher()
        &&"notice".equals(AppContext.getSharedPreferenceUtils().getString("fleaf_version"))){
            return true;
        }else{
            return false;
        }
    }

	/**
	 * Gson target for the apply response, carrying a success flag and a message shown to the user.
	 */
	class ApplyResult {

	private String message;
	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	}	
	
	/**
	 * A new dialog is created for each tap; the note field is limited to 20 characters and the
	 * positive button posts the trimmed note for this row.
	 */
	private void createConfirmDialog(final int position) {
		dialogConfirm = new FoxConfirmDialog(this,
				R.string.confirmapplyTitle, R.string.confirmapplyMessage);
		final EditText et = dialogConfirm.setEditTextVisbile();
		// 设置 EditText 的最大长度
		InputFilter[] filters = { new InputFilter.LengthFilter(20) };
		et.setFilters(filters);
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogConfirm.hide();
						postAddfriend(position, et.getText().toString().trim());
					}
				})
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogConfirm.hide();
					}
				})
				.setPositiveButtonText(R.string.sys_delete_now)
				.setNegativeButtonText(R.string.sys_delete_cancel);
		dialogConfirm.show();
	}

	/**
	 * 新朋友资料
	 * 
	 * @param uid
	 * @param role
	 * @param name
	 */
	private void seeProfile(String uid, String role, String name) {
		// Opens the profile for result with ADD_FRIEND_FORRESULT; the returned uid and
		// deleteAction flag are handled in onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("key_user_center_id", uid);
		intent.putExtra(SignatureActivity.ROLE, role);
		intent.putExtra(SignatureActivity.NAME, name);
		intent.setClass(this, SignatureActivity.class);
		intent.setAction("requst_result");
		startActivityForResult(intent,
				SignatureActivity.ADD_FRIEND_FORRESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK is handled; the returned uid is matched against each
		// row's uid as a string, and only the first match is changed.
		if(resultCode == RESULT_OK){
			String uid = data.getStringExtra("key_user_center_id");
			if(!CollectionUtils.isEmpty(listaddfriends)){
				for(int i=0;i<listaddfriends.size();i++){
					if(uid.equals(String.valueOf(listaddfriends.get(i).getUid()))){
						// On delete the row returns to the add state (status null) and the user is
						// removed from the first contact group, after resetCount; without
						// deleteAction the row shows the waiting text (status false).
						if(data.getBooleanExtra("deleteAction", false)){
							listaddfriends.get(i).setFriend_status(null);
							
							// 删除里面的这个好友
							List<ContactGroup> groups = appContext.getGroupList();
							if(!CollectionUtils.isEmpty(groups)){
							    ContactGroup group = groups.get(0);
								if(null!=group.getList()){
								    // The uid extra must parse as a long here, since group members
								    // are compared by numeric user id.
								    long userId = Long.valueOf(uid);
								    for (User user : group.getList()) {
									if(user.getUserId() == userId){
									    group.resetCount();
									    group.getList().remove(user);
									    break;
									}
								    }
								}
							}
						}else{
							listaddfriends.get(i).setFriend_status(false);
						}
						break;
					}
				}
				adtAddfriend.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adapter over listaddfriends, which must already be set before it is attached.
	 */
	class AddFriendAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AddFriendAdapter() {
			inflater = LayoutInflater.from(AddfriendsView.this);

		}

		@Override
		public int getCount() {

			return listaddfriends.size();
		}

		@Override
		public Object getItem(int position) {
			return listaddfriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled through ViewHolder tags, so every branch below sets visibility or
			// text explicitly to clear values left by an earlier row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contact_add_friends, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.view_contact_add_friend_iv);
				holder.tvName = (TextView) convertView.findViewById(R.id.view_contact_add_friend_name_tv);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.view_contact_add_friend_waiting_tv);
				holder.tvClass = (TextView) convertView.findViewById(R.id.view_contact_add_friend_class_tv);
				holder.tvSchool = (TextView) convertView.findViewById(R.id.view_contact_add_friend_school_tv);

				holder.btnAddfriend = (Button) convertView.findViewById(R.id.view_contact_add_friend_add_btn);
				holder.btnTochat = (Button) convertView.findViewById(R.id.view_contact_add_friend_tochat_btn);
				holder.container = convertView.findViewById(R.id.container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Addfriend friend = listaddfriends.get(position);
			holder.tvName.setText(friend.getName());
			holder.container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					seeProfile(String.valueOf(friend.getUid()), friend.getRole(), friend.getName());
				}
			});

			// The role picks the badge beside the name: student, teacher, or any other non-empty
			// role as parent; an empty role clears the badge.
			if (!TextUtils.isEmpty(friend.getRole())) {
				Drawable drawable;
				if ("student".equals(friend.getRole())) {
					drawable = getResources().getDrawable(R.drawable.icon_role_student);
					holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				} else if ("teacher".equals(friend.getRole())) {
					drawable = getResources().getDrawable(R.drawable.icon_role_teacher);
					holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					// The teacher label in tvClass is replaced below whenever a class name is
					// present, and hidden when it is not.
					holder.tvClass.setText(R.string.role_teacher);
				}else{
					drawable = getResources().getDrawable(R.drawable.icon_role_parent);
					holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					holder.tvClass.setText("");
				}
			} else {
				holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			if (!TextUtils.isEmpty(friend.getClassName())) {
				holder.tvClass.setVisibility(View.VISIBLE);
				holder.tvClass.setText(friend.getClassName());
			} else {
				holder.tvClass.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(friend.getSchool_name())){
				holder.tvSchool.setVisibility(View.VISIBLE);
				holder.tvSchool.setText(friend.getSchool_name());
			}else{
				holder.tvSchool.setVisibility(View.GONE);
			}

			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(friend.getUid())), holder.ivIcon);

			
			// Friend status has three states: null shows the add button, true the chat button and
			// false the waiting text.
			if(listaddfriends.get(position).isFriend_status() == null){
				holder.btnTochat.setVisibility(View.GONE);
				holder.tvMessage.setVisibility(View.GONE);
				// The add button is hidden when the row's uid equals the host's id parsed as a
				// long.
				if(listaddfriends.get(position).getUid()==Long.parseLong(appContext.getHost().getId())){
				    holder.btnAddfriend.setVisibility(View.GONE);
				}else{//自己不显示添加图标
				    holder.btnAddfriend.setVisibility(View.VISIBLE);
				}
			}else if(listaddfriends.get(position).isFriend_status()){
				holder.btnAddfriend.setVisibility(View.GONE);
				holder.tvMessage.setVisibility(View.GONE);
				holder.btnTochat.setVisibility(View.VISIBLE);
			}else{
				holder.btnAddfriend.setVisibility(View.GONE);
				holder.btnTochat.setVisibility(View.GONE);
				holder.tvMessage.setVisibility(View.VISIBLE);
			}
			// 添加按钮监听
			holder.btnAddfriend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    // Outside notice mode a confirm dialog collects a note; in notice mode the
				    // application is posted at once with an empty note.
				    if(!isNoticeVersion(listaddfriends.get(position).getRole())){
					createConfirmDialog(position);
				    }else{
					postAddfriend(position,"");
				    }
				}
			});
			// 前往聊天
			holder.btnTochat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening a chat also finishes this screen, so no result code is set.
					Intent intent = new Intent(AddfriendsView.this, FleafChatView.class);
					intent.putExtra("key_contact_id", String.valueOf(friend.getUid()));
					intent.putExtra("key_contact_name", friend.getName());
					startActivity(intent);
					finish();
				}
			});

			return convertView;
		}

	}

	static class ViewHolder {
		public View container;
		public ImageView ivIcon;
		public TextView tvName;
		public TextView tvMessage;
		public TextView tvClass;
		public TextView tvSchool;
		public Button btnAddfriend;
		public Button btnTochat;
	}

	/**
	 * Runs on the thread that built it, applying worker results to the activity it references.
	 */
	private static class AddfriendsHandler extends Handler {

		WeakReference<AddfriendsView> reference;

		public AddfriendsHandler(AddfriendsView contactsAddfriends) {
			reference = new WeakReference<AddfriendsView>(contactsAddfriends);
		}

		@Override
		public void handleMessage(Message msg) {
			AddfriendsView contactsNew = reference.get();
			// The loading dialog is hidden for every message, before the code is examined.
			contactsNew.hideLoadingDialog();
				switch (msg.what) {
				case VIEW_LOAD_SUCCESS:
					// The message object is the parsed list from loadFriendRunnable, cast back to
					// List<Addfriend>.
					contactsNew.listaddfriends = (List<Addfriend>) msg.obj;
					contactsNew.lvAddfriends.setVisibility(View.VISIBLE);
					contactsNew.initListview();
					contactsNew.hideSoftInputFromWindow();
					break;
				case VIEW_LOAD_FAIL:
					// 没有结果
					FoxToast.showToast(contactsNew, contactsNew.getResources().getString(R.string.searchNoOne), Toast.LENGTH_SHORT);
					// On no result an earlier list is cleared and the current adapter refreshed,
					// so old rows are not left on screen.
					if(!CollectionUtils.isEmpty(contactsNew.listaddfriends)){
						contactsNew.listaddfriends.clear();
						contactsNew.adtAddfriend.notifyDataSetChanged();
					}
					break;
				case VIEW_LOAD_EXPCETION:
					FoxToast.showWarning(contactsNew, contactsNew.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					break;
				case VIEW_APPLE_ADD_EXPCETION:
					FoxToast.showWarning(contactsNew, contactsNew.getResources().getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
					break;
				case VIEW_APPLE_ADD_FAIL:
					FoxToast.showToast(contactsNew, (String)msg.obj, Toast.LENGTH_SHORT);
					break;
				case VIEW_APPLE_ADD_SUCCESS:
					contactsNew.adtAddfriend.notifyDataSetChanged();
					FoxToast.showToast(contactsNew, (String)msg.obj, Toast.LENGTH_SHORT);
					// Recorded so that leaving the screen reports result code 1.
					contactsNew.isApplyed = true;
					break;
				default:
					break;
				}
			
			super.handleMessage(msg);
		}

	}
	
	/**
	 * Both dialog helpers do nothing when dialogLoading has not been created.
	 */
	private void showLoadingDialog() {
		if(null != dialogLoading){
			dialogLoading.show();
		}
	}
	
	private void hideLoadingDialog() {
		if(null != dialogLoading){
			dialogLoading.hide();
		}
	}
}
