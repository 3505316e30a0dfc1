/*
 * Fills each day cell of a month grid from a CalendarBean: the day-of-month number, one small dot
 * per event, and colours chosen in order of precedence. A selected day comes first, then today,
 * then whether the day's month matches the month taken from calStartDate. The cell height depends
 * on screen height. setCalStartDate must be called before any cell outside the selected and today
 * cases is bound, because isHighlight reads calStartDate.
 */
package cn.com.belterix.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthCalendarAdapter extends QuickAdapter<CalendarBean> {

    private int itemHeight; 
    private int selectedColor;
    private int todayBgColor;
    private int screenHeight;
    private int iconSize;
	/**
	 * Screen height in pixels above which the cell height is derived from the screen instead of
	 * from the calendar_item_height dimension.
	 */
	private static final int LIMIT = 900;
    public void setCalStartDate(Calendar calStartDate) {
		this.calStartDate = calStartDate;
	}
	private Calendar calStartDate;

	public MonthCalendarAdapter(Context context, int layoutResId,
			List<CalendarBean> data) {
		super(context, layoutResId, data);
		itemHeight = context.getResources().getDimensionPixelSize(R.dimen.calendar_item_height);
		selectedColor = context.getResources().getColor(R.color.calendar_month_back_select);
		todayBgColor = context.getResources().getColor(R.color.calendar_month_back_today);
		screenHeight = UIhelper.getScreenHeight();
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
	}

	@Override
	protected void convert(BaseAdapterHelper helper, CalendarBean item) {

		Date date = item.getDate();
        List<CalendarEventDTO> events = item.getEvents();
		TextView dateTv = helper.getView(R.id.calendar_month_date);
		dateTv.setText(String.valueOf(date.getDate()));
		LinearLayout container = helper.getView(R.id.eventContainer);
		if(events!=null){
			container.setVisibility(View.VISIBLE);
			// Old dots are removed first because the cell may be reused from another day. A null
			// event list hides the container, while an empty list leaves it visible with no dots.
			container.removeAllViews();
			for (int i = 0; i<events.size();i++) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.calendar_month_count_circle);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize, iconSize);
				container.addView(iv, param);
			}
		}else{
			container.setVisibility(View.GONE);
		}
		if (item.isSelected()) {
			helper.getView().setBackgroundColor(selectedColor);
			dateTv.setTextColor(Color.WHITE);
		} else if(CalendarHelper.isToday(date)) {
			helper.getView().setBackgroundColor(todayBgColor);
			dateTv.setTextColor(Color.WHITE);
		} else {
			Calendar calCalendar = Calendar.getInstance();
			calCalendar.setTime(date);
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
			int iMonth = calCalendar.get(Calendar.MONTH)+1;
			if(isHighlight(iMonth)){
				helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_yes));
				dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_yes));
			}else{
				helper.getView().setBackgroundColor(context.getResources().getColor(R.color.calendar_month_back_no));
				dateTv.setTextColor(context.getResources().getColor(R.color.calendar_month_text_back_no));
			}
		}
		// Example: with screenHeight 1920, (1920 - 95) / 12 = 1825 / 12, which is 152 px after
		// integer division.
		if(screenHeight>LIMIT){
			dateTv.setHeight((screenHeight-95)/12);
        }else{
        	dateTv.setHeight(itemHeight);
        }
		
	}
	
	/**
	 * Compares the cell's 1-based month with calStartDate's zero-based month, where 0 is mapped to
	 * 12. Example: calStartDate in March (MONTH 2) gives keyMonth 2, so February days are
	 * highlighted. A January start (MONTH 0) gives 12, so December days are highlighted.
	 */
	private boolean isHighlight(int iMonth){
		int keyMonth = 0;
		if(calStartDate.get(Calendar.MONTH)==0){
			keyMonth = 12;
		}else{
			keyMonth = calStartDate.get(Calendar.MONTH);
		}
		if(iMonth==keyMonth)
			return true;
		else
			return false;
	}

}
