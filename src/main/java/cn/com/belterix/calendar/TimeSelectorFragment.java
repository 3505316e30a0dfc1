package cn.com.belterix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.torrevio.view.BaseFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择时间: picks the start and end of an event and whether it takes the whole day. It is opened
 * by the add/update form with the arguments "start", "end" (Dates) and "isAllday", and hands the
 * choice back to its target fragment (onActivityResult with the same extras) when confirmed. A
 * whole-day event runs from the start day's 00:00 to the end day's 23:59. An end before the start
 * is refused.
 */
public class TimeSelectorFragment extends BaseFragment implements View.OnClickListener {

    private DatePicker startDate;
    private TimePicker startTime;
    private DatePicker endDate;
    private TimePicker endTime;
    private CheckBox allDay;

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.calendar_time_selector, null);
        ((TextView) root.findViewById(R.id.header_title)).setText(R.string.calendar_time_title);
        TextView ok = (TextView) root.findViewById(R.id.header_operate);
        ok.setVisibility(View.VISIBLE);
        ok.setText(R.string.tv_ok);
        ok.setOnClickListener(this);
        root.findViewById(R.id.header_back).setOnClickListener(this);
        startDate = (DatePicker) root.findViewById(R.id.calendar_time_start_date);
        startTime = (TimePicker) root.findViewById(R.id.calendar_time_start_time);
        endDate = (DatePicker) root.findViewById(R.id.calendar_time_end_date);
        endTime = (TimePicker) root.findViewById(R.id.calendar_time_end_time);
        allDay = (CheckBox) root.findViewById(R.id.calendar_time_allday);
        startTime.setIs24HourView(true);
        endTime.setIs24HourView(true);

        Bundle args = getArguments();
        Date start = args == null ? null : (Date) args.getSerializable("start");
        Date end = args == null ? null : (Date) args.getSerializable("end");
        set(startDate, startTime, start == null ? new Date() : start);
        set(endDate, endTime, end == null ? new Date() : end);
        allDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                startTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                endTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        allDay.setChecked(args != null && args.getBoolean("isAllday"));
        return root;
    }

    private static void set(DatePicker date, TimePicker time, Date value) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(cal.get(Calendar.MINUTE));
    }

    private Date get(DatePicker date, TimePicker time, boolean wholeDay, boolean end) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        if (wholeDay) {
            cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), end ? 23 : 0, end ? 59 : 0, 0);
        } else {
            cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                    time.getCurrentHour(), time.getCurrentMinute(), 0);
        }
        return cal.getTime();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_operate) {
            boolean wholeDay = allDay.isChecked();
            Date start = get(startDate, startTime, wholeDay, false);
            Date end = get(endDate, endTime, wholeDay, true);
            if (end.before(start)) {
                FoxToast.showToast(AppContext.getInstance(), R.string.end_latter_start, Toast.LENGTH_SHORT);
                return;
            }
            Intent data = new Intent();
            data.putExtra("start", start);
            data.putExtra("end", end);
            data.putExtra("isAllday", wholeDay);
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
