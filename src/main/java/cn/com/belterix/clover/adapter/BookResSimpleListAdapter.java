/*
 * Shows a book's directory as one flat list that mixes unit headers and lessons, telling them
 * apart by whether an entry's ud is UnitDirectory.Unit1. Each kind has its own layout and holder,
 * and divider visibility depends on the neighbouring rows, so the order of the list matters.
 * Entries with a file path get a select button that mirrors their selected flag.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.bean.UnitDirectory;
import cn.com.belterix.homework.bean.BookUnitBean;
import cn.com.belterix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BookResSimpleListAdapter extends BaseAdapter {

	private List<BookUnitBean> mItems = new ArrayList<BookUnitBean>();
	private Context mContext;
	private Resources res;
	private LayoutInflater inflater;
	private static final int TYPE_UNIT = 0;
	private static final int TYPE_LESSION = 1;

	public BookResSimpleListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		res = mContext.getResources();
	}

	/**
	 * The list is kept by reference; a null list yields zero rows.
	 */
	public void setList(List<BookUnitBean> list) {
		this.mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean, so callers must index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle only views of the same kind, so the tag read
		// back in getView holds the matching holder.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Unit1 entries are headers; any other ud value makes the row a lesson.
		return UnitDirectory.Unit1 == mItems.get(position).getUd() ? TYPE_UNIT : TYPE_LESSION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnitHolder uholder = null;
		LessonHolder lholder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_UNIT:
				uholder = new UnitHolder();
				convertView = inflater.inflate(R.layout.book_list_unit_item, null);
				uholder.unitContent = (TextView) convertView.findViewById(R.id.unit_content);
				uholder.unit_divider = (ImageView) convertView.findViewById(R.id.unit_divider);
				uholder.btn_select_item = (Button) convertView.findViewById(R.id.btn_select_item);
				convertView.setTag(uholder);
				break;
			case TYPE_LESSION:
				lholder = new LessonHolder();
				convertView = inflater.inflate(R.layout.book_list_lesson_item, null);
				lholder.lessonContent = (TextView) convertView.findViewById(R.id.lesson_title);
				lholder.status_img = (ImageView) convertView.findViewById(R.id.status_img);
				lholder.btn_select_item = (Button) convertView.findViewById(R.id.btn_select_item);
				lholder.lesson_title_divder = (ImageView) convertView.findViewById(R.id.lesson_title_divder);
				convertView.setTag(lholder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_UNIT:
				uholder = (UnitHolder) convertView.getTag();
				break;
			case TYPE_LESSION:
				lholder = (LessonHolder) convertView.getTag();
				break;
			}
		}
		final BookUnitBean item = mItems.get(position);

		switch (type) {
		case TYPE_UNIT:
			// The header divider is hidden on the first row and directly after another header;
			// e.g. for [unit, unit, lesson, unit] it is hidden on rows 0 and 1 and shown on row 3.
			if (position == 0) {
				uholder.unit_divider.setVisibility(View.GONE);
			} else {
				if (UnitDirectory.Unit1 == mItems.get(position - 1).getUd()) {
					uholder.unit_divider.setVisibility(View.GONE);
				} else {
					uholder.unit_divider.setVisibility(View.VISIBLE);
				}
			}
			uholder.unitContent.setText(item.getName());
			// The select button appears only for entries with a non-empty file path, and its
			// selected state follows the bean.
			if(!StringUtils.isEmpty(item.getFilePath())) {
                uholder.btn_select_item.setVisibility(View.VISIBLE);
                uholder.btn_select_item.setSelected(item.isSelected());
            }else {
                uholder.btn_select_item.setVisibility(View.GONE);
			}
			break;
		case TYPE_LESSION:
			lholder.lessonContent.setText(item.getName());
			// A lesson's divider is hidden when the next row starts a unit; the last row has no
			// next row, and its divider visibility is not changed here.
			if (position < (mItems.size() - 1)) {
				if (UnitDirectory.Unit1 == mItems.get(position + 1).getUd()) {
					lholder.lesson_title_divder.setVisibility(View.GONE);
				} else {
					lholder.lesson_title_divder.setVisibility(View.VISIBLE);
				}
			}

			if(!StringUtils.isEmpty(item.getFilePath())) {
                lholder.btn_select_item.setVisibility(View.VISIBLE);
                lholder.btn_select_item.setSelected(item.isSelected());
            }else {
                lholder.btn_select_item.setVisibility(View.GONE);
			}
			break;
		}

		return convertView;
	}

	public static class UnitHolder {
		TextView unitContent;
		ImageView unit_divider;
		Button btn_select_item;
	}

	public static class LessonHolder {
		TextView lessonContent;
		ImageView status_img;//书籍下载的状态
		Button btn_select_item;
		ImageView lesson_title_divder;
	}
}
