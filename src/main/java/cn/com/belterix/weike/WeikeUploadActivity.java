/*
 * Lets the user publish a video lesson: pick a video, choose a course, write a description, then
 * tap the header's upload text. A result with request code 0 is taken as the picked video and
 * fills classFilePathDTO and a thumbnail. Choosing a course opens WeikeSelectCourseActivity for a
 * result, unless the launching intent already supplies a course name and id, which then fixes the
 * course. startUpLoadAction checks the file, course and text, then hands a ClassFileDTO to the
 * app's remote manager and moves to the progress screen. The header's back button asks for
 * confirmation before closing.
 */
package cn.com.belterix.weike;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.bean.ClassCourse;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <ul>
 * <li> Class Name: cn.com.belterix.weike.WeikeUploadActivity.java</li>
 * <li> Description: 发微课Activity </li>
 * </ul>
 */
public class WeikeUploadActivity extends BaseActivity implements View.OnClickListener{

	@Bind(R.id.view_weike_publish_words) EditText etWords;
	@Bind(R.id.view_weike_publish_tag) TextView textView;
	@Bind(R.id.view_weike_publish_to) LinearLayout selectCourse;
	@Bind(R.id.video_preview) ImageView videoPreview;
	@Bind(R.id.prviewIcon) ImageView previewIcon;
	@Bind(R.id.add) ImageView addWeik;//添加微课的按钮
	/**
	 * Action of the launching intent; only "upload" triggers the check for an unfinished earlier
	 * upload.
	 */
	private String action;
	private HttpUtils httpUtils;
	/**
	 * Thumbnail of the picked video. It stays null until a video is resolved or when no thumbnail
	 * can be made, and it is passed on to the progress screen either way.
	 */
	private Bitmap bitmap = null;
	private FoxConfirmDialog dialog;
	/**
	 * Stays null until a video result arrives; checkUploadAble reports the null case as no file
	 * chosen.
	 */
	private ClassFilePathDTO classFilePathDTO;
	private ClassCourse course;
	private HeaderView headerView;


