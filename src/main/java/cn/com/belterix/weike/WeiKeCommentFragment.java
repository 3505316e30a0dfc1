/*
 * Shows and edits the comments of one WeiKeDTO video. loadData fetches the comments on a thread
 * pool into weiKeCommentDTODatas, which the inner adapter renders. Tapping a row stores it in
 * weiKeCommentItem and opens a popup. The popup's buttons reach onClick, which deletes the
 * comment, replies to it or starts a new comment. Text returned to onActivityResult with RESULT_OK
 * goes through sendComment, and the server's copy of the comment is put at the top of the list.
 * Each network call runs as its own BaseTask, and starting one cancels a still-running task of the
 * same kind.
 */
package cn.com.belterix.weike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.InputView;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.WeiKeCommPopupWindow;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.WeiKeCommentDTO;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;

public class WeiKeCommentFragment extends BaseFragment implements View.OnClickListener{

	@Bind(R.id.listView)
	ListView listView ;
	@Bind(R.id.tvInfo)
	TextView tvInfo;
	@Bind(R.id.parent_layout)
	RelativeLayout parentLayout ;
	
	private ImageView img_delete;
	private Button btn_comment;
	private AppContext appContext ;
	private HttpUtils httpUtils ;
	/**
	 * Created in onCreate and used by all three tasks for their network calls.
	 */
	private WeikeApi service ;
	/**
	 * Backing list for the adapter. A load replaces its contents, while new comments and refused
	 * deletes are inserted at index 0. onClick removes a tapped item before the server delete
	 * runs.
	 */
	private ArrayList<WeiKeCommentDTO> weiKeCommentDTODatas = new ArrayList<WeiKeCommentDTO>();
	
	private WeiKeCommPopupWindow window ;
	
	private WeiKeCommentAdapter adapter ;
	
	private View view;
	private Resources res;
	private Activity act;
	private BaseTask<Void, ArrayList<WeiKeCommentDTO>> loadDataTask;
	private BaseTask<Void, WeiKeCommentDTO> sendCommentTask;
	private BaseTask<Void, Boolean> deleteCommentTask;
	/**
	 * Comment last tapped in the list. It is the delete target in onClick and the reply target in
	 * onActivityResult, and it is cleared after a send or a successful delete.
	 */
	private WeiKeCommentDTO weiKeCommentItem;
	private InputMethodManager imm;
	private WeiKeDTO weiKeDTO;
	/**
	 * Passed to the comment load. In onActivityResult a value of 1 sends comments with module type
	 * global_micro, and any other value sends none.
	 */
	private int weiKeFlag;
	public void setWeiKeDTO(WeiKeDTO weiKeDTO) {
		this.weiKeDTO = weiKeDTO;
	}
	
