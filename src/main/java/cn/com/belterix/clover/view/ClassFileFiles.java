/*
 * Lets a user pick local files, list them in a grid, optionally choose target classrooms, and
 * queue each file for upload. Picked files arrive through onActivityResult into filepaths, which
 * MyAdapter renders with one trailing "add" cell that opens the FileExp picker again. Classrooms
 * are fetched on the shared executor by loadClassroomsTask, handed back to the UI thread through
 * MyHandler, and toggled in classList by the dialog. A "key_forum_dto" extra switches the screen
 * into group mode: the class picker is hidden and uploads use the forum's URL and parameters.
 * upLoadFiles turns every entry into a ClassFileDTO for the remote manager, then opens the
 * downloads screen and finishes.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.HeaderView.OnButtonClickListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Attachment.Type;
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

public class ClassFileFiles extends FoxIocActivity{
	@ViewInject(id = R.id.noScrollgridview)
	private GridView gridView;
	private MyAdapter adapter;
    /**
     * These are Message.what codes sent from loadClassroomsTask and read by MyHandler.
     */
    private static final int VIEW_STATE_ERROR = 0;
    private static final int VIEW_STATE_SUCCESS = 1;
    /**
     * A new window is built on each tap that has to fetch classrooms, and MyHandler dismisses it
     * on both the error and the success path.
     */
    LoadingWindow loadingWindow;
    @ViewInject(id=R.id.class_file_classname)
    private TextView nameTextView;
    @ViewInject(id = R.id.class_name)
	private View selectClassName;
    /**
     * Files in the order they were picked: grid positions 0 to size-1 map to these entries, and
     * position size is the add cell.
     */
    List<ClassFilePathDTO> filepaths = new ArrayList<ClassFilePathDTO>();
    
    private classFileDialog dialogClass;
    private FoxConfirmDialog dialogDeleteWarning;
    private ListDialogAdapter adtClass;
    /**
     * Filled by the background task, toggled by dialogItemClickListener, and read by getClassName
     * and getClassIds; adtClass wraps this same instance.
     */
    private List<TagItem> classList = new ArrayList<TagItem>();
    private TextView tvSend;
    private RotateImageView rivPlain;
    @Inject
    private HttpUtils  httpUtils;
    @Inject
    private TagService tagService;
    @ViewInject(id=R.id.class_file_classname)
    private TextView name;
    @Inject
    private TweetService tweetService;
    
    private HeaderView headerView;
    /**
     * Non-null only when the intent carries "key_forum_dto"; it then selects model id 2 and the
     * group upload URL instead of model id 0 and class ids.
     */
    private ForumDTO forumDTO;
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_files);
		init(savedInstanceState);
	}
    
    /**
     * Shows the same discard confirmation as onBackPressed and returns true.
     */
    private OnButtonClickListener buttonClickListener = new OnButtonClickListener() {
		
		@Override
		public boolean onClick(View view) {
			dialogDeleteWarning.show();
			return true;
		}
	};
	
	/**
	 * setContentView must run before this, so the injected views such as selectClassName and
	 * gridView are present when their listeners are attached here.
	 */
	private void init(Bundle savedInstanceState) {
		forumDTO = getIntent().getParcelableExtra("key_forum_dto");
		if (forumDTO != null) {
			selectClassName.setVisibility(View.GONE);
		}
		// The header's rotate image is hidden and its operate text becomes the upload button,
		// wired to plusClickListener.
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);
		rivPlain = headerView.getRivPlain();
		rivPlain.setVisibility(View.GONE);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.headerview_upload_text);
		tvSend.setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.classfile_tv_file);
		
		selectClassName.setOnClickListener(clickListener);
		
		adapter = new MyAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gridViewClickListener);
        
        // Positive finishes the activity and drops every picked file; negative only hides the
        // dialog and keeps the screen as it is.
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title,R.string.view_tweet_publish_back_warning);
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
        
        // Because the adapter shares classList, toggling selections in dialogItemClickListener
        // shows in the dialog without copying data.
        adtClass = new ListDialogAdapter(classList, true, this);
        dialogClass = new classFileDialog(this, adtClass);
        dialogClass.setOnItemClickListener(dialogItemClickListener);
        // On confirm the label shows the joined titles of the selected classes, or the prompt
        // string when none are selected.
        dialogClass.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adtClass.clearTag();
				name.setText(getClassName());
			}
		});
        // setTag is called before every show of this dialog (in clickListener and MyHandler), and
        // cancel calls setCancleTag and then clearTag on the same adapter.
        dialogClass.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adtClass.setCancleTag();
				adtClass.clearTag();
			}
		});
	}
	
	
	
	/**
	 * 点击最后的添加项时选择文件
	 * 
	 */
	private OnItemClickListener gridViewClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // getCount is size+1, so the last position is the add cell: with 3 files, position 3
			 // opens the picker and taps on file cells do nothing.
			 if(position == filepaths.size()){
				 getFiles();
			}
		}
		
	};
	private OnClickListener plusClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			upLoadFiles();
		}
	};
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_name:
				// The first tap fetches classrooms behind a loading window; later taps reuse the
				// cached list. If the fetch failed or returned nothing, classList stays empty and
				// the next tap fetches again.
				if (CollectionUtils.isEmpty(classList)) {
					loadingWindow = new LoadingWindow(ClassFileFiles.this, v);
					loadingWindow.show();
					loadClassrooms();
				} else {
					adtClass.setTag();
					adtClass.notifyDataSetChanged();
					dialogClass.show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on an executor thread. It builds a local list first and only replaces classList on a
	 * non-empty result, so both error paths leave the previous contents untouched.
	 */
	private Runnable loadClassroomsTask = new Runnable() {
		@Override
		public void run() {
			List<TagItem> tagItems = new ArrayList<TagItem>();
			List<CCTagDTO> ccTagDTOs;
			try {
				// On an HttpException the message text goes in obj, but MyHandler only dismisses
				// the loading window for VIEW_STATE_ERROR.
				ccTagDTOs = tagService.loadClassroomsOfTeacher(((AppContext)getApplication()).getHost().getId(), ClassFileFiles.this);
			} catch (HttpException e) {
				e.printStackTrace();
				Message msMessage = classHandler.obtainMessage();
				msMessage.obj = e.getMessage();
				msMessage.what = VIEW_STATE_ERROR;
				classHandler.sendMessage(msMessage);
				return;
			}
			if (!CollectionUtils.isEmpty(ccTagDTOs)) {
				for (CCTagDTO ccTagDTO : ccTagDTOs) {
					Tag tag = new Tag();
					tag.setId(ccTagDTO.getId());
					// The title is the level followed directly by the name with no separator; for
					// example, level "3" and name "B" give "3B".
					tag.setTitle(new StringBuilder().append(ccTagDTO.getLevel())
							.append(ccTagDTO.getName()).toString());
					tagItems.add(new TagItem(tag, false));
				}
				classList.clear();
				classList.addAll(tagItems);
				classHandler.sendEmptyMessage(VIEW_STATE_SUCCESS);
			} else {
				// A null or empty result is also reported as an error, with no obj.
				classHandler.sendEmptyMessage(VIEW_STATE_ERROR);
			}
		}
	};
	
	private OnItemClickListener dialogItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips one entry, so any number of classes can be selected at once.
			if (classList.get(position).isSelected()) {
				classList.get(position).setSelected(false);
			} else {
				classList.get(position).setSelected(true);
			}
			dialogClass.notifyDataSetChanged();
		}
	};
	
	/**
	 * The current file count is passed as "count". onActivityResult does not check request code 8
	 * and treats any RESULT_OK the same way.
	 */
	private  void getFiles() {
		Intent intent = new Intent();
		intent.setClass(this, FileExp.class);
		intent.putExtra("count", filepaths.size());
		startActivityForResult(intent, 8);
	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// New results are appended to filepaths, so repeated picks add up; empty paths are skipped
		// and duplicate paths are not filtered.
		if (resultCode == Activity.RESULT_OK) {
			List<String> files = data.getStringArrayListExtra("list_data");
			if (!CollectionUtils.isEmpty(files)) {
				for (String originalPath : files) {
					if (!StringUtils.isEmpty(originalPath)) {
						ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
						// The name is cut at the last dot, so "notes.v2.pdf" gives name
						// "notes.v2", and a name with no dot is kept whole. File.length gives 0
						// for a path that does not exist.
						String suffix = FileUtils.getExt(originalPath);
						File file = new File(originalPath);
						String name = file.getName();
						if (name.lastIndexOf(".") > -1) {
							name = name.substring(0, name.lastIndexOf("."));
						}
						long size = file.length();
						classFilePathDTO.setPath(originalPath);
						classFilePathDTO.setSize(size);
						classFilePathDTO.setName(name);
						classFilePathDTO.setSuffix(suffix);
						classFilePathDTO.setType(getFileType(suffix));
						filepaths.add(classFilePathDTO);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	
	/**
	 * Each getView call inflates a fresh layout and ignores convertView.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			// The extra item is the trailing add cell.
			return filepaths.size() + 1;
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
			 if (position == filepaths.size()) {
				convertView=View.inflate(ClassFileFiles.this, R.layout.item_published_grida,null);
				ImageView imageView = (ImageView)convertView.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				// Once 9 files are listed, the add cell's image is hidden, but the cell itself is
				// still present.
				if (position == 9) {
					imageView.setVisibility(View.GONE);
				}
			} else {
				convertView=View.inflate(ClassFileFiles.this, R.layout.item_class_file_files, null);
				ImageView imageView_delete = (ImageView)convertView.findViewById(R.id.item_grida_bt_delete);
				ImageView image = (ImageView)convertView.findViewById(R.id.item_grida_image);
				TextView name = (TextView)convertView.findViewById(R.id.item_grida_tv_name);
				TextView size = (TextView)convertView.findViewById(R.id.item_grida_tv_size);
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused));
				name.setText(new StringBuilder().append(filepaths.get(position).getName()).append(".").append(filepaths.get(position).getSuffix()).toString());
				size.setText(FileUtils.formatFileSize(filepaths.get(position).getSize()));
				imageView_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click handler captures the position from when the row was bound;
						// after the removal, notifyDataSetChanged rebinds every cell with the
						// shifted positions.
						filepaths.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				// The icon follows the type from getFileType. PNG covers every image suffix, VIDEO
				// also covers audio suffixes, and LINK falls through to the unknown icon.
				if (filepaths.get(position).getType()==Type.DOC) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_doc));
				} else if (filepaths.get(position).getType()==Type.PPT) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_ppt));
				} else if (filepaths.get(position).getType()==Type.TXT) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_txt));
				} else if (filepaths.get(position).getType()==Type.XLS) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_excel));
				} else if (filepaths.get(position).getType()==Type.ZIP) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_rar));
				} else if (filepaths.get(position).getType()==Type.PNG) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_image));
				} else if (filepaths.get(position).getType()==Type.VIDEO) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_files_vedio));
				} else if (filepaths.get(position).getType()==Type.PDF) {
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_file_pdf));
				} else 	{
					image.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.file_icon_unknow));
				}
			}
			 
			 return convertView;
		}
	}
	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ClassFileFiles> reference;
		public MyHandler(ClassFileFiles activity) {
			reference = new WeakReference<ClassFileFiles>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ClassFileFiles activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_ERROR:
				activity.loadingWindow.dismiss();
				break;
			// On success it dismisses the loading window, refreshes the dialog, calls setTag on
			// the adapter, and shows the dialog, as the cached path in clickListener does.
			case VIEW_STATE_SUCCESS:
				activity.loadingWindow.dismiss();
				activity.dialogClass.notifyDataSetChanged();
				activity.adtClass.setTag();
				activity.dialogClass.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handler's no-argument constructor binds to the creating thread's looper, so this field, set
	 * up during activity construction, runs handleMessage on the UI thread.
	 */
	private MyHandler classHandler = new MyHandler(this);
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}
	/**
	 * The task runs on the application-wide executor, not on the UI thread.
	 */
	private void loadClassrooms() {
		AppContext.getInstance().getExecutor().execute(loadClassroomsTask);
	}
	
	 @Override
     public void onBackPressed() {
        dialogDeleteWarning.show();
	 }
	
	/**
	 * Selected titles are joined with "、" and the trailing separator is removed; for example, A
	 * and C selected give "A、C". An empty list or no selection returns the classfile_select_class
	 * prompt.
	 */
	private String getClassName() {
		if (!CollectionUtils.isEmpty(classList)) {
			StringBuffer buffer = new StringBuffer();
			for (TagItem tagItem : classList) {
				if (tagItem.isSelected()) {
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
	
	/**
	 * Matching ignores case, so "JPEG" maps to PNG and "mp3" to VIDEO. A null or unlisted suffix
	 * stays LINK.
	 */
	private Attachment.Type getFileType(String suffix) {
		Attachment.Type type = Attachment.Type.LINK;
		if ("pdf".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.PDF;
		} else if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.PPT;
		} else if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.XLS;
		} else if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.DOC;
		} else if ("txt".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.TXT;
		} else if ("rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.ZIP;
		} else if ("png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix) 
				|| "bmp".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix)
				|| "jpeg".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.PNG;
		} else if ("mp3".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix) 
				|| "wav".equalsIgnoreCase(suffix) || "avi".equalsIgnoreCase(suffix)
				|| "mov".equalsIgnoreCase(suffix) || "amv".equalsIgnoreCase(suffix)
				|| "dmv".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix)
				|| "rmvb".equalsIgnoreCase(suffix) || "rm".equalsIgnoreCase(suffix)
				|| "3gp".equalsIgnoreCase(suffix)) {
			type = Attachment.Type.VIDEO;
		}
		return type;
	}
	
	/**
	 * Nothing happens apart from the toast when isCanUpload is false. Otherwise each file becomes
	 * its own DTO with a fresh random UUID id and is handed to the remote manager; then the
	 * downloads screen opens and this activity finishes.
	 */
	private void upLoadFiles() {
		if (isCanUpload()) {
			for (ClassFilePathDTO classFilePathDTO:filepaths) {
				ClassFileDTO classFileDTO = new ClassFileDTO();
				if (forumDTO != null) {
					classFileDTO.setModelId(2);
				} else {
					classFileDTO.setModelId(0);
				}
				// This URL is overwritten in both branches below.
				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId()));
				classFileDTO.setFilePath(classFilePathDTO.getPath());
				classFileDTO.setAction("upload");
				classFileDTO.setResName(classFilePathDTO.getName());
				classFileDTO.setSuffix(classFilePathDTO.getSuffix());
				UUID uuid=UUID.randomUUID();
			    classFileDTO.setId(uuid.toString());
			    classFileDTO.setSize(classFilePathDTO.getSize());
			    classFileDTO.setFileType(0);
			    classFileDTO.setUid(AppContext.getInstance().getHost().getId());
			    Map<String, Object> params = new HashMap<String, Object>();
			    params.put("uid", AppContext.getInstance().getHost().getId());
			    // Group mode sends the forum name, id and field id and builds the group URL from
			    // the same ids.
			    if (forumDTO != null) {
			    	 params.put("groupName", forumDTO.getName());
					 params.put("forumId", forumDTO.getId());
					 params.put("fieldId", forumDTO.getFieldId());
					 classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId(),forumDTO.getId(),forumDTO.getFieldId()));
				} else {
					 // classIds is only added when getClassIds returns a non-empty value, meaning
					 // a strict subset of classes is selected.
					 if (!"".equals(getClassIds())) {
							params.put("classIds", getClassIds());
					 }
					classFileDTO.setUrl(Constants.buildUpLoadFileUrl(httpUtils.getHost(),AppContext.getInstance().getHost().getId()));
				}
			    classFileDTO.setParamas(params);
		        AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
			}
			// The model id passed here matches the one set on each DTO: 2 for forum uploads, 0
			// otherwise.
			if (forumDTO != null) {
				UIhelper.gotoClassFilesDown(this, 2);
			} else {
				UIhelper.gotoClassFilesDown(this, 0);
			}
			ClassFileFiles.this.finish();
		}
		
	}
	
	   /**
	    * An empty filepaths list shows a warning toast and blocks the upload. Otherwise the
	    * header's rotate image, hidden in init, is disabled.
	    */
	   private boolean isCanUpload() {
			boolean isCanUpload = false;
			if (filepaths.size() == 0) {
				FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
			} else {
					isCanUpload = true;
					headerView.getRivPlain().setEnabled(false);
			}
			return isCanUpload;
		}
	   
	   /**
	    * Ids are only returned for a strict subset of classes: with 4 classes and ids 5 and 9
	    * selected, the result is "5,9". With none selected, all 4 selected, or an empty classList,
	    * the result is "", so no classIds parameter is sent.
	    */
	   private String getClassIds() {
			String ids = "";
			StringBuffer buffer = new StringBuffer();
			int count = 0;
			for (TagItem tagItem : classList) {
				if (tagItem.isSelected()) {
					buffer.append(tagItem.getId()).append(",");
					count++;
				}
			}
			if (count != classList.size()  && count != 0) {
				int index = buffer.lastIndexOf(",");
				if (index > -1) {
					ids = buffer.substring(0, index).toString();
				}
			}
			return ids;
		}
	

}
