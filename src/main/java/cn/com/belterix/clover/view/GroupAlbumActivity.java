/*
 * Shows a group's albums in a pull-to-refresh grid, loaded page by page through GetGroupAlbumTask.
 * A header refresh comes from a pull, from startup, from the retry button or from a "pic" notice
 * from GroupPicUpdateManager, and it goes through freshAlbum, which requests page 1 and replaces
 * albumList. A footer refresh goes through loadMore, which requests the next page and appends new
 * albums. albumList is the shared state, and the adapter keeps its own copy that each change must
 * be pushed into. A tap opens the album's pictures, a permitted long press can delete an album
 * after a confirm dialog, and the plus button offers publishing pictures or creating an album.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupDeleteNoticeModel;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupDelAlbumTask;
import cn.com.belterix.clover.album.task.GroupPicUpdateManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.PhotoOperPopup;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnFooterRefreshListener;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnHeaderRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocActivity;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GroupAlbumActivity extends FoxIocActivity implements
        OnItemClickListener, OnItemLongClickListener, Observer {

	/**
	 * Click and long-click positions index into this list, so it must match the adapter's copy,
	 * which setAdaterNoitify refreshes after each change.
	 */
	private List<GroupAlbumListModel> albumList = new ArrayList<GroupAlbumListModel>();
	/**
	 * Intent extra key under which the tapped album is passed to GroupPicActivity.
	 */
	private final  String ALBUM = "album";
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;

	@ViewInject(id = R.id.widget_class_pics_fragement_gridview)
	GridView gridView;
	@ViewInject(id = R.id.class_picture_pulltofresh)
	private PullToRefreshGridView pullToRefreshGridView;
	private FoxConfirmDialog dialogDeleteWarning;

	/**
	 * True only when the last page held at least limit albums; the scroll listener reads it to
	 * decide whether to show the footer.
	 */
	private boolean hasMore;
	/**
	 * 1-based number of the last page requested; loadMore raises it before the request and a
	 * failed load-more lowers it again, so the next attempt asks for the same page.
	 */
	private int page = 1;
	/**
	 * Page size sent with each request and compared with each result; a page of 7 albums is below
	 * 10, so hasMore becomes false.
	 */
	private int limit = 10;
	private BitmapManager bitmapManager;
	private AppContext appContext;
	private BeanFactory beanFactory;
	private HttpUtils httpUtils;
	private GridViewAdapter adapter;
	private HeaderView headerView;
	private GroupAlbumListModel deleteAlbum;
	private LoadingWindow loadingWindow;

	private GetGroupAlbumTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_album_view);

		// Must be set before initView, which takes the bitmap manager from it.
		appContext = AppContext.getInstance();
		initView(savedInstanceState);
		// Paired with deleteObserver in onDestroy; update() reacts to the notices.
		GroupPicUpdateManager.getInstance().addObserver(this);

		// Used by the adapter's getView: one placeholder for loading, empty URL and failure,
		// cached in memory and on disk, decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher150) //
				.showImageForEmptyUri(R.drawable.ic_launcher150)
				.showImageOnFail(R.drawable.ic_launcher150).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}private DisplayImageOptions options;

	@ViewInject(id = R.id.gridview_container)
	private View gridViewContainer;
	/**
	 * Handles the page-1 result of freshAlbum; visibility is decided first, before albumList is
	 * touched.
	 */
	private TaskListener<GroupAlbumModel> taskFreshListener = new TaskListener<GroupAlbumModel>() {
		@Override
		public void onSucess(GroupAlbumModel result) {
			// Reads albumList before it is replaced, so when the server reports failure the grid
			// stays visible as long as earlier albums are loaded.
			if(albumList.size() == 0 && CollectionUtils.isEmpty(result.getList())){
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}else{
				nodataView.setVisibility(View.GONE);
				gridViewContainer.setVisibility(View.VISIBLE);
			}
			// A failure result keeps albumList as it was and only shows the server message.
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupAlbumActivity.this, result.getMsg(),
						1000);
				pullToRefreshGridView.onHeaderRefreshComplete();
			} else {
				if (!CollectionUtils.isEmpty(result.getList())) {
					// Replaces the list on a non-empty result. An empty successful refresh
					// clears albumList, sets hasMore to false and shows the no-data view.
					albumList.clear();
					albumList.addAll(result.getList());
					pullToRefreshGridView.onHeaderRefreshComplete();

					// A full page means more may exist, so the footer listener is attached again;
					// 10 albums with limit 10 gives hasMore true.
					if (result.getList().size() < limit) {
						hasMore = false;
					} else {
						hasMore = true;
						pullToRefreshGridView
								.setOnFooterRefreshListener(footRefreshListener);
					}
				} else {
					albumList.clear();
					hasMore = false;
					pullToRefreshGridView.onHeaderRefreshComplete();
					nodataView.setVisibility(View.VISIBLE);
					gridViewContainer.setVisibility(View.GONE);
				}
				// The adapter holds a copy, so the grid only changes through this call.
				adapter.setAdaterNoitify(albumList);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onHeaderRefreshComplete();
			FoxToast.showWarning(GroupAlbumActivity.this, exception.getCause()
					.getMessage(), Toast.LENGTH_SHORT);
			if (albumList.size() == 0) {
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Handles pages requested by loadMore; the footer loading state is stopped first in every
	 * success case.
	 */
	private TaskListener<GroupAlbumModel> albumTaskListener = new TaskListener<GroupAlbumModel>() {
		@Override
		public void onSucess(GroupAlbumModel result) {
			pullToRefreshGridView.stopLoadMore();
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupAlbumActivity.this, result.getMsg(),
						1000);
			} else {
				if (!CollectionUtils.isEmpty(result.getList())) {
					// contains() uses the model's equals, so an album returned on two pages is
					// added once.
					for (GroupAlbumListModel model : result.getList()) {
						if (!albumList.contains(model))
							albumList.add(model);
					}
					// A short page ends paging: hasMore false and pull-to-load turned off.
					if (result.getList().size() < limit) {
						hasMore = false;
						pullToRefreshGridView.disPullLoad();
					} else {
						hasMore = true;
					}
					adapter.setAdaterNoitify(albumList);
				} else {
					// An empty page also ends paging; page keeps its raised value.
					hasMore = false;
					pullToRefreshGridView.disPullLoad();
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Lowering page undoes the increment in loadMore, so the next footer refresh retries
			// the same page.
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(appContext, exception.getCause().getMessage(),
					Toast.LENGTH_SHORT);
			page--;
		}
	};
	/**
	 * Read from the "key_forum_dto" extra in initView; gives the ids for every request, the member
	 * type for long presses, and is passed on to started activities.
	 */
	ForumDTO forumDTO;

	/**
	 * Starts no task when forumDTO is null; otherwise hides the error and no-data views and shows
	 * the grid before the request.
	 */
	private void freshAlbum() {
		if(forumDTO != null){
			erroView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			gridViewContainer.setVisibility(View.VISIBLE);
			mTask = new GetGroupAlbumTask(GroupAlbumActivity.this);
			mTask.setTaskListener(taskFreshListener);
			// page is reset here, so after a refresh loadMore continues from 2.
			page = 1;
			// Always asks for page 1, whatever page had been reached.
			mTask.execute(forumDTO.getId(), forumDTO.getFieldId(), (long) 1, (long) limit);
		}

	}

	/**
	 * onScroll only caches the latest metrics; onScrollStateChanged uses them to show the footer
	 * when the last item is on screen and more pages exist.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {

		private int visibleItemCount; // 当前页面可见item个数
		private int firstVisibleItem; // 当前第一个可见的item（从0开始）
		private int totalItemCount; // item的总个数

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The sum equals the total only when the last item is visible, e.g. first 12 plus 8
			// visible against 20 items.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GroupPicUpdateManager.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		if ("pic".equals(data)) {
			pullToRefreshGridView.headerRefreshing();
		}
	}

	/**
	 * Every header refresh, whether pulled or started by headerRefreshing(), ends in freshAlbum.
	 */
	private OnHeaderRefreshListener headerRefreshListener = new OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshAlbum();
		}
	};

	/**
	 * Raises page before the request so page names the page in flight; requires forumDTO to be
	 * non-null.
	 */
	private void loadMore() {
		page++;
		mTask = new GetGroupAlbumTask(GroupAlbumActivity.this);
		mTask.setTaskListener(albumTaskListener);
		mTask.execute(forumDTO.getId(), forumDTO.getFieldId(), (long) page, (long) limit);
	}

	/**
	 * Set in initView and set again after each full first page in taskFreshListener.
	 */
	private OnFooterRefreshListener footRefreshListener = new OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMore();
		}

	}

	;

	/**
	 * Wires the header, grid and dialog, and must finish attaching the listeners before
	 * headerRefreshing() starts the first load.
	 */
	private void initView(Bundle savedInstanceState) {
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.group_pic);
		headerView.getRivPlus().setVisibility(View.VISIBLE);
		headerView.getRivPlus().setOnClickListener(pluClickListener);

		// When the extra is missing forumDTO stays null and freshAlbum loads nothing.
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		bitmapManager = appContext.getBitmapManager();
		// Builds the bean factory once and takes httpUtils from it; its host is used by the
		// adapter to build thumbnail URLs.
		if (beanFactory == null) {
			beanFactory = new XmlBeanFactory("beans.xml", this);
			httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
		}
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(onScrollListener);
		// Starts the first load through headerRefreshListener.
		pullToRefreshGridView.headerRefreshing();

		errFreshView.setOnClickListener(freshClickListener);

		// Shared by both long-press cases; the positive button deletes whatever deleteAlbum holds
		// when it is pressed.
		dialogDeleteWarning = new FoxConfirmDialog(this,
				R.string.sys_exit_title, R.string.group_notice_delete_album);
		dialogDeleteWarning.setOnPositiveButtonClickListener(
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Captured in a final local so both callbacks use this album even if
						// another long press replaces deleteAlbum before the task ends.
						final GroupAlbumListModel album = deleteAlbum;
						// Covers the window until the task reports back; both callbacks dismiss
						// it.
						loadingWindow = new LoadingWindow(
								GroupAlbumActivity.this, getWindow()
										.getDecorView());
						loadingWindow.show();
						GroupDelAlbumTask albumTask = new GroupDelAlbumTask(
								GroupAlbumActivity.this);
						albumTask
								.setTaskListener(new TaskListener<GroupDeleteNoticeModel>() {

									@Override
									public void onSucess(
											GroupDeleteNoticeModel result) {
										if (loadingWindow != null)
											loadingWindow.dismiss();
										if (result.isSuccess()) {
											// This removes the album captured at the long press,
											// not an index, so a changed order does not matter.
											albumList.remove(album);
											adapter.setAdaterNoitify(albumList);
											FoxToast.showToast(
													GroupAlbumActivity.this,
													R.string.del_weike_comment_success,
													Toast.LENGTH_SHORT);
										} else {
											FoxToast.showWarning(
													GroupAlbumActivity.this,
													result.getMsg(), 1000);
										}
									}

									@Override
									public void onFailed(
											AlbumConnectException exception) {
										FoxToast.showWarning(
												GroupAlbumActivity.this,
												exception.getCause()
														.getMessage(), 1000);
										if (loadingWindow != null)
											loadingWindow.dismiss();
									}
								});
						// Sends forum id, field id and the album's id.
						albumTask.execute(forumDTO.getId(),
								forumDTO.getFieldId(), album.getId());
					}
				});
		dialogDeleteWarning
				.setOnNegativeButtonClickListener(new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.hide();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra(ALBUM, albumList.get(position));
		intent.putExtra( "key_forum_dto", forumDTO);
		intent.setClass(this, GroupPicActivity.class);
		startActivity(intent);
	}

	/**
	 * Holds its own list rather than albumList and binds one album per cell, reusing child views
	 * through ViewHolder.
	 */
	class GridViewAdapter extends BaseAdapter {
		class ViewHolder {
			TextView desc;
			TextView number;
			TextView date;
			TextView name;
			ImageView im;
		}

		List<GroupAlbumListModel> adapterList = new ArrayList<GroupAlbumListModel>();

		/**
		 * A null list leaves the adapter unchanged; otherwise its contents are replaced and the
		 * grid redrawn.
		 */
		public void setAdaterNoitify(List<GroupAlbumListModel> temp) {
			if (temp != null) {
				adapterList.clear();
				adapterList.addAll(temp);
				this.notifyDataSetChanged();
			}

		}

		public GridViewAdapter() {

		}

		public int getCount() {
			return adapterList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A new cell inflates the layout and stores its child views in the tag; a recycled
			// cell reuses them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_class_pics_fragement, null);

				viewHolder.desc = (TextView) convertView
						.findViewById(R.id.widget_class_pics_fragement_tv_desc);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.widget_class_pics_fragement_tv_number);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.widget_class_pics_fragement_tv_creatdate);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.widget_class_pics_fragement_tv_name);

				viewHolder.im = (ImageView) convertView
						.findViewById(R.id.widget_class_pics_fragement_iv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupAlbumListModel item = adapterList.get(position);

			if (item != null) {

				viewHolder.desc.setText(item.getDescription());
				viewHolder.name.setText(item.getName());
				viewHolder.number.setText(item.getCount() + "张");
				// The dateline is treated as seconds and scaled to milliseconds, e.g. 60 becomes
				// 60000.
				long time = Long.valueOf(item.getDateline()) * 1000;
				String dateStr = DateUtils.getDateToStr(time);
				viewHolder.date.setText(dateStr);
				// Setting the placeholder for empty albums keeps a recycled cell from showing a
				// previous album's thumbnail.
				if (item.getCount() > 0) {
					// The thumbnail URL is built from the httpUtils host and the album's rId.
					String url = Constants.buildThumbPictureUrl(
							httpUtils.getHost(), adapterList.get(position).getrId()
									+ "");
					bitmapManager.displayImage(url, viewHolder.im, options);
				}else{
					viewHolder.im.setImageResource(R.drawable.ic_launcher150);
				}

			}
			return convertView;
		}
	}
	/**
	 * Opens a popup anchored to the plus icon; both items start an activity with forumDTO, and the
	 * popup closes after any item click.
	 */
	private View.OnClickListener pluClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            final PhotoOperPopup popupWindow = new PhotoOperPopup(GroupAlbumActivity.this,headerView.getRivPlus());
            popupWindow.setItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    switch (v.getId()){
					case R.id.item_pop_publish:
						/*发布图片*/{
							intent.putExtra("key_forum_dto", forumDTO);
							intent.setClass(GroupAlbumActivity.this, GroupPublishPicture.class);
							startActivity(intent);
						}
						break;
					case R.id.item_pop_create:
						/*创建班级相册*/{
							intent.putExtra("key_forum_dto", forumDTO);
							intent.setClass(GroupAlbumActivity.this, GroupAlbumCreateAcitivity.class);
							startActivity(intent);
						}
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
	/**
	 * Retry button in the error view; reloads through a header refresh.
	 */
	private View.OnClickListener freshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pullToRefreshGridView.headerRefreshing();
		}
	};
	@ViewInject(id=R.id.refresh_page)
	private View errFreshView;

	/**
	 * Opens the delete dialog when the album's uid is not "-1" and the member type is "1" or "2",
	 * or when the current host's id equals the album's uid; returning true consumes the press so
	 * no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		if (!"-1".equals(albumList.get(position).getUid())
				&& ("1".equals(forumDTO.getMemberType()) || "2"
						.equals(forumDTO.getMemberType()))) {
			// deleteAlbum holds the pressed album itself, so a refresh before the delete
			// completes does not change which album is deleted.
			deleteAlbum = albumList.get(position);
			dialogDeleteWarning.show();
		} else if (appContext.getHost().getId()
				.equals(albumList.get(position).getUid())) {
			deleteAlbum = albumList.get(position);
			dialogDeleteWarning.show();
		}

		return true;
	}

}
