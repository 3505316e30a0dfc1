package cn.com.belterix.classcenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of class (or group) files: the file's icon, name, uploader, size and date, and one button
 * whose label follows the file's status (0 download, 1 open, 2 downloading). The button hands the
 * file to the ButtonImtemClickListener, a long press on the row to the LongClick (e.g. delete).
 */
public class ClassFileAdapter extends ArrayListAdapter<ClassFileDTO> {

	private ButtonImtemClickListener buttonImtemClickListener;
	private LongClick longClick;

	public ClassFileAdapter(Activity context) {
		super(context);
	}

	/** Shows a copy of the given files, so the caller may go on changing its own list. */
	public synchronized void setAdapterData(List<ClassFileDTO> files) {
		setList(files == null ? new ArrayList<ClassFileDTO>() : new ArrayList<ClassFileDTO>(files));
	}

	public synchronized void clearAdapter() {
		setList(new ArrayList<ClassFileDTO>());
	}

	public void setButtonImtemClickListener(ButtonImtemClickListener buttonImtemClickListener) {
		this.buttonImtemClickListener = buttonImtemClickListener;
	}

	public void setLongClick(LongClick longClick) {
		this.longClick = longClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_course_resource, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_file_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_file_desc);
			holder.time = (TextView) convertView.findViewById(R.id.tv_file_time);
			holder.size = (TextView) convertView.findViewById(R.id.tv_file_size);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_sort_icon);
			holder.vip = (ImageView) convertView.findViewById(R.id.iv_isvip);
			holder.button = (Button) convertView.findViewById(R.id.btn_load);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ClassFileDTO classFile = mList.get(position);
		holder.name.setText(fileName(classFile));
		if (StringUtils.isEmpty(classFile.getName())) {
			holder.desc.setVisibility(View.GONE);
		} else {
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(classFile.getName());
		}
		holder.size.setText(FileUtils.formatFileSize(classFile.getSize()));
		// dateline is in seconds.
		holder.time.setText("");
		if (!StringUtils.isEmpty(classFile.getDateline())) {
			try {
				holder.time.setText(DateUtils.getDateToStr(Long.parseLong(classFile.getDateline()) * 1000));
			} catch (NumberFormatException e) {
				holder.time.setText(classFile.getDateline());
			}
		}
		holder.vip.setVisibility(classFile.getIsVip() == 1 ? View.VISIBLE : View.GONE);
		holder.icon.setImageBitmap(UIhelper.getFileBm(mContext, classFile.getSuffix()));

		// A file not downloaded yet but already on the device (saved under its name) is opened.
		if (classFile.getNotityStatus() == 0) {
			File local = new File(Constants.buildFilePath(), fileName(classFile));
			if (local.isFile()) {
				classFile.setSavePath(local.getAbsolutePath());
				classFile.setNotityStatus(1);
			}
		}
		switch (classFile.getNotityStatus()) {
		case 1:
			holder.button.setText(R.string.classfile_see);
			break;
		case 2:
			holder.button.setText(R.string.classfile_downloading);
			break;
		default:
			holder.button.setText(R.string.classfile_download);
			break;
		}
		holder.button.setTag(String.valueOf(position));
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonImtemClickListener != null) {
					buttonImtemClickListener.onclick(v, classFile);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClick == null) {
					return false;
				}
				longClick.click(classFile);
				return true;
			}
		});
		return convertView;
	}

	/** The name a file is saved under: its name plus its suffix, when it has one. */
	private static String fileName(ClassFileDTO dto) {
		return StringUtils.isEmpty(dto.getSuffix()) ? dto.getResName()
				: dto.getResName() + "." + dto.getSuffix();
	}

	static class ViewHolder {
		TextView name;
		TextView desc;
		TextView time;
		TextView size;
		ImageView icon;
		ImageView vip;
		Button button;
	}

	/** The row's button was pressed; v is the button. */
	public interface ButtonImtemClickListener {
		void onclick(View v, ClassFileDTO classFileDTO);
	}

	/** The row was long-pressed. */
	public interface LongClick {
		void click(ClassFileDTO classFileDTO);
	}
}
