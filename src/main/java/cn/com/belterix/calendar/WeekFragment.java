/*
 * Shows one Monday-to-Sunday week of calendar events in seven columns, each a ListView whose
 * adapter filters the shared dataList down to its own day. The calendar list is read from
 * CacheUtils or fetched once. Then the events of calStart's week are fetched, kept in caches under
 * offet (the week's distance from the current week) and copied into dataList before setList
 * redraws every column. Week buttons, flings and menu items move calStart, then reload and redraw.
 * Touching a column sets calSelected from its header text, and clicking an item records
 * selectIndex and weekday for delete. The add, edit and calendar-switch screens report back
 * through onActivityResult, which patches dataList and the cache according to the request code.
 */
package cn.com.belterix.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.calendar.api.CalendarApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FlingGroup;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.util.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseFragment;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tools.CacheUtils;

import http.WebCallback;
import http.request.OkRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Acts as its own listener for the buttons, the day lists, the bottom menu and flings, and tells
 * the sources apart by view id in each callback.
 */
public class WeekFragment extends BaseFragment implements FlingGroup.onFlingListener,
        View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * These view fields are filled by WeekFragment$$ViewBinder and have no access modifier so that
     * the binder can assign them.
     */
    @Bind(R.id.calendar_bt_delete)
    ImageButton deleteActionBtn;
    @Bind(R.id.calendar_bt_addact)
    ImageButton addActivityBtn;
    @Bind(R.id.calendar_bt_addtask)
    ImageButton addTaskBtn;
    @Bind(R.id.calendar_bt_reflash)
    ImageButton refreshActionBtn;
    @Bind(R.id.calendar_bt_choosemenu)
    ImageButton switchActionBtn;
    @Bind(R.id.calendar_bt_pre)
    ImageButton preActionBtn;
    @Bind(R.id.calendar_bt_next)
    ImageButton nextActionBtn;
    @Bind(R.id.calendar_pb_reflash)
    ProgressBar progress;
    @Bind(R.id.header_back)
    View backV;
    @Bind(R.id.header_title)
    TextView title;
    @Bind(R.id.header_plus)
    ImageView plusImage;
    @Bind(R.id.calendar_week_title)
    TextView calendarTitle;

    /**
     * The inflated layout is kept across onCreateView calls, so the columns and adapters are built
     * only once.
     */
    private View root;
    private TextView monTitle;
    private TextView tueTitle;
    private TextView wedTitle;
    private TextView thuTitle;
    private TextView friTitle;
    private TextView satTitle;
    private TextView sunTitle;
    private ListView monLv;
    private ListView tueLv;
    private ListView wedLv;
    private ListView thuLv;
    private ListView friLv;
    private ListView satLv;
    private ListView sunLv;
    /**
     * Calendars available to the user. It stays null until read from cache or fetched, and refresh
     * and add use it only once it is set.
     */
    private CalendarList calendarList;
    private BottomPopuWindow menu;
    /**
     * Created on first need and anchored to backV. The calendar load, delete and complete all
     * share it.
     */
    private LoadingWindow mLoading;
    /**
     * Anchor date of the shown week. getSearchDates leaves it on that week's Sunday after each
     * load, relying on the Monday-first rule set in onCreate.
     */
    private Calendar calStart = Calendar.getInstance(Locale.CHINA);
    /**
     * Date of the last column touched, parsed from its header. It is passed as the "date" argument
     * to the add/edit screen.
     */
    private Calendar calSelected = Calendar.getInstance(Locale.CHINA);
    /**
     * Date of the column whose item was last clicked. reflashTheDto refilters columns with it.
     */
    private Calendar calStartOnclick = Calendar.getInstance(Locale.CHINA);
    /**
     * Id of a chosen calendar other than the user's own. Null means the own calendar, as set in
     * onActivityResult.
     */
    private String calendarNameId;
    private String calendarName;

    /**
     * Row of the selected item inside the adapter of column weekday, or -1 when nothing is
     * selected.
     */
    private int selectIndex = -1;
    /**
     * Column of the selected item, 1 for Monday through 7 for Sunday, or -1 before any selection.
     */
    private int weekday = -1;

    /**
     * One adapter per column. Each shows only its own day's events out of dataList.
     */
    private CalendarWeekListAdapter monAdapter;
    private CalendarWeekListAdapter tueAdapter;
    private CalendarWeekListAdapter wedAdapter;
    private CalendarWeekListAdapter thuAdapter;
    private CalendarWeekListAdapter friAdapter;
    private CalendarWeekListAdapter satAdapter;
    private CalendarWeekListAdapter sunAdapter;

    /**
     * Events of the shown week. All seven adapters filter this single list by day.
     */
    private List<CalendarEventDTO> dataList = new ArrayList<>();

    private CalendarApiImpl service = new CalendarApiImpl();
    /**
     * The latest events request, kept so that a newer load can cancel it.
     */
    private OkRequest<List<CalendarEventDTO>> requestEvents;
    private AppContext appContext = AppContext.getInstance();
    private CacheUtils cacheUtils = appContext.getCacheUtils();
    private SettingManager setting = appContext.getSettingManager();
    /**
     * Key under which the calendar list is stored in CacheUtils.
     */
    private String calendarKey = CacheUtils.getCalendayCacheKey();
    /**
     * False for a calendar the user may only read. It gates add, delete and the edit window.
     */
    private boolean editAble = true;
    /**
     * Fetched events per week, keyed by offet. The key carries no calendar id, so the whole cache
     * is cleared when the calendar changes or refresh is pressed.
     */
    private SparseArray<List<CalendarEventDTO>> caches = new SparseArray<>();

    /**
     * Parses the yyyy-MM-dd strings that setDayTime and setOnclickDayTime build from header texts.
     */
    private SimpleDateFormat formatterLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Weeks from the current week: 0 is now, -1 last week, 1 next week. It also serves as the
     * caches key.
     */
    private int offet = 0;

    /**
     * Request codes for the target fragments; onActivityResult tells the results apart by these
     * values.
     */
    private final static int REQUEST_CHANGE     = 1;
    private final static int REQUEST_ADD_EVENT  = 2;
    private final static int REQUEST_UPDATE_EVENT = 3;
    /**
     * Resolved in initWeekCalendar. onTouch paints the Wednesday column with it whenever another
     * column is touched.
     */
    private int weekcolor;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With Monday first, setting DAY_OF_WEEK to SUNDAY on calStart moves forward to the end of
        // the week rather than back to the Sunday before Monday. getSearchDates relies on this.
        calStart.setFirstDayOfWeek(Calendar.MONDAY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The row index is dropped on every resume, so delete stays disabled until an item is
        // clicked again.
        selectIndex=-1;
        deleteActionBtn.setEnabled(false);
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the built view. A root still attached to an old parent is detached by clearing
        // that parent, since a view can have only one parent.
        if(root != null) {
            if(root.getParent() != null)
                ((ViewGroup)root.getParent()).removeAllViews();
            return root;
        }
        root =inflater.inflate(R.layout.week_scheduler,null);
        ((FlingGroup)root).setOnFlingListener(this);
        preActionBtn.setOnClickListener(this);
        nextActionBtn.setOnClickListener(this);
        deleteActionBtn.setOnClickListener(this);
        addActivityBtn.setOnClickListener(this);
        addTaskBtn.setOnClickListener(this);
        switchActionBtn.setOnClickListener(this);
        refreshActionBtn.setOnClickListener(this);
        backV.setOnClickListener(this);

        title.setText(R.string.schedules);
        plusImage.setVisibility(View.VISIBLE);
        plusImage.setImageResource(R.drawable.icon_contacts_white);
        plusImage.setOnClickListener(this);
        // On a fresh fragment caches is empty, so any events load here starts a request whose
        // success handler calls setList on the adapters created just after. getSearchDates inside
        // that load moves calStart to Sunday, so the titles below are built from that Sunday.
        loadCalendarAction();
        initWeekCalendar(root);
        return root;
    }

    /**
     * Finds the seven header TextViews and ListViews and gives each list its own adapter over
     * dataList. It writes the headers for calStart's week and routes touches and item clicks back
     * to this fragment.
     */
    private void initWeekCalendar(View v) {
        monTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_monday_title);
        tueTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_tueday_title);
        wedTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_wenday_title);
        thuTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_thuday_title);
        friTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_friday_title);
        satTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_satday_title);
        sunTitle = (TextView) v.findViewById(R.id.calendar_week_schedule_sunday_title);

        monLv = (ListView) v.findViewById(R.id.calendar_week_schedule_monday_lv);
        tueLv = (ListView) v.findViewById(R.id.calendar_week_schedule_tueday_lv);
        wedLv = (ListView) v.findViewById(R.id.calendar_week_schedule_wenday_lv);
        thuLv = (ListView) v.findViewById(R.id.calendar_week_schedule_thuday_lv);
        friLv = (ListView) v.findViewById(R.id.calendar_week_schedule_friday_lv);
        satLv = (ListView) v.findViewById(R.id.calendar_week_schedule_satday_lv);
        sunLv = (ListView) v.findViewById(R.id.calendar_week_schedule_sunday_lv);

        monAdapter = new CalendarWeekListAdapter(getActivity());
        tueAdapter = new CalendarWeekListAdapter(getActivity());
        wedAdapter = new CalendarWeekListAdapter(getActivity());
        thuAdapter = new CalendarWeekListAdapter(getActivity());
        friAdapter = new CalendarWeekListAdapter(getActivity());
        satAdapter = new CalendarWeekListAdapter(getActivity());
        sunAdapter = new CalendarWeekListAdapter(getActivity());
        monLv.setAdapter(monAdapter);
        tueLv.setAdapter(tueAdapter);
        wedLv.setAdapter(wedAdapter);
        thuLv.setAdapter(thuAdapter);
        friLv.setAdapter(friAdapter);
        satLv.setAdapter(satAdapter);
        sunLv.setAdapter(sunAdapter);
        // This writes headers only; the columns stay empty until events arrive and setList runs.
        updateCalendar(calStart);


        weekcolor= getResources().getColor(R.color.calendar_month_back_no);
        // The touch listeners set calSelected on ACTION_DOWN, which arrives before the item click
        // handled by onItemClick.
        monLv.setOnTouchListener(this);
        tueLv.setOnTouchListener(this);
        wedLv.setOnTouchListener(this);
        thuLv.setOnTouchListener(this);
        friLv.setOnTouchListener(this);
        satLv.setOnTouchListener(this);
        sunLv.setOnTouchListener(this);


        monLv.setOnItemClickListener(this);
        tueLv.setOnItemClickListener(this);
        wedLv.setOnItemClickListener(this);
        thuLv.setOnItemClickListener(this);
        friLv.setOnItemClickListener(this);
        satLv.setOnItemClickListener(this);
        sunLv.setOnItemClickListener(this);

    }

    /**
     * Marks dto as the only selected event. When the calendar is editable, it also records the
     * column (week, 1 = Monday) and row for delete(). An "arrange" event whose status parses to 1
     * is shown as selected but leaves delete disabled and keeps the earlier selectIndex and
     * weekday. Any other event enables delete.
     */
    private void setSelectPostion(CalendarEventDTO dto, int week, int position){
        setSelectPostion(dto);
        String arrange = dto.getEventType();
        if(editAble){
            if("arrange".equals(arrange)){
                // A null status counts as 0, so such an arrange event stays deletable.
                int arrangeStatu = 0;
                if(dto.getEventStatus() != null){
                    arrangeStatu = Integer.parseInt(dto.getEventStatus());
                }
                if(arrangeStatu == 1){
                    deleteActionBtn.setEnabled(false);
                }else{
                    weekday = week;
                    selectIndex = position;
                    deleteActionBtn.setEnabled(true);
                }
            }else{
                weekday = week;
                selectIndex = position;
                deleteActionBtn.setEnabled(true);
            }

        }
    }

    /**
     * Sets the select flag on every event in dataList, true only where the id equals dto's id. It
     * then redraws all seven columns so that convert paints the highlight.
     */
    private void setSelectPostion(CalendarEventDTO dto){
        for(CalendarEventDTO cet : dataList){
            if(cet.getId().equals(dto.getId())){
                cet.setSelect(true);
            }else{
                cet.setSelect(false);
            }
        }
        setList(calStart);
    }


    /**
     * Refilters one column from dataList after a delete. Weekday 1 to 6 picks Monday to Saturday
     * filtered on calStartOnclick, 7 picks Sunday filtered on calSelected, and any other value
     * does nothing.
     */
    private void reflashTheDto(int weekday){
        switch (weekday){
            case 1:
                monAdapter.setList(calStartOnclick);
                break;
            case 2:
                tueAdapter.setList(calStartOnclick);
                break;
            case 3:
                wedAdapter.setList(calStartOnclick);
                break;
            case 4:
                thuAdapter.setList(calStartOnclick);
                break;
            case 5:
                friAdapter.setList(calStartOnclick);
                break;
            case 6:
                satAdapter.setList(calStartOnclick);
                break;
            case 7:
                sunAdapter.setList(calSelected);
                break;
        }
    }

    /**
     * True when DateUtils.formatDay gives different strings for start and end. Such an event spans
     * more than one day and may sit in several cached weeks.
     */
    private boolean isAcross(CalendarEventDTO dto){
        if(!DateUtils.formatDay(dto.getStart()).equals(DateUtils.formatDay(dto.getEnd()))){
            return true;
        }else {
            return false;
        }
    }


    /**
     * Builds a yyyy-MM-dd date. The year comes from the week title, text before "年", moved by one
     * when the column lies across New Year from the title's month. Month and day come from a column
     * header of the form "M月D日 周X". If parsing fails, calStartOnclick keeps its previous value.
     */
    private void setOnclickDayTime(TextView week){
        String y = calendarTitle.getText().toString();
        String d = week.getText().toString();
        try {
            // For example, title "2023年3月-11周" and header "3月15日 周三" give "2023-3-15", which the
            // yyyy-MM-dd pattern accepts with a one-digit month.
            Date date=formatterLocal.parse(y.substring(0, y.indexOf("年"))+"-"
                    +d.substring(0, d.indexOf("月"))+"-"
                    +d.substring(d.indexOf("月")+1, d.indexOf("日")));
            calStartOnclick.setTime(date);
            moveAcrossNewYear(y, calStartOnclick);
        } catch (ParseException e) {
        }
    }

    /**
     * Same parsing and year adjustment as setOnclickDayTime, but the result goes into calSelected.
     * On ParseException calSelected keeps its value.
     */
    private void setDayTime(TextView week){
        String y = calendarTitle.getText().toString();
        String d = week.getText().toString();
        try {
            Date date=formatterLocal.parse(y.substring(0, y.indexOf("年"))+"-"
                    +d.substring(0, d.indexOf("月"))+"-"
                    +d.substring(d.indexOf("月")+1, d.indexOf("日")));
            calSelected.setTime(date);
            moveAcrossNewYear(y, calSelected);
        } catch (ParseException e) {
        }
    }

    /**
     * Moves c by one year when its month lies across New Year from the month of the week title y.
     */
    private void moveAcrossNewYear(String y, Calendar c){
        // The title month sits between "年" and "月". For example, title "2023年1月-1周" and column
        // "12月26日 周一" parse to 2023-12-26; titleMonth 1 with dayMonth 12 then moves it back to
        // 2022-12-26.
        int titleMonth = Integer.parseInt(y.substring(y.indexOf("年")+1, y.indexOf("月")));
        int dayMonth = c.get(Calendar.MONTH)+1;
        if(titleMonth == 12 && dayMonth == 1){
            c.add(Calendar.YEAR, 1);
        }else if(titleMonth == 1 && dayMonth == 12){
            c.add(Calendar.YEAR, -1);
        }
    }
    /**
     * Clears every select flag and redraws only when a row was recorded. In every case it resets
     * selectIndex to -1 and disables delete.
     */
    private void setUnselectPostion(){
        if(selectIndex != -1){
            for(CalendarEventDTO cet : dataList){
                cet.setSelect(false);
            }
            setList(calStart);
        }
        selectIndex=-1;
        deleteActionBtn.setEnabled(false);
    }

    /**
     * Copies c into a Monday-first calendar and steps it through the week, letting each adapter
     * pick its day from dataList; c itself is not moved. For Wednesday 2023-03-15, Monday is 03-13
     * and Sunday is 03-19.
     */
    private void setList(Calendar c){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(c.getTime());
        cal.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
        monAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
        tueAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.WEDNESDAY);
        wedAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.THURSDAY);
        thuAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.FRIDAY);
        friAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.SATURDAY);
        satAdapter.setList(cal);
        cal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        sunAdapter.setList(cal);
    }

    /**
     * Writes the week title from the year, month and WEEK_OF_YEAR of c, e.g. "2023年3月-11周", and
     * each column header as "M月D日 周X". setDayTime, setOnclickDayTime and moveAcrossNewYear parse
     * both texts back, so the formats must stay in step.
     */
    private void updateCalendar(Calendar c) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(c.getTime());
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        calendarTitle.setText(cal.get(Calendar.YEAR)+"年"
                +(cal.get(Calendar.MONTH)+1)+"月-"
                +cal.get(Calendar.WEEK_OF_YEAR)+"周");
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周一");

        // A header whose date is today gets the highlighted background and the rest get the plain
        // one, which also clears a highlight left from the previous week.
        if(CalendarHelper.isToday(cal.getTime())){
            monTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            monTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }


        cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        tueTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周二");
        if(CalendarHelper.isToday(cal.getTime())){
            tueTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            tueTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        wedTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周三");
        if(CalendarHelper.isToday(cal.getTime())){
            wedTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            wedTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        thuTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周四");

        if(CalendarHelper.isToday(cal.getTime())){
            thuTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            thuTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        friTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周五");

        if(CalendarHelper.isToday(cal.getTime())){
            friTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            friTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        satTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周六");
        if(CalendarHelper.isToday(cal.getTime())){
            satTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            satTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunTitle.setText((cal.get(Calendar.MONTH)+1)+"月"+cal.get(Calendar.DAY_OF_MONTH)+"日"+" 周日");
        if(CalendarHelper.isToday(cal.getTime())){
            sunTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
        }else{
            sunTitle.setBackgroundResource(R.drawable.calendar_week_subtitle_back);
        }

        // Drops any column highlight left by onTouch; the weekend columns get their own drawable.
        monLv.setBackgroundColor(Color.TRANSPARENT);
        tueLv.setBackgroundColor(Color.TRANSPARENT);
        wedLv.setBackgroundColor(Color.TRANSPARENT);
        thuLv.setBackgroundColor(Color.TRANSPARENT);
        friLv.setBackgroundColor(Color.TRANSPARENT);
        satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
        sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_bt_pre:
                previousWeek();
                break;
            case R.id.calendar_bt_next:
                nextWeek();
                break;
            case R.id.calendar_bt_choosemenu:
                showMenu();
                break;
            case R.id.calendar_bt_delete:
                // Read-only calendars show a hint instead of acting. The add-activity and add-task
                // buttons follow the same rule.
                if(editAble){
                    delete();
                }else{
                    FoxToast.showToast(appContext, R.string.delete_enable_tips, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.calendar_bt_reflash:
                // Without a loaded calendar list there is nothing to query. Otherwise every cached
                // week is dropped, so this week and any later one are fetched again.
                if(calendarList != null){
                    caches.clear();
                    loadEventAction();
                }
                break;
            case R.id.calendar_bt_addact:
                if(editAble){
                    // The button id itself is passed as eventType, telling the editor whether an
                    // activity or a task is being added.
                    addOrUpdateEvent(v.getId(), null);
                }else{
                    FoxToast.showToast(appContext, R.string.addact_enable_tips, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.calendar_bt_addtask:
                if(editAble){
                    addOrUpdateEvent(v.getId(), null);
                }else{
                    FoxToast.showToast(appContext, R.string.addtask_enable_tips, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.header_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.header_plus:
                changeCalendar();
                break;
        }
    }

    /**
     * Resolves the selected event from the column's adapter, with weekday choosing the column and
     * selectIndex the row in its filtered list. It then asks for confirmation in deleteAction, and
     * does nothing until both are set.
     */
    private void delete(){
        if(selectIndex != -1){
            if(weekday != -1){
                switch (weekday){
                    case 1:
                        CalendarEventDTO mon = monAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(mon);
                        break;
                    case 2:
                        CalendarEventDTO tue = tueAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(tue);
                        break;
                    case 3:
                        CalendarEventDTO wed = wedAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(wed);
                        break;
                    case 4:
                        CalendarEventDTO thu = thuAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(thu);
                        break;
                    case 5:
                        CalendarEventDTO fri = friAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(fri);
                        break;
                    case 6:
                        CalendarEventDTO sat = satAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(sat);
                        break;
                    case 7:
                        CalendarEventDTO sun = sunAdapter.getAdapterSelectDTO(selectIndex);
                        deleteAction(sun);
                        break;
                }
            }
        }
    }

    /**
     * Builds the bottom menu once, anchored to title, with items from calendar_week_menu. Its list
     * clicks reach onItemClick, which handles item_bottom_pup_list through doMenuItemClick.
     */
    private void showMenu() {
        if(menu == null) {
            menu = new BottomPopuWindow(getActivity(), title);
            List<String> ops = Arrays.asList(appContext.getResources().getStringArray(R.array.calendar_week_menu));
            menu.setInitAdapter(ops);
            menu.setListViewItemListener(this);
        }
        menu.show();
    }

    /**
     * Steps back seven days and keeps offet in step with calStart so the cache key matches the
     * shown week. It then redraws the headers and loads events.
     */
    private void previousWeek() {
        offet--;
        selectIndex=-1;
        resetBtnStatus();
        Calendar c1=Calendar.getInstance();
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        c1.setTime(calStart.getTime());
        c1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // 回退一周跨入上一年时同时调整年份
        if(calStart.get(Calendar.MONTH)==0){
            if(calStart.get(Calendar.DAY_OF_MONTH)-7<=0){
                calStart.roll(Calendar.YEAR, -1);
            }
        }
        calStart.roll(Calendar.DAY_OF_YEAR, -7);
        updateCalendar(calStart);
        loadEventAction();
    }

    /**
     * Forward counterpart of previousWeek: offet grows by one and calStart moves seven days ahead.
     */
    private void nextWeek() {
        offet++;
        selectIndex=-1;
        resetBtnStatus();
        Calendar c1=Calendar.getInstance();
        c1.setFirstDayOfWeek(Calendar.MONDAY);
        c1.setTime(calStart.getTime());
        c1.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // 前进一周跨入下一年时同时调整年份
        if(calStart.get(Calendar.MONTH)==11)
        {
            // Same wrap going forward. From Dec 28, 28+7 exceeds 31, so the year first becomes the
            // next one; then day 362 plus 7 wraps to day 4, January 4 of that year in a 365-day
            // year.
            if(calStart.get(Calendar.DAY_OF_MONTH)+7>31)
            {
                calStart.roll(Calendar.YEAR, 1);
            }
        }
        calStart.roll(Calendar.DAY_OF_YEAR, 7);
        updateCalendar(calStart);
        loadEventAction();
    }

    /**
     * Jumps to the week containing today and sets offet back to 0 so the cache key matches.
     */
    private void retCurrentWeek(){
        offet = 0;
        selectIndex=-1;
        resetBtnStatus();
        calStart.setTime(Calendar.getInstance().getTime());
        updateCalendar(calStart);
        loadEventAction();
    }

    /**
     * Disables delete and puts the refresh button back in place of the progress bar that
     * loadEventAction shows.
     */
    private void resetBtnStatus(){
        deleteActionBtn.setEnabled(false);
        refreshActionBtn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Opens the calendar chooser. Its result arrives in onActivityResult as REQUEST_CHANGE.
     */
    private void changeCalendar(){
        ChangeCalendarFragment fragment = new ChangeCalendarFragment();
        fragment.setTargetFragment(this, REQUEST_CHANGE);
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    /**
     * Opens the add/edit screen for the day in calSelected. A null calendarNameId means the user's
     * own calendar, taken from calendarList once it is loaded. A passed event makes the request
     * REQUEST_UPDATE_EVENT, so the result replaces an event instead of appending one.
     */
    private void addOrUpdateEvent(int eventType, CalendarEventDTO event){
        AddOrUpdateEventFragment fragment = new AddOrUpdateEventFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", calSelected.getTime());
        if(calendarNameId == null){
            if(calendarList != null){
                args.putString("calendarNameId", calendarList.getSelf().getId());
                args.putString("calendarName",calendarList.getSelf().getCalendarName());
            }
        }else{
            args.putString("calendarNameId", calendarNameId);
            args.putString("calendarName", calendarName);
        }

        if(calendarList != null){
            // The own calendar id goes along with the target calendar whenever the list is loaded.
            args.putString("selfCalendarId", calendarList.getSelf().getId());
        }
        args.putInt("eventType", eventType);
        if(event != null){
            args.putSerializable("event", event);
        }
        fragment.setArguments(args);
        fragment.setTargetFragment(this, event==null?REQUEST_ADD_EVENT:REQUEST_UPDATE_EVENT);
        UIhelper.addFragmentToStack(getActivity(), fragment);

    }

    /**
     * A positive speed goes to the next week; zero or negative goes back a week.
     */
    @Override
    public void onFling(float speed) {
        if(speed > 0){
            nextWeek();
        }else{
            previousWeek();
        }
    }

    /**
     * Reads the calendar list from CacheUtils, or else fetches it behind a loading window and
     * caches it. Events load once a list is available, either in onSuccess or at the end of this
     * method.
     */
    private void loadCalendarAction(){
        if(cacheUtils.isExistDataCache(calendarKey)){
            calendarList = (CalendarList) cacheUtils.readObject(calendarKey);
        }
        if(calendarList == null){
            if(mLoading == null){
                mLoading = new LoadingWindow(getActivity(), backV);
            }
            mLoading.show();
            service.getCalendarList(new WebCallback.SimpleCallback<CalendarList>() {
                @Override
                public CalendarList parseNetworkResponse(Response response) throws Exception {
                    String json = response.body().source().readUtf8();
                    Gson g = new Gson();
                    return g.fromJson(json, CalendarList.class);
                }

                @Override
                public void onSuccess(CalendarList result) {
                    // The fetched list is saved under calendarKey, so later loads read it from
                    // cache instead of fetching.
                    calendarList = result;
                    cacheUtils.saveObject(result,calendarKey);
                    mLoading.dismiss();
                    if(calendarList != null){
                        loadEventAction();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    mLoading.dismiss();
                }
            });
        }
        // On a cache hit, this is where the first events load starts.
        if(calendarList != null){
            loadEventAction();
        }
    }

    /**
     * Shows the week around calStart. A cached list for offet is copied into dataList at once.
     * Otherwise a request for that week replaces any earlier one, and the progress bar shows until
     * it ends.
     */
    private void loadEventAction(){
        Date[] dates = getSearchDates();
        // The query covers Monday to Sunday of calStart's week, as formatted by
        // DateUtils.formatDay.
        String firstDay = DateUtils.formatDay(dates[0]);
        String lastDay = DateUtils.formatDay(dates[1]);
        List<CalendarEventDTO> eventList = caches.get(offet);
        if(eventList != null){
            // dataList is filled by copy, so later removals from dataList leave the cached list
            // intact; the event objects themselves are shared.
            dataList.clear();
            dataList.addAll(eventList);
            setList(calStart);
        }else{
            refreshActionBtn.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // Only one events request is kept; an earlier one is cancelled before the new one
            // replaces it.
            if(requestEvents != null && requestEvents.isExecuted()){
                requestEvents.cancel();
            }
            // Captured now because offet can change before the reply comes back.
            final int requestOffet = offet;
            requestEvents = service.getCalendarEvents(new WebCallback.SimpleCallback<List<CalendarEventDTO>>() {
                @Override
                public List<CalendarEventDTO> parseNetworkResponse(Response response) throws Exception {
                    String json = response.body().source().readUtf8();
                    // A JSON array is parsed through a TypeToken so Gson knows the element type.
                    Type listType=new TypeToken<List<CalendarEventDTO>>(){}.getType();
                    Gson g=new Gson();
                    return g.fromJson(json, listType);
                }

                @Override
                public void onSuccess(List<CalendarEventDTO> result) {
                    // Cached under the offet the request was made for.
                    caches.put(requestOffet,result);
                    // A reply for a week the user has already left is cached but not shown, and
                    // the button state is left to the newer request.
                    if(requestOffet != offet){
                        return;
                    }
                    dataList.clear();
                    dataList.addAll(result);
                    resetBtnStatus();
                    setList(calStart);
                }

                @Override
                public void onFailure(Exception e) {
                    resetBtnStatus();
                }
            }, calendarNameId, firstDay, lastDay);
        }
    }

    /**
     * Confirms, then deletes the event on the server. On success the event leaves dataList and the
     * cache. A multi-day event is removed from every cached week and all columns are redrawn; a
     * single-day one is removed from the current week only, and only its column is refiltered.
     */
    private void deleteAction(final CalendarEventDTO event){
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.notice_msg, R.string.delete_calendar_tips);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mLoading == null){
                    mLoading = new LoadingWindow(getActivity(), backV);
                }
                mLoading.show();
                service.deleteEvent(event.getId(), new WebCallback.SimpleCallback<Boolean>() {
                    @Override
                    public Boolean parseNetworkResponse(Response response) throws Exception {
                        // Boolean.parseBoolean is true only for "true" in any letter case, so any
                        // other body, e.g. "1", counts as failure.
                        String json = response.body().source().readUtf8().replace("\n", "");
                        return Boolean.parseBoolean(json);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        super.onSuccess(result);
                        mLoading.dismiss();
                        if(result){
                            selectIndex=-1;
                            deleteActionBtn.setEnabled(false);
                            if(isAcross(event)){
                                dataList.remove(event);
                                // A multi-day event may sit in several weeks' lists, so each
                                // cached list drops it.
                                for(int i = 0; i < caches.size(); i ++){
                                    List<CalendarEventDTO> value = caches.valueAt(i);
                                    value.remove(event);
                                }
                                dataList.remove(event);
                                setList(calStart);
                            }else{
                                List<CalendarEventDTO> value = caches.get(offet);
                                if(value != null){
                                    value.remove(event);
                                }
                                dataList.remove(event);
                                // weekday still names the selected column, since only selectIndex
                                // was reset above.
                                reflashTheDto(weekday);
                            }

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        mLoading.dismiss();
                    }
                });
            }
        }).setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    /**
     * Marks the event complete on the server. On a true reply it sets the status to "1" locally,
     * which makes setSelectPostion keep delete disabled for an "arrange" event; the columns are
     * not redrawn.
     */
    private void completeAction(final CalendarEventDTO event){
        if(mLoading == null){
            mLoading = new LoadingWindow(getActivity(), backV);
        }
        mLoading.show();
        service.completeEvent(event.getId(), new WebCallback.SimpleCallback<Boolean>() {
            @Override
            public Boolean parseNetworkResponse(Response response) throws Exception {
                String json = response.body().source().readUtf8().replace("\n", "");
                return Boolean.parseBoolean(json);
            }

            @Override
            public void onSuccess(Boolean result) {
                super.onSuccess(result);
                mLoading.dismiss();
                if(result){
                    event.setEventStatus("1");
                    deleteActionBtn.setEnabled(false);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                mLoading.dismiss();
            }
        });
    }

    /**
     * Returns Monday and Sunday of calStart's week by setting DAY_OF_WEEK on calStart itself,
     * which leaves it on Sunday. Under the Monday-first rule, Sunday is the later of the two.
     */
    private Date[] getSearchDates(){
        Date[] dates = new Date[2];
        calStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        dates[0] = calStart.getTime();
        calStart.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
        dates[1] = calStart.getTime();
        return dates;
    }

    /**
     * Tells the bottom menu apart from the seven day lists by parent id. For a day list it takes
     * the event at position from that column's filtered data and stores the column's date in
     * calStartOnclick. It then selects the event with the column number, 1 for Monday to 7 for
     * Sunday.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.item_bottom_pup_list:
                doMenuItemClick(position);
                // The menu is dismissed after its action has run.
                menu.dismiss();
                break;
            case R.id.calendar_week_schedule_monday_lv:
                CalendarEventDTO dto = monAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(monTitle);
                setSelectPostion(dto, 1,position);
                break;
            case R.id.calendar_week_schedule_thuday_lv:
                CalendarEventDTO dto1= thuAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(thuTitle);
                setSelectPostion(dto1, 4,position);
                break;
            case R.id.calendar_week_schedule_tueday_lv:
                CalendarEventDTO dto2 = tueAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(tueTitle);
                setSelectPostion(dto2, 2,position);
                break;
            case R.id.calendar_week_schedule_friday_lv:
                CalendarEventDTO dto3 = friAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(friTitle);
                setSelectPostion(dto3, 5,position);
                break;
            case R.id.calendar_week_schedule_wenday_lv:
                CalendarEventDTO dto4 = wedAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(wedTitle);
                setSelectPostion(dto4, 3,position);
                break;
            case R.id.calendar_week_schedule_satday_lv:
                CalendarEventDTO dto5= satAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(satTitle);
                setSelectPostion(dto5, 6,position);
                break;
            case R.id.calendar_week_schedule_sunday_lv:
                CalendarEventDTO dto6 = sunAdapter.getAdapterSelectDTO(position);
                setOnclickDayTime(sunTitle);
                setSelectPostion(dto6, 7,position);
                break;
        }
    }

    /**
     * Item 0 hides the week view in settings and swaps this fragment for MonthFragment. Item 1
     * returns to the current week unless already there.
     */
    private void doMenuItemClick(int position) {
        switch (position) {
            case 0:
                setting.setWeekCalendarVis(false);
                FragmentActivity activity = getActivity();
                if(activity != null){
                    // Removes this fragment at once, before the month view is pushed.
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    UIhelper.addFragmentToStack(activity, new MonthFragment());
                }
                break;
            case 1:
                if(offet != 0){
                    retCurrentWeek();
                }
                break;
        }
    }

    /**
     * Results are handled by request code alone; resultCode is not checked and data is read
     * directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHANGE:
                CalendarList.MobileCalendar calendar = (CalendarList.MobileCalendar) data.getSerializableExtra("calendar");
                title.setText(calendar.getCalendarName());
                boolean isManager = data.getBooleanExtra("isManager",false);
                // The own calendar is editable with calendarNameId null. A school calendar is
                // editable only for a manager, and any other calendar is read-only. A non-null
                // calendarNameId steers both the events query and the add screen to that calendar.
                if("self".equals(calendar.getCalendarType())){
                    editAble = true;
                    calendarNameId = null;
                    calendarName = null;
                }else if("school".equals(calendar.getCalendarType()) && isManager){
                    editAble = true;
                    calendarNameId = calendar.getId();
                    calendarName = calendar.getCalendarName();
                }else{
                    editAble = false;
                    calendarNameId = calendar.getId();
                    calendarName = calendar.getCalendarName();
                }

                addActivityBtn.setEnabled(editAble);
                addTaskBtn.setEnabled(editAble);
                // Cached weeks belong to the old calendar, so they are dropped before the current
                // week loads.
                caches.clear();
                retCurrentWeek();
                break;
            case REQUEST_ADD_EVENT:
                CalendarEventDTO event = (CalendarEventDTO) data.getSerializableExtra("event");
                // The new event is appended and shown. The cache is narrowed to the current week,
                // with the event added, so other weeks are fetched again when visited.
                dataList.add(event);
                setList(calStart);
                deleteActionBtn.setEnabled(false);
                List<CalendarEventDTO> eventList = caches.get(offet);
                if(eventList != null){
                    eventList.add(event);
                    caches.clear();
                    caches.append(offet,eventList);
                }else{
                    caches.clear();
                    List<CalendarEventDTO> eventList1 = new ArrayList<CalendarEventDTO>();
                    eventList1.add(event);
                    caches.append(offet,eventList1);
                }
                break;
            case REQUEST_UPDATE_EVENT:
                event = (CalendarEventDTO) data.getSerializableExtra("event");
                // indexOf matches by CalendarEventDTO.equals. An event not found in dataList
                // leaves the view and the cache unchanged.
                int index = dataList.indexOf(event);
                if(index != -1){
                    dataList.set(index, event);
                    setList(calStart);
                    deleteActionBtn.setEnabled(false);
                    eventList = caches.get(offet);
                    if(eventList != null){
                        index = eventList.indexOf(event);
                        if(index != -1){
                            eventList.set(index, event);
                            // As with adds, only the current week stays cached.
                            caches.clear();
                            caches.append(offet, eventList);
                        }
                    }
                }
                break;
        }
    }

    /**
     * On ACTION_DOWN in a day list, it drops any item selection, sets calSelected from that
     * column's header and paints the column gray, resetting the rest. Wednesday resets to
     * weekcolor, the other weekdays to transparent and the weekend to its drawable. This runs
     * before onItemClick, so a tap on an item first clears the selection and then reselects.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            switch (v.getId()){
                case R.id.calendar_week_schedule_monday_lv:
                    setUnselectPostion();
                    setDayTime(monTitle);
                    monLv.setBackgroundColor(Color.GRAY);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_thuday_lv:
                    setUnselectPostion();
                    setDayTime(thuTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.GRAY);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_tueday_lv:
                    setUnselectPostion();
                    setDayTime(tueTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.GRAY);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_friday_lv:
                    setUnselectPostion();
                    setDayTime(friTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.GRAY);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_wenday_lv:
                    setUnselectPostion();
                    setDayTime(wedTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(Color.GRAY);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_satday_lv:
                    setUnselectPostion();
                    setDayTime(satTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundColor(Color.GRAY);
                    sunLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    break;
                case R.id.calendar_week_schedule_sunday_lv:
                    setUnselectPostion();
                    setDayTime(sunTitle);
                    monLv.setBackgroundColor(Color.TRANSPARENT);
                    tueLv.setBackgroundColor(Color.TRANSPARENT);
                    wedLv.setBackgroundColor(weekcolor);
                    thuLv.setBackgroundColor(Color.TRANSPARENT);
                    friLv.setBackgroundColor(Color.TRANSPARENT);
                    satLv.setBackgroundResource(R.drawable.calendar_week_content_back_week);
                    sunLv.setBackgroundColor(Color.GRAY);
                    break;
            }
        }
        // Returning false leaves the touch to the ListView, so scrolling and item clicks still
        // work.
        return false;
    }

    /**
     * Adapter for one day column. setList fills its data with the events in dataList that
     * CalendarHelper.isTheDayDto matches for the given day, so positions index this filtered list,
     * not dataList.
     */
    private class CalendarWeekListAdapter extends QuickAdapter<CalendarEventDTO> {

        public CalendarWeekListAdapter(Context context) {
            super(context, R.layout.calendar_week_item, null);
        }

        public void setList(Calendar cal) {
            data.clear();
            if(dataList != null){
                for(CalendarEventDTO dto : dataList){
                    if(CalendarHelper.isTheDayDto(dto, cal)){
                        data.add(dto);
                    }
                }
            }

            notifyDataSetChanged();
        }
        /**
         * Takes the position as shown in this column; List.get throws IndexOutOfBoundsException
         * outside the filtered list.
         */
        public CalendarEventDTO getAdapterSelectDTO(int index){
            return data.get(index);
        }
        @Override
        protected void convert(BaseAdapterHelper helper, final CalendarEventDTO item) {
            if(item.isSelect()){
                helper.getView().setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
            }else{
                helper.getView().setBackgroundColor(Color.WHITE);
            }

            if(item.getWholeDay() == 1){
                helper.setText(R.id.calendar_week_start_time, context.getString(R.string.all_day));
            }else{
                helper.setText(R.id.calendar_week_start_time, DateUtils.formatDate(item.getStart(), "HH:mm"));
            }
            helper.setText(R.id.calendar_week_content, item.getTitle());
            helper.setOnClickListener(R.id.calendar_week_go_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the event's own calendar in calendarList so the window can show it.
                    CalendarList.MobileCalendar calendar = CalendarHelper.findCalendarById(item.getCalendarNameId(), calendarList);
                    CalendarEventWindow editWindow = new CalendarEventWindow(getActivity(), v, item, calendar, editAble) {
                        @Override
                        public void handleEvent(View v) {
                            // The update buttons reopen the editor with this item, so its result
                            // comes back as REQUEST_UPDATE_EVENT; the complete button calls
                            // completeAction.
                            super.handleEvent(v);
                            switch (v.getId()) {
                                case R.id.calendar_detail_act_update:
                                    addOrUpdateEvent(R.id.calendar_bt_addact, item);
                                    break;
                                case R.id.calendar_detail_task_update:
                                    addOrUpdateEvent(R.id.calendar_bt_addtask, item);
                                    break;
                                case R.id.calendar_detail_task_complete:
                                    completeAction(item);
                                    break;
                            }
                        }
                    };
                    editWindow.show();
                }
            });
        }
    }

}
