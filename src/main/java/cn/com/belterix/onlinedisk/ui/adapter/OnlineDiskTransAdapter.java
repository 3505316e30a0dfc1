/*
 * Shows a transfer list of uploads and downloads as four kinds of row: a header for jobs in
 * progress, a job in progress, a header for finished jobs, and a finished job. Each item's getType
 * picks its row kind, and getView inflates that layout once per recycled view and keeps its
 * widgets in a holder. The host supplies the two header counts through setCount and the current
 * operating status through setType. An ERRED status turns the row at position 1 into a retry row.
 * Cancelling a job broadcasts its file id, drops it from the remote manager and from the list,
 * while the clear link in the finished header is handed to a ClearListener.
 */
package cn.com.belterix.onlinedisk.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.onlinedisk.bean.OnlinediskTransListResult;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.FileUtils;

import java.util.List;

public class OnlineDiskTransAdapter extends ArrayListAdapter<OnlinediskTransListResult> {

    /**
     * The app-wide remote manager, used to delete a cancelled job and to list queued jobs.
     */
    private RemoteManager remoteManager;
    private ClearListener listener;
    /**
     * Volatile, so a status written by setType on any thread is seen by the next getView call.
     */
    private volatile OperatingStatus type;
    /**
     * Only setCount changes the counts shown in the two section headers; they are not derived from
     * mList.
     */
    private int doingCount;
    private int doneCount;
    /**
     * Passed to ClassFileTaskService.continueLoad when a failed transfer is retried.
     */
    private int modeId;

    public OnlineDiskTransAdapter(Activity act, int modeId) {
        super(act);
        this.modeId = modeId;
        remoteManager = AppContext.getInstance().getRemoteManager();
    }

    /**
     * Does not call notifyDataSetChanged, so the retry row only changes on the next redraw.
     */
    public void setType(OperatingStatus type) {
        this.type = type;
    }

    /**
     * Refreshes the list at once so both headers show the new counts.
     */
    public void setCount(int doingCount, int doneCount) {
        this.doingCount = doingCount;
        this.doneCount = doneCount;
        notifyDataSetChanged();
    }

