/*
 * Screen where the user picks photos from the camera or the album, chooses classes, and queues
 * each picked file for upload. Picked file paths live in the shared Bimp.drr list, which the grid
 * adapter, the back handling and upLoadFiles all read. Class choices are TagItem objects in
 * classList whose selected flag is toggled by the dialog. getClassName and getClassIds read that
 * flag back when the dialog is confirmed and when uploading. When the intent carries a ForumDTO,
 * the class selector is hidden and files go to the group upload URL with mode 2; otherwise mode 0
 * is used. Leaving with photos picked asks for confirmation first, and both that confirmation and
 * onDestroy call Bimp.destory().
 */
package cn.com.belterix.classcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import cn.com.belterix.clover.manager.utils.Constants;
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
import com.elrazo.multiselectalbum.AlbumActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.HttpUtils;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ClassFilePictures extends BaseActivity {

	/**
	 * Obtained from BeanFactoryProxy in onCreate and only used for its host when building upload
	 * URLs.
	 */
	private HttpUtils httpUtils;
    private FoxConfirmDialog dialogDeleteWarning;
	@Bind(R.id.noScrollgridview)
	GridView photoGrid;
	private GridAdapter adapter;
	private String path = "";
	
	private LoadingWindow loadingWindow;
	/**
	 * One list instance shared with adtClass, which is built on it in onCreate. refreshClassList
	 * refills it in place so the adapter keeps seeing the same list.
	 */
	private List<TagItem> classList = new ArrayList<TagItem>();
	private ListDialogAdapter adtClass;
	private classFileDialog dialogClass;
    /**
     * Kept so that a load still running can be cancelled before a new one starts.
     */
    private BaseTask<Void, List<TagItem>> loadClassTask;
    
    /**
     * Null unless the launching intent has a "key_forum_dto" extra; when non-null it switches the
     * screen to group upload mode.
     */
    private ForumDTO forumDTO;
    @Bind(R.id.class_name)
    View selectClassName;
    @Bind(R.id.class_file_classname)
    TextView name;
    

    /**
     * The popup window is created on first use and then reused for later taps.
     */
    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        BottomPopuWindow window;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions below Bimp.bmp.size() are picked photos and open the picture viewer at
            // that index. The cell at exactly that size opens the take-picture menu.
            if(position == Bimp.bmp.size()){
                if(window == null){
                    window = new BottomPopuWindow(ClassFilePictures.this, view);
                    List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
                    window.setInitAdapter(ops);
                    window.setListViewItemListener(popItemClickListener);
                }
                
                window.show();
            }else{
               UIhelper.lookPictureAtIndex(ClassFilePictures.this, position);
            }
        }
        
        private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:    //拍照
                    startActionCamera();
                    break;
                case 1:    //从相册中选择
                    startTakePicture();
                    break;
                }
                // Any position other than 0 or 1 only dismisses the window.
                window.dismiss();
            }        
        };
    };
    
    /**
     * Header back button, following the same rule as onKeyDown; it always reports the click as
     * handled.
     */
    private HeaderView.OnButtonClickListener buttonClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View v) {
			if (Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
			} else {
				finish();
			}
			return true;
		}
	};
	
	private HeaderView headerView;
	private TextView tvSend;
	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			upLoadFiles();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.class_name:
				// The first tap loads the classes, and refreshClassList's listener dismisses
				// loadingWindow. If the load returns an empty list, classList stays empty and the
				// next tap loads again.
				if (CollectionUtils.isEmpty(classList)) {
					loadingWindow = new LoadingWindow(ClassFilePictures.this, v);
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
	
	@Override
	protected void onNewIntent(Intent intent) {
		adapter.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera capture. The captured file is
		// stored in path by startActionCamera(). The check at 9 keeps the pick at no more than
		// nine photos.
		if (resultCode == RESULT_OK && requestCode == 1 && Bimp.drr.size() < 9) {
			Bimp.drr.add(path);
			adapter.update();
		}
	}

	/**
	 * UIhelper returns the path the camera is asked to write to.
	 */
	private void startActionCamera() {
		path = UIhelper.startActionCamera(this, "start_from_file");
	}
	
    /**
     * The album is started with startActivity, not for a result, so its picks never come through
     * onActivityResult.
     */
    private void startTakePicture() {
    	Intent intent = new Intent(this,AlbumActivity.class);
    	startActivity(intent);
    	AppContext.getInstance().setCameraAction("start_from_file");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_file_pictures);
        httpUtils = (HttpUtils)BeanFactoryProxy.getBean("httpUtils");
        
        forumDTO = (ForumDTO)getIntent().getParcelableExtra("key_forum_dto");
        // In forum mode class ids are never sent, so there is nothing to select.
        if (forumDTO != null) {
			selectClassName.setVisibility(View.GONE);
		}
        
        headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(buttonClickListener);
		headerView.onCreate(savedInstanceState);
		tvSend = headerView.getOperateTextView();
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(R.string.headerview_upload_text);
        tvSend.setOnClickListener(plusClickListener);
        headerView.setTitle(R.string.classfile_tv_pic);
        
        selectClassName.setOnClickListener(clickListener);
        
        // Colour 0 is fully transparent, which hides the default press highlight of the grid.
        photoGrid.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
        photoGrid.setAdapter(adapter);
        photoGrid.setOnItemClickListener(photoItemClickListener);
        
		dialogDeleteWarning =new FoxConfirmDialog(this,
				R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bimp.destory();
						ClassFilePictures.this.finish();
					}
				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.dismiss();
					}
				});
		// The second argument is passed as true; its meaning belongs to ListDialogAdapter.
		adtClass = new ListDialogAdapter(classList, true, this);
		dialogClass = new classFileDialog(this, adtClass);
		dialogClass.setOnItemClickListener(dialogItemClickListener);
		dialogClass.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adtClass.clearTag();
				// Clears the adapter's tag state, then shows the joined names of the selected
				// classes, or the prompt when none is selected.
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
	
		private void loadClassrooms() {
			refreshClassList();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// With photos picked, the confirmation dialog is shown and the key event is consumed,
			// so the screen stays open until the user confirms.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			Bimp.destory();
		}

		/**
		 * Joins the titles of selected classes with the ideographic comma U+3001 and strips the
		 * trailing separator. For example, selected "A" and "B" give "A、B". An empty list, or
		 * nothing selected, falls back to the select-class prompt string.
		 */
		private String getClassName() {
			if (!CollectionUtils.isEmpty(classList)) {
				StringBuffer buffer = new StringBuffer();
				for (TagItem item : classList) {
					if (item.isSelected()) {
						buffer.append(item.getTitle()).append(
								"\u3001");
					}
				}
				int index = buffer.lastIndexOf("\u3001");
				if (index > -1) {
					buffer = new StringBuffer(
							buffer.substring(0, index));
				}
				if (!StringUtils.isEmpty(buffer.toString())) {
					return buffer.toString();
				}
			}
			return getString(R.string.classfile_select_class);
		}
	
		/**
	     * 上传图片
	     */
		private void upLoadFiles() {
			// Mode 2 is used for a forum and 0 otherwise. The same value goes to continueLoad, to
			// each DTO and to the downloads screen opened afterwards.
			if (isCanUpload()) {
				int modeId = (forumDTO != null) ? 2 : 0;
				ClassFileTaskService.continueLoad(modeId);
				// Each picked path becomes its own DTO with a fresh random UUID as its id and file
				// type 1, handed to the remote manager.
				for (String path : Bimp.drr) {
					ClassFileDTO classFileDTO = new ClassFileDTO();
					classFileDTO.setModelId(modeId);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", AppContext.getInstance().getHost().getId());
					if ( forumDTO != null) {
						params.put("groupName", forumDTO.getName());
						params.put("forumId", forumDTO.getId());
						params.put("fieldId", forumDTO.getFieldId());
						classFileDTO.setUrl(Constants.buildUpLoadGroupFileUrl(
								httpUtils.getHost(),
								AppContext.getInstance().getHost().getId(),
								forumDTO.getId(),forumDTO.getFieldId()));
					} else  {
						// getClassIds returns "" when all or none of the classes are selected, and
						// then no classIds parameter is sent.
						if (!"".equals(getClassIds()))
							params.put("classIds", getClassIds());
						classFileDTO.setUrl(Constants
								.buildUpLoadFileUrl(httpUtils.getHost(),
										AppContext.getInstance().getHost()
												.getId()));
					}

					classFileDTO.setFilePath(path);
					classFileDTO.setAction("upload");
					// The name runs from the last '/' to the last '.' after it; a file name with no
					// '.' is taken whole. For example, "/a/b/img.jpg" gives the name "img" and the
					// suffix "jpg".
					String nameString = FileUtils.getFileName(new File(path));
					classFileDTO.setResName(nameString);
					// With no '.' in the path, lastIndexOf gives -1, so the suffix starts at 0 and
					// is the whole path. For example, "/a/img" gives "/a/img".
					classFileDTO.setSuffix(path.substring(path.lastIndexOf(".") + 1));
					UUID uuid = UUID.randomUUID();
					classFileDTO.setId(uuid.toString());
					classFileDTO.setFileType(1);
					classFileDTO.setUid(AppContext.getInstance().getHost().getId());
					File file = new File(path);
					// The size is only set when the file exists on disk; otherwise the DTO keeps
					// its default size.
					if (file.exists()) {
						classFileDTO.setSize(file.length());
					}
					classFileDTO.setParamas(params);
					AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
				}
				if (forumDTO != null) {
					UIhelper.gotoClassFilesDown(ClassFilePictures.this, 2);
				} else  {
					UIhelper.gotoClassFilesDown(ClassFilePictures.this, 0);
				}
				// The screen closes right after queuing the uploads; the uploads themselves run
				// through the remote manager.
				finish();
			}
		}
	
		/**
		 * Returns true only when at least one photo is picked; otherwise it shows a warning toast.
		 */
		private boolean isCanUpload() {
			boolean result = false;
			if (Bimp.drr.size() == 0) {
				FoxToast.showWarning(ClassFilePictures.this,
						R.string.classfile_select_no, Toast.LENGTH_SHORT);
			} else  {
				result = true;
			}
			return result;
		}
		
		/**
		 * Builds a comma-separated list of the ids of selected classes. For example, with five
		 * classes of which ids 3 and 7 are selected, it returns "3,7". When all five or none are
		 * selected, it returns "", so no class filter is sent.
		 */
		private String getClassIds() {
			String result = "";
			int count = 0;
			StringBuffer buffer = new StringBuffer();
			for (TagItem item : classList) {			
				if (item.isSelected()) {
					buffer.append(item.getId()).append(",");
					count += 1;
				}
			}
			if (count == classList.size() || count == 0) {
				return result;
			}
			// count is above 0 here, so the buffer ends with a comma and this strip always
			// applies.
			int index = buffer.lastIndexOf(",");
			if (index > -1) {
				return buffer.substring(0, index).toString();
			}
			return result;
		}
	
		private void refreshClassList() {
			// A load still running is cancelled so that only the newest task fills classList.
			if (loadClassTask != null
					&& loadClassTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadClassTask.cancel(true);
			}
			loadClassTask = new GetClassOfTeacherTask(this);
			loadClassTask.setTaskListener(new BaseTask.TaskListener<List<TagItem>>() {
				@Override
				public void onSuccess(List<TagItem> result) {
					loadingWindow.dismiss();
					// An empty result dismisses the loading window without showing the dialog and
					// leaves classList unchanged.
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
					FoxToast.showException(getApplicationContext(),
							R.string.ex_network_error, Toast.LENGTH_SHORT);
				}
			});
			loadClassTask.execute();
		}
	
		private AdapterView.OnItemClickListener dialogItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// position indexes classList directly, which matches the order adtClass was given.
				// Each tap flips that class's selection.
				if (classList.get(position).isSelected()) {
					classList.get(position).setSelected(false);
				} else  {
					classList.get(position).setSelected(true);
				}
				dialogClass.notifyDataSetChanged();
			}
		};
}
