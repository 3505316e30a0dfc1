/*
 * Lets the user record or pick videos, shows their thumbnails in a grid that ends with an add
 * cell, and uploads them when the header's upload text is tapped. Tapping the add cell while under
 * the cap opens a bottom popup: record starts the camera capture intent, and local goes through
 * UIhelper.startTakeVideo. A returned OK result is turned into a file path, and its DTO and micro
 * thumbnail are appended to mFilePathList and mBitmapList at the same index. Upload passes each
 * DTO to the video upload calls of ActivityNetImpl, opens the downloads page and finishes.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.model.PathParser;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类描述的是：视频管理
 */
public class ChooseVideoActivity extends FoxIocActivity {

	private Context mContext;
	private MyAdapter mAdapter;
	private BottomPopuWindow  bottomPopuWindow;
	private HeaderView mHeaderView;
	//后台需要活动ID
	private long activityId;
	private TextView  tvRight;
	//是否是传成果的文件
	private boolean isOpusResult  = false;
	
	@ViewInject(id=R.id.gv_main)
	private GridView gv_main;
	@Inject
	private HttpUtils httpUtils;
	
	private ActivityNetImpl mNetImpl;
	private int MAX_FILE_SIZE = 9;
	
	/**
	 * Popup entries in this order: record at index 0 and local at index 1, matching the switch in
	 * itemClickListener.
	 */
	List<String> itemNameList = new ArrayList<String>();
	/**
	 * Parallel to mFilePathList: entry i in each list belongs to the same video, and the adapter
	 * counts cells from this list.
	 */
	List<Bitmap> mBitmapList = new ArrayList<Bitmap>();
	List<ClassFilePathDTO> mFilePathList = new ArrayList<ClassFilePathDTO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_file_main);
		initView(savedInstanceState);
		initData();
	}


	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.classfile_tv_video));
        mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
        tvRight =	mHeaderView.getOperateTextView();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.headerview_upload_text));
	}
	
	private void initData() {
		mContext = this;
		activityId = getIntent().getLongExtra("id", 0);
		isOpusResult = getIntent().getBooleanExtra("isOpusResult", false);
		MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		mNetImpl = new ActivityNetImpl((AppContext)getApplication(), httpUtils);
		itemNameList.add(getString(R.string.classfile_veido_record));
		itemNameList.add(getString(R.string.classfile_vedio_local));
		tvRight.setOnClickListener(mUploadClickListener);
		gv_main.setOnItemClickListener(gridViewClickListener);
		initGridView();
	}
	
	private void initGridView(){
		
		if(mAdapter == null){
			mAdapter = new MyAdapter();
			// setMax ignores values of 0 or less, so a "maxSize" of 0 leaves the adapter's cap at
			// 9 while MAX_FILE_SIZE holds 0.
			mAdapter.setMax(MAX_FILE_SIZE);
			gv_main.setAdapter(mAdapter);
		}else{
			mAdapter.setMax(MAX_FILE_SIZE);
			mAdapter.notifyDataSetChanged();
		}
		
	}
	

	private   HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener(){

		@Override
		public boolean onClick(View view) {
			return false;
		}
		
	};


	private OnItemClickListener gridViewClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the trailing add cell opens the record/local popup, while fewer than max
			// videos are chosen.
			if (position == mBitmapList.size() && position < mAdapter.max) {
				bottomPopuWindow = new BottomPopuWindow(ChooseVideoActivity.this,view);
				bottomPopuWindow.setInitAdapter(itemNameList);
				bottomPopuWindow.setListViewItemListener(itemClickListener);
				bottomPopuWindow.show();
			}
			
		}
		
	};
	
	private OnItemClickListener  itemClickListener= new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow itemNameList; any other position does nothing.
			switch(position){
			case 0://拍摄
				bottomPopuWindow.dismiss();
				video();
				break;
			case 1://本地的
				bottomPopuWindow.dismiss();
				localVedio();
				break;
			}
			
		}
	};
	
	
	
	private OnClickListener mUploadClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			uploadClick();
			
		}
		
	};
	
	
	



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so every OK result, from recording or from the local picker,
		// is handled the same way.
		if(resultCode == RESULT_OK){
			ClassFilePathDTO dto = new ClassFilePathDTO();
			// PathParser turns the returned Uri into a file path; when the path is null, nothing
			// is added and the two lists stay aligned.
			String path =  PathParser.getPath(this, data.getData());
			if(path != null){
				dto.setPath(path);
				File  file = new File(path);
				dto.setSize( file.length());
				dto.setName(FileUtils.getFileName(file));
				dto.setSuffix(FileUtils.getExt(path));
				// MICRO_KIND requests the smallest thumbnail; the platform returns null when it
				// cannot read a frame, and that null is stored at the same index as the DTO.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				mBitmapList.add(bitmap);
				mFilePathList.add(dto);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	

	//根据后缀判断出是否是图片
	private boolean isPic(String path){
		// Splits on a literal dot and compares the last piece ignoring case, so "clip.final.PNG"
		// matches; a path without a dot is compared whole.
		String[] subs = path.split("\\.");
		String suff = subs[subs.length-1];
		String[] str = {"png","gif","jpg","jpeg","bmp"};
		for(String  s:str){
			if(s.equalsIgnoreCase(suff)){
				return true;
			}
		}
		return false;
	}
	
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mBitmapList.size() + 1;
		}
		@Override
		public Object getItem(int position) {
			// Returns null for every position, and getItemId returns 0; the grid's click listener
			// uses only the position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Defaults to 9 and only accepts a positive value through setMax.
		 */
		private int max = 9;

		public void setMax(int max) {
			if(max > 0){
				this.max = max;
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if (position == mBitmapList.size()) {
				view = View.inflate(mContext, R.layout.item_published_grida,
						null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With max videos, for example 9 of 9, the add icon is hidden, and the grid click
				// listener's position < max check keeps the popup closed.
				if (position == max) {
					imageView.setVisibility(View.GONE);
				}
			} else {
				view = View.inflate(mContext, R.layout.item_class_file_video,
						null);
				ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
				ImageView imageView_del = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
				imageView.setImageBitmap(mBitmapList.get(position));
				imageView_del.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the same index from both lists so that they stay aligned;
						// position is the one captured when the view was built.
						mFilePathList.remove(position);
						mBitmapList.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}
	}
	

	private void localVedio(){
		
		UIhelper.startTakeVideo(this);
		
	}
	
	private void video() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
		// The result path is still read from data.getData() in onActivityResult, not from returned
		// data.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 0);
	}
	
	//点击上传按钮
	private void uploadClick(){
		if(!checkEmpty()){
			for (ClassFilePathDTO dto : mFilePathList) {
				uploadFile(dto);
			}

			//如果是成果限定下载页面
			if(isOpusResult){
				UIhelper.gotoClassFilesDown(ChooseVideoActivity.this, 5);
			}else{
				UIhelper.gotoClassFilesDown(ChooseVideoActivity.this, 3);
			}
			// finish() follows the upload loop directly, so upload results are not awaited here.
			finish();
		}else{
			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		}
		
	}
	
	//上传文件
	private void uploadFile(ClassFilePathDTO dto){
		Map<String,Object>  map = new HashMap<String, Object>();
		map.put("id", activityId);
		if(isOpusResult){
			mNetImpl.uploadOpusResultVideo(map, dto);
		}else{
			mNetImpl.uploadOpusVideo(map, dto);
		}
	}
	
    //判空
	private boolean checkEmpty(){
		return mFilePathList.isEmpty();
	}
	
}
