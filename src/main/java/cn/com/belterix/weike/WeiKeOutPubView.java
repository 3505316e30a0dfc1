/*
 * Fragment that lists public video resources page by page, with a text search box and four filter
 * labels whose choices are made on a separate NewSiftView screen. onRefresh and onLoadMore set the
 * inherited page counter and then call loadWeike, which passes page, LIMIT, the four filter ids
 * and searchParam to WeikePubPresenter. The IWeikePubView callbacks onRefresh(ArrayList),
 * onLoadMore(ArrayList) and showError fill the inherited datas list that DefaultAdapter shows.
 * Filter state sits in the cur*, temp* and new*Id fields, which only onActivityResult writes and
 * startActivity and loadWeike read. Tapping a row opens WeikePlayerActivity, and a payment
 * broadcast marks the list for a refresh on the next onResume.
 */
package cn.com.belterix.weike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.SiftDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.DisplayHeaderViewListener;
import cn.com.belterix.clover.view.NewSiftView;
import cn.com.belterix.clover.view.fragment.ListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.weike.mvp.presenter.WeikePubPresenter;
import cn.com.belterix.weike.mvp.view.IWeikeView;

import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeiKeOutPubView extends ListFragment<ArrayList<WeiKeDTO>,WeiKeDTO> implements View.OnClickListener, IWeikeView.IWeikePubView{
	/**
	 * onActivityResult treats this result code as a finished play and adds one to the view count
	 * of the row at the returned position.
	 */
	private static final int REFRESH_TYPE_PALY_TIME = 8;// 播放一次，刷新列表点击数
	private Activity act;
	private AppContext appContext;
	@Bind(R.id.tvLevelSort)
	TextView tvLevelSort;
	@Bind(R.id.tvGradeSort)
	TextView tvGradeSort;
	@Bind(R.id.tvSubjectSort)
	TextView tvSubjectSort;
	@Bind(R.id.tvVersionSort)
	TextView tvVersionSort;
	private EditText etSearch;
	private Button btn_search;
	private ImageView img_delete;
	private FrameLayout search_content_layout;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private LoadingDialog dialogLoading;// 正在加载对话框
	private InputMethodManager imm;

	/**
	 * Page size sent to the presenter; onRefresh(ArrayList) and onLoadMore(ArrayList) compare
	 * against the same 15 to decide whether another page may exist.
	 */
	private static final int LIMIT = 15;
	/**
	 * Built anew on each row tap whose network type is neither -1 nor 1.
	 */
	private FoxConfirmDialog dialogIntent;// 非wifi情况进入播放器提示对话框
	private LayoutInflater inflater;
	private DefaultAdapter adapter;
	// 筛选条件
	private String searchParam = null;
	/**
	 * Selected positions in each filter's option list; sent to NewSiftView so it can reopen with
	 * the same selection, and overwritten from its result.
	 */
	private int curLevelPos=0, curSubjectPos=0, curVersionPos=0, curGradePos=0;
	/**
	 * Selected filter entries as returned from NewSiftView; null means that filter has no choice.
	 */
	private SiftDTO curLevel,curSubject,curVersion,curGrade;
	/**
	 * Option lists passed to NewSiftView and back; each filter result clears them and refills
	 * them.
	 */
	private ArrayList<SiftDTO> tempLevelList=new  ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempSubjectList=new  ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempVersionList=new  ArrayList<SiftDTO>();
	private ArrayList<SiftDTO> tempGradeList=new  ArrayList<SiftDTO>();
	
	/**
	 * Filter ids passed to loadPubWeike; each is null while its filter has no selection.
	 */
	private String newLevelId;
	private String newSubjectId;
	private String newVersionId;
	private String newGradeId;
	
	
	/**
	 * Host callback that shows or hides the header; while it is null, all search-overlay toggling
	 * is skipped.
	 */
	private DisplayHeaderViewListener mDisplayHeaderViewListener;
	/**
	 * Format string from resources, filled with each row's view count in getView.
	 */
	private String tvWeiKeScanStr;


	/**
	 * Reads the inherited datas list live, so any code that changes that list must call
	 * notifyDataSetChanged afterwards.
	 */
	class DefaultAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return datas == null?0:datas.size();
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
				convertView = inflater.inflate(R.layout.item_pub_weike_layout, null);
				holder = new ViewHolder();
				holder.img_video_thumb = (ImageView) convertView.findViewById(R.id.img_video_thumb);
				holder.iv_isvip=(ImageView)convertView.findViewById(R.id.iv_isvip);
				holder.tv_video_name = (TextView) convertView.findViewById(R.id.tv_video_name);
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
				holder.tv_scan = (TextView) convertView.findViewById(R.id.tv_scan);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WeiKeDTO weiKeDTO = datas.get(position);
			String resourceId = weiKeDTO.getResourceId();
			String url = Constants.buildVideoThumbnailUrl(httpUtils,resourceId);
			bitmapManager.displayImage(url, holder.img_video_thumb);
			// Both branches set visibility because a recycled row would otherwise keep the badge
			// state of the item it showed before.
			if (weiKeDTO.getIsVip()==1) {
				holder.iv_isvip.setVisibility(View.VISIBLE);
			}else{
				holder.iv_isvip.setVisibility(View.GONE);
			}
			holder.tv_video_name.setText(weiKeDTO.getResourceName());
			holder.tv_author.setText(weiKeDTO.getName());
			holder.tv_school.setText(weiKeDTO.getSchoolName());
			holder.tv_scan.setText(""+String.format(tvWeiKeScanStr, weiKeDTO.getViews()));
			return convertView;
		}
	}

	/**
	 * Presenter that performs the loads; it receives this fragment as its IWeikePubView.
	 */
	private WeikePubPresenter mPresenter = new WeikePubPresenter(this);

	/**
	 * Holds the fragment only weakly; onRefresh() uses it to scroll the list back to the top.
	 */
	private MyHandler mHandler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		appContext = (AppContext) act.getApplication();
		httpUtils=(HttpUtils)BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = AppContext.getInstance().getBitmapManager();
        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tvWeiKeScanStr=act.getResources().getString(R.string.tv_item_pub_weike_scan);
	}

	/**
	 * Stores the index in the fragment arguments under the key index; nothing in this class reads
	 * it back.
	 */
	public static WeiKeOutPubView newInstance(int index) {  
        WeiKeOutPubView f = new WeiKeOutPubView();  
     
        Bundle args = new Bundle();  
        args.putInt("index", index);  
        f.setArguments(args);  
     
        return f;  
    } 
	
	@Override
	protected int getLayoutResId() {
		return R.layout.tweet_pub_weike_layout;
	}

	@Override
	protected BaseAdapter getAdapter() {
		if (adapter == null) {
			adapter  = new DefaultAdapter();
		}
		return adapter;
	}

	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View view) {
		super.onCreateView(inflater, view);
		imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		search_content_layout = (FrameLayout) view.findViewById(R.id.search_content_layout);
		View headerSeacher = view.findViewById(R.id.header_seacher_layout);
		etSearch = (EditText) headerSeacher.findViewById(R.id.et_search);
		etSearch.setHint(R.string.et_openweike_search_hint);
		img_delete = (ImageView) headerSeacher.findViewById(R.id.img_delete);
		btn_search = (Button) headerSeacher.findViewById(R.id.btn_search);
		// Stays hidden until the user types or opens the overlay.
		btn_search.setVisibility(View.GONE);
		// 监听删除
		etSearch.addTextChangedListener(new onTextWatcher());
		img_delete.setOnClickListener(new onClearETSeacherListener());
		btn_search.setOnClickListener(new onSeacherListener());

		dialogLoading = new LoadingDialog(getActivity());
		dialogLoading.setCanceledOnTouchOutside(false);

		init();

		// Returning false lets the EditText still handle the touch itself, for example to place
		// the cursor.
		etSearch.setOnTouchListener(new View.OnTouchListener() {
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

		search_content_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDisplayHeaderViewListener != null) {
					displayHeaderView(true);
					hideSoftInput(v);
				}
			}
		});
		
		// The receiver only listens for action_pay_success and merely flags a refresh that
		// onResume carries out.
		IntentFilter payIntent = new IntentFilter();
		payIntent.addAction("action_pay_success");
		getActivity().registerReceiver(payReceiver, payIntent);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			if (search_content_layout != null && search_content_layout.getVisibility() == View.VISIBLE) {
				displayHeaderView(true);
				hideSoftInput(etSearch);
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Row positions count header views too; with one header, a tap at position 3 maps to datas
		// index 2.
		int mPostion = position - mListView.getHeaderViewsCount();
		// An item that needs payment only shows the pay prompt. Otherwise the network type
		// decides: -1 shows the network warning, 1 plays at once, and any other value asks for
		// confirmation first.
		if (datas.get(mPostion).isNeedPay()) {
			UIhelper.showNeedPayDialog(getActivity());
		}else{
			int networkType = httpUtils.getNetworkType();
			if (-1 == networkType) {
				FoxToast.showWarning(act, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}else if(1 == networkType){
				gotoPlayerView(datas.get(mPostion),mPostion);
			}else{
				dialogIntent = new FoxConfirmDialog(act,R.string.network_notice,R.string.network_not_wifi);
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
				}).setPositiveButtonText(R.string.dialog_ok)
				.setNegativeButtonText(R.string.dialog_cancle);
				if (dialogIntent!=null) {
					dialogIntent.show();
				}
			}
		}
	}

	/**
	 * Sends taps on all four filter labels to onClick, which opens the filter screen.
	 */
	void init()
	{
		tvGradeSort.setOnClickListener(this);
		tvSubjectSort.setOnClickListener(this);
		tvVersionSort.setOnClickListener(this);
		tvLevelSort.setOnClickListener(this);
	}

	/**
	 * true closes the search overlay and hides the button. false opens the overlay and labels the
	 * button cancel when the field is empty, or search when it is not. onSeacherListener relies on
	 * that label to tell the two actions apart.
	 */
	private void displayHeaderView(boolean isDisplay)
	{
		if (mDisplayHeaderViewListener != null) {
			mDisplayHeaderViewListener.display(isDisplay);
			if (isDisplay) {
				btn_search.setVisibility(View.GONE);
				search_content_layout.setVisibility(View.GONE);
			}else{
				btn_search.setVisibility(View.VISIBLE);
				if (StringUtils.isEmpty(""+etSearch.getText())) {
					btn_search.setText(R.string.cancel);
				}else{
					btn_search.setText(R.string.search);
				}
				search_content_layout.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Drops the text filter so the next load is not narrowed by text; the field's own text is left
	 * for the caller to clear.
	 */
	private void clearETSearch() {
		img_delete.setVisibility(View.GONE);
		btn_search.setVisibility(View.GONE);
		searchParam = null;
	}



	/**
	 * Sends the current page, LIMIT, the four filter ids and searchParam to the presenter;
	 * onRefresh() or onLoadMore() must set page first.
	 */
	private void loadWeike(int type)
	{
		mPresenter.loadPubWeike(page, LIMIT, newLevelId, newSubjectId, newVersionId, newGradeId , searchParam);
	}

	private class onTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		/**
		 * An empty field clears the search state; any text shows the clear icon and a button
		 * labelled search, even while the overlay is closed.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(s.toString())) {
				clearETSearch();
			} else {
				img_delete.setVisibility(View.VISIBLE);
				btn_search.setVisibility(View.VISIBLE);
				btn_search.setText(R.string.search);
			}
		}
	}

	private class onClearETSeacherListener implements View.OnClickListener
	{
		/**
		 * Clearing the text fires afterTextChanged, which nulls searchParam, so the refresh
		 * reloads without a text filter. The button stays visible as cancel only while the overlay
		 * is open.
		 */
		@Override
		public void onClick(View v) {
			etSearch.setText("");
			if (search_content_layout.getVisibility() ==View.VISIBLE) {
				btn_search.setVisibility(View.VISIBLE);
				btn_search.setText(R.string.cancel);
			}else{
				btn_search.setVisibility(View.GONE);
			}
			mListView.startRefresh();
		}
	}

	private class onSeacherListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			hideSoftInput(v);
			if (btn_search.getText().toString().equals(getString(R.string.search))) {
				searchParam = etSearch.getText().toString();
				mListView.startRefresh();
			} 
			displayHeaderView(true);
		}
	}


	/**
	 * Being static, the handler does not implicitly hold the fragment; the weak reference lets the
	 * fragment be collected while messages are still queued.
	 */
	static class MyHandler extends Handler {
		WeakReference<WeiKeOutPubView> reference;

		public MyHandler(WeiKeOutPubView activity) {
			reference = new WeakReference<WeiKeOutPubView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been collected, reference.get() returns null and the message
			// is dropped.
			WeiKeOutPubView activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case R.id.VIEW_TWEETS_REFRESH_TOP:
				activity.mListView.setSelection(0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onRefresh(ArrayList<WeiKeDTO> data) {

			if (data.size() == 0) {
				updateEmptyStatus(true);
			} else {
				updateEmptyStatus(false);
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (data.size() < 15) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(this);
			}
			datas.clear();
			datas.addAll(data);
			adapter.notifyDataSetChanged();
	}
	

	@Override
	public void onLoadMore(ArrayList<WeiKeDTO> data) {
		
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if (data.size() < 15) {
				mListView.disablePullLoad();
			} else {
				mListView.setPullLoadEnable(this);
			}
			datas.addAll(data);
			adapter.notifyDataSetChanged();
	}

	@Override
	public void showError(String message) {
			if (datas.size() == 0)
			{
				updateEmptyStatus(true);
			}
			// The page that failed is asked for again next time.
			if (page > 1)
				page--;
			mListView.setLoadFailed();
			mListView.stopRefresh();
			FoxToast.showWarning(getActivity(),message,Toast.LENGTH_SHORT);
	}

	//播放器界面
	private void gotoPlayerView(WeiKeDTO weiKeDTO,int position)
	{
		// Copies the view count into clicks as a string when it is above zero. It then passes the
		// item, its module id, the list position and PubWeiKe=1 to WeikePlayerActivity with
		// request code 0.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		if (weiKeDTO!=null && weiKeDTO.getViews()>0) {
			weiKeDTO.setClicks(""+weiKeDTO.getViews());
		}
		b.putParcelable("WeiKeDTO", weiKeDTO);
		b.putString("MicroId", weiKeDTO.getResourceModuleId());
		b.putInt("Position", position);
		b.putInt("PubWeiKe", 1);
		intent.setClass(act, WeikePlayerActivity.class);
		intent.putExtras(b);
		this.startActivityForResult(intent, 0);
	}

	/**
	 * Opens NewSiftView with the current filter positions and option lists; the 10001 branch of
	 * onActivityResult reads back the same keys plus the chosen SiftDTO entries. Does nothing
	 * until onCreate has set act.
	 */
	public void startActivity()
	{
		if (act != null) 
		{
			Intent intent = new Intent();
			intent.setClass(act, NewSiftView.class);
			intent.setAction("action_open_weik");
			Bundle b = new Bundle();
			b.putInt("curLevelIndex", curLevelPos);
			b.putInt("curSubjectIndex",curSubjectPos);
			b.putInt("curVersionIndex", curVersionPos);
			b.putInt("curGradeIndex", curGradePos);
			b.putSerializable("tempLevel", tempLevelList);
			b.putSerializable("tempSubject", tempSubjectList);
			b.putSerializable("tempVersion", tempVersionList);
			b.putSerializable("tempGrade", tempGradeList);
			intent.putExtras(b);
			this.startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * Results without data are ignored. The result code picks the branch: REFRESH_TYPE_PALY_TIME
	 * bumps one row's view count, and 10001 applies a new filter selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) 
		{
			switch (resultCode) {
			case REFRESH_TYPE_PALY_TIME://播放后更新列表
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					int pubPosition = bundle.getInt("position");
					// The bounds check ignores an out-of-range position; position 20 with 15 rows
					// changes nothing.
					if (datas != null && datas.size() >pubPosition) {
						datas.get(pubPosition).setViews(datas.get(pubPosition).getViews()+1);
						adapter.notifyDataSetChanged();
					}
				}

				break;

			case 10001:
				// Text search is cleared first, so a filter result replaces any typed query
				// instead of combining with it.
				clearETSearch();
				etSearch.setText("");
				Bundle b = data.getExtras();
				if (b != null) {
					//年级，学期，科目，出版社
					 curLevelPos = b.getInt("curLevelIndex");
					 curLevel=(SiftDTO)b.getSerializable("curLevel");
					 tempLevelList.clear();
					 if (b.getSerializable("tempLevel")!=null) {
						 tempLevelList.addAll((ArrayList)b.getSerializable("tempLevel"));
					 }
					 // All four filters follow the same pattern: a non-null selection shows its
					 // label and sets its id, and null hides the label and clears the id so the
					 // next load leaves that filter out.
					 if (curLevel !=null) {
						 tvLevelSort.setVisibility(View.VISIBLE);
						 tvLevelSort.setText(curLevel.getName());
						 newLevelId = curLevel.getId();
					 }else{
						 tvLevelSort.setVisibility(View.GONE);
						 newLevelId = null;
					 }
					 
					 curSubjectPos = b.getInt("curSubjectIndex");
					 curSubject =(SiftDTO)b.getSerializable("curSubject");
					 tempSubjectList.clear();
					 if(b.getSerializable("tempSubject")!=null){
						 tempSubjectList.addAll((ArrayList)b.getSerializable("tempSubject"));
					 }
					 if (curSubject !=null) {
						 tvSubjectSort.setVisibility(View.VISIBLE);
						 tvSubjectSort.setText(curSubject.getName());
						 newSubjectId = curSubject.getId();
					 }else{
						 tvSubjectSort.setVisibility(View.GONE);
						 newSubjectId = null;
					 }
					 
					 curVersionPos = b.getInt("curVersionIndex");
					 curVersion = (SiftDTO)b.getSerializable("curVersion");
					 tempVersionList.clear();
					 if (b.getSerializable("tempVersion")!=null) {
						 tempVersionList.addAll((ArrayList)b.getSerializable("tempVersion"));
					 }
					 if (curVersion != null) {
						 tvVersionSort.setVisibility(View.VISIBLE);
						 tvVersionSort.setText(curVersion.getName());
						 newVersionId = curVersion.getId();
					 }else{
						 tvVersionSort.setVisibility(View.GONE);
						 newVersionId = null;
					 }
					 
					 curGradePos = b.getInt("curGradeIndex");
					 curGrade = (SiftDTO)b.getSerializable("curGrade");
					 tempGradeList.clear();
					 if (b.getSerializable("tempGrade")!=null) {
						 tempGradeList.addAll((ArrayList)b.getSerializable("tempGrade"));
					 }
					 if (curGrade != null) {
						 tvGradeSort.setVisibility(View.VISIBLE);
						 tvGradeSort.setText(curGrade.getName());
						 newGradeId = curGrade.getId();
					 }else{
						 tvGradeSort.setVisibility(View.GONE);
						 newGradeId = null;
					 }
					// Starts a list refresh that uses the new filter ids and a null searchParam.
					mListView.startRefresh();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * All four labels open the same filter screen; taps on any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSubjectSort:
		case R.id.tvLevelSort:
		case R.id.tvGradeSort:
		case R.id.tvVersionSort:
				startActivity();
			break;
		default:
			break;
		}
	}

	public DisplayHeaderViewListener getDisplayHeaderViewListener() {
		return mDisplayHeaderViewListener;
	}

	public void setDisplayHeaderViewListener(
			DisplayHeaderViewListener mDisplayHeaderViewListener) {
		this.mDisplayHeaderViewListener = mDisplayHeaderViewListener;
	}

	/**
	 * Row view cache that getView stores in each row view's tag.
	 */
	private static class ViewHolder
	{
		private ImageView img_video_thumb,iv_isvip;
		private TextView tv_video_name,tv_author,tv_school,tv_scan;
	}

	/**
	 * Exceptions from the input method manager are printed and ignored; does nothing until
	 * onCreateView has set imm.
	 */
	private void hideSoftInput(View v) {
		if(null != imm) {
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state instead of forcing it open; the field's touch
	 * listener calls this.
	 */
	private void showSoftInput() {
		if (null != imm) {
			try {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY); 			} catch (Exception e) {
					e.printStackTrace();
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Unregisters the payment receiver and swallows any exception, such as the one thrown when the
	 * receiver was never registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(payReceiver);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Restarts from page 1, hides the empty view, posts a scroll-to-top to mHandler and then
	 * loads.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		updateEmptyStatus(false);
		mHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
		loadWeike(273);
	}
	/**
	 * For example, once page 2 has loaded, this requests page 3.
	 */
	@Override
	public void onLoadMore()
	{
		// page is incremented before loading and is rolled back if the request fails.
		page++;
		loadWeike(272);
	}
	
	
	/**
	 * Performs the refresh that payReceiver flagged, once, then clears the flag so a later resume
	 * does not reload again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (refreshDataAfterPay) {
			mListView.startRefresh();
			refreshDataAfterPay = false;
		}
	}

	/**
	 * Only records the payment; the reload itself waits for onResume.
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_pay_success".equals(intent.getAction())) {
				refreshDataAfterPay = true;
			}
		}
	};
	
	/**
	 * payReceiver sets this flag, and onResume consumes and resets it.
	 */
	private boolean refreshDataAfterPay = false;
}
