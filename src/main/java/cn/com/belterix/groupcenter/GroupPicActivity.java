/*
 * Shows the pictures of one group album in a pull-to-refresh grid and lets the user publish, edit
 * the album, and select and delete pictures. A header pull runs freshData, which fetches page 1
 * and replaces picturesList; a footer pull runs loadMoreData, which fetches the next page and
 * appends. MyAdapter renders that list, and the delete flow edits it in place. isEditState is
 * shared by the popup menus, the bottom bar and the adapter, and it switches a picture tap between
 * toggling selection and opening a full-screen gallery. The activity observes
 * GroupPicUpdateManager from onCreate to onDestroy and reloads when an updated album arrives.
 */
package cn.com.belterix.groupcenter;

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

import butterknife.Bind;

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
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.task.GetGroupPicTask;
import cn.com.belterix.groupcenter.task.GroupDelPicTask;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.torrevio.view.BaseActivity;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Description:
 *
 * 群组相册图片列表
 *
 * Packages:
 * cn.com.belterix.groupcenter
 */
public class GroupPicActivity extends BaseActivity implements Observer{
	
	/**
	 * GroupPicActivity$$ViewBinder fills these fields from these ids and requires each id to exist
	 * in the bound layout.
	 */
	@Bind(R.id.widget_class_pics_album_gridview)	GridView          gridView          ;
	@Bind(R.id.class_picture_pulltofresh)			PullToRefreshGridView pullToRefreshGridView;
	@Bind(R.id.widget_album_bottom_cancle)			Button            cancleButton      ;
	@Bind(R.id.widget_album_bottom_delete)			Button            deleteButton      ;
	@Bind(R.id.widget_album_bottom)					View              editLinearLayout  ;
	@Bind(R.id.gridview_container) 					View              gridViewContainer ;
	@Bind(R.id.view_load_fail)						View              nodataView        ;
	@Bind(R.id.view_http_err)						View              erroView          ;
	@Bind(R.id.refresh_page)						View              errFreshView      ;

	
	/**
	 * Album being shown. It comes from the "album" extra and is replaced by update(); its id and
	 * uid drive loading, permissions and menus.
	 */
	GroupAlbumListModel albumModel;
	/**
	 * Pictures loaded so far, shared by the adapter, both load listeners, the cancel handler and
	 * the delete flow; indexes here are adapter positions.
	 */
	private List<GroupAlbumListModel>  picturesList     = new ArrayList<>();
	/**首次进入页面第一页，第二页为下拉第一次*/
	private int         page            = 1;
	/**
	 * Page size sent with each request; a response shorter than this ends paging.
	 */
	private int         limit           = 24;
	private BitmapManager bitmapManager;
	private MyAdapter	adapter;
	/**
	 * True when the last non-empty response filled a whole page; it gates the footer shown when
	 * scrolling stops at the end.
	 */
	private boolean		hasMore;
	private boolean 	isEditState		= false; //是否是编辑状态
	private HttpUtils	httpUtils;
	private HeaderView	headerView	;
	BottomPopuWindow 	bottomPopuWindow;
	/**
	 * Latest load task; refresh and load-more both overwrite it.
	 */
	private GetGroupPicTask mTask;

