/*
 * Shows a dialog of wheels for choosing a date from today up to five years ahead, plus an hour and
 * a minute, and reports the choice as a year-month-day hour:minute:00 string. init() builds every
 * wheel from the current Calendar. It also wires year and month listeners that rebuild the day
 * range to fit the month and leap year, starting at today in the current month of the current
 * year. The sure button turns wheel indexes back into calendar values and calls the DateTimeChange
 * set through setOnDateTimeChanged.
 */
package cn.com.belterix.widget.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.commonlibrary.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 弹出时间输入框
 */
public class DateTimeDialog {
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private Dialog dialog;
    private TextView title;
    private Context context;

    /**
     * Must be set before the user taps the sure button, because the click handler calls it
     * directly.
     */
    private DateTimeChange dateTimeChange;

    public DateTimeDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * The wheels and title are created in init(), so calling this earlier finds them null and
     * changes nothing. The hidden hour and minute wheels still feed the confirmed string.
     */
    public void setOnlyShowYearMonthDay() {
        if (wv_hours != null) {
            wv_hours.setVisibility(View.GONE);
        }
        if (wv_mins != null) {
            wv_mins.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setText(R.string.time_table_date);
        }
    }

    /**
     * Also hides the day wheel, whose current index still goes into the confirmed string.
     */
    public void setOnlyShowYearMonth() {
        if (wv_day != null) {
            wv_day.setVisibility(View.GONE);
        }
        if (wv_hours != null) {
            wv_hours.setVisibility(View.GONE);
        }
        if (wv_mins != null) {
            wv_mins.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setText(R.string.time_table_date);
        }
    }

    /**
     * Each call builds a new Dialog and shows it at once.
     */
    public void init() {
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Month numbers are held as strings and matched with String.valueOf to choose a 31-day or
        // 30-day range; a month in neither list is February.
        final String[] big_month = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] little_month = {"4", "6", "9", "11"};
        final List<String> list_big =  Arrays.asList(big_month);
        final List<String> list_little = Arrays.asList(little_month);

        dialog = new Dialog(context, R.style.FoxDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_layout, null);
        title = (TextView)view.findViewById(R.id.dialog_title);
        title.setText(R.string.choose_date_and_time);
        wv_year = (WheelView) view.findViewById(R.id.year);
        // Six entries, from this year to five years ahead, so the year listener reads newValue as
        // an offset from this year.
        wv_year.setAdapter(new NumericWheelAdapter(year, year + 5));
        wv_year.setCyclic(false);
        wv_year.setLabel("年");
        wv_year.setCurrentItem(0);

