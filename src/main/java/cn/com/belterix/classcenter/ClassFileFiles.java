/*
 * Lets the user pick local files, shows them in a grid and queues them for upload. The upload goes
 * either to the selected classes or, when a forum arrives in the launching intent, to that forum's
 * group. The grid adapter draws one tile per entry in filepaths plus a trailing add tile that
 * starts the file picker, and onActivityResult turns the returned paths into ClassFilePathDTO
 * entries. Class choices are loaded once by a background task into classList, which the dialog
 * adapter shares; their selected flags feed both the class name label and the classIds upload
 * parameter. Uploading builds one ClassFileDTO per file, hands each to the remote manager, opens
 * the transfer screen and finishes this activity.
 */
package cn.com.belterix.classcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.view.FileExp;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.tweet.entity.Attachment;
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

public class ClassFileFiles extends BaseActivity {

	@Bind(R.id.noScrollgridview)
	GridView gridView;
	@Bind(R.id.class_name)
	View selectClassName;
	@Bind(R.id.class_file_classname)
	TextView name;

	private MyAdapter adapter;
	/**
	 * Files picked so far, in grid order: adapter positions 0 to size-1 map to these entries, and
	 * position size is the add tile.
	 */
	List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();

	private HeaderView headerView;

	/**
	 * Classes fetched for the teacher; the same list instance is given to adtClass, so selections
	 * toggled in the dialog are read straight from these items.
	 */
	private List<TagItem> classList = new ArrayList<TagItem>();

	//头部按钮点击
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener()
	{
		@Override
		public boolean onClick(View v) {
			// The header button and the back key both open the same confirmation, and only its
			// positive button finishes the activity.
			dialogDeleteWarning.show();
			return true;
		}
	};

	private TextView tvSend;

	private FoxConfirmDialog dialogDeleteWarning;
	private ForumDTO forumDTO;
	private BaseTask<Void,List<TagItem>> loadClassTask;
	private ListDialogAdapter adtClass;
	private classFileDialog dialogClass;
	private HttpUtils httpUtils;

