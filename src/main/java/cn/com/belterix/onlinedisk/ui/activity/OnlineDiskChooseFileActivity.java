/*
 * Lets the user gather local files, pick a destination folder and queue the files for upload to
 * the online disk. Paths arrive from the launching intent's stream extra or from the FileExp
 * picker. fillFileList turns each path into a ClassFilePathDTO in mFilePathList, which the grid
 * adapter shows along with one extra trailing cell for adding more. The path row opens
 * OnlineDiskPathActivity to change folderId. getSpaceSuccess stores the free space that
 * uploadClick checks before it hands each file to OnlineDiskApiImpl and closes the screen.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.app.Activity;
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
import cn.com.belterix.clover.view.FileExp;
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

public class OnlineDiskChooseFileActivity extends BaseActivity implements IOnlinediskUploadView {

    /**
     * The adapter, item clicks, the picker's count extra and uploadClick all read this list, so
     * any change to it must be followed by notifyDataSetChanged.
     */
    private List<ClassFilePathDTO> mFilePathList = new ArrayList<ClassFilePathDTO>();
    private Context mContext;
    @Bind(R.id.gv_main)
    GridView gv_main;
    private FileAdapter mAdpater;
    private HeaderView mHeaderView;
    @Bind(R.id.ll_path)
    RelativeLayout ll_path;
    @Bind(R.id.tv_path)
    TextView tv_path;
    /**
     * Destination folder id sent with every upload; onCreate overwrites it from the intent and
     * falls back to this default when the extra is missing or empty, and a path-picker result can
     * replace it.
     */
    private String folderId = "document";

    private String folderName = "";

    private final int REQUEST_PATH = 110;
    /**
     * Largest number of files to collect; the intent's maxSize extra overrides the default of 9,
     * and the adapter hides the add cell's image once the list reaches this count.
     */
    private int MAX_FILE_SIZE = 9;

    @Bind(R.id.tv_upload)
    TextView tvRight;

    @Bind(R.id.pb_onlinedisk_space)
    ProgressBar pb_onlinedisk_space;
    @Bind(R.id.tv_onlinedisk_space)
    TextView tv_onlinedisk_space;
    private OnlineDiskApiImpl api = new OnlineDiskApiImpl();
    /**
     * When true and no stream paths were supplied, onCreate opens the picker straight away.
     */
    private boolean fromYunpan = false;

    /**
     * Remaining disk space from the last space callback; it stays 0 until then.
     */
    private long freeSize;
    
    private OnlinediskUploadPresenter mPresenter = new OnlinediskUploadPresenter(this);
    
    /**
     * Raw stream extra read as a string; it may hold several comma-separated paths.
     */
    private String uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_disk_choose_file);

        initHeaderView(savedInstanceState);
        mContext = this;
        MAX_FILE_SIZE = getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
        folderId = getIntent().getStringExtra("folderId");
        folderName = getIntent().getStringExtra("folderName");
        fromYunpan = getIntent().getBooleanExtra("fromYunpan", false);
        uri = getIntent().getStringExtra(Intent.EXTRA_STREAM);
        // Runs before the adapter is created, so preloaded paths are already in the list when the
        // grid first draws and when the fromYunpan check below counts them.
        initUri();

        // Requests disk usage; freeSize and the space bar are filled in only when getSpaceSuccess
        // is called.
        mPresenter.getSpage();

        gv_main.setOnItemClickListener(mOnItemClickListener);
        mAdpater = new FileAdapter();
        gv_main.setAdapter(mAdpater);

        // Defaults are applied after the intent values were read because getStringExtra returns
        // null for absent extras.
        if (StringUtils.isEmpty(folderName)) {
            folderName = "全部文件";
        }
        if (StringUtils.isEmpty(folderId)) {
            folderId = "document";
        }
        tv_path.setText("上传到：" + folderName);
        ll_path.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OnlineDiskPathActivity.class);
                startActivityForResult(intent, REQUEST_PATH);
            }
        });
        // The picker is skipped when paths came in the stream extra; if the user cancels this
        // picker with nothing chosen, onActivityResult finishes the activity.
        if (fromYunpan && mFilePathList.size() == 0) {
            Intent intent = new Intent();
            intent.setClass(this, FileExp.class);
            intent.putExtra("max_count", MAX_FILE_SIZE);
            intent.putExtra("count", mFilePathList.size());
            startActivityForResult(intent, 8);
        }

    }

    /**
     * Splits on commas with no trimming; empty pieces are dropped by fillFileList.
     */
    private void initUri(){
        if(uri != null){
            String [] uriArr = uri.split(",");
            for (String uri : uriArr) {
                fillFileList(uri);
            }
        }
    }
    
    private void initHeaderView(Bundle savedInstanceState) {

        mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.classfile_tv_file));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

            @Override
            public boolean onClick(View v) {

                return false;
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                uploadClick();
            }
        });
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

            // The cell at index size is FileAdapter's trailing add cell; for example with 3 files,
            // position 3 opens the picker and positions 0 to 2 open that file locally.
            if (postion == mFilePathList.size()) {
                chooseFiles();
            } else {
                FileUtils.openLocalFile(mFilePathList.get(postion).getPath(), null, mContext);
            }

        }
    };

    /**
     * Passes both the limit and the current count to FileExp; the chosen paths come back in
     * onActivityResult under request code 8.
     */
    private void chooseFiles() {

        Intent intent = new Intent();
        intent.setClass(this, FileExp.class);
        intent.putExtra("max_count", MAX_FILE_SIZE);
        intent.putExtra("count", mFilePathList.size());
        startActivityForResult(intent, 8);
    }
    
    /**
     * Folder label stored on each DTO at upload time; only a path-picker result changes it.
     */
    String uploadPath = "全部文件";

    /**
     * Stops with a warning when nothing is selected or when the summed sizes exceed a known free
     * size; for example files of 3 MB and 2 MB total 5 MB, so with 4 MB free the upload is
     * refused, while with freeSize 0 it goes ahead.
     */
    private void uploadClick() {

        if (CollectionUtils.isEmpty(mFilePathList)) {
            FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
            return;
        }

        long fileTotalSize = 0;
        for (ClassFilePathDTO classFilePathDTO : mFilePathList) {
            fileTotalSize += classFilePathDTO.getSize();
        }
        // a free size of 0 means no limit is known, so the upload goes ahead
        if(!((freeSize > 0 && fileTotalSize <= freeSize) || freeSize == 0)){
            FoxToast.showWarning(this, "云盘空间不足", Toast.LENGTH_SHORT);
            return;
        }
        
        // Each file is queued separately with the current folderId and label, and the activity
        // finishes right after queuing.
        for (ClassFilePathDTO classFilePathDTO : mFilePathList) {
            classFilePathDTO.setUploadPath(uploadPath);
            uploadFile(classFilePathDTO);
        }
        FoxToast.showToast(this, "加入到上传列表", Toast.LENGTH_SHORT);
        finish();
    }

    private void uploadFile(ClassFilePathDTO classFilePathDTO) {

        // The second argument is always 0 here.
        api.uploadFiles(folderId, 0, classFilePathDTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 8 is the FileExp picker; picked paths are appended to the current list
            // rather than replacing it.
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    // 文件多选
                    List<String> files = data.getStringArrayListExtra("list_data");
                    if (!CollectionUtils.isEmpty(files)) {
                        for (String filePath : files) {
                            fillFileList(filePath);
                        }
                    }
                    mAdpater.notifyDataSetChanged();
                } else {
                    // A cancelled picker with an empty list closes the screen, so backing out of
                    // the auto-opened picker leaves no empty chooser behind.
                    if (mFilePathList.size() == 0) {
                        finish();
                    }
                }
                break;
            case REQUEST_PATH:
                if (resultCode == Activity.RESULT_OK) {
                    String resultId = data.getStringExtra("key_result_path");
                    // uploadPath takes the returned name even when the id is empty, but folderId
                    // and the shown label change only for a non-empty id.
                    uploadPath = data.getStringExtra("key_result_path_name");
                    if (StringUtils.isNotEmpty(resultId)) {
                        folderId = resultId;
                        tv_path.setText("上传到：" + uploadPath);
                    }
                }
                break;
        }

    }

    /**
     * Builds the DTO from the file on disk: the name loses only its last extension, so
     * report.v2.pdf becomes report.v2, and the size comes from File.length, which is 0 for a file
     * that does not exist.
     */
    private void fillFileList(String filePath) {

        if (!StringUtils.isEmpty(filePath)) {

            ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
            String suffix = FileUtils.getExt(filePath);
            File file = new File(filePath);
            String fileName = file.getName();
            if (fileName.lastIndexOf(".") > -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            long size = file.length();
            classFilePathDTO.setPath(filePath);
            classFilePathDTO.setSize(size);
            classFilePathDTO.setName(fileName);
            classFilePathDTO.setSuffix(suffix);
            classFilePathDTO.setType(getFileType(suffix));
            mFilePathList.add(classFilePathDTO);
        }

    }

    /**
     * Grid adapter over mFilePathList with one extra cell at the end for adding files; every
     * getView call inflates a fresh view without reusing convertView.
     */
    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mFilePathList.size() + 1;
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
            if (position == mFilePathList.size()) {

                view = View.inflate(mContext, R.layout.item_published_grida, null);
                ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
                image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                // The add cell sits at index size, so this hides its image once the list holds
                // exactly MAX_FILE_SIZE files; with the default 9, the tenth cell shows no image.
                if (position == MAX_FILE_SIZE) {
                    image.setVisibility(View.GONE);
                }

            } else {

                view = View.inflate(mContext, R.layout.item_class_file_files, null);
                ImageView delete = (ImageView) view.findViewById(R.id.item_grida_bt_delete);
                ImageView icon = (ImageView) view.findViewById(R.id.item_grida_image);
                TextView name = (TextView) view.findViewById(R.id.item_grida_tv_name);
                TextView size = (TextView) view.findViewById(R.id.item_grida_tv_size);
                icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                // 设置名称，大小
                name.setText(mFilePathList.get(position).getName() + "." + mFilePathList.get(position).getSuffix());
                size.setText(FileUtils.formatFileSize(mFilePathList.get(position).getSize()));

                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Removes by the position captured when this view was built, then redraws,
                        // which rebuilds every cell with its new position.
                        mFilePathList.remove(position);
                        mAdpater.notifyDataSetChanged();
                    }
                });

                // The icon follows the type set by getFileType; anything unmatched, including
                // LINK, gets the unknown-file icon.
                if (mFilePathList.get(position).getType() == Attachment.Type.DOC) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_doc));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PPT) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_ppt));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.TXT) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_txt));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.XLS) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_excel));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.ZIP) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_rar));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PNG) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_image));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.VIDEO) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_files_vedio));
                } else if (mFilePathList.get(position).getType() == Attachment.Type.PDF) {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_file_pdf));
                } else {
                    icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.file_icon_unknow));
                }
            }
            return view;
        }
    }

    @Override
    public void getSpaceSuccess(OnlineDiskSpaceResult result) {
        int progress = 0;
        // Guards against division by zero; for example 30 used of 120 gives 30 * 100 / 120 = 25
        // percent.
        if(result.getMaxSpace() > 0){
            progress = (int) (result.getUseSpace() * 100 / result.getMaxSpace());
        }
        pb_onlinedisk_space.setProgress(progress);
        // uploadClick compares the total size against this value; the text below shows the same
        // difference.
        freeSize = result.getMaxSpace() - result.getUseSpace();
        String canUseSpace = FileUtils.formatFileSize(result.getMaxSpace() - result.getUseSpace());
        tv_onlinedisk_space.setText("可用空间" + canUseSpace);
    }

    /**
     * Matches the suffix case-insensitively; image formats all map to PNG, audio and video formats
     * to VIDEO, and anything else, including an empty or null suffix, to LINK.
     */
    private Attachment.Type getFileType(String ext) {
        if ("pdf".equalsIgnoreCase(ext)) {
            return Attachment.Type.PDF;
        } else if (("ppt".equalsIgnoreCase(ext)) || ("pptx".equalsIgnoreCase(ext))) {
            return Attachment.Type.PPT;
        } else if (("xls".equalsIgnoreCase(ext)) || ("xlsx".equalsIgnoreCase(ext))) {
            return Attachment.Type.XLS;
        } else if (("doc".equalsIgnoreCase(ext)) || ("docx".equalsIgnoreCase(ext))) {
            return Attachment.Type.DOC;
        } else if ("txt".equalsIgnoreCase(ext)) {
            return Attachment.Type.TXT;
        } else if (("rar".equalsIgnoreCase(ext)) || ("zip".equalsIgnoreCase(ext))) {
            return Attachment.Type.ZIP;
        } else if (("png".equalsIgnoreCase(ext)) || ("gif".equalsIgnoreCase(ext)) || ("bmp".equalsIgnoreCase(ext))
                || ("jpg".equalsIgnoreCase(ext)) || ("jpeg".equalsIgnoreCase(ext))) {
            return Attachment.Type.PNG;
        } else if (("mp3".equalsIgnoreCase(ext)) || ("mp4".equalsIgnoreCase(ext)) || ("wav".equalsIgnoreCase(ext))
                || ("avi".equalsIgnoreCase(ext)) || ("mov".equalsIgnoreCase(ext)) || ("amv".equalsIgnoreCase(ext))
                || ("dmv".equalsIgnoreCase(ext)) || ("wmv".equalsIgnoreCase(ext)) || ("rmvb".equalsIgnoreCase(ext))
                || ("rm".equalsIgnoreCase(ext)) || ("3gp".equalsIgnoreCase(ext))) {
            return Attachment.Type.VIDEO;
        } else {
            return Attachment.Type.LINK;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tasks held by the presenter that onCreate started requesting from.
        mPresenter.clearTasks();
    }


}