	private static final int REQUEST_TYPE_SELECT_COURSE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_weike);
		// The host of this HTTP helper is used later to build the upload URL.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		headerView=new HeaderView(this, ViewType.TWEET_PUB_NOTE);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(savedInstanceState);
		TextView tv = headerView.getOperateTextView();		
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.headerview_upload_text);
		tv.setOnClickListener(this);
		headerView.setTitle(R.string.publish_weike_title);
		selectCourse.setOnClickListener(this);
		action = getIntent().getAction();
		if("upload".equals(action)){
			if(AppContext.getInstance().getUploadWeikeState()!= -1){//原来的上传任务还未完成
				// This opens the upload progress view, but the current screen is not finished.
				UIhelper.toUploadWeikeView(this);
			}
		}
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Both extras must be present, with a non-empty name, before a course is preset.
			String courseName = (String) bundle.get("courseName");
			Long courseId = (Long) bundle.get("courseId");
			if(!StringUtils.isEmpty(courseName) && courseId != null){
				course=new ClassCourse();
				course.setId(courseId);
				course.setCourseName(courseName);
				textView.setText(course.getCourseName());
				// With a preset course, the row's click listener is removed so the course cannot
				// be changed.
				selectCourse.setOnClickListener(null);
			}
		}
		addWeik.setOnClickListener(this);
		videoPreview.setOnClickListener(this);

		dialog=new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.publish_weike_cancel_warning);
		// Confirming closes the screen without uploading; cancelling only closes the dialog.
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).
				setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 选择课程
	 */
	private void startSelectCourse(){
		Intent intent=new Intent(this, WeikeSelectCourseActivity.class);
		startActivityForResult(intent, REQUEST_TYPE_SELECT_COURSE);
	}

	private void startUpLoadAction(){
		// Checks run in order (file, then course, then description), and only the first failure is
		// shown.
		if(checkUploadAble(classFilePathDTO)){
			if(course == null){
				FoxToast.showWarning(this, R.string.publish_weike_select_course, 1000);
			}else if(StringUtils.isEmpty(etWords.getText().toString())){
				FoxToast.showWarning(this, R.string.publish_weike_tips_hint, 1000);
			}else{
				ClassFileDTO classFileDTO = new ClassFileDTO();
				classFileDTO.setModelId(1);
				classFileDTO.setUrl(Constants.buildUpLoadWeikeUrl(httpUtils.getHost(), AppContext.getInstance().getHost().getId()));
				classFileDTO.setFilePath(classFilePathDTO.getPath());
				classFileDTO.setAction("upload");
				classFileDTO.setResName(classFilePathDTO.getName());
				classFileDTO.setSuffix(classFilePathDTO.getSuffix());
				// A fresh random UUID identifies each upload task.
				UUID uuid = UUID.randomUUID();
				classFileDTO.setId(uuid.toString());
				classFileDTO.setSize(classFilePathDTO.getSize());
				classFileDTO.setFileType(2);
				classFileDTO.setUid(AppContext.getInstance().getHost().getId());
				Map<String, Object> params=new HashMap<String, Object>();
				params.put("courseId", course.getId());
				params.put("isCanView", 1);
				params.put("description", etWords.getText().toString());
				classFileDTO.setParamas(params);
				AppContext.getInstance().getRemoteManager().remoteLoad(classFileDTO);
				// The upload is queued before this screen hands over to the progress page and
				// finishes.
				toUploadWeike();
			}
		}
	}
	
	/**
	 * 跳到上传进度页面
	 */
	private void toUploadWeike(){
		Intent intent =new Intent(this, WeikeUploadProgressActivity.class);
		intent.putExtra("bitmap", bitmap);
		startActivity(intent);
		finish();
	}

	/**
	 * 检查是否可以上传发布
	 * @param fileDto classFile
	 * @return true 可以上传，false 上传不可以
	 */
	private boolean checkUploadAble(ClassFilePathDTO fileDto){
		// Each check shows its own warning and stops at the first failure, so at most one toast
		// appears per call.
		if(fileDto == null){
			FoxToast.showWarning(this, R.string.publish_weike_no_file, 1000);
			return false;
		}
		String filePath = fileDto.getPath();
		if(StringUtils.isEmpty(filePath)){
			FoxToast.showWarning(this, R.string.publish_weike_support_fileType, 1000);
			return false;
		}
		File file = new File(filePath);
		if(!file.exists() || !file.isFile()){
			FoxToast.showWarning(this, R.string.ex_file_file_not_found, 1000);
			return false;
		}
		long size = file.length();
		// The limit is 500 × 1024 × 1024 bytes. A file of exactly that size passes, because only
		// larger sizes are rejected.
		long maxSize = 524288000L;
		if(size > maxSize){
			FoxToast.showWarning(this, R.string.publish_weike_unsupport_filesize, 1000);
			return false;
		}
		if(!isVideo(fileDto.getSuffix())){
			FoxToast.showWarning(this, R.string.publish_weike_support_fileType, 1000);
			return false;
		}
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode,int result,Intent data){
		// Cancelled or failed results leave the current state unchanged.
		if(result == RESULT_OK){
			if(requestCode == 0){
				// The DTO is created before the path is resolved; if the path is null the DTO stays
				// empty, checkUploadAble later reports the missing path, and the add button stays to
				// pick another. It is hidden only once the video's file path is found.
				classFilePathDTO = new ClassFilePathDTO();
				String originalPath = PathParser.getPath(this, data.getData());
				if(originalPath == null){
					return;
				}
				addWeik.setVisibility(View.GONE);
				addWeik.setOnClickListener(null);
				previewIcon.setVisibility(View.VISIBLE);
				classFilePathDTO.setPath(originalPath);
				File file = new File(originalPath);
				classFilePathDTO.setSize(file.length());

				// The name is the text after the last "/"; for example, "/sdcard/v/a.mp4" gives
				// "a.mp4". A path with no slash gives lastIndexOf of -1, so the whole path is
				// kept.
				String name = originalPath.substring(originalPath.lastIndexOf("/")+1);
				classFilePathDTO.setName(name);
				classFilePathDTO.setSuffix(FileUtils.getExt(originalPath));//格式
				// The thumbnail may come back null, in which case the preview keeps its current
				// image.
				bitmap = ThumbnailUtils.createVideoThumbnail(originalPath, Thumbnails.MICRO_KIND);

				if(bitmap != null){
					videoPreview.setImageBitmap(bitmap);
				}
				// A picked file that fails the checks closes the whole screen after its warning,
				// not just the selection.
				if(!checkUploadAble(classFilePathDTO)){
					finish();
				}
			}else if(requestCode == REQUEST_TYPE_SELECT_COURSE){
				// The course comes from the "course" extra set by WeikeSelectCourseActivity.
				course = (ClassCourse) data.getSerializableExtra("course");
				textView.setText(course.getCourseName());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This id belongs to the header's operate text view, which onCreate labels as the upload
		// button.
		case R.id.widget_header_tweet_text_operate:
			startUpLoadAction();
			break;
		case R.id.add:
		// Tapping the preview opens capture again, so a new video replaces the current one.
		case R.id.video_preview:
			UIhelper.startTakeVideo(this);
			break;
		case R.id.view_weike_publish_to:
			startSelectCourse();
			break;
		}
	}

	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		@Override
		public boolean onClick(android.view.View view) {
			//取消
			dialog.show();
			return true;
		}
	};

	private final String VIDEOS = "3gp|mp4|avi|mov|wmv|rmvb|flv";

	private boolean isVideo(String suffix){
		// The lowered suffix is matched as a substring of VIDEOS. For example, "MP4" becomes "mp4"
		// and is found at index 4, while a blank suffix returns false.
		if(!StringUtils.isBlank(suffix) && VIDEOS.indexOf(suffix.toLowerCase()) >= 0){
			return true;
		}
		return false;
	}
}
