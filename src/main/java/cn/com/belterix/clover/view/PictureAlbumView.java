/*
 * Shows the pictures of one album in a paged grid with pull-to-refresh, load-more, a full-screen
 * gallery and batch deletion. The album arrives in the intent; freshData fetches page 1 through
 * FindPicturesTask into taskFreshListener, and loadMoreData fetches later pages into taskListener,
 * which appends to picturesList. In edit mode, deletePicturesItems holds one selection flag per
 * picture at the same index, so it must stay as long as picturesList. Deletion sends the selected
 * ids, removes them locally, then broadcasts the new picture count on the same action this
 * activity also listens to.
 */
package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.album.model.DeletePicturesItem;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.classcenter.bean.PicturesModle;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.FindDeletePicturesTask;
import cn.com.belterix.clover.album.task.FindPicturesTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.HeaderView.OnButtonClickListener;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnFooterRefreshListener;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnHeaderRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 相册查看 进入相册图库列表
 * 
 */
public class PictureAlbumView extends FoxIocActivity {

	private static final int SUPER_POWER = 1;
    private static final int UPLOAD_POWER = 0;

    /**
     * Ordered pictures shown by the grid; adapter positions index straight into it.
     */
    private List<PicturesModle> picturesList = new ArrayList<PicturesModle>();
	/**
	 * Selection flags kept in step with picturesList by index; only read in edit mode, rebuilt all
	 * unselected by initDeletePicturesItems.
	 */
	private List<DeletePicturesItem> deletePicturesItems = new ArrayList<DeletePicturesItem>();
	private MyAdapter adapter;
	private BeanFactory beanFactory;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	/**
	 * Last page requested: reset to 1 on refresh, raised before each load-more, lowered again if
	 * that request fails.
	 */
	private int page = 1;
	private int limit = 24;
	/**
	 * False once a response holds fewer than limit pictures; the scroll listener then stops
	 * showing the footer.
	 */
	private boolean hasMore = true;
	// 判断编辑状态
	private boolean isEditState = false;
	//相册Id
	public long id = 0;
	
	AppContext appContext;
	
	private final String ALBUM = "album";
	//底部弹出菜单
	BottomPopuWindow bottomPopuWindow;
	
	//图片父容器
	@ViewInject(id = R.id.widget_class_pics_album_gridview)
	GridView gridView;
	//下拉刷新控件
	@ViewInject(id = R.id.class_picture_pulltofresh)
	private PullToRefreshGridView pullToRefreshGridView;
	//底部编辑菜单
	@ViewInject(id = R.id.widget_album_bottom)
	private View editLinearLayout;
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	//删除  取消按钮
	@ViewInject(id = R.id.widget_album_bottom_delete)
	private Button deleteButton;
	@ViewInject(id = R.id.widget_album_bottom_cancle)
	private Button cancleButton;
	@ViewInject(id = R.id.gridview_container)
	private View gridViewContainer;
	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;

	private HeaderView headerView;

