/*
 * Lets the user pick a destination folder in the online disk, then moves a file or folder there or
 * saves received items into it. The refresh and load-more listeners ask the presenter for folder
 * listings page by page. The results come back in refreash and loadMore, which show only folders.
 * The field parentId holds the folder being shown. The breadcrumb row, item clicks and the back
 * key all change it and then restart the list, and the move, save and new-folder actions all
 * target it. The presenter's success callbacks either reload the list or close the screen.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileListResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskMovePresenter;
import cn.com.belterix.onlinedisk.ui.adapter.OnlineDiskFileAdapter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskMoveView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.torrevio.view.BaseActivity;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnlinediskMoveActivity extends BaseActivity implements IOnlinediskMoveView {

	@Bind(R.id.widget_header_back)
	RotateImageView tvCancel;	//取消
	@Bind(R.id.tv_move)
	TextView tvMove;			//移动
	@Bind(R.id.header_title)					TextView          headerTitle;
	@Bind(R.id.header_new_folder)
	TextView          headerNewFolder;
	@Bind(R.id.file_list)
	IXListView listview;
	@Bind(R.id.empty_view)		View						emptyView;
	@Bind(R.id.hs_file_nav)
	HorizontalScrollView hs_file_nav;
	@Bind(R.id.ll_file_nav)
	LinearLayout         ll_file_nav;

	private static final int LOAD_MORE = 0x110;
	private static final int LOAD_REFREASH = 0x111;

	private OnlineDiskApiImpl 		api;
	/**
	 * Last page that has arrived. Refresh resets it to 1, and loadMore advances it only after a
	 * page comes back.
	 */
	private int                 pageNum    		= 1;
	/**
	 * Page size sent with every request, and also the threshold for deciding whether another page
	 * may exist.
	 */
	private int                 limit      		= 15;
	private RefreshListener     refreshListener;
	private LoadMoreListener    loadMoreLister;
	/**
	 * Backing list handed to the adapter. refreash replaces its contents and loadMore appends to
	 * it.
	 */
	private List<OnlineDiskFileBean> items      = new ArrayList<OnlineDiskFileBean>();
	private boolean isCloud;//true-云盘文件，false-资源文件
	private OnlineDiskFileAdapter adapter;

	private Context ctx;
	private Resources res;

	private String objType;//获取移动对象 文件类型，folder-文件夹，file-文件
	private String objId;//获取移动对象 对象id
	private String objParentId;//原文件所在文件夹id
	private String fileIds;
	private String folderIds;
	private String pageType;//区分是否是转存

	/**
	 * Id of the root crumb, shown under the all-files label.
	 */
	private String defaultFolderId     = "document";
	private String defaultFolderName = "";
	private String parentId         = "";//当前显示的文件的夹id

	private String savePath = ""; //缓存存储路径

	private AppContext appContext;

	private InputMethodManager imm;

	/*新建文件夹dialog*/
	private FoxConfirmDialog dialogConfirm;

	private boolean isfromSearch = false;//是否是从搜索页面跳转的
	/**
	 * Created with this activity as its view, so its results arrive in the IOnlinediskMoveView
	 * methods below.
	 */
	private OnlinediskMovePresenter mPresenter = new OnlinediskMovePresenter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinedisk_move);
		ctx = this;
		res = getResources();
		appContext = (AppContext) getApplication();
		imm = (InputMethodManager) appContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Extras are optional. Without them the flags stay false and the string fields stay null.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			isfromSearch = bundle.getBoolean("isfromSearch", false);
			isCloud = bundle.getBoolean("isCloud",false);
			objType = bundle.getString("objType");
			objId = bundle.getString("objId");//获取移动对象 对象id
			objParentId = bundle.getString("objParentId");//原文件所在文件夹id
			fileIds = bundle.getString("fileIds");
			folderIds = bundle.getString("folderIds");
			pageType=bundle.getString("pageType");
		}
		String appId = "";
		if(isCloud){
			appId = "YOUR_CLOUD_APP_ID";
		}else{
			appId = "YOUR_RESOURCE_APP_ID";
		}
		// The cache path depends on the host id and on an app id chosen by isCloud, and it is
		// handed to the adapter below.
		savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(),appId);

		initViews();

		hs_file_nav.setVisibility(View.VISIBLE);
		defaultFolderName = res.getString(R.string.online_disk_all_file);
		// The root crumb must exist before the first refresh, because the back key and crumb
		// clicks read crumb tags to find the folder to show.
		addNavView(defaultFolderName, defaultFolderId);
		parentId = defaultFolderId;

		api = new OnlineDiskApiImpl();
		adapter = new OnlineDiskFileAdapter(ctx, 99,savePath);
		adapter.setCloud(isCloud);

		// Only folder items react to a short click. Entering a folder pushes a crumb, makes it the
		// shown folder and reloads.
		adapter.setListener2(new OnlineDiskFileAdapter.ClickListener2() {
			@Override
			public void onItemShortClick(OnlineDiskFileBean item, int position, View view) {
				if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
					if(StringUtils.isEmpty(pageType)){
						// In plain move mode the object being moved cannot be entered, so a folder
						// cannot be chosen as its own destination. Receive mode has no such object
						// and skips the check.
						if(objId.equals(item.getId())){
							FoxToast.showWarning(ctx, "不能将文件移至本身或其子目录下", Toast.LENGTH_SHORT);
						} else {
							addNavView(item.getFolderName(), item.getId());
							parentId = item.getId();
							listview.startRefresh();
						}
					}else{
						addNavView(item.getFolderName(), item.getId());
						parentId = item.getId();
						listview.startRefresh();
					}
				}
			}
			@Override
			public void onItemLongTimeClick(OnlineDiskFileBean item, int position, View view) {
				// 长按
			}
			@Override
			public void onItemChooseClick(OnlineDiskFileBean item) {

			}
		});
		listview.setAdapter(adapter);
		refreshListener = new RefreshListener();
		listview.setPullRefreshEnable(refreshListener);

		loadMoreLister = new LoadMoreListener();
		listview.setPullLoadEnable(loadMoreLister);

		// Starts the first load; the refresh listener asks the presenter for page 1 of the root
		// folder.
		listview.startRefresh();
	}

	private void initViews() {
		// Receive mode retitles the header and the action button for saving instead of moving.
		if(pageType != null && pageType.equals("receive")){
			headerTitle.setText(R.string.choose_resave_position);
			tvMove.setText(R.string.online_disk_operate_save);
		}
		tvMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pageType != null && pageType.equals("receive")){
					// Receive mode saves the passed file and folder id strings into the shown
					// folder, with no confirmation.
					mPresenter.saveFile(fileIds, folderIds, parentId);
				} else if(isfromSearch){
					// From search, both object types get the same confirmation and the same call;
					// the source-folder check further down is not applied.
					if("file".equals(objType)){
						FoxConfirmDialog confirmDialog = null;
						confirmDialog = new FoxConfirmDialog(ctx, "提示", "确认移动吗？");
						confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									mPresenter.fileOperate(objType, objId, parentId);
								dialog.dismiss();
							}
						});
						confirmDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						confirmDialog.show();
					}else{
						FoxConfirmDialog confirmDialog = null;
						confirmDialog = new FoxConfirmDialog(ctx, "提示", "确认移动吗？");
						confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPresenter.fileOperate(objType, objId, parentId);
								dialog.dismiss();
							}
						});
						confirmDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						confirmDialog.show();
					}
				}else if("file".equals(objType) ){
					// A file whose current folder is the shown folder would not change place, so
					// the user is warned and no dialog opens.
					if(objParentId.equals(parentId)){
						FoxToast.showWarning(ctx, "文件已在此，无法移动", Toast.LENGTH_SHORT);
					}else{
						FoxConfirmDialog confirmDialog = null;
						confirmDialog = new FoxConfirmDialog(ctx, "提示", "确认移动吗？");
						confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
									mPresenter.fileOperate(objType, objId, parentId);
								dialog.dismiss();
							}
						});
						confirmDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						confirmDialog.show();
					}
				} else {
					// Folders opened outside search go straight to confirmation without the
					// source-folder check.
					FoxConfirmDialog confirmDialog = null;
					confirmDialog = new FoxConfirmDialog(ctx, "提示", "确认移动吗？");
					confirmDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPresenter.fileOperate(objType, objId, parentId);
							dialog.dismiss();
						}
					});
					confirmDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					confirmDialog.show();
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newFolderConfirmDialog();
			}
		});
	}

	/**
	 * 新建文件夹
	 */
	private void newFolderConfirmDialog() {
		// Builds an input dialog for a new folder created inside the shown folder.
		dialogConfirm = new FoxConfirmDialog(this, R.string.online_disk_new_folder, R.string.online_disk_new_folder_tips);
		final EditText et = dialogConfirm.setEditTextVisbile();
		// Typed names are capped at 50 characters.
		InputFilter[] filters={new InputFilter.LengthFilter(50)};
		et.setFilters(filters);
		dialogConfirm.setTextViewContentMinLines(2);
		dialogConfirm.setDismissDisable();
		dialogConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The untrimmed text decides emptiness, but the trimmed text is what gets checked
				// and sent.
				if (!StringUtils.isEmpty(et.getText().toString())) {
					String content = et.getText().toString().trim();
					Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
							Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
					// Spaces are removed only for this pattern check. A match shows a warning and
					// keeps the dialog open.
					Matcher emojiMatcher = emoji.matcher(content.replaceAll(" ",""));
					if (emojiMatcher.find()){
						FoxToast.showWarning(ctx, "名称中有非法字符，请重新命名！", Toast.LENGTH_SHORT);
					} else {
						// The dialog is hidden by hand here and on cancel. The new folder shows up
						// through operateSuccess, which reloads the list.
						dialogConfirm.hide();
						mPresenter.newFolder(parentId, content);
					}
				}else {
					FoxToast.showWarning(ctx, "文件夹不能空，请重新输入", Toast.LENGTH_SHORT);
				}
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogConfirm.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		dialogConfirm.show();
	}

	/**
	 * Handles page 1. It stops both list spinners and keeps only the result's folders, tagging
	 * each as folder type so the adapter and the item click treat them as folders. Then it
	 * replaces items and shows the empty view when nothing came back.
	 */
	@Override
	public void refreash(OnlineDiskFileListResult result) {
		listview.stopRefresh();
		listview.stopLoadMore();

		List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();

		List<OnlineDiskFileBean> folders = result.getFolders();
		if(!CollectionUtils.isEmpty(folders)){
			for (OnlineDiskFileBean folder : folders) {
				folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
			}
			mList.addAll(folders);
		}

		if (CollectionUtils.isEmpty(mList)) {
			updateEmptyStatus(true);
		} else {
			updateEmptyStatus(false);
		}
		// A short page means there is nothing more to fetch. With limit 15, a page of 9 folders
		// turns load-more off and a page of 15 keeps it on.
		if (mList.size() < limit) {
			listview.disablePullLoad();
		} else {
			listview.setPullLoadEnable(loadMoreLister);
		}
		items.clear();
		items.addAll(mList);
		adapter.setList(items);
	}

	/**
	 * Appends a later page. pageNum moves up here, after the page arrives, so a failed load-more
	 * asks for the same page again next time.
	 */
	@Override
	public void loadMore(OnlineDiskFileListResult result) {
		pageNum++;
		listview.stopRefresh();
		listview.stopLoadMore();

		List<OnlineDiskFileBean> mList = new ArrayList<OnlineDiskFileBean>();

		List<OnlineDiskFileBean> folders = result.getFolders();
		if(!CollectionUtils.isEmpty(folders)){
			for (OnlineDiskFileBean folder : folders) {
				folder.setFileType(OnlineDiskFileBean.FILE_TYPE_FOLDER);
			}
			mList.addAll(folders);
		}
		// The empty view is only hidden here, never shown, because earlier pages are already
		// listed.
		if (!CollectionUtils.isEmpty(mList)) {
			updateEmptyStatus(false);
		}
		if (mList.size() < limit) {
			listview.disablePullLoad();
		} else {
			listview.setPullLoadEnable(loadMoreLister);
		}
		items.addAll(mList);
		adapter.setList(items);
	}

	/**
	 * Shared failure path for both load kinds: marks the list as failed and stops both spinners.
	 */
	@Override
	public void showError() {
		FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
		listview.setLoadFailed();
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	/**
	 * Called after an operation such as creating a folder; reloads the shown folder from page 1 so
	 * the change appears.
	 */
	@Override
	public void operateSuccess(String message) {
		listview.startRefresh();
		FoxToast.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
	}
	@Override
	public void operateFailed(String message) {
		FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
	}
	@Override
	public void deleteSuccess(String message, int tag) {

	}
	/**
	 * Result code 12 reports a completed save to the screen that started this one.
	 */
	@Override
	public void onSavefileSuccess(String message) {
		setResult(12);
		finish();
		FoxToast.showToast(ctx, message, Toast.LENGTH_SHORT);
	}
	/**
	 * Posts TYPE_ONLINEDISK_MOVE_SUCCESS to MsgObservable before closing.
	 */
	@Override
	public void onFileOperateSuccess(String message) {
		MsgObservable.getInstance().sendEmptyMessage(MsgObservable.TYPE_ONLINEDISK_MOVE_SUCCESS);
		finish();
		FoxToast.showToast(getApplicationContext(),"文件移动成功", Toast.LENGTH_SHORT);
	}

	private void updateEmptyStatus(boolean state){
		if(state){
			listview.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	/**
	 * Back walks up one crumb. With only the root crumb it closes the screen. Otherwise the tag of
	 * the second-to-last crumb becomes parentId, the last crumb is removed and the list reloads,
	 * so [root, A, B] becomes [root, A] showing A. The method returns true for every key code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_file_nav != null && ll_file_nav.getChildCount() == 1) {
				finish();
			} else if (ll_file_nav != null && ll_file_nav.getChildCount() > 0) {
				String tmpId = (String) ll_file_nav.getChildAt(
						ll_file_nav.getChildCount() - 2).getTag();
				parentId = tmpId;
				ll_file_nav.removeViews(ll_file_nav.getChildCount() - 1, 1);
				listview.startRefresh();
			}
		}
		return true;
	}

	/**
	 * Appends a breadcrumb whose tag is the folder id; callers then set parentId to the same id.
	 */
	private void addNavView(String folderName, String folderId){
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(ctx);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(getResources().getColor(R.color.main_text));
		tv.setTag(folderId);
		tv.setText(folderName + " > ");
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tmpId = (String) v.getTag();
				// Clicking the crumb of the shown folder does nothing. Any other crumb truncates
				// every crumb after it and reloads. With [root, A, B], clicking root at index 0
				// removes 3 - 0 - 1 = 2 views.
				if(!tmpId.equals(parentId)){
					parentId = tmpId;
					int index = ll_file_nav.indexOfChild(v);
					ll_file_nav.removeViews(index + 1, ll_file_nav.getChildCount() - index - 1);
					listview.startRefresh();
				}
			}
		});
		ll_file_nav.addView(tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the presenter drop its pending tasks once the screen is destroyed.
		mPresenter.clearTasks();
	}

	/**
	 * Pull-to-refresh always reloads page 1 of the shown folder.
	 */
	private class RefreshListener implements IXListViewRefreshListener {
		@Override
		public void onRefresh() {
			pageNum = 1;
			mPresenter.getAllFileList(parentId,pageNum,limit);
		}
	}
	/**
	 * Requests the page after pageNum without changing it; loadMore bumps the counter when that
	 * page arrives.
	 */
	private class LoadMoreListener implements IXListViewLoadMore {
		@Override
		public void onLoadMore() {
			mPresenter.getAllFileList(parentId,pageNum + 1,limit);
		}
	}

	/**
	 * Joins the beans' ids with commas and returns null for a null or empty list. For ids x and y
	 * it builds "x,y," and cuts the last character, giving "x,y".
	 */
	private String listToString(List<OnlineDiskFileBean> list) {
		String ids;
		if (null == list || (list != null && list.size() == 0)) {
			ids = null;
		} else {
			int listSize = list.size();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < listSize; i++) {
				sb.append(list.get(i).getId());
				sb.append(",");
			}
			String joined = sb.toString();
			ids = joined.substring(0, sb.length() - 1);
		}
		return ids;

	}

	/**
	 * Hides the keyboard for v's window only when the input manager was obtained. Exceptions are
	 * printed, not rethrown.
	 */
	private void hideSoftInput(View v) {
		if (null != imm) {
			try {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
