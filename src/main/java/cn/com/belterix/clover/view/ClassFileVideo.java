/*
 * Lets the user record or pick videos, shows their thumbnails in a grid, and queues each chosen
 * file for upload. Three lists (bitmaps, urlStrings, filepaths) are kept index-aligned: camera or
 * picker results append to all three, and the delete button removes the same index from each. The
 * grid adapter reads only bitmaps and adds one extra tile at the end that opens the record/local
 * popup. When a forum DTO arrives in the intent, class selection is hidden and uploads go to the
 * group URL. Otherwise the class list is fetched on a background executor, and MyHandler shows the
 * picker dialog on the main thread.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.classFileDialog;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassFileVideo extends FoxIocActivity{
	
	private HeaderView 					headerView; 
	@ViewInject(id = R.id.noScrollgridview)
	private GridView 					photoGrid;
	private MyAdapter adapter;
	private RotateImageView rivPlain;
	private TextView tvSend;
	private BottomPopuWindow bottomPopuWindow;
	/**
	 * Popup labels, in this order: index 0 records a video and index 1 picks a local one, matching
	 * the positions handled in itemClickListener.
	 */
	List<String> itemName = new ArrayList<String>();
	/**
	 * Must stay the same length as urlStrings and filepaths. Grid position N is bitmaps[N], and
	 * the delete button removes index N from all three.
	 */
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	List<String> urlStrings = new ArrayList<String>();
	List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();

	private ForumDTO 					forumDTO;

	@ViewInject(id = R.id.class_name)
	private View selectClassName;
	@Inject
	private	TagService tagService;
	private FoxConfirmDialog dialogDeleteWarning;

	private ListDialogAdapter adtClass;
	private classFileDialog dialogClass;
	/**
	 * Written by loadClassroomsTask on an executor thread and read on the main thread by the
	 * dialog adapter, getClassName and getClassIds.
	 */
	private List<TagItem> classList = new ArrayList<TagItem>();
	@ViewInject(id = R.id.class_file_classname)
	private TextView name;
	@Inject
	private TweetService tweetService;
	LoadingWindow loadingWindow;
	/**
	 * Created during field initialisation, so the no-argument Handler constructor binds it to the
	 * looper of the thread that builds the activity.
	 */
	private MyHandler classHandler = new MyHandler(this);
	private static final int VIEW_STATE_ERROR = 0;
	private static final int VIEW_STATE_SUCCESS = 1;
	@Inject
	private HttpUtils httpUtils;

	@ViewInject(id = R.id.class_file_classname)
	private TextView nameTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_video);


			init(savedInstanceState);

	}

	private void init(Bundle savedInstanceState){
		Intent intent = getIntent();
		// Its presence switches the screen into group mode, which affects class selection, the
		// upload URL, the model id and where the user is sent after upload.
		forumDTO = intent.getParcelableExtra("key_forum_dto");

		if(forumDTO != null){
			selectClassName.setVisibility(View.GONE);

		}
		headerView = new HeaderView(this,ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);
		rivPlain= headerView.getRivPlain();
		rivPlain.setVisibility(View.GONE);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.headerview_upload_text);
		tvSend.setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.classfile_tv_video);
		itemName.add(getString(R.string.classfile_veido_record));
		itemName.add(getString(R.string.classfile_vedio_local));
		adapter = new MyAdapter();
		photoGrid.setAdapter(adapter);	
		photoGrid.setOnItemClickListener(gridViewClickListener);
		selectClassName.setOnClickListener(clickListener);
		// Shared by the back button and the header button. Confirming finishes the activity and
		// discards any picked videos.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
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
				// Confirming writes the current selections into the class label through
				// getClassName.
				adtClass.clearTag();
				name.setText(getClassName());
				
			}
		});
		dialogClass.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adtClass.setCancleTag();
				adtClass.clearTag();
				
			}
		});
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.class_name:
				// A class list already loaded is reused. Otherwise a loading window appears, and
				// the dialog opens later only if MyHandler receives VIEW_STATE_SUCCESS.
				if (!CollectionUtils.isEmpty(classList)) {
					adtClass.setTag();
					adtClass.notifyDataSetChanged();
					dialogClass.show();
				} else {
					loadingWindow = new LoadingWindow(ClassFileVideo.this, view);
					loadingWindow.show();
					loadClassrooms();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	private void localVedio() {

		UIhelper.startTakeVideo(this);
	}
	private void video() {
		// Opens the system camera with request code 0. onActivityResult does not check the code,
		// so recorded and picked videos are handled the same way.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, 0);
	}
	@SuppressLint("NewApi") 
	@Override 
	protected void onActivityResult(int requestCode, int resultCode,Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// Only a successful result adds an entry. The content URI is resolved to a file path, and
		// a null path returns before any list is touched, so the three lists stay aligned.
		if(resultCode==RESULT_OK){
			Bitmap bitmap;
			ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
			String originalPath = PathParser.getPath(this, data.getData());
			if (originalPath == null) {
				return;
			}
			classFilePathDTO.setPath(originalPath);
			File file = new File(originalPath);
			classFilePathDTO.setSize(file.length());
			classFilePathDTO.setName(FileUtils.getFileName(file));
			classFilePathDTO.setSuffix(FileUtils.getExt(originalPath));
			// A MICRO_KIND frame from the video is stored as is, and the grid shows it directly.
			bitmap = ThumbnailUtils.createVideoThumbnail(originalPath, MediaStore.Images.Thumbnails.MICRO_KIND);
			bitmaps.add(bitmap);
			urlStrings.add(originalPath);
			filepaths.add(classFilePathDTO);
			adapter.notifyDataSetChanged();
		
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the order of itemName. Every branch dismisses the popup before
			// starting the next activity.
			switch (position) {
			case 0:// 录制视频
				bottomPopuWindow.dismiss();
				video();
				break;
			case 1://本地视频
				bottomPopuWindow.dismiss();
				localVedio();
				break;
			case 2: //取消
				bottomPopuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
 	private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only the trailing add tile reacts. For example, with two videos, positions 0 and 1
			// are thumbnails and position 2 opens the popup.
			if(position==bitmaps.size()){
					bottomPopuWindow = new BottomPopuWindow(ClassFileVideo.this, view);
					bottomPopuWindow.setInitAdapter(itemName);
					bottomPopuWindow.setListViewItemListener(itemClickListener);
					bottomPopuWindow.show();
					return;
			}
		}
 	};
 	class MyAdapter extends BaseAdapter{


		@Override
		public int getCount() {
			// The extra 1 is the add tile, so an empty selection still shows one cell.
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
		public View getView(final int position, View view, ViewGroup viewGroup) {
			
			// A new row is inflated on every call and the recycled view is ignored. The last
			// position always gets the add layout.
			if (position == bitmaps.size()) {
				view = View.inflate(ClassFileVideo.this, R.layout.item_published_grida, null);
				ImageView imageView =(ImageView) view.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// Position 9 is the add tile when nine videos are already present, so the add icon
				// is hidden at that count.
				if (position == 9) {
					imageView.setVisibility(View.GONE);
				}
			}else{
				view = View.inflate(ClassFileVideo.this, R.layout.item_class_file_video, null);
				ImageView imageView =(ImageView) view.findViewById(R.id.item_grida_image);
				ImageView imageButton =(ImageView) view.findViewById(R.id.item_grida_bt_delete);
				imageView.setImageBitmap(bitmaps.get(position));
				
				imageButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Position is captured when the row is bound. notifyDataSetChanged rebinds
						// every row, so each delete button gets its shifted index before the next
						// tap.
						filepaths.remove(position);
						bitmaps.remove(position);
						urlStrings.remove(position);
						MyAdapter.this.notifyDataSetChanged();
						
					}
				});
			}
			
			return view;
		}

	}
 
 	private View.OnClickListener plusClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The header's text button starts the upload rather than a plain send.
			upLoadFiles();
		}
	};
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		
		@Override
		public boolean onClick(View v) {
			dialogDeleteWarning.show();
			return true;
		}
	};

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	private void loadClassrooms(){
		// Runs the class fetch on the application executor so the network call stays off the main
		// thread.
		AppContext.getInstance().getExecutor().execute(loadClassroomsTask);
	}
	static class MyHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a finished activity alive.
		 */
		WeakReference<ClassFileVideo> reference;
		public MyHandler(ClassFileVideo activity) {
			reference = new WeakReference<ClassFileVideo>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClassFileVideo activity = reference.get();
			switch (msg.what) {
			// On failure only the loading window closes, and the dialog is not shown.
			case VIEW_STATE_ERROR:
				activity.loadingWindow.dismiss();
				break;
			case VIEW_STATE_SUCCESS:
				activity.loadingWindow.dismiss();
				// The dialog list is refreshed before it is shown, so it reflects the classList
				// just filled on the worker thread.
				activity.dialogClass.notifyDataSetChanged();
				activity.adtClass.setTag();
				activity.dialogClass.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	private Runnable loadClassroomsTask = new Runnable() {
		
		@Override
		public void run() {
			List<TagItem> tagItems = new ArrayList<TagItem>();
			List<CCTagDTO> list;
			// 1 通信接口获取当前用户的所在班级标签（或部门标签）
			try {
				// A network call on the worker thread. An HttpException posts VIEW_STATE_ERROR
				// with the message text in obj and stops the task.
				list = tagService.loadClassroomsOfTeacher(((AppContext)getApplication()).getHost().getId(),ClassFileVideo.this);
			} catch (HttpException e) {
				e.printStackTrace();
				Message msMessage = classHandler.obtainMessage();
				msMessage.obj = e.getMessage();
				msMessage.what = VIEW_STATE_ERROR;
				classHandler.sendMessage(msMessage);
				return ;
			}
			
			final List<CCTagDTO> ccTagDTOs = list;

			// 2 遍历标签并转化成发布笔记的标签列表（数据格式转换）
			if (!CollectionUtils.isEmpty(ccTagDTOs)) {
				for (CCTagDTO ccTagDTO : ccTagDTOs) {
					Tag tag = new Tag();
					tag.setId(ccTagDTO.getId());
					// The title is the level placed directly before the name. For example, level 3
					// with name "A" gives "3A".
					tag.setTitle(String.valueOf(ccTagDTO.getLevel()) + ccTagDTO.getName());
					tagItems.add(new TagItem(tag, false));
				}

				// classList is replaced only when the result is non-empty. An empty or null result
				// sends an error and keeps the previous list.
				classList.clear();
				classList.addAll(tagItems);
				classHandler.sendEmptyMessage(VIEW_STATE_SUCCESS);
				
			} else {
				classHandler.sendEmptyMessage(VIEW_STATE_ERROR);
			}
			
		}
	};
	private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each tap toggles one class's selection. Many classes can be selected at once.
			if (classList.get(position).isSelected()) {
				classList.get(position).setSelected(false);
			}else {
				classList.get(position).setSelected(true);
			}
			dialogClass.notifyDataSetChanged();
			
		}
	};
	@Override
	public void onBackPressed() {
		dialogDeleteWarning.show();
	}
	/**
	 * Selected titles are joined with "、" and the trailing separator is cut. For example, 3A and
	 * 3B selected give "3A、3B". An empty list or no selection falls back to the placeholder
	 * string.
	 */
	private String getClassName(){
		if (!CollectionUtils.isEmpty(classList)) {
	    	StringBuffer buffer=new StringBuffer();
	    	for (TagItem tagItem : classList) {
				if(tagItem.isSelected()){
					buffer.append(tagItem.getTitle()).append("、");
				}
			}
	    	int index = buffer.lastIndexOf("、");
	    	if (index > -1) {
				buffer = new StringBuffer(buffer.substring(0, index));
			}
	    	if (!StringUtils.isEmpty(buffer.toString())) {
				return buffer.toString();
			}
			
		}
		return getString(R.string.classfile_select_class);
	
		   }
	private void upLoadFiles(){

		// isCanUpload also disables the header's plain button when files exist, so its check
		// happens before any work is queued.
		if(isCanUpload()){

			for(ClassFilePathDTO classFilePathDTO : filepaths){
				ClassFileDTO classFileDTO = new ClassFileDTO();
				// Model id 2 marks group uploads and 0 marks class uploads. The same pair of
				// values picks the screen opened after upload.
				if(forumDTO != null)
					classFileDTO.setModelId(2);
				else
					classFileDTO.setModelId(0);
				// This URL is overwritten in both branches below, so the branch decides the final
				// target.
				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				classFileDTO.setFilePath(classFilePathDTO.getPath());
				classFileDTO.setAction("upload");
				classFileDTO.setResName(classFilePathDTO.getName());
				classFileDTO.setSuffix(classFilePathDTO.getSuffix());
				// Each file gets a new random UUID as its id, so uploading the same path twice
				// yields two distinct entries.
				UUID uuid = UUID.randomUUID();

				classFileDTO.setId(uuid.toString());
				classFileDTO.setSize(classFilePathDTO.getSize());
				classFileDTO.setFileType(2);
				classFileDTO.setUid(AppContext.getInstance().getHost().getId());
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("uid", AppContext.getInstance().getHost().getId());
				if(null != forumDTO){
				    params.put("groupName", forumDTO.getName());
				    params.put("forumId", forumDTO.getId());
				    params.put("fieldId", forumDTO.getFieldId());
				    classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId(), forumDTO.getId(), forumDTO.getFieldId()));
				}else{
				// classIds is added only when a proper subset of classes is selected. getClassIds
				// returns an empty string when none or all are chosen, and the parameter is then
				// omitted.
				if(!"".equals(getClassIds()))
					{
						params.put("classIds", getClassIds());
					}
				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				}

				classFileDTO.setParamas(params);
				// Each file is handed to the remote manager in turn. The activity then navigates
				// to the file list and finishes without waiting for any transfer.
				AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
			}

			if(forumDTO != null){
				UIhelper.gotoClassFilesDown(this,2);
			}else
				UIhelper.gotoClassFilesDown(this,0);
			finish();
		}
	}
	private boolean isCanUpload(){

		boolean isCanUpload = false;

		// With no picked files, a warning toast is shown and false is returned, so upLoadFiles
		// does nothing.
		if(filepaths.size()==0){

			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);

		}else{
			headerView.getRivPlain().setEnabled(false);
			isCanUpload = true;
		}
		return isCanUpload;

	}
	/**
	 * Selected ids are joined with commas and the trailing comma is dropped. For example, with
	 * three classes and ids 5 and 7 selected, the result is "5,7". Selecting all three, or none,
	 * returns an empty string.
	 */
	private String getClassIds(){

		StringBuffer buffer=new StringBuffer();
		int count=0;
		for (TagItem tagItem : classList) {
			if(tagItem.isSelected()){
				buffer.append(tagItem.getId()).append(",");
				++count;
			}
		}
		if(count==classList.size() || count==0){
			return "";
		}
		int index = buffer.lastIndexOf(",");
		return index>-1?buffer.substring(0, index).toString():"";
	}
	private boolean isPic(String url){
		boolean isPic = false;
		String[]str=url.split("\\.");
		String str2=str[str.length-1];
		if ("png".equalsIgnoreCase(str2) ||"gif".equalsIgnoreCase(str2) || "jpg".equalsIgnoreCase(str2)
				|| "jpeg".equalsIgnoreCase(str2) || "bmp".equalsIgnoreCase(str2)) {
			isPic = true;
		}
		return isPic;

	}
}
