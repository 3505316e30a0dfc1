/*
 * Binds course file rows into a list view and decides, per row, what the action button says.
 * setList copies the caller's items into the adapter's own list and clearAdapter empties it; both
 * are synchronized and notify the view. getView shows the name, time, VIP mark and a type icon
 * chosen by file suffix, then checks the local download folder through isExist, which also records
 * the saved path on the item. The button label follows that check and the item's notify status,
 * and a click passes the row's item to the registered ButtonImtemClickListener.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.daxing.clover.R;

import cn.com.belterix.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程资料列表中的列表
 */
public class CourseResourceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private ButtonImtemClickListener buttonImtemClickListener;
	private LongClick longClick;
	private String fileDesStr;

	public interface ButtonImtemClickListener {

		public void onclick(View view, ClassFileDTO classFileDTO);
	}

	public interface LongClick {
		public void click(ClassFileDTO classFileDTO);
	}

	public CourseResourceListAdapter(Context mContext) {
		AppContext.getInstance().getBitmapManager();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		fileDesStr = mContext.getResources().getString(R.string.tv_file_des);
	}

	private List<ClassFileDTO> sortListData = new ArrayList<ClassFileDTO>();

	@Override
	public int getCount() {
		return sortListData.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return sortListData.get(position);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Declared final because the button's click listener below captures this item.
		final ClassFileDTO classFileDTO = sortListData.get(position);
		ViewHolderItem holder = null;
		if (convertView != null) {
			holder = (ViewHolderItem) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_course_resource, null);

			holder = new ViewHolderItem();

			holder.tv_file_name = (TextView) convertView
					.findViewById(R.id.tv_file_name);

			holder.tv_file_desc = (TextView) convertView
					.findViewById(R.id.tv_file_desc);

			holder.tv_file_time = (TextView) convertView
					.findViewById(R.id.tv_file_time);

			holder.btn_load = (Button) convertView.findViewById(R.id.btn_load);

			holder.iv_sort_icon = (ImageView) convertView
					.findViewById(R.id.iv_sort_icon);
			holder.tv_file_size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			
			holder.iv_isvip = (ImageView) convertView
					.findViewById(R.id.iv_isvip);
			

			convertView.setTag(holder);
		}

		// Online items show the name alone; others get the suffix appended, so name notes with
		// suffix pdf becomes notes.pdf.
		boolean isOnline =classFileDTO.isOnline(); 
		
		if(isOnline){
			holder.tv_file_name.setText(classFileDTO.getResName());
		}else{
			holder.tv_file_name.setText(classFileDTO.getResName() + "." + classFileDTO.getSuffix());
		}

		if (classFileDTO.getDateline() != null) {
			// The dateline is in seconds and is scaled to milliseconds before formatting.
			Long latestDate = Long.valueOf(classFileDTO.getDateline());
			String showTime = DateUtils.getDateToStr(latestDate * 1000L);
			holder.tv_file_time.setText(showTime);
		}

		holder.tv_file_size.setVisibility(View.GONE);

		holder.tv_file_desc.setVisibility(View.GONE);

		
		// Only an isVip of exactly 1 shows the mark; every other value hides it.
		if(classFileDTO.getIsVip() == 1)
		{
			holder.iv_isvip.setVisibility(View.VISIBLE);
		}else
		{
			holder.iv_isvip.setVisibility(View.GONE);
		}
		
		
		// 判断文件是否存在
		if (isExist(classFileDTO)) {
			classFileDTO.setNotityStatus(1);// 已经下载
			holder.btn_load.setText(R.string.classfile_see);
		} 

		// Status 0 means not downloaded: online items can be viewed directly, others offer a
		// download.
		if (classFileDTO.getNotityStatus() == 0) {// 未下载
			if(isOnline){
				holder.btn_load.setText(R.string.classfile_see);
			}else{
				holder.btn_load.setText(R.string.classfile_download);
			}
		}
		if (classFileDTO.getNotityStatus() == 2) {// 下载中
			holder.btn_load.setText(R.string.classfile_downloading);
		}

		holder.btn_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonImtemClickListener != null) {
					buttonImtemClickListener.onclick(v, classFileDTO);
				}
			}
		});

		// The icon depends only on the suffix, for online and local items alike.
		holder.iv_sort_icon.setImageBitmap(UIhelper.getFileBm(mContext,
				classFileDTO.getSuffix()));
		return convertView;
	}

	static class ViewHolderItem {
		private TextView tv_file_name, tv_file_desc, tv_file_time,tv_file_size;

		private Button btn_load;

		private ImageView iv_sort_icon ,iv_isvip;
	}

	public synchronized void clearAdapter() {
		sortListData.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null argument leaves the current rows untouched; otherwise the rows are replaced by a
	 * copy, so later changes to the caller's list do not show.
	 */
	public synchronized void setList(List<ClassFileDTO> mListData) {
		if (mListData != null) {
			sortListData.clear();
			sortListData.addAll(mListData);
			notifyDataSetChanged();
		}
	}

	public void setButtonImtemClickListener(
			ButtonImtemClickListener buttonImtemClickListener) {
		this.buttonImtemClickListener = buttonImtemClickListener;
	}
	public void setOnLookUpClickListener(ButtonImtemClickListener onLookUpClickListener){
		
	}

	/**
	 * Builds buildFilePath() followed by id, a dot and suffix, so id 42 with suffix pdf gives the
	 * folder path plus 42.pdf; on a hit that path is stored on the item as its save path.
	 */
	private boolean isExist(ClassFileDTO classFileDTO) {
		String filename = Constants.buildFilePath()
				+ classFileDTO.getId() + "." + classFileDTO.getSuffix();
		File f = new File(filename);
		if (f.exists()) {
			classFileDTO.setSavePath(filename);
			return true;

		} else {
			return false;
		}
	}

	public void setLongClick(LongClick longClick) {
		this.longClick = longClick;
	}

}
