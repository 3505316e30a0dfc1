/*
 * Shows the weike related to a given one, lets the user pick one to play, and hands the pick back
 * to the host through transUrl. weiKeFlag picks the data source. Flags 1 and 3 fetch in the
 * background: course items for non-teachers under flag 3, recommendations otherwise. Other flags
 * use the list passed to newInstance. Every path ends in init(), which builds the displayed rows
 * and the click handling. setCurrentPlayModel must run before rows are drawn or clicked, since
 * both compare against currentWeikeDto. A pay-success broadcast closes the host activity.
 */
package cn.com.belterix.weike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.weike.api.WeikeApi;
import cn.com.belterix.weike.api.WeikeApiImpl;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiKeAboutFragment extends Fragment
{
	private ListView lv_weike;
	private Context context;
	/**
	 * Source rows, either supplied by newInstance or replaced by a background load; init() copies
	 * them and never shows this list directly.
	 */
	private ArrayList<WeiKeDTO> weiKeDTOList;
	/**
	 * The rows actually displayed, indexed by click position; init() rebuilds it with weiKeDTO
	 * first.
	 */
	private ArrayList<WeiKeDTO> tempWeiKeDTOList = new ArrayList<WeiKeDTO>();
	/**
	 * The weike whose related items are listed; its id is sent with both requests, and it is
	 * pinned to the top of the list.
	 */
	private WeiKeDTO weiKeDTO;
	/**
	 * The item playing now; it decides which row shows the playing marker, and tapping that row
	 * only shows a warning.
	 */
	private WeiKeDTO currentWeikeDto;

	private WeikeListAdapter adapter;
	
	/**
	 * Host callback; while it is null, choosing an item does nothing.
	 */
	private transUrl trans;
	private WeikeApi service = new WeikeApiImpl();
	private AppContext appContext;
	private Gson gson = new Gson();
	private BitmapManager bitmapManager;
	private FoxConfirmDialog dialogIntent;
	/**
	 * Flags 1 and 3 load rows over the network and any other value uses the passed list; the flag
	 * is also passed back through onTransUrl.
	 */
	private int weiKeFlag = 0;
	private HttpUtils httpUtils;
	private TextView tvInfo;
	/**
	 * The host implements this to receive the chosen item's play URL, the item itself and this
	 * fragment's weiKeFlag.
	 */
	public interface transUrl{
		public void onTransUrl(String url, WeiKeDTO dto, int flag);
	}
	
	public static WeiKeAboutFragment newInstance(ArrayList<WeiKeDTO> weiKeDTOList,
			WeiKeDTO weiKeDTO, int weiKeFlag) {
		WeiKeAboutFragment details = new WeiKeAboutFragment();
		// The inputs are set as plain fields rather than put in an arguments Bundle, so the
		// instance is retained to keep them across configuration changes.
		details.setRetainInstance(true);
		details.weiKeDTOList = weiKeDTOList;
		details.weiKeDTO = weiKeDTO;
		details.weiKeFlag = weiKeFlag;
		return details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pay receiver is registered on the application context and later unregistered from
		// the same context in onDestroy.
		context = getActivity().getApplicationContext();
		appContext = (AppContext) getActivity().getApplication();
		httpUtils = (HttpUtils)BeanFactoryProxy.getBean( "httpUtils");
		bitmapManager = appContext.getBitmapManager();
		
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("action_pay_success");
		context.registerReceiver(payReceiver, iFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_about_layout, null);
		tvInfo = (TextView)view.findViewById(R.id.tvInfo);
		lv_weike = (ListView) view.findViewById(R.id.lv_weike);
		adapter = new WeikeListAdapter(getActivity());
		lv_weike.setAdapter(adapter);

		// For flags 1 and 3, init() runs later from the task listener; other flags build the list
		// at once from the supplied data.
		if(1 != this.weiKeFlag && 3 != this.weiKeFlag){
			init();
		}else{
			requestDatas();
		}
		
		return view;
	}
	
	private BaseTask<Void, List<WeiKeDTO>> requestCourseWeikeTask;
	private BaseTask<Void, List<WeiKeDTO>> requestRecommendWeikeTask;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Loads still running are cancelled here because their results only fill this view's list.
		if(requestCourseWeikeTask != null && requestCourseWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestCourseWeikeTask.cancel(true);
		}
		if(requestRecommendWeikeTask != null && requestRecommendWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestRecommendWeikeTask.cancel(true);
		}
	}
	
	private void init(){
		tvInfo.setVisibility(View.GONE);
		lv_weike.setVisibility(View.VISIBLE);
		// Cleared on every call, so repeated calls from load callbacks do not pile up duplicate
		// rows.
		tempWeiKeDTOList.clear();
		if (weiKeDTOList != null && weiKeDTOList.size() > 0) {
			tempWeiKeDTOList.addAll(weiKeDTOList);
			// Finds the last row with weiKeDTO's id and removes it, so that item appears once, at
			// the top. Example: ids [5,7,9] with weiKeDTO id 7 become [5,9], then [7,5,9].
			boolean hasSameWeike = false;
			int sameWeikePosition = -1;
			for (int i = 0; i < tempWeiKeDTOList.size(); i ++) {
				WeiKeDTO tempWeiKeDTO = tempWeiKeDTOList.get(i);
				if(tempWeiKeDTO.getId().equals(weiKeDTO.getId())){
					sameWeikePosition = i;
					hasSameWeike = true;
				}
			}
			if(hasSameWeike){
				tempWeiKeDTOList.remove(sameWeikePosition);
			}
		}

		if (weiKeDTO != null) {
			tempWeiKeDTOList.add(0, weiKeDTO);
		}
		
		// The adapter copies these rows into its own list, so later changes to tempWeiKeDTOList
		// only show after another setList.
		adapter.setList(tempWeiKeDTOList);
		
		lv_weike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int  position, long id) {
				// The position is looked up in tempWeiKeDTOList, which holds the same order as the
				// adapter's copy from the last setList.
				final WeiKeDTO currentWeikeDTO = tempWeiKeDTOList.get(position);
				
				if(currentWeikeDto.getId().equals(currentWeikeDTO.getId())){
					FoxToast.showWarning(getActivity(), R.string.cur_weike_isplaying, Toast.LENGTH_SHORT);
				}else{
					// Items that need payment only open the pay dialog and never start playing.
					if (currentWeikeDTO.isNeedPay()) {
						UIhelper.showNeedPayDialog(getActivity());
					} else {
						// A result of -1 gives a network error toast and 1 plays at once; any
						// other value asks for confirmation before playing.
						int t = httpUtils.getNetworkType();
						if (-1 == t) {
							FoxToast.showWarning(context, R.string.ex_network_error, 0);
						} else {
							if (1 == t){	// wifi 下直接播放
								startWeikeActivity(currentWeikeDTO, position);
							} else{
								// The dialog is kept in a field so both button handlers can hide
								// it. The positive button plays the item and hides the dialog; the
								// negative button only hides it.
								dialogIntent = new FoxConfirmDialog(getActivity(), R.string.network_notice, R.string.network_not_wifi);
								dialogIntent.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {				
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startWeikeActivity(currentWeikeDTO, position);					
										dialogIntent.hide();
									}
								}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {				
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialogIntent.hide();
									}
								}).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancle);
								
								if(dialogIntent != null){
									dialogIntent.show();
								}
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * The fetched rows replace the source list, then init() rebuilds the display, dropping any
	 * fetched copy of weiKeDTO and putting it first.
	 */
	private void onWeikeDataLoadComplete(List<WeiKeDTO> data){
		weiKeDTOList = new ArrayList<WeiKeDTO>();
		weiKeDTOList.clear();
		weiKeDTOList.addAll(data);
		init();
	}
	
	/**
	 * Passes the choice to the host, then redraws the rows so the playing marker follows whatever
	 * currentWeikeDto the host has set by then.
	 */
	private void startWeikeActivity(WeiKeDTO dto, int position){
		if(trans!=null){
			trans.onTransUrl(dto.getPlayUrl(),dto, weiKeFlag);
			adapter.notifyDataSetChanged();
		}
	}

	private void requestDatas(){
		// Non-teachers under flag 3 get the other items of the same course; flag 1, and flag 3 for
		// teachers, get recommendations.
		if((3 == weiKeFlag && !appContext.getHost().isTeacher())){
			requestCourseWeike();
		}else{
			requestRecommendWeike();
		}
	}
	private void requestCourseWeike() {
		// A load still running from an earlier call is cancelled before the field is replaced, so
		// only the newest course load stays tracked.
		if(requestCourseWeikeTask != null && requestCourseWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestCourseWeikeTask.cancel(true);
		}
		requestCourseWeikeTask = new BaseTask<Void, List<WeiKeDTO>>() {
			@Override
			protected List<WeiKeDTO> doInBackground(Void... params) {
				List<WeiKeDTO> data = null;
				try {
					String result = service.loadCourseWeikeExceptSelf(appContext,
							weiKeDTO.getId());
					// The items are read from the "list" array. A missing array or bad JSON ends
					// in publishProgress and a null result.
					JSONObject j_object = new JSONObject(result);
					JSONArray j_array = j_object.optJSONArray("list");
					
					data = gson.fromJson(j_array.toString(),
							new TypeToken<List<WeiKeDTO>>() {
							}.getType());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestCourseWeikeTask.setTaskListener(new BaseTask.TaskListener<List<WeiKeDTO>>() {
			@Override
			public void onSuccess(List<WeiKeDTO> result) {
				// A null or empty result keeps the source list already held and still shows
				// weiKeDTO on top.
				if(result != null && result.size() > 0){
					onWeikeDataLoadComplete(result);
				}else{
					init();
				}
			}
			@Override
			public void onFailed(HttpConnectException exception) {
				// On failure the list is still built from what is already held, so the view does
				// not stay empty.
				init();
			}
		});
		requestCourseWeikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void requestRecommendWeike(){
		if(requestRecommendWeikeTask != null && requestRecommendWeikeTask.getStatus() == AsyncTask.Status.RUNNING){
			requestRecommendWeikeTask.cancel(true);
		}
		requestRecommendWeikeTask = new BaseTask<Void, List<WeiKeDTO>>() {
			@Override
			protected List<WeiKeDTO> doInBackground(Void... params) {
				List<WeiKeDTO> data = null;
				try {
					String result = service.loadRecommendWeike(appContext,
							weiKeDTO.getId());
					JSONObject j_object = new JSONObject(result);
					// Recommendations are read from an "about" array instead of "list"; otherwise
					// this load works like the course load.
					JSONArray j_array = j_object.optJSONArray("about");

					data = gson.fromJson(j_array.toString(),
							new TypeToken<List<WeiKeDTO>>() {
							}.getType());
				} catch (Exception e) {
					this.publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		requestRecommendWeikeTask.setTaskListener(new BaseTask.TaskListener<List<WeiKeDTO>>() {
			@Override
			public void onSuccess(List<WeiKeDTO> result) {
				if(result != null && result.size() > 0){
					onWeikeDataLoadComplete(result);
				}else{
					init();
				}
			}
			@Override
			public void onFailed(
					HttpConnectException exception) {
				init();
			}
		});
		requestRecommendWeikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Holds its own copy of the rows and draws each one with its name, cover, VIP badge and
	 * playing marker.
	 */
	private class WeikeListAdapter extends BaseAdapter{
		private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
		private Context ctx;

		public WeikeListAdapter(Context context) {
			this.ctx = context;
		}

		public void setList(List<WeiKeDTO> list) {
			datas.clear();
			datas.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id, so ids change whenever setList reorders the
			// rows.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; the holder keeps its
			// child views in the view's tag so later calls skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_course_weike_simple, null);
				holder = new ViewHolder();
				holder.tv_resource_name = (TextView) convertView
						.findViewById(R.id.tv_resource_name);
				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.iv_isplaying = (TextView)convertView
						.findViewById(R.id.iv_isplaying);
				holder.iv_isvip = (ImageView) convertView
						.findViewById(R.id.iv_isvip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WeiKeDTO item = (WeiKeDTO) getItem(position);
			// Reset first because a recycled row keeps the marker visibility of the item it showed
			// before.
			holder.iv_isplaying.setVisibility(View.GONE);
			
			if(currentWeikeDto.getId().equals(item.getId())){
				holder.iv_isplaying.setVisibility(View.VISIBLE);
			}
			
			// The badge shows only when isVip is exactly 1; it is set in both branches for the
			// same recycling reason.
			if (item.getIsVip() == 1) {
				holder.iv_isvip.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isvip.setVisibility(View.GONE);
			}
			holder.tv_resource_name.setText(item.getResourceName());
			
			// The cover thumbnail URL is built from the item's resource id, not from its own id.
			String url = Constants.buildVideoThumbnailUrl(httpUtils, String.valueOf(item.getResourceId()));
			
			bitmapManager.displayImage(url, holder.iv_cover);// 封面
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_cover;
			private ImageView iv_isvip;
			private TextView iv_isplaying;
			private TextView tv_resource_name;
		}
	}
	//支付广播接收器
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A pay-success broadcast closes the whole host activity, not just this fragment.
			if("action_pay_success".equals(intent.getAction())){
					WeiKeAboutFragment.this.getActivity().finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Exceptions from unregistering, such as when the receiver is not registered, are
			// ignored so teardown continues.
			context.unregisterReceiver(payReceiver);
		} catch (Exception e) {
		}
	}

	public void setTrans(transUrl trans) {
		this.trans = trans;
	}

	/**
	 * The list is not redrawn here; the marker moves on the next redraw, such as the one in
	 * startWeikeActivity.
	 */
	public void setCurrentPlayModel(WeiKeDTO currentWeikeDto) {
		this.currentWeikeDto = currentWeikeDto;
	}
	
}
