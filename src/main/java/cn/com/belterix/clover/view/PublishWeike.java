/*
 * Screen for publishing a video to a class course: the user supplies a video, a course and a
 * description, then starts the upload from the header. The chosen video and course come back
 * through onActivityResult and are kept in classFilePathDTO and course. startUpLoadAction reads
 * both along with the text field and checks the file through checkUploadAble. It then hands a
 * ClassFileDTO to the app's remote manager and moves to UploadWeikeView with the thumbnail. A
 * course passed in the launching intent is fixed for the screen, and leaving through the header
 * back button goes through a confirmation dialog.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.weike.bean.ClassCourse;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PublishWeike extends FoxIocActivity {
	/**
	 * Request code for the course picker; onActivityResult matches the video result against code
	 * 0, so the two values must stay distinct.
	 */
	private static final int REQUEST_TYPE_SELECT_COURSE = 1;
	@ViewInject(id = R.id.view_weike_publish_to)
	private LinearLayout selectCourse;
	@ViewInject(id = R.id.view_weike_publish_words)
	private EditText etWords;
	@ViewInject(id = R.id.add)
	private ImageView addWeik;
	@ViewInject(id = R.id.video_preview)
	private ImageView videoPreview;
	@ViewInject(id = R.id.view_weike_publish_tag)
	private TextView textView;
	@ViewInject(id = R.id.prviewIcon)
	private ImageView previewIcon;
	@Inject
	private HttpUtils httpUtils;
	private HeaderView headerView;

	/**
	 * Course the video is published to; null until it is set from the launching extras or the
	 * picker, and startUpLoadAction refuses to upload while it is null.
	 */
	private ClassCourse course;
	/**
	 * Path, name, size and suffix of the chosen video; null until the first video result, and
	 * replaced by a new object on each one.
	 */
	private ClassFilePathDTO classFilePathDTO;
	/**
	 * Thumbnail of the chosen video, forwarded to UploadWeikeView; stays null if no thumbnail
	 * could be made.
	 */
	private Bitmap bitmap = null;
	/**
	 * Exit confirmation shown by the header back button; it is assigned at the end of onCreate.
	 */
	private FoxConfirmDialog dialog;
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {

		@Override
		public boolean onClick(View v) {
			dialog.show();
			return true;
		}
	};
	private View.OnClickListener pululishClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startUpLoadAction();
		}
	};
	private View.OnClickListener selectCourseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startSelectCourse();

		}
	};
	/**
	 * Intent action read in onCreate; only the value "upload" makes the screen jump straight into
	 * another flow on start.
	 */
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_weike);
		headerView = new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(savedInstanceState);
		TextView tv = headerView.getOperateTextView();
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.headerview_upload_text);
		// The header's operate text becomes the upload trigger.
		tv.setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.publish_weike_title);
		selectCourse.setOnClickListener(selectCourseListener);
		action = getIntent().getAction();
		// With the "upload" action, an upload state of -1 opens video capture and any other state
		// opens the upload view instead.
		if ("upload".equals(action)) {
			// 开启录像
			if (AppContext.getInstance().getUploadWeikeState() == -1) {
				UIhelper.startTakeVideo(PublishWeike.this);
			} else {
				UIhelper.toUploadWeikeView(PublishWeike.this);
			}
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String courseName = (String) bundle.get("courseName");
			Long courseId = (Long) bundle.get("courseId");
			// Both extras must be present; the course is then fixed and the picker's click
			// listener is removed so the course cannot be changed here.
			if (StringUtils.isNotBlank(courseName) && courseId != null) {
				course = new ClassCourse();
				course.setId(courseId);
				course.setCourseName(courseName);
				textView.setText(course.getCourseName());
				selectCourse.setOnClickListener(null);
			}
		}
		addWeik.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIhelper.startTakeVideo(PublishWeike.this);
			}
		});

		// Created after the header listener is registered; clicks are only delivered once onCreate
		// has returned, so dialog is set by then.
		dialog = new FoxConfirmDialog(this, R.string.sys_exit_title,
				R.string.publish_weike_cancel_warning);
		dialog.setOnPositiveButtonClickListener(
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.setOnNegativeButtonClickListener(
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
	}


	private void startSelectCourse() {
		Intent intent = new Intent(this, SelectCourseView.class);
		startActivityForResult(intent, REQUEST_TYPE_SELECT_COURSE);
	}

	/**
	 * Checks in a fixed order (file, then course, then description), shows the warning for the
	 * first failure and stops there; on success it queues the upload and leaves for the progress
	 * screen.
	 */
	private void startUpLoadAction() {
		// 1 to judge the file;
		if (checkUploadAble(classFilePathDTO)) {
			// 2 to judge course
			if (course == null) {
				FoxToast.showWarning(this,
						R.string.publish_weike_select_course, 1000);
			} else {
				// 3 to judge the publish words
				String content = etWords.getText().toString();
				if (StringUtils.isEmpty(content)) {
					FoxToast.showWarning(this,
							R.string.publish_weike_tips_hint, 1000);
				} else {
					// The upload record gets a fresh random UUID as its id, a URL built from the
					// HTTP host and the current user's id, the file details from classFilePathDTO,
					// and the course id, view flag and description as extra parameters.
					ClassFileDTO classFileDTO = new ClassFileDTO();
					classFileDTO.setModelId(1);
					classFileDTO.setUrl(Constants.buildUpLoadWeikeUrl(
							this.httpUtils.getHost(), AppContext.getInstance()
									.getHost().getId()));
					classFileDTO.setFilePath(classFilePathDTO.getPath());
					classFileDTO.setAction("upload");
					classFileDTO.setResName(classFilePathDTO.getName());
					classFileDTO.setSuffix(classFilePathDTO.getSuffix());
					UUID uuid = UUID.randomUUID();
					classFileDTO.setId(uuid.toString());
					classFileDTO.setSize(classFilePathDTO.getSize());
					classFileDTO.setFileType(2);
					classFileDTO.setUid(AppContext.getInstance().getHost()
							.getId());
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("courseId", course.getId());
					params.put("isCanView", 1);
					params.put("description", etWords.getText().toString());
					classFileDTO.setParamas(params);
					// After the hand-off to the app-wide remote manager, toUploadWeike finishes
					// this screen, so upload progress is followed on UploadWeikeView.
					AppContext.getInstance().getRemoteManager()
							.remoteLoad(classFileDTO);
					toUploadWeike();
				}
			}
		}
	}

	private void toUploadWeike() {
		Intent intent = new Intent(this, UploadWeikeView.class);
		// Bitmap is Parcelable, so the thumbnail travels inside the intent; it may be null.
		intent.putExtra("bitmap", bitmap);
		startActivity(intent);
		finish();
	}

	/**
	 * Returns false after one warning for the first failed check: no record, blank path, a path
	 * that is not an existing regular file, a size above 500 * 1024 * 1024 = 524,288,000 bytes, or
	 * a suffix other than exactly "mp4" (so "MP4" fails). It runs when a video is picked and again
	 * at upload, so a file that disappears in between is caught.
	 */
	private boolean checkUploadAble(ClassFilePathDTO fileDto) {
		// 1 is the file exist;
		if (fileDto == null) {
			FoxToast.showWarning(this, R.string.publish_weike_no_file, 1000);
			return false;
		} else {
			String filePath = fileDto.getPath();
			if (StringUtils.isBlank(filePath)) {
				FoxToast.showWarning(this,
						R.string.publish_weike_support_fileType, 1000);
				return false;
			} else {
				File file = new File(filePath);
				if (!file.exists() || !file.isFile()) {
					FoxToast.showWarning(this,
							R.string.ex_file_file_not_found, 1000);
					return false;
				} else {
					// 2 is the file size is over 500M

					if (file.length() > 500 * 1024 * 1024) {
						FoxToast.showWarning(this,
								R.string.publish_weike_unsupport_filesize, 1000);
						return false;
					}
					// 3 isn't the good format file
					else {
						String suffix = fileDto.getSuffix(); // mp4
						if (!"mp4".equals(suffix)) {
							FoxToast.showWarning(this,
									R.string.publish_weike_support_fileType,
									1000);
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return this.getClass();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 0 is the video result. classFilePathDTO is replaced before the path is
			// resolved, so a result with no resolvable path leaves an empty record, which
			// checkUploadAble rejects as a blank path.
			if (requestCode == 0) {
				// 选择文件
				classFilePathDTO = new ClassFilePathDTO();
				String videoPath = PathParser.getPath(this, data.getData());
				if (videoPath != null) {
					// The add button is hidden and unbound once the video's file is found, so only
					// one file is chosen per screen; a video with no file path leaves it to pick
					// again.
					addWeik.setVisibility(View.GONE);
					addWeik.setOnClickListener(null);
					previewIcon.setVisibility(View.VISIBLE);
					classFilePathDTO.setPath(videoPath);
					File file = new File(videoPath);
					classFilePathDTO.setSize(file.length());
					// The name is the text after the last slash, e.g. "/sdcard/DCIM/a.mp4" gives
					// "a.mp4"; a path with no slash gives lastIndexOf -1 + 1 = 0 and keeps the
					// whole path.
					String name = videoPath.substring(videoPath
							.lastIndexOf("/") + 1);
					classFilePathDTO.setName(name);
					classFilePathDTO.setSuffix(FileUtils.getExt(videoPath));
					// MICRO_KIND asks for the small thumbnail size; a null result leaves the
					// preview image as it was.
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
							MediaStore.Images.Thumbnails.MICRO_KIND);
					if (bitmap != null) {
						videoPreview.setImageBitmap(bitmap);
					}

					// A picked video that fails the checks closes the whole screen after its
					// warning, not just the selection.
					boolean isAble = checkUploadAble(classFilePathDTO);
					if (!isAble) {
						finish();
					}
				}
			} else if (requestCode == REQUEST_TYPE_SELECT_COURSE) {
				// 选择课程
				course = (ClassCourse) data.getSerializableExtra("course");
				textView.setText(course.getCourseName());
			}
		}
	}
}
