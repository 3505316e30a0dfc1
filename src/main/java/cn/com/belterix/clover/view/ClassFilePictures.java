/*
 * Lets the user collect pictures from the camera or an album into a grid, optionally pick target
 * classes, and queue each picture for upload. The picked paths live in the static Bimp.drr list,
 * which the grid adapter, the camera result, the upload loop and the back-key checks all read. The
 * class list is fetched on the app executor and handed back to the UI thread through MyHandler,
 * which then opens the selection dialog. When a ForumDTO arrives in the intent, class picking is
 * hidden and uploads go to the group URL with model id 2 instead of 0.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.classFileDialog;
import cn.com.belterix.clover.manager.dto.CCTagDTO;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.utils.Constants;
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
import com.elrazo.multiselectalbum.AlbumActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.FileUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassFilePictures extends FoxIocActivity {
	private GridAdapter adapter;
	@ViewInject(id=R.id.noScrollgridview)
	private GridView photoGrid;
	@ViewInject(id=R.id.class_file_classname)
	private TextView name;
	private ListDialogAdapter adtClass;
	/**
	 * Camera output path returned by startActionCamera, kept so onActivityResult can add it to
	 * Bimp.drr once the capture succeeds.
	 */
	private String path = "";
	private classFileDialog dialogClass;
	@Inject
	private TagService tagService;
	private RotateImageView rivPlain;
	private TextView tvSend;
	@ViewInject(id=R.id.class_name)
	private View selectClassName; 
	@Inject
	private HttpUtils httpUtils;
	private AppContext appContext;
	/**
	 * The same list instance is given to ListDialogAdapter, so the loader refills it in place and
	 * the dialog, getClassName and getClassIds all see the same selection flags.
	 */
	private List<TagItem> classList = new ArrayList<TagItem>();
	private LoadingWindow loadingWindow;
	private HeaderView headerView;
	private FoxConfirmDialog dialogDeleteWarning;
	private final static int VIEW_STATE_ERROR = 0;
	private final static int VIEW_STATE_SUCCESS = 1;
	/**
	 * Built during field initialisation on the thread creating the activity, so it binds to that
	 * thread's looper and the loader's messages run there.
	 */
	private MyHandler classHandler = new MyHandler(this);
	private ForumDTO forumDTO;
	private String photoName;
	@Inject
	private TweetService tweetService;
	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		BottomPopuWindow window;
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cell at the position equal to the picture count acts as the add button: with 3
			// pictures, position 3 opens the source popup and positions 0 to 2 open the viewer at
			// that index.
			if (position == Bimp.bmp.size()) {
				// The popup is built on first use and reused on later clicks.
				if (window == null) {
					window = new BottomPopuWindow(ClassFilePictures.this, view);
					List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
			} else {
				UIhelper.lookPictureAtIndex(ClassFilePictures.this, position);
			}
		}
		
		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 takes a photo and position 1 opens the album, following the order of
				// R.array.takePicOps; any other position only dismisses the popup.
				switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
					break;
				}
				window.dismiss();
			}
		};
	};
	
	private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {

		public boolean onClick(View view) {
			// Leaving with pictures already picked asks for confirmation first, because confirming
			// clears the shared picture list.
			if ( Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
			} else {
				finish();
			}
			return true;
		}
	};
	
	private View.OnClickListener plusClickListener 
				= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				upLoadFiles();
			}
		};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_name:
				// The first click fetches classes in the background behind a loading window, and
				// MyHandler later opens the dialog; later clicks reuse the cached list.
				if(CollectionUtils.isEmpty(classList)) {
					loadingWindow = new LoadingWindow(ClassFilePictures.this, v);
					loadingWindow.show();
					loadClassrooms();
				} else {
					adtClass.setTag();
					adtClass.notifyDataSetChanged();
					dialogClass.show();
				}
				break;
			}
		}
	};
	
	/**
	 * Refreshes the grid from the shared picture list whenever a new intent reaches this running
	 * activity.
	 */
	protected void onNewIntent(Intent intent) {
		adapter.update();
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request code 1 is taken as the camera result, and the path is added only while fewer
			// than 9 pictures are held, so a tenth capture is dropped.
			if(requestCode == 1 && Bimp.drr.size() < 9) {
				Bimp.drr.add(path);
				adapter.update();
			}
		}
	}

	private void startActionCamera() {
		// The returned path must be kept, since the camera result carries no path back to
		// onActivityResult.
		path = UIhelper.startActionCamera(this, "start_from_file");
	}
	
	private void startTakePicture() {
		Intent intent = new Intent(this, AlbumActivity.class);
		startActivity(intent);
		// The album is started first, and then the shared camera action is set to the same
		// "start_from_file" value the camera path uses.
		AppContext.getInstance().setCameraAction("start_from_file");
	}
	
	/**
	 * Holds the activity only weakly so that a queued message does not keep a finished activity
	 * reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<ClassFilePictures> reference;
		
		public MyHandler(ClassFilePictures activity) {
			reference = new WeakReference<ClassFilePictures>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ClassFilePictures activity = reference.get();
			switch (msg.what) {
			case VIEW_STATE_ERROR:
				activity.loadingWindow.dismiss();
				break;
			case VIEW_STATE_SUCCESS:
				activity.loadingWindow.dismiss();
				// On success the dialog's list is refreshed and the adapter's tag is set before
				// the dialog is shown, so it opens with the newly loaded classes.
				activity.dialogClass.notifyDataSetChanged();
				activity.adtClass.setTag();
				activity.dialogClass.show();
				break;
				
			}
			super.handleMessage(msg);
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
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_pictures);
		appContext = (AppContext) getApplicationContext();
		// A forum passed in switches the screen to group mode, which hides class selection and
		// changes the upload URL, parameters and model id.
		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
		if (forumDTO != null) {
			selectClassName.setVisibility(View.GONE);
		}
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);
		rivPlain = headerView.getRivPlain();
		rivPlain.setVisibility(View.GONE);
		tvSend=headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		tvSend.setText(R.string.headerview_upload_text);
		tvSend.setOnClickListener(plusClickListener);
		headerView.setTitle(R.string.classfile_tv_pic);
		selectClassName.setOnClickListener(clickListener);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(photoItemClickListener);
        // Confirming clears the shared pictures and closes the screen; cancelling only closes the
        // dialog.
        dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
      	dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int which) {
  				Bimp.destory();
  				ClassFilePictures.this.finish();
  			}
  		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
  			
  			@Override
  			public void onClick(DialogInterface dialog, int which) {
  				dialogDeleteWarning.dismiss();
  			}
  		});
      	adtClass = new ListDialogAdapter(classList, true, this);
		dialogClass = new classFileDialog(this, adtClass);
		dialogClass.setOnItemClickListener(dialogItemClickListener);
		dialogClass.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, the label shows the joined titles of the selected classes, or the
				// default prompt when none are selected.
				adtClass.clearTag();
				name.setText(ClassFilePictures.this.getClassName());
			}
		});
		dialogClass.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel calls setCancleTag before clearTag on the adapter, while confirm only
				// calls clearTag.
				adtClass.setCancleTag();
				adtClass.clearTag();
			}
		});
	}

	
	private void loadClassrooms() {
		// Runs the network fetch on the app executor so the UI thread is not blocked.
		appContext.getExecutor().execute(loadClassroomsTask);
	}
	
	private Runnable loadClassroomsTask = new Runnable() {
		
		@Override
		public void run() {
			List<TagItem> tagItems = new ArrayList<TagItem>();
			List<CCTagDTO> ccTagDTOs;
			try {
				// On HttpException the error text is put in the message, but the handler only
				// dismisses the loading window for VIEW_STATE_ERROR.
				ccTagDTOs = tagService.loadClassroomsOfTeacher(((AppContext)getApplication()).getHost().getId(), ClassFilePictures.this);
			} catch (HttpException e) {
				e.printStackTrace();
				Message msMessage = classHandler.obtainMessage();
				msMessage.obj = e.getMessage();
				msMessage.what = VIEW_STATE_ERROR;
				classHandler.sendMessage(msMessage);
				return;
			}
			// When the result is empty, an error message is sent, so the loading window opened by
			// the click is dismissed.
			if(CollectionUtils.isEmpty(ccTagDTOs)) {
				classHandler.sendEmptyMessage(VIEW_STATE_ERROR);
				return;
			}
			for(CCTagDTO dto : ccTagDTOs) {
				Tag tag = new Tag();
				tag.setId(dto.getId());
				// The title is the level followed directly by the name with no separator, so level
				// 3 and name "B" give "3B".
				tag.setTitle(new StringBuilder(String.valueOf(dto.getLevel())).append(dto.getName()).toString());
				tagItems.add(new TagItem(tag, false));
			}
			// The contents are replaced rather than the field, because the dialog adapter holds
			// this same list object.
			classList.clear();
			classList.addAll(tagItems);
			classHandler.sendEmptyMessage(VIEW_STATE_SUCCESS);
		}
	};
	
	private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each tap flips the selection of that class, so several classes can be selected.
			if(classList.get(position).isSelected()) {
				classList.get(position).setSelected(false);
			} else {
				classList.get(position).setSelected(true);
			}
			dialogClass.notifyDataSetChanged();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the warning and consumes the event while pictures are selected.
		if(keyCode == KeyEvent.KEYCODE_BACK &&  Bimp.drr.size() > 0 ) {
			dialogDeleteWarning.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared picture state so the next screen that uses Bimp starts empty.
		Bimp.destory();
	}
	
	/**
	 * Joins the selected titles with "、", so "3A" and "3B" give "3A、3B", and falls back to the
	 * select-class prompt when nothing is selected or the list is empty.
	 */
	private String getClassName() {
		if(!CollectionUtils.isEmpty(classList)) {
			StringBuffer buffer = new StringBuffer();
			for(TagItem item : classList) {
				if(item.isSelected()) {
					buffer.append(item.getTitle()).append("、");
				}
			}
			// Drops the trailing separator left by the loop.
			int index = buffer.lastIndexOf("、");
			if( index > -1) {
				buffer = new StringBuffer(buffer.substring(0, index));
			}
			if(!StringUtils.isEmpty(buffer.toString())) {
				return buffer.toString();	
			}
		}
		return getString(R.string.classfile_select_class);
	}
	
	/**
	 * Builds one ClassFileDTO per picked path and hands each to the remote manager, then opens the
	 * file list with the same model id and closes this screen.
	 */
	private void upLoadFiles() {
		if(isCanUpload()) {
			for(String path : Bimp.drr) {
				ClassFileDTO classFileDTO = new ClassFileDTO();
				// Model id 2 marks a group upload and 0 a class upload; the same values are passed
				// to gotoClassFilesDown below.
				if (forumDTO != null) {
					classFileDTO.setModelId(2);
				} else {
					classFileDTO.setModelId(0);
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", AppContext.getInstance().getHost().getId());
				if (forumDTO != null) {
					params.put("groupName", forumDTO.getName());
					params.put("forumId", forumDTO.getId());
					params.put("fieldId", forumDTO.getFieldId());
					classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(
							httpUtils.getHost(), AppContext.getInstance().getHost().getId(), forumDTO.getId(),
							forumDTO.getFieldId()));
				} else {
					// The class filter is sent only when getClassIds returns a non-empty list,
					// that is, when some but not all classes are selected.
					if(!"".equals(getClassIds())) {
						params.put("classIds", getClassIds());
					}
					classFileDTO.setUrl(Constants.buildUpLoadFileUrl(
							httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				}
				classFileDTO.setFilePath(path);
				classFileDTO.setAction("upload");
				// Takes the file name between the last "/" and the last ".", so "/sd/x/img.jpg"
				// gives "img" and a suffix of "jpg". A file name with no "." is taken whole.
				String nameString = FileUtils.getFileName(new File(path));
				classFileDTO.setResName(nameString);
				// The suffix is everything after the last ".", so "/sd/x/img.jpg" gives "jpg".
				classFileDTO.setSuffix(path.substring(path.lastIndexOf(".") + 1));
				// Each file gets its own random id.
				UUID uuid = UUID.randomUUID();
				classFileDTO.setId(uuid.toString());
				classFileDTO.setFileType(1);
				classFileDTO.setUid(AppContext.getInstance().getHost().getId());
				File file = new File(path);
				// The size is set only when the file exists on disk.
				if (file.exists()) {
					classFileDTO.setSize(file.length());
				}
				classFileDTO.setParamas(params);
				AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
			}
			if (forumDTO != null) {
				UIhelper.gotoClassFilesDown(ClassFilePictures.this, 2);
			} else {
				UIhelper.gotoClassFilesDown(ClassFilePictures.this, 0);
			}
			ClassFilePictures.this.finish();
		}
	}
	
	/**
	 * Warns and returns false when no picture is picked; otherwise it disables the header's
	 * rivPlain button and allows the upload.
	 */
	private boolean isCanUpload(){
		boolean sign = false;
		if(Bimp.drr.size() == 0) {
			FoxToast.showWarning(ClassFilePictures.this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		} else {
			headerView.getRivPlain().setEnabled(false);
			sign = true;
		}
		return sign;
	}
	
	/**
	 * Joins the ids of the selected classes with commas, so with classes 5, 7 and 9 and only 5 and
	 * 9 selected it returns "5,9".
	 */
	private String getClassIds() {
		StringBuffer buffer = new StringBuffer();
		int count = 0;
		for(TagItem item : classList) {
			if(item.isSelected()) {
				buffer.append(item.getId()).append(",");
				count++;
			}
		}
		// selecting all classes or none sends no class filter
		if(count == classList.size() || count == 0) {
			return "";
		}
		// Removes the trailing comma left by the loop.
		int index = buffer.lastIndexOf(",");
		if(index > -1) {
			return buffer.substring(0, index).toString();
		}
		return "";
	}
	
}