        wv_month = (WheelView) view.findViewById(R.id.month);
        // Calendar.MONTH is zero-based, and in the current year this wheel starts at the current
        // month, so index i means month month+1+i.
        wv_month.setAdapter(new NumericWheelAdapter(month + 1, 12));
        wv_month.setCyclic(false);
        wv_month.setLabel("月");
        wv_month.setCurrentItem(0);

        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(false);
        // The first day range starts at today; on the 10th of a 30-day month it holds 10 to 30,
        // and index 0 is today.
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(day, 31));
        }
        else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(day, 30));
        }
        else {
            // Leap years are divisible by 4 but not by 100, unless they are divisible by 400.
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                wv_day.setAdapter(new NumericWheelAdapter(day, 29));
            }
            else {
                wv_day.setAdapter(new NumericWheelAdapter(day, 28));
            }
        }
        wv_day.setLabel("日");
        wv_day.setCurrentItem(0);

        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
        wv_hours.setCyclic(true);
        // These ranges start at 0, so the wheel index equals the value and the current time can be
        // set directly.
        wv_hours.setCurrentItem(hour);

        wv_mins = (WheelView) view.findViewById(R.id.mins);
        wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_mins.setCyclic(true);
        wv_mins.setCurrentItem(minute);

        // 添加"年"监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // year_num is the actual chosen year, which the February leap test needs.
                int year_num = newValue + year;

                int current_start = 1;
                int set_current = 0;
                // Back on the first year, the months restart at the current month, reset to index
                // 0, and the days start at today. set_current turns the month index into a month
                // number. Later years show months 1 to 12 and days from 1.
                if (newValue == 0) {
                    current_start = day;
                    set_current = month;
                    wv_month.setAdapter(new NumericWheelAdapter(month + 1, 12));
                    wv_month.setCurrentItem(0);
                }
                else {
                    wv_month.setAdapter(new NumericWheelAdapter(1, 12));
                }

                // The month number is index + set_current + 1; in a later year, index 1 gives 2,
                // which is February.
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + set_current + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(current_start, 31));
                }
                else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + set_current + 1))) {
                    wv_day.setAdapter(new NumericWheelAdapter(current_start, 30));
                    if (wv_day.getCurrentItem() > 29) {
                        wv_day.setCurrentItem(29);
                    }
                }
                else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        wv_day.setAdapter(new NumericWheelAdapter(current_start, 29));
                        if (wv_day.getCurrentItem() > 28) {
                            // Moves to the last index of the rebuilt February range, 29 -
                            // current_start; starting from day 1, that is index 28.
                            wv_day.setCurrentItem(29 - current_start);
                        }
                    }
                    else {
                        wv_day.setAdapter(new NumericWheelAdapter(current_start, 28));
                        if (wv_day.getCurrentItem() > 27) {
                            wv_day.setCurrentItem(28 - current_start);
                        }
                    }
                }
            }
        };

        // 添加"月"监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int month_num;
                int current_start = 1;
                // Only the first year offsets month indexes by the current month, and only its
                // first entry starts the day range at today.
                if (wv_year.getCurrentItem() == 0) {
                    // With month 10 (November) and newValue 1, month_num is 12, so the day range
                    // becomes 1 to 31.
                    month_num = newValue + month + 1;
                    current_start = (newValue == 0) ? day : 1;

                }
                else {
                    month_num = newValue + 1;
                }
                if (list_big.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(current_start, 31));
                }
                else if (list_little.contains(String.valueOf(month_num))) {
                    wv_day.setAdapter(new NumericWheelAdapter(current_start, 30));
                    if (wv_day.getCurrentItem() > 29) {
                        wv_day.setCurrentItem(30 - current_start);
                    }
                }
                else {
                    if (((year + wv_year.getCurrentItem()) % 4 == 0 && (year + wv_year.getCurrentItem()) %100 != 0)
                            || (year + wv_year.getCurrentItem()) % 400 == 0) {
                        wv_day.setAdapter(new NumericWheelAdapter(current_start, 29));
                        if (wv_day.getCurrentItem() > 28) {
                            wv_day.setCurrentItem(29 - current_start);
                        }
                    }
                    else {
                        wv_day.setAdapter(new NumericWheelAdapter(current_start, 28));
                        if (wv_day.getCurrentItem() > 27) {
                            wv_day.setCurrentItem(28 - current_start);
                        }
                    }
                }
            }
        };
        
        // The listeners are added after the starting positions are set, so those setCurrentItem
        // calls do not run them.
        wv_year.addChangingListener(wheelListener_year);
        wv_month.addChangingListener(wheelListener_month);

        //设置字体大小
        int mT = context.getResources().getDimensionPixelSize(R.dimen.font_h3);
        // All five wheels use the pixel size of the font_h3 dimension.
        wv_day.TEXT_SIZE = mT;
        wv_hours.TEXT_SIZE = mT;
        wv_mins.TEXT_SIZE = mT;
        wv_month.TEXT_SIZE = mT;
        wv_year.TEXT_SIZE = mT;

        Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
        // 确定
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String parten = "00";
                DecimalFormat decimal = new DecimalFormat(parten);

                int set_month = wv_month.getCurrentItem();
                int set_day = wv_day.getCurrentItem();
                // In the first year, the month index is offset by the current month, and the day
                // index is offset by today only in the current month. With month 2 and day 15,
                // indexes 0 and 2 give set_month 2 and set_day 17, shown as 03 and 17.
                if (wv_year.getCurrentItem() == 0) {
                    set_month = month + set_month;
                    set_day = ((set_month == month) ? day : 1) + set_day;
                }
                else {
                    // In later years every day range starts at 1, so index 0 is day 1.
                    set_day += 1;
                }

                // The year index and the base year are added as ints before the string
                // concatenation begins, and "00" pads the other fields to two digits.
                String dateTime = wv_year.getCurrentItem() + year + "-" + decimal.format(set_month + 1)
                        + "-" + decimal.format(set_day)
                        + " " + decimal.format(wv_hours.getCurrentItem())
                        + ":" + decimal.format(wv_mins.getCurrentItem()) + ":00";

                dateTimeChange.onDateTimeChange(dateTime);
                dialog.dismiss();
            }
        });
        // 取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    public void setOnDateTimeChanged(DateTimeChange dateTimeChanged) {
        this.dateTimeChange = dateTimeChanged;
    }

    public interface DateTimeChange {
        void onDateTimeChange(String dateTime);
    }
}
