/*
 * Shows mail attachments as RecyclerView rows with a name, a type icon and a delete button that
 * can be hidden. Tapping the icon opens the file if it exists at its absolute path. Otherwise the
 * code builds a download request, shows a loading window and opens the saved copy once the
 * download finishes. Delete taps only go to a listener. Whether the delete buttons show is one
 * flag for the whole adapter; setShowDelete changes it and rebinds every row.
 */
package cn.com.belterix.mail.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.OpusFileLoadingWindow;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.mail.bean.MailAttachmentFile;

import com.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 发件箱附件
 */

public class MailSendAttachAdapter extends RecyclerView.Adapter<MailSendAttachAdapter.ViewHolder>{

	/**
	 * If a download is needed, this must be an Activity, because dealAttachmentFile casts it to
	 * create and anchor the loading window.
	 */
	private Context mContext;
	private List<MailAttachmentFile> mList;
    /**
     * Read on every bind; it is the same for all rows, so changing it needs the full refresh done
     * in setShowDelete.
     */
    private boolean showDelete = false;
    private FileDeleteListener fileDeleteListener;

	public MailSendAttachAdapter(Context context, List<MailAttachmentFile> mList) {
		this.mContext = context;
		this.mList = mList;
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_mail_send_attach, null);
        // The child views are looked up once here and kept on the holder, so binding does not
        // search the view tree again.
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.ivFileIcon = (ImageView) view.findViewById(R.id.iv_file_icon);
        viewHolder.ivFileDelete = (ImageView) view.findViewById(R.id.iv_file_delete);
        viewHolder.tvFileName = (TextView)view.findViewById(R.id.tv_file_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null list or a null entry returns without changing the row's views or listeners.
        if (mList == null) {
            return;
        }

        final MailAttachmentFile item = mList.get(position);
        if (item == null) {
            return;
        }
        holder.tvFileName.setText(item.getFileName());
        // UIhelper picks the icon bitmap from the attachment's file type, not from its name.
        holder.ivFileIcon.setImageBitmap(UIhelper.getFileBm(mContext,item.getFileType()));
        holder.ivFileDelete.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        holder.ivFileIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing no listener makes dealAttachmentFile use its default, which opens the
                // file after the download.
                dealAttachmentFile(mList.get(position),null);
            }
        });
        holder.ivFileDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileDeleteListener != null) {
                    // The adapter does not change mList itself; the listener must remove the item
                    // and notify the adapter.
                    fileDeleteListener.onFileDeleted(mList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so an item's id changes when earlier items are removed.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivFileIcon;
        ImageView ivFileDelete;
		TextView tvFileName;
		
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

    /**
     * A file that already exists is opened at once; otherwise it is downloaded. A non-null
     * listener replaces the default open-on-finish and warn-on-error behaviour.
     */
    public void dealAttachmentFile(final MailAttachmentFile item, OpusFileLoadingWindow.OnLoadingListener listener){
        if(item != null){
            String filePath = null;
            File file = new File(item.getAbsoluteFilePath());
            if(file.exists()){
                filePath = item.getAbsoluteFilePath();
                openFile(filePath);
            }else{
                ClassFileDTO bean = new ClassFileDTO();
                bean.setId(item.getId());
                // The download URL is the uri when it is non-empty; otherwise the absolute file
                // path is used as the URL.
                if (!TextUtils.isEmpty(item.getUri())) {
                    bean.setUrl(item.getUri());
                } else {
                    bean.setUrl(item.getAbsoluteFilePath());
                }
                bean.setName(item.getFileName());
                // Only the last path part is kept, so "docs\\a.pdf" is saved as "a.pdf" under the
                // shared build path.
                bean.setSaveName(localFileName(item.getFileName()));
                bean.setSavePath(Constants.buildFilePath());
                bean.setAction("download");
                bean.setModelId(13);
                bean.setSuffix(item.getFileType());
                // getFilePath is overridden so the window reports the same path, buildFilePath()
                // plus the local name, that the default listener later opens.
                OpusFileLoadingWindow lw = new OpusFileLoadingWindow((Activity) mContext, 13) {
                    @Override
                    public String getFilePath() {
                        return Constants.buildFilePath() + localFileName(item.getFileName());
                    }
                };
                if(listener != null){
                    lw.setOnDownloadListener(listener);
                }else{
                    lw.setOnDownloadListener(new OpusFileLoadingWindow.OnLoadingListener() {
                        @Override
                        public void onFinished(OpusFileLoadingWindow dw) {
                            // The open is posted to the main looper, so it runs on the UI thread
                            // whatever thread calls onFinished, and it waits 500 ms.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openFile(Constants.buildFilePath() + localFileName(item.getFileName()));
                                }
                            }, 500);
                        }

                        @Override
                        public void onCancled() {

                        }

                        @Override
                        public void onError() {
                            FoxToast.showWarning(mContext, R.string.ex_file_file_not_found, Toast.LENGTH_SHORT);
                        }
                    });
                }

                // The download is started before the window is shown over the activity's decor
                // view.
                lw.download(bean);
                lw.show(((Activity) mContext).getWindow().getDecorView());
            }
        }
    }


    /**
     * Backslashes become slashes, so File.getName also strips Windows-style folders: "a\\b\\c.doc"
     * gives "c.doc". A null name gives null.
     */
    private static String localFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName.replace('\\', '/')).getName();
    }

    /**
     * Uses the application context, not mContext. A missing file and a file with no app to open it
     * each get their own warning; any other exception is thrown to the caller.
     */
    private void openFile(String filePath) {
        try {
            FileUtils.openFile(filePath,AppContext.getInstance());
        } catch (FileNotFoundException e) {
            FoxToast.showWarning(AppContext.getInstance(), R.string.ex_file_not_found, Toast.LENGTH_SHORT);
            e.printStackTrace();
        } catch (ActivityNotFoundException e){
            FoxToast.showWarning(AppContext.getInstance(), R.string.ex_file_not_open,Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        // Changing the flag alone would not update rows already on screen, so notifyDataSetChanged
        // rebinds them.
        this.showDelete = showDelete;
        notifyDataSetChanged();
    }

    public interface FileDeleteListener {
        void onFileDeleted(MailAttachmentFile item);
    }

    public void setFileDeleteListener(FileDeleteListener fileDeleteListener) {
        this.fileDeleteListener = fileDeleteListener;
    }
}
