/*
 * Lets the user gather photos, mostly from the camera, into the static Bimp.drr list, shows how
 * much cloud-disk space is left, and queues each chosen path for upload into a chosen folder.
 * onCreate reads the limit and target folder from the intent, asks the presenter for space
 * figures, and opens the camera at once when nothing is selected. getSpaceSuccess fills the
 * progress bar and freeSize, which uploadClick checks against the summed file sizes before handing
 * each path to the api as a ClassFilePathDTO. Folder choice goes through OnlineDiskPathActivity
 * and returns in onActivityResult.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.onlinedisk.api.OnlineDiskApi;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskSpaceResult;
import cn.com.belterix.onlinedisk.presenter.OnlinediskUploadPresenter;
import cn.com.belterix.onlinedisk.ui.view.IOnlinediskUploadView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.FileUtils;

import java.io.File;

/**
 *          类说明: 手机上云 选择图片 Activity
 */
public class OnlinediskChooseImageActivity extends BaseActivity implements IOnlinediskUploadView {

    @Bind(R.id.gv_main)
    GridView gv_main;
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

    private HeaderView mHeaderView;
    /**
     * Replaced in onCreate by the "folderId" extra, which is null when the caller sends none, and
     * later by the id picked in the folder screen.
     */
    private String folderId = "document";  //文件夹id
    private String folderName = ""; //文件夹名称
    /**
     * Fallback for the "maxSize" extra; it caps both the grid adapter and which grid positions
     * react to taps.
     */
    private int MAX_FILE_SIZE = 9;
    private final int REQUEST_PATH = 110; //选择文件夹
    /**
     * Bytes left on the disk; it stays 0 until getSpaceSuccess runs, and uploadClick treats 0 as
     * no limit.
     */
    private long freeSize; //空闲空间大小

    private OnlineDiskApi api = new OnlineDiskApiImpl();
    private OnlinediskUploadPresenter mPresenter = new OnlinediskUploadPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinedisk_choose_image);
        initHeaderView(savedInstanceState);

        MAX_FILE_SIZE = getIntent().getIntExtra("maxSize",MAX_FILE_SIZE);
        folderId = getIntent().getStringExtra("folderId");
        folderName = getIntent().getStringExtra("folderName");

        // The space result comes back through getSpaceSuccess, so freeSize may still be 0 if the
        // user taps upload before it arrives.
        mPresenter.getSpage();


        gv_main.setOnItemClickListener(mOnItemClickListener);

        mAdapter = new GridAdapter(this);
        mAdapter.setMax(MAX_FILE_SIZE);
        gv_main.setAdapter(mAdapter);

        tv_path.setText("上传到：" + folderName);
        ll_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OnlinediskChooseImageActivity.this, OnlineDiskPathActivity.class);
                startActivityForResult(intent, REQUEST_PATH);
            }
        });

        // Bimp.drr is static and shared, so an empty selection means a fresh start and the camera
        // opens right away.
        if (Bimp.drr.size() == 0) {
            startTakePicture();
        }
    }

    private void initHeaderView(Bundle savedInstanceState) {
        mHeaderView = new HeaderView(this, ViewType.CHOOSE_UPLOAD_FILE);
        mHeaderView.onCreate(savedInstanceState);
        mHeaderView.setTitle(getString(R.string.classfile_tv_pic));
        mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
            @Override
            public boolean onClick(View view) {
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

    private void startTakePicture() {
        //启动相机进行拍照
        UIhelper.startTakePicture(OnlinediskChooseImageActivity.this, "start_from_onlinedisk", false);
    }

    private GridAdapter mAdapter;
    private String mPhotoPath;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps at or past the limit do nothing; the position equal to Bimp.bmp.size() is the
            // slot after the last picture and opens the camera, and any lower position opens that
            // picture's preview.
            if(position<MAX_FILE_SIZE){
                if (position == Bimp.bmp.size()) {
                    startTakePicture();
                } else {
                    UIhelper.lookPictureAtIndex(OnlinediskChooseImageActivity.this, position);
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && Bimp.drr.size() < 9) {
                Bimp.drr.add(mPhotoPath);
                mAdapter.update();
            }
            if (requestCode == REQUEST_PATH) {
                // uploadPath takes the returned name even when the id is empty, while folderId and
                // the label change only for a non-empty id.
                String resultId = data.getStringExtra("key_result_path");
                uploadPath = data.getStringExtra("key_result_path_name");
                if (StringUtils.isNotEmpty(resultId)) {
                    folderId = resultId;
                    tv_path.setText("上传到：" + uploadPath);
                }
            }
        }
    }

    @Override
    public void getSpaceSuccess(OnlineDiskSpaceResult result) {
        int progress = 0;
        // Skipping a zero maximum avoids dividing by zero; multiplying before dividing keeps
        // integer precision, e.g. 30 used of 120 gives 3000 / 120 = 25.
        if(result.getMaxSpace()>0){
            progress = (int)((result.getUseSpace()*100)/result.getMaxSpace());
        }

        pb_onlinedisk_space.setProgress(progress);
        //空闲空间，单位为byte
        freeSize = result.getMaxSpace()- result.getUseSpace();
        String canUseSpace = FileUtils.formatFileSize(result.getMaxSpace()- result.getUseSpace());
        tv_onlinedisk_space.setText("可用空间"+canUseSpace);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAdapter.update();

        // Coming back with an empty selection closes the screen instead of showing an empty grid.
        if (Bimp.drr.size() == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp.destory runs on the static selection shared with the grid and uploadClick, and
        // clearTasks on the presenter that getSpage started.
        Bimp.destory();
        mPresenter.clearTasks();
    }

    private void uploadClick() {
        if (CollectionUtils.isEmpty(Bimp.drr)) {
            FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
        } else {
            long fileTotalSize = 0;
            File file;
            for (String path : Bimp.drr) {
                file = new File(path);
                fileTotalSize += file.length();
            }
            // Upload goes ahead when the total fits in freeSize or freeSize is 0; e.g. 120 MB of
            // files against 100 MB free shows the warning, and so does a negative freeSize, when
            // used space exceeds the maximum.
            if ((freeSize > 0 && fileTotalSize <= freeSize)||freeSize==0) {
                for (String path : Bimp.drr) {
                    uploadFile(path);
                }

                FoxToast.showToast(this, "加入到上传列表", Toast.LENGTH_SHORT);
                finish();
            }else{
                FoxToast.showWarning(OnlinediskChooseImageActivity.this, "云盘空间不足", Toast.LENGTH_SHORT);
            }
        }

    }

    //添加到上传列表
    private void uploadFile(String path) {
        ClassFilePathDTO dto = new ClassFilePathDTO();
        dto.setPath(path);
        // A file name with no "." is taken whole.
        String name = FileUtils.getFileName(new File(path));
        dto.setName(name);
        // With no "." lastIndexOf gives -1, so the suffix is the whole path; a dot only in a
        // folder name, as in /a.b/photo, gives b/photo.
        String suffix = path.substring(path.lastIndexOf(".") + 1);
        dto.setSuffix(suffix);
        File file = new File(path);
        if (file.exists()) {
            dto.setSize(file.length());
        }
        //uploadPath 添加到上传列表 返回到上传列表显示
        dto.setUploadPath(uploadPath);
        api.uploadFiles(folderId, 0, dto);
    }

    /**
     * Display name of the target folder, sent with every DTO; replaced by the name returned from
     * the folder screen.
     */
    String uploadPath = "全部文件";
}
