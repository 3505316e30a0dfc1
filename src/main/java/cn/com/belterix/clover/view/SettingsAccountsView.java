/*
 * Shows the saved accounts in a list that ends with an add-account row, and lets the user switch
 * to an account with a tap or delete one with a long press. Accounts are read from the local
 * database on the app executor, merged with those already shown, then passed to MyHandler on the
 * main thread, which fills accountItems and creates or refreshes the adapter. An add-success
 * broadcast reloads the accounts with isAddAccount set, so a newly found account becomes the
 * active one. Switching closes the XMPP connection, stores the chosen account as default,
 * broadcasts a re-login request and finishes with RESULT_OK.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.NativeSetting;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import cn.com.belterix.util.LogUtils;
import com.tencent.stat.StatService;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * use for settings account management
 */
public class SettingsAccountsView extends FoxIocActivity {

	public static final String TAG = "Clover-SettingsAccountsView";

	/**
	 * Value of Message.what sent by loadAccountsTask when it has a merged list for MyHandler.
	 */
	public static final int VIEW_STATE_LOAD_ACCOUNTS_SUCCESS = 0;
	public static final int VIEW_STATE_ERROR = -1;

	@ViewInject(id=R.id.view_settings_account_listview)
	private ListView lvAccounts;

	private HeaderView headerView;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private AccountAdapter adtAccount;
	/**
	 * Registered in onCreate and unregistered in onDestroy; on an add-success broadcast it marks
	 * the next load as an add so that changeUser runs for each account not yet listed.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS".equals(intent.getAction())){
				isAddAccount = true;
				loadAccounts();
			}
		}
	};
	/**
	 * Created during field initialisation on the main thread, so the Handler is bound to the main
	 * looper and its messages and posted runnables run on the UI thread.
	 */
	private MyHandler accountHandler = new MyHandler(this);
	private DbUtils db;
	/**
	 * Backing list for the adapter; it is changed only on the main thread, by MyHandler and by the
	 * delete dialog.
	 */
	private List<Account> accountItems;
	/**
	 * Runs on the app executor. It reads all Account rows and builds a copy of the shown list plus
	 * any rows not yet in it, then hands that copy to the handler rather than touching
	 * accountItems directly.
	 */
	private Runnable loadAccountsTask = new Runnable() {

		@Override
		public void run() {
			List<Account> accounts = null;
			try {
				accounts = db.findAll(Account.class);
			} catch (DbException e) {
				LogUtils.e(e.getMessage());
			}
			// A failed query leaves accounts null and an empty table gives an empty list; either
			// way no message is sent, so the adapter is never created or refreshed.
			if(CollectionUtils.isEmpty(accounts)) {
				return;
			}
			List<Account> mList = new ArrayList<Account>();
			mList.addAll(accountItems);
			if(!CollectionUtils.isEmpty(accounts)) {
				for (Account account : accounts) {
					// Membership is decided by Account.equals, and the same test is repeated in
					// MyHandler before adding.
					if (!mList.contains(account)) {
						// An account is marked selected, which shows its checkbox, when its userId
						// matches the stored key_user_id or the r_uid setting.
						if (account.getUserId().equals(userId) ||
								account.getUserId().equals(setting.getString("r_uid"))) {
							account.setSelected(true);
						}
						mList.add(account);
						// When the load follows an add broadcast, every account not already listed
						// triggers changeUser, which switches to it and finishes this screen.
						if (isAddAccount) {
							changeUser(account);
						}
					}
				}
			} else {
				return;
			}
			Message msg = accountHandler.obtainMessage(VIEW_STATE_LOAD_ACCOUNTS_SUCCESS, mList);
			msg.sendToTarget();
		}
	};