	/***相册类型,系统相册或普通相册***/
	private boolean 	isSysAlbum	= false;
	/**
	 * Group context from the "key_forum_dto" extra. Its member type decides the header action and
	 * menu, and its ids go into every request.
	 */
	ForumDTO forumDTO;
	/**
	 * Extra key shared by the incoming intent and every intent this screen starts.
	 */
	private final String ALBUM="album";
	AppContext	appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_pic_view);
		appContext = (AppContext)getApplication();
		// Registered before init so update() can arrive; onDestroy removes it, including when init
		// closes the screen for a missing album.
		GroupPicUpdateManager.getInstance().addObserver(this);
		init(savedInstanceState);
	}
	
	/**
	 * Reads the album and group from the intent, wires the header, buttons, grid and refresh
	 * listeners, and starts the first load; without an album the activity finishes at once.
	 */
	private void init(Bundle savedInstanceState) {

		albumModel = (GroupAlbumListModel) getIntent().getSerializableExtra(ALBUM);
		if (albumModel == null) {
			finish();
		}else {
			forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
			bitmapManager   = ((AppContext)getApplication()).getBitmapManager();
			httpUtils       = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
			headerView      = new HeaderView(this);
			headerView.onCreate(savedInstanceState);
			headerView.setOnButtonClickListener(onbackClickListener);
			headerView.getOperateTextView().setOnClickListener(onPlusClickListener);
			headerView.getOperateTextView().setVisibility(View.VISIBLE);
			// Member types "1" and "2", or a user whose host id equals the album's uid, get the
			// album_plus label; everyone else gets album_upload, matching the branches in
			// onPlusClickListener.
			if ("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())) {
				headerView.getOperateTextView().setText(R.string.album_plus);
			}else {
				if (appContext.getHost().getId().equals(albumModel.getUid())) 
					headerView.getOperateTextView().setText(R.string.album_plus);
				else 
					headerView.getOperateTextView().setText(R.string.album_upload);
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
			// Enters header-refresh state, the same entry point the retry button and update() use
			// to reload.
			pullToRefreshGridView.headerRefreshing();
		}
		
	}
	
	/**
	 * Brings the grid back in front of the empty and error views before asking for data. It always
	 * requests page 1 at size limit; page itself is reset only when the response has pictures.
	 */
	private void freshData(){
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		mTask = new GetGroupPicTask(this);
		mTask.setTaskListener(taskFreshListener);
		// Arguments go in the order forum id, field id, album id, page, limit, all as Long.
		mTask.execute(Long.valueOf(forumDTO.getId()),Long.valueOf(forumDTO.getFieldId()),Long.valueOf(albumModel.getId()),1L,Long.valueOf(limit));					
	}

	/**
	 * Advances page before the request so it names the page now being fetched;
	 * taskListener.onFailed steps it back so a retry asks for the same page.
	 */
	private void loadMoreData(){
		page += 1;
		mTask = new GetGroupPicTask(this);
		mTask.setTaskListener(taskListener);
		mTask.execute(Long.valueOf(forumDTO.getId()),Long.valueOf(forumDTO.getFieldId()),Long.valueOf(albumModel.getId()),Long.valueOf(page),Long.valueOf(limit));					
	}

	
	/**
	 * Handles page-1 responses from freshData, replacing the list rather than appending to it.
	 */
	private BaseTask.TaskListener<GroupAlbumModel> taskFreshListener = new BaseTask.TaskListener<GroupAlbumModel>() {

		@Override
		public void onSuccess(GroupAlbumModel result) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			if (result != null) {
				isSysAlbum = result.isSys();
			}
			// The empty view appears only when nothing was loaded before and the response is
			// empty, so an earlier list stays on screen.
			if (picturesList.size() == 0 && CollectionUtils.isEmpty(result.getList())) {
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			// A server-side failure closes the screen after the warning.
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), 1000);
				finish();
			}else {
				// An empty list leaves picturesList, page and hasMore as they were.
				if (!CollectionUtils.isEmpty(result.getList())) {
					picturesList.clear();
					picturesList.addAll(result.getList());
					page = 1;
					// Example: 24 pictures equal limit, so more may follow and the footer listener
					// is attached again; 10 pictures end paging.
					if (result.getList().size() < limit) {
						hasMore = false;
					}else {
						hasMore = true;
						pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
					}
				}
				adapter.notifyDataSetChanged();			
			}

		}
		
		@Override
		public void onFailed(HttpConnectException exception) {
			// The error view replaces the grid only when there is nothing to show; otherwise the
			// old pictures stay and only a toast appears.
			pullToRefreshGridView.onHeaderRefreshComplete();
			FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			if (picturesList.size() == 0) {
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Handles responses to loadMoreData by appending to the list.
	 */
	private BaseTask.TaskListener<GroupAlbumModel> taskListener = new BaseTask.TaskListener<GroupAlbumModel>() {

		@Override
		public void onFailed(HttpConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			// Undoes the increment from loadMoreData so the failed page is requested again.
			page --;
		}
		
		@Override
		public void onSuccess(GroupAlbumModel result) {
			pullToRefreshGridView.stopLoadMore();
			// On a server failure the list and page stay as they are, and only a warning is shown.
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), 1000);
			}else {
				if (!CollectionUtils.isEmpty(result.getList())) {
					for (GroupAlbumListModel picture : result.getList()) {
						// Pictures already in the list, as judged by contains, are skipped so
						// overlapping pages do not repeat them.
						if (!picturesList.contains(picture)) {
							picturesList.add(picture);
						}
					}
					// A short page here, or an empty one below, sets hasMore to false and disables
					// pull-to-load.
					if (result.getList().size() < limit) {
						hasMore = false;
						pullToRefreshGridView.disPullLoad();
					}else {
						hasMore = true;
					}
					adapter.notifyDataSetChanged();
				}else {
					hasMore = false;
					pullToRefreshGridView.disPullLoad();
				}
			}
		
		}
	};
	
	/**
	 * Remembers the latest position from onScroll so onScrollStateChanged can tell whether the
	 * last item is visible.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: first visible 12 plus 12 visible equals a total of 24, so the grid is at
			// its end and the footer shows if hasMore.
			if( (firstVisibleItem + visibleItemCount) == totalItemCount){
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
	
	private HeaderView.OnButtonClickListener onbackClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View view) {
			finish();
			return true;
		}
	};
	
	/**
	 * Header action: opens a menu or goes straight to publishing, by the same rules that set the
	 * header label in init.
	 */
	private View.OnClickListener onPlusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 成员类型为1或2时按相册类型弹出菜单，其余成员仅相册创建人可编辑，否则直接上传
			if ("1".equals(forumDTO.getMemberType()) || "2".equals(forumDTO.getMemberType())) {
				// Albums whose uid is not "-1" and that are not system albums get the menu handled
				// by popuItemClickListener; the rest get popuItemSystemListener's menu, which has
				// no album-editing entry.
				if (!"-1".equals(albumModel.getUid()) && !isSysAlbum) {
					bottomPopuWindow = new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.show();
				}else{
					bottomPopuWindow = new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setListViewItemListener(popuItemSystemListener);
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_system)));
					bottomPopuWindow.show();
				}
			}else {
				// Other members may edit only an album whose uid matches their host id; for anyone
				// else the tap opens GroupPublishPicture with the album and group.
				if (appContext.getHost().getId().equals(albumModel.getUid())) {
					bottomPopuWindow = new BottomPopuWindow(GroupPicActivity.this, headerView.getTitleTv());
					bottomPopuWindow.setInitAdapter(Arrays.asList(getResources().getStringArray(R.array.album_pictures_edit)));
					bottomPopuWindow.setListViewItemListener(popuItemClickListener);
					bottomPopuWindow.show();
				}else {
					Intent intent = new Intent();
					intent.putExtra(ALBUM, albumModel);
					intent.putExtra("key_forum_dto", forumDTO);
					intent.setClass(GroupPicActivity.this, GroupPublishPicture.class);
					startActivity(intent);
				}
			}
																	
		}
	};

	/**
	 * Shared click handler for the bottom-bar buttons, dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
			case R.id.widget_class_pics_footerviewer: // load more
				loadMoreData();
				break;
			
			case R.id.widget_album_bottom_cancle: //编辑按钮 取消
				// Cancel clears every selection and leaves edit mode, then invalidates the adapter
				// so all cells drop their check overlay.
				editLinearLayout.setVisibility(View.GONE);
				for (int i = 0; i < picturesList.size(); i++) {
					if (picturesList.get(i).isSelected()) {
						picturesList.get(i).setSelected(false);
					}
				}
				isEditState = false;
				adapter.notifyDataSetInvalidated();
				break;
			case R.id.widget_album_bottom_delete: // 编辑按钮 删除
				initDeletePicturesTask();				
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Handles the system-album menu; its positions must stay in step with the order of
	 * R.array.album_pictures_system.
	 */
	private AdapterView.OnItemClickListener popuItemSystemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch (position) {
			case 0: //发布图片
				Intent intent = new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.putExtra("key_forum_dto", forumDTO);
				intent.setClass(GroupPicActivity.this, GroupPublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1: //编辑图片
				bottomPopuWindow.dismiss();
				// Edit mode is entered only when there are pictures; with an empty list the menu
				// just closes.
				if (picturesList.size() != 0) {
					editLinearLayout.setVisibility(View.VISIBLE);
					isEditState = true;
				}
				break;
			case 2: //取消
				bottomPopuWindow.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the edit menu; positions 0 to 3 must match the order of R.array.album_pictures_edit.
	 */
	private AdapterView.OnItemClickListener popuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch (position) {
			case 0: //发布图片
				Intent intent = new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.putExtra("key_forum_dto", forumDTO);
				intent.setClass(GroupPicActivity.this, GroupPublishPicture.class);
				startActivity(intent);
				bottomPopuWindow.dismiss();
				break;
			case 1: //编辑相册
				Intent createIntent = new Intent();
				createIntent.setClass(GroupPicActivity.this, GroupAlbumCreateAcitivity.class);
				createIntent.putExtra(ALBUM, albumModel);
				createIntent.putExtra("key_forum_dto", forumDTO);
				startActivity(createIntent);
				bottomPopuWindow.dismiss();
				break;
			case 2: //编辑图片
				bottomPopuWindow.dismiss();
				if (picturesList.size() != 0) {
					editLinearLayout.setVisibility(View.VISIBLE);
					isEditState = true;
				}
				break;
			case 3: //取消
				bottomPopuWindow.dismiss();
				break;

			default:
				break;
			}
					
		}
	};
	
	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
		
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshData();
		}
	};
	
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener= new PullToRefreshGridView.OnFooterRefreshListener() {
		
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMoreData();
		}
	};
	
	/**
	 * The retry button on the error view reruns the header refresh.
	 */
	private View.OnClickListener freshClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			pullToRefreshGridView.headerRefreshing();			
		}
	};
	
	/**
	 * Renders picturesList with one thumbnail cell per picture, reusing cells through ViewHolder.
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
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GroupPicActivity.this, R.layout.item_image_grid, null);
				holder.iv = (ImageView)convertView.findViewById(R.id.image);
				holder.selected = (ImageView)convertView.findViewById(R.id.isselected);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();	
			}
			// The listener is set again on each bind because a recycled cell now shows a different
			// position, which this closure captures.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isEditState) { //编辑状态点击图片
						// Toggling updates both the model flag, which getDeletePicturesId reads
						// later, and this cell's overlay directly, without a data-set refresh.
						if (picturesList.get(position).isSelected()) { // 选中状态
							picturesList.get(position).setSelected(false);
							holder.selected.setImageResource(-1);
							holder.selected.setBackgroundColor(Color.TRANSPARENT);
						}else {
							picturesList.get(position).setSelected(true);
							holder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
							holder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
						}
					}else { //非编辑状态点击图片，显示大图
						origeView(v,position);
					}
				}
			});
			// Cancels any display still tied to this recycled ImageView before starting the one
			// for this position, so an earlier picture does not land in it.
			bitmapManager.cancelDisplayTask(holder.iv);
			bitmapManager.displayImage(getPictureUrl(picturesList.get(position).getrId()+""), holder.iv);

			// Outside edit mode the overlay is always cleared, so selections left in the model are
			// not shown.
			if (isEditState) {
				if (picturesList.get(position).isSelected()) {
					holder.selected.setImageResource(R.drawable.img_checkbox_multiselect_checked);
					holder.selected.setBackgroundResource(R.drawable.bgd_relatly_line);
				}else if (!picturesList.get(position).isSelected()) {
					holder.selected.setImageResource(-1);
					holder.selected.setBackgroundColor(Color.TRANSPARENT);
				}			
			}else {
				holder.selected.setImageResource(-1);
				holder.selected.setBackgroundColor(Color.TRANSPARENT);
			}				
			return convertView;
		}
	
		class ViewHolder {
			private ImageView	 iv;
			private ImageView    selected;
		}
	}
	
	/**
	 * Thumbnail URL for a resource id on the current HTTP host.
	 */
	private String getPictureUrl(String picId){
		return Constants.buildThumbPictureUrl(httpUtils.getHost(), picId);
	}

	/**
	 * Builds the delete request from the selected pictures; with nothing selected it shows a
	 * warning and sends no request.
	 */
	private void initDeletePicturesTask(){
		GroupDelPicTask deletePicturesTask = new GroupDelPicTask(GroupPicActivity.this);
		deletePicturesTask.setTaskListener(deletTaskListener);
		String picIds = getDeletePicturesId();
		if (picIds.length() == 0) {
			FoxToast.showWarning(this, R.string.class_picture_selectno, Toast.LENGTH_SHORT);
		}else {
			// Sends forum id, field id, album id and the comma-separated picture ids, all as
			// strings.
			deletePicturesTask.execute(forumDTO.getId()+"",forumDTO.getFieldId()+"",albumModel.getId()+"",picIds);		
		}
	}
	
	/**
	 * Joins the ids of selected pictures with commas and drops the trailing one. Example: selected
	 * ids 7 and 9 give "7,9," and then "7,9"; with none selected the buffer is empty and the
	 * result is "".
	 */
	private String getDeletePicturesId() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < picturesList.size(); i++) {
			if (picturesList.get(i).isSelected()) {
				buffer.append(picturesList.get(i).getId()).append(",");
			}
		}
		return buffer.toString().endsWith(",") ? buffer.toString().substring(0, buffer.toString().length() - 1) : "";	
	}

	/**删除图片监听*/
	private BaseTask.TaskListener<GroupDeleteNoticeModel> deletTaskListener = new BaseTask.TaskListener<GroupDeleteNoticeModel>() {

		@Override
		public void onSuccess(GroupDeleteNoticeModel result) {
			// Removes the selected pictures locally instead of reloading, then leaves edit mode.
			if (result.isSuccess()) {
				List<GroupAlbumListModel> temp = new ArrayList<>();
				for (int i = 0; i < picturesList.size(); i++) {
					if (picturesList.get(i).isSelected()) {
						temp.add(picturesList.get(i));
					}
				}
				// The loop collects the selected pictures first and removes them afterwards, so
				// indexes do not shift during the scan.
				picturesList.removeAll(temp);
				isEditState = false;
				editLinearLayout.setVisibility(View.GONE);
				adapter.notifyDataSetInvalidated();
				// Derive the last loaded page from what is left. For example, 50 pictures with
				// limit 24 give page 2, so the next load asks for page 3.
				page = picturesList.size() / limit;
				//通知刷新相册列表
				GroupPicUpdateManager.getInstance().freshPic("pic");
				FoxToast.showToast(GroupPicActivity.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
			}else {
				FoxToast.showWarning(GroupPicActivity.this, result.getMsg(), Toast.LENGTH_LONG);
			}
		}
		
		@Override
		public void onFailed(HttpConnectException exception) {
			// A failed request keeps edit mode and the selections, so the user can try again.
			FoxToast.showException(GroupPicActivity.this, exception.getMessage(), Toast.LENGTH_LONG);
		}
	};


	/**
	 * Opens a full-screen gallery over every loaded picture, starting at the tapped one.
	 */
	private void origeView(View v, int position){
		ImageView img = (ImageView) v.findViewById(R.id.image);
		// The tapped thumbnail's size is passed with every entry.
		int ivWidth = img.getWidth();
		int ivHeight = img.getHeight();
		
		List<GalleryParam> params = new ArrayList<>();
		for (int i = 0; i < picturesList.size(); i++) {
			GroupAlbumListModel item = picturesList.get(i);
			GalleryParam param = new GalleryParam();
			param.setDescription(item.getDescription());
			// Example: the third of 10 pictures gets the subtitle "3/10".
			param.setSubTitle((i+1)+ "/" + picturesList.size());
			// Multiplying by 1000L computes the product as a long before formatting.
			param.setTitle(DateUtils.getDateToStr(item.getDateline()*1000L));
			param.setThumbUrl(getPictureUrl(item.getrId()+""));
			// The thumbnail is built from rId, while the full image is built from
			// resourceModuleId; both use the current host.
			String url = Constants.buildFileUrl(httpUtils.getHost(), item.getResourceModuleId()+"");
			param.setUrl(url);
			param.setWidth(ivWidth);
			param.setHeight(ivHeight);
			params.add(param);
		}

		GalleryFragment fragment = GalleryFragment.newInstance(null, params);
		// Starts the gallery at the tapped position, which matches its index in params.
		fragment.setGotoPage(position);
		UIhelper.addFragmentToStack(this, fragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer added in onCreate so the manager no longer holds this activity.
		GroupPicUpdateManager.getInstance().deleteObserver(this);
	}

	/**
	 * Acts only on an updated GroupAlbumListModel: it replaces the album, reloads, leaves edit
	 * mode and retitles the header; other payloads are ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof GroupAlbumListModel) {
			albumModel = (GroupAlbumListModel) data;
			pullToRefreshGridView.headerRefreshing();
			isEditState = false;
			adapter.notifyDataSetChanged();
			headerView.setTitle(albumModel.getName());
		}
	}


}
