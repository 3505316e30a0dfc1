/*
 * Shows a form for creating a calendar activity or task, or editing an existing one, and sends it
 * to the calendar service. onCreate reads the arguments: the date, the event kind, an optional
 * existing event and calendar ids. onCreateView inflates the layout once, wires click and text
 * listeners, then calls initViewByType and initTimeView to fill the type-specific controls and the
 * start and end labels. Radio groups and the spinner write into shared fields (privacyFlag,
 * priorityFlag, calendarNameId), and chooseDate opens a time selector whose result comes back
 * through onActivityResult into startDate, endDate and isAllday. addOrUpdateEvent builds a
 * CalendarEventDTO from those fields, returns the saved event to the target fragment and pops the
 * back stack.
 */
package cn.com.belterix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.calendar.api.CalendarApi;
import cn.com.belterix.calendar.api.CalendarApiImpl;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseFragment;
import com.elrazo.multiselectalbum.LoadingWindow;

import http.WebCallback;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

public class AddOrUpdateEventFragment extends BaseFragment implements View.OnClickListener {
    @Bind(R.id.header_title)
    TextView title;
    @Bind(R.id.header_back)
    View backV;
    @Bind(R.id.header_operate)
    TextView operateTv;
    @Bind(R.id.calendar_add_act_choose_date)
    View timeSelectorV;
    @Bind(R.id.addActContent)
    EditText inputEdit;
    @Bind(R.id.addActSecrity)
    RadioGroup secrityGroup;
    @Bind(R.id.linear_choose_addtype)
    View typeSelectorV;
    @Bind(R.id.addActCalendar)
    Spinner typeSpinner;
    @Bind(R.id.activity_privacy_view)
    View privacyView;
    @Bind(R.id.task_priority_view)
    View priorityView;
    @Bind(R.id.addTaskPropertity)
    RadioGroup priorityGroup;
    @Bind(R.id.addStartActHour)
    TextView startHour;
    @Bind(R.id.addEndActHour)
    TextView endHour;
    @Bind(R.id.contentlength)
    TextView lengthTips;
    /**
     * Drives both the counter text and the over-length warning in the text watcher.
     */
    private final static int MAX_CONTENT_LENGTH = 400;
    /**
     * True when the form is for an activity (privacy and calendar choice shown), false for a task
     * (priority shown).
     */
    private boolean isAct;
    private Date myDate;
    private View root;
    /**
     * Existing event passed in for editing; null means a new event is created, and that choice
     * picks the branch in initViewByType, initTimeView and addOrUpdateEvent.
     */
    private CalendarEventDTO event;
    /**
     * Calendar the event belongs to; it starts from the event or the arguments and is replaced
     * whenever the spinner selection changes.
     */
    private String calendarNameId;
    private String calendarName;
    private String selfCalendarId;
    /**
     * Parallel lists: spinner position i shows calendarNameList[i] and maps to calendarIdList[i],
     * so the two must always be changed together.
     */
    private List<String> calendarIdList = new ArrayList<>();
    private List<String> calendarNameList = new ArrayList<>();
    private ArrayAdapter<String> spinnerAdapter;
    private AppContext appContext = AppContext.getInstance();
    private LoadingWindow mLoading;
    private Date startDate;
    private Date endDate;
    /**
     * Request code given to the time selector; onActivityResult only acts on the value 1, so
     * changing this without changing that check drops the result.
     */
    private int requestCode = 1;
    /**
     * Pads minutes to two digits, e.g. 5 becomes "05", so a time reads 9:05; hours are not padded.
     */
    private DecimalFormat format = new DecimalFormat("00");
    private boolean isAllday;
    private CalendarEventDTO newEvent;
    private CalendarApi service = new CalendarApiImpl();
    /**
     * Task priority sent to the server: 1 high (the default), 0 middle, -1 low, as set by the
     * priority radio group.
     */
    private int priorityFlag = 1;
    /**
     * Activity privacy sent to the server: 0 when the private button is chosen, 2 otherwise;
     * starts at 0 for a new activity.
     */
    private int privacyFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            myDate = (Date) bundle.getSerializable("date");
            // The event kind arrives as the id of the button that opened the form; only the
            // add-activity button makes this an activity, and any other value means a task.
            isAct = bundle.getInt("eventType") == R.id.calendar_bt_addact;
            event = (CalendarEventDTO) bundle.getSerializable("event");
            // An existing event supplies the all-day flag and the calendar; otherwise the calendar
            // comes from separate arguments.
            if (event != null) {
                isAllday = event.getWholeDay() == 1;
                calendarNameId = event.getCalendarNameId();
                calendarName = event.getCalendarName();
            } else {
                calendarNameId = bundle.getString("calendarNameId");
                calendarName = bundle.getString("calendarName");
            }
            selfCalendarId = bundle.getString("selfCalendarId");
            // Seeds the spinner with the current calendar so it has one entry to show before the
            // server list arrives.
            if (calendarNameId != null) {
                calendarIdList.add(calendarNameId);
                calendarNameList.add(calendarName);
            }
        }
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept across calls. On a later call the cached root is detached by clearing
        // its old parent, which removes every child of that parent, and is returned unchanged, so
        // listeners and entered text survive.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            return root;
        }
        // The bound fields are used right after inflating, so they must already refer to views of
        // this layout at this point.
        root = inflater.inflate(R.layout.add_calenday, null);
        operateTv.setOnClickListener(this);
        timeSelectorV.setOnClickListener(this);
        typeSelectorV.setOnClickListener(this);
        backV.setOnClickListener(this);

        operateTv.setVisibility(View.VISIBLE);
        operateTv.setText(R.string.tv_ok);
        // The counter starts at 0 of MAX_CONTENT_LENGTH; initViewByType updates it if an existing
        // title was filled in.
        lengthTips.setText(appContext.getString(R.string.format_page_index, 0, MAX_CONTENT_LENGTH));

        if (event != null) {
            // The title is set before the watcher is attached, so it does not trigger
            // afterTextChanged; its count is written at the end of initViewByType instead.
            inputEdit.setText(event.getTitle());
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text for afterTextChanged, which reads its length for the
                // counter.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                lengthTips.setText(appContext.getString(R.string.format_page_index,
                        temp.length(), MAX_CONTENT_LENGTH));
                // The warning appears only while the text is longer than the limit, e.g. at 401
                // characters; exactly 400 updates the counter without a warning.
                if (temp.length() > MAX_CONTENT_LENGTH) {
                    if (s.length() > MAX_CONTENT_LENGTH) {
                        FoxToast.showWarning(appContext, R.string.warn_more_than_max_lenth,
                                Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        // Type setup runs before the time labels; both read only fields set in onCreate.
        initViewByType();
        initTimeView();
        return root;
    }

    private void initViewByType() {
        if (isAct) {
            title.setText(R.string.add_activity);
            priorityView.setVisibility(View.GONE);
            if (event != null) {
                privacyFlag = event.getPrivacy();
                // Stored privacy 2 checks the second button; any other stored value leaves the
                // layout's default check.
                if (privacyFlag == 2) {
                    RadioButton radioB = (RadioButton) secrityGroup.getChildAt(1);
                    radioB.setChecked(true);
                }
            }

            // The listener is attached after the initial check, so restoring an event's choice
            // does not pass through it; privacyFlag was copied from the event just above. Only the
            // private button maps to 0, and every other checked id maps to 2.
            secrityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id) {
                        case R.id.addPrivate:
                            privacyFlag = 0;
                            break;
                        default:
                            privacyFlag = 2;
                            break;
                    }
                }
            });
            // The calendar spinner is built only for activities; tasks hide the calendar selector
            // and keep the calendarNameId from onCreate.
            initSpinner();
        } else {
            title.setText(R.string.add_task);
            privacyView.setVisibility(View.GONE);
            typeSelectorV.setVisibility(View.GONE);
            if (event != null) {
                priorityFlag = event.getPriority();
                // Maps stored priority to a button: 0 to the second, -1 to the third; 1 or any
                // other value keeps the layout's default.
                if (priorityFlag == 0) {
                    RadioButton radioB = (RadioButton) priorityGroup.getChildAt(1);
                    radioB.setChecked(true);
                } else if (priorityFlag == -1) {
                    RadioButton radioB = (RadioButton) priorityGroup.getChildAt(2);
                    radioB.setChecked(true);
                }
            }

            // Attached after the restore above for the same reason as the privacy listener: high
            // gives 1, middle 0, and any other id -1.
            priorityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    switch (id) {
                        case R.id.addTaskHigh:
                            priorityFlag = 1;
                            break;
                        case R.id.addTaskMiddle:
                            priorityFlag = 0;
                            break;
                        default:
                            priorityFlag = -1;
                            break;
                    }
                }
            });
        }
        // Brings the counter in line with a title filled in from an existing event, e.g. a
        // 12-character title shows 12 of 400.
        if (!TextUtils.isEmpty(inputEdit.getText())) {
            lengthTips.setText(appContext.getString(R.string.format_page_index,
                    inputEdit.getText().length(), MAX_CONTENT_LENGTH));
        }
    }

    private void initSpinner() {
        // The adapter wraps calendarNameList itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged is enough to refresh the spinner.
        spinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_text, calendarNameList);
        spinnerAdapter.setDropDownViewResource(R.layout.calendar_spinner_list);
        typeSpinner.setAdapter(spinnerAdapter);
        typeSpinner.setGravity(Gravity.LEFT);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Selecting position i writes the matching id; the privacy options are shown only
                // when that id equals the user's own calendar id.
                calendarNameId = calendarIdList.get(position);
                if (!calendarNameId.equals(selfCalendarId)) {
                    privacyView.setVisibility(View.GONE);
                } else {
                    privacyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        service.getSelfCalendars(new WebCallback.SimpleCallback<List<CalendarNameDTO>>() {
            @Override
            public List<CalendarNameDTO> parseNetworkResponse(Response response) throws Exception {
                // Reads the whole body as UTF-8 and parses it with Gson as a JSON array of
                // CalendarNameDTO.
                String body = response.body().source().readUtf8();
                Type type = new TypeToken<List<CalendarNameDTO>>() {
                }.getType();
                return new Gson().fromJson(body, type);
            }

            @Override
            public void onSuccess(List<CalendarNameDTO> result) {
                // An empty list keeps the seeded entry from onCreate; a non-empty one replaces
                // both lists together.
                if (result.size() != 0) {
                    calendarNameList.clear();
                    calendarIdList.clear();
                    for (CalendarNameDTO calendarNameDTO : result) {
                        calendarIdList.add(calendarNameDTO.getId());
                        calendarNameList.add(calendarNameDTO.getCalendarName());
                    }
                    spinnerAdapter.notifyDataSetChanged();
                    // Reselects the event's calendar. Index 0 needs no call because the spinner
                    // already starts on the first item, and -1 (id not in the list) leaves the
                    // spinner where it is.
                    int index = calendarIdList.indexOf(calendarNameId);
                    if (index > 0) {
                        typeSpinner.setSelection(index);
                    }
                }
            }
        });
    }

    private void initTimeView() {
        if (event == null) {
            // For a new event the range runs from the next whole hour to the hour after, on the
            // day in myDate: at 14:xx now, start is 15:00 and end 16:00. The Date constructor
            // rolls an hour of 24 or 25 into the next day, so at 23:xx the start is 00:00 and the
            // end 01:00 of the following day.
            Calendar calendar = Calendar.getInstance();
            startDate = new Date(myDate.getYear(), myDate.getMonth(), myDate.getDate(), calendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
            endDate = new Date(myDate.getYear(), myDate.getMonth(), myDate.getDate(), calendar.get(Calendar.HOUR_OF_DAY) + 2, 0);
            // Labels are built by hand rather than from startDate and endDate, so hours 22 and 23
            // get their own text. At 22 the end label shows the next day at 00:00; at 23 both
            // labels show the next day.
            if (22 == calendar.get(Calendar.HOUR_OF_DAY)) {
                // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 in every
                // label.
                startHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + myDate.getDate() + "日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
                endHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + (myDate.getDate() + 1) + "日" + " 00:00");
            } else if (23 == calendar.get(Calendar.HOUR_OF_DAY)) {
                startHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + (myDate.getDate() + 1) + "日" + " 00:00");
                endHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + (myDate.getDate() + 1) + "日" + " 01:00");
            } else {
                startHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + myDate.getDate() + "日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 1) + ":00");
                endHour.setText((myDate.getYear() + 1900) + "年" + (1 + myDate.getMonth()) + "月" + myDate.getDate() + "日 " + (calendar.get(Calendar.HOUR_OF_DAY) + 2) + ":00");
            }
        } else {
            startDate = event.getStart();
            endDate = event.getEnd();
            // All-day events show the date only; timed ones add the hour and two-digit minutes.
            if (event.getWholeDay() == 1) {
                startHour.setText((startDate.getYear() + 1900) + "年" + (1 + startDate.getMonth()) + "月" + startDate.getDate() + "日 ");
                endHour.setText((endDate.getYear() + 1900) + "年" + (1 + endDate.getMonth()) + "月" + endDate.getDate() + "日 ");
            } else {
                startHour.setText((startDate.getYear() + 1900) + "年" + (1 + startDate.getMonth()) + "月" + startDate.getDate() + "日 " + (startDate.getHours() + ":" + format.format(startDate.getMinutes())));
                endHour.setText((endDate.getYear() + 1900) + "年" + (1 + endDate.getMonth()) + "月" + endDate.getDate() + "日 " + (endDate.getHours() + ":" + format.format(endDate.getMinutes())));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The type selector is registered as a click target too, but it falls to the default case,
        // so tapping it does nothing here.
        switch (v.getId()) {
            case R.id.calendar_add_act_choose_date:
                chooseDate();
                break;
            case R.id.header_back:
                // Going back pops this fragment without sending any result to the target fragment.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.header_operate:
                addOrUpdateEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Validates, then creates or updates. Empty text, or an end before the start, shows a message
     * and sends nothing; an equal start and end pass.
     */
    private void addOrUpdateEvent() {
        UIhelper.hideSoftInput(getActivity());
        if (TextUtils.isEmpty(inputEdit.getText())) {
            FoxToast.showToast(appContext, R.string.warn_empty_input, Toast.LENGTH_SHORT);
        } else if (endDate.getTime() < startDate.getTime()) {
            FoxToast.showToast(appContext, R.string.end_latter_start, Toast.LENGTH_SHORT);
        } else {
            // The loading window is created once, anchored to the back button view, and reused on
            // later saves.
            if (mLoading == null) {
                mLoading = new LoadingWindow(getActivity(), backV);
            }
            mLoading.show();
            if (event == null) {
                // Activities are built with privacy, calendar id and the kind "active"; tasks with
                // priority and the kind "arrange". Both use the host's id.
                if (isAct) {
                    newEvent = new CalendarEventDTO(inputEdit.getText().toString(),
                            startDate.getTime(), endDate.getTime(), isAllday ? 1 : 0,
                            privacyFlag, calendarNameId,
                            appContext.getHost().getId(), "active");
                } else {
                    newEvent = new CalendarEventDTO(inputEdit.getText().toString(),
                            startDate.getTime(), endDate.getTime(), isAllday ? 1 : 0,
                            priorityFlag, appContext.getHost().getId(), "arrange");
                }
                // Sets the creator name and calendar explicitly, so tasks carry calendarNameId
                // too.
                newEvent.setName(appContext.getHost().getName());
                newEvent.setCalendarNameId(calendarNameId);
                service.addCalendarEvent(newEvent, isAct, new WebCallback.SimpleCallback<String>() {
                    @Override
                    public String parseNetworkResponse(Response response) throws Exception {
                        return response.body().source().readUtf8();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Create succeeds only if the reply, with newlines stripped, is 32
                        // characters long; it is then treated as the new id. Any other reply
                        // dismisses the loading window and reports a failure.
                        String id = result.replace("\n", "");
                        if (id.length() == 32) {
                            FoxToast.showToast(appContext, R.string.class_picture_create_success,
                                    Toast.LENGTH_SHORT);
                            mLoading.dismiss();
                            Intent data = new Intent();
                            // The id is stored on newEvent before it is handed back, so the caller
                            // receives the id from the server reply.
                            newEvent.setId(id);
                            data.putExtra("event", newEvent);
                            // The result goes straight to the target fragment under its request
                            // code, then this fragment is popped.
                            getTargetFragment().onActivityResult(getTargetRequestCode(),
                                    Activity.RESULT_OK, data);
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            mLoading.dismiss();
                            FoxToast.showWarning(appContext, R.string.modify_fail,
                                    Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Failures go to the base callback's handling, then the loading window is
                        // closed so the form can be used again.
                        super.onFailure(error);
                        mLoading.dismiss();
                    }
                });
            } else {
                // The update copies the identity fields (id, eventId, eventType, name) from the
                // original and takes everything else from the form; privacy and priority are both
                // sent whatever the event kind.
                newEvent = new CalendarEventDTO();
                newEvent.setId(event.getId());
                newEvent.setEventId(event.getEventId());
                newEvent.setEventType(event.getEventType());
                newEvent.setTitle(inputEdit.getText().toString());
                newEvent.setName(event.getName());
                newEvent.setPrivacy(privacyFlag);
                newEvent.setPriority(priorityFlag);
                newEvent.setCalendarNameId(calendarNameId);
                newEvent.setWholeDay(isAllday ? 1 : 0);
                newEvent.setStart(startDate.getTime());
                newEvent.setEnd(endDate.getTime());
                service.updateCalendarEvent(newEvent, isAct, new WebCallback.SimpleCallback<Boolean>() {
                    @Override
                    public Boolean parseNetworkResponse(Response response) throws Exception {
                        // The reply counts as success only if, with newlines removed, it reads
                        // "true" in any letter case; any other text becomes false.
                        String body = response.body().source().readUtf8().replace("\n", "");
                        return Boolean.parseBoolean(body);
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // Dismissed before branching, so both outcomes close the loading window
                        // here.
                        mLoading.dismiss();
                        if (result) {
                            FoxToast.showToast(appContext, R.string.modify_success, Toast.LENGTH_SHORT);
                            Intent data = new Intent();
                            data.putExtra("event", newEvent);
                            getTargetFragment().onActivityResult(getTargetRequestCode(),
                                    Activity.RESULT_OK, data);
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            FoxToast.showToast(appContext, R.string.modify_fail, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        mLoading.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Hands the current range and all-day flag to the time selector, with this fragment as target
     * under requestCode, so the choice comes back through onActivityResult.
     */
    private void chooseDate() {
        TimeSelectorFragment f = new TimeSelectorFragment();
        f.setTargetFragment(this, requestCode);
        Bundle b = new Bundle();
        b.putBoolean("isAllday", isAllday);
        b.putSerializable("start", startDate);
        b.putSerializable("end", endDate);
        f.setArguments(b);
        UIhelper.addFragmentToStack(getActivity(), f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter hides the field; the check matches the value chooseDate sends. resultCode
        // is not read, so any reply with request code 1 replaces the range.
        if (requestCode == 1) {
            startDate = (Date) data.getSerializableExtra("start");
            endDate = (Date) data.getSerializableExtra("end");
            // isAllday becomes false when the extra is missing, and it also decides the wholeDay
            // value the next save sends.
            isAllday = data.getBooleanExtra("isAllday", false);
            if (isAllday) {
                startHour.setText((startDate.getYear() + 1900) + "年" + (1 + startDate.getMonth()) + "月" + startDate.getDate() + "日 ");
            } else {
                startHour.setText((startDate.getYear() + 1900) + "年" + (1 + startDate.getMonth()) + "月" + startDate.getDate() + "日 " + (startDate.getHours() + ":" + format.format(startDate.getMinutes())));
            }
            // The end label follows the same rule as the start: date only for all-day, otherwise
            // hour and padded minute, e.g. 18:30.
            if (isAllday) {
                endHour.setText((endDate.getYear() + 1900) + "年" + (1 + endDate.getMonth()) + "月" + endDate.getDate() + "日 ");
            } else {
                if (endDate.getDate() != startDate.getDate()) {
                    endHour.setText((endDate.getYear() + 1900) + "年" + (1 + endDate.getMonth()) + "月" + endDate.getDate() + "日 " + (endDate.getHours() + ":" + format.format(endDate.getMinutes())));
                } else {
                    endHour.setText((endDate.getYear() + 1900) + "年" + (1 + endDate.getMonth()) + "月" + endDate.getDate() + "日 " + (endDate.getHours() + ":" + format.format(endDate.getMinutes())));
                }
            }
        }
    }
}