	private SettingManager setting;
	private String userId;
	private boolean isAddAccount;
	private FoxListViewDialog dialogOperater;
	private int deletePosition;
	@Inject
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_settings_account);

		appContext = (AppContext) getApplication();
		bitmapManager = appContext.getBitmapManager();
		setting = appContext.getSettingManager();
		db = DbManager.getCloverDbUtils(this);
		// The logged-in user id read once at creation; a tap on this account does nothing.
		userId = setting.getString("key_user_id");
		accountItems = new ArrayList<Account>();
		isAddAccount = false;
		loadAccounts();
		
		headerView = new HeaderView(this, ViewType.SETTINGS_SON);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.view_settings_account_manage);

		lvAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last row is the add-account button, so any position at or beyond the account
				// count is ignored.
				if (position < accountItems.size()) {
					final Account accountItem = accountItems.get(position);
					if (accountItem.getUserId().equals(userId)) {
						return;
					}
					// Context data is cleared on the main thread before the switch steps run on
					// the executor.
					appContext.clearAllContextData();
					appContext.getExecutor().execute(new Runnable() {
						@Override
						public void run() {
							//1,disconnect connection
							XmppConnectTool.getInstance(appContext).closeConnection();
							//2,switch the host to the selected account
							appContext.setHost(accountItem.toContactItem());
							//3,save the default account info to shared preference
							setting.setDefaultAccount(accountItem);
							//4,reset the login status to false in shared preference
							setting.resetLoginStatus();
							//5,send re-login broadcast to let this user re-login
							Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
							sendBroadcast(intent);
							//6,refresh ui, on the main thread
							accountHandler.post(new Runnable() {
								@Override
								public void run() {
									lvAccounts.setClickable(false);
								}
							});
							setResult(RESULT_OK);
							SettingsAccountsView.this.finish();
						}
					});
				}
			}
		});

		// The long-press dialog offers a single operation, deleting the account.
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_settings_delete_account)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, this, false);
		dialogOperater = new FoxListViewDialog(this, R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}
			@Override
			public void onDialogHide() {

			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// deletePosition was stored by the long-click listener just before the dialog was
				// shown. For example, a long press on row 2 deletes every Account and the first
				// NativeSetting whose userId equals that of accountItems.get(2).
				WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", accountItems.get(deletePosition).getUserId());
				try {
					NativeSetting nativeSetting = db.findFirst(NativeSetting.class, whereBuilder);
					// The count is used as the loop bound over the rows returned for the same
					// where clause.
					long count = db.count(Account.class, whereBuilder);
					if(count > 0) {
						List<Account> list = db.findAll(Account.class, whereBuilder);
						for (int i = 0; i < count; i++) {
							db.delete(list.get(i));
						}
						// The row leaves the list only when at least one database row matched; the
						// list is then redrawn at once.
						accountItems.remove(deletePosition);
						adtAccount.notifyDataSetChanged();
					}
					if(nativeSetting != null) {
						db.delete(nativeSetting);
					}
				} catch (DbException e) {
					LogUtils.e(e.getMessage());
				}
				dialogOperater.hide();
			}
		});

		lvAccounts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
				if (position < accountItems.size()) {
					Account accountItem = accountItems.get(position);
					// The account in use as host cannot be deleted, so the dialog is not shown for
					// it.
					if(accountItem.getUserId().equals(appContext.getHost().getId())) {
						return true;
					}
					deletePosition = position;
					dialogOperater.show();
				}
				// Returning true consumes the long press, so the item click that switches accounts
				// is not fired as well.
				return true;
			}
		});

        registerReceiver(broadcastReceiver, new IntentFilter("cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS"));
	}

	private void toAddAccountView() {
		Intent intent = new Intent(this, AddAccountView.class);
		// The ids of the listed accounts go to AddAccountView under the extra "ids".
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

	private void loadAccounts() {
		appContext.getExecutor().execute(loadAccountsTask);
	}

	/**
	 * Does the same switch as a tap but without closing the XMPP connection; when called from
	 * loadAccountsTask it runs on the executor thread, so the list change is posted to the
	 * handler.
	 */
	private void changeUser(Account account) {
		
		appContext.setHost(account.toContactItem());
		setting.setDefaultAccount(account);
		
		Intent intent = new Intent("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
		sendBroadcast(intent);
		
		accountHandler.post(new Runnable() {
			@Override
			public void run() {
				lvAccounts.setClickable(false);
			}
		});
		setting.resetLoginStatus();
		setResult(RESULT_OK);
		SettingsAccountsView.this.finish();

	}

	/**
	 * The first successful load attaches a new adapter, and later loads only notify it, because
	 * both read accountItems directly.
	 */
	private void onAccountsLoadSuccessful() {
		if (adtAccount == null) {
			adtAccount = new AccountAdapter();
			lvAccounts.setAdapter(adtAccount);
		} else {
			adtAccount.notifyDataSetChanged();
		}
	}

	/**
	 * Renders one row per account followed by one add-account button row, using two view types so
	 * recycled views match their layout.
	 */
	private class AccountAdapter extends BaseAdapter {

		private static final int ACCOUNT = 0;
		private static final int BUTTON = 1;

		@Override
		public int getCount() {
			// The extra row is the button; with 3 accounts the count is 4, positions 0 to 2 are
			// accounts and position 3 is the button, for which getItem returns null.
			return accountItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position >= accountItems.size() ? null : (Object) accountItems.get(position);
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
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHolder accountHolder = null;
			if (convertView == null) {
				if(getItemViewType(position) == BUTTON) {
					convertView = getLayoutInflater().inflate(R.layout.item_icon_text_center,
							null);
					accountHolder = new AccountHolder();
					accountHolder.btnAddAccount = (Button) convertView
							.findViewById(R.id.view_add_account);
					convertView.setTag(accountHolder);
				} else if(getItemViewType(position) == ACCOUNT) {
					convertView = getLayoutInflater().inflate(R.layout.item_account,
							null);
					accountHolder = new AccountHolder();
					accountHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_account_checkbox);
					accountHolder.ivPhoto = (ImageView) convertView
							.findViewById(R.id.item_account_photo);
					accountHolder.tvName = (TextView) convertView
							.findViewById(R.id.item_account_title);
					accountHolder.tvUsername = (TextView) convertView
							.findViewById(R.id.item_account_content);
					convertView.setTag(accountHolder);
				}
			} else {
				accountHolder = (AccountHolder) convertView.getTag();
			}
			// If a recycled view came without a holder, an account layout is inflated again so the
			// fields below are never null.
			if(getItemViewType(position) == ACCOUNT) {
				if (accountHolder == null) {
					accountHolder = new AccountHolder();
					convertView = getLayoutInflater().inflate(R.layout.item_account, null);
					accountHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_account_checkbox);
					accountHolder.ivPhoto = (ImageView) convertView
							.findViewById(R.id.item_account_photo);
					accountHolder.tvName = (TextView) convertView
							.findViewById(R.id.item_account_title);
					accountHolder.tvUsername = (TextView) convertView
							.findViewById(R.id.item_account_content);
					convertView.setTag(accountHolder);
				}
				Account accountItem = (Account) getItem(position);
				if (accountItem != null) {
					accountHolder.tvName.setText(accountItem.getName());
					accountHolder.tvUsername.setText(accountItem.getUsername());
					String userId = accountItem.getUserId();
					bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),userId),
							accountHolder.ivPhoto);
					// Only selected accounts show their checkbox, and it is shown checked; others
					// have it hidden.
					if(accountItem.isSelected()) {
						accountHolder.checkBox.setChecked(true);
						accountHolder.checkBox.setVisibility(View.VISIBLE);
					} else {
						accountHolder.checkBox.setChecked(false);
						accountHolder.checkBox.setVisibility(View.GONE);
					}
				}
			} else if(getItemViewType(position) == BUTTON) {
				// A new click listener is set on every bind of the button row, replacing the
				// previous one.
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
			public TextView tvName;
			public TextView tvUsername;
			public ImageView ivPhoto;
			public Button btnAddAccount;
			public CheckBox checkBox;
		}
	}

	/**
	 * Holds the activity through a WeakReference so that pending messages do not keep it from
	 * being collected.
	 */
	static class MyHandler extends Handler {
		WeakReference<SettingsAccountsView> reference;

		public MyHandler(SettingsAccountsView activity) {
			this.reference = new WeakReference<SettingsAccountsView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingsAccountsView activity = reference.get();
			switch (msg.what) {
				case VIEW_STATE_LOAD_ACCOUNTS_SUCCESS:
					if (msg.obj != null) {
						List<Account> accounts = (List) msg.obj;
						for (Account accountItem : accounts) {
							// New accounts are appended only if not already listed, so reloads
							// after an add do not duplicate rows.
							if (!activity.accountItems.contains(accountItem)) {
								activity.accountItems.add(accountItem);
							}
						}
					}
					activity.onAccountsLoadSuccessful();
					break;
				default:
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
    @Override
	protected void onPause() {
		// Ends the page timing that onResume began under the same page name.
		StatService.trackEndPage(this, getString(R.string.view_settings_account_manage));
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.trackBeginPage(this, getString(R.string.view_settings_account_manage));
		super.onResume();
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		
		return this.getClass();
	}
	

}
