/*
 * Shows a class's photo albums in a pull-to-refresh grid, fetched page by page with FindAlbumTask,
 * and lets permitted users delete an album after a confirmation dialog. onActivityCreated calls
 * initView, which wires listeners, registers a broadcast receiver and starts the first refresh.
 * Refresh results replace albumList, while load-more results are appended to it. The adapter then
 * receives a copy of albumList. Broadcasts from other screens trigger a refresh or patch matching
 * albums in place, and the receiver is unregistered in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.DeleteClassAlbumTask;
import cn.com.belterix.clover.album.task.FindAlbumTask;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnFooterRefreshListener;
import cn.com.belterix.clover.widget.PullToRefreshGridView.OnHeaderRefreshListener;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.bean.BeanFactory;
import com.torrevio.view.FoxIocFragment;
import com.torrevio.xmlbeanfactory.XmlBeanFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassPicturesFragement extends FoxIocFragment implements
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Values read from the BRODCAST int extra of a received intent to choose what the receiver
	 * does.
	 */
	public static final int FRESH = 0;
	public static final int EDIT = 1;
	public static final int DELETE = 2;
	public static final String BRODCAST = "broadCast";
	public static final int UPLOAD = 3;
	private Activity activity;
	@ViewInject(id = R.anim.circle)
	private Animation animLoading;
	@ViewInject(id = R.id.widget_class_pics_fragement_gridview)
	GridView gridView;
	@ViewInject(id = R.id.loading)
	ImageView loading;
	@ViewInject(id = R.id.refresh_page)
	private View errFreshView;
	@ViewInject(id = R.id.view_http_err)
	private View erroView;
	@ViewInject(id = R.id.view_load_fail)
	private View nodataView;
	@ViewInject(id = R.id.gridview_container)
	private View gridViewContainer;
	@ViewInject(id = R.id.class_picture_pulltofresh)
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * The fragment's own album list, indexed by grid position, so click, long-click and delete
	 * handlers look up items here rather than in the adapter.
	 */
	private ArrayList<AlbumModel> albumList = new ArrayList<AlbumModel>();
	private GridViewAdapter adapter;
	private FindAlbumTask mTask;
	private BeanFactory beanFactory;
	private HttpUtils httpUtils;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private final String ALBUM = "album";
	/**
	 * page is the last page requested and limit is the page size; a page shorter than limit means
	 * there are no more albums.
	 */
	private int page = 1, limit = 10;
	// 判断是否有更多图片
	private boolean hasMore;
	private FoxConfirmDialog dialogDeleteWarning;
	private LoadingWindow loadingWindow;
	/**
	 * Index into albumList saved on long click, then read both to build the delete request and to
	 * remove the row once deletion succeeds.
	 */
	int deletePosition = 0;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AlbumModel editAlbumModel;
			AlbumModel deleteAlbumModel;
			// An intent that lacks the BRODCAST extra reads as 1 and is handled as EDIT.
			switch (intent.getIntExtra(BRODCAST, 1)) {
			case FRESH:
				freshAlbum();
				break;
			case EDIT:
				editAlbumModel = (AlbumModel) intent
						.getSerializableExtra(ALBUM);
				eidtAlbum(editAlbumModel, EDIT);
				break;
			case DELETE:
				deleteAlbumModel = (AlbumModel) intent
						.getSerializableExtra(ALBUM);
				eidtAlbum(deleteAlbumModel, DELETE);
			case UPLOAD:
				freshAlbum();
				break;
			default:
				break;
			}
		}
	};
	/******** 班级相册列表 **********/
	private TaskListener<List<AlbumModel>> taskFreshListener = new TaskListener<List<AlbumModel>>() {

		@Override
		public void onFailed(AlbumConnectException exception) {
			stopAnimotion();
			pullToRefreshGridView.onHeaderRefreshComplete();
			FoxToast.showWarning(activity, exception.getCause().getMessage(),
					Toast.LENGTH_SHORT);
			// The error view replaces the grid only when nothing is loaded yet; otherwise the
			// albums already shown stay visible under the toast.
			if (albumList.size() == 0) {
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSucess(List<AlbumModel> result) {
			// A refresh always loads page 1, so the paging counter goes back to 1 before any later
			// load-more.
			page = 1;
			// An empty first load shows the no-data view; an empty refresh over an existing list
			// keeps the old list, because the replace step below is skipped.
			if (albumList.size() == 0 && result != null && result.size() == 0) {
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			stopAnimotion();
			pullToRefreshGridView.onHeaderRefreshComplete();
			if (!CollectionUtils.isEmpty(result)) {
				albumList.clear();
				albumList.addAll(result);
				
				// For example, 7 albums with a limit of 10 means this was the last page; a full
				// page of 10 re-attaches the footer listener so load-more works again.
				if (result.size() < limit) {
					hasMore = false;
				} else {
					hasMore = true;
					
					pullToRefreshGridView
							.setOnFooterRefreshListener(footRefreshListener);
				}
				
			}
			
			
			adapter.setAdaterNoitify(albumList);
		}
	};
	private TaskListener<List<AlbumModel>> albumTaskListener = new TaskListener<List<AlbumModel>>() {

		@Override
		public void onSucess(List<AlbumModel> result) {
			pullToRefreshGridView.stopLoadMore();
			// Appends only albums that contains() does not already report as present, so overlap
			// between pages does not add duplicate rows.
			if (!CollectionUtils.isEmpty(result)) {
				for (AlbumModel album : result) {

					if (!albumList.contains(album)) {
						
						albumList.add(album);
					
					}
				}
				// A short page ends paging and disables pull-to-load; an empty result does the
				// same through the lines after this block.
				if (result.size() < limit) {
					hasMore = false;
					pullToRefreshGridView.disPullLoad();
				} else {
					hasMore = true;
				}
				adapter.setAdaterNoitify(albumList);
				return;
			}
			hasMore = false;
			pullToRefreshGridView.disPullLoad();
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(activity, exception.getCause().getMessage(),
					Toast.LENGTH_SHORT);
			// Undoes the increment made by loadMore, so the next attempt asks for the same page
			// again; for example, a failure on page 3 sets page back to 2, and the retry requests
			// 3.
			page = page - 1;

		}
	};
	/**
	 * onScroll keeps the latest positions and onScrollStateChanged reads them; for example, first
	 * 4 plus 6 visible equals a total of 10, so the last item is on screen and, if more pages
	 * exist, the footer is shown.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		private int firstVisibleItem;
		private int visibleItemCount;
		private int totalItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& hasMore) {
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
	DisplayImageOptions options;

	@Override
	public View onCreateView(FoxLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_class_pics_fragement, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		initView();
		
		 // 使用DisplayImageOption.抽象静态内部类建造者模式
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher150) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher150) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher150) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in initView; the receiver is created with the fragment, so
		// it is registered once per instance.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Restores the grid from any error or no-data state before reloading the first page; results
	 * go to taskFreshListener.
	 */
	private void freshAlbum() {
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		mTask = new FindAlbumTask(activity);
		mTask.setTaskListener(taskFreshListener);
		mTask.execute("1", "" + limit);
		
	}

	/**
	 * 功能 : 更新相册列表中对应相册的信息
	 *
	 * @param changeaAlbumModel
	 * @param type
	 */
	synchronized private void eidtAlbum(AlbumModel changeaAlbumModel, int type) {
		// Patches the shared AlbumModel objects in albumList. The adapter's list holds the same
		// references, because addAll copies references, so notifyDataSetChanged is enough without
		// calling setAdaterNoitify.
		switch (type) {
		case EDIT:
			for (int i = 0; i < albumList.size(); i++) {
				// Every album with a matching id is updated; nothing happens if no id matches.
				if (albumList.get(i).getId() == changeaAlbumModel.getId()) {
					albumList.get(i).setName(changeaAlbumModel.getName());
					albumList.get(i).setDescription(
							changeaAlbumModel.getDescription());
					albumList.get(i).setCount(changeaAlbumModel.getCount());
					albumList.get(i).setPower(changeaAlbumModel.getPower());
				}
				
			}
			adapter.notifyDataSetChanged();
			
			break;
		case DELETE:
			for (int i = 0; i < albumList.size(); i++) {
				if (albumList.get(i).getId() == changeaAlbumModel.getId()) {
					albumList.get(i).setCount(changeaAlbumModel.getCount());
				}
			}
			
			adapter.notifyDataSetChanged();
			
			break;
		case UPLOAD:
			for (int i = 0; i < albumList.size(); i++) {
				if (albumList.get(i).getId() == changeaAlbumModel.getId()) {
					albumList.get(i).setCount(changeaAlbumModel.getCount());
					albumList.get(i).setResourceId(
							changeaAlbumModel.getResourceId());
				}
			}
			adapter.notifyDataSetChanged();
			
			break;
		default:
			break;
		}
	}

	/**
	 * 功能 : 注册刷新相册广播
	 */
	private void registerBraodCast() {
		// Only intents with this action reach the receiver, and the BRODCAST extra then picks the
		// case.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Album_create");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	// 下拉刷新监听器
	private OnHeaderRefreshListener headerRefreshListener = new OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			
			freshAlbum();
		}
	};

	// 加载更多监听器
	private OnFooterRefreshListener footRefreshListener = new OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMore();
		}
	};

	/**
	 * 功能 : 加载更多
	 */
	private void loadMore() {
		// The page is incremented before the request, so a failure has to decrement it again in
		// albumTaskListener.
		page = page + 1;
		mTask = new FindAlbumTask(activity);
		mTask.setTaskListener(albumTaskListener);
		mTask.execute("" + page, "" + limit);
	}

	private void initView() {
		bitmapManager = appContext.getBitmapManager();
		// The bean factory and httpUtils are created once and kept; the adapter needs
		// httpUtils.getHost() to build thumbnail URLs.
		if (beanFactory == null) {
			beanFactory = new XmlBeanFactory("beans.xml", getActivity()
					.getApplicationContext());
			httpUtils = (HttpUtils) beanFactory.getBean("httpUtils");
		}
		pullToRefreshGridView
				.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView
				.setOnFooterRefreshListener(footRefreshListener);
		// The adapter and scroll listener must be in place before freshAlbum, because the task's
		// listener writes to the adapter.
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(onScrollListener);
		registerBraodCast();
		freshAlbum();
		loading.startAnimation(animLoading);
		errFreshView.setOnClickListener(freshClickListener);
		dialogDeleteWarning = new FoxConfirmDialog(getActivity(),
				R.string.sys_exit_title, R.string.group_notice_delete_album);
		dialogDeleteWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shows a blocking loading window over the decor view while the delete
						// request runs, and each callback dismisses it.
						loadingWindow = new LoadingWindow(getActivity(),
								getActivity().getWindow().getDecorView());
						loadingWindow.show();
						DeleteClassAlbumTask albumTask = new DeleteClassAlbumTask(
								
								getActivity());
						albumTask
								.setTaskListener(new TaskListener<String>() {
									@Override
									public void onFailed(
											AlbumConnectException exception) {
										FoxToast.showWarning(
												getActivity(),
												exception.getCause()
														.getMessage(),
												1000);
										if (loadingWindow != null) {
											loadingWindow.dismiss();
										}
									}

									@Override
									public void onSucess(String result) {
										if (loadingWindow != null) {
											loadingWindow.dismiss();
										}
										// The server reply counts as success when it contains the
										// text "true"; only then is the row at deletePosition
										// removed and the adapter reloaded.
										if (result.contains("true")) {
											albumList.remove(deletePosition);
											adapter.setAdaterNoitify(albumList);
											FoxToast.showToast(
													getActivity(),
													R.string.del_weike_comment_success,
													Toast.LENGTH_SHORT);
										} else {
											FoxToast.showWarning(
													getActivity(),
													R.string.class_picture_delete_fail,
													1000);
										}
									}
								});
						// The request carries the id of the album at deletePosition, converted to
						// a string.
						albumTask.execute(String.valueOf(albumList.get(
								deletePosition).getId()));

					}
				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.hide();
					}
				});

	}

	private View.OnClickListener freshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks the pull-to-refresh view to enter its header refresh state from the error
			// page's retry view.
			pullToRefreshGridView.headerRefreshing();
		}
	};

	private void stopAnimotion() {
		// Acts only while the spinner is visible, so later refreshes do not touch the animation
		// once it has been hidden.
		if (loading.getVisibility() == View.VISIBLE) {
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posotion,
			long id) {
		Intent intent = new Intent();
		// Passes the whole AlbumModel as a Serializable extra under the same "album" key the
		// receiver reads.
		intent.putExtra(ALBUM, albumList.get(posotion));
		intent.setClass(activity, PictureAlbumView.class);
		startActivity(intent);
	}

	/**
	 * Keeps its own copy of the list, so changes to albumList do not show until setAdaterNoitify
	 * or notifyDataSetChanged is called.
	 */
	class GridViewAdapter extends BaseAdapter {
		List<AlbumModel> adapterList = new ArrayList<AlbumModel>();

		public GridViewAdapter() {

		}

		public void setAdaterNoitify(List<AlbumModel> temp) {
			// A null list is ignored and leaves the current rows unchanged.
			if (temp != null) {
				adapterList.clear();
				adapterList.addAll(temp);
				this.notifyDataSetChanged();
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
			// Uses the view-holder pattern: views are looked up once when a row is inflated, then
			// reused through the tag on recycled views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.item_class_pics_fragement, null);
				viewHolder.classFullName = (TextView) convertView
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
			
			AlbumModel item = adapterList.get(position);
			if (item != null) {
				viewHolder.classFullName.setText(item.getClassFullName());
				viewHolder.name.setText(item.getName());
				viewHolder.number.setText(item.getCount() + "张");
				// dateline is treated as seconds and multiplied by 1000 to give milliseconds
				// before formatting.
				String dateStr = DateUtils.getDateToStr(Long.valueOf(item
						.getDateline()) * 1000);
				viewHolder.date.setText(dateStr);
				// count is a string; a thumbnail is loaded only when it parses above zero, and
				// otherwise the launcher drawable is shown, so an empty album never requests a
				// resourceId.
				if (null != item.getCount()
						&& Integer.parseInt(item.getCount()) > 0) {
					
					String url = Constants.buildThumbPictureUrl(
							httpUtils.getHost(), item.getResourceId());
					bitmapManager.displayImage(url, viewHolder.im,options);
				} else {
					viewHolder.im.setImageResource(R.drawable.ic_launcher150);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView number;
			TextView name;
			TextView classFullName;
			TextView date;
			ImageView im;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Deletion is offered only when the uid is not "-1" and the user either has ismanager
		// equal to 1 or has a host id equal to the album's uid.
		if(!"-1".equals(albumList.get(position).getUid())&&(albumList.get(position).getIsmanager() == 1||appContext.getHost().getId().equals(albumList.get(position).getUid()))){
			deletePosition = position;
			dialogDeleteWarning.show();
		}
		// Returning true consumes the long press, so onItemClick is not also triggered, even when
		// the dialog is not shown.
		return true;
	}

}
