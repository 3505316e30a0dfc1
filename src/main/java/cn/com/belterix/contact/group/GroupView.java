/*
 * Activity that lists the signed-in host's related contacts sorted by name pinyin and returns the
 * tapped contact's name, id and status through setResult. onCreate wires the list, scroll and
 * letter-bar listeners, shows a spinner and calls loadContacts. loadContacts reads a per-host
 * cache file or hands loadRelativeContactsTask to the application executor. The task fetches,
 * sorts and caches the contacts, then posts a success, empty or error message to MyHandler, which
 * updates the views. The task and the UI code share the one contactItems list, and each shown list
 * gets a new adapter and letter index built from it.
 */
package cn.com.belterix.contact.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.sort.PinyinComparator;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.SearchListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.api.ContactApi;
import cn.com.belterix.contact.api.ContactApiImpl;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.widget.QuickAlphabeticBar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GroupView extends BaseActivity {
	public static final String TAG = "LeChat-GroupView";
	/**
	 * Message codes for MyHandler: 2 shows the list, 3 reports no contacts, and 100 carries an
	 * error text in msg.obj.
	 */
	public static final int VIEW_STATE_CONTACTS_LOAD_SUCCESS = 2;
	public static final int STATE_NO_CONTACT = 3;
	public static final int VIEW_STATE_CONTACTS_ERROR = 100;

	@Bind(R.id.loading)
	ImageView ivLoading;
	@Bind(R.id.view_group_contact_list)
	SearchListView lvContact;
	@Bind(R.id.view_group_fast_scroller)
	QuickAlphabeticBar qabContact;
	@Bind(R.id.view_group_letter_card)
	TextView tvLetterCard;
	@Bind(R.id.view_group_title_bar)
	LinearLayout llTitle;
	
	private BitmapManager bitmapManager;
	public InputMethodManager Input;
	private HeaderView headerView;
	//缓存联系人的缓存文件名
	private String cacheName;
	/**
	 * Shared by the load task and the UI code. It is cleared before each server load, filled by
	 * addAll, and trimmed of selected contacts when shown.
	 */
	private List<ContactItem> contactItems = new ArrayList<ContactItem>();
	private ContactAdapter adtContact;
	
	private CacheUtils cacheUtilsForContact;
	private Animation animLoading;
	private TextView operateTextView;
	
	/**
	 * True while the list is flinging, and onScroll shows the letter card only then.
	 */
	private boolean isLetterCardVisible = false;
	/**
	 * True while a letter on the alphabetic bar is pressed. The scroll callbacks then leave the
	 * card alone, so the pressed letter stays shown.
	 */
	private boolean isLetterCardShowLetter = false;
	/**
	 * Space-separated ids from the "selected" intent extra. Matching contacts are dropped from the
	 * list before it is shown.
	 */
	private String mIniSelectedCids;
	private int contactType = 2;
	//http请求响应结果处理
	private MyHandler groupHandler = new MyHandler(this);
	
	private HttpUtils httpUtils;
	private ContactApi contactService;

	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_group);
		appContext = (AppContext) this.getApplication();
		
		// getView uses httpUtils for the host part of avatar addresses.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		cacheUtilsForContact = new CacheUtils();
		contactService = new ContactApiImpl();
		Input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		bitmapManager = appContext.getBitmapManager();
		lvContact.setApplication(appContext);
		if(lvContact.getSearchViewLayout() != null){
			lvContact.getSearchViewLayout().setVisibility(View.GONE);
		}
		//实例化动画对象
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		lvContact.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows come first and are counted in position. With one header, position 3
				// maps to contactItems index 2, and position 0 does nothing.
				if(position > lvContact.getHeaderViewsCount()-1){
					ContactItem contactItem = contactItems
							.get(position - lvContact.getHeaderViewsCount());
					Intent intent = new Intent();
					intent.putExtra("key_contact_name", contactItem.getName());
					intent.putExtra("key_contact_id", contactItem.getId());
					intent.putExtra("status", contactItem.getStatus());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		lvContact.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// First, hide the letter card
				if(!isLetterCardShowLetter){
					tvLetterCard.setVisibility(View.INVISIBLE);
					// Then show the card only while the list is flinging
					isLetterCardVisible = scrollState == OnScrollListener.SCROLL_STATE_FLING;				
				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isLetterCardShowLetter){
					if(isLetterCardVisible&&!CollectionUtils.isEmpty(contactItems)){
						// The card shows the first character of the topmost visible contact's
						// name.
						tvLetterCard.setText(contactItems.get(firstVisibleItem).getName().substring(0, 1));
						tvLetterCard.setVisibility(View.VISIBLE);
					}else if(!isLetterCardVisible){
						tvLetterCard.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		
		qabContact.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
			
			@Override
			public void onLetterReleased(String letter) {
				// Releasing ends pressed-letter mode, so scrolling controls the card again.
				isLetterCardShowLetter = false;
				tvLetterCard.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onLetterPressed(String letter) {
				isLetterCardShowLetter = true;
				// An empty letter falls back to the first contact's pinyin initial, when the list
				// holds one.
				String letterFirst = StringUtils.isEmpty(letter) && !CollectionUtils.isEmpty(contactItems)?
						contactItems.get(0).getNameFirstPinYin().toUpperCase():letter;
				tvLetterCard.setText(letterFirst);
				tvLetterCard.setVisibility(View.VISIBLE);
			}
		});
		
		mIniSelectedCids = getIntent().getStringExtra("selected");
		// The header and operateTextView are set up before loadContacts because a cache miss calls
		// loadRelativeContactsFromServer, which hides operateTextView.
		headerView = new HeaderView(this,ViewType.GROUP);
		headerView.onCreate(savedInstanceState);
		operateTextView = headerView.getOperateTextView();
		operateTextView.setVisibility(View.VISIBLE);
		operateTextView.setText(getResources().getString(R.string.view_title_refresh));
		operateTextView.setOnClickListener(operateClickListener);
		showLoadingView();
		loadContacts();
		headerView.setTitle(R.string.view_title_contact);
	}

	OnClickListener operateClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the header's operate text acts as refresh. It skips the cache and reloads from
			// the server.
			case R.id.widget_header_tweet_text_operate:
				showLoadingView();
				loadRelativeContactsFromServer();
				break;
			default:
				break;
			}
		}
	};
	private void showAlert(){
		// Shown when the server returns no contacts. Confirming finishes with RESULT_OK and no
		// extras, and touching outside does not dismiss it.
		final FoxConfirmDialog foxDialog = new FoxConfirmDialog(this, R.string.notice_msg, R.string.no_contacts);
		foxDialog.setCanceledOnTouchOutside(false);
		foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				foxDialog.hide();
				setResult(RESULT_OK);
				finish();
			}
		});
		foxDialog.setPositiveButtonText(R.string.confirm);
		foxDialog.show();
	}
	/**
	 * Runs on the empty and error paths. It hides the spinner and shows the list and letter bar
	 * only if contactItems still holds entries.
	 */
	public void stopLoading() {
		ivLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		if (!CollectionUtils.isEmpty(contactItems)) {
			lvContact.setVisibility(View.VISIBLE);
			qabContact.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Built once per activity from the host id, so each host has its own cache file.
	 */
	private String getContactCacheName(){
		if(cacheName == null){
			cacheName = "cache_"+appContext.getHost().getId();
		}
		return cacheName;
	}
	
	/**
	 * A cache hit skips the server but still goes through the handler, so the list is shown after
	 * onCreate returns. The cached list was saved after sorting, so it is not sorted again here.
	 */
	private void loadContacts() {
		lvContact.setResultActivity(this,true);
		@SuppressWarnings("unchecked")
		List<ContactItem> cls = (List<ContactItem>) cacheUtilsForContact.readObject(getContactCacheName());
		if(null != cls){
			contactItems.addAll(cls);
			groupHandler.obtainMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS).sendToTarget();
		}else{
			loadRelativeContactsFromServer();
		}
	}
	
	private void loadContactSuccessUpdateUI(){
		groupHandler.obtainMessage(VIEW_STATE_CONTACTS_LOAD_SUCCESS).sendToTarget();
	}
	/**
	 * Clearing the list and notifying the current adapter keeps the adapter's row count in step
	 * with the emptied list before the task refills it. The refresh control stays hidden until
	 * showContactList shows it again.
	 */
	private synchronized void loadRelativeContactsFromServer(){
		operateTextView.setVisibility(View.GONE);
		if(contactItems!=null){
			contactItems.clear();
			if(null != adtContact){
				adtContact.notifyDataSetChanged();
			}
		}
		// The fetch runs on the application's executor, not inside this call.
		appContext.getExecutor().execute(loadRelativeContactsTask);
	}
	private Runnable loadRelativeContactsTask = new Runnable() {
		public void run() {
			List<ContactItem> list;
			try {

				// On HttpException, the error text is posted and contactItems stays as cleared.
				list = contactService.loadRelativeContacts(appContext.getHost().getId());
			} catch (HttpException e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			List<ContactItem> contacts = list;
			// Results are added to the shared list before the empty check. An empty result posts
			// STATE_NO_CONTACT, which leads to the alert.
			contactItems.addAll(contacts);
			if (!CollectionUtils.isEmpty(contacts)) {
				//加载完毕后，先排序
				sortContacts();
				// The list is saved after sorting, so a later cache read needs no sort. The cast
				// holds because contactItems is an ArrayList.
				cacheUtilsForContact.saveObject((Serializable)contactItems, getContactCacheName());
				loadContactSuccessUpdateUI();
			} else {
				groupHandler.sendEmptyMessage(STATE_NO_CONTACT);
			}

		}
	};
	
	/**
	 * Runs on the UI thread from the handler. Selected contacts are removed from the list before
	 * the adapter is built (it takes its letter index then); a refreshed list gets a new one.
	 */
	private void showContactList() {
		operateTextView.setVisibility(View.VISIBLE);
		ivLoading.clearAnimation(); 
		ivLoading.setVisibility(View.GONE);
		lvContact.setVisibility(View.VISIBLE);
		qabContact.setVisibility(View.VISIBLE);
		// 创建联系人的adapter
		if (null == adtContact) {
			if (!CollectionUtils.isEmpty(contactItems)) {
				//如果已选，移除已选中的联系人
				removeSelectedContacts(contactItems);
				adtContact = new ContactAdapter();
				lvContact.setAdapter(adtContact);
				// Only the first adapter attaches the letter bar to the list. Later adapters hand
				// their index to the same bar from their constructor.
				qabContact.setListView(lvContact);
			} else {
				// With an empty list, adtContact stays unchanged and only a warning is shown.
				FoxToast.showWarning(this,
						R.string.item_address_book_contact_not_found,
						Toast.LENGTH_SHORT);
			}

		} else {
			if (!CollectionUtils.isEmpty(contactItems)) {
				//如果已选，移除已选中的联系人
				removeSelectedContacts(contactItems);
				adtContact = new ContactAdapter();
				lvContact.setAdapter(adtContact);
			} else {
				FoxToast.showWarning(this,
						R.string.item_address_book_contact_not_found,
						Toast.LENGTH_SHORT);
			}
		}
		// The back arrow appears once a list result has been handled, and it closes the screen
		// without setting a result.
		headerView.getRivBack().setVisibility(View.VISIBLE);
		headerView.getRivBack().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Compares each contact id with each selected id. For example, "c1 c7" removes the contacts
	 * whose id equals c1 or c7. The passed list is changed in place.
	 */
	private void removeSelectedContacts(List<ContactItem> contactItems){
		if(!TextUtils.isEmpty(mIniSelectedCids)){
			List<ContactItem> remove = new ArrayList<ContactItem>();
			String[] ary = mIniSelectedCids.split(" ");
			if(!TextUtils.isEmpty(mIniSelectedCids)){
				for(ContactItem item:contactItems){
					for(String selectedId:ary){
						if(selectedId.equals(item.getId())){
							remove.add(item);
						}
					}
				}
			}
			contactItems.removeAll(remove);
		}
	}
	/**
	 * Starts the spinner animation and hides the list. showContactList and stopLoading clear it
	 * again.
	 */
	private void showLoadingView(){
		ivLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animLoading);
		lvContact.setVisibility(View.GONE);
		qabContact.setVisibility(View.GONE);
	}
	
	/**
	 * 将联系人列表按姓名拼音排序
	 */
	private void sortContacts(){
		// Sorts in place with PinyinComparator. An empty list is left alone.
		if(!CollectionUtils.isEmpty(contactItems)){
			PinyinComparator comparator = new PinyinComparator();   
			Collections.sort(contactItems,comparator); 
		}
	}

	/**
	 * Called from the load task. The text travels in msg.obj to MyHandler, which shows it on the
	 * UI thread.
	 */
	private void sendErrorMessage(String errorMsg){
		Message msg = new Message();
		msg.what = VIEW_STATE_CONTACTS_ERROR;
		msg.obj = errorMsg;
		groupHandler.sendMessage(msg);
	}
	
	private void showErrorMessage(String message){
		FoxToast.showException(this, message,	Toast.LENGTH_SHORT);
	}
	
	/**
	 * The back key closes the activity; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Built for each list shown; the letter index is taken from the list at construction and is
	 * not rebuilt on later notifications.
	 */
	class ContactAdapter extends BaseAdapter {
		private HashMap<String, Integer> alphaIndexer;  
		public ContactAdapter() {
			alphaIndexer = new HashMap<String, Integer>();
			// Keeps only the first position of each uppercased initial. For example, initials A,
			// A, B give {A=0, B=2}.
			for(int i =0;i<contactItems.size();i++){
				String indexer = contactItems.get(i).getNameFirstPinYin().toUpperCase();
				if (!alphaIndexer.containsKey(indexer)) {  
					alphaIndexer.put(indexer, i);
	            }  
			}
			qabContact.setAlphaIndexer(alphaIndexer);
		}

		public int getCount() {
			return contactItems.size();
		}

		public Object getItem(int position) {
			return contactItems.get(position);
		}

		/**
		 * Ids are positions, so they change whenever the list changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ContactHolder holder;
			
			// Reused rows keep their holder in the tag, so findViewById runs only for new rows.
			if (convertView == null) { 
				convertView = getLayoutInflater().inflate(R.layout.item_address_book_group, null);
				holder = new ContactHolder();
				holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_address_book_group_item_photo);
				holder.tvMemberCount = (TextView) convertView.findViewById(R.id.item_address_book_group_item_count);
				holder.tvName = (TextView) convertView.findViewById(R.id.item_address_book_group_item_name);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.item_address_book_group_title);
				convertView.setTag(holder);
			}
			else{
				holder = (ContactHolder) convertView.getTag();
			}
			ContactItem contactItem = contactItems.get(position);
			FoxBitmap photo = contactItem.getPhoto();
			if (null != photo) {
				bitmapManager.displayAvatarImage(
						Constants.buildAvatarUrl(httpUtils.getHost(),photo.getId()), holder.ivPhoto);
			} else {
				// No address shows the default avatar and drops a load still pending for a reused row.
				bitmapManager.displayAvatarImage(null, holder.ivPhoto);
			}
			// Member counts are never shown in this list.
			holder.tvMemberCount.setVisibility(View.GONE);
			
			holder.tvName.setText(contactItem.getName());
			// A section title appears on the first row and wherever the initial differs from the
			// previous row. For example, initials A, A, B show titles on rows 0 and 2.
			if(position>=1){
				if(contactItems.get(position).getNameFirstPinYin().equals(contactItems.get(position - 1).getNameFirstPinYin())){
					holder.tvTitle.setVisibility(View.GONE);
				}else{
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(contactItems.get(position).getNameFirstPinYin().toUpperCase());
				}
			}
			else{
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(contactItems.get(position).getNameFirstPinYin().toUpperCase());
			}
			return convertView;			
			
		}
		class ContactHolder{
			public ImageView ivPhoto;
			public TextView tvName;
			public TextView tvMemberCount;
			public TextView tvTitle;
		}
	}
	
	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler{

		WeakReference<GroupView> reference;
		public MyHandler(GroupView activity){
			reference = new WeakReference<GroupView>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			GroupView activity = reference.get();
			// The activity may already be gone when a late result arrives
			if (activity == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case VIEW_STATE_CONTACTS_LOAD_SUCCESS:
				activity.showContactList();
				break;
			case STATE_NO_CONTACT:
				activity.stopLoading();
				activity.showAlert();
				break;
			// Shows the error text and then stops loading. The list is shown only if contacts
			// remain.
			case VIEW_STATE_CONTACTS_ERROR:
				String errorMsg = (String) msg.obj;
				activity.showErrorMessage(errorMsg);
				activity.stopLoading();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
}
