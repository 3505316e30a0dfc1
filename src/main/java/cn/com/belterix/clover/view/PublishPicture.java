/*
 * Hosts the screen for publishing pictures to a class album: the user gathers pictures, writes up
 * to 300 characters of text with emotions, chooses a target album and uploads everything. Picked
 * pictures live in the static Bimp lists, which are shared with GridAdapter, PhotoActivity and
 * AlbumFileUtils. Bimp.destory clears them when the user confirms leaving and again in onDestroy.
 * onCreate opens the picture picker at once, and returning results refresh the grid from Bimp. The
 * upload runs through FindUploadPicturesTask. On success it broadcasts the updated album and
 * closes the screen.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.UploadPicturesModle;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.FindPowerAlbumTask;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.EmotionSelector.EmotionActionListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.PhotoActivity;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Views tagged with ViewInject are filled in by the FoxIocActivity base from the given resource
 * ids. getBeanLocation and getViewClass feed that base.
 */
public class PublishPicture extends FoxIocActivity{
	@ViewInject(id = R.id.view_note_publish_words)
	private EditText etWords;
	@ViewInject(id = R.id.view_note_publish_emotion)
	private RotateImageView rivEmotion;
	@ViewInject(id = R.id.view_note_publish_keyboard)
	private RotateImageView rivKeyboard;
	@ViewInject(id = R.id.view_note_publish_words_left)
	private Button btnClearWords;
	@ViewInject(id = R.id.noScrollgridview)
	private GridView photoGrid;
	/**
	 * Draws its cells from the shared Bimp lists, so update() must be called whenever those lists
	 * change.
	 */
	private GridAdapter adapter;
	
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	
	/**
	 * Built in onCreate. Its positive button empties the text field.
	 */
	private FoxConfirmDialog dialogClearWordsWarning;
	/**
	 * Built in onCreate. Its positive button discards all picked pictures and finishes the
	 * activity.
	 */
	private FoxConfirmDialog dialogDeleteWarning;
	
	private EmotionSelector emotionSelector;
	
	private HeaderView headerView;
	@ViewInject(id=R.id.view_note_publish_voice)
	LinearLayout uptoLinearLayout;//上传到的layout
	@ViewInject(id=R.id.view_note_publish_voice_tag)
	TextView uptoTextView;//上传到的相册
	@ViewInject(id=R.id.view_note_publish_voice_arrow)
	ImageView arrowImageView;
	
	/**
	 * onActivityResult compares this value with the result code, not the request code, so
	 * ChooseClassAlbum has to finish with 24 as its result code for its album to be read.
	 */
	public static final int RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM = 24;
	
	private InputMethodManager imm; 
	AlbumDialog albumDialog;
	/**
	 * Holds the file path returned by UIhelper.startActionCamera until onActivityResult adds it to
	 * Bimp.
	 */
	private String path = "";
	private AppContext appContext;
	private TaskManager  taskManager;
	private LoadingWindow loadingWindow;

	/**
	 * Intent extra key under which a caller can pass a fixed target album.
	 */
	private final String ALBUM = "album";
	
	/**
	 * Target album for the upload. While it is null, isCanpublish refuses to publish. It is set
	 * from the launching intent, from ChooseClassAlbum or from the album dialog.
	 */
	AlbumModel albumModel;
	
	private FindUploadPicturesTask findUploadPicturesTask;
	
	
	
