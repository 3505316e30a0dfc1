/*
 * Shows the comments on one micro-lesson video, and lets a user who passes isAuth post a comment,
 * reply to one or delete one. Loading, sending and deleting run as Runnables on the app executor,
 * and each reports back by sending a message code to a static Handler. That Handler holds the
 * fragment through a weak reference and applies each result to the views and the shown list. A
 * tapped row is kept in weiKeCommentItem, and the popup's reply and delete actions and the send
 * button all read it. The fragment is retained, so the lesson and flag set by newInstance outlast
 * a rotation.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.WeiKeCommPopupWindow;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocFragment;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 微课评论界面
 */
public class WeiKeCommentFragment extends FoxIocFragment implements View.OnClickListener {
		
	@ViewInject(id = R.id.listView)
	private ListView listView;
	
	@ViewInject(id = R.id.parent_layout)
	private RelativeLayout parentLayout;
	
	@ViewInject(id = R.id.tvInfo)
	private TextView tvInfo;
	
	private WeiKeDTO weiKeDTO;
	
	/**
	 * Backing list that the adapter reads. The handler replaces or extends it, and every change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<WeiKeCommentDTO> weiKeCommentDTODatas = new ArrayList<WeiKeCommentDTO>();
	/**
	 * Holds the latest load result from the executor thread; the handler copies it into the shown
	 * list through msg.obj.
	 */
	private ArrayList<WeiKeCommentDTO> tempWeiKeCommentDTODatas = new ArrayList<WeiKeCommentDTO>();
	
	/**
	 * Passed to the load call; when it is 1, a send uses the module type "global_micro", otherwise
	 * null.
	 */
	private int weiKeFlag;
	
	 private Activity act;
	 
	 private View view;
	 
	 private BitmapManager bitmapManager;
	 private AppContext appContext;
	 
	 private WeiKeCommentAdapter adapter;
	 
	 private WeiKeCommPopupWindow window;
	 
	 /**
	  * Comment last tapped in the list, which is the target of reply and delete. When it is null,
	  * a send posts a new top-level comment.
	  */
	 private WeiKeCommentDTO weiKeCommentItem;
	 
	 private HttpUtils httpUtils;
	 
	 private InputMethodManager imm;
	 
	 private BeanFactory beanFactory;
	 
	 private Resources res;
	 
	 private EditText etSearch;
	 
	 private ImageView img_delete;
	 
	 private Button btn_comment;
	 
	 /**
	  * 加载数据失败
	  */
	 private static final int NO_DATA_CHANGED                = -1;
	 
	 /**
	  * 加载数据成功
	  */
	 private static final int LOAD_DATAS_SUCCESS             =  0;
	 
	 /**
	  * 发送评论成功
	  */
	 private static final int SEND_COMMENT_SUCCESS           =  1;
	 
	 /**
	  * 发送评论失败
	  */
	 private static final int SEND_COMMENT_ERROR             =  2;
	 
	 /**
	  * 删除评论
	  */
	 private static final int DELETE_COMMENT                 =  3;
	 
	 /**
	  * 网络链接异常
	  */
	 private static final int NETWORK_ERROR                  =  4; 
	 
	 @Inject
	 private TweetService tweetService;
	
	 /**
	  * Results arrive here as message codes. Because the reference is weak, a queued message does
	  * not keep a gone fragment alive; handleMessage then returns early.
	  */
	 private MyHandler mHandler = new MyHandler(this);
	 
