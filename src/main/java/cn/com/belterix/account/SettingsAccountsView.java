/*
 * Shows the accounts stored in the local database as a list that ends with an add-account row, and
 * lets the user switch to another account or delete one. Loading runs on the app executor: it
 * reads every Account row, merges new ones into a copy of accountItems, and hands the copy to
 * MyHandler on the main thread. There, entries not yet present are appended and the adapter is
 * created or refreshed. Tapping another account either verifies it with CheckAccountTask before
 * switching (JXT builds) or switches at once and broadcasts a relogin request. A long press on any
 * account except the host opens a one-action dialog that deletes its rows, and an add-success
 * broadcast reloads the list and switches to each newly found account.
 */
package cn.com.belterix.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsAccountsView extends BaseActivity {
	
	/**
	 * MyHandler code sent from the executor after a verified switch has closed the XMPP
	 * connection.
	 */
	public static final int SWITCH_ACCOUNTS_SUCCESS = 10;
	public static final String TAG = "Clover-SettingsAccountsView";
	
	public static final int VIEW_STATE_ERROR = -1;
	/**
	 * MyHandler code whose obj is the merged account list built by loadAccountsTask.
	 */
	public static final int VIEW_STATE_LOAD_ACCOUNTS_SUCCESS = 0;

	private AppContext appContext;
	private HttpUtils httpUtils;
	private SettingManager setting;
	private BitmapManager bitmapManager;
	/**
	 * Kept as a field so the listener can read getMsg() from the same task it was attached to.
	 */
	private CheckAccountTask checkTask;
	private DbUtils db;
	
	private FoxListViewDialog dialogOperater;
	private HeaderView headerView;
	/**
	 * onCreate uses this view directly to set listeners, so it must already be bound by then.
	 */
	@Bind(R.id.view_settings_account_listview)ListView lvAccounts;

	/**
	 * The adapter's backing list. The handler and the delete dialog change it on the main thread,
	 * while loadAccountsTask only copies it.
	 */
	private List<Account> accountItems;
	private AccountAdapter adtAccount;
	/**
	 * Position from the last long press, read when the delete dialog's item is clicked.
	 */
	private int deletePosition;
	
	private String userId;
	/**
	 * Stays false until the add-success broadcast arrives. From then on, every load switches to
	 * each account it has not seen before.
	 */
	private boolean isAddAccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_account);
		
		appContext = (AppContext)getApplication();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		mLoading = new LoadingWindow(this, getWindow().getDecorView());
		mLoading.setLoadingTips(R.string.confriming);
		bitmapManager = appContext.getBitmapManager();
		setting = appContext.getSettingManager();
		db = DbManager.getCloverDbUtils(this);
		// Read once here, so a tap on the account with this id counts as a tap on the current
		// account and is ignored.
		userId = setting.getString("key_user_id");
		
		accountItems = new ArrayList<Account>();
		isAddAccount = false;
		// Asynchronous: the list has no adapter until MyHandler receives the first loaded list.
		loadAccounts();
		
		headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_account_manage);
		lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The last position is the add-account button row. With 2 accounts, positions 0
				// and 1 are accounts and position 2 is skipped here.
				if (position < accountItems.size()) {
					final Account accountItem = accountItems.get(position);
					if (!accountItem.getUserId().equals(userId)) {//当前账户是否选中
						if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
							checkAccount(accountItem);	
						}else {
							// Non-JXT builds switch without verification. Context data is cleared
							// here and the rest runs on the executor, and the TYPE_EXIT notice
							// below is sent right after scheduling, so it can go out before that
							// work runs.
							appContext.clearAllContextData();
							appContext.getExecutor().execute(new Runnable() {
								@Override
								public void run() {
									XmppConnectTool.getInstance(appContext).closeConnection();
									appContext.setHost(accountItem.toContactItem());
									setting.setDefaultAccount(accountItem);
									setting.resetLoginStatus();
									Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
									// Limiting the broadcast to this package keeps other apps from
									// receiving it.
									intent.setPackage(getPackageName());
									sendBroadcast(intent);
									// This runs on the executor thread, so the list view is updated on the main thread.
									accountHandler.post(lockAccountList);
									setResult(RESULT_OK);
									finish();
								}
							});
							MsgObservable.getInstance().sendObjectResult(MsgObservable.TYPE_EXIT);
						}
					}
				}
			}
		});
		
		// The dialog has a single entry, so any item click in it means delete.
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_settings_delete_account)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false ,this ,false);
		dialogOperater = new FoxListViewDialog(this, R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}
			@Override
			public void onDialogHide() {}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matches rows by the userId of the long-pressed account. The NativeSetting is
				// looked up before the Account rows are removed.
				WhereBuilder whereBuilder=WhereBuilder.b("userId","=",accountItems.get(deletePosition).getUserId());
				NativeSetting nativeSetting=null;
				try {
					nativeSetting=db.findFirst(NativeSetting.class,whereBuilder);
					long count = db.count(Account.class, whereBuilder);
					if (count>0) {
						List<Account> accounts = db.findAll(Account.class, whereBuilder);
						for (int i = 0; i <count; i++) {
							db.delete(accounts.get(i));
						}
						// The list entry is removed only when at least one Account row matched. A
						// failed database call leaves both the list and the rows as they were.
						accountItems.remove(deletePosition);
						adtAccount.notifyDataSetChanged();
					}
					if (nativeSetting!=null) {
						db.delete(nativeSetting);
					}
				} catch (DbException e) {
					LogUtils.e(e.getMessage());
				}
			 	// Runs whether or not the database calls threw.
			 	dialogOperater.hide();
			}
		});
		lvAccounts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (position < accountItems.size()) {
					Account accountItem = accountItems.get(position);
					//判断删除账号ID是否为主账号
					if (!accountItem.getUserId().equals(appContext.getHost().getId())) {
						deletePosition = position;
						dialogOperater.show();
					}
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}
		});
		
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// deliver this action to it.
		IntentFilter addAccountFilter = new IntentFilter("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, addAccountFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, addAccountFilter);
		}
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS".equals(intent.getAction())) {
				isAddAccount = true;
				loadAccounts();
			}
		}
	};

	/**
	 * Built during field initialisation on the main thread, so its messages and posted runnables
	 * run on the main looper. MyHandler holds the activity only through a WeakReference.
	 */
	private MyHandler accountHandler = new MyHandler(this);

	/**
	 * Posted to accountHandler so the account list is made unclickable on the main thread.
	 */
	private final Runnable lockAccountList = new Runnable() {
		@Override
		public void run() {
			lvAccounts.setClickable(false);
		}
	};

	LoadingWindow mLoading;
	static class MyHandler extends Handler{
		WeakReference<SettingsAccountsView> reference;
		public MyHandler(SettingsAccountsView activity){
			reference=new WeakReference<SettingsAccountsView>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SettingsAccountsView activity=reference.get();
			switch (msg.what) {
			// Finishes a verified switch: dismisses loading, sends the exit notice, resets login
			// status, locks the list, recreates the base activity and returns RESULT_OK.
			case SWITCH_ACCOUNTS_SUCCESS:
				activity.mLoading.dismiss();
				MsgObservable.getInstance().sendObjectResult(MsgObservable.TYPE_EXIT);
				activity.setting.resetLoginStatus();
				activity.lvAccounts.setClickable(false);
				AppContext.getInstance().getBaseActivity().recreate();
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case VIEW_STATE_LOAD_ACCOUNTS_SUCCESS:
				// Duplicates are skipped through contains, which relies on Account's equals. The
				// adapter is refreshed even when obj is null.
				if(msg.obj!=null){
					final List<Account> accounts = (List<Account>) msg.obj;
						for (Account accountItem : accounts) {
							if (!activity.accountItems.contains(accountItem)) {
								activity.accountItems.add(accountItem);
							}
						}
				}
				activity.onAccountsLoadSuccessful();
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private Runnable loadAccountsTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the executor. If the query throws, accounts stays null and the block below
			// is skipped.
			List<Account> accounts = null;
			try {
				accounts = db.findAll(Account.class);
			} catch (DbException e) {
				LogUtils.e(e.getMessage());
			}
			if (!CollectionUtils.isEmpty(accounts)) {
				List<Account> mList=new ArrayList<Account>();
				// Works on a copy so the executor never changes accountItems, which the main
				// thread owns.
				mList.addAll(accountItems); //主要为克隆accountItems里面的数据,重新组合来更新数据

				if (!CollectionUtils.isEmpty(accounts)) {
					for (Account account : accounts) {
						//为了视觉效果，加载存于本地的帐号数据时，默认选中进入的帐号
						if (!mList.contains(account)) {
							// Marks the stored account whose id matches the current user id or the
							// "r_uid" setting.
							if (account.getUserId().equals(userId) || account.getUserId().equals(setting.getString("r_uid"))) {
								account.setSelected(true);
							}
							mList.add(account);
							if (isAddAccount) {//数据库操作的线程
								// After an add-success broadcast, each account not yet listed
								// triggers a switch from this executor thread.
								changeUser(account);
							}
						}
					}
					// Sent only when the database returned at least one account. With an empty
					// table, onAccountsLoadSuccessful never runs and the list keeps no adapter.
					Message msg = accountHandler.obtainMessage(
							VIEW_STATE_LOAD_ACCOUNTS_SUCCESS, mList);
					msg.sendToTarget();
				}
			}
		}
	};
	
	private void toAddAccountView() {
		Intent intent = new Intent(this, AddAccountView.class);
		// Passes the ids already listed to the add screen.
		intent.putExtra("ids", getAccountIds(accountItems));
		startActivity(intent);
	}
	
	private ArrayList<String> getAccountIds(List<Account> accountItems) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Account accountItem : accountItems) {
			ids.add(accountItem.getUserId());
		}
		return ids;
	}
	
	private void checkAccount(final Account accountItem) {
		mLoading.show();
		checkTask = (CheckAccountTask) TaskFactory.getTaskInstance(this, 9);
		// On a false result, the list is re-enabled and a warning is shown: the task's message
		// with the delete-and-re-add hint, or a generic retry text when that message is blank.
		checkTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				if (!result) {
					if (StringUtils.isNotBlank(checkTask.getMsg())) {
						FoxToast.showWarning(SettingsAccountsView.this, checkTask.getMsg() + ",请删除后重新添加", Toast.LENGTH_SHORT);
					} else {
						FoxToast.showWarning(SettingsAccountsView.this, "验证失败，请重试", Toast.LENGTH_SHORT);
					}
					lvAccounts.setClickable(true);
					mLoading.dismiss();
				} else {
					// On success the host, default account and avatar URL change on the main
					// thread. Closing XMPP runs on the executor, which then sends
					// SWITCH_ACCOUNTS_SUCCESS.
					appContext.clearAllContextData();
					appContext.setHost(accountItem.toContactItem());
					setting.setDefaultAccount(accountItem);
					appContext.getHost().getPhoto().setUrl(Constants.buildAvatarUrl(httpUtils.getHost(), accountItem.getUserId()));
					appContext.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							XmppConnectTool.getInstance(appContext).closeConnection();
							accountHandler.sendEmptyMessage(SWITCH_ACCOUNTS_SUCCESS);
						}
					});
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				mLoading.dismiss();
				FoxToast.showWarning(SettingsAccountsView.this, "验证失败，请重试", Toast.LENGTH_SHORT);
				lvAccounts.setClickable(true);
			}
		});
		// The stored username and password are the task's parameters.
		checkTask.execute(accountItem.getUsername(), accountItem.getPassword());
	}
	
	private void loadAccounts() {
		appContext.getExecutor().execute(loadAccountsTask);
	}
	
	/**
	 * Shows one row per account plus a final button row. With 3 accounts getCount is 4, and
	 * position 3 is the BUTTON type with a null item.
	 */
	private class AccountAdapter extends BaseAdapter {

		private static final int ACCOUNT = 0;
		private static final int BUTTON = 1;
		
		@Override
		public int getCount() {
			return accountItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position >= accountItems.size() ? null : accountItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			return position >= accountItems.size() ? BUTTON : ACCOUNT;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two types, so a recycled view always comes from rows of the same kind and its tag
			// matches.
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHolder accountHolder = null;
			// A fresh row is inflated with the layout and holder for its type. A recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				if (getItemViewType(position) == BUTTON) {
					convertView = getLayoutInflater().inflate(R.layout.item_icon_text_center, null);
					accountHolder = new AccountHolder();
					accountHolder.btnAddAccount = (Button)convertView.findViewById(R.id.view_add_account);
					convertView.setTag(accountHolder);
				}else if(getItemViewType(position) == ACCOUNT){
					convertView = getLayoutInflater().inflate(R.layout.item_account, null);
					accountHolder = new AccountHolder();
					accountHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_account_checkbox);
					accountHolder.ivPhoto = (ImageView)convertView.findViewById(R.id.item_account_photo);
					accountHolder.tvName = (TextView)convertView.findViewById(R.id.item_account_title);
					accountHolder.tvUsername = (TextView)convertView.findViewById(R.id.item_account_content);
					convertView.setTag(accountHolder);
				}
			} else {
				accountHolder = (AccountHolder)convertView.getTag();
			}
			if (getItemViewType(position) == ACCOUNT) {
				// Builds an account row here if no holder came from the steps above.
				if(accountHolder == null) {
					accountHolder = new AccountHolder();
					convertView = getLayoutInflater().inflate(R.layout.item_account, null);
					accountHolder.checkBox = (CheckBox)convertView.findViewById(R.id.item_account_checkbox);
					accountHolder.ivPhoto = (ImageView)convertView.findViewById(R.id.item_account_photo);
					accountHolder.tvName = (TextView)convertView.findViewById(R.id.item_account_title);
					accountHolder.tvUsername = (TextView)convertView.findViewById(R.id.item_account_content);
					convertView.setTag(accountHolder);
				}
				Account accountItem = (Account) getItem(position);
				if (accountItem != null) {
					accountHolder.tvName.setText(accountItem.getName());
					accountHolder.tvUsername.setText(accountItem.getUsername());
					String userId = accountItem.getUserId();
					bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), userId), accountHolder.ivPhoto);
					// The check box is shown only for the selected account and is hidden
					// otherwise.
					if (true == accountItem.isSelected()) {
						accountHolder.checkBox.setChecked(true);
						accountHolder.checkBox.setVisibility(View.VISIBLE);
					} else {
						accountHolder.checkBox.setChecked(false);
						accountHolder.checkBox.setVisibility(View.GONE);
					}
				}
			}else if(getItemViewType(position) == BUTTON){
				// The click listener is set again on every bind, so recycled button rows always
				// open the add screen.
				accountHolder.btnAddAccount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toAddAccountView();
					}
				});
			}
			return convertView;
		}
		
		class AccountHolder {
			public CheckBox checkBox;
			public ImageView ivPhoto;
			public TextView tvName;
			public TextView tvUsername;
			public Button btnAddAccount;
		}
		
	}
	
	/**
	 * Called from loadAccountsTask on the executor thread for each newly found account. JXT builds
	 * close XMPP and post a base-activity recreate to the main thread; other builds broadcast a
	 * relogin request. Both then lock the list on the main thread, reset login status and finish
	 * with RESULT_OK.
	 */
	private void changeUser(Account account) {
		appContext.clearAllContextData();
		MsgObservable.getInstance().sendObjectResult(MsgObservable.TYPE_EXIT);
		appContext.setHost(account.toContactItem());
		setting.setDefaultAccount(account);
		if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			appContext.getHost().getPhoto().setUrl(Constants.buildAvatarUrl(httpUtils.getHost(), account.getUserId()));
			XmppConnectTool.getInstance(appContext).closeConnection();
			accountHandler.post(new Runnable() {
				@Override
				public void run() {
					AppContext.getInstance().getBaseActivity().recreate();
				}
			});
		}else {
			Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
		accountHandler.post(lockAccountList);
		setting.resetLoginStatus();
		setResult(RESULT_OK);
		finish();	
	}
	
	private void onAccountsLoadSuccessful() {
		// The adapter is created on the first delivered list; later loads only notify it.
		if (adtAccount == null) {
			adtAccount = new AccountAdapter();
			lvAccounts.setAdapter(adtAccount);
		} else {
			adtAccount.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