	LoadingWindow loadingWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_files);
		// httpUtils supplies the host used when building the upload URLs.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState){
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		// With a forum in the intent the upload targets that forum's group, so the class picker is
		// hidden and never used.
		if(forumDTO!=null){
			selectClassName.setVisibility(View.GONE);
		}
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);

		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.headerview_upload_text);
		// The header's operate text serves as the upload button.
		tvSend.setOnClickListener(plusClickListener);

		headerView.setTitle(R.string.classfile_tv_file);

		selectClassName.setOnClickListener(clickListener);

		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gridViewClickListener);

		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClassFileFiles.this.finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		});
		adtClass = new ListDialogAdapter(classList, true ,this);
		dialogClass = new classFileDialog(this, adtClass);
		dialogClass.setOnItemClickListener(dialogItemClickListener);
		dialogClass.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, clearTag runs on the adapter and the label is then rebuilt from the
				// selected flags in classList.
				adtClass.clearTag();
				name.setText(getClassName());
			}
		});
		dialogClass.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On cancel the adapter gets setCancleTag and then clearTag, and the label is left
				// unchanged.
				adtClass.setCancleTag();
				adtClass.clearTag();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_name:
				// Classes are fetched only while the list is empty: the loading window is shown,
				// and the dialog opens later from the task's success callback. Once the list holds
				// classes, later clicks reuse it and open the dialog at once.
				if(CollectionUtils.isEmpty(classList)){
					loadingWindow = new LoadingWindow(ClassFileFiles.this, v);
					loadingWindow.show();
					loadClassrooms();
				}else{
					// setTag runs before the dialog is shown, the same order as in the fetch's
					// success path.
					adtClass.setTag();
					adtClass.notifyDataSetChanged();
					dialogClass.show();
				}
				break;
			}
		}
	};

	private void getFiles(){
		Intent intent = new Intent();
		intent.setClass(this, FileExp.class);
		// The picker is told how many files are already chosen.
		intent.putExtra("count", filepaths.size());
		startActivityForResult(intent, 8);
	}

	private View.OnClickListener plusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			upLoadFiles();
		}
	};

	@Override
	@SuppressLint("NewApi") protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so any OK result carrying list_data is read as a list of
		// picked paths; empty paths are skipped.
		if(resultCode == Activity.RESULT_OK){
			List<String> list = data.getStringArrayListExtra("list_data");
			if(!CollectionUtils.isEmpty(list)){
				for (String path : list) {
					if(!StringUtils.isEmpty(path)){
						ClassFilePathDTO classPathDTO = new ClassFilePathDTO();
						// Only the last extension is dropped from the display name: for
						// report.v2.pdf the name becomes report.v2. A name without a dot is kept
						// whole.
						String type =  FileUtils.getExt(path);
						File file = new File(path);
						String name = file.getName();
						if(name.lastIndexOf(".")>-1){
							name = name.substring(0, name.lastIndexOf("."));
						}
						long size = file.length();
						classPathDTO.setPath(path);
						classPathDTO.setSize(size);
						classPathDTO.setName(name);
						classPathDTO.setSuffix(type);
						classPathDTO.setType(getFileType(type));
						filepaths.add(classPathDTO);
					}
				}
			}
			// The grid is refreshed after any OK result, even when no path was added.
			adapter.notifyDataSetChanged();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadClassrooms() {
		refreshClassList();
	}

	@Override
	public void onBackPressed() {
		dialogDeleteWarning.show();
	}

	private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the trailing add tile reacts to taps; file tiles are changed only through their
			// delete buttons.
			if(position==filepaths.size()){
				getFiles();
			}

		}
	};

	private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping a class toggles its selected flag in classList itself, and the dialog is
			// then told to redraw.
			if(classList.get(position).isSelected()){
				classList.get(position).setSelected(false);
			}else{
				classList.get(position).setSelected(true);
			}
			dialogClass.notifyDataSetChanged();
		}
	};

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			// The extra 1 is the add tile, so the count is never zero; an empty list shows just
			// that tile.
			return filepaths.size()+1;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so each delete
			// listener captures the position the tile was drawn for.
			View view = null;
			if (position == filepaths.size()) {
				view = View.inflate(ClassFileFiles.this,
						R.layout.item_published_grida, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_addpic_unfocused));
				// Once nine files are listed, the add tile's image is hidden, though tapping that
				// tile still opens the picker.
				if (position == 9) {
					imageView.setVisibility(View.GONE);
				}
			} else {

				view = View.inflate(ClassFileFiles.this, R.layout.item_class_file_files, null);
				ImageView delete = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
				ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
				TextView name = (TextView) view.findViewById(R.id.item_grida_tv_name);
				TextView size = (TextView) view.findViewById(R.id.item_grida_tv_size);
				name.setText(filepaths.get(position).getName()+"."+filepaths.get(position).getSuffix());
				size.setText(FileUtils.formatFileSize(filepaths.get(position).getSize()));
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removing an entry shifts the later entries down one place; the refresh
						// redraws every tile, so the captured positions match the list again.
						filepaths.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				image.setImageBitmap(UIhelper.getFileBm(ClassFileFiles.this, filepaths.get(position).getSuffix()));
			}
			return view;
		}
	}

	/**
	 * Maps a suffix to an attachment type, ignoring case. All image suffixes map to PNG and all
	 * audio and video suffixes to VIDEO. Anything not listed, including an empty or null suffix,
	 * falls back to LINK; for example "JPEG" gives PNG and "mkv" gives LINK.
	 */
	private Attachment.Type getFileType(String fileSuffix){
		Attachment.Type type;
		if("pdf".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.PDF;
		}else if("ppt".equalsIgnoreCase(fileSuffix) || "pptx".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.PPT;
		}else if("xls".equalsIgnoreCase(fileSuffix) || "xlsx".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.XLS;
		}else if("doc".equalsIgnoreCase(fileSuffix) || "docx".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.DOC;
		}else if("txt".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.TXT;
		}else if("rar".equalsIgnoreCase(fileSuffix) || "zip".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.ZIP;
		}else if("png".equalsIgnoreCase(fileSuffix) || "gif".equalsIgnoreCase(fileSuffix)
				|| "bmp".equalsIgnoreCase(fileSuffix) || "jpg".equalsIgnoreCase(fileSuffix)||"jpeg".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.PNG;
		}else if("mp3".equalsIgnoreCase(fileSuffix) || "mp4".equalsIgnoreCase(fileSuffix) || "wav".equalsIgnoreCase(fileSuffix)
				|| "avi".equalsIgnoreCase(fileSuffix) || "mov".equalsIgnoreCase(fileSuffix) || "amv".equalsIgnoreCase(fileSuffix)
				|| "dmv".equalsIgnoreCase(fileSuffix) || "wmv".equalsIgnoreCase(fileSuffix) || "rmvb".equalsIgnoreCase(fileSuffix)
				|| "rm".equalsIgnoreCase(fileSuffix) || "3gp".equalsIgnoreCase(fileSuffix)){
			type = Attachment.Type.VIDEO;
		}
		else{
			type = Attachment.Type.LINK;
		}
		return type;
	}

	/**
	 * 上传文件
	 */
	private void upLoadFiles(){
		// With no files picked, a warning is shown and nothing is queued.
		if(!isCanUpload()){
			return;
		}
		// type is 2 for a forum upload and 0 otherwise; the same value goes to continueLoad, each
		// DTO's model id and the transfer screen.
		int type = 0;
		if(forumDTO!=null){
			type = 2;
		}
		ClassFileTaskService.continueLoad(type);
		for(ClassFilePathDTO classFilePathDTO : filepaths ){
			ClassFileDTO classFileDTO = new ClassFileDTO();
			classFileDTO.setModelId(type);
			classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId()));
			classFileDTO.setFilePath(classFilePathDTO.getPath());
			classFileDTO.setAction("upload");
			classFileDTO.setResName(classFilePathDTO.getName());
			classFileDTO.setSuffix(classFilePathDTO.getSuffix());
			// Each queued file gets a fresh random UUID string as its id.
			UUID gid = UUID.randomUUID();
			classFileDTO.setId(gid.toString());
			classFileDTO.setSize(classFilePathDTO.getSize());
			classFileDTO.setFileType(0);
			classFileDTO.setUid(AppContext.getInstance().getHost().getId());
			// The parameters always carry uid. A forum upload adds the group name, forum id and
			// field id; otherwise classIds is added only when getClassIds returns a non-empty
			// string.
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("uid", AppContext.getInstance().getHost().getId());
			if(forumDTO!=null){
				map.put("groupName", forumDTO.getName());
				map.put("forumId", forumDTO.getId());
				map.put("fieldId", forumDTO.getFieldId());
				classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId(),forumDTO.getId(),forumDTO.getFieldId()));
			}else{
				if(!"".equals(getClassIds())){
					map.put("classIds", getClassIds());
				}
				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId()));
			}
			classFileDTO.setParamas(map);
			// Each DTO is handed to the remote manager inside the loop, so every file is queued
			// before the transfer screen opens and this activity finishes.
			AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
		}
		if(forumDTO!=null){
			UIhelper.gotoClassFilesDown(this,2);
		}else{
			UIhelper.gotoClassFilesDown(this,0);
		}
		finish();
	}

	/**
	 * Returns true when at least one file is picked; otherwise it shows a warning toast and
	 * returns false.
	 */
	private boolean isCanUpload() {
		boolean result = false;
		if (filepaths.size()==0) {
			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * 取得选中的班级的id
	 */
	private String getClassIds(){
		StringBuffer ids = new StringBuffer();
		int currentIndex = 0;
		// Joins the ids of the selected classes with commas; for example, ids 3 and 7 selected out
		// of five classes give "3,7".
		for (TagItem classDTO : classList) {
			if (classDTO.isSelected()) {
				ids.append(classDTO.getId()).append(",");
				currentIndex++;
			}
		}
		String result = "";
		// The result stays empty both when nothing is selected and when every class is selected,
		// and also when classList is empty. In all these cases upLoadFiles sends no classIds
		// parameter.
		if(currentIndex!=classList.size()&&currentIndex!=0){
			int lastIndex = ids.lastIndexOf(",");
			if(lastIndex>-1){
				result = ids.substring(0, lastIndex).toString();
			}
		}
		return result;
	}

	private void refreshClassList(){
		// A still-running earlier load is cancelled, so only the newest task's result fills
		// classList.
		if(loadClassTask!=null && loadClassTask.getStatus()==AsyncTask.Status.RUNNING){
			loadClassTask.cancel(true);
		}
		loadClassTask = new GetClassOfTeacherTask(this);
		loadClassTask.setTaskListener(new BaseTask.TaskListener<List<TagItem>>() {

			@Override
			public void onSuccess(List<TagItem> result) {
				// loadingWindow is created by the class-name click just before this task starts,
				// and both callbacks dismiss it.
				loadingWindow.dismiss();
				// An empty result keeps the old list and opens no dialog, so the next click
				// fetches again.
				if(result.size()!=0){
					classList.clear();
					classList.addAll(result);
					dialogClass.notifyDataSetChanged();
					adtClass.setTag();
					dialogClass.show();
				}
			}

			@Override
			public void onFailed(HttpConnectException throwable) {
				loadingWindow.dismiss();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		loadClassTask.execute();
	}

	/**
	 * 获取班级名
	 */
	private String getClassName(){
		// Joins the titles of the selected classes with 、 and trims the last separator; for
		// example, A and B selected give "A、B". With no list or no selection, the select-class
		// prompt string is returned instead.
		if(!CollectionUtils.isEmpty(classList)){
			StringBuffer sBuffer = new StringBuffer();
			for(TagItem classDTO : classList){
				if(classDTO.isSelected()){
					sBuffer.append(classDTO.getTitle()).append("、");
				}
			}
			int lastIndex = sBuffer.lastIndexOf("、");
			if(lastIndex>-1){
				sBuffer = new StringBuffer(sBuffer.substring(0,lastIndex));
			}
			if(!StringUtils.isEmpty(sBuffer.toString())){
				return sBuffer.toString();
			}else{
				return getString(R.string.classfile_select_class);
			}
		}else{
			return getString(R.string.classfile_select_class);
		}
	}
}
