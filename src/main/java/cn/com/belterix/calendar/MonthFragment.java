package cn.com.belterix.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import com.elrazo.multiselectalbum.LoadingWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.tools.CacheUtils;
import com.torrevio.view.BaseFragment;

import http.WebCallback;
import http.request.OkRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 月视图: the month view of the school calendar, the other face of WeekFragment (the menu switches
 * between them and the choice is kept in the settings). A grid of six weeks, Monday first, shows
 * the month with a dot per event on each day; tapping a day selects it and lists its events
 * below. From there the user adds an activity or a task on the selected day, opens an event's
 * details (to update it, or to complete a task), deletes the selected event, refreshes, changes
 * the calendar shown (header plus), and moves a month back or forth (buttons or a fling). Events
 * of a shown month are cached by month offset, as the week view caches weeks.
 */
public class MonthFragment extends BaseFragment implements FlingGroup.onFlingListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQUEST_CHANGE = 1;
    private static final int REQUEST_ADD_EVENT = 2;
    private static final int REQUEST_UPDATE_EVENT = 3;
    private static final int CELLS = 42;

    private View root;
    private TextView title;
    private TextView monthTitle;
    private TextView dayTitle;
    private GridView grid;
    private ListView dayList;
    private ImageButton deleteActionBtn;
    private ImageButton addActivityBtn;
    private ImageButton addTaskBtn;
    private ImageButton refreshActionBtn;
    private ProgressBar progress;
    private View backV;

    /** First day of the month shown. */
    private Calendar calMonth = Calendar.getInstance(Locale.CHINA);
    /** The day selected (the day new events go on). */
    private Calendar calSelected = Calendar.getInstance(Locale.CHINA);
    /** Month offset from the current month; the key of caches. */
    private int offset = 0;

    private List<CalendarBean> cells = new ArrayList<>();
    private List<CalendarEventDTO> dataList = new ArrayList<>();
    private SparseArray<List<CalendarEventDTO>> caches = new SparseArray<>();
    private MonthCalendarAdapter monthAdapter;
    private DayEventAdapter dayAdapter;
    private CalendarEventDTO selectedEvent;

    private CalendarList calendarList;
    private String calendarNameId;
    private String calendarName;
    private boolean editAble = true;

    private CalendarApiImpl service = new CalendarApiImpl();
    private OkRequest<List<CalendarEventDTO>> requestEvents;
    private AppContext appContext = AppContext.getInstance();
    private CacheUtils cacheUtils = appContext.getCacheUtils();
    private SettingManager setting = appContext.getSettingManager();
    private String calendarKey = CacheUtils.getCalendayCacheKey();
    private BottomPopuWindow menu;
    private LoadingWindow mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calMonth.setFirstDayOfWeek(Calendar.MONDAY);
        toFirstDay(calMonth);
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root != null) {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeAllViews();
            }
            return root;
        }
        root = inflater.inflate(R.layout.calendar_month, null);
        ((FlingGroup) root).setOnFlingListener(this);
        title = (TextView) root.findViewById(R.id.header_title);
        backV = root.findViewById(R.id.header_back);
        ImageView plusImage = (ImageView) root.findViewById(R.id.header_plus);
        monthTitle = (TextView) root.findViewById(R.id.calendar_month_title);
        dayTitle = (TextView) root.findViewById(R.id.calendar_month_day_title);
        grid = (GridView) root.findViewById(R.id.calendar_month_grid);
        dayList = (ListView) root.findViewById(R.id.calendar_month_day_list);
        deleteActionBtn = (ImageButton) root.findViewById(R.id.calendar_bt_delete);
        addActivityBtn = (ImageButton) root.findViewById(R.id.calendar_bt_addact);
        addTaskBtn = (ImageButton) root.findViewById(R.id.calendar_bt_addtask);
        refreshActionBtn = (ImageButton) root.findViewById(R.id.calendar_bt_reflash);
        progress = (ProgressBar) root.findViewById(R.id.calendar_pb_reflash);

        title.setText(R.string.schedules);
        plusImage.setVisibility(View.VISIBLE);
        plusImage.setImageResource(R.drawable.icon_contacts_white);
        plusImage.setOnClickListener(this);
        backV.setOnClickListener(this);
        root.findViewById(R.id.calendar_bt_pre).setOnClickListener(this);
        root.findViewById(R.id.calendar_bt_next).setOnClickListener(this);
        root.findViewById(R.id.calendar_bt_choosemenu).setOnClickListener(this);
        deleteActionBtn.setOnClickListener(this);
        addActivityBtn.setOnClickListener(this);
        addTaskBtn.setOnClickListener(this);
        refreshActionBtn.setOnClickListener(this);
        deleteActionBtn.setEnabled(false);

        monthAdapter = new MonthCalendarAdapter(getActivity(), R.layout.calendar_month_item, cells);
        grid.setAdapter(monthAdapter);
        grid.setOnItemClickListener(this);
        dayAdapter = new DayEventAdapter(getActivity());
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener(this);

        updateCalendar();
        loadCalendarAction();
        return root;
    }

    private static void toFirstDay(Calendar cal) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /** The Monday on or before the first day of the month shown: the first cell. */
    private Calendar gridStart() {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(calMonth.getTime());
        int back = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        cal.add(Calendar.DAY_OF_MONTH, -back);
        return cal;
    }

    /** Rebuilds the title and the 42 day cells of the month shown, with their events. */
    private void updateCalendar() {
        monthTitle.setText(calMonth.get(Calendar.YEAR) + "年" + (calMonth.get(Calendar.MONTH) + 1) + "月");
        Calendar next = Calendar.getInstance(Locale.CHINA);
        next.setTime(calMonth.getTime());
        next.add(Calendar.MONTH, 1);
        // The adapter highlights the month before the one of this date: the month shown.
        monthAdapter.setCalStartDate(next);
        cells.clear();
        Calendar day = gridStart();
        for (int i = 0; i < CELLS; i++) {
            CalendarBean bean = new CalendarBean(day.getTime());
            List<CalendarEventDTO> events = new ArrayList<>();
            for (CalendarEventDTO dto : dataList) {
                if (CalendarHelper.isTheDayDto(dto, day)) {
                    events.add(dto);
                }
            }
            bean.setEvents(events.isEmpty() ? null : events);
            bean.setSelected(sameDay(day, calSelected));
            cells.add(bean);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        monthAdapter.notifyDataSetChanged();
        updateDayList();
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Lists the events of the selected day. */
    private void updateDayList() {
        dayTitle.setText(DateUtils.formatDay(calSelected.getTime()));
        List<CalendarEventDTO> events = new ArrayList<>();
        for (CalendarEventDTO dto : dataList) {
            if (CalendarHelper.isTheDayDto(dto, calSelected)) {
                events.add(dto);
            }
        }
        dayAdapter.replaceAll(events);
        if (selectedEvent != null && !events.contains(selectedEvent)) {
            selectEvent(null);
        }
    }

    /** Selects an event for deleting (null: none). A completed task cannot be deleted. */
    private void selectEvent(CalendarEventDTO dto) {
        selectedEvent = dto;
        for (CalendarEventDTO e : dataList) {
            e.setSelect(dto != null && e.equals(dto));
        }
        boolean completedTask = dto != null && "arrange".equals(dto.getEventType())
                && "1".equals(dto.getEventStatus());
        deleteActionBtn.setEnabled(dto != null && editAble && !completedTask);
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == grid) {
            calSelected.setTime(cells.get(position).getDate());
            // A day of the month before or after moves the view there.
            int month = calSelected.get(Calendar.MONTH);
            if (month != calMonth.get(Calendar.MONTH)) {
                int diff = (calSelected.get(Calendar.YEAR) - calMonth.get(Calendar.YEAR)) * 12
                        + month - calMonth.get(Calendar.MONTH);
                moveMonth(diff);
            } else {
                for (CalendarBean bean : cells) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(bean.getDate());
                    bean.setSelected(sameDay(c, calSelected));
                }
                monthAdapter.notifyDataSetChanged();
                updateDayList();
            }
        } else if (parent == dayList) {
            selectEvent(dayAdapter.getItem(position));
        } else if (parent.getId() == R.id.item_bottom_pup_list) {
            doMenuItemClick(position);
            menu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_bt_pre:
                moveMonth(-1);
                break;
            case R.id.calendar_bt_next:
                moveMonth(1);
                break;
            case R.id.calendar_bt_choosemenu:
                showMenu();
                break;
            case R.id.calendar_bt_delete:
                if (!editAble) {
                    FoxToast.showToast(appContext, R.string.delete_enable_tips, Toast.LENGTH_SHORT);
                } else if (selectedEvent != null) {
                    deleteAction(selectedEvent);
                }
                break;
            case R.id.calendar_bt_reflash:
                if (calendarList != null) {
                    caches.clear();
                    loadEventAction();
                }
                break;
            case R.id.calendar_bt_addact:
                if (editAble) {
                    addOrUpdateEvent(v.getId(), null);
                } else {
                    FoxToast.showToast(appContext, R.string.addact_enable_tips, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.calendar_bt_addtask:
                if (editAble) {
                    addOrUpdateEvent(v.getId(), null);
                } else {
                    FoxToast.showToast(appContext, R.string.addtask_enable_tips, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.header_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.header_plus:
                ChangeCalendarFragment fragment = new ChangeCalendarFragment();
                fragment.setTargetFragment(this, REQUEST_CHANGE);
                UIhelper.addFragmentToStack(getActivity(), fragment);
                break;
        }
    }

    @Override
    public void onFling(float speed) {
        moveMonth(speed > 0 ? 1 : -1);
    }

    /** Shows the month months away from the one shown (selecting its first day unless set). */
    private void moveMonth(int months) {
        if (months == 0) {
            return;
        }
        offset += months;
        calMonth.add(Calendar.MONTH, months);
        toFirstDay(calMonth);
        if (calSelected.get(Calendar.MONTH) != calMonth.get(Calendar.MONTH)
                || calSelected.get(Calendar.YEAR) != calMonth.get(Calendar.YEAR)) {
            calSelected.setTime(calMonth.getTime());
        }
        selectEvent(null);
        resetBtnStatus();
        updateCalendar();
        loadEventAction();
    }

    /** Back to the current month, today selected. */
    private void retCurrentMonth() {
        offset = 0;
        calMonth = Calendar.getInstance(Locale.CHINA);
        calMonth.setFirstDayOfWeek(Calendar.MONDAY);
        toFirstDay(calMonth);
        calSelected = Calendar.getInstance(Locale.CHINA);
        selectEvent(null);
        resetBtnStatus();
        updateCalendar();
        loadEventAction();
    }

    private void resetBtnStatus() {
        refreshActionBtn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void showMenu() {
        if (menu == null) {
            menu = new BottomPopuWindow(getActivity(), title);
            menu.setInitAdapter(Arrays.asList(appContext.getResources().getStringArray(R.array.calendar_month_menu)));
            menu.setListViewItemListener(this);
        }
        menu.show();
    }

    /** Item 0 switches to the week view (and keeps that choice), item 1 goes back to this month. */
    private void doMenuItemClick(int position) {
        switch (position) {
            case 0:
                setting.setWeekCalendarVis(true);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStackImmediate();
                    UIhelper.addFragmentToStack(activity, new WeekFragment());
                }
                break;
            case 1:
                if (offset != 0) {
                    retCurrentMonth();
                }
                break;
        }
    }

    /** Opens the add (event null) or update form for the selected day, as the week view does. */
    private void addOrUpdateEvent(int eventType, CalendarEventDTO event) {
        AddOrUpdateEventFragment fragment = new AddOrUpdateEventFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", calSelected.getTime());
        if (calendarNameId == null) {
            if (calendarList != null && calendarList.getSelf() != null) {
                args.putString("calendarNameId", calendarList.getSelf().getId());
                args.putString("calendarName", calendarList.getSelf().getCalendarName());
            }
        } else {
            args.putString("calendarNameId", calendarNameId);
            args.putString("calendarName", calendarName);
        }
        if (calendarList != null && calendarList.getSelf() != null) {
            args.putString("selfCalendarId", calendarList.getSelf().getId());
        }
        args.putInt("eventType", eventType);
        if (event != null) {
            args.putSerializable("event", event);
        }
        fragment.setArguments(args);
        fragment.setTargetFragment(this, event == null ? REQUEST_ADD_EVENT : REQUEST_UPDATE_EVENT);
        UIhelper.addFragmentToStack(getActivity(), fragment);
    }

    /** The calendar list from the cache, else from the service; then the events. */
    private void loadCalendarAction() {
        if (cacheUtils.isExistDataCache(calendarKey)) {
            calendarList = (CalendarList) cacheUtils.readObject(calendarKey);
        }
        if (calendarList != null) {
            loadEventAction();
            return;
        }
        if (mLoading == null) {
            mLoading = new LoadingWindow(getActivity(), backV);
        }
        mLoading.show();
        service.getCalendarList(new WebCallback.SimpleCallback<CalendarList>() {
            @Override
            public CalendarList parseNetworkResponse(Response response) throws Exception {
                return new Gson().fromJson(response.body().source().readUtf8(), CalendarList.class);
            }

            @Override
            public void onSuccess(CalendarList result) {
                mLoading.dismiss();
                calendarList = result;
                if (result != null) {
                    cacheUtils.saveObject(result, calendarKey);
                    loadEventAction();
                }
            }

            @Override
            public void onFailure(Exception e) {
                mLoading.dismiss();
                FoxToast.showWarning(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
            }
        });
    }

    /** The events of the six weeks shown, from the cache of this month or from the service. */
    private void loadEventAction() {
        List<CalendarEventDTO> cached = caches.get(offset);
        if (cached != null) {
            dataList.clear();
            dataList.addAll(cached);
            updateCalendar();
            return;
        }
        Calendar first = gridStart();
        Calendar last = gridStart();
        last.add(Calendar.DAY_OF_MONTH, CELLS - 1);
        refreshActionBtn.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        if (requestEvents != null && requestEvents.isExecuted()) {
            requestEvents.cancel();
        }
        final int forOffset = offset;
        requestEvents = service.getCalendarEvents(new WebCallback.SimpleCallback<List<CalendarEventDTO>>() {
            @Override
            public List<CalendarEventDTO> parseNetworkResponse(Response response) throws Exception {
                Type listType = new TypeToken<List<CalendarEventDTO>>() {
                }.getType();
                return new Gson().fromJson(response.body().source().readUtf8(), listType);
            }

            @Override
            public void onSuccess(List<CalendarEventDTO> result) {
                resetBtnStatus();
                if (result == null) {
                    result = new ArrayList<>();
                }
                caches.put(forOffset, result);
                if (forOffset == offset) {
                    dataList.clear();
                    dataList.addAll(result);
                    updateCalendar();
                }
            }

            @Override
            public void onFailure(Exception e) {
                resetBtnStatus();
            }
        }, calendarNameId, DateUtils.formatDay(first.getTime()), DateUtils.formatDay(last.getTime()));
    }

    private void deleteAction(final CalendarEventDTO event) {
        FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.notice_msg, R.string.delete_calendar_tips);
        foxDialog.setCanceledOnTouchOutside(true);
        foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mLoading == null) {
                    mLoading = new LoadingWindow(getActivity(), backV);
                }
                mLoading.show();
                service.deleteEvent(event.getId(), new WebCallback.SimpleCallback<Boolean>() {
                    @Override
                    public Boolean parseNetworkResponse(Response response) throws Exception {
                        return Boolean.parseBoolean(response.body().source().readUtf8().replace("\n", ""));
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        mLoading.dismiss();
                        if (result) {
                            // The event may show in other cached months too.
                            dataList.remove(event);
                            for (int i = 0; i < caches.size(); i++) {
                                caches.valueAt(i).remove(event);
                            }
                            selectEvent(null);
                            updateCalendar();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mLoading.dismiss();
                    }
                });
            }
        }).setOnNegativeButtonClickListener(null);
        foxDialog.show();
    }

    private void completeAction(final CalendarEventDTO event) {
        if (mLoading == null) {
            mLoading = new LoadingWindow(getActivity(), backV);
        }
        mLoading.show();
        service.completeEvent(event.getId(), new WebCallback.SimpleCallback<Boolean>() {
            @Override
            public Boolean parseNetworkResponse(Response response) throws Exception {
                return Boolean.parseBoolean(response.body().source().readUtf8().replace("\n", ""));
            }

            @Override
            public void onSuccess(Boolean result) {
                mLoading.dismiss();
                if (result) {
                    event.setEventStatus("1");
                    if (event.equals(selectedEvent)) {
                        selectEvent(event);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                mLoading.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHANGE:
                CalendarList.MobileCalendar calendar = (CalendarList.MobileCalendar) data.getSerializableExtra("calendar");
                title.setText(calendar.getCalendarName());
                boolean isManager = data.getBooleanExtra("isManager", false);
                if ("self".equals(calendar.getCalendarType())) {
                    editAble = true;
                    calendarNameId = null;
                    calendarName = null;
                } else {
                    editAble = "school".equals(calendar.getCalendarType()) && isManager;
                    calendarNameId = calendar.getId();
                    calendarName = calendar.getCalendarName();
                }
                addActivityBtn.setEnabled(editAble);
                addTaskBtn.setEnabled(editAble);
                caches.clear();
                retCurrentMonth();
                break;
            case REQUEST_ADD_EVENT: {
                CalendarEventDTO event = (CalendarEventDTO) data.getSerializableExtra("event");
                nameCalendar(event);
                dataList.add(event);
                // Other months may hold the new event too: they are fetched again.
                caches.clear();
                caches.put(offset, new ArrayList<>(dataList));
                updateCalendar();
                break;
            }
            case REQUEST_UPDATE_EVENT: {
                CalendarEventDTO event = (CalendarEventDTO) data.getSerializableExtra("event");
                nameCalendar(event);
                int index = dataList.indexOf(event);
                if (index != -1) {
                    dataList.set(index, event);
                } else {
                    dataList.add(event);
                }
                caches.clear();
                caches.put(offset, new ArrayList<>(dataList));
                selectEvent(null);
                updateCalendar();
                break;
            }
        }
    }

    /** Gives an event made on this screen the name of its calendar, as the service lists it. */
    private void nameCalendar(CalendarEventDTO event) {
        CalendarList.MobileCalendar calendar = CalendarHelper.findCalendarById(event.getCalendarNameId(), calendarList);
        if (calendar != null) {
            event.setCalendarName(calendar.getCalendarName());
        }
    }

    /** The events of the selected day, with their time, title and a details link. */
    private class DayEventAdapter extends QuickAdapter<CalendarEventDTO> {

        DayEventAdapter(Context context) {
            super(context, R.layout.calendar_week_item);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final CalendarEventDTO item) {
            if (item.isSelect()) {
                helper.getView().setBackgroundResource(R.drawable.calendar_week_subtitle_choose_back);
            } else {
                helper.getView().setBackgroundColor(Color.WHITE);
            }
            if (item.getWholeDay() == 1) {
                helper.setText(R.id.calendar_week_start_time, context.getString(R.string.all_day));
            } else {
                helper.setText(R.id.calendar_week_start_time, DateUtils.formatDate(item.getStart(), "HH:mm")
                        + " - " + DateUtils.formatDate(item.getEnd(), "HH:mm"));
            }
            helper.setText(R.id.calendar_week_content, item.getTitle());
            helper.setOnClickListener(R.id.calendar_week_go_detail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarList.MobileCalendar calendar = CalendarHelper.findCalendarById(item.getCalendarNameId(), calendarList);
                    new CalendarEventWindow(getActivity(), v, item, calendar, editAble) {
                        @Override
                        public void handleEvent(View v) {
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
                    }.show();
                }
            });
        }
    }
}