	 /**
	  * Fields are set directly rather than through arguments; setRetainInstance keeps the
	  * instance, and so these values, across a configuration change.
	  */
	 public static WeiKeCommentFragment newInstance(WeiKeDTO weiKeDTO,int weiKeFlag){
		 WeiKeCommentFragment details = new WeiKeCommentFragment();
		 details.setRetainInstance(true);
		 details.weiKeDTO     = weiKeDTO;
		 details.weiKeFlag    = weiKeFlag;
		 return details;
	 }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = getActivity();
		res = act.getResources();
		appContext = (AppContext) act.getApplication();
		bitmapManager = AppContext.getInstance().getBitmapManager();
		// The bean factory is built once per instance; httpUtils from it is used for network
		// checks and icon URLs.
		if(beanFactory == null){
			beanFactory = new XmlBeanFactory("beans.xml",getActivity().getApplicationContext());
			httpUtils = (HttpUtils)beanFactory.getBean("httpUtils");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The retained fragment is attached again to the activity a rotation makes: it takes that
		// activity, and drops the view and popup made with the old one, so onCreateView builds
		// them anew.
		act = getActivity();
		view = null;
		window = null;
	}
	
	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		// The inflated view is cached, and setup runs only when it is made for an activity. On
		// later calls the cached view is detached from its old parent so it can be attached again,
		// because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.weike_comment_layout, null);
			// The fragment is passed as the popup's listener; onClick below handles the reply,
			// send, delete and cancel ids.
			window = new WeiKeCommPopupWindow(getActivity(),appContext.getHost().getId(),parentLayout);
			window.initEvent(this);
			imm = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			View headerComment = view.findViewById(R.id.header_comment);
			etSearch = (EditText) headerComment.findViewById(R.id.et_comment);
	    	View etSearchParent = headerComment.findViewById(R.id.et_comment_parent);
	    	img_delete = (ImageView) headerComment.findViewById(R.id.img_delete);
	    	btn_comment = (Button) headerComment.findViewById(R.id.btn_comment);
	    	// A user who fails isAuth gets no input box, and tapping its container opens the
	    	// join-class dialog. Only a user who passes gets the text watcher.
	    	if(!isAuth()){
	    		etSearchParent.setOnClickListener(new onForceListener());
	    		etSearch.setVisibility(View.GONE);
	    	}else{
	    		etSearch.addTextChangedListener(new onTextWatcher());
	    	}
	    	img_delete.setOnClickListener(new onClearETListener());
	    	btn_comment.setOnClickListener(new onSendCommListener());
			adapter = new WeiKeCommentAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new mOnItemClickListener());
			// Loads comments once per new view; setUserVisibleHint reloads them again whenever the
			// page is shown.
			loadData();
		}else{
			if (view.getParent() instanceof ViewGroup) {
		          ((ViewGroup) view.getParent()).removeAllViews(); 
		   }
		}
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads only after the view is built (etSearch is set), because the load result needs
		// the adapter and list to exist.
		if(isVisibleToUser && weiKeDTO!=null){
			if(etSearch!=null){
				loadData();
			}
		}  
	}
	
	public void setEtFocusable(){
		etSearch.setFocusable(true);  
		etSearch.setFocusableInTouchMode(true);  
		etSearch.requestFocus();  
	}
	
	private void loadData(){
		appContext.getExecutor().execute(loadDataTask);
	}
	
	private void sendComment(String replyId,String moduleType,String msg){
		appContext.getExecutor().execute(new Sender(replyId,moduleType,msg));
	}
	
	private void deleteComment(String replyId){
		appContext.getExecutor().execute(new Deleter(replyId));
	}
	
	private boolean isAuth(){
		return  appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}
	
	/**
	 * Hides the clear and send buttons, restores the default hint, and drops the selected comment,
	 * so the next send is top-level.
	 */
	private void clearETComment(){
		img_delete.setVisibility(View.GONE);
		btn_comment.setVisibility(View.GONE);
		etSearch.setHint(res.getString(R.string.comment_et_search_hint));
		weiKeCommentItem = null;
	}
	
	private void hideSoftInput(View v) {
		if(imm!=null){
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showSoftInput(){
		if(imm!=null){
			try {
				// toggleSoftInput shows the keyboard when it is hidden, but hides it if it is
				// already up.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the keyboard through btn_comment's window token when the page is paused.
		hideSoftInput(btn_comment);
	}
	
	class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count header views, so these are subtracted to index the data list;
			// for example, with one header, position 3 becomes index 2.
			int i = position - listView.getHeaderViewsCount();
			weiKeCommentItem = weiKeCommentDTODatas.get(i);
			window.show(weiKeCommentItem.getUid());
		}
		
	}
	
	class WeiKeCommentAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private ImageSpanUtils imageSpanUtils;
		
		private WeiKeCommentAdapter(){
			inflater = LayoutInflater.from(getActivity());
			imageSpanUtils = new ImageSpanUtils();
		}

		@Override
		public int getCount() {
			return weiKeCommentDTODatas==null ? 0 : weiKeCommentDTODatas.size();
		}

		@Override
		public Object getItem(int position) {
			return weiKeCommentDTODatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.weike_comment_item, null);
				holder = new ViewHolder();
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.layout_def = (LinearLayout) convertView.findViewById(R.id.layout_def);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			WeiKeCommentDTO item = weiKeCommentDTODatas.get(position);
			holder.tv_name.setText(item.getName());
			bitmapManager.displayRoundImage(Constants.buildVideoCommentIconUrl(httpUtils,item.getUid()), holder.img_icon, R.drawable.default_student);
			String author = item.getAuthor();
			// The author row is hidden when there is no author; otherwise it is shown with the
			// author text.
			if(author==null){
				holder.layout_def.setVisibility(View.GONE);
			}else{
				holder.layout_def.setVisibility(View.VISIBLE);
				holder.tv_author.setText(author);
			}
			imageSpanUtils.setImgTextView(holder.tv_msg, item.getMessage());
			// Dateline is multiplied by 1000L to turn seconds into milliseconds, for example
			// 1,500,000 s → 1,500,000,000 ms. The long literal keeps the product in long
			// arithmetic.
			holder.tv_date.setText(DateUtils.getDateToStr(item.getDateline()*1000L));
			return convertView;
		}
		
		class ViewHolder{
			ImageView img_icon;
			TextView tv_name;
			TextView tv_msg;
			TextView tv_author;
			TextView tv_date;
			LinearLayout layout_def;
		}
	}
	
	private Runnable loadDataTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the executor thread. A null result and any exception both send
				// NO_DATA_CHANGED, which shows tvInfo.
				tempWeiKeCommentDTODatas = tweetService.loadCommentOfWeikeVideo(weiKeDTO.getId(), weiKeFlag, getActivity().getApplicationContext());
				if( tempWeiKeCommentDTODatas!=null){
					Message msg = mHandler.obtainMessage();
					msg.what = LOAD_DATAS_SUCCESS;
					msg.obj = tempWeiKeCommentDTODatas;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(NO_DATA_CHANGED);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(NO_DATA_CHANGED);
				e.printStackTrace();
			}
		}
	};
	
	private class Sender implements Runnable {
		
		String replyId;
		String moduleType;
		String msg;

		private Sender(String replyId,String moduleType,String msg) {
			this.replyId    = replyId;
			this.moduleType = moduleType;
			this.msg        =  msg;
		}
		
		@Override
		public void run() {
			try {
				// A null replyId posts a top-level comment. A null result or a TweetException
				// sends SEND_COMMENT_ERROR, and an HttpException sends NETWORK_ERROR; each of
				// these, like success, turns the send button back on.
				WeiKeCommentDTO tempWeiKeComment = tweetService.sendCommentOfWeike(
						appContext.getHost().getId(),weiKeDTO.getId(),replyId,moduleType,msg,act);
				if(tempWeiKeComment!=null){
					Message msg = new Message();
					msg.what = SEND_COMMENT_SUCCESS;
					msg.obj = tempWeiKeComment;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(SEND_COMMENT_ERROR);
				}
			} catch (TweetException e) {
				mHandler.sendEmptyMessage(SEND_COMMENT_ERROR);
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	}
	
	private class Deleter implements Runnable {
		
		String replyId;
		private Deleter(String replyId) {
			this.replyId = replyId;
		}
		
		@Override
		public void run() {
			try {
			    // Posts the server's boolean answer. An HttpException sends NETWORK_ERROR, while a
			    // TweetException only prints the trace and sends no message.
			    boolean delResult = tweetService.deleteCommentOfWeike(
			    appContext.getHost().getId(),replyId,act);
				Message msg = new Message();
				msg.what = DELETE_COMMENT;
				msg.obj = delResult;
				mHandler.sendMessage(msg);
			} catch (TweetException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				mHandler.sendEmptyMessage(NETWORK_ERROR);
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	static  class MyHandler extends Handler{
        WeakReference<WeiKeCommentFragment> reference;  
        public MyHandler(WeiKeCommentFragment activity) {
        	this.reference = new WeakReference<WeiKeCommentFragment>(activity);
		}
		@Override 
        public void handleMessage(Message msg) { 
			WeiKeCommentFragment activity = reference.get();
			if (activity == null) {
				return;
			}
            switch (msg.what) {
            case NO_DATA_CHANGED:  
            	activity.tvInfo.setVisibility(View.VISIBLE);
			    break;
            case LOAD_DATAS_SUCCESS:   
            	activity.listView.setVisibility(View.VISIBLE);
            	activity.tvInfo.setVisibility(View.GONE);
            	// Clearing and then adding replaces the whole list with the fresh result.
            	activity.weiKeCommentDTODatas.clear();
            	activity.weiKeCommentDTODatas.addAll((ArrayList<WeiKeCommentDTO>)msg.obj);
            	activity.adapter.notifyDataSetChanged();
            	break;
            case SEND_COMMENT_SUCCESS:
            	activity.btn_comment.setEnabled(true);
            	activity.etSearch.setText("");
            	// The new comment goes to the top of the list, where onClick has already scrolled.
            	activity.weiKeCommentDTODatas.add(0, (WeiKeCommentDTO)msg.obj);
            	activity.adapter.notifyDataSetChanged();
            	activity.tvInfo.setVisibility(View.GONE);
            	activity.hideSoftInput(activity.btn_comment);
            	break;
            case SEND_COMMENT_ERROR:
            	activity.btn_comment.setEnabled(true);
            	activity.clearETComment();
            	break;
            case DELETE_COMMENT:
            	boolean delResult = (Boolean)msg.obj;
				if(!delResult){
                	//删除失败
                	activity.showFoxToast(activity.res.getString(R.string.del_weike_comment_error),false);
                	// The comment was removed before the request; on failure it is put back at the
                	// top, not at its old position.
                	activity.weiKeCommentDTODatas.add(0, activity.weiKeCommentItem);
                	activity.adapter.notifyDataSetChanged();
                }else{
                	//删除成功
                	activity.weiKeCommentItem = null;
                	activity.showFoxToast(activity.res.getString(R.string.del_weike_comment_success),true);
                }
            	break;
            case NETWORK_ERROR:
            	activity.btn_comment.setEnabled(true);
            	activity.showFoxToast(activity.res.getString(R.string.ex_network_error),false);
            	break;
            }
            super.handleMessage(msg); 
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.tv_reply://回复
			   listView.smoothScrollToPosition(0);
			   if(!isAuth()){
				  UIhelper.showJoinClassDialog(getActivity(), null);
				  return;
			   }
			   // When replying, the hint names the author of the selected comment.
			   if(weiKeCommentItem!=null){
				   etSearch.setHint(res.getString(R.string.tv_comment_info)+weiKeCommentItem.getName());
			   }
			   setEtFocusable();
			   showSoftInput();
		       break;
		   case R.id.tv_send://发送
			   listView.smoothScrollToPosition(0);
			   if(!isAuth()){
				  UIhelper.showJoinClassDialog(getActivity(), null);
				  return;
			   }
			   // Dropping the selected comment makes the coming send a new top-level comment.
			   clearETComment();
			   setEtFocusable();
			   showSoftInput();
			   break;
		   case R.id.tv_delete://删除
			   // The row is removed at once, before the server answers; the handler restores it if
			   // deletion fails. With no network, nothing is removed.
			   if(isNetWorkState()){
				   if(weiKeCommentItem!=null){
					   deleteComment(weiKeCommentItem.getId());
				   }
				   weiKeCommentDTODatas.remove(weiKeCommentItem);
				   adapter.notifyDataSetChanged();
			   }
			   break;
		   case R.id.tv_cancle://取消
			   if(window!=null){
				   window.hide();
			   }
			   break;
		}
		// Runs for every id except the early returns on failed auth, so after those returns the
		// popup stays open behind the join-class dialog.
		if(window!=null){
			window.hide();
		}
	}
	
	private void showFoxToast(String msg,boolean result){
		if(result){
			FoxToast.showToast(act, msg, Toast.LENGTH_SHORT);
		}else{
			FoxToast.showWarning(act, msg, Toast.LENGTH_SHORT);
		}
	}
	
	public void orientationHide() {
		if (window != null&&window.isShowing()) {
			window.hide();
		}
	}
	
	
    private class onClearETListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			etSearch.setText("");
			btn_comment.setVisibility(View.GONE);
		}
	}
	
	private class onForceListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}
	
	private class onTextWatcher implements TextWatcher{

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
			// Emptying the box also drops the reply target through clearETComment.
			if("".equals(s.toString())){
				clearETComment();
			}else{
				img_delete.setVisibility(View.VISIBLE);
				btn_comment.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 发送评论
	 */
	private class onSendCommListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The button is disabled once a send is started, and each send outcome handled later
			// turns it back on.
			String msg = etSearch.getText().toString();
			if(StringUtils.isBlank(msg)){
				return;
			}
			if(isAuth()){
				if(isNetWorkState()&&weiKeDTO!=null){
					v.setEnabled(false);
					// A flag of 1 sends module type "global_micro"; any other flag sends null. The
					// replyId is the selected comment's id, or null.
					if(1 == weiKeFlag){
						if(weiKeCommentItem!=null){
							sendComment(weiKeCommentItem.getId(),"global_micro", msg);
						}else{
							sendComment(null,"global_micro", msg);
						}
					}else{
						if(weiKeCommentItem!=null){
							sendComment(weiKeCommentItem.getId(),null, msg);
						}else{
							sendComment(null,null, msg);
						}
					}
				}
			}else{
				UIhelper.showJoinClassDialog(getActivity(), null);
			}
		}
	}
	
	private boolean isNetWorkState(){
		boolean isNetWork = true;
		// A network type of -1 counts as no connection: a warning toast is shown and false is
		// returned.
		if(-1 == httpUtils.getNetworkType()){//网络连接失败
			showFoxToast(res.getString(R.string.ex_network_error),false);
			isNetWork = false;
		}
		return isNetWork;
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
}
