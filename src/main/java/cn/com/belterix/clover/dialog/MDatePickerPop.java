/*
 * A popup holding a DatePicker that starts at today's date, with a title and two buttons. The
 * confirm button reports the picked year, month and day to an OnDateChangeListener and closes the
 * popup, while cancel or a tap on the background just closes it. getView builds the views, so the
 * setters that use them only take effect after it has run.
 */
package cn.com.belterix.clover.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

import java.util.Calendar;
import java.util.Locale;

public class MDatePickerPop extends PopupWindowHelper{
	private Context          context;
	private OnDateChangeListener changeListener;
	
	private LinearLayout  llDialog;
	private TextView      tvTitle;
	private Button        btnPositive;
	private Button        btnNegative;
	private DatePicker    datepicker;
	
	/**
	 * Re-initialises the picker with the new date and keeps this same listener attached.
	 */
	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			datepicker.init(year, monthOfYear, dayOfMonth, onDateChangedListener);
		}
	};

	public MDatePickerPop(Context context,View v) {
		super(context,v);
	}
	
	private void initDate(int year,int month,int day){
		datepicker.init(year, month, day, onDateChangedListener);
	}
	
	public void setDate(int year,int month,int day){
		// Needs getView to have run first, because datepicker is assigned there.
		datepicker.updateDate(year, month, day);
	}
	
	public void setTitle(String title){
		// tvTitle stays null until getView inflates the layout, so a title set before then is
		// ignored.
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}

    public void setOnlyShowYear(int year){
        if(datepicker!=null){
            // After jumping to the given year, it makes the first child of the picker's inner row
            // visible and hides the second and third, relying on the picker's internal view order.
            datepicker.updateDate(year,1,1);
            //显示第一列
            ( ( ViewGroup ) ((ViewGroup) datepicker.getChildAt(0)).getChildAt(0))
                    .getChildAt(0).setVisibility(View.VISIBLE);
            //隐藏第二、三列
            ( ( ViewGroup ) ((ViewGroup) datepicker.getChildAt(0)).getChildAt(0))
                    .getChildAt(1).setVisibility(View.GONE);

            ( ( ViewGroup ) ((ViewGroup) datepicker.getChildAt(0)).getChildAt(0))
                    .getChildAt(2).setVisibility(View.GONE);

        }

    }
	
	private void initCalendar(){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same as the month argument DatePicker takes.
		initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public void setOnDateChangeListener(OnDateChangeListener changeListener){
		this.changeListener = changeListener;
	}

	public interface OnDateChangeListener{
		void onChange(int year,int month,int day);
	}
	
	/**
     * 获取View
     * 
     * @return 布局文件对应的View
     */
	@Override
	public View getView(){
		View view = View.inflate(mContext, R.layout.date_picker_dialog, null);
		llDialog = (LinearLayout)view.findViewById(R.id.dialog);
		tvTitle = (TextView)view.findViewById(R.id.dialog_title);
		datepicker = (DatePicker)view.findViewById(R.id.datepicker);
		btnNegative = (Button)view.findViewById(R.id.dialog_button_negative);
		btnPositive = (Button)view.findViewById(R.id.dialog_button_positive);
		initCalendar();
		// In a Chinese-language locale it hides the first child of the picker's inner row, and
		// otherwise the third. These indices depend on how the platform picker lays out its
		// fields.
		if(Locale.getDefault().getLanguage().equals(Locale.CHINA.getLanguage())||Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())){
			((LinearLayout)(((ViewGroup)datepicker.getChildAt(0)).getChildAt(0))).getChildAt(0).setVisibility(View.GONE);
		}else{
			((LinearLayout)(((ViewGroup)datepicker.getChildAt(0)).getChildAt(0))).getChildAt(2).setVisibility(View.GONE);
		}
		
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(changeListener!=null){
				    // Clearing focus first commits any value still being typed into a picker field
				    // before the date is read.
				    datepicker.clearFocus();
					changeListener.onChange(datepicker.getYear(), datepicker.getMonth(), datepicker.getDayOfMonth());
				}
				dismiss();
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
	
	/**
     * 显示
     */
    @Override
    public void show() {
		// No window-token check is made here, so the parent view should already be attached.
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}
    
}
