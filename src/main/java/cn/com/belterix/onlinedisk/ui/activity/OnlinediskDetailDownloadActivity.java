package cn.com.belterix.onlinedisk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.api.OnlineDiskApiImpl;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;

import java.io.File;

/**
 * A file of the online disk that is not a picture ("file_bean", "isCloud"): its name, size and
 * date, with download (through the transfer list, module 14) and, once it is on the phone, open.
 * Preview opens the file's preview page (OnlinediskDetailActivity).
 */
public class OnlinediskDetailDownloadActivity extends BaseActivity implements View.OnClickListener {

    private OnlineDiskFileBean bean;
    private boolean isCloud;
    private String savePath;
    private Button btnDownload;
    private ProgressBar progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RemotoObserver observer = new RemotoObserver() {
        @Override
        public void onRemoteStatusChanged(final RemoteManager manager, OperatingStatus type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinedisk_detail_download);
        Bundle extras = getIntent().getExtras();
        if (extras == null || extras.getSerializable("file_bean") == null) {
            finish();
            return;
        }
        bean = (OnlineDiskFileBean) extras.getSerializable("file_bean");
        isCloud = extras.getBoolean("isCloud", false);
        String appId = isCloud ? "YOUR_CLOUD_APP_ID" : "YOUR_DISK_APP_ID";
        savePath = Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), appId);

        ((TextView) findViewById(R.id.header_title)).setText(R.string.online_disk_file_detail);
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_file_name)).setText(bean.getFileName());
        ((TextView) findViewById(R.id.tv_file_size)).setText(FileUtils.formatFileSize(bean.getFileSize()));
        ((TextView) findViewById(R.id.tv_file_time)).setText(bean.getScrq());
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        btnDownload = (Button) findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(this);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        AppContext.getInstance().getRemoteManager().registerRemoteObserver(observer);
        updateState();
    }

    private File localFile() {
        return new File(savePath, bean.getFileName());
    }

    private RemoteJob queuedJob() {
        for (RemoteJob job : AppContext.getInstance().getRemoteManager().getQueuedRemotes(14)) {
            if (job.getClassFile() != null && bean.getId().equals(job.getClassFile().getId())) {
                return job;
            }
        }
        return null;
    }

    private void updateState() {
        RemoteJob job = queuedJob();
        if (job != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(job.getProgress());
            btnDownload.setEnabled(false);
            btnDownload.setText(R.string.online_disk_downloading);
        } else if (bean.isDown() || localFile().exists()) {
            bean.setDown(true);
            bean.setFilepath(localFile().getAbsolutePath());
            progressBar.setVisibility(View.GONE);
            btnDownload.setEnabled(true);
            btnDownload.setText(R.string.online_disk_open);
        } else {
            progressBar.setVisibility(View.GONE);
            btnDownload.setEnabled(true);
            btnDownload.setText(R.string.online_disk_operate_download);
        }
    }

    private void download() {
        ClassFileDTO dto = new ClassFileDTO();
        dto.setId(bean.getId());
        dto.setName(bean.getFileName());
        dto.setFilePath(savePath);
        dto.setNotityStatus(2);
        dto.setUrl(new OnlineDiskApiImpl().getDownloadURL(bean.getId()));
        dto.setSavePath(savePath);
        dto.setSaveName(bean.getFileName());
        dto.setAction("download");
        dto.setModelId(14);
        dto.setSuffix(FileUtils.getExt(bean.getFileName()));
        dto.setResName(bean.getFileName());
        dto.setSize(bean.getFileSize());
        AppContext.getInstance().getRemoteManager().remoteLoad(dto);
        FoxToast.showToast(this, "加入到下载列表", Toast.LENGTH_SHORT);
        updateState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back) {
            finish();
        } else if (id == R.id.btn_download) {
            if (bean.isDown() || localFile().exists()) {
                FileUtils.openLocalFile(localFile().getAbsolutePath(), null, this);
            } else {
                download();
            }
        } else if (id == R.id.btn_preview) {
            Intent intent = new Intent(this, OnlinediskDetailActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("file_bean", bean);
            b.putBoolean("isCloud", isCloud);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.getInstance().getRemoteManager().deregisterRemoteObserver(observer);
    }
}
