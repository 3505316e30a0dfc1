/*
 * Shows a paged list of WeiKe entries loaded from the server, with a search box and four filter
 * tags for level, subject, version and grade. A pull to refresh or load more runs a Runnable on a
 * single-thread executor. That Runnable calls getHttpPost, which posts the filter ids, search text
 * and page, parses the JSON reply with Gson and sends the outcome as messages to MyHandler.
 * MyHandler then changes `datas` and tells the adapter. Filter choices come back from NewSiftView
 * through onActivityResult and start a new refresh. Tapping a row checks pay status and network
 * type before WeikePlayerActivity opens, and its result raises that row's view count.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.weike.WeikePlayerActivity;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TweetPubWeiKeView extends ListFragment <ArrayList<WeiKeDTO>,WeiKeDTO> implements OnClickListener {
	// 加载失败
	private static final int REQUEST_REFURBISH_ERROR = 1;
	// 加载成功
	private static final int REQUEST_REFURBISH_SUSSECC = 0;
	//加载更多成功
	private static final int REQUEST_MORE_REFURBISH_SUSSECC = 2;
	// 没有更多数据
	private static final int REQUEST_MORE_NO_DATAS = 3;
	/**
	 * Message codes telling MyHandler to disable or enable load more; the request tasks send one
	 * of them before the data message, so the handler sees it first.
	 */
	private static final int NO_MORE_DATA_REFURBISH = 5;
	private static final int HAS_MORE_DATA_REFURBISH = 6;
	/**
	 * Used both as a message code sent from getHttpPost's catch block and as the value compared
	 * with httpUtils.getNetworkType() in onListItemClick.
	 */
	private static final int NETWORK_ERROR = -1;
	/**
	 * Result code from the player screen; onActivityResult uses it to add one to the view count of
	 * the returned row.
	 */
	private static final int REFRESH_TYPE_PALY_TIME = 8;
	// 加载的条数
	private static final int LIMIT = 15;
	/**
	 * Host activity, captured in onCreate and used as the Context for HTTP calls, toasts, dialogs
	 * and intents.
	 */
	private Activity act;
	//当前页码
	private int currentPage = 1;
	//搜索参数
	private String searchParam = null;
	/**
	 * Filter tags: each shows the name of the chosen option, is hidden when nothing is chosen, and
	 * opens the filter screen when clicked.
	 */
	@ViewInject(id=R.id.tvLevelSort)
	private TextView tvLevelSort;
	@ViewInject(id=R.id.tvSubjectSort)
	private TextView tvSubjectSort;
	@ViewInject(id=R.id.tvVersionSort)
	private TextView tvVersionSort;
	@ViewInject(id=R.id.tvGradeSort)
	private TextView tvGradeSort;
	/**
	 * Last selections read from the filter screen's result.
	 */
	private  SiftDTO curGrade;
	private SiftDTO curLevel;
	private SiftDTO curSubject;
	private SiftDTO curVersion;
	/**
	 * Ids sent to the server; a null id leaves that parameter out of the request entirely.
	 */
	private String newGradeId;
	private String newLevelId;
	private String newSubjectId;
	private String newVersionId;
	
	/**
	 * Selected indexes passed back to NewSiftView so it reopens on the same choices.
	 */
	private int curLevelPos=0;
	private int curSubjectPos=0;
	private int curVersionPos=0;
	private int curGradePos=0;
	
	/**
	 * Option lists that go to the filter screen and come back from it; each is cleared and
	 * refilled on every filter result.
	 */
	private ArrayList<SiftDTO> tempLevelList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSubjectList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempVersionList = new ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempGradeList = new ArrayList<SiftDTO>();
	private AppContext appContext;
	/**
	 * Rows behind the adapter: a refresh replaces them, load more appends to them.
	 */
	private ArrayList<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
	private LoadingDialog dialogLoading;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private DisplayHeaderViewListener mDisplayHeaderViewListener;
	private InputMethodManager imm;
	
	private EditText etSearch;
	private ImageView img_delete;
	private Button btn_search;
	private FrameLayout search_content_layout;
	@Inject
	private HttpUtils httpUtils;
	/**
	 * Request address, built on the first request and reused after that.
	 */
	private String url;
	private String tvWeiKeScanStr;
	private Resources res;
	/**
	 * Caches resources, the application, the inflater and the view-count format string before any
	 * view exists, so later code can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity(); 
		res = act.getResources();
		appContext = (AppContext) act.getApplication();
		bitmapManager = AppContext.getInstance().getBitmapManager();
		inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		tvWeiKeScanStr = act.getResources().getString(R.string.tv_item_pub_weike_scan);
	}
	
	/**
	 * Stores the given index in the argument bundle under the key "index".
	 */
	public static TweetPubWeiKeView newInstance(int index) {
		TweetPubWeiKeView f = new TweetPubWeiKeView();
	    Bundle args = new Bundle();
	    args.putInt("index", index);
	    f.setArguments(args);
	    return f;
	}
	
	/**
	 * Binds the search header and wires its listeners, creates the loading dialog and hooks the
	 * filter tags through init.
	 */
	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View view) {
		super.onCreateView(inflater, view);
		imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);//这个方法是获得InputMethodManager，他是管理输入法的
		search_content_layout = (FrameLayout)view.findViewById(R.id.search_content_layout);
		View headerSeacher =  view.findViewById(R.id.header_seacher_layout);
		etSearch = (EditText) headerSeacher.findViewById(R.id.et_search);//实例化输入框
		etSearch.setHint(R.string.et_openweike_search_hint);
		img_delete = (ImageView)headerSeacher.findViewById(R.id.img_delete);
		btn_search = (Button)headerSeacher.findViewById(R.id.btn_search);//实例化搜索按钮 
		// The search button stays hidden until afterTextChanged or displayHeaderView shows it.
		btn_search.setVisibility(View.GONE);
		etSearch.addTextChangedListener(new onTextWatcher());
		img_delete.setOnClickListener(new onClearETSeacherListener());
		btn_search.setOnClickListener(new onSeacherListener());
		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);
		init();
		// A touch on the search box hides the outer header and shows the overlay and keyboard.
		// Returning false lets the EditText still handle the touch itself.
		etSearch.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mDisplayHeaderViewListener != null) {
					displayHeaderView(false);
					etSearch.setFocusable(true);
					etSearch.setFocusableInTouchMode(true);
					etSearch.requestFocus();
					showSoftInput();
				}
				return false;
			}
		});
		// A tap on the overlay leaves search mode and closes the keyboard.
		search_content_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDisplayHeaderViewListener!=null){
					displayHeaderView(true);
					hideSoftInput(v);
				}
			}

			
		});
	}
	
	/**
	 * If the user pages away while the search overlay is showing, this restores the header and
	 * hides the keyboard. The null check covers calls made before onCreateView.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser&&search_content_layout!=null&&search_content_layout.getVisibility()==View.VISIBLE){
			displayHeaderView(true);
			hideSoftInput(etSearch);
		}
	}
	/**
	 * The list position counts header rows, so the header count is subtracted to index `datas`;
	 * with one header, tapping position 3 reads datas.get(2).
	 */
	@Override
	public void onListItemClick(ListView l, View v, final int position,long id) {
		super.onListItemClick(l, v, position, id);
		final int mPostion = position - mListView.getHeaderViewsCount();
		if ( datas.get(mPostion).isNeedPay() ) {
			UIhelper.showNeedPayDialog(getActivity());
		} else {
			// With no network a warning is shown, a type of 1 opens the player at once, and any
			// other type asks for confirmation first.
			int networkType = httpUtils.getNetworkType();
			if (NETWORK_ERROR == networkType) {
				FoxToast.showWarning(act, R.string.ex_network_error, 0);
			} else if (1 == networkType) {
				gotoPlayerView(datas.get(mPostion), mPostion);
			} else {
				// The dialog is kept in a field so its button listeners can hide it.
				dialogIntent = new FoxConfirmDialog(act, R.string.network_notice, R.string.network_not_wifi);
		    	dialogIntent.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoPlayerView(datas.get(mPostion), mPostion);	
						dialogIntent.hide();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogIntent.hide();
					}
				}).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancle);;
				if(dialogIntent!=null){
					dialogIntent.show();
				}
			}
			
		}
	}
	//下拉框初始化
	void init() {
		// All four tags go to this fragment's onClick, which opens the filter screen for any of
		// them.
		tvGradeSort.setOnClickListener(this);
		tvSubjectSort.setOnClickListener(this);
		tvVersionSort.setOnClickListener(this);
		tvLevelSort.setOnClickListener(this);
	}
	//搜索控制
	private void displayHeaderView(boolean isDisplay){
		// Does nothing without a listener. When true, the outer header shows and the search button
		// and overlay hide. When false, the overlay shows and the button reads Cancel for an empty
		// box or Search otherwise; onSeacherListener relies on that label.
		if (mDisplayHeaderViewListener != null) {
			mDisplayHeaderViewListener.display(isDisplay);
			if(isDisplay){
				btn_search.setVisibility(View.GONE);
				search_content_layout.setVisibility(View.GONE);
			}else {
				btn_search.setVisibility(View.VISIBLE);
				if(StringUtils.isEmpty(etSearch.getText()+"")){
					btn_search.setText(R.string.cancel);
				}else{
					btn_search.setText(R.string.search);
				}
				search_content_layout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Dropping searchParam makes the next request leave out the search text; this does not reload
	 * the list by itself.
	 */
	private void clearETSearch(){
		img_delete.setVisibility(View.GONE);
		btn_search.setVisibility(View.GONE);
		searchParam = null;
	}
	/**
	 * Loads page one. More than 14 items (a full LIMIT page) turns load more on; fewer turns it
	 * off. A null result, from an exception or a non-JSON reply, sends only the error message.
	 */
	private Runnable requestDatasTask = new Runnable() {

		@Override
		public void run() {
			ArrayList<WeiKeDTO> tempDatas = getHttpPost(1);
			if (tempDatas != null && tempDatas.size() > 0) {
				if (tempDatas.size() > 14) {
					mHandler.sendEmptyMessage(HAS_MORE_DATA_REFURBISH);
				} else {
					mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
				}
				Message msg = new Message();
				msg.what = REQUEST_REFURBISH_SUSSECC;
				msg.obj = tempDatas;
				mHandler.sendMessage(msg);
			} else {
				// A non-null empty list is sent as a success first, so old rows are cleared before
				// the empty state appears.
				if (tempDatas != null) {
					mHandler.obtainMessage(REQUEST_REFURBISH_SUSSECC, tempDatas).sendToTarget();
				}
				mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);
			}
		}
	};
	
	/**
	 * Loads currentPage, which requestMoreDatas has already raised. A page shorter than LIMIT is
	 * taken as the last one; a null or empty result only turns load more off.
	 */
	private Runnable requestMoresDatasTask = new Runnable() {

		@Override
		public void run() {
			ArrayList<WeiKeDTO> tempDatas = getHttpPost(currentPage);
			if (tempDatas != null && tempDatas.size() > 0) {
				if (tempDatas.size() < 15) {
					mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
				} else {
					mHandler.sendEmptyMessage(HAS_MORE_DATA_REFURBISH);
				}
				Message msg = new Message();
				msg.what = REQUEST_MORE_REFURBISH_SUSSECC;
				msg.obj = tempDatas;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(NO_MORE_DATA_REFURBISH);
			}
		}
	};
	/**
	 * Submits the page-one task to the shared executor.
	 */
	private void requestDatas(){
		getExecutor().execute(requestDatasTask);
	}
	private ExecutorService exec;
	/**
	 * Creates the executor on first use, and again after onDestroyView has shut it down. With one
	 * thread, refresh and load-more tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService getExecutor() {
		if (exec == null || exec.isShutdown()) {
			exec = Executors.newSingleThreadExecutor();
		}
		return exec;
	}

	private void requestMoreDatas(){
		// The page is raised on the calling thread before the task runs and reads it on the worker
		// thread.
		currentPage++;
		getExecutor().execute(requestMoresDatasTask);
	}
	
	/**
	 * Adds only the non-null filter ids and search text, and always adds page and limit. With only
	 * a level chosen on page 2, the map holds levelId, page=2 and limit=15. Returns null for a
	 * non-JSON reply or on any exception; an exception also sends NETWORK_ERROR.
	 */
	private ArrayList<WeiKeDTO> getHttpPost(int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		if(newLevelId!=null){
			params.put("levelId", newLevelId);
		}
		if(newSubjectId!=null){
			params.put("subjectId", newSubjectId);
		}
		if(newVersionId!=null){
			params.put("versionId", newVersionId);
		}
		if(newGradeId!=null){
			params.put("gradeId", newGradeId);
		}
		if(searchParam!=null){
			params.put("searchParam", searchParam);
		}
	    params.put("page", page);
	    params.put("limit", LIMIT);
	    ArrayList<WeiKeDTO> weiKeDatas = null;
	    if(url==null){
	    	StringBuilder stringBuilder = new StringBuilder();
		    // Address is the httpUtils host followed by a fixed service path.
		    stringBuilder.append(httpUtils.getHost());
		    stringBuilder.append("services/lexin/global/micro/resource/list/");
		    url = stringBuilder.toString();
	    }
		try {
			String result = httpUtils.httpPostForString(act, url, params, null);
			if (StringUtils.isJson(result)) {
				Gson gson = new Gson();
				// The TypeToken keeps the element type, so Gson builds WeiKeDTO objects rather
				// than generic maps.
				Type type = new TypeToken<ArrayList<WeiKeDTO>>() {}.getType();
				weiKeDatas = gson.fromJson(result, type);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(NETWORK_ERROR);
			e.printStackTrace();
		}
		return weiKeDatas;
	}
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}
	//筛选界面
	public void startActivity(){
		// Opens NewSiftView with the current indexes and option lists under request code 0. Its
		// reply, with result code 10001, is handled in onActivityResult.
		if(act!=null){
			Intent intent = new Intent();
	    	intent.setClass(act, NewSiftView.class);
	    	intent.setAction("action_open_weik");
	    	Bundle b = new Bundle();
	    	b.putInt("curLevelIndex", curLevelPos);
	    	b.putInt("curSubjectIndex", curSubjectPos);
	    	b.putInt("curVersionIndex", curVersionPos);
	    	b.putInt("curGradeIndex", curGradePos);
	    	b.putSerializable("tempLevel", tempLevelList);
	    	b.putSerializable("tempSubject", tempSubjectList);
	    	b.putSerializable("tempVersion", tempVersionList);
	    	b.putSerializable("tempGrade", tempGradeList);
	    	intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * When the view count is positive it is copied into the clicks field as text. The bundle
	 * carries the DTO, its module id, the list position (returned later under "position") and the
	 * flag PubWeiKe=1.
	 */
	private void gotoPlayerView(WeiKeDTO weiKeDTO, int position) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if ( weiKeDTO != null && weiKeDTO.getViews() > 0 ) {
			weiKeDTO.setClicks(weiKeDTO.getViews()+"");
		}
		b.putParcelable("WeiKeDTO", weiKeDTO);
		b.putString("MicroId", weiKeDTO.getResourceModuleId());
		b.putInt("Position", position);
		b.putInt("PubWeiKe", 1);
		intent.setClass(act, WeikePlayerActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Dispatches on resultCode, not requestCode, because both screens opened here use request code
	 * 0. A null intent is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
			// Updates the local count rather than reloading: with ten rows and position 4
			// returned, row 4's views go from 7 to 8, if the position is in range.
			case REFRESH_TYPE_PALY_TIME:
				Bundle bundle = data.getExtras();
				if ( bundle != null ) {
					int pubPosition = bundle.getInt("position");
					if ( datas != null && datas.size() > pubPosition ) {
						datas.get(pubPosition).setViews(datas.get(pubPosition).getViews() + 1);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Filter result: resets to page one and clears the search. Then, for each of the four
			// dimensions, it reads the index, the chosen item and the option list, and either
			// shows the tag and stores the id or hides the tag and nulls the id.
			case 10001:
				currentPage=1;
				clearETSearch();
				// Clearing the text also fires afterTextChanged, which runs clearETSearch again.
				etSearch.setText("");
				Bundle b = data.getExtras();
				if(b!=null){
					//Level
		    		curLevelPos = b.getInt("curLevelIndex");
		    		curLevel = (SiftDTO)b.getSerializable("curLevel");
		    		tempLevelList.clear();
		    		// The stored list is refilled in place; if the key is missing it stays empty.
		    		if ((ArrayList<SiftDTO>) b.getSerializable("tempLevel") != null){
		    			tempLevelList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempLevel"));
					}
		    		if(curLevel!=null){
		    			tvLevelSort.setVisibility(View.VISIBLE);
		    			tvLevelSort.setText(curLevel.getName());
		    			newLevelId = curLevel.getId();
		    		}else{
		  				tvLevelSort.setVisibility(View.GONE);
		  				newLevelId=null;
					}
		    		
		    		//Subject
		    		curSubjectPos = b.getInt("curSubjectIndex");
		    		curSubject = (SiftDTO)b.getSerializable("curSubject");
		    		tempSubjectList.clear();
		    		if ((ArrayList<SiftDTO>) b.getSerializable("tempSubject") != null){
		    			tempSubjectList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempSubject"));
					}
		    		if(curSubject!=null){
		    			tvSubjectSort.setVisibility(View.VISIBLE);
	  					tvSubjectSort.setText(curSubject.getName());
	  					newSubjectId = curSubject.getId();
		    		}else{
		    			tvSubjectSort.setVisibility(View.GONE);
	  					newSubjectId=null;
		    		}
		    		
		    		//Version
		    		curVersionPos = b.getInt("curVersionIndex");
		    		curVersion = (SiftDTO)b.getSerializable("curVersion");
		    		tempVersionList.clear();
		    		if ((ArrayList<SiftDTO>) b.getSerializable("tempVersion") != null){
		    			tempVersionList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempVersion"));
					}
		    		if(curVersion!=null){
		    			tvVersionSort.setVisibility(View.VISIBLE);
	  					tvVersionSort.setText(curVersion.getName());
	  					newVersionId = curVersion.getId();
		    		}else{
		    			tvVersionSort.setVisibility(View.GONE);
		    			newVersionId=null;
		    		}
		    		
		    		//Grade
		    		curGradePos = b.getInt("curGradeIndex");
		    		curGrade = (SiftDTO)b.getSerializable("curGrade");
		    		tempGradeList.clear();
		    		if ((ArrayList<SiftDTO>) b.getSerializable("tempGrade") != null){
		    			tempGradeList.addAll((ArrayList<SiftDTO>) b.getSerializable("tempGrade"));
					}
		    		if(curGrade!=null){
		    			tvGradeSort.setVisibility(View.VISIBLE);
		    			tvGradeSort.setText(curGrade.getName());
		    			newGradeId = curGrade.getId();
		    		}else{
		  				tvGradeSort.setVisibility(View.GONE);
		  				newGradeId=null;
					}
		    		// Starts a list refresh so the new filter ids are used.
		    		mListView.startRefresh();
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvGradeSort:
			case R.id.tvSubjectSort:
			case R.id.tvLevelSort:
			case R.id.tvVersionSort:
				startActivity();
				break;
			default:break;
		}
	}
	
	/**
	 * Without a listener, the search box touch, the overlay click and displayHeaderView all do
	 * nothing.
	 */
	public DisplayHeaderViewListener getDisplayHeaderViewListener() {
		return mDisplayHeaderViewListener;
	}

	/**
	 * The owner must set this before search mode can show or hide the outer header.
	 */
	public void setDisplayHeaderViewListener(
			DisplayHeaderViewListener mDisplayHeaderViewListener) {
		this.mDisplayHeaderViewListener = mDisplayHeaderViewListener;
	}
	private FoxConfirmDialog dialogIntent ;
	 /**
	  * Takes its window token from the view passed in; any exception is printed and swallowed.
	  */
	 private void hideSoftInput(View v){
		if (imm != null) {// 一般来说不应为空吧
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Toggles the keyboard, so it shows when hidden; any exception is printed and swallowed.
	 */
	private void showSoftInput(){
		if (imm != null) {// 一般来说不应为空吧
			try {
				imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * shutdownNow interrupts a running request and drops queued ones. getExecutor makes one first
	 * if none exists, and the next request creates a fresh executor.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getExecutor().shutdownNow();
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.tweet_pub_weike_layout;
	}
	
	/**
	 * Runs request results on the thread that created it and holds the fragment through a
	 * WeakReference. Refresh success replaces the rows, load-more success appends them, and a
	 * network error stops both indicators and shows the empty state only when there are no rows.
	 */
	static class MyHandler extends Handler {

		 WeakReference<TweetPubWeiKeView> reference;
	     @SuppressWarnings("unused")
	     public MyHandler(TweetPubWeiKeView activity) {
	         reference = new WeakReference<TweetPubWeiKeView>(activity);
	     }
	     @Override
	     public void handleMessage(Message msg) {
	    	
	    	 // The fragment is read from the weak reference each time a message is handled.
	    	 TweetPubWeiKeView activity = reference.get();  
	    	 switch (msg.what) {
				case REQUEST_REFURBISH_SUSSECC:
					activity.mListView.stopRefresh();
					activity.datas.clear();
					activity.datas.addAll((ArrayList<WeiKeDTO>)msg.obj);
					activity.getAdapter().notifyDataSetChanged();
				break;
				case REQUEST_REFURBISH_ERROR:
					activity.mListView.stopRefresh();
					activity.updateEmptyStatus(true);
				break;
				case NETWORK_ERROR:
					activity.mListView.stopRefresh();
					activity.mListView.stopLoadMore();
					// Keeps rows already on screen after a failure, and shows the empty view only
					// when there are none.
					if (CollectionUtils.isEmpty(activity.datas)) {
						activity.updateEmptyStatus(true);	
					}
					FoxToast.showWarning(activity.appContext, activity.res.getString(R.string.ex_network_error), Toast.LENGTH_SHORT);
				break;						
				case HAS_MORE_DATA_REFURBISH:
					activity.mListView.setPullLoadEnable(activity);
				break;	
				case NO_MORE_DATA_REFURBISH:
					activity.mListView.stopLoadMore();
					activity.mListView.disablePullLoad();
				break;	
				case REQUEST_MORE_REFURBISH_SUSSECC:
					activity.datas.addAll((ArrayList<WeiKeDTO>)msg.obj);
					activity.mListView.stopLoadMore();
					activity.getAdapter().notifyDataSetChanged();
				break;
				case REQUEST_MORE_NO_DATAS:
					activity.mListView.stopRefresh();
					activity.mListView.setLoadFailed();
				break;
				// Sent by onRefresh so the list scrolls back to the top before new data arrives.
				case R.id.VIEW_TWEETS_REFRESH_TOP:
					activity.mListView.setSelection(0);
				break;
				default:
				break;
			}
	         super.handleMessage(msg);
	    }
	}
	/**
	 * Emptying the box fires afterTextChanged, which clears searchParam before the refresh starts.
	 */
	private class onClearETSeacherListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			etSearch.setText("");
			mListView.startRefresh();
		}

	}

	/**
	 * The button label decides the action: Search stores the typed text as searchParam and
	 * refreshes, Cancel only leaves search mode. The header is restored in both cases.
	 */
	private class onSeacherListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			hideSoftInput(v);
			if(btn_search.getText().toString().equals(getString(R.string.search))){
				searchParam = etSearch.getText().toString();
				mListView.startRefresh();
			}
			displayHeaderView(true);
		}
	}
	/**
	 * Typing never starts a search by itself; it only toggles the delete and search controls.
	 */
	private class onTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides both controls and drops searchParam; any other text shows them and
			// labels the button Search.
			if ("".equals(s.toString())) {
				clearETSearch();
			} else {
				img_delete.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				btn_search.setText(R.string.search);
			}
		}

	}

	/**
	 * Injected list that drives refresh and load more through onRefresh and onLoadMore.
	 */
	@ViewInject(id=R.id.listview)
	private IXListView mListView;
	
	private DefaultAdapter adapter;

	/**
	 * Row views are cached in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView img_video_thumb;
		private ImageView iv_isvip ;
		private TextView tv_video_name;
		private TextView tv_author;
		private TextView tv_school;
		private TextView tv_scan;

	}

	/**
	 * Resets the page, asks the handler to scroll to the top, submits the page-one task and hides
	 * the empty state while loading.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		requestDatas();
		updateEmptyStatus(false);	
	}

	@Override
	public void onLoadMore() {
		requestMoreDatas();//加载更多网络请求	
	}

	
	@Override
	protected BaseAdapter getAdapter() {
		if(adapter==null){
			adapter = new DefaultAdapter();
		}
		return adapter;
	}

	/**
	 * Rows mirror `datas` directly, and each item id is its position.
	 */
	class DefaultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_pub_weike_layout, null);
				holder = new ViewHolder();
				holder.img_video_thumb = (ImageView) convertView
						.findViewById(R.id.img_video_thumb);
				holder.iv_isvip =(ImageView)convertView.findViewById(R.id.iv_isvip);
				holder.tv_video_name = (TextView) convertView
						.findViewById(R.id.tv_video_name);
				holder.tv_author = (TextView) convertView
						.findViewById(R.id.tv_author);
				holder.tv_school = (TextView) convertView
						.findViewById(R.id.tv_school);
				holder.tv_scan = (TextView) convertView
						.findViewById(R.id.tv_scan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WeiKeDTO weiKeDTO = datas.get(position);
			String resourceId = weiKeDTO.getResourceId();
			// The thumbnail address comes from the resource id, and bitmapManager loads the image
			// into the row.
			String url = Constants.buildVideoThumbnailUrl(httpUtils, resourceId);
			bitmapManager.displayImage(url, holder.img_video_thumb);
			// The VIP badge shows only when isVip equals 1; rows are recycled, so the badge must
			// also be hidden explicitly.
			if(weiKeDTO.getIsVip()==1){
				holder.iv_isvip.setVisibility(View.VISIBLE);
			}else{
				holder.iv_isvip.setVisibility(View.GONE);
			}
			
			holder.tv_video_name.setText(weiKeDTO.getResourceName());
			holder.tv_author.setText(weiKeDTO.getName());
			holder.tv_school.setText(weiKeDTO.getSchoolName());
			// The view count is written through the format string loaded in onCreate.
			holder.tv_scan.setText(String.format(tvWeiKeScanStr,weiKeDTO.getViews())+"");
			return convertView;
		}

	}

	
	/**
	 * Built during field initialisation, so it is bound to the thread that creates the fragment.
	 */
	private MyHandler mHandler = new MyHandler(this);



}
