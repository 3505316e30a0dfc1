/*
 * Lets the user gather local files, pick a cloud-disk folder and queue the files for upload. The
 * activity opens a file picker, and its result is turned into ClassFilePathDTO entries in
 * mFilePathList. FileAdapter shows those entries in the grid with a trailing "add" tile. A
 * separate path picker changes folderId and uploadPath. The presenter's space result fills
 * freeSize, which uploadClick checks against the total file size before it hands each entry to
 * OnlineDiskApiImpl and finishes.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskUploadPresenter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskUploadView;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the disk-space result through the IOnlinediskUploadView callback getSpaceSuccess.
 */
public class OnlinediskChooseDocumentActivity extends BaseActivity implements IOnlinediskUploadView{
	private Context mContext;
	private HeaderView mHeaderView;
	
	@Bind(R.id.gv_main)
	GridView gv_main;
	private FileAdapter mAdpater;
	private List<ClassFilePathDTO> mFilePathList = new ArrayList<ClassFilePathDTO>();
	@Bind(R.id.ll_path)
	RelativeLayout ll_path;
	@Bind(R.id.tv_path)
	TextView tv_path;
	@Bind(R.id.tv_upload)
    TextView tvRight;
	@Bind(R.id.pb_onlinedisk_space)
    ProgressBar pb_onlinedisk_space;
    @Bind(R.id.tv_onlinedisk_space)
    TextView tv_onlinedisk_space;
	
