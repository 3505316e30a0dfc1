/*
 * Shows one album's pictures in a paged grid with pull-to-refresh, a full-screen gallery and a
 * multi-select delete mode. The album arrives in the launching intent's "album" extra, and its id
 * keys every FindPicturesTask request, which is sent as album id, page and limit strings. Two
 * result listeners share the list: taskListener appends a page, while taskFreshListener replaces
 * the list with page 1. In edit mode deletePicturesItems holds one selection flag per grid cell,
 * index-aligned with picturesList. A delete sends the selected module ids, removes those pictures
 * locally and broadcasts the album's new count. A receiver, registered in init and unregistered in
 * onDestroy, reloads the grid when an album-change broadcast arrives.
 */
package cn.com.belterix.classcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.DeletePicturesItem;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.classcenter.bean.PicturesModle;
import cn.com.belterix.classcenter.task.FindDeletePicturesTask;
import cn.com.belterix.classcenter.task.FindPicturesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureAlbumView extends BaseActivity{ 
	private static final int UPLOAD_POWER = 0;   //上传相片权限代码
	private static final int SUPER_POWER = 1;    //相册管理权限代码
	@Bind(R.id.widget_class_pics_album_gridview)
	GridView gridView;
	@Bind(R.id.class_picture_pulltofresh)
	PullToRefreshGridView pullToRefreshGridView;
	@Bind(R.id.widget_album_bottom_cancle)
	Button cancleButton;
	@Bind(R.id.widget_album_bottom_delete)
	Button deleteButton;
	@Bind(R.id.widget_album_bottom)
	View editLinearLayout;
	@Bind(R.id.gridview_container)
	View gridViewContainer;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	private MyAdapter adapter;
	private FindPicturesTask findPicturesTask;
	//存放数据的集合
	private List<PicturesModle> picturesList = new ArrayList<PicturesModle>();
	/**
	 * Selection flags indexed like picturesList; it is filled only on entering edit mode, so every
	 * read of it is guarded by isEditState.
	 */
	private List<DeletePicturesItem> deletePicturesItems = new ArrayList<DeletePicturesItem>();
	 /**
	  * Recreated on each header-button tap; the popup item listeners dismiss whichever instance
	  * was shown last.
	  */
	 BottomPopuWindow bottomPopuWindow;
	/**
	 * Page number of the last page asked for; refresh requests page 1 and resets this field.
	 */
	private int page = 1; //初始页数
	/**
	 * Page size sent with every request; a shorter result marks the last page, e.g. 10 items
	 * against 24 sets hasMore to false.
	 */
	private int limit = 24;
	AppContext appContext;
	AlbumModel albumModel;
	private BitmapManager bitmapManager;
	/**
	 * Set from each result's size and read by the scroll listener to decide whether to show the
	 * load-more footer.
	 */
	private boolean hasMore = true;  //是否有更多数据
	private HttpUtils httpUtils;
	private HeaderView headerView;
	//是否进入编辑状态
	private boolean isEditState = false;   //是否进入编辑状态
	private HeaderView.OnButtonClickListener onbackClickListener;
	/**
	 * Copied from albumModel in init and again in fresh; every task sends it as the first
	 * argument.
	 */
	public long id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_class_picture_album);
		appContext = (AppContext)getApplication();
		init(savedInstanceState);
	}
	
	/**
	 * Precondition: the intent must carry an AlbumModel under "album", because its id is read
	 * straight away. The receiver is registered first so that onDestroy always has one to
	 * unregister.
	 */
	private void init(Bundle savedInstanceState){
		registerBraodCast();
		albumModel=(AlbumModel) getIntent().getSerializableExtra("album");
		id = albumModel.getId();
		bitmapManager = appContext.getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		headerView=new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		onbackClickListener = new HeaderView.OnButtonClickListener() {	
			@Override
			public boolean onClick(View view) {
				PictureAlbumView.this.finish();
				return true;
			}
		};		
		headerView.setOnButtonClickListener(onbackClickListener);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.setTitle(albumModel.getName());
		deleteButton.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		// Header button label: a non-manager album shows the plus label to its owner and the
		// upload label to anyone else, while a manager album always shows plus.
		if(albumModel.getIsmanager() == 0){
			if(albumModel.getUid() != null && albumModel.getUid().equals(appContext.getHost().getId())){
				headerView.getOperateTextView().setText(R.string.album_plus);
			}else{
				headerView.getOperateTextView().setText(R.string.album_upload);
			}
		}else if(albumModel.getIsmanager() == 1){
			headerView.getOperateTextView().setText(R.string.album_plus);
		}
		errFreshView.setOnClickListener(freshClickListener);
		// All listeners are attached before headerRefreshing is called, so a header refresh
		// started there reaches freshData.
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		gridView.setOnScrollListener(onScrollListener);
		pullToRefreshGridView.headerRefreshing();
	}
	
	/**
	 * Header button: owners and managers get an action popup, or leave edit mode if it is on;
	 * other users go straight to PublishPicture.
	 */
	private View.OnClickListener onPlusClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(albumModel.getIsmanager() == 0){
				// As in init(), an album with no uid is treated as not owned by the current user.
				if(albumModel.getUid() != null && albumModel.getUid().equals(appContext.getHost().getId())){
					// While edit mode is on, the same button ends it: it hides the bottom bar,
					// drops all selection flags and redraws every cell without its overlay.
					if(!isEditState){
						bottomPopuWindow = new BottomPopuWindow(PictureAlbumView.this, headerView.getTitleTv());                              
						bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
						bottomPopuWindow.setListViewItemListener(popuItemClickListener);
						bottomPopuWindow.show();
					}else{
						editLinearLayout.setVisibility(View.GONE);
						deletePicturesItems.clear();
						isEditState = false;
						adapter.notifyDataSetInvalidated();	      					
					}					 
				}else{
					Intent intent = new Intent();		
					intent.putExtra("album", albumModel);
					intent.setClass(PictureAlbumView.this, PublishPicture.class);
					startActivity(intent);					  
				}
			}else if(albumModel.getIsmanager() == 1){
				if(!isEditState){
					bottomPopuWindow = new BottomPopuWindow(PictureAlbumView.this, headerView.getTitleTv());
					// An album whose uid is "-1" gets the shorter menu handled by
					// popuItemSystemListener; every other managed album gets the edit menu.
					if("-1".equals(albumModel.getUid())){
						bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_system)));
						bottomPopuWindow.setListViewItemListener(popuItemSystemListener);
					}else{                                      
						bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
						bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					}                                   
					bottomPopuWindow.show();
				}else{
					editLinearLayout.setVisibility(View.GONE);
					deletePicturesItems.clear();
					isEditState = false;
					adapter.notifyDataSetInvalidated();	      					
				}				
			}
		}
	};	
	
	/**
	 * Shared click handler for the cancel and delete buttons in the bottom edit bar.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Cancel leaves edit mode the same way as the header button, while delete starts the
			// server request with the current selection.
			switch (v.getId()) {
			case R.id.widget_class_pics_footerviewer:
				loadMoreData();
				break;
			case R.id.widget_album_bottom_cancle:
				editLinearLayout.setVisibility(View.GONE);
				deletePicturesItems.clear();
				isEditState = false;
				adapter.notifyDataSetInvalidated();				
				break;
			case R.id.widget_album_bottom_delete:		
				initDeletePicturesTask();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Grid adapter sized by picturesList; cells read pictures by position directly rather than
	 * through getItem.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return picturesList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if(convertView == null){
				h = new ViewHolder();
				convertView = View.inflate(PictureAlbumView.this, R.layout.item_image_grid, null);
				h.iv = (ImageView) convertView.findViewById(R.id.image);
				h.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}
			final ViewHolder holder = h;
			// The listener is set again on every bind because a recycled convertView now shows a
			// different position, and the closure captures this one.
			h.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEditState) {
						// 若处于编辑状态
						if (deletePicturesItems.get(position).isSelected) {
							deletePicturesItems.get(position).isSelected = false;
							holder.selected.setImageResource(-1);
							holder.selected.setBackgroundColor(0);
						} else {
							deletePicturesItems.get(position).isSelected = true;
							holder.selected
									.setImageResource(R.drawable.img_checkbox_multiselect_checked);
							holder.selected
									.setBackgroundResource(R.drawable.bgd_relatly_line);
						}

					} else {
						origeView(v, position);
					}	
				}
			});
			// Cancels any image request still pending on a recycled ImageView before starting this
			// position's thumbnail, so the earlier picture cannot land in this cell.
			bitmapManager.cancelDisplayTask(h.iv);
			bitmapManager
					.displayImage(getPictureUrl(picturesList.get(position)
							.getResourceId()), h.iv);

			// The overlay is redrawn from the flag on every bind, so a recycled cell never keeps a
			// checkmark from another position.
			if (isEditState) {
				// 若处于编辑状态
				if (deletePicturesItems.get(position).isSelected) {
					h.selected
							.setImageResource(R.drawable.img_checkbox_multiselect_checked);
					h.selected
							.setBackgroundResource(R.drawable.bgd_relatly_line);

				} else if (!deletePicturesItems.get(position).isSelected) {
					h.selected.setImageResource(-1);
					h.selected.setBackgroundColor(0);
				}
			} else {
				h.selected.setImageResource(-1);
				h.selected.setBackgroundColor(0);
			}
			return convertView;
		}
		class ViewHolder{
			private ImageView iv;
			private ImageView selected;
		}
		
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData(){
		// The page is advanced before the request; taskListener.onFailed steps it back so the same
		// page is asked for again next time. Example: page 2 requests 3, and a failure returns it
		// to 2.
		page++;
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskListener);
		findPicturesTask.execute(new String[]{String.valueOf(id),page+"",limit+""});	
	}
	
	/**
	 * onScroll only caches the latest positions; onScrollStateChanged uses them to detect that the
	 * last item is on screen.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {	
		private int totalItemCount;
		private int visibleItemCount;
		private int firstVisibleItem;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with first 12, visible 12 and total 24, the sum equals the total, so the
			// footer shows if more pages may exist.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (hasMore) {
					pullToRefreshGridView.showFootView();
				} 
			}
		}
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}
	};
	
	/**
	 * 给详情页传递URL集合
	 */
	private void origeView(View view,int position)
	{
		// Builds one gallery entry per loaded picture and opens the gallery at the tapped
		// position.
		ImageView img=(ImageView) view.findViewById(R.id.image);
		int ivWidth = img.getWidth();
		int ivHeight= img.getHeight();
		List<GalleryParam> params=new ArrayList<GalleryParam>();
		for (int i = 0; i < picturesList.size(); i++) {
			PicturesModle item=picturesList.get(i);
			GalleryParam param=new GalleryParam();
			param.setDescription(item.getDescription());
			// Subtitle is a 1-based counter, e.g. the third of 10 pictures reads "3/10".
			param.setSubTitle((i+1)+"/"+picturesList.size());
			// The dateline is multiplied by 1000 before formatting, so it is treated as seconds
			// and converted to milliseconds.
			param.setTitle(DateUtils.getDateToStr(item.getDateline()*1000L));
			param.setThumbUrl(getPictureUrl(item.getResourceId()));
			// The thumbnail URL is built from the resource id, and the full-size URL from the
			// resource module id.
			String url = Constants.buildFileUrl(httpUtils.getHost(), String.valueOf(item.getResourceModuleId()));
			param.setUrl(url);
			// Every entry takes the tapped image's on-screen size.
			param.setWidth(ivWidth);
			param.setHeight(ivHeight);
			params.add(param);
		}
		GalleryFragment fragment=GalleryFragment.newInstance(null, params);
		fragment.setGotoPage(position);
		//创建Fragment，并加入栈中
		UIhelper.addFragmentToStack(this, fragment);
	}
	
	/**
	 * Skips items that picturesList already contains (by equals), so overlapping pages do not add
	 * duplicates. In edit mode each new picture also gets an unselected flag to keep both lists
	 * aligned.
	 */
	private void addPictures(List<PicturesModle> result) {
		for (PicturesModle item : result) {
			if(!picturesList.contains(item)){
				picturesList.add(item);
				if(isEditState){
					deletePicturesItems.add(new DeletePicturesItem());
				}
			}
		}
	}
	
	/**
	 * Appends a page of results. The page field was already set by the caller.
	 */
	private BaseTask.TaskListener<List<PicturesModle>> taskListener=new BaseTask.TaskListener<List<PicturesModle>>() {
		@Override
		public void onSuccess(List<PicturesModle> result) {
			pullToRefreshGridView.stopLoadMore();
			if(!CollectionUtils.isEmpty(result)){
				addPictures(result);
			}
			// A short page disables pull-to-load; a full page leaves loading enabled and sets
			// hasMore again.
			if(result.size() < limit){
				hasMore = false;
				pullToRefreshGridView.disPullLoad();
			}else{
				hasMore = true;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			// The failure message is read from the exception's cause.
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(PictureAlbumView.this,
                    exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			page--;
		}
	};
	
	/**
	 * Refresh handler. It replaces the list with page 1.
	 */
	private BaseTask.TaskListener<List<PicturesModle>> taskFreshListener=new BaseTask.TaskListener<List<PicturesModle>>(){
		@Override
		public void onSuccess(List<PicturesModle> result) {		
			pullToRefreshGridView.onHeaderRefreshComplete();
			picturesList.clear();
			deletePicturesItems.clear();
			// Both lists are cleared before the new page is added, so selection flags from a
			// previous edit session are dropped with them.
			page = 1;
			if(!CollectionUtils.isEmpty(result)){
				addPictures(result);
			}else{
				// An empty refresh shows the no-data view.
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			if(result.size() < limit){
				hasMore = false;
			}else{
				hasMore = true;
				// A full first page re-attaches the footer listener so that loading more works
				// again.
				pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(PictureAlbumView.this,
                    exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// On failure, loaded pictures stay on screen; the error view replaces the grid only
			// when nothing is loaded.
			if(picturesList.size()==0){
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};

	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener= new PullToRefreshGridView.OnHeaderRefreshListener(){
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {	
			freshData(); 
		} 
	};
	
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener(){
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMoreData(); 
		} 
	};
		
	private View.OnClickListener freshClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			freshData();
		}
	};
	
	/**
	 * Hides the error and no-data views, shows the grid and requests page 1. The page field is
	 * left alone until taskFreshListener succeeds.
	 */
	private void freshData(){
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskFreshListener);
		findPicturesTask.execute(new String[]{String.valueOf(id),1+"",limit+""});		
	}

	
	/**
	 * Thumbnail URL for a picture's resource id, on the host that httpUtils reports.
	 */
	private String getPictureUrl(String picId){
		return Constants.buildThumbPictureUrl(httpUtils.getHost(), picId);
	}

	//接收相册更新的广播，并刷新相片列表
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {			
			// Reloads the grid from the album carried by the broadcast.
			fresh(intent);
		}
	};
	
	private int deletCount=0;
	private final String ALBUM = "album";
	/**
	 * 删除任务的初始化
	 */
	private void initDeletePicturesTask(){
		FindDeletePicturesTask deletePicturesTask = new FindDeletePicturesTask(this);
		deletePicturesTask.setTaskListener(deletTaskListener);
		String selectedIds = getDeletePicturesId();
		if(selectedIds.length()==0){
			FoxToast.showWarning(PictureAlbumView.this, R.string.class_picture_selectno, Toast.LENGTH_SHORT);
		}else{
			deletePicturesTask.execute(new String[]{String.valueOf(id),selectedIds});
		}
	}
	
	//删除相片的监听器
	private BaseTask.TaskListener<DeletePicturesModle> deletTaskListener=new BaseTask.TaskListener<DeletePicturesModle>(){

		@Override
		public void onSuccess(DeletePicturesModle result) {
			
			// Removes the selected pictures locally only after the server reports success.
			if(result.getSuccess()){
				FoxToast.showToast(PictureAlbumView.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
				List<PicturesModle> temp = new ArrayList<PicturesModle>();
				for (int i = 0; i < picturesList.size(); i++) {
					// The flags are read by the same index as picturesList, relying on the
					// alignment kept since edit mode was entered.
					if (deletePicturesItems.get(i).isSelected) {
						temp.add(picturesList.get(i));
					}
				}
				// removeAll works by equals, so every list entry equal to a selected picture is
				// removed.
				picturesList.removeAll(temp);
				isEditState = false;
				editLinearLayout.setVisibility(View.GONE);
				adapter.notifyDataSetInvalidated();
                // The last full page is worked out from the remaining count: 30 left with limit 24
                // gives page 1, so loadMoreData asks for page 2.
                page = (picturesList.size() / limit);				
				// If the delete emptied the grid, a full refresh follows, which shows the no-data
				// view when the server also returns nothing.
				if (picturesList.size() == 0){
					freshData();
				}
				//更新相册的相片数量并发送广播
				if(deletCount>0){
					// The count is stored as a string, e.g. "10" with 3 deleted becomes "7".
					// deletCount comes from the last getDeletePicturesId call.
					int currentCount = Integer.valueOf(albumModel.getCount())-deletCount;
					albumModel.setCount(String.valueOf(currentCount));
					Intent intent=new Intent();
					intent.putExtra(ALBUM, albumModel);
					intent.putExtra("broadCast", 2);
					intent.setAction("cn.com.belterix.Album_create");
					// The broadcast is limited to this app's package. Its action matches this
					// activity's own receiver, so fresh also runs here.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			}else{	
				FoxToast.showWarning(PictureAlbumView.this, R.string.class_picture_delete_fail, Toast.LENGTH_LONG);
			}			
		}
		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(PictureAlbumView.this, exception.getMessage(),Toast.LENGTH_LONG);	
		}
	};
	
	//拿到被选中的相片的id，并存在StringBuffer里面
	private String getDeletePicturesId(){
		// Counts the selected pictures and joins their module ids with commas. Example: ids 7 and
		// 9 give "7,9", and no selection gives "".
		deletCount=0;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < deletePicturesItems.size(); i++) {
			if (deletePicturesItems.get(i).isSelected) {
				deletCount++;
				buffer.append(picturesList.get(i).getResourceModuleId()).append(",");
			}
		}
		return buffer.toString().endsWith(",") ? buffer.toString().substring(0,buffer.toString().length() - 1) : "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		unregisterReceiver(broadcastReceiver);
	}
	    //填充编辑模式下存放Item状态(是否被选中)的数据集合
	private void initDeletePicturesItems() {
		deletePicturesItems.clear();
		for (int i = 0; i < picturesList.size(); i++) {				
			DeletePicturesItem deletePicturesItem = new DeletePicturesItem();
			deletePicturesItems.add(deletePicturesItem);
		}
	}
	/**
	 * System-album menu: 0 opens PublishPicture, 1 enters edit mode, 2 only dismisses.
	 */
	private AdapterView.OnItemClickListener popuItemSystemListener = new AdapterView.OnItemClickListener() {		        
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		     switch (position) {
			case 0:
				Intent intent = new Intent();		
				intent.putExtra("album", albumModel);
				intent.setClass(PictureAlbumView.this, PublishPicture.class);
				PictureAlbumView.this.startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
				case 1:
					bottomPopuWindow.dismiss();
					// Edit mode turns on only when pictures are loaded, so an empty album never
					// shows the delete bar.
					if(picturesList.size() != 0){
						editLinearLayout.setVisibility(View.VISIBLE);
						initDeletePicturesItems();
						isEditState = true;   //进入编辑状态
					}   
					break;				
				case 2:
				    bottomPopuWindow.dismiss();
				    break;
				default:
					break;
				}
			}
	 };
	 
	/**
	 * Edit menu: 0 opens PublishPicture, 1 opens ClassPictureCreate with the album, 2 enters edit
	 * mode, 3 only dismisses.
	 */
	private AdapterView.OnItemClickListener popuItemClickListener = new AdapterView.OnItemClickListener() {		        
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		     switch (position) {
			case 0:
				Intent intent = new Intent();		
				intent.putExtra("album", albumModel);
				intent.setClass(PictureAlbumView.this, PublishPicture.class);
				PictureAlbumView.this.startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
				case 1:
					Intent intent1 = new Intent();					
					intent1.setClass(PictureAlbumView.this, ClassPictureCreate.class);
					intent1.putExtra("album", albumModel);
					PictureAlbumView.this.startActivity(intent1);
					bottomPopuWindow.dismiss();		
					break;
				case 2:
					bottomPopuWindow.dismiss();
					if(picturesList.size() != 0){
						editLinearLayout.setVisibility(View.VISIBLE);
						initDeletePicturesItems();
						isEditState = true;   //进入编辑状态
					}   
				    break;
				case 3:	
					bottomPopuWindow.dismiss();
					break;
				default:
					break;
				}
			}
	 };
	   /**
	    * Two-entry menu: 0 opens PublishPicture, 1 only dismisses.
	    */
	   private AdapterView.OnItemClickListener upPopuItemClickListener = new AdapterView.OnItemClickListener() {	     
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		     switch (position) {
				case 0:
					Intent intent = new Intent();		
					intent.putExtra("album", albumModel);
					intent.setClass(PictureAlbumView.this, PublishPicture.class);
					PictureAlbumView.this.startActivity(intent);
					bottomPopuWindow.dismiss();
					break;
				case 1:
					bottomPopuWindow.dismiss();
					break;
				default:
					break;
				}
			}
	 };

	 /**
	  * Listens for the same action that the delete flow broadcasts.
	  */
	 private void registerBraodCast(){
			IntentFilter filter=new IntentFilter();
			filter.addAction("cn.com.belterix.Album_create");
			registerReceiver(broadcastReceiver, filter);
	 }
	 
	 /**
	  * Replaces albumModel, id and title with the broadcast album, then requests page 1 through
	  * taskListener. That page is merged into the current list, with already-present items
	  * skipped, and the page field is not reset.
	  */
	 private void fresh(Intent intent){
			AlbumModel changeAlbumModel=(AlbumModel) intent.getSerializableExtra("album");
			albumModel=changeAlbumModel;
			id = albumModel.getId();
			headerView.setTitle(changeAlbumModel.getName());
			erroView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			gridViewContainer.setVisibility(View.VISIBLE);
			findPicturesTask = new FindPicturesTask(this);
			findPicturesTask.setTaskListener(taskListener);
			findPicturesTask.execute(new String[]{String.valueOf(id),1+"",limit+""});
		}

}
