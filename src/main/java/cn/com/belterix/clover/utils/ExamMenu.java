/*
 * A popup that shows one numbered grid cell for each exam item in AppContext. When statistics mode
 * is on, each cell is colored by its answer state. Tapping a cell passes its position to the
 * listener that was set, then closes the popup. initstatistics must run after getView, because it
 * uses statisticsTv and sets the show flag that the adapter reads when coloring cells. show slides
 * the container up from below. dismiss slides it down and hides the window only when that
 * animation ends.
 */
package cn.com.belterix.clover.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.exam.bean.ExamCourseDTO;

import java.util.List;

public class ExamMenu extends PopupWindowHelper {
	
	ExamMenuAdapter mAdapter;
	View container;	
	GridView mGrid;
	TextView statisticsTv;
	boolean show;
	
	public ExamMenu(Context c, View parent) {
		super(c, parent);
	}
	
	@Override
	public View getView() {
		View view = View.inflate(mContext, R.layout.menu_exam, null);
		
		View.OnClickListener dismissAction = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		
		// Tapping the container, the back view or the statistics text closes the popup.
		container = view.findViewById(R.id.container);
		container.setOnClickListener(dismissAction);
		view.findViewById(R.id.back).setOnClickListener(dismissAction);
		
		List<ExamCourseDTO> datas = AppContext.getInstance().getExamItems();
		
		statisticsTv = (TextView) view.findViewById(R.id.statistics);
		statisticsTv.setOnClickListener(dismissAction);
		
		mGrid = (GridView) view.findViewById(R.id.menu_grid);
		mAdapter = new ExamMenuAdapter((Activity)mContext);
		mGrid.setAdapter(mAdapter);
		mAdapter.setList(datas);	
		
		return view;
	}
	
	Animation animHide;
	/**
	 * Built once and cached, so the end listener is attached only once. It moves the view down by
	 * its own height over 300 ms, and the real popupWindow.dismiss runs at the end, keeping the
	 * window open while the view slides out.
	 */
	private Animation getDismissAnim() {
		if(animHide== null) {
			animHide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			
			animHide.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					popupWindow.dismiss();
				}
			});
			
			animHide.setDuration(300);
		}
		
		return animHide;
	}
	
	Animation animShow;
	/**
	 * Moves the view from one full self-height below into place over 300 ms.
	 */
	private Animation getShowAnim(){
		if(animShow == null) {
			animShow = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			animShow.setDuration(300);
		}
		
		return animShow;
	}
	
	/**
	 * Example: right 5, error 2, unSure 1 with 10 items gives noAnswer 2 and answered 8. Unsure
	 * answers count as answered in the format arguments (right, error, answered, unanswered).
	 */
	public void initstatistics(final int right, final int error, int unSure, boolean show) {
		this.show = show;
		
		if(show) {
			final int sum = AppContext.getInstance().getExamItems().size();
			int noAnswer = sum - right - error - unSure;
			statisticsTv.setText(Html.fromHtml(mContext.getString(R.string.exam_statistics, right, error, sum - noAnswer, noAnswer)));
		} else {
			statisticsTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Treats "" and the literal text "null" as empty; a null argument returns false.
	 */
	boolean isEmpty(String source) {
		return "".equals(source) || "null".equals(source);
	}
	
	public void refreshData() {
		mAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener mItemClickListener;
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mItemClickListener = l;
	}
	
	@Override
	public void show() {
		// The popup is shown against parent at offset 0,0 with vertical fill, and then the
		// container starts its slide-in.
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
		container.startAnimation(getShowAnim());
	}
	
	@Override
	public void dismiss() {
		// This only starts the slide-out; the window is closed by the animation's end listener.
		container.startAnimation(getDismissAnim());
	}
	
	static class ViewHolder {
	 	TextView tv;
	}
	
	private class ExamMenuAdapter extends ArrayListAdapter<ExamCourseDTO> {

		public ExamMenuAdapter(Activity context) {
			super(context);
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_exam, null);
				holder.tv = (TextView) convertView.findViewById(R.id.select_exam);				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(position + 1 +"");
			
			ExamCourseDTO exam = mList.get(position);
			// The success text is parsed as an integer: 1 is green, 2 is light gray or blue when
			// the standard answer text is non-empty, and any other number is red. Text that is not
			// a number makes parseInt throw NumberFormatException. With no success text, or with
			// statistics off, the cell is light gray.
			if(!TextUtils.isEmpty(exam.getSuccess()) && show) {
				int r = Integer.parseInt(exam.getSuccess());
				if(r == 1) {
					holder.tv.setBackgroundColor(Color.GREEN);
				}else if (r == 2) {
					holder.tv.setBackgroundColor(Color.LTGRAY);
					if(!TextUtils.isEmpty(exam.getStdAnswer().toString())) {
						holder.tv.setBackgroundColor(Color.BLUE);
					}
				}else{
					holder.tv.setBackgroundColor(Color.RED);
				}
			}else{
				holder.tv.setBackgroundColor(Color.LTGRAY);
			}
			
			holder.tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The grid is passed as the AdapterView with a null row view, and the click
					// closes the popup only when a listener is set.
					if(mItemClickListener != null) {
						mItemClickListener.onItemClick(mGrid, null, position, v.getId());
						dismiss();
					}
				}
			});
			
			return convertView;
		}
	}
}
