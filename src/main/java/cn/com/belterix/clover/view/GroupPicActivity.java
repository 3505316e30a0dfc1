/*
 * Shows one group album's pictures as a paged grid, opens them in a full-screen gallery, and lets
 * permitted users upload, edit the album, or select and delete pictures. Pictures arrive through
 * GetGroupPicTask. A header refresh calls freshData, which reloads page 1 and replaces the list,
 * while footer pulls call loadMoreData, which appends the next page. Both fill picturesList, which
 * MyAdapter renders. In edit mode, deletePicturesItems holds one selection flag per picture at the
 * same index, and GroupDelPicTask removes the selected pictures. The activity is registered with
 * GroupPicUpdateManager between onCreate and onDestroy, so an album change broadcast from
 * elsewhere triggers a reload.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.graphics.Color;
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

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.DeletePicturesItem;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetGroupPicTask;
import cn.com.belterix.clover.album.task.GroupDelPicTask;
import cn.com.belterix.clover.album.task.GroupPicUpdateManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.view.fragment.GalleryFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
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
import java.util.Observable;
import java.util.Observer;

public class GroupPicActivity extends FoxIocActivity implements Observer{
	
	/**
	 * Pictures in display order; grid positions, selection flags and gallery pages all index into
	 * this list.
	 */
	private List<GroupAlbumListModel> picturesList=new ArrayList<GroupAlbumListModel>();
	
	/**
	 * Parallel to picturesList by index. It is filled only when edit mode is entered, and is
	 * padded whenever more pictures are appended while editing.
	 */
	private List<DeletePicturesItem> deletePicturesItems=new ArrayList<DeletePicturesItem>();//记录选择的图片
	
	/**
	 * Last page requested, counted from 1. loadMoreData increments it before each request, and a
	 * failed load-more decrements it again.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request; a reply shorter than this is taken as the last page.
	 */
	private int limit = 24;
	
	/**
	 * True while the delete bar is shown; taps on a picture then toggle its selection instead of
	 * opening the gallery.
	 */
	private boolean isEditState = false;
	
	/**
	 * Set from each page-1 result; for member types "1" and "2" it picks the system menu over the
	 * edit menu.
	 */
	private boolean isSysAlbum = false;//是否是系统相册
	
	private HeaderView headerView;
	
	@ViewInject(id = R.id.widget_class_pics_album_gridview)
	GridView gridView;
	@ViewInject(id = R.id.widget_album_bottom)
	private View editLinearLayout;
	@ViewInject(id = R.id.widget_album_bottom_cancle)
	private Button cancleButton;
	@ViewInject(id = R.id.widget_album_bottom_delete)
	private Button deleteButton;
	@ViewInject(id=R.id.class_picture_pulltofresh)private PullToRefreshGridView pullToRefreshGridView;
	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.gridview_container)
	private View gridViewContainer;
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
	
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private MyAdapter adapter;
	private GetGroupPicTask mTask;
	AppContext appContext;
	ForumDTO forumDTO;
	GroupAlbumListModel albumModel;
	BottomPopuWindow bottomPopuWindow;
	/**
	 * Whether the last reply filled a whole page; the scroll listener shows the footer only when
	 * this is set.
	 */
	private boolean hasMore;
	private BeanFactory beanFactory;
	/**
	 * Intent extra key for the album model, both when it is received and when it is forwarded to
	 * child screens.
	 */
	private final String ALBUM="album";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.group_pic_view);
		appContext = (AppContext)getApplication();
		// Removed again in onDestroy; update() reacts when the manager broadcasts a changed album.
		GroupPicUpdateManager.getInstance().addObserver(this);
		init(arg0);
	}
	
	private void init(Bundle arg0) {
		// Without an album model there is nothing to show, so the activity closes before any view
		// is set up.
		albumModel=(GroupAlbumListModel)getIntent().getSerializableExtra(ALBUM);
		if(null == albumModel){
			finish();
			return;
		}
		// The caller must also pass the forum under "key_forum_dto"; the member-type check below
		// reads it directly.
		forumDTO=(ForumDTO)getIntent().getParcelableExtra("key_forum_dto");
		bitmapManager = appContext.getBitmapManager();
		
		// httpUtils, taken from beans.xml, supplies the host used to build every picture URL.
		if (null == beanFactory) {
			beanFactory = new XmlBeanFactory("beans.xml", getApplicationContext());
			httpUtils = (HttpUtils)beanFactory.getBean("httpUtils");
		}
		
		headerView = new HeaderView(this);
		headerView.onCreate(arg0);
		headerView.setOnButtonClickListener(onbackClickListener);
		headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		
		// Member types "1" and "2", and the album's owner, get the "plus" label. Everyone else
		// gets the upload label. onPlusClickListener repeats the same test to decide what a tap
		// does.
		if("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())){
			headerView.getOperateTextView().setText(R.string.album_plus);
		}else{
			if(appContext.getHost().getId().equals(albumModel.getUid())){
				headerView.getOperateTextView().setText(R.string.album_plus);
			}else{
				headerView.getOperateTextView().setText(R.string.album_upload);
			}
		}
		
		headerView.setTitle(albumModel.getName());
		
		deleteButton.setOnClickListener(onClickListener);
		cancleButton.setOnClickListener(onClickListener);
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(onScrollListener);
		errFreshView.setOnClickListener(freshClickListener);
		// Starting a header refresh fires headerRefreshListener, which calls freshData, so the
		// first page loads through the same path as a pull-down.
		pullToRefreshGridView.headerRefreshing();
	}

	
	/**
	 * Hides the error and empty views first, so a retry from the error screen shows the grid
	 * again. Results go to taskFreshListener, which replaces the list rather than appending to it.
	 */
	private void freshData() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		page=1;
		mTask = new GetGroupPicTask(this);
		mTask.setTaskListener(taskFreshListener);
		// Arguments in order: forum id, field id, album id, page and page size, all passed as
		// Long.
		mTask.execute(Long.valueOf(forumDTO.getId()),Long.valueOf(forumDTO.getFieldId()),Long.valueOf(albumModel.getId()),(long)page,(long)limit);
	}
	
	/**
	 * Results go to taskListener, which appends; a failure there undoes this increment so the same
	 * page is requested next time.
	 */
	private void loadMoreData(){
		page++;
		mTask = new GetGroupPicTask(this);
		mTask.setTaskListener(taskListener);
		mTask.execute(Long.valueOf(forumDTO.getId()),Long.valueOf(forumDTO.getFieldId()),Long.valueOf(albumModel.getId()),(long)page,(long)limit);
	}

	/**
	 * Thumbnail URL for a picture's resource id, on the host configured in httpUtils.
	 */
	private String getPictureUrl(String picId) {
		return Constants.buildThumbPictureUrl(httpUtils.getHost(), picId);
	}
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	
	/**
	 * With nothing selected, only a warning is shown and no request is sent. Otherwise the task
	 * receives forum id, field id, album id and the id list, all as strings.
	 */
	private void initDeletePicturesTask(){
		GroupDelPicTask deletePicturesTask=new GroupDelPicTask(this);
		deletePicturesTask.setTaskListener(deletTaskListener);

		String str= getDeletePicturesId();
		if(str.length() == 0){
			FoxToast.showWarning(this, R.string.class_picture_selectno, Toast.LENGTH_SHORT);
		}else{
			deletePicturesTask.execute(forumDTO.getId()+"",forumDTO.getFieldId()+"",albumModel.getId()+"",str);
		}
	}
	/**
	 * Joins the ids of pictures whose flag at the same index is set, then drops the trailing
	 * comma. For example, flags set at positions 0 and 2, with ids 7 and 9, give "7,9". With no
	 * flag set it returns "".
	 */
	private String getDeletePicturesId(){
		StringBuffer buffer=new StringBuffer();
		for (int i = 0; i < deletePicturesItems.size(); i++) {
			if(deletePicturesItems.get(i).isSelected){
				buffer.append(picturesList.get(i).getId()).append(",");
			}
		}
		return buffer.toString().endsWith(",")?buffer.toString().substring(0, buffer.toString().length()-1):"";
	}
	/**
	 * Rebuilds one unselected flag per current picture, so each entry into edit mode starts with
	 * nothing selected.
	 */
	private void initDeletePicturesItems(){
		deletePicturesItems.clear();
		for (int i = 0; i < picturesList.size(); i++) {
			DeletePicturesItem deletePicturesItem=new DeletePicturesItem();
			deletePicturesItems.add(deletePicturesItem);
		}
	}
	
	/**
	 * Opens the gallery at the tapped position, with one page for each loaded picture. Every page
	 * gets the tapped cell's image width and height. Subtitles read like "3/40" for the third of
	 * 40 pictures.
	 */
	private void origeView(View view, int position){
		ImageView img = (ImageView)view.findViewById(R.id.image);
		int ivWidth = img.getWidth();
		int ivHeight = img.getHeight();
		List<GalleryParam> params = new ArrayList<GalleryParam>();
		for(int i=0; i<picturesList.size(); i++){
			GroupAlbumListModel item = picturesList.get(i);
			GalleryParam param = new GalleryParam();
			param.setDescription(item.getDescription());
			param.setSubTitle(new StringBuilder().append(i+1).append("/").append(picturesList.size()).toString());
			// The dateline is multiplied by 1000 before formatting, so it is treated as seconds.
			param.setTitle(DateUtils.getDateToStr(item.getDateline()*1000L));
			param.setThumbUrl(getPictureUrl(item.getrId()+""));
			// The full image is built from the resource module id, while the thumbnail uses rId.
			String url = Constants.buildFileUrl(httpUtils.getHost(), String.valueOf(item.getResourceModuleId()));
			param.setUrl(url);
			param.setWidth(ivWidth);
			param.setHeight(ivHeight);
			params.add(param);
		}
		GalleryFragment fragment = GalleryFragment.newInstance(null, params);
		fragment.setGotoPage(position);
		// The gallery is pushed as a fragment onto this activity's stack rather than started as a
		// new screen.
		UIhelper.addFragmentToStack(this, fragment);
	}
	
	/**
	 * getItem and getItemId return fixed placeholders, so taps are handled by a listener on each
	 * cell's image, not through the grid.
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
			ViewHolder viewHolder;
			// Recycled cells carry their ViewHolder in the tag, so only new cells are inflated and
			// searched for views.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView=View.inflate(GroupPicActivity.this, R.layout.item_image_grid, null);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.selected=(ImageView) convertView.findViewById(R.id.isselected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			final ViewHolder holder = viewHolder;
			
			// A fresh listener is attached on every bind so it captures this position and holder.
			// A recycled cell would otherwise act on the picture it showed before.
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode a tap flips the flag at this index and redraws only this cell's
					// overlay, without notifying the adapter.
					if(isEditState){
						if(deletePicturesItems.get(position).isSelected){
							deletePicturesItems.get(position).isSelected=false;
							holder.selected.setImageResource(-1);
							holder.selected.setBackgroundColor(Color.TRANSPARENT);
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
			// 加载图片
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv);
			// The pending load cancelled just above belongs to whatever this recycled view showed
			// earlier, so it cannot overwrite the new thumbnail.
			bitmapManager.displayImage(getPictureUrl(picturesList.get(position).getrId()+""), viewHolder.iv);
			// 设置选中状态
			if(isEditState){
				// The overlay is redrawn from the flag on every bind, because the cell may have
				// been recycled from another position.
				if(deletePicturesItems.get(position).isSelected){
					viewHolder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
					viewHolder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
				}else if(!deletePicturesItems.get(position).isSelected){
					viewHolder.selected.setImageResource(-1);
					viewHolder.selected.setBackgroundColor(Color.TRANSPARENT);
				}
			}else{
				// Outside edit mode the overlay is cleared, so recycled cells show no leftover
				// check marks.
				viewHolder.selected.setImageResource(-1);
				viewHolder.selected.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
		class ViewHolder{
			private ImageView iv;
			private ImageView selected;
		}
	}
	
	/**
	 * Handles page-1 replies. A reply marked unsuccessful shows its message and closes the
	 * activity. A successful one with pictures replaces the list, rebuilds flags if editing, and
	 * sets hasMore from whether the page was full. A successful empty reply leaves the shown list
	 * as it is.
	 */
	private BaseTask.TaskListener<GroupAlbumModel> taskFreshListener = new BaseTask.TaskListener<GroupAlbumModel>() {
		@Override
		public void onSucess(GroupAlbumModel result) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			if(null != result){
				isSysAlbum = result.isSys();
			}
			// The no-data view appears only when nothing was shown before and the reply also has
			// no pictures.
			if(picturesList.size() == 0 && CollectionUtils.isEmpty(result.getList())){
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			if(!result.isSuccess()){
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), 1000);
				finish();
			}else{
				if(!CollectionUtils.isEmpty(result.getList())){
					picturesList.clear();
					picturesList.addAll(result.getList());
					if(isEditState){
						initDeletePicturesItems();
					}
					if(result.getList().size() < limit){
						hasMore = false;
					} else {
						hasMore = true;
						// A full first page attaches the footer listener again, after a short
						// load-more page may have called disPullLoad.
						pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}

		// On failure the pictures already shown stay. Only an empty grid is replaced by the error
		// view, whose refresh button retries.
		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			FoxToast.showWarning(GroupPicActivity.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			if(picturesList.size() == 0){
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Handles load-more replies. New pictures are appended after the ones already shown, and a
	 * short or empty page ends paging.
	 */
	private BaseTask.TaskListener<GroupAlbumModel> taskListener = new BaseTask.TaskListener<GroupAlbumModel>() {

		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(GroupPicActivity.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// Undo the increment from loadMoreData so the next attempt asks for the same page
			// again.
			page=page-1;
		}

		@Override
		public void onSucess(GroupAlbumModel result) {
			pullToRefreshGridView.stopLoadMore();
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), 1000);
			} else {
				if(!CollectionUtils.isEmpty(result.getList())){
					for (GroupAlbumListModel a : result.getList()) {// 处理在翻页获取数据时，已显示的数据又重新返回，过滤掉不显示
						// Membership uses contains, so filtering depends on how
						// GroupAlbumListModel defines equality.
						if(!picturesList.contains(a)){
							picturesList.add(a);
						}
					}
					if(isEditState){
						// Pads the flags with unselected entries so every newly appended picture
						// has a flag at its index.
						while(deletePicturesItems.size() < picturesList.size()){
							deletePicturesItems.add(new DeletePicturesItem());
						}
					}
					// The raw reply size decides, not the number actually added. With limit 24, a
					// reply of 10 ends paging even if some were dropped as duplicates.
					if(result.getList().size() < limit){
						hasMore = false;
						pullToRefreshGridView.disPullLoad();
					}else{
						hasMore = true;
					}
					adapter.notifyDataSetChanged();
				}else{
					// An empty page also ends paging.
					hasMore = false;
					pullToRefreshGridView.disPullLoad();
				}
			}
		}
	};
	
	
	/**
	 * Stores the latest scroll position from onScroll; when the scroll state then changes, the
	 * footer is shown if the end is in view and more pages exist.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// For example, with first item 20, 12 visible and 32 in total, 20 + 12 = 32, so the
			// last cell is on screen.
			if(firstVisibleItem + visibleItemCount == totalItemCount && hasMore){
				pullToRefreshGridView.showFootView();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			 this.firstVisibleItem = firstVisibleItem;
			 this.visibleItemCount = visibleItemCount;
			 this.totalItemCount = totalItemCount;
		}
	};
	
	/**
	 * The header's back button closes the screen.
	 */
	private HeaderView.OnButtonClickListener onbackClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View view) {
			finish();
			return true;
		}
	};
	
	/**
	 * Member types "1" and "2" get a menu: the edit menu when the album's uid is not "-1" and it
	 * is not a system album, otherwise the system menu. Other users get the edit menu only for
	 * their own album; anyone else goes straight to the upload screen.
	 */
	private View.OnClickListener onPlusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())){
				if(!"-1".equals(albumModel.getUid()) && !isSysAlbum){
					bottomPopuWindow=new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					// Positions in this menu are handled by popuItemClickListener, whose switch
					// cases must match the order of the string array.
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.show();
				}else{
					bottomPopuWindow=new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setListViewItemListener(popuItemSystemListener);
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_system)));
					bottomPopuWindow.show();
				}
			}else{
				if(appContext.getHost().getId().equals(albumModel.getUid())){
					bottomPopuWindow=new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					bottomPopuWindow.show();
				}else{
					Intent intent0 = new Intent();
					intent0.putExtra(ALBUM, albumModel);
					intent0.putExtra("key_forum_dto", forumDTO);
					intent0.setClass(GroupPicActivity.this,GroupPublishPicture.class);
					startActivity(intent0);
				}
			}
		}
	};
	
	/**
	 * Shared by the bottom bar's cancel and delete buttons; the footer-view id also triggers a
	 * load-more.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.widget_class_pics_footerviewer:
				loadMoreData();
				break;
			case R.id.widget_album_bottom_cancle:
				// Cancel leaves edit mode and drops all flags. Invalidating the data set redraws
				// every cell without check marks.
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
	 * System-album menu: position 0 opens upload, 1 enters delete mode, and 2 only closes the
	 * menu.
	 */
	private AdapterView.OnItemClickListener popuItemSystemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			switch (position) {
			case 0:
				Intent intent0 = new Intent();
				intent0.putExtra(ALBUM, albumModel);
				intent0.putExtra("key_forum_dto", forumDTO);
				intent0.setClass(GroupPicActivity.this,GroupPublishPicture.class);
				startActivity(intent0);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				bottomPopuWindow.dismiss();
				// Delete mode is entered only when pictures are loaded, since the flags are built
				// from picturesList.
				if(picturesList.size()!=0){
					editLinearLayout.setVisibility(View.VISIBLE);
					initDeletePicturesItems();
					isEditState = true;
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
	 * Edit menu: 0 opens upload, 1 opens the album editing screen with the same extras, 2 enters
	 * delete mode, and 3 only closes the menu.
	 */
	private AdapterView.OnItemClickListener popuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			switch (position) {
			case 0:
				Intent intent0 = new Intent();
				intent0.putExtra(ALBUM, albumModel);
				intent0.putExtra("key_forum_dto", forumDTO);
				intent0.setClass(GroupPicActivity.this,GroupPublishPicture.class);
				startActivity(intent0);
				bottomPopuWindow.dismiss();
				break;
			case 1:
				Intent intent = new Intent();
				intent.setClass(GroupPicActivity.this, GroupAlbumCreateAcitivity.class);
				intent.putExtra(ALBUM, albumModel);
				intent.putExtra("key_forum_dto", forumDTO);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 2:
				bottomPopuWindow.dismiss();
				// As in the system menu, delete mode needs at least one loaded picture to build
				// flags from.
				if(picturesList.size()!=0){
					editLinearLayout.setVisibility(View.VISIBLE);
					initDeletePicturesItems();
					isEditState = true;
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
	 * Reached through headerRefreshing, which init, the error retry and update() all call, as well
	 * as a user pull-down.
	 */
	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshData();
		}
	};
	
	/**
	 * Called when the user pulls past the bottom of the grid.
	 */
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMoreData();
		}
	};
	
	/**
	 * Retry button on the error view; it restarts the header refresh.
	 */
	private View.OnClickListener freshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pullToRefreshGridView.headerRefreshing();
		}
	};
	
	/**
	 * On success, removes the flagged pictures, leaves edit mode, recomputes page and tells the
	 * update manager. On either failure path, edit mode and the selection are left as they were.
	 */
	private BaseTask.TaskListener<GroupDeleteNoticeModel> deletTaskListener = new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
		@Override
		public void onSucess(GroupDeleteNoticeModel result) {
			if(!result.isSuccess()){
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), Toast.LENGTH_LONG);
			}else{
				// Collects first and removes afterwards, so removal does not shift the indexes
				// still being matched against the flags.
				List<GroupAlbumListModel> temp = new ArrayList<GroupAlbumListModel>();
				for(int i=0; i<picturesList.size(); i++){
					if(deletePicturesItems.get(i).isSelected){
						temp.add(picturesList.get(i));
					}
				}
				picturesList.removeAll(temp);
				isEditState = false;
				editLinearLayout.setVisibility(View.GONE);
				adapter.notifyDataSetInvalidated();
				// Works out the last loaded page from the number of pictures left after deletion.
				// loadMoreData increments it, so with limit 24, 50 remaining pictures give 50/24 = 2
				// and page 3 is requested next.
				page = picturesList.size()/limit;
				// Signals the update manager that pictures changed, passing the "pic" tag.
				GroupPicUpdateManager.getInstance().freshPic("pic");
				FoxToast.showToast(GroupPicActivity.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
			}
		}
			
		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(GroupPicActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the shared manager stops calling into this destroyed activity.
		GroupPicUpdateManager.getInstance().deleteObserver(this);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof GroupAlbumListModel){
			albumModel = (GroupAlbumListModel)data;
			pullToRefreshGridView.headerRefreshing();
			headerView.setTitle(albumModel.getName());
		}
	}
}
