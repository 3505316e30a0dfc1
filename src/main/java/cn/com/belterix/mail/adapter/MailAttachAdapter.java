package cn.com.belterix.mail.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.mail.bean.MailAttachmentFile;

import com.tools.FileUtils;

import java.io.File;

/** 邮件附件列表 */
public class MailAttachAdapter extends ArrayListAdapter<MailAttachmentFile> {

	private FileDownloadOperation fileDownloadOperation;

	class ViewHolder {
		TextView tvName;
		TextView tvSize;
		ImageView ivIcon;
		Button btnLoad;
	}

	public MailAttachAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(mContext, R.layout.item_announcement_detail, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.tvSize = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.btnLoad = (Button) convertView.findViewById(R.id.btn_load);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MailAttachmentFile item = mList.get(position);

		String fileDirPath = Constants.buildFilePath();
		final String fullFilename = fileDirPath + item.getFileName();
		String fileName = item.getFileName();
		holder.tvSize.setText(FileUtils.formatFileSize(item.getFileSize()));
		holder.ivIcon.setImageBitmap(UIhelper.getFileBm(mContext, item.getFileType()));
		holder.tvName.setText(fileName);
		File file = new File(fullFilename);
		if (file.exists()) {
			holder.btnLoad.setText(R.string.classfile_see);
		} else {
			holder.btnLoad.setText(R.string.classfile_download);
		}
		
		holder.btnLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fileDownloadOperation != null){
					fileDownloadOperation.download(item);
				}
			}
		});

		return convertView;
	}

	public FileDownloadOperation getFileDownloadOperation() {
		return fileDownloadOperation;
	}

	public void setFileDownloadOperation(FileDownloadOperation fileDownloadOperation) {
		this.fileDownloadOperation = fileDownloadOperation;
	}

	public interface FileDownloadOperation{
		void download(MailAttachmentFile file);
	}
}
