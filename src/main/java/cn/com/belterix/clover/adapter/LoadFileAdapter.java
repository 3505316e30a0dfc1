/*
 * Shows the queued upload and download jobs as list rows, each with a name, loaded/total size, a
 * percent, a progress bar, a state label and a button that cancels the job. Cancelling sends an
 * in-app broadcast with the file's id, deletes the job from the shared RemoteManager, removes it
 * from the adapter's list and refreshes the list. When the status given to setType is ERRED, the
 * first row turns its button into a retry. The retry resumes the queue for the adapter's mode
 * through ClassFileTaskService, but only when a network is available.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.NetWorkUtils;

import com.tools.FileUtils;

import java.util.List;

public class LoadFileAdapter extends ArrayListAdapter<RemoteJob> {

    /**
     * Mode passed to ClassFileTaskService.continueLoad on retry; getQueuedJobs takes its own mode
     * argument instead of this one.
     */
    private int modeId;
    private RemoteManager remoteManager;

    public LoadFileAdapter(Activity context, int modeId) {
        super(context);
        this.modeId = modeId;
        remoteManager = AppContext.getInstance().getRemoteManager();
    }

    public void setType(OperatingStatus type) {
        this.type = type;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView completeCount;
        TextView completePer;
        ProgressBar progressBar;
        Button button;
        TextView stateTextView;
    }

    /**
     * Written through setType and read on every bind; only the ERRED value changes how rows are
     * drawn.
     */
    private volatile OperatingStatus type;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_class_files_downing, null);
            holder.completeCount = (TextView) convertView.findViewById(R.id.complete_count);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.completePer = (TextView) convertView.findViewById(R.id.complete_percent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.button = (Button) convertView.findViewById(R.id.button);
            holder.stateTextView = (TextView)convertView.findViewById(R.id.complete_state_tv);
            convertView.setTag( holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RemoteJob job = mList.get(position);
        // Label and listener are set again on each bind because rows are recycled, so a row that
        // showed the retry button earlier gets the cancel action back.
        holder.button.setText( R.string.cancel);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下方为修改adapter中的集合元素
                mSendBroadCast(job.getClassFile().getId());
                remoteManager.deleteRemote(mList.get(position));
                mList.remove(mList.get(position));
                notifyDataSetChanged();
            }
        });
        // A total size of zero means the job has not reported one yet, so the class file's own
        // size is shown as the total and the loaded part as zero.
        if(job.getTotalSize() == 0)
            holder.completeCount.setText(FileUtils.formatFileSize(0) + "/" + FileUtils.formatFileSize(job.getClassFile().getSize()));
        else
            holder.completeCount.setText(FileUtils.formatFileSize(job.getLoadedSize()) + "/" + FileUtils.formatFileSize(job.getTotalSize()));
        holder.completePer.setText(job.getProgress() + "%");
        holder.progressBar.setProgress(job.getProgress());
        holder.name.setText(job.getClassFile().getResName() + "." + job.getClassFile().getSuffix());

        // Progress 0 picks a waiting label and any other value picks an in-progress label; any
        // action other than "download" is treated as an upload.
        if(job.getProgress() == 0) {
            if("download".equals(job.getAction()))
                holder.stateTextView.setText( R.string.classfile_wait_down);
            else
                holder.stateTextView.setText( R.string.classfile_wait_upload);
        }
        else {
            if("download".equals(job.getAction()))
                holder.stateTextView.setText( R.string.classfile_downloading);
            else
                holder.stateTextView.setText( R.string.classfile_uploading);
        }
        // Only the row at position 0 gets the error treatment, which overrides the state label and
        // the button set above.
        if(position == 0 && OperatingStatus.ERRED.equals(type))
        {
            if("download".equals(job.getAction()))
            {
                holder.button.setText("重新下载");
            }
            else {
                holder.button.setText("重新上传");
            }
            holder.stateTextView.setText( "网络异常");
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(NetWorkUtils.hasNet(mContext)) {
                        ClassFileTaskService.continueLoad(modeId);
                        // After a successful resume the listener is dropped, so more taps on this
                        // row do nothing until it is bound again.
                        holder.button.setOnClickListener(null);
                    }else
                        FoxToast.showWarning(mContext,  R.string.ex_net_not_found, 100);
                }
            });
        }
        return convertView;
    }

    /**
     * setPackage limits delivery to this app's own receivers; the id travels under the "file_id"
     * extra.
     */
    private void mSendBroadCast(String fileId){
        LogUtils.e(fileId);
        Intent intent = new Intent();
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("file_id", fileId);
        intent.setAction("class_file_broadcast_action");
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Reads straight from the RemoteManager for the given mode and does not touch the adapter's
     * own list.
     */
    public List<RemoteJob> getQueuedJobs(int modeId){
    	return remoteManager.getQueuedRemotes(modeId);
    }
}
