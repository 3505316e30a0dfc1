/*
 * Lets a user attach videos, by recording or by picking a local file, choose target classes, and
 * queue each video for background upload. Chosen videos live in three index-aligned lists that
 * feed a grid whose extra last cell opens the source picker. The class list is fetched on the
 * first tap of the class selector and then reused by a multi-select dialog. The selections in that
 * dialog drive both the label text and the classIds parameter. Pressing upload builds one
 * ClassFileDTO per file, hands each to the remote manager, opens the transfer list and finishes;
 * when a forum is passed in, class selection is hidden and uploads target the forum instead.
 */
package cn.com.belterix.classcenter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetClassOfTeacherTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.classFileDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 类名: ClassFileVideo
 * 描述: 班级空间-视频上传
 *
 */
public class ClassFileVideo extends BaseActivity {

	/**
	 * Filled by the generated view binder, not assigned anywhere in this class.
	 */
	@Bind(R.id.noScrollgridview) GridView photoGrid;
	@Bind(R.id.class_name) View selectClassName;
	@Bind(R.id.class_file_classname) TextView name;
	private HeaderView headerView;
	private BottomPopuWindow bottomPopuWindow;
	private TextView tvSend;
	/**
	 * Labels for the source popup; their order must match the positions handled in
	 * itemClickListener (0 records a video, 1 picks a local one).
	 */
	List<String> itemName = new ArrayList<String>();
	/**
	 * Thumbnails, paths and descriptors stay index-aligned: they are appended together in
	 * onActivityResult and removed together by a cell's delete button, so index i in each list
	 * refers to the same video.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<String> urlStrings = new ArrayList<String>();
	List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();

	private MyAdapter adapter;
	/**
	 * Kept so that a class fetch still running can be cancelled before a new one starts.
	 */
	private BaseTask<Void, List<TagItem>> loadClassTask;
	/**
	 * Created just before each class fetch and dismissed by both task callbacks, so it must exist
	 * before refreshClassList runs.
	 */
	LoadingWindow loadingWindow;
	private HttpUtils httpUtils;
	// data
	private List<TagItem> classList = new ArrayList<TagItem>();
	private FoxConfirmDialog dialogDeleteWarning;
	private ListDialogAdapter adtClass;
	private classFileDialog dialogClass;
	/**
	 * Non-null when the page is opened for a forum; that switches upload mode to 2 and uses forum
	 * URL and parameters.
	 */
	private ForumDTO forumDTO;


