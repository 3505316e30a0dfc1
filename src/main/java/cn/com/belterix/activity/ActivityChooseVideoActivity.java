/*
 * Lets the user collect video files, recorded with the camera or chosen through a helper, shows
 * their thumbnails in a grid, and uploads them through the activity API. Tapping the trailing add
 * cell opens a bottom popup with two choices, and each choice starts another activity. Its result
 * comes back through onActivityResult, which resolves the file path, builds a DTO with a thumbnail
 * and appends both to parallel lists that the adapter renders. The intent extras "id",
 * "isOpusResult" and "maxSize" set the target activity, the upload mode and the file limit.
 */
package cn.com.belterix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityChooseVideoActivity extends BaseActivity {

	/**
	 * Set by the generated binder's bind and cleared to null by its unbind.
	 */
	@Bind(R.id.gv_main)
	GridView gv_main;

	private boolean isOpusResult = false;
	/**
	 * Default limit, replaced by the "maxSize" extra when the intent carries one.
	 */
	private int MAX_FILE_SIZE = 9;
	/**
	 * Popup labels; their order must match the switch in itemClickListener (0 records, 1 opens the
	 * local helper).
	 */
	List<String> itemNameList = new ArrayList<String>();
	private Context mContext;
	private MyAdapter mAdapter;
	/**
	 * Kept index-aligned with mFilePathList: entries are added together and removed together, so
	 * position i in one matches position i in the other.
	 */
	List<Bitmap> mBitmapList =new ArrayList<Bitmap>();
	List<ClassFilePathDTO> mFilePathList = new ArrayList<ClassFilePathDTO>();
	private BottomPopuWindow bottomPopuWindow;
	private long activityId;
	private TextView tvRight;
	private HeaderView mHeaderView;

	private ActivityApiImpl api = new ActivityApiImpl();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_file_main);
		initHeaderView(savedInstanceState);
		this.mContext=this;
		// activityId is 0 when the intent has no "id" extra.
		activityId = this.getIntent().getLongExtra("id", 0l);
		isOpusResult = this.getIntent().getBooleanExtra("isOpusResult", false);
		MAX_FILE_SIZE = this.getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		itemNameList.add(getString(R.string.classfile_veido_record));
		itemNameList.add(getString(R.string.classfile_vedio_local));
		gv_main.setOnItemClickListener(this.gridViewClickListener);
		mAdapter = new MyAdapter();
		// setMax ignores values of 0 or below, so such a "maxSize" leaves the adapter limit at 9.
		mAdapter.setMax(MAX_FILE_SIZE);
		gv_main.setAdapter(mAdapter);
	}


	private void initHeaderView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this,ViewType.CHOOSE_UPLOAD_FILE);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.classfile_tv_video));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View v) {
				return false;
			}
		});
		tvRight = mHeaderView.getOperateTextView();
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText(getString(R.string.headerview_upload_text));
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadClick();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so every successful result is handled the same way.
		if(resultCode==RESULT_OK){
			ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
			String originalPath = PathParser.getPath(ActivityChooseVideoActivity.this, data.getData());
			// If PathParser cannot resolve the URI to a path, nothing is added and the grid stays
			// unchanged.
			if(null != originalPath){
				classFilePathDTO.setPath(originalPath);
				File ff = new File(originalPath);
				classFilePathDTO.setSize(ff.length());
				classFilePathDTO.setName(FileUtils.getFileName(ff));
				classFilePathDTO.setSuffix(FileUtils.getExt(originalPath));
				// The thumbnail and the DTO are appended in the same step to keep the two lists
				// aligned.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(originalPath, 3); 
				mBitmapList.add(bitmap);
				mFilePathList.add(classFilePathDTO);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		private int max = 9;
		@Override
		public int getCount() {
			// One extra cell for the add button: with 2 videos there are 3 cells, positions 0 and
			// 1 show thumbnails and position 2 is the add cell.
			return mBitmapList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setMax(int max ){
			if(max>0){
				this.max = max;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view, and convertView is not used.
			View view = null;
			if(position==mBitmapList.size()){
				view = View.inflate(mContext, R.layout.item_published_grida, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// Once the count reaches the limit, the add cell remains but its icon is hidden.
				// For example, with max 9 and 9 videos, position 9 equals max.
				if(position==max){
					imageView.setVisibility(View.GONE);
				}
			}else{
				view = View.inflate(mContext, R.layout.item_class_file_video, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
				ImageView imageGrida = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
				Bitmap bitmap = mBitmapList.get(position);
				imageView.setImageBitmap(bitmap);
				imageGrida.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the position captured when this view was built.
						// notifyDataSetChanged then rebuilds every cell, so later deletes capture
						// the shifted positions.
						mFilePathList.remove(position);
						mBitmapList.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}

	}

	private AdapterView.OnItemClickListener gridViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Applies the same limit check as the hidden icon, so a tap on a full grid's add cell
			// does nothing.
			if(position==mBitmapList.size() && position<mAdapter.max){
				bottomPopuWindow = new BottomPopuWindow(ActivityChooseVideoActivity.this, view);
				bottomPopuWindow.setInitAdapter(itemNameList);
				bottomPopuWindow.setListViewItemListener(itemClickListener);
				bottomPopuWindow.show();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0:
					bottomPopuWindow.dismiss();
					ActivityChooseVideoActivity.this.video();
					break;
				case 1:
					bottomPopuWindow.dismiss();
					ActivityChooseVideoActivity.this.localVedio();
					break;
				default:
					break;
			}
		}
	};

	private void localVedio(){
		UIhelper.startTakeVideo(ActivityChooseVideoActivity.this);
	}

	private void video(){
		// The result of this capture, with request code 0, arrives in onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 0);
	}

	private void uploadClick(){
		// With nothing selected the screen stays open and only a warning is shown.
		if(CollectionUtils.isEmpty(mFilePathList)){
			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		}else{
			// Each file is passed to the API in list order. Navigation and finish follow as soon
			// as these calls return.
			for (ClassFilePathDTO classFilePathDTO : mFilePathList) {
				uploadFile(classFilePathDTO);
			}
			// The same flag also goes to uploadOpus, so it decides both the upload mode and the
			// value passed to gotoClassFilesDown.
			if(isOpusResult){
				UIhelper.gotoClassFilesDown(ActivityChooseVideoActivity.this, 5);
			}else{
				UIhelper.gotoClassFilesDown(ActivityChooseVideoActivity.this, 3);
			}
			finish();
		}
	}

	private void uploadFile(ClassFilePathDTO classFilePathDTO){
		api.uploadOpus(isOpusResult,activityId, 2, classFilePathDTO);
	}
}