    /**
     * @return 此View的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Each item's type must lie in 0..3, since getViewTypeCount returns 4 and a list view
        // expects item types within that range.
        return mList.get(position).getType();
    }

    /**
     * @return View种类的数量
     */
    @Override
    public int getViewTypeCount() {
        //4种
        return 4;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        // Final so the click listeners below act on the job bound to this row, not on whatever the
        // recycled view shows later.
        final OnlinediskTransListResult job = mList.get(position);
        int view_type = getItemViewType(position);
        LoadViewHolder holder = null;
        TitleViewHolder titleViewHolder = null;
        LoadDoneViewHolder loadDoneViewHolder = null;
        // Type 0 is the in-progress header; its text is built from doingCount, e.g. 3 gives
        // "进行中(3)".
        if (view_type == 0) {
            if (convertView == null) {
                titleViewHolder = new TitleViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_file_down_title, null);
                titleViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                titleViewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }
            titleViewHolder.title.setText("进行中(" + doingCount + ")");
        } else if (view_type == 1) {
            if (convertView == null) {
                holder = new LoadViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_files_downing, null);
                holder.completeCount = (TextView) convertView.findViewById(R.id.complete_count);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.completePer = (TextView) convertView.findViewById(R.id.complete_percent);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
                holder.button = (Button) convertView.findViewById(R.id.button);
                holder.stateTextView = (TextView) convertView.findViewById(R.id.complete_state_tv);
                holder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
                convertView.setTag(holder);
            } else {
                holder = (LoadViewHolder) convertView.getTag();
            }
            // The cancel text and listener are reset on every bind because a recycled row may
            // still hold the retry text and listener from an earlier bind.
            holder.button.setText(R.string.cancel);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast uses the file id before the job leaves the manager, and the
                    // job is then removed from mList and the list redrawn.
                    mSendBroadCast(job.getFileBean().getClassFile().getId());
                    remoteManager.deleteRemote(job.getFileBean());
                    mList.remove(job);
                    notifyDataSetChanged();
                }
            });
            // A total size of 0 means the transfer has not reported its size yet, so the row shows
            // zero over the file's declared size, e.g. 0 over 2048 bytes, instead of 0 over 0.
            if (job.getFileBean().getTotalSize() == 0) {
                holder.completeCount.setText(FileUtils.formatFileSize(0) + "/" + FileUtils.formatFileSize(job.getFileBean().getClassFile().getSize()));
            } else {
                holder.completeCount.setText(FileUtils.formatFileSize(job.getFileBean().getLoadedSize()) + "/" + FileUtils.formatFileSize(job.getFileBean().getTotalSize()));
            }
            holder.completePer.setText(job.getFileBean().getProgress() + "%");
            holder.progressBar.setProgress(job.getFileBean().getProgress());
            holder.name.setText(job.getFileBean().getClassFile().getResName());
            // Progress 0 means the job is still waiting; any action other than "download" is shown
            // as an upload.
            if (job.getFileBean().getProgress() == 0) {
                if ("download".equals(job.getFileBean().getAction())) {
                    holder.stateTextView.setText(R.string.classfile_wait_down);
                } else {
                    holder.stateTextView.setText(R.string.classfile_wait_upload);
                }
            } else {
                if ("download".equals(job.getFileBean().getAction())) {
                    holder.stateTextView.setText(R.string.classfile_downloading);
                } else {
                    holder.stateTextView.setText(R.string.classfile_uploading);
                }
            }
            // 设置上传，下载异常的状态
            if (position == 1) {
                Log.d("trans_debug", "type= " + type);
            }
            // Position 1 is the row right after the in-progress header at 0; only that row gets
            // the retry state, and only while the status is ERRED.
            if (position == 1 && OperatingStatus.ERRED.equals(type)) {
                if ("download".equals(job.getFileBean().getAction())) {
                    holder.button.setText("重新下载");
                } else {
                    holder.button.setText("重新上传");
                }
                holder.stateTextView.setText("网络异常");
                final LoadViewHolder finalHolder = holder;
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry is started only when a network is present; the listener is then
                        // cleared so further taps do nothing until the row is bound again.
                        if (NetWorkUtils.hasNet(mContext)) {
                            ClassFileTaskService.continueLoad(modeId);
                            finalHolder.button.setOnClickListener(null);
                        } else {
                            FoxToast.showWarning(mContext, R.string.ex_net_not_found, 100);
                        }
                    }
                });
            }
        } else if (view_type == 2) {
            // Type 2 reuses the header layout but also binds the clear link, which the in-progress
            // header leaves alone.
            if (convertView == null) {
                titleViewHolder = new TitleViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_file_down_title, null);
                titleViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                titleViewHolder.tvClear = (TextView) convertView.findViewById(R.id.tv_clear);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }
            titleViewHolder.title.setText("已完成(" + doneCount + ")");
            titleViewHolder.tvClear.setVisibility(View.VISIBLE);
            // Clearing is left to the host; with no listener set a tap does nothing.
            titleViewHolder.tvClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClear(v);
                    }
                }
            });
        } else if (view_type == 3) {
            if (convertView == null) {
                loadDoneViewHolder = new LoadDoneViewHolder();
                convertView = View.inflate(mContext, R.layout.item_class_files_downing_complete, null);
                loadDoneViewHolder.completeCount = (TextView) convertView.findViewById(R.id.complete_count);
                loadDoneViewHolder.name = (TextView) convertView.findViewById(R.id.name);
                loadDoneViewHolder.button = (Button) convertView.findViewById(R.id.button);
                loadDoneViewHolder.stateTextView = (TextView) convertView.findViewById(R.id.complete_state_tv);
                loadDoneViewHolder.tv_upload_path = (TextView) convertView.findViewById(R.id.tv_upload_path);
                loadDoneViewHolder.ivFileIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                convertView.setTag(loadDoneViewHolder);
            } else {
                loadDoneViewHolder = (LoadDoneViewHolder) convertView.getTag();
            }
            // The finished row hides its button and state text; the state string is still set for
            // each action.
            loadDoneViewHolder.button.setText(R.string.classfile_see);
            loadDoneViewHolder.button.setVisibility(View.GONE);
            loadDoneViewHolder.completeCount.setText(FileUtils.formatFileSize(job.getFileBean().getClassFile().getSize()));
            // Cancels any pending bitmap load on this recycled image view so an older load cannot
            // replace the suffix icon set below.
            AppContext.getInstance().getBitmapManager().cancelDisplayTask(loadDoneViewHolder.ivFileIcon);
            loadDoneViewHolder.ivFileIcon.setVisibility(View.VISIBLE);

            //设置后缀的图片
            loadDoneViewHolder.ivFileIcon.setImageBitmap(UIhelper.getFileBm(mContext, job.getFileBean().getClassFile().getSuffix()));

            loadDoneViewHolder.stateTextView.setVisibility(View.GONE);
            // Download rows show the bare name and clear the path line; upload rows add the suffix
            // to the name and show the target path.
            if ("download".equals(job.getFileBean().getAction())) {
                loadDoneViewHolder.stateTextView.setText(R.string.classfile_down_complete);
                loadDoneViewHolder.tv_upload_path.setVisibility(View.GONE);
                loadDoneViewHolder.tv_upload_path.setText("");
                loadDoneViewHolder.name.setText(job.getFileBean().getClassFile().getResName());
            } else {
                loadDoneViewHolder.stateTextView.setText(R.string.classfile_upload_complete);
                loadDoneViewHolder.tv_upload_path.setVisibility(View.VISIBLE);
                loadDoneViewHolder.name.setText(job.getFileBean().getClassFile().getResName()
                        + "." + job.getFileBean().getClassFile().getSuffix());
                String path = job.getFileBean().getClassFile().getSavePath();
                if (StringUtils.isNotEmpty(path)) {
                    loadDoneViewHolder.tv_upload_path.setText("上传到：" + path);
                }

            }

            // Tapping a finished row opens savePath joined directly to saveName when saveName is
            // non-null, e.g. "/a/" and "b.pdf" give "/a/b.pdf", so savePath needs its own trailing
            // separator; otherwise filePath is opened.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path;
                    if (job.getFileBean().getClassFile().getSaveName() != null) {
                        path = job.getFileBean().getClassFile().getSavePath()
                                + job.getFileBean().getClassFile().getSaveName();
                    } else {
                        path = job.getFileBean().getClassFile().getFilePath();
                    }
                    FileUtils.openLocalFile(path, null, mContext);

                }
            });
        }
        return convertView;
    }

    /**
     * 发送取消文件下载广播
     *
     * @param fileId
     */
    private void mSendBroadCast(String fileId) {
        // The broadcast is limited to this app's package, and its receiver must use the same
        // action and the "file_id" extra.
        LogUtils.e(fileId);
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("file_id", fileId);
        intent.setAction("class_file_broadcast_action");
        mContext.sendBroadcast(intent);
    }

    /**
     * Shared by both header kinds; the in-progress header fills ll_root and the finished header
     * fills tvClear.
     */
    static class TitleViewHolder {
        TextView title;
        TextView tvClear;
        LinearLayout ll_root;
    }

    /**
     * Widgets of a row in progress, filled once when the row is inflated.
     */
    static class LoadViewHolder {
        TextView completeCount;
        TextView name;
        TextView completePer;
        TextView stateTextView;
        ProgressBar progressBar;
        Button button;
        ImageView icon;
        LinearLayout ll_root;
    }

    /**
     * Widgets of a finished row, including the icon chosen from the file suffix.
     */
    static class LoadDoneViewHolder {
        TextView completeCount;
        TextView name;
        TextView stateTextView;
        Button button;
        TextView tv_upload_path;
        ImageView ivFileIcon;
    }

    /**
     * Passes straight through to the remote manager for the given mode.
     */
    public List<RemoteJob> getQueuedJobs(int modeId) {
        return remoteManager.getQueuedRemotes(modeId);
    }

    /**
     * Maps a suffix to an attachment type without regard to case, e.g. "JPEG" gives PNG and "rm"
     * gives VIDEO; a null or unknown suffix fails every equalsIgnoreCase test and gives LINK.
     */
    private Attachment.Type getFileType(String suffix) {
        if ("pdf".equalsIgnoreCase(suffix))
            return Attachment.Type.PDF;
        if ("ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix))
            return Attachment.Type.PPT;
        if ("xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix))
            return Attachment.Type.XLS;
        if ("doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix))
            return Attachment.Type.DOC;
        if ("txt".equalsIgnoreCase(suffix))
            return Attachment.Type.TXT;
        if ("rar".equalsIgnoreCase(suffix) || "zip".equalsIgnoreCase(suffix))
            return Attachment.Type.ZIP;
        if ("png".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix)
                || "bmp".equalsIgnoreCase(suffix) || "jpg".equalsIgnoreCase(suffix)
                || "jpeg".equalsIgnoreCase(suffix)) {
            return Attachment.Type.PNG;
        }
        return "mp3".equalsIgnoreCase(suffix) || "mp4".equalsIgnoreCase(suffix)
                || "wav".equalsIgnoreCase(suffix) || "avi".equalsIgnoreCase(suffix)
                || "mov".equalsIgnoreCase(suffix) || "amv".equalsIgnoreCase(suffix)
                || "dmv".equalsIgnoreCase(suffix) || "wmv".equalsIgnoreCase(suffix)
                || "rmvb".equalsIgnoreCase(suffix) || "rm".equalsIgnoreCase(suffix)
                || "3gp".equalsIgnoreCase(suffix) ? Attachment.Type.VIDEO : Attachment.Type.LINK;
    }

    /**
     * The listener is read on each tap, so setting it after the header is drawn still takes
     * effect.
     */
    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    public interface ClearListener {
        void onClear(View view);
    }
}
