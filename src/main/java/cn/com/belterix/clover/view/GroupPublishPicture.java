/*
 * Screen for uploading a set of selected photos, with an optional caption, to an album of a group
 * forum. Photo paths are held in Bimp's static lists: the grid adapter draws them, the camera
 * result appends to them, and they are cleared through Bimp.destory() when the screen is left.
 * Choosing the target album either comes fixed from the launching intent or goes through a lazy
 * fetch of the forum's album list followed by a picker dialog. Publishing first checks that an
 * album and photos are present. It then builds the file list and runs GroupAlbumTask, whose
 * listener records a group activity entry, broadcasts TYPE_GROUP_INFO and closes the screen on
 * success.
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
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.groupcenter.bean.GroupAlbumListModel;
import cn.com.belterix.groupcenter.bean.GroupAlbumModel;
import cn.com.belterix.groupcenter.bean.GroupNoticePubModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupAlbumTask;
import cn.com.belterix.clover.album.task.GroupPicUpdateManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ServiceBuilder;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views marked with ViewInject are filled in by the FoxIocActivity base, so they are usable right
 * after setContentView in onCreate.
 */
public class GroupPublishPicture extends FoxIocActivity {
	private GridAdapter adapter;// 自定义的适配器
	private HeaderView headerView;
	@ViewInject(id = R.id.noScrollgridview)
	private GridView photoGrid;
	@ViewInject(id = R.id.view_note_publish_emotion)
	private RotateImageView rivEmotion;
	@ViewInject(id = R.id.view_note_publish_keyboard)
	private RotateImageView rivKeyboard;
	@ViewInject(id = R.id.view_note_publish_words)
	private EditText etWords;
	@ViewInject(id = R.id.view_note_publish_words_left)
	private Button btnClearWords;
	@ViewInject(id = R.id.widget_chat_input_emotions)
	View emotionsPanel;
	@ViewInject(id = R.id.view_publish_to_album)
	LinearLayout uptoLinearLayout;
	@ViewInject(id = R.id.view_publish_to_album_tag)
	TextView uptoTextView;
	@ViewInject(id = R.id.view_publish_to_album_arrow)
	ImageView arrowImageView;
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;

	/**
	 * Kept after publishing so the success listener can report the photo count and sum the byte
	 * sizes of exactly the files that were sent.
	 */
	private List<File> uploadFiles;
	private GroupAlbumTask albumTask;
	/**
	 * One loading window is shared by the upload and the album fetch; each flow creates a new one,
	 * and its listener dismisses it.
	 */
	private LoadingWindow loadingWindow;

	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxConfirmDialog dialogDeleteWarning;

	private InputMethodManager imm;
	private AppContext appContext;
	ForumDTO forumDTO;
	private EmotionSelector emotionSelector;
	/**
	 * Target album; null until chosen, and isCanpublish refuses to upload while it is null.
	 */
	GroupAlbumListModel albumModel;
	/**
	 * Cache of the forum's albums, filled by the first successful fetch so later taps open the
	 * picker without another request.
	 */
	private List<GroupAlbumListModel> albumModels = new ArrayList<GroupAlbumListModel>();
	AlbumDialog albumDialog;

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Needed by several listeners to hide or show the keyboard for etWords.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 打开或关闭软件盘
		setContentView(R.layout.group_publish_picture);
		appContext = (AppContext) getApplicationContext();
		// When the caller passes an album, the selector row is locked to it: its arrow is hidden
		// and it gets no click listener.
		albumModel = (GroupAlbumListModel) getIntent().getSerializableExtra(
				ALBUM);
		if (albumModel != null) {
			uptoTextView.setText(albumModel.getName());
			arrowImageView.setVisibility(View.GONE);
			uptoLinearLayout.setClickable(false);
		} else {
			uptoLinearLayout.setOnClickListener(clickListener);
		}

		forumDTO = (ForumDTO) getIntent().getParcelableExtra("key_forum_dto");

		rivEmotion.setOnClickListener(EmotionListener);
		rivKeyboard.setOnClickListener(KeyboardListener);
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(arg0);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		emotionsPanel.setBackgroundColor(getResources().getColor(
				R.color.view_chat_view_bg));

