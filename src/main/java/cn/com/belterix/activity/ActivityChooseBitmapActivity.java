/*
 * Lets the user gather pictures from the camera or a picture chooser into the shared path list
 * Bimp.drr, shows them through a GridAdapter, and then uploads each path. Tapping the grid either
 * opens a bottom popup that offers the two sources or opens the picture viewer at the tapped
 * index. Camera results come back in onActivityResult and are appended to Bimp.drr. The header's
 * upload button turns each path into a ClassFilePathDTO and sends it through ActivityApiImpl, then
 * opens the class files screen and finishes. Bimp.destory() runs when the screen is destroyed.
 */
package cn.com.belterix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFilePathDTO;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.util.CollectionUtils;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ActivityChooseBitmapActivity extends BaseActivity {
    @Bind(R.id.gv_main)
    GridView gv_main;
    private HeaderView mHeaderView;
    private TextView tvRight;

    private GridAdapter mAdapter;
    private long activityId;
    private boolean isOpusResult;
    /**
     * Path returned by the camera launcher. It is read back when the camera result with request
     * code 1 arrives, so it must be set before that result.
     */
    private String mPhotoPath;
    /**
     * Upper bound for grid positions that react to taps, also handed to the adapter as its limit.
     * It is 9 unless the intent carries "maxSize".
     */
    private int MAX_FILE_SIZE = 9;

    private ActivityApiImpl api = new ActivityApiImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_file_main);
        initHeaderView(savedInstanceState);
        // Intent extras: "id" defaults to 0, "isOpusResult" defaults to false, and "maxSize" keeps
        // 9 when absent.
        activityId = getIntent().getLongExtra("id", 0);
        isOpusResult = this.getIntent().getBooleanExtra("isOpusResult", false);
        MAX_FILE_SIZE = this.getIntent().getIntExtra("maxSize", MAX_FILE_SIZE);
        // mOnItemClickListener is a field initializer, so it is already set by the time onCreate
        // runs.
        gv_main.setOnItemClickListener(mOnItemClickListener);

        mAdapter = new GridAdapter(this);
        mAdapter.setMax(MAX_FILE_SIZE);
        gv_main.setAdapter(mAdapter);
    }

    /**
     * 初始化标题栏
     *
     */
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
        // The header's operate text view serves as the upload button.
        tvRight = mHeaderView.getOperateTextView();
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(getString(R.string.headerview_upload_text));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadClick();
            }
        });
    }

    private void startActionCamera() {
        mPhotoPath = UIhelper.startActionCamera(this, "start_from_opus");
    }

    private void startTakePicture() {
        // Both branches pass the same label; the final flag always equals isOpusResult.
        if (isOpusResult) {
            UIhelper.startTakePicture(this, "start_from_opus", true);
        } else {
            UIhelper.startTakePicture(this, "start_from_opus", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and the path added is the one stored by
        // startActionCamera. It is appended only while Bimp.drr holds fewer than 9 paths;
        // otherwise the result is ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (Bimp.drr.size() < 9) {
                Bimp.drr.add(mPhotoPath);
                mAdapter.update();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws the grid from the shared Bimp state each time a new intent is delivered to this
        // instance.
        mAdapter.update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.destory();
    }

    private void uploadClick() {
        // With no paths, it shows a warning and stays on the screen. Otherwise it uploads each
        // path in list order, opens the next screen with 5 when isOpusResult is set and 3
        // otherwise, and finishes.
        if (CollectionUtils.isEmpty(Bimp.drr)) {
            FoxToast.showWarning(this, R.string.classfile_select_no, Toast.LENGTH_SHORT);
            return;
        }
        for (String filePath : Bimp.drr) {
            uploadFile(filePath);
        }
        if (isOpusResult) {
            UIhelper.gotoClassFilesDown(this, 5);
        } else {
            UIhelper.gotoClassFilesDown(this, 3);
        }
        finish();
    }

    private void uploadFile(String filePath) {
        ClassFilePathDTO classFilePathDTO = new ClassFilePathDTO();
        classFilePathDTO.setPath(filePath);
        // Name is the text between the last "/" and the last "."; for "/sdcard/a/pic.jpg" that is
        // "pic". A file name with no "." is taken whole.
        String name = FileUtils.getFileName(new File(filePath));
        classFilePathDTO.setName(name);
        // Suffix is everything after the last ".", so "/sdcard/a/pic.jpg" gives "jpg". With no
        // ".", lastIndexOf returns -1 and the whole path becomes the suffix.
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        classFilePathDTO.setSuffix(suffix);

        File file = new File(filePath);
        // Size is set only when the file exists; otherwise the DTO keeps its initial size.
        if (file.exists()) {
            classFilePathDTO.setSize(file.length());
        }
        // The third argument is 1 here, while the file-choosing screen passes 0.
        api.uploadOpus(isOpusResult, activityId, 1, classFilePathDTO);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps at or beyond MAX_FILE_SIZE are ignored. A tap at index Bimp.bmp.size(), one
            // past that list's last entry, opens the source popup; any lower index opens the
            // viewer there.
            if (position < MAX_FILE_SIZE) {
                if (position == Bimp.bmp.size()) {
                    // The popup is built on the first tap and reused afterwards.
                    if (window == null) {
                        window = new BottomPopuWindow(ActivityChooseBitmapActivity.this, view);
                        // Menu entries come from R.array.takePicOps, and their order must match
                        // the switch below: 0 is the camera, 1 is the picture chooser.
                        List<String> list = Arrays.asList(ActivityChooseBitmapActivity.this.getResources().getStringArray(R.array.takePicOps));
                        window.setInitAdapter(list);
                        window.setListViewItemListener(popItemClickListener);
                    }
                    window.show();
                } else {
                    UIhelper.lookPictureAtIndex(ActivityChooseBitmapActivity.this, position);
                }
            }
        }

        BottomPopuWindow window;

        private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        startActionCamera();
                        break;
                    case 1:
                        startTakePicture();
                        break;
                }
                // Any other index only closes the popup.
                window.dismiss();
            }
        };
    };
}