	/**
	 * The returning intent is not read. The picture lists were already changed in Bimp, so only
	 * the grid needs to be redrawn.
	 */
	@Override
	protected void onNewIntent(Intent intent) 
	{
		adapter.update();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// At most 9 pictures are kept. If drr already holds 9, the new photo is dropped
				// without notice.
				if(Bimp.drr.size() < 9){
					// The same path goes into both drr and oriCameraPaths.
					Bimp.drr.add(path);
					Bimp.oriCameraPaths.add(path);
					adapter.update();
				}
			}
		}else if (resultCode ==  RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM) {
			// The album comes back as a Serializable under the key "model". The label is shown as
			// "class >> name".
			albumModel = (AlbumModel) data.getSerializableExtra("model");
			uptoTextView.setText(new StringBuilder().append(albumModel.getClassFullName()).append(" >> "). append(albumModel.getName()).toString());
		}
	}
	
	
	private void startActionCamera() {
		// The returned path is kept so that onActivityResult can add that file once the camera
		// reports RESULT_OK.
		path = UIhelper.startActionCamera(this, "start_from_pub");
	}
	
	private void startTakePicture(){
		UIhelper.startTakePicture(this, "start_from_pub");
	}

	public PublishPicture() {
		super();
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}
	
	
	
	
	/**
	 * @description:初始化所有相册
	 * @returns:void
	 * 
	 */
	private void initAlbumTask(){
		// Registering the task with the task manager lets onDestroy cancel it through cancelAll.
		// Its results arrive in albumTaskListener.
		findPowerAlbumTask = new FindPowerAlbumTask(PublishPicture.this);
		taskManager.addObserver(findPowerAlbumTask);
		findPowerAlbumTask.setTaskListener(albumTaskListener);
		findPowerAlbumTask.execute();
	}
	
	
	private FindPowerAlbumTask findPowerAlbumTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.publish_picture);
		// The picker is opened before the rest of the screen is set up, so the user starts by
		// choosing pictures.
		startTakePicture();
		appContext = (AppContext) getApplicationContext();
		taskManager = TaskManager.getInstance();
		albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
		
		// With no album passed in, tapping the row opens ChooseClassAlbum. With an album passed
		// in, the row is fixed: the arrow is hidden and clicks are turned off.
		if(albumModel == null){
			uptoLinearLayout.setOnClickListener(clickListener);
		}else {
			
				// If the class name is null, only the album name is shown. Otherwise the label is
				// joined like "Class 2>>Trip", with no spaces around ">>".
				String upto = albumModel.getClassFullName() == null ? albumModel.getName() : new StringBuilder().append(albumModel.getClassFullName()).append(">>").append(albumModel.getName()).toString();
			uptoTextView.setText(upto);
			arrowImageView.setVisibility(View.GONE);
			uptoLinearLayout.setClickable(false);
		}
		rivEmotion.setOnClickListener(EmotionListener);
		rivKeyboard.setOnClickListener(KeyboardListener);
	
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		
		headerView = new HeaderView(this);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(savedInstanceState);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.headerview_upload_text);
		headerView.getOperateTextView().setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.publish_photo_title);
		
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);
		
		// Shows how many characters are left. For example, 12 typed characters give 300 - 12 =
		// 288.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left, 
				300 - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(etWords.getText().toString())) {
					dialogClearWordsWarning.show();
				}
			}
		});
		// The length filter stops input at 300, so the remaining count shown by the watcher below
		// never goes below zero.
		InputFilter[] filters = { new InputFilter.LengthFilter(300)};
		etWords.setFilters(filters);
		
		// Only onTextChanged does any work. It recomputes the remaining-character label on every
		// edit, including edits from emotion insertion and deletion.
		etWords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, 
						300 - etWords.getText().toString().length()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		etWords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmotion();
			}
		});
		// The emotion panel is closed whenever the text field gains focus, in addition to when it
		// is tapped.
		etWords.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					hideEmotion();
				}
			}
		});
		
		
		
		
		
		// Shown only when the text field is not empty. Confirming clears the text, which also
		// resets the counter to 300 through the watcher.
		dialogClearWordsWarning = new FoxConfirmDialog(this, 
				R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		}).setPositiveButtonText(R.string.confirm)
		.setNegativeButtonText(R.string.cancel);
		
		dialogDeleteWarning = new FoxConfirmDialog(this,
                R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
        dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                		// Clears the shared picture lists before finishing, so the next publish
                		// screen starts empty.
                		Bimp.destory();
                        finish();
                }
        })
        .setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        dialogDeleteWarning.hide();
                }
        });
	}

	/**
	 * The grid shows one cell per picture plus a final "add" cell. A tap on the add cell opens the
	 * camera or gallery menu. A tap on a picture opens it in PhotoActivity.
	 */
	private OnItemClickListener photoItemClickListener = new OnItemClickListener() {
		
		// Created on the first tap of the add cell and reused after that, so the menu adapter is
		// set up only once.
		BottomPopuWindow window;
		
		
		private OnItemClickListener popItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The positions follow the order of the takePicOps string array: 0 opens the
				// camera and 1 opens the picture picker.
				switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
					break;
				default:
					break;
				}
				window.dismiss();
			}
		};
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			imm.hideSoftInputFromWindow(etWords.getWindowToken(), 2); // 强制隐藏键盘
			hideEmotion();
			// With 3 pictures, positions 0 to 2 are pictures and position 3 is the add cell, which
			// equals Bimp.bmp.size().
			if(position == Bimp.bmp.size()) {
				if(window == null) {
			    	window = new BottomPopuWindow(PublishPicture.this,view);
					List<String> opstList = Arrays.asList(getResources()
							.getStringArray(R.array.takePicOps));
					window.setInitAdapter(opstList);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
				
			}
			else {
				Intent intent = new Intent(PublishPicture.this,PhotoActivity.class);
				// PhotoActivity receives the tapped index under the key "ID".
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};
	
	/** 按键返回监听 */
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener(){
		@Override
		public boolean onClick(View view){
			//用户已点【从拍照添加】或【从相册添加】
			if(Bimp.drr.size() > 0 || etWords.length() > 0){
				dialogDeleteWarning.show();
			}
			else{
				finish();
			}
			return true;
		}
	};
	
	/**
	 * Switches the panel into emotion mode, swapping the emotion icon for the keyboard icon and
	 * hiding the soft keyboard.
	 */
	private OnClickListener EmotionListener = new OnClickListener() {
		public void onClick(View v) {
			showEmotion();
			imm.hideSoftInputFromWindow(etWords.getWindowToken(), 2); // 强制隐藏键盘
			emotionSelector.show();
		}
	};
	
	/**
	 * Switches back to typing: it restores the emotion icon, asks for the soft keyboard and closes
	 * the panel.
	 */
	private OnClickListener KeyboardListener = new OnClickListener() {
		public void onClick(View v) {
			hideEmotion();
			imm.showSoftInput(etWords, 0);// 显示键盘
			emotionSelector.hide();
		}
	};
	
	
	
	private EmotionActionListener emotionActionListener = new EmotionActionListener() {
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts the chosen emotion span at the cursor rather than at the end of the text.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}

		@Override
		public void onBlankEmotionSelect() {
			
		}
		
		@Override
		public void onEmotionDelete() {
			// Deletes one emotion code or one character before the cursor. For example, with
			// "hi[smile]" and the cursor at 9, the character before it is "]", the last "[" at or
			// before index 8 is at 2, and delete(2, 9) leaves "hi". With the cursor at 0, nothing
			// happens.
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if (selection > 0) {
				// Takes only the single character just before the cursor.
				String strEndTag = content.substring(selection - 1, selection);
				if ("]".equals(strEndTag)) {
					// The emotion starts at the last "[" before the cursor.
					int start = content.lastIndexOf("[", selection - 1);
					// If there is no "[" before the cursor, only the "]" itself is removed.
					if (start < 0) {
						start = selection - 1;
					}
					int end = selection;
					etWords.getText().delete(start, end);
				} else {
					etWords.getText().delete(selection - 1, selection);
				}
			}
		}
	};
	
	private OnClickListener pululishClickListener  = new OnClickListener() {

		public void onClick(View v) {
			if(isCanpublish()){
					loadingWindow = new LoadingWindow(PublishPicture.this, v);
					loadingWindow.show();
					// AlbumFileUtils builds the file list from the paths in Bimp.drr. The album id
					// is sent as a string.
					initUploadTask(String.valueOf(albumModel.getId()),etWords.getText().toString(),AlbumFileUtils.fillListInDrr(appContext));
			}
		}
	};
	
	/**
	 * Checks that an album is chosen and that at least one picture is picked, showing a warning
	 * for whichever is missing. On success it disables the upload button so it cannot be tapped
	 * twice. Both upload callbacks enable it again.
	 */
	private boolean isCanpublish(){
		boolean result = false;
		if(albumModel == null){
			FoxToast.showWarning(this, R.string.class_album_select, Toast.LENGTH_LONG);
		}
		else if(CollectionUtils.isEmpty(Bimp.bmp)){
			FoxToast.showWarning(this, R.string.class_picture_selectno, Toast.LENGTH_LONG);
		}
		else{
			result = true;
			headerView.getOperateTextView().setEnabled(false);
		}
		return result;
	}
	
	/**
	 * The upload task is not added to taskManager, so taskManager.cancelAll in onDestroy does not
	 * cancel it.
	 */
	private void initUploadTask(String albumid, String description, List<File> filelist){
		findUploadPicturesTask = new FindUploadPicturesTask(PublishPicture.this);
		findUploadPicturesTask.setTaskListener(uploadTaskListener);
		findUploadPicturesTask.execute(albumid, description, filelist);
	}
	
	private TaskListener<UploadPicturesModle> uploadTaskListener = new TaskListener<UploadPicturesModle>() {
		public void onSucess(UploadPicturesModle result) {
			// The loading window created in the publish listener is closed and the upload button
			// is enabled again, whether the server reports success or failure.
			loadingWindow.dismiss();
			headerView.getOperateTextView().setEnabled(true);
			if(result.isSuccess()) {
				FoxToast.showToast(PublishPicture.this, R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
				broadCast(result);
			}else {
				FoxToast.showToast(PublishPicture.this, result.getMessage(), Toast.LENGTH_LONG);
			}
			
		}
		
		// Takes the largest returned resource id and adds the number of uploaded pictures to the
		// album count. For example, ids "5", "12" and "7" with a count of "10" give resourceId 12
		// and count 13. It then broadcasts the album under the action
		// "cn.com.belterix.Album_create" with broadCast=3, and finishes the activity.
		private void broadCast(UploadPicturesModle result) {
			long resourceId = 0;
			for (int i = 0; i < result.getResourceIds().size(); i++) {
				if (Long.valueOf(result.getResourceIds().get(i)) > resourceId) {
					resourceId = Long.valueOf(result.getResourceIds().get(i));
				}
			}
			// The album count is kept as a string, so it is parsed, increased and written back as
			// text.
			int count = Integer.valueOf(albumModel.getCount())+result.getResourceIds().size();
			albumModel.setCount(String.valueOf(count));
			albumModel.setResourceId(String.valueOf(resourceId));
			Intent intent = new Intent();
			intent.putExtra("broadCast", 3);
			intent.putExtra("album", albumModel);
			intent.setAction("cn.com.belterix.Album_create");
			PublishPicture.this.sendBroadcast(intent);
			PublishPicture.this.finish();
		}
		
		// The upload failed, so the user may retry: the button is enabled again and a generic
		// failure warning is shown.
		public void onFailed(AlbumConnectException exception){
			headerView.getOperateTextView().setEnabled(true);
			FoxToast.showWarning(PublishPicture.this, R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
			loadingWindow.dismiss();
		}
	};
	
	
	
	/** 显示表情 */
	private void showEmotion() {
		// The two icons are swapped so that only one of emotion and keyboard is offered at a time.
		// hideEmotion reverses this.
		emotionSelector.show();
		rivEmotion.setVisibility(View.GONE);
		rivKeyboard.setVisibility(View.VISIBLE);
	}

	/** 隐藏表情 */
	private void hideEmotion() {
		emotionSelector.hide();
		rivEmotion.setVisibility(View.VISIBLE);
		rivKeyboard.setVisibility(View.GONE);
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// When no emotion panel is open and no picture is picked, the key falls through to the
		// default handling. Typed text alone does not show the warning here, unlike with the
		// header back button.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes the emotion panel and is consumed. With pictures chosen it
			// shows the warning and is consumed as well.
			if (emotionSelector.isVisible()){
				hideEmotion();
				return true;
			}
			else if(Bimp.drr.size() > 0){
				dialogDeleteWarning.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared picture lists and cancels the tasks registered with the task manager,
		// which here is the album lookup started by initAlbumTask.
		Bimp.destory();
		taskManager.cancelAll();
	}
	
	/**
	 * Builds the dialog labels as "class>>name", leaving out albums whose uid is "-1".
	 */
	private List<String> getClassnames(){
		List<String> className = new ArrayList<String>();
		for(int i = 0;i<albumModels.size();i++){
			if(!"-1".equals(albumModels.get(i).getUid())){
				className.add(new StringBuilder().append(albumModels.get(i).getClassFullName()).append(">>").append(albumModels.get(i).getName()).toString());
			}
		}
		return className;
	}
	
	/**
	 * 选择相册
	 */
	private void selectAlbum(){
		// A new dialog is built each time it is opened, filled with the current labels from
		// albumModels.
		albumDialog = new AlbumDialog(PublishPicture.this);
		albumDialog.setTitle(R.string.class_album_select);
		albumDialog.setAdapter(getClassnames());
		albumDialog.setListViewItemListern(itemPopClickListener);
		albumDialog.show();
	}
	/**
	 * Filled by albumTaskListener. Repeated loads add only albums not already present, going by
	 * AlbumModel.equals.
	 */
	private List<AlbumModel> albumModels = new ArrayList<AlbumModel>();
	
	/**
	 * Opens ChooseClassAlbum for a result. Its reply is handled in onActivityResult under
	 * RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
        	intent.setClass(PublishPicture.this, ChooseClassAlbum.class);
        	startActivityForResult(intent, RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM);
		}
	};
	
	
	private OnItemClickListener itemPopClickListener = new OnItemClickListener() {

		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			albumDialog.dismiss();
			// 选中了班级相册
			albumModel = albumModels.get(position);
			uptoTextView.setText(new StringBuilder().append(albumModels.get(position).getClassFullName()).append(">>").append(albumModels.get(position).getName()).toString());
		}
	};
	
	
	/**
	 * 获取所有
	 */
	
	private TaskListener<List<AlbumModel>> albumTaskListener = new TaskListener<List<AlbumModel>>() {

		// Merges the returned albums into albumModels without duplicates and opens the selection
		// dialog. An empty or null list only shows a toast.
		@Override
		public void onSucess(List<AlbumModel> result) {
			loadingWindow.dismiss();
			if(!CollectionUtils.isEmpty(result)){
				for(AlbumModel model:result){
					if(!albumModels.contains(model))albumModels.add(model);
				}
				selectAlbum();
			}
			else{
				FoxToast.showToast(PublishPicture.this, R.string.class_pictures_nopicture, Toast.LENGTH_LONG);
			}
		}
		public void onFailed(AlbumConnectException exception) {
			loadingWindow.dismiss();
			// Shows the message of the exception's cause as the warning text.
			FoxToast.showWarning(PublishPicture.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
		}

	};
}
