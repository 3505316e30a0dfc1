/*
 * Lists finished file transfers as rows showing file size, name with suffix, whether it was a
 * download or an upload, and a button that opens the local file. Rows reuse views through a
 * ViewHolder, and mList and mContext come from ArrayListAdapter. getFileType maps a file suffix to
 * an attachment type case-insensitively, falling back to LINK for anything it does not know.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.tweet.entity.Attachment;

import com.tools.FileUtils;

public class LoadCompleteFileAdapter extends ArrayListAdapter<RemoteJob> {
	public LoadCompleteFileAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_class_files_downing_complete, null);
			holder.completeCount = (TextView) convertView.findViewById(R.id.complete_count);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.button = (Button) convertView.findViewById(R.id.button);
			holder.stateTextView = (TextView) convertView.findViewById(R.id.complete_state_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row reads the size, name, suffix and save location from the job's class file.
		final RemoteJob job = mList.get(position);
		holder.button.setText(R.string.classfile_see);
		holder.completeCount
				.setText(FileUtils.formatFileSize(job.getClassFile().getSize()));

		holder.name.setText(job.getClassFile().getResName()+"." + job.getClassFile().getSuffix());
		// Any action other than "download", including null, is shown as an upload.
		if("download".equals(job.getAction())){
			holder.stateTextView.setText(R.string.classfile_down_complete);
		}else{
			holder.stateTextView.setText(R.string.classfile_upload_complete);
		}
		// A new listener on each bind captures this row's job, so a recycled view opens the file
		// of the row it now shows.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path;
				// When a save name exists, the path is the save path and save name joined with no
				// separator added; otherwise the class file's own file path is opened.
				if(job.getClassFile().getSaveName()!=null){
					path = job.getClassFile().getSavePath()+job.getClassFile().getSaveName();
				}else{
					path = job.getClassFile().getFilePath();
				}

				FileUtils.openLocalFile(path, null,mContext);
			}
		});


		return convertView;
	}

	static class ViewHolder {
		TextView completeCount;
		TextView name;
		Button button;
		TextView stateTextView;
	}
	/**
	 * Case-insensitive suffix match: every image suffix maps to PNG, the audio and video suffixes
	 * to VIDEO, and any other suffix, null included, to LINK; for example "JPEG" gives PNG and
	 * "mkv" gives LINK.
	 */
	private Attachment.Type getFileType(String suffix){
		return "pdf".equalsIgnoreCase(suffix) ? Attachment.Type.PDF
				: ("ppt".equalsIgnoreCase(suffix) ||
				"pptx".equalsIgnoreCase(suffix)) ? Attachment.Type.PPT
				: ("xls".equalsIgnoreCase(suffix) ||
				"xlsx".equalsIgnoreCase(suffix)) ? Attachment.Type.XLS
				: ("doc".equalsIgnoreCase(suffix) ||
				"docx".equalsIgnoreCase(suffix)) ? Attachment.Type.DOC
				: "txt".equalsIgnoreCase(suffix) ? Attachment.Type.TXT
				: ("rar".equalsIgnoreCase(suffix) ||
				"zip".equalsIgnoreCase(suffix)) ? Attachment.Type.ZIP

				: ("png".equalsIgnoreCase(suffix) ||
				"gif".equalsIgnoreCase(suffix) ||
				"bmp".equalsIgnoreCase(suffix) ||
				"jpg".equalsIgnoreCase(suffix) ||
				"jpeg".equalsIgnoreCase(suffix)) ? Attachment.Type.PNG
				: ("mp3".equalsIgnoreCase(suffix) ||
				"mp4".equalsIgnoreCase(suffix) ||
				"wav".equalsIgnoreCase(suffix) ||
				"avi".equalsIgnoreCase(suffix) ||
				"mov".equalsIgnoreCase(suffix) ||
				"amv".equalsIgnoreCase(suffix) ||
				"dmv".equalsIgnoreCase(suffix) ||
				"wmv".equalsIgnoreCase(suffix) ||
				"rmvb".equalsIgnoreCase(suffix) ||
				"rm".equalsIgnoreCase(suffix) ||
				"3gp".equalsIgnoreCase(suffix)) ? Attachment.Type.VIDEO
				: Attachment.Type.LINK;
	}
}
