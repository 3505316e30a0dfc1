/*
 * Lets the user create a new group album or edit an existing one, choosing the mode by whether the
 * launching intent carried an album model. Tapping the header's operate text reads the name and
 * description and checks the name. If it passes, the tap hides the keyboard, shows a loading
 * window, locks the button and runs a GroupAlbumTask for the forum passed in the intent. On
 * success the listener builds or updates the local album model, refreshes the shared picture lists
 * and records a group operation entry. It then offers to upload pictures after a create, or pushes
 * the edit and closes after an edit. onDestroy cancels the tasks of the shared TaskManager.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.GroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupPicUpdateManager;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumCreateAcitivity extends FoxIocActivity {
	
	/**
	 * Intent extra key used both to read the album in init and to hand the album on to
	 * GroupPublishPicture.
	 */
	private final String ALBUM = "album";
	/**
	 * Captured from the edit texts on each tap, so the listener later stores exactly what was sent
	 * with the task.
	 */
	private String name;
	private String description;
	private AppContext appContext;
	private InputMethodManager imm;
	private TaskManager taskManager;
	private TextView commitButton;
	private LoadingWindow loadingWindow;
	
	/**
	 * Null means create mode and non-null means edit mode; after a successful create it is filled
	 * in, so a second submit from this screen would take the edit path.
	 */
	private GroupAlbumListModel albumModel;
	private ForumDTO forumDTO;
	@ViewInject(id = R.id.widget_class_pics_create_name)
	EditText nameEditText;
	@ViewInject(id = R.id.widget_class_pics_create_desc)
	EditText desceEditText;
	@ViewInject(id = R.anim.circle)
	private Animation animLoading;
	private HeaderView headerView;
	
	GroupAlbumTask albumTask;
	private OnClickListener createAlbumClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			name = nameEditText.getText().toString();
			description = desceEditText.getText().toString();
			if (isCanCreate()) {
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				showLoadWindow(v);
				// Edit sends the existing id as a string (id 15 becomes "15"), while create sends
				// null.
				if (albumModel != null) {
					initTask(albumModel.getId() + "", name, description);
				} else {
					initTask(null, name, description);
				}
				// The button stays locked while the request runs so repeated taps start no second
				// task; both listener callbacks unlock it.
				commitButton.setClickable(false);
			}
			
		}
	};
	
	/**
	 * Registers the task with the shared TaskManager before executing it, so onDestroy's cancelAll
	 * reaches it. Arguments go in this order: forum id, forum field id, album id or null, name,
	 * description, then null.
	 */
	private void initTask(String albumId, String name, String description) {
		 albumTask = new GroupAlbumTask();
		 taskManager.addObserver(albumTask);
		albumTask.setTaskListener(taskListener);
		albumTask.execute(forumDTO.getId()+"", forumDTO.getFieldId()+"", albumId,
				name, description, null);
	}
	
	private TaskListener<GroupNoticePubModel> taskListener = new TaskListener<GroupNoticePubModel>() {
		@Override
		public void onSucess(GroupNoticePubModel result) {
			hindLoadWindow();
			String msgStr = null;
			boolean isCreate = false;
			commitButton.setClickable(true);
			if (result.isSuccess()) {
				// Null here means this was a create, so a local model is built from the server's
				// returned id and the host user's id; the upload screen needs that id.
				if (albumModel == null) {
					msgStr = getString(R.string.album_create_success,
							appContext.getHost().getName());
					isCreate = true;
					albumModel = new GroupAlbumListModel();
					albumModel.setId(result.getId());
					albumModel.setUid(appContext.getHost().getId());
				} else {
					msgStr = getString(R.string.album_edit_success,
							appContext.getHost().getName());
				}
				albumModel.setName(name);
				albumModel.setDescription(description);
				GroupPicUpdateManager.getInstance().freshPic("pic");
				ServiceBuilder builder = new ServiceBuilder();
				String sysType = SysType.PICTURE.getSysTypeValue();
				String groupId = String.valueOf(forumDTO.getId());
				String groupName = forumDTO.getName();
				// The payload carries the album name, id and owner uid; a JSONException is
				// swallowed, so the entry is still inserted with whatever keys were added.
				JSONObject jsonBuilder = new JSONObject();
				try {
					jsonBuilder.put("albumName", name);
					jsonBuilder.put("id", albumModel.getId());
					jsonBuilder.put("uid", albumModel.getUid());
				} catch (JSONException e) {}
				// Logs the create or edit as a picture-type group operation, with the success
				// message as its text.
				builder.insertGroupOperateInfo(sysType, groupId, groupName, msgStr, jsonBuilder.toString(), 0L);
				// A create ends in the upload prompt, which closes the screen from its own
				// buttons, while an edit pushes the changed model to listeners and closes at once.
				if (isCreate) {
					upLoadPicture(getString(R.string.class_picture_create_success));
				} else {
					GroupPicUpdateManager.getInstance().freshEditPic(albumModel);
					finish();
				}
			} else {
				FoxToast.showException(GroupAlbumCreateAcitivity.this, result.getMsg(), 100);
			}

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			// Shows the message of the exception's cause, then clears the loader and unlocks the
			// button so the user can retry.
			FoxToast.showException(GroupAlbumCreateAcitivity.this, exception.getCause().getMessage(), 100);
			hindLoadWindow();
			commitButton.setClickable(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These services are fetched before init because the click and task listeners use imm and
		// taskManager.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		taskManager = TaskManager.getInstance();
		appContext = (AppContext) getApplication();
		setContentView(R.layout.group_album_create);
		init(savedInstanceState);

	}

	private void init(Bundle savedInstanceState) {
		headerView = new HeaderView(this, ViewType.TWEET_WEIKE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.album_creates);
		commitButton = headerView.getOperateTextView();
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setText(R.string.class_picture_over);
		commitButton.setOnClickListener(createAlbumClickListener);
		// forumDTO supplies the id and field id that initTask sends, so it must be set before any
		// submit.
		albumModel = (GroupAlbumListModel) getIntent().getSerializableExtra(ALBUM);
		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");
		
		if (albumModel != null) {
			headerView.setTitle(R.string.class_album_edit);
			nameEditText.setText(albumModel.getName());
			desceEditText.setText(albumModel.getDescription());
		}
		
	}

	
	/**
	 * Rejects a name that is empty or that StringUtils.isBlank reports as blank and shows a
	 * warning toast; the description may be empty.
	 */
	private Boolean isCanCreate() {
		Boolean b = true;
		if("".equals(name) || StringUtils.isBlank(name)) {
			b = false;
			FoxToast.showWarning(this, R.string.class_album_input, Toast.LENGTH_SHORT);
		}
		return b;
		
	}
	
	/**
	 * A new window, anchored on the tapped view, replaces the reference on each submit.
	 */
	private void showLoadWindow(View v) {
		loadingWindow = new LoadingWindow(this, v);
		loadingWindow.show();
	}
	
	private void hindLoadWindow() {
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}
	
	/**
	 * The positive button opens GroupPublishPicture with the new album and forum, and the negative
	 * button dismisses the dialog; either way this screen finishes.
	 */
	private void upLoadPicture(String title) {
		final FoxConfirmDialog dialogWarning = new FoxConfirmDialog(this,title, 
				getString(R.string.class_upload_pictures) + "?");
		dialogWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra(ALBUM, albumModel);
				intent.putExtra("key_forum_dto", forumDTO);
				intent.setClass(GroupAlbumCreateAcitivity.this, GroupPublishPicture.class);
				startActivity(intent);
				GroupAlbumCreateAcitivity.this.finish();
				
				
			}
		});
		dialogWarning.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogWarning.dismiss();
				GroupAlbumCreateAcitivity.this.finish();
			}
		});
		dialogWarning.show();
	}
	
	/**
	 * Asks the shared TaskManager singleton to cancel all of its tasks, among them an album task
	 * registered in initTask that is still running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}
}
