/*
 * Shows a list of BookBean rows, each with the book name, a progress or learner-count line chosen
 * per book, and a cover image loaded through the app-wide BitmapManager. Rows are recycled through
 * a BookHolder kept in the view tag.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.homework.bean.BookBean;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseAdapter{

	private List<BookBean> books = new ArrayList<BookBean>();
	private LayoutInflater inflater = null;
	private BitmapManager bitmapManager;
	private Context context;
	public BookAdapter(List<BookBean> list,Context context) {
		this.books = list;
		this.context=context;
		inflater = LayoutInflater.from(context);
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	/**
	 * Keeps the given list by reference and redraws; a null list shows no rows because getCount
	 * then returns 0.
	 */
	public void setList(List<BookBean> list) {
		this.books = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books == null ? 0:books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final BookBean item = books.get(position);
		BookHolder bookHolder;
		// A new row inflates the layout once and caches its child views in a BookHolder on the
		// tag; a recycled row just reads that holder back.
		if(convertView == null){
			bookHolder = new BookHolder();
			convertView = inflater.inflate(R.layout.book_list_item, null);
			bookHolder.book_image = (ImageView) convertView.findViewById(R.id.books_book_image);
			bookHolder.book_name = (TextView) convertView.findViewById(R.id.books_book_name);
			bookHolder.book_version = (TextView) convertView.findViewById(R.id.boos_book_version);
			bookHolder.study_numbers = (TextView) convertView.findViewById(R.id.boos_study_number);
			bookHolder.book_item_lay = (LinearLayout) convertView.findViewById(R.id.book_item_lay);
			convertView.setTag(bookHolder);
		}else{
			bookHolder = (BookHolder) convertView.getTag();
		}
		bookHolder.book_name.setText(item.getName());

		// Books with a code show completed versus total course counts through course_statistics;
		// books without one show the number of learners through studying_num.
		if (item.getBookCode() != null) {
			bookHolder.study_numbers.setText(context.getString(R.string.course_statistics,item.getCompleteCount(),item.getTotalCourseCount()));
		}else{
			bookHolder.study_numbers.setText(context.getString(R.string.studying_num,item.getTotalLearning()));
		}
		// The cover is requested on every bind, recycled rows included.
		bitmapManager.displayImage(item.getCoverUrl(),bookHolder.book_image);
		return convertView;
	}
	
	private static class BookHolder{
		ImageView book_image;
		TextView book_name;
		TextView book_version;
		TextView study_numbers;
		LinearLayout book_item_lay;

	}
}
