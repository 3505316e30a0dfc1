/*
 * A full-screen popup that downloads a file through the app's remote manager unless a file already
 * exists at the subclass-supplied path, showing progress and reporting finish, error or cancel to
 * a listener. download must be called before show, because show relies on the exists flag that
 * download sets; when the file is present, download reports onFinished at once and show does
 * nothing. While shown, the window observes the manager, and each status callback is posted to a
 * Handler as a task that updates the bar or, on finish or error, notifies the listener and
 * dismisses, which deregisters. The activity window is dimmed while shown and restored on dismiss.
 */
package cn.com.belterix.clover.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class OpusFileLoadingWindow extends PopupWindow implements RemotoObserver {
    private Activity context;
    private OnLoadingListener mOnLoadingListener;
    private ProgressBar progressBar;
    /**
     * Cached on the first progress update from the head of the resMode queue and reused
     * afterwards.
     */
    private RemoteJob   job;
    /**
     * Selects the queue passed to getQueuedRemotes; the first job in that queue is treated as this
     * window's download.
     */
    private int        resMode   = -1;
    /**
     * Set by download and read by show, so show is skipped when the file was already on disk.
     */
    private boolean    exists;
    private RemoteManager downloadManager;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so posted status
     * tasks run there rather than on the thread that reports status.
     */
    private Handler mHandler = new Handler();

    public OpusFileLoadingWindow(final Activity context, final int resMode) {
        super(context);
        downloadManager = AppContext.getInstance().getRemoteManager();
        this.context = context;
        this.resMode = resMode;
        setContentView(getView());
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.6 dimming applied in show.
                setWindowAlpha(1.0f);
            }
        });
    }

    public void setOnDownloadListener(OnLoadingListener listener) {
        this.mOnLoadingListener = listener;
    }

    /**
     * Checks the path from getFilePath; missing files are queued with the manager, existing ones
     * are reported as finished without any download.
     */
    public void download(ClassFileDTO fileDto) {
        File file = new File(getFilePath());
        exists = file.exists();
        if (!exists) {
            downloadManager.remoteLoad(fileDto);
        } else {
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onFinished(this);
            }
        }
    }

    public void show(View parent) {
        if (!exists) {
            // Registers only when a download was started, so observer callbacks cannot arrive for
            // a file that already existed.
            downloadManager.registerRemoteObserver(this);
            showAtLocation(parent, Gravity.CENTER, 0, 0);
            setWindowAlpha(0.6f);
        }
    }

    @Override
    public void dismiss() {
        // An IllegalStateException from dismissing is ignored so that deregistration below still
        // runs.
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
        }
        downloadManager.deregisterRemoteObserver(this);
    }

    private void setWindowAlpha(float f) {
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = f;
        context.getWindow().setAttributes(params);
    }

    private View getView() {
        View v = LayoutInflater.from(context).inflate(R.layout.view_opus_file_loading_window, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        ImageButton button = (ImageButton) v.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel removes the first queued job for resMode, if any, then notifies the
                // listener and closes.
                ArrayList<RemoteJob> jobs = downloadManager.getQueuedRemotes(resMode);
                if (!CollectionUtils.isEmpty(jobs))
                    downloadManager.deleteRemote(jobs.get(0));

                if (mOnLoadingListener != null) {
                    mOnLoadingListener.onCancled();
                }
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
        // Statuses other than ERRED and FINISHED are all treated as progress updates.
        if (type == OperatingStatus.ERRED) {
            mHandler.post(new ErrorTask());
        } else if (type == OperatingStatus.FINISHED) {
            mHandler.post(new FinishTask());
        } else {
            mHandler.post(new UpdateProgressTask());
        }
    }

    private class FinishTask implements Runnable {

        @Override
        public void run() {
            if (mOnLoadingListener != null)
                mOnLoadingListener.onFinished(OpusFileLoadingWindow.this);
            dismiss();
        }
    }

    private class ErrorTask implements Runnable {

        @Override
        public void run() {
            // Same cleanup as cancel: the failed job is removed from the queue before the listener
            // hears of the error.
            ArrayList<RemoteJob> jobs = downloadManager.getQueuedRemotes(resMode);
            if (!CollectionUtils.isEmpty(jobs))
                downloadManager.deleteRemote(jobs.get(0));
            if (mOnLoadingListener != null)
                mOnLoadingListener.onError();
            dismiss();
        }
    }

    private class UpdateProgressTask implements Runnable {

        @Override
        public void run() {
            // Until a job is found, each update re-queries the queue and returns quietly when it
            // is empty, leaving the bar unchanged.
            if (job == null) {
                ArrayList<RemoteJob> jobs = downloadManager.getQueuedRemotes(resMode);
                if (jobs == null || jobs.size() <= 0)
                    return;
                job = jobs.get(0);
            }
            progressBar.setProgress(job.getProgress());
        }
    }

    public interface OnLoadingListener {
        void onError();

        void onFinished(OpusFileLoadingWindow window);

        void onCancled();
    }

    /**
     * Target location checked by download; a file there means nothing is fetched.
     */
    public abstract String getFilePath();
}
