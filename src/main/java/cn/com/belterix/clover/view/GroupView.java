/*
 * Android screen that lists the host's contacts sorted by pinyin, with a letter bar for jumping to
 * an initial and a floating card that shows the initial under the list. onCreate starts loading.
 * In TWEET_PUB_NOTE mode one relative-contacts list is read from a per-host cache or fetched from
 * the server. Otherwise friend (type 1) and class (type 2) lists are read from their caches or
 * fetched together. Fetches run as Runnables on the application executor and report through
 * MyHandler, which sets contactItems and rebuilds the adapter. contactItems is the shared list
 * that the adapter, the scroll listener and the click listener all index into.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.sort.PinyinComparator;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SearchListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.entity.Receivers;
import cn.com.belterix.lechat.core.model.ContactListModel;
import cn.com.belterix.lechat.core.service.ContactService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.QuickAlphabeticBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GroupView extends FoxIocActivity{

	public static final String TAG = "LeChat-GroupView";
	/**
	 * Codes sent as Message.what to MyHandler; it acts only on VIEW_STATE_CONTACTS_LOAD_SUCCESS
	 * and VIEW_STATE_CONTACTS_ERROR.
	 */
	public static final int VIEW_STATE_GROUP_LOADING          = 0;
	public static final int VIEW_STATE_GROUP_LOAD_SUCCESS     = 1;
	public static final int VIEW_STATE_CONTACTS_LOAD_SUCCESS  = 2;
	public static final int VIEW_STATE_CONTACTS_ERROR         = 100;
	
	public InputMethodManager Input;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private ViewType viewType;
	/**
	 * Set while the list is flinging; onScroll shows the letter card only while this is true.
	 */
	private boolean isLetterCardVisible     = false;
	/**
	 * True while a letter on the letter bar is held; the scroll listener then leaves the card to
	 * the letter bar.
	 */
	private boolean isLetterCardShowLetter  = false;
	/**
	 * 2 selects class members and 1 selects friends; this picks which stored list the tabs and
	 * loadContactSuccessUpdateUI read, and the class list is the default.
	 */
	private int contactType                 = 2;
	/**
	 * Null until the first load-success message; list positions minus header rows map onto its
	 * indexes.
	 */
	private List<ContactItem> contactItems;
	private TextView operateTextView;
	@Inject private HttpUtils httpUtils;
	
	@Inject private ContactService contactService;
	@Inject private CacheUtils cacheUtilsForContact;
	@ViewInject(id=R.id.loading) private ImageView ivLoading;
	@ViewInject(id=R.anim.circle) private Animation animLoading;
	@ViewInject(id=R.id.view_group_letter_card) private TextView tvLetterCard;
	@ViewInject(id=R.id.view_group_contact_list) private SearchListView lvContact;
	@ViewInject(id=R.id.view_group_fast_scroller) private QuickAlphabeticBar qabContact;
	private ContactAdapter adtContact;
	//view_group_title_bar
	@ViewInject(id=R.id.view_group_title_bar) private LinearLayout llTitle;
	//view_group_title_clazz_choose
	@ViewInject(id=R.id.view_group_title_clazz_choose) private LinearLayout llChoose;
	//view_group_title_clazz
	@ViewInject(id=R.id.view_group_title_clazz) private TextView tvClazz;
	//view_group_title_friends
	@ViewInject(id=R.id.view_group_title_friends) private TextView tvFriends;
	private HeaderView headerView;
	/**
	 * Built once by getContactCacheName.
	 */
	private String cacheName;
	/**
	 * Created with the activity on the main thread, so its messages are handled on the main
	 * looper.
	 */
	private MyHandler groupHandler = new MyHandler(this);

	/**
	 * Lets the search list hide and show the title bar.
	 */
	SearchListView.CooperateTitle mSearchCooperate = new SearchListView.CooperateTitle() {		
		@Override
		public void showTitle() {
			llTitle.setVisibility(View.VISIBLE);
		}		
		@Override
		public void hideTile() {
			llTitle.setVisibility(View.GONE);
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//刷新
			case R.id.widget_header_tweet_text_operate:
				// Refresh clears the shared contact store first, so the reload does not add each
				// item to it again. In TWEET_PUB_NOTE mode it also drops the per-host cache so the
				// reload is not served stale data; the other mode reloads both lists.
				showLoadingView();
				appContext.clearAllContactItems();
				if (viewType == ViewType.TWEET_PUB_NOTE) {
					if (cacheUtilsForContact.isExistDataCache(getContactCacheName()))
						cacheUtilsForContact.deleteCache(getContactCacheName());
					loadRelativeContactsFromServer();
				} else {
					loadContactsFromServer();
				}
				break;

			//班级成员
			case R.id.view_group_title_clazz:
				contactType = 2;
				changTitle(getResources().getColor(R.color.green), getResources().getColor(R.color.black));
				break;

			//关系好友
			case R.id.view_group_title_friends:
				contactType = 1;
				changTitle(getResources().getColor(R.color.black), getResources().getColor(R.color.green));
				break;

			default:
				break;
			}
		}
		
		//班级成员/关系好友
		private void changTitle(int leftcolor, int rightcolor) {
			tvClazz.setTextColor(leftcolor);
			tvFriends.setTextColor(rightcolor);
			// The list is switched only after something has loaded. Before that, tapping a tab
			// only recolours the titles. The new list is re-sorted because the stored lists come
			// back in insertion order, and gets a new adapter, whose letter index is its own.
			if(contactItems != null){
				contactItems = appContext.getAllContactItems(contactType);
				sortContacts();
				adtContact = new ContactAdapter();
				lvContact.setAdapter(adtContact);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group);
		
		appContext     = (AppContext) getApplication();
		Input          = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		bitmapManager  = appContext.getBitmapManager();
		// Enum.valueOf throws if the extra is not a ViewType name; with no extra, viewType stays
		// null and the normal two-list mode is used.
		if (getIntent().getStringExtra("key_view_type")!=null) {
			viewType       = Enum.valueOf(ViewType.class, getIntent().getStringExtra("key_view_type"));
		}
		
		lvContact.setApplication(appContext);

		if (lvContact.getSearchViewLayout() != null) {
			lvContact.getSearchViewLayout().setVisibility(View.GONE);
		}
		
		lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come first, so with one header row, position 3 selects
				// contactItems[2].
				if (position > lvContact.getHeaderViewsCount() - 1) {
					ContactItem contactItem = contactItems.get(position - lvContact.getHeaderViewsCount());
					if (viewType == ViewType.TWEET_PUB_NOTE) {
						Intent intent = new Intent();
						intent.putExtra("key_contact_id", contactItem.getId());
						GroupView.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						if (contactItem != null) {
							UIUtils.toChatView(GroupView.this, contactItem.getId(), contactItem.getName());
							finish();
						}
					}
				}
			}
		});
		
		lvContact.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the letter bar is held, scroll events do not change the card.
				if (!isLetterCardShowLetter) {
					tvLetterCard.setVisibility(View.INVISIBLE);
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						isLetterCardVisible = true;
					} else {
						isLetterCardVisible = false;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!isLetterCardShowLetter) {
					if (isLetterCardVisible && !CollectionUtils.isEmpty(contactItems)) {
						// While flinging, the card shows the first character of the name (not its
						// pinyin) of the first visible item.
						tvLetterCard.setText(contactItems.get(firstVisibleItem).getName().substring(0, 1));
						tvLetterCard.setVisibility(View.VISIBLE);
					} else if (!isLetterCardVisible) {
						tvLetterCard.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		qabContact.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
			@Override
			public void onLetterReleased(String letter) {
				isLetterCardShowLetter = false;
				tvLetterCard.setVisibility(View.GONE);
			}
			
			@Override
			public void onLetterPressed(String letter) {
				isLetterCardShowLetter = true;
				// An empty letter falls back to the first contact's initial, when there is one.
				String s = StringUtils.isEmpty(letter) && !CollectionUtils.isEmpty(contactItems) ? contactItems.get(0).getNameFirstPinYin().toUpperCase() : letter;
				tvLetterCard.setText(s);
				tvLetterCard.setVisibility(View.VISIBLE);
			}
		});
		
		lvContact.setTileListener(mSearchCooperate);
		
		// The header's operate text becomes the Refresh button, which shares clickListener with
		// the two tabs.
		headerView = new HeaderView(this, ViewType.GROUP);
		headerView.onCreate(savedInstanceState);
		operateTextView = headerView.getOperateTextView();
		operateTextView.setVisibility(View.VISIBLE);
		operateTextView.setText(getResources().getString(R.string.view_title_refresh));
		operateTextView.setOnClickListener(clickListener);
		tvClazz.setOnClickListener(clickListener);
		tvFriends.setOnClickListener(clickListener);
		// The spinner stays until MyHandler shows the list or an error.
		showLoadingView();
		loadContacts();
		headerView.setTitle(R.string.view_title_contact);
	}
	
	/**
	 * Used on the error path: the list and letter bar come back only if something was already
	 * loaded, so a failed first load leaves only the spinner hidden.
	 */
	public void stopLoading() {
		ivLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		if(!CollectionUtils.isEmpty(contactItems)){
			lvContact.setVisibility(View.VISIBLE);
			qabContact.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * For a host id of 42 this gives "cache_42"; the value is kept for the activity's life.
	 */
	private String getContactCacheName(){
		if(cacheName == null){
			cacheName = "cache_" + appContext.getHost().getId();
		}
		return cacheName;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with trackEndPage in onPause under the same label.
		StatService.trackBeginPage(this, getString(R.string.stat_groupview));
	}

	@Override
	protected void onPause() {
		StatService.trackEndPage(this, getString(R.string.stat_groupview));
		super.onPause();
	}

	//联系人
	@SuppressWarnings("unchecked")
	private void loadContacts() {
		// Emptied first so items read from the caches are not added to a previous load.
		appContext.clearAllContactItems();
		if (viewType == ViewType.TWEET_PUB_NOTE) {
			lvContact.setResultActivity(this,true);
			llChoose.setVisibility(View.GONE);
			// In this mode the cache holds a plain List, while the two-list mode stores
			// ContactListModel under other keys. A cached list is shown without asking the server;
			// only Refresh deletes it.
			List<ContactItem> cls = (List<ContactItem>) cacheUtilsForContact.readObject(getContactCacheName());
			if (cls != null) {
				for (ContactItem contactItem : cls) {
					appContext.addContackItem(contactItem);
				}
				// The cached list itself becomes contactItems in the handler.
				groupHandler.obtainMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS, cls).sendToTarget();
			} else {
				loadRelativeContactsFromServer();
			}
		} else {
			llChoose.setVisibility(View.VISIBLE);
			loadContact();
		}
	}

	private void loadContactsFromServer(){
		// The task runs off the main thread; its result reaches the UI only through groupHandler.
		appContext.getExecutor().execute(loadContactsTask);
	}
	
	private void loadContact() {
		// Both caches are read, so each stored list goes into the store under its type. If either
		// exists, the server is not asked. For example, with only the friend cache, the class tab
		// stays empty until Refresh.
		boolean isCacheFriends = ReadContactFromCache("friend_" + appContext.getContactCacheName(), 1);
		boolean isCacheClazz = ReadContactFromCache("clazz_" + appContext.getContactCacheName(), 2);
		if (isCacheFriends || isCacheClazz) {
			loadContactSuccessUpdateUI();
		} else {
			loadContactsFromServer();
		}
	}
	
	private void loadContactSuccessUpdateUI(){
		// Posts the list for the current contactType; showContactList runs later, on the main
		// thread.
		groupHandler.obtainMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS, appContext.getAllContactItems(contactType)).sendToTarget();
	}

	/**
	 * Returns true whenever the key exists, even for an empty list, so an empty cached list still
	 * skips the server fetch.
	 */
	private boolean ReadContactFromCache(String keyName, int type){
		boolean result = false;
		if (cacheUtilsForContact.isExistDataCache(keyName)) {
			ContactListModel contactListModel = (ContactListModel) cacheUtilsForContact.readObject(keyName);
			if (!CollectionUtils.isEmpty(contactListModel.getContacts())) {
				for(ContactItem ci : contactListModel.getContacts()){
					appContext.addContactItem(ci, type);
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Empty or null lists are not written.
	 */
	private void saveContacts(List<ContactItem> list, String keyName){
		if (!CollectionUtils.isEmpty(list)) {
			ContactListModel contactListModel = new ContactListModel(list);
			cacheUtilsForContact.saveObject(contactListModel, keyName);
		}
	}

	/**
	 * On an HttpException only the error message is posted, and the store is left as it was. On
	 * success the UI is posted before the two cache writes.
	 */
	private Runnable loadContactsTask = new Runnable(){
		@Override
		public void run() {
			Receivers receivers = null;
			try {
				receivers = contactService.loadContacts(appContext.getHost().getId(), GroupView.this);
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			// Friends are stored as type 1 and class members as type 2, matching contactType.
			if(!CollectionUtils.isEmpty(receivers.getFriend())){
				for(ContactItem ci : receivers.getFriend()){
					appContext.addContactItem(ci, 1);
				}
			}
			if(!CollectionUtils.isEmpty(receivers.getClazz())){
				for(ContactItem ci : receivers.getClazz()){
					appContext.addContactItem(ci, 2);
				}
			}
			loadContactSuccessUpdateUI();
			saveContacts(receivers.getFriend(), "friend_" + appContext.getContactCacheName());
			saveContacts(receivers.getClazz(), "clazz_" + appContext.getContactCacheName());
		}
	};
	
	/**
	 * Fetch used in TWEET_PUB_NOTE mode. An empty result posts an empty message, which the handler
	 * turns into an empty list, and nothing is cached.
	 */
	private Runnable loadRelativeContactsTask = new Runnable(){
		@Override
		public void run() {
			List<ContactItem> contacts = null;
			try {
				contacts = contactService.loadRelativeContacts(appContext.getHost().getId(), GroupView.this);
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			if (!CollectionUtils.isEmpty(contacts)) {
				for (ContactItem ci : contacts) {
					appContext.addContackItem(ci);
				}
				groupHandler.obtainMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS, contacts).sendToTarget();
				cacheUtilsForContact.saveObject((Serializable) contacts, getContactCacheName());
			} else {
				groupHandler.sendEmptyMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS);
			}
		}
	};
	
	//联系人
	private synchronized void loadRelativeContactsFromServer() {
		operateTextView.setVisibility(View.GONE);
		appContext.getExecutor().execute(loadRelativeContactsTask);
	}

	//显示联系人
	private void showContactList(){
		operateTextView.setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		ivLoading.setVisibility(View.GONE);
		lvContact.setVisibility(View.VISIBLE);
		qabContact.setVisibility(View.VISIBLE);
		// Sorted in place before any adapter is built, so the adapter's letter positions match the
		// rows.
		sortContacts();
		// The adapter is created with the first list that is not empty, and reads contactItems
		// directly. A later list, an empty one too, gets a new adapter, so the letter index and
		// the row count the list view holds are those of that list.
		if (adtContact == null) {
			if(!CollectionUtils.isEmpty(contactItems)){
				adtContact = new ContactAdapter();
				lvContact.setAdapter(adtContact);
				qabContact.setListView(lvContact);
			}else {
				FoxToast.showWarning(GroupView.this, R.string.item_address_book_contact_not_found,Toast.LENGTH_SHORT);
			}
		}else {
			adtContact = new ContactAdapter();
			lvContact.setAdapter(adtContact);
			if (CollectionUtils.isEmpty(contactItems)) {
				FoxToast.showWarning(GroupView.this, R.string.item_address_book_contact_not_found,Toast.LENGTH_SHORT);
			}
		}
		// The back button gets the same result handling as the Back key in onKeyDown.
		headerView.getRivBack().setVisibility(View.VISIBLE);
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (viewType == ViewType.TWEET_PUB_NOTE) {
					Intent intent = new Intent();
					GroupView.this.setResult(RESULT_OK, intent);
					finish();
				} else {
					finish();
				}
			}
		});
	}
	
	//显示进度条
	private void showLoadingView(){
		// Hides the list and the letter bar so stale rows are not shown during a reload.
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animLoading);
		lvContact.setVisibility(View.GONE);
		qabContact.setVisibility(View.GONE);
	}

	/**
	 * Sorts contactItems in place with PinyinComparator; a null or empty list is left as it is.
	 */
	private void sortContacts() {
		if (!CollectionUtils.isEmpty(contactItems)) {
			PinyinComparator comparator = new PinyinComparator();
			Collections.sort(contactItems, comparator);
		}
	}
	
	/**
	 * Carries the exception text from the worker thread to the main thread as msg.obj.
	 */
	private void sendErrorMessage(String errorMsg){
		Message msg = new Message();
		msg.what = GroupView.VIEW_STATE_CONTACTS_ERROR;
		msg.obj = errorMsg;
		groupHandler.sendMessage(msg);
	}
	
	private void showErrorMessage(String message){
		FoxToast.showException(GroupView.this, message, Toast.LENGTH_SHORT);
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	/**
	 * Static, with a weak reference, so pending messages do not keep a finished activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<GroupView> reference;

		public MyHandler(GroupView activity) {
			reference = new WeakReference<GroupView>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			final GroupView activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_CONTACTS_ERROR:{
				String errorMsg = (String) msg.obj;
				activity.showErrorMessage(errorMsg);
				activity.stopLoading();
				break;
			}
			// The relative-contacts task sends an empty message when the server returns no
			// contacts: that shows an empty list (and its warning), and stops the spinner.
			case VIEW_STATE_CONTACTS_LOAD_SUCCESS: {
				activity.contactItems = msg.obj != null ? (List<ContactItem>) msg.obj : new ArrayList<ContactItem>();
				activity.showContactList();
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Built for each new contactItems, after sorting. The constructor maps each uppercase pinyin
	 * initial to its first row index. For sorted initials A, A, B the map is {A=0, B=2}, and the
	 * letter bar jumps to these rows.
	 */
	class ContactAdapter extends BaseAdapter {

		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

		public ContactAdapter() {
			for (int i = 0; i < contactItems.size(); i++) {
				String indexer = contactItems.get(i).getNameFirstPinYin().toUpperCase();
				// Only the first row with each initial is kept.
				if (!alphaIndexer.containsKey(indexer))
					alphaIndexer.put(indexer, i);
			}
			qabContact.setAlphaIndexer(alphaIndexer);
		}

		@Override
		public int getCount() {
			return contactItems.size();
		}

		@Override
		public Object getItem(int position) {
			return contactItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactHolder holder;
			// Recycled rows reuse their holder, so the lookups run only once per inflated row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_address_book_group, null);
				holder = new ContactHolder();
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_address_book_group_item_photo);
				holder.tvMemberCount = (TextView) convertView.findViewById(R.id.item_address_book_group_item_count);
				holder.tvName = (TextView) convertView.findViewById(R.id.item_address_book_group_item_name);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.item_address_book_group_title);
				convertView.setTag(holder);
			} else {
				holder = (ContactHolder) convertView.getTag();
			}

			ContactItem contactItem = contactItems.get(position);
			FoxBitmap fb = contactItem.getPhoto();
			// Without a photo no address shows the default avatar, so a recycled row does not keep
			// another contact's avatar.
			if(fb != null){
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), fb.getId()), holder.ivPhoto);
			}else{
				bitmapManager.displayAvatarImage(null, holder.ivPhoto);
			}
			// This list never shows a member count.
			holder.tvMemberCount.setVisibility(View.GONE);
			holder.tvName.setText(contactItem.getName());
			// A row shows the letter heading when it is the first row or its initial differs from
			// the one above it. For initials L, L, W, rows 0 and 2 get headings. The comparison
			// uses the raw initial, and the heading shows it uppercased.
			if (position >= 1) {
				if (contactItems.get(position).getNameFirstPinYin()
						.equals(contactItems.get(position - 1).getNameFirstPinYin())) {
					holder.tvTitle.setVisibility(View.GONE);
				} else {
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(contactItems.get(position).getNameFirstPinYin().toUpperCase());
				}
			} else {
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(contactItems.get(position).getNameFirstPinYin().toUpperCase());
			}

			return convertView;
		}

		/**
		 * Caches one row's child views, kept in the row's tag.
		 */
		class ContactHolder {
			public ImageView ivPhoto;
			public TextView tvMemberCount;
			public TextView tvName;
			public TextView tvTitle;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen; other keys get the default handling. In TWEET_PUB_NOTE
		// mode Back returns RESULT_OK with no contact id, the same as the back button.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		if (viewType == ViewType.TWEET_PUB_NOTE) {
			Intent intent = new Intent();
			GroupView.this.setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
