/*
 * Lets the user pick local files, lists them in a grid that ends with an add cell, and uploads
 * them all when the header's upload text is tapped. Tapping the add cell opens FileExp with
 * request code 8. Paths it returns become ClassFilePathDTO entries (name without extension,
 * suffix, size, and a Type taken from the suffix) that are appended to mFilePathList, which the
 * adapter reads directly. Upload sends each entry through ActivityNetImpl with the activity id
 * from the launching intent, opens the downloads page and finishes. initView must run before
 * initData, because initData attaches the upload listener to the header text view that initView
 * creates.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment.Type;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFileActivity extends FoxIocActivity {

	private HeaderView mHeaderView;
	private TextView  tvRight;
	private FileAdapter mAdpater;
	private Context mContext;
	/**
	 * Chosen files in display order; the adapter, the item-click check and the upload loop all
	 * read this list, and its size is always the index of the add cell.
	 */
	private List<ClassFilePathDTO> mFilePathList;
	//后台需要活动ID
	private long activityId;
	//是否是传成果的文件
	private boolean isOpusResult  = false;

	
	@ViewInject(id=R.id.gv_main)
	private GridView gv_main;
	@Inject
	private HttpUtils httpUtils;
	
	private ActivityNetImpl mNetImpl;
	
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
        mHeaderView.setTitle(getString(R.string.classfile_tv_file));
        mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
        tvRight =  mHeaderView.getOperateTextView();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.headerview_upload_text));
        
	}
	
	private void initData(){
		mContext = this;
		// Defaults to 0 when the caller sends no "id"; this value goes into every upload map.
		activityId = getIntent().getLongExtra("id", 0);
		isOpusResult = getIntent().getBooleanExtra("isOpusResult", false);
		// Keeps the field default of 9 unless the caller supplies "maxSize".
		MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		mNetImpl = new ActivityNetImpl((AppContext)getApplication(), httpUtils);
		mFilePathList = new ArrayList<ClassFilePathDTO>();
		tvRight.setOnClickListener(mUploadClickListener);
		gv_main.setOnItemClickListener(mOnItemClickListener);
		initList();
		
		
		
		
	}


	private void initList(){
		
		// The first call creates and attaches the adapter; later calls only refresh it.
		if(mAdpater == null){
			mAdpater = new FileAdapter();
			gv_main.setAdapter(mAdpater);
		}else{
			mAdpater.notifyDataSetChanged();
		}
	}
	
	

	/**
	 * Field initializers run at construction, so this default is already set when initData reads
	 * the intent.
	 */
	private int MAX_FILE_SIZE = 9;
	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener(){

		@Override
		public boolean onClick(View view) {
			// Returns false on every press; what HeaderView does with that result is decided
			// inside HeaderView.
			return false;
		}
		
	};
	
	
	private OnClickListener mUploadClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			uploadClick();
			
		}
		
	};
	


	
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// Only the trailing add cell reacts here; file cells handle deletion through their own
			// delete icon listener.
			if(postion == mFilePathList.size()){
				chooseFiles();
			}
			
			
		}

		
	};
	
	


	
	
	/**
	 * 本地文件
	 */
	private void chooseFiles() {
		Intent intent = new Intent();
		intent.setClass(this, FileExp.class);
		// Passes the cap and the number already chosen; request code 8 is the only code that
		// onActivityResult handles.
		intent.putExtra("max_count", MAX_FILE_SIZE);
		intent.putExtra("count", mFilePathList.size());
		// The "type_suff" extra is added only in result mode.
		if(isOpusResult)
			intent.putExtra("type_suff", "type_opus_result");
		startActivityForResult(intent, 8);
	
	}

	//点击上传按钮
	private void uploadClick(){
		// finish() follows the loop directly, so this code does not check whether the uploads
		// succeed.
		if(!checkEmpty()){
			for (ClassFilePathDTO dto : mFilePathList) {
				uploadFile(dto);
			}
			//如果是成果限定下载页面
			if(isOpusResult){
				// The value passed is 5 in result mode and 3 otherwise; UIhelper decides what each
				// value opens.
				UIhelper.gotoClassFilesDown(ChooseFileActivity.this, 5);
			}else{
				UIhelper.gotoClassFilesDown(ChooseFileActivity.this, 3);
			}
			
			finish();
		}else{
			FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
		}
		
	}
	
	//上传文件
	private void uploadFile(ClassFilePathDTO dto){
		// A new map for each file; "id" holds activityId, which is 0 when the intent had none.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("id", activityId);
		if(isOpusResult){
			mNetImpl.uploadOpusResult(map, dto);
		}else{
			mNetImpl.uploadOpus(map, dto);
		}
	}
	
	
	//判空
	private boolean checkEmpty(){
		return mFilePathList.size()==0;
	}
	
	
	//回调选择文件方法，拿到文件地址等信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 8:
				// A cancelled pick or any other result code leaves the list unchanged.
				if(resultCode == RESULT_OK){
					List<String> picList = data.getStringArrayListExtra("list_data");
					// A null or empty result adds nothing, and each blank path is skipped on its
					// own.
					if(!CollectionUtils.isEmpty(picList)){
						for(String p:picList){
							if(StringUtils.isEmpty(p))
								continue;
							ClassFilePathDTO dto = new ClassFilePathDTO();
							String suffix = FileUtils.getExt(p);
							File file = new File(p);
							String fileName = file.getName();
							// Cuts at the last dot, so "report.final.pdf" gives the name
							// "report.final"; a name with no dot stays whole. The adapter later
							// joins name and suffix to show the full name again.
							if(fileName.lastIndexOf(".") > -1){
								fileName = fileName.substring(0, fileName.lastIndexOf("."));
							}
							// File.length() returns 0 for a missing file, so such a path still
							// gets an entry, with size 0.
							long size = file.length();
							dto.setPath(p);
							dto.setSize(size);
							dto.setName(fileName);
							dto.setSuffix(suffix);
							dto.setType(getFileType(suffix));
							mFilePathList.add(dto);
						}
					}
					// Refreshes even when nothing was added.
					mAdpater.notifyDataSetChanged();
				}
				break;
		}
	
	}
	
	
	//根据文件后缀显示单独的Item
	private Type getFileType(String fileName){
		// The argument is the extension, not a file name. Matching ignores case, so "PDF" and
		// "pdf" both give PDF. Any extension not listed, including null, falls through to LINK.
		if("pdf".equalsIgnoreCase(fileName)){
			return Type.PDF;
		}else if("ppt".equalsIgnoreCase(fileName)||"pptx".equalsIgnoreCase(fileName)){
			return Type.PPT;
		}else if("xls".equalsIgnoreCase(fileName)||"xlsx".equalsIgnoreCase(fileName)){
			return Type.XLS;
		}else if("doc".equalsIgnoreCase(fileName)||"docx".equalsIgnoreCase(fileName)){
			return Type.DOC;
		}else if("txt".equalsIgnoreCase(fileName)){
			return Type.TXT;
		}else if("rar".equalsIgnoreCase(fileName)||"zip".equalsIgnoreCase(fileName)){
			return Type.ZIP;
		}else if("png".equalsIgnoreCase(fileName)||"gif".equalsIgnoreCase(fileName)
				||"bmp".equalsIgnoreCase(fileName)||"jpg".equalsIgnoreCase(fileName)||"jpeg".equalsIgnoreCase(fileName)){
			// All five image extensions share Type.PNG, which the adapter draws with the image
			// icon.
			return Type.PNG;
		}else if("mp3".equalsIgnoreCase(fileName)||"mp4".equalsIgnoreCase(fileName)
				||"wav".equalsIgnoreCase(fileName)||"avi".equalsIgnoreCase(fileName)||"mov".equalsIgnoreCase(fileName)
				||"amv".equalsIgnoreCase(fileName)||"dmv".equalsIgnoreCase(fileName)||"wmv".equalsIgnoreCase(fileName)
				||"rmvb".equalsIgnoreCase(fileName)||"rm".equalsIgnoreCase(fileName)||"3gp".equalsIgnoreCase(fileName)){
			// Audio extensions such as mp3 and wav are grouped under VIDEO as well.
			return Type.VIDEO;
		}else{
			return Type.LINK;
		}
	}
	
	
	//GridView的adapter--默认没有数据
	private	class FileAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// Adds one cell after the files for the add button, so with no files the grid shows
			// only that cell.
			return mFilePathList.size()+1;
		}


		@Override
		public Object getItem(int position) {
			
			return mFilePathList.get(position);
		}


		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/**
		 * Inflates a new view on every call; convertView is not reused.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if(position == mFilePathList.size()){//最后一个设为加号
				view = View.inflate(mContext, R.layout.item_published_grida, null);
				ImageView imageView = (ImageView)view.findViewById(R.id.item_grida_image);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// Once the list holds exactly MAX_FILE_SIZE files, for example 9 of 9, the add
				// cell stays in the grid but its icon is hidden.
				if(position == MAX_FILE_SIZE){
					imageView.setVisibility(View.GONE);
				}
			}else{
				view = View.inflate(mContext, R.layout.item_class_file_files, null);
				ImageView deleteView = (ImageView) view.findViewById(R.id.item_grida_bt_delete );
				ImageView imageView = (ImageView)view.findViewById(R.id.item_grida_image);
				TextView tvName = (TextView) view.findViewById(R.id.item_grida_tv_name);
				TextView tvSize = (TextView) view.findViewById(R.id.item_grida_tv_size);
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				tvName.setText(mFilePathList.get(position).getName()+"."+mFilePathList.get(position).getSuffix());
				tvSize.setText(FileUtils.formatFileSize(mFilePathList.get(position).getSize()));
				deleteView.setOnClickListener(new  OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the index captured when this view was built, then refreshes so
						// the cells are rebuilt with their new positions.
						mFilePathList.remove(position);
						mAdpater.notifyDataSetChanged();
					}
				});
				// The icon follows the Type set in onActivityResult; LINK and any other type get
				// the unknown-file icon.
				if(mFilePathList.get(position).getType() == Type.DOC){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_doc));
				}else if(mFilePathList.get(position).getType() == Type.PPT){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_ppt));
				}else if(mFilePathList.get(position).getType() == Type.TXT){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_txt));
				}else if(mFilePathList.get(position).getType() == Type.XLS){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_excel));
				}else if(mFilePathList.get(position).getType() == Type.ZIP){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_rar));
				}else if(mFilePathList.get(position).getType() == Type.PNG){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_image));
				}else if(mFilePathList.get(position).getType() == Type.VIDEO){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_files_vedio));
				}else if(mFilePathList.get(position).getType() == Type.PDF){
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_pdf));
				}else{
					imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.file_icon_unknow));
				}
			}
			
			return view;
		}
		
	}
	
}
