/*
 * Lets the user pick up to nine photos, write a caption of at most 300 characters and upload them
 * to a group album. onCreate reads the target album and the forum from the Intent and wires the
 * widgets. A tap on the grid cell after the last picture opens a camera-or-gallery popup, and a
 * camera result is appended to the shared static Bimp lists. The upload button checks that an
 * album and pictures are present, then runs GroupAlbumTask. A successful upload records a group
 * operation entry, sends a MsgObservable message and closes the screen. The emotion panel and the
 * soft keyboard replace each other, and Bimp is cleared when the screen is destroyed or the user
 * confirms discarding.
 */
package cn.com.belterix.groupcenter;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

import butterknife.Bind;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.EmotionSelector.EmotionActionListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.groupcenter.task.GetGroupAlbumTask;
import cn.com.belterix.groupcenter.task.GroupAlbumTask;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPublishPicture extends BaseActivity{
	@Bind(R.id.view_note_publish_words_left)
	Button btnClearWords;
	/**
	 * Filled when upload is pressed and read again in uploadTaskListener.onSuccess, which uses it
	 * for the photo count and the total byte size.
	 */
	private List<File> uploadFiles;
	private InputMethodManager imm;
	@SuppressWarnings("unused")
	private FoxConfirmDialog dialogClearWordsWarning,dialogDeleteWarning;
	@Bind(R.id.noScrollgridview)
	GridView photoGrid;
	private GridAdapter adapter;
	private HeaderView headerView;
	private LoadingWindow loadingWindow;
    private AppContext appContext;
    /**
     * 表情选择器&表情切换按钮&输入框&表情面板
     * */
    /**默认以表情切换按钮显示,点击后切换为键盘切换按钮**/
    @Bind(R.id.view_note_publish_emotion)
	RotateImageView rivEmotion;
    /**默认以键盘切换按钮显示,点击后切换为表情切换按钮**/
    @Bind(R.id.view_note_publish_keyboard)
	RotateImageView rivKeyboard;
    /**键入内容输入框**/
    @Bind(R.id.view_note_publish_words)
	EditText etWords;
    /**表情面板,包含emotionSelector这个View,默认隐藏,只有点击表情按钮才会显示**/
    @Bind(R.id.widget_chat_input_emotions)
	View emotionsPanel;
    /**表情选择器**/ 
	private EmotionSelector emotionSelector;
	
	//全局变量
	ForumDTO forumDTO;
	/**
	 * Album that receives the upload. It is set from the Intent, from the chooser result, from
	 * onNewIntent or from the album dialog. While it is null, isCanpublish refuses to upload.
	 */
	GroupAlbumListModel albumModel;
	AlbumDialog albumDialog;
	private GroupAlbumTask albumTask;
	private List<GroupAlbumListModel> albumModels=new ArrayList<GroupAlbumListModel>();
	
	//控件事件
	@Bind(R.id.view_publish_to_album)
	LinearLayout uptoLinearLayout;
	@Bind(R.id.view_publish_to_album_tag)
	TextView uptoTextView;
	@Bind(R.id.view_publish_to_album_arrow)
	ImageView arrowImageView;
	/**
	 * Output path returned by startActionCamera. onActivityResult appends it when request 1
	 * returns, so it has to survive until the camera returns.
	 */
	private String path = "";
	private final String ALBUM = "album";
    
	//初始化控件
    private OnClickListener EmotionListener = new OnClickListener(){
    	/**
    	 * 点击表情按钮时显示表情选择器
    	 * */
		@Override
		public void onClick(View v) 
		{
			// Showing the panel swaps the emotion button for the keyboard button, and the keyboard
			// is closed so the two do not overlap.
			showEmotion();
			//点击表情按钮的时候直接将键盘隐藏
			imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	
	 /**
	  * Does the reverse of EmotionListener: it closes the panel, restores the emotion button and
	  * asks for the soft keyboard on etWords.
	  */
	 private OnClickListener KeyboardListener = new OnClickListener() {
		 /**
		  * 点击键盘按钮时隐藏表情选择器
		  * */
		 @Override
		 public void onClick(View v) 
		 {
			 hideEmotion();
			 imm.showSoftInput(etWords, 0);
		 }
	 };
	    
	    
	 //隐藏或显示表情选择器
	 private void showEmotion()
	 { 
		 // rivEmotion and rivKeyboard are always shown one at a time, and showEmotion and
		 // hideEmotion are the only methods that switch them.
		 emotionSelector.show();
		 rivEmotion.setVisibility(View.GONE);
		 rivKeyboard.setVisibility(View.VISIBLE);
	 }
	    
	 /**
	  * Also called on a text click, when the text gains focus, on a grid tap and on the back key,
	  * so the panel never stays open over other input.
	  */
	 private void hideEmotion()
	 {
		 emotionSelector.hide();
		 rivEmotion.setVisibility(View.VISIBLE);
		 rivKeyboard.setVisibility(View.GONE);
	 }
	    
	 private EmotionActionListener emotionActionListener = new EmotionActionListener()
	 {
		 //删除表情
		 public void onEmotionDelete()
		 {
			 // A cursor at 0 gives nothing to delete, so the method does nothing in that case.
			 int selectStart = etWords.getSelectionStart();
			 String  content = etWords.getText().toString();
			 if (selectStart > 0)
			 {
				 // 遍历找到"["的位置。
				 String strEndTag = content.substring(selectStart - 1, selectStart);
				 // Only the character just before the cursor is looked at. For "ab[smile]" with
				 // the cursor at 9, it is "]" and "[smile]" (indices 2 to 9) is deleted.
				 if ("]".equals(strEndTag))
				 {
					 // lastIndexOf searches only the part before the cursor.
					 int delLocation = content.lastIndexOf("[", selectStart - 1);
					 // 没有"["时只删掉一个字符
					 etWords.getText().delete(delLocation >= 0 ? delLocation : selectStart - 1, selectStart);   
				 }
				 else 
				 { 
					 // 每次删掉一个字符。
					 etWords.getText().delete(selectStart - 1, selectStart);
				 }
			 }
		 }
		 //空白表情滑动到的位置
		 @Override
		 public void onBlankEmotionSelect() {}
	    	
		//点击选择表情
		@Override
		public void onEmotionSelect(SpannableString emotion) 
		{
			// Inserts at the cursor. The 300-character LengthFilter set in onCreate still applies
			// to the inserted span.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		} 
	 };
	
	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener()
	{

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			  imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			  hideEmotion();
			  // Position Bimp.bmp.size() is the cell after the last picture. With 3 pictures, taps
			  // on 0 to 2 open PhotoActivity with that index as "ID", and a tap on 3 opens the
			  // source popup.
			  if(position ==Bimp.bmp.size())
			  {	
				  // The popup is built once, on the first tap, and then reused, so it keeps the
				  // anchor view from that first tap.
				  if(window==null)
				  {
					  window=new BottomPopuWindow(GroupPublishPicture.this,view);
					  List<String> ops=Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					  window.setInitAdapter(ops);
					  window.setListViewItemListener(popItemClickListener);
				  }
				  window.show();
			  }
			  else
			  {
				Intent intent=new Intent(GroupPublishPicture.this,PhotoActivity.class);
				intent.putExtra("ID",position);
				startActivity(intent);
			  }
		}
		BottomPopuWindow window;
		private AdapterView.OnItemClickListener popItemClickListener=new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				   // Popup items follow the order of the takePicOps array: 0 starts the camera, 1
				   // opens the gallery, and any other position only closes the popup.
				   switch (position) {
				case 0:
					startActionCamera();
					break;
				case 1:
					startTakePicture();
					break;
				default:;
				   }
				window.dismiss();
			}

		};
	};
    //请求打开拍照
	private void startActionCamera(){
		// The returned path is kept in the field because the camera result Intent is not read for
		// it.
		path = UIhelper.startActionCamera(this, "start_from_pub");
	}
	//请求去选择相册
	private void startTakePicture(){
		UIhelper.startTakePicture(this, "start_from_group_album");
	}
	
	
	/**
	 * Header back button. Leaving with pictures or text asks first. Returning true marks the click
	 * as handled either way.
	 */
	private HeaderView.OnButtonClickListener backClickListener=new HeaderView.OnButtonClickListener()
	{
		/**
		 * 如果在未上传相片的时候点击返回则提示用户是否确定
		 * @param view
		 */
		@Override
		public boolean onClick(View view) 
		{
			if(Bimp.drr.size()>0||etWords.length()>0)
			{
				dialogDeleteWarning.show();
			}
			else
			{
				finish();
			}

			return true;
		}
	};
	
	/**
	 * 上传图片
	 */
	private OnClickListener pululishClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			// isCanpublish also disables the upload button on success. Both uploadTaskListener
			// callbacks enable it again, so a second tap cannot start a parallel upload.
			if(!isCanpublish()) return;
			loadingWindow=new LoadingWindow(GroupPublishPicture.this, v);
			loadingWindow.show();
			uploadFiles=AlbumFileUtils.fillListInDrr(appContext);
			initUploadTask(etWords.getText().toString(),uploadFiles);
		}
		
	};
	
	/**
	 * Checks in a fixed order and shows one warning at a time: first the album, then the pictures.
	 * For example, with no album and no pictures, only the album warning appears.
	 */
	private boolean isCanpublish(){
		boolean reslut=false;
		
		if(albumModel==null)
			FoxToast.showWarning(GroupPublishPicture.this, R.string.class_album_select, Toast.LENGTH_LONG);
		else if(CollectionUtils.isEmpty(Bimp.bmp))
			FoxToast.showWarning(GroupPublishPicture.this, R.string.class_picture_selectno, Toast.LENGTH_LONG);
		else{
			reslut=true;
			headerView.getOperateTextView().setEnabled(false);
		}
		return reslut;
	}
	
	/**
	 * On success the button is re-enabled even when the server rejects the upload. The screen then
	 * stays open and shows the server's message.
	 */
	private BaseTask.TaskListener<GroupNoticePubModel> uploadTaskListener= new BaseTask.TaskListener<GroupNoticePubModel>(){
		public void onSuccess(GroupNoticePubModel result)
		{
			loadingWindow.dismiss();
			headerView.getOperateTextView().setEnabled(true);
			if(result.isSuccess())
			{
				FoxToast.showToast(GroupPublishPicture.this, R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
				//班级图片管理界面刷新图片
				GroupPicUpdateManager.getInstance().freshPic("pic");
				GroupPicUpdateManager.getInstance().freshEditPic(albumModel);
				ChatUtils builder = new ChatUtils();
		        String operateType = SysType.PICTURE.getSysTypeValue();
		        String groupId = builder.getGroupId(forumDTO);
		        String groupName = forumDTO.getName();
		        // Operation title built from the album name and the number of uploaded files.
		        String title = getString(R.string.album_syn_success, albumModel.getName(),uploadFiles.size());
		        long fileSize = 0;
        		// Adds up the bytes of every uploaded file; for example, files of 200000 and
        		// 300000 bytes give 500000.
        		for(int i=0;i<uploadFiles.size();i++){
        			File file = uploadFiles.get(i);
        			fileSize+=file.length();
        		}
        		JSONObject jsonBuilder = new JSONObject();
        		// A JSONException is ignored, so the record is still written with whatever keys
        		// were put before the failure.
        		try {
            		jsonBuilder.put("albumName", albumModel.getName());
            		jsonBuilder.put("id", albumModel.getId());
            		jsonBuilder.put("uid", albumModel.getUid());
        		} catch (JSONException e) {
        		}
				builder.insertGroupOperateInfo(operateType, groupId, groupName, title,
						jsonBuilder.toString(), fileSize);
				// MsgObservable.TYPE_GROUP_INFO is sent to MsgObservable subscribers after a
				// successful upload.
				MsgObservable.getInstance().sendEmptyMessage(MsgObservable.TYPE_GROUP_INFO);
				// Closes the screen only after the record and the notification, and only when the
				// server reports success.
				finish();
			}
			else
				FoxToast.showToast(GroupPublishPicture.this, result.getMsg(), Toast.LENGTH_LONG);
		}

		@Override
		public void onFailed(HttpConnectException exception) 
		{ 
			// Re-enables the button and keeps the picked photos and text, so the user can try
			// again.
			headerView.getOperateTextView().setEnabled(true);
			FoxToast.showWarning(GroupPublishPicture.this, R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
			loadingWindow.dismiss();	
		}
	};
   
	/**
	 * forumDTO and albumModel must be non-null here. isCanpublish guarantees albumModel, and
	 * forumDTO comes from the "key_forum_dto" extra. Ids are passed to the task as strings, with
	 * null as the fourth argument.
	 */
	private void initUploadTask(String description,List<File> files)
	{
		albumTask=new GroupAlbumTask();
		albumTask.setTaskListener(uploadTaskListener);
		albumTask.execute(forumDTO.getId()+"",forumDTO.getFieldId()+"",albumModel.getId()+"",null,description,files);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The content view is set before any bound widget is touched below.
		setContentView(R.layout.group_publish_picture);
		appContext=(AppContext)this.getApplicationContext();
		albumModel=(GroupAlbumListModel)this.getIntent().getSerializableExtra("album");
		// When the caller already supplied an album, the choice is fixed: the name is shown, the
		// arrow is hidden and the row ignores clicks.
		if(albumModel!=null){
			uptoTextView.setText(albumModel.getName());
			arrowImageView.setVisibility(View.GONE);
			uptoLinearLayout.setClickable(false);
		}
		else{
			//相册选择监听
			uptoLinearLayout.setOnClickListener(clickListener);
		}
		// Used by the upload, by the album chooser Intent and by the operation record after
		// success.
		forumDTO = this.getIntent().getParcelableExtra("key_forum_dto");
		rivEmotion.setOnClickListener(EmotionListener);
	    rivKeyboard.setOnClickListener(KeyboardListener);
	    // The selector is created and initialised before the listener is set on it, so emotion
	    // clicks reach etWords.
	    emotionSelector = new EmotionSelector(GroupPublishPicture.this);
	    emotionSelector.onCreate(arg0);
	    emotionSelector.setEmotionActionListener(emotionActionListener);
	    emotionsPanel.setBackgroundColor(getResources().getColor(R.color.view_chat_view_bg));
		headerView = new HeaderView(GroupPublishPicture.this); 
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(arg0);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.headerview_upload_text);
		headerView.getOperateTextView().setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.publish_photo_title);
        // A transparent selector so grid taps leave no highlight.
        photoGrid.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);
		// Remaining-character counter: 300 minus the current length, so 12 typed characters show
		// 288.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left, 300 - etWords.getText().toString().length()));  
		btnClearWords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(etWords.getText().toString())){
					// The clear dialog opens only when there is text, so an empty field needs no
					// confirmation.
					dialogClearWordsWarning.show();
				}
			}
		});
		// The filter's 300 matches the counter's 300, which keeps the counter from going below
		// zero.
		InputFilter[] filters = {new InputFilter.LengthFilter(300)};   
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {
			int length = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Recomputed after every edit, including emotion inserts and deletes, since they
				// all change etWords.
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, 300 -etWords.getText().toString().length()));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) { 
				length = s.length();
			}
		});
		etWords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideEmotion();
			}
		});
		etWords.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideEmotion();
				}
			}
		});
		// Confirming empties etWords, and the TextWatcher then resets the counter to 300.
		dialogClearWordsWarning = new FoxConfirmDialog(GroupPublishPicture.this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		})
		.setPositiveButtonText(R.string.confirm)
		.setNegativeButtonText(R.string.cancel);
		
		// Confirming here is the only path that discards the Bimp selection before finishing.
		// Cancelling leaves the screen as it was.
		dialogDeleteWarning=new FoxConfirmDialog(GroupPublishPicture.this,R.string.sys_exit_title,R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				finish();
			}
			
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialogClearWordsWarning.hide();
			}
		});
		// Focus goes to the grid rather than etWords, so the keyboard and the emotion panel stay
		// closed when the screen opens.
		photoGrid.requestFocus();
		imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Unlike the header button, the hardware back key checks only the pictures and ignores
		 // text.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 hideEmotion();
			 // Only selected pictures trigger the warning here, and the key is consumed while
			 // warning. Text alone does not.
			 if(Bimp.drr.size()>0){
			 dialogDeleteWarning.show();	 
			 return true;
			}
		 }
		 return super.onKeyDown(keyCode, event);
	 }
	 
	/**
	 * Opens the album chooser with request code 1. The chosen album comes back in onActivityResult
	 * as result code 24.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(GroupPublishPicture.this, GroupChooseAlbumActivity.class);
			intent.putExtra("forumDTO", forumDTO);
			startActivityForResult(intent, 1);
		}
	};
	
	//新建相册后刷新ui
	@Override
	protected void onNewIntent(Intent intent) {
		// Refreshes the grid from Bimp on every new Intent. A "albumModel_group_new" extra
		// replaces the target album.
		adapter.update();
		if(intent.getSerializableExtra("albumModel_group_new")!=null){
			albumModel=(GroupAlbumListModel)intent.getSerializableExtra("albumModel_group_new");
			uptoTextView.setText(albumModel.getName());
		}
	}
	 
	/**
	 * 初始化数据
	 */
	private BaseTask.TaskListener<GroupAlbumModel> albumTaskListener = new BaseTask.TaskListener<GroupAlbumModel>()
	{
		@Override
		public void onSuccess(GroupAlbumModel result)
		{
			loadingWindow.dismiss();
			// A server error is shown as a warning. An empty album list shows no dialog at all.
			if(!result.isSuccess()){
				FoxToast.showWarning(GroupPublishPicture.this, result.getMsg(), 1000);
			}
			else{
				if(!CollectionUtils.isEmpty(result.getList())){
					albumModels=result.getList();
					selectAlbum();
				}
			}
			
		}

		@Override
		public void onFailed(HttpConnectException exception) 
		{
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A captured photo is appended only while fewer than 9 are selected, which caps the
		// selection at 9.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
			// With 8 pictures one more is added; with 9, the new photo is dropped without a
			// message.
			if(Bimp.drr.size() < 9)
			{
				Bimp.drr.add(path);
				Bimp.oriCameraPaths.add(path);
				adapter.update();
			}
			break;
			}
		}
		// Checked separately from the request code: result code 24 carries the chosen album in
		// "model".
		if(resultCode==24){
			albumModel=(GroupAlbumListModel) data.getSerializableExtra("model");
			uptoTextView.setText(albumModel.getName());
		}
	}

	private void initAlbumTask()
	{
		GetGroupAlbumTask mTask=new GetGroupAlbumTask(this);
		mTask.setTaskListener(albumTaskListener);
		// The forum ids are passed together with -1 for both remaining arguments.
		mTask.execute(forumDTO.getId(),forumDTO.getFieldId(),Long.parseLong("-1"),Long.parseLong("-1"));
	}

	/**
	 * 获得相册名称
	 * @return
	 */
	private List<String> getAlbumName()
	{
		// Keeps the same order as albumModels, so a position in the dialog indexes albumModels
		// directly.
		List<String> albumName=new ArrayList<String>();
		for(int i=0;i<albumModels.size();i++)
		{
			albumName.add(albumModels.get(i).getName());
		}
		return albumName;
	}
	/**
	 * 用一个对话框显示出当前的班级相册
	 */
	private void selectAlbum()
	{
		albumDialog=new AlbumDialog(this);
		albumDialog.setTitle(R.string.class_album_select);
		albumDialog.setAdapter(getAlbumName());
		albumDialog.setListViewItemListern(itemPopClickListener);
		albumDialog.show();
	}
	/**
	 * 选择相册获取用户选中相册的id
	*/
	private OnItemClickListener itemPopClickListener=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			albumDialog.dismiss();
			// The dialog closes before the selected album and its name are stored.
			albumModel=albumModels.get(position);
			uptoTextView.setText(albumModels.get(position).getName());
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bimp holds static selection state, so it is cleared here, after the superclass's
		// onDestroy. Otherwise the next time the screen opens it would start with the old
		// pictures.
		Bimp.destory();
	}
}
