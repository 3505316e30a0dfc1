/*
 * Shows a list of other micro-lessons next to the one given to it, with the given lesson pinned at
 * the top and marked as playing. newInstance stores the incoming list, the current lesson and a
 * flag. onCreateView either shows that list through init, or, for flags 1 and 3, first runs a
 * request on the app executor. The request parses the JSON reply with Gson and posts the result to
 * MyHandler, which replaces weiKeDTOList and calls init on the handler's thread. Tapping a row
 * checks payment and network state, then opens ContainFragment with the chosen lesson and finishes
 * the host activity.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.weike.bean.WeiKeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.bean.BeanFactory;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiKeAboutFragment extends Fragment {
	
	/**
	 * Message codes passed from the request runnables to MyHandler. NETWORK_ERROR is also compared
	 * against the value from httpUtils.getNetworkType().
	 */
	private static final int REQUEST_REFURBISH_SUSSECC = 0;
	private static final int REQUEST_REFURBISH_ERROR = 1;
	private static final int NETWORK_ERROR = -1;
	
	private Context context;
	private AppContext appContext;
	private Resources res;
	
	/**
	 * Rows shown by the adapter, in the same order. Index 0 is always the current lesson, so a
	 * click position indexes straight into this list.
	 */
	private ArrayList<WeiKeDTO> tempWeiKeDTOList = new ArrayList<WeiKeDTO>();
	/**
	 * Reset to 0 by init. The adapter reads it to show the playing marker, and clicks on this row
	 * only raise a warning.
	 */
	private int curPlayingPosition = 0;
	//适配器
	private WeikeListAdapter adapter;
	
	private ArrayList<WeiKeDTO> weiKeDTOList;
	private WeiKeDTO weiKeDTO;
	private int weiKeFlag;
	
	private ListView lv_weike;
	private TextView tvInfo;
	private int childSize;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment.
	 * handleMessage, and so init, run there rather than on the executor thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	private BitmapManager bitmapManager;
	private FoxConfirmDialog dialogIntent;
	private HttpUtils httpUtils;
	
	/**
	 * These fields are not saved in a Bundle. setRetainInstance keeps this instance, and so these
	 * fields, across configuration changes.
	 */
	public static WeiKeAboutFragment newInstance(ArrayList<WeiKeDTO> weiKeDTOList, WeiKeDTO weiKeDTO, int weiKeFlag){
		WeiKeAboutFragment details = new WeiKeAboutFragment();
		details.setRetainInstance(true);
		details.weiKeDTOList = weiKeDTOList;
		details.weiKeDTO = weiKeDTO;
		details.weiKeFlag = weiKeFlag;
		return details;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an attached activity; the application context is kept for toasts and for starting
		// the next activity.
		res = getActivity().getResources();
		context = getActivity().getApplicationContext();
		appContext = (AppContext) getActivity().getApplication();
		bitmapManager = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weike_about_layout, null);
		tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		lv_weike = (ListView) view.findViewById(R.id.lv_weike);
		adapter = new WeikeListAdapter(getActivity());
		lv_weike.setAdapter(adapter);
		// Flags 1 and 3 load the list from the server, and init runs later from MyHandler. Any
		// other flag shows the list passed to newInstance right away.
		if(1 == weiKeFlag || 3 == weiKeFlag){
			requestDatas();
		}else{
			init();
		}
		return view;
	}
	
	private void init(){
		tvInfo.setVisibility(View.GONE);
		lv_weike.setVisibility(View.VISIBLE);
		// Cleared first because init can run more than once, for example after a refresh message,
		// and would otherwise add rows twice.
		tempWeiKeDTOList.clear();
		if(null != weiKeDTOList && weiKeDTOList.size() > 0){
			tempWeiKeDTOList.addAll(weiKeDTOList);
			boolean hasSameWeike = false;
			int sameWeikePosition = -1;
			// Finds the last row with the current lesson's id, and only that one is removed.
			// Example: list [A,B,C] with current B gives [A,C], then [B,A,C] after the insert
			// below.
			for(int i = 0; i < tempWeiKeDTOList.size(); i++){
				WeiKeDTO dto = tempWeiKeDTOList.get(i);
				if(dto.getId().equals(weiKeDTO.getId())){
					sameWeikePosition = i;
					hasSameWeike = true;
				}
			}
			if(hasSameWeike){
				tempWeiKeDTOList.remove(sameWeikePosition);
			}
		}
		// Runs even when the list is null or empty, so the list always holds at least the current
		// lesson.
		tempWeiKeDTOList.add(0, weiKeDTO);
		curPlayingPosition = 0;
		adapter.setList(tempWeiKeDTOList);
		lv_weike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final WeiKeDTO currentWeikeDTO = tempWeiKeDTOList.get(position);
				if(position == curPlayingPosition){
					FoxToast.showWarning(getActivity(), R.string.cur_weike_isplaying, 0);
				}else if(currentWeikeDTO.isNeedPay()){
					UIhelper.showNeedPayDialog(getActivity());
				}else{
					// A value of -1 stops here with a toast. A value of 1 launches directly, and
					// any other type asks for confirmation first.
					int networkType = httpUtils.getNetworkType();
					if(NETWORK_ERROR == networkType){
						FoxToast.showWarning(context, R.string.ex_network_error, 0);
						return;
					}
					if(1 == networkType){
						// Passes weiKeDTOList, the fetched or given list, not the reordered
						// tempWeiKeDTOList.
						startActivity(weiKeDTOList, currentWeikeDTO);
					}else{
						dialogIntent = new FoxConfirmDialog(getActivity(), R.string.network_notice, R.string.network_not_wifi);
						dialogIntent.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(weiKeDTOList, currentWeikeDTO);
								dialogIntent.hide();
							}
						}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogIntent.hide();
							}
						}).setPositiveButtonText(R.string.dialog_ok).setNegativeButtonText(R.string.dialog_cancle);
						if(null != dialogIntent){
							dialogIntent.show();
						}
					}
				}
			}
		});
	}
	
	private void onNotFoundData(){
		tvInfo.setVisibility(View.VISIBLE);
		tvInfo.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.no_weike_data))).toString());
	}
	
	/**
	 * Static, holding the fragment only weakly, so queued messages do not keep a destroyed
	 * fragment alive. Messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler{
		
		WeakReference<WeiKeAboutFragment> reference;
		
		public MyHandler(WeiKeAboutFragment activity) {
			reference = new WeakReference<WeiKeAboutFragment>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			WeiKeAboutFragment activity = reference.get();
			if(activity == null){
				return;
			}
			switch (msg.what) {
				case NETWORK_ERROR:
					activity.onNotFoundData();
					break;
				case REQUEST_REFURBISH_SUSSECC:
					// The server list fully replaces the one given to newInstance. On
					// REQUEST_REFURBISH_ERROR the original list is kept and init shows it.
					activity.weiKeDTOList = new ArrayList<WeiKeDTO>();
					activity.weiKeDTOList.clear();
					activity.weiKeDTOList.addAll((ArrayList<WeiKeDTO>)msg.obj);
					activity.init();
					break;
				case REQUEST_REFURBISH_ERROR:
					activity.init();
					break;
			}
			super.handleMessage(msg);
		}
	}
	
	/**
     * 启动微课组件
     * @param weiKeDTOList
     * @param weiKeDTO
     */
    private void startActivity(ArrayList<WeiKeDTO> weiKeDTOList, WeiKeDTO weiKeDTO){
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Fills an empty click count from the view count, changing the passed DTO in place before
		// it is parcelled.
		if(TextUtils.isEmpty(weiKeDTO.getClicks())){
			weiKeDTO.setClicks(String.valueOf(weiKeDTO.getViews()));
		}
		b.putParcelableArrayList("WeiKeDTODatas", weiKeDTOList);
		b.putParcelable("WeiKeDTO", weiKeDTO);
		b.putInt("PubWeiKe", weiKeFlag);
		b.putBoolean("fromSelf", true);
		// MicroId uses resourceModuleId when present and falls back to the lesson id.
		if(TextUtils.isEmpty(weiKeDTO.getResourceModuleId())){
			b.putString("MicroId", weiKeDTO.getId());
		}else{
			b.putString("MicroId", weiKeDTO.getResourceModuleId());
		}
		intent.setClass(context, ContainFragment.class);
		// Needed because the start goes through the application context, not an activity. The host
		// activity is then finished and replaced with a fade.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(b);
		context.startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
    /**
	 * 请求刷新数据
	 */
	private void requestDatas(){
		// Flag 3 for a non-teacher user uses the student endpoint. Every other case uses the
		// recommendation endpoint.
		if(3 == weiKeFlag && !appContext.getHost().isTeacher()){
			appContext.getExecutor().execute(requestStudentMicro);
		}else{
			appContext.getExecutor().execute(requestDatasTask);
		}
	}
	
	private Runnable requestDatasTask = new Runnable() {
		
		@Override
		public void run() {
			// Builds host + services/lexin/global/micro/{userId}/recommed/{lessonId}/list; the
			// lessons are read from the reply's "about" array.
			String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
			.append("services/lexin/global/micro/").append(appContext.getHost().getId()).append("/recommed/")
			.append(weiKeDTO.getId()).append("/list").toString();
			String result = null;
			try {
				result = httpUtils.httpGetForString(context, url);
				// optJSONArray returns null when "about" is missing. The toString call below then
				// throws, and the catch reports an error.
				JSONArray j_array = new JSONObject(result).optJSONArray("about");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<WeiKeDTO>>(){}.getType();
				ArrayList<WeiKeDTO> weiKeDatas = gson.fromJson(j_array.toString(), type);
				// A null or empty result is treated as an error, so the list from newInstance is
				// shown instead.
				if(null != weiKeDatas && weiKeDatas.size() > 0){
					Message msg = new Message();
					msg.what = REQUEST_REFURBISH_SUSSECC;
					msg.obj = weiKeDatas;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);//其他异常
			}
		}
	};
	
	private Runnable requestStudentMicro = new Runnable() {
		@Override
		public void run() {
			String url = new StringBuilder(String.valueOf(httpUtils.getHost()))
					.append("services/lexin/course/micro/").append(appContext.getHost().getId()).append("/except/")
					.append(weiKeDTO.getId()).toString();
			// The same user and lesson ids also go into the query string through formatUrl. The
			// reply's lessons are read from its "list" array.
			Map<String, Object> parmas = new HashMap<String, Object>();
			parmas.put("uid", appContext.getHost().getId());
			parmas.put("microId", weiKeDTO.getId());
			url = httpUtils.formatUrl(url, parmas);
			String result;
			try {
				result = httpUtils.httpGetForString(context, url);
				JSONArray j_array = new JSONObject(result).optJSONArray("list");
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<WeiKeDTO>>(){}.getType();
				ArrayList<WeiKeDTO> weiKeDatas = gson.fromJson(j_array.toString(), type);
				if(null != weiKeDatas && weiKeDatas.size() > 0){
					Message msg = new Message();
					msg.what = REQUEST_REFURBISH_SUSSECC;
					msg.obj = weiKeDatas;
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(REQUEST_REFURBISH_ERROR);//其他异常
			}
		}
	};
	
    /**
	 * 列表 适配器
	 *
	 */
	class WeikeListAdapter extends BaseAdapter {

		private Context ctx;
		private BeanFactory beanFactory;

		/**
		 * Holds its own copy. Later changes to tempWeiKeDTOList only show after another setList
		 * call.
		 */
		private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
		/**
		 * Loaded from beans.xml by initBean, separately from the fragment's httpUtils, and used
		 * only to build thumbnail URLs.
		 */
		private HttpUtils httpUtils;
		private BitmapManager bitmapManager;
		
		public WeikeListAdapter(Context context) {
			ctx = context;
			initBean(ctx);
			bitmapManager = AppContext.getInstance().getBitmapManager();
		}

		public void setList(List<WeiKeDTO> list){
			datas.clear();
			datas.addAll(list);
			notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, caching its child views in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_course_weike_simple, null);
				holder = new ViewHolder();
				holder.tv_resource_name = (TextView) convertView.findViewById(R.id.tv_resource_name);
				holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.iv_isplaying = (TextView) convertView.findViewById(R.id.iv_isplaying);
				holder.iv_isvip = (ImageView) convertView.findViewById(R.id.iv_isvip);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			WeiKeDTO item = (WeiKeDTO) getItem(position);
			// Reset on every bind because a recycled row may still show the marker from another
			// position.
			holder.iv_isplaying.setVisibility(View.GONE);
			if(curPlayingPosition == position){
				holder.iv_isplaying.setVisibility(View.VISIBLE);
			}
			// Only an isVip value of 1 shows the badge; every other value hides it, which also
			// clears recycled rows.
			if(item.getIsVip() == 1){
				holder.iv_isvip.setVisibility(View.VISIBLE);
			}else{
				holder.iv_isvip.setVisibility(View.GONE);
			}
			holder.tv_resource_name.setText(item.getResourceName());
			String url = Constants.buildVideoThumbnailUrl(httpUtils, String.valueOf(item.getResourceId()));
			bitmapManager.displayImage(url, holder.iv_cover);
			return convertView;
		}

		void initBean(Context ctx){
			// Guarded so the bean factory and its HttpUtils are built once per adapter.
			if(beanFactory == null){
				beanFactory = new XmlBeanFactory("beans.xml", ctx);
				httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
			}
		}

		class ViewHolder {
			private TextView tv_resource_name;//课程名称
	        private ImageView iv_cover;
	        private TextView iv_isplaying;
	        private ImageView iv_isvip;
		}
	}

}