		headerView = new HeaderView(this);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(arg0);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(
				R.string.headerview_upload_text);
		headerView.getOperateTextView()
				.setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.publish_photo_title);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);

		// The counter shows characters left out of 300, matching the LengthFilter below; an empty
		// field shows 300, and 12 typed characters show 288.
		btnClearWords.setText(getString(
				R.string.view_note_publish_words_left, 300
						- etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(etWords.getText().toString())) {
					dialogClearWordsWarning.show();
				}

			}
		});

		InputFilter[] filters = { new InputFilter.LengthFilter(300) };
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {
			int length = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputed on every change, so pasted text, cleared text and inserted emotion
				// spans all update the counter.
				btnClearWords.setText(getString(
						R.string.view_note_publish_words_left, 300
								- etWords.getText().toString().length()));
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

		// Tapping or focusing the text field closes the emotion panel so it and the keyboard are
		// not open together.
		etWords.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideEmotion();
			}
		});

		etWords.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideEmotion();
				}
			}
		});

		dialogClearWordsWarning = new FoxConfirmDialog(
				GroupPublishPicture.this,
				R.string.view_note_publish_words_clear_title,
				R.string.view_note_publish_words_clear_content);

		dialogClearWordsWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						etWords.setText("");
					}

				}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogClearWordsWarning.hide();
					}
				});
		dialogClearWordsWarning.setPositiveButtonText(R.string.confirm);
		dialogClearWordsWarning.setNegativeButtonText(R.string.cancel);

		// 返回时的提示框
		dialogDeleteWarning = new FoxConfirmDialog(GroupPublishPicture.this,
				R.string.sys_exit_title,
				R.string.view_tweet_publish_back_warning);

		dialogDeleteWarning
				.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming the exit clears Bimp's shared selection before
								// finishing, so a later publish screen starts empty.
								Bimp.destory();
								finish();
							}

						})
				.setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialogDeleteWarning.hide();
							}
						});

		// Moving focus to the grid and hiding the keyboard makes the screen open without the
		// keyboard covering the photo grid.
		photoGrid.requestFocus();
		imm.hideSoftInputFromWindow(etWords.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Shows the panel and swaps the icons, so only the keyboard icon is visible while the panel is
	 * open; hideEmotion does the reverse.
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

	/** 点击表情的响应 **/
	private View.OnClickListener EmotionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden after the panel opens so the two inputs do not overlap.
			showEmotion();
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};
	/** 点击键盘的响应 **/
	private View.OnClickListener KeyboardListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideEmotion();
			imm.showSoftInput(etWords, 0);
		}
	};

	/**
	 * 
	 * 表情事件监听
	 * 
	 */
	private EmotionSelector.EmotionActionListener emotionActionListener = new EmotionSelector.EmotionActionListener() {

		@Override
		public void onEmotionSelect(SpannableString ss) {
			// 选择某个表情
			etWords.getText().insert(etWords.getSelectionStart(), ss);

		}

		@Override
		public void onEmotionDelete() {
			// Deletes backwards from the cursor, treating a bracketed tag as one unit. For
			// "hi[smile]" with the cursor at 9, the character before is "]", lastIndexOf("[", 8)
			// gives 2, and range 2..9 is removed. With no "[" before it, only the "]" goes; at
			// index 0 nothing is deleted.
			int index = etWords.getSelectionStart();
			String strFront = etWords.getText().toString();

			if (index > 0) {
				String strEndTag = strFront.substring(index - 1, index);
				if ("]".equals(strEndTag)) {
					int tagIndex = strFront.lastIndexOf("[", index - 1);
					etWords.getText().delete(tagIndex >= 0 ? tagIndex : index - 1, index);
				} else {
					etWords.getText().delete(index - 1, index);
				}

			}

		}

		@Override
		public void onBlankEmotionSelect() {
		}
	};

	/**
	 * 
	 * path of the photo being taken with the camera
	 * 
	 */
	private String path = "";

	/**
	 * 
	 * 回传主界面更新
	 * 
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Redraws the grid when the activity is brought back with a new intent, after the shared
		// photo lists may have changed elsewhere.
		adapter.update();
	}

	/**
	 * 获取传回的路径
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled, and it appends the saved camera path. The
		// selection is capped at 9: with 8 entries the photo is added, but with 9 it is dropped
		// without notice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 1:
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
					// The path is also recorded in oriCameraPaths, apart from drr, to mark it as a
					// camera capture.
					Bimp.oriCameraPaths.add(path);
					adapter.update();
				}

				break;
			}
		}
	}

	/**
	 * Stores the path returned by UIhelper so the result handler knows which file the camera
	 * wrote.
	 */
	private void startActionCamera() {
		path = UIhelper.startActionCamera(this,
				"start_from_pub");
	}

	private void startTakePicture() {

		UIhelper.startTakePicture(this, "start_from_group_album");

	}

	/**
	 * 
	 * 点击事件实现
	 */

	private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
		// Created on the first tap of the add cell and reused afterwards, so its list adapter and
		// listener are set only once.
		BottomPopuWindow window;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			hideEmotion();

			// A tap at position equal to Bimp.bmp.size(), one past the last photo, is treated as
			// the add cell. Any other position opens PhotoActivity with that index as "ID".
			if (position == Bimp.bmp.size()) {
				if (window == null) {
					window = new BottomPopuWindow(GroupPublishPicture.this,
							view);
					List<String> ops = java.util.Arrays.asList(getResources()
							.getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
			} else {
				Intent intent = new Intent(GroupPublishPicture.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);

			}
		}

		private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 of the takePicOps menu starts the camera and position 1 starts the
				// picture picker; other positions only close the window.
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

	/** 返回按钮的提示框事件 **/
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		// 点击左侧按钮--返回
		@Override
		public boolean onClick(View view) {

			// The header back button warns if any photo is selected or any text has been typed; an
			// empty form closes at once. Returning true marks the click as handled.
			if ((Bimp.drr.size() > 0) || (etWords.length()) > 0) {
				dialogDeleteWarning.show();
			} else {
				finish();
			}

			return true;
		}
	};

	private View.OnClickListener pululishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isCanpublish()) {
				loadingWindow = new LoadingWindow(GroupPublishPicture.this, v);
				loadingWindow.show();

				// The upload list is built from the current Bimp selection at the moment of
				// publishing, not when photos were picked.
				uploadFiles = AlbumFileUtils.fillListInDrr(appContext);
				initUploadTask(etWords.getText().toString(), uploadFiles);
			}

		}
	};

	/**
	 * An album is checked before photos, so with neither chosen only the album warning appears. On
	 * success the upload button is disabled to block a second upload; both task callbacks enable
	 * it again.
	 */
	private boolean isCanpublish() {
		boolean result = false;

		if (albumModel == null) {
			FoxToast.showWarning(this, R.string.class_album_select,
					Toast.LENGTH_LONG);
		} else if (CollectionUtils.isEmpty(Bimp.bmp)) {
			FoxToast.showWarning(this, R.string.class_picture_selectno,
					Toast.LENGTH_LONG);
		} else {
			result = true;
			headerView.getOperateTextView().setEnabled(false);
		}

		return result;
	}

	/**
	 * 
	 * 上传任务
	 */

	private BaseTask.TaskListener<GroupNoticePubModel> uploadTaskListener = new BaseTask.TaskListener<GroupNoticePubModel>() {
		@Override
		public void onSucess(GroupNoticePubModel result) {
			loadingWindow.dismiss();
			headerView.getOperateTextView().setEnabled(true);
			// A server-side refusal keeps the screen open and shows the server's message, so the
			// user can retry.
			if (result.isSuccess()) {
				FoxToast.showToast(GroupPublishPicture.this,
						R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
				// 照片同步服务操作
				GroupPicUpdateManager.getInstance().freshPic(
						"pic");
				GroupPicUpdateManager.getInstance().freshEditPic(albumModel);
				ServiceBuilder builder = new ServiceBuilder();
				String sysType=SysType.PICTURE.getSysTypeValue();
				String label=builder.getGroupId(forumDTO);
				String title=forumDTO.getName();
				String descr = getString(R.string.album_syn_success,
						albumModel.getName(), uploadFiles.size());
				// Total bytes uploaded, added up from each file's length; files of 1000 and 2500
				// bytes give 3500.
				long size=0;
				 for(int i=0;i<uploadFiles.size();i++){
					 File  file=uploadFiles.get(i);
					 size+=file.length();
				 }
					// Extra data for the activity record. A JSONException is ignored, so the
					// record is still written with whatever fields were put before it.
					JSONObject jsonBuilder = new JSONObject();
					try {
						jsonBuilder.put("albumName", albumModel.getName());
						jsonBuilder.put("id", albumModel.getId());
						jsonBuilder.put("uid", albumModel.getUid());
					} catch (JSONException e) {}
				builder.insertGroupOperateInfo(sysType, label, title, descr, jsonBuilder.toString(),size);
				MsgObservable.getInstance().sendEmptyMessage(
						MsgObservable.TYPE_GROUP_INFO);

				// The screen closes only after the activity entry is written and TYPE_GROUP_INFO
				// is broadcast.
				finish();

			} else {
				FoxToast.showToast(GroupPublishPicture.this, result.getMsg(),
						Toast.LENGTH_LONG);
			}

		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			headerView.getOperateTextView().setEnabled(true);
			FoxToast.showWarning(GroupPublishPicture.this,
					R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
			loadingWindow.dismiss();

		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The list is fetched only while the cache is empty. If the fetch returns no albums,
			// the cache stays empty, no picker opens, and the next tap fetches again.
			if (albumModels.size() == 0) {
				loadingWindow = new LoadingWindow(GroupPublishPicture.this, v);
				loadingWindow.show();
				initAlbumTask();
			} else {
				selectAlbum();
			}

		}
	};

	private void initUploadTask(String description, List<File> files) {
		albumTask = new GroupAlbumTask();
		albumTask.setTaskListener(uploadTaskListener);
		// Ids are turned into strings with + "" because the task takes string arguments; the
		// caption and the file list follow, with null passed in fourth place.
		albumTask.execute(forumDTO.getId() + "", forumDTO.getFieldId() + "",
				albumModel.getId() + "", null, description, files);
	}

	/**
	 * Intent extra key for a preselected album, read in onCreate. As an instance field it is
	 * already set when onCreate runs.
	 */
	private final String ALBUM = "album";
	private BaseTask.TaskListener<GroupAlbumModel> albumTaskListener = new BaseTask.TaskListener<GroupAlbumModel>() {
		@Override
		public void onSucess(GroupAlbumModel result) {
			loadingWindow.dismiss();
			if (!result.isSuccess()) {
				FoxToast.showWarning(GroupPublishPicture.this,
						result.getMsg(), 1000);
			} else {

				// The picker opens only for a non-empty list, so a successful but empty reply just
				// dismisses the loading window.
				if (!CollectionUtils.isEmpty(result.getList())) {
					albumModels = result.getList();
					selectAlbum();
				}
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			loadingWindow.dismiss();
			FoxToast.showWarning(GroupPublishPicture.this,
					R.string.ex_network_error, Toast.LENGTH_SHORT);
		}
	};

	private void initAlbumTask() {
		GetGroupAlbumTask mTask = new GetGroupAlbumTask(GroupPublishPicture.this);
		mTask.setTaskListener(albumTaskListener);
		// Requests the album list of the current forum and field, with -1 given for the last two
		// arguments.
		mTask.execute(new Long[] { forumDTO.getId(), forumDTO.getFieldId(),
				Long.parseLong("-1"), Long.parseLong("-1") });
	}

	/**
	 * 
	 * 相册选择弹出框
	 * 
	 */

	private List<String> getAlbumName() {
		// Album names in the same order as albumModels, so a picker position maps straight back to
		// its model in itemPopClickListener.
		List<String> albumName = new ArrayList<String>();
		for (int i = 0; i < albumModels.size(); i++) {
			albumName.add(albumModels.get(i).getName());
		}
		return albumName;
	}

	private void selectAlbum() {
		// A new dialog is built on each call, so it always reflects the current albumModels.
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(R.string.class_album_select);
		albumDialog.setAdapter(getAlbumName());
		albumDialog.setListViewItemListern(itemPopClickListener);
		albumDialog.show();
	}

	private AdapterView.OnItemClickListener itemPopClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			albumDialog.dismiss();
			// The picked album becomes the upload target and its name is shown in the selector
			// row.
			albumModel = albumModels.get(position);
			uptoTextView.setText(albumModels.get(position).getName());
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideEmotion();
			// Unlike the header back button, the hardware back key only warns when photos are
			// selected; the key is consumed while warning and otherwise passed on to the superclass.
			if (Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
				return true;
			}
		}
		return super
				.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared Bimp selection whenever the activity is destroyed, including exits
		// that skip the warning dialog.
		Bimp.destory();
	}

}