	// listener
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			// The header button shows the exit confirmation instead of leaving directly, the same
			// as the back key.
			dialogDeleteWarning.show();
			return true;
		}
	};


	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			upLoadFiles();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 选择班级
				case R.id.class_name:
					// 班级列表为空，则加载数据
					if (CollectionUtils.isEmpty(classList)) {
						// The window is created here because the fetch callbacks dismiss it; the
						// dialog is then shown from onSuccess once classes arrive.
						loadingWindow = new LoadingWindow(ClassFileVideo.this, v);
						loadingWindow.show();
						loadClassrooms();
					}
					else {
						adtClass.setTag();// 初始化勾选状态
						adtClass.notifyDataSetChanged();
						dialogClass.show();
					}
					break;
				default:
					break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			switch (position) {
				case 0:// 录制视频
					bottomPopuWindow.dismiss();
					video();
					break;
				case 1:// 视频（本地）
					bottomPopuWindow.dismiss();
					localVedio();
					break;
				case 2:
					bottomPopuWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};
	private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Only the trailing add cell, whose index equals the thumbnail count, opens the
			// picker; thumbnail cells respond only through their delete buttons.
			if (position == bitmaps.size()) {
				bottomPopuWindow = new BottomPopuWindow(ClassFileVideo.this,view);
				bottomPopuWindow.setInitAdapter(itemName);
				bottomPopuWindow.setListViewItemListener(itemClickListener);
				bottomPopuWindow.show();
			}
		}
	};
	private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Toggles the tapped class; position indexes classList directly because the dialog
			// adapter is built over the same list.
			if (classList.get(position).isSelected()) {
				classList.get(position).setSelected(false);
			}
			else {
				classList.get(position).setSelected(true);
			}
			dialogClass.notifyDataSetChanged();
		}
	};

	// job
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_video);
		// Supplies the host used when building every upload URL.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		if(forumDTO != null){
			// In forum mode the upload is not tied to classes, so the selector is hidden.
			selectClassName.setVisibility(View.GONE);
		}
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.headerview_upload_text);
		tvSend.setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.classfile_tv_video);
		itemName.add(this.getString(R.string.classfile_veido_record));
		itemName.add(this.getString(R.string.classfile_vedio_local));
		adapter = new MyAdapter();
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(gridViewClickListener);


		selectClassName.setOnClickListener(clickListener);

		// Confirm finishes the activity; cancel only hides the dialog.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title,
				R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		});

		adtClass = new ListDialogAdapter(classList, true, this);
		dialogClass = new classFileDialog(this, adtClass);
		dialogClass.setOnItemClickListener(dialogItemClickListener);
		dialogClass.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After confirming, the label is rebuilt from the current selected flags.
				adtClass.clearTag();
				name.setText(getClassName());
			}
		});
		dialogClass.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel calls setCancleTag before clearTag and leaves the label unchanged.
				adtClass.setCancleTag();
				adtClass.clearTag();
			}
		});
	}

	private void localVedio() {
		UIhelper.startTakeVideo(this);
	}

	private void video() {
		Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		i.putExtra("return-data", true);
		// The request code is not checked on return, so this result and one from the local picker
		// are handled the same way.
		startActivityForResult(i, 0);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
			// A result whose Uri cannot be resolved to a path is dropped without adding anything.
			String url = PathParser.getPath(this, data.getData());
			if(url == null)
				return;
			classFilePathDTO.setPath(url);
			File file = new File(url);
			classFilePathDTO.setSize(file.length());
			classFilePathDTO.setName(FileUtils.getFileName(file));
			classFilePathDTO.setSuffix(FileUtils.getExt(url));
			// MICRO_KIND gives a small thumbnail sized for a grid cell.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url,MediaStore.Images.Thumbnails.MICRO_KIND);
			// All three lists are appended in the same step to keep their indexes aligned.
			bitmaps.add(bitmap);
			urlStrings.add(url);
			filepaths.add(classFilePathDTO);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell more than the number of videos for the trailing add cell; with 2 videos the
			// count is 3 and index 2 is the add cell.
			return bitmaps.size() + 1;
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
			View view;
			if (position == bitmaps.size()) {
				view = View.inflate(ClassFileVideo.this, R.layout.item_published_grida, null);
				ImageView iv = (ImageView) view.findViewById(R.id.item_grida_image);
				iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				// With nine videos the add cell stays in the grid, but its icon is hidden.
				if (position == 9) {
					iv.setVisibility(View.GONE);
				}

			}
			else {
				view = View.inflate(ClassFileVideo.this, R.layout.item_class_file_video, null);
				ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
				ImageView delete = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
				image.setImageBitmap(bitmaps.get(position));
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is captured when the cell is built; notifyDataSetChanged
						// rebuilds every cell, so the cells after the removed one get their
						// shifted indexes.
						filepaths.remove(position);
						bitmaps.remove(position);
						urlStrings.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}

	}

	private void loadClassrooms() {
		refreshClassList();
	}

	@Override
	public void onBackPressed() {
		dialogDeleteWarning.show();
	}

	/**
	 * @Description 拼接已选班级名称，未选择时返回默认提示
	 */
	private String getClassName() {
		// With classes A, B and C where A and C are selected, the result is "A、C"; with none
		// selected, the default prompt string is returned.
		if (!CollectionUtils.isEmpty(classList)) {
			StringBuffer name = new StringBuffer();
			for (TagItem item : classList) {
				if (item.isSelected()) {
					name.append(item.getTitle()).append("、");
				}
			}
			// Drops the trailing separator left by the loop.
			int index = name.lastIndexOf("、");
			if (index > -1) {
				name = new StringBuffer(name.substring(0, index));
			}
			if (!StringUtils.isEmpty(name.toString())) {
				return name.toString();
			}
		}
		return this.getString(R.string.classfile_select_class);
	}

	/**
	 * @Description 确定班级和文件，完成跨页上传
	 */
	private void upLoadFiles() {
		if (isCanUpload()) {
			//0:班级空间上传，2:部落空间上传
			int modeId = 0;
			if(forumDTO != null){
				modeId = 2;
			}
			// The task service is given the mode before any file is queued.
			ClassFileTaskService.continueLoad(modeId);
			for (ClassFilePathDTO classFilePathDTO : filepaths) {
				ClassFileDTO classFileDTO = new ClassFileDTO();
				classFileDTO.setModelId(modeId);
				// This URL is replaced below in both branches according to forum or class mode.
				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				classFileDTO.setFilePath(classFilePathDTO.getPath());
				classFileDTO.setAction("upload");
				classFileDTO.setResName(classFilePathDTO.getName());
				classFileDTO.setSuffix(classFilePathDTO.getSuffix());
				// Each queued file gets its own random id.
				UUID uuid = UUID.randomUUID();
				classFileDTO.setId(uuid.toString());
				classFileDTO.setSize(classFilePathDTO.getSize());
				classFileDTO.setFileType(2);
				classFileDTO.setUid(AppContext.getInstance().getHost().getId());
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", AppContext.getInstance().getHost().getId());
				if(forumDTO != null){
					params.put("groupName", forumDTO.getName());
					params.put("forumId", forumDTO.getId());
					params.put("fieldId", forumDTO.getFieldId());
					classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId(),forumDTO.getId(),forumDTO.getFieldId()));
				}else{
					// classIds is sent only when getClassIds is non-empty, which happens only when
					// some, but not all, classes are selected.
					if(!"".equals(getClassIds()))
						params.put("classIds", getClassIds());
					classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				}
				classFileDTO.setParamas(params);
				AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
			}
			// The transfer list opens with the same mode as the uploads, and then this page
			// closes.
			if(forumDTO != null){
				UIhelper.gotoClassFilesDown(ClassFileVideo.this,2);
			}else{
				UIhelper.gotoClassFilesDown(ClassFileVideo.this,0);
			}
			finish();
		}
	}

	private boolean isCanUpload() {
		boolean canUpload = false;
		// With no videos chosen, a warning is shown and nothing is uploaded.
		if (filepaths.size() == 0) {
			FoxToast.showWarning(this, R.string.classfile_select_no,
					Toast.LENGTH_SHORT);
		}
		else {
			canUpload = true;
		}
		return canUpload;
	}

	private String getClassIds() {
		StringBuffer classIds = new StringBuffer();
		int count = 0;
		for (TagItem item : classList) {
			if (item.isSelected()) {
				classIds.append(item.getId()).append(",");
				count++;
			}
		}
		// With classes 3, 5 and 7 and only 3 and 7 selected, the result is "3,7"; selecting all
		// three or none gives "", so no class filter is sent.
		if (count == classList.size() || count == 0) {
			classIds = new StringBuffer("");
		}
		else {
			int index = classIds.lastIndexOf(",");
			if (index > -1) {
				classIds = new StringBuffer(classIds.substring(0, index)
						.toString());
			}
		}
		return classIds.toString();
	}

	private void refreshClassList() {
		// A fetch still running is cancelled before its replacement starts, which keeps two
		// callbacks from filling classList.
		if (loadClassTask != null && loadClassTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadClassTask.cancel(true);
		}
		loadClassTask = new GetClassOfTeacherTask(this);
		loadClassTask.setTaskListener(new BaseTask.TaskListener<List<TagItem>>() {
			@Override
			public void onSuccess(List<TagItem> result) {
				loadingWindow.dismiss();
				// An empty result keeps the old list and shows no dialog; only the loading window
				// closes.
				if (result.size() != 0) {
					classList.clear();
					classList.addAll(result);
					dialogClass.notifyDataSetChanged();
					adtClass.setTag();
					dialogClass.show();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				loadingWindow.dismiss();
				// A network failure shows an error toast and leaves classList as it was.
				FoxToast.showException(getApplicationContext(),
						R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadClassTask.execute();
	}
}