	/**
	 * onCreate replaces this default with the intent's folderId extra, and REQUEST_PATH results
	 * replace it again.
	 */
	private String folderId="document";//初始默认文档路径 id
	private String folderName="";
	/**
	 * This is a count of files, not a size in bytes: it goes to the picker as max_count, and the
	 * adapter hides the add tile once this many files are listed.
	 */
	private int MAX_FILE_SIZE = 9;
	private int chooseFileType;
	private OnlineDiskApiImpl api = new OnlineDiskApiImpl();
	private OnlinediskUploadPresenter mPresenter = new OnlinediskUploadPresenter(this);
	/**
	 * Holds max minus used space from getSpaceSuccess. It stays 0 until that callback arrives, and
	 * uploadClick treats 0 as no limit.
	 */
	private long freeSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinedisk_choose_document);
		this.mContext = this;
		MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
		folderId = getIntent().getStringExtra("folderId");
		folderName = getIntent().getStringExtra("folderName");
		chooseFileType = getIntent().getIntExtra("chooseFileType", 0);
		// The space figures come back through getSpaceSuccess, which fills the progress bar, the
		// label and freeSize.
		mPresenter.getSpage();
		initHeaderView(savedInstanceState);
		
		gv_main.setOnItemClickListener(mOnItemClickListener);
		
		mAdpater = new FileAdapter();
		gv_main.setAdapter(mAdpater);
		// The list is a fresh field and is not restored from savedInstanceState, so this branch
		// runs on every create and opens the picker at once.
		if(mFilePathList.size() == 0){
			Intent intent = new Intent();
            intent.setClass(OnlinediskChooseDocumentActivity.this, ClassifyFileManagerActivity.class);
            intent.putExtra("chooseFileType", chooseFileType);
            intent.putExtra("max_count", MAX_FILE_SIZE);
            intent.putExtra("count", mFilePathList.size());
            startActivityForResult(intent, 8);
		}
		tv_path.setText("上传到："+folderName);
		ll_path.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OnlineDiskPathActivity.class);
				// The result comes back in onActivityResult under REQUEST_PATH.
				startActivityForResult(intent, REQUEST_PATH);
			}
		});
	}
	private void initHeaderView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
        mHeaderView.onCreate(savedInstanceState);
        // Values other than 0, 1 and 2 leave the header title unset.
        if(chooseFileType == 0){
        	mHeaderView.setTitle(getString(R.string.classfile_tv_file));
        }
        else if(chooseFileType == 1){
            mHeaderView.setTitle(getString(R.string.classfile_tv_music));
        }
        else if(chooseFileType == 2){
            mHeaderView.setTitle(getString(R.string.classfile_tv_video));
        }
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
                
                // Returning false leaves header button handling to HeaderView's own logic.
                return false;
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadClick();
			}
		});
    }
	private void chooseFiles(){
        Intent intent = new Intent();
        intent.setClass(OnlinediskChooseDocumentActivity.this, ClassifyFileManagerActivity.class);
        intent.putExtra("chooseFileType", chooseFileType);
        intent.putExtra("max_count", MAX_FILE_SIZE);
        // count tells the picker how many files are already chosen, so it can enforce max_count
        // against the total.
        intent.putExtra("count", mFilePathList.size());
        startActivityForResult(intent, 8);
    }
	private void uploadClick() {
		if(CollectionUtils.isEmpty(mFilePathList)){
			FoxToast.showWarning(this,R.string.classfile_select_no,Toast.LENGTH_SHORT);
		}else{
			// Sums the byte sizes read from File.length when the files were picked.
			long fileTotalSize=0;
			for(ClassFilePathDTO classFilePathDTO:mFilePathList){
				fileTotalSize+=classFilePathDTO.getSize();
			}
			// Example: with freeSize 100 and a total of 120, the check fails and the warning
			// shows. With freeSize 0 (no reply yet), any total passes. A negative freeSize, when
			// used space exceeds the max, always fails.
			if((freeSize>0&&fileTotalSize<=freeSize)||freeSize==0){
				for(ClassFilePathDTO classFilePathDTO:mFilePathList){
					// Each entry carries the folder's display name, while the upload call itself
					// uses folderId.
					classFilePathDTO.setUploadPath(uploadPath);
					uploadFile(classFilePathDTO);
				}
				FoxToast.showToast(this,"加入到上传列表",Toast.LENGTH_SHORT);
				// Finishing right after queuing leaves the transfer itself to the API layer.
				finish();
			}else{
				FoxToast.showWarning(this,"云盘空间不足",Toast.LENGTH_SHORT);
			}
		}
	}
	private void uploadFile(ClassFilePathDTO classFilePathDTO){
		// Each file is queued separately under the current folderId.
		api.uploadFiles(folderId,0, classFilePathDTO);
	}
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The add tile always sits at index size, one past the last file.
            if (position == mFilePathList.size()) {//添加文件
            	chooseFiles();
            } else {//浏览文件
            	FileUtils.openLocalFile(mFilePathList.get(position).getPath(), null, mContext);
            }
        }
    };
	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra slot is the trailing add tile, so an empty list still shows one tile.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if(position == mFilePathList.size()){
				view = View.inflate(mContext, R.layout.item_published_grida, null);
				ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
	                    R.drawable.icon_addpic_unfocused));
				// Example: with MAX_FILE_SIZE 9 and nine files, the tile sits at position 9 and
				// its image is hidden.
				if(position == MAX_FILE_SIZE){
					image.setVisibility(View.GONE);
				}
			}
			else{
				view = View.inflate(mContext, R.layout.item_class_file_files, null);
				ImageView delete = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
				ImageView icon = (ImageView) view.findViewById(R.id.item_grida_image);
				TextView name = (TextView) view.findViewById(R.id.item_grida_tv_name);
				TextView size = (TextView) view.findViewById(R.id.item_grida_tv_size);
				// This placeholder is always overwritten by the type-specific icon below.
				icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
	                    R.drawable.icon_addpic_unfocused));
				// Rejoins the base name and suffix that onActivityResult split apart.
				name.setText(mFilePathList.get(position).getName()+"."+mFilePathList.get(position).getSuffix());
				size.setText(FileUtils.formatFileSize(mFilePathList.get(position).getSize()));
				
				
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the position captured when this view was built.
						// notifyDataSetChanged rebuilds every view, so the remaining items get new
						// positions.
						mFilePathList.remove(position);
						mAdpater.notifyDataSetChanged();
					}
				});
				// The chain follows the Attachment.Type values from getFileType. LINK, the
				// fallback type, gets the unknown-file icon.
				if(mFilePathList.get(position).getType() == Attachment.Type.DOC){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_doc));
                }else if(mFilePathList.get(position).getType() == Attachment.Type.PPT){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_ppt));
                }else if(mFilePathList.get(position).getType() == Attachment.Type.TXT){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_txt));
                }else if(mFilePathList.get(position).getType() == Attachment.Type.XLS){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_excel));
                }
                else if(mFilePathList.get(position).getType() == Attachment.Type.ZIP){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_rar));
                }
                else if(mFilePathList.get(position).getType() == Attachment.Type.PNG){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_image));
                }
                else if(mFilePathList.get(position).getType() == Attachment.Type.VIDEO){
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_files_vedio));
                }
                else if (mFilePathList.get(position).getType() == Attachment.Type.PDF) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_file_pdf));
                }else{
                	icon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.file_icon_unknow));
                }
			}
			return view;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent result){
		super.onActivityResult(requestCode, resultCode, result);
		switch(requestCode){
		case 8:
            if (resultCode == RESULT_OK) {
                // The picker returns absolute paths under list_data. Blank entries are skipped.
                List<String> files = result.getStringArrayListExtra("list_data");
                if(!CollectionUtils.isEmpty(files)){
                	for(String originalPath:files){
                		if(StringUtils.isEmpty(originalPath)){
                            continue;
                        }
                		ClassFilePathDTO classFilePathDTO=new ClassFilePathDTO();
                		String suffix = FileUtils.getExt(originalPath);
                        File file = new File(originalPath);
                        String name = file.getName();
                        // Strips only the text after the last dot, so "a.b.txt" keeps the name
                        // "a.b". A name with no dot is kept whole.
                        if(name.lastIndexOf(".")>-1){
                        	name = name.substring(0, name.lastIndexOf("."));
                        }
                        // File.length returns 0 for a path that does not exist, so such a file
                        // counts as empty in the space check.
                        long size = file.length();
                        classFilePathDTO.setPath(originalPath);
                        classFilePathDTO.setSize(size);
                        classFilePathDTO.setName(name);
                        classFilePathDTO.setSuffix(suffix);
                        classFilePathDTO.setType(getFileType(suffix));
                        // Entries are appended, so repeated picks add up and nothing removes
                        // duplicates.
                        mFilePathList.add(classFilePathDTO);
                	}
                }
                mAdpater.notifyDataSetChanged();
                // An OK result that leaves the list empty, as on the first automatic pick with
                // nothing chosen, closes the activity.
                if(mFilePathList.size()==0){
                    finish();
                }
            }
            break;
        case REQUEST_PATH:
			if(resultCode == RESULT_OK) {
				String resultId = result.getStringExtra("key_result_path");
				// uploadPath takes the returned name even when the id is empty, but folderId and
				// the label change only when an id comes back.
				uploadPath=result.getStringExtra("key_result_path_name");
				if(StringUtils.isNotEmpty(resultId) ) {
					folderId=resultId;
					tv_path.setText("上传到："+uploadPath);
				}
			}
			break;
		}
	}
	private final int REQUEST_PATH = 110;
	/**
	 * The default display name is stored on each entry if the user never opens the path picker.
	 */
	String uploadPath="全部文件";
	@Override
	public void getSpaceSuccess(OnlineDiskSpaceResult data) {
		int progress = 0;
		if(data.getMaxSpace() > 0){
			// Example: used 30 and max 120 give 3000 / 120 = 25 percent. The max > 0 guard avoids
			// dividing by zero and leaves the bar at 0.
			progress = (int) ((data.getUseSpace() * 100)/data.getMaxSpace());
		}
		pb_onlinedisk_space.setProgress(progress);
		// This can be negative when used space exceeds the max, and uploadClick then refuses every
		// upload.
		freeSize = data.getMaxSpace() - data.getUseSpace();
		String	canUseSpace = FileUtils.formatFileSize(data.getMaxSpace() - data.getUseSpace());
		tv_onlinedisk_space.setText("可用空间" + canUseSpace);
	}
	private Attachment.Type getFileType(String suffix) {
        // Matching ignores case, so "PDF" and "pdf" both map to PDF. A null suffix matches nothing
        // and falls through to LINK, as does any unlisted extension. Audio formats such as mp3 and
        // wav are grouped under VIDEO.
        return "pdf".equalsIgnoreCase(suffix) ? Attachment.Type.PDF :
               ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix)) ? Attachment.Type.PPT :
               (("xls".equalsIgnoreCase(suffix)  || "xlsx".equalsIgnoreCase(suffix))) ? Attachment.Type.XLS :
               (("doc".equalsIgnoreCase(suffix)  || "docx".equalsIgnoreCase(suffix))) ? Attachment.Type.DOC :
               ("txt".equalsIgnoreCase(suffix) ? Attachment.Type.TXT :
               (("rar".equalsIgnoreCase(suffix)  || "zip".equalsIgnoreCase(suffix))) ? Attachment.Type.ZIP :
               (("png".equalsIgnoreCase(suffix)  || "gif".equalsIgnoreCase(suffix)
                       || "bmp".equalsIgnoreCase(suffix)|| "jpg".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix))) ? Attachment.Type.PNG :
                      (("mp3".equalsIgnoreCase(suffix)  || "mp4".equalsIgnoreCase(suffix)|| "wav".equalsIgnoreCase(suffix)
                              || "avi".equalsIgnoreCase(suffix)|| "mov".equalsIgnoreCase(suffix)|| "amv".equalsIgnoreCase(suffix)
                              || "dmv".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix)|| "rmvb".equalsIgnoreCase(suffix)
                              || "rm".equalsIgnoreCase(suffix) || "3gp".equalsIgnoreCase(suffix))) ? Attachment.Type.VIDEO :
               Attachment.Type.LINK);

    }
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the presenter's tasks once the activity is destroyed.
		mPresenter.clearTasks();
	}
}
