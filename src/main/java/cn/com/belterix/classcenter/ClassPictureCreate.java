/*
 * Lets the user create a new class album, or edit an existing one when the launching intent
 * carries an AlbumModel under the "album" key. init sets up the header and, in edit mode, prefills
 * the form and locks the class row. Tapping the commit text validates the input, then runs either
 * the edit task or the create task, and keeps the button disabled until a callback re-enables it.
 * Classes are fetched on the first tap of the class row and cached in listModels, and picking one
 * sets classId. A successful create opens PublishPicture or asks about uploading; a successful
 * edit broadcasts the updated album and finishes.
 */
package cn.com.belterix.classcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.CreateAlbumModel;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.classcenter.task.FindClassesTask;
import cn.com.belterix.classcenter.task.FindCreateAlbumTask;
import cn.com.belterix.classcenter.task.FindEditAlbumTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.LoadingWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ClassPictureCreate extends BaseActivity {

	private HeaderView headerView;
	private TextView commitButton;
	@Bind(R.id.widget_class_pics_create_name) EditText nameEditText;
	@Bind(R.id.widget_class_pics_create_desc) EditText desceEditText;
	@Bind(R.id.widget_class_pics_create_class) TextView classButton;
	@Bind(R.id.widget_class_pics_create_class_ll) View classLayout;
	AlbumDialog albumDialog;
	FindCreateAlbumTask albumTask;
	FindEditAlbumTask editAlbumTask;
	private AlbumModel albumModel;
	private TaskManager taskManager;
	private FindClassesTask findClassesTask;
	private LoadingWindow loadingWindow;
	
	/**
	 * The commit tap fills name and description from the inputs. classId stays null until a class
	 * is picked, and isCanCreate treats null as missing; edit mode and non-teacher roles preset it
	 * instead.
	 */
	private String name,classId,description;
	/**
	 * Holds the classes returned by FindClassesTask; its order defines the row positions in the
	 * class dialog.
	 */
	List<ClassModel> listModels = new ArrayList<ClassModel>();
	private String defaultClassId = "-1";
	private final String ALBUM = "album";
	private AppContext appContext;
	/**
	 * Sent unchanged with both create and edit requests, and copied into the album after a
	 * successful edit.
	 */
	private String power = "3";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = TaskManager.getInstance();
		appContext = (AppContext) getApplication();
		setContentView(R.layout.class_pics_create);

		// init uses classLayout and the other layout views, so it must follow setContentView.
		init(savedInstanceState);
		Intent intent = getIntent();
		// Both flags default to false. When neither is set, a successful create falls through to
		// the broadcast-and-confirm path.
		isFromClassJXT = intent.getBooleanExtra("isFromClassJXT", false);
		isFromClassNormal = intent.getBooleanExtra("isFromClassNormal", false);
	}

	private void init(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.TWEET_WEIKE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.album_creates);
		commitButton = headerView.getOperateTextView();
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setText(R.string.class_picture_over);
		classLayout.setOnClickListener(classNameClickListener);
		commitButton.setOnClickListener(createAlbumClickListener);

		if (getIntent().getSerializableExtra(ALBUM) != null) {// 编辑相册
			headerView.setTitle(R.string.class_album_edit);
			albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
			// The class can't change while editing, so the class row is disabled and only shows
			// the album's class name.
			classLayout.setEnabled(false);
			classButton.setText(albumModel.getClassFullName());
			nameEditText.setText(albumModel.getName());
			desceEditText.setText(albumModel.getDescription());
			// Empty rather than null so that isCanCreate lets the edit through; the edit request
			// sends the album id and never uses classId.
			classId = "";
			try {
				name = new String(albumModel.getName().getBytes("UTF-8"));
				description = new String(albumModel.getDescription().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {//如果是家长报创建相册
			// Any role other than teacher gets the default class id and a hidden class row, so
			// only teachers have to pick a class.
			if(!"teacher".equals(appContext.getHost().getRole())){
				classId = defaultClassId;
				classLayout.setVisibility(View.GONE);
			}
		}
	}
	
    /* 创建完成相册-进入上传图片页 */
    private void upLoadPicture(final String albumId, final String fullName, final String albumName) {
        // Both buttons finish this screen. Only the positive one first opens PublishPicture,
        // passing a fresh AlbumModel under the "album" key.
        final FoxConfirmDialog dialogWarning = new FoxConfirmDialog(this,
                getString(R.string.class_picture_create_success),
                getString(R.string.class_upload_pictures) + "?");
        dialogWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                albumModel = new AlbumModel();
                // Non-teachers get no class name on the model, matching the class row that init
                // hid for them.
                if("teacher".equals(appContext.getHost().getRole())){
                    albumModel.setClassFullName(fullName);
                }
                albumModel.setCount("0");
                // Long.valueOf throws NumberFormatException if the returned album id isn't
                // numeric.
                albumModel.setId(Long.valueOf(albumId));
                albumModel.setName(albumName);
                Intent intent = new Intent();
                intent.putExtra(ALBUM, albumModel);
                intent.setClass(ClassPictureCreate.this, PublishPicture.class);
                startActivity(intent);
                finish();
            }
        });
        dialogWarning.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogWarning.dismiss();
                finish();
            }
        });
        dialogWarning.show();
    }
	
	private void initEditTask(String albumId,String power,String name,String description) {
		editAlbumTask = new FindEditAlbumTask(this);
		editAlbumTask.setTaskListener(eidtListener);
		// Arguments are positional: album id, power, name, description. The create task takes the
		// class id in the first slot instead.
		editAlbumTask.execute(albumId,power,name,description);
		
	}

	private void initTask(String classId, String power, String name, String description) {
		albumTask = new FindCreateAlbumTask(this);
		albumTask.setTaskListener(taskListener);
		// Registered with the shared taskManager, whose cancelAll is called from onDestroy.
		taskManager.addObserver(albumTask);
		albumTask.execute(classId, power, name, description);
	}


	/*
	 * 班级名称列表
	 */
	private List<String> getClassnames() {
		List<String> className = new ArrayList<String>();
		for (int i = 0; i < listModels.size(); i++) {
			// Level and name are joined with no separator, so level "3" and name "Class 2" give
			// "3Class 2". Entry i here matches listModels entry i, which itemClickListener relies
			// on.
			className.add(listModels.get(i).getLevel()+listModels.get(i).getName());
		}
		return className;
	}

	private  Boolean isCanCreate() {
		Boolean b = true;
		// A missing name is checked before a missing class, so each tap shows at most one warning.
		if ("".equals(name) || StringUtils.isEmpty(name)) {
			FoxToast.showWarning(this, R.string.class_album_input, Toast.LENGTH_SHORT);
			b = false;
		} else if (null == classId) {
			FoxToast.showWarning(this, R.string.class_picture_classname, Toast.LENGTH_SHORT);
			b = false;
		}

		return b;
	}

	private void sendBroadCast(){
		Intent intent = new Intent();
		intent.putExtra("broadCast", 0);
		intent.setAction("cn.com.belterix.Album_create");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

    /* 班级名称选项 */
    private View.OnClickListener classNameClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Classes are fetched only while the cache is empty, and classTaskListener opens the
        	// dialog once results arrive; later taps reuse the cache.
        	if(CollectionUtils.isEmpty(listModels)){
        		showLoadWindow(v);
        		initClassTask();
        	}else{
        		showClassNameWindow();
        	}
        }
    };
	/* 选择班级 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			classButton.setText(listModels.get(position).getLevel() + listModels.get(position).getName());
			albumDialog.dismiss();
			// The dialog row position indexes listModels directly, because getClassnames built the
			// rows in that order.
			classId = "" + listModels.get(position).getId();
		}
	};
	/* 创建或编辑相册 */
	private View.OnClickListener createAlbumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both values are re-read on every tap, which replaces anything init stored.
			name = nameEditText.getText().toString();
			description = desceEditText.getText().toString();
			if (isCanCreate()) {// 信息输入完整 可以创建相册
				showLoadWindow(v);
				// A non-null albumModel means edit mode, set by init from the intent or replaced
				// in upLoadPicture.
				if(albumModel!=null){
					initEditTask(String.valueOf(albumModel.getId()), power, name,description);
				}else{
					initTask(classId, power, name, description);
				}
				// Blocks repeat taps until a success or failure callback makes the button
				// clickable again.
				commitButton.setClickable(false);
			}
		}
	};
	private BaseTask.TaskListener<DeletePicturesModle> eidtListener = new BaseTask.TaskListener<DeletePicturesModle>() {
		@Override
		public void onSuccess(DeletePicturesModle result) {
			commitButton.setClickable(true);
			hindLoadWindow();
			// The album is updated with the submitted values and broadcast with broadCast 1; the
			// create path's sendBroadCast uses 0 and carries no album.
			if (result.getSuccess()) {
				FoxToast.showToast(ClassPictureCreate.this,R.string.class_picture_edit_suc,Toast.LENGTH_LONG);
				Intent  intent = new Intent();
				albumModel.setPower(power);
				albumModel.setDescription(description);
				albumModel.setName(name);
				intent.putExtra("album", albumModel);
				intent.setAction("cn.com.belterix.Album_create");
				intent.putExtra("broadCast",1);
				intent.setPackage(appContext.getPackageName());
				sendBroadcast(intent);
				finish();
			}else{
				FoxToast.showWarning(ClassPictureCreate.this, result.getMessage(), Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(ClassPictureCreate.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
			hindLoadWindow();
			commitButton.setClickable(true);
		}
	};

	private boolean isFromClassJXT = false;
	private boolean isFromClassNormal = false;
	private BaseTask.TaskListener<CreateAlbumModel> taskListener = new BaseTask.TaskListener<CreateAlbumModel>() {
		@Override
		public void onSuccess(CreateAlbumModel result) {
			commitButton.setClickable(true);
			hindLoadWindow();
			// A null success flag matches neither branch, so nothing is shown and the screen stays
			// open.
			if(result.getSuccess()!=null && result.getSuccess()){
				
				// The two origin branches differ in one way: for non-teachers, the JXT branch sets
				// an empty class name, while the Normal branch leaves it unset. Both pass the new
				// album under "albumModel_new" and finish without asking.
				if (isFromClassJXT) {
					Intent intent = new Intent(ClassPictureCreate.this, PublishPicture.class);
					AlbumModel albumModelnew = new AlbumModel();
					if ("teacher".equals(appContext.getHost().getRole())) {
						albumModelnew.setClassFullName(classButton.getText().toString());
					} else {
						albumModelnew.setClassFullName("");
					}
					albumModelnew.setCount("0");
					albumModelnew.setId(Long.valueOf(result.getAlbumId()));
					albumModelnew.setName(nameEditText.getText().toString());
					intent.putExtra("albumModel_new", albumModelnew);
					startActivity(intent);
					finish();
				} else if (isFromClassNormal) {
					Intent intent = new Intent(ClassPictureCreate.this, PublishPicture.class);
					AlbumModel albumModelnew = new AlbumModel();
					if ("teacher".equals(appContext.getHost().getRole())) {
						albumModelnew.setClassFullName(classButton.getText().toString());
					}
					albumModelnew.setCount("0");
					albumModelnew.setId(Long.valueOf(result.getAlbumId()));
					albumModelnew.setName(nameEditText.getText().toString());
					intent.putExtra("albumModel_new", albumModelnew);
					startActivity(intent);
					finish();
				} else {
					// Other launches first announce the new album by broadcast, then let the user
					// choose whether to upload now.
					sendBroadCast();
					upLoadPicture(result.getAlbumId(), classButton.getText().toString(), nameEditText.getText().toString());
				}
			} else if (result.getSuccess()!=null && !result.getSuccess() && result.getMessage()!=null) {
				FoxToast.showToast(ClassPictureCreate.this, result.getMessage(), Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showException(ClassPictureCreate.this, exception.getCause().getMessage(), 100);
			hindLoadWindow();
			commitButton.setClickable(true);
		}
	};
	

    private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
        @Override
        public void onSuccess(List<ClassModel> result) {
            hindLoadWindow();
            // An empty or missing list is reported with the no-power warning, and no dialog opens.
            if (CollectionUtils.isEmpty(result)) {
                //if empty permission
                FoxToast.showWarning(ClassPictureCreate.this, R.string.class_picture_no_power, Toast.LENGTH_LONG);
            } else {
            	// Merges into the cache and skips entries that contains matches under ClassModel
            	// equality, so a repeated fetch adds no duplicate rows.
            	for(ClassModel m : result){
            		if(!listModels.contains(m))
            			listModels.add(m);
            	}
                showClassNameWindow();
            }
        }

        @Override
        public void onFailed(HttpConnectException exception) {
            FoxToast.showException(ClassPictureCreate.this,exception.getCause().getMessage(), 5000);
            hindLoadWindow();
        }
    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the shared TaskManager to cancel its tasks as the screen is destroyed.
		taskManager.cancelAll();
	}

    private void showClassNameWindow() {
        // A new dialog is built on each call, so it reflects the current cache; albumDialog keeps
        // the latest one so itemClickListener can dismiss it.
        albumDialog = new AlbumDialog(this);
        albumDialog.setTitle(getString(R.string.album_class));
        albumDialog.setAdapter(getClassnames());
        albumDialog.setListViewItemListern(itemClickListener);
        albumDialog.show();
    }

    private void showLoadWindow(View v) {
        // Each call replaces loadingWindow, so hindLoadWindow dismisses only the most recent
        // window.
        loadingWindow = new LoadingWindow(this, v);
        loadingWindow.show();
    }

    private void hindLoadWindow() {
        // Covers callbacks that arrive before any loading window was shown.
        if (null != loadingWindow) {
            loadingWindow.dismiss();
        }
    }

    private void initClassTask() {
        // Registered with taskManager before execute, like the create task, so onDestroy's
        // cancelAll reaches it.
        findClassesTask = new FindClassesTask(this);
        taskManager.addObserver(findClassesTask);
        findClassesTask.setTaskListener(classTaskListener);
        findClassesTask.execute("", "");
    }

}
