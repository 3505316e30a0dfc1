/*
 * Lets the user publish photos to a class album: pick images by camera or album, write up to 300
 * characters with emoji, choose a target album, then upload. Picked image paths live in static
 * lists on Bimp, so they outlive this activity until Bimp.destory runs on discard or destroy.
 * onCreate opens the picture picker at once and wires the header, emoji panel, photo grid and the
 * two confirm dialogs. The header's operate text runs isCanpublish and starts
 * FindUploadPicturesTask; its listener re-enables the button and, on success, broadcasts the
 * updated album and finishes. The album comes from the launching intent (then it is fixed), from
 * ChooseClassAlbum, from onNewIntent, or from the album dialog.
 */
package cn.com.belterix.classcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.classcenter.bean.UploadPicturesModle;
import cn.com.belterix.classcenter.task.FindUploadPicturesTask;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.PhotoActivity;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishPicture extends BaseActivity {

	/**
	 * Camera output path returned by startActionCamera; onActivityResult adds it to Bimp.drr when
	 * request code 1 comes back OK.
	 */
	private String path = "";
	/**
	 * Extra key used both to read the incoming album in onCreate and to carry the updated album in
	 * the success broadcast.
	 */
	private final String ALBUM = "album"; 
	private GridAdapter adapter;
	private LoadingWindow loadingWindow;

	private InputMethodManager imm;
	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxConfirmDialog dialogDeleteWarning;
	private EmotionSelector emotionSelector;
	private HeaderView headerView;
	
	@Bind(R.id.view_note_publish_emotion)
	RotateImageView rivEmotion;
	@Bind(R.id.view_note_publish_keyboard)
	RotateImageView rivKeyboard;
	@Bind(R.id.view_note_publish_words)
	EditText etWords;
	@Bind(R.id.noScrollgridview)
	GridView photoGrid;
	@Bind(R.id.view_note_publish_words_left)
	Button btnClearWords;	
	@Bind(R.id.view_note_publish_voice)
	LinearLayout uptoLinearLayout;
	@Bind(R.id.view_note_publish_voice_tag)
	TextView uptoTextView;
	@Bind(R.id.view_note_publish_voice_arrow)
	ImageView arrowImageView;
	
	private TaskManager taskManager;
	private FindUploadPicturesTask findUploadPicturesTask; 
	/**
	 * onActivityResult matches this value against the returned result code.
	 */
	public final static int RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM = 24;
	private AppContext appContext;
	
    AlbumModel albumModel;
    /**
     * Albums gathered from album task results, without duplicates by equals; getClassnames builds
     * the dialog rows from it and itemPopClickListener indexes into it.
     */
    private List<AlbumModel> albumModels = new ArrayList<AlbumModel>();
    AlbumDialog albumDialog;
    
    
    
	/**
	 * Switches to the emoji panel: swaps the icons and hides the soft keyboard.
	 */
	private View.OnClickListener EmotionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showEmotion();
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			emotionSelector.show();
		}
	};

	/**
	 * Reverse of EmotionListener: restores the emoji icon, shows the soft keyboard and hides the
	 * panel.
	 */
	private View.OnClickListener KeyboardListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideEmotion();
			imm.showSoftInput(etWords, 0);
			emotionSelector.hide();
		}
	};
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			etWords.getText().insert(// 当前光标的位置
					etWords.getSelectionStart(), emotion);
		}

		@Override
		public void onBlankEmotionSelect() {
		}

		@Override
		public void onEmotionDelete() {
			// Acts as backspace for the text field; nothing happens when the cursor is at 0.
			int selection = etWords.getSelectionStart();
			String content = etWords.getText().toString();
			if (selection > 0) {
				String strEndTag = content.substring(selection - 1, selection);
				// an emotion tag "[...]" is removed as a whole
				int start = content.lastIndexOf("[", selection - 1);
				// Example: text "hi[smile]" with the cursor at 9. The char before it is "]" and
				// lastIndexOf("[", 8) is 2, so delete(2, 9) leaves "hi". For "ab" with the cursor
				// at 2, only "b" is removed.
				if ("]".equals(strEndTag) && start >= 0) {
					int end = selection;
					etWords.getText().delete(start, end);
				} else {
					etWords.getText().delete(selection - 1, selection);
				}
			}

		}
	};
	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		// Popup created on first use and reused on later taps.
		BottomPopuWindow window;
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, long id) {
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			hideEmotion();
			// The cell whose position equals Bimp.bmp.size() opens the camera/album popup. Any
			// other cell opens PhotoActivity with its position as "ID".
			if (position == Bimp.bmp.size()) {
				if(null == window){
					window = new BottomPopuWindow(PublishPicture.this,view);
					List<String> list = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(list);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
			} else {
				Intent intent = new Intent(PublishPicture.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}

		private AdapterView.OnItemClickListener popItemClickListener=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Position 0 opens the camera and 1 the album picker; other positions only dismiss
				// the popup.
				switch (position) {
				case 0:
					startActionCamera(); // 调取相机拍照
					break;
				case 1:
					startTakePicture(); // 调用相册
					break;
				}
				window.dismiss();
			}};
		
	};
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(View view) {
			// Finishes directly only when no image is picked and the text is empty; otherwise the
			// discard dialog decides. Returns true in both branches.
			if (Bimp.drr.size() <= 0 && etWords.length() <= 0) {

				finish();
			} else {
				dialogDeleteWarning.show();
			}
			return true;
		}
	};

	/**
	 * Installed only when no album came with the launching intent; opens ChooseClassAlbum for a
	 * result.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Intent intent3 = new Intent();
			intent3.setClass(PublishPicture.this, ChooseClassAlbum.class);
			startActivityForResult(intent3,
					RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM);

		}
	};	
	@Override
	protected void onNewIntent(Intent intent) {

		// The grid is refreshed before the intent is checked, so images added to Bimp while away
		// show up even without an album extra.
		adapter.update();
		if (null != intent.getSerializableExtra("albumModel_new")) {
			albumModel = (AlbumModel) intent
					.getSerializableExtra("albumModel_new");
			// Student and parent roles see only the album name; other roles see "class >> album".
			if ("student".equals(appContext.getHost()
					.getRole()) || "parent".equals(appContext.getHost().getRole())) {
				uptoTextView.setText(albumModel.getName());
			} else {
				uptoTextView.setText(albumModel.getClassFullName() + " >> "
						+ albumModel.getName());
			}

		}
	}
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.publish_picture);
		// The picker is launched before the rest of the screen is wired, so the screen opens on
		// image selection.
		this.startTakePicture();
		appContext = (AppContext) getApplicationContext();
		taskManager = TaskManager.getInstance();
		albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
		if (null == albumModel) {
			uptoLinearLayout.setOnClickListener(clickListener);
		}
		else {
			// With no class name the label is the album name alone; otherwise it reads
			// "Class>>Album". The row is then made non-clickable so the album cannot be changed.
			String upto = albumModel.getClassFullName();
			if (upto == null) {
				upto = albumModel.getName();
			} else {
				upto = upto + ">>" + albumModel.getName();
			}
			uptoTextView.setText(upto);
			arrowImageView.setVisibility(View.GONE);// 从其他页面跳转的设置班级的箭头隐藏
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
		// A transparent selector drawable removes the pressed highlight on grid cells.
		photoGrid.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);

		// Remaining-character counter: 300 minus the current length, so it shows 300 for empty
		// text and 0 at the limit.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left,
				300 - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when there is no text to clear.
				if (StringUtils.isEmpty(etWords.getText().toString())) {
					return;
				}
				dialogClearWordsWarning.show();
			}
		});

		InputFilter[] filters = new InputFilter[1];
		// The 300 limit here matches the counter, so the counter never goes below 0.
		filters[0] = new InputFilter.LengthFilter(300);
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputed on every edit, including etWords.setText("") from the clear dialog.
				btnClearWords
						.setText(getString(
								R.string.view_note_publish_words_left,
								300 - etWords.getText().toString()
										.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				s.length();
			}
		});
		etWords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field closes the emoji panel.
				hideEmotion();
			}
		});
		etWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus also closes the emoji panel.
				if (hasFocus) {
					hideEmotion();
				}
			}
		});
		dialogClearWordsWarning = new FoxConfirmDialog(this,
				R.string.view_note_publish_words_clear_title,
				R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning
				.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Empties the text; the TextWatcher then resets the counter to
								// 300.
								etWords.setText("");
							}
						})
				.setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialogClearWordsWarning.hide();
							}
						})
				.setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel);

		dialogDeleteWarning = new FoxConfirmDialog(this,
				R.string.sys_exit_title,
				R.string.view_tweet_publish_back_warning);

		dialogDeleteWarning
				.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Drops every picked image from the shared Bimp state before
								// leaving.
								Bimp.destory();
								finish();
							}
						})
				.setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialogClearWordsWarning.hide();
							}
						});
	}
	
   
    private void startTakePicture() {
    	// Delegates to UIhelper, tagging the request with "start_from_pub".
    	UIhelper.startTakePicture(this,"start_from_pub");
    }
    
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Adds the stored camera path to both Bimp.drr and Bimp.oriCameraPaths only while
			// fewer than 9 are picked, so at most 9 paths are added this way.
			if (requestCode == 1 && Bimp.drr.size() < 9) {
				Bimp.drr.add(path);
				Bimp.oriCameraPaths.add(path);
				adapter.update();
			}
		} else if (resultCode == RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM) {
			// Reads the chosen album from the "model" extra and labels it "class >> album".
			albumModel = (AlbumModel) data
					.getSerializableExtra("model");
			uptoTextView.setText(albumModel.getClassFullName() + " >> "
					+ albumModel.getName());
		}
	}

	private void startActionCamera() {

		// The returned path is kept for onActivityResult, which adds it once the camera result
		// arrives.
		path = UIhelper.startActionCamera(this,"start_from_pub");
	}

	/**
	 * showEmotion and hideEmotion keep exactly one of the two icons visible.
	 */
	private void showEmotion() {
		emotionSelector.show();
		rivEmotion.setVisibility(View.GONE);
		rivKeyboard.setVisibility(View.VISIBLE);
	}

	private void hideEmotion() {
		emotionSelector.hide();
		rivEmotion.setVisibility(View.VISIBLE);
		rivKeyboard.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emotion panel and stops there. With photos picked it shows the
		// discard dialog and stops there too.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (emotionSelector.isVisible()) {
				hideEmotion();
				return true;
			}
			if (Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
				return true;
			}
		}
		// Other keys go to default handling, and so does back when the panel is hidden and no
		// image is picked. Unlike the header back button, typed text alone does not trigger the
		// dialog here.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the Bimp image state and calls cancelAll on the shared TaskManager.
		Bimp.destory();
		taskManager.cancelAll();
	}

	// 班级数组
	private List<String> getClassnames() {
		List<String> className = new ArrayList<String>();
		for (int i = 0; i < albumModels.size(); i++) {
			// Entries whose uid is "-1" get no row; each other row reads "Class>>Album".
			if("-1".equals(albumModels.get(i).getUid())) continue;
			className.add(albumModels.get(i).getClassFullName() + ">>"
					+ albumModels.get(i).getName());
		}
		return className;
	}
	
    private BaseTask.TaskListener<List<AlbumModel>> albumTaskListener = new BaseTask.TaskListener<List<AlbumModel>>() {

        @Override
        public void onSuccess(List<AlbumModel> result) {
        	// Dismisses the loading window, merges albums not yet held, then opens the album
        	// dialog; an empty result shows a toast instead.
        	loadingWindow.dismiss();
            if (!CollectionUtils.isEmpty(result)) {
                for (AlbumModel model : result) {
                    if (!albumModels.contains(model))
                        albumModels.add(model);
                }
                selectAlbum();
               }else{
                	
                	FoxToast.showToast(PublishPicture.this, R.string.class_pictures_nopicture, Toast.LENGTH_LONG);
                }

        }

    
        @Override
        public void onFailed(HttpConnectException exception) {
        	loadingWindow.dismiss();
        	// The warning text is the message of the exception's cause.
        	FoxToast.showWarning(PublishPicture.this, exception.getCause().getMessage(), Toast.LENGTH_LONG);
        }

    };

	// 选择相册dialog
	private void selectAlbum() {
		// A new dialog is built on every call from the current albumModels.
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.class_album_select);
		albumDialog.setAdapter(getClassnames());
		albumDialog.setListViewItemListern(itemPopClickListener);
		albumDialog.show();

	}
	private AdapterView.OnItemClickListener itemPopClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			albumDialog.dismiss();
			// The tapped position is used directly as an index into albumModels.
			albumModel = albumModels.get(position);
			uptoTextView.setText(albumModels.get(position)
					.getClassFullName()
					+ ">>" + albumModels.get(position).getName());

		}
	};			
	/**
	 * Requires an album first, then at least one image in Bimp.bmp. Each failed check shows a
	 * warning and returns false. On success it disables the upload button, so repeated taps cannot
	 * start a second upload until a listener re-enables it.
	 */
	private boolean isCanpublish() {
		if (null == albumModel) {
			FoxToast.showWarning(PublishPicture.this, R.string.class_album_select, Toast.LENGTH_LONG);
			return false;
		} else {
			if (CollectionUtils.isEmpty(Bimp.bmp)) {
				FoxToast.showWarning(PublishPicture.this,
						R.string.class_picture_selectno, Toast.LENGTH_LONG);
				return false;
			}
		}
		headerView.getOperateTextView().setEnabled(false);
		return true;
	}
	private View.OnClickListener pululishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!isCanpublish()) return;
			// The loading window is anchored to the tapped view and dismissed by both upload
			// callbacks.
			loadingWindow = new LoadingWindow(PublishPicture.this, v);
			loadingWindow.show();
			// Sends the album id as a string, the current text and the files from
			// AlbumFileUtils.fillListInDrr.
			initUploadTask(String.valueOf(albumModel.getId()),etWords.getText().toString(),AlbumFileUtils.fillListInDrr(appContext));
		}
	};	
	
	private void initUploadTask(String albumId,String description,List<File> files){
		// A new task is created for each upload; execute takes album id, description and files in
		// that order.
		findUploadPicturesTask=new FindUploadPicturesTask(this);
		findUploadPicturesTask.setTaskListener(uploadTaskListener);
		findUploadPicturesTask.execute(albumId,description,files);
	}
	private BaseTask.TaskListener<UploadPicturesModle> uploadTaskListener = new BaseTask.TaskListener<UploadPicturesModle>() {

		@Override
		public void onSuccess(UploadPicturesModle result) {
			// Dismisses the loading window and re-enables the button before the result is checked,
			// so a failed result leaves the screen usable for a retry.
			loadingWindow.dismiss();
			headerView.getOperateTextView().setEnabled(true);
			if (result.isSuccess()) {
				FoxToast.showToast(PublishPicture.this,
						R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
				broadCast(result);
			}else{
				// The server's message is shown and the screen stays open.
				FoxToast.showToast(PublishPicture.this, result.getMessage(), Toast.LENGTH_LONG);
			}
			
		}

		private void broadCast(UploadPicturesModle result) {
			
			// Takes the largest numeric resource id. Example: ids "12", "40", "7" give maxId 40.
			long maxId=0;
			for(int i=0;i< result.getResourceIds().size();i++){
				if(Long.valueOf( result.getResourceIds().get(i))>maxId){
					maxId=Long.valueOf( result.getResourceIds().get(i));
				}
			}
			int albumModelCount;
			// An empty or unparseable count is treated as 0. Example: count "5" with 3 uploaded
			// ids becomes "8", and an empty count becomes "3".
			if(StringUtils.isEmpty(albumModel.getCount())){
				albumModelCount=0;
			}else{
				try {
					albumModelCount=Integer.valueOf( albumModel.getCount());
				} catch (Exception e) {
					albumModelCount=0;
				}				
			}
			int currentCount=albumModelCount+result.getResourceIds().size();
			albumModel.setCount(String.valueOf(currentCount));
			albumModel.setResourceId(String.valueOf(maxId));
			Intent intent = new Intent();
			intent.putExtra("broadCast", 3);
			intent.putExtra(ALBUM, albumModel);
			// setPackage limits delivery to this app's receivers; the "broadCast" value 3 and the
			// album extra go with the action. The activity finishes after sending.
			intent.setAction("cn.com.belterix.Album_create");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			finish();
		}
		@Override
		public void onFailed(HttpConnectException exception) {
			// Re-enables the button and shows a fixed failure message instead of the exception
			// text.
			headerView.getOperateTextView().setEnabled(true);
			FoxToast.showWarning(PublishPicture.this, R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
			loadingWindow.dismiss();
		}

	};	
}
