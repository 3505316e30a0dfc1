/*
 * Shows, for one class given as classId in the launching Intent's extras, which users supported it
 * and which did not on each day of the current week up to today. onCreate builds a row of day tabs
 * from Monday to today and loads today's record on the app's executor. The handler then puts the
 * supported or not-supported list into the shared adapter, following the selected tab. Tapping a
 * day tab reloads that day; tapping a list tab only switches which already-loaded list the adapter
 * shows. A day tab's index, its view tag and its position in weekdays and weekdayslong always line
 * up.
 */
package cn.com.belterix.clover.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ActivenessClassPowerRecordAdapter;
import cn.com.belterix.clover.entity.ActivenessPowerResult;
import cn.com.belterix.clover.entity.ActivenessPowerUser;
import cn.com.belterix.clover.net.impl.ActivenessNetCommUtil;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;

import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.tools.PhoneUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivenessWeekDetailView extends FoxIocActivity {

    /**
     * Message codes sent from the worker task to the handler; only success and network error
     * change the screen.
     */
    private static final int LOAD_DATA_SUCCESS = 1;
    private static final int LOAD_DATA_FAIL = -1;
    private static final int NET_ERROR = -2;

    @ViewInject(id = R.id.hs_weekdays)
    private HorizontalScrollView hs_weekdays;
    @ViewInject(id = R.id.ll_weekdays)
    private LinearLayout ll_weekdays;
    @ViewInject(id = R.id.power_record_list)
    private ListView power_record_list;
    private ActivenessClassPowerRecordAdapter powerRecordAdapter;

    @ViewInject(id = R.id.supported_tv)
    private TextView supported_tv;
    @ViewInject(id = R.id.notsupported_tv)
    private TextView notsupported_tv;

    private AppContext appContext;
    private long classId;
    /**
     * Day labels as yyyy-MM-dd strings, oldest first, with today last.
     */
    private List<String> weekdays = new ArrayList<>();
    /**
     * The same days as weekdays, as epoch seconds taken at the current time of day; this value is
     * sent as the date of a request.
     */
    private List<Long> weekdayslong = new ArrayList<>();
    /**
     * Index, into both day lists, of the day tab currently shown in green.
     */
    private int curChooseDayIndex;
    /**
     * 0 shows supportUser and 1 shows notSupportUser; the handler uses it to redraw the tab the
     * user is on.
     */
    private int curChooseTab = 0;
    /**
     * Both user lists are replaced as a whole by each successful day load.
     */
    private List<ActivenessPowerUser> supportUser = new ArrayList<>();
    private List<ActivenessPowerUser> notSupportUser = new ArrayList<>();

    private ActivenessWeekDetailHandler handler = new ActivenessWeekDetailHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activeness_week_detail);
        appContext = (AppContext) getApplication();
        initHeader();
        initWeekDays();
        Bundle b = getIntent().getExtras();
        // Without extras, classId stays 0 and is still sent with the request.
        if (b != null) {
            classId = b.getLong("classId");
        }
        powerRecordAdapter = new ActivenessClassPowerRecordAdapter(this, null);
        power_record_list.setAdapter(powerRecordAdapter);
        supported_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupportedUser();
            }
        });
        notsupported_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotSupportUser();
            }
        });
        // Today is the last entry, so the first load and the initial selection both use size - 1,
        // matching the tab initWeekDays colours green.
        initOneDayData(weekdayslong.size() - 1);
        curChooseDayIndex = weekdayslong.size() - 1;
        curChooseTab = 0;
    }

    private static class ActivenessWeekDetailHandler extends Handler {
        WeakReference<ActivenessWeekDetailView> reference;

        public ActivenessWeekDetailHandler(ActivenessWeekDetailView rankView) {
            reference = new WeakReference<ActivenessWeekDetailView>(rankView);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivenessWeekDetailView act = reference.get();
            // If the activity has already been collected, the message is dropped.
            if (act != null) {
                switch (msg.what) {
                    case LOAD_DATA_SUCCESS:
                        // Redraws whichever list tab is selected, using the freshly loaded lists.
                        if (act.curChooseTab == 0) {
                            act.showSupportedUser();
                        } else {
                            act.showNotSupportUser();
                        }
                        break;
                    case NET_ERROR:
                        FoxToast.showWarning(act, R.string.ex_network_error, Toast.LENGTH_SHORT);
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Marks the supported tab green and feeds its list to the adapter; no network call is made.
     */
    private void showSupportedUser() {
        curChooseTab = 0;
        supported_tv.setTextColor(getResources().getColor(R.color.green));
        notsupported_tv.setTextColor(getResources().getColor(R.color.black));
        powerRecordAdapter.setList(supportUser);
    }

    private void showNotSupportUser() {
        curChooseTab = 1;
        supported_tv.setTextColor(getResources().getColor(R.color.black));
        notsupported_tv.setTextColor(getResources().getColor(R.color.green));
        powerRecordAdapter.setList(notSupportUser);
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.week_power_detail);
        TextView powerRequestBt = (TextView) findViewById(R.id.header_operate);
        powerRequestBt.setText(R.string.week_power_detail);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWeekDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar counts Sunday as 1, so Sunday is moved to 7 and every other day shifts down by
        // one.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Monday = 1 ... Sunday = 7
        dayOfWeek = dayOfWeek == 1 ? 7 : --dayOfWeek;
        long dateLong = date.getTime();
        weekdays.add(sdf.format(date));
        weekdayslong.add(dateLong / 1000);
        // Steps back one day (86400000 ms) per pass and prepends, so the lists run Monday to
        // today: on a Wednesday dayOfWeek is 3, two earlier days are added, giving three entries.
        for (int i = 1; i < dayOfWeek; i++) {
            dateLong -= 86400000;
            Date t = new Date(dateLong);
            weekdays.add(0, sdf.format(t));
            weekdayslong.add(0, dateLong / 1000);
        }
        for (int i = 0; i < weekdays.size(); i++) {
            TextView tv = new TextView(this);
            tv.setTag("index_" + i);
            // One day fills the screen width, two days split it in half, and three or more take a
            // third each, so from Thursday on the row scrolls horizontally.
            int width = PhoneUtils.getWindowWidth(this);
            if (weekdays.size() == 2) {
                width = width / 2;
            } else if (weekdays.size() > 2) {
                width = width / 3;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            if (i == weekdays.size() - 1) {
                tv.setTextColor(getResources().getColor(R.color.green));
            } else {
                tv.setTextColor(getResources().getColor(R.color.black));
            }
            tv.setText(weekdays.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is recovered from the index_N tag set above; a tap on the day
                    // already selected does nothing.
                    int index = Integer.parseInt(v.getTag().toString().split("_")[1]);
                    if (index != curChooseDayIndex) {
                        TextView pretv = (TextView) ll_weekdays.findViewWithTag("index_" + curChooseDayIndex);
                        pretv.setTextColor(getResources().getColor(R.color.black));
                        TextView curTv = (TextView) ll_weekdays.findViewWithTag("index_" + index);
                        curTv.setTextColor(getResources().getColor(R.color.green));
                        curChooseDayIndex = index;
                        initOneDayData(index);
                    }
                }
            });
            ll_weekdays.addView(tv);
        }
        // The scroll to the right end, where today sits, is posted 500 ms later, leaving the new
        // tabs time to be laid out first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hs_weekdays.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 500);
    }

    private void initOneDayData(int index) {
        // The day's seconds value is read on the calling thread, before the task runs.
        final long date = weekdayslong.get(index);
        appContext.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivenessPowerResult result = ActivenessNetCommUtil.getClassPowerDetail(ActivenessWeekDetailView.this, classId, date);
                    if (result.isSuccess()) {
                        // Both lists are swapped on the worker thread before the success message
                        // is sent, so the handler reads the new lists.
                        notSupportUser = result.getNotSupportUser();
                        supportUser = result.getSupportUser();
                        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(LOAD_DATA_FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NET_ERROR);
                }
            }
        });

    }

}
