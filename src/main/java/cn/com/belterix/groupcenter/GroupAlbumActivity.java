/*
 * Shows a group's albums in a paged grid that supports pull-down refresh, pull-up loading,
 * opening, creating and deleting albums. The ForumDTO read from the launching intent supplies the
 * ids for every request. freshAlbum fetches page 1 through taskFreshListener, which replaces
 * albumList, while loadMore fetches the next page through albumTaskListener, which appends to it.
 * Both listeners keep page, hasMore and the visibility of the grid, no-data and error views in
 * step, then copy albumList into the adapter. A long press lets permitted users delete an album
 * after confirming, and the activity observes GroupPicUpdateManager so it can reload when pictures
 * change.
 */
package cn.com.belterix.groupcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PhotoOperPopup;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.groupcenter.task.GetGroupAlbumTask;
import cn.com.belterix.groupcenter.task.GroupDelAlbumTask;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @ClassName: GroupAlbumActivity 
 * @Description:圈子相册首页 
 */	
@SuppressWarnings("unchecked")
public class GroupAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,Observer{
	/**
	 * These fields are written directly by the ButterKnife binder for this class, so they must
	 * stay non-private.
	 */
	@Bind(R.id.widget_class_pics_fragement_gridview)
    GridView gridView;
	@Bind(R.id.class_picture_pulltofresh) PullToRefreshGridView pullToRefreshGridView;
    @Bind(R.id.gridview_container) View gridViewContainer;
    //数据为空的时候显示
    @Bind(R.id.view_load_fail) View nodataView;
    //无网络连接或者网络请求失败的时候显示
    @Bind(R.id.view_http_err) View erroView;
    //当网络获取失败的时候点击刷新页面
    @Bind(R.id.refresh_page) View errFreshView; 
	/**
	 * The grid is driven by this list: onItemClick and onItemLongClick index it by position, so it
	 * must match the adapter's copy after every setAdaterNoitify.
	 */
	private List<GroupAlbumListModel> albumList = new ArrayList<GroupAlbumListModel>();
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private AppContext appContext;
	private HeaderView headerView;
	private GridViewAdapter adapter;//gridView适配器
	private final String ALBUM="album";//传递参数用的
	/**
	 * Holds the last page requested. loadMore advances it before its request and its failure
	 * handler steps it back, while freshAlbum resets it to 1.
	 */
	private int page=1;//页数的下标
	/**
	 * Page size sent with every request. A page shorter than this ends paging; for example, 7
	 * results against 10 sets hasMore to false.
	 */
	private int limit=10;//每页的数量
	/**
	 * Set by the two load listeners. The scroll listener shows the footer loader only while this
	 * is true.
	 */
	private boolean hasMore;//是否有更多的数据显示
	ForumDTO forumDTO;
	private FoxConfirmDialog dialogDeleteWarning;
	private GetGroupAlbumTask mTask;
	/**
	 * Album picked by the last permitted long press. The confirm handler copies it into a local
	 * before starting the delete task.
	 */
	private GroupAlbumListModel deleteAlbum;
	private LoadingWindow loadingWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_view);
		appContext = AppContext.getInstance();
		initView(savedInstanceState);
		// Paired with deleteObserver in onDestroy. java.util.Observable keeps a reference to each
		// registered observer, so without that removal a destroyed activity would still receive
		// update calls.
		GroupPicUpdateManager.getInstance().addObserver(this);
	}
	/**
	 * @Title: freshAlbum 
	 * @Description: 获取圈子下方相册
	 */
	@SuppressWarnings("unchecked")
	private void freshAlbum(){
		// With no forum there are no ids to request with, so nothing is loaded.
		if (forumDTO!=null) {
			// The error and no-data views are hidden up front so a retry shows the grid while
			// loading. The fresh listener hides the grid again if the result is empty or the
			// request fails.
			erroView.setVisibility(View.GONE) ;
			nodataView.setVisibility(View.GONE) ;
			gridViewContainer.setVisibility(View.VISIBLE) ;
			page=1;
		    mTask=new GetGroupAlbumTask(this);
		    mTask.setTaskListener(taskFreshListener);
		    // The arguments are forum id, field id, page and page size. Page 1 is passed as a
		    // literal, and page is reset to 1 just above to match it.
		    mTask.execute(forumDTO.getId(),forumDTO.getFieldId(),1L,(long)limit);
		}
	}
	/**
	 * @Title: loadMore 
	 * @Description: 获取更多的相册
	 */
	@SuppressWarnings("unchecked")
	private void loadMore(){
		// page is incremented before the request so that it names the page being fetched.
		// albumTaskListener.onFailed undoes this, so a failed page 3 leaves page at 2 and the next
		// pull asks for page 3 again.
		page++;
	    mTask=new GetGroupAlbumTask(this);
	    mTask.setTaskListener(albumTaskListener);
	    mTask.execute(forumDTO.getId(),forumDTO.getFieldId(),(long)page,(long)limit);
	}
	/**
	 * @Title: initView 
	 * @Description: 初始化界面控件、列表监听及删除相册的确认对话框
	 */
	private void initView(Bundle saveInstance) { 
		headerView=new HeaderView(this);
		headerView.onCreate(saveInstance);
		headerView.setTitle(R.string.group_pic);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.getRivPlus().setOnClickListener(pluClickListener);
		// The forum passed by the caller under key_forum_dto, the same key used when starting the
		// publish, create and picture screens. It may be null, which freshAlbum checks.
		forumDTO=(ForumDTO)getIntent().getParcelableExtra("key_forum_dto");
		bitmapManager=appContext.getBitmapManager();
		httpUtils=(HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// A pull on the header runs freshAlbum, and a pull on the footer runs loadMore.
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		adapter=new GridViewAdapter();
		gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(this);
	    gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(onScrollListener);
		// Starts the first load through the same header refresh that the retry view and update
		// use.
		pullToRefreshGridView.headerRefreshing();
		errFreshView.setOnClickListener(freshClickListener);
		dialogDeleteWarning = new FoxConfirmDialog(this,
				R.string.sys_exit_title,R.string.group_notice_delete_album);
		dialogDeleteWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copied into a local so the task callbacks act on this album even if
						// another long press changes deleteAlbum before the server replies.
						final GroupAlbumListModel album = deleteAlbum;
						loadingWindow = new LoadingWindow(GroupAlbumActivity.this,
								GroupAlbumActivity.this.getWindow().getDecorView());
						loadingWindow.show();
						GroupDelAlbumTask albumTask=new GroupDelAlbumTask(GroupAlbumActivity.this);
						albumTask.setTaskListener(new BaseTask.TaskListener<GroupDeleteNoticeModel>() {
							@Override
							public void onFailed(HttpConnectException exception) {
								FoxToast.showWarning(GroupAlbumActivity.this,exception.getCause().getMessage(), 1000);
								if (loadingWindow != null) {
									loadingWindow.dismiss();
								}
							}
							@Override
							public void onSuccess(GroupDeleteNoticeModel result) {
								if (loadingWindow != null) {
									loadingWindow.dismiss();
								}
								if (result.isSuccess()) {
									// The album captured at the long press is removed, so a
									// refresh in the meantime does not matter.
									albumList.remove(album);
									adapter.setAdaterNoitify(albumList);
									FoxToast.showToast(GroupAlbumActivity.this, R.string.del_weike_comment_success, Toast.LENGTH_SHORT);
								}else {
									FoxToast.showWarning(GroupAlbumActivity.this, result.getMsg(), 1000);
								}
							}
						});
						// Sends forum id, field id and album id. The list changes only in
						// onSuccess, and only when the server reports success.
						albumTask.execute(forumDTO.getId(),forumDTO.getFieldId(),album.getId());
					}
				}).setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogDeleteWarning.hide();
							}
						});
	}
	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener=new PullToRefreshGridView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshAlbum();
		}
	};
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener=new PullToRefreshGridView.OnFooterRefreshListener() {
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMore();
		}
	};
	/**
	 * Caches the latest positions from onScroll so that onScrollStateChanged can tell when the
	 * last item is on screen. For example, a first visible item of 6 plus 4 visible items equals a
	 * total of 10, which is the bottom.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {        
		private int visibleItemCount; // 屏幕显示的项目数量  
	    private int firstVisibleItem; // 屏幕第一个显示的项目的位置  
	    private int totalItemCount;  
          
	    @Override  
	    public void onScrollStateChanged(AbsListView view, int scrollState) {  
            //滚动到底部且还有更多数据时显示底部加载视图
	        if (firstVisibleItem+visibleItemCount == totalItemCount){  
	        	if (hasMore) {
	        		pullToRefreshGridView.showFootView();
				}
	        } 
	    }        
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
            this.firstVisibleItem=firstVisibleItem;  
            this.visibleItemCount=visibleItemCount;  
            this.totalItemCount=totalItemCount;  
        };  
    };
	/**
	 * Handles a next-page result. New albums are appended, and any that albumList already contains
	 * (by the model's equals) are skipped, so overlapping pages do not create duplicates.
	 */
	private BaseTask.TaskListener<GroupAlbumModel> albumTaskListener=new BaseTask.TaskListener<GroupAlbumModel>() {
		@Override
		public void onSuccess(GroupAlbumModel result) {
			// Stops the footer loader first so it stops spinning whatever the result is.
			pullToRefreshGridView.stopLoadMore();
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupAlbumActivity.this, result.getMsg(), 1000);
			}else {
				if (!CollectionUtils.isEmpty(result.getList())) {
					for (GroupAlbumListModel album : result.getList()) {
						if (!albumList.contains(album)) {
							albumList.add(album);
						}
					}
					//判断数据下标，如果小于需要请求的数据，证明没有更多的数据
					if (result.getList().size()<limit) {
						hasMore=false;
						pullToRefreshGridView.disPullLoad();
					}else {
						hasMore=true;
					}
					adapter.setAdaterNoitify(albumList);
				}else {
					// An empty page also ends paging, and there is nothing to add to the adapter.
					hasMore=false;
					pullToRefreshGridView.disPullLoad();
				}
			}
		}
		@Override
		public void onFailed(HttpConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(appContext, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			page--;
		}
	};
	private View.OnClickListener pluClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Anchors the popup to the header's plus button. Each item starts its screen with the
			// forum under key_forum_dto, and any click dismisses the popup.
			final PhotoOperPopup popupWindow=new PhotoOperPopup(GroupAlbumActivity.this, headerView.getRivPlus());
        	popupWindow.setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					switch (v.getId()) {
					case R.id.item_pop_publish:
						intent.putExtra("key_forum_dto", forumDTO);
						intent.setClass(GroupAlbumActivity.this, GroupPublishPicture.class);
						startActivity(intent);
						break;
					case R.id.item_pop_create:
						intent.putExtra("key_forum_dto", forumDTO);
						intent.setClass(GroupAlbumActivity.this, GroupAlbumCreateAcitivity.class);
						startActivity(intent);
						break;
					default:
						break;
					}
					popupWindow.dismiss();
				}
			});
        	popupWindow.show();
		}
	};

	private View.OnClickListener freshClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A retry from the error view goes through the header refresh, so freshAlbum hides the
			// error view again.
			pullToRefreshGridView.headerRefreshing();
		}
	};
    @Override
	protected void onDestroy() {
		super.onDestroy();
		GroupPicUpdateManager.getInstance().deleteObserver(this);
	}

	/**
     * @ClassName: GridViewAdapter 
     * @Description: 圈子相册列表适配器
     */	
	class GridViewAdapter extends BaseAdapter{
		/**
		 * A separate copy of albumList. setAdaterNoitify replaces its contents, so later changes
		 * to albumList appear only after the next call.
		 */
		List<GroupAlbumListModel> adapterList = new ArrayList<GroupAlbumListModel>();
		public GridViewAdapter() {
		}

		public void setAdaterNoitify(List<GroupAlbumListModel> temp) {
			// A null list keeps the current items and skips the redraw.
			if (temp != null) {
				adapterList.clear();
				adapterList.addAll(temp);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return adapterList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Reuses convertView and its ViewHolder so that findViewById runs only once per
			// inflated cell.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_class_pics_fragement,null);
				viewHolder.number = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_number);
				viewHolder.date = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_creatdate);
				viewHolder.name = (TextView) convertView.findViewById(R.id.widget_class_pics_fragement_tv_name);
				viewHolder.im = (ImageView) convertView.findViewById(R.id.widget_class_pics_fragement_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupAlbumListModel item = adapterList.get(position);
			if (item!=null) {
				viewHolder.name.setText(item.getName());
				viewHolder.number.setText(item.getCount()+"张");
				// The dateline is scaled by 1000 before formatting, treating it as seconds; for
				// example, 1500 becomes 1500000.
				String dateStr=DateUtils.getDateToStr(Long.valueOf(item.getDateline())*1000);
				viewHolder.date.setText(dateStr);
				// Albums with pictures load a thumbnail by getrId, and empty ones get the
				// placeholder. Both branches set the image because a reused cell would otherwise
				// keep the previous album's picture.
				if (item.getCount()>0) {
				    String url=Constants.buildThumbPictureUrl(httpUtils.getHost(), adapterList.get(position).getrId()+"");
				    bitmapManager.displayImage(url, viewHolder.im, R.drawable.ic_launcher150);
				}else {
					viewHolder.im.setImageResource(R.drawable.ic_launcher150);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView number;
			TextView date;
			TextView name;
			ImageView im;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent();
		// albumList and the adapter copy share the same order after each update, so position
		// selects the clicked album. The album goes to the picture screen under the album key.
		intent.putExtra(ALBUM, albumList.get(position));
		intent.putExtra("key_forum_dto", forumDTO);
		intent.setClass(this, GroupPicActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Deletion is offered in two cases: the album's uid is not -1 and the user's member type
		// in this forum is 1 or 2, or else the album's uid equals the current host's id. For
		// example, a member of type 3 can delete only albums whose uid is their own id.
		if (!"-1".equals(albumList.get(position).getUid())
				&& ("1".equals(forumDTO.getMemberType())||"2".equals(forumDTO.getMemberType()))) {
			deleteAlbum = albumList.get(position);
			dialogDeleteWarning.show();
		}else {
			if (appContext.getHost().getId().equals(albumList.get(position).getUid())) {
				deleteAlbum = albumList.get(position);
				dialogDeleteWarning.show();
			}
		}
		// Returns true in every case, so the long press is consumed and no item click follows it.
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the "pic" notification triggers a reload; any other data value is ignored.
		if ("pic".equals(data)) {
			pullToRefreshGridView.headerRefreshing();
		}
	}
	
    private BaseTask.TaskListener<GroupAlbumModel> taskFreshListener=new BaseTask.TaskListener<GroupAlbumModel>() {
		@Override
		public void onFailed(HttpConnectException exception) {
			pullToRefreshGridView.onHeaderRefreshComplete();
            FoxToast.showWarning(GroupAlbumActivity.this, exception.getCause().getMessage(), Toast.LENGTH_SHORT);
			// The error view replaces the grid only when nothing has been loaded yet. If albums
			// are already shown, the old list stays visible and only the warning appears.
			if(albumList.size() == 0){
				erroView.setVisibility(View.VISIBLE) ;
				gridViewContainer.setVisibility(View.GONE) ;
			}
		}

		@Override
		public void onSuccess(GroupAlbumModel result) {
			// Visibility is decided before isSuccess is checked, so an empty result with no albums
			// loaded shows the no-data view even when the response reports failure.
			if (albumList.size() == 0 && CollectionUtils.isEmpty(result.getList())) {
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			} else {
				nodataView.setVisibility(View.GONE);
				gridViewContainer.setVisibility(View.VISIBLE);
			}
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupAlbumActivity.this, result.getMsg(), 1000);
				pullToRefreshGridView.onHeaderRefreshComplete();
			} else {
				// An empty successful page clears albumList, sets hasMore to false and shows the
				// no-data view.
				if (!CollectionUtils.isEmpty(result.getList())) {
					albumList.clear();
					albumList.addAll(result.getList());
					pullToRefreshGridView.onHeaderRefreshComplete();
					if (result.getList().size() < limit) {
						hasMore = false;
					} else {
						hasMore = true;
						// A full first page means more may follow, so the footer listener that
						// initView registered is set again.
						pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
					}
				} else {
					albumList.clear();
					hasMore = false;
					pullToRefreshGridView.onHeaderRefreshComplete();
					nodataView.setVisibility(View.VISIBLE);
					gridViewContainer.setVisibility(View.GONE);
				}
				// The adapter is refreshed only on success. A failed response leaves both
				// albumList and the adapter unchanged.
				adapter.setAdaterNoitify(albumList);
			}
		}
	};
}
