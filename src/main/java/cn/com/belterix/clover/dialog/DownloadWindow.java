/*
 * Shows a progress popup for one file fetched through the app's RemoteManager; subclasses supply
 * the local path. Callers run download first: it records whether the file exists and either queues
 * the ClassFileDTO or reports onFinished at once. show, only when the file was missing, registers
 * the window as an observer, centres it and dims the activity. Each status change posts an
 * UpdateProgressTask, which follows the first queued type-6 job to 100 and then reports finish and
 * dismisses. dismiss deregisters the observer, and the dismiss listener restores full brightness.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.util.CollectionUtils;

import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class DownloadWindow extends PopupWindow implements RemotoObserver {

    private TextView name,stateTextView,completePer,completeCount;
    private ProgressBar progressBar;
    private RemoteJob job;
    /**
     * Taken once from the app-wide instance; every download, observer call and queue lookup here
     * goes through it.
     */
    private RemoteManager downloadManager = AppContext.getInstance().getRemoteManager();
    private Activity context;
    /**
     * Bound to the thread that built the window, so progress updates run there rather than on the
     * thread reporting status.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by download and read by show, so calling show before download leaves it false and the
     * window opens.
     */
    private boolean exists;
    private OnDownloadListener mOnDownloadListener;

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.mOnDownloadListener = listener;
    }

    public DownloadWindow(Activity context) {
        super(context);
        this.context = context;
        setContentView(getView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the dimming from show, whether the window closed by cancel, by finishing
                // or by any other dismiss.
                setWindowAlpha(1f);
            }
        });
    }

    public void download(ClassFileDTO fileDto) {
        File file = new File(getFilePath());
        // Only existence is checked, not size or completeness.
        exists = file.exists();
        if(!exists) {
            downloadManager.remoteLoad(fileDto);
        } else {
            if(mOnDownloadListener != null) {
                // Since exists is now true, a following show does nothing.
                mOnDownloadListener.onFinished(this);
            }
        }
    }

    public void show(View parent) {
        if(!exists) {
            downloadManager.registerRemoteObserver(this);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            setWindowAlpha(0.6f);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Deregistering stops further status callbacks; tasks already posted return early through
        // their isShowing check.
        downloadManager.deregisterRemoteObserver(this);
    }

    private void setWindowAlpha(float alpha) { //添加透明度
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        context.getWindow().setAttributes(params);
    }

    private View getView() {
        View v = LayoutInflater.from(context).inflate(R.layout.view_download_window, null);
        completeCount = (TextView) v.findViewById(R.id.complete_count);
        name = (TextView) v.findViewById(R.id.name);
        completePer = (TextView) v.findViewById(R.id.complete_percent);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        stateTextView = (TextView) v.findViewById(R.id.complete_state_tv);
        Button button = (Button) v.findViewById(R.id.button);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel deletes the first queued type-6 job, if there is one, then closes without
                // calling the listener.
                ArrayList<RemoteJob> jobs = downloadManager.getQueuedRemotes(6);
                if(!CollectionUtils.isEmpty(jobs)) {
                    downloadManager.deleteRemote(jobs.get(0));
                }
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
        // Status callbacks only post work; all view updates happen in UpdateProgressTask on
        // mHandler's thread.
        mHandler.post(new UpdateProgressTask());
    }

    /**
     * Local destination of the file; download checks it before queuing, and UpdateProgressTask
     * checks it when the queue is empty.
     */
    public abstract String getFilePath();

    public interface OnDownloadListener {
        public void onFinished(DownloadWindow window);
    }

    private class UpdateProgressTask implements Runnable {

        @Override
        public void run() {
            // A task still pending when the window has closed has nothing left to show or finish.
            if (!isShowing()) {
                return;
            }
            // The job is taken once from the first queued type-6 entry and kept; while none is
            // queued there is nothing to show unless the file has already arrived.
            if (job == null) {
                ArrayList<RemoteJob> jobs = downloadManager.getQueuedRemotes(6);
                if (CollectionUtils.isEmpty(jobs)) {
                    // A download that ended before the first update ran has left the queue, and
                    // its file is in place.
                    if (new File(getFilePath()).exists()) {
                        finished();
                    }
                    return;
                }
                job = jobs.get(0);
            }
            // Shows loaded over total size as formatted strings, with the total read from the
            // job's ClassFileDTO.
            completeCount.setText(FileUtils.formatFileSize(job.getLoadedSize()) + "/" + FileUtils.formatFileSize(job.getClassFile().getSize()));
            completePer.setText(job.getProgress() + "%");
            progressBar.setProgress(job.getProgress());
            stateTextView.setText(R.string.classfile_downloading);
            // Exactly 100 is the finish signal; a job that stays below it keeps the window open
            // until cancel.
            if (job.getProgress() == 100) {
                finished();
            }
        }

        /** Hands the file on to the listener and closes the window. */
        private void finished() {
            if (mOnDownloadListener != null) {
                mOnDownloadListener.onFinished(DownloadWindow.this);
            }
            dismiss();
        }
    }
}
