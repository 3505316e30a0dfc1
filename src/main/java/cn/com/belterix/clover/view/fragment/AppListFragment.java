/*
 * Lists application notices page by page and lets a popup narrow them to one application.
 * onRefresh and onLoadMore set page and call loadMsgList with code 273 or 272, which is kept in
 * type so filter and afterExec can tell a reload from an appended page. Tapping the title fetches
 * top-level categories into MenuListWindow. Tapping a category there fetches its children, and
 * tapping a child stores its id in appid, which later message requests send. Tapping a notice
 * marks it read locally and on the server, then opens its local app or web page.
 */
package cn.com.belterix.clover.view.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;

import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.CircleBitmapDisplayer;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.course.api.CourseApi;
import cn.com.belterix.course.api.CourseApiImpl;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lidroid.xutils.db.DbException;
import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AppListFragment extends ListFragment<ArrayList<AppMsg>, AppMsg> implements android.view.View.OnClickListener{
	
	@Bind(R.id.header_back)
	View backV;
	@Bind(R.id.header_title)
	TextView titleTv;
	@Bind(R.id.tv_back)
	TextView backTv;
	
	private XmppMsgController mc;
	private BitmapManager bmManager;
	/**
	 * Today's date as formatted by DateUtils.formatDay, set in onCreate. convert compares each
	 * send time against it to choose the short today format.
	 */
	private String curDate;
	private QuickAdapter<AppMsg> mAdapter;
	
	public AppListFragment() {
		mc = XmppMsgController.Factory.create(0);
		service = new CourseApiImpl();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		curDate = DateUtils.formatDay(new Date());
	}
	
	@Override
	protected boolean needRecyle() {
		return true;
	}

	@Override
	protected void onCreateView(BaseFragment.BaseLayoutInflater inflater, View container) {
		// bmManager must be set before rows are drawn, because convert calls it for every icon.
		bmManager = app.getBitmapManager();
		
		titleTv.setText(R.string.app_notice);
		titleTv.setOnClickListener(this);
		backV.setOnClickListener(this);
		
		backTv.setOnClickListener(this);
		backTv.setVisibility(View.VISIBLE);
		backTv.setTag("tag2");
		mc.attachView(backTv);
		
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 and clears the empty state before loading with code 273.
		page = 1;
		updateEmptyStatus(false);
		loadMsgList(273);
	}

	@Override
	public void onLoadMore() {
		// Load-more advances page before fetching, so the request asks for the page after the last
		// one loaded.
		page ++;
		loadMsgList(272);
	}
	
	private CourseApi service;
	private BaseTask<Void, ArrayList<AppMsg>> mTask;
	private int type;
	
	private void loadMsgList(int type){
		if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING){
			mTask.cancel(true);
		}
		
		// type is a field so that filter and afterExec, which run later, see the code of the most
		// recent load.
		this.type = type;
		
		mTask = new BaseTask<Void, ArrayList<AppMsg>>(){

			@Override
			protected ArrayList<AppMsg> doInBackground(Void... params) {
				try {
					// appid stays null until a child is picked in the popup. It is volatile
					// because the popup writes it on the UI thread while this background method
					// reads it.
					String json = service.getAppMsgs(page, pageLimit, appid, null);
					if (json!=null){
						AppMsgList apl = new Gson().fromJson(json, AppMsgList.class);
						if(apl!=null){
							if(apl.isSuccess()){
								// A successful reply without a list yields an empty list, so an
								// empty page differs from the null returned on every failure path.
								return apl.list == null? new ArrayList<AppMsg>(0) : apl.list;
							}else{
								// A reply flagged unsuccessful sends its server message through
								// publishProgress as an HttpConnectException, then falls through
								// to return null.
								publishProgress(new HttpConnectException(apl.getMsg()));
							}
						}
					}
				} catch (Exception e) {
					// Network and parse exceptions are only logged, and the task returns null.
					LogUtils.e(e.getMessage());
				}
				
				return null;
			}
			
		};
		mTask.setTaskListener(new TaskListenerAdapter(type));
		mTask.execute();
	}
	
	/**
	 * This applies only to a load-more (type 272) when data is already present. The new page is
	 * compared with the last loaded item, and the leading run of entries with that same id is
	 * dropped, stopping at the first different id. For example, if the last item has id 9 and the
	 * page returns ids 9, 9, 8, the two id-9 entries are removed and 8 remains. Every other case,
	 * including a null result, goes to the parent filter.
	 */
	protected ArrayList<AppMsg> filter(ArrayList<AppMsg> result) {
		if (result!=null && type == 272 && datas.size()>0){
			AppMsg item = datas.get(datas.size()-1);
			List<AppMsg> temp = new ArrayList<AppMsg>();
			Iterator<AppMsg> iterator = result.iterator();
			while(iterator.hasNext()){
				AppMsg appMsg = iterator.next();
				if(appMsg.getId().equals(item.getId())){
					temp.add(appMsg);
				}else{
					break;
				}
			}
			if(temp.size()>0){
				result.removeAll(temp);
			}
		}else{
			result = super.filter(result);
		}
		return result;
	}
	
	/**
	 * After the parent's handling, a non-empty result with code 274 from a refresh (type 273) has
	 * its first entry converted and written to the XMPP message store. A DbException from that
	 * write is ignored.
	 */
	@Override
	protected void afterExec(int code, Object result) {
		super.afterExec(code, result);
		if(code == 274 &&
				result != null && type == 273){
			@SuppressWarnings("unchecked")
			ArrayList<AppMsg> data = (ArrayList<AppMsg>)result; 
			if(!CollectionUtils.isEmpty(data)){
				try {
					XmppDbTool.getInstance(app).updateXmppMsg(data.get(0).convert());
				} catch (DbException e) {}
			}
		}
	}
	
	/** 同步消息已读状态 **/
	private void syncMsgReadStatus(final String id){
		// No listener is set on this task, so onListItemClick neither waits for nor reacts to its
		// outcome.
		BaseTask<Void, String> syncMsgReadStatusTask = new BaseTask<Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try{
					CourseApiImpl api = new CourseApiImpl();
					result = api.syncMsgReadStatus(id);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}

				return result;
			}
		};
		syncMsgReadStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		AppMsg item = (AppMsg) l.getAdapter().getItem(position);
		// The item is marked read before the server call, so the adapter repaints its title in the
		// read colour at once.
		item.setIsRead(1);
		
		mAdapter.notifyDataSetChanged();
		syncMsgReadStatus(item.getId());
		
		// An app status of -1 only shows the no_auth toast. Otherwise the local app is tried
		// first, then the item's URL in a web view, and a toast is shown when there is no URL.
		if(item.getAppStatus() == -1){
			FoxToast.showToast(app, R.string.no_auth, Toast.LENGTH_SHORT);
		}else{
			if(!UIhelper.openLocalApp(getActivity(), item)){
				if (!TextUtils.isEmpty(item.getUrl())){
					UIhelper.goToWebView(getActivity(), item.getUrl(), item.getAppName(), false);
	        	}else{
	        		FoxToast.showToast(app, R.string.to_web_for_info, Toast.LENGTH_SHORT);
	        	}
			}
		}
		
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.single_ixlistview;
	}

	@Override
	protected BaseAdapter getAdapter() {
		// The adapter is built on the first call and reused afterwards.
		if(mAdapter == null){
			mAdapter = new QuickAdapter<AppMsg>(getActivity(), R.layout.app_msg_list, datas) {
				@Override
				protected void convert(BaseAdapterHelper helper, AppMsg item) {
					helper.setText(R.id.appNameTv, item.getAppName());
					helper.setText(R.id.noticeTitleTv, item.getMessage());
					
					String appProperty = item.getAppProperty();
					// An empty appProperty hides the type badge. Each of the six known values
					// picks its small icon, and any other value leaves the badge visible without
					// setting an image.
					if(StringUtils.isEmpty(appProperty)){
						helper.getView(R.id.app_type).setVisibility(View.GONE);
					}else{
						helper.getView(R.id.app_type).setVisibility(View.VISIBLE);
						switch (appProperty) {
						case "province":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_province);
							break;
						case "town":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_town);
							break;
						case "cloud":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_cloud);
							break;
						case "school":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_school);
							break;
						case "web":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_web);
							break;
						case "group":
							helper.setImageResource(R.id.app_type, R.drawable.ic_app_type_small_group);
							break;
						default:
							break;
						}
					}
					
					if(item.getSendTime() != null){
						// A send time that contains curDate is cut to characters 10 to 15 and
						// shown in the format_today string. An exception from a shorter string is
						// swallowed, and the date view keeps its previous text.
						if(item.getSendTime().contains(curDate)){
							try {
								helper.setText(R.id.dateTv, app.getString(R.string.format_today, item.getSendTime().substring(10, 16)));
							} catch (Exception e) { }
						}else{
							helper.setText(R.id.dateTv, item.getSendTime());
						}
					}
					
					ImageView iv = (ImageView) helper.getView(R.id.icon);
					// Unread items (isRead 0) use the title colour, and all others use the
					// description colour.
					if(item.getIsRead() == 0){
						helper.setTextColor(R.id.noticeTitleTv, app.getResources().getColor(R.color.notice_title_color));
					}else{
						helper.setTextColor(R.id.noticeTitleTv, app.getResources().getColor(R.color.notice_des_color));
					}
					// Icons are drawn round by CircleBitmapDisplayer, with app_default passed to
					// build1. The view is reset before each load, so a recycled row does not show
					// its old icon first.
					ImageLoaderBuilder builder = new ImageLoaderBuilder();
					builder.build1(R.drawable.app_default)
							.displayer(new CircleBitmapDisplayer(0))
							.resetViewBeforeLoading(true);
					bmManager.displayImage(item.getIcon(), iv, builder);
				}
			};
		}
		return mAdapter;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_title:
			// Tapping the title toggles its selected state together with isSelected, then asks for
			// the category menu.
			isSelected = !isSelected;
			v.setSelected(isSelected);
			showFlterWindow();
			
			break;
		case R.id.header_back:
		case R.id.tv_back:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
	}
	
	private MenuListWindow mMenu;
	private volatile String appid;
	private boolean isSelected;
	private List<Category> categorys;

	private void showFlterWindow(){
		// Categories are requested only when categorys is null. The popup itself is shown from the
		// request's success callback.
		if(categorys == null){
			loadCategorys();
		}
	}
	
	/**
	 * Two-column popup: the left list holds top-level categories and the right list holds the
	 * children of the tapped one. A ViewSwitcher alternates the right side between that list and a
	 * loading animation.
	 */
	class MenuListWindow extends PopupWindow implements AdapterView.OnItemClickListener{
		
		List<Category> leftData = new ArrayList<>();
		List<ChildCategory> rightData = new ArrayList<>();
		private ListView leftLv, rightLv;
		private ViewSwitcher switcher;
		private ImageView animIv;
		private QuickAdapter<Category> leftAdapter;
		private QuickAdapter<ChildCategory> rightAdapter;
		
		@SuppressWarnings("deprecation")
		public MenuListWindow(Context context) {
			super(context);
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.double_list, null);
			
			leftLv = (ListView)contentView.findViewById(R.id.leftLv);
			rightLv = (ListView)contentView.findViewById(R.id.rightLv);
			switcher = (ViewSwitcher)contentView.findViewById(R.id.switcher);
			animIv = (ImageView)contentView.findViewById(R.id.loading);
			
			leftLv.setOnItemClickListener(this);
			leftAdapter = new QuickAdapter<Category>(context, R.layout.rss_list_item, leftData) {
				@Override
				protected void convert(BaseAdapterHelper helper, Category item) {
					helper.setText(R.id.rss_tv, item.text);
				}
	        };
	        leftLv.setAdapter(leftAdapter);
	        
	        rightLv.setOnItemClickListener(this);
	        rightAdapter = new QuickAdapter<ChildCategory>(context, R.layout.rss_list_item, rightData) {
				@Override
				protected void convert(BaseAdapterHelper helper, ChildCategory item) {
					helper.setText(R.id.rss_tv, item.NAME);
				}
	        };
	        rightLv.setAdapter(rightAdapter);
			
			// The popup is focusable and has a background drawable so a touch outside can dismiss
			// it. It spans the full width and is as tall as its content.
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable());
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setContentView(contentView);
			
		}
		
		public void init(List<Category> data){
			leftData.addAll(data);
			leftAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Codes 274 and 275, sent by the success and failure callbacks, switch from the loading
		 * image back to the list and stop the animation. Any other code, such as the -1 sent
		 * before a fetch, switches to the loading image and starts it. Each branch first checks
		 * which side is visible, so a repeated call does not flip the switcher back.
		 */
		public void updateStatus(int status){
			AnimationDrawable anim;
			switch(status){
			case 274:
			case 275:
				if(animIv.getVisibility() == View.VISIBLE){
					switcher.showNext();
					anim = (AnimationDrawable)animIv.getBackground();
					if(anim.isRunning()){
						anim.stop();
					}
				}
				break;
			default:
				if(rightLv.getVisibility() == View.VISIBLE){
					switcher.showNext();
					anim = (AnimationDrawable)animIv.getBackground();
					if(!anim.isRunning()){
						anim.run();
					}
				}
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(parent.getId()){
			case R.id.leftLv:
				Category item = (Category)parent.getAdapter().getItem(position);
				// A category not marked loaded triggers a fetch behind the loading animation.
				// Otherwise the right list is refilled from its stored children.
				if(!item.loaded){
					updateStatus(-1);
					loadChildCategorys(item);
				}else{
					rightData.clear();
					if(item.children != null){
						rightData.addAll(item.children);
					}
					rightAdapter.notifyDataSetChanged();
				}
				break;
			default:
				ChildCategory child = (ChildCategory)parent.getAdapter().getItem(position);
				// Choosing a child sets appid as the list filter, closes the popup and starts the
				// list's refresh, so later message requests carry that id.
				appid = child.id;
				dismiss();
				mListView.startRefresh();
				break;
			}
		}
		
		private void loadChildCategorys(Category category){
			BaseTask<Void, ChildCategoryList> mTask = new BaseTask<Void, ChildCategoryList>(){

				@Override
				protected ChildCategoryList doInBackground(Void... params) {
					try {
						String json = service.getChildAppCategory(category.id);
						if(json != null){
							return new Gson().fromJson(json, ChildCategoryList.class);
						}
					} catch (Exception e) {
						LogUtils.e(e.getMessage());
					}
					
					return null;
				}
				
			};
			mTask.setTaskListener(new BaseTask.TaskListener<ChildCategoryList>() {

				@Override
				public void onSuccess(ChildCategoryList result) {
					// The loading animation is stopped before isSuccess is checked, whichever way
					// it turns out.
					updateStatus(274);
					if(result.isSuccess()){
						rightData.clear();
						if(result.list!=null){
							rightData.addAll(result.list);
							category.addChildren(rightData);
						}
						
						rightAdapter.notifyDataSetChanged();
					}else{
						FoxToast.showToast(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailed(HttpConnectException exception) {
					updateStatus(275);
				}
				
			});
			
			mTask.execute();
		}
		
	}
	
	private void loadCategorys(){
		BaseTask<Void, CategoryList> mTask = new BaseTask<Void, CategoryList>(){

			@Override
			protected CategoryList doInBackground(Void... params) {
				try {
					String json = service.getAppCategory();
					if(json != null){
						return new Gson().fromJson(json, CategoryList.class);
					}
				} catch (Exception e) {
					LogUtils.e(e.getMessage());
				}
				
				return null;
			}
			
		};
		mTask.setFeedListener(new DefaultFeedListener(backTv));
		mTask.setTaskListener(new BaseTask.TaskListener<CategoryList>() {

			@Override
			public void onSuccess(CategoryList result) {
				// getActivity() is checked because the fragment may be detached by the time the
				// reply arrives.
				if(getActivity() != null){
					if(result.isSuccess()){
						if(result.list != null){
							// The popup is created and filled only once, and later successes just
							// show the existing menu. It is placed at the top, offset down by the
							// native bar height plus the header height.
							if(mMenu == null){
								mMenu = new MenuListWindow(getActivity());
								mMenu.init(result.list);
							}
							mMenu.showAtLocation(titleTv, Gravity.TOP, 0, UIhelper.getNativeBarHeight() + getResources().getDimensionPixelSize(R.dimen.widget_header_height_dimen));
						}
					}else{
						FoxToast.showToast(getActivity(), result.getMsg(), Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {}
		});
		mTask.execute();
	}
	
	/**
	 * Gson fills these fields from the category JSON by field name, while children is filled only
	 * through addChildren.
	 */
	static class Category{
		String id;
		String text;
		String url;
		int count;
		long orderno;
		String icon;
		boolean sys;
		boolean deletable;
		
		List<ChildCategory> children;
		
		boolean loaded;
		
		/**
		 * Sets each child's parent to this category and appends it, creating the list on the first
		 * child. An empty input therefore leaves children null.
		 */
		void addChildren(List<ChildCategory> list){
			for(ChildCategory child : list){
				child.parent = this;
				if(children == null){
					children = new ArrayList<ChildCategory>();
				}
				children.add(child);
			}
		}
	}
	
	static class ChildCategory{
		String id;
		Category parent;
		String NAME;
		String appType;
	}
	
	class CategoryList extends MsgResult{
		List<Category> list;
	}
	
	class ChildCategoryList extends MsgResult{
		List<ChildCategory> list;
	}
	
	/**
	 * 应用中心消息列表实体
	 */
	public class AppMsgList extends MsgResult {
		int count;
		public ArrayList<AppMsg> list;
	}
	
}