	//获取相册图片的任务
	private FindPicturesTask findPicturesTask;
	//整个相册对象
	AlbumModel albumModel;
	/**
	 * Number of pictures picked for the last delete request, set by getDeletePicturesId and used
	 * to lower the album count after success.
	 */
	private int deletCount = 0;
	/**
	 * Receives album changes for the action registered in registerBraodCast and reloads through
	 * fresh.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fresh(intent);
		}
	};
	
	/**
	 * 请求图片监听器
	 */
	private TaskListener<List<PicturesModle>> taskFreshListener = new TaskListener<List<PicturesModle>>() {

		// Replaces the whole list with page 1, skipping pictures already added (by equals), and
		// shows the no-data view only when nothing came back.
		@Override
		public void onSucess(List<PicturesModle> result) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			picturesList.clear();
			page = 1;
			if (!CollectionUtils.isEmpty(result)) {
				for(PicturesModle picture : result){
					if(picturesList.contains(picture))
						continue;
					picturesList.add(picture);
				}
			}else if(picturesList.size() == 0){
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			// A full page (24 with the default limit) means more may exist, so the footer listener
			// is attached again; 10 results would end paging.
			if (result.size() < limit) {
				hasMore = false;
			} else {
				hasMore = true;
				pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
			}
			// A refresh can change the picture count while editing, so the flags are rebuilt (all
			// cleared) to match the new list.
			if (isEditState) {
				initDeletePicturesItems();
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Only hides the grid behind the error view when there is nothing to show; existing
			// pictures stay visible after a failed refresh.
			FoxToast.showWarning(PictureAlbumView.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			if (picturesList.size() == 0) {
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Load-more listener: appends new pictures after the current ones instead of clearing the
	 * list.
	 */
	private TaskListener<List<PicturesModle>> taskListener = new TaskListener<List<PicturesModle>>() {
		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(PictureAlbumView.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// Undoes the increment from loadMoreData so the next attempt asks for the same page
			// again.
			page--;
		}

		@Override
		public void onSucess(List<PicturesModle> result) {
			pullToRefreshGridView.stopLoadMore();
			if (!CollectionUtils.isEmpty(result)) {
				for(PicturesModle picture : result){
					if(picturesList.contains(picture))
						continue;
					picturesList.add(picture);
				}
			}
			// A short page ends paging and turns off pull-to-load on the grid.
			if (result.size() < limit) {
				hasMore = false;
				pullToRefreshGridView.disPullLoad();
			} else {
				hasMore = true;
			}
			// Pads the flags with unselected items so every new picture has a flag at its index,
			// even in edit mode.
			while (deletePicturesItems.size() < picturesList.size()) {
				deletePicturesItems.add(new DeletePicturesItem());
			}
			adapter.notifyDataSetChanged();
		}
	};
    
    /**
     * Remembers the last scroll position so a change of scroll state can tell whether the end of
     * the grid is on screen.
     */
    private OnScrollListener onScrollListener= new OnScrollListener() {
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last item is visible when first visible plus visible count equals the total,
			// e.g. 16 + 8 == 24; the footer only shows if more pages exist.
			if (firstVisibleItem + visibleItemCount == totalItemCount && hasMore) {
				pullToRefreshGridView.showFootView();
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

	private OnButtonClickListener onbackClickListener = new OnButtonClickListener() {

		@Override
		public boolean onClick(View view) {
			PictureAlbumView.this.finish();
			return true;
		}
	};

	private OnClickListener onPlusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
				
			// With ismanager 0 only the album owner (uid equal to the host id) gets the menu;
			// others go straight to uploading. With 1 the menu is always offered; other values do
			// nothing.
			if(albumModel.getIsmanager() == 0){
					if(albumModel.getUid().equals(appContext.getHost().getId())){
						if (!isEditState) {
							bottomPopuWindow = new BottomPopuWindow(PictureAlbumView.this, headerView.getTitleTv());
							bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
							bottomPopuWindow.setListViewItemListener(popuItemClickListener);
							bottomPopuWindow.show();
						}else{
							// A second tap while editing leaves edit mode, the same as the cancel
							// button.
							editLinearLayout.setVisibility(View.GONE);
							deletePicturesItems.clear();
							isEditState=false;
							//刷新 非系统默认到布局
							adapter.notifyDataSetInvalidated();
						}
					}
					else{
				 		Intent intent =new Intent();
				 		intent.putExtra(ALBUM, albumModel);
						intent.setClass(PictureAlbumView.this, PublishPicture.class);
						startActivity(intent);
					}
			   }else if(albumModel.getIsmanager() == 1){
					if (!isEditState) {
						bottomPopuWindow = new BottomPopuWindow(PictureAlbumView.this, headerView.getTitleTv());
						//判断弹出系统还是普通弹出窗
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
						isEditState=false;
						//刷新 非系统默认到布局
						adapter.notifyDataSetInvalidated();
					}
			   }
		}
	};

	/**
	 * Handles the footer, the cancel button and the delete button by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.widget_class_pics_footerviewer:
				loadMoreData();
				break;
			case R.id.widget_album_bottom_cancle:
				editLinearLayout.setVisibility(View.GONE);
				deletePicturesItems.clear();
				isEditState=false;
				//刷新 非系统默认到布局
				adapter.notifyDataSetInvalidated();
				break;
			case R.id.widget_album_bottom_delete:
				//批量删除
				initDeletePicturesTask();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Items of the system menu: 0 upload, 1 enter edit mode, 2 close.
	 */
	private OnItemClickListener popuItemSystemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent =new Intent();

				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;

				
			case 1:
				//删除照片
				bottomPopuWindow.dismiss();
				// Edit mode is only entered when there are pictures, so flags are never built for
				// an empty list.
				if(picturesList.size()!=0){
					editLinearLayout.setVisibility(View.VISIBLE);
					initDeletePicturesItems();
					isEditState=true;

				}
				break;
			case 2:
				//取消
				bottomPopuWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Items of the regular menu: 0 upload, 1 open ClassPictureCreate with the album, 2 enter edit
	 * mode, 3 close.
	 */
	private OnItemClickListener popuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent =new Intent();

				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
				
			case 1:
				Intent in = new Intent();
				in.setClass(PictureAlbumView.this, ClassPictureCreate.class);
				in.putExtra("album", albumModel);
				startActivity(in);
				bottomPopuWindow.dismiss();
				break;
				
			case 2:
				//删除照片
				bottomPopuWindow.dismiss();
				if(picturesList.size()!=0){
					editLinearLayout.setVisibility(View.VISIBLE);
					initDeletePicturesItems();
					isEditState=true;

				}
				break;
			case 3:
				//取消
				bottomPopuWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Items of the upload-only menu: 0 upload, 1 close.
	 */
	private OnItemClickListener upPopuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent =new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.setClass(PictureAlbumView.this, PublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				//取消
				bottomPopuWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};

	//下拉刷新
	private OnHeaderRefreshListener headerRefreshListener = new OnHeaderRefreshListener() {
		
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshData();
		}
	};

	//加载更多
	private OnFooterRefreshListener footRefreshListener = new OnFooterRefreshListener() {
		
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMoreData();
		}
	};
	private OnClickListener freshClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			freshData();
		}
	};

	//删除成功监听器
	private TaskListener<DeletePicturesModle> deletTaskListener= new TaskListener<DeletePicturesModle>() {

		@Override
		public void onSucess(DeletePicturesModle result) {
			// Relies on deletePicturesItems still matching picturesList by index to find which
			// pictures were removed on the server.
			if(result.getSuccess()){
				FoxToast.showToast(PictureAlbumView.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
				
				List<PicturesModle> temp=new ArrayList<PicturesModle>();
				for(int i=0;i<picturesList.size();i++){
					if(deletePicturesItems.get(i).isSelected){
						temp.add(picturesList.get(i));
					}
				}	
				// Selected pictures are collected first and removed afterwards, because removing
				// inside the index loop would shift later indexes.
				picturesList.removeAll(temp);
				isEditState=false;
				editLinearLayout.setVisibility(View.GONE);
				adapter.notifyDataSetInvalidated();
				// Integer division sets the page count from what is left, e.g. 50 pictures with
				// limit 24 gives 2, so the next load-more asks for page 3.
				page = (picturesList.size() / limit);
				if(picturesList.size() == 0){//如果没有照片，进入再刷新状态
 					freshData();
				}
				// The album count is a string, so it is parsed, reduced by the number deleted
				// (e.g. "30" minus 4 gives "26") and stored back before broadcasting.
				if(deletCount>0){
					int i = Integer.valueOf(albumModel.getCount()) - deletCount;
					albumModel.setCount(String.valueOf(i));
					Intent intent = new Intent();
				
					intent.putExtra("album", albumModel);
					// Because this activity registers for the same action, its own receiver also
					// gets this broadcast and runs fresh.
					intent.putExtra("broadCast", 2);
					intent.setAction("cn.com.belterix.Album_create");
					//发送广播更改 数目
					sendBroadcast(intent);
					
				}
			}else{
				FoxToast.showWarning(PictureAlbumView.this, R.string.class_picture_delete_fail, Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(PictureAlbumView.this, exception.getMessage(), Toast.LENGTH_LONG);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_class_picture_album);
		appContext = (AppContext)getApplication();
		init(savedInstanceState);
	}


	private void init(Bundle savedInstanceState) {

		// Registered before anything else; onDestroy unregisters it.
		registerBraodCast();
		albumModel = (AlbumModel)getIntent().getSerializableExtra(ALBUM);
        // The album id is parsed once here and again in fresh; it is the first argument of every
        // picture request.
        id = Long.valueOf(albumModel.getId());
 		bitmapManager= appContext.getBitmapManager();

		// The bean factory is built only once; httpUtils from it supplies the host for every
		// picture URL.
		if (null == beanFactory) {
			beanFactory = new XmlBeanFactory("beans.xml",
					getApplicationContext());
			httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
		}
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setOnButtonClickListener(onbackClickListener);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
        headerView.getOperateTextView().setVisibility(View.VISIBLE);
 		headerView.setTitle(albumModel.getName());
 		deleteButton.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		adapter = new MyAdapter();
 		gridView.setAdapter(adapter);
 		
    	// The header button text follows the same ownership rules as onPlusClickListener.
    	if(albumModel.getIsmanager() == 0){
    		if(albumModel.getUid().equals(appContext.getHost().getId())){
     			headerView.getOperateTextView().setText(R.string.album_plus);
    		}else{
    			headerView.getOperateTextView().setText(R.string.album_upload);
    		}
    	}else if(albumModel.getIsmanager() == 1){
			headerView.getOperateTextView().setText(R.string.album_plus);
    	}
    	errFreshView.setOnClickListener(freshClickListener);
        pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
        pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		gridView.setOnScrollListener(onScrollListener);
        //调用刷新数据
        pullToRefreshGridView.headerRefreshing();
	}

	/**
	 * Clears the error and no-data views first so a retry shows the grid while page 1 loads.
	 */
	private void freshData() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskFreshListener);
		// Always requests page "1" with limit as the size; taskFreshListener then sets page back
		// to 1.
		findPicturesTask.execute(String.valueOf(id), "1", ""
				+ limit);
	}

	/**
	 * page is raised before the request is sent; taskListener lowers it again on failure.
	 */
	private void loadMoreData() {
		page++;
		findPicturesTask = new FindPicturesTask(this);
		findPicturesTask.setTaskListener(taskListener);
		findPicturesTask.execute( String.valueOf(id), ""
				+ page, "" + limit);
	}

	/**
	 * Thumbnail address built from the host in httpUtils and the picture's resource id.
	 */
	private String getPictureUrl(String picId) {
		return Constants.buildThumbPictureUrl(httpUtils.getHost(), picId);
	}

	/**
	 * Grid adapter over picturesList; each cell shows a thumbnail and, in edit mode, a selection
	 * overlay taken from deletePicturesItems.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return picturesList.size();
		}

		/**
		 * Items are read from picturesList by position directly, so getItem and getItemId are not
		 * used by this screen.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(PictureAlbumView.this,
						R.layout.item_image_grid, null);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
 				viewHolder.selected = (ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder  holder=viewHolder;
			// The listener is set again on every bind so it captures the current position, which
			// changes when a recycled cell is reused.
			viewHolder.iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isEditState){
						if(deletePicturesItems.get(position).isSelected){
							deletePicturesItems.get(position).isSelected=false;
							// Flips the flag and repaints this cell at once, without notifying the
							// adapter.
							holder.selected.setImageResource(-1);
							holder.selected.setBackgroundColor(0);
						}else{
							deletePicturesItems.get(position).isSelected=true;
							holder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
							holder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
						}
					}else{
						origeView(v, position);
					}
				}
			});
			
			// Cancels any pending load on a recycled image view so an older picture cannot land in
			// the cell after the new one.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv);
			bitmapManager.displayImage(getPictureUrl(picturesList.get(
					position).getResourceId()), viewHolder.iv);
			//图册编辑功能
			if(isEditState){
				// The overlay is reset in every branch because recycled cells keep the state of
				// the picture they showed before.
				if(deletePicturesItems.get(position).isSelected){
					viewHolder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
					viewHolder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
				}else if(!deletePicturesItems.get(position).isSelected){
					viewHolder.selected.setImageResource(-1);
					viewHolder.selected.setBackgroundColor(0);
				}
			}else{
					viewHolder.selected.setImageResource(-1);
					viewHolder.selected.setBackgroundColor(0);
			}
			
			return convertView;
		}

		class ViewHolder {
			private ImageView iv;
			private ImageView selected;
		}
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	//批量删除请求
	private void initDeletePicturesTask() {
		//构造 传ID 的请求对象
		FindDeletePicturesTask deletePicturesTask =new FindDeletePicturesTask(this);
		deletePicturesTask.setTaskListener(deletTaskListener);
		// An empty id string means nothing was selected, so only a warning is shown and no request
		// is sent.
		String str=getDeletePicturesId();
		if(str.length()==0){
			FoxToast.showWarning(PictureAlbumView.this, R.string.class_picture_selectno, Toast.LENGTH_SHORT);
		}else{
			deletePicturesTask.execute(String.valueOf(id),str);
		}
	}

	//获取选择的要删除的图片的ID
	private String getDeletePicturesId() {
		// Reset on each call so the count matches only the current selection.
		deletCount=0;
		StringBuffer buffer =new StringBuffer();
		for(int i=0;i<deletePicturesItems.size();i++){
			if(deletePicturesItems.get(i).isSelected){
				deletCount++;
				// Deletion is keyed by resource module id, not the resource id used for
				// thumbnails.
				buffer.append(picturesList.get(i).getResourceModuleId()).append(",");
			}
		}
		// Drops the trailing comma, e.g. ids 7 and 9 give "7,9," then "7,9"; an empty selection
		// gives "".
		return buffer.toString().endsWith(",") ? buffer.toString().substring(0, buffer.toString().length()-1):"";
	}
		
		/**
		 * Builds one unselected flag per picture, so entering edit mode always starts with nothing
		 * picked.
		 */
		private void initDeletePicturesItems() {
			deletePicturesItems.clear();
			for(int i=0;i<picturesList.size();i++){
				DeletePicturesItem deletePicturesItem =new DeletePicturesItem();
					deletePicturesItems.add(deletePicturesItem);
			}
	}

	/***
	 * 注册广播
	 */
	private void registerBraodCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Album_create");
		registerReceiver(broadcastReceiver, filter);
	}
	
	/***
	 * 广播接收处理方法
	 */
	private void fresh(Intent intent) {
		// The album in the broadcast replaces the current one, so later requests, uploads and
		// menus use its id and fields.
		AlbumModel changeAlbumModel = (AlbumModel)intent.getSerializableExtra("album");
		albumModel = changeAlbumModel;
        id = Long.valueOf(albumModel.getId());
	 	headerView.setTitle(changeAlbumModel.getName());
	 	erroView.setVisibility(View.GONE);
	    nodataView.setVisibility(View.GONE);
	    gridViewContainer.setVisibility(View.VISIBLE);
		findPicturesTask = new FindPicturesTask(this);
		// The page 1 result goes through taskListener, so it is merged into the current list with
		// duplicates skipped rather than replacing it.
		findPicturesTask.setTaskListener(taskListener);
		findPicturesTask.execute( String.valueOf(id), "1", ""
				+ limit);
	}
	
	/***
	 * 查看图片列表大图 方法
	 * @param position
	 */
	private void  origeView(View view ,int position){
		// The size of the tapped thumbnail is passed to every gallery entry.
		ImageView img = (ImageView) view.findViewById(R.id.image);
	 	int ivWidth = img.getWidth();
		int ivHeight = img.getHeight();
		List<GalleryParam> params = new ArrayList<GalleryParam>();
		for(int i =0 ; i<picturesList.size() ;i++){
			PicturesModle item = picturesList.get(i);
			GalleryParam param = new GalleryParam();
			param.setDescription(item.getDescription());
			// Subtitle shows the position in the album, e.g. the third of 40 pictures gives
			// "3/40".
			param.setSubTitle((i+1)+"/"+picturesList.size());
			// dateline is multiplied by 1000 as a long, so the product cannot overflow int, before
			// it is formatted.
			param.setTitle(DateUtils.getDateToStr(item.getDateline()*1000L));
			param.setThumbUrl(getPictureUrl(item.getResourceId()));
			// The gallery loads the full file by resource module id, while its thumbnail uses the
			// resource id.
			String url = Constants.buildFileUrl(httpUtils.getHost(), 
			String.valueOf(item.getResourceModuleId()));
			param.setUrl(url);
			param.setWidth(ivWidth);
			param.setHeight(ivHeight);
			params.add(param);
		}
		// The gallery receives every picture in the album and opens on the tapped position.
		GalleryFragment fragment = GalleryFragment.newInstance(null,params);
		fragment.setGotoPage(position);
		UIhelper.addFragmentToStack(this, fragment);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		unregisterReceiver(broadcastReceiver);
	}
}
