/*
 * Binds a list of online-disk entries to rows that show an icon, name, time and size, plus a
 * choose button for selection. getView picks one of four binding schemes by the constructor's
 * pageType and by editMode. It routes taps on the function area to ClickListener and taps on the
 * info area or choose button to ClickListener2. Outside selection it checks whether a file with
 * the same name already sits under savePath and records the result on the bean. Selection state
 * lives on the beans themselves, so getSelectedItem and setEditMode(false) read and reset the
 * caller's list.
 */
package cn.com.belterix.onlinedisk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.onlinedisk.bean.OnlineDiskFileBean;
import cn.com.belterix.util.StringUtils;

import com.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineDiskFileAdapter extends BaseAdapter {

	/**
	 * Starts empty but is replaced by whatever setList receives, including null, so every reader
	 * checks for null first.
	 */
	private List<OnlineDiskFileBean> mItems = new ArrayList<OnlineDiskFileBean>();
	private Context mContext;
	/**
	 * Set only in the constructor: 1 or 2, 0 or 4, and 10 each get their own branch in getView,
	 * and any other value falls to the last branch.
	 */
	private int pageType;
	/**
	 * Click handlers read this field when tapped, not when the row was bound, so a toggle takes
	 * effect even before rows are redrawn.
	 */
	private boolean editMode = false;
	private boolean isCloud;
	/**
	 * Used as a plain string prefix for the file name in isExist, so it must end with a path
	 * separator.
	 */
	private String savePath;

	public OnlineDiskFileAdapter(Context c, int pageType, String savePath) {
		mContext = c;
		this.pageType = pageType;
		this.savePath = savePath;
	}

	public void setCloud(boolean isCloud){
		this.isCloud = isCloud;
	}

	/**
	 * Leaving edit mode deselects every bean; entering it keeps any existing selection flags.
	 * Either way all visible rows are rebound.
	 */
	public void setEditMode(boolean isEditMode) {
		this.editMode = isEditMode;
		if (!isEditMode && mItems != null) {
			for (OnlineDiskFileBean bean : mItems) {
				bean.setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Builds a fresh list on each call, in the adapter's order; a null list gives an empty result.
	 */
	public List<OnlineDiskFileBean> getSelectedItem() {
		List<OnlineDiskFileBean> items = new ArrayList<OnlineDiskFileBean>();
		if (mItems == null) {
			return items;
		}
		for (OnlineDiskFileBean item : mItems) {
			if (item.isSelected()) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list or its beans show on the next
	 * redraw.
	 */
	public void setList(List<OnlineDiskFileBean> list) {
		mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the bean; row data reaches handlers through the listener
		// callbacks.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated with its views looked up once and cached in a ViewHolder tag; a
		// recycled row reuses that tag.
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.online_disk_file_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_file_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_file_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_file_time);
			holder.size = (TextView) convertView
					.findViewById(R.id.tv_file_size);
			holder.choose = (Button) convertView
					.findViewById(R.id.rb_choose);
			holder.rl_radion = (RelativeLayout) convertView
					.findViewById(R.id.rl_radion);
			holder.ll_function = (LinearLayout) convertView
					.findViewById(R.id.ll_function);
			holder.ll_info = (LinearLayout) convertView
					.findViewById(R.id.ll_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only reached when getCount is above zero, which means mItems is non-null here.
		final OnlineDiskFileBean item = mItems.get(position);
		// The anonymous handlers below need a final reference to the holder.
		final ViewHolder holderRef = holder;
		// The row may be recycled from another position, so any display task on its icon is
		// cancelled before the new icon is set.
		AppContext.getInstance().getBitmapManager()
				.cancelDisplayTask(holder.icon);
		// Calling equals on the constant keeps a null file type on the file branch instead of
		// throwing.
		if (OnlineDiskFileBean.FILE_TYPE_FOLDER.equals(item.getFileType())) {
			holder.size.setVisibility(View.GONE);
			holder.name.setText(item.getFolderName());
			holder.time.setText(item.getScrq());
			holder.icon.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.onlinedisk_folder));
		} else {
			holder.size.setVisibility(View.VISIBLE);
			holder.name.setText(item.getFileName());
			String fileSize = FileUtils.formatFileSize(item.getFileSize());
			holder.size.setText(fileSize);
			// Shows getXqrq when it is non-empty, otherwise falls back to getScrq.
			String time = item.getXqrq();
			if (!StringUtils.isEmpty(time))
				holder.time.setText(time);
			else
				holder.time.setText(item.getScrq());
			holder.icon.setImageBitmap(UIhelper.getFileBm(mContext, item.getFileType()));
		}
		// In edit mode the choose button replaces the function area; otherwise the function area
		// shows and the local copy is checked.
		if (pageType == 1 || pageType == 2) {
			if (editMode) {
				holder.rl_radion.setVisibility(View.VISIBLE);
				holder.choose.setVisibility(View.VISIBLE);
				holder.choose.setSelected(item.isSelected());
				holder.ll_function.setVisibility(View.GONE);
			} else {
				holder.rl_radion.setVisibility(View.GONE);
				holder.choose.setVisibility(View.GONE);
				holder.ll_function.setVisibility(View.VISIBLE);
				// isExist may also set the bean's file path; its result is stored with setDown on
				// every non-edit bind.
				if (isExist(item)) {
					item.setDown(true);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
				} else {
					item.setDown(false);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
				}
			}
			// Handlers are set again on every bind, so a recycled row's handlers capture this
			// row's item and position.
			holder.ll_function.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFunctionBtnClick(item, position, v);
					}
				}
			});
			holder.ll_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In edit mode a tap flips the bean's flag and mirrors it on the button;
					// outside it, the selection views are hidden before the short-click callback.
					if (editMode) {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					} else {
						holderRef.rl_radion.setVisibility(View.GONE);
						holderRef.choose.setVisibility(View.GONE);
						if (listener2 != null) {
							listener2.onItemShortClick(item, position, v);
						}
					}
				}
			});
			// Returning true consumes the long press, so no short click follows it.
			holder.ll_info.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (listener2 != null) {
						listener2.onItemLongTimeClick(item, position, v);
					}
					return true;
				}
			});
			holder.choose.setOnClickListener(new View.OnClickListener() {//添加事件

				@Override
				public void onClick(View v) {
					if (editMode) {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					} 
				}
			});
		} else if (pageType == 0 || pageType == 4) {
			// Pages 0 and 4 bind like pages 1 and 2, except that no long-click handler is set on
			// the info area.
			if (editMode) {
				holder.rl_radion.setVisibility(View.VISIBLE);
				holder.choose.setVisibility(View.VISIBLE);
				holder.choose.setSelected(item.isSelected());
				holder.ll_function.setVisibility(View.GONE);
			} else {
				holder.rl_radion.setVisibility(View.GONE);
				holder.choose.setVisibility(View.GONE);
				holder.ll_function.setVisibility(View.VISIBLE);
				// 判断文件是否存在
				if (isExist(item)) {
					item.setDown(true);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
				} else {
					item.setDown(false);
					holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
				}
			}
			holder.ll_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (editMode) {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					} else {
						holderRef.rl_radion.setVisibility(View.GONE);
						holderRef.choose.setVisibility(View.GONE);
						if (listener2 != null) {
							listener2.onItemShortClick(item, position, v);
						}
					}
				}
			});
			holder.ll_function.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onFunctionBtnClick(item, position, v);
					}
				}
			});
			holder.choose.setOnClickListener(new View.OnClickListener() {//添加事件

				@Override
				public void onClick(View v) {
					if (editMode) {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					} 
				}
			});
		} else if (pageType == 10) {// 文件选择模式
			// In picking mode the choose column always shows, but folders get no choose button
			// because they are opened, not picked.
			holder.rl_radion.setVisibility(View.VISIBLE);
			if (item.getFileType() != null && item.getFileType().equals(OnlineDiskFileBean.
									FILE_TYPE_FOLDER)) {
				holder.choose.setVisibility(View.GONE);
			}else {
				holder.choose.setVisibility(View.VISIBLE);
			}
			
			holder.choose.setSelected(item.isSelected());
			holder.ll_function.setVisibility(View.GONE);
			holder.ll_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A folder tap goes to onItemShortClick, so the listener can open it.
					if (item.getFileType()!= null && item.getFileType().equals(OnlineDiskFileBean.
												FILE_TYPE_FOLDER)) {
						if (listener2 != null) {
							listener2.onItemShortClick(item, position, v);
						}
					}else {
						// A file tap toggles selection whether or not editMode is set.
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					}
				}
			});
			holder.choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getFileType()!= null && item.getFileType().equals(OnlineDiskFileBean.
							FILE_TYPE_FOLDER)) {
						if (listener2 != null) {
							listener2.onItemShortClick(item, position, v);
						}
					}else {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					}
				}
			});
		} else {
			// Other page types check the local copy on every bind and leave the selection views'
			// visibility untouched here; the function area gets no handler.
			if (isExist(item)) {
				item.setDown(true);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			} else {
				item.setDown(false);
				holder.name.setTextColor(mContext.getResources().getColor(R.color.main_text));
			}
			// Taps on the info area do nothing while in edit mode.
			holder.ll_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!editMode) {
						holderRef.rl_radion.setVisibility(View.GONE);
						holderRef.choose.setVisibility(View.GONE);
					    if (listener2 != null) {
							listener2.onItemShortClick(item, position, v);
						}
					}
				}
			});
			// The choose button toggles selection only in edit mode.
			holder.choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (editMode) {
						boolean selected = !item.isSelected();
						item.setSelected(selected);
						holderRef.choose.setSelected(selected);
						if (listener2 != null) {
							listener2.onItemChooseClick(item);
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Reports whether a local file named after the bean exists under savePath.
	 */
	private boolean isExist(OnlineDiskFileBean item) {
		 boolean b = false;
		 // For example, savePath "/sdcard/disk/" and name "a.txt" give "/sdcard/disk/a.txt";
		 // without the trailing slash it becomes "/sdcard/diska.txt".
		 String path = savePath+item.getFileName(); // 判断文件是否存在
		 File f = new File(path);
		 
		 if (f.exists()) {
			 // The path is written to the bean only when the file exists; otherwise its earlier
			 // path is left unchanged.
			 item.setFilepath(path);
			 b = true;
		 }
		 
		 return b;
	}
	
	/**
	 * 文件功能按钮
	 */
	public interface ClickListener {
		/**
		 * Gets the bean, its row position and the tapped view when the function area is tapped.
		 */
		void onFunctionBtnClick(OnlineDiskFileBean bean, int arg, View v);
	}

	private ClickListener listener;

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 文件夹点击事件
	 */
	public interface ClickListener2 {
		/**
		 * Short taps are for opening, long presses for the info area on pages 1 and 2, and choose
		 * clicks report each change in selection.
		 */
		void onItemShortClick(OnlineDiskFileBean bean, int arg, View v);
		void onItemLongTimeClick(OnlineDiskFileBean bean, int arg, View v);
		void onItemChooseClick(OnlineDiskFileBean bean);
	}
	private ClickListener2 listener2;
	public void setListener2(ClickListener2 listener2) {
		this.listener2 = listener2;
	}


	/**
	 * Holds the row's views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView size;
		private Button choose;
		private LinearLayout ll_function;
		private RelativeLayout rl_radion;
		private LinearLayout ll_info;
	}
}
