/*
 * Shows a class's photo albums in a pull-to-refresh grid, loaded a page of ten at a time by
 * FindAlbumTask into albumList; the adapter keeps its own copy, replaced by each setAdaterNoitify
 * call. A header pull, the error view's refresh button or an album broadcast runs freshAlbum,
 * which reloads page one, and a footer pull runs loadMore for the next page. For the JXT school
 * type, a picture-wall entry with id -1 for xjClassId is fetched over HTTP and kept at the front
 * of the list. Taps open an album screen, and long clicks on albums the user may manage open a
 * reused delete dialog.
 */
package cn.com.belterix.classcenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.task.DeleteClassAlbumTask;
import cn.com.belterix.classcenter.task.FindAlbumTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.PullToRefreshGridView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassPicturesFragement extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private AppContext appContext = AppContext.getInstance();
	@Bind(R.id.widget_class_pics_fragement_gridview)
	GridView gridView;
	@Bind(R.id.class_picture_pulltofresh)
	PullToRefreshGridView pullToRefreshGridView;
	@Bind(R.id.loading)
	ImageView loading;
	@Bind(R.id.gridview_container)
	View gridViewContainer;
	@Bind(R.id.view_load_fail)
	View nodataView;
	@Bind(R.id.view_http_err)
	View erroView;
	@Bind(R.id.refresh_page)
	View errFreshView;
	/**
	 * Albums in display order, with any picture-wall entry at index 0. The adapter holds the same
	 * objects in its own list, so a change here shows only after setAdaterNoitify or
	 * notifyDataSetChanged.
	 */
	private List<AlbumModel> albumList = new ArrayList<AlbumModel>();
	/**
	 * Key for the album extra, both in incoming broadcasts and in the intent sent to
	 * PictureAlbumView.
	 */
	private final String ALBUM = "album";
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private GridViewAdapter adapter;
	private Activity activity;
	private Animation  animLoading;
	private FindAlbumTask mTask;
	/**
	 * True when the last page came back full (limit items); onScrollStateChanged shows the footer
	 * only while it is set.
	 */
	private boolean hasMore;
	/**
	 * Int extra key whose value picks FRESH, EDIT, DELETE or UPLOAD in the broadcast receiver.
	 */
	public static final String BRODCAST ="broadCast";
	public static final int FRESH = 0;
	public static final int EDIT = 1;
	public static final int DELETE = 2;
	public static final int UPLOAD = 3;
	/**
	 * Last page requested. loadMore raises it before asking and the failure listener lowers it
	 * again, so a failed load retries the same page; a successful refresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Page size. A page shorter than this ends paging: for example, 7 albums back for limit 10
	 * sets hasMore false.
	 */
	private int limit = 10;
	private FoxConfirmDialog dialogDeleteWarning;
	private LoadingWindow loadingWindow;
	/**
	 * Album picked by the last permitted long click; the dialog's positive button deletes it.
	 */
	private AlbumModel deleteAlbum;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// classId is set here only for JXT: from the key_class_id argument, else from the host's
		// class. Other versions leave it null until startRefresh sets it.
		if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
			Bundle args = getArguments();
			if (args != null) {
				classId = args.getString("key_class_id");
			} else {
				classId = AppContext.getInstance().getHost().getClassId();
			}
		}
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_class_pics_fragement, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// activity must be set before initView, because the tasks and the adapter's getView use
		// it.
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in registerBraodCast, which runs from initView in
		// onActivityCreated.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	String xjClassId, classId; // 小记班级id, 本班班级id

	public void setXjClassId(String xjClassId) {
		this.xjClassId = xjClassId;
	}

	/**
	 * 刷新专辑
	 *
	 */
	private void freshAlbum() {
		// Any error or no-data view is hidden first. The request always asks for page "1" with the
		// page size and classId, and taskFreshListener handles the answer.
		erroView.setVisibility(View.GONE);
		nodataView.setVisibility(View.GONE);
		gridViewContainer.setVisibility(View.VISIBLE);
		mTask = new FindAlbumTask(activity);
		mTask.setTaskListener(taskFreshListener);
		mTask.execute("1","" + limit, classId);
	}

	/**
	 * Does nothing before the views are bound. Otherwise it stores the new classId for freshAlbum
	 * to use, then starts the grid's header refresh.
	 */
	public void startRefresh(String classId) {
		if (pullToRefreshGridView != null) {
			this.classId = classId;
			pullToRefreshGridView.headerRefreshing();
		}
	}

	/**
	 * 修改专辑
	 *
	 * @param changeaAlbumModel
	 */
	private synchronized void eidtAlbum(AlbumModel changeaAlbumModel, int type) {
		// Every entry whose id matches is updated in place; these are the objects the adapter also
		// holds, so notifyDataSetChanged is enough. EDIT copies name, description, count and
		// power, DELETE only the count, UPLOAD the count and the resourceId that getView builds
		// the cover from, and any other type changes nothing.
		switch (type) {
		case EDIT:
			for (int i = 0; i < albumList.size(); i++) {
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
					albumList.get(i).setResourceId(changeaAlbumModel.getResourceId());
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播，相册专辑 创建时更新UI
	 *
	 */
	private void registerBraodCast() {
		// Only the Album_create action is received; the int extra decides what happens.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Album_create");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 刷新相册专辑
	 *
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// A broadcast without the extra is treated as EDIT.
			int broadCast = intent.getIntExtra(BRODCAST, EDIT);
			switch (broadCast) {
			case FRESH:
				freshAlbum();
				break;
			case EDIT:
				AlbumModel editAlbumModel = (AlbumModel) intent.getSerializableExtra(ALBUM);
				eidtAlbum(editAlbumModel, EDIT);
				break;
			case DELETE:
				// With no break, DELETE goes on into UPLOAD's branch, so after updating the count
				// it also reloads the list.
				AlbumModel deleteAlbumModel = (AlbumModel) intent.getSerializableExtra(ALBUM);
				eidtAlbum(deleteAlbumModel, DELETE);
			case UPLOAD:
				freshAlbum();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 刷新相册结果监听相应处理
	 *
	 */
	private BaseTask.TaskListener<List<AlbumModel>> taskFreshListener = new BaseTask.TaskListener<List<AlbumModel>>() {

		public void onSuccess(List<AlbumModel> albumModels) {
			// A refresh always restarts paging from page 1.
			page = 1;
			// The no-data view shows only when nothing was shown before and the server returned an
			// empty list; a null result shows nothing new.
			if (albumList.size() == 0 && albumModels != null && albumModels.size() == 0) {
				nodataView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
			stopAnimotion();
			pullToRefreshGridView.onHeaderRefreshComplete();
			// An empty or null result leaves albumList as it was, and it is shown again below.
			if (!CollectionUtils.isEmpty(albumModels)) {
				AlbumModel picWallItem = null;
				// An existing picture-wall entry is kept only if it heads the list with id -1 and
				// belongs to xjClassId. Otherwise the statistics are fetched again, and their
				// entry is inserted at index 0 when the answer arrives.
				if (!CollectionUtils.isEmpty(albumList)) {
					AlbumModel item = albumList.get(0);
					if (-1 == item.getId() && xjClassId.equals(item.getClassId())) {
						picWallItem = item;
					}
				}
				albumList.clear();
				if (picWallItem != null) {
					albumList.add(picWallItem);
				} else {
					getPicWallStatistics();
				}
				albumList.addAll(albumModels);
				// With limit 10, a full page of 10 sets hasMore and sets the footer listener
				// again; fewer than 10 clears hasMore.
				if (albumModels.size() < limit) {
					hasMore = false;
				} else {
					hasMore = true;
					pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
				}
			}
			adapter.setAdaterNoitify(albumList);
		}

		public void onFailed(HttpConnectException e) {
			stopAnimotion();
			pullToRefreshGridView.onHeaderRefreshComplete();
			FoxToast.showWarning(activity, e.getCause().getMessage(), Toast.LENGTH_SHORT);
			// The error view replaces the grid only when nothing is shown; otherwise the albums
			// already loaded stay on screen.
			if (albumList.size() == 0) {
				erroView.setVisibility(View.VISIBLE);
				gridViewContainer.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 加载更多结果
	 */
	private BaseTask.TaskListener<List<AlbumModel>> albumTaskListener = new BaseTask.TaskListener<List<AlbumModel>>() {

		public void onSuccess(List<AlbumModel> albumModels) {
			pullToRefreshGridView.stopLoadMore();
			if (!CollectionUtils.isEmpty(albumModels)) {
				for (AlbumModel album : albumModels) {
					// contains relies on AlbumModel's equals, so albums already in the list, for
					// example ones that shifted between pages, are not added twice.
					if(!albumList.contains(album)) {
						albumList.add(album);
					}
				}
				if (albumModels.size() < limit) {
					hasMore = false;
					// A short page ends paging and turns off pull-to-load on the grid.
					pullToRefreshGridView.disPullLoad();
				} else {
					hasMore = true;
				}
				adapter.setAdaterNoitify(albumList);
			} else {
				// An empty page also ends paging.
				hasMore = false;
				pullToRefreshGridView.disPullLoad();
			}
		}

		@Override
		public void onFailed(HttpConnectException e) {
			pullToRefreshGridView.onLoadMoreFailed();
			FoxToast.showWarning(activity, e.getCause().getMessage(), Toast.LENGTH_SHORT);
			page -- ;
		}
	};

	private void loadMore() {
		page ++;
		mTask = new FindAlbumTask(activity);
		mTask.setTaskListener(albumTaskListener);
		// Results are appended by albumTaskListener, not replaced.
		mTask.execute("" + page, "" + limit, classId);
	}

	private void initView() {
		bitmapManager = appContext.getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Listeners and the adapter are set up before the first freshAlbum, so its results have an
		// adapter to land in.
		pullToRefreshGridView.setOnHeaderRefreshListener(headerRefreshListener);
		pullToRefreshGridView.setOnFooterRefreshListener(footRefreshListener);
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnScrollListener(onScrollListener);
		registerBraodCast();
		freshAlbum();
		// The spinner runs until stopAnimotion is called by the first refresh result, success or
		// failure.
		animLoading = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		loading.startAnimation(animLoading);
		errFreshView.setOnClickListener(freshClickListener);
		// The delete dialog is built once and reused; deleteAlbum, taken at the long click, is
		// the target.
		dialogDeleteWarning = new FoxConfirmDialog(getActivity(),R.string.sys_exit_title,R.string.group_notice_delete_album);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The target is copied now, so a later long click that replaces deleteAlbum cannot
				// change which album this request removes.
				final AlbumModel album = deleteAlbum;
				loadingWindow = new LoadingWindow(getActivity(),getActivity().getWindow().getDecorView());
				loadingWindow.show();
				DeleteClassAlbumTask albumTask = new DeleteClassAlbumTask(getActivity());
				albumTask.setTaskListener(new BaseTask.TaskListener<String>() {
					@Override
					public void onFailed(HttpConnectException e) {
						FoxToast.showWarning(getActivity(),e.getCause().getMessage(),1000);
						if(loadingWindow != null){
							loadingWindow.dismiss();
						}
					}

					@Override
					public void onSuccess(String result) {
						if(loadingWindow != null){
							loadingWindow.dismiss();
						}
						// Success is judged only by the reply text containing "true".
						if(result.contains("true")){
							// Removes the album captured at long click, wherever it now sits.
							albumList.remove(album);
							adapter.setAdaterNoitify(albumList);
							FoxToast.showToast(getActivity(),R.string.del_weike_comment_success,Toast.LENGTH_SHORT);
						}else{
							FoxToast.showWarning(getActivity(),R.string.class_picture_delete_fail,1000);
						}
					}
				});
				// The album id is sent as a string.
				albumTask.execute(String.valueOf(album.getId()));
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// hide rather than dismiss keeps the single dialog built above ready for the next
				// long click.
				dialogDeleteWarning.hide();
			}
		});
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		private int visibleItemCount;

		private int firstVisibleItem;

		private int totalItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Shows the footer when the scroll settles with the last item visible and more pages
			// remain, using the counts saved by onScroll. For example, first 20 and visible 10
			// with total 30 qualifies.
			if (firstVisibleItem + visibleItemCount == totalItemCount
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
	
	/**
	 * Acts only while the spinner is visible, so later calls do nothing.
	 */
	private void stopAnimotion(){
		if(loading.getVisibility() == View.VISIBLE){
			loading.clearAnimation();
			loading.setVisibility(View.GONE);
		}
	}

	private PullToRefreshGridView.OnHeaderRefreshListener headerRefreshListener = new PullToRefreshGridView.OnHeaderRefreshListener() {
		
		@Override
		public void onHeaderRefresh(PullToRefreshGridView view) {
			freshAlbum();
		}
	};
	
	private PullToRefreshGridView.OnFooterRefreshListener footRefreshListener = new PullToRefreshGridView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh(PullToRefreshGridView view) {
			loadMore();
		}
	};
	
	private View.OnClickListener freshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pullToRefreshGridView.headerRefreshing();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumModel am = albumList.get(position);
		// Id -1 marks the picture-wall entry, which opens ClassPictureView for xjClassId; real
		// albums are passed whole to PictureAlbumView.
		if (am.getId() == -1) {
			Intent intent = new Intent();
			intent.putExtra("key_class_id", xjClassId);
			intent.setClass(activity, ClassPictureView.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra(ALBUM, am);
			intent.setClass(activity, PictureAlbumView.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Deletion needs a uid other than "-1", and either ismanager equal to 1 or the current
		// host's id equal to the album's uid. Returning true in every case means a long press
		// never also counts as a click.
		if(!"-1".equals(albumList.get(position).getUid()) && (albumList.get(position).getIsmanager() == 1
				|| appContext.getHost().getId().equals(albumList.get(position).getUid()))){
               deleteAlbum = albumList.get(position);
			   dialogDeleteWarning.show();
		}
		return true;
	}

	/**
	 * Shape of the picture-wall statistics reply, which the callback fills from
	 * StatisticsResult.class; code is never read here.
	 */
	public class StatisticsResult {
		int code;
		Data data;
	}

	public class Data {
		int attachCount;
		int photoWallCount;
		FeedAttachmentModel latestAttach;
	}

	private void getPicWallStatistics() {
		// Runs only for JXT with a non-empty xjClassId, and without a network it just shows the
		// no-network toast.
		if (TextUtils.isEmpty(xjClassId) || Constants.SCHOOL_TYPE != CustomVersion.JXT) return;
		if(!Util.isNetOn()){
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("classId", xjClassId);
		String url = UrlConfig.PIC_WALL_STATISTICS;
		// A missing token only produces an error toast; the request is still built and sent.
		if(appContext.getToken(url) == null) {
			ToastUtil.showErrorToast(appContext, appContext.getResources().getString(R.string.info_token_fail));
		}
		// params is replaced by what preRequestParams returns for this url.
		params = UrlConfig.preRequestParams(url, params);
		GetRequestBuilder<StatisticsResult> builder = OkHttpUtils.get();
		builder.url(url).addParams(params).callback(
				new WebCallback.SimpleCallback<StatisticsResult>(StatisticsResult.class) {
					@Override
					public void onFailure(Exception e) {

					}
					@Override
					public void onSuccess(StatisticsResult result) {

						if (result != null && result.data!= null) {
							AlbumModel model = new AlbumModel();
							// Id -1 is what onItemClick, getView and the refresh listener use to
							// recognise this entry.
							model.setId(-1L);
							model.setName(appContext.getString(R.string.the_wonderful_wall));
							model.setAttachCount(result.data.attachCount);
							model.setPhotoWallCount(result.data.photoWallCount);
							// latestAttach may be absent; then no thumbnail is set.
							if (result.data.latestAttach != null) {
								model.setThumbUrl(result.data.latestAttach.getThumbUrl());
							}
							model.setClassId(xjClassId);
							// The reply arrives after the refresh has already filled the list, so
							// the entry is put in front of the albums and the adapter is copied
							// again.
							albumList.add(0, model);
							adapter.setAdaterNoitify(albumList);
						}

					}
				}).build().asynExecute();
	}

	class GridViewAdapter extends BaseAdapter {
		/**
		 * Copy of the list that getCount and getView read, so albumList can change without
		 * affecting the grid until the next setAdaterNoitify.
		 */
		List<AlbumModel> adapterList = new ArrayList<AlbumModel>();
		public GridViewAdapter() {
		}

		/**
		 * A null list is ignored; an empty list clears the adapter.
		 */
		public void setAdaterNoitify(List<AlbumModel> temp) {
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
			// Recycled views reuse the holder stored in their tag instead of looking up the child
			// views again.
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
				// For JXT the class name line is hidden, since those lists show a single class.
				if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
					viewHolder.classFullName.setVisibility(View.GONE);
				} else {
					viewHolder.classFullName.setVisibility(View.VISIBLE);
					viewHolder.classFullName.setText(item.getClassFullName());
				}

				viewHolder.name.setText(item.getName());

				if (item.getId() == -1) {
					// The picture-wall entry shows the pic_wall_des text with its photo-wall and
					// attachment counts, or "?" when both are zero.
					if (item.getAttachCount() > 0 || item.getPhotoWallCount() > 0) {
						viewHolder.number.setText(appContext
								.getString(R.string.pic_wall_des,
										item.getPhotoWallCount(),
										item.getAttachCount()));
					} else {
						viewHolder.number.setText("?");
					}
				} else {
					viewHolder.number.setText(item.getCount() + "张");
				}

				if (item.getDateline() != null) {
					// dateline holds seconds, so it is multiplied by 1000 to give milliseconds:
					// "1500" becomes 1500000 ms.
					String dateStr = DateUtils.getDateToStr(Long.valueOf(item.getDateline()) * 1000);
					viewHolder.date.setText(dateStr);
				} else {
					viewHolder.date.setText("");
				}
				// The cover comes from resourceId when count parses to more than zero, otherwise
				// from thumbUrl. When neither applies, the launcher icon is set, so a recycled
				// view does not keep an older album's image.
				if (item.getCount() != null && Integer.parseInt(item.getCount()) > 0) {
					// 设置条目是显示缩略图
					String url = Constants.buildThumbPictureUrl(
							httpUtils.getHost(), item.getResourceId());
					bitmapManager.displayImage(url, viewHolder.im,
							R.drawable.ic_launcher150);
				}
                else if(!TextUtils.isEmpty(item.getThumbUrl())){
                    bitmapManager.displayImage(item.getThumbUrl(),
                            viewHolder.im, R.drawable.ic_launcher150);
                }
                else {
					viewHolder.im.setImageResource(R.drawable.ic_launcher150);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView classFullName;
			TextView number;
			TextView date;
			TextView name;
			ImageView im;
		}
	}
}