	private BitmapManager bitmapManager;
	public static WeiKeCommentFragment newInstance(WeiKeDTO weiKeDTO,int flag){
		WeiKeCommentFragment details = new WeiKeCommentFragment();
		// The instance is retained across configuration changes, so the loaded comments and the
		// selected comment survive a rotation.
		details.setRetainInstance(true);
		details.weiKeDTO = weiKeDTO ;
		details.weiKeFlag = flag;
		return details;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves the activity, resources, app context, API and helpers once. The adapter and the
		// tasks read these fields later instead of looking them up again.
		act = getActivity() ;
		res = act.getResources() ;
		appContext = (AppContext) act.getApplication();
		service = new WeikeApiImpl() ;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	
	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in the field and reused. The popup, header listeners,
		// adapter and first load are built only when that field is null.
		if(view == null){
			view = inflater.inflate(R.layout.weike_comment_layout, null);
			// The inflater has already bound the annotated views, so parentLayout is set here.
			window = new WeiKeCommPopupWindow(getActivity(), appContext.getHost().getId(), parentLayout);
			window.initEvent(this);
			imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			View headerComment = view.findViewById(R.id.header_comment);
				View etSearchParent = headerComment.findViewById(R.id.et_comment_parent);
				img_delete = (ImageView) headerComment.findViewById(R.id.img_delete);
				btn_comment = (Button) headerComment.findViewById(R.id.btn_comment);
				etSearchParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Users without rights get the join-class dialog instead of the comment
						// input.
						if(!isAuth()){
	 						UIhelper.showJoinClassDialog(getActivity(), null);
	 					}else{
							openInput(appContext.getString(R.string.comment_et_search_hint));
						}
	 				}
	 			});
			adapter = new WeiKeCommentAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new mOnItemClickListener());
			loadData();
		}else{
			// A cached view still attached to its former parent is detached by clearing that
			// parent, since Android refuses to add a view that already has a parent.
			if(view.getParent() instanceof ViewGroup)
  			      ((ViewGroup)(view.getParent())).removeAllViews();
		}
		return view;
	}
	
	/**
	 * Starts InputView with the given hint and a comment action label. The text entered is not
	 * returned here.
	 */
	private void openInput(String sitStr) {
		InputView.Builder builder = new InputView.Builder();
		builder.setHintText(sitStr);
		builder.setActionText(appContext.getString(R.string.comment));
		InputView.launcher(getActivity(), builder);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any of the three tasks still running when the view is torn down.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancelTask();
		}
		
		if(sendCommentTask != null && sendCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			sendCommentTask.cancelTask();
		}
		
		if(deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			deleteCommentTask.cancelTask();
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads each time the page becomes visible once a video is set. loadData itself cancels
		// a load already in progress.
		if(isVisibleToUser && weiKeDTO != null){
			loadData();
		}
	}
	private void loadData() {
		// Only one load is kept: a running earlier load is cancelled with interruption before the
		// new task replaces the field.
		if(loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			loadDataTask.cancel(true);
		}
		loadDataTask = new BaseTask<Void, ArrayList<WeiKeCommentDTO>>() {
			protected ArrayList<WeiKeCommentDTO> doInBackground(Void... params) {
				ArrayList<WeiKeCommentDTO> data = null;
				// A thrown error is reported through publishProgress as an HttpConnectException,
				// and the task then returns null.
				try {
					data = service.loadCommentOfWeikeVideo(weiKeDTO.getId(),weiKeFlag, getActivity().getApplicationContext());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		loadDataTask.setTaskListener(new BaseTask.TaskListener<ArrayList<WeiKeCommentDTO>>(){
			@Override
			public void onSuccess(ArrayList<WeiKeCommentDTO> result) {
				// A null result only shows the info text, leaving the list and its data as they
				// were. A non-null result replaces the whole list.
				if(result != null){
					listView.setVisibility(View.VISIBLE);
					tvInfo.setVisibility(View.GONE);
					WeiKeCommentFragment.this.weiKeCommentDTODatas.clear();
					WeiKeCommentFragment.this.weiKeCommentDTODatas.addAll(result);
					adapter.notifyDataSetChanged();
				}else{
					tvInfo.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				tvInfo.setVisibility(View.VISIBLE);
			}
		});
		loadDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Posts msg as the host user's comment on the current video. replyId names the comment
	 * answered, or is null for a top-level comment. moduleType is global_micro or null, as chosen
	 * in onActivityResult.
	 */
	private void sendComment(final String replyId,final String moduleType,final String msg){
		if(sendCommentTask != null && sendCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			sendCommentTask.cancel(true);
		}
		
		sendCommentTask = new BaseTask<Void, WeiKeCommentDTO>() {
			protected WeiKeCommentDTO doInBackground(Void... params) {
				WeiKeCommentDTO data = null;
				try {
					data = service.sendCommentOfWeike(appContext.getHost().getId(),weiKeDTO.getId(),replyId,moduleType,msg,act);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		sendCommentTask.setTaskListener(new BaseTask.TaskListener<WeiKeCommentDTO>() {
			public void onSuccess(WeiKeCommentDTO result) {
				// The returned comment goes to the top of the list so it appears without a reload.
				// A null result changes nothing on screen.
				if(result != null){
					btn_comment.setEnabled(true);
					weiKeCommentDTODatas.add(0,result);
					adapter.notifyDataSetChanged();
					tvInfo.setVisibility(View.GONE);
					hideSoftInput(btn_comment);
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				btn_comment.setEnabled(true);
				showFoxToast(res.getString(R.string.ex_network_error),false);
			}
		});
		sendCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Asks the server to delete replyId. onClick has already taken the item out of the list, so
	 * the result only decides whether it comes back.
	 */
	private void deleteComment(final String replyId){
		if(deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING){
			deleteCommentTask.cancel(true);
		}
		
		deleteCommentTask = new BaseTask<Void, Boolean>() {
			protected Boolean doInBackground(Void... params) {
				boolean data = false;
				try {
					data = service.deleteCommentOfWeike(appContext.getHost().getId(),replyId,act);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
			public void onSuccess(Boolean result) {
				// A null or false result counts as a refusal, and the kept weiKeCommentItem is
				// reinserted at index 0 rather than at its former position.
				if(result != null && result){
					weiKeCommentItem = null;
					showFoxToast(res.getString(R.string.del_weike_comment_success),true);
				}else{
					showFoxToast(res.getString(R.string.del_weike_comment_error),false);
					weiKeCommentDTODatas.add(0,weiKeCommentItem);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				showFoxToast(res.getString(R.string.del_weike_comment_error),false);
				
			}
		});
		
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 是否有权限
	 * @return
	 */
	private boolean isAuth(){
		// True if either the operation-authority check or the teacher-account check passes.
		return appContext.OperAuthorVerify()||appContext.isAuthTeacherAccount();
	}
	
	/**
	 * 隐藏软键盘
	 * @param v
	 */
	private void hideSoftInput(View v){
		try {
			// Does nothing while imm is null, which is the case until onCreateView first builds
			// the view. Any exception is printed and swallowed.
			if(imm!=null)
			imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 显示键盘
	 */
	private void showSoftInput(){
		try {
			if(imm!=null)
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideSoftInput(btn_comment);
	}
	
	@Override
	public void onClick(View v) {
		// Every case ends by hiding the popup after the switch, except an auth failure: that case
		// returns early and leaves the popup open.
		switch (v.getId()) {
			case R.id.tv_delete://删除
				// Removal happens only when a network is present. The item leaves the list at
				// once, before the server answers, and deleteComment restores it if the server
				// refuses.
				if(isNetWorkState()){
					if(weiKeCommentItem != null){
						deleteComment(weiKeCommentItem.getId());
					}
					weiKeCommentDTODatas.remove(weiKeCommentItem);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.tv_reply://回复
				// Scrolls to the top, where sendComment inserts the returned comment.
				listView.smoothScrollToPosition(0);
				if(!isAuth()){
					UIhelper.showJoinClassDialog(getActivity(), null);
					return;
				}
				if(weiKeCommentItem != null){
					// The hint is the reply prefix followed by the commenter's name. With nothing
					// selected, only the keyboard toggle runs.
					openInput(res.getString(R.string.tv_comment_info)+weiKeCommentItem.getName());
				}
				showSoftInput();
				break;
			case R.id.tv_send://评论
				listView.smoothScrollToPosition(0);
				if(!isAuth()){
					UIhelper.showJoinClassDialog(getActivity(), null);
					return;
				}
				openInput(appContext.getString(R.string.comment_et_search_hint));
				break;
			case R.id.tv_cancle://取消
				if(window != null)
					window.hide();
				break;
			default:
				break;
		}
		if(window != null)
			window.hide();
	}
	/**
	 * true selects the normal toast and false the warning style. Both use the stored activity.
	 */
	private void showFoxToast(String msg,boolean result) {
		if(result){
			FoxToast.showToast(act, msg, Toast.LENGTH_SHORT);
		}else{
			FoxToast.showWarning(act, msg, Toast.LENGTH_SHORT); 
		}
	}

	/**
	 * 横竖屏切换
	 */
	public void orientationHide(){
		// Hides the popup only if it exists and is currently showing.
		if(window != null && window.isShowing()){
			window.hide();
		}
	}

	/**
	 * Renders weiKeCommentDTODatas directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class WeiKeCommentAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ImageSpanUtils imageSpanUtils ;
		public WeiKeCommentAdapter(){
			 inflater = LayoutInflater.from(getActivity());
			 imageSpanUtils = new ImageSpanUtils();
		}
		
		@Override
		public int getCount() {
			return weiKeCommentDTODatas == null ? 0 :weiKeCommentDTODatas.size();
		}

		@Override
		public Object getItem(int position) {
			return weiKeCommentDTODatas.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the ids passed to item listeners cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Rows are recycled. A fresh row is inflated, and its views are cached in a ViewHolder
			// tag, only when convertView is null.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.weike_comment_item, null);
				holder = new ViewHolder();
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);//姓名
				holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);//评论
				holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);//作者
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//时间
				holder.layout_def = (LinearLayout) convertView.findViewById(R.id.layout_def);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			WeiKeCommentDTO item = weiKeCommentDTODatas.get(position);
			holder.tv_name.setText(item.getName());
			// The avatar URL is built from the commenter's uid, with default_avatar passed as the
			// placeholder image.
			bitmapManager.displayRoundImage(Constants.buildVideoCommentIconUrl(httpUtils, item.getUid()), holder.img_icon,R.drawable.default_avatar);
			String author = item.getAuthor();
			// The author block is set both visible and gone here, because a recycled row may still
			// carry the previous comment's state.
			if(author == null){
				holder.layout_def.setVisibility(View.GONE);
			}else{
				holder.layout_def.setVisibility(View.VISIBLE);
				holder.tv_author.setText(author);
			}
			imageSpanUtils.setImgTextView(holder.tv_msg, item.getMessage());
			// dateline is in seconds. The 1000L keeps the product in long arithmetic, so 86400
			// becomes 86,400,000 ms without any int overflow on large values.
			holder.tv_date.setText(DateUtils.getDateToStr(item.getDateline()* 1000L));
			
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView img_icon;
			TextView tv_name;//姓名
			TextView tv_msg;//评论
			LinearLayout layout_def;
			TextView tv_author;//作者名
			TextView tv_date;//时间
		}
		
	}
	private class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions count header views, so those are subtracted first: with one header,
			// position 3 maps to data index 2.
			int i = position - listView.getHeaderViewsCount() ;
			weiKeCommentItem = weiKeCommentDTODatas.get(i) ;
			// The popup is given the author's uid, and weiKeCommentItem stays set for the delete
			// and reply actions in onClick.
			window.show(weiKeCommentItem.getUid());
			
		}
		
	}
	
	/**
	 * 监测网络类型
	 * @return
	 */
	private boolean isNetWorkState(){
		boolean isNetWork ;
		// A network type of -1 is treated as no connection. The warning toast is a side effect of
		// this check.
		if(-1 == httpUtils.getNetworkType()){
			showFoxToast(res.getString(R.string.ex_network_error),false);
			isNetWork = false ;
		}else{
			isNetWork = true ;
		}
		return isNetWork ;
	}
	/**
	 * Switches to another video and flag and reloads at once. The old list stays on screen until
	 * the new load succeeds.
	 */
	public void refreshData(WeiKeDTO weiKeDTO,int flag){
		this.weiKeDTO = weiKeDTO;
		this.weiKeFlag = flag;
		loadData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and data must then be non-null, since its extra is read
		// before the network check.
		switch (resultCode) {
			case Activity.RESULT_OK:
				String msg = data.getStringExtra("data");
				if(isNetWorkState() && weiKeDTO != null){
					// Flag 1 sends module type global_micro. In both branches a selected comment
					// becomes the reply target.
					if(1 == weiKeFlag){
						if(weiKeCommentItem != null){
							sendComment(weiKeCommentItem.getId(), "global_micro", msg);
						}else{
							sendComment(null, "global_micro", msg);
						}
					}else{
						if(weiKeCommentItem != null){
							sendComment(weiKeCommentItem.getId(), null, msg);
						}else{
							sendComment(null, null, msg);
						}
					}
					// The selection is cleared after each send, so the next comment is top-level
					// unless a row is tapped again.
					weiKeCommentItem = null;
				}
				break;
	
			default:
				break;
		}
	}

}
