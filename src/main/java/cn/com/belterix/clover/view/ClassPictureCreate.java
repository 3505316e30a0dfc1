/*
 * Creates a new photo album or edits an existing one, chosen by whether the intent carries an
 * AlbumModel under "album". In edit mode the fields are prefilled and the class picker is
 * disabled, and a successful FindEditAlbumTask broadcasts the updated model with broadCast 1 and
 * then finishes. In create mode teachers pick a class from a list loaded lazily by
 * FindClassesTask, while other roles use classId "-1". A successful FindCreateAlbumTask broadcasts
 * broadCast 0 and then asks whether to open PublishPicture for the new album. The commit button is
 * disabled while a task runs, and TaskManager.cancelAll is called in onDestroy.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.classcenter.bean.AlbumModel;
import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.classcenter.bean.CreateAlbumModel;
import cn.com.belterix.classcenter.bean.DeletePicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.task.FindCreateAlbumTask;
import cn.com.belterix.clover.album.task.FindEditAlbumTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.elrazo.multiselectalbum.LoadingWindow;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ClassPictureCreate extends FoxIocActivity {

	@ViewInject(id = R.id.widget_class_pics_create_class)
	Button classButton;
	@ViewInject(id = R.id.widget_class_pics_create_class_ll)
	LinearLayout classLayout;
	@ViewInject(id = R.id.widget_class_pics_create_class_im)
	ImageView classImageView;
	@ViewInject(id = R.id.widget_class_pics_create_name)
	EditText nameEditText;
	@ViewInject(id = R.id.widget_class_pics_create_desc)
	EditText desceEditText;
	@ViewInject(id = R.anim.circle)
	private Animation animLoading;
	private HeaderView headerView;
	private TextView commitButton;

	private TaskManager taskManager;
	private LoadingWindow loadingWindow;
	AlbumDialog albumDialog;
	private AlbumModel albumModel;
	private FindClassesTask findClassesTask;
	FindCreateAlbumTask albumTask;
	FindEditAlbumTask editAlbumTask;
	/**
	 * Cache of selectable classes. The dialog rows are built from it in the same order, so a
	 * clicked row position indexes straight back into this list.
	 */
	List<ClassModel> listModels = new ArrayList<ClassModel>();
	/**
	 * Stays null until a class is chosen, which makes isCanCreate reject the commit. Edit mode
	 * sets it to "", non-teachers get "-1", and teachers get the picked id as a string.
	 */
	private String classId;
	private String defaultClassId = "-1";
	private String name;
	private String description;
	private final String ALBUM = "album";
	/**
	 * Sent with every create and edit request and written back into the edited model on success.
	 */
	private String power = "3";
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		taskManager = TaskManager.getInstance();
		appContext = (AppContext) getApplication();
		setContentView(R.layout.class_pics_create);
		init(savedInstanceState);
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
		if (getIntent().getSerializableExtra(ALBUM) != null) {
			headerView.setTitle(R.string.class_album_edit);
			albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
			classLayout.setEnabled(false);
			classImageView.setVisibility(View.GONE);
			classButton.setText(albumModel.getClassFullName());
			nameEditText.setText(albumModel.getName());
			desceEditText.setText(albumModel.getDescription());
			// A non-null placeholder so that the null check in isCanCreate passes. The edit
			// request does not send classId.
			classId = "";
			try {
				// These copies are overwritten with the edit-text contents when commit is pressed,
				// so only the field texts reach the request.
				name = new String(albumModel.getName().getBytes("UTF-8"));
				description = new String(albumModel.getDescription().getBytes(
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Only non-teachers reach this branch in create mode. Teachers keep classId null and
			// must use the picker.
			if (!"teacher".equals(appContext.getHost().getRole())) {
				classId = defaultClassId;
				classLayout.setVisibility(View.GONE);
			}
		}
	}

	private View.OnClickListener classNameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first tap loads the classes behind a loading window. Later taps reuse the cached
			// list without another request.
			if (CollectionUtils.isEmpty(listModels)) {
				showLoadWindow(v);
				initClassTask();
			} else {
				showClassNameWindow();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The label joins level and name with no separator, for example "Grade 3" and "Class
			// 2" become "Grade 3Class 2". getClassnames builds the dialog rows in the same format.
			classButton.setText(new StringBuilder().append(
					listModels.get(position).getLevel()).append(
					listModels.get(position).getName()).toString());
			albumDialog.dismiss();
			// The numeric id becomes the string sent to the create task, for example 42 becomes
			// "42".
			classId = new StringBuilder().append(
					listModels.get(position).getId()).toString();
		}
	};

	private View.OnClickListener createAlbumClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			name = nameEditText.getText().toString();
			description = desceEditText.getText().toString();
			// On success the button is made unclickable so a second tap cannot start a duplicate
			// request. Both task listeners make it clickable again on success and on failure.
			if (isCanCreate()) {
				showLoadWindow(v);
				if (albumModel != null) {
					initEditTask(String.valueOf(albumModel.getId()), power,
							name, description);
				} else {
					initTask(classId, power, name, description);
				}
				commitButton.setClickable(false);
			}
		}
	};

	private BaseTask.TaskListener<DeletePicturesModle> eidtListener = new BaseTask.TaskListener<DeletePicturesModle>() {
		@Override
		public void onSucess(DeletePicturesModle result) {
			commitButton.setClickable(true);
			hindLoadWindow();
			if (result.getSuccess()) {
				FoxToast.showToast(ClassPictureCreate.this,
						R.string.class_picture_edit_suc, Toast.LENGTH_LONG);
				Intent intent = new Intent();
				// The local model is updated with the values just submitted before it is
				// broadcast, so receivers get the edited name, description and power.
				albumModel.setPower(power);
				albumModel.setDescription(description);
				albumModel.setName(name);
				intent.putExtra(ALBUM, albumModel);
				intent.setAction("cn.com.belterix.Album_create");
				intent.putExtra("broadCast", 1);
				sendBroadcast(intent);
				finish();
			} else {
				// The activity stays open with the commit button re-enabled, so the user can
				// correct the input and retry.
				FoxToast.showWarning(ClassPictureCreate.this,
						result.getMessage(), Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(ClassPictureCreate.this, exception
					.getCause().getMessage(), Toast.LENGTH_LONG);
			hindLoadWindow();
			commitButton.setClickable(true);
		}
	};

	private void initEditTask(String albumId, String power, String name,
			String description) {
		editAlbumTask = new FindEditAlbumTask(ClassPictureCreate.this);
		editAlbumTask.setTaskListener(eidtListener);
		editAlbumTask.execute(albumId, power, name, description);
	}

	private void initTask(String classId, String power, String name,
			String description) {
		albumTask = new FindCreateAlbumTask(ClassPictureCreate.this);
		albumTask.setTaskListener(taskListener);
		// Registering the task with the TaskManager places it under the cancelAll call made in
		// onDestroy.
		taskManager.addObserver(albumTask);
		albumTask.execute(classId, power, name, description);
	}

	private BaseTask.TaskListener<CreateAlbumModel> taskListener = new BaseTask.TaskListener<CreateAlbumModel>() {
		@Override
		public void onSucess(CreateAlbumModel result) {
			commitButton.setClickable(true);
			hindLoadWindow();
			// getSuccess may return null, so both branches check for null first. A null result
			// only closes the loading window and shows no message.
			if (result.getSuccess() != null && result.getSuccess()) {
				sendBroadCast();
				// The class label and the name are read from the widgets at callback time, not
				// from the values that were submitted.
				upLoadPicture(result.getAlbumId(), classButton.getText()
						.toString(), nameEditText.getText().toString());
			} else if (result.getSuccess() != null && !result.getSuccess()
					&& result.getMessage() != null) {
				FoxToast.showToast(ClassPictureCreate.this, result.getMessage(),
								Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(ClassPictureCreate.this, exception
					.getCause().getMessage(), 100);
			hindLoadWindow();
			commitButton.setClickable(true);
		}
	};

	private List<String> getClassnames() {
		List<String> className;
		className = new ArrayList<String>();
		for (int i = 0; i < listModels.size(); i++) {
			className.add(new StringBuilder().append(
					listModels.get(i).getLevel()).append(
					listModels.get(i).getName()).toString());
		}
		return className;
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	private Boolean isCanCreate() {
		Boolean b;
		// A name that fails either check shows the input warning and returns false before classId
		// is looked at.
		if ("".equals(name) || StringUtils.isBlank(name)) {
			b = false;
			FoxToast.showWarning(ClassPictureCreate.this,
					R.string.class_album_input, Toast.LENGTH_SHORT);
		} else {
			// In practice this is only reached by a teacher in create mode who has not yet picked
			// a class.
			if (classId == null) {
				b = false;
				FoxToast.showWarning(ClassPictureCreate.this,
						R.string.class_picture_classname, Toast.LENGTH_SHORT);
			} else{
				b = true;
			}
		}
		return b;
	}

	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.putExtra("broadCast", 0);
		intent.setAction("cn.com.belterix.Album_create");
		sendBroadcast(intent);
	}

	private void initClassTask() {
		findClassesTask = new FindClassesTask(this);
		taskManager.addObserver(findClassesTask);
		findClassesTask.setTaskListener(classTaskListener);
		findClassesTask.execute("", "");
	}

	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		@Override
		public void onSucess(List<ClassModel> result) {
			hindLoadWindow();
			// Duplicates are skipped by ClassModel.equals through contains. An empty result leaves
			// the cache empty, so the next tap on the class row sends the request again.
			if (!CollectionUtils.isEmpty(result)) {
				for (ClassModel model : result) {
					if (!listModels.contains(model)) {
						listModels.add(model);
					}
				}
				showClassNameWindow();
			} else {
				FoxToast.showWarning(ClassPictureCreate.this,
						R.string.class_picture_no_power, Toast.LENGTH_LONG);
			}

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showException(ClassPictureCreate.this, exception.getCause()
					.getMessage(), 5000);
			hindLoadWindow();
		}
	};

	private void showClassNameWindow() {
		// A new dialog is built on each call. The albumDialog field holds the latest one so that
		// itemClickListener can dismiss it.
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(getString(R.string.album_class));
		albumDialog.setAdapter(getClassnames());
		albumDialog.setListViewItemListern(itemClickListener);
		albumDialog.show();
	}

	private void showLoadWindow(View v) {
		// Only the most recent LoadingWindow is kept, anchored to the tapped view. hindLoadWindow
		// checks for null because the failure listeners may run before any window has been shown.
		loadingWindow = new LoadingWindow(this, v);
		loadingWindow.show();
	}

	private void hindLoadWindow() {
		if (loadingWindow != null)
			loadingWindow.dismiss();
	}

	private void upLoadPicture(final String albumId, final String fullName,
			final String albumName) {
		final FoxConfirmDialog dialogWarning = new FoxConfirmDialog(this,
				getString(R.string.class_picture_create_success),
				new StringBuilder().append(
						getString(R.string.class_upload_pictures)).append("?").toString());
		dialogWarning
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// Builds a fresh model for the new album with count "0". Long.valueOf
						// throws NumberFormatException if the returned album id is not numeric.
						// The class full name is set only for teachers.
						albumModel = new AlbumModel();
						if ("teacher".equals(appContext.getHost().getRole())) {
							albumModel.setClassFullName(fullName);
						}
						albumModel.setCount("0");
						albumModel.setId(Long.valueOf(albumId));
						albumModel.setName(albumName);
						Intent intent = new Intent();
						intent.putExtra(ALBUM, albumModel);
						intent.setClass(ClassPictureCreate.this,
								PublishPicture.class);
						startActivity(intent);
						finish();
					}
				});
		dialogWarning
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface,
							int paramInt) {
						// Declining upload still finishes the activity, because the album has
						// already been created and announced.
						dialogWarning.dismiss();
						finish();
					}
				});
		dialogWarning.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

}
